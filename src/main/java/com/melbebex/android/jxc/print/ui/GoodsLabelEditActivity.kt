/*
 * Lets the user edit a goods label template and preview it, then save or print it. initData reads
 * the template list and id from the intent, and bindLabelData parses the chosen template's
 * printConfig JSON into mLabelTemp. When there is no id, the label.json asset is parsed instead.
 * mLabelTemp is the shared mutable state: the pickers, the spacing control and the adapter's
 * callbacks change it, and each change rebuilds the preview through createPreviewLayout,
 * createRowLayout and createItemRow. Saving serializes mLabelTemp, using submitTemplate when
 * templateId is null and saveTemplateConfig otherwise. The success callbacks refresh snapshotTemp,
 * which confirmExit compares with mLabelTemp to decide whether to warn about unsaved edits.
 */
package com.melbebex.android.jxc.print.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BaseActivity
import app.barcode.BarcodeGenerator
import app.print.presenter.PrintPresenter
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.print.LabelItem
import com.melbebex.android.jxc.bean.print.LabelTemp
import com.melbebex.android.jxc.bean.print.PrintModelBean
import com.melbebex.android.jxc.bean.print.PrintTemplateListItem
import com.melbebex.android.jxc.common.ItemTouchHelperCallback
import com.melbebex.android.jxc.common.PreferenceHelper
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.android.jxc.common.click
import com.melbebex.android.jxc.common.readAsset
import com.melbebex.android.jxc.common.showConnectPrinterDialog
import com.melbebex.android.jxc.common.printer.JCPrinterManager
import com.melbebex.android.jxc.common.printer.PrinterCallbackHolder
import com.melbebex.android.jxc.common.printer.printLabel
import com.melbebex.android.jxc.print.adapter.GoodsLabelEditAdapter
import com.melbebex.android.jxc.print.adapter.GoodsLabelEditAdapter.SelectType
import com.melbebex.jxc.library.view.AddOrSubView
import com.melbebex.jxc.library.view.KeyboardChangeListener
import com.google.gson.Gson
import com.google.gson.JsonObject
import kotlinx.android.synthetic.main.activity_goods_label_edit.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivityForResult
import util.DensityUtil
import compat.ColorCompat
import contract.print.LabelEditView

class GoodsLabelEditActivity : BaseActivity<PrintPresenter>(), LabelEditView {

    /**
     * Null means a new template: the save paths then call submitTemplate instead of
     * saveTemplateConfig. It is set from the intent and again after a size is picked (request code
     * 20).
     */
    private var templateId: String? = null
    /**
     * Gives the label size in millimetres and the printConfig JSON. Once it is non-null,
     * bindLabelData keeps it instead of searching printModelBean again.
     */
    private var printTemplateListItem: PrintTemplateListItem? = null
    private var printModelBean: PrintModelBean? = null
    /**
     * Working copy that every edit changes in place. It is serialized to JSON on save and before
     * opening the size screen.
     */
    private var mLabelTemp: LabelTemp? = null
    /**
     * Copy of mLabelTemp taken at first bind and after each successful save. confirmExit compares
     * it with mLabelTemp using != to detect unsaved edits.
     */
    private var snapshotTemp: LabelTemp? = null

    /**
     * Set only when a new label size comes back from the size screen, and cleared on save success.
     * confirmExit counts it only for templates whose isDefault is 0.
     */
    private var isModified = false

    private lateinit var mAdapter: GoodsLabelEditAdapter
    /**
     * The picker callback matches the chosen text against these same literals, so both places must
     * change together.
     */
    private val layoutOptions = mutableListOf<String>()
    private val contentOptions = mutableListOf<String>()
    private val fontSizes = mutableListOf<String>()
    private val spacingOptions = mutableListOf<String>()

    /**
     * Converts millimetres to preview pixels: width px = mm * 4 * 2 * scale, so a 50 mm label at
     * scale 2 is 800 px wide. It also scales padding, fonts and code heights.
     */
    private var scale = 2

    override fun getLayoutId(): Int {
        return R.layout.activity_goods_label_edit
    }

    override fun createPresenter(): PrintPresenter {
        return PrintPresenter(this)
    }

    init {
        layoutOptions.add("上下布局")
        layoutOptions.add("左右布局")

        contentOptions.add("商品货号")
        contentOptions.add("商品条码")
        contentOptions.add("单品货号")
        contentOptions.add("单品条码")

        // Gives 43 sizes, "14", "16" … "98"; picker type 3 parses the chosen one back into
        // mLabelTemp.font.
        for (item: Int in 14..98 step 2) {
            fontSizes.add(item.toString())
        }

        spacingOptions.add("自适应")
        spacingOptions.add("自定义")
    }

    override fun onSaveSucceeded() {
        // Clearing the flag and retaking the snapshot makes confirmExit stop warning until the
        // next edit.
        setResult(Activity.RESULT_OK)
        isModified = false
        saveSnapshot()
        Toast.makeText(this, "模板保存成功", Toast.LENGTH_SHORT).show()
    }

    override fun onResume() {
        super.onResume()
        // Registration repeats on every resume; onDestroy undoes it.
        PrinterCallbackHolder.instance.register(this)
    }

    override fun onRetry2() {}

    override fun onSaveFailed() {
        Toast.makeText(this, "模板保存失败", Toast.LENGTH_SHORT).show()
    }

    override fun initData(savedInstanceState: Bundle?) {
        titleView?.text = getString(R.string.goods_label)
        printModelBean = intent.getParcelableExtra("print_template")
        templateId = intent.getStringExtra("id")

        // Must run before bindLabelData, because bindLabelData calls mAdapter.setLabels and
        // mAdapter is a lateinit set inside setupViews.
        setupViews()
        bindLabelData(true)

        // Hides the bottom buttons while the soft keyboard is up; they reappear 100 ms after it
        // closes.
        KeyboardChangeListener(this).setKeyBoardListener { isShow: Boolean, _: Int ->
            if (isShow) {
                bottomLayout.visibility = View.GONE
            } else {
                bottomLayout.postDelayed({ bottomLayout.visibility = View.VISIBLE }, 100)
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun bindLabelData(isFirst: Boolean = false) {
        templateId?.let {
            printTemplateListItem = printTemplateListItem
                ?: printModelBean?.printTemplateList?.filter { w: PrintTemplateListItem? ->
                    w?.id == it
                }?.get(
                    0
                )
        } ?: kotlin.run {
            // Without a template id, the label starts from the label.json asset; printConfig takes
            // it too when printTemplateListItem is already non-null.
            printTemplateListItem?.printConfig = applicationContext.readAsset("label.json")
            mLabelTemp = Gson().fromJson(applicationContext.readAsset("label.json"), LabelTemp::class.java)
        }
        // Runs in both branches, so a template's own config overrides anything parsed earlier.
        printTemplateListItem?.printConfig?.let {
            mLabelTemp = Gson().fromJson(it, LabelTemp::class.java)
        }
        if (isFirst) {
            saveSnapshot()
        }
        labelSize.text = "宽" + (printTemplateListItem?.labelWide ?: 0) + "mm*高" + (printTemplateListItem?.labelHigh ?: 0) + "mm"
        previewSwitch.isChecked = mLabelTemp?.isPreview == 1
        previewFontSize.text = mLabelTemp?.font.toString() + "号"
        previewLineSpace.text = (if (mLabelTemp?.spaceType == 0) "自适应" else {
            mLabelTemp?.lineSpacing ?: "14"
        }).toString()
        mLabelTemp?.printArr?.let {
            mAdapter.setLabels(it)
        }
        // createPreviewLayout empties preview_layout before returning the new row, so this addView
        // leaves exactly one child. Every preview refresh uses the same pattern.
        preview_layout.addView(createPreviewLayout())
        // Assigning the listener after setting isChecked keeps the initial bind from writing back
        // into mLabelTemp.
        previewSwitch.setOnCheckedChangeListener { _, isChecked ->
            mLabelTemp?.isPreview = if (isChecked) 1 else 0
        }
    }

    override fun initToolbar() {
        setToolbar(findViewById<Toolbar>(R.id.toolbar))
        titleView = toolbar?.findViewById<TextView>(R.id.title_text_view)
        toolbar?.let {
            it.findViewById<TextView>(R.id.backTextView)?.run { // 返回点击事件
                this.setOnClickListener {
                    // The toolbar back text goes through the same unsaved-changes check as the
                    // hardware back key.
                    confirmExit()
                }
            }
        }
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
    }

    @SuppressLint("RestrictedApi")
    private fun setupViews() {
        // Custom line spacing is limited to 0–10 units. createItemRow turns each unit into 8 *
        // scale px of bottom padding.
        add_sub_view.setMax(10)
        add_sub_view.setMin(0)
        add_sub_view.setTextNumChangeListener(object : AddOrSubView.TextNumChangeListener {
            override fun setAddOrSubListener() {
                mLabelTemp?.run {
                    lineSpacing = add_sub_view.number.toInt()
                }
                // Passing true stops createPreviewLayout from resetting the control to the stored
                // value while the user is changing it.
                preview_layout.addView(createPreviewLayout(true))
            }

            override fun setWarnMaxListener(maxNum: Int) {}

            override fun setWarnMinListener(minNum: Int) {}
        })

        select_size_layout.clickWithTrigger {
            // Writes the current edits into printConfig first, so the size screen receives the
            // up-to-date config. Its result returns to onActivityResult with code 20.
            printTemplateListItem?.printConfig = Gson().toJson(mLabelTemp)
            startActivityForResult<SelectPrintLabelSizeActivity>(20, "item" to printTemplateListItem)
        }
        // The row click callback opens picker type 1 (layout) or type 2 (content) bound to that
        // row's position; the change callback only rebuilds the preview.
        mAdapter = GoodsLabelEditAdapter(this,
            change = {
                preview_layout.addView(createPreviewLayout())
            },
            click = { type, position ->
                when (type) {
                    SelectType.LOCAL -> createAndShowPicker("", 1, layoutOptions, position)
                    SelectType.CONTENT -> createAndShowPicker("", 2, contentOptions, position)
                    else -> { }
                }
            }
        )
        with(typePreview) {
            layoutManager = LinearLayoutManager(this@GoodsLabelEditActivity)
            val divider = DividerItemDecoration(this@GoodsLabelEditActivity, RecyclerView.VERTICAL)
            divider.setDrawable(getDrawable(R.drawable.linear_layout_divider_line_5)!!)
            addItemDecoration(divider)
        }
        typePreview.adapter = mAdapter
        val itemTouchHelperCallback = ItemTouchHelperCallback(mAdapter)
        // A single helper is created here. It is attached only while sort mode is active and
        // detached when editing finishes.
        val itemTouchHelper = ItemTouchHelper(itemTouchHelperCallback)
        modify_text.click {
            // Sort mode starts only while the button shows its longer caption. Clearing the text
            // makes later taps no-ops until finish_edit_btn puts the caption back.
            if (modify_text.text.toString().length > 2) {
                modify_text.setText("")
                mAdapter.setSimpleMode(true)
                sortTips.visibility = View.VISIBLE
                finish_edit_btn.visibility = View.VISIBLE
                kotlin.run itemTouchHelper@{
                    itemTouchHelper.attachToRecyclerView(typePreview)
                }
            }
        }
        finish_edit_btn.clickWithTrigger {
            mAdapter.setSimpleMode(false)
            modify_text.text = getString(R.string.edit_list_sort)
            sortTips.visibility = View.GONE
            finish_edit_btn.visibility = View.GONE
            kotlin.run itemTouchHelper@{
                itemTouchHelper.attachToRecyclerView(null)
            }
        }
        font_setting_layout.click {
            createAndShowPicker("", 3, fontSizes)
        }
        line_space_layout.click {
            createAndShowPicker("", 4, spacingOptions)
        }
        print_button.clickWithTrigger {
            if (JCPrinterManager.isConnected())
                printLabels()
            else
                showConnectPrinterDialog(this@GoodsLabelEditActivity)
        }
        save_button.clickWithTrigger {
            // Same routing as the save choice in confirmExit: a new template is submitted, an
            // existing one is updated by id.
            if (templateId == null) {
                submitTemplate()
            } else {
                saveTemplateConfig()
            }
        }

    }

    @SuppressLint("SetTextI18n")
    private fun createPreviewLayout(isChange: Boolean = false): View {
        if (preview_layout.childCount > 0) {
            preview_layout.removeAllViews()
        }

        if (mLabelTemp?.spaceType == 1) {
            previewLineLayout.visibility = View.VISIBLE
            if (!isChange)
                add_sub_view.setDefaultValue(mLabelTemp?.lineSpacing?.toString() ?: "1")
            previewLineSpace.text = "自定义"
        } else {
            previewLineLayout.visibility = View.GONE
            previewLineSpace.text = "自适应"
        }
        previewFontSize.text = mLabelTemp?.font.toString() + "号"

        previewBackgroundLayout.minimumWidth = DensityUtil.getScreenWidth(this)
        previewWrapLayout.layoutParams.width = (printTemplateListItem?.labelWide
            ?: 0) * 4 * 2 * scale + 10 * 2 + 10 * 2
        return createRowLayout()
    }

    /**
     * Builds one horizontal row at label size in pixels. The row holds a vertical box of printed
     * items. QR items set to left-right layout are placed beside that box.
     */
    private fun createRowLayout(): LinearLayout {
        val rowLayout = LinearLayout(this)
        rowLayout.orientation = LinearLayout.HORIZONTAL
        val labelWidth = (printTemplateListItem?.labelWide ?: 0) * 4 * 2 * scale
        val labelHeight = (printTemplateListItem?.labelHigh ?: 0) * 4 * 2 * scale
        val params = RelativeLayout.LayoutParams(labelWidth, labelHeight)
        rowLayout.setPadding(20 * scale, 10 * scale, 20 * scale, 10 * scale)
        rowLayout.layoutParams = params

        // layout box
        val box = LinearLayout(this)
        box.orientation = LinearLayout.VERTICAL
        val boxParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT)
        boxParams.weight = 1.0f
        box.layoutParams = boxParams

        // 当printLocation为null时，设置默认为上下布局
        mLabelTemp?.printArr?.forEach { item: LabelItem? ->
            item?.let {
                // 当printLocation为-1时，设置默认为上下布局
                if (it.printLocation == null || it.printLocation == -1) {
                    it.printLocation = 0
                }
            }
        }

        // sortedWith is stable and returns a new list. Sorting by sort and then by printLocation
        // groups items by location, keeps the sort order inside each group, and leaves printArr's
        // own order unchanged. Null keys come first.
        mLabelTemp?.printArr?.sortedWith(SortComparator<LabelItem?>())?.sortedWith(PrintLocationComparator<LabelItem?>())
            ?.forEach {
                it?.let {
                    if (it.isPrint == 1) {
                        if (it.printLocation == 0) {
                            // The box's layout params are replaced for every printed item, so the
                            // last printed item decides whether the box fills the row or shares
                            // it.
                            box.layoutParams =
                                LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.MATCH_PARENT)
                            box.addView(createItemRow(it))
                        } else {
                            val boxParams =
                                LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT)
                            boxParams.weight = 1.0f
                            box.layoutParams = boxParams

                            box.setPadding(0, 0, 10 * scale, 0)
                            box.addView(createItemRow(it))

                            if (it.printLocation == 1) {
                                when (it.printPropType) {
                                    10 -> {
                                        val barcodeImg = createBarcodeView(it)
                                        (barcodeImg.layoutParams as LinearLayout.LayoutParams).gravity =
                                            Gravity.CENTER_VERTICAL
                                        // Inserted at index 0, but the box is also inserted at
                                        // index 0 after the loop, so the box ends up on the left
                                        // and the QR code on the right.
                                        rowLayout.addView(barcodeImg, 0)
                                    }
                                }
                            }
                        }
                    }
                }
            }

        rowLayout.addView(box, 0)
        return rowLayout
    }

    /**
     * The bitmap is generated in post because the MATCH_PARENT width is only known after layout.
     * The height is codeHeight (default 45) times scale. Content types 2 and 3 are previewed with
     * "-01" appended to the value.
     */
    private fun createBarcodeImage(item: LabelItem): ImageView {
        val height = item.codeHeight ?: 45
        val printImg = ImageView(this)
        printImg.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height * scale)
        printImg.post {
            printImg.setImageBitmap(
                BarcodeGenerator.tryEncodeBarcode(
                    if (item.printNameContentType == 2 || item.printNameContentType == 3) {
                        item.printNameValue + "-01"
                    } else {
                        item.printNameValue
                    }, printImg.width, height * scale)
            )
        }
        return printImg
    }

    /**
     * A square code of codeHeight (default 75) times scale px. Because the size is fixed, it can
     * be encoded at once instead of after layout.
     */
    private fun createBarcodeView(item: LabelItem): ImageView {
        val codeHeight = item.codeHeight ?: 75
        val printImg = ImageView(this)
        val params = LinearLayout.LayoutParams(codeHeight * scale, codeHeight * scale)
        params.setMargins(0, 0, 10, 0)
        params.gravity = Gravity.CENTER_HORIZONTAL
        printImg.layoutParams = params
        printImg.setImageBitmap(
            BarcodeGenerator.tryEncodeQrCode(
                if (item.printNameContentType == 2 || item.printNameContentType == 3) {
                    item.printNameValue + "-01"
                } else {
                    item.printNameValue
                }, codeHeight * scale)
        )
        return printImg
    }

    private fun createItemRow(item: LabelItem): LinearLayout {
        val itemRow = LinearLayout(this)
        itemRow.orientation = LinearLayout.HORIZONTAL

        // Type 9 stacks a barcode over its caption. Type 10 is built here only for top-bottom
        // layout; otherwise an empty row is returned and createRowLayout places the code. Other
        // types become a name and value pair of text views.
        when (item.printPropType) {
            9 -> { // 条形码 + printName
                itemRow.orientation = LinearLayout.VERTICAL
                itemRow.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT)
                itemRow.setPadding(0, 3 * 2 * scale, 0, 0)
                itemRow.addView(createBarcodeImage(item))

                val printName = TextView(this@GoodsLabelEditActivity)
                val printNameParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                printNameParams.gravity = Gravity.CENTER_HORIZONTAL
                printName.layoutParams = printNameParams
                printName.includeFontPadding = false
                printName.text = if (item.printNameContentType == 2
                    || item.printNameContentType == 3
                ) {
                    item.printNameValue + "-01"
                } else {
                    item.printNameValue
                }
                printName.textSize = 12f
                printName.setTextColor(Color.BLACK)
                itemRow.addView(printName)
            }
            10 -> { // 二维码
                if (item.printLocation != 0)
                    return itemRow

                val params = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                params.gravity = Gravity.CENTER_HORIZONTAL
                itemRow.layoutParams = params
                itemRow.addView(createBarcodeView(item))
                itemRow.setPadding(0, 0, 0, 10 * scale)
            }
            else -> { // 默认布局
                itemRow.addView(createTextView(item, 0))
                itemRow.addView(createTextView(item, 1))
                val itemText = itemRow.getChildAt(1) as TextView

                // Runs after layout so lineCount is real. In adaptive mode each row gets weight
                // equal to its line count, so rows of 1 and 2 lines take 1/3 and 2/3 of the box
                // height. In custom mode, spacing 3 at scale 2 adds 48 px of bottom padding.
                itemText.post {
                    val lineCount = itemText.lineCount
                    if (mLabelTemp?.spaceType == 0) { // 自适应
                        itemRow.layoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, 0)
                        (itemRow.layoutParams as LinearLayout.LayoutParams).weight =
                            lineCount.toFloat()
                    } else { // 自定义
                        itemRow.setPadding(0, 0, 0, (mLabelTemp?.lineSpacing ?: 1) * 8 * scale)
                    }
                }
            }
        }

        return itemRow
    }

    @SuppressLint("SetTextI18n")
    private fun createTextView(item: LabelItem, brush: Int): TextView {

        val textView = TextView(this)
        val textParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        textParams.gravity = Gravity.CENTER_VERTICAL
        textView.layoutParams = textParams
        textView.includeFontPadding = false
        textView.textSize = DensityUtil.px2sp(this, (mLabelTemp?.font ?: 14) * scale.toFloat())
        textView.setTextColor(Color.BLACK)
        textView.maxLines = item.maxLines ?: 1
        textView.ellipsize = TextUtils.TruncateAt.END

        if (brush == 0) {
            textView.text = item.printName + "："
        } else if (brush == 1) {
            // The "-01" suffix is added only for text items of printPropType 1. Other types show
            // the raw value, and a null value becomes the text "null".
            if (item.printPropType == 1
                && (item.printNameContentType == 2 || item.printNameContentType == 3)
            ) {
                textView.text = item.printNameValue + "-01"
            } else {
                textView.text = item.printNameValue.toString()
            }
        }
        return textView
    }

    override fun showMessage(message: String?) {
        message?.let {
            Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onSaveTemplateFailed() {
        Toast.makeText(this, "模板保存失败", Toast.LENGTH_SHORT).show()
    }

    /**
     * The result arrives in onPrintModelLoaded.
     */
    private fun requestPrintModel() {
        val params = LinkedHashMap<String, Any>().apply {
            put("isDefault", 0)
            put("printType", 1)
        }
        mPresenter?.loadPrintModel(params)
    }

    override fun onPrintModelLoaded(bean: PrintModelBean?, currentPage: Int) {
        printModelBean = bean
        if (bean != null) {
            val print = bean.printTemplateList?.get(0)?.printConfig
            // bindLabelData then reparses printConfig from printTemplateListItem when that is
            // non-null. This assignment therefore remains only if that item has no config.
            mLabelTemp = Gson().fromJson(print, LabelTemp::class.java)
            bindLabelData()
        }
    }

    override fun onSaveTemplateSuccess() {
        setResult(Activity.RESULT_OK)
        isModified = false
        saveSnapshot()
        Toast.makeText(this, "模板保存成功", Toast.LENGTH_SHORT).show()
    }

    private fun hasNoPrintItems(): Boolean {
        // True when printArr is null, empty, or has no item with isPrint 1.
        return mLabelTemp?.printArr?.filter { it?.isPrint == 1 }.isNullOrEmpty()
    }

    private fun isPrintNameValid(): Boolean {
        // Only a lower bound is checked: a printed item whose name is null or shorter than 2
        // characters fails.
        return mLabelTemp?.printArr?.filter {
            it?.isPrint == 1 && (it.printName?.length ?: 0) < 2
        }.isNullOrEmpty()
    }

    private fun saveSnapshot() {
        // Each item is copied into a new list, so edits made in place to mLabelTemp's items do not
        // reach the snapshot.
        snapshotTemp = mLabelTemp?.copy(
            printArr = mLabelTemp?.printArr?.mapNotNull {
                it?.copy(
                    printLocation = if (it.printLocation == null || it.printLocation == -1) 0 else it.printLocation,
                    printNameContentType = it.printNameContentType,
                    printPropType = it.printPropType,
                    printName = it.printName,
                    printNameValue = it.printNameValue,
                    isPrint = it.isPrint,
                    sort = it.sort,
                    printUserCode = it.printUserCode,
                    maxLines = it.maxLines,
                    singleFont = it.singleFont
                )
            }?.toMutableList() ?: ArrayList())
    }

    private fun printLabels() {
        val views = ArrayList<View>()
        views.add(preview_layout)
        val density = PreferenceHelper.getInt("default_print_density")
        // The rendered preview view itself is sent to the printer, so what prints is what the
        // preview shows.
        printLabel(this, views, 2, density,
            printTemplateListItem?.labelWide ?: 0, printTemplateListItem?.labelHigh ?: 0)
    }

    private fun findItemByPropType(propType: Int): LabelItem? {
        // Scans the whole list and returns the last match, or null when there is none.
        var target: LabelItem? = null
        mLabelTemp?.printArr?.forEach {
            it?.let { item ->
                if (item.printPropType == propType) {
                    target = item
                }
            }
        }
        return target
    }

    /* printPropType 9：条形码 10：二维码
     * printNameContentType 0：商品货号 1：商品条码 2：单品货号 3：单品条码
     * 返回0：打印内容包含单品信息；否则返回1
     */
    private fun resolveSpu(): Int {
        // Returns at the first hit. Any printed item of types 3 or 4 yields 0 whatever its content
        // type. A null or empty list yields 1.
        mLabelTemp?.printArr?.forEach {
            it?.let {
                when (it.printPropType) {
                    1, 9, 10 -> {
                        if ((it.printNameContentType == 2 || it.printNameContentType == 3) && it.isPrint == 1) {
                            return 0
                        }
                    }
                    3, 4 -> {
                        if (it.isPrint == 1) {
                            return 0
                        }
                    }
                }
            }
        }
        return 1
    }

    private fun submitTemplate() {
        // Validation order: something must be printed, printed names must be at least 2
        // characters, barcode height must be 45–200 and QR size 75–300, both inclusive. A missing
        // height counts as 0 and so fails. Each check stops at its first toast.
        if (hasNoPrintItems()) {
            Toast.makeText(this, "未配置任何打印内容", Toast.LENGTH_SHORT).show()
            return
        }

        if (!isPrintNameValid()) {
            Toast.makeText(this, "打印名称仅支持2-6个字，请确认。", Toast.LENGTH_SHORT).show()
            return
        }

        val barcodeItem = findItemByPropType(9)
        val qrcodeItem = findItemByPropType(10)
        if (barcodeItem != null && barcodeItem.isPrint == 1) {
            val codeHeight = barcodeItem.codeHeight ?: 0
            if (codeHeight < 45) {
                Toast.makeText(this, "条码高度，请输入45~200的整数。", Toast.LENGTH_SHORT).show()
                return
            } else if (codeHeight > 200) {
                Toast.makeText(this, "条码高度，请输入45~200的整数。", Toast.LENGTH_SHORT).show()
                return
            }
        }
        if (qrcodeItem != null && qrcodeItem.isPrint == 1) {
            val codeHeight = qrcodeItem.codeHeight ?: 0
            if (codeHeight < 75) {
                Toast.makeText(this, "二维码大小，请输入75~300的整数。", Toast.LENGTH_SHORT).show()
                return
            } else if (codeHeight > 300) {
                Toast.makeText(this, "二维码大小，请输入75~300的整数。", Toast.LENGTH_SHORT).show()
                return
            }
        }
        // spu is set before the request is sent; the snapshot is updated only once the save
        // succeeds, so confirmExit still sees unsaved changes if the request fails.
        mLabelTemp?.isSpu = resolveSpu()
        // Sent as a new default template of the given size with the serialized config.
        val params = JsonObject().apply {
            addProperty("labelWide", printTemplateListItem?.labelWide)
            addProperty("labelHigh", printTemplateListItem?.labelHigh)
            addProperty("isDefault", 1)
            addProperty("labelDefType", 2)
            addProperty("printConfig", Gson().toJson(mLabelTemp))
            addProperty("printType", 1)
        }
        mPresenter?.submitJson(params)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Only the down event is checked. The result of the helper is ignored, and the event
        // always continues to normal dispatch.
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val v = currentFocus
            isTouchOutsideEditText(v, ev)
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Returns true and drops focus when the touch falls strictly outside the focused EditText's
     * window bounds. setFocusable(false) clears focus, and setFocusableInTouchMode(true) makes the
     * view focusable again for the next tap.
     */
    private fun isTouchOutsideEditText(v: View?, ev: MotionEvent): Boolean {
        if (v is EditText) {
            val leftTop = intArrayOf(0, 0)
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop)
            val left = leftTop[0]
            val top = leftTop[1]
            val bottom = top + v.getHeight()
            val right = left + v.getWidth()
            if (ev.x > left && ev.x < right && ev.y > top && ev.y < bottom) {
                // 点击的是EditText内部
                return false
            } else {
                v.setFocusable(false)
                v.setFocusableInTouchMode(true)
                return true
            }
        }
        return false
    }

    private fun confirmExit() {
        // Warns when the size changed on a template with isDefault 0, or when the working config
        // no longer equals the snapshot. Choosing save does not finish the screen; only the leave
        // choice does.
        if ((isModified && printTemplateListItem?.isDefault == 0) || (snapshotTemp != mLabelTemp)) {
            alert {
                title = "保存提示"
                message = "模板数据还未保存，是否确认离开？"
                positiveButton("保存") {
                    if (templateId == null) {
                        submitTemplate()
                    } else {
                        saveTemplateConfig()
                    }
                }
                neutralPressed("离开") {
                    finish()
                }
            }.show()
        } else {
            finish()
        }
    }

    /**
     * position is used only by types 1 and 2, which index the adapter's rows; types 3 and 4 change
     * template-wide settings and keep the default -1. After any choice the preview is rebuilt, and
     * the row is refreshed when a position was given.
     */
    private fun createAndShowPicker(
        titleText: String,
        type: Int,
        options: List<String>,
        position: Int = -1,
    ) {
        val pvOptions = OptionsPickerBuilder(this,
            OnOptionsSelectListener { options1, _, _, _ ->
                val label = options[options1]
                when (type) {
                    1 -> {
                        when (label) {
                            "上下布局" -> {
                                mAdapter.getLabelItems()[position]?.printLocation = 0
                            }
                            "左右布局" -> {
                                mAdapter.getLabelItems()[position]?.printLocation = 1
                            }
                        }
                    }
                    2 -> {
                        val item = mAdapter.getLabelItems()[position]
                        when (label) {
                            "商品货号" -> {
                                // The content codes follow the order of contentOptions, 0 to 3.
                                item?.printNameContentType = 0
                            }
                            "商品条码" -> {
                                item?.printNameContentType = 1
                            }
                            "单品货号" -> {
                                item?.printNameContentType = 2
                            }
                            "单品条码" -> {
                                item?.printNameContentType = 3
                            }
                        }
                    }
                    3 -> {
                        mLabelTemp?.font = label.toInt()
                    }
                    4 -> {
                        when (label) {
                            "自适应" -> {
                                mLabelTemp?.spaceType = 0
                            }
                            "自定义" -> {
                                mLabelTemp?.spaceType = 1
                            }
                        }
                    }
                }
                preview_layout.addView(createPreviewLayout())
                if (position != -1) {
                    mAdapter.notifyItemChanged(position)
                }
            })
            .setTitleText(titleText)
            .setDividerColor(ColorCompat.getColor(this, R.color.blue_font_448ABF))
            .setTextColorCenter(ColorCompat.getColor(this, R.color.black_font_333333))
            .setContentTextSize(16)
            .setTitleSize(15)
            .setTitleColor(ColorCompat.getColor(this, R.color.black_font_333333))
            .setOutSideCancelable(false)
            .setSubmitColor(ColorCompat.getColor(this, R.color.blue_font_448ABF))
            .setCancelColor(ColorCompat.getColor(this, R.color.grey_font_999999))
            .setContentTextSize(18)
            .setLineSpacingMultiplier(2f)
            .build<String>()
        pvOptions.setPicker(options)
        pvOptions.show()
    }

    /**
     * Uses the same checks as submitTemplate. It then updates the existing template by id, and
     * sends nothing when printTemplateListItem has no id.
     */
    private fun saveTemplateConfig() {
        if (hasNoPrintItems()) {
            Toast.makeText(this, "未配置任何打印内容", Toast.LENGTH_SHORT).show()
            return
        }

        if (!isPrintNameValid()) {
            Toast.makeText(this, "打印名称仅支持2-6个字，请确认。", Toast.LENGTH_SHORT).show()
            return
        }

        val barcodeItem = findItemByPropType(9)
        val qrcodeItem = findItemByPropType(10)
        if (barcodeItem != null && barcodeItem.isPrint == 1) {
            // 如果codeHeight为null 设置默认值为0
            val codeHeight = barcodeItem.codeHeight ?: 0
            if (codeHeight < 45) {
                Toast.makeText(this, "条码高度，请输入45~200的整数。", Toast.LENGTH_SHORT).show()
                return
            } else if (codeHeight > 200) {
                Toast.makeText(this, "条码高度，请输入45~200的整数。", Toast.LENGTH_SHORT).show()
                return
            }
        }
        if (qrcodeItem != null && qrcodeItem.isPrint == 1) {
            // 如果codeHeight为null 设置默认值为0
            val codeHeight = qrcodeItem.codeHeight ?: 0
            if (codeHeight < 75) {
                Toast.makeText(this, "二维码大小，请输入75~300的整数。", Toast.LENGTH_SHORT).show()
                return
            } else if (codeHeight > 300) {
                Toast.makeText(this, "二维码大小，请输入75~300的整数。", Toast.LENGTH_SHORT).show()
                return
            }
        }
        mLabelTemp?.isSpu = resolveSpu()
        printTemplateListItem?.id?.let {
            mPresenter?.saveConfig(
                it,
                1,
                printTemplateListItem?.labelWide ?: 0, printTemplateListItem?.labelHigh ?: 0,
                Gson().toJson(mLabelTemp))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Adopts the item returned by the size screen and its id, so later saves update that
            // template. It then reloads the template list from the presenter.
            20 -> {
                if (Activity.RESULT_OK == resultCode) {
                    isModified = true
                    val item = data?.getParcelableExtra<PrintTemplateListItem>("item")
                    this.printTemplateListItem = item
                    this.templateId = this.printTemplateListItem?.id
                    requestPrintModel()
                }
            }
        }
    }

    override fun getLoadSirView(): View? {
        return null
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Every key returns false and super is never called; back only triggers the
        // unsaved-changes check.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmExit()
        }
        return false
    }

    override fun onDestroy() {
        super.onDestroy()
        PrinterCallbackHolder.unregister(this)
    }
}
