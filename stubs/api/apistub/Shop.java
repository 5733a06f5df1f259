// Part of the API stand-in server (stubs/api): home page, stations, goods, couriers, rules, about/version, messages,
// station bindings and invitations (Index/*, Site/*, Courier/*, Rules/*, Other/*, Message/*, Member/bindSite ... myInviteB).
package apistub;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static apistub.Db.d;
import static apistub.Db.fail;
import static apistub.Db.i;
import static apistub.Db.m;
import static apistub.Db.s;

final class Shop {
    private Shop() {}

    static final Set<String> SOLD = Set.of("1", "2", "3", "8");

    // ---- views ----
    /** The rounded average comment level of a site, courier or goods, or its seed level when it has no comments. */
    static String level(Db db, String key, Map<String, Object> row) {
        double sum = 0;
        int n = 0;
        for (Map<String, Object> c : db.rows("comment", key, s(row, key))) {
            sum += d(c, "level");
            n++;
        }
        return n == 0 ? s(row, "level") : "" + Math.round(sum / n);
    }

    /** Sales: the seed's figure plus what paid orders bought. */
    static String volume(Db db, Map<String, Object> g) {
        int v = i(g, "volume");
        for (Map<String, Object> o : db.rows("order", "goods_id", s(g, "goods_id"))) if (SOLD.contains(s(o, "status"))) v += i(o, "buy_num");
        return "" + v;
    }

    static Map<String, Object> goodsBrief(Db db, Map<String, Object> g) {
        return m("goods_id", s(g, "goods_id"), "site_id", s(g, "site_id"), "water_type", s(g, "water_type"), "cate_id", s(g, "cate_id"),
                "goods_name", s(g, "goods_name"), "goods_price", s(g, "goods_price"), "attr", s(g, "attr"), "volume", volume(db, g),
                "is_promotion", s(g, "is_promotion"), "cover", s(g, "cover"), "level", level(db, "goods_id", g));
    }

    static List<Map<String, Object>> goodsOf(Db db, String siteId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> g : db.rows("goods", "site_id", siteId)) out.add(goodsBrief(db, g));
        return out;
    }

    static Map<String, Object> site(Db db, String siteId) { return db.need("site", "site_id", siteId, "水站不存在"); }

    static Map<String, Object> siteView(Db db, Map<String, Object> st, Req r) {
        Map<String, Object> v = m();
        for (String k : new String[]{"site_id", "site_name", "brand", "address", "city_name", "area_name", "lon", "lat", "tel", "ensure", "cover"})
            v.put(k, s(st, k));
        v.put("water", s(st, "water_type"));
        v.put("level", level(db, "site_id", st));
        v.put("distance", Db.kmText(Db.km(r.p("lat"), r.p("lon"), st)));
        v.put("goods_list", goodsOf(db, s(st, "site_id")));
        return v;
    }

    /** Sorts rows by their distance text; unknown distances keep their order at the end. */
    static void byDistance(List<Map<String, Object>> rows) {
        rows.sort(Comparator.comparingDouble(v -> s(v, "distance").isEmpty() ? Double.MAX_VALUE : d(v, "distance")));
    }

    static Map<String, Object> binding(Db db, String mId, String siteId) {
        for (Map<String, Object> b : db.rows("binding", "m_id", mId)) if (s(b, "site_id").equals(siteId)) return b;
        return null;
    }

    // ---- Index / Rules / Other ----
    static Object Index_index(Db db, Req r) {
        List<Map<String, Object>> adverts = new ArrayList<>();
        for (Map<String, Object> a : db.t("advert")) adverts.add(m("picture", s(a, "picture"), "type", s(a, "type"), "url", s(a, "url")));
        Map<String, Object> site = m();
        for (Map<String, Object> b : db.rows("binding", "m_id", r.p("m_id"))) {
            if (!"1".equals(s(b, "is_default"))) continue;
            site = siteView(db, site(db, s(b, "site_id")), r);
        }
        return m("advert", adverts, "site", site);
    }

    private static Object rules(Db db, String name) {
        List<?> l = (List<?>) db.seedMap("rules").get(name);
        if (l == null || l.isEmpty()) throw new Db.Fail("暂无数据", "");
        return l;
    }

    static Object Rules_ruleList(Db db, Req r) { return rules(db, "ruleList"); }

    static Object Rules_codeRules(Db db, Req r) { return rules(db, "codeRules"); }

    static Object Rules_ticketRules(Db db, Req r) { return rules(db, "ticketRules"); }

    static Object Other_about(Db db, Req r) { return db.seedMap("about"); }

    static Object Other_version(Db db, Req r) { return db.seedMap("version"); }

    // ---- Site ----
    static Object Site_mySite(Db db, Req r) {
        Accounts.member(db, r.p("m_id"));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> b : db.rows("binding", "m_id", r.p("m_id"))) {
            Map<String, Object> v = siteView(db, site(db, s(b, "site_id")), r);
            v.put("is_default", s(b, "is_default"));
            out.add(v);
        }
        byDistance(out);
        return Db.page(out, r.page(), "");
    }

    static Object Site_siteList(Db db, Req r) {
        int type = r.integer("type", 0);
        String kw = r.p("keyword");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> st : db.t("site")) {
            if (!"1".equals(s(st, "water_type"))) continue;
            Map<String, Object> v = siteView(db, st, r);
            boolean match = kw.isEmpty(), promo = false;
            for (String k : new String[]{"site_name", "brand", "address", "area_name"}) match |= s(st, k).contains(kw);
            for (Map<String, Object> g : goodsOf(db, s(st, "site_id"))) {
                match |= s(g, "goods_name").contains(kw);
                promo |= "1".equals(s(g, "is_promotion"));
            }
            if (!match || type == 3 && !promo) continue;
            v.put("bind_status", binding(db, r.p("m_id"), s(st, "site_id")) == null ? "0" : "1");
            out.add(v);
        }
        if (type == 1) out.sort(Comparator.comparingDouble(v -> -d(v, "level")));
        if (type == 2 || type == 3) byDistance(out);
        return Db.page(out, r.page(), "");
    }

    static Object Site_detail(Db db, Req r) {
        Map<String, Object> st = site(db, r.p("site_id"));
        Map<String, Object> v = siteView(db, st, r);
        for (String k : new String[]{"business_time", "intro", "cer_yyzz", "cer_wszm", "is_delivery"}) v.put(k, s(st, k));
        v.put("bind_status", binding(db, r.p("m_id"), s(st, "site_id")) == null ? "0" : "1");
        List<Map<String, Object>> couriers = new ArrayList<>();
        for (Map<String, Object> c : db.rows("courier", "site_id", s(st, "site_id"))) couriers.add(courierView(db, c));
        v.put("courier_list", couriers);
        return v;
    }

    static Object Site_goodsDetail(Db db, Req r) {
        Map<String, Object> g = db.need("goods", "goods_id", r.p("goods_id"), "商品不存在");
        Map<String, Object> st = site(db, s(g, "site_id"));
        Map<String, Object> v = goodsBrief(db, g);
        v.put("prompt", s(g, "prompt"));
        v.put("intro", s(g, "intro"));
        List<Map<String, Object>> gallery = new ArrayList<>();
        for (Object img : (List<?>) g.get("gallery")) gallery.add(m("img", img));
        v.put("gallery", gallery);
        v.put("ticket", g.get("ticket"));
        v.put("site", m("site_id", s(st, "site_id"), "site_name", s(st, "site_name"), "brand", s(st, "brand"), "cover", s(st, "cover"),
                "address", s(st, "address")));
        return v;
    }

    static Object Site_goodsList(Db db, Req r) {
        List<Map<String, Object>> cates = new ArrayList<>();
        for (Map<String, Object> c : db.t("category")) cates.add(m("cate_id", s(c, "cate_id"), "name", s(c, "name")));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> g : db.t("goods")) {
            if (!"2".equals(s(g, "water_type"))) continue;
            if (!r.p("cate_id").isEmpty() && !r.p("cate_id").equals(s(g, "cate_id"))) continue;
            if (!s(g, "goods_name").contains(r.p("goods_name"))) continue;
            out.add(goodsBrief(db, g));
        }
        for (String key : new String[]{"price", "volume", "level"}) {
            String dir = r.p(key);
            if (!dir.equals("asc") && !dir.equals("desc")) continue;
            String field = key.equals("price") ? "goods_price" : key;
            Comparator<Map<String, Object>> c = Comparator.comparingDouble(v -> d(v, field));
            out.sort(dir.equals("asc") ? c : c.reversed());
            break;
        }
        // No match answers an empty first page, so the screen shows its empty view; 暂无数据 is only past the last page.
        if (out.isEmpty() && r.page() == 1) return m("cate_list", cates, "goods_list", out);
        return m("cate_list", cates, "goods_list", Db.page(out, r.page(), m("cate_list", cates, "goods_list", new ArrayList<>())));
    }

    // ---- Courier ----
    static Map<String, Object> courierView(Db db, Map<String, Object> c) {
        int count = i(c, "count");
        Set<String> users = new HashSet<>();
        for (Map<String, Object> o : db.rows("order", "c_id", s(c, "c_id"))) {
            if (!"1".equals(s(o, "status"))) continue;
            count++;
            users.add(s(o, "m_id"));
        }
        return m("c_id", s(c, "c_id"), "nickname", s(c, "nickname"), "mobile", s(c, "mobile"), "head", s(c, "head"),
                "cer_healthy", s(c, "cer_healthy"), "level", level(db, "c_id", c), "avg_time", s(c, "avg_time"), "count", "" + count,
                "user_num", "" + (i(c, "user_num") + users.size()), "site_id", s(c, "site_id"),
                "site_name", s(site(db, s(c, "site_id")), "site_name"));
    }

    static Object Courier_detail(Db db, Req r) {
        return courierView(db, db.need("courier", "c_id", r.p("c_id"), "水工不存在"));
    }

    /** Where the courier is: at the station, or on the way to the address of the order being delivered. */
    static Object Courier_location(Db db, Req r) {
        Map<String, Object> c = db.need("courier", "c_id", r.p("c_id"), "水工不存在");
        Map<String, Object> st = site(db, s(c, "site_id"));
        double lon = d(st, "lon"), lat = d(st, "lat");
        String address = s(st, "address");
        for (Map<String, Object> o : db.rows("order", "c_id", s(c, "c_id"))) {
            if (!"3".equals(s(o, "status")) || d(o, "lat") == 0) continue;
            double f = Math.min(1, (System.currentTimeMillis() - Long.parseLong(s(o, "step_at"))) / (60_000.0 * Math.max(1, d(c, "avg_time"))));
            lon += (d(o, "lon") - lon) * f;
            lat += (d(o, "lat") - lat) * f;
            address = "前往 " + s(o, "address");
        }
        return m("c_id", s(c, "c_id"), "lon", String.format(java.util.Locale.US, "%.6f", lon), "lat", String.format(java.util.Locale.US, "%.6f", lat),
                "head", s(c, "head"), "nickname", s(c, "nickname"), "mobile", s(c, "mobile"), "address", address);
    }

    static Object Courier_comment(Db db, Req r) {
        boolean byGoods = r.p("c_id").isEmpty();
        if (byGoods && r.p("goods_id").isEmpty()) throw fail("参数错误：c_id");
        List<Map<String, Object>> out = new ArrayList<>();
        List<Map<String, Object>> all = byGoods ? db.rows("comment", "goods_id", r.p("goods_id")) : db.rows("comment", "c_id", r.p("c_id"));
        for (int k = all.size() - 1; k >= 0; k--) {
            Map<String, Object> c = all.get(k), mem = db.row("member", "m_id", s(c, "m_id"));
            out.add(m("comment_id", s(c, "comment_id"), "nickname", s(mem, "nickname"), "path", s(mem, "head"), "create_time", s(c, "create_time"),
                    "content", s(c, "content"), "level", s(c, "level")));
        }
        return Db.page(out, r.page(), "");
    }

    // ---- Message ----
    static Object Message_messageList(Db db, Req r) {
        Accounts.member(db, r.p("m_id"));
        List<Map<String, Object>> all = db.rows("message", "m_id", r.p("m_id")), out = new ArrayList<>();
        for (int k = all.size() - 1; k >= 0; k--) {
            Map<String, Object> x = all.get(k);
            out.add(m("msg_id", s(x, "msg_id"), "type", s(x, "type"), "title", s(x, "title"), "content", s(x, "content"),
                    "create_time", s(x, "create_time"), "is_read", s(x, "is_read")));
        }
        return Db.page(out, r.page(), "");
    }

    static Object Message_detail(Db db, Req r) {
        Map<String, Object> x = db.need("message", "msg_id", r.p("msg_id"), "消息不存在");
        x.put("is_read", "1");
        Map<String, Object> site = m();
        if (!s(x, "site_id").isEmpty()) {
            Map<String, Object> st = site(db, s(x, "site_id"));
            Double km = Db.km(r.p("lat"), r.p("lon"), st);
            site = m("site_id", s(st, "site_id"), "site_name", s(st, "site_name"), "brand", s(st, "brand"), "address", s(st, "address"),
                    "distance", km == null ? "" : "" + Math.round(km * 1000), "cover", s(st, "cover"));
        }
        return m("msg_id", s(x, "msg_id"), "type", s(x, "type"), "title", s(x, "title"), "content", s(x, "content"),
                "create_time", s(x, "create_time"), "state", s(x, "state"), "site", m("data", site));
    }

    // ---- Member: stations and invitations ----
    static void bind(Db db, String mId, String siteId) {
        boolean first = db.rows("binding", "m_id", mId).isEmpty();
        db.insert("binding", "bind_id", "m_id", mId, "site_id", siteId, "is_default", first ? "1" : "0");
    }

    static Object Member_bindSite(Db db, Req r) {
        Accounts.member(db, r.p("m_id"));
        site(db, r.p("site_id"));
        if (binding(db, r.p("m_id"), r.p("site_id")) != null) throw fail("已绑定该水站");
        bind(db, r.p("m_id"), r.p("site_id"));
        r.message = "绑定成功";
        return "";
    }

    static Object Member_removeBind(Db db, Req r) {
        Map<String, Object> b = binding(db, r.p("m_id"), r.p("site_id"));
        if (b == null) throw fail("未绑定该水站");
        db.t("binding").remove(b);
        List<Map<String, Object>> rest = db.rows("binding", "m_id", r.p("m_id"));
        if ("1".equals(s(b, "is_default")) && !rest.isEmpty()) rest.get(0).put("is_default", "1");
        r.message = "解除绑定成功";
        return "";
    }

    static Object Member_setDefault(Db db, Req r) {
        Map<String, Object> b = binding(db, r.p("m_id"), r.p("site_id"));
        if (b == null) throw fail("未绑定该水站");
        for (Map<String, Object> o : db.rows("binding", "m_id", r.p("m_id"))) o.put("is_default", o == b ? "1" : "0");
        r.message = "设置成功";
        return "";
    }

    private static Map<String, Object> invitation(Db db, Req r) {
        Map<String, Object> x = db.need("message", "msg_id", r.p("msg_id"), "消息不存在");
        if (!"4".equals(s(x, "type")) || s(x, "site_id").isEmpty()) throw fail("该消息不是水站邀请");
        if (!r.p("m_id").isEmpty() && !r.p("m_id").equals(s(x, "m_id"))) throw fail("消息不存在");
        if (!s(x, "state").isEmpty()) throw fail("该邀请已处理");
        return x;
    }

    static Object Member_agreeBind(Db db, Req r) {
        Map<String, Object> x = invitation(db, r);
        if (binding(db, s(x, "m_id"), s(x, "site_id")) == null) bind(db, s(x, "m_id"), s(x, "site_id"));
        x.put("state", "agreed");
        x.put("is_read", "1");
        r.message = "绑定成功";
        return "";
    }

    static Object Member_refuseBind(Db db, Req r) {
        Map<String, Object> x = invitation(db, r);
        x.put("state", "refused");
        x.put("is_read", "1");
        r.message = "已拒绝";
        return "";
    }

    /** The stations the seed says the member with this mobile brought in: name, time, members bound, award and days left. */
    private static List<Map<String, Object>> invitedSites(Db db, String mobile) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> st : db.rows("site", "invite_mobile", mobile)) {
            int members = db.rows("binding", "site_id", s(st, "site_id")).size();
            long days = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(s(st, "invite_deadline")));
            out.add(m("site_name", s(st, "site_name"), "time", s(st, "invite_time"), "m_count", "" + members,
                    "award", "" + members * i(db.seedMap("award"), "site_member"), "days", "" + Math.max(0, days)));
        }
        return out;
    }

    /** The totals both tabs show: the member's invited members and the stations it brought in (from invitedSites). */
    private static Map<String, Object> inviteInfo(Db db, String mId, List<Map<String, Object>> sites) {
        int n = 0, award = 0, siteAward = 0;
        for (Map<String, Object> v : db.rows("invite", "m_id", mId)) {
            n++;
            award += i(v, "award");
        }
        for (Map<String, Object> v : sites) siteAward += i(v, "award");
        return m("member_num", "" + n, "total_num", "" + (n + sites.size()), "member_award", "" + award,
                "site_member_num", "" + sites.size(), "site_award", "" + siteAward);
    }

    static Object Member_myInviteA(Db db, Req r) {
        Map<String, Object> info = inviteInfo(db, r.p("m_id"), invitedSites(db, s(Accounts.member(db, r.p("m_id")), "mobile")));
        List<Map<String, Object>> all = db.rows("invite", "m_id", r.p("m_id")), out = new ArrayList<>();
        for (int k = all.size() - 1; k >= 0; k--)
            out.add(m("nickname", s(all.get(k), "nickname"), "confirm_time", s(all.get(k), "confirm_time"), "award", s(all.get(k), "award")));
        return m("info", info, "list", Db.page(out, r.page(), m("info", info, "list", new ArrayList<>())));
    }

    static Object Member_myInviteB(Db db, Req r) {
        List<Map<String, Object>> sites = invitedSites(db, s(Accounts.member(db, r.p("m_id")), "mobile"));
        Map<String, Object> info = inviteInfo(db, r.p("m_id"), sites);
        return m("info", info, "list", Db.page(sites, r.page(), m("info", info, "list", new ArrayList<>())));
    }
}
