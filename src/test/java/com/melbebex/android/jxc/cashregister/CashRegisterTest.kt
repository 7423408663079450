/*
 * Each test logs in fresh and creates its own goods through the repository, with names unique to
 * the test. It then drives the register's screens and dialogs under Robolectric and checks both
 * what they show and what the server recorded. Each next screen is built from the intent captured
 * off the starting activity's shadow. Results that MainActivity would forward are fed to the
 * fragment's onActivityResult by hand with the same request codes. waitFor pumps the main looper
 * while requests run on io threads. The register hosts are kept in hosts and torn down after each
 * test, so their scan listeners do not receive later tests' posts.
 */
package com.melbebex.android.jxc.cashregister

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.RecyclerView
import api.JxcRepository
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.User
import com.melbebex.android.jxc.bean.cash.BuyerInfo
import com.melbebex.android.jxc.bean.cash.CashModel
import com.melbebex.android.jxc.bean.cash.CashResult
import com.melbebex.android.jxc.bean.cash.ProductModelRequestItem
import com.melbebex.android.jxc.bean.goods.CommonGoodsDetail
import com.melbebex.android.jxc.cashregister.ui.CashRegisterOtherActivity
import com.melbebex.android.jxc.cashregister.ui.CashRegisterSelectGoodsActivity
import com.melbebex.android.jxc.cashregister.ui.CashRegisterSuccessActivity
import com.melbebex.android.jxc.cashregister.ui.PayBillActivity
import com.melbebex.android.jxc.cashregister.ui.PendingOrderActivity
import com.melbebex.android.jxc.home.ui.AddGoodsActivity
import com.melbebex.android.jxc.main.MainActivity
import com.melbebex.android.jxc.stock.sale.ui.SalesOrderDetailActivity
import com.melbebex.android.jxc.stock.sale.ui.SelectSellersActivity
import com.melbebex.android.jxc.vip.ui.VipManageListActivity
import com.melbebex.jxc.library.rxbus.RxBus
import com.flyco.tablayout.SegmentTabLayout
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.melbebex.jxc.library.view.EditTextField
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import okhttp3.MediaType
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * The cash register's jobs through its screens against the replacement server, logged in as the experience
 * account: goods picked on the select-goods screen, settled and paid in cash (sale on the server, stock down,
 * register empty after); a goods without properties opens no empty goods dialog there; a colour × size goods
 * counted in the goods dialog and a scanned goods put into the cart;
 * an unknown scanned code offered to be added as new goods; a digit refused in the middle of a changed price leaves
 * the price charged; a bill paid from the member's balance; the sale-done
 * screen and its receipt on the printer stand-in; a sales order copied into the register; a cart with seller and
 * member hung, listed on the pending-orders screen and taken back; one pending order deleted.
 */
@RunWith(RobolectricTestRunner::class)
class CashRegisterTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun server() {
            testsupport.Server.get()
        }
    }

    /**
     * A getter, so each use asks JxcRepository for its instance instead of holding one in the
     * test.
     */
    private val repo get() = JxcRepository.getInstance()

    /** Register tabs of the test: closed after it, so their scan listeners (on the app-wide RxBus) go with them. */
    private val hosts = ArrayList<ActivityController<AppCompatActivity>>()

    @After
    fun closeRegisters() {
        // pause, stop and destroy take each host through the rest of its lifecycle in order, so
        // its fragments end with it.
        hosts.forEach { it.pause().stop().destroy() }
    }

    @Before
    fun login() {
        LitePal.initialize(RuntimeEnvironment.getApplication())
        // Cleared first, so the user saved next is the only one stored.
        LitePal.deleteAll(User::class.java)
        val user = repo.login(mutableMapOf("loginname" to "13000000000", "password" to "DEMO_PASSWORD")).blockingFirst().result
        assertNotNull(user)
        user!!.save()
    }

    /** A goods of one SKU (colour red) with [stock] pieces at [price]; answers its detail as the register loads it. */
    private fun newGoods(name: String, price: Double, stock: Int) =
        newGoods(name, price, "[{\"propids\":[{\"propName\":\"颜色\",\"propvName\":\"红色\"}],\"stock\":$stock}]")

    /** A goods of red and blue, each in sizes M and L, 5 pieces each. */
    private fun colourBySizeGoods(name: String, price: Double) = newGoods(name, price,
        listOf("红色", "蓝色").flatMap { c -> listOf("M", "L").map { z -> c to z } }.joinToString(",", "[", "]") { (c, z) ->
            "{\"propids\":[{\"propName\":\"颜色\",\"propvName\":\"$c\"},{\"propName\":\"尺码\",\"propvName\":\"$z\"}],\"stock\":5}"
        })

    /**
     * Each field is sent as a text/plain multipart part, and barcode defaults to empty. The new id
     * is then used to fetch the full detail, because tests need its goodsCode, retailPrice and SKU
     * codes.
     */
    private fun newGoods(name: String, price: Double, skus: String, barcode: String = ""): CommonGoodsDetail {
        val text = MediaType.parse("text/plain")
        val parts = mapOf(
            "goodsName" to name, "costPrice" to "10", "retailPrice" to price.toString(), "categoryCode" to "FZ0101",
            "articlenumber" to "A-$name", "barcode" to barcode, "skus" to skus
        ).mapValues { RequestBody.create(text, it.value) }
        val id = repo.addGoods(parts).blockingFirst().result
        return detail(id)
    }

    /**
     * The !! makes a missing result fail right here rather than at some later use.
     */
    private fun detail(goodsId: String?): CommonGoodsDetail =
        repo.getGoodsDetailInfo(mutableMapOf("goodsId" to goodsId)).blockingFirst().result!!

    /**
     * Reads only the first SKU, which is the whole stock for single-SKU goods.
     */
    private fun stockOf(goods: CommonGoodsDetail): Int? = detail(goods.goodsId).orderViewGoodsSkuVO!![0].stockQty

    /** The cart the cash register hands to the pay-bill screen: [qty] of the goods' SKU, walk-in buyer. */
    private fun cart(goods: CommonGoodsDetail, qty: Int): CashModel {
        val price = goods.retailPrice!!
        val sku = goods.orderViewGoodsSkuVO!![0]
        // realPrice equals retailPrice and both totals are price × qty, e.g. 50.0 × 2 = 100.0;
        // memberId "0" with no name is the walk-in buyer.
        return CashModel(
            eraseMoney = 0.0, num = qty, channel = "2", remark = "",
            productModelRequest = listOf(
                ProductModelRequestItem(preferentialType = 0, productId = goods.goodsId, num = qty,
                    retailPrice = price, skuId = sku.goodsSkuCode, realPrice = price)
            ),
            salesmanInfo = emptyList(), retailMoney = price * qty, itemRealMoney = price * qty,
            buyerInfo = BuyerInfo(memberId = "0"), preferentialType = 0
        )
    }

    /** Runs the main looper (and its clock, for the refresh animation and delayed posts) until [done]; the requests run on io threads. */
    private fun waitFor(what: String, done: () -> Boolean) {
        // A twenty-second limit; the timeout message carries the last toast, because the app often
        // reports failures by toast.
        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end) {
            // idleFor moves the looper's clock on by 50 ms, so delayed posts and animations run as
            // well as ready tasks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            // The condition is checked after idling, so even one already true still lets a round
            // of pending tasks run first.
            if (done()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out waiting for $what (last toast: ${ShadowToast.getTextOfLatestToast()})")
    }

    /** Lays out the list's whole window (screen or dialog), so the list shows only where its screen gives it room. */
    private fun RecyclerView.laidOut(): RecyclerView {
        // Exact 1080 × 1920 specs give the window a phone-sized area; a RecyclerView that has not
        // been laid out has no child rows to search.
        rootView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rootView.layout(0, 0, 1080, 1920)
        return this
    }

    /** The cash register tab in a host activity, its sellers loaded. */
    private fun register(): CashRegisterFragment {
        // setup() runs create through resume; the controller is kept in hosts for teardown.
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().also { hosts.add(it) }.get()
        val register = CashRegisterFragment()
        // commitNow attaches the fragment synchronously, so its views exist before the wait
        // starts.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, register).commitNow()
        // The seller text fills in after the sellers request returns, which marks the tab as
        // loaded.
        waitFor("the sellers") { register.rootView.findViewById<TextView>(R.id.salesperson_text).text.isNotEmpty() }
        return register
    }

    /** The list's row whose text view [id] shows [text], once the list has loaded it. */
    private fun rowOf(list: RecyclerView, id: Int, text: String): View {
        // Assigned inside the wait lambda, so it is declared as a var outside it.
        var row: View? = null
        waitFor("the row $text") {
            // Laid out again on every poll, because rows bind only during layout and new data can
            // arrive between polls.
            list.laidOut()
            // Only attached children are searched, so the row has to fit within the laid-out
            // height.
            row = (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { it.findViewById<TextView>(id).text.toString() == text }
            row != null
        }
        return row!!
    }

    /**
     * Depth-first search of the view tree that returns the first NumberPicker found, or null.
     */
    private fun numberPickerIn(v: View): NumberPicker? = v as? NumberPicker
        ?: (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { numberPickerIn(g.getChildAt(it)) } }

    /** The next screen [from] started (after the app's request, if any), or fails. */
    private fun startedBy(from: Activity, what: String): Intent {
        // peek leaves the intent in place and next removes it, so a later call sees only screens
        // started after this one.
        waitFor(what) { shadowOf(from).peekNextStartedActivity() != null }
        return shadowOf(from).nextStartedActivity
    }

    /** The cash register tab with two pieces of the goods scanned into its cart. */
    private fun registerWithTwoScanned(goods: CommonGoodsDetail, register: CashRegisterFragment = register()): CashRegisterFragment {
        // Posting "goods_code|<code>" on RxBus reaches the register like a scan and opens the
        // goods dialog; two extra pieces of the single SKU give one cart line of 2.
        twoMoreEachAndConfirm(goodsDialog { RxBus.get().post("goods_code|${goods.goodsCode}") })
        assertEquals(1, register.rootView.findViewById<RecyclerView>(R.id.goods_recycler_view).adapter!!.itemCount)
        return register
    }

    /** The goods dialog that [open] brings up. */
    private fun goodsDialog(open: () -> Unit): android.app.Dialog {
        val before = ShadowDialog.getLatestDialog()
        open()
        // The dialog must be new, showing and hold batch_add_ib; that tells the goods dialog apart
        // from any other dialog.
        waitFor("the goods dialog") { ShadowDialog.getLatestDialog().let { it !== before && it?.isShowing == true && it.findViewById<View>(R.id.batch_add_ib) != null } }
        return ShadowDialog.getLatestDialog()
    }

    /** The confirm dialog that [open] brings up, confirmed. */
    private fun confirm(open: () -> Unit) {
        val before = ShadowDialog.getLatestDialog()
        open()
        // Checks for the platform android.app.AlertDialog class, whose positive button is then
        // clicked.
        waitFor("the confirm dialog") { ShadowDialog.getLatestDialog().let { it !== before && it is android.app.AlertDialog && it.isShowing } }
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /** In the goods dialog: one more piece of each SKU, twice, then confirm. */
    private fun twoMoreEachAndConfirm(dialog: android.app.Dialog) {
        // Each tap adds one piece to each SKU the dialog is showing.
        val onePieceMoreEach = dialog.findViewById<View>(R.id.batch_add_ib)
        onePieceMoreEach.performClick()
        Thread.sleep(600) // the app's buttons ignore a second tap within 500 ms
        onePieceMoreEach.performClick()
        dialog.findViewById<View>(R.id.pop_define_btn).performClick()
    }

    /** On the pay-bill screen: the cash account, then [received] handed over on the cash screen; answers the sale-done intent. */
    private fun payInCash(payBill: PayBillActivity, received: String): Intent {
        // The accounts load asynchronously, so the list is laid out only after some have arrived.
        waitFor("the pay accounts") { payBill.payAdapter.itemCount > 0 }
        val list = payBill.findViewById<RecyclerView>(R.id.rv_pay_list).laidOut()
        val cashRow = (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.text_pay_type_name).text.toString() == "现金" }
        cashRow.findViewById<LinearLayout>(R.id.root_layout).performClick()

        // Read straight away without waiting, so tapping the cash row must start the cash screen
        // synchronously.
        val toCash = shadowOf(payBill).nextStartedActivity
        assertEquals(CashRegisterOtherActivity::class.java.name, toCash.component?.className)
        val cash = Robolectric.buildActivity(CashRegisterOtherActivity::class.java, toCash).setup().get()
        cash.findViewById<EditTextField>(R.id.receive_amount_edit).setText(received)
        cash.findViewById<AppCompatButton>(R.id.define_btn).performClick()
        // The sale request follows define_btn, so startedBy waits for the screen started when it
        // returns.
        return startedBy(cash, "the sale")
    }

    @Test
    fun goodsPickedSettledAndPaidInCash() {
        val goods = newGoods("收银选货T恤", 50.0, 5)
        val register = register()
        val host = register.requireActivity()
        register.rootView.findViewById<View>(R.id.select_goods_layout).performClick()
        val toSelect = startedBy(host, "the select-goods screen")
        assertEquals(CashRegisterSelectGoodsActivity::class.java.name, toSelect.component?.className)

        val select = Robolectric.buildActivity(CashRegisterSelectGoodsActivity::class.java, toSelect).setup().get()
        val goodsList = select.findViewById<RecyclerView>(R.id.rv_goods_list)
        // The goods is found by its unique name among everything on the shared server.
        val row = rowOf(goodsList, R.id.tv_goods_name, "收银选货T恤")
        val before = ShadowDialog.getLatestDialog()
        row.findViewById<View>(R.id.root_layout).performClick()
        waitFor("the goods dialog") { ShadowDialog.getLatestDialog().let { it !== before && it?.isShowing == true && it.findViewById<View>(R.id.batch_add_ib) != null } }
        twoMoreEachAndConfirm(ShadowDialog.getLatestDialog())
        // sales_num_ formatted with 2: one SKU times two taps.
        assertEquals(select.getString(R.string.sales_num_, 2), select.findViewById<TextView>(R.id.tv_sales_num).text.toString())
        // Waits past the 500 ms tap guard before the next button.
        Thread.sleep(600)
        select.findViewById<View>(R.id.define_btn).performClick()
        assertTrue(select.isFinishing)
        // MainActivity hands the select-goods result (request 17) on to the cash register tab
        register.onActivityResult(17, shadowOf(select).resultCode, shadowOf(select).resultIntent)
        // The total counts pieces: "2" for the two picked.
        assertEquals("2", register.rootView.findViewById<TextView>(R.id.total_text).text.toString())

        Thread.sleep(600)
        register.rootView.findViewById<View>(R.id.go_settlement_text).performClick()
        val toPay = startedBy(host, "the pay-bill screen")
        assertEquals(PayBillActivity::class.java.name, toPay.component?.className)
        val payBill = Robolectric.buildActivity(PayBillActivity::class.java, toPay).setup().get()
        // 2 × 50.0 = 100.0 and "100" is handed over, so no change is due and realPay comes back as
        // "100.00".
        val done = payInCash(payBill, "100")

        assertEquals(CashRegisterSuccessActivity::class.java.name, done.component?.className)
        val result = done.getParcelableExtra<CashResult>("cash_register_result")!!
        val sale = repo.getNewSalesOrderDetail(result.id.toString()).blockingFirst().result!!
        assertEquals(2, sale.num)
        assertEquals("100.00", sale.realPay)
        // 5 in stock minus 2 sold.
        assertEquals(3, stockOf(goods))
        // the sale done, the register and its pay screen are left for the next sale
        shadowOf(Looper.getMainLooper()).idle()
        // Once the main looper has run, the register shows "0" and an empty cart.
        assertEquals("0", register.rootView.findViewById<TextView>(R.id.total_text).text.toString())
        assertEquals(0, register.rootView.findViewById<RecyclerView>(R.id.goods_recycler_view).adapter!!.itemCount)
        assertTrue(payBill.isFinishing)
    }

    @Test
    fun goodsWithoutPropertiesLeavesNoEmptyDialogOnTheSelectScreen() {
        newGoods("收银无规格杯", 12.0, "[]") // no spec sent: the server gives it one SKU without properties
        val select = Robolectric.buildActivity(CashRegisterSelectGoodsActivity::class.java).setup().get()
        val row = rowOf(select.findViewById(R.id.rv_goods_list), R.id.tv_goods_name, "收银无规格杯")
        val before = ShadowDialog.getLatestDialog()
        row.findViewById<View>(R.id.root_layout).performClick()
        // && binds tighter than ||, so the wait ends when a new dialog is found no longer showing
        // or when any goods dialog appears; the assertion then rejects the second case.
        waitFor("the goods detail") { ShadowDialog.getLatestDialog().let { it !== before && it?.isShowing == false || it?.findViewById<View>(R.id.batch_add_ib) != null } }
        // Passes when the latest dialog is anything without batch_add_ib.
        assertTrue(ShadowDialog.getLatestDialog().findViewById<View>(R.id.batch_add_ib) == null)
    }

    @Test
    fun colourBySizeGoodsCountedInTheDialogAndAScannedOne() {
        val suit = colourBySizeGoods("收银双规格裤", 80.0)
        // The nanoTime remainder adds up to eleven digits after "69", keeping the barcode distinct
        // between runs.
        val barcode = "69" + System.nanoTime() % 100000000000
        newGoods("收银扫码衬衫", 30.0, "[{\"propids\":[{\"propName\":\"颜色\",\"propvName\":\"白色\"}],\"stock\":5}]", barcode)
        val register = register()

        // the colour × size goods: each colour of the grid lists its sizes, counted there
        val dialog = goodsDialog { RxBus.get().post("goods_code|${suit.goodsCode}") }
        val sizes = dialog.findViewById<RecyclerView>(R.id.sku_recycler)
        // Two rows, for the sizes M and L of the colour shown first.
        assertEquals(2, sizes.adapter!!.itemCount)
        // This tap adds one piece to each size of the colour shown: 2 pieces.
        dialog.findViewById<View>(R.id.batch_add_ib).performClick()
        rowOf(dialog.findViewById(R.id.prop_grid_recycler), R.id.text_view, "蓝色").findViewById<View>(R.id.text_view).performClick()
        // The blue colour also lists two sizes.
        assertEquals(2, sizes.adapter!!.itemCount)
        twoMoreEachAndConfirm(dialog)
        val total = register.rootView.findViewById<TextView>(R.id.total_text)
        // 2 pieces from the first tap plus 2 taps × 2 blue sizes gives 6.
        assertEquals("6", total.text.toString())

        // the scanned code's goods (MainActivity hands the scan, request 88, on to the register)
        twoMoreEachAndConfirm(goodsDialog {
            // Request 88 with the scan_code extra, as MainActivity would forward it.
            register.onActivityResult(88, Activity.RESULT_OK, Intent().putExtra("scan_code", barcode))
        })
        assertEquals(2, register.rootView.findViewById<RecyclerView>(R.id.goods_recycler_view).adapter!!.itemCount)
        // 6 plus the shirt's 2 gives 8, now in a second cart line.
        assertEquals("8", total.text.toString())
    }

    @Test
    fun unknownScannedCodeOffersToAddTheGoods() {
        // An "88"-prefixed code that no goods was created with, so the lookup finds nothing.
        val code = "88" + System.nanoTime() % 100000000000
        val register = register()
        val before = ShadowDialog.getLatestDialog()
        // MainActivity hands the scan (request 88) on to the register
        register.onActivityResult(88, Activity.RESULT_OK, Intent().putExtra("scan_code", code))
        waitFor("the add-goods question") { ShadowDialog.getLatestDialog().let { it !== before && it?.isShowing == true } }
        val ask = ShadowDialog.getLatestDialog()
        // The question's message begins with the scanned code.
        assertTrue(ask.findViewById<TextView>(R.id.scan_message_text).text.startsWith(code))
        ask.findViewById<View>(R.id.define_tv).performClick()

        val toAdd = startedBy(register.requireActivity(), "the add-goods form")
        assertEquals(AddGoodsActivity::class.java.name, toAdd.component?.className)
        // The code is handed to the form as article_number.
        assertEquals(code, toAdd.getStringExtra("article_number"))
    }

    @Test
    fun settlingAskedWhileStockIsLockedDoesNotOpenOnReturn() {
        val register = registerWithTwoScanned(newGoods("收银锁库T恤", 40.0, 6))
        val host = register.requireActivity()
        // Locks the store's stock on the server, so the settlement below meets the stock-lock
        // notice.
        repo.lockStock(mutableMapOf()).blockingFirst()
        try {
            val before = ShadowDialog.getLatestDialog()
            Thread.sleep(600)
            register.rootView.findViewById<View>(R.id.go_settlement_text).performClick()
            waitFor("the stock-lock notice") { ShadowDialog.getLatestDialog().let { it !== before && it?.isShowing == true && it.findViewById<View>(R.id.define_text) != null } }
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.define_text).performClick()
        } finally {
            // Unlocked in finally, so the following tests can settle even if the wait above fails.
            repo.unlockStock(mutableMapOf()).blockingFirst()
        }
        // Dismissing the notice started no screen.
        assertNull(shadowOf(host).peekNextStartedActivity())

        // the count done, the register tab is shown again: nothing opens that was not asked for now
        register.parentFragmentManager.beginTransaction().hide(register).commitNow()
        // Hiding and then showing the tab takes it through its hidden-state change, the moment a
        // deferred settlement could wrongly open.
        register.parentFragmentManager.beginTransaction().show(register).commitNow()
        testsupport.Server.settle()
        assertNull(shadowOf(host).peekNextStartedActivity())
    }

    @Test
    fun storeDiscountChoiceLowersTheBill() {
        val goods = newGoods("收银折扣T恤", 50.0, 5)
        // Opened directly with a two-piece cart, without going through the register.
        val payBill = Robolectric.buildActivity(PayBillActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), PayBillActivity::class.java).putExtra("model", cart(goods, 2))).setup().get()
        // the choices are the store setting's list
        waitFor("the store's discounts") { payBill.discountAdapter.itemCount == 4 }
        // the second way of discount (its names are left empty), then the store's 9.0折
        val before = ShadowDialog.getLatestDialog()
        payBill.findViewById<View>(R.id.discount_type_layout).performClick()
        val picker = ShadowDialog.getLatestDialog().also { assertTrue(it !== before) }.window!!.decorView
        // Sets the picker's value directly to index 1 instead of scrolling to it.
        numberPickerIn(picker)!!.value = 1
        // The picker's confirm button is found by its "submit" tag.
        picker.findViewWithTag<View>("submit").performClick()
        rowOf(payBill.findViewById(R.id.rv_discount), R.id.text_view, "9.0折").findViewById<View>(R.id.text_view).performClick()

        // The cart totals 100.0; the sale is then expected to record discount 9.0 and realPay
        // "90.00", the amount handed over here.
        val done = payInCash(payBill, "90")
        val result = done.getParcelableExtra<CashResult>("cash_register_result")!!
        val sale = repo.getNewSalesOrderDetail(result.id.toString()).blockingFirst().result!!
        assertEquals("90.00", sale.realPay)
        assertEquals(9.0, sale.discount!!, 0.001)
        assertEquals(3, stockOf(goods))
    }

    @Test
    fun digitRefusedInTheMiddleOfAChangedPriceLeavesThePriceCharged() {
        val goods = newGoods("收银改价T恤", 50.0, 5)
        val register = register()
        val dialog = goodsDialog { RxBus.get().post("goods_code|${goods.goodsCode}") }
        val before = ShadowDialog.getLatestDialog()
        // edit_image_btn opens the modify dialog on top of the goods dialog.
        dialog.findViewById<View>(R.id.edit_image_btn).performClick()
        val modify = ShadowDialog.getLatestDialog().also { assertTrue(it !== before) }
        // Tab 1 is chosen before the price is typed into modify_edit.
        modify.findViewById<SegmentTabLayout>(R.id.modify_type_tab).currentTab = 1
        val price = modify.findViewById<EditText>(R.id.modify_edit)
        price.setText("12.34")
        // a third decimal typed just after the point is refused: the price stays 12.34, not 12.53
        price.text.insert(3, "5")
        assertEquals("12.34", price.text.toString())
        modify.findViewById<View>(R.id.define_modify_text).performClick()
        twoMoreEachAndConfirm(dialog)

        Thread.sleep(600)
        register.rootView.findViewById<View>(R.id.go_settlement_text).performClick()
        val model = startedBy(register.requireActivity(), "the pay-bill screen").getParcelableExtra<CashModel>("model")!!
        // Two pieces at 12.34 give 24.68.
        assertEquals(12.34, model.productModelRequest!![0]!!.realPrice!!, 0.001)
        assertEquals(24.68, model.itemRealMoney!!, 0.001)
    }

    @Test
    fun memberBalancePaysTheBill() {
        val goods = newGoods("收银余额T恤", 30.0, 4)
        val member = repo.addVip(JsonObject().apply {
            addProperty("nickName", "余额会员")
            addProperty("phone", "13900000077")
        }).blockingFirst().result!!.id!!
        // Among accounts of status 0, the one with payType 1 is used to record the top-up payment.
        val cashAccount = repo.getPayInfos(mutableMapOf("status" to 0)).blockingFirst().result!!.first { it.payType == 1 }.id
        // A top-up of fee 100 through the cash account, which the pay screen then shows as the
        // member's balance.
        repo.changeVipBalance(member, JsonObject().apply {
            addProperty("memberId", member)
            addProperty("directType", "1")
            addProperty("fee", 100)
            add("orderPayments", JsonArray().apply { add(JsonObject().apply { addProperty("payTypeId", cashAccount) }) })
        }).blockingFirst()
        // The cart is 2 × 30.0 = 60.0, billed to the new member.
        val bill = cart(goods, 2).copy(buyerInfo = BuyerInfo("余额会员", member))

        val payBill = Robolectric.buildActivity(PayBillActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), PayBillActivity::class.java).putExtra("model", bill)).setup().get()
        // Polls until some row's balance text contains "100.00", proving the top-up reached the
        // screen.
        waitFor("the member's balance") { payBill.payAdapter.itemCount > 0 && payBill.findViewById<RecyclerView>(R.id.rv_pay_list).laidOut()
            .let { list -> (0 until list.childCount).any { list.getChildAt(it).findViewById<TextView>(R.id.text_balance).text.contains("100.00") } } }
        val list = payBill.findViewById<RecyclerView>(R.id.rv_pay_list).laidOut()
        // The balance row is taken to be the first one whose text_balance is visible.
        val balanceRow = (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.text_balance).visibility == View.VISIBLE }
        balanceRow.findViewById<LinearLayout>(R.id.root_layout).performClick()

        // Paying from the balance starts the sale-done screen directly, with no cash screen in
        // between.
        waitFor("the sale") { shadowOf(payBill).peekNextStartedActivity() != null }
        assertEquals(CashRegisterSuccessActivity::class.java.name, shadowOf(payBill).nextStartedActivity.component?.className)
        // 100.00 − 60.00 = 40.00 left.
        assertEquals("40.00", repo.getVipBalances(member).blockingFirst().result!![0].balance)
        // 4 − 2 sold.
        assertEquals(2, stockOf(goods))
    }

    @Test
    fun bankCardAndWeChatQrSalesListedWithTheirPayTypes() {
        val server = testsupport.Server.get()
        // An 8 × 8 PNG that is uploaded as the collection QR code.
        val qr = java.io.ByteArrayOutputStream().also { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // the store's card number and collection QR code, set as the app's site would
        server.setPayAccount(server.demoStore().id(), 2, "6222020200000000000", null)
        // payType 2 receives the card number and payType 4 the QR bytes, each with the other value
        // null.
        server.setPayAccount(server.demoStore().id(), 4, null, qr.toByteArray())
        val goods = newGoods("收银卡码T恤", 40.0, 5)
        // Each call opens a fresh pay screen for one piece and taps the named account's row.
        fun payBill(account: String): PayBillActivity {
            val payBill = Robolectric.buildActivity(PayBillActivity::class.java,
                Intent(RuntimeEnvironment.getApplication(), PayBillActivity::class.java).putExtra("model", cart(goods, 1))).setup().get()
            rowOf(payBill.findViewById(R.id.rv_pay_list), R.id.text_pay_type_name, account).findViewById<View>(R.id.root_layout).performClick()
            return payBill
        }

        // the bank card: its screen asks for no amount, done
        val card = Robolectric.buildActivity(CashRegisterOtherActivity::class.java, startedBy(payBill("银行卡"), "the card screen")).setup().get()
        // Confirmed without entering any amount.
        card.findViewById<View>(R.id.define_btn).performClick()
        val byCard = startedBy(card, "the card sale").getParcelableExtra<CashResult>("cash_register_result")!!
        // WeChat: the store's QR code is shown, then 已收款
        val before = ShadowDialog.getLatestDialog()
        val byQr = payBill("微信")
        // The new dialog holding bar_image is the QR dialog.
        waitFor("the QR code") { ShadowDialog.getLatestDialog().let { it !== before && it?.findViewById<View>(R.id.bar_image) != null } }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.define_text).performClick()
        val byWeChat = startedBy(byQr, "the QR sale").getParcelableExtra<CashResult>("cash_register_result")!!

        for ((sale, type) in listOf(byCard to "银行卡", byWeChat to "微信")) {
            // single() also checks that each sale has exactly one payment line, named after its
            // account.
            assertEquals(type, repo.getNewSalesOrderDetail(sale.id.toString()).blockingFirst().result!!.payment!!.single().payTypeName)
        }
        // Two sales of one piece each: 5 − 2 = 3.
        assertEquals(3, stockOf(goods))
    }

    @Test
    fun saleDoneScreenShowsTheSale() {
        val goods = newGoods("收银完成T恤", 20.0, 3)
        // Settled through the repository, without going through the register screens.
        val result = repo.settleCash(cart(goods, 1)).blockingFirst().result!!
        val screen = Robolectric.buildActivity(CashRegisterSuccessActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), CashRegisterSuccessActivity::class.java)
                .putExtra("cash_register_result", result)).setup().get()

        // The order number comes straight from the intent, while the payment type arrives later,
        // hence the wait below.
        assertEquals(result.orderNum, screen.findViewById<TextView>(R.id.orderNumTxt).text.toString())
        waitFor("the sale's payment") { screen.findViewById<TextView>(R.id.paymentTypeTxt).text.isNotEmpty() }
        assertEquals("现金", screen.findViewById<TextView>(R.id.paymentTypeTxt).text.toString())
        // A walk-in cart with memberId "0" shows the walk-in name.
        assertEquals("散客", screen.findViewById<TextView>(R.id.cashierNameTxt).text.toString())
    }

    /**
     * NATIVE graphics mode draws real pixels, which the printed-pixel count needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun saleDoneReceiptPrinted() {
        val suit = colourBySizeGoods("收银小票裤", 80.0)
        // cart uses only the first of the four SKUs.
        val result = repo.settleCash(cart(suit, 1)).blockingFirst().result!!
        val screen = Robolectric.buildActivity(CashRegisterSuccessActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), CashRegisterSuccessActivity::class.java)
                .putExtra("cash_register_result", result)).setup().get()
        waitFor("the sale's payment") { screen.findViewById<TextView>(R.id.paymentTypeTxt).text.isNotEmpty() }

        try {
            // connect and unpair bracket the print in try/finally, so no paired printer is left
            // for later tests.
            testsupport.Printer.connect()
            screen.findViewById<View>(R.id.printBarcodeView).performClick()
            val pages = testsupport.Printer.waitForPages(1)
            assertEquals(1, pages.size)
            // More than 200 printed pixels counts as the receipt's lines having been drawn.
            assertTrue("the receipt's lines are printed", pages[0].printedPixels() > 200)
        } finally {
            testsupport.Printer.unpair()
        }
    }

    @Test
    fun salesOrderCopiedIntoTheRegister() {
        val goods = newGoods("收银复制T恤", 25.0, 6)
        // Three pieces sold, so the copied cart's total can be checked as "3".
        val sale = repo.settleCash(cart(goods, 3)).blockingFirst().result!!
        val app = RuntimeEnvironment.getApplication()
        val detail = Robolectric.buildActivity(SalesOrderDetailActivity::class.java,
            Intent(app, SalesOrderDetailActivity::class.java).putExtra("order_id", sale.id.toString())).setup().get()
        waitFor("the order") { detail.findViewById<TextView>(R.id.tvSoDetailOrderCode).text.isNotEmpty() }
        // The toolbar's right image opens a popup whose copy_text asks for confirmation.
        detail.findViewById<View>(R.id.toolbar).findViewById<View>(R.id.right_image_view).performClick()
        confirm { shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.copy_text).performClick() }
        val toMain = startedBy(detail, "the main screen")
        assertEquals(MainActivity::class.java.name, toMain.component?.className)

        // the main screen (single task) gets the copy on its cash register tab
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        try {
            // newIntent hands the copy to the already created MainActivity.
            main.newIntent(toMain)
            shadowOf(Looper.getMainLooper()).idle()
            val register = main.get().supportFragmentManager.findFragmentByTag("cash_register") as CashRegisterFragment
            // radio_btn_3 being checked shows that the register tab was selected.
            assertTrue(main.get().findViewById<RadioButton>(R.id.radio_btn_3).isChecked)
            assertEquals("3", register.rootView.findViewById<TextView>(R.id.total_text).text.toString())
        } finally {
            // Torn down in finally, since this controller is not kept in hosts.
            main.pause().stop().destroy()
        }
    }

    @Test
    fun cartWithSellerAndMemberHungListedAndTakenBack() {
        val goods = newGoods("收银挂单T恤", 40.0, 6)
        // The nanoTime suffix keeps the member's name unique; padStart keeps eight digits after
        // 139, e.g. 1234 becomes 00001234.
        val memberName = "挂单会员" + System.nanoTime() % 10000
        repo.addVip(JsonObject().apply {
            addProperty("nickName", memberName)
            addProperty("phone", "139" + (System.nanoTime() % 100000000).toString().padStart(8, '0'))
        }).blockingFirst()
        val register = registerWithTwoScanned(goods)
        val host = register.requireActivity()
        val total = register.rootView.findViewById<TextView>(R.id.total_text)
        assertEquals("2", total.text.toString())

        // the seller, confirmed on the sellers screen (MainActivity hands request 16 on to the register)
        register.rootView.findViewById<View>(R.id.salesperson_layout).performClick()
        val toSellers = startedBy(host, "the sellers screen")
        val sellers = Robolectric.buildActivity(SelectSellersActivity::class.java, toSellers).setup().get()
        // The seller row is only waited for, not tapped; define_btn then confirms once the list
        // has loaded.
        rowOf(sellers.findViewById(R.id.rv_list), R.id.tv_seller_name, "体验账号-13000000000")
        sellers.findViewById<View>(R.id.define_btn).performClick()
        register.onActivityResult(16, shadowOf(sellers).resultCode, shadowOf(sellers).resultIntent)
        // The register shows the seller's name without the phone suffix that the list row carries.
        assertEquals("体验账号", register.rootView.findViewById<TextView>(R.id.salesperson_text).text.toString())

        // the member, picked on the member list (request 24)
        register.rootView.findViewById<View>(R.id.vip_layout).performClick()
        val toMembers = startedBy(host, "the member list")
        val members = Robolectric.buildActivity(VipManageListActivity::class.java, toMembers).setup().get()
        // Tapping the member row's content_layout sets the list's result.
        rowOf(members.findViewById(R.id.recycler_vip_list), R.id.vipName, memberName).findViewById<View>(R.id.content_layout).performClick()
        register.onActivityResult(24, shadowOf(members).resultCode, shadowOf(members).resultIntent)
        val member = register.rootView.findViewById<TextView>(R.id.vip_name_text)
        assertEquals(memberName, member.text.toString())

        register.rootView.findViewById<View>(R.id.wait_order_text).performClick()
        // Hanging the cart empties it, so the total returns to "0".
        waitFor("the cart hung and emptied") { total.text.toString() == "0" }

        register.rootView.findViewById<View>(R.id.orders_ib).performClick()
        val toPending = startedBy(register.requireActivity(), "the pending-orders screen")
        assertEquals(PendingOrderActivity::class.java.name, toPending.component?.className)
        val pending = Robolectric.buildActivity(PendingOrderActivity::class.java, toPending).setup().get()
        val row = rowOf(pending.findViewById(R.id.recyclerView), R.id.text_goods_name, "收银挂单T恤")
        // The title starts with the pending-order heading and its opening bracket.
        assertTrue(pending.findViewById<TextView>(R.id.title).text.startsWith("挂单("))
        row.findViewById<View>(R.id.content_layout).performClick()
        // Taking the order back finishes the pending screen.
        waitFor("the order taken back") { pending.isFinishing }

        // MainActivity hands the pending-orders result (request 18) on to the cash register tab
        register.onActivityResult(18, shadowOf(pending).resultCode, shadowOf(pending).resultIntent)
        assertEquals("2", total.text.toString())
        assertEquals(memberName, member.text.toString())
        // The result carries the cart's goods under cash_register_select_goods.
        val cartBack = shadowOf(pending).resultIntent.getParcelableArrayListExtra<CommonGoodsDetail>("cash_register_select_goods")!!
        assertEquals(goods.goodsId, cartBack[0].goodsId)
        // The order taken back is no longer among the hung orders.
        assertTrue(hung().none { it?.goodsName == "收银挂单T恤" })
        // Stock is still 6, because hanging a cart sells nothing.
        assertEquals(6, stockOf(goods))
    }

    @Test
    fun onePendingOrderDeletedTheOtherKept() {
        val register = registerWithTwoScanned(newGoods("收银挂单留T恤", 40.0, 6))
        register.rootView.findViewById<View>(R.id.wait_order_text).performClick()
        waitFor("the first cart hung") { register.rootView.findViewById<TextView>(R.id.total_text).text.toString() == "0" }
        // Waits past the 500 ms tap guard before the next scan.
        Thread.sleep(600)
        // The same register is reused, so both carts are hung from one tab.
        registerWithTwoScanned(newGoods("收银挂单删T恤", 40.0, 6), register)
        register.rootView.findViewById<View>(R.id.wait_order_text).performClick()
        waitFor("the second cart hung") { register.rootView.findViewById<TextView>(R.id.total_text).text.toString() == "0" }

        // Opened directly with the extra "boolean" set to true; the last test passes false and
        // sees the take-back refused.
        val pending = Robolectric.buildActivity(PendingOrderActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), PendingOrderActivity::class.java).putExtra("boolean", true)).setup().get()
        val list = pending.findViewById<RecyclerView>(R.id.recyclerView)
        rowOf(list, R.id.text_goods_name, "收银挂单留T恤")
        // The delete tap on the row to remove brings up a confirm dialog, which is confirmed.
        confirm { rowOf(list, R.id.text_goods_name, "收银挂单删T恤").findViewById<View>(R.id.delete_text).performClick() }

        // A lambda, so each poll fetches the hung list anew.
        val names = { hung().map { it?.goodsName } }
        waitFor("the order deleted") { "收银挂单删T恤" !in names() }
        assertTrue("收银挂单留T恤" in names())
        // The server-side delete and the screen's list are waited for separately.
        waitFor("the list without it") {
            list.laidOut()
            (0 until list.childCount).none { list.getChildAt(it).findViewById<TextView>(R.id.text_goods_name).text.toString() == "收银挂单删T恤" }
        }
        // The kept order still shows in the list.
        rowOf(list, R.id.text_goods_name, "收银挂单留T恤")
    }

    @Test
    fun pendingOrderDeletedAfterPullingForMore() {
        val register = registerWithTwoScanned(newGoods("收银挂单翻页T恤", 40.0, 6))
        register.rootView.findViewById<View>(R.id.wait_order_text).performClick()
        waitFor("the cart hung") { register.rootView.findViewById<TextView>(R.id.total_text).text.toString() == "0" }

        val pending = Robolectric.buildActivity(PendingOrderActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), PendingOrderActivity::class.java).putExtra("boolean", true)).setup().get()
        val list = pending.findViewById<RecyclerView>(R.id.recyclerView)
        rowOf(list, R.id.text_goods_name, "收银挂单翻页T恤")
        testsupport.Server.settle() // the first page's refresh has ended, as a person sees before pulling
        // pulled up for more, though the first page already holds every pending order
        pending.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoLoadMore()
        testsupport.Server.settle()
        // The pull moves pageNum on to 2 even though no further orders exist.
        assertEquals(2, pending.pageNum)
        // The delete must still remove the row after paging.
        confirm { rowOf(list, R.id.text_goods_name, "收银挂单翻页T恤").findViewById<View>(R.id.delete_text).performClick() }

        waitFor("the list without it") {
            list.laidOut()
            (0 until list.childCount).none { list.getChildAt(it).findViewById<TextView>(R.id.text_goods_name).text.toString() == "收银挂单翻页T恤" }
        }
    }

    /**
     * Hung orders are read as sales orders of status 2, up to 100 from page 1; null records give
     * an empty list.
     */
    private fun hung() = repo.getSalesOrderList(mutableMapOf("pageNum" to 1, "pageSize" to 100, "status" to 2)).blockingFirst().result?.records.orEmpty()

    @Test
    fun pendingOrderIsNotTakenBackOverACart() {
        val goods = newGoods("收银挂单忙T恤", 40.0, 6)
        val register = registerWithTwoScanned(goods)
        register.rootView.findViewById<View>(R.id.wait_order_text).performClick()
        waitFor("the cart hung") { register.rootView.findViewById<TextView>(R.id.total_text).text.toString() == "0" }

        val pending = Robolectric.buildActivity(PendingOrderActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), PendingOrderActivity::class.java).putExtra("boolean", false)).setup().get()
        rowOf(pending.findViewById(R.id.recyclerView), R.id.text_goods_name, "收银挂单忙T恤")
            .findViewById<View>(R.id.content_layout).performClick()
        assertEquals("收银台存在进行中的单据，请先处理。", ShadowToast.getTextOfLatestToast())
        // The screen has not finished, so nothing was handed back.
        assertTrue(!pending.isFinishing)
    }
}
