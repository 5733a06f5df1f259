/*
 * Screen for reviewing one ordered product. initialized reads the order id and product details
 * from the intent extras and shows them. Each of the three rating bars writes its value into its
 * own int field, and a text watcher keeps a length counter against 70 up to date. The submit
 * button sends the ratings and text through Order.comment, and onComplete closes the screen once
 * the request returns.
 */
package com.milatec.drink5.consumer.ui.orders;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.milatec.drink5.consumer.R;
import com.milatec.drink5.consumer.interfaces.Order;
import com.milatec.drink5.consumer.ui.BaseAty;
import com.milatec.frame.image.ImageLoader;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class AssessAty extends BaseAty{

    @ViewInject(R.id.assess_gname)//商品名称
    private TextView tv_gname;
    @ViewInject(R.id.assess_gattr)//商品规格
    private TextView tv_gattr;
    @ViewInject(R.id.assess_gnumber)//商品数量
    private TextView tv_gnumber;
    @ViewInject(R.id.assess_gprice)//商品价格
    private TextView tv_gprice;
    @ViewInject(R.id.assess_pname)
    private TextView tv_pname;
    @ViewInject(R.id.assess_sname)
    private TextView tv_sname;
    @ViewInject(R.id.assess_gimage)//商品图片
    private ImageView imageView;
    @ViewInject(R.id.room_ratingbar)
    private RatingBar rb;
    @ViewInject(R.id.room_ratingbar1)
    private RatingBar rb1;
    @ViewInject(R.id.room_ratingbar2)
    private RatingBar rb2;
    @ViewInject(R.id.assess_ewrite)
    private EditText edt_detail;

    //文字长度
    @ViewInject(R.id.assess_legth_edit)
    private TextView tv_length;
    private String order_id;
    /**
     * Star values from the three bars, in the same order; each stays 0 until the user moves its
     * bar, and they are sent unchanged on submit.
     */
    private int rating1,rating2,rating3;
    private String gname,gnumber,gattr,gprice,pname,sname,cover;
    private Order order;
    private ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionBar.setTitle("评价");
        rb.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // The float rating is truncated toward zero by the cast, so 3.5 stars is stored as
                // 3.
                rating1=(int)rating;
            }
        });
        rb1.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                rating2=(int)rating;
            }
        });
        rb2.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                rating3=(int)rating;
            }
        });
        // The watcher is a field initialised when the activity is constructed, so it already
        // exists when it is attached here.
        edt_detail.addTextChangedListener(mTextWatcher);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_assess;
    }

    @Override
    protected void initialized() {
        order =new Order();
        imageLoader=new ImageLoader();
        // Without extras, order_id and every display field stay null, and the setText calls below
        // still run with those nulls.
        if(getIntent().getExtras()!=null){
            order_id=getIntent().getStringExtra("order_id");
            sname=getIntent().getStringExtra("sname");
            gname=getIntent().getStringExtra("gname");
            gattr=getIntent().getStringExtra("gattr");
            gnumber=getIntent().getStringExtra("gnumber");
            gprice=getIntent().getStringExtra("gprice");
            cover=getIntent().getStringExtra("cover");
            pname=getIntent().getStringExtra("pname");
        }
        tv_sname.setText(sname);
        tv_gname.setText(gname);
        tv_gattr.setText(gattr);
        tv_gprice.setText(gprice);
        tv_gnumber.setText(gnumber);
        tv_pname.setText(pname);
        imageLoader.disPlay(imageView,cover);

    }

    @Override
    protected void requestData() {

    }

    @Event(R.id.assess_btn)
    private void onTabClick(View v) {
        // Only assess_btn is bound through @Event, so the default branch is not reached from this
        // binding.
        switch (v.getId()) {
            case R.id.assess_btn:
                // The dialog is shown before the request is sent; the screen is closed later in
                // onComplete.
                showProgressDialog();
                // Sends the order id, the m_id entry from the stored user info, the three bar
                // values and the whole text of the field.
                order.comment(this,order_id,application.getUserInfo().get("m_id"),rating1,rating2,rating3,edt_detail.getText().toString());
                break;
            default:
                break;
        }
    }

    /**
     * edt监听
     */
    TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Counts the whole field rather than the changed slice, so twelve characters show as
            // 12/70; the 70 is only display text here.
            String contString=edt_detail.getText().toString();
            int num=contString.length();
            tv_length.setText(num+"/70");
        }
        @Override
        public void afterTextChanged(Editable s) {
            // Repeats the count once the edit has been applied, so the label matches the final
            // text.
            String contString=edt_detail.getText().toString();
            int num=contString.length();
            tv_length.setText(num+"/70");
        }
    };

    /**
     * 请求完成
     * @param request
     * @param result
     */
    @Override
    public void onComplete(RequestParams request, String result) {
        // Runs the base handling first, then closes the screen whatever result text came back.
        super.onComplete(request, result);
        finish();
    }
}
