/*
 * Drives JCPrinterManager against the printer from testsupport.Printer under Robolectric. The
 * first test commits one image page and counts the dark pixels on the page the printer received.
 * The second renames the paired Bluetooth device and checks that PrinterModelDetector reports B31
 * and JCB3S. The third feeds ACL-disconnect broadcasts to BluetoothStateReceiver. Each test sets
 * the printer up through Printer.pair or Printer.connect, and tearDown calls Printer.unpair after
 * every test.
 */
package com.melbebex.android.jxc.common.printer

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import device.PrinterModelDetector
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import testsupport.Printer

/** The app's printer facade end to end: connect to the printer stand-in, print one label, find it on the printer. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class JCPrinterManagerTest {
    /**
     * Runs after every test, passing or failing, so a pairing left by one test does not carry into
     * the next.
     */
    @After
    fun tearDown() = Printer.unpair()

    @Test
    fun aLabelCommittedThroughTheManagerReachesThePrinterAsAPageImage() {
        val printer = Printer.connect()
        assertTrue(JCPrinterManager.isConnected())

        // A 40 x 30 mm label (8 dots per mm) with a black bar across its upper half.
        val pixels = IntArray(320 * 240) { i -> if (i / 320 in 40 until 100 && i % 320 in 40 until 280) Color.BLACK else Color.WHITE }
        // The black pixels are rows 40 to 99 and columns 40 to 279, so 60 rows by 240 columns,
        // 14400 pixels, which is the count asserted at the end.
        val label = Bitmap.createBitmap(pixels, 320, 240, Bitmap.Config.ARGB_8888)
        // The value -1 means no completion yet; the loop below stops once the callback stores a
        // count of zero or more, or once error is set.
        var completed = -1
        var error: String? = null
        JCPrinterManager.commitJob(
            listOf(PrintDataBuilder.buildImageJson(label, 1)),
            listOf(PrintDataBuilder.buildPrinterInfoJson(label.width, label.height, 1, 0)),
            3, 1, 1,
            completed = { completed = it },
            error = { message, _ -> error = message },
        )
        // Robolectric's paused main looper runs posted work only when it is idled, so the loop
        // idles it and sleeps until a callback fires or 30 seconds pass; on timeout the asserts
        // fail with completed still -1.
        val deadline = System.currentTimeMillis() + 30_000
        while (completed < 0 && error == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }

        assertEquals(null, error)
        assertEquals(1, completed)
        val pages = printer.printedPages()
        assertEquals(1, pages.size)
        // Equality rather than a lower bound, so the test fails if the bar is missing and also if
        // any margin prints dark.
        assertEquals("the bar, and only the bar, is printed", 240 * 60, pages[0].printedPixels())
    }

    @Test
    fun b31AndJcb3sPrintersAreDetectedAsTheirOwnModels() {
        // Only pairs here; each model is connected inside the loop through
        // JCPrinterManager.connect, after init.
        Printer.pair()
        val app = RuntimeEnvironment.getApplication()
        JCPrinterManager.init(app)
        for (model in listOf("B31", "JCB3S")) {
            // The device is renamed before connect, so each connect sees the new name; all three
            // detector calls must answer the bare model, and parsePrinterModel does so from the
            // name string alone.
            shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(Printer.ADDRESS)).setName("$model-STANDIN")
            assertTrue(JCPrinterManager.connect(app, Printer.ADDRESS))
            assertEquals(model, PrinterModelDetector.detectPrinterModel())
            assertEquals(model, PrinterModelDetector.detectPrinterModelFallback())
            assertEquals(model, PrinterModelDetector.parsePrinterModel("$model-STANDIN"))
            // Disconnecting at the end of each pass lets the next model's connect start from a
            // closed connection.
            JCPrinterManager.disconnect()
        }
    }

    @Test
    fun onlyThePrintersOwnLinkDroppingClosesTheConnection() {
        Printer.connect()
        val app = RuntimeEnvironment.getApplication()
        // Builds the ACL-disconnected broadcast for the device at address and hands it straight to
        // a new receiver, without registering it.
        fun dropped(address: String) = BluetoothStateReceiver().onReceive(app, Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED)
            .putExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)))
        // An address other than Printer.ADDRESS, so the receiver has to compare the device address
        // rather than treat any dropped link as the printer's.
        dropped("00:11:22:33:44:88")
        assertTrue("a headset dropping its link leaves the printer connected", JCPrinterManager.isConnected())
        dropped(Printer.ADDRESS)
        assertFalse(JCPrinterManager.isConnected())
    }
}
