package device

import com.melbebex.android.jxc.common.printer.JCPrinterManager

/**
 * The Bluetooth name of the connected label printer (such as "B21-...", "B3S-..."), from which the print
 * helpers pick offsets and the model. Empty while no printer is connected.
 */
object DeviceNameProvider {

    @JvmStatic
    fun getDeviceName(): String = JCPrinterManager.getDeviceModel()

    @JvmStatic
    fun getBluetoothName(): String = getDeviceName()
}
