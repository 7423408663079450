package res

import com.melbebex.android.jxc.R

/**
 * The layouts that the shared classes inflate by name: the loading dialog (base.BasePresenter),
 * the LoadSir pages (com.melbebex.jxc.library.emptypage) and the sort item (GoodsSortView).
 */
object LayoutIds {
    const val loadingDialog = R.layout.dialog_loading
    const val NO_DATA = R.layout.layout_no_data
    const val NO_SEARCH_DATA = R.layout.layout_no_search_data
    const val NO_ORDER_DATA = R.layout.layout_no_order_data
    const val NO_NET = R.layout.layout_no_net
    const val ERROR = R.layout.layout_load_error
    const val WEB_ERROR = R.layout.layout_web_error
    const val NORMAL = R.layout.layout_normal
    const val GOODS_SORT_ITEM = R.layout.item_goods_sort
}
