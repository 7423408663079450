package com.melbebex.android.jxc

import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

object JxcMethodChannel {
    private var channel: MethodChannel? = null
    /**
     * Holds only the most recent incoming call's result; sendResult always answers that call.
     */
    private var pendingResult: MethodChannel.Result? = null

    fun setUp(flutterEngine: FlutterEngine, callLambda: (MethodCall) -> Unit) {
        channel = MethodChannel(flutterEngine.dartExecutor, "com.jxc/plugin")
        channel!!.setMethodCallHandler { call: MethodCall, result: MethodChannel.Result ->
            pendingResult = result
            callLambda(call)
        }
    }

    /**
     * 调用dart
     */
    fun invokeMethod(
        method: String,
        map: MutableMap<String, Any> = mutableMapOf(),
        callback: ((Any?) -> Unit) = { },
        errorMsg: ((s: String, str: String?) -> Unit) = { _, _ -> }
    ) {
        // Does nothing until setUp has run, because channel is null before then.
        channel?.invokeMethod(method, map, ResultAdapter(callback, errorMsg))
    }

    /**
     * 返回结果给dart
     */
    fun sendResult(result: Any?) {
        // A result can be answered only once; a second success throws, and that is ignored here.
        try {
            pendingResult?.success(result)
        } catch (e: Exception) {
            // 忽略异常
        }
    }
}
