package app.goods.mvp

import com.melbebex.android.jxc.bean.home.GoodsDetailInfo
import com.melbebex.android.jxc.bean.print.PrintModelBean

/**
 * 商品打印预览 View 接口
 */
interface GoodsPrintPreviewView {
    /**
     * All eight callbacks are abstract; showGoodsShelfError takes the message and the isShelf the
     * caller passed, showGoodsDetailError the message and the error code.
     */
    fun showDeleteGoodsError(message: String?)
    fun showGoodsDetail(detail: GoodsDetailInfo?)
    fun showPrintModel(model: PrintModelBean?)
    fun showGoodsShelfDone(isShelf: Int)
    fun showGoodsDeleted()
    fun showGoodsShelfError(message: String?, isShelf: Int)
    fun showGoodsDetailError(message: String?, code: Int)
    fun showPrintModelError(message: String?)
}
