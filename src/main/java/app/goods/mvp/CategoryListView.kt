package app.goods.mvp

import com.melbebex.android.jxc.bean.home.goods.CategoryBean

/**
 * 分类列表 View 接口
 */
interface CategoryListView {
    /**
     * The category is identified by id together with its list position.
     */
    fun updateCategory(id: String?, position: Int)
    fun showCategories(categories: List<CategoryBean?>?)
}
