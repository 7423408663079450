/*
 * Shows the result of a completed purchase return, reached with a PurchaseReturnInfo extra, and
 * lets the user view the order, start another return, go home or print. Printing runs as a chain
 * of presenter callbacks. The print button asks for the default template, and onPrintModelLoaded
 * stores it and queries the order detail by id. showPrintPreview then builds a print layout from
 * the template and detail. It finishes that layout only after the logo loads or fails.
 * purchaseReturnInfo and printModel are the state shared along this chain.
 */
package com.melbebex.jxcapp.jxc.stock.purchase.ui

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.GlideException
import com.melbebex.android.jxc.R
import com.melbebex.jxc.library.base.BaseActivity
import com.melbebex.jxcapp.jxc.bean.print.PrintModelBean
import com.melbebex.jxcapp.jxc.bean.print.PurchaseOrderReturnTemp
import com.melbebex.jxcapp.jxc.bean.purchase.returns.PurchaseReturnInfo
import com.melbebex.jxcapp.jxc.bean.purchase.returns.PurchaseReturnOrderDetail
import com.melbebex.jxcapp.jxc.common.clickCheckServiceExpiresAndPermission
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import com.melbebex.jxcapp.jxc.common.printer.createPrintLayout
import com.melbebex.jxcapp.jxc.common.printer.finishPrintLayout
import com.melbebex.jxcapp.jxc.common.showExpireTips
import com.melbebex.jxcapp.jxc.common.showPrinterDialog
import com.melbebex.jxcapp.jxc.main.MainActivity

import com.melbebex.lib.base.image.ImageLoadListener
import com.melbebex.lib.base.image.ImageLoader2
import com.melbebex.app.module.common.printer.ActivityRegistry
import com.melbebex.app.module.common.printer.PrinterHelper
import com.melbebex.app.module.stock.purchase.view.PrintView
import com.melbebex.app.module.stock.purchase.presenter.PrintPresenter
import com.google.gson.Gson

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class PurchaseReturnSuccessActivity : BaseActivity<PrintPresenter>(), PrintView {

    /**
     * Set once in initView from the intent; stays null if the extra is missing, so every use goes
     * through safe calls.
     */
    private var purchaseReturnInfo: PurchaseReturnInfo? = null
    /**
     * Must be set before showPrintPreview runs, or no preview is built.
     */
    private var printModel: PrintModelBean? = null

    /**
     * Completes the print layout whichever way the logo load ends, so printing never waits on a
     * missing image.
     */
    class LogoLoadListener(
        private val layout: RelativeLayout,
        private val activity: PurchaseReturnSuccessActivity,
        purchaseOrderCancellationDetail: PurchaseReturnOrderDetail?
    ) : ImageLoadListener {
        override fun onResourceReady(data: Bitmap?, isFirstResource: Boolean) {
            layout.findViewById<AppCompatImageView>(R.id.logo_image).setImageBitmap(data)
            finishPrintLayout(layout)
        }

        override fun onLoadFailed(e: GlideException?, isFirstResource: Boolean) {
            // Posting to a view of the activity runs the fallback on the UI thread before the view
            // and the image are touched.
            activity.findViewById<TextView>(R.id.detail_text).post {
                Glide.with(activity).clear(layout.findViewById<AppCompatImageView>(R.id.logo_image))
                layout.findViewById<AppCompatImageView>(R.id.logo_image)
                    .setImageResource(R.mipmap.logo)
                finishPrintLayout(layout)
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_purchase_return_success

    override fun createPresenter() = PrintPresenter(this)

    override fun getLoadingView(): View? = null

    @SuppressLint("SetTextI18n")
    override fun initView(savedInstanceState: Bundle?) {
        purchaseReturnInfo =
            intent.getParcelableExtra("purchase_return_result") as PurchaseReturnInfo?
        var isFirstOrder = purchaseReturnInfo?.transTypeId == "T203"
        if (isFirstOrder) {
            findViewById<LinearLayout>(R.id.first_order_layout).visibility = View.VISIBLE
        }
        findViewById<TextView>(R.id.purchase_return_order_no).text =
            purchaseReturnInfo?.orderCode ?: ""
        findViewById<TextView>(R.id.first_purchase_return_order_no).text =
            purchaseReturnInfo?.orderOriginCode ?: ""
        // Shows two decimals, for example 12.5 becomes "￥12.50" and a null amount becomes "￥0.00".
        findViewById<TextView>(R.id.total_money).text =
            "￥" + String.format("%.2f", purchaseReturnInfo?.orderTransactionMoney ?: 0.0)
        findViewById<TextView>(R.id.return_count).text =
            "${purchaseReturnInfo?.orderSkuQty ?: 0}件"
        findViewById<TextView>(R.id.settlement_type).text =
            purchaseReturnInfo?.accountName ?: ""
        findViewById<TextView>(R.id.supplier_name).text =
            purchaseReturnInfo?.supplierName ?: ""
        findViewById<TextView>(R.id.purchase_person).text =
            purchaseReturnInfo?.createUserName ?: ""

        // Opens the detail screen only when the service and permission check passes; otherwise the
        // expiry tips are shown. The id passed may be null.
        findViewById<TextView>(R.id.detail_text).clickCheckServiceExpiresAndPermission(
            action = {
                startActivity<PurchaseReturnOrderDetailActivity>(
                    "purchase_return_order_no" to purchaseReturnInfo?.id
                )
            },
            notPermission = { showExpireTips() },
            functionName = "查看采购退货单"
        )

        findViewById<TextView>(R.id.continue_return).clickWithTrigger {
            startActivity<PurchaseReturnActivity>()
            // Finishing keeps this result screen out of the back stack once a new return starts.
            finish()
        }

        // 返回首页
        findViewById<ImageView>(R.id.go_home_iv).clickWithTrigger {
            startActivity<MainActivity>()
        }

        // 打印订单
        findViewById<AppCompatButton>(R.id.print_order_btn).clickWithTrigger {
            // Loading templates waits for a connected printer; otherwise the user is sent to the
            // printer dialog.
            if (!PrinterHelper.isConnected()) {
                showPrinterDialog()
            } else {
                loadDefaultPrintTemplate()
            }
        }
    }

    override fun initListener() {

    }

    override fun onPrintModelLoaded(printModel: PrintModelBean?, id: Int) {
        // Stored before the detail request, because the preview built from that response reads
        // this template.
        this.printModel = printModel
        requestPrintModel()
    }

    override fun onResume() {
        super.onResume()
        // Registers on every resume and unregisters in onDestroy.
        ActivityRegistry.init()
        ActivityRegistry.register(this)
    }

    override fun showMessage(msg: String?) {
        msg?.let {
            toast(it)
        }
    }

    private fun requestPrintModel() {
        val params = LinkedHashMap<String, Any?>()
        // The detail is fetched by the return's id, so a null info sends a null id.
        params["id"] = purchaseReturnInfo?.id
        mPresenter?.queryPrintModel(params)
    }

    override fun showPrintPreview(returnOrderDetail: PurchaseReturnOrderDetail?) {
        // Only the first template is used; with an empty list or a null config, no preview is
        // built and nothing prints.
        printModel?.printTemplateList?.firstOrNull()?.printConfig?.let { printConfig ->
            val template = Gson().fromJson(printConfig, PurchaseOrderReturnTemp::class.java)
            val printView: RelativeLayout = createPrintLayout(this, printModel, template, returnOrderDetail)
            ImageLoader2.load(
                printView.findViewById(R.id.logo_image),
                "https://api.store.example//img" + printModel?.logoUrl,
                LogoLoadListener(printView, this, returnOrderDetail)
            )
        }
    }

    /**
     * 打印错误信息
     */
    override fun onPrintError(msg: String?, id: Int) {
        if (msg != null) {
            // The incoming message is not shown; a null message gives no toast at all.
            toast("获取打印数据失败")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityRegistry.unregister(this)
    }

    private fun loadDefaultPrintTemplate() {
        val params = LinkedHashMap<String, Any>()
        // Asks the presenter for the default template of print type 5. The result arrives in
        // onPrintModelLoaded.
        params["isDefault"] = 1
        params["printType"] = 5
        mPresenter?.loadTemplate(params)
    }
}
