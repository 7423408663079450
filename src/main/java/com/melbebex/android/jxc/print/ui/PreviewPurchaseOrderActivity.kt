/*
 * Builds an on-screen preview of a purchase order receipt and sends that same layout to the
 * connected label printer. The print model, template item and order template arrive as intent
 * extras in initData, which also wires up the print button and then calls bindPrintItems.
 * bindPrintItems fills the goods list, font size, dividers and logo, then walks the template's
 * printArr entries so each printPropType decides one block's visibility and text. The print
 * handler only resizes, centers and prints the view that bindPrintItems already filled.
 */
package com.melbebex.android.jxc.print.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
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
import com.melbebex.android.jxc.bean.print.PurchaseOrderTemp
import com.melbebex.android.jxc.bean.purchase.order.PurchaseOrderDetailInfo
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.android.jxc.common.createDividerDrawable
import com.melbebex.android.jxc.common.getCurrentDateTime
import com.melbebex.android.jxc.common.setLayoutFontSize
import com.melbebex.android.jxc.common.showPrinterNotConnectedDialog
import com.melbebex.android.jxc.common.printer.JCPrinterManager
import com.melbebex.android.jxc.common.printer.measureAndLayout
import com.melbebex.android.jxc.common.printer.printLayout
import com.melbebex.android.jxc.print.adapter.PurchaseOrderTempAdapter
import kotlinx.android.synthetic.main.activity_preview_purchase_order.*
import util.DensityUtil

/**
 * @Description 采购小票预览
 */
class PreviewPurchaseOrderActivity : BaseActivity<BasePresenter>() {
    /**
     * Set once in initData from the intent extras "bean", "item" and "temp"; purchaseOrderDetail
     * is then taken from the template's salesOrderInfo, so it is null whenever the template is
     * missing.
     */
    var printModel: PrintModelBean? = null
    var printTemplateItem: PrintTemplateListItem? = null
    var purchaseOrderTemp: PurchaseOrderTemp? = null
    var purchaseOrderDetail: PurchaseOrderDetailInfo? = null

    /**
     * The screen has no presenter, no LoadSir view, and onRetry2 does nothing, so all data comes
     * from the intent and no network reload is possible here.
     */
    override fun createPresenter(): BasePresenter? = null

    override fun getLayoutId(): Int = R.layout.activity_preview_purchase_order

    override fun getLoadSirView(): View? = null

    override fun onRetry2() {}

    override fun initData(bundle: Bundle?) {
        getTitleView()?.text = "采购单小票预览"
        printModel = intent.getParcelableExtra("bean")
        printTemplateItem = intent.getParcelableExtra("item")
        purchaseOrderTemp = intent.getParcelableExtra("temp")
        purchaseOrderDetail = purchaseOrderTemp?.salesOrderInfo

        // The click handler checks the printer connection first; when it is not connected it shows
        // the dialog and returns before any layout is touched.
        print_button.clickWithTrigger {
            if (!JCPrinterManager.instance.isConnected()) {
                showPrinterNotConnectedDialog(this)
                return@clickWithTrigger
            }

            // 获取布局参数
            var params = print_layout.layoutParams

            // Width is 680 when the detected model is B21, B50, B50W or B11, and 720 for any other
            // result, including an unrecognised model; detectPrinterModel may be called up to four
            // times per click.
            params.width =
                if (PrinterModelDetector.detectPrinterModel() == "B21" || PrinterModelDetector.detectPrinterModel() == "B50" || PrinterModelDetector.detectPrinterModel() == "B50W"
                    || PrinterModelDetector.detectPrinterModel() == "B11"
                ) 680 else 720

            // These steps run after the width has been set: nest_scroll is measured and laid out,
            // then centered horizontally through its RelativeLayout rule, and only then is
            // print_layout handed to printLayout.
            measureAndLayout(nest_scroll)
            var mScrollView = nest_scroll.layoutParams as RelativeLayout.LayoutParams
            mScrollView.addRule(RelativeLayout.CENTER_HORIZONTAL)
            nest_scroll.layoutParams = mScrollView
            printLayout(print_layout)
        }

        //采购小票
        bindPrintItems()

    }


    /**
     * Must run after the extras are read in initData, since every value below comes from
     * printModel, purchaseOrderTemp or purchaseOrderDetail.
     */
    @SuppressLint("SetTextI18n")
    fun bindPrintItems() {
        rec_details.layoutManager = LinearLayoutManager(this)
        val itemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        // The divider height is the template's lineSpacing times 8, with lineSpacing defaulting to
        // 1; for example, a lineSpacing of 2 passes 16 to createDividerDrawable. applyDividers
        // uses the same formula so the list and the fixed sections match.
        val drawable = createDividerDrawable(this, (purchaseOrderTemp?.lineSpacing ?: 1) * 8)

        itemDecoration.setDrawable(drawable)
        rec_details.addItemDecoration(itemDecoration)
        val mAdapter = PurchaseOrderTempAdapter(this, purchaseOrderTemp)
        rec_details.adapter = mAdapter

        // The goods rows come from purchaseOrderViewGoodsVO on the order detail, which is passed
        // on even when it is null.
        mAdapter.addDetails(purchaseOrderDetail?.purchaseOrderViewGoodsVO)

        // Font size falls back to 14 when the template has no font set.
        print_layout.setLayoutFontSize(purchaseOrderTemp?.font ?: 14)

        applyDividers()

        // The logo path from printModel is appended to a fixed base address; if the load fails,
        // the bundled R.mipmap.logo is shown instead, so the logo area is never left blank after a
        // failure.
        ImageLoader.load(logo_image, "https://oss.example" + printModel?.logoUrl, object : ImageLoadListener {
            override fun onLoadSucceeded(resource: android.graphics.Bitmap, isFirstResource: Boolean) {
                logo_image.setImageBitmap(resource)
            }

            override fun onLoadFailed(e: GlideException?, isFirstResource: Boolean) {
                logo_image.setImageResource(R.mipmap.logo)
            }
        })

        // The first branch only adjusts alignment. A printed remark (type 12) is right-aligned
        // only when the printArr entry at index 13 has isPrint 0, and a printed throughput (type
        // 13) is always right-aligned. Gravity is only ever set to END here and is never reset.
        purchaseOrderTemp?.printArr?.forEach { item ->
            if (item?.printPropType == 12) {
                if (item.isPrint == 1) {
                    if (purchaseOrderTemp?.printArr?.get(13)?.isPrint == 0) {
                        tv_remark.gravity = Gravity.END
                    }
                }
            } else if (item?.printPropType == 13) {
                if (item.isPrint == 1) {
                    tv_throughput.gravity = Gravity.END
                }
            }
            // Each printPropType toggles one view: isPrint equal to 1 shows it, and any other
            // value, including null, hides it with GONE. Text is still assigned when the view is
            // hidden.
            when (item?.printPropType) {
                0 -> {
                    if (item.isPrint != 1) {
                        logo_image.visibility = View.GONE
                    } else logo_image.visibility = View.VISIBLE
                }
                1 -> {
                    if (item.isPrint != 1) {
                        tv_shop_name.visibility = View.GONE
                    } else tv_shop_name.visibility = View.VISIBLE
                    tv_shop_name.text = printModel?.tenantName
                }
                2 -> {
                    if (item.isPrint != 1) {
                        tv_tenant_name.visibility = View.GONE
                    } else tv_tenant_name.visibility = View.VISIBLE
                    // The tenant line reads printContent from the printArr entry whose index
                    // equals this item's printPropType, which is index 2.
                    tv_tenant_name.text = purchaseOrderTemp?.printArr?.get(item.printPropType!!)?.printContent
                }
                3 -> {
                    if (item.isPrint != 1) {
                        tv_date.visibility = View.GONE
                    } else tv_date.visibility = View.VISIBLE
                    tv_date.text = "日期：${purchaseOrderDetail?.createTime}"
                }
                4 -> {
                    if (item.isPrint != 1) {
                        tv_shop.visibility = View.GONE
                    } else tv_shop.visibility = View.VISIBLE
                    tv_shop.text = "门店：${printModel?.storeName}"
                }
                5 -> {
                    if (item.isPrint != 1) {
                        tv_order_no.visibility = View.GONE
                    } else tv_order_no.visibility = View.VISIBLE
                    tv_order_no.text = "单号：${purchaseOrderDetail?.orderCode}"
                }
                6 -> {
                    if (item.isPrint != 1) {
                        tv_operator.visibility = View.GONE
                    } else tv_operator.visibility = View.VISIBLE
                    // An isNameOrNum other than 1, including null, shows the fixed text; only 1
                    // shows the order's createUserName.
                    if (item.isNameOrNum != 1) {
                        tv_operator.text = "制单人：001"
                    } else tv_operator.text = "制单人：${purchaseOrderDetail?.createUserName}"
                }
                7 -> {
                    if (item.isPrint != 1) {
                        tv_client.visibility = View.GONE
                    } else tv_client.visibility = View.VISIBLE
                    tv_client.text = "供应商：${purchaseOrderDetail?.supplierName}"
                }
                8 -> {
                    if (item.isPrint != 1) {
                        tv_product.visibility = View.GONE
                    } else tv_product.visibility = View.VISIBLE
                }
                9 -> {
                    if (item.isPrint != 1) {
                        tv_payway.visibility = View.GONE
                    } else tv_payway.visibility = View.VISIBLE
                }
                10 -> {
                    if (item.isPrint != 1) {
                        tv_split.visibility = View.GONE
                    } else tv_split.visibility = View.VISIBLE
                }
                11 -> {
                    if (item.isPrint != 1) {
                        tv_remark_title.visibility = View.GONE
                    } else tv_remark_title.visibility = View.VISIBLE
                }
                12 -> {
                    if (item.isPrint != 1) {
                        tv_remark.visibility = View.GONE
                    } else tv_remark.visibility = View.VISIBLE
                }
                13 -> {
                    if (item.isPrint != 1) {
                        tv_throughput.visibility = View.GONE
                    } else tv_throughput.visibility = View.VISIBLE
                }
                14 -> {
                    if (item.isPrint != 1) {
                        ll_count_items.visibility = View.GONE
                    } else ll_count_items.visibility = View.VISIBLE
                    // Quantity and total are filled even when the row is hidden. The total
                    // defaults to 0.0 and is formatted to two decimals, so 12.5 shows as ￥12.50
                    // and a missing amount shows as ￥0.00.
                    tv_count.text = "${purchaseOrderDetail?.orderSkuQty}"
                    tv_total_price.text = "￥${String.format("%.2f", purchaseOrderDetail?.orderTransactionMoney ?: 0.0)}"
                }
                15 -> {
                    if (item.isPrint != 1) {
                        ll_detail.visibility = View.GONE
                    } else ll_detail.visibility = View.VISIBLE
                }
                16 -> {
                    if (item.isPrint != 1) {
                        tv_order_remark.visibility = View.GONE
                    } else tv_order_remark.visibility = View.VISIBLE
                    // A null remark becomes an empty string, so the line shows only its label.
                    tv_order_remark.text = "订单备注：${purchaseOrderDetail?.remark ?: ""}"
                }
                17 -> {
                    if (item.isPrint != 1) {
                        tv_print_time.visibility = View.GONE
                    } else tv_print_time.visibility = View.VISIBLE
                    // The print time is taken when bindPrintItems runs, not when the print button
                    // is pressed.
                    tv_print_time.text = "打印时间：${getCurrentDateTime()}"
                }
                18 -> {
                    if (item.isPrint != 1) {
                        tv_contact.visibility = View.GONE
                    } else {
                        tv_contact.visibility = View.VISIBLE
                    }
                    // The contact text comes from the printArr entry at index 18, not from the
                    // item being iterated.
                    tv_contact.text = purchaseOrderTemp?.printArr?.get(18)?.printContent
                }
                19 -> {
                    //二维码1
                    if (item.isPrint != 1) {
                        ll_qr.visibility = View.GONE
                    } else ll_qr.visibility = View.VISIBLE
                    // The first QR block reads its settings from the printArr entry at index 19.
                    var qrCode = purchaseOrderTemp?.printArr?.get(19).let {
                        it
                    }
                    // When printContentType is 5 the QR encodes the template's printContent; for
                    // any other type it encodes the order code. Both QR blocks use a size of 80dp
                    // converted to pixels.
                    iv_qr_code.setImageBitmap(
                        BarcodeGenerator.instance.tryEncodeQrCode(
                            if (qrCode?.printContentType == 5) qrCode?.printContent else purchaseOrderDetail?.orderCode,
                            DensityUtil.instance.dp2px(this, 80F)
                        )
                    )
                    tv_qr_code.text = qrCode?.qrCodeDesc
                }
                20 -> {
                    //二维码2
                    if (item.isPrint != 1) {
                        ll_qr_another.visibility = View.GONE
                    } else ll_qr_another.visibility = View.VISIBLE
                    // The second QR block repeats the same logic using the printArr entry at index
                    // 20 and its own image and caption views.
                    var qrCode = purchaseOrderTemp?.printArr?.get(20).let {
                        it
                    }
                    iv_qr_code_another.setImageBitmap(
                        BarcodeGenerator.instance.tryEncodeQrCode(
                            if (qrCode?.printContentType == 5) qrCode?.printContent else purchaseOrderDetail?.orderCode,
                            DensityUtil.instance.dp2px(this, 80F)
                        )
                    )
                    tv_qr_code_another.text = qrCode?.qrCodeDesc
                }
            }
        }
    }

    /**
     * Gives the four fixed LinearLayout sections the same divider height as the goods list,
     * computed from lineSpacing times 8 with a default of 1.
     */
    fun applyDividers() {
        val drawable = createDividerDrawable(this, (purchaseOrderTemp?.lineSpacing ?: 1) * 8)

        ll_titles.setDividerDrawable(drawable)
        ll_remarks.setDividerDrawable(drawable)
        ll_qr_layout.setDividerDrawable(drawable)
        ll_count_td.setDividerDrawable(drawable)
    }
}
