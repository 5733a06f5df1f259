// Part of the API stand-in server (stubs/api): the in-memory state (tables of rows), the seed loader and shared helpers.
package apistub;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Db {
    /** An answer with flag "error": its message and data. */
    static final class Fail extends RuntimeException {
        final Object data;
        Fail(String message, Object data) { super(message, null, false, false); this.data = data; }
    }

    static final String[] SEED_TABLES = {"category", "advert", "site", "goods", "courier"};
    static final SecureRandom RND = new SecureRandom();

    final String seedPath;
    /** Top-level seed objects: version, about, score_rate, award, pay, rules, pages, welcome, head. */
    Map<String, Object> seed;
    final Map<String, List<Map<String, Object>>> tables = new LinkedHashMap<>();
    final Map<String, Integer> counters = new LinkedHashMap<>();
    final Map<String, String> lastCodes = new LinkedHashMap<>();
    final Map<String, byte[]> uploads = new LinkedHashMap<>();
    final List<ApiServer.Request> requests = new ArrayList<>();
    /** Orders step on by themselves after this many seconds in a delivery status (0 = only when asked). */
    long stepSeconds = Long.getLong("apistub.stepSeconds", 0L);

    Db(String seedPath) {
        this.seedPath = seedPath;
        reset();
    }

    @SuppressWarnings("unchecked")
    void reset() {
        try {
            seed = (Map<String, Object>) Json.parse(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8));
        } catch (java.io.IOException e) {
            throw new IllegalStateException("API stand-in: cannot read the seed " + seedPath, e);
        }
        tables.clear();
        counters.clear();
        lastCodes.clear();
        uploads.clear();
        requests.clear();
        for (String t : SEED_TABLES) {
            List<Map<String, Object>> rows = t(t);
            for (Object o : (List<Object>) seed.remove(t)) rows.add((Map<String, Object>) o);
        }
    }

    // ---- tables ----
    List<Map<String, Object>> t(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    Map<String, Object> row(String table, String key, String value) {
        for (Map<String, Object> r : t(table)) if (value != null && value.equals(s(r, key))) return r;
        return null;
    }

    Map<String, Object> need(String table, String key, String value, String message) {
        Map<String, Object> r = row(table, key, value);
        if (r == null) throw fail(message);
        return r;
    }

    List<Map<String, Object>> rows(String table, String key, String value) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : t(table)) if (value != null && value.equals(s(r, key))) out.add(r);
        return out;
    }

    /** Adds a row with a fresh id under idKey (1, 2, 3 ... per table) and a create_time. */
    Map<String, Object> insert(String table, String idKey, Object... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        if (idKey != null) {
            int n = counters.merge(table, 1, Integer::sum);
            r.put(idKey, String.valueOf(n));
        }
        r.putAll(m(kv));
        r.putIfAbsent("create_time", now());
        t(table).add(r);
        return r;
    }

    /** A log entry of a member's wallet, points, tickets or barrels: sign "+" or "-", amount, what for. */
    void log(String table, Object mId, String sign, String amount, String payName, Object... more) {
        Map<String, Object> r = insert(table, "log_id", "m_id", mId, "sign", sign, "pay_fee", amount, "pay_name", payName);
        r.putAll(m(more));
    }

    @SuppressWarnings("unchecked")
    Map<String, Object> seedMap(String key) { return (Map<String, Object>) seed.get(key); }

    // ---- values ----
    static Map<String, Object> m(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int k = 0; k + 1 < kv.length; k += 2) r.put((String) kv[k], kv[k + 1]);
        return r;
    }

    static String s(Map<String, Object> r, String key) {
        Object v = r == null ? null : r.get(key);
        return v == null ? "" : String.valueOf(v);
    }

    static double d(Map<String, Object> r, String key) { return num(s(r, key)); }

    static int i(Map<String, Object> r, String key) { return (int) Math.round(num(s(r, key))); }

    static double num(String v) {
        try {
            return v == null || v.trim().isEmpty() ? 0 : Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String money(double v) { return String.format(Locale.US, "%.2f", Math.round(v * 100) / 100.0); }

    static double round2(double v) { return Math.round(v * 100) / 100.0; }

    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    static Fail fail(String message) { return new Fail(message, ""); }

    static String sha256(String text) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String random(String alphabet, int n) {
        StringBuilder b = new StringBuilder();
        for (int k = 0; k < n; k++) b.append(alphabet.charAt(RND.nextInt(alphabet.length())));
        return b.toString();
    }

    /** Great-circle distance in km between a place (lat, lon text) and a row with lat/lon; null if the place is unknown. */
    static Double km(String lat, String lon, Map<String, Object> r) {
        double la, lo;
        try {
            la = Double.parseDouble(lat.trim());
            lo = Double.parseDouble(lon.trim());
        } catch (RuntimeException e) {
            return null;
        }
        if (Math.abs(la) < 1e-6 && Math.abs(lo) < 1e-6 || Math.abs(la) > 90 || Math.abs(lo) > 180) return null;
        double la2 = Math.toRadians(d(r, "lat")), la1 = Math.toRadians(la);
        double dla = la2 - la1, dlo = Math.toRadians(d(r, "lon") - lo);
        double h = Math.sin(dla / 2) * Math.sin(dla / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dlo / 2) * Math.sin(dlo / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    /** Distance text in km with one decimal ("1.2"), or "" when the place is unknown. */
    static String kmText(Double km) { return km == null ? "" : String.format(Locale.US, "%.1f", km); }

    /** Page p (from 1) of 10 rows; an empty page answers 暂无数据 with the given data. */
    static <T> List<T> page(List<T> all, int p, Object emptyData) {
        int from = (Math.max(p, 1) - 1) * 10;
        if (from >= all.size()) throw new Fail("暂无数据", emptyData);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + 10)));
    }
}
