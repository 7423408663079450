/*
 * Runs the add-goods screen: it collects the name, prices, codes, stock limits, pictures and
 * category properties, then submits them through the presenter as multipart parameters. Choosing a
 * category, either restored from a per-user cache or picked in SelectCategoryActivity, requests
 * that category's properties. showProperties rebuilds one row per property, and propertyViews is
 * read by a property's index in categoryProperties. Select-type spec properties (propType 2) feed
 * buildSkus, which forms every combination of their selected values and copies stock, article
 * number and barcode from skuSnapshot onto combinations seen before. Sub-screens for property
 * values, initial stock and SKU codes report back through onActivityResult, and a successful save
 * caches the category and routes the user by the add_goods source.
 */
package com.melbebex.android.jxc.home.ui

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BaseActivity
import com.melbebex.jxc.library.rxbus.RxBus
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.home.goods.CategoryBean
import com.melbebex.android.jxc.bean.home.goods.CategoryProperty
import com.melbebex.android.jxc.bean.home.goods.PropertyValue
import com.melbebex.android.jxc.bean.home.params.Property
import com.melbebex.android.jxc.bean.home.params.PropidsItem
import com.melbebex.android.jxc.bean.home.params.Skus
import com.melbebex.android.jxc.bean.home.params.ValueItem
import com.melbebex.android.jxc.common.cartesianProduct
import com.melbebex.android.jxc.common.click
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.android.jxc.common.findCurrentUser
import com.melbebex.android.jxc.common.openImageSelector
import com.melbebex.android.jxc.common.requestCameraPermission
import com.melbebex.android.jxc.common.requestImagePermission
import com.melbebex.android.jxc.common.showHelpPopup
import com.melbebex.android.jxc.home.adapter.GoodsPictureAdapter
import com.melbebex.android.jxc.home.adapter.PropertyAdapter
import com.melbebex.android.jxc.main.MainActivity
import com.melbebex.android.jxc.main.ScanningActivity
import com.melbebex.android.jxc.stock.purchase.ui.PurchaseActivity
import com.melbebex.jxc.library.view.EditTextField
import com.melbebex.jxc.library.view.GridItemDecoration
import com.melbebex.jxc.library.view.KeyboardChangeListener
import com.google.gson.Gson
import com.zxy.tiny.Tiny
import app.goods.mvp.CategoryPropertyView
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast
import permission.PermissionDialog
import permission.PermissionUtils
import picker.ImagePicker
import app.goods.presenter.CategoryPropertyPresenter
import util.CacheManager
import network.RequestParamsUtils
import java.io.File
import java.util.regex.Pattern

// 新增商品页
@Suppress("OVERRIDE_DEPRECATION")
class AddGoodsActivity :
    BaseActivity<CategoryPropertyPresenter>(),
    CategoryPropertyView,
    PermissionUtils.PermissionCallbacks,
    KeyboardChangeListener.KeyBoardListener {

    /**
     * Industry category whose categoryCode and industryCategoryCode drive the property request and
     * the submitted categoryCode; restored from the per-user cache in initData and written back in
     * showGoodsSaved.
     */
    private var categoryBean: CategoryBean? = null
    // 商品分类
    private var goodsCategoryBean: CategoryBean? = null // 商品分类
    /**
     * Properties of the current category in server order. Every lookup of the form
     * propertyViews[categoryProperties.indexOf(item)] relies on each entry having produced exactly
     * one row, in the same order.
     */
    private var categoryProperties: MutableList<CategoryProperty?> = arrayListOf()
    /**
     * Inflated property rows in creation order, spanning both containers; the "position" extra
     * sent to SelectGoodsPropertyActivity is an index into this list.
     */
    private val propertyViews: MutableList<View> = arrayListOf()
    /**
     * Current SKU list; an empty list means it has not been built yet, so openers and submitGoods
     * build it lazily. It is cleared whenever rows are rebuilt or a spec selection changes.
     */
    private val skus: MutableList<Skus?> = arrayListOf()
    /**
     * Compared with "add_goods_from_purchase" and "add_goods_from_cash_register" to decide where
     * the user goes after a save.
     */
    private var addGoodsSource: String? = null // 新增商品来源
    private var articleNumber: String? = null // 商品编码
    /**
     * After buildSkus this holds the very same Skus objects as skus, so edits made through either
     * list show in both until the next rebuild replaces skus with new objects.
     */
    private val skuSnapshot: MutableList<Skus?> = mutableListOf() // 上次生成的 SKU，重新生成 SKU 时用来保留已设置的库存/货号/条码

    /**
     * Assigned in initViews; the adapter's click callback reads it back to list the current
     * pictures.
     */
    private lateinit var pictureAdapter: GoodsPictureAdapter

    override fun getLayoutId(): Int {
        return R.layout.activity_add_goods
    }

    /**
     * The presenter receives this activity as its CategoryPropertyView, so loaded properties and
     * save results come back through the overrides below.
     */
    override fun createPresenter(): CategoryPropertyPresenter {
        return CategoryPropertyPresenter(this)
    }

    override fun onRetry2() {}
    override fun getLoadSirView(): View? {
        return null
    }

    /**
     * Reads the intent extras, wires the views, then applies the cached category; the category
     * text and property request therefore act on an already initialised screen.
     */
    override fun initData(bundle: Bundle?) {
        addGoodsSource = intent.getStringExtra("add_goods")
        articleNumber = intent.getStringExtra("article_number")
        // A passed article number prefills both the article number and the barcode fields with the
        // same value.
        if (articleNumber != null) {
            findViewById<EditTextField>(R.id.article_number).setText(articleNumber)
            findViewById<EditTextField>(R.id.bar_code).setText(articleNumber)
        }
        // The listener reports keyboard visibility to onKeyboardChange, which hides the save
        // button while typing.
        val listener = KeyboardChangeListener(this)
        listener.setKeyBoardListener(this)
        initViews()
        // The cache key is "category" followed by the current user id, so each user restores only
        // their own last category; showGoodsSaved writes to the same key.
        categoryBean = CacheManager.getInstance(this).get(
            "category${findCurrentUser()?.userInfo?.userId}"
        ) as CategoryBean?
        if (categoryBean != null) {
            findViewById<TextView>(R.id.category).text = categoryBean?.categoryName
            requestCategoryProperties()
        }
    }

    /**
     * 展示商品属性
     */
    override fun showProperties(list: List<CategoryProperty?>?) {
        // A category without properties clears the previous category's ones.
        categoryProperties = (list ?: arrayListOf()) as MutableList<CategoryProperty?>
        // Rebuilding clears skus but not skuSnapshot, so a later buildSkus still copies stock and
        // codes onto combinations whose value names match earlier ones.
        refreshPropertyViews(categoryProperties)
    }

    /**
     * Routes each property by propType and propInputType: propType 2 rows go into mViewOtherParam
     * and all others into mView. Input type 1 is single select, 3 is multi select, and 2 is free
     * text; any other input type gets no row.
     */
    private fun refreshPropertyViews(list: List<CategoryProperty?>) {
        findViewById<LinearLayout>(R.id.mView).removeAllViews()
        findViewById<LinearLayout>(R.id.mViewOtherParam).removeAllViews()
        propertyViews.clear()
        // The old rows and their selections are gone, so any SKUs built from them are dropped too.
        skus.clear()
        for (item in list) {
            if (item != null) {
                if (item.propType == 2) {
                    when (item.propInputType) {
                        1 -> addSelectPropertyView(item, false, 2)
                        2 -> addInputPropertyView(item, 2)
                        3 -> addSelectPropertyView(item, true, 2)
                        else -> {
                        }
                    }
                } else {
                    when (item.propInputType) {
                        1 -> addSelectPropertyView(item, false, 1)
                        2 -> addInputPropertyView(item, 1)
                        3 -> addSelectPropertyView(item, true, 1)
                        else -> {
                        }
                    }
                }
            }
        }
    }

    /**
     * 展示错误信息
     */
    override fun showPropertiesError(errorInfo: String?) {
        // A null message shows nothing.
        if (errorInfo != null) {
            toast(errorInfo)
        }
    }

    /**
     * 展示商品属性
     */
    @SuppressLint("InflateParams")
    private fun addInputPropertyView(newProperty: CategoryProperty?, type: Int) {
        // Inflated without a parent, hence the lint suppression; addView below attaches it to
        // whichever container matches type.
        val propertyView = LayoutInflater.from(this).inflate(R.layout.layout_add_goods_format_item_2, null)
        propertyView.findViewById<TextView>(R.id.property_name_input).text = newProperty?.propName
        // Required properties (isMust == 1) get a star drawable at the start of their name.
        if (newProperty?.isMust == 1) {
            propertyView.findViewById<TextView>(R.id.property_name_input).apply {
                this.setCompoundDrawablesRelativeWithIntrinsicBounds(getDrawable(R.mipmap.star_icon), null, null, null)
            }
        }
        propertyView.findViewById<EditTextField>(R.id.property_value).apply {
            this.hint = getString(R.string.please_input_xx_info, newProperty?.propName)
        }
        if (type == 2) {
            findViewById<LinearLayout>(R.id.mViewOtherParam).addView(propertyView)
        } else {
            findViewById<LinearLayout>(R.id.mView).addView(propertyView)
        }
        // Appended last, so its index equals the number of rows built before it, matching its
        // property's index when every earlier property produced a row.
        propertyViews.add(propertyView)
    }

    /**
     * 展示选择型商品属性
     */
    @SuppressLint("InflateParams")
    private fun addSelectPropertyView(newProperty: CategoryProperty?, isMultiple: Boolean, type: Int) {
        // Builds a select row whose chosen values are shown in a four-column grid. Tapping the row
        // opens SelectGoodsPropertyActivity with request code 3, and the result is applied by
        // updatePropertyValues through onActivityResult.
        val propertyView = LayoutInflater.from(this).inflate(R.layout.layout_add_goods_format_item_1_3, null)
        propertyView.findViewById<TextView>(R.id.property_name).text = newProperty?.propName
        if (newProperty?.isMust == 1) {
            propertyView.findViewById<TextView>(R.id.property_name).apply {
                this.setCompoundDrawablesRelativeWithIntrinsicBounds(getDrawable(R.mipmap.star_icon), null, null, null)
            }
        }
        propertyView.findViewById<TextView>(R.id.property_hint).hint = getString(R.string.support_multiple_select)
        propertyView.findViewById<RecyclerView>(R.id.recyclerViewPropertyValue).layoutManager =
            GridLayoutManager(this@AddGoodsActivity, 4)
        propertyView.findViewById<RecyclerView>(R.id.recyclerViewPropertyValue).adapter = PropertyAdapter(this)
        // Before opening the selector, the row copies the current category codes onto the property
        // object sent as "property". "addBoo" carries isMultiple, and "selected" carries the
        // values already chosen, so the selector starts from the current state.
        propertyView.findViewById<LinearLayout>(R.id.format_layout).clickWithTrigger {
            newProperty?.categoryCode = categoryBean?.categoryCode
            newProperty?.industryCategoryCode = categoryBean?.industryCategoryCode
            val adapter = propertyView.findViewById<RecyclerView>(R.id.recyclerViewPropertyValue).adapter as PropertyAdapter
            val selectedValues = adapter.getValues() as ArrayList<PropertyValue>
            // The position is computed at tap time with indexOf, so it stays correct for the row
            // that was tapped even though rows are rebuilt per category.
            startActivityForResult<SelectGoodsPropertyActivity>(
                3,
                "property" to newProperty,
                "addBoo" to isMultiple,
                "position" to propertyViews.indexOf(propertyView),
                "selected" to selectedValues
            )
        }
        // Uses the same container choice as addInputPropertyView: propType 2 rows go into
        // mViewOtherParam.
        if (type == 2) {
            findViewById<LinearLayout>(R.id.mViewOtherParam).addView(propertyView)
        } else {
            findViewById<LinearLayout>(R.id.mView).addView(propertyView)
        }
        propertyViews.add(propertyView)
    }

    /**
     * Sends the current category's code pair to the presenter; showProperties is the view callback
     * that renders a property list and showPropertiesError the one that reports a failure.
     */
    private fun requestCategoryProperties() {
        val paramMap = mutableMapOf<String, Any?>(
            "categoryCode" to categoryBean?.categoryCode,
            "industryCategoryCode" to categoryBean?.industryCategoryCode
        )
        presenter?.loadCategoryProperties(paramMap)
    }

    /**
     * Sets the title, the picture grid and every click target. Each launcher uses its own request
     * code, and onActivityResult dispatches on that code.
     */
    private fun initViews() {
        titleView?.text = getString(R.string.add_new_goods)

        findViewById<RecyclerView>(R.id.product_picture).layoutManager = GridLayoutManager(this, 3)
        // Callback operation 1 opens the photo viewer on the full picture list starting at
        // initialPosition, and operation 2 picks a picture for position; other operation codes are
        // ignored.
        pictureAdapter = GoodsPictureAdapter(this, clickCallback = { initialPosition, operation, position ->
            when (operation) {
                1 -> {
                    // Copied into an ArrayList so the list can travel as an intent extra.
                    val pictures = ArrayList<String>()
                    pictures.addAll(pictureAdapter.getPictures())
                    startActivity<PhotoViewerActivity>("photo_list" to pictures, "photo_viewer_position" to initialPosition)
                }
                2 -> {
                    pickPicture(position)
                }
                else -> {
                }
            }
        })
        findViewById<RecyclerView>(R.id.product_picture).adapter = pictureAdapter

        // Request code 1 returns a CategoryBean; onActivityResult then reloads the properties.
        findViewById<LinearLayout>(R.id.category_layout).clickWithTrigger {
            startActivityForResult<SelectCategoryActivity>(1)
        }
        // The article-number scanner and the barcode scanner below use different request codes, so
        // onActivityResult knows which field to fill. Both need the camera permission and
        // otherwise ask for it.
        findViewById<AppCompatImageButton>(R.id.goods_code_scan_ib).clickWithTrigger {
            if (PermissionUtils.hasPermissions(this, Manifest.permission.CAMERA)) {
                startActivityForResult<ScanningActivity>(requestCodeNo)
            } else {
                requestCameraPermission(this)
            }
        }
        // Both settings screens work on skus, building it first if needed.
        findViewById<LinearLayout>(R.id.setting_stock_layout).clickWithTrigger {
            openInitStockSettings()
        }
        findViewById<AppCompatImageButton>(R.id.goods_bar_code_scan).clickWithTrigger {
            if (PermissionUtils.hasPermissions(this, Manifest.permission.CAMERA)) {
                startActivityForResult<ScanningActivity>(requestCodeBarcode)
            } else {
                requestCameraPermission(this)
            }
        }
        findViewById<LinearLayout>(R.id.goods_sku_layout).clickWithTrigger {
            openSkuBarCodeSettings()
        }
        // Request code 11 returns the custom goods category, stored in goodsCategoryBean and sent
        // as goodscatCode.
        findViewById<LinearLayout>(R.id.custom_category_layout).clickWithTrigger {
            startActivityForResult<SelectCustomCategoryActivity>(11)
        }
        findViewById<AppCompatButton>(R.id.save_btn).clickWithTrigger {
            submitGoods()
        }
        findViewById<EditTextField>(R.id.purchase_price_number).addTextChangedListener(PurchasePriceWatcher())
        findViewById<EditTextField>(R.id.sale_price_number).addTextChangedListener(SalePriceWatcher())
    }

    /**
     * Needs all three permissions before opening the selector; the slot position is forwarded so
     * the selection lands where the user tapped.
     */
    private fun pickPicture(position: Int) {
        if (PermissionUtils.hasPermissions(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
            )
        ) {
            openImageSelector(this, requestCodePicture, position)
        } else requestImagePermission(this)
    }

    /**
     * Validates in order, reporting only the first failure: a non-empty name of at least two
     * characters after trimming (so "  a " fails), both prices, required spec selections, then
     * required other parameters. Only then are SKUs built and the stock limits compared before the
     * save request is made.
     */
    private fun submitGoods() {
        val name = findViewById<EditTextField>(R.id.product_name).text.toString().trim()
        val costPrice = findViewById<EditTextField>(R.id.purchase_price_number).text.toString().trim()
        val retailPrice = findViewById<EditTextField>(R.id.sale_price_number).text.toString().trim()
        val stockUpper = findViewById<EditTextField>(R.id.upper_stock_quantity).text.toString().trim()
        val stockLower = findViewById<EditTextField>(R.id.lower_stock_quantity).text.toString().trim()
        when {
            name.isEmpty() -> toast("商品名称不能为空")
            name.length < 2 -> toast("商品名称不能少于两个字符")
            costPrice.isEmpty() || retailPrice.isEmpty() -> toast("价格必填，不能为空")
            !requiredSpecsFilled() -> toast("")
            else -> {
                // Gson serialises even an empty list as "[]", so an empty result can only come
                // from the early return for a missing required value.
                val otherProperties = buildOtherPropertiesJson()
                if (otherProperties.isEmpty()) {
                    toast("其他参数有必填项未填写")
                    return
                }
                // SKUs are built here if the user never opened the stock or SKU code screens.
                if (skus.isEmpty()) buildSkus()
                // The limits are compared only when both are filled; for example an upper limit of
                // 5 with a lower limit of 10 is rejected and nothing is sent.
                if (stockUpper.isNotEmpty() && stockLower.isNotEmpty() && stockUpper.toInt() < stockLower.toInt()) {
                    toast("库存上限不能小于库存下限")
                } else {
                    // Every text field is trimmed, and the spec properties, other properties and
                    // skus are sent as JSON strings.
                    val multipartParams = mutableMapOf<String, Any?>(
                        "categoryCode" to categoryBean?.categoryCode,
                        "goodscatCode" to goodsCategoryBean?.goodsCategoryCode,
                        "goodsName" to name,
                        "articlenumber" to findViewById<EditTextField>(R.id.article_number).text.toString().trim(),
                        "costPrice" to costPrice,
                        "retailPrice" to retailPrice,
                        "barcode" to findViewById<EditTextField>(R.id.bar_code).text.toString().trim(),
                        "upperStock" to stockUpper,
                        "lowerStock" to stockLower,
                        "remarks" to findViewById<EditTextField>(R.id.remark).text.toString().trim(),
                        "properties" to buildSpecPropertiesJson(),
                        "otherproperties" to otherProperties,
                        "skus" to Gson().toJson(skus)
                    )
                    // Picture paths become File objects in adapter order.
                    val array = pictureAdapter.getPictures()
                    val size = array.size
                    val pictures = Array<File?>(size) { null }
                    for (i in array) {
                        pictures[array.indexOf(i)] = File(i)
                    }
                    // The multipartFile key is added only when there is at least one picture.
                    if (size != 0) {
                        multipartParams["multipartFile"] = pictures
                    }
                    // showGoodsSaved and showSaveGoodsError are the view callbacks for a save.
                    presenter?.saveNewGoods(RequestParamsUtils.toRequestBodyMap(multipartParams))
                }
            }
        }
    }

    /**
     * Serialises the selected values of every select-type spec row (propType 2) as Property
     * entries. It applies no required check of its own, because requiredSpecsFilled has already
     * run in submitGoods; with no such rows the result is "[]".
     */
    private fun buildSpecPropertiesJson(): String {
        val propList = ArrayList<Property>()
        for (item in categoryProperties) {
            if (item != null) {
                // Free-text spec properties are left out here and also in buildSkus.
                if (item.propType == 2 && (item.propInputType == 1 || item.propInputType == 3)) {
                    val valueList = ArrayList<ValueItem>()
                    val property =
                        Property(item.isMust, item.propInputType, item.propName, valueList, item.propCode)
                    // Finds the property's row by its index and reads the selection held in that
                    // row's adapter.
                    val adapter = propertyViews[categoryProperties.indexOf(item)]
                        .findViewById<RecyclerView>(R.id.recyclerViewPropertyValue).adapter as PropertyAdapter
                    for (propertyValue in adapter.getValues()) {
                        valueList.add(
                            ValueItem(
                                propertyValue.propvName,
                                propertyValue.propvCode,
                                propertyValue.id,
                                propertyValue.propName
                            )
                        )
                    }
                    propList.add(property)
                }
            }
        }
        return Gson().toJson(propList)
    }

    /**
     * Serialises the propType 1 properties. Select rows contribute their selected values, and text
     * rows contribute their trimmed text as the value. The first required property left empty
     * stops the loop and returns an empty string, which submitGoods reports as a missing required
     * parameter.
     */
    private fun buildOtherPropertiesJson(): String {
        val propList = ArrayList<Property>()
        for (item in categoryProperties) {
            if (item != null) {
                if (item.propType == 1) {
                    if (item.propInputType == 1 || item.propInputType == 3) {
                        val valueList = ArrayList<ValueItem>()
                        val property =
                            Property(item.isMust, item.propInputType, item.propName, valueList, item.propCode)
                        val adapter = propertyViews[categoryProperties.indexOf(item)]
                            .findViewById<RecyclerView>(R.id.recyclerViewPropertyValue).adapter as PropertyAdapter
                        for (propertyValue in adapter.getValues()) {
                            valueList.add(
                                ValueItem(
                                    propertyValue.propvName,
                                    propertyValue.propvCode,
                                    propertyValue.id,
                                    propertyValue.propName
                                )
                            )
                        }
                        // Returns before serialising, so a partial list is never sent.
                        if (item.isMust == 1 && valueList.isEmpty()) {
                            return ""
                        }
                        propList.add(property)
                    } else {
                        // Every non-select input type takes this branch and is read from the row's
                        // text field.
                        val value = propertyViews[categoryProperties.indexOf(item)]
                            .findViewById<EditTextField>(R.id.property_value).text?.trim().toString()
                        if (item.isMust == 1 && value.isEmpty()) {
                            return ""
                        }
                        propList.add(
                            Property(
                                item.isMust,
                                item.propInputType,
                                item.propName,
                                value,
                                item.propCode
                            )
                        )
                    }
                }
            }
        }
        return Gson().toJson(propList)
    }

    /**
     * Returns false at the first required select-type spec row that has no selected values.
     * Optional rows, text rows and propType 1 rows are not checked, so an empty property list
     * passes.
     */
    private fun requiredSpecsFilled(): Boolean {
        for (item in categoryProperties) {
            if (item != null) {
                if (item.propType == 2 && (item.propInputType == 1 || item.propInputType == 3)) {
                    // Optional spec properties may stay empty.
                    if (item.isMust != 1) {
                        continue
                    }
                    val isEmpty =
                        (
                            propertyViews[categoryProperties.indexOf(item)]
                                .findViewById<RecyclerView>(R.id.recyclerViewPropertyValue).adapter as PropertyAdapter
                            ).getValues().isNullOrEmpty()
                    if (isEmpty) {
                        return false
                    }
                }
            }
        }
        return true
    }

    /**
     * Applies the values returned by SelectGoodsPropertyActivity to the row at position.
     */
    private fun updatePropertyValues(newValues: ArrayList<PropertyValue>?, position: Int?) {
        // -1 is the default that onActivityResult uses when the result has no position.
        if (newValues == null || position == null || position == -1) {
            return
        }
        // Guards against a position beyond the current rows, for example one recorded before a
        // category change left fewer rows.
        if (propertyViews.size <= position) {
            return
        }
        val recyclerView = propertyViews[position].findViewById<RecyclerView>(R.id.recyclerViewPropertyValue)
        // The decoration and bottom padding are added only on the first selection, detected by a
        // decoration count of 0, so repeated selections do not stack spacing.
        if (recyclerView.itemDecorationCount == 0) {
            recyclerView.setPadding(0, 0, 0, dip(15))
            recyclerView.addItemDecoration(GridItemDecoration.Builder(this)
                .setHorizontalSpan(R.dimen.dp5)
                .setVerticalSpan(R.dimen.dp5)
                .setColorResource(R.color.white)
                .setShowLastLine(false)
                .build())
        }
        val adapter = recyclerView.adapter as PropertyAdapter
        // Replaces the previous selection rather than adding to it.
        adapter.setValues(newValues)
    }

    // 商品条码设置
    private fun openSkuBarCodeSettings() {
        // The sub-screen receives a new ArrayList holding the same Skus objects. Its result is
        // copied back in onActivityResult by index and by propstring.
        if (skus.isEmpty()) buildSkus()
        val list = ArrayList(skus)
        startActivityForResult<SettingSkuBarCodeActivity>(
            requestCodeSkuBarCode,
            "list" to list
        )
    }

    // 初始库存设置
    private fun openInitStockSettings() {
        // Builds skus lazily, just like openSkuBarCodeSettings, so both screens list the same SKU
        // order.
        if (skus.isEmpty()) buildSkus()
        val list = ArrayList(skus)
        startActivityForResult<SettingInitStockActivity>(
            requestCodeInitStock,
            "list" to list
        )
    }

    /**
     * Appends to skus, so callers either check that it is empty or clear it first. It gathers the
     * selected values of each select-type spec row and turns every combination from
     * cartesianProduct into one Skus. The propstring joins the value names with commas, so colours
     * Red and Blue with sizes S and M give propstrings such as "Red,S" and "Blue,M".
     */
    private fun buildSkus() {
        val sourceList = mutableListOf<List<PropertyValue>>()
        for (item in categoryProperties) {
            if (item != null) {
                if (item.propType == 2 && (item.propInputType == 1 || item.propInputType == 3)) {
                    val adapter = propertyViews[categoryProperties.indexOf(item)]
                        .findViewById<RecyclerView>(R.id.recyclerViewPropertyValue).adapter as PropertyAdapter
                    // A row with no selection still adds an empty list to the sources.
                    sourceList.add(adapter.getValues())
                }
            }
        }
        val products = sourceList.cartesianProduct()
        for (p in products) {
            val list = arrayListOf<PropidsItem>()
            // Each SKU gets its own PropidsItem list, which the loop below fills.
            val sku = Skus(list, "", "", 0, "")
            for (v in p) {
                val propidsItem = PropidsItem(v.propvName, v.propvCode, v.id, v.propName)
                list.add(propidsItem)
                // Only the first value goes in without a leading comma.
                if (p.indexOf(v) == 0) {
                    sku.propstring += v.propvName
                } else {
                    sku.propstring += ",${v.propvName}"
                }
            }
            skus.add(sku)
        }
        // Earlier stock and codes are carried over when a new combination has the same propstring
        // as an old one, so adding a value keeps what was set for the existing combinations.
        if (skuSnapshot.isNotEmpty()) {
            for (sku in skus) {
                for (snapshotSku in skuSnapshot) {
                    if (sku?.propstring == snapshotSku?.propstring) {
                        sku?.stock = snapshotSku?.stock
                        sku?.articlenumber = snapshotSku?.articlenumber
                        sku?.barcode = snapshotSku?.barcode
                    }
                }
            }
        }

        // The snapshot is replaced by the new objects, so it mirrors skus until the next rebuild.
        if (skuSnapshot.isNotEmpty()) {
            skuSnapshot.clear()
        }
        skuSnapshot.addAll(skus)
    }

    /**
     * Shown after a save started from purchase or the cash register, and it cannot be cancelled.
     * "Go on adding" reopens this screen with the same source, while "stock now" goes to
     * MainActivity with an RxBus event, or to PurchaseActivity, carrying the code; both finish
     * this screen. The barcode parameter receives the goods code from showGoodsSaved.
     */
    @SuppressLint("InflateParams")
    private fun showPurchaseDialog(barcode: String) {
        val contentView = LayoutInflater.from(this@AddGoodsActivity).inflate(R.layout.dialog_purchase_add_goods, null)
        val dialog = AlertDialog.Builder(this@AddGoodsActivity)
            .setView(contentView)
            .setCancelable(false)
            .create()
        dialog.show()
        if (addGoodsSource == "add_goods_from_cash_register") {
            contentView.findViewById<TextView>(R.id.stock_now).text = ""
        }

        contentView.findViewById<TextView>(R.id.go_on_add).clickWithTrigger {
            dialog.dismiss()
            if (addGoodsSource == "add_goods_from_cash_register") {
                startActivity<AddGoodsActivity>("add_goods" to addGoodsSource)
            } else if (addGoodsSource == "add_goods_from_purchase") {
                startActivity<AddGoodsActivity>("add_goods" to addGoodsSource)
            }
            finish()
        }
        contentView.findViewById<TextView>(R.id.stock_now).clickWithTrigger {
            dialog.dismiss()
            if (addGoodsSource == "add_goods_from_cash_register") {
                startActivity<MainActivity>()
                // The code travels after the '|' in the posted event string.
                RxBus.getInstance().post("goods_code|$barcode")
            } else if (addGoodsSource == "add_goods_from_purchase") {
                startActivity<PurchaseActivity>("goods_code" to barcode)
            }
            finish()
        }
    }

    internal class PatternTextWatcher : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            if (s == null || s.isEmpty()) return
            val p = Pattern.compile("")
            val m = p.matcher(s.toString())
            if (!m.matches() && s.isNotEmpty()) {
                s.delete(s.length - 1, s.length)
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(
            s: CharSequence?,
            start: Int,
            before: Int,
            count: Int,
        ) {
        }
    }

    internal class PatternTextWatcher2 : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            if (s == null || s.isEmpty()) return
            val p = Pattern.compile("")
            val m = p.matcher(s.toString())
            if (!m.matches() && s.isNotEmpty()) {
                s.delete(s.length - 1, s.length)
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(
            s: CharSequence?,
            start: Int,
            before: Int,
            count: Int,
        ) {
        }
    }

    /**
     * Adds a help icon to the toolbar's right menu view. Its popup explains that a blank article
     * number or barcode is generated by the system and that an article number cannot be changed
     * once filled.
     */
    override fun initToolbar() {
        super.initToolbar()
        val menuView = toolbar?.findViewById<ActionMenuView>(R.id.right_menu_view)
        menuInflater.inflate(R.menu.menu_tool_bar_right_image, menuView?.menu)
        val menuItemView = menuView?.findViewById<ImageView>(R.id.right_image_view)
        menuItemView?.setImageResource(R.mipmap.title_help)
        menuItemView?.click {
            showHelpPopup(this@AddGoodsActivity, menuItemView, "帮助说明：货号/条码不填写时，系统将自动生成，货号填写后不可修改。")
        }
    }

    /**
     * Dispatches on request code and acts only on RESULT_OK. Request codes 1, 3 and 11 are
     * literals, and the others come from the companion object.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == requestCodePicture && resultCode == RESULT_OK) {
            // The picked images are batch-compressed at quality 80 into files, and
            // onPicturesCompressed receives the output paths.
            val pictures = ImagePicker.obtainPathResult(data)

            val options: Tiny.FileCompressOptions = Tiny.BatchFileCompressOptions().apply {
                quality = 80 // 调整图片质量
            }
            Tiny.getInstance().apply {
                source(pictures.toTypedArray())
                    .batchAsFile()
                    .withOptions(options)
                    .batchCompress { isSuccess: Boolean, outFiles: Array<out String>?, t: Throwable? ->
                        onPicturesCompressed(isSuccess, outFiles, t)
                    }
            }
        } else if (requestCode == 1 && resultCode == RESULT_OK) {
            // A new category reloads the properties; rebuilding the rows then clears skus.
            categoryBean = data?.getSerializableExtra("category") as CategoryBean?
            findViewById<TextView>(R.id.category).text = categoryBean?.categoryName
            requestCategoryProperties()
        } else if (requestCode == 11 && resultCode == RESULT_OK) {
            goodsCategoryBean = data?.getSerializableExtra("category") as CategoryBean?
            findViewById<TextView>(R.id.tv_category_XX).text = goodsCategoryBean?.goodsCategoryName
        } else if (requestCode == 3 && resultCode == RESULT_OK) {
            // Any selection change clears skus and rebuilds them straight away, with skuSnapshot
            // restoring settings for combinations that survive.
            val newValues = data?.getParcelableArrayListExtra<PropertyValue>("property")
            val position = data?.getIntExtra("position", -1)
            updatePropertyValues(newValues, position)
            skus.clear()
            buildSkus()
        } else if (requestCode == requestCodeInitStock && resultCode == RESULT_OK) {
            // Stock values are copied by index, which relies on the returned list being in the
            // same order as the copy sent by openInitStockSettings.
            val list = data?.getParcelableArrayListExtra<Skus>("list")
            var index = 0
            for (s in skus) {
                s?.stock = list?.get(index)?.stock
                // After buildSkus the snapshot holds the same objects, so this index write usually
                // touches an object just updated through skus.
                if (skuSnapshot.size > index) {
                    skuSnapshot[index]?.stock = list?.get(index)?.stock
                }
                index++
            }
            findViewById<TextView>(R.id.hint_stock).hint = ""
        } else if (requestCode == requestCodeSkuBarCode && resultCode == RESULT_OK) {
            val list = data?.getParcelableArrayListExtra<Skus>("list")
            var index = 0
            for (s in skus) {
                s?.articlenumber = list?.get(index)?.articlenumber
                s?.barcode = list?.get(index)?.barcode
                if (skuSnapshot.size > index) {
                    skuSnapshot[index]?.articlenumber = list?.get(index)?.articlenumber
                    skuSnapshot[index]?.barcode = list?.get(index)?.barcode
                }
                index++
            }
            // Codes are also matched by propstring, so each entry gets the right article number
            // and barcode even if the returned order differs.
            list?.forEach { l ->
                skus.forEach {
                    if (l?.propstring == it?.propstring) {
                        it?.articlenumber = l?.articlenumber
                        it?.barcode = l?.barcode
                    }
                }
                skuSnapshot.forEach {
                    if (l?.propstring == it?.propstring) {
                        it?.articlenumber = l?.articlenumber
                        it?.barcode = l?.barcode
                    }
                }
            }
        } else if (requestCode == requestCodeBarcode && resultCode == RESULT_OK) {
            // A scanned barcode longer than 20 characters is rejected and the field keeps its old
            // text.
            val scanCode = data?.getStringExtra("scan_code")
            if ((scanCode?.length ?: 0) > 20) {
                toast("商品条码长度不能超过20位字符")
                return
            }
            findViewById<EditTextField>(R.id.bar_code).setText("")
            findViewById<EditTextField>(R.id.bar_code).setText(scanCode)
            // Places the cursor after the scanned text.
            findViewById<EditTextField>(R.id.bar_code).setSelection(scanCode?.length ?: 0)
        } else if (requestCode == requestCodeNo && resultCode == RESULT_OK) {
            // Article numbers follow the same 20-character limit as barcodes.
            val scanCode = data?.getStringExtra("scan_code")
            if ((scanCode?.length ?: 0) > 20) {
                toast("商品货号长度不能超过20位字符")
                return
            }
            findViewById<EditTextField>(R.id.article_number).setText("")
            findViewById<EditTextField>(R.id.article_number).setText(scanCode)
            findViewById<EditTextField>(R.id.article_number).setSelection(scanCode?.length ?: 0)
        }
    }

    /**
     * 图片压缩后回调
     */
    private fun onPicturesCompressed(
        isSuccess: Boolean,
        outFiles: Array<out String>?,
        t: Throwable?,
    ) {
        // On failure nothing is added to the picture grid.
        if (!isSuccess) {
            toast("图片压缩失败")
            return
        }
        // A null output array adds nothing.
        val paths = outFiles?.toMutableList()
        if (paths != null) {
            pictureAdapter.addPictures(paths)
        }
    }

    private fun showSaveButton() {
        findViewById<AppCompatButton>(R.id.save_btn).visibility = View.VISIBLE
    }

    /**
     * Hides the save button while the keyboard is shown and brings it back 20 ms after it closes,
     * through a callback posted on the button itself.
     */
    override fun onKeyboardChange(isShow: Boolean, keyboardHeight: Int) {
        if (isShow) {
            findViewById<AppCompatButton>(R.id.save_btn).visibility = View.GONE
        } else {
            findViewById<AppCompatButton>(R.id.save_btn).postDelayed({
                // 延迟显示保存按钮
                showSaveButton()
            }, 20)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forward results to PermissionUtils
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionGranted(requestCode: Int, perms: MutableList<String>) {
        // Opens the image selector only for requestCodePermission and only when exactly two
        // permissions were granted; no slot position is passed on this path.
        if (requestCode == requestCodePermission && perms.size == 2) {
            openImageSelector(this, requestCodePicture)
        }
    }

    override fun onPermissionDenied(requestCode: Int, perms: MutableList<String>) {
        // A dialog appears only for permanently denied permissions; the picture request gets its
        // own message, and every other request code gets the scanning camera message.
        if (PermissionUtils.isPermanentlyDenied(this, perms)) {
            if (requestCode == requestCodePermission) {
                PermissionDialog.Builder(this)
                    .setTitle(getString(R.string.tips))
                    .setPositiveButton(getString(R.string.define))
                    .setNegativeButton(getString(R.string.cancel))
                    .setMessage(getString(R.string.upload_picture_needs_permission_refused))
                    .build().show()
            } else {
                PermissionDialog.Builder(this)
                    .setTitle(getString(R.string.tips))
                    .setPositiveButton(getString(R.string.define))
                    .setNegativeButton(getString(R.string.cancel))
                    .setMessage(getString(R.string.scanning_camera_permission_refused))
                    .build().show()
            }
        }
    }

    /**
     * A null message shows nothing.
     */
    override fun showSaveGoodsError(message: String?) {
        if (message != null) {
            toast(message)
        }
    }

    /**
     * Handles a successful save. Routing happens only when a goods code came back; without one the
     * screen stays open.
     */
    override fun showGoodsSaved(goodsCode: String?) {
        val cacheManager = CacheManager.getInstance(this)
        // Stores the category under the same per-user key that initData reads, so the next add
        // starts with it.
        cacheManager.put("category${findCurrentUser()?.userInfo?.userId}", categoryBean)
        // Posts an event so that subscribers can reload their goods lists.
        RxBus.getInstance().post("refresh_goods_list")
        // Saves started from purchase or the cash register show the follow-up dialog, and any
        // other source opens AddGoodsSuccessActivity and closes this screen.
        if (goodsCode != null) {
            if (addGoodsSource == "add_goods_from_purchase") {
                showPurchaseDialog(goodsCode)
            } else if (addGoodsSource == "add_goods_from_cash_register") {
                showPurchaseDialog(goodsCode)
            } else {
                startActivity<AddGoodsSuccessActivity>("goods_code" to goodsCode)
                finish()
            }
        }
    }

    /**
     * Request codes for onActivityResult and permissions. Codes 1, 3 and 11 are also used as
     * literals, so a new code must differ from all of them.
     */
    companion object {
        const val requestCodeInitStock = 7
        const val requestCodeSkuBarCode = 8
        const val requestCodePicture = 2
        const val requestCodePermission = 432
        const val requestCodeBarcode = 96
        const val requestCodeNo = 69
    }
}
