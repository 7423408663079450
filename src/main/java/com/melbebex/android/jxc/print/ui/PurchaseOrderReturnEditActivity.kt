/*
 * Edits a purchase-return receipt print template. It picks the template whose id matches the
 * intent's "id" from the passed print model, parses that template's JSON config into mOrderTemp,
 * and lists its print items in an adapter whose click callbacks open pickers or sub-screens.
 * Picker choices and sub-screen results write straight into the adapter's items and into
 * mOrderTemp. originalTemp is a copy taken at load and after each successful save, and leaving the
 * screen compares it with mOrderTemp. Saving serializes mOrderTemp and hands it to the presenter.
 */
package com.melbebex.android.jxc.print.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.google.gson.Gson
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.print.PrintModelBean
import com.melbebex.android.jxc.bean.print.PrintTemplateListItem
import com.melbebex.android.jxc.bean.print.PurchaseOrderReturnTemp
import com.melbebex.android.jxc.bean.print.SalesOrderTempItem
import com.melbebex.android.jxc.bean.purchase.returns.PurchaseReturnOrderDetail
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.android.jxc.common.readAssetFile
import com.melbebex.android.jxc.common.showUpdateLogo
import com.melbebex.android.jxc.print.adapter.PurchaseOrderReturnEditAdapter
import com.melbebex.jxc.library.view.AddOrSubView
import com.melbebex.jxc.library.view.KeyboardChangeListener

import base.BaseActivity

import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

import contract.print.PurchaseOrderReturnView
import app.print.presenter.PrintLabelPresenter

class PurchaseOrderReturnEditActivity : BaseActivity<PrintLabelPresenter>(), PurchaseOrderReturnView {

    /**
     * Assigned in initView, which initData calls before initTemplateData; initTemplateData and
     * every click handler depend on that order.
     */
    private lateinit var mAdapter: PurchaseOrderReturnEditAdapter

    /**
     * Read from the intent in initData; onPrintModelLoaded later refreshes its logo, address and
     * name fields in place.
     */
    var printModel: PrintModelBean? = null
    private var templateId: String? = null
    var printTemplate: PrintTemplateListItem? = null
    /**
     * Working config that every picker, stepper and sub-screen result mutates, and that
     * saveTemplate serializes.
     */
    var mOrderTemp: PurchaseOrderReturnTemp? = null
    var originalTemp: PurchaseOrderReturnTemp? = null

    private val contentTypeOptions = mutableListOf("", "", "", "")
    /**
     * Even sizes from 14 to 98 inclusive, 43 entries in all; picker index 0 maps to "14" and index
     * 3 to "20".
     */
    private val fontSizeOptions = mutableListOf<String>().also { list ->
        (14..98 step 2).forEach { list.add("$it") }
    }
    private val nameOrNumOptions = mutableListOf("", "")

    override fun getLayoutId(): Int = R.layout.activity_purchase_order_return_edit

    override fun createPresenter(): PrintLabelPresenter = PrintLabelPresenter(this)

    override fun getLoadSirView(): View? = null

    override fun onRetry2() {}

    /**
     * Requests the print model with fixed query values; the answer arrives in onPrintModelLoaded.
     * Only onRestart calls this.
     */
    private fun fetchTemplateParams() {
        mPresenter?.loadPrintModel(linkedMapOf<String, Any>().apply {
            put("isDefault", 1)
            put("printType", 5)
        })
    }

    /**
     * The view must be built before initTemplateData, because initTemplateData fills mAdapter.
     */
    override fun initData(bundle: Bundle?) {
        titleView?.text = "采购退货单小票"
        printModel = intent.getParcelableExtra("print_template")
        templateId = intent.getStringExtra("id")

        initView()
        initTemplateData()
        // Keyboard visibility toggles the bottom font-setting layout through
        // onKeyboardVisibilityChanged.
        KeyboardChangeListener(this).setKeyBoardListener { isVisible, height -> onKeyboardVisibilityChanged(isVisible, height) }
    }

    override fun initToolbar() {
        setToolbar(findViewById<Toolbar>(R.id.toolbar))
        setTitleView(toolbar?.findViewById(R.id.title_text_view))
        toolbar?.findViewById<TextView>(R.id.backTextView)?.setOnClickListener { onBackClicked(it) }
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
    }

    private fun initView() {
        val rv = findViewById<RecyclerView>(R.id.rv_data_setting)
        rv.layoutManager = LinearLayoutManager(this)

        val hasLogo = !printModel?.logoUrl.isNullOrEmpty()
        // The callback gets a click type and an adapter position; each type reacts only to the
        // positions listed below, and any other position does nothing.
        mAdapter = PurchaseOrderReturnEditAdapter(this, hasLogo) { type, position ->
            when (type) {
                PurchaseOrderReturnEditAdapter.ClickType.LOGO -> showUpdateLogo(this, "您还没有上传公司logo,请点击“上传LOGO”去上传。", "")
                PurchaseOrderReturnEditAdapter.ClickType.IMAGE -> {
                    // IMAGE clicks pick their message by whether the print model currently has a
                    // logo URL.
                    if (printModel?.logoUrl.isNullOrEmpty()) {
                        showUpdateLogo(this, "您还没有上传公司logo,请点击“上传LOGO”去上传。", "")
                    } else {
                        showUpdateLogo(this, "公司logo图片在门店管理中上传。", "")
                    }
                }
                PurchaseOrderReturnEditAdapter.ClickType.SELECT -> {
                    when (position) {
                        // The number passed as type selects the branch in onOptionSelected, and
                        // the position is passed on as the item index.
                        6 -> showPicker("", 3, nameOrNumOptions, position)
                        9 -> showPicker("", 1, contentTypeOptions, position)
                    }
                }
                PurchaseOrderReturnEditAdapter.ClickType.INPUT -> {
                    when (position) {
                        // The request code equals the adapter position, and onActivityResult uses
                        // the request code directly as the item index for 2 and 18. Only position
                        // 2 also sends the header flag.
                        2 -> startActivityForResult<SettingHeaderFooterActivity>(2, "header" to 1, "item" to mAdapter.getItems()[position])
                        18 -> startActivityForResult<SettingHeaderFooterActivity>(18, "item" to mAdapter.getItems()[position])
                    }
                }
                PurchaseOrderReturnEditAdapter.ClickType.QRCODE -> {
                    when (position) {
                        // The position is sent both as an extra and as the request code;
                        // onActivityResult reads the extra back and falls back to the request
                        // code.
                        19 -> startActivityForResult<SettingQRCodeActivity>(19, "position" to 19, "item" to mAdapter.getItems()[position])
                        20 -> startActivityForResult<SettingQRCodeActivity>(20, "position" to 20, "item" to mAdapter.getItems()[position])
                    }
                }
                else -> {}
            }
        }
        rv.adapter = mAdapter

        findViewById<LinearLayout>(R.id.font_setting_layout).clickWithTrigger {
            showPicker("", 2, fontSizeOptions)
        }

        findViewById<AppCompatButton>(R.id.preview_button).clickWithTrigger {
            // Preview fills both temps with the same sample order detail from an asset file;
            // saveTemplate clears that field on both before serializing.
            val json = readAssetFile(this, "purchase_order_return_data.json")
            val detail = Gson().fromJson(json, PurchaseReturnOrderDetail::class.java)
            mOrderTemp?.salesOrderInfo = detail
            originalTemp?.salesOrderInfo = detail
            startActivity<PreviewPurchaseOrderReturnActivity>("bean" to printModel, "item" to printTemplate, "temp" to mOrderTemp)
        }

        findViewById<AppCompatButton>(R.id.save_button).clickWithTrigger {
            saveTemplate()
        }
    }

    @SuppressLint("")
    private fun initTemplateData() {
        // get(0) needs at least one template whose id equals templateId; a null model or list
        // leaves printTemplate null.
        printTemplate = printModel
            ?.printTemplateList
            ?.filter { it?.id == templateId }
            ?.get(0)

        // Without a config, mOrderTemp stays null, the adapter stays empty, and saveTemplate stops
        // at the isAllPrintDisabled check.
        val configJson = printTemplate?.printConfig
        if (configJson != null) {
            mOrderTemp = Gson().fromJson(configJson, PurchaseOrderReturnTemp::class.java)
        }

        // The copy is taken right after parsing and before any edit, so it reflects the loaded
        // state.
        buildTempCopy()

        // Null entries are dropped, so adapter positions index the filtered list, not the raw
        // printArr.
        mOrderTemp?.printArr?.let { mAdapter.replaceItems(it.filterNotNull()) }

        findViewById<TextView>(R.id.tv_label_width).text = "${printTemplate?.labelWide}mm"
        findViewById<TextView>(R.id.tv_font_size).text = "${mOrderTemp?.font}号"

        findViewById<AddOrSubView>(R.id.add_sub_view).setMax(10)
        // The stepper is capped at 10 and starts at the stored line spacing, or 1 when none is
        // stored.
        findViewById<AddOrSubView>(R.id.add_sub_view).setDefaultValue("${mOrderTemp?.lineSpacing ?: 1}")
        findViewById<AddOrSubView>(R.id.add_sub_view).setTextNumChangeListener(object : AddOrSubView.TextNumChangeListener {
            override fun setAddOrSubListener() {
                mOrderTemp?.apply {
                    // Every step writes the stepper's number back into mOrderTemp, which is what
                    // makes spacing edits count as changes.
                    lineSpacing = findViewById<AddOrSubView>(R.id.add_sub_view).getNumber().toInt()
                }
            }

            override fun setWarnMaxListener(max: Int) {}
            override fun setWarnMinListener(min: Int) {}
        })
    }

    // Copy of the current template, compared on exit to detect unsaved changes
    private fun buildTempCopy() {
        // Each item is copied so the copy holds separate objects from those the adapter mutates.
        // If the item instances were shared, edits would appear in both temps and the exit
        // comparison would never see them. Null items stay null.
        val items = mutableListOf<SalesOrderTempItem?>()
        mOrderTemp?.printArr?.forEach { item ->
            items.add(item?.let {
                item.copy(
                    item.printContent,
                    item.qrCodeDesc,
                    item.printPropType,
                    item.printContentType,
                    item.singleFont,
                    item.maxLines,
                    item.isPrint,
                    item.isNameOrNum
                )
            })
        }
        // copy carries over the remaining fields, including salesOrderInfo, and only the item list
        // is replaced by the copied items.
        originalTemp = mOrderTemp?.let {
            it.copy(
                printSize = it.printSize,
                lineSpacing = mOrderTemp?.lineSpacing,
                printArr = items,
                font = mOrderTemp?.font
            )
        }
    }

    @SuppressLint("")
    private fun showPicker(title: String, type: Int, options: List<String>, index: Int = -1) {
        // Only option1 is used, since the picker is given a single list.
        OptionsPickerBuilder(this) { option1, option2, option3, v ->
            onOptionSelected(options, type, index, option1, option2, option3, v)
        }
            .setTitleText(title)
            .setDividerColor(ContextCompat.getColor(this, R.color.blue_font_448ABF))
            .setTextColorCenter(ContextCompat.getColor(this, R.color.black_font_333333))
            .setContentTextSize(16)
            .setTitleSize(15)
            .setTitleColor(ContextCompat.getColor(this, R.color.black_font_333333))
            .setOutSideCancelable(false)
            .setSubmitColor(ContextCompat.getColor(this, R.color.blue_font_448ABF))
            .setCancelColor(ContextCompat.getColor(this, R.color.grey_font_999999))
            .setContentTextSize(18)
            .setLineSpacingMultiplier(2.0f)
            .build<String>().apply {
                setPicker(options)
                show()
            }
    }

    // type: 1 = print content type of an item, 2 = template font size, 3 = name-or-number of an item
    private fun onOptionSelected(options: List<String>, type: Int, index: Int, option1: Int, option2: Int, option3: Int, v: View?) {
        // The chosen text is looked up by the first wheel's index in the same list the picker
        // showed.
        val choice = options[option1]
        when (type) {
            1 -> {
                // index is the adapter position from the SELECT click; the font picker keeps the
                // default -1, and type 2 never reads it.
                val item = mAdapter.getItems()[index]
                when (choice) {
                    "" -> item?.printContentType = 3
                    "" -> item?.printContentType = 2
                    "" -> item?.printContentType = 1
                    "" -> item?.printContentType = 0
                }
                mAdapter.notifyItemChanged(index)
            }
            2 -> {
                // Every font option is numeric, so toInt parses it; picking "20" sets font to 20
                // and shows "20号".
                mOrderTemp?.font = choice.toInt()
                findViewById<TextView>(R.id.tv_font_size).text = "${mOrderTemp?.font}号"
            }
            3 -> {
                val item = mAdapter.getItems()[index]
                if (choice == "") {
                    item?.isNameOrNum = 1
                } else if (choice == "") {
                    item?.isNameOrNum = 0
                }
                mAdapter.notifyItemChanged(index)
            }
        }
    }

    /**
     * Saving is refused while no item is marked for printing.
     */
    private fun saveTemplate() {
        if (isAllPrintDisabled()) {
            toast("")
            return
        }
        // Clearing both keeps the preview's sample order out of the saved JSON and keeps the two
        // temps alike in that field.
        mOrderTemp?.salesOrderInfo = null
        originalTemp?.salesOrderInfo = null

        // Without a template id, nothing is sent and no message is shown.
        val templateId = printTemplate?.id ?: return
        mPresenter?.saveConfig(
            templateId,
            1,
            printTemplate?.labelWide ?: 0,
            printTemplate?.labelHigh ?: 0,
            Gson().toJson(mOrderTemp)
        )
    }

    /**
     * True when printArr is null or no item has isPrint == 1; items with isPrint 0, 0, 1 give
     * false.
     */
    private fun isAllPrintDisabled(): Boolean {
        return mOrderTemp?.printArr
            ?.filter { it?.isPrint == 1 }
            ?.isEmpty() ?: true
    }

    private fun showModifyDialog() {
        // Relies on the temps' equality; any item, font or spacing edit makes them differ, because
        // the copy's items are separate objects.
        if (originalTemp != mOrderTemp) {
            alert {
                title = ""
                message = "模板数据还未保存，是否确认离开？"
                // Saving does not close the screen; onSaveSuccess only sets the result and retakes
                // the copy.
                positiveButton("") { saveTemplate() }
                negativeButton("") { finish() }
            }.show()
        } else {
            finish()
        }
    }

    private fun onKeyboardVisibilityChanged(isVisible: Boolean, height: Int) {
        // The font layout is hidden while the keyboard shows and returns 100 ms after it hides.
        if (isVisible) {
            findViewById<LinearLayout>(R.id.layout_font_setting).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.layout_font_setting).postDelayed({
                showFontSettingLayout()
            }, 100)
        }
    }

    private fun showFontSettingLayout() {
        findViewById<LinearLayout>(R.id.layout_font_setting).visibility = View.VISIBLE
    }

    /**
     * The back key goes through the same change check as the toolbar back button; the method
     * returns false for every key.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showModifyDialog()
        }
        return false
    }

    private fun onBackClicked(v: View) {
        showModifyDialog()
    }

    override fun onSaveFailed(msg: String?) {
        msg?.let { toast(it) }
    }

    override fun onSaveSuccess() {
        // Retaking the copy here makes the next exit leave without a prompt until something is
        // edited again.
        setResult(RESULT_OK)
        buildTempCopy()
        toast("模板保存成功")
    }

    override fun onPrintModelLoaded(result: PrintModelBean?) {
        // Nothing is updated when printModel is null; the adapter's logo lock follows whether the
        // new result has a logo URL.
        printModel?.apply {
            logoUrl = result?.logoUrl
            address = result?.address
            tenantName = result?.tenantName
            storeName = result?.storeName
            mAdapter.setLogoLocked(result?.logoUrl.isNullOrEmpty().not())
        }
    }

    override fun onWarning(result: String?) {}

    override fun onRestart() {
        super.onRestart()
        // Reloads the print model each time the activity comes back to the foreground.
        fetchTemplateParams()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 19 && resultCode == RESULT_OK) {
            // Requests 19 and 20 are handled the same way: three fields are copied from the
            // returned item, and a missing item sets them to null.
            val pos = data?.getIntExtra("position", 19) ?: 19
            val editedItem = data?.getParcelableExtra<SalesOrderTempItem>("item")
            mAdapter.getItems()[pos]?.apply {
                qrCodeDesc = editedItem?.qrCodeDesc
                printContentType = editedItem?.printContentType
                printContent = editedItem?.printContent
                mAdapter.notifyItemChanged(pos)
            }
        } else if (requestCode == 20 && resultCode == RESULT_OK) {
            val pos = data?.getIntExtra("position", 20) ?: 20
            val editedItem = data?.getParcelableExtra<SalesOrderTempItem>("item")
            mAdapter.getItems()[pos]?.apply {
                qrCodeDesc = editedItem?.qrCodeDesc
                printContentType = editedItem?.printContentType
                printContent = editedItem?.printContent
                mAdapter.notifyItemChanged(pos)
            }
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            // The request code doubles as the adapter index, so it must match the position that
            // opened the screen.
            mAdapter.getItems()[requestCode]?.apply {
                printContent = data?.getStringExtra("header_footer")
            }
            mAdapter.notifyItemChanged(requestCode)
        } else if (requestCode == 18 && resultCode == RESULT_OK) {
            mAdapter.getItems()[requestCode]?.apply {
                printContent = data?.getStringExtra("header_footer")
            }
            mAdapter.notifyItemChanged(requestCode)
        }
    }
}
