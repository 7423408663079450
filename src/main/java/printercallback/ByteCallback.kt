package printercallback

/**
 * The app's listener of the label printer's link and status, as [printerapi.PrinterApi] reports them.
 * Values are as the printer sends them (see PrinterApi for which SDK event feeds which method).
 */
interface ByteCallback {
    /** Connected; [name] is the printer's address as the SDK reports it, [code] the connect mode. */
    fun onConnectSuccess(name: String?, code: Int)

    fun onDisconnect()

    /** Print density. */
    fun onDensityChange(density: Int)

    /** Ribbon state. */
    fun onRibbonStatus(state: Int)

    /** A reading the printer reports on request (its info value). */
    fun onInfoReceived(value: Int)

    /** Battery level. */
    fun onElectricityChange(level: Int)

    /** Print speed. */
    fun onSpeedChange(speed: Int)

    /** Paper state (paper end). */
    fun onPaperStatus(state: Int)

    /** Label (paper) type. */
    fun onLabelTypeChange(type: Int)

    /** The printer answered busy while connecting. */
    fun onPrinterBusy()

    /** Cover (print head) state; 1 = open. */
    fun onCoverStatus(state: Int)
}
