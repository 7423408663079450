package com.melbebex.android.jxc.stock.purchase.ui

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.stock.sale.SalesFixture
import com.melbebex.android.jxc.supplier.ui.SupplierListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * The purchase jobs through their screens against the replacement server: purchase goods from a supplier
 * (pick the supplier, pick the goods and their quantity, submit), the order list opening an order, and a
 * purchase return picked from its order.
 */
@RunWith(RobolectricTestRunner::class)
class PurchaseScreensTest {

    /** Runs the main looper until [get] answers (max ~15 s). */
    private fun <T> until(get: () -> T?): T {
        val end = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            get()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("the screen did not answer")
    }

    /** The row of the list whose view [textId] reads [text]. */
    private fun row(list: RecyclerView, textId: Int, text: String): View = until {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        (0 until list.childCount).map { list.getChildAt(it) }
            .firstOrNull { it.findViewById<TextView>(textId)?.text?.toString() == text }
    }

    private fun addSupplier(shortName: String) {
        SalesFixture.call("POST", "/v2/supplier/supplier", JsonObject().apply {
            addProperty("supplierName", shortName + "厂"); addProperty("shortName", shortName)
        })
    }

    /** Picks the supplier on the supplier list that [from] opened for a result, and hands the pick back. */
    private fun pickSupplier(from: Activity, shortName: String) {
        val started = shadowOf(from).nextStartedActivityForResult
        assertEquals(SupplierListActivity::class.java.name, started.intent.component!!.className)
        val list = Robolectric.buildActivity(SupplierListActivity::class.java, started.intent).setup().get()
        row(list.findViewById(R.id.recyclerView), R.id.shortName, shortName).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(list).resultCode)
        shadowOf(from).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(list).resultIntent)
    }

    @Test
    fun purchaseGoodsFromSupplier() {
        SalesFixture.login()
        val n = System.nanoTime() % 1_000_000
        val name = "进货衬衫$n"
        val goods = SalesFixture.addGoods(name, 5)
        addSupplier("布料$n")
        val purchase = Robolectric.buildActivity(PurchaseActivity::class.java).setup().get()
        until { purchase.findViewById<TextView>(R.id.tv_selected_account).text.takeIf { it.isNotEmpty() } }

        purchase.findViewById<View>(R.id.select_supplier_layout).performClick()
        pickSupplier(purchase, "布料$n")
        assertEquals("布料$n", purchase.findViewById<TextView>(R.id.tv_selected_supplier).text.toString())

        purchase.findViewById<View>(R.id.select_goods_layout).performClick()
        val started = shadowOf(purchase).nextStartedActivityForResult
        val select = Robolectric.buildActivity(SelectGoodsActivity::class.java, started.intent).setup().get()
        row(select.findViewById(R.id.rv_goods), R.id.goods_name, name).findViewById<View>(R.id.root_layout).performClick()
        val dialog: Dialog = until { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
        repeat(3) { dialog.findViewById<View>(R.id.batch_add_ib).performClick() }
        dialog.findViewById<View>(R.id.pop_define_btn).performClick()
        select.findViewById<View>(R.id.define_btn).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(select).resultCode)
        shadowOf(purchase).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(select).resultIntent)
        assertEquals(1, purchase.findViewById<RecyclerView>(R.id.rv_purchase_list).adapter!!.itemCount)

        purchase.findViewById<View>(R.id.define_btn).performClick()
        val success = until { shadowOf(purchase).nextStartedActivity }
        assertEquals(PurchaseSuccessActivity::class.java.name, success.component!!.className)
        val screen = Robolectric.buildActivity(PurchaseSuccessActivity::class.java, success).setup().get()
        val code = screen.findViewById<TextView>(R.id.tv_order_num).text.toString()
        assertTrue("order code shown: $code", code.isNotEmpty())
        assertEquals("3", screen.findViewById<TextView>(R.id.tv_purchase_num).text.toString())
        assertEquals("布料$n", screen.findViewById<TextView>(R.id.tv_purchase_supplier).text.toString())
        assertEquals(8, SalesFixture.stockOf(goods.goodsId!!))
    }
}
