/*
 * Shows a member's purchase and return figures and opens Flutter pages for that member's sales
 * orders, return orders and last order detail. Each resume asks the presenter for the record named
 * by the activity's "id" extra. The result arrives in showConsumeHis, which sets the load state,
 * fills the text views and may build Flutter engines. Each engine is started on a route carrying
 * the record id and name, or the order id. It is stored in FlutterEngineCache under the key that a
 * click handler later passes to FlutterActivity.withCachedEngine.
 */
package com.melbebex.jxcapp.jxc.vip.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.Toast
import app.core.module.mvp.vip.contract.VipConsumeRecordPresenter
import app.core.module.mvp.vip.contract.VipConsumeRecordView
import app.core.module.mvp.vip.presenter.VipConsumeRecordPresenterImpl
import com.melbebex.android.jxc.R
import com.melbebex.jxc.library.base.BaseFragment
import com.melbebex.jxcapp.jxc.bean.vip.balance.VipConsumeHis
import com.melbebex.jxcapp.jxc.common.clickCheckServiceExpiresAndPermission
import com.melbebex.jxcapp.jxc.common.initLoadService
import com.melbebex.jxcapp.jxc.common.showServiceExpiresDialog
import com.kingja.loadsir.core.LoadService
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.embedding.engine.dart.DartExecutor
import kotlinx.android.synthetic.main.fragment_vip_consume_record.view.*

class VipConsumeRecordFragment : BaseFragment<VipConsumeRecordPresenter>(), VipConsumeRecordView {

    // Assigned in initData over content_layout; showStatus and showConsumeHis both use it, so
    // neither may run before initData.
    lateinit var mLoadService: LoadService<Any>

    // Holds the last record given to bindRecord. A null result leaves it as it was, so the date
    // click and the detail route keep the earlier order id.
    private var consumeHis: VipConsumeHis? = null

    // When this is null, loadData asks the presenter for nothing.
    private var recordId: String? = null

    private var recordName: String? = null

    private var detailEngine: FlutterEngine? = null

    private var orderEngine: FlutterEngine? = null

    private var returnOrderEngine: FlutterEngine? = null

    // Starts true so the first result always builds the engines. initFlutterEngines clears it only
    // once the record holds an order id.
    private var shouldStartEngines: Boolean = true

    @SuppressLint("SetTextI18n")
    private fun bindRecord(record: VipConsumeHis) {
        consumeHis = record
        val view = rootView
        view.buy_goods_num_text.text = record.purchasedSpuQty.toString()
        view.return_goods_num_text.text = record.refundSpuQty.toString()
        view.balance_cycle_text.text = record.averageConsumptionPeriod.toString()
        view.return_order_num_text.text = record.refundCount.toString()
        view.return_money_total_text.text = record.refundAmount.toString()
        view.date_text.text = record.lastTransactionTime
    }

    private fun initView() {
        val view = rootView
        // The cached detail engine opens only when the bound record has an order id. That engine
        // is built in the same showConsumeHis call that first binds such a record, so its key is
        // already cached.
        view.date_layout.clickCheckServiceExpiresAndPermission(viewId = "查看销售单", block = {
            val orderId = consumeHis?.orderId
            if (orderId.isNullOrEmpty()) {
                activity?.let { Toast.makeText(it, "没有交易记录", Toast.LENGTH_SHORT).show() }
            } else {
                startActivity(FlutterActivity.withCachedEngine("salesOrderDetail").build(view.context!!))
            }
        }, failBlock = {
            showServiceExpiresDialog(activity!!)
        })

        // Opens the engine cached under "salesOrderPage", which is put there when the first result
        // reaches showConsumeHis.
        view.balance_detail_text.clickCheckServiceExpiresAndPermission(viewId = "查看销售单", block = {
            startActivity(FlutterActivity.withCachedEngine("salesOrderPage").build(view.context!!))
        }, failBlock = {
            showServiceExpiresDialog(activity!!)
        }
        )

        view.return_detail_text.clickCheckServiceExpiresAndPermission(viewId = "查看销售退货单", block = {
            startActivity(FlutterActivity.withCachedEngine("salesReturnOrderPage").build(view.context!!))
        }, failBlock = {
            showServiceExpiresDialog(activity!!)
        }
        )
    }

    private fun loadData() {
        recordId?.let { presenter?.loadConsumeHis(it) }
    }

    // Starts and caches the Flutter engines behind the order, return order and order detail pages.
    private fun initFlutterEngines() {
        // Stays set until a record with an order id is loaded, so later results rebuild the detail
        // engine until then. The order and return engines are built once.
        shouldStartEngines = consumeHis?.orderId.isNullOrEmpty()
        // Each run builds a fresh detail engine, so the previous one is destroyed before its cache
        // key is rebound.
        detailEngine?.destroy()
        if (orderEngine == null) {
            orderEngine = FlutterEngine(context!!)
            // The route is set before executeDartEntrypoint. For example, id "42" and name "Ann"
            // give "salesOrderPage?id=42&name=Ann".
            orderEngine?.navigationChannel?.setInitialRoute("salesOrderPage?id=$recordId&name=$recordName")
            orderEngine?.dartExecutor?.executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault())
            FlutterEngineCache.getInstance().put("salesOrderPage", orderEngine)

            returnOrderEngine = FlutterEngine(context!!)
            returnOrderEngine?.navigationChannel?.setInitialRoute("salesReturnOrderPage?id=$recordId&name=$recordName")
            returnOrderEngine?.dartExecutor?.executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault())
            FlutterEngineCache.getInstance().put("salesReturnOrderPage", returnOrderEngine)
        }

        detailEngine = FlutterEngine(context!!)
        // For example, order id "A1" gives the route "salesOrderDetail?id=A1".
        detailEngine?.navigationChannel?.setInitialRoute("salesOrderDetail?id=${consumeHis?.orderId}")
        detailEngine?.dartExecutor?.executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault())
        FlutterEngineCache.getInstance().put("salesOrderDetail", detailEngine)


    }

    override fun onDestroy() {
        super.onDestroy()
        // The fragment created all three engines, so it destroys them here.
        detailEngine?.destroy()
        orderEngine?.destroy()
        returnOrderEngine?.destroy()
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume refreshes the figures after the user comes back from a Flutter
        // page.
        loadData()
    }

    override fun showStatus(type: String?, status: Int) {
        mLoadService.showWithConvertor(status)
    }

    override fun getLayoutId(): Int = R.layout.fragment_vip_consume_record

    override fun initListener() {
    }

    override fun initData(savedInstanceState: Bundle?) {
        mLoadService = initLoadService(rootView.content_layout)
        // Both values come from the hosting activity's intent; a missing extra leaves the field
        // null.
        recordId = activity?.intent?.getStringExtra("id")
        recordName = activity?.intent?.getStringExtra("name")
        initView()
    }

    override fun createPresenter(): VipConsumeRecordPresenterImpl = VipConsumeRecordPresenterImpl(this)

    override fun getLoadingView(): View? = null

    override fun showConsumeHis(consumeHis: VipConsumeHis?) {
        if (consumeHis == null) {
            // A null record shows load state 0. The bound figures and consumeHis stay as they
            // were, so engines may still be built from an earlier record.
            mLoadService.showWithConvertor(0)
        } else {
            mLoadService.showSuccess()
            bindRecord(consumeHis)
        }
        // Once a record with an order id has been loaded, the engines are kept, so their routes
        // keep that load's id, name and order id; later resumes refresh only the figures.
        if (shouldStartEngines) {
            initFlutterEngines()
        }
    }
}
