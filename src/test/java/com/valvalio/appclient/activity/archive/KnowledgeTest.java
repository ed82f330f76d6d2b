/*
 * Exercises the knowledge screens under Robolectric against the canned Backend. Each test
 * registers JSON answers with Backend.put, builds an activity with setup() and drives it by taps
 * and dialog picks. Results arrive asynchronously, so assertions poll with Backend.waitFor. They
 * then check loaded WebView addresses, list rows, toasts and the request strings the app sent. The
 * tests cover the two web pages, keyword search by area with paging, an article's detail, and the
 * info screen's menu link.
 */
package com.valvalio.appclient.activity.archive;

import static com.valvalio.appclient.Views.click;
import static com.valvalio.appclient.Views.count;
import static com.valvalio.appclient.Views.rowText;
import static com.valvalio.appclient.Views.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.appclient.Backend;
import com.valvalio.appclient.R;
import com.valvalio.appclient.Views;
import com.valvalio.appclient.tools.DesUtils;
import com.valvalio.appclient.tools.JsonAConUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Knowledge: the two web pages, the keyword search with its area, an article's detail. */
@RunWith(RobolectricTestRunner.class)
public class KnowledgeTest {

	/**
	 * Runs before every test. The relaMobile given to loggedIn reappears as phoneNum=13900001111
	 * in the URL request checked below.
	 */
	@Before
	public void login() throws Exception {
		Backend.fresh();
		Backend.loggedIn("relaMobile", "13900001111");
	}

	@Test
	public void searchPageAndClassifyPageLoadTheAddressesTheServerGives() throws Exception {
		// Both addresses are built on JsonAConUtil.appUrl and handed back in the answers' Url
		// field, so the load assertions compare against exactly the string the WebView should
		// receive.
		String search = JsonAConUtil.appUrl + "kb/search.html";
		String classify = JsonAConUtil.appUrl + "kb/classify.html";
		Backend.put("JSONSearch/SEARCH.json", "[{\"Message\":\"success\",\"Url\":\"" + search + "\"}]");
		Backend.put("JSONSearch/CLASSIFY.json", "[{\"Message\":\"success\",\"Url\":\"" + classify + "\"}]");
		// setup() takes the activity through create, start and resume, so the search page's
		// address request goes out without any tap. Both WebViews are then read from their fields
		// by name.
		KnowledgeInfoInvokActivity kb = Robolectric.buildActivity(KnowledgeInfoInvokActivity.class).setup().get();
		WebView searchPage = ReflectionHelpers.getField(kb, "knowledgeContent");
		WebView classifyPage = ReflectionHelpers.getField(kb, "knowledgeClassContent");
		// waitFor returns a boolean that the test asserts, so a condition that never comes true
		// fails the test instead of hanging it.
		assertTrue(Backend.waitFor(() -> search.equals(shadowOf(searchPage).getLastLoadedUrl())));
		// staffId 1001 and latnId 25 come from the logged-in profile; the phone number comes from
		// the loggedIn arguments above.
		assertTrue(Backend.requests().contains(
				"JSONSearch?QType=QKnowledgeUrl&type=SEARCH&staffId=1001&latnId=25&phoneNum=13900001111"));

		// Tapping v2 shows the classify page, which makes its own request with type=CLASSIFY.
		Views.tap(kb, R.id.v2);
		assertTrue(Backend.waitFor(() -> classify.equals(shadowOf(classifyPage).getLastLoadedUrl())));
		assertTrue(Backend.requests().contains("QType=QKnowledgeUrl&type=CLASSIFY"));

		// an answer that is not "success" loads nothing and says so
		Backend.put("JSONSearch/SEARCH.json", "[{\"Message\":\"fail\"}]");
		// Tapping v1 asks for the search address again, and this time the answer is the failing
		// one.
		Views.tap(kb, R.id.v1);
		assertTrue(Backend.waitFor(() -> "数据错误！".equals(ShadowToast.getTextOfLatestToast())));
		// The search WebView still reports the address from the first load, which shows the failed
		// answer loaded nothing new.
		assertEquals(search, shadowOf(searchPage).getLastLoadedUrl());
	}

	/**
	 * Returns a JSON array: a leading summary object, then one article for each i from "from" to
	 * "to" inclusive. For example, articles(16, 17) yields the summary plus D16 and D17. The day
	 * digit is i % 9 + 1, which stays between 1 and 9, so the string after the fixed "0" is always
	 * two digits.
	 */
	private static String articles(int from, int to) {
		StringBuilder sb = new StringBuilder("[{\"total\":\"0\"}");
		for (int i = from; i <= to; i++) {
			sb.append(",{\"DOCTITLE\":\"<b>套餐说明").append(i).append("</b>\",\"DOCID\":\"D").append(i)
					.append("\",\"CONTENT\":\"<p>正文").append(i).append("</p>\",\"CRTIME\":\"2024-01-0").append(i % 9 + 1)
					.append("\"}");
		}
		return sb.append(']').toString();
	}

	@Test
	public void keywordSearchInAnAreaOpensAnArticleAndTheNextPageAppends() throws Exception {
		// Two areas are offered. Picking the second one below makes its areaCode 592 appear as
		// area=592 in the search request.
		Backend.put("JSONData/qKnowledgeAreaCode.json", "[{\"latnName\":\"福州\",\"areaCode\":\"591\"},"
				+ "{\"latnName\":\"厦门\",\"areaCode\":\"592\"}]");
		// The start=1 page holds 15 articles (a full page at limit=15), and the start=16 page
		// holds 2.
		Backend.put("JSONSearch/1.json", articles(1, 15));
		Backend.put("JSONSearch/16.json", articles(16, 17));
		Backend.put("JSONSearch/QKnowTD.json", "[{\"适用地域\":\"全省\",\"title\":\"套餐说明2\",\"适用渠道\":\"营业厅\","
				+ "\"适用客户\":\"公众\",\"知识来源\":\"市场部\"}]");
		KnowledgeActivity kb = Robolectric.buildActivity(KnowledgeActivity.class).setup().get();
		ListView list = (ListView) kb.findViewById(R.id.listview);

		// Tapping the area field opens an AlertDialog list. clickOnItem(1) picks the second entry,
		// and its name replaces the field's text.
		Views.tap(kb, R.id.spnArea);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("厦门", ((TextView) kb.findViewById(R.id.spnArea)).getText().toString());

		((EditText) kb.findViewById(R.id.s_edit)).setText("套餐");
		Views.tap(kb, R.id.s_imageView);
		// 16 rows are 15 articles plus one trailing row. Clicking that trailing row at index 15
		// later loads the next page.
		assertTrue(Backend.waitFor(() -> count(list) == 16));
		// The keyword travels encoded by DesUtils.toStringJCE, so the expected request is built
		// with the same call.
		assertTrue(Backend.requests().contains("JSONSearch?QType=QKnowT&start=1&limit=15&key="
				+ new DesUtils().toStringJCE("套餐") + "&area=592"));
		assertTrue(rowText(list, 1), rowText(list, 1).contains("套餐说明2"));

		// Clicking the trailing row requests start=16. The two articles on that page give 15 + 2 =
		// 17 rows, and no trailing row is left.
		click(list, 15);
		assertTrue(Backend.waitFor(() -> count(list) == 17));
		assertTrue(Backend.requests().contains("QType=QKnowT&start=16&limit=15"));

		// Row 1 is the second article. Its DOCID "D2" is passed to the detail screen as the "Id"
		// extra.
		click(list, 1);
		Intent open = shadowOf(kb).getNextStartedActivity();
		assertEquals("D2", open.getStringExtra("Id"));
		// The detail activity is built from the intent that was actually started, so it sees the
		// same extras. It then queries QKnowTD with Id=D2.
		KnowledgeTerminalDetailActivity detail = Robolectric.buildActivity(KnowledgeTerminalDetailActivity.class, open)
				.setup().get();
		assertTrue(Backend.waitFor(() -> "套餐说明2".equals(text(detail, "tv_title_show"))));
		assertEquals("全省", text(detail, "tv_local_show"));
		// The markup does not appear in the shown content, and trim() drops any surrounding
		// whitespace.
		assertEquals("正文2", text(detail, "tv_content_show").trim());
		assertEquals("营业厅", text(detail, "tv_channel_show"));
		assertEquals("公众", text(detail, "tv_cust_show"));
		assertEquals("市场部", text(detail, "tv_source_show"));
		assertTrue(Backend.requests().contains("JSONSearch?QType=QKnowTD&Id=D2"));
	}

	@Test
	public void anEmptyKeywordIsRefusedAndNoArticleSaysSo() throws Exception {
		KnowledgeActivity kb = Robolectric.buildActivity(KnowledgeActivity.class).setup().get();
		// With the keyword field empty, the search is refused locally, as the toast shows.
		Views.tap(kb, R.id.s_imageView);
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
		// No QKnowT request has been recorded at this point, so the refusal happens before
		// anything is sent.
		assertFalse(Backend.requests().contains("QKnowT"));

		// only the leading summary element: no article; no area picked sends area 0
		Backend.put("JSONSearch/QKnowT.json", "[{\"total\":\"0\"}]");
		((EditText) kb.findViewById(R.id.s_edit)).setText("无此词");
		Views.tap(kb, R.id.s_imageView);
		// An answer holding only the summary object counts as no article and is reported with a
		// toast.
		assertTrue(Backend.waitFor(() -> "关键字错误，未取到相关数据".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(Backend.requests().contains("&area=0"));
	}

	@Test
	public void knowledgeInfoOpensThroughTheManifestWithItsMenu() throws Exception {
		// The info screen is built directly and must not finish on start. Its iv_more button opens
		// the Main_more screen.
		KnowledgeInfoActivity info = Robolectric.buildActivity(KnowledgeInfoActivity.class).setup().get();
		assertFalse(info.isFinishing());
		assertNotNull(info.findViewById(R.id.tv_title_show));
		Views.tap(info, R.id.iv_more);
		assertEquals("com.valvalio.appclient.admin.Main_more",
				shadowOf(info).getNextStartedActivity().getComponent().getClassName());
	}
}
