/*
 * Lets a user raise or lower a member's stored balance. The screen reads member details and cardId
 * from the intent, asks the presenter for settlement accounts and preselects a default one. The
 * tabs switch directType and transType together, DecimalInputWatcher limits the amount's format,
 * and submitAdjustment checks the input before sending a JSON body through the presenter. On
 * onBalanceChanged the screen posts a refresh event, closes, and opens the success screen with the
 * amount and the tab index.
 */
package com.melbebex.jxcapp.jxc.vip.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager

import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.melbebex.android.jxc.R
import com.melbebex.jxc.library.base.BaseActivity
import com.melbebex.jxcapp.jxc.bean.TabEntity
import com.melbebex.jxcapp.jxc.bean.vip.NewPayInfo
import com.melbebex.jxcapp.jxc.bean.vip.balance.VipChangeBalanceResult
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import com.melbebex.jxcapp.jxc.vip.adapter.DialogNewAccountAdapter
import com.google.gson.JsonArray
import com.google.gson.JsonObject

import core.app.library.base.bus.RxBus
import core.app.main.module.vip.contract.AdjustmentBalancePresenter
import core.app.main.module.vip.contract.AdjustmentBalanceView
import core.app.main.module.vip.presenter.AdjustmentBalancePresenterImpl

import kotlinx.android.synthetic.main.activity_adjustment_balance.*
import kotlinx.android.synthetic.main.dialog_purchase_settlement_account.view.*

import org.jetbrains.anko.startActivity

import java.util.regex.Pattern

class AdjustmentBalanceActivity : BaseActivity<AdjustmentBalancePresenter>(), AdjustmentBalanceView {

    /**
     * Read from the cardId extra; submitAdjustment asserts it non-null when passing it to submit.
     */
    private var cardId: String? = null
    /**
     * The tab listener always changes this and transType as a pair, and the initial pair matches
     * the first tab. A value of "2" is what turns on the balance check in submitAdjustment.
     */
    private var directType = "1" // 增加: 1  减少: 2
    private var transType = "MT301" // 增加: MT301 减少: MT302
    /**
     * Stays null when the loaded list is empty, so a click on the account selector does nothing.
     */
    private var payInfoList: List<NewPayInfo>? = null
    /**
     * Null until a default account loads or the user picks one in the dialog. submitAdjustment
     * refuses to send while it is null.
     */
    private var selectedPayInfo: NewPayInfo? = null

    override fun createPresenter(): AdjustmentBalancePresenter? {
        return AdjustmentBalancePresenterImpl(this)
    }

    override fun initView(savedInstanceState: Bundle?) {
        titleBar?.setText("调整余额")
        // 获取cardId
        cardId = intent.getStringExtra("cardId")
        setupViews()
        // 请求结算账户数据
        queryAccounts()
    }

    override fun getEmptyView(): View? = null

    override fun getLayoutId() = R.layout.activity_adjustment_balance

    override fun onPrepare() {
    }

    override fun onError(message: String?) {

    }

    override fun showMessage(message: String?) {
        message?.let { Toast.makeText(this, it, Toast.LENGTH_SHORT).show() }
    }

    override fun onBalanceChanged(result: VipChangeBalanceResult?) {
        // Any listener subscribed to this string on the bus can reload member data.
        RxBus.getDefault().post("refresh_vip_info")
        finish()
        // 跳转成功页面
        val type = tab_layout.currentTab
        // Tab index 0 or 1 is forwarded as type. The success screen shows 0 as an increase and any
        // other value as a decrease.
        startActivity<AdjustmentBalanceSuccessActivity>(
            "fee" to result?.fee,
            "type" to type
        )
    }

    private fun setupViews() {
        // 设置Tab
        val tabEntity = ArrayList<CustomTabEntity>()
        tabEntity.add(TabEntity("+ 增加", 0, 0))
        tabEntity.add(TabEntity("- 减少", 0, 0))
        tab_layout.setTabData(tabEntity)
        tab_layout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                // 重置输入框
                edit_text.setText("")
                when (position) {
                    0 -> {
                        with(edit_text) { hint = "请输入增加多少余额" }
                        transType = "MT301"
                        directType = "1"
                    }
                    1 -> {
                        with(edit_text) { hint = "请输入减少多少余额" }
                        transType = "MT302"
                        directType = "2"
                    }
                }
            }

            override fun onTabReselect(position: Int) {}
        })
        // 选择账户
        amount_name.clickWithTrigger { payInfoList?.run { showAccountDialog(this, selectedPayInfo) } }
        // 确定调整按钮
        define_change_btn.clickWithTrigger { submitAdjustment() }
        // 输入框 input 校验
        edit_text.addTextChangedListener(DecimalInputWatcher())
        // 用户信息展示
        phone_text.text = intent.getStringExtra("phone")
        name_text.text = intent.getStringExtra("name")
        balance_text.text = intent.getStringExtra("balance")
    }

    // 请求账户数据
    private fun queryAccounts() {
        val params = linkedMapOf<String, Any>(
            "status" to 0,
            "queryType" to 2
        )
        presenter?.queryAccountList(params)
    }

    // 结算账户加载完成
    override fun onPayInfoLoaded(payInfoList: List<NewPayInfo>?) {
        if (payInfoList.isNullOrEmpty()) {
            Toast.makeText(this, "结算账户为空", Toast.LENGTH_SHORT).show()
            return
        }
        this.payInfoList = payInfoList
        // 优先展示默认账户
        val list = ArrayList<NewPayInfo>()
        // Only accounts whose isDefault equals 1 are collected, and the first of them is
        // preselected. If none is default, the selection stays null and the user must pick one
        // from the dialog.
        payInfoList.forEach { if (it?.isDefault == 1) list.add(it) }
        if (list.isNotEmpty()) {
            selectedPayInfo = list[0]
            amount_name.text = selectedPayInfo?.accountName
        }
    }

    // 确定调整按钮
    private fun submitAdjustment() {
        // The trimmed text is checked in this order: an amount is present, an account is chosen,
        // and, for a decrease only, the amount does not exceed the balance.
        val fee = edit_text.text?.trim()?.toString()
        if (fee.isNullOrEmpty()) {
            Toast.makeText(this, "请输入金额", Toast.LENGTH_SHORT).show()
            return
        }
        // 结算账户校验
        if (selectedPayInfo == null) {
            Toast.makeText(this, "请选择结算账户", Toast.LENGTH_SHORT).show()
            return
        }
        // 会员余额判断
        val balance = intent.getStringExtra("balance")!!
        // The balance comes from the intent extra, and an empty string counts as 0.0. Example:
        // balance "50.00" with a decrease of "60" gives 60.0 > 50.0, so the toast shows and
        // nothing is sent.
        val balanceValue = if (balance.isEmpty()) 0.0 else balance.toDouble()
        if (directType == "2") { // 减少余额
            // 会员余额不足
            if (fee.toDouble() > balanceValue) {
                Toast.makeText(this, "会员余额不足", Toast.LENGTH_SHORT).show()
                return
            }
        }
        // params
        val params = JsonObject()
        // The body carries the member id parsed from the id extra, the direction pair, the amount,
        // the remark text and a fixed channel of 20.
        params.addProperty("memberId", intent.getStringExtra("id")?.toInt())
        params.addProperty("transType", transType)
        params.addProperty("directType", directType)
        params.addProperty("fee", fee.toDouble())
        params.addProperty("remark", "${remarks_edit.text}")
        params.addProperty("channel", 20)
        // 结算账户参数
        val info = JsonObject()
        info.addProperty("payTypeId", selectedPayInfo?.id ?: "")
        info.addProperty("payType", selectedPayInfo?.payType)
        info.addProperty("transMoney", fee.toDouble())
        // The whole amount is booked against the one selected account. transMoney repeats fee, and
        // orderPayments holds only this entry.
        val orderPayments = JsonArray()
        orderPayments.add(info)
        params.add("orderPayments", orderPayments)
        // 请求接口
        presenter?.submit(cardId!!, params)
    }

    // 选择账户弹框
    @SuppressLint("InflateParams")
    private fun showAccountDialog(list: List<NewPayInfo>, payInfo: NewPayInfo?) {
        val inflater = LayoutInflater.from(this)
        val dialogView = inflater.inflate(R.layout.dialog_purchase_settlement_account, null)
        dialogView.account_recycler.layoutManager = LinearLayoutManager(this)
        val dialog = AlertDialog.Builder(this).run {
            setView(dialogView)
            create()
        }
        // The dialog is shown before the adapter is attached. The adapter gets the current
        // selection and reports a clicked position, which indexes the same list passed in here.
        dialog.show()
        // adapter
        val adapter = DialogNewAccountAdapter(this, list, payInfo) {
            // postion 回传
            selectedPayInfo = list[it]
            // Because the new choice is stored before the dismiss, the next opening of the dialog
            // receives it as the current selection.
            amount_name.text = selectedPayInfo?.accountName
            dialog.dismiss()
        }
        dialogView.account_recycler.adapter = adapter
    }

    // 输入校验 拦截逻辑
    class DecimalInputWatcher : TextWatcher {
        /**
         * These hold the position and length of the latest insertion. onTextChanged writes them
         * before afterTextChanged runs for the same edit.
         */
        private var editStart = 0
        private var editCount = 0

        override fun afterTextChanged(s: Editable?) {
            if (s.isNullOrEmpty()) return
            // Accepts one to six integer digits, optionally followed by a point and up to two
            // decimals. Example: typing "5" after "12.34" gives "12.345", which fails, so the one
            // character at index 5 is removed and "12.34" remains. "1234567" and a leading "."
            // also fail.
            val pattern = Pattern.compile("^[0-9]{1,6}+([.][0-9]{0,2})?\$")
            val matcher = pattern.matcher(s.toString())
            if (!matcher.matches()) {
                if (s.isNotEmpty()) {
                    // Removes the characters just inserted; when nothing was inserted it trims the
                    // final character. The delete fires this watcher again, so trimming repeats
                    // until the text matches or is empty.
                    if (editCount > 0 && editStart + editCount <= s.length) {
                        s.delete(editStart, editStart + editCount)
                    } else {
                        s.delete(s.length - 1, s.length)
                    }
                }
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            editStart = start
            editCount = count
        }
    }
}
