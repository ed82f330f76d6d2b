/*
 * Claims a building or a room for a service account or for a customer of another operator, and
 * changes a room's state, by exchanging JSON with the server. onCreate reads the grid, building
 * and room from the launching intent and wires the click handlers. The "judge" extra picks between
 * a reduced account-claim mode and a full mode, which adds the state and other-operator panels.
 * Each action calls getData, which runs on a new worker thread, stores its results in fields and
 * posts a numbered Message to mHandler. On the main thread that handler closes the progress
 * dialog, which every call site here opens before getData, and updates the views from those
 * fields.
 */
package com.valvalio.appclient.activity.grid;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.aid.ExitApplication;
import com.valvalio.appclient.tools.ApplicationGlobal;
import com.valvalio.appclient.tools.StringUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Takes getBody, toStringJCE, progressDialog, showLoadProgressDialog, initMenu and the manager,
 * latn and area id getters from its superclass chain.
 */
public class FloorActivity extends JSONWadeActivity implements MenuItem.OnMenuItemClickListener
{
    /**
     * Shows the grid name; message 1's dialog writes the picked name here, and full mode makes the
     * field read-only.
     */
    private EditText edit_grid;

    // 功能列表
    private RelativeLayout imageView_search;
    private RelativeLayout imageView_home;
    private RelativeLayout imageView_show;
    private RelativeLayout imageView_more;

    /**
     * Building label, set from the intent's buildingName or to a prompt once message 2 has built
     * the building arrays.
     */
    private TextView tv_floor;
    private TextView tv_unit;
    /**
     * Room number the user types; every claim and state-change click copies its text into
     * tenementId right before validating, so edits made after the screen opens are used.
     */
    private TextView tv_room;
    /**
     * Opens the room-state dialog built from statesName and statesId, which message 6 fills after
     * the QState request.
     */
    private TextView tv_state;
    /**
     * Click target that submits the chosen stateId through the AState request.
     */
    private TextView tv_change_state;
    /**
     * Account number typed for the iv_ser lookup; read-only in serMsg mode, where it shows the
     * intent's accNbr.
     */
    private EditText tv_ser_num;

    /**
     * Hidden in full mode, where the grid comes fixed from the intent.
     */
    private ImageView iv_grid;

    private LinearLayout iv_search_z;
    private LinearLayout iv_home_z;
    private LinearLayout iv_show_z;
    private LinearLayout iv_set_z;

    private ImageView iv_search_l;
    private ImageView iv_search_r;
    private ImageView iv_search_z_c;

    private ImageView iv_home_l;
    private ImageView iv_home_r;
    private ImageView iv_home_z_c;

    private ImageView iv_show_l;
    private ImageView iv_show_r;
    private ImageView iv_show_z_c;

    private ImageView iv_set_l;
    private ImageView iv_set_r;
    private ImageView iv_set_z_c;

    /**
     * These two panels are shown one at a time; room state "-3" selects the other-operator
     * customer panel, and other states select the account panel.
     */
    private RelativeLayout RelativeServMsgLayout;
    private RelativeLayout RelativeOtherCustLayout;

    /**
     * Claims the building; what a click does depends on the mode picked in onCreate and, in full
     * mode, on tenementState at the moment of the click.
     */
    private Button button_floor;
    /**
     * Claims the room; follows the same mode and state rules as button_floor, but also requires a
     * room number.
     */
    private Button button_room;
    /**
     * Shows the service name found by the account lookup; onCreate makes it non-focusable, so it
     * only displays what the code writes.
     */
    private EditText tv_ser;
    /**
     * Starts the account lookup in full mode; hidden in serMsg mode.
     */
    private ImageView iv_ser;

    // 参数
    private String gridId;
    /**
     * Required by every claim and state change; in this class it is assigned only from the intent,
     * so the buttons refuse to act when that extra is empty.
     */
    private String buildingId;
    /**
     * Room id; starts from the intent, is overwritten from tv_room on each claim or state-change
     * click, and is sent as tenementId in the room lookups.
     */
    private String tenementId;
    /**
     * Read by message 3 with Integer.parseInt, so it must hold a decimal integer string by then;
     * "4" yields unit labels 1 to 4.
     */
    private String cellCount;
    /**
     * Starts from the intent and is replaced by the cellNo of the first room that the lookup
     * inside AGridR, AOtherGR and AState returns, so later requests send the looked-up value.
     */
    private String cellNo;
    /**
     * Code picked in the state dialog; AState sends it as the state parameter, and message 8
     * copies it into tenementState.
     */
    private String stateId;
    /**
     * Sent as servID; comes from the intent or from the first hit of an account lookup in message
     * 7. Full-mode claims for an account need it non-empty.
     */
    private String servId;
    /**
     * Account number; it is URL-encoded as UTF-8 before going into the lookup query.
     */
    private String accNbr;
    /**
     * Filled once in onCreate from the superclass getter and added to the grid-name, claim and
     * state-change requests.
     */
    private String managerId;
    private String gridName;
    private String buildingName;
    private String servName;
    /**
     * Fixed in onCreate and sent with QState as the tableName parameter.
     */
    private String tableName;
    /**
     * Current room state; the value "-3" switches both claim buttons to the other-operator path.
     */
    private String tenementState;
    private String latnId;
    /**
     * Code from businessTypes for the entry chosen in its dialog; sent with the other-operator
     * claims.
     */
    private String businessType;
    /**
     * Set by getOtherCustMsg from et_nbrOther; it is URL-encoded as UTF-8 in the other-operator
     * claims.
     */
    private String nbrOther;
    /**
     * Sent only with the two other-operator claims.
     */
    private String areaId;
    /**
     * Code from otherAgencys for the operator picked in its dialog; it stays null until the user
     * picks one, because nothing else assigns it.
     */
    private String otherAgency;
    private String stateName;
    /**
     * Copied from et_custName by getOtherCustMsg just before validation; it must be non-empty for
     * the other-operator claims.
     */
    private String custName;
    private String standardAddress;

    private TextView spinner_otherAgency;

    /**
     * Codes parallel to otherAgencyNames: the index of the dialog item picks both arrays, so the
     * two must keep the same length and order; picking index 4 stores "6".
     */
    private String[] otherAgencys = { "2", "3", "4", "5", "6" };
    private String[] otherAgencyNames = { "移动", "联通", "铁通", "广电", "其他" };

    private TextView spinner_businessType;
    /**
     * Codes parallel to businessTypeNames, indexed the same way; picking index 1 stores "49".
     */
    private String[] businessTypes = { "48", "49", "50", "51" };
    private String[] businessTypeNames = { "固话", "宽带", "移动业务", "其他" };

    /**
     * Other-operator customer inputs, read together by getOtherCustMsg.
     */
    private EditText et_custName;
    private EditText et_standardAddress;
    private EditText et_nbrOther;

    private RelativeLayout relativeLayout05;
    /**
     * Hidden in serMsg mode.
     */
    private RelativeLayout relativeLayout08;

    /**
     * Toast text for messages 5 and 8; the worker thread sets it just before sending the message,
     * and the handler reads it when the message runs.
     */
    private String text;
    /**
     * Scratch parse state shared by all getData threads; each branch reassigns these before
     * reading them.
     */
    private JSONArray array;
    private JSONObject obj;
    /**
     * Rows with the keys selectId and selectName from QState, turned into statesId and statesName
     * by message 6.
     */
    private List<Map<String, Object>> list_state;
    /**
     * Shared result list, replaced by QGridH (building keys), QGridR (tenementId, cellNo) and
     * QServMsgByAccNbr (servName, servId); messages 2, 4 and 7 each read the keys that their own
     * request stored.
     */
    private List<Map<String, Object>> list_custInfo;
    /**
     * Parallel lists from QGridN; item i of the grid-name dialog maps to list_gridId.get(i).
     */
    private List<String> list_gridId;
    private List<String> list_gridName;
    /**
     * Array copy of list_gridName, needed because the dialog takes an array of items.
     */
    private String[] gridNames;
    /**
     * Intent extra; "serMsg" selects the reduced account-claim mode, and any other value,
     * including null, selects the full mode.
     */
    private String judge;
    /**
     * Filled in parallel by message 2, one slot per building returned by QGridH.
     */
    private String[] buildingNames;
    private String[] counts;
    private String[] buildingIds;
    private String[] cellTypes;
    /**
     * Filled in parallel by message 4, one slot per room returned by QGridR.
     */
    private String[] tenementIds;
    private String[] cellNos;
    /**
     * Unit labels "1" to n, built by message 3.
     */
    private String[] cellCounts;
    /**
     * Parallel names and ids for the state dialog, filled by message 6; a pick at index i stores
     * statesId[i].
     */
    private String[] statesName;
    private String[] statesId;

    /**
     * Created in onCreate on the main thread, so handleMessage runs there and may touch views;
     * getData's worker threads send to it.
     */
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ExitApplication.getInstance().addActivity(this);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.grid_gridfloor);
        // init binds every view field, so it must run before any listener below is attached and
        // before the mode branch touches views.
        init();
        initMenu(this, 2);

        tableName = "LOCAL_MSG.BUILDING_TYPE";
        // getStringExtra returns null for any extra the caller did not put.
        judge = getIntent().getStringExtra("judge");
        gridId = getIntent().getStringExtra("gridId");
        gridName = getIntent().getStringExtra("gridName");

        buildingName = getIntent().getStringExtra("buildingName");
        tenementId = getIntent().getStringExtra("tenementId");
        buildingId = getIntent().getStringExtra("buildingId");
        servId = getIntent().getStringExtra("servId");
        cellNo = getIntent().getStringExtra("cellNo");
        tenementState = getIntent().getStringExtra("tenementState");
        // These come from the superclass and stay fixed for the life of the screen.
        managerId = getManagerId();
        latnId = getLatnId();
        areaId = getAreaID();

        //选择他网运营商
        spinner_otherAgency.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Each click builds a new list dialog; the item index sets both the label shown
                // and the code stored.
                new AlertDialog.Builder(FloorActivity.this).
                setTitle("选择他网运营商")
                .setItems(otherAgencyNames, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        spinner_otherAgency.setText(otherAgencyNames[which]);
                        otherAgency = otherAgencys[which];

                    }
                })
                .show();
            }
        });

        //选择业务类型
        spinner_businessType.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Same index pairing as the operator dialog, over businessTypeNames and
                // businessTypes.
                new AlertDialog.Builder(FloorActivity.this).
                setTitle("选择业务类型")
                .setItems(businessTypeNames, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        spinner_businessType.setText(businessTypeNames[which]);
                        businessType = businessTypes[which];

                    }
                })
                .show();

            }
        });

        //消息处理机制
        mHandler = new Handler()
        {

            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                // Every message closes the progress dialog first, including message 5's error
                // toast, so each reply ends the spinner opened before getData.
                progressDialog.cancel();
                switch (msg.what)
                {
                /* 服务端返回网格名称 */
                case 1:
                    // Message 1 follows QGridN: the grid names are copied into an array for the
                    // picker dialog.
                    gridNames = new String[list_gridName.size()];
                    for (int i = 0; i < list_gridName.size(); i++)
                    {
                        gridNames[i] = list_gridName.get(i).toString();
                    }

                    new AlertDialog.Builder(FloorActivity.this).
                    setTitle("网格名称").setItems(gridNames, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            edit_grid.setText(gridNames[which]);
                            // which indexes list_gridId, parallel to list_gridName, so the stored
                            // grid id matches the picked name.
                            gridId = list_gridId.get(which);
                            // A new progress dialog is opened here because message 2 cancels one
                            // when the building list arrives.
                            showLoadProgressDialog();
                            getData("QGridH");// 根据网格ID查楼宇
                        }
                    }).show();
                    break;
                case 2:
                    // Message 2: the four arrays are parallel, and slot i describes the i-th
                    // building from QGridH.
                    buildingNames = new String[list_custInfo.size()];
                    buildingIds = new String[list_custInfo.size()];

                    cellTypes = new String[list_custInfo.size()];
                    counts = new String[list_custInfo.size()];
                    for (int i = 0; i < list_custInfo.size(); i++)
                    {
                        // QGridH stores all four keys in every row, so each get here finds a
                        // value.
                        buildingNames[i] = list_custInfo.get(i).get("buildingName").toString();
                        cellTypes[i] = list_custInfo.get(i).get("cellType").toString();
                        counts[i] = list_custInfo.get(i).get("cellCount").toString();
                        buildingIds[i] = list_custInfo.get(i).get("buildingId").toString();
                    }
                    tv_floor.setText("请选择楼宇");
                    break;
                case 3:
                    // Message 3 builds labels from "1" to cellCount; for cellCount "3" the result
                    // is {"1","2","3"}.
                    cellCounts = new String[Integer.parseInt(cellCount)];
                    for (int i = 0; i < Integer.parseInt(cellCount); i++)
                    {
                        cellCounts[i] = String.valueOf(i + 1);
                    }
                    tv_unit.setText("请选择单元");
                    break;
                case 4:
                    // Message 4: parallel room ids and unit numbers from QGridR.
                    tenementIds = new String[list_custInfo.size()];
                    cellNos = new String[list_custInfo.size()];
                    for (int i = 0; i < list_custInfo.size(); i++)
                    {
                        tenementIds[i] = list_custInfo.get(i).get("tenementId").toString();
                        cellNos[i] = list_custInfo.get(i).get("cellNo").toString();
                    }
                    // Sets a hint rather than text, so a room number that is already typed stays
                    // in place.
                    tv_room.setHint("请输入房间号");
                    break;
                case 5:
                    // Message 5 is the shared toast path for claim results, unknown rooms, lookup
                    // misses and any exception.
                    Toast.makeText(FloorActivity.this, text, Toast.LENGTH_SHORT).show();
                    break;
                case 6:
                    // Message 6: parallel id and name arrays for the state dialog.
                    statesId = new String[list_state.size()];
                    statesName = new String[list_state.size()];
                    for (int i = 0; i < list_state.size(); i++)
                    {
                        statesId[i] = list_state.get(i).get("selectId").toString();
                        statesName[i] = list_state.get(i).get("selectName").toString();
                    }
                    tv_state.setText("请选择房间状态");
                    break;
                case 7:
                    // Message 7 is sent only when the account lookup returned at least one row, so
                    // index 0 exists; any further rows are ignored.
                    servName = list_custInfo.get(0).get("servName").toString();
                    servId = list_custInfo.get(0).get("servId").toString();
                    tv_ser.setText(servName);
                    break;
                case 8:
                    Toast.makeText(FloorActivity.this, text, Toast.LENGTH_SHORT).show();
                    // Message 8 follows a successful AState: the new state becomes tenementState,
                    // so the claim buttons switch path at the next click without reopening the
                    // screen.
                    tenementState = stateId;
                    if("-3".equals(stateId)){
                        RelativeServMsgLayout.setVisibility(View.GONE);
                        RelativeOtherCustLayout.setVisibility(View.VISIBLE);
                    }else{
                        RelativeServMsgLayout.setVisibility(View.VISIBLE);
                        RelativeOtherCustLayout.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
                }
            }
        };

        // tv_ser becomes display-only; its text is written only by the account lookup and by the
        // serMsg intent values.
        tv_ser.setCursorVisible(false);
        tv_ser.setFocusable(false);
        tv_ser.setFocusableInTouchMode(false);

        // serMsg mode: account and grid come from the intent, and only the building and room
        // claims are offered.
        if ("serMsg".equals(judge))
        {
            servName = getIntent().getStringExtra("servName");
            accNbr = getIntent().getStringExtra("accNbr");
            edit_grid.setText(gridName);
            tv_floor.setText(buildingName);
            tv_room.setText(tenementId);
            RelativeServMsgLayout.setVisibility(View.VISIBLE);
            RelativeOtherCustLayout.setVisibility(View.GONE);

            // The account is fixed by the intent here, so the search icon is hidden and tv_ser_num
            // is made read-only.
            iv_ser.setVisibility(View.GONE);
            tv_ser.setText(servName);
            tv_ser_num.setText(accNbr);
            tv_ser_num.setCursorVisible(false);
            tv_ser_num.setFocusable(false);
            tv_ser_num.setFocusableInTouchMode(false);

            relativeLayout08.setVisibility(View.GONE);
            RelativeOtherCustLayout.setVisibility(View.GONE);

            button_floor.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Only buildingId is checked here; servId is sent as it came from the intent.
                    if (StringUtil.isNotEmpty(buildingId))
                    {
                        showLoadProgressDialog();
                        getData("AGridH");
                    }
                    else
                    {
                        Toast.makeText(FloorActivity.this, "楼宇不能为空", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            button_room.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The typed room is read into tenementId before the checks, since getData
                    // sends the field, not the view text.
                    tenementId = tv_room.getText().toString();
                    if (StringUtil.isEmpty(tenementId))
                    {
                        Toast.makeText(FloorActivity.this, "房间号不能为空", Toast.LENGTH_SHORT).show();
                    }
                    else if (StringUtil.isEmpty(buildingId))
                    {
                        Toast.makeText(FloorActivity.this, "网格或者楼宇不能为空", Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        showLoadProgressDialog();
                        // AGridR first looks the room up and then claims it.
                        getData("AGridR");
                    }

                }
            });

        }
        else
        {
            // Full mode: opens the dialog that message 6 closes after the QState request below.
            showLoadProgressDialog();
            // Only state "-3" changes the panels here; otherwise both keep the visibility the
            // layout gives them.
            if("-3".equals(tenementState)){
                RelativeServMsgLayout.setVisibility(View.GONE);
                RelativeOtherCustLayout.setVisibility(View.VISIBLE);
            }
            // The grid comes fixed from the intent, so grid picking is hidden and edit_grid is
            // made read-only.
            iv_grid.setVisibility(View.GONE);
            edit_grid.setCursorVisible(false);
            edit_grid.setFocusable(false);
            edit_grid.setFocusableInTouchMode(false);
            edit_grid.setText(gridName);
            tv_floor.setText(buildingName);
            tv_room.setText(tenementId);

            iv_ser.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Reads the typed number at click time; a non-empty number starts
                    // QServMsgByAccNbr, whose hit sets servId and tv_ser through message 7.
                    accNbr = tv_ser_num.getText().toString();
                    if (StringUtil.isNotEmpty(accNbr))
                    {
                        showLoadProgressDialog();
                        getData("QServMsgByAccNbr");
                    }
                    else
                    {
                        Toast.makeText(FloorActivity.this, "号码不能为空", Toast.LENGTH_SHORT).show();
                    }

                }
            });

            // Loads the room states right away so the state dialog has items to show.
            getData("QState");
            // 选择房间状态
            tv_state.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // statesName holds items only once message 6 has run.
                    new AlertDialog.Builder(FloorActivity.this).
                    setTitle("选择房间状态")
                    .setItems(statesName, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            tv_state.setText(statesName[which]);
                            stateId = statesId[which];
                            stateName = statesName[which];

                        }
                    }).show();

                }
            });
            // 改变房间状态
            tv_change_state.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Checks run in the order building, room, state, and only the first failure is
                    // shown.
                    tenementId = tv_room.getText().toString();
                    if (StringUtil.isEmpty(buildingId))
                    {
                        Toast.makeText(FloorActivity.this, "楼宇不能为空", Toast.LENGTH_SHORT).show();
                    }
                    else if (StringUtil.isEmpty(tenementId))
                    {
                        Toast.makeText(FloorActivity.this, "房间号不能为空", Toast.LENGTH_SHORT).show();
                    }
                    else if (StringUtil.isEmpty(stateId))
                    {
                        Toast.makeText(FloorActivity.this, "房间状态不能为空", Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        showLoadProgressDialog();
                        getData("AState");

                    }
                }
            });
            // 认领楼宇
            button_floor.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The path is chosen by tenementState at click time: "-3" claims for an
                    // other-operator customer, and any other value claims for the account in
                    // servId.
                    if("-3".equals(tenementState)){
                        // The fields must be refreshed from the inputs before the checks and
                        // before getData reads them on its own thread.
                        getOtherCustMsg();

                        if(StringUtil.isEmpty(custName)){
                            Toast.makeText(FloorActivity.this, "客户名称不能为空", Toast.LENGTH_SHORT).show();
                        }else if(StringUtil.isEmpty(standardAddress)){
                            Toast.makeText(FloorActivity.this, "标准地址不能为空", Toast.LENGTH_SHORT).show();
                        }
                        else  if (StringUtil.isEmpty(buildingId))
                        {
                            Toast.makeText(FloorActivity.this, "网格或者楼宇不能为空", Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            showLoadProgressDialog();
                            getData("AOtherGH");
                        }
                    }else{
                        // An account claim needs both a building and an account; one toast covers
                        // either gap.
                        if (StringUtil.isNotEmpty(buildingId) && StringUtil.isNotEmpty(servId))
                        {
                            showLoadProgressDialog();
                            getData("AGridH");
                        }
                        else
                        {
                            Toast.makeText(FloorActivity.this, "用户和楼宇不能为空", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
            // 认领房间
            button_room.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    tenementId = tv_room.getText().toString();

                    if("-3".equals(tenementState)){
                        getOtherCustMsg();
                        if(StringUtil.isEmpty(custName)){
                            Toast.makeText(FloorActivity.this, "客户名称不能为空", Toast.LENGTH_SHORT).show();
                        }else if(StringUtil.isEmpty(standardAddress)){
                            Toast.makeText(FloorActivity.this, "标准地址不能为空", Toast.LENGTH_SHORT).show();
                        }else if(StringUtil.isEmpty(tenementId)){
                            Toast.makeText(FloorActivity.this, "房间号不能为空", Toast.LENGTH_SHORT).show();
                        }
                        else  if (StringUtil.isEmpty(buildingId))
                        {
                            Toast.makeText(FloorActivity.this, "网格或者楼宇不能为空", Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            showLoadProgressDialog();
                            getData("AOtherGR");
                        }
                    }else{
                        // Checks run in the order account, room, building, and the first failure
                        // wins.
                        if (StringUtil.isEmpty(servId))
                        {
                            Toast.makeText(FloorActivity.this, "用户不能为空", Toast.LENGTH_SHORT).show();
                        }
                        else if (StringUtil.isEmpty(tenementId))
                        {
                            Toast.makeText(FloorActivity.this, "房间号不能为空", Toast.LENGTH_SHORT).show();
                        }
                        else if (StringUtil.isEmpty(buildingId))
                        {
                            Toast.makeText(FloorActivity.this, "网格或者楼宇不能为空", Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            showLoadProgressDialog();
                            getData("AGridR");
                        }
                    }

                }
            });
        }

    }

    /**
     * 画面初始化
     */
    public void init()
    {

        // findViewById returns null for an id absent from the grid_gridfloor layout, so init must
        // follow setContentView.
        tv_floor = (TextView) findViewById(R.id.tv_floor);
        tv_unit = (TextView) findViewById(R.id.tv_unit);
        tv_room = (TextView) findViewById(R.id.tv_room);
        tv_state = (TextView) findViewById(R.id.tv_state);
        tv_change_state = (TextView) findViewById(R.id.tv_change_state);
        tv_ser_num = (EditText) findViewById(R.id.tv_ser_num);

        edit_grid = (EditText) findViewById(R.id.edit_grid);
        tv_ser = (EditText) findViewById(R.id.tv_ser);
        button_floor = (Button) findViewById(R.id.button_floor);
        button_room = (Button) findViewById(R.id.button_room);
        iv_ser = (ImageView) findViewById(R.id.iv_ser);

        iv_grid = (ImageView) findViewById(R.id.iv_grid);

        // 页脚按钮
        imageView_search = (RelativeLayout) findViewById(R.id.iv_search);
        imageView_home = (RelativeLayout) findViewById(R.id.iv_home);
        imageView_show = (RelativeLayout) findViewById(R.id.iv_show);
        imageView_more = (RelativeLayout) findViewById(R.id.iv_more);

        relativeLayout05 =(RelativeLayout) findViewById(R.id.RelativeLayout05);
        relativeLayout08 =(RelativeLayout) findViewById(R.id.RelativeLayout08);
        RelativeServMsgLayout = (RelativeLayout) findViewById(R.id.RelativeServMsgLayout);
        RelativeOtherCustLayout = (RelativeLayout) findViewById(R.id.RelativeOtherCustLayout);

        spinner_otherAgency =(TextView) findViewById(R.id.spinner_otherAgency);
        spinner_businessType =(TextView) findViewById(R.id.spinner_businessType);
        et_custName =(EditText) findViewById(R.id.et_custName);
        et_standardAddress =(EditText) findViewById(R.id.et_standardAddress);
        et_nbrOther =(EditText) findViewById(R.id.et_nbrOther);

    }

    /**
     * 加載數據
     */
    public void getData(String QType)
    {

        // Copied into a final local so the anonymous Thread can read it. Each call starts its own
        // thread, so requests can overlap and write the same shared fields.
        final String QType_flag = QType;
        // The blocking getBody calls run on this worker thread; results reach views only through
        // mHandler or runOnUiThread.
        new Thread()
        {
            @Override
            public void run()
            {
                super.run();
                {
                    // Any exception is printed and reported as message 5: network errors, JSON
                    // parsing, a missing key, or getJSONObject(0) on an empty array. The handler
                    // then closes the progress dialog and shows a toast.
                    try
                    {
                        //按照名称搜索网格
                        if("QGridN".equals(QType_flag)){
                            // New lists are created on each call; the two stay parallel because
                            // each row adds to both. Only gridName goes through toStringJCE, and
                            // managerId is appended as it is.
                            list_gridId = new ArrayList<String>();
                            list_gridName = new ArrayList<String>();
                            String body = getBody("JSONGrid?" + "QType=" + QType_flag
                                    +"&managerId="+managerId
                                    +"&gridName="+toStringJCE(gridName));
                            array = new JSONArray(body);
                            // A row missing gridId or gridName makes getString throw, which ends
                            // in the catch with message 5.
                            for (int i = 0; i < array.length(); i++)
                            {
                                obj = array.getJSONObject(i);
                                list_gridId.add(obj.getString("gridId").trim());
                                list_gridName.add(obj.getString("gridName").trim());
                            }
                            Message msg = new Message();
                            msg.what = 1;
                            mHandler.sendMessage(msg);
                        }


                        //根据网格加载楼宇
                        if ("QGridH".equals(QType_flag))
                        {
                            // Rows keep the server's order; message 2 turns them into the building
                            // arrays.
                            list_custInfo = new ArrayList<Map<String, Object>>();
                            String body = getBody("JSONGrid?" + "QType=" + QType_flag + "&gridId="
                                    + gridId);
                            array = new JSONArray(body);
                            for (int i = 0; i < array.length(); i++)
                            {
                                obj = array.getJSONObject(i);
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
                        }


                        //加载单元
                        if ("QUnit".equals(QType_flag))
                        {
                            // From here the branches form one else-if chain. A QType that matches
                            // no branch, and is neither QGridN nor QGridH, sends no message, so
                            // the caller's progress dialog stays open. QUnit makes no request:
                            // message 3 builds the unit labels from the cellCount field.
                            Message msg = new Message();
                            msg.what = 3;
                            mHandler.sendMessage(msg);
                        }
                        else
                        {
                            //根据网格和楼宇加载房间号
                            if ("QGridR".equals(QType_flag))
                            {
                                // QGridR sends gridId and buildingId; message 4 reads tenementId
                                // and cellNo from the rows.
                                list_custInfo = new ArrayList<Map<String, Object>>();
                                String body = getBody("JSONGrid?" + "QType=" + QType_flag
                                        + "&gridId=" + gridId + "&buildingId=" + buildingId);
                                array = new JSONArray(body);
                                for (int i = 0; i < array.length(); i++)
                                {
                                    obj = array.getJSONObject(i);
                                    Map<String, Object> map = new HashMap<String, Object>();
                                    map.put("tenementId", obj.getString("tenementId").trim());
                                    map.put("cellNo", obj.getString("cellNo").trim());
                                    list_custInfo.add(map);
                                }
                                Message msg = new Message();
                                msg.what = 4;
                                mHandler.sendMessage(msg);
                            }
                            else
                            {
                                //认领楼宇
                                if ("AGridH".equals(QType_flag))
                                {
                                    // Claims the building for servId; the first object of the
                                    // reply decides success.
                                    String body = getBody("JSONGrid?" + "QType=" + QType_flag
                                            + "&buildingId=" + buildingId+
                                            "&servID="+servId+ "&managerId="+managerId+"&gridId="+gridId+"&latnId="+latnId);
                                    array = new JSONArray(body);
                                    obj = array.getJSONObject(0);
                                    // obj.get returns the raw value, so only the JSON string "1"
                                    // counts as success; a numeric 1 becomes an Integer and reads
                                    // as failure.
                                    if ("1".equals(obj.get("ResultNum")))
                                    {
                                        Message msg = new Message();
                                        msg.what = 5;
                                        text = "认领楼宇成功";
                                        mHandler.sendMessage(msg);
                                    }
                                    else
                                    {
                                        Message msg = new Message();
                                        msg.what = 5;
                                        text = "认领楼宇失败";
                                        mHandler.sendMessage(msg);
                                    }
                                }
                                else
                                {
                                    //他网客户认领楼宇
                                    if ("AOtherGH".equals(QType_flag))
                                    {
                                        // Other-operator building claim: the name and address go
                                        // through toStringJCE, nbrOther through URLEncoder with
                                        // UTF-8, and otherAgency and businessType are the codes
                                        // chosen in the two dialogs.
                                        String body = getBody("JSONGrid?" + "QType=" + QType_flag
                                                + "&buildingId=" + buildingId + "&custName="+toStringJCE(custName)+
                                                "&standardAddress="+toStringJCE(standardAddress)+ "&otherAgency="+otherAgency+
                                                "&businessType="+businessType+ "&nbrOther="+URLEncoder.encode(nbrOther, "UTF-8")+"&managerId="+managerId+"&gridId="+gridId+"&latnId="+latnId
                                                +"&areaId="+areaId);
                                        array = new JSONArray(body);
                                        obj = array.getJSONObject(0);
                                        if ("1".equals(obj.get("ResultNum")))
                                        {
                                            Message msg = new Message();
                                            msg.what = 5;
                                            text = "认领楼宇成功";
                                            mHandler.sendMessage(msg);
                                        }
                                        else
                                        {
                                            Message msg = new Message();
                                            msg.what = 5;
                                            text = "认领楼宇失败";
                                            mHandler.sendMessage(msg);
                                        }
                                    }
                                    else
                                    {
                                        //认领房号
                                        if ("AGridR".equals(QType_flag))
                                        {
                                            // Step one sends QType=QGridR, not AGridR, with the
                                            // typed room, servId and current cellNo, to confirm
                                            // that the room exists in this grid and building and
                                            // to learn its cellNo.
                                            String body = getBody("JSONGrid?" + "QType=QGridR&"
                                                    + "gridId=" + gridId + "&buildingId="
                                                    + buildingId
                                                    + "&tenementId="
                                                    + tenementId
                                                    + "&servID="
                                                    + servId
                                                    + "&cellNo=" + cellNo);
                                            array = new JSONArray(body);
                                            // No rows means the room is unknown, and nothing is
                                            // claimed.
                                            if (array.length() > 0)
                                            {
                                                obj = array.getJSONObject(0);
                                                // The looked-up cellNo replaces the field, so later
                                                // requests also send this value.
                                                cellNo = obj.getString("cellNo").trim();
                                                // Step two is the actual AGridR claim, reusing body
                                                // and array.
                                                body = getBody("JSONGrid?" + "QType=" + QType_flag
                                                        + "&buildingId=" + buildingId
                                                        + "&tenementId=" + tenementId + "&servID="
                                                        + servId + "&cellNo=" + cellNo 
                                                        +"&managerId="+managerId+"&gridId="+gridId+"&latnId="+latnId);
                                                array = new JSONArray(body);
                                                obj = array.getJSONObject(0);
                                                if ("1".equals(obj.get("ResultNum")))
                                                {
                                                    Message msg = new Message();
                                                    msg.what = 5;
                                                    text = "认领房间成功";
                                                    mHandler.sendMessage(msg);
                                                }
                                                else
                                                {
                                                    Message msg = new Message();
                                                    msg.what = 5;
                                                    text = "认领房间失败";
                                                    mHandler.sendMessage(msg);
                                                }
                                            }
                                            else
                                            {
                                                Message msg = new Message();
                                                msg.what = 5;
                                                text = "此房间号不存在";
                                                mHandler.sendMessage(msg);
                                            }
                                        }
                                        else
                                        {
                                            //他网客户认领房号
                                            if ("AOtherGR".equals(QType_flag))
                                            {
                                                // Same two steps as AGridR, but the lookup sends no
                                                // servID, and the claim carries the other-operator
                                                // customer fields instead.
                                                String body = getBody("JSONGrid?" + "QType=QGridR&"
                                                        + "gridId=" + gridId + "&buildingId="
                                                        + buildingId
                                                        + "&tenementId="
                                                        + tenementId
                                                        + "&cellNo=" + cellNo);
                                                array = new JSONArray(body);
                                                if (array.length() > 0)
                                                {
                                                    obj = array.getJSONObject(0);
                                                    cellNo = obj.getString("cellNo").trim();
                                                    body = getBody("JSONGrid?" + "QType=" + QType_flag
                                                            + "&buildingId=" + buildingId
                                                            + "&tenementId=" + tenementId 
                                                            + "&custName="+toStringJCE(custName)+
                                                            "&standardAddress="+toStringJCE(standardAddress)+ "&otherAgency="+otherAgency+
                                                            "&businessType="+businessType+ "&nbrOther="+URLEncoder.encode(nbrOther, "UTF-8")
                                                            + "&cellNo=" + cellNo
                                                            +"&managerId="+managerId+"&gridId="+gridId+"&latnId="+latnId
                                                            +"&areaId="+areaId);
                                                    array = new JSONArray(body);
                                                    obj = array.getJSONObject(0);
                                                    if ("1".equals(obj.get("ResultNum")))
                                                    {
                                                        Message msg = new Message();
                                                        msg.what = 5;
                                                        text = "认领房间成功";
                                                        mHandler.sendMessage(msg);
                                                    }
                                                    else
                                                    {
                                                        Message msg = new Message();
                                                        msg.what = 5;
                                                        text = "认领房间失败";
                                                        mHandler.sendMessage(msg);
                                                    }
                                                }
                                                else
                                                {
                                                    Message msg = new Message();
                                                    msg.what = 5;
                                                    text = "此房间号不存在";
                                                    mHandler.sendMessage(msg);
                                                }
                                            }
                                            else
                                            {
                                                if ("QState".equals(QType_flag))
                                                {
                                                    // State list from the table named by tableName;
                                                    // message 6 builds the dialog arrays from it.
                                                    list_state = new ArrayList<Map<String, Object>>();
                                                    String body = getBody("JSONGrid?" + "QType="
                                                            + QType_flag + "&tableName="
                                                            + tableName);
                                                    array = new JSONArray(body);
                                                    for (int i = 0; i < array.length(); i++)
                                                    {
                                                        obj = array.getJSONObject(i);
                                                        Map<String, Object> map = new HashMap<String, Object>();
                                                        map.put("selectId", obj
                                                                .getString("selectId").trim());
                                                        map.put("selectName", obj.getString(
                                                                "selectName").trim());
                                                        list_state.add(map);
                                                    }
                                                    Message msg = new Message();
                                                    msg.what = 6;
                                                    mHandler.sendMessage(msg);
                                                }
                                                else
                                                {
                                                    if ("AState".equals(QType_flag))
                                                    {
                                                        // The room is looked up again to get its cellNo
                                                        // before the change is sent.
                                                        String body = getBody("JSONGrid?"
                                                                + "QType=QGridR&" + "gridId="
                                                                + gridId + "&buildingId="
                                                                + buildingId + "&tenementId="
                                                                + tenementId + "&servID=" + servId);
                                                        array = new JSONArray(body);
                                                        if (array.length() > 0)
                                                        {
                                                            obj = array.getJSONObject(0);
                                                            cellNo = obj.getString("cellNo").trim();
                                                            body = getBody("JSONGrid?" + "QType="
                                                                    + QType_flag + "&buildingId="
                                                                    + buildingId + "&state="
                                                                    + stateId + "&tenementId="
                                                                    + tenementId + "&cellNo="
                                                                    + cellNo + "&gridId="+gridId
                                                                    +"&managerId="+managerId
                                                                    +"&latnId="+latnId);
                                                            array = new JSONArray(body);
                                                            obj = array.getJSONObject(0);
                                                            if ("1".equals(obj.get("ResultNum")))
                                                            {
                                                                Message msg = new Message();
                                                                // Success uses message 8 instead of 5, so the
                                                                // handler also updates tenementState and the panels;
                                                                // failure only shows a toast.
                                                                msg.what = 8;
                                                                text = "改变状态成功";
                                                                mHandler.sendMessage(msg);
                                                            }
                                                            else
                                                            {
                                                                Message msg = new Message();
                                                                msg.what = 5;
                                                                text = "改变状态失败";
                                                                mHandler.sendMessage(msg);
                                                            }
                                                        }
                                                        else
                                                        {
                                                            Message msg = new Message();
                                                            msg.what = 5;
                                                            text = "此房间号不存在";
                                                            mHandler.sendMessage(msg);
                                                        }
                                                    }
                                                    else
                                                    {
                                                        if ("QServMsgByAccNbr"
                                                                .equals(QType_flag))
                                                        {
                                                            // Looks up the typed account within gridId and
                                                            // latnId through JSONServ; all rows are collected,
                                                            // but message 7 uses only the first.
                                                            list_custInfo = new ArrayList<Map<String, Object>>();
                                                            String body = getBody("JSONServ?"
                                                                    + "QType=" + QType_flag
                                                                    + "&accNbr=" + URLEncoder.encode(accNbr, "UTF-8")
                                                                    +"&gridId="+gridId
                                                                    +"&latnId="+latnId);
                                                            array = new JSONArray(body);
                                                            if (array.length() > 0)
                                                            {
                                                                for (int i = 0; i < array.length(); i++)
                                                                {
                                                                    obj = array.getJSONObject(i);
                                                                    Map<String, Object> map = new HashMap<String, Object>();
                                                                    map.put("servName", obj
                                                                            .getString("servName")
                                                                            .trim());
                                                                    map.put("servId", obj
                                                                            .getString("servId")
                                                                            .trim());
                                                                    list_custInfo.add(map);
                                                                }
                                                                Message msg = new Message();
                                                                msg.what = 7;
                                                                mHandler.sendMessage(msg);
                                                            }
                                                            else
                                                            {
                                                                Message msg = new Message();
                                                                msg.what = 5;
                                                                // Views may only be changed on the main thread, so
                                                                // clearing the stale service name is posted there.
                                                                runOnUiThread(() -> tv_ser.setText(""));
                                                                text = "该用户不属于本网格。";
                                                                mHandler.sendMessage(msg);

                                                            }

                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        // The stack trace goes to standard error; the user sees only the generic
                        // retry text.
                        e.printStackTrace();
                        Message msg = new Message();
                        msg.what = 5;
                        text = "请求失败，请稍后重试";
                        mHandler.sendMessage(msg);
                    }

                }
            }
        }.start();
    }

    /**
     * Copies the three other-operator inputs into fields; the claim clicks call this before
     * validating, and getData reads the fields later on its own thread.
     */
    private void getOtherCustMsg() {
        custName = et_custName.getText().toString();
        standardAddress = et_standardAddress.getText().toString();
        nbrOther = et_nbrOther.getText().toString();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // ApplicationGlobal.isFinishing is a global flag; when it is set, returning to this screen
        // finishes it, and System.exit(0) ends the whole process.
        if (ApplicationGlobal.isFinishing)
        {
            finish();
            System.exit(0);
        }
    }
}
