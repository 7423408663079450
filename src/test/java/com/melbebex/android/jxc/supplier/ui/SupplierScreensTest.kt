/*
 * Drives the supplier list, add, contact-import and detail activities under Robolectric, then
 * checks each outcome by reading the server back through SalesFixture.call. Each test logs in,
 * seeds data over the same calls, builds the activity and polls with until, which advances the
 * main looper until a condition yields a value. A child activity is built by hand from the intent
 * its parent started, and where the parent needs it, the child's result is fed back with
 * receiveResult. Names carry a suffix taken from System.nanoTime, so data from earlier runs on the
 * same server does not match this run's searches.
 */
package com.melbebex.android.jxc.supplier.ui

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.flyco.tablayout.CommonTabLayout
import com.google.gson.JsonObject
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.supplier.SupplierItemInfo
import com.melbebex.android.jxc.stock.sale.SalesFixture
import com.melbebex.android.jxc.supplier.form.bank.BankListActivity
import com.melbebex.android.jxc.supplier.form.view.FormItemView
import com.melbebex.android.jxc.supplier.phoneaddress.ImportPhoneActivity
import com.melbebex.android.jxc.supplier.phoneaddress.ImportPhoneResultActivity
import com.melbebex.jxc.library.view.EditTextField
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * The supplier jobs through their screens against the replacement server: the list with its search and
 * status filter, adding a supplier, and the detail with its purchase records, the disable switch and the edit form.
 */
@RunWith(RobolectricTestRunner::class)
class SupplierScreensTest {

    /**
     * Polls get for up to 15 seconds of wall time. Each pass runs the main-looper tasks due within
     * the next 100 ms of looper time, then asks get, and the first non-null value ends the wait
     * and is returned. The why message is built only at timeout, so it shows the state at the
     * moment of failure.
     */
    private fun <T> until(why: () -> String = { "the screen did not answer" }, get: () -> T?): T {
        val end = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            get()?.let { return it }
            // The short real sleep gives background network threads time to deliver before the
            // next looper pass.
            Thread.sleep(20)
        }
        throw AssertionError(why())
    }

    /**
     * Gives the list a fixed 1080x1920 size and lays it out so the adapter binds its rows, then
     * reads the textId view of each bound child. Children without that view are skipped, and only
     * rows that fit in that height are read.
     */
    private fun texts(list: RecyclerView, textId: Int): List<String> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(textId)?.text?.toString() }
    }

    /**
     * Creates a supplier through the API and returns the id from the response. By default the full
     * name is the short name with one character appended.
     */
    private fun addSupplier(shortName: String, fullName: String = shortName + "厂"): String =
        SalesFixture.call("POST", "/v2/supplier/supplier", JsonObject().apply {
            addProperty("supplierName", fullName); addProperty("shortName", shortName)
        })!!.asJsonObject["id"].asString

    /** Types [value] into the form item labelled [key] of the form container. */
    private fun fill(container: LinearLayout, key: String, value: String) {
        // first throws NoSuchElementException if no form item carries the key.
        val item = (0 until container.childCount).map { container.getChildAt(it) }
            .first { it is FormItemView && (it as FormItemView).getKey() == key }
        item.findViewById<EditText>(R.id.feed_back_value).setText(value)
    }

    /**
     * Reads the supplier's detail record, which the tests use to verify what the screens saved.
     */
    private fun serverSupplier(id: String): JsonObject =
        SalesFixture.call("GET", "/v2/supplier/supplierDetail/$id")!!.asJsonObject

    @Test
    fun listSearchesAndFiltersByStatus() {
        SalesFixture.login()
        // The suffix has at most five digits; for example, nanoTime 1234567890 gives 67890. Both
        // suppliers share it, so one search term matches both.
        val n = System.nanoTime() % 100_000
        addSupplier("东$n")
        val west = addSupplier("西$n")
        // Status 0 marks this supplier as disabled, which is why the disabled filter later returns
        // only this supplier.
        SalesFixture.call("PUT", "/v2/supplier/updateStatus", JsonObject().apply { addProperty("id", west); addProperty("status", 0) })
        val screen = Robolectric.buildActivity(SupplierListActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)

        val search = screen.findViewById<EditTextField>(R.id.release_et)
        testsupport.Server.settle() // the first list has come, so it cannot overtake the search
        search.setText("$n")
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // The expected set holds both suppliers, so the unfiltered search must include the
        // disabled one.
        until({ "rows: " + texts(list, R.id.shortName) }) {
            texts(list, R.id.shortName).takeIf { it.toSet() == setOf("东$n", "西$n") }
        }

        testsupport.Server.settle()
        // The disabled filter is applied on top of the same search, so only the disabled supplier
        // should remain.
        screen.findViewById<View>(R.id.status_disabled).performClick()
        screen.findViewById<View>(R.id.define_filter_btn).performClick()
        until({ "rows: " + texts(list, R.id.shortName) }) {
            texts(list, R.id.shortName).takeIf { it == listOf("西$n") }
        }
    }

    /** The form item labelled [key] of the form container. */
    private fun item(container: LinearLayout, key: String): View = (0 until container.childCount).map { container.getChildAt(it) }
        .first { it is FormItemView && (it as FormItemView).getKey() == key }

    /** Taps the choice [text] in the shown choice dialog (its row's click target). */
    private fun choose(text: String) {
        // Waits for the topmost showing dialog, then for the row whose tv_item text matches. The
        // click goes to the row's content_layout, whose laid-out size is asserted first.
        val dialog = until { ShadowDialog.getShownDialogs().lastOrNull { it.isShowing } }
        val list = dialog.findViewById<RecyclerView>(R.id.supplierList)
        val row = until { (0 until list.childCount).map { list.getChildAt(it) }
            .firstOrNull { it.findViewById<TextView>(R.id.tv_item).text.toString() == text } }
        val target = row.findViewById<View>(R.id.content_layout)
        assertTrue("the choice row has a size", target.height > 0 && target.width > 0)
        target.performClick()
    }

    /**
     * Reads the first 15 records matching keyWords. Callers compare the count, so the term must be
     * unique to the run.
     */
    private fun listed(keyWords: String) =
        SalesFixture.call("GET", "/v2/supplier/list?pageNum=1&pageSize=15&keyWords=$keyWords")!!.asJsonObject["records"].asJsonArray

    @Test
    fun addSupplierWithABankThroughTheForm() {
        SalesFixture.login()
        val n = System.nanoTime() % 100_000
        val screen = Robolectric.buildActivity(SupplierAddActivity::class.java).setup().get()
        val base = screen.findViewById<LinearLayout>(R.id.supplier_base_info_container)
        // The short name and contact are filled, but the full name is left empty on purpose.
        fill(base, "供应商简称", "新$n")
        fill(base, "联系人", "王五")
        // no full name: refused with a word, nothing saved
        screen.findViewById<View>(R.id.save_btn).performClick()
        // Any non-empty toast is taken as the refusal. The screen must stay open and the server
        // must hold no match.
        until { ShadowToast.getTextOfLatestToast()?.takeIf { it.isNotEmpty() } }
        assertTrue(!screen.isFinishing)
        assertEquals(0, listed("新$n").size())

        fill(base, "供应商全称", "新增布料厂$n")
        val account = screen.findViewById<LinearLayout>(R.id.supplier_account_container)
        // The payment method is picked in the choice dialog before the bank row is opened.
        item(account, "收款方式").performClick()
        choose("银行卡")
        item(account, "开户银行").performClick()
        // The bank row starts BankListActivity for a result. The test builds that activity from
        // the same intent and later hands its result code and intent back to the form.
        val started = shadowOf(screen).nextStartedActivityForResult
        val banks = Robolectric.buildActivity(BankListActivity::class.java, started.intent).setup().get()
        val list = banks.findViewById<RecyclerView>(R.id.rvBank)
        until({ "banks: " + texts(list, R.id.tv_tv) }) { list.takeIf { texts(it, R.id.tv_tv).contains("建设银行") } }
        (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<TextView>(R.id.tv_tv).text == "建设银行" }.performClick()
        shadowOf(screen).receiveResult(started.intent, shadowOf(banks).resultCode, shadowOf(banks).resultIntent)
        assertEquals("建设银行", (item(account, "开户银行") as FormItemView).getValue())
        Thread.sleep(500) // the save button takes one tap in 500 ms
        screen.findViewById<View>(R.id.save_btn).performClick()
        // until needs a non-null value, so takeIf turns false into null and keeps the poll going.
        until { screen.isFinishing.takeIf { it } }
        val found = listed("新增布料厂$n")
        assertEquals(1, found.size())
        assertEquals("新$n", found[0].asJsonObject["shortName"].asString)
        // The detail record, as text, must mention the chosen bank, which shows the account was
        // saved with the supplier.
        assertTrue(serverSupplier(found[0].asJsonObject["id"].asString).toString().contains("建设银行"))
    }

    @Test
    fun importAContactAsASupplier() {
        SalesFixture.login()
        val n = System.nanoTime() % 100_000
        // The suffix is padded to eight digits, giving an 11-digit number; for example, 4321
        // becomes 00004321.
        val phone = "139" + "%08d".format(n)
        start.ContactsBook.add("通讯录张$n", phone)
        val screen = Robolectric.buildActivity(SupplierAddActivity::class.java).setup().get()
        // the person allows the app to read the contacts when it asks
        screen.findViewById<View>(R.id.toolbar).findViewById<View>(R.id.right_text_view).performClick()
        // The first shown dialog is the app's own prompt, and its positive button leads to the
        // permission request.
        until { ShadowDialog.getShownDialogs().lastOrNull { it.isShowing } as? android.app.AlertDialog }
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val asked = until { shadowOf(screen).lastRequestedPermission }
        // Grants every requested permission, then reports an array of zeros, the value of
        // PackageManager.PERMISSION_GRANTED, so the activity continues as if the request was
        // allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*asked.requestedPermissions)
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size))
        val opened = shadowOf(screen).nextStartedActivity
        val import = Robolectric.buildActivity(ImportPhoneActivity::class.java, opened).setup().get()
        val list = import.findViewById<RecyclerView>(R.id.contact_recycler_view)
        until({ "contacts: " + texts(list, R.id.tv_contract_name) }) { list.takeIf { texts(it, R.id.tv_contract_name).contains("通讯录张$n") } }
        (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<TextView>(R.id.tv_contract_name).text == "通讯录张$n" }.performClick()
        import.findViewById<View>(R.id.define_btn).performClick()
        // Drains the import activity's started intents until one targets
        // ImportPhoneResultActivity. On timeout, the message drains what is left of the queue to
        // show what was started instead.
        until({ "opened: " + generateSequence { shadowOf(import).nextStartedActivity }.toList() }) {
            generateSequence { shadowOf(import).nextStartedActivity }.firstOrNull { it.component?.className == ImportPhoneResultActivity::class.java.name }
        }
        // Exactly one supplier must exist for the contact, with the contact's phone as its contact
        // phone.
        val found = listed("通讯录张$n")
        assertEquals(1, found.size())
        assertEquals(phone, found[0].asJsonObject["contactPhone"].asString)
    }

    @Test
    fun detailShowsPurchaseRecordsAndEdits() {
        SalesFixture.login()
        val n = System.nanoTime() % 100_000
        val id = addSupplier("详$n")
        val goods = SalesFixture.addGoods("详情衬衫$n", 0)
        // One purchase line: 2 units at 40 each of the goods' first SKU.
        val line = JsonObject().apply {
            addProperty("goodsSpuCode", goods.goodsCode)
            addProperty("goodsSkuCode", goods.orderViewGoodsSkuVO!![0].goodsSkuCode)
            addProperty("transQty", 2); addProperty("goodsTransactionPrice", 40)
        }
        SalesFixture.call("POST", "/v2/order/purchaseOrder/submitPurchaseOrder", JsonObject().apply {
            addProperty("channel", 20); addProperty("supplierId", id)
            // The order is paid from the first account that getPayInfos returns with no filters.
            addProperty("accountId", api.JxcRepository.instance.getPayInfos(mapOf<String, Any>()).blockingFirst().result!!.first().id!!)
            // orderDetailModel is sent as a string holding a JSON array, not as a nested array.
            addProperty("orderDetailModel", com.google.gson.JsonArray().apply { add(line) }.toString())
        })

        val intent = Intent(RuntimeEnvironment.getApplication(), SupplierItemDetailActivity::class.java)
            .putExtra("supplier_id", id).putExtra("supplier_short_name", "详$n")
        val detail = Robolectric.buildActivity(SupplierItemDetailActivity::class.java, intent).setup().get()
        // Once the short name shows, the detail has loaded. The single purchase above accounts for
        // the order count of 1 and the goods count of 1.
        until { detail.findViewById<TextView>(R.id.short_name_text).text.takeIf { it == "详$n" } }
        assertEquals("1", detail.findViewById<TextView>(R.id.order_count_text).text.toString())
        assertEquals("1", detail.findViewById<TextView>(R.id.goods_count_text).text.toString())
        // the tab names read on the white tab bar; the records tab has the purchase, the goods tab its goods
        val tabs = detail.findViewById<CommonTabLayout>(R.id.tab_layout)
        (0 until 3).forEach { assertTrue(tabs.getTitleView(it).currentTextColor != Color.WHITE) }
        until { detail.findViewById<TextView>(R.id.last_order_time).text.takeIf { it.isNotEmpty() } }
        val goodsList = detail.findViewById<RecyclerView>(R.id.recycler_view)
        until({ "goods rows: " + texts(goodsList, R.id.goodsName) }) {
            texts(goodsList, R.id.goodsName).takeIf { it == listOf("详情衬衫$n") }
        }
        // the info tab shows the fields, not for typing
        val info = until { detail.findViewById<LinearLayout>(R.id.layout_supplier_base)?.takeIf { it.childCount > 0 } }
        assertTrue(!info.getChildAt(0).findViewById<EditText>(R.id.feed_back_value).isFocusable)

        // the switch asks before disabling; confirmed, the supplier is disabled on the server
        detail.findViewById<View>(R.id.state_switcher).performClick()
        // Only an AlertDialog counts here, so other showing dialogs are passed over.
        val confirm = until { ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it is AlertDialog } as AlertDialog? }
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The server status must reach 0 first, then the switch must show off, so the screen is
        // checked after the save has landed.
        until { serverSupplier(id)["status"].asInt.takeIf { it == 0 } }
        until { detail.findViewById<SwitchCompat>(R.id.state_switcher).isChecked.takeIf { !it } }

        val edit = until { detail.findViewById<View>(R.id.base_edit_text)?.takeIf { it.isShown } }
        edit.performClick()
        val started = shadowOf(detail).nextStartedActivity
        // The edit screen receives the supplier as a SupplierItemInfo parcel under the key edit,
        // with the same id.
        assertEquals(id, started.getParcelableExtra<SupplierItemInfo>("edit")!!.id)
        val form = Robolectric.buildActivity(SupplierItemEditActivity::class.java, started).setup().get()
        val short = item(form.findViewById(R.id.supplier_base_info_container), "供应商简称").findViewById<EditText>(R.id.feed_back_value)
        // Unlike the read-only info tab, this field must accept typing.
        assertTrue("the edit form takes typing", short.isFocusableInTouchMode)
        short.setText("改$n")
        form.findViewById<View>(R.id.save_btn).performClick()
        until { form.isFinishing.takeIf { it } }
        assertEquals("改$n", serverSupplier(id)["shortName"].asString)
    }
}
