package com.melbebex.android.jxc.vip.contract

import com.melbebex.android.jxc.bean.vip.purchase.VipPurchasePage
import base.BasePresenter

/** View of: The goods a member bought (VipConsumeGoodsRecordFragment), page by page. */
interface VipConsumeGoodsRecordView {
    fun showPage(page: VipPurchasePage?)
    fun showError(error: String?, code: Int)
}

/** Presenter of: The goods a member bought (VipConsumeGoodsRecordFragment), page by page. The screen creates VipConsumeGoodsRecordPresenterImpl. */
abstract class VipConsumeGoodsRecordPresenter : BasePresenter() {
    abstract fun queryPurchaseHis(id: String, query: MutableMap<String, Any>)
}
