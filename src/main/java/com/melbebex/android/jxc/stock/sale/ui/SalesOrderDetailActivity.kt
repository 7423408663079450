/*
 * Shows one sales order fetched by id and drives the actions on it: returning goods, viewing
 * returns, printing, voiding and copying the order into a new sale. initData reads the id from the
 * intent, wires the views and asks BillDetailPresenter for the order. The presenter answers
 * through the SalesOrderDetailView callbacks, and the successful load is kept in orderDetail,
 * which the return, print and copy paths read later. Voiding is a chain: confirm dialog,
 * stock-lock check, delete, then a reload. Printing needs a connected printer, then a print
 * template, then the logo image before the rendered view is printed.
 */
package com.melbebex.android.jxc.stock.sale.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.ActionMenuView
import androidx.recyclerview.widget.LinearLayoutManager
import base.BaseActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.GlideException
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.goods.CommonGoodsDetail
import com.melbebex.android.jxc.bean.print.PrintModelBean
import com.melbebex.android.jxc.bean.print.SalesOrderTemp
import com.melbebex.android.jxc.bean.sales.SalesOrderDetail
import com.melbebex.android.jxc.common.clickCheckServiceExpiresAndPermission
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.android.jxc.common.findCurrentUser
import com.melbebex.android.jxc.common.showNoPermissionTip
import com.melbebex.android.jxc.common.showPrinterConnectTip
import com.melbebex.android.jxc.common.showUpgradeDialog
import com.melbebex.android.jxc.common.printer.JCPrinterManager
import com.melbebex.android.jxc.common.printer.PrinterCallbackHolder
import com.melbebex.android.jxc.common.printer.createSalesOrderView
import com.melbebex.android.jxc.common.printer.printOrderView
import com.melbebex.android.jxc.main.MainActivity
import com.melbebex.android.jxc.stock.sale.adapter.SalesOrderDetailAdapter
import com.melbebex.android.jxc.vip.ui.VipDetailInfoActivity
import com.melbebex.jxc.library.view.FixPopupWindow
import com.google.gson.Gson
import app.jxc.base.SalesOrderDetailView
import app.glide.ImageLoadListener
import app.glide.ImageLoader
import kotlinx.android.synthetic.main.activity_sales_order_detail.*
import kotlinx.android.synthetic.main.dialog_stock_lock_remind.view.*
import kotlinx.android.synthetic.main.pop_purchase_order_detail.view.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity
import app.jxc.presenter.BillDetailPresenter

class SalesOrderDetailActivity : BaseActivity<BillDetailPresenter>(), SalesOrderDetailView {

    /**
     * Taken from the intent and used to load and to delete the order; orderDetail stays null until
     * the first successful load, so actions fired before then pass a null id.
     */
    private var orderId: String? = null
    private var orderDetail: SalesOrderDetail? = null
    /**
     * Assigned in setupViews, which runs before the first request, so the adapter exists when the
     * order detail arrives.
     */
    private lateinit var mAdapter: SalesOrderDetailAdapter

    override fun createPresenter(): BillDetailPresenter {
        return BillDetailPresenter(this)
    }

    override fun initData(bundle: Bundle?) {
        titleView?.text = getString(R.string.sales_order_detail)
        orderId = intent.getStringExtra("order_id")

        // Views are set up before the request so the adapter and click handlers are ready when the
        // callback fills them.
        setupViews()
        requestByOrderId()
    }

    private fun setupViews() {
        rvSoGoodsList.layoutManager = LinearLayoutManager(this)
        mAdapter = SalesOrderDetailAdapter(this)
        rvSoGoodsList.adapter = mAdapter

        // Checking the box hides the associated-number row; unchecking shows it again.
        cbSoDetailAssociateNo.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                llSoAssociateNum.visibility = View.GONE
            } else {
                llSoAssociateNum.visibility = View.VISIBLE
            }
        }

        // Uses the id of the loaded order, not orderId, so a tap before the load finishes starts
        // the screen with a null id.
        return_goods.clickCheckServiceExpiresAndPermission(block = {
            startActivity<SalesReturnSelectGoodsByOrderActivity>("order_id" to orderDetail?.id)
        }, permission = {
            this.showNoPermissionTip()
        }, permissionString = "")

        //打印
        print_text.clickWithTrigger {
            //判断是否连接打印机
            if (!JCPrinterManager.isConnected()) {
                // No print request is made while the printer is disconnected; only the connect tip
                // is shown.
                this@SalesOrderDetailActivity.showPrinterConnectTip()
            } else {
                requestPrint()
            }
        }

        // Same permission-checked click as return_goods, with a named permission string for
        // viewing sales return orders.
        view_return.clickCheckServiceExpiresAndPermission(block = {
            startActivity<SalesReturnOrderActivity>("order_id" to orderDetail?.id)
        }, permission = {
            this.showNoPermissionTip()
        }, permissionString = "查看销售退货单")
    }

    private fun requestPrint() {
        // Asks for the template flagged isDefault = 1 with printType = 2; the answer comes back in
        // onGetPrintModelSuccess or onGetPrintModelFailed.
        val params = mutableMapOf<String, Any>("isDefault" to 1, "printType" to 2)
        presenter?.loadPrintModel(params)
    }

    /**
     * 详情接口调用
     */
    private fun requestByOrderId() {
        // The order id is the only entry of the request map; the result lands in
        // onGetOrderDetailSuccess or onGetOrderDetailFailed.
        presenter?.loadSalesOrder(mutableMapOf("" to orderId))
    }

    override fun onGetOrderDetailSuccess(detail: SalesOrderDetail?) {
        orderDetail = detail
        // The success state is shown first, and a null detail then switches the load view to
        // convertor state 0.
        loadService?.showSuccess()
        llSaleOrderDetail.visibility = View.VISIBLE

        if (detail == null) {
            loadService?.showWithConvertor(0)
        } else {
            showOrderDetail(detail)
        }
    }

    override fun onRetry2() {

    }

    @SuppressLint("")
    private fun showOrderDetail(detail: SalesOrderDetail) {
        tvSoDetailStoreName.text = detail.storeName
        tvSoDetailOrderCode.text = detail.orderCode
        tvSoDetailOrderDate.text = detail.createTime

        // Joins salesman names with a trailing comma each, e.g. two salesmen A and B give "A,B,"
        // which is then cut to "A,B"; a null userName is interpolated as "null".
        var name = ""
        detail.salesmenInfos?.forEach { salesmen ->
            name += "${salesmen?.userName},"
        }
        // With no salesmen the text view keeps whatever it already showed.
        if (name.isNotEmpty()) {
            val subString = name.subSequence(0, name.length - 1)
            tvSoDetailOrderSales.text = subString
        }

        tvSoDetailOrderAddress.text = detail.cashier?.userName

        // 非会员
        if (detail.memberId.isNullOrEmpty() || detail.memberId == "0") {
            tvSoDetailOrderMember.setCompoundDrawablesRelative(null, null, null, null)
            vip_layout.isEnabled = false
            tvSoDetailOrderMember.text = detail.nickName.toString()
        } else {
            tvSoDetailOrderMember.text = "${detail.nickName}-${detail.phone}"
        }
        // The click handler is attached for members and non-members alike; for non-members the row
        // was disabled above.
        vip_layout.clickCheckServiceExpiresAndPermission(
            permission = {
                this@SalesOrderDetailActivity.showNoPermissionTip()
            },
            block = {
                val service = findCurrentUser()
                if (service?.versionType == 0) {
                    // Users whose versionType is 0 get an upgrade prompt instead of the member
                    // detail page.
                    showUpgradeDialog(service.upVersionName ?: "", this@SalesOrderDetailActivity)
                } else {
                    startActivity<VipDetailInfoActivity>("id" to detail.memberId, "name" to detail.nickName)
                }
            },
            permissionString = "")

        tvSoDetailOrderCount.text = (detail.orderSkuQty ?: 0).toString()
        tvSoDetailOrderAmount.text =
            "\uFFE5${String.format("", detail.orderRetailMoney ?: 0.00)}"
        tvSoDetailOrderDeductAmount.text =
            "${String.format("", detail.orderPreferentialMoney ?: 0.00)}"

        // Rows are hidden only when the amount is exactly 0.00; a null amount does not equal 0.00,
        // so its row stays and shows 0 through the elvis default. Nothing here shows a row again,
        // so after a reload a row hidden earlier stays hidden.
        if (detail.orderEraseMoney == 0.00) {
            llSoDetailOrderZero.visibility = View.GONE
        }
        if (detail.orderDiscountMoney == 0.00) {
            llSoDetailOrderDiscount.visibility = View.GONE
        }
        if (detail.goodsPreferentialMoney == 0.00) {
            llSoDetailGoodsDeduct.visibility = View.GONE
        }

        tvSoDetailOrderZero.text = "${String.format("", detail.orderEraseMoney ?: 0.00)}"

        // 折扣小于 10 时才追加折扣值
        tvSoDetailOrderDiscount.text =
            "${String.format("", detail.orderDiscountMoney ?: 0.00)}${if ((detail.orderDiscount ?: 10.00) < 10.00) "${detail.orderDiscount}" else ""}"
        tvSoDetailOrderGoodsDeduct.text =
            "${String.format("", detail.goodsPreferentialMoney ?: 0.00)}"

        tvSoDetailPayAmount.text =
            String.format("", detail.orderTransactionMoney ?: 0.00)
        // The payment breakdown is filled only for exactly one or two payment entries; any other
        // count leaves that section as the layout defines it.
        if (detail.orderTransViewVo?.size == 1) {
            tvSoDetailMultiType.text = ""
            llSoDetailMulti.visibility = View.VISIBLE
            llSoDetailPayType2.visibility = View.GONE
            detail.orderTransViewVo?.apply {
                tvSoDetailType1.text = "∟${this[0]?.payTypeName}"
                tvSoDetailMoney1.text = "\uFFE5${String.format("", this[0]?.transMoney ?: 0.00)}"
            }
        } else if (detail.orderTransViewVo?.size == 2) {
            tvSoDetailMultiType.text = ""
            llSoDetailMulti.visibility = View.VISIBLE
            llSoDetailPayType2.visibility = View.VISIBLE
            detail.orderTransViewVo?.apply {
                tvSoDetailType1.text = "∟${this[0]?.payTypeName}"
                tvSoDetailMoney1.text = "\uFFE5${String.format("", this[0]?.transMoney ?: 0.00)}"
                tvSoDetailType2.text = "∟${this[1]?.payTypeName}"
                tvSoDetailMoney2.text = "\uFFE5${String.format("", this[1]?.transMoney ?: 0.00)}"
            }
        }

        tvSoDetailRemark.text = detail.remark

        // Status 1 shows the tag here and also hides both return buttons in the else branch below.
        if (detail.status == 1) {
            ivSoTag.visibility = View.VISIBLE
        }

        // The goods list is replaced only when the response carries one; otherwise the adapter
        // keeps its current rows.
        detail.purchaseOrderViewGoodsVO?.let {
            mAdapter.replaceData(it)
        }

        if (detail.status != 1) {
            // returnFlag "0" shows only the return button, "1" shows both buttons, "2" shows only
            // the view-returns button; any other value leaves the visibility unchanged.
            when (detail.returnFlag) {
                "0" -> {
                    view_return.visibility = View.GONE
                    return_goods.visibility = View.VISIBLE
                }
                "1" -> {
                    view_return.visibility = View.VISIBLE
                    return_goods.visibility = View.VISIBLE
                    return_goods.text = ""
                }
                "2" -> {
                    view_return.visibility = View.VISIBLE
                    return_goods.visibility = View.GONE
                }
            }
        } else {
            ivSoTag.visibility = View.VISIBLE
            view_return.visibility = View.GONE
            return_goods.visibility = View.GONE
        }
    }

    @SuppressLint("InflateParams")
    private fun showPopMenu(view: ImageView) {
        // Builds the toolbar "more" menu as a popup under the icon, 100dp wide and shifted 60dp
        // left and 20px up.
        val window = FixPopupWindow(this)
        val anchorView =
            LayoutInflater.from(this).inflate(R.layout.pop_purchase_order_detail, null, false)
        anchorView.apply {
            window.contentView = this
            window.isOutsideTouchable = true
            window.isFocusable = true
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.width = dip(100)
            window.height = WindowManager.LayoutParams.WRAP_CONTENT
            window.elevation = dip(10).toFloat()
        }
        window.showAsDropDown(view, -dip(60), -20)

        // Voiding is offered only when status is not 1, the same status that hides the return
        // buttons.
        if (orderDetail?.status == 1) {
            anchorView.cancel_text.visibility = View.GONE
        }

        // Confirming starts the void chain with checkStockLock and closes both the dialog and the
        // popup; the actual delete waits for the lock check result.
        anchorView.cancel_text.clickCheckServiceExpiresAndPermission(
            block = {
                alert {
                    title = ""
                    message = "作废后不可恢复，请确认是否作废?"
                    positiveButton(getString(R.string.define)) {
                        checkStockLock()
                        it.dismiss()
                        window.dismiss()
                    }
                    negativeButton(getString(R.string.cancel)) { it.dismiss() }
                }.show()
            },
            permission = {
                window.dismiss()
                this@SalesOrderDetailActivity.showNoPermissionTip()
            },
            permissionString = "")
        anchorView.go_home.clickWithTrigger {
            startActivity<MainActivity>()
        }
        // Copying reloads the order's goods through requestOrderTransaction after confirmation;
        // the result drives navigation in onGetGoodsDetailsSuccess.
        anchorView.copy_text.clickCheckServiceExpiresAndPermission(
            block = {
                alert {
                    title = ""
                    message = ""
                    positiveButton(getString(R.string.define)) {
                        it.dismiss()
                        window.dismiss()
                        requestOrderTransaction()
                    }
                    negativeButton(getString(R.string.cancel)) { it.dismiss() }
                }.show()
            },
            permission = {
                window.dismiss()
                this@SalesOrderDetailActivity.showNoPermissionTip()
            },
            permissionString = "")
    }

    /**
     * Sends an empty map; the answer arrives in checkLockSuccess or onCheckLockFailed.
     */
    private fun checkStockLock() {
        val params = mutableMapOf<String, Any>()
        presenter?.checkStockLock(params)
    }

    override fun onDiscardSuccess() {
        // RESULT_OK tells the caller the order changed, and the reload refreshes status, tag and
        // buttons.
        setResult(Activity.RESULT_OK)
        requestByOrderId()
        Toast.makeText(this@SalesOrderDetailActivity, "", Toast.LENGTH_SHORT).show()
    }

    private fun requestOrderTransaction() {
        // Uses the loaded order's id, so it only has a real id after a successful load.
        val params = mutableMapOf<String, Any?>(
            "orderId" to orderDetail?.id, "transTypeId" to ""
        )
        presenter?.loadGoodsDetails(params)
    }

    override fun onGetGoodsDetailsSuccess(list: MutableList<CommonGoodsDetail?>?) {
        // A null or empty list only shows a toast and does not navigate.
        if (list == null || list.isEmpty()) {
            Toast.makeText(this, "", Toast.LENGTH_SHORT).show()
        } else {
            // For each goods item of the loaded order, finds returned goods with the same
            // goodsCode, then matches SKUs by goodsSkuCode and copies quantity, price and
            // preferential type onto the returned SKU. E.g. an order SKU with transQty 3 sets
            // selectedNum 3 on the matching SKU. If orderDetail is null, the list is passed on
            // unchanged.
            orderDetail?.let {
                it.purchaseOrderViewGoodsVO?.forEach { item ->
                    list.forEach { good ->
                        if (item?.goodsCode == good?.goodsCode && item != null) {
                            item.purchaseOrderViewGoodsSkuVO?.forEach { itemSku ->
                                if (good != null) {
                                    good.orderViewGoodsSkuVO?.forEach { skuItem ->
                                        if (itemSku?.goodsSkuCode == skuItem?.goodsSkuCode) {
                                            // A null transQty becomes 0 selected.
                                            skuItem?.selectedNum = itemSku?.transQty ?: 0
                                            skuItem?.goodsTransactionPrice =
                                                itemSku?.goodsTransactionPrice
                                            skuItem?.goodsPreferentialType =
                                                itemSku?.goodsPreferentialType
                                            // The goods-level type and discount are overwritten by
                                            // every matching SKU, so the last match wins.
                                            good.goodsPreferentialType = itemSku?.goodsPreferentialType
                                            good.goodsDiscount = itemSku?.goodsDiscount
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            val arrayList = ArrayList<CommonGoodsDetail?>()
            arrayList.addAll(list)
            // Opens MainActivity with the copy flag and the prefilled goods so the sale can be
            // rebuilt from this order.
            startActivity<MainActivity>("copy" to 1, "cash_register_select_goods" to arrayList)
        }
    }

    override fun onGetPrintModelSuccess(bean: PrintModelBean?, type: Int) {
        // A null bean, or no template or config, ends here silently with no message shown.
        bean?.apply {
            // 没有打印模板配置时直接返回
            val printConfig = printTemplateList?.firstOrNull()?.printConfig ?: return
            // The template config is stored as JSON and parsed into SalesOrderTemp before the
            // order view is built from it and the loaded order.
            createSalesOrderView(
                this@SalesOrderDetailActivity,
                bean,
                Gson().fromJson(printConfig, SalesOrderTemp::class.java),
                orderDetail
            ).apply {
                // Printing does not happen here; LogoLoadListener prints once the logo load ends,
                // on both success and failure.
                ImageLoader.load(
                    findViewById<ImageView>(R.id.logo_image), "https://api.store.example//img" + bean.logoUrl,
                    LogoLoadListener(this, this@SalesOrderDetailActivity)
                )
            }
        }
    }

    override fun onGetOrderDetailFailed(msg: String?, code: Int) {
        // The content is hidden and the load view shows the state matching the error code.
        llSaleOrderDetail.visibility = View.GONE
        loadService?.showWithConvertor(code)
    }

    override fun onDiscardFailed(msg: String?) {
        msg?.let { Toast.makeText(this@SalesOrderDetailActivity, it, Toast.LENGTH_SHORT).show() }
    }

    @SuppressLint("InflateParams")
    override fun checkLockSuccess(success: Boolean?, msg: String?) {
        // Only an explicit true deletes; false or null shows a non-cancelable dialog with the
        // server message until its button is tapped.
        if (success == true) {
            deleteOrder()
        } else {
            val view = LayoutInflater.from(this).inflate(R.layout.dialog_stock_lock_remind, null)
            view.tv_desc.text = getString(R.string.stock_lock_remind_message, msg)
            val alertDialog =
                AlertDialog.Builder(this).setView(view).setCancelable(false).create()
            alertDialog.show()
            view.define_text.clickWithTrigger { alertDialog.dismiss() }
        }
    }

    private fun deleteOrder() {
        // Deletes by the intent's orderId, not orderDetail.id; with a null orderId nothing is
        // sent.
        orderId?.let { presenter?.deleteOrder(it) }
    }

    override fun onCheckLockFailed(msg: String?) {
        msg?.let { Toast.makeText(this@SalesOrderDetailActivity, it, Toast.LENGTH_SHORT).show() }
    }

    override fun onGetPrintModelFailed(msg: String?) {
        msg?.let { Toast.makeText(this@SalesOrderDetailActivity, it, Toast.LENGTH_SHORT).show() }
    }

    override fun onGetGoodsDetailsFailed(msg: String?) {
        Toast.makeText(this@SalesOrderDetailActivity, "", Toast.LENGTH_SHORT).show()
    }

    override fun initToolbar() {
        super.initToolbar()
        // Inflates the right-side menu into the toolbar's ActionMenuView, sets the "more" icon and
        // opens the popup menu on click.
        val menuView = toolbar?.findViewById<ActionMenuView?>(R.id.right_menu_view)
        menuInflater.inflate(R.menu.menu_tool_bar_right_image, menuView?.menu)
        val menuImage = menuView?.findViewById<ImageView?>(R.id.right_image_view)
        menuImage?.setImageResource(R.mipmap.title_more)
        menuImage?.clickWithTrigger { showPopMenu(menuImage) }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Paired with the registration in onResume; registration happens on every resume, while
        // unregister runs only when the activity is destroyed.
        PrinterCallbackHolder.unregister(this)
    }

    override fun onResume() {
        super.onResume()
        PrinterCallbackHolder.instance.register(this)
    }

    override fun getLayoutId(): Int = R.layout.activity_sales_order_detail

    /**
     * The horizontal scroll view is the area the loading, empty and error states replace.
     */
    override fun getLoadSirView(): View = hsvSalesOrderDetail

    /**
     * Holds the rendered order layout and the activity so the print can run after the logo load
     * finishes.
     */
    private class LogoLoadListener(
        private val layout: RelativeLayout, private val activity: SalesOrderDetailActivity
    ) : ImageLoadListener {
        override fun onLoadSuccess(bitmap: Bitmap, z: Boolean) {
            // The downloaded logo is placed into the layout before it is printed, so the printout
            // includes it.
            layout.findViewById<ImageView>(R.id.logo_image).setImageBitmap(bitmap)
            layout.printOrderView()
        }

        override fun onLoadFailed(exception: GlideException, z: Boolean) {
            // The reset is posted through one of the activity's views so it runs on the UI thread
            // after the failure callback returns.
            activity.tvSoDetailRemark.post {
                resetLogo(activity, layout)
            }
        }

        companion object {
            // 还原 logo imageview
            fun resetLogo(activity: SalesOrderDetailActivity, orderView: RelativeLayout) {
                Glide.with(activity).clear(orderView.findViewById<ImageView>(R.id.logo_image))
                orderView.findViewById<ImageView>(R.id.logo_image).setImageResource(R.mipmap.logo)
                orderView.printOrderView()
            }
        }

    }
}
