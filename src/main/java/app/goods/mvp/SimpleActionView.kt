/*
 * Success and failure callbacks for adding and for updating a category.
 */
package app.goods.mvp

/**
 * 简单操作 View 接口
 */
interface SimpleActionView {
    fun showCategoryUpdated()
    fun showCategoryAdded()
    fun showUpdateCategoryError(message: String?)
    fun showAddCategoryError(message: String?)
}
