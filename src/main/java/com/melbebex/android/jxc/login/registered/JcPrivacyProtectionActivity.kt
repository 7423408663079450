/*
 * Shows the privacy protection text under a title of the same phrase, reusing the agreement
 * layout. It has no presenter and no load-state view, so initData only fills the title and the
 * text view.
 */
package com.melbebex.android.jxc.login.registered

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import base.BaseActivity
import base.BasePresenter
import com.melbebex.android.jxc.R

class JcPrivacyProtectionActivity : BaseActivity<BasePresenter>() {

    override fun initData(savedInstanceState: Bundle?) {
        titleView?.text = getString(R.string.jc_privacy_protection)
        findViewById<AppCompatTextView>(R.id.tv).text = getString(R.string.privacy_protection)
    }

    override fun createPresenter(): BasePresenter? = null

    override fun getLayoutId() = R.layout.activity_jc_agreement

    override fun onRetry2() {

    }

    override fun getLoadSirView(): View? = null

}
