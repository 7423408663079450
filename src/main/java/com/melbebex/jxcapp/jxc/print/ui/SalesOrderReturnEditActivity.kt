/*
 * Edits a sales-return receipt print template. It reads a PrintModelBean and a template id from
 * the launching intent, parses the matching template's JSON config into orderTemp, and lists its
 * print items in a RecyclerView. Clicks on items open option pickers or child screens, and each
 * child screen returns its result under a request code equal to the item's position. A snapshot,
 * orderTempCopy, is taken after loading and after each successful save; leaving compares it with
 * orderTemp to decide whether to warn about unsaved edits. Preview adds mock order data from an
 * asset, and saving clears that data before orderTemp is serialised back to JSON through the
 * presenter.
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
import com.melbebex.jxcapp.jxc.bean.print.SalesOrderReturnTemp
import com.melbebex.jxcapp.jxc.bean.print.SalesOrderTempItem
import com.melbebex.jxcapp.jxc.bean.sales.SalesReturnOrderDetail
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import com.melbebex.jxcapp.jxc.common.readAssetText
import com.melbebex.jxcapp.jxc.common.showConfirmDialog
import com.melbebex.jxcapp.jxc.print.adapter.SalesOrderReturnEditAdapter

import app.jxc.module.feature.print.view.SalesOrderReturnEditView
import app.jxc.module.feature.print.presenter.SalesOrderReturnEditPresenter
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_sales_order_retuen_edit.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class SalesOrderReturnEditActivity : BaseActivity<SalesOrderReturnEditPresenter>(),
    SalesOrderReturnEditView {

    /**
     * Read from the "print_template" intent extra; its logo, address and name fields may later be
     * overwritten by onPrintModelLoaded.
     */
    private var printModel: PrintModelBean? = null
    private var templateId: String? = null         // 模板id
    private var printTemplateItem: PrintTemplateListItem? = null
    /**
     * Live template state that pickers, the line-spacing control and activity results mutate, and
     * that saveTemplate serialises.
     */
    private var orderTemp: SalesOrderReturnTemp? = null
    /**
     * Snapshot of orderTemp at load or last save, compared with orderTemp by equals in
     * showModifyDialog to detect unsaved edits.
     */
    private var orderTempCopy: SalesOrderReturnTemp? = null
    private lateinit var adapter: SalesOrderReturnEditAdapter
    /**
     * Order matters: showOptionPicker maps these four labels, by text, to printContentType 0 to 3.
     */
    private val productCodeOptions = mutableListOf<String>()
    private val fontSizeOptions = mutableListOf<String>()
    private val nameOrNumOptions = mutableListOf<String>()

    init {
        productCodeOptions.add("商品货号")
        productCodeOptions.add("商品条码")
        productCodeOptions.add("单品货号")
        productCodeOptions.add("单品条码")

        // Even sizes from 14 to 98 inclusive, so the picker offers 43 choices: 14, 16, …, 98.
        for (i in 14..98) {
            if (i % 2 == 0) {
                fontSizeOptions.add("$i")
            }
        }

        // Picking the first label sets isNameOrNum to 1 and the second sets it to 0 (see
        // showOptionPicker type 3).
        nameOrNumOptions.add("姓名")
        nameOrNumOptions.add("工号")
    }

    override fun onError(errMsg: String?) {
    }

    override fun createPresenter(): SalesOrderReturnEditPresenter {
        return SalesOrderReturnEditPresenter(this)
    }

    override fun onSaveSuccess() {
        // RESULT_OK tells the caller the template changed; the new snapshot makes a later back
        // press leave without the unsaved-changes prompt.
        setResult(Activity.RESULT_OK)
        copyOrderTemp()
        Toast.makeText(this, "模板保存成功", Toast.LENGTH_SHORT).show()
    }

    override fun showToast(s: String?) {
        if (s != null) {
            Toast.makeText(this, s, Toast.LENGTH_SHORT).show()
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        mTitleText?.text = "销售退货单小票"

        // initView must run before bindTemplateData, because bindTemplateData fills the lateinit
        // adapter that initView creates.
        printModel = intent.getParcelableExtra("print_template")
        templateId = intent.getStringExtra("id")

        initView()
        bindTemplateData()

        // While the soft keyboard is open the bottom buttons are hidden; they return 100 ms after
        // it closes.
        KeyboardChangeListener(this).setKeyBoardListener(object : KeyboardChangeListener.KeyBoardListener {
            override fun onKeyboardChange(isShow: Boolean, keyboardHeight: Int) {
                if (isShow) {
                    bottom_layout.visibility = View.GONE
                } else {
                    bottom_layout.postDelayed({ bottom_layout.visibility = View.VISIBLE }, 100)
                }
            }
        })
    }

    override fun onPrintModelLoaded(bean: PrintModelBean?) {
        // Only the display fields are refreshed, and only when printModel already exists; the
        // adapter's logo flag follows whether the new logo URL is non-empty.
        printModel?.apply {
            logoUrl = bean?.logoUrl
            address = bean?.address
            tenantName = bean?.tenantName
            storeName = bean?.storeName
            adapter.setLogoEnabled(!bean?.logoUrl.isNullOrEmpty())
        }
    }

    @SuppressLint("SetTextI18n")
    private fun bindTemplateData() {
        // Selects the template whose id equals the intent's "id" extra; its printConfig JSON
        // becomes orderTemp, so with no config orderTemp and its snapshot both stay null.
        printTemplateItem = printModel?.printTemplateList?.filter { item -> item?.id == templateId }?.get(0)
        val config = printTemplateItem?.printConfig
        if (config != null) {
            orderTemp = Gson().fromJson(config, SalesOrderReturnTemp::class.java)
        }
        // The snapshot is taken before any user edit, so it reflects the stored config.
        copyOrderTemp()

        orderTemp?.printArr?.let { list ->
            adapter.addAll(list)
        }

        label_size_text.text = "${printTemplateItem?.labelWide}mm"  // 标签尺寸
        font_size_text.text = "${orderTemp?.font}号"  // 标签文字大小

        add_sub_view.setMax(10)
        // Line spacing is shown from the config, or 1 when unset, capped at 10; each plus or minus
        // writes the control's number straight back to orderTemp.
        add_sub_view.setDefaultValue("${orderTemp?.lineSpacing ?: 1}")
        add_sub_view.setTextNumChangeListener(object : AddOrSubView.TextNumChangeListener {
            override fun setWarnMinListener(warnType: Int) {}

            override fun setWarnMaxListener(warnType: Int) {}

            override fun setAddOrSubListener() {
                orderTemp?.let {
                    it.lineSpacing = add_sub_view.getNumber().toInt()
                }
            }
        })
    }

    private fun initView() {
        recycler_view.layoutManager = LinearLayoutManager(this)
        // Click routing depends on fixed item positions in printArr: 6 and 7 pick name or number,
        // 9 picks the product code type, 2 and 18 edit header and footer, and 19 and 20 edit QR
        // codes.
        adapter =
                SalesOrderReturnEditAdapter(this, !printModel?.logoUrl.isNullOrEmpty(), handleClick = { type, position ->
                    when (type) {
                        SalesOrderReturnEditAdapter.ClickType.SELECT -> {
                            when (position) {
                                6, 7 -> {
                                    showOptionPicker("", 3, nameOrNumOptions, position)
                                }
                                9 -> {
                                    showOptionPicker("", 1, productCodeOptions, position)
                                }
                            }
                        }
                        SalesOrderReturnEditAdapter.ClickType.INPUT -> {
                            when (position) {
                                2 -> {
                                    // The request code equals the position, which onActivityResult
                                    // then uses as the item index; the "header" flag is passed
                                    // only for position 2.
                                    startActivityForResult<SettingHeaderFooterActivity>(
                                        2,
                                        "header" to 1,
                                        "item" to adapter.items[position]
                                    )
                                }
                                18 -> {
                                    startActivityForResult<SettingHeaderFooterActivity>(
                                        18,
                                        "item" to adapter.items[position]
                                    )
                                }
                            }
                        }
                        SalesOrderReturnEditAdapter.ClickType.QRCODE -> {
                            when (position) {
                                19 -> {
                                    // The position goes out as an extra and comes back in the
                                    // result, falling back to the request code when absent.
                                    startActivityForResult<SettingQRCodeActivity>(19, "position" to 19, "item" to adapter.items[position])
                                }
                                20 -> {
                                    startActivityForResult<SettingQRCodeActivity>(20, "position" to 20, "item" to adapter.items[position])
                                }
                            }
                        }
                        SalesOrderReturnEditAdapter.ClickType.LOGO -> {
                            showConfirmDialog(
                                this,
                                "您还没有上传公司logo,请点击“上传LOGO”去上传。",
                                "上传LOGO"
                            )
                        }
                        SalesOrderReturnEditAdapter.ClickType.IMAGE -> {
                            // With no logo URL the prompt asks for an upload; otherwise it points
                            // to where the logo is managed.
                            printModel?.logoUrl.let {
                                if (it.isNullOrEmpty()) {
                                    //没logo
                                    showConfirmDialog(
                                        this,
                                        "您还没有上传公司logo,请点击“上传LOGO”去上传。",
                                        "上传LOGO"
                                    )
                                } else {
                                    showConfirmDialog(
                                        this,
                                        "公司logo图片在门店管理中上传。",
                                        "更新LOGO"
                                    )
                                }
                            }
                        }
                    }
                })

        recycler_view.adapter = adapter

        // 标签文字大小
        font_setting_layout.clickWithTrigger {
            showOptionPicker("", 2, fontSizeOptions)
        }

        preview_button.clickWithTrigger {
            // 在预览处添加模拟数据
            val mock = readAssetText(this, "sales_order_return_data.json")
            val data = Gson().fromJson(mock, SalesReturnOrderDetail::class.java)

            orderTemp?.salesOrderInfo = data
            orderTempCopy?.salesOrderInfo = data

            startActivity<PreviewSalesOrderReturnActivity>(
                "bean" to printModel,
                "item" to printTemplateItem,
                "temp" to orderTemp
            )
        }

        save_button.clickWithTrigger {
            saveTemplate()
        }
    }

    private fun showModifyDialog() {
        // Compares with equals, so any edited field in orderTemp or its items that differs from
        // the snapshot leads to the save-or-leave dialog.
        if (orderTempCopy == orderTemp) {
            finish()
        } else {
            alert {
                title = "保存提示"
                message = "模板数据还未保存，是否确认离开？"
                // Choosing save does not finish the activity; the user stays on the screen after
                // the save request.
                positiveButton("保存") { saveTemplate() }
                negativeButton("离开") { finish() }
            }.show()
        }
    }

    private fun fetchDefaultTemplate() {
        // Requests the default template with isDefault 1 and printType 3 through the presenter.
        val map = mutableMapOf<String, Any>()
        map["isDefault"] = 1
        map["printType"] = 3
        mPresenter?.loadDefaultTemplate(map)
    }

    /**
     * 保存模板
     */
    private fun saveTemplate() {
        // Refuses to save when no item has isPrint equal to 1.
        if (hasNoPrintItems()) {
            Toast.makeText(this, "未配置任何打印内容", Toast.LENGTH_SHORT).show()
            return
        }

        // Drop the preview mock data before serialising, so it is never written into the saved
        // config. The snapshot is taken in onSaveSuccess, once the state is saved.
        orderTemp?.salesOrderInfo = null
        orderTempCopy?.salesOrderInfo = null

        // Nothing is sent when the template or its id is null; width and height fall back to 0.
        printTemplateItem?.id?.let {
            mPresenter?.saveTemplate(
                    it, 1,
                    printTemplateItem?.labelWide ?: 0,
                    printTemplateItem?.labelHigh ?: 0,
                    Gson().toJson(orderTemp)
            )
        }
    }

    /**
     * 是否没有任何需要打印的内容
     */
    private fun hasNoPrintItems(): Boolean {
        // Also returns true when orderTemp or its printArr is null, since filtering a null list
        // gives null.
        return orderTemp?.printArr?.filter { it?.isPrint == 1 }.isNullOrEmpty()
    }

    /**
     * Each item is copied as well as the container, so in-place edits to orderTemp's items do not
     * also change the snapshot and the equals check in showModifyDialog can detect them.
     */
    private fun copyOrderTemp() {
        val list = mutableListOf<SalesOrderTempItem?>()
        orderTemp?.printArr?.forEach { item ->
            val temp = item?.copy(isPrint = item.isPrint,isNameOrNum = item.isNameOrNum, printContent = item.printContent, printContentType = item.printContentType,
                qrCodeDesc = item.qrCodeDesc, printPropType = item.printPropType, singleFont = item.singleFont, maxLines = item.maxLines)
            list.add(temp)
        }

        orderTempCopy = orderTemp?.copy(
            printArr = list,
            lineSpacing = orderTemp?.lineSpacing,
            printSize = orderTemp?.printSize,
            font = orderTemp?.font
        )
    }

    @SuppressLint("SetTextI18n")
    private fun showOptionPicker(title: String, type: Int, options: List<String>, position: Int = -1) {
        // type selects the action: 1 sets an item's printContentType, 2 sets the font size, 3 sets
        // an item's isNameOrNum; position is used only by types 1 and 3.
        val pvOptions = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, options2, options3, v ->
            //返回的分别是三个级别的选中位置
            val item = options[options1]
            when (type) {
                1 -> {
                    val tempItem = adapter.items[position]
                    when (item) {
                        "商品货号" -> {
                            tempItem?.printContentType = 0
                        }
                        "商品条码" -> {
                            tempItem?.printContentType = 1
                        }
                        "单品货号" -> {
                            tempItem?.printContentType = 2
                        }
                        "单品条码" -> {
                            tempItem?.printContentType = 3
                        }
                    }
                    adapter.notifyItemChanged(position)
                }

                2 -> {
                    // Font options are numeric strings, so toInt cannot fail here; the label then
                    // shows the new size with its suffix.
                    orderTemp?.font = item.toInt()
                    font_size_text.text = "${orderTemp?.font}号"
                }

                3 -> {
                    val tempItem = adapter.items[position]
                    when (item) {
                        "姓名" -> {
                            tempItem?.isNameOrNum = 1
                        }
                        "工号" -> {
                            tempItem?.isNameOrNum = 0
                        }
                    }
                    adapter.notifyItemChanged(position)
                }
            }

        }).setTitleText(title)
                .setDividerColor(ContextCompat.getColor(this, R.color.blue_font_448ABF))
                .setTextColorCenter(ContextCompat.getColor(this, R.color.black_font_333333)) //设置选中项文字颜色
                .setContentTextSize(16)
                .setTitleSize(15)
                .setTitleColor(ContextCompat.getColor(this, R.color.black_font_333333))
                .setOutSideCancelable(false)
                .setSubmitColor(ContextCompat.getColor(this, R.color.blue_font_448ABF))
                .setCancelColor(ContextCompat.getColor(this, R.color.grey_font_999999))
                .setContentTextSize(18)
                .setLineSpacingMultiplier(2f)
                .build<String>()
        pvOptions.setPicker(options)
        pvOptions.show()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_sales_order_retuen_edit
    }

    override fun initEventListeners() {

    }

    override fun initToolbar() {
        mToolbar = findViewById<Toolbar>(R.id.toolbar)
        mTitleText = mToolbar?.findViewById(R.id.title_text_view)
        mToolbar?.findViewById<TextView>(R.id.backTextView)?.setOnClickListener { showModifyDialog() }
        setSupportActionBar(mToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
    }

    override fun getEmptyView(): View? {
        return null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            requestCode == 19 && resultCode == Activity.RESULT_OK -> {
                // Reads the returned position, defaulting to 19, and copies only the QR
                // description, content type and content onto the existing item.
                val position = data?.getIntExtra("position", 19) ?: 19
                val item: SalesOrderTempItem? = data?.getParcelableExtra("item")
                adapter.items[position]?.apply {
                    this.qrCodeDesc = item?.qrCodeDesc
                    this.printContentType = item?.printContentType
                    this.printContent = item?.printContent
                    adapter.notifyItemChanged(position)
                }
            }
            requestCode == 20 && resultCode == Activity.RESULT_OK -> {
                val position = data?.getIntExtra("position", 20) ?: 20
                val item: SalesOrderTempItem? = data?.getParcelableExtra("item")
                adapter.items[position]?.apply {
                    this.qrCodeDesc = item?.qrCodeDesc
                    this.printContentType = item?.printContentType
                    this.printContent = item?.printContent
                    adapter.notifyItemChanged(position)
                }
            }
            requestCode == 2 && resultCode == Activity.RESULT_OK -> {
                // Here the request code doubles as the item index (2 for header, 18 for footer),
                // matching the codes used when launching.
                adapter.items[requestCode]?.apply {
                    this.printContent = data?.getStringExtra("header_footer")
                }
                adapter.notifyItemChanged(requestCode)
            }
            requestCode == 18 && resultCode == Activity.RESULT_OK -> {
                adapter.items[requestCode]?.apply {
                    this.printContent = data?.getStringExtra("header_footer")
                }
                adapter.notifyItemChanged(requestCode)
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The back key shows the unsaved-changes check instead of finishing; false is returned for
        // every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showModifyDialog()
        }
        return false
    }

    override fun onRestart() {
        super.onRestart()
        // Coming back to this screen, for example after a logo upload, reloads the default
        // template so onPrintModelLoaded can refresh the logo and store details.
        fetchDefaultTemplate()
    }
}
