/*
 * Shows the result of a saved purchase order read from the intent, and offers buttons to go home,
 * start another purchase, open the order detail, or print barcode labels or the order sheet.
 * Printing runs as a chain: a print button asks the presenter for the default template of type 1
 * or 4. onPrintModelLoaded then stores that template in printModel and requests the order's print
 * data. onOrderDetailLoaded chooses label or order printing from the stored template. printModel
 * must therefore be set before the order detail arrives, which this call order ensures.
 */
package com.melbebex.jxcapp.jxc.stock.purchase.ui

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.GlideException
import com.melbebex.android.jxc.R
import com.melbebex.jxc.library.base.BaseActivity
import com.melbebex.jxcapp.jxc.bean.print.LabelTemp
import com.melbebex.jxcapp.jxc.bean.print.PrintModelBean
import com.melbebex.jxcapp.jxc.bean.print.PurchaseOrderTemp
import com.melbebex.jxcapp.jxc.bean.purchase.PurchaseResult
import com.melbebex.jxcapp.jxc.bean.purchase.order.PurchaseOrderDetail
import com.melbebex.jxcapp.jxc.bean.purchase.order.PurchaseOrderDetailInfo
import com.melbebex.jxcapp.jxc.common.chooseLabelOptions
import com.melbebex.jxcapp.jxc.common.clickCheckServiceExpiresAndPermission
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import com.melbebex.jxcapp.jxc.common.showCheckFailedTip
import com.melbebex.jxcapp.jxc.common.showPrinterNotConnected
import com.melbebex.jxcapp.jxc.common.printer.createLabelTemps
import com.melbebex.jxcapp.jxc.common.printer.createLabelViews
import com.melbebex.jxcapp.jxc.common.printer.createOrderView
import com.melbebex.jxcapp.jxc.common.printer.printLabelViews
import com.melbebex.jxcapp.jxc.common.printer.printView
import com.melbebex.jxcapp.jxc.home.ui.PreviewPrintLabelActivity
import com.melbebex.jxcapp.jxc.main.MainActivity

import com.google.gson.Gson

import core.app.library.utils.image.ImageLoadListener
import core.app.library.utils.image.ImageLoader
import core.app.main.module.common.printer.EventBus
import core.app.main.module.common.printer.PrinterHelper
import core.app.main.module.stock.purchase.contract.PurchaseSuccessView
import core.app.main.module.stock.purchase.presenter.PurchaseSuccessPresenter

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class PurchaseSuccessActivity : BaseActivity<PurchaseSuccessPresenter>(), PurchaseSuccessView {

    /**
     * Filled only from the intent in initData; if the extra is missing it stays null, and every
     * bound field and request parameter derived from it becomes null.
     */
    private var purchaseResult: PurchaseResult? = null

    /**
     * Written only by onPrintModelLoaded and read when the order detail arrives, so it holds the
     * template from the most recent print request.
     */
    private var printModel: PrintModelBean? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_purchase_success
    }

    override fun initData(savedInstanceState: Bundle?) {
        purchaseResult = intent.getParcelableExtra("purchase_result")
        bindPurchaseResult()

        findViewById<ImageView>(R.id.go_home_iv).clickWithTrigger {
            // Unlike the continue-purchase button, this does not finish the current screen.
            startActivity<MainActivity>()
        }
        findViewById<TextView>(R.id.continue_purchase).clickWithTrigger {
            startActivity<PurchaseActivity>()
            finish()
        }

        // The detail screen opens only when the service-expiry and permission check passes;
        // otherwise a failure tip is shown instead.
        findViewById<TextView>(R.id.detail_text).clickCheckServiceExpiresAndPermission(
            onClick = {
                startActivity<PurchaseOrderDetailActivity>(
                    "purchase_order_code" to purchaseResult?.orderCode,
                    "order_id" to purchaseResult?.id
                )
            },
            onCheckFailed = {
                showCheckFailedTip(this)
            },
            text = "查看采购单"
        )

        findViewById<AppCompatButton>(R.id.print_bar_code_btn).clickWithTrigger {
            // Printer connection is checked before any request, so nothing is fetched while no
            // printer is connected.
            if (PrinterHelper.printer.isConnected()) {
                requestPrintTemplate(1)
            } else {
                showPrinterNotConnected(this)
            }
        }

        findViewById<AppCompatButton>(R.id.print_order_btn).clickWithTrigger {
            if (PrinterHelper.printer.isConnected()) {
                requestPrintTemplate(4)
            } else {
                showPrinterNotConnected(this)
            }
        }
    }

    override fun initListeners() {
    }

    override fun getLoadingTargetView(): View? {
        return null
    }

    override fun createPresenter(): PurchaseSuccessPresenter {
        return PurchaseSuccessPresenter(this)
    }

    override fun showLoadError(msg: String?, errorCode: Int) {
        // A non-null message always produces the same fixed text; the message content and
        // errorCode are not shown.
        msg?.let { toast("获取打印数据失败") }
    }

    @SuppressLint("SetTextI18n")
    private fun bindPurchaseResult() {
        findViewById<TextView>(R.id.purchase_order_num).text = purchaseResult?.orderCode
        // Worked example: 12.5 becomes "￥12.50", and a null amount prints "￥0.00"; String.format
        // uses the default locale, so the decimal separator can vary.
        findViewById<TextView>(R.id.total_money).text = "￥${
            String.format(
                "%.2f",
                purchaseResult?.orderTransactionMoney ?: 0.0
            )
        }"
        findViewById<TextView>(R.id.settlement_type).text = purchaseResult?.accountName
        findViewById<TextView>(R.id.purchase_total_num).text =
            "${purchaseResult?.orderSkuQty}"
        findViewById<TextView>(R.id.supplier_name).text = purchaseResult?.supplierName
        findViewById<TextView>(R.id.purchase_person).text = purchaseResult?.updateUserName
    }

    /**
     * 请求采购单详情数据
     */
    private fun requestOrderPrintInfo() {
        mPresenter?.getOrderPrintInfo(mutableMapOf<String, Any?>().apply {
            // Only the order id is sent; it is null when no purchase result was passed.
            put("id", purchaseResult?.id)
        })
    }

    /**
     * 请求打印数据
     * 1 条码 4 订单
     */
    private fun requestPrintTemplate(printType: Int) {
        mPresenter?.getPrintTemplate(mutableMapOf<String, Any?>().apply {
            put("isDefault", 1)
            put("printType", printType)
        })
    }

    override fun onOrderDetailLoaded(purchaseOrderDetailInfo: PurchaseOrderDetailInfo?) {
        // The branch follows the printType of the first template returned, not which button was
        // pressed; an empty or null template list prints nothing.
        when (printModel?.printTemplateList?.firstOrNull()?.printType) {
            1 -> {
                // Label printing needs the order detail, the template's JSON config and the goods
                // list; if any of them is null, nothing happens and no message is shown.
                purchaseOrderDetailInfo?.let { orderDetail ->
                    printModel?.printTemplateList?.get(0)?.printConfig?.let { printTemp ->
                        val purchaseTemp = Gson().fromJson<LabelTemp>(printTemp, LabelTemp::class.java)
                        orderDetail.purchaseOrderViewGoodsVO?.let { purchaseList ->
                            chooseLabelOptions(
                                this@PurchaseSuccessActivity,
                                from = 1,
                                skuQty = orderDetail.orderSkuQty ?: 0
                            ) { quantity, density ->
                                printLabels(purchaseList, purchaseTemp, printModel, quantity, density)
                            }
                        }
                    }
                }
            }
            4 -> {
                // get(0) cannot fail here because firstOrNull already matched; the order detail is
                // forwarded even when null.
                printModel?.printTemplateList?.get(0)?.printConfig?.let { printTemp ->
                    val orderTemp = Gson().fromJson<PurchaseOrderTemp>(printTemp, PurchaseOrderTemp::class.java)
                    printOrderView(orderTemp, orderDetail = purchaseOrderDetailInfo)
                }
            }
            else -> {
            }
        }
    }

    override fun onPrintModelLoaded(bean: PrintModelBean?, type: Int) {
        this.printModel = bean
        // The print data request is made only after the template has been stored.
        requestOrderPrintInfo()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Balances the registration made in onResume.
        EventBus.instance.unregister(this)
    }

    override fun onResume() {
        super.onResume()
        EventBus.instance.run {
            // init and register run on every resume, not just once per activity instance.
            init()
            register(this@PurchaseSuccessActivity)
        }
    }

    /**
     * 打印采购单
     */
    private fun printOrderView(temp: PurchaseOrderTemp, orderDetail: PurchaseOrderDetailInfo?) {
        // The view is built from the stored print model, the parsed order template and the order
        // detail, and is printed only after the logo attempt finishes.
        val view = createOrderView(this, printModel, temp, orderDetail)

        // 下载logo并转为 bitmap 后打印，失败时使用默认logo
        val logoImage = view.findViewById<ImageView>(R.id.logo_image)
        // The logo address is a fixed base joined to logoUrl, so a null logoUrl appends the text
        // "null" and the load most likely fails into the default-logo path.
        ImageLoader.load(logoImage, "https://api.inventory.example//img" + printModel?.logoUrl, object : ImageLoadListener {
            override fun onLoadSuccess(bitmap: Bitmap, isFirstResource: Boolean) {
                view.findViewById<ImageView>(R.id.logo_image).setImageBitmap(bitmap)
                printView(view)
            }

            override fun onLoadFailed(e: GlideException?, isFirstResource: Boolean) {
                // The fallback is posted to the UI thread through a view of this screen. Glide's
                // pending request on the image is cleared before the bundled logo is set, so a
                // late result cannot replace it.
                findViewById<TextView>(R.id.detail_text).post {
                    Glide.with(this@PurchaseSuccessActivity).clear(view.findViewById<ImageView>(R.id.logo_image))
                    view.findViewById<ImageView>(R.id.logo_image).setImageResource(R.mipmap.logo)
                    printView(view)
                }
            }
        })
    }

    /**
     * @param purchaseList 采购列表
     * @param printTemp 打印模板
     */
    private fun printLabels(
        purchaseList: List<PurchaseOrderDetail>,
        printTemp: LabelTemp?,
        bean: PrintModelBean?,
        copy: Int,
        density: Int
    ) {
        // With isPreview equal to 1, the goods, template, label layout, copy count and density are
        // handed to the preview screen instead of printing here.
        if (printTemp?.isPreview == 1) {
            // The goods are copied into a new mutable list before being passed as an extra.
            val list = mutableListOf<PurchaseOrderDetail>().apply {
                addAll(purchaseList)
            }
            startActivity<PreviewPrintLabelActivity>(
                "from" to 1,
                "purchase_list" to list,
                "print_template" to bean,
                "label" to printTemp,
                "quantity" to copy,
                "density" to density
            )
        } else {
            //生成打印模板
            val labelTemps = createLabelTemps(purchaseList, printTemp!!, bean!!, copy)
            //生成标签视图
            val labelViews = createLabelViews(
                this,
                labelTemps,
                bean.printTemplateList?.get(0)
            )
            // Missing label width or height falls back to 0 before being passed to the printer.
            val labelWidth = bean.printTemplateList?.get(0)?.labelWide ?: 0
            val labelHeight = bean.printTemplateList?.get(0)?.labelHigh ?: 0
            printLabelViews(
                this,
                labelViews,
                density = density,
                labelWidth = labelWidth,
                labelHeight = labelHeight
            )
        }
    }

    override fun showToast(msg: String?) {
        // Null messages are ignored, while any other text is shown as given.
        msg?.let { toast(it) }
    }
}
