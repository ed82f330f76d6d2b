/*
 * Drives a 3-by-3 gesture-pattern lock screen. Finger positions on the grid are mapped to cells,
 * the visited cells build a digit string, and that string is compared with, or recorded as, the
 * pattern saved under imageNum in shared preferences. The home_type intent extra picks the flow:
 * check the old pattern and then set a new one, set a first pattern twice, or plain checking. Some
 * flows end in do_AtOpLogin, which queries the server on a background thread, stores the returned
 * account data and posts a result code to mHandler, which picks the next activity. Cell selection
 * lives in the static booleanMap, which the touch listener, autoGestureCode, setDefault and
 * setError all share. Repeated wrong patterns lock the grid for a timed countdown.
 */
package com.valvalio.appclient.admin;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.activity.archive.BranchMainActivity;
import com.valvalio.appclient.activity.maintenance.M_MainMenuActivity;
import com.valvalio.appclient.aid.ExitApplication;
import com.valvalio.appclient.aid.MyInfo;
import com.valvalio.appclient.code.ImageViewAdapter;
import com.valvalio.appclient.code.MainApplication;
import com.valvalio.appclient.code.alertDialog;
import com.valvalio.appclient.tools.ApplicationGlobal;
import com.valvalio.appclient.tools.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Most state is kept in fields because the touch listener, several handlers and background threads
 * all read and write it.
 */
public class GestureCode extends JSONWadeActivity {
    private Timer timer;
    static MyInfo myInfo;
    private int managerIdNum = 0;
    static boolean Flag = false;
    /**
     * Selection state per cell. Keys num..num+8 are the nine cell view IDs and stay false until
     * touched in the current gesture. Key 100000 is the off-grid value and is kept true, so a move
     * outside every cell counts as already selected and appends nothing.
     */
    public static HashMap<Integer, Boolean> booleanMap = new HashMap<Integer, Boolean>();
    public static GridView gridview = null;
    /**
     * Saved pattern as an integer of its cell digits, loaded from the imageNum preference in
     * onCreate; the initializer is only the fallback when that key is absent.
     */
    public static int imageNum =12569;
    /**
     * First entry of a new pattern, held until the repeat entry is compared against it.
     */
    public static int imageNum_temp;
    /**
     * Base view ID of the grid. Cell k (1 to 9, row by row) has ID num+k-1, so ID%100 gives the
     * digit k written into a pattern; for example 100005 is the centre cell, digit 5.
     */
    public static int num =100001;
    /**
     * Counted wrong attempts left before lockout; loaded from the sign_failNum string resource in
     * onCreate and again after each lockout.
     */
    private int failNum=5;
    /**
     * Current step of the gesture flow, switched by onTouch as each entry is accepted: mod_sign,
     * then mod_first, then mod_second; or mod_first_login, then mod_first_login_again. mod_login
     * does not change.
     */
    private String home_type="";
    private Handler mHandler;
    private Message message;
    private boolean isFirstLogin = true;
    private Handler secHandler;
    private Context context;
    private int width;
    /**
     * Lockout countdown in seconds; the timer thread lowers it once a second, and it is reloaded
     * from sign_seconds when the countdown ends.
     */
    private int seconds = 30;
    private Handler handler;
    public SharedPreferences mPrefs;
    private TextView tv;
    /**
     * Pending delayed reset started by setError, kept so the next ACTION_DOWN can interrupt it
     * before it clears the new gesture.
     */
    private Thread sendThread = null;

    private ProgressDialog progressDialog;
    /**
     * Fills in a skipped cell when the finger jumps over one. If the previous and current cells
     * lie on a line two steps apart (same row, same column or a diagonal), the cell between them
     * turns green and its digit is appended before the caller adds the current cell. Needs a
     * non-empty code, since it reads the last digit.
     */
    public  String autoGestureCode(String code,int gradIndex,View view){
        // Zero-based index 0..8 of the touched cell; gradIndex%100 gives its digit 1..9.
        int current = Integer.valueOf(gradIndex%100-1);
        int previous =Integer.parseInt(code.substring(code.length()-1))-1;
        // One-based number of the midway cell, (current+previous)/2 + 1. Example: previous cell 1
        // (index 0) and current cell 9 (index 8) give (8+2+0)/2 = 5, the centre.
        int middle=(current+2+previous)/2;
        // Neighbouring indices are never jumps. Of the rest, a row difference of exactly 1 (index
        // 2 to 4) has no cell between, and an odd index sum (index 0 to 7) has no whole midpoint.
        if(Math.abs(current - previous)>1){
            if(Math.abs(current/3-previous/3)==0||Math.abs(current/3-previous/3)>1){
                if((current+2+previous)%2==0){
                    ImageView iv = (ImageView)view.findViewById(num+middle-1);
                    //判断是否选中的图片
                    if(booleanMap.get(num+middle-1).equals(false)){
                        // The midway digit goes in before the current one, so a diagonal swipe
                        // from cell 1 to cell 9 records 159 even if the centre was never hit.
                        code +=(num+middle-1)%100;
                        iv.setImageResource(R.drawable.an_green);
                        booleanMap.put(num+middle-1, true) ;
                    }
                }
            }
        }
        return code;
    }
    /**
     * Loads the saved pattern and the two limits, sets the prompt for the home_type mode, builds
     * the result handler used by do_AtOpLogin, and sets up the nine-cell grid and its touch
     * listener. width must be read before the listener is built, because the listener computes its
     * hit boxes from it on construction.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitApplication.getInstance().addActivity(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.gesturecode);

        context = this;
        String PREFS_NAME="WADE_MOBILE_STORAGE_APP";
        mPrefs = getSharedPreferences(PREFS_NAME, 0);
        // Replaces the static default with the saved pattern whenever one has been stored.
        imageNum =mPrefs.getInt("imageNum", imageNum);
        this.width = getWindowManager().getDefaultDisplay().getWidth();
        // Both limits are parsed as integers from string resources, so those resources must hold
        // plain numbers.
        seconds = Integer.parseInt(getString(R.string.sign_seconds));
        failNum=Integer.parseInt(getString(R.string.sign_failNum));
        //不同类型跳转
        home_type=getIntent().getStringExtra("home_type");
        tv=(TextView) findViewById(R.id.gestureTitle);
        //判断是修改密码还是,登录
        if("mod_sign".equals(home_type)){

            tv.setText(R.string.lockout);
        }
        if("mod_login".equals(home_type)){
            tv.setText("请输入手势密码，进行验证");
        }
        if("mod_first_login".equals(home_type)){
            tv.setText("第一次登录，请设置手势密码");

        }
        message = new Message();
        myInfo = new MyInfo();
        progressDialog = new ProgressDialog(this);
        // Runs on the main thread with the code posted by do_AtOpLogin: 1 for one account, 2 for
        // several, 3 for none, 4 for one account whose ifComputer is 0, and 0 for a failed
        // request. Code 0 matches no case, so it only closes the progress dialog and leaves the
        // user here.
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                // progressDialog is, at this point, the one most recently made by
                // showProgressDialog.
                progressDialog.cancel();
                String PREFS_NAME="WADE_MOBILE_STORAGE_APP";
                SharedPreferences settingsApp = GestureCode.this.getSharedPreferences(PREFS_NAME, 0);
                final boolean autoLogin = settingsApp.getBoolean("autoLogin", false);
                String loginSysType = settingsApp.getString("loginSysType", "");
                switch (msg.what) {
                    case 1:// 登录成功，进入主界面
                        Log.d("e",getAreaTypeID());
                        Intent mIntent=new Intent();
                        // Route order: loginSysType 3 first, then area type 27, then manager home
                        // versus branch home.
                        if(autoLogin){			//自动登录
                            if("3".equals(loginSysType)){
                                mIntent=new Intent(GestureCode.this, OutMenuActivity.class);
                                startActivity(mIntent);
                                GestureCode.this.finish();
                            }else if("27".equals(getAreaTypeID())){
                                mIntent=new Intent(GestureCode.this, M_MainMenuActivity.class);
                                startActivity(mIntent);
                                GestureCode.this.finish();
                            }else{		//正常登陆主界面
                                if(GestureCode.this.isLoginManager()){
                                    mIntent=new Intent(GestureCode.this, HomeManagerActivity.class);
                                    startActivity(mIntent);
                                    GestureCode.this.finish();
                                }else{
                                    Intent mIntent2 = new Intent(GestureCode.this, BranchMainActivity.class);
                                    startActivity(mIntent2);
                                    GestureCode.this.finish();
                                }
                            }
                        }else{
                            // This screen is not finished here, so going back from the login
                            // screen returns to it.
                            mIntent=new Intent(GestureCode.this, LoginActivity.class);
                            startActivity(mIntent);
                        }
                        break;
                    // managerIdNum was set by the background thread in do_AtOpLogin before this
                    // message was posted.
                    case 2: // 多工号选择登录工号
                        if(autoLogin){
                            Intent mIntent2=new Intent(GestureCode.this, LoginChoiceActivity.class);//由多工号选择进入主界面
                            mIntent2.putExtra("managerIdNum", managerIdNum);
                            mIntent2.putExtra("loginSysType", loginSysType);
                            startActivity(mIntent2);
                            GestureCode.this.finish();
                        }else{
                            Intent mIntent3=new Intent(GestureCode.this, LoginActivity.class);
                            startActivity(mIntent3);
                        }
                        break;
                    case 3: // 无此账号对应的信息，转到登录页面
                        Intent mIntent3=new Intent(GestureCode.this, LoginActivity.class);
                        startActivity(mIntent3);
                        GestureCode.this.finish();
                        break;
                    case 4:
                        Intent mIntent4=new Intent(GestureCode.this, MainMenuActivity.class);
                        startActivity(mIntent4);
                        GestureCode.this.finish();
                        break;
                }

            }
        };
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Button butInfo = (Button) findViewById(R.id.info);
        butInfo.setBackgroundResource(R.drawable.bg_);
        butInfo.setTextColor(Color.WHITE);
        butInfo.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                Intent intent = new Intent(GestureCode.this, alertDialog.class);
                startActivity(intent);
            }
        });

        gridview = (GridView) findViewById(R.id.gridview);

        List<Integer> imageIds=new ArrayList<Integer>();
        // Collects IDs num..num+8 for the adapter and marks each one unselected. On reaching num+9
        // the else branch runs once and breaks, so the loop never gets to its num+10 bound.
        for(int i=num;i!=num+10;i++){
            if(i<num+9){
                imageIds.add(i);
                booleanMap.put(i, false);
            }else{
                // Entry for the off-grid value; see booleanMap.
                booleanMap.put(100000, true);
                // Target of setError's delayed thread: clears the red cells two seconds after a
                // wrong entry.
                handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        setDefault(gridview);
                    }
                };
                // Gets the remaining seconds from the lockout timer thread. While they are
                // positive it shows the countdown. At zero it attaches a fresh touch listener with
                // an empty code, stops the timer and reloads both limits.
                secHandler = new Handler() {

                    @Override
                    public void handleMessage(Message msg) {
                        if (msg.what > 0) {
                            tv.setText( msg.what + "秒后请重试");
                        } else {// 如果计时器正常结束，则执行以下代码
                            gridview.setOnTouchListener(new GridViewOnTouchListener(GestureCode.this.context));
                            tv.setText("");
                            //close the timer
                            timer.cancel();
                            setDefault(gridview);
                            seconds = Integer
                                    .parseInt(getString(R.string.sign_seconds));
                            failNum=Integer
                                    .parseInt(getString(R.string.sign_failNum));
                        }
                    }
                };
                ImageViewAdapter imageAdapter= new ImageViewAdapter(GestureCode.this,imageIds);
                gridview.setAdapter(imageAdapter);
                // All touches on the grid go to this one listener, which finds the cell from the
                // coordinates rather than from child views.
                gridview.setOnTouchListener(new GridViewOnTouchListener(context));
                break;
            }
        }
    }

    /**
     * Turns grid touches into a pattern string, one digit per cell, and on lift-off acts on it
     * according to home_type. The digits stay in code across events until a new ACTION_DOWN on a
     * cell restarts them.
     */
    class GridViewOnTouchListener extends View implements View.OnTouchListener {
        private String code = "";
        /**
         * Horizontal gap that centres each of the three 80 dp cells in a third of the screen:
         * width = 6*midNUM + 240 dp. Example: width 1080 px with 240 dp as 720 px gives midNUM 60,
         * so the columns span x 60–300, 420–660 and 780–1020 px.
         */
        private int midNUM = (width - MainApplication.dip2px(GestureCode.this, 240))/6;
        private int row10 = midNUM;
        private int row11 = row10 + MainApplication.dip2px(GestureCode.this, 80);
        private int row20 = row10 * 3 + MainApplication.dip2px(GestureCode.this, 80);
        private int row21 = row10 * 3 + MainApplication.dip2px(GestureCode.this, 160);
        private int row30 = row10 * 5 + MainApplication.dip2px(GestureCode.this, 160);
        private int row31 = row10 * 5 + MainApplication.dip2px(GestureCode.this, 240);
        /**
         * The colXY fields bound y: three 80 dp bands starting at 10 dp, with 20 dp between them,
         * measured from the grid's top.
         */
        private int col10 = MainApplication.dip2px(GestureCode.this, 10);
        private int col11 = MainApplication.dip2px(GestureCode.this, 90);
        private int col20 = MainApplication.dip2px(GestureCode.this, 110);
        private int col21 = MainApplication.dip2px(GestureCode.this, 190);
        private int col30 = MainApplication.dip2px(GestureCode.this, 210);
        private int col31 = MainApplication.dip2px(GestureCode.this, 290);
        private boolean flag;
        GridViewOnTouchListener(Context context) {
            super(context);
        }

        /**
         * Each event is first mapped to a cell, then any jumped-over cell is filled in, then the
         * action decides: DOWN starts a pattern, MOVE adds unseen cells, UP checks the pattern.
         * Always returns true, so the grid keeps getting the rest of the gesture.
         */
        public boolean onTouch(View v, MotionEvent event) {
            float aX = event.getX();
            float aY = event.getY();
            int gradIndex = num;

            // The bounds are strict, so a point exactly on an edge or in a gap falls through to
            // the off-grid value.
            if (aX > row10 && aX < row11 && aY > col10 && aY < col11) {
                gradIndex += 0;
            } else if (aX > row20 && aX < row21 && aY > col10 && aY < col11) {
                gradIndex += 1;

            } else if (aX > row30 && aX < row31 && aY > col10 && aY < col11) {
                gradIndex += 2;

            } else if (aX > row10 && aX < row11 && aY > col20 && aY < col21) {
                gradIndex += 3;

            } else if (aX > row20 && aX < row21 && aY > col20 && aY < col21) {
                gradIndex += 4;

            } else if (aX > row30 && aX < row31 && aY > col20 && aY < col21) {
                gradIndex += 5;

            } else if (aX > row10 && aX < row11 && aY > col30 && aY < col31) {
                gradIndex += 6;
            } else if (aX > row20 && aX < row21 && aY > col30 && aY < col31) {
                gradIndex += 7;

            } else if (aX > row30 && aX < row31 && aY > col30 && aY < col31) {
                gradIndex += 8;
            } else {
                gradIndex = 100000;
            }
            // The gap fill runs for every event with a non-empty code, DOWN and UP included; on
            // DOWN its result is then replaced by the new first digit.
            if(code.length()>0){
                if(gradIndex!=100000){
                    code=autoGestureCode(code, gradIndex, v);
                }
            }



            // iv is used only when gradIndex is a cell ID; for the off-grid value it is never
            // touched.
            ImageView iv = (ImageView)v.findViewById(gradIndex);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Stops a pending red-cell reset from setError, so it cannot wipe the gesture
                    // now starting.
                    if(sendThread!=null){
                        sendThread.interrupt();
                    }
                    setDefault(v);
                    if (gradIndex != 100000) {
                        code = gradIndex % 100 + "";
                        iv.setImageResource(R.drawable.an_green);
                        booleanMap.put(gradIndex, true);
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    if("mod_sign".equals(home_type)){
                        // The length test comes first, so parseInt never sees a short or empty
                        // code. A pattern holds at most nine distinct digits, and the largest,
                        // 987654321, fits below Integer.MAX_VALUE.
                        if(code.length()>=4&&Integer.parseInt(code) == imageNum){//密码相同进入下一个手势界面
                            home_type="mod_first";
                            setDefault(v);
                            tv.setText(R.string.sign);
                        }else{
                            setError(code,v);
                            code="";
                        }
                    }else if("mod_first".equals(home_type)){
                        if(code.length()>=4){
                            imageNum_temp=Integer.parseInt(code);
                            home_type="mod_second";
                            setDefault(v);
                            tv.setText(R.string.sign_again);
                            code="";
                        }else{
                            setError(code,v);
                            code="";
                        }
                    }else if("mod_second".equals(home_type)){
                        // Saving also requires the isFirstLogin preference to be false; while it
                        // is true, every repeat counts as a mismatch. commit writes the new
                        // pattern synchronously before the screen closes.
                        if(!GestureCode.this.mPrefs.getBoolean("isFirstLogin",false)&&code.length()>=4&&Integer.parseInt(code) == imageNum_temp){
                            GestureCode.this.mPrefs.edit().putInt("imageNum", imageNum_temp).commit();
                            finish();
                        }else{
                            setError(code,v);
                            code="";
                        }
                    }else if("mod_first_login".equals(home_type)){
                        tv.setText("第一次登录，请设置手势密码");
                        if(code.length()>=4){
                            imageNum_temp=Integer.parseInt(code);
                            home_type="mod_first_login_again";
                            setDefault(v);
                            tv.setText(R.string.sign_again);
                            code="";
                        }else{
                            setError(code,v);
                            code="";
                        }
                    }else if("mod_first_login_again".equals(home_type)){
                        tv.setText(R.string.sign_again);
                        if(code.length()>=4&&Integer.parseInt(code) == imageNum_temp){
                            GestureCode.this.mPrefs.edit().putInt("imageNum", imageNum_temp).commit();
                            do_AtOpLogin(GestureCode.this);//验证登录信息
                        }else{
                            setError(code,v);
                            code="";
                        }
                    }else if("mod_login".equals(home_type)&&code.length()>=4&&Integer.parseInt(code) == imageNum){//密码相同进入主界面
                        do_AtOpLogin(GestureCode.this);//验证登录信息
                    }else{
                        // Reached for a wrong mod_login pattern and for any other home_type value.
                        // Only patterns of four or more cells cost an attempt; shorter ones are
                        // just shown red.
                        if(code.length()>=4){
                            tv.setText(getString(R.string.sign_error));
                            failNum=failNum-1;
                        }
                        setError(code,v);
                        code="";
                        // When the attempts run out, a dialog that cannot be cancelled appears.
                        // Confirming it detaches the touch listener and starts a one-second timer
                        // whose ticks drive secHandler's countdown.
                        if(failNum==0){
                            setDefault(v);
                            new AlertDialog.Builder(GestureCode.this).setMessage(getString(R.string.sign_error_five)).setCancelable(false)
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            gridview.setOnTouchListener(null);
                                            timer = new Timer();
                                            // Runs on the timer's own thread, so each count goes
                                            // to the main thread through secHandler. With
                                            // sign_seconds set to 30, for example, the 30th tick
                                            // sends 0 and the grid is enabled again.
                                            timer.schedule(new TimerTask() {
                                                @Override
                                                public void run() {
                                                    Message message = new Message();
                                                    seconds--;
                                                    secHandler.sendEmptyMessage(seconds);
                                                }

                                            }, 1000, 1000);
                                        }
                                    }).show();
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Cells already in this gesture, and the off-grid value through its true
                    // entry, add nothing here, so each cell appears in code at most once.
                    flag= booleanMap.get(gradIndex);
                    if(!flag){
                        code += gradIndex % 100;
                        iv.setImageResource(R.drawable.an_green);
                        booleanMap.put(gradIndex, true);
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    }

    /**
     * Consumes the back key. When started with isFromJs it just closes; otherwise it asks for
     * confirmation and then ends the process. Other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(getIntent().getBooleanExtra("isFromJs", false)){
                finish();
            }else{
                new AlertDialog.Builder(GestureCode.this).setTitle("退出").setMessage("确定退出吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog2, int which) {
                                // Brings the home screen forward, then ends the whole process with
                                // System.exit, not just this activity.
                                cleanAllCache();
                                final Intent home = new Intent(Intent.ACTION_MAIN);
                                home.addCategory(Intent.CATEGORY_HOME);
                                home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(home);
                                System.exit(0);
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog2, int which) {
                        dialog2.cancel();
                    }
                }).show();
            }
            return true;

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Adds no menu items.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    public boolean onMenuItemClick(MenuItem item) {
        return true;
    }

    /**
     * Returns all nine cells to brown and unselected and clears the prompt text, which also
     * removes any error or countdown message. Finds the cells by ID under v, so v must be the
     * grid.
     */
    public void setDefault(View v){
        tv.setText("");
        for(int i=0;i<9;i++){
            ImageView iv = (ImageView) v.findViewById(num+i);
            iv.setImageResource(R.drawable.an_brown);
            booleanMap.put(num+i, false);
        }
    }
    /**
     * Paints each cell of the wrong pattern red and marks it unselected, then has a new thread
     * trigger setDefault through handler after two seconds. The loop goes one step past the last
     * digit only to start that thread, so an empty code starts the reset without painting
     * anything. Example: code 1457 turns cells 1, 4, 5 and 7 red.
     */
    public void setError(String code,View v){
        for(int i=0;i<=code.length();i++){
            if(i>=code.length()){
                sendThread = new Thread(){
                    @Override
                    public void run() {
                        try {
                            // An interrupt from ACTION_DOWN lands in the catch below, which skips
                            // the message and therefore the reset.
                            Thread.sleep(2000);
                            handler.sendEmptyMessage(1);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                };
                sendThread.start();
                break;
            }
            // Each char is a digit 1..9, the cell number, so num+x-1 is its view ID.
            int x = Integer.valueOf(String.valueOf(code.charAt(i)));
            ImageView iv = (ImageView)v.findViewById(num+x-1);
            iv.setImageResource(R.drawable.an_red);
            booleanMap.put(num+x-1, false) ;
        }

    }

    /**
     * 根据账号密码登录
     */
    public void do_AtOpLogin(Context context) {
        // Reads the saved credentials on the calling thread, then queries the server on a
        // background thread and reports to mHandler with what 1, 2, 3 or 4, or 0 on any exception.
        // Account data from the reply goes to WADE_MOBILE_STORAGE, and for a single account it
        // also goes back to WADE_MOBILE_STORAGE_APP.
        String PREFS_NAME="WADE_MOBILE_STORAGE_APP";
        SharedPreferences settingsApp = context.getSharedPreferences(PREFS_NAME, 0);

        final String staffCode = settingsApp.getString("staffCode", "");
        final String managerTypeID = settingsApp.getString("managerTypeID", "");
        final String pwd = settingsApp.getString("pwd", "");
        final String managerID =settingsApp.getString("managerID", "");
        // Read before the thread starts. getImsi can return null, which string concatenation turns
        // into the text null in the URL.
        final String imsi = getImsi();
        showProgressDialog();
        new Thread(){

            public void run() {
                super.run();
                // Stored in the shared message field, replacing the one made in onCreate.
                message = mHandler.obtainMessage();
                try {
                    /** 初始化 */
                    SharedPreferences settings = GestureCode.this.getSharedPreferences("WADE_MOBILE_STORAGE", 0);
                    PackageManager pm = GestureCode.this.getPackageManager();
                    String url = "JSONLogin?sType=Android&tType=android" + "&sVersion=" + getVersionName(pm) + "&imsi=" + imsi;

                    // Only one identity goes into the query: managerID if stored, otherwise the
                    // staff code with the password, otherwise just managerTypeID.
                    if(StringUtil.isNotEmpty(managerID)){
                        url = url + "&managerID=" + managerID;
                    }else if(StringUtil.isNotEmpty(staffCode)){
                        url = url + "&staffCode=" + toStringJCE(staffCode) + "&pwd=" + toStringJCE(pwd) +"&managerTypeID=" + managerTypeID;
                    }else{
                        url = url +"&managerTypeID=" + managerTypeID;
                    }

                    // getBody must return JSON array text; anything else makes the JSONArray
                    // constructor throw and leads to the what 0 path.
                    String result = getBody(url);
                    JSONArray jsonObjs = new JSONArray(result);
                    if (jsonObjs.length() > 0) {
                        //多工号选择
                        if (jsonObjs.length() != 1) {
                            SharedPreferences.Editor editor = settings.edit();
                            // For several accounts, each is saved under index-suffixed keys such
                            // as managerTypeID0 and managerTypeName0, plus a key equal to its
                            // label that maps to its managerID, for the choice screen to read.
                            managerIdNum = jsonObjs.length();
                            for (int i = 0; i < managerIdNum; i++) {
                                JSONObject obj = jsonObjs.getJSONObject(i);
                                editor.putString("managerTypeID" + i, obj.optString("managerTypeID"));
                                // Label form is areaName_managerTypeName(managerID); an entry with
                                // areaName A, managerTypeName B and managerID 7 gives A_B(7).
                                String managerTypeName = obj.optString("areaName") + "_" + obj.optString("managerTypeName")
                                        + "(" + obj.optString("managerID") + ")";

                                editor.putString("managerTypeName" + i, managerTypeName);
                                editor.putString("managerName" + i, obj.optString("managerTypeName"));
                                editor.putString("areaName" + i, obj.optString("areaName"));
                                editor.putString("managerID" + i, obj.optString("managerID"));
                                editor.putString(managerTypeName, obj.optString("managerID"));
                                editor.putString("tStaffCode", staffCode);
                                editor.putString("tPwd", pwd);
                            }
                            editor.putInt("managerIdNum", managerIdNum);
                            editor.commit();
                            message.what = 2;
                            mHandler.sendMessage(message);

                            // 只有一个工号，保存登录信息并进入主界面
                        } else {
                            // These locals shadow the outer ones, so the values saved below come
                            // from the server reply, not from preferences.
                            JSONObject obj = jsonObjs.getJSONObject(0);
                            final String staffCode = obj.optString("staffCode");
                            final String managerTypeID = obj.optString("managerTypeID");
                            final String pwd = obj.optString("passWord");

                            // With one account, the identity fields are written back to the app
                            // store, so the next call queries by this managerID whenever it is
                            // non-empty.
                            SharedPreferences.Editor editorApp = settingsApp.edit();
                            editorApp.putString("staffCode", staffCode);
                            editorApp.putString("pwd", pwd);
                            editorApp.putString("managerTypeID", managerTypeID);
                            editorApp.putString("managerID", obj.optString("managerID"));
                            editorApp.commit();

                            SharedPreferences.Editor editor = settings.edit();
                            editor.putString("staffCode", staffCode);
                            editor.putString("pwd", pwd);
                            editor.putString("managerID", obj.optString("managerID"));
                            editor.putString("managerTypeID", managerTypeID);
                            editor.putString("SID", obj.optString("SID"));
                            editor.putString("areaTypeId", obj.optString("areaTypeId"));
                            editor.putString("ifContract", obj.optString("ifContract"));
                            editor.putString("staffID", obj.optString("staffID"));
                            editor.putString("areaID", obj.optString("areaID"));
                            editor.putString("staffName", obj.optString("staffName"));
                            editor.putString("fullAreaName", obj.optString("fullAreaName"));
                            editor.putString("ifComputer", obj.optString("ifComputer"));
                            editor.putString("managerTypeName", obj.optString("managerTypeName"));
                            editor.putString("areaName", obj.optString("areaName"));
                            editor.putString("latnId", obj.optString("latnId"));
                            editor.putString("sumAreaId", obj.optString("sumAreaId"));
                            editor.putString("relaMobile", obj.optString("relaMobile"));
                            editor.putString("loginSysType", obj.optString("loginSysType"));
                            // salesManagerType is always written, empty when absent, so an earlier
                            // account's value does not remain.
                            if (obj.has("salesManagerType")) {
                                editor.putString("salesManagerType", obj.optString("salesManagerType"));
                            }else{
                                editor.putString("salesManagerType", "");
                            }
                            editor.putInt("managerIdNum", 1);
                            String managerTypeName = obj.optString("areaName") + "_" + obj.optString("managerTypeName")
                                    + "(" + obj.optString("managerID") + ")";
                            // Written in the same indexed form as the multi-account branch, with a
                            // count of 1.
                            editor.putString("managerTypeName" + 0, managerTypeName);
                            editor.putString(managerTypeName, obj.optString("managerID"));
                            editor.commit();
                            // ifComputer 0 leads to MainMenuActivity through code 4; any other
                            // value, including a missing one read as empty, leads to code 1.
                            if (obj.optString("ifComputer").equals("0")) {
                                message.what = 4;
                                mHandler.sendMessage(message);
                            } else {
                                message.what = 1;
                                mHandler.sendMessage(message);
                            }
                        }
                        // 结果为空，转到登录页面
                    } else {
                        message.what = 3;
                        mHandler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(0);
                }
            }
        }.start();
    }

    /**
     * Makes a new dialog on each call and stores it in progressDialog, which mHandler cancels when
     * the result arrives.
     */
    private void showProgressDialog(){
        progressDialog = new ProgressDialog(GestureCode.this);

        progressDialog.setMessage("已验证,登录中,请稍后.." );
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
    }

    /**
     * Returns the SIM subscriber ID from TelephonyManager, which can be null, for example with no
     * SIM present.
     */
    public String getImsi() {

        TelephonyManager telephonyManager =(TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        String IMSI = telephonyManager.getSubscriberId();
        return IMSI;
    }
    /**
     * Each time the screen comes back while the global isFinishing flag is set, it closes and ends
     * the process.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (ApplicationGlobal.isFinishing) {
            this.finish();
            System.exit(0);
        }
    }

    public void getNbrByImsi(){
        new Thread(){
            @Override
            public void run() {
                super.run();
            }
        }.start();
    }

}
