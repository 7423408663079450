/*
 * Dismisses the dialog on any button press, whichever button it is; one shared object serves every
 * dialog it is set on.
 */
package com.melbebex.jxcapp.jxc.common.printer

import android.content.DialogInterface

/**
 * 点击后关闭对话框
 */
object DismissClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
