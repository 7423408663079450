package app.goods.mvp

import com.melbebex.android.jxc.bean.home.GoodsDetailInfo
import com.melbebex.android.jxc.bean.print.PrintModelBean

/**
 * 商品打印预览 View 接口
 */
interface GoodsPrintPreviewView {
    /**
     * All eight callbacks are abstract; showPreviewLabel and showPreviewProgress both take a
     * message string and an Int code.
     */
    fun showPreviewTitle(title: String?)
    fun showPreviewDetail(detail: GoodsDetailInfo?)
    fun showPreviewModel(model: PrintModelBean?)
    fun showPreviewCount(count: Int)
    fun showPreviewEmpty()
    fun showPreviewLabel(resultInfo: String?, code: Int)
    fun showPreviewProgress(resultInfo: String?, code: Int)
    fun showPreviewError(resultInfo: String?)
}
