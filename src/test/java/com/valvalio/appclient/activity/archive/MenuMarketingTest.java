/*
 * Tests the package-advice flow under Robolectric against the canned Backend. A needs form sends
 * its choices through an intent to the list screen. The list screen queries matching packages,
 * pages them 15 at a time with a trailing next-page row, and opens a package's detail. Pickers
 * open as dialogs and are answered with pickItem. The tests check the form's refusals, the exact
 * query string, paging, a list that survives a stop/restart cycle, and a list that closes itself
 * when nothing matches.
 */
package com.valvalio.appclient.activity.archive;

import static com.valvalio.appclient.Views.click;
import static com.valvalio.appclient.Views.count;
import static com.valvalio.appclient.Views.pickItem;
import static com.valvalio.appclient.Views.rowText;
import static com.valvalio.appclient.Views.tap;
import static com.valvalio.appclient.Views.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.valvalio.appclient.Backend;
import com.valvalio.appclient.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Package advice: the needs form, the matching packages, a package's detail. */
@RunWith(RobolectricTestRunner.class)
public class MenuMarketingTest {

	/**
	 * Logs in with the default profile. No test here relies on specific profile values.
	 */
	@Before
	public void login() throws Exception {
		Backend.fresh();
		Backend.loggedIn();
	}

	/**
	 * Builds a JSON array of packages P{from}..P{to}, with totalFee equal to the index. A comma is
	 * written only before elements after the first, so packages(1, 2) yields exactly two objects.
	 */
	private static String packages(int from, int to) {
		StringBuilder sb = new StringBuilder("[");
		for (int i = from; i <= to; i++) {
			sb.append(i > from ? "," : "").append("{\"offerSpecId\":\"P").append(i).append("\",\"offerSpecName\":\"融合套餐")
					.append(i).append("\",\"oldTotalFee\":\"129\",\"totalFee\":\"").append(i)
					.append("\",\"lanDuration\":\"100M\",\"mobileDuration\":\"500\",\"mobile_flu\":\"10G\",\"itvNumber\":\"1\"}");
		}
		return sb.append(']').toString();
	}

	@Test
	public void chosenNeedsListMatchingPackagesAndAPackageOpensItsDetail() throws Exception {
		Backend.put("JSONMenuMarket/QueryPackages.json", packages(1, 2));
		Backend.put("JSONMenuMarket/QPackageDetail.json", "[{\"offerSpecName\":\"融合套餐2\",\"oldTotalFee\":\"129\","
				+ "\"totalFee\":\"2\",\"lanDuration\":\"100M\",\"mobileDuration\":\"500\",\"mobile_flu\":\"10G\","
				+ "\"itvNumber\":\"1\",\"offerSpecSummary\":\"宽带加手机\",\"oldMobileFee\":\"59\",\"oldLanFee\":\"100\","
				+ "\"oldItvFee\":\"20\",\"mobileFee\":\"39\",\"lanFee\":\"80\",\"itvFee\":\"10\",\"flueFee\":\"0\","
				+ "\"discount\":\"9\",\"mobileTicket\":\"0\",\"remark\":\"\",\"mobileFlue\":\"10G\"}]");
		// The form starts with every need unchecked. Each picker is used only after its checkbox
		// is set, because an unchecked need's picker refuses to open (see the second test).
		MenuMarketingSearchActivity form = Robolectric.buildActivity(MenuMarketingSearchActivity.class).setup().get();
		((CheckBox) form.findViewById(R.id.chkLan)).setChecked(true);
		tap(form, R.id.tv_1);
		// pickItem answers the dialog the previous tap opened. Index 1 is the second lower bound.
		pickItem(1); // 60
		tap(form, R.id.tv_1_1);
		pickItem(1); // the upper bounds start above 60: 90, 120, ...
		// The upper choices depend on the lower bound: with 60 chosen, index 0 would be 90 and
		// index 1 is 120.
		assertEquals("120", text(form, "tv_1_1"));
		((CheckBox) form.findViewById(R.id.chkCellPhone)).setChecked(true);
		tap(form, R.id.tv_3);
		// According to the request asserted below, tv_3's first item becomes needMobileFlueMin=30M
		// and tv_4's third item becomes needItvQty=2. needItvQty=2 is sent even though
		// ifNeedItv=false.
		pickItem(0);
		tap(form, R.id.tv_4);
		pickItem(2);

		// Search does not query by itself; it starts the list screen and carries the needs in the
		// intent.
		tap(form, R.id.btnSerach);
		Intent search = shadowOf(form).getNextStartedActivity();
		assertEquals(MenuMarketingListActivity.class.getName(), search.getComponent().getClassName());
		MenuMarketingListActivity list = Robolectric.buildActivity(MenuMarketingListActivity.class, search).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.listData);
		// Two packages give exactly two rows, without the extra row that a page of fifteen gets.
		assertTrue(Backend.waitFor(() -> count(rows) == 2));
		assertTrue(rowText(rows, 1), rowText(rows, 1).contains("融合套餐2"));
		// Unpicked phone bounds are sent as empty values, and the broadband bounds carry the
		// picked 60 and 120.
		assertTrue(Backend.requests(), Backend.requests().contains("JSONMenuMarket?QType=QueryPackages&ifNeedLan=true"
				+ "&needLanDurationMin=60&needLanDurationMax=120&ifNeedMobile=true&needMobileDurationMin="
				+ "&needMobileDurationMax=&needMobileFlueMin=30M&needMobileFlueMax=&ifNeedItv=false&needItvQty=2"));

		click(rows, 1);
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(MenuMarketingDetailsActivity.class.getName(), detail.getComponent().getClassName());
		MenuMarketingDetailsActivity details = Robolectric.buildActivity(MenuMarketingDetailsActivity.class, detail)
				.setup().get();
		// The detail screen queries QPackageDetail for package P2, which was the clicked row's
		// package.
		assertTrue(Backend.waitFor(() -> Backend.requests().contains("QType=QPackageDetail&OfferSpecId= P2")));
		// the detail is fetched; the screen has no views of its own to show it
		assertTrue(Backend.waitFor(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()));
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anUncheckedOrUnpickedNeedIsRefused() throws Exception {
		MenuMarketingSearchActivity form = Robolectric.buildActivity(MenuMarketingSearchActivity.class).setup().get();
		// the pickers of an unchecked need do not open; an upper bound waits for its lower bound
		tap(form, R.id.tv_1);
		// The lower broadband picker refuses while chkLan is unchecked. The upper picker is then
		// refused because no lower bound is set.
		assertEquals("请勾选是否需要宽带", ShadowToast.getTextOfLatestToast());
		tap(form, R.id.tv_1_1);
		assertEquals("请先选择下限", ShadowToast.getTextOfLatestToast());

		((CheckBox) form.findViewById(R.id.chkLan)).setChecked(true);
		// With chkLan checked but nothing picked, Search refuses with a toast and starts no
		// activity.
		tap(form, R.id.btnSerach);
		assertEquals("请选择宽带", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(form).getNextStartedActivity());

		// broadband chosen, but the phone is checked with nothing picked
		tap(form, R.id.tv_1);
		// Choosing the first lower bound is enough to satisfy the broadband need, so the refusal
		// now moves on to the checked phone need.
		pickItem(0);
		((CheckBox) form.findViewById(R.id.chkCellPhone)).setChecked(true);
		tap(form, R.id.btnSerach);
		assertEquals("请选择手机", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(form).getNextStartedActivity());
	}

	@Test
	public void theNextPageAsksForPageTwoAndNoMatchClosesTheList() throws Exception {
		// Page answers are registered per page number; the second page holds packages 16 to 18.
		Backend.put("JSONMenuMarket/1.json", packages(1, 15));
		Backend.put("JSONMenuMarket/2.json", packages(16, 18));
		// The list screen is opened directly with a broadband-only intent, bypassing the form.
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MenuMarketingListActivity.class);
		intent.putExtra("chkLan", true).putExtra("needLanDurationMin", "30").putExtra("needLanDurationMax", "")
				.putExtra("needItvQty", "");
		ActivityController<MenuMarketingListActivity> shown = Robolectric.buildActivity(MenuMarketingListActivity.class, intent).setup();
		ListView rows = (ListView) shown.get().findViewById(R.id.listData);
		// fifteen packages and the "next page" row
		assertTrue(Backend.waitFor(() -> count(rows) == 16));
		// Row 15 is the trailing next-page row that follows the fifteen packages.
		click(rows, 15);
		// page 2 appends its three packages and drops the "next page" row
		assertTrue(Backend.waitFor(() -> count(rows) == 18 && rowText(rows, 17).contains("融合套餐18")));
		// Paging here sends pageNum=2, whereas the knowledge search pages by start offset.
		assertTrue(Backend.requests().contains("&pageNum=2"));
		assertTrue(rowText(rows, 14).contains("融合套餐15"));
		// back from a package's detail, the list stays as it was
		click(rows, 0);
		// This lifecycle cycle imitates returning to the list from the package detail opened by
		// the click above.
		shown.pause().stop().restart().start().resume();
		// The wait gives any refetch started by the resume 300 ms to land before the row count is
		// checked.
		long until = System.currentTimeMillis() + 300;
		Backend.waitFor(() -> System.currentTimeMillis() > until);
		assertEquals(18, count(rows));
		// Splitting on "QueryPackages" gives one more piece than there are occurrences. So 2 means
		// only the page-1 and page-2 queries were sent, with none after the restart.
		assertEquals(2, Backend.requests().split("QueryPackages").length - 1);

		// fresh() leaves no canned packages, so the query matches nothing. The list screen then
		// finishes itself and shows a toast.
		Backend.fresh();
		MenuMarketingListActivity none = Robolectric.buildActivity(MenuMarketingListActivity.class, intent).setup().get();
		assertTrue(Backend.waitFor(() -> none.isFinishing()));
		assertEquals("没查找到匹配的数据", ShadowToast.getTextOfLatestToast());
	}
}
