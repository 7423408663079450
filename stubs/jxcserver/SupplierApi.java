// Stand-in replacement of the app's server, used by the tests and the start command: suppliers
// (add, edit, enable/disable, list, detail), their purchase records and purchased goods computed
// from purchase orders and returns, bank dictionary use, and import from the phone book.
package jxcserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class SupplierApi {
    private final Db db;

    private SupplierApi(JxcServer srv) {
        this.db = srv.db;
    }

    static void register(JxcServer s) {
        SupplierApi a = new SupplierApi(s);
        int W = JxcServer.WRITE;
        s.route("POST", "/v2/supplier/supplier", W, (r, st) -> a.add(r, st));
        s.route("PUT", "/v2/supplier/supplier/{id}", W, (r, st) -> a.update(r, st));
        s.route("PUT", "/v2/supplier/updateStatus", W, (r, st) -> a.status(r, st));
        s.route("GET", "/v2/supplier/list", 0, (r, st) -> a.list(r, st));
        s.route("GET", "/v2/supplier/supplierDetail/{id}", 0, (r, st) -> a.detail(st, a.need(st, r.str("id"))));
        s.route("GET", "/v2/supplier/supplierPurchaseRecords/{id}", 0, (r, st) -> a.records(st, a.need(st, r.str("id"))));
        s.route("GET", "/v2/supplier/supplierPurchaseGoodsRecords/{id}", 0, (r, st) -> a.goods(r, st));
        s.route("POST", "/v2/supplier/importByTelBook", W, (r, st) -> a.importBook(r, st));
    }

    private JsonObject need(Store st, String id) {
        JsonObject s = id == null ? null : st.suppliers.get(id);
        if (s == null) throw ApiError.notFound("供应商");
        return s;
    }

    private static final String[] FIELDS = {"supplierName", "shortName", "contactName", "contactPhone", "contactTel",
            "wechatCode", "provinceId", "provinceName", "cityId", "cityName", "districtId", "districtName", "detailedAddress",
            "address", "remarks", "website", "accountInfo"};

    private void fill(Store st, JsonObject s, JsonObject in, boolean adding) {
        for (String k : FIELDS) if (in.has(k) && !in.get(k).isJsonNull()) s.add(k, in.get(k));
        String name = J.s(s, "supplierName");
        if (name == null || name.isBlank()) throw ApiError.bad("供应商名称不能为空");
        if (name.length() > 50) throw ApiError.bad("供应商名称不能超过50个字");
        for (JsonObject x : st.suppliers.values()) {
            if (!J.s(x, "id").equals(J.s(s, "id")) && name.equals(J.s(x, "supplierName"))) throw ApiError.bad("供应商名称已存在");
        }
        String phone = J.s(s, "contactPhone");
        if (phone != null && !phone.isEmpty() && !phone.matches("1\\d{10}")) throw ApiError.bad("联系电话格式错误");
        JsonObject acc = J.obj(s, "accountInfo");
        if (acc != null && J.s(acc, "id") == null) J.put(acc, "id", db.nextId());
        J.put(s, "updateTime", db.now());
    }

    private Object add(Req r, Store st) {
        String id = db.nextId();
        JsonObject s = J.o("id", id, "status", 1, "createTime", db.now(), "storeId", st.id);
        fill(st, s, r.body(), true);
        st.suppliers.put(id, s);
        return detail(st, s);
    }

    private Object update(Req r, Store st) {
        JsonObject s = need(st, r.str("id"));
        JsonObject backup = s.deepCopy();
        try {
            fill(st, s, r.body(), false);
        } catch (ApiError e) {
            st.suppliers.put(J.s(backup, "id"), backup);
            throw e;
        }
        return detail(st, s);
    }

    private Object status(Req r, Store st) {
        JsonObject s = need(st, r.need("id", "供应商ID"));
        Integer v = r.intOpt("status");
        if (v == null || v != 0 && v != 1) throw ApiError.bad("状态错误");
        J.put(s, "status", v);
        J.put(s, "updateTime", db.now());
        return J.o("id", J.s(s, "id"), "status", v);
    }

    private List<JsonObject> orders(Store st, JsonObject s) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : st.purchaseOrders) if (J.s(s, "id").equals(J.s(o, "supplierId")) && J.i(o, "status") == 0) out.add(o);
        return out;
    }

    private JsonObject detail(Store st, JsonObject s) {
        JsonObject d = s.deepCopy();
        double amount = 0;
        Set<String> goods = new LinkedHashSet<>();
        List<JsonObject> os = orders(st, s);
        for (JsonObject o : os) {
            amount += J.d(o, "orderTransactionMoney");
            for (JsonObject l : OrderApi.linesOf(o)) goods.add(J.s(l, "goodsSpuCode"));
        }
        J.put(d, "purchaseOrderCount", String.valueOf(os.size()));
        J.put(d, "purchaseOrderAmount", J.moneyStr(amount));
        J.put(d, "purchaseGoodsCount", String.valueOf(goods.size()));
        return d;
    }

    private Object list(Req r, Store st) {
        String kw = r.opt("keyWords"), from = r.opt("startDate"), to = r.opt("endDate");
        Integer status = r.intOpt("status");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject s : st.suppliers.values()) {
            if (status != null && J.i(s, "status") != status) continue;
            if (!J.match(s, kw, "supplierName", "shortName", "contactName", "contactPhone")) continue;
            if (!OrderApi.inDates(s, from, to)) continue;
            JsonObject d = detail(st, s);
            out.add(J.o("id", J.s(s, "id"), "supplierName", J.s(s, "supplierName"), "shortName", J.s(s, "shortName"),
                    "contactName", J.s(s, "contactName"), "contactPhone", J.s(s, "contactPhone"), "status", J.i(s, "status"),
                    "purchaseAmount", J.s(d, "purchaseOrderAmount"), "purchaseGoods", J.s(d, "purchaseGoodsCount"),
                    "updateTime", J.s(s, "updateTime"), "createTime", J.s(s, "createTime")));
        }
        String by = r.opt("orderBy");
        boolean asc = "true".equalsIgnoreCase(r.opt("isAsc")) || "1".equals(r.opt("isAsc"));
        Comparator<JsonObject> cmp;
        if (by != null && by.toLowerCase().contains("amount")) cmp = Comparator.comparingDouble(o -> J.d(o, "purchaseAmount"));
        else if (by != null && by.toLowerCase().contains("goods")) cmp = Comparator.comparingInt(o -> J.i(o, "purchaseGoods"));
        else if (by != null && by.toLowerCase().contains("name")) cmp = Comparator.comparing(o -> J.s(o, "supplierName", ""));
        else {
            cmp = Comparator.comparing(o -> J.s(o, "updateTime", ""));
            cmp = cmp.thenComparingLong(o -> Long.parseLong(J.s(o, "id")));
            if (by == null) asc = false;
        }
        out.sort(asc ? cmp : cmp.reversed());
        return J.page(out, r.intOr("pageNum", 1), r.intOr("pageSize", 10));
    }

    private Object records(Store st, JsonObject s) {
        List<JsonObject> os = orders(st, s);
        String last = null, lastId = null, first = null;
        for (JsonObject o : os) {
            if (first == null) first = J.s(o, "createTime");
            last = J.s(o, "createTime");
            lastId = J.s(o, "id");
        }
        String cycle = null;
        if (os.size() > 1) {
            long days = java.time.Duration.between(java.time.LocalDateTime.parse(first, Db.TIME),
                    java.time.LocalDateTime.parse(last, Db.TIME)).toDays();
            cycle = String.valueOf(days / (os.size() - 1));
        }
        int returns = 0, returnGoods = 0;
        double returnAmount = 0;
        for (JsonObject o : st.purchaseReturns) {
            if (!J.s(s, "id").equals(J.s(o, "supplierId")) || J.i(o, "status") != 0) continue;
            returns++;
            returnAmount += J.d(o, "orderTransactionMoney");
            returnGoods += J.i(o, "orderSkuQty");
        }
        return J.o("lastOrderTime", last, "lastOrderId", lastId, "purchaseCycle", cycle,
                "returnOrderCount", String.valueOf(returns), "returnOrderAmount", J.moneyStr(returnAmount),
                "returnGoodsCount", String.valueOf(returnGoods));
    }

    private Object goods(Req r, Store st) {
        JsonObject s = need(st, r.str("id"));
        List<JsonObject> rows = new ArrayList<>();
        List<JsonObject> os = orders(st, s);
        for (int i = os.size() - 1; i >= 0; i--) {
            JsonObject o = os.get(i);
            for (JsonObject l : OrderApi.linesOf(o)) {
                JsonObject g = st.goods.get(J.s(l, "productId"));
                rows.add(J.o("goodsCode", J.s(l, "goodsSpuCode"), "skuCode", J.s(l, "goodsSkuCode"), "goodsName", J.s(l, "goodsName"),
                        "goodsImageUrl", g == null ? "" : GoodsApi.mainImage(g), "orderTime", J.s(o, "createTime"),
                        "propString", J.s(l, "propString"), "transQty", J.i(l, "transQty")));
            }
        }
        return J.page(rows, r.intOr("pageNum", 1), r.intOr("pageSize", 10));
    }

    private Object importBook(Req r, Store st) {
        int ok = 0, total = 0;
        List<JsonObject> failed = new ArrayList<>();
        for (JsonElement e : r.array("supplierInfos")) {
            total++;
            JsonObject in = e.getAsJsonObject();
            String name = J.s(in, "name"), phone = J.s(in, "phone");
            if (phone != null) phone = phone.replaceAll("[\\s-]", "").replaceFirst("^\\+86", "");
            String reason = null;
            if (name == null || name.isBlank()) reason = "姓名为空";
            else if (phone == null || !phone.matches("1\\d{10}")) reason = "手机号格式错误";
            else {
                for (JsonObject x : st.suppliers.values()) {
                    if (name.equals(J.s(x, "supplierName"))) reason = "供应商名称已存在";
                    else if (phone.equals(J.s(x, "contactPhone"))) reason = "手机号已存在";
                }
            }
            if (reason != null) {
                failed.add(J.o("name", name, "phone", J.s(in, "phone"), "failedReason", reason));
                continue;
            }
            String id = db.nextId();
            st.suppliers.put(id, J.o("id", id, "supplierName", name, "shortName", name.substring(0, Math.min(6, name.length())),
                    "contactName", name, "contactPhone", phone, "status", 1,
                    "createTime", db.now(), "updateTime", db.now(), "storeId", st.id));
            ok++;
        }
        if (total == 0) throw ApiError.bad("请选择联系人");
        return J.o("total", total, "success", ok, "failed", failed.size(), "failedList", failed);
    }
}
