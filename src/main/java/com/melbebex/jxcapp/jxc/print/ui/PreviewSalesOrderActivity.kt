/*
 * Shows an on-screen preview of a sales-order receipt built from three intent extras: a print
 * model, a receipt template, and the order detail embedded in that template. init fills the three
 * nullable fields, wires the print button and then calls bindPrintItems. bindPrintItems sets up
 * the goods list, font size, dividers (through applyDividers) and logo, then walks the template's
 * printArr to show or hide each receipt section and fill its text by printPropType. When a printer
 * is connected, the print button sets the print layout's width by printer model, then centers and
 * scales it; otherwise it reports that no printer is connected.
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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import c.r.d.d_2
import com.bumptech.glide.load.engine.GlideException
import com.melbebex.android.jxc.R
import com.melbebex.jxc.library.base.BaseActivity
import com.melbebex.jxcapp.jxc.bean.print.PrintModelBean
import com.melbebex.jxcapp.jxc.bean.print.PrintTemplateListItem
import com.melbebex.jxcapp.jxc.bean.print.SalesOrderTemp
import com.melbebex.jxcapp.jxc.bean.sales.SalesOrderDetail
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import com.melbebex.jxcapp.jxc.common.createDividerDrawable
import com.melbebex.jxcapp.jxc.common.currentTime
import com.melbebex.jxcapp.jxc.common.setLayoutFontSize
import com.melbebex.jxcapp.jxc.common.showPrinterNotConnected
import com.melbebex.jxcapp.jxc.common.printer.centerScrollContent
import com.melbebex.jxcapp.jxc.common.printer.scalePrintLayout
import shared.kit.app.ViewIds
import shared.kit.app.module.print.adapter.SalesOrderGoodsAdapter
import shared.kit.app.module.printer.connect.PrinterHelper
import shared.kit.app.module.printer.util.DeviceModelHelper
import shared.kit.app.module.printer.util.QrCodeGenerator
import shared.kit.base.core.image.ImageLoadListener
import shared.kit.base.core.image.ImageLoader2
import shared.kit.base.core.mvp.ActivityPresenter
import shared.kit.base.core.util.DisplayUtils
import shared.kit.base.core.util.MoneyUtil

/**
 * 销售出库小票预览
 */
class PreviewSalesOrderActivity : BaseActivity<ActivityPresenter>() {

    /**
     * Supplies tenant name, store name and the logo path; when null, the company name is set to
     * null and the store line reads "门店：null".
     */
    private var printModel: PrintModelBean? = null
    /**
     * Receipt template read from the "temp" extra; supplies line spacing, font size, the printArr
     * switches and the goods adapter's input.
     */
    private var salesOrderTemp: SalesOrderTemp? = null
    /**
     * Taken from the template's salesOrderInfo rather than its own extra, so it is null whenever
     * the template is null.
     */
    private var salesOrderDetail: SalesOrderDetail? = null

    override fun init(savedInstanceState: Bundle?) {
        getTitleTextView()?.text = "销售单小票预览"

        // Extras are read by the keys "bean", "item" and "temp"; a missing extra yields null and
        // leaves the affected fields empty or at their defaults.
        printModel = intent.getParcelableExtra<PrintModelBean>("bean")
        val pt = intent.getParcelableExtra<PrintTemplateListItem>("item")
        salesOrderTemp = intent.getParcelableExtra<SalesOrderTemp>("temp")
        // Must be derived after salesOrderTemp is assigned, because bindPrintItems reads both
        // fields.
        salesOrderDetail = salesOrderTemp?.salesOrderInfo

        // 打印按钮
        findViewById<AppCompatButton>(ViewIds.print_button).clickWithTrigger {
            // In the connected branch, the print layout width is 680 for model names B21, B50,
            // B50W and B11 and 720 for any other name, including null; for example, B50W gives 680
            // and B31 gives 720.
            if (PrinterHelper.instance.isConnected()) {
                // 按打印机型号固定打印样式宽度
                findViewById<LinearLayout>(ViewIds.print_layout).layoutParams.width = if (DeviceModelHelper.getModelName() == "B21" || DeviceModelHelper.getModelName() == "B50" || DeviceModelHelper.getModelName() == "B50W" || DeviceModelHelper.getModelName() == "B11") 680 else 720
                val scrollView = findViewById<NestedScrollView>(ViewIds.nest_scroll)
                scrollView.centerScrollContent()
                // The cast assumes the scroll view's parent is a RelativeLayout and throws
                // ClassCastException otherwise; the params are assigned back so the added
                // CENTER_HORIZONTAL rule is applied.
                val layoutParams = findViewById<NestedScrollView>(ViewIds.nest_scroll).layoutParams as RelativeLayout.LayoutParams
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
                findViewById<NestedScrollView>(ViewIds.nest_scroll).layoutParams = layoutParams
                val view = findViewById<LinearLayout>(ViewIds.print_layout)
                // Runs after the width above has been set, so the scaling works on the
                // model-specific width.
                view.scalePrintLayout()
            } else {
                showPrinterNotConnected(this)
            }
        }
        // Called last in init, after all three fields have been filled from the intent.
        bindPrintItems()
    }

    override fun initData() {
    }

    /**
     * No presenter is used; the screen is driven entirely by intent data.
     */
    override fun initPresenter(): ActivityPresenter? {
        return null
    }

    override fun getLoadingTargetView(): View? {
        return null
    }

    /**
     * Supplies the layout whose views this class looks up through ViewIds.
     */
    override fun getContentLayout(): Int {
        return R.layout.activity_preview_sales_order
    }

    /**
     * Every template section is bound once from the current fields, so it must run after the
     * fields are set. Sections whose printArr entry has isPrint 1 become VISIBLE; any other value,
     * including null, gives GONE. Text is filled whether or not the section is shown. Null entries
     * and unknown printPropType values match no branch and are skipped. Some branches read
     * printArr by fixed position (13, 14, 21, 22, 23), which assumes the list is ordered so that
     * position equals printPropType. A list too short for those positions makes get throw.
     */
    @SuppressLint("SetTextI18n")
    fun bindPrintItems() {
        // 商品列表子项间隔线设置
        findViewById<RecyclerView>(ViewIds.recycler_view).layoutManager = LinearLayoutManager(this)
        // The divider height is lineSpacing × 8, falling back to 8; for example, lineSpacing 2
        // gives 16. This is the same rule applyDividers uses, so list rows and section dividers
        // stay in step.
        val itemDecoration = d_2(this, 1).apply {
            a(createDividerDrawable(this@PreviewSalesOrderActivity, salesOrderTemp?.lineSpacing?.times(8) ?: 8))
        }
        findViewById<RecyclerView>(ViewIds.recycler_view).addItemDecoration(itemDecoration)
        // The adapter receives the whole template along with the order's purchaseOrderViewGoodsVO
        // list, which may be null.
        findViewById<RecyclerView>(ViewIds.recycler_view).adapter = SalesOrderGoodsAdapter(this, salesOrderTemp).apply {
            setData(salesOrderDetail?.purchaseOrderViewGoodsVO)
        }
        // 字体大小设置
        findViewById<LinearLayout>(ViewIds.print_layout).setLayoutFontSize(salesOrderTemp?.font
                ?: 14)
        // 间隔线样式设置
        applyDividers()
        // 加载 logo
        ImageLoader2.loadBitmap(findViewById<ImageView>(ViewIds.logo_image), "https://oss.example" + printModel?.logoUrl, object : ImageLoadListener {
            // The bitmap from the loader replaces the image directly; whether the image is visible
            // is decided separately by printPropType 0.
            override fun onLoadSuccess(bitmap: Bitmap?, isLocal: Boolean) {
                findViewById<ImageView>(ViewIds.logo_image).setImageBitmap(bitmap)
            }

            // If loading fails, the bundled logo is shown instead. Because the path is formed by
            // concatenation, a null logoUrl becomes the text "null" in the requested address.
            override fun onLoadFailed(e: GlideException?, isLocal: Boolean) {
                findViewById<ImageView>(ViewIds.logo_image).setImageResource(R.mipmap.logo)
            }
        })
        // 根据打印参数，展示 or 隐藏模板项
        salesOrderTemp?.printArr?.forEach {
            // A null item gives a null subject, which matches none of the branches below.
            when (it?.printPropType) {
                0 -> {
                    // logo
                    if (it.isPrint == 1) {
                        findViewById<ImageView>(ViewIds.logo_image).visibility = View.VISIBLE
                    } else {
                        findViewById<ImageView>(ViewIds.logo_image).visibility = View.GONE
                    }
                }
                1 -> {
                    // 公司名称
                    if (it.isPrint == 1) {
                        findViewById<TextView>(ViewIds.company_name_text).visibility = View.VISIBLE
                    } else {
                        findViewById<TextView>(ViewIds.company_name_text).visibility = View.GONE
                    }
                    // When printModel is null, setting the text to null leaves the TextView empty.
                    findViewById<TextView>(ViewIds.company_name_text).text = printModel?.tenantName
                }
                2 -> {
                    // 自定义抬头
                    if (it.isPrint == 1) {
                        findViewById<TextView>(ViewIds.header_text).visibility = View.VISIBLE
                    } else {
                        findViewById<TextView>(ViewIds.header_text).visibility = View.GONE
                    }
                    // Reads the header text from printArr at index printPropType (2), not from the
                    // current item. The !! cannot fail here, because this branch is reached only
                    // when printPropType is 2.
                    findViewById<TextView>(ViewIds.header_text).text = salesOrderTemp?.printArr?.get(it.printPropType!!)?.printContent
                }
                3 -> {
                    // 日期时间
                    if (it.isPrint == 1) {
                        findViewById<TextView>(ViewIds.date_text).visibility = View.VISIBLE
                    } else {
                        findViewById<TextView>(ViewIds.date_text).visibility = View.GONE
                    }
                    // Kotlin string concatenation turns a missing createTime into the text "null",
                    // giving "日期：null".
                    findViewById<TextView>(ViewIds.date_text).text = "日期：" + salesOrderDetail?.createTime
                }
                4 -> {
                    // 门店名称
                    if (it.isPrint == 1) {
                        findViewById<TextView>(ViewIds.store_text).visibility = View.VISIBLE
                    } else {
                        findViewById<TextView>(ViewIds.store_text).visibility = View.GONE
                    }
                    findViewById<TextView>(ViewIds.store_text).text = "门店：" + printModel?.storeName
                }
                5 -> {
                    // 销售单单号
                    if (it.isPrint == 1) {
                        findViewById<TextView>(ViewIds.order_num_text).visibility = View.VISIBLE
                    } else {
                        findViewById<TextView>(ViewIds.order_num_text).visibility = View.GONE
                    }
                    // A missing orderCode likewise appears as "单号：null".
                    findViewById<TextView>(ViewIds.order_num_text).text = "单号：" + salesOrderDetail?.orderCode
                }
                6 -> {
                    // 销售员
                    if (it.isPrint == 1) {
                        findViewById<TextView>(ViewIds.seller_text).visibility = View.VISIBLE
                    } else {
                        findViewById<TextView>(ViewIds.seller_text).visibility = View.GONE
                    }
                    // isNameOrNum 1 prints cashierName; any other value, null included, prints the
                    // fixed number "001".
                    if (it.isNameOrNum == 1) {
                        findViewById<TextView>(ViewIds.seller_text).text = "销售员：" + salesOrderDetail?.cashierName
                    } else {
                        findViewById<TextView>(ViewIds.seller_text).text = "销售员：001"
                    }
                }
                7 -> {
                    // 收银员
                    if (it.isPrint == 1) {
                        findViewById<TextView>(ViewIds.crasher_text).visibility = View.VISIBLE
                    } else {
                        findViewById<TextView>(ViewIds.crasher_text).visibility = View.GONE
                    }
                    if (it.isNameOrNum == 1) {
                        findViewById<TextView>(ViewIds.crasher_text).text = "收银员：" + salesOrderDetail?.cashierName
                    } else {
                        findViewById<TextView>(ViewIds.crasher_text).text = "收银员：001"
                    }
                }
                8 -> {
                    // 商品名称
                    if (it.isPrint == 1) {
                        findViewById<TextView>(ViewIds.goods_name_text).visibility = View.VISIBLE
                    } else {
                        findViewById<TextView>(ViewIds.goods_name_text).visibility = View.GONE
                    }
                }
                9 -> {
                    // 商品编码
                    if (it.isPrint == 1) {
                        findViewById<TextView>(ViewIds.code_text).visibility = View.VISIBLE
                    } else {
                        findViewById<TextView>(ViewIds.code_text).visibility = View.GONE
                    }
                }
                10 -> {
                    // 商品规格
                    if (it.isPrint == 1) {
                        findViewById<TextView>(ViewIds.format_text).visibility = View.VISIBLE
                    } else {
                        findViewById<TextView>(ViewIds.format_text).visibility = View.GONE
                    }
                }
                11 -> {
                    // 商品零售单价
                    if (it.isPrint == 1) {
                        findViewById<TextView>(ViewIds.price_text).visibility = View.VISIBLE
                    } else {
                        findViewById<TextView>(ViewIds.price_text).visibility = View.GONE
                    }
                }
                12 -> {
                    // 商品零售折扣
                    if (it.isPrint == 1) {
                        findViewById<TextView>(ViewIds.discount_text).visibility = View.VISIBLE
                        // 开启折扣，关闭数量和金额时右对齐
                        if (salesOrderTemp?.printArr?.get(13)?.isPrint == 0 && salesOrderTemp?.printArr?.get(14)?.isPrint == 0) {
                            findViewById<TextView>(ViewIds.discount_text).gravity = Gravity.END
                        }
                    } else {
                        findViewById<TextView>(ViewIds.discount_text).visibility = View.GONE
                    }
                }
                13 -> {
                    // 商品数量
                    if (it.isPrint == 1) {
                        findViewById<TextView>(ViewIds.num_text).visibility = View.VISIBLE
                        // 开启数量，关闭金额时右对齐
                        if (salesOrderTemp?.printArr?.get(14)?.isPrint == 0) {
                            findViewById<TextView>(ViewIds.num_text).gravity = Gravity.END
                        }
                    } else {
                        findViewById<TextView>(ViewIds.num_text).visibility = View.GONE
                    }
                }
                14 -> {
                    // 商品金额
                    if (it.isPrint == 1) {
                        findViewById<TextView>(ViewIds.money_text).visibility = View.VISIBLE
                        // When the amount column is shown it is always the last column, so it is
                        // right-aligned unconditionally.
                        findViewById<TextView>(ViewIds.money_text).gravity = Gravity.END
                    } else {
                        findViewById<TextView>(ViewIds.money_text).visibility = View.GONE
                    }
                }
                15 -> {
                    // 商品总计
                    if (it.isPrint == 1) {
                        findViewById<LinearLayout>(ViewIds.total_layout).visibility = View.VISIBLE
                    } else {
                        findViewById<LinearLayout>(ViewIds.total_layout).visibility = View.GONE
                    }
                    // The value is nullable, so a missing orderSkuQty shows the text "null" rather
                    // than 0.
                    findViewById<TextView>(ViewIds.total_num_text).text = (salesOrderDetail?.orderSkuQty).toString()
                    // Like the discount lines, a missing value falls back to 0.0.
                    findViewById<TextView>(ViewIds.total_money_text).text = String.format("￥%.2f", salesOrderDetail?.orderRetailMoney ?: 0.0)
                }
                16 -> {
                    // 优惠金额明细
                    if (it.isPrint == 1) {
                        findViewById<LinearLayout>(ViewIds.discount_layout).visibility = View.VISIBLE
                    } else {
                        findViewById<LinearLayout>(ViewIds.discount_layout).visibility = View.GONE
                    }
                    // %.2f uses the default locale, so some locales print a comma as the decimal
                    // separator; for example, 12.5 becomes "-￥12.50".
                    findViewById<TextView>(ViewIds.goods_discount_money_text).text = String.format("-￥%.2f", salesOrderDetail?.goodsPreferentialMoney ?: 0.0)
                    // The total discount is MoneyUtil.less applied to retail money and transaction
                    // money, with 0.0 substituted for either when missing.
                    findViewById<TextView>(ViewIds.discount_total_money_text).text = String.format("-￥%.2f", MoneyUtil.less(salesOrderDetail?.orderRetailMoney ?: 0.0, salesOrderDetail?.orderTransactionMoney ?: 0.0))
                    // A missing orderDiscount is shown as "订单折扣（null折）".
                    findViewById<TextView>(ViewIds.order_discount_text).text = "订单折扣（" + salesOrderDetail?.orderDiscount + "折）"
                    findViewById<TextView>(ViewIds.order_discount_money_text).text = String.format("-￥%.2f", salesOrderDetail?.orderDiscountMoney ?: 0.0)
                    findViewById<TextView>(ViewIds.zero_discount_money_text).text = String.format("-￥%.2f", salesOrderDetail?.orderEraseMoney ?: 0.0)
                }
                17 -> {
                    // 支付信息
                    if (it.isPrint == 1) {
                        findViewById<LinearLayout>(ViewIds.pay_layout).visibility = View.VISIBLE
                    } else {
                        findViewById<LinearLayout>(ViewIds.pay_layout).visibility = View.GONE
                    }
                    // Paid amount is the order's transaction money, formatted to two decimals the
                    // same way as the discount lines.
                    findViewById<TextView>(ViewIds.order_pay_money_text).text = String.format("￥%.2f", salesOrderDetail?.orderTransactionMoney ?: 0.0)
                }
                18 -> {
                    // 支付方式
                    if (it.isPrint == 1) {
                        findViewById<LinearLayout>(ViewIds.pay_type_layout).visibility = View.VISIBLE
                    } else {
                        findViewById<LinearLayout>(ViewIds.pay_type_layout).visibility = View.GONE
                    }
                }
                19 -> {
                    // 订单备注
                    if (it.isPrint == 1) {
                        findViewById<TextView>(ViewIds.remarks_text).visibility = View.VISIBLE
                    } else {
                        findViewById<TextView>(ViewIds.remarks_text).visibility = View.GONE
                    }
                    // Unlike the date and order number, a missing remark falls back to an empty
                    // string, so the line reads just "订单备注：".
                    findViewById<TextView>(ViewIds.remarks_text).text = "订单备注：" + (salesOrderDetail?.remark ?: "")
                }
                20 -> {
                    // 打印时间
                    if (it.isPrint == 1) {
                        findViewById<TextView>(ViewIds.print_time_text).visibility = View.VISIBLE
                    } else {
                        findViewById<TextView>(ViewIds.print_time_text).visibility = View.GONE
                    }
                    // currentTime() is evaluated when binding happens, not when printing happens.
                    findViewById<TextView>(ViewIds.print_time_text).text = "打印时间：" + currentTime()
                }
                21 -> {
                    // 打印页尾
                    if (it.isPrint == 1) {
                        findViewById<TextView>(ViewIds.footer_text).visibility = View.VISIBLE
                    } else {
                        findViewById<TextView>(ViewIds.footer_text).visibility = View.GONE
                    }
                    // Footer text comes from printArr index 21, the position this branch's own
                    // entry is expected to hold.
                    findViewById<TextView>(ViewIds.footer_text).text = salesOrderTemp?.printArr?.get(21)?.printContent
                }
                22 -> {
                    // 二维码 1
                    if (it.isPrint == 1) {
                        findViewById<LinearLayout>(ViewIds.qr_layout_one).visibility = View.VISIBLE
                    } else {
                        findViewById<LinearLayout>(ViewIds.qr_layout_one).visibility = View.GONE
                    }
                    val qrItem = salesOrderTemp?.printArr?.get(22)
                    // When the entry's printContentType is 5, the QR code encodes its
                    // printContent; otherwise it encodes the order code. Width and height are both
                    // 80 passed through DisplayUtils.dp2px. The bitmap is generated even when the
                    // section is hidden.
                    findViewById<ImageView>(ViewIds.qr_image_one).setImageBitmap(QrCodeGenerator.createQrCode(if (qrItem?.printContentType == 5) qrItem?.printContent else salesOrderDetail?.orderCode, DisplayUtils.dp2px(this, 80.toFloat()), DisplayUtils.dp2px(this, 80.toFloat())))
                    findViewById<TextView>(ViewIds.desc_text_one).text = qrItem?.qrCodeDesc
                }
                23 -> {
                    // 二维码 2
                    if (it.isPrint == 1) {
                        findViewById<LinearLayout>(ViewIds.qr_layout_two).visibility = View.VISIBLE
                    } else {
                        findViewById<LinearLayout>(ViewIds.qr_layout_two).visibility = View.GONE
                    }
                    val qrItem = salesOrderTemp?.printArr?.get(23)
                    // Same rule as the first QR code, applied to entry 23 and its own image and
                    // description views.
                    findViewById<ImageView>(ViewIds.qr_image_two).setImageBitmap(QrCodeGenerator.createQrCode(if (qrItem?.printContentType == 5) qrItem?.printContent else salesOrderDetail?.orderCode, DisplayUtils.dp2px(this, 80.toFloat()), DisplayUtils.dp2px(this, 80.toFloat())))
                    findViewById<TextView>(ViewIds.desc_text_two).text = qrItem?.qrCodeDesc
                }
            }
        }
    }

    fun applyDividers() {
        // A single drawable is shared by all five section layouts, using the same lineSpacing × 8
        // (default 8) height as the goods list.
        val drawable = createDividerDrawable(this, salesOrderTemp?.lineSpacing?.times(8) ?: 8)
        findViewById<LinearLayout>(ViewIds.layout_one).setDividerDrawable(drawable)
        findViewById<LinearLayout>(ViewIds.layout_two).setDividerDrawable(drawable)
        findViewById<LinearLayout>(ViewIds.discount_layout).setDividerDrawable(drawable)
        findViewById<LinearLayout>(ViewIds.header_layout).setDividerDrawable(drawable)
        findViewById<LinearLayout>(ViewIds.foot_layout).setDividerDrawable(drawable)
    }
}
