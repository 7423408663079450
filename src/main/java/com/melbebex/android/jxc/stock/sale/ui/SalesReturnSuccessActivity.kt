/*
 * Shows the result of a finished sales return and lets the user open the return order, start
 * another return, go home, or print the return order. Printing is a chain of calls. The print
 * button calls `fetchPrintModel`, `showPrintModel` stores the model and requests the order detail,
 * and `renderPrintLayout` builds the print view from the first template. `LogoLoadListener` then
 * prints once the logo either loads or fails. `printModel` must be stored before
 * `renderPrintLayout` reads it. The activity adds itself as a printer callback in `onResume` and
 * removes itself in `onDestroy`.
 */
package com.melbebex.android.jxc.stock.sale.ui

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import base.BaseActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.GlideException
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.print.PrintModelBean
import com.melbebex.android.jxc.bean.print.SalesOrderReturnTemp
import com.melbebex.android.jxc.bean.sales.SalesReturnOrderDetail
import com.melbebex.android.jxc.bean.sales.SalesReturnResult
import com.melbebex.android.jxc.common.clickCheckServiceExpiresAndPermission
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.android.jxc.common.showNoPermissionTip
import com.melbebex.android.jxc.common.showConnectPrinterDialog
import com.melbebex.android.jxc.common.printer.JCPrinterManager
import com.melbebex.android.jxc.common.printer.PrinterCallbackHolder
import com.melbebex.android.jxc.common.printer.buildSalesReturnOrderView
import com.melbebex.android.jxc.common.printer.printOrderView
import com.melbebex.android.jxc.main.MainActivity
import com.google.gson.Gson
import app.glide.ImageLoadListener
import app.glide.ImageLoader
import kotlinx.android.synthetic.main.activity_sales_return_success.*
import org.jetbrains.anko.startActivity
import app.jxc.presenter.PrintDataPresenter
import contract.PrintView

class SalesReturnSuccessActivity : BaseActivity<PrintDataPresenter>(), PrintView {

    private var salesReturnResult: SalesReturnResult? = null //销售退货结果，包括单号，订单编号等
    /**
     * Null until `showPrintModel` runs. Both `renderPrintLayout` and the logo address read it.
     */
    private var printModel: PrintModelBean? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_sales_return_success
    }

    override fun initData(savedInstanceState: Bundle?) {

        // If the extra is absent this stays null, and every bound field then falls back to null
        // text or the defaults in `bindOrderInfo`.
        salesReturnResult = intent.getParcelableExtra("sales_return_result")

        detail_text.clickCheckServiceExpiresAndPermission(
            {
                //查看退货单
                val id = salesReturnResult?.id
                // The id is read at click time and may be null, in which case a null extra is
                // passed.
                startActivity<SalesReturnOrderDetailActivity>("sales_return_order_code" to id)
            },
            permissionString = "查看销售退货单",
            permission = {
                showNoPermissionTip()
            }
        )

        // Finishing here keeps this screen from staying under the new return screen. The home
        // button below does not finish.
        continue_return.clickWithTrigger {
            startActivity<SalesReturnActivity>()
            finish()
        }

        go_home_iv.clickWithTrigger {
            startActivity<MainActivity>()
        }

        print_bar_code_btn.clickWithTrigger {
            // Printing starts only with a connected printer. Otherwise the user is asked to
            // connect and nothing is fetched.
            if (JCPrinterManager.instance.isConnected()) {
                printBarCode()
            } else {
                showConnectPrinterDialog(this)
            }
        }

        bindOrderInfo()
    }

    /**
     * Copies the return result into the views, with defaults for missing values. The amount is
     * formatted to two decimals, so 12.5 shows "￥12.50" and null shows "￥0.00". A null quantity
     * shows "0件", and an empty or null nickname shows "散客".
     */
    @SuppressLint("SetTextI18n")
    private fun bindOrderInfo() {

        //销售单号
        if (salesReturnResult?.orderCode.isNullOrEmpty()) {
            // Only the row is hidden; the text below is still assigned, possibly null.
            ll_sell_order_number.visibility = View.GONE
        }
        tv_sell_order_number.text = salesReturnResult?.orderCode
        //退货单号
        tv_refund_order_nu.text = salesReturnResult?.orderOriginCode
        //付款金额
        tv_add_payment_amount.text = "￥${
            String.format(
                "%.2f",
                salesReturnResult?.orderTransactionMoney ?: 0.00
            )
        }"
        //退货商品数
        tv_cargo_number.text = "${salesReturnResult?.orderSkuQty ?: 0}件"
        //账户名称
        tv_money_account.text = salesReturnResult?.accountName
        //操作人
        tv_operator.text = salesReturnResult?.createUserName
        //客户名称
        tv_name?.text = if (salesReturnResult?.nickName.isNullOrEmpty()) "散客" else salesReturnResult?.nickName //客户名未空，显示散客


    }

    /**
     * Start of the print chain; the result arrives in `showPrintModel`.
     */
    private fun printBarCode() {
        val params = mutableMapOf<String, Any>()
        params["isDefault"] = 1
        params["printType"] = 3
        presenter?.fetchPrintModel(params)
    }

    /**
     * `nullData` is not used. The model is stored even when null and the detail is still
     * requested, and `renderPrintLayout` then stops early.
     */
    override fun showPrintModel(printModel: PrintModelBean?, nullData: Int) {
        this.printModel = printModel
        requestOrderDetail()
    }

    private fun requestOrderDetail() {
        // A missing id is sent as an empty string rather than skipping the request.
        presenter?.fetchSalesReturnDetail(salesReturnResult?.id ?: "")
    }

    override fun renderPrintLayout(salesRetureOrderDetail: SalesReturnOrderDetail?) {
        // Only the first template is used. With no template or no config the method returns and
        // nothing is printed, with no message.
        val printTempBean = printModel?.printTemplateList?.firstOrNull()
        val printConfig = printTempBean?.printConfig ?: return

        val salesOrderReturnTemp = Gson().fromJson<SalesOrderReturnTemp>(
            printConfig,
            SalesOrderReturnTemp::class.java
        )

        val salesOrderReturnView = buildSalesReturnOrderView(
            this,
            printModel,
            salesOrderReturnTemp,
            salesRetureOrderDetail
        )

        // The print model's logo path is appended to a fixed base address. Printing happens only
        // in the listener callbacks, so the order is sent only after the logo loads or fails.
        ImageLoader.instance.loadImage(
            salesOrderReturnView.findViewById<AppCompatImageView>(R.id.logo_image),
            "https://api.inventory.example//img${printModel?.logoUrl}", LogoLoadListener(
                salesOrderReturnView, this
            )
        )
    }

    override fun createPresenter(): PrintDataPresenter {
        return PrintDataPresenter(this)
    }

    override fun getLoadSirView(): View? {
        return null
    }

    override fun onRetry2() {

    }

    /**
     * The toast shows fixed text, and only when `result` is non-null.
     */
    override fun showPrintDataError(result: String?, code: Int) {
        result?.let {
            Toast.makeText(
                this, "获取打印数据失败", Toast.LENGTH_SHORT
            ).show()
        }
    }

    override fun showMessage(result: String?) {
        result?.let { Toast.makeText(this, it, Toast.LENGTH_SHORT).show() }
    }

    /**
     * Keeps the built print view and the activity so either callback can finish the print.
     */
    class LogoLoadListener(
        private val salesOrderReturnView: RelativeLayout,
        private val activity: SalesReturnSuccessActivity
    ) : ImageLoadListener {

        override fun onLogoLoaded(resource: Bitmap?, isFirstResource: Boolean) {
            salesOrderReturnView.findViewById<AppCompatImageView>(R.id.logo_image)
                .setImageBitmap(resource)
            // The bitmap is set before printing so the logo appears on the printed order.
            printOrderView(salesOrderReturnView)
        }

        override fun onLogoLoadFailed(e: GlideException?, isFirstResource: Boolean) {

            // The fallback runs through a view post on the main thread. The Glide request is
            // cleared first so a late load cannot overwrite the default logo before printing.
            activity.detail_text.post {
                // 加载失败时改用默认 logo
                Glide.with(activity).clear(
                    salesOrderReturnView.findViewById<AppCompatImageView>(
                        R.id.logo_image
                    )
                )
                salesOrderReturnView.findViewById<AppCompatImageView>(R.id.logo_image)
                    .setImageResource(R.mipmap.logo)
                printOrderView(salesOrderReturnView)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the registration made in `onResume`.
        PrinterCallbackHolder.instance.removeCallback(this)
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, not once per activity.
        PrinterCallbackHolder.instance.getCallbackHolder().addCallback(this)
    }
}
