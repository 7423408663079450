/*
 * Runs the login screen: it checks the phone number, password or SMS code the user typed, packs
 * them into parameter maps for the presenter, and reacts to the presenter's callbacks by saving
 * the user and opening the main screen, starting the resend countdown or offering an app update.
 * initialize binds the listeners, subscribes to a bus event that closes the screen, shows a dialog
 * when launched with the exit extra set to 1, and then asks for a version check. The countdown and
 * bus subscriptions are kept in two disposables that onDestroy releases. When an update is due but
 * storage permissions are missing, they are requested under code 10000, and a grant repeats the
 * version check.
 */
package com.melbebex.jxcapp.jxc.login.login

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
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.melbebex.android.jxc.R
import com.melbebex.jxc.library.base.BaseActivity
import com.melbebex.jxcapp.jxc.bean.UpdateInfo
import com.melbebex.jxcapp.jxc.bean.User
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import com.melbebex.jxcapp.jxc.common.countdown
import com.melbebex.jxcapp.jxc.common.getVersionName
import com.melbebex.jxcapp.jxc.common.isPhoneNumber
import com.melbebex.jxcapp.jxc.common.saveUser
import com.melbebex.jxcapp.jxc.common.clearSession
import com.melbebex.jxcapp.jxc.common.showUpdateDialog
import com.melbebex.jxcapp.jxc.login.password.RetrievePasswordActivity
import com.melbebex.jxcapp.jxc.login.registered.RegisteredActivity
import com.melbebex.jxcapp.jxc.login.registered.SelectRegisteredTypeActivity
import com.melbebex.jxcapp.jxc.main.MainActivity
import com.hyphenate.helpdesk.R as HelpdeskR
import app.core.client.module.login.contract.LoginPresenter
import app.core.client.module.login.contract.LoginView
import app.core.library.base.util.DialogHelper
import app.core.library.base.util.RxBus
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_login.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions
import java.util.LinkedHashMap

/**
 * Acts as the LoginView for LoginPresenter, so the presenter drives the screen through the
 * override callbacks below, and as the EasyPermissions callback target for the update permissions.
 */
class  LoginActivity : BaseActivity<LoginPresenter>(), LoginView, EasyPermissions.PermissionCallbacks {
    override fun getLayoutId(): Int = R.layout.activity_login
    override fun initViews() {
    }

    /**
     * Holds the running resend countdown, so a new countdown can dispose the previous one and
     * onDestroy can stop it.
     */
    private var countdownDisposable: Disposable? = null
    /**
     * Holds the RxBus subscription from subscribeFinishEvent and is disposed in onDestroy.
     */
    private var eventDisposable: Disposable? = null
    /**
     * Set from the "exit" intent extra in initialize, defaulting to 0; only the value 1 shows the
     * dialog.
     */
    private var exitFlag: Int? = null

    /**
     * Slides the password layout left by its own width plus 46 dp over 300 ms, moving it past the
     * left edge; with a width of 300 px at density 2 the offset is 300 + 92 = 392 px. The width is
     * read at call time, so it is only meaningful after layout.
     */
    private fun animatePwdLayoutOut() {
        val distance = pwd_login_layout.width + dip(46);
        val animator = ObjectAnimator.ofFloat(pwd_login_layout, "translationX", 0F, -distance.toFloat());
        animator.duration = 300
        animator.start()
    }

    /**
     * Reverses animatePwdLayoutOut, starting from the same off-screen offset and ending at 0, so
     * the layout returns to its place.
     */
    private fun animatePwdLayoutIn() {
        val distance = pwd_login_layout.width + dip(46);
        val animator = ObjectAnimator.ofFloat(pwd_login_layout, "translationX", -distance.toFloat(), 0F);
        animator.duration = 300
        animator.start()
    }

    /**
     * The presenter answers through onUpdateInfo; this runs once at startup and again after both
     * storage permissions are granted.
     */
    private fun requestVersionCheck() {
        val params = LinkedHashMap<String, Any>();
        params["versionNum"] = getVersionName(this)
        params["deviceType"] = "1"
        mPresenter?.checkVersion(params)
    }

    /**
     * Called once from initialize; every button goes through clickWithTrigger rather than a plain
     * click listener.
     */
    private fun bindClickListeners() {
        //一键体验
        experience_account_btn.clickWithTrigger { loginWithExperienceAccount() };
        //登录
        login_btn.clickWithTrigger { doLogin() };


        //找回密码
        find_pwd_text_view.clickWithTrigger {
            startActivity<RetrievePasswordActivity>()
        };

        //发送短信密码

        send_code_text_view.clickWithTrigger {
            requestSmsCode()
        };

        //免费注册
        free_registered_text_view.clickWithTrigger {
            startActivity<RegisteredActivity>()
        };

        //密码登录和验证码登录切换
        change_login_type_cb.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                change_login_type_cb.text = getString(R.string.verify_code_login);
                animatePwdLayoutIn();
            } else {
                change_login_type_cb.text = getString(R.string.pwd_login);
                animatePwdLayoutOut();
            }
        }

        // Swaps the transformation method to show or mask the password, and then moves the cursor
        // to the end, because a transformation change would otherwise leave it elsewhere.
        eye_check_box.setOnCheckedChangeListener { compoundButton, b ->
            // 显示密码框是否选中,选中则显示密码
            if (b) {
                pwd_edit_text.transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                pwd_edit_text.transformationMethod = PasswordTransformationMethod.getInstance()
            }
            pwd_edit_text.postInvalidate()
            // 切换后将光标置为最后
            pwd_edit_text.setSelection(pwd_edit_text.text.toString().length)
        }

        phone_num_edit_text.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val phone = s.toString()

                // Validation only runs when the trimmed text is exactly 11 characters, so deleting
                // one digit after a red warning leaves the text red until it is 11 characters long
                // again.
                if (phone.trim().length == 11) {
                    if (!phone.isPhoneNumber()) {
                        phone_num_edit_text.setTextColor(ContextCompat.getColor(this@LoginActivity, R.color.red_font_DB3030))
                        Toast.makeText(this@LoginActivity, "手机号码格式错误", Toast.LENGTH_SHORT).show()
                    } else {
                        phone_num_edit_text.setTextColor(ContextCompat.getColor(this@LoginActivity, R.color.black_font_333333))
                    }
                }

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }
        })
    }


    /**
     * Logs in through presenter.login with a fixed account, skipping the field checks that doLogin
     * applies; the outcome arrives through the presenter callbacks.
     */
    private fun loginWithExperienceAccount() {
        val params = LinkedHashMap<String, Any>()
        params["deviceType"] = 1
        params["loginname"] = "13000000000"
        params["password"] = "<experience-password>"
        mPresenter?.login(params)
    }

    /**
     * Rejects an empty or malformed phone before asking the presenter for a code; on success
     * onSendCodeSuccess starts the 60-second countdown.
     */
    private fun requestSmsCode() {
        val phone = phone_num_edit_text.text.toString();
        if (phone.isEmpty()) {
            toast(getString(R.string.phone_can_not_be_empty));
            return;
        } else if (!phone.isPhoneNumber()) {
            toast(getString(R.string.phone_num_error));
            return;
        }
        val params = LinkedHashMap<String, String>();
        params["phoneNo"] = phone;
        mPresenter?.sendSmsCode(params);
    }

    /**
     * Closes this screen when any code posts the string "finish_login_act" on RxBus; observing on
     * the main thread keeps finish() on the UI thread, and other strings are ignored.
     */
    private fun subscribeFinishEvent() {
        eventDisposable = RxBus.instance.toObservable(String::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<String?> {
                    override fun accept(t: String?) {
                        if (t == "finish_login_act") {
                            finish()
                        }
                    }
                })
    }

    /**
     * Null messages are dropped silently here and in showToast and showWarning.
     */
    override fun showMessage(message: String?) {
        if (message != null) {
            toast(message);
        }

    }

    override fun onFailure(message: String?) {
    }

    /**
     * Checks run in order: empty phone, phone format, then the password in password mode or the
     * code in code mode. Only the field for the current mode is sent, so a code typed while in
     * password mode is ignored.
     */
    private fun doLogin() {
        val phone = phone_num_edit_text.text.toString();
        val pwd = pwd_edit_text.text.toString();
        val code = code_edit_text.text.toString();
        if (phone.isEmpty()) {
            toast(R.string.phone_can_not_be_empty);
            return;
        } else if (!phone.isPhoneNumber()) {
            toast(R.string.phone_num_error);
            return;
        } else if (change_login_type_cb.isChecked) {
            //密码登录
            if (pwd.isEmpty()) {
                toast(getString(R.string.password_cant_not_be_empty));
                return;
            }
        } else if (code.isEmpty()) {
            toast(getString(R.string.code_can_not_be_empty));
            return;
        }
        val params = LinkedHashMap<String, Any>();
        params["deviceType"] = 1;
        params["loginname"] = phone;
        if (change_login_type_cb.isChecked) {
            params["password"] = pwd;
        } else {
            params["messageCode"] = code;
        }
        mPresenter?.loginWithCode(params)
    }

    /**
     * Each value t that countdown(60) emits is shown as the resend label followed by t and "s",
     * and the view is not clickable meanwhile; on completion it becomes clickable and shows the
     * original text again.
     */
    private fun startCountdown() {
        countdown(60).subscribe(object : Observer<Long> {
            override fun onComplete() {
                send_code_text_view.isClickable = true;
                send_code_text_view.text = getString(R.string.send_verify_code);
            }

            override fun onSubscribe(d: Disposable) {
                // Disposes any earlier countdown before storing the new one, so two timers never
                // write to the same label.
                countdownDisposable?.dispose()
                countdownDisposable = d;
            }

            @SuppressLint("SetTextI18n")
            override fun onNext(t: Long) {
                send_code_text_view.isClickable = false;
                send_code_text_view.text = getString(R.string.send_verify_code_again) + t + "s";
            }

            override fun onError(e: Throwable) {
            }
        })
    }

    override fun onDestroy() {
        // Both subscriptions are released before super.onDestroy, so no callback touches views
        // after the activity is gone.
        countdownDisposable?.dispose()
        eventDisposable?.dispose()
        super.onDestroy()
    }

    override fun getToolbarView(): View? {
        return null
    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<out String>,
            grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }


    override fun showToast(message: String?) {
        if (message != null) {
            toast(message)
        }
    }

    override fun showWarning(message: String?) {
        if (message != null) {
            toast(message)
        }
    }

    override fun createPresenter(): LoginPresenter {
        return LoginPresenter(this)
    }

    override fun onSendCodeSuccess() {
        startCountdown()
        toast(getString(R.string.send_code_success));
    }

    override fun onLoginSuccess(data: User?) {
        saveUser(data);
        startActivity<MainActivity>()
        finish()
    }

    /**
     * When toAddStore is 1 the user is sent to SelectRegisteredTypeActivity with the user id,
     * without saving the user or finishing this screen; any other value, including null data,
     * saves the user and goes to MainActivity like onLoginSuccess.
     */
    override fun onLoginResult(data: User?) {
        if (data?.toAddStore == 1) {
            startActivity<SelectRegisteredTypeActivity>("user_id" to data?.userInfo?.userId);

        } else {
            saveUser(data);
            startActivity<MainActivity>();
            finish();
        }
    }

    /**
     * A single shared listener for the exit dialog's positive button: it clears the session and
     * then dismisses the dialog.
     */
    object DismissListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface?, i: Int) {
            clearSession()
            di?.dismiss()
        }

    }

    /**
     * Listeners and the bus subscription are set up before the optional exit dialog and the
     * version check. The button colour is set after show(), because getButton only returns the
     * button once the dialog is shown.
     */
    override fun initialize(b: Bundle?) {
        exitFlag = intent.getIntExtra("exit", 0);
        bindClickListeners();
        subscribeFinishEvent();
        if (exitFlag == 1) {
            val dialog = DialogHelper.create(this)
            dialog?.setButton(AlertDialog.BUTTON_POSITIVE, "确定", DismissListener)
            dialog?.show()
            dialog?.getButton(AlertDialog.BUTTON_POSITIVE)?.let {
                it.setTextColor(ContextCompat.getColor(this, HelpdeskR.color.colorAccent))
            }
        }
        requestVersionCheck();
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        // Code 10000 matches the request made in onUpdateInfo; the check is repeated only when the
        // granted list holds two entries.
        if (requestCode == 10000) {
            if (perms.size == 2) {
                //权限申请成功
                requestVersionCheck();
            }
        }
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        // Any denial under code 10000 shows a dialog that leads to the app settings, with the
        // rationale explaining that updating needs storage access.
        if (requestCode == 10000) {
            AppSettingsDialog.Builder(this).apply {
                setTitle(getString(R.string.tips))
                setPositiveButton(getString(R.string.define));
                setNegativeButton(getString(R.string.cancel));
                setRationale(getString(R.string.refused_update_app_needs))
            }.build().show();
        }
    }

    /**
     * The early returns let the update go ahead only when data and versionInfo are present,
     * goUpdate and isTips() are both 1, and apkPath is not empty. A missing versionNum or context
     * becomes an empty string before showUpdateDialog is called, and isForce() == 1 makes the
     * update forced.
     */
    override fun onUpdateInfo(data: UpdateInfo?) {
        if (data == null) return;
        if (data.goUpdate != 1) return;
        if (data.isTips() != 1) return;
        if (data.versionInfo === null) return;
        val apkPath = data.versionInfo!!.apkPath
        if (apkPath.isNullOrEmpty()) {
            return;
        }
        if (EasyPermissions.hasPermissions(
                        this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                )
        ) {
            val forceFlag = data.isForce() == 1;
            val version = data.versionInfo!!.versionNum ?: "";
            val contentUpdate = data.versionInfo!!.context ?: ""
            showUpdateDialog(
                    this,
                    forceFlag,
                    apkPath,
                    version,
                    contentUpdate
            );

        } else {
            //没有下载权限
            EasyPermissions.requestPermissions(
                    this,
                    getString(R.string.update_app_needs),
                    10000,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            )
        }
    }

}
