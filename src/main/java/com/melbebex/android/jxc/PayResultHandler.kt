/*
 * Reads a result map from each message's obj and calls JxcMethodChannel.sendResult with success
 * true only when resultStatus equals the string 9000. Any other value, including a null obj, sends
 * success false.
 */
package com.melbebex.android.jxc

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.os.Message

@SuppressLint("HandlerLeak")
class PayResultHandler(looper: Looper) : Handler(looper) {
    override fun handleMessage(msg: Message) {
        val resultMap = msg.obj as Map<*, *>?
        if (resultMap?.get("resultStatus") == "9000") {
            JxcMethodChannel.sendResult(mutableMapOf<String, Any>("success" to true))
        } else {
            JxcMethodChannel.sendResult(mutableMapOf<String, Any>("success" to false))
        }
    }
}
