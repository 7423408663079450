/*
 * Shows the result of a purchase return passed in the intent, and lets the user open its detail,
 * start another return, go home or print it. Printing runs in steps. The print button checks the
 * printer link and requests the default template. showPrintModel stores the returned model and
 * asks for print data by the return's id. showPurchaseReturnDetail builds an order view from the
 * first template's config, loads a logo into it and prints. printModel is shared between these
 * callbacks, and while it is null showPurchaseReturnDetail does nothing.
 */
package com.melbebex.android.jxc.stock.purchase.ui

import presenter.purchase.PrintPresenter
import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import app.glide.ImageLoadListener
import app.glide.ImageLoader
import base.BaseActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.GlideException
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.print.PrintModelBean
import com.melbebex.android.jxc.bean.print.PurchaseOrderReturnTemp
import com.melbebex.android.jxc.bean.purchase.returns.PurchaseReturnInfo
import com.melbebex.android.jxc.bean.purchase.returns.PurchaseReturnOrderDetail
import com.melbebex.android.jxc.common.clickCheckServiceExpiresAndPermission
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.android.jxc.common.printer.JCPrinterManager
import com.melbebex.android.jxc.common.printer.PrinterCallbackHolder
import com.melbebex.android.jxc.common.printer.createPurchaseReturnOrderView
import com.melbebex.android.jxc.common.printer.printOrderView
import com.melbebex.android.jxc.common.showPermissionDeniedDialog
import com.melbebex.android.jxc.common.showPrinterNotConnectedDialog
import com.melbebex.android.jxc.main.MainActivity
import com.google.gson.Gson
import contract.purchase.PrintView
import org.jetbrains.anko.startActivity

class PurchaseReturnSuccessActivity : BaseActivity<PrintPresenter>(), PrintView {
    private var returnInfo: PurchaseReturnInfo? = null
    private var printModel: PrintModelBean? = null

    override fun getLayoutId(): Int = R.layout.activity_purchase_return_success
    override fun getLoadSirView(): View? = null
    override fun onRetry2() {}

    @SuppressLint("SetTextI18n")
    override fun initData(savedInstanceState: Bundle?) {
        // If the extra is missing, returnInfo stays null: the text fields below get null, the
        // amount shows ￥0.00 and the count 0件.
        returnInfo = intent.getParcelableExtra("purchase_return_result")
        // The origin row is made visible only for transTypeId "T203"; any other value leaves the
        // layout's own visibility.
        if (returnInfo?.transTypeId == "T203") {
            findViewById<LinearLayout>(R.id.ll_from).visibility = View.VISIBLE
        }
        findViewById<TextView>(R.id.tv_order_code).text = returnInfo?.orderCode
        findViewById<TextView>(R.id.tv_from_code).text = returnInfo?.orderOriginCode
        findViewById<TextView>(R.id.tv_order_amount).text =
            "￥${String.format("%.2f", returnInfo?.orderTransactionMoney ?: 0.00)}"
        findViewById<TextView>(R.id.tv_order_counts).text = "${returnInfo?.orderSkuQty ?: 0}件"
        findViewById<TextView>(R.id.tv_order_shop).text = returnInfo?.accountName
        findViewById<TextView>(R.id.tv_supplier_name).text = returnInfo?.supplierName
        findViewById<TextView>(R.id.tv_order_creator).text = returnInfo?.createUserName
        // The detail screen gets the return's id; when the permission check fails, the denied
        // dialog is shown instead.
        findViewById<TextView>(R.id.detail_text).clickCheckServiceExpiresAndPermission(block = { //点击查看采购退货订单详情
            startActivity<PurchaseReturnOrderDetailActivity>("purchase_return_order_no" to returnInfo?.id)
        }, permission = {
            showPermissionDeniedDialog()
        }, permissionString = "查看采购退货单")
        //继续还货
        findViewById<TextView>(R.id.continue_return).clickWithTrigger {
            //点击继续退货
            startActivity<PurchaseReturnActivity>()
            // Finishing here means Back from the new return screen does not land on this result
            // again.
            finish()
        }
        //返回主页
        findViewById<ImageView>(R.id.go_home_iv).clickWithTrigger {
            // Unlike continue_return, this leaves the activity open.
            startActivity<MainActivity>()
        }
        //打印
        findViewById<AppCompatButton>(R.id.print_order_btn).clickWithTrigger {
            //如果打印机未连接则提示连接打印机
            if (!JCPrinterManager.isConnected()) {
                // While disconnected, no template is requested, so no print chain starts.
                showPrinterNotConnectedDialog()
            } else requestPrintTemplate()
        }
    }

    override fun showPurchaseReturnDetail(purchaseReturnOrderDetail: PurchaseReturnOrderDetail?) {
        // Only the first template's printConfig is used; a null model, an empty list or a null
        // config skips printing without any message.
        printModel?.printTemplateList?.firstOrNull()?.printConfig?.let { config ->
            val temp: PurchaseOrderReturnTemp = Gson().fromJson(config, PurchaseOrderReturnTemp::class.java)
            val printView = createPurchaseReturnOrderView(this, printModel, temp, purchaseReturnOrderDetail)
            // Printing waits for the logo: LogoImageListener prints with the loaded bitmap, or
            // falls back to the bundled logo on failure and prints then.
            ImageLoader.load(
                printView.findViewById<AppCompatImageView>(R.id.logo_image),
                "https://api.inventory.example//img${printModel?.logoUrl}",
                LogoImageListener(printView, this)
            )
        }
    }

    /**
     * Keeps the built order view and the activity so the asynchronous load callbacks can finish
     * and print it.
     */
    private class LogoImageListener(
        private val orderView: RelativeLayout,
        private val activity: PurchaseReturnSuccessActivity
    ) : ImageLoadListener {
        override fun onResourceReady(resource: Bitmap?, isFirstResource: Boolean) {
            // resource may be null; the image is then cleared and printing still proceeds.
            orderView.findViewById<AppCompatImageView>(R.id.logo_image).setImageBitmap(resource)
            printOrderView(orderView)
        }

        override fun onLoadFailed(e: GlideException?, isFirstResource: Boolean) {
            // The fallback is posted to a view of the activity, so it runs on the main thread
            // after this failure callback has returned.
            activity.findViewById<TextView>(R.id.detail_text).post {
                reloadLogo(activity, orderView)
            }
        }

        companion object {
            // Falls back to the bundled logo and prints anyway
            @SuppressLint("CheckResult")
            private fun reloadLogo(
                activity: PurchaseReturnSuccessActivity,
                orderView: RelativeLayout
            ) {
                // Clearing the view's Glide request first keeps the failed request from later
                // overwriting the bundled image.
                Glide.with(activity)
                    .clear(orderView.findViewById<AppCompatImageView>(R.id.logo_image))

                orderView.findViewById<AppCompatImageView>(R.id.logo_image)
                    .setImageResource(R.mipmap.logo)
                printOrderView(orderView)
            }
        }
    }

    override fun showPrintError(msg: String?, type: Int) {
        msg?.let {
            // msg only decides whether to show the toast; a fixed text is shown and type is not
            // used.
            Toast.makeText(this, "获取打印数据失败", Toast.LENGTH_SHORT).show()
        }
    }

    override fun showError(msg: String?) {
        msg?.let {
            Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
        }
    }

    override fun createPresenter(): PrintPresenter {
        return PrintPresenter(this)
    }

    override fun showPrintModel(model: PrintModelBean?, type: Int) {
        // Stored for showPurchaseReturnDetail, which reads it once the order data arrives.
        this.printModel = model
        requestPrintModel()
    }

    private fun requestPrintModel() {
        // Only the return's id is sent; it is null if no return info came in the intent.
        val params = linkedMapOf<String, Any?>(
            "id" to returnInfo?.id
        )
        presenter?.getPrintModel(params)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register in onResume; removal happens only on destroy, not on pause.
        PrinterCallbackHolder.unregister(this)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the holder gets this activity again each time it returns to the
        // foreground.
        PrinterCallbackHolder.get().register(this)
    }


    /**
     * 请求模板配置
     */
    private fun requestPrintTemplate() {
        // Asks for the default template (isDefault 1) for printType 5; order data is fetched only
        // after the model arrives.
        val params = linkedMapOf<String, Any?>(
            "isDefault" to 1,
            "printType" to 5
        )
        presenter?.getPrintTemplate(params)
    }
}
