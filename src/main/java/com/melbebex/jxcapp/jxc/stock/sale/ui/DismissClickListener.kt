/*
 * Click listener that closes the dialog it fires on, whichever button was pressed, and does
 * nothing else.
 */
package com.melbebex.jxcapp.jxc.stock.sale.ui

import android.content.DialogInterface

class DismissClickListener : DialogInterface.OnClickListener {

    companion object {
        /**
         * One shared instance; it holds no state, so every caller can reuse it.
         */
        val INSTANCE = DismissClickListener()
    }

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss();
    }
}
