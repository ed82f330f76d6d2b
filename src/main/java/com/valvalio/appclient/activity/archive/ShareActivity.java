/*
 * Shares a fixed text by SMS: the button launches the messaging app with the layout's two text
 * views joined by a colon as the body. Before the message app opens, addMyPoints makes a
 * fire-and-forget server call on a worker thread.
 */
package com.valvalio.appclient.activity.archive;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;

/**
 *分享
 */
public class ShareActivity extends JSONWadeActivity {
	private Button bt_share;
	private String contents;
	private TextView textview01,textview02;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share);
		bt_share = (Button) findViewById(R.id.bt_share);
		initMenu(this, 3);
		textview01 = (TextView) findViewById(R.id.textView1);
		textview02 = (TextView) findViewById(R.id.textView2);
		// Built once, at creation time, from the texts in the layout.
		contents = textview01.getText().toString()+":"+textview02.getText().toString();
		
		bt_share.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Starts a thread and returns at once, so the SMS screen opens without waiting for
				// the server.
				addMyPoints();
				// An "smsto:" address with no number opens the composer with no recipient and the
				// body filled in.
				Uri uri = Uri.parse("smsto:");    
				Intent it = new Intent(Intent.ACTION_SENDTO, uri);    
				it.putExtra("sms_body",contents);    
				startActivity(it); 
			}
		});
	}
	
	/**
	 * 调用积分接口
	 */
	public void addMyPoints() {
		new Thread(){
			public void run() {
				super.run();
				try {
					// The reply is only logged; a failure is printed and otherwise ignored.
					String body = getBody("IMCss?QType=I&sqlName=shareSmStoGetMyPoints");
					Log.d("body", body);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				
			};
		}.start();
		
	}
	

}
