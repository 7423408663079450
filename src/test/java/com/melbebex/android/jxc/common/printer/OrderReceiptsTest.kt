/*
 * Prints order receipts end to end under Robolectric with native graphics. Orders are created on
 * the backend through SalesFixture, their detail screens are launched, the print button is
 * clicked, and the pages that reach the printer are measured. printFrom counts the pages before
 * the click so that each test inspects only the pages it caused. withSwitches rewrites the field
 * switches of a default receipt template on the backend and restores them afterwards. Two tests
 * print the same order with one field on and then off and compare the amount of ink, and the
 * Flutter test sends its order over the method channel instead of from a screen.
 */
package com.melbebex.android.jxc.common.printer

import android.app.Activity
import android.content.Intent
import android.os.Looper
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import android.view.View
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.melbebex.android.jxc.FlutterBridgeActivity
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.stock.purchase.ui.PurchaseOrderDetailActivity
import com.melbebex.android.jxc.stock.purchase.ui.PurchaseReturnOrderDetailActivity
import com.melbebex.android.jxc.stock.sale.SalesFixture
import com.melbebex.android.jxc.stock.sale.ui.SalesOrderDetailActivity
import api.JxcRepository
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Before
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
    /**
     * Assigned before each test; its printedPages list keeps the pages from earlier prints in the
     * same test, which is why callers slice it by a count taken beforehand.
     */
    private lateinit var printer: printerstandin.PrinterStandIn

    @Before
    fun connect() {
        printer = Printer.connect()
    }

    @After
    fun tearDown() = Printer.unpair()

    /** Opens [screen] on the order, taps [button] and answers the pages the printer printed then. */
    private fun printFrom(screen: Class<out Activity>, key: String, value: String, button: Int): List<printerstandin.PrinterStandIn.PrintedPage> {
        // Pages printed earlier in the same test, such as the first of the two prints in the
        // switch tests, are skipped by dropping this many.
        val before = printer.printedPages().size
        val intent = Intent(RuntimeEnvironment.getApplication(), screen).putExtra(key, value)
        // setup() drives the activity to its resumed state before the wait below.
        val activity = Robolectric.buildActivity(screen, intent).setup().get()
        // The order detail loads first.
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
        activity.findViewById<View>(button).performClick()
        // Asks Printer.waitForPages for before + 1 pages and drops the earlier ones, so the result
        // holds only pages from this click; a second page from the same click would fail the
        // callers' single-page checks.
        return Printer.waitForPages(before + 1).drop(before)
    }

    /** Turns the [switches] (type to isPrint) of the default receipt template of [printType] as its editor saves them, runs [block], then puts the template back. */
    private fun <T> withSwitches(printType: Int, switches: Map<Int, Int>, block: () -> T): T {
        // Takes the first default template for printType from the API; its original printConfig is
        // kept for the restore in finally.
        val template = JxcRepository.getApi().getPrintModel(mutableMapOf("isDefault" to 1, "printType" to printType)).blockingFirst().result!!.printTemplateList!![0]!!
        val config = JsonParser.parseString(template.printConfig).asJsonObject
        // Only entries whose printPropType is a key of switches get their isPrint overwritten, and
        // every other field keeps its saved value; for example, mapOf(15 to 0, 9 to 1) turns type
        // 15 off and type 9 on.
        config["printArr"].asJsonArray.map { it.asJsonObject }.forEach { f -> switches[f["printPropType"].asInt]?.let { f.addProperty("isPrint", it) } }
        fun save(printConfig: String) = SalesFixture.call("PUT", "/v2/v1.2.2/label/print/template/${template.id}", JsonObject().apply { addProperty("printConfig", printConfig) })
        save(config.toString())
        // The finally block saves the original printConfig back even when block throws, so a
        // failing test leaves the backend template as it found it.
        try {
            return block()
        } finally {
            save(template.printConfig!!)
        }
    }

    /**
     * Builds one order line of qty units at price 50 for the goods' first SKU; it is used for both
     * purchase orders and purchase returns.
     */
    private fun purchaseLines(goods: com.melbebex.android.jxc.bean.goods.CommonGoodsDetail, qty: Int) = JsonArray().apply {
        add(JsonObject().apply {
            addProperty("goodsSkuCode", goods.orderViewGoodsSkuVO!![0].goodsSkuCode)
            addProperty("transQty", qty)
            addProperty("goodsTransactionPrice", 50)
        })
    }

    /**
     * These are rough readability checks: exactly one page, taller than 300 pixels, with more than
     * 3000 dark pixels.
     */
    private fun assertReadable(pages: List<printerstandin.PrinterStandIn.PrintedPage>) {
        assertEquals(1, pages.size)
        assertTrue("a receipt page, not a strip", pages[0].height > 300)
        assertTrue("its lines are printed", pages[0].printedPixels() > 3000)
    }

    /** Logs in and submits a purchase order of 4 of a new goods; its id. */
    private fun purchaseOrder(name: String): String {
        SalesFixture.login()
        val goods = SalesFixture.addGoods(name, 0)
        // The id in the submit response becomes the order_id extra that the detail screen is
        // opened with.
        return SalesFixture.call("POST", "/v2/order/purchaseOrder/submitPurchaseOrder",
            JsonObject().apply { add("orderDetailModel", purchaseLines(goods, 4)) })!!.asJsonObject["id"].asString
    }

    @Test
    fun aPurchaseOrderPrintsItsReceiptFromItsDetail() {
        assertReadable(printFrom(PurchaseOrderDetailActivity::class.java, "order_id", purchaseOrder("进货T恤"), R.id.print_order))
    }

    @Test
    fun aSalesOrderPrintsItsReceiptFromItsDetail() {
        SalesFixture.login()
        val goods = SalesFixture.addGoods("销售T恤", 5)
        val id = SalesFixture.sell(goods, 2)
        assertReadable(printFrom(SalesOrderDetailActivity::class.java, "order_id", id, R.id.print_text))
    }

    @Test
    fun aSalesOrderThatTheFlutterSideHandsOverWithoutAPaidAmountPrintsItsReceipt() {
        SalesFixture.login()
        val before = printer.printedPages().size
        // The activity is built only to reach its Flutter engine; no button on a screen is clicked
        // in this test.
        val activity = Robolectric.buildActivity(FlutterBridgeActivity::class.java).setup().get()
        val order = """{"orderNum":"F1","productModel":[{"name":"桥T恤","saleProductSkuModel":[{"num":1,"retailPrice":"100","realPrice":"100"}]}]}"""
        // Invokes print_order on the com.jxc/plugin channel in the way the Dart side would, with
        // an order JSON that has prices but no field for a paid amount, and then expects one
        // readable page.
        activity.flutterEngine!!.dartExecutor.dartInvokeMethod("com.jxc/plugin", "print_order", mapOf("order" to order, "type" to 1, "page" to 1))
        assertReadable(Printer.waitForPages(before + 1).drop(before))
    }

    @Test
    fun aPurchaseReturnPrintsItsReceiptFromItsDetail() {
        SalesFixture.login()
        val goods = SalesFixture.addGoods("退货T恤", 5)
        // The return reuses the purchaseLines shape with 2 units, and its id is opened through the
        // purchase_return_order_no extra.
        val order = SalesFixture.call("POST", "/v2/order/purchaseReturnOrder/submitPurchaseReturnOrder",
            JsonObject().apply { add("orderDetailModel", purchaseLines(goods, 2)) })!!.asJsonObject
        assertReadable(printFrom(PurchaseReturnOrderDetailActivity::class.java, "purchase_return_order_no", order["id"].asString, R.id.print_text))
    }

    @Test
    fun aPurchaseReceiptWithoutItsSettlementListsItsGoodsAndTheirCode() {
        val order = purchaseOrder("货号T恤")
        // 结算方式 (15) and the print time (17) off; 货号信息 (9) on, then off.
        val pages = listOf(1, 0).map { code ->
            withSwitches(4, mapOf(15 to 0, 17 to 0, 9 to code)) { printFrom(PurchaseOrderDetailActivity::class.java, "order_id", order, R.id.print_order).single() }
        }
        // pages[0] is the print with field 9 on, and it must carry more than 300 dark pixels
        // beyond pages[1]; if it does not, the failure message shows both counts.
        assertTrue("the goods code column: ${pages.map { it.printedPixels() }}", pages[0].printedPixels() > pages[1].printedPixels() + 300)
    }

    @Test
    fun aSalesReceiptWithItsSpecSwitchedOffPrintsNoSpec() {
        SalesFixture.login()
        // Gives the goods a single SKU with a spec string, so the spec field has text to print or
        // leave out.
        val sku = JsonObject().apply { addProperty("propstring", "藏青色,XXL"); addProperty("stock", 5) }
        // The addGoods response is the new goods id as a plain string, which SalesFixture.goods
        // loads for sell.
        val id = SalesFixture.call("POST", "/v2/products/goods/addGoods", JsonObject().apply {
            addProperty("goodsName", "规格T恤"); addProperty("costPrice", 50); addProperty("retailPrice", 100); addProperty("categoryCode", "FZ0101")
            add("skus", JsonArray().apply { add(sku) })
        })!!.asString
        val order = SalesFixture.sell(SalesFixture.goods(id), 1)
        // The print time (20) off; 规格 (10) on, then off.
        val pages = listOf(1, 0).map { spec ->
            withSwitches(2, mapOf(20 to 0, 10 to spec)) { printFrom(SalesOrderDetailActivity::class.java, "order_id", order, R.id.print_text).single() }
        }
        // This is the same comparison as in the goods code test, with type 10 as the only field
        // that differs between the two prints.
        assertTrue("the spec column: ${pages.map { it.printedPixels() }}", pages[0].printedPixels() > pages[1].printedPixels() + 300)
    }
}
