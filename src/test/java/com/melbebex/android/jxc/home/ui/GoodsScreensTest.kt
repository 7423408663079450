package com.melbebex.android.jxc.home.ui

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import api.JxcRepository
import com.google.gson.JsonObject
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.home.goods.CategoryProperty
import com.melbebex.android.jxc.stock.sale.SalesFixture
import com.melbebex.jxc.library.view.EditTextField
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * The goods screens against the replacement server, as the user drives them: the goods list shows the
 * server's goods, searches by keyword, filters by shelf state and by system category, takes a goods off
 * the shelf from its row menu, deletes checked goods in batch mode and opens the detail and the add form;
 * the add form makes one SKU per picked colour and size; the home search finds goods and opens their
 * detail; the detail shows a goods and deletes it (refused while stock remains); the edit screen changes
 * its price; the custom-category form adds and renames a category.
 */
@RunWith(RobolectricTestRunner::class)
class GoodsScreensTest {
    private lateinit var name: String
    private lateinit var goodsCode: String

    @Before
    fun loginAndAddGoods() {
        SalesFixture.login()
        name = "屏幕衬衫" + System.nanoTime()
        goodsCode = SalesFixture.addGoods(name, stock = 2).goodsCode!!
    }

    private fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        assertTrue("$what (last toast: ${ShadowToast.getTextOfLatestToast()})", done())
    }

    private fun rows(rv: RecyclerView): List<View> {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    private fun names(rv: RecyclerView, id: Int): List<String> =
        rows(rv).mapNotNull { it.findViewById<TextView>(id)?.text?.toString() }

    private fun goodsList(): Activity = Robolectric.buildActivity(GoodsHomeActivity::class.java).setup().get()

    private fun search(list: Activity, keyWords: String) {
        val box = list.findViewById<EditText>(R.id.search_edit_text)
        box.setText(keyWords)
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }

    private fun confirm() {
        when (val dialog = ShadowDialog.getLatestDialog()) {
            is AlertDialog -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            is androidx.appcompat.app.AlertDialog -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            else -> throw AssertionError("no confirm dialog: $dialog")
        }
    }

    private fun detail(code: String = goodsCode) =
        JxcRepository.instance.getGoodsEditorDetail(mapOf("goodsCode" to code)).blockingFirst()

    private fun listedByName(keyWords: String) = JxcRepository.instance.getGoodsListDetails(
        mapOf("pageNum" to 1, "pageSize" to 20, "keyWords" to keyWords)).blockingFirst().result?.records.orEmpty()

    @Test
    fun goodsListShowsTheServersGoodsNewestFirst() {
        val list = goodsList()
        val rv = list.findViewById<RecyclerView>(R.id.goods_recycler)
        waitFor("the list shows the new goods first") { names(rv, R.id.goods_name_text_view).firstOrNull() == name }
        val row = rows(rv)[0]
        assertEquals("￥100.00", row.findViewById<TextView>(R.id.retail_price_text_view).text.toString())
        assertEquals("2", row.findViewById<TextView>(R.id.stock_text_view).text.toString())
    }

    @Test
    fun goodsListSearchesByKeywordAndOpensTheDetail() {
        SalesFixture.addGoods("别的$name", stock = 1)
        val list = goodsList()
        val rv = list.findViewById<RecyclerView>(R.id.goods_recycler)
        search(list, "别的$name")
        waitFor("only the goods named so is listed") { names(rv, R.id.goods_name_text_view) == listOf("别的$name") }
        search(list, name)
        waitFor("both goods match the shorter keyword") { rv.adapter!!.itemCount == 2 }
        search(list, goodsCode)
        waitFor("the goods code finds one goods") { names(rv, R.id.goods_name_text_view) == listOf(name) }
        rows(rv)[0].performClick()
        val started = shadowOf(list).nextStartedActivity
        assertEquals(GoodsDetailActivity::class.java.name, started.component?.className)
        assertEquals(goodsCode, started.getStringExtra("goods_code"))
    }

    @Test
    fun goodsListFiltersByShelfState() {
        SalesFixture.call("POST", "/v2/products/goods/updageGoodsShelf",
            JsonObject().apply { addProperty("goodsCodes", goodsCode); addProperty("isShelf", 0) })
        val list = goodsList()
        val rv = list.findViewById<RecyclerView>(R.id.goods_recycler)
        waitFor("the list has loaded") { rv.adapter!!.itemCount > 0 }
        search(list, name)
        waitFor("an off-shelf goods is not in the on-shelf list") { rv.adapter!!.itemCount == 0 }
        list.findViewById<View>(R.id.filter_text).performClick()
        list.findViewById<CheckBox>(R.id.on_shelf_check_box).isChecked = false
        list.findViewById<CheckBox>(R.id.off_shelf_check_box).isChecked = true
        list.findViewById<View>(R.id.define_filter_btn).performClick()
        waitFor("the off-shelf filter lists it") { names(rv, R.id.goods_name_text_view) == listOf(name) }
    }

    @Test
    fun categoryMenuFiltersByTheSystemCategory() {
        val list = goodsList()
        val rv = list.findViewById<RecyclerView>(R.id.goods_recycler)
        search(list, name)
        waitFor("the goods is listed") { names(rv, R.id.goods_name_text_view) == listOf(name) }
        val cats = list.findViewById<RecyclerView>(R.id.category_recycler)
        val tap = { label: String ->
            waitFor("the category $label shows") { names(cats, R.id.category_name).contains(label) }
            // A row ignores taps closer than 500 ms after the last one on its view (rows are rebound after a pick).
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
            Thread.sleep(600)
            rows(cats).first { it.findViewById<TextView>(R.id.category_name).text.toString() == label }
                .findViewById<View>(R.id.category_layout).performClick()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        }
        list.findViewById<View>(R.id.menu_image_btn).performClick()
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.category_menu_layout).visibility)
        tap("上装")
        tap("衬衫")
        list.findViewById<View>(R.id.define_cate_btn).performClick()
        waitFor("a T恤 is not listed under 衬衫") { rv.adapter!!.itemCount == 0 }
        list.findViewById<View>(R.id.menu_image_btn).performClick()
        tap("T恤")
        assertEquals("T恤", (cats.adapter as com.melbebex.android.jxc.home.adapter.HomeCategoryListAdapter).getSelected()?.categoryName)
        list.findViewById<View>(R.id.define_cate_btn).performClick()
        waitFor("it is listed under T恤") { names(rv, R.id.goods_name_text_view) == listOf(name) }
    }

    @Test
    fun rowMenuTakesTheGoodsOffTheShelf() {
        val list = goodsList()
        val rv = list.findViewById<RecyclerView>(R.id.goods_recycler)
        search(list, name)
        waitFor("the goods is listed") { names(rv, R.id.goods_name_text_view) == listOf(name) }
        val row = rows(rv)[0]
        row.findViewById<View>(R.id.open_bottom_menu_ib).performClick()
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.bottom_menu_layout).visibility)
        assertEquals("下架", row.findViewById<TextView>(R.id.shelf_text_view).text.toString())
        row.findViewById<View>(R.id.shelf_text_view).performClick()
        confirm()
        waitFor("the server has the goods off the shelf") { detail().result?.isShelf == 0 }
        waitFor("the row leaves the on-shelf list") { rv.adapter!!.itemCount == 0 }
    }

    @Test
    fun batchDeleteRemovesTheCheckedGoods() {
        val batchName = "批量$name"
        SalesFixture.addGoods(batchName, stock = 0)
        val list = goodsList()
        val rv = list.findViewById<RecyclerView>(R.id.goods_recycler)
        list.findViewById<View>(R.id.right_image_view2).performClick()
        val popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).latestPopupWindow
        popup.contentView.findViewById<View>(R.id.batch_delete).performClick()
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.batch_layout).visibility)
        search(list, batchName)
        waitFor("the goods is listed") { names(rv, R.id.goods_name_text_view) == listOf(batchName) }
        val row = rows(rv)[0]
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.check_box).visibility)
        row.performClick()
        assertEquals("1", list.findViewById<TextView>(R.id.selected_count_text).text.toString())
        list.findViewById<View>(R.id.define_btn).performClick()
        confirm()
        waitFor("the server no longer has the goods") { listedByName(batchName).isEmpty() }
        waitFor("the batch bar closes") { list.findViewById<View>(R.id.batch_layout).visibility == View.GONE }
    }

    @Test
    fun addButtonOpensTheAddGoodsForm() {
        val list = goodsList()
        list.findViewById<View>(R.id.right_image_view1).performClick()
        assertEquals(AddGoodsActivity::class.java.name, shadowOf(list).nextStartedActivity.component?.className)
    }

    @Test
    fun addGoodsFormMakesOneSkuPerColourAndSize() {
        val add = Robolectric.buildActivity(AddGoodsActivity::class.java).setup().get()
        add.findViewById<View>(R.id.category_layout).performClick()
        val pickCategory = shadowOf(add).nextStartedActivity
        assertEquals(SelectCategoryActivity::class.java.name, pickCategory.component?.className)
        val tree = JxcRepository.instance.getGoodsCategories(mutableMapOf()).blockingFirst().result!!
        val clothes = tree.first { it.categoryCode == "FZ01" }.children!!.first()
        shadowOf(add).receiveResult(pickCategory, Activity.RESULT_OK, Intent().putExtra("category", clothes))
        // The spec properties (colour, size) go to the SKU list, the other property (fabric) to the other params.
        val specs = add.findViewById<LinearLayout>(R.id.mViewOtherParam)
        waitFor("the category's spec properties show") { specs.childCount == 2 }
        assertEquals(1, add.findViewById<LinearLayout>(R.id.mView).childCount)
        val chosen = listOf(listOf("红色", "黑色"), listOf("M"))
        for (i in 0 until specs.childCount) {
            specs.getChildAt(i).findViewById<View>(R.id.format_layout).performClick()
            val pickValues = shadowOf(add).nextStartedActivity
            assertEquals(SelectGoodsPropertyActivity::class.java.name, pickValues.component?.className)
            val prop = pickValues.getParcelableExtra<CategoryProperty>("property")!!
            val values = JxcRepository.instance.getPropertyDetailList(mapOf("categoryCode" to clothes.categoryCode!!,
                "propCode" to prop.propCode!!)).blockingFirst().result!![0].propertyValues!!
                .filter { it!!.propvName in chosen[i] }
            shadowOf(add).receiveResult(pickValues, Activity.RESULT_OK, Intent()
                .putParcelableArrayListExtra("property", ArrayList(values.filterNotNull()))
                .putExtra("position", pickValues.getIntExtra("position", -1)))
        }
        val newName = "新增$name"
        add.findViewById<EditTextField>(R.id.product_name).setText(newName)
        add.findViewById<EditTextField>(R.id.purchase_price_number).setText("30")
        add.findViewById<EditTextField>(R.id.sale_price_number).setText("59")
        add.findViewById<View>(R.id.save_btn).performClick()
        waitFor("the server has the new goods") { listedByName(newName).isNotEmpty() }
        val goods = listedByName(newName)[0]
        assertEquals(listOf("红色,M", "黑色,M"), goods.skuList!!.map { it.propstring ?: "" }.sorted())
    }

    @Test
    fun homeSearchFindsTheGoodsAndOpensItsDetail() {
        val screen = Robolectric.buildActivity(HomeSearchActivity::class.java).setup().get()
        val box = screen.findViewById<EditTextField>(R.id.goods_search)
        box.setText(name)
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val rv = screen.findViewById<RecyclerView>(R.id.rv_search_result)
        waitFor("the search lists the goods") { rv.adapter != null && names(rv, R.id.tv_search_result_goods_name) == listOf(name) }
        assertEquals(View.GONE, screen.findViewById<View>(R.id.rv_search_history).visibility)
        rows(rv)[0].performClick()
        val started = shadowOf(screen).nextStartedActivity
        assertEquals(GoodsDetailActivity::class.java.name, started.component?.className)
        assertEquals(goodsCode, started.getStringExtra("goods_code"))
    }

    @Test
    fun detailShowsTheGoods() {
        val screen = Robolectric.buildActivity(GoodsDetailActivity::class.java, Intent().putExtra("goods_code", goodsCode)).setup().get()
        waitFor("the detail shows the goods' name") { screen.findViewById<TextView>(R.id.tv_goods_name).text.toString() == name }
    }

    private fun deleteFromDetail(code: String, goodsName: String): Activity {
        val screen = Robolectric.buildActivity(GoodsDetailActivity::class.java, Intent().putExtra("goods_code", code)).setup().get()
        waitFor("the detail is loaded") { screen.findViewById<TextView>(R.id.tv_goods_name).text.toString() == goodsName }
        screen.findViewById<View>(R.id.right_image_view).performClick()
        val popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).latestPopupWindow
        popup.contentView.findViewById<View>(R.id.delete_item).performClick()
        confirm()
        return screen
    }

    @Test
    fun detailMenuDeletesGoodsWithoutStockOnly() {
        val stocked = deleteFromDetail(goodsCode, name)
        waitFor("the server refuses while stock remains") { ShadowToast.getTextOfLatestToast()?.contains("还有库存") == true }
        assertTrue(!stocked.isFinishing && listedByName(name).isNotEmpty())

        val emptyName = "空$name"
        val empty = SalesFixture.addGoods(emptyName, stock = 0).goodsCode!!
        val screen = deleteFromDetail(empty, emptyName)
        waitFor("the detail closes after the delete") { screen.isFinishing }
        assertTrue(listedByName(emptyName).isEmpty())
    }

    @Test
    fun editChangesThePrice() {
        val edit = Robolectric.buildActivity(EditGoodsActivity::class.java, Intent().putExtra("goods_code", goodsCode)).setup().get()
        waitFor("the form is filled") { edit.findViewById<EditTextField>(R.id.sale_price_edit).text.toString().isNotEmpty() }
        edit.findViewById<EditTextField>(R.id.sale_price_edit).setText("88")
        edit.findViewById<View>(R.id.save_btn).performClick()
        waitFor("the server has the new price") { detail().result!!.retailPrice == 88.0 }
    }

    @Test
    fun customCategoryFormAddsAndRenamesACategory() {
        val catName = "分类" + System.nanoTime().toString().takeLast(6)
        val add = Robolectric.buildActivity(AddCustomCategoryActivity::class.java).setup().get()
        add.findViewById<EditText>(R.id.category_name_edit).setText(catName)
        add.findViewById<View>(R.id.define_btn).performClick()
        waitFor("the form closes after the add") { add.isFinishing }
        val tree = { JxcRepository.instance.getCategoryList(mapOf<String, Any>()).blockingFirst().result!! }
        val made = tree().firstOrNull { it.goodsCategoryName == catName }
        assertNotNull("the server has the new category", made)

        val edit = Robolectric.buildActivity(AddCustomCategoryActivity::class.java,
            Intent().putExtra("custom_category", made)).setup().get()
        edit.findViewById<EditText>(R.id.category_name_edit).setText("新$catName")
        edit.findViewById<View>(R.id.define_btn).performClick()
        waitFor("the form closes after the rename") { edit.isFinishing }
        assertEquals("新$catName", tree().first { it.id == made!!.id }.goodsCategoryName)
    }
}
