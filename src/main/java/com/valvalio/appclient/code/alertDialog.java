/*
 * Shows a fixed help text on gesture passwords in a dialog-styled screen that closes when OK is
 * pressed.
 */
package com.valvalio.appclient.code;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.valvalio.appclient.R;

/**
 * 手势密码界面“操作”按钮打开的说明框（对话框样式的Activity），讲如何设置、使用手势密码。
 * 锁定次数与秒数取自 GestureCode 用的同一组字符串（sign_failNum、sign_seconds）。
 */
public class alertDialog extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so the window is created with the dialog style.
		setTheme(android.R.style.Theme_Dialog);
		super.onCreate(savedInstanceState);
		// Android requires this call before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alert_dialog);

		TextView message = (TextView) findViewById(R.id.alert_message);
		// The count and the seconds come from string resources, so changing those resources
		// changes this text too.
		message.setText("1. 首次登录时，在九宫格上连续连接至少4个点绘制手势，再绘制一次相同的手势即完成设置；\n"
				+ "2. 以后进入时，绘制已设置的手势即可自动登录；\n"
				+ "3. 连续绘制错误" + getString(R.string.sign_failNum) + "次后，需等待"
				+ getString(R.string.sign_seconds) + "秒才能重试；\n"
				+ "4. 在“更多”中可以修改手势密码。");

		Button ok = (Button) findViewById(R.id.alert_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
