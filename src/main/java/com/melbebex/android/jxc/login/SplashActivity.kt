/*
 * Fades the splash layout in over 800 ms and then routes the user on. When the fade ends, the main
 * screen opens if a current user is found, otherwise the login screen. The splash closes in either
 * case. No presenter and no load-state view are used.
 */
package com.melbebex.android.jxc.login

import android.os.Bundle
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.common.findCurrentUser
import com.melbebex.android.jxc.login.login.LoginActivity
import com.melbebex.android.jxc.main.MainActivity
import kotlinx.android.synthetic.main.activity_splash.*
import org.jetbrains.anko.startActivity
import base.BaseActivity
import base.BasePresenter

/**
 * 欢迎界面
 */
class SplashActivity : BaseActivity<BasePresenter>() {

    override fun getLayoutId() = R.layout.activity_splash

    override fun getLoadSirView() = null

    fun initListeners() {}

    override fun createPresenter(): BasePresenter? = null

    override fun initData(savedInstanceState: Bundle?) {
        // Alpha runs from 0 (fully transparent) to 1 (fully opaque).
        val alphaAnimation = AlphaAnimation(0f, 1f).apply {
            duration = 800
        }
        activity_splash.startAnimation(alphaAnimation)
        alphaAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation) {
            }

            override fun onAnimationEnd(animation: Animation) {
                // The user check happens only once the fade has finished, so the splash is always
                // shown for the full 800 ms.
                if (findCurrentUser() != null) {
                    startActivity<MainActivity>()
                    // Finishing removes the splash from the back stack, so pressing back from the
                    // next screen does not return to it.
                    finish()
                } else {
                    startActivity<LoginActivity>()
                    finish()
                }
            }

            override fun onAnimationStart(animation: Animation) {
            }

        })
    }
}
