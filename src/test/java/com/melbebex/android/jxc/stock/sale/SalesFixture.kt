package com.melbebex.android.jxc.stock.sale

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import api.JxcRepository
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.melbebex.android.jxc.bean.User
import com.melbebex.android.jxc.bean.goods.CommonGoodsDetail
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.litepal.LitePal
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testsupport.Server

/**
 * Test set-up for the sales jobs: the replacement server, the experience account logged in through the
 * app's repository (its User kept by LitePal, so the app sends its token), and goods / members / sales
 * made through the server's own endpoints.
 */
object SalesFixture {
    private val http = OkHttpClient()
    private val gson = Gson()
    private var token: String? = null

    /** Starts the server and logs the app in; answers the logged-in user. */
    fun login(): User {
        Server.get()
        LitePal.initialize(RuntimeEnvironment.getApplication())
        LitePal.deleteAll(User::class.java)
        val user = JxcRepository.instance
            .login(mutableMapOf("loginname" to "13000000000", "password" to "DEMO_PASSWORD"))
            .blockingFirst().result!!
        user.save()
        token = user.token
        return user
    }

    /** A context for the presenters (their loading dialog needs an activity). */
    fun context(): AppCompatActivity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    /** Calls the server as the logged-in user; answers the envelope's result. */
    fun call(method: String, path: String, body: JsonObject? = null): JsonElement? {
        val req = Request.Builder().url(Server.get().baseUrl() + path.trimStart('/')).header("token", token ?: "")
        val rb = body?.let { RequestBody.create(MediaType.parse("application/json"), it.toString()) }
        req.method(method, rb ?: if (method == "GET" || method == "DELETE") null else RequestBody.create(null, ByteArray(0)))
        http.newCall(req.build()).execute().use { resp ->
            val env = JsonParser.parseString(resp.body()!!.string()).asJsonObject
            check(env["success"].asBoolean) { "$path: $env" }
            return env["result"]
        }
    }

    /** New goods of one SKU with the given stock; answers its order-goods detail (SKU codes, stock). */
    fun addGoods(name: String, stock: Int, retailPrice: Double = 100.0): CommonGoodsDetail {
        val sku = JsonObject().apply { addProperty("propstring", ""); addProperty("stock", stock) }
        val body = JsonObject().apply {
            addProperty("goodsName", name)
            addProperty("costPrice", 50)
            addProperty("retailPrice", retailPrice)
            addProperty("categoryCode", "FZ0101")
            add("skus", com.google.gson.JsonArray().apply { add(sku) })
        }
        val id = call("POST", "/v2/products/goods/addGoods", body)!!.asString
        return goods(id)
    }

    /** The goods as the return screens read it (queryOrderGoodsSkuInfo). */
    fun goods(goodsId: String): CommonGoodsDetail =
        JxcRepository.instance.getGoodsDetailInfo(mutableMapOf("goodsId" to goodsId)).blockingFirst().result!!

    fun stockOf(goodsId: String): Int = goods(goodsId).orderViewGoodsSkuVO!![0].stockQty ?: 0

    /** Sells qty of the goods' first SKU at its retail price, paid in cash (or to [payTypeId]), sold by [salesmanId]; answers the sales order id. */
    fun sell(goods: CommonGoodsDetail, qty: Int, memberId: String? = null, payTypeId: String? = null, salesmanId: String? = null): String {
        val line = JsonObject().apply {
            addProperty("productId", goods.goodsId)
            addProperty("skuId", goods.orderViewGoodsSkuVO!![0].goodsSkuCode)
            addProperty("num", qty)
            addProperty("realPrice", goods.retailPrice)
        }
        val body = JsonObject().apply {
            add("productModelRequest", com.google.gson.JsonArray().apply { add(line) })
            memberId?.let { addProperty("memberId", it) }
            payTypeId?.let { id -> add("payment", com.google.gson.JsonArray().apply { add(JsonObject().apply {
                addProperty("payTypeId", id); addProperty("realPay", qty * goods.retailPrice!!) }) }) }
            salesmanId?.let { id -> add("salesmanInfo", com.google.gson.JsonArray().apply { add(JsonObject().apply { addProperty("salesmanId", id) }) }) }
        }
        return call("POST", "/v2/sale", body)!!.asJsonObject["id"].asString
    }

    /** A new member; answers its memberId. */
    fun addMember(name: String, phone: String): String {
        val body = JsonObject().apply { addProperty("nickName", name); addProperty("phone", phone) }
        return call("POST", "/v2/member", body)!!.asJsonObject["memberId"].asString
    }

    /** The store's pay account of that name (现金, 银行卡, ...); answers its id. */
    fun account(name: String): String = call("GET", "/v2/store/pay-info?queryType=1&status=0")!!.asJsonArray
        .map { it.asJsonObject }.first { it["accountName"].asString == name }["id"].asString

    fun balanceOf(memberId: String): Double =
        call("GET", "/v2/member/balance/$memberId")!!.asJsonArray[0].asJsonObject["balance"].asString.toDouble()

    /** Runs the main looper until the presenter has answered (get() not null). */
    fun <T> await(get: () -> T?): T {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            get()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("the presenter did not answer")
    }

    fun json(o: Any): String = gson.toJson(o)
}
