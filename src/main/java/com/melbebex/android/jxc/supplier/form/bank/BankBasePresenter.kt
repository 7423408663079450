package com.melbebex.android.jxc.supplier.form.bank

import base.BasePresenter

/**
 * @description 开户银行列表的BasePresenter
 */
abstract class BankBasePresenter : BasePresenter() {

}
