// Stand-in replacement of the app's server, used by the tests and the start command: VIP members
// (add, edit, list with filters, detail), their balance card (recharge and deduction, balance
// history with monthly totals), consumption summary and purchase history computed from sales, and
// member attribute groups with the store's own attribute values.
package jxcserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class VipApi {
    private final Db db;

    private VipApi(JxcServer srv) {
        this.db = srv.db;
    }

    static void register(JxcServer s) {
        VipApi a = new VipApi(s);
        int W = JxcServer.WRITE;
        s.route("POST", "/v2/member", W, (r, st) -> a.add(r, st));
        s.route("PUT", "/v2/member/{memberId}", W, (r, st) -> a.update(r, st));
        s.route("GET", "/v2/member", 0, (r, st) -> a.list(r, st));
        s.route("GET", "/v2/member/app/{memberId}", 0, (r, st) -> a.personal(st, need(st, r.str("memberId"))));
        s.route("GET", "/v2/member/balance/{memberId}", 0, (r, st) -> {
            JsonObject m = need(st, r.str("memberId"));
            List<JsonObject> out = new ArrayList<>();
            out.add(J.o("balance", J.moneyStr(J.d(m, "balance")), "phone", J.s(m, "phone"), "nickName", J.s(m, "nickName"),
                    "fee", J.moneyStr(J.d(m, "balance")), "cardId", J.s(m, "cardId"), "cardNo", J.s(m, "cardNo")));
            return out;
        });
        s.route("PUT", "/v2/member/balance/{cardId}", W, (r, st) -> a.adjust(r, st));
        s.route("GET", "/v2/member/balance-detail/app/{memberId}", 0, (r, st) -> a.balanceDetail(r, st));
        s.route("GET", "/v2/member/consumption/{memberId}", 0, (r, st) -> a.consumption(st, need(st, r.str("memberId"))));
        s.route("GET", "/v2/member/purchase/history/{memberId}", 0, (r, st) -> a.purchaseHistory(r, st));
        s.route("GET", "/v2/member/getAttributeList", 0, (r, st) -> a.attributeGroups(st));
        s.route("GET", "/v2/member/getAttributeValues", 0, (r, st) -> a.attributeValues(r, st));
        s.route("POST", "/v2/member/addPersonalAttributeValue", W, (r, st) -> a.editValues(r, st));
        s.route("PUT", "/v2/member/updatePersonalAttributeValue", W, (r, st) -> a.editValues(r, st));
    }

    static JsonObject need(Store st, String id) {
        JsonObject m = id == null ? null : st.members.get(id);
        if (m == null) {
            for (JsonObject x : st.members.values()) if (id != null && id.equals(J.s(x, "cardId"))) m = x;
        }
        if (m == null) throw ApiError.notFound("会员");
        return m;
    }

    /** Moves a member's balance and records the movement; refuses to go below zero. */
    static void changeBalance(Store st, JsonObject m, double delta, String typeName, String orderCode, JsonObject acc,
                              String remark, Db.User u) {
        if (m == null) throw ApiError.notFound("会员");
        double after = J.money(J.d(m, "balance") + delta);
        if (after < 0) throw ApiError.bad("会员余额不足（余额 " + J.moneyStr(J.d(m, "balance")) + "）");
        J.put(m, "balance", after);
        String type = switch (typeName) { // the app's codes: MT301/MT302 adjust up/down, T101 sale, T102 sales return
            case "充值" -> "MT301";
            case "扣款" -> "MT302";
            case "消费" -> "T101";
            default -> "T102";
        };
        String id = st.db.nextId();
        st.balanceTx.add(J.o("id", id, "flowId", "LS" + id, "memberId", J.s(m, "memberId"), "orderCode", orderCode,
                "transTypeId", type, "transType", type, "transTypeName", typeName, "directType", delta >= 0 ? "1" : "2",
                "fee", J.moneyStr(Math.abs(delta)), "balance", J.moneyStr(after), "remark", remark,
                "payTypeId", acc == null ? null : J.s(acc, "id"), "payTypeName", acc == null ? null : J.s(acc, "accountName"),
                "status", 1, "createTime", st.db.now(), "createUser", u.id, "createUserName", u.userName));
    }

    // ================================================================== members

    private void fill(JsonObject m, JsonObject in, Store st, boolean adding) {
        String name = J.s(in, "nickName");
        if (adding || in.has("nickName")) {
            if (name == null || name.isBlank()) throw ApiError.bad("会员姓名不能为空");
            J.put(m, "nickName", name.trim());
        }
        String phone = J.s(in, "phone");
        if (adding || in.has("phone")) {
            if (phone == null || !phone.matches("1\\d{10}")) throw ApiError.bad("手机号格式错误");
            for (JsonObject x : st.members.values()) {
                if (x != m && phone.equals(J.s(x, "phone"))) throw ApiError.bad("该手机号已是会员: " + J.s(x, "nickName"));
            }
            J.put(m, "phone", phone);
        }
        for (String k : new String[]{"sex", "birthday", "birthdayType", "wechat", "qq", "email", "remark", "headPortrait",
                "detailInfo", "otherInfo"}) {
            if (in.has(k)) m.add(k, in.get(k));
        }
        String email = J.s(m, "email");
        if (email != null && !email.isEmpty() && !email.contains("@")) throw ApiError.bad("邮箱格式错误");
        JsonObject addr = J.obj(in, "memberAddress");
        JsonObject src = addr != null ? addr : in;
        for (String k : new String[]{"province", "city", "district", "detail"}) if (src.has(k)) m.add(k, src.get(k));
        String b = J.s(m, "birthday");
        if (b != null && !b.isEmpty() && J.i(m, "birthdayType") == 2) {
            m.remove("solarBirthday");
            J.put(m, "lunarBirthday", b);
        } else if (b != null && !b.isEmpty()) {
            if (!b.matches("\\d{4}-\\d{2}-\\d{2}.*")) throw ApiError.bad("生日格式错误: " + b);
            J.put(m, "solarBirthday", b.substring(0, 10));
        }
        J.put(m, "updateTime", db.now());
    }

    private Object add(Req r, Store st) {
        String id = db.nextId();
        JsonObject m = J.o("id", id, "memberId", id, "cardId", db.nextId(), "cardNo", "VIP" + id, "mchId", st.id,
                "balance", 0.0, "createTime", db.now(), "birthdayType", 1);
        fill(m, r.body(), st, true);
        st.members.put(id, m);
        return m;
    }

    private Object update(Req r, Store st) {
        JsonObject m = need(st, r.str("memberId"));
        JsonObject backup = m.deepCopy();
        try {
            fill(m, r.body(), st, false);
        } catch (ApiError e) {
            st.members.put(J.s(m, "memberId"), backup);
            throw e;
        }
        return null;
    }

    /** Sales and returns of a member, computed from the orders. */
    private JsonObject stats(Store st, JsonObject m) {
        String id = J.s(m, "memberId");
        int count = 0, spu = 0, refunds = 0, refundSpu = 0;
        double amount = 0, refundAmount = 0;
        String first = null, last = null, lastOrder = null;
        for (JsonObject s : st.sales) {
            if (!id.equals(J.s(s, "memberId")) || J.i(s, "status") != 0) continue;
            count++;
            amount += J.d(s, "realPay");
            spu += J.i(s, "num");
            if (first == null) first = J.s(s, "createTime");
            last = J.s(s, "createTime");
            lastOrder = J.s(s, "id");
        }
        for (JsonObject x : st.salesReturns) {
            if (!id.equals(J.s(x, "memberId")) || J.i(x, "status") != 0) continue;
            refunds++;
            refundAmount += J.d(x, "orderTransactionMoney");
            refundSpu += J.i(x, "orderSkuQty");
        }
        String period = null;
        if (count > 1) {
            long days = java.time.Duration.between(java.time.LocalDateTime.parse(first, Db.TIME),
                    java.time.LocalDateTime.parse(last, Db.TIME)).toDays();
            period = String.valueOf(days / (count - 1));
        }
        return J.o("purchasedOrderCount", count, "purchasedOrderAmount", J.moneyStr(amount),
                "averageConsumptionPrice", J.moneyStr(count == 0 ? 0 : amount / count), "purchasedSpuQty", spu,
                "lastTransactionTime", last, "orderId", lastOrder, "averageConsumptionPeriod", period,
                "refundCount", refunds, "refundAmount", J.moneyStr(refundAmount), "refundSpuQty", refundSpu);
    }

    private JsonObject listItem(Store st, JsonObject m) {
        JsonObject s = stats(st, m);
        JsonObject o = m.deepCopy();
        J.put(o, "balance", J.moneyStr(J.d(m, "balance")));
        J.put(o, "saleOrderCount", J.s(s, "purchasedOrderCount"));
        J.put(o, "purchasedOrderCount", J.s(s, "purchasedOrderCount"));
        J.put(o, "saleOrderAmount", J.s(s, "purchasedOrderAmount"));
        J.put(o, "purchasedOrderAmount", J.s(s, "purchasedOrderAmount"));
        J.put(o, "saleAveragePrice", J.s(s, "averageConsumptionPrice"));
        J.put(o, "averageConsumptionPrice", J.s(s, "averageConsumptionPrice"));
        J.put(o, "lastTransactionTime", J.s(s, "lastTransactionTime"));
        String b = J.s(m, "solarBirthday");
        if (b != null) {
            java.time.LocalDate today = db.clockNow().toLocalDate();
            java.time.LocalDate next = java.time.LocalDate.parse(b).withYear(today.getYear());
            if (next.isBefore(today)) next = next.plusYears(1);
            J.put(o, "nextSolarBirthday", next.toString());
            J.put(o, "birthdayReminder", !next.isAfter(today.plusDays(7)));
        }
        return o;
    }

    private Object list(Req r, Store st) {
        String kw = r.opt("keywords") != null ? r.opt("keywords") : r.opt("keyWords");
        String column = r.opt("keywordsColumn");
        String precise = r.opt("preciseKey");
        Double bMin = r.dblOpt("balanceMin"), bMax = r.dblOpt("balanceMax");
        String sex = r.opt("sex");
        String from = r.opt("beginTime"), to = r.opt("endTime");
        String bFrom = r.opt("beginBirthday"), bTo = r.opt("endBirthday");
        String tFrom = r.opt("beginLastTransactionTime"), tTo = r.opt("endLastTransactionTime");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : st.members.values()) {
            JsonObject item = listItem(st, m);
            if (precise != null && !precise.equals(J.s(m, "phone")) && !precise.equals(J.s(m, "cardNo"))
                    && !precise.equals(J.s(m, "nickName"))) continue;
            if (kw != null) {
                boolean hit = column != null ? J.match(m, kw, column) : J.match(m, kw, "nickName", "phone", "cardNo");
                if (!hit) continue;
            }
            double bal = J.d(m, "balance");
            if (bMin != null && bal < bMin || bMax != null && bal > bMax) continue;
            if (sex != null && !sex.equals(J.s(m, "sex"))) continue;
            if (!OrderApi.inDates(m, from, to)) continue;
            String sb = J.s(m, "solarBirthday");
            if ((bFrom != null || bTo != null) && sb == null) continue;
            if (bFrom != null && sb.substring(5).compareTo(bFrom.length() >= 10 ? bFrom.substring(5, 10) : bFrom) < 0) continue;
            if (bTo != null && sb.substring(5).compareTo(bTo.length() >= 10 ? bTo.substring(5, 10) : bTo) > 0) continue;
            String lt = J.s(item, "lastTransactionTime");
            if ((tFrom != null || tTo != null) && lt == null) continue;
            if (tFrom != null && lt.compareTo(tFrom) < 0 || tTo != null && lt.substring(0, 10).compareTo(tTo.substring(0, Math.min(10, tTo.length()))) > 0) continue;
            out.add(item);
        }
        String orderBy = r.opt("orderBy");
        boolean asc = "true".equalsIgnoreCase(r.opt("isAsc")) || "1".equals(r.opt("isAsc"));
        Comparator<JsonObject> cmp;
        if (orderBy != null && orderBy.toLowerCase().contains("balance")) cmp = Comparator.comparingDouble(o -> J.d(o, "balance"));
        else if (orderBy != null && orderBy.toLowerCase().contains("amount")) cmp = Comparator.comparingDouble(o -> J.d(o, "saleOrderAmount"));
        else if (orderBy != null && orderBy.toLowerCase().contains("count")) cmp = Comparator.comparingInt(o -> J.i(o, "saleOrderCount"));
        else if (orderBy != null && orderBy.toLowerCase().contains("transaction")) cmp = Comparator.comparing(o -> J.s(o, "lastTransactionTime", ""));
        else {
            cmp = Comparator.comparingLong(o -> Long.parseLong(J.s(o, "memberId")));
            if (orderBy == null) asc = false;
        }
        out.sort(asc ? cmp : cmp.reversed());
        return J.page(out, r.intOr("pageNum", 1), r.intOr("pageSize", 10));
    }

    private Object personal(Store st, JsonObject m) {
        JsonObject s = stats(st, m);
        JsonObject base = m.deepCopy();
        J.put(base, "balance", J.moneyStr(J.d(m, "balance")));
        return J.o("purchasedOrderCount", J.i(s, "purchasedOrderCount"), "purchasedOrderAmount", J.s(s, "purchasedOrderAmount"),
                "averageConsumptionPrice", J.s(s, "averageConsumptionPrice"), "mchMember", base);
    }

    private Object consumption(Store st, JsonObject m) {
        return stats(st, m);
    }

    // ================================================================== balance

    private Object adjust(Req r, Store st) {
        JsonObject m = need(st, r.str("cardId"));
        JsonObject body = r.body();
        String bodyMember = J.s(body, "memberId");
        if (bodyMember != null && !bodyMember.equals(J.s(m, "memberId"))) throw ApiError.bad("会员卡与会员不匹配");
        String dir = J.s(body, "directType");
        if (!"1".equals(dir) && !"2".equals(dir)) throw ApiError.bad("调整方向错误");
        double fee = J.money(J.d(body, "fee"));
        if (fee <= 0) throw ApiError.bad("金额必须大于0");
        JsonObject acc = null;
        JsonArray pays = J.a(body, "orderPayments");
        if (pays.size() > 0) {
            String pid = J.s(pays.get(0).getAsJsonObject(), "payTypeId");
            acc = OrderApi.account(st, pid);
        }
        if (acc == null) throw ApiError.bad("请选择结算账户");
        if (J.i(acc, "payType") == 6) throw ApiError.bad("不能用会员余额调整会员余额");
        changeBalance(st, m, "1".equals(dir) ? fee : -fee, "1".equals(dir) ? "充值" : "扣款", db.code("CZ"), acc,
                J.s(body, "remark"), r.session.user);
        return J.o("balance", J.moneyStr(J.d(m, "balance")), "phone", J.s(m, "phone"), "nickName", J.s(m, "nickName"),
                "fee", J.moneyStr(fee));
    }

    private Object balanceDetail(Req r, Store st) {
        JsonObject m = need(st, r.str("memberId"));
        List<String> types = r.all("transTypeId");
        String from = r.opt("beginTime"), to = r.opt("endTime");
        if (to != null && to.length() == 7) to = to + "-31"; // the app sends the last month as yyyy-MM: up to its end
        List<JsonObject> rows = new ArrayList<>();
        Map<String, double[]> months = new LinkedHashMap<>();
        for (int i = st.balanceTx.size() - 1; i >= 0; i--) {
            JsonObject t = st.balanceTx.get(i);
            if (!J.s(m, "memberId").equals(J.s(t, "memberId"))) continue;
            if (!types.isEmpty() && !types.contains(J.s(t, "transTypeId"))) continue;
            if (!OrderApi.inDates(t, from, to)) continue;
            JsonObject row = t.deepCopy();
            String month = J.s(t, "createTime").substring(0, 7).replace("-", ""); // the app's month key: yyyyMM
            J.put(row, "monthDate", month);
            rows.add(row);
            double[] a = months.computeIfAbsent(month, k -> new double[3]);
            double fee = J.d(t, "fee");
            switch (J.s(t, "transTypeId")) {
                case "MT301", "T102" -> a[0] += fee;
                case "MT302" -> a[1] += fee;
                default -> a[2] += fee;
            }
        }
        JsonArray stats = new JsonArray();
        for (Map.Entry<String, double[]> e : months.entrySet()) {
            stats.add(J.o("monthDate", e.getKey(), "rechargeAmount", J.moneyStr(e.getValue()[0]),
                    "withdrawAmount", J.moneyStr(e.getValue()[1]), "consumptionAmount", J.moneyStr(e.getValue()[2])));
        }
        return J.o("memberBalanceTransactions", J.page(rows, r.intOr("pageNum", 1), r.intOr("pageSize", 10)),
                "monthlyStatistics", stats);
    }

    private Object purchaseHistory(Req r, Store st) {
        JsonObject m = need(st, r.str("memberId"));
        List<JsonObject> rows = new ArrayList<>();
        for (int i = st.sales.size() - 1; i >= 0; i--) {
            JsonObject s = st.sales.get(i);
            if (!J.s(m, "memberId").equals(J.s(s, "memberId")) || J.i(s, "status") != 0) continue;
            for (JsonObject l : OrderApi.linesOf(s)) {
                JsonObject g = st.goods.get(J.s(l, "productId"));
                JsonObject sku = GoodsApi.findSku(st, J.s(l, "skuId"));
                rows.add(J.o("id", J.s(s, "id"), "goodsName", J.s(l, "goodsName"), "propString", sku == null ? "[]" : StockApi.skuAttribute(sku),
                        "goodsPic", g == null ? "" : GoodsApi.mainImage(g), "goodsArticleNumber", g == null ? null : J.s(g, "articlenumber"),
                        "createTime", J.s(s, "createTime"), "transQty", J.i(l, "transQty"), "price", J.d(l, "goodsTransactionPrice")));
            }
        }
        return J.page(rows, r.intOr("pageNum", 1), r.intOr("pageSize", 10));
    }

    // ================================================================== attributes

    private JsonObject attribute(String attributeId) {
        for (JsonObject g : db.memberAttrGroups) {
            for (JsonElement e : g.getAsJsonArray("attributeList")) {
                JsonObject a = e.getAsJsonObject();
                if (attributeId.equals(J.s(a, "attributeId")) || attributeId.equals(J.s(a, "id"))) return a;
            }
        }
        throw ApiError.notFound("会员属性");
    }

    private Object attributeGroups(Store st) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : db.memberAttrGroups) {
            JsonObject copy = g.deepCopy();
            for (JsonElement e : copy.getAsJsonArray("attributeList")) {
                JsonObject a = e.getAsJsonObject();
                JsonArray values = a.getAsJsonArray("attributeValues");
                for (JsonObject v : st.memberAttrValues) {
                    if (J.s(a, "attributeId").equals(J.s(v, "labelId"))) values.add(J.o("id", J.s(v, "id"), "name", J.s(v, "value"), "orderNo", "2"));
                }
            }
            out.add(copy);
        }
        return out;
    }

    private Object attributeValues(Req r, Store st) {
        JsonObject a = attribute(r.need("attributeId", "属性ID"));
        String kw = r.opt("keyWords");
        JsonArray sys = new JsonArray(), own = new JsonArray();
        for (JsonElement e : a.getAsJsonArray("attributeValues")) {
            JsonObject v = e.getAsJsonObject();
            if (J.contains(J.s(v, "name"), kw == null ? "" : kw)) sys.add(J.o("id", J.s(v, "id"), "value", J.s(v, "name")));
        }
        for (JsonObject v : st.memberAttrValues) {
            if (!J.s(a, "attributeId").equals(J.s(v, "labelId"))) continue;
            if (kw != null && !J.contains(J.s(v, "value"), kw)) continue;
            own.add(J.o("id", J.s(v, "id"), "value", J.s(v, "value"), "tenantId", st.tenantId));
        }
        return J.o("sysValues", sys, "personalValus", own);
    }

    /** labelId + valueList: [{id?, name, type}] with type 1 = add or rename, 0 = remove; or attributeId + value: one new value. */
    private Object editValues(Req r, Store st) {
        JsonObject body = r.body();
        String labelId = J.s(body, "labelId") != null ? J.s(body, "labelId") : J.s(body, "attributeId");
        JsonObject a = attribute(labelId == null ? "" : labelId);
        String label = J.s(a, "attributeId");
        JsonArray valueList = J.a(body, "valueList");
        if (body.has("value")) valueList.add(J.o("name", J.s(body, "value"), "type", 1));
        for (JsonElement e : valueList) {
            JsonObject v = e.getAsJsonObject();
            String id = J.s(v, "id");
            String name = J.s(v, "name") != null ? J.s(v, "name") : J.s(v, "value");
            JsonObject existing = null;
            for (JsonObject x : st.memberAttrValues) if (id != null && id.equals(J.s(x, "id"))) existing = x;
            if (J.i(v, "type") == 0) {
                if (existing == null) throw ApiError.notFound("属性值 " + id);
                st.memberAttrValues.remove(existing);
                continue;
            }
            if (name == null || name.isBlank()) throw ApiError.bad("属性值不能为空");
            for (JsonObject x : st.memberAttrValues) {
                if (x != existing && label.equals(J.s(x, "labelId")) && name.equals(J.s(x, "value"))) throw ApiError.bad("属性值已存在: " + name);
            }
            if (existing != null) J.put(existing, "value", name.trim());
            else st.memberAttrValues.add(J.o("id", db.nextId(), "labelId", label, "value", name.trim()));
        }
        return null;
    }
}
