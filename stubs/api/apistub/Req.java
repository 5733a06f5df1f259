// Part of the API stand-in server (stubs/api): one request's parameters from the query string, a form body or a multipart body.
package apistub;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

final class Req {
    static final class Upload {
        final String filename;
        final byte[] bytes;
        Upload(String filename, byte[] bytes) { this.filename = filename; this.bytes = bytes; }
    }

    final String method, path, module, action;
    final Map<String, String> params = new LinkedHashMap<>();
    final Map<String, Upload> files = new LinkedHashMap<>();
    /** The answer's message; handlers set it when the default does not fit. */
    String message = "请求成功";

    Req(String method, String path, String query, String contentType, byte[] body) {
        this.method = method;
        this.path = path;
        String[] seg = path.replaceFirst("^/(index\\.php/)?", "").split("/");
        module = seg.length > 0 ? seg[0] : "";
        action = seg.length > 1 ? seg[1] : "";
        form(query);
        String ct = contentType == null ? "" : contentType.toLowerCase();
        if (ct.startsWith("multipart/form-data")) multipart(contentType, body);
        else if (body.length > 0 && !ct.startsWith("application/json")) form(new String(body, StandardCharsets.UTF_8));
    }

    static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private void form(String text) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private void multipart(String contentType, byte[] body) {
        String boundary = contentType.replaceFirst("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
        // ISO-8859-1 maps bytes to chars one to one, so offsets in the text are offsets in the body.
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String headers = part.substring(0, head);
            String content = part.substring(head + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            String name = headers.replaceFirst("(?is).*\\bname=\"([^\"]*)\".*", "$1");
            if (name.equals(headers)) continue;
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (headers.matches("(?is).*\\bfilename=\".*")) {
                String fn = headers.replaceFirst("(?is).*\\bfilename=\"([^\"]*)\".*", "$1");
                files.put(name, new Upload(new String(fn.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8), bytes));
                params.put(name, fn);
            } else {
                params.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    /** The parameter, trimmed; "" when absent or sent as the text "null". */
    String p(String key) {
        String v = params.get(key);
        return v == null || v.trim().equals("null") ? "" : v.trim();
    }

    /** The parameter, or an error answer with the message when it is empty. */
    String need(String key, String message) {
        String v = p(key);
        if (v.isEmpty()) throw Db.fail(message);
        return v;
    }

    /** An integer parameter; an error answer when it is present but not a number. */
    int integer(String key, int dflt) {
        String v = p(key);
        if (v.isEmpty()) return dflt;
        try {
            return (int) Math.round(Double.parseDouble(v));
        } catch (NumberFormatException e) {
            throw Db.fail("参数错误：" + key);
        }
    }

    /** The page number: p, page or q as the caller sends it, 1 when absent. */
    int page() {
        for (String k : new String[]{"p", "page", "q"}) if (!p(k).isEmpty()) return Math.max(1, integer(k, 1));
        return 1;
    }
}
