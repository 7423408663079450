package com.melbebex.android.jxc.common.printer

import android.app.Activity
import android.content.Intent
import android.os.Looper
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import android.view.View
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.stock.purchase.ui.PurchaseOrderDetailActivity
import com.melbebex.android.jxc.stock.purchase.ui.PurchaseReturnOrderDetailActivity
import com.melbebex.android.jxc.stock.sale.SalesFixture
import com.melbebex.android.jxc.stock.sale.ui.SalesOrderDetailActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import testsupport.Printer

/** A purchase, a sale and a return each print their receipt from their order screens. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OrderReceiptsTest {
    @After
    fun tearDown() = Printer.unpair()

    /** Opens [screen] on the order, taps [button] and answers the one page the printer printed. */
    private fun printFrom(screen: Class<out Activity>, key: String, value: String, button: Int): List<printerstandin.PrinterStandIn.PrintedPage> {
        Printer.connect()
        val intent = Intent(RuntimeEnvironment.getApplication(), screen).putExtra(key, value)
        val activity = Robolectric.buildActivity(screen, intent).setup().get()
        // The order detail loads first.
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
        activity.findViewById<View>(button).performClick()
        return Printer.waitForPages(1)
    }

    private fun purchaseLines(goods: com.melbebex.android.jxc.bean.goods.CommonGoodsDetail, qty: Int) = JsonArray().apply {
        add(JsonObject().apply {
            addProperty("goodsSkuCode", goods.orderViewGoodsSkuVO!![0].goodsSkuCode)
            addProperty("transQty", qty)
            addProperty("goodsTransactionPrice", 50)
        })
    }

    private fun assertReadable(pages: List<printerstandin.PrinterStandIn.PrintedPage>) {
        assertEquals(1, pages.size)
        assertTrue("a receipt page, not a strip", pages[0].height > 300)
        assertTrue("its lines are printed", pages[0].printedPixels() > 3000)
    }

    @Test
    fun aPurchaseOrderPrintsItsReceiptFromItsDetail() {
        SalesFixture.login()
        val goods = SalesFixture.addGoods("进货T恤", 0)
        val order = SalesFixture.call("POST", "/v2/order/purchaseOrder/submitPurchaseOrder",
            JsonObject().apply { add("orderDetailModel", purchaseLines(goods, 4)) })!!.asJsonObject
        assertReadable(printFrom(PurchaseOrderDetailActivity::class.java, "order_id", order["id"].asString, R.id.print_order))
    }

    @Test
    fun aSalesOrderPrintsItsReceiptFromItsDetail() {
        SalesFixture.login()
        val goods = SalesFixture.addGoods("销售T恤", 5)
        val id = SalesFixture.sell(goods, 2)
        assertReadable(printFrom(SalesOrderDetailActivity::class.java, "order_id", id, R.id.print_text))
    }

    @Test
    fun aPurchaseReturnPrintsItsReceiptFromItsDetail() {
        SalesFixture.login()
        val goods = SalesFixture.addGoods("退货T恤", 5)
        val order = SalesFixture.call("POST", "/v2/order/purchaseReturnOrder/submitPurchaseReturnOrder",
            JsonObject().apply { add("orderDetailModel", purchaseLines(goods, 2)) })!!.asJsonObject
        assertReadable(printFrom(PurchaseReturnOrderDetailActivity::class.java, "purchase_return_order_no", order["id"].asString, R.id.print_text))
    }
}
