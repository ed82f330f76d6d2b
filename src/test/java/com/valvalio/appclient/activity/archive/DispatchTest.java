/*
 * Robolectric tests that drive the dispatch screens against canned JSON answers and then check
 * both what the screens show and the request strings that Backend records. serve stubs one answer
 * per servlet path, and a test may put the same path again to override it before it builds an
 * activity. contentList walks from the hub to the item list of D1. Each test then builds the
 * activity named by the intent a screen started. Robolectric does not deliver activity results by
 * itself, so the tests hand results back with receiveResult, and they poll with Backend.waitFor
 * before reading lists that fill in the background.
 */
package com.valvalio.appclient.activity.archive;

import static com.valvalio.appclient.Backend.requests;
import static com.valvalio.appclient.Views.click;
import static com.valvalio.appclient.Views.next;
import static com.valvalio.appclient.Views.open;
import static com.valvalio.appclient.Views.pickItem;
import static com.valvalio.appclient.Views.tap;
import static com.valvalio.appclient.Views.text;
import static com.valvalio.appclient.activity.archive.WorkOrderTest.des;
import static com.valvalio.appclient.activity.archive.WorkOrderTest.toast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.appclient.Backend;
import com.valvalio.appclient.R;
import com.valvalio.appclient.Views;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Dispatches (定制单/派单): definitions, their items, reply, hand-on of one item or of all, picking the receiver. */
@RunWith(RobolectricTestRunner.class)
public class DispatchTest {

	@Before
	public void serve() throws Exception {
		Backend.fresh();
		Backend.loggedIn();
		// Two definitions, D0 and D1; contentList waits for exactly two rows and opens position 1,
		// so the item list is asked for D1.
		Backend.put("JSONUserArriveServlet/queryCustomList.json", definitions(0, 2));
		// The single title "金额=期限" reaches DefineSendActivity as the array {"金额", "期限"}, so the
		// screens split it at "=".
		Backend.put("JSONUserArriveServlet/querySendSingularListTwo.json", "[{\"title\":\"金额=期限\"}]");
		Backend.put("JSONUserArriveServlet/querySendSingularList.json", items(0, 2));
		// Two areas; pickInArea expects two tree rows and opens the first, 鼓楼, whose id A1 must
		// reach the detail screen.
		Backend.put("JSONData/QueryOtherStation.json", "[{\"AreaID\":\"A1\",\"AreaName\":\"鼓楼\"},{\"AreaID\":\"A2\",\"AreaName\":\"台江\"}]");
		StringBuilder managers = new StringBuilder("[");
		// Builds 16 managers, M0/经理0 through M15/经理15, with a comma before every entry but the
		// first.
		for (int i = 0; i < 16; i++) {
			managers.append(i == 0 ? "" : ",").append("{\"managerID\":\"M").append(i).append("\",\"managerName\":\"经理")
					.append(i).append("\"}");
		}
		Backend.put("JSONData/QueryStation.json", managers.append("]").toString());
		// Both hand-on servlets answer ResultNum 1, which the tests expect to see as the toast
		// 转派成功! and result code 1.
		Backend.put("JSONGrid/parttTurnSentDispatch.json", "[{\"ResultNum\":\"1\"}]");
		Backend.put("JSONGrid/turnSentDispatch.json", "[{\"ResultNum\":\"1\"}]");
	}

	/**
	 * Builds n definitions numbered from `from`. For example, definitions(15, 3) gives 宽带续约15 to
	 * 宽带续约17 with ids D15 to D17, which serves as page 2 in the search test.
	 */
	static String definitions(int from, int n) {
		StringBuilder sb = new StringBuilder("[");
		for (int i = from; i < from + n; i++) {
			sb.append(i == from ? "" : ",").append("{\"defName\":\"宽带续约").append(i).append("\",\"defId\":\"D").append(i)
					.append("\",\"failureNum\":\"0\",\"endDate\":\"2025-06-30\",\"sendSingular\":\"5\",")
					.append("\"createDate\":\"2025-05-01\",\"defCode\":\"PD").append(i).append("\",\"completeNum\":\"2\"}");
		}
		return sb.append("]").toString();
	}

	/**
	 * Each item i gets objId "C10"+i, listId "L"+i and content "10"+i+"=30天". For i = 0 that is
	 * C100, L0 and "100=30天", whose two parts pair with the titles 金额 and 期限.
	 */
	static String items(int from, int n) {
		StringBuilder sb = new StringBuilder("[");
		for (int i = from; i < from + n; i++) {
			sb.append(i == from ? "" : ",").append("{\"recManagerName\":\"王五\",\"ifSuccess\":\"\",\"objId\":\"C10").append(i)
					.append("\",\"listId\":\"L").append(i).append("\",\"defId\":\"D1\",\"content\":\"10").append(i)
					.append("=30天\",\"objType\":\"-1\"}");
		}
		return sb.append("]").toString();
	}

	/** DefineListActivity from the hub, then the items of definition D1. */
	DefineContentListActivity contentList() {
		// setup() runs the hub through its creation lifecycle before the definition-list entry is
		// tapped.
		WaitDealActivity hub = Robolectric.buildActivity(WaitDealActivity.class).setup().get();
		tap(hub, R.id.tv_definelist);
		DefineListActivity list = open(hub, DefineListActivity.class);
		ListView lv = (ListView) list.findViewById(R.id.lv_definelist);
		// Rows are read only after both definitions have arrived; getView with a null convertView
		// inflates a row just to read its text.
		assertTrue(Backend.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2));
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("宽带续约1", ((TextView) row.findViewById(R.id.act_theme_cont)).getText().toString());
		// Position 1 is D1, the defId that every stubbed item carries.
		click(lv, 1);
		Intent intent = next(list, DefineContentListActivity.class);
		assertEquals("D1", intent.getStringExtra("defId"));
		DefineContentListActivity content = Robolectric.buildActivity(DefineContentListActivity.class, intent).setup().get();
		ListView items = (ListView) content.findViewById(R.id.lv_definelist);
		assertTrue(Backend.waitFor(() -> items.getAdapter() != null && items.getAdapter().getCount() == 2));
		return content;
	}

	/**
	 * Inflates a detached row from the adapter, which is enough for reading text. Taps go through
	 * shownRow instead, which returns the row the list actually attached.
	 */
	static View row(Activity a, int position) {
		ListView lv = (ListView) a.findViewById(R.id.lv_definelist);
		return lv.getAdapter().getView(position, null, lv);
	}

	/** The row the list shows on the screen at position. */
	static View shownRow(Activity a, int position) {
		ListView lv = (ListView) a.findViewById(R.id.lv_definelist);
		// Idling the main looper lets the list lay out its children. The child index is position
		// minus the first visible position; with 0 visible first, position 1 is child 1, and the
		// result is null for a row not laid out.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return lv.getChildAt(position - lv.getFirstVisiblePosition());
	}

	/** SendRecManagerActivity started for result by `from`; returns the manager picked in the area A1. */
	static Intent pickInArea(Activity from, int position) {
		// Steps down the tree: the area screen, then the detail screen for A1, then the click on a
		// manager. Result code 1 is passed up twice by hand, from detail to rec and from rec to
		// `from`. The returned intent is the one `from` started.
		Intent request = next(from, SendRecManagerActivity.class);
		SendRecManagerActivity rec = Robolectric.buildActivity(SendRecManagerActivity.class, request).setup().get();
		ListView tree = (ListView) rec.findViewById(R.id.pullDownListView);
		assertTrue(Backend.waitFor(() -> tree.getAdapter().getCount() == 2));
		View area = tree.getAdapter().getView(0, null, tree);
		assertEquals("鼓楼", ((TextView) area.findViewById(R.id.text)).getText().toString());
		// The spinner image of row 0, not the row itself, opens the managers of area A1.
		area.findViewById(R.id.spinnerImageView).performClick();
		Intent detailIntent = next(rec, SendStationDetailActivity.class);
		assertEquals("A1", detailIntent.getStringExtra("areaId"));
		SendStationDetailActivity detail = Robolectric.buildActivity(SendStationDetailActivity.class, detailIntent).setup().get();
		ListView managers = (ListView) detail.findViewById(R.id.pullDownListView);
		assertTrue(Backend.waitFor(() -> managers.getAdapter() != null && managers.getAdapter().getCount() == 16));
		click(managers, position);
		assertTrue(detail.isFinishing());
		assertEquals(1, shadowOf(detail).getResultCode());
		// Feeding the detail's result intent into rec is what makes rec finish with its own
		// result, which is then relayed to the caller.
		shadowOf(rec).receiveResult(detailIntent, 1, shadowOf(detail).getResultIntent());
		assertTrue(rec.isFinishing());
		assertEquals(1, shadowOf(rec).getResultCode());
		shadowOf(from).receiveResult(request, 1, shadowOf(rec).getResultIntent());
		return request;
	}

	@Test
	public void itemHandedOnToAManagerPickedInTheAreaTreeAndTheListReloads() throws Exception {
		DefineContentListActivity content = contentList();
		ViewGroup fields = (ViewGroup) row(content, 0).findViewById(R.id.content_layout);
		// Four fields per item: field 0 holds the object 派单对象/C100, and fields 2 and 3 pair the
		// titles with the parts of "100=30天".
		assertEquals(4, fields.getChildCount());
		assertEquals("派单对象", ((TextView) fields.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
		assertEquals("C100", ((TextView) fields.getChildAt(0).findViewById(R.id.tv_content)).getText().toString());
		assertEquals("金额", ((TextView) fields.getChildAt(2).findViewById(R.id.tv_title)).getText().toString());
		assertEquals("30天", ((TextView) fields.getChildAt(3).findViewById(R.id.tv_content)).getText().toString());

		Views.tap(shownRow(content, 0).findViewById(R.id.send));
		Intent sendIntent = next(content, DefineSendActivity.class);
		assertArrayEquals(new String[] { "金额", "期限" }, sendIntent.getStringArrayExtra("titles"));
		assertEquals("L0", sendIntent.getStringExtra("listId"));
		DefineSendActivity send = Robolectric.buildActivity(DefineSendActivity.class, sendIntent).setup().get();
		Views.tap(send, R.id.tv_want_send_p_select);
		// the 16th manager of the area is a manager like the others, not a "next page"
		pickInArea(send, 15);
		assertEquals("经理15", text(send, R.id.tv_want_send_p_select));
		((EditText) send.findViewById(R.id.et_send_reason)).setText("客户搬迁");
		Views.tap(send, R.id.save);
		assertTrue(Backend.waitFor(send::isFinishing));
		assertEquals("转派成功!", toast());
		assertEquals(1, shadowOf(send).getResultCode());
		// The reason appears in the request in the form des produces, together with the picked M15
		// and the row's listId L0.
		assertTrue(requests(), requests().contains("JSONGrid?QType=parttTurnSentDispatch&recManagerId=M15&listId=L0&listDesc="
				+ des("客户搬迁") + "&managerId=1001"));
		// The managers were fetched for the area that was opened, A1.
		assertTrue(requests(), requests().contains("JSONData?queryType=QueryStation&areaId=A1&latnID=25"));

		shadowOf(content).receiveResult(sendIntent, 1, null);
		// Splitting on "querySendSingularList&" yields 3 pieces only when the text occurs twice,
		// once for the first load and once for the reload after result 1.
		// "querySendSingularListTwo&" does not match, because "Two" stands before the "&".
		assertTrue(Backend.waitFor(() -> requests().split("querySendSingularList&").length == 3));
	}

	@Test
	public void wholeDefinitionHandedOnToAManagerFoundByName() throws Exception {
		// Two name matches; pickItem(0) below takes 王七, whose id M7 must appear in the hand-on
		// request.
		Backend.put("JSONData/QueryStationFromName.json", "[{\"managerID\":\"M7\",\"managerName\":\"王七\"},"
				+ "{\"managerID\":\"M8\",\"managerName\":\"王八\"}]");
		DefineContentListActivity content = contentList();
		Views.tap(content, R.id.all_send);
		Intent allIntent = next(content, DefineAllSendActivity.class);
		assertEquals("D1", allIntent.getStringExtra("defineId"));
		DefineAllSendActivity all = Robolectric.buildActivity(DefineAllSendActivity.class, allIntent).setup().get();
		Views.tap(all, R.id.tv_want_send_p_select);
		Intent request = next(all, SendRecManagerActivity.class);
		SendRecManagerActivity rec = Robolectric.buildActivity(SendRecManagerActivity.class, request).setup().get();
		((EditText) rec.findViewById(R.id.edit_name)).setText("王");
		tap(rec, R.id.iv);
		// ProgressDialog extends AlertDialog, so the second check skips the loading dialog and
		// waits for the list of names.
		assertTrue(Backend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
				&& !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog)));
		pickItem(0);
		assertTrue(rec.isFinishing());
		assertTrue(requests().contains("queryType=QueryStationFromName&areaID=301&latnID=25&sType=Android&sVersion=1.0&pageNum=1"
				+ "&staffName=" + des("王")));
		shadowOf(all).receiveResult(request, 1, shadowOf(rec).getResultIntent());
		assertEquals("王七", text(all, R.id.tv_want_send_p_select));

		Views.tap(all, R.id.save);
		// Without a reason the save is refused, and only the second tap sends turnSentDispatch.
		assertEquals("请填写派单原因!", toast());
		((EditText) all.findViewById(R.id.et_send_reason)).setText("整体转派");
		Views.tap(all, R.id.save);
		assertTrue(Backend.waitFor(all::isFinishing));
		assertEquals("转派成功!", toast());
		assertTrue(requests().contains("JSONGrid?QType=turnSentDispatch&recManagerId=M7&defId=D1&listDesc=" + des("整体转派")
				+ "&managerId=1001"));
		// the caller reloads after the hand-on
		assertEquals(1, shadowOf(all).getResultCode());
		shadowOf(content).receiveResult(allIntent, 1, null);
		// As in the item test, 3 pieces means two requests ending "querySendSingularListTwo&": the
		// first load and the reload.
		assertTrue(Backend.waitFor(() -> requests().split("querySendSingularListTwo&").length == 3));
	}

	@Test
	public void replySendsTheChosenOutcomeOptionAndText() throws Exception {
		// S1 has multiSelect 1 and T1 has 0. The reply screen puts S1 as a choice row in
		// deal_spine_layout and T1 as a text row in deal_remark_layout, one child each.
		Backend.put("JSONUserArriveServlet/queryReplyBill.json", "[{\"itemId\":\"S1\",\"multiSelect\":\"1\",\"itemName\":\"办理意向\"},"
				+ "{\"itemId\":\"T1\",\"multiSelect\":\"0\",\"itemName\":\"备注\"}]");
		Backend.put("JSONUserArriveServlet/queryReplyBillTwo.json", "[{\"elementName\":\"愿意\",\"elementId\":\"E1\"},"
				+ "{\"elementName\":\"不愿意\",\"elementId\":\"E2\"}]");
		Backend.put("JSONGrid/AddNewReply.json", "[{\"ResultNum\":\"1\"}]");
		DefineContentListActivity content = contentList();
		// Reply on row 1, so the request must carry listId L1.
		Views.tap(shownRow(content, 1).findViewById(R.id.reply));
		Intent replyIntent = next(content, DefineReplyActivity.class);
		DefineReplyActivity reply = Robolectric.buildActivity(DefineReplyActivity.class, replyIntent).setup().get();
		ViewGroup choices = (ViewGroup) reply.findViewById(R.id.deal_spine_layout);
		ViewGroup texts = (ViewGroup) reply.findViewById(R.id.deal_remark_layout);
		assertTrue(Backend.waitFor(() -> choices.getChildCount() == 1 && texts.getChildCount() == 1));
		assertEquals("办理意向", ((TextView) choices.getChildAt(0).findViewById(R.id.tv_spine_title)).getText().toString());

		// The save checks run in order: success chosen, then every choice row, then every text
		// row. Each refusal names the first gap.
		Views.tap(reply, R.id.save);
		assertEquals("请先选择是否成功再提交!", toast());
		Views.tap(reply, R.id.tv_if_sucess_select);
		// Position 1 of the dialog shows 成功 and is sent as ifSucess=1.
		click((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.mylistview), 1);
		assertEquals("成功", text(reply, R.id.tv_if_sucess_select));
		Views.tap(reply, R.id.save);
		assertTrue(ShadowToast.showedToast("请选完选择项再提交!"));
		// No reply is sent while a choice is still open.
		assertFalse(requests().contains("AddNewReply"));

		TextView option = (TextView) choices.getChildAt(0).findViewById(R.id.tv_spine_select);
		Views.tap(option);
		// The options E1 and E2 load from queryReplyBillTwo only after the tap, hence the wait for
		// two entries.
		assertTrue(Backend.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.mylistview) != null
				&& ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.mylistview)).getAdapter().getCount() == 2));
		click((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.mylistview), 1);
		assertEquals("不愿意", option.getText().toString());
		Views.tap(reply, R.id.save);
		assertEquals("请填写完输入框信息!", toast());
		((EditText) texts.getChildAt(0).findViewById(R.id.otherMsg)).setText("下月再联系");
		Views.tap(reply, R.id.save);
		assertTrue(Backend.waitFor(reply::isFinishing));
		assertEquals("提交成功", toast());
		// itemId joins both items, choice and text, with a comma; elementId E2 is the option
		// picked at position 1.
		assertTrue(requests(), requests().contains("JSONGrid?QType=AddNewReply&elementId=E2&listId=L1&itemId=S1,T1&comment="
				+ des("下月再联系") + "&recManagerId=1001&defId=D1&ifSucess=1&sType=android"));
	}

	/** Keyword search and its next page, empty searches and results, refusals, the items' next page. */
	@Test
	public void searchPagesWithItsKeywordAndEmptyInputIsRefused() throws Exception {
		// Fifteen definitions fill a page, and the list shows 16 rows, the last being the
		// next-page row at position 15.
		Backend.put("JSONUserArriveServlet/queryCustomList.json", definitions(0, 15));
		DefineListActivity list = Robolectric.buildActivity(DefineListActivity.class).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.lv_definelist);
		assertTrue(Backend.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 16));
		// An empty keyword is refused with a toast.
		Views.tap(list, R.id.iVCommon);
		assertEquals("请输入搜索关键字!", toast());
		((EditText) list.findViewById(R.id.edit_param_value)).setText("宽带");
		Views.tap(list, R.id.iVCommon);
		// The keyword search starts again from page 1.
		String searched = "pageNum=1&defName=" + des("宽带");
		assertTrue(Backend.waitFor(() -> requests().contains(searched)));
		assertTrue(Backend.waitFor(() -> lv.getAdapter().getCount() == 16));
		// The stub is swapped before the next-page row is clicked, so page 2 adds three rows: 15 +
		// 3 = 18. The last row, index 17, is 宽带续约17.
		Backend.put("JSONUserArriveServlet/queryCustomList.json", definitions(15, 3));
		click(lv, 15);
		assertTrue(Backend.waitFor(() -> lv.getAdapter().getCount() == 18));
		// Page 2 keeps the keyword of the search.
		assertTrue(requests(), requests().contains("pageNum=2&defName=" + des("宽带")));
		assertEquals("宽带续约17", ((TextView) lv.getAdapter().getView(17, null, lv).findViewById(R.id.act_theme_cont))
				.getText().toString());

		// a full page of items shows the next-page row; page 2 is asked for
		Backend.put("JSONUserArriveServlet/querySendSingularList.json", items(0, 15));
		// Built straight from a defId extra, without going through the hub.
		DefineContentListActivity content = Robolectric.buildActivity(DefineContentListActivity.class,
				new Intent().putExtra("defId", "D1")).setup().get();
		ListView items = (ListView) content.findViewById(R.id.lv_definelist);
		assertTrue(Backend.waitFor(() -> items.getAdapter() != null && items.getAdapter().getCount() == 16));
		// An empty page 2 shows 未查到相关数据; the request proves page 2 was asked for.
		Backend.put("JSONUserArriveServlet/querySendSingularList.json", "[]");
		click(items, 15);
		assertTrue(Backend.waitFor(() -> "未查到相关数据".equals(toast())));
		assertTrue(requests().contains("querySendSingularList&managerId=1001&latnId=25&pageNum=2"));

		// One title and one content with no manager chosen: save is refused before any
		// parttTurnSentDispatch request.
		DefineSendActivity send = Robolectric.buildActivity(DefineSendActivity.class, new Intent()
				.putExtra("titles", new String[] { "金额" }).putExtra("contents", new String[] { "100" })
				.putExtra("listId", "L0")).setup().get();
		Views.tap(send, R.id.save);
		assertEquals("请先选收单经理!", toast());
		assertFalse(requests().contains("parttTurnSentDispatch"));
	}
}
