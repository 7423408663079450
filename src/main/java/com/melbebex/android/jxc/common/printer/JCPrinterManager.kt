/*
 * Wraps one PrinterApi held in a private field. init must run first: until then every other method
 * finds a null printer and returns false, an empty string or null, or does nothing. Connect and
 * disconnect events from the printer are posted to the main looper. From there they are reported
 * through PrinterStatusChannel and as a string event on the default RxBus. commitJob sets the page
 * total, starts a job and sends page data whenever the printer asks for it. It reports progress,
 * completion and errors through caller lambdas, with error texts from getErrorMessage.
 */
package com.melbebex.android.jxc.common.printer

import android.app.Application
import android.os.Handler
import android.os.Looper
import device.PrinterModelDetector
import com.melbebex.android.jxc.PrinterStatusChannel
import com.niimbot.canvas.image.NBCanvasImageApi
import com.melbebex.jxc.library.rxbus.RxBus
import printerapi.PrinterApi
import printercallback.ByteCallback
import printercallback.PrintCallback

/**
 * 管理 [PrinterApi] 的连接与打印
 */
object JCPrinterManager {
    /** Callers also reach the object as `JCPrinterManager.instance`. */
    @JvmStatic
    val instance: JCPrinterManager get() = this

    /**
     * Set only by init and null before it, so each method below uses safe calls.
     */
    private var printer: PrinterApi? = null

    fun init(context: Application) {
        // The callback is given to getInstance here, before initialize is called on the result.
        printer = PrinterApi.getInstance(object : ByteCallback {

            override fun onConnectSuccess(name: String?, code: Int) {
                println("===========onConnectSuccess: $code--$name")
                // 切到主线程调用 UI 相关代码（使用Handler.post）
                Handler(Looper.getMainLooper()).post {
                    // 这里的代码会在主线程执行，安全触发UI相关逻辑
                    onConnectedUi()
                }
            }

            override fun onDisconnect() {
                println("onDisConnect")
                Handler(Looper.getMainLooper()).post {
                    onDisconnectedUi()
                }
            }

            // Density, ribbon, speed, label type, busy and cover events are ignored; info, battery
            // and paper events are only logged.
            override fun onDensityChange(density: Int) {

            }

            override fun onRibbonStatus(state: Int) {

            }

            override fun onInfoReceived(value: Int) {
                println("onRfidReadStatus$value")
            }

            override fun onElectricityChange(level: Int) {
                println("onElectricityChange$level")
            }

            override fun onSpeedChange(speed: Int) {

            }

            override fun onPaperStatus(state: Int) {
                println("onPaperStatus$state")
            }

            override fun onLabelTypeChange(type: Int) {

            }

            override fun onPrinterBusy() {

            }

            override fun onCoverStatus(state: Int) {

            }

            // Runs on the main thread. It reports connected with the model from
            // PrinterModelDetector, then posts printer_connect_success.
            private fun onConnectedUi() {
                PrinterStatusChannel.sendStatus(
                    true,
                    PrinterModelDetector.detectPrinterModelFallback()
                )
                println(
                    "===========onConnectSuccess--sendEvent: ${
                        PrinterModelDetector.detectPrinterModelFallback()
                    }")

                RxBus.RxBusSingleton.getDefault().post("printer_connect_success")
            }

            // Reports disconnected with the fixed text 未连接 in place of a model name, then posts
            // printer_connect_failed.
            private fun onDisconnectedUi() {
                PrinterStatusChannel.sendStatus(
                    false,
                    "未连接",
                )
                RxBus.RxBusSingleton.getDefault().post("printer_connect_failed")
            }

        })

        // Skipped if getInstance returned null.
        printer?.initialize(context)

        // Gives NBCanvasImageApi the app's internal files directory as its font path.
        NBCanvasImageApi.initFontPath(context.filesDir.absolutePath)
    }

    /**
     * Passes 0 as the third argument and treats a result of 0 as success. Before init, null is not
     * 0, so this gives false.
     */
    fun connect(application: Application, address: String): Boolean =
        printer?.connect(application, address, 0) == 0

    fun disconnect() {
        printer?.close()
    }

    /**
     * A state of 0 counts as connected; a null state gives false.
     */
    fun isConnected(): Boolean = printer?.getConnectionState() == 0

    /** The Bluetooth address of the connected printer; empty while none is connected. */
    fun getAddress(): String = printer?.printer?.macAddress ?: ""

    fun isReady(): Boolean = printer?.isReady() ?: false

    /**
     * Returns what getPrinterState reports for 4, or null before init.
     */
    fun getBatteryLevel(): Int? = printer?.getPrinterState(4)

    /**
     * Ends the current job; commitJob also calls this after the last page or after a stopping
     * error.
     */
    fun stopPrint() {
        printer?.endPrintJob()
    }

    /**
     * Asks for the name only while the state is 0; otherwise, or if the name is null, returns an
     * empty string.
     */
    fun getDeviceModel(): String = printer?.getConnectionState().takeIf { it == 0 }?.let {
        printer?.getPrinterName() ?: ""
    } ?: ""

    fun getPrinterInfo(): String = printer?.getPrinterInfo() ?: ""

    fun getPrinterInfoMap(): HashMap<Any, Any>? = printer?.getPrinterInfoMap()

    fun getPrinterDetail(): String = printer?.getPrinterDetail() ?: ""

    /** The printer's hardware version, as getPrinterInfo. */
    fun getHardwareVersion(): String = getPrinterInfo()

    /** The printer's firmware (software) version, as getPrinterDetail. */
    fun getSoftwareVersion(): String = getPrinterDetail()

    /**
     * Codes 13 and 29 share one message, and 17 to 19 and 24 to 27 put the code into the text. Any
     * code not listed, including 0, gives an empty string.
     */
    fun getErrorMessage(code: Int): String {
        return when (code) {
            1 -> "异常开盖，请关闭上盖后再继续打印"
            2 -> "未检测到标签纸，请重新安装后再试"
            3 -> "电量过低，请充电后再试"
            4 -> "电池异常，请联系客服"
            5 -> "已停止打印"
            6 -> "打印异常，请稍后再试"
            7 -> "打印头温度过高，请冷却后再试"
            8 -> "出纸异常或标签纸用完，请检查标签纸后再试"
            9 -> "打印忙碌，请稍后再试"
            10 -> "未检测到打印头，请联系客服"
            11 -> "打印环境温度过低，请在室温下再试"
            12 -> "打印头未锁紧，请锁紧后再试"
            13, 29 -> "未检测到碳带，请安装碳带后再试"
            14 -> "碳带不匹配，请安装匹配类型碳带"
            15 -> "碳带已用完，请更换碳带后再试"
            16 -> "纸张类型错误，请联系客服"
            17, 18, 19 -> "打印异常，错误码$code，请稍后再试或联系客服"
            20 -> "标签损坏或非RFID标签，请检查标签纸后再试"
            21 -> "打印异常，错误码21，请稍后再试或联系客服"
            22 -> "通讯异常，请稍后再试"
            23 -> "打印机连接断开，请重新连接再试"
            24, 25, 26, 27 -> "打印异常，错误码$code，请稍后再试或联系客服"
            28 -> "标签纸异常，请按打印机右键重新定位"
            30 -> "检测到RFID标签，请更换标签纸后再试"
            else -> {
                ""
            }
        }
    }

    /**
     * json and printerJson are read as parallel per-page lists. The total is pageLimit when
     * limitPages is set, else json.size. The PrinterApi is returned, or null before init.
     */
    fun commitJob(
        json: List<String>,
        printerJson: List<String>,
        density: Int,
        paperType: Int,
        printMode: Int = 1,
        limitPages: Boolean = false,
        pageLimit: Int = 1,
        progress: (Int) -> Unit = {},
        completed: (Int) -> Unit = {},
        error: (String, Int) -> Unit = { _, _ -> },
    ): PrinterApi? {
        // Captured by the callbacks, so an error reports the last finished page index, or 1 if no
        // page has finished yet.
        var currentPosition = 1
        printer?.setTotalQuantity(if (limitPages) pageLimit else json.size)
        printer?.startPrintJob(density, paperType, printMode, object : PrintCallback {
            override fun onStateChanged(success: Boolean) {}
            override fun onPrintError(errorCode: Int, level: Int) {
                // 回调出错信息
                error.invoke(getErrorMessage(errorCode), currentPosition)

                // Code 30 is reported but the job goes on; every other code ends it.
                if (errorCode != 30) {
                    // 出错后就不再往下执行
                    stopPrint()
                }
            }

            override fun onPageDone(pageIndex: Int, pagePrinted: Int, additionalInfo: HashMap<String, Any>) {
                currentPosition = pageIndex
                // Without a limit the job is done when pageIndex reaches json.size; with a limit
                // it is done when pagePrinted equals pageLimit. For example, with 3 pages,
                // pageIndex 1 and 2 report progress 2 and 3, and pageIndex 3 stops the job and
                // calls completed(3).
                if ((!limitPages && pageIndex == json.size) || (limitPages && pageLimit == pagePrinted)) {
                    stopPrint()
                    completed.invoke(pageIndex)
                } else {
                    // Reports the page about to print, one past the one just finished.
                    progress.invoke(pageIndex + 1)
                }
            }

            override fun onPrintingChanged(printing: Boolean) {}
            override fun onProgressValue(value: Double) {}
            override fun onCoverStatus(status: Int) {}
            // Page numbers are 1-based. The first request sends up to pageCount pages starting at
            // page 1, and every later request sends only page startPage. For example, with 5 pages,
            // (1, 3) sends pages 1 to 3, then (4, x) sends page 4 alone. A request past the last
            // page sends nothing.
            override fun sendPageRange(startPage: Int, pageCount: Int) {
                when {
                    // Keeps subList from starting past the end of json.
                    startPage > json.size -> return
                    startPage == 1 -> printer?.let { api ->
                        val dataList = json.subList(startPage - 1, json.size.coerceAtMost(startPage - 1 + pageCount))
                        // Clipped by printerJson's own size, so this list can be shorter than
                        // dataList.
                        val modelList = printerJson.subList(
                            startPage - 1,
                            printerJson.size.coerceAtMost(startPage - 1 + pageCount),
                        )
                        api.commitData(dataList, modelList)
                    }
                    else -> printer?.let { api ->
                        val dataList = json.subList(startPage - 1, json.size.coerceAtMost(startPage))
                        val modelList = printerJson.subList(
                            startPage - 1,
                            printerJson.size.coerceAtMost(startPage),
                        )
                        api.commitData(dataList, modelList)
                    }
                }
            }
        })
        return printer
    }
}
