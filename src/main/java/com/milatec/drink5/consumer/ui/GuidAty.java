/*
 * A first-run guide screen on BaseAty with no data to load; its only action is the guid_start tap,
 * bound by xUtils' @Event injection, which stores the "isFirst" preference and moves on to the
 * login entry.
 */
package com.milatec.drink5.consumer.ui;

import android.os.Bundle;
import android.view.View;

import cn.zero.android.common.util.PreferencesUtils;

import com.milatec.drink5.consumer.R;

import org.xutils.view.annotation.Event;

/**
 * 首次启动引导：start marks the guide as seen ("isFirst", which FlashAty reads) and opens the
 * login/register entry.
 */
public class GuidAty extends BaseAty {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mActionBar is only assigned inside BaseAty's onCreate, so hiding must follow
        // super.onCreate.
        mActionBar.hide();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_guid;
    }

    @Override
    protected void initialized() {
    }

    @Event(R.id.guid_start)
    private void onClick(View v) {
        PreferencesUtils.putBoolean(this, "isFirst", true);
        startActivity(LoginAndRegBaseAty.class, null);
        // Finishing drops the guide, so back from the login screen does not return here.
        finish();
    }

    @Override
    protected void requestData() {
    }
}
