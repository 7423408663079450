/*
 * Edits a purchase-order receipt print template. The template is picked from the intent's
 * PrintModelBean by id, its printConfig JSON is parsed into a PurchaseOrderTemp, and its printArr
 * rows are shown in a PurchaseOrderEditAdapter. Row taps open pickers, or open the header/footer
 * and QR-code settings screens, whose results are written back into the same row objects; the font
 * picker and the add/sub view write font and lineSpacing into orderTemp. initialTemp is a copy
 * with its own item objects, and comparing it with orderTemp decides whether leaving needs a
 * prompt. Saving sends orderTemp as JSON through the presenter, which answers through
 * onSaveSuccess, updatePrintModel or showError.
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
import com.melbebex.jxcapp.jxc.bean.print.PurchaseOrderTemp
import com.melbebex.jxcapp.jxc.bean.print.SalesOrderTempItem
import com.melbebex.jxcapp.jxc.bean.purchase.order.PurchaseOrderDetailInfo
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import com.melbebex.jxcapp.jxc.common.readAssetFile
import com.melbebex.jxcapp.jxc.common.showDialog
import com.melbebex.jxcapp.jxc.print.adapter.PurchaseOrderEditAdapter
import com.melbebex.jxcapp.jxc.print.adapter.PurchaseOrderEditAdapter.ClickType
import com.melbebex.jxcapp.jxc.print.presenter.PurchaseOrderEditPresenter
import com.melbebex.jxcapp.jxc.print.view.PurchaseOrderEditView
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_purchase_order_edit.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

/**
 * 采购单小票编辑页面activity
 */
class PurchaseOrderEditActivity : BaseActivity<PurchaseOrderEditPresenter>(), PurchaseOrderEditView {

    /**
     * Assigned in initViews, which initData calls before bindTemplateData, because
     * bindTemplateData fills it and the click handlers read it.
     */
    lateinit var adapter: PurchaseOrderEditAdapter

    // 模板列表传过来的一条数据
    private var printModel: PrintModelBean? = null

    // 模板id
    private var templateId: String? = null

    // 模板数据
    private var printTemplate: PrintTemplateListItem? = null

    // 模板json类
    private var orderTemp: PurchaseOrderTemp? = null

    // 初始模板json类数据
    private var initialTemp: PurchaseOrderTemp? = null

    // 商品货号/商品条码/单品货号/单品条码
    private val codeOptions: MutableList<String> = mutableListOf("商品货号", "商品条码", "单品货号", "单品条码")

    // 字体大小
    private val fontSizeOptions: MutableList<String> = mutableListOf<String>().apply {
        // Steps of 2 from 14 to 98 give 43 entries, "14", "16", … "98", so picker index 0 means
        // font 14.
        for (i in 14..98 step 2) {
            this.add("$i")
        }
    }

    // 姓名/工号
    private val nameOptions: MutableList<String> = mutableListOf("姓名", "工号")

    /**
     * 创建presenter
     */
    override fun createPresenter() = PurchaseOrderEditPresenter(this)

    /**
     * 初始化toolbar
     */
    override fun initToolbar() {
        toolbarView = findViewById<Toolbar>(R.id.toolbar)
        titleView = toolbarView?.findViewById(R.id.title_text_view)
        // The toolbar's back text goes through the same unsaved-changes check as the hardware back
        // key.
        toolbarView?.findViewById<TextView>(R.id.backTextView)?.setOnClickListener {
            showModifyDialog()
        }
        setSupportActionBar(toolbarView)
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
    }

    /**
     * 打印内容是否为空
     */
    fun isPrintEmpty(): Boolean {
        // A missing template or a null printArr counts as empty, so saveTemplate refuses to send
        // it.
        val printList = orderTemp?.printArr ?: return true
        var isEmpty = true
        // return@run stops the scan at the first row whose isPrint is 1; null rows and any other
        // isPrint value don't count. Example: rows with isPrint 0, 0, 1 give false after the third
        // row.
        run {
            printList.forEach {
                if (it?.isPrint == 1) {
                    isEmpty = false
                    return@run
                }
            }
        }
        return isEmpty
    }

    /**
     * 初始数据
     */
    override fun initData(savedInstanceState: Bundle?) {
        titleView?.text = "采购单小票"
        // The template list arrives under "print_template" and the chosen template's id under
        // "id"; bindTemplateData matches the two.
        printModel = intent.getParcelableExtra("print_template")
        templateId = intent.getStringExtra("id")
        // initViews must run first because it creates the adapter that bindTemplateData fills.
        initViews()
        bindTemplateData()
        // Hides the bottom bar while the soft keyboard is shown and brings it back 100 ms after
        // the keyboard closes.
        KeyboardChangeListener(this).setKeyBoardListener(object : KeyboardChangeListener.KeyBoardListener {
            override fun onKeyboardChange(isShow: Boolean, keyboardHeight: Int) {
                if (isShow) {
                    bottom_layout.visibility = View.GONE
                } else {
                    bottom_layout.postDelayed({
                        bottom_layout.visibility = View.VISIBLE
                    }, 100)
                }
            }
        })
    }

    /**
     * 保存初始数据（为了记录页面是否有变化）
     */
    fun snapshotInitialTemp() {
        // New item objects are made so that in-place edits to orderTemp's rows (picker choices,
        // returned QR or text settings) do not also change the snapshot. The named arguments
        // repeat the current values, so each copy starts equal to its source.
        val copyItems = arrayListOf<SalesOrderTempItem?>()
        orderTemp?.printArr?.forEach { item ->
            copyItems.add(item?.copy(
                printContent = item.printContent,
                qrCodeDesc = item.qrCodeDesc,
                printPropType = item.printPropType,
                printContentType = item.printContentType,
                singleFont = item.singleFont,
                maxLines = item.maxLines,
                isPrint = item.isPrint,
                isNameOrNum = item.isNameOrNum
            ))
        }
        // If orderTemp is null, initialTemp becomes null too, and the two then compare equal.
        initialTemp = orderTemp?.copy(
            printSize = orderTemp?.printSize,
            lineSpacing = orderTemp?.lineSpacing,
            printArr = copyItems,
            font = orderTemp?.font
        )
    }

    /**
     * 加载默认打印模板
     */
    fun loadDefaultTemplate() {
        // Asks the presenter for the template with isDefault 1 and printType 4.
        val hashMap = linkedMapOf<String, Any>()
        hashMap["isDefault"] = 1
        hashMap["printType"] = 4
        presenter?.queryPrintTemplate(hashMap)
    }

    /**
     * 绑定模板数据
     */
    @SuppressLint("SetTextI18n")
    fun bindTemplateData() {
        // 选择模板
        printTemplate = printModel?.printTemplateList?.filter { it?.id == templateId }?.let { it[0] }
        // 解析模板json串
        val jsonTemp = printTemplate?.printConfig
        // Without a printConfig, orderTemp stays null; the adapter is not filled, and font and
        // lineSpacing edits have nothing to write into.
        if (jsonTemp != null) {
            orderTemp = Gson().fromJson(jsonTemp, PurchaseOrderTemp::class.java)
        }
        // 模板加载到视图
        orderTemp?.printArr?.let {
            // The adapter receives orderTemp's own printArr list.
            adapter.replaceItems(it)
        }
        // 保存初始数据（为了记录页面是否有变化）
        snapshotInitialTemp()
        // 标签尺寸
        label_size_text.text = "${printTemplate?.labelWide}mm"
        // 字体大小号
        font_size_text.text = "${orderTemp?.font}号"
        // 标签上方或下方留白行数
        add_sub_view.setMax(10)
        // A null lineSpacing shows as 1, but orderTemp keeps null until the user changes the
        // value.
        add_sub_view.setDefaultValue((orderTemp?.lineSpacing?.let { it } ?: 1).toString())
        add_sub_view.setTextNumChangeListener(object : AddOrSubView.TextNumChangeListener {
            override fun setAddOrSubListener() {
                // Each add or subtract writes the control's number straight into orderTemp, so it
                // counts as a change against initialTemp.
                orderTemp?.lineSpacing = add_sub_view.getNumber().toInt()
            }

            // Limit warnings are ignored.
            override fun setWarnMaxListener(num: Int) {}
            override fun setWarnMinListener(num: Int) {}
        })
    }

    /**
     * 初始化视图
     */
    fun initViews() {
        recycler_view.layoutManager = LinearLayoutManager(this)
        // hasLogo is fixed when the adapter is created; later logo changes reach it only through
        // setAllowLogoToggle in updatePrintModel.
        adapter = PurchaseOrderEditAdapter(context = this,
            hasLogo = !printModel?.logoUrl.isNullOrEmpty(),
            clickListener = { clickType, position ->
                when (clickType) {
                    // Both branches show a dialog; the message and button text depend on whether a
                    // logo URL exists.
                    ClickType.IMAGE -> {
                        // 公司logo图片
                        if (printModel?.logoUrl.isNullOrEmpty()) {
                            showDialog(this, "您还没有上传公司logo,请点击“上传LOGO”去上传。", "上传LOGO")
                        } else {
                            showDialog(this, "公司logo图片在门店管理中上传。", "更新LOGO")
                        }
                    }
                    ClickType.LOGO -> {
                        // 上传LOGO
                        showDialog(this, "您还没有上传公司logo,请点击“上传LOGO”去上传。", "上传LOGO")
                    }
                    ClickType.SELECT -> {
                        // 选择下拉框
                        when (position) {
                            // Rows are identified by fixed positions in printArr: row 6 gets the
                            // name/number picker (type 3) and row 9 the code picker (type 1); taps
                            // on other positions do nothing.
                            6 -> {
                                showOptionsPicker("", 3, nameOptions, position)
                            }
                            9 -> {
                                showOptionsPicker("", 1, codeOptions, position)
                            }
                        }
                    }
                    ClickType.QRCODE -> {
                        // 设置自定义打印内容-二维码
                        when (position) {
                            // The request code equals the row position. The position also travels
                            // in the extras, so onActivityResult can find the row.
                            19 -> startActivityForResult<SettingQRCodeActivity>(19, "position" to 19, "item" to adapter.getItems()[position])
                            20 -> startActivityForResult<SettingQRCodeActivity>(20, "position" to 20, "item" to adapter.getItems()[position])
                        }
                    }
                    ClickType.INPUT -> {
                        // 设置自定义打印内容-文字
                        when (position) {
                            // Row 2 is sent with "header" = 1 and row 18 with no flag; their
                            // results come back under request codes 2 and 18.
                            2 -> startActivityForResult<SettingHeaderFooterActivity>(2, "header" to 1, "item" to adapter.getItems()[position])
                            18 -> startActivityForResult<SettingHeaderFooterActivity>(18, "item" to adapter.getItems()[position])
                        }
                    }
                }
            })
        recycler_view.adapter = adapter
        // 选择字体大小
        font_setting_layout.clickWithTrigger {
            // Type 2 edits the whole template rather than a row, so position keeps its default of
            // -1.
            showOptionsPicker("", 2, fontSizeOptions)
        }
        preview_button.clickWithTrigger {
            // The preview uses sample order data read from the asset file. It is set on both
            // orderTemp and initialTemp so that it does not count as an unsaved change, and
            // saveTemplate clears it again before serialising.
            val saleData = readAssetFile(this, "purchase_order_data.json")
            val salesOrderInfo = Gson().fromJson(saleData, PurchaseOrderDetailInfo::class.java)
            orderTemp?.salesOrderInfo = salesOrderInfo
            initialTemp?.salesOrderInfo = salesOrderInfo
            // The live orderTemp is passed, so the preview shows unsaved edits.
            startActivity<PreviewPurchaseOrderActivity>("bean" to printModel, "item" to printTemplate, "temp" to orderTemp)
        }
        // 保存
        save_button.clickWithTrigger {
            saveTemplate()
        }
    }

    /**
     * 显示弹框
     */
    fun showModifyDialog() {
        // != calls equals on the two templates. When they differ, the user picks save or leave;
        // otherwise the page simply closes.
        if (initialTemp != orderTemp) {
            alert {
                title = "保存提示"
                message = "模板数据还未保存，是否确认离开？"
                // Saving from this prompt does not close the page.
                positiveButton("保存") {
                    saveTemplate()
                }
                negativeButton("离开") {
                    finish()
                }
            }.show()
        } else {
            finish()
        }
    }

    /**
     * 保存模板
     */
    fun saveTemplate() {
        // Nothing is sent when no row has isPrint 1, and the toast explains why.
        if (isPrintEmpty()) {
            Toast.makeText(this, "未配置任何打印内容", Toast.LENGTH_SHORT).show()
            return
        }
        // Clearing it on both templates keeps the preview sample out of the saved JSON and keeps
        // the two templates comparable.
        orderTemp?.salesOrderInfo = null
        initialTemp?.salesOrderInfo = null
        // The baseline is reset in onSaveSuccess, so a failed or unsent save still prompts.
        // Nothing is sent when the template has no id. A missing width or height is sent as 0.
        printTemplate?.id?.let {
            // The JSON is built from the current orderTemp, so every edit since the last snapshot
            // is included.
            presenter?.saveTemplateData(
                    it,
                    1,
                    printTemplate?.labelWide ?: 0,
                    printTemplate?.labelHigh ?: 0,
                    Gson().toJson(orderTemp)
            )
        }
    }

    /**
     * 返回
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Every back press is routed to showModifyDialog, which finishes the page itself when
        // nothing changed or when the user chooses to leave.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showModifyDialog()
        }
        return false
    }

    /**
     * 重新加载默认打印模板
     */
    override fun onRestart() {
        super.onRestart()
        // The default-template query is sent again each time the activity restarts after being
        // stopped, for example after returning from the settings or preview screens.
        loadDefaultTemplate()
    }

    /**
     * 保存成功，设置返回结果
     */
    override fun onSaveSuccess() {
        // The caller gets RESULT_OK once any save in this session succeeds. The new snapshot makes
        // the saved state the baseline, so leaving no longer prompts until the next edit.
        setResult(Activity.RESULT_OK)
        snapshotInitialTemp()
        Toast.makeText(this, "模板保存成功", Toast.LENGTH_SHORT).show()
    }

    /**
     * 更新打印模板参数bean类
     */
    override fun updatePrintModel(bean: PrintModelBean?) {
        // Does nothing when no template list came with the intent. Only the logo, address, tenant
        // and store fields are copied, and a null bean sets all four to null.
        printModel?.let {
            it.logoUrl = bean?.logoUrl
            it.address = bean?.address
            it.tenantName = bean?.tenantName
            it.storeName = bean?.storeName
            // Tells the adapter whether the logo toggle is allowed, based on whether a logo URL
            // now exists.
            adapter.setAllowLogoToggle(!bean?.logoUrl.isNullOrEmpty())
        }
    }

    /**
     * 请求失败
     */
    override fun showError(message: String?) {
        // Null messages are dropped without a toast.
        message?.let { Toast.makeText(this, it, Toast.LENGTH_SHORT).show() }
    }

    /**
     * 默认的下拉框展示
     */
    @SuppressLint("SetTextI18n")
    fun showOptionsPicker(title: String, type: Int, list: MutableList<String>, position: Int = -1) {
        // 条件选择器
        val pvOptions = OptionsPickerBuilder(this, object : OnOptionsSelectListener {
            // options1 is the index into list; the other two columns are unused because only one
            // list is set.
            override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) {
                val selectedTxt = list[options1]
                when (type) {
                    // The chosen label maps to printContentType in list order: 商品货号 is 0, 商品条码 is
                    // 1, 单品货号 is 2 and 单品条码 is 3.
                    1 -> {
                        val item = adapter.getItems()[position]
                        when (selectedTxt) {
                            "商品货号" -> item?.printContentType = 0
                            "商品条码" -> item?.printContentType = 1
                            "单品货号" -> item?.printContentType = 2
                            "单品条码" -> item?.printContentType = 3
                        }
                        // Only the edited row is redrawn.
                        adapter.notifyItemChanged(position)
                    }
                    2 -> {
                        // Every label is a number string, so picking "20" (index 3) sets font 20
                        // and shows "20号".
                        orderTemp?.font = selectedTxt.toInt()
                        font_size_text.text = "${orderTemp?.font}号"
                    }
                    3 -> {
                        val item = adapter.getItems()[position]
                        // Name maps to 1 and work number to 0.
                        when (selectedTxt) {
                            "姓名" -> item?.isNameOrNum = 1
                            "工号" -> item?.isNameOrNum = 0
                        }
                        adapter.notifyItemChanged(position)
                    }
                }
            }
        })
                .setTitleText(title)//标题
                .setDividerColor(ContextCompat.getColor(this@PurchaseOrderEditActivity, R.color.blue_font_448ABF))//设置分割线的颜色
                .setTextColorCenter(ContextCompat.getColor(this@PurchaseOrderEditActivity, R.color.black_font_333333))//设置选中项的颜色
                .setContentTextSize(16)
                .setTitleSize(15)//标题文字大小
                .setTitleColor(ContextCompat.getColor(this@PurchaseOrderEditActivity, R.color.black_font_333333))//标题文字颜色
                .setOutSideCancelable(false)//点击屏幕，点在控件外部范围时，是否取消显示
                .setSubmitColor(ContextCompat.getColor(this@PurchaseOrderEditActivity, R.color.blue_font_448ABF))//确定按钮文字颜色
                .setCancelColor(ContextCompat.getColor(this@PurchaseOrderEditActivity, R.color.grey_font_999999))//取消按钮文字颜色
                .setContentTextSize(18)
                .setLineSpacingMultiplier(2.0f)
                .build<String>()
        // A single list gives a one-column picker.
        pvOptions.setPicker(list)
        pvOptions.show()
    }

    /**
     * 小票自定义打印的返回
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 自定义二维码1
        if (requestCode == 19 && resultCode == Activity.RESULT_OK) {
            // The position falls back to the request code when the extra is missing. Only
            // qrCodeDesc, printContentType and printContent are taken from the returned item, and
            // they become null if no item came back.
            val position = data?.getIntExtra("position", 19) ?: 19
            val item = data?.getParcelableExtra<SalesOrderTempItem?>("item")
            adapter.getItems()[position]?.let {
                it.qrCodeDesc = item?.qrCodeDesc
                it.printContentType = item?.printContentType
                it.printContent = item?.printContent
                adapter.notifyItemChanged(position)
            }
        } else if (requestCode == 20 && resultCode == Activity.RESULT_OK) {
            // 自定义二维码2
            val position = data?.getIntExtra("position", 20) ?: 20
            // Handled the same way as row 19, for the second QR-code row.
            val item = data?.getParcelableExtra<SalesOrderTempItem?>("item")
            adapter.getItems()[position]?.let {
                it.qrCodeDesc = item?.qrCodeDesc
                it.printContentType = item?.printContentType
                it.printContent = item?.printContent
                adapter.notifyItemChanged(position)
            }
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            // 自定义文字1
            val item = adapter.getItems()[requestCode]
            // For text rows the request code is the row position. The new text arrives as
            // "header_footer" and replaces printContent, which becomes null if the extra is
            // absent.
            item?.printContent = data?.getStringExtra("header_footer")
            adapter.notifyItemChanged(requestCode)
        } else if (requestCode == 18 && resultCode == Activity.RESULT_OK) {
            // 自定义文字2
            val item = adapter.getItems()[requestCode]
            // Handled the same way as row 2, for row 18.
            item?.printContent = data?.getStringExtra("header_footer")
            adapter.notifyItemChanged(requestCode)
        }
    }

    /**
     * The page has no loading view, and onMessage and initEvent do nothing.
     */
    override fun getLoadingView(): View? = null

    override fun onMessage(message: String) = Unit

    override fun initEvent() = Unit

    /**
     * This layout provides the views reached through the synthetic import.
     */
    override fun getLayoutId(): Int = R.layout.activity_purchase_order_edit
}
