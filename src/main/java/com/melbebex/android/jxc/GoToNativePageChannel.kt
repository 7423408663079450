/*
 * Lets Dart ask for native pages: setUp's handler stores each call's Result and passes the call to
 * callLambda, which replies later via sendResult or notImplemented.
 */
package com.melbebex.android.jxc

import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

object GoToNativePageChannel {
    private var channel: MethodChannel? = null
    /**
     * Each incoming call replaces it, so only the latest call can be answered.
     */
    private var pendingResult: MethodChannel.Result? = null

    fun setUp(flutterEngine: FlutterEngine, callLambda: (MethodCall) -> Unit) {
        channel = MethodChannel(flutterEngine.dartExecutor, "flutter.jxc/goToNativePage")
        channel!!.setMethodCallHandler { call: MethodCall, result: MethodChannel.Result ->
            pendingResult = result
            callLambda(call)
        }
    }

    /**
     * 返回结果给dart
     */
    fun sendResult(result: Any?) {
        try {
            pendingResult?.success(result)
        } catch (e: Exception) {
            // 忽略异常
        }
    }

    fun notImplemented() {
        pendingResult?.notImplemented()
        // Cleared, so sendResult does nothing until the next call arrives.
        pendingResult = null
    }
}
