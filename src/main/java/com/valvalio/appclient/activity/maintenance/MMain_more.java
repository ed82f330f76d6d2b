/*
 * Runs the user-centre screen: it shows profile text read from shared preferences, sends each menu
 * row to another screen or to a logout or exit dialog, and lets the user replace the header image
 * from the gallery or the camera. Each onResume starts two background threads, one for the
 * push-message state behind the badge and one for today's points and check-in state; tapping the
 * check-in icon starts a third. These threads never touch views: they post codes 1 to 5 to
 * mHandler, which updates the views on the main thread. pointObj is shared state, written by the
 * points query and read both by the handler and by the check-in click.
 */
package com.valvalio.appclient.activity.maintenance;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.activity.archive.IntegralBillboardActivity;
import com.valvalio.appclient.activity.archive.MyInformationActivity;
import com.valvalio.appclient.activity.archive.OtherStationActivity;
import com.valvalio.appclient.activity.archive.PersonalIntegralActivity;
import com.valvalio.appclient.activity.archive.ShareActivity;
import com.valvalio.appclient.admin.DataTargetActivity;
import com.valvalio.appclient.admin.GestureCode;
import com.valvalio.appclient.admin.LoginActivity;
import com.valvalio.appclient.admin.LoginChoiceActivity;
import com.valvalio.appclient.admin.ProblemActivity;
import com.valvalio.appclient.aid.ExitApplication;
import com.valvalio.appclient.tools.ApplicationGlobal;
import com.valvalio.appclient.tools.DateUtils;
import com.valvalio.appclient.tools.DesUtils;
import com.valvalio.appclient.tools.FileUtils;
import com.valvalio.appclient.tools.ToastUtil;
import com.readystatesoftware.viewbadger.BadgeView;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户中心
 */
public class MMain_more extends JSONWadeActivity implements View.OnClickListener {

    /**
     * Menu containers found by id in init; their click handling is done in the base class.
     */
    private RelativeLayout imageView_search, imageView_home, imageView_show,
            imageView_more;
    private LinearLayout iv_search_z, iv_home_z, iv_show_z, iv_set_z;
    private ImageView iv_search_l, iv_home_l, iv_show_l, iv_set_l;
    private ImageView iv_search_r, iv_home_r, iv_show_r, iv_set_r;
    private ImageView iv_search_z_c, iv_home_z_c, iv_show_z_c, iv_set_z_c;
    /**
     * Rows of the user-centre list; onClick highlights the tapped row, and onResume turns every
     * row except relativeLayout8 back to white.
     */
    private RelativeLayout relativeLayout3, relativeLayout4, relativeLayout5,
            relativeLayout6, relativeLayout7, relativeLayout8, relativeLayout9,
            relativeLayout10, relativeLayoutDataTarget, relativeLayout_integral,
            relativeLayout_billboard;
    private ImageView headpic, iv_questn_mk, iv_ischecked;
    private TextView text_name, text_role, text_area, tv_point;
    private BadgeView badge = null;
    private PopupWindow popupWindow;
    /**
     * Set asynchronously by getWidth_Height's pre-draw listener, so they stay 0 until the icon has
     * been measured once.
     */
    private int width, height;
    private SimpleAdapter adapter;
    private List<Map<String, Object>> list_custInfo;
    /**
     * array and obj hold the getData reply; pointArray and pointObj hold the points reply from
     * queryTodayAppoint and are replaced on each query.
     */
    private JSONArray array, pointArray;
    private JSONObject obj, pointObj;
    /**
     * Rows for the score-rules popup, filled once in init.
     */
    private List<Map<String, Object>> list;
    private String staffName;

    private String fullAreaName;
    private String managerTypeName0;
    /**
     * Request codes that onActivityResult uses to tell a gallery pick (0) from a camera shot (1).
     */
    private static final int REQUEST_CODE_HEAD_GALLERY = 0;
    private static final int REQUEST_CODE_HEAD_TAKE = 1;
    /**
     * Template path; getDatedFName keeps everything before the last "IMG" and puts a timestamped
     * file name after it.
     */
    private String SD_CARD_TEMP_DIR = Environment.getExternalStorageDirectory() + File.separator + "jsdx/ctorder/IMG.jpg";
    /**
     * Absolute path handed to the camera as its output file, kept here because onActivityResult
     * has to read the photo back from it.
     */
    private String takePhotoPath;
    /**
     * Overwritten by getDatedFName with the timestamped name each time a photo is started.
     */
    private String localHeadName = "v2head.png";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout has to be set before init, because init looks up every view by id and would
        // get null otherwise.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_more);
        init();
        initMenu(this, 3);
        // Sets the root linear layout as long-clickable.
        LinearLayout LLayout = (LinearLayout) findViewById(R.id.linear);
        LLayout.setLongClickable(true);
    }

    /**
     * 初始化
     */
    private void init() {

        // Stores the login info in the shared static ApplicationGlobal.loginInfo, where other code
        // can read it.
        ApplicationGlobal.loginInfo = getLoginInfo();
        imageView_search = (RelativeLayout) findViewById(R.id.iv_search);
        imageView_home = (RelativeLayout) findViewById(R.id.iv_home);
        imageView_show = (RelativeLayout) findViewById(R.id.iv_show);
        imageView_more = (RelativeLayout) findViewById(R.id.iv_more);

        relativeLayout3 = (RelativeLayout) findViewById(R.id.relativeLayout3);
        relativeLayout4 = (RelativeLayout) findViewById(R.id.relativeLayout4);
        relativeLayout5 = (RelativeLayout) findViewById(R.id.relativeLayout5);
        relativeLayoutDataTarget = (RelativeLayout) findViewById(R.id.relativeLayoutDataTarget);
        relativeLayout6 = (RelativeLayout) findViewById(R.id.relativeLayout6);
        relativeLayout7 = (RelativeLayout) findViewById(R.id.relativeLayout7);
        relativeLayout8 = (RelativeLayout) findViewById(R.id.relativeLayout8);
        relativeLayout9 = (RelativeLayout) findViewById(R.id.relativeLayout9);
        relativeLayout10 = (RelativeLayout) findViewById(R.id.relativeLayout10);
        relativeLayout_integral = (RelativeLayout) findViewById(R.id.relativeLayout_integral);
        relativeLayout_billboard = (RelativeLayout) findViewById(R.id.relativeLayout_billboard);

        headpic = (ImageView) findViewById(R.id.iv_setting_personicon);
        iv_questn_mk = (ImageView) findViewById(R.id.question_mark);
        iv_ischecked = (ImageView) findViewById(R.id.iv_ischecked);
        text_name = (TextView) findViewById(R.id.text_name);
        text_role = (TextView) findViewById(R.id.text_role);
        text_area = (TextView) findViewById(R.id.text_area);
        tv_point = (TextView) findViewById(R.id.text_integral);

        // Profile text comes from shared-preference keys and is shown as stored; nothing on this
        // screen reloads it after init.
        staffName = getSharedPString("staffName");
        fullAreaName = getSharedPString("fullAreaName");
        managerTypeName0 = getSharedPString("managerTypeName0");
        Log.d("fullAreaName", getSharedPString("fullAreaName"));
        text_name.setText(staffName);
        text_role.setText(managerTypeName0);
        text_area.setText(fullAreaName);

        // Each map has a single "text" key, which the SimpleAdapter in initPopWindow binds to
        // descript_tv; adding a rule means adding another map with that key.
        list = new ArrayList<Map<String, Object>>();
        Map<String, Object> map1 = new HashMap<String, Object>();
        map1.put("text", "有效积分仅为当月积分，月末系统积分自动清零");
        list.add(map1);
        Map<String, Object> map2 = new HashMap<String, Object>();
        map2.put("text", "(每天)登录加2分，意见反馈加3分");
        list.add(map2);
        Map<String, Object> map3 = new HashMap<String, Object>();
        map3.put("text", "(每天)易信活跃群加1分，短信分享加2分");
        list.add(map3);
        Map<String, Object> map4 = new HashMap<String, Object>();
        map4.put("text", "(每天)填日志加2分，竞争信息加3分");
        list.add(map4);
        Map<String, Object> map5 = new HashMap<String, Object>();
        map5.put("text", "(每月)资料完整性加10分(填写协销号和手机号码)");
        list.add(map5);
        Map<String, Object> map6 = new HashMap<String, Object>();
        map6.put("text", "(每月)管辖区域内客户经理登录率>15%加15分");
        list.add(map6);
        // One listener, the activity itself, serves every clickable view, so onClick must switch
        // on the view id; a new row needs a case there as well as this registration.
        relativeLayout3.setOnClickListener(this);
        relativeLayout4.setOnClickListener(this);
        relativeLayout5.setOnClickListener(this);
        relativeLayout6.setOnClickListener(this);
        relativeLayout7.setOnClickListener(this);
        relativeLayout8.setOnClickListener(this);
        relativeLayout9.setOnClickListener(this);
        relativeLayout10.setOnClickListener(this);
        relativeLayoutDataTarget.setOnClickListener(this);
        relativeLayout_integral.setOnClickListener(this);
        relativeLayout_billboard.setOnClickListener(this);
        iv_questn_mk.setOnClickListener(this);
        iv_ischecked.setOnClickListener(this);
        headpic.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Most row cases paint the tapped row #2894FF and the other rows white before starting the
        // next screen; the blue stays until onResume resets it when this screen comes back.
        switch (v.getId()) {
            case R.id.relativeLayout3:
                relativeLayout3.setBackgroundColor(Color.parseColor("#2894FF"));
                relativeLayout4.setBackgroundColor(Color.parseColor("#ffffff"));
                relativeLayout5.setBackgroundColor(Color.parseColor("#ffffff"));
                relativeLayout6.setBackgroundColor(Color.parseColor("#ffffff"));
                relativeLayout7.setBackgroundColor(Color.parseColor("#ffffff"));
                relativeLayoutDataTarget.setBackgroundColor(Color.parseColor("#ffffff"));
                relativeLayout9.setBackgroundColor(Color.parseColor("#ffffff"));
                relativeLayout10.setBackgroundColor(Color.parseColor("#ffffff"));
                // Opens GestureCode in "mod_sign" mode, with isFromJs set to true.
                Intent it = new Intent(this, GestureCode.class);
                it.putExtra("home_type", "mod_sign");
                it.putExtra("isFromJs", true);
                startActivity(it);
                break;

            case R.id.relativeLayout4:
                relativeLayout4.setBackgroundColor(Color.parseColor("#2894FF"));
                relativeLayout3.setBackgroundColor(Color.parseColor("#ffffff"));
                relativeLayout5.setBackgroundColor(Color.parseColor("#ffffff"));
                relativeLayout6.setBackgroundColor(Color.parseColor("#ffffff"));
                relativeLayout7.setBackgroundColor(Color.parseColor("#ffffff"));
                relativeLayoutDataTarget.setBackgroundColor(Color.parseColor("#ffffff"));
                relativeLayout9.setBackgroundColor(Color.parseColor("#ffffff"));
                relativeLayout10.setBackgroundColor(Color.parseColor("#ffffff"));
                Intent it2 = new Intent(this, LoginChoiceActivity.class);
                startActivity(it2);
                break;
            case R.id.relativeLayout5:
                relativeLayout5.setBackgroundColor(Color.parseColor("#2894FF"));
                relativeLayout4.setBackgroundColor(Color.parseColor("#ffffff"));
                relativeLayout3.setBackgroundColor(Color.parseColor("#ffffff"));
                relativeLayout6.setBackgroundColor(Color.parseColor("#ffffff"));
                relativeLayout7.setBackgroundColor(Color.parseColor("#ffffff"));
                relativeLayoutDataTarget.setBackgroundColor(Color.parseColor("#ffffff"));
                relativeLayout9.setBackgroundColor(Color.parseColor("#ffffff"));
                relativeLayout10.setBackgroundColor(Color.parseColor("#ffffff"));
                Intent it3 = new Intent(this, OtherStationActivity.class);
                startActivity(it3);
                break;
            // The integral and billboard rows only highlight themselves and leave the other rows'
            // colours as they are.
            case R.id.relativeLayout_integral:
                relativeLayout_integral.setBackgroundColor(Color.parseColor("#2894FF"));
                Intent it5 = new Intent(this, PersonalIntegralActivity.class);
                startActivity(it5);
                break;
            case R.id.relativeLayout_billboard:
                relativeLayout_billboard.setBackgroundColor(Color.parseColor("#2894FF"));
                Intent it6 = new Intent(this, IntegralBillboardActivity.class);
                startActivity(it6);
                break;
            case R.id.relativeLayoutDataTarget:
                relativeLayout6.setBackgroundColor(Color.parseColor("#ffffff"));
                relativeLayout4.setBackgroundColor(Color.parseColor("#ffffff"));
                relativeLayout5.setBackgroundColor(Color.parseColor("#ffffff"));
                relativeLayout3.setBackgroundColor(Color.parseColor("#ffffff"));
                relativeLayout7.setBackgroundColor(Color.parseColor("#ffffff"));
                relativeLayout9.setBackgroundColor(Color.parseColor("#ffffff"));
                relativeLayout10.setBackgroundColor(Color.parseColor("#ffffff"));
                relativeLayoutDataTarget.setBackgroundColor(Color.parseColor("#2894FF"));
                Intent it4 = new Intent(this, DataTargetActivity.class);
                startActivity(it4);
                break;
            case R.id.relativeLayout6:
                relativeLayout6.setBackgroundColor(Color.parseColor("#2894FF"));
                relativeLayout4.setBackgroundColor(Color.parseColor("#ffffff"));
                relativeLayout5.setBackgroundColor(Color.parseColor("#ffffff"));
                relativeLayout3.setBackgroundColor(Color.parseColor("#ffffff"));
                relativeLayout7.setBackgroundColor(Color.parseColor("#ffffff"));
                relativeLayoutDataTarget.setBackgroundColor(Color.parseColor("#ffffff"));
                relativeLayout9.setBackgroundColor(Color.parseColor("#ffffff"));
                relativeLayout10.setBackgroundColor(Color.parseColor("#ffffff"));
                Intent it7 = new Intent(this, ProblemActivity.class);
                startActivity(it7);
                break;
            case R.id.relativeLayout7:
                relativeLayout4.setBackgroundColor(Color.parseColor("#ffffff"));
                relativeLayout5.setBackgroundColor(Color.parseColor("#ffffff"));
                relativeLayout6.setBackgroundColor(Color.parseColor("#ffffff"));
                relativeLayout3.setBackgroundColor(Color.parseColor("#ffffff"));
                relativeLayout7.setBackgroundColor(Color.parseColor("#2894FF"));
                relativeLayoutDataTarget.setBackgroundColor(Color.parseColor("#ffffff"));
                relativeLayout9.setBackgroundColor(Color.parseColor("#ffffff"));
                relativeLayout10.setBackgroundColor(Color.parseColor("#ffffff"));
                // The highlight is applied at once, whether or not the user confirms; the negative
                // button has no listener, so cancelling only closes the dialog.
                new AlertDialog.Builder(this)
                        .setTitle("提示")
                        .setMessage("确定要注销吗？")
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Clears login state before opening LoginActivity, then
                                        // finishes this activity.
                                        logoutCleanAll();
                                        Intent loginintent = new Intent(
                                                getApplicationContext(),
                                                LoginActivity.class);
                                        startActivity(loginintent);
                                        finish();

                                    }
                                })
                        .setNegativeButton("取消", null).show();
                break;
            case R.id.relativeLayout8:
                relativeLayout4.setBackgroundColor(Color.parseColor("#ffffff"));
                relativeLayout5.setBackgroundColor(Color.parseColor("#ffffff"));
                relativeLayout6.setBackgroundColor(Color.parseColor("#ffffff"));
                relativeLayout7.setBackgroundColor(Color.parseColor("#ffffff"));
                relativeLayout3.setBackgroundColor(Color.parseColor("#ffffff"));
                relativeLayoutDataTarget.setBackgroundColor(Color.parseColor("#ffffff"));
                relativeLayout9.setBackgroundColor(Color.parseColor("#ffffff"));
                relativeLayout10.setBackgroundColor(Color.parseColor("#ffffff"));
                // Exit confirmation; unlike logout it opens no other screen.
                new AlertDialog.Builder(this)
                        .setTitle("退出")
                        .setMessage("确定退出吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // commit writes synchronously, so isFinishing is stored as true
                                // before the cache is cleared and the application exit runs.
                                SharedPreferences.Editor editor = setIsFinish
                                        .edit();
                                editor.putBoolean("isFinishing", true);
                                editor.commit();
                                cleanAllCache();
                                // Exit goes through ExitApplication with the ActivityManager, and
                                // this activity also finishes itself.
                                ActivityManager am = (ActivityManager) MMain_more.this
                                        .getSystemService(ACTIVITY_SERVICE);
                                ExitApplication.getInstance().exit(am);
                                finish();
                            }
                        }).setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).show();
                break;
            case R.id.relativeLayout9:
                relativeLayout9.setBackgroundColor(Color.parseColor("#2894FF"));
                relativeLayout4.setBackgroundColor(Color.parseColor("#ffffff"));
                relativeLayout5.setBackgroundColor(Color.parseColor("#ffffff"));
                relativeLayout3.setBackgroundColor(Color.parseColor("#ffffff"));
                relativeLayout7.setBackgroundColor(Color.parseColor("#ffffff"));
                relativeLayout6.setBackgroundColor(Color.parseColor("#ffffff"));
                relativeLayout10.setBackgroundColor(Color.parseColor("#ffffff"));
                relativeLayoutDataTarget.setBackgroundColor(Color.parseColor("#ffffff"));
                Intent it12 = new Intent(this, ShareActivity.class);
                startActivity(it12);
                break;
            case R.id.relativeLayout10:
                relativeLayout10.setBackgroundColor(Color.parseColor("#2894FF"));
                relativeLayout4.setBackgroundColor(Color.parseColor("#ffffff"));
                relativeLayout5.setBackgroundColor(Color.parseColor("#ffffff"));
                relativeLayout3.setBackgroundColor(Color.parseColor("#ffffff"));
                relativeLayout7.setBackgroundColor(Color.parseColor("#ffffff"));
                relativeLayout6.setBackgroundColor(Color.parseColor("#ffffff"));
                relativeLayout9.setBackgroundColor(Color.parseColor("#ffffff"));
                relativeLayoutDataTarget.setBackgroundColor(Color.parseColor("#ffffff"));
                Intent it11 = new Intent(this, MyInformationActivity.class);
                startActivity(it11);
                break;
            case R.id.iv_setting_personicon://头像更改
                showChoiceDiaglog();
                break;
            // Check-in only runs when the last points reply says isSign is "0"; with no reply yet
            // (pointObj null) or any other value, the tap does nothing.
            case R.id.iv_ischecked://签到
                if (pointObj != null) {
                    String isSign = pointObj.optString("isSign", "");
                    if ("0".equals(isSign)) {
                        // The icon is disabled first, so repeated taps cannot start a second sign
                        // request; handler code 5 or the refresh after code 4 enables it again.
                        iv_ischecked.setEnabled(false);
                        signToday();
                    }
                }

                break;
            case R.id.question_mark:
                // Registers a one-time measurement listener; it fires on a later draw, so the
                // width read on the next line comes from an earlier measurement, or 0 the first
                // time.
                getWidth_Height(iv_questn_mk);
                int y = iv_questn_mk.getBottom();
                int x = iv_questn_mk.getLeft() + width / 2;
                initPopWindow(x, y);
                break;
            default:
                break;
        }
    }

    /**
     * Builds a new popup on every call that lists the rows in list, then shows it under the
     * question-mark icon.
     */
    public void initPopWindow(int x, int y) {

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.poplistwindow, null);
        ListView listView = (ListView) layout.findViewById(R.id.pop_list_view);

        // Maps each row's "text" value onto descript_tv in poplistwindow_listview_item.
        adapter = new SimpleAdapter(this, list,
                R.layout.poplistwindow_listview_item, new String[]{"text"},
                new int[]{R.id.descript_tv});
        listView.setAdapter(adapter);
        popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Outside-touchable together with focusable lets a touch outside the popup dismiss it.
        popupWindow.setOutsideTouchable(true);// 设置可以点击外面
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        popupWindow.update();
        showPopupWindow(iv_questn_mk);
        // Any touch on the popup content dismisses it and clears the field; returning false does
        // not consume the event.
        layout.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                if (popupWindow != null) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                return false;
            }
        });

        // The content view has to be focusable in touch mode to get key events, so the back-key
        // listener below can close the popup.
        layout.setFocusableInTouchMode(true);
        layout.setOnKeyListener(new View.OnKeyListener() {

            public boolean onKey(View view, int keyCode, KeyEvent event) {

                // The field is nulled after dismiss so the check at 394 or here skips a popup that
                // is already closed.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (popupWindow != null)) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                return false;
            }
        });

    }

    /**
     * Shows the popup only if it is not already visible, anchored below the question-mark icon and
     * moved 10 pixels down.
     */
    private void showPopupWindow(ImageView view) {
        if (!popupWindow.isShowing()) {
            popupWindow.showAsDropDown(iv_questn_mk, 0, 10);
        }
    }

    /**
     * The size is only known after layout, so it is read in the next pre-draw pass and stored in
     * width and height.
     */
    private void getWidth_Height(View v) {
        ViewTreeObserver vto = v.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            public boolean onPreDraw() {

                height = v.getMeasuredHeight();
                width = v.getMeasuredWidth();
                // The listener removes itself, so each call measures once; returning true lets the
                // draw go ahead.
                v.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
    }

    /**
     * Built on the thread that constructs the activity, so the worker threads' messages are
     * handled there and can update views.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Code 1 (from getData, isAffirm "0"): the badge is built on show_num the first
                // time and shown with the text "1".
                case 1:
                    TextView show_num = (TextView) findViewById(
                            R.id.show_num);
                    // The BadgeView is built on the show_num view the first time code 1 arrives
                    // and reused afterwards, so code 2 hides it.
                    if (badge == null) {
                        badge = new BadgeView(MMain_more.this, show_num);
                        badge.setText("1");
                    }
                    badge.show();
                    break;
                case 2:
                    if (badge != null) {
                        badge.setVisibility(View.GONE);
                    }
                    break;
                // Code 3 (from queryTodayAppoint): shows the points and picks the icon,
                // today_check when isSign is "0" and today_checked otherwise, then enables the
                // icon again.
                case 3:
                    String points = pointObj.optString("points","");
                    String isSign = pointObj.optString("isSign","");
                    tv_point.setText("积分:"+points+"分");
                    iv_ischecked.setEnabled(true);
                    if("0".equals(isSign)){
                        iv_ischecked.setImageResource(R.drawable.today_check);
                    }else{
                        iv_ischecked.setImageResource(R.drawable.today_checked);
                    }
                    break;
                // Code 4 (sign succeeded): marks the icon as checked and queries again, and code 3
                // from that query enables the icon once more.
                case 4:
                    iv_ischecked.setImageResource(R.drawable.today_checked);
                    queryTodayAppoint();
                    break;
                // Code 5 (sign failed or reply unreadable): the icon is enabled so the user can
                // retry, and a short toast is shown.
                case 5:
                    iv_ischecked.setEnabled(true);
                    Toast.makeText(MMain_more.this,"签到失败，请检查网络",Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }

        ;
    };

    /**
     * Fetches today's points record and, when the reply array has any element, stores the first
     * one in pointObj and posts code 3.
     */
    private void queryTodayAppoint() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Today's date in yyyyMMdd form is sent as stat_cycle_id, so the reply covers only
                // the current day.
                String statCycleId =   DateUtils.getUserDate("yyyyMMdd");
                try {
                    // Each query value goes through DesUtils.toStringJCE before it is appended,
                    // unlike the plain values in getData's URL.
                    String body = getBody("JSONUserArriveServlet?QType=queryMyPoints&latnId="
                            + new DesUtils().toStringJCE(getLatnId())
                            + "&stat_cycle_id=" + new DesUtils().toStringJCE(statCycleId)
                            + "&staff_id=" + new DesUtils().toStringJCE(getStaffID()));
                    Log.d("body",body);
                    pointArray = new JSONArray(body);
                    // An empty array posts nothing, so the points text and icon keep their
                    // previous state; any exception is only printed.
                    if (pointArray.length() > 0) {
                        pointObj = pointArray.getJSONObject(0);
                        // 将数据传递到Handler
                        android.os.Message msg = new android.os.Message();
                        msg.what = 3;
                        mHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Sends the check-in request on a background thread and posts code 4 when the first reply
     * element has ResultNum "1", otherwise code 5.
     */
    private void signToday() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                DateUtils.getUserDate("yyyyMMdd");
                try {
                    // The request carries no staff or date parameters of its own.
                    String body = getBody("IMCss?QType=I&sqlName=insertMyPointsByDay");
                    Log.d("body",body);
                    JSONArray signArray = new JSONArray(body);
                    // An empty reply and a failure send code 5, which enables the icon again.
                    if (signArray.length() > 0) {
                        // optString gives "" when ResultNum is missing, which counts as a failure
                        // and leads to code 5.
                        String resultNum = signArray.getJSONObject(0).optString("ResultNum");
                        if("1".equals(resultNum)){
                            android.os.Message msg = new android.os.Message();
                            msg.what = 4;
                            mHandler.sendMessage(msg);
                        }else{
                            android.os.Message msg = new android.os.Message();
                            msg.what = 5;
                            mHandler.sendMessage(msg);
                        }

                    } else {
                        mHandler.sendEmptyMessage(5);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(5);
                }
            }
        }.start();
    }

    /**
     * Opens a bottom-anchored dialog with take-photo, pick-from-gallery and cancel buttons; each
     * button dismisses the dialog before doing its action.
     */
    private void showChoiceDiaglog() {
        final Dialog ad = new Dialog(this, R.style.style_dlg_gis);
        // The no-title feature is requested before any content is set, as Android requires for
        // window features.
        ad.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so back presses do not close it and only its three buttons do.
        ad.setCancelable(false);
        View sv = LayoutInflater.from(this).inflate(
                R.layout.choice_head_dialog, null, false);
        Button takeHeadBtn = (Button) sv
                .findViewById(R.id.takeHeadBtn);
        Button addHeadBtn = (Button) sv
                .findViewById(R.id.addHeadBtn);
        Button cancelBtn = (Button) sv.findViewById(R.id.cancelBtn);
        takeHeadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.dismiss();
                settakeHeadIcon();
            }
        });
        addHeadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.dismiss();
                setAddHeadIcon();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.dismiss();
            }
        });
        Window window = ad.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.choiceHeadDialogstyle);
        // The content view is set on the window just before show, after gravity and animations are
        // configured.
        if (ad != null && !ad.isShowing()) {
            ad.getWindow().setContentView(sv);
            ad.show();
        }
    }

    /**
     * Starts the system picker for an image from external media; the chosen Uri comes back to
     * onActivityResult with request code 0.
     */
    private void setAddHeadIcon() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, REQUEST_CODE_HEAD_GALLERY);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a timestamped file path, makes its directories and starts the camera with that file
     * as the output; the photo is read back later from takePhotoPath.
     */
    private void settakeHeadIcon() {
        File file = new File(getDatedFName(SD_CARD_TEMP_DIR));
        try {
            // The parent directories are created before the camera starts, so it has somewhere to
            // write; a failure is only logged.
            file.getParentFile().mkdirs();
            takePhotoPath = file.getAbsolutePath();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(file));
            startActivityForResult(intent, REQUEST_CODE_HEAD_TAKE);
        } catch (Exception e) {
            Log.e("头像", e.getMessage());
        }
    }

    /**
     * Returns fname with the part from its last "IMG" replaced by "/IMG_" plus a yyMMddHHmmss
     * timestamp and ".png", and as a side effect sets localHeadName to that file name.
     */
    private String getDatedFName(String fname) {
        StringBuffer result = new StringBuffer();
        SimpleDateFormat df = new SimpleDateFormat("yyMMddHHmmss");
        String dateSfx = "IMG_" + df.format(new Date());
        localHeadName = dateSfx + ".png";
        // Example: for ".../dir/IMG.jpg" the result is ".../dir//IMG_<yyMMddHHmmss>.png", because
        // the prefix already ends with a separator before "/" is appended.
        int idx = fname.lastIndexOf("IMG");
        if (idx != -1) {
            result.append(fname.substring(0, idx));
            result.append("/");
            try {
                FileUtils file = new FileUtils();
                // If creating the directory throws, a toast is shown and the result stops at the
                // directory part with no file name.
                file.createSDDir(result.toString());
                result.append(dateSfx);
                result.append(".png");
            } catch (Exception e) {
                ToastUtil.showShortToast(getApplicationContext(),
                        "创建目录时出错，请检查SD卡");
                e.printStackTrace();
            }
        } else {
            result.append(fname);
            result.append(dateSfx);
        }
        return result.toString();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Shows the picked image (a content Uri) or the photo the camera wrote to takePhotoPath.
            if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_HEAD_GALLERY) {
                // A cancelled pick or shot is not RESULT_OK, so the current picture stays; the
                // image is only shown in headpic and nothing here saves it.
                InputStream in = getContentResolver().openInputStream(data.getData());
                headpic.setImageBitmap(BitmapFactory.decodeStream(in));
                in.close();
            } else if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_HEAD_TAKE) {
                // The camera wrote to the file that settakeHeadIcon named, so the intent data is
                // not read here.
                headpic.setImageBitmap(BitmapFactory.decodeFile(takePhotoPath));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs each time the screen returns: it clears every row highlight and reloads the badge state
     * and today's points.
     */
    @Override
    protected void onResume() {
        super.onResume();
        relativeLayout3.setBackgroundColor(Color.parseColor("#ffffff"));
        relativeLayout4.setBackgroundColor(Color.parseColor("#ffffff"));
        relativeLayout5.setBackgroundColor(Color.parseColor("#ffffff"));
        relativeLayout6.setBackgroundColor(Color.parseColor("#ffffff"));
        relativeLayout7.setBackgroundColor(Color.parseColor("#ffffff"));
        relativeLayout9.setBackgroundColor(Color.parseColor("#ffffff"));
        relativeLayout10.setBackgroundColor(Color.parseColor("#ffffff"));
        relativeLayoutDataTarget.setBackgroundColor(Color.parseColor("#ffffff"));
        relativeLayout_integral.setBackgroundColor(Color.parseColor("#ffffff"));
        relativeLayout_billboard.setBackgroundColor(Color.parseColor("#ffffff"));

        getData();
        queryTodayAppoint();
    }


    /**
     * Asks for the push-message state and posts code 1 when the first element's isAffirm is "0",
     * or code 2 for any other value, including a missing key.
     */
    public void getData() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                String body;
                try {
                    // Latn id and manager id are appended as returned, without the DesUtils
                    // treatment used in queryTodayAppoint.
                    String url = "JSONData?queryType=QPushMsgNum&sType=ios&latnId="
                            + getLatnId()
                            + "&pushState=0&sysType=mcss&tType=android&managerId="
                            + getManagerId();
                    body = getBody(url);
                    array = new JSONArray(body);
                    // An empty reply makes getJSONObject(0) throw; the catch only prints it, so no
                    // message is sent and the badge is left as it was.
                    obj = array.getJSONObject(0);
                    String result = obj.optString("isAffirm","");
                    Log.d("isAffirm",result);
                    if (result.equals("0")) {
                        android.os.Message msg = new android.os.Message();
                        msg.what = 1;
                        mHandler.sendMessage(msg);
                    } else {
                        android.os.Message msg = new android.os.Message();
                        msg.what = 2;
                        mHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }


}
