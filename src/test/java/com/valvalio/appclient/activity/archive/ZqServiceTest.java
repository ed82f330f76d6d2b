/*
 * Tests the government and enterprise order screens through the ZqServiceActivity tab host, with
 * canned JSON replies put into Backend before each screen loads. Each test opens the host, reaches
 * a tab's activity through the shadowed LocalActivityManager, types a search and waits for the
 * asynchronous list. It then builds each started intent into its own activity with Robolectric,
 * because started intents are only recorded and never launched. Assertions check list rows, view
 * texts, toasts and the exact query text recorded by Backend.requests(). The JSON builders share
 * one pattern: inclusive ranges of numbered records, so page sizes can be traced by count.
 */
package com.valvalio.appclient.activity.archive;

import static com.valvalio.appclient.Views.click;
import static com.valvalio.appclient.Views.count;
import static com.valvalio.appclient.Views.row;
import static com.valvalio.appclient.Views.rowText;
import static com.valvalio.appclient.Views.tap;
import static com.valvalio.appclient.Views.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;

import com.valvalio.appclient.Backend;
import com.valvalio.appclient.R;
import com.valvalio.appclient.tools.DesUtils;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Government and enterprise orders: order search, detail and progress; fault tickets; the service-object chain. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ZqServiceTest.TabManager.class)
public class ZqServiceTest {

	/**
	 * The host side of an ActivityGroup's tabs. Robolectric's ActivityThread cannot launch an embedded
	 * activity (startActivityNow), so the tab's activity is created and resumed here, and its window
	 * handed back for the group to show, as LocalActivityManager does.
	 */
	@Implements(LocalActivityManager.class)
	public static class TabManager {
		/**
		 * Tab id to its running activity, so a tab that is shown again reuses the activity and the
		 * state its views hold instead of creating a new one.
		 */
		private final Map<String, Activity> tabs = new HashMap<>();

		@Implementation
		protected Window startActivity(String id, Intent intent) throws Exception {
			// A known id returns the cached tab; only the first request for an id builds an
			// activity.
			Activity tab = tabs.get(id);
			if (tab == null) {
				// The intent must carry an explicit component; with none, getComponent() returns
				// null and this line throws a NullPointerException.
				Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
						.asSubclass(Activity.class);
				// Drives the tab through create, start, postCreate and resume, so its views and
				// listeners exist before the host shows its window; postCreate gets no saved
				// state.
				tab = Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume().get();
				tabs.put(id, tab);
			}
			return tab.getWindow();
		}

		/**
		 * Returns null for a tab id never started, which the stype 3 check relies on to show that
		 * sign1 was not opened.
		 */
		@Implementation
		protected Activity getActivity(String id) {
			return tabs.get(id);
		}
	}

	/**
	 * Runs before each test, so each one starts from Backend.fresh() followed by a logged-in
	 * session.
	 */
	@Before
	public void login() throws Exception {
		Backend.fresh();
		Backend.loggedIn();
	}

	/**
	 * Encodes text the way the expected request strings need it: search codes and keywords appear
	 * encoded in the query, while ids passed between screens, such as co_id=OD2 for progress,
	 * appear as plain text.
	 */
	private static String enc(String value) throws Exception {
		return new DesUtils().toStringJCE(value);
	}

	/**
	 * Builds a JSON array of orders numbered from..to inclusive; a comma goes before every record
	 * but the first, and from greater than to yields "[]". For orders(1, 2) the records carry
	 * titles 政企专线1 and 政企专线2 and inteOrderId OD1 and OD2.
	 */
	private static String orders(int from, int to) {
		StringBuilder sb = new StringBuilder("[");
		for (int i = from; i <= to; i++) {
			sb.append(i > from ? "," : "").append("{\"title\":\"政企专线").append(i).append("\",\"inteOrderId\":\"OD")
					.append(i).append("\",\"orderNeedDt\":\"2024-05-01\",\"orderState\":\"在途\",\"contactInfo\":\"鼓楼路")
					.append(i).append("号\",\"servTypeId\":\"数据专线\",\"area\":\"鼓楼\",\"orderClass\":\"新装\","
							+ "\"orderDemand\":\"\",\"acceptManager\":\"钱七\",\"finishDt\":\"\"}");
		}
		return sb.append(']').toString();
	}

	/**
	 * Ticket records follow the same numbering; the phone's last digit is i % 10, so ticket 12
	 * gets 13800000002 and the number keeps its length for any i.
	 */
	private static String tickets(int from, int to) {
		StringBuilder sb = new StringBuilder("[");
		for (int i = from; i <= to; i++) {
			sb.append(i > from ? "," : "").append("{\"title\":\"专线中断").append(i).append("\",\"billSn\":\"B").append(i)
					.append("\",\"specialtyName\":\"传输\",\"userLinkMan\":\"孙八\",\"userLinkPhone\":\"1380000000")
					.append(i % 10).append("\",\"billStatusName\":\"处理中\",\"billDeclareRemark\":\"派单\","
							+ "\"answerManager\":\"周九\",\"causeName\":\"光缆\",\"finishDT\":\"2024-05-02\","
							+ "\"CreateOperName\":\"吴十\",\"info\":\"\"}");
		}
		return sb.append(']').toString();
	}

	/**
	 * With stype 0 no extra is put, and the host opens on its default tab, sign1; setup() runs the
	 * whole lifecycle, so that tab is already started through TabManager.
	 */
	private static ZqServiceActivity open(int stype) {
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ZqServiceActivity.class);
		if (stype != 0) {
			intent.putExtra("stype", stype);
		}
		return Robolectric.buildActivity(ZqServiceActivity.class, intent).setup().get();
	}

	/**
	 * Null means the tab has never been started.
	 */
	private static Activity child(ZqServiceActivity zq, String id) {
		return zq.getLocalActivityManager().getActivity(id);
	}

	@Test
	public void orderSearchOpensTheOrderAndItsProgressAndFaultTicketsOpenTheirDetail() throws Exception {
		Backend.put("JSONPFIntfWS/QProcedureInfo.json", orders(1, 2));
		// The progress reply wraps XML inside a JSON string; the escaped &amp; is expected to show
		// as & in the progress row.
		Backend.put("JSONPFIntfWS/QRecieveI.json", "[{\"recieveInfoXml\":\"<workOrders>"
				+ "<workOrder><workOrderId>W1</workOrderId><workOrderCode>GD001</workOrderCode><tacheName>勘察</tacheName></workOrder>"
				+ "<workOrder><workOrderId>W2</workOrderId><workOrderCode>GD002</workOrderCode><tacheName>施工&amp;验收</tacheName></workOrder>"
				+ "</workOrders>\"}]");
		Backend.put("JSONPFIntfWS/QBugI.json", tickets(1, 2));
		ZqServiceActivity zq = open(0);
		Activity orders = child(zq, "sign1");
		assertTrue(orders instanceof ServiceSupportActivity);
		((EditText) orders.findViewById(R.id.s_edit)).setText("CO77");
		tap(orders, R.id.s_imageView);
		ListView list = (ListView) orders.findViewById(R.id.listView1);
		// Loading is asynchronous, so the count is polled rather than read right after the tap.
		assertTrue(Backend.waitFor(() -> count(list) == 2));
		assertTrue(rowText(list, 1), rowText(list, 1).contains("政企专线2"));
		// The typed code is sent encoded and the first search asks for pageNum=1.
		assertTrue(Backend.requests().contains("JSONPFIntfWS?QType=QProcedureInfo&co_id=" + enc("CO77") + "&pageNum=1"));

		click(list, 1);
		// The detail intent is recorded on the hosting ZqServiceActivity, not on the tab that owns
		// the list.
		Intent detailIntent = shadowOf(zq).getNextStartedActivity();
		assertEquals(ServiceSupportLayoutInfoActivity.class.getName(), detailIntent.getComponent().getClassName());
		ServiceSupportLayoutInfoActivity detail = Robolectric.buildActivity(ServiceSupportLayoutInfoActivity.class,
				detailIntent).setup().get();
		assertEquals("政企专线2", text(detail, "accnbr_show"));
		assertEquals("OD2", text(detail, "serv_name_show"));
		assertEquals("数据专线", text(detail, "serv_grade_show"));
		assertEquals("鼓楼路2号", text(detail, "serv_address_show"));
		// The view named state_show shows the record's area field, 鼓楼, not its orderState.
		assertEquals("鼓楼", text(detail, "state_show"));
		tap(detail, R.id.tv_progress);
		// The progress list reuses the id listView1 inside the detail screen.
		ListView progress = (ListView) detail.findViewById(R.id.listView1);
		assertTrue(Backend.waitFor(() -> count(progress) == 2));
		// Showing progress hides the basic-information panel; button_basicInfo reverses both
		// visibilities.
		assertEquals(View.GONE, detail.findViewById(R.id.RelativeLayout_serv_info).getVisibility());
		// Each progress row shows the work order code followed by its id in brackets, here
		// GD002(W2).
		assertTrue(rowText(progress, 1), rowText(progress, 1).contains("GD002(W2)"));
		assertTrue(rowText(progress, 1).contains("施工&验收"));
		// Progress is asked for by the order's inteOrderId from row 1, OD2, sent unencoded.
		assertTrue(Backend.requests().contains("JSONPFIntfWS?QType=QRecieveI&co_id=OD2"));
		tap(detail, R.id.button_basicInfo);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.RelativeLayout_serv_info).getVisibility());
		assertEquals(View.GONE, progress.getVisibility());

		tap(zq, R.id.footImg2);
		Activity faults = child(zq, "sign2");
		((EditText) faults.findViewById(R.id.et_bug)).setText("中断");
		tap(faults, R.id.iv_bug);
		ListView faultList = (ListView) faults.findViewById(R.id.search_listview);
		assertTrue(Backend.waitFor(() -> count(faultList) == 2));
		// The ticket search sends an encoded key and a capitalised PageNum, unlike the order
		// search's pageNum.
		assertTrue(Backend.requests().contains("JSONPFIntfWS?QType=QBugI&key=" + enc("中断") + "&PageNum=1"));
		click(faultList, 0);
		Intent ticketIntent = shadowOf(zq).getNextStartedActivity();
		TroubleTicketsInfoActivity ticket = Robolectric.buildActivity(TroubleTicketsInfoActivity.class, ticketIntent)
				.setup().get();
		assertEquals("专线中断1", text(ticket, "title_bug"));
		assertEquals("B1", text(ticket, "id_bug"));
		assertEquals("传输", text(ticket, "category_bug"));
		assertEquals("孙八", text(ticket, "contact_bug"));
		assertEquals("处理中", text(ticket, "status_bug"));
		tap(ticket, R.id.info_bug);
		ListView chain = (ListView) ticket.findViewById(R.id.listView_bug);
		assertEquals(View.VISIBLE, chain.getVisibility());
		String row = rowText(chain, 0);
		// The chain row pads its labels with spaces, so the expected text includes them.
		assertTrue(row, row.contains("收单人         吴十") && row.contains("回单人         周九") && row.contains("光缆"));

		// stype 3 opens on the fault tab
		ZqServiceActivity faultsFirst = open(3);
		// Opening with stype 3 starts only the fault tab, so sign1 stays null in TabManager.
		assertTrue(child(faultsFirst, "sign2") instanceof TroubleTicketsActivity);
		assertEquals(null, child(faultsFirst, "sign1"));
	}

	@Test
	public void emptyCodesAndKeywordsAreRefusedAndEmptyResultsSaySo() throws Exception {
		ZqServiceActivity zq = open(0);
		Activity orders = child(zq, "sign1");
		// Searching with an empty code gives a toast before any request is made.
		tap(orders, R.id.s_imageView);
		assertEquals("请输入订单编码", ShadowToast.getTextOfLatestToast());
		((EditText) orders.findViewById(R.id.s_edit)).setText("NONE");
		tap(orders, R.id.s_imageView);
		assertTrue(Backend.waitFor(() -> "未取到相关数据".equals(ShadowToast.getTextOfLatestToast())));

		tap(zq, R.id.footImg2);
		Activity faults = child(zq, "sign2");
		((EditText) faults.findViewById(R.id.et_bug)).setText("  ");
		tap(faults, R.id.iv_bug);
		assertEquals("请输入查询条件", ShadowToast.getTextOfLatestToast());
		assertFalse(Backend.requests().contains("QBugI"));
		((EditText) faults.findViewById(R.id.et_bug)).setText("无");
		tap(faults, R.id.iv_bug);
		assertTrue(Backend.waitFor(() -> "未查到相关故障单数据".equals(ShadowToast.getTextOfLatestToast())));

		// the code hides the third tab's button: clicked from code
		zq.findViewById(R.id.footImg3).performClick();
		Activity objects = child(zq, "sign3");
		tap(objects, R.id.searchbutton);
		assertEquals("请输入查询条件", ShadowToast.getTextOfLatestToast());
		((EditText) objects.findViewById(R.id.searchConditional)).setText("无");
		tap(objects, R.id.searchbutton);
		assertTrue(Backend.waitFor(() -> "没有符合条件的数据".equals(ShadowToast.getTextOfLatestToast())));
		// An empty service-object result hides the list as well as showing the toast.
		assertEquals(View.GONE, objects.findViewById(R.id.listview).getVisibility());
	}

	@Test
	public void aFailedProgressReplyClosesTheLoadingDialogAndSaysSo() throws Exception {
		// An error object instead of an array counts as a failed reply.
		Backend.put("JSONPFIntfWS/QRecieveI.json", "{\"error\":\"服务暂不可用\"}");
		// Built directly, the detail needs only inteOrderId for its progress request.
		ServiceSupportLayoutInfoActivity detail = Robolectric.buildActivity(ServiceSupportLayoutInfoActivity.class,
				new Intent().putExtra("inteOrderId", "OD1")).setup().get();
		tap(detail, R.id.tv_progress);
		assertTrue(Backend.waitFor(() -> "未取到相关数据".equals(ShadowToast.getTextOfLatestToast())));
		// The loading dialog must be dismissed on failure, not only on success.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// progress text that is not XML is told the same way
		Backend.put("JSONPFIntfWS/QRecieveI.json", "[{\"recieveInfoXml\":\"暂无进度\"}]");
		// Clears the earlier toast, so the wait below can pass only on a new one.
		ShadowToast.reset();
		tap(detail, R.id.tv_progress);
		assertTrue(Backend.waitFor(() -> "未取到相关数据".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void ordersAndTicketsPageOnToTheNextPage() throws Exception {
		// Fifteen records fill a page, so the list shows them plus a next-page row: 16 rows.
		Backend.put("JSONPFIntfWS/QProcedureInfo.json", orders(1, 15));
		Backend.put("JSONPFIntfWS/QBugI.json", tickets(1, 15));
		ZqServiceActivity zq = open(0);
		Activity orders = child(zq, "sign1");
		((EditText) orders.findViewById(R.id.s_edit)).setText("CO");
		tap(orders, R.id.s_imageView);
		ListView list = (ListView) orders.findViewById(R.id.listView1);
		assertTrue(Backend.waitFor(() -> count(list) == 16));
		// The reply is swapped before the next-page row is tapped, so page 2 gets records 16 and
		// 17.
		Backend.put("JSONPFIntfWS/QProcedureInfo.json", orders(16, 17));
		click(list, 15);
		// 15 kept rows plus 2 new make 17; a short page adds no next-page row.
		assertTrue(Backend.waitFor(() -> count(list) == 17));
		assertTrue(Backend.requests().contains("QType=QProcedureInfo&co_id=" + enc("CO") + "&pageNum=2"));
		assertTrue(rowText(list, 16).contains("政企专线17"));

		tap(zq, R.id.footImg2);
		Activity faults = child(zq, "sign2");
		((EditText) faults.findViewById(R.id.et_bug)).setText("断");
		tap(faults, R.id.iv_bug);
		ListView faultList = (ListView) faults.findViewById(R.id.search_listview);
		assertTrue(Backend.waitFor(() -> count(faultList) == 16));
		// Page 2 holds a single ticket: 15 plus 1 gives 16 rows again, the last now a ticket.
		Backend.put("JSONPFIntfWS/QBugI.json", tickets(16, 16));
		click(faultList, 15);
		// page 2 appends its one ticket and drops the "next page" row
		assertTrue(Backend.waitFor(() -> count(faultList) == 16 && rowText(faultList, 15).contains("专线中断16")));
		assertTrue(Backend.requests().contains("&PageNum=2"));
	}

	/**
	 * waringFlag is the text "null", which the detail screen shows as an empty string.
	 */
	private static String objects(int from, int to) {
		StringBuilder sb = new StringBuilder("[");
		for (int i = from; i <= to; i++) {
			sb.append(i > from ? "," : "").append("{\"area\":\"鼓楼\",\"groupLevel\":\"A\",\"guaranteeFlag\":\"是\","
					+ "\"serviceAddr\":\"五一路").append(i).append("号\",\"serviceId\":\"S").append(i)
					.append("\",\"serviceName\":\"市医院").append(i).append("\",\"servLevel\":\"金牌\",\"waringFlag\":\"null\"}");
		}
		return sb.append(']').toString();
	}

	private static String products(int from, int to) {
		StringBuilder sb = new StringBuilder("[");
		for (int i = from; i <= to; i++) {
			sb.append(i > from ? "," : "").append("{\"prodNum\":\"").append(i).append("\",\"prodSpecId\":\"PS").append(i)
					.append("\",\"prodTypeId\":\"专线").append(i).append("\"}");
		}
		return sb.append(']').toString();
	}

	private static String accounts(int from, int to) {
		StringBuilder sb = new StringBuilder("[");
		for (int i = from; i <= to; i++) {
			sb.append(i > from ? "," : "").append("{\"accNbr\":\"0591-8800").append(i).append("\",\"servName\":\"门诊楼")
					.append(i).append("\"}");
		}
		return sb.append(']').toString();
	}

	@Test
	public void serviceObjectOpensItsContactsProductsAccountsCircuitsAndRoutes() throws Exception {
		Backend.put("JSONPFIntfWS/QServObjI.json", objects(1, 2));
		Backend.put("JSONPFIntfWS/QServObjCI.json", "[{\"contactName\":\"郑一\",\"mobilePhn\":\"13700000001\","
				+ "\"officePhn\":\"0591-1234\"}]");
		Backend.put("JSONPFIntfWS/QServObjPT.json", products(1, 15));
		Backend.put("JSONPFIntfWS/QServObjPI.json", accounts(1, 15));
		Backend.put("JSONPFIntfWS/QServObjCirT.json", "[{\"circuitTypeId\":\"CT1\",\"circuitTypeName\":\"MSTP\","
				+ "\"circuitNum\":\"3\"},{\"circuitTypeId\":\"CT2\",\"circuitTypeName\":\"SDH\",\"circuitNum\":\"1\"}]");
		Backend.put("JSONPFIntfWS/QServObjCirI.json", "[{\"circuitName\":\"医院-机房\",\"circuitCd\":\"CD9\","
				+ "\"circuitSpeed\":\"10M\",\"addressA\":\"医院\",\"addressZ\":\"机房\"},{\"circuitName\":\"医院-分院\","
				+ "\"circuitCd\":\"CD8\",\"circuitSpeed\":\"2M\",\"addressA\":\"医院\",\"addressZ\":\"分院\"}]");
		Backend.put("JSONPFIntfWS/QCircuitRouteInfo.json", "[{\"serviceno\":\"SN1\",\"routeroad\":\"A-B\",\"circuitno\":\"C1\"},"
				+ "{\"serviceno\":\"SN2\",\"routeroad\":\"B-C\",\"circuitno\":\"C2\"}]");

		// the third tab (hidden on screen, its button still wired) holds the service-object search
		ZqServiceActivity zq = open(0);
		zq.findViewById(R.id.footImg3).performClick();
		Activity search = child(zq, "sign3");
		((EditText) search.findViewById(R.id.searchConditional)).setText("医院");
		tap(search, R.id.searchbutton);
		ListView found = (ListView) search.findViewById(R.id.listview);
		assertTrue(Backend.waitFor(() -> count(found) == 2));
		assertTrue(rowText(found, 1).contains("市医院2"));
		assertTrue(Backend.requests().contains("JSONPFIntfWS?QType=QServObjI&key=" + enc("医院") + "&PageNum=1"));

		click(found, 1);
		// The detail starts only after the contact lookup returns, so the wait is on the started
		// intent.
		assertTrue(Backend.waitFor(() -> shadowOf(zq).peekNextStartedActivity() != null));
		assertTrue(Backend.requests().contains("JSONPFIntfWS?QType=QServObjCI&service_id=S2"));
		SerivceObjectDetailActivity detail = Robolectric.buildActivity(SerivceObjectDetailActivity.class,
				shadowOf(zq).getNextStartedActivity()).setup().get();
		assertEquals("市医院2", text(detail, "fuwuduixiangmingcheng"));
		assertEquals("五一路2号", text(detail, "dizhi"));
		assertEquals("", text(detail, "yujingbiaozhi"));
		assertEquals("郑一", text(detail, "customerName"));
		tap(detail, R.id.customerMobilePhone);
		// The dial intent is recorded on the detail, the activity that starts it.
		Intent dial = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13700000001", dial.getDataString());

		// products: fifteen types and the "next page" row, then their accounts
		tap(detail, R.id.findProduct);
		// Products start in their own activity once the first page loads, so the list is full at
		// setup.
		assertTrue(Backend.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null));
		ProductListActivity products = Robolectric.buildActivity(ProductListActivity.class,
				shadowOf(detail).getNextStartedActivity()).setup().get();
		ListView types = (ListView) products.findViewById(R.id.productListView);
		assertEquals(16, count(types));
		assertTrue(rowText(types, 14).contains("产品类型：专线15"));
		Backend.put("JSONPFIntfWS/QServObjPT.json", products(16, 16));
		// Paging here uses a nextPage button inside the last row, not a click on the row itself.
		row(types, 15).findViewById(R.id.nextPage).performClick();
		// 15 records plus 1 from page 2 give 16 rows, the last now a product.
		assertTrue(Backend.waitFor(() -> count(types) == 16 && rowText(types, 15).contains("专线16")));
		assertTrue(Backend.requests().contains("QType=QServObjPT&service_id=S2&PageNum=2"));

		// Row 1 is product PS2, which becomes the prodSpecId of the account query.
		click(types, 1);
		ProductDetailListActivity accountList = Robolectric.buildActivity(ProductDetailListActivity.class,
				shadowOf(products).getNextStartedActivity()).setup().get();
		ListView accounts = (ListView) accountList.findViewById(R.id.productDetailListView);
		// Fifteen accounts plus the next-page row give 16.
		assertTrue(Backend.waitFor(() -> count(accounts) == 16));
		assertTrue(rowText(accounts, 0).contains("接入号：0591-88001"));
		assertTrue(Backend.requests().contains("QType=QServObjPI&service_id=S2&prodSpecId=PS2&PageNum=1"));
		Backend.put("JSONPFIntfWS/QServObjPI.json", accounts(16, 17));
		row(accounts, 15).findViewById(R.id.nextPage).performClick();
		// 15 plus 2 from page 2 give 17, with no next-page row left.
		assertTrue(Backend.waitFor(() -> count(accounts) == 17));
		assertTrue(Backend.requests().contains("QType=QServObjPI&service_id=S2&prodSpecId=PS2&PageNum=2"));
		assertTrue(rowText(accounts, 16).contains("用户名称：门诊楼17"));

		// circuits: types, the circuits of a type, the route of a circuit
		tap(detail, R.id.findCircuit);
		SerivceObjectCircuitTypeActivity circuitTypes = Robolectric.buildActivity(SerivceObjectCircuitTypeActivity.class,
				shadowOf(detail).getNextStartedActivity()).setup().get();
		ListView typeRows = (ListView) circuitTypes.findViewById(R.id.list_circuit);
		assertTrue(Backend.waitFor(() -> count(typeRows) == 2));
		// Type rows join name and count labels with "|" and end with one, and the text is compared
		// whole.
		assertEquals("电路类型: SDH|电路个数: 1|", rowText(typeRows, 1));
		assertTrue(Backend.requests().contains("JSONPFIntfWS?QType=QServObjCirT&service_id=S2"));
		// Row 0 is circuit type CT1, carried into the circuit and route queries.
		click(typeRows, 0);
		SerivceObjectCircuitInventory circuits = Robolectric.buildActivity(SerivceObjectCircuitInventory.class,
				shadowOf(circuitTypes).getNextStartedActivity()).setup().get();
		ListView circuitRows = (ListView) circuits.findViewById(R.id.list_inventory);
		assertTrue(Backend.waitFor(() -> count(circuitRows) == 2));
		assertTrue(rowText(circuitRows, 0).contains("医院-机房|CD9|10M|"));
		assertTrue(Backend.requests().contains("QType=QServObjCirI&service_id=S2&circuitTypeId=CT1&PageNum=1"));
		click(circuitRows, 0);
		SerivceObjectTextRoutActivity route = Robolectric.buildActivity(SerivceObjectTextRoutActivity.class,
				shadowOf(circuits).getNextStartedActivity()).setup().get();
		ListView routeRows = (ListView) route.findViewById(R.id.list_rout);
		assertTrue(Backend.waitFor(() -> count(routeRows) == 2));
		assertEquals("SN2|B-C|C2|", rowText(routeRows, 1));
		// Only the circuit code is encoded in the route query; the type id is sent as plain text.
		assertTrue(Backend.requests().contains("QType=QCircuitRouteInfo&circuitTypeId=CT1&circuitCd=" + enc("CD9")
				+ "&latnId=25"));
	}
}
