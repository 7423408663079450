/*
 * Exercises the print kit's two paths under Robolectric with native graphics: a sales receipt
 * built by createSalesOrderView and sent with printOrderView, and goods labels filled by
 * buildGoodsLabels, drawn by createLabelViews and sent with printLabel. Each test connects through
 * testsupport.Printer before building anything. It then waits for pages, expects exactly one, and
 * checks that the page carries more printed pixels than a threshold. The pairing is undone after
 * every test, so each test starts unpaired.
 */
package com.melbebex.android.jxc.common.printer

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.os.Looper
import com.melbebex.android.jxc.bean.home.GoodsDetailInfo
import com.melbebex.android.jxc.bean.print.LabelItem
import com.melbebex.android.jxc.bean.print.LabelTemp
import com.melbebex.android.jxc.bean.print.PrintModelBean
import com.melbebex.android.jxc.bean.print.PrintTemplateListItem
import com.melbebex.android.jxc.bean.print.SalesOrderTemp
import com.melbebex.android.jxc.bean.print.SalesOrderTempItem
import com.melbebex.android.jxc.bean.sales.SalesOrderDetail
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import testsupport.Printer

/** A goods label through the print kit: template filled with the goods, drawn, printed on the printer stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PrintKitTest {
    /**
     * Runs after every test, failing ones included, so a pairing left by one test does not carry
     * into the next.
     */
    @After
    fun tearDown() = Printer.unpair()

    /**
     * Connecting comes first because both tests send to the printer right after building. It
     * returns the Robolectric application, which serves as the views' context.
     */
    private fun connect(): Application {
        Printer.connect()
        return RuntimeEnvironment.getApplication()
    }

    /**
     * Asks testsupport.Printer for one page. The tests then check that the returned list holds
     * exactly one, so a second print of the same job fails there.
     */
    private fun waitForPages() = Printer.waitForPages(1)

    @Test
    fun aSalesReceiptBuiltByTheKitIsPrintedOnce() {
        val app = connect()
        // Three receipt items, each flagged isPrint = 1.
        val temp = SalesOrderTemp(font = 14, lineSpacing = 1, printArr = mutableListOf(
            SalesOrderTempItem(printPropType = 1, isPrint = 1),
            SalesOrderTempItem(printPropType = 5, isPrint = 1),
            SalesOrderTempItem(printPropType = 17, isPrint = 1),
        ))
        val detail = SalesOrderDetail(orderCode = "XS0001", orderTransactionMoney = 128.0)
        // Builds the receipt view from the app context, the model, the template and the order
        // detail. printOrderView then sends that single view.
        val receipt = createSalesOrderView(app, PrintModelBean(tenantName = "测试公司"), temp, detail)
        printOrderView(receipt)

        val pages = waitForPages()
        assertEquals(1, pages.size)
        // More than 200 printed pixels shows the page is not blank. It checks that something was
        // drawn, not which text.
        assertTrue("the receipt's lines are printed", pages[0].printedPixels() > 200)
    }

    @Test
    fun aGoodsLabelPrintedThroughTheKitReachesThePrinterAsOnePage() {
        val app = connect()

        // Three label items sorted 0, 1 and 2, all printed: the name, the retail price and a third
        // item with a code height of 60.
        val template = LabelTemp(
            isSpu = 1, isPreview = 0, spaceType = 0, font = 14,
            printArr = mutableListOf(
                LabelItem(printLocation = 0, printPropType = 0, printName = "品名", isPrint = 1, sort = 0),
                LabelItem(printLocation = 0, printPropType = 2, printName = "零售价", isPrint = 1, sort = 1),
                LabelItem(printLocation = 0, printPropType = 9, printNameContentType = 1, codeHeight = 60, isPrint = 1, sort = 2),
            ),
        )
        // The 40 by 30 size is set on the model's template list, given to createLabelViews, and
        // repeated as the last two arguments of printLabel.
        val size = PrintTemplateListItem(labelWide = 40, labelHigh = 30)
        val model = PrintModelBean(tenantName = "测试公司", storeName = "一号店", printTemplateList = listOf(size))
        val goods = GoodsDetailInfo(goodsName = "棉T恤", articlenumber = "A100", barcode = "6901234567892", retailPrice = 59.0)

        val labels = buildGoodsLabels(listOf(goods), template, model, 1)
        // The item sorted 1 takes the goods' retailPrice of 59.0, formatted with two decimals as
        // 59.00. This shows that buildGoodsLabels fills each item's printNameValue from the goods.
        assertEquals("59.00", labels[0].printArr!![1].printNameValue)
        val views = createLabelViews(app, labels, size)
        printLabel(app, views, 1, 3, 40, 30)

        val pages = waitForPages()
        assertEquals(1, pages.size)
        assertTrue("the label's text and barcode are printed", pages[0].printedPixels() > 500)
    }
}
