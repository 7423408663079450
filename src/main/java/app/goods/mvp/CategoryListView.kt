package app.goods.mvp

import com.melbebex.android.jxc.bean.home.goods.CategoryBean

/**
 * 分类列表 View 接口
 */
interface CategoryListView {
    /**
     * A failed load brings the message together with the error code.
     */
    fun showCategoryListError(message: String?, code: Int)
    fun showCategories(categories: List<CategoryBean?>?)
}
