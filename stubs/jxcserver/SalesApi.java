// Stand-in replacement of the app's server, used by the tests and the start command: cash-register
// sales (/v2/sale: stock down, payments, member balance), hung (pending) orders, sales order lists,
// details and voiding, today's totals, and sales returns (stock back, member balance refunded).
package jxcserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;

final class SalesApi {
    private final Db db;

    private SalesApi(JxcServer srv) {
        this.db = srv.db;
    }

    static void register(JxcServer s) {
        SalesApi a = new SalesApi(s);
        int W = JxcServer.WRITE;
        s.route("POST", "/v2/sale", W, (r, st) -> a.sell(r, st));
        s.route("GET", "/v2/sale/{id}", 0, (r, st) -> a.newDetail(st, OrderApi.find(st.sales, r.str("id"), "销售单")));
        s.route("POST", "/v2/order/hang", W, (r, st) -> a.hang(r, st));
        s.route("POST", "/v2/order/saleOrder/queryStoreTodaySaleOrder", 0, (r, st) -> a.today(st));
        s.route("DELETE", "/v2/order/saleOrder/{id}", W, (r, st) -> a.deleteOrder(r, st));
        s.route("POST", "/v2/order/saleOrder/batchCleanCancelledSaleOrder", W, (r, st) -> a.clean(r, st));
        s.route("GET", "/v2/order/saleOrder/cancelled/{id}", 0, (r, st) -> a.takeHung(r, st));
        s.route("GET", "/v2/order/saleOrder/list", 0, (r, st) -> a.list(r, st));
        s.route("GET", "/v2/order/saleOrder", 0, (r, st) -> a.detail(st, OrderApi.find(st.sales, OrderApi.orderKey(r), "销售单")));
        s.route("POST", "/v2/order/saleReturnOrder", W, (r, st) -> a.submitReturn(r, st));
        s.route("GET", "/v2/order/saleReturnOrder", 0, (r, st) -> a.returnList(r, st));
        s.route("GET", "/v2/order/saleReturnOrder/{id}", 0, (r, st) -> a.returnDetail(st, OrderApi.find(st.salesReturns, r.str("id"), "销售退货单")));
        s.route("DELETE", "/v2/order/saleReturnOrder/{id}", W, (r, st) -> a.voidReturn(r, st));
    }

    // ================================================================== request → order

    /** Lines from a CashModel (productModelRequest) or from the older orderDetailModel form. */
    private static List<JsonObject> cartLines(Store st, JsonObject body) {
        JsonArray in = new JsonArray();
        if (body.has("productModelRequest")) {
            for (JsonElement e : J.a(body, "productModelRequest")) {
                JsonObject p = e.getAsJsonObject();
                in.add(J.o("productId", J.s(p, "productId"), "skuId", J.s(p, "skuId"), "transQty", J.s(p, "num"),
                        "goodsTransactionPrice", J.s(p, "realPrice") != null ? J.s(p, "realPrice") : J.s(p, "retailPrice")));
            }
        } else {
            in = J.a(body, "orderDetailModel");
        }
        List<JsonObject> ls = OrderApi.lines(st, in, "成交价");
        // keep the request's retail price when given (price list of the day)
        if (body.has("productModelRequest")) {
            JsonArray req = J.a(body, "productModelRequest");
            for (int i = 0; i < ls.size(); i++) {
                JsonObject p = req.get(i).getAsJsonObject();
                if (J.s(p, "retailPrice") != null) J.put(ls.get(i), "goodsRetailPrice", J.money(J.d(p, "retailPrice")));
                J.put(ls.get(i), "preferentialType", J.s(p, "preferentialType") == null ? 0 : J.i(p, "preferentialType"));
                J.put(ls.get(i), "preferentialRate", J.s(p, "preferentialRate"));
            }
        }
        return ls;
    }

    private static JsonObject member(Store st, String id) {
        if (id == null || id.isEmpty() || "0".equals(id)) return null;
        JsonObject m = st.members.get(id);
        if (m == null) throw ApiError.notFound("会员");
        return m;
    }

    private static JsonArray salesmen(Store st, JsonObject body) {
        JsonArray out = new JsonArray();
        JsonArray in = body.has("salesmanInfo") ? J.a(body, "salesmanInfo") : J.a(body, "salesmen");
        for (JsonElement e : in) {
            JsonObject s = e.getAsJsonObject();
            String id = J.s(s, "salesmanId");
            Db.User u = id == null ? null : st.db.usersById.get(id);
            if (id != null && (u == null || !st.id.equals(u.storeId))) throw ApiError.notFound("导购员 " + id);
            out.add(J.o("salesmanId", id, "salesmanName", u != null ? u.userName : J.s(s, "salesmanName"),
                    "staffNum", u == null ? null : u.staffNum, "userId", id, "userName", u != null ? u.userName : J.s(s, "salesmanName")));
        }
        return out;
    }

    private Object sell(Req r, Store st) {
        GoodsApi.checkStockLock(st);
        JsonObject body = r.body();
        List<JsonObject> ls = cartLines(st, body);
        for (JsonObject l : ls) {
            JsonObject sku = st.skus.get(J.s(l, "skuId"));
            int need = 0;
            for (JsonObject x : ls) if (J.s(x, "skuId").equals(J.s(l, "skuId"))) need += J.i(x, "transQty");
            if (J.i(sku, "stock") < need) {
                throw ApiError.bad("库存不足: " + J.s(l, "goodsName") + " " + J.s(l, "propString", "") + "（库存 " + J.i(sku, "stock") + "）");
            }
        }
        JsonObject buyer = J.obj(body, "buyerInfo");
        JsonObject m = member(st, buyer == null ? J.s(body, "memberId") : J.s(buyer, "memberId"));
        double itemReal = OrderApi.money(ls);
        double retail = 0;
        for (JsonObject l : ls) retail += J.i(l, "transQty") * J.d(l, "goodsRetailPrice");
        retail = J.money(retail);
        double realPay = J.s(body, "realPay") == null ? itemReal : J.money(J.d(body, "realPay"));
        int prefType = J.s(body, "preferentialType") == null ? 0 : J.i(body, "preferentialType");
        if (realPay < 0) throw ApiError.bad("实付金额不能为负数");
        if (prefType != 2 && realPay > itemReal + 0.005) throw ApiError.bad("实付金额不能大于应付金额 " + J.moneyStr(itemReal));
        // payments
        JsonArray pays = new JsonArray();
        double paid = 0, fromBalance = 0;
        for (JsonElement e : J.a(body, "payment")) {
            JsonObject p = e.getAsJsonObject();
            JsonObject acc = OrderApi.account(st, J.s(p, "payTypeId"));
            int type = acc != null ? J.i(acc, "payType") : J.i(p, "payType");
            double amount = J.money(J.d(p, "realPay"));
            if (amount < 0) throw ApiError.bad("支付金额不能为负数");
            paid += amount;
            if (type == 6) fromBalance += amount;
            pays.add(J.o("payTypeId", acc == null ? J.s(p, "payTypeId") : J.s(acc, "id"), "payType", type,
                    "payTypeName", acc == null ? J.s(p, "payTypeName") : J.s(acc, "accountName"), "realPay", J.moneyStr(amount),
                    "transMoney", amount));
        }
        if (pays.size() == 0) {
            JsonObject cash = st.payInfos.get(0);
            pays.add(J.o("payTypeId", J.s(cash, "id"), "payType", 1, "payTypeName", J.s(cash, "accountName"),
                    "realPay", J.moneyStr(realPay), "transMoney", realPay));
            paid = realPay;
        }
        if (Math.abs(J.money(paid) - realPay) > 0.005) throw ApiError.bad("支付金额 " + J.moneyStr(paid) + " 与实付金额 " + J.moneyStr(realPay) + " 不一致");
        if (fromBalance > 0) {
            if (m == null) throw ApiError.bad("会员余额支付需要选择会员");
            if (J.d(m, "balance") + 0.005 < fromBalance) throw ApiError.bad("会员余额不足（余额 " + J.moneyStr(J.d(m, "balance")) + "）");
        }
        JsonArray men = salesmen(st, body);
        Db.User u = r.session.user;
        String id = db.nextId();
        String code = db.code("XS");
        JsonObject sale = J.o("id", id, "orderCode", code, "orderNum", code, "status", 0, "storeId", st.id, "storeName", st.name,
                "tenantId", st.tenantId, "channel", J.s(body, "channel") == null ? 20 : J.i(body, "channel"),
                "remark", J.s(body, "remark"), "memberId", m == null ? null : J.s(m, "memberId"),
                "nickName", m == null ? "散客" : J.s(m, "nickName"), "phone", m == null ? null : J.s(m, "phone"),
                "realPay", realPay, "retailMoney", retail, "itemRealMoney", itemReal,
                "eraseMoney", J.money(J.d(body, "eraseMoney")), "discount", J.d(body, "discount"),
                "discountMoney", J.money(J.d(body, "discountMoney")), "preferentialType", prefType,
                "num", OrderApi.qty(ls), "orderSkuQty", OrderApi.qty(ls), "orderSpuQty", OrderApi.spuCount(ls),
                "payments", pays, "salesmen", men, "createTime", db.now(), "updateTime", db.now(),
                "createUser", u.id, "createUserName", u.userName, "cashier", OrderApi.cashier(u), "lines", J.arr(ls));
        for (JsonObject l : ls) {
            JsonObject sku = st.skus.get(J.s(l, "skuId"));
            GoodsApi.changeStock(st, sku, -J.i(l, "transQty"), "销售", code, true);
            J.put(sku, "goodsskuTotalsales", J.i(sku, "goodsskuTotalsales") + J.i(l, "transQty"));
            JsonObject g = st.goods.get(J.s(l, "productId"));
            if (g != null) J.put(g, "goodsTotalsales", J.i(g, "goodsTotalsales") + J.i(l, "transQty"));
        }
        if (fromBalance > 0) VipApi.changeBalance(st, m, -fromBalance, "消费", code, null, "收银消费", u);
        st.sales.add(sale);
        return cashResult(sale);
    }

    private static JsonObject creater(JsonObject o) {
        JsonObject c = J.obj(o, "cashier");
        return J.o("createUserId", J.s(o, "createUser"), "createUserName", J.s(o, "createUserName"),
                "staffNum", c == null ? null : J.s(c, "staffNum"));
    }

    private static JsonObject buyer(JsonObject o) {
        return J.s(o, "memberId") == null ? null : J.o("memberId", J.s(o, "memberId"), "nickName", J.s(o, "nickName"), "phone", J.s(o, "phone"));
    }

    private JsonObject cashResult(JsonObject s) {
        return J.o("id", Long.parseLong(J.s(s, "id")), "orderNum", J.s(s, "orderNum"), "status", J.s(s, "status"),
                "realPay", J.moneyStr(J.d(s, "realPay")), "retailMoney", J.moneyStr(J.d(s, "retailMoney")),
                "itemTotalMoney", J.moneyStr(J.d(s, "itemRealMoney")), "eraseMoney", J.moneyStr(J.d(s, "eraseMoney")),
                "discount", J.d(s, "discount"), "discountMoney", J.moneyStr(J.d(s, "discountMoney")),
                "preferentialType", J.i(s, "preferentialType"), "num", J.i(s, "num"), "channel", J.i(s, "channel"),
                "remark", J.s(s, "remark"), "createTime", J.s(s, "createTime"), "updateTime", J.s(s, "updateTime"),
                "storeId", Long.parseLong(J.s(s, "storeId")), "creater", creater(s), "buyerInfo", buyer(s),
                "salesmanInfo", s.get("salesmen"), "orderType", 1, "orderTypeDesc", "销售", "refundState", "0",
                "title", J.s(s, "storeName"));
    }

    /** NewSalesOrderDetail (/v2/sale/{id}). */
    private Object newDetail(Store st, JsonObject s) {
        JsonArray products = new JsonArray();
        for (JsonElement ge : OrderApi.goodsView(st, s, true)) {
            JsonObject g = ge.getAsJsonObject();
            JsonArray skus = new JsonArray();
            for (JsonElement se : g.getAsJsonArray("purchaseOrderViewGoodsSkuVO")) {
                JsonObject k = se.getAsJsonObject();
                JsonObject sku = GoodsApi.findSku(st, J.s(k, "goodsSkuCode"));
                skus.add(J.o("id", sku == null ? null : Long.parseLong(J.s(sku, "id")), "productSkuId", sku == null ? null : Long.parseLong(J.s(sku, "id")),
                        "skuAttribute", sku == null ? "[]" : StockApi.skuAttribute(sku), "num", J.i(k, "transQty"), "quantity", String.valueOf(J.i(k, "transQty")),
                        "retailPrice", J.moneyStr(J.d(k, "retailPrice")), "originalPrice", J.moneyStr(J.d(k, "retailPrice")),
                        "realPrice", J.moneyStr(J.d(k, "goodsTransactionPrice")),
                        "preferentialPrice", J.moneyStr(J.d(k, "retailPrice") - J.d(k, "goodsTransactionPrice")),
                        "articleNumber", J.s(k, "articleNumber"), "barcode", J.s(k, "barcode"), "printCode", J.s(k, "sysSkuPrintCode"),
                        "canReturnNum", J.i(k, "canReturnQty")));
            }
            products.add(J.o("id", Long.parseLong(J.s(g, "goodsId")), "productId", Long.parseLong(J.s(g, "goodsId")),
                    "productName", J.s(g, "goodsName"), "name", J.s(g, "goodsName"), "articleNumber", J.s(g, "articleNumber"),
                    "imageUrl", J.s(g, "imageUrl"), "barcode", J.s(g, "barcode"), "spu", J.s(g, "goodsCode"),
                    "retailPrice", J.moneyStr(J.d(g, "retailPrice")), "printCode", J.s(g, "sysPrintCode"),
                    "saleProductSkuModel", skus));
        }
        JsonArray pays = new JsonArray();
        for (JsonElement e : J.a(s, "payments")) {
            JsonObject p = e.getAsJsonObject();
            pays.add(J.o("payType", J.i(p, "payType"), "payTypeId", J.s(p, "payTypeId"), "payTypeName", J.s(p, "payTypeName"), "realPay", J.s(p, "realPay")));
        }
        double pref = J.d(s, "retailMoney") - J.d(s, "realPay");
        return J.o("id", Long.parseLong(J.s(s, "id")), "orderNum", J.s(s, "orderNum"), "status", J.i(s, "status"),
                "refundState", Integer.parseInt(OrderApi.returnStatus(s)), "realPay", J.moneyStr(J.d(s, "realPay")),
                "retailMoney", J.moneyStr(J.d(s, "retailMoney")), "preferentialMoney", J.moneyStr(pref),
                "productPreferentialMoney", J.moneyStr(J.d(s, "retailMoney") - J.d(s, "itemRealMoney")),
                "discount", J.d(s, "discount"), "discountMoney", J.moneyStr(J.d(s, "discountMoney")),
                "eraseMoney", J.moneyStr(J.d(s, "eraseMoney")), "preferentialType", J.i(s, "preferentialType"),
                "num", J.i(s, "num"), "remark", J.s(s, "remark"), "createTime", J.s(s, "createTime"), "storeName", st.name,
                "creater", creater(s), "buyerInfo", buyer(s), "salesmanInfo", s.get("salesmen"), "payment", pays,
                "productModel", products);
    }

    // ================================================================== hung orders

    private Object hang(Req r, Store st) {
        JsonObject body = r.body();
        List<JsonObject> ls = cartLines(st, body);
        JsonObject buyer = J.obj(body, "buyerInfo");
        JsonObject m = member(st, buyer == null ? J.s(body, "memberId") : J.s(buyer, "memberId"));
        Db.User u = r.session.user;
        String id = db.nextId();
        JsonObject o = J.o("id", id, "orderCode", db.code("GD"), "status", 2, "storeId", st.id, "tenantId", st.tenantId,
                "memberId", m == null ? null : J.s(m, "memberId"), "nickName", m == null ? null : J.s(m, "nickName"),
                "remark", J.s(body, "remark"), "channel", 20, "salesmen", salesmen(st, body),
                "orderSkuQty", OrderApi.qty(ls), "orderSpuQty", OrderApi.spuCount(ls), "orderTransactionMoney", OrderApi.money(ls),
                "createTime", db.now(), "updateTime", db.now(), "createUser", u.id, "createUserName", u.userName,
                "lines", J.arr(ls));
        st.hungOrders.add(o);
        return id;
    }

    /** Takes a hung order back into the register (PendingOrderInfo); it leaves the pending list. */
    private Object takeHung(Req r, Store st) {
        JsonObject o = OrderApi.find(st.hungOrders, r.str("id"), "挂单");
        if (J.i(o, "status") != 2) throw ApiError.bad("挂单已取出");
        JsonObject info = OrderApi.head(o);
        JsonArray goods = new JsonArray();
        for (JsonElement ge : OrderApi.goodsView(st, o, false)) {
            JsonObject g = ge.getAsJsonObject();
            JsonArray skus = g.remove("purchaseOrderViewGoodsSkuVO").getAsJsonArray();
            g.add("cancelledSaleOrderGoodsSkuVo", skus);
            goods.add(g);
        }
        J.put(info, "cancelledSaleOrderGoodsVo", goods);
        J.put(info, "salesmen", GSONLESS(o.get("salesmen")));
        J.put(o, "status", 3);
        return info;
    }

    /** salesmen travel as a JSON string in PendingOrderInfo. */
    private static String GSONLESS(JsonElement e) {
        return e == null ? null : e.toString();
    }

    // ================================================================== sales lists and details

    /** SalesOrder list row. */
    static JsonObject listRow(JsonObject s) {
        JsonObject o = OrderApi.head(s);
        J.put(o, "orderTransactionMoney", J.d(s, "status") == 2 ? J.d(s, "orderTransactionMoney") : J.d(s, "realPay"));
        J.put(o, "orderRetailMoney", J.d(s, "retailMoney"));
        J.put(o, "returnStatus", OrderApi.returnStatus(s));
        List<JsonObject> ls = OrderApi.linesOf(s);
        if (!ls.isEmpty()) {
            J.put(o, "goodsName", J.s(ls.get(0), "goodsName"));
            J.put(o, "goodsCode", J.s(ls.get(0), "goodsSpuCode"));
            J.put(o, "transQty", J.i(ls.get(0), "transQty"));
            J.put(o, "goodsTransactionPrice", J.d(ls.get(0), "goodsTransactionPrice"));
        }
        return o;
    }

    private Object list(Req r, Store st) {
        String status = r.opt("status");
        boolean hung = "2".equals(status);
        String kw = r.opt("keyWords"), precise = r.opt("preciseKey"), from = r.opt("startDate"), to = r.opt("endDate");
        String member = r.opt("memberId"), cashier = r.opt("cashier") != null ? r.opt("cashier") : r.opt("cashierId");
        String salesman = r.opt("salesmanId"), account = r.opt("accountId"), ret = r.opt("returnStatus");
        List<JsonObject> src = hung ? st.hungOrders : st.sales;
        List<JsonObject> out = new ArrayList<>();
        for (int i = src.size() - 1; i >= 0; i--) {
            JsonObject s = src.get(i);
            if (status != null && !status.equals(J.s(s, "status"))) continue;
            if (!OrderApi.inDates(s, from, to)) continue;
            if (member != null && !member.equals(J.s(s, "memberId"))) continue;
            if (cashier != null && !cashier.equals(J.s(s, "createUser"))) continue;
            if (ret != null && !ret.equals(OrderApi.returnStatus(s))) continue;
            if (precise != null && !precise.equals(J.s(s, "orderCode"))) continue;
            if (salesman != null && !J.s(s, "salesmen", "").contains("\"" + salesman + "\"")) continue;
            if (account != null && !J.s(s, "payments", "").contains("\"" + account + "\"")) continue;
            if (kw != null && !J.match(s, kw, "orderCode", "nickName", "phone", "remark")) {
                boolean hit = false;
                for (JsonObject l : OrderApi.linesOf(s)) hit |= J.match(l, kw, "goodsName", "goodsSpuCode");
                if (!hit) continue;
            }
            JsonObject row = listRow(s);
            JsonObject g = ls0Goods(st, s);
            if (g != null) {
                J.put(row, "imageUrl", GoodsApi.mainImage(g));
                J.put(row, "articleNumber", J.s(g, "articlenumber"));
                J.put(row, "barcode", J.s(g, "barcode"));
            }
            out.add(row);
        }
        return J.page(out, r.intOr("pageNum", 1), r.intOr("pageSize", 10));
    }

    private static JsonObject ls0Goods(Store st, JsonObject s) {
        List<JsonObject> ls = OrderApi.linesOf(s);
        return ls.isEmpty() ? null : st.goods.get(J.s(ls.get(0), "productId"));
    }

    /** SalesOrderDetail. */
    private Object detail(Store st, JsonObject s) {
        JsonObject d = OrderApi.head(s);
        JsonArray trans = new JsonArray();
        for (JsonElement e : J.a(s, "payments")) {
            JsonObject p = e.getAsJsonObject();
            trans.add(J.o("payTypeId", J.s(p, "payTypeId"), "payTypeName", J.s(p, "payTypeName"), "transMoney", J.d(p, "transMoney")));
        }
        int returns = 0;
        for (JsonObject x : st.salesReturns) if (J.s(s, "id").equals(J.s(x, "orderOriginId")) && J.i(x, "status") == 0) returns++;
        JsonObject c = J.obj(s, "cashier");
        J.put(d, "orderTransactionMoney", J.d(s, "realPay"));
        J.put(d, "orderRetailMoney", J.d(s, "retailMoney"));
        J.put(d, "orderDetailTransactionMoney", J.d(s, "itemRealMoney"));
        J.put(d, "orderDiscount", J.d(s, "discount") == 0 ? 10.0 : J.d(s, "discount"));
        J.put(d, "orderDiscountMoney", J.d(s, "discountMoney"));
        J.put(d, "orderEraseMoney", J.d(s, "eraseMoney"));
        J.put(d, "orderPreferentialType", J.i(s, "preferentialType"));
        J.put(d, "orderPreferentialMoney", J.money(J.d(s, "itemRealMoney") - J.d(s, "realPay")));
        J.put(d, "goodsPreferentialMoney", J.money(J.d(s, "retailMoney") - J.d(s, "itemRealMoney")));
        J.put(d, "cashierName", c == null ? null : J.s(c, "userName"));
        J.put(d, "accountName", trans.size() == 0 ? null : J.s(trans.get(0).getAsJsonObject(), "payTypeName"));
        J.put(d, "accountId", trans.size() == 0 ? null : J.s(trans.get(0).getAsJsonObject(), "payTypeId"));
        J.put(d, "salesmenInfos", s.get("salesmen"));
        J.put(d, "salesmen", s.get("salesmen").toString());
        J.put(d, "orderTransViewVo", trans);
        J.put(d, "returnFlag", OrderApi.returnStatus(s));
        J.put(d, "saleReturnOrderCount", returns);
        J.put(d, "purchaseOrderViewGoodsVO", OrderApi.goodsView(st, s, true));
        return d;
    }

    private Object today(Store st) {
        String today = db.today();
        double money = 0;
        int orders = 0, qty = 0;
        for (JsonObject s : st.sales) {
            if (J.i(s, "status") != 0 || !J.s(s, "createTime", "").startsWith(today)) continue;
            orders++;
            money += J.d(s, "realPay");
            qty += J.i(s, "num");
        }
        return J.o("salesTotalMoney", J.money(money), "salesOrderCount", String.valueOf(orders), "salesGoodsQty", String.valueOf(qty));
    }

    /**
     * With ids (comma-separated): deletes those hung orders (the pending-order screen takes them back
     * into the register). Without: clears hung orders already taken back and voided sales.
     */
    private Object clean(Req r, Store st) {
        List<String> ids = r.all("ids");
        if (ids.isEmpty() && r.opt("ids") != null) ids = List.of(r.opt("ids").split(","));
        if (ids.isEmpty()) {
            st.hungOrders.removeIf(o -> J.i(o, "status") == 3);
            st.sales.removeIf(o -> J.i(o, "status") == 1);
            return null;
        }
        for (String id : ids) OrderApi.find(st.hungOrders, id.trim(), "挂单");
        for (String id : ids) st.hungOrders.removeIf(o -> id.trim().equals(J.s(o, "id")));
        return null;
    }

    /** Deletes a hung order, or voids a sale: stock and member balance go back. */
    private Object deleteOrder(Req r, Store st) {
        String id = r.str("id");
        for (JsonObject h : st.hungOrders) {
            if (id.equals(J.s(h, "id"))) {
                st.hungOrders.remove(h);
                return null;
            }
        }
        GoodsApi.checkStockLock(st);
        JsonObject s = OrderApi.find(st.sales, id, "销售单");
        if (J.i(s, "status") != 0) throw ApiError.bad("销售单已作废");
        for (JsonObject x : st.salesReturns) {
            if (id.equals(J.s(x, "orderOriginId")) && J.i(x, "status") == 0) throw ApiError.bad("销售单已有退货，不能作废");
        }
        for (JsonObject l : OrderApi.linesOf(s)) {
            JsonObject sku = st.skus.get(J.s(l, "skuId"));
            if (sku == null) continue;
            GoodsApi.changeStock(st, sku, J.i(l, "transQty"), "销售作废", J.s(s, "orderCode"), false);
            J.put(sku, "goodsskuTotalsales", J.i(sku, "goodsskuTotalsales") - J.i(l, "transQty"));
            JsonObject g = st.goods.get(J.s(l, "productId"));
            if (g != null) J.put(g, "goodsTotalsales", J.i(g, "goodsTotalsales") - J.i(l, "transQty"));
        }
        double balance = 0;
        for (JsonElement e : J.a(s, "payments")) if (J.i(e.getAsJsonObject(), "payType") == 6) balance += J.d(e.getAsJsonObject(), "transMoney");
        if (balance > 0) VipApi.changeBalance(st, st.members.get(J.s(s, "memberId")), balance, "退款", J.s(s, "orderCode"), null, "销售单作废", r.session.user);
        J.put(s, "status", 1);
        J.put(s, "updateTime", db.now());
        return null;
    }

    // ================================================================== sales returns

    private Object submitReturn(Req r, Store st) {
        GoodsApi.checkStockLock(st);
        JsonObject body = r.body();
        List<JsonObject> ls = OrderApi.lines(st, r.array("orderDetailModel"), "退货价");
        JsonObject origin = null;
        String originId = J.s(body, "orderOriginId");
        if (originId != null && !originId.isEmpty() && !"0".equals(originId)) {
            origin = OrderApi.find(st.sales, originId, "原销售单");
            if (J.i(origin, "status") != 0) throw ApiError.bad("原销售单已作废");
            OrderApi.checkReturnable(origin, ls);
        }
        String memberId = J.s(body, "memberId");
        if ((memberId == null || "0".equals(memberId) || memberId.isEmpty()) && origin != null) memberId = J.s(origin, "memberId");
        JsonObject m = member(st, memberId);
        double refund = OrderApi.money(ls);
        if (origin != null) {
            double left = J.d(origin, "realPay");
            for (JsonObject x : st.salesReturns) {
                if (J.s(origin, "id").equals(J.s(x, "orderOriginId")) && J.i(x, "status") == 0) left -= J.d(x, "orderTransactionMoney");
            }
            if (refund > left + 0.005) throw ApiError.bad("退款金额 " + J.moneyStr(refund) + " 超过可退金额 " + J.moneyStr(left));
        }
        // refund account: the one chosen, else the balance when the sale was paid from it, else cash
        JsonObject acc = OrderApi.account(st, J.s(body, "payTypeId"));
        if (acc == null && origin != null && J.s(origin, "payments", "").contains("\"payType\":6")) {
            for (JsonObject p : st.payInfos) if (J.i(p, "payType") == 6) acc = p;
        }
        if (acc == null) acc = st.payInfos.get(0);
        boolean toBalance = J.i(acc, "payType") == 6;
        if (toBalance && m == null) throw ApiError.bad("退回会员余额需要选择会员");
        Db.User u = r.session.user;
        String code = db.code("XT");
        JsonObject o = J.o("id", db.nextId(), "orderCode", code, "status", 0, "isDel", 0, "storeId", st.id, "storeName", st.name,
                "tenantId", st.tenantId, "channel", J.s(body, "channel") == null ? 20 : J.i(body, "channel"),
                "transTypeId", J.s(body, "transTypeId"), "remark", J.s(body, "remark"),
                "orderOriginId", origin == null ? null : J.s(origin, "id"), "orderOriginCode", origin == null ? null : J.s(origin, "orderCode"),
                "memberId", m == null ? null : J.s(m, "memberId"), "nickName", m == null ? "散客" : J.s(m, "nickName"),
                "phone", m == null ? null : J.s(m, "phone"),
                "accountId", J.s(acc, "id"), "accountName", J.s(acc, "accountName"), "payType", J.i(acc, "payType"),
                "orderTransactionMoney", refund, "orderSkuQty", OrderApi.qty(ls), "orderSpuQty", OrderApi.spuCount(ls),
                "salesmen", salesmen(st, body), "cashier", OrderApi.cashier(u), "cashierName", u.userName,
                "createUserInfo", OrderApi.cashier(u), "createTime", db.now(), "updateTime", db.now(),
                "createUser", u.id, "createUserName", u.userName, "version", "1", "lines", J.arr(ls));
        if (origin != null) OrderApi.addReturned(origin, ls, 1);
        for (JsonObject l : ls) GoodsApi.changeStock(st, st.skus.get(J.s(l, "skuId")), J.i(l, "transQty"), "销售退货", code, false);
        if (toBalance && refund > 0) VipApi.changeBalance(st, m, refund, "退款", code, acc, "销售退货", u);
        st.salesReturns.add(o);
        return OrderApi.head(o);
    }

    private Object returnList(Req r, Store st) {
        String kw = r.opt("keyWords"), precise = r.opt("preciseKey"), from = r.opt("startDate"), to = r.opt("endDate");
        String status = r.opt("status"), member = r.opt("memberId"), origin = r.opt("orderOriginId");
        String cashier = r.opt("cashierId"), account = r.opt("accountId");
        List<JsonObject> out = new ArrayList<>();
        for (int i = st.salesReturns.size() - 1; i >= 0; i--) {
            JsonObject o = st.salesReturns.get(i);
            if (status != null && !status.equals(J.s(o, "status"))) continue;
            if (!OrderApi.inDates(o, from, to)) continue;
            if (member != null && !member.equals(J.s(o, "memberId"))) continue;
            if (origin != null && !origin.equals(J.s(o, "orderOriginId"))) continue;
            if (cashier != null && !cashier.equals(J.s(o, "createUser"))) continue;
            if (account != null && !account.equals(J.s(o, "accountId"))) continue;
            if (precise != null && !precise.equals(J.s(o, "orderCode"))) continue;
            if (kw != null && !J.match(o, kw, "orderCode", "orderOriginCode", "nickName", "phone")) {
                boolean hit = false;
                for (JsonObject l : OrderApi.linesOf(o)) hit |= J.match(l, kw, "goodsName");
                if (!hit) continue;
            }
            out.add(OrderApi.row(st, o));
        }
        return J.page(out, r.intOr("pageNum", 1), r.intOr("pageSize", 10));
    }

    private Object returnDetail(Store st, JsonObject o) {
        JsonObject d = OrderApi.head(o);
        J.put(d, "salesmenInfos", o.get("salesmen"));
        J.put(d, "purchaseOrderViewGoodsVO", OrderApi.goodsView(st, o, false));
        return d;
    }

    private Object voidReturn(Req r, Store st) {
        GoodsApi.checkStockLock(st);
        JsonObject o = OrderApi.find(st.salesReturns, r.str("id"), "销售退货单");
        if (J.i(o, "status") != 0) throw ApiError.bad("销售退货单已作废");
        List<JsonObject> ls = OrderApi.linesOf(o);
        for (JsonObject l : ls) {
            JsonObject sku = st.skus.get(J.s(l, "skuId"));
            if (sku != null && J.i(sku, "stock") < J.i(l, "transQty")) throw ApiError.bad("库存不足，不能作废: " + J.s(l, "goodsName"));
        }
        JsonObject m = J.s(o, "memberId") == null ? null : st.members.get(J.s(o, "memberId"));
        double refund = J.d(o, "orderTransactionMoney");
        boolean fromBalance = J.i(o, "payType") == 6 && m != null && refund > 0;
        if (fromBalance && J.d(m, "balance") + 0.005 < refund) throw ApiError.bad("会员余额不足，不能作废");
        for (JsonObject l : ls) {
            JsonObject sku = st.skus.get(J.s(l, "skuId"));
            if (sku != null) GoodsApi.changeStock(st, sku, -J.i(l, "transQty"), "销售退货作废", J.s(o, "orderCode"), true);
        }
        if (fromBalance) VipApi.changeBalance(st, m, -refund, "消费", J.s(o, "orderCode"), null, "销售退货作废", r.session.user);
        if (J.s(o, "orderOriginId") != null) OrderApi.addReturned(OrderApi.find(st.sales, J.s(o, "orderOriginId"), "原销售单"), ls, -1);
        J.put(o, "status", 1);
        J.put(o, "isDel", 1);
        J.put(o, "updateTime", db.now());
        return null;
    }
}
