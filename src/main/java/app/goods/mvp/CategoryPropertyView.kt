package app.goods.mvp

import com.melbebex.android.jxc.bean.home.goods.CategoryProperty

/**
 * 分类属性页 View 接口
 */
interface CategoryPropertyView {
    /**
     * All four members are abstract; every implementing view must define each one.
     */
    fun showPropertyName(title: String?)
    fun showProperties(properties: List<CategoryProperty?>?)
    fun showCategoryName(name: String?)
    fun showCategoryError(error: String?)
}
