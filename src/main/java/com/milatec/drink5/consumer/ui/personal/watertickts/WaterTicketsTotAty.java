/*
 * Transfers the selected water tickets to another user, identified by a phone number. initialized
 * turns the "slist" extra into a comma-joined id string, skipping empty entries. The button sends
 * that string, the entered number and the user's "m_id" through Member.transferTicket, and a
 * successful response shows a toast and closes the screen.
 */
package com.milatec.drink5.consumer.ui.personal.watertickts;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.zero.android.common.util.StringUtils;

import com.milatec.drink5.consumer.R;
import com.milatec.drink5.consumer.interfaces.Member;
import com.milatec.drink5.consumer.ui.BaseAty;

import java.util.ArrayList;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 水票转让
 */
public class WaterTicketsTotAty extends BaseAty {

    @ViewInject(R.id.water_tot_edt)
    private EditText edt_number;

    private ArrayList<String> selectedIds;
    private ArrayList<String> ids;
    private Member member;
    private String strId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionBar.setTitle("转让水票");
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_waterticktes_tot;
    }

    @Override
    protected void initialized() {

        // Without extras, strId stays "" and ids stays null.
        if (getIntent().getExtras() != null) {
            selectedIds = (ArrayList<String>) getIntent().getSerializableExtra("slist");

            ids = new ArrayList<>();
            for (int i = 0; i < selectedIds.size(); i++) {
                if (!StringUtils.isEmpty(selectedIds.get(i).toString())) {
                    ids.add(selectedIds.get(i).toString());
                }
            }
            // Example: ["", "5", "", "9"] gives ids ["5", "9"] and strId "5,9,".
            for (int i = 0; i < ids.size(); i++) {
                strId = strId + ids.get(i) + ",";
            }
        }
        member = new Member();
    }

    @Override
    protected void requestData() {

    }

    @Event({R.id.watter_tot_btn})
    private void onTabClick(View v) {
        switch (v.getId()) {
            case R.id.watter_tot_btn:
                // An empty number or one shorter than 11 characters is rejected with a toast; any
                // longer input is sent.
                if (TextUtils.isEmpty(edt_number.getText().toString())) {
                    showToast("手机号不能为空！");
                } else if (edt_number.getText().toString().length() < 11) {
                    showToast("手机号码不能小于11位！");
                } else {
                    showProgressDialog();
                    // The substring drops the trailing comma, so "5,9," is sent as "5,9"; no ids are
                    // sent as "".
                    member.transferTicket(this, edt_number.getText().toString(), strId.substring(0, Math.max(strId.length() - 1, 0)), application.getUserInfo().get("m_id"));
                }
                break;
        }
    }

    @Override
    public void onComplete(RequestParams params, String result) {
        super.onComplete(params, result);
        showToast("转让成功！");
        finish();
    }
}
