package com.melbebex.android.jxc.common

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.kingja.loadsir.core.LoadService
import com.melbebex.android.jxc.bean.PermissionBean
import com.melbebex.android.jxc.bean.User
import com.melbebex.android.jxc.bean.home.goods.CategoryBean
import android.graphics.drawable.Drawable
import pub.devrel.easypermissions.EasyPermissions

/*
 * The common functions under the other names and call shapes that the screens use, where an import
 * alias of a CommonFunKt function cannot serve the call (a receiver instead of a parameter, a
 * nullable argument, a different parameter list), and the helpers that have no counterpart in
 * CommonFunKt (runtime-permission requests, the settings page, the soft keyboard).
 * Each delegates to CommonFunKt where a counterpart exists.
 */

/** Request code of the camera permission (scanning); the screens' callbacks check it. */
const val REQUEST_CODE_CAMERA = 321

/** Request code of the storage permissions for picking / saving images. */
const val REQUEST_CODE_IMAGE = 432

/** Request code of the storage permissions for downloading an app update. */
const val REQUEST_CODE_UPDATE = 10000

private val STORAGE = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)

// ---- login state and permissions of the current user ----

/** The current user's permission [name]: `.boolean` is true when granted, `.type` tells why not. */
fun checkPermission(name: String): PermissionBean = getPermission(name)

@JvmName("checkPermissionOf")
fun String.checkPermission(): PermissionBean = getPermission(this)

/** Whether the permission is granted, as the callers read it (`checkPermission("…").getBoolean()`). */
fun PermissionBean.getBoolean(): Boolean = boolean

/** Keeps this user as the logged-in user (receiver form of saveUser). */
@JvmName("saveUserOf")
fun User?.saveUser() = saveUser(this)

// ---- assets, input rules, dates ----

@JvmName("readAssetFileOf")
fun Context.readAssetFile(fileName: String): String = readAssetFile(this, fileName)

@JvmName("isValidPhoneOf")
fun String.isValidPhone(): Boolean = isValidPhone(this)

@JvmName("cartesianProductOf")
fun <T> List<List<T>>.cartesianProduct(): List<List<T>> = cartesianProduct(this)

fun Context.readAsset(fileName: String): String = readAssetFile(this, fileName)

fun String.isValidPhoneNumber(): Boolean = isValidPhone(this)

fun isPhoneNumber(mobile: String): Boolean = isValidPhone(mobile)

@JvmName("isPhoneNumberOf")
fun String.isPhoneNumber(): Boolean = isValidPhone(this)

val String.isPhoneNumber: Boolean
    @JvmName("isPhoneNumberValue") get() = isValidPhone(this)

/** True when this date (yyyy-MM-dd) is not after [end]. */
fun String.isDateOrdered(end: String): Boolean = isDateNotAfter(this, end)

fun String.isNotLaterThan(end: String): Boolean = isDateNotAfter(this, end)

/** The current year, as firstDayOfMonth / lastDayOfMonth take it. */
fun currentCalendar(): Int = getCurrentYear()

// ---- service expiry, version and permission tips ----

/** Shows the service-expired dialog and runs [action] (e.g. open the renewal page) on confirm. */
fun Context?.runIfLoggedIn(action: () -> Unit) = showServiceExpiresDialog(this, action)

fun showNoPermissionTips(context: Context) = showNoPermissionDialog(context)

@JvmName("showNoPermissionTipsOf")
fun Context.showNoPermissionTips() = showNoPermissionDialog(this)

fun Context.showNoPermissionTip() = showNoPermissionDialog(this)

fun Context.showNoPermission() = showNoPermissionDialog(this)

fun Context.showStockWarningPermissionTip() = showNoPermissionDialog(this)

fun Context.showStockWarningDisabledTip() = showNoPermissionDialog(this)

/** Tells that the store's service has expired; [call] runs when the user chooses to contact the main account. */
fun Context.showMainAccountTip(call: () -> Unit) {
    AlertDialog.Builder(this)
        .setTitle("提示")
        .setMessage("店铺服务已到期，请联系主账号续费后使用。")
        .setPositiveButton("联系主账号") { dialog, _ ->
            dialog.dismiss()
            call()
        }
        .setNegativeButton("取消") { dialog, _ -> dialog.dismiss() }
        .show()
}

fun showTitleMenu(activity: Activity) = showNoPermissionDialog(activity)

// ---- image picker and image paths ----

fun openImagePicker(activity: Activity, requestCode: Int, maxCount: Int = 6, maxImageSize: Int = 10 * 1024 * 1024) =
    openImageSelector(activity, requestCode, maxCount, maxImageSize)

/** From a view's context, which must be an Activity. */
@JvmName("openImagePickerFrom")
fun Context.openImagePicker(requestCode: Int, maxCount: Int = 6) = openImageSelector(this as Activity, requestCode, maxCount)

/** From a fragment: at most [count] pictures, each up to [maxSize] bytes. */
fun Fragment.pickPicture(requestCode: Int, count: Int = 6, maxSize: Int = 10 * 1024 * 1024) =
    openImageSelector(this, requestCode, count, maxSize)

fun List<CategoryBean>.formatCategoryList() = assignCategoryLevels(this)

/** The stored image path as the image URL's path part ("" when there is none). */
fun formatImagePath(path: String?): String = identity(path ?: "")

@JvmName("formatImagePathOf")
fun String?.formatImagePath(): String = identity(this ?: "")

fun toImagePath(path: String?): String = identity(path ?: "")

@JvmName("toImagePathOf")
fun String?.toImagePath(): String = identity(this ?: "")

fun imagePath(path: String?): String = identity(path ?: "")

@JvmName("imagePathOf")
fun String?.imagePath(): String = identity(this ?: "")

fun String?.toImageUrlPath(): String = identity(this ?: "")

fun formatImageUrl(path: String?): String = identity(path ?: "")

fun getImageUrl(path: String?): String = identity(path ?: "")

fun getOssObjectPath(path: String?): String = identity(path ?: "")

/** Counts shown compactly (1.2k, 3.4w); null when there is no value. */
fun String?.formatValue(): String? = formatCompactNumber(this)

fun String?.formatNumber(): String? = formatCompactNumber(this)

// ---- help popups, dialogs, text sizes, input rules ----

fun showHelpTip(context: Context, view: View, msg: String) = showHelpPopup(context, view, msg)

@JvmName("showHelpTipOf")
fun Context.showHelpTip(view: View, msg: String) = showHelpPopup(this, view, msg)

fun Context.showTipPopup(view: View, msg: String) = showHelpPopup(this, view, msg)

@JvmName("showHelpPopupOf")
fun Context.showHelpPopup(view: View, msg: String) = showHelpPopup(this, view, msg)

/** The "upload a logo" hint ([msg], [btnMsg]) as in showUpdateLogo. */
fun showTipDialog(context: Context, msg: String, btnMsg: String) = showUpdateLogo(context, msg, btnMsg)

/** Explains why a permission is needed; [onConfirm] runs when the user agrees (e.g. to request it). */
fun showTipDialog(context: Context, msg: String, onConfirm: () -> Unit) {
    AlertDialog.Builder(context)
        .setTitle("提示")
        .setMessage(msg)
        .setCancelable(false)
        .setPositiveButton("确定") { dialog, _ ->
            dialog.dismiss()
            onConfirm()
        }
        .setNegativeButton("取消") { dialog, _ -> dialog.dismiss() }
        .show()
}

fun showPermissionTip(context: Context, msg: String, onConfirm: () -> Unit) = showTipDialog(context, msg, onConfirm)

fun Context.showMessage(msg: String, btnMsg: String) = showUpdateLogo(this, msg, btnMsg)

fun EditText.initPriceInput() = limitDecimalInput(this)

fun EditText.setupMoneyInput() = limitDecimalInput(this)

fun ViewGroup.setAllTextSize(size: Int) = scaleTextSizes(this, size.toFloat())

fun ViewGroup.setAllTextSize(size: Float) = scaleTextSizes(this, size)

fun ViewGroup.setChildrenTextSize(size: Float) = scaleTextSizes(this, size)

fun ViewGroup.setLayoutFontSize(size: Int) = scaleTextSizes(this, size.toFloat())

fun setPrintTextSize(view: ViewGroup, size: Int) = scaleTextSizes(view, size.toFloat())

fun createDividerDrawable(context: Context, heightDp: Int): Drawable = createSpacerDrawable(context, heightDp)

@JvmName("createDividerDrawableOf")
fun Context.createDividerDrawable(heightDp: Int): Drawable = createSpacerDrawable(this, heightDp)

fun Context.createDivider(heightDp: Int): Drawable = createSpacerDrawable(this, heightDp)

// ---- printer and print dialogs ----

/** The print-quantity dialog; [onPrint] gets (quantity, density). */
fun showPrintLabelDialog(activity: Activity, type: Int, stockQuantity: Int, onPrint: (Int, Int) -> Unit) =
    showPrintQuantityDialog(activity, type, stockQuantity, onPrint)

fun showQuantityDialog(activity: Activity, default: Int, max: Int, callback: (Int, Int) -> Unit) =
    showPrintQuantityDialog(activity, default, max, callback)

// ---- phone, SMS, load pages ----

fun callPhone(phoneNum: String, activity: Activity?) = dialPhone(phoneNum, activity)

/** With a message: opens the SMS page for [phoneNum]. */
fun callPhone(phoneNum: String, message: String, activity: Activity?) = sendSms(phoneNum, message, activity)

fun View.registerLoadSir(): LoadService<Any> = fragmentLoadSir(this)

fun View.initLoadService(): LoadService<Any> = fragmentLoadSir(this)

// ---- runtime permissions ----

/** Asks for the camera (scanning); the result comes to the activity's callbacks with REQUEST_CODE_CAMERA. */
fun requestCameraPermission(activity: Activity) {
    EasyPermissions.requestPermissions(activity, "扫码需要使用相机权限，拒绝后将无法使用扫码功能。", REQUEST_CODE_CAMERA, Manifest.permission.CAMERA)
}

@JvmName("requestCameraPermissionOf")
fun Activity.requestCameraPermission() = requestCameraPermission(this)

/** Asks for storage to pick or save images; the result comes with REQUEST_CODE_IMAGE. */
fun requestImagePermission(activity: Activity) {
    EasyPermissions.requestPermissions(activity, "选择图片需要访问本地存储，拒绝后将无法使用该功能。", REQUEST_CODE_IMAGE, *STORAGE)
}

/** Asks for storage to download an app update; the result comes with REQUEST_CODE_UPDATE. */
fun requestStoragePermission(activity: Activity) {
    EasyPermissions.requestPermissions(activity, "下载更新需要访问本地存储，拒绝后将无法更新。", REQUEST_CODE_UPDATE, *STORAGE)
}

/** Opens this app's page in the system settings, where the user can grant a refused permission. */
fun openAppSettings(context: Context) {
    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
    if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    context.startActivity(intent)
}

/** Tells that a permission was refused for good and offers the settings page. */
fun showPermissionDialog(context: Context) {
    showTipDialog(context, "所需权限已被拒绝，请在设置中开启后重试。") { openAppSettings(context) }
}

fun Activity.showPermissionDeniedDialog() = showPermissionDialog(this)

// ---- soft keyboard ----

/** Focuses [view] and opens the soft keyboard for it. */
fun showKeyboard(view: View) {
    view.requestFocus()
    val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    view.post { imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT) }
}

@JvmName("showKeyboardOf")
fun View.showKeyboard() = showKeyboard(this)
