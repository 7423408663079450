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
import org.junit.Assert.assertEquals
import com.google.gson.Gson
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Print templates: the list holds the default template of each print type; a goods label takes another size as its default. */
@RunWith(RobolectricTestRunner::class)
class PrintTemplateScreensTest {
    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 15_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    private fun laidOut(rv: RecyclerView): RecyclerView {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
        return rv
    }

    @Test
    fun aGoodsLabelTakesAnotherSizeAsItsDefault() {
        SalesFixture.login()
        val models = Robolectric.buildActivity(PrintModelActivity::class.java).setup().get()
        val list = models.findViewById<RecyclerView>(R.id.recycler_view)
        waitFor { (list.adapter?.itemCount ?: 0) > 0 }
        assertEquals(listOf(1, 2, 3, 4, 5, 6), (list.adapter as PrintModelListAdapter).list.map { it.printType })

        // The goods label row opens its editor; the editor's size row opens the label sizes of type 1.
        laidOut(list).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val edit = Robolectric.buildActivity(GoodsLabelEditActivity::class.java, shadowOf(models).nextStartedActivity).setup().get()
        edit.findViewById<View>(R.id.select_size_layout).performClick()
        val pickIntent = shadowOf(edit).nextStartedActivity
        val pick = Robolectric.buildActivity(SelectPrintLabelSizeActivity::class.java, pickIntent).setup().get()
        val sizes = pick.findViewById<RecyclerView>(R.id.recycler_view)
        waitFor { (sizes.adapter?.itemCount ?: 0) > 0 }
        val items = (sizes.adapter as SelectLabelSizeAdapter).list
        // The store's three sizes, then a custom size the screen adds.
        assertEquals(listOf(40 to 30, 50 to 30, 60 to 40, null to null), items.map { it!!.labelWide to it.labelHigh })

        laidOut(sizes).findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.content_layout).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        pick.findViewById<View>(R.id.define_btn).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(pick).resultCode)

        shadowOf(edit).receiveResult(pickIntent, Activity.RESULT_OK, shadowOf(pick).resultIntent)
        waitFor { edit.findViewById<android.widget.TextView>(R.id.labelSize).text.contains("50") }
        edit.findViewById<View>(R.id.save_button).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("模板保存成功", ShadowToast.getTextOfLatestToast())

        val default = JxcRepository.getApi().getPrintModel(mutableMapOf("isDefault" to 1, "printType" to 1)).blockingFirst().result!!
        assertEquals(listOf(50 to 30), default.printTemplateList!!.map { it!!.labelWide to it.labelHigh })
    }

    @Test
    fun aSalesReceiptFieldSwitchedOffIsSavedOff() {
        SalesFixture.login()
        val models = Robolectric.buildActivity(PrintModelActivity::class.java).setup().get()
        val list = models.findViewById<RecyclerView>(R.id.recycler_view)
        waitFor { (list.adapter?.itemCount ?: 0) > 0 }
        laidOut(list).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val edit = Robolectric.buildActivity(SalesOrderEditActivity::class.java, shadowOf(models).nextStartedActivity).setup().get()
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
        assertEquals(listOf(0 to 0, 1 to 0), temp.printArr!!.take(2).map { it.printPropType to it.isPrint })
    }
}
