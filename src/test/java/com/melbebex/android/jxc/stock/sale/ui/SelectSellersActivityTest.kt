package com.melbebex.android.jxc.stock.sale.ui

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.stock.StoreUserInfo
import com.melbebex.android.jxc.stock.sale.SalesFixture
import com.melbebex.android.jxc.stock.sale.SalesFixture.await
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testsupport.Server

/** Select sellers: the store's staff come from the server; picking one returns it to the caller. */
@RunWith(RobolectricTestRunner::class)
class SelectSellersActivityTest {

    @Test
    fun pickedSellerIsReturned() {
        val storeId = SalesFixture.login().storeId!!
        val phone = "137" + (System.nanoTime() % 100000000).toString().padStart(8, '0')
        val staffId = Server.get().addStaff(storeId, phone, "导购小王", "secret123")
        val intent = Intent(RuntimeEnvironment.getApplication(), SelectSellersActivity::class.java)
            .putExtra("filter_select_one_seller", 1)
        val activity = Robolectric.buildActivity(SelectSellersActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rv_list)

        val row = await {
            list.measure(0, 0); list.layout(0, 0, 480, 4000)
            (0 until list.childCount).map { list.getChildAt(it) }
                .firstOrNull { it.findViewById<TextView>(R.id.tv_seller_name).text == "导购小王-$phone" }
        }
        row.findViewById<android.view.View>(R.id.root_layout).performClick()
        activity.findViewById<TextView>(R.id.define_btn).performClick()

        val result = shadowOf(activity).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val picked = result.getParcelableArrayListExtra<StoreUserInfo>("select_seller")!!
        assertEquals(listOf(staffId), picked.map { it.id })
    }
}
