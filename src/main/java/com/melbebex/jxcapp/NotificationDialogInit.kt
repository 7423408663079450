/*
 * Fills a dialog builder that asks the user to turn on notifications. “确定” dismisses the dialog
 * and calls openNotificationSettings on the activity, while “取消” only dismisses it.
 */
package com.melbebex.jxcapp

import android.content.DialogInterface
import l.b.a.a_2

class NotificationDialogInit(private val activity: FlutterBridgeActivity) :
    (a_2<DialogInterface>) -> Unit {
    override fun invoke(builder: a_2<DialogInterface>) {
        builder.title = "提示"
        builder.a("通知权限未开启，为了正常使用App功能，请点击“确定”去开启。")
        builder.a(false)
        builder.b("确定") {
            it.dismiss()
            activity.openNotificationSettings()
        }
        builder.a("取消") {
            it.dismiss()
        }
    }
}
