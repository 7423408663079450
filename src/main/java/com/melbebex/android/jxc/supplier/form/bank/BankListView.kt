/*
 * Callbacks BankListPresenter uses to deliver the bank list or a failure.
 */
package com.melbebex.android.jxc.supplier.form.bank

import com.melbebex.android.jxc.bean.supplier.BankInfo

interface BankListView {
    fun showList(list: List<BankInfo>?)
    fun showError(msg: String?, code: Int)

}
