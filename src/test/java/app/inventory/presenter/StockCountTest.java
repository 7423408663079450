package app.inventory.presenter;

import android.app.Application;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melbebex.android.jxc.bean.User;
import com.melbebex.android.jxc.bean.stock.InventoryGoodsBeanDetail;
import com.melbebex.android.jxc.bean.stock.InventoryParams;
import com.melbebex.android.jxc.bean.stock.InventoryResult;
import com.melbebex.android.jxc.bean.stock.InventorySubmitBody;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import app.inventory.mvp.InventoryGoodsDetailView;
import app.inventory.mvp.InventoryHistoryView;
import app.inventory.mvp.InventoryOrderView;
import com.melbebex.android.jxc.bean.stock.InventoryHisDetail;
import com.melbebex.android.jxc.bean.stock.InventoryOrder;
import java.util.List;
import jxcserver.JxcServer;
import testsupport.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Stock count job through the count screen's presenter against the replacement server: lock the
 * stock, submit a counted quantity, the goods' stock becomes the counted one, unlock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StockCountTest {
    private static JxcServer srv;
    private static String token;

    @BeforeClass
    public static void up() {
        srv = Server.get();
    }

    static JsonObject call(String method, String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(srv.baseUrl() + path.substring(1)).openConnection();
        c.setRequestMethod(method);
        if (token != null) c.setRequestProperty("token", token);
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream o = c.getOutputStream()) { o.write(json.getBytes(StandardCharsets.UTF_8)); }
        }
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    static void pump(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    static String leafCategory(JsonElement node) {
        JsonObject o = node.getAsJsonObject();
        if (!o.has("children") || o.get("children").isJsonNull() || o.getAsJsonArray("children").size() == 0) {
            return o.get("categoryCode").getAsString();
        }
        return leafCategory(o.getAsJsonArray("children").get(0));
    }

    void login() throws Exception {
        srv = Server.get();
        Application app = RuntimeEnvironment.getApplication();
        LitePal.initialize(app);
        LitePal.deleteAll(User.class);
        JsonObject login = call("POST", "/v2/user/login/loginApp", "{\"loginname\":\"13000000000\",\"password\":\"DEMO_PASSWORD\"}");
        User user = new Gson().fromJson(login.get("result"), User.class);
        user.save();
        token = user.getToken();
    }

    @Test
    public void countedStockIsSubmittedBetweenLockAndUnlock() throws Exception {
        login();
        Application app = RuntimeEnvironment.getApplication();

        String cat = leafCategory(call("POST", "/v2/basic/category/selectIndustryCategoryTree", "{}").getAsJsonArray("result").get(0));
        String goodsId = call("POST", "/v2/products/goods/addGoods", "{\"goodsName\":\"盘点测试\",\"costPrice\":\"10\",\"retailPrice\":\"20\",\"categoryCode\":\""
                + cat + "\",\"skus\":[{\"propstring\":\"\",\"stock\":5}]}").get("result").getAsString();
        String skuPath = "/v2/bills/inventoryBill/queryInventoryGoodsSkuInfo?productId=" + goodsId;
        String skuId = call("GET", skuPath, null).getAsJsonObject("result").getAsJsonArray("sku").get(0).getAsJsonObject().get("skuId").getAsString();

        AtomicReference<Boolean> locked = new AtomicReference<>();
        AtomicReference<InventoryResult> result = new AtomicReference<>();
        AtomicReference<String> error = new AtomicReference<>();
        InventoryGoodsDetailPresenter presenter = new InventoryGoodsDetailPresenter(new InventoryGoodsDetailView() {
            @Override public void showLockResult(Boolean isLockSuccess) { locked.set(isLockSuccess); }
            @Override public void showLockError(String e) { error.set(e); }
            @Override public void showGoodsDetail(InventoryGoodsBeanDetail bean) { }
            @Override public void showSaveSuccess(String msg) { }
            @Override public void showInventoryResult(InventoryResult r) { result.set(r); }
            @Override public void showInventoryError(String e) { error.set(e); }
        });
        presenter.mContext = app;

        presenter.lockInventory(new HashMap<>());
        pump(() -> locked.get() != null || error.get() != null);
        assertEquals(Boolean.TRUE, locked.get());

        InventorySubmitBody body = new InventorySubmitBody(1, 1,
                Collections.singletonList(new InventoryParams("8", "5", skuId, goodsId)), "月末盘点");
        presenter.submitInventoryJson(body.mapToJsonObject());
        pump(() -> result.get() != null || error.get() != null);
        assertNotNull("submit failed: " + error.get(), result.get());
        JsonObject sku = call("GET", skuPath, null).getAsJsonObject("result").getAsJsonArray("sku").get(0).getAsJsonObject();
        assertEquals(8, sku.get("stockNum").getAsInt());

        presenter.unlockInventory(new HashMap<>());
        pump(() -> {
            try { return call("GET", "/v2/stock/lock", null).get("success").getAsBoolean(); } catch (Exception e) { return false; }
        });
        assertTrue(call("GET", "/v2/stock/lock", null).get("success").getAsBoolean());
    }

    @Test
    public void historyListsACountWithItsLines() throws Exception {
        countedStockIsSubmittedBetweenLockAndUnlock();
        Application app = RuntimeEnvironment.getApplication();
        AtomicReference<List<InventoryOrder>> orders = new AtomicReference<>();
        AtomicReference<String> error = new AtomicReference<>();
        InventoryOrderPresenter list = new InventoryOrderPresenter(new InventoryOrderView() {
            @Override public void showOrders(List<InventoryOrder> l, boolean showNoData) { orders.set(l); }
            @Override public void showOrdersError(String message, int errorCode, boolean showNoData) { error.set(message); }
        });
        list.mContext = app;
        HashMap<String, Object> query = new HashMap<>();
        query.put("pageNum", 1);
        query.put("pageSize", 15);
        query.put("keywords", "盘点测试");
        list.loadInventoryOrders(query, false);
        pump(() -> orders.get() != null || error.get() != null);
        assertNotNull("history failed: " + error.get(), orders.get());
        InventoryOrder order = orders.get().get(0);

        AtomicReference<List<InventoryHisDetail>> lines = new AtomicReference<>();
        InventoryHistoryPresenter detail = new InventoryHistoryPresenter(new InventoryHistoryView() {
            @Override public void showHistory(List<InventoryHisDetail> l) { lines.set(l); }
            @Override public void showHistoryError(String s, int i) { error.set(s); }
        });
        detail.mContext = app;
        detail.getInventoryHisDetail(order.getId());
        pump(() -> lines.get() != null || error.get() != null);
        assertNotNull("detail failed: " + error.get(), lines.get());
        assertEquals("盘点测试", lines.get().get(0).getGoodsName());
    }
}
