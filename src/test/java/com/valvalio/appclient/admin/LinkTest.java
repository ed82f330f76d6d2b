package com.valvalio.appclient.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.valvalio.appclient.Backend;
import com.valvalio.appclient.activity.ThirdpartyActivity;
import com.valvalio.appclient.activity.maintenance.MSearchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Links from other apps: valvalio://appclient/<screen> and Login_welcome's entry with a phone number. */
@RunWith(RobolectricTestRunner.class)
public class LinkTest {

	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * One login row; its areaName, managerTypeName and managerID make up the managerTypeName0
	 * value checked later, and its staffCode is what the phone-number entry stores.
	 */
	private static final String USER = "[{\"staffCode\":\"zs01\",\"managerTypeID\":\"3\",\"managerID\":\"1001\","
			+ "\"staffID\":\"2001\",\"areaID\":\"301\",\"areaName\":\"鼓楼区\",\"staffName\":\"张三\",\"ifComputer\":\"1\","
			+ "\"managerTypeName\":\"客户经理\",\"latnId\":\"25\",\"sumAreaId\":\"30\",\"areaTypeId\":\"1\","
			+ "\"salesManagerType\":\"1\"}]";

	@Before
	public void serve() throws Exception {
		Backend.fresh();
	}

	/**
	 * Resolving the VIEW Intent first proves the manifest routes the link to ThirdpartyActivity;
	 * the activity is then built from that same Intent.
	 */
	private ThirdpartyActivity link(String uri) {
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		assertEquals(ThirdpartyActivity.class.getName(),
				app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
		return Robolectric.buildActivity(ThirdpartyActivity.class, view).setup().get();
	}

	@Test
	public void aLinkLogsTheNamedUserInAndOpensItsScreen() throws Exception {
		// Stored under the Uname value the link carries.
		Backend.put("JSONLogin/zs01.json", USER);
		ThirdpartyActivity third = link("valvalio://appclient/bsschaxun?Uname=zs01&roleType=1");
		assertTrue(Backend.waitFor(() -> shadowOf(third).peekNextStartedActivity() != null));
		Intent next = shadowOf(third).getNextStartedActivity();
		assertEquals(MSearchActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("stype", 0));
		assertEquals("thirdparty", next.getStringExtra("launch"));
		// roleType=1 in the link is expected to be sent as roleType=zqManager.
		assertTrue(Backend.requests().contains("JSONLogin?Uname=zs01&roleType=zqManager&"));
		SharedPreferences login = app.getSharedPreferences("WADE_MOBILE_STORAGE", 0);
		assertEquals("1001", login.getString("managerID", ""));
		assertEquals("25", login.getString("latnId", ""));
		// Worked value: areaName 鼓楼区, an underscore, managerTypeName 客户经理 and managerID 1001 in
		// brackets.
		assertEquals("鼓楼区_客户经理(1001)", login.getString("managerTypeName0", ""));
	}

	@Test
	public void anUnknownUserOrScreenIsTurnedAway() throws Exception {
		// No login answer is stored for this user, so the not-a-user toast is expected and the
		// activity finishes; the waitFor result is ignored and the toast asserted instead.
		ThirdpartyActivity stranger = link("valvalio://appclient/baobiao?Uname=nobody");
		Backend.waitFor(() -> stranger.isFinishing());
		assertEquals("你不是爱营销的用户，请联系管理员!", ShadowToast.getTextOfLatestToast());
		assertTrue(Backend.requests().contains("JSONLogin?Uname=nobody&queryAreaId="));

		Backend.put("JSONLogin.json", USER);
		// A known user with an unknown screen name is turned away with a different toast.
		ThirdpartyActivity unknown = link("valvalio://appclient/nowhere?Uname=zs01");
		Backend.waitFor(() -> unknown.isFinishing());
		assertEquals("未知的跳转类型，请联系管理员!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anotherAppsEntryWithAPhoneNumberLogsIn() throws Exception {
		// The managerId comes back padded with spaces; the later &managerID=1001& check shows it
		// is trimmed before the login request.
		Backend.put("JSONUserArriveServlet/queryOperationMaintenance.json", "[{\"managerId\":\" 1001 \"}]");
		Backend.put("JSONLogin.json", USER);
		Intent entry = new Intent(app, Login_welcome.class).putExtra("source", "crm").putExtra("acc_nbr_app", "18900000001");
		Login_welcome welcome = Robolectric.buildActivity(Login_welcome.class, entry).setup().get();
		assertTrue(Backend.waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null));
		assertEquals(HomeManagerActivity.class.getName(),
				shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
		String log = Backend.requests();
		assertTrue(log, log.contains("JSONUserArriveServlet?QType=queryOperationMaintenance&mobile=18900000001"));
		assertTrue(log, log.contains("&managerID=1001&"));
		// The staffCode from the login row is saved to preferences.
		assertEquals("zs01", app.getSharedPreferences("WADE_MOBILE_STORAGE", 0).getString("staffCode", ""));
	}
}
