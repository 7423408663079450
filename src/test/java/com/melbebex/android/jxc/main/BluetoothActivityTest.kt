/*
 * Tests the printer screen and the connection state of JCPrinterManager. It covers pairing or
 * connecting through testsupport.Printer, tapping the listed printer, a disconnect broadcast from
 * a different device, and the Flutter event channel that reports connection changes. Waiting is
 * done by idling the main looper and sleeping 20 ms until a condition holds or 30 s pass. tearDown
 * unpairs the printer after each test, so one test's link does not reach the next.
 */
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
import com.melbebex.android.jxc.common.PreferenceHelper
import testsupport.Printer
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

    @After
    fun tearDown() = Printer.unpair()

    @Test
    fun tappingThePairedPrinterConnectsItAndDisconnectShowsTheLinkGone() {
        Printer.pair()
        val activity = Robolectric.buildActivity(BluetoothActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rv_paired_list)
        // measure(0, 0) passes UNSPECIFIED for both sides; the following layout creates the row,
        // so findViewHolderForAdapterPosition(0) finds it.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        // The only paired device is the one Printer.pair added.
        assertEquals(1, list.adapter?.itemCount)
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.view.View>(R.id.root_layout).performClick()

        val prompt = activity.findViewById<TextView>(R.id.tv_connection_prompt)
        // An inline poll like waitFor but without a final assertion; the assertions below report
        // the failure if the name never appears.
        val deadline = System.currentTimeMillis() + 30_000
        while (!prompt.text.contains("B21-STANDIN") && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(JCPrinterManager.isConnected())
        assertEquals("已连接设备：B21-STANDIN", prompt.text.toString())
        // The printer's versions, each under its own name: hardware 3.00, firmware (software) 5.10.
        Printer.waitFor { PreferenceHelper.getString("hardware_version").isNotEmpty() }
        // Comparing the two values as one pair shows both in a single failure message.
        assertEquals("3.00" to "5.10", PreferenceHelper.getString("hardware_version") to PreferenceHelper.getString("firmware_version"))

        activity.findViewById<TextView>(R.id.disconnect_text).performClick()
        // The phone's Bluetooth stack (testsupport.Printer) announces the dropped link.
        Printer.waitFor { prompt.text.toString() == "当前无连接设备" }
        assertTrue(!JCPrinterManager.isConnected())
        assertEquals("当前无连接设备", prompt.text.toString())
        assertEquals(View.GONE, activity.findViewById<TextView>(R.id.disconnect_text).visibility)
    }

    @Test
    fun aHeadsetDroppingItsLinkLeavesTheConnectedPrinterConnected() {
        Printer.connect()
        val activity = Robolectric.buildActivity(BluetoothActivity::class.java).setup().get()
        // A device with an address other than the printer's, so the broadcast is about a different
        // link.
        val headset = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:88")
        shadowOf(headset).setName("蓝牙耳机")
        activity.sendBroadcast(Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, headset))
        shadowOf(Looper.getMainLooper()).idle()
        // The printer stays connected, so the disconnect receiver must look at which device
        // dropped its link.
        assertTrue(JCPrinterManager.isConnected())
    }

    @Test
    fun connectAndDisconnectReachTheFlutterEventChannel() {
        val app = RuntimeEnvironment.getApplication()
        Printer.pair()
        val engine = FlutterEngine(app)
        PrinterStatusChannel.register(engine)
        // Listening on this channel name as Dart would; the returned object's events list collects
        // each value the channel sends.
        val events = engine.dartExecutor.dartListen("com.jxc/plugin/eventPrinter", null)

        // Connects directly through the manager, without the screen; true means the connection
        // call succeeded.
        assertTrue(JCPrinterManager.connect(app, Printer.ADDRESS))
        waitFor { events.events.isNotEmpty() }
        // The connected flag arrives as the string "true", not a boolean.
        assertEquals("true", (events.events.last() as Map<*, *>)["isPrinterConnected"])

        JCPrinterManager.disconnect()
        // Only the latest event is read, so an earlier "true" does not satisfy the wait.
        waitFor { (events.events.last() as Map<*, *>)["isPrinterConnected"] == "false" }
        assertTrue(!JCPrinterManager.isConnected())
    }

    /**
     * Polls done for up to 30 s, idling the main looper each round so posted callbacks run, with
     * 20 ms sleeps, about 1500 rounds at most; the final assertTrue turns a timeout into a test
     * failure.
     */
    private fun waitFor(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 30_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(done())
    }
}
