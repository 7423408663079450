package app.goods.mvp

import com.melbebex.android.jxc.bean.home.goods.CategoryBean

/**
 * 类目选择 View 接口
 */
interface CategorySelectView {
    /**
     * A failed load brings the message together with the error code.
     */
    fun showCategorySelection(categories: List<CategoryBean?>?)
    fun showCategoryListError(message: String?, code: Int)
}
