/*
 * Click handler for the add-goods dialog: it closes the dialog, then opens AddGoodsActivity from
 * the fragment's host activity.
 */
package com.melbebex.android.jxc.cashregister

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.melbebex.android.jxc.home.ui.AddGoodsActivity
import org.jetbrains.anko.startActivity

/**
 * 添加商品
 */
class AddGoodsClick(private val alertDialog: AlertDialog,private val fragment: CashRegisterFragment) : (View) -> Unit {
    override fun invoke(view: View) {
        alertDialog.dismiss()
        // When the fragment has no activity, nothing is opened, but the dialog is still closed.
        fragment.activity?.startActivity<AddGoodsActivity>()
    }
}
