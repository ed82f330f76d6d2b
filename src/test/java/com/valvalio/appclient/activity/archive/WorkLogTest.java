/*
 * Drives the work-log, log-photo and customer-visit screens under Robolectric against a canned
 * local backend, one user path per test. serve resets the backend before each test, keeps its
 * upload folder in a field and installs default answers for the log list, the customer lookup and
 * the log save. Tests override single answers with Backend.put before building the screen that
 * asks for them. Each step builds the next screen from the intent the previous one started, then
 * checks both its widgets and the request log from Backend.requests. Values the app sends
 * encrypted are compared through WorkOrderTest.des.
 */
package com.valvalio.appclient.activity.archive;

import static com.valvalio.appclient.Backend.requests;
import static com.valvalio.appclient.Views.click;
import static com.valvalio.appclient.Views.next;
import static com.valvalio.appclient.Views.pickItem;
import static com.valvalio.appclient.Views.tap;
import static com.valvalio.appclient.Views.text;
import static com.valvalio.appclient.activity.archive.WorkOrderTest.des;
import static com.valvalio.appclient.activity.archive.WorkOrderTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.appclient.Backend;
import com.valvalio.appclient.Photo;
import com.valvalio.appclient.R;
import com.valvalio.appclient.Views;
import com.valvalio.appclient.UploadDemoActivity;
import com.valvalio.appclient.Views;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Work logs (我的日志), their photos, adding a log, and visits (走访). */
@RunWith(RobolectricTestRunner.class)
public class WorkLogTest {

	/**
	 * Folder returned by Backend.fresh. Images that png writes here are the ones the first test
	 * expects to be fetched as /appservice/upload/<name> and decoded into the gallery.
	 */
	private File folder;

	@Before
	public void serve() throws Exception {
		folder = Backend.fresh();
		Backend.loggedIn();
		// Default log list of two rows, S0 and S1, enough for the first test to click row 1.
		// searchesEmptyResultsAndTheNextPage replaces it with a full page.
		Backend.put("JSONArchive/QWorkLogL.json", logs(0, 2));
		// One customer with custId C9. The add screens fill the name and contact from this row
		// after a lookup by number, and custId reaches the AWorkLog request unencrypted.
		Backend.put("JSONArchive/QCustBAccNbr.json", "[{\"custName\":\"客户甲\",\"linkMan\":\"孙一\",\"linkNbr\":\"13900000009\","
				+ "\"custId\":\"C9\"}]");
		// With this answer, saves succeed and the add screens finish.
		Backend.put("JSONArchive/AWorkLog.json", "[{\"ResultNum\":\"1\"}]");
	}

	/**
	 * Builds a JSON array of n log rows numbered from 'from'. Row i has serialId S<i>, and its
	 * custName and workDetail end in i. logs(0, 2) gives S0 and S1, and logs(15, 1) gives the
	 * single row S15 used as page 2.
	 */
	static String logs(int from, int n) {
		StringBuilder sb = new StringBuilder("[");
		for (int i = from; i < from + n; i++) {
			// The comma goes before every row except the first, so the result is valid JSON for
			// any n. For n = 0 the result is [].
			sb.append(i == from ? "" : ",").append("{\"serialId\":\"S").append(i).append("\",\"createdDate\":\"2025-05-02\",")
					.append("\"custName\":\"客户").append(i).append("\",\"accNbr\":\"1390000000").append(i)
					.append("\",\"workDetail\":\"上门回访").append(i).append("\",\"relaServName\":\"孙一\",\"relaAccNbr\":\"139\"}");
		}
		return sb.append("]").toString();
	}

	/**
	 * Writes a blank RGB PNG of w by h pixels into the backend folder under the given name, so it
	 * can be served as an uploaded log photo.
	 */
	void png(String name, int w, int h) throws Exception {
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", new File(folder, name));
	}

	/**
	 * True once a choice dialog is up. ProgressDialog is a subclass of AlertDialog, so the second
	 * check stops a loading dialog that is still showing from counting as the picker.
	 */
	static boolean pickerShown() {
		return ShadowDialog.getLatestDialog() instanceof AlertDialog && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
	}

	@Test
	public void myLogsOpenALogWithItsPhotos() throws Exception {
		// filePath holds two names separated by a comma. The info screen must make one gallery
		// item for each name and fetch each one from the upload folder.
		Backend.put("JSONArchive/QGeneralWLog.json", "[{\"workTime\":\"上午\",\"dayId\":\"2025-05-02\",\"relaAccNbr\":\"139\","
				+ "\"relaServName\":\"孙一\",\"custName\":\"客户1\",\"accNbr\":\"13900000001\",\"filePath\":\"a.png,b.png\","
				+ "\"workDetail\":\"上门回访1\"}]");
		png("a.png", 6, 4);
		png("b.png", 5, 5);
		// The hub's first entry leads to the user's own log list. next takes the intent the hub
		// started and checks its target class.
		MyLogsActivity hub = Robolectric.buildActivity(MyLogsActivity.class).setup().get();
		tap(hub, R.id.linear1);
		WorkLogMainActivity list = Robolectric.buildActivity(WorkLogMainActivity.class, next(hub, WorkLogMainActivity.class))
				.setup().get();
		ListView lv = (ListView) list.findViewById(R.id.listView1);
		// The list loads in the background, so the test polls until both rows are in the adapter.
		assertTrue(Backend.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2));
		assertTrue(requests().contains("JSONArchive?QType=QWorkLogL&latnId=25&pageNum=1&managerId=1001"));
		// Row 1 holds S1. The serialId extra is trimmed before the comparison, so padding in the
		// passed value does not fail the check.
		click(lv, 1);
		Intent infoIntent = next(list, WorkLogInfoActivity.class);
		assertEquals("S1", infoIntent.getStringExtra("serialId").trim());
		WorkLogInfoActivity info = Robolectric.buildActivity(WorkLogInfoActivity.class, infoIntent).setup().get();
		assertTrue(Backend.waitFor(() -> "上门回访1".equals(text(info, R.id.detail_show))));
		assertEquals("2025-05-02", text(info, R.id.work_name_show));
		assertEquals("客户1", text(info, R.id.work_show));
		Gallery gallery = (Gallery) info.findViewById(R.id.info_gallery);
		// The gallery adapter is set only once the detail answer arrives. Its count of 2 matches
		// the two names in filePath.
		assertTrue(Backend.waitFor(() -> gallery.getAdapter() != null));
		assertEquals(2, gallery.getAdapter().getCount());
		ImageView first = (ImageView) gallery.getAdapter().getView(0, null, gallery);
		// A non-null bitmap shows that the image bytes were downloaded and decoded.
		assertNotNull(((BitmapDrawable) first.getDrawable()).getBitmap());
		String log = requests();
		assertTrue(log, log.contains("QType=QGeneralWLog&latnId=25&serialId=S1&"));
		assertTrue(log, log.contains("GET /appservice/upload/a.png") && log.contains("GET /appservice/upload/b.png"));
	}

	@Test
	public void logAddedFromTheListAndAnotherManagersLogsFoundByName() throws Exception {
		// Built without an intent, the list shows the user's own logs.
		WorkLogMainActivity list = Robolectric.buildActivity(WorkLogMainActivity.class).setup().get();
		tap(list, R.id.tv_addworklog);
		Intent addIntent = next(list, VisitInfoActivity.class);
		// if_Visit 2 makes the shared visit form act as a work-log form, as the title check shows.
		// The visit search passes 1 instead.
		assertEquals("2", addIntent.getStringExtra("if_Visit"));
		VisitInfoActivity add = Robolectric.buildActivity(VisitInfoActivity.class, addIntent).setup().get();
		assertEquals("工作日志", text(add, R.id.visit_title));
		((EditText) add.findViewById(R.id.visit_accnbr)).setText("13900000009");
		// Looks the number up through QCustBAccNbr and fills the customer name from the single
		// answer row.
		tap(add, R.id.visit_getcust);
		assertTrue(Backend.waitFor(() -> "客户甲".equals(text(add, R.id.visit_custname))));
		tap(add, R.id.visit_save);
		// With an empty detail, saving is refused with this toast and the form stays open.
		assertEquals("内容不能为空", toast());
		((EditText) add.findViewById(R.id.visit_detail)).setText("介绍提速");
		tap(add, R.id.visit_save);
		assertTrue(Backend.waitFor(add::isFinishing));
		assertEquals("保存成功", toast());
		// Text fields travel DES-encrypted, so the expected query is built with des. custId and
		// ifVisit follow them unencrypted.
		assertTrue(requests(), requests().contains("QType=AWorkLog&workTime=" + des("上午") + "&workDetail=" + des("介绍提速")
				+ "&accNbr=" + des("13900000009") + "&custName=" + des("客户甲")));
		assertTrue(requests().contains("&custId=C9&ifVisit=2"));

		// Exactly one manager matches the name search, so pickItem(0) chooses him.
		Backend.put("JSONData/QueryStationFromName.json", "[{\"managerID\":\"M7\",\"managerName\":\"王七\"}]");
		MyLogsActivity hub = Robolectric.buildActivity(MyLogsActivity.class).setup().get();
		tap(hub, R.id.linear2);
		Intent pickIntent = next(hub, OtherStationActivity.class);
		// The hub's second entry opens the picker with isLog set. Choosing a manager then opens
		// that manager's log list.
		assertTrue(pickIntent.getBooleanExtra("isLog", false));
		OtherStationActivity picker = Robolectric.buildActivity(OtherStationActivity.class, pickIntent).setup().get();
		((EditText) picker.findViewById(R.id.edit_name)).setText("王");
		tap(picker, R.id.iv);
		// The search answer arrives in the background. Wait until the latest dialog is the choice
		// dialog, not the loading dialog.
		assertTrue(Backend.waitFor(WorkLogTest::pickerShown));
		pickItem(0);
		WorkLogMainActivity his = Robolectric.buildActivity(WorkLogMainActivity.class, next(picker, WorkLogMainActivity.class))
				.setup().get();
		assertEquals("王七的日志", text(his, R.id.tv_myworklog));
		// The list now asks with the chosen managerId M7 instead of 1001, and its title carries
		// the manager's name.
		assertTrue(Backend.waitFor(() -> requests().contains("QType=QWorkLogL&latnId=25&pageNum=1&managerId=M7")));
	}

	@Test
	public void workLogWithAPhotoIsUploadedThenSaved() throws Exception {
		// The photo is written outside the backend folder. Its path is what the upload step must
		// carry.
		File photo = new File(Files.createTempDirectory("photo").toFile(), "p1.jpg");
		ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		AddWorkLogActivity add = Robolectric.buildActivity(AddWorkLogActivity.class).setup().get();
		Views.tap(add, R.id.save_btn);
		// The number is checked first, so saving an empty form is refused for it.
		assertEquals("客户号码不能为空", toast());
		((EditText) add.findViewById(R.id.accnbr)).setText("13900000009");
		Views.tap(add, R.id.gcust);
		assertTrue(Backend.waitFor(() -> "客户甲".equals(text(add, R.id.custname))));
		assertEquals("孙一", text(add, R.id.linkman));
		((EditText) add.findViewById(R.id.info)).setText("拍照留档");

		// The photo button opens a choice dialog, and item 1 starts the Photo activity.
		Views.tap(add, R.id.im_photo_btn);
		pickItem(1);
		Intent photoIntent = next(add, Photo.class);
		// Hands the picture back to the add screen with 17 as the result code and fileName
		// pointing at the file. The screen then shows a preview.
		shadowOf(add).receiveResult(photoIntent, 17, new Intent().putExtra("fileName", photo.getPath()));
		assertTrue(Backend.waitFor(() -> "图片预览:".equals(text(add, R.id.previewTv))));
		assertEquals(android.view.View.VISIBLE, add.findViewById(R.id.imageView_show_cameraOrcurrent).getVisibility());

		// With a photo attached, saving first starts UploadDemoActivity with the file path and
		// does not send the log yet.
		Views.tap(add, R.id.save_btn);
		Intent uploadIntent = next(add, UploadDemoActivity.class);
		assertEquals(photo.getPath(), uploadIntent.getStringExtra("filePath"));
		// The upload screen posts the file and finishes with result code 18 and isSuccess true.
		UploadDemoActivity upload = Robolectric.buildActivity(UploadDemoActivity.class, new Intent(uploadIntent)).setup().get();
		assertTrue(Backend.waitFor(upload::isFinishing));
		assertEquals(18, shadowOf(upload).getResultCode());
		assertTrue(shadowOf(upload).getResultIntent().getBooleanExtra("isSuccess", false));
		// Server-side path of the upload, built from the path and newName extras plus .jpg. This
		// exact string, encrypted, must appear as filePath in the save request.
		String stored = uploadIntent.getStringExtra("path") + "/" + uploadIntent.getStringExtra("newName") + ".jpg";
		// Handing the upload result back with code 18 makes the add screen send AWorkLog and
		// finish.
		shadowOf(add).receiveResult(uploadIntent, 18, shadowOf(upload).getResultIntent());
		assertTrue(Backend.waitFor(add::isFinishing));
		assertEquals("保存日志信息成功", toast());
		String log = requests();
		assertTrue(log, log.contains("POST /appservice/uploadHttpServlet?newName=" + uploadIntent.getStringExtra("newName")));
		assertTrue(log, log.contains("QType=AWorkLog&workTime=" + des("上午") + "&workDetail=" + des("拍照留档")));
		assertTrue(log, log.contains("&filePath=" + des(stored) + "&relaAccNbr=" + des("13900000009")));
	}

	@Test
	public void visitSearchOpensTheVisitFormThatSavesTheVisit() throws Exception {
		Backend.put("JSONArchive/QVisit.json", "[{\"custName\":\"鼓楼酒家\",\"custAddr\":\"鼓楼路1号\",\"linkMan\":\"周一\","
				+ "\"custId\":\"C1\",\"custType\":\"商户\"},{\"custName\":\"台江超市\",\"custAddr\":\"台江路2号\",\"linkMan\":\"\","
				+ "\"custId\":\"C2\",\"custType\":\"商户\"}]");
		VisitMainActivity visits = Robolectric.buildActivity(VisitMainActivity.class).setup().get();
		((EditText) visits.findViewById(R.id.s_edit)).setText("0591");
		tap(visits, R.id.s_imageView);
		ListView lv = (ListView) visits.findViewById(R.id.listView1);
		assertTrue(Backend.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2));
		// Row 1 shows the second customer, the one with an empty linkMan.
		assertEquals("台江超市", ((TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.tv_commonparam1)).getText()
				.toString().trim());
		// Coordinates go out as empty parameters, and the search text is sent unencrypted as
		// accNbr.
		assertTrue(requests().contains("QType=QVisit&X_Coordinate=&Y_Coordinate=&accNbr=0591&latnID=25&managerId=1001"));
		click(lv, 1);
		Intent formIntent = next(visits, VisitInfoActivity.class);
		// if_Visit 1 marks a real visit. The save below carries ifVisit=1 and C2, the custId of
		// the clicked customer.
		assertEquals("1", formIntent.getStringExtra("if_Visit"));
		VisitInfoActivity form = Robolectric.buildActivity(VisitInfoActivity.class, formIntent).setup().get();
		assertEquals("台江超市", text(form, R.id.visit_custname));
		((EditText) form.findViewById(R.id.visit_detail)).setText("推荐商务宽带");
		tap(form, R.id.visit_save);
		assertTrue(Backend.waitFor(form::isFinishing));
		assertTrue(requests(), requests().contains("&custId=C2&ifVisit=1"));
	}

	/** Keyword search, empty results, an unknown number, and the next page of logs. */
	@Test
	public void searchesEmptyResultsAndTheNextPage() throws Exception {
		// Fifteen rows make a full page.
		Backend.put("JSONArchive/QWorkLogL.json", logs(0, 15));
		WorkLogMainActivity list = Robolectric.buildActivity(WorkLogMainActivity.class).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.listView1);
		// 15 rows plus one next-page row give 16 adapter items.
		assertTrue(Backend.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 16));
		// Page 2 answers one row, and clicking item 15, the next-page row, appends it. The count
		// stays 16: 15 + 1 rows and no new next-page row after a short page, matching 15 + 3 = 18
		// in WorkOrderTest.
		Backend.put("JSONArchive/QWorkLogL.json", logs(15, 1));
		click(lv, 15);
		assertTrue(Backend.waitFor(() -> lv.getAdapter().getCount() == 16 && requests().contains("pageNum=2&managerId=1001")));

		// The search runs in the background, so the no-data toast is polled for.
		Backend.put("JSONSearch/QLogMsg.json", "[]");
		((EditText) list.findViewById(R.id.edit_param_value)).setText("1390");
		tap(list, R.id.iVCommon);
		assertTrue(Backend.waitFor(() -> "未查到相关日志数据".equals(toast())));
		// The keyword search goes to JSONSearch, and only the typed keyword is encrypted.
		assertTrue(requests().contains("JSONSearch?QType=QLogMsg&latnId=25&pageNum=1&managerId=1001&QAccNbr=" + des("1390")));

		// An empty lookup answer leaves the customer name blank. The later save is then refused
		// for that field, even though the detail is filled.
		Backend.put("JSONArchive/QCustBAccNbr.json", "[]");
		AddWorkLogActivity add = Robolectric.buildActivity(AddWorkLogActivity.class).setup().get();
		((EditText) add.findViewById(R.id.accnbr)).setText("13800000000");
		Views.tap(add, R.id.gcust);
		assertTrue(Backend.waitFor(() -> "未查到对应的客户信息".equals(toast())));
		((EditText) add.findViewById(R.id.info)).setText("无客户");
		Views.tap(add, R.id.save_btn);
		assertEquals("客户名称不能为空，请先填写客户号码获取", toast());

		// An empty visit answer gives a no-data toast with its own wording.
		Backend.put("JSONArchive/QVisit.json", "[]");
		VisitMainActivity visits = Robolectric.buildActivity(VisitMainActivity.class).setup().get();
		tap(visits, R.id.s_imageView);
		assertTrue(Backend.waitFor(() -> "未取到相关数据".equals(toast())));
	}
}
