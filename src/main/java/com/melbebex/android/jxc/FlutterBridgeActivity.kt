/*
 * Hosts the Flutter UI and acts as its native side. configureFlutterEngine registers the plugins
 * and channels, and hands calls that arrive on JxcMethodChannel to handleMethodCall. That method
 * answers at once, starts a native screen, or keeps the call open so that onActivityResult, the
 * permission callbacks or the Alipay handler can answer it later, matched by request code. Print
 * requests first fetch the default template from the server, then turn the order or goods JSON
 * from Flutter into the detail beans that the view builders take, and print the rendered views.
 * The eventSink field is set once Flutter listens on the event channel, and it carries the signal
 * that clears the page stack after checkout.
 */
package com.melbebex.android.jxc

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import com.alipay.sdk.app.PayTask
import com.melbebex.android.jxc.bean.User
import com.melbebex.android.jxc.bean.order.NewPurchaseOrderDetail
import com.melbebex.android.jxc.bean.order.NewPurchaseReturnOrderDetail
import com.melbebex.android.jxc.bean.order.PurchaseProductModelItem
import com.melbebex.android.jxc.bean.order.SalesExchangeOrderDetail
import com.melbebex.android.jxc.bean.cash.CashModel
import com.melbebex.android.jxc.bean.cash.sales.NewSalesOrderDetail
import com.melbebex.android.jxc.bean.cash.sales.NewSalesReturnOrderDetail
import com.melbebex.android.jxc.bean.cash.sales.NewSkuAttribute
import com.melbebex.android.jxc.bean.home.GoodsDetailInfo
import com.melbebex.android.jxc.bean.home.GoodsSku
import com.melbebex.android.jxc.bean.home.params.Property
import com.melbebex.android.jxc.bean.home.params.PropidsItem
import com.melbebex.android.jxc.bean.print.LabelTemp
import com.melbebex.android.jxc.bean.print.PrintModelBean
import com.melbebex.android.jxc.bean.print.PurchaseOrderReturnTemp
import com.melbebex.android.jxc.bean.print.PurchaseOrderTemp
import com.melbebex.android.jxc.bean.print.SalesExchangeOrderTemp
import com.melbebex.android.jxc.bean.print.SalesOrderReturnTemp
import com.melbebex.android.jxc.bean.print.SalesOrderTemp
import com.melbebex.android.jxc.bean.print.new_goods.NewGoodsInfo
import com.melbebex.android.jxc.bean.print.new_goods.NewProp
import com.melbebex.android.jxc.bean.purchase.order.PurchaseOrderDetail
import com.melbebex.android.jxc.bean.purchase.order.PurchaseOrderDetailInfo
import com.melbebex.android.jxc.bean.purchase.order.PurchaseOrderDetailSku
import com.melbebex.android.jxc.bean.purchase.returns.PurchaseReturnOrderDetail
import com.melbebex.android.jxc.bean.purchase.returns.PurchaseReturnOrderGoods
import com.melbebex.android.jxc.bean.purchase.returns.PurchaseReturnOrderGoodsSku
import com.melbebex.android.jxc.bean.sales.Cashier
import com.melbebex.android.jxc.bean.sales.OrderTransViewVoItem
import com.melbebex.android.jxc.bean.sales.SalesOrderDetail
import com.melbebex.android.jxc.bean.sales.SalesOrderDetailGoodsList
import com.melbebex.android.jxc.bean.sales.SalesOrderDetailGoodsSku
import com.melbebex.android.jxc.bean.sales.SalesReturnOrderDetail
import com.melbebex.android.jxc.bean.sales.SalesReturnOrderGoods
import com.melbebex.android.jxc.bean.sales.SalesReturnOrderGoodsSku
import com.melbebex.android.jxc.bean.sales.SalesmenInfosItem
import com.melbebex.android.jxc.bean.supplier.Supplier
import com.melbebex.android.jxc.bean.vip.VipListItem
import com.melbebex.android.jxc.cashregister.H5Activity
import com.melbebex.android.jxc.cashregister.ui.PayBillActivity
import com.melbebex.android.jxc.common.startForceUpdate
import com.melbebex.android.jxc.common.downloadApk as downloadAndSaveApk
import com.melbebex.android.jxc.common.findCurrentUser
import com.melbebex.android.jxc.common.showPrintQuantityDialog
import com.melbebex.android.jxc.common.REQUEST_CODE_CAMERA
import com.melbebex.android.jxc.common.REQUEST_CODE_IMAGE
import com.melbebex.android.jxc.common.REQUEST_CODE_UPDATE
import com.melbebex.android.jxc.common.requestCameraPermission
import com.melbebex.android.jxc.common.requestImagePermission
import com.melbebex.android.jxc.common.requestStoragePermission
import com.melbebex.android.jxc.common.saveUser
import com.melbebex.android.jxc.common.printer.JCPrinterManager
import com.melbebex.android.jxc.common.printer.buildGoodsLabels
import com.melbebex.android.jxc.common.printer.buildSalesReturnOrderView
import com.melbebex.android.jxc.common.printer.buildSkuLabels
import com.melbebex.android.jxc.common.printer.clearPrintCache
import com.melbebex.android.jxc.common.printer.commonPrintLabel
import com.melbebex.android.jxc.common.printer.createLabelViews
import com.melbebex.android.jxc.common.printer.createPurchaseOrderView
import com.melbebex.android.jxc.common.printer.createPurchaseReturnOrderView
import com.melbebex.android.jxc.common.printer.createSalesExchangeOrderView
import com.melbebex.android.jxc.common.printer.createSalesOrderView
import com.melbebex.android.jxc.common.printer.printViewBitmap
import com.melbebex.android.jxc.home.ui.PreviewPrintLabelActivity
import com.melbebex.android.jxc.home.ui.PrintSkuActivity
import com.melbebex.android.jxc.main.BluetoothActivity
import com.melbebex.android.jxc.main.ScanningActivity
import com.melbebex.android.jxc.mine.CurrentVersionActivity
import com.melbebex.android.jxc.print.ui.PrintModelActivity
import com.melbebex.android.jxc.stock.stock.ui.StockInventoryActivity
import com.melbebex.android.jxc.stock.stock.ui.StockInventoryHisDetailActivity
import com.melbebex.android.jxc.stock.stock.ui.StockInventoryHistoryActivity
import com.melbebex.android.jxc.supplier.ui.SupplierListActivity
import com.melbebex.android.jxc.vip.ui.VipDetailInfoActivity
import com.melbebex.android.jxc.vip.ui.VipManageListActivity
import com.melbebex.jxc.library.base.BaseResponse
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.hyphenate.chat.ChatClient
import com.hyphenate.helpdesk.callback.Callback
import com.hyphenate.helpdesk.easeui.UIProvider
import com.hyphenate.helpdesk.easeui.util.IntentBuilder
import com.mobile.auth.gatewayauth.AuthUIConfig
import com.mobile.auth.gatewayauth.AuthUIControlClickListener
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.mobile.auth.gatewayauth.TokenResultListener
import com.mobile.auth.gatewayauth.model.TokenRet

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugins.GeneratedPluginRegistrant

import io.reactivex.disposables.Disposable

import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

import network.ApiObserver
import network.RxSchedulers

import device.PrinterModelDetector

import app.wechat.WeChatShare

import app.glide.ImageLoader

import api.JxcRepository

//##################################################################################################
class FlutterBridgeActivity : FlutterActivity(), EasyPermissions.PermissionCallbacks {

    ///##############################################################################################
    // region 一键登录

    // 一键登录
    private var phoneNumberAuthHelper: PhoneNumberAuthHelper? = null

    // endregion

    ///##############################################################################################
    // region 聊天

    // 离线消息接收者
    private var eventSink: EventChannel.EventSink? = null

    /**
     * Called only from the stream handler's onListen in setupEventChannel. Until Flutter starts
     * listening the sink stays null, so eventSink?.success in onActivityResult is skipped.
     * onCancel leaves the stored sink in place.
     */
    fun setEventSink(sink: EventChannel.EventSink?) {
        eventSink = sink
    }

    // endregion

    ///##############################################################################################
    // region 变量

    private var eventChannelName: String = ""

    // 存储用户信息method名称
    private val saveUserMethod: String = "save_user"

    // 选择供应商method名称
    private val supplierMethod: String = "supplier"

    // 会员列表method名称
    private val vipListMethod: String = "vip_activity"

    // 从会员列表选择会员名称
    private val vipResultMethod: String = "vip_activity_result"

    // 供应商名称
    private val supplierActivityMethod: String = "supplier_activity"

    // 库存盘点name
    private val stockInventoryMethod: String = "stock_inventory_activity"

    // 盘点历史
    private val inventoryHistoryMethod: String = "inventory_history_activity"

    // 盘点历史详情
    private val inventoryHistoryDetailMethod: String = "inventory_history_detail_activity"

    // 商品打印标签
    private val printGoodsMethod: String = "print_goods"

    // 采购订单打印标签
    private val purchaseOrderPrintGoodsMethod: String = "purchase_order_print_goods"

    // 开单打印订单
    private val printOrderMethod: String = "print_order"

    // 查询打印机是否连接
    private val printerConnectedMethod: String = "printer_is_connect"

    // 查询已连接打印机名称
    private val connectedPrinterNameMethod: String = "get_connected_printer_name"

    // 连接打印机
    private val connectPrinterMethod: String = "connect_printer"

    // 收银台支付账单method名称
    private val cashActivityMethod: String = "cash_activity"

    // 打印模板管理method名称
    private val printModelMethod: String = "print_model_activity"

    // 打印当前版本method名称
    private val currentVersionMethod: String = "current_version_activity"

    // 联系我们method名称
    private val contractUsMethod: String = "contract_us_activity"

    // 强制更新APK
    private val forceUpdateApkMethod: String = "force_update_apk"

    // 非强制更新APK
    private val noForceUpdateApkMethod: String = "no_force_update_apk"

    // 调起扫码页
    private val scanningMethod: String = "scanning_activity"

    // 一键登录
    private val oneKeyLoginMethod: String = "one_key_login"

    // 关闭一键登录授权页
    private val closeOneKeyLoginPageMethod: String = "close_one_key_login_page"

    // 关闭loading
    private val closeOneKeyLoginLoadingMethod: String = "close_one_key_login_page_loading"

    // 微信登录
    private val wechatLoginMethod: String = "wechat_login"

    // 是否安装微信
    private val wxInstallMethod: String = "wx_install"

    // 微信支付
    private val wechatPayMethod: String = "wechat_pay"

    // 支付宝支付
    private val alipayMethod: String = "alipay"

    // 初始化聊天
    private val initHxChatMethod: String = "init_hx"

    // flutter跳原生method
    private val goToNativePageMethod: String = "goToNativePage"

    // 会员详情method名称
    private val vipDetailMethod: String = "vip_detail_activity"

    // 广播弹窗method名称
    private val bannerMethod: String = "banner_activity"

    // 通知弹窗method名称
    private val noticeDialogMethod: String = "notice_dialog"

    /**
     * 是否强制更新
     * 1 强更
     * 0 非强更
     */
    private var forceUpdateFlag: Int = 0

    /**
     * apk下载地址
     */
    private var apkUrl: String = ""

    // endregion

    ///##############################################################################################
    // region 支付宝支付 Handle

    private val uiHandler: Handler = @SuppressLint("HandlerLeak")
    /**
     * The handler is bound to the looper of the thread that builds the activity, which is the main
     * thread. So handleMessage, and the channel reply it sends, run there and not on the worker
     * thread where PayTask blocks.
     */
    object : Handler(Looper.myLooper()!!) {

        override fun handleMessage(msg: Message) {
            // Only what = 1, the value startAlipayPay sets, is handled. Any other message is
            // ignored.
            when (msg.what) {
                // 支付宝支付结果
                1 -> {
                    // msg.obj holds the map returned by payV2. The safe cast leaves payResult null
                    // if obj is not a Map, and that null is still placed in the array below.
                    @Suppress("UNCHECKED_CAST")
                    val payResult: Map<String, String>? = msg.obj as? Map<String, String>

                    // Builds a two-element JSON array: the result map, wrapped as a JSON object,
                    // and then the marker string. For example [{...payV2 map...},"JXC_ALIPAY"], or
                    // [null,"JXC_ALIPAY"] when the cast failed. The Dart side reads the second
                    // element to tell this result from a WeChat one.
                    val resultJson = JSONArray(
                        listOf(
                            payResult,
                            // 用于解析是微信还是支付宝支付结果
                            "JXC_ALIPAY"
                        )
                    ).toString()
                    // Answers the alipay call that startAlipayPay kept open with keepResult before
                    // it started the payment thread.
                    JxcMethodChannel.sendResult(resultJson)
                }
            }
        }
    }

    // endregion

    ///##############################################################################################
    // region onActivityResult

    @Deprecated("Deprecated in Java")
    @SuppressLint("CheckResult")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The Flutter activity base handles the result first. The branches below then map each
        // request code back to the channel call that is still waiting.
        super.onActivityResult(requestCode, resultCode, data)
        // Branches are checked top to bottom, so the RESULT_OK cases for 9, 24, 111 and 66 match
        // first. Only results that are not OK reach the cancel branches at the end. Code 111 has
        // no cancel branch, so a checkout left without RESULT_OK sends nothing.
        when {
            // 供应商选择页返回处理
            requestCode == 9 && resultCode == Activity.RESULT_OK -> {

                // data is null when the page returns without an intent. In that case supplier is
                // null and both fields below take their fallbacks.
                val supplier: Supplier? = data?.getParcelableExtra<Supplier>("supplier")
                // 提交数据
                val result: MutableMap<String, Any?> = mutableMapOf()
                // -1 marks "no supplier", for example when there is no intent or no extra. The
                // check below compares against this exact value.
                result["supplierId"] = supplier?.id ?: -1

                // A missing short name becomes an empty string, so the map always carries both
                // keys when it is sent.
                result["supplierShortName"] = supplier?.shortName ?: ""
                // 点击返回不发送空数据; the call ends with notImplemented, as a cancelled pick does
                if (result["supplierId"] != -1) JxcMethodChannel.sendResult(result) else JxcMethodChannel.notImplemented()
            }

            // 会员选择页返回处理
            requestCode == 24 && resultCode == Activity.RESULT_OK -> {

                // Reads the selected member parcelable under "vip". It is null when the intent or
                // the extra is missing.
                val vipListItem = data?.getParcelableExtra<VipListItem>("vip")

                // Sends the member as a Gson JSON string. When no member came back it sends null,
                // so the waiting Dart call still completes.
                JxcMethodChannel.sendResult(vipListItem?.let { Gson().toJson(it) })
            }

            // 收银台支付完成后清空值栈
            requestCode == 111 && resultCode == Activity.RESULT_OK -> {
                // 111 is the request code used when handleMethodCall opens PayBillActivity. The
                // "clean" event goes out on the event channel, not as a method reply, and is
                // dropped if Flutter is not listening.
                eventSink?.success("clean")
            }

            // 扫码页返回的扫码结果
            requestCode == 66 && resultCode == Activity.RESULT_OK -> {
                // A missing intent or scan_code extra gives an empty string. The Dart side
                // therefore gets a String, not null, for every RESULT_OK scan.
                val scanData = data?.getStringExtra("scan_code") ?: ""
                JxcMethodChannel.sendResult(scanData)
            }

            // 选择页、扫码页取消返回
            requestCode == 9 -> JxcMethodChannel.notImplemented()
            // A cancelled member pick or scan replies null. This completes the call that
            // vip_activity_result or scanning_activity kept open.
            requestCode == 24 || requestCode == 66 -> JxcMethodChannel.sendResult(null)
        }
    }

    // endregion

    ///##############################################################################################
    // region methodChannel配置

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards the raw grant result to EasyPermissions. It calls onPermissionsGranted or
        // onPermissionsDenied on this activity with the same request code, which finishes the
        // pending download, scan or image permission flows.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the foreground, including after the print preview, bluetooth or
        // sku screens started here close.
        clearPrintCache()
    }

    /**
     * FlutterActivity calls this while attaching its engine. Every channel registered here exists
     * before Dart code can invoke it, and each handler set up below closes over this activity.
     */
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        // 注册系统插件
        GeneratedPluginRegistrant.registerWith(flutterEngine)

        PrinterStatusChannel.register(flutterEngine)

        UploadImageChannel.setUp(flutterEngine)

        // 初始化跳转原生页面MethodChannel
        GoToNativePageChannel.setUp(flutterEngine) {
            // Only goToNativePage is served here. With both storage permissions granted it replies
            // {result: true} at once. Otherwise it asks for permission, and the answer is left to
            // the permission callbacks, whose REQUEST_CODE_IMAGE branches send true or false
            // through sendBooleanResult.
            when (it.method) {
                goToNativePageMethod -> {
                    if (EasyPermissions.hasPermissions(
                            this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                        )
                    ) {
                        sendBooleanResult(true)
                    } else {
                        requestImagePermission(this)
                    }
                }
                else -> GoToNativePageChannel.notImplemented()
            }
        }

        // 初始化原生跳转通道
        JxcMethodChannel.setUp(flutterEngine) {
            // Every call on this channel goes through handleMethodCall. Names it does not know end
            // in notImplemented.
            handleMethodCall(it)
        }

        ///##############################################################################################
        // region 离线消息接收监听

        val dartExecutor = flutterEngine.dartExecutor
        // Uses the engine's DartExecutor as the messenger, so the event channel shares the engine
        // with the method channels above.
        setupEventChannel(dartExecutor)

        // endregion
    }

    /**
     * Dispatches on call.method. Each branch does one of three things: replies at once with
     * sendResult, starts a screen without replying, or calls keepResult and leaves the answer to a
     * later callback. Several branches, such as save_user, the plain screen openers and the update
     * methods, send no reply. Names that match no branch get notImplemented.
     */
    private fun handleMethodCall(call: MethodCall) {
        when (call.method) {

            saveUserMethod -> {
                // The user comes as a JSON string under "user" and is parsed with Gson before
                // saveUser stores it. No reply is sent on the channel.
                saveUser(
                    Gson().fromJson(
                        call.argument<String>("user"),
                        User::class.java
                    )
                )
            }

            supplierMethod -> {
                // Only an explicit true opens the list in select mode for a result. Null or false
                // open it for browsing only, and no reply is sent.
                val forResult: Boolean? = call.argument<Boolean>("forResult")
                if (forResult == true) {
                    // keepResult comes before the activity starts. The answer is sent later by
                    // onActivityResult for request code 9, either the supplier map or
                    // notImplemented.
                    JxcMethodChannel.keepResult()
                    val queryArg: String = ""
                    startActivityForResult<SupplierListActivity>(
                        9,
                        "from" to "select",
                        "supplier_arg" to queryArg
                    )
                } else {
                    startActivity<SupplierListActivity>()
                }
            }

            vipListMethod -> {
                startActivity<VipManageListActivity>()
            }

            // 从会员列表选择会员名称
            vipResultMethod -> {
                JxcMethodChannel.keepResult()
                // Same pattern as the supplier pick: request code 24, answered with the member
                // JSON or null in onActivityResult.
                startActivityForResult<VipManageListActivity>(24, "from" to "select")
            }

            supplierActivityMethod -> {
                startActivity<SupplierListActivity>()
            }

            stockInventoryMethod -> {
                startActivity<StockInventoryActivity>()
            }

            inventoryHistoryMethod -> {
                startActivity<StockInventoryHistoryActivity>()
            }

            inventoryHistoryDetailMethod -> {
                // The Dart argument "orderId" is passed on under the extra key
                // inventory_order_code.
                startActivity<StockInventoryHisDetailActivity>("inventory_order_code" to call.argument<String>("orderId"))
            }

            printerConnectedMethod -> {
                // Answered synchronously from JCPrinterManager's current state. No connection
                // attempt is made here.
                val isConnected: Boolean = JCPrinterManager.isConnected()
                JxcMethodChannel.sendResult(
                    isConnected
                )
            }

            connectedPrinterNameMethod -> {
                // Replies with whatever detectPrinterModelFallback returns, which may differ from
                // the printer state read by printer_is_connect.
                val printerModel = PrinterModelDetector.detectPrinterModelFallback()
                JxcMethodChannel.sendResult(
                    printerModel
                )
            }

            connectPrinterMethod -> {
                startActivity<BluetoothActivity>()
            }

            printOrderMethod -> {
                // "order" is the order JSON, "type" picks the document kind (see printByType), and
                // "page" is forwarded only for sales orders, where it defaults to 1.
                val order: String? = call.argument("order")

                val type: Int? = call.argument("type")

                val flag: Int? = call.argument("page")

                printOrder(order, type, flag)
            }

            printGoodsMethod -> {
                val ids: String? = call.argument("ids")

                // In printGoods, "type" decides whether type 0 opens PrintSkuActivity or all goods
                // are printed directly.
                val goodsFlag: Int? = call.argument("type")

                printGoods(ids, goodsFlag)
            }

            purchaseOrderPrintGoodsMethod -> {
                // "list" is the JSON array of imported purchase products that
                // printPurchaseOrderGoods parses.
                val list: String? = call.argument("list")

                printPurchaseOrderGoods(list)
            }

            // 前往收银台
            cashActivityMethod -> {
                // Opens checkout with request code 111. On RESULT_OK, onActivityResult sends
                // "clean" on the event channel. The model JSON is parsed into CashModel and passed
                // as an extra, so no reply is sent for this call.
                startActivityForResult<PayBillActivity>(
                    111,
                    "model" to Gson().fromJson(
                        call.argument<String>("model"),
                        CashModel::class.java
                    )
                )
            }

            // 前往打印模板管理
            printModelMethod -> {
                startActivity<PrintModelActivity>()
            }

            // 前往当前版本
            currentVersionMethod -> {
                startActivity<CurrentVersionActivity>()
            }

            // 联系我们
            contractUsMethod -> {
                loginChatUser()
            }

            // 强制更新APK
            forceUpdateApkMethod -> {
                // The URL and the flag are stored in fields before downloading. If storage
                // permission is missing, onPermissionsGranted retries downloadApk with these
                // stored values. A null URL leaves the fields untouched and does nothing.
                val url = call.argument<String>("apkUrl")
                if (url != null) {
                    forceUpdateFlag = 1
                    apkUrl = url
                    downloadApk(url, forceUpdateFlag)
                }
            }

            noForceUpdateApkMethod -> {
                val url = call.argument<String>("apkUrl")
                if (url != null) {
                    // The same as the forced case except for flag 0. downloadApk then uses
                    // downloadAndSaveApk instead of startForceUpdate.
                    forceUpdateFlag = 0
                    apkUrl = url
                    downloadApk(url, forceUpdateFlag)
                }
            }

            // 扫码页面
            scanningMethod -> {
                // keepResult comes before the permission check. The reply therefore comes later:
                // from onActivityResult for code 66, from onPermissionsGranted opening the
                // scanner, or as null from onPermissionsDenied for the camera.
                JxcMethodChannel.keepResult()
                if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
                    startActivityForResult<ScanningActivity>(66)
                } else {
                    requestCameraPermission(this)
                }
            }

            // 跳转会员详情页
            vipDetailMethod -> {
                val vipId = call.argument<String>("vipId")
                val vipName = call.argument<String>("vipName")
                // Both values may be null when the arguments are missing; they are passed to the
                // detail page as extras "id" and "name".
                startActivity<VipDetailInfoActivity>("id" to vipId, "name" to vipName)
            }

            // 前往会员广播弹窗
            bannerMethod -> {
                // The "url" argument is passed as the "banner" extra, with "from" set to "banner"
                // so H5Activity is opened in that mode.
                startActivity<H5Activity>("banner" to call.argument<String>("url"), "from" to "banner")
            }

            // 通知弹窗
            noticeDialogMethod -> {
                // The dialog appears only when notifications are turned off for this app.
                showNotificationDialog()
            }

            // 调起一键登录
            oneKeyLoginMethod -> {
                startOneKeyLogin()
            }

            closeOneKeyLoginPageMethod -> {
                // Detaches the token listener first, then hides loading and closes the
                // authorization page. Each call is skipped when one-key login was never started,
                // because the helper is still null.
                phoneNumberAuthHelper?.setAuthListener(null)
                phoneNumberAuthHelper?.hideLoginLoading()
                phoneNumberAuthHelper?.quitLoginPage()
            }

            // 关闭loading
            closeOneKeyLoginLoadingMethod -> {
                // Hides only the SDK loading indicator. The authorization page stays open.
                phoneNumberAuthHelper?.hideLoginLoading()
            }

            // 是否安装微信
            wxInstallMethod -> {
                // The app is registered with WeChat before asking whether WeChat is installed. The
                // reply is a map {isWxInstall: Boolean}.
                val wxShare: WeChatShare = WeChatShare
                wxShare.registerApp(this, "")
                val map = mutableMapOf<String, Any>()
                map["isWxInstall"] = wxShare.checkWeChatInstalled()
                JxcMethodChannel.sendResult(map)
            }

            // 微信登录
            wechatLoginMethod -> {
                val wxShare: WeChatShare = WeChatShare
                wxShare.registerApp(this, "")
                // Only starts the WeChat authorization request. This branch sends no reply on the
                // channel.
                wxShare.requestAuth(this)
            }

            // 微信支付
            wechatPayMethod -> {
                val wxShare: WeChatShare = WeChatShare
                wxShare.registerApp(this, "")
                // Reads all arguments as a string map for the payment request. If they are
                // missing, a toast is shown and the method returns without sending a reply.
                val wechatInfo = call.arguments<Map<String, String>>()
                if (wechatInfo == null) {
                    Toast.makeText(this, "", Toast.LENGTH_SHORT).show()
                    return
                }
                wxShare.pay(wechatInfo)
            }

            // 调用支付宝
            alipayMethod -> {
                val orderInfo = call.arguments<Map<String, String>>()
                // Only the "body" entry is passed on as the order string. A missing map or body
                // reaches startAlipayPay as null.
                startAlipayPay(orderInfo?.get("body"))
            }

            // 初始化环信聊天
            initHxChatMethod -> {
                // Sets up the chat SDK. contract_us later logs in through the same ChatClient
                // instance.
                initHxChat()
            }

            else -> JxcMethodChannel.notImplemented()
        }
    }

    // endregion

    ///##############################################################################################
    // region 一键登录

    private fun startOneKeyLogin() {
        /**
         * 获取授权登录Token
         */
        phoneNumberAuthHelper = PhoneNumberAuthHelper.getInstance(this, object : TokenResultListener {
            // On failure, Flutter gets one_key_login_callback with {success: 0} through
            // invokeMethod, not as a reply to the original call. The loading indicator, listener
            // and page are then torn down in that order.
            override fun onTokenFailed(tokenJson: String?) {
                // 授权失败
                val result = mutableMapOf<String, Any>()
                result["success"] = 0
                JxcMethodChannel.invokeMethod(
                    "one_key_login_callback", result
                )
                phoneNumberAuthHelper?.hideLoginLoading()
                phoneNumberAuthHelper?.setAuthListener(null)
                phoneNumberAuthHelper?.quitLoginPage()
            }

            override fun onTokenSuccess(tokenJson: String?) {
                try {
                    // TokenRet.fromJson parses the SDK result. Any exception while parsing or
                    // reporting is caught and only printed, so Flutter gets no callback in that
                    // case.
                    val tokenRet: TokenRet = TokenRet.fromJson(tokenJson)
                    if ("" == tokenRet.code) {
                        // 唤起授权页成功
                        Log.i("TAG", "唤起授权页成功：$tokenJson")
                        // 隐藏loading
                        phoneNumberAuthHelper?.hideLoginLoading()
                    }
                    if ("" == tokenRet.code) {
                        // 获取token成功，不记录token内容
                        Log.i("TAG", "")
                        // 授权成功
                        val result = mutableMapOf<String, Any>()
                        result["success"] = 1
                        result["token"] = tokenRet.token
                        // A matching code sends one_key_login_callback with {success: 1, token}.
                        // The token goes only to Flutter, not to the log.
                        JxcMethodChannel.invokeMethod(
                            "one_key_login_callback", result
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })

        // 构建自定义视图
        phoneNumberAuthHelper?.setAuthUIConfig(
            AuthUIConfig.Builder()
                // 导航栏颜色
                .setNavColor(ContextCompat.getColor(this, R.color.white))
                .setNavText("")
                // 隐藏导航栏返回按钮
                .setNavReturnHidden(true)
                // logo图片
                .setLogoImgDrawable(ContextCompat.getDrawable(this, R.mipmap.logo_login))
                // logo宽、高
                .setLogoHeight(80)
                .setLogoWidth(80)
                // 隐藏slogan
                .setSloganHidden(true)
                // 协议第三个隐私条款
                .setAppPrivacyThree(
                    "",
                    "https://docs.example/jxc/agreement/dist/index.html#/privacy_policy"
                )
                // 设置用户协议内容
                .setAppPrivacyTwo(
                    "《云帆用户许可协议》",
                    "https://docs.example/jxc/agreement/dist/index.html#/user_agreement"
                )
                // 协议内容的对齐方式
                .setProtocolGravity(Gravity.START)
                // 设置协议语的prefix
                .setVendorPrivacyPrefix("")
                // 设置协议语的suffix
                .setVendorPrivacySuffix("")
                // 设置协议字体颜色
                .setAppPrivacyColor(
                    ContextCompat.getColor(this, R.color.grey_font_666666),
                    ContextCompat.getColor(this, R.color.colorAccent)
                )
                // 设置勾选框样式
                .setCheckedImgDrawable(
                    ContextCompat.getDrawable(
                        this,
                        R.mipmap.check_box_goods_1
                    )
                )
                .setUncheckedImgDrawable(
                    ContextCompat.getDrawable(
                        this,
                        R.mipmap.check_box_goods_0
                    )
                )
                .setCheckBoxHeight(16)
                .setCheckBoxWidth(16)
                // 用户协议内容字号
                .setPrivacyTextSize(13)
                // 登录按钮样式
                .setLogBtnBackgroundDrawable(
                    ContextCompat.getDrawable(
                        this,
                        R.drawable.shape_5778b9_radius_6
                    )
                )
                // 登录按钮文字
                .setLogBtnText("本机号一键登录")
                // 切换登录按钮文字
                .setSwitchAccText("切换登录方式")
                .setPrivacyOffsetY(280)
                .setLogBtnOffsetY(330)
                .setSwitchOffsetY(400)
                .create()
        )

        // 设置UI事件回调
        phoneNumberAuthHelper?.setUIClickListener(AuthUIControlClickListener { code, context, jsonObj ->
            try {
                if (!TextUtils.isEmpty(jsonObj)) {
                    JSONObject(jsonObj)
                }
            } catch (e: JSONException) {
                JSONObject()
            }
            when (code) {
                "" -> {
                }
                "" -> {
                }
                "" -> {
                }
                "" -> {
                }
                "" -> {
                }
            }
        })
        // Setup order: enable the SDK reporter logging, set the SDK info, check the environment,
        // then request the login token with a 5000 ms timeout. The results come back through the
        // TokenResultListener given to getInstance above.
        phoneNumberAuthHelper?.reporter?.setLoggerEnable(true)
        phoneNumberAuthHelper?.setAuthSDKInfo("")
        phoneNumberAuthHelper?.checkEnvAvailable(2)
        phoneNumberAuthHelper?.getLoginToken(this, 5000)
    }

    // endregion

    ///##############################################################################################
    // region 聊天

    /**
     * 登录环信
     */
    private fun loginChatUser() {
        // Logs in with the current user's id as the chat user name. If no user is stored, the
        // template turns the null id into the text "null". Success opens the service chat, error
        // 204 goes to registerChatUser, and any other error is ignored.
        ChatClient.getInstance().login("${findCurrentUser()?.userInfo?.userId}", "YOUR_CHAT_PASSWORD", object :
            Callback {
            override fun onSuccess() {
                openCustomerService()
            }

            override fun onError(code: Int, error: String) {
                // 用户不存在时先注册
                if (code == 204) {
                    // registerChatUser calls loginChatUser again after it succeeds, so a new user
                    // ends up in the chat after one extra round trip.
                    registerChatUser()
                }
            }

            override fun onProgress(progress: Int, status: String) {

            }

        })
    }

    /**
     * 注册环信
     */
    private fun registerChatUser() {
        ChatClient.getInstance().register("${findCurrentUser()?.userInfo?.userId}", "YOUR_CHAT_PASSWORD", object :
            Callback {
            override fun onSuccess() {
                // Loops back to log in with the account just created. If that login also returns
                // 204 the cycle repeats.
                loginChatUser()
            }

            override fun onError(code: Int, error: String) {
                // The toast is shown through runOnUiThread, whichever thread delivers the SDK
                // callback. An empty error text falls back to the fixed message.
                runOnUiThread {
                    Toast.makeText(this@FlutterBridgeActivity, error.ifEmpty { "客服连接失败" }, Toast.LENGTH_SHORT).show()
                }
            }

            override fun onProgress(progress: Int, status: String) {

            }

        })
    }

    private fun setupEventChannel(dartExecutor: DartExecutor) {
        // Registers under eventChannelName. The Dart side must listen on the same name, or
        // onListen never runs and eventSink stays null.
        EventChannel(dartExecutor, eventChannelName).setStreamHandler(object :
            EventChannel.StreamHandler {
            override fun onListen(arguments: Any?, eventSink: EventChannel.EventSink?) {
                setEventSink(eventSink)
            }

            override fun onCancel(arguments: Any?) {
            }
        })
    }

    private fun initHxChat() {
        val options = ChatClient.Options()
        options.setAppkey("")
        options.setTenantId("YOUR_TENANT_ID")
        // 初始化
        if (!ChatClient.getInstance().init(this, options)) {
            // If init with the configured options returns false, the method stops and the UI
            // provider is not set up.
            return
        }
        // 设置好EaseUI
        UIProvider.getInstance().init(this)
        // init runs a second time with console logging turned on, after the UI provider has been
        // set up.
        ChatClient.getInstance().init(this, ChatClient.Options().setConsoleLog(true))
    }

    private fun openCustomerService() {
        // Builds the chat intent for the service IM number with a fixed title.
        // FLAG_ACTIVITY_SINGLE_TOP reuses the chat screen if it is already on top instead of
        // stacking another one.
        val intent: Intent = IntentBuilder(activity)
            .setServiceIMNumber("YOUR_SERVICE_IM_NUMBER")
            .setTitleName("云帆在线客服")
            .build()
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        activity.startActivity(intent)
    }

    // endregion

    ///##############################################################################################
    // region 点击事件处理

    /**
     * 回传权限结果
     */
    private fun sendBooleanResult(success: Boolean) {
        // Replies on GoToNativePageChannel, not JxcMethodChannel, with {result: success}. It is
        // used both for the immediate storage check and for the later permission outcome.
        val map = HashMap<String, Any>()
        map["result"] = success
        GoToNativePageChannel.sendResult(map)
    }

    /**
     * 下载安装apk
     *
     * 1 强更
     * 0 非强更
     */
    private fun downloadApk(apkUrl: String, forceUpdateFlag: Int) {
        // Both storage permissions are required. With them, flag 0 saves the apk through
        // downloadAndSaveApk and any other value starts the forced update. Without them only the
        // permission request is made, and the granted callback calls back here using the stored
        // apkUrl and forceUpdateFlag.
        if (EasyPermissions.hasPermissions(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
        ) {
            if (forceUpdateFlag == 0) {
                downloadAndSaveApk(this, apkUrl)
            } else {
                startForceUpdate(this, apkUrl)
            }
        } else {
            requestStoragePermission(this)
        }
    }

    // endregion

    ///##############################################################################################
    // region 处理权限回调

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        // 存储权限（更新apk）
        if (requestCode == REQUEST_CODE_UPDATE) {
            // Each denial shows a settings dialog with its own rationale text. Denying the update
            // permission sends no channel reply, because the update methods never keep a result
            // open.
            AppSettingsDialog.Builder(this)
                .setTitle(getString(R.string.tips))
                .setPositiveButton(getString(R.string.define))
                .setNegativeButton(getString(R.string.cancel))
                .setRationale(getString(R.string.refused_update_app_needs))
                .build()
                .show()
        }
        // 相机权限
        if (requestCode == REQUEST_CODE_CAMERA) {
            AppSettingsDialog.Builder(this)
                .setTitle(getString(R.string.tips))
                .setPositiveButton(getString(R.string.define))
                .setNegativeButton(getString(R.string.cancel))
                .setRationale(getString(R.string.scanning_camera_permission_refused))
                .build()
                .show()
            // Completes the scanning_activity call that was kept open with a null result, the same
            // as a cancelled scan.
            JxcMethodChannel.sendResult(null)
        }
        // 存储权限
        if (requestCode == REQUEST_CODE_IMAGE) {
            AppSettingsDialog.Builder(this)
                .setTitle(getString(R.string.tips))
                .setPositiveButton(getString(R.string.define))
                .setNegativeButton(getString(R.string.cancel))
                .setRationale(getString(R.string.upload_picture_needs_permission_refused2))
                .build()
                .show()
            // Completes the goToNativePage call with {result: false}.
            sendBooleanResult(false)
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        // The update retry runs only when both storage permissions are in the granted list. A
        // partial grant does nothing here, and the denied part reaches onPermissionsDenied.
        if (requestCode == REQUEST_CODE_UPDATE && perms.size == 2) {
            downloadApk(apkUrl, forceUpdateFlag)
        } else if (requestCode == REQUEST_CODE_CAMERA && perms.size == 1) {
            // Opens the scanner with the same request code 66 as the direct path, so
            // onActivityResult answers the call that was kept open.
            startActivityForResult<ScanningActivity>(66)
        } else if (requestCode == REQUEST_CODE_IMAGE) {
            // 存储权限
            sendBooleanResult(true)
        }
    }

    // endregion

    ///##############################################################################################
    // region 打印相关方法

    /**
     * 打印供应商订单标签
     */
    private fun printPurchaseOrderGoods(list: String?) {

        // Parses the Flutter list into PurchaseProductModelItem objects before the template
        // request, so the network callback below works on the parsed list.
        val goodsList = Gson().fromJson<List<PurchaseProductModelItem>>(
            list, object : TypeToken<List<PurchaseProductModelItem>>() {}.type
        )

        val params: MutableMap<String, Any> = mutableMapOf()
        // isDefault 1 with printType 1 is the same template query that printGoods uses for labels.
        // Receipts in printOrder use the document type plus one instead.
        params["isDefault"] = 1
        params["printType"] = 1

        JxcRepository.api.getPrintModel(params)
            .compose(RxSchedulers.ioToMain())
            .subscribe(object : ApiObserver<BaseResponse<PrintModelBean>>() {
                override fun onSubscribe(d: Disposable) {}

                override fun onNext(result: BaseResponse<PrintModelBean>?) {
                    val printModelBean = result?.result
                    // A response without a result shows a toast and returns from onNext, so
                    // nothing is printed.
                    printModelBean ?: run {
                        Toast.makeText(
                            this@FlutterBridgeActivity, "", Toast.LENGTH_SHORT
                        ).show()
                        return
                    }
                    // 根据导入商品，生成采购订单商品及sku列表
                    val purchaseOrderDetails =
                        buildPurchaseOrderDetails(goodsList)

                    // Only the first template in the list is used. Its printConfig JSON becomes
                    // the LabelTemp, and if that parse gives null the flow ends silently.
                    val printConfig = printModelBean.printTemplateList?.firstOrNull()?.printConfig

                    val labelTemp = Gson().fromJson(printConfig, LabelTemp::class.java) ?: return

                    var printCount = 0

                    // printCount adds up transQty over every sku of every goods, with null
                    // counting as 0. For example, two goods with skus of 3 and 2, and of 5, give
                    // 10. The sum is passed to showPrintQuantityDialog.
                    purchaseOrderDetails.forEach { detail ->
                        detail.purchaseOrderViewGoodsSkuVO?.forEach { goodsSku ->
                            printCount += goodsSku?.transQty ?: 0
                        }
                    }

                    // The label template, the converted details, this activity and the model bean
                    // go into PurchaseOrderPrintCallback, which handles what the dialog returns.
                    showPrintQuantityDialog(
                        this@FlutterBridgeActivity,
                        1,
                        printCount,
                        PurchaseOrderPrintCallback(
                            labelTemp,
                            purchaseOrderDetails,
                            this@FlutterBridgeActivity,
                            printModelBean
                        )
                    )

                }

                override fun onError(message: String?, code: Int) {
                    // Only non-null error messages are shown. A failure without a message passes
                    // silently.
                    if (message != null) {
                        Toast.makeText(this@FlutterBridgeActivity, message, Toast.LENGTH_SHORT)
                            .show()
                    }
                }
            })
    }

    fun convertNewGoodsInfos(list: List<NewGoodsInfo>): MutableList<GoodsDetailInfo> {
        val result: MutableList<GoodsDetailInfo> = ArrayList()

        list.forEach { newGoodsInfo ->
            val goodsDetailInfo = GoodsDetailInfo()

            goodsDetailInfo.goodsName = newGoodsInfo.name
            goodsDetailInfo.sysPrintCode = newGoodsInfo.printCode
            goodsDetailInfo.articlenumber = newGoodsInfo.articleNumber
            goodsDetailInfo.maxRetailPrice =
                if (newGoodsInfo.maxRetailPrice.isNullOrEmpty()) 0.0 else newGoodsInfo.maxRetailPrice.toDouble()
            goodsDetailInfo.minRetailPrice =
                if (newGoodsInfo.minRetailPrice.isNullOrEmpty()) 0.0 else newGoodsInfo.minRetailPrice.toDouble()
            goodsDetailInfo.barcode = newGoodsInfo.barcode

            val skuList: MutableList<GoodsSku> = ArrayList()
            newGoodsInfo.skuList?.forEach { sku ->
                val goodsSku = GoodsSku()

                goodsSku.barcode = sku?.barcode
                goodsSku.stock = sku?.stock
                goodsSku.articlenumber = sku?.articleNumber
                // isNullOrEmpty is true for a null sku as well, so a missing sku or price gives
                // 0.0.
                goodsSku.retailprice = if (sku?.retailPrice.isNullOrEmpty()) 0.0 else sku?.retailPrice?.toDouble()
                goodsSku.sysSkuPrintCode = sku?.printCode


                val newPropList = Gson().fromJson<List<NewProp>>(
                    sku?.skuAttribute, object : TypeToken<List<NewProp>>() {}.type
                )

                val propidsList: MutableList<PropidsItem> = mutableListOf()

                newPropList.forEach { newProp ->
                    val propidsItem = PropidsItem()
                    propidsItem.propName = newProp.attributeName
                    // Only the first value of each attribute is kept. For example, Color with
                    // values [Red, Blue] becomes propvName Red.
                    propidsItem.propvName = newProp.values?.firstOrNull()
                    propidsList.add(propidsItem)
                }

                // The sku stores its attributes as a JSON string. An attribute list that parses to
                // empty gives "[]".
                goodsSku.propids = Gson().toJson(propidsList).toString()

                skuList.add(goodsSku)
            }
            goodsDetailInfo.goodsSkuVOList = skuList

            // 转换other properties
            val otherProperties: MutableList<Property> = mutableListOf()

            if (!newGoodsInfo.spu.isNullOrEmpty()) {

                val newPropList = Gson().fromJson<List<NewProp>>(
                    newGoodsInfo.spu, object : TypeToken<List<NewProp>>() {}.type
                )

                newPropList.forEach { newProp ->
                    val property = Property()
                    var values = ""
                    // Values are joined with a trailing comma that is cut off just below. [S, M,
                    // L] gives "S,M,L", and an attribute with no values gives "".
                    newProp.values?.forEach { value ->
                        values += "$value,"
                    }
                    property.propName = newProp.attributeName
                    property.value = if (values.isNotEmpty()) {
                        values.substring(0, values.length - 1)
                    } else {
                        ""
                    }
                    otherProperties.add(property)
                }
            }
            // Serialized even when there is no spu, giving "[]", so otherproperties is never null.
            goodsDetailInfo.otherproperties = Gson().toJson(otherProperties).toString()
            result.add(goodsDetailInfo)
        }

        return result
    }

    /**
     * Turns the imported purchase products into PurchaseOrderDetail entries with their skus.
     * printPurchaseOrderGoods uses the result both to total the print count and to build the print
     * callback. Attribute handling follows convertNewGoodsInfos: all spu values are joined, and
     * only the first value of each sku attribute is kept.
     */
    private fun buildPurchaseOrderDetails(
        purchaseProductModel: List<PurchaseProductModelItem>
    ): MutableList<PurchaseOrderDetail> {

        val purchaseOrderDetails: MutableList<PurchaseOrderDetail> = mutableListOf()

        purchaseProductModel.forEach { model ->

            val purchaseOrderDetail = PurchaseOrderDetail()

            val otherPropertiesList: MutableList<Property> = mutableListOf()

            if (!model.spu.isNullOrEmpty()) {
                val newPropList = Gson().fromJson<List<NewProp>>(
                    model.spu, object : TypeToken<List<NewProp>>() {}.type
                )

                newPropList.forEach { newProp ->
                    val property = Property()
                    var values = ""
                    newProp.values?.forEach { value ->
                        values += "$value,"
                    }
                    property.propName = newProp.attributeName
                    property.value = if (values.isNotEmpty()) {
                        values.substring(0, values.length - 1)
                    } else {
                        ""
                    }
                    otherPropertiesList.add(property)
                }
            }

            // The list is attached to the detail before it is filled. The skus added in the loop
            // below still appear, because the detail holds this same list object.
            val purchaseOrderDetailSkuList: MutableList<PurchaseOrderDetailSku> = mutableListOf()


            purchaseOrderDetail.articleNumber = model.articleNumber
            purchaseOrderDetail.barcode = model.barcode
            purchaseOrderDetail.goodsName = model.name
            purchaseOrderDetail.sysPrintCode = model.printCode
            // 其他属性，spu
            purchaseOrderDetail.otherProperties = Gson().toJson(otherPropertiesList).toString()

            // sku 列表
            purchaseOrderDetail.purchaseOrderViewGoodsSkuVO = purchaseOrderDetailSkuList

            model.productSkuModel?.forEach { productSkuModelItem ->
                val purchaseOrderDetailSku = PurchaseOrderDetailSku()

                purchaseOrderDetailSku.articleNumber = productSkuModelItem?.articleNumber
                purchaseOrderDetailSku.barcode = productSkuModelItem?.barcode
                purchaseOrderDetailSku.sysSkuPrintCode = productSkuModelItem?.printCode
                // A null retail price is parsed as "0.0".
                purchaseOrderDetailSku.retailPrice = (productSkuModelItem?.retailPrice ?: "0.0").toDouble()


                // The item's num becomes transQty, the value printPurchaseOrderGoods sums into
                // printCount.
                purchaseOrderDetailSku.transQty = productSkuModelItem?.num

                // The sku is added before propIds is set. The assignment at the end of the loop
                // still reaches it, because the list holds the same object.
                purchaseOrderDetailSkuList.add(purchaseOrderDetailSku)

                val newPropList = Gson().fromJson<List<NewProp>>(
                    productSkuModelItem?.skuAttribute, object : TypeToken<List<NewProp>>() {}.type
                )

                val propidsList: MutableList<PropidsItem> = mutableListOf()

                newPropList.forEach { newProp ->
                    val propidsItem = PropidsItem()

                    propidsItem.propName = newProp.attributeName

                    propidsItem.propvName = newProp.values?.firstOrNull()

                    propidsList.add(propidsItem)
                }

                purchaseOrderDetailSku.propIds = Gson().toJson(propidsList).toString()
            }
            purchaseOrderDetails.add(purchaseOrderDetail)
        }
        return purchaseOrderDetails
    }

    /**
     * 打印商品标签
     */
    private fun printGoods(ids: String?, type: Int?) {

        val params: MutableMap<String, Any> = mutableMapOf()
        // The same default label template query as printPurchaseOrderGoods.
        params["isDefault"] = 1
        params["printType"] = 1

        JxcRepository.api.getPrintModel(params)
            .compose(RxSchedulers.ioToMain())
            .subscribe(object : ApiObserver<BaseResponse<PrintModelBean>>() {
                override fun onSubscribe(d: Disposable) {}

                override fun onNext(result: BaseResponse<PrintModelBean>?) {
                    val printModelBean = result?.result
                    printModelBean ?: run {
                        Toast.makeText(
                            this@FlutterBridgeActivity, "", Toast.LENGTH_SHORT
                        ).show()
                        return
                    }

                    // When ids is null the let block is skipped and nothing is printed.
                    ids?.let { idArray ->
                        val goodsCodes = Gson().fromJson<List<String>>(
                            idArray, object : TypeToken<List<String>>() {}.type
                        )

                        val printConfig = printModelBean.printTemplateList?.firstOrNull()?.printConfig

                        val labelTemp = Gson().fromJson(printConfig, LabelTemp::class.java)

                        // A template that fails to parse gives isSku false. isSpu 1 prints goods
                        // labels directly for any type.
                        val isSku = labelTemp?.isSpu == 1

                        if (isSku) {
                            printGoodsDetailLabels(goodsCodes, printModelBean, labelTemp, type)
                        } else {
                            // Otherwise, type 0 opens PrintSkuActivity for the first code only.
                            // Other types print every goods directly, and they stop if the
                            // template is null.
                            if (type == 0) {
                                val goodsCode = goodsCodes?.get(0)
                                startActivity<PrintSkuActivity>("goods_code" to goodsCode)
                            } else {
                                printGoodsDetailLabels(
                                    goodsCodes,
                                    printModelBean,
                                    labelTemp ?: return@let,
                                    type
                                )
                            }
                        }

                    }

                }

                override fun onError(message: String?, code: Int) {
                    if (message != null) {
                        Toast.makeText(this@FlutterBridgeActivity, message, Toast.LENGTH_SHORT)
                            .show()
                    }
                }
            })
    }

    // 打印商品条码
    fun printGoodsDetailLabels(
        ids: List<String>,
        printModelBean: PrintModelBean,
        mLabelTemp: LabelTemp,
        type: Int?
    ) {
        // 批量商品打印
        var codeStr = ""

        // Joins the codes into a comma list, with the trailing comma removed below. [A1, B2] gives
        // "A1,B2".
        ids.forEach { goodsCode ->
            codeStr += "$goodsCode,"
        }

        codeStr = codeStr.substring(0, codeStr.length - 1)

        // The goods are fetched by those codes. GoodsDetailObserver receives them together with
        // the type, this activity, the template and the model bean.
        JxcRepository.api.getNewGoodsByIds(codeStr)
            .compose(RxSchedulers.ioToMain())
            .subscribe(
                GoodsDetailObserver(
                    type,
                    this,
                    mLabelTemp,
                    printModelBean
                )
            )
    }

    /**
     * 打印订单小票
     */
    private fun printOrder(order: String?, type: Int?, flag: Int?) {

        val params: MutableMap<String, Any> = mutableMapOf()
        params["isDefault"] = 1
        // printType is the document type plus one. For example, sales order type 1 queries
        // printType 2, and a null type queries 1, the label template type.
        params["printType"] = (type ?: 0) + 1

        params["forExchangeOrder"] = 222

        JxcRepository.api.getPrintModel(params)
            .compose(RxSchedulers.ioToMain())
            .subscribe(object : ApiObserver<BaseResponse<PrintModelBean>>() {
                override fun onSubscribe(d: Disposable) {}

                override fun onNext(result: BaseResponse<PrintModelBean>?) {
                    val printModelBean = result?.result
                    printModelBean ?: run {
                        Toast.makeText(
                            this@FlutterBridgeActivity, "", Toast.LENGTH_SHORT
                        ).show()
                        return
                    }
                    // The raw order string and the page flag are passed through unchanged. Parsing
                    // happens per document type in printByType's targets.
                    printByType(order, type, printModelBean, flag)

                }

                override fun onError(message: String?, code: Int) {
                    if (message != null) {
                        Toast.makeText(this@FlutterBridgeActivity, message, Toast.LENGTH_SHORT)
                            .show()
                    }
                }
            })

    }

    private fun printByType(
        order: String?,
        type: Int?,
        printModelBean: PrintModelBean,
        flag: Int?
    ) {
        // Returns at once for a null or empty order. Each printer below skips its work when
        // printConfig is null.
        if (order.isNullOrEmpty()) return
        // 打印配置
        val printConfig = printModelBean.printTemplateList?.firstOrNull()?.printConfig

        // 单据类型（1：销售单；2：销售退货；3：采购单；4：采购退货；5：销售换货单）
        when (type) {
            // Only sales orders take the page flag, which defaults to 1. Types outside 1 to 5
            // print nothing.
            1 -> printSalesOrder(order, printConfig, printModelBean, flag ?: 1)
            2 -> printSalesReturnOrder(order, printConfig, printModelBean)
            3 -> printPurchaseOrder(order, printConfig, printModelBean)
            4 -> printPurchaseReturnOrder(order, printConfig, printModelBean)
            5 -> printSalesExchangeOrder(order, printConfig, printModelBean)
        }
    }

    /**
     * 将sku属性json拼接成以逗号分隔的属性值
     */
    private fun formatSkuAttributes(skuAttribute: String?): String {
        // Joins the first value of each attribute, and an attribute with no value leaves an empty
        // slot. For example, [{values:[Red]},{values:[]},{values:[XL]}] gives "Red,,XL". Null
        // input gives "".
        var result = ""
        if (skuAttribute != null) {
            val list = Gson().fromJson<List<NewSkuAttribute?>>(
                skuAttribute, object : TypeToken<List<NewSkuAttribute?>>() {}.type
            )
            var names = ""
            list.forEach { attribute ->
                names += (attribute?.values?.firstOrNull() ?: "") + ","
            }
            if (names.isNotEmpty()) {
                result = names.substring(0, names.length - 1)
            }
        }
        return result
    }

    private fun toSalesOrderDetail(order: NewSalesOrderDetail): SalesOrderDetail {

        val salesOrderDetail = SalesOrderDetail()

        val salesmenInfo: MutableList<SalesmenInfosItem> = ArrayList()
        order.salesmanInfo?.forEach { salesMan ->
            val salesmenInfosItem = SalesmenInfosItem()
            salesmenInfosItem.staffNum = salesMan?.staffNum
            salesmenInfosItem.userName = salesMan?.salesmanName
            salesmenInfo.add(salesmenInfosItem)
        }

        val orderTransaction: MutableList<OrderTransViewVoItem> = ArrayList()
        // Each payment becomes an OrderTransViewVoItem made of the type id as text, the paid
        // amount, and the payment name.
        order.payment?.forEach { payItem ->
            val orderTransViewVoItem = OrderTransViewVoItem(
                payItem?.payTypeId?.toString(),
                (payItem?.realPay ?: "0").toDouble(),
                payItem?.payTypeName
            )
            orderTransaction.add(orderTransViewVoItem)
        }

        val salesOrderGoods: MutableList<SalesOrderDetailGoodsList> = ArrayList()
        order.productModel?.forEach { model ->
            val orderGoods = SalesOrderDetailGoodsList(
                goodsName = model?.name,
                articleNumber = model?.articleNumber,
                barcode = model?.barcode)

            val salesOrderDetailSkus: MutableList<SalesOrderDetailGoodsSku> = ArrayList()
            model?.saleProductSkuModel?.forEach { sku ->
                val goodsSku = SalesOrderDetailGoodsSku()
                goodsSku.barcode = sku?.barcode
                goodsSku.propString = formatSkuAttributes(sku?.skuAttribute)
                goodsSku.articleNumber = sku?.articleNumber
                goodsSku.retailPrice = (sku?.retailPrice ?: "0").toDouble()
                goodsSku.goodsTransactionPrice = (sku?.realPrice ?: "0").toDouble()
                goodsSku.transQty = sku?.num
                // A null preferentialRate defaults to "10.0" for goodsDiscount.
                goodsSku.goodsDiscount = (sku?.preferentialRate ?: "10.0").toDouble()
                salesOrderDetailSkus.add(goodsSku)
            }

            orderGoods.purchaseOrderViewGoodsSkuVO = salesOrderDetailSkus

            salesOrderGoods.add(orderGoods)
        }

        salesOrderDetail.purchaseOrderViewGoodsVO = salesOrderGoods
        salesOrderDetail.createTime = order.createTime

        salesOrderDetail.orderCode = order.orderNum
        salesOrderDetail.salesmenInfos = salesmenInfo
        // The order's creator is used as the cashier, built from the creator's staff number and
        // name.
        salesOrderDetail.cashier = Cashier(
            order.creater?.staffNum,
            order.creater?.createUserName
        )
        salesOrderDetail.orderSkuQty = order.num

        salesOrderDetail.orderRetailMoney = (order.retailMoney ?: "0").toDouble()
        salesOrderDetail.orderPreferentialMoney = (order.preferentialMoney ?: "0").toDouble()
        salesOrderDetail.goodsPreferentialMoney =
            (order.productPreferentialMoney ?: "0").toDouble()

        salesOrderDetail.orderDiscount = order.discount

        salesOrderDetail.orderDiscountMoney = (order.discountMoney ?: "0").toDouble()
        salesOrderDetail.orderEraseMoney = (order.eraseMoney ?: "0").toDouble()

        salesOrderDetail.orderTransactionMoney = (order.realPay ?: "0").toDouble()
        salesOrderDetail.orderTransViewVo = orderTransaction

        salesOrderDetail.remark = order.remark
        return salesOrderDetail
    }

    /**
     * Same conversion pattern for sales returns: salesmen and payments are mapped the same way,
     * and goods are built from productSkuModel.
     */
    private fun toSalesReturnOrderDetail(order: NewSalesReturnOrderDetail): SalesReturnOrderDetail {

        val salesReturnOrderDetail = SalesReturnOrderDetail()
        val salesmenInfo: MutableList<SalesmenInfosItem> = ArrayList()
        order.salesmanInfo?.forEach { salesMan ->
            val salesmenInfosItem = SalesmenInfosItem()
            salesmenInfosItem.staffNum = salesMan?.staffNum
            salesmenInfosItem.userName = salesMan?.salesmanName
            salesmenInfo.add(salesmenInfosItem)
        }

        val orderTransaction: MutableList<OrderTransViewVoItem> = ArrayList()
        order.payment?.forEach { payItem ->
            val orderTransViewVoItem = OrderTransViewVoItem(
                payItem?.payTypeId?.toString(),
                (payItem?.realPay ?: "0").toDouble(),
                payItem?.payTypeName
            )
            orderTransaction.add(orderTransViewVoItem)
        }

        val salesReturnGoods: MutableList<SalesReturnOrderGoods> = ArrayList()
        order.productModel?.forEach { model ->
            val salesReturnOrderGoodsSkus: MutableList<SalesReturnOrderGoodsSku> = ArrayList()
            // refundPrice becomes the transaction price and itemPrice the retail price, each
            // defaulting to "0" when null.
            model?.productSkuModel?.forEach { sku ->
                val goodsSku = SalesReturnOrderGoodsSku(
                barcode = sku?.barcode,
                propString = formatSkuAttributes(sku?.skuAttribute),
                articleNumber = sku?.articleNumber,
                goodsTransactionPrice = (sku?.refundPrice ?: "0").toDouble(),
                retailPrice = (sku?.itemPrice ?: "0").toDouble(),
                transQty = sku?.num)
                salesReturnOrderGoodsSkus.add(goodsSku)
            }

            val returnGoods = SalesReturnOrderGoods(
            goodsName = model?.name,
            articleNumber = model?.articleNumber,
            barcode = model?.barcode,
            purchaseOrderViewGoodsSkuVO = salesReturnOrderGoodsSkus)

            salesReturnGoods.add(returnGoods)
        }

        salesReturnOrderDetail.purchaseOrderViewGoodsVO = salesReturnGoods
        salesReturnOrderDetail.createTime = order.createTime

        salesReturnOrderDetail.orderCode = order.orderNum
        salesReturnOrderDetail.salesmenInfos = salesmenInfo
        salesReturnOrderDetail.createUserInfo = Cashier(
            order.creater?.staffNum,
            order.creater?.createUserName
        )
        salesReturnOrderDetail.orderSkuQty = order.num

        salesReturnOrderDetail.orderTransactionMoney = (order.refundMoney ?: "0").toDouble()
        // accountName is the first payment's name, or "" when there are no payments.
        salesReturnOrderDetail.accountName = if (orderTransaction.isEmpty()) ""
        else orderTransaction[0].payTypeName

        salesReturnOrderDetail.remark = order.remark
        return salesReturnOrderDetail
    }

    /**
     * Converts a new purchase order into PurchaseOrderDetailInfo for createPurchaseOrderView.
     * realPrice becomes the sku transaction price and productPrice its retail price.
     */
    private fun toPurchaseOrderDetailInfo(order: NewPurchaseOrderDetail): PurchaseOrderDetailInfo {

        val purchaseOrderDetailInfo = PurchaseOrderDetailInfo()

        val orderTransaction: MutableList<OrderTransViewVoItem> = ArrayList()
        order.payment?.forEach { payItem ->
            val orderTransViewVoItem = OrderTransViewVoItem(
                payItem?.payTypeId?.toString(),
                (payItem?.realPay ?: "0").toDouble(),
                payItem?.payTypeName
            )
            orderTransaction.add(orderTransViewVoItem)
        }

        val purchaseOrderViewGoodsVO: MutableList<PurchaseOrderDetail> = ArrayList()
        order.productModel?.forEach { model ->

            val purchaseOrderSkus: MutableList<PurchaseOrderDetailSku> = ArrayList()
            model?.productSkuModel?.forEach { sku ->
                val articleNumber = sku?.articleNumber
                val barcode = sku?.barcode
                val transQty = sku?.num
                val realPrice = (sku?.realPrice ?: "0").toDouble()
                val retailPrice = (sku?.productPrice ?: "0").toDouble()

                val skuName: String = formatSkuAttributes(sku?.skuAttribute)

                purchaseOrderSkus.add(
                    PurchaseOrderDetailSku(
                        propString = skuName,
                        goodsTransactionPrice = realPrice).apply {
                        this.retailPrice = retailPrice
                        this.articleNumber = articleNumber
                        this.transQty = transQty
                        this.barcode = barcode
                    }

                )
            }

            purchaseOrderViewGoodsVO.add(
                PurchaseOrderDetail().apply {
                    // productName is preferred, and name is the fallback.
                    goodsName = model?.productName ?: model?.name
                    this.articleNumber = model?.articleNumber
                    this.barcode = model?.barcode
                    purchaseOrderViewGoodsSkuVO = purchaseOrderSkus
                }

            )
        }

        purchaseOrderDetailInfo.supplierName = order.supplierInfo?.supplierName
        purchaseOrderDetailInfo.purchaseOrderViewGoodsVO = purchaseOrderViewGoodsVO
        purchaseOrderDetailInfo.createTime = order.createTime
        purchaseOrderDetailInfo.orderCode = order.orderNum
        purchaseOrderDetailInfo.createUserInfo =
            Cashier(order.creater?.staffNum, order.creater?.createUserName)
        purchaseOrderDetailInfo.orderSkuQty = order.num
        purchaseOrderDetailInfo.orderTransactionMoney = (order.totalMoney ?: "").toDouble()
        purchaseOrderDetailInfo.accountName = if (orderTransaction.isEmpty()) ""
        else orderTransaction[0].payTypeName

        purchaseOrderDetailInfo.remark = order.remark
        return purchaseOrderDetailInfo
    }

    /**
     * Converts a purchase return for createPurchaseReturnOrderView. It follows the purchase order
     * pattern but builds the return goods and sku types.
     */
    private fun toPurchaseReturnOrderDetail(order: NewPurchaseReturnOrderDetail): PurchaseReturnOrderDetail {

        val purchaseOrderReturnDetail = PurchaseReturnOrderDetail()

        val orderTransaction: MutableList<OrderTransViewVoItem> = ArrayList()
        order.payment?.forEach { payItem ->
            val orderTransViewVoItem = OrderTransViewVoItem(
                payItem?.payTypeId?.toString(),
                (payItem?.realPay ?: "0").toDouble(),
                payItem?.payTypeName
            )
            orderTransaction.add(orderTransViewVoItem)
        }

        val purchaseOrderReturnGoods: MutableList<PurchaseReturnOrderGoods> = ArrayList()
        order.productModel?.forEach { model ->

            val purchaseOrderReturnSkus: MutableList<PurchaseReturnOrderGoodsSku> = ArrayList()
            model?.productSkuModel?.forEach { sku ->
                val articleNumber = sku?.articleNumber
                val barcode = sku?.barcode
                val transQty = sku?.num
                val realPrice = (sku?.realPrice ?: "0").toDouble()
                // Both the transaction price and the cost price are taken from realPrice.
                val retailPrice = (sku?.realPrice ?: "0").toDouble()

                val skuName: String = formatSkuAttributes(sku?.skuAttribute)

                purchaseOrderReturnSkus.add(
                    PurchaseReturnOrderGoodsSku(
                        propString = skuName,
                        goodsTransactionPrice = realPrice,
                        costPrice = retailPrice,
                        articleNumber = articleNumber,
                        transQty = transQty,
                        barcode = barcode
                    )
                )
            }

            purchaseOrderReturnGoods.add(
                PurchaseReturnOrderGoods(
                    goodsName = model?.name,
                    articleNumber = model?.articleNumber,
                    barcode = model?.barcode,
                    purchaseOrderViewGoodsSkuVO = purchaseOrderReturnSkus
                )
            )
        }

        purchaseOrderReturnDetail.supplierName = order.supplierInfo?.supplierName
        purchaseOrderReturnDetail.purchaseOrderViewGoodsVO = purchaseOrderReturnGoods
        purchaseOrderReturnDetail.createTime = order.createTime
        purchaseOrderReturnDetail.orderCode = order.orderNum
        purchaseOrderReturnDetail.createUserInfo =
            Cashier(order.creater?.staffNum, order.creater?.createUserName)
        purchaseOrderReturnDetail.orderSkuQty = order.num
        purchaseOrderReturnDetail.orderTransactionMoney = (order.totalMoney ?: "").toDouble()
        purchaseOrderReturnDetail.accountName = if (orderTransaction.isEmpty()) ""
        else orderTransaction[0].payTypeName

        purchaseOrderReturnDetail.remark = order.remark
        return purchaseOrderReturnDetail
    }

    // 销售单小票
    private fun printSalesOrder(order: String, printConfig: String?, pb: PrintModelBean, type: Int?) {
        // Parses the new sales model and converts it. The receipt view is then built from the
        // SalesOrderTemp in printConfig.
        val orderDetail = Gson().fromJson(order, NewSalesOrderDetail::class.java)
        val newSalesOrderDetail = toSalesOrderDetail(orderDetail)

        printConfig?.let {
            val orderView = createSalesOrderView(
                this,
                pb,
                Gson().fromJson(it, SalesOrderTemp::class.java),
                newSalesOrderDetail
            )
            val logoUrl = pb.logoUrl
            // Without a logo URL the view is printed at once with the page count. With one, the
            // view and count go to QuantityImageListener, attached to the logo load.
            if (logoUrl.isNullOrEmpty()) {
                printViewBitmap(orderView, type)
                return
            }
            val logoImage = orderView.findViewById<ImageView>(R.id.logo_image)
            ImageLoader.loadImage(
                logoImage,
                "".plus(pb.logoUrl),
                QuantityImageListener(orderView, type, this)
            )
        }
    }

    // 销售换货小票
    private fun printSalesExchangeOrder(order: String, printConfig: String?, pb: PrintModelBean) {
        // Exchange orders are parsed straight into SalesExchangeOrderDetail, with no conversion
        // step, unlike the other document types.
        val salesExchangeOrderDetail =
            Gson().fromJson(order, SalesExchangeOrderDetail::class.java)
        // 打印配置
        printConfig?.let {
            val orderView = createSalesExchangeOrderView(
                this,
                pb,
                Gson().fromJson(it, SalesExchangeOrderTemp::class.java),
                salesExchangeOrderDetail
            )
            val logoUrl = pb.logoUrl
            if (logoUrl.isNullOrEmpty()) {
                // Unlike sales orders, no count is passed to printViewBitmap here.
                printViewBitmap(orderView)
                return
            }
            val logoImage = orderView.findViewById<ImageView>(R.id.logo_image)
            ImageLoader.loadImage(
                logoImage,
                "".plus(pb.logoUrl),
                OrderViewImageListener(orderView, this)
            )
        }
    }

    // 销售退货小票
    private fun printSalesReturnOrder(order: String, printConfig: String?, pb: PrintModelBean) {
        val orderDetail =
            Gson().fromJson(order, NewSalesReturnOrderDetail::class.java)
        // Converts the new return model before building the view from SalesOrderReturnTemp.
        val salesReturnOrderDetail = toSalesReturnOrderDetail(orderDetail)
        // 打印配置
        printConfig?.let {
            val orderView = buildSalesReturnOrderView(
                this,
                pb,
                Gson().fromJson(it, SalesOrderReturnTemp::class.java),
                salesReturnOrderDetail
            )
            val logoUrl = pb.logoUrl
            if (logoUrl.isNullOrEmpty()) {
                printViewBitmap(orderView)
                return
            }
            val logoImage = orderView.findViewById<ImageView>(R.id.logo_image)
            ImageLoader.loadImage(
                logoImage,
                "".plus(pb.logoUrl),
                OrderImageListener(orderView, this)
            )
        }
    }

    // 采购订单小票
    private fun printPurchaseOrder(order: String, printConfig: String?, pb: PrintModelBean) {
        val orderDetail = Gson().fromJson(order, NewPurchaseOrderDetail::class.java)

        val purchaseOrderDetailInfo = toPurchaseOrderDetailInfo(orderDetail)

        printConfig?.let {
            val orderView = createPurchaseOrderView(
                this,
                pb,
                Gson().fromJson(it, PurchaseOrderTemp::class.java),
                purchaseOrderDetailInfo
            )
            val logoUrl = pb.logoUrl
            if (logoUrl.isNullOrEmpty()) {
                printViewBitmap(orderView)
                return
            }
            val logoImage = orderView.findViewById<ImageView>(R.id.logo_image)
            ImageLoader.loadImage(
                logoImage,
                "".plus(pb.logoUrl),
                ViewImageListener(orderView, this)
            )
        }
    }

    // 采购退货小票
    private fun printPurchaseReturnOrder(order: String, printConfig: String?, pb: PrintModelBean) {
        val orderDetail = Gson().fromJson(order, NewPurchaseReturnOrderDetail::class.java)

        val purchaseOrderReturnDetail = toPurchaseReturnOrderDetail(orderDetail)

        // 打印配置
        printConfig?.let {
            val orderView = createPurchaseReturnOrderView(
                this, pb,
                Gson().fromJson(it, PurchaseOrderReturnTemp::class.java),
                purchaseOrderReturnDetail
            )
            val logoUrl = pb.logoUrl
            if (logoUrl.isNullOrEmpty()) {
                printViewBitmap(orderView)
                return
            }
            val logoImage = orderView.findViewById<ImageView>(R.id.logo_image)
            ImageLoader.loadImage(
                logoImage,
                "".plus(pb.logoUrl),
                RelativeLayoutImageListener(orderView, this)
            )
        }
    }


    /**
     * 打印标签
     * @params quantity：打印数量
     * @params density：打印浓度
     */
    fun printLabelsByTemplate(
        goods: List<GoodsDetailInfo>,
        quantity: Int,
        density: Int,
        mLabelTemp: LabelTemp,
        pb: PrintModelBean
    ) {
        // isPreview 1 takes priority over isSpu. The goods are copied into a MutableList and sent
        // to PreviewPrintLabelActivity with the model bean, the label, the quantity and the
        // density.
        if (mLabelTemp.isPreview == 1) {
            val goodsList = mutableListOf<GoodsDetailInfo>()
            goodsList.addAll(goods)
            startActivity<PreviewPrintLabelActivity>(
                "list" to goodsList, "print_template" to pb, "label" to mLabelTemp,
                "quantity" to quantity, "density" to density
            )
        } else if (mLabelTemp.isSpu == 1) {
            // Goods labels are built on the calling thread with the quantity. Their views are then
            // made on a worker thread behind the loading dialog.
            val goodsLabels = buildGoodsLabels(goods, mLabelTemp, pb, quantity)
            val loadingView = createLoadingDialog(this, "")
            loadingView.show()
            Thread {
                val labelViews = createLabelViews(this, goodsLabels, pb.printTemplateList?.get(0))
                runOnUiThread {
                    loadingView.dismiss()
                    // The label size comes from the first template's labelWide and labelHigh, and
                    // is 0 when missing.
                    val printLen = pb.printTemplateList?.get(0)?.labelWide ?: 0
                    val printHeight = pb.printTemplateList?.get(0)?.labelHigh ?: 0
                    // density is passed as printNum, while quantity has already been used when the
                    // labels were built.
                    commonPrintLabel(
                        this,
                        labelViews,
                        printNum = density,
                        printLen = printLen,
                        printHeight = printHeight
                    )
                }
            }.start()
        } else if (mLabelTemp.isSpu == 0) {
            // The sku variant of the branch above. isSpu values other than 0 and 1 print nothing.
            val goodsSkuLabels = buildSkuLabels(goods, mLabelTemp, pb, quantity)
            val loadingView = createLoadingDialog(this, "")
            loadingView.show()
            Thread {
                val labelViews = createLabelViews(this, goodsSkuLabels, pb.printTemplateList?.get(0))
                runOnUiThread {
                    loadingView.dismiss()
                    val printLen = pb.printTemplateList?.get(0)?.labelWide ?: 0
                    val printHeight = pb.printTemplateList?.get(0)?.labelHigh ?: 0
                    commonPrintLabel(
                        this,
                        labelViews,
                        printNum = density,
                        printLen = printLen,
                        printHeight = printHeight
                    )
                }
            }.start()
        }
    }

    // endregion

    ///##############################################################################################
    // region 支付宝支付

    private fun startAlipayPay(orderInfo: String?) {
        // A null order string shows a toast and returns before keepResult, so this call gets no
        // reply.
        orderInfo ?: run {
            Toast.makeText(this, "", Toast.LENGTH_SHORT).show()
            return
        }
        val payRunnable = Runnable {
            val alipay = PayTask(this)
            // payV2 blocks until the payment ends, which is why it runs on a worker thread. The
            // true argument asks the SDK to show its loading UI.
            val result = alipay.payV2(orderInfo, true)
            // The result map travels to uiHandler as msg.obj with what = 1.
            val msg = Message()
            msg.what = 1
            msg.obj = result
            uiHandler.sendMessage(msg)
        }

        // keepResult comes before the thread starts, so the reply sent later from uiHandler
        // completes this call.
        JxcMethodChannel.keepResult()
        Thread(payRunnable).start()
    }

    // endregion

    ///##############################################################################################
    // region 其他方法

    private fun showNotificationDialog() {
        // Checks whether notifications are enabled for the whole app, not for a single channel.
        val areNotificationsEnabled: Boolean =
            NotificationManagerCompat.from(this).areNotificationsEnabled()
        if (!areNotificationsEnabled) {
            alert {
                title = ""
                message = ""
                // The dialog cannot be dismissed with back. The positive button opens the
                // settings, and the negative one only closes the dialog.
                isCancelable = false
                positiveButton("") {
                    openAppNotificationSettings()
                }
                negativeButton("") {
                }
            }.show()
        }
    }

    /**
     * 打开手机设置通知页
     */
    internal fun openAppNotificationSettings() {
        try {
            val intent = Intent()
            // On Android 8.0 and later, the notification settings action is used with the package
            // extra. Below that, only the app_package and app_uid extras are set, on an intent
            // without an action.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
                intent.putExtra(
                    Settings.EXTRA_CHANNEL_ID,
                    applicationInfo.uid
                )
            } else {
                // 8.0以下使用app_package和app_uid参数
                intent.putExtra("app_package", packageName)
                intent.putExtra("app_uid", applicationInfo.uid)
            }
            startActivity(intent)
        } catch (e: Exception) {
            // Reached whenever startActivity above throws. It opens this app's details settings
            // page through a package: URI.
            val intent = Intent()
            intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
            val uri = Uri.fromParts(
                "package",
                packageName, null
            )
            intent.data = uri
            startActivity(intent)
        }
    }

    // endregion

    companion object {
        /**
         * Inflates the loading layout with no parent and uses its inner LinearLayout as the dialog
         * content. The message view is always made visible, even for an empty text.
         */
        @SuppressLint("InflateParams")
        fun createLoadingDialog(context: Context, msg: String): Dialog {
            val inflater = LayoutInflater.from(context)
            val v = inflater.inflate(R.layout.layout_dialog_loading, null)// 得到加载view
            val layout =
                v.findViewById<View>(R.id.dialog_loading_view) as LinearLayout// 加载布局
            val tipTextView = v.findViewById<View>(R.id.msg_tv) as TextView// 提示文字
            // 设置加载信息
            tipTextView.visibility = View.VISIBLE
            tipTextView.text = msg
            val loadingDialog = Dialog(context)
            // The back button can cancel the dialog, but a touch outside it cannot.
            loadingDialog.setCancelable(true)
            loadingDialog.setCanceledOnTouchOutside(false) // 点击外部不可取消
            loadingDialog.setContentView(layout) // 设置布局

            val window = loadingDialog.window
            // Dims the content behind the dialog to half strength.
            window?.setDimAmount(0.5f)// 设置阴影层
            return loadingDialog
        }
    }
}
