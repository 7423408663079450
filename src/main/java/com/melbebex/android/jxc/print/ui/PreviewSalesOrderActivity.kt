/*
 * Builds an on-screen preview of a sales-order receipt and sends that same view to a connected
 * label printer when the print button is tapped. The print model, a template list item and a
 * template carrying the order detail arrive as Parcelable intent extras in initData.
 * initRecycleView then fills the goods list, applies font size and row spacing, and loads the
 * logo. It walks the template's printArr to show, hide, fill and align each receipt section by its
 * printPropType code. Printing reuses the laid-out preview: it resizes the print container to a
 * printer-dependent width, re-lays it out and renders it.
 */
package com.melbebex.android.jxc.print.ui

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.engine.GlideException
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.print.PrintModelBean
import com.melbebex.android.jxc.bean.print.PrintTemplateListItem
import com.melbebex.android.jxc.bean.print.SalesOrderTemp
import com.melbebex.android.jxc.bean.sales.SalesOrderDetail
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.android.jxc.common.createDividerDrawable
import com.melbebex.android.jxc.common.getCurrentDateTime
import com.melbebex.android.jxc.common.printer.JCPrinterManager
import com.melbebex.android.jxc.common.printer.measureAndLayout
import com.melbebex.android.jxc.common.printer.printView
import com.melbebex.android.jxc.common.setAllTextSize
import com.melbebex.android.jxc.common.showConnectPrinterDialog
import com.melbebex.android.jxc.print.adapter.SalesOrderTempAdapter2
import base.BaseActivity
import base.BasePresenter
import res.ViewIds
import app.glide.ImageLoadListener
import app.glide.ImageLoader
import app.barcode.BarcodeGenerator
import device.PrinterModelDetector
import util.DensityUtil
import util.MoneyUtil

/**
 * Uses no presenter and no load-state view; all work happens in initData and the helpers it calls,
 * on the main thread.
 */
class PreviewSalesOrderActivity : BaseActivity<BasePresenter>() {

    /**
     * Supplies the tenant name, store name and logo path; it is only read, never written after
     * initData.
     */
    private var printModel: PrintModelBean? = null
    /**
     * Read from the intent but not used anywhere else in this activity.
     */
    private var printTemplateItem: PrintTemplateListItem? = null
    /**
     * Template settings: line spacing, font size and the printArr list of per-section print flags,
     * contents and QR options.
     */
    private var salesOrderTemp: SalesOrderTemp? = null
    /**
     * Taken from salesOrderTemp rather than from its own extra, so it is null whenever the
     * template is missing.
     */
    private var salesOrderDetail: SalesOrderDetail? = null


    override fun getLayoutId(): Int {
        return R.layout.activity_preview_sales_order
    }

    override fun createPresenter(): BasePresenter? {
        return null
    }

    /**
     * Runs before initRecycleView so the fields it fills are set when the views are populated.
     */
    override fun initData(bundle: Bundle?) {
        getTitleView()?.text = "销售单小票预览"
        // A missing extra leaves the field null; every later read uses safe calls and defaults, so
        // the preview still builds with empty or fallback values.
        printModel = intent.getParcelableExtra("bean")
        printTemplateItem = intent.getParcelableExtra("item")
        salesOrderTemp = intent.getParcelableExtra("temp")
        salesOrderDetail = salesOrderTemp?.salesOrderInfo

        val btnPrintDraft = findViewById<AppCompatButton>(ViewIds.print_button)
        // clickWithTrigger wraps the click listener; the preview is only resized and printed while
        // JCPrinterManager reports a connection.
        btnPrintDraft.clickWithTrigger {
            if (JCPrinterManager.isConnected()) {
                // These printer models use a narrower print width
                findViewById<LinearLayout>(ViewIds.print_layout).layoutParams.width =
                    if (PrinterModelDetector.detectPrinterModel() == "B21"
                        || PrinterModelDetector.detectPrinterModel() == "B50"
                        || PrinterModelDetector.detectPrinterModel() == "B50W"
                        || PrinterModelDetector.detectPrinterModel() == "B11"
                    ) {
                        // The container width is set in pixels: the four listed models get 680,
                        // and any other or unrecognised model falls through to 720.
                        680
                    } else {
                        720
                    }
                // The new width only takes effect once the scroll view is measured and laid out
                // again, so this must run before printView captures print_layout.
                findViewById<NestedScrollView>(ViewIds.nest_scroll).measureAndLayout()
                val params =
                    findViewById<NestedScrollView>(ViewIds.nest_scroll).layoutParams as RelativeLayout.LayoutParams
                // Assumes the scroll view sits in a RelativeLayout; the cast fails at runtime if
                // the layout file changes its parent type.
                params.addRule(RelativeLayout.CENTER_HORIZONTAL)
                findViewById<NestedScrollView>(ViewIds.nest_scroll).layoutParams = params
                findViewById<LinearLayout>(ViewIds.print_layout).printView()
            } else {
                // With no printer connected nothing is resized and the user is offered the
                // connection dialog instead.
                showConnectPrinterDialog(this)
            }
        }

        initRecycleView()
    }

    @SuppressLint("SetTextI18n")
    fun initRecycleView() {
        with(findViewById<RecyclerView>(ViewIds.goods_recycler_view)) {
            layoutManager = LinearLayoutManager(this@PreviewSalesOrderActivity)
            val dividerItemDecoration =
                DividerItemDecoration(this@PreviewSalesOrderActivity, DividerItemDecoration.VERTICAL)
            // Row gap between goods rows is 8 times the template lineSpacing, for example
            // lineSpacing 2 gives 16; a missing template or spacing value counts as 1, giving 8.
            dividerItemDecoration.setDrawable(
                createDividerDrawable(
                    this@PreviewSalesOrderActivity,
                    8 * (salesOrderTemp?.lineSpacing ?: 1)
                )
            )
            addItemDecoration(dividerItemDecoration)
            // The adapter receives the whole template, which it can use to choose which goods
            // columns to render.
            val orderAdapter = SalesOrderTempAdapter2(this@PreviewSalesOrderActivity,salesOrderTemp)
            adapter = orderAdapter
            // Passes null when the order detail or its goods list is missing; how an empty or null
            // list is shown is up to the adapter.
            orderAdapter.addGoodsList(salesOrderDetail?.purchaseOrderViewGoodsVO?.toMutableList())
        }
        // Applies one text size to every text inside the print container, defaulting to 14 when
        // the template gives no font.
        findViewById<LinearLayout>(ViewIds.print_layout)
            .setAllTextSize(salesOrderTemp?.font ?: 14)
        // Uses the same 8-times-lineSpacing rule as the goods list so summary rows and goods rows
        // are spaced alike.
        initRowSpacing()

        // The logo path from the print model is appended to a fixed base address; a null path
        // still produces a request, which would fail and show the bundled logo.
        ImageLoader.load(findViewById(ViewIds.logo_image), "https://files.example" + printModel?.logoUrl,
            object : ImageLoadListener {
                // Sets the bitmap by hand because the listener receives it rather than the view
                // being filled automatically.
                override fun onResourceReady(bitmap: Bitmap?, isFirstResource: Boolean) {
                    findViewById<ImageView>(ViewIds.logo_image).setImageBitmap(bitmap)
                }

                // Any load failure falls back to the bundled mipmap logo, so the logo slot is
                // never left blank on error.
                override fun onLoadFailed(e: GlideException?, isFirstResource: Boolean) {
                    findViewById<ImageView>(ViewIds.logo_image).setImageResource(R.mipmap.logo)
                }
            })

        // Each printArr entry drives one receipt section, chosen by printPropType; entries are
        // handled in list order and a null entry matches no branch.
        salesOrderTemp?.printArr?.forEach {
            // Right-align a goods header column when the columns after it are hidden
            if (it?.printPropType == 12 && it.isPrint == 1) {
                val printProp13 = salesOrderTemp?.printArr?.get(13)
                if (printProp13?.isPrint == 0 && salesOrderTemp?.printArr?.get(14)?.isPrint == 0) {
                    findViewById<TextView>(ViewIds.header_fifth_text).gravity = Gravity.END
                }
            } else if (it?.printPropType == 13 && it.isPrint == 1) {
                val printProp14 = salesOrderTemp?.printArr?.get(14)
                if (printProp14?.isPrint == 0) {
                    findViewById<TextView>(ViewIds.header_sixth_text).gravity = Gravity.END
                }
            } else if (it?.printPropType == 14 && it.isPrint == 1) {
                findViewById<TextView>(ViewIds.header_seventh_text).gravity = Gravity.END
            }
            // In every branch below, any isPrint other than 1, including 0 or null, hides the
            // section; text is still filled even when the section is hidden.
            when (it?.printPropType) {
                0 -> {
                    if (it.isPrint != 1) {
                        findViewById<ImageView>(ViewIds.logo_image).visibility = View.GONE
                    } else {
                        findViewById<ImageView>(ViewIds.logo_image).visibility = View.VISIBLE
                    }
                }
                1 -> {
                    if (it.isPrint != 1) {
                        findViewById<TextView>(ViewIds.tenant_name_text).visibility = View.GONE
                    } else {
                        findViewById<TextView>(ViewIds.tenant_name_text).visibility = View.VISIBLE
                    }
                    findViewById<TextView>(ViewIds.tenant_name_text).text = printModel?.tenantName
                }
                2 -> {
                    if (it.isPrint != 1) {
                        findViewById<TextView>(ViewIds.custom_content_text).visibility = View.GONE
                    } else {
                        findViewById<TextView>(ViewIds.custom_content_text).visibility = View.VISIBLE
                    }
                    // Looks the entry up again by its own type code as an index, relying on
                    // printArr being ordered so that position equals printPropType.
                    val salesOrderTempItem = salesOrderTemp?.printArr?.get(it.printPropType)
                    findViewById<TextView>(ViewIds.custom_content_text).text =
                        salesOrderTempItem?.printContent
                }
                3 -> {
                    if (it.isPrint != 1) {
                        findViewById<TextView>(ViewIds.date_text).visibility = View.GONE
                    } else {
                        findViewById<TextView>(ViewIds.date_text).visibility = View.VISIBLE
                    }
                    // createTime is inserted as received, without reformatting; a missing detail
                    // yields the text null after the label.
                    findViewById<TextView>(ViewIds.date_text).text =
                        "日期：${salesOrderDetail?.createTime}"
                }
                4 -> {
                    if (it.isPrint != 1) {
                        findViewById<TextView>(ViewIds.store_text).visibility = View.GONE
                    } else {
                        findViewById<TextView>(ViewIds.store_text).visibility = View.VISIBLE
                    }
                    findViewById<TextView>(ViewIds.store_text).text =
                        "门店：${printModel?.storeName}"
                }
                5 -> {
                    if (it.isPrint != 1) {
                        findViewById<TextView>(ViewIds.order_code_text).visibility = View.GONE
                    } else {
                        findViewById<TextView>(ViewIds.order_code_text).visibility = View.VISIBLE
                    }
                    findViewById<TextView>(ViewIds.order_code_text).text =
                        "单号：${salesOrderDetail?.orderCode}"
                }
                6 -> {
                    if (it.isPrint != 1) {
                        findViewById<TextView>(ViewIds.salesperson_text).visibility = View.GONE
                    } else {
                        findViewById<TextView>(ViewIds.salesperson_text).visibility = View.VISIBLE
                    }
                    // isNameOrNum 1 shows a name from the order detail; any other value shows a
                    // fixed number in its place.
                    if (it.isNameOrNum == 1) {
                        findViewById<TextView>(ViewIds.salesperson_text).text =
                            "销售员：${salesOrderDetail?.cashierName}"
                    } else {
                        findViewById<TextView>(ViewIds.salesperson_text).text = "销售员：001"
                    }
                }
                7 -> {
                    if (it.isPrint != 1) {
                        findViewById<TextView>(ViewIds.cashier_text).visibility = View.GONE
                    } else {
                        findViewById<TextView>(ViewIds.cashier_text).visibility = View.VISIBLE
                    }
                    if (it.isNameOrNum == 1) {
                        findViewById<TextView>(ViewIds.cashier_text).text =
                            "收银员：${salesOrderDetail?.cashierName}"
                    } else {
                        findViewById<TextView>(ViewIds.cashier_text).text = "收银员：001"
                    }
                }
                8 -> {
                    if (it.isPrint != 1) {
                        findViewById<TextView>(ViewIds.header_first_text).visibility = View.GONE
                    } else {
                        findViewById<TextView>(ViewIds.header_first_text).visibility = View.VISIBLE
                    }
                }
                9 -> {
                    if (it.isPrint != 1) {
                        findViewById<TextView>(ViewIds.header_second_text).visibility = View.GONE
                    } else {
                        findViewById<TextView>(ViewIds.header_second_text).visibility = View.VISIBLE
                    }
                }
                10 -> {
                    if (it.isPrint != 1) {
                        findViewById<TextView>(ViewIds.header_third_text).visibility = View.GONE
                    } else {
                        findViewById<TextView>(ViewIds.header_third_text).visibility = View.VISIBLE
                    }
                }
                11 -> {
                    if (it.isPrint != 1) {
                        findViewById<TextView>(ViewIds.header_fourth_text).visibility = View.GONE
                    } else {
                        findViewById<TextView>(ViewIds.header_fourth_text).visibility = View.VISIBLE
                    }
                }
                12 -> {
                    if (it.isPrint != 1) {
                        findViewById<TextView>(ViewIds.header_fifth_text).visibility = View.GONE
                    } else {
                        findViewById<TextView>(ViewIds.header_fifth_text).visibility = View.VISIBLE
                    }
                }
                13 -> {
                    if (it.isPrint != 1) {
                        findViewById<TextView>(ViewIds.header_sixth_text).visibility = View.GONE
                    } else {
                        findViewById<TextView>(ViewIds.header_sixth_text).visibility = View.VISIBLE
                    }
                }
                14 -> {
                    if (it.isPrint != 1) {
                        findViewById<TextView>(ViewIds.header_seventh_text).visibility = View.GONE
                    } else {
                        findViewById<TextView>(ViewIds.header_seventh_text).visibility = View.VISIBLE
                    }
                }
                15 -> {
                    if (it.isPrint != 1) {
                        findViewById<LinearLayout>(ViewIds.retail_total_layout).visibility = View.GONE
                    } else {
                        findViewById<LinearLayout>(ViewIds.retail_total_layout).visibility = View.VISIBLE
                    }
                    // Sku quantity is converted with toString on a nullable value, so a missing
                    // detail shows the word null.
                    findViewById<TextView>(ViewIds.sku_qty_text).text =
                        salesOrderDetail?.orderSkuQty.toString()
                    findViewById<TextView>(ViewIds.retail_money_text).text =
                        "￥${String.format("%.2f", salesOrderDetail?.orderRetailMoney ?: 0.00)}"
                }

                16 -> {
                    if (it.isPrint != 1) {
                        findViewById<LinearLayout>(ViewIds.discount_layout).visibility = View.GONE
                    } else {
                        findViewById<LinearLayout>(ViewIds.discount_layout).visibility = View.VISIBLE
                    }
                    // Each discount line is prefixed with a minus sign, so a 3.0 goods discount
                    // shows -￥3.00.
                    findViewById<TextView>(ViewIds.goods_discount_text).text =
                        "-￥${String.format("%.2f", salesOrderDetail?.goodsPreferentialMoney ?: 0.00)}"
                    // The total discount is computed here from retail and transaction money
                    // through MoneyUtil.difference, not read from the order; each missing amount
                    // counts as 0.00.
                    findViewById<TextView>(ViewIds.total_discount_text).text =
                        "-￥${
                            String.format(
                                "%.2f", MoneyUtil.difference(
                                    salesOrderDetail?.orderRetailMoney ?: 0.00,
                                    salesOrderDetail?.orderTransactionMoney ?: 0.00
                                )
                            )
                        }"
                    // orderDiscount is inserted unformatted into the order-discount label, so a
                    // null value shows as null.
                    findViewById<TextView>(ViewIds.order_discount_label_text).text =
                        "订单折扣（${salesOrderDetail?.orderDiscount}折）"
                    findViewById<TextView>(ViewIds.order_discount_money_text).text =
                        "-￥${String.format("%.2f", salesOrderDetail?.orderDiscountMoney ?: 0.00)}"
                    findViewById<TextView>(ViewIds.erase_money_text).text =
                        "-￥${String.format("%.2f", salesOrderDetail?.orderEraseMoney ?: 0.00)}"
                }
                17 -> {
                    if (it.isPrint != 1) {
                        findViewById<LinearLayout>(ViewIds.transaction_layout).visibility = View.GONE
                    } else {
                        findViewById<LinearLayout>(ViewIds.transaction_layout).visibility = View.VISIBLE
                    }
                    findViewById<TextView>(ViewIds.transaction_money_text).text =
                        "￥${
                            String.format(
                                "%.2f",
                                salesOrderDetail?.orderTransactionMoney ?: 0.00
                            )
                        }"
                }
                // Only toggles visibility; the info section's contents are not set in this branch.
                18 -> {
                    if (it.isPrint != 1) {
                        findViewById<LinearLayout>(ViewIds.info_section_layout).visibility = View.GONE
                    } else {
                        findViewById<LinearLayout>(ViewIds.info_section_layout).visibility = View.VISIBLE
                    }
                }
                19 -> {
                    if (it.isPrint != 1) {
                        findViewById<TextView>(ViewIds.remark_text).visibility = View.GONE
                    } else {
                        findViewById<TextView>(ViewIds.remark_text).visibility = View.VISIBLE
                    }
                    findViewById<TextView>(ViewIds.remark_text).text =
                        "订单备注：${salesOrderDetail?.remark ?: ""}"
                }
                20 -> {
                    if (it.isPrint != 1) {
                        findViewById<TextView>(ViewIds.print_time_text).visibility = View.GONE
                    } else {
                        findViewById<TextView>(ViewIds.print_time_text).visibility = View.VISIBLE
                    }
                    // The time is taken when the preview is built, not when the print button is
                    // tapped, so a later print carries the earlier time.
                    findViewById<TextView>(ViewIds.print_time_text).text =
                        "打印时间：${getCurrentDateTime()}"
                }
                21 -> {
                    if (it.isPrint != 1) {
                        findViewById<TextView>(ViewIds.footer_content_text).visibility = View.GONE
                    } else {
                        findViewById<TextView>(ViewIds.footer_content_text).visibility = View.VISIBLE
                    }
                    // Footer text is read from entry 21 by position rather than from the current
                    // entry.
                    findViewById<TextView>(ViewIds.footer_content_text).text =
                        salesOrderTemp?.printArr?.get(21)?.printContent
                }
                22 -> {
                    if (it.isPrint != 1) {
                        findViewById<LinearLayout>(ViewIds.first_qr_layout).visibility = View.GONE
                    } else {
                        findViewById<LinearLayout>(ViewIds.first_qr_layout).visibility = View.VISIBLE
                    }
                    val salesOrderTempItem = salesOrderTemp?.printArr?.get(22)
                    // When the entry's printContentType is 5 the QR encodes its custom
                    // printContent; otherwise it encodes the order code. The image size is 80dp
                    // converted to pixels for this screen's density.
                    findViewById<ImageView>(ViewIds.first_qr_image).setImageBitmap(
                        BarcodeGenerator.tryEncodeQrCode(
                            if (salesOrderTempItem?.printContentType == 5) salesOrderTempItem.printContent
                            else salesOrderDetail?.orderCode,
                            DensityUtil.dpToPx(this@PreviewSalesOrderActivity, 80f)
                        )
                    )
                    findViewById<TextView>(ViewIds.first_qr_desc_text).text = salesOrderTempItem?.qrCodeDesc
                }
                23 -> {
                    if (it.isPrint != 1) {
                        findViewById<LinearLayout>(ViewIds.second_qr_layout).visibility = View.GONE
                    } else {
                        findViewById<LinearLayout>(ViewIds.second_qr_layout).visibility = View.VISIBLE
                    }
                    val salesOrderTempItem = salesOrderTemp?.printArr?.get(23)
                    // Same rule as the first QR code, read from entry 23, with the result and
                    // description going to the second QR views.
                    findViewById<ImageView>(ViewIds.second_qr_image).setImageBitmap(
                        BarcodeGenerator.tryEncodeQrCode(
                            if (salesOrderTempItem?.printContentType == 5) salesOrderTempItem.printContent
                            else salesOrderDetail?.orderCode,
                            DensityUtil.dpToPx(this@PreviewSalesOrderActivity, 80f)
                        )
                    )
                    findViewById<TextView>(ViewIds.second_qr_desc_text).text = salesOrderTempItem?.qrCodeDesc
                }
            }
        }
    }

    /**
     * Creates one divider drawable and shares it across the five row-group layouts; its height
     * follows the same 8 times lineSpacing rule, with a default of 1.
     */
    fun initRowSpacing() {
        val row = createDividerDrawable(this, 8 * (salesOrderTemp?.lineSpacing ?: 1))
        findViewById<LinearLayout>(ViewIds.row_group_first_layout).dividerDrawable = row

        findViewById<LinearLayout>(ViewIds.row_group_second_layout).dividerDrawable = row

        findViewById<LinearLayout>(ViewIds.discount_layout).dividerDrawable = row

        findViewById<LinearLayout>(ViewIds.row_group_third_layout).dividerDrawable = row

        findViewById<LinearLayout>(ViewIds.row_group_fourth_layout).dividerDrawable = row
    }

    /**
     * Returning null means no load-state wrapper view is used for this screen.
     */
    override fun getLoadSirView(): View? {
        return null
    }

    /**
     * Left empty: nothing here triggers a reload, so there is nothing to retry.
     */
    override fun onRetry2() {
    }
}
