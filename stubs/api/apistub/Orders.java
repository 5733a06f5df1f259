// Part of the API stand-in server (stubs/api): orders, payments, wallet, points, water tickets, barrels and feedback
// (Order/*, Pay/*, Feedback/*, Member/myWallet, myScore, myTicket, transferTicket, myBarrel, returnBarrel).
//
// Order status (the "status" field; "order_status" is its text):
//   0 待支付  submitted, waiting for an online payment
//   2 待配送  paid, cash on delivery (pay_type 3) or nothing to pay; special water (order_type 4): 待发货
//   3 配送中  a courier took it (order_type 1 only)
//   8 已配送  delivered, waiting for the member's confirmation; special water: 配送中 (shipped with a tracking number)
//   1 已完成  confirmed by the member (is_comment 0, then 1 once rated)
//   5 已取消  cancelled before a courier took it; 6 已取消 cancelled after (refuse_desc holds the reason)
// Moves: submit → 0 or 2; pay 0 → 2; advance 2 → 3 → 8 (order_type 4: 2 → 8); confirmOrder 8 → 1;
// cancelOrder from 0, 2, 3 (order_type 4 also 8) → 5 or 6. order_type: 1 bottled water delivered by a courier, 4 special water.
package apistub;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static apistub.Db.d;
import static apistub.Db.fail;
import static apistub.Db.i;
import static apistub.Db.m;
import static apistub.Db.money;
import static apistub.Db.round2;
import static apistub.Db.s;

/**
 * Simulates the water-delivery API's order, payment, feedback and member-asset endpoints over Db's
 * in-memory tables; each Order_, Pay_, Feedback_ and Member_ method takes a Req, reads or changes
 * rows and returns the response body. Submitting an order spends the member's tickets and points
 * at once. commit then grants any bought tickets and moves the order to 2. advance, run by tick
 * when stepSeconds is positive, moves orders on as a courier or shipper would, and confirmOrder
 * and cancelOrder settle barrels, points, tickets and refunds. Payment parameters are built
 * locally; no payment provider is contacted.
 */
final class Orders {
    private Orders() {}

    static String statusText(Map<String, Object> o) {
        boolean special = "4".equals(s(o, "order_type"));
        switch (s(o, "status")) {
            case "0": return "待支付";
            case "2": return special ? "待发货" : "待配送";
            case "3": return "配送中";
            case "8": return special ? "配送中" : "已配送";
            case "1": return "已完成";
            default: return "已取消";
        }
    }

    @SuppressWarnings("unchecked")
    static void track(Map<String, Object> o, String text) {
        ((List<Object>) o.computeIfAbsent("track", k -> new ArrayList<>())).add(m("time", Db.now(), "context", text));
    }

    static String sn(Db db, String prefix) {
        return prefix + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", db.counters.merge("sn", 1, Integer::sum));
    }

    /** The member's water tickets for one goods (created empty when asked to). */
    static Map<String, Object> holding(Db db, String mId, Map<String, Object> g, boolean create) {
        for (Map<String, Object> t : db.rows("ticket", "m_id", mId)) if (s(t, "goods_id").equals(s(g, "goods_id"))) return t;
        return create ? db.insert("ticket", "tl_id", "m_id", mId, "goods_id", s(g, "goods_id"), "site_id", s(g, "site_id"), "number", "0") : null;
    }

    static void tickets(Db db, String mId, Map<String, Object> g, int change, String why) {
        if (change == 0) return;
        Map<String, Object> h = holding(db, mId, g, true);
        h.put("number", "" + (i(h, "number") + change));
        db.log("ticket_log", mId, change > 0 ? "+" : "-", "" + Math.abs(change), why, "goods_id", s(g, "goods_id"), "tl_id", s(h, "tl_id"));
    }

    static void points(Db db, Map<String, Object> mem, int change, String why) {
        if (change == 0) return;
        mem.put("score", "" + (i(mem, "score") + change));
        db.log("score_log", s(mem, "m_id"), change > 0 ? "+" : "-", "" + Math.abs(change), why);
    }

    static void wallet(Db db, Map<String, Object> mem, double change, String why) {
        mem.put("balance", money(d(mem, "balance") + change));
        db.log("wallet_log", s(mem, "m_id"), change >= 0 ? "+" : "-", money(Math.abs(change)), why);
    }

    static Map<String, Object> order(Db db, String orderId) { return db.need("order", "order_id", orderId, "订单不存在"); }

    private static Map<String, Object> goods(Db db, Map<String, Object> o) { return db.row("goods", "goods_id", s(o, "goods_id")); }

    private static Map<String, Object> offer(Map<String, Object> g, String ticketId) {
        for (Object t : (List<?>) g.get("ticket")) {
            @SuppressWarnings("unchecked") Map<String, Object> x = (Map<String, Object>) t;
            if (s(x, "ticket_id").equals(ticketId)) return x;
        }
        throw fail("水票套餐不存在");
    }

    /** The order is paid or needs no online payment: the tickets it bought become the member's. */
    private static void commit(Db db, Map<String, Object> o) {
        int granted = i(o, "ticket_count") - (i(o, "ticket_num") - i(o, "ticket_own"));
        o.put("ticket_granted", "" + granted);
        tickets(db, s(o, "m_id"), goods(db, o), granted, "购买水票");
        o.put("status", "2");
        o.put("step_at", "" + System.currentTimeMillis());
    }

    static void markPaid(Db db, Map<String, Object> o, String payName) {
        o.put("paid", "1");
        o.put("pay_name", payName);
        o.put("pay_time", Db.now());
        track(o, "订单已支付（" + payName + "）");
        commit(db, o);
    }

    /** Steps delivery on: a courier takes a paid order, then delivers it; special water is shipped. */
    static boolean advance(Db db, Map<String, Object> o) {
        if (o == null) return false;
        String status = s(o, "status");
        boolean special = "4".equals(s(o, "order_type"));
        if (status.equals("2") && special) {
            o.put("logistical", s(Shop.site(db, s(o, "site_id")), "logistical"));
            // The waybill number is 12 random digits after a fixed prefix, made here rather than
            // issued by a carrier, so it cannot be looked up with any real logistics service.
            o.put("logistical_sn", "SF" + Db.random("0123456789", 12));
            o.put("status", "8");
            track(o, "商品已发货：" + s(o, "logistical") + " 运单号 " + s(o, "logistical_sn"));
        } else if (status.equals("2")) {
            Map<String, Object> best = null;
            int load = Integer.MAX_VALUE;
            for (Map<String, Object> c : db.rows("courier", "site_id", s(o, "site_id"))) {
                int n = 0;
                for (Map<String, Object> x : db.rows("order", "c_id", s(c, "c_id"))) if ("3".equals(s(x, "status"))) n++;
                if (n < load) {
                    best = c;
                    load = n;
                }
            }
            if (best == null) return false;
            o.putAll(m("c_id", s(best, "c_id"), "courier_name", s(best, "nickname"), "courier_mobile", s(best, "mobile"), "status", "3"));
            track(o, "水工" + s(best, "nickname") + "（" + s(best, "mobile") + "）已接单，正在配送");
        } else if (status.equals("3")) {
            o.put("status", "8");
            o.put("receipt_time", Db.now());
            track(o, "订单已送达，请确认收货");
            db.insert("message", "msg_id", "m_id", s(o, "m_id"), "type", "2", "title", "订单已送达",
                    "content", "您的订单" + s(o, "order_sn") + "已送达，请确认收货。", "site_id", "", "is_read", "0", "state", "");
        } else {
            return false;
        }
        o.put("step_at", "" + System.currentTimeMillis());
        return true;
    }

    /** With -Dapistub.stepSeconds=N, orders waiting in 待配送/配送中 step on after N seconds. */
    static void tick(Db db) {
        if (db.stepSeconds <= 0) return;
        for (Map<String, Object> o : new ArrayList<>(db.t("order")))
            if (("2".equals(s(o, "status")) || "3".equals(s(o, "status")))
                    && System.currentTimeMillis() - Long.parseLong(s(o, "step_at")) >= db.stepSeconds * 1000) advance(db, o);
    }

    // ---- views ----
    static Map<String, Object> goodsView(Map<String, Object> o) {
        return m("goods_id", s(o, "goods_id"), "goods_name", s(o, "goods_name"), "attr", s(o, "attr"), "buy_num", s(o, "buy_num"),
                "goods_price", s(o, "goods_price"), "cover", s(o, "cover"), "water_type", s(o, "water_type"));
    }

    static Map<String, Object> detailView(Map<String, Object> o) {
        Map<String, Object> v = new LinkedHashMap<>();
        for (String k : new String[]{"order_id", "order_sn", "status", "order_type", "m_id", "site_id", "site_name", "c_id", "courier_name",
                "courier_mobile", "consignee", "contact", "address", "lon", "lat", "logistical", "logistical_sn", "shipping_time",
                "invoice_type", "invoice_head", "remarks", "reward", "pay_type", "pay_name", "pay_fee", "goods_amount", "score",
                "ticket_price", "ticket_num", "paper_ticket_num", "is_comment", "create_time", "pay_time", "receipt_time", "refuse_desc"})
            v.put(k, s(o, k));
        v.put("order_status", statusText(o));
        v.put("goods_list", goodsView(o));
        return v;
    }

    // ---- Order ----
    static Object Order_beforeSubmit(Db db, Req r) {
        Map<String, Object> mem = Accounts.member(db, r.p("m_id"));
        Map<String, Object> old = r.p("order_id").isEmpty() ? null : order(db, r.p("order_id"));
        String gid = !r.p("goods_id").isEmpty() ? r.p("goods_id") : old != null ? s(old, "goods_id") : "";
        List<Map<String, Object>> mine = db.rows("order", "m_id", s(mem, "m_id"));
        if (gid.isEmpty() && !mine.isEmpty()) gid = s(mine.get(mine.size() - 1), "goods_id");
        for (Map<String, Object> b : db.rows("binding", "m_id", s(mem, "m_id"))) {
            List<Map<String, Object>> gl = db.rows("goods", "site_id", s(b, "site_id"));
            if (gid.isEmpty() && "1".equals(s(b, "is_default")) && !gl.isEmpty()) gid = s(gl.get(0), "goods_id");
        }
        if (gid.isEmpty()) throw fail("请先绑定水站");
        Map<String, Object> g = db.need("goods", "goods_id", gid, "商品不存在");
        Map<String, Object> st = Shop.site(db, s(g, "site_id"));
        Map<String, Object> a = Accounts.defaultAddress(db, s(mem, "m_id"));
        Map<String, Object> address = a == null ? m() : m("address_id", s(a, "address_id"), "address", fullAddress(a), "name", s(a, "name"), "mobile", s(a, "mobile"));
        boolean bottled = "1".equals(s(g, "water_type"));
        Map<String, Object> h = holding(db, s(mem, "m_id"), g, false);
        return m("address", address,
                "goods", m("goods_id", gid, "cover", s(g, "cover"), "site_id", s(st, "site_id"), "site_name", s(st, "site_name"), "attr", s(g, "attr"),
                        "is_promotion", s(g, "is_promotion"), "goods_name", s(g, "goods_name"), "goods_price", s(g, "goods_price"), "type", s(g, "water_type")),
                "order_time", st.get("order_time"), "inc_time", s(st, "inc_time"), "goods_list", Shop.goodsOf(db, s(st, "site_id")),
                "score", s(mem, "score"), "score_rate", db.seedMap("score_rate"), "ticket", bottled ? g.get("ticket") : new ArrayList<>(),
                "my_ticket", m("name", "水票", "number", h == null ? "0" : s(h, "number")), "is_delivery", s(st, "is_delivery"),
                "member_money", s(mem, "balance"), "pay_type", old != null ? s(old, "pay_type") : "0".equals(s(st, "is_delivery")) ? "1" : "");
    }

    static String fullAddress(Map<String, Object> a) {
        String p = s(a, "province"), c = s(a, "city");
        return (p.equals(c) ? "" : p) + c + s(a, "area") + s(a, "address");
    }

    static Object Order_submitOrder(Db db, Req r) {
        Map<String, Object> mem = Accounts.member(db, r.p("m_id"));
        Map<String, Object> a = db.row("address", "address_id", r.p("address_id"));
        if (a == null || !s(a, "m_id").equals(s(mem, "m_id"))) throw fail("请选择收货地址");
        Map<String, Object> g = db.need("goods", "goods_id", r.p("goods_id"), "商品不存在");
        Map<String, Object> st = Shop.site(db, s(g, "site_id"));
        int n = r.integer("buy_num", 1);
        if (n < 1) throw fail("购买数量错误");
        double price = d(g, "goods_price"), amount = round2(price * n);
        boolean bottled = "1".equals(s(g, "water_type"));
        Map<String, Object> offer = bottled && !r.p("ticket_id").isEmpty() ? offer(g, r.p("ticket_id")) : null;
        int offerCount = offer == null ? 0 : i(offer, "buy_num") + i(offer, "give_num");
        int used = bottled && "1".equals(r.p("ticket_pay")) ? r.integer("ticket_num", 0) : 0;
        Map<String, Object> h = holding(db, s(mem, "m_id"), g, false);
        int owned = h == null ? 0 : i(h, "number");
        if (used < 0 || used > n) throw fail("水票数量错误");
        if (used > owned + offerCount) throw fail("水票不足");
        int pts = (int) Math.round(Db.num(r.p("score")));
        if (pts < 0) throw fail("积分数量错误");
        if (pts > i(mem, "score")) throw fail("积分不足");
        Map<String, Object> rate = db.seedMap("score_rate");
        double scoreMoney = round2(pts * round2(d(rate, "money") / d(rate, "score")));
        double due = round2(amount + (offer == null ? 0 : d(offer, "price")) - used * price - scoreMoney);
        if (due < -0.01) throw fail("抵扣金额超过订单金额");
        due = Math.max(0, due);
        if (!r.p("pay_fee").isEmpty() && Math.abs(Db.num(r.p("pay_fee")) - due) > 0.011) throw fail("订单金额有误，请重新核对");
        int payType = r.integer("pay_type", 0);
        if (payType == 3 && !"1".equals(s(st, "is_delivery"))) throw fail("该水站不支持货到付款");
        int invoice = r.integer("invoice_type", 0);
        if (invoice == 2 && r.p("invoice_head").isEmpty()) throw fail("请填写发票抬头");
        int own = Math.min(used, owned);
        tickets(db, s(mem, "m_id"), g, -own, "订单使用水票");
        points(db, mem, -pts, "订单抵扣");
        double lon = d(a, "lon") != 0 ? d(a, "lon") : Db.num(r.p("lon")), lat = d(a, "lat") != 0 ? d(a, "lat") : Db.num(r.p("lat"));
        Map<String, Object> o = db.insert("order", "order_id", "order_sn", sn(db, ""), "m_id", s(mem, "m_id"),
                "site_id", s(st, "site_id"), "site_name", s(st, "site_name"), "goods_id", s(g, "goods_id"), "goods_name", s(g, "goods_name"),
                "goods_price", s(g, "goods_price"), "attr", s(g, "attr"), "cover", s(g, "cover"), "water_type", s(g, "water_type"),
                "order_type", bottled ? "1" : "4", "buy_num", "" + n, "goods_amount", money(amount),
                "ticket_id", offer == null ? "" : s(offer, "ticket_id"), "ticket_price", money(offer == null ? 0 : d(offer, "price")),
                "ticket_count", "" + offerCount, "ticket_num", "" + used, "ticket_own", "" + own, "ticket_granted", "0",
                "score_points", "" + pts, "score", money(scoreMoney), "reward", money(Math.max(0, r.integer("reward", 0))),
                "pay_type", "" + payType, "pay_name", payType == 3 ? "货到付款" : due == 0 ? "水票/积分抵扣" : "线上支付",
                "pay_fee", money(due), "paid", "0", "invoice_type", "" + invoice,
                "invoice_head", invoice == 2 ? r.p("invoice_head") : invoice == 1 ? "个人" : "不开发票", "remarks", r.p("remarks"),
                "shipping_time", r.p("shipping_time").isEmpty() ? "今天 尽快送达" : r.p("shipping_time").replace(",", " "),
                "address_id", s(a, "address_id"), "consignee", s(a, "name"), "contact", s(a, "mobile"), "address", fullAddress(a),
                "lon", lon == 0 ? "" : "" + lon, "lat", lat == 0 ? "" : "" + lat, "status", "0", "c_id", "", "courier_name", "",
                "courier_mobile", "", "logistical", "", "logistical_sn", "", "paper_ticket_num", "0", "refuse_desc", "", "is_comment", "0",
                "pay_time", "", "receipt_time", "", "confirm_time", "", "step_at", "" + System.currentTimeMillis());
        track(o, "订单已提交");
        if (payType == 3 || due == 0) commit(db, o);
        r.message = "下单成功";
        return m("order_id", s(o, "order_id"), "order_sn", s(o, "order_sn"), "pay_fee", s(o, "pay_fee"), "status", s(o, "status"));
    }

    static Object Order_myOrder(Db db, Req r) {
        Accounts.member(db, r.p("m_id"));
        List<Map<String, Object>> all = db.rows("order", "m_id", r.p("m_id")), out = new ArrayList<>();
        for (int k = all.size() - 1; k >= 0; k--) {
            Map<String, Object> o = all.get(k);
            out.add(m("order_id", s(o, "order_id"), "order_sn", s(o, "order_sn"), "site_name", s(o, "site_name"), "shipping_time", s(o, "shipping_time"),
                    "reward", s(o, "reward"), "order_status", statusText(o), "status", s(o, "status"), "pay_fee", s(o, "pay_fee"),
                    "is_comment", s(o, "is_comment"), "consignee", s(o, "consignee"), "order_type", s(o, "order_type"),
                    "create_time", s(o, "create_time"), "goods_list", goodsView(o)));
        }
        return Db.page(out, r.page(), "");
    }

    static Object Order_detail(Db db, Req r) { return detailView(order(db, r.p("order_id"))); }

    static Object Order_confirmOrder(Db db, Req r) {
        Map<String, Object> o = order(db, r.p("order_id"));
        if (!"8".equals(s(o, "status"))) throw fail("订单当前状态不能确认收货");
        Map<String, Object> mem = Accounts.member(db, s(o, "m_id"));
        o.put("status", "1");
        o.put("confirm_time", Db.now());
        if (o.get("receipt_time").equals("")) o.put("receipt_time", Db.now());
        if ("0".equals(s(o, "paid")) && "3".equals(s(o, "pay_type"))) {
            o.put("paid", "1");
            o.put("pay_time", Db.now());
        }
        track(o, "已确认收货，订单完成");
        if ("1".equals(s(o, "water_type"))) {
            Map<String, Object> b = null;
            for (Map<String, Object> x : db.rows("barrel", "m_id", s(mem, "m_id"))) if (s(x, "goods_id").equals(s(o, "goods_id"))) b = x;
            if (b == null) b = db.insert("barrel", "barrel_id", "m_id", s(mem, "m_id"), "site_id", s(o, "site_id"), "goods_id", s(o, "goods_id"), "number", "0");
            b.put("number", "" + (i(b, "number") + i(o, "buy_num")));
            db.log("barrel_log", s(mem, "m_id"), "+", s(o, "buy_num"), "订单送水", "barrel_id", s(b, "barrel_id"), "order_id", s(o, "order_id"));
        }
        points(db, mem, (int) Math.floor(d(o, "goods_amount")) * i(db.seedMap("award"), "order_per_yuan"), "消费奖励");
        r.message = "确认收货成功";
        return "";
    }

    static Object Order_cancelOrder(Db db, Req r) {
        Map<String, Object> o = order(db, r.p("order_id"));
        String status = s(o, "status");
        boolean special = "4".equals(s(o, "order_type"));
        if (!(status.equals("0") || status.equals("2") || status.equals("3") || status.equals("8") && special)) throw fail("订单当前状态不能取消");
        Map<String, Object> mem = Accounts.member(db, s(o, "m_id")), g = goods(db, o);
        String why = r.p("refuse_desc").isEmpty() ? "用户取消" : r.p("refuse_desc");
        o.put("status", s(o, "c_id").isEmpty() && !status.equals("8") ? "5" : "6");
        o.put("refuse_desc", why);
        points(db, mem, i(o, "score_points"), "订单取消退还积分");
        tickets(db, s(mem, "m_id"), g, i(o, "ticket_own"), "订单取消退还水票");
        Map<String, Object> h = holding(db, s(mem, "m_id"), g, false);
        if (h != null) tickets(db, s(mem, "m_id"), g, -Math.min(i(h, "number"), i(o, "ticket_granted")), "订单取消收回水票");
        if ("1".equals(s(o, "paid")) && d(o, "pay_fee") > 0) wallet(db, mem, d(o, "pay_fee"), "订单退款");
        track(o, "订单已取消：" + why.trim());
        r.message = "订单已取消";
        return "";
    }

    static Object Order_comment(Db db, Req r) {
        Map<String, Object> o = order(db, r.p("order_id"));
        if (!r.p("m_id").isEmpty() && !r.p("m_id").equals(s(o, "m_id"))) throw fail("订单不存在");
        if (!"1".equals(s(o, "status"))) throw fail("订单完成后才能评价");
        if ("1".equals(s(o, "is_comment"))) throw fail("该订单已评价");
        int l1 = r.integer("level_1", 0), l2 = r.integer("level_2", 0), l3 = r.integer("level_3", 0);
        for (int l : new int[]{l1, l2, l3}) if (l < 0 || l > 5) throw fail("评分应在0到5之间");
        db.insert("comment", "comment_id", "order_id", s(o, "order_id"), "m_id", s(o, "m_id"), "c_id", s(o, "c_id"),
                "goods_id", s(o, "goods_id"), "site_id", s(o, "site_id"), "level_1", "" + l1, "level_2", "" + l2, "level_3", "" + l3,
                "level", "" + Math.round((l1 + l2 + l3) / 3.0), "content", r.p("content"));
        o.put("is_comment", "1");
        r.message = "评价成功";
        return "";
    }

    @SuppressWarnings("unchecked")
    static Object Order_logistical(Db db, Req r) {
        Map<String, Object> o = order(db, r.p("order_id"));
        List<Object> steps = new ArrayList<>((List<Object>) o.get("track"));
        java.util.Collections.reverse(steps);
        return m("logistical", s(o, "logistical"), "logistical_sn", s(o, "logistical_sn"), "data", steps);
    }

    // ---- Pay ----
    static Object Pay_balancePay(Db db, Req r) {
        Map<String, Object> o = order(db, r.p("order_id"));
        Map<String, Object> mem = Accounts.member(db, r.p("m_id"));
        if (!s(o, "m_id").equals(s(mem, "m_id"))) throw fail("订单不存在");
        if (!"0".equals(s(o, "status"))) throw fail("订单无需支付");
        if (d(mem, "balance") + 1e-9 < d(o, "pay_fee")) throw fail("余额不足");
        wallet(db, mem, -d(o, "pay_fee"), "订单支付");
        markPaid(db, o, "余额支付");
        r.message = "支付成功";
        return m("balance", s(mem, "balance"));
    }

    static Object Pay_successStatus(Db db, Req r) {
        Map<String, Object> o = order(db, r.p("order_id"));
        String status = s(o, "status");
        r.message = status.equals("0") ? "未支付" : status.equals("5") || status.equals("6") ? "订单已取消" : "支付成功";
        return m("status", status, "order_status", statusText(o));
    }

    static Object Pay_successPayStatus(Db db, Req r) {
        Map<String, Object> rc = db.need("recharge", "order_sn", r.p("order_sn"), "充值订单不存在");
        r.message = "1".equals(s(rc, "status")) ? "充值成功" : "未支付";
        return m("status", s(rc, "status"), "money", s(rc, "money"));
    }

    static Object Pay_pay(Db db, Req r) {
        Map<String, Object> mem = Accounts.member(db, r.p("m_id"));
        String money = r.need("money", "请输入充值金额");
        if (!money.matches("\\d{1,6}(\\.\\d{1,2})?") || Db.num(money) <= 0) throw fail("请输入正确的充值金额");
        Map<String, Object> rc = db.insert("recharge", "recharge_id", "order_sn", sn(db, "R"), "m_id", s(mem, "m_id"),
                "money", money(Db.num(money)), "status", "0", "pay_name", "");
        r.message = "充值订单已创建";
        return m("order_sn", s(rc, "order_sn"), "money", s(rc, "money"));
    }

    /** A payable order by order_sn: a goods order waiting for payment, or a recharge. [subject, amount] */
    private static String[] payable(Db db, String sn, boolean recharge) {
        Map<String, Object> o = db.row(recharge ? "recharge" : "order", "order_sn", sn);
        if (o == null) throw fail("订单不存在");
        if (!"0".equals(s(o, "status"))) throw fail("订单无需支付");
        return recharge ? new String[]{"账户充值", s(o, "money")} : new String[]{s(o, "goods_name") + " x" + s(o, "buy_num"), s(o, "pay_fee")};
    }

    /** The merchant's RSA key: made once and kept here; only its signature of the order string goes to the app. */
    private static KeyPair merchantKey;

    /**
     * Nothing here contacts Alipay. The signing key is generated in this process on first use and
     * kept only in memory, so its signature cannot verify against a merchant public key registered
     * with Alipay, as real Alipay payments require. No notification ever reaches the fixed
     * notify_url, so an order paid this way is never marked paid by this code.
     */
    private static Object alipay(Db db, String sn, String[] what) throws Exception {
        Map<String, Object> cfg = db.seedMap("pay");
        String link = "partner=\"" + s(cfg, "ali_partner") + "\"&seller_id=\"" + s(cfg, "ali_seller") + "\"&out_trade_no=\"" + sn
                + "\"&subject=\"" + what[0] + "\"&body=\"" + what[0] + "\"&total_fee=\"" + what[1]
                + "\"&notify_url=\"http://api.water-app.example/index.php/Pay/notify\"&service=\"mobile.securitypay.pay\""
                + "&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
        // The key is created lazily on the first Alipay request and then reused until the process
        // ends, so all later signatures in one run come from the same 1024-bit pair.
        if (merchantKey == null) {
            KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
            kpg.initialize(1024);
            merchantKey = kpg.generateKeyPair();
        }
        Signature sign = Signature.getInstance("SHA1WithRSA");
        sign.initSign(merchantKey.getPrivate());
        sign.update(link.getBytes("UTF-8"));
        return m("link_string", link, "sign", Base64.getEncoder().encodeToString(sign.sign()));
    }

    private static Object wxpay(Db db, String sn) throws Exception {
        Map<String, Object> cfg = db.seedMap("pay");
        // prepayid is built from the order_sn and eight random hex digits rather than returned by
        // WeChat Pay's unified-order API, which issues real prepay ids. An app that opens WeChat
        // Pay with these fields cannot complete a payment, even though the MD5 sign is computed
        // over the sorted fields plus the key.
        Map<String, Object> p = new TreeMap<>(m("appid", s(cfg, "wx_appid"), "partnerid", s(cfg, "wx_partnerid"),
                "prepayid", "wx" + sn + Db.random("0123456789abcdef", 8), "noncestr", Db.random("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789", 32),
                "timestamp", "" + System.currentTimeMillis() / 1000, "package", "Sign=WXPay"));
        StringBuilder b = new StringBuilder();
        for (Map.Entry<String, Object> e : p.entrySet()) b.append(e.getKey()).append('=').append(e.getValue()).append('&');
        b.append("key=").append(s(cfg, "wx_key"));
        StringBuilder sign = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(b.toString().getBytes("UTF-8"))) sign.append(String.format("%02X", x));
        p.put("sign", sign.toString());
        return new LinkedHashMap<>(p);
    }

    static Object Pay_alipayParam(Db db, Req r) throws Exception {
        return alipay(db, r.p("order_id"), payable(db, r.p("order_id"), false));
    }

    static Object Pay_wxpayParam(Db db, Req r) throws Exception {
        // payable only checks that an unpaid order with this order_sn exists; its subject and
        // amount are discarded because the WeChat fields built here carry no amount, unlike a real
        // unified order, which records the total fee.
        payable(db, r.p("order_id"), false);
        return wxpay(db, r.p("order_id"));
    }

    static Object Pay_alipayParamS(Db db, Req r) throws Exception {
        return alipay(db, r.p("order_id"), payable(db, r.p("order_id"), true));
    }

    static Object Pay_wxpayParamS(Db db, Req r) throws Exception {
        payable(db, r.p("order_id"), true);
        return wxpay(db, r.p("order_id"));
    }

    // ---- Feedback ----
    static Object Feedback_feedback(Db db, Req r) {
        String content = r.need("content", "请填写反馈内容");
        String phone = !r.p("phone").isEmpty() ? r.p("phone") : r.p("mobile");
        db.insert("feedback", "feedback_id", "m_id", r.p("m_id"), "phone", phone, "content", content);
        r.message = "感谢您的反馈";
        return "";
    }

    // ---- Member: wallet, points, tickets, barrels ----
    private static List<Map<String, Object>> logView(Db db, String table, String mId) {
        List<Map<String, Object>> all = db.rows(table, "m_id", mId), out = new ArrayList<>();
        for (int k = all.size() - 1; k >= 0; k--) {
            Map<String, Object> x = all.get(k);
            out.add(m("sign", s(x, "sign"), "pay_fee", s(x, "pay_fee"), "pay_name", s(x, "pay_name"), "create_time", s(x, "create_time")));
        }
        return out;
    }

    static Object Member_myWallet(Db db, Req r) {
        Accounts.member(db, r.p("m_id"));
        List<Map<String, Object>> out = logView(db, "wallet_log", r.p("m_id"));
        if (out.isEmpty()) throw new Db.Fail("暂无数据", "");
        return r.p("p").isEmpty() ? out : Db.page(out, r.page(), "");
    }

    static Object Member_myScore(Db db, Req r) {
        Accounts.member(db, r.p("m_id"));
        return Db.page(logView(db, "score_log", r.p("m_id")), r.page(), "");
    }

    static Object Member_myTicket(Db db, Req r) {
        Accounts.member(db, r.p("m_id"));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> t : db.rows("ticket", "m_id", r.p("m_id"))) {
            if (i(t, "number") <= 0) continue;
            Map<String, Object> g = db.row("goods", "goods_id", s(t, "goods_id")), st = Shop.site(db, s(t, "site_id"));
            out.add(m("tl_id", s(t, "tl_id"), "goods_id", s(t, "goods_id"), "number", s(t, "number"), "cover", s(g, "cover"),
                    "goods_name", s(g, "goods_name"), "site_name", s(st, "site_name"), "address", s(st, "address")));
        }
        return Db.page(out, r.page(), "");
    }

    static Object Member_transferTicket(Db db, Req r) {
        Map<String, Object> from = Accounts.member(db, r.p("m_id"));
        Map<String, Object> to = db.row("member", "account", r.need("account", "请输入对方手机号"));
        if (to == null) throw fail("对方账号不存在");
        if (to == from) throw fail("不能转让给自己");
        List<Map<String, Object>> hs = new ArrayList<>();
        for (String id : r.need("ticket_log_id", "请选择要转让的水票").split(",")) {
            Map<String, Object> h = db.row("ticket", "tl_id", id.trim());
            if (h == null || !s(h, "m_id").equals(s(from, "m_id")) || i(h, "number") <= 0) throw fail("水票不存在");
            hs.add(h);
        }
        for (Map<String, Object> h : hs) {
            Map<String, Object> g = db.row("goods", "goods_id", s(h, "goods_id"));
            int n = i(h, "number");
            tickets(db, s(from, "m_id"), g, -n, "转让给" + s(to, "mobile"));
            tickets(db, s(to, "m_id"), g, n, "来自" + s(from, "mobile") + "的转让");
        }
        r.message = "转让成功";
        return "";
    }

    static Object Member_myBarrel(Db db, Req r) {
        Accounts.member(db, r.p("m_id"));
        Map<String, Map<String, Object>> bySite = new LinkedHashMap<>();
        for (Map<String, Object> b : db.rows("barrel", "m_id", r.p("m_id"))) {
            if (i(b, "number") <= 0) continue;
            Map<String, Object> g = db.row("goods", "goods_id", s(b, "goods_id"));
            Map<String, Object> row = bySite.computeIfAbsent(s(b, "site_id"), k -> m("site_id", k,
                    "site_name", s(Shop.site(db, k), "site_name"), "goods_list", new ArrayList<>()));
            @SuppressWarnings("unchecked") List<Object> gl = (List<Object>) row.get("goods_list");
            gl.add(m("barrel_id", s(b, "barrel_id"), "goods_id", s(b, "goods_id"), "number", s(b, "number"), "goods_name", s(g, "goods_name"), "attr", s(g, "attr")));
        }
        if (bySite.isEmpty()) throw new Db.Fail("暂无数据", "");
        return new ArrayList<>(bySite.values());
    }

    static Object Member_returnBarrel(Db db, Req r) {
        Map<String, Object> mem = Accounts.member(db, r.p("m_id"));
        String[] ids = r.need("barrel_id", "请选择要退的桶").split(","), nums = r.need("barrel_num", "请填写退桶数量").split(",");
        if (ids.length != nums.length) throw fail("退桶数量与水桶不对应");
        List<Map<String, Object>> rows = new ArrayList<>();
        int[] ns = new int[ids.length];
        for (int k = 0; k < ids.length; k++) {
            Map<String, Object> b = db.row("barrel", "barrel_id", ids[k].trim());
            if (b == null || !s(b, "m_id").equals(s(mem, "m_id"))) throw fail("水桶不存在");
            try {
                ns[k] = Integer.parseInt(nums[k].trim());
            } catch (NumberFormatException e) {
                throw fail("退桶数量错误");
            }
            if (ns[k] < 1 || ns[k] > i(b, "number")) throw fail("退桶数量错误");
            rows.add(b);
        }
        for (int k = 0; k < ids.length; k++) {
            Map<String, Object> b = rows.get(k);
            b.put("number", "" + (i(b, "number") - ns[k]));
            db.log("barrel_log", s(mem, "m_id"), "-", "" + ns[k], "退桶", "barrel_id", s(b, "barrel_id"));
        }
        r.message = "退桶成功";
        return "";
    }
}
