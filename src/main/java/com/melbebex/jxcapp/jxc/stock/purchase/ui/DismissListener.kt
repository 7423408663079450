/*
 * A click listener that only dismisses its dialog; the shared DISMISS_LISTENER instance can be
 * reused across dialogs.
 */
package com.melbebex.jxcapp.jxc.stock.purchase.ui

import android.content.DialogInterface

class DismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, p1: Int) {
        dialog.dismiss()
    }

    companion object {
        val DISMISS_LISTENER = DismissListener()
    }

}
