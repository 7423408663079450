/*
 * Collects app-wide helpers. They cover date strings and calendar math, phone, password and
 * decimal input checks, and LitePal storage of the current User and StrategyData. They also cover
 * a preference flag for service expiry, Matisse image picking, dialogs and popups for permissions,
 * updates, expiry and print settings, bitmap processing, and intents for URLs, calls and SMS. Most
 * helpers stand alone. The shared state is the global categoryLevel counter used by
 * assignCategoryLevels, the User and StrategyData tables, and preference keys. saveUser and
 * saveStrategyData clear their table before writing, so findCurrentUser and findStrategyData read
 * a single row. updateApp leads either to startForceUpdate or to downloadApk, and fragmentLoadSir
 * works together with LoadTypeConvertor.
 */
package com.melbebex.android.jxc.common

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Environment
import android.text.Editable
import android.text.TextWatcher
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.common.PreferenceHelper as PrefsStore
import com.melbebex.jxc.library.emptypage.LoadErrorCallback
import com.melbebex.jxc.library.emptypage.LoadWebErrorCallback
import com.melbebex.jxc.library.emptypage.NoDataCallback
import com.melbebex.jxc.library.emptypage.NoNetCallback
import com.melbebex.jxc.library.emptypage.NoOrderDataCallback
import com.melbebex.jxc.library.emptypage.NoSearchDataCallback
import com.melbebex.jxc.library.emptypage.NormalCallback
import com.melbebex.jxc.library.picker.ImageLoader
import com.melbebex.jxc.library.picker.ImageSizeFilter
import util.DensityUtil as DisplayUtils
import util.MoneyUtil
import com.melbebex.jxc.library.view.FixPopupWindow
import com.melbebex.android.jxc.bean.PermissionBean
import com.melbebex.android.jxc.bean.User
import com.melbebex.android.jxc.bean.home.goods.CategoryBean
import com.melbebex.android.jxc.bean.rfid.StrategyData
import com.melbebex.android.jxc.common.update.VersionForceUpdate
import com.melbebex.android.jxc.common.update.VersionUpdateService
import com.kingja.loadsir.callback.Callback
import com.kingja.loadsir.core.LoadService
import com.kingja.loadsir.core.LoadSir
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.internal.entity.CaptureStrategy
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import org.jetbrains.anko.alert
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern
import org.litepal.LitePal

/**
 * 商品列表类目层级全局变量控制
 */
var categoryLevel = -1


/**
 *@param countTime 倒计时数字
 */
fun countdown(countTime: Int): Observable<Long> {
    //倒计时时间不能小于0
    return if (countTime < 0) throw NumberFormatException() else {
        // Emits countTime, countTime - 1, … down to 0, one value per second starting at once, then
        // completes; take(countTime + 1) stops it at 0. For countTime = 3 the values are 3, 2, 1,
        // 0 at 0 s, 1 s, 2 s and 3 s. Values are observed on the Android main thread, so
        // subscribers may update views directly.
        Observable.interval(0, 1, TimeUnit.SECONDS)
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .map { t: Long -> countTime - t }.take((countTime + 1).toLong())
    }
}


/**
 * Lines are joined without line separators, so an asset holding "a\nb" comes back as "ab". On
 * IOException the trace is printed and whatever was read so far, possibly nothing, is returned;
 * use closes the reader in both cases.
 */
fun readAssetFile(context: Context, fileName: String): String {
    val stringBuilder = StringBuilder()
    try {
        BufferedReader(InputStreamReader(context.assets?.open(fileName))).use { bf ->
        var line: String?
        while (true) {
            line = bf.readLine()
            if (line == null) break
            stringBuilder.append(line)
        }
        }
    } catch (e: IOException) {
        e.printStackTrace()
    }
    return stringBuilder.toString()
}


/**
 * Checks if is valid phone.
 * 11位手机号
 * @param mobile the mobile
 * @return true, if is valid phone
 */
fun isValidPhone(mobile: String): Boolean {
    // Accepts exactly 11 digits beginning with 1; spaces, a leading + or a country code make the
    // match fail.
    return Pattern.compile("^(1)\\d{10}\$", Pattern.CASE_INSENSITIVE).matcher(mobile).matches()
}

/**
 * Checks if is valid password.
 * 6-20位，至少包含数字和字母
 * @param password the password
 * @return true, if is valid password
 */
fun isValidPassword(password: String): Boolean {
    // Because of CASE_INSENSITIVE, the [a-z] and [A-Z] lookaheads each accept a letter of either
    // case, so the rule is 6 to 20 characters with at least one digit and one letter: "abc123"
    // passes, "abcdef" and "12345" fail.
    return Pattern.compile(
        "^(?=.*\\d)(?=.*[a-z])(?=.*[A-Z]).{6,20}\$",
        Pattern.CASE_INSENSITIVE
    ).matcher(password).matches()
}

/**
 * Eager findFirst also loads the User's associated models; since saveUser keeps at most one row,
 * this returns that row or null when no user is stored.
 */
fun findCurrentUser(): User? {
    return LitePal.findFirst(User::class.java, true)
}

/**
 * 设置服务已到期
 */
fun setServiceExpired() {
    // The "service_expires" key is shared by this setter, isServiceExpired and
    // clearServiceExpired.
    PrefsStore.putBoolean("service_expires", true)
}

/**
 * 服务是否到期
 */
fun isServiceExpired(): Boolean {
    return PrefsStore.getBoolean("service_expires")
}

/**
 * 清除服务已到期
 */
fun clearServiceExpired() {
    PrefsStore.putBoolean("service_expires", false)
}


/** 当前时间偏移天数
 * @param dayOffset 偏移天数
 */
fun dateStringAtDayOffset(dayOffset: Int) = Calendar.getInstance().run {
    // Shifts today by dayOffset days, letting Calendar roll across month and year boundaries, so
    // -1 gives yesterday; only yyyy-MM-dd is printed, so the zeroed time fields never show in the
    // result.
    add(Calendar.DATE, dayOffset)
    set(Calendar.HOUR_OF_DAY, 0)
    set(Calendar.MINUTE, 0)
    set(Calendar.SECOND, 0)
    set(Calendar.MILLISECOND, 0)
    SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(time)
}


/**
 * 无权限提示dialog
 */
@SuppressLint("InflateParams")
fun showNoPermissionDialog(context: Context) {
    // Inflated without a parent because the AlertDialog hosts it; the dialog is not cancelable, so
    // the define_text view's click handler is what closes it.
    val view = LayoutInflater.from(context).inflate(R.layout.dialog_no_permission, null)
    val builder = AlertDialog.Builder(context).setView(view).setCancelable(false)
    val alertDialog = builder.create()
    alertDialog.show()
    view.findViewById<TextView>(R.id.define_text).click {
        alertDialog.dismiss()
    }
}

/**
 * 查找缓存中的STRATEGY
 */
fun findStrategyData(): StrategyData? {
    return LitePal.findFirst(StrategyData::class.java, true)
}



/**
 * 保存user的信息
 * @param user 用户信息
 */
fun saveUser(user: User?) {
    // Clearing the table first keeps at most one User row, which findCurrentUser relies on. A null
    // user only clears the table; userInfo is saved as a separate step after the user.
    LitePal.deleteAll(User::class.java)
    user?.save()
    user?.userInfo?.save()
}

/**
 * 取得当前日期月
 */
fun getCurrentMonth(): Int {
    val calendar = Calendar.getInstance()
    // Calendar.MONTH counts from 0, so +1 yields 1 to 12, the same 1-based month that
    // firstDayOfMonth and lastDayOfMonth take.
    return calendar.get(Calendar.MONTH) + 1
}

/**
 * 取得当前日期年
 */
fun getCurrentYear(): Int {
    val calendar = Calendar.getInstance()
    return calendar.get(Calendar.YEAR)
}

/**
 * 保存 STRATEGY
 */
fun saveStrategyData(data: StrategyData?) {
    // Same clear-then-save order as saveUser, so findStrategyData sees one record; a null data
    // only clears the table.
    LitePal.deleteAll(StrategyData::class.java)
    data?.save()
    data?.rfidStatus?.save()
    // Null entries are dropped first, and LitePal.saveAll is skipped when nothing is left.
    data?.printStrategy?.filter {
        null != it
    }?.apply {
        if (isNotEmpty()) {
            LitePal.saveAll(this)
        }
    }
}



/**
 * 下载Apk
 */
fun downloadApk(context: Context, url: String) {
    val intent = Intent(context, VersionUpdateService::class.java)
    intent.putExtra("downloadPath", url)
    // Folder and file name match those passed by startForceUpdate, so both update paths write the
    // same APK location.
    intent.putExtra("savePath", Environment.getExternalStorageDirectory().path + "/jc/jxc/apk/")
    intent.putExtra("fileName", "jcjxc.apk")
    context.startService(intent)
}


/**
 * 获取当前时间
 */
fun getCurrentDateTime(): String {
    val date = Date() //获得系统时间.
    val sdf: SimpleDateFormat?
    sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
    return sdf.format(date)
}

/** 当前时间偏移天数
 * @param dayOffset offset
 */
fun dateStringEndOfDayOffset(dayOffset: Int) = Calendar.getInstance().run {
    // Moves to the last millisecond of the shifted day, but the pattern prints only the date, so
    // for the same offset the string equals that of dateStringAtDayOffset.
    add(Calendar.DATE, dayOffset)
    // 设置时间
    set(Calendar.HOUR_OF_DAY, 23)
    set(Calendar.MINUTE, 59)
    set(Calendar.SECOND, 59)
    set(Calendar.MILLISECOND, 999)
    SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).let {
        it.format(time)
    }
}



/**
 * 清空user表数据
 */
fun clearUsers() {
    LitePal.deleteAll(User::class.java)
}


/**
 * Open image selector.
 *
 * @param activity    the activity
 * @param requestCode the request code
 * @param maxCount the maxCount
 * @param maxImageSize the maxImageSize
 */
fun openImageSelector(activity: Activity, requestCode: Int, maxCount: Int = 6, maxImageSize: Int = 10 * 1024 * 1024, thumbnailDpSize: Int = 120, countable: Boolean = true) {
    // Limits the picker to JPEG and PNG and adds a camera option whose photos go through the given
    // FileProvider authority; the default maxImageSize, 10 * 1024 * 1024 = 10485760, goes to
    // ImageSizeFilter. Selections arrive in onActivityResult under requestCode.
    val selector = Matisse.from(activity)
        .choose(MimeType.of(MimeType.JPEG, MimeType.PNG))
        .countable(countable)
        .captureStrategy(CaptureStrategy(true, "com.melbebex.android.jxc.fileProvider", "jxc"))
        .capture(true)
        .maxSelectable(maxCount)
        .addFilter(ImageSizeFilter(maxImageSize))
    // gridExpectedSize takes pixels, so the dp size is converted with dip: 120 dp is 240 px at
    // density 2.0.
    selector.gridExpectedSize(activity.dip(thumbnailDpSize))
        .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
        .thumbnailScale(0.85f)
        .imageEngine(ImageLoader())
        .forResult(requestCode)
}


/**
 * 取得当月的最后一天
 */
fun lastDayOfMonth(year: Int, month: Int): String {
    // month is 1-based, 1 to 12.
    val calendar = Calendar.getInstance()
    calendar.set(Calendar.YEAR, year)
    // Day 1 is set before the month so today's day of month cannot spill over: with the 31st still
    // set, month 2 would roll into the following month before the maximum is read. Afterwards
    // getActualMaximum gives 29 for month 2 of a leap year and 30 for month 4.
    calendar.set(Calendar.DAY_OF_MONTH, 1)
    calendar.set(Calendar.MONTH, month - 1)
    calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH))
    // 设置时间
    calendar.set(Calendar.HOUR_OF_DAY, 23)
    calendar.set(Calendar.MINUTE, 59)
    calendar.set(Calendar.SECOND, 59)
    calendar.set(Calendar.MILLISECOND, 999)
    SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).let {
        return it.format(calendar.time)
    }
}

/**遍历商品的第一级以及其下面的子级，递归的方式赋层级
 */
fun assignCategoryLevels(list:List<CategoryBean>){
    // The global categoryLevel serves as the depth. It is raised on entry and lowered on exit, so
    // starting from -1 the roots get 0, their children 1 and grandchildren 2, and the counter ends
    // at -1 again. Any other starting value shifts every level by the same amount.
    categoryLevel++
    list.forEach {
        it?.level = categoryLevel
        if(!it?.children.isNullOrEmpty()){
            // The recursive call raises the counter for the children and restores it before the
            // next sibling, so siblings share one level.
            assignCategoryLevels(it?.children!!)
        }
    }
     categoryLevel--
}

/**
 * Open image selector from fragment.
 *
 * @param fragment    the fragment
 * @param requestCode the request code
 * @param maxCount the maxCount
 * @param maxImageSize the maxImageSize
 */
fun openImageSelector(fragment: Fragment, requestCode: Int, maxCount: Int = 6, maxImageSize: Int = 10 * 1024 * 1024, thumbnailDpSize: Int = 120, countable: Boolean = true) {
    // Same picker settings as the Activity overload, but results go to this Fragment's
    // onActivityResult.
    val selector = Matisse.from(fragment)
        .choose(MimeType.of(MimeType.JPEG, MimeType.PNG))
        .countable(countable)
        .captureStrategy(CaptureStrategy(true, "com.melbebex.android.jxc.fileProvider", "jxc"))
        .capture(true)
        .maxSelectable(maxCount)
        .addFilter(ImageSizeFilter(maxImageSize))
    // Without an attached activity there is nothing to convert dp with, so a fixed 360 px is used.
    selector.gridExpectedSize(fragment.activity?.dip(thumbnailDpSize) ?: 360)
        .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
        .thumbnailScale(0.85f)
        .imageEngine(ImageLoader())
        .forResult(requestCode)
}

/**
 * 取得当月的第一天
 */
fun firstDayOfMonth(year: Int, month: Int): String {
    val calendar = Calendar.getInstance()
    calendar.set(Calendar.YEAR, year)
    calendar.set(Calendar.MONTH, month - 1)
    // getMinimum(DAY_OF_MONTH) is 1, giving the first day of the given 1-based month; time fields
    // are zeroed, but only yyyy-MM-dd is printed.
    calendar.set(Calendar.DAY_OF_MONTH, calendar.getMinimum(Calendar.DAY_OF_MONTH))
    // 设置时间
    calendar.set(Calendar.HOUR_OF_DAY, 0)
    calendar.set(Calendar.MINUTE, 0)
    calendar.set(Calendar.SECOND, 0)
    calendar.set(Calendar.MILLISECOND, 0)
    SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).let {
        return it.format(calendar.time)
    }
}

/**
 * Builds every combination that takes one element from each inner list, in odometer order with the
 * last list changing fastest. [[a, b], [x, y, z]] gives [a, x], [a, y], [a, z], [b, x], [b, y],
 * [b, z]. Empty inner lists add no element, so [[a, b], [], [x]] gives [a, x] and [b, x].
 */
fun <T> cartesianProduct(args: List<List<T>>): List<List<T>> {
    // No lists yields no combinations rather than one empty combination.
    if (args.isEmpty()) return emptyList()

    val indexes = IntArray(args.size) // 每个数组的索引
    var maxCombinations = 1 // 组合的最大数量
    val index0 = args.size - 1 // 最后一个数组的位置，每轮在此处索引加一并向前进位
    var iArr = 0 // 最近一次进位到达的最左位置，小于0时遍历结束

    args.forEachIndexed { idx, item ->
        indexes[idx] = 0
        // Empty lists count as 1 so they do not zero the capacity; for [[a, b], [x, y, z]] this is
        // 2 * 3 = 6.
        maxCombinations *= if (item.isEmpty()) 1 else item.size
    }

    // used to calculate product above to create array of this size
    val sol = ArrayList<List<T>>(maxCombinations)

    // iArr falls below 0 only when a carry runs past the first list, which happens right after the
    // last combination was built.
    while (iArr >= 0) {
        val arrItem = ArrayList<T>(args.size)
        args.forEachIndexed { idx, item ->
            val iIdx = indexes[idx]
            // 每个数组取当前索引处的一个值
            if (item.isNotEmpty()) {
                // indexes[idx] is a valid position here because every index is reset to 0 as soon
                // as it passes its list's last element.
                arrItem.add(item[iIdx])
            }

            // 处理到最后一个数组时，最后一位索引加一
            if (idx == index0) {
                // The last list's index advances once per combination, and passing its end resets
                // it and carries into earlier lists, like adding 1 to a number whose digit bases
                // are the list sizes. For [[a, b], [x, y, z]], after [a, z] the indexes go from
                // (0, 2) to (1, 0).
                indexes[idx]++
                if (indexes[idx] > item.size - 1) {
                    indexes[idx] = 0 // 索引重新赋值为0
                    // Walk any indexes that have reset, and add 1 to next index
                    var i = idx
                    // 相当于逢十进一
                    while (--i >= 0) {
                        // An empty list has size - 1 = -1, so a carry always passes through it.
                        indexes[i]++
                        if (indexes[i] <= args[i].size - 1) {
                            break
                        } else {
                            indexes[i] = 0
                        }
                    }
                    // 进位越过第一个数组时结束遍历
                    if (i < iArr) {
                        // i reaches -1 only when every earlier index also wrapped, which ends the
                        // outer loop after this round.
                        iArr = i
                    }
                }
            }
        }
        // A round in which every list is empty produces nothing, which is why [[]] returns an
        // empty list.
        if (arrItem.size > 0) sol.add(arrItem)
    }

    return sol
}

/**
 * 帮助气泡弹出框
 */
@SuppressLint("InflateParams")
fun showHelpPopup(context: Context, view: View, msg: String) {
    val popupWindow = FixPopupWindow(context)
    val contentView = LayoutInflater.from(context).inflate(R.layout.popup_right_title_help, null, false)
    popupWindow.contentView = contentView
    popupWindow.isOutsideTouchable = true
    popupWindow.isFocusable = true
    // A background, even a transparent one, is set together with the outside-touchable and
    // focusable flags so that a tap outside closes the popup.
    popupWindow.setBackgroundDrawable(ColorDrawable(0))
    popupWindow.width = context.dip(150)
    popupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
    popupWindow.elevation = context.dip(10).toFloat()
    // Dropped below the anchor, shifted 110 dp left and 20 px up, so the 150 dp bubble extends 40
    // dp to the right of the anchor's left edge.
    popupWindow.showAsDropDown(view, -context.dip(110), -20)
    // The message is filled in after showing; the height is WRAP_CONTENT, so the bubble grows to
    // fit it.
    contentView.findViewById<TextView>(R.id.help_msg_text).text = msg
}

/**
 * App强制更新
 */
fun startForceUpdate(context: Context, url: String) {
    // Hands over to VersionForceUpdate's download dialog with the same folder and file name that
    // downloadApk uses.
    VersionForceUpdate.showDownloadDialog(context, url, Environment.getExternalStorageDirectory().path + "/jc/jxc/apk/", "jcjxc.apk")
}

/**
 * 显示更新提示dialog
 */
@SuppressLint("InflateParams")
fun updateApp(activity: Activity?, forceUpdate: Boolean, url: String, version: String, content: String, dismiss: () -> Unit = {}) {
    // Returns before building anything when there is no activity. The later
    // isDestroyed/isFinishing check avoids showing a dialog on a window that is going away, which
    // Android rejects.
    if (null == activity) return
    val view = LayoutInflater.from(activity).inflate(R.layout.dialog_update_layout, null)
    val builder = AlertDialog.Builder(activity).setView(view).setCancelable(false)
    val alertDialog = builder.create()
    if (activity.isDestroyed || activity.isFinishing) return
    alertDialog.show()
    val window = alertDialog.window
    val layoutParams = window?.attributes
    // The window attributes are changed after show(), and the width becomes 90% of the screen, so
    // a 1080 px screen gives 972 px.
    layoutParams?.width = DisplayUtils.getScreenWidth(activity) * 9 / 10
    layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
    alertDialog.window?.attributes = layoutParams!!
    val updateText: AppCompatTextView = view.findViewById(R.id.update_content_text)
    updateText.text = content
    // A forced update hides the cancel button, and with setCancelable(false) confirming is the
    // only way out.
    if (forceUpdate) view.findViewById<ImageButton>(R.id.cancel_update_btn).visibility = View.GONE
    view.findViewById<AppCompatTextView>(R.id.update_content_text).movementMethod = ScrollingMovementMethod.getInstance()
    view.findViewById<TextView>(R.id.update_title_text).text = activity.getString(R.string.found_update, version)
    view.findViewById<ImageButton>(R.id.cancel_update_btn).click {
        alertDialog.dismiss()
        dismiss()
    }
    view.findViewById<TextView>(R.id.define_update_text).clickWithTrigger {
        alertDialog.dismiss()
        // Forced: VersionForceUpdate takes over and the dismiss callback is not run. Optional: a
        // background download starts through VersionUpdateService, then dismiss runs. In both
        // cases a url not starting with "http" is treated as a path and put after the fixed base
        // URL.
        if (forceUpdate) {
            if (url.startsWith("http")) {
                startForceUpdate(activity, url)
            } else {
                startForceUpdate(activity, "https://api.shop-app.example//img/$url")
            }
        } else {
            Toast.makeText(view.context, "后台下载中，可在通知栏查看进度。", Toast.LENGTH_LONG).show()
            if (url.startsWith("http")) {
                downloadApk(view.context, url)
            } else {
                downloadApk(view.context, "https://api.shop-app.example//img/$url")
            }
            dismiss()
        }

    }
}

/**
 * 获取手机app版本信息
 *
 * @param context 上下文
 */
fun getAppVersionName(context: Context): String {
    // Returns "" when the package lookup throws NameNotFoundException.
    var versionName: String? = ""

    try {
        val packageManager = context.packageManager
        val packInfo = packageManager.getPackageInfo(context.packageName, 0)
        versionName = packInfo.versionName
    } catch (e: PackageManager.NameNotFoundException) {
        e.printStackTrace()
    }
    return versionName!!
}

fun hideKeyboard(activity: Activity, searchEdit: EditText) {
    // 隐藏手机软键盘
    val imm = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
    // isActive is checked first, so nothing is requested when no view is attached to the input
    // method; the window token of searchEdit tells the manager which window's keyboard to hide.
    if (imm.isActive) {
        imm.hideSoftInputFromWindow(searchEdit.applicationWindowToken, 0)
    }
}


/**
 * Drops what a number watcher refused: the [count] characters just inserted at [start], or the last
 * character when nothing was inserted. The delete runs the watcher again on the shorter text.
 */
fun Editable.dropRefusedInput(start: Int, count: Int) {
    if (count > 0 && start + count <= length) delete(start, start + count) else delete(length - 1, length)
}

/**
 * Restricts an EditText to a number with at most 7 digits before an optional point and at most 2
 * after it; an edit that breaks the pattern is undone.
 */
fun limitDecimalInput(editText: EditText) {
    editText.addTextChangedListener(object : TextWatcher {
        private var editStart = 0
        private var editCount = 0

        override fun afterTextChanged(s: Editable?) {
            if (s.isNullOrEmpty()) return
            // "1234567.89" and "12." match; "12.345" and "12345678" do not, and neither does "."
            // or ".5", since at least one digit must come before the point.
            val number = Pattern.compile("^([0-9]{0,6})\\d([.][0-9]{0,2})?$")
            if (number != null && !number.matcher(s.toString()).matches()) {
                // Typing "5" after "12.34" gives "12.345". onTextChanged stored start 5 and count
                // 1, so that one character is removed and "12.34" remains. The delete runs this
                // watcher again, which then finds a valid value.
                s.dropRefusedInput(editStart, editCount)
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        // Called before afterTextChanged for the same edit, so the stored position and length
        // describe the change being checked.
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            editStart = start
            editCount = count
        }

    })
}


/**
 * Walks the view tree depth-first, descending into nested ViewGroups and setting a size on each
 * TextView it meets.
 */
fun scaleTextSizes(view: ViewGroup, scale: Float) {
    val count = view.childCount
    for (i in 0..count) {
        val child = view.getChildAt(i)
        if (child is ViewGroup) {
            scaleTextSizes(child, scale)
        } else if (child is TextView) {
            val scaledSize = MoneyUtil.roundScale(scale, MoneyUtil.ratio(1.0, 0.6), 2).toFloat()
            // In pixels: a receipt is printed at a fixed pixel width, so its text keeps one size on every screen.
            child.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, scaledSize)
        }
    }
}


/**
 * 指定高度的透明Drawable
 */
fun createSpacerDrawable(context: Context, heightDp: Int): Drawable {
    // A zero-width GradientDrawable whose intrinsic height is heightDp converted to pixels.
    return GradientDrawable().apply {
        setColor(ContextCompat.getColor(context, R.color.transparent))
        setSize(0, context.dip(heightDp)) // Width = 0, Height = heightDp
    }
}

/**
 * 将Bitmap二值化
 */
fun binarizeBitmap(bmp: Bitmap): Bitmap {
    // Turns the bitmap into pure black and white per pixel while keeping each pixel's alpha.
    val w = bmp.width
    val h = bmp.height
    var grey: Int
    val pixelArr = IntArray(w * h)
    bmp.getPixels(pixelArr, 0, w, 0, 0, w, h)
    for (i in 0 until h) {
        for (j in 0 until w) {
            val currentPixel = pixelArr[w * i + j]
            // 保留原像素的透明度
            val alpha = (currentPixel and 0xFF000000.toInt()) shr 24

            // Get the R,G,B values of this pixel
            val R = Color.red(currentPixel)
            val G = Color.green(currentPixel)
            val B = Color.blue(currentPixel)
            val gray = (R + G + B) / 3

            // The threshold applies to the plain average of R, G and B. (210, 200, 190) averages
            // 200 and turns black, while (255, 255, 240) averages 250 and turns white.
            if (gray <= 200) {
                grey = 0
            } else {
                grey = 255
            }

            // alpha came from a signed shift and is negative for alpha bytes of 128 or more, but
            // shl 24 puts only its low byte back into the top bits, so the original alpha is kept;
            // all three colour bytes get grey.
            pixelArr[w * i + j] = (alpha shl 24) or (grey shl 16) or (grey shl 8) or grey
        }
    }
    val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
    bitmap.setPixels(pixelArr, 0, w, 0, 0, w, h)
    // The new bitmap is already w × h, so extracting a thumbnail at the same size keeps the
    // dimensions.
    return ThumbnailUtils.extractThumbnail(bitmap, w, h)
}

/**
 * View转Bitmap
 */
fun captureView(view: View): Bitmap {
    // The view must already be laid out, because Bitmap.createBitmap throws when width or height
    // is 0.
    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    // Filling white first makes transparent parts of the view come out white.
    canvas.drawColor(Color.WHITE)
    view.draw(canvas)
    return bitmap
}


/**
 * Print settings dialog with a count field capped at 100 and +/- buttons, plus a checkbox that
 * switches the count to stockQuantity. The density field changes only through buttons, between the
 * stored minimum and maximum. Confirm calls callback(count, density), with count 0 when the
 * checkbox is checked.
 */
@SuppressLint("SetTextI18n", "InflateParams")
fun showPrintQuantityDialog(activity: Activity, type: Int, stockQuantity: Int, callback: (Int, Int) -> Unit) {
    // Keeps the manually entered count while the checkbox shows stockQuantity, so unchecking
    // restores it.
    var mCount = 0
    val view = LayoutInflater.from(activity).inflate(R.layout.dialog_print_type, null)
    val builder = AlertDialog.Builder(activity).setView(view).setCancelable(false)
    val alertDialog = builder.create()
    // type 0 labels the checkbox with stock quantity and any other type with purchase quantity;
    // stockQuantity is the value shown in both cases.
    view.findViewById<AppCompatCheckBox>(R.id.check_box).text = if (type == 0) "按库存数打印" else "按采购数打印"
    view.findViewById<AppCompatEditText>(R.id.count_et).setText("1")
    view.findViewById<TextView>(R.id.cancel_text).click {
        alertDialog.dismiss()
    }
    view.findViewById<TextView>(R.id.define_text).click {
        val count = view.findViewById<AppCompatEditText>(R.id.count_et).text?.trim()?.toString()
        if(count.isNullOrEmpty()){
            Toast.makeText(activity, "请输入打印份数", Toast.LENGTH_SHORT).show()
            return@click
        }
        if(count.toInt() == 0){
            Toast.makeText(activity, "打印数量不能为0", Toast.LENGTH_SHORT).show()
            return@click
        }
        if(view.findViewById<AppCompatCheckBox>(R.id.check_box).isChecked){
            if (stockQuantity == 0) {
                Toast.makeText(activity, "打印数量不能为0", Toast.LENGTH_SHORT).show()
                return@click
            }
            // With the checkbox checked the count is reported as 0; density_et is read in both
            // branches.
            callback(0, view.findViewById<AppCompatEditText>(R.id.density_et).text.toString().toInt())
        }else{
            callback(count.toInt(), view.findViewById<AppCompatEditText>(R.id.density_et).text.toString().toInt())
        }

        alertDialog.dismiss()
    }
    view.findViewById<AppCompatCheckBox>(R.id.check_box).setOnCheckedChangeListener { _, isChecked ->
        if (isChecked) {
            val count = view.findViewById<AppCompatEditText>(R.id.count_et).text?.trim()?.toString()
            mCount = if(count.isNullOrEmpty()){ 0 }else{ count.toInt() }
            // isChecked is already true while the count watcher runs on this setText, so the 100
            // cap is skipped and a stock quantity above 100 is shown as is.
            view.findViewById<AppCompatEditText>(R.id.count_et).setText(stockQuantity.toString())
            view.findViewById<AppCompatEditText>(R.id.count_et).isEnabled = false
            view.findViewById<AppCompatImageButton>(R.id.count_sub).isEnabled = false
            view.findViewById<AppCompatImageButton>(R.id.count_add).isEnabled = false
            view.findViewById<AppCompatImageButton>(R.id.count_sub).setBackgroundResource(R.drawable.shape_left_dddddd_2)
            view.findViewById<AppCompatImageButton>(R.id.count_add).setBackgroundResource(R.drawable.shape_right_dddddd_2)
        } else {
            // Restores the saved count and re-enables + and the field; minus is enabled only when
            // the restored count is above 0.
            view.findViewById<AppCompatEditText>(R.id.count_et).setText(mCount.toString())
            view.findViewById<AppCompatEditText>(R.id.count_et).isEnabled = true
            view.findViewById<AppCompatImageButton>(R.id.count_add).isEnabled = true
            val count = view.findViewById<AppCompatEditText>(R.id.count_et).text?.trim()?.toString()
            if(count.isNullOrEmpty() || count.toInt() <= 0){
                view.findViewById<AppCompatImageButton>(R.id.count_sub).isEnabled = false
                view.findViewById<AppCompatImageButton>(R.id.count_sub).setBackgroundResource(R.drawable.shape_left_dddddd_2)
            }else{
                view.findViewById<AppCompatImageButton>(R.id.count_sub).isEnabled = true
                view.findViewById<AppCompatImageButton>(R.id.count_sub).setBackgroundResource(R.drawable.shape_left_blue_2)
            }
            view.findViewById<AppCompatImageButton>(R.id.count_add).setBackgroundResource(R.drawable.shape_right_blue_2)
        }
    }
    view.findViewById<AppCompatEditText>(R.id.count_et).addTextChangedListener(object : TextWatcher{
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        // Keeps the buttons in step with the text: minus is off for empty or 0. When unchecked, a
        // count above 100 is rewritten to "100", and at 100 the field and + stay disabled until
        // minus lowers it to 99.
        override fun afterTextChanged(s: Editable?) {
            val count = s.toString()
            if(count.isNotEmpty() && count.toInt() != 0){
                view.findViewById<AppCompatImageButton>(R.id.count_sub).isEnabled = true
                view.findViewById<AppCompatImageButton>(R.id.count_sub).setBackgroundResource(R.drawable.shape_left_blue_2)
            }else{
                view.findViewById<AppCompatImageButton>(R.id.count_sub).isEnabled = false
                view.findViewById<AppCompatImageButton>(R.id.count_sub).setBackgroundResource(R.drawable.shape_left_dddddd_2)
            }
            if(!view.findViewById<AppCompatCheckBox>(R.id.check_box).isChecked && count.isNotEmpty()){
                if(count.toInt() > 100){
                    view.findViewById<AppCompatEditText>(R.id.count_et).setText("100")
                    view.findViewById<AppCompatEditText>(R.id.count_et).isEnabled = false
                    view.findViewById<AppCompatImageButton>(R.id.count_add).isEnabled = false
                    view.findViewById<AppCompatImageButton>(R.id.count_add).setBackgroundResource(R.drawable.shape_right_dddddd_2)
                }else if(count.toInt() == 100){
                    view.findViewById<AppCompatEditText>(R.id.count_et).isEnabled = false
                    view.findViewById<AppCompatImageButton>(R.id.count_add).isEnabled = false
                    view.findViewById<AppCompatImageButton>(R.id.count_add).setBackgroundResource(R.drawable.shape_right_dddddd_2)
                }else{
                    view.findViewById<AppCompatEditText>(R.id.count_et).isEnabled = true
                    view.findViewById<AppCompatImageButton>(R.id.count_add).isEnabled = true
                    view.findViewById<AppCompatImageButton>(R.id.count_add).setBackgroundResource(R.drawable.shape_right_blue_2)
                }
            }
        }

    })
    view.findViewById<AppCompatImageButton>(R.id.count_sub).click {
        val count = view.findViewById<AppCompatEditText>(R.id.count_et).text.toString().toInt()
        view.findViewById<AppCompatEditText>(R.id.count_et).setText("${count - 1}")
        view.findViewById<AppCompatEditText>(R.id.count_et).setSelection(view.findViewById<AppCompatEditText>(R.id.count_et).text.toString().length)
    }
    view.findViewById<AppCompatImageButton>(R.id.count_add).click {
        val count = view.findViewById<AppCompatEditText>(R.id.count_et).text.toString()
        if(count.isEmpty()){
            view.findViewById<AppCompatEditText>(R.id.count_et).setText("0")
        }else{
            view.findViewById<AppCompatEditText>(R.id.count_et).setText("${count.toInt() + 1}")
        }
        view.findViewById<AppCompatEditText>(R.id.count_et).setSelection(view.findViewById<AppCompatEditText>(R.id.count_et).text.toString().length)
    }
    // Read-only; density_sub and density_add are the only ways to change it.
    view.findViewById<AppCompatEditText>(R.id.density_et).isEnabled = false
    view.findViewById<AppCompatImageButton>(R.id.density_sub).click {
        val count = view.findViewById<AppCompatEditText>(R.id.density_et).text.toString().toInt()
        view.findViewById<AppCompatEditText>(R.id.density_et).setText("${count - 1}")
    }
    view.findViewById<AppCompatImageButton>(R.id.density_add).click {
        val count = view.findViewById<AppCompatEditText>(R.id.density_et).text.toString()
        if(count.isEmpty()){
            view.findViewById<AppCompatEditText>(R.id.density_et).setText("0")
        }else{
            view.findViewById<AppCompatEditText>(R.id.density_et).setText("${count.toInt() + 1}")
        }
    }
    view.findViewById<AppCompatEditText>(R.id.density_et).addTextChangedListener(object : TextWatcher{
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun afterTextChanged(s: Editable?) {
            val count = s.toString()
            // min_print_density, max_print_density and default_print_density are read from the
            // preference store on each call. Minus is off exactly at the minimum, and + is off at
            // or above the maximum.
            if(count.isNotEmpty() && count.toInt() != PrefsStore.getInt("min_print_density")){
                view.findViewById<AppCompatImageButton>(R.id.density_sub).isEnabled = true
                view.findViewById<AppCompatImageButton>(R.id.density_sub).setBackgroundResource(R.drawable.shape_left_blue_2)
            }else{
                view.findViewById<AppCompatImageButton>(R.id.density_sub).isEnabled = false
                view.findViewById<AppCompatImageButton>(R.id.density_sub).setBackgroundResource(R.drawable.shape_left_dddddd_2)
            }
            if(count.toInt() >= PrefsStore.getInt("max_print_density")){
                view.findViewById<AppCompatImageButton>(R.id.density_add).isEnabled = false
                view.findViewById<AppCompatImageButton>(R.id.density_add).setBackgroundResource(R.drawable.shape_right_dddddd_2)
            }else{
                view.findViewById<AppCompatImageButton>(R.id.density_add).isEnabled = true
                view.findViewById<AppCompatImageButton>(R.id.density_add).setBackgroundResource(R.drawable.shape_right_blue_2)
            }
        }

    })
    // The density watcher is registered before this first setText, so it runs on the default value
    // and sets the initial button states.
    view.findViewById<AppCompatEditText>(R.id.density_et).setText(PrefsStore.getInt("default_print_density").toString())

    alertDialog.show()
}


fun showUpdateLogo(context: Context, msg: String, btnMsg: String) {
    context.alert {
        title = "提示"
        message = msg
        // An empty btnMsg gives the button the label "关闭".
        negativeButton(btnMsg.ifEmpty { "关闭" }) { dialog -> dialog.dismiss() }
    }.show()
}

fun openUrl(url: String, activity: Activity?) {
    try {
        val intent = Intent()
        intent.action = "android.intent.action.VIEW"    //动作操作
        val uri = Uri.parse(url)  //设置链接的uri
        intent.data = uri
        // A null activity starts nothing; any exception, such as ActivityNotFoundException when no
        // app handles the URI, is swallowed.
        activity?.startActivity(intent)
    } catch (e: java.lang.Exception) {
    }
}


/**
 * 拨打电话
 *
 * @param phoneNum 字符串类型
 * @param activity   the activity
 */
fun dialPhone(phoneNum: String, activity: Activity?) {
    try {
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call;
        // failures are swallowed as in openUrl.
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phoneNum"))
        activity?.startActivity(intent)
    } catch (e: java.lang.Exception) {
    }
}

/**
 * 访向短信页面
 *
 * @param phoneNum  电话号
 * @param message   消息内容
 * @param activity  容器activity
 */
fun sendSms(phoneNum: String, message: String, activity: Activity?){
    try {
        // The smsto: URI sets the recipient and the sms_body extra pre-fills the message text.
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:$phoneNum")).putExtra("sms_body", message)
        activity?.startActivity(intent)
    } catch (e: java.lang.Exception) {
    }
}


/**
 * 数字大于千、万时的显示形式
 */
fun formatCompactNumber(value: String?): String? {
    // Below 1000 the input is returned as typed, below 10000 it becomes thousands with "k",
    // otherwise ten-thousands with "w". Up to two truncated digits follow the point, and trailing
    // zeros are dropped. Null or empty input gives null; non-numeric text gives "".
    if (null == value || value.isEmpty()) return null
    // 数量显示单位有：k、w 100k就是100*1000
    var wturn: Int
    var kturn: Int
    var sb = StringBuilder()
    try {
        val d = value.toDouble()// 以十进制基数解析
        if (d < 1000) { // 数值小于千，单位为1，数量显示该值
            sb.append(value)
        } else if (d >= 1000 && d < 10000) { // 数值大于等于千小于万，单位为k
            // kturn takes the hundreds digit and wturn the tens digit, so 1250 gives "1.25k", 1050
            // gives "1.05k", 1200 gives "1.2k" and 1000 gives "1k".
            kturn = (d % 1000 / 100).toInt()// 百位的数值
            wturn = (d % 100 / 10).toInt()// 十位的数值
            sb.append((d / 1000).toInt())
            if (kturn != 0 || wturn != 0) {
                sb.append(".")
                sb.append(kturn)
                if (wturn != 0) sb.append(wturn)
            }
            sb.append("k")
        } else if (d >= 10000) { // 数值大于等于1w，单位为w，小数点后为千位和百位的数值
            // Here wturn is the thousands digit and kturn the hundreds digit, so 12345 gives
            // "1.23w", 10500 gives "1.05w" and 150000 gives "15w". Digits are cut rather than
            // rounded, so 19999 gives "1.99w".
            wturn = (d % 10000 / 1000).toInt()// 千位的数值
            kturn = (d % 1000 / 100).toInt()// 百位的数值
            sb.append((d / 10000).toInt())
            if (wturn != 0 || kturn != 0) {
                sb.append(".")
                sb.append(wturn)
                if (kturn != 0) sb.append(kturn)
            }
            sb.append("w")
        }
    } catch (e: NumberFormatException) {
        sb.append("")
    }

    return sb.toString().trim()
}

/**
 * 到期提示dialog
 */
@SuppressLint("InflateParams")
fun showServiceExpiresDialog(context: Context?, action: () -> Unit) {
    // Not cancelable: confirm dismisses and then runs action, while cancel only dismisses.
    val view = LayoutInflater.from(context).inflate(R.layout.dialog_service_expire, null)
    val builder = AlertDialog.Builder(context).setView(view).setCancelable(false)
    val alertDialog = builder.create()
    alertDialog.show()
    view.findViewById<TextView>(R.id.cancel_service_text).click {
        alertDialog.dismiss()
    }
    view.findViewById<TextView>(R.id.define_service_text).clickWithTrigger {
        alertDialog.dismiss()
        action()
    }
}

/**
 * With no stored user the result is PermissionBean(false, 0); otherwise isAuth tells whether
 * authList contains exactly this string.
 */
fun getPermission(string: String): PermissionBean {
    val user = findCurrentUser()
    val authList = user?.authList
    val isAuth = authList?.contains(string) ?: false
    val experience = user?.experience ?: 0
    return PermissionBean(isAuth, experience)
}

/**
 * 比较日期
 */
fun isDateNotAfter(dateString1: String, dateString2: String): Boolean {
    val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    val date1 = sdf.parse(dateString1)
    val date2 = sdf.parse(dateString2)
    // True when the first date is the same day as the second or earlier; text that does not parse
    // makes parse throw ParseException.
    return !date1.after(date2)
}

/**
 * Wraps view in a LoadSir service that can swap it for one of the listed state pages;
 * LoadTypeConvertor turns an Int passed to showWithConvertor into one of these callbacks.
 */
fun fragmentLoadSir(view: View, reload: () -> Unit = {}): LoadService<Any> {
    return LoadSir.Builder()
        .addCallback(LoadErrorCallback())
        .addCallback(LoadWebErrorCallback())
        .addCallback(NoNetCallback())
        .addCallback(NoOrderDataCallback())
        .addCallback(NoSearchDataCallback())
        .addCallback(NoDataCallback())
        .addCallback(NormalCallback())
        .build()
        .register(view, Callback.OnReloadListener {
            // Runs when a state page fires the reload listener, for instance when the user taps it
            // to retry.
            reload()
        }, LoadTypeConvertor)
}

/**
 * Returns its argument unchanged.
 */
fun identity(string: String) = string
