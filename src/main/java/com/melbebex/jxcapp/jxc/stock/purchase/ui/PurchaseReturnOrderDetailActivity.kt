/*
 * Shows one purchase return order, looked up by the id passed in the "purchase_return_order_no"
 * extra, and offers void, copy, home and print actions on it. initData reads the id, sets up the
 * goods list and asks the presenter for the detail. The presenter answers through the view
 * callbacks, and showReturnOrderDetail keeps the result in returnOrderDetail, which the popup
 * menu, the copy path and printing all read later. Voiding takes two requests: a stock lock check
 * first, then the cancel request from checkLockSuccess. Copying picks one of two presenter
 * requests and ends by opening PurchaseReturnActivity with quantities and prices carried over.
 */
package com.melbebex.jxcapp.jxc.stock.purchase.ui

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
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import app.core.jxc.module.common.helper.EventBusHelper
import app.core.jxc.module.common.helper.PrinterHelper
import app.core.jxc.module.purchase.returns.adapter.PurchaseReturnGoodsAdapter
import app.core.jxc.module.purchase.returns.presenter.PurchaseReturnOrderDetailPresenter
import app.core.jxc.module.purchase.returns.view.PurchaseReturnOrderDetailView
import app.core.library.util.image.ImageLoadListener
import app.core.library.util.image.ImageLoader2
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.GlideException
import com.melbebex.android.jxc.R
import com.melbebex.jxc.library.base.BaseActivity
import com.melbebex.jxc.library.view.FixPopupWindow
import com.melbebex.jxcapp.jxc.bean.goods.CommonGoodsDetail
import com.melbebex.jxcapp.jxc.bean.print.PrintModelBean
import com.melbebex.jxcapp.jxc.bean.print.PurchaseOrderReturnTemp
import com.melbebex.jxcapp.jxc.bean.purchase.order.PurchaseOrderDetailInfo
import com.melbebex.jxcapp.jxc.bean.purchase.returns.PurchaseReturnOrderDetail
import com.melbebex.jxcapp.jxc.common.caveatDialog
import com.melbebex.jxcapp.jxc.common.clickCheckServiceExpiresAndPermission
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import com.melbebex.jxcapp.jxc.common.noPrintDevice
import com.melbebex.jxcapp.jxc.common.printer.printViewAdapterOrderReturn
import com.melbebex.jxcapp.jxc.common.printer.printViewFormat
import com.melbebex.jxcapp.jxc.main.MainActivity
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_purchase_return_order_detail.*
import kotlinx.android.synthetic.main.dialog_stock_lock_remind.view.*
import kotlinx.android.synthetic.main.pop_purchase_order_detail.view.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

/**
 * Description: 采购-采购退货详情
 *
 */
class PurchaseReturnOrderDetailActivity : BaseActivity<PurchaseReturnOrderDetailPresenter>(),
    PurchaseReturnOrderDetailView {

    // 订单id
    private var orderCode: String? = null

    // 采购退货订单详情
    private var returnOrderDetail: PurchaseReturnOrderDetail? = null

    /**
     * Assigned in initView, which initData runs before requesting the detail, so setData can fill
     * it safely.
     */
    private lateinit var mAdapter: PurchaseReturnGoodsAdapter

    /**
     * titleBar右边
     */
    override fun initTitleBar() {
        super.initTitleBar()
        // The right menu icon opens the void/copy/home popup anchored to itself.
        val rightMenuView = getTitleBar()?.findViewById<ActionMenuView>(R.id.right_menu_view)
        menuInflater.inflate(R.menu.menu_tool_bar_right_image, rightMenuView?.menu)
        val rightMore = rightMenuView?.findViewById<ImageView>(R.id.right_image_view)
        rightMore?.setImageResource(R.mipmap.title_more)
        rightMore?.clickWithTrigger { showPopMenu(rightMore) }
    }

    override fun showNotice(msg: String?) {
        // Null messages are dropped rather than shown as an empty toast.
        msg?.let {
            toast(it)
        }
    }

    override fun getScrollView(): View? {
        return root_content_layout
    }

    override fun createPresenter(): PurchaseReturnOrderDetailPresenter =
        PurchaseReturnOrderDetailPresenter(this)

    override fun getLayoutId(): Int = R.layout.activity_purchase_return_order_detail

    override fun initEvents() {

    }

    @SuppressLint("InflateParams")
    override fun checkLockSuccess(isLock: Boolean?, lockReason: String?) {
        // Only an explicit true sends the cancel request; false or null shows the lock notice with
        // lockReason inserted into the string resource.
        if (isLock == true) {
            requestReturnOrder()
        } else {
            // 提示库存锁定
            val dialogView =
                LayoutInflater.from(this).inflate(R.layout.dialog_stock_lock_remind, null)
            dialogView.msg_text.text = getString(R.string.stock_lock_remind_message, lockReason)
            val alertDialog = AlertDialog.Builder(this).apply {
                setView(dialogView)
                // The notice cannot be closed by back or an outside tap, only by its define_text
                // button.
                setCancelable(false)
            }.create()
            alertDialog.show()
            dialogView.define_text.clickWithTrigger {
                alertDialog.dismiss()
            }
        }
    }

    override fun onPrintModelSuccess(printModel: PrintModelBean?, templateIndex: Int) {
        // Only the first template is used; its printConfig JSON is parsed with Gson into
        // PurchaseOrderReturnTemp, and if the model, list, template or config is null nothing is
        // printed.
        printModel?.printTemplateList?.firstOrNull()?.printConfig?.apply {
            val layout = printViewAdapterOrderReturn(
                this@PurchaseReturnOrderDetailActivity,
                printModel,
                Gson().fromJson(this, PurchaseOrderReturnTemp::class.java),
                returnOrderDetail
            )
            val logoImage = layout.findViewById<AppCompatImageView>(R.id.logo_image)
            // Formatting is left to PrintLogoCallback, so the layout is formatted only after the
            // logo load succeeds or fails.
            ImageLoader2.loadFromNetwork(
                logoImage,
                "https://api.erp.example//img" + printModel.logoUrl,
                PrintLogoCallback(
                    layout,
                    this@PurchaseReturnOrderDetailActivity,
                    printModel
                ))
        }
    }

    override fun onCopyGoods(goods: List<CommonGoodsDetail>?) {
        // The current order's goods are matched to the fetched goods by goodsCode, then SKUs by
        // goodsSkuCode; each match copies transQty (0 if null) into selectedNum and the SKU price
        // into the goods' modifyPrice, so the last matching SKU's price wins. Example: SKUs s1
        // (qty 2, price 5) and s2 (qty 3, price 6) give selectedNum 2 and 3 and modifyPrice 6.
        if (goods.isNullOrEmpty()) {
            toast("订单复制失败")
        } else {
            returnOrderDetail?.purchaseOrderViewGoodsVO?.forEach { viewGoodsVO ->
                goods.forEach {
                    if (viewGoodsVO?.goodsCode == it?.goodsCode) {
                        viewGoodsVO?.purchaseOrderViewGoodsSkuVO?.forEach { skuVO ->
                            it?.orderViewGoodsSkuVO?.forEach { viewSkuVO ->
                                if (skuVO?.goodsSkuCode == viewSkuVO?.goodsSkuCode) {
                                    viewSkuVO?.selectedNum = skuVO?.transQty ?: 0
                                    // 修改的价格设置给订单响应VO
                                    it.modifyPrice = skuVO?.goodsTransactionPrice
                                }
                            }
                        }
                    }
                }
            }
            // The goods go into an ArrayList for the extra, and "copy" set to 1 marks the screen
            // as opened from a copy.
            startActivity<PurchaseReturnActivity>(
                "select_return_goods" to ArrayList(goods),
                "copy" to 1
            )
        }
    }

    override fun showCopyFailed(msg: String?) {
        // The server message is ignored; the same copy failure text is always shown.
        toast("订单复制失败")
    }

    override fun showToast(msg: String?) {
        msg?.apply { toast(this) }
    }

    override fun initData(savedInstanceState: Bundle?) {
        // orderCode must be read before requestOrderDetail, because the request sends it as "id".
        getTitleTextView()?.text = getString(R.string.purchase_return_oder_detail)
        orderCode = intent.getStringExtra("purchase_return_order_no")
        initView()
        requestOrderDetail()
    }

    private fun initView() {
        // Checking the box collapses the header block by hiding content_layout; unchecking shows
        // it again.
        check_box.setOnCheckedChangeListener { _, isChecked ->
            content_layout.visibility = if (isChecked) View.GONE else View.VISIBLE
        }
        recycler_view.layoutManager = LinearLayoutManager(this)
        mAdapter = PurchaseReturnGoodsAdapter(this)
        recycler_view.adapter = mAdapter
        print_text.clickWithTrigger {
            // Templates are fetched only when the printer helper reports a connection; otherwise
            // noPrintDevice is called.
            if (PrinterHelper.instance.isConnected()) {
                loadPrintTemplates()
            } else {
                noPrintDevice()
            }
        }
    }

    @SuppressLint("InflateParams")
    private fun showPopMenu(anchorView: ImageView) {
        val popView = FixPopupWindow(this)
        val layoutView =
            LayoutInflater.from(this).inflate(R.layout.pop_purchase_order_detail, null, false)
        popView.apply {
            contentView = layoutView
            // Outside touch plus focus and a transparent background let a tap outside close the
            // popup.
            isOutsideTouchable = true
            isFocusable = true
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            width = dip(100)
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            elevation = dip(10).toFloat()
            // The popup is 100dp wide and drops 60dp left of the anchor; the vertical offset of
            // -20 is in raw pixels, not dp.
            showAsDropDown(anchorView, -dip(60), -20)
        }
        // Status 1 marks a voided order, so the void entry is hidden for it.
        if (returnOrderDetail?.status == 1) {
            layoutView.cancel_text.visibility = View.GONE
        }
        //作废
        layoutView.cancel_text.clickCheckServiceExpiresAndPermission(
            dangerousAction = {
                alert {
                    title = "作废确认"
                    message = "作废后不可恢复，请确认是否作废?"
                    // Confirming does not void directly; it starts the lock check, and the cancel
                    // request is only sent from checkLockSuccess.
                    positiveButton(getString(R.string.define)) {
                        requestLockStatus()
                        it.dismiss()
                        popView.dismiss()
                    }
                    negativeButton(getString(R.string.cancel)) {
                        it.dismiss()
                    }
                }.show()
            },
            goShow = {
                caveatDialog()
            },
            controlNumber = "作废采购退货单"
        )
        layoutView.go_home.clickWithTrigger {
            startActivity<MainActivity>()
        }
        //复制
        layoutView.copy_text.clickCheckServiceExpiresAndPermission(dangerousAction = {
            alert {
                title = "复制订单"
                message = "是否确认复制该订单?"
                positiveButton(getString(R.string.define)) {
                    it.dismiss()
                    popView.dismiss()
                    // Both the dialog and the popup are closed before copyOrder sends its request.
                    copyOrder()
                }
                negativeButton(getString(R.string.cancel)) {
                    it.dismiss()
                }
            }.show()
        }, goShow = {
            caveatDialog()
        }, controlNumber = "采购退货")
    }

    override fun onResume() {
        super.onResume()
        // Registration is redone on every resume but released only in onDestroy.
        EventBusHelper.Instance.reset()
        EventBusHelper.Instance.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusHelper.Instance.unregister(this)
    }

    /**
     * load purchase order return detail
     */
    override fun showReturnOrderDetail(returnOrderDetail: PurchaseReturnOrderDetail?) {
        // The load view is switched to success first; a null detail then replaces it with the
        // state for code 0 and leaves the previous returnOrderDetail in place.
        mBaseLoadService?.showSuccess()
        if (null == returnOrderDetail) {
            mBaseLoadService?.showWithConvertor(0)
            return
        }
        this.returnOrderDetail = returnOrderDetail
        setData(returnOrderDetail)
    }

    @SuppressLint("SetTextI18n")
    private fun setData(detail: PurchaseReturnOrderDetail) {
        // The origin order row is made visible only for transTypeId "T203" and is never hidden
        // here, while its click listener is attached for every detail.
        if (detail.transTypeId == "T203") {
            first_order_layout.visibility = View.VISIBLE
        }
        first_order_layout.clickWithTrigger {
            startActivity<PurchaseOrderDetailActivity>(
                "order_id" to detail.orderOriginId,
                "purchase_order_code" to detail.orderOriginCode
            )
        }
        as_store.text = detail.storeName
        first_purchase_order_num.text = detail.orderOriginCode
        purchase_return_order_no.text = detail.orderCode
        return_date.text = detail.createTime
        supplier.text = detail.supplierName
        purchase_person.text = detail.createUserName
        // Money is shown with two decimals after the yuan sign, null counting as zero: 12.5
        // becomes "￥12.50".
        return_total_money.text = "￥%.2f".format(detail.orderTransactionMoney ?: 0.00)
        return_total_num.text = (detail.orderSkuQty ?: 0).toString()
        settlement_type.text = detail.accountName
        remarks.text = detail.remark
        //采购退货状态 1：已作废
        if (detail.status == 1) {
            status_image.visibility = View.VISIBLE
        }
        // The adapter keeps its old rows if the goods list is null.
        detail.purchaseOrderViewGoodsVO?.let {
            mAdapter.setData(it)
        }
    }


    override fun showReturnOrderFromOrder(detailInfo: PurchaseOrderDetailInfo?) {
        // This is the reply to the copy path for orders that have an origin code; the origin
        // purchase order is edited in place and passed on.
        if (null == detailInfo) {
            toast("订单复制失败")
        } else {
            returnOrderDetail?.purchaseOrderViewGoodsVO?.forEach { viewGoodsVO ->
                detailInfo.purchaseOrderViewGoodsVO?.forEach { viewGoodsVO2 ->
                    if (viewGoodsVO?.goodsCode == viewGoodsVO2?.goodsCode) {
                        // The sum restarts for each matched goods pair and collects transQty over
                        // its matching SKUs: SKU quantities 2 and 3 give customReturnNum 5.
                        var tempTransQty = 0
                        viewGoodsVO?.purchaseOrderViewGoodsSkuVO?.forEach {
                            viewGoodsVO2?.purchaseOrderViewGoodsSkuVO?.forEach { viewSkuVO ->
                                if (it?.goodsSkuCode == viewSkuVO?.goodsSkuCode) {
                                    // Each matched SKU gets its return quantity and the goods get
                                    // that SKU's price, so the last matching SKU's price is kept.
                                    viewSkuVO?.returnNum = it?.transQty ?: 0
                                    // 修改的价格设置给订单响应VO
                                    viewGoodsVO2.modifyPrice = it?.goodsTransactionPrice
                                    tempTransQty += it?.transQty ?: 0
                                }
                            }
                        }
                        // Set for every goods pair matched by code, so a pair with no matching SKU
                        // gets 0.
                        viewGoodsVO2?.customReturnNum = tempTransQty
                    }
                }
            }
            startActivity<PurchaseReturnActivity>("return_goods_order" to detailInfo)
        }
    }

    override fun showLoadError(msg: String?, code: Int) {
        // Only the code reaches the load view; the message is not shown.
        mBaseLoadService?.showWithConvertor(code)
    }

    override fun showErrorMessage(msg: String?) {
        msg?.apply { toast(this) }
    }

    override fun showCopyFailedError(msg: String?, code: Int) {
        toast("订单复制失败")
    }

    override fun onRetry() {
        // Retry repeats the detail request with the same orderCode.
        requestOrderDetail()
    }

    /**
     * Finishes the print layout after the logo load: success puts the bitmap into logo_image,
     * failure falls back to the bundled logo, and both end with printViewFormat.
     */
    private class PrintLogoCallback constructor(
        val layout: RelativeLayout,
        val activity: PurchaseReturnOrderDetailActivity,
        printModel: PrintModelBean?
    ) : ImageLoadListener {

        override fun onResourceReady(bitmap: Bitmap?, isFirstResource: Boolean) {
            layout.findViewById<AppCompatImageView>(R.id.logo_image)
                .setImageBitmap(bitmap)
            layout.printViewFormat()
        }

        override fun onLoadFailed(e: GlideException?, isFirstResource: Boolean) {
            // Work is posted through a view of the activity so it runs on the main thread; Glide's
            // request on the image is cleared before the fallback logo is set.
            activity.remarks.post {
                // 图片加载失败
                Glide.with(activity).clear(layout.findViewById<AppCompatImageView>(R.id.logo_image))
                layout.findViewById<AppCompatImageView>(R.id.logo_image).setImageResource(R.mipmap.logo)
                layout.printViewFormat()
            }
        }
    }

    /**
     * 校验库存锁定状态
     */
    private fun requestLockStatus() {
        // The lock check is sent with an empty parameter map; its reply arrives in
        // checkLockSuccess.
        var hashMap = LinkedHashMap<String, Any?>().apply {
        }
        mPresenter?.checkStockLock(hashMap)
    }

    /**
     * 采购退货复制订单
     */
    private fun copyOrder() {
        // With no origin code, the goods are fetched by this order's id and "T202", answered in
        // onCopyGoods; otherwise the origin purchase order is fetched by orderOriginId, answered
        // in showReturnOrderFromOrder.
        if (returnOrderDetail?.orderOriginCode.isNullOrEmpty()) {
            var hashMap = LinkedHashMap<String, Any?>().apply {
                this["orderId"] = returnOrderDetail?.id
                this["transTypeId"] = "T202"
            }
            mPresenter?.getCopyGoods(hashMap)
        } else {
            var hashMap = LinkedHashMap<String, Any?>().apply {
                this["id"] = returnOrderDetail?.orderOriginId
            }
            mPresenter?.getOriginOrderDetail(hashMap)
        }

    }

    /**
     * 采购退货
     */
    private fun requestReturnOrder() {
        // The cancel request uses orderCode from the intent extra, not the id field of the loaded
        // detail.
        var hashMap = LinkedHashMap<String, Any?>().apply {
            this["id"] = orderCode
        }
        mPresenter?.cancelOrder(hashMap)
    }

    /**
     * 采购退货订单详情
     */
    private fun requestOrderDetail() {
        var hashMap = LinkedHashMap<String, Any?>().apply {
            this["id"] = orderCode
        }
        mPresenter?.getReturnOrderDetail(hashMap)
    }

    /**
     * 加载打印模板
     */
    private fun loadPrintTemplates() {
        var hashMap = LinkedHashMap<String, Any?>().apply {
            // Asks for the default template of print type 5; the reply arrives in
            // onPrintModelSuccess.
            this["isDefault"] = 1
            this["printType"] = 5
        }

        mPresenter?.getPrintTemplate(hashMap)
    }
}
