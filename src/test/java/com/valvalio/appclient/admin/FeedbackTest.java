/*
 * Covers the feedback flow across ProblemActivity, AddProblemActivity and WebViewTestActivity
 * under Robolectric. Each test starts from a cleared, logged-in Backend whose AProblem answer
 * reports success, then fills fields, taps buttons and waits for toasts or list counts while
 * Backend.requests() confirms the queries sent. The form pages and the web view are private fields
 * read by name through ReflectionHelpers, so renaming layout1, layout2 or knowledgeContent in the
 * activities breaks these tests.
 */
package com.valvalio.appclient.admin;

import static com.valvalio.appclient.Views.count;
import static com.valvalio.appclient.Views.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.sylaza.wademobile.tools.MobileConfig;
import com.valvalio.appclient.Backend;
import com.valvalio.appclient.R;
import com.valvalio.appclient.tools.DesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Feedback: ProblemActivity sends a problem and lists the replied ones page by page; its two other forms. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

	/**
	 * Runs before each test; the AProblem answer with ResultNum 1 is what the success toast
	 * depends on, and the refusal test overwrites it with 0.
	 */
	@Before
	public void serve() throws Exception {
		Backend.fresh();
		Backend.loggedIn();
		Backend.put("JSONData/AProblem.json", "[{\"ResultNum\":\"1\"}]");
	}

	/**
	 * Builds a JSON array of reply rows from from to to inclusive; fourKey holds the title the
	 * asserts read, so replies(1, 15) gives 15 rows titled 问题1 to 问题15. Only the last digit of i
	 * goes into secondKey, so rows 1 and 11 share that value.
	 */
	private static String replies(int from, int to) {
		StringBuilder rows = new StringBuilder("[");
		for (int i = from; i <= to; i++) {
			// The comma is written before every row but the first, keeping the array valid JSON.
			rows.append(i > from ? "," : "").append("{\"fourKey\":\"问题").append(i).append("\",\"sevenKey\":\"已回复\",")
					.append("\"secondKey\":\"2024-05-0").append(i % 10).append("\",\"threeKey\":\"张三\",\"sixKey\":\"答复\"}");
		}
		return rows.append("]").toString();
	}

	@Test
	public void aProblemIsSentAndTheRepliedOnesListPageByPage() throws Exception {
		// QProblem&sType=ios&pageNum=<n>: answered by the page number
		Backend.put("JSONData/1.json", replies(1, 15));
		// Page 1 holds 15 rows and page 2 holds 2, so the whole list must end at 17 items.
		Backend.put("JSONData/2.json", replies(16, 17));
		Main_more more = Robolectric.buildActivity(Main_more.class).setup().get();
		tap(more, R.id.relativeLayout6);
		Intent toProblem = shadowOf(more).getNextStartedActivity();
		ProblemActivity problem = Robolectric.buildActivity(ProblemActivity.class, toProblem).setup().get();

		View form = ReflectionHelpers.getField(problem, "layout1");
		// The phone-type field opens prefilled with the trimmed device model.
		assertEquals(Build.MODEL.trim(), ((EditText) form.findViewById(R.id.phone_type)).getText().toString());
		((EditText) form.findViewById(R.id.desc)).setText("列表加载慢");
		tap(form.findViewById(R.id.save_btn));
		assertTrue(Backend.waitFor(() -> "保存使用反馈成功，谢谢您的使用和反馈".equals(ShadowToast.getTextOfLatestToast())));
		// Title and description are sent encrypted, so the expected query is built with the same
		// DesUtils.toStringJCE calls instead of literal text.
		DesUtils des = new DesUtils();
		assertTrue(Backend.requests().contains("JSONData?sType=android&queryType=AProblem&problemTitle="
				+ des.toStringJCE(Build.MODEL.trim()) + "&problemDesc=" + des.toStringJCE("列表加载慢")
				+ "&latnId=25&managerId=1001&version=1.0&terminalType=android"));

		// Tapping v2 shows the replied-problems page held in layout2, which asks for page 1.
		tap(problem.findViewById(R.id.v2));
		View replied = ReflectionHelpers.getField(problem, "layout2");
		ListView list = (ListView) replied.findViewById(R.id.listview);
		// a full page and the next-page row
		assertTrue(Backend.waitFor(() -> count(list) == 16));
		// Position 15 is the next-page row after the data rows at 0 to 14; tapping it asks for
		// pageNum=2, and 17 = 15 + 2 shows the two new rows were appended and the extra row is
		// gone.
		list.performItemClick(null, 15, 15);
		assertTrue(Backend.waitFor(() -> count(list) == 17));
		assertTrue(Backend.requests().contains("JSONData?queryType=QProblem&sType=ios&pageNum=2&"));
		// Each item is a Map whose paramValue1 carries the fourKey title, so items 0 and 16 prove
		// page order is kept.
		assertEquals("问题1", ((java.util.Map<?, ?>) list.getAdapter().getItem(0)).get("paramValue1"));
		assertEquals("问题17", ((java.util.Map<?, ?>) list.getAdapter().getItem(16)).get("paramValue1"));
	}

	@Test
	public void theFormRefusesEmptyFieldsAndReportsARefusal() throws Exception {
		ProblemActivity problem = Robolectric.buildActivity(ProblemActivity.class).setup().get();
		View form = ReflectionHelpers.getField(problem, "layout1");
		((EditText) form.findViewById(R.id.phone_type)).setText("");
		// The checks run in field order: an empty phone type is reported first, then, with a model
		// set, the empty description; neither tap sends an AProblem request.
		tap(form.findViewById(R.id.save_btn));
		assertEquals("手机型号不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.phone_type)).setText("X1");
		tap(form.findViewById(R.id.save_btn));
		assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(Backend.requests().contains("AProblem"));

		// With ResultNum 0 the same well-formed save reports failure instead of success.
		Backend.put("JSONData/AProblem.json", "[{\"ResultNum\":\"0\"}]");
		((EditText) form.findViewById(R.id.desc)).setText("闪退");
		tap(form.findViewById(R.id.save_btn));
		assertTrue(Backend.waitFor(() -> "保存使用反馈失败".equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void theOtherFormsSendAndLoadTheirPage() throws Exception {
		AddProblemActivity add = Robolectric.buildActivity(AddProblemActivity.class).setup().get();
		((EditText) add.findViewById(R.id.desc)).setText("建议加搜索");
		tap(add.findViewById(R.id.save_btn));
		assertTrue(Backend.waitFor(() -> "保存使用反馈成功，谢谢您的使用和反馈".equals(ShadowToast.getTextOfLatestToast())));
		// AddProblemActivity is expected to send the untrimmed Build.MODEL as its title, unlike
		// ProblemActivity's trimmed one.
		assertTrue(Backend.requests().contains("JSONData?queryType=AProblem&problemTitle="
				+ new DesUtils().toStringJCE(Build.MODEL) + "&problemDesc="));

		WebViewTestActivity test = Robolectric.buildActivity(WebViewTestActivity.class).setup().get();
		WebView page = ReflectionHelpers.getField(test, "knowledgeContent");
		// The web form is loaded as a URL built from the PROBLEM config entry with the values in
		// its query string; only its start and end are checked.
		String url = shadowOf(page).getLastLoadedUrl();
		assertTrue(url, url.startsWith(MobileConfig.getInstance().getConfigValue("MOBILECONFIG/CLIENT/APP/URL/PROBLEM")
				+ "?type=insert&problemTitle="));
		assertTrue(url, url.endsWith("&latnId=25&managerId=1001&version=1.0"));
		// its second tab lists the replied problems
		Backend.put("JSONData/1.json", replies(1, 15));
		tap(test.findViewById(R.id.v2));
		ListView list = (ListView) ((View) ReflectionHelpers.getField(test, "layout2")).findViewById(R.id.listview);
		assertTrue(Backend.waitFor(() -> count(list) == 16));
		// a failed next page can be asked for again
		Backend.put("JSONData/2.json", "服务器忙");
		// A non-JSON page 2 gives the data-error toast; tapping position 15 again afterwards shows
		// the next-page row stays in place after a failure, so it can be retried.
		list.performItemClick(null, 15, 15);
		assertTrue(Backend.waitFor(() -> "数据错误！".equals(ShadowToast.getTextOfLatestToast())));
		// the next page comes below the first
		Backend.put("JSONData/2.json", replies(16, 17));
		list.performItemClick(null, 15, 15);
		assertTrue(Backend.waitFor(() -> count(list) == 17));
		assertEquals("问题1", ((java.util.Map<?, ?>) list.getAdapter().getItem(0)).get("paramValue1"));
	}
}
