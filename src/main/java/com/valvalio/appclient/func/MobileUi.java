/*
 * Dispatches UI requests from the web page, named by an action string and a JSON array of
 * arguments, to dialogs, toasts and view measurements. execute maps the action to the Function
 * enum, reads positional arguments, and returns an OK result, an ERROR result with the exception
 * message, or the web view's size as text. The date and choice pickers are posted to the UI
 * thread, and the date picker reports the chosen date by running a JavaScript callback in the web
 * view. progressDialog is shared between progressValue and progressStop, which synchronize on this
 * plugin.
 */
package com.valvalio.appclient.func;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.Toast;

import com.valvalio.appclient.tools.StringUtil;
import com.sylaza.wademobile.basic.WadeMobileActivity;
import com.sylaza.wademobile.frame.Plugin;
import com.sylaza.wademobile.frame.PluginResult;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;

public class MobileUi extends Plugin {
	/**
	 * 功能列表
	 * 进度对话框			progressStart	progressStop
	 * 提示框			alert 	confirm 	tip
	 * 视图尺寸			width	height
	 * 日历				getDate
	 * 单选				getChoice
	 */
	public enum Function{progressStart,progressStop,alert,confirm,tip,width,height,getDate,getChoice}
	/**
	 * 进度对话框
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * Overwritten on every execute call, so it holds only the most recent request's key.
	 */
	private String callbackKey = null;
	/**
	 * 构造器
	 * @param context	对应的MobileActivity窗口
	 */
	public MobileUi(WadeMobileActivity context) {
		super(context);
	}
	@Override
	public PluginResult execute(String action, String params,String callbackKey,long waitoutTime) {
		PluginResult.Status status = PluginResult.Status.OK;
		PluginResult result = null;
		this.callbackKey  = callbackKey;
		// 参数处理
		try {
			JSONArray args = new JSONArray(params);
	        // An unknown action name makes valueOf throw IllegalArgumentException; this and JSON
	        // errors are caught below and become an ERROR result with the exception's message.
	        Function func = Enum.valueOf(Function.class,action);
			switch(func){
		        case progressStart:
		        	break;
		        case progressStop:  progressStop();
		        	break;
		        // Arguments are the JavaScript callback name, the default date text and the
		        // SimpleDateFormat pattern, in that order.
		        case getDate:  getDate(args.getString(0),args.getString(1),args.getString(2));
	        		break;
		        // Options and values arrive as comma-separated strings; for example "Red,Blue"
		        // becomes a two-item list.
		        case getChoice:  getChoice(args.getString(0).split(","),args.getString(1).split(","),args.getString(2));
		        	break;
		        case alert:  context.alert(args.getString(0), args.getString(1));
	        		break;
		        // A second argument of 0 selects Toast.LENGTH_SHORT, and any other integer selects
		        // Toast.LENGTH_LONG.
		        case tip: context.tip(args.getString(0),(0==args.getInt(1))?Toast.LENGTH_SHORT:Toast.LENGTH_LONG);
        			break;
		        case confirm:
		        	break;
		        case width:result = new PluginResult(PluginResult.Status.OK, String.valueOf(getViewWidth()));
		        	break;
        		case height:result = new PluginResult(PluginResult.Status.OK, String.valueOf(getViewHeight()));
    				break;
			}
			// Actions that produce no value still answer OK with no message.
			if(result == null) result = new PluginResult(PluginResult.Status.OK);
		} catch (Exception e) {
			result = new PluginResult(PluginResult.Status.ERROR, e.getMessage());
		}
		return result;
	}
	@Override
	public boolean isSynchronized(String action) {
        // This call sits outside any try block, so an unknown action name throws
        // IllegalArgumentException out of this method.
        Function func = Enum.valueOf(Function.class,action);
        // alert, confirm and tip report false; every other action takes the base Plugin's answer.
        return (func.equals(Function.alert)||func.equals(Function.confirm)||func.equals(Function.tip))?false:super.isSynchronized(action);
    }
	/**
	 * 更新进度条信息
	 * @param value 进度值
	 */
	public synchronized void progressValue(int value){
		// The null check lets updates arrive before a dialog exists or after progressStop without
		// failing.
		if(progressDialog != null){
			progressDialog.setProgress(value);
		}
	}
	/**
	 * 停止进度条对话框。
	 */
	public synchronized void progressStop(){
		if(progressDialog != null){
			progressDialog.dismiss();
			// Clearing the field turns a second progressStop into a no-op.
			progressDialog = null;
		}
	}
	/**
	 * 确认框
	 * @param message 需要显示的消息
	 * @param title 显示的标题，为null时不显示标题
	 * @param events 确定、取消按钮对应的回调脚本
	 * @param buttons 确定、取消按钮的文字，为null时使用系统默认文字
	 */
	protected void confirm(String message, String title, final String[] events, final String[] buttons) {
		// The dialog cannot be cancelled, so it closes only through one of its two buttons, each
		// of which runs the matching events entry as JavaScript. Index 0 is the positive button
		// and index 1 the negative one, so non-null buttons and events arrays need at least two
		// elements.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this.context);
		dialog.setMessage(message);
		if(title != null)dialog.setTitle(title);
		dialog.setCancelable(false);
		// When custom text is missing, the system OK label is used instead; the click behaviour is
		// the same either way.
		if(buttons!= null && buttons[0] != null)dialog.setPositiveButton(buttons[0], new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
		        // 执行回调
		        if (events != null && events[0] != null) {
		        	executeJs(getWebView(),events[0]);
		        }
			}
		});
		else dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
		        // 执行回调
		        if (events != null && events[0] != null) {
		        	executeJs(getWebView(),events[0]);
		        }
			}
		});
		// Falls back to the system Cancel label in the same way and runs events[1] on click.
		if(buttons!=null && buttons[1] != null)dialog.setNegativeButton(buttons[1], new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
		        // 执行回调
		        if (events != null && events[1] != null) {
		        	executeJs(getWebView(),events[1]);
		        }
			}
		});
		else dialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
		        // 执行回调
		        if (events != null && events[1] != null) {
		        	executeJs(getWebView(),events[1]);
		        }
			}
		});
		dialog.show();
	}
	/**
	 * Returns the web view's size in pixels; View.getWidth and getHeight are 0 until the view has
	 * been laid out.
	 */
	public int getViewWidth(){
    	return getWebView().getWidth();
    }
    public int getViewHeight(){
    	return getWebView().getHeight();
    }
    /**
  	 * 日期选择。
  	 * @param callback 日期对话框关闭后回调此方法。
  	 * @param date 默认选择的日期，可为null，为null时默认为当前系统日期。
  	 * @param format 对话框显示的日期格式
  	 */
  	private void getDate(final String callback, final String date, final String format){
  		// The dialog must be built on the UI thread, so the work is posted there rather than run
  		// on the calling thread.
  		Runnable runnable = new Runnable() {
  			public void run() {
  				_getDate(callback, date, format);
  			}
  		};
  		context.runOnUiThread(runnable);
  	}
  	/**
  	 * 日期选择，在主线程中运行
  	 * @param callback 日期对话框关闭后回调此方法。
  	 * @param date 默认选择的日期，可为null，为null时默认为当前系统日期。
  	 * @param format 对话框显示的日期格式
  	 */
  	protected void _getDate(String callback, String date, String format){
  		final Calendar cal = Calendar.getInstance();
  		// The caller's pattern both parses the default date and formats the date that is picked,
  		// so the callback receives text in the same format it supplied.
  		final java.text.SimpleDateFormat df = new SimpleDateFormat(format);

  		// Empty or unparsable date text falls back to the current time.
  		if(StringUtil.isNotEmpty(date)){
  			try{
  				Date d = df.parse(date);
  				cal.setTime(d);
  			}catch (ParseException e) {
  				cal.setTime(new Date());
  			}
  		}else{ //为空，就设置当前时间
  			cal.setTime(new Date());
  		}

  		final String callback_ = callback;
  		int year = cal.get(Calendar.YEAR);
  		// Calendar.MONTH is zero-based, which matches DatePickerDialog's month argument, so it is
  		// passed unchanged.
  		int month = cal.get(Calendar.MONTH);
  		int day_of_month = cal.get(Calendar.DAY_OF_MONTH);
  		DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
  			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
  				// Only year, month and day change; hour and minute keep the initial calendar's
  				// values before formatting.
  				cal.set(year, monthOfYear, dayOfMonth);
  				String date = df.format(cal.getTime());
  				// The callback name is used as a function call with the formatted date as a
  				// single-quoted argument; for example, callback onPick runs onPick('<formatted
  				// date>').
  				executeJs(getWebView(), callback_ + "('" + date + "')");
  			}
  		}, year, month, day_of_month);
  		datePickerDialog.show();
  	}
  	/**
  	 * The dialog is built on the UI thread, the same way getDate does it.
  	 */
  	private void getChoice(final String[] options,final String[] values, final String title){
  		Runnable runnable = new Runnable() {
  			public void run() {
  				_getChoice(options, values, title);
  			}
  		};
  		context.runOnUiThread(runnable);
  	}
  	protected void _getChoice(final String[] options, final String[] values, final String title){
  		// A null options array shows nothing.
  		if(options == null) return;
  		AlertDialog.Builder choiceDialog = new AlertDialog.Builder(context);
  		if(title != null && !title.equals(null)){
  			choiceDialog.setTitle(title);
  			choiceDialog.setIcon(android.R.drawable.ic_dialog_info);
  		}

  		// Item 0 starts out checked, and tapping any item only dismisses the dialog.
  		choiceDialog.setSingleChoiceItems(options,0, new DialogInterface.OnClickListener(){
  		public void onClick(DialogInterface dialog, int which) {
  			int length = (values != null)? values.length:0;
			dialog.dismiss();
		}});
		choiceDialog.show();
	  	return;
  	}
}
