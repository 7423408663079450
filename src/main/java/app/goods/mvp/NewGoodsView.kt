/*
 * Callbacks that deliver a list of new goods and a print model, each with a failure callback; the
 * list failure also carries a code.
 */
package app.goods.mvp

import com.melbebex.android.jxc.bean.print.PrintModelBean
import com.melbebex.android.jxc.bean.print.new_goods.NewGoodsInfo

/**
 * 新货列表 View 接口
 */
interface NewGoodsView {
    fun showNewGoods(goods: List<NewGoodsInfo>?)
    fun showPrintModelError(message: String?)
    fun showPrintModel(model: PrintModelBean?)
    fun showNewGoodsError(message: String?, code: Int)
}
