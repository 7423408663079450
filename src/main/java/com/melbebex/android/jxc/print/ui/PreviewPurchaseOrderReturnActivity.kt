/*
 * Builds an on-screen preview of a purchase-return receipt and sends that same view to a printer
 * through JCPrinterManager. initData reads the print model, template and return-order data from
 * the launching intent, wires the print button, then calls bindPrintItems. bindPrintItems fills
 * the goods list, font size, spacing dividers, logo, and the header and footer fields. The
 * template's printArr decides, per printPropType, which views are shown and what text they carry.
 * Printing reuses the bound layout, so the preview and the printed output come from the same
 * views.
 */
package com.melbebex.android.jxc.print.ui

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.glide.ImageLoadListener
import app.glide.ImageLoader
import app.barcode.BarcodeGenerator
import device.PrinterModelDetector
import base.BaseActivity
import base.BasePresenter
import com.bumptech.glide.load.engine.GlideException
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.print.PrintModelBean
import com.melbebex.android.jxc.bean.print.PrintTemplateListItem
import com.melbebex.android.jxc.bean.print.PurchaseOrderReturnTemp
import com.melbebex.android.jxc.bean.purchase.returns.PurchaseReturnOrderDetail
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.android.jxc.common.createDividerDrawable
import com.melbebex.android.jxc.common.getCurrentDateTime
import com.melbebex.android.jxc.common.setLayoutFontSize
import com.melbebex.android.jxc.common.showPrinterNotConnectedDialog
import com.melbebex.android.jxc.common.printer.JCPrinterManager
import com.melbebex.android.jxc.common.printer.measureAndLayout
import com.melbebex.android.jxc.common.printer.printLayoutView
import com.melbebex.android.jxc.print.adapter.PurchaseReturnPrintAdapter
import res.ViewIds
import util.DensityUtil

class PreviewPurchaseOrderReturnActivity : BaseActivity<BasePresenter>() {
    /**
     * These fields stay null until initData reads them from the intent. Every later read goes
     * through safe calls or defaults.
     */
    private var printModel: PrintModelBean? = null
    private var templateItem: PrintTemplateListItem? = null
    private var purchaseReturnTemp: PurchaseOrderReturnTemp? = null
    private var orderDetail: PurchaseReturnOrderDetail? = null

    override fun getLayoutId(): Int =
        R.layout.activity_preview_purchase_order_return

    override fun onRetry2() {
    }

    override fun getLoadSirView(): View? =
        null

    /**
     * No presenter is created; all data arrives through intent extras.
     */
    override fun createPresenter(): BasePresenter? = null

    override fun initData(bundle: Bundle?) {
        titleView?.text = "采购退货小票预览"
        printModel = intent.getParcelableExtra("bean")
        templateItem = intent.getParcelableExtra("item")
        purchaseReturnTemp = intent.getParcelableExtra("temp")
        // The order detail is nested in the template object under salesOrderInfo, so it is null
        // whenever the temp extra or that field is missing.
        orderDetail = purchaseReturnTemp?.salesOrderInfo

        findViewById<AppCompatButton>(ViewIds.print_button).clickWithTrigger {
            val manager = JCPrinterManager

            // Without a connection nothing is resized or printed: the dialog is shown and the
            // click handler ends.
            if (!manager.isConnected()) {
                showPrinterNotConnectedDialog(this)
                return@clickWithTrigger
            }

            // Models B21, B50, B50W and B11 get a width of 680. Any other result, including an
            // unrecognised model, gets 720.
            val width =
                if (PrinterModelDetector.detectPrinterModel() == "B21" || PrinterModelDetector.detectPrinterModel() == "B50" || PrinterModelDetector.detectPrinterModel() == "B50W" || PrinterModelDetector.detectPrinterModel() == "B11") 680
                else 720
            findViewById<LinearLayout>(ViewIds.print_layout).layoutParams.width = width

            // The width is assigned first so this measure-and-layout call works with the new
            // value. The scroll view is then centered horizontally, and the cast assumes its
            // parent is a RelativeLayout.
            findViewById<NestedScrollView>(ViewIds.nest_scroll).measureAndLayout()
            val layoutParams = findViewById<NestedScrollView>(ViewIds.nest_scroll).layoutParams as RelativeLayout.LayoutParams
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
            findViewById<NestedScrollView>(ViewIds.nest_scroll).layoutParams = layoutParams

            // Prints print_layout itself, the same view the preview shows.
            findViewById<LinearLayout>(ViewIds.print_layout).printLayoutView()
        }
        // Binding runs once when the screen opens. A later print click does not rebind; it only
        // resizes and prints.
        bindPrintItems()
    }

    @SuppressLint("SetTextI18n")
    private fun bindPrintItems() {
        val rv = findViewById<RecyclerView>(ViewIds.goods_recycler_view)
        rv.layoutManager = LinearLayoutManager(this)
        val dividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        // The divider size is lineSpacing × 8, so spacing 2 passes 16 and an unset value passes 8.
        // setDividerDrawables uses the same formula, which keeps list rows and header sections
        // evenly spaced.
        dividerItemDecoration.setDrawable(
            createDividerDrawable(this, (purchaseReturnTemp?.lineSpacing ?: 1) * 4 * 2)
        )// 行间距，未设置时为1
        rv.addItemDecoration(dividerItemDecoration)
        val adapter = PurchaseReturnPrintAdapter(this, purchaseReturnTemp)
        rv.adapter = adapter
        // The adapter gets the whole template as well as the goods list. A null detail passes null
        // goods.
        adapter.addGoods(orderDetail?.purchaseOrderViewGoodsVO)

        // A template with no font set falls back to 14.
        findViewById<LinearLayout>(ViewIds.print_layout)
            .setLayoutFontSize(purchaseReturnTemp?.font ?: 14) // 字号

        setDividerDrawables()
        // 0logo 1租户名称 3日期 4门店 5单号 6制单人 7供应商

        ImageLoader.load(
            findViewById(ViewIds.logo_image),
            "https://files.example${printModel?.logoUrl}",
            object : ImageLoadListener {
                // A loaded bitmap replaces the logo image, and a failed load falls back to the
                // bundled mipmap logo. Whether the logo is shown at all is decided separately by
                // template type 0.
                override fun onResourceReady(bitmap: Bitmap?, isFromCache: Boolean) {
                    findViewById<AppCompatImageView>(ViewIds.logo_image).setImageBitmap(bitmap)
                }

                override fun onLoadFailed(e: GlideException?, isFromCache: Boolean) {
                    findViewById<AppCompatImageView>(ViewIds.logo_image).setImageResource(R.mipmap.logo)
                }
            })

        // Each non-null entry is handled by its printPropType. Types outside 0 to 20 match no
        // branch. A view whose type never appears keeps its layout-default visibility, and if
        // printArr is null none of these views change.
        purchaseReturnTemp?.printArr?.forEach {
            if (it == null) return@forEach

            // Type 12 moves to the end only when it prints and the entry at index 13 does not;
            // type 13 moves whenever it prints. Example: 12 printed and 13 hidden puts 12 on the
            // right. Gravity is only ever set to END here and is never reset.
            if (it.printPropType == 12 && it.isPrint == 1 && purchaseReturnTemp?.printArr?.get(13)?.isPrint == 0) {
                findViewById<TextView>(ViewIds.print_prop_12_text).gravity = Gravity.END
            } else if (it.printPropType == 13 && it.isPrint == 1) {
                findViewById<TextView>(ViewIds.print_prop_13_text).gravity = Gravity.END
            }

            when (it.printPropType) {
                0 -> findViewById<AppCompatImageView>(ViewIds.logo_image).visibility =
                    if (it.isPrint == 1) View.VISIBLE else View.GONE
                1 -> findViewById<TextView>(ViewIds.tenant_name_text).run {
                    visibility = if (it.isPrint == 1) View.VISIBLE else View.GONE
                    this.text = printModel?.tenantName
                }
                2 -> findViewById<TextView>(ViewIds.header_content_text).run {
                    visibility = if (it.isPrint == 1) View.VISIBLE else View.GONE
                    // Header text is read back from printArr at the index equal to the type. This
                    // relies on each entry sitting at its own type's index, and the same holds for
                    // 18, 19 and 20 below.
                    this.text = purchaseReturnTemp?.printArr?.get(it.printPropType!!)?.printContent
                }
                3 -> findViewById<TextView>(ViewIds.date_text).run {
                    visibility = if (it.isPrint == 1) View.VISIBLE else View.GONE
                    this.text = "日期：${orderDetail?.createTime}"
                }
                4 -> findViewById<TextView>(ViewIds.store_name_text).run {
                    visibility = if (it.isPrint == 1) View.VISIBLE else View.GONE
                    this.text = "门店：${printModel?.storeName}"
                }
                5 -> findViewById<TextView>(ViewIds.order_code_text).run {
                    visibility = if (it.isPrint == 1) View.VISIBLE else View.GONE
                    this.text = "单号：${orderDetail?.orderCode}"
                }
                6 -> findViewById<TextView>(ViewIds.creator_text).run {
                    visibility = if (it.isPrint == 1) View.VISIBLE else View.GONE
                    // Unless isNameOrNum is 1, fixed text replaces createUserName.
                    if (it.isNameOrNum != 1)
                        this.text = "制单人：001"
                    else
                        this.text = "制单人：${orderDetail?.createUserName}"
                }
                7 -> findViewById<TextView>(ViewIds.supplier_text).run {
                    visibility = if (it.isPrint == 1) View.VISIBLE else View.GONE
                    this.text = "供应商：${orderDetail?.supplierName}"
                }
                8 -> findViewById<TextView>(ViewIds.print_prop_8_text).visibility =
                    if (it.isPrint == 1) View.VISIBLE else View.GONE
                9 -> findViewById<TextView>(ViewIds.print_prop_9_text).visibility =
                    if (it.isPrint == 1) View.VISIBLE else View.GONE
                10 -> findViewById<TextView>(ViewIds.print_prop_10_text).visibility =
                    if (it.isPrint == 1) View.VISIBLE else View.GONE
                11 -> findViewById<TextView>(ViewIds.print_prop_11_text).visibility =
                    if (it.isPrint == 1) View.VISIBLE else View.GONE
                12 -> findViewById<TextView>(ViewIds.print_prop_12_text).visibility =
                    if (it.isPrint == 1) View.VISIBLE else View.GONE
                13 -> findViewById<TextView>(ViewIds.print_prop_13_text).visibility =
                    if (it.isPrint == 1) View.VISIBLE else View.GONE
                // Quantity is orderSkuQty as text, and money is formatted to two decimals: 12.5
                // shows ￥12.50 and a null amount shows ￥0.00. Both inner views are looked up on
                // the activity, because inside this run block "this" is the LinearLayout.
                14 -> findViewById<LinearLayout>(ViewIds.total_layout).run {
                    visibility = if (it.isPrint == 1) View.VISIBLE else View.GONE
                    this@PreviewPurchaseOrderReturnActivity.findViewById<TextView>(ViewIds.total_qty_text).text =
                        orderDetail?.orderSkuQty.toString()
                    this@PreviewPurchaseOrderReturnActivity.findViewById<TextView>(ViewIds.total_money_text).text =
                        "￥" + "%.2f".format((orderDetail?.orderTransactionMoney ?: 0.0))
                }
                15 -> findViewById<LinearLayout>(ViewIds.print_prop_15_layout).visibility =
                    if (it.isPrint == 1) View.VISIBLE else View.GONE
                16 -> findViewById<TextView>(ViewIds.remark_text).run {
                    visibility = if (it.isPrint == 1) View.VISIBLE else View.GONE
                    this.text = "订单备注：" + (orderDetail?.remark ?: "")
                }
                // The print time is taken at bind time, when the preview opens, not when the print
                // button is pressed.
                17 -> findViewById<TextView>(ViewIds.print_time_text).run {
                    visibility = if (it.isPrint == 1) View.VISIBLE else View.GONE
                    this.text = "打印时间：" + getCurrentDateTime()
                }
                18 -> findViewById<TextView>(ViewIds.footer_content_text).run {
                    visibility = if (it.isPrint == 1) View.VISIBLE else View.GONE
                    this.text = purchaseReturnTemp?.printArr?.get(18)?.printContent
                }
                19 -> findViewById<LinearLayout>(ViewIds.qr_code_layout_1).run {
                    visibility =
                        if (it.isPrint == 1) View.VISIBLE else View.GONE
                    // The QR content is the entry's printContent when printContentType is 5,
                    // otherwise the order code. The image is sized at 80dp converted to pixels and
                    // is generated even when the entry is hidden.
                    val item = purchaseReturnTemp?.printArr?.get(19)
                    this@PreviewPurchaseOrderReturnActivity.findViewById<AppCompatImageView>(ViewIds.qr_code_image_1).setImageBitmap(
                        BarcodeGenerator.tryEncodeQrCode(
                            if (item?.printContentType == 5) item.printContent else orderDetail?.orderCode,
                            DensityUtil.dp2px(this@PreviewPurchaseOrderReturnActivity, 80f)
                        )
                    )
                    this@PreviewPurchaseOrderReturnActivity.findViewById<TextView>(ViewIds.qr_code_desc_1).text =
                        item?.qrCodeDesc
                }
                // The second QR block follows the same rules as type 19, reading entry 20 into its
                // own image and caption.
                20 -> findViewById<LinearLayout>(ViewIds.qr_code_layout_2).run {
                    visibility =
                        if (it.isPrint == 1) View.VISIBLE else View.GONE
                    val item = purchaseReturnTemp?.printArr?.get(20)
                    this@PreviewPurchaseOrderReturnActivity.findViewById<AppCompatImageView>(ViewIds.qr_code_image_2).setImageBitmap(
                        BarcodeGenerator.tryEncodeQrCode(
                            if (item?.printContentType == 5) item.printContent else orderDetail?.orderCode,
                            DensityUtil.dp2px(this@PreviewPurchaseOrderReturnActivity, 80f)
                        )
                    )
                    this@PreviewPurchaseOrderReturnActivity.findViewById<TextView>(ViewIds.qr_code_desc_2).text =
                        item?.qrCodeDesc
                }
            }
        }
    }

    /**
     * Applies one divider, sized lineSpacing × 8 as in the goods list, to all four spacing
     * layouts. The single drawable instance is shared by the four layouts.
     */
    private fun setDividerDrawables() {
        val drawable = createDividerDrawable(this, (purchaseReturnTemp?.lineSpacing ?: 1) * 4 * 2)
        findViewById<LinearLayout>(ViewIds.spacing_layout_1).setDividerDrawable(drawable)
        findViewById<LinearLayout>(ViewIds.spacing_layout_2).setDividerDrawable(drawable)
        findViewById<LinearLayout>(ViewIds.spacing_layout_3).setDividerDrawable(drawable)
        findViewById<LinearLayout>(ViewIds.spacing_layout_4).setDividerDrawable(drawable)
    }
}
