/*
 * Registration screen where the user enters a phone number, requests an SMS code, sets a password
 * and submits. Input is checked locally before string-keyed maps are passed to the presenter's
 * sendVerifyCode and register calls. The presenter answers through the four RegisteredView
 * callbacks. A successful code request starts countDown(60), which keeps the send button disabled
 * while it runs; its subscription is held in disposable so that a new countdown replaces the old
 * one and onDestroy releases it. A successful registration opens SelectRegisteredTypeActivity with
 * the new user id and closes this screen.
 */
package com.melbebex.jxcapp.jxc.login.registered

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.melbebex.android.jxc.R
import com.melbebex.jxc.library.base.BaseActivity
import com.melbebex.jxcapp.jxc.bean.UserInfo
import com.melbebex.jxcapp.jxc.common.click
import com.melbebex.jxcapp.jxc.common.countDown
import com.melbebex.jxcapp.jxc.common.isPasswordValid
import com.melbebex.jxcapp.jxc.common.isPhoneNumber
import com.melbebex.jxcapp.jxc.login.login.LoginActivity

import app.jxc.main.mvp.login.registered.RegisteredPresenter
import app.jxc.main.mvp.login.registered.RegisteredView

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_registered.*

import org.jetbrains.anko.startActivity

class RegisteredActivity : BaseActivity<RegisteredPresenter>(), RegisteredView {

    /**
     * The current countdown subscription. It is swapped in onSubscribe and disposed in onDestroy
     * so that the timer stops writing to send_code_text_view once the screen is gone.
     */
    private var disposable: Disposable? = null

    override fun createPresenter(): RegisteredPresenter = RegisteredPresenter(this)

    override fun getLayoutId(): Int = R.layout.activity_registered

    override fun getLoadServiceView(): View? = null

    override fun initData() {}

    override fun init(bundle: Bundle?) {
        getTitleTextView()?.setText(getString(R.string.registered))
        setupListeners()
    }

    fun setupListeners() {
        next_step_btn.setOnClickListener {
            // 提交注册
            submitRegister()
        }

        login_now_text.setOnClickListener {
            startActivity<LoginActivity>()
        }

        send_code_text_view.setOnClickListener {
            // 请求验证码
            requestVerifyCode()
        }

        // Checked shows the password as plain text; unchecked masks it again.
        eye_check_box.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                pwd_edit_text.transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                pwd_edit_text.transformationMethod = PasswordTransformationMethod.getInstance()
            }
            pwd_edit_text.postInvalidate()
            // Puts the cursor back after the last character once the display mode changes.
            pwd_edit_text.setSelection(pwd_edit_text.text.toString().length)
        }

        jc_agreement_text.click {
            // 跳转协议页面
            startActivity<JcAgreementActivity>()
        }

        // 输入框监听
        phone_num_edit_text.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The format check runs only when the trimmed input is exactly 11 characters long.
                // Shorter or longer input keeps whatever colour it last had, so deleting a digit
                // from a number shown in red leaves it red.
                if (s.toString().trim().length == 11) {
                    if (!isPhoneNumber(s.toString())) {
                        phone_num_edit_text.setTextColor(ContextCompat.getColor(this@RegisteredActivity, R.color.red_font_DB3030))
                        Toast.makeText(this@RegisteredActivity, "手机号码格式错误", Toast.LENGTH_SHORT).show()
                    } else {
                        phone_num_edit_text.setTextColor(ContextCompat.getColor(this@RegisteredActivity, R.color.black_font_333333))
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
    }

    private fun requestVerifyCode() {
        // These are the same phone checks that validateInput makes, without the code and password
        // checks; a request goes out only for a non-empty number that passes isPhoneNumber.
        val phoneNo = phone_num_edit_text.text.toString()
        if (phoneNo.isEmpty()) {
            Toast.makeText(this, R.string.phone_can_not_be_empty, Toast.LENGTH_SHORT).show()
            return
        }

        if (!isPhoneNumber(phoneNo)) {
            Toast.makeText(this, R.string.phone_num_error, Toast.LENGTH_SHORT).show()
            return
        }

        val map = mutableMapOf<String, String>()
        map["phoneNo"] = phoneNo
        getPresenter()?.sendVerifyCode(map)
    }

    private fun submitRegister() {

        val phoneNo = phone_num_edit_text.text.toString()
        val messageCode = code_edit_text.text.toString()
        val password = pwd_edit_text.text.toString()

        if (!validateInput(phoneNo, messageCode, password)) {
            return
        }

        // The values mix Int and String, so the map is typed as <String, Any>. deviceType is
        // always 1, and the phone number travels under "loginname".
        val map = mutableMapOf<String, Any>()
        map["deviceType"] = 1
        map["loginname"] = phoneNo
        map["messageCode"] = messageCode
        map["password"] = password

        // If no presenter exists the call is skipped and the user sees no message.
        getPresenter()?.register(map)
    }

    fun startCountDown() {
        // Each onNext disables the button and shows the retry text followed by the value and "s";
        // only onComplete makes the button clickable again.
        countDown(60)
            .subscribe(object : Observer<Long> {
                override fun onComplete() {
                    send_code_text_view.isClickable = true
                    send_code_text_view.text = getString(R.string.send_verify_code)
                }

                override fun onSubscribe(d: Disposable) {
                    // Disposing the previous subscription first means a second countdown cancels
                    // the first, so two timers never write the same label.
                    disposable?.dispose()
                    disposable = d
                }

                @SuppressLint("SetTextI18n")
                override fun onNext(time: Long) {
                    send_code_text_view.isClickable = false
                    send_code_text_view.text =
                        getString(R.string.send_verify_code_again) + "${time}s"
                }

                // An error ends the stream without onComplete, so the button stays unclickable and
                // keeps the last countdown text.
                override fun onError(e: Throwable) {

                }
            })
    }

    override fun onDestroy() {
        // Disposed before super.onDestroy so that no pending tick touches views during teardown.
        disposable?.dispose()
        super.onDestroy()
    }

    override fun onSendCodeFailed(message: String?) {
        // A null message shows no toast.
        message?.let { Toast.makeText(this, it, Toast.LENGTH_SHORT).show() }
    }

    override fun onRegisterFailed(message: String?) {
        message?.let { Toast.makeText(this, it, Toast.LENGTH_SHORT).show() }
    }

    override fun onRegisterSuccess(userInfo: UserInfo?) {
        Toast.makeText(this, getString(R.string.register_success), Toast.LENGTH_SHORT).show()
        // A null userInfo sends a null "user_id" extra. finish removes this screen from the back
        // stack.
        startActivity<SelectRegisteredTypeActivity>("user_id" to userInfo?.userId)
        finish()
    }

    override fun onSendCodeSuccess() {
        // The countdown starts only after the presenter reports success, so a failed request
        // leaves the button clickable.
        startCountDown()
        Toast.makeText(this, R.string.send_code_success, Toast.LENGTH_SHORT).show()
    }

    /**
     * The checks run in a fixed order (phone empty, phone format, code empty, password empty,
     * password rule) and stop at the first failure with a single toast. For example, an empty code
     * together with an empty password shows only the code message.
     */
    fun validateInput(phoneNo: String, messageCode: String, password: String): Boolean {
        if (phoneNo.isEmpty()) {
            Toast.makeText(this, R.string.phone_can_not_be_empty, Toast.LENGTH_SHORT).show()
            return false
        }

        if (!isPhoneNumber(phoneNo)) {
            Toast.makeText(this, R.string.phone_num_error, Toast.LENGTH_SHORT).show()
            return false
        }

        if (messageCode.isEmpty()) {
            Toast.makeText(this, R.string.code_can_not_be_empty, Toast.LENGTH_SHORT).show()
            return false
        }

        if (password.isEmpty()) {
            Toast.makeText(this, R.string.password_cant_not_be_empty, Toast.LENGTH_SHORT).show()
            return false
        }

        if (!isPasswordValid(password)) {
            Toast.makeText(this, R.string.password_rule, Toast.LENGTH_SHORT).show()
            return false
        }

        return true
    }
}
