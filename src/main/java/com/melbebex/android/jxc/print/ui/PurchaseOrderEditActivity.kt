/*
 * Lets the user edit the print layout of one purchase-order template and save it through the
 * presenter. The intent supplies a print model and a template id. The matching template's JSON
 * config is parsed into mOrderTemp, its printArr rows feed the adapter, and a deep snapshot is
 * kept in savedOrderTemp. Pickers, the line-spacing stepper and child activities then change the
 * live rows in place; the child activities use the row position as their request code. Saving
 * serializes mOrderTemp and, on success, refreshes the snapshot, which confirmExit compares with
 * the live object to decide whether to warn before leaving.
 */
package com.melbebex.android.jxc.print.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.google.gson.Gson
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.print.PrintModelBean
import com.melbebex.android.jxc.bean.print.PrintTemplateListItem
import com.melbebex.android.jxc.bean.print.PurchaseOrderTemp
import com.melbebex.android.jxc.bean.print.SalesOrderTempItem
import com.melbebex.android.jxc.bean.purchase.order.PurchaseOrderDetailInfo
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.android.jxc.common.readAssetFile
import com.melbebex.android.jxc.common.showMessage
import com.melbebex.android.jxc.print.adapter.PurchaseOrderEditAdapter
import com.melbebex.jxc.library.view.AddOrSubView
import com.melbebex.jxc.library.view.KeyboardChangeListener
import kotlinx.android.synthetic.main.activity_purchase_order_edit.*
import base.BaseActivity
import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast
import compat.ColorCompat
import contract.print.PrintTemplateSettingView
import app.print.presenter.PrintTemplatePresenter

/**
 * @desc 进货单编辑
 */
class PurchaseOrderEditActivity : BaseActivity<PrintTemplatePresenter>(), PrintTemplateSettingView {

    /**
     * Print model from the intent; onPrintModelLoaded later updates its logo, address and name
     * fields in place.
     */
    private var printModel: PrintModelBean? = null
    private var templateId: String? = null
    private var templateItem: PrintTemplateListItem? = null
    /**
     * Live template that every edit changes in place and that saveTemplate serializes.
     */
    private var mOrderTemp: PurchaseOrderTemp? = null
    /**
     * Snapshot from buildSavedOrderTemp with its own row copies, so in-place edits to mOrderTemp
     * rows don't reach it; confirmExit compares the two by equals.
     */
    private var savedOrderTemp: PurchaseOrderTemp? = null
    private lateinit var mAdapter: PurchaseOrderEditAdapter
    private val fontSizeOptions: ArrayList<String> = arrayListOf()
    private val printTypeOptions: ArrayList<String> = arrayListOf()
    private val headerFooterOptions: ArrayList<String> = arrayListOf()
    override fun getLayoutId(): Int = R.layout.activity_purchase_order_edit

    override fun createPresenter(): PrintTemplatePresenter = PrintTemplatePresenter(this)

    override fun initData(savedInstanceState: Bundle?) {
        titleView?.run { text = "" }
        printModel = intent.getParcelableExtra("print_template")
        templateId = intent.getStringExtra("id")
        // initViews must run before loadTemplateData, because loadTemplateData fills the lateinit
        // mAdapter and would throw if it were unset.
        initViews()
        loadTemplateData()

        // Hides the bottom button bar while the soft keyboard is up; it comes back 100 ms after
        // the keyboard closes.
        KeyboardChangeListener(this).setKeyBoardListener { isShow, _ ->
            if (isShow) {
                llBtn.visibility = View.GONE
            } else {
                llBtn.postDelayed({ llBtn.visibility = View.VISIBLE }, 100)
            }
        }
    }

    /**
     * Routes the toolbar back text through confirmExit, so unsaved changes prompt before the
     * activity closes.
     */
    override fun initToolbar() {
        toolbar = findViewById(R.id.toolbar)
        titleView = toolbar?.findViewById(R.id.title_text_view)
        toolbar?.findViewById<TextView?>(R.id.backTextView)?.run {
            setOnClickListener {
                confirmExit()
            }
        }
        this.setSupportActionBar(toolbar)
        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(false)
        }
    }


    override fun onRetry2() {
    }

    override fun onLoadError(msg: String?) {

    }

    override fun getLoadSirView(): View? = null

    /**
     * Asks the presenter for the default print model with the fixed filters isDefault = 1 and
     * printType = 4; the result arrives in onPrintModelLoaded.
     */
    private fun loadPrintTemplates() {
        val map = mutableMapOf<String, Any>()
        map["isDefault"] = 1
        map["printType"] = 4
        mPresenter?.loadPrintModel(map)
    }

    /**
     * 加载模板
     */
    @SuppressLint("")
    private fun loadTemplateData() {
        // Takes the first template whose id equals the intent id, parses its printConfig JSON into
        // mOrderTemp and shows its rows. It snapshots the freshly parsed state so that an
        // untouched template counts as unchanged.
        printModel?.run {
            val list = printTemplateList?.filter {
                it?.id == templateId
            }
            templateItem = list?.get(0)
            templateItem?.run {
                printConfig?.run {
                    mOrderTemp = Gson().fromJson(this, PurchaseOrderTemp::class.java)
                }
            }
            mOrderTemp?.printArr?.run {
                mAdapter.replaceData(this)
            }
            buildSavedOrderTemp()

        }
        // When there is no template or temp, the templates render the literal text null.
        tvSize.text = "${templateItem?.labelWide}mm"
        tvTextSize.text = "${mOrderTemp?.font}号"

        // Line spacing runs up to 10, starts at the saved value or 1 if that is null, and is
        // written back to mOrderTemp on every add or subtract.
        add_sub_view.setMax(10)
        add_sub_view.setDefaultValue((mOrderTemp?.lineSpacing ?: 1).toString())
        add_sub_view.setTextNumChangeListener(object : AddOrSubView.TextNumChangeListener {
            override fun setWarnMinListener(minNum: Int) {
            }

            override fun setWarnMaxListener(minNum: Int) {
            }

            override fun setAddOrSubListener() {
                mOrderTemp?.lineSpacing = add_sub_view.number.toInt()
            }

        })
    }

    private fun initViews() {
        fontSizeOptions.let {
            // Font choices are the even numbers 14, 16, … 98, which gives 43 entries; showPicker
            // type 2 parses the chosen entry back to an Int.
            for (i in 14..98 step 2) {
                it.add(i.toString())
            }
        }
        printTypeOptions.let {
            it.add("")
            it.add("")
            it.add("")
            it.add("")
        }
        headerFooterOptions.let {
            it.add("")
            it.add("")
        }
        rvPrintTemplate.layoutManager = LinearLayoutManager(this)
        // The adapter gets true for its logo flag only when the model has a non-empty logoUrl.
        val isNoLogo = printModel?.logoUrl.isNullOrEmpty()
        mAdapter = PurchaseOrderEditAdapter(this, !isNoLogo) { type, position ->
            when (type) {
                // Adapter position 6 opens the two-entry picker as type 3 (isNameOrNum), and
                // position 9 opens the four-entry picker as type 1 (printContentType).
                PurchaseOrderEditAdapter.ClickType.SELECT -> {
                    if (position == 6) {
                        showPicker("", 3, headerFooterOptions, position)
                    } else if (position == 9) {
                        showPicker("", 1, printTypeOptions, position)

                    }

                }
                PurchaseOrderEditAdapter.ClickType.IMAGE -> {
                    if (printModel?.logoUrl.isNullOrEmpty()) {
                        showMessage("您还没有上传公司logo,请点击“上传LOGO”去上传。", "")
                    } else {
                        showMessage("公司logo图片在门店管理中上传。", "")
                    }
                }
                PurchaseOrderEditAdapter.ClickType.LOGO -> {
                    showMessage("您还没有上传公司logo,请点击“上传LOGO”去上传。", "")
                }
                // Positions 19 and 20 open the QR-code screen with the position as request code,
                // so onActivityResult can tell which row to update.
                PurchaseOrderEditAdapter.ClickType.QRCODE -> {

                    if (position == 19) {
                        startActivityForResult<SettingQRCodeActivity>(
                            position,
                            Pair("position", position),
                            Pair("item", mAdapter.list[position])
                        )
                    } else if (position == 20) {
                        startActivityForResult<SettingQRCodeActivity>(
                            position,
                            Pair("position", position),
                            Pair("item", mAdapter.list[position])
                        )
                    }

                }
                // Positions 2 and 18 open the header/footer screen with the position as request
                // code; only position 2 also passes header = 1.
                PurchaseOrderEditAdapter.ClickType.INPUT -> {
                    if (position == 2) {
                        startActivityForResult<SettingHeaderFooterActivity>(
                            position,
                            Pair("header", 1),
                            Pair("item", mAdapter.list[position])
                        )
                    } else if (position == 18) {
                        startActivityForResult<SettingHeaderFooterActivity>(
                            position,
                            Pair("item", mAdapter.list[position])
                        )
                    }
                }
            }
        }
        rvPrintTemplate.adapter = mAdapter


        font_setting_layout.clickWithTrigger {
            showPicker("", 2, fontSizeOptions)
        }
        // Attaches sample order data from the asset file to both the live and the snapshot temps.
        // Because both get the same object, the equals check in confirmExit is unaffected;
        // saveTemplate clears it again before serializing.
        preview_button.clickWithTrigger {
            val salesOrderInfo = Gson().fromJson(
                readAssetFile("purchase_order_data.json"),
                PurchaseOrderDetailInfo::class.java
            )
            mOrderTemp?.salesOrderInfo = salesOrderInfo
            savedOrderTemp?.salesOrderInfo = salesOrderInfo
            startActivity<PreviewPurchaseOrderActivity>("bean" to printModel, "item" to templateItem, "temp" to mOrderTemp)
        }
        save_button.clickWithTrigger {
            saveTemplate()
        }
    }

    /**
     * Warns only when the live temp differs from the last snapshot. The positive button saves
     * without finishing, and the negative button finishes without saving.
     */
    private fun confirmExit() {
        if (savedOrderTemp != mOrderTemp) {
            alert {
                title = ""
                message = "模板数据还未保存，是否确认离开？"
                positiveButton("") { saveTemplate() }
                negativeButton("") { finish() }
            }.show()
        } else {
            finish()
        }
    }

    /**
     * Builds a single-column picker over options; the chosen index picks the string and type
     * decides what it changes. Types 1 and 3 change the adapter row at position in place and
     * refresh that row, while type 2 ignores position and sets the template font. Tapping outside
     * does not close the picker.
     */
    @SuppressLint("")
    fun showPicker(title: String, type: Int, options: List<String>, position: Int = -1) {
        val pickerView = OptionsPickerBuilder(this,
            OnOptionsSelectListener { options1, _, _, _ ->
                val opStr = options[options1]
                when (type) {
                    1 -> {
                        val item = mAdapter.list[position]
                        // Maps the chosen text to printContentType 0 to 3; a string that matches
                        // no branch leaves the row unchanged but still refreshes it.
                        when (opStr) {
                            "" -> {
                                item?.printContentType = 0
                            }
                            "" -> {
                                item?.printContentType = 1
                            }
                            "" -> {

                                item?.printContentType = 2
                            }
                            "" -> {

                                item?.printContentType = 3
                            }
                        }
                        mAdapter.notifyItemChanged(position)
                    }
                    2 -> {
                        mOrderTemp?.font = opStr.toInt()
                        tvTextSize.text = "${mOrderTemp?.font}号"
                    }
                    3 -> {
                        val item = mAdapter.list[position]
                        // Maps the chosen text to isNameOrNum 1 or 0.
                        when (opStr) {
                            "" -> {
                                item?.isNameOrNum = 1
                            }

                            "" -> {
                                item?.isNameOrNum = 0
                            }

                        }
                        mAdapter.notifyItemChanged(position)
                    }
                }

            }).setTitleText(title)
            .setDividerColor(ColorCompat.getColor(this, R.color.blue_font_448ABF))
            .setTextColorCenter(ColorCompat.getColor(this, R.color.black_font_333333))
            .setContentTextSize(16).setTitleSize(15)
            .setTitleColor(ColorCompat.getColor(this, R.color.black_font_333333))
            .setOutSideCancelable(false).setSubmitColor(ColorCompat.getColor(this, R.color.blue_font_448ABF))
            .setCancelColor(ColorCompat.getColor(this, R.color.grey_font_999999))
            .setContentTextSize(18)
            .setLineSpacingMultiplier(2.0f)
            .build<String>()
        pickerView.setPicker(options)
        pickerView.show()
    }

    /**
     * Refuses to save unless at least one row has isPrint == 1.
     */
    fun saveTemplate() {
        if (hasNoPrintItems()) {
            toast("")
            return
        }
        // Clears the preview sample data on both temps so it is not written into the saved config
        // JSON and the two temps stay comparable.
        mOrderTemp?.salesOrderInfo = null
        savedOrderTemp?.salesOrderInfo = null
        // Saves only when the template has an id. A null width or height is sent as 0, and the
        // whole live temp goes as JSON; the result arrives in onSaveSuccess or showError.
        templateItem?.run {
            id?.let {
                val templateWidth = labelWide
                val templateHeight = labelHigh
                val config = Gson().toJson(mOrderTemp)
                mPresenter?.saveConfig(it, 1, templateWidth ?: 0, templateHeight ?: 0, config)
            }
        }
    }

    /**
     * Copies each row with copy() so the snapshot holds separate row objects. Null rows are
     * dropped, so a printArr with null entries never equals the snapshot.
     */
    private fun buildSavedOrderTemp() {
        val arr: ArrayList<SalesOrderTempItem?> = arrayListOf()
        mOrderTemp?.printArr?.run {
            forEach {
                val item = it?.copy(
                    printContent = it.printContent,
                    qrCodeDesc = it.qrCodeDesc,
                    printPropType = it.printPropType,
                    printContentType = it.printContentType,
                    singleFont = it.singleFont,
                    maxLines = it.maxLines,
                    isPrint = it.isPrint,
                    isNameOrNum = it.isNameOrNum
                )
                arr.add(item)
            }
        }
        // The copy keeps the same salesOrderInfo reference as mOrderTemp.
        savedOrderTemp = mOrderTemp?.copy(
            printSize = mOrderTemp?.printSize,
            lineSpacing = mOrderTemp?.lineSpacing,
            printArr = arr.filterNotNull().toMutableList(),
            font = mOrderTemp?.font
        )
    }

    /**
     * True when printArr is null, empty, or has no row with isPrint == 1.
     */
    private fun hasNoPrintItems(): Boolean {
        val printList = mOrderTemp?.printArr?.filter {
            it?.isPrint == 1
        }
        return printList.isNullOrEmpty()
    }


    /**
     * Merges only the logo, address and names into the existing model, so the templates loaded
     * from the intent stay. It does nothing if the intent had no model. The adapter becomes
     * editable only when a logo now exists.
     */
    override fun onPrintModelLoaded(printModel: PrintModelBean?) {
        this.printModel?.run {
            logoUrl = printModel?.logoUrl
            address = printModel?.address
            tenantName = printModel?.tenantName
            storeName = printModel?.storeName
            mAdapter.editable = !printModel?.logoUrl.isNullOrEmpty()
        }
    }


    /**
     * Re-snapshots after a successful save so a later exit sees no unsaved changes, and sets
     * RESULT_OK for the caller.
     */
    override fun onSaveSuccess() {
        setResult(Activity.RESULT_OK)
        buildSavedOrderTemp()
        toast("模板保存成功")
    }

    override fun showError(msg: String?) {
        msg?.run {
            toast(this)
        }
    }

    /**
     * Request codes are the adapter positions used when the child screens were started.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //19  二维码
        when {
            // For QR-code rows, the returned position defaults to the request code. The returned
            // item's QR description, content type and content are copied onto the existing row, so
            // the other fields are kept.
            requestCode == 19 && resultCode == Activity.RESULT_OK -> {
                val position = data?.getIntExtra("position", 19) ?: 19
                val item = data?.getParcelableExtra<SalesOrderTempItem>("item")
                val tempItem = mAdapter.list[position]
                tempItem?.run {
                    qrCodeDesc = item?.qrCodeDesc
                    printContentType = item?.printContentType
                    printContent = item?.printContent
                    mAdapter.notifyItemChanged(position)
                }

            }
            requestCode == 20 && resultCode == Activity.RESULT_OK -> {
                val position = data?.getIntExtra("position", 20) ?: 20
                val item = data?.getParcelableExtra<SalesOrderTempItem>("item")
                val tempItem = mAdapter.list[position]
                tempItem?.run {
                    qrCodeDesc = item?.qrCodeDesc
                    printContentType = item?.printContentType
                    printContent = item?.printContent
                    mAdapter.notifyItemChanged(position)
                }
            }
            //2  单据头尾
            requestCode == 2 && resultCode == Activity.RESULT_OK -> {
                val pos = 2
                val item = mAdapter.list[pos]
                item?.printContent = data?.getStringExtra("header_footer")
                mAdapter.notifyItemChanged(pos)
            }
            requestCode == 18 && resultCode == Activity.RESULT_OK -> {
                val pos = 18
                val item = mAdapter.list[pos]
                item?.printContent = data?.getStringExtra("header_footer")
                mAdapter.notifyItemChanged(pos)
            }
        }
    }

    /**
     * The back key goes through confirmExit, so a template with unsaved changes triggers the
     * leave-confirmation dialog.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmExit()
        }
        return false
    }

    /**
     * Reloads the default print model each time the activity comes back to the foreground, so a
     * logo uploaded elsewhere updates the adapter's editable state.
     */
    override fun onRestart() {
        super.onRestart()
        loadPrintTemplates()

    }
}
