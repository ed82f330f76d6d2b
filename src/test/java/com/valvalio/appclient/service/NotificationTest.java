/*
 * Exercises two notification paths end to end under Robolectric against the Backend helper. In the
 * first, the launch screen starts MessageService by its action. The service polls for pending push
 * messages with the stored managerID, posts the first one as a notification that reopens
 * Login_welcome, and reports that message's id back. In the second, SettingActivity's dialog
 * stores the interval in milliseconds and its checkbox starts NotificationService, which posts a
 * nearby-grid notice once the interval passes on the main looper. The BROADCAST_START and
 * BROADCAST_STOP broadcasts post the notice at once or end the sending.
 */
package com.valvalio.appclient.service;

import static com.valvalio.appclient.Backend.requests;
import static com.valvalio.appclient.Views.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.valvalio.appclient.Backend;
import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.archive.SettingActivity;
import com.valvalio.appclient.activity.home.QueryCommonActivity;
import com.valvalio.appclient.admin.Login_welcome;
import com.valvalio.appclient.tools.ApplicationGlobal;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Notifications: the pushed messages of MessageService, the nearby-grid notice of NotificationService. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

	/**
	 * Robolectric's application, used for preferences, broadcasts and the notification manager.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Fetched anew on each call, so waitFor conditions see notifications as soon as they are
	 * posted.
	 */
	private ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	@Test
	public void theServiceStartedAtLaunchPostsTheFirstPendingMessage() throws Exception {
		Backend.fresh();
		Backend.loggedIn();
		// This is the manager id that the poll sends as managerId=1001. It is stored before the
		// service is created, which copies it into JSONWadeService.logLoginInfo.
		app.getSharedPreferences("WADE_MOBILE_STORAGE_APP", 0).edit().putString("managerID", "1001").commit();
		// Two pending messages; only the first, P7, is expected to be posted and marked as pushed.
		Backend.put("JSONMessagePush/queryMcspPushMessage.json", "[{\"PUSH_ID\":\"P7\",\"MESSAGE_TITLE\":\"欠费提醒\","
				+ "\"MESSAGE_DESC\":\"3户欠费\"},{\"PUSH_ID\":\"P8\",\"MESSAGE_TITLE\":\"新工单\",\"MESSAGE_DESC\":\"1张\"}]");

		Login_welcome welcome = Robolectric.buildActivity(Login_welcome.class).setup().get();
		// Creating the launch screen starts a service by implicit action, and the manifest must
		// resolve that action to MessageService.
		Intent start = shadowOf(welcome).getNextStartedService();
		assertEquals("com.push.action.MY_SERVICE", start.getAction());
		assertEquals(MessageService.class.getName(), app.getPackageManager().resolveService(start, 0).serviceInfo.name);

		// interval is static. Lowering it to 20 makes the poll come round quickly here, and the
		// finally block puts back 60000 so later tests do not inherit the short value.
		MessageService.interval = 20;
		MessageService service = Robolectric.buildService(MessageService.class, start).create().get();
		assertEquals("1001", JSONWadeService.logLoginInfo.getManagerID());
		assertEquals("1", JSONWadeService.logLoginInfo.getManagerTypeID());
		try {
			// Waits for both the posted notification and the P7 update request, since the service
			// posts and reports from its messageThread rather than the test's thread.
			assertTrue(Backend.waitFor(() -> notifications().size() > 0 && requests().contains("pushId=P7")));
		} finally {
			// The poll runs in the service's messageThread, and clearing that thread's isRunning
			// field by reflection is how the test ends it before moving on.
			Object poll = ReflectionHelpers.getField(service, "messageThread");
			ReflectionHelpers.setField(poll, "isRunning", false);
			MessageService.interval = 60000;
		}
		Notification pushed = notifications().getAllNotifications().get(0);
		assertEquals("欠费提醒", pushed.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("3户欠费", pushed.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The notification's PendingIntent reopens the launch screen.
		Intent open = shadowOf(pushed.contentIntent).getSavedIntent();
		assertEquals(Login_welcome.class.getName(), open.getComponent().getClassName());
		String log = Backend.requests();
		// The log is the assertion message, so a failed match prints every request seen. The poll
		// URL carries latnId 25 and the stored managerId.
		assertTrue(log, log.contains("JSONMessagePush?QType=queryMcspPushMessage&latnId=25&managerId=1001"));
		assertTrue(log, log.contains("JSONMessagePush?QType=updateMcspPushMessageIsPush&pushId=P7"));
	}

	@Test
	public void settingsSetTheIntervalAndStartTheNearbyGridNotice() throws Exception {
		Backend.fresh();
		Backend.loggedIn();
		// SettingActivity keeps the interval under time and the on/off switch under service_state
		// in this preference file.
		SharedPreferences time = app.getSharedPreferences("TIMESETTING", 0);
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();

		// the interval: 0 is refused, 5 minutes are kept in milliseconds
		tap(setting, R.id.timeSettingEditText);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) ask.findViewById(R.id.dialogtimesetting)).setText("0");
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the tasks queued on the main looper, so the click's toast or saved value is in
		// place before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("时间不能为空或0，请重新设置", ShadowToast.getTextOfLatestToast());
		tap(setting, R.id.timeSettingEditText);
		ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) ask.findViewById(R.id.dialogtimesetting)).setText("5");
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Five minutes are stored as 5 × 60 × 1000 = 300000 milliseconds, while the field shows
		// the minutes with their unit.
		assertEquals(300000, time.getInt("time", 0));
		assertEquals("5(分钟)", ((EditText) setting.findViewById(R.id.timeSettingEditText)).getText().toString());

		// on: the service starts, and after the interval posts the notice that opens the nearby grids
		tap(setting, R.id.checkBox);
		// Checking the box stores service_state true and starts the service by its start action.
		assertTrue(time.getBoolean("service_state", false));
		Intent start = shadowOf(setting).getNextStartedService();
		assertEquals("com.valvalio.appclient.NotificationService.start", start.getAction());
		// startCommand(0, 1) delivers the start intent with no flags and start id 1, as the system
		// would after startService.
		Robolectric.buildService(NotificationService.class, start).create().startCommand(0, 1);
		// Four minutes of main-looper time bring no notice, and one more minute (five in all)
		// brings it, matching the 300000 ms interval.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
		assertEquals(0, notifications().size());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		Notification notice = notifications().getNotification(0);
		assertEquals("附近网格信息改变，点击查看", notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent open = shadowOf(notice.contentIntent).getSavedIntent();
		assertEquals(QueryCommonActivity.class.getName(), open.getComponent().getClassName());
		// The notice opens QueryCommonActivity with the nearby-grid query name and its title as
		// extras.
		assertEquals("QNearbyGrid", open.getStringExtra("url"));
		assertEquals("附近网格", open.getStringExtra("urlName"));

		// the receiver: start posts the notice at once, stop ends the sending, a later start sends again
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Clearing the posted notice means size() == 1 below counts only what the broadcast posts.
		manager.cancelAll();
		app.sendBroadcast(new Intent(ApplicationGlobal.BROADCAST_START));
		// Polled with waitFor rather than read at once, since the notice is posted only after the
		// broadcast is handled.
		assertTrue(Backend.waitFor(() -> notifications().size() == 1));
		app.sendBroadcast(new Intent(ApplicationGlobal.BROADCAST_STOP));
		shadowOf(Looper.getMainLooper()).idle();
		// Cleared again after stop, so the notice counted next can only come from the restart.
		manager.cancelAll();
		app.sendBroadcast(new Intent(ApplicationGlobal.BROADCAST_START));
		assertTrue(Backend.waitFor(() -> notifications().size() == 1));

		// off
		tap(setting, R.id.checkBox);
		// Unchecking clears service_state and the box, and stops the service with the same action
		// that started it.
		assertFalse(time.getBoolean("service_state", true));
		assertFalse(((CheckBox) setting.findViewById(R.id.checkBox)).isChecked());
		assertEquals(start.getAction(), shadowOf(setting).getNextStoppedService().getAction());
	}
}
