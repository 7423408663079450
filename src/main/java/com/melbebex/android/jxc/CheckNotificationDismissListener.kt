/*
 * Closes the given dialog when invoked as a callback, and does nothing else.
 */
package com.melbebex.android.jxc

import android.content.DialogInterface

internal object CheckNotificationDismissListener : Function1<DialogInterface, Unit> {
    override fun invoke(dialog: DialogInterface) {
        dialog.dismiss()
    }
}
