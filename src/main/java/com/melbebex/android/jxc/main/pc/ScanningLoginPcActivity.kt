/*
 * Confirms a desktop login from a scanned QR code. The code comes from the "scan_code" intent
 * extra and goes into both presenter requests. Confirm approves the login for the current user,
 * and a success toasts and closes the screen. Cancel just closes it. A failure from either request
 * shows its message as a short toast, and a null message shows nothing.
 */
package com.melbebex.android.jxc.main.pc

import android.os.Bundle
import android.view.View
import android.widget.Toast
import base.BaseActivity
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.common.click
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.android.jxc.common.findCurrentUser
import kotlinx.android.synthetic.main.activity_scanning_login_pc.*

class ScanningLoginPcActivity : BaseActivity<ScanningLoginPresenter>(), ScanningLoginPcView {
    // Stays null if the intent has no "scan_code" extra, and the null is then put into both
    // request maps.
    private var scanCode: String? = null
    /**
     * 错误提示
     */
    override fun showErrorMessage(message: String?) {
        if (message != null) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        }
    }

    override fun showScanStatus() {
        rl_scan_status.visibility = View.VISIBLE
    }

    override fun initData(savedInstanceState: Bundle?) {
        scanCode = intent.getStringExtra("scan_code")
        titleView?.text = getString(R.string.scan_login)
        // The status check runs once on opening; its success calls showScanStatus, which reveals
        // rl_scan_status.
        initLoginViews()
        requestScanStatus()
    }

    /**
     * 登录成功
     */
    override fun onLoginSuccess() {
        Toast.makeText(this, getString(R.string.login_success), Toast.LENGTH_SHORT).show()
        finish()
    }

    /**
     * 登录失败
     */
    override fun showFailureMessage(message: String?) {
        if (message != null) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        }
    }

    override fun getLayoutId() = R.layout.activity_scanning_login_pc

    override fun createPresenter() = ScanningLoginPresenter(this)

    override fun getLoadSirView() = null

    override fun onRetry2() {
    }

    /**
     * 确认登录
     */
    private fun requestLogin() {
        val params: MutableMap<String, Any?> = mutableMapOf()
        params["qrCode"] = scanCode
        // Resolves to null when there is no current user or no userInfo, and the map holds that
        // null.
        params["userId"] = findCurrentUser()?.userInfo?.userId
        presenter?.loginPc(params)
    }

    private fun initLoginViews() {
        // Each tap sends a new approve request with the same scanCode.
        define_login.clickWithTrigger {
            requestLogin()
        }
        cancel_login.click {
            finish()
        }
    }

    /**
     * 检测扫码状态
     */
    private fun requestScanStatus() {
        val params: MutableMap<String, Any?> = mutableMapOf()
        params["qrCode"] = scanCode
        presenter?.checkScanCode(params)
    }
}
