/*
 * Drives the sales screens themselves in Robolectric against the test server, with goods, sales
 * and members made beforehand through SalesFixture. Each step waits with waitFor, which advances
 * the main looper in 100 ms slices until a condition holds or 15 s pass. Robolectric only records
 * the activities a screen starts, so a test reads the recorded Intent, builds the next screen from
 * it itself and hands results back with receiveResult. Rows are found by laying out their window
 * at 1080×1920 and matching a TextView's text, and dialogs by being newer than the last dialog
 * seen before the tap. Server state is checked with direct fixture calls.
 */
package com.melbebex.android.jxc.stock.sale

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.sales.SalesReturnResult
import com.melbebex.android.jxc.stock.common.FilterSelectSellerActivity
import com.melbebex.android.jxc.stock.sale.ui.SalesAllOrderFilterActivity
import com.melbebex.android.jxc.stock.sale.ui.SalesOrderActivity
import com.melbebex.android.jxc.stock.sale.ui.SalesOrderDetailActivity
import com.melbebex.android.jxc.stock.sale.ui.SalesReturnActivity
import com.melbebex.android.jxc.stock.sale.ui.SalesReturnOrderActivity
import com.melbebex.android.jxc.stock.sale.ui.SalesReturnOrderDetailActivity
import com.melbebex.android.jxc.stock.sale.ui.SalesReturnSelectGoodsActivity
import com.melbebex.android.jxc.stock.sale.ui.SalesReturnSelectGoodsByOrderActivity
import com.melbebex.android.jxc.stock.sale.ui.SalesReturnSuccessActivity
import com.melbebex.android.jxc.stock.sale.ui.SelectSellersActivity
import com.melbebex.android.jxc.vip.ui.VipDetailInfoActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * The sales jobs through their screens against the replacement server: the order list shows the server's
 * orders and opens one; it is filtered by pay type and seller; an order voided on its detail leaves the list;
 * the detail opens its member; a return with no goods is refused; a return chosen from a sold order (order
 * list, goods of the order, a return price edited in its dialog, account) brings the stock back at that
 * price, and the return is on the return list and opens; a direct return of goods picked on the select-goods screen, sold by a seller picked on the sellers screen,
 * brings the stock back; a return price that is no number leaves the price on both pick screens.
 */
@RunWith(RobolectricTestRunner::class)
class SalesScreensTest {
    @Before
    fun login() {
        // Each test starts from a fresh login whose User is stored again, which the screens then
        // send the token of.
        SalesFixture.login()
    }

    /**
     * Five-digit nanoTime suffix so this run's goods can be told apart by name on the lists.
     */
    private fun name() = "销售屏" + System.nanoTime() % 100000

    /**
     * Polls done until it is true; after 15 s it fails, naming the wait and the latest toast text,
     * which shows what a screen last reported.
     */
    private fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < end) {
            // idleFor moves the looper clock forward 100 ms, so delayed posts also become due, not
            // only messages already queued.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (done()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out waiting for $what (last toast: ${ShadowToast.getTextOfLatestToast()})")
    }

    /** Lays out the list's whole window (screen or dialog), so the list shows only where its screen gives it room. */
    private fun RecyclerView.laidOut(): RecyclerView {
        // A RecyclerView makes its child views only when laid out, so the whole window is measured
        // at exactly 1080×1920 and laid out; a list that its screen hides or gives no room stays
        // without rows.
        rootView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rootView.layout(0, 0, 1080, 1920)
        return this
    }

    private fun rowOf(list: RecyclerView, id: Int, text: String): View {
        var row: View? = null
        waitFor("the row $text") {
            // Laid out again on every pass, since the adapter's data arrives asynchronously.
            list.laidOut()
            // Only children the list has bound are searched, so the row must fall within the
            // laid-out 1920 px; a child without the TextView gives the text "null" and does not
            // match.
            row = (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { it.findViewById<TextView>(id)?.text.toString() == text }
            row != null
        }
        return row!!
    }

    private fun startedBy(from: Activity, what: String): Intent {
        // peek leaves the Intent queued; nextStartedActivity then removes it, so a later startedBy
        // waits for a newer start.
        waitFor(what) { shadowOf(from).peekNextStartedActivity() != null }
        return shadowOf(from).nextStartedActivity
    }

    private fun newDialog(before: Dialog?, id: Int): Dialog {
        // The dialog must differ from before, be showing and hold the id, so an older dialog still
        // open is not taken for the new one.
        waitFor("a dialog") { ShadowDialog.getLatestDialog().let { it !== before && it?.isShowing == true && it.findViewById<View>(id) != null } }
        return ShadowDialog.getLatestDialog()
    }

    @Test
    fun orderListShowsTheSaleAndOpensIt() {
        val goods = SalesFixture.addGoods(name(), 10)
        val orderId = SalesFixture.sell(goods, 2)
        val list = Robolectric.buildActivity(SalesOrderActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), SalesOrderActivity::class.java)).setup().get()
        // Opened without extras, the list shows the plain sales_order title, unlike the
        // select_sales_order title in return mode.
        assertEquals(list.getString(R.string.sales_order), list.findViewById<TextView>(R.id.title).text.toString())

        val row = rowOf(list.findViewById(R.id.recyclerView), R.id.order_name_tv, goods.goodsName!!)
        // Default retail price 100 and 2 pieces: the unit line reads ￥100.00  x2 and the total 2 ×
        // 100 = ￥200.00.
        assertEquals("￥100.00  x2", row.findViewById<TextView>(R.id.goods_number_price_tv).text.toString())
        assertEquals("￥200.00", row.findViewById<TextView>(R.id.order_amount_tv).text.toString())
        row.findViewById<View>(R.id.root_layout).performClick()
        val toDetail = startedBy(list, "the order detail")
        assertEquals(SalesOrderDetailActivity::class.java.name, toDetail.component?.className)
        // The detail is opened with the order id under order_id, the same extra
        // orderDetailOpensItsMember passes by hand.
        assertEquals(orderId, toDetail.getStringExtra("order_id"))

        val detail = Robolectric.buildActivity(SalesOrderDetailActivity::class.java, toDetail).setup().get()
        // The expected code is the server's orderNum for this sale.
        val code = SalesFixture.call("GET", "/v2/sale/$orderId")!!.asJsonObject["orderNum"].asString
        waitFor("the order's code") { detail.findViewById<TextView>(R.id.tvSoDetailOrderCode).text.toString() == code }
        // A sale with no member shows 散客 in the member field.
        assertEquals("散客", detail.findViewById<TextView>(R.id.tvSoDetailOrderMember).text.toString())
    }

    /** The goods names the order list shows, once laid out (none under its empty page). */
    private fun names(list: RecyclerView) = list.laidOut().takeIf { it.isShown }
        ?.let { (0 until it.childCount).map { i -> it.getChildAt(i).findViewById<TextView>(R.id.order_name_tv).text.toString() } }.orEmpty()

    @Test
    fun ordersFilteredByPayTypeAndSeller() {
        // Logs in again to read the account's own userId for the salesman field.
        val me = SalesFixture.login().userInfo!!.userId!!
        val bank = SalesFixture.account("银行卡")
        // Three sales: cash sold by me, bank card with no seller, bank card sold by me; filtering
        // on bank card and me must keep only the last.
        val inCash = SalesFixture.addGoods(name(), 10).also { SalesFixture.sell(it, 1, salesmanId = me) }
        val byCardAlone = SalesFixture.addGoods(name(), 10).also { SalesFixture.sell(it, 1, payTypeId = bank) }
        val byCardAndMe = SalesFixture.addGoods(name(), 10).also { SalesFixture.sell(it, 1, payTypeId = bank, salesmanId = me) }
        val list = Robolectric.buildActivity(SalesOrderActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), SalesOrderActivity::class.java)).setup().get()
        val orders = list.findViewById<RecyclerView>(R.id.recyclerView)
        // The first sale must be listed before the filter is used, so its later absence comes from
        // the filter.
        rowOf(orders, R.id.order_name_tv, inCash.goodsName!!)

        testsupport.Server.settle()
        // The toolbar's second image view opens the filter screen.
        list.findViewById<View>(R.id.toolbar).findViewById<View>(R.id.right_image_view2).performClick()
        val toFilter = startedBy(list, "the filter")
        val filter = Robolectric.buildActivity(SalesAllOrderFilterActivity::class.java, toFilter).setup().get()
        // the pay type, picked from the store's accounts
        val before = ShadowDialog.getLatestDialog()
        // before was taken just ahead of this tap, so newDialog waits for the pay-type dialog
        // itself.
        filter.findViewById<View>(R.id.select_settlement_text).performClick()
        // The 银行卡 row is found in the pay-type dialog's list and tapped on its name view.
        rowOf(newDialog(before, R.id.rvData).findViewById(R.id.rvData), R.id.user_name, "银行卡").findViewById<View>(R.id.user_name).performClick()
        assertEquals("银行卡", filter.findViewById<TextView>(R.id.select_settlement_text).text.toString())
        // the seller, picked from the store's users
        filter.findViewById<View>(R.id.seller_text).performClick()
        val toSellers = startedBy(filter, "the sellers")
        val sellers = Robolectric.buildActivity(FilterSelectSellerActivity::class.java, toSellers).setup().get()
        // 体验账号 is the logged-in account's name on the sellers list.
        rowOf(sellers.findViewById(R.id.seller_recycler_view), R.id.tvTitle, "体验账号").findViewById<View>(R.id.content_layout).performClick()
        // The sellers screen's result is handed to the filter by hand, and below the filter's
        // result to the list.
        shadowOf(filter).receiveResult(toSellers, shadowOf(sellers).resultCode, shadowOf(sellers).resultIntent)
        assertEquals("体验账号", filter.findViewById<TextView>(R.id.seller_text).text.toString())
        filter.findViewById<View>(R.id.define_text).performClick()
        shadowOf(list).receiveResult(toFilter, shadowOf(filter).resultCode, shadowOf(filter).resultIntent)

        // Waits until the reloaded list shows byCardAndMe without inCash; byCardAlone is checked
        // once that holds.
        waitFor("the filtered orders") { names(orders).let { byCardAndMe.goodsName in it && inCash.goodsName !in it } }
        assertTrue(byCardAlone.goodsName !in names(orders))
    }

    @Test
    fun loadingMoreAfterAScanBringsOnlyTheScannedOrders() {
        val scanned = SalesFixture.addGoods(name(), 10).also { SalesFixture.sell(it, 1) }
        val other = SalesFixture.addGoods(name(), 20)
        repeat(16) { SalesFixture.sell(other, 1) } // more than one page of other orders
        val list = Robolectric.buildActivity(SalesOrderActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), SalesOrderActivity::class.java)).setup().get()
        val orders = list.findViewById<RecyclerView>(R.id.recyclerView)
        // The first page is waited for through one of other's rows.
        rowOf(orders, R.id.order_name_tv, other.goodsName!!)

        testsupport.Server.settle()
        // Camera permission is granted so the scan button goes on to start the scanner.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA)
        list.findViewById<View>(R.id.toolbar).findViewById<View>(R.id.right_image_view1).performClick()
        val toScan = startedBy(list, "the scanner")
        // The scanner's answer is faked: RESULT_OK with the goods name under scan_code.
        shadowOf(list).receiveResult(toScan, Activity.RESULT_OK, Intent().putExtra("scan_code", scanned.goodsName))
        // After the scan, exactly the scanned sale is listed.
        waitFor("the scanned order") { names(orders) == listOf(scanned.goodsName) }

        // Loading the next page must keep the scan's filter: the list must still hold only the
        // scanned sale, none of other's orders.
        list.findViewById<com.scwang.smart.refresh.layout.SmartRefreshLayout>(R.id.refreshLayout).autoLoadMore()
        testsupport.Server.settle()
        assertEquals(listOf(scanned.goodsName), names(orders))
    }

    @Test
    fun orderVoidedOnItsDetailLeavesTheList() {
        val goods = SalesFixture.addGoods(name(), 10)
        SalesFixture.sell(goods, 3)
        val list = Robolectric.buildActivity(SalesOrderActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), SalesOrderActivity::class.java)).setup().get()
        val orders = list.findViewById<RecyclerView>(R.id.recyclerView)
        rowOf(orders, R.id.order_name_tv, goods.goodsName!!).findViewById<View>(R.id.root_layout).performClick()
        val toDetail = startedBy(list, "the order detail")
        val detail = Robolectric.buildActivity(SalesOrderDetailActivity::class.java, toDetail).setup().get()
        waitFor("the order") { detail.findViewById<TextView>(R.id.tvSoDetailOrderCode).text.isNotEmpty() }

        // more menu, void, confirm
        detail.findViewById<View>(R.id.toolbar).findViewById<View>(R.id.right_image_view).performClick()
        // The tap above opened the more menu as a popup; before is taken now so the confirm dialog
        // can be told from older ones.
        val before = ShadowDialog.getLatestDialog()
        // The popup's cancel_text entry is the void used here.
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(R.id.cancel_text).performClick()
        // The confirm is a framework AlertDialog; its positive button sends the void.
        waitFor("the confirm dialog") { ShadowDialog.getLatestDialog().let { it !== before && it is android.app.AlertDialog } }
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Stock is back at 10 once the void went through: 10 − 3 + 3.
        waitFor("the stock back") { SalesFixture.stockOf(goods.goodsId!!) == 10 }

        // back on the list: the voided order is gone from the normal orders
        waitFor("the void's result") { shadowOf(detail).resultCode == Activity.RESULT_OK }
        shadowOf(list).receiveResult(toDetail, shadowOf(detail).resultCode, shadowOf(detail).resultIntent)
        // The refreshed list no longer shows the voided sale.
        waitFor("the list refreshed") { goods.goodsName !in names(orders) }
    }

    @Test
    fun orderDetailOpensItsMember() {
        val goods = SalesFixture.addGoods(name(), 10)
        // A fresh 11-digit phone: 139 plus eight padded digits of nanoTime.
        val memberId = SalesFixture.addMember("单据会员", "139" + (System.nanoTime() % 100000000).toString().padStart(8, '0'))
        val orderId = SalesFixture.sell(goods, 1, memberId)
        val detail = Robolectric.buildActivity(SalesOrderDetailActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), SalesOrderDetailActivity::class.java).putExtra("order_id", orderId)).setup().get()
        // The member field shows the member's nickname followed by a dash.
        waitFor("the order's member") { detail.findViewById<TextView>(R.id.tvSoDetailOrderMember).text.startsWith("单据会员-") }
        detail.findViewById<View>(R.id.vip_layout).performClick()
        val toMember = startedBy(detail, "the member")
        assertEquals(VipDetailInfoActivity::class.java.name, toMember.component?.className)
        // The member screen gets the member id under id and the nickname under name.
        assertEquals(memberId, toMember.getStringExtra("id"))
        assertEquals("单据会员", toMember.getStringExtra("name"))
    }

    @Test
    fun returnWithNoGoodsIsRefused() {
        val sr = Robolectric.buildActivity(SalesReturnActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), SalesReturnActivity::class.java)).setup().get()
        // The server's total of returns before the tap, compared again at the end.
        val returns = SalesFixture.call("GET", "/v2/order/saleReturnOrder?pageNum=1&pageSize=1000")!!.asJsonObject["total"].asInt
        // Toasts shown so far, so the refusal toast can be counted.
        val toasts = ShadowToast.shownToastCount()
        Thread.sleep(600) // the app's buttons ignore a second tap within 500 ms
        sr.findViewById<View>(R.id.define_btn).performClick()
        waitFor("the refusal") { ShadowToast.shownToastCount() > toasts }
        // No screen was started and, below, the server holds no new return.
        assertEquals(null, shadowOf(sr).nextStartedActivity)
        assertEquals(returns, SalesFixture.call("GET", "/v2/order/saleReturnOrder?pageNum=1&pageSize=1000")!!.asJsonObject["total"].asInt)
    }

    @Test
    fun returnOfASoldOrderBringsTheStockBack() {
        val goods = SalesFixture.addGoods(name(), 10)
        SalesFixture.sell(goods, 4)
        // 10 in stock − 4 sold = 6.
        assertEquals(6, SalesFixture.stockOf(goods.goodsId!!))
        val returnScreen = Robolectric.buildActivity(SalesReturnActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), SalesReturnActivity::class.java)).setup()
        val sr = returnScreen.get()

        // the sold order, picked from the order list
        sr.findViewById<View>(R.id.select_order_layout).performClick()
        val toOrders = startedBy(sr, "the order list")
        // The return screen opens the order list in selection mode, flagged by select_sales_order
        // = "1".
        assertEquals("1", toOrders.getStringExtra("select_sales_order"))
        val orders = Robolectric.buildActivity(SalesOrderActivity::class.java, toOrders).setup().get()
        assertEquals(orders.getString(R.string.select_sales_order), orders.findViewById<TextView>(R.id.title).text.toString())
        rowOf(orders.findViewById(R.id.recyclerView), R.id.order_name_tv, goods.goodsName!!)
            .findViewById<View>(R.id.root_layout).performClick()
        // In selection mode a tapped order opens its goods for return instead of the order detail.
        val toGoods = startedBy(orders, "the order's goods")
        assertEquals(SalesReturnSelectGoodsByOrderActivity::class.java.name, toGoods.component?.className)

        // one piece of its goods to return
        val pick = Robolectric.buildActivity(SalesReturnSelectGoodsByOrderActivity::class.java, toGoods).setup().get()
        val goodsRow = rowOf(pick.findViewById(R.id.recycle_view), R.id.goods_name_tv, goods.goodsName!!)
        val skus = goodsRow.findViewById<RecyclerView>(R.id.recycler).laidOut()
        // Waits until the goods row's inner SKU list has more than one child, then adds one piece
        // on its first child.
        waitFor("the order's SKUs") { skus.laidOut().childCount > 1 }
        skus.getChildAt(0).findViewById<View>(R.id.batch_add_ib).performClick()
        // tv_return_qty counts the pieces picked: one tap gives 1.
        assertEquals("1", pick.findViewById<TextView>(R.id.tv_return_qty).text.toString())
        pick.findViewById<View>(R.id.define_btn).performClick()
        val back = startedBy(pick, "the return screen")
        // Confirming sends the pick back by starting the return screen.
        assertEquals(SalesReturnActivity::class.java.name, back.component?.className)
        returnScreen.newIntent(back) // the return screen is singleTask: the order comes back to it

        // its return price edited to 60 in the goods' dialog
        var before = ShadowDialog.getLatestDialog()
        // The edit button on the return goods row opens the goods dialog, which holds price_text.
        rowOf(sr.findViewById(R.id.recycler_return_goods), R.id.tvGoodsName, goods.goodsName!!).findViewById<View>(R.id.edit_image_btn).performClick()
        val edit = newDialog(before, R.id.price_text)
        // Its edit button opens a second, price dialog; 60 is entered there and the goods dialog
        // is then confirmed.
        edit.findViewById<View>(R.id.edit_image_btn).performClick()
        enterPrice(newDialog(edit, R.id.modify_edit), "60")
        edit.findViewById<View>(R.id.pop_define_btn).performClick()

        // settled in cash, saved
        val code = SalesFixture.call("GET", "/v2/sale/${toGoods.getStringExtra("order_id")}")!!.asJsonObject["orderNum"].asString
        assertEquals(code, sr.findViewById<TextView>(R.id.order_code).text.toString())
        before = ShadowDialog.getLatestDialog()
        // Spaced from the previous tap like every sleep before a button press here.
        Thread.sleep(600)
        sr.findViewById<View>(R.id.first_select_layout).performClick()
        // The accounts dialog, picked up by its recycler_list.
        val accounts = newDialog(before, R.id.recycler_list).findViewById<RecyclerView>(R.id.recycler_list)
        rowOf(accounts, R.id.tvAccountName, "现金").findViewById<View>(R.id.content_layout).performClick()
        assertEquals("现金", sr.findViewById<TextView>(R.id.account).text.toString())
        Thread.sleep(600)
        sr.findViewById<View>(R.id.define_btn).performClick()

        val done = startedBy(sr, "the return saved")
        assertEquals(SalesReturnSuccessActivity::class.java.name, done.component?.className)
        // The success screen carries the saved return as a parcelable under sales_return_result.
        val result = done.getParcelableExtra<SalesReturnResult>("sales_return_result")!!
        // The saved return points back to the sold order's code and is worth one piece at the
        // edited 60; stock then goes 6 + 1 = 7.
        assertEquals(code, SalesFixture.call("GET", "/v2/order/saleReturnOrder/${result.id}")!!.asJsonObject["orderOriginCode"].asString)
        assertEquals(60.0, SalesFixture.call("GET", "/v2/order/saleReturnOrder/${result.id}")!!.asJsonObject["orderTransactionMoney"].asDouble, 0.001)
        assertEquals(7, SalesFixture.stockOf(goods.goodsId!!))

        // the return on the return list, opened
        val returns = Robolectric.buildActivity(SalesReturnOrderActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), SalesReturnOrderActivity::class.java)).setup().get()
        // The return is found on the return list by its goods name; tapping it opens its detail.
        rowOf(returns.findViewById(R.id.recyclerView), R.id.tv_goods_name, goods.goodsName!!)
            .findViewById<View>(R.id.root_layout).performClick()
        val toReturn = startedBy(returns, "the return's detail")
        assertEquals(SalesReturnOrderDetailActivity::class.java.name, toReturn.component?.className)
        val returnDetail = Robolectric.buildActivity(SalesReturnOrderDetailActivity::class.java, toReturn).setup().get()
        val returnCode = SalesFixture.call("GET", "/v2/order/saleReturnOrder/${result.id}")!!.asJsonObject["orderCode"].asString
        // The detail shows the server's orderCode of that return.
        waitFor("the return's code") { returnDetail.findViewById<TextView>(R.id.tv_order_code).text.toString() == returnCode }
    }

    /** Types the price into the price dialog and confirms it. */
    private fun enterPrice(dialog: Dialog, price: String) {
        // Sets the field's text directly, then confirms; the cast takes the dialog to be an
        // androidx AlertDialog and throws otherwise.
        dialog.findViewById<TextView>(R.id.modify_edit).text = price
        (dialog as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idles so the confirm's handling has run before the caller reads the price.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aReturnPriceThatIsNoNumberLeavesThePrice() {
        val goods = SalesFixture.addGoods(name(), 10)
        // Sold at the default 100, so the row's expected price is ￥100.00.
        val orderId = SalesFixture.sell(goods, 2)
        // on the goods of a sold order
        val byOrder = Robolectric.buildActivity(SalesReturnSelectGoodsByOrderActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), SalesReturnSelectGoodsByOrderActivity::class.java).putExtra("order_id", orderId)).setup().get()
        // The row is looked up afresh each time, since the list may rebind after the price dialog.
        val row = { rowOf(byOrder.findViewById(R.id.recycle_view), R.id.goods_name_tv, goods.goodsName!!) }
        var before = ShadowDialog.getLatestDialog()
        row().findViewById<View>(R.id.edit_image_btn).performClick()
        // "." is not a number, so the row must keep ￥100.00.
        enterPrice(newDialog(before, R.id.modify_edit), ".")
        assertEquals("￥100.00", row().findViewById<TextView>(R.id.goods_price_tv).text.toString())

        // on goods picked for a direct return
        val pick = Robolectric.buildActivity(SalesReturnSelectGoodsActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), SalesReturnSelectGoodsActivity::class.java)
                .putParcelableArrayListExtra("select_sales_return_goods", arrayListOf<com.melbebex.android.jxc.bean.goods.CommonGoodsDetail>())).setup().get()
        // The select-goods screen above was opened with an empty list of already picked goods.
        before = ShadowDialog.getLatestDialog()
        rowOf(pick.findViewById(R.id.goods_recycler_view), R.id.tv_goods_name, goods.goodsName!!).findViewById<View>(R.id.root_layout).performClick()
        val goodsDialog = newDialog(before, R.id.price_text)
        // The goods dialog's price before the edit, which must survive the "." entry.
        val price = goodsDialog.findViewById<TextView>(R.id.price_text).text.toString()
        goodsDialog.findViewById<View>(R.id.edit_image_btn).performClick()
        enterPrice(newDialog(goodsDialog, R.id.modify_edit), ".")
        assertEquals(price, goodsDialog.findViewById<TextView>(R.id.price_text).text.toString())
    }

    @Test
    fun pickedGoodsReopenedAndRaisedRaiseTheReturnTotal() {
        val goods = SalesFixture.addGoods(name(), 5)
        val pick = Robolectric.buildActivity(SalesReturnSelectGoodsActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), SalesReturnSelectGoodsActivity::class.java)
                .putParcelableArrayListExtra("select_sales_return_goods", arrayListOf<com.melbebex.android.jxc.bean.goods.CommonGoodsDetail>())).setup().get()
        val row = { rowOf(pick.findViewById(R.id.goods_recycler_view), R.id.tv_goods_name, goods.goodsName!!).findViewById<View>(R.id.root_layout) }
        // one piece picked
        var before = ShadowDialog.getLatestDialog()
        row().performClick()
        // The goods dialog, picked up by its add button.
        var dialog = newDialog(before, R.id.batch_add_ib)
        dialog.findViewById<View>(R.id.batch_add_ib).performClick()
        dialog.findViewById<View>(R.id.pop_define_btn).performClick()
        // One tap on add and a confirm give 1 to return.
        assertEquals("需退货：1", pick.findViewById<TextView>(R.id.return_num_text).text.toString())
        // reopened, one more piece
        Thread.sleep(600)
        before = ShadowDialog.getLatestDialog()
        // Reopened after a pause past the tap guard, one more piece must bring the count to 2, not
        // back to 1.
        row().performClick()
        dialog = newDialog(before, R.id.batch_add_ib)
        dialog.findViewById<View>(R.id.batch_add_ib).performClick()
        dialog.findViewById<View>(R.id.pop_define_btn).performClick()
        assertEquals("需退货：2", pick.findViewById<TextView>(R.id.return_num_text).text.toString())
    }

    @Test
    fun directReturnOfPickedGoodsBringsTheStockBack() {
        val goods = SalesFixture.addGoods(name(), 5)
        val sr = Robolectric.buildActivity(SalesReturnActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), SalesReturnActivity::class.java)).setup().get()
        // the direct-return tab
        val tabs = sr.findViewById<ViewGroup>(R.id.tab_layout).getChildAt(0) as ViewGroup
        // The tab layout's first child is its strip of tabs; its second tab switches to the direct
        // return.
        tabs.getChildAt(1).performClick()
        assertEquals(View.VISIBLE, sr.findViewById<View>(R.id.direct_return_layout).visibility)
        // Only the direct-return section is visible now.
        assertEquals(View.GONE, sr.findViewById<View>(R.id.first_return_layout).visibility)

        // two pieces of the goods picked on the select-goods screen
        sr.findViewById<View>(R.id.select_goods_layout).performClick()
        val toPick = startedBy(sr, "the select-goods screen")
        val pick = Robolectric.buildActivity(SalesReturnSelectGoodsActivity::class.java, toPick).setup().get()
        val before = ShadowDialog.getLatestDialog()
        rowOf(pick.findViewById(R.id.goods_recycler_view), R.id.tv_goods_name, goods.goodsName!!)
            .findViewById<View>(R.id.root_layout).performClick()
        val dialog = newDialog(before, R.id.batch_add_ib)
        // Two taps on add, spaced past the tap guard, for two pieces.
        dialog.findViewById<View>(R.id.batch_add_ib).performClick()
        Thread.sleep(600)
        dialog.findViewById<View>(R.id.batch_add_ib).performClick()
        dialog.findViewById<View>(R.id.pop_define_btn).performClick()
        Thread.sleep(600)
        pick.findViewById<View>(R.id.define_btn).performClick()
        // Confirming ends the pick with RESULT_OK, which is passed back to the return screen.
        assertEquals(Activity.RESULT_OK, shadowOf(pick).resultCode)
        shadowOf(sr).receiveResult(toPick, shadowOf(pick).resultCode, shadowOf(pick).resultIntent)
        // Two pieces of one goods make one row.
        assertEquals(1, sr.findViewById<RecyclerView>(R.id.recycler_return_goods).adapter!!.itemCount)

        // the seller, picked on the sellers screen
        Thread.sleep(600)
        sr.findViewById<View>(R.id.direct_seller_layout).performClick()
        val toSellers = startedBy(sr, "the sellers screen")
        val sellers = Robolectric.buildActivity(SelectSellersActivity::class.java, toSellers).setup().get()
        // Sellers are listed as name-phone; the return screen then shows the name alone.
        rowOf(sellers.findViewById(R.id.rv_list), R.id.tv_seller_name, "体验账号-13000000000")
            .findViewById<View>(R.id.root_layout).performClick()
        sellers.findViewById<View>(R.id.define_btn).performClick()
        shadowOf(sr).receiveResult(toSellers, shadowOf(sellers).resultCode, shadowOf(sellers).resultIntent)
        assertEquals("体验账号", sr.findViewById<TextView>(R.id.find_seller).text.toString())

        // paid back in cash, saved
        val accountsBefore = ShadowDialog.getLatestDialog()
        // The direct section has its own account picker, direct_select_layout.
        sr.findViewById<View>(R.id.direct_select_layout).performClick()
        rowOf(newDialog(accountsBefore, R.id.recycler_list).findViewById(R.id.recycler_list), R.id.tvAccountName, "现金")
            .findViewById<View>(R.id.content_layout).performClick()
        assertEquals("现金", sr.findViewById<TextView>(R.id.direct_account).text.toString())
        Thread.sleep(600)
        sr.findViewById<View>(R.id.define_btn).performClick()

        assertEquals(SalesReturnSuccessActivity::class.java.name, startedBy(sr, "the return saved").component?.className)
        // 5 in stock + 2 returned = 7.
        assertEquals(7, SalesFixture.stockOf(goods.goodsId!!))
    }
}
