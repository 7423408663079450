// Stand-in replacement of the app's server, used by the tests and the start command: the stock lock
// held while an inventory count runs, and inventory (stock-taking) bills that set counted stock and
// record surplus and loss.
package jxcserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class StockApi {
    private final Db db;

    private StockApi(JxcServer srv) {
        this.db = srv.db;
    }

    static void register(JxcServer s) {
        StockApi a = new StockApi(s);
        s.route("GET", "/v2/stock/lock", 0, (r, st) -> st.stockLocked
                ? new JxcServer.Msg(false, st.stockLockUser + " 于 " + st.stockLockTime + " 开始盘点，库存已锁定")
                : new JxcServer.Msg(true, "库存未锁定"));
        s.route("POST", "/v2/stock/lock", JxcServer.WRITE, (r, st) -> {
            if (st.stockLocked) throw new ApiError("409", "库存已被 " + st.stockLockUser + " 锁定");
            st.stockLocked = true;
            st.stockLockTime = a.db.now();
            st.stockLockUser = r.session.user.userName;
            return true;
        });
        s.route("DELETE", "/v2/stock/lock", 0, (r, st) -> {
            st.stockLocked = false;
            st.stockLockTime = null;
            st.stockLockUser = null;
            return true;
        });
        s.route("GET", "/v2/bills/inventoryBill/queryInventoryBillGoodsList", 0, (r, st) -> a.goodsList(r, st));
        s.route("GET", "/v2/bills/inventoryBill/queryInventoryGoodsSkuInfo", 0, (r, st) -> a.goodsSku(r, st));
        s.route("POST", "/v2/bills/inventoryBill/submitInventoryBill", JxcServer.WRITE, (r, st) -> a.submit(r, st));
        s.route("GET", "/v2/bills/inventoryBill/queryInventoryBillList", 0, (r, st) -> a.bills(r, st));
        s.route("GET", "/v2/bills/inventoryBill/queryInventoryBillInfo/{id}", 0, (r, st) -> a.billDetail(r, st));
    }

    private String lastInventory(Store st, String goodsCode) {
        String t = null;
        for (JsonObject b : st.inventoryBills) {
            for (JsonElement d : J.a(b, "details")) {
                if (goodsCode.equals(J.s(d.getAsJsonObject(), "goodsSpuCode"))) t = J.s(b, "createTime");
            }
        }
        return t;
    }

    private static Long categoryIdOf(Db db, String code) {
        if (code == null) return null;
        for (JsonObject root : db.industryTree) {
            Long f = find(root, code);
            if (f != null) return f;
        }
        return null;
    }

    private static Long find(JsonObject n, String code) {
        if (code.equals(J.s(n, "categoryCode"))) return Long.parseLong(J.s(n, "id"));
        for (JsonElement c : n.getAsJsonArray("children")) {
            Long f = find(c.getAsJsonObject(), code);
            if (f != null) return f;
        }
        return null;
    }

    private Object goodsList(Req r, Store st) {
        String kw = r.opt("keyWords") != null ? r.opt("keyWords") : r.opt("keywords");
        String cat = r.opt("categoryId"), sub = r.opt("subCategoryId");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : st.goods.values()) {
            if (J.i(g, "isDel") == 1) continue;
            if (kw != null && !J.match(g, kw, "goodsName", "articlenumber", "barcode")) continue;
            Long cid = categoryIdOf(db, J.s(g, "categoryCode"));
            if (cat != null && (cid == null || !cat.equals(String.valueOf(cid)))) continue;
            if (sub != null && !sub.equals(customCatId(st, g))) continue;
            out.add(J.o("id", Long.parseLong(J.s(g, "id")), "name", J.s(g, "goodsName"), "articleNumber", J.s(g, "articlenumber"),
                    "barcode", J.s(g, "barcode"), "imageUrl", GoodsApi.mainImage(g), "stockNum", GoodsApi.totalStock(st, g),
                    "inventoryTime", lastInventory(st, J.s(g, "goodsCode")), "categoryId", cid,
                    "subCategoryId", customCatId(st, g) == null ? null : Long.parseLong(customCatId(st, g)), "isShelf", J.i(g, "isShelf")));
        }
        return J.page(out, r.intOr("pageNum", 1), r.intOr("pageSize", 10));
    }

    private static String customCatId(Store st, JsonObject g) {
        String code = J.s(g, "goodscatCode");
        if (code == null) return null;
        for (JsonObject c : st.goodsCats) if (code.equals(J.s(c, "goodscatCode"))) return J.s(c, "id");
        return null;
    }

    private Object goodsSku(Req r, Store st) {
        String key = null;
        for (String k : new String[]{"productId", "id", "goodsId", "goodsCode", "keywords", "barcode"}) if (key == null) key = r.opt(k);
        if (key == null) throw ApiError.bad("商品ID不能为空");
        JsonObject g = GoodsApi.findGoods(st, key);
        if (g == null) {
            JsonObject s = GoodsApi.findSku(st, key);
            if (s != null) g = GoodsApi.findGoods(st, J.s(s, "goodsCode"));
        }
        if (g == null) throw ApiError.notFound("商品");
        JsonArray skus = new JsonArray();
        for (JsonObject s : GoodsApi.skusOf(st, g)) {
            skus.add(J.o("skuId", Long.parseLong(J.s(s, "id")), "skuAttribute", skuAttribute(s),
                    "costPrice", J.moneyStr(J.d(s, "costprice")), "stockNum", J.i(s, "stock")));
        }
        return J.o("id", Long.parseLong(J.s(g, "id")), "name", J.s(g, "goodsName"), "articleNumber", J.s(g, "articlenumber"),
                "barcode", J.s(g, "barcode"), "imageUrl", GoodsApi.mainImage(g), "isShelf", J.i(g, "isShelf"),
                "categoryId", categoryIdOf(db, J.s(g, "categoryCode")), "sku", skus);
    }

    /** A SKU's properties as the count screens parse them: [{"attributeName": name, "values": [value]}, ...]. */
    static String skuAttribute(JsonObject sku) {
        JsonArray out = new JsonArray();
        for (JsonElement e : J.a(sku, "propids")) {
            if (!e.isJsonObject()) continue;
            JsonArray values = new JsonArray();
            values.add(J.s(e.getAsJsonObject(), "propvName", ""));
            out.add(J.o("attributeName", J.s(e.getAsJsonObject(), "propName", ""), "values", values));
        }
        return out.toString();
    }

    private Object submit(Req r, Store st) {
        JsonArray lines = r.array("inventoryDetailModel");
        if (lines.size() == 0) throw ApiError.bad("请选择盘点商品");
        // validate everything before any stock moves
        List<JsonObject[]> todo = new ArrayList<>();
        Set<String> seen = new LinkedHashSet<>();
        for (JsonElement e : lines) {
            JsonObject in = e.getAsJsonObject();
            JsonObject sku = GoodsApi.needSku(st, J.s(in, "skuId"));
            if (!seen.add(J.s(sku, "id"))) throw ApiError.bad("盘点商品规格重复: " + J.s(sku, "propstring"));
            String after = J.s(in, "afterQty");
            if (after == null || after.isEmpty()) throw ApiError.bad("请输入盘点数量");
            if (J.d(in, "afterQty") < 0) throw ApiError.bad("盘点数量不能为负数");
            String pid = J.s(in, "productId");
            if (pid != null && !pid.isEmpty()) {
                JsonObject g = GoodsApi.needGoods(st, pid);
                if (!J.s(g, "goodsCode").equals(J.s(sku, "goodsCode"))) throw ApiError.bad("规格不属于该商品: " + J.s(in, "skuId"));
            }
            todo.add(new JsonObject[]{in, sku});
        }
        String id = db.nextId();
        String code = db.code("PD");
        int pre = 0, post = 0, surplusQty = 0, lossQty = 0;
        double surplusMoney = 0, lossMoney = 0;
        Set<String> spus = new LinkedHashSet<>();
        JsonArray details = new JsonArray();
        for (JsonObject[] t : todo) {
            JsonObject sku = t[1];
            int before = J.i(sku, "stock");
            int after = J.i(t[0], "afterQty");
            int diff = after - before;
            double cost = J.d(sku, "costprice");
            if (diff > 0) {
                surplusQty += diff;
                surplusMoney += diff * cost;
            } else {
                lossQty -= diff;
                lossMoney -= diff * cost;
            }
            pre += before;
            post += after;
            spus.add(J.s(sku, "goodsCode"));
            if (diff != 0) GoodsApi.changeStock(st, sku, diff, "盘点", code, false);
            JsonObject g = GoodsApi.findGoods(st, J.s(sku, "goodsCode"));
            details.add(J.o("id", db.nextId(), "billId", id, "billCode", code, "goodsSpuCode", J.s(sku, "goodsCode"),
                    "goodsSkuCode", J.s(sku, "goodsSkuCode"), "goodsName", J.s(sku, "goodsName"), "propString", J.s(sku, "propstring"),
                    "skuAttribute", J.s(sku, "propstring"), "propIds", J.s(sku, "propids"), "articleNumber", J.s(sku, "articlenumber"),
                    "imageUrl", g == null ? "" : GoodsApi.mainImage(g), "preQty", before, "afterQty", after,
                    "goodsInventoryQty", diff, "goodsInventoryMoney", J.money(diff * cost),
                    "inventoryFlag", diff > 0 ? 1 : diff < 0 ? 2 : 0, "storeId", st.id, "storeName", st.name,
                    "createTime", db.now(), "createUserName", r.session.user.userName, "createUser", r.session.user.id,
                    "billRemarks", r.opt("remark"), "remarks", r.opt("remark"), "isDel", 0));
        }
        JsonObject bill = J.o("id", id, "billCode", code, "storeId", st.id, "tenantId", st.tenantId, "status", 1, "isDel", 0,
                "goodsSkuQty", todo.size(), "goodsSpuQty", spus.size(), "preStockQty", pre, "afterStockQty", post,
                "surplusQty", surplusQty, "surplusMoney", J.money(surplusMoney), "lossQty", lossQty, "lossMoney", J.money(lossMoney),
                "remarks", r.opt("remark"), "createTime", db.now(), "updateTime", db.now(),
                "createUser", r.session.user.id, "createUserName", r.session.user.userName, "details", details);
        st.inventoryBills.add(bill);
        JsonObject res = bill.deepCopy();
        res.remove("details");
        return res;
    }

    private Object bills(Req r, Store st) {
        String kw = r.opt("keywords"), from = r.opt("startDate"), to = r.opt("endDate"), user = r.opt("userId");
        List<JsonObject> out = new ArrayList<>();
        for (int i = st.inventoryBills.size() - 1; i >= 0; i--) {
            JsonObject b = st.inventoryBills.get(i);
            if (!OrderApi.inDates(b, from, to)) continue;
            if (user != null && !user.equals(J.s(b, "createUser"))) continue;
            JsonArray details = J.a(b, "details");
            if (kw != null && !J.contains(J.s(b, "billCode"), kw)) {
                boolean hit = false;
                for (JsonElement d : details) hit |= J.match(d.getAsJsonObject(), kw, "goodsName", "articleNumber");
                if (!hit) continue;
            }
            JsonObject o = b.deepCopy();
            o.remove("details");
            if (details.size() > 0) {
                JsonObject d0 = details.get(0).getAsJsonObject();
                J.put(o, "goodsName", J.s(d0, "goodsName"));
                J.put(o, "imageUrl", J.s(d0, "imageUrl"));
                J.put(o, "articleNumber", J.s(d0, "articleNumber"));
            }
            out.add(o);
        }
        return J.page(out, r.intOr("pageNum", 1), r.intOr("pageSize", 10));
    }

    private Object billDetail(Req r, Store st) {
        String id = r.str("id");
        for (JsonObject b : st.inventoryBills) {
            if (id.equals(J.s(b, "id")) || id.equals(J.s(b, "billCode"))) {
                List<JsonObject> out = new ArrayList<>();
                for (JsonElement d : J.a(b, "details")) out.add(d.getAsJsonObject());
                return out;
            }
        }
        throw ApiError.notFound("盘点单");
    }
}
