/*
 * Shows one purchase order: the id from the launching intent is sent to the presenter, and the
 * reply fills the header fields, the goods list and the return and cancel controls. Each action
 * method only builds a parameter map for a presenter call. The matching PurchaseOrderDetailView
 * callback (a show* method) handles the answer. Printing runs requestPrintModel, then
 * showPrintModel, then either SKU label printing or an order view whose logo loads asynchronously
 * through LogoLoadListener. orderDetailInfo is set only by showPurchaseOrderDetail and is read
 * null-safely by printing, the menu and the return actions.
 */
package com.melbebex.android.jxc.stock.purchase.ui

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.ActionMenuView
import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.GlideException
import com.google.gson.Gson
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.goods.CommonGoodsDetail
import com.melbebex.android.jxc.bean.print.LabelTemp
import com.melbebex.android.jxc.bean.print.PrintModelBean
import com.melbebex.android.jxc.bean.print.PurchaseOrderTemp
import com.melbebex.android.jxc.bean.purchase.order.PurchaseOrderDetail
import com.melbebex.android.jxc.bean.purchase.order.PurchaseOrderDetailInfo
import com.melbebex.android.jxc.common.clickCheckServiceExpiresAndPermission
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.android.jxc.common.showConnectPrinterDialog
import com.melbebex.android.jxc.common.showPrintQuantityDialog
import com.melbebex.android.jxc.common.showUpgradeDialog
import com.melbebex.android.jxc.common.printer.JCPrinterManager
import com.melbebex.android.jxc.common.printer.PrinterCallbackHolder
import com.melbebex.android.jxc.common.printer.buildSkuLabels2
import com.melbebex.android.jxc.common.printer.createLabelViews
import com.melbebex.android.jxc.common.printer.createPurchaseOrderView
import com.melbebex.android.jxc.common.printer.measureAndLayout
import com.melbebex.android.jxc.common.printer.printLabelViews
import com.melbebex.android.jxc.home.ui.PreviewPrintLabelActivity
import com.melbebex.android.jxc.main.MainActivity
import com.melbebex.android.jxc.stock.purchase.adapter.PurchaseOrderDetailAdapter
import com.melbebex.jxc.library.view.FixPopupWindow

import kotlinx.android.synthetic.main.activity_purchase_order_detail.*

import base.BaseActivity

import app.glide.ImageLoadListener
import app.glide.ImageLoader

import org.jetbrains.anko.alert
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity

import presenter.purchase.PurchaseOrderPresenter

import contract.purchase.PurchaseOrderDetailView

class PurchaseOrderDetailActivity : BaseActivity<PurchaseOrderPresenter>(), PurchaseOrderDetailView {

    /**
     * Finishes the logo on an order view built by printOrderTemplate. On success it shows the
     * loaded bitmap. On failure it falls back to the bundled logo. Either way the view is measured
     * and laid out again afterwards, because the image size may have changed.
     */
    class LogoLoadListener(private val view: View, private val activity: PurchaseOrderDetailActivity) : ImageLoadListener {

        override fun onResourceReady(
            resource: Bitmap?,
            isFirstResource: Boolean
        ) {
            view.findViewById<ImageView>(R.id.logo_image).setImageBitmap(resource)
            // The view is not attached to a window, so its layout is redone by hand once the
            // bitmap has replaced the placeholder.
            measureAndLayout(view)
        }

        override fun onLoadFailed(
            e: GlideException?,
            isFirstResource: Boolean
        ) {
            // Glide does not allow a load to be cleared from inside its own listener callback.
            // Posting to a view's message queue defers reloadLogo until the callback has returned.
            activity.remarkTv.post {
                reloadLogo(activity,view)
            }
        }

        companion object {
            /**
             * Cancels any pending Glide request on the logo ImageView before setting the local
             * fallback image. Without the clear, a late result could overwrite the fallback. It
             * then lays out the view again so the fallback's size is used.
             */
            fun reloadLogo(
                activity: PurchaseOrderDetailActivity,
                orderView: View
            ) {
                Glide.with(activity).clear(orderView.findViewById<ImageView>(R.id.logo_image))
                orderView.findViewById<ImageView>(R.id.logo_image).setImageResource(R.mipmap.logo)
                measureAndLayout(orderView)
            }
        }

    }

    /**
     * Read from the "order_id" extra in initData. It keys the detail request and is passed to the
     * select-return screen.
     */
    var orderId: String? = null

    /**
     * Created in initView. initData calls initView before loadOrderDetail, so it exists before
     * showPurchaseOrderDetail can use it.
     */
    lateinit var mAdapter: PurchaseOrderDetailAdapter

    /**
     * Null until the first detail response. Every reader uses safe calls, so actions taken before
     * then do nothing or send null values.
     */
    var orderDetailInfo: PurchaseOrderDetailInfo? = null


    override fun getLayoutId(): Int {
        return R.layout.activity_purchase_order_detail
    }

    override fun getLoadSirView(): View? {
        // The view that the load-state layer covers with its loading, error and empty pages (see
        // showStatusError and showPurchaseOrderDetail).
        return nsv_sv
    }

    override fun createPresenter(): PurchaseOrderPresenter {
        return PurchaseOrderPresenter(this)
    }

    /**
     * The order matters: orderId must be read and the adapter created before loadOrderDetail
     * starts the request.
     */
    override fun initData(savedInstanceState: Bundle?) {
        titleView?.text = getString(R.string.purchase_order_detail)
        orderId = intent.getStringExtra("order_id")
        initView()
        loadOrderDetail()
    }

    override fun onRetry2() {
    }

    override fun initTitleBar() {
        super.initTitleBar()
        // Inflates the right-hand toolbar menu into the ActionMenuView and makes its image button
        // open the popup menu. If the toolbar or the view is missing, the safe calls skip this.
        val rightImage = toolbar?.findViewById<ActionMenuView>(R.id.right_menu_view)
        menuInflater.inflate(R.menu.menu_tool_bar_right_image, rightImage?.menu)
        val menuImage = rightImage?.findViewById<ImageView>(R.id.right_image_view)

        menuImage?.let { imageView ->
            imageView.setImageResource(R.mipmap.title_more)
            imageView.clickWithTrigger {
                showPopMenu(imageView)
            }
        }
    }


    /**
     * A null error shows no toast. showError and showMessage below behave the same way.
     */
    override fun showLoadError(error: String?) {
        error?.let {
            Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
        }
    }

    override fun showError(error: String?) {
        error?.let {
            Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
        }
    }

    override fun showMessage(message: String?) {
        message?.let {
            Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
        }
    }

    override fun showWarning(message: String?) {
        Toast.makeText(this, "", Toast.LENGTH_SHORT).show()
    }

    /**
     * Starts another detail request and then shows a toast.
     */
    override fun showEmpty() {
        loadOrderDetail()
        Toast.makeText(this, "", Toast.LENGTH_SHORT).show()
    }

    /**
     * type is the printType passed to requestPrintModel. 1 means label printing. Any other value,
     * such as 4 from print_order, renders the whole order. Only the first template's printConfig
     * JSON is used.
     */
    override fun showPrintModel(model: PrintModelBean?, type: Int) {
        if (type == 1) {
            val printConfig = model?.printTemplateList?.firstOrNull()?.printConfig
            val labelTemp = Gson().fromJson(printConfig, LabelTemp::class.java)
            val printGoodsList = orderDetailInfo?.purchaseOrderViewGoodsVO
            printGoodsList?.let {
                // The quantity dialog is seeded with the order's SKU quantity, or 0 if that is
                // unknown. Its two results are handed to printLabels as its type and quantity
                // arguments.
                val desc = orderDetailInfo?.orderSkuQty ?: 0
                showPrintQuantityDialog(this, 1, desc) { first, second ->
                    printLabels(it.toMutableList<PurchaseOrderDetail?>(), labelTemp, model, first, second)
                }
            }
        } else {
            val printOrder = model?.printTemplateList?.firstOrNull()?.printConfig
            // With no printConfig, nothing is printed and there is no message.
            printOrder?.let {
                val purChaseOrderTemp = Gson().fromJson(it, PurchaseOrderTemp::class.java)
                printOrderTemplate(purChaseOrderTemp, orderDetailInfo, model)
            }
        }

    }

    /**
     * Hides the content wrapper so that only the load-state page for the given type stays visible.
     */
    override fun showStatusError(message: String?, type: Int) {
        wrapper.visibility = View.GONE
        loadService?.showWithConvertor(type)
    }

    /**
     * success means the presenter's check passed, and the save request follows. Otherwise a dialog
     * that cannot be cancelled shows the returned message. Only its confirm text closes it.
     */
    override fun showResult(success: Boolean?, message: String?) {
        if (success == true) {
            proceedWithOrder()
        } else {
            @SuppressLint("InflateParams") val view = LayoutInflater.from(this)
                .inflate(R.layout.dialog_stock_lock_remind, null)
            view.findViewById<TextView>(R.id.tv_error_msg).text =
                getString(R.string.stock_lock_remind_message, message)
            val lockStockDialog = AlertDialog.Builder(this)
                .setView(view)
                .setCancelable(false)
                .create()
            lockStockDialog.show()
            view.findViewById<TextView>(R.id.define_text).clickWithTrigger {
                lockStockDialog.dismiss()
            }
        }
    }

    /**
     * Clears the load-state page, shows the content and caches the order for later actions. The
     * adapter list is replaced only when the goods list is non-null.
     */
    override fun showPurchaseOrderDetail(orderDetailInfo: PurchaseOrderDetailInfo?) {
        loadService?.showSuccess()
        wrapper.visibility = View.VISIBLE
        this.orderDetailInfo = orderDetailInfo
        orderDetailInfo?.purchaseOrderViewGoodsVO?.let {
            mAdapter.replaceData(it.toMutableList())
        }
        bindOrderInfo(orderDetailInfo)
    }


    /**
     * Copies quantities and prices from this order onto the fetched goods, matching first by
     * goodsCode and then by goodsSkuCode. Example: order goods A with SKU A1 at transQty 3 and
     * price 5.0 makes the fetched A1's selectedNum 3 and A's modifyPrice 5.0. If several SKUs of
     * one goods match, modifyPrice keeps the last matching SKU's price. The list then opens
     * PurchaseActivity in copy mode.
     */
    override fun showGoodsList(list: MutableList<CommonGoodsDetail>?) {
        if (list.isNullOrEmpty()) {
            Toast.makeText(this, "", Toast.LENGTH_SHORT).show()
        } else {

            val goodsList = arrayListOf<CommonGoodsDetail>()
            orderDetailInfo?.purchaseOrderViewGoodsVO?.let { goods ->
                goods.forEach { detail ->
                    list.forEach { commonGoodsDetail ->
                        if (detail?.goodsCode == commonGoodsDetail?.goodsCode) {
                            detail?.purchaseOrderViewGoodsSkuVO?.forEach { goodsSku ->
                                commonGoodsDetail?.orderViewGoodsSkuVO?.forEach {
                                    if (goodsSku?.goodsSkuCode == it?.goodsSkuCode) {
                                        // A null transQty becomes 0, so the SKU counts as not
                                        // selected.
                                        it?.selectedNum = goodsSku?.transQty ?: 0
                                        commonGoodsDetail?.modifyPrice = goodsSku?.goodsTransactionPrice
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Copied into an ArrayList so the list can be passed as an intent extra.
            goodsList.addAll(list)
            startActivity<PurchaseActivity>("copy" to 1, "select_goods" to goodsList)
        }
    }

    private fun proceedWithOrder() {
        val map = mutableMapOf<String, Any?>()
        map[""] = orderId
        presenter?.saveOrder(map)
    }

    private fun invalidateOrder() {
        val map = mutableMapOf<String, Any?>()
        presenter?.verifyOrder(map)
    }

    private fun cancelOrder() {
        val map = mutableMapOf<String, Any?>()
        // Uses the id from the loaded detail, not the orderId extra.
        map["orderId"] = orderDetailInfo?.id
        map["transTypeId"] = ""
        presenter?.loadGoodsList(map)
    }

    private fun loadOrderDetail() {
        val map = mutableMapOf<String, Any?>()
        map[""] = orderId
        presenter?.loadPurchaseOrderDetail(map)
    }

    /**
     * isDefault = 1 asks for the default template. printType comes back unchanged as
     * showPrintModel's type.
     */
    private fun requestPrintModel(printType: Int) {
        val map = mutableMapOf<String, Any?>()
        map["isDefault"] = 1
        map["printType"] = printType
        presenter?.printOrder(map)
    }

    @SuppressLint("")
    private fun bindOrderInfo(data: PurchaseOrderDetailInfo?) {
        supplierNameTv.text = data?.storeName
        orderCodeTv.text = data?.orderCode
        createTimeTv.text = data?.createTime
        orderSupplierTv.text = data?.supplierName
        createUserTv.text = data?.createUserName
        // A missing quantity shows as 0, not as "null".
        countTv.text = "${data?.orderSkuQty ?: 0}"
        amountTv.text = "\uffe5" + String.format("", data?.orderTransactionMoney ?: 0.0)
        accountTv.text = data?.accountName
        remarkTv.text = data?.remark
        // status 1 shows the status image and hides both return controls, whatever returnFlag is.
        // Otherwise returnFlag "0" shows only return_goods, "1" shows both, "2" shows only
        // view_return. Any other value leaves both controls as they were.
        if (data?.status == 1) {
            complyIv.visibility = View.VISIBLE
            view_return.visibility = View.GONE
            return_goods.visibility = View.GONE
        } else {
            when (data?.returnFlag) {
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
        }

    }

    fun initView() {
        // Checking isInView hides the bottom action bar, and unchecking shows it again.
        isInView.setOnCheckedChangeListener { buttonView, isChecked ->
            bottomLayout.visibility = if (isChecked) View.GONE else View.VISIBLE
        }
        recyclerView.layoutManager = LinearLayoutManager(this)
        mAdapter = PurchaseOrderDetailAdapter(this)
        recyclerView.adapter = mAdapter
        // Runs only after the service-expiry and permission check. An expired service shows the
        // upgrade dialog instead.
        return_goods.clickCheckServiceExpiresAndPermission({
            startActivity<SelectPurchaseReturnOrderActivity>("order_id" to orderId)
        }, expires = {
            showUpgradeDialog(this)
        }, permissionString = "")
        print_text.clickWithTrigger {
            // Without a connected printer, the connect dialog replaces the template request, so
            // showPrintModel is never reached.
            if (!JCPrinterManager.isConnected()) {
                showConnectPrinterDialog(this)
                return@clickWithTrigger
            }
            requestPrintModel(1)
        }
        view_return.clickCheckServiceExpiresAndPermission({
            // Here the order id comes from the loaded detail. It is null until that detail
            // arrives.
            startActivity<PurchaseReturnOrderActivity>(
                "order_id" to orderDetailInfo?.id
            )
        }, expires = {
            showUpgradeDialog(this)
        }, permissionString = "查看采购退货单")
        print_order.clickWithTrigger {
            if (!JCPrinterManager.isConnected()) {
                showConnectPrinterDialog(this)
                return@clickWithTrigger
            }
            // 4 selects the order template branch of showPrintModel.
            requestPrintModel(4)
        }
    }

    //显示popupWindow菜单
    @SuppressLint("InflateParams")
    fun showPopMenu(view: ImageView?) {
        // Builds a new popup on each tap, 100dp wide. It is shifted 60dp left and 20px up from the
        // anchor so that it lines up under the toolbar image.
        val popupWindow = FixPopupWindow(this)
        val popupView = LayoutInflater.from(this).inflate(R.layout.pop_purchase_order_detail, null, false)
        popupWindow.contentView = popupView
        popupWindow.isOutsideTouchable = true
        popupWindow.isFocusable = true
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupWindow.width = dip(100)
        popupWindow.height = WindowManager.LayoutParams.WRAP_CONTENT
        popupWindow.elevation = dip(10).toFloat()
        popupWindow.showAsDropDown(view, -dip(60), -20)
        // The cancel entry is hidden for status 1, the same status that hides the return controls
        // in bindOrderInfo.
        if (orderDetailInfo?.status == 1) {
            popupView.findViewById<TextView>(R.id.cancel_text).visibility = View.GONE
        }
        // A confirmation comes first. Only the positive button calls invalidateOrder and closes
        // both the dialog and the popup. The negative button closes only the dialog.
        popupView.findViewById<TextView>(R.id.cancel_text).clickCheckServiceExpiresAndPermission({
            alert {
                title = ""
                message = "作废后不可恢复，请确认是否作废?"
                positiveButton(getString(R.string.define)) {
                    invalidateOrder()
                    it.dismiss()
                    popupWindow.dismiss()
                }
                negativeButton(getString(R.string.cancel)) {
                    it.dismiss()
                }
            }.show()
        }, expires = {
            popupWindow.dismiss()
            showUpgradeDialog(this)
        }, permissionString = "")
        popupView.findViewById<TextView>(R.id.go_home).clickWithTrigger {
            startActivity<MainActivity>()
        }
        // After confirmation it closes the dialog and popup, then calls cancelOrder.
        popupView.findViewById<TextView>(R.id.copy_text).clickCheckServiceExpiresAndPermission({
            alert {
                title = ""
                message = ""
                positiveButton(getString(R.string.define)) {
                    it.dismiss()
                    popupWindow.dismiss()
                    cancelOrder()
                }
                negativeButton(getString(R.string.cancel)) {
                    it.dismiss()
                }
            }.show()
        }, expires = {
            popupWindow.dismiss()
            showUpgradeDialog(this)
        }, permissionString = "")
    }

    /**
     * 打印标签
     */
    private fun printLabels(
        list: MutableList<PurchaseOrderDetail?>,
        labelTemp: LabelTemp?,
        model: PrintModelBean?,
        type: Int,
        quantity: Int
    ) {
        // isPreview 1 sends the raw goods and template to the preview screen, which handles
        // printing there. The dialog's first and second values travel as the "quantity" and
        // "density" extras. Otherwise printing goes ahead only when both the template and the
        // model are present.
        if (labelTemp?.isPreview == 1) {
            val labels = ArrayList<PurchaseOrderDetail?>()
            labels.addAll(list)
            startActivity<PreviewPrintLabelActivity>("from" to 1, "purchase_list" to labels, "print_template" to model,
                "label" to labelTemp, "quantity" to type, "density" to quantity)
        } else if (labelTemp != null && model != null) {
            // Builds the label data, then the views from the first template. Printing then uses
            // that template's label width and height, or 0 when they are missing.
            val labelList = buildSkuLabels2(list, labelTemp, model, type)
            val labelViewList =
                createLabelViews(this, labelList, model.printTemplateList?.get(0))

            val width = model.printTemplateList?.get(0)?.labelWide ?: 0
            val height = model.printTemplateList?.get(0)?.labelHigh ?: 0

            printLabelViews(this, labelViewList, quantity = quantity, width = width, height = height)
        }

    }
    /**
     * 打印采购单
     */
    private fun printOrderTemplate(
        orderTemp: PurchaseOrderTemp?,
        orderDetailInfo: PurchaseOrderDetailInfo?,
        model: PrintModelBean?
    ) {
        // The order view is built with the placeholder logo first. LogoLoadListener lays it out
        // again once the remote logo loads or the fallback is set.
        val orderView = createPurchaseOrderView(
            this,
            model,
            orderTemp,
            orderDetailInfo
        )
        // 加载Logo
        val iv_logo= orderView.findViewById<ImageView>(R.id.logo_image)
        // The logo URL is a fixed prefix plus model.logoUrl. If model is null, the literal "null"
        // is appended.
        ImageLoader.loadImage(iv_logo, "https://api.saas-store.example//img" + model?.logoUrl, LogoLoadListener(orderView, this))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Balances the registration made in onResume, so the holder does not keep this destroyed
        // activity.
        PrinterCallbackHolder.unregister(this)
    }

    override fun onResume() {
        super.onResume()
        // Registers on every resume, so this screen becomes the printer callback target again
        // after another screen has registered.
        PrinterCallbackHolder.current().register(this)
    }
}
