/*
 * Callbacks for a search screen that deliver results and history and report a cleared history,
 * with failure callbacks; search and history failures also carry a code.
 */
package app.goods.mvp

import com.melbebex.android.jxc.bean.home.HomeHistoryBean
import com.melbebex.android.jxc.bean.home.HomeSearchBean

/**
 * 首页搜索页 View 接口
 */
interface HomeSearchView {
    fun showSearchError(message: String?, code: Int)
    fun showClearHistoryError(message: String?)
    fun showHistoryError(message: String?, code: Int)
    fun showSearchResult(result: HomeSearchBean?)
    fun showSearchHistory(history: List<HomeHistoryBean>?)
    fun clearSearchHistory()
}
