/*
 * Shows one stored-value card balance change taken from the launching Intent and lets the user
 * open the linked sales or sales-return order in Flutter. initView reads the item, fills the views
 * and then starts two Flutter engines. Each engine's initial route carries the item's orderId, and
 * each is registered in FlutterEngineCache under a fixed key. The order row's click handler later
 * opens a FlutterActivity bound to one of those keys, so the engines must be cached before that
 * click. onDestroy drops the cache entries this instance still owns and destroys both engines.
 */
package com.melbebex.jxcapp.jxc.vip.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.ActionMenuView
import com.melbebex.android.jxc.R
import com.melbebex.jxc.library.base.BaseActivity
import com.melbebex.jxc.module.vip.contract.VipFundsDetailPresenter
import com.melbebex.jxc.module.vip.contract.VipFundsDetailView
import com.melbebex.jxc.module.vip.presenter.VipFundsDetailPresenterImpl
import com.melbebex.jxcapp.FlutterBridgeActivity
import com.melbebex.jxcapp.jxc.bean.vip.balance.BalanceItem
import com.melbebex.jxcapp.jxc.common.clickCheckServiceExpiresAndPermission
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import com.melbebex.jxcapp.jxc.common.showNoPermissionDialog
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.embedding.engine.dart.DartExecutor
import kotlinx.android.synthetic.main.activity_vip_funds_detail.*

/**
 * VIP储值卡 余额明细
 */
class VipFundsDetailActivity : BaseActivity<VipFundsDetailPresenter>(), VipFundsDetailView {

    // Engine for the sales-return detail route; it is created in initFlutterEngines and released
    // in onDestroy.
    private var salesReturnFlutterEngine: FlutterEngine? = null
    private var flutterEngine: FlutterEngine? = null
    // Read once from the "item" extra. When the extra is absent it is null, every bound text
    // becomes null, and the order row is shown.
    private var balanceItem: BalanceItem? = null

    override fun createPresenter(): VipFundsDetailPresenterImpl {
        return VipFundsDetailPresenterImpl(this)
    }

    override fun initView(savedInstanceState: Bundle?) {
        titleView()?.text = "明细详情"

        balanceItem = intent.getParcelableExtra("item")
        updateDetailViews()
        initFlutterEngines()

        // transTypeId picks the label and the target. T101 or T10101 opens the sales-order engine,
        // and T102, T10201 or T103 opens the return engine. Any other code gets the return label,
        // but clicking it starts nothing.
        order_layout.clickCheckServiceExpiresAndPermission(
            text = if (balanceItem?.transTypeId == "T101" || balanceItem?.transTypeId == "T10101") "查看销售单" else "查看销售退货单",
            onPermissionGranted = {
                when (balanceItem?.transTypeId) {
                    "T101", "T10101" -> startActivity(
                        FlutterActivity.withCachedEngine("salesOrderDetail1").build(this)
                    )
                    "T102", "T10201", "T103" -> startActivity(
                        FlutterActivity.withCachedEngine("salesReturnOrderDetail").build(this)
                    )
                }
            },
            onPermissionDenied = {
                showNoPermissionDialog(this)
            },
            time = 1000L
        )
    }

    @SuppressLint("SetTextI18n")
    private fun updateDetailViews() {
        // Only MT301 and MT302 show the VIP row; every other type, including a null item, shows
        // the linked-order row.
        if (balanceItem?.transTypeId == "MT301" || balanceItem?.transTypeId == "MT302") {
            vip_layout.visibility = View.VISIBLE
            order_layout.visibility = View.GONE
        } else {
            vip_layout.visibility = View.GONE
            order_layout.visibility = View.VISIBLE
        }
        // directType "2" is shown as a decrease and "1" as an increase, so a fee of 50 becomes
        // "-50" or "+50". Any other value leaves the type and amount texts as the layout set them.
        when (balanceItem?.directType) {
            "2" -> {
                change_type_text.text = balanceItem?.transTypeName
                change_money_text.text = "-${balanceItem?.fee}"
            }
            "1" -> {
                change_type_text.text = balanceItem?.transTypeName
                change_money_text.text = "+${balanceItem?.fee}"
            }
            else -> {
            }
        }
        order_text.text = balanceItem?.flowId
        date_text.text = balanceItem?.createTime
        // Fixed text, not read from the item.
        state_text.text = "交易成功"
        account_name_text.text = balanceItem?.payTypeName
        remarks_text.text = balanceItem?.remark
        person_text.text = balanceItem?.createUserName
        linked_order_text.text = balanceItem?.orderCode

    }

    private fun initFlutterEngines() {

        // Both engines are built on every start, whatever the transaction type. With a null
        // orderId, the template gives a route ending in "id=null".
        flutterEngine = FlutterEngine(this)
        flutterEngine?.navigationChannel?.setInitialRoute("salesOrderDetail?id=${balanceItem?.orderId}")
        flutterEngine?.dartExecutor?.executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault())
        //使用唯一ID，缓存该FlutterEngine
        FlutterEngineCache.getInstance().put("salesOrderDetail1", flutterEngine)


        salesReturnFlutterEngine = FlutterEngine(this)
        salesReturnFlutterEngine?.navigationChannel?.setInitialRoute("salesReturnOrderDetail?id=${balanceItem?.orderId}")
        salesReturnFlutterEngine?.dartExecutor?.executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault())

        FlutterEngineCache.getInstance().put("salesReturnOrderDetail", salesReturnFlutterEngine)


    }


    override fun initTitleBar() {
        super.initTitleBar()
        val rightMenuView = toolbarContainer()?.findViewById<ActionMenuView>(R.id.right_menu_view)
        menuInflater.inflate(R.menu.menu_tool_bar_right_text, rightMenuView?.menu)
        val tvRight = rightMenuView?.findViewById<TextView>(R.id.right_text_view)
        tvRight?.text = "返回首页"
        // Opens FlutterBridgeActivity at the root route "/".
        tvRight?.clickWithTrigger {
            val intent = Intent(this, FlutterBridgeActivity::class.java)
            intent.action = Intent.ACTION_RUN
            intent.putExtra("route", "/")
            startActivity(intent)
        }
    }

    override fun layoutId() = R.layout.activity_vip_funds_detail

    override fun onDestroy() {
        // Both engines are released before super.onDestroy, and the fields are then cleared so
        // this activity no longer holds them.
        releaseEngine("salesOrderDetail1", flutterEngine)
        releaseEngine("salesReturnOrderDetail", salesReturnFlutterEngine)
        flutterEngine = null
        salesReturnFlutterEngine = null
        super.onDestroy()
    }

    private fun releaseEngine(key: String, engine: FlutterEngine?) {
        if (engine == null) return
        val cache = FlutterEngineCache.getInstance()
        // The identity check leaves the key alone if another instance has since cached its own
        // engine there. This engine is destroyed either way.
        if (cache.get(key) === engine) cache.remove(key)
        engine.destroy()
    }

    override fun initListener() {
    }

    override fun getEmptyView(): View? = null
}
