/*
 * Runs the PC scan-login confirmation against the test server. A staff member is added to the demo
 * store, logged in through JxcRepository and saved as the current user. ScanningLoginPcActivity is
 * then started with a scanned code, the test taps confirm, and it expects the screen to finish
 * with the login-success toast.
 */
package com.melbebex.android.jxc.main.pc

import android.content.Intent
import android.view.View
import api.JxcRepository
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.common.saveUser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import testsupport.Server
import testsupport.Wait.until as waitFor

/** A signed-in clerk confirms the web login whose QR code the phone scanned. */
@RunWith(RobolectricTestRunner::class)
class ScanningLoginPcActivityTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            // Touches Server.get() once before any test, so whatever it sets up is in place before
            // the first request.
            Server.get()
        }
    }

    @Test
    fun theScannedWebLoginIsConfirmed() {
        val server = Server.get()
        val phone = "13800000061"
        server.addStaff(server.demoStore().id(), phone, "店员丙", "abc12345")
        JxcRepository.instance.loginApp(mapOf("loginname" to phone, "password" to "abc12345", "deviceType" to 1))
            .blockingFirst().result.saveUser()

        // The scan_code extra carries the scanned text: a prefix and the QR id, joined by a colon.
        val intent = Intent().putExtra("scan_code", "ScanQrCodeLoginToWeb:qr-61")
        val activity = Robolectric.buildActivity(ScanningLoginPcActivity::class.java, intent).setup().get()
        // Confirm is tapped only after the status layout becomes visible; the screen shows it
        // asynchronously.
        waitFor { activity.findViewById<View>(R.id.rl_scan_status).visibility == View.VISIBLE }
        activity.findViewById<View>(R.id.define_login).performClick()
        waitFor { activity.isFinishing }

        assertTrue(activity.isFinishing)
        assertEquals(activity.getString(R.string.login_success), ShadowToast.getTextOfLatestToast())
    }
}
