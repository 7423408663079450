/*
 * Records a sales return in one of two modes chosen by the tab: against an existing sales order
 * (tab 0) or by picking goods directly (tab 1). In tab 0 an order arrives through the intent and
 * its SPUs go to the by-order adapter, where return quantities and price are edited. In tab 1,
 * selectedGoods is filled from a goods picker, a barcode scan or a copied intent, and the by-goods
 * adapter shows it. Settlement accounts come from the presenter and are cached in payInfoList,
 * with one selection kept for each mode. Saving first runs a presenter stock-lock check, and only
 * a passing check with submitFlag set leads to submitReturn building and sending a JSON payload.
 */
package com.melbebex.android.jxc.stock.sale.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.jxc.base.SalesReturnView

import app.jxc.presenter.ReturnSubmitPresenter

import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.User
import com.melbebex.android.jxc.bean.goods.CommonGoodsDetail
import com.melbebex.android.jxc.bean.home.params.PropidsItem
import com.melbebex.android.jxc.bean.sales.SalesOrderDetail
import com.melbebex.android.jxc.bean.sales.SalesOrderDetailGoodsList
import com.melbebex.android.jxc.bean.sales.SalesReturnResult
import com.melbebex.android.jxc.bean.stock.StoreUserInfo
import com.melbebex.android.jxc.bean.vip.NewPayInfo
import com.melbebex.android.jxc.bean.vip.VipListItem
import com.melbebex.android.jxc.common.click
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.android.jxc.common.formatImageUrl
import com.melbebex.android.jxc.common.findCurrentUser
import com.melbebex.android.jxc.common.requestCameraPermission
import com.melbebex.android.jxc.common.limitDecimalInput
import com.melbebex.android.jxc.main.ScanningActivity
import com.melbebex.android.jxc.stock.purchase.adapter.DialogAccountAdapter
import com.melbebex.android.jxc.stock.sale.adapter.PurchaseDialogAdapter
import com.melbebex.android.jxc.stock.sale.adapter.PurchaseReturnAdapter
import com.melbebex.android.jxc.stock.sale.adapter.SalesReturnByGoodsAdapter
import com.melbebex.android.jxc.stock.sale.adapter.SalesReturnByOrderAdapter
import com.melbebex.android.jxc.vip.ui.VipManageListActivity
import com.melbebex.jxc.library.view.EditTextField
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

import base.BaseActivity

import app.glide.ImageLoader

import com.flyco.tablayout.listener.OnTabSelectListener

import permission.PermissionDialog
import permission.PermissionUtils

import util.DensityUtil
import util.MoneyUtil

import kotlinx.android.synthetic.main.activity_sales_return.*

import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

import java.util.ArrayList
import java.util.LinkedHashMap

/**
 * @Description 销售-退货订单 -页面
 */
class SalesReturnActivity : BaseActivity<ReturnSubmitPresenter>(), SalesReturnView,
    PermissionUtils.PermissionCallbacks {

    /**
     * 先进单后退货，选取结算账户
     */
    private var orderPayInfo: NewPayInfo? = null

    /**
     * 直接退货，选取结算账户
     */
    private var directPayInfo: NewPayInfo? = null

    /**
     * 结算方式
     */
    private var payInfoList: List<NewPayInfo>? = null

    /**
     * 是否等待选择账户列表
     */
    private var pendingAccountDialog: Boolean = false

    /**
     * 订单详情
     */
    private var orderDetail: SalesOrderDetail? = null

    /**
     * 扫描枪内容
     */
    private var scanCode: String? = null

    /**
     * 适配器 先进单后退货
     */
    internal lateinit var mSalesReturnByOrderAdapter: SalesReturnByOrderAdapter

    /**
     * Adapter for the direct-return tab (tab 1); it is given its list through replaceData, with
     * selectedGoods as the source of truth.
     */
    internal lateinit var mSalesReturnByGoodsAdapter: SalesReturnByGoodsAdapter

    /**
     * 库存锁定提交标识（0、默认状态 1、提交状态）
     */
    private var submitFlag = 0

    /**
     * 当前用户信息
     */
    private var currentUser: User? = null

    /**
     * Member chosen for a direct return; null means no member, which submitReturn sends as
     * memberId "0".
     */
    private var vipItem: VipListItem? = null

    /**
     * Layout whose synthetic view references (tab_layout, recycler_return_goods, etc.) are used
     * throughout.
     */
    override fun getLayoutId(): Int = R.layout.activity_sales_return

    /**
     * Sellers for a direct return, replaced wholesale by the picker result (request 16) and passed
     * back to the picker as the current selection; submitReturn requires it to be non-empty in tab
     * 1.
     */
    private var salesmen: ArrayList<StoreUserInfo>? = arrayListOf()

    /**
     * Goods list for the direct-return tab; refreshTotals, showDeleteDialog and submitReturn read
     * it directly, so every change to it is followed by replaceData on the by-goods adapter.
     */
    internal var selectedGoods: ArrayList<CommonGoodsDetail>? = arrayListOf()

    /**
     * Retry hook required by the base class; this screen does nothing on retry.
     */
    override fun onRetry2() {
    }

    /**
     * Presenter whose callbacks arrive through the SalesReturnView overrides below.
     */
    override fun createPresenter(): ReturnSubmitPresenter {
        return ReturnSubmitPresenter(this)
    }

    /**
     * No load-state view is provided to the base class.
     */
    override fun getLoadSirView(): View? = null

    /**
     * Wires the tab-0 controls: choosing a settlement account and opening the sales-order list.
     */
    private fun firstOrderReturn() {

        first_select_layout.clickWithTrigger {
            // When the accounts are not loaded yet, the flag makes onPayInfoLoaded open the dialog
            // once the list arrives, instead of the click being lost.
            if (payInfoList.isNullOrEmpty()) {
                pendingAccountDialog = true
                getPayInfoList()
            } else {
                payInfoList?.let { showAccountDialog(it) }
            }
        }
        // The order list is started without a result code; a chosen order comes back through
        // onNewIntent and handleReturnOrder.
        select_order_layout.clickWithTrigger {
            startActivity<SalesOrderActivity>("select_sales_order" to "1")
        }
    }

    /**
     * Wires the tab-1 controls: seller picker, account picker, barcode scanner and goods picker,
     * each matched by its request code in onActivityResult.
     */
    private fun directReturn() {

        // Request 16 with the current salesmen list, so the picker can start from the existing
        // selection.
        direct_seller_layout.clickWithTrigger {
            startActivityForResult<SelectSellersActivity>(
                16,
                "filter_select_one_seller" to 2,
                "select_seller" to salesmen
            )
        }

        // Same deferred account-dialog logic as in tab 0; showAccountDialog decides by the current
        // tab which selection it writes.
        direct_select_layout.clickWithTrigger {
            if (payInfoList.isNullOrEmpty()) {
                pendingAccountDialog = true
                getPayInfoList()
            } else {
                payInfoList?.let { showAccountDialog(it) }
            }
        }

        // The scanner opens right away when the camera permission is held; otherwise the
        // permission request ends in onPermissionGranted, which opens it with the same request
        // code 66.
        scan_layout.clickWithTrigger {
            if (PermissionUtils.hasPermissions(this@SalesReturnActivity, "android.permission.CAMERA")) {
                startActivityForResult<ScanningActivity>(66)
            } else {
                requestCameraPermission(this@SalesReturnActivity)
            }
        }

        // Request 15 passes the current selection so the picker can show it; its result replaces
        // selectedGoods entirely.
        select_goods_layout.clickWithTrigger {
            startActivityForResult<SalesReturnSelectGoodsActivity>(
                15,
                "select_sales_return_goods" to selectedGoods
            )
        }

    }

    /**
     * Builds the tabs, adapters and buttons; it must run before anything that touches the lateinit
     * adapters, which is why initData calls it first.
     */
    private fun initView() {

        // For a user whose versionType is 0, member selection is disabled and its trailing
        // drawable removed.
        if (currentUser?.versionType == 0) {
            select_vip_layout.isEnabled = false
            tv_member_select.setCompoundDrawablesRelative(null, null, null, null)
        }

        // Request 24 returns the chosen member, handled in onActivityResult.
        select_vip_layout.clickWithTrigger {
            startActivityForResult<VipManageListActivity>(24, "from" to "select")
        }

        // 退货方式
        val arr = arrayOf(getString(R.string.first_return), getString(R.string.direct_return))
        // Tab index 0 is the by-order mode and index 1 the direct mode; every currentTab check in
        // this class relies on that order.
        tab_layout.setTabData(arr)
        // Switching tabs swaps the visible form and the adapter on the shared RecyclerView, then
        // recomputes totals for the newly active mode.
        tab_layout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabReselect(position: Int) {
            }

            override fun onTabSelect(position: Int) {
                when (position) {
                    0 -> {
                        first_return_layout.visibility = View.VISIBLE
                        direct_return_layout.visibility = View.GONE
                        recycler_return_goods.adapter = mSalesReturnByOrderAdapter
                        refreshTotals()
                    }
                    else -> {
                        first_return_layout.visibility = View.GONE
                        direct_return_layout.visibility = View.VISIBLE
                        recycler_return_goods.adapter = mSalesReturnByGoodsAdapter
                        refreshTotals()
                    }
                }
            }
        })

        // A checked toggle hides the optional detail sections of both modes, and an unchecked one
        // shows them.
        more_select_return.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                first_more_layout.visibility = View.GONE
                direct_more_layout.visibility = View.GONE
            } else {
                first_more_layout.visibility = View.VISIBLE
                direct_more_layout.visibility = View.VISIBLE
            }
        }

        // Both adapters share one RecyclerView; only the active tab's adapter is attached at any
        // time.
        recycler_return_goods.layoutManager = LinearLayoutManager(this)
        // Delete and edit callbacks report the row position; showDeleteDialog decides by the
        // current tab which list to change.
        mSalesReturnByOrderAdapter = SalesReturnByOrderAdapter(
            this,
            { position ->
                showDeleteDialog(position)
            },
            { position: Int, item: SalesOrderDetailGoodsList? ->
                showEditDialog(position, item)
            }
        )
        // Tab 0 is the starting mode, so its adapter is attached first.
        recycler_return_goods.adapter = mSalesReturnByOrderAdapter

        // 直接退货
        mSalesReturnByGoodsAdapter = SalesReturnByGoodsAdapter(
            this, { position ->
                showDeleteDialog(position)
            }, { position: Int, item: CommonGoodsDetail? ->
                showEditGoodsDialog(position, item)
            }
        )

        // 保存：先检查库存锁定，通过后再提交
        define_btn.clickWithTrigger {
            // Marks this check as a user save, so a passing checkLockSuccess goes on to
            // submitReturn, and a failing one only closes the dialog instead of finishing.
            submitFlag = 1
            checkStockLock()

        }
        // Clearing the member resets the direct-return customer, so the next submit sends memberId
        // "0".
        clean_vip_ib.click {
            vipItem = null
            tv_member_select.text = ""
            clean_vip_ib.visibility = View.GONE
        }
    }

    /**
     * Loads the order chosen in SalesOrderActivity into tab 0; a missing extra leaves orderDetail
     * null and the adapter untouched.
     */
    private fun handleReturnOrder(intent: Intent?) {
        // orderDetail is kept for submitReturn, which reads its id, memberId and nickName.
        orderDetail = intent?.getParcelableExtra("return_goods_order")
        // 筛选出退货数量大于0的SPU商品
        val spuArray = orderDetail?.purchaseOrderViewGoodsVO?.filter {
            (it?.customReturnNum ?: 0) > 0
        }?.toMutableList()

        // 填充订单数据
        spuArray?.let {
            // Only SPUs with customReturnNum above 0 are shown; for example, an order with three
            // SPUs where one has customReturnNum 0 shows two rows.
            mSalesReturnByOrderAdapter.setData(it)
            order_code.text = orderDetail?.orderCode
            refreshTotals()
        }
    }

    // 提交退货单
    private fun submitReturn() {
        // One JSON object is built for whichever mode is active, and the final presenter call at
        // the end sends it.
        val detailModel = JsonObject()
        val orderDetailModel = JsonArray()
        // 判断当前退货类型
        if (tab_layout.currentTab == 0) {
            // Validation runs in order: goods present, then account chosen, then the
            // member/account rule; each failure shows a toast and returns without submitting.
            val spuArray = mSalesReturnByOrderAdapter.getData()
            if (spuArray.isNullOrEmpty()) {
                Toast.makeText(this, "", Toast.LENGTH_SHORT).show()
                return
            }

            // The account selected in tab 0 is stored separately from the tab 1 one, so switching
            // tabs does not carry it over.
            if (orderPayInfo == null) {
                Toast.makeText(this, "", Toast.LENGTH_SHORT).show()
                return
            }

            // An order whose memberId is empty or "0" and whose nickName is empty, combined with
            // the accountName compared here, is rejected with a long toast before anything is
            // submitted.
            if ((orderDetail?.memberId.isNullOrEmpty() || orderDetail?.memberId == "0") && (orderDetail?.nickName.isNullOrEmpty() || orderDetail?.nickName == "") && orderPayInfo?.accountName == "") {
                Toast.makeText(this@SalesReturnActivity, "\u8be5\u8ba2\u5355\u7684\u5ba2\u6237\u4e0d\u662f\u60a8\u7684\u4f1a\u5458\uff0c\u7ed3\u7b97\u65b9\u5f0f\u4e0d\u80fd\u9009\u62e9\u201c\u4f1a\u5458\u4f59\u989d\u201d", Toast.LENGTH_LONG).show()
                return
            }

            // Header fields: the source order id ties this return to the original sale, and the
            // account's id, payType and name describe the settlement.
            detailModel.addProperty("transTypeId", "")
            detailModel.addProperty("channel", 20)
            detailModel.addProperty("orderOriginId", orderDetail?.id)
            detailModel.addProperty("payTypeId", orderPayInfo?.id)
            detailModel.addProperty("payType", orderPayInfo?.payType)
            detailModel.addProperty("payTypeName", orderPayInfo?.accountName)
            detailModel.addProperty("remark", remark.text.toString().trim())

            // articleNumber counts returned pieces across all SKUs; spuOriginTrans sums returnNum
            // times the SPU's shared-equal price.
            var articleNumber = 0
            var spuOriginTrans = 0.0

            // Each SKU with a positive return quantity becomes one detail row; for example,
            // returnNum 2 at goodsShareEquallyPrice 10.5 adds 2 pieces and 21.0 to the total.
            spuArray.forEach { spu ->
                spu?.purchaseOrderViewGoodsSkuVO?.forEach { sku ->
                    // 退货数量为空或为0，跳过
                    if (sku?.returnNum == null || sku.returnNum == 0) {
                        // Skips only this SKU; the inner forEach carries on with the SPU's other
                        // SKUs.
                        return@forEach
                    }
                    // 件数
                    articleNumber += sku.returnNum ?: 0
                    // 总价
                    spuOriginTrans = MoneyUtil.add(
                        spuOriginTrans,
                        MoneyUtil.multiply(
                            spu.goodsShareEquallyPrice ?: 0.0,
                            (sku.returnNum ?: 0).toDouble(),
                            2
                        )
                    )
                    // Row prices come from the SPU, so every SKU of one SPU is sent with the same
                    // cost and transaction price.
                    val item = JsonObject()
                    item.addProperty("goodsSpuCode", spu.goodsCode)
                    item.addProperty("transQty", sku.returnNum)
                    item.addProperty("goodsCostPrice", spu.costPrice)
                    item.addProperty("goodsSkuCode", sku.goodsSkuCode)
                    item.addProperty("goodsTransactionPrice", spu.goodsShareEquallyPrice)
                    orderDetailModel.add(item)
                }
            }

            // orderSpuQty is the number of SPU rows in the adapter, counted even when all of an
            // SPU's SKUs were skipped.
            detailModel.addProperty("orderSpuQty", spuArray.size)
            detailModel.addProperty("orderSkuQty", articleNumber)
            detailModel.addProperty("orderTransactionMoney", spuOriginTrans)
            detailModel.add("orderDetailModel", orderDetailModel)

        } else {
            // 直接退货
            val spuArray = selectedGoods
            // Direct-mode validation order: goods, then sellers, then account, then the
            // member/account rule.
            if (spuArray.isNullOrEmpty()) {
                Toast.makeText(this, "", Toast.LENGTH_SHORT).show()
                return
            }
            // A direct return needs at least one seller chosen through request 16.
            if (salesmen.isNullOrEmpty()) {
                Toast.makeText(this, "", Toast.LENGTH_SHORT).show()
                return
            }
            // directPayInfo is chosen only while tab 1 is active in showAccountDialog.
            if (directPayInfo == null) {
                Toast.makeText(this, "", Toast.LENGTH_SHORT).show()
                return
            }

            // With no member chosen (vipItem null) and the accountName compared here, the return
            // is rejected with a long toast.
            if (vipItem == null && directPayInfo?.accountName == "") {
                Toast.makeText(this@SalesReturnActivity, "\u6563\u5ba2\u7684\u7ed3\u7b97\u65b9\u5f0f\u4e0d\u80fd\u9009\u62e9\u201c\u4f1a\u5458\u4f59\u989d\u201d", Toast.LENGTH_LONG).show()
                return
            }
            detailModel.addProperty("transTypeId", "")
            detailModel.addProperty("channel", 20)
            detailModel.addProperty("payTypeId", directPayInfo?.id)
            detailModel.addProperty("payType", directPayInfo?.payType)
            detailModel.addProperty("payTypeName", directPayInfo?.accountName)
            detailModel.addProperty("remark", direct_remark.text.toString().trim())

            // orderSpuQty counts entries in selectedGoods, in the same way as the order branch.
            val spuCount = spuArray.size

            // 商品sku数量
            var articleNumber = 0
            // 商品总金额
            var spuOriginTrans = 0.0
            // 商品总结算金额
            var spuSettlementTrans = 0.0

            // Each SKU with a non-zero selectedNum becomes a detail row priced at the SPU's
            // modifyPrice, the price set in showEditGoodsDialog.
            spuArray.forEach { spu ->
                spu?.orderViewGoodsSkuVO?.forEach { sku ->
                    // 数量为空或为0，跳过
                    if (sku == null || sku.selectedNum == 0) {
                        // Skips a null or zero-quantity SKU without leaving the SPU's loop.
                        return@forEach
                    }
                    // 件数
                    articleNumber += sku.selectedNum
                    // 总价
                    spuOriginTrans = MoneyUtil.add(
                        spuOriginTrans, MoneyUtil.multiply(
                            spu.retailPrice ?: 0.0,
                            sku.selectedNum.toDouble(), 2
                        )
                    )
                    // 总结算价格
                    spuSettlementTrans = MoneyUtil.add(
                        spuSettlementTrans, MoneyUtil.multiply(
                            spu.modifyPrice ?: 0.0,
                            sku.selectedNum.toDouble(), 2
                        )
                    )

                    // goodsTransactionPrice is the possibly edited modifyPrice, not retailPrice.
                    val item = JsonObject()
                    item.addProperty("goodsSpuCode", spu.goodsCode)
                    item.addProperty("transQty", sku.selectedNum)
                    item.addProperty("goodsCostPrice", spu.costPrice)
                    item.addProperty("goodsSkuCode", sku.goodsSkuCode)
                    item.addProperty("goodsTransactionPrice", spu.modifyPrice)
                    orderDetailModel.add(item)
                }
            }

            // The transaction money sent is the settlement total built from modifyPrice, for
            // example 3 pieces at 8.0 give 24.0.
            detailModel.addProperty("orderSpuQty", spuCount)
            detailModel.addProperty("orderSkuQty", articleNumber)
            detailModel.addProperty("orderTransactionMoney", spuSettlementTrans)
            detailModel.add("orderDetailModel", orderDetailModel)

            // Each chosen seller is sent as an id/name pair under "salesmen".
            val returnSalesmen = JsonArray()
            salesmen?.forEach {
                val returnSalesMan = JsonObject()
                returnSalesMan.addProperty("salesmanId", it?.id)
                returnSalesMan.addProperty("salesmanName", it?.userName)
                returnSalesmen.add(returnSalesMan)
            }
            detailModel.add("salesmen", returnSalesmen)
            // A missing member is sent as "0" with an empty nickname, the same "0" value the order
            // branch treats as no member.
            detailModel.addProperty("memberId", vipItem?.memberId ?: "0")
            detailModel.addProperty("nickName", vipItem?.nickName ?: "")
        }

        // The result comes back through onSubmitSuccess or one of the message callbacks.
        presenter?.submitReturn(detailModel)
    }

    /**
     * Asks for the settlement accounts; the list arrives in onPayInfoLoaded.
     */
    private fun getPayInfoList() {
        val params = LinkedHashMap<String, Any?>().apply {
            put("queryType", 1)
            put("status", 0)
        }
        presenter?.getPayInfoList(params)
    }

    /**
     * Looks up a scanned code as keyWords; the answer comes through
     * getSalesReturnGoodsDetailSuccess.
     */
    private fun getGoodsDetail(value: String) {
        val params = LinkedHashMap<String, Any?>().apply {
            put("keyWords", value)
        }
        presenter?.getGoodsDetail(params)
    }

    /**
     * Sends an empty parameter map; the answer arrives in checkLockSuccess, whose handling depends
     * on submitFlag at that moment.
     */
    private fun checkStockLock() {
        presenter?.checkStockLock(LinkedHashMap())
    }

    /**
     * Pre-fills the direct-return tab when the intent carries a non-zero "copy" extra and a goods
     * list.
     */
    private fun applyCopiedGoods() {
        if (intent.getIntExtra("copy", 0) == 0) return

        // selectedGoods is replaced by the extra even when it is absent, in which case the method
        // returns and leaves the adapter unchanged.
        selectedGoods = intent.getParcelableArrayListExtra("select_sales_return_goods")
        val copiedGoods = selectedGoods
        if (copiedGoods.isNullOrEmpty()) return

        // Does the same as the tab-1 branch of the tab listener, so the direct form and its
        // adapter are shown.
        tab_layout.currentTab = 1
        first_return_layout.visibility = View.GONE
        direct_return_layout.visibility = View.VISIBLE
        recycler_return_goods.adapter = mSalesReturnByGoodsAdapter
        selectedGoods?.let {
            mSalesReturnByGoodsAdapter.replaceData(it)
            refreshTotals()
        }
    }

    /**
     * Confirms before removing the row at position from the list that the active tab shows.
     */
    private fun showDeleteDialog(position: Int) {
        alert {
            title = getString(R.string.tips)
            message = "\u662f\u5426\u786e\u8ba4\u5220\u9664\uff1f"

            positiveButton(getString(R.string.define)) {
                // Tab 0 removes from the adapter's own data; tab 1 removes from selectedGoods and
                // hands the list back, so both sources stay in step.
                if (tab_layout.currentTab == 0) {
                    mSalesReturnByOrderAdapter.removeItem(position)
                    mSalesReturnByOrderAdapter.notifyDataSetChanged()
                } else {
                    selectedGoods?.removeAt(position)
                    selectedGoods?.let { mSalesReturnByGoodsAdapter.replaceData(it) }
                }
                refreshTotals()
            }

            negativeButton(getString(R.string.cancel)) {}

        }.show()
    }

    /**
     * Bottom sheet for editing one order SPU: return price and per-SKU return quantities.
     */
    @SuppressLint("InflateParams", "")
    private fun showEditDialog(position: Int, item: SalesOrderDetailGoodsList?) {

        //退货价取商品共享均摊价格
        item?.tempReturnPrice = item?.goodsShareEquallyPrice

        // The price is staged in tempReturnPrice, which the price dialog edits; it only reaches
        // goodsShareEquallyPrice when the confirm button is pressed.
        val dialog = Dialog(this, R.style.BottomDialog)
        val view = LayoutInflater.from(this)
            .inflate(R.layout.dialog_purchase_return_layout, null, false)
        dialog.setContentView(view)
        //设置自定义dialog的显示样式
        dialog.window?.let {
            // 设置弹出动画
            it.setWindowAnimations(R.style.BottomDialogAnimStyle)
            // 去除默认内边距
            it.decorView.setPadding(0, 0, 0, 0)
            // 设置弹窗位置并填充宽度
            it.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtil.getScreenHeight(this) * 2 / 3
            )
            it.setGravity(Gravity.BOTTOM)
        }
        // The dialog takes two thirds of the screen height at full width, anchored to the bottom.
        dialog.show()

        view.findViewById<TextView>(R.id.tv_goods_name).text = item?.goodsName
        view.findViewById<TextView>(R.id.tv_total_price_tip).text = ""
        view.findViewById<TextView>(R.id.price_text).text =
            "${'￥'}${String.format("", item?.tempReturnPrice ?: 0.0)}"
        view.findViewById<TextView>(R.id.tv_goods_no).text =
            "${getString(R.string.goods_num)}${item?.articleNumber}"
        // Passes only the order SPU, so showModifyPriceDialog writes tempReturnPrice while tab 0
        // is active.
        view.findViewById<ImageButton>(R.id.edit_image_btn).clickWithTrigger {
            showModifyPriceDialog(null, item, view.findViewById(R.id.price_text))
        }
        // Shows a placeholder when there is no image URL; otherwise loads the formatted URL with
        // the same placeholder for loading and error.
        if (item?.imageUrl.isNullOrEmpty()) {
            view.findViewById<ImageView>(R.id.goods_pop_image)
                .setImageResource(R.mipmap.no_picture)
        } else {
            ImageLoader.loadImage(
                view.findViewById<ImageView>(R.id.goods_pop_image),
                "https://api.inventory.example//img${formatImageUrl(item?.imageUrl)}",
                R.mipmap.no_picture,
                R.mipmap.no_picture
            )
        }

        // Without a SKU list the sheet has no quantity rows and no confirm handler.
        item?.purchaseOrderViewGoodsSkuVO?.let {
            // Spec names come from the first SKU's propIds JSON, parsed into PropidsItem entries.
            val property = it[0]?.propIds?.let { propIds ->
                Gson().fromJson<MutableList<PropidsItem?>>(
                    propIds,
                    object : TypeToken<MutableList<PropidsItem?>>() {}.type
                )
            }

            // One, two or three specs fill that many labels and hide the rest; any other count
            // leaves all three labels as inflated.
            when (property?.size) {
                1 -> {
                    view.findViewById<TextView>(R.id.tv_spec2).visibility = View.GONE
                    view.findViewById<TextView>(R.id.tv_spec3).visibility = View.GONE
                    view.findViewById<TextView>(R.id.tv_spec1).text = property?.get(0)?.propName
                }
                2 -> {
                    view.findViewById<TextView>(R.id.tv_spec3).visibility = View.GONE
                    view.findViewById<TextView>(R.id.tv_spec1).text = property?.get(0)?.propName
                    view.findViewById<TextView>(R.id.tv_spec2).text = property?.get(1)?.propName
                }
                3 -> {
                    view.findViewById<TextView>(R.id.tv_spec1).text = property?.get(0)?.propName
                    view.findViewById<TextView>(R.id.tv_spec2).text = property?.get(1)?.propName
                    view.findViewById<TextView>(R.id.tv_spec3).text = property?.get(2)?.propName
                }
            }

            // The header number is the sum of returnNum across the SKUs, for example 1 + 2 + 0
            // gives 3.
            view.findViewById<TextView>(R.id.tv_stock_tip).text = ""
            var total = 0
            item.purchaseOrderViewGoodsSkuVO?.forEach { sku ->
                total += sku?.returnNum ?: 0
            }
            view.findViewById<TextView>(R.id.tv_stock).text = "$total"

            view.findViewById<RecyclerView>(R.id.recycler_purchase_dialog).layoutManager =
                LinearLayoutManager(this)
            // The adapter edits this SKU list; applyReturnNums writes its counts back when the
            // user confirms.
            val adapter = PurchaseReturnAdapter(this, it) {}
            view.findViewById<RecyclerView>(R.id.recycler_purchase_dialog).adapter = adapter

            // Confirm copies the quantities and staged price onto the item, refreshes only that
            // row, then recomputes totals.
            view.findViewById<AppCompatButton>(R.id.pop_define_btn).clickWithTrigger {
                // Must run before refreshTotals so the totals include the new quantities.
                adapter.applyReturnNums()
                item.goodsShareEquallyPrice = item.tempReturnPrice
                mSalesReturnByOrderAdapter.notifyItemChanged(position)
                dialog.dismiss()
                refreshTotals()
            }
            // Batch buttons change every SKU row in the adapter at once.
            view.findViewById<ImageButton>(R.id.batch_add_ib).click {
                adapter.increaseAll()
            }
            view.findViewById<ImageButton>(R.id.batch_sub_ib).click {
                adapter.decreaseAll()
            }


        }
    }

    /**
     * Bottom sheet for adding or editing one direct-return product; position decides between
     * replacing and appending.
     */
    @SuppressLint("InflateParams", "")
    fun showEditGoodsDialog(position: Int, item: CommonGoodsDetail?) {
        // 处理默认退货价格
        item?.tempModifyPrice = item?.modifyPrice ?: item?.retailPrice

        // The staged price starts at modifyPrice, or retailPrice when none was set, and is only
        // committed on confirm.
        val dialog = Dialog(this, R.style.BottomDialog)
        val view = LayoutInflater.from(this)
            .inflate(R.layout.dialog_purchase_return_layout, null, false)
        dialog.setContentView(view)
        //设置自定义dialog的显示样式
        dialog.window?.let {
            // 设置弹出动画
            it.setWindowAnimations(R.style.BottomDialogAnimStyle)
            // 去除默认内边距
            it.decorView.setPadding(0, 0, 0, 0)
            // 设置弹窗位置并填充宽度
            it.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtil.getScreenHeight(this) * 2 / 3
            )
            it.setGravity(Gravity.BOTTOM)
        }
        dialog.show()

        view.findViewById<TextView>(R.id.tv_goods_name).text = item?.goodsName
        // Unlike the order sheet, this one labels the price and stock rows with string resources.
        view.findViewById<TextView>(R.id.tv_total_price_tip).text =
            getString(R.string.return_price_)
        view.findViewById<TextView>(R.id.price_text).text =
            "${'￥'}${String.format("", item?.tempModifyPrice)}"
        view.findViewById<TextView>(R.id.tv_goods_no).text =
            "${getString(R.string.goods_num)}${item?.articleNumber}"

        // Passes only the goods item, so the price dialog writes tempModifyPrice while tab 1 is
        // active.
        view.findViewById<ImageButton>(R.id.edit_image_btn).clickWithTrigger {
            val priceText = view.findViewById<TextView>(R.id.price_text)
            showModifyPriceDialog(item, null, priceText)
        }
        if (item?.imageUrl.isNullOrEmpty()) {
            view.findViewById<ImageView>(R.id.goods_pop_image)
                .setImageResource(R.mipmap.no_picture)
        } else {
            ImageLoader.loadImage(
                view.findViewById<ImageView>(R.id.goods_pop_image),
                "https://api.inventory.example//img${formatImageUrl(item?.imageUrl)}",
                R.mipmap.no_picture,
                R.mipmap.no_picture
            )
        }

        // Same spec-label logic as the order sheet, reading propIds from the first SKU's data.
        item?.orderViewGoodsSkuVO?.let {
            val property = it[0]?.propIds?.let { propIds ->
                Gson().fromJson<MutableList<PropidsItem?>>(
                    propIds,
                    object : TypeToken<MutableList<PropidsItem?>>() {}.type
                )
            }
            when (property?.size) {
                1 -> {
                    view.findViewById<TextView>(R.id.tv_spec2).visibility = View.GONE
                    view.findViewById<TextView>(R.id.tv_spec3).visibility = View.GONE
                    view.findViewById<TextView>(R.id.tv_spec1).text = property?.get(0)?.propName
                }
                2 -> {
                    view.findViewById<TextView>(R.id.tv_spec3).visibility = View.GONE
                    view.findViewById<TextView>(R.id.tv_spec1).text = property?.get(0)?.propName
                    view.findViewById<TextView>(R.id.tv_spec2).text = property?.get(1)?.propName
                }
                3 -> {
                    view.findViewById<TextView>(R.id.tv_spec1).text = property?.get(0)?.propName
                    view.findViewById<TextView>(R.id.tv_spec2).text = property?.get(1)?.propName
                    view.findViewById<TextView>(R.id.tv_spec3).text = property?.get(2)?.propName
                }
            }

            // The header number sums selectedNum over the SKUs.
            view.findViewById<TextView>(R.id.tv_stock_tip).text = getString(R.string.stock)
            var total = 0
            it.forEach { sku ->
                total += sku?.selectedNum ?: 0
            }
            view.findViewById<TextView>(R.id.tv_stock).text = "$total"

            view.findViewById<RecyclerView>(R.id.recycler_purchase_dialog).layoutManager =
                LinearLayoutManager(this)
            // PurchaseDialogAdapter edits the SKU list; applySelectedNums writes its counts back
            // on confirm.
            val adapter = PurchaseDialogAdapter(this, it) {}
            view.findViewById<RecyclerView>(R.id.recycler_purchase_dialog).adapter = adapter

            // Confirm commits quantities and price, then stores the item in selectedGoods and
            // refreshes the adapter and totals.
            view.findViewById<AppCompatButton>(R.id.pop_define_btn).clickWithTrigger {
                adapter.applySelectedNums()
                item.modifyPrice = item.tempModifyPrice
                // Creates selectedGoods when it is null, so a first scan still has a list to add
                // to.
                val goods = selectedGoods ?: arrayListOf<CommonGoodsDetail>().also { list -> selectedGoods = list }
                // A row edit passes an existing index and replaces that entry; a scan passes the
                // current size and appends, for example index 3 on a list of 3 adds a fourth item.
                if (position < goods.size) {
                    goods[position] = item
                } else {
                    goods.add(item)
                }
                // The whole list is handed back because the adapter is always driven from
                // selectedGoods.
                mSalesReturnByGoodsAdapter.replaceData(goods)
                refreshTotals()
                dialog.dismiss()
            }
            view.findViewById<ImageButton>(R.id.batch_add_ib).click {
                adapter.increaseAll()
            }
            view.findViewById<ImageButton>(R.id.batch_sub_ib).click {
                adapter.decreaseAll()
            }

        }
    }

    /**
     * Small dialog for typing a return price; the target field is chosen by the current tab, and
     * the caller's label is updated after a valid entry.
     */
    @SuppressLint("InflateParams", "")
    fun showModifyPriceDialog(
        item: CommonGoodsDetail?,
        spu: SalesOrderDetailGoodsList?,
        textView: TextView
    ) {
        val view =
            LayoutInflater.from(this)
                .inflate(R.layout.dialog_modify_cost_price, null)
        // Pre-fills with the staged price of whichever item the active tab edits.
        if (tab_layout.currentTab == 0) {
            view.findViewById<EditTextField>(R.id.modify_edit)
                .setText(spu?.tempReturnPrice?.toString())
        } else {
            view.findViewById<EditTextField>(R.id.modify_edit)
                .setText(item?.tempModifyPrice?.toString())
        }

        view.findViewById<EditTextField>(R.id.modify_edit).setButtonPadding(5f)

        view.findViewById<TextView>(R.id.tv_cutter_name).text =
            ""
        val editText =
            view.findViewById<EditTextField>(R.id.modify_edit)
        // Restricts what the field accepts before the user types.
        limitDecimalInput(editText)

        AlertDialog.Builder(this)
            .setView(view)
            .setPositiveButton(getString(R.string.define)) { dialog, _ ->
                val modifyPrice = view.findViewById<EditTextField>(R.id.modify_edit)
                // Trimmed text is what gets validated and parsed.
                val currentModifyPrice = modifyPrice.text.toString().trim()
                when {
                    currentModifyPrice.isEmpty() -> {
                        Toast.makeText(
                            this@SalesReturnActivity,
                            "\u9000\u8d27\u4ef7\u4e0d\u80fd\u4e3a\u7a7a",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                    else -> {
                        // The staged value is committed later by the bottom sheet's confirm
                        // button.
                        if (tab_layout.currentTab == 0) {
                            spu?.tempReturnPrice = currentModifyPrice.toDouble()
                        } else {
                            item?.tempModifyPrice = currentModifyPrice.toDouble()
                        }
                        dialog.dismiss()
                        // Updates the price label that the caller passed in.
                        textView.text =
                            "${String.format("", currentModifyPrice.toDouble())}"
                    }
                }
            }
            .setNegativeButton(getString(R.string.cancel)) { dialog, _ -> dialog.dismiss() }
            .create()
            .show()
    }

    /**
     * Reports a scanned code that matched no goods; it can only be closed with its button.
     */
    @SuppressLint("InflateParams", "")
    fun showNoGoodsDialog() {
        val customView =
            LayoutInflater.from(this).inflate(R.layout.dialog_scan_no_data, null)
        val dialog =
            AlertDialog.Builder(this)
                .setView(customView)
                .setCancelable(false)
                .create()
        dialog.show()
        // Shows the code kept by the scan result handler.
        customView.findViewById<TextView>(R.id.tv_no_data_code).text = "$scanCode"
        customView.findViewById<TextView>(R.id.define_tv).clickWithTrigger {
            dialog.dismiss()
        }
    }

    /**
     * 库存锁定检查结果
     */
    @SuppressLint("InflateParams")
    override fun checkLockSuccess(result: Boolean?, reason: String?) {
        // A passing check leads to a submit only after a save click; the check made from initData
        // has submitFlag 0 and does nothing more.
        if (result == true) {
            // submitFlag is never reset here, so later checks after one save all lead to a submit
            // when they pass.
            if (submitFlag == 1) {
                submitReturn()
            }
        } else {
            // A failed check shows the reason in a dialog that cannot be cancelled.
            val customView =
                LayoutInflater.from(this).inflate(R.layout.dialog_stock_lock_remind, null)
            customView.findViewById<TextView>(R.id.tv_stock_lock_remind_content).text =
                getString(R.string.stock_lock_remind_message, reason)

            val dialog =
                AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setView(customView)
                    .create()
            dialog.show()
            // After a save click, dismissing keeps the user on the form; for the check made from
            // initData, dismissing also finishes the activity.
            customView.findViewById<TextView>(R.id.define_text).clickWithTrigger {
                if (submitFlag == 1) {
                    dialog.dismiss()
                } else {
                    dialog.dismiss()
                    finish()
                }
            }
        }
    }

    /**
     * Routes errors to the same toast as showMessage; a null message does nothing.
     */
    override fun showErrorMessage(message: String?) = message?.let { showMessage(it) } ?: Unit

    override fun showWarning(message: String?) {
        message?.let { Toast.makeText(this, it, Toast.LENGTH_SHORT).show() }
    }

    override fun showMessage(message: String?) {
        message?.let { Toast.makeText(this, it, Toast.LENGTH_SHORT).show() }
    }

    override fun showHint(hint: String?) {
        hint?.let { Toast.makeText(this, it, Toast.LENGTH_SHORT).show() }
    }

    /**
     * Opens the result screen with the server result and closes this form.
     */
    override fun onSubmitSuccess(result: SalesReturnResult?) {
        startActivity<SalesReturnSuccessActivity>("sales_return_result" to result)
        finish()
    }

    /**
     * Caches a non-empty account list; an empty or null one is ignored and leaves the pending flag
     * as it was.
     */
    override fun onPayInfoLoaded(payInfo: MutableList<NewPayInfo>?) {
        if (payInfo.isNullOrEmpty()) return
        payInfoList = payInfo
        // Opens the dialog only when a click was waiting for the list, then clears the flag so
        // later loads do not pop it up.
        if (pendingAccountDialog) {
            pendingAccountDialog = false
            showAccountDialog(payInfo)
        }
    }

    /**
     * Result of a scan lookup: off-shelf goods raise an alert, a missing product raises the
     * no-goods dialog, and any other result opens the edit sheet.
     */
    override fun getSalesReturnGoodsDetailSuccess(data: CommonGoodsDetail?) {
        // Null data gives a null isShelf rather than 0, so it falls through to the null check
        // below.
        if (data?.isShelf == 0) {
            alert {
                title = ""
                message = ""
            }.show()
            return
        }

        if (data == null) {
            showNoGoodsDialog()
            return
        }

        // Position equals the current list size, so confirming the sheet appends the scanned
        // product.
        showEditGoodsDialog(selectedGoods?.size ?: 0, data)
    }

    /**
     * Results are matched by the request codes used when starting each picker; any cancelled
     * result is ignored.
     */
    @SuppressLint("")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            // Goods picker result replaces the whole selection; a null extra leaves selectedGoods
            // null and the adapter as it was.
            requestCode == 15 && resultCode == Activity.RESULT_OK -> {
                val resultGoods =
                    data?.getParcelableArrayListExtra<CommonGoodsDetail>("select_sales_return_goods")
                selectedGoods = resultGoods
                selectedGoods?.let {
                    mSalesReturnByGoodsAdapter.replaceData(it)
                    refreshTotals()
                }
            }
            // Scanner result: a code is kept for the no-goods dialog and then looked up; no code
            // does nothing.
            requestCode == 66 && resultCode == Activity.RESULT_OK -> {
                val code = data?.getStringExtra("scan_code")
                scanCode = code
                if (code == null) {
                    return
                } else {
                    getGoodsDetail(code)
                }
            }
            // Seller picker result replaces salesmen and shows the names joined by commas, for
            // example two sellers give "name1,name2".
            requestCode == 16 && resultCode == Activity.RESULT_OK -> {
                val selectedSellers =
                    data?.getParcelableArrayListExtra<StoreUserInfo>(
                        "select_seller"
                    )
                // A null extra sets salesmen to null, which makes the tab-1 seller check fail on
                // submit.
                salesmen = selectedSellers
                var sellerNames = ""
                // A comma is added before every name except the first.
                for (i in 0 until (selectedSellers?.size ?: 0)) {
                    val name = selectedSellers?.get(i)?.userName
                    sellerNames = if (i == 0) {
                        "$sellerNames$name"
                    } else {
                        "$sellerNames,$name"
                    }
                }
                find_seller.text = sellerNames
            }
            // Member picker result; the clear button is shown so the choice can be undone.
            requestCode == 24 && resultCode == Activity.RESULT_OK -> {
                vipItem = data?.getParcelableExtra("vip")
                clean_vip_ib.visibility = View.VISIBLE
                tv_member_select.text = vipItem?.nickName
            }
        }
    }

    /**
     * A re-delivered intent can carry a newly chosen order, which replaces the tab-0 data.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleReturnOrder(intent)
    }

    /**
     * Forwards permission results to PermissionUtils, which calls onPermissionGranted or
     * onPermissionDenied.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionUtils.onRequestPermissionsResult(
            requestCode,
            permissions,
            grantResults,
            this@SalesReturnActivity
        )
    }

    /**
     * Opens the scanner once the camera permission is granted, with the same request code as the
     * direct path.
     */
    override fun onPermissionGranted(requestCode: Int, perms: MutableList<String>) {
        startActivityForResult<ScanningActivity>(66)
    }

    /**
     * Explains a refused camera permission in a dialog.
     */
    override fun onPermissionDenied(requestCode: Int, perms: MutableList<String>) {
        PermissionDialog.Builder(this)
            .setTitle(getString(R.string.tips))
            .setPositiveButton(getString(R.string.define))
            .setNegativeButton(getString(R.string.cancel))
            .setRationale(getString(R.string.scanning_camera_permission_refused))
            .build()
            .show()
    }

    /**
     * Start-up order matters: the adapters must exist before the order and copy handlers fill
     * them.
     */
    override fun initData(bundle: Bundle?) {
        // The user is loaded before initView, which reads versionType.
        currentUser = findCurrentUser()
        titleView?.text = getString(R.string.sales_return)
        initView()
        firstOrderReturn()
        directReturn()
        // Initial lock check made with submitFlag 0; if it fails, dismissing its dialog closes the
        // screen.
        checkStockLock()
        // Preloads the accounts with the pending flag unset, so no dialog opens by itself.
        getPayInfoList()
        // Uses the launch intent in the same way as onNewIntent.
        handleReturnOrder(intent)
        // Runs last so a copied goods list can switch the screen to tab 1 after everything is
        // wired.
        applyCopiedGoods()
    }

    /**
     * 选择结算方式
     */
    @SuppressLint("InflateParams")
    private fun showAccountDialog(payInfo: List<NewPayInfo>?) {
        // The list dialog is shown before its adapter is attached; the adapter is set on the view
        // right after.
        val view = LayoutInflater.from(this)
            .inflate(R.layout.dialog_purchase_settlement_account, null)
        view.findViewById<RecyclerView>(R.id.recycler_list).layoutManager =
            LinearLayoutManager(this)

        // The dialog is kept so the selection callback can dismiss it.
        val dialog =
            AlertDialog.Builder(this)
                .setView(view)
                .create()
        dialog.show()
        // The current selection for the active tab is passed so the adapter can mark it.
        val accountDialogAdapter = DialogAccountAdapter(
            this@SalesReturnActivity,
            payInfo.orEmpty(),
            if (tab_layout.currentTab == 0) orderPayInfo else directPayInfo
        ) {
            // The chosen index is looked up in payInfoList, the cached list, and stored for the
            // active tab only, with that tab's label updated.
            if (tab_layout.currentTab == 0) {
                orderPayInfo = payInfoList?.get(it)
                account.text = orderPayInfo?.accountName
            } else {
                directPayInfo = payInfoList?.get(it)
                direct_account.text = directPayInfo?.accountName
            }
            // Selecting one account closes the dialog.
            dialog.dismiss()
        }
        view.findViewById<RecyclerView>(R.id.recycler_list).adapter = accountDialogAdapter
    }

    /**
     * Recomputes count and amount for the active tab only; called after every change to
     * quantities, prices or lists.
     */
    @SuppressLint("")
    internal fun refreshTotals() {
        // For example, SKUs with quantities 2 and 1 at a price of 5.0 give a count of 3 and a
        // total of 15.0.
        var totalCount = 0
        var totalPrice = 0.0

        // Tab 0 reads the by-order adapter's data with returnNum and goodsShareEquallyPrice, the
        // same values submitReturn sends.
        if (tab_layout.currentTab == 0) {
            mSalesReturnByOrderAdapter.getData().forEach { spu ->
                spu?.purchaseOrderViewGoodsSkuVO?.forEach { sku ->
                    totalCount += sku?.returnNum ?: 0
                    totalPrice += MoneyUtil.multiply(
                        ((sku?.returnNum ?: 0).toDouble()),
                        spu.goodsShareEquallyPrice ?: 0.0, 2
                    )
                }
            }
        } else {
            // Tab 1 reads selectedGoods with selectedNum and modifyPrice, matching the
            // direct-return submit.
            selectedGoods?.forEach { spu ->
                spu?.orderViewGoodsSkuVO?.forEach { sku ->
                    totalCount += sku?.selectedNum ?: 0
                    totalPrice += MoneyUtil.multiply(
                        ((sku?.selectedNum ?: 0).toDouble()),
                        spu.modifyPrice ?: 0.0, 2
                    )
                }
            }
        }
        // Writes the combined count and formatted amount to the single total label.
        tv_total.text = "" + totalCount + "" + String.format("", totalPrice)
    }

}
