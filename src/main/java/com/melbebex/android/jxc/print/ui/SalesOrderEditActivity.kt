/*
 * Lets the user edit a sales-order print template and then preview, save or leave it. The
 * template's configuration JSON is parsed into mOrderTemp, and its print items are handed to
 * SalesOrderEditAdapter as rows. Edits come from pickers, the line-spacing control and child
 * activities whose results are written back into those rows in place. copyOrderTemp keeps a
 * separate snapshot, copiedOrderTemp, taken at load and after each successful save. Leaving
 * compares the live template against this snapshot to decide whether to ask for confirmation.
 */
package com.melbebex.android.jxc.print.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import app.print.presenter.PrintSettingPresenter
import base.BaseActivity
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.print.PrintModelBean
import com.melbebex.android.jxc.bean.print.PrintTemplateListItem
import com.melbebex.android.jxc.bean.print.SalesOrderTemp
import com.melbebex.android.jxc.bean.print.SalesOrderTempItem
import com.melbebex.android.jxc.bean.sales.SalesOrderDetail
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.android.jxc.common.readAssetFile
import com.melbebex.android.jxc.common.showTipDialog
import com.melbebex.android.jxc.print.adapter.SalesOrderEditAdapter
import com.melbebex.jxc.library.view.AddOrSubView
import com.melbebex.jxc.library.view.KeyboardChangeListener
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_sales_order_edit.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import compat.ColorCompat
import contract.print.SalesOrderEditView

class SalesOrderEditActivity : BaseActivity<PrintSettingPresenter>(), SalesOrderEditView {

    /**
     * Parcelable model passed in under "print_template"; its template list is searched for
     * templateId, and its logo fields are refreshed by updatePrintModel.
     */
    private var printModel: PrintModelBean? = null
    private var templateId: String? = null
    private var printTemplateItem: PrintTemplateListItem? = null
    /**
     * Live template being edited; the adapter rows, the font and the line spacing all write into
     * it.
     */
    private var mOrderTemp: SalesOrderTemp? = null
    /**
     * Snapshot of mOrderTemp as last loaded or saved; confirmLeave treats any difference from
     * mOrderTemp as unsaved changes.
     */
    private var copiedOrderTemp: SalesOrderTemp? = null
    private lateinit var mAdapter: SalesOrderEditAdapter

    private val printTypeOptions = mutableListOf<String>().apply {
        add("")
        add("")
        add("")
        add("")
    }
    /**
     * Even sizes from 14 to 98, so (98 - 14) / 2 + 1 = 43 entries; the picked text is parsed back
     * with toInt() into mOrderTemp.font.
     */
    private val fontSizeOptions = mutableListOf<String>().apply {
        for(fontSize in 14..98 step 2){
            add("${fontSize}")
        }
    }
    private val nameOrNumOptions = mutableListOf<String>().apply {
        add("")
        add("")
    }

    override fun createPresenter() = PrintSettingPresenter(this)

    override fun getLayoutId() = R.layout.activity_sales_order_edit

    override fun onLoadError(string: String) {}

    override fun onRetry2() {}

    override fun getLoadSirView(): View? = null

    /**
     * initViews must run before bindTemplateData, because bindTemplateData fills the lateinit
     * mAdapter that initViews creates.
     */
    override fun initData(bundleExtra: Bundle?) {
        titleView?.text = ""
        printModel = intent.getParcelableExtra("print_template")
        templateId = intent.getStringExtra("id")

        initViews()
        bindTemplateData()

        // Hides the bottom panel while the soft keyboard is open; when the keyboard closes, the
        // panel is shown again after a 100 ms delay.
        KeyboardChangeListener(this).setKeyBoardListener { isShow, keyboardHeight ->
            if (isShow) {
                llSettingBottomPanel.visibility = View.GONE
            } else {
                llSettingBottomPanel.postDelayed({ llSettingBottomPanel.visibility = View.VISIBLE }, 100)
            }
        }
    }

    override fun initToolbar() {
        setToolbar(findViewById<Toolbar>(R.id.toolbar))
        setTitleView(toolbar?.findViewById(R.id.title_text_view))
        // The toolbar's back text goes through the same unsaved-changes check as the hardware back
        // key.
        toolbar?.findViewById<TextView>(R.id.backTextView)?.apply {
            setOnClickListener {
                confirmLeave()
            }
        }
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
    }

    /**
     * Only updates an existing printModel; if it is null, nothing is stored. The adapter's
     * editable state follows whether a logo URL is now present.
     */
    override fun updatePrintModel(model: PrintModelBean?) {
        printModel?.apply {
            logoUrl = model?.logoUrl
            address = model?.address
            tenantName = model?.tenantName
            storeName = model?.storeName
            mAdapter.updateEditable(!logoUrl.isNullOrEmpty())
        }
    }

    override fun onSaveSuccess() {
        setResult(Activity.RESULT_OK)
        // Taking a fresh snapshot makes copiedOrderTemp equal to the saved template, so a later
        // leave is not prompted.
        copyOrderTemp()
        Toast.makeText(this@SalesOrderEditActivity, "模板保存成功", Toast.LENGTH_SHORT).show()
    }

    override fun onSaveError(string: String) {
        Toast.makeText(this@SalesOrderEditActivity, "", Toast.LENGTH_SHORT).show()
    }

    private fun initViews() {
        rvContent.layoutManager = LinearLayoutManager(this)
        // The adapter reports a click type and row position; the fixed positions used below (2, 6,
        // 7, 9, 21, 22, 23) pick which picker or child activity handles that row.
        mAdapter = SalesOrderEditAdapter(this, !printModel?.logoUrl.isNullOrEmpty()) { type, position ->
            when(type) {
                SalesOrderEditAdapter.ClickType.LOGO -> {
                    showTipDialog(this, "您还没有上传公司logo,请点击“上传LOGO”去上传。", "")
                }
                SalesOrderEditAdapter.ClickType.IMAGE -> {
                    if(printModel?.logoUrl.isNullOrEmpty()) {
                        showTipDialog(this, "您还没有上传公司logo,请点击“上传LOGO”去上传。", "")
                    } else {
                        showTipDialog(this, "公司logo图片在门店管理中上传。", "")
                    }
                }
                SalesOrderEditAdapter.ClickType.SELECT -> {
                    // Rows 6 and 7 use picker type 3 (name-or-number); row 9 uses type 1 (print
                    // content type).
                    if(position == 6 || position == 7) {
                        showOptionsPicker("", 3, nameOrNumOptions, position)
                    } else if(position == 9){
                        showOptionsPicker("", 1, printTypeOptions, position)
                    }
                }
                SalesOrderEditAdapter.ClickType.INPUT -> {
                    if(position == 2) {
                        // The request code equals the row position, so onActivityResult can use
                        // requestCode directly as the index. Only row 2 is passed the "header"
                        // extra.
                        startActivityForResult<SettingHeaderFooterActivity>(2, Pair("header", 1), Pair("item", mAdapter.currentItems.get(position)))
                    } else if (position == 21) {
                        startActivityForResult<SettingHeaderFooterActivity>(21, Pair("item", mAdapter.currentItems.get(position)))
                    }
                }
                SalesOrderEditAdapter.ClickType.QRCODE -> {
                    if(position == 22) {
                        // The position is sent along and read back from the result, which tells
                        // onActivityResult which row to update.
                        startActivityForResult<SettingQRCodeActivity>(22, Pair("position", 22), Pair("item", mAdapter.currentItems.get(position)))
                    } else if (position == 23) {
                        startActivityForResult<SettingQRCodeActivity>(23, Pair("position", 23), Pair("item", mAdapter.currentItems.get(position)))
                    }
                }
            }
        }
        rvContent.adapter = mAdapter
        font_setting_layout.clickWithTrigger {
            showOptionsPicker("", 2, fontSizeOptions)
        }
        preview_button.clickWithTrigger {
            // Preview fills the template with sample order data from the app's assets.
            val jsonStr = readAssetFile(this, "sales_order_data.json")
            val gson = Gson()
            val detail = gson.fromJson(jsonStr, SalesOrderDetail::class.java)
            // The same data is put on both the live template and the snapshot, so the preview
            // alone does not make confirmLeave see a change.
            mOrderTemp?.salesOrderInfo = detail
            copiedOrderTemp?.salesOrderInfo = detail
            startActivity<PreviewSalesOrderActivity>("bean" to printModel, "item" to printTemplateItem, "temp" to mOrderTemp)
        }
        save_button.clickWithTrigger {
            saveTemplate()
        }
    }

    /**
     * Refuses to save when no item has isPrint == 1. Otherwise it clears the sample order data on
     * both copies before serialising, so that data is not stored in the config.
     */
    private fun saveTemplate() {
        if(hasNoPrintItems()) {
            Toast.makeText(this@SalesOrderEditActivity, "", Toast.LENGTH_SHORT).show()
        } else {
            mOrderTemp?.salesOrderInfo = null
            copiedOrderTemp?.salesOrderInfo = null
            printTemplateItem?.run {
                // Nothing is sent when there is no template item or it has no id. A missing width
                // or height is sent as 0.
                id?.let { id ->
                    presenter?.saveConfig(
                            id, 1, labelWide
                            ?: 0, labelHigh ?: 0, Gson().toJson(mOrderTemp)
                    )
                }
            }
        }
    }

    private fun confirmLeave() {
        // Uses equality against the snapshot. Choosing positive saves, and the activity stays open
        // until the user leaves again; choosing negative discards the edits and finishes.
        if(copiedOrderTemp != mOrderTemp) {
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
     * True when mOrderTemp or its printArr is null, or when no item has isPrint == 1.
     */
    private fun hasNoPrintItems() = mOrderTemp?.printArr?.filter {
        it?.isPrint == 1
    }.isNullOrEmpty()

    /**
     * Expects templateId to match an entry in the template list, since get(0) on an empty filter
     * result throws. mOrderTemp stays null when the template has no printConfig.
     */
    @SuppressLint("")
    private fun bindTemplateData() {
        printTemplateItem = printModel?.printTemplateList?.filter { templateItem ->
            templateItem?.id == templateId
        }?.get(0)
        printTemplateItem?.run {
            printConfig?.let {
                val gson = Gson()
                mOrderTemp = gson.fromJson(it, SalesOrderTemp::class.java)
            }
        }
        // The snapshot is taken right after parsing, so it starts equal to the live template and
        // an untouched screen can be left without a prompt.
        copyOrderTemp()

        // The adapter receives mOrderTemp's own printArr list, which the picker and result
        // handlers later change through currentItems.
        mOrderTemp?.printArr?.let {
            mAdapter.replaceItems(it)
        }

        tvLabelSize.text = "${printTemplateItem?.labelWide}mm"
        tvFont.text = "${mOrderTemp?.font}号"

        add_sub_view.apply {
            max = 10
            // Line spacing can be set up to 10 and starts at 1 when the template has none; each
            // add or subtract writes the new number straight into mOrderTemp.
            setDefaultValue((mOrderTemp?.lineSpacing ?: 1).toString())
            setTextNumChangeListener (object :AddOrSubView.TextNumChangeListener{
                override fun setAddOrSubListener() {
                    mOrderTemp?.apply {
                        lineSpacing = add_sub_view.number.toInt()
                    }
                }

                override fun setWarnMinListener(min: Int) {
                }
                override fun setWarnMaxListener(max: Int) {
                }
            })
        }
    }

    /**
     * Each item is copied on its own, so the snapshot holds separate item objects and in-place
     * edits to mOrderTemp's items do not reach it. Null items are left out of the snapshot's list.
     */
    private fun copyOrderTemp() {
        val list = mutableListOf<SalesOrderTempItem?>()
        mOrderTemp?.printArr?.forEach {
            list.add(it?.run {
                copy(printContent = it.printContent, qrCodeDesc = it.qrCodeDesc, printPropType = it.printPropType,
                        printContentType = it.printContentType, singleFont = it.singleFont,
                        maxLines = it.maxLines, isPrint = it.isPrint, isNameOrNum = it.isNameOrNum)
            })
        }
        copiedOrderTemp = mOrderTemp?.run {
            copy(printSize = printSize, lineSpacing = lineSpacing, printArr = list.filterNotNull().toMutableList(), font = mOrderTemp?.font)
        }
    }

    /**
     * Builds a single-column picker over the given list; type selects what the chosen entry
     * changes. Position is only read for types 1 and 3, so the -1 default is used only with the
     * font picker (type 2).
     */
    @SuppressLint("")
    private fun showOptionsPicker(title: String, type: Int, list: MutableList<String>, position: Int = -1) {
        val pvOptions = OptionsPickerBuilder(this) { options1, option2, options3, v ->
            val curOption = list[options1]
            // The chosen text is mapped to a printContentType value on the row's item, and then
            // only that row is redrawn.
            if (type == 1) {
                val item = mAdapter.currentItems[position]
                when(curOption) {
                    "" -> item?.apply {
                        item.printContentType = 1
                    }
                    "" -> item?.apply {
                        item.printContentType = 0
                    }
                    "" -> item?.apply {
                        item.printContentType = 2
                    }
                    "" -> item?.apply {
                        item.printContentType = 3
                    }
                }
                mAdapter.notifyItemChanged(position)
            } else if(type == 2) {
                // The entry is parsed as an Int, which holds because every fontSizeOptions entry
                // is a plain number, for example "20" becomes font 20 and the label shows it.
                mOrderTemp?.font = curOption.toInt()
                tvFont.text = "${mOrderTemp?.font}号"
            } else if(type == 3) {
                // The chosen text sets isNameOrNum to 1 or 0 on the row's item.
                val item = mAdapter.currentItems[position]
                if(curOption == "") {
                    item?.isNameOrNum = 1
                } else if(curOption == "") {
                    item?.isNameOrNum = 0
                }

                mAdapter.notifyItemChanged(position)
            }
        }.apply {
            this.setTitleText(title)
            this.setDividerColor(ColorCompat.getColor(this@SalesOrderEditActivity, R.color.blue_font_448ABF))
            this.setTextColorCenter(ColorCompat.getColor(this@SalesOrderEditActivity, R.color.black_font_333333))
            this.setContentTextSize(16)
            this.setTitleSize(15)
            this.setTitleColor(ColorCompat.getColor(this@SalesOrderEditActivity, R.color.black_font_333333))
            // Touching outside does not close the picker; it is dismissed only with its own
            // buttons.
            this.setOutSideCancelable(false)
            this.setSubmitColor(ColorCompat.getColor(this@SalesOrderEditActivity, R.color.blue_font_448ABF))
            this.setCancelColor(ColorCompat.getColor(this@SalesOrderEditActivity, R.color.grey_font_999999))
            this.setContentTextSize(18)
            //设置两个选项之间的间距
            this.setLineSpacingMultiplier(2.0f)
        }.build<String>()

        pvOptions.setPicker(list)
        pvOptions.show()
    }

    /**
     * Asks the presenter for the print model again with fixed query values, so logo changes made
     * elsewhere can reach updatePrintModel.
     */
    private fun loadTemplateList() {
        val map = mutableMapOf<String, Any>().apply {
            put("isDefault", 1)
            put("printType", 2)
        }
        presenter?.loadPrintModel(map)
    }

    /**
     * Runs each time the user comes back to this screen from another activity, for example after
     * uploading a logo.
     */
    override fun onRestart() {
        super.onRestart()
        loadTemplateList()
    }

    /**
     * Back presses are routed to confirmLeave, which either prompts or finishes.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            confirmLeave()
        }
        return false
    }

    /**
     * Each handled result is copied into the adapter's existing item for that row, and the row is
     * redrawn; results other than RESULT_OK are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode == 22 && resultCode == Activity.RESULT_OK) {
            // The position read back from the result decides the row; if the extra is missing, row
            // 22 is used.
            val position = data?.getIntExtra("position", 22) ?: 22
            val tempItem = data?.getParcelableExtra<SalesOrderTempItem>("item")
            // Only the QR description, content type and content are copied from the returned item;
            // its other fields are not taken.
            val item = mAdapter.currentItems.get(position)
            item?.run {
                item.qrCodeDesc = tempItem?.qrCodeDesc
                item.printContentType = tempItem?.printContentType
                item.printContent = tempItem?.printContent
                mAdapter.notifyItemChanged(position)
            }
        }else if(requestCode == 23 && resultCode == Activity.RESULT_OK) {
            val position = data?.getIntExtra("position", 22) ?: 22
            val tempItem = data?.getParcelableExtra<SalesOrderTempItem?>("item")
            val item = mAdapter.currentItems.get(position)
            item?.run {
                item.qrCodeDesc = tempItem?.qrCodeDesc
                item.printContentType = tempItem?.printContentType
                item.printContent = tempItem?.printContent
                mAdapter.notifyItemChanged(position)
            }
        }else if(requestCode == 2 && resultCode == Activity.RESULT_OK) {
            // the header/footer request codes equal the item positions
            val item = mAdapter.currentItems.get(requestCode)
            // The returned "header_footer" text replaces the row's printContent; if the extra is
            // missing, printContent becomes null.
            item?.apply {
                item.printContent = data?.getStringExtra("header_footer")
            }
            mAdapter.notifyItemChanged(requestCode)
        }else if(requestCode == 21 && resultCode == Activity.RESULT_OK) {
            val item = mAdapter.currentItems.get(requestCode)
            item?.apply {
                item.printContent = data?.getStringExtra("header_footer")
            }
            mAdapter.notifyItemChanged(requestCode)
        }
    }
}
