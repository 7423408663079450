package app.inventory.mvp

import com.melbebex.android.jxc.bean.cashregister.ConfigInfo
import com.melbebex.android.jxc.bean.home.goods.CategoryBean
import com.melbebex.android.jxc.bean.stock.WarningGoods

/**
 * View of the stock warning list (StockWarningActivity), fed by StockWarningPresenter. The
 * presenter reports the system category tree through showCategoryTree/showCategoryTreeError and
 * the custom category tree through showCategoryBeans/showLoadError.
 */
interface WarningGoodsView {
    fun showWarningGoods(warningGoods: List<WarningGoods>?)
    fun showWarningError(message: String?, code: Int)
    fun showCategoryBeans(customCategoryTree: List<CategoryBean>?)
    fun showCategoryTree(categoryTree: List<CategoryBean>?)
    fun showCategoryTreeError(message: String?, code: Int)
    fun showLoadError(message: String?, code: Int)
    fun showConfig(data: ConfigInfo?)
    fun showFailure(message: String?)
}
