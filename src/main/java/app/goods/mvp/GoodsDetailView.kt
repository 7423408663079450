package app.goods.mvp

import com.melbebex.android.jxc.bean.home.GoodsDetailInfo

/**
 * 商品详情 View 接口
 */
interface GoodsDetailView {
    // The loaded goods, the saved goods' code, a failure, a notice.
    fun onGoodsDetailLoaded(goodsDetailInfo: GoodsDetailInfo?)
    fun onEditSuccess(goodsCode: String?)
    fun showError(msg: String?)
    fun showMessage(msg: String?)
    fun hideLoading()
}
