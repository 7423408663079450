/*
 * Builds an on-screen preview of a sales return receipt from data passed in the launching intent,
 * then prints that same view when the print button is tapped. initData reads the intent extras
 * into the three nullable fields, wires the print button and only then calls setupPrintLayout.
 * setupPrintLayout fills the goods list, applies font size and dividers, loads the logo, and walks
 * the template's printArr to show, hide and fill each receipt section. The print handler does not
 * rebuild anything: it resizes and centers the already filled print_layout and passes it to
 * printView.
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
import app.core.lib.base.image.ImageLoadListener
import app.core.lib.base.image.ImageLoader2
import app.core.lib.base.mvp.ActivityPresenter
import app.core.lib.base.util.DisplayUtils
import app.core.main.module.print.adapter.PrintGoodsAdapter
import app.core.main.module.printer.connect.PrinterHelper
import app.core.main.module.printer.util.DeviceModelHelper
import app.core.main.module.printer.util.QrCodeGenerator
import com.bumptech.glide.load.engine.GlideException
import com.melbebex.android.jxc.R
import com.melbebex.jxc.library.base.BaseActivity
import com.melbebex.jxcapp.jxc.bean.print.PrintModelBean
import com.melbebex.jxcapp.jxc.bean.print.PrintTemplateListItem
import com.melbebex.jxcapp.jxc.bean.print.SalesOrderReturnTemp
import com.melbebex.jxcapp.jxc.bean.sales.SalesReturnOrderDetail
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import com.melbebex.jxcapp.jxc.common.getDividerDrawable
import com.melbebex.jxcapp.jxc.common.getPrintTime
import com.melbebex.jxcapp.jxc.common.setLayoutFontSize
import com.melbebex.jxcapp.jxc.common.showPrinterNotConnected
import com.melbebex.jxcapp.jxc.common.printer.prepareForPrint
import com.melbebex.jxcapp.jxc.common.printer.printView
import kotlinx.android.synthetic.main.activity_preview_sales_order_return.*

/**
 * 销售退货单小票预览
 */
class PreviewSalesOrderReturnActivity : BaseActivity<ActivityPresenter>() {

    // Set from the template's salesOrderInfo rather than from its own extra, so it stays null
    // whenever the template extra is missing.
    private var orderDetail: SalesReturnOrderDetail? = null
    // Supplies lineSpacing, font and printArr; when it is null, spacing falls back to 1, font to
    // 14, and the section loop is skipped, leaving every section in its layout default.
    private var template: SalesOrderReturnTemp? = null
    // Read from the "bean" extra; provides tenant name, store name and the logo path.
    private var printModel: PrintModelBean? = null


    // Must run after initData has filled the fields, because every section reads template,
    // orderDetail and printModel at the moment this runs.
    @SuppressLint("SetTextI18n")
    fun setupPrintLayout() {
        //商品列表模块
        recycler_view.layoutManager = LinearLayoutManager(this)
        // Divider height is 8 times lineSpacing, for example 16 for a spacing of 2 and 8 when no
        // spacing is set; setupDividers uses the same formula so list rows and section gaps match.
        val mDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        mDecoration.setDrawable(
            getDividerDrawable(
                this,
                8 * (template?.lineSpacing ?: 1)
            )
        )

        recycler_view.addItemDecoration(mDecoration)
        val mAdapter = PrintGoodsAdapter(this, template)
        recycler_view.adapter = mAdapter
        // The goods list may be null when orderDetail is null.
        mAdapter.setData(orderDetail?.purchaseOrderViewGoodsVO)
        //打印预览模块
        setLayoutFontSize(print_layout, template?.font ?: 14)
        //隔断
        setupDividers()
        //logo
        ImageLoader2.load(logo_image,
            "https://images.example${printModel?.logoUrl}",
            object : ImageLoadListener {
                // The URL is the fixed host joined with logoUrl; the loaded bitmap replaces
                // whatever the image view held.
                override fun onLoadSuccess(bitmap: Bitmap, isFirstResource: Boolean) {
                    logo_image.setImageBitmap(bitmap)

                }

                // When loading fails, the bundled logo resource is shown instead.
                override fun onLoadFailed(e: GlideException, isFirstResource: Boolean) {
                    logo_image.setImageResource(R.mipmap.logo)

                }
            })

        // Each entry is matched by printPropType, 0 to 20, to one receipt view. isPrint 1 makes it
        // VISIBLE and any other value makes it GONE. Entries with other types change nothing
        // except through the alignment check.
        template?.printArr?.forEach {
            //金额文字需要另算
            if (it?.printPropType == 12 && it.isPrint == 1
                && template?.printArr?.get(13)?.isPrint == 0
            ) {
                // Quantity is right-aligned only when it is printed and the entry at list index 13
                // is hidden. When amount is printed, amount gets the end alignment instead, so the
                // rightmost visible column sits at the edge.
                num_text.gravity = Gravity.END
            } else if (it?.printPropType == 13 && it.isPrint == 1) {
                money_text.gravity = Gravity.END
            }

            when (it?.printPropType) {
                0 -> logo_image.visibility = if (it.isPrint == 1) View.VISIBLE else View.GONE
                1 -> {
                    company_name_text.visibility =
                        if (it.isPrint == 1) View.VISIBLE else View.GONE
                    company_name_text.text = printModel?.tenantName
                }
                2 -> {
                    header_text.visibility =
                        if (it.isPrint == 1) View.VISIBLE else View.GONE
                    // Header text is looked up by using printPropType as a list index, so this
                    // relies on printArr being ordered so that each entry's position equals its
                    // type; the footer and QR cases rely on the same rule.
                    header_text.text = template?.printArr?.get(it.printPropType)?.printContent
                }
                3 -> {
                    date_text.visibility = if (it.isPrint == 1) View.VISIBLE else View.GONE
                    date_text.text = "日期：${orderDetail?.createTime}"
                }
                4 -> {
                    store_text.visibility = if (it.isPrint == 1) View.VISIBLE else View.GONE
                    store_text.text = "门店：${printModel?.storeName}"
                }
                5 -> {
                    order_num_text.visibility = if (it.isPrint == 1) View.VISIBLE else View.GONE
                    order_num_text.text = "单号：${orderDetail?.orderCode}"
                }
                6 -> {
                    seller_text.visibility =
                        if (it.isPrint == 1) View.VISIBLE else View.GONE
                    // isNameOrNum 1 prints the cashier's name; any other value prints the fixed
                    // number 001. The maker row below follows the same rule with createUserName.
                    if (it.isNameOrNum == 1) {
                        seller_text.text = "销售员：${orderDetail?.cashierName}"
                    } else {
                        seller_text.text = "销售员：001"
                    }
                }
                7 -> {
                    crasher_text.visibility =
                        if (it.isPrint == 1) View.VISIBLE else View.GONE
                    if (it.isNameOrNum == 1) {
                        crasher_text.text = "制单员：${orderDetail?.createUserName}"
                    } else {
                        crasher_text.text = "制单员：001"
                    }
                }
                8 -> goods_name_text.visibility =
                    if (it.isPrint == 1) View.VISIBLE else View.GONE
                9 -> code_text.visibility =
                    if (it.isPrint == 1) View.VISIBLE else View.GONE
                10 -> format_text.visibility =
                    if (it.isPrint == 1) View.VISIBLE else View.GONE
                11 -> price_text.visibility =
                    if (it.isPrint == 1) View.VISIBLE else View.GONE
                12 -> num_text.visibility =
                    if (it.isPrint == 1) View.VISIBLE else View.GONE
                13 -> money_text.visibility = if (it.isPrint == 1) View.VISIBLE else View.GONE
                14 -> {
                    total_layout.visibility =
                        if (it.isPrint == 1) View.VISIBLE else View.GONE
                    // Both totals come from the order header, not from summing the adapter rows.
                    total_num_text.text = orderDetail?.orderSkuQty.toString()
                    // The amount gets a currency sign and two decimals, so 12.5 shows as 12.50
                    // after the sign, and a null amount shows 0.00.
                    total_money_text.text = "\uffe5${String.format(
                        "%.2f",
                        orderDetail?.orderTransactionMoney ?: 0.0
                    )}"
                }
                15 -> pay_type_layout.visibility =
                    if (it.isPrint == 1) View.VISIBLE else View.GONE
                16 -> {
                    // A null remark leaves only the label, with nothing after it.
                    val remarks = orderDetail?.remark ?: ""
                    remarks_text.visibility =
                        if (it.isPrint == 1) View.VISIBLE else View.GONE
                    remarks_text.text = "订单备注：$remarks"
                }
                17 -> {
                    print_time_text.visibility =
                        if (it.isPrint == 1) View.VISIBLE else View.GONE
                    // The time is captured when the layout is built, so a print made later still
                    // carries the preview's build time.
                    print_time_text.text = "打印时间：" + getPrintTime()
                }
                18 -> {
                    footer_text.visibility = if (it.isPrint == 1) View.VISIBLE else View.GONE
                    footer_text.text = template?.printArr?.get(it.printPropType)?.printContent
                }
                19 -> {
                    qr_layout_one.visibility =
                        if (it.isPrint == 1) View.VISIBLE else View.GONE
                    // The QR content is the entry's own printContent when printContentType is 5,
                    // otherwise the order code; the bitmap is 80 dp square, converted to pixels
                    // for this screen.
                    val tmp = template?.printArr?.get(it.printPropType)
                    qr_image_one.setImageBitmap(
                        QrCodeGenerator.generate(
                            if (tmp?.printContentType == 5) tmp.printContent else orderDetail?.orderCode,
                            DisplayUtils.dpToPx(this, 80f),
                            DisplayUtils.dpToPx(this, 80f)
                        )
                    )
                    desc_text_one.text = tmp?.qrCodeDesc
                }
                20 -> {
                    qr_layout_two.visibility =
                        if (it.isPrint == 1) View.VISIBLE else View.GONE
                    // Same rule as the first QR code, using this entry's content type and
                    // description.
                    val tmp = template?.printArr?.get(it.printPropType)
                    qr_image_two.setImageBitmap(
                        QrCodeGenerator.generate(
                            if (tmp?.printContentType == 5) tmp.printContent else orderDetail?.orderCode,
                            DisplayUtils.dpToPx(this, 80f),
                            DisplayUtils.dpToPx(this, 80f)
                        )
                    )
                    desc_text_two.text = tmp?.qrCodeDesc
                }
            }
        }
    }


    // No presenter is used; all data arrives through the intent.
    override fun createPresenter(): ActivityPresenter? {
        return null
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_preview_sales_order_return
    }

    override fun initListener() {

    }

    // No loading view is shown, since nothing is fetched here.
    override fun getLoadingView(): View? {
        return null
    }


    override fun initData(savedInstanceState: Bundle?) {
        getTitleView()?.setText("销售退货单小票预览")
        //拿到长传过来的参数
        printModel = intent.getParcelableExtra<PrintModelBean>("bean")
        // The three extras are read by the keys "bean", "item" and "temp"; a missing extra yields
        // null.
        val printItem = intent.getParcelableExtra<PrintTemplateListItem>("item")
        template = intent.getParcelableExtra<SalesOrderReturnTemp>("temp")
        // orderDetail depends on template, so template must be read first.
        orderDetail = template?.salesOrderInfo

        //打印按钮
        print_button.clickWithTrigger(block = {
            if (!PrinterHelper.isConnected()) {
                // Without a printer connection, only the notice is shown and the layout is left
                // untouched.
                showPrinterNotConnected(this@PreviewSalesOrderReturnActivity)
                return@clickWithTrigger
            }

            val layoutParams = print_layout.layoutParams
            val printListViewWidth = when {
                // Models B21, B50, B50W and B11 get a width of 680 and all others 720. The width
                // is set before prepareForPrint and centering, so printView receives the resized
                // layout.
                DeviceModelHelper.getModel() == "B21" || DeviceModelHelper.getModel() == "B50"
                        || DeviceModelHelper.getModel() == "B50W" || DeviceModelHelper.getModel() == "B11" -> 680
                else -> 720
            }
            layoutParams.width = printListViewWidth

            prepareForPrint(nest_scroll)
            val scrollViewParams = nest_scroll.layoutParams as RelativeLayout.LayoutParams
            scrollViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
            nest_scroll.layoutParams = scrollViewParams
            printView(print_layout)
        })

        //配置主要内容
        setupPrintLayout()
    }

    // Applies one shared divider to the four section containers, sized by the same 8 times
    // lineSpacing rule as the goods list.
    fun setupDividers() {
        val divider = getDividerDrawable(this, 8 * (template?.lineSpacing ?: 1))
        layout_one.dividerDrawable = divider
        layout_two.dividerDrawable = divider
        header_layout.dividerDrawable = divider
        foot_layout.dividerDrawable = divider
    }
}
