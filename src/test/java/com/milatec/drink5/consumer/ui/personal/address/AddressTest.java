/*
 * Exercises the address screens from start to finish: addresses are seeded through the Member API,
 * MyAddressAty is reached from the person page, and assertions read both the screens and the
 * server's address table. addresses() navigates, list() and row() reach a laid-out row, stored()
 * reads the member's stored rows, addByApi() adds one and blocks on its Answer, and pickPlace()
 * runs LocaAty and feeds its result back. Each test first logs a new member in, because the
 * requests carry that member's m_id.
 */
package com.milatec.drink5.consumer.ui.personal.address;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.milatec.drink5.consumer.R;
import com.milatec.drink5.consumer.interfaces.Member;
import com.milatec.drink5.consumer.interfaces.Order;
import com.milatec.drink5.consumer.ui.MainAty;
import com.milatec.drink5.consumer.ui.MemberTestCase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.zero.android.common.util.JSONUtils;
import cn.zero.android.common.view.swipetoloadlayout.view.SwipeToLoadRecyclerView;

import org.junit.Test;

/** The address list, adding and editing an address. */
public class AddressTest extends MemberTestCase {

    private static MyAddressAty addresses() {
        MainAty main = personPage();
        click(main, R.id.person_location);
        return follow(main, MyAddressAty.class);
    }

    private static RecyclerView list(Activity a) {
        return ((SwipeToLoadRecyclerView) a.findViewById(R.id.srv_list)).getRecyclerView();
    }

    /**
     * findViewHolderForAdapterPosition gives null until that position is bound, for example right
     * after a scroll or a new page, so the wait comes first and the second call finds the holder.
     */
    private static View row(RecyclerView rv, int position) {
        waitUntil("row " + position, () -> rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Keeps the table's order, so here index 0 is the member's first added address, which the
     * tests match against the address_id an edit sends.
     */
    private static List<Map<String, Object>> stored(String mId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> a : server.table("address")) if (mId.equals(a.get("m_id"))) out.add(a);
        return out;
    }

    /**
     * Blocks on the Answer so the address exists before the next step; the same lon value fills
     * both of the last two arguments, and the third test passes an empty one and later expects
     * 120.12 from the picked place.
     */
    private static void addByApi(String mId, String name, String lon) {
        Answer added = new Answer();
        new Member().addAddress(added, mId, name, "其他", "13800138000", name + "的家", "杭州市", "西湖区", 0, "浙江省", lon, lon);
        added.await();
    }

    /** Picks the host's place through LocaAty for the AddAddressAty and hands its answer back. */
    private static void pickPlace(AddAddressAty add) {
        click(add, R.id.addaddress_select_display);
        LocaAty loca = follow(add, LocaAty.class);
        waitUntil("the location", () -> loca.findViewById(R.id.loca_confirm).isEnabled());
        click(loca, R.id.loca_confirm);
        // Robolectric does not pass a finished activity's result to the one that started it, so
        // receiveResult delivers LocaAty's result code and intent to the AddAddressAty's
        // onActivityResult by hand.
        shadowOf(add).receiveResult(new Intent(add, LocaAty.class), shadowOf(loca).getResultCode(), shadowOf(loca).getResultIntent());
    }

    @Test
    public void addressListPagesDeletesAndOpensAddAndEdit() throws Exception {
        // Eleven addresses are one more than a page: the list then holds 10 rows plus a footer
        // item (11), and page 2 adds the eleventh (12).
        String mId = loginNewMember("secret1").get("m_id");
        for (int k = 1; k <= 11; k++) addByApi(mId, "收货人" + k, "120.1");
        MyAddressAty addresses = addresses();
        RecyclerView rv = list(addresses);
        waitUntil("page 1 and the footer", () -> rv.getAdapter().getItemCount() == 11);
        assertEquals("收货人1", ((TextView) row(rv, 0).findViewById(R.id.myaddress_name)).getText().toString());
        // The member's first address is the default and is listed first, so row 0 is 收货人1 with its
        // default mark shown.
        assertEquals(View.VISIBLE, row(rv, 0).findViewById(R.id.myaddress_default).getVisibility());
        assertEquals("浙江省杭州市西湖区收货人1的家", ((TextView) row(rv, 0).findViewById(R.id.myaddress_address)).getText().toString());
        rv.scrollBy(0, 100000);
        waitUntil("page 2", () -> rv.getAdapter().getItemCount() == 12);
        rv.scrollBy(0, 100000);
        // Page 3 has no rows, so nothing changes on screen; the wait is on last(), which gives the
        // parameters of the latest Member/myAddress request.
        waitUntil("page 3 asked", () -> "3".equals(last("Member/myAddress").get("p")));
        // The sleep lets the empty page-3 answer arrive, and idling the main looper runs what it
        // posted, so the two assertions see its effect instead of racing it.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("暂无数据 keeps the rows", 12, rv.getAdapter().getItemCount());
        assertEquals(View.GONE, addresses.findViewById(R.id.relay_empty).getVisibility());
        comeBack(addresses);
        // Waiting for any change from 12 and then asserting 11 makes a wrong count fail on the
        // assertion with its message rather than time out.
        waitUntil("the reload", () -> rv.getAdapter().getItemCount() != 12);
        assertEquals("a return reloads page 1 alone", 11, rv.getAdapter().getItemCount());

        click(addresses.findViewById(R.id.myaddress_btn));
        assertEquals(AddAddressAty.class.getName(), shadowOf(addresses).getNextStartedActivity().getComponent().getClassName());
        rv.scrollToPosition(0);
        click(row(rv, 0).findViewById(R.id.myaddress_imgbtn_reset));
        assertEquals(stored(mId).get(0).get("address_id"), shadowOf(addresses).getNextStartedActivity().getStringExtra("address_id"));
        click(row(rv, 1).findViewById(R.id.myaddress_imgbtn_delete));
        // the row leaves the list as the request is sent: wait for the server to delete it
        waitUntil("Member/deleteAddress", () -> stored(mId).size() == 10);
        // After the reload there were 10 addresses plus the footer; the deleted row leaves 9 plus
        // the footer, while the server holds 10 of the member's 11 addresses.
        assertEquals(10, rv.getAdapter().getItemCount());
    }

    @Test
    public void anUnknownAddressOrMemberIsToldToTheUser() {
        // No address has address_id "0", so the edit screen shows the error toast; then the stored
        // m_id is set to "0" so the list request names no member.
        loginNewMember("secret1");
        Bundle edit = new Bundle();
        edit.putString("address_id", "0");
        start(AddAddressAty.class, edit);
        waitForToast("地址不存在");
        app().setUserInfoItem("m_id", "0");
        start(MyAddressAty.class, null);
        waitForToast("用户不存在");
    }

    @Test
    public void addAndEditAnAddressWithThePlaceFromLocation() {
        String mId = loginNewMember("secret1").get("m_id");
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        placeHost(30.28, 120.12, "浙江省", "杭州市", "西湖区", "文三路90号");
        MyAddressAty addresses = addresses();
        waitUntil("the empty view", () -> addresses.findViewById(R.id.relay_empty).getVisibility() == View.VISIBLE);
        click(addresses.findViewById(R.id.myaddress_btn));
        AddAddressAty add = follow(addresses, AddAddressAty.class);
        click(add, R.id.addaddress_btn);
        assertEquals("请填写完整！", toast());
        pickPlace(add);
        assertEquals("浙江省 杭州市 西湖区", text(add, R.id.addaddress_select_display));
        assertEquals("文三路90号", text(add, R.id.addaddress_detail));
        type(add, R.id.addaddress_name, "张三");
        type(add, R.id.addaddress_number, "1380013");
        click(add, R.id.addaddress_btn);
        assertEquals("请输入正确电话号码", toast());
        type(add, R.id.addaddress_number, "13800138000");
        click(add, R.id.addaddress_btn);
        waitUntil("Member/addAddress", add::isFinishing);
        Map<String, String> sent = last("Member/addAddress");
        // The request carries province and city without their 省 and 市 suffixes while the area
        // keeps 区, and lat and lon are placeHost's 30.28 and 120.12.
        assertEquals("浙江|杭州|西湖区|30.28|120.12", sent.get("province") + "|" + sent.get("city") + "|" + sent.get("area")
                + "|" + sent.get("lat") + "|" + sent.get("lon"));
        assertEquals("张三", stored(mId).get(0).get("name"));

        addByApi(mId, "李四", "");
        comeBack(addresses);
        RecyclerView rv = list(addresses);
        // Two addresses plus the footer give 3 items; 张三, the default, leads, so 李四 is row 1.
        waitUntil("both rows", () -> rv.getAdapter().getItemCount() == 3);
        click(row(rv, 1).findViewById(R.id.myaddress_imgbtn_reset));
        AddAddressAty edit = follow(addresses, AddAddressAty.class);
        waitUntil("Member/addressInfo", () -> text(edit, R.id.addaddress_name).equals("李四"));
        click(edit, R.id.addaddress_btn);
        // Saving the loaded address before picking a place again is refused with this toast.
        assertEquals("请重新修改默认省市区选项！", toast());
        pickPlace(edit);
        type(edit, R.id.addaddress_name, "李四四");
        edit.findViewById(R.id.addaddress_default).performClick();
        click(edit, R.id.addaddress_btn);
        waitUntil("Member/editAddress", edit::isFinishing);
        Map<String, Object> li = stored(mId).get(1);
        // The edit renames the address, makes it the default through the box clicked above, and
        // replaces the empty lon it was added with by 120.12 from the picked place.
        assertEquals("李四四|1|120.12", li.get("name") + "|" + li.get("is_default") + "|" + li.get("lon"));

        Answer before = new Answer();
        new Order().beforeSubmit(before, mId, server.table("goods").get(0).get("goods_id").toString(), "");
        Map<String, String> address = JSONUtils.parseKeyAndValueToMap(JSONUtils.parseDataToMap(before.await().result).get("address"));
        assertEquals(li.get("address_id"), address.get("address_id"));
    }
}
