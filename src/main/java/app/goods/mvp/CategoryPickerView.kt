package app.goods.mvp

import com.melbebex.android.jxc.bean.home.goods.CategoryBean

/**
 * 分类选择 View 接口
 */
interface CategoryPickerView {
    /**
     * The item is identified by its name together with its list position.
     */
    fun updateCategoryItem(name: String?, position: Int)
    fun showCategoryChoices(categories: List<CategoryBean?>?)
    fun clearCategories()
    fun showCategoryHint(hint: String?)
}
