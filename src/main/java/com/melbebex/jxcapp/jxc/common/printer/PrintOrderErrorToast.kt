/*
 * Holds a print error code and, when invoked with a context, shows getPrintErrorMessage for it as
 * a short toast.
 */
package com.melbebex.jxcapp.jxc.common.printer

import android.content.Context
import android.widget.Toast

class PrintOrderErrorToast(private val error: Int) : (Context) -> Unit {
    override fun invoke(context: Context) {
        Toast.makeText(context, getPrintErrorMessage(error), Toast.LENGTH_SHORT).show()
    }
}
