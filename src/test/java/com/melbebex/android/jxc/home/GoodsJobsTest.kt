/*
 * Drives the goods presenters without their screens. Before each test it logs in through
 * JxcRepository and stores the user with LitePal. Each test then calls a presenter whose view
 * callbacks write into local variables, and pumps the main looper until one of them is set.
 * addGoods sends the same form map the add screen sends, and detail reads the saved goods back
 * through GoodsDetailPresenter so the two can be compared. The last two tests check model and view
 * behaviour that needs no server.
 */
package com.melbebex.android.jxc.home

import android.app.Activity
import android.app.Application
import android.os.Looper
import api.JxcRepository
import app.goods.presenter.CategoryPropertyPresenter
import app.goods.presenter.GoodsDetailPresenter
import app.goods.mvp.CategoryPropertyView
import app.goods.mvp.GoodsDetailView
import com.google.gson.Gson
import com.melbebex.android.jxc.bean.User
import com.melbebex.android.jxc.bean.home.GoodsDetailInfo
import com.melbebex.android.jxc.bean.home.goods.CategoryProperty
import com.melbebex.android.jxc.bean.home.params.Skus
import com.melbebex.android.jxc.bean.stock.SkuItem
import com.melbebex.jxc.library.view.SimpleSortView
import network.RequestParamsUtils
import org.junit.Assert.assertEquals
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
import java.io.File
import java.nio.file.Files
import java.util.Base64

/**
 * The add-goods form's request through its presenter against the replacement server: the goods keeps
 * its SKU's barcode and initial stock; an article number left blank is generated; two pictures of one file name
 * from two folders are both uploaded (the screens' jobs are in
 * ui/GoodsScreensTest). The test logs in
 * as the experience account first.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GoodsJobsTest {
    /**
     * A plain activity created for each test and given to the presenters as their context.
     */
    private lateinit var activity: Activity
    /**
     * Made unique with System.nanoTime, so goods left by earlier runs on the same server never
     * match the names used here.
     */
    private lateinit var name: String

    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            // Obtains the server once for the class, before the first login request of any test.
            testsupport.Server.get()
        }
    }

    @Before
    fun login() {
        // LitePal has to be initialised with the application before deleteAll and save can reach
        // its database.
        LitePal.initialize(RuntimeEnvironment.getApplication())
        // Clears any user from a previous test, so only the one logged in just now is stored.
        LitePal.deleteAll(User::class.java)
        // blockingFirst waits for the login on the test thread. result!! makes a login without a
        // result fail the test at once.
        val user = JxcRepository.instance.login(mapOf("loginname" to "13000000000", "password" to "DEMO_PASSWORD"))
            .blockingFirst().result!!
        user.save()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        name = "测试衬衫" + System.nanoTime()
    }

    /** Runs the main looper until [done] holds (the presenters answer on the main thread). */
    private fun await(done: () -> Boolean) {
        // Allows up to 10 seconds. Each pass idles the looper so posted callbacks run, then sleeps
        // 10 ms so background network work can advance.
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // Checked once more after the loop, so a timeout fails with this message instead of
        // returning with nothing set.
        assertTrue("no answer from the presenter", done())
    }

    /** The add-goods form (AddGoodsActivity.submitGoods) through CategoryPropertyPresenter; what the server answers (the screen passes it on as goods_code). */
    private fun addGoods(goodsName: String, stock: Int, barcode: String = "", articleNumber: String = "", pictures: List<File> = emptyList()): String {
        // Written by the view callbacks below. Either one being set ends the wait.
        var code: String? = null
        var error: String? = null
        val presenter = CategoryPropertyPresenter(object : CategoryPropertyView {
            // A null message becomes the text error, so a failure without a message still ends the
            // wait and then fails assertNull.
            override fun showSaveGoodsError(message: String?) { error = message ?: "error" }
            override fun showProperties(properties: List<CategoryProperty?>?) {}
            override fun showGoodsSaved(goodsCode: String?) { code = goodsCode }
            override fun showPropertiesError(error: String?) {}
        })
        // mContext is set before saveNewGoods is called.
        presenter.mContext = activity
        // Every field is sent as the form sends it, with blank strings for empty inputs. The
        // single SKU carries the same barcode as the goods and the given stock.
        val form = mutableMapOf<String, Any?>(
            "categoryCode" to "FZ0102", "goodsName" to goodsName, "articlenumber" to articleNumber,
            "costPrice" to "30", "retailPrice" to "59", "barcode" to barcode, "upperStock" to "", "lowerStock" to "",
            "remarks" to "", "properties" to "[]", "otherproperties" to "[]",
            "skus" to Gson().toJson(listOf(Skus(mutableListOf(), "", "", stock, barcode)))
        )
        // multipartFile is added only when pictures are given, so requests without pictures carry
        // no file entry.
        if (pictures.isNotEmpty()) form["multipartFile"] = pictures.toTypedArray()
        // toRequestBodyMap converts the mixed map into the request-body map that saveNewGoods
        // takes.
        presenter.saveNewGoods(RequestParamsUtils.toRequestBodyMap(form))
        await { code != null || error != null }
        assertNull(error)
        // After the wait and assertNull, code has been set through showGoodsSaved. The !! throws
        // only if that callback delivered a null code.
        return code!!
    }

    private fun detail(code: String): GoodsDetailInfo? {
        var info: GoodsDetailInfo? = null
        var done = false
        // All three callbacks set done, so a load, an edit answer or an error each end the wait.
        // Only a load sets info; otherwise null is returned and the callers' !! fails.
        val presenter = GoodsDetailPresenter(detailView({ info = it; done = true }, { done = true }, { done = true }))
        presenter.mContext = activity
        presenter.queryGoodsDetail(mutableMapOf("goodsCode" to code))
        await { done }
        return info
    }

    /**
     * Adapts three lambdas to GoodsDetailView. showMessage and hideLoading do nothing.
     */
    private fun detailView(loaded: (GoodsDetailInfo?) -> Unit, saved: (String?) -> Unit, failed: (String?) -> Unit) =
        object : GoodsDetailView {
            override fun onGoodsDetailLoaded(goodsDetailInfo: GoodsDetailInfo?) = loaded(goodsDetailInfo)
            override fun onEditSuccess(goodsCode: String?) = saved(goodsCode)
            override fun showError(msg: String?) = failed(msg)
            override fun showMessage(msg: String?) {}
            override fun hideLoading() {}
        }

    @Test
    fun addGoodsKeepsSkuBarcodeAndInitialStock() {
        // 69 followed by the last 11 digits of nanoTime: 13 characters in all, and different on
        // each run.
        val barcode = "69" + System.nanoTime().toString().takeLast(11)
        val code = addGoods("$name-2", stock = 7, barcode = barcode)
        val info = detail(code)!!
        assertEquals("$name-2", info.goodsName)
        assertEquals(59.0, info.retailPrice!!, 0.001)
        // Sums the stock of all SKUs, counting a missing stock as 0. The single SKU sent with 7
        // gives 7.
        assertEquals(7, info.goodsSkuVOList?.sumOf { it.stock ?: 0 })
        assertEquals(barcode, info.goodsSkuVOList?.get(0)?.barcode)
    }

    @Test
    fun articleNumberIsGeneratedOnlyWhenLeftBlank() {
        val typed = "A" + System.nanoTime().toString().takeLast(8)
        // A typed article number comes back unchanged.
        assertEquals(typed, detail(addGoods("$name-a", stock = 0, articleNumber = typed))!!.articlenumber)
        val blank = detail(addGoods("$name-b", stock = 0))!!
        assertTrue("generated", !blank.articlenumber.isNullOrEmpty())
        // The generated number is also carried by the first SKU.
        assertEquals(blank.articlenumber, blank.goodsSkuVOList!![0].articlenumber)
    }

    @Test
    fun addGoodsUploadsPicturesOfTheSameNameFromTwoFolders() {
        // Two files, both named IMG_0001.png, in separate temporary directories with the prefixes
        // DCIM and Pictures, each holding the bytes decoded from the embedded Base64 text. The
        // detail must list two pictures, so a shared file name must not let one upload replace the
        // other.
        val pictures = listOf("DCIM", "Pictures").map { dir ->
            File(Files.createTempDirectory(dir).toFile(), "IMG_0001.png").apply { writeBytes(Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==")) }
        }
        assertEquals(2, detail(addGoods("$name-p", stock = 0, pictures = pictures))!!.pictureList?.size)
    }

    @Test
    fun skuWithoutAttributesMapsToNoProperties() {
        // A SKU holding only an id maps to the JSON empty array for property ids and to an empty
        // string for the property text.
        assertEquals("[]", SkuItem(skuId = 1).mapToPropIds())
        assertEquals("", SkuItem(skuId = 1).mapToPropString())
    }

    @Test
    fun sortViewSetTwiceShowsTheNewItemsOnly() {
        // Setting the items a second time must replace the first two, leaving three children
        // rather than five.
        val view = SimpleSortView(activity)
        view.setFilterItems(listOf("创建时间", "采购额"))
        view.setFilterItems(listOf("创建时间", "消费笔数", "消费金额"))
        assertEquals(3, view.childCount)
    }
}
