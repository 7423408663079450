package com.melbebex.android.jxc.vip.ui

import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.stock.sale.SalesFixture
import com.melbebex.android.jxc.stock.stock.ui.StockScreensTest.Companion.rowTexts
import com.melbebex.android.jxc.stock.stock.ui.StockScreensTest.Companion.search
import com.melbebex.android.jxc.stock.stock.ui.StockScreensTest.Companion.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The member screens against the replacement server: the member list and its search, a member's balance changes, adjusting a member's balance. */
@RunWith(RobolectricTestRunner::class)
class VipScreensTest {

    private val tag = (System.nanoTime() % 1000000).toString()
    private fun phone() = "139" + (System.nanoTime() % 100000000).toString().padStart(8, '0')

    @Test
    fun memberListShowsMembersAndFindsOneByPhone() {
        SalesFixture.login()
        val phone = phone()
        SalesFixture.addMember("会员甲$tag", phone)
        SalesFixture.addMember("会员乙$tag", phone())
        val screen = Robolectric.buildActivity(VipManageListActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.recycler_vip_list)
        waitFor("the member list") { rowTexts(list).any { "会员乙$tag" in it } }

        search(screen.findViewById(R.id.edit_text_field), phone)
        waitFor("the search result") { rowTexts(list).size == 1 && "会员甲$tag" in rowTexts(list)[0] }
        assertTrue(rowTexts(list)[0].contains(phone))
    }

    @Test
    fun fundsListShowsTheRechargeOfTheMember() {
        SalesFixture.login()
        val memberId = SalesFixture.addMember("充值$tag", phone())
        recharge(memberId, 150.0)
        val intent = Intent(RuntimeEnvironment.getApplication(), VipFundsListActivity::class.java).putExtra("id", memberId)
        val screen = Robolectric.buildActivity(VipFundsListActivity::class.java, intent).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("the balance changes") { rowTexts(list).any { "150" in it } }
        assertEquals(150.0, SalesFixture.balanceOf(memberId), 0.001)
        assertTrue(screen.findViewById<TextView>(R.id.tvFundsRecharge).text.contains("150"))
    }

    @Test
    fun adjustScreenTopsUpTheBalanceOfTheMember() {
        SalesFixture.login()
        val phone = phone()
        val memberId = SalesFixture.addMember("调整$tag", phone)
        val card = SalesFixture.call("GET", "/v2/member/balance/$memberId")!!.asJsonArray[0].asJsonObject
        val intent = Intent(RuntimeEnvironment.getApplication(), AdjustmentBalanceActivity::class.java)
            .putExtra("cardId", card["cardId"].asString).putExtra("id", memberId)
            .putExtra("name", "调整$tag").putExtra("phone", phone).putExtra("balance", card["balance"].asString)
        val screen = Robolectric.buildActivity(AdjustmentBalanceActivity::class.java, intent).setup().get()
        waitFor("the default pay account") { screen.findViewById<TextView>(R.id.amount_name).text.isNotEmpty() }

        screen.findViewById<EditText>(R.id.amount_edit).setText("80")
        screen.findViewById<TextView>(R.id.define_change_btn).performClick()
        waitFor("the new balance") { SalesFixture.balanceOf(memberId) == 80.0 }
    }

    /** Tops the member's balance up in cash through the server, as the adjust screen does. */
    private fun recharge(memberId: String, fee: Double) {
        val cash = SalesFixture.call("GET", "/v2/store/pay-info")!!.asJsonArray[0].asJsonObject
        val pay = JsonObject().apply { add("payTypeId", cash["id"]); add("payType", cash["payType"]); addProperty("transMoney", fee) }
        SalesFixture.call("PUT", "/v2/member/balance/$memberId", JsonObject().apply {
            addProperty("memberId", memberId.toInt())
            addProperty("directType", "1")
            addProperty("fee", fee)
            add("orderPayments", JsonArray().apply { add(pay) })
        })
    }
}
