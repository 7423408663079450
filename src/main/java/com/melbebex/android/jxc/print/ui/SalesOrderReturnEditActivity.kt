/*
 * Lets the user edit a sales-return receipt print template. The intent supplies a PrintModelBean
 * and a template id. initData builds the adapter first, then bindTemplateData picks the matching
 * template, parses its JSON printConfig into mOrderTemp and snapshots a copy into savedOrderTemp.
 * Edits go into mOrderTemp or its printArr items through pickers, the line-spacing stepper, and
 * child screens whose results return to onActivityResult under request codes 2, 18, 19 and 20.
 * saveTemplate sends mOrderTemp as JSON to the presenter, and onSaveSuccess re-snapshots it.
 * Leaving the screen compares the two copies to decide whether to warn about unsaved changes.
 */
package com.melbebex.android.jxc.print.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import base.BaseActivity
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.print.PrintModelBean
import com.melbebex.android.jxc.bean.print.PrintTemplateListItem
import com.melbebex.android.jxc.bean.print.SalesOrderReturnTemp
import com.melbebex.android.jxc.bean.print.SalesOrderTempItem
import com.melbebex.android.jxc.bean.sales.SalesReturnOrderDetail
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.android.jxc.common.readAssetFile
import com.melbebex.android.jxc.common.showTipDialog
import com.melbebex.android.jxc.print.adapter.SalesOrderReturnEditAdapter
import com.melbebex.jxc.library.view.AddOrSubView
import com.melbebex.jxc.library.view.KeyboardChangeListener
import com.google.gson.Gson
import compat.ColorCompat
import kotlinx.android.synthetic.main.activity_sales_order_retuen_edit.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import app.print.presenter.PrintConfigPresenter
import contract.print.PrintConfigView

/**
 * 销售退货小票模板编辑页
 */
class SalesOrderReturnEditActivity : BaseActivity<PrintConfigPresenter>(), PrintConfigView {

    override fun getLayoutId() = R.layout.activity_sales_order_retuen_edit

    /**
     * The presenter reports back through the PrintConfigView callbacks below: onPrintModelLoaded,
     * onSaveSuccess and onRequestFailed.
     */
    override fun createPresenter() = PrintConfigPresenter(this)

    /**
     * Read from the "print_template" extra. onPrintModelLoaded only patches fields on it, and only
     * when it is already non-null.
     */
    var printModel: PrintModelBean? = null
    var templateId: String? = null
    var selectedTemplate: PrintTemplateListItem? = null
    /**
     * Working copy that all edits change in place. Every use is null-safe, so a template without
     * printConfig leaves it null and those edits do nothing.
     */
    var mOrderTemp: SalesOrderReturnTemp? = null
    /**
     * Baseline compared with mOrderTemp by equals in showModifyDialog. It is refreshed at load and
     * after each successful save.
     */
    var savedOrderTemp: SalesOrderReturnTemp? = null

    /**
     * Options for picker type 1. showOptionPicker matches the chosen entry by its text, not its
     * index.
     */
    private val printTypeOptions = mutableListOf<String>()
    private val fontSizeOptions = mutableListOf<String>()
    private val yesNoOptions = mutableListOf<String>()
    private lateinit var mAdapter: SalesOrderReturnEditAdapter

    init {
        printTypeOptions.add("")
        printTypeOptions.add("")
        printTypeOptions.add("")
        printTypeOptions.add("")

        // Gives 14, 16, … 98, which is 43 sizes for picker type 2.
        for (i in 14..98 step 2) {
            fontSizeOptions.add(i.toString())
        }

        yesNoOptions.add("")
        yesNoOptions.add("")
    }

    /**
     * 获取默认模板
     */
    private fun requestPrintTemplates() {
        // Asks for the default template of print type 3. The answer arrives in onPrintModelLoaded.
        val map = mutableMapOf<String, Any>()
        map["isDefault"] = 1
        map["printType"] = 3
        presenter?.loadPrintModel(map)
    }

    @SuppressLint("")
    private fun bindTemplateData() {
        // templateId is expected to match an entry. If the list is non-null but no id matches,
        // get(0) throws.
        selectedTemplate =
            printModel?.printTemplateList?.filter { it?.id == templateId }
                ?.get(0)
        selectedTemplate?.printConfig?.let {
            mOrderTemp = Gson().fromJson(it, SalesOrderReturnTemp::class.java)
        }
        // Must run after parsing so the baseline equals the loaded state. Otherwise
        // showModifyDialog would report changes before any edit.
        snapshotOrderTemp()

        mOrderTemp?.printArr?.let {
            mAdapter.replaceItems(it)
        }

        tv_goods_label_size.text = "${selectedTemplate?.labelWide}mm"
        tv_goods_print_size_value.text = "${mOrderTemp?.font}号"
        // The stepper is capped at 10. It starts from the stored lineSpacing, or 1 when that is
        // null.
        add_sub_view.setMax(10)
        add_sub_view.setDefaultValue((mOrderTemp?.lineSpacing ?: 1).toString())
        add_sub_view.setTextNumChangeListener(object :
            AddOrSubView.TextNumChangeListener {
            override fun setAddOrSubListener() {
                // Every step writes the stepper's number back into mOrderTemp, so the change
                // counts as unsaved.
                mOrderTemp?.lineSpacing = add_sub_view.number.toInt()
            }

            override fun setWarnMaxListener(warnInt: Int) {}
            override fun setWarnMinListener(warnInt: Int) {}
        })
    }

    private fun initView() {
        printTemplateRecyclerView.layoutManager = LinearLayoutManager(this)
        // The boolean is true when a logo URL exists. onPrintModelLoaded later updates it through
        // setLocked.
        mAdapter = SalesOrderReturnEditAdapter(
            this,
            !printModel?.logoUrl.isNullOrEmpty()
        ) { clickType, position ->
            when (clickType) {
                SalesOrderReturnEditAdapter.ClickType.LOGO -> {
                    showTipDialog(this, "您还没有上传公司logo,请点击“上传LOGO”去上传。", "")
                }
                SalesOrderReturnEditAdapter.ClickType.IMAGE -> {
                    if (printModel?.logoUrl.isNullOrEmpty()) {
                        showTipDialog(this, "您还没有上传公司logo,请点击“上传LOGO”去上传。", "")
                    } else {
                        showTipDialog(this, "公司logo图片在门店管理中上传。", "")
                    }
                }
                SalesOrderReturnEditAdapter.ClickType.SELECT -> {
                    // Positions are fixed slots in printArr. 6 and 7 use the two-choice picker
                    // (type 3), and 9 uses the four-choice picker (type 1).
                    if (position == 6 || position == 7) {
                        showOptionPicker("", 3, yesNoOptions, position)
                    } else if (position == 9) {
                        showOptionPicker("", 1, printTypeOptions, position)
                    }
                }
                SalesOrderReturnEditAdapter.ClickType.INPUT -> {
                    if (position == 2) {
                        // The request code equals the list position. That lets onActivityResult
                        // use requestCode as the index for 2 and 18. Only position 2 also passes
                        // "header" to 1.
                        startActivityForResult<SettingHeaderFooterActivity>(
                            2,
                            "header" to 1,
                            "item" to mAdapter.getItems()[position]
                        )
                    } else if (position == 18) {
                        startActivityForResult<SettingHeaderFooterActivity>(
                            18,
                            "item" to mAdapter.getItems()[position]
                        )
                    }
                }
                SalesOrderReturnEditAdapter.ClickType.QRCODE -> {
                    if (position == 19) {
                        // QR slots also send their position as an extra. The result handler reads
                        // it back, falling back to the request code.
                        startActivityForResult<SettingQRCodeActivity>(
                            19,
                            "position" to 19,
                            "item" to mAdapter.getItems()[position]
                        )
                    } else if (position == 20) {
                        startActivityForResult<SettingQRCodeActivity>(
                            20,
                            "position" to 20,
                            "item" to mAdapter.getItems()[position]
                        )
                    }
                }
            }
        }
        printTemplateRecyclerView.adapter = mAdapter

        font_setting_layout.clickWithTrigger {
            // No position is passed, so it stays -1. This does not matter here because the type 2
            // branch never reads the adapter.
            showOptionPicker("", 2, fontSizeOptions)
        }

        preview_button.clickWithTrigger {
            // Preview attaches sample order data from assets to both copies alike, so the
            // unsaved-changes comparison is not affected. saveTemplate clears it again before
            // serializing.
            val json = readAssetFile(this, "sales_order_return_data.json")
            val data = Gson().fromJson(json, SalesReturnOrderDetail::class.java)
            mOrderTemp?.salesOrderInfo = data
            savedOrderTemp?.salesOrderInfo = data
            startActivity<PreviewSalesOrderReturnActivity>("bean" to printModel, "item" to selectedTemplate, "temp" to mOrderTemp)
        }
        save_button.clickWithTrigger {
            saveTemplate()
        }
    }

    /**
     * Reached from the toolbar back view and the back key.
     */
    fun showModifyDialog() {
        // 先提示是否需要保存
        if (savedOrderTemp != mOrderTemp) {

            // The positive button saves but stays on the screen. Only the negative button, or
            // having no changes, finishes the activity.
            alert {
                title = ""
                message = "模板数据还未保存，是否确认离开？"
                positiveButton("") {
                    saveTemplate()
                }
                negativeButton("") {
                    finish()
                }
            }.show()

        } else {
            finish()
        }
    }

    /**
     * 供选择真实的数据
     * type 1 普通选择; 2 字号; 3 是否
     */
    @SuppressLint("")
    private fun showOptionPicker(
        title: String, type: Int,
        options: MutableList<String>, position: Int = -1
    ) {
        val pvOptions =
            OptionsPickerBuilder(
                this
            ) { returnData1, _, _, _ ->
                val text = options[returnData1]
                when (type) {
                    1 -> {
                        val itemTemp1 = mAdapter.getItems()[position]

                        val textStr = text

                        // Maps the chosen text to printContentType 0–3 on the item at the tapped
                        // position.
                        when (textStr) {
                            "" -> {
                                itemTemp1?.printContentType = 0
                            }
                            "" -> {
                                itemTemp1?.printContentType = 1
                            }
                            "" -> {
                                itemTemp1?.printContentType = 2
                            }
                            "" -> {
                                itemTemp1?.printContentType = 3
                            }
                        }

                        // Redraws only the edited row.
                        mAdapter.notifyItemChanged(position)
                    }
                    2 -> {
                        // Every fontSizeOptions entry is numeric, so for example "24" becomes font
                        // 24 and the label shows "24号".
                        mOrderTemp?.font = text.toInt()
                        tv_goods_print_size_value.text = "${mOrderTemp?.font}号"
                    }
                    3 -> {
                        val itemTemp3 = mAdapter.getItems()[position]
                        // Sets isNameOrNum to 1 or 0 on the tapped item depending on which of the
                        // two texts was chosen.
                        if (text == "") {
                            itemTemp3?.isNameOrNum = 1
                        } else if (text == "") {
                            itemTemp3?.isNameOrNum = 0
                        }
                        mAdapter.notifyItemChanged(position)
                    }
                }

            }
                .setTitleText(title)
                .setDividerColor(ColorCompat.getColor(this, R.color.blue_font_448ABF))
                .setTextColorCenter(ColorCompat.getColor(this, R.color.black_font_333333))
                .setContentTextSize(16)
                .setTitleSize(15)
                .setTitleColor(ColorCompat.getColor(this, R.color.black_font_333333))
                .setOutSideCancelable(false)
                .setSubmitColor(ColorCompat.getColor(this, R.color.blue_font_448ABF))
                .setCancelColor(ColorCompat.getColor(this, R.color.grey_font_999999))
                .setContentTextSize(18)
                .setLineSpacingMultiplier(2.0f)
                .build<String>()

        pvOptions.setPicker(options)
        pvOptions.show()
    }

    /**
     * 保存模板
     */
    private fun saveTemplate() {
        // Blocks saving when no item has isPrint == 1. It also blocks when mOrderTemp or printArr
        // is null, because the check falls back to true.
        if (hasNoPrintItems()) {
            Toast.makeText(this, "", Toast.LENGTH_SHORT).show()
            return
        }
        // Removes preview sample data from both copies so it is neither saved nor part of the
        // comparison.
        mOrderTemp?.salesOrderInfo = null
        savedOrderTemp?.salesOrderInfo = null
        presenter?.saveConfig(
            selectedTemplate?.id ?: return,
            1,
            selectedTemplate?.labelWide ?: 0,
            selectedTemplate?.labelHigh ?: 0,
            Gson().toJson(mOrderTemp)
        )
    }

    /**
     * Copies each item so that later in-place edits to mOrderTemp's items do not also change the
     * baseline. Null items are dropped from the snapshot.
     */
    private fun snapshotOrderTemp() {
        val previousItems = ArrayList<SalesOrderTempItem?>()
        mOrderTemp?.printArr?.forEach { item ->
            previousItems.add(item?.copy())
        }
        savedOrderTemp = mOrderTemp?.copy(
            printSize = mOrderTemp?.printSize,
            lineSpacing = mOrderTemp?.lineSpacing,
            printArr = previousItems.filterNotNull().toMutableList(),
            font = mOrderTemp?.font
        )
    }

    private fun hasNoPrintItems(): Boolean {
        // Example: isPrint values [0, 0] give true (nothing to print), while [0, 1] give false.
        return mOrderTemp?.printArr?.none { it?.isPrint == 1 } ?: true
    }

    /**
     * 初始化数据回调
     */
    override fun initData(bundle: Bundle?) {
        titleView?.text = "销售退货单小票"

        // Extras are read before initView because adapter creation reads printModel's logoUrl.
        printModel = intent.getParcelableExtra("print_template")
        templateId = intent.getStringExtra("id")

        // initView must come first: bindTemplateData uses the lateinit mAdapter, which would throw
        // if still unset.
        initView()
        bindTemplateData()
        val keyboardChangeListener = KeyboardChangeListener(this)
        // Hides the option bar while the soft keyboard is shown. It reappears 100 ms after the
        // keyboard closes.
        keyboardChangeListener.setKeyBoardListener { isShow, _ ->
            val selectOptions = findViewById<LinearLayout>(R.id.ll_select_options)
            if (isShow) {
                selectOptions.visibility = View.GONE
            } else {
                selectOptions.postDelayed({
                    selectOptions.visibility = View.VISIBLE
                }, 100)
            }
        }
    }

    override fun initToolbar() {
        setToolbar(findViewById<Toolbar>(R.id.toolbar))
        // titleView is assigned here, and initData later sets its text.
        titleView = toolbar?.findViewById<TextView>(R.id.title_text_view)
        toolbar?.findViewById<TextView>(R.id.backTextView)?.setOnClickListener {
            // 提示是否保存后离开
            showModifyDialog()
        }
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
    }

    override fun onPrintModelLoaded(printModel: PrintModelBean?) {
        // Merges only logo, address, tenant and store fields, so the template list and
        // selectedTemplate stay untouched. The adapter lock is refreshed from the new logo.
        this.printModel?.let {
            it.logoUrl = printModel?.logoUrl
            it.address = printModel?.address
            it.tenantName = printModel?.tenantName
            it.storeName = printModel?.storeName
            mAdapter.setLocked(!printModel?.logoUrl.isNullOrEmpty())
        }
    }

    override fun showMessage(msg: String?) {
        msg?.let {
            // A null message shows nothing.
            Toast.makeText(this, it, Toast.LENGTH_SHORT)
                .show()
        }
    }

    override fun onSaveSuccess() {
        // Marks the result OK for the caller. The re-snapshot makes the saved state the new
        // baseline, so leaving no longer warns.
        setResult(Activity.RESULT_OK)
        snapshotOrderTemp()

        Toast.makeText(this, "模板保存成功", Toast.LENGTH_SHORT)
            .show()
    }

    override fun onRequestFailed(msg: String?) {

    }

    override fun getLoadSirView(): View? = null

    /**
     * 返回结果
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Copies the three returned fields into the existing list item instead of replacing it,
        // then redraws that row.
        if (requestCode == 19) {
            if (resultCode == Activity.RESULT_OK) {
                val position = data?.getIntExtra("position", 19) ?: 19
                val item = data?.getParcelableExtra<SalesOrderTempItem>("item")
                val itemTemp1 = mAdapter.getItems()[position]
                if (itemTemp1 != null) {
                    itemTemp1.qrCodeDesc = item?.qrCodeDesc
                    itemTemp1.printContentType = item?.printContentType
                    itemTemp1.printContent = item?.printContent
                    // 刷新指向位置
                    mAdapter.notifyItemChanged(position)
                }

            }
        } else if (requestCode == 20) {
            if (resultCode == Activity.RESULT_OK) {
                val position = data?.getIntExtra("position", 20) ?: 20
                val item = data?.getParcelableExtra<SalesOrderTempItem>("item")
                val itemTemp1 = mAdapter.getItems()[position]
                if (itemTemp1 != null) {
                    itemTemp1.qrCodeDesc = item?.qrCodeDesc
                    itemTemp1.printContentType = item?.printContentType
                    itemTemp1.printContent = item?.printContent
                    // 刷新指向位置
                    mAdapter.notifyItemChanged(position)
                }
            }
        } else if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                // Uses requestCode as the index because it was launched with the position as its
                // code. The returned "header_footer" text becomes the item's printContent.
                val itemTemp1 = mAdapter.getItems()[requestCode]
                itemTemp1?.printContent = data?.getStringExtra("header_footer")
                mAdapter.notifyItemChanged(requestCode)
            }
        } else if (requestCode == 18) {
            if (resultCode == Activity.RESULT_OK) {
                val itemTemp1 = mAdapter.getItems()[requestCode]
                itemTemp1?.printContent = data?.getStringExtra("header_footer")
                mAdapter.notifyItemChanged(requestCode)
            }
        }
    }

    /**
     * Back opens the unsaved-changes check. super.onKeyDown is not called for any key, and false
     * is always returned.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showModifyDialog()
        }
        return false
    }

    override fun onRestart() {
        super.onRestart()
        // Reloading on return keeps logo and store details current when they were changed
        // elsewhere, through onPrintModelLoaded.
        requestPrintTemplates()
    }

    override fun onRetry2() {}

}
