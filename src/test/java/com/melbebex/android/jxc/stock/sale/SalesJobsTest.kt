/*
 * Drives the sales presenters straight against the test server, with no screen in between. Each
 * test builds a presenter around an anonymous view whose callbacks store what they receive in
 * local variables. It gives the presenter a Robolectric activity as mContext, fires a request and
 * then polls with await, which idles the main looper until the stored value is non-null. Views
 * that extend failing() turn every callback the test did not override into an AssertionError, so
 * an unexpected callback stops the test. Stock, balance and return records are then checked
 * through SalesFixture's direct server calls, not through the presenters.
 */
package com.melbebex.android.jxc.stock.sale

import app.jxc.base.SalesAllOrderFilterView
import app.jxc.base.SalesOrderDetailView
import app.jxc.base.SalesReturnDetailView
import app.jxc.base.SalesReturnListView
import app.jxc.base.SalesReturnView
import app.jxc.presenter.BillDetailPresenter
import app.jxc.presenter.PayInfoPresenter
import app.jxc.presenter.ReturnSubmitPresenter
import app.jxc.presenter.SalesReturnDetailPresenter
import app.jxc.presenter.SalesReturnListPresenter
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.melbebex.android.jxc.bean.goods.CommonGoodsDetail
import com.melbebex.android.jxc.bean.print.PrintModelBean
import com.melbebex.android.jxc.bean.sales.SalesOrderDetail
import com.melbebex.android.jxc.bean.sales.SalesReturnOrderDetail
import com.melbebex.android.jxc.bean.sales.SalesReturnOrderListInfo
import com.melbebex.android.jxc.bean.sales.SalesReturnResult
import com.melbebex.android.jxc.bean.vip.NewPayInfo
import com.melbebex.android.jxc.stock.sale.SalesFixture.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The sales rules through their presenters (the screens' own request paths) against the replacement
 * server: the filter's pay types, order detail and void, a return by goods to the member's balance, the
 * return list, detail and void. The order list and a return by order go through the screens in SalesScreensTest.
 */
@RunWith(RobolectricTestRunner::class)
class SalesJobsTest {
    @Before
    fun login() {
        // Runs before every test: stored Users are deleted and the account logs in afresh, so each
        // test sends a current token.
        SalesFixture.login()
    }

    /**
     * The suffix is nanoTime modulo 100000, at most five digits, so each test's goods get a name
     * of their own to look up by.
     */
    private fun name() = "退货测试" + System.nanoTime() % 100000

    @Test
    fun orderFilterOffersThePayTypes() {
        var payTypes: List<NewPayInfo>? = null
        PayInfoPresenter(object : SalesAllOrderFilterView {
            // Any toast becomes a failure carrying the toast's text.
            override fun showToast(text: String?) = throw AssertionError(text)
            override fun showPayTypes(result: List<NewPayInfo>?) { payTypes = result }
        }).apply { mContext = SalesFixture.context() }.loadPayInfo(mapOf("queryType" to 1))
        // await hands back the list once the callback has set it; an account named 现金 must be
        // among them.
        assertTrue(await { payTypes }.any { it.accountName == "现金" })
    }

    @Test
    fun salesOrderDetailThenVoidGivesStockBack() {
        val goods = SalesFixture.addGoods(name(), 10)
        val orderId = SalesFixture.sell(goods, 3)
        // 10 in stock less 3 sold leaves 7, so the sale has reached the stock before the detail
        // and void are tried.
        assertEquals(7, SalesFixture.stockOf(goods.goodsId!!))
        var order: SalesOrderDetail? = null
        var lockFree: Boolean? = null
        var voided = false
        // Only the three overridden callbacks may fire; any other view method reaches the
        // failing() proxy and throws with its name and arguments.
        val presenter = BillDetailPresenter(object : SalesOrderDetailView by failing() {
            override fun onGetOrderDetailSuccess(detail: SalesOrderDetail?) { order = detail }
            override fun checkLockSuccess(success: Boolean?, msg: String?) { lockFree = success }
            override fun onDiscardSuccess() { voided = true }
        }).apply { mContext = SalesFixture.context() }

        presenter.loadSalesOrder(mutableMapOf("" to orderId))
        assertEquals(orderId, await { order }.id)
        presenter.checkStockLock(mutableMapOf())
        // The lock check must answer true before the void is sent.
        assertEquals(true, await { lockFree })
        presenter.deleteOrder(orderId)
        // await needs a non-null value, so the flag is mapped to true or null.
        await { if (voided) true else null }

        // Voiding the sale gives back its 3 pieces: 7 + 3 = 10.
        assertEquals(10, SalesFixture.stockOf(goods.goodsId!!))
    }

    @Test
    fun returnByGoodsToMemberBalanceRaisesStockAndBalance() {
        val goods = SalesFixture.addGoods(name(), 5, retailPrice = 80.0)
        // A fresh phone per run: "139" plus nanoTime modulo 10^8 padded to eight digits, e.g.
        // 12345 gives 13900012345.
        val memberId = SalesFixture.addMember("退货会员", "139" + (System.nanoTime() % 100000000).toString().padStart(8, '0'))
        var detail: CommonGoodsDetail? = null
        var accounts: MutableList<NewPayInfo>? = null
        var result: SalesReturnResult? = null
        val presenter = ReturnSubmitPresenter(object : SalesReturnView by failing() {
            override fun getSalesReturnGoodsDetailSuccess(data: CommonGoodsDetail?) { detail = data }
            override fun onPayInfoLoaded(payInfo: MutableList<NewPayInfo>?) { accounts = payInfo }
            // The parameter named result hides the local result, so the callback writes to the
            // field resultHolder instead.
            override fun onSubmitSuccess(result: SalesReturnResult?) { resultHolder = result }
        }).apply { mContext = SalesFixture.context() }

        presenter.getGoodsDetail(linkedMapOf("keyWords" to goods.goodsCode))
        // Both requests go out before either is awaited; the awaits then read whichever answers
        // have been stored.
        presenter.getPayInfoList(linkedMapOf("queryType" to 1, "status" to 0))
        val sku = await { detail }.orderViewGoodsSkuVO!![0]
        // first throws if no account has payType 6.
        val balanceAccount = await { accounts }.first { it.payType == 6 }
        // Two pieces at 80 with no origin order, so this is a return by goods alone.
        presenter.submitReturn(returnBody(goods, sku.goodsSkuCode!!, 2, 80.0, balanceAccount, memberId, null))
        result = await { resultHolder }

        assertTrue(result.orderCode!!.isNotEmpty())
        // 5 in stock + 2 returned = 7; the member is new, so its balance is just the refund 2 × 80
        // = 160.
        assertEquals(7, SalesFixture.stockOf(goods.goodsId!!))
        assertEquals(160.0, SalesFixture.balanceOf(memberId), 0.001)
    }

    @Test
    fun returnListDetailAndVoid() {
        val goods = SalesFixture.addGoods(name(), 10)
        val orderId = SalesFixture.sell(goods, 4)
        // The first account in the server's list is taken and wrapped as a NewPayInfo with payType
        // 1 and its id and name.
        val cash = SalesFixture.call("GET", "/v2/store/pay-info?queryType=1&status=0")!!.asJsonArray[0].asJsonObject
        val account = NewPayInfo(id = cash["id"].asString, payType = 1, accountName = cash["accountName"].asString)
        // The return is posted straight to the server: 1 piece at 100 against the sold order, so
        // stock goes 10 − 4 + 1 = 7.
        val returnId = SalesFixture.call("POST", "/v2/order/saleReturnOrder",
            returnBody(goods, goods.orderViewGoodsSkuVO!![0].goodsSkuCode!!, 1, 100.0, account, null, orderId))!!.asJsonObject["id"].asString
        assertEquals(7, SalesFixture.stockOf(goods.goodsId!!))

        var list: SalesReturnOrderListInfo? = null
        // The list is filtered by orderOriginId, so single() demands that exactly this one return
        // comes back.
        SalesReturnListPresenter(object : SalesReturnListView {
            override fun loadSalesReturnOrdersSuccess(records: SalesReturnOrderListInfo?, isFromScanning: Boolean) { list = records }
            override fun loadSalesReturnOrdersFailed(msg: String?, errorCode: Int, isFromScanning: Boolean) = throw AssertionError(msg)
        }).apply { mContext = SalesFixture.context() }
            .loadSalesReturnOrders(mapOf("pageSize" to 15, "pageNum" to 1, "orderOriginId" to orderId), false)
        assertEquals(returnId, await { list }.records!!.single().id)

        var detail: SalesReturnOrderDetail? = null
        var voided = false
        val detailPresenter = SalesReturnDetailPresenter(object : SalesReturnDetailView by failing() {
            override fun onOrderDetailLoaded(orderDetail: SalesReturnOrderDetail?) { detail = orderDetail }
            // showEmptyError is taken as the sign that the void went through; any other unexpected
            // callback fails through failing().
            override fun showEmptyError() { voided = true }
        }).apply { mContext = SalesFixture.context() }
        detailPresenter.loadReturnDetail(returnId)
        assertEquals(returnId, await { detail }.id)
        detailPresenter.deleteReturnOrder(returnId)
        await { if (voided) true else null }
        // Voiding the return takes the returned piece out of stock again: 7 − 1 = 6.
        assertEquals(6, SalesFixture.stockOf(goods.goodsId!!))
    }

    /**
     * Set only by the submit callback in the return-by-goods test and read there through await.
     */
    private var resultHolder: SalesReturnResult? = null

    /** The return body SalesReturnActivity builds (one goods line). */
    private fun returnBody(goods: CommonGoodsDetail, skuCode: String, qty: Int, price: Double, account: NewPayInfo,
                           memberId: String?, orderOriginId: String?) = JsonObject().apply {
        addProperty("transTypeId", "")
        addProperty("channel", 20)
        addProperty("payTypeId", account.id)
        addProperty("payType", account.payType)
        addProperty("payTypeName", account.accountName)
        addProperty("remark", "")
        // For a return by goods the orderOriginId key is left out entirely.
        orderOriginId?.let { addProperty("orderOriginId", it) }
        // One goods line, so one SPU; orderSkuQty and the money follow qty, e.g. qty 2 at 80 gives
        // 160.
        addProperty("orderSpuQty", 1)
        addProperty("orderSkuQty", qty)
        addProperty("orderTransactionMoney", qty * price)
        add("orderDetailModel", JsonArray().apply {
            add(JsonObject().apply {
                addProperty("goodsSpuCode", goods.goodsCode)
                addProperty("transQty", qty)
                addProperty("goodsCostPrice", goods.costPrice)
                addProperty("goodsSkuCode", skuCode)
                addProperty("goodsTransactionPrice", price)
            })
        })
        add("salesmen", JsonArray())
        // Without a member, "0" is sent as the memberId.
        addProperty("memberId", memberId ?: "0")
    }

    /** A view whose every callback fails the test unless the test overrides it. */
    private inline fun <reified T> failing(): T = java.lang.reflect.Proxy.newProxyInstance(
        T::class.java.classLoader, arrayOf(T::class.java)
    ) { _, m, args -> throw AssertionError("${m.name}(${args?.joinToString()})") } as T
}
