/*
 * Shows a server-provided video catalogue, plays the newest or a tapped video, and starts
 * downloads, all on one screen. onCreate builds the views and then starts two background queries.
 * Their results come back through mHandler: what 1 plays the newest video, what 6 groups the full
 * list into type groups for two adapters, and what 7 shows a no-video toast. A tap in the play
 * list plays that child and records its position for highlighting. A tap in the download list
 * starts a DownFileTask with the shared download maps. viewFlag records which list is showing; the
 * download icon switches it and the back key reverts it.
 */
package com.valvalio.appclient.activity.archive;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.activity.download.DownFileTask;
import com.valvalio.appclient.activity.download.DownLoadFactory;
import com.valvalio.appclient.activity.download.DownVideoManagerActivity;
import com.valvalio.appclient.activity.download.DownloadFile;
import com.valvalio.appclient.aid.ExitApplication;
import com.valvalio.appclient.aid.VideoInfoBean;
import com.valvalio.appclient.tools.ApplicationGlobal;
import com.valvalio.appclient.tools.LogUtil;
import com.valvalio.appclient.tools.ProgressDialogUtil;
import com.valvalio.appclient.tools.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PublicShowActivity extends JSONWadeActivity {
	private VideoView video_content;
	private ExpandableListView expandListView,downListView;
	private MyExpandableListAdapter adapter,downAdapt;
	private Handler mHandler;
	/**
	 * Group and child position of the last video tapped in the play list, or -1 before any tap.
	 * getChildView reads these fields in both adapters, so the same position is highlighted in the
	 * download list too.
	 */
	private int child_groupId = -1;
	private int child_childId = -1;
	/**
	 * 下载按钮，点击切换到下载列表
	 */
	private ImageView img_downlaod;
	/**
	 * 已缓存视频
	 */
	private RelativeLayout rel_cache_lay;
	private LinearLayout line_download_lay;
	private TextView download_manager;
	/**
	 * Both maps come from the DownLoadFactory singleton in onCreate. This activity only hands them
	 * to each DownFileTask and never reads them itself.
	 */
	private Map<String, DownloadFile> fileMap;
	private Map<String, DownloadFile> finishMap;
	/**
	 * onCreate overwrites this with getDownLoadPath(), which is null when no external storage is
	 * mounted. That null is then passed to DownFileTask unchanged.
	 */
	private String downPath = "";
	/**
	 * down 下载缓存列表；play 播放列表
	 */
	private String viewFlag = "play";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitApplication.getInstance().addActivity(this);
        // 以下这几行代码使得标题栏去掉！！
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.public_show_layout);
		fileMap = DownLoadFactory.getInstance().getFileMap();
		finishMap = DownLoadFactory.getInstance().getFinishMap();
		downPath = getDownLoadPath();
        // init() must run before the click listeners below are attached, because it assigns the
        // list and video views they use.
        init();
        initMenu(this, 2);
        // The handler is created on the main thread, so handleMessage runs there and may touch
        // views. It must exist before the query threads start, because they post to mHandler.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Every reply, including the failure code 7, dismisses the progress dialog before
                // the switch.
                ProgressDialogUtil.dismiss();
                switch (msg.what) {
                    case 1:
                        // 查询最新视频，执行播放
                        List<VideoInfoBean> videoTypeList = msg.getData().getParcelableArrayList("list");
                        video_content.setMediaController(new MediaController(
                                PublicShowActivity.this));
                        Uri uri = Uri.parse(videoTypeList.get(0).getVideoUrl().trim());
                        video_content.setVideoURI(uri);
                        LogUtil.d("xxxx",videoTypeList.get(0).getVideoUrl());
                        video_content.start();
                        video_content.requestFocus();
                        break;
                    // The flat list is split into groups by consecutive runs of videoTypeId. Each
                    // run's first bean is the group header, and the whole run is that group's
                    // children. Runs are not merged: type ids A,A,B,A give three groups, [A: 2
                    // items], [B: 1], [A: 1].
                    case 6:
                        adapter = new MyExpandableListAdapter();
                        downAdapt = new MyExpandableListAdapter();
                        List<VideoInfoBean> videoInfoList = msg.getData().getParcelableArrayList("list");
                        List<VideoInfoBean> VideoTypeList = new ArrayList<VideoInfoBean>();
                        List<List<VideoInfoBean>> childVideoInfoList = new ArrayList<List<VideoInfoBean>>();
                        String videoTypeId = videoInfoList.get(0).getVideoTypeId();
                        VideoTypeList.add(videoInfoList.get(0));
                        List<VideoInfoBean> tempChildVideoInfoList = new ArrayList<VideoInfoBean>();
                        childVideoInfoList.add(tempChildVideoInfoList);
                        tempChildVideoInfoList.add(videoInfoList.get(0));
                        // The loop starts at 1 because item 0 already seeded the first group and
                        // its child list.
                        for (int i = 1; i < videoInfoList.size(); i++) {
                            if (videoTypeId.equals(videoInfoList.get(i).getVideoTypeId())) {
                                tempChildVideoInfoList.add(videoInfoList.get(i));
                            } else {
                                videoTypeId = videoInfoList.get(i).getVideoTypeId();
                                VideoTypeList.add(videoInfoList.get(i));
                                tempChildVideoInfoList = new ArrayList<VideoInfoBean>();
                                childVideoInfoList.add(tempChildVideoInfoList);
                                tempChildVideoInfoList.add(videoInfoList.get(i));
                            }
                        }
                        adapter.setVideoTypeList(VideoTypeList);
                        adapter.setChildVideoInfoList(childVideoInfoList);
                        expandListView.setAdapter(adapter);
                        // downAdapt receives the very same list objects as adapter, so both lists
                        // show identical groups.
                        downAdapt.setVideoTypeList(VideoTypeList);
                        downAdapt.setChildVideoInfoList(childVideoInfoList);
                        downListView.setAdapter(downAdapt);
                        break;
                    case 7:
                        ToastUtil.showShortToast(PublicShowActivity.this, "无视频信息!");
                        break;
                }
            }
        };
        // The two queries run on separate threads, so their replies can arrive in either order.
        // The first reply to arrive dismisses the dialog.
        queryNewVideoInfo();
        queryAllVideoInfo();
		expandListView.setOnChildClickListener(new OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// The tapped position is stored before notifyDataSetChanged, so the redraw paints
				// that row with the back_up background and every other row with lvz.
				child_groupId = groupPosition;
				child_childId = childPosition;
				String videoUrl = adapter.getChildVideoInfoList().get(
						groupPosition).get(childPosition).getVideoUrl();
				LogUtil.d("yyyyy",videoUrl);
				adapter.notifyDataSetChanged();
				video_content.setMediaController(new MediaController(
						PublicShowActivity.this));
				Uri uri = Uri.parse(videoUrl.trim());
				video_content.setVideoURI(uri);
				video_content.start();
				video_content.requestFocus();
				// Returns false, so the click is reported as not consumed.
				return false;
			}
		});
		downListView.setOnChildClickListener(new OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Only the URL and name are taken here; the name becomes the file name under
				// downPath.
				String videoUrl = downAdapt.getChildVideoInfoList().get(
						groupPosition).get(childPosition).getVideoUrl();
				String fileName = downAdapt.getChildVideoInfoList().get(
						groupPosition).get(childPosition).getVideoName();
				LogUtil.d("yyyyy",videoUrl);
				downAdapt.notifyDataSetChanged();
				// Each tap builds a new DownFileTask, so tapping the same row twice starts two
				// tasks.
				DownFileTask downFileTask = new DownFileTask(PublicShowActivity.this,downPath,fileName,fileMap,finishMap);
				downFileTask.execute(videoUrl);
				return false;
			}
		});
    }

	/**
	 * 获取 视频下载路径
	 * 
	 * @return 无 SD 卡时返回 null
	 */
	public String getDownLoadPath() {
		// Returns the publicVideo folder under the external storage root when storage is mounted.
		// For a root of /storage/emulated/0 that gives /storage/emulated/0/publicVideo; without
		// mounted storage it returns null.
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();// 获取根目录
		}
		if (sdDir == null) {
			return null;
		} else {
			return sdDir.toString() + File.separator + "publicVideo";
		}
	}

    // 查询最新视频，执行播放
    public void queryNewVideoInfo() {
        // Shows the progress dialog on the calling thread, then fetches on a new thread.
        ProgressDialogUtil.show(PublicShowActivity.this, "正在请求数据，请稍后", true);
        new Thread() {
            @Override
            public void run() {
                try {
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    ArrayList<VideoInfoBean> list = new ArrayList<VideoInfoBean>();
                    String jsonUrl = "JSONSearch?QType=QNewMcspVideoInfo&state=A";
                    // getBody, inherited from JSONWadeActivity, supplies the response text, which
                    // must parse as a JSON array.
                    String response = getBody(jsonUrl);
                    JSONArray array = new JSONArray(response);
                    VideoInfoBean videoInfoBean;
                    // An empty array sends what 7 instead of a list.
                    if (array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            videoInfoBean = new VideoInfoBean();
                            // getString throws when a key is missing, so one incomplete entry
                            // sends the whole batch to the catch block. The user then gets the
                            // same no-video toast as for an empty array.
                            videoInfoBean.setVideoTypeId(obj.getString("videoTypeId"));
                            videoInfoBean.setVideoTypeName(obj.getString("videoType"));
                            videoInfoBean.setVideoName(obj.getString("videoName"));
                            videoInfoBean.setVideoUrl(obj.getString("videoUrl"));
                            list.add(videoInfoBean);
                        }
                        bundle.putParcelableArrayList("list", list);
                        msg.what = 1;
                        msg.setData(bundle);
                    } else {
                        msg.what = 7;
                    }
                    // The message is built off the main thread and handed to mHandler, which
                    // handles it on the main thread.
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure, whether network, parsing or a missing key, is reported as what
                    // 7.
                    mHandler.sendEmptyMessage(7);
                }
            }
        }.start();
    }

    /**
     * Same flow as queryNewVideoInfo, but it asks for the full list and replies with what 6, which
     * rebuilds both adapters.
     */
    public void queryAllVideoInfo() {
        ProgressDialogUtil.show(PublicShowActivity.this, "正在请求数据，请稍后", true);
        new Thread() {
            @Override
            public void run() {
                try {
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    ArrayList<VideoInfoBean> list = new ArrayList<VideoInfoBean>();
                    String jsonUrl = "JSONSearch?QType=QAllMcspVideoInfo&state=A";
                    String response = getBody(jsonUrl);
                    JSONArray array = new JSONArray(response);
                    VideoInfoBean videoInfoBean;
                    if (array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            videoInfoBean = new VideoInfoBean();
                            videoInfoBean.setVideoTypeId(obj.getString("videoTypeId"));
                            videoInfoBean.setVideoTypeName(obj.getString("videoType"));
                            videoInfoBean.setVideoName(obj.getString("videoName"));
                            videoInfoBean.setVideoUrl(obj.getString("videoUrl"));
                            list.add(videoInfoBean);
                        }
                        bundle.putParcelableArrayList("list", list);
                        msg.what = 6;
                        msg.setData(bundle);
                    } else {
                        msg.what = 7;
                    }
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(7);
                }
            }
        }.start();
    }

    /**
     * Starts in play mode, with the play list visible and the download list hidden by the layout.
     * Group indicators and dividers are removed from both lists.
     */
    public void init() {
			viewFlag = "play";
			video_content = (VideoView) findViewById(R.id.video_content);
			expandListView = (ExpandableListView) findViewById(R.id.list);
			expandListView.setGroupIndicator(null);
			expandListView.setDivider(null);
			
			downListView = (ExpandableListView) findViewById(R.id.downlist);
			downListView.setGroupIndicator(null);
			downListView.setDivider(null);
			
			img_downlaod = (ImageView) findViewById(R.id.img_downlaod);
			rel_cache_lay = (RelativeLayout) findViewById(R.id.rel_cache_lay);
			line_download_lay = (LinearLayout) findViewById(R.id.line_download_lay);
			download_manager = (TextView) findViewById(R.id.download_manager);
			img_downlaod.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Switches to download mode by hiding the play list and its download bar and
					// showing the cache header and download list. onKeyDown reverses exactly these
					// four changes.
					viewFlag = "down";
					expandListView.setVisibility(View.GONE);
					line_download_lay.setVisibility(View.GONE);
					rel_cache_lay.setVisibility(View.VISIBLE);
					downListView.setVisibility(View.VISIBLE);
				}
			});
			download_manager.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					// Opens DownVideoManagerActivity on top of this screen.
					Intent intent = new Intent(PublicShowActivity.this,DownVideoManagerActivity.class);
					startActivity(intent);
				}
				
			});
			
    }

	/*
	 * 按键响应
	 * 
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In download mode, back returns to the play list and consumes the key. In play mode, back
		// falls through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ("down".equals(viewFlag)) {// 当前处于视频下载列表，返回切换到播放列表
				viewFlag = "play";
				expandListView.setVisibility(View.VISIBLE);
				line_download_lay.setVisibility(View.VISIBLE);
				rel_cache_lay.setVisibility(View.GONE);
				downListView.setVisibility(View.GONE);
				return true;
			}else{
				return super.onKeyDown(keyCode, event);
			}
			
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

    @Override
    protected void onResume() {
        super.onResume();
        // When the global ApplicationGlobal.isFinishing flag is set, resuming this screen finishes
        // it and then ends the process with System.exit(0).
        if(ApplicationGlobal.isFinishing){
            this.finish();
            System.exit(0);
        }
    }



    /**
     * Both lists use this adapter. Groups are the header beans of each type run, and children are
     * the videos in that run, as built by handler case 6.
     */
    class MyExpandableListAdapter extends BaseExpandableListAdapter{
        private List<VideoInfoBean> VideoTypeList = new ArrayList<VideoInfoBean>();
        private List<List<VideoInfoBean>> childVideoInfoList =new ArrayList<List<VideoInfoBean>>();

        public Object getChild(int groupPosition, int childPosition) {
            // Returns the video name string, not the bean, as the child object.
            return childVideoInfoList.get(groupPosition).get(childPosition).getVideoName();
        }

        public long getChildId(int groupPosition, int childPosition) {
            // Ids are plain positions, so they change if the lists are rebuilt.
            return childPosition;
        }

        public int getChildrenCount(int groupPosition) {
            return childVideoInfoList.get(groupPosition).size();
        }

        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent) {
            VideoInfoBean bean = childVideoInfoList.get(groupPosition).get(childPosition);
            // A new row is inflated on every call and convertView is not reused.
            View view = LayoutInflater.from(PublicShowActivity.this).
                    inflate(R.layout.public_show_child_textview, null);
            TextView textView = (TextView) view.findViewById(R.id.text);
            textView.setText(bean.getVideoName());
            RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.layout1);
            // Only the row matching both stored positions gets back_up. With -1 stored, no row
            // matches, so all rows use lvz.
            if (child_groupId == groupPosition && child_childId == childPosition) {
                layout.setBackgroundResource(R.drawable.back_up);
            } else {
                layout.setBackgroundResource(R.drawable.lvz);
            }
            return view;
        }

        public Object getGroup(int groupPosition) {
            return VideoTypeList.get(groupPosition);
        }

        public int getGroupCount() {
            return VideoTypeList.size();
        }

        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        class ViewHodler {
            ImageView imageView;
            TextView textView;
        }

        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                                 ViewGroup parent) {
            // The group bean is the first video of its run, so its type name labels the group.
            VideoInfoBean bean = (VideoInfoBean) getGroup(groupPosition);
            ViewHodler viewHolder = new ViewHodler();
            View view = LayoutInflater.from(PublicShowActivity.this).inflate(
                    R.layout.image_textview, null);
            viewHolder.textView = (TextView) view.findViewById(R.id.text);
            viewHolder.imageView = (ImageView) view.findViewById(R.id.icon);
            viewHolder.textView.setText(bean.getVideoTypeName());
            // The icon reflects the expanded state: radiobutton when open, radiobutton_1 when
            // closed.
            if (isExpanded) {
                viewHolder.imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                        R.drawable.radiobutton));
            } else {
                viewHolder.imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                        R.drawable.radiobutton_1));
            }

            return view;
        }

        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        public boolean hasStableIds() {
            return true;
        }

        /**
         * The setters keep the given list references, so lists passed to both adapters stay shared
         * between them.
         */
        public void setVideoTypeList(List<VideoInfoBean> videoTypeList) {
            VideoTypeList = videoTypeList;
        }

        public void setChildVideoInfoList(List<List<VideoInfoBean>> childVideoInfoList) {
            this.childVideoInfoList = childVideoInfoList;
        }

        public List<VideoInfoBean> getVideoTypeList() {
            return VideoTypeList;
        }

        public List<List<VideoInfoBean>> getChildVideoInfoList() {
            return childVideoInfoList;
        }

    }
}
