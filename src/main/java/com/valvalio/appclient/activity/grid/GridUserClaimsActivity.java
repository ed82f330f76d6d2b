/*
 * Lets a user claim a room in a building for a customer, using three tabbed forms: a local
 * fixed-line user found by number, a customer on a competing network, and a room's contact and
 * state details. Each submit button copies its form into fields, checks them in order, shows a
 * progress dialog and calls getData with a request type. getData runs the request on a worker
 * thread and stores results in shared fields such as text, list_state, list_custInfo, servId and
 * cellNo. It then posts a numeric code to mHandler, which updates views or shows a toast on the
 * main thread. The room-state options for the state picker are loaded once, from onCreate, through
 * the QState request.
 */
package com.valvalio.appclient.activity.grid;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.aid.ExitApplication;
import com.valvalio.appclient.tools.ApplicationGlobal;
import com.valvalio.appclient.tools.StringUtil;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 内容简述：网格用户认领
 */
public class GridUserClaimsActivity extends JSONWadeActivity implements MenuItem.OnMenuItemClickListener, View.OnClickListener {
    /**
     * 本地固话
     */
    private TextView tv_local;
    /**
     * 竞争他网
     */
    private TextView tv_other;
    /**
     * 入网信息
     */
    private TextView tv_msg;
    /**
     * 本地固话ScrollView
     */
    private ScrollView ScrollView01;
    /**
     * 竞争他网ScrollView
     */
    private ScrollView ScrollView02;
    /**
     * 入网信息ScrollView
     */
    private ScrollView ScrollView03;
    /**
     * 查询服务号码EditText
     */
    private EditText tv_ser_num;
    /**
     * 网格名称EditText
     */
    private EditText edit_grid;
    /**
     * 服务名称
     */
    private TextView tv_ser;
    /**
     * managerId, latnId and areaId come from base-activity getters in onCreate, and gridId and
     * gridName come from the launching intent; the ids are appended as they are to request URLs in
     * getData.
     */
    private String managerId;
    private String gridId;
    private String gridName;
    private String latnId;
    private String areaId;
    /**
     * 运营商
     */
    private TextView spinner_otherAgency;
    /**
     * 月消费额
     */
    private TextView spinner_minthcost;
    /**
     * 业务类型
     */
    private TextView spinner_businessType;
    /**
     * 客户名称
     */
    private EditText et_custName;
    /**
     * 客户地址
     */
    private EditText et_standardAddress;
    /**
     * 预估到期时间
     */
    private TextView et_intime;
    /**
     * 楼宇
     */
    private TextView tv_floor;
    /**
     * Building and room views for the second and third tabs; init fills each pair with the same
     * buildingName and tenementId extras as tv_floor and tv_room.
     */
    private TextView tv_floor02;
    private TextView tv_floor03;
    /**
     * 房间号
     */
    private TextView tv_room;
    private TextView tv_room02;
    private TextView tv_room03;
    private EditText et_nbrOther;
    /**
     * buildingId, tenementId, cellNo and servId start from intent extras. The submit branches of
     * onClick overwrite tenementId from the active tab's room view, and the worker thread replaces
     * cellNo with the value the server returns for that room. The remaining fields are copied from
     * the form just before validation or set by the picker dialogs.
     */
    private String buildingId;
    private String tenementId;
    private String accNbr;
    private String cellNo;
    private String otherAgency;
    private String nbrOther;
    private String custName;
    private String standardAddress;
    private String businessType;
    private String monthcostkey;
    private String servId;
    private String wishtime;
    /**
     * Submit buttons for the fixed-line claim, the other-network claim and the state change, plus
     * the number search button.
     */
    private Button button_room;
    private Button button_room2;
    private Button button_room3;
    private Button iv_ser;
    private TextView tv_state;
    /**
     * 联系人
     */
    private EditText et_per;
    /**
     * 联系电话
     */
    private EditText et_telnum;
    /**
     * 宽带客户意向
     */

    private TextView tv_wished;
    /**
     * 房间状态
     */
    private String stateId;
    private String stateName;

    /**
     * Filled from et_per and et_telnum by getRoomMsg; intentionDegree holds the intentionkey code
     * chosen in the tv_wished picker.
     */
    private String contactPerson;
    private String contactTel;
    private String intentionDegree;
    private String buildingName;
    /**
     * Sent with the QState request to select the list the server returns; it is set in onCreate
     * before that request starts.
     */
    private String tableName;
    /**
     * Parallel arrays: the picker shows the name at index which and stores the code at the same
     * index, so picking 联通 (index 1) sets otherAgency to "3". Both arrays must keep the same
     * length and order.
     */
    private String[] otherAgencys = {"2", "3", "4","5","6"};
    private String[] otherAgencyNames = {"移动", "联通", "铁通", "广电", "其他"};

    /**
     * Same pairing for business type: index 1, 宽带, stores "49".
     */
    private String[] businessTypes = {"48", "49", "50", "51"};
    private String[] businessTypeNames = {"固话", "宽带", "移动业务", "其他"};
    /**
     * Monthly spend bands; picking 200元以上 (index 4) stores "5", which is sent as communicationEx.
     */
    private String[] monthcost = {"1", "2", "3", "4", "5"};
    private String[] monthcostnum = {"20-50元", "50-100元", "100-150元", "150-200元", "200元以上"};

    /**
     * The keys count down while the labels run from strongest to weakest intent, so 很有意向 stores
     * "3" and 没有意向 stores "1".
     */
    private String[] intentionkey = {"3", "2", "1"};
    private String[] intentiondesc = {"很有意向", "一般", "没有意向"};
    /**
     * Filled by mHandler case 6 from list_state, in matching order, once the QState request from
     * onCreate returns; until then both are null.
     */
    private String[] statesId;
    private String[] statesName;
    /**
     * Written by the worker thread in getData and read by mHandler on the main thread. Each
     * request replaces the list rather than appending to it, so only the latest response is seen.
     */
    private List<Map<String, Object>> list_custInfo;
    private List<Map<String, Object>> list_state;
    /**
     * Scratch JSON values reused by every getData branch; they hold whatever the last parsed
     * response left in them.
     */
    private JSONObject obj;
    private JSONArray array;
    /**
     * Toast message set by the worker thread just before it posts a code; mHandler cases 4, 5 and
     * 8 read it.
     */
    private String text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitApplication.getInstance().addActivity(this);
        // requestWindowFeature must come before setContentView, because Android rejects window
        // features once content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.grid_user_claims);
        // The identifiers are read before init, because init copies gridName, buildingName and
        // tenementId into the form views.
        managerId = getManagerId();
        latnId = getLatnId();
        areaId = getAreaID();
        gridId = getIntent().getStringExtra("gridId");
        gridName = getIntent().getStringExtra("gridName");
        buildingName = getIntent().getStringExtra("buildingName");
        tenementId = getIntent().getStringExtra("tenementId");
        buildingId = getIntent().getStringExtra("buildingId");
        cellNo = getIntent().getStringExtra("cellNo");
        servId = getIntent().getStringExtra("servId");
        init();
        initMenu(this, 2);
        // tableName must be set before getData("QState") because the worker thread reads it when
        // it builds the URL.
        tableName = "LOCAL_MSG.BUILDING_TYPE";
        // This is shown before every getData call because mHandler cancels progressDialog on each
        // message it handles, whether the request succeeded or failed.
        showLoadProgressDialog();
        getData("QState");
    }

    /**
     * Looks up every view and writes the extras into the read-only grid field and the three
     * building/room pairs. It also makes this activity the click listener for the tabs, pickers
     * and submit buttons, so onClick dispatches on view id.
     */
    protected void init() {
        tv_local = (TextView) findViewById(R.id.tv_local);
        tv_other = (TextView) findViewById(R.id.tv_other);
        tv_msg = (TextView) findViewById(R.id.tv_msg);
        ScrollView01 = (ScrollView) findViewById(R.id.ScrollView01);
        ScrollView02 = (ScrollView) findViewById(R.id.ScrollView02);
        ScrollView03 = (ScrollView) findViewById(R.id.ScrollView03);
        // The first tab starts visible; the other two ScrollViews keep their layout visibility
        // until a tab is tapped.
        ScrollView01.setVisibility(View.VISIBLE);

        tv_ser_num = (EditText) this.findViewById(R.id.tv_ser_num);
        edit_grid = (EditText) this.findViewById(R.id.edit_grid);
        // Not focusable, so the grid name is shown but cannot be edited.
        edit_grid.setFocusable(false);
        edit_grid.setFocusableInTouchMode(false);

        edit_grid.setText(gridName);
        tv_ser = (TextView) this.findViewById(R.id.tv_ser);
        tv_floor = (TextView) this.findViewById(R.id.tv_floor);
        tv_room = (TextView) this.findViewById(R.id.tv_room);
        tv_floor.setText(buildingName);
        tv_room.setText(tenementId);
        button_room = (Button) this.findViewById(R.id.button_room);
        button_room.setOnClickListener(this);
        tv_floor = (TextView) this.findViewById(R.id.tv_floor);
        iv_ser = (Button) findViewById(R.id.iv_ser);
        spinner_otherAgency = (TextView) findViewById(R.id.spinner_otherAgency);
        spinner_businessType = (TextView) findViewById(R.id.spinner_businessType);
        et_nbrOther = (EditText) findViewById(R.id.et_nbrOther);
        et_custName = (EditText) findViewById(R.id.et_custName);
        et_standardAddress = (EditText) findViewById(R.id.et_standardAddress);
        et_intime = (TextView) findViewById(R.id.et_intime);
        spinner_minthcost = (TextView) findViewById(R.id.spinner_minthcost);
        tv_floor02 = (TextView) findViewById(R.id.tv_floor02);
        tv_room02 = (TextView) findViewById(R.id.tv_room02);
        tv_floor02.setText(buildingName);
        tv_room02.setText(tenementId);
        button_room2 = (Button) findViewById(R.id.button_room2);
        et_per = (EditText) findViewById(R.id.et_per);
        et_telnum = (EditText) findViewById(R.id.et_telnum);
        tv_wished = (TextView) findViewById(R.id.tv_wished);
        tv_floor03 = (TextView) findViewById(R.id.tv_floor03);
        tv_room03 = (TextView) findViewById(R.id.tv_room03);
        button_room3 = (Button) findViewById(R.id.button_room3);
        tv_state = (TextView) findViewById(R.id.tv_state);
        tv_floor03.setText(buildingName);
        tv_room03.setText(tenementId);
        button_room2.setOnClickListener(this);
        iv_ser.setOnClickListener(this);
        tv_local.setOnClickListener(this);
        tv_other.setOnClickListener(this);
        tv_msg.setOnClickListener(this);
        spinner_otherAgency.setOnClickListener(this);
        spinner_businessType.setOnClickListener(this);
        et_intime.setOnClickListener(this);
        spinner_minthcost.setOnClickListener(this);
        tv_wished.setOnClickListener(this);
        button_room3.setOnClickListener(this);
        tv_state.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the shared ApplicationGlobal.isFinishing flag is set, returning to this screen
        // finishes it and ends the process with System.exit(0).
        if (ApplicationGlobal.isFinishing) {
            finish();
            System.exit(0);
        }
    }

    @Override
    public void onClick(View v) {
        // Shared with the date picker callback, which writes the chosen date into it before
        // formatting.
        final Calendar today = Calendar.getInstance();
        Dialog dialog = null;
        switch (v.getId()) {
            // Each picker case shows a list dialog. Its callback sets the label to the chosen text
            // and the request field to the code at the same index.
            case R.id.spinner_otherAgency:
                dialog = new AlertDialog.Builder(this)
                        .setTitle("选择他网运营商")
                        .setItems(otherAgencyNames,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        spinner_otherAgency.setText(otherAgencyNames[which]);
                                        otherAgency = otherAgencys[which];
                                    }

                                }).show();
                break;
            case R.id.spinner_businessType:
                dialog = new AlertDialog.Builder(this)
                        .setTitle("选择业务类型")
                        .setItems(businessTypeNames,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        spinner_businessType.setText(businessTypeNames[which]);
                                        businessType = businessTypes[which];
                                    }

                                }).show();
                break;
            case R.id.tv_wished:
                dialog = new AlertDialog.Builder(this)
                        .setTitle("请选择意向程度")
                        .setItems(intentiondesc,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        tv_wished.setText(intentiondesc[which]);
                                        intentionDegree = intentionkey[which];
                                    }

                                }).show();
                break;
            // Opens a date picker preset to today. The chosen date becomes et_intime's text, which
            // getOtherCustMsg later reads as wishtime and which is sent as endDt.
            case R.id.et_intime:
                final SimpleDateFormat fm = new SimpleDateFormat("yyyy:MM:dd");

                today.setTime(new Date());
                final int year = today.get(Calendar.YEAR);
                final int month = today.get(Calendar.MONTH);
                final int day_of_month = today.get(Calendar.DAY_OF_MONTH);
                dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // DatePicker months are zero-based, as are Calendar's, so monthOfYear 0
                        // and dayOfMonth 7 format as year-01-07 with the pattern below.
                        today.set(year, monthOfYear, dayOfMonth);
                        SimpleDateFormat fm = new SimpleDateFormat("yyyy-MM-dd");
                        String selectdate = fm.format(today.getTime());
                        et_intime.setText(selectdate);
                    }
                }, year, month, day_of_month);
                dialog.show();
                break;
            case R.id.spinner_minthcost:
                dialog = new AlertDialog.Builder(this)
                        .setTitle("请选择月消费额")
                        .setItems(monthcostnum,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        spinner_minthcost.setText(monthcostnum[which]);
                                        monthcostkey = monthcost[which];
                                    }

                                }).show();
                break;
            // Other-network claim: the room comes from tv_room02, and the typed fields are copied
            // by getOtherCustMsg before validation.
            case R.id.button_room2:
                tenementId = tv_room02.getText().toString();
                getOtherCustMsg();
                // The checks run in this order and only the first empty field is reported; the
                // request starts only when all nine checks pass.
                if (StringUtil.isEmpty(nbrOther)) {
                    Toast.makeText(getApplicationContext(), "他网号码不能为空", Toast.LENGTH_SHORT).show();
                } else if (StringUtil.isEmpty(otherAgency)) {
                    Toast.makeText(getApplicationContext(), "运营商不能为空", Toast.LENGTH_SHORT).show();
                } else if (StringUtil.isEmpty(businessType)) {
                    Toast.makeText(getApplicationContext(), "业务类型不能为空", Toast.LENGTH_SHORT).show();
                } else if (StringUtil.isEmpty(custName)) {
                    Toast.makeText(getApplicationContext(), "客户名称不能为空", Toast.LENGTH_SHORT).show();
                } else if (StringUtil.isEmpty(standardAddress)) {
                    Toast.makeText(getApplicationContext(), "客户地址不能为空", Toast.LENGTH_SHORT).show();
                } else if (StringUtil.isEmpty(tenementId)) {
                    Toast.makeText(getApplicationContext(), "房间号不能为空", Toast.LENGTH_SHORT).show();
                } else if (StringUtil.isEmpty(wishtime)) {
                    Toast.makeText(getApplicationContext(), "预估到期时间不能为空", Toast.LENGTH_SHORT).show();
                } else if (StringUtil.isEmpty(monthcostkey)) {
                    Toast.makeText(getApplicationContext(), "月消费额不能为空", Toast.LENGTH_SHORT).show();
                } else if (StringUtil.isEmpty(buildingId)) {
                    Toast.makeText(getApplicationContext(), "网格或者楼宇不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    showLoadProgressDialog();
                    getData("AOtherGR");
                }
                break;
            // Looks up a service by number. On success, mHandler case 7 shows its name and
            // replaces servId, which the fixed-line claim then sends.
            case R.id.iv_ser:
                accNbr = tv_ser_num.getText().toString();
                if (StringUtil.isNotEmpty(accNbr)) {
                    showLoadProgressDialog();
                    getData("QServMsgByAccNbr");
                } else {
                    Toast.makeText(getApplicationContext(), "号码不能为空", Toast.LENGTH_SHORT).show();
                }

                break;
            // Fixed-line claim: it needs servId, taken from the intent or from an earlier number
            // search, plus the room from tv_room and buildingId from the intent.
            case R.id.button_room:
                tenementId = tv_room.getText().toString();
                if (StringUtil.isEmpty(servId)) {
                    Toast.makeText(getApplicationContext(), "用户不能为空", Toast.LENGTH_SHORT).show();
                } else if (StringUtil.isEmpty(tenementId)) {
                    Toast.makeText(getApplicationContext(), "房间号不能为空", Toast.LENGTH_SHORT).show();
                } else if (StringUtil.isEmpty(buildingId)) {
                    Toast.makeText(getApplicationContext(), "网格或者楼宇不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    showLoadProgressDialog();
                    getData("AGridR");
                }
                break;
            // The state picker lists statesName, filled by mHandler case 6; the chosen id goes to
            // stateId for the AState request.
            case R.id.tv_state:
                dialog = new AlertDialog.Builder(this)
                        .setTitle("选择房间状态")
                        .setItems(statesName,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        tv_state.setText(statesName[which]);
                                        stateId = statesId[which];
                                        stateName = statesName[which];
                                    }

                                }).show();
                break;
            // Tab switching shows one ScrollView and hides the other two. The tapped tab gets the
            // pressed background and white text, and the others return to the normal background
            // and dark grey text.
            case R.id.tv_local:
                ScrollView01.setVisibility(View.VISIBLE);
                ScrollView02.setVisibility(View.GONE);
                ScrollView03.setVisibility(View.GONE);
                tv_local.setBackgroundResource(R.drawable.tab_btn_pressed);
                tv_other.setBackgroundResource(R.drawable.tab_btn_normal);
                tv_msg.setBackgroundResource(R.drawable.tab_btn_normal);
                tv_local.setTextColor(Color.parseColor("#ffffff"));
                tv_other.setTextColor(Color.parseColor("#333333"));
                tv_msg.setTextColor(Color.parseColor("#333333"));
                break;
            case R.id.tv_other:
                ScrollView01.setVisibility(View.GONE);
                ScrollView02.setVisibility(View.VISIBLE);
                ScrollView03.setVisibility(View.GONE);
                tv_local.setBackgroundResource(R.drawable.tab_btn_normal);
                tv_other.setBackgroundResource(R.drawable.tab_btn_pressed);
                tv_msg.setBackgroundResource(R.drawable.tab_btn_normal);
                tv_local.setTextColor(Color.parseColor("#333333"));
                tv_other.setTextColor(Color.parseColor("#ffffff"));
                tv_msg.setTextColor(Color.parseColor("#333333"));
                break;
            case R.id.tv_msg:
                ScrollView01.setVisibility(View.GONE);
                ScrollView02.setVisibility(View.GONE);
                ScrollView03.setVisibility(View.VISIBLE);
                tv_local.setBackgroundResource(R.drawable.tab_btn_normal);
                tv_other.setBackgroundResource(R.drawable.tab_btn_normal);
                tv_msg.setBackgroundResource(R.drawable.tab_btn_pressed);
                tv_local.setTextColor(Color.parseColor("#333333"));
                tv_other.setTextColor(Color.parseColor("#333333"));
                tv_msg.setTextColor(Color.parseColor("#ffffff"));
                break;
            // Room state change: the contact fields are copied first, then the room is read from
            // tv_room03. Six checks run in order and only the first failure is shown.
            case R.id.button_room3:
                getRoomMsg();
                tenementId = tv_room03.getText().toString();
                if (StringUtil.isEmpty(contactPerson)) {
                    Toast.makeText(getApplicationContext(), "联系人不能为空", Toast.LENGTH_SHORT).show();
                } else if (StringUtil.isEmpty(contactTel)) {
                    Toast.makeText(getApplicationContext(), "联系电话不能为空", Toast.LENGTH_SHORT).show();
                } else if (StringUtil.isEmpty(intentionDegree)) {
                    Toast.makeText(getApplicationContext(), "意向程度不能为空", Toast.LENGTH_SHORT).show();
                } else if (StringUtil.isEmpty(buildingId)) {
                    Toast.makeText(getApplicationContext(), "楼宇不能为空", Toast.LENGTH_SHORT).show();
                } else if (StringUtil.isEmpty(tenementId)) {
                    Toast.makeText(getApplicationContext(), "房间号不能为空", Toast.LENGTH_SHORT).show();
                } else if (StringUtil.isEmpty(stateId)) {
                    Toast.makeText(getApplicationContext(), "房间状态不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    showLoadProgressDialog();
                    getData("AState");
                }
                break;
        }
    }

    /**
     * Created on the main thread while the activity is constructed, so messages posted from
     * getData's worker thread are handled on the main thread, where views may be changed. Code 4
     * clears the service name and shows text, 5 and 8 show text, 6 loads the state picker, and 7
     * shows the found service.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message closes the progress dialog first, including codes 2 and 3, which no
            // case below handles.
            progressDialog.cancel();
            switch (msg.what) {
                case 4:
                    tv_ser.setText("");
                    Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
                    break;
                case 6:
                    // Copies list_state into the parallel picker arrays; if the server returns
                    // three states, statesId[2] and statesName[2] describe the third.
                    statesId = new String[list_state.size()];
                    statesName = new String[list_state.size()];
                    for (int i = 0; i < list_state.size(); i++) {
                        statesId[i] = list_state.get(i).get("selectId").toString();
                        statesName[i] = list_state.get(i).get("selectName").toString();
                    }
                    tv_state.setText("请选择房间状态");
                    break;
                // Only the first match is used, even when the number search returns several; its
                // servId replaces the one from the intent.
                case 7:
                    servName = list_custInfo.get(0).get("servName").toString();
                    servId = list_custInfo.get(0).get("servId").toString();
                    tv_ser.setText(servName);
                    break;
                case 8:
                    Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Copies the other-network form into fields just before validation; the picker-backed values
     * otherAgency, businessType and monthcostkey are already set by their dialogs.
     */
    private void getOtherCustMsg() {
        custName = et_custName.getText().toString();
        standardAddress = et_standardAddress.getText().toString();
        nbrOther = et_nbrOther.getText().toString();
        wishtime = et_intime.getText().toString();
    }

    /**
     * Service name from the last successful number search, shown in tv_ser.
     */
    private String servName;

    /**
     * Copies the contact fields before validation; intentionDegree and stateId come from picker
     * dialogs.
     */
    private void getRoomMsg() {
        contactPerson = et_per.getText().toString();
        contactTel = et_telnum.getText().toString();
    }

    /**
     * 向服务器拿数据
     *
     * @param QType
     */
    public void getData(final String QType) {
        // Each call runs one request on a new thread and reports back only through mHandler. An
        // exception in a request or in JSON parsing is printed and reported with code 5.
        new Thread() {
            @Override
            public void run() {
                try {
                    // QGridH lists the grid's buildings into list_custInfo and posts code 2.
                    if ("QGridH".equals(QType)) {
                        list_custInfo = new ArrayList<Map<String, Object>>();
                        String url = "JSONGrid?QType=" + QType + "&gridId=" + gridId;
                        String str = getBody(url);
                        // new JSONArray throws if the body is not a JSON array, and that ends in
                        // the catch below.
                        array = new JSONArray(str);
                        for (int i = 0; i < array.length(); i++) {

                            obj = array.getJSONObject(i);//取出新List数组里的数据
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("buildingId", obj.getString("buildingId").trim());
                            map.put("buildingName", obj.getString("buildingName").trim());
                            map.put("cellType", obj.getString("cellType").trim());
                            map.put("cellCount", obj.getString("cellCount").trim());
                            list_custInfo.add(map);

                        }
                        Message msg = new Message();
                        msg.what = 2;
                        mHandler.sendMessage(msg);
                    } else if ("QUnit".equals(QType)) {
                        Message msg = new Message();
                        msg.what = 3;
                        mHandler.sendMessage(msg);
                    } else if ("QGridR".equals(QType)) {
                        list_custInfo = new ArrayList<Map<String, Object>>();
                        String url = "JSONGrid?QType=QGridR&gridId=" + gridId + "&buildingId=" + buildingId;
                        String str = getBody(url);
                        array = new JSONArray(str);
                        for (int i = 0; i < array.length(); i++) {

                            obj = array.getJSONObject(i);//取出新List数组里的数据
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("tenementId", obj.getString("tenementId").trim());
                            map.put("cellNo", obj.getString("cellNo").trim());
                            list_custInfo.add(map);
                        }
                        Message msg = new Message();
                        msg.what = 4;
                        mHandler.sendMessage(msg);
                    } else if ("AGridR".equals(QType)) {
                        String url = "JSONGrid?QType=QGridR&gridId=" + gridId + "&buildingId=" + buildingId + "&tenementId=" + tenementId + "&servID=" + servId + "&cellNo=" + cellNo;
                        String str = getBody(url);
                        array = new JSONArray(str);
                        if (array.length() > 0) {
                            obj = array.getJSONObject(0);
                            // The server's cellNo overwrites the field, so later requests from
                            // this screen use it.
                            cellNo = obj.getString("cellNo").trim();
                            url = "JSONGrid?QType=" + QType + "&buildingId=" + buildingId + "&tenementId=" + tenementId + "&servID=" + servId + "&cellNo=" + cellNo + "&managerId=" + managerId + "&gridId=" + gridId + "&latnId=" + latnId;
                            str = getBody(url);
                            array = new JSONArray(str);
                            obj = array.getJSONObject(0);
                            // Success needs ResultNum to equal the string "1"; any other value,
                            // including a numeric 1 in the JSON, counts as failure. Both outcomes
                            // set text first and then post code 5.
                            if ("1".equals(obj.get("ResultNum"))) {
                                Message msg = new Message();
                                msg.what = 5;
                                text = "认领房间成功";
                                mHandler.sendMessage(msg);
                            } else {
                                Message msg = new Message();
                                msg.what = 5;
                                text = "认领房间失败";
                                mHandler.sendMessage(msg);
                            }
                        } else {
                            Message msg = new Message();
                            msg.what = 5;
                            text = "此房间号不存在";
                            mHandler.sendMessage(msg);
                        }
                    } else if ("AOtherGR".equals(QType)) {
                        String url = "JSONGrid?QType=QGridR&gridId=" + gridId + "&buildingId=" + buildingId + "&tenementId=" + tenementId + "&cellNo=" + cellNo;
                        String str = getBody(url);
                        array = new JSONArray(str);
                        if (array.length() > 0) {
                            obj = array.getJSONObject(0);
                            cellNo = obj.getString("cellNo").trim();
                            // The customer name and address go through toStringJCE, and the
                            // other-network number goes through URLEncoder with UTF-8; the
                            // remaining values are appended as they are.
                            url = "JSONGrid?QType=" + QType +
                                    "&buildingId=" + buildingId +
                                    "&tenementId=" + tenementId +
                                    "&custName=" + toStringJCE(custName) +
                                    "&standardAddress=" + toStringJCE(standardAddress) +
                                    "&otherAgency=" + otherAgency +
                                    "&businessType=" + businessType +
                                    "&nbrOther=" + URLEncoder.encode(nbrOther, "UTF-8") +
                                    "&cellNo=" + cellNo +
                                    "&endDt=" + wishtime +
                                    "&communicationEx=" + monthcostkey +
                                    "&managerId=" + managerId +
                                    "&gridId=" + gridId +
                                    "&latnId=" + latnId +
                                    "&areaId=" + areaId;
                            str = getBody(url);
                            array = new JSONArray(str);
                            obj = array.getJSONObject(0);
                            if ("1".equals(obj.get("ResultNum"))) {
                                Message msg = new Message();
                                msg.what = 5;
                                text = "认领房间成功";
                                mHandler.sendMessage(msg);
                            } else {
                                Message msg = new Message();
                                msg.what = 5;
                                text = "认领房间失败";
                                mHandler.sendMessage(msg);
                            }
                        } else {
                            Message msg = new Message();
                            msg.what = 5;
                            text = "此房间号不存在";
                            mHandler.sendMessage(msg);
                        }
                    } else if ("QState".equals(QType)) {
                        list_state = new ArrayList<Map<String, Object>>();
                        String url = "JSONGrid?QType=" + QType + "&tableName=" + tableName;
                        String str = getBody(url);
                        array = new JSONArray(str);
                        for (int i = 0; i < array.length(); i++) {
                            obj = array.getJSONObject(i);//取出新List数组里的数据
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("selectId", obj.getString("selectId").trim());
                            map.put("selectName", obj.getString("selectName").trim());
                            list_state.add(map);
                        }
                        Message msg = new Message();
                        msg.what = 6;
                        mHandler.sendMessage(msg);
                    } else if ("AState".equals(QType)) {
                        String url = "JSONGrid?QType=QGridR&gridId=" + gridId + "&buildingId=" + buildingId + "&tenementId=" + tenementId + "&servID=" + servId;
                        String str = getBody(url);
                        array = new JSONArray(str);
                        if (array.length() > 0) {
                            obj = array.getJSONObject(0);
                            cellNo = obj.getString("cellNo").trim();
                            url = "JSONGrid?QType=" + QType
                                    + "&buildingId=" + buildingId
                                    + "&state=" + stateId
                                    + "&tenementId=" + tenementId
                                    + "&cellNo=" + cellNo
                                    + "&gridId=" + gridId
                                    + "&managerId=" + managerId
                                    + "&latnId=" + latnId
                                    + "&contactPerson=" + toStringJCE(contactPerson)
                                    + "&contactTel=" + URLEncoder.encode(contactTel, "UTF-8")
                                    + "&intentionDegree=" + intentionDegree;
                            str = getBody(url);
                            array = new JSONArray(str);
                            obj = array.getJSONObject(0);
                            if ("1".equals(obj.get("ResultNum"))) {
                                Message msg = new Message();
                                // Success posts code 8 rather than 5; mHandler shows the text the
                                // same way for both.
                                msg.what = 8;
                                text = "改变状态成功";
                                mHandler.sendMessage(msg);
                            } else {
                                Message msg = new Message();
                                msg.what = 5;
                                text = "改变状态失败";
                                mHandler.sendMessage(msg);
                            }
                        } else {
                            Message msg = new Message();
                            msg.what = 5;
                            text = "此房间号不存在";
                            mHandler.sendMessage(msg);
                        }
                    } else if ("QServMsgByAccNbr".equals(QType)) {
                        list_custInfo = new ArrayList<Map<String, Object>>();
                        String url = "JSONServ?QType=" + QType + "&accNbr=" + URLEncoder.encode(accNbr, "UTF-8") + "&gridId=" + gridId + "&latnId=" + latnId;
                        String str = getBody(url);
                        array = new JSONArray(str);
                        if (array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                obj = array.getJSONObject(i);
                                Map<String, Object> map = new HashMap<String, Object>();
                                map.put("servName", obj.getString("servName").trim());
                                map.put("servId", obj.getString("servId").trim());
                                list_custInfo.add(map);
                            }
                            Message msg = new Message();
                            msg.what = 7;
                            mHandler.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            msg.what = 4;
                            text = "该用户不属于本网格。";
                            mHandler.sendMessage(msg);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 5;
                    text = "网络请求失败";
                    mHandler.sendMessage(msg);
                }
            }
        }.start();
    }
}
