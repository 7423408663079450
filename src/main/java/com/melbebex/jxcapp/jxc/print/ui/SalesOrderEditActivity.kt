/*
 * An Android screen for editing a sales-order receipt print template. It reads the print model and
 * a template id from the intent, finds the matching template, decodes its JSON printConfig into a
 * SalesOrderTemp, and hands that config's printArr to a list adapter. Row clicks open pickers or
 * other screens, and their results are written back into the adapter items; font size and line
 * spacing are written into orderTemp directly. A copy of the loaded config is kept as a snapshot,
 * and leaving compares orderTemp against it to decide whether to ask about unsaved changes. Saving
 * serialises orderTemp and sends it through the presenter, and the success callback renews the
 * snapshot.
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
import com.melbebex.jxcapp.jxc.bean.print.SalesOrderTemp
import com.melbebex.jxcapp.jxc.bean.print.SalesOrderTempItem
import com.melbebex.jxcapp.jxc.bean.sales.SalesOrderDetail
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import com.melbebex.jxcapp.jxc.common.readAssetText
import com.melbebex.jxcapp.jxc.common.showTip
import com.melbebex.jxcapp.jxc.print.adapter.SalesOrderEditAdapter
import com.melbebex.jxcapp.jxc.print.presenter.SalesOrderEditPresenter
import com.melbebex.jxcapp.jxc.print.view.SalesOrderEditView
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_sales_order_edit.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

/**
 * The presenter reports back through the SalesOrderEditView callbacks onSaveSuccess, onSaveFailed
 * and onPrintModelLoaded.
 */
class SalesOrderEditActivity : BaseActivity<SalesOrderEditPresenter>(), SalesOrderEditView {

    private var templateId: String? = null // 上一个页面传递的模版 id，用于从列表中定位已选模版的详细信息
    /**
     * The first entry in printModel's template list whose id equals templateId. Its printConfig,
     * labelWide and labelHigh are used both when loading and when saving.
     */
    private var selectedTemplate: PrintTemplateListItem? = null
    /**
     * The working config that the controls edit. It is decoded from selectedTemplate.printConfig
     * and is null when that config is absent.
     */
    private var orderTemp: SalesOrderTemp? = null
    /**
     * The last loaded or saved state. confirmExit compares it with orderTemp through equals, and
     * backupOrderTemp renews it at load and after a successful save.
     */
    private var savedOrderTemp: SalesOrderTemp? = null
    /**
     * Comes from the "print_template" extra. onPrintModelLoaded later overwrites its logo, address
     * and name fields.
     */
    private var printModel: PrintModelBean? = null

    private lateinit var adapter: SalesOrderEditAdapter

    private val codeOptions = mutableListOf<String>() // 商品货号、商品条码、单品货号、单品条码
    private val fontSizes = mutableListOf<String>() // 字号列表
    private val nameOrNumOptions = mutableListOf<String>() // 姓名、工号

    /**
     * Fills the picker lists. The range 14..98 step 2 gives 43 font sizes (14, 16, … 98).
     * showOptionsPicker matches the code and name/number choices by their label text, so these
     * labels must stay equal to the strings tested there.
     */
    init {
        codeOptions.add("商品货号")
        codeOptions.add("商品条码")
        codeOptions.add("单品货号")
        codeOptions.add("单品条码")
        for (i in 14..98 step 2) {
            fontSizes.add(i.toString())
        }
        nameOrNumOptions.add("姓名")
        nameOrNumOptions.add("工号")
    }


    /**
     * 初始化标题栏
     */
    override fun initToolbar() {
        // The toolbar back text goes through confirmExit, so both toolbar back and hardware back
        // get the unsaved-changes prompt.
        setToolbar(findViewById<Toolbar>(R.id.toolbar))
        titleTextView = toolbarLayout?.findViewById(R.id.title_text_view)
        toolbarLayout?.findViewById<TextView>(R.id.backTextView)?.setOnClickListener {
            confirmExit()
        }
        actionBarLayout = toolbarLayout
        supportActionBar?.setDisplayShowTitleEnabled(false)
    }

    /**
     * UI 初始化数据
     */
    override fun initData(bundle: Bundle?) {
        titleTextView?.text = "销售单小票"
        // Both extras must be read before initRecyclerView and loadTemplate, which use printModel
        // and templateId. The adapter must also be created before loadTemplate calls replaceItems
        // on it.
        printModel = intent.getParcelableExtra("print_template")
        templateId = intent.getStringExtra("id")
        initRecyclerView()
        loadTemplate()
        // The bottom bar is hidden while the soft keyboard is up. It is shown again 100 ms after
        // the keyboard closes.
        KeyboardChangeListener(this).setKeyBoardListener { isShow, _ ->
            if (isShow) {
                bottom_layout.visibility = View.GONE
            } else {
                bottom_layout.postDelayed({
                    bottom_layout.visibility = View.VISIBLE
                }, 100)
            }
        }
    }

    /**
     * Copies every item and then the template with the new list, so the snapshot does not share
     * its list with orderTemp. Null items stay null, and a null orderTemp gives a null snapshot.
     */
    private fun backupOrderTemp() {
        val printArr = mutableListOf<SalesOrderTempItem?>()
        orderTemp?.printArr?.forEach {
            printArr.add(it?.copy(it.printContent, it.qrCodeDesc, it.printPropType, it.printContentType, it.singleFont, it.maxLines, it.isPrint, it.isNameOrNum))
        }
        savedOrderTemp = orderTemp?.copy(printSize = orderTemp?.printSize, lineSpacing = orderTemp?.lineSpacing, printArr = printArr, font = orderTemp?.font)
    }

    /**
     * 从接口获取打印配置
     */
    private fun requestPrintSettings() {
        // Runs on every onRestart, so store print settings are fetched again whenever this screen
        // comes back to the front.
        val map = mutableMapOf<String, Any?>()
        map["isDefault"] = 1
        map["printType"] = 2
        presenter?.fetchPrintSettings(map)
    }

    @SuppressLint("SetTextI18n")
    private fun loadTemplate() {
        // Expects templateId to match at least one entry and takes the first match. A null
        // printModel or template list leaves selectedTemplate null.
        selectedTemplate = printModel?.printTemplateList?.filter {
            it?.id == templateId
        }?.get(0)

        selectedTemplate?.printConfig?.also {
            orderTemp = Gson().fromJson(it, SalesOrderTemp::class.java)
        }
        // The snapshot is taken before any edit, so an untouched screen compares equal and exits
        // without a prompt.
        backupOrderTemp()
        orderTemp?.printArr?.also {
            adapter.replaceItems(it)
        }

        label_size_text.text = "${selectedTemplate?.labelWide}mm"
        font_size_text.text = "${orderTemp?.font}号"
        add_sub_view.setMax(10)
        // Falls back to a line spacing of 1 when the config has none. The counter is capped at 10.
        add_sub_view.setDefaultValue((orderTemp?.lineSpacing ?: 1).toString())
        add_sub_view.setTextNumChangeListener(object : AddOrSubView.TextNumChangeListener{
            override fun setAddOrSubListener() {
                orderTemp?.lineSpacing = add_sub_view.number.toInt()
            }

            override fun setWarnMinListener(min: Int) {
            }

            override fun setWarnMaxListener(max: Int) {
            }
        })
    }

    /**
     * 没有任何需要打印的项时返回 true
     */
    private fun hasNoPrintItems() : Boolean {
        // Returns true when orderTemp or printArr is null (filter on null yields null), or when no
        // item has isPrint == 1.
        return orderTemp?.printArr?.filter {
            it?.isPrint == 1
        }.isNullOrEmpty()
    }

    /**
     * 初始化模版
     */
    private fun initRecyclerView() {
        recycler_view.layoutManager = LinearLayoutManager(this)
        // The second argument is true when a logo URL exists. Rows are addressed by fixed
        // positions in printArr: 9 is the code type, 6 and 7 are name or number, 2 is the header,
        // 21 is the footer, and 22 and 23 are QR codes.
        adapter = SalesOrderEditAdapter(this, !printModel?.logoUrl.isNullOrEmpty()) { clickType, position ->
            when (clickType) {
                SalesOrderEditAdapter.ClickType.SELECT -> {
                    when (position) {
                        9 -> {
                            showOptionsPicker("", 1, codeOptions, position)
                        }
                        6,
                        7 -> {
                            showOptionsPicker("", 3, nameOrNumOptions, position)
                        }
                    }
                }
                SalesOrderEditAdapter.ClickType.IMAGE -> {
                    if (printModel?.logoUrl.isNullOrEmpty()) {
                        showTip(this, "您还没有上传公司logo,请点击“上传LOGO”去上传。", "上传LOGO")
                    } else {
                        showTip(this, "公司logo图片在门店管理中上传。", "更新LOGO")
                    }
                }
                SalesOrderEditAdapter.ClickType.LOGO -> // 公司 LOGO 上传
                    showTip(this, "您还没有上传公司logo,请点击“上传LOGO”去上传。", "上传LOGO")
                SalesOrderEditAdapter.ClickType.INPUT -> {
                    when (position) {
                        2 -> {
                            // The request code equals the row position, so onActivityResult can
                            // use requestCode as the item index for rows 2 and 21.
                            startActivityForResult<SettingHeaderFooterActivity>(2, "header" to 1, "item" to adapter.items[position]) // 自定义位 2 的内容，页头
                        }
                        21 -> {
                            startActivityForResult<SettingHeaderFooterActivity>(21, "item" to adapter.items[position]) // 自定义位 21 的内容，页尾
                        }
                    }
                }
                SalesOrderEditAdapter.ClickType.QRCODE -> {
                    when (position) {
                        22 -> {
                            // The position is passed to the QR screen, and the row that gets
                            // updated is the position that screen sends back.
                            startActivityForResult<SettingQRCodeActivity>(22, "position" to 22, "item" to adapter.items[position]) // 设置位 22 的二维码
                        }
                        23 -> {
                            startActivityForResult<SettingQRCodeActivity>(23, "position" to 23, "item" to adapter.items[position]) // 设置位 23 的二维码
                        }
                    }
                }

            }
        }
        recycler_view.adapter = adapter
        font_setting_layout.clickWithTrigger {
            showOptionsPicker("", 2, fontSizes) // 字号选择
        }
        preview_button.clickWithTrigger {
            // 预览
            val data = readAssetText(this, "sales_order_data.json")
            val detail = Gson().fromJson(data, SalesOrderDetail::class.java)
            orderTemp?.salesOrderInfo = detail
            savedOrderTemp?.salesOrderInfo = detail
            startActivity<PreviewSalesOrderActivity>("bean" to printModel, "item" to selectedTemplate, "temp" to orderTemp)
        }
        save_button.clickWithTrigger {
            saveTemplate()
        }

    }

    /**
     * 退出编辑窗口时的处理
     *
     * 1. 未作更改的情况下，直接返回
     * 2. 有更改，若点击“保存”，进入"保存模版"流程
     * 3. 有更改，若点击“离开”，结束当前活动，返回到“上一个页面"
     */
    private fun confirmExit() {
        // Uses equals, so an edit to any field of the config or of its items, as compared by those
        // classes, triggers the prompt.
        if (savedOrderTemp != orderTemp) {
            alert {
                title = "保存提示"
                message = "模板数据还未保存，是否确认离开？"
                positiveButton("保存") {
                    // Choosing save here does not finish the activity. The user stays on the
                    // screen whether the save succeeds or fails.
                    saveTemplate() //保存模板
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
     * 进入"保存模版"流程
     */
    private fun saveTemplate() {
        // 若没有编辑真正的内容，不让保存
        if (hasNoPrintItems()) {
            Toast.makeText(this, "未配置任何打印内容", Toast.LENGTH_SHORT).show()
            return
        }
        // The sample preview data is removed from both objects so it is not serialised and does
        // not skew the exit comparison.
        orderTemp?.salesOrderInfo = null
        savedOrderTemp?.salesOrderInfo = null
        // The snapshot is taken in onSaveSuccess, so a failed or unsent save still prompts on exit.
        // Nothing is sent when the template has no id. A missing width or height is sent as 0.
        selectedTemplate?.id?.also {
            val wide = selectedTemplate?.labelWide ?: 0
            val height = selectedTemplate?.labelHigh ?: 0
            // The whole working config, including printArr, lineSpacing and font, is sent as one
            // JSON string.
            val config = Gson().toJson(orderTemp)
            presenter?.updateTemplate(it, 1, wide, height, config)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            // Only the QR description, content type and content are copied from the returned item.
            // The other fields of the row keep their values.
            requestCode == 22 && resultCode == Activity.RESULT_OK -> {
                // 设计二维码
                val position = data?.getIntExtra("position", 22) ?: 22
                val item = data?.getParcelableExtra<SalesOrderTempItem>("item")
                adapter.items[position]?.also {
                    it.qrCodeDesc = item?.qrCodeDesc
                    it.printContentType = item?.printContentType
                    it.printContent = item?.printContent
                    adapter.notifyItemChanged(position)
                }
            }
            requestCode == 23 && resultCode == Activity.RESULT_OK -> {
                // 设计二维码 2
                val position = data?.getIntExtra("position", 22) ?: 22
                val item = data?.getParcelableExtra<SalesOrderTempItem>("item")
                adapter.items[position]?.also {
                    it.qrCodeDesc = item?.qrCodeDesc
                    it.printContentType = item?.printContentType
                    it.printContent = item?.printContent
                    adapter.notifyItemChanged(position)
                }
            }
            requestCode == 2 && resultCode == Activity.RESULT_OK -> {
                // requestCode doubles as the row index here (2 is the header, 21 is the footer),
                // and the text comes from the "header_footer" extra.
                adapter.items[requestCode]?.printContent = data?.getStringExtra("header_footer")
                adapter.notifyItemChanged(requestCode)
            }
            requestCode == 21 && resultCode == Activity.RESULT_OK -> {
                adapter.items[requestCode]?.printContent = data?.getStringExtra("header_footer")
                adapter.notifyItemChanged(requestCode)
            }
        }
    }

    /**
     * Every key press is reported as unhandled. The back key additionally runs confirmExit.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmExit()
        }
        return false
    }

    override fun onRestart() {
        super.onRestart()
        requestPrintSettings()
    }

    override fun createPresenter(): SalesOrderEditPresenter {
        return SalesOrderEditPresenter(this)
    }

    override fun onSaveFailed(calibrationId: String?) {
        Toast.makeText(this, "保存模板失败", Toast.LENGTH_SHORT).show()
    }

    override fun onSaveSuccess() {
        // RESULT_OK tells the caller that a save happened. Refreshing the snapshot makes the next
        // exit leave without a prompt.
        setResult(Activity.RESULT_OK)
        backupOrderTemp()
        Toast.makeText(this, "模板保存成功", Toast.LENGTH_SHORT).show()
    }

    override fun onPrintModelLoaded(bean: PrintModelBean?) {
        // Does nothing when printModel is null. Otherwise it copies the fetched logo and store
        // fields and updates the adapter's logo state to match.
        printModel?.also {
            it.logoUrl = bean?.logoUrl
            it.address = bean?.address
            it.tenantName = bean?.tenantName
            it.storeName = bean?.storeName
            adapter.setLogoEnabled(!bean?.logoUrl.isNullOrEmpty())
        }
    }

    /**
     * 显示“商品货号、商品条码、单品货号”、“单品条码”或“字号”或“姓名、工号”选择器
     * type: 1 \  2 \ 3
     * - 1 选择“商品货号”
     * - 2 选择“字号"
     * - 3 选择“姓名/工号”
     */
    @SuppressLint("SetTextI18n")
    private fun showOptionsPicker(title: String, type: Int, options: MutableList<String>, position: Int = -1) {
        // option1 indexes into options. Type 1 maps the code labels to printContentType 0–3 in
        // list order, so "单品货号" gives 2. Type 2 parses the size string, so "20" sets font 20. Type
        // 3 sets isNameOrNum to 1 for "姓名" and 0 for "工号".
        val pickerView = OptionsPickerBuilder(this, OnOptionsSelectListener { option1, option2, options3, v ->
            val value = options[option1]
            when (type){
                1 -> {
                    when (value) {
                        "商品货号" -> {
                            adapter.items[position]?.printContentType = 0
                        }
                        "商品条码" -> {
                            adapter.items[position]?.printContentType = 1
                        }
                        "单品货号" -> {
                            adapter.items[position]?.printContentType = 2
                        }
                        "单品条码" -> {
                            adapter.items[position]?.printContentType = 3
                        }
                    }
                    adapter.notifyItemChanged(position)
                }
                2 -> {
                    orderTemp?.font = value.toInt()
                    font_size_text.text = "${orderTemp?.font}号"
                }
                3 -> {
                    when (value) {
                        "姓名" -> {
                            adapter.items[position]?.isNameOrNum = 1
                        }
                        "工号" -> {
                            adapter.items[position]?.isNameOrNum = 0
                        }
                    }
                    adapter.notifyItemChanged(position)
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
        // Only one option level is set, so the picker shows a single column and only option1 is
        // meaningful.
        pickerView.setPicker(options)
        pickerView.show()
    }

    override fun getContentLayout(): View? {
        // Returning null here means the screen is built from getLayoutId instead.
        return null
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_sales_order_edit
    }

    override fun initListener() {
    }

    override fun showMessage(message: String) {
    }


}
