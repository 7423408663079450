/*
 * Robolectric tests that drive goods label printing end to end and check the pages that
 * testsupport.Printer captures. Goods are created through SalesFixture's HTTP call or the app's
 * repository. Then one of three screens is opened: the label preview, the per-SKU screen, or the
 * goods list in batch mode, each with the intent extras it reads. Its print button is tapped and
 * the captured pages are counted and checked. Each test logs in first, because creating goods and
 * reading print templates go through the logged-in API, and it connects the printer before tapping
 * print.
 */
package com.melbebex.android.jxc.home.ui

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import api.JxcRepository
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.print.LabelTemp
import com.melbebex.android.jxc.stock.sale.SalesFixture
import org.junit.After
import android.widget.EditText
import com.melbebex.android.jxc.bean.home.params.Skus
import network.RequestParamsUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import testsupport.NewStore
import testsupport.Server
import testsupport.Printer

/** Goods labels on the printer stand-in: from the label preview, and one per SKU from the SKU labels screen. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PrintLabelScreensTest {
    /**
     * Runs after every test, failed ones included, so the pairing made by Printer.connect or
     * Printer.pair does not carry over into later tests.
     */
    @After
    fun tearDown() = Printer.unpair()

    /** New goods with a red M and a white L SKU, 3 of each in stock; answers its goods code. */
    private fun twoSkuGoods(): String {
        // One SKU entry holds two property pairs, the colour and the size values passed in, and an
        // opening stock of 3, so the goods ends with two SKUs of 3 each.
        fun sku(color: String, size: String) = JsonObject().apply {
            add("propids", JsonArray().apply {
                add(JsonObject().apply { addProperty("propName", "颜色"); addProperty("propvName", color) })
                add(JsonObject().apply { addProperty("propName", "尺码"); addProperty("propvName", size) })
            })
            addProperty("stock", 3)
        }
        val body = JsonObject().apply {
            addProperty("goodsName", "棉T恤")
            addProperty("costPrice", 30)
            addProperty("retailPrice", 59)
            addProperty("categoryCode", "FZ0101")
            add("skus", JsonArray().apply { add(sku("红色", "M")); add(sku("白色", "L")) })
        }
        // The add call answers the new goods id as a bare JSON string; the goods code that the
        // print screens take is read back through the editor detail call.
        val id = SalesFixture.call("POST", "/v2/products/goods/addGoods", body)!!.asString
        return JxcRepository.getApi().getGoodsEditorDetail(mapOf("goodsId" to id)).blockingFirst().result!!.goodsCode!!
    }

    @Test
    fun aGoodsLabelPreviewedWithAQuantityOfTwoPrintsTwoPages() {
        SalesFixture.login()
        // The goods is read again by its new code; this detail object is what the preview screen
        // receives in its list extra.
        val goods = JxcRepository.getApi().getGoodsEditorDetail(mapOf("goodsCode" to twoSkuGoods())).blockingFirst().result!!
        // The model requested is the default one for printType 1; result!! fails the test at once
        // if the server has none.
        val model = JxcRepository.getApi().getPrintModel(mutableMapOf("isDefault" to 1, "printType" to 1)).blockingFirst().result!!
        // The first template's printConfig JSON becomes a LabelTemp, and copy keeps every parsed
        // setting while setting isSpu and isPreview to 1; an empty template list fails here on
        // index 0.
        val label = Gson().fromJson(model.printTemplateList!![0]!!.printConfig, LabelTemp::class.java).copy(isSpu = 1, isPreview = 1)
        // The handle is kept so the page count can be checked on the printer's side too, not only
        // among captured pages.
        val printer = Printer.connect()

        // As the goods detail starts it for a label per goods.
        val intent = Intent(RuntimeEnvironment.getApplication(), PreviewPrintLabelActivity::class.java)
            .putExtra("list", arrayListOf(goods)).putExtra("print_template", model).putExtra("label", label)
            .putExtra("quantity", 2).putExtra("density", 3)
        // setup runs create, start and resume, so the screen starts loading its rows.
        val preview = Robolectric.buildActivity(PreviewPrintLabelActivity::class.java, intent).setup().get()
        val list = preview.findViewById<RecyclerView>(R.id.rvDataList)
        // The adapter fills after the screen's own work completes, so the test polls; one goods at
        // quantity 2 should give two rows.
        Printer.waitFor { (list.adapter?.itemCount ?: 0) > 0 }
        assertEquals(2, list.adapter!!.itemCount)
        // On a screen narrower than the label (40 mm at 16 dots), the label keeps its size: it prints as laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 360, 1920)
        // With the list laid out 360 px wide, the first row's label view still measures 640 px,
        // that is 40 mm times 16 dots per mm.
        assertEquals(640, list.getChildAt(0).findViewById<android.view.ViewGroup>(R.id.rl_print_content).getChildAt(0).width)

        preview.findViewById<View>(R.id.print_text).performClick()
        // Blocks until two pages arrive, one for each of the two copies requested by the quantity
        // extra.
        val pages = Printer.waitForPages(2)
        assertEquals(2, pages.size)
        // Every page must be 320 by 240 pixels and carry more than 500 printed pixels by Printer's
        // count, so an empty page fails.
        assertTrue(pages.all { it.width == 320 && it.height == 240 && it.printedPixels() > 500 })
        // The connected printer's own count must agree with the captured pages, 2.
        assertEquals(2, printer.printedPages().size)
    }

    @Test
    fun skuLabelsPrintOnePagePerSkuOfAGoodsWithTwoSkus() {
        SalesFixture.login()
        val code = twoSkuGoods()
        // Only the live connection matters here; the handle is not needed.
        Printer.connect()

        val intent = Intent(RuntimeEnvironment.getApplication(), PrintSkuActivity::class.java).putExtra("goods_code", code)
        val screen = Robolectric.buildActivity(PrintSkuActivity::class.java, intent).setup().get()
        val skus = screen.findViewById<RecyclerView>(R.id.recycle_print_sku)
        // Waits for exactly two rows, one per SKU created by twoSkuGoods.
        Printer.waitFor { (skus.adapter?.itemCount ?: 0) == 2 }
        assertEquals(2, skus.adapter!!.itemCount)
        // The add button is tapped before commit; the test expects this pair of taps to yield one
        // page per SKU.
        screen.findViewById<View>(R.id.add_image_btn).performClick()
        screen.findViewById<View>(R.id.commit_btn).performClick()

        val pages = Printer.waitForPages(2)
        assertEquals(2, pages.size)
        // Only content is checked here, not page size: each of the two pages needs more than 500
        // printed pixels.
        assertTrue(pages.all { it.printedPixels() > 500 })
    }

    @Test
    fun aNewStoreBatchPrintsTwoGoodsTwiceAndItsGoodsDetailAsksTheCount() {
        // A fresh store holds only the goods made below, which is why the list can be expected to
        // show exactly two rows.
        NewStore.login()
        // Each goods is added with one SKU that has no properties; the result is used as the goods
        // code that the detail screen takes.
        val codes = listOf("新店衬衫", "新店长裤").map { name ->
            JxcRepository.instance.addGoods(RequestParamsUtils.toRequestBodyMap(mapOf("categoryCode" to "FZ0101", "goodsName" to name,
                "costPrice" to "30", "retailPrice" to "59", "properties" to "[]", "otherproperties" to "[]",
                "skus" to Gson().toJson(listOf(Skus(emptyList(), "", "", 1, "")))))).blockingFirst().result!!
        }
        Printer.connect()
        // A dialog counts only while it is showing and has the count field, so an earlier
        // dismissed or unrelated dialog is ignored.
        fun countDialog() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && it.findViewById<View>(R.id.count_et) != null }

        // Goods list → 批量打印: both goods checked, 2 of each.
        val list = Robolectric.buildActivity(GoodsHomeActivity::class.java).setup().get()
        val rv = list.findViewById<RecyclerView>(R.id.goods_recycler)
        // This button opens a popup window; the batch print item is found in that popup's content
        // view.
        list.findViewById<View>(R.id.right_image_view2).performClick()
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(R.id.batch_print).performClick()
        Server.settle()
        // Measuring and laying out by hand makes the RecyclerView create its child views, which
        // childCount and getChildAt then read.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
        assertEquals(2, rv.childCount)
        (0 until 2).forEach { rv.getChildAt(it).performClick() }
        list.findViewById<View>(R.id.define_btn).performClick()
        Printer.waitFor { countDialog() != null }
        // The dialog is looked up again for each step, because countDialog reads the latest dialog
        // every time it is called.
        countDialog()!!.findViewById<EditText>(R.id.count_et).setText("2")
        countDialog()!!.findViewById<View>(R.id.define_text).performClick()
        // Two goods with a count of 2 each give 2 × 2 = 4 pages.
        val pages = Printer.waitForPages(4)
        assertEquals(4, pages.size)
        assertTrue(pages.all { it.printedPixels() > 500 })

        // Goods detail → 打印 asks for the count.
        val detail = Robolectric.buildActivity(GoodsDetailActivity::class.java, Intent().putExtra("goods_code", codes[0])).setup().get()
        Server.settle()
        detail.findViewById<View>(R.id.print_text).performClick()
        Printer.waitFor { countDialog() != null }
        assertNotNull(countDialog())
        // No started activity shows that the print tap opened the count dialog in place instead of
        // moving to another screen.
        assertNull(shadowOf(detail).nextStartedActivity)
    }
}
