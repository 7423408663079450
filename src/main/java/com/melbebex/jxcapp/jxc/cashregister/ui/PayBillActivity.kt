/*
 * Runs the checkout screen for a cash-register sale. It reads a CashModel from the launching
 * intent and shows its total. The cashier can then apply a discount rate, a manually changed
 * price, or a wipe-zero amount, and pick a payment method. Adapter callbacks and text watchers
 * update shared fields (totalPrice, discountedPrice, discountRate, eraseMoney, payMoney,
 * discountMoney), and pay_money_text always shows the amount due; its own watcher compares that
 * amount with the member's stored-value balance. The store config from the presenter decides
 * whether wipe-zero is applied automatically or chosen from computed options. buildPayment copies
 * the current figures into cashModel before it goes to the presenter or another screen, and
 * success results, the request-222 result or an RxBus event finish the activity.
 */
package com.melbebex.jxcapp.jxc.cashregister.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.ActionMenuView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import base.app.library.utils.bus.RxBus
import base.app.library.utils.image.ImageLoadListener
import base.app.library.utils.image.ImageLoader2
import base.app.library.utils.money.MoneyUtil
import base.app.module.cash.register.presenter.PayBillPresenter
import base.app.module.cash.register.view.PayBillView

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bumptech.glide.load.engine.GlideException
import com.melbebex.android.jxc.R
import com.melbebex.jxc.library.base.BaseActivity
import com.melbebex.jxcapp.jxc.bean.cash.CashModel
import com.melbebex.jxcapp.jxc.bean.cash.CashResult
import com.melbebex.jxcapp.jxc.bean.cash.PaymentItem
import com.melbebex.jxcapp.jxc.bean.cashregister.ConfigInfo
import com.melbebex.jxcapp.jxc.bean.cashregister.Discount
import com.melbebex.jxcapp.jxc.bean.vip.NewPayInfo
import com.melbebex.jxcapp.jxc.bean.vip.balance.VipBalanceInfo
import com.melbebex.jxcapp.jxc.cashregister.H5Activity
import com.melbebex.jxcapp.jxc.cashregister.adapter.DiscountAdapter
import com.melbebex.jxcapp.jxc.cashregister.adapter.PayListAdapter
import com.melbebex.jxcapp.jxc.cashregister.adapter.WipeZeroAdapter
import com.melbebex.jxcapp.jxc.common.click
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import com.melbebex.jxcapp.jxc.common.getCurrentUser

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.math.BigDecimal
import java.util.regex.Pattern

import kotlinx.android.synthetic.main.activity_pay_bill.*
import kotlinx.android.synthetic.main.dialog_add_pay_type.view.*
import kotlinx.android.synthetic.main.dialog_pay_bar_code.view.*

import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.toast

/**
 *@描述 结算页面
 */
class PayBillActivity : BaseActivity<PayBillPresenter>(), PayBillView {

    //收款方式RecyclerView控制器
    private lateinit var mPayAdapter: PayListAdapter

    //折扣RecyclerView控制器
    private lateinit var mDiscountAdapter: DiscountAdapter

    //抹零RecyclerView控制器
    private lateinit var mZeroAdapter: WipeZeroAdapter

    //总金额
    private var totalPrice: Double = 0.0

    //实际支付的金额
    private var payMoney = 0.0

    //抹零金额
    private var eraseMoney = 0.0

    //折后金额
    private var discountedPrice: Double = 0.0

    //优惠金额
    private var discountMoney = 0.0

    //门店配置
    private var configInfo: ConfigInfo? = null

    //储值余额信息
    private var vipBalance: VipBalanceInfo? = null

    //结算-input
    private var cashModel: CashModel? = null

    /**
     * Holds the RxBus subscription made in subscribeCloseEvent; onDestroy disposes it, so
     * subscribeCloseEvent must have run by then or the lateinit access throws.
     */
    private lateinit var mDisposable: Disposable
    /**
     * override Function
     */
    override fun createPresenter() = PayBillPresenter(this)

    override fun getLayoutId(): Int {
        return R.layout.activity_pay_bill
    }

    /**
     * 标题栏右侧挂单按钮
     */
    override fun initTitleBar() {
        super.initTitleBar()
        // The right menu view is looked up inside the title bar and the text menu is inflated into
        // it. Every call is null-safe, so a title bar without that view just shows no hang-bill
        // button.
        val menuView = titleBar?.findViewById<ActionMenuView>(R.id.right_menu_view)
        menuInflater.inflate(R.menu.menu_tool_bar_right_text, menuView?.menu)
        val rightText = menuView?.findViewById<TextView>(R.id.right_text_view)
        rightText?.text = "挂单"
        rightText?.click {
            hangBill()
        }
    }

    @SuppressLint("SetTextI18n")
    override fun initActivity(savedInstanceState: Bundle?) {
        // The "model" extra is the only source of cashModel; hangBill and the balance/QR payment
        // paths dereference it with !!, so they require this extra to be present.
        cashModel = intent.getParcelableExtra("model")
        titleTextView?.text = "结账"

        // totalPrice is the base for every later discount, modified-price and wipe-zero figure; a
        // missing model gives 0.0.
        totalPrice = cashModel?.itemRealMoney ?: 0.0

        cashModel?.retailMoney?.toDouble()

        // Total and amount due both start as the undiscounted total, e.g. 128.5 is shown as
        // "￥128.50".
        total_price_text.text = "￥${"%.2f".format(totalPrice)}"

        pay_money_text.text = "￥${"%.2f".format(totalPrice)}"

        // The order matters: the adapters are lateinit and are used by the watchers set in
        // initView and by the presenter callbacks that queryVipBalance and queryConfig lead to, so
        // they must exist first.
        initRecyclerView()

        initView()

        queryVipBalance()

        queryConfig()

        subscribeCloseEvent()
    }

    override fun getVisibleView(): View? {
        return null
    }

    override fun useEventBus(): Boolean {
        return true
    }

    override fun initData() {
    }

    /**
     * 初始化列表信息
     */
    @SuppressLint("SetTextI18n")
    private fun initRecyclerView() {
        settlement_recycler.run {
            layoutManager =
                LinearLayoutManager(
                    this@PayBillActivity
                )
            // Each tap on a payment method passes its type code, its NewPayInfo and an error flag
            // (used for the balance case) to showPayInfo.
            mPayAdapter =
                PayListAdapter(this@PayBillActivity) { type, payInfo, isError ->
                    showPayInfo(
                        payInfo,
                        type,
                        isError
                    )
                }
            adapter =
                mPayAdapter
        }

        zhe_recycler.run {
            layoutManager =
                GridLayoutManager(
                    this@PayBillActivity,
                    2
                )
            // A chip click (isClick true) clears any typed rate, drops the current wipe-zero and
            // applies the chip's rate v. A deselect resets the whole discount. Clearing zhe_edit
            // fires its watcher, which runs resetDiscount, before the chip rate is applied.
            mDiscountAdapter =
                DiscountAdapter(this@PayBillActivity) { discount, isClick ->
                    if (isClick) {
                        if (zhe_edit.text.toString().isNotEmpty()) {
                            zhe_edit.setText("")
                        }
                        // The wipe-zero is cleared before the new rate is applied so an erase
                        // computed from the old base is not carried onto the new discounted price.
                        resetWipeZero()
                        showZheMoney(discount?.v)
                    } else {
                        resetDiscount()
                    }
                }
            adapter =
                mDiscountAdapter
        }

        zero_recycler.run {
            layoutManager =
                GridLayoutManager(
                    this@PayBillActivity,
                    2
                )
            // A chip value is an amount to erase. Clearing zero_edit fires its watcher, which
            // resets the wipe-zero, before showMoMoney applies the chip amount.
            mZeroAdapter =
                WipeZeroAdapter(this@PayBillActivity) { value, isClick ->
                    if (isClick) {
                        if (zero_edit.text.toString().isNotEmpty()) {
                            zero_edit.setText("")
                        }
                        showMoMoney(value)
                    } else {
                        resetWipeZero()
                    }
                }
            zhe_recycler.adapter =
                mDiscountAdapter
            adapter =
                mZeroAdapter
        }

        // The first wipe-zero options come from the undiscounted total; showConfig may later
        // switch to automatic erasing.
        mZeroAdapter.replaceData(getZeroData(totalPrice))
    }

    /**
     * 显示折后金额
     */
    @SuppressLint("SetTextI18n")
    private fun showZheMoney(discountRate: Double?) {
        // The rate is on a 10 scale, so 8.5 means 85%. A null rate leaves the field unchanged and
        // is computed as 10.0, that is, no discount. Example: total 100 and rate 8.5 give
        // roundMultiply(100, 0.85, 2) = 85.00, zhe_text "-￥15.00(8.5折)" and discountMoney 15.0.
        if (discountRate != null) {
            this.discountRate = discountRate
        }

        discountedPrice =
            MoneyUtil.roundMultiply(
                totalPrice,
                (discountRate ?: 10.0) / 10,
                2
            )
        zhe_text.text = "-￥${"%.2f".format(
            MoneyUtil.subtract(
                totalPrice,
                discountedPrice
            )
        )}" + "(${discountRate}折)"

        pay_money_text.text = "￥${"%.2f".format(discountedPrice)}"

        discountMoney =
            MoneyUtil.subtract(
                totalPrice,
                discountedPrice
            )

        // In manual mode the wipe-zero options are rebuilt from the discounted price. In automatic
        // mode (isEraseMoney == 1) the erase is applied to it directly.
        if (configInfo?.isEraseMoney != 1) {
            mZeroAdapter.replaceData(getZeroData(discountedPrice))
        } else {
            showWipeZero(discountedPrice)
        }
    }

    /**
     * 显示抹零金额
     */
    @SuppressLint("SetTextI18n")
    private fun showWipeZero(money: Double) {
        // The BigDecimal is built from toString so truncation works on the decimal digits as
        // shown. eraseMoneyType 1 cuts to tenths, 2 to whole units and 3 to tens; any other value
        // keeps money, so nothing is erased. Example: 128.57 with type 2 gives temp 128.0 and a
        // remainder of 0.57.
        val data = BigDecimal(money.toString())
        val temp = when (eraseMoneyType) {
            1 -> {
                data.setScale(1, BigDecimal.ROUND_DOWN)
                    .toDouble()
            }
            2 -> {
                data.setScale(0, BigDecimal.ROUND_DOWN)
                    .toDouble()
            }
            3 -> {
                data.setScale(-1, BigDecimal.ROUND_DOWN)
                    .toDouble()
            }

            else -> {
                money
            }
        }

        val eraseBigMonry = MoneyUtil.subtract(
            money,
            temp
        )

        // With halfErase == 1, a remainder of at least half the cut unit (5, 0.5 or 0.05) is not
        // erased at all. Example with type 2: 128.57 keeps 128.57, but 128.37 erases 0.37 and pays
        // 128.00. Otherwise the whole remainder is always erased.
        eraseMoney = if (halfErase == 1) {
            when {
                eraseMoneyType == 3 && eraseBigMonry >= 5 -> 0.0
                eraseMoneyType == 2 && eraseBigMonry >= 0.5 -> 0.0
                eraseMoneyType == 1 && eraseBigMonry >= 0.05 -> 0.0
                else -> {
                    eraseBigMonry
                }
            }
        } else {
            eraseBigMonry
        }

        // payMoney is the amount due after the erase; buildPayment reads it only when eraseMoney
        // is non-zero.
        payMoney =
            MoneyUtil.subtract(
                money,
                eraseMoney
            )

        pay_money_text.text = "￥${"%.2f".format(payMoney)}"

        mo_text.text = "-￥${"%.2f".format(eraseMoney)}"
    }

    /**
     * 显示抹零金额
     */
    @SuppressLint("SetTextI18n")
    private fun showMoMoney(money: Double?) {
        // discountedPrice is 0.0 whenever no rate is applied (resetDiscount sets it so), so the
        // total is then the base.
        val base = if (discountedPrice == 0.0) totalPrice else discountedPrice
        // The erase never exceeds the amount it is taken from.
        val erase = money?.let { minOf(it, base) }
        // A null amount leaves eraseMoney as it was and charges the full base. Example: base 85.30
        // and amount 0.3 give 85.00 due; amount 100 is capped at 85.30 and gives 0.00.
        if (erase != null) {
            eraseMoney = erase
        }
        payMoney =
            MoneyUtil.subtract(
                base,
                erase ?: 0.0
            )
        //支付金额
        pay_money_text.text = "￥${"%.2f".format(payMoney)}"
        mo_text.text = "-￥${"%.2f".format(erase)}"
    }

    /**
     * 10.0 means no discount; buildPayment compares against it to pick the amount, the
     * preferential type and the discount sent.
     */
    private var discountRate = 10.0

    /**
     * The order of these entries is significant: showDiscountPicker maps index 0 to no discount, 1
     * to a rate and any other index to a modified price.
     */
    private var discountTypes = arrayListOf(
        "无优惠",
        "打折",
        "改价"
    )

    /**
     * 初始化事件
     */
    @SuppressLint("SetTextI18n")
    private fun initView() {
        // The rate field accepts one digit, optionally followed by a dot and at most one decimal,
        // e.g. "8", "8." or "8.5". Input such as "85" or "8.55" is rejected, and the offending
        // edit is removed.
        zhe_edit.addTextChangedListener(object : TextWatcher {
            // onTextChanged records where the latest edit started and how many characters it
            // inserted, so afterTextChanged can remove exactly that insertion when the text is
            // invalid.
            private var editStart = 0
            private var editCount = 0

            override fun afterTextChanged(s: Editable?) {
                // Clearing the field, including the setText("") calls made elsewhere, undoes the
                // whole discount.
                if (s == null || s.isEmpty()) {
                    resetDiscount()
                } else {
                    if (Pattern.compile("^([0-9]{0})\\d([.][0-9]?)?$")
                            .matcher(s.toString())
                            .matches() || s.isEmpty()
                    ) {
                        //单选的过程中输入，把单选清掉
                        mDiscountAdapter.reset()
                        // A typed rate replaces any chip selection, and any wipe-zero is dropped
                        // before the rate is applied, as with a chip click.
                        val value = s.toString().toDouble()
                        resetWipeZero()
                        showZheMoney(value)
                    } else {
                        // The characters just typed are removed, or the last character when
                        // nothing was inserted. The deletion triggers this watcher again with the
                        // shorter text.
                        if (editCount > 0 && editStart + editCount <= s.length) {
                            s.delete(editStart, editStart + editCount)
                        } else {
                            s.delete(
                                s.length - 1,
                                s.length
                            )
                        }
                        return
                    }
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
                editStart = start
                editCount = count
            }
        })

        // The delete button for the discount is visible only while a discount amount is displayed;
        // resetDiscount empties zhe_text and so hides it.
        zhe_text.addTextChangedListener(object : TextWatcher {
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

            override fun afterTextChanged(s: Editable?) {
                delete_zhe_ib.visibility =
                    if (s == null || s.isEmpty()) {
                        View.GONE
                    } else {
                        View.VISIBLE
                    }
            }
        })

        zero_edit.addTextChangedListener(object : TextWatcher {
            private var editStart = 0
            private var editCount = 0

            override fun afterTextChanged(s: Editable?) {

                if (s == null || s.isEmpty()) {
                    resetWipeZero()
                } else {
                    // The erase field accepts 1 to 8 integer digits with an optional dot and up to
                    // two decimals, e.g. "0.5", "12." or "12.34". Input such as "." or "1.234" is
                    // rejected.
                    val ss = Pattern.compile("^[0-9]{1,8}+([.][0-9]{0,2})?$")
                        .matcher(s.toString()).matches() || s.isEmpty()
                    if (!ss) {
                        if (editCount > 0 && editStart + editCount <= s.length) {
                            // The invalid insertion (or the last character) is deleted, and the
                            // deletion runs this watcher again on the shorter text.
                            s.delete(editStart, editStart + editCount)
                        } else {
                            s.delete(
                                s.length - 1,
                                s.length
                            )
                        }
                    } else {
                        // A typed amount replaces any selected chip before it is applied through
                        // showMoMoney, which caps it at the base.
                        mZeroAdapter.clearSelection()
                        val value = s.toString().toDouble()

                        showMoMoney(value)
                    }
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
                editStart = start
                editCount = count
            }
        })


        // The delete button for the erase is visible only while mo_text shows an erase amount.
        mo_text.addTextChangedListener(object : TextWatcher {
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

            override fun afterTextChanged(s: Editable?) {
                delete_mo_ib.visibility =
                    if (s == null || s.isEmpty()) {
                        View.GONE
                    } else {
                        View.VISIBLE
                    }
            }
        })

        // The modified price uses the same pattern as the erase field. A valid price becomes the
        // amount due, and discountMoney is the total minus that price: total 100 and "88" give
        // "￥88.00" and 12.0. payMoney is not touched here; buildPayment reads this field directly
        // while modify_layout is visible.
        modify_price_edit.addTextChangedListener(object : TextWatcher {
            private var editStart = 0
            private var editCount = 0

            @SuppressLint("SetTextI18n")
            override fun afterTextChanged(s: Editable?) {
                // An empty price restores the full total as the amount due, with no discount
                // money.
                if (s == null || s.isEmpty()) {
                    discountMoney = 0.0
                    pay_money_text.text = "￥${"%.2f".format(totalPrice)}"
                } else {
                    if (Pattern.compile("^[0-9]{1,8}+([.][0-9]{0,2})?$")
                            .matcher(s.toString()).matches() || s.isEmpty()
                    ) {
                        val vale = s.toString().toDouble()
                        pay_money_text.text = "￥${"%.2f".format(vale)}"
                        discountMoney =
                            MoneyUtil.subtract(
                                totalPrice,
                                vale
                            )
                    } else {
                        if (editCount > 0 && editStart + editCount <= s.length) {
                            s.delete(editStart, editStart + editCount)
                        } else {
                            s.delete(
                                s.length - 1,
                                s.length
                            )
                        }
                        return
                    }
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
                editStart = start
                editCount = count
            }
        })

        // Every change to the amount due is checked against the stored-value balance. The first
        // character (the currency sign) is dropped before parsing. With no balance loaded, the
        // limit is 0.0, so any positive amount is marked as exceeding it.
        pay_money_text.addTextChangedListener(object : TextWatcher {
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

            override fun afterTextChanged(s: Editable?) {
                if (s == null || s.isEmpty()) {
                    return
                }
                val trans = s.trim().toString()
                    .substring(1)
                val balanceType = trans.toDouble() > (vipBalance?.balance?.toDouble() ?: 0.0)
                mPayAdapter.setShowBalanceStatus(balanceType)
            }

        })

        // Clearing zero_edit already triggers resetWipeZero through its watcher; the explicit call
        // also covers an already empty field.
        delete_mo_ib.clickWithTrigger {
            zero_edit.setText("")
            resetWipeZero()
        }

        // Both edits are cleared and the discount is reset, which also drops the wipe-zero and
        // rebuilds it for the total.
        delete_zhe_ib.clickWithTrigger {
            zhe_edit.setText("")
            zero_edit.setText("")
            resetDiscount()
        }

        discount_type_layout.click {
            showDiscountPicker(
                discount_type_text,
                discountTypes
            )
        }
    }

    /**
     * 挂单
     */
    private fun hangBill() {
        // With no pay info, buildPayment stores an empty payment list, so a hung bill carries only
        // the amounts and discount fields.
        buildPayment()
        presenter?.hangBill(cashModel!!)
    }

    /**
     * 根据门店配置刷新抹零
     */
    private fun refreshWipeZero() {
        // Manual mode shows the hand-input row and rebuilds the options from totalPrice. Automatic
        // mode hides that row and erases from totalPrice at once.
        if (configInfo?.isEraseMoney != 1) {
            hands_zero_layout.visibility = View.VISIBLE

            mZeroAdapter.replaceData(getZeroData(totalPrice))
        } else {
            hands_zero_layout.visibility = View.GONE
            showWipeZero(totalPrice)
        }
    }

    /**
     * 重置折扣
     */
    @SuppressLint("SetTextI18n")
    private fun resetDiscount() {
        // Zeroing discountedPrice makes showMoMoney and resetWipeZero fall back to totalPrice.
        discountedPrice = 0.0

        discountRate = 10.0

        discountMoney = 0.0

        zhe_text.text = ""

        mDiscountAdapter.reset()

        // Clearing the modified price fires its watcher, which also zeroes discountMoney and shows
        // the total.
        modify_price_edit.setText("")

        pay_money_text.text = "￥${"%.2f".format(totalPrice)}"

        // resetWipeZero runs first to clear the old erase, and refreshWipeZero then rebuilds the
        // options, or reapplies the automatic erase, for the total.
        resetWipeZero()

        refreshWipeZero()
    }

    /**
     * 重置抹零金额
     */
    @SuppressLint("SetTextI18n")
    private fun resetWipeZero() {
        // payMoney is zeroed together with eraseMoney; buildPayment reads payMoney only while
        // eraseMoney is non-zero, so this zero is never charged.
        mZeroAdapter.clearSelection()

        payMoney = 0.0

        eraseMoney = 0.0

        mo_text.text = ""

        if (discountedPrice == 0.0) {
            pay_money_text.text = "￥${"%.2f".format(totalPrice)}"
        } else {
            pay_money_text.text = "￥${"%.2f".format(discountedPrice)}"
        }
    }

    /**
     * 显示收款方式详情
     * integer 1.现金收款 2.银行卡 3、4.扫码收款 6.储值余额
     */
    private fun showPayInfo(
        payInfo: NewPayInfo?,
        integer: Int?,
        moneyError: Boolean
    ) {

        // The payment is built first so cashModel holds the chosen method and the current amount
        // before any screen, dialog or request uses it.
        buildPayment(payInfo)

        when (integer) {
            // Cash opens CashRegisterOtherActivity with request code 222; onActivityResult
            // finishes this screen when it returns RESULT_OK.
            1 -> {
                AnkoInternals.internalStartActivityForResult(
                    this@PayBillActivity,
                    CashRegisterOtherActivity::class.java,
                    222,
                    arrayOf(
                        "model" to cashModel
                    )
                )
            }

            2 -> {
                // A bank card with no payAccount opens the prompt to add one; otherwise the same
                // screen is opened with type 1.
                if (payInfo?.payAccount.isNullOrEmpty()) {
                    showAddPayDialog(2)
                } else {
                    AnkoInternals.internalStartActivityForResult(
                        this@PayBillActivity,
                        CashRegisterOtherActivity::class.java,
                        222,
                        arrayOf(
                            "model" to cashModel, "type" to 1
                        )
                    )
                }
            }

            // Types 3 and 4 need a QR image path. Without one, the add prompt opens with its
            // default texts.
            3, 4 -> {
                if (payInfo?.picUlr.isNullOrEmpty()) {
                    showAddPayDialog(1)
                } else {
                    showPayDialog(payInfo)
                }
            }
            // For the balance, the adapter's error flag blocks payment with a toast; otherwise the
            // request goes straight to the presenter.
            6 -> {
                if (moneyError) {
                    toast("余额不足")
                } else {
                    presenter?.submitBalancePay(cashModel!!)
                }
            }
        }
    }

    /**
     * 显示弹窗（显示支付二维码（微信、支付宝））
     */
    @SuppressLint("InflateParams", "SetTextI18n")
    private fun showPayDialog(
        payInfo: NewPayInfo?
    ) {
        val inflate = LayoutInflater.from(this@PayBillActivity).inflate(
            R.layout.dialog_pay_bar_code,
            null
        )

        // realPay was set by buildPayment in showPayInfo just before this dialog opens.
        inflate.money_text.text = "￥${"%.2f".format(cashModel?.realPay ?: 0.0)}"

        // Pay type 3 shows the Alipay image and text; every other type reaching here shows the
        // WeChat ones.
        if (payInfo?.payType == 3) {
            inflate.image_pay.setImageResource(R.mipmap.img_alipay)
            inflate.desc_text.text = "请打开支付宝，扫码支付"
        } else {
            inflate.image_pay.setImageResource(R.mipmap.img_wechat)
            inflate.desc_text.text = "请打开微信，扫码支付"
        }
        // The QR image is loaded from picUlr with a fixed prefix; the listener ignores both
        // success and failure.
        ImageLoader2.loadImage(
            inflate.bar_image, "https://files.example" + payInfo?.picUlr,
            object : ImageLoadListener {
                override fun onImageLoaded(
                    resource: Bitmap?,
                    isFirstResource: Boolean
                ) {
                }

                override fun onImageLoadFailed(
                    e: GlideException?,
                    isFirstResource: Boolean
                ) {
                }
            }
        )

        val builder =
            AlertDialog.Builder(
                this@PayBillActivity
            )

        builder.setView(inflate)
        // The dialog is not cancelable, so only the two buttons close it.
        builder.setCancelable(false)
        val dialog = builder.create()
        dialog.show()

        inflate.cancel_text.clickWithTrigger {
            dialog.dismiss()
        }

        // Confirming submits the same cashModel, whose payment item carries the QR pay type and
        // the amount.
        inflate.define_text.clickWithTrigger {
            presenter?.submitBalancePay(cashModel!!)

            dialog.dismiss()
        }
    }

    /**
     * 打开添加弹窗
     * type 为 2 时提示未填写收款银行卡号
     */
    @SuppressLint("InflateParams")
    private fun showAddPayDialog(type: Int) {
        val inflate = LayoutInflater.from(this@PayBillActivity).inflate(
            R.layout.dialog_add_pay_type,
            null
        )
        // Only type 2 replaces the title and message; other types keep the texts from the layout.
        if (type == 2) {
            inflate.title_text.text = "暂未填写收款银行卡号"
            inflate.msg_text.text = "未填写收款银行卡号，是否去填写？"
        }

        val builder =
            AlertDialog.Builder(
                this@PayBillActivity
            )
        builder.setView(inflate)
        builder.setCancelable(false)
        val dialog = builder.create()
        dialog.show()

        inflate.cancel_add_text.clickWithTrigger {
            dialog.dismiss()
        }
        // Confirming opens H5Activity with no extras; onRestart refreshes the balance when the
        // cashier comes back.
        inflate.define_add_tv.clickWithTrigger {
            dialog.dismiss()
            AnkoInternals.internalStartActivity(
                this,
                H5Activity::class.java,
                arrayOf()
            )
        }
    }

    /**
     * 弹出选择框,设置折扣
     */
    private fun showDiscountPicker(
        textView: TextView,
        list: List<String>
    ) {
        val pvOptions =
            OptionsPickerBuilder(
                this@PayBillActivity,
                OnOptionsSelectListener { options1, _, _, _ ->
                    textView.text = list[options1]

                    // No discount hides the rate and price rows. Clearing zhe_edit fires its
                    // watcher, which resets the discount, and the wipe-zero is then refreshed for
                    // the total.
                    when (options1) {
                        0 -> {
                            zhe_layout.visibility = View.GONE
                            modify_layout.visibility = View.GONE
                            zero_layout.visibility = View.VISIBLE
                            zhe_edit.setText("")
                            zero_edit.setText("")
                            refreshWipeZero()
                        }

                        // A rate shows the rate row and keeps the wipe-zero row; the cleared edits
                        // reset any previous rate or erase.
                        1 -> {
                            zhe_layout.visibility = View.VISIBLE
                            modify_layout.visibility = View.GONE
                            zero_layout.visibility = View.VISIBLE
                            zhe_edit.setText("")
                            zero_edit.setText("")
                            refreshWipeZero()
                        }

                        else -> {
                            // Price change hides the wipe-zero row and does not refresh it; the
                            // cleared edits still reset any rate and typed erase.
                            zhe_layout.visibility = View.GONE
                            modify_layout.visibility = View.VISIBLE
                            zero_layout.visibility = View.GONE
                            zhe_edit.setText("")
                            zero_edit.setText("")
                        }
                    }
                }
            )
                .setTitleText("选择优惠方式")
                .setDividerColor(
                    ContextCompat.getColor(
                        this,
                        R.color.blue_font_448ABF
                    )
                )
                .setTextColorCenter(
                    ContextCompat.getColor(
                        this,
                        R.color.black_font_333333
                    )
                )
                .setContentTextSize(16)
                .setTitleSize(15)
                .setTitleColor(
                    ContextCompat.getColor(
                        this,
                        R.color.black_font_333333
                    )
                )
                .setOutSideCancelable(false)
                .setSubmitColor(
                    ContextCompat.getColor(
                        this,
                        R.color.blue_font_448ABF
                    )
                )
                .setCancelColor(
                    ContextCompat.getColor(
                        this,
                        R.color.grey_font_999999
                    )
                )
                .setContentTextSize(16)
                .setLineSpacingMultiplier(1.8F)
                .build<String>()
        // The picker lists the given strings, and the selected index is the options1 used above.
        pvOptions.setPicker(list)
        pvOptions.show()
    }

    /**
     * Both values are copied from the store config in showConfig. Until then they stay -1, so
     * showWipeZero erases nothing.
     */
    private var halfErase: Int = -1
    private var eraseMoneyType: Int = -1

    /**
     * 获取抹零数据集合
     */
    private fun getZeroData(money: Double): List<Double> {

        // Builds the candidate erase amounts: the remainder below tenths, below units and below
        // tens.
        val halfers = mutableListOf<Double>()

        val data = BigDecimal(money.toString())

        val temp0 = MoneyUtil.subtract(
            money,
            data.setScale(
                1,
                BigDecimal.ROUND_DOWN
            ).toDouble()
        )

        // Example with 128.57: temp0 = 0.07 > 0, giving [0.07, 0.57, 8.57]. With 128.50: temp0 =
        // 0, giving [0.50, 8.50].
        if (temp0 > 0) {
            halfers.run {
                add(temp0)
                add(
                    MoneyUtil.subtract(
                        money,
                        data.setScale(
                            0,
                            BigDecimal.ROUND_DOWN
                        ).toDouble()
                    )
                )
                add(
                    MoneyUtil.subtract(
                        money,
                        data.setScale(
                            -1,
                            BigDecimal.ROUND_DOWN
                        ).toDouble()
                    )
                )
            }
        } else {
            halfers.run {
                add(
                    MoneyUtil.subtract(
                        money,
                        data.setScale(
                            0,
                            BigDecimal.ROUND_DOWN
                        ).toDouble()
                    )
                )
                add(
                    MoneyUtil.subtract(
                        money,
                        data.setScale(
                            -1,
                            BigDecimal.ROUND_DOWN
                        ).toDouble()
                    )
                )
            }
        }

        // If the first two amounts are equal, e.g. 128.07 gives [0.07, 0.07, 8.07], the duplicate
        // is dropped and the tens remainder stays. Otherwise a three-item list loses its tens
        // remainder, so 128.57 ends as [0.07, 0.57].
        if (halfers.size > 1 && halfers[0] == halfers[1]) {
            halfers.removeAt(0)
        } else if (halfers.size == 3) {
            halfers.removeAt(2)
        }

        // Zero amounts are removed, so an exact multiple of ten such as 120.00 yields no options.
        return halfers.filter { it != 0.0 } as MutableList<Double>
    }

    /**
     * 显示支付门店优惠折扣类型...
     */
    @SuppressLint("SetTextI18n")
    override fun showConfig(configInfo: ConfigInfo?) {
        this.configInfo = configInfo

        // The discount field holds a JSON list of Discount parsed with Gson. An empty or null
        // field leaves the adapter's current discounts in place.
        val discountsString = configInfo?.discount
        if (!discountsString.isNullOrEmpty()) {
            val list = Gson().fromJson<List<Discount>>(
                discountsString,
                object :
                    TypeToken<List<Discount>>() {}.type
            )
            mDiscountAdapter.replaceDiscounts(list)
        }

        // Automatic erasing copies the half-erase and type settings, applies them to the total at
        // once, and hides the manual row and its delete button.
        if (configInfo?.isEraseMoney == 1) {
            zero_layout.visibility = View.VISIBLE

            halfErase = configInfo.isHalfErase ?: -1
            eraseMoneyType = configInfo.eraseMoneyType ?: -1

            showWipeZero(totalPrice)

            hands_zero_layout.visibility = View.GONE
            delete_mo_ib.visibility = View.GONE
        }

    }

    /**
     * 构建支付信息
     */
    private fun buildPayment(payInfo: NewPayInfo? = null) {
        // The amount is chosen by priority. Any erase uses payMoney, which already includes a
        // rate. Then a rate below 10 uses discountedPrice. Then a visible price row uses the typed
        // price, or the total if the row is empty. Otherwise the total is used. Example: total
        // 100, rate 8.5 and no erase give 85.0.
        val money = if (eraseMoney != 0.0) {
            payMoney
        } else if (discountRate < 10.0) {
            discountedPrice
        } else if (modify_layout.visibility == View.VISIBLE) {
            if (modify_price_edit.text?.trim().toString().isEmpty()) {
                totalPrice
            } else {
                modify_price_edit.text?.trim().toString().toDouble()
            }
        } else {
            totalPrice
        }

        val payments = ArrayList<PaymentItem>()
        // Without pay info (hanging a bill) the payment list stays empty.
        if (payInfo != null) {
            payments.add(PaymentItem(payInfo.payType, money, payInfo.id, payInfo.accountName))
        }

        // 1 打折或抹零，2 改价，0 无优惠
        val type = when {
            discountRate < 10.0 || eraseMoney > 0 -> 1
            modify_layout.visibility == View.VISIBLE -> 2
            else -> 0
        }

        cashModel?.run {
            payment = payments
            realPay = money
            channel = "2"
            // No discount is sent as 0.0; otherwise the 10-scale rate is sent as is.
            discount = if (this@PayBillActivity.discountRate == 10.0) 0.0 else this@PayBillActivity.discountRate
            discountMoney = this@PayBillActivity.discountMoney
            preferentialType = type
            eraseMoney = this@PayBillActivity.eraseMoney
        }
    }

    override fun onHangBillSuccess() {
        toast("挂单成功")
        // RESULT_OK tells the caller that the bill was hung before this screen closes.
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun showHangBillError(message: String?) {
        message?.let { toast(it) }
    }

    override fun onPaySuccess(
        showResult: CashResult?
    ) {
        // RESULT_OK is set for the caller, then the success screen opens with the presenter's
        // result, and this screen closes.
        setResult(Activity.RESULT_OK)

        AnkoInternals.internalStartActivity(
            this,
            CashRegisterSuccessActivity::class.java,
            arrayOf("cash_register_result" to showResult)
        )
        finish()
    }

    private fun queryVipBalance() {
        val queryData = mutableMapOf<String, Any>()
        // queryType is 1 only for a member id other than "0"; a null id or "0" gives 2.
        queryData["status"] = 0

        if (cashModel?.buyerInfo?.memberId != null) {
            queryData["queryType"] = if (cashModel?.buyerInfo?.memberId != "0") {
                1
            } else {
                2
            }
        } else {
            queryData["queryType"] = 2
        }
        presenter?.queryVipBalance(queryData)
    }

    /**
     * 查询门店配置
     */
    private fun queryConfig() {
        val queryData = mutableMapOf<String, Any?>()
        queryData["storeId"] = getCurrentUser()?.storeId
        presenter?.queryStoreConfig(queryData)
    }

    override fun showVipBalance(it: List<VipBalanceInfo>?) {
        if (!it.isNullOrEmpty()) {
            // Only the first balance entry is used. The pay adapter gets it, and the amount
            // already shown is checked again, because the amount watcher may have run before any
            // balance was loaded.
            vipBalance = it[0]
            mPayAdapter.setBalance(
                vipBalance?.balance?.toDouble()
            )
            // The length check makes sure there is more than the currency sign before it is
            // stripped and the rest is parsed.
            if (pay_money_text.text.length > 1) {
                val pay = pay_money_text.text.substring(
                    1,
                    pay_money_text.text.length
                )
                val balanceType =
                    pay.toDouble() > (vipBalance?.balance?.toDouble() ?: 0.0)
                mPayAdapter.setShowBalanceStatus(balanceType)
            }
        }
    }

    override fun showPayTypeError(resultInfo: String?, type: Int) {
        resultInfo?.let { toast(it) }
    }

    override fun showBalanceError(resultInfo: String?) {
        resultInfo?.let { toast(it) }
    }

    override fun showPayError(message: String?) {
        message?.let { toast(it) }
    }

    override fun showNotice(
        message: String?,
        permit: Int
    ) {
        message?.let { toast(it) }
    }

    /**
     * 显示收款方式
     */
    override fun showPayTypes(payTypes: List<NewPayInfo>?) {
        // Loading the pay types also asks for the member balance, but only when the buyer has a
        // member id.
        if (!payTypes.isNullOrEmpty()) {
            mPayAdapter.replaceData(
                payTypes
            )
            queryMemberBalance()
        }
    }

    /**
     * 查询会员余额
     */
    private fun queryMemberBalance() {
        cashModel?.buyerInfo?.memberId?.let {
            presenter?.queryMemberBalance(
                it
            )
        }
    }

    private fun subscribeCloseEvent() {
        // Every String on the RxBus is observed on the main thread; only "reset_cash_register"
        // closes this screen, and any other string is ignored.
        mDisposable = RxBus.get().toObservable(String::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (it == "reset_cash_register") {
                    finish()
                }
            }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(
            requestCode, resultCode, data
        )
        // 222 is the request code used by showPayInfo for cash and bank card; a successful payment
        // there closes this screen with RESULT_OK too.
        if (requestCode == 222 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }


    override fun onDestroy() {
        // The bus subscription is disposed so its finish() call cannot reach a destroyed activity.
        mDisposable.dispose()
        super.onDestroy()
    }

    override fun onRestart() {
        super.onRestart()
        // Refreshes the balance each time the screen comes back, e.g. after returning from
        // H5Activity.
        queryVipBalance()
    }
}
