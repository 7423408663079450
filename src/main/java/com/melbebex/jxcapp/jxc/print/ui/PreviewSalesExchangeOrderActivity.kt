/*
 * Builds an on-screen preview of a sales exchange order receipt and sends that same layout to the
 * printer. init reads Parcelable extras from the launching Intent into fields, and initPrintViews
 * then renders the preview. It fills two RecyclerViews (goods sold and goods returned), applies
 * the template's font size and line spacing, loads the logo, and walks the template's printArr
 * entries to show, hide, fill or right-align each receipt view. The template and the order detail
 * taken from it are shared state read by every step, so init must set them before initPrintViews
 * runs. Printing happens only on a print-button click: after a printer readiness check, it
 * resizes, scales and centers the layout, then prints it.
 */
package com.melbebex.jxcapp.jxc.print.ui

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
import com.melbebex.jxc.library.base.BaseActivity
import com.melbebex.jxcapp.jxc.bean.a.SalesExchangeOrderDetail
import com.melbebex.jxcapp.jxc.bean.print.PrintModelBean
import com.melbebex.jxcapp.jxc.bean.print.PrintTemplateListItem
import com.melbebex.jxcapp.jxc.bean.print.SalesExchangeOrderTemp
import com.melbebex.jxcapp.jxc.common.createDividerDrawable
import com.melbebex.jxcapp.jxc.common.applyFontSize
import com.melbebex.jxcapp.jxc.common.currentTime
import com.melbebex.jxcapp.jxc.common.showConnectPrinterDialog
import com.melbebex.jxcapp.jxc.common.setSingleClickListener
import com.melbebex.jxcapp.jxc.common.printer.JCPrinterManager
import com.melbebex.jxcapp.jxc.common.printer.printLayoutContent
import com.melbebex.jxcapp.jxc.common.printer.scaleToPreview
import shared.modules.app.feature.common.printer.PrinterSettings
import shared.modules.app.feature.common.printer.QrCodeUtil
import shared.modules.app.feature.print.adapter.SalesExchangeGoodsAdapter
import shared.modules.app.feature.print.adapter.SalesExchangeReturnAdapter
import shared.modules.library.core.image.BitmapLoadListener
import shared.modules.library.core.image.ImageLoader
import shared.modules.library.core.mvp.BasePresenter
import shared.modules.library.core.util.DensityUtil
import j.q.w

class PreviewSalesExchangeOrderActivity : BaseActivity<BasePresenter>() {
    /**
     * Header data from the "bean" extra: it supplies the logo URL path, the tenant name and the
     * store name.
     */
    private var printModel: PrintModelBean? = null
    /**
     * Print template from the "temp" extra; its printArr flags, font and lineSpacing drive every
     * view. If it is null, the font falls back to 14, the spacing falls back to 1 and the printArr
     * loop has nothing to visit.
     */
    private var salesExchangeOrderTemp: SalesExchangeOrderTemp? = null
    /**
     * Taken from the template's salesOrderInfo rather than from its own extra, so it is always
     * null when the template is null.
     */
    private var salesExchangeOrderDetail: SalesExchangeOrderDetail? = null

    /**
     * No presenter and no loading view are needed, because the screen only renders data already
     * carried in the Intent.
     */
    override fun createPresenter(): BasePresenter? = null

    override fun getLoadingTargetView(): View? = null

    override fun getLayoutId(): Int = R.layout.activity_preview_sales_exchange_order

    /**
     * Nothing to fetch here; all data arrives through the Intent and is read in init.
     */
    override fun initData() {
    }

    override fun init(savedInstanceState: Bundle?) {
        getTitleTextView()?.text = "销售换货单小票预览"
        // The extra's type is inferred from the field's declared type, PrintModelBean.
        printModel = intent.getParcelableExtra("bean")
        val item = intent.getParcelableExtra<PrintTemplateListItem>("item")
        salesExchangeOrderTemp = intent.getParcelableExtra("temp")
        salesExchangeOrderDetail = salesExchangeOrderTemp?.let { it.salesOrderInfo }

        // Must come after the fields above are assigned, since every binding in initPrintViews
        // reads them.
        initPrintViews()
    }

    /**
     * Lays out the whole receipt in three stages: the two item lists, then the template-driven
     * fields, then the print button handler. Text is built by string concatenation with fixed
     * labels, which is why the lint warning is suppressed.
     */
    @SuppressLint("SetTextI18n")
    fun initPrintViews() {
        //销售信息
        findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(this@PreviewSalesExchangeOrderActivity)
            val dividerItemDecoration = DividerItemDecoration(this@PreviewSalesExchangeOrderActivity, DividerItemDecoration.VERTICAL)
            // The row gap is 8 times the template's lineSpacing; for example, lineSpacing 2 gives
            // 16 and a missing value gives 8. The same formula is used for the return list and for
            // setLayoutDividers, so all gaps on the receipt match.
            dividerItemDecoration.setDrawable(createDividerDrawable(this@PreviewSalesExchangeOrderActivity, 8 * (salesExchangeOrderTemp?.lineSpacing ?: 1)))
            this.addItemDecoration(dividerItemDecoration)
            val adapter = SalesExchangeGoodsAdapter(
                    this@PreviewSalesExchangeOrderActivity, salesExchangeOrderTemp
            )
            this.adapter = adapter
            // Sold products come from saleItem.productModel; the adapter also receives the
            // template so that it can apply the same column flags.
            adapter.updateData(salesExchangeOrderDetail?.saleItem?.productModel)
        }
        //退货商品信息
        findViewById<RecyclerView>(R.id.return_recycler).apply {
            layoutManager = LinearLayoutManager(this@PreviewSalesExchangeOrderActivity)
            val dividerItemDecoration = DividerItemDecoration(this@PreviewSalesExchangeOrderActivity, DividerItemDecoration.VERTICAL)
            dividerItemDecoration.setDrawable(createDividerDrawable(this@PreviewSalesExchangeOrderActivity, 8 * (salesExchangeOrderTemp?.lineSpacing ?: 1)))
            this.addItemDecoration(dividerItemDecoration)
            val returnAdapter = SalesExchangeReturnAdapter(
                    this@PreviewSalesExchangeOrderActivity, salesExchangeOrderTemp
            )
            this.adapter = returnAdapter
            // Returned goods come from saleRefundItemList on the order detail itself, not from
            // saleItem.
            returnAdapter.updateData(salesExchangeOrderDetail?.saleRefundItemList)
        }
        findViewById<LinearLayout>(R.id.print_layout).let {
            // Font size is applied to the whole print_layout tree, defaulting to 14 when the
            // template or its font is missing.
            applyFontSize(it, salesExchangeOrderTemp?.font ?: 14)
            // Divider drawables for the static sections are set here, before any section is shown
            // or hidden.
            setLayoutDividers()
            //Logo
            ImageLoader.loadBitmap(findViewById(R.id.logo_image), "https://files.example${printModel?.logoUrl}", object : BitmapLoadListener {
                // On success the downloaded bitmap replaces whatever the ImageView holds; the view
                // is looked up again by id rather than captured.
                override fun onLoadSuccess(bitmap: Bitmap, isFirstResource: Boolean) {
                    findViewById<ImageView>(R.id.logo_image).setImageBitmap(bitmap)
                }

                // Any load failure falls back to the bundled logo mipmap, so the header still
                // shows an image when the logo is visible.
                override fun onLoadFailed(e: GlideException?, isFirstResource: Boolean) {
                    findViewById<ImageView>(R.id.logo_image).setImageResource(R.mipmap.logo)
                }
            })
            // A null template or printArr yields an empty list, so every view keeps its layout
            // defaults.
            for (printArr in salesExchangeOrderTemp?.printArr ?: listOf()) {
                // Null entries are skipped, so they leave their views untouched.
                if (printArr == null) continue
                // right-align the last goods column that is printed
                when (printArr.printPropType) {
                    // Right-aligns a column only if it is printed and the columns after it are
                    // not; the later columns are read from printArr list positions 13 and 14.
                    // Example: if 12 and 13 are printed but 14 is not, case 12 fails because 13 is
                    // printed, and case 13 passes, so num_text is aligned to the end. A null
                    // isPrint is not 0, so it blocks alignment.
                    12 -> {
                        if (printArr.isPrint == 1
                                && salesExchangeOrderTemp?.printArr?.get(13)?.isPrint == 0
                                && salesExchangeOrderTemp?.printArr?.get(14)?.isPrint == 0
                        ) {
                            findViewById<TextView>(R.id.discount_text).gravity = Gravity.END
                        }
                    }
                    13 -> {
                        if (printArr.isPrint == 1
                                && salesExchangeOrderTemp?.printArr?.get(14)?.isPrint == 0) {
                            findViewById<TextView>(R.id.num_text).gravity = Gravity.END
                        }
                    }
                    14 -> {
                        if (printArr.isPrint == 1) findViewById<TextView>(R.id.money_text).gravity = Gravity.END
                    }
                }
                // show or hide each template field by its print flag
                when (printArr.printPropType) {
                    // Each case uses the same rule: only isPrint == 1 makes the view visible, and
                    // 0, null or any other value sets it to GONE, which also removes its space.
                    0 -> {
                        findViewById<ImageView>(R.id.logo_image).visibility = if (printArr.isPrint == 1) View.VISIBLE else View.GONE
                    }
                    1 -> {
                        findViewById<TextView>(R.id.company_name_text).let {
                            it.visibility = if (printArr.isPrint == 1) View.VISIBLE else View.GONE
                            it.text = printModel?.tenantName
                        }
                    }
                    2 -> {
                        findViewById<TextView>(R.id.header_text).let {
                            it.visibility = if (printArr.isPrint == 1) View.VISIBLE else View.GONE
                            // printPropType equals 2 inside this branch, so the !! cannot fail,
                            // and the header text is read from list position 2.
                            it.text = salesExchangeOrderTemp?.printArr?.get(printArr.printPropType!!)?.printContent
                        }
                    }
                    35 -> {
                        findViewById<TextView>(R.id.footer_text).let {
                            it.visibility = if (printArr.isPrint == 1) View.VISIBLE else View.GONE
                            // Footer text is read from the entry at list position 33, while
                            // visibility follows this type-35 entry.
                            it.text = salesExchangeOrderTemp?.printArr?.get(33)?.printContent
                        }
                    }
                    3 -> {
                        findViewById<TextView>(R.id.date_text).let {
                            it.visibility = if (printArr.isPrint == 1) View.VISIBLE else View.GONE
                            // A null createTime is rendered by the string template as the text
                            // "null".
                            it.text = "日期：${salesExchangeOrderDetail?.createTime}"
                        }
                    }
                    30 -> {
                        findViewById<TextView>(R.id.sale_order_num_text).let {
                            it.visibility = if (printArr.isPrint == 1) View.VISIBLE else View.GONE
                            it.text = salesExchangeOrderDetail?.saleItem?.orderNum
                        }
                    }
                    4 -> {
                        findViewById<TextView>(R.id.store_text).let {
                            it.visibility = if (printArr.isPrint == 1) View.VISIBLE else View.GONE
                            it.text = "门店：${printModel?.storeName}"
                        }
                    }
                    5 -> {
                        findViewById<TextView>(R.id.order_num_text).let {
                            it.visibility = if (printArr.isPrint == 1) View.VISIBLE else View.GONE
                            it.text = "单号：${salesExchangeOrderDetail?.orderNum}"
                        }
                    }
                    6 -> {
                        findViewById<TextView>(R.id.seller_text).let {
                            it.visibility = if (printArr.isPrint == 1) View.VISIBLE else View.GONE
                            // Any value other than 1, including null, prints staff numbers; 1
                            // prints names. The mapped list passes through w.d and is then joined
                            // with commas, so two salesmen give two comma-separated values after
                            // the label.
                            if (printArr.isNameOrNum != 1) {
                                it.text = "销售员：${salesExchangeOrderDetail?.salesmanInfo?.map { it?.staffNum }?.let { w.d(it) }?.joinToString(",")}"
                            } else {
                                it.text = "销售员：${salesExchangeOrderDetail?.salesmanInfo?.map { it?.salesmanName }?.let { w.d(it) }?.joinToString(",")}"
                            }
                        }
                    }
                    7 -> {
                        findViewById<TextView>(R.id.crasher_text).let {
                            it.visibility = if (printArr.isPrint == 1) View.VISIBLE else View.GONE
                            // Uses the same name-or-number switch as the salesman line, but reads
                            // the single creator on saleItem.
                            if (printArr.isNameOrNum != 1) {
                                it.text = "制单员：${salesExchangeOrderDetail?.saleItem?.creater?.staffNum}"
                            } else {
                                it.text = "制单员：${salesExchangeOrderDetail?.saleItem?.creater?.createUserName}"
                            }
                        }
                    }
                    // Cases 18 to 24 only toggle the goods table's column headers; the row
                    // contents are handled by the adapters.
                    18 -> {
                        findViewById<TextView>(R.id.goods_name_text).visibility = if (printArr.isPrint == 1) View.VISIBLE else View.GONE
                    }
                    19 -> {
                        findViewById<TextView>(R.id.code_text).visibility = if (printArr.isPrint == 1) View.VISIBLE else View.GONE
                    }
                    20 -> {
                        findViewById<TextView>(R.id.format_text).visibility = if (printArr.isPrint == 1) View.VISIBLE else View.GONE
                    }
                    21 -> {
                        findViewById<TextView>(R.id.price_text).visibility = if (printArr.isPrint == 1) View.VISIBLE else View.GONE
                    }
                    22 -> {
                        findViewById<TextView>(R.id.discount_text).visibility = if (printArr.isPrint == 1) View.VISIBLE else View.GONE
                    }
                    23 -> {
                        findViewById<TextView>(R.id.num_text).visibility = if (printArr.isPrint == 1) View.VISIBLE else View.GONE
                    }
                    24 -> {
                        findViewById<TextView>(R.id.money_text).visibility = if (printArr.isPrint == 1) View.VISIBLE else View.GONE
                    }
                    16 -> {
                        findViewById<TextView>(R.id.return_total_money).visibility = if (printArr.isPrint == 1) View.VISIBLE else View.GONE
                        // Shows the order-level refundTotalMoney, not a sum computed from the
                        // return list.
                        findViewById<TextView>(R.id.return_total_money).text = "¥${salesExchangeOrderDetail?.refundTotalMoney}"
                    }
                    25 -> {
                        findViewById<LinearLayout>(R.id.total_layout).visibility = if (printArr.isPrint == 1) View.VISIBLE else View.GONE
                        // toString on a null num gives the text "null" rather than throwing.
                        findViewById<TextView>(R.id.total_num_text).text = salesExchangeOrderDetail?.saleItem?.num.toString()
                        findViewById<TextView>(R.id.total_money_text).text = "¥${salesExchangeOrderDetail?.saleItem?.retailMoney}"
                    }
                    26 -> {
                        // One flag controls the whole discount block; each amount below is
                        // prefixed with a minus sign, and the discount rate is shown as its raw
                        // value.
                        findViewById<LinearLayout>(R.id.discount_layout).visibility = if (printArr.isPrint == 1) View.VISIBLE else View.GONE
                        findViewById<TextView>(R.id.goods_discount_money_text).text = "-￥${salesExchangeOrderDetail?.saleItem?.productPreferentialMoney}"
                        findViewById<TextView>(R.id.discount_total_money_text).text = "-￥${salesExchangeOrderDetail?.saleItem?.preferentialMoney}"
                        findViewById<TextView>(R.id.order_discount_text).text = "订单折扣（${salesExchangeOrderDetail?.saleItem?.discount}折）"
                        findViewById<TextView>(R.id.order_discount_money_text).text = "-￥${salesExchangeOrderDetail?.saleItem?.discountMoney}"
                        findViewById<TextView>(R.id.zero_discount_money_text).text = "-￥${salesExchangeOrderDetail?.saleItem?.eraseMoney}"
                    }
                    27 -> {
                        findViewById<LinearLayout>(R.id.pay_layout).visibility = if (printArr.isPrint == 1) View.VISIBLE else View.GONE
                        findViewById<TextView>(R.id.order_pay_money_text).text = "￥${salesExchangeOrderDetail?.saleItem?.realPay}"
                    }
                    31 -> {
                        findViewById<TextView>(R.id.sale_remarks_text).visibility = if (printArr.isPrint == 1) View.VISIBLE else View.GONE
                        findViewById<TextView>(R.id.sale_remarks_text).let {
                            // A null or empty sales remark is shown as "--".
                            val remarkVal = if (salesExchangeOrderDetail?.saleItem?.remark.isNullOrEmpty()) "--" else salesExchangeOrderDetail?.saleItem?.remark
                            it.text = "销售单备注：$remarkVal"
                        }
                    }
                    //付款方向
                    28 -> {
                        findViewById<TextView>(R.id.pay_direction).visibility = if (printArr.isPrint == 1) View.VISIBLE else View.GONE
                        // Only extraMoneyType 1 shows the merchant-refund wording; every other
                        // value, including null, shows the buyer-pays-extra wording.
                        findViewById<TextView>(R.id.pay_direction).text = if (salesExchangeOrderDetail?.extraMoneyType == 1) "商家退款" else "买家补款"
                    }
                    //差额付款
                    29 -> {
                        findViewById<TextView>(R.id.different_pay).visibility = if (printArr.isPrint == 1) View.VISIBLE else View.GONE
                        // A missing differenceAmount is shown as 0.0.
                        findViewById<TextView>(R.id.different_pay).text = "￥${salesExchangeOrderDetail?.differenceAmount ?: "0.0"}"
                    }
                    //多种支付方式
                    32 -> {
                        findViewById<LinearLayout>(R.id.pay_type_layout).let {
                            // When printed, only the first payment line is shown, with text set
                            // here, and the second line is hidden.
                            if (printArr.isPrint != 1) {
                                it.visibility = View.GONE
                            } else {
                                it.visibility = View.VISIBLE
                                findViewById<TextView>(R.id.pay_type_one).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.pay_type_two).visibility = View.GONE
                                findViewById<TextView>(R.id.pay_type_one).text = "现金：¥2.00"
                            }
                        }
                    }
                    33 -> {
                        findViewById<TextView>(R.id.remarks_text).apply {
                            visibility = if (printArr.isPrint == 1) View.VISIBLE else View.GONE
                            // Unlike the type-31 line, this reads the exchange order's own remark;
                            // null or empty becomes "--".
                            val remarkVal = if (salesExchangeOrderDetail?.remark.isNullOrEmpty()) "--" else salesExchangeOrderDetail?.remark
                            text = "换货单备注：$remarkVal"
                        }
                    }
                    34 -> {
                        findViewById<TextView>(R.id.print_time_text).let {
                            it.visibility = if (printArr.isPrint == 1) View.VISIBLE else View.GONE
                            // currentTime is taken while the preview is built, not when the print
                            // button is pressed.
                            it.text = "打印时间：${currentTime()}"
                        }
                    }

                    36 -> {
                        findViewById<LinearLayout>(R.id.qr_layout_one).let {
                            it.visibility = if (printArr.isPrint == 1) View.VISIBLE else View.GONE
                            // The first QR code reads its settings from the entry at list position
                            // 34. A printContentType of 5 encodes that entry's printContent, and
                            // anything else encodes the order number. The size is 80 dp converted
                            // to pixels.
                            val qrCode = salesExchangeOrderTemp?.printArr?.get(34)
                            findViewById<ImageView>(R.id.qr_image_one).setImageBitmap(
                                    QrCodeUtil.run {
                                        createQrCodeBitmap(if (qrCode?.printContentType == 5) qrCode.printContent else salesExchangeOrderDetail?.orderNum, DensityUtil.dp2px(this@PreviewSalesExchangeOrderActivity, 80.0f))
                                    }
                            )
                            // The caption under the QR code comes from the same entry as the code
                            // itself.
                            findViewById<TextView>(R.id.desc_text_one).text = qrCode?.qrCodeDesc
                        }
                    }
                    37 -> {
                        findViewById<LinearLayout>(R.id.qr_layout_two).let {
                            it.visibility = if (printArr.isPrint == 1) View.VISIBLE else View.GONE
                            // Same rules as the first QR code, but the settings come from list
                            // position 35.
                            val qrCode = salesExchangeOrderTemp?.printArr?.get(35)
                            findViewById<ImageView>(R.id.qr_image_two).setImageBitmap(
                                    QrCodeUtil.run {
                                        createQrCodeBitmap(if (qrCode?.printContentType == 5) qrCode.printContent else salesExchangeOrderDetail?.orderNum, DensityUtil.dp2px(this@PreviewSalesExchangeOrderActivity, 80.0f))
                                    }
                            )
                            findViewById<TextView>(R.id.desc_text_two).text = qrCode?.qrCodeDesc
                        }
                    }
                }
            }
            findViewById<AppCompatButton>(R.id.print_button).setSingleClickListener {
                // Without a ready printer, this offers the connect dialog and stops, so the layout
                // is not altered.
                if (!JCPrinterManager.instance.isReady()) {
                    showConnectPrinterDialog(this@PreviewSalesExchangeOrderActivity)
                    return@setSingleClickListener
                }
                // 打印相关
                findViewById<LinearLayout>(R.id.print_layout).layoutParams.width = if (
                        arrayListOf("B21", "B50", "B50W", "B11").any { it == PrinterSettings.getPrinterModel() }
                ) 680 else 720

                // The layout width was just set to 680 for the B21, B50, B50W and B11 models and
                // to 720 for all others; the scroll view is then scaled for the preview.
                findViewById<NestedScrollView>(R.id.nest_scroll).scaleToPreview()
                findViewById<NestedScrollView>(R.id.nest_scroll).apply {
                    // The cast assumes the scroll view's parent is a RelativeLayout; with any
                    // other parent it throws.
                    val param = (this.layoutParams as RelativeLayout.LayoutParams)
                    param.addRule(RelativeLayout.CENTER_HORIZONTAL)
                    // Reassigning the params makes the view apply the new centering rule.
                    this.layoutParams = param
                }
                // Printing reads the layout after the width and centering changes above, so those
                // changes must come first.
                findViewById<LinearLayout>(R.id.print_layout).printLayoutContent()
            }
        }
    }

    /**
     * One divider drawable with the same 8 × lineSpacing gap is shared by six section layouts. A
     * LinearLayout draws it only where its showDividers setting asks for dividers.
     */
    fun setLayoutDividers() {
        val drawable = createDividerDrawable(this, 8 * (salesExchangeOrderTemp?.lineSpacing ?: 1))
        findViewById<LinearLayout>(R.id.layout_one).dividerDrawable = drawable
        findViewById<LinearLayout>(R.id.layout_two).dividerDrawable = drawable
        findViewById<LinearLayout>(R.id.discount_layout).dividerDrawable = drawable
        findViewById<LinearLayout>(R.id.header_layout).dividerDrawable = drawable
        findViewById<LinearLayout>(R.id.foot_layout).dividerDrawable = drawable
        findViewById<LinearLayout>(R.id.layout_three).dividerDrawable = drawable
    }
}
