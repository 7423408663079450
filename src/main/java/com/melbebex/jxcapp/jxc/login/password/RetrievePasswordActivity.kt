/*
 * Runs a two-step password recovery screen: the user enters a phone number and asks for a
 * verification code, submits that code, and then sets a new password. Each button checks its input
 * locally, puts the request fields in a LinkedHashMap and passes it to the presenter. The
 * presenter answers through the view callbacks, such as onSendCodeSuccess, onVerifySuccess and
 * onModifySuccess. userId links the two steps: onVerifySuccess fills it and the password reset
 * sends it, so the reset only carries an id after a successful verification. The resend countdown
 * is held in disposable and released in onDestroy.
 */
package com.melbebex.jxcapp.jxc.login.password

import android.animation.Animator
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast

import androidx.core.content.ContextCompat

import app.main.client.user.password.contract.RetrievePasswordPresenter
import app.main.client.user.password.contract.RetrievePasswordView
import app.main.library.base.util.DisplayUtils
import com.melbebex.android.jxc.R
import com.melbebex.jxc.library.base.BaseActivity
import com.melbebex.jxcapp.jxc.common.checkPasswordRule
import com.melbebex.jxcapp.jxc.common.checkPhoneNum
import com.melbebex.jxcapp.jxc.common.countdown

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_retrieve_password.*

import java.util.LinkedHashMap

/**
 * 找回密码
 */
class RetrievePasswordActivity : BaseActivity<RetrievePasswordPresenter>(), RetrievePasswordView {

    /**
     * Holds the running countdown subscription. onSubscribe disposes the previous one first, so
     * repeated sends never leave two timers writing to the same text view.
     */
    private var disposable: Disposable? = null

    /**
     * 用户id，用于校验验证码结果的判定取值
     */
    private var userId = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_retrieve_password
    }

    override fun initData() {
    }

    override fun initView(savedInstanceState: Bundle?) {
        getTitleTextView()?.text = getString(R.string.retrieve_pwd)
        bindClickListeners()
    }

    override fun getEmptyView(): View? {
        return null
    }

    override fun createPresenter(): RetrievePasswordPresenter {
        return RetrievePasswordPresenter(this)
    }

    /**
     * 启动倒计时
     */
    private fun startCountdown() {
        // Each value the countdown emits is shown as the remaining seconds. The send button stays
        // unclickable until the stream completes.
        countdown(60).subscribe(object : Observer<Long> {

            override fun onSubscribe(d: Disposable) {
                disposable?.dispose()
                disposable = d
            }

            /**
             * 更新界面
             */
            @SuppressLint("SetTextI18n")
            override fun onNext(t: Long) {
                // Turning clicks off on every tick stops another code request during the
                // countdown. For example, a value of 42 shows the resend label followed by "42s".
                send_code_text_view.isClickable = false
                send_code_text_view.text = getString(R.string.send_verify_code_again) + "${t}s"
            }

            override fun onComplete() {
                // Completion gives back the click and the original label, so a new code can be
                // requested.
                send_code_text_view.isClickable = true
                send_code_text_view.text = getString(R.string.send_verify_code)
            }

            override fun onError(e: Throwable) {
            }
        })
    }

    private fun bindClickListeners() {
        //发送验证码按钮点击监听
        send_code_text_view.setOnClickListener {
            requestVerifyCode()
        }

        //下一步按钮点击监听
        next_step_btn.setOnClickListener {
            submitVerifyCode()
        }

        //提交新密码按钮点击监听
        commit_pwd_btn.setOnClickListener {
            submitNewPassword()
        }

        //手机号码输入框监听
        phone_num_edit_text.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The format check runs only when exactly 11 trimmed characters are present, so
                // partly typed input is never flagged. A valid number turns the text back to the
                // normal color after an earlier red warning.
                if (s.toString().trim().length == 11) {
                    if (!checkPhoneNum(s.toString())) {
                        phone_num_edit_text.setTextColor(ContextCompat.getColor(this@RetrievePasswordActivity, R.color.red_font_DB3030))
                        Toast.makeText(this@RetrievePasswordActivity, "手机号码格式错误", Toast.LENGTH_SHORT).show()
                    } else {
                        phone_num_edit_text.setTextColor(ContextCompat.getColor(this@RetrievePasswordActivity, R.color.black_font_333333))
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
    }

    /**
     * 请求发送验证码
     */
    private fun requestVerifyCode() {
        val phoneText = phone_num_edit_text.text.toString()
        // The empty check comes before the format check. Either failure shows a toast and returns
        // without calling the presenter.
        if (phoneText.isEmpty()) {
            Toast.makeText(this, R.string.phone_can_not_be_empty, Toast.LENGTH_SHORT).show()
            return
        } else if (!checkPhoneNum(phoneText)) {
            Toast.makeText(this, R.string.phone_num_error, Toast.LENGTH_SHORT).show()
            return
        }
        val params = LinkedHashMap<String, String>()
        // The send request keys the number as phoneNo, while the verification request uses
        // loginname.
        params["phoneNo"] = phoneText
        presenter?.codeSend(params)
    }

    /**
     * 提交验证码
     */
    private fun submitVerifyCode() {
        val phoneText = phone_num_edit_text.text.toString()
        val codeText = code_edit_text.text.toString()

        // Checks run in order: phone empty, phone format, then code empty. The first failure stops
        // the submit.
        if (phoneText.isEmpty()) {
            Toast.makeText(this, R.string.phone_can_not_be_empty, Toast.LENGTH_SHORT).show()
            return
        } else if (!checkPhoneNum(phoneText)) {
            Toast.makeText(this, R.string.phone_num_error, Toast.LENGTH_SHORT).show()
            return
        } else if (codeText.isEmpty()) {
            Toast.makeText(this, R.string.code_can_not_be_empty, Toast.LENGTH_SHORT).show()
            return
        }

        val params = LinkedHashMap<String, Any>()
        params["loginname"] = phoneText
        params["messageCode"] = codeText
        presenter?.verifyCode(params)
    }

    /**
     * 进入动画，式设置密码界面从右到左滑入
     */
    fun showSettingLayout() {
        val width = setting_layout.width
        // The panel starts one layout width plus the horizontal margin to the right of its resting
        // place and slides to translationX 0. For example, a 1000 px panel with a 32 px margin
        // starts at 1032 and takes 300 ms.
        val viewList = ObjectAnimator.ofFloat(setting_layout, "translationX", width.toFloat() + DisplayUtils.getHorizontalMargin(this), 0f)
        viewList.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {

            }

            override fun onAnimationEnd(animation: Animator?) {
                // The step label is recolored only after the slide finishes.
                setting_pwd_text.setTextColor(ContextCompat.getColor(this@RetrievePasswordActivity, R.color.blue_font_537FB7))
            }

            override fun onAnimationCancel(animation: Animator?) {

            }

            override fun onAnimationStart(animation: Animator?) {
                //动画开始的时候立即将布局显示出来，为上方的动画提供"出场地"
                setting_layout.visibility = View.VISIBLE
            }
        })
        viewList.duration = 300
        viewList.start()
    }

    /**
     * 提交新密码
     */
    private fun submitNewPassword() {
        val pwdFirstText = pwd_first_edit.text.toString()
        val pwdSecondText = pwd_second_edit.text.toString()

        // Only the first field is checked against the password rule. The second field only has to
        // match it exactly.
        if (pwdFirstText.isEmpty()) {
            Toast.makeText(this, R.string.password_cant_not_be_empty, Toast.LENGTH_SHORT).show()
            return
        } else if (!checkPasswordRule(pwdFirstText)) {
            Toast.makeText(this, getString(R.string.password_rule), Toast.LENGTH_SHORT).show()
            return
        } else if (pwdFirstText != pwdSecondText) {
            Toast.makeText(this, getString(R.string.password_is_not_same), Toast.LENGTH_SHORT).show()
            return
        }

        val params = LinkedHashMap<String, Any>()
        params["newPassword"] = pwdFirstText
        // This is an empty string unless onVerifySuccess has delivered a non-null id.
        params["userId"] = userId
        presenter?.resetPassword(params)
    }

    override fun onSendCodeSuccess() {
        // The countdown starts only after the presenter confirms the send, so a failed request
        // leaves the button usable at once.
        startCountdown()
        Toast.makeText(this@RetrievePasswordActivity, R.string.send_code_success, Toast.LENGTH_SHORT).show()
    }

    override fun showVerifyError(msg: String?) {
        if (msg != null) {
            Toast.makeText(this@RetrievePasswordActivity, msg, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onVerifySuccess(userId: String?) {
        // A null id keeps the previous value, but the screen still moves on to the password step.
        if (userId != null) {
            this.userId = userId
        }
        // The verification panel is hidden before the settings panel slides into its place.
        verify_layout.visibility = View.GONE
        showSettingLayout()
    }

    override fun onModifySuccess() {
        Toast.makeText(this@RetrievePasswordActivity, getString(R.string.modify_password_success), Toast.LENGTH_SHORT).show()
        // After a successful reset the screen closes, which ends the flow.
        finish()
    }

    override fun showError(msg: String?) {
        if (msg != null) {
            Toast.makeText(this@RetrievePasswordActivity, msg, Toast.LENGTH_SHORT).show()
        }
    }

    override fun showMessage(msg: String?) {
        if (msg != null) {
            Toast.makeText(this@RetrievePasswordActivity, msg, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onDestroy() {
        // Disposing before super.onDestroy stops countdown ticks from touching views once the
        // activity is being torn down.
        disposable?.dispose()
        super.onDestroy()
    }
}
