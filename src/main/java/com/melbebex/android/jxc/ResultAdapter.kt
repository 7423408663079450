/*
 * Routes Dart's reply to lambdas: success goes to callback, error passes its code and message to
 * errorMsg without the details, and notImplemented calls neither.
 */
package com.melbebex.android.jxc

import io.flutter.plugin.common.MethodChannel

class ResultAdapter(
    private val callback: ((Any?) -> Unit),
    private val errorMsg: ((errorCode: String, errorMessage: String?) -> Unit)
) : MethodChannel.Result {
    override fun success(result: Any?) {
        callback(result)
    }

    override fun notImplemented() {
    }

    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
        errorMsg(errorCode, errorMessage)
    }
}
