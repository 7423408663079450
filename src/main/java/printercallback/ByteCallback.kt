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
    fun onPrintStatus(density: Int)

    /** Ribbon state. */
    fun onWarning(state: Int)

    /** A reading the printer reports on request (its info value). */
    fun onRfidReadStatus(value: Int)

    /** Battery level. */
    fun onElectricityChange(level: Int)

    /** Print speed. */
    fun onTemperatureChange(speed: Int)

    /** Paper state (paper end). */
    fun onPaperStatus(state: Int)

    /** Label (paper) type. */
    fun onLabelStatus(type: Int)

    /** The printer answered busy while connecting. */
    fun onCommError()

    /** Cover (print head) state; 1 = open. */
    fun onHeadStatus(state: Int)
}
