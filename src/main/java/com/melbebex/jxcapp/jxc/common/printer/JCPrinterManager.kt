/*
 * Wraps one shared PrinterSdk instance for the app. initialize creates it with a
 * PrinterEventListener, and then connect, the status queries and commitJob forward to it. Every
 * call goes through a safe call on the nullable printer, so before initialize they do nothing and
 * return false, an empty string or null. commitJob feeds label data to the SDK on request through
 * a PrintJobCallback and reports progress, completion or a message from getErrorMessage back
 * through lambdas. Connection events from the listener are moved to the main thread, where they
 * update DeviceState and post a MessageBus event.
 */
package com.melbebex.jxcapp.jxc.common.printer

import android.app.Application
import android.os.Handler
import android.os.Looper

import kotlin.math.min

import shared.module.common.core.bus.MessageBus
import shared.module.device.DeviceState
import shared.module.device.data.local.store.PrinterStore
import shared.module.printer.sdk.PrinterSdk
import shared.module.printer.sdk.callback.PrintJobCallback
import shared.module.printer.sdk.callback.PrinterStatusListener

object JCPrinterManager {

    /**
     * Set only by initialize and shared by every method and by PrinterEventListener; null until
     * then.
     */
    private var printer: PrinterSdk? = null

    /**
     * Must run before any other call; it also registers PrinterEventListener for connection events
     * and sets the SDK's working directory to the app's files directory.
     */
    fun initialize(context: Application) {
        printer = PrinterSdk.getInstance(PrinterEventListener())
        printer?.initialize(context)
        printer?.initDirectory(context.filesDir.absolutePath, null)
    }

    fun connect(application: Application, address: String): Boolean {
        // True only when the SDK's connect result equals 0; a null printer compares as false.
        return printer?.connect(application, address, 0) == 0
    }

    fun release() {
        printer?.close()
    }

    fun disconnect() {
        printer?.disconnect()
    }

    fun getPrinterName(): String {
        return printer?.getPrinterName() ?: ""
    }

    fun getPrinterStatus(): HashMap<Any, Any>? {
        return printer?.getPrinterStatus()
    }

    fun getFirmwareVersion(): String {
        return printer?.getFirmwareVersion() ?: ""
    }

    fun isReady(): Boolean {
        // Ready means checkState returned 0; a missing printer counts as not ready.
        return printer?.checkState() == 0
    }

    fun isConnected(): Boolean {
        return printer?.isConnected() ?: false
    }

    fun getBatteryLevel(): Int? {
        return printer?.getPrinterInfo(4)
    }

    /**
     * Starts a print job and returns the printer; the lambdas are invoked from the SDK callbacks.
     * json and printerJson are sliced by the same indices, so they are expected to line up label
     * for label.
     */
    fun commitJob(
        json: List<String>,
        printerJson: List<String>,
        size: Int,
        gap: Int,
        density: Int = 1,
        isBatch: Boolean = false,
        number: Int = 1,
        progress: (current: Int) -> Unit = {},
        completed: (current: Int) -> Unit = {},
        error: (msg: String, current: Int) -> Unit = { s: String, i: Int -> }
    ): PrinterSdk? {
        // Last label number reported by onProgress and passed along with any error; it starts at
        // 1, so an error before the first progress event reports 1.
        var current = 1
        // Batch jobs print number copies; otherwise the total is one per json entry.
        printer?.setTotalQuantity(if (isBatch) number else json.size)
        printer?.startJob(size, gap, density, object : PrintJobCallback {
            override fun onRequestData(currentNumber: Int, eachLabelTotal: Int) {
                // Requests past the end of json commit nothing.
                if (currentNumber > json.size) {
                    return
                }
                // The first request receives a whole batch, later requests one label each
                if (currentNumber == 1) {
                    // Example: with json size 5 and eachLabelTotal 3, this sends indices 0 to 2;
                    // min keeps the end in range when fewer labels remain, so json size 2 sends
                    // indices 0 to 1.
                    printer?.commitData(json.subList(currentNumber - 1, min(json.size, (currentNumber - 1) + eachLabelTotal)),
                        printerJson.subList(
                            currentNumber - 1,
                            min(printerJson.size, (currentNumber - 1) + eachLabelTotal)
                        )
                    )
                } else {
                    // Request n sends only index n-1, so request 4 sends the fourth label.
                    printer?.commitData(json.subList(currentNumber - 1, min(json.size, currentNumber)),
                        printerJson.subList(
                            currentNumber - 1,
                            min(printerJson.size, currentNumber)
                        )
                    )
                }
            }

            override fun onProgress(currentNumber: Int, currentCopies: Int, map: HashMap<String, Any>) {
                current = currentNumber
                // && binds before ||, so this reads as (not batch and the last label reached) or
                // (batch and copies equal number). Example: three labels, not batch: currentNumber
                // 3 completes, while currentNumber 2 reports progress 3, the next label.
                if (!isBatch && currentNumber == json.size || isBatch && number == currentCopies) {
                    // The connection is dropped before completed runs.
                    disconnect()
                    completed(currentNumber)
                } else {
                    progress(currentNumber + 1)
                }
            }

            override fun onPrintHeight(height: Double) {

            }

            override fun onJobStatus(status: Int) {
            }

            override fun onAbnormal(isError: Boolean) {

            }

            override fun onConnectChange(isConnect: Boolean) {

            }

            // The message is reported with the last label seen in onProgress, and then the
            // connection is dropped.
            override fun onError(errorCode: Int, printState: Int) {
                error(getErrorMessage(errorCode), current)
                disconnect()
            }
        })
        return printer
    }

    /**
     * Maps an SDK error code to a user-facing message; codes 17 to 19 and 24 to 27 put the code
     * into the text, and any code not listed yields an empty string.
     */
    fun getErrorMessage(errCode: Int): String {
        var desc = ""
        when (errCode) {
            29 -> {
                desc = "未检测到碳带，请安装碳带后再试"
            }
            1 -> {
                desc = "异常开盖，请关闭上盖后再继续打印"
            }
            2 -> {
                desc = "未检测到标签纸，请重新安装后再试"
            }
            3 -> {
                desc = "电量过低，请充电后再试"
            }
            4 -> {
                desc = "电池异常，请联系客服"
            }
            5 -> {
                desc = "已停止打印"
            }
            6 -> {
                desc = "打印异常，请稍后再试"
            }
            7 -> {
                desc = "打印头温度过高，请冷却后再试"
            }
            8 -> {
                desc = "出纸异常或标签纸用完，请检查标签纸后再试"
            }
            9 -> {
                desc = "打印忙碌，请稍后再试"
            }
            10 -> {
                desc = "未检测到打印头，请联系客服"
            }
            11 -> {
                desc = "打印环境温度过低，请在室温下再试"
            }
            12 -> {
                desc = "打印头未锁紧，请锁紧后再试"
            }
            13 -> {
                desc = "未检测到碳带，请安装碳带后再试"
            }
            14 -> {
                desc = "碳带不匹配，请安装匹配类型碳带"
            }
            15 -> {
                desc = "碳带已用完，请更换碳带后再试"
            }
            16 -> {
                desc = "纸张类型错误，请联系客服"
            }
            17 -> {
                desc = "打印异常，错误码$errCode，请稍后再试或联系客服"
            }
            18 -> {
                desc = "打印异常，错误码$errCode，请稍后再试或联系客服"
            }
            19 -> {
                desc = "打印异常，错误码$errCode，请稍后再试或联系客服"
            }
            20 -> {
                desc = "标签损坏或非RFID标签，请检查标签纸后再试"
            }
            21 -> {
                desc = "打印异常，错误码21，请稍后再试或联系客服"
            }
            22 -> {
                desc = "通讯异常，请稍后再试"
            }
            23 -> {
                desc = "打印机连接断开，请重新连接再试"
            }
            24 -> {
                desc = "打印异常，错误码$errCode，请稍后再试或联系客服"
            }
            25 -> {
                desc = "打印异常，错误码$errCode，请稍后再试或联系客服"
            }
            26 -> {
                desc = "打印异常，错误码$errCode，请稍后再试或联系客服"
            }
            27 -> {
                desc = "打印异常，错误码$errCode，请稍后再试或联系客服"
            }
            28 -> {
                desc = "标签纸异常，请按打印机右键重新定位"
            }
            30 -> {
                desc = "检测到RFID标签，请更换标签纸后再试"
            }
        }
        return desc
    }


    /**
     * Receives connection events for the SDK created in initialize. Connect success and disconnect
     * are posted to the main looper as the two task objects; the other events are only logged or
     * ignored.
     */
    class PrinterEventListener : PrinterStatusListener {
        override fun onDisConnect() {
            println("onDisConnect")
            Handler(Looper.getMainLooper()).post(ConnectFailureTask)
        }

        override fun onConnectSuccess(name: String, status: Int) {
            println("onConnectSuccess$status")
            Handler(Looper.getMainLooper()).post(ConnectSuccessTask)
        }

        override fun onPrinterIsFree(isFree: Int) {
            println("onPrinterIsFree$isFree")
        }

        override fun onPrinterStatusChange(printerStatus: Int) {
        }

        override fun onElectricityChange(electric: Int) {
            println("onElectricityChange$electric")
        }

        override fun onRfidReadStatus(status: Int) {
            println("onRfidReadStatus$status")
        }

        override fun onNotify() {
        }

        override fun onPaperStatus(status: Int) {
            println("onPaperStatus$status")
        }

        override fun onHeartDisConnect() {
            println("onHeartDisConnect")
            // A lost heartbeat closes the shared printer instead of only disconnecting it.
            printer?.close()
        }

        object ConnectSuccessTask : Runnable {
            override fun run() {
                // Takes the name from PrinterStore, not the name passed to onConnectSuccess.
                DeviceState.updatePrinter(true, PrinterStore.getPrinterName())
                MessageBus.getDefault().post("printer_connect_success")
            }
        }

        object ConnectFailureTask : Runnable {
            override fun run() {
                // Marks the printer as not connected and notifies subscribers; this runs on the
                // main thread because onDisConnect posts it there.
                DeviceState.updatePrinter(false, "未连接")
                MessageBus.getDefault().post("printer_connect_failed")
            }
        }
    }
}
