/*
 * Runs the purchase presenters against the server through `JxcRepository`. Before each test, setup
 * logs in, stores the user with LitePal, creates one goods whose single SKU has stock 5, and takes
 * the first pay account. `purchase` submits an order through `PurchaseResultPresenter`. Every
 * presenter gets an anonymous view that writes only the callbacks it needs into local vars, and
 * `await` pumps the main looper until those vars are set. `stock()` reads the SKU's stock back
 * from the server so the test can check 5 + 4 = 9 after the purchase and 5 again after the cancel.
 */
package com.melbebex.android.jxc.stock.purchase

import android.app.Activity
import android.app.Application
import android.os.Looper
import api.JxcRepository
import com.google.gson.Gson
import com.melbebex.android.jxc.bean.User
import com.melbebex.android.jxc.bean.goods.CommonGoodsDetail
import com.melbebex.android.jxc.bean.print.PrintModelBean
import com.melbebex.android.jxc.bean.purchase.PurchaseParams
import com.melbebex.android.jxc.bean.purchase.PurchaseResult
import com.melbebex.android.jxc.bean.purchase.order.PurchaseOrderDetailInfo
import com.melbebex.android.jxc.bean.purchase.order.PurchaseOrderInfo
import com.melbebex.android.jxc.bean.vip.NewPayInfo
import contract.purchase.GoodsDetailView
import contract.purchase.PurchaseOrderDetailView
import contract.purchase.PurchaseOrderView
import contract.purchase.VipPayView
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import presenter.purchase.PurchaseOrderListPresenter
import presenter.purchase.PurchaseOrderPresenter
import presenter.purchase.PurchaseResultPresenter
import presenter.purchase.VipPayPresenter

/**
 * The purchase rules through the purchase presenters against the replacement server (the jobs through
 * the screens are in ui/PurchaseScreensTest): the order list filtered by another pay account leaves the
 * order out, its detail loads and cancelling it takes the stock back. Each test logs in as the experience
 * account and adds one goods first.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PurchaseJobsTest {
    /**
     * Handed to every presenter as `mContext` before its first call.
     */
    private lateinit var activity: Activity
    private lateinit var goods: CommonGoodsDetail
    private lateinit var account: NewPayInfo

    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            testsupport.Server.get()
        }
    }

    @Before
    fun loginAndAddGoods() {
        LitePal.initialize(RuntimeEnvironment.getApplication())
        // Clears the stored users so that the user saved below is the only one in the table.
        LitePal.deleteAll(User::class.java)
        // `blockingFirst` waits for the answer, and `result!!` fails setup when the login answers
        // without a result.
        val user = JxcRepository.instance.login(mapOf("loginname" to "13000000000", "password" to "DEMO_PASSWORD"))
            .blockingFirst().result!!
        user.save()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Wraps a string as a `RequestBody` with a null media type, the form `addGoods` takes for
        // each field.
        val text = { s: String -> RequestBody.create(null, s) }
        val goodsId = JxcRepository.instance.addGoods(mapOf(
            "goodsName" to text("进货测试衬衫" + System.nanoTime()), "categoryCode" to text("FZ0102"),
            "costPrice" to text("30"), "retailPrice" to text("59"), "skus" to text("[{\"stock\":5}]")
        )).blockingFirst().result!!
        // The reloaded goods supplies the goods code and first SKU code that `lines` sends.
        goods = JxcRepository.instance.getCommonGoodsInfo(mapOf("goodsId" to goodsId)).blockingFirst().result!!
        // The purchase is booked on this account, and the filter step later needs a different one.
        account = JxcRepository.instance.getPayInfos(mapOf<String, Any>()).blockingFirst().result!!.first()
    }

    /**
     * Gives null when any step of the chain is missing, so `assertEquals` against an `Int` then
     * fails.
     */
    private fun stock(): Int? = JxcRepository.instance.getCommonGoodsInfo(mapOf("goodsId" to goods.goodsId))
        .blockingFirst().result?.orderViewGoodsSkuVO?.get(0)?.stockQty

    /**
     * A JSON array holding one order line; the two prices are passed positionally in
     * `PurchaseParams`' constructor order.
     */
    private fun lines(qty: Int) = Gson().toJson(listOf(PurchaseParams(goods.goodsCode,
        goods.orderViewGoodsSkuVO!![0].goodsSkuCode, qty, 30.0, 28.0)))

    /** Runs the main looper until [done] holds (the presenters answer on the main thread). */
    private fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            // `idle` runs the tasks posted to the main looper, so presenter callbacks fire; the
            // sleep leaves time for background work between rounds.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // Checks `done` once more after the 10 s deadline, so a timeout fails with this message.
        assertTrue("no answer from the presenter", done())
    }

    private fun purchase(qty: Int): PurchaseResult {
        var result: PurchaseResult? = null
        var error: String? = null
        // Only `showOrderError` and `showPurchaseResult` record anything, so a failure reported
        // through another callback ends as an `await` timeout.
        val presenter = PurchaseResultPresenter(object : GoodsDetailView {
            override fun showRequestError(msg: String?) {}
            override fun showGoodsDetail(goodsDetail: CommonGoodsDetail?) {}
            override fun showPayInfoList(payInfoList: MutableList<NewPayInfo>?) {}
            override fun showBarcodeError(msg: String?) {}
            override fun showResult(isSuccess: Boolean?, msg: String?) {}
            override fun showSaveError(msg: String?) {}
            override fun showOrderError(msg: String?) { error = msg ?: "error" }
            override fun showPurchaseResult(purchaseResult: PurchaseResult?) { result = purchaseResult }
        })
        presenter.mContext = activity
        presenter.submitPurchaseResult(mapOf("channel" to 20, "accountId" to account.id, "supplierName" to "测试供应商",
            "remarks" to "", "orderDetailModel" to lines(qty)))
        await { result != null || error != null }
        // Checked before `result!!`, so a server error shows its message instead of a null
        // failure.
        assertEquals(null, error)
        return result!!
    }

    @Test
    fun orderListFilterDetailAndCancel() {
        // Buys 4 on top of the starting 5, which puts stock at 9.
        val order = purchase(4)
        var page: PurchaseOrderInfo? = null
        val list = PurchaseOrderListPresenter(object : PurchaseOrderView {
            override fun showPurchaseOrders(data: PurchaseOrderInfo?, isLoadMore: Boolean) { page = data }
            override fun showPurchaseOrderError(msg: String?, code: Int) {}
        })
        list.mContext = activity
        list.loadPurchaseOrderList(mapOf("pageNum" to 1, "pageSize" to 10), true)
        await { page != null }
        // A substring match of the id against the whole serialized page, not a field comparison.
        assertTrue(Gson().toJson(page).contains(order.id!!))

        // the filter screen offers the pay accounts; filtering by another account leaves the order out
        var accounts: List<NewPayInfo>? = null
        val pay = VipPayPresenter(object : VipPayView {
            override fun showPayInfos(payInfos: List<NewPayInfo>?) { accounts = payInfos }
            override fun showPayError(msg: String?) {}
        })
        pay.mContext = activity
        pay.loadVipPayInfo(mutableMapOf())
        await { accounts != null }
        // `first` throws when the server offers no account other than the purchase's own.
        val other = accounts!!.first { it.id != account.id }
        // Reset so `await` waits for the filtered answer instead of passing on the earlier page.
        page = null
        list.loadPurchaseOrderList(mapOf("pageNum" to 1, "pageSize" to 10, "accountId" to other.id!!), true)
        await { page != null }
        assertTrue(!Gson().toJson(page).contains(order.id!!))

        var detail: PurchaseOrderDetailInfo? = null
        // Set by `showEmpty`, which the test takes as the sign that the cancel has finished.
        var cancelled = false
        val detailPresenter = PurchaseOrderPresenter(object : PurchaseOrderDetailView {
            override fun showWarning(msg: String?) {}
            override fun showPrintModel(model: PrintModelBean?, orderId: Int) {}
            override fun showPurchaseOrderDetail(data: PurchaseOrderDetailInfo?) { detail = data }
            override fun showGoodsList(list: MutableList<CommonGoodsDetail>?) {}
            override fun showError(msg: String?) {}
            override fun showLoadError(msg: String?) {}
            override fun showStatusError(msg: String?, code: Int) {}
            override fun showResult(isCancel: Boolean?, msg: String?) {}
            override fun showMessage(msg: String?) {}
            override fun showEmpty() { cancelled = true }
        })
        detailPresenter.mContext = activity
        detailPresenter.loadPurchaseOrderDetail(mapOf("id" to order.id))
        await { detail != null }
        assertEquals(4, detail?.orderSkuQty)
        // 5 + 4 purchased = 9.
        assertEquals(9, stock())

        // `saveOrder` with the order id is what cancels the order here, and stock returns to 5.
        detailPresenter.saveOrder(mapOf("orderId" to order.id))
        await { cancelled }
        assertEquals(5, stock())
    }
}
