/*
 * Builds an on-screen preview of a purchase-return receipt from three Intent extras (a print
 * template, a company model and the return order inside the template) and prepares that layout for
 * a connected printer. init reads the extras, wires the print button and then calls
 * setupPrintContent. setupPrintContent fills the goods list, applies font size and divider
 * spacing, loads the logo, and walks the template's printArr to show, hide and fill each receipt
 * section. The three nullable fields are the shared state, and every view update reads them
 * through safe calls. Pressing print first requires a connection, then fixes the print width by
 * device model, centres the scroll view and scales the layout.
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
import com.melbebex.jxcapp.jxc.bean.print.PurchaseOrderReturnTemp
import com.melbebex.jxcapp.jxc.bean.purchase.returns.PurchaseReturnOrderDetail
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import com.melbebex.jxcapp.jxc.common.createDividerDrawable
import com.melbebex.jxcapp.jxc.common.currentPrintTime
import com.melbebex.jxcapp.jxc.common.setPrintFontSize
import com.melbebex.jxcapp.jxc.common.showPrinterNotConnected
import com.melbebex.jxcapp.jxc.common.printer.applyPrintScale
import com.melbebex.jxcapp.jxc.common.printer.resetViewForPrint
import kotlinx.android.synthetic.main.activity_preview_purchase_order_return.*
import lib.common.app.module.print.adapter.PurchaseReturnGoodsAdapter
import lib.common.app.module.printer.connect.PrinterHelper
import lib.common.app.module.printer.tools.DeviceModelHelper
import lib.common.app.module.printer.tools.QrCodeGenerator
import lib.common.core.base.image.ImageLoadListener
import lib.common.core.base.image.ImageLoader2
import lib.common.core.base.mvp.ActivityPresenter
import lib.common.core.base.util.DisplayUtils

/**
 * <p>采购退货打印页面</p>
 */
class PreviewPurchaseOrderReturnActivity : BaseActivity<ActivityPresenter>() {

    /**
     * Read from the "temp" extra; it supplies the printArr section settings, lineSpacing, font and
     * the order via salesOrderInfo.
     */
    var printTemplate: PurchaseOrderReturnTemp? = null
    var printModel: PrintModelBean? = null //企业信息
    /**
     * Taken from printTemplate.salesOrderInfo rather than from an extra of its own, so it is null
     * whenever the template is null.
     */
    var orderDetail: PurchaseReturnOrderDetail? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_preview_purchase_order_return
    }

    /**
     * The extras are read before setupPrintContent runs, because every section filled there reads
     * these fields.
     */
    override fun init(savedInstanceState: Bundle?) {
        getTitleTextView()?.text = "采购退货小票预览"

        printModel = intent.getParcelableExtra("bean")
        val item = intent.getParcelableExtra<PrintTemplateListItem>("item")
        printTemplate = intent.getParcelableExtra("temp")
        // Assigned after printTemplate, since it is derived from it.
        orderDetail = printTemplate?.salesOrderInfo

        //预览直接打印
        print_button.clickWithTrigger {
            // Returns before any layout change when no printer is connected, so the preview keeps
            // its on-screen width.
            if (!PrinterHelper.instance.isConnected()) {
                showPrinterNotConnected(this)
                return@clickWithTrigger
            }

            //锁定本轮打印宽度
            print_layout.layoutParams.width = if (DeviceModelHelper.currentModel() != "B21"
                && DeviceModelHelper.currentModel() != "B50"
                && DeviceModelHelper.currentModel() != "B50W"
                && DeviceModelHelper.currentModel() != "B11"
            ) 720 else 680

            // The width set just above is 680 px for the models B21, B50, B50W and B11 and 720 px
            // for any other model; it is set before these calls so that they run on the fixed
            // width.
            resetViewForPrint(nest_scroll)
            // 打印内容水平居中
            val sv = nest_scroll.layoutParams as RelativeLayout.LayoutParams
            // addRule changes the existing params object, and assigning it back on the next line
            // makes the view pick up the change and lay out again.
            sv.addRule(RelativeLayout.CENTER_HORIZONTAL)
            nest_scroll.layoutParams = sv
            // Scaling runs last, after the width and centring are settled.
            applyPrintScale(print_layout)
        }

        // Runs once during init, so the preview is complete before the user can press print.
        setupPrintContent()
    }

    /**
     * No presenter is used: all the data arrives through the Intent, and initData stays empty.
     */
    override fun createPresenter(): ActivityPresenter? {
        return null
    }

    override fun initData() {}

    override fun getLoadingTargetView(): View? {
        return null
    }

    @SuppressLint("SetTextI18n")
    fun setupPrintContent() {
        //商品清单
        recycler_view.layoutManager = LinearLayoutManager(this@PreviewPurchaseOrderReturnActivity)
        val divider = DividerItemDecoration(this@PreviewPurchaseOrderReturnActivity, DividerItemDecoration.VERTICAL)
        // The spacing is lineSpacing × 8, with lineSpacing defaulting to 1 (for example,
        // lineSpacing 2 gives 16). applyDividers uses the same value for the section layouts.
        divider.setDrawable(createDividerDrawable(this@PreviewPurchaseOrderReturnActivity, (printTemplate?.lineSpacing ?: 1) * 8))
        recycler_view.addItemDecoration(divider)
        // The adapter receives the whole template as well as the goods list that is set two lines
        // below.
        val adapter = PurchaseReturnGoodsAdapter(this@PreviewPurchaseOrderReturnActivity, printTemplate)
        recycler_view.adapter = adapter
        // When the order is null, null is passed to setData as the goods list.
        adapter.setData(orderDetail?.purchaseOrderViewGoodsVO)

        // Uses the template's font, or 14 when the template or its font is null; the size is
        // applied to the whole print layout.
        val size: Int = printTemplate?.font ?: 14
        print_layout.setPrintFontSize(size)

        // 按当前间距重新画分割线,使清单项之间间距与模版一致
        applyDividers()

        // 企业LOGO 定制图片
        ImageLoader2.load(
            logo_image,
            "https://cdn.example${printModel?.logoUrl}",
            object : ImageLoadListener {
                override fun onLoaded(bitmap: Bitmap?, loadedFromCache: Boolean) {
                    logo_image.setImageBitmap(bitmap)
                }

                // When loading fails, the bundled R.mipmap.logo is shown instead, so the logo slot
                // is never left with the failed image.
                override fun onLoadFailed(e: GlideException?, isFirstResource: Boolean) {
                    logo_image.setImageResource(R.mipmap.logo)
                }
            })

        // Each printArr entry drives one receipt section, chosen by printPropType 0 to 20.
        // isPrint() equal to 1 shows the section, and any other value hides it. Entries whose type
        // is null or outside 0 to 20 match no branch and are skipped. Most branches fill their
        // text even when the section is hidden.
        printTemplate?.printArr?.forEach {
            when (it?.printPropType) {
                0 -> {
                    if (it.isPrint() == 1) {
                        logo_image.visibility = View.VISIBLE
                    } else {
                        logo_image.visibility = View.GONE
                    }
                }
                1 -> {
                    if (it.isPrint() == 1) {
                        company_name_text.visibility = View.VISIBLE
                    } else {
                        company_name_text.visibility = View.GONE
                    }
                    company_name_text.text = printModel?.tenantName
                }
                2 -> {
                    if (it.isPrint() == 1) {
                        header_text.visibility = View.VISIBLE
                    } else {
                        header_text.visibility = View.GONE
                    }
                    // The header text is read from the printArr entry whose list index equals
                    // printPropType, here index 2, not from the current entry.
                    header_text.text = printTemplate?.printArr?.get(it.printPropType)?.printContent
                }
                3 -> {
                    if (it.isPrint() == 1) {
                        date_text.visibility = View.VISIBLE
                    } else {
                        date_text.visibility = View.GONE
                    }
                    date_text.text = "日期：${orderDetail?.createTime}"
                }
                4 -> {
                    if (it.isPrint() == 1) {
                        store_text.visibility = View.VISIBLE
                    } else {
                        store_text.visibility = View.GONE
                    }
                    store_text.text = "门店：${printModel?.storeName}"
                }
                5 -> {
                    if (it.isPrint() == 1) {
                        order_num_text.visibility = View.VISIBLE
                    } else {
                        order_num_text.visibility = View.GONE
                    }
                    order_num_text.text = "单号：${orderDetail?.orderCode}"
                }
                6 -> {
                    if (it.isPrint() == 1) {
                        seller_text.visibility = View.VISIBLE
                    } else {
                        seller_text.visibility = View.GONE
                    }
                    // When isNameOrNum() is 1, the creator's name is printed; any other value
                    // prints the fixed text 001.
                    if (it.isNameOrNum() == 1) {
                        seller_text.text = "制单人：${orderDetail?.createUserName}"
                    } else {
                        seller_text.text = "制单人：001"
                    }
                }
                7 -> {
                    if (it.isPrint() == 1) {
                        crasher_text.visibility = View.VISIBLE
                    } else {
                        crasher_text.visibility = View.GONE
                    }
                    // The label field is crasher_text, but it shows the supplier name.
                    crasher_text.text = "供应商：${orderDetail?.supplierName}"
                }
                8 -> {
                    if (it.isPrint() == 1) {
                        goods_name_text.visibility = View.VISIBLE
                    } else {
                        goods_name_text.visibility = View.GONE
                    }
                }
                9 -> {
                    if (it.isPrint() == 1) {
                        code_text.visibility = View.VISIBLE
                    } else {
                        code_text.visibility = View.GONE
                    }
                }
                10 -> {
                    if (it.isPrint() == 1) {
                        format_text.visibility = View.VISIBLE
                    } else {
                        format_text.visibility = View.GONE
                    }
                }
                11 -> {
                    if (it.isPrint() == 1) {
                        price_text.visibility = View.VISIBLE
                    } else {
                        price_text.visibility = View.GONE
                    }
                }
                12 -> {
                    if (it.isPrint() == 1) {
                        num_text.visibility = View.VISIBLE
                    } else {
                        num_text.visibility = View.GONE
                    }
                    // Quantity is end-aligned only when it is shown and the entry at list index 13
                    // reports isPrint() 0. Otherwise it keeps the gravity it already has.
                    if (it.isPrint() == 1 && printTemplate?.printArr?.get(13)?.isPrint() == 0) {
                        num_text.gravity = Gravity.END
                    }
                }
                13 -> {
                    if (it.isPrint() == 1) {
                        money_text.visibility = View.VISIBLE
                    } else {
                        money_text.visibility = View.GONE
                    }
                    // The amount column is end-aligned whenever it is shown.
                    if (it.isPrint() == 1) {
                        money_text.gravity = Gravity.END
                    }
                }
                14 -> {
                    if (it.isPrint() == 1) {
                        total_layout.visibility = View.VISIBLE
                    } else {
                        total_layout.visibility = View.GONE
                    }
                    // The totals are filled regardless of visibility. For example,
                    // orderTransactionMoney 12.5 shows as ￥12.50, and a null amount shows as
                    // ￥0.00.
                    total_num_text.text = "${orderDetail?.orderSkuQty}"
                    total_money_text.text = "￥${String.format("%.2f", orderDetail?.orderTransactionMoney ?: 0.00)}"
                }
                15 -> {
                    if (it.isPrint() == 1) {
                        pay_type_layout.visibility = View.VISIBLE
                    } else {
                        pay_type_layout.visibility = View.GONE
                    }
                }
                16 -> {
                    if (it.isPrint() == 1) {
                        remarks_text.visibility = View.VISIBLE
                    } else {
                        remarks_text.visibility = View.GONE
                    }
                    // A null remark prints the label with nothing after it.
                    remarks_text.text = "订单备注：${orderDetail?.remark ?: ""}"
                }
                17 -> {
                    if (it.isPrint() == 1) {
                        print_time_text.visibility = View.VISIBLE
                    } else {
                        print_time_text.visibility = View.GONE
                    }
                    // The time comes from currentPrintTime() when the preview is built, not when
                    // print is pressed.
                    print_time_text.text = "打印时间：${currentPrintTime()}"
                }
                18 -> {
                    if (it.isPrint() == 1) {
                        footer_text.visibility = View.VISIBLE
                    } else {
                        footer_text.visibility = View.GONE
                    }
                    footer_text.text = printTemplate?.printArr?.get(it.printPropType)?.printContent

                }
                19 -> {
                    if (it.isPrint() == 1) {
                        qr_layout_one.visibility = View.VISIBLE
                    } else {
                        qr_layout_one.visibility = View.GONE
                    }
                    // The entry is fetched again by the list index equal to its type, 19 here.
                    val data = printTemplate?.printArr?.get(it.printPropType)
                    // The code encodes printContent only when printContentType is 5. Otherwise it
                    // encodes the order code, including when data is null, because the safe-call
                    // comparison is then true. The bitmap is 80 dp square, converted to pixels for
                    // this screen.
                    qr_image_one.setImageBitmap(
                        QrCodeGenerator.generate(
                            if (data?.printContentType != 5) orderDetail?.orderCode else data.printContent,
                            DisplayUtils.dp2px(this@PreviewPurchaseOrderReturnActivity, 80f),
                            DisplayUtils.dp2px(this@PreviewPurchaseOrderReturnActivity, 80f)
                        )
                    )
                    desc_text_one.text = data?.qrCodeDesc
                }
                20 -> {
                    if (it.isPrint() == 1) {
                        qr_layout_two.visibility = View.VISIBLE
                    } else {
                        qr_layout_two.visibility = View.GONE
                    }
                    // Follows the same rule as the first QR code, using the entry at index 20.
                    val data = printTemplate?.printArr?.get(it.printPropType)
                    qr_image_two.setImageBitmap(
                        QrCodeGenerator.generate(
                            if (data?.printContentType != 5) orderDetail?.orderCode else data.printContent,
                            DisplayUtils.dp2px(this@PreviewPurchaseOrderReturnActivity, 80f),
                            DisplayUtils.dp2px(this@PreviewPurchaseOrderReturnActivity, 80f)
                        )
                    )
                    // The description is taken from the same entry that decided the QR content.
                    desc_text_two.text = data?.qrCodeDesc
                }
            }
        }
    }

    /** 按当前间距设置各区块的分割线 */
    fun applyDividers() {
        // Uses the same spacing rule as the goods list divider: lineSpacing 3 gives 24, and a null
        // template gives 8.
        val spacing = (printTemplate?.lineSpacing ?: 1) * 8
        val divider = createDividerDrawable(this@PreviewPurchaseOrderReturnActivity, spacing)
        // One drawable instance is shared by all four section layouts.
        layout_one.dividerDrawable = divider
        layout_two.dividerDrawable = divider
        header_layout.dividerDrawable = divider
        foot_layout.dividerDrawable = divider
    }

}
