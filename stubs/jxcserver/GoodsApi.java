// Stand-in replacement of the app's server, used by the tests and the start command: goods (add and
// edit from multipart parts, detail, lists, search, shelf, delete), SKUs and barcodes, industry and
// custom categories, property groups and values, and the shared goods/stock helpers that purchase,
// sales and inventory use.
package jxcserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class GoodsApi {
    private final JxcServer srv;
    private final Db db;

    private GoodsApi(JxcServer srv) {
        this.srv = srv;
        this.db = srv.db;
    }

    static void register(JxcServer s) {
        GoodsApi g = new GoodsApi(s);
        int W = JxcServer.WRITE;
        s.route("POST", "/v2/products/goods/addGoods", W, (r, st) -> g.addGoods(r, st));
        s.route("POST", "/v2/products/goods/updateGoods", W, (r, st) -> g.updateGoods(r, st));
        s.route("POST", "/v2/products/goods/queryGoodsInfo", 0, (r, st) -> g.detail(st, g.goodsParam(r, st)));
        s.route("GET", "/v2/products/goods/listByIds", 0, (r, st) -> {
            List<JsonObject> out = new ArrayList<>();
            for (String id : r.all("ids")) out.add(g.detail(st, needGoods(st, id)));
            return out;
        });
        s.route("POST", "/v2/products/goods/selectSearchGoodsList", 0, (r, st) -> g.search(r, st));
        s.route("POST", "/v2/products/goods/selectPageGoodsList", 0, (r, st) -> g.page(r, st));
        s.route("POST", "/v2/storehouse/stock/selectCountStockAndQty", 0, (r, st) -> g.stockCount(r, st));
        s.route("POST", "/v2/products/goods/queryOrderGoodsList", 0, (r, st) -> g.orderGoods(r, st));
        s.route("POST", "/v2/products/goods/queryOrderGoodsSkuInfo", 0, (r, st) -> g.orderGoodsSku(r, st));
        s.route("GET", "/v2/product/details/{productIds}", 0, (r, st) -> {
            List<JsonObject> out = new ArrayList<>();
            for (String id : r.str("productIds").split(",")) if (!id.isBlank()) out.add(newGoodsView(st, needGoods(st, id.trim())));
            return out;
        });
        s.route("GET", "/v2/product/scanner4Order", 0, (r, st) -> g.scan(r, st));
        s.route("POST", "/v2/products/goods/updageGoodsShelf", W, (r, st) -> g.shelf(r, st));
        s.route("POST", "/v2/products/goods/deleteGoodsList", W, (r, st) -> g.delete(r, st));
        s.route("POST", "/v2/products/goods/queryAlertGoodsSkuInfo", 0, (r, st) -> g.warnings(r, st));
        // categories
        s.route("POST", "/v2/basic/category/selectIndustryCategoryTree", 0, (r, st) -> g.industryTree(st));
        s.route("GET", "/v2/merchant/category/categoryTree/{mchId}", 0, (r, st) -> g.categoryTree(r, st));
        s.route("GET", "/v2/product/subCategory/{mchId}", 0, (r, st) -> g.subCategories(r, st));
        s.route("POST", "/v2/products/goods-cat/selectGoodsCatTreeList", 0, (r, st) -> g.catTree(st));
        s.route("POST", "/v2/products/goods-cat/addGoodsCat", W, (r, st) -> g.addCat(r, st));
        s.route("POST", "/v2/products/goods-cat/updateGoodsCatName", W, (r, st) -> g.renameCat(r, st));
        s.route("POST", "/v2/products/goods-cat/deleteGoodsCatById", W, (r, st) -> g.deleteCat(r, st));
        // properties
        s.route("POST", "/v2/basic/category-prop/queryPropByIndustryCategoryCode", 0, (r, st) -> g.props(r, st));
        s.route("POST", "/v2/basic/category-prop/queryPropGroupAndValueByIndustryCategoryCode", 0, (r, st) -> g.groupsWithValues(r, st, true));
        s.route("POST", "/v2/basic/propvalue-group/queryTenantPropertyvalueGroupy", 0, (r, st) -> g.groupsWithValues(r, st, false));
        s.route("POST", "/v2/basic/propvalue-group/addTenantPropertyvalueGroupy", W, (r, st) -> g.addGroup(r, st));
        s.route("POST", "/v2/basic/propvalue-group/updateTenantPropertyvalueGroupy", W, (r, st) -> g.updateGroup(r, st));
        s.route("POST", "/v2/basic/propvalue-group/deleteTenantPropertyvalueGroupy", W, (r, st) -> g.deleteGroup(r, st));
        s.route("POST", "/v2/basic/property-value/addPropValueByTeant", W, (r, st) -> g.addValue(r, st));
        s.route("POST", "/v2/basic/property-value/updateTeanantPropValeu", W, (r, st) -> g.updateValue(r, st));
        s.route("POST", "/v2/basic/property-value/deletePropValeuByIndustryCategoryCode", W, (r, st) -> g.deleteValue(r, st));
    }

    // ================================================================== shared helpers

    /** Goods by id or goods code (deleted goods are not found). */
    static JsonObject findGoods(Store st, String key) {
        if (key == null) return null;
        JsonObject g = st.goods.get(key);
        if (g == null) {
            for (JsonObject x : st.goods.values()) if (key.equals(J.s(x, "goodsCode"))) g = x;
        }
        return g == null || J.i(g, "isDel") == 1 ? null : g;
    }

    static JsonObject needGoods(Store st, String key) {
        JsonObject g = findGoods(st, key);
        if (g == null) throw ApiError.notFound("商品 " + key);
        return g;
    }

    /** SKU by id, SKU code, barcode or print code. */
    static JsonObject findSku(Store st, String key) {
        if (key == null) return null;
        JsonObject s = st.skus.get(key);
        if (s != null && J.i(s, "isDel") != 1) return s;
        for (JsonObject x : st.skus.values()) {
            if (J.i(x, "isDel") == 1) continue;
            if (key.equals(J.s(x, "goodsSkuCode")) || key.equals(J.s(x, "sysSkuPrintCode"))) return x;
        }
        for (JsonObject x : st.skus.values()) if (J.i(x, "isDel") != 1 && key.equals(J.s(x, "barcode"))) return x;
        return null;
    }

    static JsonObject needSku(Store st, String key) {
        JsonObject s = findSku(st, key);
        if (s == null) throw ApiError.notFound("商品规格 " + key);
        return s;
    }

    static List<JsonObject> skusOf(Store st, JsonObject goods) {
        List<JsonObject> out = new ArrayList<>();
        String code = J.s(goods, "goodsCode");
        for (JsonObject x : st.skus.values()) if (code.equals(J.s(x, "goodsCode")) && J.i(x, "isDel") != 1) out.add(x);
        return out;
    }

    static int totalStock(Store st, JsonObject goods) {
        int n = 0;
        for (JsonObject s : skusOf(st, goods)) n += J.i(s, "stock");
        return n;
    }

    /** Moves a SKU's stock and records the movement; refuses to go below zero when strict. */
    static void changeStock(Store st, JsonObject sku, int delta, String type, String orderCode, boolean strict) {
        int before = J.i(sku, "stock");
        int after = before + delta;
        if (strict && after < 0) {
            throw ApiError.bad("库存不足: " + J.s(sku, "goodsName") + " " + J.s(sku, "propstring", "") + " 库存 " + before);
        }
        J.put(sku, "stock", after);
        J.put(sku, "goodsSkuStock", after);
        J.put(sku, "updateTime", st.db.now());
        st.stockFlows.add(J.o("id", st.db.nextId(), "goodsSkuCode", J.s(sku, "goodsSkuCode"), "goodsCode", J.s(sku, "goodsCode"),
                "change", delta, "before", before, "after", after, "type", type, "orderCode", orderCode, "createTime", st.db.now()));
    }

    /** Refuses stock-moving orders while an inventory count holds the stock lock. */
    static void checkStockLock(Store st) {
        if (st.stockLocked) throw new ApiError("409", "库存盘点中（" + st.stockLockUser + " " + st.stockLockTime + " 开始），暂不能操作库存");
    }

    static String mainImage(JsonObject g) {
        return J.s(g, "imageurl", "");
    }

    // ================================================================== views

    /** GoodsDetailInfo / GoodsBean / SearchResultItem superset for one goods. */
    JsonObject detail(Store st, JsonObject g) {
        JsonObject o = g.deepCopy();
        JsonArray skuList = new JsonArray();
        JsonArray skuVo = new JsonArray();
        JsonArray skuJson = new JsonArray();
        int total = 0;
        double minP = Double.MAX_VALUE, maxP = 0;
        for (JsonObject s : skusOf(st, g)) {
            total += J.i(s, "stock");
            double p = J.d(s, "retailprice");
            minP = Math.min(minP, p);
            maxP = Math.max(maxP, p);
            skuVo.add(s.deepCopy());
            skuList.add(J.o("goodsSkuCode", J.s(s, "goodsSkuCode"), "propstring", J.s(s, "propstring"),
                    "articlenumber", J.s(s, "articlenumber"), "barcode", J.s(s, "barcode"), "stock", J.i(s, "stock"),
                    "sysSkuPrintCode", J.s(s, "sysSkuPrintCode")));
            skuJson.add(J.o("propids", J.s(s, "propids"), "propstring", J.s(s, "propstring"), "articlenumber",
                    J.s(s, "articlenumber"), "barcode", J.s(s, "barcode"), "goodsSkuCode", J.s(s, "goodsSkuCode")));
        }
        if (minP == Double.MAX_VALUE) minP = 0;
        J.put(o, "skuJson", skuJson.toString()); // the SKUs as the edit form reads them (propids a JSON string in it)
        J.put(o, "goodsSkuVOList", skuVo);
        J.put(o, "skuList", skuList);
        J.put(o, "totalstock", total);
        J.put(o, "goodsStock", total);
        J.put(o, "stock", total);
        J.put(o, "minRetailPrice", minP);
        J.put(o, "maxRetailPrice", maxP);
        J.put(o, "goodsSkus", String.valueOf(skuVo.size()));
        return o;
    }

    /** CommonGoodsDetail: goods with orderViewGoodsSkuVO for the order screens. */
    static JsonObject commonDetail(Store st, JsonObject g) {
        JsonArray skus = new JsonArray();
        for (JsonObject s : skusOf(st, g)) skus.add(commonSku(s));
        return J.o("goodsId", J.s(g, "id"), "goodsCode", J.s(g, "goodsCode"), "goodsName", J.s(g, "goodsName"),
                "articleNumber", J.s(g, "articlenumber"), "barcode", J.s(g, "barcode"), "imageUrl", mainImage(g),
                "costPrice", J.d(g, "costPrice"), "retailPrice", J.d(g, "retailPrice"), "tradePrice", J.d(g, "tradePrice"),
                "goodsCatCode", J.s(g, "goodscatCode"), "categoryCode", J.s(g, "categoryCode"), "isShelf", J.i(g, "isShelf"),
                "orderViewGoodsSkuVO", skus);
    }

    static JsonObject commonSku(JsonObject s) {
        return J.o("goodsSkuCode", J.s(s, "goodsSkuCode"), "goodsSpuCode", J.s(s, "goodsCode"),
                "propString", J.s(s, "propstring"), "propIds", J.s(s, "propids"), "stockQty", J.i(s, "stock"),
                "goodsCostPrice", J.d(s, "costprice"), "goodsTransactionPrice", J.d(s, "retailprice"),
                "articleNumber", J.s(s, "articlenumber"), "barcode", J.s(s, "barcode"), "goodsPreferentialType", 0,
                "goodsDiscount", 10.0, "isDel", 0, "createTime", J.s(s, "createTime"), "updateTime", J.s(s, "updateTime"));
    }

    /** Properties as the app parses them (the form StockApi sends): [{"attributeName": name, "values": [value, ...]}, ...],
     *  each property with the values of the given SKUs (one SKU: its skuAttribute; all: the goods' spu). */
    static String attributes(List<JsonObject> skus) {
        java.util.Map<String, JsonArray> byName = new java.util.LinkedHashMap<>();
        for (JsonObject s : skus) {
            for (JsonElement e : J.a(s, "propids")) {
                if (!e.isJsonObject()) continue;
                JsonArray values = byName.computeIfAbsent(J.s(e.getAsJsonObject(), "propName", ""), k -> new JsonArray());
                com.google.gson.JsonPrimitive v = new com.google.gson.JsonPrimitive(J.s(e.getAsJsonObject(), "propvName", ""));
                if (!values.contains(v)) values.add(v);
            }
        }
        JsonArray out = new JsonArray();
        byName.forEach((name, values) -> out.add(J.o("attributeName", name, "values", values)));
        return out.toString();
    }

    /** NewGoodsInfo (product/details, scanner4Order). */
    static JsonObject newGoodsView(Store st, JsonObject g) {
        JsonArray skuList = new JsonArray();
        int stock = 0;
        for (JsonObject s : skusOf(st, g)) {
            stock += J.i(s, "stock");
            skuList.add(J.o("id", Long.parseLong(J.s(s, "id")), "skuAttribute", attributes(List.of(s)),
                    "articleNumber", J.s(s, "articlenumber"), "barcode", J.s(s, "barcode"), "stock", J.i(s, "stock"),
                    "retailPrice", J.moneyStr(J.d(s, "retailprice")), "originalPrice", J.moneyStr(J.d(s, "costprice")),
                    "printCode", J.s(s, "sysSkuPrintCode"), "skuPrintCode", J.s(s, "sysSkuPrintCode"),
                    "productName", J.s(g, "goodsName"), "spuArticleNumber", J.s(g, "articlenumber")));
        }
        return J.o("id", Long.parseLong(J.s(g, "id")), "name", J.s(g, "goodsName"), "articleNumber", J.s(g, "articlenumber"),
                "barcode", J.s(g, "barcode"), "imageUrl", mainImage(g), "isShelf", J.i(g, "isShelf"), "stock", stock,
                "spu", attributes(skusOf(st, g)), "printCode", J.s(g, "sysPrintCode"), "remark", J.s(g, "remarks"),
                "categoryName", J.s(g, "categoryName"), "subCategoryName", J.s(g, "goodscatName"),
                "minRetailPrice", J.moneyStr(J.d(g, "retailPrice")), "maxRetailPrice", J.moneyStr(J.d(g, "retailPrice")),
                "minOriginalPrice", J.moneyStr(J.d(g, "costPrice")), "maxOriginalPrice", J.moneyStr(J.d(g, "costPrice")),
                "saleCount", J.i(g, "goodsTotalsales"), "createTime", J.s(g, "createTime"), "updateTime", J.s(g, "updateTime"),
                "warnStrategy", J.o("lowWarn", J.s(g, "lowerStock") == null ? null : J.i(g, "lowerStock"),
                        "upWarn", J.s(g, "upperStock") == null ? null : J.i(g, "upperStock")),
                "skuList", skuList);
    }

    // ================================================================== goods add / edit

    private JsonObject goodsParam(Req r, Store st) {
        String key = r.opt("goodsCode") != null ? r.opt("goodsCode") : r.opt("id") != null ? r.opt("id") : r.opt("goodsId");
        if (key == null) throw ApiError.bad("商品编码不能为空");
        return needGoods(st, key);
    }

    private JsonObject industryCategory(Store st, String code) {
        for (JsonObject root : db.industryTree) {
            JsonObject f = findInTree(root, code);
            if (f != null) return f;
        }
        return null;
    }

    private static JsonObject findInTree(JsonObject n, String code) {
        if (code.equals(J.s(n, "categoryCode"))) return n;
        for (JsonElement c : n.getAsJsonArray("children")) {
            JsonObject f = findInTree(c.getAsJsonObject(), code);
            if (f != null) return f;
        }
        return null;
    }

    private JsonObject customCat(Store st, String code) {
        for (JsonObject c : st.goodsCats) if (code.equals(J.s(c, "goodscatCode")) || code.equals(J.s(c, "id"))) return c;
        return null;
    }

    private static double price(Req r, String name, String label, boolean required) {
        Double v = r.dblOpt(name);
        if (v == null) {
            if (required) throw ApiError.bad(label + "不能为空");
            return 0;
        }
        if (v < 0) throw ApiError.bad(label + "不能为负数");
        return J.money(v);
    }

    private void checkBarcode(Store st, String barcode, String ownGoodsCode) {
        if (barcode == null || barcode.isEmpty()) return;
        for (JsonObject g : st.goods.values()) {
            if (J.i(g, "isDel") == 1 || J.s(g, "goodsCode").equals(ownGoodsCode)) continue;
            if (barcode.equals(J.s(g, "barcode"))) throw ApiError.bad("条码已被商品 " + J.s(g, "goodsName") + " 使用: " + barcode);
        }
        for (JsonObject s : st.skus.values()) {
            if (J.i(s, "isDel") == 1 || J.s(s, "goodsCode").equals(ownGoodsCode)) continue;
            if (barcode.equals(J.s(s, "barcode"))) throw ApiError.bad("条码已被商品 " + J.s(s, "goodsName") + " 使用: " + barcode);
        }
    }

    /** Fills the fields shared by add and update from the request; returns the goods. */
    private void fillGoods(Req r, Store st, JsonObject g, boolean adding) {
        String name = adding ? r.need("goodsName", "商品名称") : r.opt("goodsName");
        if (name != null) {
            if (name.length() < 2) throw ApiError.bad("商品名称不能少于两个字符");
            J.put(g, "goodsName", name);
            J.put(g, "goodsTitle", name);
        }
        if (adding || r.opt("costPrice") != null) J.put(g, "costPrice", price(r, "costPrice", "进货价", adding));
        if (adding || r.opt("retailPrice") != null) J.put(g, "retailPrice", price(r, "retailPrice", "零售价", adding));
        if (r.opt("tradePrice") != null) J.put(g, "tradePrice", price(r, "tradePrice", "批发价", false));
        String cat = r.opt("categoryCode");
        if (cat != null) {
            JsonObject c = industryCategory(st, cat);
            if (c == null) throw ApiError.bad("商品类别不存在: " + cat);
            J.put(g, "categoryCode", cat);
            J.put(g, "categoryName", J.s(c, "categoryName"));
            J.put(g, "industryCategoryCode", J.s(c, "industryCategoryCode"));
        }
        String gc = r.opt("goodscatCode");
        if (gc != null) {
            JsonObject c = customCat(st, gc);
            if (c == null) throw ApiError.bad("自定义分类不存在: " + gc);
            J.put(g, "goodscatCode", J.s(c, "goodscatCode"));
            J.put(g, "goodscatName", J.s(c, "goodscatName"));
        }
        for (String k : new String[]{"articlenumber", "barcode", "remarks", "properties", "otherproperties"}) {
            String v = r.str(k);
            if (v != null) J.put(g, k, v.trim());
        }
        Integer up = r.intOpt("upperStock"), low = r.intOpt("lowerStock");
        if (up != null && up < 0 || low != null && low < 0) throw ApiError.bad("库存上下限不能为负数");
        if (up != null && low != null && up < low) throw ApiError.bad("库存上限不能小于库存下限");
        if (r.str("upperStock") != null) J.put(g, "upperStock", up);
        if (r.str("lowerStock") != null) J.put(g, "lowerStock", low);
        checkBarcode(st, J.s(g, "barcode"), J.s(g, "goodsCode"));
        List<Req.Part> files = r.files();
        if (!files.isEmpty()) {
            JsonArray pics = new JsonArray();
            int i = 0;
            for (Req.Part p : files) {
                String url = srv.saveFile(p);
                pics.add(J.o("id", db.nextId(), "picUrl", url, "isMain", i == 0 ? "1" : "0", "goodsCode", J.s(g, "goodsCode"),
                        "commonSort", String.valueOf(i), "isDel", 0, "createTime", db.now()));
                if (i++ == 0) J.put(g, "imageurl", url);
            }
            J.put(g, "pictureList", pics);
        }
        J.put(g, "updateTime", db.now());
    }

    private static String propString(JsonObject sku) {
        String ps = J.s(sku, "propstring");
        if (ps != null && !ps.isEmpty()) return ps;
        List<String> names = new ArrayList<>();
        for (JsonElement e : J.a(sku, "propids")) {
            if (e.isJsonObject()) names.add(J.s(e.getAsJsonObject(), "propvName", ""));
        }
        return String.join(",", names);
    }

    private JsonObject newSku(Store st, JsonObject g, JsonObject in) {
        String id = db.nextId();
        JsonElement propids = in.get("propids");
        JsonObject s = J.o("id", id, "goodsSkuCode", "SKU" + id, "goodsCode", J.s(g, "goodsCode"), "goodsName", J.s(g, "goodsName"),
                "propids", propids == null || propids.isJsonNull() ? "[]" : (propids.isJsonPrimitive() ? propids.getAsString() : propids.toString()),
                "propstring", propString(in), "stock", 0, "goodsSkuStock", 0, "sysSkuPrintCode", "P" + id,
                "goodsskuTotalsales", 0, "createTime", db.now(), "updateTime", db.now(), "isDel", 0, "storeId", st.id);
        skuFields(g, s, in);
        st.skus.put(id, s);
        return s;
    }

    private static void skuFields(JsonObject g, JsonObject s, JsonObject in) {
        String an = J.s(in, "articlenumber");
        J.put(s, "articlenumber", an == null || an.isEmpty() ? J.s(g, "articlenumber") : an);
        String bc = J.s(in, "barcode");
        J.put(s, "barcode", bc == null || bc.isEmpty() ? J.s(g, "barcode") : bc);
        J.put(s, "costprice", J.s(in, "costPrice") != null ? J.d(in, "costPrice") : J.d(g, "costPrice"));
        J.put(s, "retailprice", J.s(in, "retailPrice") != null ? J.d(in, "retailPrice") : J.d(g, "retailPrice"));
        J.put(s, "tradeprice", J.d(g, "tradePrice"));
        J.put(s, "goodsName", J.s(g, "goodsName"));
        J.put(s, "imageurl", J.s(g, "imageurl"));
        J.put(s, "categoryCode", J.s(g, "categoryCode"));
        J.put(s, "goodscatCode", J.s(g, "goodscatCode"));
        J.put(s, "upperStock", J.s(g, "upperStock"));
        J.put(s, "lowerStock", J.s(g, "lowerStock"));
    }

    private void checkSkuBarcodes(Store st, JsonArray skus, String goodsCode) {
        Set<String> seen = new LinkedHashSet<>();
        for (JsonElement e : skus) {
            if (!e.isJsonObject()) throw ApiError.bad("规格数据格式错误");
            String bc = J.s(e.getAsJsonObject(), "barcode");
            if (bc == null || bc.isEmpty()) continue;
            if (!seen.add(bc)) throw ApiError.bad("规格条码重复: " + bc);
            checkBarcode(st, bc, goodsCode);
        }
    }

    private Object addGoods(Req r, Store st) {
        String id = db.nextId();
        JsonObject g = J.o("id", id, "goodsCode", "G" + id, "sysPrintCode", "P" + id, "isShelf", 1, "isDel", 0,
                "commonStatus", 1, "goodsTotalsales", 0, "storeId", st.id, "tenantId", st.tenantId,
                "createTime", db.now(), "createUserName", r.session.user.userName, "imageurl", "");
        if (r.opt("categoryCode") == null) throw ApiError.bad("请选择商品类别");
        fillGoods(r, st, g, true);
        if (J.s(g, "articlenumber", "").isEmpty()) J.put(g, "articlenumber", "HH" + id); // left blank: generated
        JsonArray skus = r.array("skus");
        checkSkuBarcodes(st, skus, J.s(g, "goodsCode"));
        for (JsonElement e : skus) {
            int stock = J.i(e.getAsJsonObject(), "stock");
            if (stock < 0) throw ApiError.bad("期初库存不能为负数");
        }
        st.goods.put(id, g);
        if (skus.size() == 0) skus.add(J.o("propstring", "", "stock", r.intOr("stock", 0)));
        for (JsonElement e : skus) {
            JsonObject in = e.getAsJsonObject();
            JsonObject sku = newSku(st, g, in);
            int stock = J.i(in, "stock");
            if (stock != 0) changeStock(st, sku, stock, "期初库存", J.s(g, "goodsCode"), true);
        }
        return J.s(g, "goodsCode"); // the app passes the answer on as "goods_code|<answer>"
    }

    private Object updateGoods(Req r, Store st) {
        JsonObject g = goodsParam(r, st);
        JsonObject backup = g.deepCopy();
        try {
            fillGoods(r, st, g, false);
            if (r.opt("skus") != null && r.array("skus").size() > 0) { // goods without specs send "skus": [] and keep their one SKU
                JsonArray skus = r.array("skus");
                checkSkuBarcodes(st, skus, J.s(g, "goodsCode"));
                Set<String> kept = new LinkedHashSet<>();
                for (JsonElement e : skus) {
                    JsonObject in = e.getAsJsonObject();
                    String code = J.s(in, "goodsSkuCode");
                    JsonObject sku = code == null || code.isEmpty() ? null : findSku(st, code);
                    if (sku != null && !J.s(g, "goodsCode").equals(J.s(sku, "goodsCode"))) throw ApiError.bad("规格不属于该商品: " + code);
                    if (sku == null) {
                        sku = newSku(st, g, in);
                        int stock = J.i(in, "stock");
                        if (stock != 0) changeStock(st, sku, stock, "期初库存", J.s(g, "goodsCode"), true);
                    } else {
                        if (in.has("propids")) {
                            JsonElement p = in.get("propids");
                            J.put(sku, "propids", p.isJsonPrimitive() ? p.getAsString() : p.toString());
                            J.put(sku, "propstring", propString(in));
                        }
                        skuFields(g, sku, in);
                    }
                    kept.add(J.s(sku, "id"));
                }
                for (JsonObject s : skusOf(st, g)) {
                    if (kept.contains(J.s(s, "id"))) continue;
                    if (J.i(s, "stock") != 0) throw ApiError.bad("规格 " + J.s(s, "propstring") + " 还有库存，不能删除");
                    J.put(s, "isDel", 1);
                }
            } else {
                for (JsonObject s : skusOf(st, g)) {
                    J.put(s, "goodsName", J.s(g, "goodsName"));
                    J.put(s, "upperStock", J.s(g, "upperStock"));
                    J.put(s, "lowerStock", J.s(g, "lowerStock"));
                    J.put(s, "categoryCode", J.s(g, "categoryCode"));
                    J.put(s, "goodscatCode", J.s(g, "goodscatCode"));
                }
            }
        } catch (ApiError e) {
            for (String k : new ArrayList<>(g.keySet())) g.remove(k);
            for (String k : backup.keySet()) g.add(k, backup.get(k));
            throw e;
        }
        return J.s(g, "id");
    }

    // ================================================================== lists

    private List<JsonObject> filtered(Req r, Store st) {
        String kw = r.opt("keyWords") != null ? r.opt("keyWords") : r.opt("keywords");
        String cat = r.opt("categoryCode");
        String gcat = r.opt("goodscatCode") != null ? r.opt("goodscatCode") : r.opt("goodsCatCode");
        Integer shelf = r.intOpt("isShelf");
        Integer low = r.intOpt("lowerStock") != null ? r.intOpt("lowerStock") : r.intOpt("lowStock");
        Integer up = r.intOpt("upperStock") != null ? r.intOpt("upperStock") : r.intOpt("upStock");
        String from = r.opt("startDate"), to = r.opt("endDate");
        // goods come to a supplier by being bought from it: one bought from keeps its goods, a new one offers all
        String bought = r.opt("supplierId");
        String supplier = bought != null && st.purchaseOrders.stream().anyMatch(o -> bought.equals(J.s(o, "supplierId"))) ? bought : null;
        // one code sent as both kinds is "this category, whichever kind it is"; two codes must both match
        boolean either = cat != null && cat.equals(gcat);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : st.goods.values()) {
            if (J.i(g, "isDel") == 1) continue;
            if (shelf != null && J.i(g, "isShelf") != shelf) continue;
            boolean inCat = cat == null || inCategory(g, cat), inGcat = gcat == null || gcat.equals(J.s(g, "goodscatCode"));
            if (either ? !inCat && !inGcat : !inCat || !inGcat) continue;
            if (supplier != null && !supplierGoods(st, supplier, g)) continue;
            String ct = J.s(g, "createTime", "");
            if (from != null && ct.compareTo(from) < 0) continue;
            if (to != null && ct.substring(0, Math.min(10, ct.length())).compareTo(to.substring(0, Math.min(10, to.length()))) > 0) continue;
            int stock = totalStock(st, g);
            if (low != null && stock < low) continue;
            if (up != null && stock > up) continue;
            if (kw != null && !J.match(g, kw, "goodsName", "articlenumber", "barcode", "goodsCode")) {
                boolean skuHit = false;
                for (JsonObject s : skusOf(st, g)) skuHit |= J.match(s, kw, "barcode", "articlenumber", "goodsSkuCode");
                if (!skuHit) continue;
            }
            out.add(g);
        }
        // orderByField 1 = time added, 2 = sales, 3 = retail price, 4 = stock (or those names); orderByType 1 = asc, 2 = desc
        String field = r.opt("orderByField") == null ? "1" : r.opt("orderByField").toLowerCase();
        String type = r.opt("orderByType");
        boolean asc = "1".equals(type) || "asc".equalsIgnoreCase(type);
        Comparator<JsonObject> cmp;
        if (field.equals("4") || field.contains("stock")) {
            cmp = Comparator.comparingInt(g -> totalStock(st, g));
        } else if (field.equals("2") || field.contains("sales")) {
            cmp = Comparator.comparingInt(g -> J.i(g, "goodsTotalsales"));
        } else if (field.equals("3") || field.contains("price")) {
            cmp = Comparator.comparingDouble(g -> J.d(g, "retailPrice"));
        } else {
            cmp = Comparator.comparing(g -> J.s(g, "createTime", ""));
        }
        cmp = cmp.thenComparingLong(g -> Long.parseLong(J.s(g, "id")));
        out.sort(asc ? cmp : cmp.reversed());
        return out;
    }

    private boolean inCategory(JsonObject g, String cat) {
        String c = J.s(g, "categoryCode", "");
        return c.startsWith(cat) || cat.equals(J.s(g, "industryCategoryCode"));
    }

    private static boolean supplierGoods(Store st, String supplierId, JsonObject g) {
        for (JsonObject o : st.purchaseOrders) {
            if (!supplierId.equals(J.s(o, "supplierId"))) continue;
            for (JsonElement d : J.a(o, "lines")) if (J.s(g, "goodsCode").equals(J.s(d.getAsJsonObject(), "goodsSpuCode"))) return true;
        }
        return false;
    }

    private Object page(Req r, Store st) {
        List<JsonObject> views = new ArrayList<>();
        for (JsonObject g : filtered(r, st)) views.add(detail(st, g));
        return J.page(views, r.intOr("pageNum", 1), r.intOr("pageSize", 10));
    }

    private Object stockCount(Req r, Store st) {
        int qty = 0, alerts = 0;
        double cost = 0;
        for (JsonObject g : filtered(r, st)) {
            for (JsonObject s : skusOf(st, g)) {
                int n = J.i(s, "stock");
                qty += n;
                cost += n * J.d(s, "costprice");
                if (isAlert(g, n) != 0) alerts++;
            }
        }
        return J.o("stockCount", qty, "costPriceCount", J.money(cost), "alertCount", alerts);
    }

    /** alertType: 1 above the upper limit, 2 below the lower limit, 0 fine. */
    private static int isAlert(JsonObject g, int stock) {
        if (J.s(g, "upperStock") != null && J.i(g, "upperStock") > 0 && stock > J.i(g, "upperStock")) return 1;
        if (J.s(g, "lowerStock") != null && stock < J.i(g, "lowerStock")) return 2;
        return 0;
    }

    private Object orderGoods(Req r, Store st) {
        List<JsonObject> views = new ArrayList<>();
        for (JsonObject g : filtered(r, st)) {
            JsonObject d = detail(st, g);
            views.add(J.o("goodsId", J.s(g, "id"), "goodsCode", J.s(g, "goodsCode"), "goodsName", J.s(g, "goodsName"),
                    "articleNumber", J.s(g, "articlenumber"), "barcode", J.s(g, "barcode"), "imageUrl", mainImage(g),
                    "costPrice", J.d(g, "costPrice"), "retailPrice", J.d(g, "retailPrice"), "tradePrice", J.d(g, "tradePrice"),
                    "goodsCatCode", J.s(g, "goodscatCode"), "categoryCode", J.s(g, "categoryCode"), "isShelf", J.i(g, "isShelf"),
                    "sysPrintCode", J.s(g, "sysPrintCode"), "skuList", d.get("skuList"), "stockQty", J.i(d, "totalstock")));
        }
        return J.page(views, r.intOr("pageNum", 1), r.intOr("pageSize", 10));
    }

    private Object orderGoodsSku(Req r, Store st) {
        JsonObject g = null;
        for (String k : new String[]{"goodsCode", "productId", "goodsId", "id"}) if (g == null) g = findGoods(st, r.opt(k));
        String kw = r.opt("keyWords");
        JsonObject onlySku = null;
        if (g == null && kw != null) {
            g = findGoods(st, kw);
            if (g == null) {
                onlySku = findSku(st, kw);
                if (onlySku != null) g = findGoods(st, J.s(onlySku, "goodsCode"));
                else for (JsonObject x : st.goods.values()) if (J.i(x, "isDel") != 1 && kw.equals(J.s(x, "barcode"))) g = x;
            }
        }
        if (g == null) return null; // no such goods: success with no result, which the app reads as "not found"
        return commonDetail(st, g);
    }

    private Object scan(Req r, Store st) {
        String code = null;
        for (String k : new String[]{"code", "barcode", "keyWords", "scanCode", "printCode"}) if (code == null) code = r.opt(k);
        if (code == null) throw ApiError.bad("条码不能为空");
        JsonObject g = findGoods(st, code);
        if (g == null) {
            for (JsonObject x : st.goods.values()) {
                if (J.i(x, "isDel") != 1 && (code.equals(J.s(x, "barcode")) || code.equals(J.s(x, "sysPrintCode")))) g = x;
            }
        }
        if (g == null) {
            JsonObject s = findSku(st, code);
            if (s != null) g = findGoods(st, J.s(s, "goodsCode"));
        }
        if (g == null) throw ApiError.notFound("条码 " + code + " 对应的商品");
        JsonObject v = newGoodsView(st, g);
        J.put(v, "isGoodsScanner", true);
        return v;
    }

    private List<JsonObject> goodsList(Req r, Store st) {
        List<String> keys = new ArrayList<>();
        for (String k : new String[]{"goodsCodes", "goodsCode", "ids", "id", "goodsIds"}) keys.addAll(r.all(k));
        if (keys.isEmpty()) {
            for (String k : new String[]{"goodsCodes", "goodsCode", "ids", "id", "goodsIds"}) {
                String v = r.opt(k);
                if (v != null) for (String x : v.replace("[", "").replace("]", "").replace("\"", "").split(",")) if (!x.isBlank()) keys.add(x.trim());
            }
        }
        if (keys.isEmpty()) throw ApiError.bad("请选择商品");
        List<JsonObject> out = new ArrayList<>();
        for (String k : keys) out.add(needGoods(st, k));
        return out;
    }

    private Object shelf(Req r, Store st) {
        Integer shelf = r.intOpt("isShelf");
        if (shelf == null || shelf != 0 && shelf != 1) throw ApiError.bad("上下架状态错误");
        for (JsonObject g : goodsList(r, st)) {
            J.put(g, "isShelf", shelf);
            J.put(g, "updateTime", db.now());
        }
        return null;
    }

    private Object delete(Req r, Store st) {
        List<JsonObject> list = goodsList(r, st);
        for (JsonObject g : list) {
            if (totalStock(st, g) != 0) throw ApiError.bad("商品 " + J.s(g, "goodsName") + " 还有库存，不能删除");
        }
        for (JsonObject g : list) {
            J.put(g, "isDel", 1);
            for (JsonObject s : skusOf(st, g)) J.put(s, "isDel", 1);
        }
        return null;
    }

    private Object warnings(Req r, Store st) {
        Integer type = r.intOpt("alertType");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : filtered(r, st)) {
            for (JsonObject s : skusOf(st, g)) {
                int a = isAlert(g, J.i(s, "stock"));
                if (a == 0 || type != null && type != 0 && type != a) continue;
                JsonObject w = s.deepCopy();
                J.put(w, "goodsName", J.s(g, "goodsName"));
                J.put(w, "imageurl", mainImage(g));
                J.put(w, "lowerStock", J.s(g, "lowerStock") == null ? null : J.i(g, "lowerStock"));
                J.put(w, "upperStock", J.s(g, "upperStock") == null ? null : J.i(g, "upperStock"));
                J.put(w, "alertType", a);
                out.add(w);
            }
        }
        return J.page(out, r.intOr("pageNum", 1), r.intOr("pageSize", 10));
    }

    private Object search(Req r, Store st) {
        String kw = r.opt("keyWords");
        if (kw != null) {
            List<String> h = r.session.user.searchHistory;
            h.remove(kw);
            h.add(kw);
            while (h.size() > 20) h.remove(0);
        }
        List<JsonObject> views = new ArrayList<>();
        for (JsonObject g : filtered(r, st)) views.add(detail(st, g));
        int type = 1;
        if (views.isEmpty() && kw != null) {
            for (JsonObject o : st.sales) {
                if (J.contains(J.s(o, "orderNum"), kw)) views.add(SalesApi.listRow(o));
            }
            if (!views.isEmpty()) type = 2;
        }
        return J.o("resultType", type, "list", J.page(views, r.intOr("pageNum", 1), r.intOr("pageSize", 10)));
    }

    // ================================================================== categories

    private JsonObject storeIndustryRoot(Store st) {
        for (JsonObject root : db.industryTree) if (st.industryCode.equals(J.s(root, "categoryCode"))) return root;
        return db.industryTree.get(0);
    }

    private Object industryTree(Store st) {
        JsonObject root = storeIndustryRoot(st).deepCopy();
        countGoods(st, root);
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement c : root.getAsJsonArray("children")) out.add(c.getAsJsonObject());
        return out;
    }

    private int countGoods(Store st, JsonObject node) {
        int n = 0;
        String code = J.s(node, "categoryCode");
        JsonArray ch = node.getAsJsonArray("children");
        if (ch == null || ch.size() == 0) {
            for (JsonObject g : st.goods.values()) if (J.i(g, "isDel") != 1 && code.equals(J.s(g, "categoryCode"))) n++;
        } else {
            for (JsonElement c : ch) n += countGoods(st, c.getAsJsonObject());
        }
        J.put(node, "goodsCount", n);
        return n;
    }

    private static JsonObject asCategory(JsonObject n, String industry) {
        JsonArray kids = new JsonArray();
        JsonArray ch = n.getAsJsonArray("children");
        if (ch != null) for (JsonElement c : ch) kids.add(asCategory(c.getAsJsonObject(), industry));
        return J.o("id", J.s(n, "id"), "name", J.s(n, "categoryName") != null ? J.s(n, "categoryName") : J.s(n, "goodscatName"),
                "parentId", J.s(n, "parentId"), "level", J.i(n, "level"), "orderNo", J.s(n, "commonSort", "0"),
                "industryId", industry, "children", kids);
    }

    private void checkMch(Req r, Store st) {
        String m = r.opt("mchId");
        if (m != null && !m.equals(st.id) && !m.equals(st.tenantId)) throw ApiError.bad("无权查看该商户");
    }

    private Object categoryTree(Req r, Store st) {
        checkMch(r, st);
        List<JsonObject> out = new ArrayList<>();
        JsonObject root = storeIndustryRoot(st);
        for (JsonElement c : root.getAsJsonArray("children")) out.add(asCategory(c.getAsJsonObject(), J.s(root, "categoryCode")));
        return out;
    }

    private Object subCategories(Req r, Store st) {
        checkMch(r, st);
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement c : (JsonArray) catTree(st)) out.add(asCategory(c.getAsJsonObject(), st.industryCode));
        return out;
    }

    private Object catTree(Store st) {
        JsonArray roots = new JsonArray();
        for (JsonObject c : st.goodsCats) {
            if (!"0".equals(J.s(c, "parentId", "0"))) continue;
            roots.add(catNode(st, c));
        }
        return roots;
    }

    private JsonObject catNode(Store st, JsonObject c) {
        JsonObject o = c.deepCopy();
        JsonArray kids = new JsonArray();
        for (JsonObject x : st.goodsCats) if (J.s(c, "id").equals(J.s(x, "parentId"))) kids.add(catNode(st, x));
        int n = 0;
        for (JsonObject g : st.goods.values()) if (J.i(g, "isDel") != 1 && J.s(c, "goodscatCode").equals(J.s(g, "goodscatCode"))) n++;
        J.put(o, "children", kids);
        J.put(o, "goodsCount", n);
        return o;
    }

    private static String catName(Req r) {
        for (String k : new String[]{"goodscatName", "goodsCatName", "categoryName", "name", "propvName"}) {
            String v = r.opt(k);
            if (v != null) return v;
        }
        throw ApiError.bad("分类名称不能为空");
    }

    private Object addCat(Req r, Store st) {
        String name = catName(r);
        if (name.length() > 20) throw ApiError.bad("分类名称不能超过20个字");
        String parent = r.opt("parentId") == null ? "0" : r.opt("parentId");
        int level = 1;
        if (!"0".equals(parent)) {
            JsonObject p = customCat(st, parent);
            if (p == null) throw ApiError.notFound("上级分类");
            parent = J.s(p, "id");
            level = J.i(p, "level") + 1;
        }
        for (JsonObject c : st.goodsCats) {
            if (name.equals(J.s(c, "goodscatName")) && parent.equals(J.s(c, "parentId"))) throw ApiError.bad("分类名称已存在");
        }
        String id = db.nextId();
        JsonObject c = J.o("id", id, "goodscatCode", "C" + id, "goodscatName", name, "parentId", parent,
                "level", level, "commonSort", r.opt("commonSort") == null ? "0" : r.opt("commonSort"), "storeId", st.id,
                "commonStatus", 1, "isDel", 0, "createTime", db.now());
        st.goodsCats.add(c);
        return c;
    }

    private JsonObject catParam(Req r, Store st) {
        String id = r.opt("goodsCatId") != null ? r.opt("goodsCatId") : r.opt("id") != null ? r.opt("id") : r.opt("goodscatCode");
        if (id == null) throw ApiError.bad("分类ID不能为空");
        JsonObject c = customCat(st, id);
        if (c == null) throw ApiError.notFound("分类");
        return c;
    }

    private Object renameCat(Req r, Store st) {
        JsonObject c = catParam(r, st);
        String name = catName(r);
        for (JsonObject x : st.goodsCats) {
            if (x != c && name.equals(J.s(x, "goodscatName")) && J.s(c, "parentId").equals(J.s(x, "parentId"))) throw ApiError.bad("分类名称已存在");
        }
        J.put(c, "goodscatName", name);
        J.put(c, "updateTime", db.now());
        for (JsonObject g : st.goods.values()) if (J.s(c, "goodscatCode").equals(J.s(g, "goodscatCode"))) J.put(g, "goodscatName", name);
        return null;
    }

    private Object deleteCat(Req r, Store st) {
        JsonObject c = catParam(r, st);
        for (JsonObject x : st.goodsCats) if (J.s(c, "id").equals(J.s(x, "parentId"))) throw ApiError.bad("请先删除子分类");
        for (JsonObject g : st.goods.values()) {
            if (J.i(g, "isDel") != 1 && J.s(c, "goodscatCode").equals(J.s(g, "goodscatCode"))) throw ApiError.bad("分类下还有商品，不能删除");
        }
        st.goodsCats.remove(c);
        return null;
    }

    // ================================================================== properties

    /** The industry of a category code (or the store's industry). */
    private String industryOf(Req r, Store st) {
        String ic = r.opt("industryCategoryCode");
        String cat = r.opt("categoryCode");
        if (cat != null) {
            JsonObject c = industryCategory(st, cat);
            if (c == null) throw ApiError.bad("商品类别不存在: " + cat);
            return J.s(c, "industryCategoryCode");
        }
        if (ic != null) {
            JsonObject c = industryCategory(st, ic);
            if (c != null) return J.s(c, "industryCategoryCode");
        }
        return st.industryCode;
    }

    private Object props(Req r, Store st) {
        String ind = industryOf(r, st);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : db.industryProps) if (ind.equals(J.s(p, "industryCategoryCode"))) out.add(p);
        return out;
    }

    private JsonObject prop(String industry, String propCode) {
        for (JsonObject p : db.industryProps) {
            if (propCode.equals(J.s(p, "propCode")) && (industry == null || industry.equals(J.s(p, "industryCategoryCode")))) return p;
        }
        throw ApiError.notFound("属性 " + propCode);
    }

    private List<JsonObject> valuesOf(Store st, String propCode, String groupId, String kw) {
        List<JsonObject> out = new ArrayList<>();
        if (groupId == null) {
            for (JsonObject v : db.sysPropValues) if (propCode.equals(J.s(v, "propCode")) && J.match(v, kw, "propvName")) out.add(v);
        }
        for (JsonObject v : st.propValues) {
            if (!propCode.equals(J.s(v, "propCode")) || !J.match(v, kw, "propvName")) continue;
            if (groupId != null && !groupId.equals(J.s(v, "propvaluegroupId"))) continue;
            out.add(v);
        }
        return out;
    }

    /** PropertyDetail list: the prop's groups (and, for the selection screen, an "all values" group first). */
    private Object groupsWithValues(Req r, Store st, boolean withAll) {
        String ind = industryOf(r, st);
        String propCode = r.opt("propCode");
        String kw = r.opt("keyWords");
        List<JsonObject> out = new ArrayList<>();
        List<JsonObject> propsWanted = new ArrayList<>();
        if (propCode != null) propsWanted.add(prop(ind, propCode));
        else for (JsonObject p : db.industryProps) if (ind.equals(J.s(p, "industryCategoryCode")) && J.i(p, "propType") == 2) propsWanted.add(p);
        for (JsonObject p : propsWanted) {
            String pc = J.s(p, "propCode");
            if (withAll) {
                out.add(J.o("id", "0", "propvaluegroupId", "0", "propValueGroupName", "全部", "propvaluegroupName", "全部",
                        "propCode", pc, "propName", J.s(p, "propName"), "industryCategoryCode", ind,
                        "propertyValues", J.arr(valuesOf(st, pc, null, kw))));
            }
            for (JsonObject grp : st.propGroups) {
                if (!pc.equals(J.s(grp, "propCode"))) continue;
                JsonObject o = grp.deepCopy();
                J.put(o, "propertyValues", J.arr(valuesOf(st, pc, J.s(grp, "id"), kw)));
                out.add(o);
            }
        }
        return out;
    }

    private JsonObject groupParam(Req r, Store st) {
        String id = r.need("propvaluegroupId", "分组ID");
        for (JsonObject g : st.propGroups) if (id.equals(J.s(g, "id"))) return g;
        throw ApiError.notFound("属性值分组");
    }

    private Object addGroup(Req r, Store st) {
        String ind = industryOf(r, st);
        JsonObject p = prop(ind, r.need("propCode", "属性编码"));
        String name = r.need("propvaluegroupName", "分组名称");
        for (JsonObject g : st.propGroups) {
            if (name.equals(J.s(g, "propvaluegroupName")) && J.s(p, "propCode").equals(J.s(g, "propCode"))) throw ApiError.bad("分组名称已存在");
        }
        String id = db.nextId();
        JsonObject g = J.o("id", id, "propvaluegroupId", id, "propvaluegroupName", name, "propValueGroupName", name,
                "propCode", J.s(p, "propCode"), "propName", J.s(p, "propName"), "industryCategoryCode", ind,
                "categoryCode", r.opt("categoryCode"), "storeId", st.id, "createTime", db.now());
        st.propGroups.add(g);
        return g;
    }

    private Object updateGroup(Req r, Store st) {
        JsonObject g = groupParam(r, st);
        String name = r.need("propvaluegroupName", "分组名称");
        for (JsonObject x : st.propGroups) {
            if (x != g && name.equals(J.s(x, "propvaluegroupName")) && J.s(g, "propCode").equals(J.s(x, "propCode"))) throw ApiError.bad("分组名称已存在");
        }
        J.put(g, "propvaluegroupName", name);
        J.put(g, "propValueGroupName", name);
        return null;
    }

    private Object deleteGroup(Req r, Store st) {
        JsonObject g = groupParam(r, st);
        st.propGroups.remove(g);
        for (JsonObject v : st.propValues) if (J.s(g, "id").equals(J.s(v, "propvaluegroupId"))) v.remove("propvaluegroupId");
        return null;
    }

    private Object addValue(Req r, Store st) {
        String ind = industryOf(r, st);
        JsonObject p = prop(ind, r.need("propCode", "属性编码"));
        String name = r.opt("propvalueName") != null ? r.opt("propvalueName") : r.need("propvName", "属性值");
        for (JsonObject v : valuesOf(st, J.s(p, "propCode"), null, null)) {
            if (name.equals(J.s(v, "propvName"))) throw ApiError.bad("属性值已存在: " + name);
        }
        String gid = r.opt("propvaluegroupId");
        if (gid != null && !"0".equals(gid)) groupParam(r, st);
        String id = db.nextId();
        JsonObject v = J.o("id", id, "propvCode", "PV" + id, "propvName", name, "propCode", J.s(p, "propCode"),
                "propName", J.s(p, "propName"), "propvaluegroupId", "0".equals(gid) ? null : gid, "storeId", st.id,
                "industryCategoryCode", ind, "commonStatus", 1, "isDel", 0, "createTime", db.now());
        st.propValues.add(v);
        return v;
    }

    private JsonObject valueParam(Req r, Store st) {
        String id = r.opt("propValueId") != null ? r.opt("propValueId") : r.opt("id");
        String code = r.opt("propvCode");
        for (JsonObject v : st.propValues) {
            if (id != null && id.equals(J.s(v, "id")) || code != null && code.equals(J.s(v, "propvCode"))) return v;
        }
        for (JsonObject v : db.sysPropValues) {
            if (id != null && id.equals(J.s(v, "id")) || code != null && code.equals(J.s(v, "propvCode"))) {
                throw ApiError.bad("系统属性值不能修改或删除");
            }
        }
        throw ApiError.notFound("属性值");
    }

    private Object updateValue(Req r, Store st) {
        JsonObject v = valueParam(r, st);
        String name = r.opt("propvName");
        if (name != null) {
            for (JsonObject x : valuesOf(st, J.s(v, "propCode"), null, null)) {
                if (x != v && name.equals(J.s(x, "propvName"))) throw ApiError.bad("属性值已存在: " + name);
            }
            J.put(v, "propvName", name);
        }
        String gid = r.opt("propvaluegroupId");
        if (gid != null) {
            if (!"0".equals(gid)) groupParam(r, st);
            J.put(v, "propvaluegroupId", "0".equals(gid) ? null : gid);
        }
        return null;
    }

    private Object deleteValue(Req r, Store st) {
        JsonObject v = valueParam(r, st);
        String code = J.s(v, "propvCode");
        for (JsonObject s : st.skus.values()) {
            if (J.i(s, "isDel") != 1 && J.s(s, "propids", "").contains("\"" + code + "\"")) {
                throw ApiError.bad("属性值已被商品 " + J.s(s, "goodsName") + " 使用，不能删除");
            }
        }
        st.propValues.remove(v);
        return null;
    }
}
