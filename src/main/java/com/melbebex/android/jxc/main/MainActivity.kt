/*
 * Hosts five tab fragments in one container and shows only the selected one, switching when the
 * bottom RadioGroup's checked button changes. On startup it either creates and tags the fragments
 * or, after recreation, looks them up again by the same tags. It then loads the current user,
 * restores print records and starts an update check. Several branches of the update result go on
 * to the service expiry request, and the expiry result decides which dialog appears. It also sends
 * back presses to the visible fragment, forwards activity results to the cash register and mine
 * fragments by request code, and checks notification permission on every resume.
 */
package com.melbebex.android.jxc.main

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import base.BaseActivity
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.UpdateInfo
import com.melbebex.android.jxc.bean.User
import com.melbebex.android.jxc.bean.home.ExpireTimeBean
import com.melbebex.android.jxc.cashregister.CashRegisterFragment
import com.melbebex.android.jxc.common.clearServiceExpired as clearExpireState
import com.melbebex.android.jxc.common.click
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.android.jxc.common.findCurrentUser
import com.melbebex.android.jxc.common.getAppVersionName
import com.melbebex.android.jxc.common.openH5FromXf as jumpToServicePurchase
import com.melbebex.android.jxc.common.printer.restorePrintRecords
import com.melbebex.android.jxc.common.showServiceExpiresDialog as showExpireDialog
import com.melbebex.android.jxc.common.setServiceExpired as showExpireSoonTip
import com.melbebex.android.jxc.common.requestStoragePermission
import com.melbebex.android.jxc.common.updateApp
import com.melbebex.android.jxc.home.ui.HomeFragment
import com.melbebex.android.jxc.home.ui.HomeSearchActivity
import com.melbebex.android.jxc.main.pc.ScanningLoginPcActivity
import com.melbebex.android.jxc.mine.MineFragment
import com.melbebex.android.jxc.report.ReportFormFragment
import com.melbebex.android.jxc.stock.StockFragment
import com.hyphenate.chat.ChatClient
import compat.ColorCompat
import androidx.core.app.NotificationManagerCompat
import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity
import permission.PermissionDialog
import permission.PermissionUtils
import java.util.Timer
import java.util.TimerTask

/**
 * 主页
 */
class MainActivity : BaseActivity<MainPresenter>(), MainView, PermissionUtils.PermissionCallbacks {
    override fun createPresenter(): MainPresenter = MainPresenter(this)
    override fun getLoadSirView(): View? = null

    /**
     * With a saved state the fragment manager has already re-added the tagged fragments, so they
     * are fetched by the tags used in bindData rather than created again. New instances here would
     * stack duplicates in frame_layout.
     */
    override fun initData(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            mHomeFragment = supportFragmentManager.findFragmentByTag("home") as HomeFragment
            mStockFragment = supportFragmentManager.findFragmentByTag("stock") as StockFragment
            mSettlementFragment =
                supportFragmentManager.findFragmentByTag("cash_register") as CashRegisterFragment
            mReportFormFragment =
                supportFragmentManager.findFragmentByTag("report") as ReportFormFragment
            mMineFragment = supportFragmentManager.findFragmentByTag("mine") as MineFragment
            // The list order must match bindData, because bindTabListener picks fragments by index
            // 0 to 4.
            fragments.clear()
            fragments.add(mHomeFragment)
            fragments.add(mStockFragment)
            fragments.add(mSettlementFragment)
            fragments.add(mReportFormFragment)
            fragments.add(mMineFragment)
            bindTabListener()
        } else {
            bindData()
        }
        // The user must be set before requestExpireTime reads storeId and before
        // onExpireTimeLoaded checks versionType. checkAppUpdate starts the chain that can end in
        // requestExpireTime.
        user = findCurrentUser()
        restorePrintRecords()
        checkAppUpdate()
    }

    // 验证店铺状态
    private fun requestStoreStats() {
        // Sends an empty parameter map.
        val param = mutableMapOf<String, Any>()
        presenter?.requestVerify(param)
    }

    // 账号信息
    var user: User? = null

    override fun onVerifyResult(isVersionExpired: Boolean?) {
    }

    override fun onVerifyError(errMsg: String) {
        // no op
    }

    /**
     * 再按一次退出程序
     */
    @Volatile
    private var exitPending = false

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    /**
     * fragments:
     * 碎片集合
     */
    var fragments: MutableList<Fragment> = mutableListOf()

    /**
     * Memoizes findViewById by id. A lookup that returns null is not stored, so it is retried on
     * the next call.
     */
    private val viewCache = mutableMapOf<Int, View>()

    fun getCachedView(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }

    /**
     * 门店5个Fragment
     */
    private lateinit var mHomeFragment: HomeFragment
    /**
     * All five are assigned in initData on both branches. Reading one before initData throws
     * UninitializedPropertyAccessException, and this includes results that reach onActivityResult
     * or onNewIntent.
     */
    private lateinit var mStockFragment: StockFragment
    private lateinit var mSettlementFragment: CashRegisterFragment
    private lateinit var mReportFormFragment: ReportFormFragment
    private lateinit var mMineFragment: MineFragment

    /**
     * 切换Fragment
     */
    private fun switchFragment(targetFragment: Fragment) {
        // One transaction shows the target and hides every other listed fragment, so only one tab
        // is visible at a time. Identity comparison (===) means only that exact instance is shown.
        supportFragmentManager.beginTransaction().run {
            for (fragment in fragments) {
                if (fragment === targetFragment) {
                    show(fragment)
                } else {
                    hide(fragment)
                }
            }
            commit()
        }
        // The home tab gets its own fixed status bar colour, and every other tab uses
        // colorPrimary.
        if (targetFragment is HomeFragment) {
            window.statusBarColor = Color.parseColor("#4177B8")
        } else {
            window.statusBarColor = ColorCompat.getColor(this, R.color.colorPrimary)
        }
    }

    /**
     * 显示或隐藏底部导航
     */
    fun showBottomTab(show: Boolean) {
        // GONE rather than INVISIBLE, so the bar gives up its layout space. onNewIntent makes it
        // visible again.
        if (show) {
            (getCachedView(R.id.radio_group) as RadioGroup).visibility = View.VISIBLE
        } else {
            (getCachedView(R.id.radio_group) as RadioGroup).visibility = View.GONE
        }
    }

    /**
     * A null entity does nothing. Status 0 clears the expire state. Status 1 sets the tip and
     * shows the expire dialog, whose confirm opens the purchase page. Status 2 clears the state
     * and shows the days dialog only when the user's versionType is 1. Any other status is
     * ignored.
     */
    override fun onExpireTimeLoaded(expireStatusEntity: ExpireTimeBean?) {
        expireStatusEntity?.let {
            when (it.expireStatus) {
                0 -> clearExpireState()
                1 -> {
                    showExpireSoonTip()
                    showExpireDialog(this) {
                        jumpToServicePurchase(this)
                    }
                }
                2 -> {
                    clearExpireState()
                    if (user?.versionType == 1) {
                        showExpireDaysDialog(this, it.expireDay) {
                            jumpToServicePurchase(this)
                        }
                    }
                }
                else -> {
                    // no op
                }
            }
        }
    }

    /**
     * 显示服务到期天数弹窗
     */
    @SuppressLint("InflateParams")
    private fun showExpireDaysDialog(context: Context?, expireDays: Int?, action: () -> Unit) {
        // Inflated with a null parent because the dialog supplies the container through setView.
        val expireDaysDialogView =
            LayoutInflater.from(context).inflate(R.layout.dialog_service_expire_days, null)
        // Not cancelable, so back and outside touches do not close it. Only the two text buttons
        // dismiss it.
        val dialog = AlertDialog.Builder(context).setView(expireDaysDialogView).setCancelable(false)
            .create()
        dialog.show()

        expireDaysDialogView.findViewById<TextView>(R.id.expire_days_info_tv).text =
            context?.getString(R.string.service_expire_days, expireDays)
        expireDaysDialogView.findViewById<TextView>(R.id.cancel_service_days_text).click {
            dialog.dismiss()
        }
        // Dismisses before running the action, so the dialog is already closing when the purchase
        // page opens.
        expireDaysDialogView.findViewById<TextView>(R.id.define_service_days_text).clickWithTrigger {
            dialog.dismiss()
            action.invoke()
        }
        dialog.setOnDismissListener {
            // no op
        }
    }

    override fun onExpireTimeError(errMsg: String) {
        // no op
    }

    override fun onRetry2() {

    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes this as the callback receiver, so results arrive in onPermissionsGranted or
        // onPermissionDenied below.
        PermissionUtils.handlePermissionResult(requestCode, permissions, grantResults, this)
    }

    override fun onRestart() {
        super.onRestart()
        // Runs each time the activity returns from being stopped. Unlike the first check in
        // initData, it passes canShowToast = true.
        checkAppUpdate(canShowToast = true)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first one after initData. The heartbeat, store
        // verification and notification check therefore repeat each time the screen comes back.
        requestHomeStatus()
        requestStoreStats()
        checkNotificationPermission()
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        when (requestCode) {
            // For request 10000 the update check runs again only when two permissions come back
            // granted. A partial grant does nothing here.
            10000 -> {
                if (perms.size == 2) {
                    checkAppUpdate()
                }
            }
            else -> {

            }
        }
    }

    override fun onPermissionDenied(requestCode: Int, perms: MutableList<String>) {
        when (requestCode) {
            10000 -> {
                // After explaining the refusal, it still continues to the expiry request, so a
                // blocked update does not skip the expiry check.
                PermissionDialog.PermissionDialogBuilder(this)
                    .setTitle(getString(R.string.tips))
                    .setPositiveButton(getString(R.string.define))
                    .setNegativeButton(getString(R.string.cancel))
                    .setMessage(getString(R.string.refused_update_app_needs))
                    .build().show()
                requestExpireTime()
            }
            else -> {

            }
        }
    }

    private fun requestHomeStatus() {
        presenter?.requestHeartbeat()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The first visible fragment in the manager gets the back key first. ReportFormFragment
        // and MineFragment consume it by returning true when they can navigate back internally.
        // Otherwise handleBackPress runs its two-press exit.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 优先分发返回键给可见的 Fragment
            val visibleChild = supportFragmentManager.fragments.firstOrNull { it.isVisible }
            if (visibleChild != null) {
                when (visibleChild) {
                    is ReportFormFragment -> if (visibleChild.goBackIfPossible()) return true
                    is MineFragment -> if (visibleChild.goBackInWebView()) return true
                    else -> {
                        // no op
                    }
                }
            }
            // 否则双击退出
            handleBackPress()
        }
        // Reached for every key that was not consumed above, including back after handleBackPress.
        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Request 66 is handled here. Every other listed code is forwarded unchanged to the cash
        // register or mine fragment, even when that fragment is hidden. All of them except 102
        // forward only on RESULT_OK. 102 forwards any result code.
        when (requestCode) {
            66 -> {
                if (RESULT_OK == resultCode) {
                    val scanContent = data?.getStringExtra("scan_code")
                    if (scanContent != null) {
                        // A scan_code containing "ScanQrCodeLoginToWeb" opens
                        // ScanningLoginPcActivity. Any other non-null code opens
                        // HomeSearchActivity. Both receive the same extra.
                        if (scanContent.contains("ScanQrCodeLoginToWeb")) {
                            startActivity<ScanningLoginPcActivity>("scan_code" to scanContent)
                        } else {
                            startActivity<HomeSearchActivity>("scan_code" to scanContent)
                        }
                    }
                }
            }
            17 -> {
                if (RESULT_OK == resultCode) {
                    mSettlementFragment.onActivityResult(requestCode, resultCode, data)
                }
            }
            18 -> {
                if (RESULT_OK == resultCode) {
                    mSettlementFragment.onActivityResult(requestCode, resultCode, data)
                }
            }
            16 -> {
                if (RESULT_OK == resultCode) {
                    mSettlementFragment.onActivityResult(requestCode, resultCode, data)
                }
            }
            88 -> {
                if (RESULT_OK == resultCode) {
                    mSettlementFragment.onActivityResult(requestCode, resultCode, data)
                }
            }
            2 -> {
                if (RESULT_OK == resultCode) {
                    mMineFragment.onActivityResult(requestCode, resultCode, data)
                }
            }
            102 -> {
                mMineFragment.onActivityResult(requestCode, resultCode, data)
            }
            1111 -> {
                if (RESULT_OK == resultCode) {
                    mMineFragment.onActivityResult(requestCode, resultCode, data)
                }
            }
            2222 -> {
                if (RESULT_OK == resultCode) {
                    mMineFragment.onActivityResult(requestCode, resultCode, data)
                }
            }
            24 -> {
                if (resultCode == RESULT_OK) {
                    mSettlementFragment.onActivityResult(requestCode, resultCode, data)
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // With copy == 1 it checks the third tab, which triggers the listener to show
        // fragments[2]. It then replays this intent to the cash register fragment as a request-17
        // RESULT_OK result. Any other intent returns to the first tab.
        if (intent?.getIntExtra("copy", 0) == 1) {
            (getCachedView(R.id.radio_group) as RadioGroup).check(R.id.radio_btn_3)
            mSettlementFragment.onActivityResult(
                17,
                RESULT_OK,
                intent
            )
        } else {
            (getCachedView(R.id.radio_group) as RadioGroup).check(R.id.radio_btn_1)
        }

        (getCachedView(R.id.radio_group) as RadioGroup).visibility = View.VISIBLE
    }

    // 开启通知权限引导页
    private fun startNotificationSettings() {
        try {
            val intent = Intent()
            // Both branches use the app notification settings action with different extra keys. On
            // O and above, CHANNEL_ID is filled with the app uid.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                intent.putExtra("android.provider.extra.APP_PACKAGE", packageName)
                intent.putExtra(
                    "android.provider.extra.CHANNEL_ID",
                    applicationInfo.uid
                )
            } else {
                intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                intent.putExtra("app_package", packageName)
                intent.putExtra("app_uid", applicationInfo.uid)

            }
            startActivity(intent)

        } catch (e: Exception) {
            // 出现异常则跳转到应用设置界面
            val intent = Intent()
            // Any exception while building or starting the intent falls back to this app's details
            // settings page.
            intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
            intent.data = Uri.fromParts("package", packageName, null)
            startActivity(intent)
        }
    }

    /**
     *
     * 创建底部5个Fragment
     */
    private fun bindData() {
        // 新建对象
        mHomeFragment = HomeFragment()
        // Runs only without saved state. The tags added below must match the lookups in initData.
        mStockFragment = StockFragment()
        mSettlementFragment = CashRegisterFragment()
        mReportFormFragment = ReportFormFragment()
        mMineFragment = MineFragment()
        // 添加碎片到集合
        fragments.add(mHomeFragment)
        fragments.add(mStockFragment)
        fragments.add(mSettlementFragment)
        fragments.add(mReportFormFragment)
        fragments.add(mMineFragment)
        // All five go into frame_layout in one commit and stay visible until the first tab switch
        // hides the rest.
        supportFragmentManager.beginTransaction().run {
            add(R.id.frame_layout, mHomeFragment, "home")
            add(R.id.frame_layout, mStockFragment, "stock")
            add(R.id.frame_layout, mSettlementFragment, "cash_register")
            add(R.id.frame_layout, mReportFormFragment, "report")
            add(R.id.frame_layout, mMineFragment, "mine")
            commit()
        }
        // The listener must be bound before radio_btn_1 is checked. That check then fires
        // switchFragment and hides the other four. In the reverse order all five would stay
        // stacked and visible.
        bindTabListener()
        (getCachedView(R.id.radio_group) as RadioGroup).check(R.id.radio_btn_1)
    }

    /**
     * 绑定RadioGroup的切换事件
     */
    private fun bindTabListener() {
        (getCachedView(R.id.radio_group) as RadioGroup).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                // Button n maps to fragments[n-1], which relies on the order fixed in bindData and
                // initData.
                R.id.radio_btn_1 -> switchFragment(fragments[0])
                R.id.radio_btn_2 -> switchFragment(fragments[1])
                R.id.radio_btn_3 -> switchFragment(fragments[2])
                R.id.radio_btn_4 -> switchFragment(fragments[3])
                R.id.radio_btn_5 -> switchFragment(fragments[4])
            }
        }
    }

    /**
     * 再次点击后退键退出程序
     *
     */
    fun handleBackPress() {
        // The first press sets exitPending, shows a toast and schedules a new Timer that clears
        // the flag after 2000 ms. The flag is volatile because the timer clears it on its own
        // thread while the main thread reads it. A second press inside that window logs out of
        // ChatClient and finishes the activity.
        if (!exitPending) {
            exitPending = true
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show()
            Timer().schedule(object : TimerTask() {
                override fun run() {
                    exitPending = false
                }
            }, 2000)
        } else {
            ChatClient.getInstance().logout(true, LogoutCallback())
            finish()
        }
    }

    /**
     * 查询服务到期时间
     */
    private fun requestExpireTime() {
        val param = mutableMapOf<String, Any?>()
        // storeId is null when no user was found. The map's Any? value type lets that null through
        // to the presenter.
        param["storeId"] = user?.storeId
        presenter?.requestExpireTime(param)
    }

    // 检查更新结果
    override fun onUpdateInfoLoaded(updateInfoEntity: UpdateInfo? , alterCheckUpdate: Boolean){
        // Example: isForce 1, goUpdate 1, isTips 1, a non-empty apkPath and storage permissions
        // held leads to updateApp with force true, and its callback requests the expiry time. If
        // alterCheckUpdate is true and isForce is not 1, nothing happens, not even the expiry
        // request.
        if (updateInfoEntity != null && (!alterCheckUpdate || updateInfoEntity.isForce == 1)){
            val update: Boolean = (updateInfoEntity.goUpdate == 1 && updateInfoEntity.isTips == 1)
            if (update) {
                // 接口返回弹窗并且存在获取的新版本信息，则显示更新弹窗
                val updateInfo = updateInfoEntity.versionInfo
                val apkPath = updateInfo?.apkPath
                if (updateInfo != null && !apkPath.isNullOrEmpty()) {
                    // 校验存储权限
                    if (PermissionUtils.hasPermissions(
                            this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                        )
                    ) {
                        val state = updateInfoEntity.isForce == 1
                        val version =  updateInfo.versionNum ?: ""
                        val update = updateInfo.context
                        updateApp(this, state, apkPath, version, update ?: "") {
                            requestExpireTime()
                        }
                    } else {
                        // Without storage permission the expiry request is deferred. It follows
                        // later from onPermissionsGranted through a new update check, or directly
                        // from onPermissionDenied.
                        requestStoragePermission(this)
                    }
                } else {
                    requestExpireTime()
                }
            } else {
                requestExpireTime()
            }
        }
        // A null update result still continues to the expiry request, but only when
        // alterCheckUpdate is false.
        if (updateInfoEntity == null && !alterCheckUpdate){
            requestExpireTime()
        }
    }

    override fun onUpdateInfoError(msg: String) {
        // A failed update check never blocks the expiry request.
        requestExpireTime()
    }

    private fun checkNotificationPermission() {
        // While notifications are disabled, this alert appears on every resume. Its positive
        // button opens the notification settings.
        val isEnabled = NotificationManagerCompat.from(this).areNotificationsEnabled()
        if (!isEnabled) alert {
            // dialog title
            title = ""
            // dialog message
            message = "通知权限未开启，为了功能正常使用，请点击“确认”去开启。"
            positiveButton("") {
                startNotificationSettings()
            }
        }.show()
    }

    // 检查更新
    private fun checkAppUpdate(canShowToast: Boolean = false) {
        // Sends the installed version name and a fixed deviceType of "1". canShowToast is passed
        // through unchanged to the presenter.
        val param = mutableMapOf<String, Any>()
        param["versionNum"] = getAppVersionName(this)
        param["deviceType"] = "1"
        presenter?.requestUpdateInfo(param, canShowToast)
    }
}
