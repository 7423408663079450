/*
 * Collects a cash-register payment by another method for the CashModel passed in the intent, then
 * sends it to OtherPayPresenter. The "type" extra picks the layout in initData: 1 hides the amount
 * entry; anything else shows it and computes change as the user types. The confirm button reads
 * that same visibility to decide whether to check the amount, and the presenter reports back
 * through onPaySuccess or showToast.
 */
package com.melbebex.android.jxc.cashregister.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import base.BaseActivity
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.cash.CashModel
import com.melbebex.android.jxc.bean.cash.CashResult
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.jxc.library.view.EditTextField
import com.melbebex.android.jxc.cashregister.contract.OtherPayView
import res.ViewIds
import com.melbebex.jxc.library.rxbus.RxBus
import org.jetbrains.anko.find
import org.jetbrains.anko.startActivity
import com.melbebex.android.jxc.cashregister.presenter.OtherPayPresenter
import util.MoneyUtil
import java.util.regex.Pattern

/**
 * @description 收银-其他收款方式
 */
class CashRegisterOtherActivity : BaseActivity<OtherPayPresenter>(), OtherPayView {
    var model: CashModel? = null //结算单
    var type: Int? = null

    @SuppressLint("")
    override fun initData(savedInstanceState: Bundle?) {
        model = intent.getParcelableExtra<CashModel>("model")
        // getIntExtra falls back to 0, so type is never null here; any value other than 1 takes
        // the amount-entry branch.
        type = intent.getIntExtra("type", 0)
        if (type == 1) {
            titleView?.text = ""
            find<LinearLayout>(ViewIds.no_input_layout).visibility = View.VISIBLE
            find<LinearLayout>(ViewIds.input_amount_layout).visibility = View.GONE
        } else {
            titleView?.text = ""
            find<LinearLayout>(ViewIds.input_amount_layout).visibility = View.VISIBLE
            find<LinearLayout>(ViewIds.no_input_layout).visibility = View.GONE
            find<EditTextField>(ViewIds.receive_amount_edit).hint = String.format("", (model?.realPay ?: "0.00").toString().toDouble())
        }
        // Read once and captured by the watcher below, so change is always worked out against the
        // amount owed when the screen opened.
        val realPay: Double = model?.realPay ?: 0.0
        find<TextView>(ViewIds.real_pay_text).text = "" + String.format("", realPay)
        //输入收款金额变化
        find<EditTextField>(ViewIds.receive_amount_edit).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                //计算找零
                when {
                    s == null || s.isEmpty() -> {
                        find<TextView>(ViewIds.change_text).text = ""
                    }
                    else -> {
                        val str = ""
                        val pattern = Pattern.compile(str)
                        // 输入不符合格式时删除最后输入的字符
                        if (pattern != null) {
                            val m = pattern.matcher(s.toString())
                            if (!m.matches()) {
                                if (s.isNotEmpty()) {
                                    // Removing the last character fires afterTextChanged again,
                                    // which checks the shortened text; the return skips the change
                                    // calculation for the rejected input.
                                    s.delete(s.length - 1, s.length)
                                    return
                                }
                            }
                        }
                        // Text that does not parse counts as 0.0, so it never produces change.
                        val money = s.toString().trim().toDoubleOrNull() ?: 0.0
                        val goodMoney = realPay
                        // Change is shown only when the amount received is strictly more than the
                        // amount owed, for example 100 received against 80.5 owed; an equal or
                        // smaller amount clears the field.
                        if (money > goodMoney) {
                            find<TextView>(ViewIds.change_text).text = ("" + String.format("", MoneyUtil.subtract(money, goodMoney)))
                        } else {
                            find<TextView>(ViewIds.change_text).text = ""
                        }
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })
        //点击完成
        find<AppCompatButton>(ViewIds.define_btn).clickWithTrigger {
            // With type 1 this layout is gone, so no amount is checked and payment goes straight
            // to the presenter.
            if (find<LinearLayout>(ViewIds.input_amount_layout).visibility == View.VISIBLE) {
                val text = find<EditTextField>(ViewIds.receive_amount_edit).text.toString().trim()
                val realPay = model?.realPay ?: 0.0
                // An empty field passes, and so does an amount at or above realPay. Entering 30
                // against 50 owed, or text that parses to 0.0 while something is owed, shows the
                // toast and stops.
                if (text.isNotEmpty() && realPay > (text.toDoubleOrNull() ?: 0.0)) {
                    Toast.makeText(this, "\u8f93\u5165\u6536\u6b3e\u91d1\u989d\u4e0d\u80fd\u5c0f\u4e8e\u5e94\u6536\u91d1\u989d", Toast.LENGTH_SHORT).show()
                    return@clickWithTrigger
                }
            }
            // The intent must carry a "model" extra; otherwise the !! throws here.
            presenter?.pay(model!!)
        }
    }

    override fun showToast(msg: String?) {
        if (msg != null) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Runs once the presenter reports a successful payment.
     */
    override fun onPaySuccess(result: CashResult?) {
        // The result is set before finish, so the calling screen receives RESULT_OK.
        setResult(Activity.RESULT_OK)
        // Tells RxBus subscribers to reset the cash register before the success screen opens.
        RxBus.get().post("reset_cash_register")
        startActivity<CashRegisterSuccessActivity>("cash_register_result" to result)
        finish()
    }

    override fun createPresenter() = OtherPayPresenter(this)

    override fun getLayoutId() = R.layout.activity_cash_register_other

    override fun onRetry2() {

    }

    /**
     * Returning null means this screen supplies no view for the base class's load-state handling.
     */
    override fun getLoadSirView(): View? {
        return null
    }
}
