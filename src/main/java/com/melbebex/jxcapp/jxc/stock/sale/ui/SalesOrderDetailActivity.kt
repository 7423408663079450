/*
 * Shows one sales order's details and the actions on it. initData reads the order id from the
 * intent and asks the presenter to reload the order. showOrderDetail stores the result in
 * orderDetail and binds it into the header fields, payment rows, goods list and return buttons.
 * The title-bar popup offers void, go home and copy. Copying ends in copyOrderGoods, which merges
 * the loaded order's quantities and prices into the returned goods before opening MainActivity.
 * Printing parses the first template, builds a print layout and measures it once the logo load
 * succeeds or fails. The copy, view-return and popup paths read orderDetail, so they depend on a
 * completed load.
 */
package com.melbebex.jxcapp.jxc.stock.sale.ui

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.ActionMenuView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.GlideException
import com.melbebex.android.jxc.R
import com.melbebex.jxc.library.base.BaseActivity
import com.melbebex.jxc.library.view.FixPopupWindow
import com.melbebex.jxcapp.jxc.bean.goods.CommonGoodsDetail
import com.melbebex.jxcapp.jxc.bean.print.PrintModelBean
import com.melbebex.jxcapp.jxc.bean.print.SalesOrderTemp
import com.melbebex.jxcapp.jxc.bean.sales.SalesOrderDetail
import com.melbebex.jxcapp.jxc.common.clickCheckServiceExpiresAndPermission
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import com.melbebex.jxcapp.jxc.common.getCurrentUser
import com.melbebex.jxcapp.jxc.common.showNoPermission
import com.melbebex.jxcapp.jxc.common.showPrinterNotConnected
import com.melbebex.jxcapp.jxc.common.showUpgradeTip
import com.melbebex.jxcapp.jxc.common.printer.createPrintLayout
import com.melbebex.jxcapp.jxc.common.printer.measurePrintLayout
import com.melbebex.jxcapp.jxc.main.MainActivity
import com.melbebex.jxcapp.jxc.vip.ui.VipDetailInfoActivity

import com.google.gson.Gson

import com.vendor.app.business.common.helper.ActivityEventManager
import com.vendor.app.business.common.helper.PrinterHelper
import com.vendor.app.business.stock.sale.adapter.SalesOrderDetailAdapter
import com.vendor.app.business.stock.sale.presenter.SalesOrderDetailPresenter
import com.vendor.app.business.stock.sale.view.SalesOrderDetailView
import com.vendor.library.util.image.ImageLoadListener
import com.vendor.library.util.image.ImageLoader2

import kotlinx.android.synthetic.main.activity_sales_order_detail.*
import kotlinx.android.synthetic.main.dialog_stock_lock_remind.view.*

import org.jetbrains.anko.alert
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity

import java.util.ArrayList

/**
 * 销售单详情
 */
class SalesOrderDetailActivity : BaseActivity<SalesOrderDetailPresenter>(), SalesOrderDetailView {
    /**
     * Created in initViews. bindOrderDetail calls setData on it, so initViews must run before any
     * order is bound, and initData keeps that order.
     */
    private lateinit var mAdapter: SalesOrderDetailAdapter

    /**
     * Taken from the "order_id" intent extra. When it is null, loadOrderDetail does nothing, but
     * reloadOrderDetail still sends a map whose id is null.
     */
    var orderId: String? = null
    /**
     * Holds the last value passed to showOrderDetail, and that value may be null. Until then,
     * copying and viewing returns send a null order id.
     */
    var orderDetail: SalesOrderDetail? = null

    override fun getLayoutId() = R.layout.activity_sales_order_detail

    override fun initTitleBar() {
        super.initTitleBar()
        // Each step is null-safe, so if the title bar or menu view is absent the "more" button is
        // never wired up.
        val menuView = getTitleBar()?.findViewById<ActionMenuView>(R.id.right_menu_view)
        menuInflater.inflate(R.menu.menu_tool_bar_right_image, menuView?.menu)
        val rightImageView = menuView?.findViewById<ImageView>(R.id.right_image_view)
        rightImageView?.setImageResource(R.mipmap.title_more)
        rightImageView?.run {
            clickWithTrigger {
                showPopMenu(this)
            }
        }
    }

    override fun setListeners() {
    }

    override fun getContentView(): View? = findViewById<NestedScrollView>(R.id.nest_scroll)

    /**
     * Views and the adapter are set up before the first reload, so a fast presenter response finds
     * them ready.
     */
    override fun initData(intent: Bundle?) {
        getTitleTextView()?.text = getString(R.string.sales_order_detail)
        orderId = getIntent().getStringExtra("order_id")

        initViews()
        reloadOrderDetail()
    }

    /**
     * Fetches the order by the intent id and is skipped when that id is null. onStockLockChecked
     * calls it only when the lock check reports true.
     */
    fun loadOrderDetail() {
        orderId?.let {
            getPresenter()?.getOrderDetail(it)
        }
    }

    /**
     * Sends an empty parameter map, so no filter comes from this screen.
     */
    fun requestPrintTemplate() {
        val map = mutableMapOf<String, Any?>()
        getPresenter()?.getPrintTemplate(map)
    }

    fun requestOrderTransactions() {
        val map = mutableMapOf<String, Any?>()
        // Uses the loaded order's id rather than the intent id, so the value is null if no order
        // has been bound yet.
        map["orderId"] = orderDetail?.id
        map["transTypeId"] = "T101"
        getPresenter()?.getOrderTransactions(map)
    }

    /**
     * 刷新单据状态
     */
    fun reloadOrderDetail() {
        // Sends the intent id under the key "id". onVoidSuccess also calls this to refresh the
        // void stamp and buttons.
        val map = mutableMapOf<String, Any?>()
        map["id"] = orderId
        getPresenter()?.reloadOrderDetail(map)
    }

    /**
     * Called only from the print button, and only after the printer reports itself connected.
     */
    fun requestPrintConfig() {
        val map = mutableMapOf<String, Any?>()
        map["isDefault"] = 1
        map["printType"] = 2
        getPresenter()?.getPrintConfig(map)
    }

    fun initViews() {
        recycler_view.layoutManager = LinearLayoutManager(this)
        mAdapter = SalesOrderDetailAdapter(this)
        recycler_view.adapter = mAdapter

        // A checked box collapses content_layout and an unchecked box expands it again.
        check_box.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                content_layout.visibility = View.GONE
            } else {
                content_layout.visibility = View.VISIBLE
            }
        }

        // Opens return-goods selection with the intent order id, but only when the shared check
        // for service expiry and permission passes. Otherwise it shows the no-permission message.
        return_goods.clickCheckServiceExpiresAndPermission(
            {
                startActivity<SalesReturnSelectGoodsByOrderActivity>("order_id" to orderId)
            },
            deniedCallback = {
                showNoPermission(this)
            },
            functionName = "销售退货"
        )

        print_text.clickWithTrigger {
            // The printer connection is checked at each click, so connecting later enables
            // printing without reopening the screen.
            if (PrinterHelper.printer.isConnected()) {
                requestPrintConfig()
            } else {
                showPrinterNotConnected(this)
            }
        }

        view_return.clickCheckServiceExpiresAndPermission(
            {
                // Passes orderDetail?.id, unlike the return-goods button, which passes the intent
                // id.
                startActivity<SalesReturnOrderActivity>("order_id" to orderDetail?.id)
            },
            deniedCallback = {
                showNoPermission(this)
            },
            functionName = "查看销售退货单"
        )
    }

    override fun onResume() {
        super.onResume()
        // prepare and then register run on every resume, while unregister runs only in onDestroy.
        ActivityEventManager.instance.apply {
            prepare()
            register(this@SalesOrderDetailActivity)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityEventManager.instance.unregister(this@SalesOrderDetailActivity)
    }

    override fun createPresenter(): SalesOrderDetailPresenter = SalesOrderDetailPresenter(this)

    @SuppressLint("SetTextI18n")
    fun bindOrderDetail(item: SalesOrderDetail) {
        as_store.text = item.storeName//门店名
        sales_order_num.text = item.orderCode//订单号
        sale_date.text = item.createTime//销售时间
        // Joins the salesmen's names with commas and trims the trailing one. For example, users A
        // and B give "A,B," and then "A,B".
        var sName = ""
        item.salesmenInfos?.let {
            for (model in it) {
                sName += "${model?.userName},"
            }
        }
        // With no salesmen the string stays empty, and seller_text keeps its layout text.
        if (sName.isNotEmpty()) {
            seller_text.text = sName.subSequence(0, sName.length - 1)//营业员
        }
        cashier_text.text = item.cashier?.userName//收银员
        // An empty memberId or "0" counts as no member. The icon is removed, the row is disabled,
        // and only the nickname is shown.
        if (!item.memberId.isNullOrEmpty() && item.memberId != "0") {
            vip_name_phone.text = "${item.nickName}-${item.phone}"//会员信息
        } else {
            vip_name_phone.setCompoundDrawablesRelative(null, null, null, null)
            vip_layout.isEnabled = false
            vip_name_phone.text = "${item.nickName}"//会员信息
        }
        // The click handler is attached whether or not a member exists. A versionType of 0 shows
        // an upgrade tip, using upVersionName or the fallback label, instead of opening the member
        // page.
        vip_layout.clickCheckServiceExpiresAndPermission(
            f = {
                val user = getCurrentUser()
                when (user?.versionType) {
                    0 -> showUpgradeTip(user?.upVersionName ?: "高级版", this)
                    else -> startActivity<VipDetailInfoActivity>("id" to item.memberId)
                }
            },
            deniedCallback = {
                showNoPermission(this)
            },
            functionName = "查看会员"
        )

        // Null totals display as 0.
        order_total_goods_count.text = (item.orderSkuQty ?: 0).toString()//总商品数量
        // Amounts are formatted to two decimals with the default locale. For example, 12.5 becomes
        // "12.50".
        order_total_money.text = "￥${String.format("%.2f", item.orderRetailMoney ?: 0.0)}"//商品总金额
        discount_total_money.text =
                "-￥${String.format("%.2f", item.orderPreferentialMoney ?: 0.0)}"//商品总优惠金额
        // A row is hidden only when its amount is exactly 0.0. A null amount leaves the row
        // visible, showing -￥0.00 from the fallbacks below.
        if (item.orderEraseMoney == 0.0) {
            zero_layout.visibility = View.GONE
        }
        if (item.orderDiscountMoney == 0.0) {
            order_discount_layout.visibility = View.GONE
        }
        if (item.goodsPreferentialMoney == 0.0) {
            goods_discount_layout.visibility = View.GONE
        }
        wipe_zero_text.text = "-￥${String.format("%.2f", item.orderEraseMoney ?: 0.0)}"//抹零
        // The discount suffix appears only when orderDiscount is below 10.0, and a null discount
        // counts as 10.0. For example, 3.0 at 8.5 gives "-￥3.00（8.5折）".
        discount_text.text = "-￥${String.format(
                "%.2f",
                item.orderDiscountMoney ?: 0.0
        )}${if ((item.orderDiscount ?: 10.0) < 10.0) "（${item.orderDiscount}折）" else ""}"//整单折扣
        goods_discount_text.text =
                "-￥${String.format("%.2f", item.goodsPreferentialMoney ?: 0.0)}"//商品优惠
        // Unlike the other amounts, this one has no currency sign.
        real_money.text = "${String.format("%.2f", item.orderTransactionMoney ?: 0.0)}"//实际收款
        val model = item.orderTransViewVo
        // One entry fills the first payment row, and two entries fill both rows and label the sale
        // as a combined payment. A null list, an empty list or three or more entries leave the
        // payment rows as they were.
        if (model != null && model.size == 1) {//单支付方式
            settlement_type.text = ""
            type_layout_1.visibility = View.VISIBLE
            type_layout_2.visibility = View.GONE
            type_name_text_1.text = "∟${model[0]?.payTypeName}"
            type_money_text_1.text = "￥${String.format(
                    "%.2f",
                    model[0]?.transMoney ?: 0.0
            )}"
        } else if (model != null && model.size == 2) {//组合支付
            settlement_type.text = "组合支付"
            type_layout_1.visibility = View.VISIBLE
            type_layout_2.visibility = View.VISIBLE
            type_name_text_1.text = "∟${model[0]?.payTypeName}"
            type_money_text_1.text = "￥${String.format(
                    "%.2f",
                    model[0]?.transMoney ?: 0.0
            )}"
            type_name_text_2.text = "∟${model[1]?.payTypeName}"
            type_money_text_2.text = "￥${String.format(
                    "%.2f",
                    model[1]?.transMoney ?: 0.0
            )}"
        }
        remarks.text = item.remark
        // Status 1 marks a voided order and shows its stamp.
        if (item.status == 1) {//已作废
            cancel_status_image.visibility = View.VISIBLE
        }
        // The goods list is replaced only when the order carries one, so a null list keeps the
        // previous rows.
        item.purchaseOrderViewGoodsVO?.let {
            mAdapter.setData(it)
        }

        // For a live order, returnFlag "0" shows only the return button, "1" shows both buttons
        // and relabels return as continue, and "2" shows only view-return. Any other value leaves
        // the buttons unchanged.
        if (item.status != 1) {
            //退货标识
            when (item.returnFlag) {
                "0" -> {//未退货
                    view_return.visibility = View.GONE
                    return_goods.visibility = View.VISIBLE
                }
                "1" -> {// 部分退货
                    view_return.visibility = View.VISIBLE
                    return_goods.visibility = View.VISIBLE
                    return_goods.text = "继续退货"
                }
                "2" -> {// 已退货
                    view_return.visibility = View.VISIBLE
                    return_goods.visibility = View.GONE
                }
            }
        } else {
            // A voided order hides both return actions.
            cancel_status_image.visibility = View.VISIBLE
            view_return.visibility = View.GONE
            return_goods.visibility = View.GONE
        }

    }

    @SuppressLint("InflateParams")
    fun showPopMenu(view: ImageView) {
        // Builds a focusable, outside-dismissable popup 100dp wide, dropped 60dp left of the
        // anchor and 20px up.
        val popupWindow = FixPopupWindow(this)
        val layoutInflater = LayoutInflater.from(this)
        val layout = layoutInflater.inflate(R.layout.pop_purchase_order_detail, null, false)
        popupWindow.contentView = layout
        popupWindow.isOutsideTouchable = true
        popupWindow.isFocusable = true
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupWindow.width = dip(100)
        popupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
        popupWindow.elevation = dip(10).toFloat()
        popupWindow.showAsDropDown(view, -dip(60), -20)

        // A voided order cannot be voided again, so its cancel entry is hidden.
        if (orderDetail?.status == 1) {
            layout.findViewById<TextView>(R.id.cancel_text).visibility = View.GONE
        }

        // The void item sits behind the expiry and permission check. A denied check closes the
        // popup before showing the message.
        layout.findViewById<TextView>(R.id.cancel_text).clickCheckServiceExpiresAndPermission(
            {
                alert {
                    title = "作废确认"
                    message = "作废后不可恢复，请确认是否作废?"
                    positiveButton(getString(R.string.define)) {
                        requestPrintTemplate()
                        it.dismiss()
                        popupWindow.dismiss()
                    }
                    negativeButton(getString(R.string.cancel)) {
                        it.dismiss()
                    }
                }.show()
            },
            deniedCallback = {
                popupWindow.dismiss()
                showNoPermission(this)
            },
            functionName = "作废销售单"
        )

        layout.findViewById<TextView>(R.id.go_home).clickWithTrigger {
            startActivity<MainActivity>()
        }
        // The copy item is guarded by the cash-register permission name. Confirming closes both
        // the dialog and the popup before requesting the order's transactions.
        layout.findViewById<TextView>(R.id.copy_text).clickCheckServiceExpiresAndPermission(
            {
                alert {
                    title = "复制订单"
                    message = "是否确认复制该订单?"
                    positiveButton(getString(R.string.define)) {
                        it.dismiss()
                        popupWindow.dismiss()
                        requestOrderTransactions()
                    }
                    negativeButton(getString(R.string.cancel)) {
                        it.dismiss()
                    }
                }.show()
            },
            deniedCallback = {
                popupWindow.dismiss()
                showNoPermission(this)
            },
            functionName = "收银开单"
        )
    }


    /**
     * showToast, showMessage and showErrorMessage all toast a non-null message briefly and ignore
     * null.
     */
    override fun showToast(msg: String?) {
        msg?.run {
            Toast.makeText(this@SalesOrderDetailActivity, this, Toast.LENGTH_SHORT).show()
        }
    }

    override fun showMessage(msg: String?) {
        msg?.run {
            Toast.makeText(this@SalesOrderDetailActivity, this, Toast.LENGTH_SHORT).show()
        }
    }

    override fun showErrorMessage(msg: String?) {
        msg?.run {
            Toast.makeText(this@SalesOrderDetailActivity, this, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Always shows the same failure text and ignores msg.
     */
    override fun showCopyFailed(msg: String?) {
        Toast.makeText(this, "订单复制失败", Toast.LENGTH_SHORT).show()
    }

    /**
     * The result is stored even when null. The success state is set first, then replaced with the
     * empty convertor 0 when no data came back, while the bottom bar stays visible.
     */
    override fun showOrderDetail(data: SalesOrderDetail?) {
        this.orderDetail = data
        getLoadService()?.showSuccess()
        bottom_layout.visibility = View.VISIBLE
        if (data == null) {
            getLoadService()?.showWithConvertor(0)
        } else {
            bindOrderDetail(data)
        }
    }

    /**
     * Hides the bottom actions and lets the load service choose the page for errCode.
     */
    override fun showError(e: String?, errCode: Int) {
        bottom_layout.visibility = View.GONE
        getLoadService()?.showWithConvertor(errCode)
    }

    /**
     * Reloads the order so that the void stamp and hidden actions reflect the new status.
     */
    override fun onVoidSuccess() {
        reloadOrderDetail()
        Toast.makeText(this, "作废成功", Toast.LENGTH_SHORT).show()
    }


    /**
     * A null or empty goods list stops the copy with a failure toast. Otherwise each returned SKU
     * whose goods code and SKU code match the loaded order takes its quantity, price and
     * preferential type. A null quantity becomes 0. At goods level, the preferential type and
     * discount come from the last matching SKU. Goods without a match, or any goods when
     * orderDetail is null, pass through unchanged.
     */
    override fun copyOrderGoods(goods: MutableList<CommonGoodsDetail>?) {
        if (goods == null || goods.isEmpty()) {
            Toast.makeText(this, "订单复制失败", Toast.LENGTH_SHORT).show()
            return
        }

        orderDetail?.apply {
            purchaseOrderViewGoodsVO?.forEach { order ->
                goods.forEach {
                    if (order?.goodsCode == it.goodsCode) {
                        order?.purchaseOrderViewGoodsSkuVO?.forEach { pSku ->
                            it?.orderViewGoodsSkuVO?.forEach { orderSku ->
                                if (pSku?.goodsSkuCode == orderSku?.goodsSkuCode) {
                                    orderSku?.selectedNum = pSku?.transQty ?: 0
                                    orderSku?.goodsTransactionPrice =
                                            pSku?.goodsTransactionPrice
                                    orderSku?.goodsPreferentialType =
                                            pSku?.goodsPreferentialType
                                    it.goodsPreferentialType = pSku?.goodsPreferentialType
                                    it.goodsDiscount = pSku?.goodsDiscount
                                }
                            }
                        }
                    }
                }
            }
        }

        // The goods are copied into a new ArrayList and sent to MainActivity with the flag copy =
        // 1.
        val list = ArrayList<CommonGoodsDetail>().apply {
            addAll(goods)
        }
        startActivity<MainActivity>(
            "cash_register_select_goods" to list,
            "copy" to 1
        )
    }

    /**
     * Only the first template is used. A missing list, an empty list or a null config means
     * nothing is printed. The config string is parsed by Gson into SalesOrderTemp.
     */
    override fun showPrintTemplate(data: PrintModelBean?, printType: Int) {
        // 解析模板
        data?.printTemplateList?.getOrNull(0)?.printConfig?.also {
            val gson = Gson()
            val salesOrderTemp = gson.fromJson(it, SalesOrderTemp::class.java)
            val printHeader = createPrintLayout(this, data, salesOrderTemp, orderDetail)
            // The logo URL is the fixed host path with logoUrl appended. On success the bitmap is
            // set and the layout measured. On failure the work is posted to the UI thread, the
            // Glide request is cleared, and the bundled logo is used before measuring, so
            // measurement happens in both outcomes.
            ImageLoader2.loadImage(printHeader.findViewById<ImageView>(R.id.logo_image), "https://api.inventory.example//img${data.logoUrl}", object : ImageLoadListener {
                override fun onSuccess(bmp: Bitmap?, isFirstResource: Boolean) {
                    printHeader.findViewById<ImageView>(R.id.logo_image).setImageBitmap(bmp)
                    measurePrintLayout(printHeader)
                }

                override fun onFailure(e: GlideException?, isFirstResource: Boolean) {
                    remarks.post {
                        Glide.with(this@SalesOrderDetailActivity).clear(printHeader.findViewById<ImageView>(R.id.logo_image))
                        printHeader.findViewById<ImageView>(R.id.logo_image).setImageResource(R.mipmap.logo)
                        measurePrintLayout(printHeader)
                    }
                }
            })
        }
    }

    @SuppressLint("InflateParams")
    override fun onStockLockChecked(isLocked: Boolean?, message: String?) {
        // Only an explicit true reloads the order. False or null shows a non-cancelable reminder
        // that closes only through its confirm text.
        if (isLocked == true) {
            loadOrderDetail()
        } else {
            val view = LayoutInflater.from(this).inflate(R.layout.dialog_stock_lock_remind, null)
            view.msg_text.text = getString(R.string.stock_lock_remind_message, message)
            val dialog = AlertDialog.Builder(this)
                .setView(view)
                .setCancelable(false)
                .create()

            dialog.show()
            view.define_text.clickWithTrigger {
                dialog.dismiss()
            }
        }
    }
}
