/*
 * Holds app-wide constants and static state shared between components. The constants are action
 * strings, preference names, int codes and picture sizes. The shared state includes the
 * AlarmManager set by NotificationService, login info, an executor and a service connection.
 * getPicUrl builds a time-stamped name.
 */
package com.valvalio.appclient.tools;

import android.app.AlarmManager;
import android.content.ServiceConnection;
import android.os.Environment;

import com.valvalio.appclient.domain.LoginInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;

public class ApplicationGlobal {
	public static final String SERVICE_START = "com.valvalio.appclient.NotificationService.start";
	public static final String SERVICE_STOP = "com.valvalio.appclient.NotificationService.stop";
	public static final String BROADCAST_START = "com.valvalio.broadcast.start";
	public static final String BROADCAST_STOP = "com.valvalio.broadcast.stop";
	public static final String CAN_SHOW_NOTIFICATION = "canshownotification";
	public static final String TIMESETTING_NAME = "TIMESETTING";
	/**
	 * This key, inside the TIMESETTING store, holds the interval that NotificationService reads
	 * and writes.
	 */
	public static final String TIMESETTING_FIELD = "time";
	
	public static final String STATE_SERVICE = "service_state";
	/**
	 * Each of these int codes has a distinct value.
	 */
	public static final int SERVICE_SUCESS = 1;
	public static final int SERVICE_MISSED = 2;
	public static final int SERVICE_FULL = 3;
	public static final int SERVICE_NAMEDETAIL_SUCCUSS = 4;
	public static final int SERVICE_NAMEDETAIL_MISSED = 5;
	public static final int SUCCESS = 6;
	public static final int MISSED = 7;
	public static final int DIALOG_ID = 8;
	public static final int ISROOT = 9;
	
	public static final int BACK_PHOTO = 17;
	public static final int BACK_SUCCESS_SEND_PHOTO = 18;
	
	
	public static final int PERSON_SUCCESS = 16;
	
	public final static int pic_width = 640;
	public final static int pic_height = 480;
	//实物照片尺寸
	public final static int PHOTO_PIC_WIDTH = 768;
	public final static int PHOTO_PIC_HEIGHT = 1280;
	
	
    public static BaseServiceState baseServiceState;
	public static ExecutorService executorService;
	public static ServiceConnection connect;
	public static LoginInfo loginInfo ;
    /**
     * NotificationService.onStart assigns this, so it is null before that service has started.
     */
    public static AlarmManager manager;
    public static Boolean isFinishing=false;
    public static String getPicUrl(){
    	// A new formatter per call, because SimpleDateFormat is not thread-safe. "HH" is the
    	// 24-hour clock, so 1 am and 1 pm give "01" and "13". Two calls in the same second return the
    	// same name.
    	SimpleDateFormat  sFormat =new   SimpleDateFormat ("yyyyMMddHHmmss");// 定义格式，不显示毫秒
    	Date now = new Date();
        String str = sFormat.format(now);// format转换，以指定的格式显示时间
        // The name is "mcss" followed by 14 digits; a time of 14:05:09 ends it with "140509".
        String path= "mcss"+str; 
       return  path;	
    }
    /**
     * Computed once when the class loads, and it ends with a separator so a file name can be
     * appended directly.
     */
    public final static String basePath = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separatorChar;
    public static boolean ismyWorkFinish=false;//判断我的工作栏中的六个功能页面打开时或者退出时需要把之前的页面finish掉。
    
    public static int calendarCurrentPage=0;  //签到签退日历标记当前月份
}
