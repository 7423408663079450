package app.goods.mvp

import com.melbebex.android.jxc.bean.home.goods.PropertyDetail

/**
 * 编辑属性页 View 接口
 */
interface PropertyEditView {
    /**
     * No default bodies here, so every implementing screen must define all ten callbacks.
     */
    fun showPropertyDetails(items: List<PropertyDetail>?)
    fun showMessage(msg: String?)
    fun showName(name: String?)
    fun showLoading()
    fun hideLoading()
    fun showToast(msg: String?)
    fun showError(resultInfo: String?)
    fun showEmpty()
    fun hideEmpty()
    fun showSaveResult(resultInfo: String?, code: Int)
}
