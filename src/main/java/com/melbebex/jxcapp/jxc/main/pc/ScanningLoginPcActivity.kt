/*
 * Confirms a desktop login from a scanned QR code. initData reads the code from the launching
 * intent's "scan_code" extra and sends it to the presenter's cancelLogin request straight away,
 * before the user acts. The confirm button sends the code with the current user's id to the
 * presenter's login. On success the presenter calls showLoginSuccess, which shows a toast and
 * closes the screen. The cancel button only closes the screen and sends nothing.
 */
package com.melbebex.jxcapp.jxc.main.pc

import android.os.Bundle
import android.view.View
import android.widget.Toast
import app.module.core.mvp.main.pc.LoginPcPresenter
import app.module.core.mvp.main.pc.LoginPcView
import com.melbebex.android.jxc.R
import com.melbebex.jxc.library.base.BaseActivity
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import com.melbebex.jxcapp.jxc.common.click
import com.melbebex.jxcapp.jxc.common.getCurrentUser
import kotlinx.android.synthetic.main.activity_scanning_login_pc.*

class ScanningLoginPcActivity : BaseActivity<LoginPcPresenter>(), LoginPcView {

    // Scanned code from the intent; if the extra is missing it stays null and is sent as null in
    // both requests.
    private var qrCode: String? = null

    override fun createPresenter(): LoginPcPresenter = LoginPcPresenter(this)

    override fun initData(savedInstanceState: Bundle?) {
        qrCode = intent.getStringExtra("scan_code")
        getTitleView()?.text = getString(R.string.scan_login)
        initView()
        requestCancel()
    }

    private fun initView() {
        define_login.clickWithTrigger {
            submitLogin()
        }
        cancel_login.click {
            finish()
        }
    }

    // userId is null when there is no current user or user info, and the map is still passed to
    // the presenter.
    private fun submitLogin() {
        val paras = mutableMapOf<String, Any?>()
        paras["qrCode"] = qrCode
        paras["userId"] = getCurrentUser()?.userInfo?.userId
        getPresenter()?.login(paras)
    }

    private fun requestCancel() {
        val paras = mutableMapOf<String, Any?>()
        paras["qrCode"] = qrCode
        getPresenter()?.cancelLogin(paras)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_scanning_login_pc
    }

    // Null messages are dropped without a toast; showErrorMessage below behaves the same way.
    override fun showMessage(str: String?) {
        if (str != null) {
            Toast.makeText(this, str, Toast.LENGTH_SHORT).show()
        }
    }

    override fun showErrorMessage(str: String?) {
        if (str != null) {
            Toast.makeText(this, str, Toast.LENGTH_SHORT).show()
        }
    }

    override fun initListener() {

    }

    override fun showLoginSuccess() {
        Toast.makeText(this, getString(R.string.login_success), Toast.LENGTH_SHORT).show()
        finish()
    }

    // The bottom layout keeps the visibility set by the layout file until the presenter calls
    // this.
    override fun showBottomLayout() {
        bottom_layout.visibility = View.VISIBLE
    }

    override fun getLoadingView(): View? {
        return null
    }
}
