/*
 * Shows the room list held by ListFactory in a grid and returns the tapped room to the activity
 * that started this one. A tap puts the room id, the part of that id after its first "-" as
 * tenementId, and cellNo into the result intent, sets result code 5 and finishes. Tapping the
 * reminder text explains what the room colours mean.
 */
package com.valvalio.appclient.activity.grid;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.aid.ExitApplication;
import com.valvalio.appclient.tools.ListFactory;

import java.util.List;
import java.util.Map;

public class SweepRoomActivity extends JSONWadeActivity implements MenuItem.OnMenuItemClickListener {
    private List<Map<String, Object>> list_roomInfo;
    private GridView mGridView ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering with ExitApplication's shared instance puts this screen in the set of
        // activities it tracks.
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.sweep_floorroom);
        list_roomInfo = ListFactory.getInstance().getRoomList();
        initView();
    }
    
    private void initView(){
		mGridView = (GridView) findViewById(R.id.gridView1);
		SweepRoomAdapter adapter = new SweepRoomAdapter(this, list_roomInfo);
		mGridView.setAdapter(adapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				String roomId = list_roomInfo.get(position).get("tenementId").toString();
				String cellNo = list_roomInfo.get(position).get("cellNo").toString();
				// 房间编号中“-”之后的部分作为住户编号
				String tenementId = roomId;
				// indexOf finds the first dash, so "A-1-2" gives tenementId "1-2". An id without a
				// dash is returned whole as tenementId.
				int r = roomId.indexOf("-");
				if (-1 != r)
					tenementId = roomId.substring(r + 1);
                // 将所选房间信息返回给调用方
				Intent intent = new Intent();
				intent.putExtra("tenementId", tenementId);
				intent.putExtra("cellNo", cellNo);
				intent.putExtra("roomId", roomId);
				// The caller's onActivityResult receives resultCode 5 together with these three
				// extras.
				setResult(5, intent);
				finish();
			}
		});
		TextView remind = (TextView)findViewById(R.id.remind);
		remind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		     Toast.makeText(SweepRoomActivity.this,"灰色是已被认领过的房间,蓝色是未被认领的房间!",Toast.LENGTH_LONG).show();
			}
		});
	} 
}
