package com.melbebex.android.jxc.main

import android.os.Looper
import android.view.View
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.home.ui.GoodsHomeActivity
import com.melbebex.android.jxc.home.ui.HomeSearchActivity
import com.melbebex.android.jxc.stock.purchase.ui.PurchaseActivity
import com.melbebex.android.jxc.stock.purchase.ui.PurchaseOrderActivity
import com.melbebex.android.jxc.stock.sale.SalesFixture
import com.melbebex.android.jxc.stock.sale.ui.SalesOrderActivity
import com.melbebex.android.jxc.stock.stock.ui.StockInventoryActivity
import com.melbebex.android.jxc.supplier.ui.SupplierListActivity
import com.melbebex.android.jxc.vip.ui.VipManageListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The main screen after login: the home tab's banner and entries, each entry opening its screen. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 15_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    @Test
    fun theHomeTabsEntriesOpenTheirScreens() {
        SalesFixture.login()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = main.get()
        val home = activity.supportFragmentManager.findFragmentByTag("home")!!.requireView()
        val banner = home.findViewById<View>(R.id.banner)
        // The server's banner is drawn through the app's Glide request manager.
        waitFor { banner.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, banner.visibility)
        assertTrue(activity.findViewById<RadioButton>(R.id.radio_btn_1).isChecked)

        val grid = home.findViewById<RecyclerView>(R.id.recycler_view)
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        grid.layout(0, 0, 1080, 1920)
        val expected = mapOf(
            0 to GoodsHomeActivity::class.java, 1 to PurchaseActivity::class.java, 2 to StockInventoryActivity::class.java,
            3 to null, // stock search is locked for the experience account
            4 to PurchaseOrderActivity::class.java, 5 to SalesOrderActivity::class.java,
            6 to VipManageListActivity::class.java, 7 to SupplierListActivity::class.java
        )
        assertEquals(expected.size, grid.adapter!!.itemCount)
        while (shadowOf(activity).nextStartedActivity != null) Unit
        for ((position, screen) in expected) {
            grid.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.item_layout).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            val started = shadowOf(activity).nextStartedActivity
            if (screen == null) assertNull("entry $position", started)
            else assertEquals("entry $position", screen.name, started?.component?.className)
        }

        home.findViewById<View>(R.id.search_text).performClick()
        assertEquals(HomeSearchActivity::class.java.name, shadowOf(activity).nextStartedActivity?.component?.className)
        main.pause().stop().destroy() // its cash register tab leaves the app's bus, which outlives the test
    }
}
