/*
 * Runs a purchase-return screen with two tabs: tab 0 returns goods from a purchase order passed in
 * the intent, and tab 1 returns goods picked directly (from a selection screen or by barcode scan)
 * against a chosen supplier. Each tab has its own item list, settlement account and remark field,
 * and refreshTotals sums whichever tab is current. Bottom-sheet dialogs edit SKU quantities and
 * stage a return price that is committed only on confirm. The confirm button sets mode to 1 and
 * calls presenter.saveReturnInfo; a successful showResult then runs submitReturn.
 */
package com.melbebex.android.jxc.stock.purchase.ui

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import base.BaseActivity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.google.gson.Gson
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.goods.CommonGoodsDetail
import com.melbebex.android.jxc.bean.home.params.PropidsItem
import com.melbebex.android.jxc.bean.purchase.order.PurchaseOrderDetail
import com.melbebex.android.jxc.bean.purchase.order.PurchaseOrderDetailInfo
import com.melbebex.android.jxc.bean.purchase.returns.PurchaseReturnInfo
import com.melbebex.android.jxc.bean.purchase.returns.ReturnParam
import com.melbebex.android.jxc.bean.supplier.Supplier
import com.melbebex.android.jxc.bean.vip.NewPayInfo
import com.melbebex.android.jxc.common.formatImagePath
import com.melbebex.android.jxc.common.requestCameraPermission
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.android.jxc.common.click
import com.melbebex.android.jxc.common.initPriceInput
import com.melbebex.android.jxc.main.ScanningActivity
import com.melbebex.android.jxc.stock.purchase.adapter.DialogAccountAdapter
import com.melbebex.android.jxc.stock.purchase.adapter.PurchaseGoodsReturnAdapter
import com.melbebex.android.jxc.stock.purchase.adapter.PurchaseOrderReturnAdapter
import com.melbebex.android.jxc.stock.purchase.adapter.PurchaseReturnSkuAdapter
import com.melbebex.android.jxc.stock.purchase.adapter.PurchaseStockSkuAdapter
import com.melbebex.android.jxc.supplier.ui.SupplierListActivity
import contract.purchase.PurchaseReturnView
import app.glide.ImageLoader
import kotlinx.android.synthetic.main.activity_purchase_return.*
import kotlinx.android.synthetic.main.dialog_modify_cost_price.view.*
import kotlinx.android.synthetic.main.dialog_purchase_return_layout.view.*
import kotlinx.android.synthetic.main.dialog_purchase_settlement_account.view.*
import kotlinx.android.synthetic.main.dialog_scan_no_data.view.*
import kotlinx.android.synthetic.main.dialog_stock_lock_remind.view.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.okButton
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import permission.PermissionDialog
import permission.PermissionUtils
import presenter.purchase.PurchaseReturnPresenter
import util.DensityUtil
import util.MoneyUtil

/**
 * Acts as the presenter's PurchaseReturnView and as the callback target for the camera permission
 * that the scan button needs.
 */
class PurchaseReturnActivity : BaseActivity<PurchaseReturnPresenter>(), PurchaseReturnView, PermissionUtils.PermissionCallbacks {

    internal lateinit var mPurchaseReturnAdapter: PurchaseOrderReturnAdapter                      // 采购订单退货适配器
    internal lateinit var mPurchaseGoodsReturnAdapter: PurchaseGoodsReturnAdapter                 // 采购退货适配器
    /**
     * Nullable because restoreCopiedGoods and onActivityResult replace it wholesale from
     * parcelable extras; tab 1's adapter, refreshTotals, showDeleteDialog and submitReturn all
     * read this same list, so it must stay in step with mPurchaseGoodsReturnAdapter.
     */
    internal var selectedGoods: ArrayList<CommonGoodsDetail>? = ArrayList()                              // 采购退货商品集合
    /**
     * Used only by tab 1 and filled either by the default account in showPayInfos or by the
     * account dialog while tab 1 is current.
     */
    private var directPayInfo: NewPayInfo? = null                                                       // 商品退货结算账户
    /**
     * Tab 0 counterpart of directPayInfo; submitReturn for order returns stops while it is null.
     */
    private var selectedPayInfo: NewPayInfo? = null                                                     // 结算账户
    /**
     * Stays null until showPayInfos receives a non-empty list; while it is null or empty, the
     * account pickers re-request accounts instead of opening the dialog.
     */
    private var payInfos: List<NewPayInfo>? = null                                                      // 结算账户集合
    /**
     * Source of orderOriginId, supplierId and supplierName for tab 0 submissions, so tab 0 never
     * uses the supplier field.
     */
    private var orderInfo: PurchaseOrderDetailInfo? = null                                              // 订单详情
    /**
     * Required only for tab 1 submissions; set from the supplier list result under request code 9.
     */
    private var supplier: Supplier? = null                                                          // 当前选中的供应商
    /**
     * Kept after a scan so showNoGoodsDialog can show which code found nothing.
     */
    private var scanCode: String? = null                                                            // 当前扫码
    /**
     * Starts at 0, is set to 1 only by the confirm button and is never reset, so after the first
     * confirm every successful showResult leads to submitReturn.
     */
    private var mode = 0                                                                            // mode==1 点击确定后校验通过即提交退货

    override fun createPresenter(): PurchaseReturnPresenter = PurchaseReturnPresenter(this)

    override fun getLayoutId(): Int = R.layout.activity_purchase_return

    override fun showMessage(message: String?) {
        if (message != null) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        }
    }

    override fun showLoadError(msg: String?) {
        if (msg != null) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
        }
    }

    override fun getLoadSirView(): View? {
        return null
    }

    override fun onRetry2() {
    }

    /**
     * initView must run first because it creates both adapters that bindOrderInfo and
     * restoreCopiedGoods write into; both presenter requests start here while mode is still 0.
     */
    override fun initData(savedInstanceState: Bundle?) {
        titleView?.text = getString(R.string.purchase_return)
        initView()
        loadPayAccounts()
        loadPurchaseOrders()
        bindOrderInfo(intent)
        restoreCopiedGoods()
    }

    /**
     * 复制采购退货，回显选择过的商品
     */
    private fun restoreCopiedGoods() {
        // Only a copied return carries a non-zero copy flag; otherwise the screen starts on tab 0
        // with whatever order came in.
        if (intent.getIntExtra("copy", 0) == 0) {
            return
        }
        selectedGoods = intent.getParcelableArrayListExtra("select_return_goods")
        // Mirrors the tab-1 branch of the tab listener by hand (hiding the order section, showing
        // the direct account row, swapping the adapter) so the copied goods appear under the
        // direct-return tab.
        if (selectedGoods.isNullOrEmpty().not()) {
            st_payment_mode.currentTab = 1
            ll_return_order.visibility = View.GONE
            ll_selected_direct_payment_account.visibility = View.VISIBLE
            rv_orders.adapter = mPurchaseGoodsReturnAdapter
            selectedGoods?.let {
                mPurchaseGoodsReturnAdapter.setGoodsList(it)
                refreshTotals()
            }
        }
    }

    /**
     * Any granted request goes straight to the scanner with request code 66, the same code
     * scan_layout uses when the permission is already held.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        startActivityForResult<ScanningActivity>(66)
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        PermissionDialog.PermissionDialogBuilder(this)
                .setTitle(getString(R.string.tips))
                .setPositiveButton(getString(R.string.define))
                .setNegativeButton(getString(R.string.cancel))
                .setRationale(getString(R.string.scanning_camera_permission_refused)).build().show()
    }

    /**
     * A null result means the scanned code matched nothing, which opens the dialog showing
     * scanCode. For goods whose isShelf is non-zero, the edit dialog opens on the already selected
     * copy when one with the same goodsId exists, so its earlier SKU quantities and price show;
     * otherwise it opens on the fresh result. For isShelf 0 only an alert with an OK button
     * appears.
     */
    override fun showGoodsDetail(commonGoodsDetail: CommonGoodsDetail?) {
        if (commonGoodsDetail == null) {
            showNoGoodsDialog()
            return
        }
        if (commonGoodsDetail.isShelf != 0) {
            // 从selectedGoods中查找已经选择的商品
            val existGoodsDetail = findSelectedGoods(commonGoodsDetail)
            existGoodsDetail?.let {
                // 如果已经选择过了，编辑已选择的商品
                return showGoodsEditDialog(existGoodsDetail)
            }
            return showGoodsEditDialog(commonGoodsDetail)
        }
        // 商品未上架，只做提示
        alert {
            okButton { }
        }.show()
    }

    /**
     * @desc 从selectedGoods中查找已经选择的商品
     */
    private fun findSelectedGoods(go: CommonGoodsDetail?): CommonGoodsDetail? {
        // Linear scan comparing goodsId only; returns the first match, or null when selectedGoods
        // is null, empty or has no match. A null go matches an entry whose goodsId is null.
        selectedGoods?.forEach {
            if (it?.goodsId == go?.goodsId) {
                return it
            }
        }
        return null
    }

    /**
     * @desc 初始化UI
     */
    private fun initView() {
        // Tab 0 is the order-based return and tab 1 the direct return; every other method reads
        // st_payment_mode.currentTab with this order.
        val tabs = arrayOf(getString(R.string.first_return), getString(R.string.direct_return))
        st_payment_mode.setTabData(tabs)
        st_payment_mode.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                // Switching tabs swaps the list adapter and the visible sections, then recomputes
                // totals, because refreshTotals sums a different source per tab.
                if (position == 0) {
                    ll_return_order.visibility = View.VISIBLE
                    ll_selected_direct_payment_account.visibility = View.GONE
                    rv_orders.adapter = mPurchaseReturnAdapter
                    refreshTotals()
                    return
                }
                if (position == 1) {
                    ll_return_order.visibility = View.GONE
                    ll_selected_direct_payment_account.visibility = View.VISIBLE
                    rv_orders.adapter = mPurchaseGoodsReturnAdapter
                    refreshTotals()
                    return
                }

            }

            override fun onTabReselect(position: Int) {

            }

        })
        // Checking the box hides the return goods info and return account sections; unchecking
        // shows them again.
        cb_return.setOnCheckedChangeListener { _, isChecked ->
            val isVisible = if (isChecked) {
                View.GONE
            } else {
                View.VISIBLE
            }
            ll_return_goods_info.visibility = isVisible
            ll_return_account.visibility = isVisible
        }

        select_order_layout.clickWithTrigger {
            startActivity<PurchaseOrderActivity>("select_purchase_order" to "")
        }

        rv_orders.layoutManager = LinearLayoutManager(this)
        // Both adapters share showDeleteDialog for removals; the order adapter's edit callback
        // carries the row position because showEditDialog writes the edited detail back into that
        // slot.
        mPurchaseReturnAdapter = PurchaseOrderReturnAdapter(this, { showDeleteDialog(it) }, { position, purchaseOrderDetail -> showEditDialog(position, purchaseOrderDetail) })
        // The position is ignored here; showGoodsEditDialog changes the goods object in place and,
        // on a non-zero confirm, appends it to selectedGoods.
        mPurchaseGoodsReturnAdapter = PurchaseGoodsReturnAdapter(this, { showDeleteDialog(it) }, { _, commonGoodsDetail -> showGoodsEditDialog(commonGoodsDetail) })
        rv_orders.adapter = mPurchaseReturnAdapter

        // With no accounts loaded yet, a tap re-requests them instead of opening the picker, so
        // the user must tap again once they arrive.
        first_select_layout.clickWithTrigger {
            if (payInfos.isNullOrEmpty()) {
                loadPurchaseOrders()
                return@clickWithTrigger
            }
            showAccountDialog(payInfos!!)
        }

        // Submission takes two steps: this request goes first, and submitReturn runs only from
        // showResult when that reports success with mode set to 1.
        define_btn.clickWithTrigger {
            // 点击确定：先校验库存锁定，通过后提交
            mode = 1
            loadPayAccounts()
        }

        select_goods_layout.clickWithTrigger {
            // Passes the current selection and supplier so the picker can start from them; the
            // result comes back under request code 13.
            startActivityForResult<SelectPurchaseReturnGoodsActivity>(13, "select_return_goods" to selectedGoods, "supplier" to supplier)
        }

        direct_select_layout.clickWithTrigger {
            if (payInfos.isNullOrEmpty()) {
                loadPurchaseOrders()
                return@clickWithTrigger
            }
            showAccountDialog(payInfos!!)
        }

        direct_supplier_layout.clickWithTrigger {
            // The chosen supplier returns under request code 9 in onActivityResult.
            startActivityForResult<SupplierListActivity>(9, "from" to "select", "supplier_arg" to "")
        }

        scan_layout.clickWithTrigger {
            // With the camera permission already held the scanner opens directly; otherwise the
            // outcome of the request goes to onPermissionsGranted or onPermissionsDenied.
            if (PermissionUtils.hasPermission(this, Manifest.permission.CAMERA)) {
                startActivityForResult<ScanningActivity>(66)
                return@clickWithTrigger
            }
            requestCameraPermission(this)
        }
    }

    /**
     * @desc 显示商品详情编辑弹框
     * @param position 当前item的位置
     * @param commonGoodsDetail 当前点击的item数据：包含选中的sku数据和状态
     */
    @SuppressLint("InflateParams", "")
    private fun showEditDialog(position: Int, commonGoodsDetail: PurchaseOrderDetail?) {

        // Full-width bottom sheet at two thirds of the screen height; showGoodsEditDialog builds
        // the same sheet from the same layout.
        val dialog = Dialog(this@PurchaseReturnActivity, R.style.BottomDialog)
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_purchase_return_layout, null, false)
        dialog.setContentView(view)
        dialog.window?.let { dialogWindow ->
            dialogWindow.decorView.setPadding(0, 0, 0, 0)
            /* 宽度填满整个屏幕，高度为屏幕的三分之二 */
            dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, DensityUtil.getScreenHeight(this) * 2 / 3)
            dialogWindow.setGravity(Gravity.BOTTOM) /* 放在屏幕底部 */
            dialogWindow.setWindowAnimations(R.style.BottomDialogAnimStyle)  /* 设置动画 */
        }

        dialog.show()

        view.tv_label.text = ""
        // 商品名称
        view.tv_goods_name.text = commonGoodsDetail?.goodsName
        view.tv_goods_price_label.text = ""
        // 退货价
        commonGoodsDetail?.tempCostPrice = commonGoodsDetail?.modifyPrice ?: commonGoodsDetail?.costPrice
        view.price_text.text = "￥${String.format("", commonGoodsDetail?.tempCostPrice ?: 0.0)}"
        // 款号
        view.tv_goods_no.text = "${getString(R.string.goods_num)}${commonGoodsDetail?.articleNumber}"
        // 修改成本价
        view.edit_image_btn.clickWithTrigger {
            // Passes only the order detail, so showModifyPriceDialog updates tempCostPrice and
            // this sheet's price_text.
            showModifyPriceDialog(commonGoodsDetail, null, view.price_text)
        }
        // 商品图片
        val imgUrl = commonGoodsDetail?.imageUrl
        if (imgUrl.isNullOrEmpty()) {
            view.goods_pop_image.setImageResource(R.mipmap.no_picture)
        } else {
            ImageLoader.loadImage(view.goods_pop_image, "https://api.shop.example//img${formatImagePath(imgUrl)}"
                    , R.mipmap.no_picture, R.mipmap.no_picture)
        }

        // skU规格信息
        commonGoodsDetail?.purchaseOrderViewGoodsSkuVO?.let {

            // The spec labels come from the first SKU's propIds JSON, which Gson parses into a
            // list of PropidsItem; one, two or three entries decide which of the size title, size
            // and color labels are filled or hidden.
            val propIds = it[0]?.propIds

            val propIdsItems = if (propIds == null) {
                null
            } else {
                val type =  object : com.google.gson.reflect.TypeToken<List<PropidsItem?>?>() {}.type
                Gson().fromJson<List<PropidsItem?>?>(propIds, type)
            }
            // A list with other than one to three entries, or no propIds at all, leaves the
            // layout's labels untouched.
            when (propIdsItems?.size) {
                1 -> {
                    view.tv_size.visibility = View.GONE
                    view.tv_color.visibility = View.GONE
                    view.tv_size_title.text = propIdsItems[0]?.propName
                }
                2 -> {
                    view.tv_color.visibility = View.GONE
                    view.tv_size_title.text = propIdsItems[0]?.propName
                    view.tv_size.text = propIdsItems[1]?.propName
                }
                3 -> {
                    view.tv_size_title.text = propIdsItems[0]?.propName
                    view.tv_size.text = propIdsItems[1]?.propName
                    view.tv_color.text = propIdsItems[2]?.propName
                }
                else -> {

                }
            }
            // The initial total sums returnNum over all SKUs, counting null as 0.
            var totalNum = 0
            it.forEach { item ->
                totalNum += item?.returnNum ?: 0
            }
            // 总数量
            view.tv_total_num.text = "$totalNum"


            // sku列表
            view.rcv_dialog.layoutManager = LinearLayoutManager(this@PurchaseReturnActivity)
            val adapter = PurchaseReturnSkuAdapter(this@PurchaseReturnActivity, it, { selectNum ->
                view.tv_total_num.text = "$selectNum"
            })
            view.rcv_dialog.adapter = adapter

            // Confirm rebuilds customReturnNum as the sum of SKU returnNum (for example 2, 0 and 3
            // give 5), commits the staged price and writes the detail back at position. If every
            // SKU is 0, the row is removed instead. Totals are refreshed either way.
            view.pop_define_btn.clickWithTrigger {
                val newList = adapter.mData
                // 如果当前所有sku选中数量都为0
                var hasData = false
                newList?.forEach { item ->
                    if (item?.returnNum != 0) {
                        hasData = true
                    }
                }
                if (hasData) {
                    commonGoodsDetail.customReturnNum = 0
                    commonGoodsDetail.purchaseOrderViewGoodsSkuVO = newList
                    commonGoodsDetail.purchaseOrderViewGoodsSkuVO?.forEach { sku ->
                        commonGoodsDetail.customReturnNum = commonGoodsDetail.customReturnNum.plus(sku?.returnNum ?: 0)
                    }
                    commonGoodsDetail.modifyPrice = commonGoodsDetail.tempCostPrice
                    val resultList = mPurchaseReturnAdapter.getDetails().toMutableList()
                    // 商品赋值新的成本价
                    resultList[position] = commonGoodsDetail
                    mPurchaseReturnAdapter.setDetails(resultList)
                } else {
                    // 清除当前赋值
                    mPurchaseReturnAdapter.removeItem(position)
                }
                dialog.dismiss()
                refreshTotals()
            }
            view.batch_add_ib.click { adapter.increaseNum() }
            view.batch_sub_ib.click { adapter.decreaseNum() }
        }
    }
    
    /**
     * @desc 显示商品详情编辑弹框
     * @param commonGoodsDetail 当前点击的item数据：包含选中的sku数据和状态
     */
    @SuppressLint("InflateParams", "")
    private fun showGoodsEditDialog(commonGoodsDetail: CommonGoodsDetail?) {

        val dialog = Dialog(this@PurchaseReturnActivity, R.style.BottomDialog)
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_purchase_return_layout, null, false)
        dialog.setContentView(view)
        dialog.window?.let { dialogWindow ->
            dialogWindow.decorView.setPadding(0, 0, 0, 0)
            /* 宽度填满整个屏幕，高度为屏幕的三分之二 */
            dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, DensityUtil.getScreenHeight(this) * 2 / 3)
            dialogWindow.setGravity(Gravity.BOTTOM) /* 放在屏幕底部 */
            dialogWindow.setWindowAnimations(R.style.BottomDialogAnimStyle)  /* 设置动画 */
        }

        dialog.show()

        // Same sheet as showEditDialog, but for tab 1: it shows the stock label, stages the price
        // in tempModifyPrice and counts selectedNum on orderViewGoodsSkuVO instead of returnNum.
        view.tv_label.text = getString(R.string.stock)
        // 商品名称
        view.tv_goods_name.text = commonGoodsDetail?.goodsName
        view.tv_goods_price_label.text = ""
        // 退货价
        commonGoodsDetail?.tempModifyPrice = commonGoodsDetail?.modifyPrice ?: commonGoodsDetail?.costPrice
        view.price_text.text = "￥${String.format("", commonGoodsDetail?.tempModifyPrice ?: 0.0)}"
        // 款号
        view.tv_goods_no.text = "${getString(R.string.goods_num)}${commonGoodsDetail?.articleNumber}"
        // 修改退货价
        view.edit_image_btn.clickWithTrigger {
            showModifyPriceDialog(null, commonGoodsDetail, view.price_text)
        }
        // 商品图片
        val imgUrl = commonGoodsDetail?.imageUrl
        if (imgUrl.isNullOrEmpty()) {
            view.goods_pop_image.setImageResource(R.mipmap.no_picture)
        } else {
            ImageLoader.loadImage(view.goods_pop_image, "https://api.shop.example//img${formatImagePath(imgUrl)}"
                    , R.mipmap.no_picture, R.mipmap.no_picture)
        }

        // skU规格信息
        commonGoodsDetail?.orderViewGoodsSkuVO?.let {

            val propIds = it[0]?.propIds

            val propIdsItems = if (propIds == null) {
                null
            } else {
                val type = object : com.google.gson.reflect.TypeToken<List<PropidsItem?>?>() {}.type
                Gson().fromJson<List<PropidsItem?>?>(propIds, type)
            }
            when (propIdsItems?.size) {
                1 -> {
                    view.tv_size.visibility = View.GONE
                    view.tv_color.visibility = View.GONE
                    view.tv_size_title.text = propIdsItems[0]?.propName
                }
                2 -> {
                    view.tv_color.visibility = View.GONE
                    view.tv_size_title.text = propIdsItems[0]?.propName
                    view.tv_size.text = propIdsItems[1]?.propName
                }
                3 -> {
                    view.tv_size_title.text = propIdsItems[0]?.propName
                    view.tv_size.text = propIdsItems[1]?.propName
                    view.tv_color.text = propIdsItems[2]?.propName
                }
                else -> {

                }
            }
            var totalNum = 0
            it.forEach { item ->
                totalNum += item?.selectedNum ?: 0
            }
            // 总数量
            view.tv_total_num.text = "$totalNum"


            // sku列表
            view.rcv_dialog.layoutManager = LinearLayoutManager(this@PurchaseReturnActivity)
            val adapter = PurchaseStockSkuAdapter(this@PurchaseReturnActivity, it, { selectNum ->
                view.tv_total_num.text = "$selectNum"
            })
            view.rcv_dialog.adapter = adapter

            // On confirm with any non-zero SKU, customSelectedNum becomes the selectedNum sum, the
            // staged price is committed and the goods object is appended to selectedGoods (the
            // list is created first if it is null or empty); the adapter then gets the whole list
            // again. If every SKU is 0, nothing is added or removed and the dialog just closes.
            view.pop_define_btn.clickWithTrigger {
                val newList = adapter.mData
                // 如果当前所有sku选中数量都为0
                var hasData = false
                newList?.forEach { item ->
                    if (item?.selectedNum != 0) {
                        hasData = true
                    }
                }
                if (hasData) {
                    commonGoodsDetail.customSelectedNum = 0
                    commonGoodsDetail.orderViewGoodsSkuVO = newList
                    commonGoodsDetail.orderViewGoodsSkuVO?.forEach { sku ->
                        commonGoodsDetail.customSelectedNum = commonGoodsDetail.customSelectedNum.plus(sku?.selectedNum ?: 0)
                    }
                    commonGoodsDetail.modifyPrice = commonGoodsDetail.tempModifyPrice
                    if (selectedGoods.isNullOrEmpty()) {
                        selectedGoods = ArrayList<CommonGoodsDetail>()
                        selectedGoods?.add(commonGoodsDetail)
                    } else {
                        selectedGoods?.add(commonGoodsDetail)
                    }
                    // 重新设置数据
                    mPurchaseGoodsReturnAdapter.setGoodsList(selectedGoods!!)
                }
                dialog.dismiss()
                refreshTotals()
            }
            view.batch_add_ib.click { adapter.increaseNum() }
            view.batch_sub_ib.click { adapter.decreaseNum() }
        }
    }

    /**
     * @desc 编辑成本价弹出框
     */
    @SuppressLint("InflateParams", "")
    private fun showModifyPriceDialog(commonPurchaseOrderDetail: PurchaseOrderDetail?, commonGoodsDetail: CommonGoodsDetail?, price_text: TextView) {
        // The two item dialogs each pass one non-null detail: the order dialog passes the order
        // detail, the goods dialog passes the goods. Only that object's temporary price is seeded
        // and updated.
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_modify_cost_price, null)
        // 编辑框默认值
        commonPurchaseOrderDetail?.let {
            view.modify_edit.setText(String.format("", it.tempCostPrice ?: 0.0))
        }
        commonGoodsDetail?.let {
            view.modify_edit.setText(String.format("", it.tempModifyPrice ?: 0.0))
        }
        // 编辑框点击区域
        view.modify_edit.setButtonPadding(5F)
        view.tv_form_label.text = ""
        view.modify_edit.initPriceInput()
        AlertDialog.Builder(this)
                .setView(view)
                .setPositiveButton(getString(R.string.define)) { dialog, _ ->
                    val cost = view.modify_edit.text.toString().trim()
                    // An empty entry shows a toast and leaves both temporary prices unchanged.
                    if (cost.isEmpty()) {
                        Toast.makeText(this, "退货价不能为空", Toast.LENGTH_SHORT).show()
                        return@setPositiveButton
                    }
                    commonPurchaseOrderDetail?.tempCostPrice = cost.toDouble()
                    commonGoodsDetail?.tempModifyPrice = cost.toDouble()
                    price_text.text = String.format("", cost.toDouble())
                    dialog.dismiss()
                }
                .setNegativeButton(getString(R.string.cancel)) { dialog, _ ->
                    dialog.dismiss()
                }
                .create().show()
    }

    /**
     * @desc 校验库存锁定状态
     */
    private fun loadPayAccounts() {
        // Sends an empty parameter map to presenter.saveReturnInfo; runs from initData while mode
        // is 0 and from the confirm button after mode is set to 1.
        val params = mutableMapOf<String, Any?>()
        presenter?.saveReturnInfo(params)
    }

    /**
     * @desc 绑定商品及订单的详细信息
     */
    private fun bindOrderInfo(intent: Intent?) {
        // Called from initData and onNewIntent. The order number label is always replaced, but the
        // list is replaced only when the order carries goods, and then only goods with
        // customReturnNum above 0 are kept (returns of 2, 0 and null leave one row).
        orderInfo = intent?.getParcelableExtra("return_goods_order")
        tv_order_no.text = orderInfo?.orderCode
        orderInfo?.purchaseOrderViewGoodsVO?.let {
            // 过滤数量大于0的商品
            val list = it.filter { entry ->
                (entry?.customReturnNum ?: 0) > 0
            }
            mPurchaseReturnAdapter.setDetails(list as MutableList<PurchaseOrderDetail?>)
            refreshTotals()
        }
    }

    /**
     * @param position 列表位置
     * 删除item
     */
    private fun showDeleteDialog(position: Int) {
        // The position indexes the list the current tab shows: the order adapter's details on tab
        // 0, or selectedGoods on tab 1, whose adapter is then given the shortened list.
        alert {
            title = getString(R.string.tips)
            message = "是否确认删除？"
            positiveButton(getString(R.string.define)) {
                when (st_payment_mode.currentTab) {
                    0 -> {
                        mPurchaseReturnAdapter.removeItem(position)
                    }
                    1 -> {
                        selectedGoods?.let { selectedGoods ->
                            selectedGoods.removeAt(position)
                            mPurchaseGoodsReturnAdapter.setGoodsList(selectedGoods)
                        }
                    }
                }
                refreshTotals()
            }
            negativeButton(getString(R.string.cancel)) { }
        }.show()
    }

    /**
     * @desc 全局刷新总数和总价
     */
    @SuppressLint("")
    internal fun refreshTotals() {

        var totalNum = 0
        var totalPrice: Double = 0.0

        // Tab 0 multiplies each detail's customReturnNum by its modifyPrice; tab 1 multiplies
        // every SKU's selectedNum by its goods' modifyPrice. Nulls count as 0, so an unpriced row
        // adds quantity but no amount. Example: details of 3 at 12.5 and 2 with no price give 5
        // pieces and 37.5.
        if (st_payment_mode.currentTab == 0) {
            mPurchaseReturnAdapter.getDetails()?.forEach { orderDetail ->
                totalNum += orderDetail?.customReturnNum ?: 0
                totalPrice += (orderDetail?.customReturnNum ?: 0).toDouble() * (orderDetail?.modifyPrice ?: 0.0)
            }
        } else {
            selectedGoods?.forEach { selectedGood ->
                selectedGood?.orderViewGoodsSkuVO?.forEach { selectedSkuGood ->
                    totalNum += selectedSkuGood?.selectedNum ?: 0
                    totalPrice += (selectedSkuGood?.selectedNum ?: 0).toDouble() * (selectedGood.modifyPrice ?: 0.0)
                }
            }
        }

        tv_total.text = "$totalNum${String.format("", totalPrice)}"
    }

    /**
     * @desc 扫码未查到商品的弹框
     */
    @SuppressLint("InflateParams", "")
    private fun showNoGoodsDialog() {
        // Not cancelable, so it closes only through define_tv; it shows the last scanned code.
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_scan_no_data, null)
        val dialog = AlertDialog.Builder(this)
                .setView(view)
                .setCancelable(false)
                .create()
        dialog.show()
        view.tv_code.text = "$scanCode"
        view.define_tv.clickWithTrigger {
            dialog.dismiss()
        }
    }

    /**
     * @desc 选择结算账户
     */
    @SuppressLint("InflateParams")
    private fun showAccountDialog(payInfo: List<NewPayInfo>) {
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_purchase_settlement_account, null)

        view.rcv_account.layoutManager = LinearLayoutManager(this)

        val dialog = AlertDialog.Builder(this)
                .setView(view)
                .create()

        dialog.show()

        // The picker highlights the current tab's account, and a pick updates only that tab's
        // account and label.
        val nowSelectedPayInfo = if (st_payment_mode.currentTab == 0) {
            selectedPayInfo
        } else {
            directPayInfo
        }

        val accountAdapter = DialogAccountAdapter(this, payInfo, nowSelectedPayInfo) {
            if (st_payment_mode.currentTab == 0) {
                // The clicked index is looked up in payInfos, which matches the list shown because
                // both callers pass payInfos itself.
                selectedPayInfo = payInfos?.get(it)
                tv_account_name.text = selectedPayInfo?.accountName
            } else {
                directPayInfo = payInfos?.get(it)
                tv_direct_payment_account_name.text = directPayInfo?.accountName
            }
            dialog.dismiss()

        }
        view.rcv_account.adapter = accountAdapter

    }

    /**
     * @desc 提交采购单退货
     */
    private fun submitReturn() {
        /*
        currentTab == 0 为一般采购退货
        其余为商品采购退货
        */
        val params = mutableMapOf<String, Any?>()

        val purchaseReturnGoodList = ArrayList<ReturnParam>()

        // 商品采购退货
        if (st_payment_mode.currentTab != 0) {
            if (selectedGoods.isNullOrEmpty()) {
                Toast.makeText(this, "", Toast.LENGTH_SHORT).show()
                return
            }
            if (directPayInfo == null) {
                Toast.makeText(this, "", Toast.LENGTH_SHORT).show()
                return
            }
            if (supplier == null) {
                Toast.makeText(this, "", Toast.LENGTH_SHORT).show()
                return
            }
            params["transTypeId"] = ""
            params["channel"] = 20
            params["accountId"] = directPayInfo?.id
            params["accountName"] = directPayInfo?.accountName
            params["supplierId"] = supplier?.id
            params["supplierName"] = supplier?.shortName
            params["remark"] = et_remark.text.toString().trim()
            var selectedGoodTotalNum = 0
            var selectedGoodTotalPrice: Double = 0.0
            // Only SKUs with a non-zero selectedNum become ReturnParam rows and count toward
            // quantity and amount, each amount being the goods' modifyPrice times the quantity via
            // MoneyUtil. Example: goods A at 10.0 with SKUs of 2 and 0, and goods B at 5.5 with 3,
            // give orderSkuQty 5 and orderTransactionMoney 36.5.
            selectedGoods?.forEach { selectedGood ->
                selectedGood?.orderViewGoodsSkuVO?.forEach {
                    if (it?.selectedNum != null && it.selectedNum != 0) {
                        selectedGoodTotalNum += it.selectedNum
                        selectedGoodTotalPrice = MoneyUtil.add(selectedGoodTotalPrice, MoneyUtil.multiply(selectedGood.modifyPrice
                                ?: 0.0, it.selectedNum.toDouble(), 2))
                        purchaseReturnGoodList.add(ReturnParam(selectedGood.goodsCode, it.goodsSkuCode, it.selectedNum, selectedGood.costPrice, selectedGood.modifyPrice))
                    }
                }
            }
            params["orderSkuQty"] = selectedGoodTotalNum
            params["orderTransactionMoney"] = selectedGoodTotalPrice
            // Counts every selected goods, including any whose SKUs are all 0 and so add no rows.
            params["orderSpuQty"] = selectedGoods?.size ?: 0
            // The detail rows travel as one JSON string built by Gson.
            params["orderDetailModel"] = Gson().toJson(purchaseReturnGoodList)

            presenter?.loadReturnDetail(params)

        } else {
            // 采购订单退货
            val data = mPurchaseReturnAdapter.getDetails()
            // Tab 0 needs at least one detail row and a settlement account; the supplier and the
            // origin order id come from orderInfo.
            if (data.isNullOrEmpty()) {
                Toast.makeText(this, "", Toast.LENGTH_SHORT).show()
                return
            }
            if (selectedPayInfo == null) {
                Toast.makeText(this, "", Toast.LENGTH_SHORT).show()
                return
            }
            params["orderOriginId"] = orderInfo?.id
            params["transTypeId"] = ""
            params["channel"] = 20
            params["accountId"] = selectedPayInfo?.id
            params["accountName"] = selectedPayInfo?.accountName
            params["supplierId"] = orderInfo?.supplierId
            params["supplierName"] = orderInfo?.supplierName
            params["remark"] = et_order_remark.text.toString().trim()
            var orderDetailTotalNum = 0
            var orderDetailTotalPrice: Double = 0.0
            // Same accumulation as tab 1, using returnNum on purchaseOrderViewGoodsSkuVO and each
            // detail's modifyPrice; orderSpuQty is the number of detail rows.
            data.forEach { orderDetail ->
                orderDetail?.purchaseOrderViewGoodsSkuVO?.forEach {
                    if (it?.returnNum != null && it.returnNum != 0) {
                        orderDetailTotalNum += it.returnNum
                        orderDetailTotalPrice = MoneyUtil.add(orderDetailTotalPrice, MoneyUtil.multiply(orderDetail.modifyPrice
                                ?: 0.0, it.returnNum.toDouble(), 2))
                        purchaseReturnGoodList.add(ReturnParam(orderDetail.goodsCode, it.goodsSkuCode, it.returnNum, orderDetail.costPrice, orderDetail.modifyPrice))
                    }
                }
            }
            params["orderSkuQty"] = orderDetailTotalNum
            params["orderTransactionMoney"] = orderDetailTotalPrice
            params["orderSpuQty"] = data.size
            params["orderDetailModel"] = Gson().toJson(purchaseReturnGoodList)

            presenter?.loadReturnDetail(params)
        }

    }

    /**
     * @desc 获取结算账户
     */
    private fun loadPurchaseOrders() {
        // Asks presenter.loadPayInfo with status 0 and queryType 2; runs from initData and
        // whenever an account picker is tapped before payInfos is filled.
        val params = mutableMapOf<String, Any?>()
        params["status"] = 0
        params["queryType"] = 2
        presenter?.loadPayInfo(params)
    }

    /**
     * @desc 完成采购退货
     */
    override fun showPurchaseReturn(purchaseReturnInfo: PurchaseReturnInfo?) {
        // Hands the result to the success screen and closes this one, so going back does not
        // return to the submitted form.
        startActivity<PurchaseReturnSuccessActivity>("purchase_return_result" to purchaseReturnInfo)
        finish()
    }


    @SuppressLint("InflateParams")
    override fun showResult(success: Boolean?, message: String?) {
        // A success matters only after the confirm button: with mode 1 it goes on to submitReturn,
        // and with mode 0 nothing happens.
        if (success == true) {
            if (mode == 1) {
                return submitReturn()
            }
            return
        }

        // A failure shows the stock-lock reminder with the message filled in; the dialog is not
        // cancelable, so only define_text closes it.
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_stock_lock_remind, null)
        view.tv_stock_lock_message.text = getString(R.string.stock_lock_remind_message, message)
        val dialog = AlertDialog.Builder(this)
                .setView(view)
                .setCancelable(false)
                .create()
        dialog.show()
        view.define_text.clickWithTrigger {
            // After a confirm press (mode 1) the user stays on the form; before that (mode 0)
            // closing the reminder also finishes the activity.
            if (mode == 1) {
                dialog.dismiss()
            } else {
                dialog.dismiss()
                finish()
            }
        }
    }

    override fun showPayInfos(payInfo: List<NewPayInfo>?) {
        // A null or empty list is ignored, keeping any accounts and choices already held.
        if (payInfo.isNullOrEmpty()) {
            return
        }
        payInfos = payInfo
        val defaultList = payInfo.filter {
            it?.isDefault == 1
        }
        // 如果有默认账户，则选中第一个
        if (defaultList.isNotEmpty()) {
            selectedPayInfo = defaultList[0]
            directPayInfo = defaultList[0]
            tv_account_name.text = selectedPayInfo?.accountName
            tv_direct_payment_account_name.text = directPayInfo?.accountName
        }
    }

    override fun showPayError(message: String?) {
        if (message != null) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        }
    }

    override fun showWarning(message: String?) {
        if (message != null) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * @description 新增商品、选择供应商、扫码的回调
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            requestCode == 13 && resultCode == Activity.RESULT_OK -> {
                // The picker's list replaces selectedGoods; if the extra is missing, selectedGoods
                // becomes null and neither the adapter nor the totals are updated.
                selectedGoods = data?.getParcelableArrayListExtra<CommonGoodsDetail>("select_return_goods")
                selectedGoods?.let {
                    mPurchaseGoodsReturnAdapter.setGoodsList(it)
                    refreshTotals()
                }
            }

            requestCode == 9 && resultCode == Activity.RESULT_OK -> {
                // 供应商回调
                supplier = data?.getParcelableExtra<Supplier?>("supplier")
                tv_supplier_name.text = supplier?.shortName
            }

            requestCode == 66 && resultCode == Activity.RESULT_OK -> {
                // 扫码回调
                scanCode = data?.getStringExtra("scan_code")
                scanCode?.let {
                    searchGoods(it)
                }
            }
        }
    }

    /**
     * @desc 查询商品
     */
    private fun searchGoods(code: String) {
        val params = mutableMapOf<String, Any?>()
        // The scanned code goes to presenter.loadReturnGoodsDetail as keyWords.
        params["keyWords"] = code
        presenter?.loadReturnGoodsDetail(params)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A new intent delivered to this instance rebinds the order and replaces tab 0's rows when
        // it carries goods; tab 1's selection is left alone.
        bindOrderInfo(intent)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards the result so PermissionUtils can dispatch to this activity's granted or denied
        // callbacks.
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }
}
