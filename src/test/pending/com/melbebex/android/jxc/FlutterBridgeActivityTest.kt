package com.melbebex.android.jxc

import com.google.gson.Gson
import com.melbebex.android.jxc.bean.User
import com.melbebex.android.jxc.bean.UserInfo
import com.melbebex.android.jxc.common.findCurrentUser
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The Flutter side hands its login to native code (save_user) and asks whether a printer is connected. */
@RunWith(RobolectricTestRunner::class)
class FlutterBridgeActivityTest {
    @Test
    fun dartSavesItsUserAndReadsThePrinterState() {
        val activity = Robolectric.buildActivity(FlutterBridgeActivity::class.java).setup().get()
        val dart = activity.flutterEngine!!.dartExecutor
        val user = User(storeId = "S1", token = "T1", userInfo = UserInfo(phoneNum = "13800000041"))

        dart.dartInvokeMethod("com.jxc/plugin", "save_user", mapOf("user" to Gson().toJson(user)))
        val printer = dart.dartInvokeMethod("com.jxc/plugin", "printer_is_connect", null)

        assertEquals("13800000041", findCurrentUser()?.userInfo?.phoneNum)
        assertEquals(false, printer.value)
    }
}
