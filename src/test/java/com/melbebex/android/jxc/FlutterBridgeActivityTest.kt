/*
 * Each test builds FlutterBridgeActivity under Robolectric and calls its "com.jxc/plugin" channel
 * from the Dart side through the engine's dartExecutor. It then checks what native code did in
 * reply. The calls cover saving a user, reading the printer state, picking a member through a
 * started activity, opening native screens by id, and downloading an APK in forced and background
 * modes. Each native screen the bridge starts is built from the intent taken off the activity's
 * shadow. This checks both the intent the bridge sends and what that screen then loads from the
 * server.
 */
package com.melbebex.android.jxc

import android.Manifest
import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Environment
import android.webkit.WebView
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.melbebex.android.jxc.bean.User
import com.melbebex.android.jxc.bean.UserInfo
import com.melbebex.android.jxc.bean.vip.VipListItem
import com.melbebex.android.jxc.cashregister.H5Activity
import com.melbebex.android.jxc.common.findCurrentUser
import com.melbebex.android.jxc.common.update.VersionUpdateService
import com.melbebex.android.jxc.stock.sale.SalesFixture
import com.melbebex.android.jxc.stock.stock.ui.StockInventoryHisDetailActivity
import com.melbebex.android.jxc.vip.ui.VipDetailInfoActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testsupport.Server
import java.io.File
import java.net.URL
import testsupport.Wait.until as waitFor

/** The Flutter side hands its login to native code (save_user) and asks whether a printer is connected. */
@RunWith(RobolectricTestRunner::class)
class FlutterBridgeActivityTest {
    @Test
    fun dartSavesItsUserAndReadsThePrinterState() {
        val activity = Robolectric.buildActivity(FlutterBridgeActivity::class.java).setup().get()
        val dart = activity.flutterEngine!!.dartExecutor
        // The user travels as a JSON string under the key "user".
        val user = User(storeId = "S1", token = "T1", userInfo = UserInfo(phoneNum = "13800000041"))

        dart.dartInvokeMethod("com.jxc/plugin", "save_user", mapOf("user" to Gson().toJson(user)))
        val printer = dart.dartInvokeMethod("com.jxc/plugin", "printer_is_connect", null)

        // findCurrentUser reads back what save_user stored, so a matching phone number shows that
        // the JSON reached storage.
        assertEquals("13800000041", findCurrentUser()?.userInfo?.phoneNum)
        // No printer is connected in this test, so the reply is false.
        assertEquals(false, printer.value)
    }

    @Test
    fun dartPicksAMemberWhileItReadsThePrinterState() {
        val activity = Robolectric.buildActivity(FlutterBridgeActivity::class.java).setup().get()
        val dart = activity.flutterEngine!!.dartExecutor
        val member = VipListItem(nickName = "桥会员", phone = "13900000042", memberId = "M42")

        // vip_activity_result replies only after the member screen returns, and printer_is_connect
        // is called while it is still pending: one open call must not hold up another.
        val pick = dart.dartInvokeMethod("com.jxc/plugin", "vip_activity_result", null)
        val printer = dart.dartInvokeMethod("com.jxc/plugin", "printer_is_connect", null)
        // Delivers RESULT_OK with the member as the "vip" extra to the screen the bridge started,
        // which completes the pending pick.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivity, Activity.RESULT_OK, Intent().putExtra("vip", member))

        assertEquals(false, printer.value)
        // The reply is the member serialized by Gson, so both sides must agree on field names.
        assertEquals(Gson().toJson(member), pick.value)
    }

    @Test
    fun dartOpensAnInventoryCountAMemberAndABanner() {
        SalesFixture.login()
        // The nanoTime suffix keeps the goods name distinct between runs against the same server.
        val goods = SalesFixture.addGoods("桥盘点" + System.nanoTime() % 100000, 4)
        // Submits an inventory count that sets the first SKU to 6 with a known remark, so the
        // history detail has something to show.
        val bill = SalesFixture.call("POST", "/v2/bills/inventoryBill/submitInventoryBill", JsonObject().apply {
            addProperty("remark", "桥盘点备注")
            add("inventoryDetailModel", JsonArray().apply { add(JsonObject().apply {
                addProperty("skuId", goods.orderViewGoodsSkuVO!![0].goodsSkuCode); addProperty("afterQty", 6) }) })
        })!!.asJsonObject
        // 10_000_000 plus a remainder below 89_999_999 stays at eight digits, e.g. 10_000_000 +
        // 12_345_678 = 22_345_678, giving an eleven-digit number starting with 139.
        val memberId = SalesFixture.addMember("桥会员", "139" + (10_000_000 + System.nanoTime() % 89_999_999))
        val activity = Robolectric.buildActivity(FlutterBridgeActivity::class.java).setup().get()
        val dart = activity.flutterEngine!!.dartExecutor

        dart.dartInvokeMethod("com.jxc/plugin", "inventory_history_detail_activity", mapOf("orderId" to bill["id"].asString))
        val count = Robolectric.buildActivity(StockInventoryHisDetailActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        // The remark appears only after the detail request, so the test polls until it is shown.
        waitFor { count.findViewById<TextView>(R.id.remarksText).text.toString() == "桥盘点备注" }
        assertEquals("桥盘点备注", count.findViewById<TextView>(R.id.remarksText).text.toString())

        dart.dartInvokeMethod("com.jxc/plugin", "vip_detail_activity", mapOf("vipId" to memberId, "vipName" to "桥会员"))
        val member = Robolectric.buildActivity(VipDetailInfoActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        waitFor { member.findViewById<TextView>(R.id.vip_name_text).text.toString() == "桥会员" }
        assertEquals("桥会员", member.findViewById<TextView>(R.id.vip_name_text).text.toString())

        dart.dartInvokeMethod("com.jxc/plugin", "banner_activity", mapOf("url" to "https://banner.example/spring"))
        val page = Robolectric.buildActivity(H5Activity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        // The shadow WebView records the last URL loaded, which confirms the banner URL is passed
        // through unchanged.
        assertEquals("https://banner.example/spring", shadowOf(page.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
    }

    @Test
    fun dartUpdatesTheAppForcedThenInTheBackground() {
        // The bytes read here are the reference that the saved APK must match after each mode.
        val url = Server.get().serveApk("jxc-9.9.apk")
        val served = URL(url).readBytes()
        val app = RuntimeEnvironment.getApplication()
        // Granting the storage permissions in advance lets the download write to external storage
        // without a runtime prompt.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val installer = ComponentName("android.installer", "android.installer.InstallActivity")
        // Registers an activity for ACTION_VIEW on content URIs of the APK MIME type, so the
        // install intent has somewhere to resolve.
        shadowOf(app.packageManager).addActivityIfNotPresent(installer)
        shadowOf(app.packageManager).addIntentFilterForActivity(installer, IntentFilter(Intent.ACTION_VIEW).apply {
            addDataScheme("content"); addDataType("application/vnd.android.package-archive") })
        // Both update modes write to this path; it is compared byte for byte after each one.
        val apk = File(Environment.getExternalStorageDirectory(), "jc/jxc/apk/jcjxc.apk")
        val activity = Robolectric.buildActivity(FlutterBridgeActivity::class.java).setup().get()
        val dart = activity.flutterEngine!!.dartExecutor

        // forced: the progress dialog downloads, then the installer gets the file through the app's FileProvider
        dart.dartInvokeMethod("com.jxc/plugin", "force_update_apk", mapOf("apkUrl" to url))
        // The forced update starts the installer only after downloading, so waiting for that start
        // also waits for the download.
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        val install = shadowOf(activity).nextStartedActivity
        assertEquals("content://com.melbebex.android.jxc.fileProvider/external/jc/jxc/apk/jcjxc.apk", install.data.toString())
        assertArrayEquals(served, apk.readBytes())

        // not forced: the manifest's download service saves the file, its notification tells the progress,
        // then the installer gets the file as above
        apk.delete()
        dart.dartInvokeMethod("com.jxc/plugin", "no_force_update_apk", mapOf("apkUrl" to url))
        val download = shadowOf(activity).nextStartedService
        // getServiceInfo throws if the started service is not declared in the manifest, so this
        // checks the declaration.
        app.packageManager.getServiceInfo(download.component!!, 0)
        // Robolectric does not run started services itself, so the service is built from the
        // captured intent and given start id 1.
        Robolectric.buildService(VersionUpdateService::class.java, download).create().startCommand(0, 1)
        // The service starts the installer from the application context, so the application's
        // shadow is checked, not the activity's.
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(install.data, shadowOf(app).nextStartedActivity.data)
        assertArrayEquals(served, apk.readBytes())
        val notes = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        // single() also checks that exactly one notification remains, the one carrying the
        // finished-download title.
        assertEquals("下载完成", notes.single().extras.getString(Notification.EXTRA_TITLE))
    }
}
