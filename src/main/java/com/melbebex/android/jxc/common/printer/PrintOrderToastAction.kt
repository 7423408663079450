/*
 * Toasts msg through the application context, not the passed Context; a null application context
 * shows nothing.
 */
package com.melbebex.android.jxc.common.printer

import android.content.Context
import com.melbebex.android.jxc.application.JXCApplication
import org.jetbrains.anko.toast

internal class PrintOrderToastAction(private val msg: String) : (Context) -> Unit {
    override fun invoke(runOnUiThread: Context) {
        JXCApplication.getAppContext()?.toast(msg)
    }
}
