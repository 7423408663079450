/*
 * Builds label views from goods or purchase-order lists passed in the intent and shows them in a
 * list for preview before printing. initData reads the extras, then initViews sets up the list and
 * calls refreshLabels, which turns the chosen list into views through the first template entry.
 * Editing the template opens GoodsLabelEditActivity. A successful return asks the presenter for
 * the default template, and onPrintModelLoaded parses its config and rebuilds the labels. The
 * print button only proceeds when the printer is ready. The activity registers with the printer
 * listener registry on each resume and unregisters on destroy.
 */
package com.melbebex.jxcapp.jxc.home.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.jxc.core.module.common.printer.PrinterHelper
import app.jxc.core.module.common.printer.PrinterListenerRegistry
import app.jxc.core.module.print.adapter.LabelPreviewAdapter
import app.jxc.core.module.print.presenter.PrintPresenter
import app.jxc.core.module.print.view.PrintView
import com.melbebex.android.jxc.R
import com.melbebex.jxc.library.base.BaseActivity
import com.melbebex.jxcapp.jxc.bean.home.GoodsDetailInfo
import com.melbebex.jxcapp.jxc.bean.print.LabelTemp
import com.melbebex.jxcapp.jxc.bean.print.PrintModelBean
import com.melbebex.jxcapp.jxc.bean.purchase.order.PurchaseOrderDetail
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import com.melbebex.jxcapp.jxc.common.showPrinterNotConnected
import com.melbebex.jxcapp.jxc.common.printer.buildLabelList
import com.melbebex.jxcapp.jxc.common.printer.buildPurchaseLabelList
import com.melbebex.jxcapp.jxc.common.printer.buildSpuLabelList
import com.melbebex.jxcapp.jxc.common.printer.createLabelViews
import com.melbebex.jxcapp.jxc.common.printer.showPrintPreview
import com.melbebex.jxcapp.jxc.print.ui.GoodsLabelEditActivity
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_preview_print_label.*
import org.jetbrains.anko.startActivityForResult

class PreviewPrintLabelActivity : BaseActivity<PrintPresenter>(), PrintView {

    /**
     * Lateinit, so it must be assigned in initViews before refreshLabels first runs.
     */
    private lateinit var mAdapter: LabelPreviewAdapter
    private var printModel: PrintModelBean? = null
    private var labelTemp: LabelTemp? = null
    private var goodsList: ArrayList<GoodsDetailInfo>? = null
    private var purchaseOrderList: ArrayList<PurchaseOrderDetail>? = null
    /**
     * Kept so the print button sends exactly the views shown in the list.
     */
    private var labelViews: List<View>? = null
    /**
     * Set to -1 when the intent has no quantity extra, which refreshLabels treats as its own case.
     */
    private var quantity: Int? = null
    /**
     * A value of 1 selects the purchase-order list; any other value uses the goods list.
     */
    private var from: Int? = null
    /**
     * Handed unchanged to the print preview; defaults to 0.
     */
    private var density = 0

    override fun createPresenter(): PrintPresenter = PrintPresenter(this)

    override fun getLayoutId(): Int {
        return R.layout.activity_preview_print_label
    }

    override fun getLoadingView(): View? {
        return null
    }

    override fun initData(savedInstanceState: Bundle?) {
        getTitleTextView()?.text = "商品打印预览"
        from = intent.getIntExtra("from", 0)
        printModel = intent.getParcelableExtra("print_template")
        labelTemp = intent.getParcelableExtra("label")
        goodsList = intent.getParcelableArrayListExtra("list")
        purchaseOrderList = intent.getParcelableArrayListExtra("purchase_list")
        quantity = intent.getIntExtra("quantity", -1)
        density = intent.getIntExtra("density", 0)
        initViews()
    }

    override fun initListeners() {
    }

    /**
     * Safe calls skip the builder and its arguments when the list is null, so the !! checks on
     * labelTemp and printModel only run when there is a list to build. For example, from 0 with
     * quantity 3 and isSpu 1 calls buildSpuLabelList with 3. With quantity -1, isSpu is ignored
     * and buildLabelList gets -1.
     */
    private fun refreshLabels() {
        val labels = if (from == 1)
            purchaseOrderList?.buildPurchaseLabelList(labelTemp!!, printModel!!, quantity!!)
        else {
            if (quantity != -1) {
                if (labelTemp?.isSpu != 1)
                    goodsList?.buildLabelList(labelTemp!!, printModel!!, quantity!!)
                else
                    goodsList?.buildSpuLabelList(labelTemp!!, printModel!!, quantity!!)
            } else
                goodsList?.buildLabelList(labelTemp!!, printModel!!, -1)
        }
        if (labels != null) {
            // Only the first template entry is used, so the list must have at least one entry.
            // Missing width and height fall back to 0.
            val printTemplateListItem = printModel?.printTemplateList?.get(0)
            labelViews = createLabelViews(
                PreviewPrintLabelActivity@ this,
                labels,
                printTemplateListItem,
                2
            )
            labelViews?.let {
                mAdapter.setLabels(it,
                    printTemplateListItem?.labelWide ?: 0,
                    printTemplateListItem?.labelHigh ?: 0
                )
            }
        }
    }

    /**
     * The request goes through the presenter, and the loaded template comes back in
     * onPrintModelLoaded.
     */
    private fun requestPrintTemplate() {
        val map = mutableMapOf<String, Any>()
        map["isDefault"] = 1
        map["printType"] = 1
        getPresenter()?.loadPrintTemplate(map)
    }

    override fun onPrintModelLoaded(printModel: PrintModelBean?, requestFrom: Int) {
        this.printModel = printModel
        // 生成所有商品标签
        printModel?.let {
            // Replaces the template passed in the intent with the config parsed from the reloaded
            // model, then rebuilds the labels. A null model leaves both fields untouched.
            labelTemp = Gson().fromJson(
                it.printTemplateList?.get(0)?.printConfig,
                LabelTemp::class.java
            )
            refreshLabels()
        }
    }

    override fun showToast(text: String?) {
        // Null messages are dropped silently.
        if (text != null)
            Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
    }


    private fun initViews() {
        recycler_view.layoutManager = LinearLayoutManager(this)
        recycler_view.addItemDecoration(
            DividerItemDecoration(
                this,
                RecyclerView.VERTICAL
            ).apply {
                setDrawable(
                    ContextCompat.getDrawable(
                        PreviewPrintLabelActivity@ this@PreviewPrintLabelActivity,
                        R.drawable.linear_layout_divider_line_5
                    )!!
                )
            })
        // The adapter is assigned before refreshLabels runs because refreshLabels calls setLabels
        // on it.
        mAdapter = LabelPreviewAdapter(PreviewPrintLabelActivity@ this)
        recycler_view.adapter = mAdapter
        refreshLabels()
        print_text.clickWithTrigger {
            // 判断标签机是否连接
            if (!PrinterHelper.instance.isPrinterReady()) {
                // Stops here, so nothing is sent to the preview until a printer is ready.
                showPrinterNotConnected(this)
                return@clickWithTrigger
            }
            // Has no effect until labels have been built.
            labelViews?.let {
                showPrintPreview(
                    PreviewPrintLabelActivity@ this,
                    it,
                    2,
                    density,
                    printModel?.printTemplateList?.get(0)?.labelWide ?: 0,
                    printModel?.printTemplateList?.get(0)?.labelHigh ?: 0
                )
            }
        }
        go_model_text.clickWithTrigger {
            printModel?.let {
                // Request code 0 matches the check in onActivityResult.
                startActivityForResult<GoodsLabelEditActivity>(
                    0,
                    "print_template" to printModel,
                    "id" to it.printTemplateList?.get(0)?.id
                )
            }
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The returned intent is not read. On success the default template is fetched again and
        // the labels are rebuilt from it. Any other result is ignored.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            requestPrintTemplate()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in onResume.
        PrinterListenerRegistry.Instance.unregister(this)
    }

    override fun onResume() {
        super.onResume()
        // Prepared before each registration, and this runs on every resume.
        PrinterListenerRegistry.Instance.prepare()
        PrinterListenerRegistry.Instance.register(this)
    }
}
