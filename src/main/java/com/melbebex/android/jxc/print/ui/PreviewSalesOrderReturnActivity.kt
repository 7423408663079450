/*
 * Shows a print preview of a sales return receipt and sends the laid-out view to a connected
 * printer. initData reads the print model, template entry and template from the launching intent,
 * wires the print button, then calls bindPrintItems. bindPrintItems fills the goods list, font
 * size and dividers, loads the logo, and walks the template's print items to set each section's
 * visibility and text. Printing captures whatever the views already show, so it relies on that
 * binding having run first; before capturing, it resizes the print layout by detected printer
 * model.
 */
package com.melbebex.android.jxc.print.ui

import android.annotation.SuppressLint
import android.graphics.Bitmap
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
import com.melbebex.android.jxc.bean.print.SalesOrderReturnTemp
import com.melbebex.android.jxc.bean.sales.SalesReturnOrderDetail
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.android.jxc.common.createDividerDrawable
import com.melbebex.android.jxc.common.getCurrentDateTime
import com.melbebex.android.jxc.common.setLayoutFontSize
import com.melbebex.android.jxc.common.showPrinterNotConnectedDialog
import com.melbebex.android.jxc.common.printer.JCPrinterManager
import com.melbebex.android.jxc.common.printer.measureAndLayout
import com.melbebex.android.jxc.common.printer.printOrderView
import com.melbebex.android.jxc.print.adapter.SalesReturnOrderTempAdapter
import kotlinx.android.synthetic.main.activity_preview_sales_order_return.*
import util.DensityUtil

/**
 * Uses no presenter and no load-state view; all state lives in the four nullable fields below, set
 * once in initData.
 */
class PreviewSalesOrderReturnActivity : BaseActivity<BasePresenter>() {
    /**
     * Print settings from the "bean" extra; supplies the logo path, tenant name and store name.
     */
    private var printModel: PrintModelBean? = null
    /**
     * Template list entry read from the "item" extra.
     */
    private var printTemplate: PrintTemplateListItem? = null
    /**
     * Template from the "temp" extra; its lineSpacing, font and printArr decide which sections
     * show and how they are spaced.
     */
    private var orderTemp: SalesOrderReturnTemp? = null
    /**
     * Taken from the template's salesOrderInfo rather than from its own extra, so it is null
     * whenever orderTemp is null.
     */
    private var orderDetail: SalesReturnOrderDetail? = null

    /**
     * Returning null means this screen has no presenter layer.
     */
    override fun createPresenter(): BasePresenter? = null

    override fun getLayoutId(): Int = R.layout.activity_preview_sales_order_return

    /**
     * Null means no load-state wrapper, so there is nothing for onRetry2 to retry.
     */
    override fun getLoadSirView(): View? {
        return null
    }

    override fun onRetry2() {
    }

    /**
     * The fields must be assigned before bindPrintItems runs, because every binding reads them.
     */
    override fun initData(bundle: Bundle?) {
        titleView?.text = "销售退货单小票预览"
        printModel = intent.getParcelableExtra("bean")
        printTemplate = intent.getParcelableExtra("item")
        orderTemp = intent.getParcelableExtra("temp")
        orderDetail = orderTemp?.salesOrderInfo
        // When no printer is connected, only a dialog is shown; no resizing or printing happens.
        print_button.clickWithTrigger {
            if (!JCPrinterManager.isConnected()) {
                showPrinterNotConnectedDialog()
                return@clickWithTrigger
            }
            // 这些机型使用较窄的打印宽度
            print_layout.layoutParams.width = (if ((PrinterModelDetector.detectPrinterModel() == "B21") || (PrinterModelDetector.detectPrinterModel() == "B50")
                || (PrinterModelDetector.detectPrinterModel() == "B50W") || (PrinterModelDetector.detectPrinterModel() == "B11"))
                680 else 720)

            // The width above is already set here, so the scroll container is measured and laid
            // out at the width the printer will use. B21, B50, B50W and B11 get 680; every other
            // model gets 720.
            measureAndLayout(nest_scroll)
            // The cast requires nest_scroll to sit in a RelativeLayout; any other parent would
            // throw ClassCastException.
            val params = nest_scroll.layoutParams as RelativeLayout.LayoutParams
            params.addRule(RelativeLayout.CENTER_HORIZONTAL)
            // The params are assigned back so that the CENTER_HORIZONTAL rule actually takes
            // effect.
            nest_scroll.layoutParams = params
            // Prints the content that bindPrintItems filled in; pressing print does not bind
            // anything again.
            printOrderView(print_layout)
        }
        // Binding runs once when the screen is created, so the printed receipt reflects the data
        // present at that moment.
        bindPrintItems()
    }

    @SuppressLint("SetTextI18n")
    fun bindPrintItems() {
        rv_salesReturnOrderTemp.layoutManager = LinearLayoutManager(this)
        val decoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        // Row gap is lineSpacing times 8, with 1 as the default; for example, lineSpacing 2 passes
        // 16 and a missing value passes 8.
        decoration.setDrawable(this.createDividerDrawable((orderTemp?.lineSpacing ?: 1) * 8))
        rv_salesReturnOrderTemp.addItemDecoration(decoration)
        // The adapter receives the whole template; goods are added afterwards, and a null goods
        // list is passed through as null.
        val mAdapter = SalesReturnOrderTempAdapter(this, orderTemp)
        rv_salesReturnOrderTemp.adapter = mAdapter
        mAdapter.addGoods(orderDetail?.purchaseOrderViewGoodsVO?.toMutableList())
        // Font size falls back to 14 when the template or its font is null.
        print_layout.setLayoutFontSize(orderTemp?.font ?: 14)
        // Section dividers use the same lineSpacing formula, so the gaps between sections match
        // the gaps between goods rows.
        applyDividers()
        val baseUrl = "https://oss.example"
        // The logo path from the print model is appended to a fixed base. On failure, the bundled
        // logo resource is shown instead.
        ImageLoader.loadImage(logo_image, "$baseUrl${printModel?.logoUrl}", object : ImageLoadListener {
            override fun onLoadSuccess(bitmap: Bitmap?, fromCache: Boolean) {
                logo_image.setImageBitmap(bitmap)
            }

            override fun onLoadFailed(e: GlideException?, fromCache: Boolean) {
                logo_image.setImageResource(R.mipmap.logo)
            }

        })
        // Each item's printPropType picks one section. isPrint equal to 1 shows it, and any other
        // value, including null, hides it. Items with a null or unmatched type change nothing.
        orderTemp?.printArr?.forEach { item ->
            // 根据打印项调整金额标签的对齐方式
            val isHaveDiscount = item?.printPropType == 12
            if (isHaveDiscount) {
                if (item?.isPrint == 1) {
                    if (orderTemp?.printArr?.get(13)?.isPrint == 0) {
                        tv_tag_amount_salesReturnOrderTemp.gravity = Gravity.END
                    }
                }
            } else {
                // The total tag is end-aligned whenever a type 13 item is printed.
                if (item?.printPropType == 13) {
                    if (item.isPrint == 1) {
                        tv_tag_totalAmount_salesReturnOrderTemp.gravity = Gravity.END
                    }
                }
            }
            when (item?.printPropType) {
                // LOGO
                0 -> {
                    if (item.isPrint != 1) {
                        logo_image.visibility = View.GONE
                    } else {
                        logo_image.visibility = View.VISIBLE
                    }
                }
                // 店铺
                1 -> {
                    if (item.isPrint != 1) {
                        tv_tenant_salesReturnOrderTemp.visibility = View.GONE
                    } else {
                        tv_tenant_salesReturnOrderTemp.visibility = View.VISIBLE
                    }
                    // Text is set even when the view is hidden, so toggling visibility later would
                    // show current data.
                    tv_tenant_salesReturnOrderTemp.text = printModel?.tenantName
                }
                // 自定义
                2 -> {
                    if (item.isPrint != 1) {
                        tv_desc_salesReturnOrderTemp.visibility = View.GONE
                    } else {
                        tv_desc_salesReturnOrderTemp.visibility = View.VISIBLE
                    }

                    // Looks up printArr by the index equal to the type, here 2. This, like the
                    // lookups at 13, 18, 19 and 20, assumes list position matches type; a shorter
                    // list throws IndexOutOfBoundsException.
                    tv_desc_salesReturnOrderTemp.text =
                        orderTemp?.printArr?.get(item.printPropType!!)?.printContent
                }
                // 日期时间
                3 -> {
                    if (item.isPrint != 1) {
                        tv_tag_date_salesReturnOrderTemp.visibility = View.GONE
                    } else {
                        tv_tag_date_salesReturnOrderTemp.visibility = View.VISIBLE
                    }
                    // createTime is shown exactly as stored, with no formatting.
                    tv_tag_date_salesReturnOrderTemp.text = "日期：${orderDetail?.createTime}"
                }
                // 门店
                4 -> {
                    if (item.isPrint != 1) {
                        tv_tag_store_salesReturnOrderTemp.visibility = View.GONE
                    } else {
                        tv_tag_store_salesReturnOrderTemp.visibility = View.VISIBLE
                    }
                    tv_tag_store_salesReturnOrderTemp.text = "门店：${printModel?.storeName.toString()}"
                }
                // 单号
                5 -> {
                    if (item.isPrint != 1) {
                        tv_tag_orderNo_salesReturnOrderTemp.visibility = View.GONE
                    } else {
                        tv_tag_orderNo_salesReturnOrderTemp.visibility = View.VISIBLE
                    }
                    tv_tag_orderNo_salesReturnOrderTemp.text = "单号：${orderDetail?.orderCode}"
                }
                // 销售员
                6 -> {
                    if (item.isPrint != 1) {
                        tv_tag_creator_salesReturnOrderTemp.visibility = View.GONE
                    } else {
                        tv_tag_creator_salesReturnOrderTemp.visibility = View.VISIBLE
                    }
                    // isNameOrNum equal to 1 shows the order's name; any other value shows the
                    // fixed text "001".
                    if (item.isNameOrNum == 1) {
                        tv_tag_creator_salesReturnOrderTemp.text = "销售员：${orderDetail?.cashierName}"
                    } else {
                        tv_tag_creator_salesReturnOrderTemp.text = "销售员：001"
                    }
                }
                // 制单员
                7 -> {
                    if (item.isPrint != 1) {
                        tv_tag_salesman_salesReturnOrderTemp.visibility = View.GONE
                    } else {
                        tv_tag_salesman_salesReturnOrderTemp.visibility = View.VISIBLE
                    }
                    // Same choice between a name and the fixed "001" as in the branch above, but
                    // using createUserName.
                    if (item.isNameOrNum == 1) {
                        tv_tag_salesman_salesReturnOrderTemp.text = "制单员：${orderDetail?.createUserName}"
                    } else {
                        tv_tag_salesman_salesReturnOrderTemp.text = "制单员：001"
                    }
                }
                // Types 8 to 13 only toggle column header visibility and set no text.
                8 -> {
                    if (item.isPrint != 1) {
                        tv_tag_itemTitle_salesReturnOrderTemp.visibility = View.GONE
                    } else {
                        tv_tag_itemTitle_salesReturnOrderTemp.visibility = View.VISIBLE
                    }
                }
                9 -> {
                    if (item.isPrint != 1) {
                        tv_tag_standardTitle_salesReturnOrderTemp.visibility = View.GONE
                    } else {
                        tv_tag_standardTitle_salesReturnOrderTemp.visibility = View.VISIBLE
                    }
                }
                10 -> {
                    if (item.isPrint != 1) {
                        tv_tag_priceTitle_salesReturnOrderTemp.visibility = View.GONE
                    } else {
                        tv_tag_priceTitle_salesReturnOrderTemp.visibility = View.VISIBLE
                    }
                }
                11 -> {
                    if (item.isPrint != 1) {
                        tv_tag_numTitle_salesReturnOrderTemp.visibility = View.GONE
                    } else {
                        tv_tag_numTitle_salesReturnOrderTemp.visibility = View.VISIBLE
                    }
                }
                12 -> {
                    if (item.isPrint != 1) {
                        tv_tag_amount_salesReturnOrderTemp.visibility = View.GONE
                    } else {
                        tv_tag_amount_salesReturnOrderTemp.visibility = View.VISIBLE
                    }
                }
                13 -> {
                    if (item.isPrint != 1) {
                        tv_tag_totalAmount_salesReturnOrderTemp.visibility = View.GONE
                    } else {
                        tv_tag_totalAmount_salesReturnOrderTemp.visibility = View.VISIBLE
                    }
                }
                // 数量与金额统计
                14 -> {
                    if (item.isPrint != 1) {
                        ll_staticsInfo_salesReturnOrderTemp.visibility = View.GONE
                    } else {
                        ll_staticsInfo_salesReturnOrderTemp.visibility = View.VISIBLE
                    }
                    // Quantity is shown raw. The amount is formatted to two decimals with 0.0 as
                    // the default; for example, 12.5 becomes "￥12.50".
                    tv_amount_value_salesReturnOrderTemp.text = "${orderDetail?.orderSkuQty}"
                    tv_total_amount_value_salesReturnOrderTemp.text = "￥${String.format(
                        "%.2f",
                        orderDetail?.orderTransactionMoney ?: 0.0
                    )}"
                }
                // Type 15 toggles the container that holds both code blocks.
                15 -> {
                    if (item.isPrint != 1) {
                        ll_codes_salesReturnOrderTemp.visibility = View.GONE
                    } else {
                        ll_codes_salesReturnOrderTemp.visibility = View.VISIBLE
                    }
                }
                // 备注
                16 -> {
                    if (item.isPrint != 1) {
                        tv_tag_remark_salesReturnOrderTemp.visibility = View.GONE
                    } else {
                        tv_tag_remark_salesReturnOrderTemp.visibility = View.VISIBLE
                    }
                    // A null remark leaves only the label text.
                    tv_tag_remark_salesReturnOrderTemp.text = "订单备注：${orderDetail?.remark ?: ""}"
                }
                // 打印时间
                17 -> {
                    if (item.isPrint != 1) {
                        tv_tag_printTime_salesReturnOrderTemp.visibility = View.GONE
                    } else {
                        tv_tag_printTime_salesReturnOrderTemp.visibility = View.VISIBLE
                    }
                    // Print time is taken when binding runs, not when print is pressed, so a later
                    // print keeps the earlier time.
                    tv_tag_printTime_salesReturnOrderTemp.text = "打印时间：${getCurrentDateTime()}"
                }
                18 -> {
                    if (item.isPrint != 1) {
                        tv_tag_website_salesReturnOrderTemp.visibility = View.GONE
                    } else {
                        tv_tag_website_salesReturnOrderTemp.visibility = View.VISIBLE
                    }
                    // Website text comes straight from the entry at index 18.
                    tv_tag_website_salesReturnOrderTemp.text = orderTemp?.printArr?.get(18)?.printContent
                }
                19 -> {
                    if (item.isPrint != 1) {
                        ll_firstCode_salesReturnOrderTemp.visibility = View.GONE
                    } else {
                        ll_firstCode_salesReturnOrderTemp.visibility = View.VISIBLE
                    }
                    // 内容类型为 5 时使用自定义内容，否则使用单号
                    val data = if (orderTemp?.printArr?.get(19)?.printContentType == 5) {
                        orderTemp?.printArr?.get(19)?.printContent
                    } else {
                        orderDetail?.orderCode
                    }
                    // The code is encoded at 80dp converted to pixels for this screen's density.
                    iv_barCode_salesReturnOrderTemp.setImageBitmap(
                        BarcodeGenerator.tryEncodeQrCode(
                            data,
                            DensityUtil.dpToPx(this, 80f)
                        )
                    )
                    tv_desc_qrCode_salesReturnOrderTemp.text = orderTemp?.printArr?.get(19)?.qrCodeDesc
                }
                // Same content rule and size as type 19, but drawn into the other image view with
                // its own description.
                20 -> {
                    if (item.isPrint != 1) {
                        ll_barCode_salesReturnOrderTemp.visibility = View.GONE
                    } else {
                        ll_barCode_salesReturnOrderTemp.visibility = View.VISIBLE
                    }
                    // 内容类型为 5 时使用自定义内容，否则使用单号
                    val data = if (orderTemp?.printArr?.get(20)?.printContentType == 5) {
                        orderTemp?.printArr?.get(20)?.printContent
                    } else {
                        orderDetail?.orderCode
                    }
                    iv_qrCode_salesReturnOrderTemp.setImageBitmap(
                        BarcodeGenerator.tryEncodeQrCode(
                            data,
                            DensityUtil.dpToPx(this, 80f)
                        )
                    )
                    tv_desc_barCode_salesReturnOrderTemp.text = orderTemp?.printArr?.get(20)?.qrCodeDesc
                }
            }
        }
    }

    /**
     * One drawable instance is shared by all four section layouts. Its height is lineSpacing times
     * 8, giving 8 when the template or spacing is null.
     */
    fun applyDividers() {
        val drawable = this.createDividerDrawable((orderTemp?.lineSpacing ?: 1) * 8)
        ll_header_salesReturnOrderTemp.dividerDrawable = drawable
        ll_body_salesReturnOrderTemp.dividerDrawable = drawable
        ll_qrCode_salesReturnOrderTemp.dividerDrawable = drawable
        ll_footer_salesReturnOrderTemp.dividerDrawable = drawable
    }
}
