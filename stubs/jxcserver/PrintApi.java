// Stand-in replacement of the app's server, used by the tests and the start command: print templates
// (list, add, update, one default per print type), label and RFID print records, printer device
// registration, print density per printer, and the RFID print strategy (RFID host envelope).
package jxcserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;

/**
 * Registers nine routes on the server and answers them from per-store state (the template, print
 * record and device lists) and from a strategy map on the database keyed by Bluetooth number. All
 * three template handlers first seed eight templates when the store has none, so any of them may
 * be called first. Density settings sit in the device list as entries tagged kind density, one per
 * Bluetooth address, and RFID print counts sit in the record list tagged kind rfid, summed per
 * serial against RFID_LIMIT. Rejected input throws ApiError.bad or notFound instead of returning
 * an answer.
 */
final class PrintApi {
    /** Pieces an RFID label roll may print before the server answers rfidStatus 0 (limit reached). */
    static final int RFID_LIMIT = 1000;
    private final Db db;

    private PrintApi(JxcServer srv) {
        this.db = srv.db;
    }

    static void register(JxcServer s) {
        PrintApi a = new PrintApi(s);
        int W = JxcServer.WRITE;
        s.route("POST", "/api/rfid/getRfidPrintStrategy", JxcServer.RFID, (r, st) -> a.strategy(r));
        s.route("GET", "/v2/v1.2.2/label/print/template/list", 0, (r, st) -> a.templates(r, st));
        s.route("POST", "/v2/v1.2.2/label/print/template", W, (r, st) -> a.addTemplate(r, st));
        s.route("PUT", "/v2/v1.2.2/label/print/template/{id}", W, (r, st) -> a.updateTemplate(r, st));
        s.route("POST", "/v2/label/print/record/new", 0, (r, st) -> a.record(r, st));
        s.route("POST", "/v2/label/print/record/rfid", 0, (r, st) -> a.rfidRecord(r, st));
        s.route("POST", "/v2/v1.2.3/label/print/device", 0, (r, st) -> a.device(r, st));
        s.route("GET", "/v2/print/densityConfig", 0, (r, st) -> a.density(r, st));
        s.route("POST", "/v2/print/densityConfig", 0, (r, st) -> a.setDensity(r, st));
    }

    // ================================================================== templates

    /** The fields a seeded goods label prints (name, item number, retail price and barcode, one above the other), each
     *  with the sample value its preview shows; the item number and barcode print the goods code and the goods barcode. */
    private static final String LABEL_FIELDS = "[{\"printPropType\":0,\"printName\":\"品名\",\"printNameValue\":\"示例商品\",\"isPrint\":1,\"sort\":1,\"printLocation\":0,\"maxLines\":1},"
            + "{\"printPropType\":1,\"printName\":\"货号\",\"printNameValue\":\"A001\",\"printNameContentType\":0,\"isPrint\":1,\"sort\":2,\"printLocation\":0,\"maxLines\":1},"
            + "{\"printPropType\":2,\"printName\":\"零售价\",\"printNameValue\":\"99.00\",\"isPrint\":1,\"sort\":3,\"printLocation\":0,\"maxLines\":1},"
            + "{\"printPropType\":9,\"printName\":\"条码\",\"printNameValue\":\"6901234567892\",\"printNameContentType\":1,\"isPrint\":1,\"sort\":4,\"printLocation\":0,\"codeHeight\":60}]";

    /**
     * The fields of a seeded receipt: every print property of its type in order (the editors list them by position),
     * all printed but the logo, the custom header and footer texts and the QR codes; the goods rows' code column shows the goods code.
     */
    private static String receiptFields(int printType) {
        int last = printType == 2 ? 23 : printType == 6 ? 37 : 20;
        int footer = printType == 2 ? 21 : printType == 6 ? 35 : 18;
        JsonArray arr = new JsonArray();
        for (int p = 0; p <= last; p++) {
            boolean off = p == 0 || p == 2 || p >= footer;
            JsonObject f = J.o("printPropType", p, "isPrint", off ? 0 : 1, "isNameOrNum", 1, "sort", p);
            if (p == (printType == 6 ? 11 : 9) || printType == 6 && p == 19) J.put(f, "printContentType", 0);
            arr.add(f);
        }
        return arr.toString();
    }

    private void seedTemplates(Store st) {
        if (!st.templates.isEmpty()) return;
        // printType 1 = goods label (three preset sizes, 40*30 the default; a label per goods, isSpu 1, as its fields name
        // no SKU code, printed without preview, isPreview 0), 2 = sales receipt, 3 = sales return,
        // 4 = purchase order, 5 = purchase return, 6 = sales exchange (each one 58 mm receipt, the default)
        Object[][] seed = {{1, 40, 30, 1}, {1, 50, 30, 0}, {1, 60, 40, 0}, {2, 58, 0, 1}, {3, 58, 0, 1}, {4, 58, 0, 1},
                {5, 58, 0, 1}, {6, 58, 0, 1}};
        for (Object[] t : seed) {
            String size = (int) t[0] == 1 ? t[1] + "*" + t[2] : String.valueOf(t[1]);
            String config = "{\"printArr\":" + ((int) t[0] == 1 ? LABEL_FIELDS + ",\"isSpu\":1,\"isPreview\":0" : receiptFields((int) t[0])) + ",\"font\":" + ((int) t[0] == 1 ? 24 : 16) + ",\"lineSpacing\":1,\"printSize\":\"" + size + "\"}";
            st.templates.add(J.o("id", db.nextId(), "printType", t[0], "labelWide", t[1], "labelHigh", t[2], "printConfig", config,
                    "isDefault", t[3], "labelDefType", 1, "tenantId", st.tenantId, "isDel", 0, "version", "1",
                    "createTime", db.now(), "updateTime", db.now()));
        }
    }

    private Object templates(Req r, Store st) {
        seedTemplates(st);
        Integer type = r.intOpt("printType");
        Integer isDefault = r.intOpt("isDefault");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject t : st.templates) {
            if (type != null && J.i(t, "printType") != type) continue;
            if (isDefault != null && J.i(t, "isDefault") != isDefault) continue;
            list.add(t);
        }
        return J.o("storeName", st.name, "tenantName", st.tenantName, "address", st.address, "logoUrl", "",
                "printScheme", 1, "printTemplateList", J.arr(list));
    }

    private void checkTemplate(JsonObject t) {
        if (J.s(t, "printConfig") == null || J.s(t, "printConfig").isBlank()) throw ApiError.bad("打印配置不能为空");
        int type = J.i(t, "printType");
        if (type == 1 && (J.i(t, "labelWide") <= 0 || J.i(t, "labelHigh") <= 0)) throw ApiError.bad("标签宽高必须大于0");
    }

    private void makeDefault(Store st, JsonObject t) {
        for (JsonObject x : st.templates) {
            if (x != t && J.i(x, "printType") == J.i(t, "printType")) J.put(x, "isDefault", 0);
        }
        J.put(t, "isDefault", 1);
    }

    private Object addTemplate(Req r, Store st) {
        seedTemplates(st);
        JsonObject b = r.body();
        Integer type = r.intOpt("printType");
        if (type == null) throw ApiError.bad("打印类型不能为空");
        JsonObject t = J.o("id", db.nextId(), "printType", type, "labelWide", r.intOr("labelWide", 0), "labelHigh", r.intOr("labelHigh", 0),
                "printConfig", J.s(b, "printConfig"), "labelDefType", r.intOr("labelDefType", 1), "isDefault", 0,
                "remark", J.s(b, "remark"), "tenantId", st.tenantId, "isDel", 0, "version", "1",
                "createTime", db.now(), "updateTime", db.now(), "createUser", r.session.user.id);
        checkTemplate(t);
        st.templates.add(t);
        if (r.intOr("isDefault", 0) == 1) makeDefault(st, t);
        return J.s(t, "id");
    }

    private Object updateTemplate(Req r, Store st) {
        seedTemplates(st);
        String id = r.str("id");
        JsonObject t = null;
        for (JsonObject x : st.templates) if (id.equals(J.s(x, "id"))) t = x;
        if (t == null) throw ApiError.notFound("打印模板");
        JsonObject copy = t.deepCopy();
        JsonObject b = r.body();
        for (String k : new String[]{"printConfig", "labelWide", "labelHigh", "remark"}) if (b.has(k) && !b.get(k).isJsonNull()) copy.add(k, b.get(k));
        checkTemplate(copy);
        for (String k : copy.keySet()) t.add(k, copy.get(k));
        J.put(t, "updateTime", db.now());
        Integer d = r.intOpt("isDefault");
        if (d != null && d == 1) makeDefault(st, t);
        else if (d != null && d == 0 && J.i(t, "isDefault") == 1) throw ApiError.bad("请先把其他模板设为默认");
        return null;
    }

    // ================================================================== records, devices, density

    private Object record(Req r, Store st) {
        JsonObject rec = r.body().deepCopy();
        if (rec.size() == 0) throw ApiError.bad("打印记录不能为空");
        J.put(rec, "id", db.nextId());
        J.put(rec, "storeId", st.id);
        J.put(rec, "createTime", db.now());
        st.printRecords.add(rec);
        return null;
    }

    private Object rfidRecord(Req r, Store st) {
        JsonObject b = r.body();
        String serial = J.s(b, "rfidSerialNumber") != null ? J.s(b, "rfidSerialNumber") : J.s(b, "uuid");
        if (serial == null || serial.isBlank()) throw ApiError.bad("RFID序列号不能为空");
        int amount = J.s(b, "amount") == null ? 1 : J.i(b, "amount");
        if (amount <= 0) throw ApiError.bad("打印数量必须大于0");
        int used = 0;
        for (JsonObject x : st.printRecords) if ("rfid".equals(J.s(x, "kind")) && serial.equals(J.s(x, "serial"))) used += J.i(x, "amount");
        if (used + amount > RFID_LIMIT) {
            return J.o("id", serial, "rfidStatus", 0, "usedQuantitySum", used, "piecesOfLimitation", RFID_LIMIT, "usedType", 1);
        }
        st.printRecords.add(J.o("id", db.nextId(), "kind", "rfid", "serial", serial, "amount", amount, "createTime", db.now()));
        return J.o("id", serial, "rfidStatus", 1, "usedQuantitySum", used + amount, "piecesOfLimitation", RFID_LIMIT,
                "fixedPiecesOfLimitation", (float) RFID_LIMIT, "usedType", 1);
    }

    private Object device(Req r, Store st) {
        JsonObject b = r.body();
        String serial = J.s(b, "deviceSerialId");
        if (serial == null || serial.isBlank()) throw ApiError.bad("设备序列号不能为空");
        JsonObject d = null;
        for (JsonObject x : st.printDevices) if (serial.equals(J.s(x, "deviceSerialId"))) d = x;
        if (d == null) {
            d = J.o("id", db.nextId(), "createTime", db.now());
            st.printDevices.add(d);
        }
        for (String k : b.keySet()) d.add(k, b.get(k));
        J.put(d, "updateTime", db.now());
        return J.s(d, "id");
    }

    /** Density range of a printer model: B-series 1..5 (default 3), others 1..15 (default 8). */
    private static int[] range(String name) {
        return name != null && name.toUpperCase().startsWith("B") ? new int[]{1, 5, 3} : new int[]{1, 15, 8};
    }

    private JsonObject densityOf(Store st, String name, String bt) {
        int[] rg = range(name);
        JsonObject d = J.o("machineId", bt, "name", name, "bluetoothId", bt, "printDensityMin", rg[0], "printDensityMax", rg[1],
                "printDensity", rg[2]);
        for (JsonObject x : st.printDevices) {
            if ("density".equals(J.s(x, "kind")) && bt != null && bt.equals(J.s(x, "bluetoothId"))) J.put(d, "printDensity", J.i(x, "printDensity"));
        }
        return d;
    }

    private Object density(Req r, Store st) {
        String name = r.opt("name"), bt = r.opt("bluetoothId");
        if (name == null && bt == null) throw ApiError.bad("打印机名称不能为空");
        return densityOf(st, name, bt);
    }

    private Object setDensity(Req r, Store st) {
        String bt = r.need("bluetoothId", "蓝牙地址");
        String name = r.opt("name");
        Integer v = r.intOpt("printDensity");
        if (v == null) throw ApiError.bad("浓度不能为空");
        int[] rg = range(name);
        if (v < rg[0] || v > rg[1]) throw ApiError.bad("浓度超出范围 " + rg[0] + "-" + rg[1]);
        st.printDevices.removeIf(x -> "density".equals(J.s(x, "kind")) && bt.equals(J.s(x, "bluetoothId")));
        st.printDevices.add(J.o("kind", "density", "bluetoothId", bt, "name", name, "printDensity", v, "createTime", db.now()));
        return null;
    }

    // ================================================================== RFID host

    private Object strategy(Req r) {
        r.need("token", "token");
        String bt = r.need("bluetoothNumber", "蓝牙编号");
        Integer type = r.intOpt("type");
        if (type == null) throw ApiError.bad("类型不能为空");
        JsonObject s = db.rfidStrategies.get(bt);
        if (s == null) {
            JsonArray cfg = new JsonArray();
            cfg.add(J.o("id", 1, "type", 1, "typeName", "RFID写入", "name", "写入EPC", "value", 1, "enabled", true));
            cfg.add(J.o("id", 2, "type", 2, "typeName", "打印校验", "name", "打印后校验", "value", 0, "enabled", false));
            s = J.o("bluetoothNumber", bt, "printConfig", cfg, "rfidStatus", J.o("status", true, "enableDeadlineTime", null));
            db.rfidStrategies.put(bt, s);
        }
        return s;
    }
}
