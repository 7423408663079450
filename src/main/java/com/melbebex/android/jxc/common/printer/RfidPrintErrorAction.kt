/*
 * Handles an RFID print failure on the UI thread. It hides the dialog if it is showing, toasts the
 * error, and may then restart printing with the stored width, height and rfid.
 */
package com.melbebex.android.jxc.common.printer

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.melbebex.android.jxc.application.JXCApplication
import org.jetbrains.anko.toast

internal class RfidPrintErrorAction(private val dialog: AlertDialog, private val error: String, private val position: Int, private val width: Int, private val height: Int, private val rfid: Int) :
    (Context) -> Unit {
    override fun invoke(runOnUiThread: Context) {
        if (dialog.isShowing) {
            dialog.dismiss()
        }
        // The toast uses the application context, not the Context passed in, and is skipped when
        // that context is null.
        JXCApplication.getAppContext()?.toast(error)
        // Restarts only for a positive position and passes rfid through unchanged.
        if (position > 0) {
            startPrinting(position, 1, width, height, rfid)
        }
    }
}
