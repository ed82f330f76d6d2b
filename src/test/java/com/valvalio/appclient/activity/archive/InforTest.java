/*
 * Robolectric tests for the competitor-information screens: the list with its read tabs, keyword
 * search and paging; a record with its photos; evaluations; and the form for a new record. Tests
 * register JSON answers by path, drive a screen, wait on the app's threads with Backend.waitFor,
 * and check views, toasts and the request log. A screen started by another one is checked through
 * the started intent and then built from that intent, so it receives the extras the earlier screen
 * put in. The add form starts the Photo and UploadDemoActivity screens for results and returns its
 * own result code to the list, which then reloads. Images the tests write go into the folder that
 * Backend.fresh() returns.
 */
package com.valvalio.appclient.activity.archive;

import static com.valvalio.appclient.Backend.requests;
import static com.valvalio.appclient.Views.click;
import static com.valvalio.appclient.Views.rowText;
import static com.valvalio.appclient.Views.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.Spinner;

import com.valvalio.appclient.Backend;
import com.valvalio.appclient.Photo;
import com.valvalio.appclient.R;
import com.valvalio.appclient.UploadDemoActivity;
import com.valvalio.appclient.Views;
import com.valvalio.appclient.tools.DesUtils;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Competitor information: the list with its read tabs and keyword, a record with photos, evaluations, a new record. */
@RunWith(RobolectricTestRunner.class)
public class InforTest {

	/**
	 * The folder returned by Backend.fresh(); png and the new-record test write their images here.
	 */
	private File folder;

	@Before
	public void login() throws Exception {
		folder = Backend.fresh();
		Backend.loggedIn();
	}

	/**
	 * Builds one row whose id, name and disNum all come from i. The day digit is i % 9 + 1, so it
	 * stays between 1 and 9 after the fixed 0; for example, i = 2 gives day 03, as the text of row
	 * 1 shows below.
	 */
	private static String infoRow(int i) {
		return "{\"infoId\":\"I" + i + "\",\"infoName\":\"移动促销" + i + "\",\"managerName\":\"李四\","
				+ "\"createDate\":\"2024-05-0" + (i % 9 + 1) + "\",\"disNum\":\"" + i + "\"}";
	}

	/**
	 * Joins infoRow(from) through infoRow(to), both ends included, into a JSON array. rows(1, 15)
	 * is a full page of fifteen, and rows(16, 17) gives two more.
	 */
	private static String rows(int from, int to) {
		StringBuilder sb = new StringBuilder("[");
		for (int i = from; i <= to; i++) {
			sb.append(i > from ? "," : "").append(infoRow(i));
		}
		return sb.append(']').toString();
	}

	/**
	 * Opens the list and waits for its first rows, so tests start from a loaded list. If the
	 * registered answer gives no rows, the wait returns false and the assert fails the test.
	 */
	private InforMainActivity openList() {
		InforMainActivity main = Robolectric.buildActivity(InforMainActivity.class).setup().get();
		ListView list = (ListView) main.findViewById(R.id.listView1);
		assertTrue(Backend.waitFor(() -> Views.count(list) > 0));
		return main;
	}

	@Test
	public void anOutsideAppsUnboundNumberLeavesWhenTheBindingIsLeft() throws Exception {
		// This is the same binding rule as on the grid list: the unbound number goes to the
		// binding screen, and cancelling there finishes this screen instead of starting the
		// binding again.
		Backend.put("JSONLogin/codeLogin.json", "[{\"code\":\"0\"}]");
		InforMainActivity screen = Robolectric.buildActivity(InforMainActivity.class,
				new Intent().putExtra("acc_nbr_app", "13900000009")).setup().get();
		assertTrue(Backend.waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null));
		Intent binding = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals("13900000009", binding.getStringExtra("telNum"));
		// left without binding: back to the outside app, not into the binding again
		shadowOf(screen).receiveResult(binding, Activity.RESULT_CANCELED, null);
		assertTrue(Backend.waitFor(() -> screen.isFinishing() || shadowOf(screen).peekNextStartedActivityForResult() != null));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void listOpensARecordWithItsPhotosAndItsEvaluations() throws Exception {
		// attachUrl names two images, which the record fetches under /appservice/upload/ and shows
		// in its gallery; png below writes files with those names.
		Backend.put("JSONArchive/QInfoL.json", rows(1, 2));
		Backend.put("JSONArchive/QInfoV.json", "[{\"infoId\":\"I2\",\"infoName\":\"移动促销2\",\"typeName\":\"竞争动态\","
				+ "\"levelName\":\"重要\",\"disNum\":\"2\",\"cond56\":\"营销政策\",\"cond57\":\"移动\",\"cond58\":\"主营业务\","
				+ "\"cond59\":\"移动电话\",\"detail\":\"<p>送话费</p>\",\"attachUrl\":\"p1.png,p2.png\"}]");
		Backend.put("JSONArchive/QInfoDisL.json", "[{\"disCont\":\"属实\",\"staffName\":\"王五\",\"disTime\":\"2024-05-02\"},"
				+ "{\"disCont\":\"已跟进\",\"staffName\":\"赵六\",\"disTime\":\"2024-05-03\"}]");
		png("p1.png", 4, 3);
		png("p2.png", 5, 2);

		InforMainActivity main = openList();
		ListView list = (ListView) main.findViewById(R.id.listView1);
		assertEquals(2, Views.count(list));
		assertTrue(rowText(list, 1), rowText(list, 1).contains("移动促销2|   李四-2024-05-03|2|"));
		// The first tab asks for read=1, together with the session's manager and area ids.
		assertTrue(Backend.requests().contains("QType=QInfoL&latnId=25&pageNum=1&managerId=1001&areaId=301&read=1"));

		// the second and third tabs ask for read=0 and read=2
		Views.tap(main, R.id.v2);
		// This wait's result is not asserted. The next line asserts with the request log as its
		// message, so a failure prints what was sent.
		Backend.waitFor(() -> requests().contains("&read=0&"));
		assertTrue(requests(), requests().contains("&read=0&"));
		Views.tap(main, R.id.v3);
		assertTrue(Backend.waitFor(() -> requests().contains("&read=2&")));
		assertTrue(Backend.waitFor(() -> Views.count(list) == 2));

		// The click is checked through the started intent, and the record is then built from that
		// intent so it receives infoId I2.
		click(list, 1);
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(InforViewActivity.class.getName(), view.getComponent().getClassName());
		assertEquals("I2", view.getStringExtra("infoId"));
		InforViewActivity record = Robolectric.buildActivity(InforViewActivity.class, view).setup().get();
		Gallery gallery = (Gallery) record.findViewById(R.id.info_gallery);
		// The gallery adapter is set only once the answer and images have arrived, so its presence
		// marks the record as loaded.
		assertTrue(Backend.waitFor(() -> gallery.getAdapter() != null));
		assertEquals("移动促销2", text(record, "info_name_show"));
		assertEquals("竞争动态", text(record, "info_classic_show"));
		assertEquals("营销政策", text(record, "info_type_show"));
		assertEquals("重要", text(record, "info_grade_show"));
		assertEquals("移动电话", text(record, "business_compete_show"));
		// The detail arrives as HTML and is shown without its tags; trim drops whitespace that the
		// paragraph's rendering may add.
		assertEquals("送话费", text(record, "info_detail_show").trim());
		assertEquals("2", text(record, "count"));
		assertEquals(2, gallery.getAdapter().getCount());
		assertTrue(requests().contains("QType=QInfoV&") && requests().contains("&infoId=I2&"));
		assertTrue(requests().contains("GET /appservice/upload/p1.png"));
		assertTrue(requests().contains("GET /appservice/upload/p2.png"));

		// The evaluation list receives the record's infoId and asks for page 1 with the session's
		// staff id, 2001.
		Views.tap(record, R.id.RelativeLayout_info_evaluation_detail);
		Intent evaluations = shadowOf(record).getNextStartedActivity();
		EvaluationListActivity evaluationList = Robolectric.buildActivity(EvaluationListActivity.class, evaluations)
				.setup().get();
		ListView evaluationRows = (ListView) evaluationList.findViewById(R.id.listProductValue);
		assertTrue(Backend.waitFor(() -> Views.count(evaluationRows) == 2));
		assertTrue(rowText(evaluationRows, 1), rowText(evaluationRows, 1).contains("已跟进"));
		assertTrue(rowText(evaluationRows, 1).contains("赵六"));
		assertTrue(requests().contains("QType=QInfoDisL&latnId=25&pageNum=1&infoId=I2&staffId=2001"));
	}

	@Test
	public void anEmptyRecordAnswerClosesTheLoadingDialogAndLeavesTheFieldsBlank() throws Exception {
		// An empty array for the record must close the loading dialog, keep the screen open and
		// leave the fields blank.
		Backend.put("JSONArchive/QInfoV.json", "[]");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InforViewActivity.class).putExtra("infoId", "I9");
		InforViewActivity record = Robolectric.buildActivity(InforViewActivity.class, intent).setup().get();
		// Waiting on the request as well as the dialog keeps the check from passing before the
		// screen has asked at all.
		assertTrue(Backend.waitFor(() -> requests().contains("QType=QInfoV&") && !ShadowDialog.getLatestDialog().isShowing()));
		assertEquals("", text(record, "info_name_show"));
		assertFalse(record.isFinishing());
	}

	@Test
	public void anEvaluationIsRefusedEmptyAndSentWithItsRecord() throws Exception {
		Backend.put("JSONArchive/QInfoDisA.json", "[{\"ResultNum\":\"1\"}]");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EvaluationListActivity.class);
		intent.putExtra("infoId", "I7");
		// No evaluation answer is registered, so the list starts empty.
		EvaluationListActivity list = Robolectric.buildActivity(EvaluationListActivity.class, intent).setup().get();
		// no evaluations yet
		assertTrue(Backend.waitFor(() -> "未查到相关数据".equals(ShadowToast.getTextOfLatestToast())));

		// Adding an evaluation closes the list and starts the detail screen. An empty submit there
		// shows a toast and sends nothing.
		Views.tap(list, R.id.tv_addinfo);
		Intent add = shadowOf(list).getNextStartedActivity();
		assertTrue(list.isFinishing());
		EvaluationDetailActivity detail = Robolectric.buildActivity(EvaluationDetailActivity.class, add).setup().get();
		Views.tap(detail, R.id.submit);
		assertEquals("请输入评价内容", ShadowToast.getTextOfLatestToast());
		assertFalse(requests().contains("QInfoDisA"));

		((EditText) detail.findViewById(R.id.demandDirections)).setText("价格更低");
		Views.tap(detail, R.id.submit);
		assertTrue(Backend.waitFor(() -> "评价成功".equals(ShadowToast.getTextOfLatestToast())));
		// The sent evaluation carries the session's staff name and the typed text, both encoded by
		// DesUtils, plus the infoId that came through the list. After success, the detail screen
		// starts a fresh evaluation list for I7.
		assertTrue(requests().contains("QType=QInfoDisA&latnId=25&staffId=2001&staffName="
				+ new DesUtils().toStringJCE("张三") + "&disCont=" + new DesUtils().toStringJCE("价格更低") + "&infoId=I7"));
		Intent back = shadowOf(detail).getNextStartedActivity();
		assertEquals(EvaluationListActivity.class.getName(), back.getComponent().getClassName());
		assertEquals("I7", back.getStringExtra("infoId"));
	}

	@Test
	public void keywordSearchesTheNextPageAppendsAndAnEmptyKeywordListsAgain() throws Exception {
		// Fifteen rows fill a page, so the list shows 16 rows, with the next-page row at index 15.
		// Page 2 adds two rows and no next-page row: 15 + 2 = 17.
		Backend.put("JSONArchive/1.json", rows(1, 15));
		Backend.put("JSONArchive/2.json", rows(16, 17));
		InforMainActivity main = openList();
		ListView list = (ListView) main.findViewById(R.id.listView1);
		// a full page of fifteen rows and the "next page" row
		assertEquals(16, Views.count(list));
		click(list, 15);
		assertTrue(Backend.waitFor(() -> Views.count(list) == 17));
		assertTrue(requests().contains("QType=QInfoL&latnId=25&pageNum=2&"));
		assertTrue(rowText(list, 16).contains("移动促销17"));

		// a tab starts again at page 1
		Views.tap(main, R.id.v1);
		assertTrue(Backend.waitFor(() -> Views.count(list) == 16));

		// A keyword search goes to JSONSearch with the encoded QInfoName and page 1, and its
		// single row replaces the list.
		Backend.put("JSONSearch/QInfoMsg.json", "[" + infoRow(31) + "]");
		((EditText) main.findViewById(R.id.edit_param_value)).setText("促销");
		Views.tap(main, R.id.iVCommon);
		assertTrue(Backend.waitFor(() -> Views.count(list) == 1));
		assertTrue(rowText(list, 0).contains("移动促销31"));
		assertTrue(requests().contains("JSONSearch?QType=QInfoMsg&latnId=25&pageNum=1&QInfoName="
				+ new DesUtils().toStringJCE("促销")));

		// Searching the same keyword with an empty answer shows the no-data toast.
		Backend.put("JSONSearch/QInfoMsg.json", "[]");
		Views.tap(main, R.id.iVCommon);
		assertTrue(Backend.waitFor(() -> "未查到相关数据".equals(ShadowToast.getTextOfLatestToast())));

		((EditText) main.findViewById(R.id.edit_param_value)).setText("");
		Views.tap(main, R.id.iVCommon);
		assertTrue(Backend.waitFor(() -> Views.count(list) == 16));
	}

	/** A tab whose answer is not a list keeps the shown rows, and they still open their own records. */
	@Test
	public void aFailedTabKeepsTheShownRowsWorking() throws Exception {
		Backend.put("JSONArchive/QInfoL.json", rows(1, 2));
		InforMainActivity main = openList();
		// A body that is not a JSON list must leave the shown rows in place, and row 1 must still
		// open its own record, I2.
		Backend.put("JSONArchive/QInfoL.json", "not a list");
		Views.tap(main, R.id.v2);
		assertTrue(Backend.waitFor(() -> "未查到相关数据".equals(ShadowToast.getTextOfLatestToast())));
		click((ListView) main.findViewById(R.id.listView1), 1);
		assertEquals("I2", shadowOf(main).getNextStartedActivity().getStringExtra("infoId"));
	}

	/** A next search page that comes back empty keeps the full page, and its next-page row asks again. */
	@Test
	public void anEmptyNextSearchPageLeavesTheNextPageRowWorking() throws Exception {
		Backend.put("JSONArchive/QInfoL.json", rows(1, 2));
		// The search's first page is full, so a next-page row appears; no answer is registered for
		// page 2.
		Backend.put("JSONSearch/1.json", rows(1, 15));
		InforMainActivity main = openList();
		ListView list = (ListView) main.findViewById(R.id.listView1);
		((EditText) main.findViewById(R.id.edit_param_value)).setText("促销");
		Views.tap(main, R.id.iVCommon);
		assertTrue(Backend.waitFor(() -> Views.count(list) == 16));
		click(list, 15);
		assertTrue(Backend.waitFor(() -> "未查到相关数据".equals(ShadowToast.getTextOfLatestToast())));
		// A failed page 2 does not advance the page number, so the second click asks for page 2
		// again, which gives two requests containing &pageNum=2&QInfoName=.
		click(list, 15);
		assertTrue(Backend.waitFor(() -> count(requests(), "&pageNum=2&QInfoName=") == 2));
	}

	@Test
	public void newRecordWithAPhotoIsUploadedThenSavedAndTheListReloads() throws Exception {
		Backend.put("JSONArchive/QInfoL.json", rows(1, 2));
		// Two checkers are registered. Selecting index 1 sends the second checker's area, manager
		// and staff ids (A2, M2, S2).
		Backend.put("JSONArchive/QChecker.json", "[{\"managerId\":\"M1\",\"staffName\":\"审核甲\",\"staffId\":\"S1\",\"areaId\":\"A1\"},"
				+ "{\"managerId\":\"M2\",\"staffName\":\"审核乙\",\"staffId\":\"S2\",\"areaId\":\"A2\"}]");
		Backend.put("JSONArchive/QInfoA.json", "[{\"ResultDesc\":\"记录成功\"}]");
		InforMainActivity main = openList();

		Views.tap(main, R.id.tv_addinfo);
		Intent addIntent = shadowOf(main).getNextStartedActivityForResult().intent;
		AddInfoMainActivity add = Robolectric.buildActivity(AddInfoMainActivity.class, addIntent).setup().get();
		Spinner checker = (Spinner) add.findViewById(R.id.spinner_checker);
		// The checker spinner is filled from the answer to a request that carries the session's
		// manager and area ids.
		assertTrue(Backend.waitFor(() -> checker.getAdapter() != null && checker.getAdapter().getCount() == 2));
		assertTrue(requests().contains("QType=QChecker&isManager=industryManager&managerId=1001&areaId=301&sumAreaId=30"));
		checker.setSelection(1);
		((Spinner) add.findViewById(R.id.spinner_info_grade_show)).setSelection(2);
		((EditText) add.findViewById(R.id.info_name_show)).setText("联通降价");
		((EditText) add.findViewById(R.id.info_detail_show)).setText("宽带五折");

		// take a photo: the Photo screen hands back the file it wrote
		Views.tap(add, R.id.iv_photo);
		// Item 1 of the picture dialog starts the Photo screen for a result. Result code 17 with
		// fileName hands back the picture the test wrote into the folder.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent photo = shadowOf(add).getNextStartedActivityForResult().intent;
		assertEquals(Photo.class.getName(), photo.getComponent().getClassName());
		File picture = new File(folder, "camera.png");
		ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", picture);
		shadowOf(add).receiveResult(photo, 17, new Intent().putExtra("fileName", picture.getPath()));
		// The preview label appears once the picture has been taken in.
		assertTrue(Backend.waitFor(() -> "图片预览:".equals(text(add, "previewTv"))));

		// submit: the photo goes to the upload screen first, which hands back its stored name
		Views.tap(add, R.id.button_submit);
		// Submitting with a picture starts UploadDemoActivity with the picture's path before any
		// save request is sent.
		Intent upload = shadowOf(add).getNextStartedActivityForResult().intent;
		assertEquals(UploadDemoActivity.class.getName(), upload.getComponent().getClassName());
		assertEquals(picture.getPath(), upload.getStringExtra("filePath"));
		// The stored name is read from the WADE_MOBILE_STORAGE preferences under p_fileName, so
		// the test writes it there before returning result code 18 with isSuccess true.
		add.getSharedPreferences("WADE_MOBILE_STORAGE", 0).edit().putString("p_fileName", "industry/x1.jpg").commit();
		shadowOf(add).receiveResult(upload, 18, new Intent().putExtra("isSuccess", true));
		assertTrue(Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "提交成功".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString())));
		String sent = requests();
		// The save request carries the encoded name, typeId 2, levelId 3 and cond56 42; the whole
		// log is passed as the assert message.
		assertTrue(sent, sent.contains("QType=QInfoA&latnId=25&pageNum=1&managerId=1001&areaId=301&infoName="
				+ new DesUtils().toStringJCE("联通降价") + "&typeId=2&levelId=3&cond56=42&"));
		assertTrue(sent, sent.contains("&filePath=industry/x1.jpg&auditAreaId=A2&auditManagerId=M2&auditStaffId=S2"));
		// The screen empties the stored name once it has been sent.
		assertEquals("", add.getSharedPreferences("WADE_MOBILE_STORAGE", 0).getString("p_fileName", ""));

		// Confirming the success dialog finishes the form with result code 88. When the list
		// receives 88 it asks for its rows once more, so the count of QInfoL requests rises by
		// exactly one.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Backend.waitFor(() -> add.isFinishing()));
		assertEquals(88, shadowOf(add).getResultCode());
		int listed = count(requests(), "QType=QInfoL");
		shadowOf(main).receiveResult(addIntent, 88, null);
		assertTrue(Backend.waitFor(() -> count(requests(), "QType=QInfoL") == listed + 1));
	}

	@Test
	public void anEmptyNameIsRefusedAndBackFromTheFormKeepsTheList() throws Exception {
		Backend.put("JSONArchive/QInfoL.json", rows(1, 2));
		InforMainActivity main = openList();
		Views.tap(main, R.id.tv_addinfo);
		Intent addIntent = shadowOf(main).getNextStartedActivityForResult().intent;
		AddInfoMainActivity add = Robolectric.buildActivity(AddInfoMainActivity.class, addIntent).setup().get();
		// Clears the dialogs and started intents left from building the form, so the null checks
		// below see only what the empty submit produced.
		ShadowAlertDialog.reset();
		shadowOf(add).clearNextStartedActivities();
		Views.tap(add, R.id.button_submit);
		assertTrue(Backend.waitFor(() -> "信息名称不能为空".equals(ShadowToast.getTextOfLatestToast())));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(shadowOf(add).getNextStartedActivity());

		// Back from the form: the list stays, and nobody logs in by number
		shadowOf(main).receiveResult(addIntent, Activity.RESULT_CANCELED, null);
		// Nothing arrives that could be waited for here, so the test lets the threads run for a
		// fixed time before checking that nothing happened.
		settle();
		assertFalse(main.isFinishing());
		assertFalse(requests().contains("JSONLogin"));
		assertEquals(2, Views.count((ListView) main.findViewById(R.id.listView1)));
	}

	/** Lets the app's threads run for half a second. */
	static void settle() {
		// Polls Backend.waitFor with a condition that becomes true after 500 ms; its result is
		// ignored, because reaching that time is the only aim.
		long end = System.currentTimeMillis() + 500;
		Backend.waitFor(() -> System.currentTimeMillis() > end);
	}

	/**
	 * Counts the occurrences of part in text, starting each search one past the last hit, so
	 * overlapping hits are counted: count("aaa", "aa") is 2. Tests use it to count requests of one
	 * kind in the log.
	 */
	private static int count(String text, String part) {
		int n = 0;
		for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1)) {
			n++;
		}
		return n;
	}

	private void png(String name, int w, int h) throws Exception {
		// Writes a w by h PNG under name into the test folder; every pixel is zero, so the image
		// is black.
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", new File(folder, name));
	}
}
