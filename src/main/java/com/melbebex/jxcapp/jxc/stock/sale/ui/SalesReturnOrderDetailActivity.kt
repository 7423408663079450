/*
 * Shows one sales return order, fetched by the code passed in the launching intent, and offers
 * cancel, copy and print actions from a title-bar popup and a bottom print button. Requests go to
 * the presenter, and results come back through the view callbacks, which render the order, show
 * toasts or open other screens. The order received in showDetail is kept in
 * salesReturnOrderDetail, and the popup, copy and print paths read it later, so they act on the
 * most recently loaded order, or on null before the first load. Copy results are merged with the
 * loaded order's SKU quantities and prices before SalesReturnActivity is opened.
 */
package com.melbebex.jxcapp.jxc.stock.sale.ui

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.GlideException
import com.melbebex.android.jxc.R
import com.melbebex.jxc.library.base.BaseActivity
import com.melbebex.jxc.library.image.ImageLoadListener
import com.melbebex.jxc.library.image.ImageLoader2
import com.melbebex.jxc.library.view.FixPopupWindow
import com.melbebex.jxcapp.jxc.bean.goods.CommonGoodsDetail
import com.melbebex.jxcapp.jxc.bean.print.PrintModelBean
import com.melbebex.jxcapp.jxc.bean.print.SalesOrderReturnTemp
import com.melbebex.jxcapp.jxc.bean.sales.SalesOrderDetail
import com.melbebex.jxcapp.jxc.bean.sales.SalesReturnOrderDetail
import com.melbebex.jxcapp.jxc.common.clickCheckServiceExpiresAndPermission
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import com.melbebex.jxcapp.jxc.common.currentUser
import com.melbebex.jxcapp.jxc.common.showNoPermission
import com.melbebex.jxcapp.jxc.common.showPrinterNotConnected
import com.melbebex.jxcapp.jxc.common.showUpgradeTip
import com.melbebex.jxcapp.jxc.common.printer.EventBus
import com.melbebex.jxcapp.jxc.common.printer.PrinterHelper
import com.melbebex.jxcapp.jxc.common.printer.createPrintView
import com.melbebex.jxcapp.jxc.common.printer.fitPage
import com.melbebex.jxcapp.jxc.main.MainActivity
import com.melbebex.jxcapp.jxc.stock.sale.adapter.SalesReturnGoodsAdapter
import com.melbebex.jxcapp.jxc.stock.sale.presenter.SalesReturnOrderDetailPresenter
import com.melbebex.jxcapp.jxc.stock.sale.view.SalesReturnOrderDetailView
import com.melbebex.jxcapp.jxc.vip.ui.VipDetailInfoActivity

import com.google.gson.Gson

import kotlinx.android.synthetic.main.activity_sales_return_order_detail.*

import org.jetbrains.anko.alert
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity

/**
 * 销售退货单详情
 **/
class SalesReturnOrderDetailActivity : BaseActivity<SalesReturnOrderDetailPresenter>(), SalesReturnOrderDetailView {

    /**
     * Assigned only in showDetail when data is non-null, so before the first successful load every
     * status, id and origin read through it yields null.
     */
    private var salesReturnOrderDetail: SalesReturnOrderDetail? = null

    /**
     * Assigned in initView, which initData runs before any request is made, so setData can rely on
     * it being initialised.
     */
    private lateinit var goodsAdapter: SalesReturnGoodsAdapter

    /**
     * Read from the intent extra "sales_return_order_code"; when absent it stays null and requests
     * send an empty string instead.
     */
    private var salesReturnOrderCode: String? = null

    override fun initListeners() {

    }

    /**
     * Adds a "more" icon to the right of the title bar that opens the popup menu anchored on
     * itself; each null-checked call skips its step if the title bar, menu view or icon is not
     * found.
     */
    override fun initTitleBar() {
        super.initTitleBar()
        val rightMenuView = titleBarLayout?.findViewById<ActionMenuView>(R.id.right_menu_view)
        menuInflater.inflate(R.menu.menu_tool_bar_right_image, rightMenuView?.menu)
        val rightIcon = rightMenuView?.findViewById<ImageView>(R.id.right_image_view)
        rightIcon?.setImageResource(R.mipmap.title_more)
        rightIcon?.clickWithTrigger {
            showPopMenu(rightIcon)
        }
    }

    /**
     * Hands the scroll root to the base class as the content view.
     */
    override fun getContentView(): View? {
        return findViewById<NestedScrollView>(R.id.root_content_layout)
    }

    override fun getLayoutId() = R.layout.activity_sales_return_order_detail


    /**
     * The code is read and the adapter is created before the order is requested, so a result that
     * arrives finds both ready.
     */
    override fun initData(savedInstanceState: Bundle?) {
        titleTextView?.text = getString(R.string.sales_return_order_detail)
        salesReturnOrderCode = intent.getStringExtra("sales_return_order_code")
        initView()
        loadOrderData()
    }

    /**
     * 初始化销售退货商品列表
     */
    private fun initView() {
        recycler_view.layoutManager = LinearLayoutManager(this@SalesReturnOrderDetailActivity)
        goodsAdapter = SalesReturnGoodsAdapter(this)
        recycler_view.adapter = goodsAdapter

        // A checked box collapses the content section and an unchecked one shows it again.
        check_box.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                content_layout.visibility = View.GONE
            } else {
                content_layout.visibility = View.VISIBLE
            }
        }
        // With no connected printer only the not-connected notice is shown and no print request is
        // sent.
        print_text.clickWithTrigger {
            if (!PrinterHelper.isConnected()) {
                showPrinterNotConnected(this)
                return@clickWithTrigger
            }
            printOrder()
        }
    }

    /**
     * 获取订单详情API
     */
    private fun loadOrderData() {
        // Used on start and again after a successful cancel, so the cancelled status is redrawn.
        presenter?.requestOrderData(salesReturnOrderCode ?: "")
    }

    /**
     * 获取订单详情
     */
    fun loadDetail() {
        // Called from checkLockSuccess when the lock check passes; it sends the same code through
        // a different presenter request than loadOrderData.
        presenter?.requestDetail(salesReturnOrderCode ?: "")
    }

    /**
     * 作废订单API
     */
    private fun cancelOrder() {
        val map = mutableMapOf<String, Any>()
        presenter?.cancelOrder(map)
    }

    /**
     * 更新UI
     */
    @SuppressLint("SetTextI18n")
    private fun setData(data: SalesReturnOrderDetail) {
        as_store.text = data.storeName
        // The original-order row is only ever hidden here, never shown again, when the order has
        // no origin code.
        if (data.orderOriginCode.isNullOrEmpty()){
            first_order_layout.visibility=View.GONE
        }
        val salesMen = data.salesmenInfos
        // One salesman is shown as is; a null or empty list leaves the field unchanged.
        if (salesMen?.size == 1) {
            first_seller.text = "${salesMen[0]?.userName}"
        } else if ((salesMen?.size ?: 0) > 1) {
            // Several names are joined with trailing commas and the last character is cut, e.g.
            // "A,B," becomes "A,B".
            var salesMenName = ""
            salesMen?.forEach {
                salesMenName += it?.userName + ","
            }
            first_seller.text = "${salesMenName.subSequence(0, salesMenName.length - 1)}"
        }
        sales_order_no.text = data.orderOriginCode
        sales_return_order_no.text = data.orderCode
        return_date.text = data.createTime
        create_person.text = data.createUserName
        // A customer counts as a member only when memberId is non-empty and not "0"; otherwise the
        // row loses its drawables, stops taking clicks and shows the nickname alone.
        if (data.memberId != null && data.memberId.isNotEmpty() && data.memberId != "0") {
            client_text.text = "${data.nickName}-${data.phone}"
        } else {
            client_text.setCompoundDrawablesRelative(null, null, null, null)
            vip_layout.isEnabled = false
            client_text.text = "${data.nickName}"
        }

        // Opening member details needs the "查看会员" permission; a user whose versionType is 0 gets
        // an upgrade tip instead, naming upVersionName or "高级版" when that is null.
        vip_layout.clickCheckServiceExpiresAndPermission({
            val user = currentUser()
            if (user?.versionType != 0) {
                startActivity<VipDetailInfoActivity>("id" to data.memberId)
            } else {
                showUpgradeTip(user?.upVersionName ?: "高级版", this)
            }
        }, noPermission = { showNoPermission(this) }, permissionName = "查看会员")
        // Formats to two decimals, e.g. 12.5 becomes "￥12.50"; a null amount shows "￥0.00".
        return_total_money.text = "￥${String.format("%.2f", data.orderTransactionMoney ?: 0.0)}"
        return_total_num.text = "${data.orderSkuQty ?: 0}"
        settlement_type.text = data.accountName
        remarks.text = data.remark
        // Status 1 is treated as cancelled: the stamp image appears and the bottom bar hides. The
        // popup also hides its cancel entry for this status.
        if (data.status == 1) {
            cancel_status_image.visibility = View.VISIBLE
            bottom_layout.visibility = View.GONE
        }
        // A null goods list leaves the adapter's current rows as they are.
        data.purchaseOrderViewGoodsVO?.let {
            goodsAdapter.setData(it)
        }
    }

    /**
     * popupWindow弹窗点击事件
     */
    @SuppressLint("InflateParams")
    private fun showPopMenu(view: ImageView) {
        // A new popup is built on every tap, 100dp wide, shifted 60dp left and 20px up from the
        // icon.
        val mPopupWindow = FixPopupWindow(this)
        val inflaterMenu = LayoutInflater.from(this)
        val popMenuView = inflaterMenu.inflate(R.layout.pop_purchase_order_detail, null, false)
        mPopupWindow.contentView = popMenuView
        mPopupWindow.isOutsideTouchable = true
        mPopupWindow.isFocusable = true
        mPopupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        mPopupWindow.width = dip(100)
        mPopupWindow.height = WindowManager.LayoutParams.WRAP_CONTENT
        mPopupWindow.elevation = dip(10).toFloat()
        mPopupWindow.showAsDropDown(view, -dip(60), -20)
        if (salesReturnOrderDetail?.status == 1) {
            popMenuView.findViewById<TextView>(R.id.cancel_text).visibility = View.GONE
        }
        // Cancelling needs permission and a confirmation; confirming sends the cancel request and
        // closes both the dialog and the popup.
        popMenuView.findViewById<TextView>(R.id.cancel_text).clickCheckServiceExpiresAndPermission({
            alert {
                title = "作废确认"
                message = "作废后不可恢复，请确认是否作废?"
                positiveButton(getString(R.string.define)) {
                    cancelOrder()
                    it.dismiss()
                    mPopupWindow.dismiss()
                }
                negativeButton(getString(R.string.cancel)) { it.dismiss() }
            }.show()
        }, noPermission = { showNoPermission(this) }, permissionName = "作废销售退货单")
        popMenuView.findViewById<TextView>(R.id.go_home).clickWithTrigger {
            startActivity<MainActivity>()
        }
        // Copying needs the "销售退货" permission and a confirmation; the dialog and popup close
        // before the copy request is sent.
        popMenuView.findViewById<TextView>(R.id.copy_text).clickCheckServiceExpiresAndPermission({
            alert {
                title = "复制订单"
                message = "是否确认复制该订单?"
                positiveButton(getString(R.string.define)) {
                    it.dismiss()
                    mPopupWindow.dismiss()
                    copyOrder()
                }
                negativeButton(getString(R.string.cancel)) { it.dismiss() }
            }.show()
        }, noPermission = { showNoPermission(this) }, permissionName = "销售退货")
    }

    /**
     * 复制订单
     */
    private fun copyOrder() {
        // An order with no origin code is copied by its own id with transaction type "T102";
        // otherwise the copy request uses the original order's id.
        if (salesReturnOrderDetail?.orderOriginCode.isNullOrEmpty()){
            val map = mutableMapOf<String, Any?>()
            map["orderId"] = salesReturnOrderDetail?.id
            map["transTypeId"] = "T102"
            presenter?.copyOrder(map)
        }else{
            val map = mutableMapOf<String, Any?>()
            map["id"] = salesReturnOrderDetail?.orderOriginId
            presenter?.copyOrderOrigin(map)
        }

    }

    /**
     * 作废成功
     */
    override fun showCancelSuccess() {
        loadOrderData()
        Toast.makeText(this, "作废成功", Toast.LENGTH_SHORT).show()
    }

    /**
     * 显示获取详情数据
     */
    override fun showDetail(data: SalesReturnOrderDetail?) {
        // The success state is shown first; null data then switches to converter state 0 and hides
        // the bottom bar.
        loadService?.showSuccess()
        if (data == null) {
            loadService?.showWithConvertor(0)
            bottom_layout.visibility = View.GONE
        } else {
            bottom_layout.visibility = View.VISIBLE
            salesReturnOrderDetail = data
            setData(data)
        }
    }

    override fun showToast(message: String?) {
        message?.let { Toast.makeText(this, it, Toast.LENGTH_SHORT).show() }
    }

    override fun showCopyGoods(goodsList: List<CommonGoodsDetail>?) {
        // A null or empty list ends with a failure toast and no navigation.
        if (goodsList.isNullOrEmpty()) {
            Toast.makeText(this, "订单复制失败", Toast.LENGTH_SHORT).show()
            return
        }

        // 将原单已选中的SKU更新到单前列表
        salesReturnOrderDetail?.purchaseOrderViewGoodsVO?.forEach { originGoods ->
            goodsList.forEach { newGoods ->
                newGoods?.let { newGoods ->
                    originGoods?.let { originGoods ->
                        if (originGoods.goodsCode == newGoods.goodsCode) {
                            originGoods.purchaseOrderViewGoodsSkuVO?.forEach { originSku ->
                                newGoods.orderViewGoodsSkuVO?.forEach { currentGoodsSku ->
                                    if (originSku?.goodsSkuCode == currentGoodsSku?.goodsSkuCode) {
                                        currentGoodsSku?.selectedNum = originSku?.transQty ?: 0
                                        newGoods.modifyPrice = originSku?.goodsTransactionPrice
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // The list is copied into an ArrayList so it can go into the intent extras, together with
        // the flag "copy" set to 1.
        val goodsListParcelable = arrayListOf<CommonGoodsDetail>()
        goodsListParcelable.addAll(goodsList)
        startActivity<SalesReturnActivity>(
                "select_sales_return_goods" to goodsListParcelable, "copy" to 1
        )


    }

    override fun showCopyOrderResult(data: SalesOrderDetail?) {
        // Null data ends with a failure toast and no navigation.
        if (data == null) {
            Toast.makeText(this, "订单复制失败", Toast.LENGTH_SHORT).show()
            return
        }

        // Each goods in the returned order that matches a loaded goods by goodsCode gets, per
        // matching SKU, returnNum set to the original transQty. goodsShareEquallyPrice takes the
        // last matching SKU's price, and customReturnNum is the sum of the quantities, e.g. SKUs
        // with 2 and 3 give 5, or 0 when no SKU matches.
        salesReturnOrderDetail?.let {
            it.purchaseOrderViewGoodsVO?.let { originOrderGoods ->
                originOrderGoods.forEach { goods ->
                    data.purchaseOrderViewGoodsVO?.forEach { width ->
                        if (goods?.goodsCode == width?.goodsCode) {
                            var customReturnNum = 0
                            goods?.purchaseOrderViewGoodsSkuVO?.forEach { goodsSku ->
                                width?.purchaseOrderViewGoodsSkuVO?.forEach { goodsSkuCode ->
                                    if (goodsSku?.goodsSkuCode == goodsSkuCode?.goodsSkuCode) {
                                        goodsSkuCode?.returnNum = goodsSku?.transQty
                                        width?.goodsShareEquallyPrice = goodsSku?.goodsTransactionPrice
                                        val transQty = goodsSku?.transQty ?: 0
                                        customReturnNum += transQty
                                    }
                                }
                            }
                            width?.customReturnNum = customReturnNum
                        }
                    }
                }
            }
        }
        startActivity<SalesReturnActivity>("return_goods_order" to data)
    }

    override fun showPrintPreview(printModelBean: PrintModelBean?, num: Int) {
        // Only the first template is used; a missing bean, template or config ends the call
        // silently.
        val printTemplateVO = printModelBean?.printTemplateList?.firstOrNull()
        if (printModelBean == null || printTemplateVO == null) return
        val itemData = printTemplateVO.printConfig
                ?: return
        // The template's JSON config is parsed into the return-order print settings, and the print
        // view is built from them plus the loaded order.
        val itemBean = Gson().fromJson<SalesOrderReturnTemp>(itemData, SalesOrderReturnTemp::class.java)
        val layout = this.createPrintView(printModelBean, itemBean, salesReturnOrderDetail)
        // The bean's logo path is appended to a fixed image base address, and the layout is
        // finished in the callback once the logo loads or fails.
        ImageLoader2.load(layout.findViewById<AppCompatImageView>(R.id.logo_image), "https://api.inventory.example//img${printModelBean.logoUrl}", LogoImageCallback(layout, this, printModelBean))
    }

    /**
     * 打印单据logo加载回调，加载失败时显示默认logo
     */
    class LogoImageCallback(private val layout: RelativeLayout, private val activity: SalesReturnOrderDetailActivity, bean: PrintModelBean) : ImageLoadListener {
        /**
         * The page is fitted only after the bitmap is set, so the logo is part of the layout being
         * fitted.
         */
        override fun onResourceReady(resource: Bitmap?, isSuccess: Boolean) {
            layout.findViewById<AppCompatImageView>(R.id.logo_image).setImageBitmap(resource)
            layout.fitPage()
        }

        /**
         * Posted through a view of the activity; the Glide request on the image view is cleared
         * before the default logo is set, then the page is fitted.
         */
        override fun onLoadFailed(e: GlideException?, isSuccess: Boolean) {
            activity.remarks.post {
                Glide.with(activity).clear(layout.findViewById<AppCompatImageView>(R.id.logo_image))
                layout.findViewById<AppCompatImageView>(R.id.logo_image).setImageResource(R.mipmap.logo)
                layout.fitPage()
            }
        }
    }

    /**
     * 打印订单
     */
    private fun printOrder() {
        val map = mutableMapOf<String, Any>()

        // Requests the default template (isDefault 1) for print type 3.
        map["isDefault"] = 1
        map["printType"] = 3
        presenter?.printOrder(map)
    }


    /**
     * Hides the bottom bar and shows the converter state for the given type.
     */
    override fun showEmptyState(msg: String?, type: Int) {
        bottom_layout.visibility = View.GONE
        loadService?.showWithConvertor(type)
    }

    override fun showErrorToast(message: String?) {
        message?.let { Toast.makeText(this, it, Toast.LENGTH_SHORT).show() }
    }

    override fun showMessage(msg: String?) {
        msg?.let { Toast.makeText(this, it, Toast.LENGTH_SHORT).show() }
    }

    override fun checkLockSuccess(lock: Boolean?, message: String?) {
        // When the lock check passes the detail is reloaded; any other result, null included,
        // shows a blocking dialog.
        if (lock == true) {
            // 重新刷新详情
            loadDetail()
            return
        }
        // The message is put into the reminder string resource. The dialog cannot be dismissed by
        // back or an outside tap, only by its confirm button.
        @SuppressLint("InflateParams") val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_stock_lock_remind, null)
        dialogView.findViewById<TextView>(R.id.msg_text).text = getString(R.string.stock_lock_remind_message, message)
        val builder = AlertDialog.Builder(this)
        builder.setView(dialogView)
        builder.setCancelable(false)
        val dialog = builder.create()
        dialog.show()
        dialogView.findViewById<TextView>(R.id.define_text).clickWithTrigger {
            dialog.dismiss()
        }
    }
    override fun onResume() {
        super.onResume()
        // Prepares and registers the bus each time the screen resumes; unregistering happens only
        // in onDestroy.
        EventBus.instance.prepare()
        EventBus.instance.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.instance.unregister(this)
    }

    override fun createPresenter(): SalesReturnOrderDetailPresenter {
        return SalesReturnOrderDetailPresenter(this)
    }

    /**
     * Shows the same copy-failure toast whatever message arrives.
     */
    override fun showCopyError(msg: String?) {
        Toast.makeText(this, "订单复制失败", Toast.LENGTH_SHORT).show()
    }

    /**
     * Code and message are ignored; the copy-failure toast is shown.
     */
    override fun showErrorWithCode(message: String?, code: Int) {
        Toast.makeText(this, "订单复制失败", Toast.LENGTH_SHORT).show()
    }
}
