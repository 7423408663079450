/*
 * Builds an on-screen receipt preview for a sales exchange order and sends that view to a
 * connected label printer. initData reads the print model, template and exchange data from Intent
 * extras into the four fields, then calls setupPrintViews. setupPrintViews fills two product
 * lists, applies font size and divider spacing, and loads the logo. It then walks the template's
 * printArr to show, hide, align and fill each receipt row. The print button resizes the receipt to
 * the detected printer model's width before printing it, or shows a connection tip when no printer
 * is connected.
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
import com.melbebex.android.jxc.bean.order.SalesExchangeOrderDetail
import com.melbebex.android.jxc.bean.print.PrintModelBean
import com.melbebex.android.jxc.bean.print.PrintTemplateListItem
import com.melbebex.android.jxc.bean.print.SalesExchangeOrderTemp
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.android.jxc.common.createDividerDrawable
import com.melbebex.android.jxc.common.getCurrentDateTime
import com.melbebex.android.jxc.common.printer.JCPrinterManager
import com.melbebex.android.jxc.common.printer.measureAndLayout
import com.melbebex.android.jxc.common.printer.printOrderView
import com.melbebex.android.jxc.common.setPrintTextSize
import com.melbebex.android.jxc.common.showPrinterConnectTip
import com.melbebex.android.jxc.print.adapter.ExchangeReturnInfoAdapter
import com.melbebex.android.jxc.print.adapter.SalesOrderTempAdapter
import kotlinx.android.synthetic.main.activity_preview_sales_exchange_order.*
import util.DensityUtil

/**
 * @Description 销售换货单小票预览Activity
 */
class PreviewSalesExchangeOrderActivity : BaseActivity<BasePresenter>() {

    var printModel: PrintModelBean? = null
    var printTemplate: PrintTemplateListItem? = null
    /**
     * Template that drives the layout; when it is null the printArr loop is skipped, font falls
     * back to 14 and line spacing to 1.
     */
    var salesExchangeTemp: SalesExchangeOrderTemp? = null
    /**
     * Always derived from salesExchangeTemp in initData, so it is null whenever the template or
     * its salesOrderInfo is null.
     */
    var salesExchangeDetail: SalesExchangeOrderDetail? = null

    override fun initData(bundle: Bundle?) {
        titleView?.text = "销售换货单小票预览"
        // Extras are read under the keys "bean", "item" and "temp".
        printModel = intent.getParcelableExtra("bean")
        printTemplate = intent.getParcelableExtra("item")
        salesExchangeTemp = intent.getParcelableExtra("temp")
        salesExchangeDetail = salesExchangeTemp?.salesOrderInfo

        // Must run after the fields above are assigned, because every view setup below reads them.
        setupPrintViews()
    }

    override fun createPresenter(): BasePresenter? = null

    override fun getLayoutId() = R.layout.activity_preview_sales_exchange_order

    override fun onRetry2() {
    }

    override fun getLoadSirView(): View? = null

    /** 销售换货单模板 */
    @SuppressLint("SetTextI18n")
    fun setupPrintViews() {
        rv_goods.layoutManager = LinearLayoutManager(this)
        val exchangeDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        // Divider height is lineSpacing times 8, e.g. lineSpacing 2 gives 16 and a missing
        // template gives 8.
        val height = (salesExchangeTemp?.lineSpacing ?: 1) * 8
        exchangeDecoration.setDrawable(createDividerDrawable(this, height))
        rv_goods.addItemDecoration(exchangeDecoration)
        val adapter = SalesOrderTempAdapter(this, salesExchangeTemp)
        rv_goods.adapter = adapter
        // The first list shows saleItem's productModel entries.
        adapter.addProducts(salesExchangeDetail?.saleItem?.productModel)

        rv_goods2.layoutManager = LinearLayoutManager(this)
        val goodsDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        val spacing = (salesExchangeTemp?.lineSpacing ?: 1) * 8
        goodsDecoration.setDrawable(createDividerDrawable(this, spacing))
        rv_goods2.addItemDecoration(goodsDecoration)
        val adapter1 = ExchangeReturnInfoAdapter(this, salesExchangeTemp)
        rv_goods2.adapter = adapter1
        // The second list shows saleRefundItemList entries, styled by the same template as the
        // first list.
        adapter1.addItems(salesExchangeDetail?.saleRefundItemList)

        setPrintTextSize(print_layout, salesExchangeTemp?.font ?: 14)

        setDividerStyle()

        // The URL is a fixed prefix joined to logoUrl; with a null printModel the Kotlin template
        // inserts the text "null". A failed load falls back to the bundled R.mipmap.logo.
        ImageLoader.loadBitmap(logo_image, "https://images.example${printModel?.logoUrl}",
            object : ImageLoadListener {

                override fun onLoadSuccess(bitmap: Bitmap?, isFirstResource: Boolean) {
                    logo_image.setImageBitmap(bitmap)
                }

                override fun onLoadFailed(e: GlideException?, isFirstResource: Boolean) {
                    logo_image.setImageResource(R.mipmap.logo)
                }

            })

        // Each entry goes through two passes. The first sets the alignment of the totals row, and
        // the second sets visibility and text. Both read printArr by position, so any entry of
        // type 12, 13, 14, 35, 36 or 37 needs printArr to reach position 37, or get throws.
        salesExchangeTemp?.printArr?.forEach {
            // Types 12, 13 and 14 only set gravity here, while types 22, 23 and 24 later set
            // visibility of the same three total views.
            when (it?.printPropType) {
                12 -> if (it.isPrint == 1) {
                    // Right-aligns the total count only when it is the last printed item of its
                    // row, e.g. 12 printed with 13 and 14 both at isPrint 0 gives END.
                    if (salesExchangeTemp?.printArr?.get(13)?.isPrint == 0 &&
                        salesExchangeTemp?.printArr?.get(14)?.isPrint == 0
                    ) {
                        tv_total_count.gravity = Gravity.END
                    }
                }
                13 -> if (it.isPrint == 1) {
                    if (salesExchangeTemp?.printArr?.get(14)?.isPrint == 0) {
                        tv_goods_total_price.gravity = Gravity.END
                    }
                }
                14 -> if (it.isPrint == 1) {
                    tv_refund_money.gravity = Gravity.END
                }
            }

            // In this pass a row is VISIBLE only when isPrint is exactly 1; 0, null or any other
            // value gives GONE.
            when (it?.printPropType) {
                0 -> logo_image.visibility = if (it.isPrint == 1) View.VISIBLE else View.GONE
                1 -> {
                    tv_tenant_name.visibility = if (it.isPrint == 1) View.VISIBLE else View.GONE
                    tv_tenant_name.text = printModel?.tenantName
                }
                2 -> {
                    tv_goods_info.visibility = if (it.isPrint == 1) View.VISIBLE else View.GONE
                    // Text comes from the entry at position 2 of printArr, which is this entry
                    // only if entries sit at the index equal to their type.
                    tv_goods_info.text = salesExchangeTemp?.printArr?.get(it.printPropType!!)?.printContent
                }
                3 -> {
                    tv_order_time.visibility = if (it.isPrint == 1) View.VISIBLE else View.GONE
                    // A null createTime is rendered by the string template as "null" after the
                    // prefix.
                    tv_order_time.text = "日期：${salesExchangeDetail?.createTime}"
                }
                4 -> {
                    tv_store_name.visibility = if (it.isPrint == 1) View.VISIBLE else View.GONE
                    tv_store_name.text = "门店：${printModel?.storeName}"
                }
                5 -> {
                    tv_exchange_no.visibility = if (it.isPrint == 1) View.VISIBLE else View.GONE
                    tv_exchange_no.text = "单号：${salesExchangeDetail?.orderNum}"
                }
                6 -> {
                    tv_salesmen.visibility = if (it.isPrint == 1) View.VISIBLE else View.GONE
                    // isNameOrNum 1 lists salesman names and any other value lists staff numbers,
                    // comma-joined, e.g. two names A and B give "A,B". A null salesmanInfo leaves
                    // "null" after the prefix.
                    if (it.isNameOrNum == 1) {
                        tv_salesmen.text = "销售员：${salesExchangeDetail?.salesmanInfo?.map { salesman -> salesman?.salesmanName }
                            ?.toList()?.joinToString(",")}"
                    } else {
                        tv_salesmen.text = "销售员：${salesExchangeDetail?.salesmanInfo?.map { salesman -> salesman?.staffNum }
                            ?.toList()?.joinToString(",")}"
                    }
                }
                7 -> {
                    tv_maker.visibility = if (it.isPrint == 1) View.VISIBLE else View.GONE
                    if (it.isNameOrNum == 1) {
                        // Same name-or-number rule as type 6, for the single order creator.
                        tv_maker.text = "制单员：${salesExchangeDetail?.saleItem?.creater?.createUserName}"
                    } else {
                        tv_maker.text = "制单员：${salesExchangeDetail?.saleItem?.creater?.staffNum}"
                    }
                }
                16 -> {
                    tv_refund_total_money.visibility = if (it.isPrint == 1) View.VISIBLE else View.GONE
                    tv_refund_total_money.text = "¥${salesExchangeDetail?.refundTotalMoney}"
                }
                30 -> {
                    tv_original_no.visibility = if (it.isPrint == 1) View.VISIBLE else View.GONE
                    tv_original_no.text = salesExchangeDetail?.saleItem?.orderNum
                }
                // Types 18 to 24 only toggle visibility; this method sets none of their text.
                18 -> tv_total_real_price.visibility = if (it.isPrint == 1) View.VISIBLE else View.GONE
                19 -> tv_discounts.visibility = if (it.isPrint == 1) View.VISIBLE else View.GONE
                20 -> tv_discounts_detail.visibility = if (it.isPrint == 1) View.VISIBLE else View.GONE
                21 -> tv_exchange_info.visibility = if (it.isPrint == 1) View.VISIBLE else View.GONE
                22 -> tv_total_count.visibility = if (it.isPrint == 1) View.VISIBLE else View.GONE
                23 -> tv_goods_total_price.visibility = if (it.isPrint == 1) View.VISIBLE else View.GONE
                24 -> tv_refund_money.visibility = if (it.isPrint == 1) View.VISIBLE else View.GONE
                25 -> {
                    ll_original_goods.visibility = if (it.isPrint == 1) View.VISIBLE else View.GONE
                    // toString on a null num yields the text "null".
                    tv_original_goods_num.text = salesExchangeDetail?.saleItem?.num.toString()
                    tv_original_retail_money.text = "¥${salesExchangeDetail?.saleItem?.retailMoney}"
                }
                26 -> {
                    // One switch hides or shows the whole discount block, while all five discount
                    // labels are filled either way.
                    ll_discount_container.visibility = if (it.isPrint == 1) View.VISIBLE else View.GONE
                    tv_product_preferential_money.text =
                        "-￥${salesExchangeDetail?.saleItem?.productPreferentialMoney}"
                    tv_preferential_money.text = "-￥${salesExchangeDetail?.saleItem?.preferentialMoney}"
                    tv_order_discount.text = "订单折扣（${salesExchangeDetail?.saleItem?.discount}折）"
                    tv_discount_money.text = "-￥${salesExchangeDetail?.saleItem?.discountMoney}"
                    tv_erase_money.text = "-￥${salesExchangeDetail?.saleItem?.eraseMoney}"
                }
                27 -> {
                    ll_original_real_pay.visibility = if (it.isPrint == 1) View.VISIBLE else View.GONE
                    tv_original_real_pay.text = "￥${salesExchangeDetail?.saleItem?.realPay}"
                }
                31 -> {
                    tv_original_remark.visibility = if (it.isPrint == 1) View.VISIBLE else View.GONE
                    // A null or empty remark on the original sale is shown as "--".
                    tv_original_remark.text = "销售单备注：${
                        if (salesExchangeDetail?.saleItem?.remark.isNullOrEmpty()) "--"
                        else salesExchangeDetail?.saleItem?.remark
                    }"
                }
                28 -> {
                    tv_extra_money_type.visibility = if (it.isPrint == 1) View.VISIBLE else View.GONE
                    // extraMoneyType 1 means merchant refund; any other value, including null, is
                    // shown as buyer top-up.
                    tv_extra_money_type.text =
                        if (salesExchangeDetail?.extraMoneyType == 1) "商家退款" else "买家补款"
                }
                29 -> {
                    tv_pay_difference.visibility = if (it.isPrint == 1) View.VISIBLE else View.GONE
                    // A null differenceAmount is shown as 0.0.
                    tv_pay_difference.text = "￥${salesExchangeDetail?.differenceAmount ?: "0.0"}"
                }
                32 -> {
                    if (it.isPrint == 1) {
                        // When printed, the payment row shows a cash line fixed in code rather
                        // than taken from the order, and tv_real_pay is hidden.
                        pay_type_container.visibility = View.VISIBLE
                        tv_pay_type.visibility = View.VISIBLE
                        tv_real_pay.visibility = View.GONE
                        tv_pay_type.text = "现金：¥2.00"
                    } else {
                        pay_type_container.visibility = View.GONE
                    }
                }
                33 -> {
                    tv_remark.visibility = if (it.isPrint == 1) View.VISIBLE else View.GONE
                    tv_remark.text = "换货单备注：${
                        if (salesExchangeDetail?.remark.isNullOrEmpty()) "--" else salesExchangeDetail?.remark
                    }"
                }
                34 -> {
                    tv_print_time.visibility = if (it.isPrint == 1) View.VISIBLE else View.GONE
                    tv_print_time.text = "打印时间：${getCurrentDateTime()}"
                }
                35 -> {
                    tv_custom_content.visibility = if (it.isPrint == 1) View.VISIBLE else View.GONE
                    // Custom content is read from position 35 of printArr, not from the current
                    // entry.
                    tv_custom_content.text = salesExchangeTemp?.printArr?.get(35)?.printContent
                }
                36 -> {
                    if (it.isPrint == 1) {
                        ll_return_qrcode.visibility = View.VISIBLE
                    } else {
                        ll_return_qrcode.visibility = View.GONE
                    }
                    // The QR code is built even when its block is hidden. It encodes the entry's
                    // printContent when printContentType is 5, otherwise the exchange order
                    // number. Its size is 80 dp converted to pixels.
                    val item34 = salesExchangeTemp?.printArr?.get(36)
                    iv_original_qrcode.setImageBitmap(
                        BarcodeGenerator.tryEncodeQrCode(if (item34?.printContentType == 5) item34?.printContent else salesExchangeDetail?.orderNum,
                            DensityUtil.dpToPx(this, 80f)))
                    tv_return_qrcode_text.text = item34?.qrCodeDesc
                }
                37 -> {
                    if (it.isPrint == 1) {
                        ll_exchange_qrcode.visibility = View.VISIBLE
                    } else {
                        ll_exchange_qrcode.visibility = View.GONE
                    }
                    val item35 = salesExchangeTemp?.printArr?.get(37)
                    // Uses the same rule as the original-order QR code, reading the template entry
                    // at position 37.
                    iv_exchange_qrcode.setImageBitmap(
                        BarcodeGenerator.tryEncodeQrCode(if (item35?.printContentType == 5) item35?.printContent else salesExchangeDetail?.orderNum,
                            DensityUtil.dpToPx(this, 80f)))
                    // The caption comes from the template entry, not the order.
                    tv_exchange_qrcode_text.text = item35?.qrCodeDesc
                }
            }
        }

        // clickWithTrigger wraps the print action, which runs only when JCPrinterManager reports a
        // connection.
        print_button.clickWithTrigger {
            if (JCPrinterManager.isConnected()) {
                val layoutParams = print_layout.layoutParams
                // Width in pixels is 680 for models B21, B50, B50W and B11 and 720 for any other
                // detected model; the detector is called once per comparison.
                layoutParams.width = if (PrinterModelDetector.detectPrinterModel() != "B21" &&
                    PrinterModelDetector.detectPrinterModel() != "B50" &&
                    PrinterModelDetector.detectPrinterModel() != "B50W" &&
                    PrinterModelDetector.detectPrinterModel() != "B11") 720 else 680

                // The width is changed before this measure-and-layout call, so the receipt is
                // printed at the printer-specific width.
                nest_scroll.measureAndLayout()
                // The cast requires nest_scroll's parent to be a RelativeLayout, otherwise it
                // throws ClassCastException.
                val params = nest_scroll.layoutParams as RelativeLayout.LayoutParams
                params.addRule(RelativeLayout.CENTER_HORIZONTAL)
                nest_scroll.layoutParams = params

                // Runs last, after resizing and centring, so the printed view uses the adjusted
                // layout.
                print_layout.printOrderView()
            } else {
                showPrinterConnectTip()
            }

        }
    }

    /**
     * Gives six LinearLayout sections one shared divider drawable, using the same lineSpacing
     * times 8 height as the two lists, e.g. lineSpacing 3 gives 24.
     */
    fun setDividerStyle() {
        val height = (salesExchangeTemp?.lineSpacing ?: 1) * 8
        val dividerDrawable = createDividerDrawable(this, height)

        ll_cash_trading_container.dividerDrawable = dividerDrawable
        ll_product_container.dividerDrawable = dividerDrawable
        ll_discount_container.dividerDrawable = dividerDrawable
        ll_real_pay.dividerDrawable = dividerDrawable
        ll_total_count.dividerDrawable = dividerDrawable
        ll_total_refund.dividerDrawable = dividerDrawable
    }
}
