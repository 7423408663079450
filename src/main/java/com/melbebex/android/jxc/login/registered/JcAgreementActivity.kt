package com.melbebex.android.jxc.login.registered

import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import base.BaseActivity
import base.BasePresenter
import com.melbebex.android.jxc.R
import org.jetbrains.anko.startActivity
import compat.ColorCompat

class JcAgreementActivity : BaseActivity<BasePresenter>() {

    override fun initData(savedInstanceState: Bundle?) {
        titleView?.text = getString(R.string.service_agreement)

        val fullText = getString(R.string.jc_agreement)
        val specificText = getString(R.string.jc_privacy_protection)
        // The span starts one character before the matched privacy text and ends 9 characters
        // after the match start. For example, with a match at index 20 it covers indices 19 to 28,
        // since the end is exclusive.
        val beginPosition = fullText.indexOf(specificText)
        val endPosition = beginPosition + 9
        val spannableString = SpannableString(fullText)
        val clickableSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                startActivity<JcPrivacyProtectionActivity>()
            }
        }
        spannableString.setSpan(
            ForegroundColorSpan(ColorCompat.getColor(this, R.color.colorPrimary)),
            beginPosition - 1, endPosition,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )//部分字体颜色
        spannableString.setSpan(clickableSpan, beginPosition - 1, endPosition, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan, so the
        // link would not open.
        findViewById<AppCompatTextView>(R.id.tv).movementMethod = LinkMovementMethod.getInstance()
        findViewById<AppCompatTextView>(R.id.tv).text = spannableString
    }

    override fun createPresenter(): BasePresenter? = null

    override fun getLayoutId() = R.layout.activity_jc_agreement

    override fun onRetry2() {

    }

    override fun getLoadSirView(): View? = null

}
