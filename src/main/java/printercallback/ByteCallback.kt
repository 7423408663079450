package printercallback

/**
 * The app's listener of the label printer's link and status, as [printerapi.PrinterApi] reports them.
 * Values are as the printer sends them (see PrinterApi for which SDK event feeds which method).
 */
interface ByteCallback {
    /** Connected; [name] is the printer's address as the SDK reports it, [code] the connect mode. */
    fun onConnectSuccess(name: String?, code: Int)

    fun onDisconnect()

    /** Print settings reported by the printer (density). */
    fun onPrintStatus(p0: Int)

    /** Ribbon state. */
    fun onWarning(p0: Int)

    /** A reading the printer reports on request (its info value). */
    fun onRfidReadStatus(p0: Int)

    /** Battery level. */
    fun onElectricityChange(p0: Int)

    /** Print speed. */
    fun onTemperatureChange(p0: Int)

    /** Paper state (paper end). */
    fun onPaperStatus(p0: Int)

    /** Label (paper) type. */
    fun onLabelStatus(p0: Int)

    /** The printer answered busy while connecting. */
    fun onCommError()

    /** Cover (print head) state; 1 = open. */
    fun onHeadStatus(p0: Int)
}
