/*
 * Drives the manager dashboard activity under Robolectric and checks its figures, its bar chart, a
 * switch of dimension with that dimension's trend chart, and the case where no figures come back.
 * The backend answers each request path with the JSON the test puts for it, and it records every
 * request so the query strings can be checked. login() runs before each test and starts from a
 * fresh backend with a logged-in session, so answers and recorded requests never carry over
 * between tests.
 */
package com.valvalio.appclient.activity.home;

import static com.valvalio.appclient.Backend.requests;
import static com.valvalio.appclient.Views.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvalio.appclient.Backend;
import com.valvalio.appclient.R;
import com.valvalio.appclient.Views;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The manager's KPI dashboard (nothing in the app starts it; it stays reachable through the manifest). */
@RunWith(RobolectricTestRunner.class)
public class ManagerMainTest {

	/**
	 * One KPI row, and the asserts show where its fields land: firstKey 10 becomes the monthly
	 * income, secondKey 1000 the year target, fourKey 60.5 the completion percentage and sixKey
	 * -2.5 the deviation. threeKey and fiveKey are not checked here.
	 */
	private static final String KPI = "[{\"firstKey\":\"10\",\"secondKey\":\"1000\",\"threeKey\":\"600\",\"fourKey\":\"60.5\","
			+ "\"fiveKey\":\"58\",\"sixKey\":\"-2.5\"}]";
	/**
	 * Two bar entries; the test only checks that the chart ends up holding one child view, not the
	 * value of each bar.
	 */
	private static final String BARS = "[{\"keyId\":\"鼓楼\",\"secondKey\":\"80\"},{\"keyId\":\"台江\",\"secondKey\":\"90\"}]";

	@Before
	public void login() throws Exception {
		Backend.fresh();
		Backend.loggedIn();
	}

	@Test
	public void dashboardShowsCompletionAndDeviationWithBarAndTrendChartsPerDimension() throws Exception {
		Backend.put("JSONHomePage/serviceFee.json", KPI);
		Backend.put("JSONHomePage/serviceFeeComp.json", BARS);
		// The same row with completion 75 and deviation 3, so the later asserts prove the screen
		// redrew from the broadband answer and did not keep the service-fee figures.
		Backend.put("JSONHomePage/broadbandNew.json", KPI.replace("60.5", "75").replace("-2.5", "3"));
		Backend.put("JSONHomePage/broadbandNewComp.json", BARS);
		Backend.put("JSONHomePage/broadbandNewTrend.json", "[{\"statCycleId\":\"202411\",\"targetValue\":\"50\"},"
				+ "{\"statCycleId\":\"202412\",\"targetValue\":\"70\"}]");
		ManagerMainActivity main = Robolectric.buildActivity(ManagerMainActivity.class).setup().get();
		TextView completion = (TextView) main.findViewById(R.id.service_textView1);
		// The figures load asynchronously, so the test polls until the completion text appears and
		// only then reads the other labels.
		assertTrue(Backend.waitFor(() -> "60.5%".equals(completion.getText().toString())));
		assertEquals("年目标：1000万元", text(main, R.id.service_textView3));
		assertEquals("偏离率：-2.5%", text(main, R.id.service_textView5));
		assertEquals("月收入：10万元", text(main, R.id.service_textView6));
		LinearLayout chart = (LinearLayout) main.findViewById(R.id.chartComp);
		assertTrue(Backend.waitFor(() -> chart.getChildCount() == 1));
		assertTrue(requests().contains("QType=serviceFee&areaId=301&latnId=25&managerId=1001"));
		assertTrue(requests().contains("QType=serviceFeeComp&areaId=301&latnId=25&managerId=1001"));

		// another dimension: its figures and bars, then its trend
		Views.tap(main, R.id.search_button1);
		// The fifth entry of the dimension picker is the one the following title assert shows as
		// broadband development.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
		assertTrue(Backend.waitFor(() -> "75%".equals(completion.getText().toString())));
		assertEquals("偏离率：3%", text(main, R.id.service_textView5));
		assertEquals("宽带发展", text(main, R.id.tv_title));
		assertTrue(Backend.waitFor(() -> requests().contains("QType=broadbandNewComp")));
		// The trend tab sends its own query; afterwards the chart still holds exactly one child,
		// which is now the trend view.
		Views.tap(main, R.id.tv_trend);
		assertTrue(Backend.waitFor(() -> requests().contains("QType=broadbandNewTrend&areaId=301")));
		assertTrue(Backend.waitFor(() -> chart.getChildCount() == 1 && chart.getChildAt(0) != null
				&& requests().contains("broadbandNewTrend")));
	}

	@Test
	public void aDimensionWithoutFiguresSaysNothingWasFound() throws Exception {
		// Nothing is put for serviceFee in this test, so the first query finds no row.
		ManagerMainActivity main = Robolectric.buildActivity(ManagerMainActivity.class).setup().get();
		assertTrue(Backend.waitFor(() -> "未找到相关数据!".equals(ShadowToast.getTextOfLatestToast())));
		// When no figures come back, the completion label keeps its empty text.
		assertEquals("", text(main, R.id.service_textView1));
	}
}
