package com.milatec.drink5.consumer;

import com.milatec.share.activity.WeiboHandlerActivity;

/**
 * 微博分享调起相应接口
 */
public class WBShareActivity extends WeiboHandlerActivity {
}
