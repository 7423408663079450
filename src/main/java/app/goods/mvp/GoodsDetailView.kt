package app.goods.mvp

import com.melbebex.android.jxc.bean.home.GoodsDetailInfo

/**
 * 商品详情 View 接口
 */
interface GoodsDetailView {
    /**
     * The four first callbacks pass on to the edit-goods screen's names below.
     */
    fun showGoodsDetail(detail: GoodsDetailInfo?) = onGoodsDetailLoaded(detail)
    fun showGoodsName(code: String?) = onEditSuccess(code)
    fun showBarcode(name: String?) = showError(name)
    fun showGoodsCode(goodsCode: String?) = showError(goodsCode)

    // The edit-goods screen's names: the loaded goods, the saved goods' code, a failure, a notice.
    fun onGoodsDetailLoaded(goodsDetailInfo: GoodsDetailInfo?)
    fun onEditSuccess(goodsCode: String?)
    fun showError(msg: String?)
    fun showMessage(msg: String?)
    fun hideLoading()
}
