package printercallback

/**
 * The app's listener of one print job run through [printerapi.PrinterApi.startPrintJob].
 */
interface PrintCallback {
    /** The job has finished (true) or failed to finish (false). */
    fun onStateChanged(success: Boolean)

    /** [errorCode]: the printer error (1..30, see JCPrinterManager.getErrorMessage); [level]: the level (2 paused, 3 ended). */
    fun onPrintError(errorCode: Int, level: Int)

    /** Page [pageIndex] is done; [pagePrinted] pages printed so far. */
    fun onPageDone(pageIndex: Int, pagePrinted: Int, additionalInfo: HashMap<String, Any>)

    /** Printing (true) or paused (false). */
    fun onPrintingChanged(printing: Boolean)

    fun onProgressValue(value: Double)

    /** The cover was opened (1) or closed (0) during the job. */
    fun onCoverStatus(status: Int)

    /** The printer asks for pages: from page [startPage] (1-based), up to [pageCount] pages. Answer with PrinterApi.commitData. */
    fun sendPageRange(startPage: Int, pageCount: Int)
}
