package contract.purchase

import com.melbebex.android.jxc.bean.goods.CommonGoodsDetail
import com.melbebex.android.jxc.bean.goods.CommonGoodsListResult

interface GoodsListView {

    fun showGoodsListResult(data: CommonGoodsListResult?)

    fun showError(msg: String?)

    /**
     * Page errors carry a code, while showError takes only a message.
     */
    fun showGoodsListError(msg: String?, code: Int)

    fun showGoodsDetail(data: CommonGoodsDetail?)
}
