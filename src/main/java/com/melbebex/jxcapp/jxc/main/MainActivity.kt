/*
 * Hosts a five-tab shell in which a radio group switches among five fragments that share one
 * container and are shown or hidden rather than replaced. On first creation the fragments are
 * built and added; after a restore they are looked up by tag. The activity then reads the
 * logged-in user, sets up the printer and asks the presenter for an update check. The presenter
 * answers through the MainView callbacks, and the update result decides whether an update dialog
 * or a permission request comes first, with store data loading once that is settled in most paths.
 * Activity results, new intents and the back key are routed to the cash register, report or mine
 * fragments by request code or by which fragment is visible.
 */
package com.melbebex.jxcapp.jxc.main

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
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
import android.widget.Toast
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.jxc.core.main.contract.MainPresenter
import app.jxc.core.main.contract.MainView
import com.melbebex.android.jxc.R
import com.melbebex.jxc.library.base.BaseActivity
import com.melbebex.jxcapp.jxc.bean.UpdateInfo
import com.melbebex.jxcapp.jxc.bean.User
import com.melbebex.jxcapp.jxc.bean.home.ExpireTimeBean
import com.melbebex.jxcapp.jxc.cashregister.CashRegisterFragment
import com.melbebex.jxcapp.jxc.common.click
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import com.melbebex.jxcapp.jxc.common.getLoginUser
import com.melbebex.jxcapp.jxc.common.getVersionNum
import com.melbebex.jxcapp.jxc.common.openPayPage
import com.melbebex.jxcapp.jxc.common.showExpireNotice
import com.melbebex.jxcapp.jxc.common.showExpiredDialog
import com.melbebex.jxcapp.jxc.common.showTrialEnded
import com.melbebex.jxcapp.jxc.common.showUpdateDialog
import com.melbebex.jxcapp.jxc.common.printer.initPrinter
import com.melbebex.jxcapp.jxc.home.ui.HomeFragment
import com.melbebex.jxcapp.jxc.home.ui.HomeSearchActivity
import com.melbebex.jxcapp.jxc.main.pc.ScanningLoginPcActivity
import com.melbebex.jxcapp.jxc.mine.MineFragment
import com.melbebex.jxcapp.jxc.report.ReportFormFragment
import com.melbebex.jxcapp.jxc.stock.StockFragment
import com.hyphenate.chat.ChatClient
import com.hyphenate.helpdesk.callback.Callback
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.dialog_service_expire_days.view.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions
import java.util.Timer
import java.util.TimerTask

class MainActivity :
    BaseActivity<MainPresenter>(), MainView, EasyPermissions.PermissionCallbacks {

    private lateinit var homeFragment: HomeFragment
    private lateinit var stockFragment: StockFragment
    private lateinit var cashRegisterFragment: CashRegisterFragment
    private lateinit var reportFormFragment: ReportFormFragment
    private lateinit var mineFragment: MineFragment

    /**
     * Order matters: index 0 to 4 matches radio_btn_1 to radio_btn_5 in setupRadioGroup, so
     * initFragments and the restore branch of init must add the fragments in the same order.
     */
    private val fragments = mutableListOf<Fragment>()

    @Volatile
    private var exitPending = false
    /**
     * Set in init from getLoginUser; loadStoreData reads storeId and checkExpireTimeSuccess reads
     * versionType, so a null user sends a null storeId and never shows the days dialog.
     */
    private var user: User? = null

    /**
     * Runs from onResume, so while notifications stay off the prompt comes back on every return to
     * this screen; its only button opens the settings page.
     */
    private fun checkNotificationEnabled() {
        val manager = NotificationManagerCompat.from(this)
        if (!manager.areNotificationsEnabled()) {
            alert {
                title = getString(R.string.tips)
                positiveButton(getString(R.string.define)) {
                    openNotificationSettings()
                }
            }.show()
        }
    }

    /**
     * Two-press exit: a first press sets the flag, shows a toast and schedules a reset after 2000
     * ms, and a second press before the reset exits. For example, presses at 0 ms and 1500 ms
     * exit, while presses at 0 ms and 2500 ms only show the toast twice.
     */
    private fun handleExitPress() {
        if (!exitPending) {
            exitPending = true
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show()

            Timer().schedule(object : TimerTask() {
                override fun run() {
                    exitPending = false
                }
            }, 2000)
        } else {
            // The logout result is ignored and finish runs at once, without waiting for any
            // callback.
            ChatClient.getInstance().logout(true, object : Callback {
                override fun onSuccess() {
                }

                override fun onError(code: Int, error: String?) {
                }

                override fun onProgress(progress: Int, status: String?) {
                }
            })
            finish()
        }
    }

    /**
     * The map accepts null values, so a missing user still produces a request, just with a null
     * storeId.
     */
    private fun loadStoreData() {
        val params = mutableMapOf<String, Any?>()
        params["storeId"] = user?.storeId
        mPresenter()?.loadStoreData(params)
    }

    /**
     * Tries the per-app notification settings screen, using the Settings extra keys on API 26 and
     * up and the app_package/app_uid extras below that. If starting it throws, it falls back to
     * the app details page.
     */
    private fun openNotificationSettings() {
        try {
            val intent = Intent()
            //这种方案适用于 API 26, 即8.0（含8.0）以上可以用
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                intent.putExtra("android.provider.extra.APP_PACKAGE", packageName)
                intent.putExtra("android.provider.extra.CHANNEL_ID", applicationInfo.uid)
            } else {
                intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                intent.putExtra("app_package", packageName)
                intent.putExtra("app_uid", applicationInfo.uid)
            }
            startActivity(intent)
        } catch (e: Exception) {
            val intent = Intent()
            intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
            intent.data = Uri.fromParts("package", packageName, null)
            startActivity(intent)
        }
    }

    /**
     * The tags given here are the ones init looks up after a restore, so they must stay in sync.
     */
    private fun initFragments() {
        homeFragment = HomeFragment()
        stockFragment = StockFragment()
        cashRegisterFragment = CashRegisterFragment()
        reportFormFragment = ReportFormFragment()
        mineFragment = MineFragment()
        fragments.add(homeFragment)
        fragments.add(stockFragment)
        fragments.add(cashRegisterFragment)
        fragments.add(reportFormFragment)
        fragments.add(mineFragment)

        val transaction = supportFragmentManager.beginTransaction()
        transaction.add(R.id.frame_layout, homeFragment, "home")
        transaction.add(R.id.frame_layout, stockFragment, "stock")
        transaction.add(R.id.frame_layout, cashRegisterFragment, "cash_register")
        transaction.add(R.id.frame_layout, reportFormFragment, "report")
        transaction.add(R.id.frame_layout, mineFragment, "mine")
        transaction.commit()

        setupRadioGroup()
        // The listener is set first so this check fires it and hides four of the five fragments;
        // without it all five stay visible, stacked in the container.
        radio_group.check(R.id.radio_btn_1)
    }

    private fun setupRadioGroup() {
        radio_group.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.radio_btn_1 -> showFragment(fragments[0])
                R.id.radio_btn_2 -> showFragment(fragments[1])
                R.id.radio_btn_3 -> showFragment(fragments[2])
                R.id.radio_btn_4 -> showFragment(fragments[3])
                R.id.radio_btn_5 -> showFragment(fragments[4])
            }
        }
    }

    private fun refreshPresenter() {
        mPresenter()?.refresh()
    }

    private fun loadUserData() {
        val params = mutableMapOf<String, Any>()
        mPresenter()?.loadUserData(params)
    }

    /**
     * After a restore the fragment manager has already re-added the fragments, so they are found
     * by tag instead of created again, which would stack duplicates. A missing tag makes the cast
     * throw. No tab is checked in this branch, so what shows is left to the restored fragment
     * state.
     */
    override fun init(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            homeFragment = supportFragmentManager.findFragmentByTag("home") as HomeFragment
            stockFragment = supportFragmentManager.findFragmentByTag("stock") as StockFragment
            cashRegisterFragment = supportFragmentManager.findFragmentByTag("cash_register") as CashRegisterFragment
            reportFormFragment = supportFragmentManager.findFragmentByTag("report") as ReportFormFragment
            mineFragment = supportFragmentManager.findFragmentByTag("mine") as MineFragment

            fragments.clear()

            fragments.add(homeFragment)
            fragments.add(stockFragment)
            fragments.add(cashRegisterFragment)
            fragments.add(reportFormFragment)
            fragments.add(mineFragment)

            setupRadioGroup()
        } else {
            initFragments()
        }

        // The user is read before the update check so that the loadStoreData it later triggers can
        // see storeId.
        user = getLoginUser()

        initPrinter()

        checkVersionUpdate()
    }

    /**
     * A failed update check still loads store data.
     */
    override fun checkUpdateFailed(string: String?) {
        loadStoreData()
    }

    override fun getContentView(): Int {
        return R.layout.activity_main
    }

    override fun initTitleBar() {
    }

    override fun getTitleBarView(): View? {
        return null
    }

    override fun handleTag(tag: String?) {

    }

    /**
     * Forwards results to the fragment that started the request, keyed by request code. Request
     * 102 is forwarded whatever the result code; every other code needs RESULT_OK. Request 66 is
     * handled here as a scan result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (requestCode == 66 && resultCode == Activity.RESULT_OK) {
            val qrCode = intent?.getStringExtra("scan_code")
            if (qrCode != null) {
                // A code starting with the login prefix opens the PC login screen; any other
                // value, such as a product barcode, opens the home search with that code.
                when (qrCode.startsWith("ScanQrCodeLoginToWeb")) {
                    true -> startActivity<ScanningLoginPcActivity>("scan_code" to qrCode)
                    else -> startActivity<HomeSearchActivity>("scan_code" to qrCode)
                }
            }
        } else if (requestCode == 17 && resultCode == Activity.RESULT_OK) {
            cashRegisterFragment.onActivityResult(requestCode, resultCode, intent)
        } else if (requestCode == 18 && resultCode == Activity.RESULT_OK) {
            cashRegisterFragment.onActivityResult(requestCode, resultCode, intent)
        } else if (requestCode == 16 && resultCode == Activity.RESULT_OK) {
            cashRegisterFragment.onActivityResult(requestCode, resultCode, intent)
        } else if (requestCode == 88 && resultCode == Activity.RESULT_OK) {
            cashRegisterFragment.onActivityResult(requestCode, resultCode, intent)
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            mineFragment.onActivityResult(requestCode, resultCode, intent)
        } else if (requestCode == 102) {
            mineFragment.onActivityResult(requestCode, resultCode, intent)
        } else if ((requestCode == 1111 || requestCode == 2222) && resultCode == Activity.RESULT_OK) {
            mineFragment.onActivityResult(requestCode, resultCode, intent)
        } else if (requestCode == 24 && resultCode == Activity.RESULT_OK) {
            cashRegisterFragment.onActivityResult(requestCode, resultCode, intent)
        }
    }

    /**
     * Only the back key is handled. The first visible fragment gets a chance to step back first if
     * it is the report or mine fragment. True is returned only when that step succeeds; every
     * other path counts an exit press and returns false.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val fs = supportFragmentManager.fragments.filter { it.isVisible }
            if (fs.isNotEmpty()) {
                val f = fs[0]
                if (f is ReportFormFragment) {
                    return if (f.goBackIfPossible()) {
                        true
                    } else {
                        handleExitPress()
                        false
                    }
                }
                if (f is MineFragment) {
                    return if (f.goBackIfPossible()) {
                        true
                    } else {
                        handleExitPress()
                        false
                    }
                }
            }

            handleExitPress()
        }

        return false
    }

    /**
     * With the extra copy set to 1, the cash register tab is selected and the intent is handed to
     * that fragment as request 17 with RESULT_OK, the same route as in onActivityResult. Any other
     * value goes to the home tab. The radio group is always made visible again, since
     * setRadioGroupVisible may have hidden it.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val copy = intent?.getIntExtra("copy", 0)
        if (copy != null && copy == 1) {
            radio_group.check(R.id.radio_btn_3)
            cashRegisterFragment.onActivityResult(
                17,
                RESULT_OK,
                intent
            )
        } else {
            radio_group.check(R.id.radio_btn_1)
        }

        radio_group.visibility = View.VISIBLE
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passing the result on to EasyPermissions is what makes onPermissionsGranted and
        // onPermissionsDenied fire.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onRestart() {
        super.onRestart()

        // A silent recheck: checkUpdateSuccess ignores it unless the update is forced, and in that
        // case it loads no store data.
        checkVersionUpdate(true)
    }

    override fun onResume() {
        super.onResume()
        // 刷新 Presenter
        refreshPresenter()

        loadUserData()

        // 检查通知
        checkNotificationEnabled()
    }

    override fun createPresenter() = MainPresenter(this)

    /**
     * The hiddenLoading flag travels through the presenter and returns as the second argument of
     * checkUpdateSuccess.
     */
    fun checkVersionUpdate(hiddenLoading: Boolean = false) {
        val params = mutableMapOf<String, Any>()
        params["versionNum"] = getVersionNum(this)
        params["deviceType"] = "1"
        mPresenter()?.checkUpdate(params, hiddenLoading)
    }

    fun setRadioGroupVisible(isVisible: Boolean) {
        if (isVisible) {
            radio_group.visibility = View.VISIBLE
        } else {
            // GONE also frees the bar's layout space, unlike INVISIBLE.
            radio_group.visibility = View.GONE
        }
    }

    override fun requestFailed(errorResponse: String?) {

    }

    /**
     * Both storage permissions must come back together under request 10000; then the update check
     * runs again so the dialog can be shown.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        if (requestCode == 10000 && perms.size == 2) {
            checkVersionUpdate()
        }
    }

    /**
     * Compares by identity and shows the target while hiding the rest in one transaction. The home
     * tab gets its own status bar colour; every other tab uses colorPrimary.
     */
    private fun showFragment(fragment: Fragment) {
        val transaction = supportFragmentManager.beginTransaction()
        this.fragments.forEach {
            if (it === fragment) {
                transaction.show(it)
            } else {
                transaction.hide(it)
            }
        }
        transaction.commit()

        if (fragment is HomeFragment) {
            window.statusBarColor = Color.parseColor("#4177B8")
        }
        else {
            window.statusBarColor = ContextCompat.getColor(this, R.color.colorPrimary)
        }
    }

    /**
     * Trace: hiddenLoading true with isForce 0 returns with nothing loaded. With goUpdate 1,
     * isTips 1, a non-empty apkPath and storage permission granted, the dialog shows and store
     * data loads from its callback. Without permission, request 10000 is made and the outcome
     * continues in onPermissionsGranted or onPermissionsDenied.
     */
    override fun checkUpdateSuccess(updateInfo: UpdateInfo?, hiddenLoading: Boolean) {
        if (updateInfo != null) {
            if (hiddenLoading && updateInfo.isForce != 1) {
                return
            }

            // An update dialog needs both goUpdate and isTips equal to 1. Store data loads after
            // that dialog's callback runs, or at once when no dialog can be shown.
            if (updateInfo.goUpdate == 1 && updateInfo.isTips == 1) {
                val downloadUrl = updateInfo.versionInfo?.apkPath
                if (!downloadUrl.isNullOrEmpty()) {
                    val perms = arrayOf(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    )

                    if (EasyPermissions.hasPermissions(this, *perms)) {
                        showUpdateDialog(
                            this,
                            updateInfo.isForce == 1,
                            downloadUrl,
                            updateInfo.versionInfo?.versionNum.orEmpty(),
                            updateInfo.versionInfo?.context.orEmpty()
                        ) {
                            loadStoreData()
                        }
                    } else {
                        EasyPermissions.requestPermissions(
                            this,
                            getString(R.string.update_app_needs),
                            10000,
                            *perms
                        )
                    }
                } else {
                    loadStoreData()
                }
            } else {
                loadStoreData()
            }
        }

        // A null result loads store data only on a normal check; a silent check with a null result
        // does nothing.
        if (updateInfo == null && !hiddenLoading)
            loadStoreData()
    }

    /**
     * A null bean or any status other than 0, 1 or 2 does nothing. Status 1 shows the trial notice
     * and a dialog leading to the pay page. Status 2 adds the remaining-days dialog only when
     * versionType is 1.
     */
    override fun checkExpireTimeSuccess(expireTimeBean: ExpireTimeBean?) {
        if (expireTimeBean != null) {
            when (expireTimeBean.expireStatus) {
                0 -> showExpireNotice()
                1 -> {
                    showTrialEnded()

                    showExpiredDialog(this) {
                        openPayPage(this)
                    }
                }
                2 -> {
                    showExpireNotice()
                    if (user?.versionType == 1)
                        showExpireDays(this, expireTimeBean.expireDay) {
                            openPayPage(this)
                        }
                }
            }
        }
    }

    /**
     * The dialog cannot be cancelled by back or an outside tap, so it closes only through its two
     * buttons. Cancel just dismisses it, while confirm dismisses it and then runs okAction.
     */
    @SuppressLint("InflateParams")
    fun showExpireDays(context: Context?, expireDay: Int?, okAction: () -> Unit) {
        val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_service_expire_days, null)
        val dialog = AlertDialog.Builder(context)
            .setView(dialogView)
            .setCancelable(false)
            .create()
        dialog.show()

        // The text is set on the inflated view after show, which still updates the visible dialog
        // because the same view is used.
        dialogView.message_days_text.text = context?.getString(R.string.service_expire_days, expireDay)

        dialogView.cancel_service_days_text.click {
            dialog.dismiss()
        }

        dialogView.define_service_days_text.clickWithTrigger {
            dialog.dismiss()
            okAction.invoke()
        }

        dialog.setOnDismissListener { }
    }

    override fun refreshTokenSuccess(refreshTokenBean: Boolean?) {
    }

    /**
     * After a denial on request 10000, the settings dialog is shown and store data still loads, so
     * the screen does not wait on the update path.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        if (requestCode == 10000) {
            AppSettingsDialog.Builder(this).apply {
                setTitle(getString(R.string.tips))
                setPositiveButton(getString(R.string.define))
                setNegativeButton(getString(R.string.cancel))
                setRationale(getString(R.string.refused_update_app_needs))
            }.build().show()
            loadStoreData()
        }
    }

}
