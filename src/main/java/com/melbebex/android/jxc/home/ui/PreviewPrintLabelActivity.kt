/*
 * Shows a scrollable preview of product labels and sends the rendered label views to a connected
 * label printer. The labels come from the goods or purchase-order lines passed in the launching
 * intent. initData reads the intent extras and calls initViews, which sets up the list and calls
 * loadPreviewData. That method builds LabelTemp entries, renders them to views on a worker thread,
 * and hands the views to the adapter on the UI thread. After the template edit screen returns OK,
 * the default template is reloaded through the presenter, and showModelPrint rebuilds the preview
 * from it.
 */
package com.melbebex.android.jxc.home.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.Gson

import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.home.GoodsDetailInfo
import com.melbebex.android.jxc.bean.print.LabelTemp
import com.melbebex.android.jxc.bean.print.PrintModelBean
import com.melbebex.android.jxc.bean.print.PrintTemplateListItem
import com.melbebex.android.jxc.bean.purchase.order.PurchaseOrderDetail
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.android.jxc.common.showConnectPrinterDialog
import com.melbebex.android.jxc.common.printer.JCPrinterManager
import com.melbebex.android.jxc.common.printer.PrinterCallbackHolder
import com.melbebex.android.jxc.common.printer.buildGoodsLabels
import com.melbebex.android.jxc.common.printer.buildSkuLabels
import com.melbebex.android.jxc.common.printer.buildSkuLabels2
import com.melbebex.android.jxc.common.printer.createLabelViews
import com.melbebex.android.jxc.common.printer.printLabel
import com.melbebex.android.jxc.home.adapter.PrintLabelPreviewAdapter
import com.melbebex.android.jxc.print.ui.GoodsLabelEditActivity

import app.goods.presenter.PrintPresenter
import app.goods.mvp.PrintModelView
import base.BaseActivity
import kotlinx.android.synthetic.main.activity_preview_print_label.*
import org.jetbrains.anko.startActivityForResult
import compat.ColorCompat

/**
 * 商品标签 - 预览页面
 */
class PreviewPrintLabelActivity : BaseActivity<PrintPresenter>(), PrintModelView {
    /**
     * Created in initViews before loadPreviewData runs, because showPreviewList writes into it.
     */
    private lateinit var mAdapter: PrintLabelPreviewAdapter
    /**
     * Only the first entry of printTemplateList is read, for its label size, id and printConfig.
     */
    private var printModel: PrintModelBean? = null
    /**
     * isSpu == 1 selects buildGoodsLabels; any other value selects the SKU builders.
     */
    private var labelTemp: LabelTemp? = null

    private var goodsList: ArrayList<GoodsDetailInfo>? = null
    private var purchaseOrderList: ArrayList<PurchaseOrderDetail>? = null
    /**
     * Stays null until background rendering finishes, so until then a print click with a connected
     * printer does nothing.
     */
    private var labelViews: List<View>? = null

    /**
     * Read with a default of -1, which sends loadPreviewData into the branch that calls
     * buildSkuLabels with -1.
     */
    private var quantity: Int? = null
    private var fromType: Int? = null   // 1：采购单
    private var density = 0             // 浓度

    override fun getLayoutId(): Int {
        return R.layout.activity_preview_print_label
    }

    override fun initData(bundle: Bundle?) {
        titleView?.text =  "商品打印预览"
        // The default is 0, so only an explicit 1 switches the preview to purchase-order lines.
        fromType = intent.getIntExtra("from", 0)
        printModel = intent.getParcelableExtra("print_template")
        labelTemp = intent.getParcelableExtra("label")
        goodsList = intent.getParcelableArrayListExtra("list")
        purchaseOrderList = intent.getParcelableArrayListExtra("purchase_list")
        quantity = intent.getIntExtra("quantity", -1)
        density = intent.getIntExtra("density", 0)
        initViews()
    }

    override fun showModelError(error: String?) {
        error?.let {
            Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Receives the result of loadPrintModel, parses the first template's printConfig JSON with
     * Gson into labelTemp, and rebuilds the preview from the new template.
     */
    override fun showModelPrint(printModel: PrintModelBean?, defPrint: Int) {
        this.printModel = printModel
        printModel?.let {
            val printConfig = it.printTemplateList?.get(0)?.printConfig
            val gson = Gson()
            this.labelTemp = gson.fromJson(printConfig, LabelTemp::class.java)
            loadPreviewData()
        }
    }

    override fun getLoadSirView(): View? {
        return null
    }

    override fun onRetry() {
    }

    companion object {
        @SuppressLint("InflateParams")
        fun createLoadingDialog(context: Context, msg: String): Dialog {
            val inflater = LayoutInflater.from(context)
            val view = inflater.inflate(R.layout.layout_dialog_loading, null)
            val layout = view.findViewById<LinearLayout>(R.id.dialog_loading_view)
            val loadingTv = view.findViewById(R.id.msg_tv) as TextView
            loadingTv.visibility = View.VISIBLE
            loadingTv.text = msg

            val loadingDialog = Dialog(context)
            loadingDialog.setCancelable(true)
            loadingDialog.setCanceledOnTouchOutside(false)
            loadingDialog.setContentView(layout)
            loadingDialog.window?.setDimAmount(0.5F)
            return loadingDialog
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 0 is the one used when GoodsLabelEditActivity is opened; only RESULT_OK
        // triggers the template reload.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            savePrintConfig()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in onResume.
        PrinterCallbackHolder.unregister(this)
    }

    override fun onResume() {
        super.onResume()
        PrinterCallbackHolder.instance.register(this)
    }

    /**
     * 加载预览数据并生成标签视图列表
     */
    private fun loadPreviewData() {
        // Stays null when the required list extra is missing, and then no dialog or preview is
        // shown.
        var labels: List<LabelTemp>? = null
        if (fromType != 1) {
            // With a quantity, the isSpu flag chooses between goods-level and SKU-level labels;
            // without one, SKU labels are built with -1.
            if (quantity != -1) {
                val isSpu = labelTemp?.isSpu == 1
                goodsList?.let {
                    labels = if (isSpu) {
                        // The non-null assertions require that the template and label extras, or a
                        // loaded model, are present whenever the list is.
                        buildGoodsLabels(it, labelTemp!!, printModel!!, quantity!!)
                    } else {
                        buildSkuLabels(it, labelTemp!!, printModel!!, quantity!!)
                    }
                }
            } else {
                goodsList?.let {
                    labels = buildSkuLabels(it, labelTemp!!, printModel!!, -1)
                }
            }
        } else {
            purchaseOrderList?.let {
                // Purchase-order lines always go through buildSkuLabels2, whatever the isSpu flag
                // says.
                labels = buildSkuLabels2(it, labelTemp!!, printModel!!, quantity!!)
            }
        }


        labels?.let { printList ->
            val template = printModel?.printTemplateList?.get(0)
            val loadingDialog = createLoadingDialog(this, "初始化预览数据...")
            loadingDialog.show()
            // Rendering runs off the UI thread, and the dialog stays up until showPreviewList
            // dismisses it on the UI thread.
            Thread {
                generateLabelViews(this, printList, template, loadingDialog)
            }.start()
        }
    }

    private fun generateLabelViews(activity: PreviewPrintLabelActivity, labels: List<LabelTemp>,
                                   printModel: PrintTemplateListItem?, loadingDialog: Dialog) {
        // The same 2 is passed to printLabel. The result is stored before the null check, so the
        // print button reuses exactly these views.
        val labelViews = createLabelViews(activity, labels, printModel, 2)
        activity.labelViews = labelViews
        if (labelViews != null) {
            activity.runOnUiThread {
                showPreviewList(loadingDialog, activity, labelViews, printModel)
            }
        }
    }

    private fun showPreviewList(loadingDialog: Dialog, activity: PreviewPrintLabelActivity, labelViews: List<View>,
                                printModel: PrintTemplateListItem?) {
        loadingDialog.dismiss()
        // The label width and height fall back to 0 when there is no template.
        activity.mAdapter.setPreviewData(
            labelViews,
            printModel?.labelWide ?: 0,
            printModel?.labelHigh ?: 0
        )
    }

    override fun createPresenter(): PrintPresenter {
        return PrintPresenter(this)
    }

    private fun savePrintConfig() {
        val map = mutableMapOf<String, Any>()
        // These keys are the query sent by loadPrintModel, whose answer arrives in showModelPrint
        // or showModelError.
        map["isDefault"] = 1                // 默认模板，这里固定值为1
        map["printType"] = 1
        presenter?.loadPrintModel(map)
    }

    private fun initViews() {
        rvDataList.layoutManager = LinearLayoutManager(this)
        val productDivider = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        productDivider.setDrawable(ColorCompat.getDrawable(this, R.drawable.linear_layout_divider_line_5)!!)
        rvDataList.addItemDecoration(productDivider)

        mAdapter = PrintLabelPreviewAdapter(this)
        rvDataList.adapter = mAdapter

        loadPreviewData()

        // The print button checks the printer connection first; without a connection it only opens
        // the connect dialog.
        print_text.clickWithTrigger(1000L) {
            if (!JCPrinterManager.isConnected()) {
                showConnectPrinterDialog(this)
            } else {
                labelViews?.let {
                    // The width and height are taken from the first template and fall back to 0,
                    // just as the preview adapter does.
                    val width = printModel?.printTemplateList?.get(0)?.labelWide ?: 0
                    val height = printModel?.printTemplateList?.get(0)?.labelHigh ?: 0
                    printLabel(this, it, 2, density, width, height)
                }
            }
        }

        go_model_text.clickWithTrigger {
            // 模板ID
            if (printModel != null) {
                val templateId = printModel?.printTemplateList?.get(0)?.id

                // Request code 0 ties this launch to the reload in onActivityResult.
                startActivityForResult<GoodsLabelEditActivity>(
                    0, "print_template" to this.printModel, "id" to templateId)
            }
        }
    }
}
