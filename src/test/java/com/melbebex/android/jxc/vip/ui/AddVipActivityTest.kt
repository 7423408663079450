package com.melbebex.android.jxc.vip.ui

import android.os.Looper
import android.widget.EditText
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.stock.sale.SalesFixture
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Add a member through the screen: name and phone typed, save pressed, the member is on the server and the screen closes. */
@RunWith(RobolectricTestRunner::class)
class AddVipActivityTest {

    @Test
    fun typedMemberIsSaved() {
        SalesFixture.login()
        val activity = Robolectric.buildActivity(AddVipActivity::class.java).setup().get()
        val phone = "135" + (System.nanoTime() % 100000000).toString().padStart(8, '0')
        activity.findViewById<EditText>(R.id.nick_ed).setText("赵会员")
        activity.findViewById<EditText>(R.id.phone_ed).setText(phone)
        activity.findViewById<android.view.View>(R.id.add_vip_btn).performClick()
        for (i in 0 until 500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (activity.isFinishing) break
            Thread.sleep(10)
        }
        assertTrue(activity.isFinishing)
        val members = SalesFixture.call("GET", "/v2/member?keyWords=$phone&pageNum=1&pageSize=10")!!.asJsonObject
        assertTrue(members["records"].asJsonArray.any { it.asJsonObject["phone"].asString == phone })
    }
}
