/*
 * Drives the purchase and purchase-return screens with Robolectric against the server. Each test
 * logs in through `SalesFixture` and seeds goods, suppliers and orders with `nanoTime` suffixes so
 * its rows stand apart from earlier data. Activities are built from the intents the previous
 * screen started, and their results are fed back with `receiveResult`. `until` pumps the main
 * looper and polls until a value appears, `row` lays out a list and finds a row by its text, and
 * `started` drains started intents until one of a class turns up. `pickSupplier`, `answer` and
 * `countInDialog` drive pickers and dialogs, and `SalesFixture.stockOf` confirms the effect on the
 * server's stock.
 */
package com.melbebex.android.jxc.stock.purchase.ui

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.home.ui.AddGoodsActivity
import com.melbebex.android.jxc.home.ui.SelectCategoryActivity
import com.melbebex.android.jxc.home.ui.SelectGoodsPropertyActivity
import com.melbebex.android.jxc.stock.sale.SalesFixture
import com.melbebex.android.jxc.supplier.ui.SupplierListActivity
import com.melbebex.jxc.library.view.AddOrSubView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import testsupport.tap
import java.time.Duration

/**
 * The purchase jobs through their screens against the replacement server: purchase goods from a supplier
 * (pick the goods and their quantity, pick the supplier, submit), a scanned unknown code added as new goods
 * and brought into the purchase, the order list opening an order's detail
 * and copying the order, a direct purchase return (goods picked from the goods list, no order), and a
 * purchase return picked from its order, then copied from its detail.
 */
@RunWith(RobolectricTestRunner::class)
class PurchaseScreensTest {

    /** Runs the main looper until [get] answers (max ~15 s). */
    private fun <T> until(why: () -> String = { "the screen did not answer" }, get: () -> T?): T {
        // The deadline is 15 s; [get] is polled after each 100 ms advance, and its first non-null
        // answer is returned.
        val end = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < end) {
            // `idleFor` advances the main looper's clock, so delayed tasks such as click debounces
            // and posted callbacks come due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            get()?.let { return it }
            Thread.sleep(20)
        }
        // [why] is built only on failure, so its message shows the state at the moment of the
        // timeout.
        throw AssertionError(why())
    }

    /** The row of the list whose view [textId] reads [text]. */
    private fun row(list: RecyclerView, textId: Int, text: String): View = until({
        "no row '$text' in " + (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(textId)?.text } +
            " of ${list.adapter?.itemCount}"
    }) {
        // A `RecyclerView` makes row views only during layout, so the layout at 1080x1920 on each
        // round turns fresh adapter data into children; rows below that height never appear.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        (0 until list.childCount).map { list.getChildAt(it) }
            .firstOrNull { it.findViewById<TextView>(textId)?.text?.toString() == text }
    }

    /** The next activity of class [c] that [from] started, passing over the others. */
    private fun started(from: Activity, c: Class<*>): Intent? =
        generateSequence { shadowOf(from).nextStartedActivity }.firstOrNull { it.component?.className == c.name }

    /**
     * The full name is the short name plus a suffix, while the supplier list and the success
     * screen's text are matched on the short name.
     */
    private fun addSupplier(shortName: String) {
        SalesFixture.call("POST", "/v2/supplier/supplier", JsonObject().apply {
            addProperty("supplierName", shortName + "厂"); addProperty("shortName", shortName)
        })
    }

    /** Picks the supplier on the supplier list that [from] opened for a result, and hands the pick back. */
    private fun pickSupplier(from: Activity, shortName: String) {
        // Consumes the started entry, and the class is checked before the intent is used to build
        // the list.
        val started = shadowOf(from).nextStartedActivityForResult
        assertEquals(SupplierListActivity::class.java.name, started.intent.component!!.className)
        val list = Robolectric.buildActivity(SupplierListActivity::class.java, started.intent).setup().get()
        row(list.findViewById(R.id.recyclerView), R.id.shortName, shortName).performClick()
        // The row click has to finish the list with `RESULT_OK` before its result intent is handed
        // back to [from].
        assertEquals(Activity.RESULT_OK, shadowOf(list).resultCode)
        shadowOf(from).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(list).resultIntent)
    }

    /** In the shown goods dialog, types [count] into its first SKU row's stepper (the SKU list has a size) and confirms. */
    private fun countInDialog(listId: Int, count: Int) {
        val dialog: Dialog = until {
            // Takes the last showing dialog that has a confirm button, which skips older or closed
            // dialogs.
            ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(R.id.pop_define_btn) != null }
        }
        val skus = dialog.findViewById<RecyclerView>(listId)
        // Waits until both the list and its first row have a height, and the failure message
        // reports the list's height.
        val sku = until({ "SKU list ${skus.height} px" }) { skus.getChildAt(0)?.takeIf { skus.height > 0 && it.height > 0 } }
        (sku.findViewById<AddOrSubView>(R.id.addOrSubView).getChildAt(1) as EditText).setText("$count")
        // The count typed into the stepper's text field is applied by this confirm.
        dialog.findViewById<View>(R.id.pop_define_btn).performClick()
    }

    /** Opens the picker of class [c] that [from] started for a result, taps [labels] on it and hands its answer back. */
    private fun answer(from: Activity, c: Class<out Activity>, vararg labels: String) {
        // Polled, because the picker can be started from a posted task rather than at once.
        val intent = until { started(from, c) }
        val screen = Robolectric.buildActivity(c, intent).setup().get()
        labels.forEach { tap(screen, it) }
        // A picker finishes itself after its last tap, and only then are its result code and
        // intent valid to hand back.
        until({ "${c.simpleName} stays open" }) { screen.isFinishing.takeIf { it } }
        shadowOf(from).receiveResult(intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
    }

    @Test
    fun purchaseTwoGoodsFromAChosenSupplierWithSkuCountsAndAPayAccount() {
        SalesFixture.login()
        val n = System.nanoTime() % 1_000_000
        // The shirt starts at 5 and the trousers at 0; the third goods is never bought, so it must
        // drop out of the supplier's list at the end.
        val shirt = SalesFixture.addGoods("进货衬衫$n", 5)
        val pants = SalesFixture.addGoods("进货长裤$n", 0)
        SalesFixture.addGoods("别家帽子$n", 0)
        addSupplier("布料$n")
        val purchase = Robolectric.buildActivity(PurchaseActivity::class.java).setup().get()
        // A non-empty account name shows that the pay accounts have loaded before anything is
        // tapped.
        until { purchase.findViewById<TextView>(R.id.tv_selected_account).text.takeIf { it.isNotEmpty() } }

        // the supplier first: a supplier not bought from yet offers all goods
        purchase.findViewById<View>(R.id.select_supplier_layout).performClick()
        pickSupplier(purchase, "布料$n")
        purchase.findViewById<View>(R.id.select_goods_layout).performClick()
        val started = shadowOf(purchase).nextStartedActivityForResult
        // Built from the same intent the purchase started, so it gets the chosen supplier's
        // extras.
        val select = Robolectric.buildActivity(SelectGoodsActivity::class.java, started.intent).setup().get()
        row(select.findViewById(R.id.rv_goods), R.id.goods_name, "进货衬衫$n").findViewById<View>(R.id.root_layout).performClick()
        // Shirt 3 and trousers 2 give the 5 on the success screen, shirt stock 5 + 3 = 8, and
        // trousers 0 + 2 = 2.
        countInDialog(R.id.recycler_view, 3)
        row(select.findViewById(R.id.rv_goods), R.id.goods_name, "进货长裤$n").findViewById<View>(R.id.root_layout).performClick()
        countInDialog(R.id.recycler_view, 2)
        select.findViewById<View>(R.id.define_btn).performClick()
        // Two goods picked make two rows in the purchase list.
        shadowOf(purchase).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(select).resultIntent)
        assertEquals(2, purchase.findViewById<RecyclerView>(R.id.rv_purchase_list).adapter!!.itemCount)

        // another pay account, tapped in the account dialog
        purchase.findViewById<View>(R.id.settlement_account_layout).performClick()
        // The last showing dialog is the account dialog just opened.
        val accounts = until { ShadowDialog.getShownDialogs().lastOrNull { it.isShowing } }.findViewById<RecyclerView>(R.id.account_recycler_view)
        // The second account row, index 1, is tapped so that a different account is chosen.
        val other = until { accounts.getChildAt(1) }
        val target = other.findViewById<View>(R.id.content_layout)
        // Checked before clicking, because the polled row only has a size once it has been laid
        // out.
        assertTrue("the account row has a size", target.height > 0)
        target.performClick()
        // The tapped row's name must now be the purchase's selected account.
        assertEquals(other.findViewById<TextView>(R.id.tvAccountName).text, purchase.findViewById<TextView>(R.id.tv_selected_account).text)

        purchase.findViewById<View>(R.id.define_btn).performClick()
        // `started` skips any other screens the purchase opened on the way.
        val success = until { started(purchase, PurchaseSuccessActivity::class.java) }
        val screen = Robolectric.buildActivity(PurchaseSuccessActivity::class.java, success).setup().get()
        assertEquals("5", screen.findViewById<TextView>(R.id.tv_purchase_num).text.toString())
        // The supplier text begins with the short name that `addSupplier` gave it.
        assertTrue(screen.findViewById<TextView>(R.id.tv_purchase_supplier).text.startsWith("布料$n"))
        assertEquals(8, SalesFixture.stockOf(shirt.goodsId!!))
        assertEquals(2, SalesFixture.stockOf(pants.goodsId!!))

        // now bought from, the supplier keeps to its goods
        val again = Robolectric.buildActivity(SelectGoodsActivity::class.java, started.intent).setup().get()
        val list = again.findViewById<RecyclerView>(R.id.rv_goods)
        row(list, R.id.goods_name, "进货衬衫$n")
        // Compares the set of laid-out rows, so the third goods must be absent; this holds only
        // while every row fits the 1920 px layout that `row` made.
        assertEquals(setOf("进货衬衫$n", "进货长裤$n"),
            (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.goods_name).text.toString() }.toSet())
    }

    @Test
    fun unknownScannedCodeIsAddedAsNewGoodsAndBroughtIntoThePurchase() {
        SalesFixture.login()
        // The code is "69" followed by up to 11 digits of the clock.
        val code = "69" + System.nanoTime() % 100_000_000_000
        val controller = Robolectric.buildActivity(PurchaseActivity::class.java).setup()
        val purchase = controller.get()
        until { purchase.findViewById<TextView>(R.id.tv_selected_account).text.takeIf { it.isNotEmpty() } }
        // Camera permission is granted before the scan tap; the scanner itself never runs, and its
        // result is faked with a `scan_code` extra.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        purchase.findViewById<View>(R.id.scan_layout).performClick()
        val scanner = shadowOf(purchase).nextStartedActivityForResult
        shadowOf(purchase).receiveResult(scanner.intent, Activity.RESULT_OK, Intent().putExtra("scan_code", code))
        // A dialog with a `define_tv` button appears for the unknown code and leads to adding the
        // goods.
        until { ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(R.id.define_tv) != null } }
            .findViewById<View>(R.id.define_tv).performClick()

        // 新增商品 opens with the scanned code as its article number and barcode
        val add = Robolectric.buildActivity(AddGoodsActivity::class.java, until { started(purchase, AddGoodsActivity::class.java) }).setup().get()
        // The scanned code fills both the article number and the barcode.
        assertEquals(code, add.findViewById<EditText>(R.id.article_number).text.toString())
        assertEquals(code, add.findViewById<EditText>(R.id.bar_code).text.toString())
        add.findViewById<EditText>(R.id.product_name).setText("扫码新衫$code")
        add.findViewById<EditText>(R.id.purchase_price_number).setText("30")
        add.findViewById<EditText>(R.id.sale_price_number).setText("59")
        add.findViewById<View>(R.id.category_layout).performClick()
        // `answer` taps the labels in order, a top category and then its sub-category.
        answer(add, SelectCategoryActivity::class.java, "上装", "衬衫")
        // The colour row is found by its label and opens the property picker handled next.
        tap(add, "颜色")
        answer(add, SelectGoodsPropertyActivity::class.java, "白色", "确定")
        tap(add, "尺码")
        answer(add, SelectGoodsPropertyActivity::class.java, "M", "确定")
        // Saving has to answer before the dialog with `stock_now` shows, which the next step polls
        // for.
        add.findViewById<View>(R.id.save_btn).performClick()

        // 立即进货 goes back to the purchase (a single task: its open screen takes the new intent) with the new goods
        until { ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(R.id.stock_now) != null } }
            .findViewById<View>(R.id.stock_now).performClick()
        // Reusing the first controller delivers the intent to the same `PurchaseActivity`
        // instance, and the count dialog then shows on it.
        controller.newIntent(until { started(add, PurchaseActivity::class.java) })
        // The count of 2 typed here is the "2" asserted in `tv_prices`.
        countInDialog(R.id.recycler_view, 2)
        val list = purchase.findViewById<RecyclerView>(R.id.rv_purchase_list)
        row(list, R.id.tv_purchase_goods_name, "扫码新衫$code")
        assertEquals("2", purchase.findViewById<TextView>(R.id.tv_prices).text.toString())
    }

    /** A purchase order of [qty] of the goods' first SKU from [supplierName], made on the server; answers its id. */
    private fun purchaseOnServer(goods: com.melbebex.android.jxc.bean.goods.CommonGoodsDetail, supplierName: String, qty: Int): String {
        // One order line of [qty] of the first SKU at price 40.
        val line = JsonObject().apply {
            addProperty("goodsSpuCode", goods.goodsCode)
            addProperty("goodsSkuCode", goods.orderViewGoodsSkuVO!![0].goodsSkuCode)
            addProperty("transQty", qty)
            addProperty("goodsTransactionPrice", 40)
        }
        val body = JsonObject().apply {
            addProperty("channel", 20); addProperty("supplierName", supplierName)
            // Booked on the first pay account the server lists.
            addProperty("accountId", api.JxcRepository.instance.getPayInfos(mapOf<String, Any>()).blockingFirst().result!!.first().id!!)
            // The lines are sent as a JSON string inside the body, not as a nested array.
            addProperty("orderDetailModel", com.google.gson.JsonArray().apply { add(line) }.toString())
        }
        // The order's id is read from the answer, and `!!` fails when the call gives no body.
        return SalesFixture.call("POST", "/v2/order/purchaseOrder/submitPurchaseOrder", body)!!.asJsonObject["id"].asString
    }

    @Test
    fun orderListOpensTheOrderAndCopiesIt() {
        SalesFixture.login()
        val n = System.nanoTime() % 1_000_000
        // Stock starts at 1, and the order made next adds 2.
        val goods = SalesFixture.addGoods("列表衬衫$n", 1)
        val id = purchaseOnServer(goods, "列表供$n", 2)
        val orders = Robolectric.buildActivity(PurchaseOrderActivity::class.java).setup().get()
        // The row is found by supplier name; clicking it must open the detail with `order_id` set
        // to the new order's id.
        row(orders.findViewById(R.id.rv_order), R.id.tv_supplier, "列表供$n").performClick()
        val opened = shadowOf(orders).nextStartedActivity
        assertEquals(PurchaseOrderDetailActivity::class.java.name, opened.component!!.className)
        assertEquals(id, opened.getStringExtra("order_id"))
        val detail = Robolectric.buildActivity(PurchaseOrderDetailActivity::class.java, opened).setup().get()
        // A non-empty order code shows that the detail has loaded before its fields are read.
        until { detail.findViewById<TextView>(R.id.orderCodeTv).text.takeIf { it.isNotEmpty() } }
        assertEquals("列表供$n", detail.findViewById<TextView>(R.id.orderSupplierTv).text.toString())
        // The order's quantity of 2, and its one goods gives one row in the list below.
        assertEquals("2", detail.findViewById<TextView>(R.id.countTv).text.toString())
        assertEquals(1, detail.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)

        // copying the order (more menu, copy, confirm) opens a new purchase with the order's goods
        detail.findViewById<View>(R.id.toolbar).findViewById<View>(R.id.right_image_view).performClick()
        // The more menu shows as a popup window, read back from the application shadow.
        val menu = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        menu.findViewById<View>(R.id.copy_text).performClick()
        // Polls until the last showing dialog is an `AlertDialog`, the copy confirmation.
        val confirm = until { ShadowDialog.getShownDialogs().lastOrNull { it.isShowing } as? android.app.AlertDialog }
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val copy = until { started(detail, PurchaseActivity::class.java) }
        val purchase = Robolectric.buildActivity(PurchaseActivity::class.java, copy).setup().get()
        // The copy carries the order's single goods into the new purchase.
        assertEquals(1, purchase.findViewById<RecyclerView>(R.id.rv_purchase_list).adapter!!.itemCount)
    }

    /** A purchase return of [qty] of the order [orderId]'s goods, made on the server. */
    private fun returnOnServer(goods: com.melbebex.android.jxc.bean.goods.CommonGoodsDetail, orderId: String, qty: Int) {
        // Same line as `purchaseOnServer`, but the body links the return to its order through
        // `orderOriginId` and names no supplier.
        val line = JsonObject().apply {
            addProperty("goodsSpuCode", goods.goodsCode)
            addProperty("goodsSkuCode", goods.orderViewGoodsSkuVO!![0].goodsSkuCode)
            addProperty("transQty", qty)
            addProperty("goodsTransactionPrice", 40)
        }
        SalesFixture.call("POST", "/v2/order/purchaseReturnOrder/submitPurchaseReturnOrder", JsonObject().apply {
            addProperty("channel", 20); addProperty("orderOriginId", orderId)
            addProperty("accountId", api.JxcRepository.instance.getPayInfos(mapOf<String, Any>()).blockingFirst().result!!.first().id!!)
            addProperty("orderDetailModel", com.google.gson.JsonArray().apply { add(line) }.toString())
        })
    }

    @Test
    fun orderListFiltersByReturnStatus() {
        SalesFixture.login()
        val n = System.nanoTime() % 1_000_000
        // Stock starts at 0; one order of 2 gets a return of 1, and the other order of 2 gets
        // none.
        val goods = SalesFixture.addGoods("筛选衬衫$n", 0)
        returnOnServer(goods, purchaseOnServer(goods, "有退$n", 2), 1)
        purchaseOnServer(goods, "无退$n", 2)
        val orders = Robolectric.buildActivity(PurchaseOrderActivity::class.java).setup().get()
        val list = orders.findViewById<RecyclerView>(R.id.rv_order)
        // Choice 1 must show the order with a return and hide the other; choice 2 does the
        // reverse.
        for ((choice, shown, hidden) in listOf(Triple(1, "有退$n", "无退$n"), Triple(2, "无退$n", "有退$n"))) {
            testsupport.Server.settle()
            Thread.sleep(500) // the filter button takes one tap in 500 ms
            orders.findViewById<View>(R.id.toolbar).findViewById<View>(R.id.right_image_view2).performClick()
            // The filter screen is opened for a result, and its answer is fed back below.
            val asked = shadowOf(orders).nextStartedActivityForResult
            val filter = Robolectric.buildActivity(PurchaseAllOrderFilterActivity::class.java, asked.intent).setup().get()
            filter.findViewById<View>(R.id.return_text).performClick()
            // A depth-first search returning the first view of class `c` under `v`, or null.
            fun <V : View> find(v: View, c: Class<V>): V? = if (c.isInstance(v)) c.cast(v) else
                (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), c) } }
            // The picker is the last shown dialog window that holds a `NumberPicker`.
            val picker = until { ShadowDialog.getShownDialogs().map { it.window!!.decorView }
                .lastOrNull { it.isShown && find(it, NumberPicker::class.java) != null } }
            find(picker, NumberPicker::class.java)!!.value = choice
            // The picker's confirm is found by its tag "submit".
            picker.findViewWithTag<View>("submit").performClick()
            // Value 1 must read "有退货" and value 2 "无退货" on the filter screen.
            assertEquals(if (choice == 1) "有退货" else "无退货", filter.findViewById<TextView>(R.id.return_text).text.toString())
            filter.findViewById<View>(R.id.define_text).performClick()
            shadowOf(orders).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(filter).resultIntent)
            // Waits until the expected supplier's row is listed and no laid-out row names the
            // hidden one.
            until({ "'$hidden' still listed" }) { row(list, R.id.tv_supplier, shown).takeIf {
                (0 until list.childCount).none { list.getChildAt(it).findViewById<TextView>(R.id.tv_supplier).text == hidden } } }
        }
    }

    @Test
    fun scannedCodeKeepsToItsOrdersWhenMoreAreLoaded() {
        SalesFixture.login()
        val n = System.nanoTime() % 1_000_000
        // An order of another goods, which the scan below must leave out.
        purchaseOnServer(SalesFixture.addGoods("别单衬衫$n", 0), "别单供$n", 1)
        val goods = SalesFixture.addGoods("扫单衬衫$n", 0)
        // 16 orders of this goods, one more than the 15 rows a page holds.
        repeat(16) { purchaseOnServer(goods, "扫单供$n", 1) }
        val orders = Robolectric.buildActivity(PurchaseOrderActivity::class.java).setup().get()
        val list = orders.findViewById<RecyclerView>(R.id.rv_order)
        // Lays out at 100000 px so every loaded row becomes a child, unlike `row`'s 1920 px.
        fun suppliers(): List<String> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100_000, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 100_000)
            return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_supplier).text.toString() }
        }
        // Waits for the first list load before scanning.
        row(list, R.id.tv_supplier, "扫单供$n")
        testsupport.Server.settle()

        // a scan finds a full first page (15) of the goods' 16 orders; the next page brings the last of them alone
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        orders.findViewById<View>(R.id.toolbar).findViewById<View>(R.id.right_image_view1).performClick()
        val scanner = shadowOf(orders).nextStartedActivityForResult
        // The scanned text is the goods' name, so the list narrows to that goods' orders.
        shadowOf(orders).receiveResult(scanner.intent, Activity.RESULT_OK, Intent().putExtra("scan_code", "扫单衬衫$n"))
        testsupport.Server.settle()
        // Exactly 15 rows, all of this goods' supplier.
        assertEquals(List(15) { "扫单供$n" }, suppliers())
        // Asks for the next page as a pull-up would.
        orders.findViewById<com.scwang.smart.refresh.layout.SmartRefreshLayout>(R.id.smart_layout).autoLoadMore()
        until({ "no more loaded: ${suppliers()}" }) { suppliers().takeIf { it.size > 15 } }
        testsupport.Server.settle()
        // 16 rows with no other supplier, so the next page kept the scan's filter.
        assertEquals(List(16) { "扫单供$n" }, suppliers())
    }

    /** Types [qty] for the first SKU of [goodsName] in the order's return picker and opens the return screen with it. */
    private fun returnScreenFor(select: SelectPurchaseReturnOrderActivity, goodsName: String, qty: String): PurchaseReturnActivity {
        // Waits until the goods' SKU list has more than one row; `measure(0, 0)` passes
        // unspecified specs so the nested list sizes itself before layout.
        val skus = until {
            row(select.findViewById(R.id.v_select_order_items), R.id.goodsNameText, goodsName).findViewById<RecyclerView>(R.id.skuRecycler)
                .also { it.measure(0, 0); it.layout(0, 0, 1080, 1000) }.takeIf { it.childCount > 1 }
        }
        (skus.getChildAt(1).findViewById<AddOrSubView>(R.id.add_or_sub_goods_view).getChildAt(1) as EditText).setText(qty)
        select.findViewById<View>(R.id.define_btn).performClick()
        // The return screen is started as a plain activity, not for a result.
        val returning = Robolectric.buildActivity(PurchaseReturnActivity::class.java, shadowOf(select).nextStartedActivity).setup().get()
        // A non-empty account name shows the return screen has loaded before it is used.
        until { returning.findViewById<TextView>(R.id.tv_account_name).text.takeIf { it.isNotEmpty() } }
        return returning
    }

    @Test
    fun returnPartOfAnOrderFromItsDetailThenCancelIt() {
        SalesFixture.login()
        val n = System.nanoTime() % 1_000_000
        val goods = SalesFixture.addGoods("详退衬衫$n", 0)
        // The order of 3 on 0 stock puts stock at 3.
        val id = purchaseOnServer(goods, "详退供$n", 3)
        val intent = Intent(RuntimeEnvironment.getApplication(), PurchaseOrderDetailActivity::class.java).putExtra("order_id", id)
        val detail = Robolectric.buildActivity(PurchaseOrderDetailActivity::class.java, intent).setup().get()
        until { detail.findViewById<TextView>(R.id.orderCodeTv).text.takeIf { it.isNotEmpty() } }
        detail.findViewById<View>(R.id.return_goods).performClick()
        val opened = shadowOf(detail).nextStartedActivity
        assertEquals(id, opened.getStringExtra("order_id"))
        val select = Robolectric.buildActivity(SelectPurchaseReturnOrderActivity::class.java, opened).setup().get()
        // Returning 2 of the 3 leaves stock at 1, checked after the submit.
        val returning = returnScreenFor(select, "详退衬衫$n", "2")
        testsupport.Server.settle() // its stock-lock check has answered, or that answer would submit a second time
        returning.findViewById<View>(R.id.define_btn).performClick()
        val done = until { started(returning, PurchaseReturnSuccessActivity::class.java) }
        assertEquals(1, SalesFixture.stockOf(goods.goodsId!!))

        // the return's detail: cancelled, it shows the cancelled mark and the stock is back
        val success = Robolectric.buildActivity(PurchaseReturnSuccessActivity::class.java, done).setup().get()
        // Opens the return's detail from the success screen.
        success.findViewById<View>(R.id.detail_text).performClick()
        val ret = Robolectric.buildActivity(PurchaseReturnOrderDetailActivity::class.java,
            until { started(success, PurchaseReturnOrderDetailActivity::class.java) }).setup().get()
        until { ret.findViewById<TextView>(R.id.orderCode).text.takeIf { it.isNotEmpty() } }
        ret.findViewById<View>(R.id.toolbar).findViewById<View>(R.id.right_image_view).performClick()
        // Cancel is chosen from the detail's more menu and then confirmed in the `AlertDialog`.
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(R.id.cancel_text).performClick()
        until { ShadowDialog.getShownDialogs().lastOrNull { it.isShowing } as? android.app.AlertDialog }
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The status image turns visible once the cancel has answered.
        val mark = until { ret.findViewById<android.widget.ImageView>(R.id.statusImage).takeIf { it.isShown } }
        assertTrue(mark.drawable != null)
        // The cancelled return gives back its 2, so stock is 3 again.
        assertEquals(3, SalesFixture.stockOf(goods.goodsId!!))
    }

    @Test
    fun returnFromAnOrderStopsAtWhatIsLeftToReturn() {
        SalesFixture.login()
        val n = System.nanoTime() % 1_000_000
        val goods = SalesFixture.addGoods("余退衬衫$n", 0)
        val id = purchaseOnServer(goods, "余退供$n", 3)
        // 3 bought, 1 already returned, so at most 2 can still be returned.
        returnOnServer(goods, id, 1)
        val intent = Intent(RuntimeEnvironment.getApplication(), SelectPurchaseReturnOrderActivity::class.java).putExtra("order_id", id)
        val select = Robolectric.buildActivity(SelectPurchaseReturnOrderActivity::class.java, intent).setup().get()
        val returning = returnScreenFor(select, "余退衬衫$n", "1")

        // the order's row edited: of the 3 bought 1 is returned already, so a 3 typed in stops at 2
        row(returning.findViewById(R.id.rv_orders), R.id.goods_name_tx, "余退衬衫$n").findViewById<View>(R.id.edit_image_btn).performClick()
        // The row's edit dialog takes a typed 3, which the screen lowers to the 2 left.
        countInDialog(R.id.rcv_dialog, 3)
        assertEquals("2", returning.findViewById<TextView>(R.id.tv_total).text.toString())
        testsupport.Server.settle()
        returning.findViewById<View>(R.id.define_btn).performClick()
        until { started(returning, PurchaseReturnSuccessActivity::class.java) }
        // 3 bought − 1 − 2 returned = 0.
        assertEquals(0, SalesFixture.stockOf(goods.goodsId!!))
    }

    @Test
    fun directPurchaseReturnWithoutAnOrder() {
        SalesFixture.login()
        val n = System.nanoTime() % 1_000_000
        val name = "直退衬衫$n"
        // Stock starts at 5.
        val goods = SalesFixture.addGoods(name, 5)
        addSupplier("直退供$n")
        val ret = Robolectric.buildActivity(PurchaseReturnActivity::class.java).setup().get()
        until { ret.findViewById<TextView>(R.id.tv_direct_payment_account_name).text.takeIf { it.isNotEmpty() } }
        // the second tab: a return of goods picked from the goods list, with no order behind it
        val tabs = ret.findViewById<ViewGroup>(R.id.st_payment_mode).getChildAt(0) as ViewGroup
        // The tab strip's first child holds the tabs, and the tab at index 1 is the return without
        // an order.
        tabs.getChildAt(1).performClick()

        ret.findViewById<View>(R.id.select_goods_layout).performClick()
        val started = shadowOf(ret).nextStartedActivityForResult
        val select = Robolectric.buildActivity(SelectPurchaseReturnGoodsActivity::class.java, started.intent).setup().get()
        row(select.findViewById(R.id.rvGoodsList), R.id.tvGoodsName, name).performClick()
        val dialog: Dialog = until {
            ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(R.id.pop_define_btn) != null }
        }
        // Two taps on the add button count 2, so stock ends at 5 − 2 = 3.
        repeat(2) { dialog.findViewById<View>(R.id.batch_add_ib).performClick() }
        dialog.findViewById<View>(R.id.pop_define_btn).performClick()
        select.findViewById<View>(R.id.define_btn).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(select).resultCode)
        shadowOf(ret).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(select).resultIntent)
        // One goods picked gives one row.
        assertEquals(1, ret.findViewById<RecyclerView>(R.id.rv_orders).adapter!!.itemCount)

        ret.findViewById<View>(R.id.direct_supplier_layout).performClick()
        // The supplier is picked only after the goods.
        pickSupplier(ret, "直退供$n")
        ret.findViewById<View>(R.id.define_btn).performClick()
        val done = until { started(ret, PurchaseReturnSuccessActivity::class.java) }
        assertEquals(PurchaseReturnSuccessActivity::class.java.name, done.component!!.className)
        assertEquals(3, SalesFixture.stockOf(goods.goodsId!!))
    }

    @Test
    fun purchaseReturnFromItsOrderAndItsCopy() {
        SalesFixture.login()
        val n = System.nanoTime() % 1_000_000
        val goods = SalesFixture.addGoods("退货衬衫$n", 0)
        purchaseOnServer(goods, "退货供$n", 3)
        // A purchase of 3 on 0 stock.
        assertEquals(3, SalesFixture.stockOf(goods.goodsId!!))

        // the return screen opens the order list in picking mode; the picked order opens its goods
        val ret = Robolectric.buildActivity(PurchaseReturnActivity::class.java).setup().get()
        ret.findViewById<View>(R.id.select_order_layout).performClick()
        val pick = shadowOf(ret).nextStartedActivity
        // Built from the intent the return screen started, so the order list opens in picking
        // mode.
        val orders = Robolectric.buildActivity(PurchaseOrderActivity::class.java, pick).setup().get()
        row(orders.findViewById(R.id.rv_order), R.id.tv_supplier, "退货供$n").performClick()
        val goodsOfOrder = shadowOf(orders).nextStartedActivity
        assertEquals(SelectPurchaseReturnOrderActivity::class.java.name, goodsOfOrder.component!!.className)

        // return one of each SKU (the row's add-all button), then confirm
        val select = Robolectric.buildActivity(SelectPurchaseReturnOrderActivity::class.java, goodsOfOrder).setup().get()
        val items = select.findViewById<RecyclerView>(R.id.v_select_order_items)
        val skus = until {
            row(items, R.id.goodsNameText, "退货衬衫$n").findViewById<RecyclerView>(R.id.skuRecycler)
                .also { it.measure(0, 0); it.layout(0, 0, 1080, 1000) }.takeIf { it.childCount > 0 }
        }
        // The first SKU row's add button counts 1, shown as the total below.
        skus.getChildAt(0).findViewById<View>(R.id.batch_add_ib).performClick()
        assertEquals("1", select.findViewById<TextView>(R.id.v_total_count).text.toString())
        select.findViewById<View>(R.id.define_btn).performClick()
        val back = shadowOf(select).nextStartedActivity
        assertEquals(PurchaseReturnActivity::class.java.name, back.component!!.className)

        val returning = Robolectric.buildActivity(PurchaseReturnActivity::class.java, back).setup().get()
        until { returning.findViewById<TextView>(R.id.tv_account_name).text.takeIf { it.isNotEmpty() } }
        // The picked order's goods arrive as one row.
        assertEquals(1, returning.findViewById<RecyclerView>(R.id.rv_orders).adapter!!.itemCount)
        testsupport.Server.settle()
        returning.findViewById<View>(R.id.define_btn).performClick()
        val done = until { started(returning, PurchaseReturnSuccessActivity::class.java) }
        assertEquals(PurchaseReturnSuccessActivity::class.java.name, done.component!!.className)
        val success = Robolectric.buildActivity(PurchaseReturnSuccessActivity::class.java, done).setup().get()
        assertTrue(success.findViewById<TextView>(R.id.tv_order_code).text.isNotEmpty())
        // 3 − 1 returned = 2.
        assertEquals(2, SalesFixture.stockOf(goods.goodsId!!))

        // the return's detail copies it: a new return of the same order with the same goods
        success.findViewById<View>(R.id.detail_text).performClick()
        val opened = until { started(success, PurchaseReturnOrderDetailActivity::class.java) }
        val detail = Robolectric.buildActivity(PurchaseReturnOrderDetailActivity::class.java, opened).setup().get()
        until { detail.findViewById<TextView>(R.id.orderCode).text.takeIf { it.isNotEmpty() } }
        detail.findViewById<View>(R.id.toolbar).findViewById<View>(R.id.right_image_view).performClick()
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(R.id.copy_text).performClick()
        val confirm = until { ShadowDialog.getShownDialogs().lastOrNull { it.isShowing } as? android.app.AlertDialog }
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The copy opens a new return screen carrying the same single goods row.
        val copy = until { started(detail, PurchaseReturnActivity::class.java) }
        val again = Robolectric.buildActivity(PurchaseReturnActivity::class.java, copy).setup().get()
        assertEquals(1, again.findViewById<RecyclerView>(R.id.rv_orders).adapter!!.itemCount)
    }
}
