/*
 * Shows a list of data target types loaded asynchronously with AbHttpUtil from the QDataTargetType
 * query, and opens DataTargetSubListActivity for the tapped type. The success callback turns each
 * JSON object into a map holding targetId and targetName, appends it to mList, and sets a new
 * adapter over that same list. The click listener reads mList by position, which matches the
 * adapter's rows because both share one list. A failed request or an unparsable reply is only
 * logged, and the list stays empty.
 */
package com.valvalio.appclient.admin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.tools.JsonAConUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataTargetActivity extends JSONWadeActivity {

    private static final String TAG = "DataTargetActivity";

    /**
     * Obtained in onCreate with debug logging on; it must exist before initListDataTargetTypeData
     * runs.
     */
    private AbHttpUtil mAbHttpUtil = null;

    private ListView listDataTargetType;

    /**
     * Shared with the adapter by reference and never cleared, so each call to
     * initListDataTargetTypeData appends another full copy of the rows.
     */
    private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_target);

        listDataTargetType = (ListView) findViewById(R.id.list_data_target_type);

        mAbHttpUtil = AbHttpUtil.getInstance(this);
        mAbHttpUtil.setDebug(true);

         initMenu(DataTargetActivity.this, 3);


        // The click listener is attached right away, but rows exist only after the success
        // callback sets the adapter, so no click can arrive before data is there.
        initListDataTargetTypeData();
        listDataTargetType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intentGoToDetail = new Intent(DataTargetActivity.this, DataTargetSubListActivity.class);
                // optString stored "" for a missing name or id, so toString never sees null here.
                intentGoToDetail.putExtra("targetName" , mList.get(position).get("targetName").toString());
                intentGoToDetail.putExtra("targetId" , mList.get(position).get("targetId").toString());
                startActivity(intentGoToDetail);
            }
        });
    }

    public void initListDataTargetTypeData() {

        String urlStr = JsonAConUtil.ServletUrl + "JSONData?queryType=QDataTargetType";
        mAbHttpUtil.get(urlStr, new AbStringHttpResponseListener() {

            // 获取数据成功会调用这里
            @Override
            public void onSuccess(int statusCode, String content) {
                Log.d(TAG, "onSuccess" + content);
                try {
                    JSONArray jsonArrayDataTargetType = new JSONArray(content);
                    // An empty array still leads to an adapter being set, showing an empty list.
                    if (jsonArrayDataTargetType.length() > 0) {
                        for(int i=0; i<jsonArrayDataTargetType.length(); i++){
                            Map<String, Object> map = new HashMap<String, Object>();
                            JSONObject obj = (JSONObject) jsonArrayDataTargetType.get(i);
                            map.put("targetId" , obj.optString("targetId"));
                            map.put("targetName" , obj.optString("targetName"));
                            mList.add(map);
                        }
                    }
                    // A new adapter is made on every success, over the same shared list.
                    DataTargetTypeListAdapter dataTargetTypeListAdapter = new DataTargetTypeListAdapter(DataTargetActivity.this, mList);
                    listDataTargetType.setAdapter(dataTargetTypeListAdapter);
                } catch (JSONException e) {
                    Log.d(TAG, "JSONException" + e.toString());
                }
            }

            // 开始执行前
            @Override
            public void onStart() {
                Log.d(TAG, "onStart");
            }

            // 失败，调用
            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                Log.d(TAG, "onFailure");
            }


            // 完成后调用，失败，成功
            @Override
            public void onFinish() {
                Log.d(TAG, "onFinish");
            }
        });
    }





    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.data_target, menu);
        return true;
    }


    public class DataTargetTypeListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        /**
         * The initial empty list is replaced by the constructor argument, which is the activity's
         * own mList.
         */
        private List<Map<String,Object>> mList = new ArrayList<Map<String,Object>>();

        public DataTargetTypeListAdapter(Context context, List<Map<String,Object>> mList) {
            this.mInflater = LayoutInflater.from(context);
            this.mList = mList;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as its id.
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            int len = getCount();

            if (len == 0) {
                return null;
            }

            // A recycled row carries its holder in the tag, so findViewById runs only when a row
            // is first inflated.
            ViewHolder holder = null;
            if (convertView == null) {

                convertView = mInflater.inflate(R.layout.data_target_type_list_view, null);
                holder = new ViewHolder();
                holder.dataTargetType = (TextView) convertView.findViewById(R.id.data_target_type);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Map<String,Object> bean = mList.get(position);
            // targetName is "" rather than null when the reply lacked it, because optString filled
            // the map.
            holder.dataTargetType.setText(bean.get("targetName").toString());

            return convertView;
        }
    }

    /**
     * 类ViewHolder用于缓存控件
     */
    public static class ViewHolder {
        private TextView dataTargetType;
    }
}
