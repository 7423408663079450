/*
 * Connects a Flutter screen to native Android features: plugins are registered on the engine, and
 * a method channel receives calls that open native screens, print orders and labels, report
 * printer state, start app updates, check notifications and open customer-service chat.
 * handleMethodCall routes each call by its method name. Calls that need another screen's result
 * move their Result to pendingResult, which onActivityResult or a permission callback answers
 * later; every other call is answered before the channel handler returns. Printing fetches the
 * default print template from the API, converts JSON from Dart into the detail classes the print
 * helpers take, and passes both to those helpers. A separate event channel keeps the latest sink
 * so the cash screen's outcome can be pushed to Dart.
 */
package com.melbebex.jxcapp

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.widget.ImageView
import android.widget.Toast

import androidx.core.app.NotificationManagerCompat

import app.shared.core.MainPlugin
import app.shared.core.SecondaryPlugin
import app.shared.core.data.api.ApiClient
import app.shared.core.data.common.device.DeviceModelHelper
import app.shared.core.data.common.net.rx.ApiObserver
import app.shared.core.data.common.net.rx.RxSchedulers
import app.shared.core.data.common.printer.PrinterHelper
import app.shared.library.util.image.ImageLoader2

import com.melbebex.android.jxc.R
import com.melbebex.jxc.library.base.BaseResponse
import com.melbebex.jxcapp.jxc.bean.User
import com.melbebex.jxcapp.jxc.bean.a.NewPurchaseOrderDetail
import com.melbebex.jxcapp.jxc.bean.a.NewPurchaseReturnOrderDetail
import com.melbebex.jxcapp.jxc.bean.a.PurchaseProductModelItem
import com.melbebex.jxcapp.jxc.bean.cash.CashModel
import com.melbebex.jxcapp.jxc.bean.cash.sales.NewSalesOrderDetail
import com.melbebex.jxcapp.jxc.bean.cash.sales.NewSalesReturnOrderDetail
import com.melbebex.jxcapp.jxc.bean.cash.sales.NewSkuAttribute
import com.melbebex.jxcapp.jxc.bean.home.GoodsDetailInfo
import com.melbebex.jxcapp.jxc.bean.home.GoodsSku
import com.melbebex.jxcapp.jxc.bean.home.params.Property
import com.melbebex.jxcapp.jxc.bean.home.params.PropidsItem
import com.melbebex.jxcapp.jxc.bean.print.LabelTemp
import com.melbebex.jxcapp.jxc.bean.print.PrintModelBean
import com.melbebex.jxcapp.jxc.bean.print.PurchaseOrderReturnTemp
import com.melbebex.jxcapp.jxc.bean.print.PurchaseOrderTemp
import com.melbebex.jxcapp.jxc.bean.print.SalesOrderReturnTemp
import com.melbebex.jxcapp.jxc.bean.print.SalesOrderTemp
import com.melbebex.jxcapp.jxc.bean.print.new_goods.NewGoodsInfo
import com.melbebex.jxcapp.jxc.bean.print.new_goods.NewProp
import com.melbebex.jxcapp.jxc.bean.purchase.order.PurchaseOrderDetail
import com.melbebex.jxcapp.jxc.bean.purchase.order.PurchaseOrderDetailInfo
import com.melbebex.jxcapp.jxc.bean.purchase.order.PurchaseOrderDetailSku
import com.melbebex.jxcapp.jxc.bean.purchase.returns.PurchaseReturnOrderDetail
import com.melbebex.jxcapp.jxc.bean.purchase.returns.PurchaseReturnOrderGoods
import com.melbebex.jxcapp.jxc.bean.purchase.returns.PurchaseReturnOrderGoodsSku
import com.melbebex.jxcapp.jxc.bean.sales.Cashier
import com.melbebex.jxcapp.jxc.bean.sales.OrderTransViewVoItem
import com.melbebex.jxcapp.jxc.bean.sales.SalesOrderDetail
import com.melbebex.jxcapp.jxc.bean.sales.SalesOrderDetailGoodsList
import com.melbebex.jxcapp.jxc.bean.sales.SalesOrderDetailGoodsSku
import com.melbebex.jxcapp.jxc.bean.sales.SalesReturnOrderDetail
import com.melbebex.jxcapp.jxc.bean.sales.SalesReturnOrderGoods
import com.melbebex.jxcapp.jxc.bean.sales.SalesReturnOrderGoodsSku
import com.melbebex.jxcapp.jxc.bean.sales.SalesmenInfosItem
import com.melbebex.jxcapp.jxc.bean.supplier.Supplier
import com.melbebex.jxcapp.jxc.bean.vip.VipListItem
import com.melbebex.jxcapp.jxc.cashregister.H5Activity
import com.melbebex.jxcapp.jxc.cashregister.ui.PayBillActivity
import com.melbebex.jxcapp.jxc.common.downloadApk
import com.melbebex.jxcapp.jxc.common.forceDownloadApk
import com.melbebex.jxcapp.jxc.common.getUser
import com.melbebex.jxcapp.jxc.common.printer.buildSkuLabelTemps
import com.melbebex.jxcapp.jxc.common.printer.buildSpuLabelTemps
import com.melbebex.jxcapp.jxc.common.printer.createLabelViews
import com.melbebex.jxcapp.jxc.common.printer.createPurchaseOrderView
import com.melbebex.jxcapp.jxc.common.printer.createPurchaseReturnOrderView
import com.melbebex.jxcapp.jxc.common.printer.createSalesOrderView
import com.melbebex.jxcapp.jxc.common.printer.createSalesReturnOrderView
import com.melbebex.jxcapp.jxc.common.printer.printLabels
import com.melbebex.jxcapp.jxc.common.printer.printView
import com.melbebex.jxcapp.jxc.common.saveUser
import com.melbebex.jxcapp.jxc.home.ui.PreviewPrintLabelActivity
import com.melbebex.jxcapp.jxc.home.ui.PrintSkuActivity
import com.melbebex.jxcapp.jxc.main.BluetoothActivity
import com.melbebex.jxcapp.jxc.main.ScanningActivity
import com.melbebex.jxcapp.jxc.mine.CurrentVersionActivity
import com.melbebex.jxcapp.jxc.print.ui.PrintModelActivity
import com.melbebex.jxcapp.jxc.stock.stock.ui.StockInventoryActivity
import com.melbebex.jxcapp.jxc.stock.stock.ui.StockInventoryHisDetailActivity
import com.melbebex.jxcapp.jxc.stock.stock.ui.StockInventoryHistoryActivity
import com.melbebex.jxcapp.jxc.supplier.ui.SupplierListActivity
import com.melbebex.jxcapp.jxc.vip.ui.VipDetailInfoActivity
import com.melbebex.jxcapp.jxc.vip.ui.VipManageListActivity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.hyphenate.chat.ChatClient
import com.hyphenate.helpdesk.callback.Callback
import com.hyphenate.helpdesk.easeui.util.IntentBuilder

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.GeneratedPluginRegistrant

import io.reactivex.disposables.Disposable

import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

/**
 * Host activity for the Flutter UI and the EasyPermissions callback target for the camera request
 * (code 321) and the storage request (code 10000) it makes.
 */
class FlutterBridgeActivity : FlutterActivity(), EasyPermissions.PermissionCallbacks {

    /**
     * Sink of the notify event channel, set when Dart starts listening. It stays null until then
     * and is not cleared on cancel, so an event sent before any listener exists goes nowhere.
     */
    var eventSink: EventChannel.EventSink? = null
    /**
     * Holds the Result of the most recent call that waits for a screen's result, so that
     * onActivityResult replies to that call.
     */
    private var pendingResult: MethodChannel.Result? = null

    // Result of the call currently being dispatched.
    private var callResult: MethodChannel.Result? = null

    //传给flutter调用的 ChannelName
    private var methodChannelName = "com.jxc/plugin"
    /**
     * Name of the event channel registered in setupNotifyChannel; like the method channel name, it
     * has to equal the name the Dart side opens.
     */
    private var notifyChannelName = "com.jxc/notify"

    //保存用户相关信息
    private val saveUserMethod = "save_user"

    //选择供应商
    private val supplierMethod = "supplier"

    //会员Activity
    private val vipActivityMethod = "vip_activity"

    //会员返回
    private val vipActivityResultMethod = "vip_activity_result"

    //供应商Activity
    private val supplierActivityMethod = "supplier_activity"

    //库存盘点Activity
    private val stockInventoryActivityMethod = "stock_inventory_activity"

    //盘点历史Activity
    private val inventoryHistoryActivityMethod = "inventory_history_activity"

    //盘点历史详情Activity
    private val inventoryHistoryDetailActivityMethod = "inventory_history_detail_activity"

    //根据商品打印标签
    private val printGoodsMethod = "print_goods"

    //根据采购单打印标签
    private val purchaseOrderPrintGoodsMethod = "purchase_order_print_goods"

    //打印单据
    private val printOrderMethod = "print_order"

    //打印机是否连接
    private val printerIsConnectMethod = "printer_is_connect"

    //已连接打印机名称
    private val getConnectedPrinterNameMethod = "get_connected_printer_name"

    //连接打印机
    private val connectPrinterMethod = "connect_printer"

    //收银Activity
    private val cashActivityMethod = "cash_activity"

    //打印模板Activity
    private val printModelActivityMethod = "print_model_activity"

    //当前版本Activity
    private val currentVersionActivityMethod = "current_version_activity"

    //联系我们
    private val contractUsActivityMethod = "contract_us_activity"

    //强制升级apk
    private val forceUpdateApkMethod = "force_update_apk"

    //非强制升级apk
    private val noForceUpdateApkMethod = "no_force_update_apk"

    //扫描
    private val scanningActivityMethod = "scanning_activity"

    //会员详情（基本调资料）Activity
    private val vipDetailActivityMethod = "vip_detail_activity"

    //H5
    private val bannerActivityMethod = "banner_activity"

    //通知提示
    private val noticeDialogMethod = "notice_dialog"

    /**
     * Url of the latest update request, kept so onPermissionsGranted can run updateApp again once
     * the storage permissions are granted.
     */
    private var apkUrl: String = ""

    /**
     * Update mode stored with apkUrl: 1 for the forced download, 0 for the optional one, as set by
     * the two update branches.
     */
    private var forceUpdate: Int = 0

    /**
     * Registers the generated and shared plugins, then the method channel and the notify event
     * channel on the same executor. The handler runs the dispatch synchronously, so asynchronous
     * work such as printing or API requests continues after Dart has already received its answer.
     */
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        GeneratedPluginRegistrant.registerWith(flutterEngine)
        MainPlugin.registerWith(flutterEngine)
        SecondaryPlugin.registerWith(flutterEngine)
        MethodChannel(
            flutterEngine.dartExecutor,
            methodChannelName
        ).setMethodCallHandler { call, result ->
            callResult = result
            // The Result is stored before dispatch. Branches that wait for a screen move it to
            // pendingResult for onActivityResult, and a call left unanswered gets null.
            handleMethodCall(call)
            // Worked case: for printer_is_connect the branch already took and answered the Result,
            // so this takes null and sends nothing; for connect_printer nothing was taken, so Dart
            // receives null here.
            takeCallResult()?.success(null)
        }
        // The event channel is set up here so its sink can exist by the time onActivityResult
        // wants to send to it.
        setupNotifyChannel(flutterEngine.dartExecutor)
    }

    /**
     * 注册cs账号
     */
    private fun registerChat() {
        // The account name is "jxc_" followed by the user id. Without a stored user the template
        // yields "jxc_null". On success it logs in, and errors are shown in a toast.
        ChatClient.getInstance().register("jxc_${getUser()?.userInfo?.userId}",
            "YOUR_CHAT_PASSWORD", object : Callback {
                // A successful registration leads straight into login, which opens the service
                // screen when it succeeds.
                override fun onSuccess() {
                    loginChat()
                }

                override fun onError(p0: Int, p1: String?) {
                    // runOnUiThread makes the toast show on the main thread whichever thread
                    // delivers the error; a null message uses the fixed fallback text.
                    runOnUiThread {
                        Toast.makeText(this@FlutterBridgeActivity, p1 ?: "客服连接失败", Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onProgress(p0: Int, p1: String?) {
                }
            })
    }

    /**
     * 登录cs账号
     */
    private fun loginChat() {
        // Logs in with the same account name and password that registerChat uses. With
        // registerChat this forms a loop: contact-us calls login, error 204 registers, and
        // registration success calls login again.
        ChatClient.getInstance().login("jxc_${getUser()?.userInfo?.userId}",
            "YOUR_CHAT_PASSWORD", object : Callback {
                override fun onSuccess() {

                    // Only a successful login opens the customer service screen.
                    openCustomerService()
                }

                override fun onError(p0: Int, p1: String?) {
                    // Only error 204 leads to registration; every other login error ends the flow
                    // with no message to the user.
                    if (p0 == 204) {
                        registerChat()
                    }
                }

                override fun onProgress(p0: Int, p1: String?) {
                }
            })
    }

    /**
     *打开客服
     */
    private fun openCustomerService() {
        // Builds the chat screen intent with a set service number and title.
        val it =
            IntentBuilder(activity!!).setServiceIMNumber("YOUR_SERVICE_IM_NUMBER")
                .setTitleName("示例企业").build()
        // Assigning flags replaces any flags the builder set; FLAG_ACTIVITY_SINGLE_TOP reuses a
        // chat screen already at the top instead of stacking another.
        it.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        activity?.startActivity(it)
    }

    /**
     * Routes finished screens back to Dart by request code: 9 supplier pick, 24 member pick, 66
     * scan, 111 cash screen. Only 9, 24 and 66 reply to pendingResult.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 9 matches the select-mode supplier list started in the supplier branch.
        // A cancelled supplier pick answers notImplemented; a cancelled member pick or scan answers null.
        if (requestCode == 9 && resultCode == Activity.RESULT_OK) {
            // The supplier comes back as a Parcelable extra; a missing extra leaves s null, which
            // turns into id -1 and an empty short name.
            val s = data?.getParcelableExtra<Supplier>("supplier")
            val map = mapOf(
                "supplierId" to (s?.id ?: -1),
                "supplierShortName" to (s?.shortName ?: "")
            )
            // Worked case: a supplier with id 42 sends supplierId 42 and its short name; a result
            // with no supplier, or a supplier whose id is null, carries supplierId -1 and gets
            // notImplemented as a cancel does.
            if (pendingResult != null && map["supplierId"] != -1) {
                pendingResult?.success(map)
            } else {
                pendingResult?.notImplemented()
            }
        } else if (requestCode == 24 && resultCode == Activity.RESULT_OK) {
            // Request code 24 matches the select-mode member list. The member goes back to Dart as
            // a JSON string, and if the extra is absent the reply is null.
            val vip = data?.getParcelableExtra<VipListItem>("vip")

            pendingResult?.success(vip?.let { Gson().toJson(it) })

        } else if (requestCode == 111 && resultCode == Activity.RESULT_OK) {
            // The cash_activity call was already answered null when the screen started, so success
            // here is reported as the event "clean" on the notify channel; with no listener,
            // eventSink is null and nothing is sent.
            eventSink?.success("clean")
        } else if (requestCode == 66 && resultCode == Activity.RESULT_OK) {
            //扫描二维码
            val data2 = data?.getStringExtra("scan_code") ?: ""
            // A successful scan returns the scanned text; a missing scan_code extra is sent as an
            // empty string, not null.
            pendingResult?.success(data2)
        } else if (requestCode == 9) {
            pendingResult?.notImplemented()
        } else if (requestCode == 24 || requestCode == 66) {
            pendingResult?.success(null)
        }
    }

    /**
     * Adds nothing to the superclass behaviour.
     */
    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Forwards the system permission result to EasyPermissions, which then calls
     * onPermissionsGranted or onPermissionsDenied on this activity; without it the scan (321) and
     * update (10000) requests would never continue.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * Hands out the current call's Result once and clears it, so whichever code takes it first
     * owns the reply. Example: the scan branch moves it into pendingResult, so the handler's final
     * takeCallResult gets null and does not answer the call a second time.
     */
    private fun takeCallResult(): MethodChannel.Result? {
        val r = callResult
        callResult = null
        return r
    }

    /**
     * Compares the call's method name with the constants above. A branch that replies itself or
     * parks the Result must take it with takeCallResult; a branch that does neither leaves it for
     * the handler, which answers null after this returns; unknown names get notImplemented.
     */
    private fun handleMethodCall(call: MethodCall) {
        when {
            //保存用户信息
            call.method == saveUserMethod -> {
                // The user arrives as a JSON string under "user" and is parsed with Gson into User
                // before being passed to saveUser; Dart only gets the handler's null.
                val userString = call.argument<String>("user")
                saveUser(Gson().fromJson(userString,User::class.java))
            }
            //供应商
            call.method == supplierMethod -> {
                // forResult must be a Boolean when present. If it is absent or false, the list
                // opens without returning a result, and the call is answered with null at once.
                if (call.argument<Any>("forResult") != null && call.argument<Boolean>("forResult")!!) {
                    // The Result is parked before the list opens; request code 9 and the extras
                    // from=select and supplier_arg set up the pick that onActivityResult answers.
                    pendingResult = takeCallResult()
                    startActivityForResult<SupplierListActivity>(
                        9,
                        "from" to "select",
                        "supplier_arg" to "启用"
                    )
                } else {
                    // Opened without a request code, so no supplier comes back to Dart.
                    startActivity<SupplierListActivity>()
                }
            }
            //会员Activity
            call.method == vipActivityMethod -> {
                startActivity<VipManageListActivity>()
            }
            //会员
            call.method == vipActivityResultMethod -> {
                // Parks the Result so the member picked under request code 24 can be returned from
                // onActivityResult.
                pendingResult = takeCallResult()
                startActivityForResult<VipManageListActivity>(24, "from" to "select")
            }
            ////供应商Activity
            call.method == supplierActivityMethod -> {
                startActivity<SupplierListActivity>()
            }
            //库存盘点Activity
            call.method == stockInventoryActivityMethod -> {
                startActivity<StockInventoryActivity>()
            }
            //盘点历史Activity
            call.method == inventoryHistoryActivityMethod -> {
                startActivity<StockInventoryHistoryActivity>()
            }
            //盘点历史详情Activity
            call.method == inventoryHistoryDetailActivityMethod -> {
                // The Dart argument orderId is passed on under the extra key inventory_order_code;
                // a missing argument gives a null extra.
                startActivity<StockInventoryHisDetailActivity>("inventory_order_code" to call.argument<String>(
                    "orderId"
                ))
            }
            //打印机是否连接
            call.method == printerIsConnectMethod -> {
                // Replies at once with the connection state and takes the Result so the handler
                // does not answer again.
                takeCallResult()?.success(PrinterHelper.isConnected())
            }
            //已连接打印机名称
            call.method == getConnectedPrinterNameMethod -> {
                // Same pattern: the name from DeviceModelHelper is the reply.
                takeCallResult()?.success(DeviceModelHelper.name())
            }
            //连接打印机
            call.method == connectPrinterMethod -> {
                // Only opens the Bluetooth screen; the call is answered null before any connection
                // is made.
                startActivity<BluetoothActivity>()
            }
            //打印单据
            call.method == printOrderMethod -> {
                // The order JSON and the integer type go to printOrder; printing continues after
                // the call has been answered null.
                printOrder(call.argument("order"), call.argument("type"))
            }
            //根据商品打印标签
            call.method == printGoodsMethod -> {
                // ids is a JSON array string of goods ids; type also decides, for SKU templates,
                // whether a single-goods screen opens (see printGoodsLabels).
                printGoodsLabels(call.argument("ids"), call.argument("type"))
            }
            //根据采购单打印标签
            call.method == purchaseOrderPrintGoodsMethod -> {
                // list is a JSON array of purchase products; nothing prints until the template
                // request returns.
                printGoodsByPurchaseOrder(call.argument("list"))
            }
            //收银Activity
            call.method == cashActivityMethod -> {
                // Starts the cash screen with request code 111 and the model parsed from JSON into
                // CashModel; its outcome reaches Dart only through the notify event channel.
                startActivityForResult<PayBillActivity>(
                    111,
                    "model" to Gson().fromJson(
                        call.argument<String>("model"),
                        CashModel::class.java
                    )
                )
            }
            //打印模板Activity
            call.method == printModelActivityMethod -> {
                startActivity<PrintModelActivity>()
            }
            //当前版本Activity
            call.method == currentVersionActivityMethod -> {
                startActivity<CurrentVersionActivity>()
            }
            //联系我们
            call.method == contractUsActivityMethod -> {
                // Contact-us always starts with a login attempt; registration happens only when
                // that login fails with 204.
                loginChat()
            }
            //强制升级apk
            call.method == forceUpdateApkMethod -> {
                // Without an apkUrl argument nothing happens and the call is answered null. The
                // url and mode are stored first so a permission prompt can resume the same update.
                call.argument<String>("apkUrl")?.let {
                    forceUpdate = 1
                    apkUrl = it
                    updateApp(it, 1)
                }
            }
            //非强制升级apk
            call.method == noForceUpdateApkMethod -> {
                // Same as the forced branch with mode 0, which updateApp maps to downloadApk.
                call.argument<String>("apkUrl")?.let {
                    forceUpdate = 0
                    apkUrl = it
                    updateApp(it, 0)
                }
            }
            //扫码
            call.method == scanningActivityMethod -> {
                // The Result is parked before the permission check, because either the scan screen
                // (66) or a permission denial (321) answers it later.
                pendingResult = takeCallResult()
                //初始化运行时权限
                if (EasyPermissions.hasPermissions(
                        this,
                        Manifest.permission.CAMERA
                    )
                ) {
                    // Camera already granted: the scan starts at once under request code 66.
                    startActivityForResult<ScanningActivity>(66)
                } else {
                    // Request code 321 is what onPermissionsGranted and onPermissionsDenied check
                    // to resume or answer the scan call.
                    EasyPermissions.requestPermissions(
                        this,
                        getString(R.string.scanning_need_camera_permission),
                        321,
                        Manifest.permission.CAMERA
                    )
                }
            }
            //vip详情
            call.method == vipDetailActivityMethod -> {
                // vipId and vipName are passed as the extras id and name.
                startActivity<VipDetailInfoActivity>(
                    "id" to call.argument<String>(
                        "vipId"
                    ), "name" to call.argument<String>(
                        "vipName"
                    )
                )
            }
            //banner
            call.method == bannerActivityMethod -> {
                // The url argument becomes the banner extra, sent with a set from=banner extra.
                startActivity<H5Activity>(
                    "banner" to call.argument<String>("url"),
                    "from" to "banner"
                )
            }
            //notice_dialog
            call.method == noticeDialogMethod -> {
                // Shows a prompt only when notifications are disabled; the call itself is answered
                // null either way.
                checkNotificationEnabled()
            }
            else -> takeCallResult()?.notImplemented()
        }

    }

    /**
     * Fetches the default template for the order kind and prints the order with it. printType is
     * type plus one, with a null type counted as 0: type 1, the printSalesOrder case, asks for
     * printType 2, and type 4 asks for 5.
     */
    private fun printOrder(order: String?, type: Int?) {
        val map = mutableMapOf<String, Any>()
        map["isDefault"] = 1
        map["printType"] = (type ?: 0) + 1
        ApiClient.getService().getPrintModel(map).compose(RxSchedulers.ioToMain())
            .subscribe(object : ApiObserver<BaseResponse<PrintModelBean>>() {
                override fun onSuccess(response: BaseResponse<PrintModelBean>?) {
                    val d = response?.result
                    // A response without a result shows a failure toast and prints nothing.
                    if (d == null) {
                        Toast.makeText(this@FlutterBridgeActivity, "打印失败", Toast.LENGTH_SHORT)
                            .show()
                        return
                    }
                    printWithTemplate(order, type, d)
                }

                override fun onSubscribe(d: Disposable) {
                }

                // Failures show the error text; a null error shows nothing.
                override fun onFailure(error: String?, code: Int) {
                    error?.let {
                        Toast.makeText(this@FlutterBridgeActivity, error, Toast.LENGTH_SHORT).show()
                    }
                }
            })
    }

    /**
     * Opens the system notification settings for this app. From Android O the app-notification
     * action with the package extra is used; below O only the app_package and app_uid extras are
     * set. If starting the intent throws, the app details settings screen for this package opens
     * instead.
     */
    private fun openNotificationSettings() {
        try {
            val intent = Intent().apply {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    action = "android.settings.APP_NOTIFICATION_SETTINGS"
                    putExtra("android.provider.extra.APP_PACKAGE", packageName)
                    putExtra("android.provider.extra.CHANNEL_ID", applicationInfo.uid)
                } else {
                    putExtra("app_package", packageName)
                    putExtra("app_uid", applicationInfo.uid)
                }
            }
            startActivity(intent)
        } catch (e: Exception) {
            val intent =
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                    data = Uri.fromParts("package", packageName, null)
                }
            startActivity(intent)
        }
    }

    /**
     * Dispatches on type: 1 sales order, 2 sales return, 3 purchase order, 4 purchase return; any
     * other or null type prints nothing. A null or empty order returns before any parsing.
     */
    private fun printWithTemplate(order: String?, type: Int?, d: PrintModelBean) {
        if (order.isNullOrEmpty())
            return
        // Only the first template in the list is used. When the list or its config is null, the
        // template is null, and each print helper below skips creating a view. An empty list
        // counts the same as a null one.
        val template = d.printTemplateList?.firstOrNull()?.printConfig
        when (type) {
            1 -> {
                printSalesOrder(order, template, d)
            }
            2 -> {
                printSalesReturnOrder(order, template, d)
            }
            3 -> {
                printPurchaseOrder(order, template, d)
            }
            4 -> {
                printPurchaseReturnOrder(order, template, d)
            }
        }
    }

    /**
     * 采购单打印
     */
    private fun printPurchaseOrder(order: String?, template: String?, d: PrintModelBean) {
        // The order JSON from Dart is parsed into the new purchase model and converted to the
        // detail class the view builder takes; this runs even when template is null.
        val orderDetail =
            Gson().fromJson(order, NewPurchaseOrderDetail::class.java)
        val orderDetails = toPurchaseOrderDetailInfo(orderDetail)
        // Without a template config no view is created and nothing prints.
        if (template != null) {
            val printPurchaseView =
                createPurchaseOrderView(
                    this,
                    d,
                    Gson().fromJson(template, PurchaseOrderTemp::class.java),
                    orderDetails
                )
            // Without a logo the view prints at once. With one, printView is not called here: the
            // logo is loaded into logo_image and the view, activity, model and details go to the
            // load listener instead.
            if (d.logoUrl.isNullOrEmpty()) {
                printView(printPurchaseView)
            } else {
                val img = printPurchaseView.findViewById<ImageView>(R.id.logo_image)
                // The model's logo path is appended to a set image host prefix.
                ImageLoader2.load(
                    img, "https://images.example${d.logoUrl}",
                    PurchaseOrderImageListener(printPurchaseView, this, d, orderDetails)
                )
            }
        }
    }

    /**
     * 采购退货单打印
     */
    private fun printPurchaseReturnOrder(order: String?, template: String?, d: PrintModelBean) {

        // Same flow as printPurchaseOrder with the purchase-return model, template class and
        // listener.
        val orderDetail = Gson().fromJson(order, NewPurchaseReturnOrderDetail::class.java)
        val orderDetails = toPurchaseReturnOrderDetail(orderDetail)
        if (template != null) {
            val salePrintView = createPurchaseReturnOrderView(
                this,
                d,
                Gson().fromJson(template, PurchaseOrderReturnTemp::class.java),
                orderDetails
            )
            if (d.logoUrl.isNullOrEmpty()) {
                printView(salePrintView)
            } else {
                val img = salePrintView.findViewById<ImageView>(R.id.logo_image)
                ImageLoader2.load(
                    img, "https://images.example${d.logoUrl}",
                    PurchaseReturnImageListener(salePrintView, this, d, orderDetails)
                )
            }
        }
    }

    /**
     * 销售退货单打印
     */
    private fun printSalesReturnOrder(order: String?, template: String?, d: PrintModelBean) {
        // Same flow for sales returns: parse, convert with toSalesReturnOrderDetail, build the
        // view from a SalesOrderReturnTemp, then print or wait on the logo.
        val orderDetail = Gson().fromJson(order, NewSalesReturnOrderDetail::class.java)
        val orderDetails = toSalesReturnOrderDetail(orderDetail)
        if (template != null) {
            val printPrintView = createSalesReturnOrderView(
                this,
                d,
                Gson().fromJson(template, SalesOrderReturnTemp::class.java),
                orderDetails
            )
            if (d.logoUrl.isNullOrEmpty()) {
                printView(printPrintView)
            } else {
                val img = printPrintView.findViewById<ImageView>(R.id.logo_image)
                ImageLoader2.load(
                    img, "https://images.example${d.logoUrl}",
                    SalesReturnImageListener(printPrintView, this, d, orderDetails)
                )
            }
        }
    }

    /**
     * 销售单打印
     */
    private fun printSalesOrder(order: String?, template: String?, d: PrintModelBean) {
        // Same flow for sales orders, using SalesOrderTemp and SalesOrderImageListener.
        val printList =
            Gson().fromJson(order, NewSalesOrderDetail::class.java)

        val orderDetails = toSalesOrderDetail(printList)
        if (template != null) {
            val printPrintView = createSalesOrderView(
                this,
                d, Gson().fromJson(template, SalesOrderTemp::class.java),
                orderDetails
            )
            if (d.logoUrl.isNullOrEmpty()) {
                printView(printPrintView)
            } else {
                val img = printPrintView.findViewById<ImageView>(R.id.logo_image)
                ImageLoader2.load(
                    img, "https://images.example${d.logoUrl}",
                    SalesOrderImageListener(printPrintView, this, d, orderDetails)
                )
            }
        }
    }

    /**
     * Parses the purchase product list, then requests the default template with printType 1, the
     * same kind printGoodsLabels asks for; PurchaseOrderPrintObserver gets the parsed list along
     * with the response.
     */
    private fun printGoodsByPurchaseOrder(purOrder: String?) {
        val purOrderDetail =
            Gson().fromJson<List<PurchaseProductModelItem>>(
                purOrder,
                object : TypeToken<List<PurchaseProductModelItem>>() {}.type
            )
        val map = mutableMapOf<String, Any>()
        map["isDefault"] = 1
        map["printType"] = 1
        ApiClient.getService().getPrintModel(map).compose(RxSchedulers.ioToMain())
            .subscribe(PurchaseOrderPrintObserver(this, purOrderDetail))
    }

    /**
     * Converts purchase products into PurchaseOrderDetail, one per product, with its SKUs and
     * extended properties stored as JSON strings.
     */
    private fun toPurchaseOrderDetails(list: List<PurchaseProductModelItem>): List<PurchaseOrderDetail> {
        val detailList = mutableListOf<PurchaseOrderDetail>()
        list.forEach { item ->
            val detail = PurchaseOrderDetail()
            //扩展属性
            val propsList = mutableListOf<Property>()
            // spu is a JSON array of NewProp; each entry becomes a Property whose value is the
            // attribute's values joined by commas.
            val spu = item.spu
            if (!spu.isNullOrEmpty()) {
                Gson().fromJson<List<NewProp>>(
                    spu,
                    object : TypeToken<List<NewProp>>() {}.type
                ).forEach { mNewProp ->
                    val mProperty = Property()

                    val propValue =
                        StringBuilder()
                    mNewProp.values?.apply {
                        for (s in this) {
                            propValue.append(s).append(",")
                        }
                    }

                    mProperty.propName = mNewProp.attributeName
                    // Drops the trailing comma: values ["Red", "Blue"] build "Red,Blue," and end
                    // as "Red,Blue"; no values give an empty string.
                    mProperty.value =
                        if (propValue.isNotEmpty()) {
                            propValue.substring(
                                0,
                                propValue.lastIndex
                            )
                        } else ""
                    propsList.add(mProperty)
                }
            }
            val skuList = mutableListOf<PurchaseOrderDetailSku>()
            detail.articleNumber = item.articleNumber
            detail.barcode = item.barcode
            detail.goodsName = item.name
            detail.sysPrintCode = item.printCode
            // Stored as JSON, an empty array when spu is null or empty.
            detail.otherProperties = Gson().toJson(propsList)
            // The SKU list is attached before the loop below fills it.
            detail.purchaseOrderViewGoodsSkuVO = skuList
            item.productSkuModel?.forEach { skuModelItem ->
                val sku = PurchaseOrderDetailSku()
                sku.articleNumber = skuModelItem?.articleNumber
                sku.barcode = skuModelItem?.barcode
                sku.sysSkuPrintCode = skuModelItem?.printCode
                sku.retailPrice = (skuModelItem?.retailPrice ?: "0.0").toDouble()
                sku.transQty = skuModelItem?.num
                skuList.add(sku)
                val props = Gson().fromJson<List<NewProp>>(
                    skuModelItem?.skuAttribute,
                    object : TypeToken<List<NewProp>>() {}.type
                )
                // Each SKU attribute keeps its name and only its first value, and the list is
                // stored as JSON in propIds.
                val propIds = mutableListOf<PropidsItem>()
                props.forEach { mProp ->
                    val propItem = PropidsItem()
                    propItem.propName = mProp.attributeName
                    propItem.propvName = mProp.values?.firstOrNull()
                    propIds.add(propItem)
                }
                sku.propIds = Gson().toJson(propIds)
            }
            detailList.add(detail)
        }
        return detailList
    }


    /**
     * Fetches the default label template (printType 1) and then decides how to print the given
     * goods ids.
     */
    private fun printGoodsLabels(goods: String?, type: Int?) {
        val map = mutableMapOf<String, Any>()
        map["isDefault"] = 1
        map["printType"] = 1
        ApiClient.getService().getPrintModel(map).compose(RxSchedulers.ioToMain())
            .subscribe(object : ApiObserver<BaseResponse<PrintModelBean>>() {
                override fun onSuccess(response: BaseResponse<PrintModelBean>?) {
                    val d = response?.result
                    if (d == null) {
                        Toast.makeText(this@FlutterBridgeActivity, "打印失败", Toast.LENGTH_SHORT)
                            .show()
                        return
                    }
                    if (goods != null) {
                        // goods is a JSON array of id strings; only the first template's config is
                        // read, as a LabelTemp.
                        val gl = Gson().fromJson<List<String>>(
                            goods,
                            object : TypeToken<List<String>>() {}.type
                        )
                        val template = d.printTemplateList?.firstOrNull()?.printConfig
                        val mLabelTemp =
                            Gson().fromJson(template, LabelTemp::class.java)

                        // mLabelTemp?.isSpu == 1 is true only when the template exists, so it is
                        // non-null inside this branch; the type is passed on as getGoodsDetail's
                        // last argument.
                        if (mLabelTemp?.isSpu == 1) {
                            getGoodsDetail(
                                gl, d,
                                mLabelTemp, type
                            )
                        } else {
                            // For a non-SPU template, type 0 opens the SKU print screen for the
                            // first id only. Other types fetch details for all ids, and a missing
                            // template returns from onSuccess without printing.
                            if (type == 0) {
                                startActivity<PrintSkuActivity>("goods_code" to gl?.get(0))
                            } else {
                                getGoodsDetail(
                                    gl, d,
                                    mLabelTemp ?: return, type
                                )
                            }
                        }
                    }
                }

                override fun onSubscribe(d: Disposable) {
                }

                override fun onFailure(error: String?, code: Int) {
                    error?.let {
                        Toast.makeText(this@FlutterBridgeActivity, error, Toast.LENGTH_SHORT).show()
                    }
                }
            })
    }


    /**
     * Maps goods info into GoodsDetailInfo for label printing: prices are parsed from strings, SKU
     * attributes are cut to their first value, and spu properties are joined with commas as in
     * toPurchaseOrderDetails.
     */
    private fun toGoodsDetailInfos(list: List<NewGoodsInfo>): List<GoodsDetailInfo> {

        val goodList = mutableListOf<GoodsDetailInfo>()
        list.forEach { mNewGoodsInfo ->
            val goodsDetailInfo = GoodsDetailInfo()
            goodsDetailInfo.goodsName = mNewGoodsInfo.name
            goodsDetailInfo.sysPrintCode = mNewGoodsInfo.printCode
            goodsDetailInfo.articlenumber = mNewGoodsInfo.articleNumber
            // Example: maxRetailPrice "59.9" gives 59.9, while null or an empty string gives 0.0.
            goodsDetailInfo.maxRetailPrice =
                if (mNewGoodsInfo.maxRetailPrice.isNullOrEmpty()) 0.0 else mNewGoodsInfo.maxRetailPrice.toString()
                    .toDouble()
            goodsDetailInfo.minRetailPrice =
                if (mNewGoodsInfo.minRetailPrice.isNullOrEmpty()) 0.0 else mNewGoodsInfo.minRetailPrice.toString()
                    .toDouble()
            goodsDetailInfo.barcode = mNewGoodsInfo.barcode
            val l = mutableListOf<GoodsSku>()
            mNewGoodsInfo.skuList?.forEach { skuModelItem ->
                val goodsSku = GoodsSku()
                goodsSku.barcode = skuModelItem?.barcode
                goodsSku.stock = skuModelItem?.stock
                goodsSku.articlenumber = skuModelItem?.articleNumber
                // Same rule for each SKU's retail price: null or empty counts as 0.0.
                goodsSku.retailprice =
                    if (skuModelItem?.retailPrice.isNullOrEmpty()) 0.0 else skuModelItem?.retailPrice?.toDouble()
                goodsSku.sysSkuPrintCode = skuModelItem?.printCode
                val skuListType = object : TypeToken<List<NewProp>>() {}.type
                val props = mutableListOf<PropidsItem>()
                Gson().fromJson<List<NewProp>>(skuModelItem?.skuAttribute, skuListType)
                    .forEach { mProp ->
                        val item = PropidsItem()
                        item.propName = mProp.attributeName
                        item.propvName = mProp.values?.firstOrNull()
                        props.add(item)
                    }
                // Stored as a JSON array of name and first value per attribute.
                goodsSku.propids = Gson().toJson(props)
                l.add(goodsSku)
            }

            goodsDetailInfo.goodsSkuVOList = l
            //扩展属性
            val arrayPropListType = object : TypeToken<List<NewProp>>() {}.type
            val propsList = mutableListOf<Property>()
            if (!mNewGoodsInfo.spu.isNullOrEmpty()) {
                Gson().fromJson<List<NewProp>>(
                    mNewGoodsInfo.spu,
                    arrayPropListType
                ).forEach { mNewProp ->
                    run {
                        val mProperty = Property()

                        val propValue =
                            StringBuilder()
                        mNewProp.values?.apply {
                            for (s in this) {
                                propValue.append(s).append(",")
                            }
                        }

                        mProperty.propName = mNewProp.attributeName
                        mProperty.value =
                            if (propValue.isNotEmpty()) {
                                propValue.substring(
                                    0,
                                    propValue.lastIndex
                                )
                            } else ""
                        propsList.add(mProperty)
                    }
                }
            }
            // An empty JSON array is stored when spu is null or empty.
            goodsDetailInfo.otherproperties = Gson().toJson(propsList)
            goodList.add(goodsDetailInfo)
        }
        return goodList
    }

    /**
     * 标签打印
     * @param list 打印数据的来源
     * @param quantity 每个类容打印多少张
     * @param density 打印浓度
     * @param mLabelTemp 标签模版信息
     * @param printModelBean 标签具体配置参数，包含了打印的具体元素包括 二维码，条形码，文字等内容
     */
    private fun printLabelTemplate(
        list: List<GoodsDetailInfo>,
        quantity: Int,
        density: Int,
        mLabelTemp: LabelTemp,
        printModelBean: PrintModelBean
    ) {

        // isPreview 1 hands everything to the preview screen, which gets the list, template, label
        // settings, quantity and density, and nothing prints here.
        if (mLabelTemp.isPreview == 1) {
            // The list is copied into an ArrayList so the extra carries a concrete list type.
            val desList = ArrayList<GoodsDetailInfo>()
            desList.addAll(list)
            startActivity<PreviewPrintLabelActivity>(
                "list" to desList,
                "print_template" to printModelBean,
                "label" to mLabelTemp,
                "quantity" to quantity,
                "density" to density
            )
        } else {
            // isSpu 1 builds labels with buildSpuLabelTemps and isSpu 0 with buildSkuLabelTemps,
            // each given the quantity; any other value prints nothing.
            if (mLabelTemp.isSpu == 1) {
                val list1 =
                    buildSpuLabelTemps(
                        list,
                        mLabelTemp,
                        printModelBean,
                        quantity
                    )
                val printViews =
                    createLabelViews(
                        this,
                        list1,
                        printModelBean.printTemplateList?.get(0)
                    )
                // Label width and height come from the first template and fall back to 0 when it
                // is absent.
                printLabels(
                    this,
                    printViews,
                    labelWidth = printModelBean.printTemplateList?.get(0)?.labelWide ?: 0,
                    labelHeight = printModelBean.printTemplateList?.get(0)?.labelHigh ?: 0,
                    density = density
                )
            } else {
                if (mLabelTemp.isSpu == 0) {
                    val list1 =
                        buildSkuLabelTemps(
                            list,
                            mLabelTemp,
                            printModelBean,
                            quantity
                        )
                    val printViews =
                        createLabelViews(
                            this,
                            list1,
                            printModelBean.printTemplateList?.get(0)
                        )
                    printLabels(
                        this,
                        printViews,
                        labelWidth = printModelBean.printTemplateList?.get(0)?.labelWide ?: 0,
                        labelHeight = printModelBean.printTemplateList?.get(0)?.labelHigh ?: 0,
                        density = density
                    )
                }
            }
        }
    }

    /**
     * Converts the sales order model into SalesOrderDetail for the print view: salesmen, payments,
     * goods with their SKUs, and order totals.
     */
    private fun toSalesOrderDetail(
        printList: NewSalesOrderDetail
    ): SalesOrderDetail {
        val out = SalesOrderDetail()
        val salesmen = mutableListOf<SalesmenInfosItem>()
        printList.salesmanInfo?.forEach {
            val p = SalesmenInfosItem()
            p.staffNum = it?.staffNum
            p.userName = it?.salesmanName
            salesmen.add(p)
        }

        val ots = mutableListOf<OrderTransViewVoItem>()
        printList.payment?.forEach {
            val payTypeName = it?.payTypeName
            val payTypeId = it?.payTypeId ?: null
            // Each payment's realPay is parsed from text, 0.0 when absent, and the type id is
            // turned into a string.
            val realPay = it?.realPay?.toDouble() ?: 0.0
            ots.add(OrderTransViewVoItem(payTypeId?.toString(), realPay, payTypeName))
        }
        val orderDetailList = mutableListOf<SalesOrderDetailGoodsList>()
        printList.productModel?.forEach { productModel ->
            val orderDetailSkuS = mutableListOf<SalesOrderDetailGoodsSku>()
            productModel?.saleProductSkuModel?.forEach { pd ->

                val articleNumber = pd?.articleNumber
                val barcode = pd?.barcode
                // A missing preferentialRate defaults to 10.0, not 0.
                val discount = pd?.preferentialRate?.toDouble() ?: 10.0
                val quantity = pd?.num
                val realMoney = pd?.realPrice?.toDouble() ?: 0.0
                val retailMoney = pd?.retailPrice?.toDouble() ?: 0.0
                // SKU attributes are flattened by joinSkuAttributes into a comma string of first
                // values.
                val skuAttribute = pd?.skuAttribute.joinSkuAttributes()

                val orderDetailSku =
                    SalesOrderDetailGoodsSku(
                        skuAttribute = skuAttribute,
                        price = realMoney,
                        retailMoney = retailMoney,
                        sku_no = articleNumber,
                        quantity = quantity,
                        discount = discount,
                        barcode = barcode
                    )
                orderDetailSkuS.add(orderDetailSku)
            }

            val goods = SalesOrderDetailGoodsList(
                goods_name = productModel?.name,
                goods_guid = productModel?.articleNumber,
                bar_code = productModel?.barcode,
                goods_sku = orderDetailSkuS
            )
            orderDetailList.add(goods)
        }
        out.purchaseOrderViewGoodsVO = orderDetailList
        out.createTime = printList.createTime
        out.orderCode = printList.orderNum
        out.salesmenInfos = salesmen
        out.cashier = Cashier(printList.creater?.staffNum, printList.creater?.createUserName)
        out.orderSkuQty = printList.num
        // Order money fields arrive as strings; null becomes "0" and so 0.0.
        out.orderRetailMoney = (printList.retailMoney ?: "0").toDouble()
        out.orderPreferentialMoney = (printList.preferentialMoney ?: "0").toDouble()
        out.goodsPreferentialMoney = (printList.productPreferentialMoney ?: "0").toDouble()
        out.orderDiscount = printList.discount
        out.orderDiscountMoney = (printList.discountMoney ?: "0").toDouble()
        out.orderEraseMoney = (printList.eraseMoney ?: "0").toDouble()
        out.orderTransactionMoney = (printList.realPay ?: "0").toDouble()
        out.orderTransViewVo = ots
        out.remark = printList.remark
        return out
    }

    /**
     * Turns a JSON array of SKU attributes into one comma-separated string of each attribute's
     * first value. Example: [{values:["Red"]},{values:["XL","L"]}] gives "Red,XL"; a null element
     * or empty values adds an empty entry, so [null,{values:["XL"]}] gives ",XL". A null receiver
     * returns "".
     */
    private fun String?.joinSkuAttributes(): String {
        var specString = ""
        this?.apply {
            val skusListType = object : TypeToken<List<NewSkuAttribute?>>() {}.type
            Gson().fromJson<List<NewSkuAttribute?>>(
                this,
                skusListType
            ).forEach {
                specString += (it?.values?.firstOrNull() ?: "") + ","
            }
            // Removes the comma after the last entry; an empty array leaves the string empty.
            if (specString.isNotEmpty()) {
                specString = specString.substring(0, specString.lastIndex)
            }
        }
        return specString
    }

    /**
     * Same conversion as toSalesOrderDetail for returns, with refundPrice and itemPrice as SKU
     * prices and refundMoney as the transaction total; no discount fields are filled.
     */
    private fun toSalesReturnOrderDetail(printList: NewSalesReturnOrderDetail): SalesReturnOrderDetail {
        val out = SalesReturnOrderDetail()
        val salesmen = mutableListOf<SalesmenInfosItem>()
        printList.salesmanInfo?.forEach {
            val p = SalesmenInfosItem()
            p.staffNum = it?.staffNum
            p.userName = it?.salesmanName
            salesmen.add(p)
        }

        val ots = mutableListOf<OrderTransViewVoItem>()
        printList.payment?.forEach {
            val payTypeName = it?.payTypeName
            val payTypeId = it?.payTypeId ?: null
            val realPay = it?.realPay?.toDouble() ?: 0.0
            ots.add(OrderTransViewVoItem(payTypeId?.toString(), realPay, payTypeName))
        }
        val orderDetailList = mutableListOf<SalesReturnOrderGoods>()
        printList.productModel?.forEach { productModel ->
            val orderDetailSkuS = mutableListOf<SalesReturnOrderGoodsSku>()
            productModel?.productSkuModel?.forEach { pd ->

                val articleNumber = pd?.articleNumber
                val barcode = pd?.barcode
                val quantity = pd?.num
                val realMoney = pd?.refundPrice?.toDouble() ?: 0.0
                val retailMoney = pd?.itemPrice?.toDouble() ?: 0.0
                val skuAttribute = pd?.skuAttribute.joinSkuAttributes()

                val orderDetailSku =

                    SalesReturnOrderGoodsSku(
                        skuAttribute = skuAttribute,
                        price = realMoney,
                        retailMoney = retailMoney,
                        sku_no = articleNumber,
                        quantity = quantity,
                        barcode = barcode
                    )
                orderDetailSkuS.add(orderDetailSku)
            }

            val goods = SalesReturnOrderGoods(
                goods_name = productModel?.name,
                goods_guid = productModel?.articleNumber,
                bar_code = productModel?.barcode,
                goods_sku = orderDetailSkuS
            )
            orderDetailList.add(goods)
        }
        out.purchaseOrderViewGoodsVO = orderDetailList
        out.createTime = printList.createTime
        out.orderCode = printList.orderNum
        out.salesmenInfos = salesmen
        out.createUserInfo =
            Cashier(printList.creater?.staffNum, printList.creater?.createUserName)
        out.orderSkuQty = printList.num
        out.orderTransactionMoney = (printList.refundMoney ?: "0").toDouble()
        out.accountName =
            if (ots.isEmpty()) "" else ots[0].payTypeName // 打印, 只传第一个付款方式
        out.remark = printList.remark
        return out
    }


    /**
     * Converts a purchase order model for printing: the goods name prefers productName and falls
     * back to name, costPrice comes from realPrice and retailPrice from productPrice.
     */
    private fun toPurchaseOrderDetailInfo(printList: NewPurchaseOrderDetail):
            PurchaseOrderDetailInfo {
        val out = PurchaseOrderDetailInfo()
        val ots = mutableListOf<OrderTransViewVoItem>()
        printList.payment?.forEach {

            val payTypeName = it?.payTypeName
            val payTypeId = it?.payTypeId ?: null
            val realPay = it?.realPay?.toDouble() ?: 0.0
            ots.add(OrderTransViewVoItem(payTypeName = payTypeName, payTypeId = payTypeId?.toString(), realPay = realPay))
        }

        //商品信息
        val orderDetailList = mutableListOf<PurchaseOrderDetail>()
        printList.productModel?.forEach { p ->
            val orderDetailSkuS = mutableListOf<PurchaseOrderDetailSku>()
            p?.productSkuModel?.forEach { pd ->
                val articleNumber = pd?.articleNumber
                val barcode = pd?.barcode
                val quantity = pd?.num
                val realMoney = pd?.realPrice?.toDouble() ?: 0.0
                val productPrice = pd?.productPrice?.toDouble() ?: 0.0
                val skuAttribute = pd?.skuAttribute.joinSkuAttributes()

                val orderDetailSku =
                    PurchaseOrderDetailSku(
                        skuAttribute = skuAttribute,
                        costPrice = realMoney,
                        retailPrice = productPrice,
                        sku_no = articleNumber,
                        totalQty = quantity,
                        barcode = barcode
                    )
                orderDetailSkuS.add(orderDetailSku)
            }

            val goods = PurchaseOrderDetail(
                sysSkus = orderDetailSkuS,
                goodsName = p?.productName ?: p?.name,
                articleNumber = p?.articleNumber,
                barcode = p?.barcode
            )
            orderDetailList.add(goods)
        }

        out.supplierName = printList.supplierInfo?.supplierName
        out.purchaseOrderViewGoodsVO = orderDetailList
        out.createTime = printList.createTime
        out.orderCode = printList.orderNum

        out.createUserInfo =
            Cashier(printList.creater?.staffNum, printList.creater?.createUserName)
        out.orderSkuQty = printList.num
        // totalMoney, with null read as "0", becomes the transaction amount.
        out.orderTransactionMoney = (printList.totalMoney ?: "0").toDouble()
        out.accountName =
            if (ots.isEmpty()) "" else ots[0].payTypeName // 打印, 只传第一个付款方式
        out.remark = printList.remark
        return out
    }


    /**
     * Same as toPurchaseOrderDetailInfo for purchase returns, except the goods name is taken from
     * name alone.
     */
    private fun toPurchaseReturnOrderDetail(printList: NewPurchaseReturnOrderDetail):
            PurchaseReturnOrderDetail {
        val out = PurchaseReturnOrderDetail()
        val ots = mutableListOf<OrderTransViewVoItem>()
        printList.payment?.forEach {

            val payTypeName = it?.payTypeName
            val payTypeId = it?.payTypeId ?: null
            val realPay = it?.realPay?.toDouble() ?: 0.0
            ots.add(OrderTransViewVoItem(payTypeName = payTypeName, payTypeId = payTypeId?.toString(), realPay = realPay))
        }

        //商品信息
        val orderDetailList = mutableListOf<PurchaseReturnOrderGoods>()
        printList.productModel?.forEach { p ->
            val orderDetailSkuS  =mutableListOf<PurchaseReturnOrderGoodsSku>()
            p?.productSkuModel?.forEach { pd ->
                val articleNumber = pd?.articleNumber
                val barcode = pd?.barcode
                val quantity = pd?.num
                val realMoney = pd?.realPrice?.toDouble() ?: 0.0
                val productPrice = pd?.productPrice?.toDouble() ?: 0.0
                val skuAttribute = pd?.skuAttribute.joinSkuAttributes()

                val orderDetailSku =
                    PurchaseReturnOrderGoodsSku(
                        skuAttribute = skuAttribute,
                        costPrice = realMoney,
                        retailPrice = productPrice,
                        sku_no = articleNumber,
                        totalQty = quantity,
                        barcode = barcode
                    )
                orderDetailSkuS.add(orderDetailSku)
            }

            val goods = PurchaseReturnOrderGoods(
                sysSkus = orderDetailSkuS,
                goodsName = p?.name,
                articleNumber = p?.articleNumber,
                barcode = p?.barcode
            )
            orderDetailList.add(goods)
        }

        out.supplierName = printList.supplierInfo?.supplierName
        out.purchaseOrderViewGoodsVO = orderDetailList
        out.createTime = printList.createTime
        out.orderCode = printList.orderNum

        out.createUserInfo =
            Cashier(printList.creater?.staffNum, printList.creater?.createUserName)
        out.orderSkuQty = printList.num
        out.orderTransactionMoney = (printList.totalMoney ?: "0").toDouble()
        out.accountName =
            if (ots.isEmpty()) "" else ots[0].payTypeName // 打印, 只传第一个付款方式
        out.remark = printList.remark
        return out
    }

    /**
     * Registers the notify event channel; the sink from onListen is the only link this activity
     * keeps to it.
     */
    private fun setupNotifyChannel(binaryMessenger: DartExecutor) {
        EventChannel(binaryMessenger, notifyChannelName).setStreamHandler(object :
            EventChannel.StreamHandler {
            override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
                eventSink = events
            }

            // Cancelling leaves eventSink as it is.
            override fun onCancel(arguments: Any?) {
            }
        })
    }

    /**
     * Adds nothing to the superclass behaviour.
     */
    override fun onResume() {
        super.onResume()
    }

    //授权回调
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        // Storage permissions for the update denied (10000): a dialog offers the app settings
        // screen, and the update does not resume.
        if (requestCode == 10000) {
            val dialogBuilder = AppSettingsDialog.Builder(this)
            dialogBuilder.setTitle(getString(R.string.tips))
            dialogBuilder.setPositiveButton(getString(R.string.define))
            dialogBuilder.setNegativeButton(getString(R.string.cancel))
            dialogBuilder.setRationale(getString(R.string.refused_update_app_needs))
            dialogBuilder.build().show()
        }
        // Camera denied for scanning (321): after the same kind of dialog, the waiting scan call
        // is answered null so Dart stops waiting.
        if (requestCode == 321) {
            val dialogBuilder = AppSettingsDialog.Builder(this)
            dialogBuilder.setTitle(getString(R.string.tips))
            dialogBuilder.setPositiveButton(getString(R.string.define))
            dialogBuilder.setNegativeButton(getString(R.string.cancel))
            dialogBuilder.setRationale(getString(R.string.scanning_camera_permission_refused))
            dialogBuilder.build().show()
            pendingResult?.success(null)
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        // Resumes the action that asked for permissions only when all of its permissions are in
        // the granted list: both storage permissions for 10000, the camera for 321.
        if (requestCode == 10000
            && perms.size == 2
        ) {
            // Uses the url and mode stored by the update branch, since the call's arguments are no
            // longer at hand.
            updateApp(apkUrl, forceUpdate)
        }
        if (requestCode == 321
            && perms.size == 1
        ) {
            // The scan starts with the Result still parked from the scanning branch, so
            // onActivityResult answers it under code 66.
            startActivityForResult<ScanningActivity>(66)
        }
    }

    /**
     * 弹提示通知
     */
    private fun checkNotificationEnabled() {
        // areNotificationsEnabled reports whether this app's notifications are on; when they are,
        // no dialog appears.
        val notification = NotificationManagerCompat.from(this)
        val isEnabled = notification.areNotificationsEnabled()
        if (!isEnabled) {
            //跳转到app信息界面
            alert {
                title = "APP未开启通知提示"
                message = "您还未开启通知，可能导致无法正常接收APP发送的消息。"
                positiveButton("去打开")
                {
                    // The positive button leads to the settings screen; the negative button's
                    // handler does nothing.
                    openNotificationSettings()
                }
                negativeButton("我知道了") {

                }
            }.show()
        }
    }


    /**
     * Downloads the update when both storage permissions are held; otherwise asks for them under
     * request code 10000, and onPermissionsGranted calls back with the stored url and mode. Mode 0
     * uses downloadApk, any other value forceDownloadApk.
     */
    private fun updateApp(downLoadUrl: String, mForceUpdate: Int) {
        //获取权限
        if (
            EasyPermissions.hasPermissions(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
        ) {
            if (mForceUpdate == 0) {
                downloadApk(this, downLoadUrl)
            } else {
                forceDownloadApk(this, downLoadUrl)
            }
        } else {
            EasyPermissions.requestPermissions(
                this,
                getString(R.string.update_app_needs),
                10000,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
        }
    }

    /**
     * Joins the ids into one comma-separated string for getGoodsDetails and lets
     * GoodsDetailObserver handle the response with the template, the label settings and the last
     * argument, which both callers in printGoodsLabels fill with the call's type.
     */
    fun getGoodsDetail(
        ids: List<String>,
        printModelBean: PrintModelBean,
        mLabelTemp: LabelTemp,
        density: Int?
    ) {
        var s = ""
        ids.forEach { i ->
            s += i
            s += ","
        }
        // Example: ids ["a1","b2"] build "a1,b2," and cutting the last character gives "a1,b2".
        s = s.substring(0, s.lastIndex)
        ApiClient
            .getService()
            .getGoodsDetails(
                ids = s
            )
            .compose(RxSchedulers.ioToMain())
            .subscribe(
                GoodsDetailObserver(
                    this,
                    density,
                    mLabelTemp,
                    printModelBean
                )
            )
    }

}
