package com.sylaza.wademobile.func;

import android.location.Location;
import android.os.Looper;

import com.sylaza.wademobile.basic.MobileThread;
import com.sylaza.wademobile.basic.WadeMobileActivity;
import com.sylaza.wademobile.frame.Plugin;
import com.sylaza.wademobile.frame.PluginResult;
import com.sylaza.wademobile.frame.PluginResult.Status;

import org.json.JSONArray;

/**
 * 本地功能列表插件
 */
public class MobilePosition extends Plugin {
	/** 本地接口中提供的方法. */
	public static enum Function {
		getPosition
	}

	public MobilePosition(WadeMobileActivity context) {
		super(context);
	}

	@Override
	public PluginResult execute(String action, String params, String callback,
			long waitoutTime) {
		PluginResult pr = null;
		Status status = Status.OK;

		try {
			final JSONArray args = new JSONArray(params);
			// An action name that matches no Function constant throws IllegalArgumentException
			// here, which the outer catch turns into a tip and an ERROR result.
			final Function fun = Enum.valueOf(Function.class, action);
			String result = null;
			switch (fun) {
			case getPosition:
				// With a positive wait time the lookup runs on a worker thread and the call
				// returns OK at once with a null result; the thread passes the location found, or
				// the error, to the page's callback, unless the wait time ran out first.
				if (waitoutTime > 0) {
					final String[] position = new String[1];
					MobileThread wadeThread = new MobileThread(callback,
							waitoutTime) {
						@Override
						protected void execute() {
							try {
								// Looper.prepare gives the worker thread a Looper; it may be
								// called only once per thread.
								Looper.prepare();
								position[0] = getPosition(args.getInt(0));
							} catch (Exception e) {
								e.printStackTrace();
								// run() hands it to error(), which answers the page's callback
								throw new RuntimeException(e.getMessage(), e);
							}
						}

						@Override
						protected void success() {
							MobilePosition.this.success(new PluginResult(Status.OK, position[0]), callback);
						}

						@Override
						protected void error(String erroString) {
							MobilePosition.this.error(new PluginResult(Status.ERROR, erroString), callback);
						}
					};
					wadeThread.start();
				} else {
					result = getPosition(args.getInt(0));
				}
				break;
			default:
				break;
			}
			pr = new PluginResult(status, result);
		} catch (Exception e) {
			this.context.tip(e.getMessage());
			pr = new PluginResult(Status.ERROR, e.getMessage());
		}

		return pr;
	}

	/** 获取地理位置. */
	protected String getPosition(int type) throws Exception{
		String result = null;
		
		MobilePositionHelp helpObj = new MobilePositionHelp(this,type);
		Location local = helpObj.getLocation();
		// String concatenation turns a null location into the text "null" instead of throwing.
		result = ""+local;
		
		return result;
	}

	@Override
	public boolean isSynchronized(String action) {
		return true;
	}

	/** 执行销毁方法. */
	public void onDestroy() {
		super.onDestroy();
	}

}
