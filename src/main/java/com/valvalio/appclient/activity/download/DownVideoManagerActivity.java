/*
 * Download manager screen with an in-progress list and a finished list, both built from the
 * DownLoadFactory maps. initUI copies fileMap into the in-progress list once at start-up. A Timer
 * then posts message 1 every two seconds to the main-thread handler. The handler moves each record
 * found in finishMap from the in-progress list to the finished list, drops its key from fileMap
 * and refreshes both adapters. Tapping either header switches which list is visible, and the timer
 * is cancelled on back or destroy.
 */
package com.valvalio.appclient.activity.download;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.appclient.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 下载管理
 */
public class DownVideoManagerActivity extends Activity implements View.OnClickListener {

    /**
     * The timer runs its task on its own thread, so the task only posts message 1; all list
     * changes happen in the handler on the main thread.
     */
    private Timer timer = new Timer();    //定时器
    private TimerTask task;
    private LinearLayout download_ing_layout;    //正在下载按钮
    private LinearLayout download_finish_layout;
    private ListView downList;                //正在下载列表
    private ListView finishList;            //已下载列表
    private List<DownloadFile> downloadFiles;
    private List<DownloadFile> finishFiles;
    private TextView download_ing_text;
    private TextView download_finish_text;
    private Map<String, DownloadFile> fileMap;
    private Map<String, DownloadFile> finishMap;
    private FileAdapter downFileAdapter;
    private FileAdapter finishFileAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.down_manage_lay);

        initUI();
        task = new TimerTask() {
            @Override
            public void run() {
                //发送消息
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);
            }
        };

        // First tick comes 2000 ms after onCreate, then every 2000 ms until the timer is
        // cancelled.
        timer.schedule(task, 2000, 2000);
    }

    /**
     * Created during activity construction on the main thread, so handleMessage runs there and may
     * touch the lists and adapters.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    downListRefresh();
                    // downFileAdapter stays null when fileMap was empty at start-up.
                    if (downFileAdapter != null) {
                        downFileAdapter.notifyDataSetChanged();
                    }
                    if (finishFileAdapter != null) {
                        finishFileAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    public void initUI() {
        downloadFiles = new ArrayList<DownloadFile>();
        finishFiles = new ArrayList<DownloadFile>();
        downList = (ListView) findViewById(R.id.download_listview);
        finishList = (ListView) findViewById(R.id.download_finish_listview);
        fileMap = DownLoadFactory.getInstance().getFileMap();
        finishMap = DownLoadFactory.getInstance().getFinishMap();
        // Copies the in-progress records once, in the HashMap's unspecified key order. The adapter
        // gets the list itself, so later removals show after notifyDataSetChanged.
        if (fileMap.size() != 0 && fileMap != null) {
            Iterator<String> it = fileMap.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                Log.i("filename", fileMap.get(key).getFileName());
                downloadFiles.add(fileMap.get(key));
            }
            downFileAdapter = new FileAdapter(this, downloadFiles);
            downList.setAdapter(downFileAdapter);
        } else {
            Toast.makeText(getApplicationContext(), "暂无下载任务", Toast.LENGTH_SHORT).show();
        }

        // The finished adapter is always set, starting from an empty list that only
        // downListRefresh fills.
        finishFileAdapter = new FileAdapter(this, finishFiles);
        finishList.setAdapter(finishFileAdapter);


        download_ing_layout = (LinearLayout) findViewById(R.id.download_ing_layout);
        download_finish_layout = (LinearLayout) findViewById(R.id.download_finish_layout);
        download_ing_layout.setOnClickListener(this);
        download_finish_layout.setOnClickListener(this);
        download_ing_text = (TextView) findViewById(R.id.download_ing_text);
        download_finish_text = (TextView) findViewById(R.id.download_finish_text);
    }

    /**
     * For each key in finishMap, the record is removed from both lists and then added to
     * finishFiles once, so repeated ticks never duplicate it. Example: with a.apk finished,
     * downloadFiles [a, b] becomes [b] and finishFiles [] becomes [a]. The next tick removes and
     * re-adds a, leaving [a].
     */
    private void downListRefresh() {
        Iterator<String> it = finishMap.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            Log.i("filename", finishMap.get(key).getFileName());
            downloadFiles.remove(finishMap.get(key));
            finishFiles.remove(finishMap.get(key));
            if (finishMap.get(key) != null) {
                finishFiles.add(finishMap.get(key));
            }
            // Dropping the key from the shared fileMap keeps that map limited to unfinished
            // downloads.
            fileMap.remove(key);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.download_ing_layout:
                downList.setVisibility(View.VISIBLE);
                finishList.setVisibility(View.GONE);
                // The active tab's label is white and the other is grey.
                download_ing_text.setTextColor(Color.parseColor("#ffffff"));
                download_finish_text.setTextColor(Color.parseColor("#bbbbbb"));
                if (downFileAdapter != null) {
                    downFileAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.download_finish_layout:
                downList.setVisibility(View.GONE);
                finishList.setVisibility(View.VISIBLE);
                download_ing_text.setTextColor(Color.parseColor("#bbbbbb"));
                download_finish_text.setTextColor(Color.parseColor("#ffffff"));
                if (finishFileAdapter != null)
                    finishFileAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Stops ticks as soon as back is pressed; onDestroy cancels again, which Timer allows.
            timer.cancel();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        timer.cancel();
        // Drops a tick already queued before cancel, so no refresh runs on a destroyed activity.
        handler.removeMessages(1);
        super.onDestroy();
    }

}
