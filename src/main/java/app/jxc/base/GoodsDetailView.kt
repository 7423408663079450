package app.jxc.base

import com.melbebex.android.jxc.bean.goods.CommonGoodsDetail
import com.melbebex.android.jxc.bean.goods.CommonGoodsListResult

/** Goods to return (SalesReturnSelectGoodsActivity): a page of goods, one goods' detail. */
interface GoodsDetailView {
    fun onGoodsListLoaded(goodsPageList: CommonGoodsListResult?)
    fun onLoadFailed(msg: String?, type: Int)
    fun onGoodsDetail(goodsDetailBean: CommonGoodsDetail?)
    fun showError(message: String?)
}
