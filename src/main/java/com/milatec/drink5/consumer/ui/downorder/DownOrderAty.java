/*
 * Builds the order-submission screen and keeps a running amount due as the buyer applies score
 * points, owned water tickets, a ticket package to buy, a reward amount and a payment method.
 * requestData asks Order.beforeSubmit for the page data, and onComplete's "beforeSubmit" branch
 * fills the address, goods, delivery times, score rate and ticket lists, and installs the quantity
 * and reward listeners. The checkbox listeners from onSpecialClick, the package adapter and the
 * Handler all share accountPrice and its snapshots: accountPrice_child is the total before score,
 * accountPrice_childs the total before tickets, and msg1 and msg2 back those up while a package is
 * chosen. Preference timestamps "time_s" and "time_t" record whether score or tickets were applied
 * last. publicStateWaterFirst must run before the quantity or the goods change, and submitOrder's
 * reply routes the user to the order detail or the payment screen.
 */
package com.milatec.drink5.consumer.ui.downorder;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.ListUtils;
import cn.zero.android.common.util.MapUtils;
import cn.zero.android.common.util.PreferencesUtils;
import cn.zero.android.common.util.StringUtils;
import cn.zero.android.common.view.linearlistview.LinearListView;

import com.milatec.drink5.consumer.MyBaiduLocation;
import com.milatec.drink5.consumer.R;
import com.milatec.drink5.consumer.interfaces.Order;
import com.milatec.drink5.consumer.ui.BaseAty;
import com.milatec.drink5.consumer.ui.cityselect.picker.DataSendPicker;
import com.milatec.drink5.consumer.ui.cityselect.util.LogUtils;
import com.milatec.drink5.consumer.ui.details.OrderDeatilAty;
import com.milatec.drink5.consumer.ui.personal.address.AddAddressAty;
import com.milatec.drink5.consumer.ui.personal.address.MyAddressAty;
import com.milatec.frame.image.ImageLoader;
import com.zero.autolayout.utils.AutoUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 提交订单界面
 */
public class DownOrderAty extends BaseAty {

    // 水票数
    private int tnumbers;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it only updates the address while
     * this screen exists.
     */
    MyBroadcast myBroadcast;

    /**
     * 获取地址为空
     */
    @ViewInject(R.id.downorder_person_default_empty)
    private TextView tv_empty;
    /**
     * 获取地址不为空
     */
    @ViewInject(R.id.downorder_person_relay)
    private RelativeLayout relay_personaddress;
    /**
     * 送达地址
     */
    @ViewInject(R.id.downorder_person_location)
    private TextView tv_location;
    /**
     * 站点名字
     */
    @ViewInject(R.id.downorder_sname)
    private TextView tv_sname;
    /**
     * 送达联系人名字
     */
    @ViewInject(R.id.downorder_person_name)
    private TextView tv_name;

    /**
     * 购买水票面板是否展开
     */
    private boolean buyTicketStyle = false;
    /**
     * 上次选中的水票位置
     */
    private int lastTicketPosition = 0;
    /**
     * 送达联系人手机号
     */
    @ViewInject(R.id.downorder_person_phone)
    private TextView tv_phone;

    // 商品数量
    private int shoppingNO = 1;
    // 时间
    private String datatime = "今天";

    /**
     * 使用水票
     */
    @ViewInject(R.id.downorder_waterticktes_cb)
    private CheckBox cb_tickets;
    /**
     * 购买水票
     */
    @ViewInject(R.id.downorder_buy_water_tickets)
    private TextView tv_buytickets;
    /**
     * "1" turns on the ticket and ticket-aware score logic and "2" hides the delivery-time panels;
     * the intent value is replaced by the goods "type" from the beforeSubmit reply.
     */
    private String water_type = "";

    /**
     * True once the ticket checkbox has taken tickets off accountPrice; only then does unchecking
     * restore accountPrice_childs.
     */
    private boolean isUseTickets = false;
    private boolean isZero = false;
    /**
     * Tickets that come with the package being bought (buy_num + give_num), or 0 when no package
     * is selected.
     */
    private int tickets = 0;
    /**
     * Number of tickets applied to this order: the whole units of price that the total covers,
     * capped at tnumbers, and sent to the server.
     */
    private int floor = 0;

    /**
     * 积分枚举
     */
    @ViewInject(R.id.downorder_cb_score)
    private CheckBox cb_score;
    /**
     * Set when score has been deducted from accountPrice, so unchecking knows whether there is
     * anything to add back.
     */
    private boolean isUseScore = false;
    /**
     * True while a purchase package is checked; score unchecking then adds the score value back
     * into msg2.
     */
    private boolean isBuyTicketStyle = false;
    private double accountPrice_kid = 0;
    /**
     * 使用积分前的总价
     */
    private double accountPrice_child = 0;
    /**
     * 使用水票前的总价
     */
    private double accountPrice_childs = 0;
    /**
     * True after a package is checked, so switching to another package first removes the previous
     * package's price.
     */
    private boolean isFirst1 = false;
    /**
     * 剩余积分
     */
    @ViewInject(R.id.downorder_pay_score)
    private TextView tv_score;

    // 时间列表
    private String[] mytime;
    @ViewInject(R.id.downorder_time)
    private TextView tv_time;
    /**
     * Empty until an address comes from the reply, the picker or the broadcast; submit is blocked
     * while it is empty.
     */
    private String address_id;
    private DecimalFormat df;
    @ViewInject(R.id.downorder_waterticktes_numbers)
    private TextView tv_remainder;// 水票张数
    /**
     * Owned ticket count as loaded from my_ticket.
     */
    private int originalNumber = 0;

    // ListView外层
    @ViewInject(R.id.lv_list)
    private LinearListView listView;
    /**
     * Top-level data of the beforeSubmit reply; unchecking score restores the score label from its
     * "score" entry.
     */
    private Map<String, String> map;

    @ViewInject(R.id.downorder_goods_number)
    private TextView tv_gnumber;
    @ViewInject(R.id.downorder_goods_price)
    private TextView tv_gprice;
    @ViewInject(R.id.downorder_goods_numbers)
    private TextView tv_gnumbers;// 商品数量
    @ViewInject(R.id.downorder_goods_account_top)
    private TextView tv_gaccount;// 上面商品总价
    @ViewInject(R.id.downorder_goods_image)
    private ImageView img_gimgView;
    /**
     * 商品规格
     */
    @ViewInject(R.id.downorder_goods_attr)
    private TextView tv_gattr;
    /**
     * 商品名字
     */
    @ViewInject(R.id.downorder_goods_name)
    private TextView tv_gname;
    /**
     * 商品ID
     */
    private String goods_id = "";
    /**
     * 总价
     */
    @ViewInject(R.id.downorder_account_down)
    private TextView tv_account;// 总价
    @ViewInject(R.id.downorder_account_number)
    private TextView tv_accnumber;// 总件数
    /**
     * 水票参数
     */
    private String ticket_id = "";
    /**
     * 使用的积分
     */
    private String score = "0";
    /**
     * 普通用户
     */
    @ViewInject(R.id.downorder_crb1)
    private CheckBox crb1;
    /**
     * 协议用户
     */
    @ViewInject(R.id.downorder_crb2)
    private CheckBox crb2;
    /**
     * 6 while no method is chosen, 1 for prb1 and 3 for prb2; 0 is set in initialized for
     * water_type "2". It is passed to submitOrder.
     */
    private int pay_type = 6;
    /**
     * 是否使用水票支付
     */
    private int ticket_pay = 0;
    /**
     * 可购买的水票列表
     */
    @ViewInject(R.id.lv1_list)
    private LinearListView listView1;
    private MyAdapter1 myAdapter1;
    private ArrayList<Map<String, String>> goods_list;
    private MyAdapter goodsAdapter;
    /**
     * 商品原总价
     */
    private double accountAllPriceOriginal = 0;

    /**
     * Amount still to pay. Every discount, package and balance step changes it in place,
     * tv_account shows it, and submit branches on whether it is zero.
     */
    private double accountPrice = 0;
    /**
     * 促销标识
     */
    @ViewInject(R.id.downorder_promo)
    private ImageView img_promo;

    @ViewInject(R.id.downorder_pay_plus)
    private ImageButton img_tplus;

    @ViewInject(R.id.downorder_pay_reduce)
    private ImageButton img_treduce;

    @ViewInject(R.id.downorder_pay_price)
    private TextView tv_tprice;

    /**
     * Unit price of the goods; one ticket offsets exactly one price when tickets are applied.
     */
    private double price;

    /**
     * Whole-number amount from the plus and minus buttons, kept at 0 or above and sent as reward.
     */
    private int reward = 0;

    @ViewInject(R.id.downorder_lilay_middle)
    private LinearLayout lilay_middle;

    // 起送时间
    @ViewInject(R.id.downorder_worker_sendtime)
    private TextView tv_sendtime;

    @ViewInject(R.id.downorder_wt1_down)
    private LinearLayout lilay_down;
    // 起送时间
    @ViewInject(R.id.downorder_wt1_top)
    private LinearLayout lilay_top;

    @ViewInject(R.id.downorder_tickets_lilay)
    private LinearLayout lilay_tickets;

    /**
     * 水票列表各项的选中状态
     */
    private ArrayList<Boolean> isTlist;
    /**
     * Purchasable ticket packages; each entry has price, buy_num, give_num and ticket_id.
     */
    private ArrayList<Map<String, String>> mapTicketList;
    /**
     * Tickets the member already owns, with "name" and "number".
     */
    private Map<String, String> mapticket;

    @ViewInject(R.id.downorder_write_company_edt)
    private EditText edt_cwrite;

    /**
     * 填写公司名字
     */
    @ViewInject(R.id.downorder_write_company)
    private LinearLayout lilay_pc;
    /**
     * 0 未选择，1是普通用户，2是协议用户
     */
    private int isCompany;

    /**
     * Pairs crb1 and crb2 so onCheckBoxChange can treat them as one exclusive choice.
     */
    private CheckBox[] checkBoxes;
    private String whereCompany = "";
    @ViewInject(R.id.downorder_pay_write)
    private EditText edt_write;

    // 系统配送时间
    private String sendTime = "今天 尽快送达";

    // 用于保存购买水票中交的钱
    private double buyTicketMoney = 0;
    // 判断第一次水票钱和积分为0
    private boolean isFirstEqual = true;
    /**
     * Handler codes: 0 is sent after a package is checked and 1 after it is unchecked.
     */
    public static final int isFirstMesg = 0;
    public static final int isSecMesg = 1;
    // 用于探测第一次购买不使用水票
    private boolean isFirstUseTickets = true;
    /**
     * 积分布局
     */
    @ViewInject(R.id.downorder_score_lilay)
    LinearLayout scoreLilay;
    @ViewInject(R.id.downorder_goods_plus)
    private ImageButton img_plus;

    @ViewInject(R.id.downorder_goods_reduce)
    private ImageButton img_reduce;
    @ViewInject(R.id.downorder_relay_one_goods)
    private RelativeLayout relay_goods;
    /**
     * 商品列表收缩
     */
    @ViewInject(R.id.downorder_goods_list_display)
    private LinearLayout lay_goodslist;
    /**
     * 隐藏商品列表按钮
     */
    @ViewInject(R.id.downorder_checkbox_diplay)
    private CheckBox cb_display;
    /**
     * 是不是重新选择水票回来的第一个选择符
     */
    private boolean isFirstMsg2 = false;
    private Order order;
    /**
     * Money value of the score last applied (score × present); subtracted from msg2 when score is
     * off after a package change.
     */
    private double scoreSon = 0;
    /**
     * 为 false 时忽略水票复选框的回调
     */
    private boolean isFirst = true;
    @ViewInject(R.id.downorder_passing)
    private TextView downorderPassing;
    private ImageLoader imageLoader;
    /**
     * present is money per score point and multiple is score points per money unit; both come from
     * score_rate in onComplete.
     */
    double present;
    int multiple;
    private String order_id = "";
    /**
     * Snapshots taken on the first package check; message 1 copies them back into
     * accountPrice_child and accountPrice_childs.
     */
    private double msg1;
    private double msg2;
    /**
     * Balance string from the reply; the pay-for-others balance option parses it with
     * Double.parseDouble.
     */
    private String member_money = "";
    @ViewInject(R.id.downorder_prb2)
    private CheckBox prb2;
    @ViewInject(R.id.downorder_prb1)
    private CheckBox prb1;
    /**
     * 支付方式标题
     */
    @ViewInject(R.id.downorder_pay_style)
    private TextView tv_paystyle;
    /**
     * Balance left after the total is paid from it in pay-for-others mode; it is sent to the
     * server and used to rebuild the total when the balance option is unchecked.
     */
    private double pay_fee_diff;
    /**
     * Member the order belongs to, taken from the intent or from the logged-in user.
     */
    private String m_id;

    /**
     * False when the intent's m_id differs from the logged-in user, i.e. ordering for someone
     * else; score, ticket buying and prb1 are then hidden.
     */
    private boolean isMySelf = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionBar.setTitle("提交订单");
        // crb1 and crb2 must already be injected when this runs, or the array holds nulls.
        checkBoxes = new CheckBox[]{crb1, crb2};

        // Chooses the pay-box listeners by isMySelf as it stands at this point; the field starts
        // out true.
        onSpecialClick();

        myBroadcast = new MyBroadcast();
        IntentFilter intentFilter = new IntentFilter();
        // Other screens broadcast this action with address_id, address, name and mobile extras to
        // switch the delivery address.
        intentFilter.addAction("com.milatec.downorderaty");
        registerReceiver(myBroadcast, intentFilter);
    }

    public class MyBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Shows the address block and stores the new address_id, the same way as request code
            // 101 in onActivityResult.
            relay_personaddress.setVisibility(View.VISIBLE);
            tv_empty.setVisibility(View.GONE);
            address_id = intent.getStringExtra("address_id");
            tv_location.setText(intent.getStringExtra("address"));
            tv_name.setText(intent.getStringExtra("name"));
            tv_phone.setText(intent.getStringExtra("mobile"));
        }
    }

    /**
     * Shows a fixed two-button prompt about not having enough tickets; the message text does not
     * come from the argument.
     */
    private void myBuilder(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("你的水票不足，请选择其他的购买方式，或者购买更多的水票？");

        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                builder.setCancelable(false);
            }
        });
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.aty_down_order;
    }

    @Override
    protected void initialized() {
        // df formats every displayed total with two decimals, e.g. 12.5 becomes "12.50".
        order = new Order();
        imageLoader = new ImageLoader();
        df = new DecimalFormat("0.00");
        // Without extras, goods_id and water_type keep "" and m_id stays null, which the next
        // check treats as empty.
        if (getIntent().getExtras() != null) {
            goods_id = getIntent().getStringExtra("goods_id");
            water_type = getIntent().getStringExtra("water_type");
            m_id = getIntent().getStringExtra("m_id");
            order_id = getIntent().getStringExtra("order_id");
        }

        // No m_id passed means ordering for oneself, so the logged-in m_id is used and isMySelf
        // keeps true; a different m_id switches to pay-for-others.
        if (StringUtils.isEmpty(m_id)) {
            m_id = application.getUserInfo().get("m_id");
        } else {
            if (m_id.equals(application.getUserInfo().get("m_id"))) {
                isMySelf = true;
            } else {
                isMySelf = false;
            }
        }

        // A payer ordering for another member cannot use score, buy tickets or pick prb1.
        if (!isMySelf) {
            cb_display.setVisibility(View.GONE);
            scoreLilay.setVisibility(View.GONE);
            tv_buytickets.setVisibility(View.GONE);
            prb1.setVisibility(View.GONE);
        }

        // Delivery-style goods ("2") hide the time panels and start on prb1 with pay_type 0;
        // onComplete can later change pay_type from the reply.
        if ("2".equals(water_type)) {
            lilay_top.setVisibility(View.GONE);
            lilay_down.setVisibility(View.GONE);
            lilay_middle.setVisibility(View.GONE);

            pay_type = 0;
            prb1.setChecked(true);
        }

        tickter_l = new ArrayList<>();
    }

    private ArrayList<Integer> tickter_l;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(myBroadcast);
    }

    /**
     * onComplete recognises the reply by a URI containing "beforeSubmit".
     */
    @Override
    protected void requestData() {
        showProgressContent();
        LogUtil.e(goods_id + "," + order_id);
        order.beforeSubmit(this, m_id, goods_id, order_id);
    }

    /**
     * Picking another goods item clears every discount, then reloads the page data for that goods
     * as the logged-in user with no order_id.
     */
    @Event(value = R.id.lv_list, type = LinearListView.OnItemClickListener.class)
    private void onItemClick(LinearListView parent, View view, int position, long id) {

        showProgressDialog();
        publicStateWaterFirst();
        order.beforeSubmit(this, application.getUserInfo().get("m_id"), goods_list.get(position).get("goods_id"), "");
    }

    @Event(value = R.id.lv1_list, type = LinearListView.OnItemClickListener.class)
    private void onItemClick1(LinearListView parent, View view, int position, long id) {

    }

    @Event(value = {R.id.downorder_person_default_empty, R.id.downorder_person_relay,
            R.id.downorder_send_time, R.id.downorder_buy_water_tickets, R.id.downorder_crb1, R.id.downorder_crb2,
            R.id.downorder_btn})
    private void onTabClick(View v) {
        switch (v.getId()) {
            case R.id.downorder_person_default_empty:
                // Request code 101 brings the chosen address back through onActivityResult.
                Bundle bundle1 = new Bundle();
                bundle1.putString("reset_address", "reset_address");
                startActivityForResult(MyAddressAty.class, bundle1, 101);
                break;
            case R.id.downorder_person_relay:
                Bundle bundle = new Bundle();
                bundle.putString("reset_address", "reset_address");
                startActivityForResult(MyAddressAty.class, bundle, 101);
                break;
            case R.id.downorder_send_time:
                // mytime comes from the last beforeSubmit reply and is null before that reply has
                // arrived.
                DataSendPicker dataSend = new DataSendPicker(this, mytime);
                dataSend.setOnDatePickListener(new DataSendPicker.OnYearMonthDayPickListener() {
                    @Override
                    public void onDatePicked(String day1, String day2) {
                        // An empty day means today, so sendTime becomes "今天,<time>"; otherwise it
                        // is "<day>,<time>".
                        if (day1 == null || day1.length() == 0) {
                            datatime = "今天";
                            tv_time.setText(day2);
                        } else {
                            datatime = day1;
                            tv_time.setText(day1 + " " + day2);
                        }
                        sendTime = datatime + "," + day2;
                    }
                });
                dataSend.show();
                break;
            case R.id.downorder_buy_water_tickets:
                // Toggles the package panel and the button's selected look together, using
                // buyTicketStyle as the current state.
                if (!buyTicketStyle) {
                    tv_buytickets.setSelected(true);
                    lilay_tickets.setVisibility(View.VISIBLE);
                } else {
                    lilay_tickets.setVisibility(View.GONE);
                    tv_buytickets.setSelected(false);
                }
                buyTicketStyle = !buyTicketStyle;
                break;
            // crb1 is an ordinary user and crb2 an agreement user; only the agreement user sees
            // the company-name field.
            case R.id.downorder_crb1:
                lilay_pc.setVisibility(View.GONE);
                onCheckBoxChange(0);
                break;
            case R.id.downorder_crb2:

                onCheckBoxChange(1);
                lilay_pc.setVisibility(View.VISIBLE);
                break;
            case R.id.downorder_btn:

                // Without an address the add-address screen opens and nothing is submitted.
                if (StringUtils.isEmpty(address_id)) {
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("reset_address", "reset_address");
                    startActivity(AddAddressAty.class, bundle2);
                    return;
                }

                // A company name is only sent for agreement users (isCompany 2); other users send
                // "".
                if (isCompany == 2) {
                    whereCompany = edt_cwrite.getText().toString();
                } else {
                    whereCompany = "";
                }

                if (isMySelf) {
                    if (accountPrice > 0) {
                        // Exactly one pay box must be checked: with both or neither the XOR is
                        // false and the user is asked to choose. This is skipped when the total is
                        // already 0.
                        if (!(prb1.isChecked() ^ prb2.isChecked())) {
                            showToast("请选择支付方式");
                            return;
                        }
                    }

                    showProgressDialog();

                    Log.e("***", pay_type + "：pay_type");

                    // The reply comes back through onComplete's "submitOrder" branch.
                    order.submitOrder(this, m_id, address_id, goods_id, "" + shoppingNO, ticket_id, score, pay_type,
                            "" + accountAllPriceOriginal, "" + isCompany, whereCompany, edt_write.getText().toString(),
                            sendTime, "" + ticket_pay, "" + accountPrice, "" + MyBaiduLocation.getInstance().longitude,
                            "" + MyBaiduLocation.getInstance().latitude, "" + reward, "" + floor, "" + pay_fee_diff);

                } else {
                    // When ordering for others, the order is only submitted once tickets or
                    // balance have brought the total to 0.
                    if (accountPrice == 0) {
                        showProgressDialog();

                        Log.e("***", pay_type + "：pay_type");

                        order.submitOrder(this, m_id, address_id, goods_id, "" + shoppingNO, ticket_id, score, pay_type,
                                "" + accountAllPriceOriginal, "" + isCompany, whereCompany, edt_write.getText().toString(),
                                sendTime, "" + ticket_pay, "" + accountPrice, "" + MyBaiduLocation.getInstance().longitude,
                                "" + MyBaiduLocation.getInstance().latitude, "" + reward, "" + floor, "" + pay_fee_diff);

                    } else {
                        showToast("提交失败，请重新核对");
                    }
                }
                break;

            default:
                break;
        }

    }

    /**
     * Example: tapping crb2 (position 1) unchecks crb1 and sets isCompany to 2 if crb2 is now
     * checked, or to 0 if the tap unchecked it.
     */
    private void onCheckBoxChange(int position) {
        for (int index = 0; index < checkBoxes.length; index++) {
            if (index == position) {
                if (checkBoxes[index].isChecked()) {
                    isCompany = position == 0 ? 1 : 2;
                } else {
                    isCompany = 0;
                }
            } else {
                checkBoxes[index].setChecked(false);
            }
        }
        LogUtil.e("" + isCompany);
    }

    /**
     * 比较繁琐的判断方法
     */
    private void onSpecialClick() {
        // Checked shows the full goods list and hides the single-goods row; unchecked does the
        // reverse.
        cb_display.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    lay_goodslist.setVisibility(View.VISIBLE);
                    relay_goods.setVisibility(View.GONE);
                } else {
                    lay_goodslist.setVisibility(View.GONE);
                    relay_goods.setVisibility(View.VISIBLE);
                }
            }
        });
        // Score toggle: deducts score value from accountPrice, or adds it back, while keeping the
        // ticket snapshots in step.
        cb_score.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ticket goods keep extra snapshots because tickets and packages also move the
                // total.
                if (water_type.equals("1")) {
                    // When tickets have already brought the total to 0 and no score is in use, the
                    // box is refused and unchecked, which calls this listener again with isChecked
                    // false.
                    if ((accountPrice == 0 && cb_tickets.isChecked()) && isUseScore == false) {
                        showToast("商品已支付完毕");
                        cb_score.setChecked(false);
                    } else
                        if (isChecked) {

                            // Drops the first character of the label, e.g. "京300" gives "300".
                            score = tv_score.getText().toString().substring(1, tv_score.getText().toString().length());
                            // 账号总价减去使用的分值大于0
                            if (accountPrice - Integer.parseInt(score) * present > 0) {
                                accountPrice_child = accountPrice;
                                accountPrice = accountPrice - Integer.parseInt(score) * present;
                                tv_score.setText("京0");
                            } else {
                                String scorePrint = (int) (Integer.parseInt(score)
                                        - accountPrice * multiple) + "";
                                accountPrice_child = accountPrice;
                                score = accountPrice * multiple + "";
                                accountPrice = 0;
                                tv_score.setText("京" + scorePrint);
                            }

                            // 使用水票时同步扣减水票前的总价
                            if (cb_tickets.isChecked()) {
                                // Removes the same score value from the before-tickets snapshot so
                                // that unchecking tickets later restores a total that already has
                                // score off.
                                accountPrice_childs = accountPrice_childs - Double.parseDouble(score) * present;
                            }

                            isUseScore = true;
                            // The time_t / time_s comparisons elsewhere decide which discount came
                            // last. With tickets off, time_t is written one second ahead, so
                            // tickets count as later until the ticket listener writes its own
                            // time.
                            PreferencesUtils.putLong(DownOrderAty.this, "time_s", System.currentTimeMillis());
                            if (!cb_tickets.isChecked()) {
                                PreferencesUtils.putLong(DownOrderAty.this, "time_t", System.currentTimeMillis() + 1000);
                            }

                            // Set when score was unchecked during a purchase; re-checking takes
                            // the score value out of msg2 once.
                            if (isFirstMsg2) {
                                msg2 = msg2 - (Double.parseDouble(score) * present);
                                LogUtil.e("msg2:---   " + msg2);
                                isFirstMsg2 = false;
                            }

                            // 说明第一次先是购买的水票，然后再选择的积分
                            if (msg1 == 0 && isBuyTicketStyle) {
                                msg1 = accountPrice_child - buyTicketMoney;
                            }

                            scoreSon = Double.parseDouble(score) * present;
                        } else {
                            // Unchecking adds the score value back into the before-tickets
                            // snapshot, mirroring the deduction above.
                            if (cb_tickets.isChecked()) {
                                accountPrice_childs = accountPrice_childs + Double.parseDouble(score) * present;
                            }

                            // 先买水票，在取消积分，那就应该将水票加上积分的值
                            if (isBuyTicketStyle) {
                                msg2 = msg2 + (Double.parseDouble(score) * present);
                                isFirstMsg2 = true;
                                LogUtil.e("msg2:+++" + msg2);
                            }

                            // accountPrice is only restored when score was actually applied, which
                            // avoids adding it back twice.
                            if (isUseScore) {// 有加上分值
                                score = "0";
                                accountPrice = accountPrice_child;
                                isUseScore = false;
                            }

                            // Shows the full score balance from the reply again.
                            tv_score.setText("京" + map.get("score"));
                        }
                } else {
                    // Non-ticket goods: no ticket snapshots are involved; accountPrice_child holds
                    // the total after the deduction, or the old total when score covers
                    // everything.
                    if (isChecked) {
                        score = tv_score.getText().toString().substring(1, tv_score.getText().toString().length());
                        if (accountPrice - Integer.parseInt(score) * present > 0) {
                            accountPrice = accountPrice - Integer.parseInt(score) * present;
                            accountPrice_child = accountPrice;
                        } else {
                            accountPrice_child = accountPrice;
                            score = accountPrice * multiple + "";
                            accountPrice = 0;
                        }
                        isUseScore = true;
                    } else {
                        score = "0";
                        // Restores the total: from 0 the snapshot is added back, otherwise the
                        // label's score × present, e.g. 7 + 300 × 0.01 = 10.
                        if (isUseScore)
                            if (accountPrice == 0) {
                                accountPrice = accountPrice + accountPrice_child;
                            } else {
                                String scores = tv_score.getText().toString().substring(1,
                                        tv_score.getText().toString().length());
                                accountPrice = accountPrice + Integer.parseInt(scores) * present;
                            }
                        isUseScore = false;
                    }
                }

                LogUtils.error("accs " + accountPrice_childs + " acc  " + accountPrice_child + "\n" + "ac" + accountPrice
                        + "  msg2 " + msg2 + "  floor" + floor + "京币");
                tv_account.setText("￥" + df.format(accountPrice));
                // Any change to the total clears both pay boxes, so the submit check at the
                // exactly-one rule makes the user choose again.
                prb1.setChecked(false);
                prb2.setChecked(false);
            }
        });

        // Ticket toggle: applies owned and bought tickets as whole units of price, or restores the
        // total from before tickets.
        cb_tickets.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A negative result means the package price is larger than the total, e.g. (20 −
                // 30) / 10 = −1, so there is nothing left for tickets to cover.
                double number1 = (accountPrice - buyTicketMoney) / price;

                if (Math.floor(number1) < 0) {
                    if (cb_score.isChecked()) {
                        // If score was applied after tickets, the ticket value is added back into
                        // the pre-score snapshot and score is turned off.
                        if (PreferencesUtils.getLong(DownOrderAty.this, "time_t") < PreferencesUtils.getLong(DownOrderAty.this, "time_s")) {
                            accountPrice_child += floor * price;
                            cb_score.setChecked(false);
                        }
                    }
                    ticket_pay = 0;
                    floor = 0;

                    if (PreferencesUtils.getLong(DownOrderAty.this, "time_t") > PreferencesUtils.getLong(DownOrderAty.this, "time_s")) {
                        showToast("商品已支付完毕");
                    }

                    // Unchecking from inside this listener runs it again with isChecked false.
                    cb_tickets.setChecked(false);
                } else if (tickets + tnumbers == 0) {
                    cb_tickets.setChecked(false);
                    ticket_pay = 0;
                    floor = 0;
                    showToast("水票不足！");

                } else if (isChecked) {

                    ticket_pay = 1;
                    isUseTickets = true;

                    // Total before tickets, restored when the box is unchecked.
                    accountPrice_childs = accountPrice;

                    if (accountPrice == 0) {
                        showToast("商品已支付完毕");
                        cb_tickets.setChecked(false);
                    } else {

                        // The package price is left out of what tickets can cover. Example: total
                        // 35, no package, price 10 gives 3.5, floor 3; with tnumbers 2 the cap
                        // makes it 2 and the total 15.
                        double number = (accountPrice - buyTicketMoney) / price;
                        floor = (int) Math.floor(number);
                        // Less than one ticket's worth: the box is unchecked, and the toast
                        // appears unless a Handler re-check set isFirstUseTickets to false.
                        if (floor == 0) {
                            cb_tickets.setChecked(false);
                            if (isFirstUseTickets)
                                showToast("不好意思，抵扣价格不足一张水票");
                            isFirstUseTickets = true;
                        }
                        if (floor >= tnumbers) {// 这里的tnumbers包含新购买的水票
                            floor = tnumbers;
                        }
                        accountPrice = accountPrice - floor * price;
                    }

                    // Marks tickets as the most recent discount for the time_t / time_s
                    // comparisons.
                    PreferencesUtils.putLong(DownOrderAty.this, "time_t", System.currentTimeMillis());

                } else {
                    // The total is only restored when tickets were actually applied; a score
                    // applied afterwards gets the ticket value added to its snapshot.
                    if (isUseTickets) {
                        if (cb_score.isChecked()) {

                            if (PreferencesUtils.getLong(DownOrderAty.this, "time_t") < PreferencesUtils.getLong(DownOrderAty.this, "time_s")) {
                                accountPrice_child += floor * price;
                            }
                        }
                        accountPrice = accountPrice_childs;
                        isUseTickets = false;

                        LogUtil.e(buyTicketMoney + ":isBuyMoney");
                    }
                    ticket_pay = 0;
                    floor = 0;
                }

                LogUtils.error("accs " + accountPrice_childs + " acc  " + accountPrice_child + "\n" + "ac" + accountPrice
                        + "  msg2 " + msg2 + "  floor" + floor + "京币");
                // Remaining tickets are the available count minus those used, e.g. 12 − 3 = 9.
                tv_remainder.setText(
                        "剩余" + mapticket.get("name") + (tnumbers - floor) + "张");
                tv_account.setText("￥" + df.format(accountPrice));
                prb1.setChecked(false);
                prb2.setChecked(false);
            }
        });
        // For one's own order, prb1 sets pay_type 1 and prb2 sets 3, each unchecking the other;
        // with nothing left to pay both are cleared and pay_type goes back to 6.
        if (isMySelf) {
            prb1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (accountPrice <= 0) {
                        prb1.setChecked(false);
                        prb2.setChecked(false);
                        showToast("商品已支付完毕");
                        pay_type = 6;
                    } else {
                        if (prb1.isChecked()) {
                            pay_type = 1;
                            prb2.setChecked(false);
                        } else {
                            pay_type = 6;
                        }
                    }
                }
            });
            prb2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (accountPrice <= 0) {
                        prb1.setChecked(false);
                        prb2.setChecked(false);
                        showToast("商品已支付完毕");
                        pay_type = 6;
                    } else {
                        if (prb2.isChecked()) {
                            pay_type = 3;
                            prb1.setChecked(false);
                        } else {
                            pay_type = 6;
                        }
                    }
                }
            });
        } else {
            // When paying for others, prb2 becomes balance payment and is only allowed once
            // tickets are in use or none are owned.
            prb2.setText("余额支付");
            prb2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cb_tickets.isChecked() || tnumbers == 0) {
                        if (prb2.isChecked()) {

                            if (accountPrice > 0) {

                                // Example: balance "50" and total 30 leave pay_fee_diff 20 and a
                                // total of 0; unchecking rebuilds the total as 50 − 20 = 30.
                                if (Double.parseDouble(member_money) < accountPrice) {
                                    showToast("余额不足！");
                                    prb2.setChecked(false);
                                    return;
                                }
                                pay_fee_diff = Double.parseDouble(member_money) - accountPrice;
                                accountPrice = 0;

                            } else {
                                prb2.setChecked(false);
                                showToast("商品已支付");
                            }

                        } else {
                            accountPrice = Double.parseDouble(member_money) - pay_fee_diff;
                            pay_fee_diff = 0;
                        }
                    } else {
                        prb2.setChecked(false);
                        showToast("请优先使用水票");
                    }
                    tv_account.setText("￥" + df.format(accountPrice));
                }
            });
        }
    }

    /**
     * Lists purchasable packages; the checked state of each row comes from isTlist, and checking a
     * row adds its price and tickets.
     */
    private class MyAdapter1 extends BaseAdapter {
        ViewHolder1 viewHolder = null;

        @Override
        public int getCount() {
            return ListUtils.getSize(mapTicketList);
        }

        @Override
        public Object getItem(int position) {
            return mapTicketList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                viewHolder = new ViewHolder1();
                convertView = LayoutInflater.from(DownOrderAty.this).inflate(R.layout.listitems_select_order_waterticketes_tobuy,
                        parent, false);
                x.view().inject(viewHolder, convertView);
                convertView.setTag(viewHolder);
                AutoUtils.auto(convertView);
            } else {
                viewHolder = (ViewHolder1) convertView.getTag();
            }

            Double.parseDouble(mapTicketList.get(position).get("price"));

            // 设置选中状态时暂时屏蔽回调，避免重复计算
            if (isTlist.get(position)) {
                // A recycled row may still carry the listener from its previous position, so
                // setting the state under the guard keeps that old listener from buying a package.
                isFirst = false;
                viewHolder.cb.setChecked(true);
                isFirst=true;
            } else {
                isFirst=false;
                viewHolder.cb.setChecked(false);
                isFirst=true;
            }

            viewHolder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // Ignores the checkbox changes made by getView itself.
                    if (isFirst) {
                        if (isChecked) {

                            // Only one package can be chosen: the previous position's flag is
                            // cleared, and redrawing then unchecks that row.
                            buyTicketMoney = Double.parseDouble((mapTicketList.get(position).get("price")));
                            LogUtil.e("isBuyMoney  :  " + buyTicketMoney);
                            if(lastTicketPosition!=position)isTlist.set(lastTicketPosition, false);
                            isTlist.set(position, true);

                            // Switching packages removes the old price before adding the new one.
                            // Example: total 40 that includes a 30 package, switch to 50: 40 − 30
                            // + 50 = 60.
                            if (lastTicketPosition != position) {
                                if (isFirst1) {
                                    accountPrice -= Double
                                            .parseDouble((mapTicketList.get(lastTicketPosition).get("price")));
                                }
                                accountPrice = buyTicketMoney + accountPrice;

                                tv_account.setText("￥" + df.format(accountPrice));
                            } else {
                                accountPrice = buyTicketMoney + accountPrice;
                                tv_account.setText("￥" + df.format(accountPrice));
                            }

                            lastTicketPosition = position;
                            // Example: buy 10, give 2 gives tickets 12; with 5 owned, tnumbers
                            // becomes 17.
                            tickets = Integer.parseInt((mapTicketList.get(position).get("buy_num")))
                                    + Integer.parseInt((mapTicketList.get(position).get("give_num")));
                            tv_remainder.setText(
                                    mapticket.get("name") + ((Integer.parseInt(mapticket.get("number")))
                                            + (tickets - floor)) + "张");

                            // 把买得水票的ID传输给服务器
                            ticket_id = mapTicketList.get(position).get("ticket_id");
                            tnumbers = tickets + Integer.parseInt(mapticket.get("number"));

                            isFirst1 = true;
                            isBuyTicketStyle = true;
                            cb_tickets.setEnabled(true);

                            // Message 0 snapshots and recomputes the pre-score and pre-ticket
                            // totals with the package included.
                            handler.sendEmptyMessage(isFirstMesg);
                        } else {
                            // Unchecking removes the package: its tickets and price come off, and
                            // the ticket_id sent to the server is cleared.
                            isBuyTicketStyle = false;
                            isTlist.set(position, false);
                            tickets = 0;
                            tv_remainder.setText(
                                    mapticket.get("name") + (Integer.parseInt(mapticket.get("number")) - floor)
                                            + "张");
                            tnumbers = Integer.parseInt(mapticket.get("number"));

                            ticket_id = "";
                            accountPrice = accountPrice - buyTicketMoney;
                            tv_account.setText("￥" + df.format(accountPrice));
                            isFirst1 = false;

                            // The message is queued on this thread's looper, so by the time the
                            // Handler runs, buyTicketMoney below has already been set to 0.
                            handler.sendEmptyMessage(isSecMesg);
                            buyTicketMoney = 0;
                        }
                        // Redraws the rows from isTlist under the guard, which visibly unchecks
                        // the previously selected package.
                        notifyDataSetChanged();
                    }

                }
            });
            LogUtils.error("accs " + accountPrice_childs + " acc  " + accountPrice_child + "\n" + "ac" + accountPrice
                    + "  msg2 " + msg2 + "  tn" + tnumbers + "购买水票");

            viewHolder.cb.setText("买" + mapTicketList.get(position).get("buy_num") + "送"
                    + mapTicketList.get(position).get("give_num"));
            viewHolder.tv_price.setText("￥" + mapTicketList.get(position).get("price"));
            return convertView;
        }
    }

    /**
     * Processes messages 0 and 1 from the package list after that list's listener has returned.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case isFirstMesg:
                    // The snapshots are taken only once per purchase cycle: isFirstEqual turns
                    // false here and true again in message 1.
                    if (isFirstEqual) {
                        // 防止不用积分，让acciuntPrice，两次一样的排除异常数据
                        if (cb_score.isChecked()) {
                            msg1 = accountPrice_child;
                        } else {
                            msg1 = accountPrice - buyTicketMoney;
                        }

                        if (cb_tickets.isChecked()) {
                            msg2 = accountPrice_childs;
                        } else {
                            msg2 = accountPrice - buyTicketMoney;
                        }
                        isFirstEqual = false;
                    }

                    // Example: score "200", present 0.01 and total 60 give a pre-score total of
                    // 62; floor 2, price 10 and total 60 give a pre-ticket total of 80.
                    accountPrice_child = (Double.parseDouble(score)) * present + accountPrice;
                    accountPrice_childs = floor * price + accountPrice;
                    break;

                case isSecMesg:
                    // Undoing a package restores the pre-score total saved when it was first
                    // chosen.
                    accountPrice_child = msg1;

                    if (accountPrice < 0) {
                        cb_score.setChecked(false);
                    }
                    // 购买水票判断有积分在比较合理
                    if (cb_score.isChecked() && cb_tickets.isChecked()) {
                        if (PreferencesUtils.getLong(DownOrderAty.this, "time_t") < PreferencesUtils.getLong(DownOrderAty.this, "time_s")) {
                            msg2 = msg2 - (Double.parseDouble(score) * present);
                        }
                    }

                    // After score was unchecked during a purchase and not re-checked, the score
                    // value still counted in msg2 is removed.
                    if (isFirstMsg2) {
                        if (!cb_score.isChecked()) {
                            msg2 = msg2 - scoreSon;
                        }
                    }

                    isFirstMsg2 = false;

                    accountPrice_childs = msg2;
                    isFirstEqual = true;

                    // With no owned tickets, the tickets applied came only from the package, so
                    // tickets and score are undone. Otherwise tickets are toggled off and on to
                    // recompute floor against the owned count, with the one-ticket toast silenced.
                    if (Integer.parseInt(mapticket.get("number")) == 0) {
                        if (cb_tickets.isChecked()) {
                            accountPrice = accountPrice_childs;
                            ticket_pay = 0;
                            floor = 0;
                            cb_tickets.setChecked(false);
                            cb_score.setChecked(false);
                        }
                    } else {
                        cb_tickets.setChecked(false);
                        isFirstUseTickets = false;
                        cb_tickets.setChecked(true);
                    }
                    tv_account.setText("￥" + df.format(accountPrice));
                    LogUtils.error("accs " + accountPrice_childs + " acc  " + accountPrice_child + "\n" + "ac" + accountPrice
                            + "  msg2 " + msg2 + "  floor" + floor + "消息");

                    break;
                default:
                    break;
            }
        }
    };

    private class ViewHolder1 {
        @ViewInject(R.id.downorder_list_price)
        private TextView tv_price;
        @ViewInject(R.id.downorder_list_cb)
        private CheckBox cb;
    }

    /**
     * Lists other goods from the reply; tapping a row reloads the page for that goods.
     */
    private class MyAdapter extends BaseAdapter {

        ViewHolder viewHolder = null;

        @Override
        public int getCount() {
            return ListUtils.getSize(goods_list);
        }

        @Override
        public Object getItem(int position) {
            return goods_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(DownOrderAty.this).inflate(R.layout.listitems_fgt_index, parent, false);
                x.view().inject(viewHolder, convertView);
                convertView.setTag(viewHolder);
                AutoUtils.auto(convertView);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            imageLoader.disPlay(viewHolder.img_goods, goods_list.get(position).get("cover"));
            // "1" shows the promotion badge; the value is parsed as an integer.
            if (Integer.parseInt(goods_list.get(position).get("is_promotion")) == 1) {
                viewHolder.img_promo.setVisibility(View.VISIBLE);
            } else {
                viewHolder.img_promo.setVisibility(View.GONE);
            }
            viewHolder.tv_name.setText(goods_list.get(position).get("goods_name"));
            viewHolder.tv_price.setText("￥" + goods_list.get(position).get("goods_price"));
            // Appends "L" to the attr value, as the goods header also does.
            viewHolder.tv_regular.setText("规格：" + goods_list.get(position).get("attr") + "L");
            viewHolder.tv_sel.setText("月销 " + goods_list.get(position).get("volume"));
            return convertView;
        }
    }

    private class ViewHolder {
        @ViewInject(R.id.index_goods_promo)
        private ImageView img_promo;
        @ViewInject(R.id.index_goods_image)
        private ImageView img_goods;
        @ViewInject(R.id.index_goods_name)
        private TextView tv_name;
        @ViewInject(R.id.index_goods_price)
        private TextView tv_price;
        @ViewInject(R.id.index_goods_regular)
        private TextView tv_regular;
        @ViewInject(R.id.index_goods_sellnumber)
        private TextView tv_sel;
    }

    @Override
    public void onComplete(RequestParams params, String result) {
        // Handles the page data reply: it fills the UI, resets the totals to quantity × price and
        // installs the quantity, reward and package controls.
        if (params.getUri().contains("beforeSubmit")) {
            // Clears the package-panel toggle state and collapses the goods list on every load.
            buyTicketStyle = false;
            tv_buytickets.setSelected(false);
            lay_goodslist.setVisibility(View.GONE);
            relay_goods.setVisibility(View.VISIBLE);

            map = JSONUtils.parseDataToMap(result);
            JSONUtils.parseKeyAndValueToMapList(map.get("order_time").toString());
            // order_time arrives as a bracketed list string. The outer characters are cut off and
            // the rest is split on commas, and each element then loses its first and last
            // character. Example: ["a","b"] gives a and b.
            String[] mytimefather = map.get("order_time").toString().substring(1, map.get("order_time").toString().length() - 1).split(",");

            ArrayList<String> mylist = new ArrayList<String>();
            for (int j = 0; j < mytimefather.length; j++) {
                mylist.add(mytimefather[j].toString().substring(1, mytimefather[j].toString().length() - 1));
            }
            // Rebuilds the cleaned elements through the list's "[a, b]" form and splits on ", ",
            // giving {"a","b"} for the time picker.
            mytime = mylist.toString().substring(1, mylist.toString().length() - 1).split(", ");

            // An empty address map shows the "no address" prompt instead, and address_id keeps its
            // previous value.
            Map<String, String> mapAddress = JSONUtils.parseKeyAndValueToMap(map.get("address"));
            if (!MapUtils.isEmpty(mapAddress)) {
                tv_empty.setVisibility(View.GONE);
                relay_personaddress.setVisibility(View.VISIBLE);
                tv_location.setText(mapAddress.get("address"));// 送达地址
                tv_name.setText(mapAddress.get("name"));// 送达人名
                tv_phone.setText(mapAddress.get("mobile"));// 送达电话
                address_id = mapAddress.get("address_id");// 地址ID
            } else {
                relay_personaddress.setVisibility(View.GONE);
                tv_empty.setVisibility(View.VISIBLE);
            }

            Map<String, String> mapgoods = JSONUtils.parseKeyAndValueToMap(map.get("goods"));

            imageLoader.disPlay(img_gimgView, mapgoods.get("cover"));
            tv_sname.setText(mapgoods.get("site_name"));
            tv_gattr.setText(mapgoods.get("attr") + "L");

            if ("1".equals(mapgoods.get("is_promotion"))) {
                img_promo.setVisibility(View.VISIBLE);
            } else {
                img_promo.setVisibility(View.GONE);
            }

            tv_gname.setText(mapgoods.get("goods_name"));//商品名字
            tv_gprice.setText("￥" + mapgoods.get("goods_price"));//商品价格
            tv_gnumbers.setText("x" + shoppingNO);
            tv_gnumber.setText(shoppingNO + "");
            goods_id = mapgoods.get("goods_id");
            // The total restarts at quantity × unit price, e.g. 2 × 15 = 30, which is also kept as
            // the original price for the server.
            price = Double.parseDouble(mapgoods.get("goods_price"));
            // This header total is not passed through df, so 30 shows as "￥30.0".
            tv_gaccount.setText("￥" + (shoppingNO * price));
            accountPrice = (shoppingNO * price);
            accountAllPriceOriginal = accountPrice;
            tv_account.setText("￥" + df.format(accountPrice));
            tv_accnumber.setText("(共" + shoppingNO + "件）");

            water_type = mapgoods.get("type");
            // 派件
            if (water_type.equals("2")) {
                lilay_top.setVisibility(View.GONE);
                lilay_down.setVisibility(View.GONE);
                lilay_middle.setVisibility(View.GONE);
            } else {
                if (StringUtils.isEmpty(map.get("inc_time"))) {
                    lilay_top.setVisibility(View.GONE);
                } else {
                    lilay_top.setVisibility(View.VISIBLE);
                    tv_sendtime.setText(map.get("inc_time"));//起送时间
                }
            }

            // Quantity changes first clear every discount because they were computed for the old
            // quantity. The total is then rebuilt, e.g. 2 × 15 = 30 becomes 30 + 15 = 45 at
            // quantity 3.
            img_plus.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    publicStateWaterFirst();
                    // 这里应该重写一下acciuntPrice
                    accountPrice = shoppingNO * price;
                    shoppingNO += 1;
                    tv_gnumber.setText("" + shoppingNO);

                    tv_gaccount.setText(
                            "￥" + Integer.parseInt(tv_gnumber.getText().toString()) * price);
                    accountPrice += price;

                    tv_accnumber.setText("(共" + shoppingNO + "件）");
                    accountAllPriceOriginal = accountPrice;
                    tv_account.setText("￥" + df.format(accountPrice));

                    // For ticket goods with tickets available, re-checking the box runs the ticket
                    // listener, so tickets are applied again to the new total.
                    if ("1".equals(water_type)) {
                        if (tnumbers != 0) {
                            cb_tickets.setChecked(true);
                        }
                    }
                }
            });

            img_reduce.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The quantity cannot go below 1, so the minus button does nothing at 1.
                    if (shoppingNO > 1) {
                        // 用于重置枚举
                        publicStateWaterFirst();

                        accountPrice = shoppingNO * price;
                        shoppingNO -= 1;
                        tv_gnumber.setText("" + shoppingNO);

                        tv_gaccount.setText(
                                "￥" + Integer.parseInt(tv_gnumber.getText().toString()) * price);

                        accountPrice -= price;

                        tv_accnumber.setText("(共" + shoppingNO + "件）");
                        accountAllPriceOriginal = accountPrice;
                        tv_account.setText("￥" + df.format(accountPrice));
                        if ("1".equals(water_type)) {
                            if (tnumbers != 0) {
                                //只要你件费修改，就直接加上水票
                                cb_tickets.setChecked(true);
                            }
                        }
                    }
                }
            });
            if (mapgoods.get("type").equals("2")) {
                lilay_top.setVisibility(View.GONE);
                lilay_down.setVisibility(View.GONE);
                lilay_middle.setVisibility(View.GONE);
            }

            // Rows come from goods_list; tapping one is handled by onItemClick.
            goods_list = JSONUtils.parseKeyAndValueToMapList(map.get("goods_list"));
            goodsAdapter = new MyAdapter();
            listView.setAdapter(goodsAdapter);

            if ("1".equals(water_type)) {
                if (StringUtils.isEmpty(map.get("inc_time"))) {
                    lilay_top.setVisibility(View.GONE);
                } else {
                    lilay_top.setVisibility(View.VISIBLE);
                }

            }
            tv_score.setText("京" + map.get("score"));

            tv_tprice.setText("￥" + reward);
            // The reward buttons change only reward and its label, not accountPrice.
            img_tplus.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    reward += 1;
                    tv_tprice.setText("￥" + reward);
                }
            });

            img_treduce.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (reward > 0) {
                        reward -= 1;
                        tv_tprice.setText("￥" + reward);
                    }
                }
            });

            // 积分与金额的兑换比例
            Map<String, String> scoreRateMap = JSONUtils.parseKeyAndValueToMap(map.get("score_rate"));
            // Example: score 100 and money 1 give multiple 100 and present 0.01. Locale.ROOT keeps
            // "." as the decimal separator, so Double.parseDouble can read the formatted value;
            // this local df hides the field df.
            multiple = (Integer.parseInt(scoreRateMap.get("score"))) / (Integer.parseInt(scoreRateMap.get("money")));
            double presentRegion = (Double.parseDouble(scoreRateMap.get("money"))) / (Double.parseDouble(scoreRateMap.get("score")));
            DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.ROOT));
            present = (Double.parseDouble(df.format(presentRegion)));
            LogUtil.e(scoreRateMap.get("score") + ", " + scoreRateMap.get("money") + ", " + present + ", " + presentRegion + ", " + multiple);

            if (water_type.equals("1")) {
                // Only ticket goods load the package list and the owned-ticket count.
                mapTicketList = JSONUtils.parseKeyAndValueToMapList(map.get("ticket"));//可购买的水票

                mapticket = JSONUtils.parseKeyAndValueToMap(map.get("my_ticket"));//已有的水票
                tv_remainder.setText("剩余" + mapticket.get("name") + mapticket.get("number") + "张");
                tnumbers = Integer.parseInt(mapticket.get("number"));

                originalNumber = tnumbers;// 备份下来的水票张数

                // A fresh list is built for each reply, with one false flag for each package.
                isTlist = new ArrayList<>();
                // 每次都重置，虽然不好，但是能保证效果
                if (!ListUtils.isEmpty(isTlist)) {
                    isTlist.clear();
                }
                if (!ListUtils.isEmpty(mapTicketList)) {
                    for (int i = 0; i < mapTicketList.size(); i++) {
                        isTlist.add(false);
                    }// 先默认没有购买水票

                    // When tickets are owned and packages exist, the box is checked, which runs
                    // the ticket listener and deducts tickets right away.
                    if (Integer.parseInt(mapticket.get("number")) > 0) {
                        cb_tickets.setChecked(true);
                    }
                }

                // The adapter reads mapTicketList, isTlist and mapticket, so it is created after
                // all three are set.
                myAdapter1 = new MyAdapter1();
                listView1.setAdapter(myAdapter1);

            }

            // is_delivery 0 hides balance payment, and for delivery-style goods also prb1 and the
            // payment title.
            if (water_type.equals("2")) {
                if (Integer.parseInt(map.get("is_delivery")) == 0) {
                    prb1.setVisibility(View.GONE);
                    prb2.setVisibility(View.GONE);
                    tv_paystyle.setVisibility(View.GONE);
                }
            } else {
                if (Integer.parseInt(map.get("is_delivery")) == 0) {
                    prb2.setVisibility(View.GONE);
                }
            }

            member_money = map.get("member_money");
            // Starts from the server's pay method. In pay-for-others mode, performClick runs
            // prb2's balance listener so the balance is taken off the total as if tapped.
            if (TextUtils.equals(map.get("pay_type"), "1")) {
                prb1.setChecked(true);
                prb2.setChecked(false);

                pay_type = 1;
            } else if (TextUtils.equals(map.get("pay_type"), "3")) {
                prb1.setChecked(false);
                if (isMySelf) {
                    prb2.setChecked(true);
                } else {
                    // 代付时余额支付要像点击一样从总价中扣除余额
                    prb2.performClick();
                }

                pay_type = 3;
            } else {
                prb1.setChecked(false);
                prb2.setChecked(false);
            }

        }

        // Submit reply: a fully covered order or balance payment (3) opens the order detail;
        // otherwise the payment screen gets the amount, order_id and order_sn. This screen then
        // closes.
        if (params.getUri().contains("submitOrder")) {
            Log.e("***", result);

            Map<String, String> dataToMap = JSONUtils.parseDataToMap(result);
            if(accountPrice==0){
                Bundle bundle = new Bundle();
                bundle.putString("water_type", water_type);
                bundle.putString("order_id", dataToMap.get("order_id"));
                startActivity(OrderDeatilAty.class, bundle);
            }else if (pay_type == 3) {
                Bundle bundle = new Bundle();
                bundle.putString("water_type", water_type);
                bundle.putString("order_id", dataToMap.get("order_id"));
                startActivity(OrderDeatilAty.class, bundle);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("accountprice", accountPrice + "");
                bundle.putString("order_id", dataToMap.get("order_id"));
                bundle.putString("order_sn", dataToMap.get("order_sn"));
                bundle.putString("water_type", water_type);
                startActivity(PayStyleAty.class, bundle);
            }
            finish();
        }
        super.onComplete(params, result);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are used, so cancelling the address picker keeps the current
        // address.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 101:// 选择地址后返回
                    relay_personaddress.setVisibility(View.VISIBLE);
                    tv_empty.setVisibility(View.GONE);
                    address_id = data.getStringExtra("address_id");
                    tv_location.setText(data.getStringExtra("address"));
                    tv_name.setText(data.getStringExtra("name"));
                    tv_phone.setText(data.getStringExtra("mobile"));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 每次选择都会重置的枚举
     */
    private void initForThisActivityValues() {
        // Puts every discount flag, snapshot and purchase field back to its load value;
        // accountPrice, tnumbers and the checkboxes are left to publicStateWaterFirst and its
        // callers.
        isUseTickets = false;
        isZero = false;
        tickets = 0;
        floor = 0;
        isUseScore = false;
        isBuyTicketStyle = false;
        accountPrice_kid = 0;
        accountPrice_child = 0;
        accountPrice_childs = 0;
        ticket_id = "";
        buyTicketMoney = 0;
        isFirstEqual = true;
        isFirstUseTickets = true;
        isFirstMsg2 = false;
        scoreSon = 0;
        score = "0";
        isFirst1 = false;
    }

    /**
     * 所有枚举全部重置的方法
     */
    private void publicStateWaterFirst() {

        // The flags are cleared before the boxes are unchecked, so the listeners fired below see
        // isUseTickets and isUseScore as false and leave accountPrice alone; callers rebuild the
        // total afterwards.
        initForThisActivityValues();
        if ("1".equals(water_type)) {
            cb_tickets.setChecked(false);
            cb_tickets.setEnabled(true);

            // Clears all package selections and redraws, so no row stays checked; the
            // remaining-ticket label and tnumbers go back to the owned count.
            if (!ListUtils.isEmpty(mapTicketList)) {
                isTlist.clear();
                for (int i = 0; i < mapTicketList.size(); i++) {
                    isTlist.add(false);
                }
                myAdapter1.notifyDataSetChanged();
            }
            tv_remainder.setText(
                    "剩余" + mapticket.get("name") + mapticket.get("number") + "张");
            tnumbers = Integer.parseInt(mapticket.get("number"));
        }

        cb_score.setChecked(false);
        cb_score.setEnabled(true);
    }
}
