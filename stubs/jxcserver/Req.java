// Stand-in replacement of the app's server, used by the tests and the start command: one parsed
// request (path parameters, query, form-urlencoded fields, JSON body, multipart parts) with typed
// getters that turn bad input into success:false answers.
package jxcserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Parses a request once, in the constructor: first the query string, then a non-empty body as form
 * fields, as multipart parts or, for any other content type, as JSON, throwing ApiError.bad when
 * that JSON does not parse. The getters search these sources through str in a fixed order,
 * starting with path parameters, which are filled outside the constructor. opt, need and the
 * numeric getters build on str, so a blank value or the text null counts as absent. Numbers are
 * parsed as doubles, and intOpt cuts off the fraction toward zero.
 */
final class Req {
    /** One multipart part: a text field, or a file when filename is set. */
    static final class Part {
        final String name;
        final String filename;
        final String contentType;
        final byte[] data;

        Part(String name, String filename, String contentType, byte[] data) {
            this.name = name;
            this.filename = filename;
            this.contentType = contentType;
            this.data = data;
        }

        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }

        /** A file part: it has a filename, or a content type that is not text or JSON. */
        boolean isFile() {
            if (filename != null) return true;
            if (contentType == null) return false;
            String ct = contentType.toLowerCase();
            return !(ct.startsWith("text/") || ct.contains("json") || ct.contains("x-www-form-urlencoded"));
        }
    }

    final String method;
    final String path;
    final Map<String, String> pathParams = new LinkedHashMap<>();
    final Map<String, List<String>> query = new LinkedHashMap<>();
    final Map<String, List<String>> form = new LinkedHashMap<>();
    final List<Part> parts = new ArrayList<>();
    JsonElement json;
    final String token;
    /** Set by the router for endpoints that need a session. */
    Db.Session session;

    Req(String method, String path, String rawQuery, String contentType, byte[] body, String token) {
        this.method = method;
        this.path = path;
        this.token = token;
        parseUrlEncoded(rawQuery, query);
        String ct = contentType == null ? "" : contentType.toLowerCase();
        if (body.length > 0) {
            if (ct.startsWith("application/x-www-form-urlencoded")) {
                parseUrlEncoded(new String(body, StandardCharsets.UTF_8), form);
            } else if (ct.startsWith("multipart/")) {
                parseMultipart(contentType, body);
            } else {
                String text = new String(body, StandardCharsets.UTF_8).trim();
                if (!text.isEmpty()) {
                    try {
                        json = JsonParser.parseString(text);
                    } catch (RuntimeException e) {
                        throw ApiError.bad("请求数据格式错误: " + e.getMessage());
                    }
                }
            }
        }
    }

    private static void parseUrlEncoded(String s, Map<String, List<String>> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            k = URLDecoder.decode(k, StandardCharsets.UTF_8);
            v = URLDecoder.decode(v, StandardCharsets.UTF_8);
            into.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
    }

    private void parseMultipart(String contentType, byte[] body) {
        String boundary = null;
        for (String p : contentType.split(";")) {
            p = p.trim();
            if (p.toLowerCase().startsWith("boundary=")) {
                boundary = p.substring(9);
                if (boundary.startsWith("\"") && boundary.endsWith("\"")) boundary = boundary.substring(1, boundary.length() - 1);
            }
        }
        if (boundary == null) throw ApiError.bad("multipart 请求缺少 boundary");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break; // closing delimiter
            if (start + 1 < body.length && body[start] == '\r' && body[start + 1] == '\n') start += 2;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int dataStart = headerEnd + 4;
            int next = indexOf(body, delim, dataStart);
            if (next < 0) break;
            int dataEnd = next;
            if (dataEnd >= 2 && body[dataEnd - 2] == '\r' && body[dataEnd - 1] == '\n') dataEnd -= 2;
            String name = null, filename = null, ctype = null;
            for (String h : headers.split("\r\n")) {
                String lower = h.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    name = headerParam(h, "name");
                    filename = headerParam(h, "filename");
                } else if (lower.startsWith("content-type:")) {
                    ctype = h.substring(13).trim();
                }
            }
            byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
            System.arraycopy(body, dataStart, data, 0, data.length);
            if (name != null) parts.add(new Part(name, filename, ctype, data));
            pos = next;
        }
    }

    private static String headerParam(String header, String key) {
        for (String seg : header.split(";")) {
            seg = seg.trim();
            if (seg.startsWith(key + "=")) {
                String v = seg.substring(key.length() + 1);
                if (v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2) v = v.substring(1, v.length() - 1);
                return v;
            }
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- getters

    JsonObject body() {
        if (json != null && json.isJsonObject()) return json.getAsJsonObject();
        return new JsonObject();
    }

    /** A parameter from the path, form fields, text parts, JSON body (top level) or query, in that order. */
    String str(String name) {
        String v = pathParams.get(name);
        if (v != null) return v;
        List<String> l = form.get(name);
        if (l != null && !l.isEmpty()) return l.get(0);
        for (Part p : parts) if (p.name.equals(name) && !p.isFile()) return p.text();
        if (json != null && json.isJsonObject()) {
            JsonElement e = json.getAsJsonObject().get(name);
            if (e != null && !e.isJsonNull()) return e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }
        l = query.get(name);
        if (l != null && !l.isEmpty()) return l.get(0);
        return null;
    }

    /** Like str, but blank counts as absent and the value is trimmed. */
    String opt(String name) {
        String v = str(name);
        if (v == null) return null;
        v = v.trim();
        return v.isEmpty() || v.equals("null") ? null : v;
    }

    String need(String name, String label) {
        String v = opt(name);
        if (v == null) throw ApiError.bad(label + "不能为空");
        return v;
    }

    /** All values of a repeated query or form parameter (e.g. ids=1&ids=2), also split on commas. */
    List<String> all(String name) {
        List<String> out = new ArrayList<>();
        List<String> src = new ArrayList<>();
        if (query.get(name) != null) src.addAll(query.get(name));
        if (form.get(name) != null) src.addAll(form.get(name));
        for (String s : src) for (String x : s.split(",")) if (!x.trim().isEmpty()) out.add(x.trim());
        return out;
    }

    Integer intOpt(String name) {
        String v = opt(name);
        if (v == null) return null;
        try {
            return (int) Double.parseDouble(v);
        } catch (NumberFormatException e) {
            throw ApiError.bad("参数 " + name + " 不是数字: " + v);
        }
    }

    int intOr(String name, int dflt) {
        Integer v = intOpt(name);
        return v == null ? dflt : v;
    }

    Double dblOpt(String name) {
        String v = opt(name);
        if (v == null) return null;
        try {
            return Double.parseDouble(v);
        } catch (NumberFormatException e) {
            throw ApiError.bad("参数 " + name + " 不是数字: " + v);
        }
    }

    double dblOr(String name, double dflt) {
        Double v = dblOpt(name);
        return v == null ? dflt : v;
    }

    /** A JSON array given as a JSON body member or as a JSON string in a form field. */
    JsonArray array(String name) {
        if (json != null && json.isJsonObject()) {
            JsonElement e = json.getAsJsonObject().get(name);
            if (e != null && e.isJsonArray()) return e.getAsJsonArray();
        }
        String s = opt(name);
        if (s == null) return new JsonArray();
        try {
            JsonElement e = JsonParser.parseString(s);
            if (e.isJsonArray()) return e.getAsJsonArray();
        } catch (RuntimeException ignored) {
            // fall through
        }
        throw ApiError.bad("参数 " + name + " 不是 JSON 数组");
    }

    List<Part> files() {
        List<Part> out = new ArrayList<>();
        for (Part p : parts) if (p.isFile()) out.add(p);
        return out;
    }

    static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) bo.write(buf, 0, n);
        return bo.toByteArray();
    }
}
