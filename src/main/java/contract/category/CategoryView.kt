/*
 * Declares the callbacks CategoryPresenter calls: a category tree and a flat category list, each
 * with its own error callback that takes a message and a code.
 */
package contract.category

import com.melbebex.android.jxc.bean.home.goods.CategoryBean

interface CategoryView{

    fun showCategoryTree(category: List<CategoryBean>?)

    fun showCategoryTreeError(msg: String?, code: Int)

    fun showCategories(category: List<CategoryBean>?)

    fun showCategoryError(msg: String?, code: Int)
}
