/*
 * Shows the result of a completed sales return and lets the user print it. initView reads the
 * SalesReturnResult passed in the intent, fills the summary views and wires the buttons. Printing
 * runs as a chain: the print button checks the printer connection and asks the presenter for the
 * default template. onPrintModelLoaded stores the template and requests the order detail.
 * showPrintContent then builds the print layout and loads the logo into it, and LogoLoadCallback
 * refreshes the layout once the logo is set. printModelBean must be stored before showPrintContent
 * runs, or nothing is built.
 */
package com.melbebex.jxcapp.jxc.stock.sale.ui

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.GlideException
import com.melbebex.android.jxc.R
import com.melbebex.jxc.library.base.BaseActivity
import com.melbebex.jxc.library.image.ImageLoadListener
import com.melbebex.jxc.library.image.ImageLoader2
import com.melbebex.jxcapp.jxc.bean.print.PrintModelBean
import com.melbebex.jxcapp.jxc.bean.print.SalesOrderReturnTemp
import com.melbebex.jxcapp.jxc.bean.sales.SalesReturnOrderDetail
import com.melbebex.jxcapp.jxc.bean.sales.SalesReturnResult
import com.melbebex.jxcapp.jxc.common.clickCheckServiceExpiresAndPermission
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import com.melbebex.jxcapp.jxc.common.showNoPermission
import com.melbebex.jxcapp.jxc.common.showConnectPrinterDialog
import com.melbebex.jxcapp.jxc.common.printer.buildPrintLayout
import com.melbebex.jxcapp.jxc.common.printer.refreshPrintLayout
import com.melbebex.jxcapp.jxc.device.printer.PrinterHelper
import com.melbebex.jxcapp.jxc.device.printer.PrinterListenerManager
import com.melbebex.jxcapp.jxc.main.MainActivity
import com.melbebex.jxcapp.jxc.stock.sale.contract.SalesReturnView3
import com.melbebex.jxcapp.jxc.stock.sale.presenter.SalesReturnPresenter3
import com.google.gson.Gson
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

/**
 * @Description    销售退货成功
 */
class SalesReturnSuccessActivity : BaseActivity<SalesReturnPresenter3>(), SalesReturnView3 {

    /**
     * Parcelable from the "sales_return_result" extra; it stays null if the extra is missing, and
     * every read below tolerates that.
     */
    private var salesReturnResult: SalesReturnResult? = null

    /**
     * Template returned by the presenter, kept between onPrintModelLoaded and showPrintContent.
     */
    private var printModelBean: PrintModelBean? = null

    override fun createPresenter(): SalesReturnPresenter3 {
        return SalesReturnPresenter3(this)
    }

    override fun getLayoutId(): Int = R.layout.activity_sales_return_success

    override fun initListeners() {
    }

    @SuppressLint("SetTextI18n")
    override fun initView(savedInstanceState: Bundle?) {
        salesReturnResult = intent.getParcelableExtra("sales_return_result")

        // Opening the detail screen goes through a check that carries this permission name; on
        // denial the user is told that the permission is missing.
        findViewById<TextView>(R.id.detail_text).clickCheckServiceExpiresAndPermission(
                clickCallback = {
                    startActivity<SalesReturnOrderDetailActivity>("sales_return_order_code" to salesReturnResult?.id)
                },
                permissionCallback = {
                    showNoPermission(this)
                }, permission = "查看销售退货单"
        )

        // Starts a new return and closes this screen, so back navigation does not return to a
        // finished order.
        findViewById<TextView>(R.id.continue_return).clickWithTrigger {
            startActivity<SalesReturnActivity>()
            finish()
        }

        // Unlike continue_return, this leaves the activity open.
        findViewById<ImageView>(R.id.go_home_iv).clickWithTrigger {
            startActivity<MainActivity>()
        }

        findViewById<AppCompatButton>(R.id.print_bar_code_btn).clickWithTrigger {
            // With no connected printer, only the connect dialog is shown and no template is
            // requested.
            if (!PrinterHelper.printer.isConnected) {
                showConnectPrinterDialog()
                return@clickWithTrigger
            }
            fetchPrintTemplateList()
        }


        val orderNum = salesReturnResult?.orderCode
        // A null or empty return order code hides this layout; the text below is still assigned.
        if (orderNum.isNullOrEmpty()) {
            findViewById<LinearLayout>(R.id.sales_order_no_layout).visibility = View.GONE
        }
        findViewById<TextView>(R.id.return_order_num).text = orderNum
        findViewById<TextView>(R.id.sales_order_no).text = salesReturnResult?.orderOriginCode
        findViewById<TextView>(R.id.total_money).text =
                "￥${String.format("%.2f",salesReturnResult?.orderTransactionMoney ?: 0.00)}"
        findViewById<TextView>(R.id.return_total_num).text =
                "${salesReturnResult?.orderSkuQty ?: 0}件"
        findViewById<TextView>(R.id.settlement_type).text = salesReturnResult?.accountName
        findViewById<TextView>(R.id.purchase_person).text =
                salesReturnResult?.createUserName
        // The nullable lookup lets layouts without client_name skip this; a null or empty nickName
        // shows "散客".
        findViewById<TextView?>(R.id.client_name)?.let {
            it.text = if (salesReturnResult?.nickName.isNullOrEmpty()) "散客" else salesReturnResult?.nickName
        }
    }

    private fun fetchPrintTemplateList() {
        // Asks for the default template (isDefault 1) of print type 3.
        val params = mutableMapOf<String, Any>(
                "isDefault" to 1,
                "printType" to 3
        )
        getPresenter()?.getPrintTemplates(params)
    }

    override fun onPrintModelLoaded(model: PrintModelBean?, printType: Int) {
        printModelBean = model
        fetchPrintModel()
    }

    override fun showPrintContent(detail: SalesReturnOrderDetail?) {
        // Only the first template's printConfig is used; if the model, list or config is missing,
        // nothing is printed.
        val printJson = printModelBean?.printTemplateList?.firstOrNull()?.printConfig ?: return
        // The config is a JSON string parsed into SalesOrderReturnTemp, which drives
        // buildPrintLayout.
        val config = Gson().fromJson(printJson, SalesOrderReturnTemp::class.java)
        val view = buildPrintLayout(this, printModelBean, config, detail)
        // The logo URL is built by appending the template's logoUrl; the callback finishes the
        // layout after either outcome.
        ImageLoader2.load(
                view.findViewById<AppCompatImageView>(R.id.logo_image),
                "https://api.shop.example//img${printModelBean?.logoUrl}",
                LogoLoadCallback(view, this@SalesReturnSuccessActivity, detail))
    }

    private fun fetchPrintModel() {
        // A missing result id is sent as an empty string rather than skipping the request.
        getPresenter()?.getPrintModel(salesReturnResult?.id ?: "")
    }

    override fun getToolbarView(): View? = null

    override fun showToast(message: String?) {
        message?.let { toast(it) }
    }

    override fun onGetPrintDataFailed(message: String?, errorCode: Int) {
        // Only a fixed text is shown, and only when the presenter passes a non-null message.
        message?.let { toast("获取打印数据失败") }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onResume, but the listener is only removed when the
        // activity is destroyed.
        PrinterListenerManager.unregister(this)
    }

    override fun onResume() {
        super.onResume()
        // prepare and register run on every resume, in that order.
        with(PrinterListenerManager) {
            prepare()
            register(this@SalesReturnSuccessActivity)
        }
    }

    /**
     * Nested rather than inner, so it holds the activity and print layout through explicit fields.
     */
    class LogoLoadCallback(
            private val layout: RelativeLayout,
            private val activity: SalesReturnSuccessActivity,
            detail: SalesReturnOrderDetail?) : ImageLoadListener {
        override fun onLoadFailed(e: GlideException?, isFirstResource: Boolean) {
            // The failure path posts onto a view so the Glide clear and fallback image run on the
            // main thread.
            activity.findViewById<TextView>(R.id.detail_text).post {
                Glide.with(activity).clear(layout.findViewById<AppCompatImageView>(R.id.logo_image))
                // The bundled logo replaces the failed remote image so the printout still has a
                // logo.
                layout.findViewById<AppCompatImageView>(R.id.logo_image).setImageResource(R.mipmap.logo)
                layout.refreshPrintLayout()
            }
        }

        override fun onResourceReady(resource: Bitmap?, isFirstResource: Boolean) {
            // The success path sets the bitmap directly, then re-lays out the print view so it
            // includes the image.
            layout.findViewById<AppCompatImageView>(R.id.logo_image).setImageBitmap(resource)
            layout.refreshPrintLayout()
        }
    }
}
