// Stand-in replacement of the app's server, used by the tests and the start command: the in-memory
// data shared by all stores (users, sessions, SMS codes, industries and their category tree and
// properties, banners, app versions, dictionaries) and the seed data, including the trial
// ("experience") account 13000000000.
package jxcserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.security.SecureRandom;
import java.time.Clock;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

final class Db {
    /** Length of the trial period of a newly registered store. */
    static final int TRIAL_DAYS = 15;
    /** checkExpireTime answers expireStatus 2 ("expires soon") from this many days left. */
    static final int WARN_DAYS = 15;
    /** An SMS code stays valid this long. */
    static final int SMS_MINUTES = 5;
    static final String DEMO_PHONE = "13000000000";
    static final String DEMO_PASSWORD = "DEMO_PASSWORD";
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final List<String> OWNER_AUTH = List.of("商品管理", "成本价", "进货", "进货退货", "销售", "销售退货",
            "库存查询", "库存总成本", "库存盘点", "盘盈/亏金额", "会员管理", "供应商管理", "打印设置", "店铺设置",
            "查看商品", "编辑商品", "上架商品", "下架商品", "采购进货", "查看采购单", "查看销售单", "查看会员", "查看供应商",
            "查看采购退货单", "作废采购退货单", "新增/编辑/导入供应商", "查看库存预警", "查看盘点历史", "采购退货",
            "查看销售退货单", "作废销售退货单", "新增/编辑会员", "调整账户余额");

    static final class User {
        final String id;
        final String phone;
        volatile String password;
        String userName;
        String tenantId;
        String tenantName;
        String storeId;
        String roleName = "店长";
        String userType = "1";
        String staffNum;
        /** 0 = normal, 1 = disabled (the app asks for store users with status 0). */
        int status = 0;
        int experience;
        final String createTime;
        String lastLoginTime;
        final List<String> searchHistory = new CopyOnWriteArrayList<>();

        User(String id, String phone, String password, String createTime) {
            this.id = id;
            this.phone = phone;
            this.password = password;
            this.createTime = createTime;
        }
    }

    static final class Session {
        final String token;
        final User user;

        Session(String token, User user) {
            this.token = token;
            this.user = user;
        }
    }

    volatile Clock clock = Clock.systemDefaultZone();
    private final AtomicLong ids = new AtomicLong(1000);
    private final SecureRandom random = new SecureRandom();
    final Map<String, User> usersById = new ConcurrentHashMap<>();
    final Map<String, User> usersByPhone = new ConcurrentHashMap<>();
    final Map<String, Store> stores = new ConcurrentHashMap<>();
    final Map<String, Session> sessions = new ConcurrentHashMap<>();
    /** Codes not yet used, by phone. */
    final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** The last code sent to each phone, used or not (JxcServer.lastSmsCode). */
    final Map<String, String> lastSms = new ConcurrentHashMap<>();
    final Map<String, LocalDateTime> smsTimes = new ConcurrentHashMap<>();
    final Map<String, JsonObject> qrLogins = new ConcurrentHashMap<>();
    final List<JsonObject> appVersions = new CopyOnWriteArrayList<>();
    final List<JsonObject> industries = new ArrayList<>();
    /** Industry category tree roots (CategoryBean shape, with children). */
    final List<JsonObject> industryTree = new ArrayList<>();
    /** Industry properties (CategoryProperty shape), keyed by industryCategoryCode. */
    final List<JsonObject> industryProps = new ArrayList<>();
    /** System property values (PropertyValue shape) shared by all stores. */
    final List<JsonObject> sysPropValues = new ArrayList<>();
    final List<JsonObject> banners = new ArrayList<>();
    final List<JsonObject> banks = new ArrayList<>();
    final List<JsonObject> memberAttrGroups = new ArrayList<>();
    final Map<String, JsonObject> rfidStrategies = new ConcurrentHashMap<>();

    Db() {
        seedIndustries();
        seedMisc();
        User demo = newUser(DEMO_PHONE, DEMO_PASSWORD);
        demo.experience = 1;
        demo.userName = "体验账号";
        Store s = newStore(demo, "体验商户", "体验店", "FZ");
        s.address = "体验地址";
    }

    // ------------------------------------------------------------------ basics

    LocalDateTime clockNow() {
        return LocalDateTime.now(clock);
    }

    String now() {
        return clockNow().format(TIME);
    }

    String today() {
        return clockNow().format(DAY);
    }

    String nextId() {
        return String.valueOf(ids.incrementAndGet());
    }

    String code(String prefix) {
        return prefix + clockNow().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + ids.incrementAndGet();
    }

    String token() {
        byte[] b = new byte[20];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    String smsCode(String phone) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        smsCodes.put(phone, code);
        lastSms.put(phone, code);
        smsTimes.put(phone, clockNow());
        System.out.println("[jxcserver] SMS code for " + phone + ": " + code);
        return code;
    }

    /** Checks and uses up the phone's SMS code (valid for SMS_MINUTES). */
    void checkSms(String phone, String code) {
        String kept = smsCodes.get(phone);
        if (kept == null) throw ApiError.bad("请先获取验证码");
        if (clockNow().isAfter(smsTimes.get(phone).plusMinutes(SMS_MINUTES))) {
            smsCodes.remove(phone);
            throw ApiError.bad("验证码已过期，请重新获取");
        }
        if (!kept.equals(code)) throw ApiError.bad("验证码错误");
        smsCodes.remove(phone);
    }

    User newUser(String phone, String password) {
        User u = new User(nextId(), phone, password, now());
        u.userName = phone;
        u.staffNum = "NO" + u.id;
        usersById.put(u.id, u);
        usersByPhone.put(phone, u);
        return u;
    }

    Store newStore(User owner, String tenantName, String storeName, String industryCode) {
        Store s = new Store(this, nextId(), nextId(), storeName, clockNow().plusDays(TRIAL_DAYS));
        s.tenantName = tenantName;
        s.industryCode = industryCode;
        stores.put(s.id, s);
        owner.storeId = s.id;
        owner.tenantId = s.tenantId;
        owner.tenantName = tenantName;
        owner.roleName = "店长";
        seedStore(s);
        return s;
    }

    Session login(User u) {
        Session s = new Session(token(), u);
        sessions.put(s.token, s);
        u.lastLoginTime = now();
        return s;
    }

    Store storeOf(User u) {
        return u.storeId == null ? null : stores.get(u.storeId);
    }

    // ------------------------------------------------------------------ JSON views

    JsonObject userInfoJson(User u) {
        Store s = storeOf(u);
        return J.o("id", u.id, "userName", u.userName, "phoneNum", u.phone, "storeId", u.storeId,
                "storeName", s == null ? null : s.name, "tenantId", u.tenantId, "tenantName", u.tenantName,
                "roleName", u.roleName, "userType", u.userType, "commonStatus", u.status, "isDel", "0",
                "createTime", u.createTime, "lastLoginTime", u.lastLoginTime, "headPortrait", "");
    }

    /** The User bean the app keeps after login. */
    JsonObject userJson(User u, String token) {
        Store s = storeOf(u);
        return J.o("token", token, "userInfo", userInfoJson(u), "storeId", u.storeId,
                "storeName", s == null ? null : s.name, "tenantId", u.tenantId,
                "toAddStore", s == null ? 1 : 0, "experience", u.experience,
                "versionType", s == null ? 0 : s.versionType,
                "versionName", s == null ? null : (s.versionType == 2 ? "专业版" : "试用版"),
                "expireTime", s == null ? null : s.expireTimeText(), "isIos", 0,
                "authList", OWNER_AUTH);
    }

    JsonObject storeUserJson(User u) {
        JsonObject o = userInfoJson(u);
        J.put(o, "staffNum", u.staffNum);
        J.put(o, "roleId", "1".equals(u.userType) ? "1" : "2");
        J.put(o, "isDel", 0);
        return o;
    }

    // ------------------------------------------------------------------ seed

    private JsonObject cat(String code, String name, String parentId, String industry, int level) {
        return J.o("id", nextId(), "categoryCode", code, "categoryName", name, "parentId", parentId,
                "industryCategoryCode", industry, "level", level, "commonStatus", 1, "isDel", 0,
                "children", new JsonArray());
    }

    private void seedIndustries() {
        Object[][] spec = {
                {"FZ", "服装鞋包", new String[][]{{"FZ01", "上装", "FZ0101:T恤", "FZ0102:衬衫"},
                        {"FZ02", "下装", "FZ0201:牛仔裤", "FZ0202:休闲裤"}, {"FZ03", "鞋靴", "FZ0301:运动鞋"}}},
                {"BL", "便利零售", new String[][]{{"BL01", "饮料", "BL0101:矿泉水", "BL0102:果汁"},
                        {"BL02", "零食", "BL0201:饼干"}}},
        };
        for (Object[] ind : spec) {
            String ic = (String) ind[0];
            industries.add(J.o("id", nextId(), "industryCode", ic, "industryName", ind[1]));
            JsonObject root = cat(ic, (String) ind[1], "0", ic, 1);
            for (String[] c1 : (String[][]) ind[2]) {
                JsonObject n1 = cat(c1[0], c1[1], J.s(root, "id"), ic, 2);
                for (int i = 2; i < c1.length; i++) {
                    String[] cn = c1[i].split(":");
                    n1.getAsJsonArray("children").add(cat(cn[0], cn[1], J.s(n1, "id"), ic, 3));
                }
                root.getAsJsonArray("children").add(n1);
            }
            industryTree.add(root);
        }
        // properties: propType 2 = spec (sale) property making SKUs, picked several at a time (propInputType 3), 1 = other
        // property, typed in (propInputType 2) (as the add-goods form reads them)
        Object[][] props = {
                {"FZ", "P_COLOR", "颜色", 2, 1, new String[]{"红色", "黑色", "白色"}},
                {"FZ", "P_SIZE", "尺码", 2, 1, new String[]{"S", "M", "L", "XL"}},
                {"FZ", "P_FABRIC", "面料", 1, 0, new String[]{"棉", "涤纶"}},
                {"BL", "P_SPEC", "规格", 2, 1, new String[]{"500ml", "1L"}},
                {"BL", "P_ORIGIN", "产地", 1, 0, new String[]{}},
        };
        for (Object[] p : props) {
            String ic = (String) p[0];
            industryProps.add(J.o("id", nextId(), "industryCategoryCode", ic, "categoryCode", ic,
                    "categoryPropCode", ic + "_" + p[1], "propCode", p[1], "propName", p[2], "propType", p[3],
                    "isSaleprop", (int) p[3] == 2 ? "1" : "2", "isMust", p[4], "propInputType", (int) p[3] == 2 ? 3 : 2,
                    "commonStatus", 1, "isDel", 0));
            for (String v : (String[]) p[5]) {
                sysPropValues.add(J.o("id", nextId(), "propCode", p[1], "propName", p[2],
                        "propvCode", "PV" + ids.get(), "propvName", v, "industryCategoryCode", ic,
                        "commonStatus", 1, "isDel", 0));
            }
        }
    }

    private void seedMisc() {
        JsonArray detail = new JsonArray();
        detail.add(J.o("id", nextId(), "bannerId", "1", "picUrl", "", "picBindingUrl", "", "pictureSort", 1,
                "openType", 0, "isDel", 0));
        banners.add(J.o("id", nextId(), "showLocation", 1, "showChannel", 1, "status", 1, "isDel", 0,
                "bannerDetailVoList", detail));
        String[][] bankList = {{"ICBC", "工商银行"}, {"CCB", "建设银行"}, {"ABC", "农业银行"}, {"BOC", "中国银行"}};
        for (String[] b : bankList) {
            banks.add(J.o("dictType", "payinfo_store_bank_type", "dictValue", b[0], "dictLabel", b[1], "commonStatus", 1, "isDel", 0));
        }
        // group "1" = detail info, "2" = other info; option: optionTypeId 3 = single pick of system and own values,
        // 4 = multiple pick with own values; matchKey = the key of the value in the member's detailInfo / otherInfo
        String[][] groups = {{"1", "职业", "教师,医生,工程师,其他", "3", "occupation"}, {"2", "爱好", "运动,阅读,旅行", "4", "hobby"}};
        for (String[] g : groups) {
            JsonArray values = new JsonArray();
            for (String v : g[2].split(",")) values.add(J.o("id", nextId(), "name", v, "orderNo", "1"));
            JsonArray list = new JsonArray();
            list.add(J.o("id", nextId(), "attributeId", "A" + ids.get(), "attributeName", g[1], "groupId", g[0],
                    "orderNo", "1", "attributeValues", values,
                    "option", J.o("optionTypeId", Integer.parseInt(g[3]), "matchKey", g[4], "required", 0,
                            "textType", 0, "minLength", 1, "maxLength", 10)));
            memberAttrGroups.add(J.o("groupId", g[0], "attributeList", list));
        }
    }

    private void seedStore(Store s) {
        Object[][] pays = {{1, "现金"}, {2, "银行卡"}, {3, "支付宝"}, {4, "微信"}, {6, "会员余额"}};
        for (Object[] p : pays) {
            s.payInfos.add(J.o("id", nextId(), "payType", p[0], "accountName", p[1], "isDefault", (int) p[0] == 1 ? 1 : 0,
                    "commonStatus", 0, "isDel", 0, "commonSort", String.valueOf(p[0]), "storeId", s.id));
        }
        J.put(s.config, "id", nextId());
        J.put(s.config, "storeId", s.id);
        J.put(s.config, "stockWarn", 1);
        J.put(s.config, "isPrint", 0);
        J.put(s.config, "printPage", 1);
        J.put(s.config, "isEraseMoney", 0);
        J.put(s.config, "isHalfErase", 0);
        J.put(s.config, "eraseMoneyType", 0);
        J.put(s.config, "discount", "[{\"key\":\"1\",\"v\":9.5},{\"key\":\"2\",\"v\":9},{\"key\":\"3\",\"v\":8.5},{\"key\":\"4\",\"v\":8}]");
        J.put(s.config, "stockLockStatus", 0);
        J.put(s.config, "commonStatus", 1);
        J.put(s.config, "isDel", 0);
        J.put(s.config, "createTime", now());
    }
}
