/*
 * Edits the header or footer text of a print template and returns it to the caller as the
 * "header_footer" extra. initData reads the "header" type and the template, initView sets the
 * length limit, hint, height and counter, and then the saved text is filled in. That order
 * matters: the length filter and the counter watcher must be in place before setText, so the saved
 * text is clipped to the limit and counted.
 */
package com.melbebex.jxcapp.jxc.print.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View

import com.melbebex.android.jxc.R
import com.melbebex.jxc.library.base.BaseActivity
import com.melbebex.jxcapp.jxc.bean.print.SalesOrderTempItem
import com.melbebex.jxcapp.jxc.common.clickWithTrigger

import com.melbebex.library.common.presenter.ActivityPresenter
import com.melbebex.library.common.util.DisplayUtils

import kotlinx.android.synthetic.main.activity_header_footer_setting.*

class SettingHeaderFooterActivity : BaseActivity<ActivityPresenter>() {

    // 1 means header. Any other value, including the default 0, is treated as footer.
    var headerFooterType = 0

    /**
     * 当前最大可输入的字数
     */
    var maxLength = 30

    /**
     * 打印模板对象,用于修改
     */
    private var salesOrderTempItem: SalesOrderTempItem? = null

    override fun getLayoutId(): Int = R.layout.activity_header_footer_setting

    override fun initListener() {
    }

    override fun getContentLayout(): View? = null

    @SuppressLint("SetTextI18n")
    private fun initView() {
        if (headerFooterType == 1) {
            //页眉
            maxLength = 30
            input_edit.filters = arrayOf(InputFilter.LengthFilter(maxLength))
            input_edit.hint = "可填写公司标语等信息，例如：不走寻常路。"
            // The header box is a fixed 180dp. The footer box below takes the screen height minus
            // 200dp.
            input_edit.layoutParams.height = DisplayUtils.dp2px(this, 180F)
        } else {
            //页脚
            maxLength = 1000
            input_edit.filters = arrayOf(InputFilter.LengthFilter(maxLength))
            input_edit.hint =
                "可填写公司电话、地址、活动、招聘、退货条款等信息。\n例如：\n\n温馨提示：\n1.此小票可做退货凭证，请您妥善保管。\n2.特价商品不退不换，请谨慎选购。\n\n地址：某某市某某区某某路某某大厦808室\n电话：000-1234567\n\n希望您穿的每件衣服，都能为您带来美好的一天！\n\n谢谢惠顾，欢迎再次光临！"
            input_edit.layoutParams.height =
                DisplayUtils.getScreenHeight(this) - DisplayUtils.dp2px(this, 200F)
        }
        // This is only the starting value; the watcher replaces it when initData fills in the
        // saved text.
        num_text.text = "0/$maxLength"

        input_edit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // A null Editable counts as 0. For example, 12 typed characters in a header show
                // "12/30".
                val currLength = s?.length ?: 0
                num_text.text = "$currLength/${maxLength}"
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
        save_button.clickWithTrigger {
            // Only the text is returned, and it may be empty. The template object is used only to
            // prefill the field.
            val intent = Intent().putExtra("header_footer", input_edit.text?.toString())
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    override fun createPresenter(): ActivityPresenter? = null

    override fun initData(savedInstanceState: Bundle?) {
        getTitleView()?.text = "页面打印内容"
        // A missing extra gives 0, so the screen falls back to footer mode.
        headerFooterType = intent.getIntExtra("header", 0)
        salesOrderTempItem = intent.getParcelableExtra("item")
        initView()
        // A null printContent leaves the field empty.
        input_edit.setText(salesOrderTempItem?.printContent)
    }

}
