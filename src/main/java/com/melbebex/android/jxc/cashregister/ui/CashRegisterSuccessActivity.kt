/*
 * Shows the result of a finished cash-register sale and prints its receipt. init reads the
 * CashResult passed in the intent, fills the summary views from it, wires the buttons, starts a
 * cached Flutter engine for the order detail screen and asks the presenter for the full order. The
 * presenter replies through callbacks in a fixed chain. onOrderLoaded stores the order and
 * requests the store config, and onConfigLoaded requests a print template when printing is enabled
 * and a printer is connected. onPrintTemplateLoaded then renders the stored order into a view and
 * prints it, first loading a logo when the template has one. The print button joins the same chain
 * at the template request.
 */
package com.melbebex.android.jxc.cashregister.ui

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton

import app.glide.ImageLoadListener
import app.glide.ImageLoader

import base.BaseActivity

import com.bumptech.glide.Glide

import com.bumptech.glide.load.engine.GlideException

import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.cash.CashResult
import com.melbebex.android.jxc.bean.cash.sales.NewSalesOrderDetail
import com.melbebex.android.jxc.bean.cash.sales.NewSkuAttribute
import com.melbebex.android.jxc.bean.cashregister.ConfigInfo
import com.melbebex.android.jxc.bean.print.PrintModelBean
import com.melbebex.android.jxc.bean.print.SalesOrderTemp
import com.melbebex.android.jxc.bean.sales.Cashier
import com.melbebex.android.jxc.bean.sales.OrderTransViewVoItem
import com.melbebex.android.jxc.bean.sales.SalesOrderDetail
import com.melbebex.android.jxc.bean.sales.SalesOrderDetailGoodsList
import com.melbebex.android.jxc.bean.sales.SalesOrderDetailGoodsSku
import com.melbebex.android.jxc.bean.sales.SalesmenInfosItem
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.android.jxc.common.findCurrentUser
import com.melbebex.android.jxc.common.showConnectPrinterDialog
import com.melbebex.android.jxc.common.printer.JCPrinterManager
import com.melbebex.android.jxc.common.printer.PrinterCallbackHolder
import com.melbebex.android.jxc.common.printer.createSalesOrderView
import com.melbebex.android.jxc.common.printer.printViewBitmap

import com.google.gson.Gson

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.embedding.engine.dart.DartExecutor

import res.ViewIds

import com.google.gson.reflect.TypeToken

import com.melbebex.android.jxc.cashregister.contract.SaleOrderView

import com.melbebex.android.jxc.cashregister.presenter.CashRegisterPresenter2

import util.MoneyUtil

class CashRegisterSuccessActivity : BaseActivity<CashRegisterPresenter2>(), SaleOrderView {

    companion object {
        /**
         * Prints the receipt view once its logo has settled, with the downloaded bitmap on success
         * or the bundled default logo on failure. The number of copies is read from the activity's
         * configInfo at print time.
         */
        class LogoLoadListener(private val layout: RelativeLayout,
                               private val activity: CashRegisterSuccessActivity) : ImageLoadListener {
            override fun onResourceReady(bitmap: Bitmap?, isFirstResource: Boolean) {
                layout.findViewById<ImageView>(ViewIds.logoImage).setImageBitmap(bitmap)
                val configInfo = activity.configInfo
                // Copies: with isPrint 1 and printPage 3 the view prints 3 times. With isPrint 0,
                // no config loaded, or a null printPage, it prints once.
                val printPrinter = configInfo?.isPrint == 1
                val printPage = configInfo?.printPage ?: 1
                printViewBitmap(layout, if (printPrinter) printPage else 1)
            }

            override fun onLoadFailed(error: GlideException?, isFirstResource: Boolean) {
                activity.run {
                    // The retry is posted to a view's message queue so it runs after this Glide
                    // callback has returned, because the retry clears the load on the same
                    // ImageView.
                    findViewById<TextView>(ViewIds.toOrderDetailBtn).post {
                        retryLogoLoad(activity, layout)
                    }
                }
            }

            companion object {
                //logo加载失败时改用默认logo后再打印
                private fun retryLogoLoad(activity: CashRegisterSuccessActivity, layout: RelativeLayout) {
                    // Clearing cancels the failed request, so a late Glide result can't replace
                    // the default logo set next.
                    Glide.with(activity).clear(layout.findViewById<ImageView>(ViewIds.logoImage))
                    layout.findViewById<ImageView>(ViewIds.logoImage).setImageResource(R.mipmap.logo)
                    val configInfo = activity.configInfo
                    val printPrinter = configInfo?.isPrint == 1
                    val printPage = configInfo?.printPage ?: 1
                    printViewBitmap(layout, if (printPrinter) printPage else 1)
                }

            }
        }

    }

    /**
     * Set by onOrderLoaded and read by onPrintTemplateLoaded; while it is null, a template
     * response prints nothing.
     */
    private var newOrderDetail: NewSalesOrderDetail? = null
    /**
     * Set by onConfigLoaded; LogoLoadListener also reads it to choose the number of copies.
     */
    private var configInfo: ConfigInfo? = null
    private var printModel: PrintModelBean? = null
    /**
     * Taken from the intent in init; bindOrderInfo reads its amounts, and its id selects the order
     * to load.
     */
    private var cashResult: CashResult? = null

    private var flutterEngine: FlutterEngine? = null

    override fun init(savedInstanceState: Bundle?) {
        // If the extra is missing, cashResult stays null, and the id sent to the presenter and
        // placed in the Flutter route becomes the text null.
        cashResult = intent.getParcelableExtra("cash_register_result")
        flutterEngine = FlutterEngine(this)
        // The route has to be set before the Dart entrypoint runs, because the engine reads the
        // initial route only when it starts.
        flutterEngine?.navigationChannel?.setInitialRoute("sale_order_detail?id=${cashResult?.id}")
        flutterEngine?.dartExecutor?.executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault())
        // Caching under this key lets the detail button open FlutterActivity on this already
        // running engine instead of starting a new one.
        FlutterEngineCache.getInstance().put("sale_order_detail", flutterEngine)
        bindOrderInfo()
        clickActions()
        //启动查询订单接口
        requestSaleOrderDetail()
    }

    override fun onRetry2() {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_cash_register_success
    }

    override fun getLoadSirView(): View? {
        return null
    }

    override fun onFail(message: String?) {
        message?.let {
            Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Shows a fixed message instead of the server text, and only when the error carries a message;
     * code is not used.
     */
    override fun onPrintTemplateError(message: String?, code: Int) {
        message?.let {
            Toast.makeText(this, "获取打印数据失败", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onPrintTemplateLoaded(model: PrintModelBean?, type: Int) {
        // Runs only after the order has arrived; a template response that comes earlier prints
        // nothing.
        newOrderDetail?.run {
            val orderDetail = convertToSalesOrderDetail(this)
            printModel = model
            // Only the first template is used; an empty or missing list prints nothing.
            model?.printTemplateList?.firstOrNull()?.printConfig?.let {
                // printConfig holds JSON that Gson parses into SalesOrderTemp, which
                // createSalesOrderView combines with the converted order.
                val temp = Gson().fromJson(it, SalesOrderTemp::class.java)
                val salesOrderView = createSalesOrderView(this@CashRegisterSuccessActivity, printModel, temp, orderDetail)
                // Without a logo URL the view prints at once. Otherwise printing waits for
                // LogoLoadListener, which prints on success and on failure alike, so each template
                // response prints once.
                if (model?.logoUrl.isNullOrEmpty()) {
                    val printPrinter = configInfo?.isPrint == 1
                    val printPage = configInfo?.printPage ?: 1
                    printViewBitmap(salesOrderView, if (printPrinter) printPage else 1)
                } else {
                    // The relative logo path from the model is appended to a fixed host to form
                    // the download URL.
                    ImageLoader
                            .load(salesOrderView.findViewById(ViewIds.logoImage),
                                    "https://files.example${model?.logoUrl}",
                                    LogoLoadListener(salesOrderView, this@CashRegisterSuccessActivity))

                }

            }

        }

    }

    override fun createPresenter(): CashRegisterPresenter2 {
        return CashRegisterPresenter2(this)
    }

    private fun requestConfigInfo() {
        val params = LinkedHashMap<String, Any?>()
        // The config is requested per store, keyed by the current user's storeId; with no user the
        // value is null.
        params["storeId"] = findCurrentUser()?.storeId
        presenter?.fetchConfigInfo(params)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Destroys the engine created in init and drops it from the cache, where FlutterActivity
        // finds it.
        if (FlutterEngineCache.getInstance().get("sale_order_detail") === flutterEngine) {
            FlutterEngineCache.getInstance().remove("sale_order_detail")
        }
        flutterEngine?.destroy()
        PrinterCallbackHolder.unregister(this)
    }

    override fun onResume() {
        super.onResume()
        // Registered on every resume so printer callbacks reach this activity while it is shown;
        // onDestroy unregisters it.
        PrinterCallbackHolder.instance.register(this)
    }

    override fun logMessage(message: String) {
        println(message)
    }

    /**
     * 请求单据详细信息
     */
    private fun requestSaleOrderDetail() {
        // The reply arrives in onOrderLoaded, which starts the config and print chain.
        presenter?.fetchSaleOrderDetail(cashResult?.id.toString())

    }

    /**
     * 请求打印模板信息
     */
    private fun requestPrintTemplate() {
        //打印自定义打印模板,请求打印模板数据
        val params = LinkedHashMap<String, Any?>()
        // Requests the default template; the reply comes back in onPrintTemplateLoaded or
        // onPrintTemplateError.
        params["isDefault"] = 1
        params["printType"] = 2
        presenter?.fetchPrintTemplate(params)
    }

    /**
     * Turns the SKU attribute JSON array into a comma list of each entry's first value. For
     * example, entries with values ["Red"] and ["XL"] give "Red,XL". An entry with no values adds
     * an empty slot, and null input or an empty array gives an empty string.
     */
    private fun joinSkuAttributes(attributes: String?): String {
        var attrText = ""
        if (attributes != null) {
            val list: List<NewSkuAttribute> = Gson()
                    .fromJson(attributes, object : TypeToken<List<NewSkuAttribute>>() {}.type)
            var texts = ""
            for (item in list) {
                texts += "${item?.values?.firstOrNull() ?: ""}" + ","
            }
            if (texts.isNotEmpty()) {
                // Drops the trailing comma left by the loop.
                attrText = texts.substring(0, texts.length - 1)
            }
        }
        return attrText
    }

    private fun convertToSalesOrderDetail(order: NewSalesOrderDetail): SalesOrderDetail {
        return SalesOrderDetail().apply {
            val salesmanInfos = (order.salesmanInfo?.map {
                SalesmenInfosItem().apply {
                    staffNum = it?.staffNum
                    userName = it?.salesmanName
                }
            } ?: ArrayList<SalesmenInfosItem>()) as ArrayList
            //交易信息
            val orderTransInfos = (order.payment?.map {
                // Each payment becomes one transaction line holding its type id as text, the paid
                // amount and the type name.
                OrderTransViewVoItem(it?.payTypeId?.toString(), (it?.realPay
                        ?: "0").toDouble(), it?.payTypeName)
            } ?: ArrayList<OrderTransViewVoItem>()) as ArrayList
            //商品信息
            val goodsList = (order.productModel?.map {
                val goodsSKUList = (it?.saleProductSkuModel?.map { sku ->
                    SalesOrderDetailGoodsSku(
                            propString = joinSkuAttributes(sku?.skuAttribute),
                            articleNumber = sku?.articleNumber,
                            barcode = sku?.barcode,
                            goodsDiscount = (sku?.preferentialRate ?: "10.0").toDouble(),
                            goodsTransactionPrice = (sku?.realPrice ?: "0").toDouble(),
                            retailPrice = (sku?.retailPrice ?: "0").toDouble(),
                            transQty = sku?.num
                    )
                } ?: ArrayList<SalesOrderDetailGoodsSku>()) as ArrayList
                SalesOrderDetailGoodsList(goodsSKUList,
                        goodsName = it?.name,
                        articleNumber = it?.articleNumber,
                        barcode = it?.barcode
                )
            } ?: ArrayList<SalesOrderDetailGoodsList>()) as ArrayList
            purchaseOrderViewGoodsVO = goodsList
            createTime = order.createTime
            orderCode = order.orderNum
            this.salesmenInfos = salesmanInfos
            // The order's creator is printed as the cashier.
            cashier = Cashier(order.creater?.staffNum, order.creater?.createUserName)
            orderSkuQty = order.num
            orderRetailMoney = (order.retailMoney ?: "0").toDouble()
            orderPreferentialMoney = (order.preferentialMoney ?: "0").toDouble()
            //商品级别优惠
            goodsPreferentialMoney = (order.productPreferentialMoney ?: "0").toDouble()
            orderDiscount = order.discount
            orderDiscountMoney = (order.discountMoney ?: "0").toDouble()
            orderEraseMoney = (order.eraseMoney ?: "0").toDouble()
            orderTransactionMoney = (order.realPay ?: "0").toDouble()
            orderTransViewVo = orderTransInfos
            remark = order.remark
        }
    }

    /**
     * Automatic printing after the sale happens only when isPrint is 1. With no printer connected,
     * the user is asked to connect and no template is requested, so this sale is not printed
     * automatically.
     */
    override fun onConfigLoaded(config: ConfigInfo?) {
        this.configInfo = config
        val isPrint = config?.isPrint == 1
        if (isPrint) {
            if (!JCPrinterManager.isConnected()) {
                showConnectPrinterDialog(this)
                return
            }
            requestPrintTemplate()
        }
    }

    override fun onOrderLoaded(order: NewSalesOrderDetail?) {
        // The config request starts the automatic print chain, which later needs newOrderDetail as
        // assigned just below.
        requestConfigInfo()
        newOrderDetail = order
        // When there is no buyer or no nickname, a fixed walk-in text is shown.
        findViewById<TextView>(ViewIds.cashierNameTxt).text = order?.buyerInfo?.nickName ?: "散客"
        var paymentText = ""
        order?.payment?.run {
            forEach {
                paymentText += "${it?.payTypeName},"
            }
        }
        // Payment names are joined with commas and the last comma is cut, so cash and card give
        // "cash,card". A null type name appears as the text null.
        findViewById<TextView>(ViewIds.paymentTypeTxt).text = paymentText.run {
            if (isNotEmpty()) {
                substring(0, length - 1)
            } else this
        }
    }

    private fun clickActions() {

        //展示flutter端订单详情页面
        findViewById<TextView>(ViewIds.toOrderDetailBtn).clickWithTrigger {
            // Opens the order detail on the engine cached in init, which already started at this
            // order's route.
            startActivity(
                FlutterActivity.withCachedEngine("sale_order_detail")?.build(this)
            )
        }
        //继续
        findViewById<AppCompatButton>(ViewIds.continueBtn).clickWithTrigger {
            finish()
        }
        //返回
        findViewById<ImageView>(ViewIds.returnImg).clickWithTrigger {
            finish()
        }
        //返回首页
        findViewById<ImageView>(ViewIds.toHomePageTxt).clickWithTrigger {
            finish()
        }
        //打印单据
        findViewById<TextView>(ViewIds.printBarcodeView).clickWithTrigger {
            // A manual reprint makes the same connection check as onConfigLoaded but ignores
            // isPrint; the number of copies still comes from configInfo.
            if (!JCPrinterManager.isConnected()) {
                showConnectPrinterDialog(this)
                return@clickWithTrigger
            }
            requestPrintTemplate()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun bindOrderInfo() {

        findViewById<TextView>(ViewIds.orderNumTxt).text = cashResult?.orderNum
        var salesmanText = ""
        cashResult?.run {
            salesmanInfo?.forEach {
                salesmanText += "${it?.salesmanName},"
            }
        }
        if (salesmanText.isNotEmpty()) {
            // Removes the trailing comma left by the loop above.
            salesmanText = salesmanText.subSequence(0, salesmanText.length - 1) as String
        }
        findViewById<TextView>(ViewIds.salesmanTxt).text = salesmanText

        findViewById<TextView>(ViewIds.realPayRetailTxt).text = "￥${cashResult?.retailMoney}"
        // Shows MoneyUtil.calculateDiscount of the retail amount and the paid amount with two
        // decimals; missing amounts count as 0.0.
        findViewById<TextView>(ViewIds.realPayDiscountTxt).text =
            "-￥${String.format("%.2f", MoneyUtil.calculateDiscount(
                (cashResult?.retailMoney
                    ?: "0.0").toDouble(),
                (cashResult?.realPay
                    ?: "0.0").toDouble()
            ))}"
        val difAllMoney = String.format("%.2f", MoneyUtil.calculateDiscount(
                (cashResult?.retailMoney
                    ?: "0.0").toDouble(),
                (cashResult?.itemTotalMoney
                    ?: "0.0").toDouble()
            ))
        // The comparison uses the formatted text, so any difference that rounds to 0.00 also hides
        // the row.
        if (difAllMoney == "0.00") {
            findViewById<LinearLayout>(ViewIds.difAllLayout).visibility = View.GONE
        }
        // The erase and discount rows are hidden when their amount is missing or zero.
        if ((cashResult?.eraseMoney ?: "0.0").toDouble() == 0.0) {
            findViewById<LinearLayout>(ViewIds.eraseLayout).visibility = View.GONE
        }
        if ((cashResult?.discountMoney ?: "0.0").toDouble() == 0.0) {
            findViewById<LinearLayout>(ViewIds.discountLayout).visibility = View.GONE
        }
        // In the discount row below, a discount of 8.5 is appended in brackets after the amount,
        // while 10.0 or a missing discount appends "- -" instead.
        findViewById<TextView>(ViewIds.eraseTxt).text = "-￥${cashResult?.eraseMoney}"
        //如果为10.0则不显示
        findViewById<TextView>(ViewIds.discountTxt).text = "-￥${cashResult?.discountMoney}${if ((cashResult?.discount
                        ?: 10.0) < 10.0) "（${cashResult?.discount}折）" else "- -"}"
        findViewById<TextView>(ViewIds.realPayTxt).text = "￥${cashResult?.realPay}"
        // Shows the same two-decimal text that decided whether this row is visible.
        findViewById<TextView>(ViewIds.plainDiscountMoneyTxt).text = "-￥${difAllMoney}"
    }
}
