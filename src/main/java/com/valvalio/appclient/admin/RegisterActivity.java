/*
 * Binds a phone number to a staff code after SMS verification. The code button validates the
 * phone, starts sendCode on a worker thread and runs a 60-second countdown on a shared Timer. The
 * save button validates all three fields and starts checkCode. Every worker thread reports an
 * integer code to mHandler on the UI thread, and code 5 from checkCode leads on to checkAndRegPwd,
 * which reuses the telNum and staffCode that registerPwd stored. mHandler is created in initView,
 * so it exists before any click can start a worker.
 */
package com.valvalio.appclient.admin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.aid.ExitApplication;
import com.valvalio.appclient.tools.StringUtil;

import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

/**
 * 注册密码页面
 */
public class RegisterActivity extends JSONWadeActivity implements
		View.OnClickListener {
	private EditText edt_css, edt_tel, edt_vft;
	private Button btn_vft, save;
	/**
	 * Set from the text fields on the UI thread before each request; checkAndRegPwd later reads
	 * them from its own thread.
	 */
	private String staffCode, telNum;
	private Handler mHandler;
	/**
	 * Seconds left in the countdown; reset to 60 on each request and lowered once per tick.
	 */
	private int time = 60;
	/**
	 * One Timer serves every countdown; it is cancelled in onDestroy so its thread stops and no
	 * further ticks run.
	 */
	private Timer timer = new Timer();
	private TimerTask task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.retrieve_pwd);
		initView();
	}

	@Override
	protected void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}

	private void initView() {
		edt_css = (EditText) findViewById(R.id.edt_css);
		edt_tel = (EditText) findViewById(R.id.edt_tel);
		edt_vft = (EditText) findViewById(R.id.edt_vft);
		btn_vft = (Button) findViewById(R.id.btn_vft);
		save = (Button) findViewById(R.id.save);
		btn_vft.setOnClickListener(this);
		save.setOnClickListener(this);

		// Codes: 1 phone already bound, 2 code sent, 3 send failed or empty reply, 4 wrong code or
		// no record, 5 code accepted, 6 code check failed.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				// The check covers codes that arrive with no dialog showing, for example code 4
				// from checkAndRegPwd after case 5 has already dismissed the dialog.
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
				switch (msg.what) {
				case 1:
					// The phone field is cleared so a different number must be entered before
					// asking again.
					edt_tel.setText("");
					new AlertDialog.Builder(RegisterActivity.this)
							.setTitle("提示")
							.setMessage("手机号已被绑定,请重新填写!")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).show();
					break;
				case 2:
					Toast.makeText(RegisterActivity.this, "验证码发送成功!",
							Toast.LENGTH_SHORT).show();
					cancelLoadProgressDialog();
					break;
				case 3:
					Toast.makeText(RegisterActivity.this, "验证码发送失败,请重试!",
							Toast.LENGTH_SHORT).show();
					cancelLoadProgressDialog();
					break;
				case 4:
					edt_vft.setText("");
					new AlertDialog.Builder(RegisterActivity.this)
							.setTitle("提示")
							.setMessage("验证码错误！请重新填写！")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).show();
					cancelLoadProgressDialog();
					break;
				case 5:
					// The code was accepted; the dialog was dismissed above, and the lookup that
					// follows starts without showing a new one.
					checkAndRegPwd();
					break;
				case 6:
					Toast.makeText(RegisterActivity.this, "网络异常,请重试!",
							Toast.LENGTH_SHORT).show();
					break;
				}

			}
		};
	}

	// 按手机号和工号查询密码记录，无结果时提示验证码错误
	private void checkAndRegPwd() {
		// Both stored values are URL-encoded as UTF-8. Only an empty reply is reported, as code 4;
		// an exception is just printed and sends no message.
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					String url = "JSONArchive?" + "QType=getPasswd"
							+ "&relaMobile=" + URLEncoder.encode(telNum, "UTF-8") + "&sType=ios"
							+ "&staffCode=" + URLEncoder.encode(staffCode, "UTF-8");
					String body = getBody(url);
					JSONArray array = new JSONArray(body);
					if (array.length() > 0) {
						array.getJSONObject(0);
					} else {
						Message msg = new Message();
						msg.what = 4;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save:
			registerPwd();
			break;
		case R.id.btn_vft:
			getVftCode();
			break;

		}

	}

	/**
	 * Checks the phone, then the code, then the staff code, marks only the first empty one with an
	 * error and sends nothing; telNum and staffCode are kept for checkAndRegPwd.
	 */
	private void registerPwd() {
		telNum = edt_tel.getText().toString();
		String vft = edt_vft.getText().toString();
		staffCode = edt_css.getText().toString();

		if (StringUtil.isEmpty(telNum)) {
			edt_tel.setError("请输入手机号码");

		} else if (StringUtil.isEmpty(vft)) {
			edt_vft.setError("请输入验证码");

		} else if (StringUtil.isEmpty(staffCode)) {
			edt_css.setError("请输入CSS工号");
		} else {
			checkCode(telNum, vft);
		}
	}

	/**
	 * @title 校验验证码
	 */
	public void checkCode(final String mobile, final String code) {
		// ResultNum "1" gives code 5. Any other value, a missing key (optString returns an empty
		// string) or an empty array gives 4, and an exception gives 6.
		showLoadProgressDialog();
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					String url = "JSONData?" + "queryType=checkCode"
							+ "&mobilePhone=" + URLEncoder.encode(mobile, "UTF-8")
							+ "&code=" + URLEncoder.encode(code, "UTF-8");
					String body = getBody(url);
					JSONArray array = new JSONArray(body);
					if (array.length() > 0) {
						String resultNum = array.getJSONObject(0).optString("ResultNum");
						if ("1".equals(resultNum)) {
							Message msg = new Message();
							msg.what = 5;
							mHandler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = 4;
							mHandler.sendMessage(msg);
						}
					} else {
						Message msg = new Message();
						msg.what = 4;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(6);
				}
			}
		}.start();
	}

	private void getVftCode() {
		telNum = edt_tel.getText().toString();

		if (StringUtil.isEmpty(telNum)) {
			edt_tel.setError("请输入手机号码");

		} else {

			sendCode(telNum);
			// The button stays disabled until the countdown reaches zero, so a second task cannot
			// be started while one runs, and task refers to the running one.
			btn_vft.setEnabled(false);
			task = new TimerTask() {
				@Override
				public void run() {
					// Each tick moves to the UI thread because the button may only be changed
					// there.
					runOnUiThread(new Runnable() { // UI thread
						@Override
						public void run() {
							// Traced from 60: the first tick shows "60s", the 60th shows "1s", and
							// the 61st, at 0, restores the button and cancels the task; time ends
							// at -1 and is reset before the next schedule.
							if (time <= 0) {
								btn_vft.setEnabled(true);
								btn_vft.setText("获取验证码");
								task.cancel();
							} else {
								btn_vft.setText(time + "s");
							}
							time--;
						}
					});
				}
			};

			// Set before scheduling because the delay of 0 lets the first tick run at once, and
			// that tick must read 60.
			time = 60;
			timer.schedule(task, 0, 1000);
		}
	}

	/**
	 * @title 发送短信
	 */
	public void sendCode(final String mobile) {
		// Shows the dialog that mHandler dismisses on any reply; an exception is reported as code
		// 3, the same as an unknown ResultNum.
		showLoadProgressDialog();
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					String url = "JSONData?" + "queryType=sendCode"
							+ "&mobilePhone=" + URLEncoder.encode(mobile, "UTF-8") + "&staffId="
							+ getStaffID();
					String body = getBody(url);
					JSONArray array = new JSONArray(body);
					// ResultNum "1" means sent, "2" means the phone is already bound, and anything
					// else, including an empty reply, counts as a send failure.
					if (array.length() > 0) {
						String resultNum = array.getJSONObject(0).optString("ResultNum");
						if ("1".equals(resultNum)) {
							Message msg = new Message();
							msg.what = 2;
							mHandler.sendMessage(msg);
						} else if ("2".equals(resultNum)) {
							Message msg = new Message();
							msg.what = 1;
							mHandler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = 3;
							mHandler.sendMessage(msg);
						}
					} else {
						Message msg = new Message();
						msg.what = 3;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(3);
				}
			}
		}.start();

	}

}
