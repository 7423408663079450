package com.melbebex.android.jxc.common

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.cashregister.H5Activity
import com.melbebex.android.jxc.login.registered.RegisteredActivity
import com.melbebex.android.jxc.main.BluetoothActivity
import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

/*
 * The common functions that open a screen (the renewal / contact page, registration, the printer
 * connection screen) and those built on them. They stand apart from CommonFunKt and
 * CommonFunNames because they compile only together with those screens (H5Activity,
 * RegisteredActivity, BluetoothActivity), which in turn call the other common functions.
 */

/**
 * Proxy for open h5
 */
fun openH5FromXf(context: Context) {
    context.startActivity<H5Activity>("from" to "xf")
}

/**
 * (免费体验)测试账号 dialog
 */
@SuppressLint("InflateParams")
fun showTestAccountDialog(context: Context) {
    val view = LayoutInflater.from(context).inflate(R.layout.dialog_test_account, null)
    val builder = AlertDialog.Builder(context).setView(view).setCancelable(false)
    val alertDialog = builder.create()
    alertDialog.show()
    view.findViewById<TextView>(R.id.cancel_text).click {
        alertDialog.dismiss()
    }
    view.findViewById<TextView>(R.id.free_registered_text).clickWithTrigger {
        alertDialog.dismiss()
        context.startActivity<RegisteredActivity>()
    }
}

/**
 * 显示联系我们页面
 */
fun showContactUsPage(context: Context) {
    context.startActivity<H5Activity>("from" to "contact_us")
}

/**
 * 体验到期，打开联系客服dialog
 */
@SuppressLint("InflateParams", "SetTextI18n")
fun showExperienceExpire(string: String, activity: Activity) {
    val view = LayoutInflater.from(activity).inflate(R.layout.dialog_experience_expire, null)
    val builder = androidx.appcompat.app.AlertDialog.Builder(activity)
    builder.setView(view)
    builder.setCancelable(false)
    val alertDialog = builder.create()
    val title: AppCompatTextView = view.findViewById(R.id.title_text)
    title.text
    val msg: TextView = view.findViewById(R.id.msg_text)
    msg.text = "高级功能体验已到期，马上联系客服开通【$string】，即可继续使用喔~"
    view.findViewById<TextView>(R.id.cancel_text).click {
        alertDialog.dismiss()
    }
    view.findViewById<TextView>(R.id.define_text).clickWithTrigger {
        showContactUsPage(activity)
        alertDialog.dismiss()
    }
    alertDialog.show()
}

/**
 * 显示打印页面：打印机未连接对话框
 */
fun showConnectPrinterDialog(activity: Activity) {
    activity.alert {
        title = activity.getString(R.string.printer_un_connected)
        message = activity.getString(R.string.connect_printer_dialog_tips)
        positiveButton("去连接") {
            activity.startActivityForResult<BluetoothActivity>(102)
        }
        negativeButton("取消") { it.dismiss() }
        isCancelable = false
    }.show()
}

/** The "service expired" dialog; its confirm button opens the renewal page. */
fun showServiceExpiredDialog(context: Context) {
    showServiceExpiresDialog(context) { openH5FromXf(context) }
}

@JvmName("showServiceExpiredDialogOf")
fun Context.showServiceExpiredDialog() = showServiceExpiredDialog(this)

fun Context.showServiceExpiredTip() = showServiceExpiredDialog(this)

/** Opens the service renewal page. */
fun Context.goToLogin() = openH5FromXf(this)

/** The trial (experience) account's "register for the full version" dialog. */
fun Context.showFeatureLocked() = showTestAccountDialog(this)

fun Context.showExperienceTip() = showTestAccountDialog(this)

/** Opens the contact page. */
fun Context.contactMainAccount() = showContactUsPage(this)

/** The "upgrade to the full version" dialog for the current user's upgrade version. */
fun showUpgradeDialog(activity: Activity) = showExperienceExpire(findCurrentUser()?.upVersionName ?: "", activity)

fun showUpgradeDialog(versionName: String, activity: Activity) = showExperienceExpire(versionName, activity)

fun showUpgradeTip(context: Context) {
    (context as? Activity)?.let { showUpgradeDialog(it) }
}

fun showBanVersionDialog(activity: Activity) = showUpgradeDialog(activity)

fun Activity.showPrinterConnectTip() = showConnectPrinterDialog(this)

fun showPrinterNotConnectedDialog(activity: Activity) = showConnectPrinterDialog(activity)

@JvmName("showPrinterNotConnectedDialogOf")
fun Activity.showPrinterNotConnectedDialog() = showConnectPrinterDialog(this)

fun Activity.showPrinterNotReadyDialog() = showConnectPrinterDialog(this)
