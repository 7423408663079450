/*
 * Declares callbacks for a paged goods list and for a goods detail passed to onModifyPriceSet.
 * Load errors carry only a message, while page errors also carry a code.
 */
package contract.purchase

import com.melbebex.android.jxc.bean.goods.CommonGoodsDetail
import com.melbebex.android.jxc.bean.goods.CommonGoodsListResult

interface GoodsListView2{

    fun onModifyPriceSet(data: CommonGoodsDetail?)

    fun showLoadError(msg: String?)

    fun showGoodsListPage(data: CommonGoodsListResult?)

    fun showGoodsPageError(msg: String?, code: Int)
}
