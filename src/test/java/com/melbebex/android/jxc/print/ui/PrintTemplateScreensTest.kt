/*
 * Exercises the print-template screens under Robolectric against the test server. Each receipt
 * test walks the five Receipt entries: openEditor taps the type's row in PrintModelActivity and
 * builds the editor from the intent that row started, and setRow drives one row's setting screen
 * and feeds its result back. The saved template is then read back through JxcRepository, and its
 * printConfig JSON is checked. The label tests go through openLabelEditor and
 * SelectPrintLabelSizeActivity instead. Toasts are global state, so a wait on the save toast must
 * not match one left by an earlier step; any paired Printer is unpaired after each test.
 */
package com.melbebex.android.jxc.print.ui

import android.app.Activity
import android.os.Looper
import android.view.View
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import api.JxcRepository
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.print.SalesOrderTemp
import com.melbebex.android.jxc.print.adapter.PrintModelListAdapter
import com.melbebex.android.jxc.print.adapter.SelectLabelSizeAdapter
import com.melbebex.android.jxc.stock.sale.SalesFixture
import android.content.Intent
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import com.google.gson.Gson
import org.robolectric.annotation.GraphicsMode
import testsupport.Printer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import testsupport.NewStore
import testsupport.Wait

/** Print templates: the list holds the default template of each print type; a goods label takes another size as its default. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PrintTemplateScreensTest {
    /** Per receipt type: its editor, the footer row, the first QR row and the sample order code its preview shows. */
    private class Receipt(val printType: Int, val editor: Class<out Activity>, val footer: Int, val qr: Int, val sample: String)

    /**
     * printType runs from 2 to 6. openEditor taps each type's list row at position printType - 1,
     * and footer and qr are row positions that also index the saved printArr.
     */
    private val receipts = listOf(
        Receipt(2, SalesOrderEditActivity::class.java, 21, 22, "XS202401010001"),
        Receipt(3, SalesOrderReturnEditActivity::class.java, 18, 19, "XT202401010001"),
        Receipt(4, PurchaseOrderEditActivity::class.java, 18, 19, "CG202401010001"),
        Receipt(5, PurchaseOrderReturnEditActivity::class.java, 18, 19, "CT202401010001"),
        Receipt(6, SalesExchangeOrderEditActivity::class.java, 35, 36, "HH202401010001"),
    )

    /**
     * Unpairs the printer after every test, so a test that connects one does not leave it paired
     * for the next.
     */
    @After
    fun tearDown() = Printer.unpair()

    /** Opens the editor of [r] from the template list, its rows laid out. */
    private fun openEditor(r: Receipt): Pair<Activity, RecyclerView> {
        val models = Robolectric.buildActivity(PrintModelActivity::class.java).setup().get()
        val list = models.findViewById<RecyclerView>(R.id.recycler_view)
        waitFor { (list.adapter?.itemCount ?: 0) > 0 }
        /**
         * Assumes the list is ordered by print type starting from 1; type 4, for instance, is
         * tapped at position 3. Laying the list out first gives that row a view holder to click.
         */
        laidOut(list).findViewHolderForAdapterPosition(r.printType - 1)!!.itemView.performClick()
        /**
         * The editor is built from the intent the list row started, so it receives whatever extras
         * the list put on it.
         */
        val edit = Robolectric.buildActivity(r.editor, shadowOf(models).nextStartedActivity).setup().get()
        val rows = recyclerIn(edit.window.decorView)!!
        /**
         * Waits until the QR row exists. Since footer is below qr for every receipt, the footer
         * row then exists too.
         */
        waitFor { (rows.adapter?.itemCount ?: 0) > r.qr }
        /**
         * The 30000-pixel height lets every row get a view holder.
         * findViewHolderForAdapterPosition gives null for a row that is not laid out, and the
         * callers' !! would then throw.
         */
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(30000, View.MeasureSpec.EXACTLY))
        rows.layout(0, 0, 1080, 30000)
        return edit to rows
    }

    /**
     * Depth-first search for the first RecyclerView in the tree; null if there is none.
     */
    private fun recyclerIn(v: View): RecyclerView? = when (v) {
        is RecyclerView -> v
        is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { recyclerIn(v.getChildAt(it)) }
        else -> null
    }

    /**
     * Same depth-first search as recyclerIn, here for the first SwitchCompat.
     */
    private fun switchIn(v: View): SwitchCompat? = when (v) {
        is SwitchCompat -> v
        is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { switchIn(v.getChildAt(it)) }
        else -> null
    }

    /**
     * Collects the text of every TextView below v in tree order, so a caller can test whether a
     * string appears anywhere in a row or on a screen.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** Taps [row]'s setting, lets [fill] fill the setting screen, saves it and hands its result to [edit]. */
    private fun <T : Activity> setRow(edit: Activity, rows: RecyclerView, row: Int, screen: Class<T>, fill: (T) -> Unit) {
        // The row's select_layout starts its setting screen for a result; the next line takes that
        // request from the editor's shadow.
        rows.findViewHolderForAdapterPosition(row)!!.itemView.findViewById<View>(R.id.select_layout).performClick()
        val request = shadowOf(edit).nextStartedActivityForResult
        // Fails early if the row opened a different screen from the one fill expects, for example
        // when the row index is off by one.
        assertEquals(screen.name, request.intent.component!!.className)
        val setting = Robolectric.buildActivity(screen, request.intent).setup().get()
        fill(setting)
        setting.findViewById<View>(R.id.save_button).performClick()
        // Hands the setting's result code and intent back to the editor as its activity result.
        // This is how the row gets its new value before the editor is saved.
        shadowOf(edit).receiveResult(request.intent, shadowOf(setting).resultCode, shadowOf(setting).resultIntent)
    }

    @Test
    fun eachReceiptEditorSavesItsFooterAndQrCodeAndShowsThemAgain() {
        SalesFixture.login()
        for (r in receipts) {
            val (edit, rows) = openEditor(r)
            // Each text carries the print type, so a value saved under one receipt type cannot
            // pass for another's.
            setRow(edit, rows, r.footer, SettingHeaderFooterActivity::class.java) { it.findViewById<EditText>(R.id.editText).setText("谢谢惠顾${r.printType}") }
            setRow(edit, rows, r.qr, SettingQRCodeActivity::class.java) {
                it.findViewById<EditText>(R.id.etContent).setText("https://shop.example/${r.printType}")
                it.findViewById<EditText>(R.id.etQrCodeDescription).setText("扫码关注")
            }
            edit.findViewById<View>(R.id.save_button).performClick()
            waitFor { ShadowToast.getTextOfLatestToast() == "模板保存成功" }
            assertEquals("模板保存成功", ShadowToast.getTextOfLatestToast())
            // Reset at the end of each pass, so the next receipt's wait cannot match this
            // receipt's toast.
            ShadowToast.reset()

            // Reads back this type's default template. Its printConfig JSON holds printArr,
            // indexed by the same positions as the editor rows.
            val saved = JxcRepository.getApi().getPrintModel(mutableMapOf("isDefault" to 1, "printType" to r.printType)).blockingFirst().result!!
            val arr = JsonParser.parseString(saved.printTemplateList!!.first()!!.printConfig).asJsonObject["printArr"].asJsonArray
            assertEquals("谢谢惠顾${r.printType}", arr[r.footer].asJsonObject["printContent"].asString)
            assertEquals("https://shop.example/${r.printType}", arr[r.qr].asJsonObject["printContent"].asString)
            assertEquals("扫码关注", arr[r.qr].asJsonObject["qrCodeDesc"].asString)

            // Opened again, the editor shows the footer text.
            val (_, again) = openEditor(r)
            assertTrue(r.editor.simpleName, "谢谢惠顾${r.printType}" in texts(again.findViewHolderForAdapterPosition(r.footer)!!.itemView))
        }
    }

    @Test
    fun eachReceiptPreviewShowsItsSampleOrderAndPrintsItReadably() {
        SalesFixture.login()
        // One printer connection serves all five receipts, so printed pages accumulate. Each pass
        // therefore compares against the count taken before it prints.
        val printer = Printer.connect()
        for (r in receipts) {
            val (edit, _) = openEditor(r)
            edit.findViewById<View>(R.id.preview_button).performClick()
            val started: Intent = shadowOf(edit).nextStartedActivity
            // The preview's class is read from the started intent, so the test does not depend on
            // which preview activity each editor opens.
            val preview = Robolectric.buildActivity(Class.forName(started.component!!.className).asSubclass(Activity::class.java), started).setup().get()
            // Runs the main looper for 500 ms so the preview can load its sample order before its
            // texts are read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            assertTrue(r.editor.simpleName, texts(preview.window.decorView).any { r.sample in it })
            assertTrue("${r.editor.simpleName}: the goods code column", "A001" in texts(preview.window.decorView))

            val before = printer.printedPages().size
            preview.findViewById<View>(R.id.print_button).performClick()
            // waitForPages(before + 1) returns the pages printed so far. last() is the one this
            // pass printed, and the next assert checks that exactly one page was added.
            val page = Printer.waitForPages(before + 1).last()
            assertEquals(r.editor.simpleName, before + 1, printer.printedPages().size)
            val size = "${r.editor.simpleName}: ${page.width} x ${page.height}, ${page.printedPixels()} dots"
            // A page taller than 300 with more than 5000 printed dots counts as a full receipt.
            // The message carries the page's size and dot count for diagnosis.
            assertTrue("$size: a receipt page, not a strip", page.height > 300)
            assertTrue("$size: its lines are printed", page.printedPixels() > 5000)
        }
    }

    @Test
    fun eachReceiptEditorShowsALogoStoredAsPrintedSwitchedOn() {
        // Logs in to a fresh store through NewStore instead of SalesFixture; per the comment
        // below, this store has no logo.
        NewStore.login()
        for (r in receipts) {
            // The store has no logo; its template was saved with the logo row (row 0) printed.
            val api = JxcRepository.getApi()
            val t = api.getPrintModel(mutableMapOf("isDefault" to 1, "printType" to r.printType)).blockingFirst().result!!.printTemplateList!!.first()!!
            val config = JsonParser.parseString(t.printConfig).asJsonObject
            // Switches row 0 of printArr to printed directly in the stored config, without going
            // through the editor.
            config["printArr"].asJsonArray[0].asJsonObject.addProperty("isPrint", 1)
            // Writes the edited config back under the template's id. It keeps the template's label
            // width and height, or 0 when the server sends none.
            api.setLabelPrintConfig(t.id!!, 1, t.labelWide ?: 0, t.labelHigh ?: 0, config.toString()).blockingFirst()

            // The editor shows the logo row switched on, as stored.
            val (_, rows) = openEditor(r)
            // switchIn takes the first switch in row 0; the !! fails if that row has none.
            assertTrue(r.editor.simpleName, switchIn(rows.findViewHolderForAdapterPosition(0)!!.itemView)!!.isChecked)
        }
    }

    /**
     * Every wait in this class goes through Wait.until with the same 100 ms duration.
     */
    private fun waitFor(condition: () -> Boolean) = Wait.until(condition, Duration.ofMillis(100))

    /**
     * Lays rv out at 1080 x 1920 and returns it, so a call can chain into
     * findViewHolderForAdapterPosition. Only rows that fit in that height get view holders.
     */
    private fun laidOut(rv: RecyclerView): RecyclerView {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
        return rv
    }

    /** Opens the goods label editor from its row (print type 1) of the template list; answers it and the list's print types. */
    private fun openLabelEditor(): Pair<GoodsLabelEditActivity, List<Int?>> {
        val models = Robolectric.buildActivity(PrintModelActivity::class.java).setup().get()
        val list = models.findViewById<RecyclerView>(R.id.recycler_view)
        waitFor { (list.adapter?.itemCount ?: 0) > 0 }
        // Print types are taken in list order, and the goods label row is found by its type, 1,
        // rather than by position. If type 1 were missing, indexOf would give -1, no view holder
        // would be found and the !! would throw.
        val types = (list.adapter as PrintModelListAdapter).list.map { it.printType }
        laidOut(list).findViewHolderForAdapterPosition(types.indexOf(1))!!.itemView.performClick()
        return Robolectric.buildActivity(GoodsLabelEditActivity::class.java, shadowOf(models).nextStartedActivity).setup().get() to types
    }

    @Test
    fun aGoodsLabelTakesAnotherSizeAsItsDefault() {
        SalesFixture.login()
        // The goods label row opens its editor; the editor's size row opens the label sizes of type 1.
        val (edit, types) = openLabelEditor()
        // One row per type, 1 to 6, in that order; openEditor's printType - 1 positions rely on
        // this order.
        assertEquals(listOf(1, 2, 3, 4, 5, 6), types)
        edit.findViewById<View>(R.id.select_size_layout).performClick()
        val pickIntent = shadowOf(edit).nextStartedActivity
        val pick = Robolectric.buildActivity(SelectPrintLabelSizeActivity::class.java, pickIntent).setup().get()
        val sizes = pick.findViewById<RecyclerView>(R.id.recycler_view)
        waitFor { (sizes.adapter?.itemCount ?: 0) > 0 }
        val items = (sizes.adapter as SelectLabelSizeAdapter).list
        // The store's three sizes, then a custom size the screen adds.
        assertEquals(listOf(40 to 30, 50 to 30, 60 to 40, null to null), items.map { it!!.labelWide to it.labelHigh })

        // Position 1 is the 50 x 30 size, per the list just checked. The idle lets the tap's
        // selection settle before define_btn is pressed.
        laidOut(sizes).findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.content_layout).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        pick.findViewById<View>(R.id.define_btn).performClick()
        // define_btn must finish the picker with RESULT_OK. Its result intent then reaches the
        // editor as the answer to pickIntent.
        assertEquals(Activity.RESULT_OK, shadowOf(pick).resultCode)

        shadowOf(edit).receiveResult(pickIntent, Activity.RESULT_OK, shadowOf(pick).resultIntent)
        // The editor shows the new size once it has taken the result. Checking for "50" is enough,
        // because no other listed size contains a 50.
        waitFor { edit.findViewById<android.widget.TextView>(R.id.labelSize).text.contains("50") }
        edit.findViewById<View>(R.id.save_button).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("模板保存成功", ShadowToast.getTextOfLatestToast())

        val default = JxcRepository.getApi().getPrintModel(mutableMapOf("isDefault" to 1, "printType" to 1)).blockingFirst().result!!
        // Exactly one default template remains for type 1, now 50 x 30, so the chosen size
        // replaced the earlier default instead of being added beside it.
        assertEquals(listOf(50 to 30), default.printTemplateList!!.map { it!!.labelWide to it.labelHigh })
    }

    @Test
    fun aCustomLabelSizeIsEditedSavedShownAgainAndPrinted() {
        NewStore.login()
        Printer.connect()
        // Destructuring keeps only the editor; the list's print types are not needed here.
        val (edit) = openLabelEditor()
        edit.findViewById<View>(R.id.select_size_layout).performClick()
        val pickIntent = shadowOf(edit).nextStartedActivity
        val pick = Robolectric.buildActivity(SelectPrintLabelSizeActivity::class.java, pickIntent).setup().get()
        val sizes = pick.findViewById<RecyclerView>(R.id.recycler_view)
        waitFor { (sizes.adapter?.itemCount ?: 0) > 0 }
        // Position 3 is the custom entry the picker adds after the store's three sizes. Tapping it
        // and idling brings up its width and height fields, so the list is laid out again to reach
        // them.
        laidOut(sizes).findViewHolderForAdapterPosition(3)!!.itemView.findViewById<View>(R.id.content_layout).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        val custom = laidOut(sizes).findViewHolderForAdapterPosition(3)!!.itemView
        custom.findViewById<EditText>(R.id.et_label_width).setText("45")
        custom.findViewById<EditText>(R.id.et_label_height).setText("35")
        pick.findViewById<View>(R.id.define_btn).performClick()
        shadowOf(edit).receiveResult(pickIntent, Activity.RESULT_OK, shadowOf(pick).resultIntent)

        // The custom size takes the bundled label's fields.
        waitFor { edit.findViewById<TextView>(R.id.labelSize).text.contains("45") }
        assertEquals("24号", edit.findViewById<TextView>(R.id.previewFontSize).text.toString())
        edit.findViewById<View>(R.id.save_button).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("模板保存成功", ShadowToast.getTextOfLatestToast())

        // Opened again, the editor shows the 45 x 35 label and prints it.
        val (again) = openLabelEditor()
        assertEquals("宽45mm*高35mm", again.findViewById<TextView>(R.id.labelSize).text.toString())
        again.findViewById<View>(R.id.print_button).performClick()
        // single() fails unless exactly one page was printed since the printer connected.
        val page = Printer.waitForPages(1).single()
        // 45 x 35 mm prints as 360 x 280 dots, which is 8 dots per millimetre in both directions.
        assertEquals(360 to 280, page.width to page.height)
        assertTrue("the label's fields are printed: ${page.printedPixels()}", page.printedPixels() > 1000)
    }

    @Test
    fun aSalesReceiptFieldSwitchedOffIsSavedOff() {
        SalesFixture.login()
        val models = Robolectric.buildActivity(PrintModelActivity::class.java).setup().get()
        val list = models.findViewById<RecyclerView>(R.id.recycler_view)
        waitFor { (list.adapter?.itemCount ?: 0) > 0 }
        // Position 1 is print type 2, the sales receipt, by the same type-to-position order.
        laidOut(list).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val edit = Robolectric.buildActivity(SalesOrderEditActivity::class.java, shadowOf(models).nextStartedActivity).setup().get()
        // Rows are found here by the rvContent id rather than through recyclerIn.
        val rows = edit.findViewById<RecyclerView>(R.id.rvContent)
        waitFor { (rows.adapter?.itemCount ?: 0) > 1 }

        // Row 1 is the company name, printed by default; its switch turns it off.
        val row = laidOut(rows).findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("公司名称", row.findViewById<android.widget.TextView>(R.id.name_text).text.toString())
        val switch = row.findViewById<SwitchCompat>(R.id.switch_btn)
        assertEquals(true, switch.isChecked)
        switch.performClick()
        edit.findViewById<View>(R.id.save_button).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("模板保存成功", ShadowToast.getTextOfLatestToast())

        val saved = JxcRepository.getApi().getPrintModel(mutableMapOf("isDefault" to 1, "printType" to 2)).blockingFirst().result!!
        val temp = Gson().fromJson(saved.printTemplateList!!.first()!!.printConfig, SalesOrderTemp::class.java)
        // Each printArr entry pairs printPropType with isPrint. Entry 0 is expected to be
        // unprinted, and entry 1, the company name switched off above, must now be saved with
        // isPrint 0.
        assertEquals(listOf(0 to 0, 1 to 0), temp.printArr!!.take(2).map { it.printPropType to it.isPrint })
    }
}
