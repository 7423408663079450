package com.melbebex.android.jxc.common.printer

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.application.JXCApplication
import org.jetbrains.anko.runOnUiThread
import org.jetbrains.anko.toast
import java.lang.ref.WeakReference

/*
 * The print kit: the one path from a screen's views to the label printer. A job is a list of page
 * bitmaps (a label or a receipt each), rendered from views, scaled to the paper at 8 dots per mm,
 * turned into the SDK's page JSON by PrintDataBuilder and handed to JCPrinterManager.commitJob.
 * Label jobs show a progress dialog on the screen that started them; receipt jobs report errors
 * as toasts. The functions under several names below are the names the screens call.
 */

/** Printer dots per millimetre. */
const val DOTS_PER_MM = 8

/** Receipt paper width in mm. */
const val RECEIPT_WIDTH_MM = 58

/**
 * Widest receipt page sent to the printer, in mm: the print head of the label printers the SDK
 * drives is 48 mm (384 dots) wide, and a wider page never finishes printing, so a 58 mm receipt
 * is scaled down to this width.
 */
const val RECEIPT_PRINT_WIDTH_MM = 48

/** Default print density when a screen gives none. */
const val DEFAULT_PRINT_DENSITY = 3

/** Paper type handed to the SDK: labels with gaps. */
private const val PAPER_GAP = 1

private object PrintJob {
    /** The views of the current label job (the progress dialog counts them). */
    val views: MutableList<View> = mutableListOf()
    /** One bitmap per page, before scaling to the paper. */
    var pages: List<Bitmap> = emptyList()
    var copies = 1
    var density = DEFAULT_PRINT_DENSITY
    var dialog: AlertDialog? = null
    var context: WeakReference<Context>? = null
    @Volatile
    var cancelled = false
}

/** Marks the current job as cancelled (true) or clears the mark (false); a cancelled job stops at its next page. */
fun setPrintCancelled(cancelled: Boolean) {
    PrintJob.cancelled = cancelled
    if (cancelled) JCPrinterManager.stopPrint()
}

private fun printContext(): Context? =
    PrintJob.context?.get() ?: PrinterCallbackHolder.instance.currentActivity() ?: JXCApplication.getAppContext()

private fun runOnMain(block: () -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) block() else Handler(Looper.getMainLooper()).post(block)
}

// ---------------------------------------------------------------------------------------------
// Views to bitmaps
// ---------------------------------------------------------------------------------------------

/**
 * Measures and lays out [view] at its layout size (exact where the layout params give pixels,
 * otherwise its own wanted size; an off-screen receipt keeps [RECEIPT_WIDTH_MM] of width).
 * A view built off screen (not attached to a window) is a receipt made by the kit: once laid out
 * it is printed, as the order screens expect after its logo has loaded.
 */
fun measureAndLayout(view: View) {
    layoutView(view)
    if (!view.isAttachedToWindow && view.getTag(RECEIPT_TAG) == true) printOrderView(view)
}

@JvmName("measureAndLayoutOf")
fun View.measureAndLayout() = measureAndLayout(this)

/** Lays [view] out without printing it. */
internal fun layoutView(view: View, defaultWidth: Int = RECEIPT_WIDTH_MM * DOTS_PER_MM) {
    val lp = view.layoutParams
    val widthSpec = when {
        lp != null && lp.width > 0 -> View.MeasureSpec.makeMeasureSpec(lp.width, View.MeasureSpec.EXACTLY)
        view.width > 0 -> View.MeasureSpec.makeMeasureSpec(view.width, View.MeasureSpec.EXACTLY)
        else -> View.MeasureSpec.makeMeasureSpec(defaultWidth, View.MeasureSpec.EXACTLY)
    }
    val heightSpec = if (lp != null && lp.height > 0) {
        View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY)
    } else {
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
    }
    view.measure(widthSpec, heightSpec)
    view.layout(view.left, view.top, view.left + view.measuredWidth, view.top + view.measuredHeight)
}

/** Draws [view] on white; a view with no size yet is laid out first. */
fun viewToBitmap(view: View): Bitmap {
    if (view.width <= 0 || view.height <= 0) layoutView(view)
    val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    canvas.drawColor(Color.WHITE)
    canvas.translate(-view.scrollX.toFloat(), -view.scrollY.toFloat())
    view.draw(canvas)
    return bitmap
}

/**
 * Scales [bitmap] to the paper: [widthMm] × [heightMm] at 8 dots per mm; a height of 0 keeps the
 * bitmap's aspect ratio (receipts).
 */
fun scaleBitmapToPaper(bitmap: Bitmap, widthMm: Int, heightMm: Int): Bitmap {
    val w = if (widthMm > 0) widthMm * DOTS_PER_MM else bitmap.width
    val h = if (heightMm > 0) heightMm * DOTS_PER_MM else (bitmap.height.toLong() * w / bitmap.width.coerceAtLeast(1)).toInt().coerceAtLeast(1)
    if (w == bitmap.width && h == bitmap.height) return bitmap
    return Bitmap.createScaledBitmap(bitmap, w, h, true)
}

// ---------------------------------------------------------------------------------------------
// The job
// ---------------------------------------------------------------------------------------------

/**
 * Prints the pages of the current job from page [position] (1-based) on. [type] 1 is a label job
 * ([width] × [height] mm), 2 a receipt job ([width] mm wide, height from the page). [rfid] ≠ 0
 * marks an RFID label job (its own progress and error actions). [isOrder] jobs report errors as a
 * toast and show no progress dialog.
 */
fun startPrinting(position: Int, type: Int, width: Int, height: Int, rfid: Int, isOrder: Boolean = false) {
    val pages = PrintJob.pages
    if (position < 1 || position > pages.size) return
    if (!JCPrinterManager.isConnected()) {
        printContext()?.runOnUiThread { toast("打印机未连接") }
        return
    }
    val copies = PrintJob.copies.coerceAtLeast(1)
    val json = ArrayList<String>()
    val info = ArrayList<String>()
    pages.subList(position - 1, pages.size).forEach { page ->
        val bitmap = if (type == 2) scaleBitmapToPaper(page, width.coerceAtMost(RECEIPT_PRINT_WIDTH_MM), 0) else scaleBitmapToPaper(page, width, height)
        val pageJson = PrintDataBuilder.buildImageJson(bitmap, 1)
        val pageInfo = PrintDataBuilder.buildPrinterInfoJson(bitmap.width, bitmap.height, 1, 0)
        repeat(copies) {
            json.add(pageJson)
            info.add(pageInfo)
        }
    }
    val context = printContext()
    val dialog = PrintJob.dialog
    // The page numbers the SDK reports count from the first page of this run.
    val offset = position - 1
    if (isOrder) {
        JCPrinterManager.commitJob(
            json, info, PrintJob.density, PAPER_GAP,
            progress = PrintCallback,
            completed = UnlawfulPrintCallback,
            error = { msg, index -> PrintOrderErrorHandler(msg, index + offset) },
        )
        return
    }
    val views = PrintJob.views
    JCPrinterManager.commitJob(
        json, info, PrintJob.density, PAPER_GAP,
        progress = { next ->
            if (PrintJob.cancelled) {
                JCPrinterManager.stopPrint()
                if (dialog != null) context?.runOnUiThread(CommonPrintLabelDismissAction(dialog))
            } else if (dialog != null) {
                val page = ((next - 1) / copies) + 1 + offset
                context?.runOnUiThread(
                    if (rfid != 0) RfidPrintProgressAction(dialog, views, page) else CommonPrintLabelProgressAction(dialog, views, page)
                )
            }
        },
        completed = {
            if (dialog != null) {
                context?.runOnUiThread(if (rfid != 0) RfidPrintDismissAction(dialog) else CommonPrintLabelDismissAction(dialog))
            }
        },
        error = { msg, _ ->
            // The run ends here (position 0): the user prints again once the printer is ready.
            val ctx = context ?: JXCApplication.getAppContext()
            if (dialog != null && ctx != null) {
                ctx.runOnUiThread(
                    if (rfid != 0) RfidPrintErrorAction(dialog, msg, 0, width, height, rfid)
                    else CommonPrintLabelErrorAction(dialog, msg, 0, width, height)
                )
            } else {
                ctx?.runOnUiThread { toast(msg) }
            }
        },
    )
}

/** Sets up a label job of [views] and prints it, with a progress dialog on [context]. */
private fun printLabelJob(context: Context, views: List<View>?, density: Int, widthMm: Int, heightMm: Int, copies: Int = 1) {
    if (views.isNullOrEmpty()) {
        context.toast("打印数据为空")
        return
    }
    if (!JCPrinterManager.isConnected()) {
        context.toast("打印机未连接")
        return
    }
    PrintJob.views.clear()
    PrintJob.views.addAll(views)
    PrintJob.pages = views.map { viewToBitmap(it) }
    PrintJob.copies = copies.coerceAtLeast(1)
    PrintJob.density = if (density > 0) density else DEFAULT_PRINT_DENSITY
    PrintJob.context = WeakReference(context)
    PrintJob.cancelled = false
    PrintJob.dialog?.let { if (it.isShowing) it.dismiss() }
    PrintJob.dialog = null
    if (context is Activity && !context.isFinishing) {
        val dialog = AlertDialog.Builder(context)
            .setTitle("打印中")
            .setMessage("总共${views.size}份，正在打印第1份")
            .setCancelable(false)
            .setNegativeButton("取消") { d, _ ->
                setPrintCancelled(true)
                d.dismiss()
            }
            .create()
        dialog.show()
        PrintJob.dialog = dialog
    }
    startPrinting(1, 1, widthMm, heightMm, 0)
}

/**
 * Prints label [views] (from createLabelViews or a screen's own preview, drawn at [scale] × 8
 * dots per mm) on [width] × [height] mm labels.
 */
fun printLabel(context: Context, views: List<View>?, scale: Int, density: Int, width: Int, height: Int) {
    printLabelJob(context, views, density, width, height)
}

/**
 * Prints label views. The screens name the third value density, printNum, and the label size
 * labelWidth/labelHeight, width/height or printLen/printHeight.
 */
fun commonPrintLabel(
    context: Context,
    views: List<View>?,
    printNum: Int = DEFAULT_PRINT_DENSITY,
    density: Int = printNum,
    labelWidth: Int = 0,
    labelHeight: Int = 0,
    width: Int = labelWidth,
    height: Int = labelHeight,
    printLen: Int = width,
    printHeight: Int = height,
) {
    printLabelJob(context, views, density, printLen, printHeight)
}

/**
 * Prints label views; the third value (the print dialog's density) is named mode, quantity or
 * printNum by the screens, the label size labelWidth/labelHeight, width/height or labelWide/labelHigh.
 */
fun printLabelViews(
    context: Context,
    views: List<View>?,
    mode: Int = DEFAULT_PRINT_DENSITY,
    quantity: Int = mode,
    printNum: Int = quantity,
    labelWidth: Int = 0,
    labelHeight: Int = 0,
    width: Int = labelWidth,
    height: Int = labelHeight,
    labelWide: Int = width,
    labelHigh: Int = height,
) {
    printLabelJob(context, views, printNum, labelWide, labelHigh)
}

/** Prints label views at [density] on [width] × [height] mm labels. */
fun printLabels(context: Context, views: List<View>?, density: Int = DEFAULT_PRINT_DENSITY, width: Int = 0, height: Int = 0) {
    printLabelJob(context, views, density, width, height)
}

// ---------------------------------------------------------------------------------------------
// Receipts
// ---------------------------------------------------------------------------------------------

/** Prints receipt [view] [quantity] times (null: once) on 58 mm paper. */
fun printViewBitmap(view: View, quantity: Int? = 1) {
    // A receipt built off screen is laid out again: its logo may have arrived since.
    if (!view.isAttachedToWindow && view.getTag(RECEIPT_TAG) == true) layoutView(view)
    val bitmap = viewToBitmap(view)
    runOnMain {
        PrintJob.views.clear()
        PrintJob.pages = listOf(bitmap)
        PrintJob.copies = (quantity ?: 1).coerceAtLeast(1)
        PrintJob.density = DEFAULT_PRINT_DENSITY
        PrintJob.dialog = null
        PrintJob.context = WeakReference(view.context)
        PrintOrderStartAction(1)
    }
}

/** Prints receipt [view] once. */
fun printOrderView(view: View) = printViewBitmap(view, 1)

@JvmName("printOrderViewOf")
fun View.printOrderView() = printViewBitmap(this, 1)

/** A preview screen's receipt layout, printed as shown. */
fun printLayout(view: View) = printViewBitmap(view, 1)

@JvmName("printLayoutOf")
fun View.printLayout() = printViewBitmap(this, 1)

fun View.printLayoutView() = printViewBitmap(this, 1)

fun View.printView() = printViewBitmap(this, 1)

// ---------------------------------------------------------------------------------------------
// Housekeeping
// ---------------------------------------------------------------------------------------------

/** Drops the views and page bitmaps the last job held (they hold the screen that made them). */
fun clearPrintCache() {
    if (PrintJob.dialog?.isShowing == true) return
    PrintJob.views.clear()
    PrintJob.pages = emptyList()
    PrintJob.dialog = null
    PrintJob.context = null
}

/** Starts a session clean: no job is running, the cancel mark is cleared. */
fun restorePrintRecords() {
    PrintJob.cancelled = false
    clearPrintCache()
}

/** Tag key marking a receipt view the kit built off screen. */
internal val RECEIPT_TAG = R.id.print_receipt_view
