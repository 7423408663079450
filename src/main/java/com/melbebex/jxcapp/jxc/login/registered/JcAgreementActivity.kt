/*
 * Shows the service agreement text with the privacy-protection phrase tinted and tappable, and
 * opens JcPrivacyProtectionActivity when it is tapped. There is no presenter and no load-service
 * view, so init does all the work. It finds the phrase in the agreement string, lays a colour span
 * and a click span over it, and installs LinkMovementMethod so that taps reach the click span.
 */
package com.melbebex.jxcapp.jxc.login.registered

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View

import androidx.core.content.ContextCompat

import com.melbebex.android.jxc.R
import com.melbebex.jxc.library.base.BaseActivity

import app.jxc.lib.base.presenter.ActivityPresenter

import kotlinx.android.synthetic.main.activity_jc_agreement.*

import org.jetbrains.anko.startActivity

class JcAgreementActivity : BaseActivity<ActivityPresenter>() {

    override fun createPresenter(): ActivityPresenter? = null

    override fun getLayoutId(): Int = R.layout.activity_jc_agreement

    override fun getLoadServiceView(): View? = null

    override fun initData() {}

    override fun init(bundle: Bundle?) {
        getTitleTextView()?.setText(getString(R.string.service_agreement))
        val str = getString(R.string.jc_agreement)
        val scheme = getString(R.string.jc_privacy_protection)
        // indexOf gives -1 when the agreement text lacks the phrase; the spans are then skipped
        // and the text shows unstyled.
        val startIndex = str.indexOf(scheme)
        val spannableString = SpannableString(str)
        val clickSpannable = object : ClickableSpan() {
            override fun onClick(view: View) {
                startActivity<JcPrivacyProtectionActivity>()
            }
        }

        val colorSpannable = ForegroundColorSpan(ContextCompat.getColor(this, com.hyphenate.helpdesk.R.color.colorPrimary))
        // The colour span and the click span share one range, so the tinted text is exactly the
        // part that can be tapped.
        // The range takes one character either side of the phrase, its 《》 marks.
        if (startIndex >= 0) {
            // Example: a phrase of length 4 starting at index 10 gives start 9 and end 15
            // (exclusive). minOf and maxOf clamp this range when the phrase sits at the very start
            // or end of the string.
            val endIndex = minOf(startIndex + scheme.length + 1, str.length)
            spannableString.setSpan(colorSpannable, maxOf(startIndex - 1, 0), endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannableString.setSpan(clickSpannable, maxOf(startIndex - 1, 0), endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        // Without this movement method the ClickableSpan receives no taps.
        content_text.movementMethod = LinkMovementMethod.getInstance()
        content_text.text = spannableString
    }


}
