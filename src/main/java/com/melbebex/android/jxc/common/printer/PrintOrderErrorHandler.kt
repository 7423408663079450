/*
 * Clears the cancelled flag, then shows msg as a toast on the UI thread; orderIndex is ignored.
 */
package com.melbebex.android.jxc.common.printer

import com.melbebex.android.jxc.application.JXCApplication
import org.jetbrains.anko.runOnUiThread

internal val PrintOrderErrorHandler = { msg: String, orderIndex: Int ->
    setPrintCancelled(false)
    JXCApplication.getAppContext()?.runOnUiThread(PrintOrderToastAction(msg))
}
