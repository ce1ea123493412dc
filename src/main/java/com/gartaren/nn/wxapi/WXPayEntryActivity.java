package com.gartaren.nn.wxapi;

/**
 * WeChat's callback activity (pay result), found by WeChat as <app package>.wxapi.WXPayEntryActivity;
 * it hands the answer on as WXEntryActivity does
 */
public class WXPayEntryActivity extends WXEntryActivity {
}
