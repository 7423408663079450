// Stand-in replacement of the app's server, used by the tests and the start command: one store
// (tenant shop) with its service expiry and all of its in-memory business data.
//
// The expiry is server data. A new store gets the trial period (Db.TRIAL_DAYS); no endpoint and no
// setting grants paid time. Only test code may mark a store as paid, through setPaidUntil or
// setExpireDate on the object that JxcServer.store(...) returns.
package jxcserver;

import com.google.gson.JsonObject;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Store {
    final String id;
    final String tenantId;
    String tenantName;
    String name;
    String industryCode;
    String province, city, district, address;
    final String createTime;
    /** 1 = trial, 2 = paid (User.versionType). */
    volatile int versionType = 1;
    private volatile LocalDateTime expireAt;
    final Db db;

    // ---- business data (guarded by the store's monitor: every handler runs synchronized on it)
    final Map<String, JsonObject> goods = new LinkedHashMap<>();
    final Map<String, JsonObject> skus = new LinkedHashMap<>();
    final List<JsonObject> goodsCats = new ArrayList<>();
    final List<JsonObject> propGroups = new ArrayList<>();
    final List<JsonObject> propValues = new ArrayList<>();
    final List<JsonObject> stockFlows = new ArrayList<>();
    final List<JsonObject> inventoryBills = new ArrayList<>();
    final List<JsonObject> purchaseOrders = new ArrayList<>();
    final List<JsonObject> purchaseReturns = new ArrayList<>();
    final List<JsonObject> sales = new ArrayList<>();
    final List<JsonObject> hungOrders = new ArrayList<>();
    final List<JsonObject> salesReturns = new ArrayList<>();
    final Map<String, JsonObject> members = new LinkedHashMap<>();
    final List<JsonObject> balanceTx = new ArrayList<>();
    final List<JsonObject> memberAttrValues = new ArrayList<>();
    final Map<String, JsonObject> suppliers = new LinkedHashMap<>();
    final List<JsonObject> templates = new ArrayList<>();
    final List<JsonObject> printRecords = new ArrayList<>();
    final List<JsonObject> printDevices = new ArrayList<>();
    final List<JsonObject> payInfos = new ArrayList<>();
    final JsonObject config = new JsonObject();
    boolean stockLocked;
    String stockLockTime;
    String stockLockUser;

    Store(Db db, String id, String tenantId, String name, LocalDateTime expireAt) {
        this.db = db;
        this.id = id;
        this.tenantId = tenantId;
        this.name = name;
        this.expireAt = expireAt;
        this.createTime = db.now();
    }

    public String id() {
        return id;
    }

    public String name() {
        return name;
    }

    public LocalDateTime getExpireAt() {
        return expireAt;
    }

    /** Test-only: the service ends at the end of the given day. */
    public Store setExpireDate(LocalDate day) {
        this.expireAt = day.plusDays(1).atStartOfDay().minusSeconds(1);
        return this;
    }

    /** Test-only: mark the store as paid (versionType 2) until the end of the given day. */
    public Store setPaidUntil(LocalDate day) {
        setExpireDate(day);
        this.versionType = 2;
        return this;
    }

    public boolean isExpired() {
        return !db.clockNow().isBefore(expireAt);
    }

    /** Whole days left, rounded up; 0 once expired. */
    public int daysLeft() {
        if (isExpired()) return 0;
        long secs = java.time.Duration.between(db.clockNow(), expireAt).getSeconds();
        return (int) ((secs + 86399) / 86400);
    }

    /** ExpireTimeBean.expireStatus: 1 expired, 2 expires within Db.WARN_DAYS, 0 otherwise. */
    public int expireStatus() {
        if (isExpired()) return 1;
        return daysLeft() <= Db.WARN_DAYS ? 2 : 0;
    }

    String expireTimeText() {
        return expireAt.format(Db.TIME);
    }
}
