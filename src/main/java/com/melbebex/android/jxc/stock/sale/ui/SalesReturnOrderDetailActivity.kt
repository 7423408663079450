/*
 * Shows one sales-return order fetched by its code, and lets the user print it, void it, or start
 * a new return from it. initData reads the code, sets up the list and the print button, then asks
 * the presenter to load. The presenter answers through onOrderDetailLoaded, which stores
 * orderDetail and fills the views through setData. The void, copy and print actions all read that
 * stored orderDetail, so they see null until a load has succeeded. Voiding runs checkStockLock,
 * then checkLockSuccess, then deleteReturnOrder; copying runs reverseOrder into one of two loads;
 * printing loads a template, builds a view, loads a logo, then prints.
 */
package com.melbebex.android.jxc.stock.sale.ui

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

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager

import app.glide.ImageLoadListener
import app.glide.ImageLoader
import app.jxc.presenter.SalesReturnDetailPresenter

import app.jxc.base.SalesReturnDetailView

import base.BaseActivity

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.GlideException
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.print.PrintModelBean
import com.melbebex.android.jxc.bean.print.SalesOrderReturnTemp
import com.melbebex.android.jxc.bean.sales.SalesOrderDetail
import com.melbebex.android.jxc.bean.sales.SalesReturnOrderDetail
import com.melbebex.android.jxc.bean.goods.CommonGoodsDetail
import com.melbebex.android.jxc.common.clickCheckServiceExpiresAndPermission
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.android.jxc.common.findCurrentUser
import com.melbebex.android.jxc.common.showExperienceExpire as openUpgradePage
import com.melbebex.android.jxc.common.showPrinterNotConnectedDialog
import com.melbebex.android.jxc.common.showServiceExpiredDialog
import com.melbebex.android.jxc.common.printer.JCPrinterManager
import com.melbebex.android.jxc.common.printer.PrinterCallbackHolder
import com.melbebex.android.jxc.common.printer.buildSalesReturnOrderView
import com.melbebex.android.jxc.common.printer.printLayout
import com.melbebex.android.jxc.main.MainActivity
import com.melbebex.android.jxc.stock.sale.adapter.SalesReturnGoodsAdapter
import com.melbebex.android.jxc.vip.ui.VipDetailInfoActivity
import com.melbebex.jxc.library.view.FixPopupWindow
import com.google.gson.Gson

import kotlinx.android.synthetic.main.activity_sales_return_order_detail.*

import org.jetbrains.anko.alert
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class SalesReturnOrderDetailActivity : BaseActivity<SalesReturnDetailPresenter>(), SalesReturnDetailView {

    /**
     * Read from the intent in initData; if the extra is absent it stays null and an empty string
     * is sent to the presenter.
     */
    private var orderCode: String? = null
    /**
     * Set only in onOrderDetailLoaded when the result is non-null, so it stays null until the
     * first successful load.
     */
    private var orderDetail: SalesReturnOrderDetail? = null
    /**
     * Created in initView, which initData runs before the load starts, so it exists by the time
     * setData fills it.
     */
    private lateinit var mAdapter: SalesReturnGoodsAdapter

    override fun getLayoutId(): Int {
        return R.layout.activity_sales_return_order_detail
    }

    override fun getLoadSirView(): View {
        return sv_container
    }

    /**
     * initView must come before loadOrderDetail so the adapter and click handlers exist when the
     * result arrives.
     */
    override fun initData(bundle: Bundle?) {
        titleView?.text = getString(R.string.sales_return_order_detail)
        orderCode = intent.getStringExtra("sales_return_order_code")
        initView()
        loadOrderDetail()
    }

    override fun createPresenter(): SalesReturnDetailPresenter {
        return SalesReturnDetailPresenter(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the print callback registration made in onResume.
        PrinterCallbackHolder.unregister(this)
    }

    override fun onResume() {
        super.onResume()
        // Registers on every resume, not just once, and it is removed only in onDestroy.
        PrinterCallbackHolder.getPrintCallback().register(this)
    }

    override fun showError(message: String?, code: Int) {
        // Hides the bottom action bar so no action can run on missing data; the load service picks
        // the error view from the code.
        ll_bottom_operation_bar.visibility = View.GONE
        this@SalesReturnOrderDetailActivity.loadService?.showWithConvertor(code)
    }

    override fun initTitleBar() {
        super.initTitleBar()
        // The menu is inflated into the toolbar's right menu view; every call is null-safe, so a
        // toolbar without that view simply gets no menu.
        val menuView = toolbar?.findViewById<ActionMenuView>(R.id.right_menu_view)
        menuInflater.inflate(R.menu.menu_tool_bar_right_image, menuView?.menu)
        val imageView = menuView?.findViewById<ImageView>(R.id.right_image_view)
        imageView?.setImageResource(R.mipmap.title_more)
        imageView?.clickWithTrigger {
            showPopMenu(imageView)
        }
    }

    /**
     * 商品信息请求回调结果
     */
    override fun onGoodsLoaded(goodsDetailsList: MutableList<CommonGoodsDetail?>?) {
        // On a null or empty list only a toast is shown and nothing opens.
        if (goodsDetailsList == null || goodsDetailsList.isEmpty()) {
            toast("")
        } else {
            orderDetail?.let {
                // For each returned goods item, find loaded goods with the same goodsCode, then
                // match SKUs by goodsSkuCode. Example: return SKU A with transQty 2 at price 9.5
                // sets the loaded SKU A selectedNum to 2 and the goods modifyPrice to 9.5.
                // modifyPrice is per goods, so when several SKUs match, the last one's price is
                // kept.
                it.purchaseOrderViewGoodsVO?.forEach { purchaseOrderViewGoodsVO ->
                    goodsDetailsList.forEach { commonGoodsDetail ->
                        if (purchaseOrderViewGoodsVO?.goodsCode == commonGoodsDetail?.goodsCode) {
                            purchaseOrderViewGoodsVO?.purchaseOrderViewGoodsSkuVO?.forEach { orderViewGoodsSkuVO ->
                                commonGoodsDetail?.orderViewGoodsSkuVO?.forEach { skuDetail ->
                                    if (orderViewGoodsSkuVO?.goodsSkuCode == skuDetail?.goodsSkuCode) {
                                        // A null transQty becomes 0.
                                        skuDetail?.selectedNum = orderViewGoodsSkuVO?.transQty ?: 0
                                        commonGoodsDetail.modifyPrice = orderViewGoodsSkuVO?.goodsTransactionPrice
                                    }
                                }
                            }
                        }
                    }
                }
            }

            val datas = ArrayList<CommonGoodsDetail?>()
            datas.addAll(goodsDetailsList)
            // The copy flag and the prefilled goods tell SalesReturnActivity to start a new return
            // from these selections.
            startActivity<SalesReturnActivity>("copy" to 1, "select_sales_return_goods" to datas)
        }
    }

    /**
     * 查看销售订单请求回调结果
     */
    override fun onSalesOrderLoaded(salesOrderDetail: SalesOrderDetail?) {
        // On null only a toast is shown and nothing opens.
        if (salesOrderDetail == null) {
            toast("")
        } else {
            orderDetail?.let {
                it.purchaseOrderViewGoodsVO?.forEach { orderViewGoodsVO ->
                    salesOrderDetail.purchaseOrderViewGoodsVO?.forEach { orderViewGoodsVO1 ->
                        if (orderViewGoodsVO?.goodsCode == orderViewGoodsVO1?.goodsCode) {
                            // 相同的商品赋值规格信息
                            var returnNum = 0
                            // Each SKU match writes its return qty onto the sales order SKU and
                            // adds it to returnNum. Example: SKU A qty 2 and SKU B qty 3 give
                            // customReturnNum 5. goodsShareEquallyPrice is overwritten by each
                            // match, so the last matched SKU's price remains.
                            orderViewGoodsVO?.purchaseOrderViewGoodsSkuVO?.forEach { orderViewGoodsSkuVO ->
                                orderViewGoodsVO1?.purchaseOrderViewGoodsSkuVO?.forEach { orderViewGoodsSkuVO1 ->
                                    if (orderViewGoodsSkuVO?.goodsSkuCode == orderViewGoodsSkuVO1?.goodsSkuCode) {
                                        returnNum += orderViewGoodsSkuVO?.transQty ?: 0
                                        orderViewGoodsSkuVO1?.returnNum = orderViewGoodsSkuVO?.transQty
                                        orderViewGoodsVO1.goodsShareEquallyPrice = orderViewGoodsSkuVO?.goodsTransactionPrice
                                    }
                                }
                            }
                            // Set whenever the goods codes match, even to 0 when no SKU matched.
                            orderViewGoodsVO1?.customReturnNum = returnNum
                        }
                    }
                }
            }

            // The sales order, now carrying the return quantities, is passed whole to start a
            // return against it.
            startActivity<SalesReturnActivity>("return_goods_order" to salesOrderDetail)
        }
    }

    override fun showErrorMessage(errorMsg: String?) {
        if (errorMsg != null) toast(errorMsg)
    }

    override fun showEmptyError() {
        // Reloads the detail before showing the toast.
        loadOrderDetail()
        toast("")
    }

    override fun showMessage(message: String?) {
        if (message != null) toast(message)
    }

    override fun showWarning(warnMsg: String?) {
        if (warnMsg != null) toast(warnMsg)
    }

    override fun showEmptyToast(emptyMsg: String?) {
        toast("")
    }

    override fun showErrorToast(errorMsg: String?, code: Int) {
        toast("")
    }

    private fun initView() {
        rv_product_list.layoutManager = LinearLayoutManager(this)
        mAdapter = SalesReturnGoodsAdapter(this)
        rv_product_list.adapter = mAdapter

        // Checked hides the panel; unchecked shows it again.
        cv_wifi_print_switch.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) ll_wifi_print_panel.visibility = View.GONE
            else ll_wifi_print_panel.visibility = View.VISIBLE
        }

        print_text.clickWithTrigger {
            // The template request is made only while the printer is connected; otherwise a dialog
            // is shown and nothing is requested.
            if (JCPrinterManager.isConnected()) {
                loadPrintTemplates()
            } else {
                showPrinterNotConnectedDialog(this)
            }
        }
    }


    /**
     * 加载订单详情
     */
    private fun loadOrderDetail() {
        // The result comes back in onOrderDetailLoaded, or in showError on failure.
        presenter?.loadReturnDetail(orderCode ?: "")

    }

    @SuppressLint("")
    private fun setData(detail: SalesReturnOrderDetail) {
        tv_store_name.text = detail.storeName
        // Only hides the row; nothing here shows it again, so a later reload keeps it hidden.
        if (detail.orderOriginCode.isNullOrEmpty()) ll_sales_order.visibility = View.GONE

        val salesmenInfos = detail.salesmenInfos
        // One salesman shows a single name. Several names are joined with a comma after each, and
        // the last comma is cut off: names X and Y build "X,Y," then show "X,Y". A null name is
        // concatenated as the text "null". A null or empty list leaves the view unchanged.
        if (salesmenInfos?.size == 1) {
            tv_salesman.text = salesmenInfos[0]?.userName.toString()
        } else if ((salesmenInfos?.size ?: 0) > 1) {
            var temp = ""
            salesmenInfos?.forEach {
                temp = temp + it?.userName + ','
            }
            tv_salesman.text = temp.subSequence(0, temp.length - 1).toString()
        }
        tv_order_no.text = detail.orderOriginCode
        tv_order_code.text = detail.orderCode
        tv_create_time.text = detail.createTime
        tv_creator.text = detail.createUserName
        // A null, empty or "0" member id means no member: the drawable is removed, the row is
        // disabled and only the nickname is shown. Otherwise the row shows nickname-phone.
        if (detail.memberId.isNullOrEmpty() || detail.memberId == "0") {
            tv_member.setCompoundDrawablesRelative(null, null, null, null)
            vip_layout.isEnabled = false
            tv_member.text = detail.nickName.toString()
        } else {
            tv_member.text = detail.nickName + "-" + detail.phone
        }
        // Checks service expiry and permission first. Users with versionType 0 go to the upgrade
        // page; others open the member detail by id and name.
        vip_layout.clickCheckServiceExpiresAndPermission({
            val user = findCurrentUser()
            if (user?.versionType == 0) {
                openUpgradePage(user.upVersionName ?: "", this@SalesReturnOrderDetailActivity)
            } else {
                startActivity<VipDetailInfoActivity>("id" to detail.memberId, "name" to detail.nickName)
            }
        }, expires = {
            showServiceExpiredDialog(this@SalesReturnOrderDetailActivity)
        }, permissionString = "")
        // A null amount is formatted as 0.0 and prefixed with a fixed currency sign.
        tv_order_amount.text = "\uffe5" + String.format("", detail.orderTransactionMoney ?: 0.0)
        tv_product_count.text = (detail.orderSkuQty ?: 0).toString()
        tv_account.text = detail.accountName
        tv_remark.text = detail.remark
        // Status 1 marks the order as voided. The bar hidden here wins over the VISIBLE set in
        // onOrderDetailLoaded, because setData runs after it.
        if (detail.status != null && detail.status == 1) {
            // 作废标识
            iv_voided_mark.visibility = View.VISIBLE
            ll_bottom_operation_bar.visibility = View.GONE
        }

        // A null goods list leaves the adapter's earlier data as it was.
        detail.purchaseOrderViewGoodsVO?.let { mAdapter.replaceData(it) }

    }

    /**
     * 更多操作
     */
    @SuppressLint("InflateParams")
    private fun showPopMenu(ivMore: ImageView) {
        // A new popup and content view are built on each tap of the more icon.
        val popupWindow = FixPopupWindow(this)
        val popContentView = LayoutInflater.from(this).inflate(R.layout.pop_purchase_order_detail, null, false)
        popupWindow.contentView = popContentView
        popupWindow.isOutsideTouchable = true
        popupWindow.isFocusable = true
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupWindow.width = dip(100)
        popupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
        popupWindow.elevation = dip(10).toFloat()
        // The popup is shifted left by 60dp and up by 20 raw pixels from the icon.
        popupWindow.showAsDropDown(ivMore, -dip(60), -20)

        // Counts as not voided while the detail has not loaded.
        val isVoid = orderDetail?.let {
            it.status != null && it.status == 1
        } ?: false

        // An already voided order cannot be voided again, so its menu item is hidden.
        if (isVoid) popContentView.findViewById<TextView>(R.id.cancel_text).visibility = View.GONE

        popContentView.findViewById<TextView>(R.id.cancel_text)
            .clickCheckServiceExpiresAndPermission({
                // Confirming runs cancelOrder, then closes the dialog and the popup.
                alert {
                    title = ""
                    message = "作废后不可恢复，请确认是否作废?"
                    positiveButton(getString(R.string.define)) {
                        cancelOrder()
                        it.dismiss()
                        popupWindow.dismiss()
                    }
                    negativeButton(getString(R.string.cancel)) {
                        it.dismiss()
                    }
                }.show()
            }, expires = {
                showServiceExpiredDialog(this@SalesReturnOrderDetailActivity)
            }, permissionString = "作废销售退货单")

        // Opens the main screen while leaving the popup open.
        popContentView.findViewById<TextView>(R.id.go_home).clickWithTrigger {
            // 返回到主页
            startActivity<MainActivity>()
        }

        popContentView.findViewById<TextView>(R.id.copy_text).clickCheckServiceExpiresAndPermission({
            alert {
                title = ""
                message = ""
                positiveButton(getString(R.string.define)) {
                    it.dismiss()
                    popupWindow.dismiss()
                    // The popup is closed before reverseOrder starts its request.
                    reverseOrder()
                }
                negativeButton(getString(R.string.cancel)) {
                    it.dismiss()
                }
            }.show()
        }, expires = {
            showServiceExpiredDialog(this@SalesReturnOrderDetailActivity)
        }, permissionString = "")
    }

    private fun reverseOrder() {
        // 由订单创建的退货单进行反选将进入销售订单查看
        if (orderDetail?.orderOriginCode.isNullOrEmpty()) {
            val params = linkedMapOf<String, Any?>(
                Pair("orderId", orderDetail?.id),
                Pair("transTypeId", ""),
            )

            presenter?.loadGoodsDetails(
                params
            )
        } else {
            val params = linkedMapOf<String, Any?>(
                Pair("", orderDetail?.orderOriginId)
            )
            presenter?.loadSalesOrder(
                params
            )
        }
    }

    /**
     * 取消订单
     */
    private fun cancelOrder() {
        // The stock lock check is sent with an empty map; its answer arrives in checkLockSuccess.
        val map = linkedMapOf<String, Any>()
        presenter?.checkStockLock(map)
    }


    /**
     * 删除退货单
     */
    private fun deleteOrder() {
        // A null code is sent as an empty string.
        presenter?.deleteReturnOrder(orderCode ?: "")
    }


    @SuppressLint("InflateParams")
    override fun checkLockSuccess(isable: Boolean?, stockLockRemindMessage: String?) {
        // Only an explicit true deletes the order. False or null instead shows a non-cancelable
        // dialog with the lock message, which only its button can close.
        if (isable == true) {
            deleteOrder()
        } else {
            val inflate = LayoutInflater.from(this)
                .inflate(R.layout.dialog_stock_lock_remind, null)
            inflate.findViewById<TextView>(R.id.tv_content).text = getString(R.string.stock_lock_remind_message, stockLockRemindMessage)

            val dialog = AlertDialog.Builder(this)
                .setView(inflate)
                .setCancelable(false)
                .create()
            dialog.show()
            val tvCancel = inflate.findViewById<TextView>(R.id.define_text)
            tvCancel.clickWithTrigger {
                dialog.dismiss()
            }
        }
    }

    override fun onOrderDetailLoaded(orderDetail: SalesReturnOrderDetail?) {
        // showSuccess runs first; a null result then replaces it with the convertor view for code
        // 0.
        loadService?.showSuccess()
        if (orderDetail == null) {
            loadService?.showWithConvertor(0)
            this@SalesReturnOrderDetailActivity.ll_bottom_operation_bar.visibility = View.GONE
        } else {
            this@SalesReturnOrderDetailActivity.ll_bottom_operation_bar.visibility = View.VISIBLE
            this@SalesReturnOrderDetailActivity.orderDetail = orderDetail
            setData(orderDetail)
        }
    }

    override fun onRetry2() {

    }

    /**
     * 获取打印模板
     */
    private fun loadPrintTemplates() {
        // Asks for the default template of print type 3.
        val params = linkedMapOf<String, Any>(
            Pair("isDefault", 1),
            Pair("printType", 3)
        )
        presenter?.loadPrintModel(params)
    }

    override fun onPrintModelLoaded(printModelBean: PrintModelBean?, addCount: Int) {
        // Only the first template's printConfig is used; if the bean, template or config is
        // missing, nothing is printed and no message is shown.
        val printTemplate = printModelBean?.printTemplateList?.firstOrNull()
        val printConfig = if (printModelBean != null && printTemplate != null) {
            printTemplate.printConfig
        } else {
            null
        }
        if (printModelBean != null && printConfig != null) {
            // printConfig holds JSON that Gson parses into the template settings.
            val salesReturnOrderTemp = Gson().fromJson(
                printConfig,
                SalesOrderReturnTemp::class.java
            )
            // orderDetail may still be null here if the detail load has not finished.
            val orderView = buildSalesReturnOrderView(this, printModelBean, salesReturnOrderTemp, orderDetail)
            // The logo path is appended to a fixed base address. Printing happens in the callback
            // on both success and failure.
            ImageLoader.load(
                orderView.findViewById<AppCompatImageView>(R.id.logo_image),
                "https://api.inventory.example//img${printModelBean.logoUrl}",
                LogoLoadCallback(orderView, this)
            )
        }
    }

    /**
     * 加载打印单 logo，成功或失败后打印
     */
    class LogoLoadCallback(private val orderView: RelativeLayout, private val activity: SalesReturnOrderDetailActivity) :
        ImageLoadListener {
        /**
         * Shows the loaded bitmap, then prints the finished view.
         */
        override fun onResourceReady(resource: Bitmap?, isFirstResource: Boolean) {
            orderView.findViewById<AppCompatImageView>(R.id.logo_image).setImageBitmap(resource)
            orderView.printLayout()
        }

        override fun onLoadFailed(e: GlideException?, isFirstResource: Boolean) {
            // Posted to the UI thread through a view's message queue before any view is touched.
            activity.tv_remark.post {
                Companion.showFallbackLogo(activity, orderView)
            }
        }

        companion object {
            /**
             * Clears the Glide request on the logo view so it cannot later replace the bundled
             * logo, then sets that logo and prints.
             */
            private fun showFallbackLogo(activity: SalesReturnOrderDetailActivity, orderView: RelativeLayout) {
                Glide.with(activity).clear(orderView.findViewById<AppCompatImageView>(R.id.logo_image))
                orderView.findViewById<AppCompatImageView>(R.id.logo_image).setImageResource(R.mipmap.logo)
                orderView.printLayout()
            }
        }
    }

}
