/*
 * Receives a store user list, which may be null, or an error message with a code.
 */
package contract.category

import com.melbebex.android.jxc.bean.stock.StoreUserInfo

interface StoreUserView {

    fun showStoreUsers(storeUsers: List<StoreUserInfo>?)

    fun showStoreUserError(msg: String?, code: Int)
}
