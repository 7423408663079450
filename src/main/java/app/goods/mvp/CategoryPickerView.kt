package app.goods.mvp

import com.melbebex.android.jxc.bean.home.goods.CategoryBean

/**
 * 分类选择 View 接口
 */
interface CategoryPickerView {
    /**
     * A failed list load brings the message together with the error code.
     */
    fun showCategoryListError(message: String?, code: Int)
    fun showCategoryChoices(categories: List<CategoryBean?>?)
    fun showCategoryDeleted()
    fun showDeleteCategoryError(message: String?)
}
