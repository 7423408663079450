/*
 * Runs the screen shown after a goods item is added, and lets the user print its barcode labels on
 * a connected label printer. Pressing print first asks the presenter for the default print
 * template, and the presenter answers through showPrintModel. Depending on the template's
 * settings, that either opens a separate SKU print screen or fetches the goods detail. The detail
 * arrives through showGoodsDetail, which asks for a print quantity. printGoodsLabels then previews
 * or prints. printModel and labelTemp are set by showPrintModel and read later by
 * printGoodsLabels, so printing depends on that callback having run first.
 */
package com.melbebex.android.jxc.home.ui

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.AppCompatButton
import app.goods.presenter.GoodsPrintPresenter
import app.goods.mvp.GoodsPrintView
import base.BaseActivity
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.home.GoodsDetailInfo
import com.melbebex.android.jxc.bean.print.LabelTemp
import com.melbebex.android.jxc.bean.print.PrintModelBean
import com.melbebex.android.jxc.common.clickCheckServiceExpiresAndPermission
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.android.jxc.common.click
import com.melbebex.android.jxc.common.showConnectPrinterDialog
import com.melbebex.android.jxc.common.showServiceExpiredDialog
import com.melbebex.android.jxc.common.showPrintQuantityDialog
import com.melbebex.android.jxc.common.printer.JCPrinterManager
import com.melbebex.android.jxc.common.printer.printLabelViews
import com.melbebex.android.jxc.common.printer.buildGoodsLabels
import com.melbebex.android.jxc.common.printer.buildSkuLabels
import com.melbebex.android.jxc.common.printer.createLabelViews
import com.melbebex.android.jxc.main.MainActivity
import com.google.gson.Gson
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class AddGoodsSuccessActivity : BaseActivity<GoodsPrintPresenter>(), GoodsPrintView {

    /**
     * Last print template response from the presenter; printGoodsLabels reads its first template
     * for the label views and the label size.
     */
    private var printModel: PrintModelBean? = null
    /**
     * Label settings parsed from the first template's JSON config; its isSpu and isPreview flags
     * choose which path printing takes.
     */
    private var labelTemp: LabelTemp? = null

    override fun getLoadSirView(): View? = null

    override fun onRetry2() {

    }

    override fun showGoodsDetailError(message: String?, code: Int) {
        toast("")
    }

    /**
     * A null message shows no toast.
     */
    override fun showPrintModelError(message: String?) {
        message?.let {
            toast(message)
        }
    }

    /**
     * Callback for the print model request that submitPrintRequest starts, so the stored template
     * always matches the latest request.
     */
    override fun showPrintModel(model: PrintModelBean?) {
        printModel = model
        val printConfig = model?.printTemplateList?.getOrNull(0)?.printConfig
        // Gson returns null for a null config string, which leaves labelTemp null and sends the
        // flow to the else branch below.
        labelTemp = Gson().fromJson(printConfig, LabelTemp::class.java)
        if (labelTemp?.isSpu == 1) {
            // A missing goods_code extra becomes an empty string, so the detail request is still
            // sent.
            val goodCode = intent.getStringExtra("goods_code") ?: ""
            requestGoodsDetail(goodCode)
        } else {
            // Any isSpu value other than 1, including a null labelTemp, hands printing to
            // PrintSkuActivity along with the same goods code.
            startActivity<PrintSkuActivity>("goods_code" to intent.getStringExtra("goods_code"))
        }
    }

    override fun showGoodsDetail(info: GoodsDetailInfo?) {
        if (info == null) {
            toast("打印数据为空")
            return
        }
        // Stock is passed to the quantity dialog, with a missing value counted as 0; the chosen
        // count and mode go straight to printing this one item.
        showPrintQuantityDialog(this, 0, info.totalstock ?: 0) { count, mode ->
            printGoodsLabels(mutableListOf(info), count, mode)
        }
    }

    override fun createPresenter(): GoodsPrintPresenter = GoodsPrintPresenter(this)

    override fun getLayoutId(): Int = R.layout.activity_add_goods_finish

    override fun initData(bundle: Bundle?) {
        findViewById<TextView>(R.id.detail_text).clickCheckServiceExpiresAndPermission(
            block = { startActivity<GoodsDetailActivity>("goods_code" to intent.getStringExtra("goods_code")) },
            expires = { showServiceExpiredDialog(this) },
            permissionString = ""
        )
        findViewById<TextView>(R.id.continue_add).clickWithTrigger {
            startActivity<AddGoodsActivity>()
        }
        // A printer connection is checked before any template request is made, so unconnected
        // users only see the connect dialog.
        findViewById<AppCompatButton>(R.id.print_bar_code_btn).clickWithTrigger {
            if (!JCPrinterManager.isConnected()) {
                showConnectPrinterDialog(this)
            } else {
                submitPrintRequest()
            }
        }
    }

    override fun initToolbar() {
        super.initToolbar()
        val menuView = toolbar?.findViewById<ActionMenuView>(R.id.right_menu_view)
        menuInflater.inflate(
            R.menu.menu_tool_bar_right_image,
            menuView?.menu
        )
        val homeView = menuView?.findViewById<ImageView>(R.id.right_image_view)
        homeView?.setImageResource(R.mipmap.title_home)
        homeView?.click {
            startActivity<MainActivity>()
        }
    }

    private fun requestGoodsDetail(goodCode: String) {
        val params = mutableMapOf<String, Any>()
        params["goodsCode"] = goodCode
        presenter?.loadGoodsDetail(params)

    }

    private fun submitPrintRequest() {

        // Requests the default template of print type 1; the reply comes back asynchronously
        // through showPrintModel or showPrintModelError.
        val params = mutableMapOf<String, Any>().apply {
            this["isDefault"] = 1
            this["printType"] = 1
        }
        presenter?.loadPrintModel(params)
    }

    /**
     * Builds label data per item and count, renders it into views using the first template, and
     * sends those views to the printer.
     */
    private fun printGoodsLabels(items: List<GoodsDetailInfo>, count: Int, mode: Int) {
        // With preview enabled the labels are shown on the preview screen instead of being printed
        if (labelTemp?.isPreview == 1) {
            // Copied into an ArrayList so the items can be passed as an intent extra.
            val previewList = ArrayList<GoodsDetailInfo>()
            previewList.addAll(items)
            startActivity<PreviewPrintLabelActivity>("list" to previewList, "print_template" to printModel, "label" to labelTemp, "quantity" to count)
            return
        }
        // From this screen's flow only isSpu 1 reaches here; a value of 0 builds per-SKU labels
        // instead, and any other value prints nothing.
        if (labelTemp?.isSpu == 1) {
            val allLabels = buildGoodsLabels(items, labelTemp!!, printModel!!, count)
            val labelViews = createLabelViews(
                this,
                allLabels,
                printModel?.printTemplateList?.get(0)
            )
            // Label width and height come from the first template and fall back to 0 when absent.
            val printW = printModel?.printTemplateList?.get(0)?.labelWide ?: 0
            val printH = printModel?.printTemplateList?.get(0)?.labelHigh ?: 0
            printLabelViews(
                this,
                labelViews,
                mode = mode,
                labelWidth = printW,
                labelHeight = printH
            )
        } else if (labelTemp?.isSpu == 0) {
            val allLabels = buildSkuLabels(items, labelTemp!!, printModel!!, count)
            val labelViews = createLabelViews(
                this,
                allLabels,
                printModel?.printTemplateList?.get(0)
            )
            val printW = printModel?.printTemplateList?.get(0)?.labelWide ?: 0
            val printH = printModel?.printTemplateList?.get(0)?.labelHigh ?: 0
            printLabelViews(
                this,
                labelViews,
                mode = mode,
                labelWidth = printW,
                labelHeight = printH
            )
        }
    }
}
