/*
 * Shows the service agreement text and turns the privacy protection phrase inside it into a
 * coloured link that opens JcPrivacyProtectionActivity. The phrase is found with indexOf across
 * the two string resources, and the colour span and the click span cover the same range.
 */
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
        // The span takes one character either side of the matched privacy text, its 《》 marks;
        // a text without the phrase gets no span.
        val beginPosition = fullText.indexOf(specificText)
        // Example: a phrase of length 4 found at index 5 gives end 10 and start 4, so the span is
        // [4, 10). minOf keeps the end inside the text when the phrase closes it.
        val endPosition = minOf(beginPosition + specificText.length + 1, fullText.length)
        val spannableString = SpannableString(fullText)
        val clickableSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                startActivity<JcPrivacyProtectionActivity>()
            }
        }
        if (beginPosition >= 0) {
            // maxOf stops the start from going below 0 when the phrase opens the text.
            spannableString.setSpan(
                ForegroundColorSpan(ColorCompat.getColor(this, R.color.colorPrimary)),
                maxOf(beginPosition - 1, 0), endPosition,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )//部分字体颜色
            spannableString.setSpan(clickableSpan, maxOf(beginPosition - 1, 0), endPosition, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        // LinkMovementMethod is needed for the ClickableSpan to receive taps.
        findViewById<AppCompatTextView>(R.id.tv).movementMethod = LinkMovementMethod.getInstance()
        findViewById<AppCompatTextView>(R.id.tv).text = spannableString
    }

    override fun createPresenter(): BasePresenter? = null

    override fun getLayoutId() = R.layout.activity_jc_agreement

    override fun onRetry2() {

    }

    override fun getLoadSirView(): View? = null

}
