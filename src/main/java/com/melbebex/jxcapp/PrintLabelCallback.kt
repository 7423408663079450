/*
 * Acts as the quantity-dialog callback for purchase items: with the chosen quantity and density it
 * either prints labels at once or passes everything on for a preview. Printing runs
 * createLabelTemps, then buildPrintLabels with the first print template, then printLabels sized by
 * that template.
 */
package com.melbebex.jxcapp

import com.melbebex.jxcapp.jxc.bean.print.LabelTemp
import com.melbebex.jxcapp.jxc.bean.print.PrintModelBean
import com.melbebex.jxcapp.jxc.bean.a.PurchaseProductModelItem
import com.melbebex.jxcapp.jxc.common.printer.buildPrintLabels
import com.melbebex.jxcapp.jxc.common.printer.createLabelTemps
import com.melbebex.jxcapp.jxc.common.printer.printLabels
import com.melbebex.jxcapp.jxc.home.ui.PreviewPrintLabelActivity
import l.b.a.i.a_2

class PrintLabelCallback(
    private val activity: FlutterBridgeActivity,
    private val labelTemp: LabelTemp?,
    private val mutableList: MutableList<PurchaseProductModelItem>,
    private val model: PrintModelBean
) :
    (Int, Int) -> Unit {
    override fun invoke(quantity: Int, density: Int) {
        // Preview templates open the preview screen instead of printing right away
        if (labelTemp?.isPreview != 1) {
            // A null labelTemp also lands in this branch, because its isPreview reads as null, and
            // the call stops here.
            if (labelTemp == null) return
            val labels = createLabelTemps(mutableList, labelTemp, model, quantity)
            val printData = buildPrintLabels(activity, labels, model.printTemplateList?.get(0))
            printLabels(
                activity,
                printData,
                density = density,
                width = model.printTemplateList?.get(0)?.labelWide ?: 0,
                height = model.printTemplateList?.get(0)?.labelHigh ?: 0
            )
        } else {
            // Copies the items into a fresh ArrayList, so the list handed on is not mutableList
            // itself, though the items are shared.
            val list = ArrayList<PurchaseProductModelItem>()
            list.addAll(mutableList)
            a_2.b(
                activity,
                PreviewPrintLabelActivity::class.java,
                arrayOf<Pair<String, Any?>>(
                    "from" to 1,
                    "purchase_list" to list,
                    "print_template" to model,
                    "label" to labelTemp,
                    "quantity" to quantity,
                    "density" to density
                )
            )
        }
    }
}
