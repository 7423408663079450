/*
 * Lets a user raise or lower a member's stored balance and submit the change through
 * AdjustmentBalancePresenter. initData reads the card id and sets up the tab switch, account
 * picker, amount filter and member header from intent extras. It then asks the presenter for
 * settlement accounts, and showAccounts keeps that list and preselects the first default account.
 * The selected tab sets the transType/directType pair and the dialog sets selectedPayInfo;
 * submitAdjustment reads both to build the JSON request. showAdjustResult then posts a refresh
 * event through RxBus and hands the fee and tab index to the success screen.
 */
package com.melbebex.android.jxc.vip.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import base.BaseActivity

import com.melbebex.jxc.library.rxbus.RxBus

import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.TabEntity
import com.melbebex.android.jxc.bean.vip.NewPayInfo
import com.melbebex.android.jxc.bean.vip.balance.VipChangeBalanceResult
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.android.jxc.vip.adapter.DialogNewAccountAdapter
import com.google.gson.JsonArray
import com.google.gson.JsonObject

import com.melbebex.android.jxc.vip.contract.AdjustmentBalancePresenter
import com.melbebex.android.jxc.vip.contract.AdjustmentBalanceView

import com.melbebex.android.jxc.vip.presenter.AdjustmentBalancePresenterImpl

import res.ViewIds

import org.jetbrains.anko.internals.AnkoInternals

import com.melbebex.android.jxc.common.dropRefusedInput
import java.util.regex.Pattern

/**
 * 调整余额
 */
class AdjustmentBalanceActivity : BaseActivity<AdjustmentBalancePresenter>(), AdjustmentBalanceView {
    private var cardId: String? = null
    /**
     * Full account list from showAccounts. It stays null until a non-empty list arrives, and until
     * then taps on the account label do nothing.
     */
    private var payInfos: List<NewPayInfo>? = null
    /**
     * Account sent in the orderPayments entry. While it is null, submitAdjustment refuses to send.
     */
    private var selectedPayInfo: NewPayInfo? = null
    /**
     * Always changed together with directType in onTabSelect, so the two values stay paired.
     */
    private var transType: String = "MT301" //	充值（+余额）为MT301，扣减（-余额）为MT302

    override fun initData(savedInstanceState: Bundle?) {
        getTitleView()?.text = "调整余额"
        cardId = intent.getStringExtra("cardId")
        initViews()
        requestAccounts()
    }

    override fun showError(error: String?) {
    }

    override fun showToast(error: String?) {
        if (error != null) {
            Toast.makeText(this, error, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Only accounts with isDefault == 1 are candidates, and the first one wins. If none is
     * default, selectedPayInfo stays unset and the user must pick one in the dialog before
     * submitting. An empty or null list only shows a toast and leaves payInfos as it was.
     */
    override fun showAccounts(m: List<NewPayInfo>?) {
        if (m == null || m.isEmpty()) {
            Toast.makeText(this, "结算账户为空", Toast.LENGTH_SHORT).show()
            return
        } else {
            payInfos = m
            val list = mutableListOf<NewPayInfo>()
            for (p in m) {
                if (p?.isDefault == 1) {
                    list.add(p)
                }
            }
            if (list.isNotEmpty()) {
                selectedPayInfo = list[0]
                findViewById<AppCompatTextView>(ViewIds.amount_name).text = selectedPayInfo?.accountName
            }
        }
    }

    /**
     * 确定按钮的点击事件
     */
    private fun submitAdjustment() {
        // The amount is trimmed before the checks, so input that is only spaces counts as empty.
        val inputAmountStr = findViewById<AppCompatEditText>(ViewIds.amount_edit).text?.trim()?.toString()
        if (inputAmountStr.isNullOrEmpty()) {
            Toast.makeText(this, "请输入金额", Toast.LENGTH_SHORT).show()
            return
        }
        if (selectedPayInfo == null) {
            Toast.makeText(this, "请选择结算账户", Toast.LENGTH_SHORT).show()
            return
        }
        // The balance check uses the balance passed in by the caller, which falls back to 0 when
        // absent. For a decrease with balance "50", entering 60 stops here with a toast; an
        // increase is never checked against the balance.
        val balanceStr = intent.getStringExtra("balance") ?: "0"
        val balance = if (balanceStr.isNotEmpty()) balanceStr.toDouble() else 0.0
        if (directType == "2" && inputAmountStr.toDouble() > balance) {
            Toast.makeText(this, "会员余额不足", Toast.LENGTH_SHORT).show()
            return
        }
        // memberId comes from the "id" extra parsed to Int. The amount is sent as both fee and the
        // payment's transMoney.
        val jsonParams = JsonObject().apply {
            addProperty("memberId", intent.getStringExtra("id")?.toInt())
            addProperty("transType", transType)
            addProperty("directType", directType)
            addProperty("fee", inputAmountStr.toDouble())
            addProperty("remark", findViewById<AppCompatEditText>(ViewIds.remark_edit).text.toString())
            addProperty("channel", 20)
        }
        // A single payment line carries the whole amount, so transMoney always equals fee.
        val orderPaymentInfo = JsonObject().apply {
            addProperty("payTypeId", selectedPayInfo?.id ?: "")
            addProperty("payType", selectedPayInfo?.payType)
            addProperty("transMoney", inputAmountStr.toDouble())
        }
        val orderPaymentInfoList = JsonArray().apply { add(orderPaymentInfo) }
        jsonParams.add("orderPayments", orderPaymentInfoList)
        // The card id travels beside the body and is not added to the JSON.
        presenter?.adjustBalance(cardId!!, jsonParams)
    }

    override fun createPresenter(): AdjustmentBalancePresenter {
        return AdjustmentBalancePresenterImpl(this)
    }

    private fun requestAccounts() {
        val params = mutableMapOf<String, Any>()
        params.put("status", 0)
        params.put("queryType", 2)
        presenter?.queryAccounts(params)
    }

    /**
     * "1" means increase and "2" means decrease. It starts at "1" to match the first tab and the
     * MT301 default.
     */
    private var directType = "1"

    private fun initViews() {
        val list = arrayListOf<CustomTabEntity>()
        list.add(TabEntity("+ 增加", 0, 0))
        list.add(TabEntity("- 减少", 0, 0))
        findViewById<CommonTabLayout>(ViewIds.tab_layout).apply {
            setTabData(list)
            setOnTabSelectListener(object : OnTabSelectListener {
                override fun onTabSelect(position: Int) {
                    // The amount is cleared on every switch, so a value typed for one direction is
                    // never submitted for the other.
                    this@AdjustmentBalanceActivity.findViewById<AppCompatEditText>(ViewIds.amount_edit).setText("")
                    when (position) {
                        0 -> {
                            this@AdjustmentBalanceActivity.findViewById<AppCompatEditText>(ViewIds.amount_edit).hint = "请输入增加多少余额"
                            transType = "MT301"
                            directType = "1"
                        }
                        1 -> {
                            this@AdjustmentBalanceActivity.findViewById<AppCompatEditText>(ViewIds.amount_edit).hint = "请输入减少多少余额"
                            transType = "MT302"
                            directType = "2"
                        }
                    }
                }

                override fun onTabReselect(position: Int) {

                }
            })
        }
        findViewById<AppCompatTextView>(ViewIds.amount_name).clickWithTrigger {
            if (payInfos != null) {
                showAccountDialog(payInfos!!, selectedPayInfo)
            }
        }
        findViewById<AppCompatButton>(ViewIds.define_change_btn).clickWithTrigger {
            submitAdjustment()
        }
        // The watcher is attached once here. It applies to both directions, since tab switches
        // only change the hint.
        findViewById<AppCompatEditText>(ViewIds.amount_edit).addTextChangedListener(AmountInputWatcher())
        findViewById<AppCompatTextView>(ViewIds.phone_text).text = intent.getStringExtra("phone")
        findViewById<AppCompatTextView>(ViewIds.name_text).text = intent.getStringExtra("name")
        findViewById<AppCompatTextView>(ViewIds.balance_text).text = intent.getStringExtra("balance")
    }

    @SuppressLint("InflateParams")
    private fun showAccountDialog(list: List<NewPayInfo>, selected: NewPayInfo?) {
        val builder = AlertDialog.Builder(this@AdjustmentBalanceActivity)
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_purchase_settlement_account, null)
        view.findViewById<RecyclerView>(ViewIds.account_recycler_view).layoutManager = LinearLayoutManager(this)
        // The adapter is attached after show() so its click callback can dismiss this dialog. The
        // callback gets the tapped position, which indexes the same list handed to the adapter.
        builder.setView(view).create().apply {
            show()
            view.findViewById<RecyclerView>(ViewIds.account_recycler_view).adapter = DialogNewAccountAdapter(this@AdjustmentBalanceActivity, list, selected) {
                selectedPayInfo = list[it]
                this@AdjustmentBalanceActivity.findViewById<AppCompatTextView>(ViewIds.amount_name).text = selectedPayInfo?.accountName
                this.dismiss()
            }
        }
    }

    /**
     * Limits the amount field to one to six integer digits and at most two decimals. For example,
     * "123456.78" and "12." pass, while "1234567" and ".5" do not.
     */
    class AmountInputWatcher : TextWatcher {
        private var editStart = 0
        private var editCount = 0

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        /**
         * Records where the last edit started and how many characters it inserted, for
         * afterTextChanged to remove.
         */
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            editStart = start
            editCount = count
        }

        override fun afterTextChanged(s: Editable?) {
            if (s != null) {
                // Empty text is accepted so the field can be cleared completely.
                if (s.isEmpty()) return
                val p = Pattern.compile("^[0-9]{1,6}+([.][0-9]{0,2})?$")
                val m = p.matcher(s.toString())
                // Rejected input loses the characters just inserted, so typing "5" after "12.34"
                // gives back "12.34"; when nothing was inserted it loses its last character. The
                // delete re-enters this watcher, which checks the shortened text again.
                if (!m.matches()) if (s.isNotEmpty()) {
                    s.dropRefusedInput(editStart, editCount)
                }
            }
        }
    }

    override fun showAdjustResult(result: VipChangeBalanceResult?) {
        // finish() does not end this method, so the success screen is still started afterward. It
        // receives the fee and the tab index as "type" (0 for increase, 1 for decrease).
        RxBus.getInstance().post("refresh_vip_info")
        finish()
        val fee = result?.fee
        AnkoInternals.internalStartActivity(this, AdjustmentBalanceSuccessActivity::class.java, arrayOf<Pair<String, Any?>>("fee" to fee, "type" to findViewById<CommonTabLayout>(ViewIds.tab_layout).currentTab))
    }

    override fun onRetry2() {

    }

    override fun getLoadSirView(): View? {
        return null
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_adjustment_balance
    }
}
