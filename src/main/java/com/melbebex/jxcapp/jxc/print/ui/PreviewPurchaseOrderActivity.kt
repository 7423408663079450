/*
 * Builds an on-screen receipt preview of a purchase order from intent extras, then prints that
 * same view on a connected printer. initData reads the print model, the receipt template and the
 * order detail, then fills the goods list, font size, dividers, logo, text and QR views. It shows
 * or hides each view according to the template's entries. The print button checks the printer
 * connection, resizes and centers the layout for the device model, and then prints the layout as
 * drawn. setDividers spaces the header and footer blocks with the same template line spacing that
 * the goods list uses.
 */
package com.melbebex.jxcapp.jxc.print.ui

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.load.engine.GlideException
import com.melbebex.android.jxc.R
import com.melbebex.jxc.library.base.BaseActivity
import com.melbebex.jxcapp.jxc.bean.print.PrintModelBean
import com.melbebex.jxcapp.jxc.bean.print.PrintTemplateListItem
import com.melbebex.jxcapp.jxc.bean.print.PurchaseOrderTemp
import com.melbebex.jxcapp.jxc.bean.purchase.order.PurchaseOrderDetailInfo
import com.melbebex.jxcapp.jxc.common.applyFontSize
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import com.melbebex.jxcapp.jxc.common.getCurrentTime
import com.melbebex.jxcapp.jxc.common.getDividerDrawable
import com.melbebex.jxcapp.jxc.common.showPrinterConnectDialog
import com.melbebex.jxcapp.jxc.common.printer.adjustForPrint
import com.melbebex.jxcapp.jxc.common.printer.printView
import common.module.library.support.presenter.ActivityPresenter
import common.module.library.support.image.ImageLoadListener
import common.module.library.support.image.ImageLoader2
import common.module.library.support.util.DisplayUtils
import common.module.app.feature.printer.tools.DeviceModelHelper
import common.module.app.feature.printer.tools.QrCodeGenerator
import common.module.app.feature.printer.connect.PrinterHelper
import common.module.app.feature.purchase.adapter.PurchaseOrderAdapter2
import kotlinx.android.synthetic.main.activity_preview_purchase_order.*

/**
 * 采购单小票打印预览页
 */
class PreviewPurchaseOrderActivity : BaseActivity<ActivityPresenter>() {

    // No presenter is created, so this screen does no presenter-driven loading.
    override fun createPresenter(): ActivityPresenter? {
        return null
    }

    override fun getLoadingView(): View? {
        return null
    }

    override fun getLayoutId(): Int = R.layout.activity_preview_purchase_order

    // Left empty because the print button's click handler is attached inside initData.
    override fun initEvent() {
    }

    /**
     * 打印所需资源
     */
    private var printModel: PrintModelBean? = null

    // Template read from the "temp" extra; it holds the list of fields to print, the font size and
    // the line spacing.
    private var purchaseOrderTemp: PurchaseOrderTemp? = null
    // Order detail taken from the template's salesOrderInfo, so it is null whenever the template
    // is null.
    private var purchaseOrderDetail: PurchaseOrderDetailInfo? = null

    @SuppressLint("SetTextI18n")
    override fun initData(savedInstanceState: Bundle?) {

        val bean = intent?.getParcelableExtra<PrintModelBean>("bean")
        val item = intent?.getParcelableExtra<PrintTemplateListItem>("item")
        printModel = bean
        purchaseOrderTemp = intent?.getParcelableExtra("temp")
        purchaseOrderDetail = purchaseOrderTemp?.salesOrderInfo

        getTitleTextView()?.text = "采购单小票预览"


        // clickWithTrigger is used here rather than a plain click listener. Without a connected
        // printer, the handler opens the connect dialog and stops before changing the layout.
        print_button.clickWithTrigger {
            if (!PrinterHelper.isConnected()) {
                this.showPrinterConnectDialog()
                return@clickWithTrigger
            }
            // Sets the printable width in pixels before printing: 680 for models B21, B50, B50W
            // and B11, and 720 for every other model.
            print_layout.layoutParams.width =
                if (DeviceModelHelper.getModel() == "B21" || DeviceModelHelper.getModel() == "B50" ||
                    DeviceModelHelper.getModel() == "B50W" ||
                    DeviceModelHelper.getModel() == "B11"
                ) {
                    680
                } else {
                    720
                }
            // adjustForPrint runs before the cast below, which assumes nest_scroll sits in a
            // RelativeLayout. Any other parent throws a ClassCastException. Reassigning
            // layoutParams applies the centering rule.
            nest_scroll.adjustForPrint()
            nest_scroll.layoutParams = nest_scroll.layoutParams.apply {
                this as RelativeLayout.LayoutParams
                addRule(RelativeLayout.CENTER_HORIZONTAL)
            }
            // Runs last, so the printed output uses the width and centering set above.
            print_layout.printView()

        }

        recycler_view.apply {
            layoutManager = LinearLayoutManager(this@PreviewPurchaseOrderActivity)
            addItemDecoration(
                DividerItemDecoration(this@PreviewPurchaseOrderActivity, DividerItemDecoration.VERTICAL)
                    .apply {
                        // Divider size is 8 times the template line spacing, for example spacing 2
                        // gives 16. A null spacing counts as 1 and gives 8; setDividers uses the
                        // same formula.
                        setDrawable(
                            getDividerDrawable(
                                this@PreviewPurchaseOrderActivity,
                                8 * (purchaseOrderTemp?.lineSpacing ?: 1)
                            )
                        )
                    }
            )

            // The adapter receives the template so the goods rows can follow its settings. It is
            // given the order's goods list, which may be null.
            val orderAdapter = PurchaseOrderAdapter2(this@PreviewPurchaseOrderActivity, purchaseOrderTemp)
            adapter = orderAdapter
            orderAdapter.setData(purchaseOrderDetail?.purchaseOrderViewGoodsVO)
        }

        // Font size comes from the template and defaults to 14 when the template or its font is
        // null.
        applyFontSize(print_layout, purchaseOrderTemp?.font ?: 14)
        setDividers()


        // The logo path is appended to a fixed host prefix. If loading fails, the bundled
        // R.mipmap.logo is shown instead.
        ImageLoader2.load(logo_image, "https://oss.example${printModel?.logoUrl}", object : ImageLoadListener {
            override fun onResourceReady(bitmap: Bitmap, isFirst: Boolean) {
                logo_image?.setImageBitmap(bitmap)
            }

            override fun onLoadFailed(e: GlideException?, isFirst: Boolean) {
                logo_image?.setImageResource(R.mipmap.logo)
            }
        })

        // Each template entry controls one view, chosen by printPropType. isPrint == 1 shows the
        // view, and any other value, including null, hides it. Entries with a null type or a type
        // outside 0 to 20 are skipped.
        purchaseOrderTemp?.printArr?.forEach {
            when (it?.printPropType) {
                0 -> {
                    logo_image?.visibility = if (it.isPrint == 1) View.VISIBLE else View.GONE
                }
                1 -> {
                    company_name_text.visibility = if (it.isPrint == 1) View.VISIBLE else View.GONE
                    company_name_text?.text = printModel?.tenantName
                }
                2 -> {
                    header_text.visibility = if (it.isPrint == 1) View.VISIBLE else View.GONE
                    // The header text is read from printArr at the index equal to the type, so
                    // this assumes each entry sits at the position of its own type.
                    header_text?.text =
                        (purchaseOrderTemp?.printArr?.get(it.printPropType ?: 2)?.printContent)
                }
                3 -> {
                    date_text.visibility = if (it.isPrint == 1) View.VISIBLE else View.GONE
                    date_text?.text = "日期：${purchaseOrderDetail?.createTime}"
                }
                4 -> {
                    store_text.visibility = if (it.isPrint == 1) View.VISIBLE else View.GONE
                    store_text?.text = "门店：${printModel?.storeName}"
                }
                5 -> {
                    order_num_text.visibility = if (it.isPrint == 1) View.VISIBLE else View.GONE
                    order_num_text?.text = "单号：${purchaseOrderDetail?.orderCode}"
                }

                6 -> {
                    seller_text.visibility = if (it.isPrint == 1) View.VISIBLE else View.GONE
                    // If isNameOrNum is 1, the order creator's name is shown; any other value
                    // shows the fixed number 001.
                    seller_text?.text = if (it.isNameOrNum == 1) {
                        "制单人：${purchaseOrderDetail?.createUserName}"
                    } else {
                        "制单人：001"
                    }
                }

                7 -> {
                    crasher_text.visibility = if (it.isPrint == 1) View.VISIBLE else View.GONE
                    crasher_text?.text = "供应商：${purchaseOrderDetail?.supplierName}"
                }

                8 -> {
                    goods_name_text.visibility = if (it.isPrint == 1) View.VISIBLE else View.GONE
                }
                9 -> {
                    code_text.visibility = if (it.isPrint == 1) View.VISIBLE else View.GONE
                }
                10 -> {
                    format_text.visibility = if (it.isPrint == 1) View.VISIBLE else View.GONE
                }
                11 -> {
                    price_text.visibility = if (it.isPrint == 1) View.VISIBLE else View.GONE
                }
                12 -> {
                    num_text.visibility = if (it.isPrint == 1) View.VISIBLE else View.GONE
                    // Reads the amount entry by position 13. When the quantity is printed and the
                    // amount column is off, the quantity is right-aligned so it takes the right
                    // edge. When both are printed, the quantity keeps its gravity and the amount
                    // takes the right edge.
                    if (it.isPrint == 1 && purchaseOrderTemp?.printArr?.get(13)?.isPrint == 0) {
                        num_text.gravity = Gravity.END
                    }
                }
                13 -> {
                    money_text.visibility = if (it.isPrint == 1) View.VISIBLE else View.GONE
                    if (it.isPrint == 1) {
                        money_text.gravity = Gravity.END
                    }
                }
                14 -> {
                    total_layout.visibility = if (it.isPrint == 1) View.VISIBLE else View.GONE
                    // The totals line shows the order quantity as is and the amount with two
                    // decimals. A null amount prints as 0.00, and 12.5 prints as 12.50.
                    total_num_text?.text = "${purchaseOrderDetail?.orderSkuQty}"
                    total_money_text?.text = "￥${
                        String.format(
                            "%.2f",
                            purchaseOrderDetail?.orderTransactionMoney ?: 0.0
                        )
                    }"
                }
                15 -> {
                    pay_type_layout.visibility = if (it.isPrint == 1) View.VISIBLE else View.GONE
                }
                16 -> {
                    remarks_text.visibility = if (it.isPrint == 1) View.VISIBLE else View.GONE
                    // A null remark prints an empty value after the label, not "null".
                    remarks_text?.text = "订单备注：${purchaseOrderDetail?.remark ?: ""}"
                }
                17 -> {
                    print_time_text.visibility = if (it.isPrint == 1) View.VISIBLE else View.GONE
                    // The time comes from when this screen was set up, not from when the print
                    // button is pressed.
                    print_time_text?.text = "打印时间：${getCurrentTime()}"
                }
                18 -> {
                    footer_text.visibility = if (it.isPrint == 1) View.VISIBLE else View.GONE
                    // Footer text is read from printArr at position 18, like the header read by
                    // position.
                    footer_text?.text = purchaseOrderTemp?.printArr?.get(18)?.printContent
                }
                19 -> {
                    qr_layout_one?.visibility = if (it.isPrint == 1) View.VISIBLE else View.GONE
                    // printContentType 5 encodes the entry's own printContent. Any other type
                    // encodes the order code instead.
                    val item1 = purchaseOrderTemp?.printArr?.get(19)
                    val qrContent = if(item1?.printContentType == 5){
                        item1.printContent
                    }else{
                        purchaseOrderDetail?.orderCode
                    }
                    // The QR bitmap is 80 dp on each side, converted to pixels for this screen's
                    // density.
                    qr_image_one?.setImageBitmap(
                        QrCodeGenerator.generate(
                            qrContent,
                            DisplayUtils.dpToPx(this, 80f),
                            DisplayUtils.dpToPx(this, 80f)
                        )
                    )
                    desc_text_one?.text = item1?.qrCodeDesc
                }
                20 -> {
                    qr_layout_two?.visibility = if (it.isPrint == 1) View.VISIBLE else View.GONE
                    // Same rule as the first QR block but for position 20: content type 5 uses the
                    // entry's content, otherwise the order code.
                    val item2 = purchaseOrderTemp?.printArr?.get(20)
                    val qrContent = if(item2?.printContentType == 5){
                        item2.printContent
                    }else{
                        purchaseOrderDetail?.orderCode
                    }
                    qr_image_two?.setImageBitmap(
                        QrCodeGenerator.generate(
                            qrContent,
                            DisplayUtils.dpToPx(this, 80f),
                            DisplayUtils.dpToPx(this, 80f)
                        )
                    )
                    desc_text_two?.text = item2?.qrCodeDesc
                }
            }
        }
    }

    /**
     * 设置分割线的高度（间距）
     */
    private fun setDividers() {
        // One drawable instance is shared by all four layouts, sized 8 times the line spacing (8
        // when the spacing is null).
        val dividerDrawable = getDividerDrawable(this, 8 * (purchaseOrderTemp?.lineSpacing ?: 1))
        layout_one?.dividerDrawable = dividerDrawable
        layout_two?.dividerDrawable = dividerDrawable
        header_layout?.dividerDrawable = dividerDrawable
        foot_layout?.dividerDrawable = dividerDrawable
    }
}
