/*
 * Lets the user edit the print layout of a purchase-return receipt template chosen from the print
 * model passed in the intent, then save it through the presenter. The template's JSON print config
 * is parsed into mOrderTemp, and its printArr rows are shown in a RecyclerView. Row clicks open
 * pickers or child screens whose results are written into the row items, while font size and line
 * spacing are written into mOrderTemp. savedTemp holds a copy taken at load and after each
 * successful save, and leaving compares it with mOrderTemp to warn about unsaved edits. Preview
 * attaches sample order data from an asset file to both, and saving clears it again before
 * serializing mOrderTemp to JSON.
 */
package com.melbebex.jxcapp.jxc.print.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.melbebex.android.jxc.R
import com.melbebex.jxc.library.base.BaseActivity
import com.melbebex.jxc.library.view.AddOrSubView
import com.melbebex.jxc.library.view.KeyboardChangeListener
import com.melbebex.jxcapp.jxc.bean.print.PrintModelBean
import com.melbebex.jxcapp.jxc.bean.print.PrintTemplateListItem
import com.melbebex.jxcapp.jxc.bean.print.PurchaseOrderReturnTemp
import com.melbebex.jxcapp.jxc.bean.print.SalesOrderTempItem
import com.melbebex.jxcapp.jxc.bean.purchase.returns.PurchaseReturnOrderDetail
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import com.melbebex.jxcapp.jxc.common.readAssetFile
import com.melbebex.jxcapp.jxc.common.showTipDialog
import com.melbebex.jxcapp.jxc.print.adapter.PurchaseOrderReturnEditAdapter

import app.main.feature.mvp.print.view.PurchaseOrderReturnEditView
import app.main.feature.mvp.print.presenter.PurchaseOrderReturnEditPresenter

import com.google.gson.Gson

import kotlinx.android.synthetic.main.activity_purchase_order_return_edit.*

import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

/**
 * 采购退货单小票编辑界面
 */
class PurchaseOrderReturnEditActivity : BaseActivity<PurchaseOrderReturnEditPresenter>(), PurchaseOrderReturnEditView {

    /**
     * Read from the "print_template" extra; bindTemplateData searches its template list, and
     * onPrintModelLoaded refreshes its logo, address, tenant and store fields.
     */
    private var printModel: PrintModelBean? = null
    /**
     * Read from the "id" extra and used only to pick selectedTemplate out of printModel's template
     * list.
     */
    private var templateId: String? = null
    private var selectedTemplate: PrintTemplateListItem? = null

    /**
     * Working state changed by every control on the screen and serialized as the template config
     * on save.
     */
    private var mOrderTemp: PurchaseOrderReturnTemp? = null
    /**
     * Baseline for change detection; showModifyDialog treats any inequality with mOrderTemp as
     * unsaved edits.
     */
    private var savedTemp: PurchaseOrderReturnTemp? = null

    private lateinit var mAdapter: PurchaseOrderReturnEditAdapter

    /**
     * The index order of productFields matches the printContentType codes 0 to 3 that
     * showOptionsPicker assigns.
     */
    private val productFields = mutableListOf<String>()
    private val fontSizes = mutableListOf<String>()
    private val nameOrNumOptions = mutableListOf<String>()

    init {
        productFields.add("商品货号")
        productFields.add("商品条码")
        productFields.add("单品货号")
        productFields.add("单品条码")
        // Produces the 43 even sizes "14", "16", … "98" offered by the font picker.
        for (i in 14..98 step 2) {
            fontSizes.add("$i")
        }
        // Index 0 is 姓名, which showOptionsPicker stores as isNameOrNum 1, and index 1 is 工号,
        // stored as 0, so the codes run opposite to the list order.
        nameOrNumOptions.add("姓名")
        nameOrNumOptions.add("工号")
    }

    override fun createPresenter() = PurchaseOrderReturnEditPresenter(this)

    override fun getLayoutId() = R.layout.activity_purchase_order_return_edit

    override fun showToast(string: String?) {
        string?.let {
            Toast.makeText(this,it, Toast.LENGTH_SHORT).show()
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        getTitleTextView()?.text = "采购退货单小票"
        printModel = intent.getParcelableExtra("print_template")
        templateId = intent.getStringExtra("id")

        // initRecyclerView must run first, because bindTemplateData calls mAdapter.setData, and
        // reading the lateinit adapter before it is assigned throws
        // UninitializedPropertyAccessException.
        initRecyclerView()
        bindTemplateData()
        // Hides the bottom buttons while the soft keyboard is shown and shows them again 100 ms
        // after it closes.
        KeyboardChangeListener(this).setKeyBoardListener(object : KeyboardChangeListener.KeyBoardListener {
            override fun onKeyboardChange(isShow: Boolean, keyboardHeight: Int) {
                if (isShow){
                    bottom_layout.visibility = View.GONE
                } else{
                    bottom_layout.postDelayed({
                        bottom_layout.visibility = View.VISIBLE
                    },100)
                }
            }
        })
    }

    override fun onViewCreated() {
    }

    override fun showLoading(title: String?) {
    }

    /**
     * Calls copy on each printArr row and collects the results in a new list, with null rows
     * staying null. It then copies mOrderTemp with that list, so savedTemp never shares
     * mOrderTemp's list object. When mOrderTemp is null, savedTemp becomes null.
     */
    fun copyOrderTemp() {
        val newPrintArr = mutableListOf<SalesOrderTempItem?>()
        mOrderTemp?.printArr?.forEach {
            val copyItem = it?.copy(
                    printContent = it.printContent,
                    qrCodeDesc = it.qrCodeDesc,
                    printPropType = it.printPropType,
                    printContentType = it.printContentType,
                    singleFont = it.singleFont,
                    maxLines = it.maxLines, isPrint = it.isPrint,
                    isNameOrNum = it.isNameOrNum
            )
            newPrintArr.add(copyItem)
        }
        savedTemp = mOrderTemp?.copy(
                printSize = mOrderTemp?.printSize,
                lineSpacing = mOrderTemp?.lineSpacing,
                printArr = newPrintArr, font = mOrderTemp?.font)
    }

    private fun initRecyclerView() {
        recycler_view.layoutManager = LinearLayoutManager(this)
        // The adapter is told whether a logo URL exists and reports each click as a type plus a
        // row position; the rows handled below are fixed positions in printArr.
        mAdapter =
                PurchaseOrderReturnEditAdapter(
                        this, !printModel?.logoUrl.isNullOrEmpty()) { clickType, position ->
                    when (clickType) {
                        PurchaseOrderReturnEditAdapter.ClickType.SELECT -> {
                            when (position) {
                                // Row 6 opens picker type 3 over nameOrNumOptions, and row 9 opens
                                // picker type 1 over productFields; any other position is ignored.
                                6 -> showOptionsPicker("", 3, nameOrNumOptions, position)
                                9 -> showOptionsPicker("", 1, productFields, position)
                            }
                        }
                        PurchaseOrderReturnEditAdapter.ClickType.INPUT -> {
                            // The request code equals the row position, and onActivityResult uses
                            // it as the index when writing the result back; only row 2 also sends
                            // "header" = 1.
                            if (position == 2) {
                                startActivityForResult<SettingHeaderFooterActivity>(
                                        requestCode = 2,
                                        params = *arrayOf(Pair("header", 1), Pair("item", mAdapter.getDataList()[position])))
                            } else if (position == 18) {
                                startActivityForResult<SettingHeaderFooterActivity>(
                                        requestCode = 18,
                                        params = *arrayOf(Pair("item", mAdapter.getDataList()[position])))
                            }
                        }
                        // Both branches only show a tip dialog; the wording depends on whether
                        // printModel currently has a logo URL.
                        PurchaseOrderReturnEditAdapter.ClickType.IMAGE -> {
                            if (printModel?.logoUrl.isNullOrEmpty()) {
                                showTipDialog("您还没有上传公司logo,请点击“上传LOGO”去上传。", "上传LOGO")
                            } else {
                                showTipDialog("公司logo图片在门店管理中上传。", "更新LOGO")
                            }
                        }
                        PurchaseOrderReturnEditAdapter.ClickType.LOGO -> {
                            showTipDialog("您还没有上传公司logo,请点击“上传LOGO”去上传。", "上传LOGO")
                        }
                        PurchaseOrderReturnEditAdapter.ClickType.QRCODE -> {
                            when (position) {
                                // Each QR row passes its own position both as the request code and
                                // as the "position" extra, which onActivityResult reads back.
                                19 -> startActivityForResult<SettingQRCodeActivity>(
                                        requestCode = 19,
                                        params = *arrayOf(Pair("position", 19), Pair("item", mAdapter.getDataList()[position])))
                                20 -> startActivityForResult<SettingQRCodeActivity>(
                                        requestCode = 20,
                                        params = *arrayOf(Pair("position", 20), Pair("item", mAdapter.getDataList()[position])))
                            }
                        }
                    }
                }
        recycler_view.adapter = mAdapter

        font_setting_layout.clickWithTrigger {
            showOptionsPicker("", 2, fontSizes)
        }

        preview_button.clickWithTrigger {
            // Sample order data is set on both mOrderTemp and savedTemp, so running a preview
            // alone does not make them differ in the unsaved-changes check.
            val orderDetail = Gson().fromJson(readAssetFile("purchase_order_return_data.json"), PurchaseReturnOrderDetail::class.java)
            mOrderTemp?.salesOrderInfo = orderDetail
            savedTemp?.salesOrderInfo = orderDetail
            startActivity<PreviewPurchaseOrderReturnActivity>(Pair("bean", printModel), Pair("item", selectedTemplate),
                    Pair("temp", mOrderTemp))
        }

        save_button.clickWithTrigger { saveTemplate() }
    }

    /**
     * Returns true when printArr is null or no row has isPrint == 1. For example, rows with
     * isPrint 0, 0 and null give an empty filter result, and the save is blocked.
     */
    private fun isPrintEmpty(): Boolean {
        val hasContent = mOrderTemp?.printArr?.filter { it?.isPrint == 1 }
        return hasContent.isNullOrEmpty()
    }

    private fun saveTemplate() {
        if (isPrintEmpty()) {
            Toast.makeText(this, "未配置任何打印内容", Toast.LENGTH_SHORT).show()
            return
        }

        // Clears the preview sample from both objects, so it is not serialized with the template
        // and the two stay equal in that field.
        mOrderTemp?.salesOrderInfo = null
        savedTemp?.salesOrderInfo = null
        // The snapshot is taken in onSaveSuccess, so the saved state becomes the new baseline
        // only once the server accepts it.
        // If the selected template has no id, nothing is sent. Missing label width or height is
        // sent as 0.
        selectedTemplate?.id?.let {
            presenter?.editDefaultTemplate(it, 1, selectedTemplate?.labelWide ?: 0, selectedTemplate?.labelHigh
                    ?: 0, Gson().toJson(mOrderTemp))
        }
    }

    override fun initToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        setTitleTextView(getActionBarCustomView()?.findViewById(R.id.title_text_view))
        // The toolbar back text goes through the same unsaved-changes check as the hardware back
        // key.
        getActionBarCustomView()?.findViewById<TextView>(R.id.backTextView)?.setOnClickListener { showModifyDialog() }
        setActionBarCustomView(getActionBarCustomView())
        supportActionBar?.setDisplayShowTitleEnabled(false)
    }

    @SuppressLint("SetTextI18n")
    private fun bindTemplateData() {
        // Takes the first template in printModel's list whose id matches templateId. The config
        // JSON is parsed only when printConfig is non-null; otherwise mOrderTemp keeps its current
        // value.
        selectedTemplate = printModel?.printTemplateList?.filter { value -> value?.id == templateId }?.get(0)
        selectedTemplate?.printConfig?.let {
            mOrderTemp = Gson().fromJson(it, PurchaseOrderReturnTemp::class.java)
        }

        // The baseline is taken right after parsing, so an untouched template compares equal and
        // leaving needs no confirmation.
        copyOrderTemp()

        mOrderTemp?.printArr?.let { mAdapter.setData(it) }

        label_size_text.text = "${selectedTemplate?.labelWide}mm"
        font_size_text.text = "${mOrderTemp?.font}号"
        // Caps line spacing at 10. A missing lineSpacing is displayed as 1 but is written to
        // mOrderTemp only when the user changes the number.
        add_sub_view.setMax(10)
        add_sub_view.setDefaultValue("${mOrderTemp?.lineSpacing ?: 1}")
        add_sub_view.setTextNumChangeListener(object : AddOrSubView.TextNumChangeListener {
            override fun setAddOrSubListener() {
                // Parses the view's current number and stores it as the new line spacing on every
                // add or subtract.
                mOrderTemp?.lineSpacing = add_sub_view.number.toInt()
            }

            override fun setWarnMinListener(n: Int) {
            }

            override fun setWarnMaxListener(n: Int) {
            }

        })
    }

    private fun requestTemplates() {
        // Called from onRestart with the filter values isDefault 1 and printType 5, passed to the
        // presenter as given.
        presenter?.queryPrintTemplate(mapOf("isDefault" to 1, "printType" to 5))
    }

    @SuppressLint("SetTextI18n")
    private fun showOptionsPicker(title: String, pickerType: Int, options: List<String>, position: Int = -1) {
        // options1 is the index of the chosen entry in the options list passed to this call.
        val optionsPicker = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, _, _, _ ->
            val selectValue = options[options1]
            when (pickerType) {
                // Maps the label to a code in productFields order. For example, choosing 单品货号 sets
                // printContentType 2 on row 9, and then only that row is redrawn.
                1 -> { // 商品信息
                    val item = mAdapter.getDataList()[position]
                    when (selectValue) {
                        "商品货号" -> item?.printContentType = 0
                        "商品条码" -> item?.printContentType = 1
                        "单品货号" -> item?.printContentType = 2
                        "单品条码" -> item?.printContentType = 3
                    }
                    mAdapter.notifyItemChanged(position)
                }
                2 -> { // 字号字体
                    // For example, picking the fourth entry "20" sets font 20 and the label "20号".
                    mOrderTemp?.font = selectValue.toInt()
                    font_size_text.text = "${mOrderTemp?.font}号"
                }
                3 -> {
                    val item = mAdapter.getDataList()[position]
                    // 工号 gives 0 and 姓名 gives 1, the reverse of their order in nameOrNumOptions.
                    when (selectValue) {
                        "工号" -> item?.isNameOrNum=0
                        "姓名" -> item?.isNameOrNum=1
                    }
                   mAdapter.notifyItemChanged(position)
                }
            }
        }).setTitleText(title)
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
                .build<String>()
        optionsPicker.setPicker(options)
        optionsPicker.show()
    }

    /**
     * 点击返回或物理实体键返回时，检测模板数据是否发生改变
     */
    private fun showModifyDialog() {
        // Compares the two temps with equals. 保存 only calls saveTemplate and leaves the screen
        // open, while 离开 finishes without saving.
        if (savedTemp != mOrderTemp) {
            alert {
                title = "保存提示"
                message = "模板数据还未保存，是否确认离开？"
                positiveButton("保存") { saveTemplate() }
                negativeButton("离开") { finish() }
            }.show()
        } else {
            finish()
        }
    }

    /**
     * Every branch requires RESULT_OK, so a cancelled child screen changes nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 19 && resultCode == Activity.RESULT_OK) {
            // The position extra defaults to the request code, so a result without it still
            // updates row 19. Only qrCodeDesc, printContentType and printContent are copied from
            // the returned item into the existing row object.
            val position = data?.getIntExtra("position", 19)
            val resultItem = data?.getParcelableExtra<SalesOrderTempItem>("item")
            val item = mAdapter.getDataList()[position ?: 19]
            if (item != null) {
                item.qrCodeDesc = resultItem?.qrCodeDesc
                item.printContentType = resultItem?.printContentType
                item.printContent = resultItem?.printContent
                mAdapter.notifyItemChanged(position ?: 19)
            }
        } else if (requestCode == 20 && resultCode == Activity.RESULT_OK) {
            // Same handling as the row 19 branch, with 20 as both the request code and the
            // fallback position.
            val position = data?.getIntExtra("position", 20)
            val resultItem = data?.getParcelableExtra<SalesOrderTempItem>("item")
            val item = mAdapter.getDataList()[position ?: 20]
            if (item != null) {
                item.qrCodeDesc = resultItem?.qrCodeDesc
                item.printContentType = resultItem?.printContentType
                item.printContent = resultItem?.printContent
                mAdapter.notifyItemChanged(position ?: 20)
            }
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            // Request codes 2 and 18 double as row positions; the returned "header_footer" string
            // replaces that row's printContent.
            val item = mAdapter.getDataList()[requestCode]
            item?.printContent = data?.getStringExtra("header_footer")
            mAdapter.notifyItemChanged(requestCode)
        } else if (requestCode == 18 && resultCode == Activity.RESULT_OK) {
            val item = mAdapter.getDataList()[requestCode]
            item?.printContent = data?.getStringExtra("header_footer")
            mAdapter.notifyItemChanged(requestCode)
        }
    }

    override fun onSaveSuccess() {
        // Takes a new snapshot so the saved state becomes the baseline, and marks the result OK
        // for the screen that launched this one.
        copyOrderTemp()
        setResult(Activity.RESULT_OK)
        Toast.makeText(this, "模板保存成功", Toast.LENGTH_SHORT).show()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The back key starts the confirmation flow instead of finishing directly. super is not
        // called, and false is returned for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showModifyDialog()
        }
        return false
    }

    override fun onRestart() {
        super.onRestart()
        // Queries the default templates again each time the activity returns to the foreground
        // after being stopped.
        requestTemplates()
    }

    override fun onPrintModelLoaded(printModel: PrintModelBean?) {
        // Updates only when a print model was already received from the intent. Inside apply,
        // printModel names the parameter, so the four fields come from the loaded model, and the
        // adapter is told again whether a logo now exists.
        this.printModel?.apply {
            logoUrl = printModel?.logoUrl
            address = printModel?.address
            tenantName = printModel?.tenantName
            storeName = printModel?.storeName

            mAdapter.setHasLogoUrl(!printModel?.logoUrl.isNullOrEmpty())
        }
    }

    override fun getEmptyView(): View? {
        return null
    }
}
