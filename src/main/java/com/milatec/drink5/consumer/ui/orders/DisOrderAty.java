/*
 * Screen for cancelling an order. The four check boxes act as a single-choice group: checking one
 * unchecks the rest and stores its label in chosenReason. The next button joins that reason with
 * the typed text and sends it with the order id through Order.cancelOrder. onComplete closes the
 * screen once the request returns. initialized checks the first box and reads order_id from the
 * intent extras.
 */
package com.milatec.drink5.consumer.ui.orders;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.milatec.drink5.consumer.R;
import com.milatec.drink5.consumer.interfaces.Order;
import com.milatec.drink5.consumer.ui.BaseAty;

import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**取消订单
 */

public class DisOrderAty extends BaseAty{
    @ViewInject(R.id.dis_cb1)
    private CheckBox cb1;
    @ViewInject(R.id.dis_cb2)
    private CheckBox cb2;
    @ViewInject(R.id.dis_cb3)
    private CheckBox cb3;
    @ViewInject(R.id.dis_cb4)
    private CheckBox cb4;

    @ViewInject(R.id.cancel_case_edt)
    EditText cancel_case_edt;
    private List<Boolean> list;
    /**
     * chosenReason holds the chosen reason's text; the default is used until a box's listener fires.
     */
    private String order_id,chosenReason="信息填写错误";
    private Order order;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionBar.setTitle("取消订单");
        checkBoxOnClickListener();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_disorder;
    }

    @Override
    protected void initialized() {
        order=new Order();
        // The first box starts checked, matching the default text already held in chosenReason.
        cb1.setChecked(true);
        if(getIntent().getExtras()!=null){
            order_id=getIntent().getStringExtra("order_id");
        }
    }

    @Override
    protected void requestData() {

    }

    @Event(R.id.dis_next)
    private void onTabClick(View v) {
        // Built before the switch as the reason, two spaces, then the typed text. With the default
        // reason and an empty field, the result is the default text followed by two trailing
        // spaces.
        String reason=chosenReason+"  "+cancel_case_edt.getText().toString();
        switch (v.getId()) {

            case R.id.dis_next:
                // The dialog is shown before the request is sent; the screen is closed later in
                // onComplete.
                showProgressDialog();
                //提交取消原因
                order.cancelOrder(this,order_id,reason);
                break;
            default:
                break;
        }
    }

    /**
     * 监听checkBox的点击
     */
    private void checkBoxOnClickListener() {
        // All four listeners follow the same pattern: clear the other boxes, then record this
        // box's label.
        cb1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Only a check acts. Tapping the checked box unchecks it, and chosenReason keeps its
                // old text.
                if (isChecked) {
                    CheckboxsChange(cb1);
                    chosenReason=cb1.getText().toString();
                }
            }
        });
        cb2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    CheckboxsChange(cb2);
                    chosenReason=cb2.getText().toString();
                }
            }
        });
        cb3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    CheckboxsChange(cb3);
                    chosenReason=cb3.getText().toString();
                }
            }
        });
        cb4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    CheckboxsChange(cb4);
                    chosenReason=cb4.getText().toString();
                }
            }
        });
    }

    /**
     * 选择一个checkBox，取消选择其它checkBox
     */
    private void CheckboxsChange(CheckBox cb) {
        // Compares view ids, so only the passed box ends up checked. Unchecking the others fires
        // their listeners with isChecked false, which they ignore. Setting the passed box to
        // checked again changes nothing, because it is already checked.
        cb1.setChecked(cb.getId() == cb1.getId());
        cb2.setChecked(cb.getId() == cb2.getId());
        cb3.setChecked(cb.getId() == cb3.getId());
        cb4.setChecked(cb.getId() == cb4.getId());
    }

    /**
     * 取消成功
     * @param request
     * @param result
     */
    @Override
    public void onComplete(RequestParams request, String result) {
        super.onComplete(request, result);
        // Closes the screen after the base handling, regardless of the returned text.
        finish();
    }
}
