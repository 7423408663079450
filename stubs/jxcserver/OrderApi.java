// Stand-in replacement of the app's server, used by the tests and the start command: purchase orders
// (stock up) and purchase returns (stock down), their lists, details and cancellation, and the order
// helpers shared with sales (order lines, per-goods detail views, date filters).
package jxcserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class OrderApi {
    private final Db db;

    private OrderApi(JxcServer srv) {
        this.db = srv.db;
    }

    static void register(JxcServer s) {
        OrderApi a = new OrderApi(s);
        int W = JxcServer.WRITE;
        s.route("POST", "/v2/order/purchaseOrder/submitPurchaseOrder", W, (r, st) -> a.submitPurchase(r, st));
        s.route("POST", "/v2/order/purchaseOrder/queryPurchaseOrderList", 0, (r, st) -> a.list(r, st, st.purchaseOrders, false));
        s.route("POST", "/v2/order/purchaseOrder/queryPurchaseInfoById", 0, (r, st) -> a.detail(st, find(st.purchaseOrders, orderKey(r), "进货单"), false));
        s.route("POST", "/v2/order/purchaseOrder/cancelPurchaseOrder", W, (r, st) -> a.cancelPurchase(r, st));
        s.route("POST", "/v2/order/purchaseReturnOrder/submitPurchaseReturnOrder", W, (r, st) -> a.submitReturn(r, st));
        s.route("POST", "/v2/order/purchaseReturnOrder/queryPurchaseReturnOrderList", 0, (r, st) -> a.list(r, st, st.purchaseReturns, true));
        s.route("POST", "/v2/order/purchaseReturnOrder/queryPurchaseReturnInfoById", 0, (r, st) -> a.detail(st, find(st.purchaseReturns, orderKey(r), "进货退货单"), true));
        s.route("POST", "/v2/order/purchaseReturnOrder/cancelPurchaseReturnOrder", W, (r, st) -> a.cancelReturn(r, st));
        s.route("POST", "/v2/products/goods/queryOrderGoodsListForCopy", 0, (r, st) -> a.copyGoods(r, st));
    }

    // ================================================================== shared helpers

    static boolean inDates(JsonObject o, String from, String to) {
        String t = J.s(o, "createTime", "");
        if (from != null && !from.isEmpty() && t.compareTo(from.length() == 10 ? from + " 00:00:00" : from) < 0) return false;
        if (to != null && !to.isEmpty() && t.compareTo(to.length() == 10 ? to + " 23:59:59" : to) > 0) return false;
        return true;
    }

    static String orderKey(Req r) {
        for (String k : new String[]{"id", "orderId", "orderCode", ""}) {
            String v = r.opt(k);
            if (v != null) return v;
        }
        throw ApiError.bad("订单ID不能为空");
    }

    static JsonObject find(List<JsonObject> orders, String key, String what) {
        for (JsonObject o : orders) {
            if (key.equals(J.s(o, "id")) || key.equals(J.s(o, "orderCode")) || key.equals(J.s(o, "orderNum"))) return o;
        }
        throw ApiError.notFound(what + " " + key);
    }

    /**
     * Validates order lines [{goodsSpuCode, goodsSkuCode | skuId, transQty, goodsTransactionPrice, goodsCostPrice}]
     * and answers them completed with the SKU's names; nothing is changed yet.
     */
    static List<JsonObject> lines(Store st, JsonArray in, String priceLabel) {
        if (in.size() == 0) throw ApiError.bad("请选择商品");
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : in) {
            if (!e.isJsonObject()) throw ApiError.bad("商品明细格式错误");
            JsonObject l = e.getAsJsonObject();
            String key = J.s(l, "goodsSkuCode") != null ? J.s(l, "goodsSkuCode") : J.s(l, "skuId");
            JsonObject sku = GoodsApi.needSku(st, key);
            String spu = J.s(l, "goodsSpuCode") != null ? J.s(l, "goodsSpuCode") : J.s(l, "productId");
            if (spu != null && !spu.isEmpty()) {
                JsonObject g = GoodsApi.needGoods(st, spu);
                if (!J.s(g, "goodsCode").equals(J.s(sku, "goodsCode"))) throw ApiError.bad("规格不属于该商品: " + key);
            }
            double qtyD = J.s(l, "transQty") != null ? J.d(l, "transQty") : J.d(l, "num");
            if (qtyD <= 0 || qtyD != Math.rint(qtyD)) throw ApiError.bad("商品数量必须是正整数: " + J.s(sku, "goodsName"));
            // unit price: the transaction price; without one, purchases take the cost price, sales the retail price
            boolean cost = priceLabel.startsWith("进货");
            String priceKey = J.s(l, "goodsTransactionPrice") != null ? "goodsTransactionPrice"
                    : J.s(l, "realPrice") != null ? "realPrice" : cost && J.s(l, "goodsCostPrice") != null ? "goodsCostPrice" : null;
            double price = priceKey != null ? J.d(l, priceKey) : J.d(sku, cost ? "costprice" : "retailprice");
            if (price < 0) throw ApiError.bad(priceLabel + "不能为负数: " + J.s(sku, "goodsName"));
            JsonObject g = GoodsApi.findGoods(st, J.s(sku, "goodsCode"));
            out.add(J.o("goodsSpuCode", J.s(sku, "goodsCode"), "goodsSkuCode", J.s(sku, "goodsSkuCode"),
                    "productId", J.s(g, "id"), "skuId", J.s(sku, "id"), "goodsName", J.s(g, "goodsName"),
                    "propString", J.s(sku, "propstring"), "transQty", (int) qtyD, "goodsTransactionPrice", J.money(price),
                    "goodsCostPrice", J.d(sku, "costprice"), "goodsRetailPrice", J.d(sku, "retailprice"), "returnedQty", 0));
        }
        return out;
    }

    static int qty(List<JsonObject> lines) {
        int n = 0;
        for (JsonObject l : lines) n += J.i(l, "transQty");
        return n;
    }

    static double money(List<JsonObject> lines) {
        double m = 0;
        for (JsonObject l : lines) m += J.i(l, "transQty") * J.d(l, "goodsTransactionPrice");
        return J.money(m);
    }

    static int spuCount(List<JsonObject> lines) {
        Set<String> s = new LinkedHashSet<>();
        for (JsonObject l : lines) s.add(J.s(l, "goodsSpuCode"));
        return s.size();
    }

    static List<JsonObject> linesOf(JsonObject order) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : J.a(order, "lines")) out.add(e.getAsJsonObject());
        return out;
    }

    /** The goods of an order grouped per goods, in the purchaseOrderViewGoodsVO shape shared by detail beans. */
    static JsonArray goodsView(Store st, JsonObject order, boolean withReturnable) {
        Map<String, JsonObject> groups = new LinkedHashMap<>();
        for (JsonObject l : linesOf(order)) {
            String spu = J.s(l, "goodsSpuCode");
            JsonObject g = st.goods.get(J.s(l, "productId"));
            JsonObject grp = groups.get(spu);
            if (grp == null) {
                grp = J.o("goodsId", J.s(l, "productId"), "goodsCode", spu, "goodsName", J.s(l, "goodsName"),
                        "articleNumber", g == null ? null : J.s(g, "articlenumber"), "barcode", g == null ? null : J.s(g, "barcode"),
                        "imageUrl", g == null ? "" : GoodsApi.mainImage(g), "costPrice", g == null ? 0 : J.d(g, "costPrice"),
                        "retailPrice", g == null ? 0 : J.d(g, "retailPrice"), "tradePrice", g == null ? 0 : J.d(g, "tradePrice"),
                        "categoryCode", g == null ? null : J.s(g, "categoryCode"), "goodsCatCode", g == null ? null : J.s(g, "goodscatCode"),
                        "isShelf", g == null ? 0 : J.i(g, "isShelf"), "sysPrintCode", g == null ? null : J.s(g, "sysPrintCode"),
                        "goodsShareEquallyPrice", J.d(l, "goodsTransactionPrice"), "purchaseOrderViewGoodsSkuVO", new JsonArray());
                groups.put(spu, grp);
            }
            JsonObject sku = st.skus.get(J.s(l, "skuId"));
            int canReturn = J.i(l, "transQty") - J.i(l, "returnedQty");
            JsonObject v = J.o("goodsSkuCode", J.s(l, "goodsSkuCode"), "goodsSpuCode", spu, "propString", J.s(l, "propString"),
                    "propIds", sku == null ? null : J.s(sku, "propids"), "transQty", J.i(l, "transQty"),
                    "goodsTransactionPrice", J.d(l, "goodsTransactionPrice"), "goodsCostPrice", J.d(l, "goodsCostPrice"),
                    "costPrice", J.d(l, "goodsCostPrice"), "retailPrice", J.d(l, "goodsRetailPrice"),
                    "stockQty", sku == null ? 0 : J.i(sku, "stock"), "barcode", sku == null ? null : J.s(sku, "barcode"),
                    "articleNumber", sku == null ? null : J.s(sku, "articlenumber"),
                    "sysSkuPrintCode", sku == null ? null : J.s(sku, "sysSkuPrintCode"), "isDel", 0,
                    "createTime", J.s(order, "createTime"));
            if (withReturnable) J.put(v, "canReturnQty", canReturn);
            grp.getAsJsonArray("purchaseOrderViewGoodsSkuVO").add(v);
        }
        // per-unit share of what was really paid: order-level discounts and erased money spread over the goods
        double factor = J.d(order, "itemRealMoney") > 0 ? J.d(order, "realPay") / J.d(order, "itemRealMoney") : 1;
        for (JsonObject grp : groups.values()) {
            double money = 0;
            int n = 0;
            for (JsonObject l : linesOf(order)) {
                if (!J.s(grp, "goodsCode").equals(J.s(l, "goodsSpuCode"))) continue;
                money += J.i(l, "transQty") * J.d(l, "goodsTransactionPrice");
                n += J.i(l, "transQty");
            }
            J.put(grp, "goodsShareEquallyPrice", n == 0 ? 0 : J.money(money * factor / n));
        }
        return J.arr(new ArrayList<>(groups.values()));
    }

    /** Order fields without the internal lines, for results and list rows. */
    static JsonObject head(JsonObject order) {
        JsonObject o = order.deepCopy();
        o.remove("lines");
        return o;
    }

    /** List row: the order plus its first goods (the list beans show one picture and name). */
    static JsonObject row(Store st, JsonObject order) {
        JsonObject o = head(order);
        List<JsonObject> ls = linesOf(order);
        if (!ls.isEmpty()) {
            JsonObject l = ls.get(0);
            JsonObject g = st.goods.get(J.s(l, "productId"));
            J.put(o, "goodsName", J.s(l, "goodsName"));
            J.put(o, "goodsCode", J.s(l, "goodsSpuCode"));
            J.put(o, "goodsTransactionPrice", J.d(l, "goodsTransactionPrice"));
            J.put(o, "transQty", J.i(l, "transQty"));
            if (g != null) {
                J.put(o, "imageUrl", GoodsApi.mainImage(g));
                J.put(o, "articleNumber", J.s(g, "articlenumber"));
                J.put(o, "barcode", J.s(g, "barcode"));
            }
        }
        return o;
    }

    /** "0" nothing returned, "1" part returned, "2" all returned. */
    static String returnStatus(JsonObject order) {
        int all = 0, back = 0;
        for (JsonObject l : linesOf(order)) {
            all += J.i(l, "transQty");
            back += J.i(l, "returnedQty");
        }
        return back == 0 ? "0" : back < all ? "1" : "2";
    }

    /** The purchase list's mark: "R" some goods returned, "P" none. */
    static String returnMark(JsonObject order) {
        return "0".equals(returnStatus(order)) ? "P" : "R";
    }

    static JsonObject cashier(Db.User u) {
        return J.o("userId", u.id, "userName", u.userName, "staffNum", u.staffNum);
    }

    private JsonObject supplier(Store st, Req r) {
        String id = r.opt("supplierId");
        if (id == null || "0".equals(id)) return null;
        JsonObject s = st.suppliers.get(id);
        if (s == null) throw ApiError.notFound("供应商");
        if (J.i(s, "status") != 1) throw ApiError.bad("供应商已停用: " + J.s(s, "supplierName"));
        return s;
    }

    static JsonObject account(Store st, String id) {
        if (id == null || id.isEmpty()) return null;
        for (JsonObject p : st.payInfos) if (id.equals(J.s(p, "id"))) return p;
        throw ApiError.notFound("结算账户");
    }

    private JsonObject newOrder(Req r, Store st, String prefix, List<JsonObject> ls) {
        JsonObject acc = account(st, r.opt("accountId"));
        JsonObject sup = supplier(st, r);
        String id = db.nextId();
        Db.User u = r.session.user;
        return J.o("id", id, "orderCode", db.code(prefix), "storeId", st.id, "storeName", st.name, "tenantId", st.tenantId,
                "supplierId", sup == null ? null : J.s(sup, "id"), "supplierName", sup == null ? r.opt("supplierName") : J.s(sup, "supplierName"),
                "supplierCode", sup == null ? null : J.s(sup, "id"),
                "accountId", acc == null ? null : J.s(acc, "id"), "accountName", acc == null ? r.opt("accountName") : J.s(acc, "accountName"),
                "channel", r.intOr("channel", 20), "transTypeId", r.opt("transTypeId"),
                "remark", r.opt("remark") != null ? r.opt("remark") : r.opt("remarks"),
                "orderSkuQty", qty(ls), "orderSpuQty", spuCount(ls), "orderTransactionMoney", money(ls),
                "status", 0, "isDel", 0, "version", "1", "createTime", db.now(), "updateTime", db.now(),
                "createUser", u.id, "createUserName", u.userName, "updateUserName", u.userName,
                "createUserInfo", cashier(u), "lines", J.arr(ls));
    }

    // ================================================================== purchase

    private Object submitPurchase(Req r, Store st) {
        GoodsApi.checkStockLock(st);
        List<JsonObject> ls = lines(st, r.array("orderDetailModel"), "进货价");
        JsonObject order = newOrder(r, st, "JH", ls);
        for (JsonObject l : ls) {
            JsonObject sku = st.skus.get(J.s(l, "skuId"));
            int before = Math.max(0, J.i(sku, "stock"));
            int n = J.i(l, "transQty");
            double price = J.d(l, "goodsTransactionPrice");
            // moving average cost
            J.put(sku, "costprice", J.money((before * J.d(sku, "costprice") + n * price) / (before + n)));
            GoodsApi.changeStock(st, sku, n, "进货", J.s(order, "orderCode"), false);
        }
        st.purchaseOrders.add(order);
        return head(order);
    }

    private Object cancelPurchase(Req r, Store st) {
        GoodsApi.checkStockLock(st);
        JsonObject o = find(st.purchaseOrders, orderKey(r), "进货单");
        if (J.i(o, "status") == 1) throw ApiError.bad("进货单已作废");
        for (JsonObject ret : st.purchaseReturns) {
            if (J.s(o, "id").equals(J.s(ret, "orderOriginId")) && J.i(ret, "status") != 1) throw ApiError.bad("进货单已有退货，不能作废");
        }
        for (JsonObject l : linesOf(o)) {
            JsonObject sku = st.skus.get(J.s(l, "skuId"));
            if (sku != null && J.i(sku, "stock") < J.i(l, "transQty")) throw ApiError.bad("库存不足，不能作废: " + J.s(l, "goodsName"));
        }
        for (JsonObject l : linesOf(o)) {
            JsonObject sku = st.skus.get(J.s(l, "skuId"));
            if (sku != null) GoodsApi.changeStock(st, sku, -J.i(l, "transQty"), "进货作废", J.s(o, "orderCode"), true);
        }
        J.put(o, "status", 1);
        J.put(o, "updateTime", db.now());
        return null;
    }

    private Object submitReturn(Req r, Store st) {
        GoodsApi.checkStockLock(st);
        List<JsonObject> ls = lines(st, r.array("orderDetailModel"), "进货退货价");
        JsonObject origin = null;
        String originId = r.opt("orderOriginId");
        if (originId != null && !"0".equals(originId)) {
            origin = find(st.purchaseOrders, originId, "原进货单");
            if (J.i(origin, "status") == 1) throw ApiError.bad("原进货单已作废");
            checkReturnable(origin, ls);
        }
        for (JsonObject l : ls) {
            JsonObject sku = st.skus.get(J.s(l, "skuId"));
            if (J.i(sku, "stock") < J.i(l, "transQty")) throw ApiError.bad("库存不足: " + J.s(l, "goodsName") + " " + J.s(l, "propString", ""));
        }
        JsonObject order = newOrder(r, st, "JT", ls);
        if (origin != null) {
            J.put(order, "orderOriginId", J.s(origin, "id"));
            J.put(order, "orderOriginCode", J.s(origin, "orderCode"));
            if (J.s(order, "supplierId") == null) {
                J.put(order, "supplierId", J.s(origin, "supplierId"));
                J.put(order, "supplierName", J.s(origin, "supplierName"));
            }
            addReturned(origin, ls, 1);
        }
        for (JsonObject l : ls) {
            GoodsApi.changeStock(st, st.skus.get(J.s(l, "skuId")), -J.i(l, "transQty"), "进货退货", J.s(order, "orderCode"), true);
        }
        st.purchaseReturns.add(order);
        return head(order);
    }

    /** Refuses lines that are not in the original order or exceed what is left to return. */
    static void checkReturnable(JsonObject origin, List<JsonObject> ls) {
        Map<String, Integer> want = new LinkedHashMap<>();
        for (JsonObject l : ls) want.merge(J.s(l, "goodsSkuCode"), J.i(l, "transQty"), Integer::sum);
        for (Map.Entry<String, Integer> w : want.entrySet()) {
            int left = 0;
            boolean found = false;
            for (JsonObject ol : linesOf(origin)) {
                if (w.getKey().equals(J.s(ol, "goodsSkuCode"))) {
                    found = true;
                    left += J.i(ol, "transQty") - J.i(ol, "returnedQty");
                }
            }
            if (!found) throw ApiError.bad("原单中没有该商品: " + w.getKey());
            if (w.getValue() > left) throw ApiError.bad("退货数量超过可退数量（可退 " + left + "）");
        }
    }

    /** Adds (sign 1) or removes (sign -1) returned quantities on the original order's lines. */
    static void addReturned(JsonObject origin, List<JsonObject> ls, int sign) {
        JsonArray lines = J.a(origin, "lines");
        for (JsonObject l : ls) {
            int n = J.i(l, "transQty");
            for (JsonElement e : lines) {
                JsonObject ol = e.getAsJsonObject();
                if (n == 0 || !J.s(l, "goodsSkuCode").equals(J.s(ol, "goodsSkuCode"))) continue;
                int room = sign > 0 ? J.i(ol, "transQty") - J.i(ol, "returnedQty") : J.i(ol, "returnedQty");
                int take = Math.min(room, n);
                J.put(ol, "returnedQty", J.i(ol, "returnedQty") + sign * take);
                n -= take;
            }
        }
        J.put(origin, "returnStatus", returnStatus(origin));
        J.put(origin, "returnFlag", returnStatus(origin));
    }

    private Object cancelReturn(Req r, Store st) {
        GoodsApi.checkStockLock(st);
        JsonObject o = find(st.purchaseReturns, orderKey(r), "进货退货单");
        if (J.i(o, "status") == 1) throw ApiError.bad("进货退货单已作废");
        List<JsonObject> ls = linesOf(o);
        for (JsonObject l : ls) GoodsApi.changeStock(st, st.skus.get(J.s(l, "skuId")), J.i(l, "transQty"), "进货退货作废", J.s(o, "orderCode"), false);
        String originId = J.s(o, "orderOriginId");
        if (originId != null) addReturned(find(st.purchaseOrders, originId, "原进货单"), ls, -1);
        J.put(o, "status", 1);
        J.put(o, "updateTime", db.now());
        return null;
    }

    private Object list(Req r, Store st, List<JsonObject> orders, boolean returns) {
        String kw = r.opt("keyWords"), from = r.opt("startDate"), to = r.opt("endDate");
        String status = r.opt("status"), supplier = r.opt("supplierId"), account = r.opt("accountId");
        String retStatus = r.opt("returnStatus"), origin = r.opt("orderOriginId");
        List<JsonObject> out = new ArrayList<>();
        for (int i = orders.size() - 1; i >= 0; i--) {
            JsonObject o = orders.get(i);
            if (!inDates(o, from, to)) continue;
            if (status != null && !status.equals(J.s(o, "status"))) continue;
            if (supplier != null && !supplier.equals(J.s(o, "supplierId"))) continue;
            if (account != null && !account.equals(J.s(o, "accountId"))) continue;
            if (origin != null && !origin.equals(J.s(o, "orderOriginId"))) continue;
            if (!returns && retStatus != null && !retStatus.equals(returnMark(o))) continue;
            if (kw != null && !J.match(o, kw, "orderCode", "supplierName", "remark")) {
                boolean hit = false;
                for (JsonObject l : linesOf(o)) hit |= J.match(l, kw, "goodsName", "goodsSpuCode");
                if (!hit) continue;
            }
            JsonObject row = row(st, o);
            if (!returns) J.put(row, "returnStatus", returnMark(o));
            out.add(row);
        }
        return J.page(out, r.intOr("pageNum", 1), r.intOr("pageSize", 10));
    }

    private Object detail(Store st, JsonObject o, boolean isReturn) {
        JsonObject d = head(o);
        if (!isReturn) J.put(d, "returnFlag", returnStatus(o));
        J.put(d, "purchaseOrderViewGoodsVO", goodsView(st, o, !isReturn));
        return d;
    }

    /** Goods of an existing purchase or sales order, to copy into a new order. */
    private Object copyGoods(Req r, Store st) {
        String id = r.need("orderId", "订单ID");
        JsonObject o = null;
        for (List<JsonObject> l : List.of(st.purchaseOrders, st.purchaseReturns, st.sales, st.salesReturns)) {
            for (JsonObject x : l) if (id.equals(J.s(x, "id")) || id.equals(J.s(x, "orderCode"))) o = x;
        }
        if (o == null) throw ApiError.notFound("订单");
        Map<String, JsonObject> out = new LinkedHashMap<>();
        for (JsonObject l : linesOf(o)) {
            JsonObject g = GoodsApi.findGoods(st, J.s(l, "goodsSpuCode"));
            if (g == null) continue; // deleted since
            JsonObject d = out.computeIfAbsent(J.s(g, "goodsCode"), k -> GoodsApi.commonDetail(st, g));
            for (JsonElement e : d.getAsJsonArray("orderViewGoodsSkuVO")) {
                JsonObject s = e.getAsJsonObject();
                if (J.s(l, "goodsSkuCode").equals(J.s(s, "goodsSkuCode"))) {
                    J.put(s, "transQty", J.i(s, "transQty") + J.i(l, "transQty"));
                    J.put(s, "goodsTransactionPrice", J.d(l, "goodsTransactionPrice"));
                    J.put(s, "canReturnQty", J.i(l, "transQty") - J.i(l, "returnedQty"));
                }
            }
        }
        return new ArrayList<>(out.values());
    }
}
