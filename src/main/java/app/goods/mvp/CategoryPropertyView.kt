/*
 * Callbacks that deliver a property list or a saved goods code, each with its own failure
 * callback.
 */
package app.goods.mvp

import com.melbebex.android.jxc.bean.home.goods.CategoryProperty

/**
 * 分类属性页 View 接口
 */
interface CategoryPropertyView {
    fun showSaveGoodsError(message: String?)
    fun showProperties(properties: List<CategoryProperty?>?)
    fun showGoodsSaved(goodsCode: String?)
    fun showPropertiesError(error: String?)
}
