/*
 * Runs the goods screens as Robolectric activities against the server from testsupport. Before
 * every test, SalesFixture logs in and adds one goods with a fresh name and a stock of 2. Screens
 * are moved between by hand: follow builds the activity that the last one started, from the very
 * intent it used, and back passes the closed screen's result code and intent to its starter, so a
 * picker's choice reaches the form. waitFor pumps the main looper until a condition holds. The
 * server's state is read back with blocking JxcRepository calls to check what the screens sent.
 */
package com.melbebex.android.jxc.home.ui

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import api.JxcRepository
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.home.goods.PropertyValue
import com.melbebex.android.jxc.bean.home.params.Property
import com.melbebex.android.jxc.bean.home.params.PropidsItem
import com.melbebex.android.jxc.bean.home.params.Skus
import com.melbebex.android.jxc.bean.home.params.ValueItem
import com.melbebex.android.jxc.stock.sale.SalesFixture
import com.melbebex.jxc.library.view.EditTextField
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.ui.MatisseActivity
import network.RequestParamsUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testsupport.tap
import java.io.File
import java.time.Duration
import java.util.Base64

/**
 * The goods screens against the replacement server, as the user drives them (taps on the texts that show): the
 * goods list shows the server's goods, searches by keyword, sorts by price and by stock, filters by shelf state and
 * by system category, takes a goods off the shelf from its row menu, deletes checked goods in batch mode and opens
 * the detail and the add form; the add form, with its pickers, adds goods with category, custom category, colour x
 * size SKUs, barcodes, initial stock and a picture (refused without a name); the value picker adds a value; the
 * success page opens the detail, whose picture opens in the viewer; the home search finds goods and opens their
 * detail; the detail deletes a goods (refused while stock remains); the edit screen changes name and price of goods
 * that hold stock; the custom-category form adds and renames a category; a category that holds a subcategory is not
 * deleted (the server's refusal shows).
 */
@RunWith(RobolectricTestRunner::class)
class GoodsScreensTest {
    /**
     * Unique for each test through nanoTime, so a search by it matches only this test's goods.
     */
    private lateinit var name: String
    /**
     * The code the server gave to the goods added in setup.
     */
    private lateinit var goodsCode: String

    @Before
    fun loginAndAddGoods() {
        SalesFixture.login()
        name = "屏幕衬衫" + System.nanoTime()
        // Every test has this goods, with stock 2; tests that need more goods add their own.
        goodsCode = SalesFixture.addGoods(name, stock = 2).goodsCode!!
    }

    private fun waitFor(what: String, done: () -> Boolean) {
        // Allows up to 15 seconds. Each pass advances the main looper's clock by 100 ms, which
        // also runs delayed posts, then sleeps 20 ms so network threads can answer.
        val end = System.currentTimeMillis() + 15_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        // The latest toast goes into the failure message, so a server error shown as a toast
        // appears in the failed assertion.
        assertTrue("$what (last toast: ${ShadowToast.getTextOfLatestToast()})", done())
    }

    private fun rows(rv: RecyclerView): List<View> {
        // A RecyclerView creates child rows only during measure and layout. An exact 1080 by 1920
        // pass makes the visible rows exist so they can be read and clicked. Only rows that fit
        // that area are returned.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    /**
     * Rows without a view of that id are skipped, so rows of another kind add no entry.
     */
    private fun names(rv: RecyclerView, id: Int): List<String> =
        rows(rv).mapNotNull { it.findViewById<TextView>(id)?.text?.toString() }

    /**
     * Built through setup, so the list is created, started and resumed and begins its first load.
     */
    private fun goodsList(): Activity = Robolectric.buildActivity(GoodsHomeActivity::class.java).setup().get()

    private fun type(field: EditText, text: String) {
        // Focus is taken first, as a tap would, and then the whole text is set in one step.
        field.requestFocus()
        field.setText(text)
    }

    /** The screen that [from] started last, opened with the intent it was started with. */
    private fun <T : Activity> follow(from: Activity, screen: Class<T>): T {
        // nextStartedActivity removes the intent from Robolectric's queue, so each started screen
        // can be followed once.
        val started = shadowOf(from).nextStartedActivity
        assertEquals(screen.name, started?.component?.className)
        // Building from the started intent keeps its extras, such as goods_code, exactly as the
        // screen was given them.
        return Robolectric.buildActivity(screen, started).setup().get()
    }

    /** Hands what [screen] answered on closing back to [to], the screen that started it. */
    private fun back(screen: Activity, to: Activity) {
        // Waits until the screen has called finish, so its result code and data are final.
        waitFor("${screen.javaClass.simpleName} closes") { screen.isFinishing }
        // Passing the screen's own intent, the one it was started with, lets Robolectric find the
        // request code the starter used and call its onActivityResult.
        shadowOf(to).receiveResult(screen.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
    }

    /**
     * A new temporary file on each call, filled with the bytes decoded from the embedded Base64
     * text, so each upload has its own file.
     */
    private fun picture(): File = File.createTempFile("goods", ".png").apply {
        writeBytes(Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="))
    }

    /** Goods of colour x size SKUs (each with [stock]) and a picture, sent as the add form sends them; answers its code. */
    private fun specGoods(goodsName: String, stock: Int): String {
        // Only properties with propType 2 are kept. The SKU grid below uses the first two of them
        // as its two axes.
        val props = JxcRepository.instance.getPropertyList(mapOf("categoryCode" to "FZ0102", "industryCategoryCode" to "FZ"))
            .blockingFirst().result!!.filter { it.propType == 2 }
        // For each property, the first two of its values with nulls removed.
        val values = props.map { p ->
            JxcRepository.instance.getPropertyDetailList(mapOf("categoryCode" to "FZ0102", "propCode" to p.propCode!!))
                .blockingFirst().result!![0].propertyValues!!.filterNotNull().take(2)
        }
        // The cross product of the two value lists. For example, 2 colours by 2 sizes give 4 SKUs,
        // each holding one value of each property and named by the values joined with a comma, as
        // in 红色,M.
        val skus = values[0].flatMap { c -> values[1].map { z -> listOf(c, z) } }.map { vs ->
            Skus(vs.map { PropidsItem(it.propvName, it.propvCode, it.id, it.propName) }, vs.joinToString(",") { it.propvName!! }, "", stock, "")
        }
        // The properties block lists the same values the SKUs use, in property order.
        val properties = props.mapIndexed { i, p -> Property(p.isMust, p.propInputType, p.propName,
            values[i].map { ValueItem(it.propvName, it.propvCode, it.id, it.propName) }, p.propCode) }
        // Sent straight through the repository rather than the form, with one picture. result!!
        // yields the new goods' code.
        return JxcRepository.instance.addGoods(RequestParamsUtils.toRequestBodyMap(mapOf(
            "categoryCode" to "FZ0102", "goodsName" to goodsName, "costPrice" to "30", "retailPrice" to "59",
            "properties" to Gson().toJson(properties), "otherproperties" to "[]", "skus" to Gson().toJson(skus),
            "multipartFile" to arrayOf(picture())))).blockingFirst().result!!
    }

    /** Types the keywords and presses the keyboard's search key, once the list's refresh has come to rest. */
    private fun search(list: Activity, keyWords: String) {
        testsupport.Server.settle()
        val box = list.findViewById<EditText>(R.id.search_edit_text)
        box.setText(keyWords)
        // The search goes through onEditorAction with the search action, the path the keyboard's
        // key takes, rather than through a button.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }

    private fun confirm() {
        // Accepts whichever of the platform or AppCompat dialog classes is showing. Any other
        // latest dialog, or none, fails the test with its description.
        when (val dialog = ShadowDialog.getLatestDialog()) {
            is AlertDialog -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            is androidx.appcompat.app.AlertDialog -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            else -> throw AssertionError("no confirm dialog: $dialog")
        }
    }

    /**
     * Reads the goods back from the server in its editor form. Callers inspect result.
     */
    private fun detail(code: String = goodsCode) =
        JxcRepository.instance.getGoodsEditorDetail(mapOf("goodsCode" to code)).blockingFirst()

    /**
     * First page of up to 20 goods matching the keywords. It is an empty list when the result or
     * its records are null.
     */
    private fun listedByName(keyWords: String) = JxcRepository.instance.getGoodsPage(
        mapOf("pageNum" to 1, "pageSize" to 20, "keyWords" to keyWords)).blockingFirst().result?.records.orEmpty()

    @Test
    fun goodsListShowsTheServersGoodsNewestFirst() {
        val list = goodsList()
        val rv = list.findViewById<RecyclerView>(R.id.goods_recycler)
        // Waiting on the first row's name also checks order: the goods added in setup is the
        // newest, so it must be on top.
        waitFor("the list shows the new goods first") { names(rv, R.id.goods_name_text_view).firstOrNull() == name }
        val row = rows(rv)[0]
        // The row shows the price with the ￥ sign and two decimals, and the stock of 2 given in
        // setup.
        assertEquals("￥100.00", row.findViewById<TextView>(R.id.retail_price_text_view).text.toString())
        assertEquals("2", row.findViewById<TextView>(R.id.stock_text_view).text.toString())
    }

    @Test
    fun goodsListSearchesByKeywordAndOpensTheDetail() {
        // A second goods whose name contains the first one's name, so the shorter keyword matches
        // both.
        SalesFixture.addGoods("别的$name", stock = 1)
        val list = goodsList()
        val rv = list.findViewById<RecyclerView>(R.id.goods_recycler)
        search(list, "别的$name")
        // The row names are compared as a whole list, so any extra match fails.
        waitFor("only the goods named so is listed") { names(rv, R.id.goods_name_text_view) == listOf("别的$name") }
        search(list, name)
        // Counted from the adapter rather than the laid-out rows, so rows outside the measured
        // area still count.
        waitFor("both goods match the shorter keyword") { rv.adapter!!.itemCount == 2 }
        search(list, goodsCode)
        // The goods code used as the keyword finds the goods by its code rather than its name.
        waitFor("the goods code finds one goods") { names(rv, R.id.goods_name_text_view) == listOf(name) }
        // Clicking the row must start the detail with goods_code set to the row's goods.
        rows(rv)[0].performClick()
        val started = shadowOf(list).nextStartedActivity
        assertEquals(GoodsDetailActivity::class.java.name, started.component?.className)
        assertEquals(goodsCode, started.getStringExtra("goods_code"))
    }

    @Test
    fun goodsListSortsByPriceAndByStock() {
        // Prices 30 and 90 paired with stocks 9 and 1 make the two sorts give opposite orders, so
        // each order shows which key was used.
        SalesFixture.addGoods("低价$name", stock = 9, retailPrice = 30.0)
        SalesFixture.addGoods("高价$name", stock = 1, retailPrice = 90.0)
        val list = goodsList()
        val rv = list.findViewById<RecyclerView>(R.id.goods_recycler)
        // 价 followed by the name is a substring of both names and matches no other goods.
        search(list, "价$name")
        waitFor("both goods are listed") { rv.adapter!!.itemCount == 2 }
        testsupport.Server.settle() // a sort asked for while the search's refresh ends is dropped
        tap(list, "价格")
        // The price sort puts the dearer goods first.
        waitFor("the dearer first") { names(rv, R.id.goods_name_text_view) == listOf("高价$name", "低价$name") }
        testsupport.Server.settle()
        Thread.sleep(800) // the sort bar takes one tap in 800 ms
        tap(list, "库存")
        // The stock sort reverses the order: stock 9 comes before stock 1.
        waitFor("the larger stock first") { names(rv, R.id.goods_name_text_view) == listOf("低价$name", "高价$name") }
    }

    @Test
    fun goodsListFiltersByShelfState() {
        // Takes the goods off the shelf directly on the server, with isShelf 0, before the list
        // opens.
        SalesFixture.call("POST", "/v2/products/goods/updageGoodsShelf",
            JsonObject().apply { addProperty("goodsCodes", goodsCode); addProperty("isShelf", 0) })
        val list = goodsList()
        val rv = list.findViewById<RecyclerView>(R.id.goods_recycler)
        // Waits for the first load to finish, so the search that follows does not overlap it.
        waitFor("the list has loaded") { rv.adapter!!.itemCount > 0 }
        search(list, name)
        // The list starts with the on-shelf filter, so the searched goods does not show.
        waitFor("an off-shelf goods is not in the on-shelf list") { rv.adapter!!.itemCount == 0 }
        testsupport.Server.settle()
        list.findViewById<View>(R.id.filter_text).performClick()
        // Unticks on-shelf and ticks off-shelf in the filter panel before confirming it.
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
        // Each pick first advances the looper 300 ms, past the rebinding, so the tap lands on the
        // labels shown at that moment.
        val pick = { label: String ->
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)) // rows are rebound 200 ms after a pick
            tap(list, label)
        }
        testsupport.Server.settle()
        list.findViewById<View>(R.id.menu_image_btn).performClick()
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.category_menu_layout).visibility)
        pick("上装")
        pick("衬衫")
        list.findViewById<View>(R.id.define_cate_btn).performClick()
        waitFor("a T恤 is not listed under 衬衫") { rv.adapter!!.itemCount == 0 }
        testsupport.Server.settle()
        // The menu is reopened and T恤 picked. The adapter's selection is checked before
        // confirming, showing that the new pick replaced 衬衫.
        list.findViewById<View>(R.id.menu_image_btn).performClick()
        pick("T恤")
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
        // Opens the row's own bottom menu. For a goods on the shelf, its shelf action reads 下架.
        row.findViewById<View>(R.id.open_bottom_menu_ib).performClick()
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.bottom_menu_layout).visibility)
        assertEquals("下架", row.findViewById<TextView>(R.id.shelf_text_view).text.toString())
        row.findViewById<View>(R.id.shelf_text_view).performClick()
        confirm()
        // The first wait checks the server's record. The second checks that the list drops the row
        // without a new search being typed.
        waitFor("the server has the goods off the shelf") { detail().result?.isShelf == 0 }
        waitFor("the row leaves the on-shelf list") { rv.adapter!!.itemCount == 0 }
    }

    @Test
    fun batchDeleteRemovesTheCheckedGoods() {
        val batchName = "批量$name"
        SalesFixture.addGoods(batchName, stock = 0)
        val list = goodsList()
        val rv = list.findViewById<RecyclerView>(R.id.goods_recycler)
        // The second top-right button opens a popup, and its batch_delete entry switches the list
        // into batch mode.
        list.findViewById<View>(R.id.right_image_view2).performClick()
        val popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).latestPopupWindow
        popup.contentView.findViewById<View>(R.id.batch_delete).performClick()
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.batch_layout).visibility)
        // Batch mode is entered before searching, and the rows the search loads must still show
        // check boxes.
        search(list, batchName)
        waitFor("the goods is listed") { names(rv, R.id.goods_name_text_view) == listOf(batchName) }
        val row = rows(rv)[0]
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.check_box).visibility)
        // In batch mode a row click ticks the row instead of opening it, and the count then reads
        // 1.
        row.performClick()
        assertEquals("1", list.findViewById<TextView>(R.id.selected_count_text).text.toString())
        list.findViewById<View>(R.id.define_btn).performClick()
        confirm()
        // The goods was added with stock 0, so the delete can go through. The server is checked
        // first, then the batch bar closing.
        waitFor("the server no longer has the goods") { listedByName(batchName).isEmpty() }
        waitFor("the batch bar closes") { list.findViewById<View>(R.id.batch_layout).visibility == View.GONE }
    }

    @Test
    fun addButtonOpensTheAddGoodsForm() {
        val list = goodsList()
        // The first top-right button starts the add form.
        list.findViewById<View>(R.id.right_image_view1).performClick()
        assertEquals(AddGoodsActivity::class.java.name, shadowOf(list).nextStartedActivity.component?.className)
    }

    /** Ticks [values] on the value picker the form opens from its row [property], and confirms. */
    private fun pickValues(add: Activity, property: String, vararg values: String) {
        // Taps the form row by its label, follows the picker it starts, ticks the values and
        // confirms, then hands the picker's result back to the form.
        tap(add, property)
        val picker = follow(add, SelectGoodsPropertyActivity::class.java)
        values.forEach { tap(picker, it) }
        tap(picker, "确定")
        back(picker, add)
    }

    /** The add form from the goods list, with the category 上装 / 衬衫 picked on its picker. */
    private fun addForm(): Activity {
        val list = goodsList()
        list.findViewById<View>(R.id.right_image_view1).performClick()
        val add = follow(list, AddGoodsActivity::class.java)
        // The label includes the leading asterisk the form shows for this required row.
        tap(add, "* 商品类目")
        val cats = follow(add, SelectCategoryActivity::class.java)
        tap(cats, "上装")
        tap(cats, "衬衫")
        back(cats, add)
        return add
    }

    @Test
    fun addsGoodsWithSkusBarcodesStockAndAPicture() {
        // Granted before the form opens, so the picture step below runs with camera and storage
        // permissions already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // A custom category with a unique name is created on the server, so the custom-category
        // picker lists it.
        val shelf = "货架" + System.nanoTime().toString().takeLast(6)
        SalesFixture.call("POST", "/v2/products/goods-cat/addGoodsCat", JsonObject().apply { addProperty("goodscatName", shelf) })
        val add = addForm()
        tap(add, "自定义分类")
        val custom = follow(add, SelectCustomCategoryActivity::class.java)
        tap(custom, shelf)
        back(custom, add)
        // Two colours and one size make two SKUs, 红色,M and 黑色,M, which the barcode screen must
        // list as two rows.
        pickValues(add, "颜色", "红色", "黑色")
        pickValues(add, "尺码", "M")

        tap(add, "规格条码")
        val codes = follow(add, SettingSkuBarCodeActivity::class.java)
        // Two distinct 13-character barcodes, prefixed 69 and 68, typed into the rows in the order
        // shown. The final check pairs them with the SKUs sorted by property text, where 红色,M
        // sorts before 黑色,M.
        val barcodes = listOf("69" + System.nanoTime().toString().takeLast(11), "68" + System.nanoTime().toString().takeLast(11))
        val rv = codes.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("a row per SKU") { rows(rv).size == 2 }
        rows(rv).forEachIndexed { i, row -> type(row.findViewById(R.id.sku_bar_code), barcodes[i]) }
        tap(codes, "确定")
        back(codes, add)

        tap(add, "期初库存")
        val stock = follow(add, SettingInitStockActivity::class.java)
        tap(stock, "批量设置")
        val batch = ShadowDialog.getLatestDialog().window!!.decorView
        // The batch dialog's add-or-subtract control holds its text field as its second child. The
        // 5 typed there is applied to every SKU, so both end with stock 5.
        type(batch.findViewById<ViewGroup>(R.id.addOrSubView).getChildAt(1) as EditText, "5")
        tap(batch, "确定")
        tap(stock, "确定")
        back(stock, add)

        // The picture's path is given to Matisse before the add tile is tapped. The picker screen
        // is then only followed and its result passed back.
        Matisse.handPicks(listOf(picture().path))
        tap(add, "+\n添加图片")
        back(follow(add, MatisseActivity::class.java), add)
        val tiles = add.findViewById<RecyclerView>(R.id.product_picture)
        waitFor("the picture shows beside the add tile") { tiles.adapter!!.itemCount == 2 }
        // There are two tiles: the picture, whose delete button shows, and the add tile, whose
        // delete button does not.
        assertEquals(listOf(true, false), rows(tiles).map { it.findViewById<View>(R.id.delete_ib).isShown })

        // The first save is refused with a toast because the name is empty. The same form is then
        // filled in and saved again.
        tap(add, "保存")
        assertEquals("商品名称不能为空", ShadowToast.getTextOfLatestToast())
        val newName = "新增$name"
        type(add.findViewById(R.id.product_name), newName)
        type(add.findViewById(R.id.purchase_price_number), "30")
        type(add.findViewById(R.id.sale_price_number), "59")
        tap(add, "保存")
        // On success the form finishes and starts the success page with goods_code.
        waitFor("the form closes") { add.isFinishing }
        val done = shadowOf(add).nextStartedActivity
        assertEquals(AddGoodsSuccessActivity::class.java.name, done.component?.className)
        val goods = detail(done.getStringExtra("goods_code")!!).result!!
        assertEquals(newName, goods.goodsName)
        assertEquals(shelf, goods.goodscatName)
        assertTrue("the article number is generated", !goods.articlenumber.isNullOrEmpty())
        assertEquals(1, goods.pictureList?.size)
        // SKUs are sorted by their property text, so the pairing does not depend on the order the
        // server returns.
        assertEquals(listOf("红色,M" to barcodes[0], "黑色,M" to barcodes[1]),
            goods.goodsSkuVOList!!.map { it.propstring to it.barcode }.sortedBy { it.first })
        assertEquals(listOf(5, 5), goods.goodsSkuVOList!!.map { it.stock })
    }

    @Test
    fun categoryWithoutPropertiesClearsThePreviousOnes() {
        // addForm picks 衬衫, whose properties fill mView. showProperties is then called with an
        // empty list, the answer a category without properties gives.
        val add = addForm() as AddGoodsActivity
        val specs = add.findViewById<ViewGroup>(R.id.mView)
        waitFor("the category's properties show") { specs.childCount > 0 }
        add.showProperties(arrayListOf())
        // The spec container and the other-parameter container must both be empty.
        assertEquals(0, specs.childCount + add.findViewById<ViewGroup>(R.id.mViewOtherParam).childCount)
    }

    @Test
    fun valuePickerAddsAValue() {
        val form = addForm()
        tap(form, "颜色")
        val picker = follow(form, SelectGoodsPropertyActivity::class.java)
        // The picker's add entry opens the add-value form. After that form closes, the new value
        // is listed in the picker and can be ticked.
        tap(picker, "+ 添加")
        val add = follow(picker, AddGoodsPropertyActivity::class.java)
        val value = "藏青" + System.nanoTime().toString().takeLast(4)
        type(add.findViewById(R.id.et_property_name), value)
        tap(add, "保存")
        back(add, picker)
        tap(picker, value)
        tap(picker, "确定")
        // The picker's result intent carries the ticked values under the key property. Only the
        // new value was ticked.
        val picked = shadowOf(picker).resultIntent.getParcelableArrayListExtra<PropertyValue>("property")!!
        assertEquals(listOf(value), picked.map { it.propvName })
    }

    @Test
    fun successPageOpensTheDetailAndItsPictureInTheViewer() {
        // Goods with four SKUs of stock 3 each and one picture, made through specGoods.
        val code = specGoods("图片$name", stock = 3)
        // The success page is opened directly with the code, the way the add form starts it.
        val done = Robolectric.buildActivity(AddGoodsSuccessActivity::class.java, Intent().putExtra("goods_code", code)).setup().get()
        tap(done, "查看详情")
        val screen = follow(done, GoodsDetailActivity::class.java)
        waitFor("the detail shows the goods") { screen.findViewById<TextView>(R.id.tv_goods_name).text.toString() == "图片$name" }
        // the second tab (stock per SKU)
        ((screen.findViewById<ViewGroup>(R.id.commonTabLayout)).getChildAt(0) as ViewGroup).getChildAt(1).performClick()
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.llStock).visibility)
        val skus = screen.findViewById<RecyclerView>(R.id.rvStock)
        // Only rows whose first column contains a comma are SKU rows. Their names are compared,
        // then their stock column, which must read 3 on all four.
        assertEquals(listOf("红色,S", "红色,M", "黑色,S", "黑色,M").sorted(), names(skus, R.id.tv_1).filter { it.contains(",") }.sorted())
        assertEquals(listOf("3", "3", "3", "3"), rows(skus).mapNotNull { row ->
            row.findViewById<TextView>(R.id.tv_1)?.text?.takeIf { it.contains(",") }?.let { row.findViewById<TextView>(R.id.tv_3).text.toString() } })
        val pictures = screen.findViewById<RecyclerView>(R.id.rv_image_list)
        // The picture loads asynchronously. The wait ends once the view holds a bitmap that was
        // not made from the no_picture placeholder.
        waitFor("the picture loads in place of the placeholder") {
            val shown = rows(pictures)[0].findViewById<android.widget.ImageView>(R.id.goods_info_image_view).drawable
            shown is android.graphics.drawable.BitmapDrawable && shadowOf(shown).createdFromResId != R.mipmap.no_picture
        }
        rows(pictures)[0].performClick()
        val viewer = follow(screen, PhotoViewerActivity::class.java)
        waitFor("the viewer shows the picture") { viewer.findViewById<View>(R.id.pb_loading).visibility == View.GONE }
        // The viewer's load-failure text must not be the latest toast.
        assertTrue(ShadowToast.getTextOfLatestToast() != "原图加载失败")
    }

    @Test
    fun homeSearchFindsTheGoodsAndOpensItsDetail() {
        val screen = Robolectric.buildActivity(HomeSearchActivity::class.java).setup().get()
        val box = screen.findViewById<EditTextField>(R.id.goods_search)
        box.setText(name)
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val rv = screen.findViewById<RecyclerView>(R.id.rv_search_result)
        waitFor("the search lists the goods") { rv.adapter != null && names(rv, R.id.tv_search_result_goods_name) == listOf(name) }
        // Once results show, the search history list must be hidden.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.rv_search_history).visibility)
        rows(rv)[0].performClick()
        val started = shadowOf(screen).nextStartedActivity
        assertEquals(GoodsDetailActivity::class.java.name, started.component?.className)
        assertEquals(goodsCode, started.getStringExtra("goods_code"))
    }

    @Test
    fun homeSearchOpenedWithAScannedOrderKeepsTheNextSearchTyped() {
        val goods = SalesFixture.addGoods("单$name", stock = 5)
        // Two sales of one unit each, read back for their order numbers. One is opened as a scan
        // and the other is typed afterwards.
        val (scanned, typed) = List(2) { SalesFixture.call("GET", "/v2/sale/${SalesFixture.sell(goods, 1)}")!!.asJsonObject["orderNum"].asString }
        val screen = Robolectric.buildActivity(HomeSearchActivity::class.java, Intent().putExtra("scan_code", scanned)).setup().get()
        val box = screen.findViewById<EditTextField>(R.id.goods_search)
        val rv = screen.findViewById<RecyclerView>(R.id.rv_search_result)
        // Opened with scan_code, the screen puts the scanned number in the box and lists its
        // result.
        waitFor("the scanned order is listed") { rv.adapter != null && box.text.toString() == scanned }
        box.setText(typed)
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitFor("the typed order is listed") { rv.adapter != null }
        // After the typed search, the box must still hold the typed number rather than the scanned
        // one.
        assertEquals(typed, box.text.toString())
    }

    @Test
    fun detailShowsTheGoods() {
        val screen = Robolectric.buildActivity(GoodsDetailActivity::class.java, Intent().putExtra("goods_code", goodsCode)).setup().get()
        waitFor("the detail shows the goods' name") { screen.findViewById<TextView>(R.id.tv_goods_name).text.toString() == name }
    }

    private fun deleteFromDetail(code: String, goodsName: String): Activity {
        // Opens the detail and waits for its name, then deletes through the top-right popup and
        // its confirm dialog. The screen is returned so the caller can check whether it closed.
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
        // The setup goods holds stock 2, so the server refuses the delete, the detail stays open
        // and the goods is still listed.
        val stocked = deleteFromDetail(goodsCode, name)
        waitFor("the server refuses while stock remains") { ShadowToast.getTextOfLatestToast()?.contains("还有库存") == true }
        assertTrue(!stocked.isFinishing && listedByName(name).isNotEmpty())

        val emptyName = "空$name"
        // A goods with stock 0 is deleted, and its detail closes.
        val empty = SalesFixture.addGoods(emptyName, stock = 0).goodsCode!!
        val screen = deleteFromDetail(empty, emptyName)
        waitFor("the detail closes after the delete") { screen.isFinishing }
        assertTrue(listedByName(emptyName).isEmpty())
    }

    @Test
    fun editChangesNameAndPriceOfGoodsHoldingStock() {
        // Goods with four SKUs of stock 2 each.
        val code = specGoods("编辑$name", stock = 2)
        val screen = Robolectric.buildActivity(GoodsDetailActivity::class.java, Intent().putExtra("goods_code", code)).setup().get()
        waitFor("the detail is loaded") { screen.findViewById<TextView>(R.id.tv_goods_name).text.toString() == "编辑$name" }
        tap(screen, "编辑")
        val edit = follow(screen, EditGoodsActivity::class.java)
        // The form fills asynchronously, and a non-empty price field shows it has loaded.
        waitFor("the form is filled") { edit.findViewById<EditTextField>(R.id.sale_price_edit).text.toString().isNotEmpty() }
        type(edit.findViewById(R.id.goods_name_text), "改名$name")
        type(edit.findViewById(R.id.sale_price_edit), "88")
        tap(edit, "保存")
        waitFor("the form closes") { edit.isFinishing }
        // Saving starts the detail again as well as closing the form.
        val shown = follow(edit, GoodsDetailActivity::class.java)
        // one detail at a time (it reloads in onNewIntent), so back from it shows no stale detail
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, screen.packageManager.getActivityInfo(screen.componentName, 0).launchMode)
        waitFor("the detail shows the new name") { shown.findViewById<TextView>(R.id.tv_goods_name).text.toString() == "改名$name" }
        val goods = detail(code).result!!
        assertEquals(88.0, goods.retailPrice!!, 0.001)
        // Editing the name and price leaves the stock of each of the four SKUs at 2.
        assertEquals(listOf(2, 2, 2, 2), goods.goodsSkuVOList!!.map { it.stock })
    }

    @Test
    fun customCategoryFormAddsAndRenamesACategory() {
        val catName = "分类" + System.nanoTime().toString().takeLast(6)
        val add = Robolectric.buildActivity(AddCustomCategoryActivity::class.java).setup().get()
        add.findViewById<EditText>(R.id.category_name_edit).setText(catName)
        add.findViewById<View>(R.id.define_btn).performClick()
        waitFor("the form closes after the add") { add.isFinishing }
        // Reads the whole category list from the server each time it is called.
        val tree = { JxcRepository.instance.getCategoryList(mapOf<String, Any>()).blockingFirst().result!! }
        val made = tree().firstOrNull { it.goodsCategoryName == catName }
        assertNotNull("the server has the new category", made)

        // Opened with custom_category, the same form renames instead of adding. The id found above
        // identifies the category afterwards.
        val edit = Robolectric.buildActivity(AddCustomCategoryActivity::class.java,
            Intent().putExtra("custom_category", made)).setup().get()
        edit.findViewById<EditText>(R.id.category_name_edit).setText("新$catName")
        edit.findViewById<View>(R.id.define_btn).performClick()
        waitFor("the form closes after the rename") { edit.isFinishing }
        assertEquals("新$catName", tree().first { it.id == made!!.id }.goodsCategoryName)
    }

    @Test
    fun customCategoryHoldingASubcategoryIsNotDeleted() {
        val catName = "男装" + System.nanoTime().toString().takeLast(6)
        // A top-level category is made with an empty parentId, then a child 夏装 under it, both
        // through the repository.
        JxcRepository.instance.addGoodsCategory(mapOf("goodscatName" to catName, "parentId" to "")).blockingFirst()
        val parent = JxcRepository.instance.getCategoryList(mapOf<String, Any>()).blockingFirst().result!!.first { it.goodsCategoryName == catName }
        JxcRepository.instance.addGoodsCategory(mapOf("goodscatName" to "夏装", "parentId" to parent.id)).blockingFirst()
        val screen = Robolectric.buildActivity(SelectCustomCategoryActivity::class.java).setup().get()
        val rv = screen.findViewById<RecyclerView>(R.id.rvCustomCategory)
        waitFor("the list shows the category") { catName in names(rv, R.id.tvCategoryName) }
        // The names shown before the delete tap, compared afterwards to show the refusal removed
        // nothing from the list.
        val shown = names(rv, R.id.tvCategoryName)
        rows(rv).first { it.findViewById<TextView>(R.id.tvCategoryName).text.toString() == catName }.findViewById<View>(R.id.delete_text).performClick()
        waitFor("the server's refusal shows") { ShadowToast.getTextOfLatestToast() == "请先删除子分类" }
        assertEquals(shown, names(rv, R.id.tvCategoryName))
    }
}
