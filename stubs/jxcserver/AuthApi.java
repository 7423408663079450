// Stand-in replacement of the app's server, used by the tests and the start command: users, SMS
// codes, registration of users and stores, password and SMS login, password reset, store users,
// search history, QR login, and the store/system endpoints (service expiry, app update, industries,
// banners, pay accounts, store config, dictionaries).
package jxcserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class AuthApi {
    private final JxcServer srv;
    private final Db db;
    /** Users who proved their phone with an SMS code and may now set a new password. */
    private final Set<String> resetAllowed = ConcurrentHashMap.newKeySet();
    /** Users who proved their phone (registerUser or validateTenant) and may register their first store. */
    private final Set<String> tenantValidated = ConcurrentHashMap.newKeySet();

    private AuthApi(JxcServer srv) {
        this.srv = srv;
        this.db = srv.db;
    }

    static void register(JxcServer s) {
        AuthApi a = new AuthApi(s);
        int O = JxcServer.OPEN;
        s.route("POST", "/v2/user/login/appSendMessage", O, (r, st) -> a.sendRegisterCode(r));
        s.route("POST", "/v2/user/login/appSendMessageForLogin", O, (r, st) -> a.sendLoginCode(r));
        s.route("POST", "/v2/user/login/registerUser", O, (r, st) -> a.registerUser(r));
        s.route("POST", "/v2/user/login/validateTenant", O, (r, st) -> a.validateTenant(r));
        s.route("POST", "/v2/user/login/registerStore", O, (r, st) -> a.registerStore(r));
        s.route("POST", "/v2/user/login/loginApp", O, (r, st) -> a.login(r));
        s.route("POST", "/v2/user/login/loginAndSelectStoreAppWithExperience", O, (r, st) -> a.login(r));
        s.route("POST", "/v2/user/login/verifyMessageCode", O, (r, st) -> a.verifyCode(r));
        s.route("POST", "/v2/user/login/modifiedPassWord", O, (r, st) -> a.modifyPassword(r));
        s.route("POST", "/v2/sys/app-version/checkAppUpdateVersion", O, (r, st) -> a.checkUpdate(r));
        s.route("GET", "/v2/basic/categoryTemplate/availableIndustry", O, (r, st) -> a.db.industries);
        int NS = JxcServer.NOSTORE;
        s.route("POST", "/v2/user/user/refreshUserInfo", NS, (r, st) -> a.db.userJson(r.session.user, r.session.token));
        s.route("GET", "/v2/user/user/updateUserLastLoginTime", NS, (r, st) -> {
            r.session.user.lastLoginTime = a.db.now();
            return null;
        });
        s.route("POST", "/v2/user/user/queryUserInfoListInStore", 0, (r, st) -> a.storeUsers(r, st));
        s.route("POST", "/v2/user/user/querySearchHistory", 0, (r, st) -> a.searchHistory(r));
        s.route("POST", "/v2/user/user/delSearchHistory", 0, (r, st) -> {
            r.session.user.searchHistory.clear();
            return null;
        });
        s.route("POST", "/v2/ScanQrCodeLogin/ScanQrCodeLoginToApp", 0, (r, st) -> a.scanQr(r));
        s.route("POST", "/v2/ScanQrCodeLogin/appScanLogin", 0, (r, st) -> a.approveQr(r));
        s.route("POST", "/v2/store/store/checkExpireTime", 0, (r, st) -> a.checkExpire(r, st));
        s.route("GET", "/v2/banner/listByLocation", 0, (r, st) -> a.banner(r));
        s.route("GET", "/v2/store/pay-info", 0, (r, st) -> a.payInfo(r, st));
        s.route("POST", "/v2/store/store/config/queryStoreConfigByStoreId", 0, (r, st) -> {
            JsonObject c = st.config.deepCopy();
            J.put(c, "stockLockStatus", st.stockLocked ? 1 : 0);
            J.put(c, "stockLockCreatetime", st.stockLockTime);
            return c;
        });
        s.route("POST", "/v2/sys/dict/queryDictByType", 0, (r, st) ->
                "payinfo_store_bank_type".equals(r.opt("dictType")) || r.opt("dictType") == null ? a.db.banks : new ArrayList<>());
    }

    // ------------------------------------------------------------------ SMS, registration, login

    private static String phone(Req r, String... keys) {
        for (String k : keys) {
            String p = r.opt(k);
            if (p != null) {
                if (!p.matches("1\\d{10}")) throw ApiError.bad("手机号格式错误");
                return p;
            }
        }
        throw ApiError.bad("手机号不能为空");
    }

    private Object sendRegisterCode(Req r) {
        String p = phone(r, "phoneNo", "loginname", "phone");
        if (db.usersByPhone.containsKey(p)) throw ApiError.bad("该手机号已注册");
        db.smsCode(p);
        return null;
    }

    private Object sendLoginCode(Req r) {
        String p = phone(r, "phoneNo", "loginname", "phone");
        if (!db.usersByPhone.containsKey(p)) throw ApiError.bad("该手机号未注册");
        db.smsCode(p);
        return null;
    }

    private static void checkPassword(String pwd) {
        if (pwd == null) throw ApiError.bad("密码不能为空");
        if (pwd.length() < 6 || pwd.length() > 20) throw ApiError.bad("密码长度应为6-20位");
    }

    private Object registerUser(Req r) {
        String p = phone(r, "loginname", "phoneNo");
        String code = r.need("messageCode", "验证码");
        String pwd = r.opt("password");
        checkPassword(pwd);
        if (db.usersByPhone.containsKey(p)) throw ApiError.bad("该手机号已注册");
        db.checkSms(p, code);
        Db.User u = db.newUser(p, pwd);
        tenantValidated.add(u.id); // the app's store form follows registration with only UId, no session
        return db.userInfoJson(u);
    }

    /** Checks the phone and SMS code of a registered user before the first store is created. */
    private Object validateTenant(Req r) {
        String p = phone(r, "phoneNo", "loginname");
        Db.User u = db.usersByPhone.get(p);
        if (u == null) throw ApiError.bad("该手机号未注册");
        String uid = r.opt("userId");
        if (uid != null && !uid.equals(u.id)) throw ApiError.bad("手机号与用户不匹配");
        String code = r.opt("messageCode");
        if (code != null) db.checkSms(p, code);
        else if (!u.password.equals(r.opt("password"))) throw ApiError.bad("请输入验证码");
        tenantValidated.add(u.id);
        Db.Session s = db.login(u);
        return db.userJson(u, s.token);
    }

    private Object registerStore(Req r) {
        Db.User u = null;
        Db.Session s = r.token == null ? null : db.sessions.get(r.token.trim());
        if (s != null) u = s.user;
        String uid = r.opt("UId") != null ? r.opt("UId") : r.opt("userId");
        if (u == null) {
            if (uid == null) throw ApiError.bad("用户ID不能为空");
            u = db.usersById.get(uid);
            if (u == null) throw ApiError.notFound("用户");
            if (!tenantValidated.contains(u.id)) throw new ApiError("401", "请先验证手机号");
        } else if (uid != null && !uid.equals(u.id)) {
            throw ApiError.bad("用户不匹配");
        }
        if (u.storeId != null) throw ApiError.bad("该用户已有店铺");
        String storeName = r.need("storeName", "店铺名称");
        String tenantName = r.opt("tenantName") == null ? storeName : r.opt("tenantName");
        String industry = r.need("industryCode", "行业");
        boolean known = false;
        for (JsonObject i : db.industries) known |= industry.equals(J.s(i, "industryCode"));
        if (!known) throw ApiError.bad("行业不存在: " + industry);
        Store st = db.newStore(u, tenantName, storeName, industry);
        st.province = r.opt("province");
        st.city = r.opt("city");
        st.district = r.opt("district");
        st.address = r.opt("address") != null ? r.opt("address") : r.opt("steet");
        tenantValidated.remove(u.id);
        Db.Session ns = db.login(u);
        return db.userJson(u, ns.token);
    }

    private Object login(Req r) {
        String p = r.need("loginname", "账号");
        Db.User u = db.usersByPhone.get(p);
        String pwd = r.opt("password");
        String code = r.opt("messageCode");
        if (pwd == null && code == null) throw ApiError.bad("请输入密码或验证码");
        if (u == null) throw ApiError.bad(pwd != null ? "账号或密码错误" : "该手机号未注册");
        if (pwd != null) {
            if (!pwd.equals(u.password)) throw ApiError.bad("账号或密码错误");
        } else {
            db.checkSms(p, code);
        }
        if (u.status != 0) throw ApiError.bad("账号已停用");
        Db.Session s = db.login(u);
        return db.userJson(u, s.token);
    }

    private Object verifyCode(Req r) {
        String p = phone(r, "loginname", "phoneNo");
        Db.User u = db.usersByPhone.get(p);
        if (u == null) throw ApiError.bad("该手机号未注册");
        db.checkSms(p, r.need("messageCode", "验证码"));
        resetAllowed.add(u.id);
        return u.id;
    }

    private Object modifyPassword(Req r) {
        String pwd = r.opt("newPassword") != null ? r.opt("newPassword") : r.opt("password");
        checkPassword(pwd);
        Db.Session s = r.token == null ? null : db.sessions.get(r.token.trim());
        Db.User u;
        String uid = r.opt("userId");
        if (uid != null && resetAllowed.contains(uid)) {
            u = db.usersById.get(uid);
            resetAllowed.remove(uid);
        } else if (s != null) {
            u = s.user;
            String old = r.opt("oldPassword");
            if (old == null) throw ApiError.bad("原密码不能为空");
            if (!old.equals(u.password)) throw ApiError.bad("原密码错误");
        } else {
            throw new ApiError("401", "请先验证手机号");
        }
        if (u.experience == 1) throw ApiError.bad("体验账号不能修改密码");
        u.password = pwd;
        // other sessions of this user end
        db.sessions.values().removeIf(x -> x.user == u && (s == null || x != s));
        return db.userJson(u, s != null && s.user == u ? s.token : null);
    }

    // ------------------------------------------------------------------ users, history, QR login

    private Object storeUsers(Req r, Store st) {
        Integer status = r.intOpt("status");
        // the app sends the store id as "id" (or under an empty key)
        String sid = r.opt("id") != null ? r.opt("id") : r.opt("storeId") != null ? r.opt("storeId") : r.opt("");
        if (sid != null && !sid.equals(st.id)) throw ApiError.bad("无权查看该店铺的员工");
        List<JsonObject> out = new ArrayList<>();
        for (Db.User u : db.usersById.values()) {
            if (!st.id.equals(u.storeId)) continue;
            if (status != null && u.status != status) continue;
            out.add(db.storeUserJson(u));
        }
        out.sort((a, b) -> Long.compare(Long.parseLong(J.s(a, "id")), Long.parseLong(J.s(b, "id"))));
        return out;
    }

    private Object searchHistory(Req r) {
        JsonArray out = new JsonArray();
        List<String> h = new ArrayList<>(r.session.user.searchHistory);
        for (int i = h.size() - 1; i >= 0; i--) out.add(J.o("searchContext", h.get(i)));
        return out;
    }

    private Object scanQr(Req r) {
        String qr = r.need("qrCode", "二维码");
        JsonObject q = J.o("qrCode", qr, "status", 1, "userId", r.session.user.id, "scanTime", db.now());
        db.qrLogins.put(qr, q);
        return q;
    }

    private Object approveQr(Req r) {
        String qr = r.need("qrCode", "二维码");
        JsonObject q = db.qrLogins.computeIfAbsent(qr, k -> J.o("qrCode", k));
        String uid = r.opt("userId");
        if (uid != null && !uid.equals(r.session.user.id)) throw ApiError.bad("用户不匹配");
        J.put(q, "status", 2);
        J.put(q, "userId", r.session.user.id);
        J.put(q, "loginTime", db.now());
        return null;
    }

    // ------------------------------------------------------------------ store / system

    private Object checkExpire(Req r, Store st) {
        String sid = r.opt("storeId");
        if (sid != null && !sid.equals(st.id)) throw ApiError.bad("无权查看该店铺");
        String today = db.today();
        double money = 0;
        int orders = 0, qty = 0;
        for (JsonObject o : st.sales) {
            if (!J.s(o, "createTime", "").startsWith(today) || J.i(o, "status") == 3) continue;
            orders++;
            money += J.d(o, "realPay");
            qty += J.i(o, "num");
        }
        return J.o("expireStatus", st.expireStatus(), "expireDay", st.daysLeft(),
                "todySaleMoneyCount", J.money(money), "todyOrderCount", String.valueOf(orders),
                "todySaleGoodsCount", qty);
    }

    private Object banner(Req r) {
        Integer loc = r.intOpt("showLocation");
        Integer ch = r.intOpt("showChannel");
        for (JsonObject b : db.banners) {
            if (loc != null && J.i(b, "showLocation") != loc) continue;
            if (ch != null && J.i(b, "showChannel") != ch) continue;
            return b;
        }
        return null;
    }

    private Object payInfo(Req r, Store st) {
        Integer queryType = r.intOpt("queryType");
        Integer status = r.intOpt("status");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : st.payInfos) {
            // queryType 2: accounts money can be moved through, so not the member balance itself
            if (queryType != null && queryType == 2 && J.i(p, "payType") == 6) continue;
            // status 0 = accounts in use (commonStatus 0)
            if (status != null && J.i(p, "commonStatus") != status) continue;
            out.add(p);
        }
        return out;
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("[^0-9]+"), y = b.split("[^0-9]+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
            long q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (p != q) return Long.compare(p, q);
        }
        return 0;
    }

    private Object checkUpdate(Req r) {
        String current = r.need("versionNum", "版本号");
        if (!current.matches("[0-9][0-9.]*")) throw ApiError.bad("版本号格式错误: " + current);
        String device = r.opt("deviceType") == null ? "1" : r.opt("deviceType");
        JsonObject newest = null;
        boolean force = false;
        for (JsonObject v : db.appVersions) {
            if (!device.equals(J.s(v, "deviceType"))) continue;
            if (compareVersions(J.s(v, "versionNum"), current) <= 0) continue;
            force |= J.i(v, "isForce") == 1;
            if (newest == null || compareVersions(J.s(v, "versionNum"), J.s(newest, "versionNum")) > 0) newest = v;
        }
        if (newest == null) return J.o("goUpdate", 0, "isForce", 0, "isTips", 0);
        return J.o("goUpdate", 1, "isForce", force ? 1 : 0, "isTips", J.i(newest, "isTips"),
                "uploadUlr", J.s(newest, "apkPath"), "versionInfo", newest);
    }
}
