package app.goods.mvp

import com.melbebex.android.jxc.bean.home.GoodsDetailInfo
import com.melbebex.android.jxc.bean.home.goods.CategoryBean
import com.melbebex.android.jxc.bean.home.goods.GoodsInfoBean
import com.melbebex.android.jxc.bean.print.PrintModelBean

/**
 * 商品编辑 View 接口
 */
interface GoodsEditView {
    /**
     * All fourteen callbacks are abstract, so every implementer must define each one.
     */
    fun showGoodsInfo(info: GoodsInfoBean?)
    fun showGoodsPage(page: MutableList<GoodsDetailInfo?>?, number: Int)
    fun showUnitOption(unit: String?, number: Int)
    fun showSaveError(resultInfo: String?)
    fun showPriceError(resultInfo: String?, code: Int)
    fun showNameError(resultInfo: String?)
    fun showCodeError(resultInfo: String?)
    fun showSkuError(resultInfo: String?)
    fun showPrintLabel(title: PrintModelBean?, message: Int)
    fun showGoodsEmpty()
    fun showCategoryList(categories: MutableList<CategoryBean>?)
    fun showCategoryOptions(options: MutableList<CategoryBean>?)
    /**
     * The bounds arrive as two separate Int values rather than a formatted message.
     */
    fun showRangeError(min: Int, max: Int)
    fun showStockAlert(message: String?, type: Int)
}
