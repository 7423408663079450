/*
 * Shows one balance-change entry read from the launching intent, then pre-warms three Flutter
 * engines whose initial routes carry that entry's order id. Tapping the order row first passes a
 * service-expiry and permission check, then opens whichever cached engine matches the entry's
 * transTypeId. Engines are created and cached in initData, looked up by the same string keys in
 * the click handler, and destroyed in onDestroy. The cache keys in initFlutterEngines, the click
 * handler and onDestroy must stay identical, or the click finds no engine.
 */
package com.melbebex.android.jxc.vip.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.AppCompatTextView
import com.melbebex.android.jxc.FlutterBridgeActivity
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.vip.balance.BalanceItem
import com.melbebex.android.jxc.common.clickCheckServiceExpiresAndPermission
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.android.jxc.common.showServiceExpiredDialog as handleCheckFailure
import com.melbebex.android.jxc.vip.contract.VipFundsDetailPresenter
import com.melbebex.android.jxc.vip.contract.VipFundsDetailView
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.embedding.engine.dart.DartExecutor.DartEntrypoint
import res.ViewIds
import com.melbebex.android.jxc.vip.presenter.VipFundsDetailPresenterImpl
import base.BaseActivity

/**
 * 余额变动明细
 */
class VipFundsDetailActivity : BaseActivity<VipFundsDetailPresenter>(), VipFundsDetailView {

    /**
     * Read from the "item" extra; when absent every ?. read below yields null, so texts go blank
     * and each route ends in "id=null".
     */
    private var balanceItem: BalanceItem? = null
    /**
     * Each engine belongs to this activity instance: created in initFlutterEngines, destroyed and
     * cleared in onDestroy.
     */
    private var salesOrderEngine: FlutterEngine? = null
    private var salesReturnOrderEngine: FlutterEngine? = null
    private var exchangeOrderEngine: FlutterEngine? = null

    override fun createPresenter(): VipFundsDetailPresenterImpl {
        return VipFundsDetailPresenterImpl(this)
    }

    override fun initData(savedInstanceState: Bundle?) {
        titleView?.text = "明细详情"
        // Must run before showDetails and initFlutterEngines, since both read balanceItem.
        balanceItem = intent.getParcelableExtra<BalanceItem>("item")
        showDetails()
        // Engines have to be in the cache before any tap, because withCachedEngine finds them only
        // by key.
        initFlutterEngines()
        // Ids T101/T10101, T102/T103/T10201 and T401/T402 each open one engine; any other id
        // passes the check but opens nothing. permissionString uses the same grouping, and its
        // else branch asks for the exchange-order permission.
        findViewById<LinearLayout>(ViewIds.orderLayout).clickCheckServiceExpiresAndPermission({
            when (balanceItem?.transTypeId) {
                "T101", "T10101" -> {
                    //销售单详情
                    startActivity(
                        FlutterActivity
                            .withCachedEngine("salesOrderDetail1")
                            .build(this@VipFundsDetailActivity)
                    )
                }
                "T102", "T103", "T10201" -> {
                    //销售退货单详情
                    startActivity(
                        FlutterActivity
                            .withCachedEngine("salesReturnOrderDetail")
                            .build(this@VipFundsDetailActivity)
                    )
                }
                "T401", "T402" -> {
                    //换货单详情
                    startActivity(
                        FlutterActivity
                            .withCachedEngine("exchangeOrderDetail")
                            .build(this@VipFundsDetailActivity)
                    )
                }
            }
        }, permissionString = when (balanceItem?.transTypeId) {
            "T101", "T10101" -> "查看销售单"
            "T102", "T10201", "T103" -> "查看销售退货单"
            "T401", "T402" -> "查看销售换货单"
            else -> "查看销售换货单"
        }, type = true, expires = {
            handleCheckFailure(this)
        }, triggerDelay = 1000L)
    }

    override fun initToolbar() {
        super.initToolbar()
        // If the toolbar or this view is missing, the ?. chain leaves the "返回首页" text and its
        // click unset.
        val mActionMenuView = toolbar?.findViewById<ActionMenuView>(R.id.right_menu_view)
        menuInflater.inflate(R.menu.menu_tool_bar_right_text, mActionMenuView?.menu)
        val mRightText = mActionMenuView?.findViewById<TextView>(R.id.right_text_view)
        mRightText?.text = "返回首页"
        // Opens FlutterBridgeActivity with ACTION_RUN on the home route "/" in the route extra, as
        // the other screens' way home opens it.
        mRightText?.clickWithTrigger {
            val intent = Intent(this@VipFundsDetailActivity, FlutterBridgeActivity::class.java)
            intent.action = Intent.ACTION_RUN
            intent.putExtra("route", "/")
            startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_vip_funds_detail
    }

    /**
     * Each engine leaves the cache and is destroyed before the fields are cleared and
     * super.onDestroy runs.
     */
    override fun onDestroy() {
        releaseEngine("salesOrderDetail1", salesOrderEngine)
        releaseEngine("salesReturnOrderDetail", salesReturnOrderEngine)
        releaseEngine("exchangeOrderDetail", exchangeOrderEngine)
        salesOrderEngine = null
        salesReturnOrderEngine = null
        exchangeOrderEngine = null
        super.onDestroy()
    }

    /**
     * The identity check stops one activity from removing another's engine under a shared key.
     * Example: instance B caches its engine over A's key; when A is destroyed, the cache returns
     * B's engine, so the key stays and only A's engine is destroyed.
     */
    private fun releaseEngine(key: String, engine: FlutterEngine?) {
        if (engine == null) return
        val cache = FlutterEngineCache.getInstance()
        if (cache.get(key) === engine) cache.remove(key)
        engine.destroy()
    }

    /**
     * All three engines are built on every launch, whatever the transTypeId, even for MT301/MT302
     * entries whose order row is hidden.
     */
    private fun initFlutterEngines() {
        // Instantiate a FlutterEngine.
        salesOrderEngine = FlutterEngine(this)
        // Start executing Dart code to pre-warm the FlutterEngine.
        salesOrderEngine?.navigationChannel?.setInitialRoute("salesOrderDetail?id=${balanceItem?.orderId}")
        // Executing now starts the Dart app ahead of any tap, so the page is already loaded when
        // FlutterActivity attaches.
        salesOrderEngine?.dartExecutor?.executeDartEntrypoint(DartEntrypoint.createDefault())
        // Cache the FlutterEngine to be used by FlutterActivity.
        FlutterEngineCache.getInstance().put("salesOrderDetail1", salesOrderEngine)

        // Instantiate a FlutterEngine.
        salesReturnOrderEngine = FlutterEngine(this)
        // Start executing Dart code to pre-warm the FlutterEngine.
        salesReturnOrderEngine?.navigationChannel?.setInitialRoute("salesReturnOrderDetail?id=${balanceItem?.orderId}")
        salesReturnOrderEngine?.dartExecutor?.executeDartEntrypoint(DartEntrypoint.createDefault())
        // Cache the FlutterEngine to be used by FlutterActivity.
        FlutterEngineCache.getInstance().put("salesReturnOrderDetail", salesReturnOrderEngine)

        // Instantiate a FlutterEngine.
        exchangeOrderEngine = FlutterEngine(this)
        // Start executing Dart code to pre-warm the FlutterEngine.
        exchangeOrderEngine?.navigationChannel?.setInitialRoute("exchangeOrderDetail?id=${balanceItem?.orderId}")
        exchangeOrderEngine?.dartExecutor?.executeDartEntrypoint(DartEntrypoint.createDefault())
        // Cache the FlutterEngine to be used by FlutterActivity.
        FlutterEngineCache.getInstance().put("exchangeOrderDetail", exchangeOrderEngine)
    }

    @SuppressLint("SetTextI18n")
    private fun showDetails() {
        // MT301/MT302 entries show the extra-info block and hide the order row, so the order click
        // cannot be reached for them.
        if (balanceItem?.transTypeId == "MT301" || balanceItem?.transTypeId == "MT302") {
            //隐藏订单编号
            findViewById<LinearLayout>(ViewIds.extraInfoLayout).visibility = View.VISIBLE
            findViewById<LinearLayout>(ViewIds.orderLayout).visibility = View.GONE
        } else {
            //显示订单编号
            findViewById<LinearLayout>(ViewIds.extraInfoLayout).visibility = View.GONE
            findViewById<LinearLayout>(ViewIds.orderLayout).visibility = View.VISIBLE
        }
        // "1" prefixes the fee with + and "2" with -; e.g. fee 12.5 with "2" shows "-12.5". Any
        // other value leaves the type name and fee unset, and a null fee prints as "+null" or
        // "-null".
        when (balanceItem?.directType) {
            "1" -> {
                findViewById<AppCompatTextView>(ViewIds.transTypeNameText).text =
                    balanceItem?.transTypeName
                findViewById<AppCompatTextView>(ViewIds.feeText).text =
                    "+${balanceItem?.fee}"
            }
            "2" -> {
                findViewById<AppCompatTextView>(ViewIds.transTypeNameText).text =
                    balanceItem?.transTypeName
                findViewById<AppCompatTextView>(ViewIds.feeText).text =
                    "-${balanceItem?.fee}"
            }
        }
        findViewById<AppCompatTextView>(ViewIds.flowIdText).text =
            balanceItem?.flowId
        findViewById<AppCompatTextView>(ViewIds.createTimeText).text =
            balanceItem?.createTime
        // The status is fixed text and does not depend on the entry.
        findViewById<AppCompatTextView>(ViewIds.statusText).text =
            "交易成功"
        findViewById<AppCompatTextView>(ViewIds.payTypeText).text =
            balanceItem?.payTypeName
        findViewById<AppCompatTextView>(ViewIds.remarkText).text =
            balanceItem?.remark
        findViewById<AppCompatTextView>(ViewIds.createUserText).text =
            balanceItem?.createUserName
        findViewById<AppCompatTextView>(ViewIds.orderCodeText).text =
            balanceItem?.orderCode
    }

    override fun getLoadSirView(): View? {
        return null
    }

    override fun onRetry2() {

    }
}
