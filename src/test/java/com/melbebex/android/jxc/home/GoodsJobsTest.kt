package com.melbebex.android.jxc.home

import android.app.Activity
import android.app.Application
import android.os.Looper
import api.JxcRepository
import app.goods.presenter.CategoryPropertyPresenter
import app.goods.presenter.GoodsCategoryPresenter
import app.goods.presenter.GoodsDetailPresenter
import app.goods.presenter.SearchPresenter
import app.ui2.CategoryPropertyView
import app.ui2.GoodsDetailView
import app.ui2.GoodsEditView
import app.ui2.HomeSearchView
import com.google.gson.Gson
import com.melbebex.android.jxc.bean.User
import com.melbebex.android.jxc.bean.home.GoodsDetailInfo
import com.melbebex.android.jxc.bean.home.HomeHistoryBean
import com.melbebex.android.jxc.bean.home.HomeSearchBean
import com.melbebex.android.jxc.bean.home.goods.CategoryBean
import com.melbebex.android.jxc.bean.home.goods.CategoryProperty
import com.melbebex.android.jxc.bean.home.goods.GoodsInfoBean
import com.melbebex.android.jxc.bean.home.params.Skus
import com.melbebex.android.jxc.bean.print.PrintModelBean
import network.RequestParamsUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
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

/**
 * The goods jobs through the goods presenters against the replacement server: add goods (with its
 * SKU, barcode and initial stock, as the add-goods form sends it), the goods list with a filter,
 * the detail, edit (price), shelf off, delete and the home search. Each test logs in as the
 * experience account and adds one goods through the add-goods presenter first.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GoodsJobsTest {
    private lateinit var activity: Activity
    private lateinit var name: String
    private lateinit var goodsCode: String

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
        LitePal.deleteAll(User::class.java)
        val user = JxcRepository.instance.login(mapOf("loginname" to "13000000000", "password" to "DEMO_PASSWORD"))
            .blockingFirst().result!!
        user.save()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        name = "测试衬衫" + System.nanoTime()
        goodsCode = detail(addGoods(name, stock = 0))!!.goodsCode!!
    }

    /** Runs the main looper until [done] holds (the presenters answer on the main thread). */
    private fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue("no answer from the presenter", done())
    }

    /** The add-goods form (AddGoodsActivity.submitGoods) through CategoryPropertyPresenter; what the server answers (the screen passes it on as goods_code). */
    private fun addGoods(goodsName: String, stock: Int, barcode: String = ""): String {
        var code: String? = null
        var error: String? = null
        val presenter = CategoryPropertyPresenter(object : CategoryPropertyView {
            override fun showPropertyName(title: String?) { error = title ?: "error" }
            override fun showProperties(properties: List<CategoryProperty?>?) {}
            override fun showCategoryName(name: String?) { code = name }
            override fun showCategoryError(error: String?) {}
        })
        presenter.mContext = activity
        val form = mutableMapOf<String, Any?>(
            "categoryCode" to "FZ0102", "goodsName" to goodsName, "articlenumber" to "",
            "costPrice" to "30", "retailPrice" to "59", "barcode" to barcode, "upperStock" to "", "lowerStock" to "",
            "remarks" to "", "properties" to "[]", "otherproperties" to "[]",
            "skus" to Gson().toJson(listOf(Skus(mutableListOf(), "", "", stock, barcode)))
        )
        presenter.uploadCategoryImage(RequestParamsUtils.toRequestBodyMap(form))
        await { code != null || error != null }
        assertNull(error)
        return code!!
    }

    private fun detail(code: String = goodsCode): GoodsDetailInfo? {
        var info: GoodsDetailInfo? = null
        var done = false
        val presenter = GoodsDetailPresenter(detailView({ info = it; done = true }, { done = true }, { done = true }))
        presenter.mContext = activity
        presenter.queryGoodsDetail(mutableMapOf("goodsCode" to code))
        await { done }
        return info
    }

    private fun detailView(loaded: (GoodsDetailInfo?) -> Unit, saved: (String?) -> Unit, failed: (String?) -> Unit) =
        object : GoodsDetailView {
            override fun onGoodsDetailLoaded(goodsDetailInfo: GoodsDetailInfo?) = loaded(goodsDetailInfo)
            override fun onEditSuccess(goodsCode: String?) = saved(goodsCode)
            override fun showError(msg: String?) = failed(msg)
            override fun showMessage(msg: String?) {}
            override fun hideLoading() {}
        }

    /** A GoodsEditView (the goods list screen's view) that records the answers the tests read. */
    private open inner class ListView : GoodsEditView {
        var page: GoodsInfoBean? = null
        var deleted = false
        var shelfDone = false
        var error: String? = null
        override fun showGoodsInfo(info: GoodsInfoBean?) { page = info }
        override fun showGoodsPage(page: MutableList<GoodsDetailInfo?>?, number: Int) {}
        override fun showUnitOption(unit: String?, number: Int) {}
        override fun showSaveError(resultInfo: String?) { error = resultInfo ?: "error" }
        override fun showPriceError(resultInfo: String?, code: Int) {}
        override fun showNameError(resultInfo: String?) { error = resultInfo ?: "error" }
        override fun showCodeError(resultInfo: String?) { error = resultInfo ?: "error" }
        override fun showSkuError(resultInfo: String?) { error = resultInfo ?: "error" }
        override fun showPrintLabel(title: PrintModelBean?, message: Int) {}
        override fun showGoodsEmpty() { deleted = true }
        override fun showCategoryList(categories: MutableList<CategoryBean>?) {}
        override fun showCategoryOptions(options: MutableList<CategoryBean>?) {}
        override fun showRangeError(min: Int, max: Int) { shelfDone = true }
        override fun showStockAlert(message: String?, type: Int) { error = message ?: "error" }
    }

    private fun listPresenter(view: ListView) = GoodsCategoryPresenter(view).also { it.mContext = activity }

    @Test
    fun addGoodsKeepsSkuBarcodeAndInitialStock() {
        val barcode = "69" + System.nanoTime().toString().takeLast(11)
        val code = addGoods("$name-2", stock = 7, barcode = barcode)
        val info = detail(code)!!
        assertEquals("$name-2", info.goodsName)
        assertEquals(59.0, info.retailPrice!!, 0.001)
        assertEquals(7, info.goodsSkuVOList?.sumOf { it.stock ?: 0 })
        assertEquals(barcode, info.goodsSkuVOList?.get(0)?.barcode)
    }

    @Test
    fun goodsListFiltersByKeywordAndShelf() {
        val view = ListView()
        listPresenter(view).loadGoodsInfo(mapOf("pageNum" to 1, "pageSize" to 20, "isShelf" to 1, "keyWords" to name))
        await { view.page != null || view.error != null }
        assertEquals(listOf(goodsCode), view.page?.records?.map { it.goodsCode })
    }

    @Test
    fun editChangesThePrice() {
        val info = detail()!!
        var saved: String? = null
        var error: String? = null
        val presenter = GoodsDetailPresenter(detailView({}, { saved = it }, { error = it ?: "error" }))
        presenter.mContext = activity
        presenter.saveGoods(RequestParamsUtils.toRequestBodyMap(mapOf(
            "id" to info.id, "goodsCode" to info.goodsCode, "categoryCode" to info.categoryCode,
            "goodsName" to info.goodsName, "costPrice" to "30", "retailPrice" to "88"
        )))
        await { saved != null || error != null }
        assertNotNull(saved)
        assertEquals(88.0, detail()!!.retailPrice!!, 0.001)
    }

    @Test
    fun shelfOffTakesTheGoodsOffTheShelf() {
        val view = ListView()
        listPresenter(view).submitPrintRecord(mapOf("goodsCodes" to goodsCode, "isShelf" to 0), 0, 0)
        await { view.shelfDone || view.error != null }
        assertEquals(0, detail()!!.isShelf)
    }

    @Test
    fun deleteRemovesTheGoods() {
        val view = ListView()
        listPresenter(view).deleteGoodsByCodes("$goodsCode,")
        await { view.deleted || view.error != null }
        assertNull(view.error)
        val list = ListView()
        listPresenter(list).loadGoodsInfo(mapOf("pageNum" to 1, "pageSize" to 20, "keyWords" to name))
        await { list.page != null || list.error != null }
        assertTrue(list.page?.records.isNullOrEmpty())
    }

    @Test
    fun homeSearchFindsTheGoods() {
        var result: HomeSearchBean? = null
        var error: String? = null
        val presenter = SearchPresenter(object : HomeSearchView {
            override fun showSearchCount(filter: String?, count: Int) { error = filter ?: "error" }
            override fun showSearchHint(hint: String?) {}
            override fun showSearchTag(price: String?, unit: Int) {}
            override fun showSearchResult(result0: HomeSearchBean?) { result = result0 }
            override fun showSearchHistory(history: List<HomeHistoryBean>?) {}
            override fun clearSearchHistory() {}
        })
        presenter.mContext = activity
        presenter.searchGoods(mapOf("keyWords" to name, "pageNum" to 1, "pageSize" to 20))
        await { result != null || error != null }
        assertNotNull(result)
        assertEquals(goodsCode, result?.list?.records?.firstOrNull()?.goodsCode)
    }
}
