/*
 * Reassigns the definition named by the defineId extra to another receiving manager, together with
 * a written reason. The selector opens SendRecManagerActivity with request code 1, and its reply
 * fills recManagerId and the shown name. Save checks both inputs, and subData then sends a
 * turnSentDispatch request on a worker thread. The reply becomes message 1 or 2 for mHandler,
 * which closes the progress dialog and shows the outcome. On success, mHandler also returns result
 * code 1 and finishes.
 */
package com.valvalio.appclient.activity.archive;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.tools.StringUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class DefineAllSendActivity extends JSONWadeActivity implements
        View.OnClickListener {

    private EditText et_send_reason;

    private TextView tv_want_send_p_select;

    /**
     * Set from the launching Intent in onCreate and sent as defId; if the extra is absent, it
     * becomes null rather than keeping this empty default.
     */
    private String defineId = "";

    /**
     * Empty until a manager is chosen, and save refuses to submit while it is empty.
     */
    private String recManagerId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.define_all_send_layout);
        defineId = getIntent().getStringExtra("defineId");
        initView();
    }

    private void initView() {
        tv_want_send_p_select = (TextView) findViewById(R.id.tv_want_send_p_select);
        tv_want_send_p_select.setOnClickListener(this);
        Button save = (Button) findViewById(R.id.save);
        save.setOnClickListener(this);
        et_send_reason = (EditText) findViewById(R.id.et_send_reason);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the request code is checked, not resultCode. A null Intent keeps the earlier
        // selection, while any returned Intent replaces it.
        switch (requestCode) {
            case 1:// 选择收单经理的返回
                if (data != null) {
                    String selectManagerId = data.getStringExtra("selectManagerId");
                    String selectManagerName = data.getStringExtra("selectManagerName");
                    Log.d("selectmanager=save=", selectManagerId + "----" + selectManagerName);
                    recManagerId = selectManagerId;
                    tv_want_send_p_select.setText(selectManagerName);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_want_send_p_select:// 选择 收单经理
                Intent intent = new Intent(this, SendRecManagerActivity.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.save:
                String desc = et_send_reason.getText().toString();
                // The manager is checked before the reason, so one tap shows at most one prompt.
                if (StringUtil.isEmpty(recManagerId)) {
                    Toast.makeText(this, "请先选收单经理!", Toast.LENGTH_SHORT).show();
                } else if (StringUtil.isEmpty(desc)) {
                    Toast.makeText(this, "请填写派单原因!", Toast.LENGTH_SHORT).show();
                } else {
                    subData(desc);
                }
                break;
            default:
                break;
        }
    }

    /**
     * desc is final so the worker thread can read it. The progress dialog shown here is closed by
     * mHandler whatever the outcome.
     */
    private void subData(final String desc) {
        showLoadProgressDialog();
        new Thread() {
            @Override
            public void run() {
                super.run();
                // listDesc 转派原因
                String result;
                // Only the reason is passed through toStringJCE; recManagerId, defineId and
                // getManagerId() are appended as they are.
                try {
                    result = getBody("JSONGrid?QType=turnSentDispatch&recManagerId="
                            + recManagerId + "&defId=" + defineId + "&listDesc="
                            + toStringJCE(desc) + "&managerId=" + getManagerId());
                    Log.e("wolf-------->", "queryDefineList data = " + result);
                    JSONArray jsonArray = new JSONArray(result);
                    // Only the first array element is read, and an empty array counts as a
                    // failure.
                    if (jsonArray.length() > 0) {
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        // equals compares against the raw value, so only the string "1" succeeds.
                        // For example, {"ResultNum":"1"} posts 1, while a numeric 1 or "0" posts
                        // 2, and a missing key throws into the catch below, which also posts 2.
                        if("1".equals(jsonObject.get("ResultNum"))){
                            Message msg = new Message();
                            msg.what = 1;
                            mHandler.sendMessage(msg);
                        }else{
                            Message msg = new Message();
                            msg.what = 2;
                            mHandler.sendMessage(msg);
                        }
                    }else{
                        Message msg = new Message();
                        msg.what = 2;
                        mHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    // Any network or JSON error ends as message 2, so the failure toast appears
                    // and the dialog is closed.
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 2;
                    mHandler.sendMessage(msg);
                }
            }
        }.start();
    }

    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Cancelled before the switch so the dialog closes for both success and failure.
            progressDialog.cancel();
            switch (msg.what) {
                case 1:
                    Toast.makeText(DefineAllSendActivity.this, "转派成功!", Toast.LENGTH_LONG).show();
                    // result code 1 makes DefineContentListActivity reload
                    setResult(1);
                    finish();
                    break;
                // On failure the screen stays open with its inputs kept, so save can be tapped
                // again.
                case 2:
                    Toast.makeText(DefineAllSendActivity.this, "转派失败!", Toast.LENGTH_LONG).show();
                default:
                    break;
            }
        }
    };
}
