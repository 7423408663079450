package com.melbebex.android.jxc.main

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.PrinterStatusChannel
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.common.printer.JCPrinterManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import io.flutter.embedding.engine.FlutterEngine
import printerstandin.PrinterStandIn
import testsupport.Server

/**
 * The printer screen lists the paired label printer, connects to it (the printer stand-in) on a tap,
 * and shows the link gone after its disconnect button.
 */
@RunWith(RobolectricTestRunner::class)
class BluetoothActivityTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            Server.get()
        }
    }

    private val address = "00:11:22:33:44:66"
    private val printer = PrinterStandIn(address)

    @After
    fun tearDown() {
        JCPrinterManager.disconnect()
        printer.uninstall()
    }

    @Test
    fun tappingThePairedPrinterConnectsItAndDisconnectShowsTheLinkGone() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(
            Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
        )
        val adapter = BluetoothAdapter.getDefaultAdapter()
        shadowOf(adapter).setEnabled(true)
        val device = adapter.getRemoteDevice(address)
        shadowOf(device).setName("B21-STANDIN")
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED)
        shadowOf(adapter).setBondedDevices(setOf(device))
        printer.install()

        val activity = Robolectric.buildActivity(BluetoothActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rv_paired_list)
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        assertEquals(1, list.adapter?.itemCount)
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.view.View>(R.id.root_layout).performClick()

        val prompt = activity.findViewById<TextView>(R.id.tv_connection_prompt)
        val deadline = System.currentTimeMillis() + 30_000
        while (!prompt.text.contains("B21-STANDIN") && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(JCPrinterManager.isConnected())
        assertEquals("已连接设备：B21-STANDIN", prompt.text.toString())

        activity.findViewById<TextView>(R.id.disconnect_text).performClick()
        // The Bluetooth stack announces the dropped link, as it does on a device.
        app.sendBroadcast(Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(!JCPrinterManager.isConnected())
        assertEquals("当前无连接设备", prompt.text.toString())
        assertEquals(View.GONE, activity.findViewById<TextView>(R.id.disconnect_text).visibility)
    }

    @Test
    fun connectAndDisconnectReachTheFlutterEventChannel() {
        val app = RuntimeEnvironment.getApplication()
        val adapter = BluetoothAdapter.getDefaultAdapter()
        shadowOf(adapter).setEnabled(true)
        shadowOf(adapter.getRemoteDevice(address)).setName("B21-STANDIN")
        printer.install()
        val engine = FlutterEngine(app)
        PrinterStatusChannel.register(engine)
        val events = engine.dartExecutor.dartListen("com.jxc/plugin/eventPrinter", null)

        assertTrue(JCPrinterManager.connect(app, address))
        waitFor { events.events.isNotEmpty() }
        assertEquals("true", (events.events.last() as Map<*, *>)["isPrinterConnected"])

        JCPrinterManager.disconnect()
        waitFor { (events.events.last() as Map<*, *>)["isPrinterConnected"] == "false" }
        assertTrue(!JCPrinterManager.isConnected())
    }

    private fun waitFor(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 30_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(done())
    }
}
