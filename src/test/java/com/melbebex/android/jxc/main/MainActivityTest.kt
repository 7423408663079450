/*
 * Robolectric tests of MainActivity's tabs. They cover the home tab's banner, entry grid, search
 * and scan button; the stock tab's tiles once the store's service has expired, with or without an
 * update offered; and the report tab's web links to order details. Each test logs in through
 * SalesFixture or NewStore, or registers an owner itself, and builds MainActivity. It finds views
 * through the fragment tags home, stock and report, and reads started intents from the activity's
 * shadow. Every test ends with pause, stop and destroy on its MainActivity.
 */
package com.melbebex.android.jxc.main

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.RadioButton
import android.widget.TextView
import cn.bingoogolapple.qrcode.core.QRCodeView
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.home.ui.GoodsHomeActivity
import com.melbebex.android.jxc.home.ui.HomeSearchActivity
import com.melbebex.android.jxc.main.pc.ScanningLoginPcActivity
import com.melbebex.android.jxc.stock.purchase.ui.PurchaseActivity
import com.melbebex.android.jxc.stock.purchase.ui.PurchaseOrderActivity
import com.melbebex.android.jxc.stock.purchase.ui.PurchaseOrderDetailActivity
import com.melbebex.android.jxc.stock.purchase.ui.PurchaseReturnOrderDetailActivity
import com.melbebex.android.jxc.stock.sale.SalesFixture
import com.melbebex.android.jxc.stock.sale.ui.SalesOrderActivity
import com.melbebex.android.jxc.stock.sale.ui.SalesOrderDetailActivity
import com.melbebex.android.jxc.stock.sale.ui.SalesReturnOrderDetailActivity
import com.melbebex.android.jxc.stock.stock.ui.StockInventoryActivity
import com.melbebex.android.jxc.supplier.ui.SupplierListActivity
import com.melbebex.android.jxc.vip.ui.VipManageListActivity
import com.melbebex.jxc.library.view.CustomWebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import testsupport.Wait
import api.JxcRepository
import com.melbebex.android.jxc.bean.User
import com.melbebex.android.jxc.common.clearServiceExpired
import com.melbebex.android.jxc.common.findCurrentUser
import com.melbebex.android.jxc.common.update.VersionUpdateService
import com.melbebex.android.jxc.common.saveUser
import org.litepal.LitePal
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import testsupport.NewStore
import testsupport.Server
import java.time.LocalDate

/** The main screen after login: the home tab's banner and entries, each entry opening its screen. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * All waits in this class go through Wait.until with a 100 ms duration argument.
     */
    private fun waitFor(condition: () -> Boolean) = Wait.until(condition, Duration.ofMillis(100))

    @Test
    fun theHomeTabsEntriesOpenTheirScreens() {
        SalesFixture.login()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = main.get()
        // requireView throws if the home fragment has no view yet, so a missing tab fails at once.
        val home = activity.supportFragmentManager.findFragmentByTag("home")!!.requireView()
        val banner = home.findViewById<View>(R.id.banner)
        // The server's banner is drawn through the app's Glide request manager.
        waitFor { banner.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, banner.visibility)
        // The first tab is the one selected when MainActivity starts.
        assertTrue(activity.findViewById<RadioButton>(R.id.radio_btn_1).isChecked)

        val grid = home.findViewById<RecyclerView>(R.id.recycler_view)
        // Exact width with AT_MOST height lets the grid take the height it needs, so the layout
        // creates all eight holders that findViewHolderForAdapterPosition reads.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        grid.layout(0, 0, 1080, 1920)
        val expected = mapOf(
            0 to GoodsHomeActivity::class.java, 1 to PurchaseActivity::class.java, 2 to StockInventoryActivity::class.java,
            3 to null, // stock search is locked for the experience account
            4 to PurchaseOrderActivity::class.java, 5 to SalesOrderActivity::class.java,
            6 to VipManageListActivity::class.java, 7 to SupplierListActivity::class.java
        )
        // The grid must hold exactly as many entries as the map lists, eight.
        assertEquals(expected.size, grid.adapter!!.itemCount)
        // nextStartedActivity removes one intent per call, so this loop empties the queue and an
        // earlier start cannot be taken for an entry's start.
        while (shadowOf(activity).nextStartedActivity != null) Unit
        for ((position, screen) in expected) {
            grid.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.item_layout).performClick()
            // Runs the click's posted work before the started activity is read.
            shadowOf(Looper.getMainLooper()).idle()
            val started = shadowOf(activity).nextStartedActivity
            // A null target means the tap must start nothing; the position is named in each
            // message so a failure points at its entry.
            if (screen == null) assertNull("entry $position", started)
            else assertEquals("entry $position", screen.name, started?.component?.className)
        }

        home.findViewById<View>(R.id.search_text).performClick()
        assertEquals(HomeSearchActivity::class.java.name, shadowOf(activity).nextStartedActivity?.component?.className)
        main.pause().stop().destroy() // its cash register tab leaves the app's bus, which outlives the test
    }

    @Test
    fun anExpiredOwnerTappingAStockTileIsToldTheServiceExpired() {
        // a new owner registers a store (as the registration screens do), whose service then ends
        val server = Server.get()
        val repo = JxcRepository.instance
        val phone = "13800000271"
        // LitePal is set up and its User rows deleted, so no user left by an earlier test is read
        // as current.
        LitePal.initialize(RuntimeEnvironment.getApplication())
        LitePal.deleteAll(User::class.java)
        // The code must be sent first, so that lastSmsCode has a value for registerUser.
        repo.sendAppCode(mapOf("phoneNo" to phone)).blockingFirst()
        val owner = repo.registerUser(mutableMapOf("deviceType" to 1, "loginname" to phone,
            "messageCode" to server.lastSmsCode(phone)!!, "password" to "abc12345")).blockingFirst().result!!
        // The store registration's result is saved as the current session, as the registration
        // screens do.
        repo.registerStore(mutableMapOf("UId" to owner.userId!!, "tenantName" to "到期商贸", "storeName" to "到期小店",
            "province" to "110000", "city" to "110100", "district" to "110101", "industryCode" to "BL",
            "steet" to "长安街2号", "address" to "长安街2号")).blockingFirst().result.saveUser()
        // Setting the expiry to yesterday on the server's store makes the service count as
        // expired.
        server.storeOfUser(phone)!!.setExpireDate(LocalDate.now().minusDays(1))

        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        stockTileIsRefused(main.get(), 2) // 库存盘点
        main.pause().stop().destroy()
    }

    @Test
    fun anExpiredOwnerWhoTakesTheUpdateIsStillToldTheServiceExpired() {
        NewStore.login()
        val server = Server.get()
        server.store(findCurrentUser()!!.storeId)!!.setExpireDate(LocalDate.now().minusDays(1))
        // The server offers version 2.0 with an apk it serves, so MainActivity shows an update
        // dialog on start.
        server.registerAppVersion("1", "2.0", false, server.serveApk("jxc-2.0.apk"), "新版本")
        // With storage access granted up front, taking the update goes straight to the update
        // service instead of asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)

        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Waits until the update dialog is the latest dialog before tapping it.
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.define_update_text) != null }
        server.withdrawAppVersion("2.0") // the server offers it to this screen only
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.define_update_text).performClick() // 立即更新
        // Taking the update starts VersionUpdateService; the expiry check must still follow.
        assertEquals(VersionUpdateService::class.java.name, shadowOf(main.get()).nextStartedService.component?.className)
        stockTileIsRefused(main.get(), 1) // 库存不足提醒用户
        main.pause().stop().destroy()
    }

    @Test
    fun anExpiredOwnerWhoRefusesTheUpdatesStorageAccessIsStillToldTheServiceExpired() {
        NewStore.login()
        val server = Server.get()
        server.store(findCurrentUser()!!.storeId)!!.setExpireDate(LocalDate.now().minusDays(1))
        server.registerAppVersion("1", "2.0", false, server.serveApk("jxc-2.0.apk"), "新版本")

        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Here storage access is not granted, so MainActivity asks for it; the test waits for that
        // request.
        waitFor { shadowOf(main.get()).lastRequestedPermission != null }
        server.withdrawAppVersion("2.0") // the server offers it to this screen only
        val asked = shadowOf(main.get()).lastRequestedPermission
        // Answers with the request's own code and PERMISSION_DENIED for every permission it asked
        // for, as the system would.
        main.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        stockTileIsRefused(main.get(), 1) // 库存不足提醒用户
        main.pause().stop().destroy()
    }

    /** Closes the expiry dialog, taps the stock tab's tile at [position] and sees the expiry tip, no screen. */
    private fun stockTileIsRefused(activity: MainActivity, position: Int) {
        // The expiry dialog shows first and is closed before the stock tab is used.
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.cancel_service_text) != null }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.cancel_service_text).performClick()
        activity.findViewById<RadioButton>(R.id.radio_btn_2).performClick()
        // The tiles are measured and laid out by hand so the holder at position exists.
        val tiles = activity.supportFragmentManager.findFragmentByTag("stock")!!.requireView().findViewById<RecyclerView>(R.id.stockMenu)
        tiles.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        tiles.layout(0, 0, 1080, 1920)
        // Empties the started-activity queue so the null check below judges only the tile tap.
        while (shadowOf(activity).nextStartedActivity != null) Unit
        tiles.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // The tip is read before clearServiceExpired, and the assertions come after that call, so
        // the stored mark is cleared even when an assertion fails.
        val tip = ShadowAlertDialog.getLatestAlertDialog()
        clearServiceExpired() // the app keeps the expired mark in its preferences, which outlive the test
        assertEquals("店铺服务已到期，请联系主账号续费后使用。", shadowOf(tip).message.toString())
        // A refused tile opens no screen.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    /** Opens the detail the started intent names and waits until it shows [code] in [codeView]. */
    private fun <T : Activity> opensWith(started: Intent?, screen: Class<T>, codeView: Int, code: String) {
        // Fails at once if the intent targets another screen; otherwise the detail is built from
        // that intent and must show the expected code.
        assertEquals(screen.name, started?.component?.className)
        val detail = Robolectric.buildActivity(screen, started).setup().get()
        waitFor { detail.findViewById<TextView>(codeView).text.toString() == code }
        assertEquals(code, detail.findViewById<TextView>(codeView).text.toString())
    }

    @Test
    fun theReportPagesLinksOpenTheirOrders() {
        SalesFixture.login()
        // The nanoTime suffix keeps repeated runs on one server from creating goods with the same
        // name.
        val goods = SalesFixture.addGoods("报表衬衫" + System.nanoTime() % 100000, 10)
        // Each call builds a fresh one-line array of 1 unit of the goods' first SKU.
        fun line() = JsonArray().apply { add(JsonObject().apply {
            addProperty("goodsSkuCode", goods.orderViewGoodsSkuVO!![0].goodsSkuCode); addProperty("transQty", 1) }) }
        // The purchase endpoints take the detail lines as a JSON string, while the sale return
        // below takes them as a JSON array.
        val buy = SalesFixture.call("POST", "/v2/order/purchaseOrder/submitPurchaseOrder", JsonObject().apply {
            addProperty("supplierName", "报表供"); addProperty("orderDetailModel", line().toString()) })!!.asJsonObject
        // The purchase return names the purchase as its origin, by id.
        val buyReturn = SalesFixture.call("POST", "/v2/order/purchaseReturnOrder/submitPurchaseReturnOrder", JsonObject().apply {
            addProperty("orderOriginId", buy["id"].asString); addProperty("orderDetailModel", line().toString()) })!!.asJsonObject
        val saleId = SalesFixture.sell(goods, 2)
        // The sale return names the sale as its origin, by id.
        val saleReturn = SalesFixture.call("POST", "/v2/order/saleReturnOrder", JsonObject().apply {
            addProperty("orderOriginId", saleId); add("orderDetailModel", line()) })!!.asJsonObject

        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = main.get()
        // The fourth tab shows the report fragment.
        activity.findViewById<RadioButton>(R.id.radio_btn_4).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val report = activity.supportFragmentManager.findFragmentByTag("report")!!
        assertTrue(report.isVisible)
        // the page calls window.android.* with the order's id as a JSON string
        val page = shadowOf(report.requireView().findViewById<WebView>(R.id.web_view))
            .getJavascriptInterface("android") as CustomWebView.JsInterface
        // The id is wrapped in double quotes to form the JSON string that the page passes.
        page.goBuyDetail("\"${buy["id"].asString}\"")
        opensWith(shadowOf(activity).nextStartedActivity, PurchaseOrderDetailActivity::class.java, R.id.orderCodeTv, buy["orderCode"].asString)
        page.goBuyReturnDetail("\"${buyReturn["id"].asString}\"")
        opensWith(shadowOf(activity).nextStartedActivity, PurchaseReturnOrderDetailActivity::class.java, R.id.orderCode, buyReturn["orderCode"].asString)
        page.goSaleDetail("\"$saleId\"")
        // The sale detail is checked against the orderNum read from the sale itself, since the
        // sale call answered only its id.
        opensWith(shadowOf(activity).nextStartedActivity, SalesOrderDetailActivity::class.java, R.id.tvSoDetailOrderCode,
            SalesFixture.call("GET", "/v2/sale/$saleId")!!.asJsonObject["orderNum"].asString)
        page.goSaleReturnDetail("\"${saleReturn["id"].asString}\"")
        opensWith(shadowOf(activity).nextStartedActivity, SalesReturnOrderDetailActivity::class.java, R.id.tv_order_code, saleReturn["orderCode"].asString)
        main.pause().stop().destroy()
    }

    /** Taps the home tab's scan button and lets the scanner read [code]; answers the screen MainActivity starts. */
    private fun scan(activity: MainActivity, code: String): Intent {
        // With camera access granted, the scan button opens the scanner instead of asking for
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val home = activity.supportFragmentManager.findFragmentByTag("home")!!.requireView()
        home.findViewById<View>(R.id.scan_image_btn).performClick()
        // The scanner is started for a result; the test builds ScanningActivity from that intent.
        val toScanner = shadowOf(activity).nextStartedActivityForResult
        val scanner = Robolectric.buildActivity(ScanningActivity::class.java, toScanner.intent).setup().get()
        // Feeds the code to the scan view as if the camera had read it.
        scanner.findViewById<QRCodeView>(R.id.rtv_scan).onScanResult(code)
        // Passes the scanner's result code and intent back to MainActivity, as the system would
        // when the scanner finishes.
        shadowOf(activity).receiveResult(toScanner.intent, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun aScannedWebLoginCodeIsConfirmedOnItsScreen() {
        SalesFixture.login()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        // The test expects a code with this prefix to lead to ScanningLoginPcActivity.
        val started = scan(main.get(), "ScanQrCodeLoginToWeb:qr-main")
        // MainActivity is torn down before the assertions, so it is destroyed even if one fails.
        main.pause().stop().destroy()
        assertEquals(ScanningLoginPcActivity::class.java.name, started.component?.className)
        val confirm = Robolectric.buildActivity(ScanningLoginPcActivity::class.java, started).setup().get()
        // The status section becomes visible once the confirm screen has loaded the code's state.
        waitFor { confirm.findViewById<View>(R.id.rl_scan_status).visibility == View.VISIBLE }
        confirm.findViewById<View>(R.id.define_login).performClick()
        waitFor { confirm.isFinishing }
        // A confirmed login finishes the screen and shows the login_success string as a toast.
        assertEquals(confirm.getString(R.string.login_success), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aScannedBarcodeOpensHomeSearchWithIt() {
        SalesFixture.login()
        val goods = SalesFixture.addGoods("扫码搜索" + System.nanoTime() % 100000, 3)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        // The scanned text is the new goods' code, so the search should find that goods.
        val started = scan(main.get(), goods.goodsCode!!)
        main.pause().stop().destroy()
        assertEquals(HomeSearchActivity::class.java.name, started.component?.className)
        val search = Robolectric.buildActivity(HomeSearchActivity::class.java, started).setup().get()
        val results = search.findViewById<RecyclerView>(R.id.rv_search_result)
        waitFor { (results.adapter?.itemCount ?: 0) > 0 }
        // The goods name is unique, so exactly one result is expected.
        assertEquals(1, results.adapter!!.itemCount)
    }
}
