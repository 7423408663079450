package app.goods.mvp

import com.melbebex.android.jxc.bean.home.goods.PropertyDetail

/**
 * 属性列表页 View 接口
 */
interface PropertyListView {
    /**
     * All six callbacks are abstract; implementers must provide every one.
     */
    fun showFilter(filter: String?)
    fun showPropertyList(items: List<PropertyDetail>?)
    fun showKeyword(keyword: String?)
    fun showEmptyState()
    fun showSearchError(resultInfo: String?)
    fun clearList()
}
