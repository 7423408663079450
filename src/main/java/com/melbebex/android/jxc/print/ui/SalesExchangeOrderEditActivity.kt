/*
 * Lets the user edit a sales exchange order print template. The template is picked from the print
 * model passed in the intent, its JSON config is parsed into a live order template, and that
 * template's item list feeds the adapter. Pickers, the line-spacing stepper and child screens
 * write their results back into the live template or its items. A snapshot taken after loading and
 * after each successful save is compared with the live template on exit to decide whether to warn
 * about unsaved changes. Saving serializes the live template through the presenter, which reports
 * back through onSaveSuccess or onSaveFailed.
 */
package com.melbebex.android.jxc.print.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.order.SalesExchangeOrderDetail
import com.melbebex.android.jxc.bean.print.PrintModelBean
import com.melbebex.android.jxc.bean.print.PrintTemplateListItem
import com.melbebex.android.jxc.bean.print.SalesExchangeOrderTemp
import com.melbebex.android.jxc.bean.print.SalesOrderTempItem
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.android.jxc.common.readAssetFile
import com.melbebex.android.jxc.common.showUpdateLogo
import com.melbebex.android.jxc.print.adapter.SalesExchangeOrderEditAdapter
import com.melbebex.jxc.library.view.AddOrSubView
import com.melbebex.jxc.library.view.KeyboardChangeListener

import app.print.presenter.PrintRecordPresenter

import base.BaseActivity

import com.google.gson.Gson

import kotlinx.android.synthetic.main.activity_sales_exchange_order_edit.*

import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

import contract.print.PrintTemplateView

/**
 * 销售换货单 模板制作
 */
class SalesExchangeOrderEditActivity : BaseActivity<PrintRecordPresenter>(), PrintTemplateView {

    /**
     * Arrives as the "print_template" extra; holds the template list and store data, and its logo
     * and store fields are refreshed in onPrintModelLoaded.
     */
    private var printModel: PrintModelBean? = null
    /**
     * Read from the "id" extra and matched against template ids in loadTemplateData.
     */
    private var templateId: String? = null
    private var printTemplateItem: PrintTemplateListItem? = null
    /**
     * Live template edited in place by every picker, the stepper and the child-screen results;
     * this is what gets serialized on save.
     */
    private var mOrderTemp: SalesExchangeOrderTemp? = null
    /**
     * Snapshot compared with != against the live template in confirmExit; it is rebuilt only by
     * cloneOrderTemp.
     */
    private var copyOrderTemp: SalesExchangeOrderTemp? = null
    /**
     * Created in initViews, so anything touching it before initViews runs throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mAdapter: SalesExchangeOrderEditAdapter

    /**
     * Picker callbacks receive an index into one of these lists and turn it back into the chosen
     * string.
     */
    private val printContentOptions = ArrayList<String>()
    private val fontSizeOptions = ArrayList<String>()
    private val nameOrNumOptions = ArrayList<String>()

    init {
        printContentOptions.apply {
            add("")
            add("")
            add("")
            add("")
        }
        // Gives 43 sizes: 14, 16, …, 98.
        for (i in 14..98 step 2) {
            fontSizeOptions.add(i.toString())
        }
        nameOrNumOptions.apply {
            add("")
            add("")
        }
    }

    /**
     * Each item is copied, so later edits to live items do not leak into the snapshot; null items
     * are dropped and a null live template leaves the snapshot null.
     */
    private fun cloneOrderTemp() {
        val arr = ArrayList<SalesOrderTempItem?>()
        mOrderTemp?.apply {
            printArr?.forEach {
                arr.add(it?.copy())
            }
        }
        copyOrderTemp = mOrderTemp?.copy(printArr = arr.filterNotNull().toMutableList())
    }

    override fun createPresenter(): PrintRecordPresenter {
        return PrintRecordPresenter(this)
    }

    override fun getLoadSirView(): View? = null

    /**
     * Asks for the default print model; the result comes back asynchronously through
     * onPrintModelLoaded.
     */
    private fun loadPrintOptions() {
        val params = LinkedHashMap<String, Any>().apply {
            put("isDefault", 1)
            put("printType", 6)
            put("forExchangeOrder", 222)
        }
        presenter?.loadPrintModel(params)
    }

    @SuppressLint("")
    private fun loadTemplateData() {
        // Takes the first template in the list whose id equals the id from the intent.
        printTemplateItem = printModel?.printTemplateList?.let { list ->
            list.filter { it?.id == templateId }[0]
        }
        // If the template has no config string, mOrderTemp keeps its previous value, which is null
        // on first load.
        printTemplateItem?.printConfig?.let {
            mOrderTemp = Gson().fromJson(it, SalesExchangeOrderTemp::class.java)
        }
        // Snapshot right after parsing, so an untouched template compares equal and leaving does
        // not prompt.
        cloneOrderTemp()

        mOrderTemp?.printArr?.let { mAdapter.replaceItems(it) }
        sizetv.text = "${printTemplateItem?.labelWide}mm"
        sizefontsubview.text = "${mOrderTemp?.font}号"
        // Stepper is capped at 10 and falls back to 1 when the template has no line spacing.
        add_sub_view.setMax(10)
        add_sub_view.setDefaultValue((mOrderTemp?.lineSpacing ?: 1).toString())
        add_sub_view.setTextNumChangeListener(object : AddOrSubView.TextNumChangeListener {
            override fun setAddOrSubListener() {
                // Each step writes the stepper's text back as an Int, so the live template always
                // matches what is shown.
                mOrderTemp?.lineSpacing = Integer.parseInt(add_sub_view.number)
            }

            override fun setWarnMaxListener(curNum: Int) {}
            override fun setWarnMinListener(curNum: Int) {}
        })
    }

    private fun initViews() {
        contentlist.layoutManager = LinearLayoutManager(this)
        font_setting_layout.clickWithTrigger {
            // Picker type 2 edits the template-wide font size.
            showPicker("", 2, fontSizeOptions)
        }
        preview_button.clickWithTrigger {
            // Sample order detail from the app assets fills the preview. It is set on both the
            // live template and the snapshot so the unsaved-changes check stays unaffected, and
            // saveTemplate clears it again before serializing.
            val json = readAssetFile(this, "sales_exchange_order.json")
            val gson = Gson()
            val orderInfo = gson.fromJson(json, SalesExchangeOrderDetail::class.java)
            mOrderTemp?.salesOrderInfo = orderInfo
            copyOrderTemp?.salesOrderInfo = orderInfo
            startActivity<PreviewSalesExchangeOrderActivity>("bean" to printModel, "item" to printTemplateItem, "temp" to mOrderTemp)
        }

        // The adapter is locked whenever a logo URL exists; onPrintModelLoaded recomputes this
        // after a reload.
        mAdapter = SalesExchangeOrderEditAdapter(
            context = this,
            locked = !printModel?.logoUrl.isNullOrEmpty()
        ) { type, position ->
            when (type) {
                SalesExchangeOrderEditAdapter.ClickType.LOGO -> {
                    showUpdateLogo(this, "您还没有上传公司logo,请点击“上传LOGO”去上传。", "")
                }
                SalesExchangeOrderEditAdapter.ClickType.IMAGE -> {
                    val url = printModel?.logoUrl
                    if (url.isNullOrEmpty()) {
                        showUpdateLogo(this, "您还没有上传公司logo,请点击“上传LOGO”去上传。", "")
                    } else {
                        showUpdateLogo(this, "公司logo图片在门店管理中上传。", "")
                    }
                }
                // Rows 6 and 7 open the name-or-number picker (type 3); rows 11 and 19 open the
                // print content picker (type 1).
                SalesExchangeOrderEditAdapter.ClickType.SELECT -> {
                    if (position == 6 || position == 7) {
                        showPicker("", 3, nameOrNumOptions, position)
                    } else if (position == 11 || position == 19) {
                        showPicker("", 1, printContentOptions, position)
                    }
                }
                SalesExchangeOrderEditAdapter.ClickType.INPUT -> {
                    // The request code equals the row position, so onActivityResult can use it
                    // directly as the adapter index. Row 2 also sends the header flag.
                    if (position == 2) {
                        startActivityForResult<SettingHeaderFooterActivity>(
                            2,
                            "header" to 1,
                            "item" to mAdapter.items[position]
                        )
                    } else if (position == 35) {
                        startActivityForResult<SettingHeaderFooterActivity>(
                            35,
                            "item" to mAdapter.items[position]
                        )
                    }
                }
                SalesExchangeOrderEditAdapter.ClickType.QRCODE -> {
                    // QR rows pass their own position, and the result is expected to send it back
                    // as "position".
                    if (position == 36) {
                        startActivityForResult<SettingQRCodeActivity>(
                            36,
                            "position" to 36,
                            "item" to mAdapter.items[position]
                        )
                    } else if (position == 37) {
                        startActivityForResult<SettingQRCodeActivity>(
                            37,
                            "position" to 37,
                            "item" to mAdapter.items[position]
                        )
                    }
                }
                else -> {}
            }
        }
        contentlist.adapter = mAdapter

        save_button.clickWithTrigger {
            saveTemplate()
        }
    }

    /**
     * Relies on equality between the live template and the snapshot. In the dialog, the positive
     * button only saves and stays on screen, while the negative button finishes without saving.
     */
    private fun confirmExit() {
        if (copyOrderTemp != mOrderTemp) {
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

    @SuppressLint("")
    private fun showPicker(
        title: String,
        type: Int,
        options: List<String>,
        position: Int = -1
    ) {
        // The first wheel's index i selects the value, and type decides which field receives it.
        val pvOptions = OptionsPickerBuilder(this@SalesExchangeOrderEditActivity) { i, _, _, _ ->
            val value = options[i]
            when (type) {
                1 -> {
                    // The target row is the position passed by the adapter click. The row's
                    // printContentType is set to 0–3 according to which option was chosen, then
                    // only that row is redrawn.
                    val item = mAdapter.items[position]
                    when (value) {
                        "" -> item?.printContentType = 0
                        "" -> item?.printContentType = 1
                        "" -> item?.printContentType = 2
                        "" -> item?.printContentType = 3
                    }
                    mAdapter.notifyItemChanged(position)
                }
                2 -> {
                    // Type 2 is only ever opened with fontSizeOptions, whose entries are all
                    // numeric, so toInt succeeds here.
                    mOrderTemp?.font = value.toInt()
                    sizefontsubview.text = "${mOrderTemp?.font}号"
                }
                3 -> {
                    // Sets isNameOrNum to 1 or 0 from the chosen option, then redraws that row.
                    val item = mAdapter.items[position]
                    if (value == "") {
                        item?.isNameOrNum = 1
                    } else if (value == "") {
                        item?.isNameOrNum = 0
                    }
                    mAdapter.notifyItemChanged(position)
                }
            }
        }.apply {
            setTitleText(title)
            setDividerColor(ContextCompat.getColor(this@SalesExchangeOrderEditActivity, R.color.blue_font_448ABF))
            setTextColorCenter(ContextCompat.getColor(this@SalesExchangeOrderEditActivity, R.color.black_font_333333))
            setContentTextSize(16)
            setTitleSize(15)
            setTitleColor(ContextCompat.getColor(this@SalesExchangeOrderEditActivity, R.color.black_font_333333))
            setOutSideCancelable(false)
            setSubmitColor(ContextCompat.getColor(this@SalesExchangeOrderEditActivity, R.color.blue_font_448ABF))
            setCancelColor(ContextCompat.getColor(this@SalesExchangeOrderEditActivity, R.color.grey_font_999999))
            // Applied after the earlier setContentTextSize(16), so the wheel text ends up at 18.
            setContentTextSize(18)
            setLineSpacingMultiplier(2f)
        }.build<String>()

        // A single options list gives a one-column picker.
        pvOptions.setPicker(options)
        pvOptions.show()
    }

    /**
     * 保存模板
     */
    private fun saveTemplate() {
        // Refuses to save unless at least one item is marked for printing.
        if (hasNoPrintItems()) {
            toast("")
            return
        }
        // Drops the preview sample data so it is not written into the saved config, and keeps the
        // snapshot comparable with the live template.
        mOrderTemp?.salesOrderInfo = null
        copyOrderTemp?.salesOrderInfo = null
        // If the template has no id, nothing is sent and no callback follows.
        printTemplateItem?.id?.let { templateId ->
            presenter?.saveConfig(
                labelTemplateAccountId = templateId,
                labelTemplateId = 1,
                flag = printTemplateItem?.labelWide ?: 0,
                printConfig = printTemplateItem?.labelHigh ?: 0,
                config = Gson().toJson(mOrderTemp)
            )
        }
    }

    private fun hasNoPrintItems(): Boolean {
        // isPrint values [0, 1] give false, because one item prints. All 0s or an empty list give
        // true, and a null template or null list also give true through the elvis.
        return mOrderTemp?.printArr?.all { it?.isPrint != 1 } ?: true
    }

    override fun onRetry2() {}

    override fun initData(savedInstanceState: Bundle?) {
        titleView?.text = ""
        this.printModel = intent.getParcelableExtra("print_template")
        this.templateId = intent.getStringExtra("id")
        // Hides the bottom bar while the soft keyboard is open and brings it back 100 ms after the
        // keyboard closes.
        KeyboardChangeListener(this).setKeyBoardListener { isShow, _ ->
            if (isShow) {
                bottom_content_layout.visibility = View.GONE
            } else {
                bottom_content_layout.postDelayed(
                    {
                        bottom_content_layout.visibility = View.VISIBLE
                    }, 100
                )
            }
        }
        // Must come before loadTemplateData, which uses mAdapter.
        initViews()
        loadTemplateData()
    }

    override fun initToolbar() {
        setToolbar(findViewById(R.id.toolbar))
        titleView = toolbar?.findViewById(R.id.title_text_view)
        // The toolbar back text goes through the same unsaved-changes check as the hardware back
        // key.
        toolbar?.findViewById<TextView>(R.id.backTextView)?.setOnClickListener {
            confirmExit()
        }
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
    }

    override fun getLayoutId(): Int = R.layout.activity_sales_exchange_order_edit

    override fun onWarning(warnStr: String?) {}

    override fun onPrintModelLoaded(data: PrintModelBean?) {
        // Only an existing print model is updated; if printModel is null, the logo lock is left as
        // it was.
        printModel?.apply {
            logoUrl = data?.logoUrl
            address = data?.address
            tenantName = data?.tenantName
            storeName = data?.storeName
            mAdapter.locked = !data?.logoUrl.isNullOrEmpty()
        }
    }

    override fun onSaveSuccess() {
        // Tells the caller the template changed, and re-snapshots so leaving no longer prompts.
        setResult(RESULT_OK)
        cloneOrderTemp()
        toast("模板保存成功")
    }

    override fun onSaveFailed(failedStr: String?) {
        toast("")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 36 && resultCode == RESULT_OK) {
            // Copies only the QR description and content fields from the returned item into the
            // row. The row defaults to the request code when no position comes back.
            val position = data?.getIntExtra("position", 36) ?: 36
            val item = data?.getParcelableExtra<SalesOrderTempItem>("item")
            mAdapter.items[position]?.apply {
                qrCodeDesc = item?.qrCodeDesc
                printContentType = item?.printContentType
                printContent = item?.printContent
                mAdapter.notifyItemChanged(position)
            }
        } else if (requestCode == 37 && resultCode == RESULT_OK) {
            val position = data?.getIntExtra("position", 37) ?: 37
            val item = data?.getParcelableExtra<SalesOrderTempItem>("item")
            mAdapter.items[position]?.apply {
                qrCodeDesc = item?.qrCodeDesc
                printContentType = item?.printContentType
                printContent = item?.printContent
                mAdapter.notifyItemChanged(position)
            }
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            // For the header and footer rows, the request code is the row index, and only
            // printContent is replaced.
            mAdapter.items[requestCode]?.apply {
                printContent = data?.getStringExtra("header_footer")
            }
            mAdapter.notifyItemChanged(requestCode)
        } else if (requestCode == 35 && resultCode == RESULT_OK) {
            mAdapter.items[requestCode]?.apply {
                printContent = data?.getStringExtra("header_footer")
            }
            mAdapter.notifyItemChanged(requestCode)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The back key is routed to confirmExit, which decides whether to finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmExit()
        }
        return false
    }

    override fun onRestart() {
        super.onRestart()
        // Refreshes the logo, address and store fields and the adapter lock each time the activity
        // returns from being stopped.
        loadPrintOptions()
    }
}
