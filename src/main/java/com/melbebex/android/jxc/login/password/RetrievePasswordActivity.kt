/*
 * Runs a three-step password recovery screen. The user enters a phone number and asks for a code
 * (sendCode), then submits phone plus code (verifyCode). When the presenter answers through
 * onUserIdReceived, the phone section is hidden, the new-password section slides in, and its form
 * sends the new password with the stored userId (submitPassword). Input is checked locally before
 * every presenter call, and a failed check shows a short toast and returns without calling the
 * presenter. A successful send starts countdown(60), whose Disposable is kept in a field and
 * disposed in onDestroy.
 */
package com.melbebex.android.jxc.login.password

import android.animation.Animator
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.common.countdown
import com.melbebex.android.jxc.common.isPhoneNumber
import com.melbebex.android.jxc.common.isValidPassword
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_retrieve_password.*
import util.DensityUtil
import password.RetrievePasswordPresenter
import password.RetrievePasswordView
import base.BaseActivity

class RetrievePasswordActivity : BaseActivity<RetrievePasswordPresenter>(), RetrievePasswordView {
    /**
     * Holds only the countdown subscription; onSubscribe disposes any earlier one before replacing
     * it, so a second successful send restarts the timer rather than running two at once.
     */
    private var disposable: Disposable? = null
    /**
     * Set only by onUserIdReceived when the id is non-null; submitNewPassword sends whatever it
     * holds at that moment.
     */
    private var userId: String = ""
    override fun getLayoutId(): Int {
        return R.layout.activity_retrieve_password
    }

    override fun onRetry2() {
    }

    override fun getLoadSirView(): View? {
        return null
    }

    /**
     * Null messages are skipped without a toast; showToastMessage and showResetError below follow
     * the same rule.
     */
    override fun showMessage(message: String?) {
        message?.run {
            Toast.makeText(this@RetrievePasswordActivity, this, Toast.LENGTH_SHORT).show()
        }
    }

    override fun showToastMessage(message: String?) {
        message?.run {
            Toast.makeText(this@RetrievePasswordActivity, this, Toast.LENGTH_SHORT).show()
        }
    }

    override fun showResetError(msg: String?) {
        msg?.run {
            Toast.makeText(this@RetrievePasswordActivity, msg, Toast.LENGTH_SHORT).show()
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        titleView?.text = getString(R.string.retrieve_pwd)
        initListeners()
    }

    /**
     * Called by the presenter after a code send succeeds, which is the only path that starts the
     * resend countdown.
     */
    override fun onSendCodeSuccess() {
        startCountdown()
        Toast.makeText(this@RetrievePasswordActivity, R.string.send_code_success, Toast.LENGTH_SHORT).show()
    }

    override fun onResetSuccess() {
        Toast.makeText(this@RetrievePasswordActivity, getString(R.string.modify_password_success), Toast.LENGTH_SHORT).show()
        finish()
    }

    /**
     * A null id leaves the stored userId unchanged, but the phone section is still hidden and the
     * password form still slides in.
     */
    override fun onUserIdReceived(userId: String?) {
        userId?.run { this@RetrievePasswordActivity.userId = this }
        ll_phoneNum.visibility = View.GONE
        showSlideInAnimation()
    }

    // Slides the new-password layout in from beyond the right edge
    private fun showSlideInAnimation() {
        val width = ll_retrieve.width
        // The start offset is the layout width plus the screen width, e.g. a 1000 px layout on a
        // 1080 px screen starts at 2080 and moves to 0 over 300 ms, beyond the right edge wherever
        // it sits; before layout the width reads 0, leaving only the screen width.
        val translationX = ObjectAnimator.ofFloat(ll_retrieve, "translationX", width.toFloat() + DensityUtil.getScreenWidth(this), 0f)
        translationX.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {
            }

            override fun onAnimationEnd(animation: Animator?) {
                tv_verifyCode.setTextColor(ContextCompat.getColor(this@RetrievePasswordActivity, R.color.blue_font_537FB7))
            }

            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationStart(animation: Animator?) {
                // Visibility is switched on only here, so the layout stays hidden until its slide
                // actually begins.
                ll_retrieve.visibility = View.VISIBLE
            }

        })
        translationX.duration = 300
        translationX.start()

    }

    private fun initListeners() {
        tv_retrievePwd.setOnClickListener {
            requestVerifyCode()
        }
        btn_nextStep.setOnClickListener {
            verifyCode()
        }
        tv_submitNewPwd.setOnClickListener {
            submitNewPassword()
        }
        edit_phone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // The check runs only at exactly 11 trimmed characters; other lengths leave the
                // colour alone, so a number shown in red stays red until it is edited back to 11
                // valid characters.
                if (s.toString().trim().length == 11) {
                    if (!s.toString().isPhoneNumber()) {
                        edit_phone.setTextColor(ContextCompat.getColor(this@RetrievePasswordActivity, R.color.red_font_DB3030))
                        Toast.makeText(this@RetrievePasswordActivity, "手机号码格式错误", Toast.LENGTH_SHORT).show()
                    } else {
                        edit_phone.setTextColor(ContextCompat.getColor(this@RetrievePasswordActivity, R.color.black_font_333333))
                    }
                }
            }

        })
    }

    override fun createPresenter(): RetrievePasswordPresenter {
        return RetrievePasswordPresenter(this)
    }

    private fun requestVerifyCode() {
        // The text is not trimmed here, so spaces reach the isEmpty and isPhoneNumber checks as
        // typed.
        val phone = edit_phone.text.toString()
        if (phone.isEmpty()) {
            Toast.makeText(this@RetrievePasswordActivity, R.string.phone_can_not_be_empty, Toast.LENGTH_SHORT).show()
            return
        }
        if (!phone.isPhoneNumber()) {
            Toast.makeText(this@RetrievePasswordActivity, R.string.phone_num_error, Toast.LENGTH_SHORT).show()
            return
        }
        val param = LinkedHashMap<String, String>()
        param["phoneNo"] = phone
        presenter?.sendCode(param)
    }

    /**
     * Repeats the phone checks of requestVerifyCode and adds a non-empty code; the phone is sent
     * under loginname here, but under phoneNo in the send request.
     */
    private fun verifyCode() {
        val phone = edit_phone.text.toString()
        val code = edit_code.text.toString()
        if (phone.isEmpty()) {
            Toast.makeText(this@RetrievePasswordActivity, R.string.phone_can_not_be_empty, Toast.LENGTH_SHORT).show()
            return
        }
        if (!phone.isPhoneNumber()) {
            Toast.makeText(this@RetrievePasswordActivity, R.string.phone_num_error, Toast.LENGTH_SHORT).show()
            return
        }
        if (code.isEmpty()) {
            Toast.makeText(this@RetrievePasswordActivity, R.string.code_can_not_be_empty, Toast.LENGTH_SHORT).show()
            return
        }
        val param = LinkedHashMap<String, Any>()
        param["loginname"] = phone
        param["messageCode"] = code
        presenter?.verifyCode(param)
    }

    /**
     * Checks run in order (empty, then isValidPassword, then match), so only the first failure is
     * reported; confirmPwd is only compared with pwd and is never validated on its own.
     */
    private fun submitNewPassword() {
        val pwd = edit_new_pwd.text.toString()
        val confirmPwd = edit_confirm_pwd.text.toString()
        if (pwd.isEmpty()) {
            Toast.makeText(this, R.string.password_cant_not_be_empty, Toast.LENGTH_SHORT).show()
            return
        }
        if (!isValidPassword(pwd)) {
            Toast.makeText(this, getString(R.string.password_rule), Toast.LENGTH_SHORT).show()
            return
        }

        if (pwd != confirmPwd) {
            Toast.makeText(this, getString(R.string.password_is_not_same), Toast.LENGTH_SHORT).show()
            return
        }
        val param = LinkedHashMap<String, Any>()
        param["newPassword"] = pwd
        param["userId"] = userId
        presenter?.submitPassword(param)

    }

    private fun startCountdown() {
        // Each emission disables the button and appends the value with "s", e.g. t = 42 gives the
        // resend text followed by 42s; completion makes it clickable again and restores the
        // original label.
        countdown(60)
                .subscribe(
                        object : Observer<Long> {
                            @SuppressLint("SetTextI18n")
                            override fun onNext(t: Long) {
                                tv_retrievePwd.isClickable = false
                                tv_retrievePwd.text = getString(R.string.send_verify_code_again) + "${t}s"
                            }

                            override fun onComplete() {
                                tv_retrievePwd.isClickable = true
                                tv_retrievePwd.text = getString(R.string.send_verify_code)
                            }

                            override fun onSubscribe(d: Disposable) {
                                // Disposing before storing the new handle keeps only one live
                                // countdown.
                                disposable?.dispose()
                                disposable = d
                            }

                            override fun onError(e: Throwable) {
                            }
                        }
                )
    }

    override fun onDestroy() {
        // Disposing before super.onDestroy stops further countdown callbacks from updating views
        // of the closing activity.
        disposable?.dispose()
        super.onDestroy()
    }

}
