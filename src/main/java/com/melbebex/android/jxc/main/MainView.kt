/*
 * Callbacks that MainPresenter calls with each request's outcome: a loaded method gets the
 * possibly null result, and an error method gets the message text.
 */
package com.melbebex.android.jxc.main

import com.melbebex.android.jxc.bean.UpdateInfo
import com.melbebex.android.jxc.bean.home.ExpireTimeBean

interface MainView {
    fun onUpdateInfoLoaded(info: UpdateInfo?, isCheck: Boolean)

    fun onUpdateInfoError(error: String)

    fun onExpireTimeLoaded(expireTime: ExpireTimeBean?)

    fun onExpireTimeError(error: String)

    fun onVerifyResult(enable: Boolean?)

    fun onVerifyError(error: String)
}
