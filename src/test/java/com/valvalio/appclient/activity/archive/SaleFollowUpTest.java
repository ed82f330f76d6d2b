/*
 * Tests for marketing-plan follow-up, moving from the to-do hub to the plan list, a plan's
 * customer list and the save screen for one step. The shared helpers customersOfPlan2 and
 * saveScreen walk that chain and wait for each screen's loads, so the tests start from a ready
 * customer list or save form. Handler picking goes through OtherStationActivity, and optionally
 * OtherStationDetailActivity. Each result is passed back by hand with receiveResult, because
 * activities built separately do not hand results to each other. Requests are matched as strings,
 * with the parameter values that the screens encode wrapped in WorkOrderTest.des.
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
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.valvalio.appclient.Backend;
import com.valvalio.appclient.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Marketing-plan follow-up: plans, their customers (call / text), and saving a step with a handler. */
@RunWith(RobolectricTestRunner.class)
public class SaleFollowUpTest {

	/**
	 * These stubs serve every test. A test replaces one by putting the same key again before it
	 * builds the screen that reads it.
	 */
	@Before
	public void serve() throws Exception {
		Backend.fresh();
		Backend.loggedIn();
		// Two plans. customersOfPlan2 opens the second one, P2/PI2.
		Backend.put("JSONOperHomePage/querySalesPlanByManager.json", "[{\"plan_name\":\"宽带提速\",\"plan_id\":\"P1\","
				+ "\"PLAN_INST_ID\":\"PI1\",\"plan_num\":\"5\",\"plan_desc\":\"\"},{\"plan_name\":\"融合套餐\",\"plan_id\":\"P2\","
				+ "\"PLAN_INST_ID\":\"PI2\",\"plan_num\":\"3\",\"plan_desc\":\"\"}]");
		Backend.put("JSONOperHomePage/querySalasPlanTypeList.json", customers(0, 2));
		Backend.put("IMCss/getServiceNbr.json", "[{\"servicenbr\":\"118000\"}]");
		// Three rows grouped by cause: C1 has methods M1 and M2, and C2 has only M3. The cause
		// spinner therefore holds 2 entries, and the method spinner holds 2 or 1 depending on the
		// cause.
		Backend.put("IMCss/queryCauseAndMethod.json", "[{\"cause_id\":\"C1\",\"cause_desc\":\"资费\",\"method_id\":\"M1\","
				+ "\"method_desc\":\"降档\"},{\"cause_id\":\"C1\",\"cause_desc\":\"资费\",\"method_id\":\"M2\",\"method_desc\":\"赠送\"},"
				+ "{\"cause_id\":\"C2\",\"cause_desc\":\"网速\",\"method_id\":\"M3\",\"method_desc\":\"提速\"}]");
		// Index 0 is R1 (R0B), which hides the handler row. Index 1 is R2 (R0A), which shows the
		// next-step and handler rows and sends salesState=R0A.
		Backend.put("IMCss/querySalesResult.json", "[{\"RESULT_ID\":\"R1\",\"SALES_STATE\":\"R0B\",\"EXPLAIN\":\"成功\"},"
				+ "{\"RESULT_ID\":\"R2\",\"SALES_STATE\":\"R0A\",\"EXPLAIN\":\"转下一步\"}]");
		Backend.put("IMCss/querytSalesResultInfo.json", "[{\"RET_INFO_ID\":\"I1\",\"INFO_DETAIL\":\"满意\"}]");
		Backend.put("IMCss/querytNextFlow.json", "[{\"FLOW_ID\":\"FL2\",\"FLOW_NAME\":\"上门\"}]");
		// The default handler. saveScreen waits until 赵九 appears in et_dealmanager.
		Backend.put("IMCss/queryNextDealManager.json", "[{\"MANAGER_ID\":\"1009\",\"STAFF_NAME\":\"赵九\"}]");
		// returnCode 0 makes the save screen toast the returnValue and finish. A later test uses 1
		// and expects it to stay open.
		Backend.put("IProjectMsg/saveSalesListFlow.json", "[{\"returnCode\":\"0\",\"returnValue\":\"保存成功\"}]");
		Backend.put("JSONData/QueryOtherStation.json", "[{\"AreaID\":\"A1\",\"AreaName\":\"鼓楼\"}]");
		// Two managers for the area tree's detail screen, while the name search at
		// QueryStationFromName finds only 王七.
		Backend.put("JSONData/QueryStation.json", "[{\"managerID\":\"M5\",\"managerName\":\"陈五\"},"
				+ "{\"managerID\":\"M6\",\"managerName\":\"陈六\"}]");
		Backend.put("JSONData/QueryStationFromName.json", "[{\"managerID\":\"M7\",\"managerName\":\"王七\"}]");
	}

	/**
	 * Builds a JSON array of n customers numbered from `from`. customers(0, 2) gives
	 * L0/O0/13900000000/客户0 and L1/O1/13900000001/客户1, all in plan P2/PI2 at flow CF1 and
	 * dispatched to manager 1001.
	 */
	static String customers(int from, int n) {
		StringBuilder sb = new StringBuilder("[");
		for (int i = from; i < from + n; i++) {
			// Only the first element goes without a leading comma.
			sb.append(i == from ? "" : ",").append("{\"LIST_ID\":\"L").append(i).append("\",\"PLAN_INST_ID\":\"PI2\",")
					.append("\"CURRENT_FLOW_ID\":\"CF1\",\"PLAN_ID\":\"P2\",\"OBJECT_ID\":\"O").append(i)
					.append("\",\"RELA_ACC_NBR\":\"1390000000").append(i).append("\",\"SALES_STATE\":\"待营销\",")
					.append("\"DISPATCH_MANAGER_ID\":\"1001\",\"STATE_DATE\":\"2025-05-01\",\"OBJECT_NAME\":\"客户").append(i)
					.append("\"}");
		}
		return sb.append("]").toString();
	}

	/** Spinner selection as the framework reports it after layout. */
	static void select(Spinner spinner, int position) {
		// setSelection alone does not reach the listener here, so the listener is called directly
		// with the same position.
		spinner.setSelection(position);
		spinner.getOnItemSelectedListener().onItemSelected(spinner, null, position, position);
		// This waitFor has a condition that is already true. It lets the work started by the
		// selection run before the caller reads the dependent spinners.
		Backend.waitFor(() -> true);
	}

	/**
	 * The helper asserts that row 1 is 融合套餐, that its intent carries P2 and PI2, and that both
	 * customers of the default stub are loaded before it returns.
	 */
	SaleFlowListActivity customersOfPlan2() {
		WaitDealActivity hub = Robolectric.buildActivity(WaitDealActivity.class).setup().get();
		tap(hub, R.id.tv_salelist);
		SaleListActivity plans = open(hub, SaleListActivity.class);
		ListView lv = (ListView) plans.findViewById(R.id.lv_salelist);
		assertTrue(Backend.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2));
		assertEquals("融合套餐", ((TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.tv_planname)).getText()
				.toString().trim());
		click(lv, 1);
		Intent intent = next(plans, SaleFlowListActivity.class);
		assertEquals("P2", intent.getStringExtra("planId"));
		assertEquals("PI2", intent.getStringExtra("planInstId"));
		SaleFlowListActivity flow = Robolectric.buildActivity(SaleFlowListActivity.class, intent).setup().get();
		ListView rows = (ListView) flow.findViewById(R.id.lv_saleflowlist);
		assertTrue(Backend.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2));
		return flow;
	}

	/**
	 * Takes customer row 1 (客户1). Its deal icon must start the save screen with listId L1 and
	 * objectId O1. The helper returns only after all four spinners have adapters and the default
	 * handler is shown.
	 */
	SaleFlowSaveActivity saveScreen() throws Exception {
		SaleFlowListActivity flow = customersOfPlan2();
		ListView rows = (ListView) flow.findViewById(R.id.lv_saleflowlist);
		View row = rows.getAdapter().getView(1, null, rows);
		assertEquals("联系人：客户1", ((TextView) row.findViewById(R.id.tv_relaname)).getText().toString());
		rows.performItemClick(row, 1, 1);
		row.findViewById(R.id.iv_deal).performClick();
		Intent intent = next(flow, SaleFlowSaveActivity.class);
		assertEquals("L1", intent.getStringExtra("listId"));
		assertEquals("O1", intent.getStringExtra("objectId"));
		SaleFlowSaveActivity save = Robolectric.buildActivity(SaleFlowSaveActivity.class, intent).setup().get();
		Spinner cause = (Spinner) save.findViewById(R.id.sp_cause);
		Spinner result = (Spinner) save.findViewById(R.id.sp_result);
		assertTrue(Backend.waitFor(() -> cause.getAdapter() != null && result.getAdapter() != null
				&& ((Spinner) save.findViewById(R.id.sp_feedback)).getAdapter() != null
				&& ((Spinner) save.findViewById(R.id.sp_nextflow)).getAdapter() != null
				&& "赵九".equals(text(save, R.id.et_dealmanager))));
		return save;
	}

	@Test
	public void customerIsCalledOrTextedFromItsRow() throws Exception {
		SaleFlowListActivity flow = customersOfPlan2();
		ListView rows = (ListView) flow.findViewById(R.id.lv_saleflowlist);
		View row = rows.getAdapter().getView(0, null, rows);
		rows.performItemClick(row, 0, 0);
		// The item click fetches the service number that the first call choice dials first.
		assertTrue(Backend.waitFor(() -> requests().contains("IMCss?sqlName=getServiceNbr")));
		// Choice 0 dials 118000, then three pauses, then the customer number and an encoded '#'.
		// Choice 1 dials the number alone, and choice 2 opens an SMS to it. The call icon is
		// pressed again on each pass because every pick closes the dialog.
		String[] expected = { "tel:118000,,,13900000000%23", "tel:13900000000", "sms:13900000000" };
		String[] actions = { Intent.ACTION_DIAL, Intent.ACTION_DIAL, Intent.ACTION_SENDTO };
		for (int which = 0; which < 3; which++) {
			row.findViewById(R.id.iv_call).performClick();
			pickItem(which);
			Intent call = shadowOf(flow).getNextStartedActivity();
			assertEquals(actions[which], call.getAction());
			assertEquals(expected[which], call.getData().toString());
		}
		// The customer list query asks for page 1 with latnId 25, manager 1001 and the plan ids,
		// each value encoded.
		assertTrue(requests(), requests().contains("QType=querySalasPlanTypeList&latnId=" + des("25") + "&managerId=" + des("1001")
				+ "&planId=" + des("P2") + "&planInstId=" + des("PI2") + "&pageNum=1"));
	}

	@Test
	public void stepIsSavedWithTheHandlerFoundByName() throws Exception {
		SaleFlowSaveActivity save = saveScreen();
		Spinner cause = (Spinner) save.findViewById(R.id.sp_cause);
		// Three rows give only two causes, because C1 appears twice.
		assertEquals(2, cause.getAdapter().getCount());
		select(cause, 0);
		assertEquals(2, ((Spinner) save.findViewById(R.id.sp_method)).getAdapter().getCount());
		select(cause, 1);
		Spinner method = (Spinner) save.findViewById(R.id.sp_method);
		assertEquals(1, method.getAdapter().getCount());
		assertEquals("提速", method.getAdapter().getItem(0));
		select((Spinner) save.findViewById(R.id.sp_result), 1);
		assertEquals(View.VISIBLE, save.findViewById(R.id.rl_nextflow).getVisibility());
		assertEquals(View.VISIBLE, save.findViewById(R.id.rl_dealmanager).getVisibility());

		tap(save, R.id.iv_selectmanager);
		Intent pickIntent = next(save, OtherStationActivity.class);
		assertEquals("saleFlowSave", pickIntent.getStringExtra("fromPage"));
		OtherStationActivity picker = Robolectric.buildActivity(OtherStationActivity.class, pickIntent).setup().get();
		((EditText) picker.findViewById(R.id.edit_name)).setText("王");
		tap(picker, R.id.iv);
		// ProgressDialog is itself an AlertDialog, so the second test is needed to skip the
		// loading dialog and wait for the choice list.
		assertTrue(Backend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)));
		pickItem(0);
		assertTrue(Backend.waitFor(picker::isFinishing));
		// picking a handler does not log in as him
		assertFalse(requests().contains("JSONLogin"));
		// The stored managerID stays at the logged-in user's 1001 after the pick.
		assertEquals("1001", RuntimeEnvironment.getApplication().getSharedPreferences("WADE_MOBILE_STORAGE", 0)
				.getString("managerID", ""));
		// Passes the picker's result code and intent into the save screen by hand.
		shadowOf(save).receiveResult(pickIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("王七", text(save, R.id.et_dealmanager));

		((EditText) save.findViewById(R.id.et_detail)).setText("已上门");
		tap(save, R.id.button_submit);
		assertTrue(Backend.waitFor(save::isFinishing));
		assertEquals("保存成功", toast());
		// The step is saved with cause C2, method M3, result R2, feedback I1 and next flow FL2.
		// The logged-in 1001 goes as dealManagerId, and the picked 王七's M7 goes as managerId.
		assertTrue(requests(), requests().contains("IProjectMsg?queryType=saveSalesListFlow&causeId=C2&methodId=M3&resultId=R2&dealDetail="
				+ des("已上门") + "&retInfoId=I1&dealManagerId=1001&listId=L1&flowId=FL2&salesState=R0A&currentFlowId=CF1"
				+ "&managerId=M7&planInstId=PI2&latnId=25&planId=P2"));
	}

	@Test
	public void handlerPickedInTheAreaTreeComesBackThroughTheAreaScreen() throws Exception {
		// Walks the area-tree route instead: there is one area (鼓楼), its arrow opens two managers,
		// and picking index 1 (陈六) finishes the detail screen. That result finishes the picker,
		// whose result then fills the save screen.
		SaleFlowSaveActivity save = saveScreen();
		// a result that goes on to a next step shows the handler row
		select((Spinner) save.findViewById(R.id.sp_result), 1);
		tap(save, R.id.iv_selectmanager);
		Intent pickIntent = next(save, OtherStationActivity.class);
		OtherStationActivity picker = Robolectric.buildActivity(OtherStationActivity.class, pickIntent).setup().get();
		ListView tree = (ListView) picker.findViewById(R.id.pullDownListView);
		assertTrue(Backend.waitFor(() -> tree.getAdapter().getCount() == 1));
		tree.getAdapter().getView(0, null, tree).findViewById(R.id.spinnerImageView).performClick();
		Intent detailIntent = next(picker, OtherStationDetailActivity.class);
		OtherStationDetailActivity detail = Robolectric.buildActivity(OtherStationDetailActivity.class, detailIntent).setup().get();
		ListView managers = (ListView) detail.findViewById(R.id.pullDownListView);
		assertTrue(Backend.waitFor(() -> managers.getAdapter() != null && managers.getAdapter().getCount() == 2));
		click(managers, 1);
		assertTrue(Backend.waitFor(detail::isFinishing));
		assertFalse(requests().contains("JSONLogin"));
		shadowOf(picker).receiveResult(detailIntent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		assertTrue(picker.isFinishing());
		shadowOf(save).receiveResult(pickIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("陈六", text(save, R.id.et_dealmanager));
	}

	/** Missing choices are refused, a refused save stays open, an empty plan list, and the next page. */
	@Test
	public void missingChoicesAreRefusedAndTheCustomerListPages() throws Exception {
		// The cause and handler lists are empty, and the save screen is built straight from
		// minimal extras. Submitting must then stop at the missing cause.
		Backend.put("IMCss/queryCauseAndMethod.json", "[]");
		Backend.put("IMCss/queryNextDealManager.json", "[]");
		SaleFlowSaveActivity save = Robolectric.buildActivity(SaleFlowSaveActivity.class,
				new Intent().putExtra("planId", "P2").putExtra("currentFlowId", "CF1")).setup().get();
		Spinner result = (Spinner) save.findViewById(R.id.sp_result);
		assertTrue(Backend.waitFor(() -> result.getAdapter() != null));
		tap(save, R.id.button_submit);
		assertEquals("请选择流失原因", toast());

		Backend.put("IMCss/queryCauseAndMethod.json", "[{\"cause_id\":\"C2\",\"cause_desc\":\"网速\",\"method_id\":\"M3\","
				+ "\"method_desc\":\"提速\"}]");
		// A returnCode other than 0 is shown as a toast, and the screen stays open.
		Backend.put("IProjectMsg/saveSalesListFlow.json", "[{\"returnCode\":\"1\",\"returnValue\":\"流程已结束\"}]");
		SaleFlowSaveActivity second = Robolectric.buildActivity(SaleFlowSaveActivity.class,
				new Intent().putExtra("planId", "P2").putExtra("currentFlowId", "CF1")).setup().get();
		Spinner cause = (Spinner) second.findViewById(R.id.sp_cause);
		Spinner result2 = (Spinner) second.findViewById(R.id.sp_result);
		assertTrue(Backend.waitFor(() -> cause.getAdapter() != null && result2.getAdapter() != null
				&& ((Spinner) second.findViewById(R.id.sp_nextflow)).getAdapter() != null));
		select(cause, 0);
		// Result R2 needs a handler, and the empty handler list leaves none, so the submit is
		// refused.
		select(result2, 1);
		tap(second, R.id.button_submit);
		assertEquals("请选择处理人员", toast());
		// Switching to R1 hides the handler row and lets the submit go through to the save call.
		select(result2, 0);
		assertEquals(View.GONE, second.findViewById(R.id.rl_dealmanager).getVisibility());
		tap(second, R.id.button_submit);
		assertTrue(Backend.waitFor(() -> "流程已结束".equals(toast())));
		assertFalse(second.isFinishing());

		Backend.put("JSONOperHomePage/querySalesPlanByManager.json", "[]");
		Robolectric.buildActivity(SaleListActivity.class).setup();
		assertTrue(Backend.waitFor(() -> "未查到相关数据".equals(toast())));

		// 15 customers give 16 adapter rows. The "more" row is index 15.
		Backend.put("JSONOperHomePage/querySalasPlanTypeList.json", customers(0, 15));
		ActivityController<SaleFlowListActivity> c = Robolectric.buildActivity(SaleFlowListActivity.class,
				new Intent().putExtra("planId", "P2").putExtra("planInstId", "PI2")).setup();
		ListView rows = (ListView) c.get().findViewById(R.id.lv_saleflowlist);
		assertTrue(Backend.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 16));
		// an empty page 2 keeps the "more" row, and tapping it again asks for page 2 again
		Backend.put("JSONOperHomePage/querySalasPlanTypeList.json", "[]");
		// Clears earlier toasts so the wait below sees a new "未查到相关数据", not the one left by the
		// empty plan list.
		ShadowToast.reset();
		click(rows, 15);
		assertTrue(Backend.waitFor(() -> "未查到相关数据".equals(toast())));
		assertEquals(16, rows.getAdapter().getCount());
		Backend.put("JSONOperHomePage/querySalasPlanTypeList.json", customers(15, 2));
		click(rows, 15);
		// The two customers of page 2 bring the count from 16 to 17.
		assertTrue(Backend.waitFor(() -> rows.getAdapter().getCount() == 17));
		assertTrue(requests().contains("&pageNum=2"));
		// coming back from the save screen reloads from page 1 instead of adding page 2 again
		Backend.put("JSONOperHomePage/querySalasPlanTypeList.json", customers(0, 15));
		// Pausing and resuming stands in for coming back from the save screen.
		c.pause().resume();
		assertTrue(Backend.waitFor(() -> rows.getAdapter().getCount() == 16));
	}
}
