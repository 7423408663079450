package com.melbebex.android.jxc.cashregister

import android.app.Application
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * The cash register's jobs against the replacement server, logged in as the experience account:
 * a scanned goods put into the cart and taken on to pay, a bill paid in cash (sale on the server, stock down),
 * a bill paid from the member's balance, the sale-done screen,
 * a cart hung and taken back.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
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

    /** The cash register tab with two pieces of the goods scanned into its cart. */
    private fun registerWithTwoScanned(goods: CommonGoodsDetail): CashRegisterFragment {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().also { hosts.add(it) }.get()
        val register = CashRegisterFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, register).commitNow()
        waitFor("the sellers") { register.rootView.findViewById<TextView>(R.id.salesperson_text).text.isNotEmpty() }

        val before = ShadowDialog.getLatestDialog()
        RxBus.get().post("goods_code|${goods.goodsCode}")
        waitFor("the goods dialog") { ShadowDialog.getLatestDialog().let { it !== before && it?.isShowing == true } }
        val dialog = ShadowDialog.getLatestDialog()
        val onePieceMoreEach = dialog.findViewById<View>(R.id.batch_add_ib)
        onePieceMoreEach.performClick()
        Thread.sleep(600) // the app's buttons ignore a second tap within 500 ms
        onePieceMoreEach.performClick()
        dialog.findViewById<View>(R.id.pop_define_btn).performClick()
        assertEquals(1, register.rootView.findViewById<RecyclerView>(R.id.goods_recycler_view).adapter!!.itemCount)
        return register
    }

    @Test
    fun scannedGoodsGoIntoTheCartAndOnToPay() {
        val goods = newGoods("收银购物车T恤", 25.0, 5)
        val register = registerWithTwoScanned(goods)
        register.rootView.findViewById<View>(R.id.go_settlement_text).performClick()

        val host = register.requireActivity()
        waitFor("the pay-bill screen") { shadowOf(host).peekNextStartedActivity() != null }
        val toPay = shadowOf(host).nextStartedActivity
        assertEquals(PayBillActivity::class.java.name, toPay.component?.className)
        val model = toPay.getParcelableExtra<CashModel>("model")!!
        assertEquals(2, model.num)
        assertEquals(50.0, model.itemRealMoney!!, 0.001)
        assertEquals(goods.orderViewGoodsSkuVO!![0].goodsSkuCode, model.productModelRequest!![0]!!.skuId)
    }

    @Test
    fun billPaidInCashReachesTheServerAndStockFalls() {
        val goods = newGoods("收银现金T恤", 50.0, 5)
        val payBill = Robolectric.buildActivity(PayBillActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), PayBillActivity::class.java).putExtra("model", cart(goods, 2))).setup().get()
        waitFor("the pay accounts") { payBill.payAdapter.itemCount > 0 }
        val list = payBill.findViewById<RecyclerView>(R.id.rv_pay_list).laidOut()
        val cashRow = (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.text_pay_type_name).text.toString() == "现金" }
        cashRow.findViewById<LinearLayout>(R.id.root_layout).performClick()

        val toCash = shadowOf(payBill).nextStartedActivity
        assertEquals(CashRegisterOtherActivity::class.java.name, toCash.component?.className)
        val cash = Robolectric.buildActivity(CashRegisterOtherActivity::class.java, toCash).setup().get()
        cash.findViewById<EditTextField>(R.id.receive_amount_edit).setText("100")
        cash.findViewById<AppCompatButton>(R.id.define_btn).performClick()

        waitFor("the sale") { shadowOf(cash).peekNextStartedActivity() != null }
        val done = shadowOf(cash).nextStartedActivity
        assertEquals(CashRegisterSuccessActivity::class.java.name, done.component?.className)
        val result = done.getParcelableExtra<CashResult>("cash_register_result")!!
        val sale = repo.getNewSalesOrderDetail(result.id.toString()).blockingFirst().result!!
        assertEquals(2, sale.num)
        assertEquals("100.00", sale.realPay)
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
    fun cartHungAndTakenBack() {
        val goods = newGoods("收银挂单T恤", 40.0, 6)
        val register = registerWithTwoScanned(goods)
        val total = register.rootView.findViewById<TextView>(R.id.total_text)
        assertEquals("2", total.text.toString())
        register.rootView.findViewById<View>(R.id.wait_order_text).performClick()
        waitFor("the cart hung and emptied") { total.text.toString() == "0" }

        val pending = Robolectric.buildActivity(PendingOrderActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), PendingOrderActivity::class.java).putExtra("boolean", true)).setup().get()
        // what the pull-to-refresh runs: SmartRefresh's auto-refresh animation does not end under Robolectric
        pending.loadPendingOrders()
        waitFor("the pending orders") { pending.mAdapter.orders.isNotEmpty() }
        val order = pending.mAdapter.orders.first { it?.goodsName == "收银挂单T恤" }
        pending.openOrder(order)
        waitFor("the order taken back") { pending.isFinishing }

        val back = shadowOf(pending).resultIntent
        val cartBack = back.getParcelableArrayListExtra<CommonGoodsDetail>("cash_register_select_goods")!!
        assertEquals(goods.goodsId, cartBack[0].goodsId)
        assertEquals(2, cartBack[0].orderViewGoodsSkuVO!![0].transQty)
        val stillHung = repo.getSalesOrderList(mutableMapOf("pageNum" to 1, "pageSize" to 100, "status" to 2)).blockingFirst().result
        assertTrue(stillHung?.records.orEmpty().none { it?.goodsName == "收银挂单T恤" })
        assertEquals(6, stockOf(goods))
    }
}
