/*
 * Results of the stock query screen's loads: stock count, two category lists, config and goods
 * info. Each arrives as a nullable value, and each failure method takes a message, with a request
 * code on some of them.
 */
package app.inventory.mvp

import com.melbebex.android.jxc.bean.cashregister.ConfigInfo
import com.melbebex.android.jxc.bean.home.goods.CategoryBean
import com.melbebex.android.jxc.bean.home.goods.GoodsInfoBean
import com.melbebex.android.jxc.bean.stock.StockCountInfo

/**
 * View of the stock query (StockSearchActivity), fed by GoodsPresenter.
 */
interface StockCountView {
    fun showStockCount(info: StockCountInfo?)
    fun showStockError(message: String?)
    /**
     * Has the same parameter type as showCategoryList, so the caller decides which of the two
     * receives a list.
     */
    fun showCategoryBeans(list: MutableList<CategoryBean>?)
    fun showRequestError(message: String?, requestCode: Int)
    fun showConfig(info: ConfigInfo?)
    fun showFailure(message: String?)
    fun showCategoryList(list: MutableList<CategoryBean>?)
    fun showLoadError(message: String?, requestCode: Int)
    fun showGoodsInfo(info: GoodsInfoBean?)
    fun showRequestFailure(message: String?, requestCode: Int)
}
