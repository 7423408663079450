/*
 * Receives the X5 web core's pre-init callbacks and logs whether view initialization succeeded.
 */
package com.melbebex.android.jxc.application

import android.util.Log
import com.tencent.smtt.sdk.QbSdk

class ViewInitListener : QbSdk.PreInitCallback {
    override fun onViewInitFinished(result: Boolean) {
        Log.d("app", " onViewInitFinished is $result")
    }

    override fun onCoreInitFinished() {
        //x5內核初始化完成回调
    }
}
