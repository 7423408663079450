/*
 * Walks through RetrievePasswordActivity's three steps against the test server: request a code for
 * a registered phone, submit the code, then submit a new password twice. The test waits for the
 * screen to finish and then logs in with the new password through the repository, so success is
 * judged by the server, not only by the screen.
 */
package com.melbebex.android.jxc.login.password

import android.view.View
import android.widget.EditText
import android.widget.TextView
import api.JxcRepository
import com.melbebex.android.jxc.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import testsupport.Server
import testsupport.Wait.until as waitFor

/** Password reset: SMS code to the registered phone, code check, new password; the new password then logs in. */
@RunWith(RobolectricTestRunner::class)
class RetrievePasswordActivityTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            Server.get()
        }
    }

    @Test
    fun aClerkSetsANewPassword() {
        val server = Server.get()
        val phone = "13800000051"
        // The account starts with a different password, so a later login with the new one can only
        // pass if the reset reached the server.
        server.addStaff(server.demoStore().id(), phone, "店员乙", "old12345")
        val activity = Robolectric.buildActivity(RetrievePasswordActivity::class.java).setup().get()

        activity.findViewById<EditText>(R.id.edit_phone).setText(phone)
        activity.findViewById<TextView>(R.id.tv_retrievePwd).performClick()
        waitFor { server.lastSmsCode(phone) != null }
        activity.findViewById<EditText>(R.id.edit_code).setText(server.lastSmsCode(phone))
        activity.findViewById<View>(R.id.btn_nextStep).performClick()
        // Hiding the phone section marks the move to the new-password step once the code is
        // accepted.
        waitFor { activity.findViewById<View>(R.id.ll_phoneNum).visibility == View.GONE }
        activity.findViewById<EditText>(R.id.edit_new_pwd).setText("new12345")
        activity.findViewById<EditText>(R.id.edit_confirm_pwd).setText("new12345")
        activity.findViewById<View>(R.id.tv_submitNewPwd).performClick()
        // The screen finishing is the sign that the new password was submitted.
        waitFor { activity.isFinishing }

        assertTrue(activity.isFinishing)
        // deviceType 1 matches the other login calls in these tests; a user whose phone matches
        // shows the server accepted the new password.
        val user = JxcRepository.instance.loginApp(mapOf("loginname" to phone, "password" to "new12345", "deviceType" to 1))
            .blockingFirst().result
        assertEquals(phone, user?.userInfo?.phoneNum)
    }
}
