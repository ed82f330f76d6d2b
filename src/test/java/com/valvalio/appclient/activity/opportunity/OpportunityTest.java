/*
 * Covers creating a business opportunity and following it up, all run under Robolectric against
 * the Backend stub. The path goes through the manager hub, the input form, the type tree, the
 * follow list and the visit form. Screens hand off either by started Intents or by results fed
 * back with receiveResult. For the camera and upload screens, the test supplies their result
 * extras, and for the upload it also writes p_fileName into the WADE_MOBILE_STORAGE preferences.
 * Text fields are DES-encoded with DesUtils before they reach the backend, so the expected queries
 * are built with the same encoder.
 */
package com.valvalio.appclient.activity.opportunity;

import static com.valvalio.appclient.Backend.requested;
import static com.valvalio.appclient.Views.count;
import static com.valvalio.appclient.Views.row;
import static com.valvalio.appclient.Views.tap;
import static com.valvalio.appclient.Views.text;
import static com.valvalio.appclient.Views.visibleRowText;
import static com.valvalio.appclient.activity.manager.WorkListsTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.valvalio.appclient.Backend;
import com.valvalio.appclient.Photo;
import com.valvalio.appclient.R;
import com.valvalio.appclient.UploadDemoActivity;
import com.valvalio.appclient.tools.DesUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** New business opportunities and their follow-up, from BusinessOpportunityManagerActivity. */
@RunWith(RobolectricTestRunner.class)
public class OpportunityTest {

	/**
	 * Backend key for the type tree. Each put replaces the answer that the next expansion of the
	 * tree receives.
	 */
	static final String TYPES = "JSONUserArriveServlet/queryOpportunityType.json";

	/**
	 * Preferences where the upload's stored file name lives. Tests write p_fileName here before
	 * feeding back the upload result, and a successful save empties it again.
	 */
	private SharedPreferences settings;

	@Before
	public void setUp() throws Exception {
		Backend.fresh();
		Backend.loggedIn();
		settings = RuntimeEnvironment.getApplication().getSharedPreferences("WADE_MOBILE_STORAGE", 0);
		// The key starts with 25, the latnId the requests carry. Its value fz becomes the
		// fz/project path that the photo and upload screens receive.
		RuntimeEnvironment.getApplication().getSharedPreferences("WADE_MOBILE_STORAGE_APP", 0).edit()
				.putString("25sname", "fz").commit();
	}

	@Test
	public void aNewOpportunityWithTypeAndPhotoIsSent() throws Exception {
		// The hub reads counts from this answer and shows it as 商机跟踪（3）.
		Backend.put("JSONUserArriveServlet/queryTrackingIndicators.json", "[{\"counts\":\"3\"}]");
		BusinessOpportunityManagerActivity hub = Robolectric.buildActivity(BusinessOpportunityManagerActivity.class).setup().get();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(Backend.waitFor(() -> "商机跟踪（3）".equals(text(hub, R.id.oppfollow))));
		assertTrue(requested("QType=queryTrackingIndicators&managerId=1001&latnId=25&sType=android"));
		tap(hub, R.id.linear1);
		Intent toInput = shadowOf(hub).getNextStartedActivity();
		// linear1 opens the form for type tree 1; linear2, at the end of this test, opens tree 2.
		assertEquals("1", toInput.getStringExtra("protype"));
		BusinessOpportunityInputActivity input = Robolectric.buildActivity(BusinessOpportunityInputActivity.class, toInput).setup().get();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("张三", text(input, R.id.managername));
		assertEquals("鼓楼区", text(input, R.id.areaname));

		// the type, from the tree
		Backend.put(TYPES, "[{\"ProjTypeId\":\"11\",\"ProjTypeName\":\"政企专线\"},{\"ProjTypeId\":\"12\",\"ProjTypeName\":\"政企宽带\"}]");
		// The type is picked in ProjDialogActivity, started for result. Its first level is queried
		// with ProjType equal to the form's protype, 1.
		tap(input, R.id.spinner);
		IntentForResult toTree = shadowOf(input).getNextStartedActivityForResult();
		assertEquals(ProjDialogActivity.class.getName(), toTree.intent.getComponent().getClassName());
		ProjDialogActivity tree = Robolectric.buildActivity(ProjDialogActivity.class, toTree.intent).setup().get();
		ListView lv = (ListView) tree.findViewById(R.id.pullDownListView);
		assertTrue(Backend.waitFor(() -> count(lv) == 2));
		assertTrue(requested("QType=queryOpportunityType&ProjType=1&sType=android"));
		// This is put before the tap because tapping row 1 (id 12) queries that row's children and
		// inserts them below it. The 2 rows become 4, with 企业宽带 last at index 3, and the request
		// asks for ProjType=12.
		Backend.put(TYPES, "[{\"ProjTypeId\":\"121\",\"ProjTypeName\":\"商务快线\"},{\"ProjTypeId\":\"122\",\"ProjTypeName\":\"企业宽带\"}]");
		tapRow(lv, 1);
		assertTrue(Backend.waitFor(() -> count(lv) == 4));
		assertEquals("企业宽带|", visibleRowText(lv, 3));
		assertTrue(requested("QType=queryOpportunityType&ProjType=12&sType=android"));
		// An empty child list makes the row a leaf, so the tree asks for confirmation instead of
		// expanding.
		Backend.put(TYPES, "[]");
		tapRow(lv, 3);
		assertTrue(Backend.waitFor(() -> "已无下级商机,确认选择此商机?".equals(
				String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()))));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		tap(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(tree.isFinishing());
		// Result code 10 carries the choice back. The form then shows its name, and later sends
		// its id 122 as ProjType.
		assertEquals(10, shadowOf(tree).getResultCode());
		shadowOf(input).receiveResult(toTree.intent, 10, shadowOf(tree).getResultIntent());
		assertEquals("企业宽带", text(input, R.id.spinner));

		// a photo from the camera screen
		tap(input, R.id.imgbtn);
		// Item 1 of the photo dialog opens the Photo screen for result, with the fz/project path.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		IntentForResult toPhoto = shadowOf(input).getNextStartedActivityForResult();
		assertEquals(Photo.class.getName(), toPhoto.intent.getComponent().getClassName());
		assertEquals("fz/project", toPhoto.intent.getStringExtra("path"));
		File picture = picture();
		// Feeding back request code 17 with a fileName extra makes the form show imgdesc once the
		// picture is taken in.
		shadowOf(input).receiveResult(toPhoto.intent, 17, new Intent().putExtra("fileName", picture.getPath()));
		assertTrue(Backend.waitFor(() -> input.findViewById(R.id.imgdesc).getVisibility() == View.VISIBLE));

		// submit: the photo goes up first, then the opportunity
		((EditText) input.findViewById(R.id.customname)).setText("甲公司");
		((EditText) input.findViewById(R.id.oppdesc)).setText("要一条专线");
		// With a photo attached, submit first starts UploadDemoActivity for result, passing the
		// file and the path. The opportunity is sent only after that result comes back.
		tap(input, R.id.txt_sub);
		IntentForResult toUpload = shadowOf(input).getNextStartedActivityForResult();
		assertEquals(UploadDemoActivity.class.getName(), toUpload.intent.getComponent().getClassName());
		assertEquals(picture.getPath(), toUpload.intent.getStringExtra("filePath"));
		assertEquals("fz/project", toUpload.intent.getStringExtra("path"));
		// Written here as the upload screen's outcome; this value becomes filePath in the request.
		settings.edit().putString("p_fileName", "fz/project/mcss1.jpg").commit();
		Backend.put("JSONGrid/AddEstablishO.json", "[{\"ResultNum\":\"1\"}]");
		// Request code 18 with isSuccess true is what triggers the AddEstablishO request.
		shadowOf(input).receiveResult(toUpload.intent, 18, new Intent().putExtra("isSuccess", true));
		assertTrue(Backend.waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast())));
		DesUtils des = new DesUtils();
		// custName and projInfo go out DES-encoded, and ProjType is the leaf id 122 picked in the
		// tree.
		assertTrue(requested("QType=AddEstablishO&managerId=1001&custName=" + des.toStringJCE("甲公司")
				+ "&Source=1&areaId=301&projInfo=" + des.toStringJCE("要一条专线")
				+ "&ProjType=122&filePath=fz/project/mcss1.jpg&latnId=25&sType=android"));
		// A successful save clears the stored upload file name.
		assertEquals("", settings.getString("p_fileName", ""));

		// the second entry asks for the other tree
		tap(hub, R.id.linear2);
		assertEquals("2", shadowOf(hub).getNextStartedActivity().getStringExtra("protype"));
	}

	@Test
	public void theFormRefusesEmptyFieldsAndSavesWithoutAPhotoOrAfterAFailedUpload() throws Exception {
		BusinessOpportunityInputActivity input = Robolectric.buildActivity(BusinessOpportunityInputActivity.class,
				new Intent().putExtra("protype", "1")).setup().get();
		// Fields are checked in order, customer name first and then description, and neither
		// failure sends a request.
		tap(input, R.id.txt_sub);
		assertEquals("客户名称不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) input.findViewById(R.id.customname)).setText("甲公司");
		tap(input, R.id.txt_sub);
		assertEquals("商机描述不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(requested("AddEstablishO"));

		// no photo: asked, then saved; the backend refuses
		((EditText) input.findViewById(R.id.oppdesc)).setText("要宽带");
		// ResultNum 0 counts as a refusal and shows 提交失败.
		Backend.put("JSONGrid/AddEstablishO.json", "[{\"ResultNum\":\"0\"}]");
		tap(input, R.id.txt_sub);
		// Without a photo, submit first asks whether to save anyway.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("还未拍照，是否继续保存？", shadowOf(ask).getMessage().toString());
		tap(ask.getButton(DialogInterface.BUTTON_POSITIVE));
		assertTrue(Backend.waitFor(() -> "提交失败".equals(ShadowToast.getTextOfLatestToast())));
		// With no type picked and no photo, ProjType and filePath go out empty.
		assertTrue(requested("&ProjType=&filePath=&latnId=25"));

		// with a photo whose upload fails: asked, then saved without the file
		tap(input, R.id.imgbtn);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		IntentForResult toPhoto = shadowOf(input).getNextStartedActivityForResult();
		shadowOf(input).receiveResult(toPhoto.intent, 17, new Intent().putExtra("fileName", picture().getPath()));
		assertTrue(Backend.waitFor(() -> input.findViewById(R.id.imgdesc).getVisibility() == View.VISIBLE));
		tap(input, R.id.txt_sub);
		IntentForResult toUpload = shadowOf(input).getNextStartedActivityForResult();
		Backend.put("JSONGrid/AddEstablishO.json", "[{\"ResultNum\":\"1\"}]");
		// A result with isSuccess false brings up a question instead. Confirming it still sends
		// the opportunity, which succeeds here with ResultNum 1.
		shadowOf(input).receiveResult(toUpload.intent, 18, new Intent().putExtra("isSuccess", false));
		AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("图片保存失败，是否继续？", shadowOf(failed).getMessage().toString());
		tap(failed.getButton(DialogInterface.BUTTON_POSITIVE));
		assertTrue(Backend.waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void theTypeTreeListsTheCustomerTypeItselfAndCollapsesItsSingleRoot() throws Exception {
		// type 2 without children: the type itself is the one to pick
		ProjDialogActivity tree2 = Robolectric.buildActivity(ProjDialogActivity.class,
				new Intent().putExtra("protype", "2")).setup().get();
		ListView lv2 = (ListView) tree2.findViewById(R.id.pullDownListView);
		// No TYPES answer was put, so tree 2 lists only its own type, as the single row to pick.
		assertTrue(Backend.waitFor(() -> count(lv2) == 1));
		assertEquals("商客商机|", visibleRowText(lv2, 0));

		// a single root: expand, collapse, expand again
		Backend.put(TYPES, "[{\"ProjTypeId\":\"1\",\"ProjTypeName\":\"政企商机\"}]");
		ProjDialogActivity tree = Robolectric.buildActivity(ProjDialogActivity.class,
				new Intent().putExtra("protype", "1")).setup().get();
		ListView lv = (ListView) tree.findViewById(R.id.pullDownListView);
		// Tree 1 here has a single root.
		assertTrue(Backend.waitFor(() -> count(lv) == 1));
		Backend.put(TYPES, "[{\"ProjTypeId\":\"11\",\"ProjTypeName\":\"专线\"},{\"ProjTypeId\":\"12\",\"ProjTypeName\":\"宽带\"}]");
		// Tapping the root expands its two children (3 rows), tapping again collapses it back to
		// 1, and a third tap expands it once more.
		tapRow(lv, 0);
		assertTrue(Backend.waitFor(() -> count(lv) == 3));
		tapRow(lv, 0);
		assertTrue(Backend.waitFor(() -> count(lv) == 1));
		tapRow(lv, 0);
		assertTrue(Backend.waitFor(() -> count(lv) == 3));
		// After idling, the count is still 3, so re-expanding does not add the children twice.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(3, count(lv));
	}

	@Test
	public void followUpListsMyOpportunitiesAndAddsAVisit() throws Exception {
		BusinessOpportunityManagerActivity hub = Robolectric.buildActivity(BusinessOpportunityManagerActivity.class).setup().get();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		((EditText) hub.findViewById(R.id.edt)).setText(" 专线 ");
		tap(hub, R.id.btn);
		Intent toList = shadowOf(hub).getNextStartedActivity();
		assertEquals(BusinessOpportunityFollowListActivity.class.getName(), toList.getComponent().getClassName());
		// The hub trims the search text before passing it on as projName.
		assertEquals("专线", toList.getStringExtra("projName"));

		String list = "JSONUserArriveServlet/queryOpportunityList.json";
		// Fifteen rows, with i from 0. The day is i%9+1 and the state i%7+1, so row 3 reads
		// 2024-03-04 with state 4 (签约), and row 6 reads 2024-03-07 with state 7 (退回).
		Backend.put(list, rows(15, i -> "{\"projId\":\"p" + i + "\",\"projName\":\"专线" + i
				+ "\",\"createDate\":\"2024-03-0" + (i % 9 + 1) + "\",\"managerName\":\"张三\",\"projState\":\"" + (i % 7 + 1) + "\"}"));
		BusinessOpportunityFollowListActivity follow = Robolectric.buildActivity(BusinessOpportunityFollowListActivity.class, toList).setup().get();
		ListView lv = (ListView) follow.findViewById(R.id.list);
		// The 15 rows plus a next-page row at index 15 make 16.
		assertTrue(Backend.waitFor(() -> count(lv) == 16));
		assertEquals("专线3|2024-03-04|张三|签约|", visibleRowText(lv, 3));
		assertEquals("专线6|2024-03-07|张三|退回|", visibleRowText(lv, 6));
		DesUtils des = new DesUtils();
		assertTrue(requested("QType=queryOpportunityList&managerId=1001&projName=" + des.toStringJCE("专线")
				+ "&pageNum=1&latnId=25&sType=android"));
		// an empty next page keeps the rows and the next-page row
		Backend.put(list, "[]");
		// Tapping the next-page row with an empty answer shows a toast and keeps all 16 entries.
		lv.performItemClick(row(lv, 15), 15, 15);
		assertTrue(Backend.waitFor(() -> "无相关数据！".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(16, count(lv));
		Backend.put(list, rows(2, i -> "{\"projId\":\"q" + i + "\",\"projName\":\"后页" + i
				+ "\",\"createDate\":\"2024-02-01\",\"managerName\":\"李四\",\"projState\":\"1\"}"));
		// A two-row page is appended after the 15 rows, giving 17 entries with 后页1 at index 16, so
		// the next-page row is no longer among them. The request asks for page 2.
		lv.performItemClick(row(lv, 15), 15, 15);
		assertTrue(Backend.waitFor(() -> count(lv) == 17));
		assertEquals("后页1|2024-02-01|李四|发起|", visibleRowText(lv, 16));
		assertTrue(requested("&pageNum=2&latnId=25"));

		// a new search starts again at page 1
		((EditText) follow.findViewById(R.id.edt)).setText("宽带");
		Backend.put(list, "[{\"projId\":\"p9\",\"projName\":\"宽带\",\"createDate\":\"2024-03-09\",\"managerName\":\"张三\",\"projState\":\"3\"},"
				+ "{\"projId\":\"p8\",\"projName\":\"宽带二\",\"createDate\":\"2024-03-08\",\"managerName\":\"张三\",\"projState\":\"2\"}]");
		// A new search replaces the rows and starts again at pageNum 1.
		tap(follow, R.id.btn);
		assertTrue(Backend.waitFor(() -> count(lv) == 2));
		assertTrue(requested("projName=" + des.toStringJCE("宽带") + "&pageNum=1"));
		lv.performItemClick(row(lv, 0), 0, 0);
		// Tapping a row starts the visit form with that row's projId. The Intent is kept and used
		// after the empty search below.
		Intent toVisit = shadowOf(follow).getNextStartedActivity();
		assertEquals("p9", toVisit.getStringExtra("projId"));

		// a search that finds nothing leaves no rows behind
		((EditText) follow.findViewById(R.id.edt)).setText("无此商机");
		Backend.put(list, "[]");
		// Both the helper's count and ListView's own count drop to 0, with no next-page row left.
		com.valvalio.appclient.Views.tap(follow, R.id.btn);
		assertTrue(Backend.waitFor(() -> "无相关数据！".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(0, count(lv));
		assertEquals(0, lv.getCount());

		// a visit: date, summary, no photo
		BusinessOpportunityFollowInputActivity visit = Robolectric.buildActivity(BusinessOpportunityFollowInputActivity.class, toVisit).setup().get();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The visit form shows the projName extra and sets the date to today by default.
		assertEquals("宽带", text(visit, R.id.customname));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime()), text(visit, R.id.datetime));
		tap(visit, R.id.datetime_choice);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so month 2 is shown as 03.
		picker.updateDate(2024, 2, 5);
		tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("2024-03-05", text(visit, R.id.datetime));
		((EditText) visit.findViewById(R.id.oppdesc)).setText("见了客户");
		Backend.put("JSONGrid/AddTracking.json", "[{\"ResultNum\":\"1\"}]");
		// Submit asks for confirmation first. The positive button sends AddTracking with the
		// picked date, the DES-encoded summary and an empty filePath.
		tap(visit, R.id.txt_sub);
		tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		assertTrue(Backend.waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(requested("QType=AddTracking&projId=p9&creatDate=2024-03-05&visitSummary=" + des.toStringJCE("见了客户")
				+ "&filePath=&managerId=1001&latnId=25&sType=android"));

		// the visit history
		Backend.put("JSONUserArriveServlet/queryTrackingDetails.json", "[{\"visitSummary\":\"见了客户\",\"createDate\":\"2024-03-05\"},"
				+ "{\"visitSummary\":\"电话联系\",\"createDate\":\"2024-03-01\"}]");
		// txt_2 switches to the history: linear2 shows, the submit button hides, and page 1 of
		// queryTrackingDetails is loaded.
		tap(visit, R.id.txt_2);
		ListView history = (ListView) visit.findViewById(R.id.list);
		assertTrue(Backend.waitFor(() -> count(history) == 2));
		assertEquals(View.VISIBLE, visit.findViewById(R.id.linear2).getVisibility());
		assertEquals(View.GONE, visit.findViewById(R.id.txt_sub).getVisibility());
		assertEquals("电话联系|2024-03-01|", visibleRowText(history, 1));
		assertTrue(requested("QType=queryTrackingDetails&projId=p9&pageNum=1&sType=android"));
	}

	@Test
	public void aVisitNeedsItsOpportunityAndSummaryAndSendsItsPhoto() throws Exception {
		// Built without extras, so there is no projId. projId is checked before the summary, which
		// is also empty here.
		BusinessOpportunityFollowInputActivity none = Robolectric.buildActivity(BusinessOpportunityFollowInputActivity.class).setup().get();
		tap(none, R.id.txt_sub);
		assertEquals("未能获取到商机ID", ShadowToast.getTextOfLatestToast());
		// no history
		tap(none, R.id.txt_2);
		// No tracking answer was put, so the history request finds nothing and shows 无跟踪记录！.
		assertTrue(Backend.waitFor(() -> "无跟踪记录！".equals(ShadowToast.getTextOfLatestToast())));

		BusinessOpportunityFollowInputActivity visit = Robolectric.buildActivity(BusinessOpportunityFollowInputActivity.class,
				new Intent().putExtra("projId", "p9").putExtra("projName", "宽带")).setup().get();
		tap(visit, R.id.txt_sub);
		assertEquals("拜访小结不能为空", ShadowToast.getTextOfLatestToast());
		// an empty answer to the save closes the dialog and says it failed
		((EditText) visit.findViewById(R.id.oppdesc)).setText("拍了门头");
		// An empty array, with no ResultNum at all, counts as a failure.
		Backend.put("JSONGrid/AddTracking.json", "[]");
		tap(visit, R.id.txt_sub);
		tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		assertTrue(Backend.waitFor(() -> "提交失败".equals(ShadowToast.getTextOfLatestToast())));

		// with a photo: uploaded first, then the visit with its file
		tap(visit, R.id.imgbtn);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		IntentForResult toPhoto = shadowOf(visit).getNextStartedActivityForResult();
		assertEquals(Photo.class.getName(), toPhoto.intent.getComponent().getClassName());
		File picture = picture();
		shadowOf(visit).receiveResult(toPhoto.intent, 17, new Intent().putExtra("fileName", picture.getPath()));
		assertTrue(Backend.waitFor(() -> visit.findViewById(R.id.imgdesc).getVisibility() == View.VISIBLE));
		((EditText) visit.findViewById(R.id.oppdesc)).setText("拍了门头");
		// With a photo attached, submit goes straight to the upload screen, with no confirmation.
		// The p_fileName written below becomes the visit's filePath.
		tap(visit, R.id.txt_sub);
		IntentForResult toUpload = shadowOf(visit).getNextStartedActivityForResult();
		assertEquals(UploadDemoActivity.class.getName(), toUpload.intent.getComponent().getClassName());
		assertEquals(picture.getPath(), toUpload.intent.getStringExtra("filePath"));
		settings.edit().putString("p_fileName", "fz/project/mcss2.jpg").commit();
		Backend.put("JSONGrid/AddTracking.json", "[{\"ResultNum\":\"1\"}]");
		shadowOf(visit).receiveResult(toUpload.intent, 18, new Intent().putExtra("isSuccess", true));
		assertTrue(Backend.waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(requested("QType=AddTracking&projId=p9&"));
		assertTrue(requested("&filePath=fz/project/mcss2.jpg&managerId=1001"));
	}

	/** Taps a row of the type tree. */
	static void tapRow(ListView lv, int position) {
		row(lv, position).findViewById(R.id.layout1).performClick();
	}

	/** A JPEG the camera screen would hand back. */
	static File picture() throws Exception {
		// A real JPEG, 40×30 at quality 90, is written to a temp file, so the path handed to the
		// form points at decodable image data.
		File file = Files.createTempFile("photo", ".jpg").toFile();
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}
}
