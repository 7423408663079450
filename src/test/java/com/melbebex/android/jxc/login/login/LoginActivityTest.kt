/*
 * Drives the SMS-code login on LoginActivity against the test server. A staff account is added to
 * the demo store, the code the server recorded for that phone is typed in, and the test waits for
 * the next started activity and for the saved current user. Server.get in @BeforeClass brings the
 * server up before any activity is built.
 */
package com.melbebex.android.jxc.login.login

import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.common.findCurrentUser
import com.melbebex.android.jxc.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.Server
import testsupport.Wait.until as waitFor

/** Login by SMS code against the replacement server: the code is sent, typed in, and MainActivity opens. */
@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            Server.get()
        }
    }

    @Test
    fun aClerkLogsInWithTheSmsCodeAndReachesTheMainScreen() {
        val server = Server.get()
        val phone = "13800000021"
        // The account gets a password, but the SMS path never uses it.
        server.addStaff(server.demoStore().id(), phone, "店员甲", "abc12345")
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

        activity.findViewById<CheckBox>(R.id.loginModeCheckBox).isChecked = false // SMS code mode
        activity.findViewById<EditText>(R.id.phoneEditText).setText(phone)
        activity.findViewById<TextView>(R.id.send_code_text_view).performClick()
        // Sending is asynchronous, so the test polls the server until it has recorded a code for
        // this phone.
        waitFor { server.lastSmsCode(phone) != null }
        activity.findViewById<EditText>(R.id.codeEditText).setText(server.lastSmsCode(phone))
        activity.findViewById<TextView>(R.id.login_btn).performClick()
        // peek leaves the intent in the queue, so nextStartedActivity can still take it in the
        // assertion below.
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }

        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        // The current user is read back from local storage, proving the login saved the session
        // for this phone.
        assertEquals(phone, findCurrentUser()?.userInfo?.phoneNum)
    }
}
