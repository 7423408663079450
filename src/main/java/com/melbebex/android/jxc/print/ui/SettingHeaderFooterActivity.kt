/*
 * Lets the user edit a printed header or footer text and hands it back to the caller as an
 * activity result. The intent's mode decides the length limit, hint and box height, and a counter
 * follows the text as the user types. The editor is configured before the item's saved text is put
 * into it, so the length filter and the counter's watcher are already in place when that text
 * arrives.
 */
package com.melbebex.android.jxc.print.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import base.BaseActivity
import base.BasePresenter
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.print.SalesOrderTempItem
import com.melbebex.android.jxc.common.clickWithTrigger
import kotlinx.android.synthetic.main.activity_header_footer_setting.*
import util.DensityUtil

class SettingHeaderFooterActivity : BaseActivity<BasePresenter>() {

    companion object {
        private const val KEY_PARAM_HEADER = "header"
        private const val RESULT_KEY = "header_footer"
    }

    /**
     * Read from the "header" extra: 1 selects the short header editor, and any other value selects
     * the long footer editor, including the default 0 when the extra is missing.
     */
    private var headerMode: Int = 0
    private var salesOrderItem: SalesOrderTempItem? = null
    /**
     * setupEditor overwrites this with 30 or 1000 in the same step that installs the LengthFilter,
     * so the counter and the filter use the same limit.
     */
    private var maxLength: Int = 30

    override fun getLayoutId(): Int = R.layout.activity_header_footer_setting

    override fun getLoadSirView(): View? = null

    override fun onRetry2() {
    }

    override fun createPresenter(): BasePresenter? = null

    override fun initData(bundle: Bundle?) {
        getTitleView()?.text = "页面打印内容"

        headerMode = intent.getIntExtra(KEY_PARAM_HEADER, 0)
        salesOrderItem = intent.getParcelableExtra("item")
        setupEditor()
        // Runs after setupEditor, so the filter cuts any saved text that is too long and the
        // watcher updates the counter; a null item or content leaves the field empty.
        editText.setText(salesOrderItem?.printContent)
    }

    @SuppressLint("SetTextI18n")
    private fun setupEditor() {
        if (headerMode == 1) {
            maxLength = 30
            editText.filters = arrayOf(InputFilter.LengthFilter(maxLength))
            editText.hint = "可填写公司标语等信息，例如：不走寻常路。"
            editText.layoutParams.height = DensityUtil.instance.dpToPx(this@SettingHeaderFooterActivity, 180.toFloat())
        } else {
            maxLength = 1000
            editText.filters = arrayOf(InputFilter.LengthFilter(maxLength))
            editText.hint = "可填写公司电话、地址、活动、招聘、退货条款等信息。\n例如：\n\n温馨提示：\n1.此小票可做退货凭证，请您妥善保管。\n2.特价商品不退不换，请谨慎选购。\n\n地址：某某市某某区示例街88号\n电话：000-0000000\n\n希望您穿的每件衣服，都能为您带来美好的一天！\n\n谢谢惠顾，欢迎再次光临！"
            // The footer box fills the screen height minus the pixel value of 200 dp.
            editText.layoutParams.height = DensityUtil.instance.getScreenHeight(this@SettingHeaderFooterActivity) - DensityUtil.instance.dpToPx(this@SettingHeaderFooterActivity, 200.toFloat())
        }

        // Starts at 0; if initData then sets saved text, the watcher below replaces this with the
        // real count.
        tvCount.text = "0/$maxLength"
        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Counts the same UTF-16 characters that LengthFilter limits, so the shown count
                // cannot go past maxLength.
                val len = s?.length ?: 0
                tvCount.text = "$len/$maxLength"
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        save_button.clickWithTrigger {
            val intent = Intent()
            // Only the text is returned, under "header_footer", and the mode is not sent back, so
            // the caller has to know which of the two it opened.
            intent.putExtra(RESULT_KEY, editText.text?.toString())
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

}
