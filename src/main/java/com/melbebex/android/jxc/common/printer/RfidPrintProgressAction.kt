/*
 * Sets the dialog text to the total count from list.size and the given progress number; the
 * Context argument goes unused.
 */
package com.melbebex.android.jxc.common.printer

import android.content.Context
import android.view.View
import androidx.appcompat.app.AlertDialog

internal class RfidPrintProgressAction(private val dialog: AlertDialog, private val list: MutableList<View>, private val progress: Int) : (Context) -> Unit {
    override fun invoke(runOnUiThread: Context) {
        dialog.setMessage("总共${list.size}份，正在打印第${progress}份")
    }
}
