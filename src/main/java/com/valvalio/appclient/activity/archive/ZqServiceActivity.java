/*
 * Shows one of three query screens inside this activity and swaps between them with footer
 * buttons. Each screen runs as a child activity whose window view is placed in a shared container.
 * onCreate finds the views and wires the buttons. If the launch intent carries stype 3, the second
 * screen opens at once; otherwise the first onResume opens the first screen. The canShow flag
 * links these two paths so only one of them embeds the starting screen.
 */
package com.valvalio.appclient.activity.archive;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.valvalio.appclient.R;
import com.valvalio.appclient.aid.ExitApplication;
import com.valvalio.appclient.tools.ApplicationGlobal;

public class ZqServiceActivity extends ActivityGroup {

	private LinearLayout mainView;
	private Button imagebutton1, imagebutton2, imagebutton3;
	/**
	 * Stays true until a starting screen has been embedded. The stype 3 branch or the first
	 * onResume clears it, so later resumes do not add another view.
	 */
	private boolean canShow = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 去除标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zqserviceactivity);
		ExitApplication.getInstance().addActivity(this);
		// Has to run before touch() and the stype check, since both use the fields it assigns.
		init();

		touch();
		int stype = getIntent().getIntExtra("stype", 0);
		// A missing extra reads as 0, which leaves canShow true so onResume shows the first
		// screen.
		if (stype == 3) {
			canShow = false;

			mainView.removeAllViews();
			imagebutton1.setBackgroundColor(0xFFFFFFFF);
			imagebutton2.setBackgroundColor(0xFF00FF00);
			imagebutton3.setBackgroundColor(0xFFFFFFFF);

			Intent intent = new Intent(this, TroubleTicketsActivity.class);
			// Uses id "sign2", the same one button 2's listener uses, so both paths address the
			// same child in the local activity manager.
			mainView.addView(getLocalActivityManager().startActivity("sign2",
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
					.getDecorView());

		}

	}

	private void touch() {
		imagebutton1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The container is cleared first so only the newly started child's view remains.
				mainView.removeAllViews();
				imagebutton1.setBackgroundColor(0xFF00FF00);
				imagebutton2.setBackgroundColor(0xFFFFFFFF);
				imagebutton3.setBackgroundColor(0xFFFFFFFF);

				Intent intent1 = new Intent(ZqServiceActivity.this,
						ServiceSupportActivity.class);
				// 开始Activity,展示视图
				mainView.addView(getLocalActivityManager().startActivity(
						"sign1",
						intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
						.getDecorView());
			}
		});
		imagebutton2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mainView.removeAllViews();
				imagebutton1.setBackgroundColor(0xFFFFFFFF);
				imagebutton2.setBackgroundColor(0xFF00FF00);
				imagebutton3.setBackgroundColor(0xFFFFFFFF);

				Intent intent2 = new Intent(ZqServiceActivity.this,
						TroubleTicketsActivity.class);
				// 开始Activity,展示视图
				mainView.addView(getLocalActivityManager().startActivity(
						"sign2",
						intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
						.getDecorView());
			}
		});
		imagebutton3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mainView.removeAllViews();

				imagebutton1.setBackgroundColor(0xFFFFFFFF);
				imagebutton2.setBackgroundColor(0xFFFFFFFF);
				imagebutton3.setBackgroundColor(0xFF00FF00);

				Intent intent3 = new Intent(ZqServiceActivity.this,
						SearchServiceObjectActiviy.class);
				// 开始Activity,展示视图
				mainView.addView(getLocalActivityManager().startActivity(
						"sign3",
						intent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
						.getDecorView());
			}
		});
	}

	private void init() {
		mainView = (LinearLayout) findViewById(R.id.addViewLinear);
		imagebutton1 = (Button) findViewById(R.id.footImg1);
		imagebutton1.setBackgroundColor(0xFFFFFFFF);
		imagebutton1.setText("开通单查询");
		imagebutton2 = (Button) findViewById(R.id.footImg2);
		imagebutton2.setBackgroundColor(0xFFFFFFFF);
		imagebutton2.setText("故障单查询");
		imagebutton3 = (Button) findViewById(R.id.footImg3);
		// Hidden from the start, so only the first two buttons are offered, though its colour,
		// label and listener are still set.
		imagebutton3.setVisibility(View.GONE);
		imagebutton3.setBackgroundColor(0xFFFFFFFF);
		imagebutton3.setText("服务对象查询");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (canShow) {
			canShow = false;
			imagebutton1.setBackgroundColor(0xFF00FF00);
			Intent intent1 = new Intent(ZqServiceActivity.this,
					ServiceSupportActivity.class);
			// 开始Activity,展示视图
			mainView.addView(getLocalActivityManager().startActivity("sign1",
					intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
					.getDecorView());

		}
		// When the global flag is set, each resume ends this screen and the process.
		if (ApplicationGlobal.isFinishing) {
			finish();
			System.exit(0);
		}
	}
}
