package com.milatec.drink5.consumer.wxapi;

import com.milatec.share.activity.WechatHandlerActivity;

/**
 * 微信回调入口，包名必须是[packageName].wxapi.WXEntryActivity
 */
public class WXEntryActivity extends WechatHandlerActivity {
}
