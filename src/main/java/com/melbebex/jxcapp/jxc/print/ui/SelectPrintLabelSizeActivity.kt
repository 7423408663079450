/*
 * Lets the user pick a print label size from the server's templates and hands the choice back to
 * the calling screen as the "item" extra. initData reads the caller's current item, builds the
 * list, then asks the presenter for templates. showPrintModels keeps only printType 1 entries,
 * adds a blank custom entry when none has labelDefType 2, and reselects the incoming item by id.
 * The confirm button checks a custom size's width and height before returning it, and a keyboard
 * listener hides the bottom bar while typing.
 */
package com.melbebex.jxcapp.jxc.print.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager

import com.melbebex.android.jxc.R
import com.melbebex.jxc.library.base.BaseActivity
import com.melbebex.jxc.library.view.KeyboardChangeListener
import com.melbebex.jxcapp.jxc.bean.print.PrintModelBean
import com.melbebex.jxcapp.jxc.bean.print.PrintTemplateListItem
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import com.melbebex.jxcapp.jxc.print.adapter.SelectLabelSizeAdapter

import com.melbebex.app.print.mvp.view.SelectPrintLabelSizeView
import com.melbebex.app.print.mvp.presenter.SelectPrintLabelSizePresenter

import kotlinx.android.synthetic.main.activity_select_print_label_size.*

/**
 * @Description 选择打印标签尺寸
 */
class SelectPrintLabelSizeActivity : BaseActivity<SelectPrintLabelSizePresenter>(),
    SelectPrintLabelSizeView {

    // Assigned in initView, which initData runs before requestPrintModels, so the adapter exists
    // before showPrintModels can use it.
    lateinit var mAdapter: SelectLabelSizeAdapter

    // The caller's current choice, or null if the caller passed none; used to preselect a row and
    // to prefill the custom entry.
    var selectedItem: PrintTemplateListItem? = null

    override fun getLayoutId(): Int = R.layout.activity_select_print_label_size

    override fun getContentLayout(): View = content_layout

    override fun initListener() {

    }

    private fun initView() {
        getTitleView()?.text = getString(R.string.select_print_label_size)
        recycler_view.layoutManager = LinearLayoutManager(this)
        mAdapter = SelectLabelSizeAdapter(this)
        recycler_view.adapter = mAdapter
        define_btn.clickWithTrigger {
            val item = mAdapter.getSelectedItem()
            // Only custom entries are range-checked. A null item fails this test and is returned
            // as a null extra.
            if (item?.labelDefType == 2) {
                //手动输入
                if ((item.labelHigh ?: 130) > 120) {
                    Toast.makeText(this, "宽高不符合规范", Toast.LENGTH_SHORT).show()
                    return@clickWithTrigger
                }
                if ((item.labelWide ?: 130) > 120) {
                    Toast.makeText(this, "宽高不符合规范", Toast.LENGTH_SHORT).show()
                    return@clickWithTrigger
                }
                if ((item.labelWide ?: 10) < 12) {
                    Toast.makeText(this, "宽高不符合规范", Toast.LENGTH_SHORT).show()
                    return@clickWithTrigger
                }
                if ((item.labelHigh ?: 10) < 12) {
                    Toast.makeText(this, "宽高不符合规范", Toast.LENGTH_SHORT).show()
                    return@clickWithTrigger
                }
            }
            setResult(Activity.RESULT_OK, Intent().putExtra("item", item))
            finish()
        }
    }

    private fun requestPrintModels() {
        // An empty map, so the presenter is given no filters.
        val params = LinkedHashMap<String, Any>()
        mPresenter?.getPrintModels(params)
    }

    override fun showPrintModels(bean: PrintModelBean?) {
        mLoadService?.showSuccess()
        // State 0 is shown after success, but a non-null empty list still reaches the block below
        // and gets only the custom entry.
        if (bean?.printTemplateList.isNullOrEmpty()) {
            mLoadService?.showWithConvertor(0)
        }

        bean?.printTemplateList?.let {
            // Null entries drop out here because their printType reads as null.
            val labelSizes = it.filter {item ->
                item?.printType == 1
            }
            val customerSizes = labelSizes.filter {
                //labelDefType 2自定义
                it?.labelDefType == 2
            }
            val newList = ArrayList<PrintTemplateListItem?>()
            newList.addAll(labelSizes)

            // The placeholder goes at the end, and only when the server returned no custom
            // template.
            if (customerSizes.isEmpty()) {
                //如果没有自定义尺寸，在列表上显示自定义选项
                val customItem = PrintTemplateListItem()
                customItem.labelDefType = 2
                // An item with no id was a custom size from before, so its width and height
                // prefill the placeholder; with no item, both stay null.
                if (selectedItem?.id == null) {
                    customItem.labelHigh = selectedItem?.labelHigh
                    customItem.labelWide = selectedItem?.labelWide
                }
                newList.add(customItem)
            }

            mAdapter.addLabelSizes(newList)
            mAdapter.selectItemById(selectedItem?.id)
        }
    }

    override fun showError(msg: String?, errorCode: Int) {
        mLoadService?.showWithConvertor(errorCode)
        if (msg != null) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
        }
    }

    override fun createPresenter(): SelectPrintLabelSizePresenter? =
        SelectPrintLabelSizePresenter(this)

    override fun initData(savedInstanceState: Bundle?) {
        // Read before the request so that showPrintModels can use it.
        selectedItem = intent.getParcelableExtra("item")
        initView()
        requestPrintModels()

        KeyboardChangeListener(this).setKeyBoardListener(object :
            KeyboardChangeListener.KeyBoardListener {
            override fun onKeyboardChange(isKeyboardShow: Boolean, keyboardHeight: Int) {
                // The bar is hidden at once and shown again 100 ms after the keyboard closes.
                if (isKeyboardShow) {
                    bottom_layout.visibility = View.GONE
                } else {
                    //延迟100毫秒恢复
                    bottom_layout.postDelayed({
                        bottom_layout.visibility = View.VISIBLE
                    }, 100)
                }
            }
        })
    }
}
