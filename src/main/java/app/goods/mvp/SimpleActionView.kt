package app.goods.mvp

/**
 * 简单操作 View 接口
 */
interface SimpleActionView {
    /**
     * All four members are abstract; implementers must define each one.
     */
    fun onRetry()
    fun dismissDialog()
    fun showTitle(title: String?)
    fun showWarning(warning: String?)
}
