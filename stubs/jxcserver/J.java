// Stand-in replacement of the app's server, used by the tests and the start command: small JSON
// helpers (build objects, read members, page lists into the app's {current,total,pages,size,records}).
package jxcserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collection;
import java.util.List;

final class J {
    private J() {
    }

    static JsonElement el(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Collection) {
            JsonArray a = new JsonArray();
            for (Object x : (Collection<?>) v) a.add(el(x));
            return a;
        }
        return new JsonPrimitive(String.valueOf(v));
    }

    /** o("a", 1, "b", "x") builds {"a":1,"b":"x"}; null values are left out. */
    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) put(o, (String) kv[i], kv[i + 1]);
        return o;
    }

    static JsonObject put(JsonObject o, String k, Object v) {
        if (v == null) o.remove(k);
        else o.add(k, el(v));
        return o;
    }

    static JsonArray arr(Collection<?> items) {
        return el(items).getAsJsonArray();
    }

    static String s(JsonObject o, String k) {
        if (o == null) return null;
        JsonElement e = o.get(k);
        if (e == null || e.isJsonNull()) return null;
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static String s(JsonObject o, String k, String dflt) {
        String v = s(o, k);
        return v == null || v.isEmpty() ? dflt : v;
    }

    static double d(JsonObject o, String k) {
        String v = s(o, k);
        if (v == null || v.isEmpty()) return 0;
        try {
            return Double.parseDouble(v);
        } catch (NumberFormatException e) {
            throw ApiError.bad("字段 " + k + " 不是数字: " + v);
        }
    }

    static int i(JsonObject o, String k) {
        return (int) Math.round(d(o, k));
    }

    static JsonObject obj(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    static JsonArray a(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        if (e == null || e.isJsonNull()) return new JsonArray();
        if (e.isJsonArray()) return e.getAsJsonArray();
        if (e.isJsonPrimitive()) {
            try {
                JsonElement p = com.google.gson.JsonParser.parseString(e.getAsString());
                if (p.isJsonArray()) return p.getAsJsonArray();
            } catch (RuntimeException ignored) {
                // not JSON
            }
        }
        throw ApiError.bad("字段 " + k + " 不是数组");
    }

    static JsonObject copy(JsonObject o) {
        return o.deepCopy();
    }

    /** Money rounded to 2 places. */
    static double money(double v) {
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    static String moneyStr(double v) {
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** One page of a list in the shape the app's page beans read. pageNum starts at 1. */
    static JsonObject page(List<? extends JsonElement> all, int pageNum, int pageSize) {
        if (pageNum < 1) pageNum = 1;
        if (pageSize < 1) pageSize = 10;
        int total = all.size();
        int from = Math.min(total, (pageNum - 1) * pageSize);
        int to = Math.min(total, from + pageSize);
        JsonArray records = new JsonArray();
        for (JsonElement e : all.subList(from, to)) records.add(e);
        return o("current", pageNum, "size", pageSize, "total", total,
                "pages", (total + pageSize - 1) / pageSize, "records", records);
    }

    static boolean contains(String hay, String needle) {
        return hay != null && needle != null && hay.toLowerCase().contains(needle.toLowerCase());
    }

    /** True when any of the object's members named in keys contains the keyword. */
    static boolean match(JsonObject o, String kw, String... keys) {
        if (kw == null || kw.isEmpty()) return true;
        for (String k : keys) if (contains(s(o, k), kw)) return true;
        return false;
    }
}
