package com.melbebex.jxcapp.jxc.common.printer

import android.graphics.Bitmap
import app.modules.main.feature.print.helper.PrinterHelper
import app.modules.printer.sdk.PrinterSdk
import app.modules.printer.sdk.callback.PrintCallback

/**
 * sdk holds the instance from the most recent call, and onFinish releases whatever the field holds
 * at that moment.
 */
object Printer {
    private var sdk: PrinterSdk? = null

    /**
     * The lock only covers starting the thread, not the print itself.
     */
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
        // All callbacks run off the main thread.
        Thread {
            sdk = PrinterHelper.createSdk(
                width,
                printNum,
                bitmap,
                object :
                    PrintCallback {
                    override fun onFinish() {
                        sdk?.release()
                        // printFinish is passed height, not a progress value.
                        printFinish(height)
                    }

                    override fun onError(errorCode: Int) {
                        error(errorCode)
                    }

                    override fun onProgress(percentage: Int) {
                        progress(percentage)
                    }

                    // A timeout only logs, so callers get neither printFinish nor error.
                    override fun onTimeout() {
                        println("打印错误：onPageNumberReceivingTimeout")
                    }
                },
                pixelLevel
            )
        }.start()
    }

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
            sdk = PrinterHelper.createSdk(
                height,
                width,
                bitmap,
                object :
                    PrintCallback {
                    override fun onFinish() {
                        sdk?.release()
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
                printNum
            )
        }.start()
    }
}
