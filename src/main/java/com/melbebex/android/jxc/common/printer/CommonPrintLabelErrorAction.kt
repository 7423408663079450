package com.melbebex.android.jxc.common.printer

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.melbebex.android.jxc.application.JXCApplication
import org.jetbrains.anko.toast

internal class CommonPrintLabelErrorAction(private val dialog: AlertDialog, private val error: String, private val position: Int, private val width: Int, private val height: Int) :
    (Context) -> Unit {
    /**
     * The context argument is ignored. The dialog closes before the toast so it does not stay up
     * over the error, and the toast is skipped when the application context is null.
     */
    override fun invoke(runOnUiThread: Context) {
        if (dialog.isShowing) {
            dialog.dismiss()
        }
        JXCApplication.getAppContext()?.toast(error)
        // Printing restarts from position only when it is positive; at zero or below the run just
        // ends with the toast. The last argument is always 0 here, while RfidPrintErrorAction
        // forwards its rfid value.
        if (position > 0) {
            startPrinting(position, 1, width, height, 0)
        }
    }
}
