/*
 * Turns goods, their SKUs, or a purchase order's SKUs into filled label templates, then into views
 * sized for printing. The build functions gather each item's values into LabelValues, and
 * fillLabel writes them into a template's printArr. labelCount then decides how many
 * single-quantity copies of that label go into the returned list. createLabelViews lays out each
 * label as a row holding a vertical box of text rows, barcodes and QR codes, plus any side QR
 * codes. Barcodes are encoded only after a first layout gives them a width, and the row is laid
 * out again once the text rows get their weights.
 */
package com.melbebex.android.jxc.common.printer

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.barcode.BarcodeGenerator
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.melbebex.android.jxc.bean.home.GoodsDetailInfo
import com.melbebex.android.jxc.bean.home.GoodsSku
import com.melbebex.android.jxc.bean.home.params.Property
import com.melbebex.android.jxc.bean.home.params.PropidsItem
import com.melbebex.android.jxc.bean.print.LabelItem
import com.melbebex.android.jxc.bean.print.LabelTemp
import com.melbebex.android.jxc.bean.print.PrintModelBean
import com.melbebex.android.jxc.bean.print.PrintTemplateListItem
import com.melbebex.android.jxc.bean.purchase.order.PurchaseOrderDetail
import com.melbebex.android.jxc.bean.purchase.order.PurchaseOrderDetailSku

/*
 * Goods labels: a label template (LabelTemp, its printArr items) filled with one goods or SKU's
 * values, then drawn as a view the size of the label.
 * printPropType: 0 name, 1 code, 2 retail price, 3 colour, 4 size, 5 composition, 6 brand,
 * 7 company, 8 store, 9 barcode, 10 QR code, 11-15 custom text (kept as typed).
 * printNameContentType (code, barcode, QR): 0 goods code, 1 goods barcode, 2 SKU code, 3 SKU barcode.
 * Quantity: > 0 that many labels each; 0 by stock (goods, SKUs) or by purchase quantity (purchase
 * orders); -1 the SKU's own printNum (the SKU print screen), one label each elsewhere.
 */

/** The values one label shows. */
private class LabelValues(
    val name: String?,
    val goodsCode: String?,
    val goodsBarcode: String?,
    val skuCode: String?,
    val skuBarcode: String?,
    val price: String?,
    val props: Map<String, String>,
)

/**
 * Two decimals via String.format: 12.5 gives "12.50", and a null price gives "0.00".
 */
private fun money(value: Double?): String = String.format("%.2f", value ?: 0.0)

/**
 * Reads a JSON array of Property into a name-to-value map. Null items and null names are dropped,
 * a null value becomes "", and for a repeated name associate keeps the last one.
 */
private fun parseProperties(json: String?): Map<String, String> {
    if (json.isNullOrEmpty()) return emptyMap()
    return try {
        val list: List<Property?>? = Gson().fromJson(json, object : TypeToken<List<Property?>>() {}.type)
        list.orEmpty().filterNotNull().filter { it.propName != null }
            .associate { it.propName!! to (it.value?.toString() ?: "") }
    } catch (e: RuntimeException) {
        // Gson signals bad JSON with a RuntimeException, so a malformed string yields no
        // properties instead of failing the whole build.
        emptyMap()
    }
}

/**
 * Same as parseProperties for a SKU's prop ids, with propvName as the value.
 */
private fun parsePropIds(json: String?): Map<String, String> {
    if (json.isNullOrEmpty()) return emptyMap()
    return try {
        val list: List<PropidsItem?>? = Gson().fromJson(json, object : TypeToken<List<PropidsItem?>>() {}.type)
        list.orEmpty().filterNotNull().filter { it.propName != null }
            .associate { it.propName!! to (it.propvName ?: "") }
    } catch (e: RuntimeException) {
        emptyMap()
    }
}

/** A property by its label name: exact, then one whose name contains it. */
private fun Map<String, String>.lookup(name: String): String =
    this[name] ?: entries.firstOrNull { it.key.contains(name) }?.value ?: ""

/**
 * Copies every printArr item with a printNameValue chosen by printPropType. Types outside the
 * listed cases, such as the custom 11-15, keep the value already in the template, and a null
 * printArr stays null.
 */
private fun fillLabel(template: LabelTemp, values: LabelValues, model: PrintModelBean): LabelTemp {
    val items = template.printArr?.map { item ->
        val value = when (item.printPropType) {
            0 -> values.name
            // Code, barcode and QR items pick their text by printNameContentType. SKU values fall
            // back to the goods' values when missing, which is always the case for goods labels.
            // Any other content type gives the goods code.
            1, 9, 10 -> when (item.printNameContentType) {
                1 -> values.goodsBarcode
                2 -> values.skuCode ?: values.goodsCode
                3 -> values.skuBarcode ?: values.goodsBarcode
                else -> values.goodsCode
            }
            2 -> values.price
            // Colour, size, composition and brand come from the merged property map through
            // lookup, so a missing one prints "".
            3 -> values.props.lookup("颜色")
            4 -> values.props.lookup("尺码")
            5 -> values.props.lookup("成分")
            6 -> values.props.lookup("品牌")
            7 -> model.tenantName
            8 -> model.storeName
            else -> item.printNameValue
        }
        item.copy(printNameValue = value ?: "")
    }
    return template.copy(printArr = items?.toMutableList())
}

/**
 * quantity 3 gives 3. quantity 0 with stock 5 gives 5, and negative or unknown stock gives 0.
 * quantity -1 gives own, which is 1 unless the caller passes the SKU's printNum, floored at 0.
 */
private fun labelCount(quantity: Int, byStock: Int?, own: Int = 1): Int = when {
    quantity > 0 -> quantity
    quantity == 0 -> (byStock ?: 0).coerceAtLeast(0)
    else -> own.coerceAtLeast(0)
}

/** One label per goods (SPU), [quantity] as above. */
fun buildGoodsLabels(list: List<GoodsDetailInfo?>, labelTemp: LabelTemp, printModel: PrintModelBean, quantity: Int): MutableList<LabelTemp> {
    val labels = mutableListOf<LabelTemp>()
    // For quantity 0 the stock is totalstock, or else the sum of the SKU stocks with null counted
    // as 0; a goods with neither gets no labels.
    list.filterNotNull().forEach { goods ->
        val stock = goods.totalstock ?: goods.goodsSkuVOList?.sumOf { it.stock ?: 0 }
        // A range prints only when both bounds exist and differ, e.g. 59 and 99 give
        // "59.00-99.00"; otherwise it uses retailPrice, then the max, then the min.
        val price = if (goods.minRetailPrice != null && goods.maxRetailPrice != null && goods.minRetailPrice != goods.maxRetailPrice) {
            "${money(goods.minRetailPrice)}-${money(goods.maxRetailPrice)}"
        } else {
            money(goods.retailPrice ?: goods.maxRetailPrice ?: goods.minRetailPrice)
        }
        // The goods barcode falls back to sysPrintCode; the SKU code and barcode are null here.
        val values = LabelValues(
            goods.goodsName, goods.articlenumber, goods.barcode ?: goods.sysPrintCode,
            null, null, price, parseProperties(goods.otherproperties),
        )
        val label = fillLabel(labelTemp, values, printModel)
        // The label is filled once and then copied per print with printQuantity 1, so a count of 3
        // adds three list entries.
        repeat(labelCount(quantity, stock)) { labels.add(label.copy(printQuantity = 1)) }
    }
    return labels
}

/**
 * On a key found in both maps the SKU's property wins, since plus keeps the right-hand value. The
 * code is sysSkuPrintCode, else the SKU's articlenumber; the price is the SKU's retailprice, else
 * the goods'.
 */
private fun skuValues(goods: GoodsDetailInfo, sku: GoodsSku): LabelValues {
    val props = parseProperties(goods.otherproperties) + parsePropIds(sku.propids).ifEmpty {
        // Without prop ids the SKU's "颜色,尺码" string gives colour and size.
        val parts = sku.propstring?.split(",").orEmpty()
        // A propstring "红,XL" gives colour 红 and size XL; a missing part leaves that key "".
        mapOf("颜色" to (parts.getOrNull(0) ?: ""), "尺码" to (parts.getOrNull(1) ?: ""))
    }
    return LabelValues(
        goods.goodsName, goods.articlenumber, goods.barcode ?: goods.sysPrintCode,
        sku.sysSkuPrintCode ?: sku.articlenumber, sku.barcode, money(sku.retailprice ?: goods.retailPrice), props,
    )
}

/** One label per SKU of each goods, [quantity] as above (-1: each SKU's printNum). */
fun buildSkuLabels(list: List<GoodsDetailInfo?>, labelTemp: LabelTemp, printModel: PrintModelBean, quantity: Int): MutableList<LabelTemp> {
    val labels = mutableListOf<LabelTemp>()
    list.filterNotNull().forEach { goods ->
        goods.goodsSkuVOList.orEmpty().forEach { sku ->
            val label = fillLabel(labelTemp, skuValues(goods, sku), printModel)
            // Stock is the SKU's stock, else goodsSkuStock; with quantity -1 each SKU prints its
            // own printNum.
            repeat(labelCount(quantity, sku.stock ?: sku.goodsSkuStock, sku.printNum)) { labels.add(label.copy(printQuantity = 1)) }
        }
    }
    return labels
}

/**
 * Mirrors skuValues with the purchase-order field names, so both kinds of SKU label fill the same
 * way.
 */
private fun purchaseSkuValues(goods: PurchaseOrderDetail, sku: PurchaseOrderDetailSku): LabelValues {
    val props = parseProperties(goods.otherProperties) + parsePropIds(sku.propIds).ifEmpty {
        val parts = sku.propString?.split(",").orEmpty()
        mapOf("颜色" to (parts.getOrNull(0) ?: ""), "尺码" to (parts.getOrNull(1) ?: ""))
    }
    return LabelValues(
        goods.goodsName, goods.articleNumber, goods.barcode ?: goods.sysPrintCode,
        sku.sysSkuPrintCode ?: sku.articleNumber, sku.barcode, money(sku.retailPrice ?: goods.retailPrice), props,
    )
}

/** One label per SKU of a purchase order's goods; [quantity] 0 prints each SKU's purchase quantity. */
fun buildSkuLabels2(list: List<PurchaseOrderDetail?>, labelTemp: LabelTemp, printModel: PrintModelBean, quantity: Int): MutableList<LabelTemp> {
    val labels = mutableListOf<LabelTemp>()
    list.filterNotNull().forEach { goods ->
        goods.purchaseOrderViewGoodsSkuVO.orEmpty().forEach { sku ->
            val label = fillLabel(labelTemp, purchaseSkuValues(goods, sku), printModel)
            // The purchase quantity transQty takes the place of stock when quantity is 0; with -1
            // each SKU gets one label, because own stays 1.
            repeat(labelCount(quantity, sku.transQty)) { labels.add(label.copy(printQuantity = 1)) }
        }
    }
    return labels
}

/**
 * Without its own JVM name, this receiver form would compile to the same static signature as the
 * function above.
 */
@JvmName("buildSkuLabels2Of")
fun List<PurchaseOrderDetail?>.buildSkuLabels2(labelTemp: LabelTemp, printModel: PrintModelBean, quantity: Int): MutableList<LabelTemp> =
    buildSkuLabels2(this, labelTemp, printModel, quantity)

// ---------------------------------------------------------------------------------------------
// Label views
// ---------------------------------------------------------------------------------------------

/**
 * Draws each label as a view of the label's size at [scale] × 8 dots per mm, laid out and ready
 * to print (no window needed: it may run off the main thread). The layout follows the label
 * editor's preview: items on top of each other (printLocation 0) in a box, a side-by-side QR code
 * (printLocation 1) to the right of the box; text rows share the height by their line count
 * (spaceType 0) or keep lineSpacing between them (spaceType 1).
 */
fun createLabelViews(context: Context, labels: List<LabelTemp>?, printModel: PrintTemplateListItem?, scale: Int = 1): List<View> {
    // Label size in millimetres: 40 × 30 when there is no model or a dimension is null.
    val widthMm = printModel?.labelWide ?: 40
    val heightMm = printModel?.labelHigh ?: 30
    // A scale of 0 or below is drawn at 1; a null list gives no views.
    return labels.orEmpty().map { createLabelView(context, it, widthMm, heightMm, scale.coerceAtLeast(1)) }
}

private fun codeText(item: LabelItem): String? = item.printNameValue

private fun createLabelView(context: Context, label: LabelTemp, widthMm: Int, heightMm: Int, scale: Int): View {
    // All sizes are pixels of the print image, with dots standing for one millimetre: a 40 × 30 mm
    // label is 40·dots by 30·dots.
    val dots = DOTS_PER_MM * scale
    val width = widthMm * dots
    val height = heightMm * dots
    val row = LinearLayout(context)
    row.orientation = LinearLayout.HORIZONTAL
    row.setBackgroundColor(Color.WHITE)
    row.layoutParams = LinearLayout.LayoutParams(width, height)
    // Leaves 2 mm on each side and 1 mm at top and bottom.
    row.setPadding(2 * dots, dots, 2 * dots, dots)

    val box = LinearLayout(context)
    box.orientation = LinearLayout.VERTICAL
    // Width 0 with weight 1 lets the box take whatever width the side QR codes leave.
    box.layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
    row.addView(box)

    val textRows = mutableListOf<Pair<LinearLayout, TextView>>()
    val barcodes = mutableListOf<Pair<ImageView, LabelItem>>()
    // Only items with isPrint 1 are drawn, sorted by printLocation and then sort, nulls as 0.
    // Stacked items are added first, so side QR codes land to the right of the box.
    val items = label.printArr.orEmpty()
        .filter { it.isPrint == 1 }
        .sortedWith(compareBy<LabelItem>({ it.printLocation ?: 0 }, { it.sort ?: 0 }))
    items.forEach { item ->
        when (item.printPropType) {
            9 -> {
                val codeRow = LinearLayout(context)
                codeRow.orientation = LinearLayout.VERTICAL
                codeRow.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                val image = ImageView(context)
                image.scaleType = ImageView.ScaleType.FIT_XY
                // Only the height is set here: codeHeight (45 by default) × scale pixels. The
                // bitmap comes after the first layout.
                image.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (item.codeHeight ?: 45) * scale)
                codeRow.addView(image)
                val text = TextView(context)
                text.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                    gravity = Gravity.CENTER_HORIZONTAL
                }
                text.includeFontPadding = false
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12f * scale)
                text.setTextColor(Color.BLACK)
                text.text = codeText(item)
                codeRow.addView(text)
                box.addView(codeRow)
                barcodes.add(image to item)
            }
            10 -> {
                // QR codes are squares with side codeHeight (75 by default) × scale, so they can
                // be encoded at once, before any layout.
                val size = (item.codeHeight ?: 75) * scale
                val image = ImageView(context)
                image.setImageBitmap(BarcodeGenerator.tryEncodeQrCode(codeText(item), size))
                if (item.printLocation == 1) {
                    image.layoutParams = LinearLayout.LayoutParams(size, size).apply { gravity = Gravity.CENTER_VERTICAL }
                    row.addView(image)
                } else {
                    image.layoutParams = LinearLayout.LayoutParams(size, size).apply { gravity = Gravity.CENTER_HORIZONTAL }
                    box.addView(image)
                }
            }
            else -> {
                val textRow = LinearLayout(context)
                textRow.orientation = LinearLayout.HORIZONTAL
                textRow.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                val fontPx = (label.font ?: 14) * scale.toFloat()
                val name = labelText(context, fontPx, 1)
                name.text = "${item.printName ?: ""}："
                // The name keeps one line; the value fills the rest of the row with up to maxLines
                // lines.
                val value = labelText(context, fontPx, item.maxLines ?: 1)
                value.text = item.printNameValue ?: ""
                value.layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f).apply {
                    gravity = Gravity.CENTER_VERTICAL
                }
                textRow.addView(name)
                textRow.addView(value)
                // With fixed spacing, each row gets lineSpacing millimetres (1 by default) below
                // it.
                if (label.spaceType == 1) textRow.setPadding(0, 0, 0, (label.lineSpacing ?: 1) * dots)
                box.addView(textRow)
                textRows.add(textRow to value)
            }
        }
    }
    // This first pass gives the box and the barcode images their widths, and each value its
    // lineCount, which the steps below read.
    layoutView(row, width)
    // Barcodes take the box's width, known now.
    barcodes.forEach { (image, item) ->
        val w = image.width.takeIf { it > 0 } ?: box.width
        image.setImageBitmap(BarcodeGenerator.tryEncodeBarcode(codeText(item), w.coerceAtLeast(1), (item.codeHeight ?: 45) * scale))
    }
    // For example, rows with 1, 2 and 1 lines get weights 1, 2 and 1, so the two-line row takes
    // half of the shared height. A lineCount of 0 counts as 1.
    if (label.spaceType != 1 && textRows.isNotEmpty()) {
        // 自适应: the text rows share what is left of the height by their line counts.
        textRows.forEach { (textRow, value) ->
            textRow.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, value.lineCount.coerceAtLeast(1).toFloat())
        }
    }
    // The second pass applies the new weights and the barcode bitmaps before the view is returned.
    layoutView(row, width)
    return row
}

/**
 * Black text without font padding keeps the rows tight; text beyond maxLines ends in an ellipsis.
 */
private fun labelText(context: Context, fontPx: Float, maxLines: Int): TextView {
    val text = TextView(context)
    text.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
        gravity = Gravity.CENTER_VERTICAL
    }
    text.includeFontPadding = false
    text.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontPx)
    text.setTextColor(Color.BLACK)
    text.maxLines = maxLines
    text.ellipsize = TextUtils.TruncateAt.END
    return text
}
