package printerapi

import android.app.Application
import com.melbebex.www.jcprintersdk.printer.JCPrinter
import printer.bluetooth.BluetoothPrinter
import printer.info.PrinterState
import printercallback.ByteCallback
import printercallback.PrintCallback
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The app's facade over the label-printer SDK ([JCPrinter]); one instance per process.
 *
 * Printer events go to the app's [ByteCallback]: connected → onConnectSuccess, disconnected →
 * onDisconnect, busy on connect → onPrinterBusy, battery → onElectricityChange, paper end → onPaperStatus,
 * cover → onCoverStatus (and the running job's onCoverStatus), density → onDensityChange, speed →
 * onSpeedChange, ribbon → onRibbonStatus, label type → onLabelTypeChange, info value → onInfoReceived.
 * Job events go to the job's [PrintCallback]: page request → sendPageRange, page done → onPageDone,
 * error → onPrintError, progress → onProgressValue, finished → onStateChanged, paused → onPrintingChanged(false).
 */
class PrinterApi private constructor(@Volatile var callback: ByteCallback) {

    @Volatile
    private var jobCallback: PrintCallback? = null

    private val jobExecutor: ExecutorService = Executors.newSingleThreadExecutor { r -> Thread(r, "PrinterApi-job") }

    private val sdkCallback = object : callback.ByteCallback {
        override fun onConnected(address: String?, mode: Int) = callback.onConnectSuccess(address, mode)
        override fun onDisconnected() = callback.onDisconnect()
        override fun onAbnormalState() = callback.onPrinterBusy()
        override fun onLevelChanged(level: Int) = callback.onElectricityChange(level)
        override fun onPaperEndChanged(state: Int) = callback.onPaperStatus(state)
        override fun onCoverChanged(state: Int) {
            callback.onCoverStatus(state)
            jobCallback?.onCoverStatus(state)
        }
        override fun onDensityChanged(density: Int) = callback.onDensityChange(density)
        override fun onSpeedChanged(speed: Int) = callback.onSpeedChange(speed)
        override fun onRibbonChanged(state: Int) = callback.onRibbonStatus(state)
        override fun onLabelTypeChanged(type: Int) = callback.onLabelTypeChange(type)
        override fun onInfoReceived(value: Int) = callback.onInfoReceived(value)
    }

    private val sdkJobCallback = object : callback.PrintCallback {
        override fun requestPages(page: Int, quantity: Int) {
            jobCallback?.sendPageRange(page, quantity)
        }

        override fun notifyStatusWithExtras(page: Int, quantity: Int, extras: HashMap<String, Any>?) {
            @Suppress("UNCHECKED_CAST")
            jobCallback?.onPageDone(page, quantity, (extras ?: HashMap()) as HashMap<String, Any>)
        }

        override fun notifyError(code: Int, level: Int) {
            jobCallback?.onPrintError(code, level)
        }

        override fun notifyProgress(progress: Double) {
            jobCallback?.onProgressValue(progress)
        }

        override fun notifyFinish(finished: Boolean) {
            jobCallback?.onStateChanged(finished)
        }

        override fun notifyPause(paused: Boolean) {
            jobCallback?.onPrintingChanged(!paused)
        }

        /** A task's full error code: the printer error is its high byte, and it ends the job. */
        override fun onErrorCode(errorCode: Int) {
            jobCallback?.onPrintError(errorCode shr 8, 3)
        }
    }

    /** The SDK's printer object. */
    val printer: JCPrinter = JCPrinter(sdkCallback)

    fun initialize(application: Application): Boolean = printer.setApplication(application)

    /** Connects to the printer with Bluetooth address [address]; 0 when connected, -1 otherwise. Blocks (call it off the main thread). */
    fun connect(application: Application, address: String, mode: Int): Int {
        printer.setApplication(application)
        return printer.openPrinterExternal(application, address, mode)
    }

    fun close() = printer.close()

    /** 0 while a printer is connected, -1 otherwise. */
    fun getConnectionState(): Int {
        val connected = when (JCPrinter.printerType) {
            -1 -> false
            99, 52993 -> printer.checkPrinterStatus() == 0
            53249 -> (printer.protocolHandler as? BluetoothPrinter)?.connection?.isOpen() == true
            else -> printer.isConnected()
        }
        return if (connected) 0 else -1
    }

    /** True when the printer answers ready. */
    fun isReady(): Boolean = printer.checkPrinterStatus() == 0

    /** A printer state value: 4 = battery level (-1 before the printer reported one); other keys answer -3. */
    fun getPrinterState(key: Int): Int = when (key) {
        4 -> PrinterState.level
        else -> -3
    }

    fun getPrinterName(): String = printer.getPrinterName()

    /** The printer's hardware version ("-1" when it cannot be read). */
    fun getPrinterInfo(): String = printer.getPrinterId()

    @Suppress("UNCHECKED_CAST")
    fun getPrinterInfoMap(): HashMap<Any, Any>? = printer.getPrinterInfoMap() as HashMap<Any, Any>?

    /** The printer's firmware (software) version ("-1" when it cannot be read). */
    fun getPrinterDetail(): String = printer.getFirmwareVersion()

    /** The number of labels the next job prints in all. */
    fun setTotalQuantity(quantity: Int) = printer.setTotalCopies(quantity)

    /**
     * Starts a job: density, paper type (1 gap labels, 2 black mark, 3 continuous) and print mode
     * (1 direct thermal, 2 thermal transfer). The SDK then asks for pages through [callback].sendPageRange.
     */
    fun startPrintJob(density: Int, paperType: Int, printMode: Int, callback: PrintCallback) {
        jobCallback = callback
        jobExecutor.execute { printer.startJob(density, paperType, printMode, true, 0, 0, sdkJobCallback) }
    }

    /** Hands the SDK pages (page JSON) with their image-processing JSON, one for one. */
    fun commitData(pages: List<String>, params: List<String>) = printer.commitData(pages, params, emptyList())

    /** Ends the job after its last page. */
    fun endPrintJob(): Boolean = printer.finishPrinting()

    companion object {
        @Volatile
        private var instance: PrinterApi? = null

        /** The facade; the first call makes it, later calls hand it [callback]. */
        @JvmStatic
        @Synchronized
        fun getInstance(callback: ByteCallback): PrinterApi =
            instance?.also { it.callback = callback } ?: PrinterApi(callback).also { instance = it }
    }
}
