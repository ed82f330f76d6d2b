/*
 * Lets the user send usage feedback. A phone-model field, prefilled with the device model, and a
 * description field must both be filled. They are sent with the app version, getLatnId and
 * getManagerId to the server on a worker thread. The reply is read as a JSON array; the first
 * object's ResultNum of "1" means success and anything else means failure. The outcome reaches
 * mHandler as what 3, 4 or -1, which dismisses the progress dialog and shows a toast.
 */
package com.valvalio.appclient.admin;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.aid.ExitApplication;
import com.valvalio.appclient.tools.ApplicationGlobal;
import com.valvalio.appclient.tools.StringUtil;

import org.json.JSONArray;
import org.json.JSONObject;

//保存使用反馈
public class AddProblemActivity extends JSONWadeActivity implements
        MenuItem.OnMenuItemClickListener {

    private Handler mHandler;
    private JSONArray array;
    private JSONObject obj;
    private String version;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitApplication.getInstance().addActivity(this);
        this.setContentView(R.layout.addproblem);
        final EditText phonetype = (EditText) findViewById(R.id.phone_type);
        final EditText et_desc = (EditText) findViewById(R.id.desc);
        phonetype.setText(Build.MODEL);
        TextView save_btn = (TextView) findViewById(R.id.save_btn);
        save_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneType = phonetype.getText().toString();
                String desc = et_desc.getText().toString();
                if (StringUtil.isEmpty(phoneType)) {
                    Toast.makeText(AddProblemActivity.this, "手机型号不能为空",
                            Toast.LENGTH_SHORT).show();
                } else if (StringUtil.isEmpty(desc)) {
                    Toast.makeText(AddProblemActivity.this, "反馈内容不能为空",
                            Toast.LENGTH_SHORT).show();
                } else {
                    // The dialog opened here is closed by mHandler, which every path through
                    // saveProblem reaches with a message.
                    showLoadProgressDialog();
                    saveProblem(phoneType, desc);
                }
            }
        });
        // Built in onCreate on the main thread, so the worker's messages run on the UI thread,
        // where the toasts and dialog dismissal happen.
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                progressDialog.dismiss();
                switch (msg.what) {
                    case 3: {//保存问题成功完成保存				
                        Toast.makeText(AddProblemActivity.this, "保存使用反馈成功，谢谢您的使用和反馈", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    case 4: {//保存问题失败			
                        Toast.makeText(AddProblemActivity.this, "保存使用反馈失败", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    case -1: {//保存问题系统错误	
                        Toast.makeText(AddProblemActivity.this, "保存使用反馈系统错误", Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
            }
        };

    }

    /**
     * Only phoneType and desc pass through toStringJCE before going into the query string; latnId,
     * managerId and version are appended as they are.
     */
    public void saveProblem(final String phoneType, final String desc) {
        new Thread() {
            public void run() {
                super.run();
                try {
                    // version is read from the installed package's versionName on each save and
                    // stored in the field.
                    PackageManager pm = getPackageManager();
                    PackageInfo packageInfo = pm.getPackageInfo(getPackageName(),
                            0);
                    version = packageInfo.versionName;
                    String latnId = getLatnId();
                    String managerId = getManagerId();
                    String url = "JSONData?queryType=AProblem&problemTitle="
                            + toStringJCE(phoneType) + "&problemDesc="
                            + toStringJCE(desc) + "&latnId=" + latnId
                            + "&managerId=" + managerId + "&version=" + version;
                    String body = getBody(url);
                    array = new JSONArray(body);
                    // Only the first object of the reply is read; an empty array or a missing
                    // ResultNum throws and ends in what -1.
                    obj = array.getJSONObject(0);
                    String resultNum = obj.getString("ResultNum");
                    if ("1".equals(resultNum)) {
                        Message msg = new Message();
                        msg.what = 3;
                        mHandler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = 4;
                        mHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = -1;
                    mHandler.sendMessage(msg);
                }
            }
        }.start();

    }


    protected void onResume() {
        super.onResume();
        // When ApplicationGlobal.isFinishing is set, resuming closes this screen and ends the
        // process with System.exit(0).
        if (ApplicationGlobal.isFinishing) {
            this.finish();
            System.exit(0);
        }
    }
}
