/*
 * Edits a label print template: it parses a LabelTemp config from the label.json asset or from the
 * current PrintTemplateListItem, lets the user reorder and edit rows, font and line spacing
 * through the adapter, pickers and stepper, and redraws a scaled preview after each change. Each
 * change mutates labelTemp in place, then adds buildPreviewView's result to preview_layout, which
 * that method empties first. An item-by-item copy in savedLabelTemp, retaken after loading and
 * after each successful save, is compared with labelTemp on exit. Saving validates the config,
 * sets isSpu and hands JSON to the presenter, whose result comes back through the
 * GoodsLabelEditView callbacks.
 */
package com.melbebex.jxcapp.jxc.print.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.melbebex.android.jxc.R
import com.melbebex.jxc.library.base.BaseActivity
import com.melbebex.jxc.library.view.AddOrSubView
import com.melbebex.jxc.library.view.KeyboardChangeListener
import com.melbebex.jxcapp.jxc.bean.print.LabelItem
import com.melbebex.jxcapp.jxc.bean.print.LabelTemp
import com.melbebex.jxcapp.jxc.bean.print.PrintModelBean
import com.melbebex.jxcapp.jxc.bean.print.PrintTemplateListItem
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import com.melbebex.jxcapp.jxc.common.click
import com.melbebex.jxcapp.jxc.common.printer.printPreview
import com.melbebex.jxcapp.jxc.common.showPrinterTip
import com.melbebex.jxcapp.jxc.common.readAsset
import com.melbebex.jxcapp.jxc.print.adapter.GoodsLabelEditAdapter

import app.core.main.module.common.PrefsStore
import app.core.main.module.common.ItemTouchHelperAdapter
import app.core.main.module.common.helper.EventBus
import app.core.main.module.common.helper.PrinterHelper
import app.core.main.module.print.contract.GoodsLabelEditView
import app.core.main.module.print.presenter.GoodsLabelEditPresenter
import app.core.library.common.util.DisplayUtils
import app.core.code.util.CodeBitmap
import com.google.gson.Gson
import com.google.gson.JsonObject
import kotlinx.android.synthetic.main.activity_goods_label_edit.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivityForResult

/**
 * 商品/单品标签样式编辑
 */
class GoodsLabelEditActivity : BaseActivity<GoodsLabelEditPresenter>(), GoodsLabelEditView {

    /**
     * Multiplier from label units to preview pixels; every preview size, padding and text size
     * below is scaled by it, e.g. a barcode 45 high becomes 90 px.
     */
    private var scale = 2

    /**
     * Picker strings for printLocation; showOptionPicker maps 上下布局 to 0 and 左右布局 to 1 by matching
     * the text.
     */
    private val layoutOptions = mutableListOf<String>().apply {
        add("上下布局")
        add("左右布局")
    }

    /**
     * Mapped in showOptionPicker to printNameContentType 0 to 3 in this order; codes 2 and 3 add
     * the -01 suffix in the preview.
     */
    private val contentTypeOptions = mutableListOf<String>().apply {
        add("商品货号")
        add("商品条码")
        add("单品货号")
        add("单品条码")
    }

    /**
     * Font sizes 14, 16 … 98, 43 entries in all; the chosen string is parsed with toInt into
     * labelTemp.font.
     */
    private val fontSizeOptions = mutableListOf<String>().apply {
        for (i in 14..98 step 2) {
            add("$i")
        }
    }

    /**
     * Choosing 自适应 sets spaceType 0 and 自定义 sets 1.
     */
    private val spaceTypeOptions = mutableListOf<String>().apply {
        add("自适应")
        add("自定义")
    }

    /**
     * 打印模板
     */
    private var printModel: PrintModelBean? = null

    /**
     * 本次的模板
     */
    private var printTemplate: PrintTemplateListItem? = null

    /**
     * 打印模板编辑的id
     */
    private var templateId: String? = null
    /**
     * 最终提交的模板内容
     */
    private var labelTemp: LabelTemp? = null

    /**
     * 已经保存的模板内容的对象
     */
    private var savedLabelTemp: LabelTemp? = null

    /**
     * 是否选择过模板了
     */
    private var templateChosen: Boolean = false

    /**
     * Created in setupViews, which initData runs before bindTemplateData calls setData on it.
     */
    private lateinit var adapter: GoodsLabelEditAdapter

    override fun getLayoutId(): Int {
        return R.layout.activity_goods_label_edit
    }

    override fun loadData() {

    }

    override fun getStatusView(): View? {
        return null
    }

    override fun initTitleBar() {
        setToolbar(findViewById<Toolbar>(R.id.toolbar))
        val titleTextView: TextView? = getToolbarView()?.findViewById(R.id.title_text_view)
        setTitleTextView(titleTextView)
        getToolbarView()?.findViewById<TextView>(R.id.backTextView)?.setOnClickListener {
            confirmExit()
        }
        setupActionBar(getToolbarView())
        K()?.let {
            it.e(false)
        }
    }

    override fun createPresenter(): GoodsLabelEditPresenter {
        return GoodsLabelEditPresenter(this)
    }

    override fun initData(savedInstanceState: Bundle?) {
        getTitleTextView()?.let {
            it.text = getString(R.string.goods_label)
        }
        // The extras must be read before bindTemplateData, which looks up printTemplate by
        // templateId inside printModel.
        printModel = intent.getParcelableExtra<PrintModelBean>("print_template")
        templateId = intent.getStringExtra("id")
        setupViews()
        bindTemplateData()
        // Hides the bottom buttons while the soft keyboard is up and shows them again 100 ms after
        // it closes.
        val keyboardChangeListener = KeyboardChangeListener(this)
        keyboardChangeListener.setKeyBoardListener(object : KeyboardChangeListener.KeyBoardListener {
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
     * 绑定各类事件
     */
    @SuppressLint("RestrictedApi")
    private fun setupViews() {
        // Custom line spacing runs from 0 to 10; each step writes lineSpacing and rebuilds with
        // isSpace true, so the stepper is not reset to the stored value mid-change.
        add_sub_view.setMax(10)
        add_sub_view.setMin(0)
        add_sub_view.setTextNumChangeListener(object : AddOrSubView.TextNumChangeListener {
            override fun setWarnMinListener(warnMin: Int) {

            }

            override fun setWarnMaxListener(warnMax: Int) {

            }

            override fun setAddOrSubListener() {
                labelTemp?.run {
                    val n = add_sub_view.number
                    this.lineSpacing = n.toInt()
                }
                preview_layout.addView(buildPreviewView(true))
            }
        })
        // Request code 20 is matched in onActivityResult; the current template goes out under the
        // key item, the same key read back on return.
        select_size_layout.clickWithTrigger {
            startActivityForResult<SelectPrintLabelSizeActivity>(20, "item" to printTemplate)
        }
        // Any edit inside a row rebuilds the preview; LOCAL and CONTENT taps open picker types 1
        // and 2 for that row's position, other select types do nothing.
        adapter = GoodsLabelEditAdapter(this,
                onChanged = {
                    preview_layout.addView(buildPreviewView())
                },
                onSelect = { type, position ->
                    when (type) {
                        GoodsLabelEditAdapter.SelectType.LOCAL -> {
                            showOptionPicker("", 1, layoutOptions, position)
                        }
                        GoodsLabelEditAdapter.SelectType.CONTENT -> {
                            showOptionPicker("", 2, contentTypeOptions, position)
                        }
                        else -> {

                        }
                    }
                })

        recycler_view.layoutManager = LinearLayoutManager(this)
        recycler_view.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL).apply {
            this.setDrawable(getDrawable(R.drawable.linear_layout_divider_line_5)!!)
        })
        recycler_view.adapter = adapter
        // The drag helper is built once but attached only while sort editing is on, and detached
        // again by finish_edit_btn.
        val callback = ItemTouchHelperAdapter(adapter)
        val itemTouchHelper = ItemTouchHelper(callback)
        modify_text.click {
            // Edit mode starts only when the label text is longer than 2 characters; blanking it
            // makes further taps do nothing until finish_edit_btn restores the text.
            if (modify_text.text.toString().length > 2) {
                modify_text.text = ""
                adapter.setEditMode(true)
                desc_drag_text.visibility = View.VISIBLE
                finish_edit_btn.visibility = View.VISIBLE
                itemTouchHelper.attachToRecyclerView(recycler_view)
            }
        }
        finish_edit_btn.clickWithTrigger {
            adapter.setEditMode(false)
            modify_text.run {
                text = getString(R.string.edit_list_sort)
            }
            desc_drag_text.visibility = View.GONE
            finish_edit_btn.visibility = View.GONE
            itemTouchHelper.attachToRecyclerView(null)
        }
        font_setting_layout.click {
            showOptionPicker("", 3, fontSizeOptions)
        }
        line_space_layout.click {
            showOptionPicker("", 4, spaceTypeOptions)
        }
        print_button.clickWithTrigger {
            if (PrinterHelper.isConnected()) {
                printLabel()
            } else {
                showPrinterTip(this@GoodsLabelEditActivity)
            }
        }

        // Without a templateId a new template is created, otherwise the template with that id is
        // updated.
        save_button.clickWithTrigger {
            if (templateId == null) {
                submitNewTemplate()
            } else {
                submitTemplateUpdate()
            }
        }
    }

    /**
     * Prints the on-screen preview itself: preview_layout is the only view passed, with the stored
     * default density and the template's width and height, 0 when unset.
     */
    private fun printLabel() {
        val views = mutableListOf<View>()
        views.add(preview_layout)
        printPreview(this@GoodsLabelEditActivity, views, 2,
                PrefsStore.getInt("default_print_density"),
                printTemplate?.labelWide ?: 0,
                printTemplate?.labelHigh ?: 0
        )
    }

    /**
     * 绑定模板数据
     */
    @SuppressLint("SetTextI18n")
    private fun bindTemplateData() {
        // An existing template is looked up by id in printModel and the first match kept, so that
        // list must contain the id; without an id the config starts from the label.json asset.
        if (templateId != null) {
            if (printTemplate == null) {
                printTemplate = printModel?.printTemplateList?.filter { it?.id == templateId }?.get(0)
            }
        } else {
            val config = readAsset(applicationContext, "label.json")
            printTemplate?.printConfig = config
            labelTemp = Gson().fromJson<LabelTemp>(config, LabelTemp::class.java)
        }
        // A printConfig on the template, when present, replaces whatever labelTemp was parsed
        // above or set by onLoadPrintModel.
        printTemplate?.printConfig?.let {
            labelTemp = Gson().fromJson<LabelTemp>(it, LabelTemp::class.java)
        }
        // Missing locations default to top-bottom layout (0) before the snapshot, so the default
        // itself never counts as an unsaved change.
        labelTemp?.printArr?.forEach {
            if (it?.printLocation == null) {
                it?.printLocation = 0
            }
        }
        // The snapshot is retaken on every bind, including after a size template is chosen, so
        // templateChosen is what keeps confirmExit warning in that case.
        rebuildSavedLabelTemp()
        label_size_text.text = "宽" +
                "${printTemplate?.labelWide ?: 0}" +
                "mm*高" +
                "${printTemplate?.labelHigh ?: 0}mm"
        preview_sw.isChecked = labelTemp?.isPreview == 1
        font_size_text.text = "${labelTemp?.font}号"
        // Shows 自适应 for spaceType 0, otherwise lineSpacing, or 14 when that is null;
        // buildPreviewView rewrites this text right afterwards.
        line_space_type_text.text = "${if (labelTemp?.spaceType == 0) "自适应" else labelTemp?.lineSpacing ?: "14"}"
        val labelItemList = labelTemp?.printArr
        if (labelItemList != null) {
            adapter.setData(labelItemList)
        }
        preview_layout.addView(buildPreviewView())
        // The switch only sets isPreview and does not rebuild the preview; isPreview does take
        // part in the unsaved-change check.
        preview_sw.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                labelTemp?.isPreview = 1
            } else {
                labelTemp?.isPreview = 0
            }
        }
    }

    /**
     * 确定是不是商品或者是单品打印
     */
    private fun resolveSpuType(): Int {
        // Returns 0, printing per single item as the inline comment says, at the first printed row
        // that needs item-level data, otherwise 1. Example: a printed type 9 row with content type
        // 3 gives 0; if only type 1 rows with content type 0 print, the result is 1.
        labelTemp?.printArr?.forEach {
            when {
                it == null -> {

                }
                it.printPropType == 1 || it.printPropType == 9 || it.printPropType == 10 ->
                    if (it.printNameContentType == 2 || it.printNameContentType == 3) {
                        if (it.isPrint == 1) {
                            //打印单品货号或单品条码时，按单品打印
                            return 0
                        }
                    }
                // Prop types 3 and 4 switch to item-level printing whenever they are printed,
                // whatever their content type.
                it.printPropType == 3 || it.printPropType == 4 -> {
                    if (it.isPrint == 1) {
                        return 0
                    }
                }
            }
        }
        return 1
    }

    private fun submitNewTemplate() {
        // Checks run in this order and stop at the first failure with a toast, leaving labelTemp
        // and the snapshot untouched.
        if (noPrintItems()) {
            Toast.makeText(this, "未配置任何打印内容", Toast.LENGTH_SHORT).show()
            return
        }
        if (!noShortPrintName()) {
            Toast.makeText(this, "打印名称仅支持2-6个字，请确认。", Toast.LENGTH_SHORT).show()
            return
        }
        // Positions 9 and 10 of printArr are read as the barcode and QR entries, so the list must
        // hold at least 11 entries.
        val barcodeItem = labelTemp?.printArr?.get(9)
        val barcodeQrItem = labelTemp?.printArr?.get(10)

        if (barcodeItem?.isPrint == 1) {
            // The elvis binds tighter than the comparison, so a null codeHeight is taken as 0 and
            // rejected; accepted heights are 45 to 200 inclusive.
            if (barcodeItem.codeHeight ?: 0 < 45) {
                Toast.makeText(this, "条码高度，请输入45~200的整数。", Toast.LENGTH_SHORT).show()
                return
            }
            if (barcodeItem.codeHeight ?: 0 > 200) {
                Toast.makeText(this, "条码高度，请输入45~200的整数。", Toast.LENGTH_SHORT).show()
                return
            }
        }

        if (barcodeQrItem?.isPrint == 1) {
            // QR size accepts 75 to 300 inclusive, a null value again counting as 0.
            if (barcodeQrItem.codeHeight ?: 0 < 75) {
                Toast.makeText(this, "二维码大小，请输入75~300的整数。", Toast.LENGTH_SHORT).show()
                return
            }
            if (barcodeQrItem.codeHeight ?: 0 > 300) {
                Toast.makeText(this, "二维码大小，请输入75~300的整数。", Toast.LENGTH_SHORT).show()
                return
            }
        }
        // isSpu is set before the request; the snapshot is taken once the save succeeds, so
        // confirmExit still sees unsaved changes if it fails.
        labelTemp?.isSpu = resolveSpuType()
        val params = JsonObject()
        // printConfig carries the whole LabelTemp serialized as a JSON string inside the request
        // object.
        params.addProperty("labelWide", printTemplate?.labelWide)
        params.addProperty("labelHigh", printTemplate?.labelHigh)
        params.addProperty("isDefault", 1)
        params.addProperty("labelDefType", 2)
        params.addProperty("printConfig", Gson().toJson(labelTemp))
        params.addProperty("printType", 1)
        getPresenter()?.submitNewTemplate(params)
    }

    override fun onResume() {
        super.onResume()
        // Registration happens on every resume, while the only unregister call is in onDestroy.
        EventBus.Instance.prepare()
        EventBus.Instance.register(this@GoodsLabelEditActivity)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.Instance.unregister(this)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back goes to confirmExit, which finishes or asks first; false is returned for every key
        // and super.onKeyDown is never called.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmExit()
        }
        return false
    }

    /**
     * 确认取消
     */
    private fun confirmExit() {
        // Warns when a size template with isDefault 0 was picked and not saved since, or when
        // labelTemp no longer equals the snapshot, whose equality includes the copied item list
        // element by element.
        if ((templateChosen && printTemplate?.isDefault == 0) || savedLabelTemp != labelTemp) {
            alert {
                title = "保存提示"
                message = "模板数据还未保存，是否确认离开？"
                // Saving from the dialog does not finish the activity; the user stays on the page
                // when the save result arrives.
                positiveButton("保存") {
                    if (templateId == null) {
                        submitNewTemplate()
                    } else {
                        submitTemplateUpdate()
                    }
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
     * 更新模板数据
     */
    private fun submitTemplateUpdate() {
        // Same validation as submitNewTemplate; only the final request differs.
        if (noPrintItems()) {
            Toast.makeText(this, "未配置任何打印内容", Toast.LENGTH_SHORT).show()
            return
        }
        if (!noShortPrintName()) {
            Toast.makeText(this, "打印名称仅支持2-6个字，请确认。", Toast.LENGTH_SHORT).show()
            return
        }
        val barcodeItem = labelTemp?.printArr?.get(9)
        val barcodeQrItem = labelTemp?.printArr?.get(10)

        if (barcodeItem?.isPrint == 1) {
            if (barcodeItem.codeHeight ?: 0 < 45) {
                Toast.makeText(this, "条码高度，请输入45~200的整数。", Toast.LENGTH_SHORT).show()
                return
            }
            if (barcodeItem.codeHeight ?: 0 > 200) {
                Toast.makeText(this, "条码高度，请输入45~200的整数。", Toast.LENGTH_SHORT).show()
                return
            }
        }

        if (barcodeQrItem?.isPrint == 1) {
            if (barcodeQrItem.codeHeight ?: 0 < 75) {
                Toast.makeText(this, "二维码大小，请输入75~300的整数。", Toast.LENGTH_SHORT).show()
                return
            }
            if (barcodeQrItem.codeHeight ?: 0 > 300) {
                Toast.makeText(this, "二维码大小，请输入75~300的整数。", Toast.LENGTH_SHORT).show()
                return
            }
        }
        labelTemp?.isSpu = resolveSpuType()
        // Nothing is sent when the template has no id, and no message is shown then.
        printTemplate?.id?.let { id ->
            getPresenter()?.updateTemplate(id,
                    1,
                    printTemplate?.labelWide ?: 0,
                    printTemplate?.labelHigh ?: 0,
                    Gson().toJson(labelTemp)
            )
        }
    }

    /**
     * 判断是否没有任何打印项
     */
    private fun noPrintItems(): Boolean {
        // True when printArr is null or no non-null entry has isPrint 1.
        labelTemp?.printArr?.filter { it != null && it.isPrint == 1 }.run {
            return isNullOrEmpty()
        }
    }

    /**
     * 判断打印项的名称是否都不少于2个字
     */
    private fun noShortPrintName(): Boolean {
        // True when no printed entry has a name under 2 characters; a null printName counts as
        // length 0. Only the lower limit is checked here.
        labelTemp?.printArr?.filter { it != null && it.isPrint == 1 && (it.printName?.length ?: 0) < 2 }.run {
            return isNullOrEmpty()
        }
    }

    /**
     * 重建已经保存的标签配置，用于判断其变更
     */
    private fun rebuildSavedLabelTemp() {
        // Each item is copied, so later in-place edits to labelTemp's items do not reach the
        // snapshot and show up in confirmExit's comparison.
        val printArr = mutableListOf<LabelItem?>()
        labelTemp?.printArr?.let {
            for (item in it) {
                val newItem = item?.copy(printLocation = item.printLocation,
                        printPropType = item.printPropType,
                        printName = item.printName,
                        printNameValue = item.printNameValue,
                        printUserCode = item.printUserCode,
                        singleFont = item.singleFont,
                        maxLines = item.maxLines,
                        sort = item.sort,
                        isPrint = item.isPrint,
                        printNameContentType = item.printNameContentType
                )
                printArr.add(newItem)
            }
        }
        // The top-level copy takes the fresh item list, so the snapshot shares no item object with
        // labelTemp; it stays null when labelTemp is null.
        savedLabelTemp = labelTemp?.copy(isSpu = labelTemp?.isSpu,
                isPreview = labelTemp?.isPreview,
                spaceType = labelTemp?.spaceType,
                printSize = labelTemp?.printSize,
                lineSpacing = labelTemp?.lineSpacing,
                printArr = printArr,
                font = labelTemp?.font
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the size screen's request 20 with RESULT_OK (-1) is handled; the chosen template
        // and its id replace the current ones before the model is reloaded.
        if (requestCode == 20 && -1 == resultCode) {
            templateChosen = true
            printTemplate = data?.getParcelableExtra<PrintTemplateListItem>("item")
            templateId = printTemplate?.id
            requestPrintModel()
        }
    }

    override fun showMessage(info: String?) {
        info?.run {
            Toast.makeText(this@GoodsLabelEditActivity, info, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onSaveTemplateFailed() {
        Toast.makeText(this, "模板保存失败", Toast.LENGTH_SHORT).show()
    }

    override fun onUpdateTemplateFailed() {
        Toast.makeText(this, "模板保存失败", Toast.LENGTH_SHORT).show()
    }

    /**
     * 依据配置构建预览容器
     */
    @SuppressLint("SetTextI18n")
    fun buildPreviewView(isSpace: Boolean = false): View {
        // Callers add the returned view to preview_layout, so clearing it first keeps exactly one
        // preview inside.
        if (preview_layout.childCount > 0) {
            preview_layout.removeAllViews()
        }

        // spaceType 1 shows the stepper and, unless the stepper itself triggered the rebuild,
        // resets it to lineSpacing, or 1 when that is null.
        if (labelTemp?.spaceType == 1) {
            custom_space_layout.visibility = View.VISIBLE
            if (!isSpace) {
                add_sub_view.setDefaultValue(labelTemp?.lineSpacing.run { this ?: 1 }.toString())
            }
            line_space_type_text.text = "自定义"
        } else {
            custom_space_layout.visibility = View.GONE
            line_space_type_text.text = "自适应"
        }
        font_size_text.text = "${labelTemp?.font}号"
        scale_layout.minimumWidth = DisplayUtils.getScreenWidth(this)
        // The guide line is 40 px wider than the preview; a label 40 wide gives 40 × 8 × 2 + 40 =
        // 680 px.
        preview_line.layoutParams.width = (printTemplate?.labelWide ?: 0) * 8 * scale + 40
        return buildPreviewLayout()
    }

    /**
     * 实例化预览视图
     */
    private fun buildPreviewLayout(): LinearLayout {
        val previewContainer = LinearLayout(this)
        previewContainer.orientation = LinearLayout.HORIZONTAL
        // Preview size is label size × 8 × scale, e.g. 40 × 30 gives 640 × 480 px.
        previewContainer.layoutParams = RelativeLayout.LayoutParams(
            (printTemplate?.labelWide ?: 0) * 8 * scale,
            (printTemplate?.labelHigh ?: 0) * 8 * scale)
        // With scale 2 the padding is 20 px left and right and 10 px top and bottom.
        previewContainer.setPadding(10 * scale * 2, 5 * scale * 2, 10 * scale * 2, 5 * scale * 2)
        val llBuild = LinearLayout(this)
        llBuild.orientation = LinearLayout.VERTICAL
        llBuild.layoutParams = LinearLayout.LayoutParams(0, FrameLayout.LayoutParams.MATCH_PARENT).apply {
            weight = 1f
        }
        // Defaults null locations again so the sort and the == 0 check below see 0 instead of
        // null.
        labelTemp?.printArr?.forEach {
            if (it?.printLocation == null) {
                it?.printLocation = 0
            }
        }
        // Both sorts are stable, so rows end up grouped by printLocation, 0 before 1, and ordered
        // by sort within each group.
        for (label in labelTemp?.printArr?.sortedWith(SortBySortComparator())?.sortedWith(SortByLocationComparator())
                ?: emptyList()) {
            label ?: continue
            if (label.isPrint != 1) {
                continue
            }
            // The column's layout params are reset for each printed row, so the last one, which
            // has the highest location after sorting, decides them: full width when all are 0,
            // weight 1 beside the QR code otherwise.
            if (label.printLocation == 0) {
                //上下布局
                llBuild.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
                llBuild.addView(buildItemRow(label))
            } else {
                //左右布局
                llBuild.layoutParams = LinearLayout.LayoutParams(0, FrameLayout.LayoutParams.MATCH_PARENT).apply {
                    weight = 1f
                }
                llBuild.setPadding(0, 0, 5 * scale * 2, 0)
                llBuild.addView(buildItemRow(label))
                if (label.printLocation == 1) {
                    // A side-layout QR row gets an empty row from buildItemRow; its image goes
                    // into the outer row at index 0 and is pushed right when the column is
                    // inserted at index 0.
                    if (label.printPropType == 10) {
                        val image = buildQrCodeImage(label)
                        (image.layoutParams as LinearLayout.LayoutParams).gravity = Gravity.CENTER_VERTICAL
                        previewContainer.addView(image, 0)
                    }
                }

            }
        }
        // Inserted last at index 0 so the text column always sits left of any QR images.
        previewContainer.addView(llBuild, 0)
        return previewContainer
    }

    /**
     * 构建文字型label
     */
    @SuppressLint("SetTextI18n")
    fun buildLabelText(labelItem: LabelItem, position: Int): TextView {
        val textView = TextView(this)
        textView.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            gravity = Gravity.CENTER_VERTICAL
        }
        textView.includeFontPadding = false
        // Text size is font × scale in pixels, e.g. 14 × 2 = 28 px; a null font falls back to 14.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (labelTemp?.font ?: 14).times(scale).toFloat())
        textView.setTextColor(Color.BLACK)
        textView.maxLines = labelItem.maxLines ?: 1
        textView.ellipsize = TextUtils.TruncateAt.END
        // Position 0 builds the name with a full-width colon, 1 builds the value; any other
        // position leaves the text empty.
        when (position) {
            0 -> textView.text = "${labelItem.printName}："
            1 -> {
                val type = labelItem.printNameContentType
                // For prop type 1 with item-level content (2 or 3) the sample value gets the -01
                // suffix.
                if (labelItem.printPropType == 1) {
                    if (type == 2 || type == 3) {
                        textView.text = "${labelItem.printNameValue}-01"
                        return textView
                    }
                }
                textView.text = "${labelItem.printNameValue}"

            }
        }
        return textView
    }

    /**
     * 构建条码
     */
    fun buildBarcodeImage(labelItem: LabelItem): ImageView {
        // A null codeHeight draws at 45; the view is codeHeight × scale high, e.g. 90 px.
        val barcodeHeight = labelItem.codeHeight ?: 45
        val imageView = ImageView(this)
        imageView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, barcodeHeight * scale)

        // The bitmap is made after layout because imageView.width is still 0 when this method
        // returns.
        imageView.post {
            val type = labelItem.printNameContentType
            val barcodeValue = if (type == 2 || type == 3) {
                "${labelItem.printNameValue}-01"
            } else {
                labelItem.printNameValue
            }
            val bitmap = CodeBitmap.createBarcode(barcodeValue,
                    20,
                    imageView.width,
                    barcodeHeight * scale,
                    0.0,
                    0)
            imageView.setImageBitmap(bitmap)
        }
        return imageView
    }

    /**
     * 构建二维码
     */
    fun buildQrCodeImage(labelItem: LabelItem): ImageView {
        // The QR view is a fixed square of codeHeight × scale, 150 px for the default 75, so its
        // bitmap can be drawn at once without waiting for layout.
        val qrCodeSize = labelItem.codeHeight ?: 75
        val imageView = ImageView(this)
        imageView.layoutParams = LinearLayout.LayoutParams(qrCodeSize * scale, qrCodeSize * scale).apply {
            setMargins(0, 0, 10, 0)
            gravity = Gravity.CENTER_HORIZONTAL
        }
        val type = labelItem.printNameContentType
        val barcodeValue = if (type == 2 || type == 3) {
            "${labelItem.printNameValue}-01"
        } else {
            labelItem.printNameValue
        }
        imageView.setImageBitmap(CodeBitmap.createQrCode(barcodeValue, qrCodeSize * scale))
        return imageView
    }

    /**
     * 构建每个item的行
     */
    fun buildItemRow(labelItem: LabelItem): LinearLayout {
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.HORIZONTAL
        // Prop type 9 is a barcode with a caption under it, 10 a QR code, and anything else a pair
        // of name and value texts.
        when (labelItem.printPropType) {
            9 -> {
                //条码
                layout.orientation = LinearLayout.VERTICAL
                layout.layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                )
                layout.setPadding(0, 3 * scale * 2, 0, 0)
                val image = buildBarcodeImage(labelItem)
                layout.addView(image)
                val barCodeText = TextView(this)
                barCodeText.layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    gravity = Gravity.CENTER_HORIZONTAL
                }
                barCodeText.includeFontPadding = false
                val type = labelItem.printNameContentType

                // The caption repeats the encoded value, including the -01 suffix for content
                // types 2 and 3.
                barCodeText.text = if (type == 2 || type == 3) {
                    "${labelItem.printNameValue}-01"
                } else {
                    labelItem.printNameValue
                }
                barCodeText.textSize = 12.0f
                barCodeText.setTextColor(Color.BLACK)
                layout.addView(barCodeText)
            }
            10 -> {
                // A QR row in side layout stays empty here; buildPreviewLayout adds its image
                // beside the column.
                if (labelItem.printLocation == 0) {
                    layout.layoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    ).apply {
                        gravity = Gravity.CENTER_HORIZONTAL
                    }
                    layout.addView(buildQrCodeImage(labelItem))
                    layout.setPadding(0, 0, 0, 10 * scale)
                }
            }
            else -> {
                layout.addView(buildLabelText(labelItem, 0))
                layout.addView(buildLabelText(labelItem, 1))

                (layout.getChildAt(1) as TextView).post {
                    val lineCount = (layout.getChildAt(1) as TextView).lineCount //获取行数
                    // Any spaceType but 0, null included, uses custom spacing: bottom padding of
                    // lineSpacing × 8 × scale, e.g. 3 × 8 × 2 = 48 px.
                    if (labelTemp?.spaceType != 0) {
                        //无自适应间距
                        val verticalSpacing = labelTemp?.lineSpacing.run { this ?: 1 }
                        layout.setPadding(0, 0, 0, verticalSpacing * 8 * scale)
                    } else {
                        //自适应
                        layout.layoutParams = LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 0).apply {
                            weight = lineCount.toFloat()
                        }
                    }
                }
            }
        }
        return layout
    }

    /**
     * 显示选取窗口
     */
    private fun showOptionPicker(title: String, type: Int, options: MutableList<String>, position: Int = -1) {
        // type picks what the choice edits: 1 row layout, 2 row content type, 3 font, 4 spacing
        // mode; only 1 and 2 use position, which must then be a valid adapter index.
        val optionPickerBuilder = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, _, _, _ ->
            val content = options[options1]
            when (type) {
                1 -> {
                    // The chosen text is matched back to a code, so these strings must stay
                    // identical to the option lists.
                    when (content) {
                        "上下布局" -> {
                            adapter.items[position]?.printLocation = 0
                        }
                        "左右布局" -> {
                            adapter.items[position]?.printLocation = 1
                        }
                    }
                }
                2 -> {
                    when (content) {
                        "商品货号" -> {
                            adapter.items[position]?.printNameContentType = 0
                        }
                        "商品条码" -> {
                            adapter.items[position]?.printNameContentType = 1
                        }
                        "单品货号" -> {
                            adapter.items[position]?.printNameContentType = 2
                        }
                        "单品条码" -> {
                            adapter.items[position]?.printNameContentType = 3
                        }
                    }
                }
                3 -> {
                    // Font options are all numeric strings, so toInt parses every one of them.
                    labelTemp?.font = content.toInt()
                }
                4 -> {
                    when (content) {
                        "自适应" -> labelTemp?.spaceType = 0
                        "自定义" -> labelTemp?.spaceType = 1
                    }
                }
            }
            // The preview is rebuilt for every type; a row is refreshed only when a position was
            // given.
            preview_layout.addView(buildPreviewView())
            if (position != -1) {
                // 更新指定条目
                adapter.notifyItemChanged(position)
            }
        })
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
        val pickerView = optionPickerBuilder.build<String>()
        pickerView.setPicker(options)
        pickerView.show()
    }

    override fun onLoadPrintModel(ret: PrintModelBean?, code: Int) {
        // The reply's first template seeds labelTemp; bindTemplateData then keeps the chosen
        // printTemplate and re-parses its printConfig when it has one. A null reply only clears
        // printModel.
        printModel = ret
        if (ret != null) {
            val template = ret.printTemplateList?.get(0)
            labelTemp = Gson().fromJson<LabelTemp>(template?.printConfig, LabelTemp::class.java)
            bindTemplateData()
        }
    }

    /**
     * 请求打印模板
     */
    private fun requestPrintModel() {
        val paramsMap = mutableMapOf<String, Any?>()
        paramsMap["isDefault"] = 0
        paramsMap["printType"] = 1
        getPresenter()?.loadPrintModel(paramsMap)
    }

    /**
     * 按下时处理编辑框的焦点
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Checked on ACTION_DOWN only; dispatch continues normally whatever the helper returns.
        if (ev.action == MotionEvent.ACTION_DOWN) {
            currentFocus?.run {
                clearEditFocusOutside(this, ev)
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * 触摸区域在EditText的外部时，让其退出编辑状态
     */
    private fun clearEditFocusOutside(v: View?, event: MotionEvent): Boolean {
        // Compares the touch position with the box's window position; a touch exactly on an edge
        // counts as outside.
        if (v != null && v is EditText) {
            val leftTop = intArrayOf(0, 0)
            v.getLocationInWindow(leftTop)
            val left = leftTop[0]
            val top = leftTop[1]
            val bottom = top + v.height
            val right = left + v.width
            if (event.x > left && event.x < right
                    && event.y > top && event.y < bottom) {

            } else {
                // 让本部件能够获取焦点，但表现为一般部件的非编辑状态
                v.isFocusable = false;
                // Turning focusable off first makes the box drop its focus; the returned value is
                // not used by dispatchTouchEvent.
                v.isFocusableInTouchMode = true
                return true
            }
        }
        return false
    }

    override fun onUpdateTemplateSuccess() {
        // Marks the result OK for the caller and retakes the snapshot, so confirmExit stops
        // warning until the next edit; the page stays open.
        setResult(Activity.RESULT_OK)
        templateChosen = false
        rebuildSavedLabelTemp()
        Toast.makeText(this, "模板保存成功", Toast.LENGTH_SHORT).show()
    }

    override fun onSaveTemplateSuccess() {
        // Same handling as an update; templateId is not set here, so a further save still goes
        // through submitNewTemplate.
        setResult(Activity.RESULT_OK)
        templateChosen = false
        rebuildSavedLabelTemp()
        Toast.makeText(this, "模板保存成功", Toast.LENGTH_SHORT).show()
    }
}
