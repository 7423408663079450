/*
 * Shows a payment screen for the CashModel passed in the intent, in card or cash mode. The "type"
 * extra picks the mode: 1 means card and any other value means cash. In cash mode, a text watcher
 * limits the amount field to digits with at most two decimals and shows the change due when the
 * amount is above the receivable. The confirm button checks that cash input is not below the
 * receivable, then passes the model to the presenter's cashRegister. showResult, from
 * CashRegisterView, sets RESULT_OK, opens the success screen with the result and closes this one.
 */
package com.melbebex.jxcapp.jxc.cashregister.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import com.melbebex.android.jxc.R
import com.melbebex.jxc.library.base.BaseActivity
import com.melbebex.jxcapp.jxc.bean.cash.CashModel
import com.melbebex.jxcapp.jxc.bean.cash.CashResult
import com.melbebex.jxcapp.jxc.common.clickWithTrigger

import shop.stock.library.common.util.MoneyUtil

import shop.stock.app.modules.cash.contract.CashRegisterView
import shop.stock.app.modules.cash.presenter.CashRegisterPresenter

import kotlinx.android.synthetic.main.activity_cash_register_other.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

import java.util.regex.Pattern

/**
 * 收款方式界面
 */
class CashRegisterOtherActivity :
    BaseActivity<CashRegisterPresenter>(),
    CashRegisterView {
    private var model: CashModel? = null
    /**
     * getIntExtra defaults to 0, so after initView this is never null.
     */
    private var payMode: Int? = null
    override fun showToast(str: String?) {
        if (str != null) {
            toast(str)
        }
    }

    override fun createPresenter(): CashRegisterPresenter {
        return CashRegisterPresenter(this)
    }

    override fun getLayoutId(): Int = R.layout.activity_cash_register_other

    override fun getExtraView(): View? = null

    @SuppressLint("SetTextI18n")
    override fun initView(savedInstanceState: Bundle?) {
        model = intent.getParcelableExtra("model")
        payMode = intent.getIntExtra("type", 0)
        if (payMode != null && payMode == 1) {
            getTitleTextView()?.setText("银行卡收银")
            card_layout.visibility = View.VISIBLE
            cash_layout.visibility = View.GONE
        } else {
            getTitleTextView()?.setText("现金收银")
            cash_layout.visibility = View.VISIBLE
            card_layout.visibility = View.GONE
            // The hint is the receivable with two decimals, so a realPay of 12.5 shows "12.50".
            input_edit.hint = String.format("%.2f", (model?.realPay ?: "0.00").toString().toDouble())
        }

        // This value is read once, and the watcher and the change figure use this copy.
        val realPay = model?.realPay ?: 0.0
        val realPayFormat = String.format("%.2f", realPay)
        amount_receivable_text.text = "￥$realPayFormat"
        input_edit.addTextChangedListener(object : TextWatcher {
            private var editStart = 0
            private var editCount = 0

            override fun afterTextChanged(s: Editable?) {
                if (s == null || s.isEmpty()) {
                    change_money_text.text = "￥0.00"
                    return
                }
                // Accepts "", "12", "12.", ".5" and "12.34", but rejects "12.345" and "1a".
                val p = Pattern.compile("^[0-9]*([.][0-9]{0,2})?\$")
                if (!p.matcher(s.toString()).matches() && s.isNotEmpty()) {
                    // Typing a character that breaks the pattern removes the characters just
                    // inserted (the last character when nothing was inserted), which fires this
                    // watcher again with the shortened text.
                    if (editCount > 0 && editStart + editCount <= s.length) {
                        // Typing "5" at the end of "12.34" records start 5 and count 1, so
                        // delete(5, 6) restores "12.34".
                        s.delete(editStart, editStart + editCount)
                    } else {
                        s.delete(s.length - 1, s.length)
                    }
                } else {
                    // A lone "." matches the pattern but does not parse, so it counts as 0.0.
                    val text = s.toString().trim().toDoubleOrNull() ?: 0.0
                    //输入金额大于应收金额时显示找零金额
                    if (text > realPay) {
                        // A realPay of 12.5 with an input of 20 shows "￥7.50".
                        val d = MoneyUtil.subtract(text, realPay)
                        change_money_text.text = "￥${String.format("%.2f", d)}"
                    } else {
                        change_money_text.text = "￥0.00"
                    }
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // Records where the edit started and how many characters were inserted, for
                // afterTextChanged to undo.
                editStart = p1
                editCount = p3
            }
        })

        //确认收款按钮
        define_btn.clickWithTrigger {
            val inputText = input_edit.text.toString().trim()
            val text = model?.realPay ?: 0.0
            if (cash_layout.visibility == View.VISIBLE) {
                //输入金额小于应收金额不可点击下一步
                if (inputText.isNotEmpty() && text > (inputText.toDoubleOrNull() ?: 0.0)) {
                    toast("输入收款金额不能小于应收金额")
                    return@clickWithTrigger
                }
            }
            // Throws if the intent carried no "model" extra.
            getPresenter()?.cashRegister(model!!)
        }
    }

    override fun initData() {
    }

    override fun showResult(result: CashResult?) {
        // The result is set before finish() so the calling screen receives RESULT_OK.
        setResult(Activity.RESULT_OK)
        startActivity<CashRegisterSuccessActivity>("cash_register_result" to result)
        finish()
    }
}
