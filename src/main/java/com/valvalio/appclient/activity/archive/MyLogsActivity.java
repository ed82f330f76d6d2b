/*
 * A menu screen with two tappable rows: one opens the work log, and the other opens the
 * other-station screen in log mode.
 */
package com.valvalio.appclient.activity.archive;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;

/**
 * 我的日志
 */
public class MyLogsActivity extends JSONWadeActivity {
	LinearLayout linear1,linear2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_logs_activity);
		// Views are looked up only after setContentView, because findViewById searches the layout
		// that was just set.
		linear1 = (LinearLayout) findViewById(R.id.linear1);
		linear2 = (LinearLayout) findViewById(R.id.linear2);
		// 跳转到工作日志
		linear1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MyLogsActivity.this, WorkLogMainActivity.class);
				startActivity(intent);
			}
		});
		
		// 以日志模式打开其他岗位页面
		linear2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MyLogsActivity.this, OtherStationActivity.class);
				// Only this entry sets isLog; the work-log entry above starts WorkLogMainActivity
				// with no extras.
				intent.putExtra("isLog", true);
				startActivity(intent);
			}
		});
	}
}
