package device

import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice

/**
 * Bluetooth device checks of the printer connection screen (BluetoothActivity): which devices are label
 * printers, whether a device has a live link, and the bond calls that BluetoothDevice keeps hidden
 * (removeBond, cancelBondProcess), reached by reflection on the device's class.
 */
object BluetoothDeviceHelper {

    /** An imaging-class device (printers are 0x0680), or one whose name names a printer model the app knows. */
    @JvmStatic
    fun isPrinterDevice(device: BluetoothDevice): Boolean {
        val major = try {
            device.bluetoothClass?.majorDeviceClass
        } catch (e: SecurityException) {
            null
        }
        if (major == BluetoothClass.Device.Major.IMAGING) return true
        val name = try {
            device.name
        } catch (e: SecurityException) {
            null
        } ?: return false
        return PrinterModelDetector.parsePrinterModel(name).isNotEmpty()
    }

    /** BluetoothDevice.isConnected() (hidden); false where the platform does not answer. */
    @JvmStatic
    fun isDeviceConnected(device: BluetoothDevice): Boolean = try {
        device.javaClass.getMethod("isConnected").invoke(device) as? Boolean ?: false
    } catch (e: Exception) {
        false
    }

    /** Unpairs the device; true when the platform accepted the request. */
    @JvmStatic
    fun removeBond(cls: Class<*>, device: BluetoothDevice): Boolean =
        cls.getMethod("removeBond").invoke(device) as? Boolean ?: false

    /** Stops a pairing in progress; true when the platform accepted the request. */
    @JvmStatic
    fun cancelBondProcess(cls: Class<*>, device: BluetoothDevice): Boolean =
        cls.getMethod("cancelBondProcess").invoke(device) as? Boolean ?: false
}
