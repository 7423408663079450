/*
 * Runs the checkout payment screen of a cash register. It reads a CashModel from the launching
 * intent and lets the cashier apply a discount rate, take small change off the bill (an erase), or
 * type an actual price, showing the amount due in tv_pay_money. Presenter callbacks bring in the
 * store config (preset discounts and automatic rounding rules), the pay channel list and the
 * member balance. The fields roundedPay, eraseMoney, payMoney, discountRate and discountMoney hold
 * the pricing state that the text watchers and adapter callbacks update together with the labels.
 * Before any payment, fillCashModel copies that state into the CashModel, which is then submitted
 * or passed to a channel flow; a "reset_cash_register" bus message or a successful child result
 * closes the screen.
 */
package com.melbebex.android.jxc.cashregister.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.ActionMenuView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import base.BaseActivity
import com.melbebex.jxc.library.rxbus.RxBus
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.view.OptionsPickerView
import com.bumptech.glide.load.engine.GlideException
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.cash.CashModel
import com.melbebex.android.jxc.bean.cash.CashResult
import com.melbebex.android.jxc.bean.cash.PaymentItem
import com.melbebex.android.jxc.bean.cashregister.ConfigInfo
import com.melbebex.android.jxc.bean.cashregister.Discount
import com.melbebex.android.jxc.bean.vip.NewPayInfo
import com.melbebex.android.jxc.bean.vip.balance.VipBalanceInfo
import com.melbebex.android.jxc.cashregister.H5Activity
import com.melbebex.android.jxc.cashregister.adapter.DiscountAdapter
import com.melbebex.android.jxc.cashregister.adapter.PayListAdapter
import com.melbebex.android.jxc.cashregister.adapter.WipeZeroAdapter
import com.melbebex.android.jxc.common.click
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.android.jxc.common.findCurrentUser
import com.google.gson.Gson
import com.melbebex.android.jxc.cashregister.contract.PayBillView
import app.glide.ImageLoadListener
import app.glide.ImageLoader
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import com.google.gson.reflect.TypeToken
import kotlinx.android.synthetic.main.activity_pay_bill.*
import com.melbebex.android.jxc.cashregister.presenter.PayBillPresenter
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import util.MoneyUtil
import java.math.BigDecimal
import java.util.regex.Matcher
import java.util.regex.Pattern

class PayBillActivity : BaseActivity<PayBillPresenter>(), PayBillView {

    private var retailMoney = 0.0
    private var itemRealMoney = 0.0
    /**
     * Amount after the discount rate. 0.0 means no discount is in effect, and clearEraseState,
     * applyEraseAmount and fillCashModel test this value to decide whether to fall back to
     * itemRealMoney.
     */
    private var roundedPay = 0.0
    /**
     * Amount left after an erase is taken off. fillCashModel uses it only while eraseMoney is
     * non-zero.
     */
    private var payMoney = 0.0
    private var eraseMoney = 0.0
    /**
     * Total reduction from itemRealMoney, set by applyDiscount or by a typed actual price, and
     * sent as the model's discountMoney.
     */
    private var discountMoney = 0.0
    /**
     * Rate on a scale of ten where 10.0 means no discount, so 8.5 charges 85 percent.
     * fillCashModel sends 0.0 in place of 10.0.
     */
    private var discountRate = 10.0
    private var configInfo: ConfigInfo? = null
    private var vipBalanceInfo: VipBalanceInfo? = null
    private var cashModel: CashModel? = null
    /**
     * Automatic-erase settings copied from config. They stay -1 unless onConfigLoaded sees
     * isEraseMoney == 1, and with -1 applyRoundingErase takes its else branch and erases nothing.
     */
    private var halfEraseType = -1
    private var eraseMoneyType = -1
    lateinit var payAdapter: PayListAdapter
    lateinit var discountAdapter: DiscountAdapter
    lateinit var wipeZeroAdapter: WipeZeroAdapter
    /**
     * Bus subscription made in initData. Because it is lateinit, onDestroy would throw if
     * subscribePayEvents had not run.
     */
    private lateinit var disposable: Disposable

    /**
     * Three picker entries, so the index in showDiscountTypePicker is 0, 1 or 2.
     */
    private val discountTypes = arrayListOf("", "", "")

    /**
     * Order matters: the model must be read before initAmounts and initRecyclerViews use
     * itemRealMoney, and the adapters must exist before the queries whose callbacks write to them.
     */
    override fun initData(savedInstanceState: Bundle?) {
        cashModel = intent.getParcelableExtra("model")
        getTitleView()?.text = ""

        initAmounts()
        initRecyclerViews()
        bindInputListeners()
        queryVipBalance()
        queryStoreInfo()
        subscribePayEvents()
    }

    @SuppressLint("")
    private fun initAmounts() {
        // A missing model or missing amounts fall back to 0.0, so the screen still opens, showing
        // zero amounts.
        itemRealMoney = cashModel?.itemRealMoney ?: 0.0
        retailMoney = cashModel?.retailMoney ?: 0.0
        tv_items_money.text = "${String.format("", itemRealMoney)}"
        tv_pay_money.text = "${String.format("", itemRealMoney)}"
    }

    private fun initRecyclerViews() {
        // 支付列表
        rv_pay_list.layoutManager = LinearLayoutManager(this)
        // The adapter reports the channel type, the channel and a check flag, and all routing
        // happens in handlePayChannel.
        payAdapter = PayListAdapter(this) { payType, data, isNoCheck ->
            handlePayItemClick(payType, data, isNoCheck)
        }
        rv_pay_list.adapter = payAdapter

        // 优惠项
        rv_discount.layoutManager = GridLayoutManager(this, 2)
        // Checking a preset first clears any typed rate; emptying that field runs its watcher,
        // which calls resetDiscount. The code then removes any erase and applies the preset's V as
        // the rate. Unchecking resets all discount state.
        discountAdapter = DiscountAdapter(this) { item, isChecked ->
            if (isChecked) {
                if (et_discount.text.toString().isNotEmpty()) {
                    et_discount.setText("")
                }
                clearEraseState()
                applyDiscount(item?.V)
            } else {
                resetDiscount()
            }
        }
        rv_discount.adapter = discountAdapter

        // 抹零
        rv_wipe_zero.layoutManager = GridLayoutManager(this, 2)
        // Checking a suggested erase first clears any typed amount in the same way and then takes
        // the suggestion off. Unchecking removes the erase but keeps any discount.
        wipeZeroAdapter = WipeZeroAdapter(this) { erasePay, isChecked ->
            if (isChecked) {
                if (et_wipe_alter.text.toString().isNotEmpty()) {
                    et_wipe_alter.setText("")
                }
                applyEraseAmount(erasePay)
            } else {
                clearEraseState()
            }
        }
        rv_discount.adapter = discountAdapter
        rv_wipe_zero.adapter = wipeZeroAdapter

        // The first suggestions come from the undiscounted amount; applyDiscount later rebuilds
        // them from the discounted amount.
        wipeZeroAdapter.setDiscounts(getSuggestedAmounts(itemRealMoney))
    }

    /**
     * Returns pricing to the undiscounted state. Clearing et_actual_pay also runs its watcher,
     * which zeroes discountMoney again. updateEraseLayout then either reapplies automatic rounding
     * to the full amount or rebuilds the manual suggestions.
     */
    @SuppressLint("")
    private fun resetDiscount() {
        roundedPay = 0.0
        discountRate = 10.0
        discountMoney = 0.0
        tv_discount.text = ""
        discountAdapter.clearSelection()
        et_actual_pay.setText("")
        tv_pay_money.text = "${String.format("", itemRealMoney)}"
        clearEraseState()
        updateEraseLayout()
    }

    /**
     * Drops any erase without touching the discount. The shown amount goes back to roundedPay
     * while a discount is active, and to itemRealMoney otherwise. Clearing tv_wipe_alter1 also
     * hides delete_mo_ib through its watcher.
     */
    @SuppressLint("")
    private fun clearEraseState() {
        wipeZeroAdapter.clearSelection()
        payMoney = 0.0
        eraseMoney = 0.0
        tv_wipe_alter1.text = ""
        if (roundedPay == 0.0) {
            tv_pay_money.text = "${String.format("", itemRealMoney)}"
        } else {
            tv_pay_money.text = "${String.format("", roundedPay)}"
        }
    }

    /**
     * Both branches work from itemRealMoney, not roundedPay. With automatic erase configured, the
     * manual options stay hidden and rounding is recomputed; otherwise the manual suggestions are
     * rebuilt.
     */
    private fun updateEraseLayout() {
        if (configInfo?.isEraseMoney == 1) {
            ll_wipe_params.visibility = View.GONE
            applyRoundingErase(itemRealMoney)
        } else {
            ll_wipe_params.visibility = View.VISIBLE
            wipeZeroAdapter.setDiscounts(getSuggestedAmounts(itemRealMoney))
        }
    }

    private fun bindInputListeners() {
        // 优惠比例
        et_discount.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Emptying the rate field removes the discount entirely.
                if (s.isNullOrEmpty()) {
                    resetDiscount()
                    return
                }
                val p: Pattern = Pattern.compile("")
                val m: Matcher = p.matcher(s.toString())
                if (!m.matches() && s.isNotEmpty()) {
                    s.delete(s.length - 1, s.length)
                    return
                }

                // A typed rate replaces any preset selection and any erase before it is applied.
                discountAdapter.clearSelection()
                clearEraseState()
                applyDiscount(s.toString().toDouble())
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {

            }

        })

        tv_discount.addTextChangedListener(object : TextWatcher {
            // The discount close button shows only while the discount label has text.
            override fun afterTextChanged(s: Editable?) {
                if (s.isNullOrEmpty()) {
                    discountClose.visibility = View.GONE
                } else {
                    discountClose.visibility = View.VISIBLE
                }
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {

            }

        })

        // 输入抹零金额
        et_wipe_alter.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Emptying the erase field removes the erase but keeps any discount.
                if (s.isNullOrEmpty()) {
                    clearEraseState()
                    return
                }
                val p: Pattern = Pattern.compile("")
                val m: Matcher = p.matcher(s.toString())
                if (!m.matches() && s.isNotEmpty()) {
                    s.delete(s.length - 1, s.length)
                    return
                }
                // A typed amount replaces a selected suggestion, and applyEraseAmount caps it at
                // the amount it is taken from.
                wipeZeroAdapter.clearSelection()
                applyEraseAmount(s.toString().toDouble())
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {

            }

        })

        tv_wipe_alter1.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The erase delete button shows only while the erase label has text.
                if (s.isNullOrEmpty()) {
                    delete_mo_ib.visibility = View.GONE
                } else {
                    delete_mo_ib.visibility = View.VISIBLE
                }
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {

            }

        })

        // 输入实收金额
        et_actual_pay.addTextChangedListener(object : TextWatcher {
            @SuppressLint("")
            override fun afterTextChanged(s: Editable?) {
                // With no actual price typed, the amount due falls back to itemRealMoney and no
                // reduction is recorded.
                if (s.isNullOrEmpty()) {
                    discountMoney = 0.0
                    tv_pay_money.text = "${String.format("", itemRealMoney)}"
                    return
                }
                val p: Pattern = Pattern.compile("")
                val m: Matcher = p.matcher(s.toString())
                if (!m.matches() && s.isNotEmpty()) {
                    s.delete(s.length - 1, s.length)
                    return
                }
                // The typed price becomes the amount due and the reduction is the difference. For
                // example, 100.00 listed with 88 typed gives a discountMoney of 12.
                tv_pay_money.text = "${String.format("", s.toString().toDouble())}"
                discountMoney = MoneyUtil.subtract(itemRealMoney, s.toString().toDouble())
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {

            }

        })

        tv_pay_money.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The label's first character is dropped and the rest is parsed as the amount.
                // setEditable receives true when the amount due is above the member balance; with
                // no known balance the limit is 0, so any positive amount gives true.
                if (!s.isNullOrEmpty()) {
                    val text = s.trim().toString()
                    val result = text.subSequence(1, text.length).toString()
                    payAdapter.setEditable(result.toDouble() > (vipBalanceInfo?.balance?.toDouble()
                        ?: 0f.toDouble()))
                }

            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {

            }

        })

        // Clears a typed erase through the field and a selected suggestion through
        // clearEraseState.
        delete_mo_ib.clickWithTrigger {
            et_wipe_alter.setText("")
            clearEraseState()
        }

        // Clears both typed fields and all discount and erase state in one step.
        discountClose.clickWithTrigger {
            et_discount.setText("")
            et_wipe_alter.setText("")
            resetDiscount()
        }

        discount_type_layout.click {
            showDiscountTypePicker(discount_type_text, discountTypes)
        }
    }

    private fun handlePayItemClick(payType: Int?, data: NewPayInfo?, isNoCheck: Boolean) {
        handlePayChannel(data, payType, isNoCheck)
    }

    /**
     * Finishes this screen whenever the string "reset_cash_register" arrives on the bus, observed
     * on the main thread. onCashSubmitted posts that string, so this activity and any other
     * subscriber close after a submission.
     */
    private fun subscribePayEvents() {
        disposable = RxBus.get().toObservable(String::class.java)
            .observeOn(AndroidSchedulers.mainThread()).subscribe { msg ->
                when (msg) {
                    "reset_cash_register" -> finish()
                }
            }
    }

    /**
     * The current user's store config comes back in onConfigLoaded. If there is no user, the map
     * holds a null storeId.
     */
    private fun queryStoreInfo() {
        val maps = mutableMapOf<String, Any?>().also {
            it["storeId"] = findCurrentUser()?.storeId
        }
        presenter?.loadConfigInfo(maps)
    }

    /**
     * Requests the pay channel list. queryType is 1 when the buyer has a member id other than "0",
     * and 2 otherwise; onRestart calls this again to refresh the channels and, through them, the
     * balance.
     */
    private fun queryVipBalance() {
        val maps = mutableMapOf<String, Any?>().also {
            it["status"] = 0
            if (cashModel?.buyerInfo?.memberId != null && cashModel?.buyerInfo?.memberId != "0") {
                it["queryType"] = 1
            } else {
                it["queryType"] = 2
            }
        }
        presenter?.loadPayList(maps)
    }

    /**
     * Only the first balance entry is used. The due-versus-balance check from the tv_pay_money
     * watcher is repeated here because the balance can arrive after the label was last set.
     */
    override fun onVipBalanceLoaded(data: MutableList<VipBalanceInfo>?) {
        if (!data.isNullOrEmpty()) {
            vipBalanceInfo = data[0]
            payAdapter.setBalance(vipBalanceInfo?.balance?.toDouble())
            // A label of one character or fewer has no amount left once its first character is
            // dropped.
            if (tv_pay_money.text.length <= 1) return
            val money =
                tv_pay_money.text.toString().subSequence(1, tv_pay_money.text.length).toString()
            payAdapter.setEditable(
                (money.toDouble()) > (vipBalanceInfo?.balance?.toDouble() ?: 0f.toDouble())
            )
        }
    }

    /**
     * Requests the member balance only when a member id is present; an id of "0" is still sent
     * here.
     */
    private fun queryBuyerMember() {
        cashModel?.let {
            it.buyerInfo?.memberId?.let { memberId -> presenter?.loadVipBalance(memberId) }
        }
    }

    @SuppressLint("")
    override fun onConfigLoaded(data: ConfigInfo?) {
        this.configInfo = data

        val discount = data?.discount
        if (!discount.isNullOrEmpty()) {
            val list = Gson().fromJson<List<Discount>>(discount, object : TypeToken<List<Discount>>() {
            }.type)
            discountAdapter.updateDiscounts(list)
        }
        if (data?.isEraseMoney == 1) {
            ll_wipe_zero.visibility = View.VISIBLE
            // A null rule falls back to -1, which disables that part of the automatic erase.
            halfEraseType = data.isHalfErase ?: -1
            eraseMoneyType = data.eraseMoneyType ?: -1

            applyRoundingErase(itemRealMoney)
            ll_wipe_params.visibility = View.GONE
            delete_mo_ib.visibility = View.GONE
        }
    }

    /**
     * 应用抹零
     */
    @SuppressLint("")
    private fun applyRoundingErase(money: Double) {
        // The BigDecimal is built from the string form, and rounding mode 1 is ROUND_DOWN, so
        // setScale truncates toward zero.
        val df = BigDecimal(money.toString())
        // eraseMoneyType picks what is kept: 1 keeps one decimal, 2 keeps whole units and 3 keeps
        // tens. For 23.47 the erase is 0.07, 0.47 or 3.47; any other type erases 0.
        var erase = when (eraseMoneyType) {
            1 -> {
                MoneyUtil.subtract(money, df.setScale(1, 1).toDouble())
            }
            2 -> {
                MoneyUtil.subtract(money, df.setScale(0, 1).toDouble())
            }
            3 -> {
                MoneyUtil.subtract(money, df.setScale(-1, 1).toDouble())
            }
            else -> {
                MoneyUtil.subtract(money, money)
            }
        }

        // With halfEraseType 1, the remainder is wiped only when it is below half the unit. Under
        // type 2, 23.47 erases 0.47, but 23.68 has a remainder of 0.68, which is at least 0.5, so
        // nothing is erased.
        if (halfEraseType == 1) {
            if ((eraseMoneyType == 3 && erase >= 5) || (eraseMoneyType == 2 && erase >= 0.5) || (eraseMoneyType == 1 && erase >= 0.05)
            ) {
                erase = 0.0
            }
        }

        // When the erase is non-zero, fillCashModel charges payMoney; when it is 0, fillCashModel
        // falls through to the discount or the full amount.
        eraseMoney = erase
        payMoney = MoneyUtil.subtract(money, eraseMoney)
        tv_pay_money.text = "${String.format("", payMoney)}"
        tv_wipe_alter1.text = "${String.format("", eraseMoney)}"
    }

    /**
     * Takes a manual erase off roundedPay while a discount is active, and off itemRealMoney
     * otherwise. With 50.00 due and 60 entered, the erase is capped at 50 and payMoney becomes 0.
     * A null amount keeps the stored erase but sets payMoney back to the full base.
     */
    @SuppressLint("")
    private fun applyEraseAmount(amount: Double?) {
        // The erase never exceeds the amount it is taken from.
        val eraseMoney = amount?.let { minOf(it, if (roundedPay == 0.0) itemRealMoney else roundedPay) }
        eraseMoney?.let {
            this.eraseMoney = it
        }
        if (roundedPay == 0.0) {
            payMoney = MoneyUtil.subtract(itemRealMoney, eraseMoney ?: 0.0)
            tv_pay_money.text = "${String.format("", payMoney)}"
            tv_wipe_alter1.text = "${String.format("", eraseMoney)}"
        } else {
            payMoney = MoneyUtil.subtract(roundedPay, eraseMoney ?: 0.0)
            tv_pay_money.text = "${String.format("", payMoney)}"
            tv_wipe_alter1.text = "${String.format("", eraseMoney)}"
        }
    }

    /**
     * The rate is out of ten. With itemRealMoney 100 and rate 8.5, roundedPay is 85 (2 is passed
     * to multiply), the label shows the 15 saved followed by the rate, and discountMoney is 15. A
     * null rate keeps the stored discountRate and charges the full amount. The erase then follows
     * the discounted amount, through automatic rounding or new suggestions.
     */
    @SuppressLint("")
    private fun applyDiscount(discount: Double?) {
        discount?.let {
            discountRate = it
        }
        roundedPay = MoneyUtil.multiply(itemRealMoney, (discount ?: 10.0) / 10, 2)
        tv_discount.text = "${String.format("", MoneyUtil.subtract(itemRealMoney, roundedPay))}(${discount}"
        tv_pay_money.text = "${String.format("", roundedPay)}"
        discountMoney = MoneyUtil.subtract(itemRealMoney, roundedPay)

        if (configInfo?.isEraseMoney == 1) {
            applyRoundingErase(roundedPay)
        } else {
            wipeZeroAdapter.setDiscounts(getSuggestedAmounts(roundedPay))
        }
    }

    /**
     * Offers erase amounts for money by truncating to one decimal, whole units and tens. 23.47
     * gives 0.07, 0.47 and 3.47; the tens option is dropped, leaving 0.07 and 0.47. 23.07 gives
     * 0.07 twice, so the first copy goes, leaving 0.07 and 3.07. 23.40 offers 0.4 and 3.4, and
     * 20.00 yields an empty list once zeros are filtered.
     */
    private fun getSuggestedAmounts(money: Double): List<Double> {
        val list = arrayListOf<Double>()
        val df = BigDecimal(money.toString())

        val suggestOne = MoneyUtil.subtract(money, df.setScale(1, 1).toDouble())
        if (suggestOne > 0) {
            list.add(suggestOne)
            list.add(MoneyUtil.subtract(money, df.setScale(0, 1).toDouble()))
            list.add(MoneyUtil.subtract(money, df.setScale(-1, 1).toDouble()))
        } else {
            list.add(MoneyUtil.subtract(money, df.setScale(0, 1).toDouble()))
            list.add(MoneyUtil.subtract(money, df.setScale(-1, 1).toDouble()))
        }

        // Only the first two entries are compared. A three-entry list without a duplicate always
        // loses its last entry.
        if (list.size > 1 && list[0] == list[1]) {
            list.removeAt(0)
        } else if (list.size == 3) {
            list.removeAt(2)
        }

        return list.filter { it != 0.0 }
    }

    /**
     * A null or empty list leaves the adapter unchanged and skips the balance query, which starts
     * only after channels load.
     */
    override fun onPayListLoaded(data: MutableList<NewPayInfo>?) {
        if (!data.isNullOrEmpty()) {
            payAdapter.replaceData(data)
            queryBuyerMember()
        }
    }

    /**
     * The bus post also reaches this activity's own subscription. The success screen receives the
     * CashResult under "cash_register_result".
     */
    override fun onCashSubmitted(data: CashResult?) {
        setResult(Activity.RESULT_OK)
        RxBus.get().post("reset_cash_register")
        startActivity<CashRegisterSuccessActivity>("cash_register_result" to data)
        finish()
    }

    /**
     * A confirmed payment returns RESULT_OK to the caller without opening the success screen.
     */
    override fun onPaySucceeded() {
        Toast.makeText(this, "", Toast.LENGTH_SHORT).show()
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * The right-hand toolbar text submits the whole bill without a selected channel.
     */
    override fun initToolbar() {
        super.initToolbar()
        val rightMenu = toolbar?.findViewById<ActionMenuView>(R.id.right_menu_view)
        menuInflater.inflate(R.menu.menu_tool_bar_right_text, rightMenu?.menu)
        val rightText = rightMenu?.findViewById<TextView>(R.id.right_text_view)
        rightText?.text = ""
        rightText?.click {
            submitCashModel()
        }
    }

    override fun getLoadSirView(): View? {
        return null
    }

    override fun createPresenter(): PayBillPresenter {
        return PayBillPresenter(this)
    }

    override fun onRetry2() {

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_pay_bill
    }

    override fun isKeyboardAutoHide(): Boolean {
        return true
    }

    /**
     * Each message callback shows a toast only for a non-null message and ignores the code.
     */
    override fun showCodeMessage(message: String?, code: Int) {
        if (message != null) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        }
    }

    override fun showCodedError(message: String?, code: Int) {
        if (message != null) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        }
    }

    override fun showWarningMessage(message: String?) {
        if (message != null) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        }
    }

    override fun showInfoMessage(message: String?) {
        if (message != null) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        }
    }

    override fun showErrorMessage(message: String?) {
        if (message != null) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * fillCashModel runs without a channel here, so the payment list sent is empty. The !! throws
     * if the launching intent carried no model.
     */
    private fun submitCashModel() {
        fillCashModel()
        presenter?.submitCash(cashModel!!)
    }

    /**
     * Copies the pricing state into the shared CashModel. realPay is chosen in this order: an
     * active erase uses payMoney; otherwise a rate below 10 uses roundedPay; otherwise a visible
     * custom-price section uses the typed price, or itemRealMoney when it is blank; otherwise
     * itemRealMoney.
     */
    private fun fillCashModel(payInfo: NewPayInfo? = null) {
        var realPay = 0.0
        if (eraseMoney != 0.0) {
            realPay = payMoney
        } else if (discountRate < 10.0) {
            realPay = roundedPay
        } else if (ll_user_price.visibility == View.VISIBLE) {
            if (et_actual_pay.text?.trim().toString().isEmpty()) {
                realPay = itemRealMoney
            } else {
                realPay = ((et_actual_pay.text?.trim().toString()).toDouble())
            }
        } else {
            realPay = itemRealMoney
        }

        // A payment entry is added only when a channel is given. It carries the channel's type, id
        // and account name with the whole realPay.
        val paymentList = mutableListOf<PaymentItem>()
        payInfo?.let {
            paymentList.add(
                PaymentItem(
                    it.payType, realPay, it.id, it.accountName
                )
            )
        }
        // preferentialType is 1 for a discount or erase, 2 for a custom price and 0 for neither.
        // For example, rate 9 with the custom-price section visible still gives 1.
        val preferType = if (discountRate < 10f || eraseMoney > 0f) {
            1
        } else {
            if (ll_user_price.visibility == View.VISIBLE) {
                2
            } else {
                0
            }
        }

        cashModel?.apply {
            payment = paymentList
            this.realPay = realPay
            channel = "2"
            // An undiscounted bill sends a discount of 0.0 instead of 10.0.
            discount = if (discountRate == 10.0) 0.0 else discountRate
            discountMoney = this@PayBillActivity.discountMoney
            preferentialType = preferType
            eraseMoney = this@PayBillActivity.eraseMoney
        }
    }

    /**
     * Fills the model with the chosen channel first, so every branch, including the amount in the
     * QR dialog, sees the current realPay. Types 3 and 4 show a QR code, or an add dialog when
     * picUlr is empty. Types 1 and 2 open CashRegisterOtherActivity with request 222; type 2 needs
     * a payAccount and also passes type 1. Type 6 confirms at once unless isCheck is true. Other
     * types only refresh the model.
     */
    private fun handlePayChannel(data: NewPayInfo?, payType: Int?, isCheck: Boolean) {
        fillCashModel(data)
        when (payType) {
            // 手机收款码收款
            3, 4 -> {
                if (data?.picUlr.isNullOrEmpty()) {
                    showAddPayDialog(1)
                } else {
                    showPayQrDialog(data)
                }
            }
            1, 2 -> {
                if (payType == 2) {
                    if (data?.payAccount.isNullOrEmpty()) {
                        showAddPayDialog(2)
                    } else {
                        startActivityForResult<CashRegisterOtherActivity>(
                            222,
                            "model" to cashModel,
                            "type" to 1
                        )
                    }
                } else {
                    startActivityForResult<CashRegisterOtherActivity>(
                        222,
                        "model" to cashModel
                    )
                }
            }
            6 -> {
                if (isCheck) {
                    Toast.makeText(this, "", Toast.LENGTH_SHORT).show()
                } else {
                    presenter?.confirmPay(cashModel!!)
                }
            }
        }
    }

    /**
     * Shows a dialog that cannot be cancelled, with realPay and the channel's QR image loaded from
     * picUlr; payType 3 gets one header image and any other type gets the other. Confirm sends
     * confirmPay for the model already filled, then dismisses the dialog.
     */
    @SuppressLint("InflateParams", "")
    private fun showPayQrDialog(data: NewPayInfo?) {
        val view = LayoutInflater.from(this)
            .inflate(R.layout.dialog_pay_bar_code, null)
        view.findViewById<TextView>(R.id.tvPrice).text =
            "￥${String.format("", cashModel?.realPay ?: 0.0)}"
        if (data?.payType == 3) {
            view.findViewById<ImageView>(R.id.ivTitle).setImageResource(R.mipmap.img_alipay)
            view.findViewById<TextView>(R.id.tvTips).text = ""
        } else {
            view.findViewById<ImageView>(R.id.ivTitle).setImageResource(R.mipmap.img_wechat)
            view.findViewById<TextView>(R.id.tvTips).text = ""
        }

        val dialog = AlertDialog
            .Builder(this)
            .setView(view)
            .setCancelable(false)
            .create()
        val image = view.findViewById<ImageView>(R.id.bar_image)
        ImageLoader.loadImage(image, "${data?.picUlr}", BarCodeImageListener())

        dialog.show()

        val tvCancel = view.findViewById<TextView>(R.id.cancel_text)
        val tvConfirm = view.findViewById<TextView>(R.id.define_text)

        tvCancel.clickWithTrigger {
            dialog.dismiss()
        }
        tvConfirm.clickWithTrigger {
            presenter?.confirmPay(cashModel!!)
            dialog.dismiss()
        }
    }

    /**
     * Type 2 replaces the title and message for a missing bank card number; other types keep the
     * layout's text. Confirm dismisses the dialog and opens H5Activity with no extras.
     */
    @SuppressLint("InflateParams")
    private fun showAddPayDialog(type: Int) {
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_add_pay_type, null)
        if (type == 2) {
            view.findViewById<TextView>(R.id.addPayTitle).text = ""
            view.findViewById<TextView>(R.id.tv_msg).text = "未填写收款银行卡号，是否去填写？"
        }
        val dialog = AlertDialog.Builder(this)
            .setView(view)
            .setCancelable(false)
            .create()
        dialog.show()

        val tvCancel = view.findViewById<TextView>(R.id.cancel_add_text)
        tvCancel.clickWithTrigger {
            dialog.dismiss()
        }

        val tvConfirm = view.findViewById<TextView>(R.id.define_add_tv)
        tvConfirm.clickWithTrigger {
            dialog.dismiss()
            startActivity<H5Activity>()
        }
    }

    /**
     * Indexes 0 and 1 both show the erase section and recompute its options, and 1 also shows the
     * rounding row. Index 2 shows the custom-price section and hides the erase section. Every
     * choice clears the typed rate and erase, which runs their watchers and resets that state.
     */
    private fun showDiscountTypePicker(view: TextView, list: MutableList<String>) {
        val pickView: OptionsPickerView<String> =
            OptionsPickerBuilder(
                this
            ) { options1, _, _, _ ->
                val select = list[options1]
                view.text = select

                when (options1) {
                    0 -> {
                        ll_wipe_rounding.visibility = View.GONE
                        ll_user_price.visibility = View.GONE
                        ll_wipe_zero.visibility = View.VISIBLE
                        et_discount.setText("")
                        et_wipe_alter.setText("")
                        updateEraseLayout()
                    }
                    1 -> {
                        ll_wipe_rounding.visibility = View.VISIBLE
                        ll_user_price.visibility = View.GONE
                        ll_wipe_zero.visibility = View.VISIBLE
                        et_discount.setText("")
                        et_wipe_alter.setText("")
                        updateEraseLayout()
                    }
                    else -> {
                        ll_wipe_rounding.visibility = View.GONE
                        ll_user_price.visibility = View.VISIBLE
                        ll_wipe_zero.visibility = View.GONE
                        et_discount.setText("")
                        et_wipe_alter.setText("")
                    }
                }
            }.setTitleText("选择优惠方式")
                .setDividerColor(ContextCompat.getColor(this, R.color.blue_font_448ABF))
                .setTextColorCenter(ContextCompat.getColor(this, R.color.black_font_333333))
                .setContentTextSize(16).setTitleSize(15)
                .setTitleColor(ContextCompat.getColor(this, R.color.black_font_333333))
                .setOutSideCancelable(false)
                .setSubmitColor(ContextCompat.getColor(this, R.color.blue_font_448ABF))
                .setCancelColor(ContextCompat.getColor(this, R.color.grey_font_999999))
                .setContentTextSize(16).setLineSpacingMultiplier(1.8f)
                .build<String>()
        pickView.setPicker(list)
        pickView.show()
    }

    /**
     * Both callbacks are empty, so a load that succeeds or fails triggers nothing here.
     */
    private class BarCodeImageListener : ImageLoadListener {
        override fun onLoadFailed(e: GlideException?, isFirstResource: Boolean) {
        }

        override fun onResourceReady(resource: Bitmap?, isFirstResource: Boolean) {
        }

    }

    /**
     * A successful result from CashRegisterOtherActivity under request 222 is passed on to this
     * screen's caller, and this screen closes as well.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 222 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    /**
     * Ends the bus subscription made in initData.
     */
    override fun onDestroy() {
        disposable.dispose()
        super.onDestroy()
    }

    /**
     * Reloads the channels when the user returns, and through onPayListLoaded the member balance
     * as well.
     */
    override fun onRestart() {
        super.onRestart()
        queryVipBalance()
    }
}
