/*
 * Shows the cached SCREEN_GALLERY views in a Gallery through ViewAdapter and returns the tag of
 * the tapped view to the caller as CALLBACK_URL.
 */
package com.valvalio.appclient.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

import com.valvalio.appclient.R;
import com.valvalio.appclient.aid.ExitApplication;
import com.sylaza.wademobile.tools.MobileCache;

public class WebViewGalleryActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// 保存当前activity到集合中
		ExitApplication.getInstance().addActivity(this);

		// Without the cache entry it returns before setting any layout, which also keeps
		// ViewAdapter from reading a missing list.
		if (MobileCache.getInstance().get("SCREEN_GALLERY") == null)
			return;

		// 初始化布局
		super.setContentView(R.layout.gallery);

		Gallery gallery = (Gallery) findViewById(R.id.navGallery);
		ViewAdapter vAdapter = new ViewAdapter(this);
		gallery.setAdapter(vAdapter);

		// 设置item监听器
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView parent, View view, int pos,
					long id) {
				Intent intent = new Intent();
				// Each gallery view needs a non-null tag, whose text becomes the callback URL.
				intent.putExtra("CALLBACK_URL", view.getTag().toString());
				// Result code 0 is sent with the data, then the activity closes.
				setResult(0, intent);
				finish();
			}

		});
	}
}
