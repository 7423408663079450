package app.ui2

import com.melbebex.android.jxc.bean.home.GoodsDetailInfo

/**
 * 商品详情 View 接口
 */
interface GoodsDetailView {
    /**
     * All four callbacks are abstract and must be implemented by every view.
     */
    fun showGoodsDetail(detail: GoodsDetailInfo?)
    fun showGoodsName(code: String?)
    fun showBarcode(name: String?)
    fun showGoodsCode(goodsCode: String?)
}
