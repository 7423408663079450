/*
 * Shows the privacy-protection text under its own title, reusing the agreement layout and its
 * content_text view; JcAgreementActivity opens it from its tappable phrase.
 */
package com.melbebex.jxcapp.jxc.login.registered

import android.os.Bundle
import android.view.View

import com.melbebex.android.jxc.R
import com.melbebex.jxc.library.base.BaseActivity

import app.jxc.lib.base.presenter.ActivityPresenter

import kotlinx.android.synthetic.main.activity_jc_agreement.*

class JcPrivacyProtectionActivity : BaseActivity<ActivityPresenter>() {

    override fun createPresenter(): ActivityPresenter? = null

    override fun getLayoutId(): Int = R.layout.activity_jc_agreement

    override fun getLoadServiceView(): View? = null

    override fun initData() {}

    override fun init(bundle: Bundle?) {
        getTitleTextView()?.setText(getString(R.string.jc_privacy_protection))
        content_text.text = getString(R.string.privacy_protection)
    }
}
