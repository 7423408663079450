package com.melbebex.android.jxc.cashregister

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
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
import com.melbebex.jxc.library.rxbus.RxBus
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.melbebex.jxc.library.view.EditTextField
import okhttp3.MediaType
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * The cash register's jobs through its screens against the replacement server, logged in as the experience
 * account: goods picked on the select-goods screen, settled and paid in cash (sale on the server, stock down);
 * a scanned goods put into the cart; a bill paid from the member's balance; the sale-done screen; a cart hung,
 * listed on the pending-orders screen and taken back.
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

    private val repo get() = JxcRepository.getInstance()

    /** Register tabs of the test: closed after it, so their scan listeners (on the app-wide RxBus) go with them. */
    private val hosts = ArrayList<ActivityController<AppCompatActivity>>()

    @After
    fun closeRegisters() {
        hosts.forEach { it.pause().stop().destroy() }
    }

    @Before
    fun login() {
        LitePal.initialize(RuntimeEnvironment.getApplication())
        LitePal.deleteAll(User::class.java)
        val user = repo.login(mutableMapOf("loginname" to "13000000000", "password" to "DEMO_PASSWORD")).blockingFirst().result
        assertNotNull(user)
        user!!.save()
    }

    /** A goods of one SKU (colour red) with [stock] pieces at [price]; answers its detail as the register loads it. */
    private fun newGoods(name: String, price: Double, stock: Int): CommonGoodsDetail {
        val text = MediaType.parse("text/plain")
        val parts = mapOf(
            "goodsName" to name, "costPrice" to "10", "retailPrice" to price.toString(), "categoryCode" to "FZ0101",
            "articlenumber" to "A-$name",
            "skus" to "[{\"propids\":[{\"propName\":\"颜色\",\"propvName\":\"红色\"}],\"stock\":$stock}]"
        ).mapValues { RequestBody.create(text, it.value) }
        val id = repo.uploadImages(parts).blockingFirst().result
        return detail(id)
    }

    private fun detail(goodsId: String?): CommonGoodsDetail =
        repo.getGoodsDetailInfo(mutableMapOf("goodsId" to goodsId)).blockingFirst().result!!

    private fun stockOf(goods: CommonGoodsDetail): Int? = detail(goods.goodsId).orderViewGoodsSkuVO!![0].stockQty

    /** The cart the cash register hands to the pay-bill screen: [qty] of the goods' SKU, walk-in buyer. */
    private fun cart(goods: CommonGoodsDetail, qty: Int): CashModel {
        val price = goods.retailPrice!!
        val sku = goods.orderViewGoodsSkuVO!![0]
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
        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out waiting for $what (last toast: ${ShadowToast.getTextOfLatestToast()})")
    }

    private fun RecyclerView.laidOut(): RecyclerView {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
        return this
    }

    /** The cash register tab in a host activity, its sellers loaded. */
    private fun register(): CashRegisterFragment {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().also { hosts.add(it) }.get()
        val register = CashRegisterFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, register).commitNow()
        waitFor("the sellers") { register.rootView.findViewById<TextView>(R.id.salesperson_text).text.isNotEmpty() }
        return register
    }

    /** The list's row whose text view [id] shows [text], once the list has loaded it. */
    private fun rowOf(list: RecyclerView, id: Int, text: String): View {
        var row: View? = null
        waitFor("the row $text") {
            list.laidOut()
            row = (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { it.findViewById<TextView>(id).text.toString() == text }
            row != null
        }
        return row!!
    }

    /** The next screen [from] started (after the app's request, if any), or fails. */
    private fun startedBy(from: Activity, what: String): Intent {
        waitFor(what) { shadowOf(from).peekNextStartedActivity() != null }
        return shadowOf(from).nextStartedActivity
    }

    /** The cash register tab with two pieces of the goods scanned into its cart. */
    private fun registerWithTwoScanned(goods: CommonGoodsDetail): CashRegisterFragment {
        val register = register()
        val before = ShadowDialog.getLatestDialog()
        RxBus.get().post("goods_code|${goods.goodsCode}")
        waitFor("the goods dialog") { ShadowDialog.getLatestDialog().let { it !== before && it?.isShowing == true && it.findViewById<View>(R.id.batch_add_ib) != null } }
        twoMoreEachAndConfirm(ShadowDialog.getLatestDialog())
        assertEquals(1, register.rootView.findViewById<RecyclerView>(R.id.goods_recycler_view).adapter!!.itemCount)
        return register
    }

    /** In the goods dialog: one more piece of each SKU, twice, then confirm. */
    private fun twoMoreEachAndConfirm(dialog: android.app.Dialog) {
        val onePieceMoreEach = dialog.findViewById<View>(R.id.batch_add_ib)
        onePieceMoreEach.performClick()
        Thread.sleep(600) // the app's buttons ignore a second tap within 500 ms
        onePieceMoreEach.performClick()
        dialog.findViewById<View>(R.id.pop_define_btn).performClick()
    }

    /** On the pay-bill screen: the cash account, then [received] handed over on the cash screen; answers the sale-done intent. */
    private fun payInCash(payBill: PayBillActivity, received: String): Intent {
        waitFor("the pay accounts") { payBill.payAdapter.itemCount > 0 }
        val list = payBill.findViewById<RecyclerView>(R.id.rv_pay_list).laidOut()
        val cashRow = (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.text_pay_type_name).text.toString() == "现金" }
        cashRow.findViewById<LinearLayout>(R.id.root_layout).performClick()

        val toCash = shadowOf(payBill).nextStartedActivity
        assertEquals(CashRegisterOtherActivity::class.java.name, toCash.component?.className)
        val cash = Robolectric.buildActivity(CashRegisterOtherActivity::class.java, toCash).setup().get()
        cash.findViewById<EditTextField>(R.id.receive_amount_edit).setText(received)
        cash.findViewById<AppCompatButton>(R.id.define_btn).performClick()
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
        val row = rowOf(goodsList, R.id.tv_goods_name, "收银选货T恤")
        val before = ShadowDialog.getLatestDialog()
        row.findViewById<View>(R.id.root_layout).performClick()
        waitFor("the goods dialog") { ShadowDialog.getLatestDialog().let { it !== before && it?.isShowing == true && it.findViewById<View>(R.id.batch_add_ib) != null } }
        twoMoreEachAndConfirm(ShadowDialog.getLatestDialog())
        assertEquals(select.getString(R.string.sales_num_, 2), select.findViewById<TextView>(R.id.tv_sales_num).text.toString())
        Thread.sleep(600)
        select.findViewById<View>(R.id.define_btn).performClick()
        assertTrue(select.isFinishing)
        // MainActivity hands the select-goods result (request 17) on to the cash register tab
        register.onActivityResult(17, shadowOf(select).resultCode, shadowOf(select).resultIntent)
        assertEquals("2", register.rootView.findViewById<TextView>(R.id.total_text).text.toString())

        Thread.sleep(600)
        register.rootView.findViewById<View>(R.id.go_settlement_text).performClick()
        val toPay = startedBy(host, "the pay-bill screen")
        assertEquals(PayBillActivity::class.java.name, toPay.component?.className)
        val payBill = Robolectric.buildActivity(PayBillActivity::class.java, toPay).setup().get()
        val done = payInCash(payBill, "100")

        assertEquals(CashRegisterSuccessActivity::class.java.name, done.component?.className)
        val result = done.getParcelableExtra<CashResult>("cash_register_result")!!
        val sale = repo.getNewSalesOrderDetail(result.id.toString()).blockingFirst().result!!
        assertEquals(2, sale.num)
        assertEquals("100.00", sale.realPay)
        assertEquals(3, stockOf(goods))
    }

    @Test
    fun storeDiscountChoiceLowersTheBill() {
        val goods = newGoods("收银折扣T恤", 50.0, 5)
        val payBill = Robolectric.buildActivity(PayBillActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), PayBillActivity::class.java).putExtra("model", cart(goods, 2))).setup().get()
        // the choices are the store setting's list
        waitFor("the store's discounts") { payBill.discountAdapter.itemCount == 4 }
        rowOf(payBill.findViewById(R.id.rv_discount), R.id.text_view, "9.0折").findViewById<View>(R.id.text_view).performClick()

        val done = payInCash(payBill, "90")
        val result = done.getParcelableExtra<CashResult>("cash_register_result")!!
        val sale = repo.getNewSalesOrderDetail(result.id.toString()).blockingFirst().result!!
        assertEquals("90.00", sale.realPay)
        assertEquals(9.0, sale.discount!!, 0.001)
        assertEquals(3, stockOf(goods))
    }

    @Test
    fun memberBalancePaysTheBill() {
        val goods = newGoods("收银余额T恤", 30.0, 4)
        val member = repo.addVip(JsonObject().apply {
            addProperty("nickName", "余额会员")
            addProperty("phone", "13900000077")
        }).blockingFirst().result!!.id!!
        val cashAccount = repo.getPayInfos(mutableMapOf("status" to 0)).blockingFirst().result!!.first { it.payType == 1 }.id
        repo.changeVipBalance(member, JsonObject().apply {
            addProperty("memberId", member)
            addProperty("directType", "1")
            addProperty("fee", 100)
            add("orderPayments", JsonArray().apply { add(JsonObject().apply { addProperty("payTypeId", cashAccount) }) })
        }).blockingFirst()
        val bill = cart(goods, 2).copy(buyerInfo = BuyerInfo("余额会员", member))

        val payBill = Robolectric.buildActivity(PayBillActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), PayBillActivity::class.java).putExtra("model", bill)).setup().get()
        waitFor("the member's balance") { payBill.payAdapter.itemCount > 0 && payBill.findViewById<RecyclerView>(R.id.rv_pay_list).laidOut()
            .let { list -> (0 until list.childCount).any { list.getChildAt(it).findViewById<TextView>(R.id.text_balance).text.contains("100.00") } } }
        val list = payBill.findViewById<RecyclerView>(R.id.rv_pay_list).laidOut()
        val balanceRow = (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.text_balance).visibility == View.VISIBLE }
        balanceRow.findViewById<LinearLayout>(R.id.root_layout).performClick()

        waitFor("the sale") { shadowOf(payBill).peekNextStartedActivity() != null }
        assertEquals(CashRegisterSuccessActivity::class.java.name, shadowOf(payBill).nextStartedActivity.component?.className)
        assertEquals("40.00", repo.getVipBalances(member).blockingFirst().result!![0].balance)
        assertEquals(2, stockOf(goods))
    }

    @Test
    fun saleDoneScreenShowsTheSale() {
        val goods = newGoods("收银完成T恤", 20.0, 3)
        val result = repo.settleCash(cart(goods, 1)).blockingFirst().result!!
        val screen = Robolectric.buildActivity(CashRegisterSuccessActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), CashRegisterSuccessActivity::class.java)
                .putExtra("cash_register_result", result)).setup().get()

        assertEquals(result.orderNum, screen.findViewById<TextView>(R.id.orderNumTxt).text.toString())
        waitFor("the sale's payment") { screen.findViewById<TextView>(R.id.paymentTypeTxt).text.isNotEmpty() }
        assertEquals("现金", screen.findViewById<TextView>(R.id.paymentTypeTxt).text.toString())
        assertEquals("散客", screen.findViewById<TextView>(R.id.cashierNameTxt).text.toString())
    }

    @Test
    fun cartHungListedAndTakenBack() {
        val goods = newGoods("收银挂单T恤", 40.0, 6)
        val register = registerWithTwoScanned(goods)
        val total = register.rootView.findViewById<TextView>(R.id.total_text)
        assertEquals("2", total.text.toString())
        register.rootView.findViewById<View>(R.id.wait_order_text).performClick()
        waitFor("the cart hung and emptied") { total.text.toString() == "0" }

        register.rootView.findViewById<View>(R.id.orders_ib).performClick()
        val toPending = startedBy(register.requireActivity(), "the pending-orders screen")
        assertEquals(PendingOrderActivity::class.java.name, toPending.component?.className)
        val pending = Robolectric.buildActivity(PendingOrderActivity::class.java, toPending).setup().get()
        val row = rowOf(pending.findViewById(R.id.recyclerView), R.id.text_goods_name, "收银挂单T恤")
        assertTrue(pending.findViewById<TextView>(R.id.title).text.startsWith("挂单("))
        row.findViewById<View>(R.id.content_layout).performClick()
        waitFor("the order taken back") { pending.isFinishing }

        // MainActivity hands the pending-orders result (request 18) on to the cash register tab
        register.onActivityResult(18, shadowOf(pending).resultCode, shadowOf(pending).resultIntent)
        assertEquals("2", total.text.toString())
        val cartBack = shadowOf(pending).resultIntent.getParcelableArrayListExtra<CommonGoodsDetail>("cash_register_select_goods")!!
        assertEquals(goods.goodsId, cartBack[0].goodsId)
        val stillHung = repo.getSalesOrderList(mutableMapOf("pageNum" to 1, "pageSize" to 100, "status" to 2)).blockingFirst().result
        assertTrue(stillHung?.records.orEmpty().none { it?.goodsName == "收银挂单T恤" })
        assertEquals(6, stockOf(goods))
    }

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
        assertTrue(!pending.isFinishing)
    }
}
