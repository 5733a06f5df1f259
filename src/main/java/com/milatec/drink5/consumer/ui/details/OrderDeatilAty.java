/*
 * Shows the details of one order named by the "order_id" extra and routes the user to follow-up
 * screens. initialized() reads order_id and water_type. requestData(), and each onResume after the
 * first, ask Order for the details. onComplete tells responses apart by request URI: a "detail"
 * response is parsed into mapOrder and mapgoods, fills the views and sets which buttons, blocks
 * and cancel menu state show, chosen by order_type and status. onTabClick reads mapOrder to pick
 * the next screen or to confirm the order, and a "confirmOrder" response closes the screen.
 * Calling the courier requires the CALL_PHONE grant under request code 111 and then a confirmation
 * dialog.
 */
package com.milatec.drink5.consumer.ui.details;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zero.android.common.permission.PermissionFail;
import cn.zero.android.common.permission.PermissionSuccess;
import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.util.MapUtils;
import cn.zero.android.common.util.StringUtils;

import com.milatec.drink5.consumer.R;
import com.milatec.drink5.consumer.interfaces.Order;
import com.milatec.drink5.consumer.ui.BaseAty;
import com.milatec.drink5.consumer.ui.baidumapview.WorkerLocationAty;
import com.milatec.drink5.consumer.ui.downorder.PayStyleAty;
import com.milatec.drink5.consumer.ui.orders.AssessAty;
import com.milatec.drink5.consumer.ui.orders.DisOrderAty;
import com.milatec.drink5.consumer.ui.orders.SecondCodeAty;
import com.milatec.drink5.consumer.ui.orders.TransportionInforAty;
import com.milatec.frame.image.ImageLoader;

import java.util.Map;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class OrderDeatilAty extends BaseAty {
	@ViewInject(R.id.orderdetail_use_bill)
	private TextView orderDetailUseBillTv;
	private ImageLoader imageLoader;
	@ViewInject(R.id.orderdetail_btn)
	private TextView btn;
	@ViewInject(R.id.orderdetail_btn1)
	private TextView btn1;
	@ViewInject(R.id.orderdetail_onumbers)
	private TextView tv_onumbers;
	@ViewInject(R.id.orderdetail_ostate)
	private TextView tv_ostate;
	@ViewInject(R.id.orderdetail_ostate_lilay)
	private LinearLayout lilay_state;
	@ViewInject(R.id.orderdetail_ohead)
	private TextView tv_ohead;
	@ViewInject(R.id.orderdetail_odetail)
	private TextView tv_odetail;
	@ViewInject(R.id.orderdetail_otips)
	private TextView tv_otips;
	@ViewInject(R.id.orderdetail_opaystyle)
	private TextView tv_opaystyle;
	@ViewInject(R.id.orderdetail_osendtime)
	private TextView tv_osendtime;
	@ViewInject(R.id.orderdetail_oaccount_all)
	private TextView tv_oaccount_all;
	@ViewInject(R.id.orderdetail_oaccount_now)
	private TextView tv_account_now;
	@ViewInject(R.id.orderdetail_ogold_bill)
	private TextView tv_ogold_bill;
	@ViewInject(R.id.orderdetail_wname)
	private TextView tv_wname;
	@ViewInject(R.id.orderdetail_wlocation)
	private ImageButton imgb_location;
	@ViewInject(R.id.orderdetail_wphone)
	private TextView tv_wphone;
	@ViewInject(R.id.orderdetail_pname)
	private TextView tv_pname;
	@ViewInject(R.id.orderdetail_pphone)
	private TextView tv_pphone;
	@ViewInject(R.id.orderdetail_plocation)
	private TextView tv_plocation;
	@ViewInject(R.id.orderdetail_gname)
	private TextView tv_gname;
	@ViewInject(R.id.orderdetail_gattr)
	private TextView tv_gattr;
	@ViewInject(R.id.orderdetail_gnumber)
	private TextView tv_gnumber;
	@ViewInject(R.id.orderdetail_gprice)
	private TextView tv_gprice;

	@ViewInject(R.id.orderdetail_gimage)
	private ImageView imageview;
	@ViewInject(R.id.orderdetail_sname)
	private TextView tv_sname;

	@ViewInject(R.id.orderdetail_ticket_price)
	private TextView tv_tprice;
	@ViewInject(R.id.orderdetail_lilay_ticketspay)
	private LinearLayout lilay_tpay;
	@ViewInject(R.id.orderdetail_ticket_account)
	private TextView tv_taccount;
	@ViewInject(R.id.orderdetail_lilay_ticketsdis)
	private LinearLayout lilay_tdis;

	@ViewInject(R.id.orderdetail_odisresons)
	private TextView tv_odisresons;
	@ViewInject(R.id.orderdetail_otime)
	private TextView tv_otime;

	@ViewInject(R.id.orderdetail_oworker_lilay)
	private LinearLayout lilay_worker;
	@ViewInject(R.id.orderdetail_lilay_paystyle)
	private LinearLayout lilay_paystyle;
	@ViewInject(R.id.orderdetail_odisresons_lilay)
	private LinearLayout lilay_disreasons;
	@ViewInject(R.id.orderdetail_obtn_relay)
	private RelativeLayout relay_btn;
	/**
	 * The cancel item of the current menu. onComplete dereferences it for order types 1 and 4, so
	 * onPrepareOptionsMenu must have run before the detail response arrives.
	 */
	private MenuItem menuItem;
	/**
	 * Sent to the detail and confirm requests and to the cancel, QR-code, assessment and logistics
	 * screens.
	 */
	private String order_id;
	private Order order;
	/**
	 * Assigned only in onComplete from the detail response; every onTabClick branch except the
	 * phone one reads it.
	 */
	private Map<String, String> mapOrder;
	/**
	 * Goods fields of the order, parsed from the "goods_list" value; its "cover" is shown here and
	 * passed on to the assessment screen.
	 */
	private Map<String, String> mapgoods;
	private Intent intent;
	/**
	 * Courier mobile from the last detail response, dialled only after the permission grant.
	 */
	private String strPhone;
	@ViewInject(R.id.orderdetail_transportioninfor)
	private TextView tv_sendTo;
	/**
	 * The value "2" changes several paths: the station link opens the special station screen,
	 * "配送中" orders can be confirmed, and the worker and ticket blocks are hidden.
	 */
	private String water_type;
	/**
	 * The first onResume only sets this, leaving the first load to requestData(). Every later
	 * resume, such as returning from the pay or cancel screen, reloads the order so its status is
	 * current.
	 */
	private boolean requestData = false;
	@ViewInject(R.id.htmy_ll)
	private LinearLayout htmy_ll;
	@ViewInject(R.id.sdsj_tv)
	private TextView sdsjTv;
	@ViewInject(R.id.sdsj_ll)
	private LinearLayout sdsjLl;

	@Override
	protected int getLayoutResId() {
		return R.layout.aty_orderdetail;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setTitle("订单详情");
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The cancel item is inflated once per menu, so preparing again keeps one item. A menu made
		// again (cleared on invalidate) gets the state onComplete gave the old item, and menuItem
		// always points at the current cancel item that onComplete enables or blanks.
		if (menu.findItem(R.id.menu_disorder) == null) {
			getMenuInflater().inflate(R.menu.menu_disorder, menu);
			if (menuItem != null)
				menu.findItem(R.id.menu_disorder).setEnabled(menuItem.isEnabled()).setTitle(menuItem.getTitle());
		}
		menuItem = menu.findItem(R.id.menu_disorder);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Bundle bundle;
		switch (item.getItemId()) {
		case R.id.menu_disorder:
			bundle = new Bundle();
			bundle.putString("order_id", order_id);
			// The cancel screen gets only the order id; this screen reloads the order in onResume
			// when the user comes back.
			startActivity(DisOrderAty.class, bundle);
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void initialized() {
		order = new Order();
		imageLoader = new ImageLoader();
		if (getIntent().getExtras() != null) {
			order_id = getIntent().getStringExtra("order_id");
			water_type = getIntent().getStringExtra("water_type");
		}
	}

	@Override
	protected void requestData() {
		showProgressContent();
		// showProgressContent() comes first so the progress view shows while the detail request
		// runs.
		order.detail(this, order_id);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (requestData) {
			showProgressContent();
			order.detail(this, order_id);
		}
		requestData = true;
	}

	/**
	 * One handler serves every listed view and switches on the clicked view's id.
	 */
	@Event({ R.id.orderdetail_wphone, R.id.orderdetail_wlocation, R.id.orderdetail_transportioninfor, R.id.orderdetail_sname, R.id.orderdetail_btn1, R.id.orderdetail_btn, 2131558773 })
	private void onTabClick(View v) {
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.orderdetail_wphone:// 打电话
			// Asks for the call permission under code 111; requestSuccess() with the same code
			// then starts the call dialog.
			requestPermissions(111, "android.permission.CALL_PHONE");
			break;
		case R.id.orderdetail_wlocation:// 地址
			bundle.putString("c_id", mapOrder.get("c_id"));
			bundle.putString("lon", mapOrder.get("lon"));
			bundle.putString("lat", mapOrder.get("lat"));
			startActivity(WorkerLocationAty.class, bundle);
			break;
		case R.id.orderdetail_transportioninfor:// 物流信息
			bundle.putString("logistical", mapOrder.get("logistical"));
			bundle.putString("logistical_sn", mapOrder.get("logistical_sn"));
			bundle.putString("order_id", order_id);
			startActivity(TransportionInforAty.class, bundle);
			break;
		case R.id.orderdetail_sname:// 水站
			bundle.putString("site_id", mapOrder.get("site_id"));
			// The special station screen opens only when goods were parsed and water_type is "2".
			// For example, water_type "1" or an empty goods map opens the regular screen. Either
			// way this screen then closes.
			if (!MapUtils.isEmpty(mapgoods)) {
				if ("2".equals(water_type)) {
					bundle.putString("water_type", water_type);
					startActivity(SpecialWaterStationDetailAty.class, bundle);
				} else {
					startActivity(WaterStationDetailAty.class, bundle);
				}
			} else {
				startActivity(WaterStationDetailAty.class, bundle);
			}
			finish();
			break;
		case R.id.orderdetail_btn1:// 查看二维码
			bundle.putString("order_id", order_id);
			startActivity(SecondCodeAty.class, bundle);
			finish();
			break;
		case R.id.orderdetail_btn:// 按订单状态处理底部按钮
			// The action follows the order_status text from the last response. "配送中" confirms only
			// for water_type "2" and does nothing otherwise. "已配送" always confirms. "待支付" opens
			// payment with pay_fee as the amount. "已完成" depends on the button label that
			// onComplete set from status.
			if (mapOrder.get("order_status").equals("配送中")) {
				if ("2".equals(water_type)) {
					showProgressDialog();
					order.confirmOrder(this, order_id);
				}

			} else if (mapOrder.get("order_status").equals("已配送")) {
				showProgressDialog();
				order.confirmOrder(this, order_id);
			} else if (mapOrder.get("order_status").equals("待支付")) {
				bundle.putString("accountprice", mapOrder.get("pay_fee"));
				bundle.putString("order_sn", mapOrder.get("order_sn"));
				bundle.putString("order_id", mapOrder.get("order_id"));
				bundle.putString("water_type", water_type);
				startActivity(PayStyleAty.class, bundle);
			} else if (mapOrder.get("order_status").equals("已完成")) {
				// The label is "去评价" only when onComplete saw status "1". The assessment screen
				// gets the goods details as the text already shown on screen, plus the cover taken
				// from mapgoods.
				if (btn.getText().toString().equals("去评价")) {
					bundle.putString("order_id", order_id);
					bundle.putString("sname", tv_sname.getText().toString());
					bundle.putString("gname", tv_gname.getText().toString());
					bundle.putString("gattr", tv_gattr.getText().toString());
					bundle.putString("gprice", tv_gprice.getText().toString());
					bundle.putString("gnumber", tv_gnumber.getText().toString());
					// 图片传递
					bundle.putString("cover", mapgoods.get("cover"));

					bundle.putString("pname", tv_wname.getText().toString());
					startActivity(AssessAty.class, bundle);
				} else {
					bundle.putString("order_id", order_id);
					startActivity(SecondCodeAty.class, bundle);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onComplete(RequestParams params, String result) {
		super.onComplete(params, result);
		// Both URI checks are plain substring tests and are independent, so a URI containing both
		// words would run both blocks.
		if (params.getUri().contains("detail")) {
			mapOrder = JSONUtils.parseDataToMap(result);
			strPhone = mapOrder.get("courier_mobile");
			tv_onumbers.setText("订单编号：" + mapOrder.get("order_sn"));
			tv_ostate.setText(mapOrder.get("order_status"));
			tv_wname.setText(mapOrder.get("courier_name"));
			tv_wphone.setText(mapOrder.get("courier_mobile"));
			tv_pname.setText(mapOrder.get("consignee"));
			tv_pphone.setText(mapOrder.get("contact"));
			tv_plocation.setText(mapOrder.get("address"));
			tv_sname.setText(mapOrder.get("site_name"));
			mapgoods = JSONUtils.parseKeyAndValueToMap(mapOrder.get("goods_list"));
			tv_gname.setText(mapgoods.get("goods_name"));
			// The size is shown with a litre suffix, so an attr of "18" shows as "规格：18L".
			tv_gattr.setText("规格：" + mapgoods.get("attr") + "L");
			tv_gnumber.setText("X" + mapgoods.get("buy_num"));
			tv_gprice.setText("￥" + mapgoods.get("goods_price"));

			imageLoader.disPlay(imageview, mapgoods.get("cover"));
			tv_osendtime.setText(mapOrder.get("shipping_time"));
			// An invoice_type of 1 shows the fixed personal label "个人"; any other number shows
			// invoice_head.
			if (Integer.parseInt(mapOrder.get("invoice_type")) == 1) {
				tv_ohead.setText("个人");
			} else {
				tv_ohead.setText(mapOrder.get("invoice_head"));
			}

			tv_odetail.setText(mapOrder.get("remarks"));
			tv_otips.setText(mapOrder.get("reward"));
			tv_opaystyle.setText(mapOrder.get("pay_name"));
			// Only an exact "货到付款" pay_name gets the cash-on-delivery suffix; every other name is
			// labelled as online payment.
			if (mapOrder.get("pay_name").equals("货到付款")) {
				tv_account_now.setText("￥" + mapOrder.get("pay_fee") + " (货到付款)");
			} else {
				tv_account_now.setText("￥" + mapOrder.get("pay_fee") + " (线上支付)");
			}
			tv_oaccount_all.setText("￥" + mapOrder.get("goods_amount"));
			// A pay_fee such as "0.00" parses to 0 and hides the pay-style row. Nothing in this
			// method sets the row visible again, so it stays hidden on later reloads.
			if (Double.parseDouble(mapOrder.get("pay_fee")) <= 0) {
				lilay_paystyle.setVisibility(View.GONE);
			}
			tv_ogold_bill.setText("-￥" + mapOrder.get("score"));
			tv_tprice.setText("￥" + mapOrder.get("ticket_price"));
			tv_taccount.setText("-" + mapOrder.get("ticket_num") + "张");
			tv_otime.setText("下单时间：" + mapOrder.get("create_time"));
			orderDetailUseBillTv.setText(mapOrder.get("paper_ticket_num") + "张");
			Log.e("***", mapOrder.get("order_status") + "/" + mapOrder.get("status"));
			// 按钮的显示
			if (mapOrder.get("order_type").equals("1") || mapOrder.get("order_type").equals("4")) {
				if (mapOrder.get("status").equals("0")) {
					btn1.setVisibility(View.GONE);
					btn.setVisibility(View.VISIBLE);
					btn.setText("去支付");
				} else if (mapOrder.get("status").equals("1")) {
					btn1.setVisibility(View.VISIBLE);
					btn.setVisibility(View.VISIBLE);
					btn.setText("去评价");
				} else if (mapOrder.get("status").equals("8")) {
					btn1.setVisibility(View.GONE);
					btn.setVisibility(View.VISIBLE);
					btn.setText("确认收货");
				} else {
					btn.setVisibility(View.GONE);
					btn1.setVisibility(View.GONE);
					relay_btn.setVisibility(View.GONE);
				}
			}
			// 时间状态显示
			Log.e("***", "order_type:" + mapOrder.get("order_type"));
			// The receipt-time row is shown only for type 1 at status 1 or 8, and this method
			// never hides it again.
			if (mapOrder.get("order_type").equals("1")) {
				if (mapOrder.get("status").equals("1") || mapOrder.get("status").equals("8")) {
					sdsjLl.setVisibility(View.VISIBLE);
					sdsjTv.setText(mapOrder.get("receipt_time"));
				}
			}
			// 订单驳回的时候
			if (mapOrder.get("status").equals("5") || mapOrder.get("status").equals("6") || mapOrder.get("status").equals("7")) {
				lilay_disreasons.setVisibility(View.VISIBLE);
				tv_odisresons.setText(mapOrder.get("refuse_desc") + " ");
			}

			// 水工信息布局的显示
			if (mapOrder.get("order_type").equals("1") || mapOrder.get("order_type").equals("4")) {
				if (mapOrder.get("status").equals("1") || mapOrder.get("status").equals("3") || mapOrder.get("status").equals("4") || mapOrder.get("status").equals("6") || mapOrder.get("status").equals("7") || mapOrder.get("status").equals("8")) {
					lilay_worker.setVisibility(View.VISIBLE);
					tv_wname.setText(mapOrder.get("courier_name"));
					tv_wphone.setText(mapOrder.get("courier_mobile"));
				} else {
					lilay_worker.setVisibility(View.GONE);
				}
			} else {
				if (mapOrder.get("order_type").equals("3")) {
					if (mapOrder.get("status").equals("3") || mapOrder.get("status").equals("6") || mapOrder.get("status").equals("7") || mapOrder.get("status").equals("9")) {
						lilay_worker.setVisibility(View.VISIBLE);
						tv_wname.setText(mapOrder.get("courier_name"));
						tv_wphone.setText(mapOrder.get("courier_mobile"));
					} else {
						lilay_worker.setVisibility(View.GONE);
					}
				} else {
					lilay_worker.setVisibility(View.GONE);
				}
			}

			// 取消订单菜单是否可用
			if (mapOrder.get("order_type").equals("1") || mapOrder.get("order_type").equals("4")) {
				// Cancel is allowed for type 1 or 4 at status 2, 3, 4 or 8. When disabled, the
				// title is blanked so the item does not show; when enabled, it shows again. The
				// later check narrows this further.
				if (mapOrder.get("status").equals("2") || mapOrder.get("status").equals("3") || mapOrder.get("status").equals("4") || mapOrder.get("status").equals("8")) {
					menuItem.setEnabled(true).setTitle("取消订单");
				} else {
					menuItem.setEnabled(false);
					menuItem.setTitle(" ");
				}
			}
			// The logistics link is toggled only for type 4, where it shows at status 1, 3 or 8;
			// other types keep its previous visibility.
			if (mapOrder.get("order_type").equals("4")) {
				if (mapOrder.get("status").equals("1") || mapOrder.get("status").equals("3") || mapOrder.get("status").equals("8")) {
					tv_sendTo.setVisibility(View.VISIBLE);
				} else {
					tv_sendTo.setVisibility(View.GONE);
				}
			}
			// Type 3 hides the bar and the htmy_ll block whatever the button logic above chose, so
			// this must stay after that logic.
			if (TextUtils.equals("3", mapOrder.get("order_type"))) {
				htmy_ll.setVisibility(View.GONE);
				relay_btn.setVisibility(View.GONE);
			}
			// This runs after the courier block logic, so water_type "2" always ends with the
			// courier and both ticket rows hidden.
			if ("2".equals(water_type)) {
				lilay_worker.setVisibility(View.GONE);
				lilay_tpay.setVisibility(View.GONE);
				lilay_tdis.setVisibility(View.GONE);
			}
			Log.e("***", "哈哈啊哈哈" + mapOrder.get("status") + "/" + mapOrder.get("order_type"));
			// This narrows the earlier cancel rule: type 1 at status 8 was enabled above and is
			// disabled here, so this check must stay after it. Type 4 at status 8 keeps cancel
			// enabled.
			if (TextUtils.equals("8", mapOrder.get("status")) && TextUtils.equals("1", mapOrder.get("order_type"))) {
				menuItem.setEnabled(false);
				menuItem.setTitle(" ");
			}
		}
		// A confirmed order closes the screen rather than reloading it.
		if (params.getUri().contains("confirmOrder")) {
			finish();
		}
	}

	@PermissionSuccess(requestCode = 111)
	public void requestSuccess() {
		// strPhone comes from the detail response, so a grant before the first response, or with
		// no courier number, places no call.
		if (!StringUtils.isEmpty(strPhone)) {
			callDirectly(strPhone);
		}
	}

	/**
	 * A denied permission does nothing, so no call and no dialog follow.
	 */
	@PermissionFail(requestCode = 111)
	public void requestFailure() {
	}

	/**
	 * 确认后直接拨打电话
	 */
	private void callDirectly(final String phone) {
		// ACTION_CALL dials without a further prompt and needs CALL_PHONE, which is why this is
		// reached only from requestSuccess(). The dialog is the user's last chance to back out.
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("水站电话");
		builder.setIcon(R.drawable.ic_phone_call);
		builder.setMessage("是否现在给水工打电话？");
		// The button labelled "取消" is registered as the positive button and places no call. The
		// button labelled "确定" is the negative one and makes the call.
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				builder.setCancelable(false);
			}
		});
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The number is put into the tel: URI as received; the intent is also kept in the
				// intent field.
				intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
				startActivity(intent);
			}
		});
		builder.show();
	}
}
