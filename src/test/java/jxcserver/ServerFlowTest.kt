/*
 * Runs a store's first day end to end through JxcRepository against the test server, checking each
 * response's success flag and the goods' stock along the way. registerStore and login save the
 * returned User, so the requests after them go out as that store; clean wipes saved Users first so
 * no earlier test's login leaks in. The first test traces the stock from 0, with 10 bought, 3 sold
 * and 1 returned, to end at 8; the second shows an expired store being refused.
 */
package jxcserver

import android.app.Application
import api.JxcRepository
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.melbebex.android.jxc.bean.User
import com.melbebex.android.jxc.bean.cash.CashModel
import com.melbebex.android.jxc.bean.cash.PaymentItem
import com.melbebex.android.jxc.bean.cash.ProductModelRequestItem
import com.melbebex.android.jxc.bean.home.goods.CategoryBean
import com.melbebex.android.jxc.bean.home.params.Skus
import com.melbebex.android.jxc.bean.purchase.PurchaseParams
import com.melbebex.android.jxc.bean.supplier.SupplierItemInfo
import com.melbebex.android.jxc.common.saveUser
import com.melbebex.jxc.library.base.BaseResponse
import com.melbebex.jxc.library.rx.ServerException
import io.reactivex.Observable
import network.ApiObserver
import network.RequestParamsUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import testsupport.Server
import java.time.LocalDate

/**
 * A new store's day through the app's own JxcRepository against the replacement server, with the
 * request keys the app's screens send: register, log in, add goods, buy stock in, sell, take a return.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ServerFlowTest {
    /**
     * The test reads SMS codes from this server and changes a store's expiry date on it directly.
     */
    private val server = Server.get()
    private val repo = JxcRepository.instance

    @Before
    fun clean() {
        // LitePal must be initialized for this application before deleteAll can reach the User
        // table.
        LitePal.initialize(RuntimeEnvironment.getApplication())
        LitePal.deleteAll(User::class.java)
    }

    /**
     * Waits for the first response, fails the test with the server's responseMsg unless success is
     * true, and returns result, which may be null; callers add !! where they need a value.
     */
    private fun <T> ok(call: Observable<BaseResponse<T>>): T? {
        val response = call.blockingFirst()
        assertTrue(response.responseMsg, response.success == true)
        return response.result
    }

    /**
     * RegisteredActivity, then InputStoreInfoActivity: with [verifyPhone] its phone check (a login code, validateTenant)
     * before the store form, else the store form straight after registration. Returns the store id.
     */
    private fun registerStore(phone: String, password: String, verifyPhone: Boolean): String {
        // lastSmsCode reads back the code sent to this phone, which registerUser then needs as
        // messageCode in place of a real message.
        ok(repo.sendAppCode(mapOf("phoneNo" to phone)))
        val info = ok(repo.registerUser(mapOf("deviceType" to 1, "loginname" to phone,
                "messageCode" to server.lastSmsCode(phone), "password" to password)))!!
        if (verifyPhone) {
            ok(repo.sendLoginCode(mapOf("phoneNo" to phone)))
            ok(repo.validateTenant(mapOf("phoneNo" to phone, "messageCode" to server.lastSmsCode(phone),
                    "userId" to info.userId))).saveUser()
        }
        // Takes the first industry; an empty list would throw here.
        val industry = ok(repo.getIndustries(mutableMapOf()))!![0].industryCode
        val user = ok(repo.registerStore(mapOf("UId" to info.userId, "tenantName" to "小李商贸", "storeName" to "小李便利店",
                "province" to "110000", "city" to "110100", "district" to "110101", "industryCode" to industry,
                "steet" to "长安街1号", "address" to "长安街1号")))!!
        user.saveUser()
        return user.storeId!!
    }

    /** LoginActivity: password login, the User stored so its token travels with every request. */
    private fun login(phone: String, password: String) {
        ok(repo.loginApp(mapOf("deviceType" to 1, "loginname" to phone, "password" to password))).saveUser()
    }

    private fun stockOf(goodsCode: String) =
            ok(repo.getGoodsDetailInfo(mutableMapOf("goodsCode" to goodsCode)))!!.orderViewGoodsSkuVO!![0].stockQty

    @Test
    fun registerBuySellAndReturn() {
        registerStore("13800138001", "secret1", verifyPhone = true)
        login("13800138001", "secret1")

        // AddGoodsActivity.submitGoods: multipart parts, no pictures, one SKU without specs
        var leaf: CategoryBean = ok(repo.getGoodsCategories(mutableMapOf()))!![0]
        // Follows the first child at each level down to a category with no children, whose code
        // the goods are filed under.
        while (!leaf.children.isNullOrEmpty()) leaf = leaf.children!![0]
        val goodsCode = ok(repo.addGoods(RequestParamsUtils.toRequestBodyMap(mapOf(
                "categoryCode" to leaf.categoryCode, "goodsName" to "矿泉水", "articlenumber" to "KS-1",
                "costPrice" to "1.5", "retailPrice" to "3", "barcode" to "6900000000011", "upperStock" to "", "lowerStock" to "",
                "remarks" to "", "properties" to "[]", "otherproperties" to "[]",
                "skus" to Gson().toJson(listOf(Skus(emptyList(), "", "", 0, "")))))))!!
        // New goods start with no stock.
        assertEquals(0, stockOf(goodsCode))

        // PurchaseActivity.submit: supplier and account chosen, lines from queryOrderGoodsSkuInfo
        ok(repo.addSupplier(SupplierItemInfo(supplierName = "水厂", shortName = "水厂")))
        val supplier = ok(repo.getSupplierPage(mutableMapOf("pageNum" to 1, "pageSize" to 10)))!!.records[0]
        // The account with payType 1 serves as the cash account for the purchase, the sale and the
        // return; first throws if there is none.
        val cash = ok(repo.getPayInfos(mutableMapOf("status" to 0, "queryType" to 2)))!!.first { it.payType == 1 }
        val detail = ok(repo.getGoodsDetailInfo(mutableMapOf("goodsCode" to goodsCode)))!!
        assertEquals(goodsCode, detail.goodsCode) // addGoods answers the goods code
        val sku = detail.orderViewGoodsSkuVO!![0]
        // One goods line of 10 units at 1.5, so orderTransactionMoney is 10 × 1.5 = 15.0 and the
        // stock rises from 0 to 10.
        ok(repo.submitPurchase(mutableMapOf("channel" to 20, "transTypeId" to "", "accountId" to cash.id,
                "accountName" to cash.accountName, "supplierId" to supplier.id, "supplierName" to supplier.shortName,
                "remarks" to "", "orderSpuQty" to 1, "orderSkuQty" to 10, "orderTransactionMoney" to 15.0,
                "orderDetailModel" to Gson().toJson(listOf(PurchaseParams(detail.goodsCode, sku.goodsSkuCode, 10, 1.5, 1.5))))))
        assertEquals(10, stockOf(goodsCode))

        // PayBillActivity.fillCashModel: the cart's CashModel (ids as /v2/product/details gives them), paid in cash
        val goods = ok(repo.getNewGoodsByIds(goodsCode))!![0]
        val skuId = goods.skuList!![0]!!.id.toString()
        // 3 units at 3.0 give 9.0; with no erase or discount, retailMoney, itemRealMoney and
        // realPay all equal 9.0, paid in one cash PaymentItem. The returned sale's id is what the
        // return refers to.
        val sale = ok(repo.settleCash(CashModel(realPay = 9.0, eraseMoney = 0.0, num = 3, channel = "2", discount = 0.0,
                productModelRequest = listOf(ProductModelRequestItem(0, goods.id.toString(), 3, "", 3.0, skuId, 3.0)),
                discountMoney = 0.0, retailMoney = 9.0, preferentialType = 0, itemRealMoney = 9.0,
                payment = listOf(PaymentItem(cash.payType, 9.0, cash.id, cash.accountName)))))!!
        assertEquals(7, stockOf(goodsCode))

        // SalesReturnActivity (by order): one unit back to the cash account
        val line = JsonObject().apply {
            addProperty("goodsSpuCode", detail.goodsCode)
            addProperty("transQty", 1)
            addProperty("goodsCostPrice", detail.costPrice)
            addProperty("goodsSkuCode", sku.goodsSkuCode)
            addProperty("goodsTransactionPrice", 3.0)
        }
        ok(repo.submitSalesReturn(JsonObject().apply {
            addProperty("transTypeId", "")
            addProperty("channel", 20)
            // Ties the return to the sale just settled, by that sale's id.
            addProperty("orderOriginId", sale.id.toString())
            addProperty("payTypeId", cash.id)
            addProperty("payType", cash.payType)
            addProperty("payTypeName", cash.accountName)
            addProperty("remark", "")
            addProperty("orderSpuQty", 1)
            addProperty("orderSkuQty", 1)
            addProperty("orderTransactionMoney", 3.0)
            add("orderDetailModel", JsonArray().apply { add(line) })
        }))
        // The returned unit goes back into stock: 7 + 1 = 8.
        assertEquals(8, stockOf(goodsCode))
    }

    @Test
    fun serviceExpiryStaysInForce() {
        // Skips phone verification; the store id is needed to query and change the expiry.
        val storeId = registerStore("13800138002", "secret2", verifyPhone = false)
        val trial = ok(repo.getExpireTime(mutableMapOf("storeId" to storeId)))!!
        // A new store starts in status 2 with 15 days left.
        assertEquals(2, trial.expireStatus)
        assertEquals(15, trial.expireDay)

        // Moving the expiry date to yesterday turns the status to 1.
        server.store(storeId).setExpireDate(LocalDate.now().minusDays(1))
        assertEquals(1, ok(repo.getExpireTime(mutableMapOf("storeId" to storeId)))!!.expireStatus)
        // test() collects the outcome instead of throwing, so the write can be checked to end in a
        // ServerException with ApiObserver.CODE_ERROR and the server's expiry message rather than
        // succeeding.
        repo.addSupplier(SupplierItemInfo(supplierName = "过期后")).test()
            .assertError(ServerException(ApiObserver.CODE_ERROR, "店铺服务已到期，请续费后使用"))
    }
}
