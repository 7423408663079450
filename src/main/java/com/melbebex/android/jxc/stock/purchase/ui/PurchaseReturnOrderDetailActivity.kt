/*
 * Displays one purchase return order and lets the user print it, void it or copy it into a new
 * return. initData reads the order number from the intent, prepares the views and asks the
 * presenter for the detail. showPurchaseReturnDetail caches the result in returnOrderDetail, which
 * the popup menu, printing and copy paths all read, so those actions depend on a detail having
 * arrived first. Voiding takes two steps: verifyReturnOrder answers through showResult, which
 * either calls cancelReturnOrder or shows a stock-lock dialog. Printing goes from the connection
 * check to a template request, then showPrintModel builds a view and LogoLoadListener prints it.
 */
package com.melbebex.android.jxc.stock.purchase.ui

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import app.glide.ImageLoadListener
import app.glide.ImageLoader
import base.BaseActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.GlideException
import com.google.gson.Gson
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.goods.CommonGoodsDetail
import com.melbebex.android.jxc.bean.print.PrintModelBean
import com.melbebex.android.jxc.bean.print.PurchaseOrderReturnTemp
import com.melbebex.android.jxc.bean.purchase.order.PurchaseOrderDetailInfo
import com.melbebex.android.jxc.bean.purchase.returns.PurchaseReturnOrderDetail
import com.melbebex.android.jxc.common.clickCheckServiceExpiresAndPermission
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.android.jxc.common.showConnectPrinterDialog
import com.melbebex.android.jxc.common.showNoPermissionDialog
import com.melbebex.android.jxc.common.printer.JCPrinterManager
import com.melbebex.android.jxc.common.printer.PrinterCallbackHolder
import com.melbebex.android.jxc.common.printer.createPurchaseReturnOrderView
import com.melbebex.android.jxc.common.printer.printOrderView
import com.melbebex.android.jxc.main.MainActivity
import com.melbebex.android.jxc.stock.purchase.adapter.PurchaseReturnGoodsAdapter
import presenter.purchase.PurchaseReturnOrderPresenter
import com.melbebex.jxc.library.view.FixPopupWindow
import contract.purchase.PurchaseReturnDetailView
import kotlinx.android.synthetic.main.activity_purchase_return_order_detail.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity

/**
 *@描述           采购退货单详情
 */
class PurchaseReturnOrderDetailActivity : BaseActivity<PurchaseReturnOrderPresenter>(), PurchaseReturnDetailView {

    /**
     * Created in initView, which initData runs before requestDetail, so bindDetail can always
     * reach it; reading it before initView throws because it is lateinit.
     */
    lateinit var mAdapter: PurchaseReturnGoodsAdapter
    /**
     * Taken from the intent extra in initData and null when that extra is absent; requestDetail
     * and cancelReturnOrder both send it.
     */
    var purchaseReturnOrderNo: String? = null
    /**
     * The last non-null detail from the presenter, null until the first answer; a null answer
     * later keeps the previous value.
     */
    private var returnOrderDetail: PurchaseReturnOrderDetail? = null

    override fun createPresenter(): PurchaseReturnOrderPresenter {
        return PurchaseReturnOrderPresenter(this)
    }

    override fun getLoadSirView(): View = scrollView

    /**
     * initView must run before requestDetail because a detail response binds goods into mAdapter,
     * which initView creates.
     */
    override fun initData(b: Bundle?) {
        getTitleView()?.text = getString(R.string.purchase_return_oder_detail)
        purchaseReturnOrderNo = intent.getStringExtra("purchase_return_order_no")

        initView()
        requestDetail()
    }

    /**
     * Also runs from showDone, so the screen reloads from the server instead of patching local
     * state.
     */
    private fun requestDetail() {
        val requestMap = mutableMapOf<String, Any?>()
        requestMap[""] = purchaseReturnOrderNo
        getPresenter()?.loadReturnOrderDetail(requestMap)
    }

    /**
     * showSuccess clears the loading state first; a null detail then switches to convertor state 0
     * and leaves the views and cached detail untouched.
     */
    override fun showPurchaseReturnDetail(orderDetail: PurchaseReturnOrderDetail?) {
        loadService?.showSuccess()
        if (orderDetail == null) {
            loadService?.showWithConvertor(0)
        } else {
            returnOrderDetail = orderDetail
            bindDetail(orderDetail)
        }
    }

    private fun initView() {
        // Checking the box collapses contentLayout and unchecking it expands it again; nothing
        // else depends on this toggle.
        toggleCheckBox.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                contentLayout.visibility = View.GONE
            } else {
                contentLayout.visibility = View.VISIBLE
            }
        }

        recyclerView.layoutManager = LinearLayoutManager(this)
        mAdapter = PurchaseReturnGoodsAdapter(this)
        recyclerView.adapter = mAdapter

        // Tapping print with no printer connected only prompts for a connection; otherwise it
        // fetches the template, and printing itself happens later in showPrintModel.
        print_text.clickWithTrigger {
            if (!JCPrinterManager.isConnected()) {
                showConnectPrinterDialog(this)
            } else {
                //获取打印模板
                requestPrintTemplate()
            }
        }
    }

    /**
     * 打印模板
     */
    private fun requestPrintTemplate() {
        // The presenter receives these filter values, and showPrintModel consumes the template
        // list it returns.
        val printMap = mutableMapOf<String, Any?>()
        printMap["isDefault"] = 1
        printMap["printType"] = 5
        getPresenter()?.printReturnOrder(printMap)
    }

    @SuppressLint("")
    private fun bindDetail(detail: PurchaseReturnOrderDetail) {
        // The layout is only ever made visible here, never hidden. Its click listener is
        // reattached on each bind, so it opens the orderOriginId of the latest detail.
        if (detail.transTypeId == "") {
            first_order_layout.visibility = View.VISIBLE
        }
        first_order_layout.clickWithTrigger {
            startActivity<PurchaseOrderDetailActivity>("order_id" to detail.orderOriginId)
        }

        storeName.text = detail.storeName
        orderOriginCode.text = detail.orderOriginCode
        orderCode.text = detail.orderCode
        createTime.text = detail.createTime
        supplierName.text = detail.supplierName
        createUserName.text = detail.createUserName
        totalMoney.text = "\uFFE5" + String.format("", detail.orderTransactionMoney ?: 0.0)
        // A null SKU count is shown as 0.
        skuQtyText.text = (detail.orderSkuQty ?: 0).toString()
        accountName.text = detail.accountName
        remark.text = detail.remark

        // Status 1 is also the state in which showPopMenu hides the cancel item. The stamp is not
        // hidden again on rebind, so after showDone reloads a voided order it appears.
        if (detail.status == 1) {
            statusImage.visibility = View.VISIBLE
        }

        // A null goods list leaves whatever the adapter already shows.
        detail.purchaseOrderViewGoodsVO?.let { goodsList ->
            mAdapter.updateGoods(goodsList)
        }
    }

    /**
     * Builds a new popup on each tap, anchored under the toolbar icon. It is 100dp wide and
     * shifted left by 60dp and up by 20 pixels, and it closes when the user touches outside it.
     */
    @SuppressLint("InflateParams")
    private fun showPopMenu(view: ImageView) {
        val popWindow = FixPopupWindow(this)
        val popView = LayoutInflater.from(this).inflate(R.layout.pop_purchase_order_detail, null, false)
        popWindow.contentView = popView
        popWindow.isOutsideTouchable = true
        popWindow.isFocusable = true
        popWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popWindow.width = dip(100)
        popWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
        popWindow.elevation = dip(10).toFloat()
        popWindow.showAsDropDown(view, -dip(60), -20)

        // The cancel item reads the cached detail, so before any detail has loaded it stays
        // visible.
        if (returnOrderDetail?.status == 1) {
            popView.findViewById<TextView>(R.id.cancel_text).visibility = View.GONE
        }

        // Cancel goes through the service-expiry and permission check; without permission the
        // no-permission dialog shows. Confirming starts verification through requestDeleteOrder,
        // not the cancel itself, and closes both the dialog and the popup.
        popView.findViewById<TextView>(R.id.cancel_text).clickCheckServiceExpiresAndPermission(
            {
                alert {
                    title = ""
                    message = "作废后不可恢复，请确认是否作废?"
                    positiveButton(getString(R.string.define)) {
                        requestDeleteOrder()
                        it.dismiss()
                        popWindow.dismiss()
                    }
                    negativeButton(getString(R.string.cancel)) {
                        it.dismiss()
                    }
                }.show()
            },
            permission = { showNoPermissionDialog(this) },
            permissionString = "作废采购退货单"
        )
        // Opens MainActivity without finishing this screen.
        popView.findViewById<TextView>(R.id.go_home).clickWithTrigger {
            startActivity<MainActivity>()
        }
        // Copy uses the same permission gate. Confirming closes the dialog and popup before
        // requestRevertOrder starts the load.
        popView.findViewById<TextView>(R.id.copy_text).clickCheckServiceExpiresAndPermission(
            {
                alert {
                    title = ""
                    message = ""
                    positiveButton(getString(R.string.define)) {
                        it.dismiss()
                        popWindow.dismiss()
                        requestRevertOrder()
                    }
                    negativeButton(getString(R.string.cancel)) {
                        it.dismiss()
                    }
                }.show()
            },
            permission = { showNoPermissionDialog(this) },
            permissionString = ""
        )
    }

    /**
     * The path depends on whether the cached detail has an origin code. With none, this order's
     * goods are fetched and answered in showGoodsList; with one, the source purchase order is
     * fetched and answered in showPurchaseOrderDetail. If no detail is cached, orderOriginCode is
     * null, so the goods-list path runs with a null orderId.
     */
    private fun requestRevertOrder() {
        //没有来源单号时获取货品列表，否则获取来源采购单详情
        if (returnOrderDetail?.orderOriginCode.isNullOrEmpty()) {
            val requestMap = mutableMapOf<String, Any?>()
            requestMap["orderId"] = returnOrderDetail?.id
            requestMap["transTypeId"] = ""
            getPresenter()?.loadReturnGoodsList(requestMap)
        } else {
            val requestMap = mutableMapOf<String, Any?>()
            requestMap[""] = returnOrderDetail?.orderOriginId
            getPresenter()?.loadPurchaseOrderInfo(requestMap)
        }
    }

    /**
     * The fetched goods are matched to the return's goods by goodsCode and then by goodsSkuCode.
     * Each matched SKU gets selectedNum from transQty (null becomes 0), and its goods gets
     * modifyPrice from that SKU's price. For example, return goods A with SKU A-1 at qty 3 and
     * price 10, against fetched A with A-1 and A-2, sets A-1 to 3 and A's price to 10 and leaves
     * A-2 alone.
     */
    override fun showGoodsList(list: MutableList<CommonGoodsDetail>?) {
        if (list == null || list.isEmpty()) {
            showMessage("")
        } else {

            //按货品编码和SKU编码回填已选数量和价格
            returnOrderDetail?.let { detail ->
                detail.purchaseOrderViewGoodsVO?.let { originGoods ->
                    originGoods.forEach { originGoodsDetail ->
                        list.forEach { sourceGoodsDetail ->

                            if (originGoodsDetail?.goodsCode == sourceGoodsDetail?.goodsCode && originGoodsDetail != null) {
                                // With several matching SKUs, the goods keeps the price of the
                                // last SKU matched. Goods whose codes are both null also compare
                                // equal here.
                                originGoodsDetail.purchaseOrderViewGoodsSkuVO?.forEach { originGoodsSkuDetail ->
                                    sourceGoodsDetail?.orderViewGoodsSkuVO?.forEach { sourceGoodsSkuDetail ->
                                        if (originGoodsSkuDetail?.goodsSkuCode == sourceGoodsSkuDetail?.goodsSkuCode) {
                                            sourceGoodsSkuDetail?.selectedNum = originGoodsSkuDetail?.transQty ?: 0
                                            sourceGoodsDetail?.modifyPrice = originGoodsSkuDetail?.goodsTransactionPrice
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // The back-filled goods go to PurchaseReturnActivity with copy set to 1, which opens a
            // new return prefilled from this one.
            val selectedGoodsList = mutableListOf<CommonGoodsDetail>()
            selectedGoodsList.addAll(list)
            startActivity<PurchaseReturnActivity>("copy" to 1, "select_return_goods" to selectedGoodsList)
        }
    }

    /**
     * This only verifies the order; showResult decides whether cancelReturnOrder follows.
     */
    private fun requestDeleteOrder() {
        val requestMap = mutableMapOf<String, Any?>()
        getPresenter()?.verifyReturnOrder(requestMap)
    }

    /**
     * Reloading refreshes the status stamp and the cancel item's visibility from the server's new
     * state.
     */
    override fun showDone() {
        requestDetail()
    }

    /**
     * Only the first template is used; a null bean, an empty list or a missing printConfig prints
     * nothing. printConfig is JSON parsed by Gson into PurchaseOrderReturnTemp. The view is built
     * from the cached detail, which may be null. type is not read here.
     */
    override fun showPrintModel(bean: PrintModelBean?, type: Int) {
        bean?.let {
            val item = it.printTemplateList?.getOrNull(0)
            val printTemp = item?.printConfig
            if (printTemp != null) {
                val printView =
                    createPurchaseReturnOrderView(
                        this,
                        it,
                        Gson().fromJson(printTemp, PurchaseOrderReturnTemp::class.java),
                        returnOrderDetail
                    )
                // The print call waits for the logo: LogoLoadListener prints from both its success
                // and failure callbacks, so each loaded template yields one print.
                ImageLoader.loadImage(
                    printView.findViewById<AppCompatImageView>(R.id.logo_image),
                    "https://api.shop.example//img" + it.logoUrl,
                    LogoLoadListener(printView, this)
                )
            }
        }
    }

    /**
     * Back-fills the source purchase order with this return's quantities, matching by goodsCode
     * and then goodsSkuCode. Each matched SKU gets returnNum, and customReturnNum is the sum per
     * goods. For example, matched A-1 at qty 2 and A-2 at qty 3 give returnNums of 2 and 3 and a
     * customReturnNum of 5.
     */
    override fun showPurchaseOrderDetail(info: PurchaseOrderDetailInfo?) {
        if (info == null) {
            showMessage("")
        } else {
            //按货品编码和SKU编码回填退货数量和价格
            returnOrderDetail?.let { detail ->
                detail.purchaseOrderViewGoodsVO?.let { originGoods ->
                    originGoods.forEach { originGoodsDetail ->
                        info.purchaseOrderViewGoodsVO?.let { curGoods ->
                            curGoods.forEach { curGoodsDetail ->
                                if (originGoodsDetail?.goodsCode == curGoodsDetail?.goodsCode) {

                                    // Reset for each matching goods pair, so goods codes that
                                    // match with no matching SKU still set customReturnNum to 0.
                                    var selectedNum = 0

                                    originGoodsDetail?.purchaseOrderViewGoodsSkuVO?.forEach { originGoodsSkuDetail ->
                                        curGoodsDetail?.purchaseOrderViewGoodsSkuVO?.forEach { curGoodsSkuDetail ->
                                            if (originGoodsSkuDetail?.goodsSkuCode == curGoodsSkuDetail?.goodsSkuCode) {
                                                curGoodsSkuDetail?.returnNum = originGoodsSkuDetail?.transQty ?: 0
                                                // As in showGoodsList, the goods keeps the price of
                                                // the last SKU matched.
                                                curGoodsDetail?.modifyPrice = originGoodsSkuDetail?.goodsTransactionPrice
                                                selectedNum += originGoodsSkuDetail?.transQty ?: 0
                                            }
                                        }
                                    }

                                    curGoodsDetail?.customReturnNum = selectedNum
                                }
                            }
                        }
                    }
                }
            }

            // The whole source order, now carrying the return quantities, is passed under
            // return_goods_order.
            startActivity<PurchaseReturnActivity>("return_goods_order" to info)
        }
    }

    override fun showStatusError(errorMessage: String?, errorCode: Int) {
        showMessage("")
    }

    override fun showLoadError(errorMessage: String?) {
        showMessage("")
    }

    /**
     * Print errors change the load-state view rather than showing a toast.
     */
    override fun showPrintError(errorMessage: String?, errorCode: Int) {
        loadService?.showWithConvertor(errorCode)
    }

    /**
     * A null message is ignored here and in showWarning.
     */
    override fun showError(errorMessage: String?) {
        errorMessage?.let { showMessage(it) }
    }

    override fun showWarning(warningMessage: String?) {
        warningMessage?.let { showMessage(it) }
    }

    /**
     * All user messages pass through this toast; a null message shows nothing.
     */
    override fun showMessage(message: String?) {
        message?.let { Toast.makeText(this, it, Toast.LENGTH_SHORT).show() }
    }

    override fun initToolbar() {
        super.initToolbar()

        // If the toolbar or its right menu view is missing, no menu is inflated and no click
        // handler is set.
        val menuView = getToolbar()?.findViewById<ActionMenuView>(R.id.right_menu_view)
        menuInflater.inflate(R.menu.menu_tool_bar_right_image, menuView?.menu)

        menuView?.findViewById<ImageView>(R.id.right_image_view)?.apply {
            setImageResource(R.mipmap.title_more)
            // The icon itself is passed as the anchor for the popup.
            clickWithTrigger {
                showPopMenu(this)
            }
        }
    }

    /**
     * Holds the print layout and the activity for one print job, so that the print follows the
     * logo load.
     */
    class LogoLoadListener(
        private val layout: RelativeLayout,
        private val activity: PurchaseReturnOrderDetailActivity
    ) : ImageLoadListener {
        /**
         * The loaded bitmap, which may be null, is put on the logo view before the layout is
         * printed.
         */
        override fun onLogoLoaded(bitmap: Bitmap?, isFirstResource: Boolean) {
            layout.findViewById<AppCompatImageView>(R.id.logo_image).setImageBitmap(bitmap)
            printOrderView(layout)
        }

        /**
         * The failure path is posted through a view on the activity so it runs on the UI thread.
         * It clears any Glide request on the logo view so a late load cannot replace the fallback
         * logo, then prints.
         */
        override fun onLogoFailed(e: GlideException?, isFirstResource: Boolean) {
            activity.remark.post {
                val requestManager = Glide.with(activity)
                requestManager.clear(layout.findViewById<AppCompatImageView>(R.id.logo_image))
                layout.findViewById<AppCompatImageView>(R.id.logo_image)
                    .setImageResource(R.mipmap.logo)
                printOrderView(layout)
            }
        }

    }

    override fun onRetry2() {
    }

    override fun getLayoutId(): Int = R.layout.activity_purchase_return_order_detail

    /**
     * Printer callbacks are registered on each resume and unregistered in onDestroy.
     */
    override fun onResume() {
        super.onResume()
        PrinterCallbackHolder.getInstance().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        PrinterCallbackHolder.unregister(this)
    }

    @SuppressLint("InflateParams")
    override fun showResult(result: Boolean?, message: String?) {
        // A true result cancels the order. False or null shows a dialog that the back key cannot
        // dismiss, with the presenter's message inserted into the stock-lock text, and only its
        // confirm view closes it.
        if (result == true) cancelReturnOrder() else {

            val view = LayoutInflater.from(this).inflate(R.layout.dialog_stock_lock_remind, null)
            view.findViewById<TextView>(R.id.lockRemindText).text =
                getString(R.string.stock_lock_remind_message, message)

            val dialog = AlertDialog.Builder(this)
                .setView(view)
                .setCancelable(false)
                .create()
            dialog.show()

            view.findViewById<TextView>(R.id.define_text).clickWithTrigger {
                dialog.dismiss()
            }
        }
    }

    /**
     * This is the cancel request that follows a successful verification in showResult.
     */
    private fun cancelReturnOrder() {
        val requestMap = mutableMapOf<String, Any?>()
        requestMap[""] = purchaseReturnOrderNo

        getPresenter()?.cancelReturnOrder(requestMap)
    }
}
