package com.melbebex.android.jxc.main

import com.hyphenate.helpdesk.callback.Callback

/**
 * The help-desk chat logout that MainActivity runs when the user leaves the app; its result needs no answer.
 */
class LogoutCallback : Callback {
    override fun onSuccess() {
    }

    override fun onError(code: Int, error: String?) {
    }

    override fun onProgress(progress: Int, status: String?) {
    }
}
