/*
 * Checks the two supplier picker screens against the test server. Each test creates suppliers
 * through SalesFixture.call, with names ending in a per-run number and one of them disabled. It
 * then starts a picker with a Supplier extra, waits for the first load and searches that number.
 * Finally it lays out the rows, taps one and reads the Supplier the screen finished with.
 */
package com.melbebex.android.jxc.stock

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.supplier.Supplier
import com.melbebex.android.jxc.stock.common.FilterSelectSupplierActivity
import com.melbebex.android.jxc.stock.purchase.ui.SelectSupplierActivity
import com.melbebex.android.jxc.stock.sale.SalesFixture
import com.melbebex.jxc.library.view.EditTextField
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The two supplier pickers, started as a purchase or filter screen would start them (the supplier chosen
 * so far as "supplier"): they list the enabled suppliers from the server, search them, and hand the
 * tapped one back as "supplier".
 */
@RunWith(RobolectricTestRunner::class)
class SupplierPickerScreensTest {

    /**
     * Creates a supplier and returns its server id. A status of 0 then disables it with a second
     * call; any other status leaves it as created.
     */
    private fun addSupplier(name: String, status: Int = 1): String {
        val id = SalesFixture.call("POST", "/v2/supplier/supplier", JsonObject().apply { addProperty("supplierName", name) })!!
            .asJsonObject["id"].asString
        if (status == 0) SalesFixture.call("PUT", "/v2/supplier/updateStatus", JsonObject().apply { addProperty("id", id); addProperty("status", 0) })
        return id
    }

    /** The rows on screen (laid out), each as its name view. */
    private fun rows(list: RecyclerView, textId: Int): List<TextView> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        // childCount counts only the rows attached after layout, so at most one screenful of rows
        // is returned.
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(textId) }
    }

    /** Waits for the first list, then searches [text]. */
    private fun search(screen: Activity, list: RecyclerView, text: String) {
        // takeIf turns an empty list into null, which keeps await polling until the first page has
        // loaded. The search is sent only after that.
        SalesFixture.await { list.adapter?.itemCount?.takeIf { it > 0 } }
        testsupport.Server.settle()
        val box = screen.findViewById<EditTextField>(R.id.search_edit)
        box.setText(text)
        // Sends the search as the keyboard's search action on the box.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }

    /**
     * Starts the picker with the current choice under "supplier", as the calling screens pass it.
     */
    private fun <T : Activity> start(type: Class<T>, chosen: Supplier): T = Robolectric.buildActivity(type,
        Intent(RuntimeEnvironment.getApplication(), type).putExtra("supplier", chosen)).setup().get()

    /**
     * Fails unless the screen set RESULT_OK, then reads the Supplier stored under "supplier"; the
     * !! fails if there is none.
     */
    private fun picked(screen: Activity): Supplier {
        val result = shadowOf(screen)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        return result.resultIntent.getParcelableExtra("supplier")!!
    }

    @Test
    fun selectSupplierListsTheEnabledAndHandsThePickBack() {
        SalesFixture.login()
        // The suffix keeps this run's names apart from suppliers that earlier runs left on the
        // server. Searching for it narrows the list to this run's suppliers.
        val n = System.nanoTime() % 100_000
        val first = addSupplier("甲$n")
        addSupplier("乙$n")
        addSupplier("丙$n", status = 0)
        val screen = start(SelectSupplierActivity::class.java, Supplier(first, "甲$n"))
        val list = screen.findViewById<RecyclerView>(R.id.supplier_recycler)
        search(screen, list, "$n")
        // Waits for exactly two rows, because the disabled supplier must not be listed.
        val names = SalesFixture.await { rows(list, R.id.supplier_name_text).takeIf { it.size == 2 } }
        assertEquals(setOf("甲$n", "乙$n"), names.map { it.text.toString() }.toSet())

        (names.first { it.text == "乙$n" }.parent as View).performClick()
        assertEquals("乙$n", picked(screen).supplierName)
    }

    @Test
    fun filterSelectSupplierListsAllAndTheEnabledAndHandsThePickBack() {
        SalesFixture.login()
        val n = System.nanoTime() % 100_000
        val id = addSupplier("丁$n")
        addSupplier("戊$n", status = 0)
        // Started with an empty Supplier as the current choice.
        val screen = start(FilterSelectSupplierActivity::class.java, Supplier())
        val list = screen.findViewById<RecyclerView>(R.id.supplier_recycler)
        search(screen, list, "$n")
        val names = SalesFixture.await { rows(list, R.id.tvTitle).takeIf { it.size == 2 } }
        // The filter picker lists a fixed first entry ahead of the suppliers, then only the
        // enabled supplier, in that order.
        assertEquals(listOf("全部", "丁$n"), names.map { it.text.toString() })

        (names[1].parent as View).performClick()
        // Checked by id against the supplier created above.
        assertEquals(id, picked(screen).id)
    }
}
