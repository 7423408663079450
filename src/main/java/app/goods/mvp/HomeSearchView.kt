package app.goods.mvp

import com.melbebex.android.jxc.bean.home.HomeHistoryBean
import com.melbebex.android.jxc.bean.home.HomeSearchBean

/**
 * 首页搜索页 View 接口
 */
interface HomeSearchView {
    /**
     * All six callbacks are abstract; implementers must define each one, including
     * clearSearchHistory.
     */
    fun showSearchCount(filter: String?, count: Int)
    fun showSearchHint(hint: String?)
    fun showSearchTag(price: String?, unit: Int)
    fun showSearchResult(result: HomeSearchBean?)
    fun showSearchHistory(history: List<HomeHistoryBean>?)
    fun clearSearchHistory()
}
