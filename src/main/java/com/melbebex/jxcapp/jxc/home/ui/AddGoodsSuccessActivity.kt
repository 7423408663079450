/*
 * Screen shown after a goods item is saved. It offers a home button, a link to the item's detail,
 * a way to add another item, and label printing for the item named by the goods_code extra.
 * Printing is a chain of presenter callbacks: the print button checks the printer connection,
 * requestPrintData asks for the default template, onPrintModelLoaded parses the first template's
 * config and then either opens PrintSkuActivity or fetches goods data, and onGoodsDetailSuccess
 * asks for quantity and density before printGoods runs. printModel and labelTemp are set by
 * onPrintModelLoaded, so printGoods relies on that callback having run first.
 */
package com.melbebex.jxcapp.jxc.home.ui

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.AppCompatButton
import com.melbebex.android.jxc.R
import com.melbebex.jxc.library.base.BaseActivity
import com.melbebex.jxcapp.jxc.bean.home.GoodsDetailInfo
import com.melbebex.jxcapp.jxc.bean.print.LabelTemp
import com.melbebex.jxcapp.jxc.bean.print.PrintModelBean
import com.melbebex.jxcapp.jxc.common.click
import com.melbebex.jxcapp.jxc.common.clickCheckServiceExpiresAndPermission
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import com.melbebex.jxcapp.jxc.common.showPermissionDeniedDialog
import com.melbebex.jxcapp.jxc.common.showPrinterNotConnectedDialog
import com.melbebex.jxcapp.jxc.common.showQuantityDialog
import com.melbebex.jxcapp.jxc.common.printer.convertToPrintData
import com.melbebex.jxcapp.jxc.common.printer.createSkuLabels
import com.melbebex.jxcapp.jxc.common.printer.createSpuLabels
import com.melbebex.jxcapp.jxc.common.printer.printLabels
import com.melbebex.jxcapp.jxc.main.MainActivity
import app.common.core.ViewIds
import app.common.core.module.device.printer.PrinterHelper
import app.common.core.module.mvp.contract.PrintView
import app.common.core.module.mvp.presenter.PrintPresenter
import com.google.gson.Gson
import org.jetbrains.anko.internals.AnkoInternals

class AddGoodsSuccessActivity : BaseActivity<PrintPresenter>(), PrintView {
    /**
     * Default print model from the latest onPrintModelLoaded call; printGoods dereferences it with
     * !! when building labels.
     */
    private var printModel: PrintModelBean? = null
    /**
     * Label settings parsed from the first template's printConfig JSON; isSpu picks the label path
     * and isPreview picks preview over direct printing.
     */
    private var labelTemp: LabelTemp? = null
    override fun createPresenter(): PrintPresenter = PrintPresenter(this)

    override fun getLayoutId(): Int = R.layout.activity_add_goods_finish

    /**
     * 初始化标题
     */
    override fun initTitleBar() {
        super.initTitleBar()
        // The right-side menu is inflated into the title bar's ActionMenuView, and its image
        // becomes a home button that opens MainActivity; the null-checked calls skip this when the
        // title bar or menu view is absent.
        val menuView = getTitleBar()?.findViewById<ActionMenuView>(R.id.right_menu_view)
        menuInflater.inflate(R.menu.menu_tool_bar_right_image, menuView?.menu)
        menuView?.findViewById<ImageView?>(R.id.right_image_view)?.let { image ->
            image.setImageResource(R.mipmap.title_home)
            image.click {
                AnkoInternals.internalStartActivity(
                    this,
                    MainActivity::class.java,
                    arrayOf()
                )
            }
        }
    }

    override fun initViews(savedInstanceState: Bundle?) {
        // The detail screen opens only after the service-expiry and permission check passes; on
        // denial a dialog is shown, and the received goods_code extra is forwarded.
        findViewById<TextView>(ViewIds.detail_text)
            .clickCheckServiceExpiresAndPermission(
                {
                    //跳转商品详情
                    AnkoInternals.internalStartActivity(
                        this,
                        GoodsDetailActivity::class.java,
                        arrayOf(Pair("goods_code", intent.getStringExtra("goods_code")))
                    )
                },
                onPermissionDenied = {
                    showPermissionDeniedDialog(this)
                },
                actionName = "查看商品"
            )
        findViewById<TextView>(ViewIds.continue_add).clickWithTrigger {
            //跳转新增商品
            AnkoInternals.internalStartActivity(
                this,
                AddGoodsActivity::class.java,
                arrayOf()
            )
        }

        findViewById<AppCompatButton>(ViewIds.print_bar_code_btn).clickWithTrigger {
            //打印商品条码，打印机未连接时提示
            if (!PrinterHelper.instance.isConnected()) {
                showPrinterNotConnectedDialog(this@AddGoodsSuccessActivity)
            } else {
                requestPrintData()
            }
        }
    }

    override fun initData() {

    }

    /**
     * 默认打印模版
     */
    private fun requestPrintData() {
        // Asks for the default template (isDefault 1) of print type 1; the result arrives in
        // onPrintModelLoaded.
        val params = mapOf(
            "isDefault" to 1,
            "printType" to 1
        )
        getPresenter()?.requestPrintModel(params)
    }

    override fun onPrintModelLoaded(printModelBean: PrintModelBean?) {
        printModel = printModelBean
        // Gson returns null for a null config string, so an empty template list leaves labelTemp
        // null; the isSpu check below then fails and the SKU screen opens.
        labelTemp = Gson().fromJson(
            printModel?.printTemplateList?.getOrNull(0)?.printConfig,
            LabelTemp::class.java
        )
        // With isSpu 1, goods data is fetched here and printed per item; any other value hands the
        // whole flow to PrintSkuActivity.
        if (labelTemp?.isSpu == 1) {
            fetchPrintDataByGoods(intent.getStringExtra("goods_code"))
        } else {
            AnkoInternals.internalStartActivity(
                this,
                PrintSkuActivity::class.java,
                arrayOf(Pair("goods_code", intent.getStringExtra("goods_code")))
            )
        }
    }

    /**
     * The server message and code are ignored, and a fixed failure toast is shown.
     */
    override fun showPrintDataError(msg: String?, code: Int) {
        Toast.makeText(this@AddGoodsSuccessActivity, "打印数据获取失败", Toast.LENGTH_SHORT).show()
    }

    /**
     * 打印或预览商品标签
     */
    private fun printGoods(
        data: MutableList<GoodsDetailInfo>,
        number: Int,
        density: Int
    ) {
        // With isPreview 1, a copy of the data goes to the preview screen together with the model,
        // label settings, quantity and density, and nothing is printed here.
        if (labelTemp?.isPreview == 1) {
            val list = mutableListOf<GoodsDetailInfo>()
            list.addAll(data)
            AnkoInternals.internalStartActivity(
                this,
                PreviewPrintLabelActivity::class.java,
                arrayOf(
                    Pair("list", list),
                    Pair("print_template", printModel),
                    Pair("label", labelTemp),
                    Pair("quantity", number),
                    Pair("density", density)
                )
            )
        } else {
            if (labelTemp?.isSpu == 1) {
                // Labels are built for the requested count and converted against the first
                // template, then sent with that template's label width and height, which fall back
                // to 0 when missing.
                val arrayList = createSpuLabels(data, labelTemp!!, printModel!!, number)
                val ls = convertToPrintData(
                    this,
                    arrayList,
                    printModel?.printTemplateList?.get(0)
                )
                printLabels(
                    this,
                    ls,
                    density = density,
                    labelWide = printModel?.printTemplateList?.get(0)?.labelWide ?: 0,
                    labelHigh = printModel?.printTemplateList?.get(0)?.labelHigh ?: 0
                )
            } else if (labelTemp?.isSpu == 0) {
                // When isSpu is neither 1 nor 0, neither branch runs and nothing is printed.
                val arrayList = createSkuLabels(data, labelTemp!!, printModel!!, number)
                val ls =
                    convertToPrintData(this, arrayList, printModel?.printTemplateList?.get(0))
                printLabels(
                    this,
                    ls,
                    density = density,
                    labelWide = printModel?.printTemplateList?.get(0)?.labelWide ?: 0,
                    labelHigh = printModel?.printTemplateList?.get(0)?.labelHigh ?: 0
                )
            }
        }
    }

    override fun onGoodsDetailSuccess(goodsDetailInfo: GoodsDetailInfo?) {
        if(goodsDetailInfo == null){
            Toast.makeText(this@AddGoodsSuccessActivity, "打印数据为空", Toast.LENGTH_SHORT).show()
            return
        }
        // The quantity dialog starts at 0 and is capped by the item's total stock, which defaults
        // to 0; its callback wraps the single item in a list for printGoods.
        showQuantityDialog(
            this@AddGoodsSuccessActivity,
            0,
            goodsDetailInfo.totalstock ?: 0
        ) { quantity, density ->
            val arrayList = mutableListOf<GoodsDetailInfo>()
            arrayList.add(goodsDetailInfo)
            printGoods(arrayList, quantity, density)
        }
    }

    private fun fetchPrintDataByGoods(goodsCode: String) {
        val params = LinkedHashMap<String, Any>()
        // The presenter's fetchPrintData answers through onGoodsDetailSuccess.
        params["goodsCode"] = goodsCode
        getPresenter()?.fetchPrintData(params)
    }

    override fun showMessage(msg: String?) {
        // Null messages are dropped instead of being shown as a toast.
        if (msg != null)
            Toast.makeText(this@AddGoodsSuccessActivity, msg, Toast.LENGTH_SHORT).show()
    }

    override fun getEmptyView(): View? = null
}
