/*
 * Builds and submits a new goods record: name, prices, stock limits, pictures, a category and the
 * properties that category defines. When a category is picked, or read from the per-user cache at
 * start, the presenter is asked for its properties. onPropertiesLoaded then inflates one row per
 * property into propertyViews, in the same order as categoryProperties, and later methods reach a
 * property's row through that shared index. Spec rows (propType 2) are combined by buildSkus into
 * skus, while savedSkus keeps the previous build so that stock, article number and barcode entered
 * in the setting screens survive a change of selection. saveGoods validates the form, serialises
 * the properties and skus with Gson and hands the request to the presenter; onSaveSuccess then
 * picks the next screen from the "add_goods" source extra.
 */
package com.melbebex.jxcapp.jxc.home.ui

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.ActionMenuView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.melbebex.android.jxc.R
import com.melbebex.jxc.library.base.BaseActivity
import com.melbebex.jxc.library.rxbus.RxBus
import com.melbebex.jxc.library.util.DataCache
import com.melbebex.jxc.library.util.RequestParams
import com.melbebex.jxc.library.view.EditTextField
import com.melbebex.jxc.library.view.GridItemDecoration
import com.melbebex.jxc.library.view.KeyboardChangeListener
import com.melbebex.jxcapp.jxc.bean.home.goods.CategoryBean
import com.melbebex.jxcapp.jxc.bean.home.goods.CategoryProperty
import com.melbebex.jxcapp.jxc.bean.home.goods.PropertyValue
import com.melbebex.jxcapp.jxc.bean.home.params.Property
import com.melbebex.jxcapp.jxc.bean.home.params.PropidsItem
import com.melbebex.jxcapp.jxc.bean.home.params.Skus
import com.melbebex.jxcapp.jxc.bean.home.params.ValueItem
import com.melbebex.jxcapp.jxc.common.cartesianProduct
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import com.melbebex.jxcapp.jxc.common.click
import com.melbebex.jxcapp.jxc.common.findCurrentUser
import com.melbebex.jxcapp.jxc.common.openImageSelector
import com.melbebex.jxcapp.jxc.common.showHelpPopup
import com.melbebex.jxcapp.jxc.home.adapter.GoodsPictureAdapter
import com.melbebex.jxcapp.jxc.home.adapter.PropertyAdapter
import com.melbebex.jxcapp.jxc.home.presenter.AddGoodsPresenter
import com.melbebex.jxcapp.jxc.home.view.PurchaseView
import com.melbebex.jxcapp.jxc.main.MainActivity
import com.melbebex.jxcapp.jxc.main.ScanningActivity
import com.melbebex.jxcapp.jxc.stock.purchase.ui.PurchaseActivity
import com.google.gson.Gson
import com.zxy.tiny.Tiny

import e.q.a.b.f_2
import kotlinx.android.synthetic.main.activity_add_goods.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

import java.io.File

/**
 * 新增商品
 */
class AddGoodsActivity : BaseActivity<AddGoodsPresenter>(), PurchaseView,
    EasyPermissions.PermissionCallbacks, KeyboardChangeListener.KeyBoardListener {
    /**
     * Created in initView, which initData calls, so it is set before any picture result or save
     * reads it.
     */
    private lateinit var pictureAdapter: GoodsPictureAdapter

    /**
     * The platform category: it drives the property request, is cached per user as the default
     * after a successful save, and is read back from that cache on the next start.
     */
    private var category: CategoryBean? = null

    /**
     * The shop-defined category picked under request 11; only its code is sent on save.
     */
    private var customCategory: CategoryBean? = null

    // 商品添加来源
    private var addGoodsSource: String? = null

    //选中的规格属性
    private val skus = mutableListOf<Skus?>()

    /**
     * After each buildSkus this holds the same Skus objects as skus. Because skus is cleared and
     * rebuilt on every property change, matching by propstring here carries stock, article number
     * and barcode over to the new objects.
     */
    private val savedSkus = mutableListOf<Skus?>()

    // 分类下的属性列表
    private var categoryProperties = mutableListOf<CategoryProperty?>()

    /**
     * Holds one inflated row per rendered property, appended in categoryProperties order, so a
     * property's index in categoryProperties is also the index of its row here.
     */
    private val propertyViews = mutableListOf<View>()

    // 传入的货号
    private var articleNumber: String? = null

    /**
     * Listeners are wired in initView instead.
     */
    override fun initListeners() {
    }

    /**
     * Reads the source and article-number extras, registers for keyboard changes and builds the
     * views. If a default category is cached for the current user, it shows that category and
     * loads its properties.
     */
    override fun initData(bundle: Bundle?) {
        addGoodsSource = intent.getStringExtra("add_goods")
        articleNumber = intent.getStringExtra("article_number")
        // A passed-in article number fills both the article number field and the barcode field
        // with the same value.
        if (articleNumber != null) {
            goods_code_edit.setText(articleNumber)
            goods_bar_code_edit.setText(articleNumber)//同步条码
        }
        // This activity becomes the listener, so onKeyboardChange toggles the save button.
        KeyboardChangeListener(this).setKeyBoardListener(this)
        // Creates pictureAdapter and wires every click and text listener of the form.
        initView()
        // 读取默认商品分类
        category = DataCache.getInstance(this)["category${findCurrentUser()?.userInfo?.userId}"] as CategoryBean?
        category?.let {
            category_text.text = category?.categoryName
            requestCategoryProperties()
        }
    }

    /**
     * 初始化右图标
     */
    override fun initTitleBar() {
        super.initTitleBar()
        // Inflates the right-hand menu into the toolbar's ActionMenuView and turns its image into
        // a help button. Every lookup is null-safe, so if the toolbar or menu view is missing, no
        // button is shown.
        val rightMenuView = getToolbar()?.findViewById<ActionMenuView>(R.id.right_menu_view)
        menuInflater.inflate(R.menu.menu_tool_bar_right_image, rightMenuView?.menu)
        val tvConfirm: ImageView? = rightMenuView?.findViewById(R.id.right_image_view)
        tvConfirm?.setImageResource(R.mipmap.title_help)
        // Tapping the image shows the help popup anchored on it.
        tvConfirm?.click {
            showHelpPopup(
                this@AddGoodsActivity,
                tvConfirm,
                "帮助说明：货号/条码不填写时，系统将自动生成，货号填写后不可修改。"
            )
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_add_goods
    }

    override fun createPresenter(): AddGoodsPresenter {
        // The presenter receives this activity as its view.
        return AddGoodsPresenter(this)
    }

    /**
     * 将属性分配到基本信息或分类特有信息处
     */
    override fun onPropertiesLoaded(properties: List<CategoryProperty?>?) {
        // A category without properties clears the previous category's ones.
        categoryProperties = (properties ?: arrayListOf()) as MutableList<CategoryProperty?>
        // Rebuilds every property row and also clears skus, so SKUs built for the previous
        // category are dropped.
        renderProperties(categoryProperties)
    }


    /**
     * 商品保存成功
     */
    override fun onSaveSuccess(goodsCode: String?) {
        // 商品分类设置为默认商品分类
        DataCache.getInstance(this@AddGoodsActivity).put("category${findCurrentUser()?.userInfo?.userId}", category)
        // Posts an event so that RxBus subscribers can refresh their goods lists.
        RxBus.bus().post("refresh_goods_list")
        // If the code is null, nothing below runs and the activity stays open.
        goodsCode?.run {
            // The purchase and cash-register sources show the dialog and return, leaving it to the
            // dialog's buttons to finish the activity. Any other source opens the success screen
            // and finishes here.
            when (addGoodsSource) {
                "add_goods_from_purchase" -> {
                    //从进货单添加，保存成功后展示弹窗
                    showPurchaseDialog(goodsCode)
                    return
                }
                "add_goods_from_cash_register" -> {
                    //收银界面添加商品
                    showPurchaseDialog(goodsCode)
                    return
                }
                else -> startActivity<AddGoodsSuccessActivity>("goods_code" to goodsCode)
            }
            finish()
        }
    }

    /**
     * A non-cancelable dialog that offers to add another goods item or to use the saved one right
     * away. Both buttons dismiss it and finish this activity, so the user must choose one.
     */
    @SuppressLint("InflateParams")
    private fun showPurchaseDialog(goodsCode: String) {
        val contentView =
            LayoutInflater.from(this).inflate(R.layout.dialog_purchase_add_goods, null)

        val mDialog = AlertDialog.Builder(this)
            .setView(contentView)
            .setCancelable(false)
            .create()
        mDialog.show()

        // When opened from the cash register, the stock_now button reads 加入订单 instead of the
        // layout's text.
        if ("add_goods_from_cash_register" == addGoodsSource) {
            // 从收银界面添加
            contentView.run {
                this.findViewById<TextView>(R.id.stock_now).text = "加入订单"
            }
        }

        contentView.run {
            // Starts a fresh AddGoodsActivity with the same source, so the next save again ends in
            // this dialog; for any other source the button only finishes.
            this.findViewById<TextView>(R.id.go_on_add).clickWithTrigger {
                mDialog.dismiss()
                when (addGoodsSource) {
                    "add_goods_from_cash_register" -> {
                        startActivity<AddGoodsActivity>("add_goods" to "add_goods_from_cash_register")
                    }
                    "add_goods_from_purchase" -> {
                        startActivity<AddGoodsActivity>("add_goods" to "add_goods_from_purchase")
                    }
                }
                finish()
            }
            // From the cash register it opens MainActivity with copy=1 and posts
            // "goods_code|<code>" on RxBus, for example "goods_code|A001". From a purchase order
            // it opens PurchaseActivity with the code as an extra.
            this.findViewById<TextView>(R.id.stock_now).clickWithTrigger {
                mDialog.dismiss()
                when (addGoodsSource) {
                    "add_goods_from_cash_register" -> {
                        startActivity<MainActivity>("copy" to 1)
                        RxBus.bus().post("goods_code|$goodsCode")
                    }
                    "add_goods_from_purchase" -> {
                        startActivity<PurchaseActivity>("goods_code" to goodsCode)
                    }
                }
                finish()
            }
        }
    }


    /**
     * 处理选择图片、分类、属性、库存、货号条码及扫码的返回结果
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every branch requires RESULT_OK. The request code shows which screen answered and
        // matches the codes this class passes to startActivityForResult and openImageSelector.
        super.onActivityResult(requestCode, resultCode, data)

        // The picked images (request 2) are passed to Tiny with the options set here. The file
        // paths the callback returns in outfile are appended to the picture grid, and a null
        // outfile adds nothing.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            val images = e.p.a.a_2.a(data)
            val options = Tiny.a_2()
            options.e = 80
            val compressEngine = Tiny.getInstance().source(*images.toTypedArray()).a()
            compressEngine.a(options)
            compressEngine.a(object : f_2 {
                override fun a(isSuccess: Boolean, outfile: Array<String>?, t: Throwable?) {
                    outfile?.toList()?.run {
                        pictureAdapter.addPictures(this)
                    }
                }
            })
        } else if (requestCode == 1 && resultCode == RESULT_OK) {
            // 选择商品分类
            category = data?.getSerializableExtra("category") as CategoryBean?
            category_text.text = category?.categoryName
            // A new category reloads its properties, which re-renders every property row.
            requestCategoryProperties()
        } else if (requestCode == 11 && resultCode == RESULT_OK) {
            // 选择自定义分类
            customCategory = data?.getSerializableExtra("category") as CategoryBean?
            custom_category_text.text = customCategory?.goodsCategoryName
        } else if (requestCode == 3 && resultCode == RESULT_OK) {
            // 选择属性
            val goodsPropertyValues = data?.getParcelableArrayListExtra<PropertyValue>("property")
            // -1 marks a missing position, and updatePropertyValues ignores it.
            val position = data?.getIntExtra("position", -1)
            updatePropertyValues(goodsPropertyValues, position)

            // The spec values changed, so the combinations are rebuilt; buildSkus restores stock,
            // article number and barcode from savedSkus for every combination whose propstring is
            // unchanged.
            skus.clear()
            buildSkus()
        } else if (requestCode == 7 && resultCode == RESULT_OK) {
            //库存设置
            val updatedSkus = data?.getParcelableArrayListExtra<Skus>("list")
            // Stock is copied by index, which relies on the stock screen returning the list in the
            // order openInitStockSetting sent it. savedSkus is only written where it has that
            // index.
            for (index in 0 until skus.size) {
                skus[index]?.stock = updatedSkus?.get(index)?.stock
                if (savedSkus.size > index) {
                    savedSkus[index]?.stock = updatedSkus?.get(index)?.stock
                }
            }
            // The hint, not the text, shows that per-SKU stock was set.
            stock_num_edit.hint = "已设置"
        } else if (requestCode == 8 && resultCode == RESULT_OK) {
            //货号条码设置
            val updatedSkus = data?.getParcelableArrayListExtra<Skus>("list")
            // Article number and barcode are first copied by index, then again by matching
            // propstring, so each SKU gets the values returned for its own property combination.
            for (index in 0 until skus.size) {
                skus[index]?.articlenumber = updatedSkus?.get(index)?.articlenumber
                skus[index]?.barcode = updatedSkus?.get(index)?.barcode
                if (savedSkus.size > index) {
                    savedSkus[index]?.articlenumber = updatedSkus?.get(index)?.articlenumber
                    savedSkus[index]?.barcode = updatedSkus?.get(index)?.barcode
                }
            }
            // 将更新后的货号 条码复制到临时缓存中
            if (updatedSkus != null) {
                // Matching is by propstring: a returned item "红,S" updates the SKU whose
                // propstring is "红,S" in both lists.
                for (updatedSku in updatedSkus) {
                    for (sku in skus) {
                        if (updatedSku?.propstring == sku?.propstring) {
                            sku?.articlenumber = updatedSku?.articlenumber
                            sku?.barcode = updatedSku?.barcode
                        }
                    }
                    for (savedSku in savedSkus) {
                        if (updatedSku?.propstring == savedSku?.propstring) {
                            savedSku?.articlenumber = updatedSku?.articlenumber
                            savedSku?.barcode = updatedSku?.barcode
                        }
                    }
                }
            }
        } else if (requestCode == 96 && resultCode == RESULT_OK) {
            //条码扫描
            val code = data?.getStringExtra("scan_code")
            // A scanned barcode longer than 20 characters is refused with a toast and leaves the
            // field unchanged; a code of exactly 20 characters is still accepted.
            if ((code?.length ?: 0) > 20) {
                showToast("商品条码长度不能超过20位字符")
                return
            }
            goods_bar_code_edit.setText("")
            // The cursor goes after the last character. A null code clears the field and puts the
            // cursor at 0.
            goods_bar_code_edit.setText(code)
            goods_bar_code_edit.setSelection(code?.length ?: 0)
        } else if (requestCode == 69 && resultCode == RESULT_OK) {
            //货号扫描
            val code = data?.getStringExtra("scan_code")
            // Applies the same 20-character limit to article numbers, with its own message.
            if ((code?.length ?: 0) > 20) {
                showToast("商品货号长度不能超过20位字符")
                return
            }
            goods_code_edit.setText("")
            goods_code_edit.setText(code)
            goods_code_edit.setSelection(code?.length ?: 0)
        }
    }

    /**
     * 监听软键盘弹起
     */
    override fun onKeyboardChange(isShow: Boolean, keyboardHeight: Int) {
        // The save button is hidden while the soft keyboard is shown and comes back 20 ms after
        // the keyboard closes.
        if (isShow) {
            save_btn.visibility = View.GONE
        } else {
            save_btn.postDelayed({
                save_btn.visibility = View.VISIBLE
            }, 20)
        }
    }


    /**
     * showMessage and showToast both show a short toast and ignore a null message.
     */
    override fun showMessage(message: String?) {
        message?.run {
            Toast.makeText(this@AddGoodsActivity, this, Toast.LENGTH_SHORT).show()
        }
    }

    override fun showToast(message: String?) {
        message?.run {
            Toast.makeText(this@AddGoodsActivity, this, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * This screen supplies no loading view.
     */
    override fun getLoadingView(): View? {
        return null
    }

    /**
     * Forwards the result to EasyPermissions, which reports back through onPermissionsGranted and
     * onPermissionsDenied on this activity.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        // The app-settings dialog opens only for permanently denied permissions. Request 432
        // (pictures) gets the picture rationale; every other code, such as 321 for the camera,
        // gets the camera rationale.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            when (requestCode) {
                432 -> {
                    AppSettingsDialog.Builder(this)
                        .setTitle(getString(R.string.tips))
                        .setPositiveButton(getString(R.string.define))
                        .setNegativeButton(getString(R.string.cancel))
                        .setRationale(getString(R.string.upload_picture_needs_permission_refused))
                        .build().show()
                }

                else -> {
                    AppSettingsDialog.Builder(this)
                        .setTitle(getString(R.string.tips))
                        .setPositiveButton(getString(R.string.define))
                        .setNegativeButton(getString(R.string.cancel))
                        .setRationale(getString(R.string.scanning_camera_permission_refused))
                        .build().show()
                }
            }
        }
    }

    /**
     * Only the picture request is acted on, and only when all three requested permissions are in
     * perms. The selector then opens without the maxSelectCount argument. A camera grant under 321
     * opens nothing, so the scan button must be tapped again.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        when (requestCode) {
            432 -> {
                if (perms.size == 3) {
                    openImageSelector(this, requestCode = 2)
                }
            }
        }
    }

    /**
     * Sets the title and wires the picture grid, the category and custom-category pickers, both
     * scan buttons, the stock and SKU setting rows, the save button and the two price watchers.
     */
    private fun initView() {
        getTitleTextView()?.text = getString(R.string.add_new_goods)
        // 设置商品图片
        picture_recycler.layoutManager = GridLayoutManager(this, 3)
        // The adapter reports each tap as a type. Type 1 opens the photo viewer at the tapped
        // position with a copy of the current picture list; type 2 starts picking up to
        // maxSelectCount pictures.
        pictureAdapter = GoodsPictureAdapter(this) { position, type, maxSelectCount ->
            when (type) {
                // 查看图片
                1 -> {
                    val photoList = arrayListOf<String?>().apply {
                        addAll(pictureAdapter.getPictures())
                    }
                    startActivity<PhotoViewerActivity>(
                        "photo_viewer_position" to position,
                        "photo_list" to photoList
                    )
                }
                // 选择图片
                2 -> {
                    choosePictures(maxSelectCount)
                }
            }
        }
        picture_recycler.adapter = pictureAdapter
        // 商品分类
        category_layout.clickWithTrigger {
            startActivityForResult<SelectCategoryActivity>(1)
        }

        // 货号扫描
        goods_code_scan_ib.clickWithTrigger {
            // With the camera permission, the scanner opens for an article number and answers
            // under 69. Otherwise the permission is requested under 321, and granting it does not
            // reopen the scanner.
            if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
                startActivityForResult<ScanningActivity>(69)
            } else {
                EasyPermissions.requestPermissions(
                    this,
                    getString(R.string.scanning_need_camera_permission),
                    321,
                    Manifest.permission.CAMERA
                )
            }
        }

        // 库存预设
        setting_stock_layout.clickWithTrigger {
            openInitStockSetting()
        }

        // 商品条码扫描
        goods_bar_code_scan.clickWithTrigger {
            // The barcode uses the same flow, and its scan result returns under 96.
            if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
                startActivityForResult<ScanningActivity>(96)
            } else {
                EasyPermissions.requestPermissions(
                    this,
                    getString(R.string.scanning_need_camera_permission),
                    321,
                    Manifest.permission.CAMERA
                )
            }
        }

        // Opens the per-SKU article number and barcode screen.
        goods_sku_layout.clickWithTrigger {
            openSkuBarCodeSetting()
        }

        // 商品自定义分类
        custom_category_layout.clickWithTrigger {
            startActivityForResult<SelectCustomCategoryActivity>(11)
        }

        save_btn.clickWithTrigger {
            saveGoods()
        }

        // Each price field gets its own watcher that limits what can be typed.
        purchase_price_edit.addTextChangedListener(PurchasePriceWatcher())
        sale_price_edit.addTextChangedListener(SalePriceWatcher())
    }


    /**
     * Validates in a fixed order and stops with a toast at the first rule that fails, so each
     * later check assumes the earlier ones passed.
     */
    private fun saveGoods() {
        val goodsName = goods_name_text.text.toString().trim()
        val costPrice = purchase_price_edit.text.toString().trim()
        val retailPrice = sale_price_edit.text.toString().trim()
        val upperStock = high_limit_edit.text.toString().trim()
        val lowerStock = low_limit_edit.text.toString().trim()
        if (goodsName.isEmpty()) {
            showToast("商品名称不能为空")
            return
        }
        // The trimmed name needs at least two characters: "a" is refused and "ab" passes.
        if (goodsName.length < 2) {
            showToast("商品名称不能少于两个字符")
            return
        }
        // Both prices are required; only their presence is checked here, while the text watchers
        // shape what can be typed.
        if (costPrice.isEmpty() || retailPrice.isEmpty()) {
            showToast("价格必填，不能为空")
            return
        }

        if (!checkRequiredProperties()) {
            showToast("规格属性必填")
            return
        }
        // The result is an empty string only when a required other property is unfilled, because
        // Gson writes even an empty list as "[]".
        val otherProperties = buildOtherParamsJson()
        if (otherProperties.isEmpty()) {
            showToast("其他参数有必填项未填写")
            return
        }

        // Builds the SKUs here if no stock or SKU screen has built them yet, so the request still
        // carries them.
        if (skus.isEmpty()) {
            buildSkus()
        }

        // The limits are compared only when both are filled: upper 5 with lower 10 is refused, and
        // leaving either one blank skips the check.
        if (upperStock.isNotEmpty() && lowerStock.isNotEmpty()) {
            if (upperStock.toInt() < lowerStock.toInt()) {
                showToast("库存上限不能小于库存下限")
                return
            }
        }
        val params = mutableMapOf<String, Any?>()

        // With no category chosen, these keys are put into the map with null values.
        params["categoryCode"] = category?.categoryCode
        params["goodscatCode"] = customCategory?.goodsCategoryCode
        params["goodsName"] = goodsName
        val articleNumber = goods_code_edit.text.toString().trim()
        params["articlenumber"] = articleNumber
        params["costPrice"] = costPrice
        params["retailPrice"] = retailPrice
        val barcode = goods_bar_code_edit.text.toString().trim()
        params["barcode"] = barcode
        params["upperStock"] = upperStock
        params["lowerStock"] = lowerStock
        params["remarks"] = goods_remarks_edit.text.toString().trim()
        params["properties"] = buildPropertiesJson()
        params["otherproperties"] = otherProperties
        // skus is serialised as it stands, with stock, article numbers and barcodes taken from the
        // setting screens or carried over from savedSkus.
        params["skus"] = Gson().toJson(skus)

        //组装图片参数
        val arrayFile = pictureAdapter.getPictures()
        // Creates one File per picture path, at the same index as in the adapter's list.
        val files = arrayOfNulls<File>(arrayFile.size)
        arrayFile.forEach {
            files[arrayFile.indexOf(it)] = File(it)
        }
        // The multipart entry is added only when at least one picture was chosen.
        if (files.isNotEmpty()) {
            params["multipartFile"] = files
        }

        val requestParams = RequestParams.build(params)

        getPresenter()?.saveGoods(requestParams)
    }

    /**
     * Checks only required multi-select spec properties: each one's row must have a
     * PropertyAdapter holding at least one value, otherwise the save is refused.
     */
    private fun checkRequiredProperties(): Boolean {
        categoryProperties.filter { it?.propType == 2 && (it?.propInputType == 1 || it?.propInputType == 3) }
            .forEach {
                if (it?.isMust == 1) {
                    // The row sits at the property's index in categoryProperties, matching the
                    // order renderProperties keeps.
                    val propertyView = propertyViews[categoryProperties.indexOf(it)]
                    val recyclerView = propertyView.findViewById<RecyclerView>(R.id.format_recycler)
                    val propertyAdapter = recyclerView.adapter as PropertyAdapter
                    if (propertyAdapter.items.isNullOrEmpty()) {
                        return false
                    }
                }
            }
        return true
    }

    // 其他参数特有属性
    private fun buildOtherParamsJson(): String {
        // Serialises the other properties (propType 1). Multi-select kinds collect the selected
        // values from their row's adapter, and input kinds take the trimmed text of
        // format_name_edit. A required property with no values or blank text makes the method
        // return "" at once.
        val properties = mutableListOf<Property>()
        categoryProperties.filter { it?.propType == 1 }.forEach {
            when (it?.propInputType == 1 || it?.propInputType == 3) {
                true -> {
                    val propValues = mutableListOf<ValueItem>()
                    val property = Property(
                        it?.isMust,
                        it?.propInputType,
                        it?.propName,
                        propValues,
                        it?.propCode,
                    )
                    val propertyView = propertyViews[categoryProperties.indexOf(it)]
                    val recyclerView = propertyView.findViewById<RecyclerView>(R.id.format_recycler)
                    val propertyAdapter = recyclerView.adapter as PropertyAdapter
                    propertyAdapter.items.forEach { value ->
                        propValues.add(ValueItem(value.propvName, value.propvCode, value.id, value.propName))
                    }
                    if (it?.isMust == 1) {
                        if (propValues.isEmpty()) {
                            return ""
                        }
                    }
                    properties.add(property)

                }
                false -> {
                    val propertyView = propertyViews[categoryProperties.indexOf(it)]
                    val formatNameEdit = propertyView.findViewById<EditTextField>(R.id.format_name_edit)
                    val value = formatNameEdit.text?.trim().toString()
                    if (it?.isMust == 1) {
                        if (value.isEmpty()) {
                            return ""
                        }
                    }
                    val property = Property(
                        it?.isMust,
                        it?.propInputType,
                        it?.propName,
                        value,
                        it?.propCode,
                    )
                    properties.add(property)
                }
            }
        }
        return Gson().toJson(properties)
    }

    /**
     * Serialises every multi-select spec property with its selected values. Required ones are not
     * checked here, because saveGoods runs checkRequiredProperties first.
     */
    private fun buildPropertiesJson(): String {
        val properties = mutableListOf<Property>()
        categoryProperties.filter { it?.propType == 2 && (it?.propInputType == 1 || it?.propInputType == 3) }
            .forEach {
                val propValues = mutableListOf<ValueItem>()
                val property = Property(
                    it?.isMust,
                    it?.propInputType,
                    it?.propName,
                    propValues,
                    it?.propCode,
                )
                val propertyView = propertyViews[categoryProperties.indexOf(it)]
                val recyclerView = propertyView.findViewById<RecyclerView>(R.id.format_recycler)
                val propertyAdapter = recyclerView.adapter as PropertyAdapter
                propertyAdapter.items.forEach { value ->
                    propValues.add(ValueItem(value.propvName, value.propvCode, value.id, value.propName))
                }
                properties.add(property)
            }
        return Gson().toJson(properties)
    }

    /**
     * Sends the current category's code and industry category code; with a null category, both are
     * sent as null.
     */
    private fun requestCategoryProperties() {
        val params = mutableMapOf<String, Any?>()

        params["categoryCode"] = category?.categoryCode

        params["industryCategoryCode"] = category?.industryCategoryCode

        getPresenter()?.requestProperties(params)
    }


    /**
     * Clears both containers, propertyViews and skus, then adds one row per property. Spec
     * properties (propType 2) go to the size and stock area, all others to the other-information
     * area. Input types 1 and 3 give a multi-select row, with type 3 passing addBoo as true, and
     * type 2 gives a text input.
     */
    private fun renderProperties(properties: List<CategoryProperty?>) {
        // 清除基本信息 和 其他信息处的view
        size_stock_layout_content.removeAllViews()
        layout_other.removeAllViews()
        propertyViews.clear()
        skus.clear()
        properties.forEach {
            when (it?.propType == 2) {
                true -> {// 规格属性
                    when (it?.propInputType) {
                        1 -> addMultiSelectPropertyView(it, false, 2)
                        2 -> addInputPropertyView(it, 2)
                        3 -> addMultiSelectPropertyView(it, true, 2)
                    }
                }
                false -> {// 其他属性
                    when (it?.propInputType) {
                        1 -> addMultiSelectPropertyView(it, false, 1)
                        2 -> addInputPropertyView(it, 1)
                        3 -> addMultiSelectPropertyView(it, true, 1)
                    }
                }
            }
        }

    }

    /**
     * 将属性选择得来的值更新到view中
     */
    private fun updatePropertyValues(goodsPropertyValues: ArrayList<PropertyValue>?, position: Int?) {
        // Does nothing when the values or the position are missing, when the position is -1, or
        // when it is past the last row.
        goodsPropertyValues?.run {
            position?.run {
                if (position == -1) {
                    return
                }
                if (propertyViews.size > position) {
                    val findViewById =
                        propertyViews[position].findViewById<RecyclerView>(R.id.format_recycler)
                    // The bottom padding and grid decoration are added only on a row's first
                    // update, so repeated selections do not stack decorations.
                    if (findViewById.itemDecorationCount == 0) {
                        findViewById.setPadding(0, 0, 0, this@AddGoodsActivity.dip(15))
                        val gridItemDecoration = GridItemDecoration.Builder(this@AddGoodsActivity)
                            .setHorizontalSpan(R.dimen.dp5)
                            .setVerticalSpan(R.dimen.dp5)
                            .setColorResource(R.color.white)
                            .setShowLastLine(false)
                            .build()
                        findViewById.addItemDecoration(gridItemDecoration)
                    }
                    val goodsPropertyAdapter = findViewById.adapter as PropertyAdapter
                    // Replaces the row's values; buildSkus and both JSON builders read them back
                    // from this adapter.
                    goodsPropertyAdapter.items = goodsPropertyValues
                }
            }
        }
    }

    /**
     * Inflates a row that shows the chosen values four per line and opens
     * SelectGoodsPropertyActivity (request 3) when tapped.
     */
    @SuppressLint("InflateParams")
    private fun addMultiSelectPropertyView(property: CategoryProperty?, addBoo: Boolean, layoutType: Int) {
        val multiSelectProperty =
            LayoutInflater.from(this).inflate(R.layout.layout_add_goods_format_item_1_3, null)

        multiSelectProperty.findViewById<TextView>(R.id.format_name).text = property?.propName
        // A star before the name marks a required property.
        if (property?.isMust == 1) {
            multiSelectProperty.findViewById<TextView>(R.id.format_name)
                .setCompoundDrawablesRelativeWithIntrinsicBounds(getDrawable(R.mipmap.star_icon), null, null, null)
        }
        multiSelectProperty.findViewById<TextView>(R.id.format_name_hint).hint =
            getString(R.string.support_multiple_select)
        val gridLayoutManager = GridLayoutManager(this, 4)

        multiSelectProperty.findViewById<RecyclerView>(R.id.format_recycler).layoutManager = gridLayoutManager
        multiSelectProperty.findViewById<RecyclerView>(R.id.format_recycler).adapter =
            PropertyAdapter(this)

        // The current category codes are written into the property before it is sent. The row's
        // position is looked up at tap time, so the returned position points back to this row.
        multiSelectProperty.findViewById<LinearLayout>(R.id.format_layout).clickWithTrigger {
            property?.run {
                // 传递当前选中分类的编码
                this.categoryCode = category?.categoryCode
                this.industryCategoryCode = category?.industryCategoryCode
            }
            val recycler = multiSelectProperty.findViewById<RecyclerView>(R.id.format_recycler)
            val goodsPropertyAdapter = recycler.adapter as PropertyAdapter
            val goodsPropertyValues = goodsPropertyAdapter.items as ArrayList<PropertyValue>
            startActivityForResult<SelectGoodsPropertyActivity>(
                3, "property" to property, "addBoo" to addBoo,
                "position" to propertyViews.indexOf(multiSelectProperty),
                "selected" to goodsPropertyValues
            )
        }

        // layoutType 2 puts the row among the spec rows and any other value puts it among the
        // other properties; either way the row is appended to propertyViews.
        when (layoutType) {
            2 -> size_stock_layout_content.addView(multiSelectProperty)
            else -> layout_other.addView(multiSelectProperty)
        }
        propertyViews.add(multiSelectProperty)
    }

    @SuppressLint("InflateParams")
    private fun addInputPropertyView(property: CategoryProperty?, layoutType: Int) {
        val inputProperty = LayoutInflater.from(this).inflate(R.layout.layout_add_goods_format_item_2, null)

        inputProperty.findViewById<TextView>(R.id.format_name_2).text = property?.propName
        if (property?.isMust == 1) {
            inputProperty.findViewById<TextView>(R.id.format_name_2)
                .setCompoundDrawablesRelativeWithIntrinsicBounds(getDrawable(R.mipmap.star_icon), null, null, null)
        }
        // The hint names the property through the please_input_xx_info string.
        inputProperty.findViewById<EditText>(R.id.format_name_edit).hint =
            getString(R.string.please_input_xx_info, property?.propName)

        when (layoutType) {
            2 -> size_stock_layout_content.addView(inputProperty)
            else -> layout_other.addView(inputProperty)
        }
        propertyViews.add(inputProperty)
    }

    /**
     * Picking pictures needs storage read, storage write and camera permissions. Missing ones are
     * requested under 432, and onPermissionsGranted opens the picker once all three are granted.
     */
    private fun choosePictures(maxSelectCount: Int) {
        if (EasyPermissions.hasPermissions(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
            )
        ) {
            openImageSelector(this, requestCode = 2, maxSelectCount = maxSelectCount)
        } else {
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

    // 根据已选规格属性组合生成sku
    private fun buildSkus() {

        // Collects the selected values of each multi-select spec property, one list per property,
        // in categoryProperties order.
        val tempList = mutableListOf<List<PropertyValue>>()
        categoryProperties.filter {
            it?.propType == 2 && (it?.propInputType == 1 || it?.propInputType == 3)
        }.forEach {
            val propertyView = propertyViews[categoryProperties.indexOf(it)]
            val recyclerView = propertyView.findViewById<RecyclerView>(R.id.format_recycler)
            val propertyAdapter = recyclerView.adapter as PropertyAdapter
            tempList.add(propertyAdapter.items)
        }

        // Each list that cartesianProduct yields becomes one Skus, whose propstring joins the
        // value names with commas: values 红 then S give "红,S".
        val listSKus = tempList.cartesianProduct()
        listSKus.forEach { list ->
            //sku商品各规格
            val propIds = mutableListOf<PropidsItem>()
            val sku = Skus(propIds, "", "", 0, "")
            list.forEach {
                propIds.add(PropidsItem(it.propvName, it.propvCode, it.id, it.propName))
                // The first value is appended as is, and each later one gets a leading comma.
                if (list.indexOf(it) == 0) {
                    sku.propstring += it.propvName.toString()
                } else {
                    sku.propstring += ",${it.propvName}"
                }
            }
            skus.add(sku)
        }

        // A new combination whose propstring matches a previous one takes over its stock, article
        // number and barcode. For example, if "红,S" had stock 5 and 蓝 is then added, "红,S" keeps 5
        // while "蓝,S" starts from the new Skus values.
        if (savedSkus.isNotEmpty()) {
            //更新库存、货号、条码
            for (skusItem in skus) {
                for (savedSku in savedSkus) {
                    if (skusItem?.propstring == savedSku?.propstring) {
                        skusItem?.stock = savedSku?.stock
                        skusItem?.articlenumber = savedSku?.articlenumber
                        skusItem?.barcode = savedSku?.barcode
                    }
                }
            }
        }

        //备份skus
        if (savedSkus.isNotEmpty()) {
            // savedSkus then holds the same objects as skus, so later changes to items in skus
            // also appear in savedSkus.
            savedSkus.clear()
        }
        savedSkus.addAll(skus)
    }

    // 货号条码设置
    private fun openSkuBarCodeSetting() {
        // Builds the SKUs first if none exist, then sends a new list with the same items; the
        // answer returns under request 8.
        if (skus.isEmpty()) {
            buildSkus()
        }
        val list = arrayListOf<Skus?>().apply {
            addAll(skus)
        }
        startActivityForResult<SettingSkuBarCodeActivity>(8, "list" to list)
    }

    // 库存设置
    private fun openInitStockSetting() {
        // Works the same way for stock; the answer returns under request 7 and is copied back by
        // index.
        if (skus.isEmpty()) {
            buildSkus()
        }
        val list = arrayListOf<Skus?>().apply {
            addAll(skus)
        }
        startActivityForResult<SettingInitStockActivity>(7, "list" to list)
    }

}
