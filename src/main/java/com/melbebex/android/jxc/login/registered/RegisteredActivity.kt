/*
 * Registration screen where the user enters a phone number, an SMS code and a password, with the
 * presenter handling both the code request and the registration. requestVerifyCode checks the
 * phone and calls checkCode, whose reply comes back to onCheckSuccess, which starts countdown(60)
 * on the send button, or to onCheckError. submitRegistration runs validateInput and calls
 * fetchUserInfo, whose reply goes to onUserInfoLoaded or onUserInfoError. The countdown
 * subscription is kept in disposable, replaced on each new countdown and disposed in onDestroy.
 */
package com.melbebex.android.jxc.login.registered

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.text.method.TransformationMethod
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatEditText
import base.BaseActivity
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.UserInfo
import com.melbebex.android.jxc.common.click
import com.melbebex.android.jxc.common.countdown
import com.melbebex.android.jxc.common.isValidPassword
import com.melbebex.android.jxc.common.isPhoneNumber
import com.melbebex.android.jxc.login.login.LoginActivity
import com.melbebex.jxc.library.view.EditTextField
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import org.jetbrains.anko.startActivity
import compat.ColorCompat

class RegisteredActivity : BaseActivity<UserInfoPresenter>(), UserInfoView {
    override fun getLayoutId() = R.layout.activity_registered

    override fun getLoadSirView(): View? = null

    override fun onRetry2() {}

    override fun createPresenter() = UserInfoPresenter(this)

    /**
     * Called after a successful registration. It shows the success toast, opens
     * SelectRegisteredTypeActivity with the user id under "user_id" (null when user is null), and
     * finishes so Back does not return to the form.
     */
    override fun onUserInfoLoaded(user: UserInfo?) {

        val toast = Toast.makeText(this, getString(R.string.register_success), Toast.LENGTH_SHORT)
        toast.show()

        startActivity<SelectRegisteredTypeActivity>("user_id" to user?.userId)
        finish()

    }

    /**
     * A null message shows nothing.
     */
    override fun onUserInfoError(msg: String?) {
        msg?.let {
            val toast = Toast.makeText(this, it, Toast.LENGTH_SHORT)
            toast.show()
        }
    }

    override fun initData(savedInstanceState: Bundle?) {

        titleView?.text = getString(R.string.registered)

        bindListeners()
    }

    /**
     * Wires every control once from initData. The send and sign-in buttons route to
     * requestVerifyCode and submitRegistration.
     */
    fun bindListeners() {
        findViewById<AppCompatButton>(R.id.btn_sign_in).setOnClickListener {
            submitRegistration()
        }

        findViewById<TextView>(R.id.tv_login_now).setOnClickListener {
            startActivity<LoginActivity>()
        }

        findViewById<TextView>(R.id.send_code).setOnClickListener {
            requestVerifyCode()
        }

        // Checked shows the password as plain text; unchecked masks it again.
        findViewById<AppCompatCheckBox>(R.id.cb_password).setOnCheckedChangeListener { buttonView, isChecked ->
            val et = findViewById<EditTextField>(R.id.et_password)
            val method: TransformationMethod = if (isChecked) {
                HideReturnsTransformationMethod
                    .getInstance()
            } else {
                PasswordTransformationMethod.getInstance()
            }
            et.let {
                it.transformationMethod = method
                it.postInvalidate()
                // 切换后将EditText光标置于末尾
                val text = it.text.toString()
                it.setSelection(text.length)
            }
        }

        findViewById<TextView>(R.id.jc_agreement_text).click {
            startActivity<JcAgreementActivity>()
        }

        findViewById<EditTextField>(R.id.et_phone).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Only a trimmed length of exactly 11 is checked, and at any other length the
                // colour stays as last set. So a number turned red stays red while a digit is
                // deleted, until it is 11 long and valid again.
                if (s.toString().trim().length == 11) {
                    if (!isPhoneNumber(s.toString())) {
                        findViewById<EditTextField>(R.id.et_phone).setTextColor(
                            ColorCompat.getColor(
                                this@RegisteredActivity,
                                R.color.red_font_DB3030
                            )
                        )
                        val toast = Toast.makeText(this@RegisteredActivity, "手机号码格式错误", Toast.LENGTH_SHORT)
                        toast.show()

                    } else {
                        findViewById<EditTextField>(R.id.et_phone).setTextColor(
                            ColorCompat.getColor(
                                this@RegisteredActivity,
                                R.color.black_font_333333
                            )
                        )
                    }
                }


            }
        })
    }

    /**
     * Applies the same two phone checks as validateInput, but not the code or password checks,
     * then asks the presenter to send a code. Only onCheckSuccess starts the countdown.
     */
    fun requestVerifyCode() {
        val phone = findViewById<EditTextField>(R.id.et_phone).text.toString()
        if (phone.isEmpty()) {
            val toast = Toast.makeText(this, R.string.phone_can_not_be_empty, Toast.LENGTH_SHORT)
            toast.show()
            return
        }

        if (!isPhoneNumber(phone)) {
            val toast = Toast.makeText(this, R.string.phone_num_error, Toast.LENGTH_SHORT)
            toast.show()
            return
        }

        presenter?.checkCode(mutableMapOf("phoneNo" to phone))
    }

    fun submitRegistration() {
        val phone = findViewById<EditTextField>(R.id.et_phone).text.toString()
        val code = findViewById<AppCompatEditText>(R.id.et_verify_code).text.toString()
        val password = findViewById<EditTextField>(R.id.et_password).text.toString()
        // validateInput shows its own toast on failure, so nothing more is needed here.
        if (validateInput(phone, code, password)) {
            // The map carries the fixed deviceType value along with the phone as loginname, the
            // SMS code and the password.
            presenter?.fetchUserInfo(mutableMapOf<String, Any>("deviceType" to 1, "loginname" to phone, "messageCode" to code, "password" to password))
        }
    }

    override fun onCheckSuccess() {
        startCountdown()
        val toast = Toast.makeText(this, R.string.send_code_success, Toast.LENGTH_SHORT)
        toast.show()
    }

    override fun onCheckError(msg: String?) {
        msg?.let {
            val toast = Toast.makeText(this, it, Toast.LENGTH_SHORT)
            toast.show()
        }
    }

    /**
     * Checks run in order, and the first failure shows its single toast and returns false. For
     * example, an empty phone with an empty code reports only the phone.
     */
    fun validateInput(phone: String, code: String, password: String): Boolean {
        when {
            phone.isEmpty() -> {
                val toast = Toast.makeText(this, R.string.phone_can_not_be_empty, Toast.LENGTH_SHORT)
                toast.show()
                return false
            }
            !isPhoneNumber(phone) -> {
                val toast = Toast.makeText(this, R.string.phone_num_error, Toast.LENGTH_SHORT)
                toast.show()
                return false
            }
            code.isEmpty() -> {
                val toast = Toast.makeText(this, R.string.code_can_not_be_empty, Toast.LENGTH_SHORT)
                toast.show()
                return false
            }
            password.isEmpty() -> {
                val toast = Toast.makeText(this, R.string.password_cant_not_be_empty, Toast.LENGTH_SHORT)
                toast.show()
                return false
            }
            !isValidPassword(password) -> {
                val toast = Toast.makeText(this, R.string.password_rule, Toast.LENGTH_SHORT)
                toast.show()
                return false
            }
        }
        return true
    }

    fun startCountdown() {
        // Each value countdown(60) emits is shown after the resend label with an "s" suffix. The
        // button stays unclickable until onComplete restores its label and its clicks.
        countdown(60).subscribe(object : Observer<Long> {
            override fun onComplete() {
                findViewById<TextView>(R.id.send_code).isClickable = true
                findViewById<TextView>(R.id.send_code).text = getString(R.string.send_verify_code)
            }

            override fun onSubscribe(d: Disposable) {
                // Disposing the previous subscription first stops an older countdown from still
                // writing to the button after a new one starts.
                disposable?.dispose()
                disposable = d
            }

            @SuppressLint("SetTextI18n")
            override fun onNext(t: Long) {
                findViewById<TextView>(R.id.send_code).isClickable = false
                findViewById<TextView>(R.id.send_code).text = getString(R.string.send_verify_code_again) + t + "s"
            }

            override fun onError(e: Throwable) {

            }

        })
    }

    /**
     * The latest countdown subscription, set in onSubscribe and disposed in onDestroy.
     */
    var disposable: Disposable? = null

    override fun onDestroy() {
        // Disposing before super stops the countdown from touching views of a destroyed activity.
        disposable?.dispose()
        super.onDestroy()
    }

}
