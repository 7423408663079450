/*
 * Callbacks for a goods editing screen that deliver goods info, a page of goods details, category
 * lists and options, and a print label with its model, and report deleted goods and finished shelf
 * changes. Each result has a matching failure callback taking a message, and three of them also
 * carry an int code.
 */
package app.goods.mvp

import com.melbebex.android.jxc.bean.home.GoodsDetailInfo
import com.melbebex.android.jxc.bean.home.goods.CategoryBean
import com.melbebex.android.jxc.bean.home.goods.GoodsInfoBean
import com.melbebex.android.jxc.bean.print.PrintModelBean

/**
 * 商品编辑 View 接口
 */
interface GoodsEditView {
    fun showGoodsInfo(info: GoodsInfoBean?)
    fun showGoodsPage(list: MutableList<GoodsDetailInfo?>?, printType: Int)
    fun showCategoryListError(msg: String?, code: Int)
    fun showPrintModelError(msg: String?)
    fun showCategoryOptionsError(msg: String?, code: Int)
    fun showDeleteGoodsError(msg: String?)
    fun showGoodsShelfError(msg: String?)
    fun showGoodsPageError(msg: String?)
    fun showPrintLabel(printModel: PrintModelBean?, printType: Int)
    fun showGoodsDeleted()
    fun showCategoryList(categories: MutableList<CategoryBean>?)
    fun showCategoryOptions(options: MutableList<CategoryBean>?)
    /**
     * isShelf and position arrive as the caller of updateGoodsShelf passed them.
     */
    fun showGoodsShelfDone(isShelf: Int, position: Int)
    fun showGoodsInfoError(msg: String?, code: Int)
}
