package app.inventory.presenter;

import android.app.Application;

import com.melbebex.android.jxc.bean.cashregister.ConfigInfo;
import com.melbebex.android.jxc.bean.home.goods.CategoryBean;
import com.melbebex.android.jxc.bean.home.goods.GoodsInfoBean;
import com.melbebex.android.jxc.bean.stock.StockCountInfo;
import com.melbebex.android.jxc.bean.stock.WarningGoods;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.inventory.mvp.StockCountView;
import app.inventory.mvp.WarningGoodsView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * Stock query and stock warning through their screens' presenters against the replacement server:
 * a goods below its lower stock limit is counted and listed as a warning.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StockQueryTest {

    @Test
    public void lowStockGoodsIsCountedAndWarned() throws Exception {
        new StockCountTest().login();
        String cat = StockCountTest.leafCategory(StockCountTest.call("POST", "/v2/basic/category/selectIndustryCategoryTree", "{}").getAsJsonArray("result").get(0));
        StockCountTest.call("POST", "/v2/products/goods/addGoods", "{\"goodsName\":\"预警测试\",\"costPrice\":\"10\",\"retailPrice\":\"20\",\"lowerStock\":5,\"categoryCode\":\""
                + cat + "\",\"skus\":[{\"propstring\":\"\",\"stock\":2}]}");
        Application app = RuntimeEnvironment.getApplication();
        AtomicReference<StockCountInfo> count = new AtomicReference<>();
        AtomicReference<List<WarningGoods>> warnings = new AtomicReference<>();
        AtomicReference<String> error = new AtomicReference<>();

        GoodsPresenter goods = new GoodsPresenter(new StockCountView() {
            @Override public void showStockCount(StockCountInfo info) { count.set(info); }
            @Override public void showStockError(String message) { error.set(message); }
            @Override public void showCategoryBeans(List<CategoryBean> list) { }
            @Override public void showRequestError(String message, int requestCode) { error.set(message); }
            @Override public void showConfig(ConfigInfo info) { }
            @Override public void showFailure(String message) { error.set(message); }
            @Override public void showCategoryList(List<CategoryBean> list) { }
            @Override public void showLoadError(String message, int requestCode) { error.set(message); }
            @Override public void showGoodsInfo(GoodsInfoBean info) { }
            @Override public void showRequestFailure(String message, int requestCode) { error.set(message); }
        });
        goods.mContext = app;
        HashMap<String, Object> query = new HashMap<>();
        query.put("keyWords", "预警测试");
        query.put("isShelf", 1);
        goods.loadStockCount(query);
        StockCountTest.pump(() -> count.get() != null || error.get() != null);
        assertNotNull("count failed: " + error.get(), count.get());
        assertEquals(Integer.valueOf(2), count.get().getStockCount());
        assertEquals(Integer.valueOf(1), count.get().getAlertCount());

        StockWarningPresenter warning = new StockWarningPresenter(new WarningGoodsView() {
            @Override public void showWarningGoods(List<WarningGoods> list) { warnings.set(list); }
            @Override public void showWarningError(String message, int code) { error.set(message); }
            @Override public void showCategoryBeans(List<CategoryBean> list) { }
            @Override public void showCategoryTree(List<CategoryBean> list) { }
            @Override public void showCategoryTreeError(String message, int code) { error.set(message); }
            @Override public void showLoadError(String message, int code) { error.set(message); }
            @Override public void showConfig(ConfigInfo data) { }
            @Override public void showFailure(String message) { error.set(message); }
            @Override public void showCategoryList(List<CategoryBean> list) { }
            @Override public void showRequestError(String message, int code) { error.set(message); }
        });
        warning.mContext = app;
        warning.loadStockWarning(query);
        StockCountTest.pump(() -> warnings.get() != null || error.get() != null);
        assertNotNull("warning failed: " + error.get(), warnings.get());
        assertEquals("预警测试", warnings.get().get(0).getGoodsName());
    }
}
