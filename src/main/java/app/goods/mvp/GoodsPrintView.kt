package app.goods.mvp

import com.melbebex.android.jxc.bean.home.GoodsDetailInfo
import com.melbebex.android.jxc.bean.print.PrintModelBean

/**
 * 商品打印 View 接口
 */
interface GoodsPrintView {
    /**
     * Both error callbacks must be implemented; neither has a default.
     */
    fun showGoodsDetail(info: GoodsDetailInfo?)
    fun showPrintModel(model: PrintModelBean?)
    fun showGoodsDetailError(message: String?, code: Int)
    fun showPrintModelError(message: String?)
}
