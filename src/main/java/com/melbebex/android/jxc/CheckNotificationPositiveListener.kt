/*
 * Dismisses the dialog first, then asks the held activity to open the app's notification settings.
 */
package com.melbebex.android.jxc

import android.content.DialogInterface

internal class CheckNotificationPositiveListener(private val activity: FlutterBridgeActivity) :
    Function1<DialogInterface, Unit> {
    override fun invoke(dialog: DialogInterface) {
        dialog.dismiss()
        activity.openAppNotificationSettings()
    }
}
