/*
 * Shows the result of a saved purchase order and lets the user print barcode labels or the order
 * document on a connected printer. The order summary arrives as a PurchaseResult intent extra and
 * is written into the views once, in initData. Printing is a chain of presenter round trips. A
 * print button asks for the default print model, then showPrintModel stores it and asks for the
 * order detail, then showPurchaseOrderDetail chooses label or document printing from the first
 * template's printType. The activity registers with PrinterCallbackHolder on each resume and
 * unregisters only on destroy.
 */
package com.melbebex.android.jxc.stock.purchase.ui

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton

import app.glide.ImageLoadListener
import app.glide.ImageLoader

import presenter.purchase.PurchaseSuccessPresenter

import base.BaseActivity

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.GlideException
import com.google.gson.Gson
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.print.LabelTemp
import com.melbebex.android.jxc.bean.print.PrintModelBean
import com.melbebex.android.jxc.bean.print.PurchaseOrderTemp
import com.melbebex.android.jxc.bean.purchase.PurchaseResult
import com.melbebex.android.jxc.bean.purchase.order.PurchaseOrderDetail
import com.melbebex.android.jxc.bean.purchase.order.PurchaseOrderDetailInfo
import com.melbebex.android.jxc.common.clickCheckServiceExpiresAndPermission
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.android.jxc.common.showConnectPrinterDialog
import com.melbebex.android.jxc.common.showServiceExpiredDialog as handleCheckFailed
import com.melbebex.android.jxc.common.showPrintLabelDialog
import com.melbebex.android.jxc.common.printer.JCPrinterManager
import com.melbebex.android.jxc.common.printer.PrinterCallbackHolder
import com.melbebex.android.jxc.common.printer.printLabelViews
import com.melbebex.android.jxc.common.printer.printOrderView
import com.melbebex.android.jxc.common.printer.buildSkuLabels2
import com.melbebex.android.jxc.common.printer.createLabelViews
import com.melbebex.android.jxc.common.printer.createPurchaseOrderView
import com.melbebex.android.jxc.home.ui.PreviewPrintLabelActivity
import com.melbebex.android.jxc.main.MainActivity

import contract.purchase.PrintOrderView

import org.jetbrains.anko.startActivity

/**
 * 采购成功页
 *
 */
class PurchaseSuccessActivity : BaseActivity<PurchaseSuccessPresenter>(), PrintOrderView {

    /**
     * Summary of the saved order. When the extra is missing it is null, the views fall back
     * through the safe calls, and the order id sent to the presenter is null.
     */
    private var purchaseResult: PurchaseResult? = null

    override fun getLayoutId(): Int = R.layout.activity_purchase_success

    override fun getLoadSirView(): View? = null

    override fun onRetry2() {}

    override fun initData(savedInstanceState: Bundle?) {
        // Must be read before bindOrderInfo and the click handlers, because all of them read
        // purchaseResult.
        purchaseResult = intent.getParcelableExtra("purchase_result")

        bindOrderInfo()

        // 返回首页
        findViewById<ImageView>(R.id.go_home_iv).clickWithTrigger {
            // Only starts MainActivity; unlike continue-purchase, this page is not finished here.
            startActivity<MainActivity>()
        }

        // 继续采购
        findViewById<TextView>(R.id.continue_purchase).clickWithTrigger {
            startActivity<PurchaseActivity>()
            // Finishing removes this success page, so Back from the new purchase screen does not
            // return to it.
            finish()
        }

        // 查看详情
        findViewById<TextView>(R.id.detail_text).clickCheckServiceExpiresAndPermission(block = {
            startActivity<PurchaseOrderDetailActivity>(
                "purchase_order_code" to purchaseResult?.orderCode,
                "order_id" to purchaseResult?.id
            )
        }, expires = {
            handleCheckFailed(this)
        }, permissionString = "")

        // 打印条码
        findViewById<AppCompatButton>(R.id.print_bar_code_btn).clickWithTrigger {
            // A print request goes to the presenter only when a printer is connected; otherwise
            // the user is only prompted to connect.
            if (!JCPrinterManager.isConnected()) {
                showConnectPrinterDialog(this)
            } else {
                // Type 1 asks for the label template, which showPurchaseOrderDetail handles in its
                // 1 branch.
                requestPrint(1)
            }
        }

        // 打印单据
        findViewById<AppCompatButton>(R.id.print_order_btn).clickWithTrigger {
            if (!JCPrinterManager.isConnected()) {
                showConnectPrinterDialog(this)
            } else {
                // Type 4 asks for the document template, handled by the 4 branch of
                // showPurchaseOrderDetail.
                requestPrint(4)
            }
        }
    }

    override fun showError(err: String?) {
        err?.let {
            Toast.makeText(this, err, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The printType argument is not read; the branch taken later depends on the type inside the
     * returned template. printModel must be stored before requestPrintTemplate, since
     * showPurchaseOrderDetail reads it when the detail arrives.
     */
    override fun showPrintModel(bean: PrintModelBean?, printType: Int) {
        printModel = bean
        requestPrintTemplate()

    }

    override fun showStatusError(message: String?, code: Int) {
        message?.let {
            Toast.makeText(this, "", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the registration made in onResume.
        PrinterCallbackHolder.unregister(this)
    }

    override fun onResume() {
        super.onResume()
        PrinterCallbackHolder.getInstance().register(this)
    }

    override fun createPresenter(): PurchaseSuccessPresenter = PurchaseSuccessPresenter(this)

    /**
     * Second round trip: fetches the order detail for purchaseResult's id, and the presenter
     * answers through showPurchaseOrderDetail.
     */
    fun requestPrintTemplate() {
        presenter?.getOrderDetail(LinkedHashMap<String, Any?>().apply {
            this[""] = purchaseResult?.id
        })
    }

    private fun requestPrint(printType: Int) {
        presenter?.getPrintModel(LinkedHashMap<String, Any>().apply {
            // isDefault = 1 asks for the default template of the given print type.
            this["isDefault"] = 1
            this["printType"] = printType
        })
    }

    /**
     * 打印标签
     */
    private fun printLabels(
        list: List<PurchaseOrderDetail>,
        labelTemp: LabelTemp?,
        printModel: PrintModelBean?,
        type: Int,
        labelNum: Int
    ) {
        // With preview on, nothing is printed here; the goods, template, label settings, type and
        // count are all handed to PreviewPrintLabelActivity.
        if (labelTemp?.isPreview == 1) {
            val itemList = ArrayList<PurchaseOrderDetail>()
            // Copied into an ArrayList so the list can be put in the intent extras.
            itemList.addAll(list)
            startActivity<PreviewPrintLabelActivity>("from" to 1, "purchase_list" to itemList, "print_template" to printModel,
                "label" to labelTemp, "quantity" to type, "density" to labelNum)
        } else {
            // On this path labelTemp and printModel must be non-null, or the assertions throw.
            val skuLabels = list.buildSkuLabels2(labelTemp!!, printModel!!, type)

            // Label size comes from the first template and falls back to 0 when the list or the
            // dimension is null.
            val labelWide = printModel.printTemplateList?.get(0)?.labelWide?:0
            val labelHigh = printModel.printTemplateList?.get(0)?.labelHigh?:0

            val printUIBuilder: List<View> =
                createLabelViews(
                    this,
                    skuLabels,
                    printModel.printTemplateList?.get(0)
                )
            // labelNum from the dialog becomes printNum for the label views.
            printLabelViews(
                this,
                printUIBuilder,
                printNum = labelNum,
                labelWide = labelWide,
                labelHigh = labelHigh)
        }
    }

    private var printModel: PrintModelBean? = null

    // 按模板类型打印
    override fun showPurchaseOrderDetail(info: PurchaseOrderDetailInfo?) {
        // Only the first template decides the branch; a null model, an empty list or any other
        // type does nothing.
        when (printModel?.printTemplateList?.firstOrNull()?.printType) {
            // 标签
            1 -> {
                // Without detail there is nothing to label, so the dialog is not shown.
                val info = info ?: return
                val printConfig = printModel?.printTemplateList?.get(0)?.printConfig ?: return
                val printTemp = Gson().fromJson(
                    printConfig,
                    LabelTemp::class.java
                )
                val goods = info.purchaseOrderViewGoodsVO ?: return
                // The dialog starts from orderSkuQty, or 0 when null. Its onPrint callback
                // supplies a type and a count, which go to printLabels with the goods and template
                // parsed here.
                showPrintLabelDialog(
                    this@PurchaseSuccessActivity,
                    1,
                    info.orderSkuQty ?: 0,
                    onPrint = { type, num ->
                        printLabels(goods, printTemp, printModel, type, num)
                    }
                )
            }

            4 -> {
                // Returns before parsing when printConfig is null. info may be null and is passed
                // on unchanged.
                val bean = Gson().fromJson(
                    printModel?.printTemplateList?.get(0)?.printConfig ?: return,
                    PurchaseOrderTemp::class.java
                )
                loadOrderPreview(bean, info)
            }
        }
    }

    // 打印单据
    fun loadOrderPreview(temp: PurchaseOrderTemp?, detail: PurchaseOrderDetailInfo?) {
        val activity = this
        // The document view is built from the stored model, the parsed template and the detail.
        val printView = createPurchaseOrderView(activity, printModel, temp, detail)

        // 加载logo
        val logoImgView = printView.findViewById<ImageView>(R.id.logo_image)
        // logoUrl is appended to a fixed image path prefix.
        val url = "https://api.shop.example//img" + printModel?.logoUrl
        // Printing waits for the logo: each outcome ends in printOrderView, using either the
        // loaded bitmap or the bundled logo.
        ImageLoader.loadBitmap(
            logoImgView,
            url,
            object : ImageLoadListener {
                override fun onResourceReady(resource: Bitmap?, isFirstResource: Boolean) {
                    printView.findViewById<ImageView>(R.id.logo_image).setImageBitmap(resource)
                    printView.printOrderView()
                }

                override fun onLoadFailed(e: GlideException?, isFirstResource: Boolean) {
                    // The fallback is posted through a view of this activity, so it runs on the UI
                    // thread after the failing Glide callback has returned.
                    findViewById<TextView>(R.id.detail_text).post {
                        reloadLogo(activity, printView)
                    }
                }

                private fun reloadLogo(activity: PurchaseSuccessActivity, printView: View) {
                    // Clearing the failed Glide request first keeps it from later replacing the
                    // bundled logo.
                    Glide.with(activity).clear(printView.findViewById<ImageView>(R.id.logo_image))
                    printView.findViewById<ImageView>(R.id.logo_image).setImageResource(R.mipmap.logo)
                    printView.printOrderView()
                }
            }
        )
    }

    /**
     * Fills the summary views from purchaseResult. The payable amount falls back to 0.0 and is
     * prefixed with the yuan sign.
     */
    @SuppressLint("")
    fun bindOrderInfo() {
        // 采购单号
        findViewById<TextView>(R.id.tv_order_num).text = purchaseResult?.orderCode
        // 本次应付
        findViewById<TextView>(R.id.tv_payable).text =
            "￥" + String.format("", purchaseResult?.orderTransactionMoney ?: 0.0)
        // 操作人
        findViewById<TextView>(R.id.tv_operator).text = purchaseResult?.accountName
        // 采购数量
        findViewById<TextView>(R.id.tv_purchase_num).text = purchaseResult?.orderSkuQty.toString()
        // 采购供货商
        findViewById<TextView>(R.id.tv_purchase_supplier).text = purchaseResult?.supplierName
        // 业务员
        findViewById<TextView>(R.id.tv_salesman).text = purchaseResult?.updateUserName
    }
}
