/*
 * Runs each bitmap print job on a new thread through PrinterHelper.createSdk and forwards the SDK
 * callbacks to the caller's listeners. The @Synchronized methods hold the Printer lock only while
 * starting that thread, so printing goes on after they return.
 */
package com.melbebex.jxcapp.jxc.common.printer

import android.graphics.Bitmap
import app.modules.main.feature.print.helper.PrinterHelper
import app.modules.printer.sdk.PrinterSdk
import app.modules.printer.sdk.callback.PrintCallback

/**
 * Each call keeps its own SDK instance, and its onFinish releases that one: at once, or as soon as
 * createSdk returns when the SDK finishes before that.
 */
object Printer {
    @Synchronized
    fun print(
        bitmap: Bitmap,
        printNum: Int,
        width: Int,
        height: Int,
        pixelLevel: Int,
        printFinish: PrintProgressChanged,
        error: PrintProgressChanged,
        progress: PrintProgressChanged = PrintOrderNoopProgress
    ) {
        // sdk and finished are shared between this thread and the thread that runs onFinish. Both
        // are read and written only under the Printer lock.
        Thread {
            var sdk: PrinterSdk? = null
            var finished = false
            val created = PrinterHelper.createSdk(
                width,
                printNum,
                bitmap,
                object :
                    PrintCallback {
                    override fun onFinish() {
                        // Setting finished and reading sdk happen in one locked step. If createSdk
                        // has not returned yet, sdk is still null, nothing is released here, and
                        // the store after createSdk does the release.
                        synchronized(this@Printer) { finished = true; sdk }?.release()
                        // The caller receives the height argument, not a progress value.
                        printFinish(height)
                    }

                    override fun onError(errorCode: Int) {
                        error(errorCode)
                    }

                    override fun onProgress(percentage: Int) {
                        progress(percentage)
                    }

                    // A timeout is only logged; neither printFinish nor error is called for it.
                    override fun onTimeout() {
                        println("打印错误：onPageNumberReceivingTimeout")
                    }
                },
                pixelLevel
            )
            // This mirrors onFinish: the instance is stored and finished is read together, so
            // whichever step runs second releases it exactly once. A null result leaves nothing to
            // release.
            if (synchronized(this@Printer) { sdk = created; finished }) created?.release()
        }.start()
    }

    /**
     * Uses the same handshake as print, but takes width, height and printNum in that order, and
     * printFinish receives pixelLevel.
     */
    @Synchronized
    fun unlawfulPrint(
        bitmap: Bitmap,
        width: Int,
        height: Int,
        printNum: Int,
        pixelLevel: Int,
        printFinish: PrintProgressChanged,
        error: PrintProgressChanged,
        progress: PrintProgressChanged = PrintOrderNoopProgress
    ) {
        Thread {
            var sdk: PrinterSdk? = null
            var finished = false
            val created = PrinterHelper.createSdk(
                width,
                printNum,
                bitmap,
                object :
                    PrintCallback {
                    override fun onFinish() {
                        synchronized(this@Printer) { finished = true; sdk }?.release()
                        printFinish(pixelLevel)
                    }

                    override fun onError(errorCode: Int) {
                        error(errorCode)
                    }

                    override fun onProgress(percentage: Int) {
                        progress(percentage)
                    }

                    override fun onTimeout() {
                        println("打印错误：onPageNumberReceivingTimeout")
                    }
                },
                pixelLevel
            )
            // The same store-and-check step as in print.
            if (synchronized(this@Printer) { sdk = created; finished }) created?.release()
        }.start()
    }
}
