package app.goods.mvp

import com.melbebex.android.jxc.bean.home.goods.CategoryBean

/**
 * 类目选择 View 接口
 */
interface CategorySelectView {
    /**
     * The count arrives separately from the name as an Int.
     */
    fun showCategorySelection(categories: List<CategoryBean?>?)
    fun showCategoryCount(name: String?, count: Int)
}
