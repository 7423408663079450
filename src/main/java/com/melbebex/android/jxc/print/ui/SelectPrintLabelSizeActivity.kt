/*
 * Lets the user pick a label paper size from the label templates, including a custom-size entry,
 * and returns the choice to the caller. The caller's current choice arrives as the "item" extra
 * and is read before templates are requested, so showTemplates can put it in place and preselect
 * it. The confirm button checks custom sizes and then returns the selection with RESULT_OK. While
 * the soft keyboard is shown, the bottom bar is hidden.
 */
package com.melbebex.android.jxc.print.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.print.PrintModelBean
import com.melbebex.android.jxc.bean.print.PrintTemplateListItem
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.android.jxc.print.adapter.SelectLabelSizeAdapter
import com.melbebex.jxc.library.view.KeyboardChangeListener
import res.ViewIds
import org.jetbrains.anko.find
import org.jetbrains.anko.toast
import app.print.presenter.PrintPreviewPresenter
import base.BaseActivity
import contract.print.SelectPrintLabelSizeView

/**
 * 选择标签纸
 */
class SelectPrintLabelSizeActivity : BaseActivity<PrintPreviewPresenter>(), SelectPrintLabelSizeView {
    private lateinit var mAdapter: SelectLabelSizeAdapter
    /**
     * Item passed in by the caller; it may prefill the custom entry, replaces the template with
     * the same id, and its id decides which row is selected.
     */
    private var selectedItem: PrintTemplateListItem? = null

    override fun showTemplates(printModel: PrintModelBean?) {
        loadService?.showSuccess()
        if (printModel?.printTemplateList.isNullOrEmpty()) {
            loadService?.showWithConvertor(0)
        }
        printModel?.printTemplateList?.let { data ->

            //过滤 剔除小票打印模板
            val filterData = data.filter { it?.printType == 1 }

            //筛选 自定义标签纸
            val filterSystemData = filterData.filter { it?.labelDefType == 2 }

            //新建列表 插入 自定义标签纸
            var newList = ArrayList<PrintTemplateListItem?>()
            newList.addAll(filterData)
            // When no custom entry (labelDefType 2) comes back, a blank one is appended so a
            // custom size can still be entered.
            if (filterSystemData.isEmpty()) {
                val customItem = PrintTemplateListItem()
                customItem.labelDefType = 2
                // Width and height are copied only when the caller's item has no id or no item was
                // passed; an item with an id leaves the custom entry empty.
                if (selectedItem?.id == null) {
                    customItem.labelHigh = selectedItem?.labelHigh
                    customItem.labelWide = selectedItem?.labelWide
                }
                newList.add(customItem)
            }
            //根据选中item 调换
            val selectedMatches = newList.filter { selectedItem?.id == it?.id }
            if (selectedMatches.isNotEmpty()) {
                var index = newList.indexOf(selectedMatches[0])
                newList.removeAt(index)
                newList.add(index, selectedItem)
            }

            // addData appends the non-null entries, then selectById marks the row with the
            // selected id.
            mAdapter.addData(newList.filterNotNull())
            mAdapter.selectById(selectedItem?.id)
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        selectedItem = intent.getParcelableExtra("item")
        initView()
        loadLabelSizes()
        KeyboardChangeListener(this).setKeyBoardListener { isShow, keyboardHeight ->
            onKeyboardChanged(isShow, keyboardHeight)
        }
    }

    override fun onRetry2() {
    }

    private fun onKeyboardChanged(isShow: Boolean, keyboardHeight: Int) {
        if (isShow) {
            find<LinearLayout>(ViewIds.bottom_layout).visibility = View.GONE
        } else {
            // The bar reappears only after a 100 ms delay rather than right when the keyboard
            // hides.
            find<LinearLayout>(ViewIds.bottom_layout).postDelayed({
                showLabelContainer()
            }, 100)
        }
    }

    private fun showLabelContainer() {
        find<LinearLayout>(ViewIds.bottom_layout).visibility = View.VISIBLE
    }

    override fun showError(message: String?, errorCode: Int) {
        loadService?.showWithConvertor(errorCode)
        message?.let { toast(it) }
    }

    override fun getLoadSirView(): View = find<RelativeLayout>(ViewIds.content_layout)

    override fun getLayoutId(): Int = R.layout.activity_select_print_label_size

    override fun createPresenter(): PrintPreviewPresenter {
        return PrintPreviewPresenter(this)
    }


    private fun initView() {
        titleView?.text = getString(R.string.select_print_label_size)
        val recyclerView = find<RecyclerView>(ViewIds.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this)
        mAdapter = SelectLabelSizeAdapter(this)
        recyclerView.adapter = mAdapter


        val printBtn = find<AppCompatButton>(ViewIds.define_btn)
        printBtn.clickWithTrigger {
            val item = mAdapter.getSelectedItem()
            // Only custom entries are checked, and both sides must lie in 12 to 120. A missing
            // side counts as 130 in the upper checks, so it fails there: width 150 or 11 is
            // rejected, while 12 and 120 pass.
            if (item?.labelDefType == 2) {
                if ((item.labelHigh ?: 130) > 120) {
                    toast("宽高不符合规范")
                    return@clickWithTrigger
                }
                if ((item.labelWide ?: 130) > 120) {
                    toast("宽高不符合规范")
                    return@clickWithTrigger
                }
                if ((item.labelWide ?: 10) < 12) {
                    toast("宽高不符合规范")
                    return@clickWithTrigger
                }
                if ((item.labelHigh ?: 10) < 12) {
                    toast("宽高不符合规范")
                    return@clickWithTrigger
                }

            }
            // The adapter's selection, which may be null, goes back under "item", the same key
            // initData reads.
            val resultIntent = Intent().putExtra("item", item as android.os.Parcelable?)
            setResult(Activity.RESULT_OK, resultIntent)
            finish()
        }
    }


    /**
     * 获取打印模版配置信息
     */
    private fun loadLabelSizes() {
        // No filter parameters are sent; the label entries are filtered in showTemplates.
        val params = mutableMapOf<String, Any>()
        presenter?.loadPrintModel(params)
    }
}
