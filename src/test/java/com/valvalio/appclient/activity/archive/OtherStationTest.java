/*
 * Tests switching to another manager's post under Robolectric against the canned Backend. The
 * switch screen is reached from Main_more and lists areas as an expandable tree, or searches staff
 * by a typed name. An area's detail lists its managers, and picking one logs in as that manager.
 * The login answer is written to the WADE_MOBILE_STORAGE preferences, and the screen that opens
 * next depends on that answer. setUp shares the canned area, manager and login answers across the
 * tests, and individual tests override them where needed.
 */
package com.valvalio.appclient.activity.archive;

import static com.valvalio.appclient.Views.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.appclient.Backend;
import com.valvalio.appclient.R;
import com.valvalio.appclient.Views;
import com.valvalio.appclient.activity.maintenance.M_MainMenuActivity;
import com.valvalio.appclient.admin.HomeManagerActivity;
import com.valvalio.appclient.admin.Main_more;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Switching post: the area tree or a typed staff name, then a manager, whose login opens his home. */
@RunWith(RobolectricTestRunner.class)
public class OtherStationTest {

	/**
	 * A login answer with four format slots: managerID, staffName, areaTypeId and an optional
	 * trailing JSON field. Manager 1002 gets areaTypeId 1 plus salesManagerType and lands on
	 * HomeManagerActivity. Manager 1003 gets areaTypeId 27 with no extra field and lands on
	 * M_MainMenuActivity.
	 */
	private static final String LOGIN = "[{\"staffCode\":\"ls02\",\"passWord\":\"p\",\"managerID\":\"%s\",\"managerTypeID\":\"2\","
			+ "\"SID\":\"s\",\"staffID\":\"2002\",\"areaID\":\"3012\",\"staffName\":\"%s\",\"fullAreaName\":\"鼓楼二片\","
			+ "\"ifComputer\":\"1\",\"managerTypeName\":\"片区经理\",\"areaName\":\"鼓楼二片\",\"latnId\":\"25\","
			+ "\"sumAreaId\":\"30\",\"relaMobile\":\"13900000002\",\"areaTypeId\":\"%s\"%s}]";

	@Before
	public void setUp() throws Exception {
		Backend.fresh();
		Backend.loggedIn();
		// The phone-state permission and subscriber ID let the login request carry
		// imsi=460001234567890, which the first test asserts.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class))
				.setSubscriberId("460001234567890");
		// The same two-area answer serves every QueryOtherStation request, so expanding a node
		// inserts these same two areas under it.
		Backend.put("JSONData/QueryOtherStation.json",
				"[{\"AreaID\":\"3011\",\"AreaName\":\"鼓楼一片\"},{\"AreaID\":\"3012\",\"AreaName\":\"鼓楼二片\"}]");
		Backend.put("JSONData/QueryStation.json",
				"[{\"managerID\":\"1002\",\"managerName\":\"李四\"},{\"managerID\":\"1003\",\"managerName\":\"王五\"}]");
		// Login answers are registered per managerID. A manager with no entry here, such as 1009
		// in the last test, gets no login answer.
		Backend.put("JSONLogin/1002.json", String.format(LOGIN, "1002", "李四", "1", ",\"salesManagerType\":\"2\""));
		Backend.put("JSONLogin/1003.json", String.format(LOGIN, "1003", "王五", "27", ""));
	}

	/**
	 * Reaches the switch screen the way a user does, from Main_more's relativeLayout5 row, and
	 * asserts that this row targets OtherStationActivity.
	 */
	private OtherStationActivity openFromMore() {
		Main_more more = Robolectric.buildActivity(Main_more.class).setup().get();
		tap(more, R.id.relativeLayout5);
		Intent intent = shadowOf(more).getNextStartedActivity();
		assertEquals(OtherStationActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(OtherStationActivity.class, intent).setup().get();
	}

	@Test
	public void areaTreeThenManagerLogsInAsHimAndOpensTheManagerHome() throws Exception {
		OtherStationActivity station = openFromMore();
		ListView tree = (ListView) station.findViewById(R.id.pullDownListView);
		// The root query asks for areaId=301 and shows the two canned areas.
		assertTrue(Backend.waitFor(() -> tree.getAdapter().getCount() == 2));
		assertTrue(Backend.requests().contains("queryType=QueryOtherStation&areaId=301"));
		// Idling the main looper lets the ListView lay out its children before getChildAt reads
		// them.
		shadowOf(Looper.getMainLooper()).idle();
		View row = tree.getChildAt(1);
		assertEquals("鼓楼二片", ((TextView) row.findViewById(R.id.text)).getText().toString());

		// opening a node puts its sub-areas under it
		Views.tap(tree.getChildAt(0).findViewById(R.id.layout1));
		assertTrue(Backend.waitFor(() -> tree.getAdapter().getCount() == 4));
		assertTrue(Backend.requests().contains("queryType=QueryOtherStation&areaId=3011"));

		// the detail icon of 鼓楼二片, now the fourth row
		shadowOf(Looper.getMainLooper()).idle();
		row = tree.getChildAt(3);
		assertEquals("鼓楼二片", ((TextView) row.findViewById(R.id.text)).getText().toString());
		// The row's detail icon starts the detail screen, passing that area's areaId and the
		// latnId.
		Views.tap(row.findViewById(R.id.spinnerImageView));
		Intent intent = shadowOf(station).getNextStartedActivity();
		assertEquals("3012", intent.getStringExtra("areaId"));
		assertEquals("25", intent.getStringExtra("latnId"));
		OtherStationDetailActivity detail = Robolectric.buildActivity(OtherStationDetailActivity.class, intent)
				.setup().get();
		ListView managers = (ListView) detail.findViewById(R.id.pullDownListView);
		// The adapter is still null until the manager answer arrives, hence the null check inside
		// the wait.
		assertTrue(Backend.waitFor(() -> managers.getAdapter() != null && managers.getAdapter().getCount() == 2));
		// getView builds the first row directly from the adapter instead of relying on the list's
		// layout.
		View first = managers.getAdapter().getView(0, null, managers);
		assertEquals("李四", ((TextView) first.findViewById(R.id.list_priority_value)).getText().toString());
		assertTrue(Backend.requests().contains("queryType=QueryStation&areaId=3012&latnID=25"));

		managers.performItemClick(first, 0, 0);
		// A one-element array lets the lambda keep the started intent, because a lambda may only
		// capture effectively final locals.
		Intent[] home = new Intent[1];
		assertTrue(Backend.waitFor(() -> (home[0] = shadowOf(detail).getNextStartedActivity()) != null));
		assertEquals(HomeManagerActivity.class.getName(), home[0].getComponent().getClassName());
		assertTrue(Backend.requests().contains("JSONLogin?managerID=1002&sType=Android&sVersion=1.0&imsi=460001234567890"));
		// The login answer is stored in these preferences. managerTypeName0 is built as areaName,
		// an underscore, managerTypeName, then the managerID in parentheses.
		SharedPreferences s = RuntimeEnvironment.getApplication().getSharedPreferences("WADE_MOBILE_STORAGE", 0);
		assertEquals("1002", s.getString("managerID", ""));
		assertEquals("李四", s.getString("staffName", ""));
		assertEquals("鼓楼二片_片区经理(1002)", s.getString("managerTypeName0", ""));
		// After the home screen is started, the detail screen finishes itself.
		assertTrue(detail.isFinishing());
	}

	@Test
	public void typedNameThenManagerOfAClerkAreaOpensTheMaintenanceMenu() throws Exception {
		Backend.put("JSONData/QueryStationFromName.json",
				"[{\"managerID\":\"1002\",\"managerName\":\"李四\"},{\"managerID\":\"1003\",\"managerName\":\"王五\"}]");
		OtherStationActivity station = openFromMore();
		((EditText) station.findViewById(R.id.edit_name)).setText("王");
		// A ProgressDialog is an AlertDialog too, so the wait skips past it until the name-search
		// picker appears.
		Views.tap(station, R.id.iv);
		assertTrue(Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)));
		AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("王五", shadowOf(pick).getItems()[1].toString());
		assertTrue(Backend.requests().contains("queryType=QueryStationFromName&areaID=301&latnID=25"));
		// Item 1 is 王五, manager 1003. His areaTypeId 27 leads to the maintenance menu instead of
		// the manager home.
		shadowOf(pick).clickOnItem(1);
		Intent[] home = new Intent[1];
		assertTrue(Backend.waitFor(() -> (home[0] = shadowOf(station).getNextStartedActivity()) != null));
		assertEquals(M_MainMenuActivity.class.getName(), home[0].getComponent().getClassName());
		assertEquals("27", RuntimeEnvironment.getApplication().getSharedPreferences("WADE_MOBILE_STORAGE", 0)
				.getString("areaTypeId", ""));
	}

	@Test
	public void noManagersOrAFailedLoginSayWhy() throws Exception {
		// An empty manager list is reported with a toast.
		Backend.put("JSONData/QueryStation.json", "[]");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtherStationDetailActivity.class)
				.putExtra("areaId", "3011").putExtra("latnId", "25");
		Robolectric.buildActivity(OtherStationDetailActivity.class, intent).setup();
		assertTrue(Backend.waitFor(() -> "无下级经理可以切换!".equals(ShadowToast.getTextOfLatestToast())));

		// Manager 1009 has no registered login answer, so the login after the click fails.
		Backend.put("JSONData/QueryStation.json", "[{\"managerID\":\"1009\",\"managerName\":\"赵六\"}]");
		OtherStationDetailActivity detail = Robolectric.buildActivity(OtherStationDetailActivity.class, intent)
				.setup().get();
		ListView managers = (ListView) detail.findViewById(R.id.pullDownListView);
		assertTrue(Backend.waitFor(() -> managers.getAdapter() != null && managers.getAdapter().getCount() == 1));
		// The click passes a null view, which is enough for the screen to act on position 0.
		managers.performItemClick(null, 0, 0);
		assertTrue(Backend.waitFor(() -> "切换岗位异常，请重试!".equals(ShadowToast.getTextOfLatestToast())));
		// The looper is flushed so that any pending activity start would already be recorded when
		// the test asserts there is none.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, shadowOf(detail).getNextStartedActivity());
	}
}
