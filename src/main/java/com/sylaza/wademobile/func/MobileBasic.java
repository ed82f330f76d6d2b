/*
 * Exposes device features to the web page: notification beeps, vibration, page loading, phone
 * calls and SMS. execute parses params as a JSON array, maps the action name onto Function and
 * passes the positional arguments to the matching method. It returns a bare OK result with no
 * payload. Any parse error, unknown action or failing call is caught, shown as a tip and returned
 * as ERROR with the exception message.
 */
package com.sylaza.wademobile.func;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.telephony.SmsManager;

import com.sylaza.wademobile.basic.WadeMobileActivity;
import com.sylaza.wademobile.frame.Plugin;
import com.sylaza.wademobile.frame.PluginResult;
import com.sylaza.wademobile.frame.PluginResult.Status;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Comments 基础插件 beep/shock/loadUrl/call/sms
 */
public class MobileBasic extends Plugin {

	public MobileBasic(WadeMobileActivity context) {
		super(context);
	}

	@Override
	public PluginResult execute(String action, String params, String callback, long waitoutTime) {
		PluginResult res = null;
		Status status = Status.OK;
		try {
			JSONArray args = new JSONArray(params);
			// Enum.valueOf is case-sensitive and throws IllegalArgumentException for any name not
			// in Function, which the catch below turns into an ERROR result.
			Function func = Enum.valueOf(Function.class, action);
			switch (func) {
			case beep:
				long time = args.getLong(0);
				beep(time);
				break;
			case shock:
				shock(args.getLong(0));
				break;
			case loadUrl:
				loadUrl(args.getString(0), args.optJSONObject(1));
				break;
			case call:
				call(args.getString(0), args.getInt(1));
				break;
			case sms:
				// Arguments are positional: number, message text, then the flag that picks direct
				// sending or the messaging app.
				sms(args.getString(0), args.getString(1) == null ? "" : args.getString(1), args.getInt(2));
				break;
			}
			res = new PluginResult(status);
		} catch (Exception e) {
			context.tip(e.getMessage());
			res = new PluginResult(Status.ERROR, e.getMessage());
		}
		return res;
	}

	@Override
	public boolean isSynchronized(String action) {
		return false;
	}

	/**
	 * Flag 1 uses ACTION_DIAL, which opens the dialer with the number filled in and leaves the
	 * user to press call. Any other value uses ACTION_CALL, which places the call at once and
	 * needs the CALL_PHONE permission.
	 */
	public void call(String sn, int flag) {
		if (flag == 1) {
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + sn));
			context.startActivity(intent);
		} else {
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + sn));
			context.startActivity(intent);
		}
	}

	/**
	 * Flag 1 sends from this app through SmsManager without user interaction. Any other value
	 * opens the messaging app with the number and body filled in.
	 */
	public void sms(String sn, String message, int flag) {
		if (flag == 1) {
			Intent it = new Intent(Intent.ACTION_SENDTO);
			SmsManager manager = SmsManager.getDefault();
			PendingIntent pi = PendingIntent.getActivity(context, 0, it, 0);
			// Text longer than 70 characters is split by divideMessage, and each part is sent as
			// its own message. A 150-character text therefore goes out in several parts, while a
			// 70-character one goes out whole.
			if (message.length() > 70) {
				ArrayList<String> msgs = manager.divideMessage(message);
				for (String msg : msgs) {
					manager.sendTextMessage(sn, null, msg, pi, null);
				}
			} else {
				manager.sendTextMessage(sn, null, message, pi, null);
			}
			// The tip shows at most the first 30 characters plus an ellipsis, so a 45-character
			// text shows 30. It appears once the sends are handed to SmsManager, not on delivery.
			message = message.length() > 30 ? message.substring(0, 30) + "……" + "\nSend Message Success!" : message + "\nSend Message Success!";
			context.tip(message);
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("sms:" + sn));
			intent.putExtra("address", sn);
			intent.putExtra("sms_body", message);
			intent.setType("vnd.android-dir/mms-sms");
			context.startActivity(intent);
		}
	}

	/**
	 * Plays the default notification sound count times, one after another, and blocks the calling
	 * thread. Each play is polled every 100 ms until it stops or its 5000 ms budget runs out. A
	 * count of zero or less, or no notification ringtone, plays nothing.
	 */
	public void beep(long count) {
		Uri ringTone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		Ringtone notification = RingtoneManager.getRingtone(context, ringTone);
		if (notification == null) {
		} else {
			for (long i = 0; i < count; i++) {
				notification.play();
				long timeout = 5000;
				while (notification.isPlaying() && (timeout > 0)) {
					timeout = timeout - 100;
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
					}
				}
			}
		}
	}

	public void shock(long time) {
		// Clamps the duration to 500–10000 ms, so 200 becomes 500 and 20000 becomes 10000.
		if (time < 500) {
			time = 500;
		} else if (time > 10000) {
			time = 10000;
		}
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(time);
	}

	/**
	 * Each prop except "wait" is copied into the activity's intent extras, but only String,
	 * Boolean and Integer values. Nested objects, arrays and doubles are skipped. "wait" is a
	 * delay in milliseconds that blocks the thread before loading, so {"wait":1000,"user":"a"}
	 * adds extra user and waits one second.
	 */
	public void loadUrl(String url, JSONObject props) throws JSONException {
		int wtime = 0;
		if (props != null) {
			JSONArray keys = props.names();
			// names() returns null for an empty JSONObject, hence the null check.
			for (int i = 0; keys != null && i < keys.length(); i++) {
				String key = keys.getString(i);
				if (key.equals("wait")) {
					wtime = props.getInt(key);
				} else {
					Object value = props.get(key);
					if (value == null) {
					} else if (value.getClass().equals(String.class)) {
						context.getIntent().putExtra(key, (String) value);
					} else if (value.getClass().equals(Boolean.class)) {
						context.getIntent().putExtra(key, (Boolean) value);
					} else if (value.getClass().equals(Integer.class)) {
						context.getIntent().putExtra(key, (Integer) value);
					}
				}
			}
		}
		if (wtime > 0) {
			try {
				Thread.sleep(wtime);
			} catch (InterruptedException e) {
			}
		}
		context.loadUrl(getWebView(), url);
	}

	public enum Function {
		beep, shock, loadUrl, call, sms
	}
}
