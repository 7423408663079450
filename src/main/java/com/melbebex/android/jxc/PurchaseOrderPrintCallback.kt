/*
 * Runs after a print quantity and density are chosen for purchase orders. When the label's
 * isPreview is 1, it opens PreviewPrintLabelActivity with the orders, print model, label, quantity
 * and density as extras. Otherwise it prints directly. Direct printing builds the SKU label data
 * on the calling thread, then renders the label views on a background thread behind a loading
 * dialog. It then returns to the UI thread to close the dialog and print at the first template's
 * width and height.
 */
package com.melbebex.android.jxc

import com.melbebex.android.jxc.bean.print.LabelTemp
import com.melbebex.android.jxc.bean.print.PrintModelBean
import com.melbebex.android.jxc.bean.purchase.order.PurchaseOrderDetail
import com.melbebex.android.jxc.common.printer.buildSkuLabels2
import com.melbebex.android.jxc.common.printer.createLabelViews
import com.melbebex.android.jxc.common.printer.printLabels
import com.melbebex.android.jxc.home.ui.PreviewPrintLabelActivity
import org.jetbrains.anko.internals.AnkoInternals

class PurchaseOrderPrintCallback(
    private val labelTemp: LabelTemp,
    private val purchaseOrders: List<PurchaseOrderDetail>,
    private val activity: FlutterBridgeActivity,
    private val model: PrintModelBean,
) : Function2<@ParameterName(name = "quantity") Int, @ParameterName(name = "density") Int, Unit> {
    override fun invoke(quantity: Int, density: Int) {
        if (labelTemp.isPreview == 1) {
            // The orders are copied into an ArrayList, a concrete list type that can be stored as
            // an Intent extra.
            val purchaseList = arrayListOf<PurchaseOrderDetail>()
            purchaseList.addAll(purchaseOrders)
            AnkoInternals.internalStartActivity(activity,
                PreviewPrintLabelActivity::class.java,
                arrayOf(
                    Pair("from", 1),
                    Pair("purchase_list", purchaseList),
                    Pair("print_template", model),
                    Pair("label", labelTemp),
                    Pair("quantity", quantity),
                    Pair("density", density),
                )
            )
        } else {
            // Label data is built from all orders using the chosen quantity before any view is
            // created.
            val skuList =
                buildSkuLabels2(purchaseOrders, labelTemp, model, quantity)
            val loadingDialog =
                FlutterBridgeActivity.createLoadingDialog(activity, "初始化打印数据...")
            loadingDialog.show()
            // Creating the label views can take time, so it runs on a new thread while the loading
            // dialog stays visible.
            Thread(Runnable {
                // Only the first print template is used, and a null template list passes null
                // here.
                val printViewList = createLabelViews(
                    activity,
                    skuList,
                    model.printTemplateList?.get(0)
                )
                // Dismissing the dialog and printing touch the UI, so this work is posted back to
                // the main thread.
                activity.runOnUiThread(Runnable {
                    loadingDialog.dismiss()
                    // A missing template gives 0 for both width and height.
                    val width = model.printTemplateList?.get(0)?.labelWide ?: 0
                    val height = model.printTemplateList?.get(0)?.labelHigh ?: 0
                    printLabels(
                        activity,
                        printViewList,
                        density = density,
                        width = width,
                        height = height
                    )
                })
            }).start()
        }
    }

}
