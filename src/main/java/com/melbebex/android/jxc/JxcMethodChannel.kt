package com.melbebex.android.jxc

import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

object JxcMethodChannel {
    private var channel: MethodChannel? = null
    /**
     * The call being dispatched; a call that callLambda neither answers nor keeps gets null.
     */
    private var callResult: MethodChannel.Result? = null
    /**
     * The kept call that waits for a screen or a payment; sendResult answers it once.
     */
    private var pendingResult: MethodChannel.Result? = null

    fun setUp(flutterEngine: FlutterEngine, callLambda: (MethodCall) -> Unit) {
        channel = MethodChannel(flutterEngine.dartExecutor, "com.jxc/plugin")
        channel!!.setMethodCallHandler { call: MethodCall, result: MethodChannel.Result ->
            callResult = result
            try {
                callLambda(call)
                callResult?.success(null)
            } finally {
                callResult = null
            }
        }
    }

    /**
     * 调用dart
     */
    fun invokeMethod(
        method: String,
        map: MutableMap<String, Any> = mutableMapOf(),
        callback: ((Any?) -> Unit) = { },
        errorMsg: ((errorCode: String, errorMessage: String?) -> Unit) = { _, _ -> }
    ) {
        // Does nothing until setUp has run, because channel is null before then.
        channel?.invokeMethod(method, map, ResultAdapter(callback, errorMsg))
    }

    /**
     * Keeps the call being dispatched for a later sendResult.
     */
    fun keepResult() {
        pendingResult = callResult
        callResult = null
    }

    /**
     * 返回结果给dart
     */
    fun sendResult(result: Any?) {
        takeResult()?.success(result)
    }

    fun notImplemented() {
        takeResult()?.notImplemented()
    }

    // The call being dispatched, else the kept one; each is handed out once.
    private fun takeResult(): MethodChannel.Result? {
        val result = callResult ?: pendingResult.also { pendingResult = null }
        callResult = null
        return result
    }
}
