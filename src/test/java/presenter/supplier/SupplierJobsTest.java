package presenter.supplier;

import android.app.Application;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melbebex.android.jxc.bean.User;
import com.melbebex.android.jxc.bean.supplier.PageHelper;
import com.melbebex.android.jxc.bean.supplier.Supplier;
import com.melbebex.android.jxc.bean.supplier.SupplierItemInfo;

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
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import contract.supplier.SupplierItemSaveView;
import contract.supplier.SupplierItemStatusView;
import contract.supplier.SupplierItemUpdateView;
import contract.supplier.SupplierListView;
import testsupport.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The supplier jobs through the supplier screens' presenters against the replacement server: add a
 * supplier, find it in the list, edit it, disable it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SupplierJobsTest {
    private final AtomicReference<String> error = new AtomicReference<>();

    private void pump(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean() && error.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(null, error.get());
    }

    @Test
    public void supplierIsAddedListedEditedAndDisabled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LitePal.initialize(app);
        LitePal.deleteAll(User.class);
        HttpURLConnection c = (HttpURLConnection) new URL(Server.get().baseUrl() + "v2/user/login/loginApp").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream o = c.getOutputStream()) {
            o.write("{\"loginname\":\"13000000000\",\"password\":\"DEMO_PASSWORD\"}".getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            JsonObject env = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            new Gson().fromJson(env.get("result"), User.class).save();
        }

        AtomicReference<Boolean> saved = new AtomicReference<>();
        SupplierItemSavePresenter save = new SupplierItemSavePresenter(new SupplierItemSaveView() {
            @Override public void onSaveSuccess() { saved.set(true); }
            @Override public void onSaveError(String message, int code) { error.set(message); }
        });
        save.mContext = app;
        save.saveItem(new Gson().fromJson("{\"supplierName\":\"华东布料厂\",\"shortName\":\"华东\",\"contactName\":\"王五\",\"contactPhone\":\"13900000003\"}", SupplierItemInfo.class));
        pump(() -> saved.get() != null);

        AtomicReference<PageHelper<Supplier>> page = new AtomicReference<>();
        SupplierListPresenter list = new SupplierListPresenter(new SupplierListView() {
            @Override public void onListLoaded(PageHelper<Supplier> p) { page.set(p); }
            @Override public void onListError(String message, int code) { error.set(message); }
        });
        list.mContext = app;
        Map<String, Object> query = new HashMap<>();
        query.put("pageNum", 1);
        query.put("pageSize", 15);
        query.put("keyWords", "华东");
        list.loadSupplierList(query);
        pump(() -> page.get() != null);
        Supplier found = page.get().getRecords().get(0);
        assertEquals("华东布料厂", found.getSupplierName());
        long id = Long.parseLong(found.getId());

        AtomicReference<Boolean> updated = new AtomicReference<>();
        SupplierItemUpdatePresenter update = new SupplierItemUpdatePresenter(new SupplierItemUpdateView() {
            @Override public void onUpdated(SupplierItemInfo item) { updated.set(true); }
            @Override public void onUpdateError(String message, int code) { error.set(message); }
        });
        update.mContext = app;
        update.updateSupplierItem(id, new Gson().fromJson("{\"supplierName\":\"华东布料总厂\",\"shortName\":\"华东\"}", SupplierItemInfo.class));
        pump(() -> updated.get() != null);

        AtomicReference<Integer> status = new AtomicReference<>();
        AtomicReference<SupplierItemInfo> item = new AtomicReference<>();
        SupplierItemStatusPresenter state = new SupplierItemStatusPresenter(new SupplierItemStatusView() {
            @Override public void onItemLoaded(SupplierItemInfo i) { item.set(i); }
            @Override public void onItemLoadError(String message, int code) { error.set(message); }
            @Override public void onStatusUpdated(Integer code) { status.set(code); }
            @Override public void onStatusUpdateError(String message, int code) { error.set(message); }
        });
        state.mContext = app;
        state.updateStatus(id, 0);
        pump(() -> status.get() != null);
        assertEquals(Integer.valueOf(0), status.get());
        state.loadSupplierItem(id);
        pump(() -> item.get() != null);
        assertNotNull(item.get());
        assertEquals("华东布料总厂", item.get().getSupplierName());
        assertEquals(Integer.valueOf(0), item.get().getStatus());
    }
}
