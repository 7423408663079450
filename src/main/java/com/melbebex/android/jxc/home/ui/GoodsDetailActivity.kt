/*
 * Shows one product's details, fetched by the goods code from the intent, and lets the user buy it
 * in, put it on or off the shelf, edit, delete and print labels for it. initData builds the views
 * and adapters first, then asks the presenter for the detail. The presenter answers through the
 * GoodsPrintPreviewView callbacks, and showGoodsDetail stores the result in goodsDetailInfo, fills
 * the adapters and calls bindGoodsInfo. Every action reads goodsDetailInfo when it is clicked, so
 * it uses the most recently loaded goods code, or null before any detail has arrived. Deleting,
 * shelf changes and new intents post "refresh_goods_list" on the RxBus, and printing first fetches
 * the default label template before it prints.
 */
package com.melbebex.android.jxc.home.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.ActionMenuView
import androidx.recyclerview.widget.LinearLayoutManager
import base.BaseActivity
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.TabEntity
import com.melbebex.android.jxc.bean.home.GoodsDetailInfo
import com.melbebex.android.jxc.bean.home.params.Property
import com.melbebex.android.jxc.bean.home.params.ValueItem
import com.melbebex.android.jxc.bean.print.LabelTemp
import com.melbebex.android.jxc.bean.print.PrintModelBean
import com.melbebex.android.jxc.common.clickCheckServiceExpiresAndPermission
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.android.jxc.common.getPermission
import com.melbebex.android.jxc.common.getBoolean
import com.melbebex.android.jxc.common.printer.JCPrinterManager
import com.melbebex.android.jxc.common.printer.PrinterCallbackHolder
import com.melbebex.android.jxc.common.printer.buildGoodsLabels
import com.melbebex.android.jxc.common.printer.commonPrintLabel
import com.melbebex.android.jxc.common.printer.createLabelViews
import com.melbebex.android.jxc.common.showPrinterNotReadyDialog
import com.melbebex.android.jxc.common.showQuantityDialog
import com.melbebex.android.jxc.common.showServiceExpiredDialog
import com.melbebex.android.jxc.home.adapter.GoodsDetailInfoAdapter
import com.melbebex.android.jxc.home.adapter.GoodsDetailStockAdapter
import com.melbebex.android.jxc.home.adapter.GoodsInfoPictureAdapter
import com.melbebex.android.jxc.main.MainActivity
import com.melbebex.android.jxc.stock.purchase.ui.PurchaseActivity
import com.melbebex.android.jxc.stock.purchase.ui.PurchaseOrderActivity
import com.melbebex.android.jxc.stock.sale.ui.SalesOrderActivity
import com.melbebex.jxc.library.view.FixPopupWindow
import com.google.gson.Gson
import app.goods.mvp.GoodsPrintPreviewView
import com.google.gson.reflect.TypeToken
import kotlinx.android.synthetic.main.activity_goods_detail.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast
import app.goods.presenter.PrintTemplatePresenter
import com.melbebex.jxc.library.rxbus.RxBus
import java.util.LinkedHashMap

/**
 * Acts as the view for PrintTemplatePresenter: each request method sends a LinkedHashMap of
 * parameters, and the presenter reports back through the overridden show* methods.
 */
class GoodsDetailActivity : BaseActivity<PrintTemplatePresenter>(), GoodsPrintPreviewView {

    private lateinit var mPictureAdapter: GoodsInfoPictureAdapter

    private lateinit var mGoodsInfoAdapter: GoodsDetailInfoAdapter

    private lateinit var mGoodsStockAdapter: GoodsDetailStockAdapter

    /**
     * Null until the first showGoodsDetail call, and replaced on every reload, including the
     * reload after a shelf change; a null answer from the presenter also lands here.
     */
    private var goodsDetailInfo: GoodsDetailInfo? = null

    /**
     * These TypeToken subclasses keep the generic list type at runtime, so Gson builds Property
     * and ValueItem objects instead of raw maps.
     */
    class PropertyListToken : TypeToken<List<Property?>>()

    class ValueItemListToken : TypeToken<List<ValueItem?>>()

    override fun getLayoutId(): Int {
        return R.layout.activity_goods_detail
    }

    /**
     * Asks for confirmation first, and only the positive button sends the request, with the single
     * current code under the key "goodsCodes"; the outcome arrives in showGoodsDeleted or
     * showDeleteGoodsError.
     */
    fun deleteGoods() {
        alert {
            title = getString(R.string.tips)
            message = "是否确认删除该的商品？"
            positiveButton(getString(R.string.define)) {
                it.dismiss()
                val map = LinkedHashMap<String, Any?>()
                map["goodsCodes"] = goodsDetailInfo?.goodsCode
                presenter?.deleteGoods(map)
            }
            negativeButton(getString(R.string.cancel)) {
                it.dismiss()
            }
        }.show()
    }

    /**
     * The answer comes back asynchronously through showGoodsDetail or showGoodsDetailError.
     */
    fun loadGoodsDetail(goodsCode: String) {
        val map = LinkedHashMap<String, Any?>()
        map["goodsCode"] = goodsCode
        presenter?.loadGoodsDetail(map)
    }

    override fun onRetry2() {
    }

    override fun createPresenter(): PrintTemplatePresenter {
        return PrintTemplatePresenter(this)
    }

    override fun initData(bundle: Bundle?) {
        // A missing extra still sends a request, with an empty goods code.
        val goodCode = intent.getStringExtra("goods_code")
        // initView must come before the load, because the adapters are lateinit and
        // showGoodsDetail writes to them.
        initView()
        loadGoodsDetail(goodCode ?: "")
    }

    /**
     * Asks for the default template with both flags set to 1; the answer is handled in
     * showPrintModel.
     */
    private fun requestPrintLabels() {
        val map = LinkedHashMap<String, Any?>()
        map["isDefault"] = 1
        map["printType"] = 1
        presenter?.loadPrintModel(map)
    }

    private fun initView() {
        titleView?.text = ""

        val tabList = ArrayList<CustomTabEntity>()
        tabList.add(TabEntity("", 0, 0))
        tabList.add(TabEntity("", 0, 0))
        // Two tabs: position 0 shows the info list and any other position shows the stock list,
        // but only while the tab bar itself is visible.
        commonTabLayout.setTabData(tabList)
        commonTabLayout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                if (commonTabLayout.visibility == View.VISIBLE) {
                    if (0 == position) {
                        llInfo.visibility = View.VISIBLE
                        llStock.visibility = View.GONE
                    } else {
                        llStock.visibility = View.VISIBLE
                        llInfo.visibility = View.GONE
                    }
                }
            }

            override fun onTabReselect(position: Int) {
            }

        })

        rv_image_list.layoutManager = LinearLayoutManager(this).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }
        // A tap turns every picture into a full URL by adding a fixed prefix to its picUrl, then
        // opens the viewer at the tapped position.
        mPictureAdapter = GoodsInfoPictureAdapter(this, onClick = { position, pictures ->
            val urlList = arrayListOf<String>()
            pictures?.forEach { picture -> urlList.add("https://api.inventory.example//img" + picture?.picUrl) }
            startActivity<PhotoViewerActivity>("photo_list" to urlList, "photo_viewer_position" to position)
        })
        rv_image_list.adapter = mPictureAdapter

        rvInfo.layoutManager = LinearLayoutManager(this)
        mGoodsInfoAdapter = GoodsDetailInfoAdapter(this)
        rvInfo.adapter = mGoodsInfoAdapter

        rvStock.layoutManager = LinearLayoutManager(this)
        mGoodsStockAdapter = GoodsDetailStockAdapter(this)
        rvStock.adapter = mGoodsStockAdapter

        // The expires lambda shows the service-expired dialog instead of running the block; the
        // block passes the goods code as it is at click time.
        purchase_text.clickCheckServiceExpiresAndPermission(block = {
            startActivity<PurchaseActivity>("goods_code" to goodsDetailInfo?.goodsCode)
        }, expires = {
            showServiceExpiredDialog()
        }, permissionString = "")

        val shelf = goodsDetailInfo?.isShelf == 1

        obtained_shelf_text.clickCheckServiceExpiresAndPermission(block = {
            showShelfDialog()
        }, expires = {
            showServiceExpiredDialog()
        }, permissionString = if (shelf) "" else "")

        // The printer connection is checked before any template request, so nothing is fetched
        // while no printer is connected.
        print_text.clickWithTrigger {
            if (!JCPrinterManager.isConnected()) {
                showPrinterNotReadyDialog()
            } else {
                requestPrintLabels()
            }
        }

        edit_text.clickCheckServiceExpiresAndPermission(block = {
            startActivity<EditGoodsActivity>("goods_code" to goodsDetailInfo?.goodsCode)
        }, expires = {
            showServiceExpiredDialog()
        }, permissionString = "")
    }

    /**
     * Fills the header and property fields from goodsDetailInfo. It runs after every successful
     * load, so each step overwrites what the previous load left.
     */
    @SuppressLint("", "InflateParams")
    private fun bindGoodsInfo() {
        // A missing retail price is formatted as 0.0 rather than left blank.
        tv_goods_price.text = "￥" + String.format("", goodsDetailInfo?.retailPrice ?: 0.0)
        // Cost price is shown only when the permission check returns true; otherwise the field is
        // cleared.
        if (getPermission("").boolean) {
            tv_cost_price.text = String.format("", goodsDetailInfo?.costPrice ?: 0.0)
        } else {
            tv_cost_price.text = ""
        }

        tv_goods_name.text = goodsDetailInfo?.goodsName
        tv_goods_no.text = goodsDetailInfo?.articlenumber ?: ""
        tv_barcode.text = goodsDetailInfo?.barcode ?: ""

        tv_category.text = goodsDetailInfo?.categoryName
        // A null stock limit turns into an empty string through toString, so the field is blank
        // rather than showing "null".
        tv_lower_stock.text = (goodsDetailInfo?.lowerStock ?: "").toString()
        tv_upper_stock.text = (goodsDetailInfo?.upperStock ?: "").toString()

        tv_goods_class.text = goodsDetailInfo?.goodscatName ?: "--"

        // Only isShelf 0 shows btn_marked and labels the toggle with R.string.shelf; 1, null or
        // any other value hides it and uses R.string.obtained, which matches the branches in
        // showShelfDialog.
        val shelf = goodsDetailInfo?.isShelf
        if (shelf == 0) {
            btn_marked.visibility = View.VISIBLE
            obtained_shelf_text.text = getString(R.string.shelf)
        } else {
            btn_marked.visibility = View.GONE
            obtained_shelf_text.text = getString(R.string.obtained)
        }

        tv_goods_intro.text = goodsDetailInfo?.remarks ?: "--"

        // The rows are cleared first because this method runs again on each reload; without it, a
        // shelf change would add a second copy of every property row.
        ll_other_prop_wrapper.removeAllViews()
        val otherPropString = goodsDetailInfo?.otherproperties
        otherPropString?.let {
            // This return leaves bindGoodsInfo itself, which is safe only because the property
            // rows are its last step.
            if (otherPropString.isEmpty()) return

            // otherproperties holds a JSON array of Property objects as a string.
            val otherPropList: List<Property?> =
                Gson().fromJson(otherPropString, PropertyListToken().type)
            otherPropList.forEach {
                // Type 2 rows expect a plain string value; every other type expects a list. A type
                // 2 row whose value is not a String is still added with its value left unset,
                // while a list-type row whose value is not a List is not added at all.
                if (it?.propInputType == 2) {
                    // 输入类型信息
                    val otherProNormalView =
                        LayoutInflater.from(this).inflate(R.layout.layout_goods_detail_other_prop_2, null)
                    otherProNormalView.findViewById<TextView>(R.id.tv_other_prop_title).text =
                        it?.propName
                    val value = it?.value
                    if (value is String) {
                        otherProNormalView.findViewById<TextView>(R.id.tv_other_prop_value).text =
                            if (value.isEmpty()) "--" else value
                    }
                    ll_other_prop_wrapper.addView(otherProNormalView)
                } else {
                    // 选择类型信息
                    val otherProNormalView =
                        LayoutInflater.from(this).inflate(R.layout.layout_goods_detail_other_prop_2, null)
                    otherProNormalView.findViewById<TextView>(R.id.tv_other_prop_title).text =
                        it?.propName
                    val value = it?.value
                    if (value is List<*>) {
                        // Gson has already read this list into generic maps, so it is written back
                        // to JSON and read again to get ValueItem objects.
                        val valueListString = Gson().toJson(value)
                        val valueItems: List<ValueItem?> = Gson().fromJson(
                            valueListString,
                            ValueItemListToken().type
                        )
                        // Joins the names with commas: values named Red and Blue give "Red,Blue",
                        // and an empty list gives "" so the row shows "--".
                        var skuValueString = ""
                        valueItems.forEach { v ->
                            skuValueString += if (valueItems.indexOf(v) == 0) v?.propvName else "," + v?.propvName
                        }
                        otherProNormalView.findViewById<TextView>(R.id.tv_other_prop_value).text =
                            if (skuValueString.isEmpty()) "--" else skuValueString
                        ll_other_prop_wrapper.addView(otherProNormalView)
                    }
                }
            }
        }
    }

    /**
     * Puts the "more" icon into the toolbar's right menu; tapping it opens the popup built below.
     */
    override fun initToolbar() {
        super.initToolbar()
        val rightImageMenu = toolbar?.findViewById<ActionMenuView>(R.id.right_menu_view)
        menuInflater.inflate(R.menu.menu_tool_bar_right_image, rightImageMenu?.menu)
        val rightImageView = rightImageMenu?.findViewById<ImageView>(R.id.right_image_view)
        rightImageView?.setImageResource(R.mipmap.title_more)
        rightImageView?.clickWithTrigger {
            showPopupWindow(rightImageView)
        }
    }

    /**
     * Builds a new popup on every tap: 100dp wide, content height, shifted 60dp left and 20px up
     * from the icon. It is focusable and touchable outside on a transparent background, so a tap
     * outside closes it.
     */
    @SuppressLint("InflateParams")
    private fun showPopupWindow(view: View) {
        val popupWindow = FixPopupWindow(this)
        val contentView = LayoutInflater.from(this).inflate(R.layout.popup_goods_detail, null, false)
        popupWindow.contentView = contentView
        popupWindow.isOutsideTouchable = true
        popupWindow.isFocusable = true
        popupWindow.setBackgroundDrawable(ColorDrawable(0x0000))
        popupWindow.width = dip(100)
        popupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
        popupWindow.elevation = dip(10).toFloat()
        popupWindow.showAsDropDown(view, -dip(60), -20)
        val deleteItem = contentView.findViewById<TextView>(R.id.delete_item)
        // Each item dismisses the popup before it acts, so the popup never stays open behind a
        // dialog or a new screen.
        deleteItem.clickCheckServiceExpiresAndPermission(block = {
            popupWindow.dismiss()
            deleteGoods()
        }, expires = {
            popupWindow.dismiss()
            showServiceExpiredDialog()
        }, permissionString = "")
        val salesNotes = contentView.findViewById<TextView>(R.id.sales_notes)
        // The sales and purchase order lists open filtered by the goods code as keywords; their
        // expires lambdas are empty, so nothing happens in that case.
        salesNotes.clickCheckServiceExpiresAndPermission(block = {
            popupWindow.dismiss()
            startActivity<SalesOrderActivity>("keywords" to goodsDetailInfo?.goodsCode)
        }, expires = {
        }, permissionString = "")
        val purchaseNotes = contentView.findViewById<TextView>(R.id.purchase_notes)
        purchaseNotes.clickCheckServiceExpiresAndPermission(block = {
            popupWindow.dismiss()
            startActivity<PurchaseOrderActivity>("keywords" to goodsDetailInfo?.goodsCode)
        }, expires = {
        }, permissionString = "")
        val goHome = contentView.findViewById<TextView>(R.id.go_home)
        goHome.clickWithTrigger {
            popupWindow.dismiss()
            startActivity<MainActivity>()
        }
    }

    /**
     * Pairs with the registration in onResume.
     */
    override fun onDestroy() {
        super.onDestroy()
        PrinterCallbackHolder.unregister(this)
    }

    override fun getLoadSirView(): View {
        return rl_load_sir
    }

    /**
     * Chooses the dialog from the current isShelf: 1 offers to take the item off the shelf (sends
     * 0), and anything else offers to put it on (sends 1). The same target value goes to
     * showGoodsShelfDone or showGoodsShelfError.
     */
    private fun showShelfDialog() {
        val shelf = goodsDetailInfo?.isShelf
        if (shelf == 1) {
            alert {
                title = ""
                message = "是否确认下架此商品？"
                positiveButton("") {
                    it.dismiss()
                    val map = LinkedHashMap<String, Any?>()
                    map["goodsCodes"] = goodsDetailInfo?.goodsCode
                    map["isShelf"] = 0
                    presenter?.updateGoodsShelf(map, 0)
                }
                negativeButton("") {
                    it.dismiss()
                }
            }.show()
        } else {
            alert {
                title = ""
                message = "是否确认上架商品"
                positiveButton("") {
                    it.dismiss()
                    val map = LinkedHashMap<String, Any?>()
                    map["goodsCodes"] = goodsDetailInfo?.goodsCode
                    map["isShelf"] = 1
                    presenter?.updateGoodsShelf(map, 1)
                }
                negativeButton("") {
                    it.dismiss()
                }
            }.show()
        }

    }

    /**
     * When the activity is reused with a new intent that carries no goods code, nothing reloads;
     * otherwise the detail reloads and the refresh event is posted.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val goodCode = intent?.getStringExtra("goods_code") ?: return
        loadGoodsDetail(goodCode)
        RxBus.RxBusSingleton.getInstance().post("refresh_goods_list")
    }

    /**
     * Registers on every resume, so the printer callbacks reach this screen while it is in the
     * foreground.
     */
    override fun onResume() {
        super.onResume()
        PrinterCallbackHolder.getInstance().register(this)
    }

    /**
     * Shows the message as a toast if there is one, then passes the code to loadService to pick
     * the state shown.
     */
    override fun showGoodsDetailError(message: String?, code: Int) {
        message?.let {
            toast(message)
        }
        loadService?.showWithConvertor(code)
    }

    /**
     * The success state is shown first, then replaced by state 0 if the detail is null; in that
     * case neither the adapters nor bindGoodsInfo run.
     */
    override fun showGoodsDetail(goodsDetail: GoodsDetailInfo?) {
        goodsDetailInfo = goodsDetail
        loadService?.showSuccess()
        if (goodsDetail == null) {
            loadService?.showWithConvertor(0)
        } else {
            goodsDetail.pictureList?.let {
                mPictureAdapter.list = it.toMutableList()
            }

            // Both adapters get the same SKU list, and the 0.5dp padding is set only when that
            // list exists.
            goodsDetail.goodsSkuVOList?.let {
                mGoodsInfoAdapter.setData(it)
                mGoodsStockAdapter.setData(it)

                rvInfo.setPadding(
                    dip(0.5f),
                    dip(0.5f),
                    dip(0.5f),
                    dip(0.5f)
                )
                rvStock.setPadding(
                    dip(0.5f),
                    dip(0.5f),
                    dip(0.5f),
                    dip(0.5f)
                )
            }
            // Runs last, after the adapters are filled, and also when the picture or SKU lists are
            // null.
            bindGoodsInfo()
        }
    }

    /**
     * Posts the refresh before finish, so the event goes out even though this screen closes.
     */
    override fun showGoodsDeleted() {
        RxBus.RxBusSingleton.getInstance().post("refresh_goods_list")
        finish()
    }

    /**
     * Reads only the first template's printConfig; a missing config, model or label, or any isSpu
     * other than 1, sends the user to PrintSkuActivity instead.
     */
    override fun showPrintModel(printModel: PrintModelBean?) {
        val labelTemp = Gson().fromJson(
            printModel?.printTemplateList?.getOrNull(0)?.printConfig,
            LabelTemp::class.java
        )
        if (null == labelTemp || null == printModel || 1 != labelTemp.isSpu) {
            startActivity<PrintSkuActivity>("goods_code" to goodsDetailInfo?.goodsCode)
            return
        }

        // A single-item list, because the label helpers take lists.
        val printList = arrayListOf<GoodsDetailInfo?>().apply {
            add(goodsDetailInfo)
        }
        // A quantity of 0 means "use total stock": with totalstock 12, leaving 0 prints 12 labels
        // and entering 3 prints 3. The dialog's maximum is that stock, or 0 when it is unknown.
        showQuantityDialog(
            this, default = 0,
            max = goodsDetailInfo?.totalstock ?: 0,
            callback = { quantity, density ->
                val isPreview = labelTemp.isPreview == 1
                if (isPreview) {
                    startActivity<PreviewPrintLabelActivity>(
                        "list" to ArrayList(printList),
                        "print_template" to printModel,
                        "label" to labelTemp,
                        "quantity" to if (quantity == 0) goodsDetailInfo?.totalstock else quantity,
                        "density" to density
                    )
                } else {
                    printLabelsWithTemplate(
                        printList,
                        labelTemp,
                        printModel,
                        if (quantity == 0) goodsDetailInfo?.totalstock ?: 0 else quantity,
                        density
                    )
                }
            })
    }

    override fun showDeleteGoodsError(message: String?) {
        message?.let {
            toast(message)
        }
    }

    /**
     * Reloads the detail so isShelf, btn_marked and the toggle label match the new state.
     */
    override fun showGoodsShelfDone(isShelf: Int) {
        RxBus.RxBusSingleton.getInstance().post("refresh_goods_list")
        goodsDetailInfo?.goodsCode?.let {
            loadGoodsDetail(it)
        }
    }

    override fun showGoodsShelfError(message: String?, isShelf: Int) {
        message?.let {
            toast(message)
        }
    }

    override fun showPrintModelError(message: String?) {
        message?.let {
            toast(message)
        }
    }

    /**
     * Builds the label data for count copies, renders it against the first template, and prints it
     * at that template's labelWide and labelHigh, with 0 when either is null.
     */
    private fun printLabelsWithTemplate(
        list: List<GoodsDetailInfo?>,
        label: LabelTemp,
        template: PrintModelBean,
        count: Int,
        density: Int
    ) {
        val labelData = buildGoodsLabels(list, label, template, count)
        val printLabels = createLabelViews(
            this, labelData,
            template.printTemplateList?.get(0)
        )

        val width = (template.printTemplateList?.get(0)?.labelWide ?: 0)
        val height = ((template.printTemplateList?.get(0)?.labelHigh ?: 0))

        commonPrintLabel(this, printLabels, density = density, width = width, height = height)
    }
}
