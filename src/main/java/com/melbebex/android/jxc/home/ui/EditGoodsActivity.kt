/*
 * Screen for editing an existing goods item, from loading its detail to saving the changes.
 * initData builds the views and asks the presenter for the detail, and onGoodsDetailLoaded hands
 * it to fillGoodsDetail, which fills the form, the picture grid, the property views and the SKU
 * lists. Results from the sub-screens for pictures, property values, SKU codes, custom category
 * and barcode scanning then update that shared state. submitGoods gathers the form, the properties
 * and the SKUs into one multipart request through the presenter, and onEditSuccess reacts to the
 * result. The property builders depend on inflaterViews and properties staying in the same order
 * as the children of the two property containers.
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
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import base.BaseActivity
import com.melbebex.jxc.library.rxbus.RxBus
import network.RequestParamsUtils
import com.melbebex.jxc.library.view.EditTextField
import com.melbebex.jxc.library.view.GridItemDecoration
import com.melbebex.jxc.library.view.KeyboardChangeListener
import com.melbebex.android.jxc.bean.home.GoodsDetailInfo
import com.melbebex.android.jxc.bean.home.GoodsPicture
import com.melbebex.android.jxc.bean.home.goods.CategoryBean
import com.melbebex.android.jxc.bean.home.goods.CategoryProperty
import com.melbebex.android.jxc.bean.home.goods.PropertyValue
import com.melbebex.android.jxc.bean.home.params.Property
import com.melbebex.android.jxc.bean.home.params.PropidsItem
import com.melbebex.android.jxc.bean.home.params.Skus
import com.melbebex.android.jxc.bean.home.params.SkusEdit
import com.melbebex.android.jxc.bean.home.params.ValueItem
import com.melbebex.android.jxc.common.click
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.android.jxc.common.cartesianProduct
import com.melbebex.android.jxc.common.openImageSelector
import com.melbebex.android.jxc.common.showHelpPopup
import com.melbebex.android.jxc.home.adapter.EditGoodsPictureAdapter
import com.melbebex.android.jxc.home.adapter.EditGoodsPictureAdapter.EditPictureClickType
import com.melbebex.android.jxc.home.adapter.PropertyAdapter
import app.goods.presenter.GoodsDetailPresenter
import app.goods.mvp.GoodsDetailView
import com.melbebex.android.jxc.main.ScanningActivity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zhihu.matisse.Matisse
import com.zxy.tiny.Tiny
import com.zxy.tiny.callback.FileBatchCallback
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions
import java.io.File
import com.melbebex.android.jxc.common.dropRefusedInput
import java.util.regex.Pattern

/**
 * Acts as the presenter's view, receives the EasyPermissions callbacks and is told by
 * KeyboardChangeListener when the soft keyboard opens or closes.
 */
class EditGoodsActivity : BaseActivity<GoodsDetailPresenter>(), GoodsDetailView, EasyPermissions.PermissionCallbacks,
    KeyboardChangeListener.KeyBoardListener{

    /**
     * Detail as loaded from the server. Submission reads its ids and codes from it, and compares
     * its picture list with the current pictures to find the ones to delete.
     */
    private var goodsDetail : GoodsDetailInfo?= null
    /**
     * Property views in the order they were inflated: the required views first, then the optional
     * ones. Code elsewhere reads these views by position, either directly or with the count of
     * required views added as an offset.
     */
    private var inflaterViews: MutableList<View> = ArrayList()
    /**
     * Required properties that got a view, followed by every optional property, in the order
     * parsed. Indexed in parallel with inflaterViews by the JSON builders.
     */
    private var properties: MutableList<Property> = ArrayList()
    /**
     * Set only by the custom category picker. When present, its code takes priority over the
     * loaded goodscatCode on submit.
     */
    private var customCategory: CategoryBean? = null
    /**
     * SKUs built from the current required property values, one per value combination. Stays empty
     * until buildSkus runs, which happens on demand.
     */
    private val skus: MutableList<Skus> = ArrayList()
    /**
     * Starts as the SKUs loaded from the server, and after every buildSkus holds the last built
     * list. Stock and codes are carried over from it when the combinations are rebuilt.
     */
    private val originalSkus: MutableList<Skus> = ArrayList()
    /**
     * SKU entries parsed from skuJson. Their goodsSkuCode, article number and barcode replace the
     * built values on submit wherever the propstring matches.
     */
    private val skuEdits: MutableList<SkusEdit> = ArrayList()
    /**
     * Assigned in initView. initView must therefore run before fillGoodsDetail or any picture
     * callback.
     */
    private lateinit var pictureAdapter: EditGoodsPictureAdapter

    override fun createPresenter(): GoodsDetailPresenter = GoodsDetailPresenter(this)

    override fun getLayoutId(): Int = R.layout.activity_edit_goods

    /**
     * Fills every form field from the loaded detail and rebuilds the property views and SKU state
     * from its string-encoded properties and skuJson. It only adds to the lists and never clears
     * them, so it is meant to run once per loaded detail.
     */
    @SuppressLint("InflateParams")
    fun fillGoodsDetail(info: GoodsDetailInfo) {

        // Pictures coming from the server carry no nativeImageUrl. Submission uses that to tell
        // them apart from newly picked local files.
        info.pictureList?.let {
            pictureAdapter.addPictures(it.toMutableList())
        }
        // Only propstring, article number, stock and barcode are kept. buildSkus later matches on
        // propstring to restore stock and codes.
        info.goodsSkuVOList?.forEach {
            originalSkus.add(Skus(propstring = it.propstring, articlenumber = it.articlenumber,
                stock = it.stock, barcode = it.barcode))
        }
        findViewById<TextView>(R.id.category_text).text = info.categoryName
        findViewById<EditTextField>(R.id.goods_name_text).setText(info.goodsName)
        findViewById<AppCompatTextView>(R.id.goods_code_text).text = info.articlenumber
        // Prices and stock limits fall back to "0" when the server sends null, so the
        // required-price check in submitGoods passes for untouched fields.
        findViewById<EditTextField>(R.id.purchase_price_edit).setText(info.costPrice?.toString()?:"0")
        findViewById<EditTextField>(R.id.sale_price_edit).setText(info.retailPrice?.toString()?:"0")
        findViewById<EditTextField>(R.id.goods_bar_code_edit).setText(info.barcode)
        findViewById<EditTextField>(R.id.goods_remarks_edit).setText(info.remarks)
        findViewById<EditTextField>(R.id.low_limit_edit).setText(info.lowerStock?.toString()?:"0")
        findViewById<EditTextField>(R.id.high_limit_edit).setText(info.upperStock?.toString()?:"0")

        findViewById<TextView>(R.id.custom_category_text).text = info.goodscatName
        //必填属性
        info.properties?.let {
            // Turns the server's unquoted notation into JSON by quoting each value and unquoting
            // embedded arrays; keys are left as they are. For example,
            // {propName:Color,value:[{propvName:Red}]} becomes
            // {propName:"Color",value:[{propvName:"Red"}]}. The ""-collapsing steps keep values
            // that were already quoted from being quoted twice.
            val json = it.replace(":", ":\"")
                .replace(":\"\"", ":\"")
                .replace(",", "\",")
                .replace("\"\",", "\",")
                .replace("}\",", "},")
                .replace("}", "\"}")
                .replace("\"\"}", "\"}")
                .replace("\"[", "[")
                .replace("]\"", "]")

            // value stays untyped here, so a JSON array arrives as a generic List. The "is List"
            // checks below depend on that.
            val list: List<Property> = Gson().fromJson(json, object : TypeToken<List<Property>>() {}.type)

            // This filter matches the one in the loop below, so properties holds exactly one entry
            // per required view, in the same order.
            properties.addAll(list.filter {
                (it.propInputType == 1 || it.propInputType == 3) && it.value is List<*>
            })

            // Required properties of input type 1 or 3 with a list value get a chip view in the
            // required container (type 2). Any other required property is dropped from the form
            // and from the submitted properties JSON.
            list.forEach { property ->
                if (property.propInputType == 1 || property.propInputType == 3) {
                    if (property.value is List<*>) {
                        addPropertyView(property, 2, info)
                    }
                }
            }
        }

        //可选属性
        info.otherproperties?.let {
            // Same quoting transformation as for the required properties above.
            val json = it.replace(":", ":\"")
                .replace(":\"\"", ":\"")
                .replace(",", "\",")
                .replace("\"\",", "\",")
                .replace("}\",", "},")
                .replace("}", "\"}")
                .replace("\"\"}", "\"}")
                .replace("\"[", "[")
                .replace("]\"", "]")

            val list: List<Property> = Gson().fromJson(json, object : TypeToken<List<Property>>() {}.type)

            // Every optional property is stored, whatever its type. buildOtherPropertiesJson finds
            // them by offsetting with the count of required views.
            properties.addAll(list)


            // Input type 2 is free text and gets an inline edit field. Any other type with a list
            // value gets a chip view in the optional container (type 1).
            list.forEach { property ->
                if (property.propInputType == 2) {
                    val view = LayoutInflater.from(this)
                        .inflate(R.layout.layout_add_goods_format_item_2, null)
                    // isMust == 1 marks the property with a star drawable before its name.
                    if (property.isMust == 1) {
                        view.findViewById<TextView>(
                            R.id.property_name_input).setCompoundDrawablesRelativeWithIntrinsicBounds(
                            getDrawable(R.mipmap.star_icon), null, null, null)
                    }
                    view.findViewById<TextView>(R.id.property_name_input).text = property.propName
                    // A null value shows as "--". That text is then sent back as the value on
                    // submit unless the user changes it.
                    view.findViewById<EditTextField>(R.id.property_value).setText((property.value?:"--").toString())
                    findViewById<LinearLayout>(R.id.layout_other).addView(view)
                    inflaterViews.add(view)
                } else {
                    if (property.value is List<*>) {
                        addPropertyView(property, 1, info)
                    }
                }
            }
        }

        //skus 规格
        info.skuJson?.let {
            // skuJson holds arrays as quoted strings with escaped quotes. Unquoting the arrays and
            // stripping every backslash makes it parseable, for example :"[{\"a\":1}]" becomes
            // :[{"a":1}].
            val json = it.replace(":\"[", ":[")
                .replace("]\"", "]")
                .replace("\\", "")

            // Parsed only once, here. The code-editing result later changes these entries in
            // place.
            val list: List<SkusEdit> = Gson().fromJson(
                json,
                object : TypeToken<List<SkusEdit>>() {}.type
            )
            skuEdits.addAll(list)
        }
    }

    /**
     * Puts the default right-side menu into the toolbar and turns its image into a help button
     * that shows a popup anchored on the image.
     */
    override fun initTitleBar() {
        super.initTitleBar()
        val rightMenuView = toolbar?.findViewById<ActionMenuView>(R.id.right_menu_view)

        //加载默认菜单
        menuInflater.inflate(R.menu.menu_tool_bar_right_image, rightMenuView?.menu)

        // Both safe calls skip the help button quietly if the toolbar or the menu view is missing.
        rightMenuView?.findViewById<ImageView>(R.id.right_image_view)?.let { imageView ->
            imageView.setImageResource(R.mipmap.title_help)
            imageView.click {
                showHelpPopup(
                    this@EditGoodsActivity,
                    imageView,
                    "帮助说明：货号/条码不填写时，系统将自动生成，货号填写后不可修改。"
                )
            }
        }
    }

    /**
     * Sends each sub-screen result by request code: 2 pictures, 3 property values, 8 SKU codes, 11
     * custom category, 96 scanned barcode. A cancelled result does nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            // Request code 2 is the one passed to openImageSelector.
            requestCode == 2 && resultCode == RESULT_OK -> {
                //pick picture callback
                val imagePaths = Matisse.obtainPathResult(data)
                //compressing picture files
                val options: Tiny.FileCompressOptions = Tiny.BatchFileCompressOptions()
                // Quality 80 for each compressed file. The callback then adds the compressed file
                // paths as local pictures.
                options.quality = 80
                val build = Tiny.getInstance().source(imagePaths.toTypedArray()).batchAsFile()
                build.withOptions(options)
                build.batchCompress(object : FileBatchCallback {
                    override fun callback(isSuccess: Boolean, files: Array<String>?, t: Throwable?) {
                        // On failure no picture is added and a toast is shown.
                        if (!isSuccess) {
                            toast("图片压缩失败")
                            return
                        }
                        val addList: MutableList<GoodsPicture> = ArrayList()
                        // Each compressed path becomes a GoodsPicture with only nativeImageUrl
                        // set, which later marks it for upload.
                        files?.asList()?.forEach {
                            addList.add(GoodsPicture(nativeImageUrl = it))
                        }
                        pictureAdapter.addPictures(addList)
                    }
                })
            }
            // The returned position is the index in inflaterViews that addPropertyView sent out,
            // so the new values go back to the same chip view.
            requestCode == 3 && RESULT_OK == resultCode -> {
                setPropertyValues(data?.getParcelableArrayListExtra("property"), data?.getIntExtra("position", -1))
                // Changing a property's values changes the combinations, so skus is rebuilt from
                // scratch. Earlier stock and codes are restored from originalSkus by propstring.
                skus.clear()
                buildSkus()
            }
            // Copies the edited article number and barcode into every list that holds a SKU with
            // the same propstring. skus and originalSkus may share objects after buildSkus, and
            // skuEdits is what submitGoods finally applies.
            requestCode == 8 && RESULT_OK == resultCode -> {
                val list: ArrayList<Skus>? = data?.getParcelableArrayListExtra("list")
                list?.forEach { editedSku ->
                    skus.forEach { sku ->
                        if (editedSku.propstring == sku.propstring) {
                            sku.articlenumber = editedSku.articlenumber
                            sku.barcode = editedSku.barcode
                        }
                    }
                    originalSkus.forEach { sku ->
                        if (editedSku.propstring == sku.propstring) {
                            sku.articlenumber = editedSku.articlenumber
                            sku.barcode = editedSku.barcode
                        }
                    }
                    skuEdits.forEach { sku ->
                        if (editedSku.propstring == sku.propstring) {
                            sku.articlenumber = editedSku.articlenumber
                            sku.barcode = editedSku.barcode
                        }
                    }
                }
            }

            // Stores the chosen category for submission and shows its name. A missing extra clears
            // both.
            requestCode == 11 && RESULT_OK == resultCode -> {
                customCategory = data?.getSerializableExtra("category") as CategoryBean?
                findViewById<TextView>(R.id.custom_category_text).text = customCategory?.goodsCategoryName
            }

            // Scanned codes longer than 20 characters are refused with a toast and leave the field
            // as it was.
            requestCode == 96 && RESULT_OK == resultCode -> {
                val content = data?.getStringExtra("scan_code")
                val goodsBarCode = content?:""
                if (goodsBarCode.length > 20) {
                    toast("商品条码长度不能超过20位字符")
                    return
                }
                findViewById<EditTextField>(R.id.goods_bar_code_edit).let {
                    // Clearing before setting the new text means the text watchers see a full
                    // replacement, and the cursor is then moved to the end.
                    it.setText("")
                    it.setText(goodsBarCode)
                    it.setSelection(content?.length?:0)
                }
            }
        }
    }

    /**
     * build stock and bar code sku param
     */
    private fun buildSkus() {
        // Collects the current values of each required property view, in container order, and
        // combines them into one Skus per combination, appending to skus. Callers clear skus
        // first, or call this only when it is empty.
        val values = ArrayList<List<PropertyValue>>()
        findViewById<LinearLayout>(R.id.size_stock_layout_content).let { layout ->
            for ((index, childIndex) in (0 until layout.childCount).withIndex()) {
                val view = inflaterViews[childIndex]
                val propertyAdapter = view.findViewById<RecyclerView>(R.id.recyclerViewPropertyValue).adapter as PropertyAdapter
                values.add(propertyAdapter.getValues())
            }
        }

        // A combination such as Red and S becomes a Skus with two propids and propstring "Red,S".
        // The values are joined with commas in combination order.
        for (propertyValue in values.cartesianProduct()) {
            val sku = Skus(mutableListOf(), "", stock = 0, articlenumber = "", barcode = "")
            for (propRecord in propertyValue) {
                (sku.propids as MutableList<PropidsItem>).add(PropidsItem(propRecord.propvName, propRecord.propvCode, propRecord.id, propRecord.propName))

                if (propertyValue.indexOf(propRecord) == 0){
                    sku.propstring += "${propRecord.propvName}"
                } else {
                    sku.propstring += ",${propRecord.propvName}"
                }
            }
            skus.add(sku)
        }
        //填充之前保存的stock、articlenumber和barcode
        if (originalSkus.isNotEmpty()) {
            // Restores stock, article number and barcode from the previous list for each
            // combination that still exists. New combinations keep stock 0 and empty codes.
            skus.forEach { newSku ->
                originalSkus.forEach { oldSku ->
                    if (newSku.propstring == oldSku.propstring) {
                        newSku.stock = oldSku.stock
                        newSku.articlenumber = oldSku.articlenumber
                        newSku.barcode = oldSku.barcode
                    }
                }
            }
        }
        if (originalSkus.isNotEmpty()) {
            originalSkus.clear()
        }
        // After this, originalSkus holds the same Skus objects as skus, so a later rebuild carries
        // over whatever was set on them.
        originalSkus.addAll(skus)
    }

    /**
     * submit goods
     */
    private fun submitGoods() {
        // The values are trimmed before validation, so a name of spaces only counts as empty.
        val goodsName = findViewById<EditTextField>(R.id.goods_name_text).text.toString().trim()//商品名称
        val puchasePrice = findViewById<EditTextField>(R.id.purchase_price_edit).text.toString().trim()//进价
        val salePrice = findViewById<EditTextField>(R.id.sale_price_edit).text.toString().trim()//售价
        val highStock = findViewById<EditTextField>(R.id.high_limit_edit).text.toString().trim()//库存上限
        val lowStock = findViewById<EditTextField>(R.id.low_limit_edit).text.toString().trim()//库存下限

        // Checks stop at the first failure with a toast: name present, name at least 2 characters,
        // both prices present, lower stock limit not above upper. For example, lower 10 with upper
        // 5 is refused.
        if (goodsName.isEmpty()) {
            toast("商品名称不能为空")
            return
        }
        if (goodsName.length < 2) {
            toast("商品名称不能少于两个字符")
            return
        }
        if (puchasePrice.isEmpty() || salePrice.isEmpty()) {
            toast("价格必填，不能为空")
            return
        }
        // The limits are compared only when both are filled in. An empty limit is sent as an empty
        // string.
        if (highStock.isNotEmpty() && lowStock.isNotEmpty() && lowStock.toInt() > highStock.toInt()) {
            toast("库存下限不能大于库存上限")
            return
        }

        // If the user never opened a property or SKU screen, the SKUs are built here so the
        // request still contains every combination.
        if (skus.isEmpty()) {
            buildSkus()
        }

        val skuEditList: MutableList<SkusEdit> = ArrayList()
        // Each built SKU is converted to the submit shape. A loaded entry with the same propstring
        // then supplies its goodsSkuCode, article number and barcode, which take priority over the
        // built values.
        for (sku in skus) {
            val skuEdit =
                SkusEdit(sku.propids, sku.propstring, sku.articlenumber, sku.barcode)
            skuEditList.add(skuEdit)
            for (loadedSkuEdit in skuEdits) {
                if (skuEdit.propstring == loadedSkuEdit.propstring) {
                    skuEdit.goodsSkuCode = loadedSkuEdit.goodsSkuCode
                    skuEdit.articlenumber = loadedSkuEdit.articlenumber
                    skuEdit.barcode = loadedSkuEdit.barcode
                }
            }
        }

        // The ids and codes come from the loaded detail and are null if it never loaded. The
        // editable fields come from the views.
        val params = mutableMapOf<String, Any?>()
        params["id"] = goodsDetail?.id
        params["goodsCode"] = goodsDetail?.goodsCode
        params["categoryCode"] = goodsDetail?.categoryCode
        // A newly chosen custom category wins. Otherwise the category loaded with the goods is
        // kept.
        params["goodscatCode"] = customCategory?.goodsCategoryCode?:goodsDetail?.goodscatCode
        params["goodsName"] = goodsName
        params["articlenumber"] = findViewById<AppCompatTextView>(R.id.goods_code_text).text.toString().trim()
        params["costPrice"] = puchasePrice
        params["retailPrice"] = salePrice
        params["barcode"] = findViewById<EditTextField>(R.id.goods_bar_code_edit).text.toString().trim()
        params["upperStock"] = highStock
        params["lowerStock"] = lowStock
        params["remarks"] = findViewById<EditTextField>(R.id.goods_remarks_edit).text.toString().trim()
        params["properties"] = buildPropertiesJson()
        params["otherproperties"] = buildOtherPropertiesJson()
        params["skus"] = Gson().toJson(skuEditList)
        val currentPictures = pictureAdapter.pictureList
        // Server pictures that no longer appear in the adapter are sent as a comma-separated list
        // of picCodes. A null picCode gives an empty entry, and an empty string is sent when the
        // goods never loaded.
        val delPics = goodsDetail?.pictureList?.filter { !currentPictures.contains(it) }
        params["delPicCodes"] = delPics?.joinToString(",") { it.picCode?:""}?:""

        // Only pictures with a local path are uploaded as files. Pictures still on the server are
        // kept unless they are listed for deletion.
        val paths = mutableListOf<String>()
        currentPictures.forEach { picture ->
            if (!picture.nativeImageUrl.isNullOrEmpty()) {
                paths.add(picture.nativeImageUrl.orEmpty())
            }
        }
        val pictures = arrayOfNulls<File>(paths.size)
        paths.forEach { path ->
            pictures[paths.indexOf(path)] = File(path)
        }
        params["multipartFile"] = pictures
        // The whole map, files included, is turned into request bodies and handed to the
        // presenter. The outcome comes back through onEditSuccess, showError or showMessage.
        val mutableMap = RequestParamsUtils.toRequestBodyMap(params)
        presenter?.saveGoods(mutableMap)
    }

    /**
     * build json string for other properties
     */
    private fun buildOtherPropertiesJson(): String {
        // Builds one Property per child of the optional container, which is then serialized to
        // JSON.
        val list = mutableListOf<Property>()
        for ((index, key) in (0 until findViewById<LinearLayout>(R.id.layout_other).childCount).withIndex()) {
            // Optional properties sit in properties right after the required ones, so the index is
            // shifted by the number of required views; properties holds only the required entries
            // that produced a view.
            val property = properties[findViewById<LinearLayout>(R.id.size_stock_layout_content).childCount + key]
            // Input types 1 and 3 take their values from the chip adapter. Any other type takes
            // the free text typed into property_value.
            if (property.propInputType == 1 || property.propInputType == 3) {
                // A chip property sends a list of ValueItem taken from the adapter's current
                // values, not from the loaded value.
                val newProperty = Property(property.isMust, property.propInputType, property.propName, mutableListOf<ValueItem>(), property.propCode)
                val view = inflaterViews[findViewById<LinearLayout>(R.id.size_stock_layout_content).childCount + index]
                val propertyAdapter = view.findViewById<RecyclerView>(R.id.recyclerViewPropertyValue).adapter as PropertyAdapter

                for (record in propertyAdapter.getValues()) {
                    (newProperty.value as MutableList<ValueItem>).add(
                        ValueItem(
                            record.propvName, record.propvCode, record.id, record.propName
                        )
                    )
                }
                list.add(newProperty)
            } else {
                // A free-text property sends the trimmed text of its edit field as a plain string
                // value.
                val view = inflaterViews[findViewById<LinearLayout>(R.id.size_stock_layout_content).childCount + index]
                val value = view.findViewById<EditTextField>(R.id.property_value).text.toString().trim()
                list.add(Property(property.isMust, property.propInputType, property.propName, value, property.propCode))
            }
        }
        return Gson().toJson(list)
    }

    /**
     * build json string for must properties
     */
    private fun buildPropertiesJson(): String {
        // Builds one Property per required view, each with the ValueItems currently held by its
        // chip adapter, and serializes the list.
        val list = mutableListOf<Property>()
        for ((index, key) in (0 until findViewById<LinearLayout>(R.id.size_stock_layout_content).childCount).withIndex()) {
            // properties and inflaterViews both start with the required entries in container
            // order, so the same index fits both.
            val property = properties[key]
            val newProperty = Property(property.isMust, property.propInputType, property.propName, mutableListOf<ValueItem>(), property.propCode)
            val view = inflaterViews[index]
            val propertyAdapter = view.findViewById<RecyclerView>(R.id.recyclerViewPropertyValue).adapter as PropertyAdapter

            for (record in propertyAdapter.getValues()) {
                (newProperty.value as MutableList<ValueItem>).add(
                    ValueItem(
                        record.propvName, record.propvCode, record.id, record.propName
                    )
                )
            }
            list.add(newProperty)
        }
        return Gson().toJson(list)
    }

    private fun initView() {
        titleView?.setText("编辑商品")

        // Pictures show three per row. The adapter callback receives the tapped position, the
        // click type and the number of pictures that may still be added.
        val layoutManager = GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.picture_recycler).layoutManager = layoutManager
        pictureAdapter = EditGoodsPictureAdapter(this) { position, type, surplus ->
            when (type) {
                EditPictureClickType.ITEM -> {
                    // The preview gets the local path for picked pictures, or the picUrl placed
                    // after a fixed base address for server pictures, in adapter order.
                    val paths = mutableListOf<String>()
                    pictureAdapter.pictureList.forEach { picture ->
                        var url = picture.nativeImageUrl

                        if (url.isNullOrEmpty()) {
                            url = "https://api.shop.example//img${picture.picUrl}"
                        }
                        paths.add(url)
                    }
                    //preview photo
                    startActivity<PhotoViewerActivity>(
                        "photo_viewer_position" to position,
                        "photo_list" to paths
                    )
                }
                EditPictureClickType.ADD -> {
                    // A null remaining count is passed as 0.
                    checkPermissionAndPickPictures(surplus ?: 0)
                }
            }
        }
        findViewById<RecyclerView>(R.id.picture_recycler).adapter = pictureAdapter

        //设置规格条码
        findViewById<LinearLayout>(R.id.goods_sku_layout)
            .clickWithTrigger {
                // The SKU code screen gets copies of skus and skuEdits as its two lists. Its
                // result comes back under request code 8.
                if (skus.isEmpty()) {
                    buildSkus()
                }
                val list = ArrayList<Skus>()
                list.addAll(skus)

                val skuList = ArrayList<SkusEdit>()
                skuList.addAll(skuEdits)

                startActivityForResult<SettingSkuBarCodeActivity>(
                    8, "list" to list, "default_list" to skuList
                )
            }

        //自定义分类
        findViewById<LinearLayout>(R.id.custom_category_layout)
            .clickWithTrigger {
                startActivityForResult<SelectCustomCategoryActivity>(11)
            }

        //点击保存按钮
        findViewById<AppCompatButton>(R.id.save_btn)
            .clickWithTrigger {
                submitGoods()
            }

        //触发扫描
        findViewById<AppCompatImageButton>(R.id.goods_bar_code_scan)
            .clickWithTrigger {
                // Code 321 is used for the camera request, so a permanent denial falls into the
                // camera branch of onPermissionsDenied.
                if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
                    // already have camera permission
                    startActivityForResult<ScanningActivity>(96)
                } else {
                    // need camera permission
                    EasyPermissions.requestPermissions(
                        this,
                        getString(R.string.scanning_need_camera_permission),
                        321, Manifest.permission.CAMERA
                    )
                }
            }
        // Both price fields get the same input rule. The rule is checked after each change.
        findViewById<EditTextField>(R.id.purchase_price_edit).addTextChangedListener(PurchasePriceWatcher())
        findViewById<EditTextField>(R.id.sale_price_edit).addTextChangedListener(SalePriceWatcher())
    }

    /**
     * Limits what can be typed in the purchase price field by removing whatever input makes the
     * text stop matching the price pattern.
     */
    class PurchasePriceWatcher : TextWatcher {
        /**
         * Filled by onTextChanged with the position and length of the latest insertion, and read
         * in afterTextChanged to remove exactly those characters.
         */
        private var editStart = 0
        private var editCount = 0

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            return
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            editStart = start
            editCount = count
        }

        override fun afterTextChanged(s: Editable?) {
            s ?: return
            if (s.isEmpty()) {
                return
            }
            // At most 6 integer digits and 2 decimals: "123456.78" passes. A mismatch loses the
            // characters just inserted, or the last character when nothing was inserted, so a "4"
            // typed after "1.23" or a "5" typed into "12.34" is dropped. Changing s here calls
            // afterTextChanged again, which checks the shorter text until it matches or is empty.
            val regex = "^\\d{1,6}([.]\\d{0,2})?$"
            val p = Pattern.compile(regex)
            val m = p.matcher(s.toString())
            if (!m.matches() && s.isNotEmpty()) {
                s.dropRefusedInput(editStart, editCount)
            }
        }
    }

    /**
     * Limits what can be typed in the sale price field in the same way as PurchasePriceWatcher.
     */
    class SalePriceWatcher : TextWatcher {
        private var editStart = 0
        private var editCount = 0

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            return
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            editStart = start
            editCount = count
        }

        override fun afterTextChanged(s: Editable?) {
            s ?: return
            if (s.isEmpty()) {
                return
            }
            // Same rule as the purchase price: up to 6 integer digits and 2 decimals, a mismatch
            // losing the characters just inserted.
            val regex = "^\\d{1,6}([.]\\d{0,2})?$"
            val p = Pattern.compile(regex)
            val m = p.matcher(s.toString())
            if (!m.matches() && s.isNotEmpty()) {
                s.dropRefusedInput(editStart, editCount)
            }
        }
    }

    /**
     * The save button is hidden while the keyboard is open.
     */
    override fun onKeyboardChange(isKeyboardShown: Boolean, keyboardHeight: Int) {
        if (isKeyboardShown) {
            findViewById<AppCompatButton>(R.id.save_btn).visibility = View.GONE
        } else {
            // It is shown again only after a 20 ms delay once the keyboard closes.
            findViewById<AppCompatButton>(R.id.save_btn).postDelayed({
                findViewById<AppCompatButton>(R.id.save_btn).visibility = View.VISIBLE
            }, 20)
        }
    }

    /**
     * Registers the keyboard listener, builds the views, then requests the detail for the
     * goods_code extra. initView must come first because fillGoodsDetail uses pictureAdapter.
     */
    override fun initData(savedInstanceState: Bundle?) {
        KeyboardChangeListener(this).setKeyBoardListener(this)

        val goodsCode = intent.getStringExtra("goods_code")
        initView()
        loadGoodsDetail(goodsCode)
    }

    /**
     * Passes the system result to EasyPermissions, which calls onPermissionsGranted or
     * onPermissionsDenied on this activity.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * Runs only with a non-null goods code. It posts a refresh event for the goods list, opens the
     * detail screen for that code and closes this editor.
     */
    override fun onEditSuccess(goodsCode: String?) {
        if (goodsCode != null) {
            toast("编辑成功")
            //刷新商品列表
            RxBus.getInstance().post("refresh_goods_list")
            startActivity<GoodsDetailActivity>("goods_code" to goodsCode)
            this@EditGoodsActivity.finish()
        }
    }

    /**
     * Sends the goods code to the presenter. The answer arrives in onGoodsDetailLoaded.
     */
    private fun loadGoodsDetail(goodsCode: String?) {
        val params = mutableMapOf<String, Any?>()
        params["goodsCode"] = goodsCode

        presenter?.queryGoodsDetail(params)
    }

    /**
     * Null messages are ignored. Otherwise the text is shown as a toast.
     */
    override fun showError(msg: String?) {
        if (msg != null) {
            toast(msg)
        }
    }

    override fun showMessage(msg: String?) {
        if (msg != null) {
            toast(msg)
        }
    }

    /**
     * Left empty, so no loading indicator is hidden here.
     */
    override fun hideLoading() {
    }

    /**
     * Returning null gives BaseActivity no view to use for load states.
     */
    override fun getLoadSirView(): View? = null

    /**
     * Inflates a chip view for a property with a list value. type 2 puts it in the required
     * container and any other type in the optional one. It fills the view with the existing
     * values, adds it to inflaterViews, and wires its row to the value picker.
     */
    @SuppressLint("InflateParams")
    private fun addPropertyView(property: Property, type: Int, info: GoodsDetailInfo) {
        val view = LayoutInflater.from(this)
            .inflate(R.layout.layout_add_goods_format_item_1_3, null)

        if (property.value is List<*>) {
            // The serialize-then-parse step turns the untyped list from the first parse into typed
            // ValueItem objects.
            val list: List<ValueItem> =
                Gson().fromJson(Gson().toJson(property.value), object : TypeToken<List<ValueItem>>() {}.type)

            if (property.isMust == 1) {
                view.findViewById<TextView>(R.id.property_name).setCompoundDrawablesRelativeWithIntrinsicBounds(
                    getDrawable(R.mipmap.star_icon), null, null, null)
            }
            view.findViewById<TextView>(R.id.property_name).text = property.propName

            view.findViewById<RecyclerView>(R.id.recyclerViewPropertyValue).apply {
                layoutManager = GridLayoutManager(this@EditGoodsActivity, 4)
            }
            val propertyAdapter = PropertyAdapter(this).also {
                view.findViewById<RecyclerView>(R.id.recyclerViewPropertyValue).adapter = it
            }

            // Which container the view lands in decides its position in the child counts that the
            // JSON and SKU builders use as offsets.
            if (type == 2) {
                findViewById<LinearLayout>(R.id.size_stock_layout_content).addView(view)
            } else {
                findViewById<LinearLayout>(R.id.layout_other).addView(view)
            }

            //添加分隔线
            if (view.findViewById<RecyclerView>(R.id.recyclerViewPropertyValue).itemDecorationCount == 0) {
                // Checking the decoration count first keeps this spacing from being added twice.
                val decotrator = GridItemDecoration.Builder(this)
                    .setHorizontalSpan(R.dimen.dp5)
                    .setVerticalSpan(R.dimen.dp5)
                    .setColorResource(R.color.white)
                    .setShowLastLine(false)
                    .build()
                view.findViewById<RecyclerView>(R.id.recyclerViewPropertyValue).addItemDecoration(decotrator)
            }
            // The view's index in this list becomes the "position" extra. The result for request
            // code 3 uses it to find the view again.
            inflaterViews.add(view)

            val arrayList: ArrayList<PropertyValue> = ArrayList()
            list.forEach { record ->
                arrayList.add(
                    PropertyValue(
                        propName = record.propName,
                        propvCode = record.propvCode,
                        propvName = record.propvName,
                        id = record.id
                    )
                )
            }
            // Views with at least one value get 15 dp of bottom padding under the chips.
            propertyAdapter.setValues(arrayList)

            if (arrayList.isNotEmpty()) {
                view.findViewById<RecyclerView>(R.id.recyclerViewPropertyValue).setPadding(
                    0,
                    0,
                    0,
                    dip(15)
                )
            }

            // Opens the value picker with the goods' category codes and this property's name and
            // code, plus "addBoo" (true for required views), this view's position and its current
            // values.
            view.findViewById<LinearLayout>(R.id.format_layout)
                .clickWithTrigger {
                    startActivityForResult<SelectGoodsPropertyActivity>(
                        3,
                        "property" to info.run {
                            CategoryProperty(
                                categoryCode = this.categoryCode,
                                industryCategoryCode = this.industryCategoryCode,
                                propName = property.propName,
                                propCode = property.propCode
                            )
                        },
                        "addBoo" to (type == 2),
                        "position" to inflaterViews.indexOf(view),
                        "selected" to (view.findViewById<RecyclerView>(
                            R.id.recyclerViewPropertyValue).adapter as PropertyAdapter).getValues() as ArrayList<PropertyValue>
                    )
                }
        }
    }

    /**
     * @param list -> a list of property value
     * @param position -> index of add property view
     */
    private fun setPropertyValues(list: ArrayList<PropertyValue>?, position: Int?) {
        // Returns without doing anything when the list or position is missing, or when the
        // position is -1, the default used for a missing extra.
        list ?: return
        position ?: return

        if (position == -1) {
            return
        }
        // A fresh 4-column layout manager is set each time values come back.
        val layoutManager = GridLayoutManager(this, 4)
        val view = inflaterViews[position]
        view.findViewById<RecyclerView>(R.id.recyclerViewPropertyValue).layoutManager = layoutManager

        // The padding and spacing decoration are added only the first time, for views that had no
        // decoration yet.
        if (view.findViewById<RecyclerView>(R.id.recyclerViewPropertyValue).itemDecorationCount == 0) {
            view.findViewById<RecyclerView>(R.id.recyclerViewPropertyValue).setPadding(
                0,
                0,
                0,
                dip(15)
            )

            val itemDecoration = GridItemDecoration.Builder(this@EditGoodsActivity)
                .setHorizontalSpan(R.dimen.dp5)
                .setVerticalSpan(R.dimen.dp5)
                .setColorResource(R.color.white)
                .setShowLastLine(false)
                .build()
            view.findViewById<RecyclerView>(
                R.id.recyclerViewPropertyValue).addItemDecoration(itemDecoration)
        }

        // Replaces the view's values entirely. Callers rebuild the SKUs afterwards.
        val adapter = view.findViewById<RecyclerView>(R.id.recyclerViewPropertyValue).adapter as PropertyAdapter
        adapter.setValues(list)
    }


    /**
     * Nothing happens when permission is granted, so the user has to tap again to pick or scan.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {

    }

    /**
     * Only permanent denials show the settings dialog. Code 432 gets the picture-upload rationale,
     * and every other code, such as the camera code 321, gets the scanning rationale.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {//是否已禁止权限
            if (requestCode == 432) {
                AppSettingsDialog.Builder(this).apply {
                    setTitle(getString(R.string.tips))
                    setPositiveButton(getString(R.string.define))
                    setNegativeButton(getString(R.string.cancel))
                    setRationale(getString(R.string.upload_picture_needs_permission_refused))
                }.build().show()
            } else {
                AppSettingsDialog.Builder(this).apply {
                    setTitle(getString(R.string.tips))
                    setPositiveButton(getString(R.string.define))
                    setNegativeButton(getString(R.string.cancel))
                    setRationale(getString(R.string.scanning_camera_permission_refused))
                }.build().show()
            }
        }
    }

    //upload permission
    private fun checkPermissionAndPickPictures(remain: Int) {
        // All three permissions must already be granted to open the selector under request code 2,
        // limited to the remaining picture count. Otherwise they are requested together under code
        // 432.
        if (EasyPermissions.hasPermissions(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
            )
        ) {
            //pick pictures
            openImageSelector(this, 2, remain)
        } else {
            //request permission
            EasyPermissions.requestPermissions(
                this,
                getString(R.string.upload_picture_needs_permission),
                432,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
            )
        }
    }

    /**
     * A null detail shows a toast and leaves the form empty. A non-null one is stored before
     * fillGoodsDetail so submitGoods can read its ids.
     */
    override fun onGoodsDetailLoaded(goodsDetailInfo: GoodsDetailInfo?) {
        goodsDetailInfo?.let {
            this.goodsDetail = it
            fillGoodsDetail(goodsDetailInfo)
        } ?: toast("查询商品不存在")
    }

}
