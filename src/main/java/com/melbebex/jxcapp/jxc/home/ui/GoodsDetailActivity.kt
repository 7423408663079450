/*
 * Shows one product's detail and offers actions on it: reading the code from the launching intent,
 * asking the presenter for the detail, and filling the header, attribute rows, SKU lists and
 * picture strip when onGoodsDetailLoaded calls back. The loaded GoodsDetailInfo is kept in one
 * field that every later action reads at click time, so actions used before the first load get
 * null codes. Shelf toggling, deletion and default-template printing each go through a presenter
 * request whose callback (onShelfChanged, onDeleteSuccess, getPrintModelSuccess) posts
 * "refresh_goods_list" on RxBus and reloads, closes the screen or continues printing.
 */
package com.melbebex.jxcapp.jxc.home.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.widget.ActionMenuView
import androidx.recyclerview.widget.LinearLayoutManager

import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.melbebex.android.jxc.R
import com.melbebex.jxc.library.base.BaseActivity
import com.melbebex.jxc.library.view.FixPopupWindow
import com.melbebex.jxcapp.jxc.bean.TabEntity
import com.melbebex.jxcapp.jxc.bean.home.GoodsDetailInfo
import com.melbebex.jxcapp.jxc.bean.home.params.Property
import com.melbebex.jxcapp.jxc.bean.home.params.ValueItem
import com.melbebex.jxcapp.jxc.bean.print.LabelTemp
import com.melbebex.jxcapp.jxc.bean.print.PrintModelBean
import com.melbebex.jxcapp.jxc.common.checkPermission
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import com.melbebex.jxcapp.jxc.common.selectPrintCount
import com.melbebex.jxcapp.jxc.common.setPermissionListener
import com.melbebex.jxcapp.jxc.common.showNoPermissionDialog
import com.melbebex.jxcapp.jxc.common.showPrinterNotConnected
import com.melbebex.jxcapp.jxc.common.printer.buildLabelTemps
import com.melbebex.jxcapp.jxc.common.printer.buildPrintItems
import com.melbebex.jxcapp.jxc.common.printer.printLabelItems
import com.melbebex.jxcapp.jxc.home.adapter.GoodsInfoPictureAdapter
import com.melbebex.jxcapp.jxc.main.MainActivity
import com.melbebex.jxcapp.jxc.stock.purchase.ui.PurchaseActivity
import com.melbebex.jxcapp.jxc.stock.purchase.ui.PurchaseOrderActivity
import com.melbebex.jxcapp.jxc.stock.sale.ui.SalesOrderActivity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import app.common.printer.EventBus
import app.common.printer.PrinterHelper
import app.home.adapter.GoodsInfoAdapter
import app.home.adapter.GoodsStockAdapter
import app.home.contract.GoodsDetailView
import app.home.presenter.GoodsDetailPresenter
import app.library.rxbus.RxBus

import kotlinx.android.synthetic.main.activity_goods_detail.*
import kotlinx.android.synthetic.main.layout_goods_detail_other_prop_2.view.*
import kotlinx.android.synthetic.main.popup_goods_detail.view.*

import org.jetbrains.anko.alert
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

/**
 * Implements GoodsDetailView so the presenter created in createPresenter can call back into the
 * loaded, error and print hooks below.
 */
class GoodsDetailActivity : BaseActivity<GoodsDetailPresenter>(),
    GoodsDetailView{
    private lateinit var mPictureAdapter : GoodsInfoPictureAdapter
    private lateinit var mGoodsInfoAdapter : GoodsInfoAdapter
    private lateinit var mGoodsStockAdapter : GoodsStockAdapter
    /**
     * Null until the first detail response arrives and replaced on every reload, including with
     * null when the response carries no detail.
     */
    private var goodsDetailInfo : GoodsDetailInfo? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_goods_detail
    }

    override fun initData(savedInstanceState: Bundle?) {
        val goodsCode = intent.getStringExtra("goods_code")
        // initView has to run before the request, because onGoodsDetailLoaded writes into the
        // lateinit adapters that initView creates.
        initView()
        loadGoodsDetail(goodsCode)
    }

    private fun loadGoodsDetail (goodsCode : String){
        val map = mutableMapOf<String, String>()
        // The presenter receives the code under the "goodsCode" key of a plain string map.
        map["goodsCode"] = goodsCode
        presenter?.getGoodsDetail(map)
    }

    override fun onGoodsDetailLoaded(info: GoodsDetailInfo?){
        goodsDetailInfo = info
        // Success is shown first and then overridden with the convertor state 0 when no detail
        // came back, so an empty response ends in the empty or error layout.
        multipleStatusView?.showSuccess()
        if (info == null){
            multipleStatusView?.showWithConvertor(0)
        }else{
            // A null picture or SKU list leaves the adapters holding whatever they showed before,
            // so a reload without SKUs keeps the old rows.
            info.pictureList?.run {
                mPictureAdapter.setPictures(this)
            }
            info.goodsSkuVOList?.run {
                mGoodsInfoAdapter.setSkus(this)
                mGoodsStockAdapter.setSkus(this)
                // The half-dip padding on both SKU lists is applied only when an SKU list is
                // present.
                goods_info_recycler.setPadding(dip(0.5f),dip(0.5f),dip(0.5f),dip(0.5f))
                stock_info_recycler.setPadding(dip(0.5f),dip(0.5f),dip(0.5f),dip(0.5f))
            }
            // bindGoodsInfo reads the field assigned above, so the assignment must stay ahead of
            // this call.
            bindGoodsInfo()
        }
    }

    override fun initTitleBar() {
        super.initTitleBar()
        // The right-hand menu is inflated into the toolbar's ActionMenuView, and the image item is
        // looked up inside it. If the toolbar or view is missing, the null-safe chain leaves the
        // popup unreachable.
        val actionMenuView = toolBar?.findViewById<ActionMenuView>(R.id.right_menu_view)
        //inflate menu
        menuInflater.inflate(R.menu.menu_tool_bar_right_image, actionMenuView?.getMenu())
        val imageMenu = actionMenuView?.findViewById<ImageView>(R.id.right_image_view)
        imageMenu?.setImageResource(R.mipmap.title_more)
        imageMenu?.clickWithTrigger {
            showPopupWindow(imageMenu)
        }
    }

    /**
     * content_layout is handed to the base class as the view that the loading and status handling
     * wraps.
     */
    override fun getLoadingView(): View {
        return content_layout
    }

    private fun initView() {
        tv_toolbar_title?.text = "商品详情"
        val tabList = ArrayList<CustomTabEntity>()
        tabList.add(TabEntity("商品信息",0,0))
        tabList.add(TabEntity("库存信息",0,0))
        tab_layout.setTabData(tabList)
        tab_layout.setOnTabSelectListener(object : OnTabSelectListener{
            override fun onTabSelect(position: Int) {
                // Switching happens only while the tab bar is visible; position 0 shows the
                // goods-info block and any other position shows the stock block.
                if(tab_layout.visibility == View.VISIBLE){
                    if(position == 0){
                        layout_goods_info.visibility = View.VISIBLE
                        layout_stock_info.visibility = View.GONE
                    }else{
                        layout_stock_info.visibility = View.VISIBLE
                        layout_goods_info.visibility = View.GONE
                    }
                }
            }

            override fun onTabReselect(position: Int) {
            }
        })
        //图片
        picture_recycler.layoutManager = LinearLayoutManager(this).apply { orientation = LinearLayoutManager.HORIZONTAL }
        // The click callback gets the tapped index and the whole picture list, and each picUrl is
        // appended to a fixed image base. Because urlList keeps the adapter's order, the unchanged
        // position opens the viewer on the tapped picture, so index 2 of three pictures opens the
        // third URL.
        mPictureAdapter = GoodsInfoPictureAdapter(this){position, pictures ->
            val urlList = ArrayList<String>()
            pictures.forEach {pic ->
                urlList.add("https://backend.inventory.example//img${pic?.picUrl}")
            }
            this@GoodsDetailActivity.startActivity<PhotoViewerActivity>("photo_viewer_position" to position, "photo_list" to urlList)
        }
        picture_recycler.adapter = mPictureAdapter
        //商品信息
        goods_info_recycler.layoutManager = LinearLayoutManager(this)
        mGoodsInfoAdapter = GoodsInfoAdapter(this)
        goods_info_recycler.adapter = mGoodsInfoAdapter
        //库存信息
        stock_info_recycler.layoutManager = LinearLayoutManager(this)
        mGoodsStockAdapter = GoodsStockAdapter(this)
        stock_info_recycler.adapter = mGoodsStockAdapter

        purchase_text.setPermissionListener(onClick = {
            this@GoodsDetailActivity.startActivity<PurchaseActivity>("goods_code" to goodsDetailInfo?.goodsCode)
        }, noPermission = {
            showNoPermissionDialog()
        }, stringRes = "采购进货")
        // initView runs before the detail request returns, so goodsDetailInfo is still null here
        // and the key is "上架商品" until the loaded detail sets the listener again.
        val goodsObtained = goodsDetailInfo?.isShelf
        val obtainedText = if(goodsObtained != 1){
            "上架商品"
        }else{
            "下架商品"
        }
        obtained_shelf_text.setPermissionListener(onClick = {
            shelfObtainedGoods()
        }, noPermission = {
            showNoPermissionDialog()
        }, stringRes = obtainedText)
        // Printing starts only when PrinterHelper reports a connected printer; printDefault only
        // requests the template, and the actual printing continues in getPrintModelSuccess.
        print_text.clickWithTrigger {
            if (!PrinterHelper.isConnected()){
                showPrinterNotConnected()
            }else{
                printDefault()
            }
        }
        edit_text.setPermissionListener(onClick = {
            this@GoodsDetailActivity.startActivity<EditGoodsActivity>("goods_code" to goodsDetailInfo?.goodsCode)
        }, noPermission = {
            showNoPermissionDialog()
        }, stringRes = "编辑商品")
    }

    /**
     * The shelf argument is not used: the list screen is told to refresh, and the detail is
     * fetched again so the badge and button reflect the server state. Without a loaded code, no
     * reload happens.
     */
    override fun onShelfChanged(shelf: Int) {
        RxBus.instance.post("refresh_goods_list")
        //刷新
        goodsDetailInfo?.goodsCode?.let { loadGoodsDetail(it) }
    }

    /**
     * After deletion the list is refreshed and this screen closes, since there is no detail left
     * to show.
     */
    override fun onDeleteSuccess() {
        RxBus.instance.post("refresh_goods_list")
        finish()
    }

    override fun getPrintModelSuccess(bean: PrintModelBean?) {
        // Only the first template's printConfig is parsed, as LabelTemp JSON. A missing bean or
        // config gives a null labelTemp, which falls into the per-SKU branch below.
        val labelTemp = Gson().fromJson(bean?.printTemplateList?.getOrNull(0)?.printConfig, LabelTemp::class.java)
        // Any isSpu other than 1 hands off to the per-SKU print screen; isSpu 1 prints the whole
        // product as a single label item.
        if (labelTemp?.isSpu != 1){
            val goodsCode = goodsDetailInfo?.goodsCode
            this@GoodsDetailActivity.startActivity<PrintSkuActivity>("goods_code" to goodsCode)
        }else{
            val list = ArrayList<GoodsDetailInfo?>()
            list.add(goodsDetailInfo)
            // The quantity picker is seeded with the total stock. A returned count of 0 means "use
            // total stock", so with totalstock 12 a count of 0 prints 12 and a count of 5 prints
            // 5.
            selectPrintCount(this@GoodsDetailActivity,0,goodsDetailInfo?.totalstock ?: 0){count, density ->
                if(labelTemp.isPreview == 1){
                    val tmp = ArrayList<GoodsDetailInfo?>()
                    tmp.addAll(list)
                    val print = if (count == 0) goodsDetailInfo?.totalstock else count
                    startActivity<PreviewPrintLabelActivity>(
                        "list" to tmp,
                        "print_template" to bean,
                        "label" to labelTemp,
                        "quantity" to print,
                        "density" to density
                    )
                }else{
                    val print = if (count == 0) goodsDetailInfo?.totalstock ?: 0 else count
                    printLabels(list,labelTemp,bean,print,density)
                }
            }
        }
    }

    private fun printLabels(
        list: List<GoodsDetailInfo?>,
        labelTemp: LabelTemp?,
        printData: PrintModelBean?,
        count: Int,
        density: Int
    ) {
        // Both non-null assertions hold on this path: labelTemp came from bean's template, and it
        // reaches here only when isSpu was 1. The label count expands the single item into the
        // requested copies.
        val labels = buildLabelTemps(list, labelTemp!!, printData!!, count)
        val printItems = buildPrintItems(this, labels, printData.printTemplateList?.get(0))
        // Label width and height come from the first template and fall back to 0 when it lacks
        // them.
        val width = printData.printTemplateList?.get(0)?.labelWide ?: 0
        val height = printData.printTemplateList?.get(0)?.labelHigh ?: 0
        printLabelItems(this, printItems, density = density, width = width, height = height)
    }

    @SuppressLint("SetTextI18n", "InflateParams")
    private fun bindGoodsInfo() {
        remarks_value.text = goodsDetailInfo?.remarks ?: "--"
        // Prices are formatted to two decimals, so 12.5 shows as ￥12.50 and a missing price shows
        // ￥0.00.
        scale_price_text.text = "￥"+String.format("%.2f", goodsDetailInfo?.retailPrice ?: 0.0)
        // The cost price is revealed only when the cost-price permission check passes; otherwise
        // it is masked with asterisks.
        if (checkPermission("成本价").boolean){
            cost_price_text.text = "成本价："+"￥"+String.format("%.2f", goodsDetailInfo?.costPrice ?: 0.0)
        }else{
            cost_price_text.text = "成本价：***"
        }
        goods_name_text.text = goodsDetailInfo?.goodsName
        goods_num_text.text = "商品货号：${goodsDetailInfo?.articlenumber ?: ""}"
        sku_bar_code_text.text = "商品条码：${goodsDetailInfo?.barcode ?: ""}"
        cate_text.text = goodsDetailInfo?.categoryName
        // A null stock limit becomes an empty string before toString, so the field shows blank
        // rather than "null".
        low_limit_text.text = (goodsDetailInfo?.lowerStock ?: "").toString()
        high_limit_text.text = (goodsDetailInfo?.upperStock?:"").toString()
        custom_cate_text.text = goodsDetailInfo?.goodscatName ?: "--"
        //商品上架
        if (goodsDetailInfo?.isShelf != 0){
            has_obtained_text.visibility = View.GONE
            obtained_shelf_text.text = getString(R.string.obtained)
        }else{
            has_obtained_text.visibility = View.VISIBLE
            obtained_shelf_text.text = getString(R.string.shelf)
        }
        val obtainedText = if (goodsDetailInfo?.isShelf != 1) "上架商品" else "下架商品"
        // This replaces the listener set in initView, so the permission key now matches the loaded
        // shelf state.
        obtained_shelf_text.setPermissionListener(onClick = {
            shelfObtainedGoods()
        }, noPermission = {
            showNoPermissionDialog()
        }, stringRes = obtainedText)
        //addOtherProp
        other_layout.removeAllViews()
        goodsDetailInfo?.otherproperties?.run {
            // This return leaves bindGoodsInfo itself, which is safe only because building the
            // attribute rows is its last step.
            if(this.isEmpty()){
                return
            }
            // otherproperties holds a JSON array string that is parsed into Property objects.
            val list = Gson().fromJson<List<Property>>(this,object : TypeToken<List<Property>>(){}.type)
            list.forEach {prop ->
                if(prop?.propInputType == 2){
                    val view = LayoutInflater.from(this@GoodsDetailActivity).inflate(R.layout.layout_goods_detail_other_prop_2,null)
                    view.prop_name.text = prop.propName
                    (prop.value as? String)?.let {
                        view.prop_value.text = it.ifEmpty { "--" }
                    }
                    other_layout.addView(view)
                }else{
                    val view = LayoutInflater.from(this@GoodsDetailActivity).inflate(R.layout.layout_goods_detail_other_prop_2,null)
                    view.prop_name.text = prop?.propName
                    // only list values are shown for non-text properties
                    if (prop?.value is List<*>) {
                        // The untyped list is serialised and parsed again so that each element
                        // becomes a ValueItem with a readable propvName.
                        val valueList = Gson().fromJson<List<ValueItem>>(Gson().toJson(prop.value),object : TypeToken<List<ValueItem>>(){}.type)
                        var valueStr = ""
                        // Names are joined with commas and no leading separator, so the items Red
                        // and Blue give "Red,Blue", and an empty list falls back to "--".
                        valueList.forEach { valueItem ->
                            valueStr += if(valueList.indexOf(valueItem) == 0){
                                valueItem?.propvName
                            }else{
                                ","+valueItem?.propvName
                            }
                        }
                        view.prop_value.text = valueStr.ifEmpty { "--" }
                        other_layout.addView(view)
                    }
                }
            }
        }
    }

    @SuppressLint("InflateParams")
    private fun showPopupWindow(view: View) {
        //加载弹出框的布局
        val popupWindow = FixPopupWindow(this@GoodsDetailActivity)
        // The popup content is inflated fresh on every tap, and its buttons are bound after
        // showAsDropDown, each with its own permission key.
        val contentView = LayoutInflater.from(this@GoodsDetailActivity).inflate(R.layout.popup_goods_detail, null, false)
        popupWindow.contentView = contentView
        //设置点击弹框外部，框体消失
        popupWindow.isOutsideTouchable = true
        popupWindow.isFocusable = true
        // A background drawable set together with outside-touchable and focusable lets a tap
        // outside or the back key dismiss the window.
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        //设置宽高
        popupWindow.width = dip(100)
        popupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
        //阴影高度
        popupWindow.elevation = dip(10).toFloat()
        //显示的位置
        popupWindow.showAsDropDown(view,-dip(60),-20)
        //绑定按钮功能
        //删除商品
        contentView.delete_item.setPermissionListener(onClick = {
            popupWindow.dismiss()
            deleteGoods()
        },noPermission = {
            popupWindow.dismiss()
            showNoPermissionDialog()
        }, stringRes = "删除商品")
        //查看销售单
        contentView.sales_notes.setPermissionListener(onClick = {
            popupWindow.dismiss()
            startActivity<SalesOrderActivity>("keywords" to goodsDetailInfo?.goodsCode)
        },noPermission = {

        }, stringRes = "查看销售单")
        //查看采购单
        contentView.purchase_notes.setPermissionListener(onClick = {
            popupWindow.dismiss()
            startActivity<PurchaseOrderActivity>("keywords" to goodsDetailInfo?.goodsCode)
        },noPermission = {

        }, stringRes = "查看采购单")
        //回到首页
        contentView.go_home.clickWithTrigger {
            // The popup is dismissed before navigating, so it does not remain attached to this
            // window.
            popupWindow.dismiss()
            this@GoodsDetailActivity.startActivity<MainActivity>()
        }
    }

    /**
     * Any isShelf other than 1, including null before loading, asks to put the product on the
     * shelf and sends 1; otherwise it asks to take it down and sends 0. The result returns through
     * onShelfChanged.
     */
    private fun shelfObtainedGoods() {
        val shelfInt = goodsDetailInfo?.isShelf
        if(shelfInt != 1){
            alert {
                title = "提示"
                message = "是否确认上架商品"
                positiveButton("确定"){
                    it.dismiss()
                    val map = mutableMapOf<String, Any?>()
                    // The single code goes under the plural "goodsCodes" key, the same key the
                    // delete request uses.
                    map["goodsCodes"] = goodsDetailInfo?.goodsCode
                    map["isShelf"] = 1
                    presenter?.updateShelf(map,1)
                }
                negativeButton("取消"){
                    it.dismiss()
                }
            }.show()
        }else{
            alert {
                title = "提示"
                message = "是否确认下架此商品？"
                positiveButton("确定"){
                    it.dismiss()
                    val map = mutableMapOf<String, Any?>()
                    map["goodsCodes"] = goodsDetailInfo?.goodsCode
                    map["isShelf"] = 0
                    presenter?.updateShelf(map,0)
                }
                negativeButton("取消"){
                    it.dismiss()
                }
            }.show()
        }

    }

    /**
     * This asks for the default template of print type 1, and the response arrives in
     * getPrintModelSuccess.
     */
    private fun printDefault() {
        val map = mutableMapOf<String, Any>()
        map["isDefault"] = 1
        map["printType"] = 1
        presenter?.requestPrint(map)
    }


    /**
     * Deletion runs only after confirmation; success is handled in onDeleteSuccess.
     */
    private fun deleteGoods() {
        alert {
            title = getString(R.string.tips)
            message = "是否确认删除该的商品？"
            positiveButton(getString(R.string.define)){
                it.dismiss()
                val map = mutableMapOf<String, Any?>()
                map["goodsCodes"] = goodsDetailInfo?.goodsCode
                presenter?.deleteGoods(map)
            }
            negativeButton(getString(R.string.cancel)){
                it.dismiss()
            }
        }.show()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // When this activity is brought back with a new intent, it reloads for the new code and
        // refreshes the list. An intent without a code does nothing.
        intent?.getStringExtra("goods_code")?.let {
            loadGoodsDetail(it)
            RxBus.instance.post("refresh_goods_list")
        }
    }

    /**
     * Request errors only toast; showErrorState below also switches the status view using the
     * error code.
     */
    override fun showError(errorMsg: String?, errorCode: Int) {
        errorMsg?.let { toast(it) }
    }

    override fun showErrorState(errorMsg: String?, errorCode: Int) {
        errorMsg?.let { toast(it) }
        multipleStatusView?.showWithConvertor(errorCode)
    }

    override fun onResume() {
        super.onResume()
        // 注册订阅者
        EventBus.init()
        EventBus.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // 反注册订阅者
        EventBus.unregister(this)
    }

    override fun showMessage(msg: String?) {
        msg?.let { toast(it) }
    }

    override fun showToast(msg: String?) {
        msg?.let { toast(it) }
    }

    override fun hideLoading() {

    }

    /**
     * The presenter is bound to this view here, which is how the callbacks above are reached.
     */
    override fun createPresenter(): GoodsDetailPresenter? {
        return GoodsDetailPresenter(this)
    }
}
