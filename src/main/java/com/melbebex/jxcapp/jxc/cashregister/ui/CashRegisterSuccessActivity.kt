/*
 * Shows the checkout result screen and can print a receipt for the finished sale. Summary rows are
 * filled from the CashResult extra at start, then the order detail is requested, then the store
 * config. When printing is on and a printer is connected, the print template is requested and the
 * order is rendered into a receipt view and printed. A Flutter engine is started with a route
 * carrying the order id and cached under a fixed key, so the detail link can open it. onDestroy
 * removes that cache entry only if it still holds this activity's engine, then destroys the
 * engine.
 */
package com.melbebex.jxcapp.jxc.cashregister.ui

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
import app.shared.library.core.image.ImageLoadListener
import app.shared.library.core.image.ImageLoadUtil
import app.shared.library.core.util.MoneyUtil
import app.shared.main.module.cashregister.presenter.CashRegisterSuccessPresenter
import app.shared.main.module.cashregister.view.CashRegisterSuccessView
import app.shared.main.module.device.printer.PrinterHelper
import app.shared.main.module.device.printer.PrinterListenerRegistry
import com.bumptech.glide.load.engine.GlideException
import com.melbebex.android.jxc.R
import com.melbebex.jxc.library.base.BaseActivity
import com.melbebex.jxcapp.jxc.bean.cash.CashResult
import com.melbebex.jxcapp.jxc.bean.cash.sales.NewSalesOrderDetail
import com.melbebex.jxcapp.jxc.bean.cash.sales.NewSkuAttribute
import com.melbebex.jxcapp.jxc.bean.cashregister.ConfigInfo
import com.melbebex.jxcapp.jxc.bean.print.PrintModelBean
import com.melbebex.jxcapp.jxc.bean.print.SalesOrderTemp
import com.melbebex.jxcapp.jxc.bean.sales.Cashier
import com.melbebex.jxcapp.jxc.bean.sales.OrderTransViewVoItem
import com.melbebex.jxcapp.jxc.bean.sales.SalesOrderDetail
import com.melbebex.jxcapp.jxc.bean.sales.SalesOrderDetailGoodsList
import com.melbebex.jxcapp.jxc.bean.sales.SalesOrderDetailGoodsSku
import com.melbebex.jxcapp.jxc.bean.sales.SalesmenInfosItem
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import com.melbebex.jxcapp.jxc.common.getCurrentUser
import com.melbebex.jxcapp.jxc.common.promptConnectPrinter
import com.melbebex.jxcapp.jxc.common.printer.createSalesOrderView
import com.melbebex.jxcapp.jxc.common.printer.printView
import e.a.a.e_2
import e.g.b.d_2
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.embedding.engine.dart.DartExecutor

class CashRegisterSuccessActivity : BaseActivity<CashRegisterSuccessPresenter>(), CashRegisterSuccessView {
    /**
     * Set by onOrderDetailSuccess; onPrintTemplateSuccess returns without printing while it is
     * null, so a print request before the detail arrives does nothing.
     */
    private var salesOrder: NewSalesOrderDetail? = null
    /**
     * isPrint == 1 turns on automatic printing, and printPage is then the number passed to
     * printView. LogoLoadCallback also reads this.
     */
    private var configInfo: ConfigInfo? = null
    private var printModel: PrintModelBean? = null
    /**
     * Read first in init, because initFlutterEngine, bindOrderSummary and requestOrderDetail all
     * use its fields.
     */
    private var cashResult: CashResult? = null
    private var flutterEngine: FlutterEngine? = null

    override fun getLayoutId(): Int = R.layout.activity_cash_register_success

    override fun initTitleBar() {}

    override fun getTitleView(): View? = null

    /**
     * The order matters: cashResult must be set before the engine route and summary views are
     * built. requestOrderDetail starts the chain of detail, then store config, then print
     * template.
     */
    override fun init(data: Bundle?) {
        //获取开单结果
        cashResult = intent.getParcelableExtra("cash_register_result")

        initFlutterEngine()

        // 绑定界面数据
        bindOrderSummary()

        // 绑定点击事件
        bindClickListeners()

        requestOrderDetail()

    }

    /**
     * The storeId is null when getCurrentUser returns null, and the request is still sent.
     */
    private fun requestStoreConfig() {
        val map = mutableMapOf<String, Any?>()

        map["storeId"] = getCurrentUser()?.storeId

        getPresenter()?.requestStoreConfig(map)
    }

    /**
     * Without isPrint == 1 nothing more happens. With no printer connected, the user is only
     * prompted, and printing is left to the print button.
     */
    override fun onStoreConfigSuccess(result: ConfigInfo?) {
        configInfo = result

        // 开启打印时获取打印模板，打印机未连接则提示连接
        if (configInfo?.isPrint == 1) {
            if (!PrinterHelper.isConnected()) {
                promptConnectPrinter(this)
                return
            }
            requestPrintConfig()
        }
    }

    /**
     * The store config, and so any automatic printing, is requested only once the order detail has
     * come back.
     */
    override fun onOrderDetailSuccess(result: NewSalesOrderDetail?) {
        requestStoreConfig()

        salesOrder = result
        bindOrderPayedInfo(result)
    }

    @SuppressLint("SetTextI18n")
    private fun bindOrderPayedInfo(result: NewSalesOrderDetail?) {
        findViewById<TextView>(R.id.client_text).text =
            result?.buyerInfo?.nickName ?: "散客"

        var payStrs = ""

        result?.payment?.forEach {
            payStrs += it?.payTypeName + ","
        }

        // The trailing comma is dropped, e.g. "Cash,Card," becomes "Cash,Card". No payments gives
        // an empty text.
        findViewById<TextView>(R.id.settlement_type).text = if (payStrs.isNotEmpty()) payStrs.substring(0, payStrs.length - 1) else ""
    }

    private fun requestOrderDetail() {
        getPresenter()?.getOrderDetail(cashResult?.id.toString())
    }

    /**
     * Called both from onStoreConfigSuccess and from the print button. The result arrives in
     * onPrintTemplateSuccess or onPrintTemplateFailed.
     */
    private fun requestPrintConfig() {
        val map = mutableMapOf<String, Any?>()

        map["isDefault"] = 1
        map["printType"] = 2

        getPresenter()?.requestPrintConfig(map)
    }

    /**
     * The order detail is converted to the print model, and the template is taken from the first
     * template's printConfig. A missing order or template config stops here. Without a logo the
     * view is printed at once; otherwise printing waits for the logo callback.
     */
    override fun onPrintTemplateSuccess(result: PrintModelBean?, content: Int) {
        val bean = salesOrder ?: return

        val salesOrderDetail = toSalesOrderDetail(bean)

        printModel = result

        val printConfig = result?.printTemplateList?.firstOrNull()?.printConfig ?: return

        val template =
            d_2().a(printConfig, SalesOrderTemp::class.java)

        val layout = createSalesOrderView(this, result, template, salesOrderDetail)

        // printPage is used only when isPrint is 1 and printPage is set, otherwise 1. For example,
        // isPrint 1 with printPage 2 passes 2.
        if(result?.logoUrl.isNullOrEmpty()) {
            val printType = configInfo?.isPrint
            printView(
                layout,
                if (printType == 1 && configInfo?.printPage != null) configInfo?.printPage!! else 1
            )
        } else {
            // The logo address is a fixed host prefix followed by logoUrl. LogoLoadCallback prints
            // once the image loads or fails.
            val imageLoader = ImageLoadUtil
            imageLoader.loadImage(
                layout.findViewById(R.id.logo_image),
                "https://image-store.example" + result?.logoUrl,
                LogoLoadCallback(layout, this, salesOrderDetail)
            )
        }
    }

    override fun onStoreConfigFailed(result: String?) {
        println(result)
    }

    override fun onOrderDetailFailed(err: String?) {
        if (err != null) {
            Toast.makeText(this, err, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The error text itself is not shown, only a fixed message, and only when err is non-null.
     */
    override fun onPrintTemplateFailed(err: String?, content: Int) {
        if (err != null) {
            Toast.makeText(this, "获取打印数据失败", Toast.LENGTH_SHORT).show()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun bindOrderSummary() {
        findViewById<TextView>(R.id.sales_order_num).text = cashResult?.orderNum

        var salesStrs = ""

        cashResult?.salesmanInfo?.forEach {
            salesStrs += it?.salesmanName + ","
        }

        findViewById<TextView>(R.id.seller_text).text =
            if (salesStrs.isNotEmpty()) salesStrs.substring(0, salesStrs.length - 1) else salesStrs

        // The total discount is retailMoney minus realPay to two decimals, e.g. 100 and 85.5 give
        // "-￥14.50".
        findViewById<TextView>(R.id.total_money).text = "￥${cashResult?.retailMoney}"
        findViewById<TextView>(R.id.discount_money_total).text =
            "-￥${String.format(
                "%.2f",
                MoneyUtil.subtract(
                    (cashResult?.retailMoney ?: "0.0").toDouble(),
                    (cashResult?.realPay ?: "0.0").toDouble()
                )
            )}"

        //货品优惠（零售-货品总额）
        val realMoneyStr = String.format(
            "%.2f",
            MoneyUtil.subtract(
                (cashResult?.retailMoney ?: "0.0").toDouble(),
                (cashResult?.itemTotalMoney ?: "0.0").toDouble()
            )
        )

        // The goods discount is retailMoney minus itemTotalMoney, e.g. 100 and 90 give "10.00".
        // Its row is hidden only when the formatted text is exactly "0.00".
        if (realMoneyStr == "0.00") {
            findViewById<LinearLayout>(R.id.goods_discount_layout).visibility = View.GONE
        }

        // The erase and order discount rows are hidden when the amount parses to zero. A missing
        // amount counts as zero.
        if ((cashResult?.eraseMoney ?: "0.0").toDouble() == 0.0) {
            findViewById<LinearLayout>(R.id.zero_layout).visibility = View.GONE
        }

        if ((cashResult?.discountMoney ?: "0.0").toDouble() == 0.0) {
            findViewById<LinearLayout>(R.id.order_discount_layout).visibility = View.GONE
        }

        findViewById<TextView>(R.id.wipe_zero_text).text = "-￥${cashResult?.eraseMoney}"
        // A discount below 10.0 appends it in brackets, e.g. 8.5 gives "（8.5折）". A null or 10.0
        // discount appends "- -".
        findViewById<TextView>(R.id.discount_text).text = "-￥${cashResult?.discountMoney}${if ((cashResult?.discount
                ?: 10.0) < 10.0
        ) "（${cashResult?.discount}折）" else "- -"}"
        findViewById<TextView>(R.id.real_money).text = "￥${cashResult?.realPay}"
        findViewById<TextView>(R.id.goods_discount_text).text =
            "-￥$realMoneyStr"
    }

    /**
     * The route embeds the order id, e.g. id 42 gives "sale_order_detail?id=42". The engine is
     * cached under the key that bindClickListeners opens and onDestroy removes. A later instance
     * of this activity would overwrite that entry, which is why onDestroy compares before removing
     * it.
     */
    private fun initFlutterEngine() {
        //创建 flutter 引擎
        flutterEngine = FlutterEngine(this)

        //flutter 路由初始化
        flutterEngine?.navigationChannel?.setInitialRoute("sale_order_detail?id=${cashResult?.id}")

        //flutter 执行dart启动
        flutterEngine?.dartExecutor?.executeDartEntrypoint(
            DartExecutor.DartEntrypoint.createDefault()
        )

        //缓存 engine
        FlutterEngineCache
            .getInstance()
            .put("sale_order_detail", flutterEngine)
    }

    /**
     * The back, home and continue buttons all just finish. The print button repeats the connection
     * check of the automatic path and reuses the same template request.
     */
    private fun bindClickListeners() {

        clickWithTrigger(findViewById<TextView>(R.id.detail_text)) {
            startActivity(FlutterActivity.withCachedEngine("sale_order_detail").build(this))
        }

        clickWithTrigger(findViewById<AppCompatButton>(R.id.continue_cash_register)) {
            finish()
        }

        clickWithTrigger(findViewById<ImageView>(R.id.go_back_iv)) {
            finish()
        }

        clickWithTrigger(findViewById<ImageView>(R.id.go_home_iv)) {
            finish()
        }

        clickWithTrigger(findViewById<TextView>(R.id.print_bar_code_btn)) {
            if (!PrinterHelper.isConnected()) {
                promptConnectPrinter(this)
            } else {
                requestPrintConfig()
            }
        }
    }

    /**
     * The attribute string is parsed into a NewSkuAttribute list using SkuAttributeListToken's
     * type, and the first value of each entry is joined with commas. Null input gives "". Example:
     * values [Red] and [XL] give "Red,XL", while [Red] and an empty list give "Red,".
     */
    private fun joinSkuValues(skuAttribute: String?): String {
        val list: List<NewSkuAttribute> = if (skuAttribute != null) {
            d_2().a(skuAttribute, SkuAttributeListToken().type)
        } else {
            listOf()
        }

        var value = ""

        list.forEach { skuAttributeItem ->
            value += (skuAttributeItem?.values?.firstOrNull() ?: "") + ","
        }

        return if (value.isNotEmpty()) value.substring(0, value.length - 1) else ""
    }

    private fun toSalesOrderDetail(bean: NewSalesOrderDetail): SalesOrderDetail {
        val model = SalesOrderDetail()

        // 销售员
        val seller =
            bean.salesmanInfo?.map {
                SalesmenInfosItem().apply {
                    staffNum = it?.staffNum
                    userName = it?.salesmanName
                }
            } ?: arrayListOf()

        //支付方式
        val payMent = bean.payment?.map {
            // Arguments in order are the pay type id as text, the amount paid (0.0 when missing)
            // and the pay type name.
            OrderTransViewVoItem(
                it?.payTypeId?.toString(),
                it?.realPay?.toDouble() ?: 0.0,
                it?.payTypeName
            )
        } ?: arrayListOf()

        // 货品
        val goods = bean.productModel?.map {
            val skuList = it?.saleProductSkuModel?.map {
                // A missing preferentialRate becomes 10.0, the same no-discount value the summary
                // treats as no discount.
                SalesOrderDetailGoodsSku(
                    skuAttribute = joinSkuValues(it?.skuAttribute),
                    goodsArticleNumber = it?.articleNumber,
                    goodsBarCode = it?.barcode,
                    goodsDiscount = it?.preferentialRate?.toDouble() ?: 10.0,
                    goodsNum = it?.num,
                    goodsRealPrice = it?.realPrice?.toDouble() ?: 0.0,
                    goodsRetailPrice = it?.retailPrice?.toDouble() ?: 0.0,
                )
            } ?: arrayListOf()

            SalesOrderDetailGoodsList(
                skuList = skuList,
                goodsName = it?.name,
                goodsArticleNumber = it?.articleNumber,
                goodsBarCode = it?.barcode
            )
        } ?: arrayListOf()

        model.apply {
            purchaseOrderViewGoodsVO = goods
            createTime = bean.createTime
            salesmenInfos = seller
            orderCode = bean.orderNum
            // The cashier is built from the creator's staff number and name; both are null when
            // creater is null.
            cashier = Cashier(bean.creater?.staffNum, bean.creater?.createUserName)
            orderSkuQty = bean.num
            orderRetailMoney = bean.retailMoney?.toDouble() ?: 0.0
            orderPreferentialMoney =  bean.preferentialMoney?.toDouble() ?: 0.0
            goodsPreferentialMoney = bean.productPreferentialMoney?.toDouble() ?: 0.0
            orderDiscount = bean.discount
            orderDiscountMoney = bean.discountMoney?.toDouble() ?: 0.0
            orderEraseMoney = bean.eraseMoney?.toDouble() ?: 0.0
            orderTransactionMoney = bean.realPay?.toDouble() ?: 0.0
            orderTransViewVo = payMent
            remark = bean.remark
        }

        return model
    }

    override fun createPresenter() = CashRegisterSuccessPresenter(this)

    /**
     * Clearing first leaves this activity as the only registered printer listener while it is in
     * front.
     */
    override fun onResume() {
        super.onResume()
        // 重新注册当前页面的监听
        PrinterListenerRegistry.apply {
            clear()
            register(this@CashRegisterSuccessActivity)
        }
    }

    /**
     * Only the engine this activity created is destroyed, and it leaves the printer registry.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (FlutterEngineCache.getInstance().get("sale_order_detail") === flutterEngine) {
            FlutterEngineCache.getInstance().remove("sale_order_detail")
        }
        flutterEngine?.destroy()
        PrinterListenerRegistry.unregister(this)
    }

    /**
     * Both outcomes print the same layout. The page count is printPage when isPrint is 1, falling
     * back to 1, including when printPage is null.
     */
    private class LogoLoadCallback(
        private val layout: RelativeLayout,
        private val activity: CashRegisterSuccessActivity,
        private val detail: SalesOrderDetail
    ) : ImageLoadListener {
        override fun onLoadSuccess(bitmap: Bitmap, isFirstResource: Boolean) {
            layout.findViewById<ImageView>(R.id.logo_image).setImageBitmap(bitmap)
            val printType: Int = activity.configInfo?.isPrint ?: 0

            printView(
                layout,
                if (printType == 1) activity.configInfo?.printPage ?: 1 else 1
            )
        }

        override fun onLoadFailed(e: GlideException, isFirstResource: Boolean) {
            // The steps run inside a post on a view of the activity. After the e_2 call on the
            // logo view, the bundled logo image is set before printing, so the receipt is printed
            // even without the remote logo.
            activity.findViewById<TextView>(R.id.detail_text).post {
                e_2.a(activity).a(layout.findViewById<ImageView>(R.id.logo_image))
                layout.findViewById<ImageView>(R.id.logo_image)
                    .setImageResource(R.mipmap.logo)
                val printType: Int = activity.configInfo?.isPrint ?: 0

                printView(
                    layout,
                    if (printType == 1) activity.configInfo?.printPage ?: 1 else 1
                )
            }
        }
    }
}
