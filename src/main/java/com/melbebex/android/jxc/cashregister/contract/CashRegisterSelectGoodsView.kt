package com.melbebex.android.jxc.cashregister.contract

import com.melbebex.android.jxc.bean.goods.CommonGoodsDetail
import com.melbebex.android.jxc.bean.goods.CommonGoodsListResult

/** The select-goods screen of the cash register, as CashRegisterSelectGoodsPresenter reports to it. */
interface CashRegisterSelectGoodsView {

    /** A goods detail (with its SKUs) asked for by code; the screen opens the quantity dialog. */
    fun onGoodsDetailClick(data: CommonGoodsDetail?)

    /** One page of the goods list. */
    fun showGoodsList(data: CommonGoodsListResult?)

    /** The goods list could not be loaded; status is the load page to show. */
    fun onLoadFailed(msg: String?, status: Int)

    fun showMessage(message: String?)
}
