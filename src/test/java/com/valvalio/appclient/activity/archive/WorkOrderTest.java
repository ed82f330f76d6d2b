/*
 * Drives the pending-work hub and the work-order screens under Robolectric against a canned local
 * backend. The tests cover listing, searching, paging, opening an order, replying, reassigning,
 * adding orders, and the pending maintenance orders. serve installs default answers for the
 * counts, the order list and detail, the reply check and the two saves, and tests override single
 * answers before the screen that needs them starts. workMain walks from the hub to the main
 * work-order screen and is shared by several tests. The global ApplicationGlobal.ismyWorkFinish
 * flag links the screens: a successful reply or reassignment sets it, an order detail finishes on
 * its next resume while it is set, and the main screen clears it on resume.
 */
package com.valvalio.appclient.activity.archive;

import static com.valvalio.appclient.Backend.requests;
import static com.valvalio.appclient.Views.click;
import static com.valvalio.appclient.Views.next;
import static com.valvalio.appclient.Views.open;
import static com.valvalio.appclient.Views.pickItem;
import static com.valvalio.appclient.Views.tap;
import static com.valvalio.appclient.Views.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.valvalio.appclient.Backend;
import com.valvalio.appclient.R;
import com.valvalio.appclient.Views;
import com.valvalio.appclient.tools.ApplicationGlobal;
import com.valvalio.appclient.tools.DesUtils;
import com.valvalio.appclient.tools.JsonAConUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** My work orders (我的工单) and pending maintenance orders, from the 待处理 hub WaitDealActivity. */
@RunWith(RobolectricTestRunner.class)
public class WorkOrderTest {

	@Before
	public void serve() throws Exception {
		Backend.fresh();
		Backend.loggedIn();
		// The flag is global state. Clearing it here and in reset stops one test's reply from
		// closing screens in the next test.
		ApplicationGlobal.ismyWorkFinish = false;
		// The hub shows this count as (3), which workMain waits for.
		Backend.put("JSONUserArriveServlet/queryUpcomingMaintainSingleCounts.json", "[{\"counts\":\"3\"}]");
		// myWorkNum is the pending count shown as (2个), and myWorkNumNo is the dispatched count
		// shown as (1个).
		Backend.put("JSONArchive/QWorkM.json", "[{\"myWorkNum\":\"2\",\"myWorkNumNo\":\"1\"}]");
		Backend.put("JSONArchive/QMyWork.json", orders(0, 2));
		// One detail row answers every order that is opened, whatever its workId, so each detail
		// screen shows the same title.
		Backend.put("JSONArchive/QMyWorkI.json", "[{\"workTitle\":\"装机回访\",\"serveType\":\"宽带\",\"workType\":\"回访\","
				+ "\"workLevel\":\"紧急\",\"auditFlagValue\":\"是\",\"finishDate\":\"2025-05-20\",\"workContent\":\"回访新装用户\","
				+ "\"createManager\":\"李四\",\"createDate\":\"2025-05-01\",\"auditFlag\":\"1\"}]");
		// ResultNum 1 lets the order be answered, and WF9 is passed on to the reply and reassign
		// screens. emptyFieldsRefusedAndListsPage sets ResultNum 0 to see the refusal.
		Backend.put("JSONArchive/QMyWorkIs.json", "[{\"ResultNum\":\"1\",\"workFlowId\":\"WF9\"}]");
		// Both saves answer 记录成功, which the reply and reassign screens report as success.
		Backend.put("JSONArchive/ReplyMyWork.json", "[{\"ResultDesc\":\"记录成功\"}]");
		Backend.put("JSONArchive/ReassignMyWork.json", "[{\"ResultDesc\":\"记录成功\"}]");
	}

	@After
	public void reset() {
		ApplicationGlobal.ismyWorkFinish = false;
	}

	/** Rows W<from>..W<from+n-1> of a QMyWork/QWorkMsg answer. */
	static String orders(int from, int n) {
		// Each row gets workId W<i> and flowId F<i>, and workFlag 1 leaves the order open for
		// answering. orders(0, 2) gives W0 and W1, and orders(5, 2) gives W5 and W6.
		StringBuilder sb = new StringBuilder("[");
		for (int i = from; i < from + n; i++) {
			// The day is i % 9 + 1, so it stays a single digit after the fixed 0. For example, i =
			// 9 gives 1 and i = 16 gives 8.
			sb.append(i == from ? "" : ",").append("{\"workTitle\":\"工单").append(i).append("\",\"createManager\":\"李四\",")
					.append("\"createDate\":\"2025-05-0").append(i % 9 + 1).append("\",\"workId\":\"W").append(i)
					.append("\",\"flowId\":\"F").append(i).append("\",\"workFlag\":\"1\"}");
		}
		return sb.append("]").toString();
	}

	/**
	 * Encrypts a value as the app does before putting it in a query, so expected request strings
	 * can hold the encrypted form. The checks rely on the same input always encrypting to the same
	 * text.
	 */
	static String des(String value) throws Exception {
		return new DesUtils().toStringJCE(value);
	}

	/**
	 * Text of the latest toast. A later toast replaces it, so checks read it right after the
	 * action or poll for it.
	 */
	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Walks from the hub to the main work-order screen and waits for both counts from serve's
	 * answers. A test that changes QWorkM or the maintenance count before calling this breaks
	 * these checks.
	 */
	WorkMainActivity workMain() {
		WaitDealActivity hub = Robolectric.buildActivity(WaitDealActivity.class).setup().get();
		assertTrue(Backend.waitFor(() -> text(hub, R.id.tv_waitingTasklist).contains("(3)")));
		tap(hub, R.id.tv_mywork);
		WorkMainActivity main = open(hub, WorkMainActivity.class);
		assertTrue(Backend.waitFor(() -> text(main, R.id.tv_needtowork).contains("(2个)")));
		assertTrue(text(main, R.id.tv_notwork).contains("已派出未处理工单 (1个)"));
		return main;
	}

	@Test
	public void pendingOrderOpensItsDetailAndAReplyClosesTheScreens() throws Exception {
		WorkMainActivity main = workMain();
		tap(main, R.id.tv_needtowork);
		Intent listIntent = next(main, WorkMainInfoActivity.class);
		// The QType extra picks which list the info screen loads. QMyWork is the pending list, and
		// QMyWorkNo is the dispatched one used later.
		assertEquals("QMyWork", listIntent.getStringExtra("QType"));
		WorkMainInfoActivity list = Robolectric.buildActivity(WorkMainInfoActivity.class, listIntent).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.lvProductInventors);
		assertTrue(Backend.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2));
		assertEquals("待处理工单", text(list, R.id.textview01));
		// getView is called directly, so the row's text can be read without laying out the list.
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("工单1", ((TextView) row.findViewById(R.id.tv_commonparam1)).getText().toString().trim());

		click(lv, 1);
		Intent detailIntent = next(list, MyWorkViewActivity.class);
		assertEquals("W1", detailIntent.getStringExtra("workId"));
		assertEquals("F1", detailIntent.getStringExtra("flowId"));
		// The controller is kept so that the detail can be paused and resumed later.
		ActivityController<MyWorkViewActivity> shown = Robolectric.buildActivity(MyWorkViewActivity.class, detailIntent).setup();
		MyWorkViewActivity detail = shown.get();
		assertTrue(Backend.waitFor(() -> "装机回访".equals(text(detail, R.id.work_title_show))));
		assertEquals("回访新装用户", text(detail, R.id.tv_work_content_show));
		// The answer area is visible because the order's workFlag is 1.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.responseRela).getVisibility());
		assertTrue(Backend.requests().contains("QType=QMyWorkI&workId=W1"));

		// The reply button asks QMyWorkIs in the background before starting the reply screen, so
		// the test waits for that start.
		tap(detail, R.id.button_replyMyWork);
		assertTrue(Backend.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null));
		Intent replyIntent = next(detail, ReplyMyWorkActivity.class);
		assertEquals("WF9", replyIntent.getStringExtra("workFlowId"));
		assertTrue(Backend.requests().contains("QType=QMyWorkIs&workId=W1&managerId=1001&paramType=isReply"));
		ReplyMyWorkActivity reply = Robolectric.buildActivity(ReplyMyWorkActivity.class, replyIntent).setup().get();
		tap(reply, R.id.tv_stateChoice);
		// Item 1 of the state dialog shows 完成 and is sent as dealState=5.
		pickItem(1);
		assertEquals("完成", text(reply, R.id.tv_stateChoice));
		((EditText) reply.findViewById(R.id.desc)).setText("已回访");
		tap(reply, R.id.save_bt);
		assertTrue(Backend.waitFor(reply::isFinishing));
		assertEquals("回复成功!", toast());
		assertTrue(ApplicationGlobal.ismyWorkFinish);
		String log = Backend.requests();
		// auditFlag is sent plain here, while the other reply fields are encrypted.
		assertTrue(log, log.contains("QType=ReplyMyWork&auditFlag=1&dealDetail=" + des("已回访") + "&workFlowId=" + des("WF9")
				+ "&managerId=" + des("1001") + "&dealState=5"));

		// back on the order, it closes; back on my orders, the counts are asked again
		shown.pause().resume();
		// With the flag set by the reply, resuming the detail makes it finish.
		assertTrue(detail.isFinishing());
		Backend.put("JSONArchive/QWorkM.json", "[{\"myWorkNum\":\"1\",\"myWorkNumNo\":\"1\"}]");
		// main was built inside workMain and its controller is not at hand, so onResume is called
		// by reflection. This asks QWorkM again and clears the flag.
		ReflectionHelpers.callInstanceMethod(main, "onResume");
		assertTrue(Backend.waitFor(() -> text(main, R.id.tv_needtowork).contains("(1个)")));
		assertFalse(ApplicationGlobal.ismyWorkFinish);
	}

	@Test
	public void titleSearchOpensAnOrderThatIsHandedOn() throws Exception {
		// The title search answers with orders W5 and W6.
		Backend.put("JSONSearch/QWorkMsg.json", orders(5, 2));
		WorkMainActivity main = workMain();
		((EditText) main.findViewById(R.id.edit_param_value)).setText("工单");
		tap(main, R.id.iVCommon);
		// A search from the main screen opens the search list, which sends the encrypted title to
		// QWorkMsg.
		WorkMainListActivity search = open(main, WorkMainListActivity.class);
		ListView lv = (ListView) search.findViewById(R.id.listView1);
		assertTrue(Backend.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2));
		assertTrue(Backend.requests().contains("JSONSearch?QType=QWorkMsg&latnId=25&pageNum=1&managerId=1001&QWorkTitle="
				+ des("工单")));
		// the list's own search box asks again
		((EditText) search.findViewById(R.id.edit_param_value)).setText("回访");
		tap(search, R.id.iVCommon);
		String again = "&QWorkTitle=" + des("回访");
		// A second search from the list's own box must send the new encrypted title. The request
		// runs in the background, so the check polls.
		assertTrue(Backend.waitFor(() -> Backend.requests().contains(again)));

		// Row 0 holds W5.
		click(lv, 0);
		Intent detailIntent = next(search, MyWorkViewActivity.class);
		assertEquals("W5", detailIntent.getStringExtra("workId"));
		MyWorkViewActivity detail = Robolectric.buildActivity(MyWorkViewActivity.class, detailIntent).setup().get();
		assertTrue(Backend.waitFor(() -> "装机回访".equals(text(detail, R.id.work_title_show))));
		tap(detail, R.id.button_reassignMyWork);
		assertTrue(Backend.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null));
		Intent turnIntent = next(detail, ReAssignMyWorkActivity.class);
		assertEquals("W5", turnIntent.getStringExtra("workId"));
		ReAssignMyWorkActivity turn = Robolectric.buildActivity(ReAssignMyWorkActivity.class, turnIntent).setup().get();
		((EditText) turn.findViewById(R.id.editText1)).setText("1002");
		tap(turn, R.id.tv_stateChoice);
		pickItem(1);
		((EditText) turn.findViewById(R.id.editText5)).setText("请王五处理");
		tap(turn, R.id.button);
		assertTrue(Backend.waitFor(turn::isFinishing));
		assertEquals("转派成功!", toast());
		assertTrue(ApplicationGlobal.ismyWorkFinish);
		String log = Backend.requests();
		// Every reassignment field is encrypted, both audit flags included, unlike the reply
		// request. workFlowId WF9 comes from the QMyWorkIs answer.
		assertTrue(log, log.contains("QType=ReassignMyWork&auditFlag=" + des("1") + "&detail=" + des("请王五处理")
				+ "&dealManagerId=" + des("1002") + "&workId=" + des("W5") + "&managerId=" + des("1001") + "&areaId="
				+ des("301") + "&workFlowId=" + des("WF9") + "&r_auditFlag=" + des("1")));
		// the next order opened from the list stays open
		click(lv, 1);
		// The reassignment left the flag set, yet a detail screen opened now is not finished when
		// it first starts.
		assertFalse(Robolectric.buildActivity(MyWorkViewActivity.class, next(search, MyWorkViewActivity.class)).setup().get()
				.isFinishing());
	}

	@Test
	public void addsAWorkOrderWithTypesAndFinishDate() throws Exception {
		// Type lists are pairs of selectId and selectName. The spinners show the names, and the
		// request sends the selected id.
		Backend.put("JSONArchive/QWorkType.json", "[{\"selectId\":\"T1\",\"selectName\":\"回访\"},{\"selectId\":\"T2\",\"selectName\":\"装机\"}]");
		Backend.put("JSONArchive/QServeType.json", "[{\"selectId\":\"S1\",\"selectName\":\"宽带\"},{\"selectId\":\"S2\",\"selectName\":\"固话\"}]");
		Backend.put("JSONArchive/addMyWork.json", "[{\"ResultDesc\":\"记录成功\"}]");
		WorkMainActivity main = workMain();
		tap(main, R.id.tv_addworkmain);
		AddWorkActivity add = open(main, AddWorkActivity.class);
		// Opening the add form finishes the main screen.
		assertTrue(main.isFinishing());
		Spinner serve = (Spinner) add.findViewById(R.id.spinner_serve_type_show);
		Spinner work = (Spinner) add.findViewById(R.id.spinner_work_type_show);
		assertTrue(Backend.waitFor(() -> serve.getAdapter() != null && work.getAdapter() != null));
		assertEquals(2, serve.getAdapter().getCount());
		// Serve type index 1 is S2 and work type index 0 is T1, as the request below expects.
		serve.setSelection(1);
		work.setSelection(0);

		Views.tap(add, R.id.iv_finish_date);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog counts months from zero, so month 4 is shown as 5. The field is written
		// without zero padding.
		picker.updateDate(2025, 4, 20);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Backend.waitFor(() -> "2025-5-20".equals(text(add, R.id.Edit_finish_date))));

		((EditText) add.findViewById(R.id.Edit_name_show)).setText("装机回访");
		((EditText) add.findViewById(R.id.Edit_work_content)).setText("回访新装用户");
		((EditText) add.findViewById(R.id.Edit_R_manager)).setText("1002");
		// Ticking the checkbox sends isSendMsg=1.
		Views.tap(add.findViewById(R.id.checkBox1));
		Views.tap(add, R.id.button_submit);
		// Success is shown in an alert whose message is checked, not in a toast. These add fields
		// travel unencrypted.
		assertTrue(Backend.waitFor(() -> "提交成功".equals(String.valueOf(
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()))));
		assertTrue(Backend.requests(), Backend.requests().contains("QType=addMyWork&managerId=1001&areaId=301&workTitle=装机回访"
				+ "&staffName=张三&workContent=回访新装用户&sendManagerId=1002&isSendMsg=1&serveType=S2&workType=T1"
				+ "&workTime=2025-5-20"));
		AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
		// Confirming the success alert is what finishes the form.
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Backend.waitFor(add::isFinishing));

		// a refused order says so and leaves no loading dialog
		Backend.put("JSONArchive/addMyWork.json", "[{\"ResultDesc\":\"记录失败\"}]");
		// This form is built directly, without the hub, and still loads its type lists. The test
		// waits for them before submitting.
		AddWorkActivity refused = Robolectric.buildActivity(AddWorkActivity.class).setup().get();
		assertTrue(Backend.waitFor(() -> ((Spinner) refused.findViewById(R.id.spinner_work_type_show)).getAdapter() != null));
		((EditText) refused.findViewById(R.id.Edit_name_show)).setText("装机回访");
		((EditText) refused.findViewById(R.id.Edit_work_content)).setText("回访新装用户");
		((EditText) refused.findViewById(R.id.Edit_R_manager)).setText("1002");
		tap(refused, R.id.button_submit);
		assertTrue(Backend.waitFor(() -> "提交失败".equals(String.valueOf(
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()))));
		// Once the failure alert is up, no ProgressDialog may still be showing.
		assertFalse(ShadowDialog.getShownDialogs().stream()
				.anyMatch(d -> d instanceof ProgressDialog && d.isShowing()));

		// an unknown manager is told and leaves no loading dialog over the form
		Backend.put("JSONArchive/addMyWork.json", "[{\"ResultDesc\":\"未找到相应的客户经理\"}]");
		AddWorkActivity unknown = Robolectric.buildActivity(AddWorkActivity.class).setup().get();
		// Both spinners must have adapters before the form is submitted.
		assertTrue(Backend.waitFor(() -> ((Spinner) unknown.findViewById(R.id.spinner_work_type_show)).getAdapter() != null
				&& ((Spinner) unknown.findViewById(R.id.spinner_serve_type_show)).getAdapter() != null));
		((EditText) unknown.findViewById(R.id.Edit_name_show)).setText("装机回访");
		((EditText) unknown.findViewById(R.id.Edit_work_content)).setText("回访新装用户");
		((EditText) unknown.findViewById(R.id.Edit_R_manager)).setText("1009");
		tap(unknown, R.id.button_submit);
		// The unknown-manager answer is reported as a toast carrying the server's text, not as an
		// alert.
		assertTrue(Backend.waitFor(() -> "未找到相应的客户经理".equals(toast())));
		assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing()));
	}

	@Test
	public void buildFlowLoadsTheConstructionProcessPage() {
		WaitDealActivity hub = Robolectric.buildActivity(WaitDealActivity.class).setup().get();
		tap(hub, R.id.tv_buildflow);
		BuildflowActivity flow = open(hub, BuildflowActivity.class);
		// The last loaded URL is read from the WebView's shadow.
		String url = shadowOf((WebView) flow.findViewById(R.id.webview)).getLastLoadedUrl();
		// The URL is appUrl plus the action, a fixed random parameter and the latnId, managerId
		// and staffId the screen sends.
		assertEquals(JsonAConUtil.appUrl + "construct_process!constructProcessList.action?random=0.7398710788693279"
				+ "&latnId=25&managerId=1001&staffId=2001", url);
		// appUrl points at the local backend, so the URL starts with the loopback address.
		assertTrue(url.startsWith("http://127.0.0.1:"));
	}

	/** Refusals of empty fields, an order that may not be answered, an empty list, and the next page. */
	@Test
	public void emptyFieldsRefusedAndListsPage() throws Exception {
		WorkMainActivity main = workMain();
		// An empty search box is refused with a toast, and no screen is started.
		tap(main, R.id.iVCommon);
		assertEquals("请输入查询条件", toast());
		assertFalse(shadowOf(main).peekNextStartedActivity() != null);

		// Built without an intent, the reply form can still be checked for its refusals.
		ReplyMyWorkActivity reply = Robolectric.buildActivity(ReplyMyWorkActivity.class).setup().get();
		tap(reply, R.id.save_bt);
		assertEquals("请选择处理状态！", toast());
		tap(reply, R.id.tv_stateChoice);
		// Once a state is chosen, the refusal moves on to the empty result text.
		pickItem(0);
		tap(reply, R.id.save_bt);
		assertEquals("请填写处理结果！", toast());
		ReAssignMyWorkActivity turn = Robolectric.buildActivity(ReAssignMyWorkActivity.class).setup().get();
		tap(turn, R.id.button);
		assertEquals("转派经理不能为空!", toast());
		((EditText) turn.findViewById(R.id.editText1)).setText("1002");
		tap(turn, R.id.button);
		assertEquals("请选择是否确认!", toast());
		// None of these refused saves reached the server.
		assertFalse(Backend.requests().contains("ReplyMyWork") || Backend.requests().contains("ReassignMyWork"));

		// the server says the order may not be answered
		Backend.put("JSONArchive/QMyWorkIs.json", "[{\"ResultNum\":\"0\"}]");
		MyWorkViewActivity detail = Robolectric.buildActivity(MyWorkViewActivity.class,
				new Intent().putExtra("workId", "W1").putExtra("workFlag", "1")).setup().get();
		tap(detail, R.id.button_replyMyWork);
		assertTrue(Backend.waitFor(() -> "未查到相关数据！".equals(toast())));
		assertEquals(null, shadowOf(detail).peekNextStartedActivity());
		// a finished order hides the answer buttons and marks its flow
		MyWorkViewActivity done = Robolectric.buildActivity(MyWorkViewActivity.class,
				new Intent().putExtra("workId", "W2").putExtra("workFlag", "2").putExtra("flowId", "F2")).setup().get();
		assertEquals(View.GONE, done.findViewById(R.id.responseRela).getVisibility());
		String flowUpdate = "QType=UpdateMyWorkFLOW&flowId=" + des("F2");
		assertTrue(Backend.waitFor(() -> requests().contains(flowUpdate)));

		// dispatched orders: none
		Backend.put("JSONArchive/QMyWorkNo.json", "[]");
		WorkMainInfoActivity none = Robolectric.buildActivity(WorkMainInfoActivity.class,
				new Intent().putExtra("QType", "QMyWorkNo")).setup().get();
		assertTrue(Backend.waitFor(() -> "未查到相关数据".equals(toast())));
		assertEquals(View.GONE, none.findViewById(R.id.lvProductInventors).getVisibility());

		// pending orders: a full page shows the next-page row; page 2 is appended; coming back reloads page 1
		Backend.put("JSONArchive/QMyWork.json", orders(0, 15));
		ActivityController<WorkMainInfoActivity> c = Robolectric.buildActivity(WorkMainInfoActivity.class,
				new Intent().putExtra("QType", "QMyWork")).setup();
		ListView lv = (ListView) c.get().findViewById(R.id.lvProductInventors);
		assertTrue(Backend.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 16));
		Backend.put("JSONArchive/QMyWork.json", orders(15, 3));
		// Item 15 is the next-page row. Page 2 returns 3 rows, so 15 + 3 = 18 items, with no
		// next-page row after a short page.
		click(lv, 15);
		assertTrue(Backend.waitFor(() -> lv.getAdapter().getCount() == 18));
		assertTrue(Backend.requests().contains("QType=QMyWork&managerId=1001&pageNum=2"));
		Backend.put("JSONArchive/QMyWork.json", orders(0, 15));
		// Pausing and resuming reloads page 1 and drops page 2, which leaves 15 rows plus the
		// next-page row.
		c.pause().resume();
		assertTrue(Backend.waitFor(() -> lv.getAdapter().getCount() == 16));
	}

	/** Pending maintenance orders: paged list, detail, and on to the reply. */
	@Test
	public void pendingMaintenanceOrdersPageAndOpenTheirDetail() throws Exception {
		// Fifteen maintenance rows, a full page.
		Backend.put("JSONUserArriveServlet/queryUpcomingMaintainSingleCountsList.json", tasks(0, 15));
		WaitDealActivity hub = Robolectric.buildActivity(WaitDealActivity.class).setup().get();
		// The hub shows the maintenance count from serve's counts answer.
		assertTrue(Backend.waitFor(() -> text(hub, R.id.tv_waitingTasklist).equals("  待处理维系单(3)个")));
		tap(hub, R.id.tv_waitingTasklist);
		WaitingTasklistActivity tasks = open(hub, WaitingTasklistActivity.class);
		ListView lv = (ListView) tasks.findViewById(R.id.lv_waiting_tasklist);
		assertTrue(Backend.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 16));
		View row = lv.getAdapter().getView(3, null, lv);
		assertEquals("维系单3", ((TextView) row.findViewById(R.id.tv_c_work_title)).getText().toString());
		// State 1 is shown as 未完成.
		assertEquals("未完成", ((TextView) row.findViewById(R.id.tv_c_state)).getText().toString());
		// Row 15 is the next-page row, found by its nextPage view.
		assertNotNull(lv.getAdapter().getView(15, null, lv).findViewById(R.id.nextPage));

		Backend.put("JSONUserArriveServlet/queryUpcomingMaintainSingleCountsList.json", tasks(15, 2));
		click(lv, 15);
		// Page 2 brings 2 rows, so 15 + 2 = 17 items. Being a short page, it adds no next-page
		// row.
		assertTrue(Backend.waitFor(() -> lv.getAdapter().getCount() == 17));
		assertTrue(Backend.requests().contains("QType=queryUpcomingMaintainSingleCountsList&managerId=1001&pageNum=2"));

		// Item 16 is the second page-2 row, T16 with flowId G16.
		click(lv, 16);
		Intent detailIntent = next(tasks, WaitWorkActivity.class);
		assertEquals("T16", detailIntent.getStringExtra("workId"));
		assertEquals("G16", detailIntent.getStringExtra("flowId"));
		ActivityController<WaitWorkActivity> shown = Robolectric.buildActivity(WaitWorkActivity.class, detailIntent).setup();
		WaitWorkActivity detail = shown.get();
		// The maintenance detail shows the title from the canned QMyWorkI answer.
		assertTrue(Backend.waitFor(() -> "装机回访".equals(text(detail, R.id.work_title_show))));
		tap(detail, R.id.button_reassignMyWork);
		assertTrue(Backend.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null));
		// Each button waits on the QMyWorkIs answer before starting its screen. Reassign gets the
		// workFlowId, and reply gets auditFlag 1.
		assertEquals("WF9", next(detail, ReAssignMyWorkActivity.class).getStringExtra("workFlowId"));
		tap(detail, R.id.button_replyMyWork);
		assertTrue(Backend.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null));
		assertEquals("1", next(detail, ReplyMyWorkActivity.class).getStringExtra("auditFlag"));
		// answered: back on the order, it closes
		ApplicationGlobal.ismyWorkFinish = true;
		shown.pause().resume();
		assertTrue(detail.isFinishing());
		// the next order opened from the list stays open
		click(lv, 3);
		assertFalse(Robolectric.buildActivity(WaitWorkActivity.class, next(tasks, WaitWorkActivity.class)).setup().get()
				.isFinishing());
	}

	/**
	 * Builds n maintenance rows numbered from 'from': workId T<i>, flowId G<i>, a title ending in
	 * i, and state 1. tasks(15, 2) gives T15 and T16 for page 2.
	 */
	static String tasks(int from, int n) {
		StringBuilder sb = new StringBuilder("[");
		for (int i = from; i < from + n; i++) {
			sb.append(i == from ? "" : ",").append("{\"flowId\":\"G").append(i).append("\",\"servType\":\"宽带\",")
					.append("\"createDate\":\"2025-05-01\",\"workId\":\"T").append(i).append("\",\"createManager\":\"李四\",")
					.append("\"finishDate\":\"2025-05-09\",\"state\":\"1\",\"workFlag\":\"1\",\"title\":\"维系单").append(i)
					.append("\"}");
		}
		return sb.append("]").toString();
	}
}
