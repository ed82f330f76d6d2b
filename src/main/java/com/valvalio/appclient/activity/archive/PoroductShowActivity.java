package com.valvalio.appclient.activity.archive;

import com.valvalio.appclient.activity.JSONWadeActivity;

/**
 * 产品展示
 */
public class PoroductShowActivity extends JSONWadeActivity {
}
