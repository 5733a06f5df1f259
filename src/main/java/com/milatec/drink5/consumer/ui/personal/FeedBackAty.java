/*
 * Collects feedback text and a contact phone number, checks both, sends them through
 * Feedback.feedback and closes the screen once a reply arrives.
 */
package com.milatec.drink5.consumer.ui.personal;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.zero.android.common.util.StringUtils;

import com.milatec.drink5.consumer.R;
import com.milatec.drink5.consumer.interfaces.Feedback;
import com.milatec.drink5.consumer.ui.BaseAty;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 意见反馈Aty
 */
public class FeedBackAty extends BaseAty {

    private Feedback feedback;
    @ViewInject(R.id.feedback_detail)
    private EditText tv_detail;
    @ViewInject(R.id.feedback_phone)
    private EditText tv_phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionBar.setTitle("意见反馈");
    }

    @Override
    protected int getLayoutResId() {
            return R.layout.aty_feedback;
    }

    @Override
    protected void initialized() {
        feedback = new Feedback();
        // The phone field starts with the stored account value and can be edited before sending.
        tv_phone.setText(application.getUserInfo().get("account"));
    }

    @Override
    protected void requestData() {

    }

    @Event(R.id.feedback_btn)
    private void onTabClick(View v) {
        switch (v.getId()) {
            case R.id.feedback_btn:
                // Checks run in order, and the first failure shows its toast and stops: empty
                // text, then empty phone, then a phone longer than 11 characters.
                if(StringUtils.isEmpty(tv_detail.getText().toString())){
                    showToast("内容不能为空！");
                    break;
                }else if (StringUtils.isEmpty(tv_phone.getText().toString())){
                    showToast("号码不能为空！");
                    break;
                }else if (tv_phone.getText().toString().length()>11){
                   showToast("手机号不能小于11位！");
                    break;
                }
                // The progress dialog shows only after every check has passed.
                showProgressDialog();
                feedback.feedback(this,tv_phone.getText().toString(),tv_detail.getText().toString());
                break;
        }
    }
    @Override
    public void onComplete(RequestParams params, String result) {
        super.onComplete(params, result);
        // The screen closes on any reply passed here, after the base handling runs.
        finish();
    }
}
