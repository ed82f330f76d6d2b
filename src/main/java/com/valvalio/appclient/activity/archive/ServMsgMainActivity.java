/*
 * Shows one subscriber's service details. On creation it reads the service and customer ids from
 * the launching intent, shows a loading dialog, and starts three background threads: one fetches
 * the service record, one its broadband rates and one a service phone number. Each worker parses a
 * JSON array into lists of maps held in fields and posts a numbered message to mHandler. On the UI
 * thread, mHandler closes the dialog and copies row 0 of the matching list into the text views.
 * Click listeners then pass servId and the loaded ids to other screens, and the phone icon offers
 * to call or text the shown number, directly or through the service number.
 */
package com.valvalio.appclient.activity.archive;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.appclient.R;
import com.valvalio.appclient.activity.JSONWadeActivity;
import com.valvalio.appclient.activity.grid.FloorGridViewActivity;
import com.valvalio.appclient.aid.ExitApplication;
import com.valvalio.appclient.control.CommonListAdapter2;
import com.valvalio.appclient.control.CommonListAdapter3;
import com.valvalio.appclient.control.CommonListAdapter4;
import com.valvalio.appclient.tools.ApplicationGlobal;
import com.valvalio.appclient.tools.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户业务主页面
 */
public class ServMsgMainActivity extends JSONWadeActivity implements MenuItem.OnMenuItemClickListener, View.OnClickListener {

    private String paramValue;
    private int pageNum = 1;// 页码
    private int imgwhich = 0;
    /**
     * Set once from the intent in onCreate and sent in the getData and getServRate URLs and in the
     * intents for the item, grid, customer, trajectory and order screens.
     */
    private String servId;// 当前所选择的服务ID
    /**
     * Taken from the base class's getLatnId() rather than the intent; getServRate calls
     * getLatnId() again instead of reading this field.
     */
    private String latnId;// 地市ID
    /**
     * Starts as the intent value and is replaced with the trimmed custId of row 0 when message 1
     * is handled, so the customer screen opens with the loaded record's id once data is in.
     */
    private String custId;// 客户ID
    private String prodSpecId;// 业务类别ID
    private String judge;
    private String port_rate;
    private String PhyRate;
    private String VarRate;
    private String ImmRate;

    /**
     * Set by the getData worker from row 0 of the QServMsgById reply with optString, so a missing
     * key gives an empty string; passed to ContractActivity when the contract line is tapped.
     */
    private String acctId;// 合同Id

    /**
     * Set from row 0 in the same way as acctId and passed to ContractActivity, with flag property,
     * when the property line is tapped.
     */
    private String partyIds;

    /**
     * Created on the UI thread in onCreate, so handleMessage runs there and may touch views; the
     * worker threads only send it what codes.
     */
    private Handler mHandler;

    private TextView bt_basicInfo;// 基本信息
    private TextView bt_QWareNum;// 套餐信息

    private TextView bt_QServFee;// 收入信息
    private TextView bt_QServOwe;// 欠费信息

    /**
     * Shared by the package, income and arrears buttons, which it tells apart by view id.
     */
    private View.OnClickListener itemClick;// 信息按钮监听器

    private RelativeLayout RelativeLayout_Serv_info;// 基本信息布局
    private TextView Broadband_Speeds_show;
    private TextView Bandwidth__show;
    private TextView Bandwidths__show;
    private TextView BandwidthsShow;
    private TextView propertyname_show;

    private TextView accnbr_show;// 电话号码
    private TextView serv_name_show;// 机主名称
    private TextView serv_grade_show;// 宽带等级
    private TextView serv_address_show;// 装机地址
    private TextView serv_grid_show;// 当前网格
    private TextView state_show;// 装机状态
    private TextView custname_show;// 客户名称

    private TextView tv_grid_home;

    private TextView completed_date_show;// 当前状态和时间
    private TextView Assistant_sale_show;// 营销人员
    private TextView Accept_channel_show;// 受理渠道
    private TextView Accept_people_show;
    private TextView insert_way_show;// 受理方式
    private TextView serv_contract_show;// 所属合同

    private ImageView iv_grid_home;

    private RelativeLayout imageView_search;// 基础信息里的搜索图片
    private RelativeLayout imageView_home;// 首页图片
    private RelativeLayout imageView_show;// 网格办单里的搜索图片
    private RelativeLayout imageView_more;// 更多信息里的

    private ImageView iv_tel;// 拨打电话图片

    private CommonListAdapter2 simpleAdapter2;
    private CommonListAdapter3 simpleAdapter3;
    private CommonListAdapter4 simpleAdapter4;

    private LinearLayout iv_search_z;
    private ImageView iv_search_z_c;
    private ImageView iv_search_l, iv_search_r;

    private LinearLayout iv_home_z;
    private ImageView iv_home_z_c;
    private ImageView iv_home_l, iv_home_r;

    private LinearLayout iv_show_z;
    private ImageView iv_show_z_c;
    private ImageView iv_show_l, iv_show_r;

    private LinearLayout iv_set_z;
    private ImageView iv_set_z_c;
    private ImageView iv_set_l, iv_set_r;

    private ImageView iv_linear2;
    private ImageView iv_linear3;
    private ImageView iv_linear4;
    private ImageView iv_linear5;
    private ImageView iv_linear6;

    private TextView LandingTrajectory;

    private TextView tv_UserArrive;

    /**
     * Scratch values that the getData worker overwrites on every row it copies.
     */
    private JSONArray array;// 返回结果数组
    private JSONObject obj;// 返回结果
    private Map<String, Object> item;// item
    /**
     * Each getData query rebuilds this as a new list. The UI thread reads it in the handler for
     * code 1 and in the customer, contract and property listeners, which check its size before
     * starting a screen.
     */
    private List<Map<String, Object>> list_ServInfo;// 服务信息
    /**
     * Filled by the getServRate worker; the handler for code 5 shows only row 0.
     */
    private List<Map<String, Object>> Info;// 宽带信息

    private int totalHeight;


    /**
     * Dial target for the platform call option; getServiceNbr may replace it with the server's
     * servicenbr value, and the call option puts this default back if it has become empty.
     */
    private String serviceNbr = "118316";

    // 弹出拨打电话-对话框
    private String items[] = {"平台外呼", "直接拨打", "发送短信"};

    /**
     * Captured from row 0 when message 1 is handled and passed to the grid screen; null until
     * then.
     */
    private String accNbr;

    /**
     * Captured together with accNbr for the grid screen intent.
     */
    private String servName;

    /**
     * Order matters here: init() must bind the views before any listener is set and before the
     * handler can write to them, and the intent extras must be read before getData and getServRate
     * build their URLs from servId and latnId.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitApplication.getInstance().addActivity(this);
        // Android requires requestWindowFeature before setContentView, otherwise it throws; here
        // it removes the title bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.servmsgmain);
        init();
        initMenu(this, 2);
        // 取出Intent里的数据
        servId = getIntent().getStringExtra("servId");
        latnId = this.getLatnId();
        judge = getIntent().getStringExtra("judge");
        imgwhich = getIntent().getIntExtra("imgwhich", 0);
        paramValue = getIntent().getStringExtra("paramValue");

        custId = getIntent().getStringExtra("custId");
        prodSpecId = getIntent().getStringExtra("prodSpecId");
        // 业务信息点击事件
        itemClick = new View.OnClickListener() {
            // Builds one intent for ServMsgItemActivity, where QType selects the query that screen
            // runs and titleName its heading.
            public void onClick(View v) {
                Intent it = new Intent(ServMsgMainActivity.this, ServMsgItemActivity.class);
                boolean flag = true;
                if (R.id.button_QWareNum_serv == v.getId()) {// 请求用户套餐信息
                    it.putExtra("QType", "QServWare");// 设置请求参数
                    it.putExtra("titleName", "用户套餐信息");
                } else if (R.id.button_QServFee == v.getId()) {
                    it.putExtra("QType", "QServFee");
                    it.putExtra("titleName", "用户收入信息");
                } else if (R.id.button_QServOwe == v.getId()) {
                    it.putExtra("QType", "QServOwe");
                    it.putExtra("titleName", "用户欠费信息");
                } else {
                    // Any view other than the three buttons leaves flag false, so no screen
                    // starts.
                    flag = false;
                }
                if (flag) {
                    // latnId and servId are added only after a known button matched, so each query
                    // screen gets the same two keys.
                    it.putExtra("latnId", latnId);
                    it.putExtra("servId", servId);
                    startActivity(it);
                }
            }
        };

        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                progressDialog.cancel();
                switch (msg.what) {
                    case 0:
                        Toast.makeText(ServMsgMainActivity.this, "未查到相关数据", Toast.LENGTH_SHORT).show();
                        break;
                    case -1:
                        Toast.makeText(ServMsgMainActivity.this, "系统错误,未查到相关信息", Toast.LENGTH_SHORT).show();
                        break;
                    case 1:// 显示用户基础信息
                        // Only row 0 is shown, even when the query returns several rows.
                        if (list_ServInfo.size() > 0) {
                            Map<String, Object> item = list_ServInfo.get(0);
                            servName = item.get("servName").toString();
                            accNbr = item.get("accNbr").toString();

                            accnbr_show.setText(item.get("accNbr").toString());
                            // The owner name and address are trimmed and masked by
                            // desensitization; the number, customer name and other fields are
                            // shown as received.
                            serv_name_show.setText(desensitization(item.get("servName").toString().trim()));
                            serv_grade_show.setText(item.get("servType").toString());
                            serv_address_show.setText(desensitization(item.get("servAddr").toString().trim()));
                            serv_grid_show.setText(item.get("gridName").toString());
                            // Joins two fields with a dash, e.g. state A and stateDate D show as
                            // A-D.
                            state_show.setText(item.get("state").toString() + "-"
                                    + item.get("stateDate").toString());
                            custname_show.setText(item.get("custName").toString());
                            // Replaces the intent's custId so the customer screen gets the id of
                            // the record that is shown.
                            custId = item.get("custId").toString().trim();
                            completed_date_show.setText(item.get("completedDate").toString());
                            Assistant_sale_show.setText(item.get("AssistantSale").toString());
                            Accept_channel_show.setText(item.get("AcceptChannel").toString());
                            insert_way_show.setText(item.get("insertWay").toString());
                            serv_contract_show.setText(item.get("ACCT_CD").toString());
                            propertyname_show
                                    .setText(item.get("propertyCustomerName").toString());


                            Log.d("ManagerId", getManagerId());
                            // The grid link and icon become visible only when the logged-in
                            // manager's id equals the record's trimmed managerId; otherwise they
                            // keep the visibility the layout gives them.
                            if (getManagerId().equals(item.get("managerId").toString().trim())) {
                                Log.d("ManagerId2", item.get("managerId").toString().trim());
                                tv_grid_home.setVisibility(View.VISIBLE);
                                iv_grid_home.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    case 5: // 显示用户宽带信息
                        if (Info.size() > 0) {
                            // Rates are kept in fields as well as shown in the four rate views.
                            Map<String, Object> item = Info.get(0);

                            port_rate = item.get("port_rate").toString();
                            PhyRate = item.get("PhyRate").toString();
                            VarRate = item.get("VarRate").toString();
                            ImmRate = item.get("ImmRate").toString();

                            Broadband_Speeds_show.setText(item.get("port_rate").toString());
                            Bandwidth__show.setText(item.get("PhyRate").toString());
                            Bandwidths__show.setText(item.get("VarRate").toString());
                            BandwidthsShow.setText(item.get("ImmRate").toString());

                        }
                        break;

                }

            }

        };

        // The three queries start once mHandler is set for their replies. The dialog is shown
        // before them, and only the handler closes it.
        showLoadProgressDialog();
        // 系统启动按照用户资料显示页面
        getData(1, "QServMsgById");
        getServRate();
        getServiceNbr();

        // The text and icon grid links start the same FloorGridViewActivity intent; accNbr and
        // servName are still null if tapped before message 1 is handled.
        tv_grid_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(ServMsgMainActivity.this,
                        FloorGridViewActivity.class);
                mIntent.putExtra("judge", "serMsg");
                mIntent.putExtra("servId", servId);
                mIntent.putExtra("accNbr", accNbr);
                mIntent.putExtra("servName", servName);
                startActivity(mIntent);
            }
        });

        iv_grid_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(ServMsgMainActivity.this,
                        FloorGridViewActivity.class);
                mIntent.putExtra("judge", "serMsg");
                mIntent.putExtra("servId", servId);
                mIntent.putExtra("accNbr", accNbr);
                mIntent.putExtra("servName", servName);
                startActivity(mIntent);
            }
        });

        // 客户信息点击事件
        custname_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The size check means nothing opens until a getData reply with at least one row
                // has been stored.
                if (list_ServInfo.size() > 0) {
                    Intent mIntent = new Intent(ServMsgMainActivity.this,
                            CustMenuActivity.class);
                    mIntent.putExtra("custId", custId);
                    mIntent.putExtra("judge", "servMsgMain");
                    mIntent.putExtra("servId", servId);
                    startActivity(mIntent);

                }
            }
        });

        // 合同信息点击事件
        serv_contract_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (list_ServInfo.size() > 0) {
                    Intent mIntent = new Intent(ServMsgMainActivity.this,
                            ContractActivity.class);
                    mIntent.putExtra("flag", "contract");
                    mIntent.putExtra("acctId", acctId);
                    startActivity(mIntent);
                }
            }
        });

        // 物业信息点击事件
        propertyname_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (list_ServInfo.size() > 0) {
                    Intent mIntent = new Intent(ServMsgMainActivity.this,
                            ContractActivity.class);
                    mIntent.putExtra("flag", "property");
                    mIntent.putExtra("partyIds", partyIds);
                    startActivity(mIntent);

                }
            }
        });

        // 基本信息点击事件
        bt_basicInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only ever makes the panel visible; nothing on this screen hides it again.
                RelativeLayout_Serv_info.setVisibility(View.VISIBLE);
            }
        });


        // 业务点击事件
        bt_QWareNum.setOnClickListener(itemClick);
        bt_QServFee.setOnClickListener(itemClick);
        bt_QServOwe.setOnClickListener(itemClick);
        // 落地轨迹点击事件

        LandingTrajectory.setOnClickListener(this);

        // Offers three actions on the displayed number, in the order of items, so which values 0,
        // 1 and 2 match the switch cases below.
        iv_tel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new AlertDialog.Builder(ServMsgMainActivity.this)
                        .setTitle("操作选择")
                        .setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which是你选择的条目的坐标,从0开始
                                // 拨打电话，短信
                                final String linkMan = accnbr_show.getText().toString(); // 联系人
                                switch (which) {
                                    case 0: // 外呼平台
                                        // getServiceNbr may have stored an empty string, since
                                        // optString returns one for a missing key; the default is
                                        // restored in that case.
                                        if (StringUtil.isEmpty(serviceNbr)) {
                                            serviceNbr = "118316";
                                        }
                                        if (linkMan.length() > 0) {
                                            Log.i("model==========", Build.MODEL);
                                            // On models whose name contains either of the two
                                            // listed strings, a notice asks the user to key in the
                                            // subscriber number, and only the service number goes
                                            // into the dialer.
                                            if (StringUtil.isNotEmpty(Build.MODEL) && (Build.MODEL.indexOf("MI") >= 0 || Build.MODEL.indexOf("HUAWEI") >= 0)) {
                                                new AlertDialog.Builder(ServMsgMainActivity.this)
                                                        .setTitle("友情提醒")
                                                        .setMessage("外呼平台自动呼叫功能暂不支持小米或华为终端，请按提示信息，输入被叫号码进行外呼")
                                                        .setPositiveButton("确定",
                                                                new DialogInterface.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                        Uri uri = Uri.parse("tel:" + serviceNbr);
                                                                        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                                                                        startActivity(intent);
                                                                    }
                                                                }).setNegativeButton("取消",
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.cancel();
                                                            }
                                                        }).show();
                                            } else {
                                                // Commas are dialing pauses, so the dialer calls the
                                                // service number, waits, then sends the subscriber
                                                // number and #; e.g. service number S and number N
                                                // give tel:S,,,N#. ACTION_DIAL only fills the
                                                // dialer, and the user still presses call.
                                                Uri uri = Uri.parse("tel:" + serviceNbr + ",,," + linkMan + "#");
                                                Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                                                startActivity(intent);
                                            }
                                        } else {
                                            Toast.makeText(ServMsgMainActivity.this, "联系方式为空", Toast.LENGTH_SHORT).show();
                                        }
                                        break;
                                    case 1: // 直接拨打
                                        if (linkMan.length() > 0) {
                                            // A direct call puts only the displayed number into
                                            // the dialer.
                                            Uri uri = Uri.parse("tel:" + linkMan);
                                            Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                                            startActivity(intent);
                                        } else {
                                            Toast.makeText(ServMsgMainActivity.this, "联系方式为空", Toast.LENGTH_SHORT).show();
                                        }
                                        break;
                                    case 2: // 发送短信
                                        if (linkMan.length() > 0) {
                                            // ACTION_SENDTO with an sms: URI opens a messaging app
                                            // addressed to the number, with no message body.
                                            Uri uri = Uri.parse("sms:" + linkMan);
                                            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                                            startActivity(intent);
                                        } else {
                                            Toast.makeText(ServMsgMainActivity.this, "联系方式为空", Toast.LENGTH_SHORT).show();
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }).show();
            }
        });

    }

    /**
     * 控件初始化
     */
    public void init() {
        // 用户信息
        bt_basicInfo = (TextView) findViewById(R.id.button_basicInfo_ser);
        // Every view field is null until init() runs, which is why onCreate calls it before
        // setting any listener.
        bt_QWareNum = (TextView) findViewById(R.id.button_QWareNum_serv);
        bt_QServOwe = (TextView) findViewById(R.id.button_QServOwe);

        // 宽带信息
        Broadband_Speeds_show = (TextView) findViewById(R.id.Broadband_Speeds_show);
        Bandwidth__show = (TextView) findViewById(R.id.Bandwidth__show);
        Bandwidths__show = (TextView) findViewById(R.id.Bandwidths__show);
        BandwidthsShow = (TextView) findViewById(R.id.BandwidthsShow);

        LandingTrajectory = (TextView) findViewById(R.id.LandingTrajectory_);

        // 标题

        accnbr_show = (TextView) findViewById(R.id.accnbr_show);
        serv_name_show = (TextView) findViewById(R.id.serv_name_show);
        serv_grade_show = (TextView) findViewById(R.id.serv_grade_show);
        serv_address_show = (TextView) findViewById(R.id.serv_address_show);
        serv_grid_show = (TextView) findViewById(R.id.serv_grid_show);
        state_show = (TextView) findViewById(R.id.state_show);
        custname_show = (TextView) findViewById(R.id.custname_show);
        tv_grid_home = (TextView) findViewById(R.id.tv_grid_home);
        completed_date_show = (TextView) findViewById(R.id.completed_date_show);
        Assistant_sale_show = (TextView) findViewById(R.id.Assistant_sale_show);
        Accept_channel_show = (TextView) findViewById(R.id.Accept_channel_show);
        insert_way_show = (TextView) findViewById(R.id.insert_way_show);
        serv_contract_show = (TextView) findViewById(R.id.serv_contract_show);
        propertyname_show = (TextView) findViewById(R.id.propertyname_show);

        // 图片按钮
        imageView_search = (RelativeLayout) findViewById(R.id.iv_search);
        imageView_home = (RelativeLayout) findViewById(R.id.iv_home);
        imageView_show = (RelativeLayout) findViewById(R.id.iv_show);
        imageView_more = (RelativeLayout) findViewById(R.id.iv_more);

        // 设置拨打电话图片
        iv_tel = (ImageView) findViewById(R.id.iv_tel);

        // 首页提示图片
        iv_grid_home = (ImageView) findViewById(R.id.iv_grid_home);

        // The income button is bound here, after the other buttons, but still before onCreate sets
        // itemClick on it.
        bt_QServFee = (TextView) findViewById(R.id.button_QServFee);
        RelativeLayout_Serv_info = (RelativeLayout) findViewById(R.id.RelativeLayout_serv_info);
        iv_linear2 = (ImageView) findViewById(R.id.iv_linear2);
        iv_linear3 = (ImageView) findViewById(R.id.iv_linear3);
        iv_linear4 = (ImageView) findViewById(R.id.iv_linear4);

        tv_UserArrive = (TextView) findViewById(R.id.tv_UserArrive);
        // The arrival link uses the activity itself as listener; its case is handled in onClick
        // below.
        tv_UserArrive.setOnClickListener(this);

    }

    /**
     * Runs one query type on a new thread; the reply must be a JSON array. Known types fill
     * list_ServInfo and post codes 1 to 4. An empty array or an unknown type posts 0. Any
     * exception posts -1, including a key missing for obj.get or a body that is not an array.
     */
    public void getData(final int pageNum, final String QType) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // pageNum 1 starts a new list and later pages keep the old one, but each
                    // branch below builds a new list again before filling it.
                    list_ServInfo = (pageNum == 1) ? new ArrayList<Map<String, Object>>()
                            : list_ServInfo;
                    // Example: latnId L, servId S and page 1 give
                    // JSONServ?latnId=L&servId=S&pageNum=1, and each branch then appends &QType=
                    // and its type.
                    String url = "JSONServ?latnId=" + latnId + "&servId="
                            + StringUtil.trim(servId) + "&pageNum=" + pageNum;
                    if ("QServMsgById".equals(QType)) { // 显示基本信息
                        String body = getBody(url +
                                "&QType=" + QType);
                        array = new JSONArray(body);
                        list_ServInfo = new ArrayList<Map<String, Object>>();

                        if (array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                obj = array.getJSONObject(i);
                                item = new HashMap<String, Object>();
                                // Every key is read with get, which throws when the server omits
                                // it, so one incomplete row sends the whole query to the -1
                                // branch.
                                item.put("servId", obj.get("servId"));
                                item.put("servName", obj.get("servName"));
                                item.put("servAddr", obj.get("servAddr"));
                                item.put("servType", obj.get("servType"));
                                item.put("accNbr", obj.get("accNbr"));
                                item.put("state", obj.get("state"));
                                item.put("gridName", obj.get("gridName"));
                                item.put("stateDate", obj.get("stateDate"));
                                item.put("custId", obj.get("custId"));
                                item.put("custName", obj.get("custName"));
                                item.put("acctId", obj.get("acctId"));
                                item.put("completedDate", obj.get("completedDate"));
                                item.put("AssistantSale", obj.get("AssistantSale"));
                                item.put("AcceptPeople", obj.get("AcceptPeople"));
                                item.put("AcceptChannel", obj.get("AcceptChannel"));
                                item.put("insertWay", obj.get("insertWay"));
                                item.put("managerId", obj.get("managerId"));
                                item.put("acctId", obj.get("acctId"));
                                item.put("ACCT_CD", obj.get("ACCT_CD"));
                                // acctId and partyIds are taken from row 0 only, the row the
                                // screen shows.
                                if (i == 0) {
                                    acctId = obj.optString("acctId");
                                    partyIds = obj.optString("partyIds");
                                }
                                item.put("propertyCustomerName", obj.get("propertyCustomerName"));
                                // partyIds uses optString, so a missing value becomes an empty
                                // string instead of failing the row.
                                item.put("partyIds", obj.optString("partyIds"));

                                list_ServInfo.add(item);
                            }

                            // 发起message通知UI更新
                            Message msg = new Message();
                            msg.what = 1;
                            mHandler.sendMessage(msg);
                        } else {
                            // 没有查到数据，通知UI
                            Message msg = new Message();
                            msg.what = 0;
                            mHandler.sendMessage(msg);
                        }
                    } else if ("QServWare".equals(QType)) {// 套餐信息
                        String body = getBody(url +
                                "&QType=" + QType);
                        array = new JSONArray(body);
                        list_ServInfo = new ArrayList<Map<String, Object>>();
                        if (array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                item = new HashMap<String, Object>();
                                obj = array.getJSONObject(i);
                                // Rows become ready-made display strings under the generic keys
                                // paramValue1 to paramValue3, with the effective and expiry labels
                                // already prefixed.
                                item.put("paramValue1", obj.get("wareName"));
                                item.put("paramValue2", "生效时间: " + obj.get("effDate"));
                                item.put("paramValue3", "失效时间: " + obj.get("expDate"));
                                list_ServInfo.add(item);
                            }

                            Message msg = new Message();
                            msg.what = 2;
                            mHandler.sendMessage(msg);

                        } else {
                            // 没有查到数据，通知UI
                            Message msg = new Message();
                            msg.what = 0;
                            mHandler.sendMessage(msg);
                        }
                    } else if ("QServFee".equals(QType)) {
                        String body = getBody(url +
                                "&QType=" + QType);
                        array = new JSONArray(body);

                        list_ServInfo = new ArrayList<Map<String, Object>>();
                        if (array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                item = new HashMap<String, Object>();
                                obj = array.getJSONObject(i);
                                // Example: fee 12.5 becomes the text 总费用 : 12.5元, with two leading
                                // spaces like the month line.
                                item.put("paramValue1", "  统计月份 : " + obj.get("statCycle"));
                                item.put("paramValue2", "  总费用 : " + obj.get("fee") + "元");
                                list_ServInfo.add(item);
                            }

                            Message msg = new Message();
                            msg.what = 3;
                            mHandler.sendMessage(msg);

                        } else {
                            // 没有查到数据，通知UI
                            Message msg = new Message();
                            msg.what = 0;
                            mHandler.sendMessage(msg);
                        }
                    } else if ("QServOwe".equals(QType)) {
                        String body = getBody(url +
                                "&QType=" + QType);
                        array = new JSONArray(body);
                        list_ServInfo = new ArrayList<Map<String, Object>>();
                        if (array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                item = new HashMap<String, Object>();
                                obj = array.getJSONObject(i);
                                item.put("paramValue1", "欠费金额 : " + obj.get("owe") + "元");
                                item.put("paramValue2", "滞纳金额 : " + obj.get("excharge"));
                                // 欠费月次的显示内容
                                item.put("paramValue3", "欠费月次 : " + obj.get("oweCnt"));
                                // Joins the first and last arrears cycle, e.g. minCycle A and
                                // maxCycle B give A-B.
                                item.put("paramValue4", obj.get("minCycle") + "-" + obj.get("maxCycle"));
                                list_ServInfo.add(item);
                            }

                            Message msg = new Message();
                            msg.what = 4;
                            mHandler.sendMessage(msg);

                        } else {
                            // 没有查到数据,通知UI
                            Message msg = new Message();
                            msg.what = 0;
                            mHandler.sendMessage(msg);
                        }
                    } else {
                        // Any other QType gets code 0, the same answer as an empty reply.
                        Message msg = new Message();
                        msg.what = 0;
                        mHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    // Network, parse and missing-key failures all end here and show the generic
                    // system-error toast.
                    e.printStackTrace();
                    // 异常的处理
                    Message msg = new Message();
                    msg.what = -1;
                    mHandler.sendMessage(msg);
                }
            }
        }.start();
    }

    private void getServRate() {
        // Fetches the broadband rate rows for servId on its own thread, in parallel with getData.
        // A non-empty array posts 5; an empty one or any failure posts 7, which only closes the
        // loading dialog.
        Log.d("ee", "------------------------------");
        new Thread() {
            @Override
            public void run() {
                super.run();
                // getData runs at the same time: this thread keeps its rows in its own variables
                JSONArray array;
                JSONObject obj;
                Map<String, Object> item;
                try {
                    // 获取该用户的宽带速率信息
                    String body = getBody("JSONServ?QType=QServRate&ServID="
                            + servId + "&latnId=" + getLatnId());
                    array = new JSONArray(body);
                    // Info is set to a new empty list before the rows are added, so rows from an
                    // earlier reply are dropped.
                    Info = new ArrayList<Map<String, Object>>();
                    if (array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            obj = array.getJSONObject(i);
                            item = new HashMap<String, Object>();
                            item.put("servId", obj.get("servId"));
                            item.put("port_rate", obj.get("port_rate"));
                            item.put("PhyRate", obj.get("PhyRate"));
                            item.put("VarRate", obj.get("VarRate"));
                            item.put("ImmRate", obj.get("ImmRate"));
                            Info.add(item);

                        }
                        Message msg = new Message();
                        msg.what = 5;
                        mHandler.sendMessage(msg);
                    } else {
                        // 查询无相关宽带速率信息
                        Message msg = new Message();
                        msg.what = 7;
                        mHandler.sendMessage(msg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // 异常的处理
                    Message msg = new Message();
                    msg.what = 7;
                    mHandler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * 获取客服号码
     */
    public void getServiceNbr() {
        // Reads the service number from the first row of the reply into serviceNbr for the
        // platform call option. Success posts nothing; only a failure posts code 7, which closes
        // the loading dialog.
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // 获取客服号码
                    String body = getBody("IMCss?sqlName=getServiceNbr");
                    JSONArray nbrArr = new JSONArray(body);
                    if (nbrArr.length() > 0) {
                        JSONObject nbrObj = nbrArr.getJSONObject(0);
                        // optString gives an empty string if servicenbr is missing, and the call
                        // option then falls back to the default.
                        serviceNbr = nbrObj.optString("servicenbr");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // 异常的处理
                    Message msg = new Message();
                    msg.what = 7;
                    mHandler.sendMessage(msg);
                }
            }
        }.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the app-wide isFinishing flag is set, this screen finishes and System.exit(0) ends
        // the whole process as soon as the screen returns to the foreground.
        if (ApplicationGlobal.isFinishing) {
            finish();
            System.exit(0);
        }
    }

    @Override
    public void onClick(View v) {
        // Handles the trajectory and arrival links; both pass servId and then finish this screen,
        // so Back from the new screen does not return here.
        switch (v.getId()) {
        	case R.id.LandingTrajectory_:
                Intent it3 = new Intent(ServMsgMainActivity.this,
                        LandingTrajectoryActivity.class);
                it3.putExtra("servId", servId);
                startActivity(it3);
                finish();
                break;
	
	        case R.id.tv_UserArrive:
	            Intent it4 = new Intent(this, OrderDetailsActivity.class);
	            it4.putExtra("servId", servId);
	            startActivity(it4);
	            finish();
	            break;

            default:
                break;
        }
    }

    /**
     * 脱敏显示
     *
     * @param name
     * @return
     */
    private String desensitization(String name) {
        // Keeps the first and last characters with one star between them, whatever the length:
        // abcd gives a*d and abc gives a*c. One or two characters keep only the first, so ab and a
        // both give a*. An empty string is returned unchanged, and since callers trim first,
        // all-space input ends there too.
        String outString = null;
        int length = name.length();
        if (length == 0) {
            return name;
        }
        if (length > 2) {
            outString = name.substring(0, 1) + "*" + name.substring(length - 1);
        } else {
            outString = name.substring(0, 1) + "*";
        }
        return outString;
    }
}
