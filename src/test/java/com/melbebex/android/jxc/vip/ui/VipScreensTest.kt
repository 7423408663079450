/*
 * Drives the member screens in Robolectric against the server behind SalesFixture and
 * testsupport.Server. Each test logs in, creates its own members or goods through
 * SalesFixture.call, then opens an activity with Robolectric.buildActivity and polls its views
 * with waitFor. A screen that opens another is followed by building the next activity from
 * shadowOf(...).nextStartedActivity, so each step runs on the exact intent the screen sent. The
 * tag and phone() values mark this test's data, so searches and row counts aim at rows it made.
 * Where a screen saves, the result is also read back from the server.
 */
package com.melbebex.android.jxc.vip.ui

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.flyco.tablayout.CommonTabLayout
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.melbebex.android.jxc.FlutterBridgeActivity
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.stock.sale.SalesFixture
import com.melbebex.android.jxc.stock.stock.ui.StockScreensTest.Companion.rowTexts
import com.melbebex.android.jxc.stock.stock.ui.StockScreensTest.Companion.search
import com.melbebex.android.jxc.stock.stock.ui.StockScreensTest.Companion.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Clock
import java.time.Duration

/** The member screens against the replacement server: the list's search and filter, editing from the detail, the birthday picker, the detail's tabs and purchases, a top-up. */
@RunWith(RobolectricTestRunner::class)
class VipScreensTest {

    /**
     * At most the last six digits of the nano clock: 123456789012 gives "789012". Every member and
     * goods name in a test carries it, so counts such as the two in filterMemberList look only at
     * this test's rows even when the server holds older ones.
     */
    private val tag = (System.nanoTime() % 1000000).toString()
    /**
     * An 11-digit number: "139" plus the nano clock mod 10^8, padded to eight digits, so a
     * remainder of 1234567 gives "13901234567". Each call reads the clock again.
     */
    private fun phone() = "139" + (System.nanoTime() % 100000000).toString().padStart(8, '0')

    @Test
    fun memberListShowsMembersAndFindsOneByPhoneOrName() {
        // Every test here logs in before any SalesFixture.call or screen.
        SalesFixture.login()
        val phone = phone()
        // Only the first member gets the phone kept in phone; the second gets a fresh one, so the
        // phone search must narrow two rows to one.
        SalesFixture.addMember("会员甲$tag", phone)
        SalesFixture.addMember("会员乙$tag", phone())
        val screen = Robolectric.buildActivity(VipManageListActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.recycler_vip_list)
        // The second member's row showing means the list holds both before the search narrows it.
        waitFor("the member list") { rowTexts(list).any { "会员乙$tag" in it } }

        // A search by the full phone must leave exactly one row, the first member's, with the
        // phone in its text.
        search(screen.findViewById(R.id.edit_text_field), phone)
        waitFor("the search result") { rowTexts(list).size == 1 && "会员甲$tag" in rowTexts(list)[0] }
        assertTrue(rowTexts(list)[0].contains(phone))
        // A search by the second member's full name must likewise leave that member alone.
        search(screen.findViewById(R.id.edit_text_field), "会员乙$tag")
        waitFor("the search by name") { rowTexts(list).size == 1 && "会员乙$tag" in rowTexts(list)[0] }
    }

    @Test
    fun memberListFiltersBySexTappedInItsPanel() {
        SalesFixture.login()
        // sex goes into the body as a number (see addMember); the filter below picks "女" and
        // expects only the member added with 2 to remain.
        addMember("筛男$tag", "sex" to 1)
        addMember("筛女$tag", "sex" to 2)
        filterMemberList(R.id.recycler_vip_sex, "女", "the woman alone", "筛女$tag")
    }

    /** Opens the member list on this test's two members, taps [choice] in the filter panel's [panel] list and waits for [kept] alone. */
    private fun filterMemberList(panel: Int, choice: String, why: String, kept: String) {
        // The same fresh list screen serves every filter test.
        val screen = Robolectric.buildActivity(VipManageListActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.recycler_vip_list)
        // Both of this test's members must show first, or a single row afterwards would not prove
        // the filter acted.
        waitFor("both members") { rowTexts(list).count { tag in it } == 2 }

        testsupport.Server.settle()
        screen.findViewById<View>(R.id.right_image_view2).performClick()
        val choices = screen.findViewById<RecyclerView>(panel)
        // The choice row is found by its trimmed text, and its filter_name view takes the tap. If
        // no row matches, indexOfFirst gives -1, getChildAt(-1) gives null, and the test fails
        // here.
        choices.getChildAt(rowTexts(choices).indexOfFirst { it.trim() == choice }).findViewById<View>(R.id.filter_name).performClick()
        // The list is not filtered until define_btn confirms the panel.
        screen.findViewById<View>(R.id.define_btn).performClick()
        // Passes only when exactly one tagged row is left and it contains kept.
        waitFor(why) { rowTexts(list).count { tag in it } == 1 && rowTexts(list).any { kept in it } }
    }

    @Test
    fun memberIsEditedFromItsDetailWithOneInputPerField() {
        SalesFixture.login()
        // detailInfo travels as a JSON string, because addMember sends non-numbers as strings. It
        // holds the occupation the form must show.
        val id = addMember("编辑前$tag", "detailInfo" to "{\"occupation\":[\"医生\"]}")
        val detail = detailOf(id)
        // A non-empty name shows the detail has loaded before its edit link is tapped.
        waitFor("the member's info") { detail.findViewById<TextView>(R.id.vip_name_text).text.isNotEmpty() }
        detail.findViewById<View>(R.id.base_edit_text).performClick()
        // The edit screen is built from the intent the detail just started, so it receives
        // whatever extras the detail passes.
        val edit = Robolectric.buildActivity(EditVipActivity::class.java, shadowOf(detail).nextStartedActivity).setup().get()
        val name = edit.findViewById<EditText>(R.id.nick_ed)
        waitFor("the member in the form") { name.text.toString() == "编辑前$tag" }
        // Searches the whole window: exactly one EditText carries the name hint, so the name input
        // is not drawn twice.
        assertEquals(1, viewsOf<EditText>(edit.window.decorView).count { it.hint == "请输入姓名" })
        // No address was given, so the address text stays empty.
        assertEquals("", edit.findViewById<TextView>(R.id.address_text).text.toString())
        // The single-value property shows the occupation stored in detailInfo.
        assertEquals("医生", edit.findViewById<TextView>(R.id.prop_value_single).text.toString())

        name.setText("编辑后$tag")
        edit.findViewById<View>(R.id.add_vip_btn).performClick()
        // The form finishing is taken as the save having come back.
        waitFor("the edit saved") { edit.isFinishing }
        // The member is read back from the server rather than from the screen.
        val member = SalesFixture.call("GET", "/v2/member/app/$id")!!.asJsonObject["mchMember"].asJsonObject
        assertEquals("编辑后$tag", member["nickName"].asString)
        // detailInfo must equal the original string exactly, so saving a new name leaves the
        // property JSON as it was.
        assertEquals("{\"occupation\":[\"医生\"]}", member["detailInfo"].asString)
    }

    @Test
    fun aBirthdayPickedInTheFormIsSavedAndShownAgainWhenEdited() {
        SalesFixture.login()
        val phone = phone()
        // Opened with no intent extras, the add form creates a new member.
        val form = Robolectric.buildActivity(AddVipActivity::class.java).setup().get()
        form.findViewById<EditText>(R.id.nick_ed).setText("生日$tag")
        form.findViewById<EditText>(R.id.phone_ed).setText(phone)
        form.findViewById<View>(R.id.birth_layout).performClick()
        val picker = ShadowDialog.getLatestDialog()
        // The first three NumberPickers in depth-first order of the dialog's views are taken as
        // year, month and day.
        val (year, month, day) = viewsOf<NumberPicker>(picker.window!!.decorView)
        // Picker values are offsets: year counts from 1900, and month and day count from zero. So
        // 90, 4 and 19 show as 1990-05-20.
        year.value = 1990 - 1900
        month.value = 4
        day.value = 19
        // The date reaches birth_text only after finish_text closes the picker.
        picker.findViewById<View>(R.id.finish_text).performClick()
        assertEquals("公历：1990-05-20", form.findViewById<TextView>(R.id.birth_text).text.toString())
        form.findViewById<View>(R.id.add_vip_btn).performClick()
        waitFor("the member saved") { form.isFinishing }

        // Looks up the new member by its phone; single() fails unless exactly one record matches.
        val id = SalesFixture.call("GET", "/v2/member?keyWords=$phone&pageNum=1&pageSize=10")!!.asJsonObject["records"]
            .asJsonArray.single().asJsonObject["memberId"].asString
        val detail = detailOf(id)
        waitFor("the member's info") { detail.findViewById<TextView>(R.id.vip_name_text).text.isNotEmpty() }
        detail.findViewById<View>(R.id.base_edit_text).performClick()
        val edit = Robolectric.buildActivity(EditVipActivity::class.java, shadowOf(detail).nextStartedActivity).setup().get()
        // The birthday saved from the picker must come back into the edit form in the same "公历："
        // format.
        waitFor("the birthday in the form") { edit.findViewById<TextView>(R.id.birth_text).text.toString() == "公历：1990-05-20" }
    }

    @Test
    fun memberListFiltersByALastPurchaseOverAYearAgo() {
        SalesFixture.login()
        val old = addMember("久购$tag")
        val recent = addMember("近购$tag")
        val shirt = redSmall("旧衫$tag")
        // Moves the server's clock 400 days back, so this sale is dated more than a year ago,
        // which the "1年以上" choice filters for.
        testsupport.Server.get().setClock(Clock.offset(Clock.systemDefaultZone(), Duration.ofDays(-400)))
        try {
            SalesFixture.sell(shirt, 1, memberId = old)
        } finally {
            // Runs in finally so the real clock returns even if the sale throws, and the next sale
            // and later tests are dated today.
            testsupport.Server.get().setClock(Clock.systemDefaultZone())
        }
        // The other member buys at the current time, so only the old buyer should pass the filter.
        SalesFixture.sell(shirt, 1, memberId = recent)
        filterMemberList(R.id.recycler_consume_date, "1年以上", "the member who bought long ago alone", "久购$tag")
    }

    @Test
    fun aMemberWhoBoughtTwoGoodsOpensOnThemInItsPurchases() {
        SalesFixture.login()
        val id = addMember("买家$tag")
        // Two goods are sold to one member, one unit and then two; the purchases list should show
        // one row per goods.
        SalesFixture.sell(redSmall("红衫$tag"), 1, memberId = id)
        SalesFixture.sell(redSmall("红裤$tag"), 2, memberId = id)
        val detail = detailOf(id)
        ((detail.findViewById<CommonTabLayout>(R.id.tab_layout).getChildAt(0) as ViewGroup).getChildAt(3)).performClick()
        // The tab tapped above is the tab layout's first child's view at index 3. single() fails
        // unless that tap added exactly one purchases fragment.
        val bought = detail.supportFragmentManager.fragments.filterIsInstance<VipConsumeGoodsRecordFragment>().single()
        waitFor("both goods") {
            val rows = rowTexts(bought.requireView().findViewById(R.id.recycler_view))
            // Each row must also name the SKU as redSmall creates it: red and size S.
            rows.size == 2 && rows.any { "红衫$tag" in it } && rows.any { "红裤$tag" in it } && rows.all { "红色,S" in it }
        }
    }

    @Test
    fun memberDetailShowsItsPropertyValuesUnderReadableTabs() {
        SalesFixture.login()
        // Two property JSON strings: one value under occupation and two under hobby.
        val id = addMember("详情$tag", "detailInfo" to "{\"occupation\":[\"教师\"]}", "otherInfo" to "{\"hobby\":[\"运动\",\"阅读\"]}")
        val detail = detailOf(id)
        val details = detail.findViewById<RecyclerView>(R.id.rv_vip_info_detail)
        val others = detail.findViewById<RecyclerView>(R.id.rv_vip_info_other)
        // The other-info list shows the hobby key under the label "爱好", with its two values joined
        // by two spaces.
        waitFor("the property values") { rowTexts(others).any { "爱好" in it && "运动  阅读" in it } }
        // The first detail row pairs the label "职业" with the occupation value. The row text serves
        // as the failure message.
        assertTrue(rowTexts(details)[0], "职业" in rowTexts(details)[0] && "教师" in rowTexts(details)[0])
        val tabs = detail.findViewById<CommonTabLayout>(R.id.tab_layout)
        // No tab title may be drawn in white.
        for (i in 0 until tabs.tabCount) assertNotEquals(Color.WHITE, tabs.getTitleView(i).currentTextColor)
    }

    @Test
    fun aTopUpShowsInTheAssetsTheBalanceListAndItsDetail() {
        SalesFixture.login()
        val id = addMember("充值$tag")
        // Keeps the controller so the detail can be paused and resumed after the top-up.
        val detailRun = Robolectric.buildActivity(VipDetailInfoActivity::class.java, detailIntent(id)).setup()
        val detail = detailRun.get()
        // A new member's balance shows as 0.00.
        waitFor("the balance") { detail.findViewById<TextView>(R.id.balanceVal).text.toString() == "0.00" }
        // Waits for the member's card id before the adjustment is opened.
        waitFor("the member's card") { detail.getCardId() != null }

        detail.findViewById<View>(R.id.change_balance_btn).performClick()
        val adjust = Robolectric.buildActivity(AdjustmentBalanceActivity::class.java, shadowOf(detail).nextStartedActivity).setup().get()
        // The amount is typed only once a pay account name shows.
        waitFor("the default pay account") { adjust.findViewById<TextView>(R.id.amount_name).text.isNotEmpty() }
        adjust.findViewById<EditText>(R.id.amount_edit).setText("80")
        adjust.findViewById<TextView>(R.id.define_change_btn).performClick()
        // peekNextStartedActivity leaves the intent in place, so nextStartedActivity on the next
        // line still returns it.
        waitFor("the success page") { shadowOf(adjust).peekNextStartedActivity() != null }
        val done = Robolectric.buildActivity(AdjustmentBalanceSuccessActivity::class.java, shadowOf(adjust).nextStartedActivity).setup().get()
        val finish = done.findViewById<TextView>(R.id.finish_btn)
        assertEquals("完成", finish.text.toString())
        finish.performClick()
        // Tapping 完成 closes the success page.
        assertTrue(done.isFinishing)

        // After a pause and resume, the detail must show 80.00 where it showed 0.00.
        detailRun.pause().resume()
        waitFor("the new balance in the assets") { detail.findViewById<TextView>(R.id.balanceVal).text.toString() == "80.00" }
        detail.findViewById<View>(R.id.check_detail_text).performClick()
        val funds = Robolectric.buildActivity(VipFundsListActivity::class.java, shadowOf(detail).nextStartedActivity).setup().get()
        val list = funds.findViewById<RecyclerView>(R.id.recyclerView)
        // The top-up appears as +80.00 in the funds list, and the recharge total includes 80.
        waitFor("the top-up in the list") { rowTexts(list).any { "+80.00" in it } }
        assertTrue(funds.findViewById<TextView>(R.id.tvFundsRecharge).text.contains("80"))
        // The row's content_layout takes the tap that opens the item detail.
        list.getChildAt(rowTexts(list).indexOfFirst { "+80.00" in it }).findViewById<View>(R.id.content_layout).performClick()
        val item = Robolectric.buildActivity(VipFundsDetailActivity::class.java, shadowOf(funds).nextStartedActivity).setup().get()
        assertEquals("+80.00", item.findViewById<TextView>(R.id.feeText).text.toString())
        // The top-up used the default account, whose name here is 现金.
        assertEquals("现金", item.findViewById<TextView>(R.id.payTypeText).text.toString())
    }

    @Test
    fun aDeductionBeyondTheBalanceIsRefusedAndWithinItIsListedAsADeduction() {
        SalesFixture.login()
        val id = addMember("扣款$tag")
        // The member's first balance card and the store's first pay account, read straight from
        // the server.
        val card = SalesFixture.call("GET", "/v2/member/balance/$id")!!.asJsonArray[0].asJsonObject
        val cash = SalesFixture.call("GET", "/v2/store/pay-info")!!.asJsonArray[0].asJsonObject
        val pay = JsonObject().apply { add("payTypeId", cash["id"]); addProperty("transMoney", 50) }
        // Puts 50 on the card through the API, paid with that account for 50, so the screen starts
        // from a known balance.
        SalesFixture.call("PUT", "/v2/member/balance/${card["cardId"].asString}", JsonObject().apply {
            addProperty("directType", "1"); addProperty("transType", "MT301"); addProperty("fee", 50)
            add("orderPayments", com.google.gson.JsonArray().apply { add(pay) })
        })
        // as the member list's more-menu hands the member on
        val intent = Intent(RuntimeEnvironment.getApplication(), AdjustmentBalanceActivity::class.java)
            .putExtra("cardId", card["cardId"].asString).putExtra("id", id).putExtra("balance", "50.00")
        // The balance extra, 50.00, matches what the PUT left on the card.
        val adjust = Robolectric.buildActivity(AdjustmentBalanceActivity::class.java, intent).setup().get()
        waitFor("the default pay account") { adjust.findViewById<TextView>(R.id.amount_name).text.isNotEmpty() }
        ((adjust.findViewById<CommonTabLayout>(R.id.tab_layout).getChildAt(0) as ViewGroup).getChildAt(1)).performClick()
        // With the tab at index 1 selected above for deducting, 60 is typed: more than the 50.00
        // balance.
        adjust.findViewById<EditText>(R.id.amount_edit).setText("60")
        adjust.findViewById<TextView>(R.id.define_change_btn).performClick()
        // The over-balance deduction is refused with this toast.
        assertEquals("会员余额不足", ShadowToast.getTextOfLatestToast())
        adjust.findViewById<EditText>(R.id.amount_edit).setText("30")
        Thread.sleep(600) // the save button takes one tap per half second
        adjust.findViewById<TextView>(R.id.define_change_btn).performClick()
        // 50 minus 30 leaves 20.0, checked on the server through SalesFixture.balanceOf.
        waitFor("the deduction") { SalesFixture.balanceOf(id) == 20.0 }

        // The funds list needs only the member id extra.
        val funds = Robolectric.buildActivity(VipFundsListActivity::class.java, Intent(RuntimeEnvironment.getApplication(), VipFundsListActivity::class.java).putExtra("id", id)).setup().get()
        val list = funds.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("the deduction in the list") { rowTexts(list).any { "-30.00" in it } }
        // A deduction shows as -30.00 and counts toward the refund total.
        assertTrue(funds.findViewById<TextView>(R.id.tvFundsRefund).text.contains("30"))
        list.getChildAt(rowTexts(list).indexOfFirst { "-30.00" in it }).findViewById<View>(R.id.content_layout).performClick()
        val item = Robolectric.buildActivity(VipFundsDetailActivity::class.java, shadowOf(funds).nextStartedActivity).setup().get()
        assertEquals("-30.00", item.findViewById<TextView>(R.id.feeText).text.toString())
        // The detail of a deduction still shows its pay type line.
        assertTrue(item.findViewById<View>(R.id.payTypeText).isShown)
    }

    @Test
    fun backToHomeAfterAnAdjustmentOpensTheBridgeOnItsHomeRoute() {
        SalesFixture.login()
        val done = Robolectric.buildActivity(AdjustmentBalanceSuccessActivity::class.java).setup().get()
        // The success page's toolbar right text is the back-to-home action.
        done.findViewById<View>(R.id.toolbar).findViewById<View>(R.id.right_text_view).performClick()
        val home = shadowOf(done).nextStartedActivity
        // It must start FlutterBridgeActivity by class name.
        assertEquals(FlutterBridgeActivity::class.java.name, home.component?.className)
        // A missing route extra also counts as "/", so either form passes.
        assertEquals("/", home.getStringExtra("route") ?: "/")
    }

    @Test
    fun aDigitTypedIntoFullDecimalsIsDroppedAndTheAmountStays() {
        SalesFixture.login()
        // Opened with no extras; only the amount field's input rule is under test.
        val adjust = Robolectric.buildActivity(AdjustmentBalanceActivity::class.java).setup().get()
        val amount = adjust.findViewById<EditText>(R.id.amount_edit)
        amount.setText("12.34")
        // Inserting at index 3, after "12.", would give "12.534", a third decimal. The field drops
        // the digit and keeps "12.34".
        amount.text.insert(3, "5")
        assertEquals("12.34", amount.text.toString())
    }

    /**
     * The detail screen gets only the member id extra.
     */
    private fun detailIntent(id: String) =
        Intent(RuntimeEnvironment.getApplication(), VipDetailInfoActivity::class.java).putExtra("id", id)

    /**
     * setup() takes the activity through create, start and resume before it is returned.
     */
    private fun detailOf(id: String): VipDetailInfoActivity =
        Robolectric.buildActivity(VipDetailInfoActivity::class.java, detailIntent(id)).setup().get()

    /** A new member with a fresh phone and the given fields; answers its memberId. */
    private fun addMember(name: String, vararg fields: Pair<String, Any>): String {
        val body = JsonObject().apply {
            addProperty("nickName", name)
            // Each member gets its own phone() value.
            addProperty("phone", phone())
            // Numbers stay JSON numbers, like sex in the filter test. Any other value, such as a
            // detailInfo JSON, is sent as its string.
            fields.forEach { (k, v) -> if (v is Number) addProperty(k, v) else addProperty(k, v.toString()) }
        }
        // !! fails the test if the call answers nothing. The memberId string is what detailOf and
        // the sales take.
        return SalesFixture.call("POST", "/v2/member", body)!!.asJsonObject["memberId"].asString
    }

    /** New goods of one red, size S SKU; answers its detail. */
    private fun redSmall(name: String) = SalesFixture.goods(SalesFixture.call("POST", "/v2/products/goods/addGoods", JsonObject().apply {
        // The call's answer is turned into a string and passed to SalesFixture.goods, whose result
        // the sales use.
        addProperty("goodsName", name)
        addProperty("costPrice", 50)
        addProperty("retailPrice", 100)
        addProperty("categoryCode", "FZ0101")
        // Cost 50, retail 100, and one SKU with 5 in stock carrying the 颜色 红色 and 尺码 S props. The
        // purchases test looks for "红色,S" in its rows.
        add("skus", JsonArray().apply { add(JsonParser.parseString(
            "{\"stock\":5,\"propids\":[{\"propName\":\"颜色\",\"propvName\":\"红色\"},{\"propName\":\"尺码\",\"propvName\":\"S\"}]}")) })
    })!!.asString)

    /**
     * Every view of type T under v, including v itself, in the order allViews gives.
     */
    private inline fun <reified T : View> viewsOf(v: View): List<T> = allViews(v).filterIsInstance<T>()

    /**
     * Depth first: each view comes before its children, and children come in index order. So the
     * first NumberPicker found is the first one in the tree.
     */
    private fun allViews(v: View): List<View> =
        listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { allViews(g.getChildAt(it)) } } ?: emptyList())
}
