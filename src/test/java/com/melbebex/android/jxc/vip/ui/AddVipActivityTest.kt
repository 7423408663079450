/*
 * Drives the add-member form and the property screens it opens, building each child activity from
 * the started intent and passing its result back by hand with receiveResult. Server state is
 * checked through SalesFixture.call. Every test starts from the form's first property row, whose
 * picker lists groups. The first group's cells hold the shared values, and the second group holds
 * the store's own values, with an add cell and a manage button. waitFor and rowTexts come from
 * StockScreensTest.
 */
package com.melbebex.android.jxc.vip.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.vip.VipPropConfig
import com.melbebex.android.jxc.bean.vip.VipPropListItem
import com.melbebex.android.jxc.stock.sale.SalesFixture
import com.melbebex.android.jxc.stock.stock.ui.StockScreensTest.Companion.rowTexts
import com.melbebex.android.jxc.stock.stock.ui.StockScreensTest.Companion.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The add-member form and its custom properties: a value picked on the property screen, the store's own values added and renamed. */
@RunWith(RobolectricTestRunner::class)
class AddVipActivityTest {

    /**
     * Up to six digits of nanoTime make own values unique per test instance; for example, 1234567
     * gives 234567.
     */
    private val tag = (System.nanoTime() % 1000000).toString()

    @Test
    fun typedMemberIsSavedWithAPickedPropertyValue() {
        SalesFixture.login()
        val activity = Robolectric.buildActivity(AddVipActivity::class.java).setup().get()
        val pick = openOccupationPicker(activity)
        val groups = pick.second.findViewById<RecyclerView>(R.id.recycleProperty)
        waitFor("the system values") { rowTexts(groups).any { "医生" in it } }
        tapValue(groups.getChildAt(0), "医生")
        pick.second.findViewById<View>(R.id.define_select_btn).performClick()
        // The picker's result intent is handed to the form as RESULT_OK, after which the form's
        // first row must show the picked value.
        shadowOf(activity).receiveResult(pick.first, Activity.RESULT_OK, shadowOf(pick.second).resultIntent)
        assertTrue(rowTexts(activity.findViewById(R.id.rv_detail))[0].contains("医生"))

        // The phone is 135 followed by the last eight digits of nanoTime, left-padded with zeros,
        // for 11 digits in all.
        val phone = "135" + (System.nanoTime() % 100000000).toString().padStart(8, '0')
        activity.findViewById<EditText>(R.id.nick_ed).setText("赵会员")
        activity.findViewById<EditText>(R.id.phone_ed).setText(phone)
        activity.findViewById<View>(R.id.add_vip_btn).performClick()
        waitFor("the member saved") { activity.isFinishing }
        val members = SalesFixture.call("GET", "/v2/member?keyWords=$phone&pageNum=1&pageSize=10")!!.asJsonObject
        val member = members["records"].asJsonArray.single().asJsonObject
        // detailInfo is stored as a JSON string that maps the property's key to an array of picked
        // values.
        assertEquals("{\"occupation\":[\"医生\"]}", member["detailInfo"].asString)
    }

    @Test
    fun ownPropertyValueIsAddedThenRenamed() {
        SalesFixture.login()
        val form = Robolectric.buildActivity(AddVipActivity::class.java).setup().get()
        val (pickIntent, pick) = openOccupationPicker(form)
        val groups = pick.findViewById<RecyclerView>(R.id.recycleProperty)
        waitFor("the own values") { rowTexts(groups).any { "+ 新增" in it } }
        // The add cell in the second group starts AddVipPropertyActivity for a result.
        tapValue(groups.getChildAt(1), "+ 新增")
        val addIntent = shadowOf(pick).nextStartedActivityForResult.intent
        val add = Robolectric.buildActivity(AddVipPropertyActivity::class.java, addIntent).setup().get()
        add.findViewById<EditText>(R.id.nameEditText).setText("律师$tag")
        add.findViewById<View>(R.id.defineSaveBtn).performClick()
        waitFor("the value added") { add.isFinishing }
        // The result is returned without data. The picker must then list the new value, which the
        // next wait checks.
        shadowOf(pick).receiveResult(addIntent, Activity.RESULT_OK, null)
        waitFor("the new value listed") { rowTexts(groups).any { "律师$tag" in it } }

        groups.getChildAt(1).findViewById<View>(R.id.manage_btn).performClick()
        val manageIntent = shadowOf(pick).nextStartedActivityForResult.intent
        val manage = Robolectric.buildActivity(VipPropManageActivity::class.java, manageIntent).setup().get()
        val values = manage.findViewById<RecyclerView>(R.id.recycler)
        waitFor("the own values to manage") { rowTexts(values).any { "律师$tag" in it } }
        // The index from rowTexts is used as a child index, so both must follow the same order.
        val cell = values.getChildAt(rowTexts(values).indexOfFirst { "律师$tag" in it })
        cell.findViewById<View>(R.id.edit_image_btn).performClick()
        cell.findViewById<EditText>(R.id.pro_name_edit).setText("讼师$tag")
        manage.findViewById<View>(R.id.define_save_btn).performClick()
        waitFor("the rename saved") { manage.isFinishing }
        // attributeId comes from the item extra the form put on the picker's intent.
        val attributeId = pickIntent.getParcelableExtra<VipPropListItem>("item")!!.attributeId
        val own = SalesFixture.call("GET", "/v2/member/getAttributeValues?attributeId=$attributeId")!!.asJsonObject["personalValus"].asJsonArray
        // Passes only if the new name is present and the old one is gone, so the value was renamed
        // rather than a second one added.
        assertTrue(own.toString(), own.any { it.asJsonObject["value"].asString == "讼师$tag" } && own.none { it.asJsonObject["value"].asString == "律师$tag" })
    }

    @Test
    fun ownPropertyValueIsRefusedWhenEmptyOrAlreadyThere() {
        SalesFixture.login()
        val form = Robolectric.buildActivity(AddVipActivity::class.java).setup().get()
        val (pickIntent, pick) = openOccupationPicker(form)
        val attributeId = pickIntent.getParcelableExtra<VipPropListItem>("item")!!.attributeId
        // The value is added on the server first, so the second save below asks for a value the
        // server already holds.
        SalesFixture.call("POST", "/v2/member/addPersonalAttributeValue", JsonObject().apply {
            addProperty("attributeId", attributeId)
            addProperty("value", "重复$tag")
        })
        val groups = pick.findViewById<RecyclerView>(R.id.recycleProperty)
        waitFor("the own values") { rowTexts(groups).any { "+ 新增" in it } }
        tapValue(groups.getChildAt(1), "+ 新增")
        val add = Robolectric.buildActivity(AddVipPropertyActivity::class.java, shadowOf(pick).nextStartedActivityForResult.intent).setup().get()
        add.findViewById<View>(R.id.defineSaveBtn).performClick()
        // An empty name is refused at once with this toast, before any server call is waited for.
        assertEquals("属性值不能为空", ShadowToast.getTextOfLatestToast())
        add.findViewById<EditText>(R.id.nameEditText).setText("重复$tag")
        Thread.sleep(600) // the save button takes one tap per half second
        add.findViewById<View>(R.id.defineSaveBtn).performClick()
        waitFor("the server's refusal") { ShadowToast.getTextOfLatestToast()?.contains("已存在") == true }
        // After the refusal, the add screen must stay open.
        assertTrue(!add.isFinishing)
    }

    @Test
    fun ownNumberValueWithoutAMaximumIsAddedAndALoneDecimalPointRefused() {
        SalesFixture.login()
        val form = Robolectric.buildActivity(AddVipActivity::class.java).setup().get()
        val occupation = openOccupationPicker(form).first.getParcelableExtra<VipPropListItem>("item")!!
        // a store's property of decimal numbers with no maximum set
        val item = occupation.copy(option = VipPropConfig(optionTypeId = 3, textType = 2, minLength = 0, matchKey = "occupation"))
        val intent = Intent(RuntimeEnvironment.getApplication(), AddVipPropertyActivity::class.java).putExtra("item", item)
        val add = Robolectric.buildActivity(AddVipPropertyActivity::class.java, intent).setup().get()
        // A lone decimal point must leave the screen open.
        add.findViewById<EditText>(R.id.nameEditText).setText(".")
        add.findViewById<View>(R.id.defineSaveBtn).performClick()
        assertTrue(!add.isFinishing)
        // A value from 1 to 99999 followed by .5. For tag 234567: 234567 % 99999 = 34569, plus 1
        // gives 34570.5.
        val value = "${tag.toInt() % 99999 + 1}.5"
        add.findViewById<EditText>(R.id.nameEditText).setText(value)
        Thread.sleep(600) // the save button takes one tap per half second
        add.findViewById<View>(R.id.defineSaveBtn).performClick()
        waitFor("the value added") { add.isFinishing }
        val own = SalesFixture.call("GET", "/v2/member/getAttributeValues?attributeId=${item.attributeId}")!!.asJsonObject["personalValus"].asJsonArray
        assertTrue(own.toString(), own.any { it.asJsonObject["value"].asString == value })
    }

    /** Taps the form's 职业 row (group "1") and opens the property screen it starts. */
    private fun openOccupationPicker(form: AddVipActivity): Pair<android.content.Intent, SelectVipPropertyActivity> {
        val rows = form.findViewById<RecyclerView>(R.id.rv_detail)
        waitFor("the property rows") { rowTexts(rows).any { "职业" in it } }
        // The first row's single-value layout is tapped, and its height check shows it was laid
        // out.
        val row = rows.getChildAt(0).findViewById<View>(R.id.root_layout_single)
        assertTrue(row.height > 0)
        row.performClick()
        // The row starts the picker for a result. Its intent is returned so tests can read the
        // item extra and send results back.
        val intent = shadowOf(form).nextStartedActivityForResult.intent
        return intent to Robolectric.buildActivity(SelectVipPropertyActivity::class.java, intent).setup().get()
    }

    /** Taps the grid cell showing text in a group of the property screen. */
    private fun tapValue(group: View, text: String) {
        // Clicks the checkbox of the first grid cell whose text contains the given text. If none
        // does, indexOfFirst gives -1, getChildAt returns null, and the call throws.
        val grid = group.findViewById<RecyclerView>(R.id.rvVipProperty)
        grid.getChildAt(rowTexts(grid).indexOfFirst { text in it }).findViewById<CheckBox>(R.id.property_cb).performClick()
    }
}
