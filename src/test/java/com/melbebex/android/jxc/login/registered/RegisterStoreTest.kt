/*
 * Covers registration end to end. RegisteredActivity sends and checks an SMS code and starts the
 * type selection screen with the new user id. The test logs that user in through the repository to
 * save a session, then fills InputStoreInfoActivity with that id and submits. The test server is
 * queried afterwards, so the store name is checked on the server's side.
 */
package com.melbebex.android.jxc.login.registered

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import api.JxcRepository
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.industry.IndustryInfo
import com.melbebex.android.jxc.common.saveUser
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.Server
import testsupport.Wait.until as waitFor

/** A new user registers (phone, SMS code, password), signs in, and registers a store. */
@RunWith(RobolectricTestRunner::class)
class RegisterStoreTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            Server.get()
        }
    }

    @Test
    fun aNewUserRegistersAStore() {
        val server = Server.get()
        val phone = "13800000031"

        val register = Robolectric.buildActivity(RegisteredActivity::class.java).setup().get()
        register.findViewById<EditText>(R.id.et_phone).setText(phone)
        register.findViewById<TextView>(R.id.send_code).performClick()
        waitFor { server.lastSmsCode(phone) != null }
        register.findViewById<EditText>(R.id.et_verify_code).setText(server.lastSmsCode(phone))
        register.findViewById<EditText>(R.id.et_password).setText("abc12345")
        register.findViewById<TextView>(R.id.btn_sign_in).performClick()
        // The sign-in step is asynchronous; the test waits until some activity has been started.
        waitFor { shadowOf(register).peekNextStartedActivity() != null }
        val next = shadowOf(register).nextStartedActivity
        assertEquals(SelectRegisteredTypeActivity::class.java.name, next.component?.className)
        // The user id from registration is carried into the store info screen's intent below, as
        // the type selection screen would pass it.
        val userId = next.getStringExtra("user_id")

        // the session of the new user, through the app's own login call
        JxcRepository.instance.loginApp(mapOf("loginname" to phone, "password" to "abc12345", "deviceType" to 1))
            .blockingFirst().result.saveUser()

        // registered_type 0 is the value this test takes for the store info screen.
        val intent = Intent().putExtra("user_id", userId).putExtra("registered_type", 0)
        val store = Robolectric.buildActivity(InputStoreInfoActivity::class.java, intent).setup().get()
        store.findViewById<EditText>(R.id.act_input_store_info_layout_store_name).setText("测试小店")
        store.findViewById<EditText>(R.id.act_input_store_info_layout_company_name).setText("测试公司")
        // The area is written straight into the TextView, so no area picker is opened.
        store.findViewById<TextView>(R.id.act_input_store_info_layout_area).text = "广东省  广州市  天河区"
        store.findViewById<EditText>(R.id.act_input_store_info_layout_address).setText("天河路一百号")
        store.findViewById<TextView>(R.id.act_input_store_info_layout_industry).performClick()
        // The industry tap starts a picker for a result; the test answers it with RESULT_OK and an
        // IndustryInfo under industry_select, as the picker would.
        val pick = shadowOf(store).nextStartedActivityForResult
        shadowOf(store).receiveResult(pick.intent, Activity.RESULT_OK,
            Intent().putExtra("industry_select", IndustryInfo("便利零售", "2", "BL")))
        store.findViewById<android.view.View>(R.id.act_input_store_info_layout_submit).performClick()
        // Submitting is asynchronous, so the test polls until the server has a store for this
        // phone.
        waitFor { server.storeOfUser(phone) != null }

        assertEquals("测试小店", server.storeOfUser(phone)?.name())
    }
}
