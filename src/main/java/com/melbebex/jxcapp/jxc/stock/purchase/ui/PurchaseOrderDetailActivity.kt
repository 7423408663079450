/*
 * Shows one purchase order, loaded by the id passed in the intent, and lets the user return goods,
 * view returns, void or copy the order, and print labels or the order document. The activity sends
 * parameter maps to PurchaseOrderDetailPresenter, and the presenter answers through the
 * PurchaseOrderDetailView overrides such as showOrderDetail, onCheckLockResult, copyOrder and
 * onPrintModelSuccess. The shared state is orderId from the intent and orderDetailInfo from the
 * last load; most actions read orderDetailInfo, so they see null until a load has succeeded.
 * Printing first checks that a printer is connected, then requests the default template for type 1
 * (labels) or 4 (order document), and onPrintModelSuccess branches on that type.
 */
package com.melbebex.jxcapp.jxc.stock.purchase.ui

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.ActionMenuView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.GlideException
import com.melbebex.android.jxc.R
import com.melbebex.jxc.library.base.BaseActivity
import com.melbebex.jxc.library.view.FixPopupWindow
import com.melbebex.jxcapp.jxc.bean.goods.CommonGoodsDetail
import com.melbebex.jxcapp.jxc.bean.print.LabelTemp
import com.melbebex.jxcapp.jxc.bean.print.PrintModelBean
import com.melbebex.jxcapp.jxc.bean.print.PurchaseOrderTemp
import com.melbebex.jxcapp.jxc.bean.purchase.order.PurchaseOrderDetail
import com.melbebex.jxcapp.jxc.bean.purchase.order.PurchaseOrderDetailInfo
import com.melbebex.jxcapp.jxc.common.chooseDensity
import com.melbebex.jxcapp.jxc.common.clickCheckServiceExpiresAndPermission
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import com.melbebex.jxcapp.jxc.common.showPermissionDenied
import com.melbebex.jxcapp.jxc.common.showPrinterDialog
import com.melbebex.jxcapp.jxc.common.printer.buildLabelViews
import com.melbebex.jxcapp.jxc.common.printer.buildOrderPrintView
import com.melbebex.jxcapp.jxc.common.printer.fillPrintView
import com.melbebex.jxcapp.jxc.common.printer.printLabelViews
import com.melbebex.jxcapp.jxc.common.printer.splitLabelsForPrint
import com.melbebex.jxcapp.jxc.home.ui.PreviewPrintLabelActivity
import com.melbebex.jxcapp.jxc.main.MainActivity
import com.google.gson.Gson

import core.shared.library.util.image.ImageLoadListener
import core.shared.library.util.image.ImageLoader2
import core.shared.main.ViewIds
import core.shared.main.module.common.helper.ListenerRegistry
import core.shared.main.module.common.helper.PrinterHelper
import core.shared.main.module.stock.purchase.adapter.PurchaseOrderDetailAdapter
import core.shared.main.module.stock.purchase.contract.PurchaseOrderDetailView
import core.shared.main.module.stock.purchase.presenter.PurchaseOrderDetailPresenter

import org.jetbrains.anko.alert
import org.jetbrains.anko.dip
import org.jetbrains.anko.find
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

/**
 * 采购单详情
 */
class PurchaseOrderDetailActivity : BaseActivity<PurchaseOrderDetailPresenter>(), PurchaseOrderDetailView {

    //采购单id
    private var orderId: String? = null
    /**
     * Set only in showOrderDetail. It stays null until the first successful load and is read by
     * the view-returns button, the void menu item, copying and both print paths.
     */
    private var orderDetailInfo: PurchaseOrderDetailInfo? = null

    /**
     * Assigned in initViews, which initData runs before refreshOrder. Touching it before initViews
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var mAdapter: PurchaseOrderDetailAdapter

    override fun getLayoutId(): Int = R.layout.activity_purchase_order_detail

    override fun getScrollView(): View = find<NestedScrollView>(ViewIds.nest_scroll)

    override fun initEvents() {
    }

    override fun initData(savedInstanceState: Bundle?) {
        getTitleTextView()?.text = getString(R.string.purchase_order_detail)
        // A missing extra leaves orderId null, and that null is then sent as "id" by refreshOrder
        // and loadDetail.
        orderId = intent.getStringExtra("order_id")
        // Runs before refreshOrder so that mAdapter is assigned before any result can reach
        // showOrderDetail.
        initViews()
        refreshOrder()
    }

    override fun initTitleBar() {
        super.initTitleBar()
        val menuView = getToolbar()?.findViewById<ActionMenuView>(R.id.right_menu_view)
        menuInflater.inflate(R.menu.menu_tool_bar_right_image, menuView?.menu)
        val imageView = menuView?.findViewById<ImageView>(R.id.right_image_view)
        imageView?.setImageResource(R.mipmap.title_more)
        // The more icon opens the popup built in showPopMenu, with void, home and copy entries.
        imageView?.clickWithTrigger {
            showPopMenu(imageView)
        }
    }


    /**
     * Only wires listeners. Each handler reads orderId or orderDetailInfo when tapped, not when
     * wired, so it uses whatever order was last loaded.
     */
    private fun initViews() {
        // 选中状态
        find<CheckBox>(ViewIds.check_box).setOnCheckedChangeListener { _, isChecked ->
            find<LinearLayout>(ViewIds.content_layout).visibility = if (isChecked) GONE else VISIBLE
        }
        mAdapter = PurchaseOrderDetailAdapter(this)
        find<RecyclerView>(ViewIds.recycler_view).let {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = mAdapter
        }
        //采购退货
        find<TextView>(ViewIds.return_goods).clickCheckServiceExpiresAndPermission({
            // Passes orderId from the intent. The view-returns button below passes
            // orderDetailInfo?.id instead, which is null until an order has loaded.
            startActivity<SelectPurchaseReturnOrderActivity>("order_id" to orderId)
        }, whichPermission = "采购退货", permissionListener = {
            showPermissionDenied(this)
        })
        //查看退货单
        find<TextView>(ViewIds.view_return).clickCheckServiceExpiresAndPermission({
            startActivity<PurchaseReturnOrderActivity>("order_id" to orderDetailInfo?.id)
        }, whichPermission = "查看采购退货单", permissionListener = {
            showPermissionDenied(this)
        })
        // 标签打印
        find<TextView>(ViewIds.print_text).clickWithTrigger {
            // With no connected printer, the printer dialog is shown and no template is requested.
            if (PrinterHelper.isConnected()) {
                // Type 1 is the label type; onPrintModelSuccess treats 1 as labels and every other
                // value as an order document.
                requestPrintTemplate(1)
            } else {
                showPrinterDialog(this)
            }
        }
        //单据打印
        find<TextView>(ViewIds.print_order).clickWithTrigger {
            if (PrinterHelper.isConnected()) {
                requestPrintTemplate(4)
            } else {
                showPrinterDialog(this)
            }
        }
    }

    //打印模板
    private fun requestPrintTemplate(printType: Int) {
        // Asks for the default template (isDefault 1) of the given type. The presenter returns it
        // through onPrintModelSuccess with the same printType, which is how the two print buttons
        // are told apart.
        mPresenter?.requestPrintTemplate(mutableMapOf<String, Any>().apply {
            // 默认模板
            put("isDefault", 1)
            // 打印类型
            put("printType", printType)

        })
    }

    //检测锁
    private fun requestLockCheck() {
        // Sends an empty map; the answer arrives in onCheckLockResult, which decides whether
        // loadDetail runs.
        mPresenter?.requestLockCheck(linkedMapOf<String, Any>())
    }

    /**
     * 复制进货单
     * */
    private fun queryOrderTransaction() {
        // Fetches the order's goods under transaction type T201. Success arrives in copyOrder and
        // failure in showCopyFailed.
        mPresenter?.queryOrderTransaction(mutableMapOf<String, Any?>().apply {
            //订单id
            put("orderId", orderDetailInfo?.id)
            put("transTypeId", "T201")

        })
    }

    /**
     * 刷新当前页面
     * */
    private fun refreshOrder() {
        // Sends the same map as loadDetail. refreshOrder runs on start and after onCancelSuccess,
        // while loadDetail runs only after a passing lock check.
        mPresenter?.refreshOrder(mutableMapOf<String, Any?>().apply {
            put("id", orderId)
        })
    }

    private fun loadDetail() {
        mPresenter?.loadDetail(mutableMapOf<String, Any?>().apply {
            put("id", orderId)
        })
    }

    /**
     * Null fields show as empty text; a null order shows quantity "0" and total "￥0.00". Example:
     * orderTransactionMoney 1234.5 is shown as "￥1234.50".
     */
    @SuppressLint("SetTextI18n")
    fun bindOrderInfo(orderDetailInfo: PurchaseOrderDetailInfo?) {
        find<TextView>(ViewIds.as_store).text = orderDetailInfo?.storeName
        find<TextView>(ViewIds.purchase_order_num).text = orderDetailInfo?.orderCode
        find<TextView>(ViewIds.purchase_date).text = orderDetailInfo?.createTime
        find<TextView>(ViewIds.supplier).text = orderDetailInfo?.supplierName
        find<TextView>(ViewIds.purchase_person).text = orderDetailInfo?.createUserName
        find<TextView>(ViewIds.order_total_goods_count).text = (orderDetailInfo?.orderSkuQty
                ?: 0).toString()                  //份数
        find<TextView>(ViewIds.order_total_money).text =
            "￥" + String.format(
                "%.2f",
                orderDetailInfo?.orderTransactionMoney ?: 0.0)               //进货总额
        find<TextView>(ViewIds.settlement_type).text = orderDetailInfo?.accountName
        find<TextView>(ViewIds.remarks).text = orderDetailInfo?.remark
        // Status 1 shows the status image and hides both return buttons; showPopMenu also hides
        // the void entry for status 1. Other statuses go by returnFlag, and any value other than
        // "0", "1" or "2", including null, leaves both buttons as they already were.
        when (orderDetailInfo?.status) {
            1 -> {
                find<ImageView>(ViewIds.status_image).visibility = VISIBLE
                //查看退货
                find<TextView>(ViewIds.view_return).visibility = GONE
                //采购退货
                find<TextView>(ViewIds.return_goods).visibility = GONE
            }
            else -> {
                // 是否退货
                when (orderDetailInfo?.returnFlag) {
                    //未生成退货单
                    "0" -> {
                        //查看退货
                        find<TextView>(ViewIds.view_return).visibility = GONE
                        //采购退货
                        find<TextView>(ViewIds.return_goods).visibility = VISIBLE
                    }
                    //已生成部分退货单
                    "1" -> {
                        //查看退货
                        find<TextView>(ViewIds.view_return).visibility = VISIBLE
                        //采购退货
                        find<TextView>(ViewIds.return_goods).visibility = VISIBLE
                        // Only this branch changes the button text; the other branches keep
                        // whatever text the button already has.
                        find<TextView>(ViewIds.return_goods).text = "继续退货"
                    }
                    //已生成全部退货单
                    "2" -> {
                        //查看退货
                        find<TextView>(ViewIds.view_return).visibility = VISIBLE
                        //采购退货
                        find<TextView>(ViewIds.return_goods).visibility = GONE
                    }
                }
            }
        }
    }


    /**
     * Passes this activity as the view, so every presenter result comes back through the overrides
     * below.
     */
    override fun createPresenter(): PurchaseOrderDetailPresenter = PurchaseOrderDetailPresenter(this)

    /**
     * Stores the order before binding so later taps read it. A null goods list leaves the adapter
     * holding its previous data.
     */
    override fun showOrderDetail(orderDetailInfo: PurchaseOrderDetailInfo?) {
        mStateManager?.showSuccess()
        find<LinearLayout>(ViewIds.bottom_layout).visibility = VISIBLE
        this.orderDetailInfo = orderDetailInfo
        orderDetailInfo?.purchaseOrderViewGoodsVO?.let {
            mAdapter.setData(it)
        }
        bindOrderInfo(orderDetailInfo)
    }

    /**
     * Goods are matched by goodsCode and SKUs by goodsSkuCode. Each matched SKU in the returned
     * list takes the original transQty as selectedNum (0 if null), and its goods takes that SKU's
     * price as modifyPrice, so the last matching SKU sets the price. Example: original SKU A with
     * qty 3 at 5.0 makes returned SKU A selectedNum 3 and its goods modifyPrice 5.0. SKUs that do
     * not match keep their values.
     */
    override fun copyOrder(mutableList: MutableList<CommonGoodsDetail?>?) {
        if (mutableList.isNullOrEmpty()) {
            toast("订单复制失败")
        } else {
            val goodsList = mutableListOf<CommonGoodsDetail?>()
            //保留原订单商品数量
              orderDetailInfo?.purchaseOrderViewGoodsVO?.forEach { goodsBean ->
                  mutableList.forEach { common ->
                      if (goodsBean?.goodsCode == common?.goodsCode && goodsBean != null) {
                          goodsBean.purchaseOrderViewGoodsSkuVO?.forEach { sku ->
                              common?.orderViewGoodsSkuVO?.forEach {
                                  if (sku?.goodsSkuCode == it?.goodsSkuCode) {
                                      it?.selectedNum = sku?.transQty ?: 0
                                      common?.modifyPrice = sku?.goodsTransactionPrice
                                  }
                              }
                          }
                      }
                  }
              }
            // The mutated returned list is copied into goodsList and passed to PurchaseActivity
            // with "copy" set to 1.
            goodsList.addAll(mutableList)
            startActivity<PurchaseActivity>("select_goods" to goodsList, "copy" to 1)
        }
    }

    /**
     * Reloads the order so the buttons and the status image are bound again to its new state.
     */
    override fun onCancelSuccess() {
        refreshOrder()
        toast("作废成功")
    }


    /**
     * Hiding the bottom bar keeps the action buttons hidden while the error state, chosen by
     * errorCode, is shown.
     */
    override fun showLoadError(errorMsg: String?, errorCode: Int) {
        find<LinearLayout>(ViewIds.bottom_layout).visibility = GONE
        mStateManager?.showWithConvertor(errorCode)
    }

    /**
     * A null canExecute is treated like false and shows the reminder dialog.
     */
    @SuppressLint("InflateParams")
    override fun onCheckLockResult(canExecute: Boolean?, msg: String?) {
        // Only a passing check reloads the detail through loadDetail.
        if (canExecute == true) {
            loadDetail()
        } else {
            //弹出对话框
            val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_stock_lock_remind, null)
            // msg is inserted into the reminder string resource as its format argument.
            dialogView.find<TextView>(ViewIds.msg_text).text = getString(R.string.stock_lock_remind_message, msg)
            AlertDialog.Builder(this).apply {
                setView(dialogView)
                // The dialog cannot be cancelled by back or an outside tap; define_text is the
                // only way to close it.
                setCancelable(false)
                with(create()) {
                    show()
                    with(dialogView.find<TextView>(ViewIds.define_text)) {
                        clickWithTrigger {
                            dismiss()
                        }
                    }
                }
            }
        }
    }

    override fun onPrintModelSuccess(bean: PrintModelBean?, printType: Int) {
        // The template's printConfig is a JSON string that Gson parses into LabelTemp here and
        // into PurchaseOrderTemp in the other branch.
        if (printType == 1) {
            // Only the first template is read; an empty list gives a null printConfig. Gson
            // returns null for a null printConfig, which leaves labelTemp null.
            val labelTemp = Gson().fromJson<LabelTemp>(bean?.printTemplateList?.firstOrNull()?.printConfig, LabelTemp::class.java)
            val labels = orderDetailInfo?.purchaseOrderViewGoodsVO
            // Without a loaded goods list, no density choice is offered and nothing is printed.
            if (labels != null) {
                // The order's orderSkuQty (0 if null) is passed on, and the chosen quantity and
                // density go on to printLabels.
                chooseDensity(this, 1, orderDetailInfo?.orderSkuQty ?: 0) { quantity, density ->
                    printLabels(labels, labelTemp, bean, quantity, density)
                }
            }
        } else {
            // 单据打印模板
            val orderTemp = bean?.printTemplateList?.firstOrNull()?.printConfig
            // A missing template or an empty printConfig prints nothing.
            if (orderTemp != null) {
                val purchaseTemp = Gson().fromJson<PurchaseOrderTemp>(orderTemp, PurchaseOrderTemp::class.java)
                printOrderView(purchaseTemp, orderDetailInfo, bean)
            }
        }
    }

    //打印
    private fun printLabels(labels: List<PurchaseOrderDetail>, it: LabelTemp?, bean: PrintModelBean?, quantity: Int, density: Int) {
        // With isPreview 1, labels go to the preview screen; any other value prints directly,
        // and a null template prints nothing.
        if (it?.isPreview == 1) {
            //预览
            startActivity<PreviewPrintLabelActivity>(
                "from" to 1,
                "purchase_list" to labels.toMutableList(),
                "print_template" to bean,
                "label" to it,
                "quantity" to quantity,
                "density" to density
            )
        } else if (it != null && bean != null) {
            //打印界面
            printLabelViews(
                this,
                buildLabelViews(
                    this,
                    splitLabelsForPrint(labels, it, bean, quantity),
                    bean.printTemplateList?.get(0)
                ),
                density = density,
                labelWidth = bean.printTemplateList?.get(0)?.labelWide ?: 0,
                labelHeight = bean.printTemplateList?.get(0)?.labelHigh ?: 0
            )
        }
    }

    //打印图片
    private fun printOrderView(purchaseTemp: PurchaseOrderTemp?, orderDetailInfo: PurchaseOrderDetailInfo?, bean: PrintModelBean?) {
        // The built view is printed only from the logo load callbacks, so fillPrintView runs after
        // the logo either loads or fails.
        val view = buildOrderPrintView(this, bean, purchaseTemp, orderDetailInfo)
        // The logo address is a fixed prefix plus bean?.logoUrl; a null bean or logoUrl appends
        // the text "null".
        ImageLoader2.loadImage(view.find<ImageView>(ViewIds.logo_image), "https://api.shop.example//img" + bean?.logoUrl, object : ImageLoadListener {
            override fun onLoadSuccess(bitmap: Bitmap?, isFirstResource: Boolean) {
                view.find<ImageView>(ViewIds.logo_image).setImageBitmap(bitmap)
                fillPrintView(view)
            }

            // On failure the bundled logo replaces the remote one, so the document still prints.
            override fun onLoadFailed(errorException: GlideException?, isFirstResource: Boolean) {
                // Posting through a view of this activity runs the fallback on the main thread.
                find<TextView>(ViewIds.remarks).post {
                    // Clears the pending Glide request on the logo view so a late result cannot
                    // overwrite the fallback image.
                    Glide.with(this@PurchaseOrderDetailActivity).clear(view.find<ImageView>(ViewIds.logo_image))
                    view.find<ImageView>(ViewIds.logo_image).setImageResource(R.mipmap.logo)
                    fillPrintView(view)
                }
            }
        })
    }

    /**
     * The popup is 100dp wide and opens below the icon, shifted 60dp left and 20px up.
     */
    @SuppressLint("InflateParams")
    private fun showPopMenu(imageView: ImageView) {
        val popWindow = FixPopupWindow(this)
        val inflater = LayoutInflater.from(this)
        val contentView = inflater.inflate(R.layout.pop_purchase_order_detail, null, false)
        popWindow.contentView = contentView
        popWindow.isOutsideTouchable = true
        popWindow.isFocusable = true
        popWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popWindow.width = dip(100)
        popWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
        popWindow.elevation = dip(10).toFloat()
        // The popup is already showing when the void entry is hidden, so the hide takes effect on
        // the visible popup.
        popWindow.showAsDropDown(imageView, -dip(60), -20)

        //作废
        if (orderDetailInfo?.status == 1) {
            // Status 1 hides voiding, the same status for which bindOrderInfo hides the return
            // buttons.
            contentView.find<TextView>(ViewIds.cancel_text).visibility = GONE
        }
        contentView.find<TextView>(ViewIds.cancel_text).clickCheckServiceExpiresAndPermission({
            // Confirming does not void directly: it starts the lock check, and the result in
            // onCheckLockResult decides whether loadDetail runs.
            alert {
                title = "作废确认"
                message = "作废后不可恢复，请确认是否作废?"
                positiveButton(getString(R.string.define)) {
                    //作废
                    requestLockCheck()
                    it.dismiss()
                    popWindow.dismiss()
                }
                negativeButton(getString(R.string.cancel)) {
                    it.dismiss()
                }
            }.show()
        }, whichPermission = "作废采购单", permissionListener = {
            popWindow.dismiss()
            showPermissionDenied(this)
        })
        //返回首页
        contentView.find<TextView>(ViewIds.go_home).clickWithTrigger {
            // Goes to MainActivity but does not finish this screen.
            startActivity<MainActivity>()
        }
        // 复制进货单
        contentView.find<TextView>(ViewIds.copy_text).clickCheckServiceExpiresAndPermission({
            // Confirming closes the dialog and the popup before the goods query, whose result
            // opens PurchaseActivity through copyOrder.
            alert {
                title = "复制订单"
                message = "是否确认复制该订单?"
                positiveButton(getString(R.string.define)) {
                    it.dismiss()
                    popWindow.dismiss()
                    queryOrderTransaction()
                }
                negativeButton(getString(R.string.cancel)) {
                    it.dismiss()
                }
            }.show()
        }, whichPermission = "采购进货", permissionListener = {
            popWindow.dismiss()
            showPermissionDenied(this)
        })
    }

    /**
     * Ignores errorMsg and shows the same fixed text as an empty result in copyOrder.
     */
    override fun showCopyFailed(errorMsg: String?) {
        toast("订单复制失败")
    }

    /**
     * Null messages are dropped without a toast; the two overrides below do the same.
     */
    override fun showToast(msg: String?) {
        msg?.let { toast(it) }
    }

    override fun showErrorMessage(msg: String?) {
        msg?.let { toast(it) }
    }

    override fun showNotice(msg: String?) {
        msg?.let { toast(it) }
    }

    /**
     * Registration happens on every resume, after reset, and is removed only in onDestroy, not
     * when the screen pauses.
     */
    override fun onResume() {
        super.onResume()
        ListenerRegistry.reset()
        ListenerRegistry.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        ListenerRegistry.unregister(this)
    }
}
