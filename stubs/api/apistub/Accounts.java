// Part of the API stand-in server (stubs/api): accounts (RegisterLog/*), the member's profile and addresses (Member/*).
package apistub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static apistub.Db.fail;
import static apistub.Db.m;
import static apistub.Db.s;

final class Accounts {
    private static final long CODE_TTL = 10 * 60_000L, CHECKED_TTL = 30 * 60_000L;
    static final String IMG = "http://api.water-app.example/";

    private Accounts() {}

    static Map<String, Object> member(Db db, String mId) {
        if (mId.isEmpty()) throw fail("请先登录");
        return db.need("member", "m_id", mId, "用户不存在");
    }

    /** The user-info map the app keeps after logging in (every value a string). */
    static Map<String, Object> userInfo(Db db, Map<String, Object> mem) {
        Map<String, Object> u = m();
        for (String k : new String[]{"m_id", "account", "mobile", "nickname", "head", "sex", "age", "login_type", "openid",
                "my_code", "balance", "score", "create_time"}) u.put(k, s(mem, k));
        boolean unread = false;
        for (Map<String, Object> msg : db.rows("message", "m_id", s(mem, "m_id"))) unread |= "0".equals(s(msg, "is_read"));
        u.put("is_no_read", unread ? "1" : "0");
        return u;
    }

    private static String mobile(Req r, String key) {
        String v = r.need(key, "请输入手机号");
        if (!v.matches("1\\d{10}")) throw fail("手机号格式不正确");
        return v;
    }

    private static int codeType(Req r) {
        int t = r.integer("type", 0);
        if (t < 1 || t > 3) throw fail("验证码类型错误");
        return t;
    }

    private static Map<String, Object> lastCode(Db db, String mobile, int type, String state) {
        Map<String, Object> found = null;
        for (Map<String, Object> c : db.rows("code", "mobile", mobile))
            if (s(c, "type").equals("" + type) && s(c, "state").equals(state)) found = c;
        return found;
    }

    /** Uses up a code checked for this mobile and type within the last 30 minutes. */
    private static void useChecked(Db db, String mobile, int type) {
        Map<String, Object> c = lastCode(db, mobile, type, "checked");
        if (c == null || System.currentTimeMillis() - Long.parseLong(s(c, "checked_at")) > CHECKED_TTL) throw fail("请先验证手机号");
        c.put("state", "done");
    }

    private static String password(Req r) {
        String pwd = r.need("pwd", "请输入密码");
        if (pwd.length() < 6) throw fail("密码不能少于6位");
        if (!pwd.equals(r.p("re_pwd"))) throw fail("两次输入的密码不一致");
        return Db.sha256(pwd);
    }

    // ---- RegisterLog ----
    static Object RegisterLog_sendVerify(Db db, Req r) {
        int type = codeType(r);
        String mobile = mobile(r, "mobile");
        boolean exists = db.row("member", "mobile", mobile) != null;
        if (type != 2 && exists) throw fail("该手机号已注册");
        if (type == 2 && !exists) throw fail("该手机号未注册");
        for (Map<String, Object> c : db.rows("code", "mobile", mobile))
            if (s(c, "type").equals("" + type) && s(c, "state").equals("sent")) c.put("state", "replaced");
        String code = Db.random("0123456789", 6);
        db.insert("code", "code_id", "mobile", mobile, "type", "" + type, "code", code, "state", "sent",
                "sent_at", "" + System.currentTimeMillis());
        db.lastCodes.put(mobile, code);
        System.out.println("[sms] " + mobile + " type " + type + ": " + code);
        r.message = "验证码已发送";
        return "";
    }

    static Object RegisterLog_checkVerify(Db db, Req r) {
        int type = codeType(r);
        String mobile = mobile(r, "account");
        String verify = r.need("verify", "请输入验证码");
        Map<String, Object> c = lastCode(db, mobile, type, "sent");
        if (c == null || !s(c, "code").equals(verify)) throw fail("验证码错误");
        if (System.currentTimeMillis() - Long.parseLong(s(c, "sent_at")) > CODE_TTL) throw fail("验证码已过期");
        c.put("state", "checked");
        c.put("checked_at", "" + System.currentTimeMillis());
        r.message = "验证成功";
        return "";
    }

    static Object RegisterLog_toRegister(Db db, Req r) {
        String account = mobile(r, "account");
        String openid = r.p("openid"), loginType = r.p("login_type");
        if (!openid.isEmpty() && !loginType.matches("[123]")) throw fail("登录方式错误");
        String hash = password(r);
        if (db.row("member", "mobile", account) != null) throw fail("该手机号已注册");
        if (!openid.isEmpty() && db.row("member", "openid_" + loginType, openid) != null) throw fail("该第三方账号已绑定");
        Map<String, Object> inviter = null;
        if (!r.p("code").isEmpty()) {
            inviter = db.row("member", "my_code", r.p("code").toUpperCase());
            if (inviter == null) throw fail("邀请码不存在");
        }
        useChecked(db, account, openid.isEmpty() ? 1 : 3);
        String myCode;
        do {
            myCode = Db.random("ABCDEFGHJKLMNPQRSTUVWXYZ23456789", 6);
        } while (db.row("member", "my_code", myCode) != null);
        String nickname = r.p("nickname").isEmpty() ? "用户" + account.substring(7) : r.p("nickname");
        Map<String, Object> mem = db.insert("member", "m_id", "account", account, "mobile", account, "pwd", hash,
                "nickname", nickname, "head", s(db.seed, "head"), "sex", "0", "age", "", "my_code", myCode,
                "balance", "0.00", "score", "0", "inviter", inviter == null ? "" : s(inviter, "m_id"),
                "openid_1", "", "openid_2", "", "openid_3", "", "login_type", "", "openid", "");
        if (!openid.isEmpty()) mem.put("openid_" + loginType, openid);
        if (inviter != null) {
            int award = Db.i(db.seedMap("award"), "invite");
            inviter.put("score", "" + (Db.i(inviter, "score") + award));
            db.log("score_log", s(inviter, "m_id"), "+", "" + award, "邀请会员奖励");
            db.insert("invite", "invite_id", "m_id", s(inviter, "m_id"), "invitee", s(mem, "m_id"), "nickname", nickname,
                    "award", "" + award, "confirm_time", Db.now());
        }
        for (Object o : (List<?>) db.seed.get("welcome")) {
            Map<?, ?> w = (Map<?, ?>) o;
            db.insert("message", "msg_id", "m_id", s(mem, "m_id"), "type", w.get("type"), "title", w.get("title"),
                    "content", w.get("content"), "site_id", w.get("site_id") == null ? "" : w.get("site_id"), "is_read", "0", "state", "");
        }
        r.message = "注册成功";
        return userInfo(db, mem);
    }

    static Object RegisterLog_toLogin(Db db, Req r) {
        String account = r.need("account", "请输入账号");
        String pwd = r.need("pwd", "请输入密码");
        Map<String, Object> mem = db.row("member", "account", account);
        if (mem == null) throw fail("账号不存在");
        if (!s(mem, "pwd").equals(Db.sha256(pwd))) throw fail("密码错误");
        mem.put("login_type", "");
        mem.put("openid", "");
        r.message = "登录成功";
        return userInfo(db, mem);
    }

    static Object RegisterLog_otherLogin(Db db, Req r) {
        String openid = r.need("openid", "第三方账号信息缺失");
        String loginType = r.p("login_type");
        if (!loginType.matches("[123]")) throw fail("登录方式错误");
        Map<String, Object> mem = db.row("member", "openid_" + loginType, openid);
        if (mem == null) throw new Db.Fail("请先绑定手机号", "go_register");
        mem.put("login_type", loginType);
        mem.put("openid", openid);
        r.message = "登录成功";
        return userInfo(db, mem);
    }

    static Object RegisterLog_savePwd(Db db, Req r) {
        int type = r.integer("type", 0);
        Map<String, Object> mem;
        if (type == 1) {
            mem = member(db, r.p("m_id"));
            if (!s(mem, "pwd").equals(Db.sha256(r.p("basis")))) throw fail("原密码错误");
            mem.put("pwd", password(r));
        } else if (type == 2) {
            String account = r.need("basis", "请输入手机号");
            mem = db.row("member", "account", account);
            if (mem == null) throw fail("该手机号未注册");
            String hash = password(r);
            useChecked(db, account, 2);
            mem.put("pwd", hash);
        } else {
            throw fail("参数错误：type");
        }
        r.message = "密码修改成功";
        return "";
    }

    // ---- Member: profile ----
    static Object Member_info(Db db, Req r) {
        Map<String, Object> mem = r.p("m_id").isEmpty() && !r.p("openid").isEmpty()
                ? db.row("member", "openid_" + r.p("login_type"), r.p("openid")) : null;
        return userInfo(db, mem != null ? mem : member(db, r.p("m_id")));
    }

    static Object Member_saveName(Db db, Req r) {
        Map<String, Object> mem = member(db, r.p("m_id"));
        String name = r.need("nickname", "昵称不能为空");
        if (name.length() > 20) throw fail("昵称不能超过20个字");
        mem.put("nickname", name);
        r.message = "修改成功";
        return "";
    }

    static Object Member_saveSex(Db db, Req r) {
        Map<String, Object> mem = member(db, r.p("m_id"));
        if (!r.p("sex").matches("[12]")) throw fail("参数错误：sex");
        mem.put("sex", r.p("sex"));
        r.message = "修改成功";
        return "";
    }

    static Object Member_saveAge(Db db, Req r) {
        Map<String, Object> mem = member(db, r.p("m_id"));
        if (!r.p("age").matches("\\d{1,3}") || Integer.parseInt(r.p("age")) > 150) throw fail("请输入正确的年龄");
        mem.put("age", "" + Integer.parseInt(r.p("age")));
        r.message = "修改成功";
        return "";
    }

    static Object Member_saveHead(Db db, Req r) {
        Map<String, Object> mem = member(db, r.p("m_id"));
        Req.Upload up = r.files.get("Head");
        if (up == null && !r.files.isEmpty()) up = r.files.values().iterator().next();
        if (up == null || up.bytes.length == 0) throw fail("请选择头像图片");
        String ext = up.filename.matches(".*\\.[A-Za-z0-9]{1,5}") ? up.filename.substring(up.filename.lastIndexOf('.')).toLowerCase() : ".jpg";
        String name = "head_" + s(mem, "m_id") + "_" + (db.uploads.size() + 1) + ext;
        db.uploads.put(name, up.bytes);
        String url = IMG + "uploads/" + name;
        mem.put("head", url);
        r.message = "上传成功";
        return m("abs_url", url);
    }

    // ---- Member: addresses ----
    private static Map<String, Object> addressView(Map<String, Object> a) {
        Map<String, Object> v = m();
        for (String k : new String[]{"address_id", "name", "mobile", "province", "city", "area", "address", "tag", "lon", "lat", "is_default"})
            v.put(k, s(a, k));
        return v;
    }

    private static String place(String v) { return v.replace("市", "").replace("省", ""); }

    /** Fills an address row from the request; "provice" is how Member/editAddress spells it. */
    private static void fillAddress(Db db, Req r, Map<String, Object> a, String provinceKey) {
        String name = r.need("name", "请填写联系人");
        String mobile = r.need("mobile", "请填写联系电话");
        if (!mobile.matches("[0-9-]{7,13}")) throw fail("联系电话格式不正确");
        String address = r.need("address", "请填写详细地址");
        a.putAll(m("name", name, "mobile", mobile, "address", address, "tag", r.p("tag"), "province", place(r.p(provinceKey)),
                "city", place(r.p("city")), "area", r.p("area"), "lon", r.p("lon"), "lat", r.p("lat")));
        if ("1".equals(r.p("is_default"))) {
            for (Map<String, Object> o : db.rows("address", "m_id", s(a, "m_id"))) o.put("is_default", "0");
            a.put("is_default", "1");
        }
    }

    static Map<String, Object> defaultAddress(Db db, String mId) {
        List<Map<String, Object>> all = db.rows("address", "m_id", mId);
        for (Map<String, Object> a : all) if ("1".equals(s(a, "is_default"))) return a;
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    static Object Member_myAddress(Db db, Req r) {
        member(db, r.p("m_id"));
        List<Map<String, Object>> out = new ArrayList<>();
        Map<String, Object> def = defaultAddress(db, r.p("m_id"));
        if (def != null) out.add(addressView(def));
        List<Map<String, Object>> all = db.rows("address", "m_id", r.p("m_id"));
        for (int k = all.size() - 1; k >= 0; k--) if (all.get(k) != def) out.add(addressView(all.get(k)));
        return Db.page(out, r.page(), "");
    }

    static Object Member_addAddress(Db db, Req r) {
        member(db, r.p("m_id"));
        Map<String, Object> a = m("m_id", r.p("m_id"), "is_default", "0");
        fillAddress(db, r, a, "province");
        if (db.rows("address", "m_id", r.p("m_id")).isEmpty()) a.put("is_default", "1");
        Map<String, Object> row = db.insert("address", "address_id");
        row.putAll(a);
        r.message = "添加成功";
        return s(row, "address_id");
    }

    static Object Member_editAddress(Db db, Req r) {
        Map<String, Object> a = db.need("address", "address_id", r.p("address_id"), "地址不存在");
        if (!r.p("m_id").isEmpty() && !r.p("m_id").equals(s(a, "m_id"))) throw fail("地址不存在");
        fillAddress(db, r, a, "provice");
        r.message = "修改成功";
        return "";
    }

    static Object Member_addressInfo(Db db, Req r) {
        return addressView(db.need("address", "address_id", r.p("address_id"), "地址不存在"));
    }

    static Object Member_deleteAddress(Db db, Req r) {
        Map<String, Object> a = db.need("address", "address_id", r.p("address_id"), "地址不存在");
        db.t("address").remove(a);
        List<Map<String, Object>> rest = db.rows("address", "m_id", s(a, "m_id"));
        if ("1".equals(s(a, "is_default")) && !rest.isEmpty()) rest.get(rest.size() - 1).put("is_default", "1");
        r.message = "删除成功";
        return "";
    }
}
