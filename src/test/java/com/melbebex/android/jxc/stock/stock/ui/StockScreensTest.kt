/*
 * Drives the stock activities under Robolectric against the server reached through SalesFixture.
 * Each test logs in, seeds goods or categories with server calls, builds an activity, then taps
 * and types as a user would and waits for the rows the server's answers produce. Screens that
 * start one another are built one at a time, and each child's result is handed back to its parent
 * with receiveResult, so a chain such as list, goods filter and category picker runs in that
 * order. Rows are read through rowTexts, which lays a list out at a fixed size and joins its
 * texts, and waitFor idles the main looper until a condition holds or fifteen seconds pass. Every
 * seeded name carries the tag suffix, so a test finds its own rows among goods left by other
 * tests, and the After hook releases any count lock between tests.
 */
package com.melbebex.android.jxc.stock.stock.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonArray
import com.flyco.tablayout.CommonTabLayout
import com.google.gson.JsonObject
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.User
import com.melbebex.android.jxc.bean.filter.InventoryHistoryFilter
import com.melbebex.android.jxc.cashregister.ui.CashRegisterSelectGoodsActivity
import com.melbebex.android.jxc.main.ScanningActivity
import com.melbebex.android.jxc.stock.common.CommonCategoryFilterActivity
import com.melbebex.android.jxc.stock.common.CommonGoodsFilterActivity
import com.melbebex.android.jxc.stock.common.FilterSelectSellerActivity
import com.melbebex.android.jxc.stock.purchase.ui.SelectGoodsActivity
import com.melbebex.android.jxc.stock.sale.SalesFixture
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.litepal.LitePal
import java.time.Duration

/** The stock screens against the replacement server: stock search, stock warning, a stock count and its history, the shared goods filter. */
@RunWith(RobolectricTestRunner::class)
class StockScreensTest {

    /**
     * Taken from the clock once per test instance, and JUnit makes a new instance for every test
     * method, so the names one test seeds usually differ from those of earlier tests; assertions
     * match rows by this suffix rather than by position in a list that older goods may also fill.
     */
    private val tag = (System.nanoTime() % 1000000).toString()

    /** A count left open by a failed test must not lock the stock of the next one. */
    @After
    fun unlockStock() {
        // Runs even when the test threw midway; the count screen takes the lock when it is set up
        // and, in these tests, lets it go only on pause and stop, which a failing test may never
        // reach.
        SalesFixture.call("DELETE", "/v2/stock/lock")
    }

    /**
     * Two goods are seeded with 7 and 3 in stock; the search for the first narrows the list to one
     * row, and both its stock cell and the screen's stock total read 7, no longer counting the
     * second goods' 3. The cost total is compared as formatted text, with currency sign and two
     * decimals.
     */
    @Test
    fun stockSearchListsGoodsWithTheirStockAndFindsByKeyword() {
        SalesFixture.login()
        SalesFixture.addGoods("查询甲$tag", 7)
        SalesFixture.addGoods("查询乙$tag", 3)
        val screen = Robolectric.buildActivity(StockSearchActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.rec_goods)
        // Waits on the second goods so that the first load has taken in both seeded goods before
        // the search narrows it.
        waitFor("the goods list") { rowTexts(list).any { "查询乙$tag" in it } }

        search(screen.findViewById(R.id.et_search), "查询甲$tag")
        waitFor("the search result") { rowTexts(list).size == 1 && "查询甲$tag" in rowTexts(list)[0] }
        val row = list.getChildAt(0)
        assertEquals("7", row.findViewById<TextView>(R.id.store_num).text.toString())
        // The totals are polled rather than read at once, since matching rows do not prove the
        // totals under them are updated; once the count reads 7, the cost total is checked as set.
        waitFor("the totals of the search") { screen.findViewById<TextView>(R.id.tv_store_goods_count).text.toString() == "7" }
        assertEquals("￥350.00", screen.findViewById<TextView>(R.id.tv_store_total_cost).text.toString())
    }

    /**
     * The scanned code is the goods' name here, so the scan alone narrows the list to 扫后甲. The
     * keyword typed afterwards must survive the settle that follows, which shows that nothing left
     * over from the scan writes its code back into the box.
     */
    @Test
    fun aKeywordSearchedAfterAScanStaysInTheSearchBox() {
        SalesFixture.login()
        SalesFixture.addGoods("扫后甲$tag", 2)
        SalesFixture.addGoods("扫后乙$tag", 3)
        val screen = Robolectric.buildActivity(StockSearchActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.rec_goods)
        val field = screen.findViewById<EditText>(R.id.et_search)
        // Lets earlier requests end so that the scan's refresh is not mixed with the first load.
        testsupport.Server.settle()
        // Granted before the tap; the scanner's start is then read from the shadow's started
        // activities and answered by hand with a scan_code extra.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        screen.findViewById<View>(R.id.scan_image_btn).performClick()
        val scanner = shadowOf(screen).nextStartedActivityForResult
        shadowOf(screen).receiveResult(scanner.intent, Activity.RESULT_OK, Intent().putExtra("scan_code", "扫后甲$tag"))
        waitFor("the scanned goods") { rowTexts(list).size == 1 && "扫后甲$tag" in rowTexts(list)[0] }

        // the box's text replaced by a keyword, searched from the keyboard
        search(field, "扫后乙$tag")
        waitFor("the searched goods") { rowTexts(list).size == 1 && "扫后乙$tag" in rowTexts(list)[0] }
        // Settles whatever the scan or the search left pending, so the box is checked after
        // everything that could still change it.
        testsupport.Server.settle()
        assertEquals("扫后乙$tag", field.text.toString())
    }

    /**
     * A minimum stock of 5 above a maximum of 1 makes the drawer refuse the filter with a toast.
     * The dates picked in the same drawer must not stick to later searches, or the search that
     * follows would not list 区间甲 with its total 4.
     */
    @Test
    fun aFilterRefusedForItsStockRangeLeavesItsDatesOut() {
        SalesFixture.login()
        SalesFixture.addGoods("区间甲$tag", 4)
        SalesFixture.addGoods("区间乙$tag", 3)
        val screen = Robolectric.buildActivity(StockSearchActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.rec_goods)
        // Both rows are counted by the shared 区间 prefix; the drawer opens only once both are
        // listed.
        waitFor("the goods list") { rowTexts(list).count { "区间" in it } == 2 }

        // a day of last year as both dates, and a lowest stock above the highest: refused
        testsupport.Server.settle()
        screen.findViewById<View>(R.id.menu_image_btn).performClick()
        // Both ends are turned back a year through the dialog's own wheel, as a user would, rather
        // than by setting the field's text.
        pickADayOfLastYear(screen.findViewById(R.id.start_date_text))
        pickADayOfLastYear(screen.findViewById(R.id.end_date_text))
        screen.findViewById<EditText>(R.id.et_stock_min).setText("5")
        screen.findViewById<EditText>(R.id.et_stock_max).setText("1")
        screen.findViewById<View>(R.id.define_filter_btn).performClick()
        assertEquals("最低值不能大于最高值", ShadowToast.getTextOfLatestToast())

        // the next search is not held to last year
        search(screen.findViewById(R.id.et_search), "区间甲$tag")
        waitFor("the goods of this year") { rowTexts(list).size == 1 && "区间甲$tag" in rowTexts(list)[0] }
        waitFor("its stock total") { screen.findViewById<TextView>(R.id.tv_store_goods_count).text.toString() == "4" }
    }

    /** Opens the date picker of the field, turns its year back by one and confirms. */
    private fun pickADayOfLastYear(field: View) {
        // The click opens a dialog, and ShadowDialog's latest dialog is taken to be that one.
        field.performClick()
        val picker = ShadowDialog.getLatestDialog()
        // The !! fails the test when the dialog holds no NumberPicker at all.
        val year = firstWheel(picker.window!!.decorView)!!
        year.value = year.value - 1
        // The confirm button is found by its view tag, not by an id.
        picker.window!!.decorView.findViewWithTag<View>("submit").performClick()
    }

    /**
     * Depth-first: a NumberPicker answers itself, a group answers the first of its children, in
     * child order, that yields one, and any other view answers null.
     */
    private fun firstWheel(v: View): NumberPicker? = v as? NumberPicker
        ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { firstWheel(g.getChildAt(it)) } }

    /**
     * The locally stored user decides what this screen may show. With the logged-in user saved
     * again without the 库存总成本 authority, the cost total must read *** instead of an amount.
     */
    @Test
    fun costTotalIsMaskedWithoutItsAuthority() {
        val user = SalesFixture.login()
        // Clearing first leaves a single stored User, the copy saved next, so no older row that
        // still carries the authority remains.
        LitePal.deleteAll(User::class.java)
        // authList must be non-null here; the filter drops every entry equal to 库存总成本 and keeps
        // the rest in order.
        user.copy(authList = user.authList!!.filter { it != "库存总成本" }).save()
        val screen = Robolectric.buildActivity(StockSearchActivity::class.java).setup().get()
        waitFor("the masked cost total") { screen.findViewById<TextView>(R.id.tv_store_total_cost).text.toString() == "***" }
    }

    /**
     * One goods is seeded through SalesFixture with stock 2 and one in category FZ0301 with stock
     * 4, so the search for 分类 lists both with a total of 2 + 4 = 6, and the category picked in the
     * panel leaves the shoe's 4 alone.
     */
    @Test
    fun stockSearchFiltersByTheCategoryTappedInItsPanel() {
        SalesFixture.login()
        SalesFixture.addGoods("分类衫$tag", 2)
        addGoodsWithLimit("分类鞋$tag", stock = 4, lower = 0, category = "FZ0301")
        val screen = Robolectric.buildActivity(StockSearchActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.rec_goods)
        search(screen.findViewById(R.id.et_search), "分类")
        // Matched by tag rather than by keyword, since 分类 can also list goods seeded by other
        // runs.
        waitFor("both goods") { rowTexts(list).count { tag in it } == 2 }
        waitFor("the totals of both") { screen.findViewById<TextView>(R.id.tv_store_goods_count).text.toString() == "6" }

        testsupport.Server.settle()
        // Opens the category panel; its tree is a RecyclerView on the same screen, so no child
        // activity is built.
        screen.findViewById<View>(R.id.filter_text).performClick()
        val tree = screen.findViewById<RecyclerView>(R.id.category_recycler)
        // Parent first, then child: each row is waited for in the tree before it is tapped.
        tapCategory(tree, "鞋靴")
        tapCategory(tree, "运动鞋")
        // Advances the main looper 300 ms so that work posted by the taps has run before
        // confirming.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        screen.findViewById<View>(R.id.define_cate_btn).performClick()
        waitFor("the shoes alone") { rowTexts(list).count { tag in it } == 1 && rowTexts(list).any { "分类鞋$tag" in it } }
        waitFor("the totals of the category") { screen.findViewById<TextView>(R.id.tv_store_goods_count).text.toString() == "4" }
    }

    /**
     * Stock 2 under its lower limit of 5 qualifies, and stock 9 over the same limit does not, so
     * only 预警低 may be listed, and its row shows stock 2 beside limit 5.
     */
    @Test
    fun stockWarningListsOnlyGoodsUnderTheirLowerLimit() {
        SalesFixture.login()
        addGoodsWithLimit("预警低$tag", stock = 2, lower = 5)
        addGoodsWithLimit("预警够$tag", stock = 9, lower = 5)
        val screen = Robolectric.buildActivity(StockWarningActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.stockWarningList)
        waitFor("the warning list") { rowTexts(list).any { "预警低$tag" in it } }

        // The 预警 keyword matches both seeded names, so the absence of 预警够 in the result comes from
        // the warning rule, not from the search.
        search(screen.findViewById(R.id.searchEditView), "预警")
        waitFor("the search result") { rowTexts(list).any { "预警低$tag" in it } }
        assertFalse(rowTexts(list).any { "预警够$tag" in it })
        // The row index is found by its text, since warned goods from other runs may come before
        // it.
        val row = list.getChildAt(rowTexts(list).indexOfFirst { "预警低$tag" in it })
        assertEquals("2", row.findViewById<TextView>(R.id.store_num).text.toString())
        assertEquals("5", row.findViewById<TextView>(R.id.floor_stock).text.toString())
    }

    /**
     * The drawer is used twice: first the system path 鞋靴 then 运动鞋, which must leave the shoes
     * alone; then, after clearing, the custom category 男装 on the second tab, which must leave the
     * shirt alone. Both goods are warned, at stock 1 under a limit of 5, so only the category
     * decides which row shows.
     */
    @Test
    fun stockWarningDrawerFiltersByASystemAndByACustomCategory() {
        SalesFixture.login()
        val menswear = addCustomCategory("男装$tag")
        addGoodsWithLimit("预警鞋$tag", stock = 1, lower = 5, category = "FZ0301")
        addGoodsWithLimit("预警衫$tag", stock = 1, lower = 5, custom = menswear)
        val screen = Robolectric.buildActivity(StockWarningActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.stockWarningList)
        // Searching by the tag alone lists this test's two goods.
        search(screen.findViewById(R.id.searchEditView), tag)
        waitFor("both goods") { rowTexts(list).count { tag in it } == 2 }

        testsupport.Server.settle()
        screen.findViewById<View>(R.id.filter_text).performClick()
        val tabs = screen.findViewById<CommonTabLayout>(R.id.tabLayout)
        for (i in 0 until tabs.tabCount) assertNotEquals(Color.WHITE, tabs.getTitleView(i).currentTextColor)
        tapCategory(screen.findViewById(R.id.categoryListView), "鞋靴")
        tapCategory(screen.findViewById(R.id.categoryListView), "运动鞋")
        screen.findViewById<View>(R.id.define_cate_btn).performClick()
        waitFor("the shoes alone") { rowTexts(list).count { tag in it } == 1 && rowTexts(list).any { "预警鞋$tag" in it } }

        testsupport.Server.settle()
        // The system pick is cleared before the custom tab is chosen, so the final list is shaped
        // by 男装 alone.
        screen.findViewById<View>(R.id.clear_cate_text).performClick()
        testsupport.Server.settle()
        ((tabs.getChildAt(0) as ViewGroup).getChildAt(1)).performClick()
        // The tap just above, on child 1 of the tab strip's first child, switched the drawer to
        // its custom category list.
        tapCategory(screen.findViewById(R.id.customCateListView), "男装$tag")
        Thread.sleep(600) // the button takes one tap per half second
        screen.findViewById<View>(R.id.define_cate_btn).performClick()
        waitFor("the shirt alone") { rowTexts(list).count { tag in it } == 1 && rowTexts(list).any { "预警衫$tag" in it } }
    }

    /**
     * Runs the shared custom-then-system check on the cash register's goods picker, whose list is
     * rv_goods_list. The jeans sit in category FZ0201 and the shirt in a new custom category.
     */
    @Test
    fun goodsFilterFindsACustomCategoryThenASystemOne() {
        SalesFixture.login()
        addGoodsWithLimit("纯棉T恤$tag", stock = 3, lower = 0, custom = addCustomCategory("男装$tag"))
        addGoodsWithLimit("直筒牛仔裤$tag", stock = 3, lower = 0, category = "FZ0201")
        val select = Robolectric.buildActivity(CashRegisterSelectGoodsActivity::class.java).setup().get()
        filterByCustomThenSystemCategory(select, select.findViewById(R.id.rv_goods_list))
    }

    /**
     * The same two goods are seeded on the purchase goods picker. After the shared check leaves
     * the jeans alone, the filter is reopened and confirmed without touching 分类, and the list must
     * still show the jeans alone.
     */
    @Test
    fun purchasePickerSwitchesTheCategoryKindAndKeepsItWhenTheFilterIsConfirmedUntouched() {
        SalesFixture.login()
        addGoodsWithLimit("纯棉T恤$tag", stock = 3, lower = 0, custom = addCustomCategory("男装$tag"))
        addGoodsWithLimit("直筒牛仔裤$tag", stock = 3, lower = 0, category = "FZ0201")
        val select = Robolectric.buildActivity(SelectGoodsActivity::class.java).setup().get()
        val list = select.findViewById<RecyclerView>(R.id.rv_goods)
        filterByCustomThenSystemCategory(select, list)
        // Kept as a lambda so that waitFor reads the rows again on every poll.
        val jeansAlone = { rowTexts(list).any { "直筒牛仔裤$tag" in it } && rowTexts(list).none { "纯棉T恤$tag" in it } }

        // the filter opened again and confirmed with 分类 untouched sends the one code as both kinds
        Thread.sleep(600)
        // With no tab given, filterBy only opens the goods filter and confirms it.
        filterBy(select)
        testsupport.Server.settle()
        waitFor("the system category's goods after the untouched filter", jeansAlone)
    }

    /**
     * On [select], whose [list] holds 纯棉T恤 in the custom category 男装 and 直筒牛仔裤 in the system one 牛仔裤: filtered by
     * the custom category, it lists the shirt alone; by the system one next, the custom pick is dropped, not combined.
     */
    private fun filterByCustomThenSystemCategory(select: Activity, list: RecyclerView) {
        // Any row shows that the first load has arrived before the first filter is applied.
        waitFor("the goods") { rowTexts(list).isNotEmpty() }
        filterBy(select, 1, R.id.customCategoryRecycler, "男装$tag")
        waitFor("the custom category's goods") { rowTexts(list).size == 1 && "纯棉T恤$tag" in rowTexts(list)[0] }
        Thread.sleep(600) // the button takes one tap per half second
        filterBy(select, 0, R.id.categoryRecycler, "下装", "牛仔裤")
        waitFor("the system category's goods") { rowTexts(list).any { "直筒牛仔裤$tag" in it } && rowTexts(list).none { "纯棉T恤$tag" in it } }
    }

    /**
     * Opens [select]'s goods filter, picks the category at [path] on the picker's tab [tab] (0 系统类目, 1 自定义分类;
     * none: 分类 is left untouched) and confirms.
     */
    private fun filterBy(select: Activity, tab: Int? = null, tree: Int = 0, vararg path: String) {
        // Lets pending requests end before the filter opens.
        testsupport.Server.settle()
        select.findViewById<View>(R.id.filter_image_btn).performClick()
        // The filter is built from the very intent the picker started, so that intent's extras
        // reach the filter screen as they would in the app.
        val filterIntent = shadowOf(select).nextStartedActivityForResult.intent
        val filter = Robolectric.buildActivity(CommonGoodsFilterActivity::class.java, filterIntent).setup().get()
        if (tab != null) {
            filter.findViewById<View>(R.id.category_text).performClick()
            val pickIntent = shadowOf(filter).nextStartedActivityForResult.intent
            // The category picker is built the same way, from the intent the filter started.
            val pick = Robolectric.buildActivity(CommonCategoryFilterActivity::class.java, pickIntent).setup().get()
            ((pick.findViewById<CommonTabLayout>(R.id.categoryTabLayout).getChildAt(0) as ViewGroup).getChildAt(tab)).performClick()
            // Each name in path is tapped in order in the view whose id is tree, so a parent is
            // tapped before its child is waited for.
            path.forEach { tapCategory(pick.findViewById(tree), it) }
            // The picker's result intent is delivered to the filter as RESULT_OK, standing in for
            // the picker finishing.
            shadowOf(filter).receiveResult(pickIntent, Activity.RESULT_OK, shadowOf(pick).resultIntent)
        }
        // Confirming sets the filter's result intent, which the next line hands to the goods
        // picker that started it.
        filter.findViewById<View>(R.id.define_filter_btn).performClick()
        shadowOf(select).receiveResult(filterIntent, Activity.RESULT_OK, shadowOf(filter).resultIntent)
    }

    /**
     * The goods is counted at 8 against a stock of 5. The success screen then shows 5 before, 8
     * after and a surplus of 8 − 5 = 3, and the history detail joins the two as 5/8 with the 盘盈
     * label.
     */
    @Test
    fun stockCountPicksCountsAndSubmitsAndTheHistoryListsIt() {
        SalesFixture.login()
        val goods = SalesFixture.addGoods("盘点甲$tag", 5)
        // The controller is kept, not just the activity, so that the test can pause and stop it
        // later and release the lock.
        val count = Robolectric.buildActivity(StockInventoryActivity::class.java).setup()
        // Setting the screen up takes the server's stock lock; the test waits until the server
        // reports it.
        waitFor("the stock lock") { !stockUnlocked() }

        // pick the goods and count 8 on the pick screen
        count.get().findViewById<View>(R.id.select_goods_layout).performClick()
        val pickIntent = shadowOf(count.get()).nextStartedActivityForResult
        val pick = Robolectric.buildActivity(StockInventorySelectActivity::class.java, pickIntent.intent).setup().get()
        val goodsList = pick.findViewById<RecyclerView>(R.id.recycler_view)
        search(pick.findViewById(R.id.et_key_word), "盘点甲$tag")
        waitFor("the goods to count") { rowTexts(goodsList).size == 1 && "盘点甲$tag" in rowTexts(goodsList)[0] }
        // Tapping the only row opens the SKU count dialog that is typed into next.
        goodsList.getChildAt(0).performClick()
        typeCountInDialog(R.id.sku_recycler_view, "8")
        pick.findViewById<View>(R.id.define_btn).performClick()
        // The pick screen must finish with RESULT_OK before its result intent is passed on.
        assertEquals(Activity.RESULT_OK, shadowOf(pick).resultCode)
        shadowOf(count.get()).receiveResult(pickIntent.intent, Activity.RESULT_OK, shadowOf(pick).resultIntent)
        assertTrue(rowTexts(count.get().findViewById(R.id.rv_inventory_list))[0].contains("盘点甲$tag"))

        // submit: the stock becomes the counted number
        count.get().findViewById<EditText>(R.id.et_remark_text).setText("月末盘点$tag")
        count.get().findViewById<View>(R.id.define_btn).performClick()
        // The submit button asks for confirmation in a dialog, and its define_text confirms.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.define_text).performClick()
        // Peeked, not taken, so the same intent can be popped below to build the success screen.
        waitFor("the success screen") { shadowOf(count.get()).peekNextStartedActivity()?.component?.className == StockInventorySuccessActivity::class.java.name }
        // The server's stock is checked directly, apart from what the screen shows.
        assertEquals(8, SalesFixture.stockOf(goods.goodsId!!))
        val done = Robolectric.buildActivity(StockInventorySuccessActivity::class.java, shadowOf(count.get()).nextStartedActivity).setup().get()
        assertEquals(listOf("5", "8", "3"), listOf(R.id.preStockQty, R.id.afterStockQty, R.id.surplusQty).map { done.findViewById<TextView>(it).text.toString() })
        // Pausing and stopping the count screen lets the lock go; the history opens only after the
        // server reports the stock free.
        count.pause().stop()
        waitFor("the stock unlocked") { stockUnlocked() }

        // the history lists the count; its detail shows the line
        val history = Robolectric.buildActivity(StockInventoryHistoryActivity::class.java).setup().get()
        val bills = history.findViewById<RecyclerView>(R.id.inventoryHistoryRecyclerView)
        waitFor("the count in the history") { rowTexts(bills).any { "盘点甲$tag" in it } }
        // The row is found by its text, and clicking it starts the detail screen read next.
        bills.getChildAt(rowTexts(bills).indexOfFirst { "盘点甲$tag" in it }).performClick()
        val detailIntent = shadowOf(history).nextStartedActivity
        val detail = Robolectric.buildActivity(StockInventoryHisDetailActivity::class.java, detailIntent).setup().get()
        waitFor("the count's lines") { rowTexts(detail.findViewById(R.id.historyRecyclerView)).isNotEmpty() }
        assertEquals("月末盘点$tag", detail.findViewById<TextView>(R.id.remarksText).text.toString())
        val line = rowTexts(detail.findViewById(R.id.historyRecyclerView))[0]
        // The line is passed as the assertion message, so a failure prints what the row actually
        // said.
        assertTrue(line, "盘点甲$tag" in line && "5/8" in line && "盘盈" in line)
    }

    /**
     * The scan result carries the goods' first SKU code. Fed back after the lock's round trip, it
     * must open the count dialog on the count screen itself, whose SKU list is rv_goods_inventory,
     * and typing 3 makes the goods the first line.
     */
    @Test
    fun aScannedSkuCodeOpensItsCountDialogOnTheCountScreen() {
        SalesFixture.login()
        val goods = SalesFixture.addGoods("扫码盘点$tag", 4)
        val count = Robolectric.buildActivity(StockInventoryActivity::class.java).setup()
        waitFor("the stock lock") { !stockUnlocked() }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        count.get().findViewById<View>(R.id.scan_layout).performClick()
        val scanner = shadowOf(count.get()).nextStartedActivityForResult
        // The scan button must start the scanner activity, checked by its class name.
        assertEquals(ScanningActivity::class.java.name, scanner.intent.component!!.className)
        // the scanner covers the count: the lock is let go, and taken again on the way back
        count.pause().stop()
        waitFor("the stock unlocked") { stockUnlocked() }
        count.restart().resume()
        waitFor("the stock locked again") { !stockUnlocked() }
        // The first SKU's code, the same value countThroughServer sends as skuId.
        val code = goods.orderViewGoodsSkuVO!![0].goodsSkuCode
        shadowOf(count.get()).receiveResult(scanner.intent, Activity.RESULT_OK, Intent().putExtra("scan_code", code))
        typeCountInDialog(R.id.rv_goods_inventory, "3")
        assertTrue(rowTexts(count.get().findViewById(R.id.rv_inventory_list))[0].contains("扫码盘点$tag"))
        // Stopping the screen releases the lock before the After hook also asks the server to.
        count.pause().stop()
    }

    /**
     * Two counts are submitted straight to the server. The history filter then narrows them by
     * keyword, by a counter picked on its own screen and by the 今日 option, until 筛选盘点 is the one
     * row left.
     */
    @Test
    fun historyFilterTakesTheCounterTodayAndAKeywordByTaps() {
        SalesFixture.login()
        // Stock 3 is counted to 4 and to 2, one up by 1 and one down by 1, both submitted now and
        // so both of today.
        countThroughServer(SalesFixture.addGoods("筛选盘点$tag", 3), 4)
        countThroughServer(SalesFixture.addGoods("其余盘点$tag", 3), 2)
        val history = Robolectric.buildActivity(StockInventoryHistoryActivity::class.java).setup().get()
        val bills = history.findViewById<RecyclerView>(R.id.inventoryHistoryRecyclerView)
        waitFor("both counts") { rowTexts(bills).count { tag in it } == 2 }

        history.findViewById<View>(R.id.right_image_view2).performClick()
        val filterIntent = shadowOf(history).nextStartedActivityForResult.intent
        val filter = Robolectric.buildActivity(StockInventoryHistoryFilterActivity::class.java, filterIntent).setup().get()
        filter.findViewById<EditText>(R.id.et_search_stock_history).setText("筛选盘点$tag")
        // the counter: the picker lists 全部 and the store's users, a row is tapped on its content
        filter.findViewById<View>(R.id.select_inventory_person).performClick()
        val pickIntent = shadowOf(filter).nextStartedActivityForResult.intent
        val pick = Robolectric.buildActivity(FilterSelectSellerActivity::class.java, pickIntent).setup().get()
        val sellers = pick.findViewById<RecyclerView>(R.id.seller_recycler_view)
        // More than one row means the users have loaded after the 全部 row.
        waitFor("the store's users") { rowTexts(sellers).size > 1 }
        // Row 1 is the first user; its trimmed text is what the filter's counter field must show
        // after the pick.
        val counter = rowTexts(sellers)[1].trim()
        val row = sellers.getChildAt(1).findViewById<View>(R.id.content_layout)
        // rowTexts has just laid the list out; a zero height would mean the content layout takes
        // no space on screen.
        assertTrue(row.height > 0)
        row.performClick()
        shadowOf(filter).receiveResult(pickIntent, Activity.RESULT_OK, shadowOf(pick).resultIntent)
        assertEquals(counter, filter.findViewById<TextView>(R.id.select_inventory_person).text.toString())
        // 今日
        val options = filter.findViewById<RecyclerView>(R.id.rv_filter_options)
        // There are six options in all, and the one at index 1 is tapped.
        assertEquals(6, rowTexts(options).size)
        options.getChildAt(1).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        filter.findViewById<View>(R.id.define_text).performClick()
        // The filter's result goes back to the history screen, whose list must then narrow to one
        // count.
        shadowOf(history).receiveResult(filterIntent, Activity.RESULT_OK, shadowOf(filter).resultIntent)
        waitFor("the one count") { rowTexts(bills).size == 1 && "筛选盘点$tag" in rowTexts(bills)[0] }
    }

    /**
     * Option 5 opens its own date fields. Confirming with none filled must show the 请选择开始和结束时间。
     * toast and leave the filter screen open.
     */
    @Test
    fun historyFilterStaysOpenForAnOtherRangeWithoutDates() {
        SalesFixture.login()
        val intent = Intent(RuntimeEnvironment.getApplication(), StockInventoryHistoryFilterActivity::class.java)
            .putExtra("filter", InventoryHistoryFilter())
        val filter = Robolectric.buildActivity(StockInventoryHistoryFilterActivity::class.java, intent).setup().get()
        val options = filter.findViewById<RecyclerView>(R.id.rv_filter_options)
        // The result is discarded; the call only measures and lays the options out, so that
        // getChildAt(5) finds a view.
        rowTexts(options)
        options.getChildAt(5).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        // isShown needs the view and all its parents to be visible, so the date fields must be on
        // screen, not merely present.
        assertTrue(options.getChildAt(5).findViewById<View>(R.id.ll_date_plugin).isShown)
        filter.findViewById<View>(R.id.define_text).performClick()
        assertEquals("请选择开始和结束时间。", ShadowToast.getTextOfLatestToast())
        assertFalse(filter.isFinishing)
    }

    /** Counts the goods' first SKU to the given number through the server, as the count screen submits. */
    private fun countThroughServer(goods: com.melbebex.android.jxc.bean.goods.CommonGoodsDetail, qty: Int) {
        val line = JsonObject().apply {
            addProperty("productId", goods.goodsId)
            addProperty("skuId", goods.orderViewGoodsSkuVO!![0].goodsSkuCode)
            addProperty("afterQty", qty)
        }
        // The lines go in an array under inventoryDetailModel, one JsonObject each.
        SalesFixture.call("POST", "/v2/bills/inventoryBill/submitInventoryBill", JsonObject().apply {
            add("inventoryDetailModel", JsonArray().apply { add(line) })
        })
    }

    /** Taps the category row named name (before its swipe menu's words) in the panel's tree (its click target must have a size). */
    private fun tapCategory(tree: RecyclerView, name: String) {
        // Each row's text is trimmed and cut at its first space, so a name that itself holds a
        // space would never match.
        waitFor("the category $name") { rowTexts(tree).any { it.trim().substringBefore(" ") == name } }
        // category_layout is the row's tap target, and the click goes to it rather than to the row
        // view.
        val target = tree.getChildAt(rowTexts(tree).indexOfFirst { it.trim().substringBefore(" ") == name }).findViewById<View>(R.id.category_layout)
        target.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
    }

    /** The server's answer to "is the stock free of a count's lock". */
    private fun stockUnlocked(): Boolean = SalesFixture.call("GET", "/v2/stock/lock")!!.asBoolean

    /** Waits for the count dialog, types the count of its first SKU and confirms. */
    private fun typeCountInDialog(skuListId: Int, number: String) {
        // The dialog counts as ready only when it is showing and its SKU list has at least one
        // laid-out row; a missing list yields null, which is not true.
        waitFor("the count dialog") {
            val d = ShadowDialog.getLatestDialog()
            d != null && d.isShowing && d.findViewById<RecyclerView>(skuListId)?.let { rowTexts(it).isNotEmpty() } == true
        }
        val dialog = ShadowDialog.getLatestDialog()
        val row = dialog.findViewById<RecyclerView>(skuListId).getChildAt(0)
        // The count field is a group, and the first EditText among its direct children receives
        // the number.
        val field = row.findViewById<ViewGroup>(R.id.inventory_num_view)
        (0 until field.childCount).map { field.getChildAt(it) }.filterIsInstance<EditText>()[0].setText(number)
        dialog.findViewById<View>(R.id.pop_define_btn).performClick()
        // Confirming a valid count must close the dialog.
        assertFalse(dialog.isShowing)
    }

    /** A new custom category of that name; answers its code. */
    private fun addCustomCategory(name: String): String =
        SalesFixture.call("POST", "/v2/products/goods-cat/addGoodsCat", JsonObject().apply { addProperty("goodscatName", name) })!!
            .asJsonObject["goodscatCode"].asString

    /**
     * Seeds one goods through the server with cost 10, retail 20, lowerStock as its warning limit,
     * and one SKU that has an empty property string and the given stock. goodscatCode is sent only
     * when custom is given, so goods without it carry the system category alone.
     */
    private fun addGoodsWithLimit(name: String, stock: Int, lower: Int, category: String = "FZ0101", custom: String? = null) {
        val sku = JsonObject().apply { addProperty("propstring", ""); addProperty("stock", stock) }
        SalesFixture.call("POST", "/v2/products/goods/addGoods", JsonObject().apply {
            addProperty("goodsName", name)
            addProperty("costPrice", 10)
            addProperty("retailPrice", 20)
            addProperty("lowerStock", lower)
            addProperty("categoryCode", category)
            custom?.let { addProperty("goodscatCode", it) }
            add("skus", JsonArray().apply { add(sku) })
        })
    }

    /**
     * Public members of the companion, these helpers need no instance of the test.
     */
    companion object {
        /** Types the keyword and presses the keyboard's search key, once the list's refresh has come to rest. */
        fun search(field: EditText, keyword: String) {
            // Settling first keeps the answer to a refresh still running from arriving after the
            // search and replacing its rows.
            testsupport.Server.settle()
            field.setText(keyword)
            // onEditorAction passes the action to the field's OnEditorActionListener, as the
            // keyboard's search key would.
            field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        }

        /**
         * Polls until done is true, for at most 15,000 ms of wall time. Each round idles the main
         * looper 100 ms so that posted and delayed work runs, checks done, then sleeps 20 ms so
         * background threads can deliver server answers. On timeout it throws an AssertionError
         * naming what, as in "no the goods list".
         */
        fun waitFor(what: String, done: () -> Boolean) {
            val end = System.currentTimeMillis() + 15_000
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                if (done()) return
                Thread.sleep(20)
            }
            throw AssertionError("no $what")
        }

        /** The texts of each row the list shows, joined per row. */
        fun rowTexts(list: RecyclerView): List<String> {
            // Measured and laid out at 1080 × 1920 on each call, so the RecyclerView binds rows
            // for its current data; childCount then counts only the rows that fit that height, not
            // the whole adapter.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 1920)
            return (0 until list.childCount).map { texts(list.getChildAt(it)) }
        }

        /**
         * Depth-first: a TextView, EditText included, gives its text plus one space, a group joins
         * its children's results in order, and any other view gives nothing, so a row holding "A"
         * and "B" reads "A B ".
         */
        fun texts(v: View): String = when (v) {
            is TextView -> v.text.toString() + " "
            is ViewGroup -> (0 until v.childCount).joinToString("") { texts(v.getChildAt(it)) }
            else -> ""
        }

    }
}
