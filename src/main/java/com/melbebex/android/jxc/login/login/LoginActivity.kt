/*
 * Login screen offering password login, SMS-code login, a fixed experience-account login and an
 * app-update check. initData reads the exit reason, wires the widgets, subscribes to the event
 * bus, may show a login-expired dialog, and then asks the presenter for update info. User actions
 * validate the form and pass a parameter map to the presenter, which answers through the LoginView
 * callbacks. Those callbacks save the user and open the main screen, start the resend countdown,
 * or start an update. The mode checkbox decides both where the panel sits and which credential
 * login() sends, and both disposables are released in onDestroy.
 */
package com.melbebex.android.jxc.login.login

import android.Manifest
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import base.BaseActivity
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.UpdateInfo
import com.melbebex.android.jxc.bean.User
import com.melbebex.android.jxc.common.clearUsers
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.android.jxc.common.countdown
import com.melbebex.android.jxc.common.getAppVersionName
import com.melbebex.android.jxc.common.isValidPhoneNumber
import com.melbebex.android.jxc.common.REQUEST_CODE_UPDATE
import com.melbebex.android.jxc.common.saveUser
import com.melbebex.android.jxc.common.requestStoragePermission
import com.melbebex.android.jxc.common.updateApp
import com.melbebex.android.jxc.login.password.RetrievePasswordActivity
import com.melbebex.android.jxc.login.registered.RegisteredActivity
import com.melbebex.android.jxc.login.registered.SelectRegisteredTypeActivity
import com.melbebex.android.jxc.main.MainActivity
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_login.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions
import utils.DialogUtils
import com.melbebex.jxc.library.rxbus.RxBus

class LoginActivity : BaseActivity<LoginPresenter>(), LoginView, EasyPermissions.PermissionCallbacks {
    /**
     * Holds the running resend countdown so that a new countdown can cancel it and onDestroy can
     * stop it.
     */
    private var countdownDisposable: Disposable? = null
    /**
     * Bus subscription made in subscribeEvents; it is disposed in onDestroy.
     */
    private var eventDisposable: Disposable? = null

    //退出原因：0=默认退出，1=登陆失效
    private var exitCode: Int? = null
    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    override fun initData(savedInstanceState: Bundle?) {
        // A missing extra reads as 0, so only an explicit 1 shows the expiry dialog.
        exitCode = this.intent.getIntExtra("exit", 0)
        bindClicks()
        subscribeEvents()
        if (exitCode == 1) {
            // The dialog may be null, so the let block skips the button setup and the colour
            // change.
            val dialog = DialogUtils.createLoginExpiredDialog(this)
            dialog?.let {
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定") { di: DialogInterface?, _: Int ->
                    clearUsers()
                    di?.dismiss()
                }
                dialog.show()
                // The button is fetched after show(), and the null-safe call leaves the colour
                // unchanged if no positive button is returned.
                val btn = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                btn?.setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
            }
        }
        // Runs on every launch, after the clicks are bound, whatever the exit reason was.
        checkVersion()
    }

    override fun createPresenter(): LoginPresenter {
        return LoginPresenter(this)
    }

    override fun getLoadSirView(): View? {
        return null
    }

    override fun onRetry2() {}
    override fun onLoginResult(user: User?) {
        if (user?.toAddStore == 1) {
            // A user flagged with toAddStore 1 goes to type selection with its user id; this
            // screen stays open and nothing is saved.
            startActivity<SelectRegisteredTypeActivity>("user_id" to user.userInfo?.userId)
        } else {
            user.saveUser()
            startActivity<MainActivity>()
            finish()
        }
    }

    fun hideLoginPanel() {
        // Slides the panel left by its own width plus 46dp so it leaves the screen fully. For
        // example, a 300px width at density 2 gives 300 + 92 = 392, so translationX animates from
        // 0 to -392 over 300 ms.
        val coX = slidingLayout.width + dip(46)
        val objAnim = ObjectAnimator.ofFloat(slidingLayout, "translationX", 0f, -coX.toFloat())
        objAnim.duration = 300
        objAnim.start()
    }

    fun showLoginPanel() {
        val coX = slidingLayout.width + dip(46)
        // Reverses hideLoginPanel, animating from the off-screen offset back to 0.
        val objAnim = ObjectAnimator.ofFloat(slidingLayout, "translationX", -coX.toFloat(), 0f)
        objAnim.duration = 300
        objAnim.start()
    }

    private fun checkVersion() {
        val map = mutableMapOf<String, Any?>()
        map["versionNum"] = getAppVersionName(this)
        // Sends deviceType as the string "1" together with the current version name.
        map["deviceType"] = "1"
        presenter?.checkUpdate(map)
    }

    private fun bindClicks() {
        experience_account_btn.clickWithTrigger {
            loginAsExperience()
        }
        login_btn.clickWithTrigger {
            login()
        }
        find_pwd_text_view.clickWithTrigger {
            startActivity<RetrievePasswordActivity>()
        }
        send_code_text_view.clickWithTrigger {
            requestVerifyCode()
        }
        free_registered_text_view.clickWithTrigger {
            startActivity<RegisteredActivity>()
        }
        // Checked means password mode: the panel is shown and login() requires a password.
        // Unchecked means code mode: the panel slides away and login() requires a code. The label
        // names the other mode.
        loginModeCheckBox.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                loginModeCheckBox.text = getString(R.string.verify_code_login)
                showLoginPanel()
            } else {
                loginModeCheckBox.text = getString(R.string.pwd_login)
                hideLoginPanel()
            }
        }
        passwordVisibilityCheckBox.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                passwordEditText.transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                passwordEditText.transformationMethod = PasswordTransformationMethod.getInstance()
            }
            passwordEditText.postInvalidate()
            // Changing the transformation method can reset the cursor, so this puts it back at the
            // end of the text.
            passwordEditText.setSelection(passwordEditText.text.toString().length)
        }
        phoneEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The check runs only when the trimmed text is exactly 11 characters. Any other
                // length leaves the text colour as it was.
                if (s.toString().trim().length == 11) {
                    if (!s.toString().isValidPhoneNumber()) {
                        phoneEditText.setTextColor(ContextCompat.getColor(this@LoginActivity, R.color.red_font_DB3030))
                        Toast.makeText(this@LoginActivity, "手机号码格式错误", Toast.LENGTH_SHORT).show()
                    } else {
                        phoneEditText.setTextColor(ContextCompat.getColor(this@LoginActivity, R.color.black_font_333333))
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {


            }
        })
    }

    private fun subscribeEvents() {
        // Listens for every String posted on the bus and finishes this screen when the event is
        // "finish_login_act".
        eventDisposable = RxBus.RxBusSingleton.getInstance()
                .toObservable(String::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { t: String ->
                    if (t == "finish_login_act")
                        finish()
                }

    }

    private fun login() {
        val loginName = phoneEditText.text.toString()
        val password = passwordEditText.text.toString()
        val code = codeEditText.text.toString()
        // The checks run in a fixed order: empty phone, then phone format, then the credential for
        // the current mode. The first failure shows a toast and returns without sending anything.
        if (loginName.isEmpty()) {
            toast(R.string.phone_can_not_be_empty)
            return
        }
        if (!loginName.isValidPhoneNumber()) {
            toast(R.string.phone_num_error)
            return
        }
        if (loginModeCheckBox.isChecked) {
            if (password.isEmpty()) {
                toast(getString(R.string.password_cant_not_be_empty))
                return
            }
        } else {
            if (code.isEmpty()) {
                toast(getString(R.string.code_can_not_be_empty))
                return
            }
        }

        val map = mutableMapOf<String, Any?>()
        map["deviceType"] = 1
        map["loginname"] = loginName
        // Only one credential is put in the map: the password in password mode or messageCode in
        // code mode, never both.
        if (loginModeCheckBox.isChecked) {
            map["password"] = password
        } else {
            map["messageCode"] = code
        }
        presenter?.fetchUserInfo(map)
    }

    private fun startCountdown() {
        // countdown(60) emits the remaining seconds, which are shown on the send-code view until
        // it completes.
        countdown(60).subscribe(object :
                Observer<Long> {
            override fun onSubscribe(d: Disposable) {
                // Disposes any earlier countdown before keeping the new one, so two timers never
                // write to the same label.
                countdownDisposable?.dispose()
                countdownDisposable = d
            }

            @SuppressLint("SetTextI18n")
            override fun onNext(t: Long) {
                updateCountdown(t)

            }

            override fun onError(e: Throwable) {

            }

            override fun onComplete() {
                // Makes the send-code view clickable again and restores its original text once the
                // countdown ends.
                send_code_text_view.isClickable = true
                send_code_text_view.text = getString(R.string.send_verify_code)
            }


            @SuppressLint("SetTextI18n")
            private fun updateCountdown(t: Long) {
                // Keeps the view unclickable while counting, so no new code can be requested. For
                // example, t = 42 shows the resend text followed by "42s".
                send_code_text_view.isClickable = false
                send_code_text_view.text = getString(R.string.send_verify_code_again) + "${t}s"
            }

        })
    }

    // Logs in with the shared experience account
    private fun loginAsExperience() {
        // Skips form validation and calls presenter.login instead of fetchUserInfo.
        val map = mutableMapOf<String, Any?>()
        map["deviceType"] = 1
        map["loginname"] = "13000000000"
        map["password"] = "DEMO_PASSWORD"
        presenter?.login(map)
    }


    /**
     * Uses the same phone checks as login() and needs no password or code. The presenter's success
     * reply arrives in onSendCodeSuccess.
     */
    private fun requestVerifyCode() {
        val phone = phoneEditText.text.toString()
        if (phone.isEmpty()) {
            toast(getString(R.string.phone_can_not_be_empty))
            return
        }
        if (!phone.isValidPhoneNumber()) {
            toast(getString(R.string.phone_num_error))
            return
        }
        val map = mutableMapOf<String, String>()
        map["phoneNo"] = phone
        presenter?.resetPassword(map)
    }

    override fun onNotice(message: String?) {

    }

    /**
     * A null message is ignored, and the same applies to showTipToast and showErrorToast.
     */
    override fun showToast(message: String?) {
        if (message != null) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        }
    }

    override fun showTipToast(message: String?) {
        if (message != null) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        }
    }

    override fun showErrorToast(message: String?) {
        if (message != null) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onUpdateInfo(info: UpdateInfo?) {
        info?.let {
            // An update is offered only when both goUpdate and isTips are 1. An empty or missing
            // apkPath ends here silently.
            if (info.goUpdate == 1 && info.isTips == 1) {
                val url = info.versionInfo?.apkPath
                if (url.isNullOrEmpty()) return
                if (EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    // Only an isForce value of exactly 1 makes the update forced. A missing
                    // version number or description is passed on as an empty string.
                    val isForce = info.isForce == 1
                    val versionName = info.versionInfo.versionNum ?: ""
                    val description = info.versionInfo.context ?: ""
                    updateApp(this, isForce, url, versionName, description)
                } else {
                    // Without both storage permissions, the update waits. Once they are granted,
                    // onPermissionsGranted calls checkVersion again to fetch fresh update info.
                    requestStoragePermission(this)
                }
            }
        }
    }

    override fun onSendCodeSuccess() {
        // Starts the 60-second lockout on the send-code view before confirming with a toast.
        startCountdown()
        toast(getString(R.string.send_code_success))
    }

    override fun onLoginSuccess(user: User?) {
        // Saves the user, opens the main screen and closes login, with no toAddStore check, unlike
        // onLoginResult.
        user.saveUser()
        startActivity<MainActivity>()
        finish()
    }

    override fun onDestroy() {
        // Stops the countdown and the bus subscription so that neither touches this screen's views
        // after it is destroyed.
        countdownDisposable?.dispose()
        eventDisposable?.dispose()
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        // Repeats the update check only for the update request code, and only when the granted
        // list holds two entries.
        if(requestCode==REQUEST_CODE_UPDATE&&perms.size==2){
            checkVersion()
        }
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        if (requestCode == REQUEST_CODE_UPDATE) {
            // Shows a dialog explaining why the update needs storage access, with a button that
            // opens the app settings.
            AppSettingsDialog.Builder(this)
                    .setTitle(getString(R.string.tips))
                    .setPositiveButton(getString(R.string.define))
                    .setNegativeButton(getString(R.string.cancel))
                    .setRationale(getString(R.string.refused_update_app_needs))
                    .build()
                    .show()
        }
    }
}
