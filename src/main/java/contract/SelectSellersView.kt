/*
 * Callbacks for the seller-picking screen: the loaded sellers, or an error message.
 */
package contract

import com.melbebex.android.jxc.bean.stock.StoreUserInfo

/** The store's sellers (SelectSellersActivity). */
interface SelectSellersView {
    fun showSellerList(dataList: List<StoreUserInfo>?)
    fun onError(result: String?)
}
