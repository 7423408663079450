/*
 * Shows a supplier's purchase summary, namely the purchase cycle, the last order time and the
 * return counts and amount, and links to three Flutter screens. onCreate reads the supplier id and
 * short name from the arguments, and each onResume asks the presenter for the records.
 * onRecordsLoaded either shows the empty state or binds the values. Binding sets click handlers
 * that check service expiry and permission before opening a FlutterActivity on a cached engine. It
 * then creates the three engines under the cache ids those handlers use. The engines are also kept
 * in fields so onDestroy can destroy them.
 */
package com.melbebex.android.jxc.supplier.ui

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import base.BaseFragment
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.supplier.PurchaseRecords
import com.melbebex.android.jxc.common.clickCheckServiceExpiresAndPermission
import com.melbebex.android.jxc.common.showServiceExpiredDialog as handleCheckFailure
import com.melbebex.android.jxc.common.fragmentLoadSir
import com.kingja.loadsir.core.LoadService
import contract.supplier.PurchaseRecordsView
import res.ViewIds
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.embedding.engine.dart.DartExecutor.DartEntrypoint
import presenter.supplier.PurchaseRecordsPresenter

class SupplierRecordFragment : BaseFragment<PurchaseRecordsPresenter>(), PurchaseRecordsView {

    override fun createPresenter(): PurchaseRecordsPresenter = PurchaseRecordsPresenter(this)

    private lateinit var mLoadService: LoadService<Any>

    /**
     * One engine per Flutter screen, each started on its own initial route and registered in
     * FlutterEngineCache under the id passed to withCachedEngine.
     */
    private var purchaseOrderDetailEngine: FlutterEngine? = null
    private var purchaseOrderEngine: FlutterEngine? = null
    private var purchaseOrderReturnEngine: FlutterEngine? = null

    private var supplierId: String = "-1"

    /**
     * Sent as the name query parameter of the purchase order and return routes; empty when no
     * argument is given.
     */
    private var supplierShortName: String = ""

    companion object {

        fun newInstance(supplierId: String, supplierShortName: String) =
            SupplierRecordFragment().apply {
                arguments = Bundle().apply {
                    putString("args_0", supplierId)
                    putString("args_1", supplierShortName)
                }
            }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_supplier_record
    }

    override fun initData(savedInstanceState: Bundle?) {
        // The load-state wrapper covers content_layout, so the empty and error states take the
        // place of the summary.
        val stateRoot: LinearLayout = rootView.findViewById(ViewIds.content_layout)
        mLoadService = fragmentLoadSir(stateRoot)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supplierId = arguments?.getString("args_0") ?: "-1"
        supplierShortName = arguments?.getString("args_1") ?: ""
    }

    override fun onDestroy() {
        super.onDestroy()
        // Engines live as long as the fragment, not its view, so they survive the view being
        // rebuilt.
        purchaseOrderDetailEngine?.destroy()
        purchaseOrderEngine?.destroy()
        purchaseOrderReturnEngine?.destroy()

    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not only the first display; each successful load binds the views
        // again and builds new engines.
        presenter?.loadPurchaseRecords(supplierId.toLong())
    }

    override fun onRecordsLoaded(result: PurchaseRecords?) {
        // A null result shows the empty state; any non-null result is bound, with missing fields
        // given defaults.
        if (result == null) {
            mLoadService.showWithConvertor(0)
        } else {
            mLoadService.showSuccess()
            bindRecords(result)
        }
    }

    override fun onRecordsError(message: String?, code: Int) {
        mLoadService.showWithConvertor(code)
    }

    private fun bindRecords(result: PurchaseRecords) {
        // Null fields get placeholders: "0.00" for the cycle, "" for the time and "0" for the
        // counts.
        ViewIds.supplier_record_purchase_cycle.find<AppCompatTextView>().text = result.purchaseCycle ?: "0.00"
        ViewIds.last_order_time.find<AppCompatTextView>().text = result.lastOrderTime ?: ""
        ViewIds.supplier_record_cancel_goods_count.find<AppCompatTextView>().text = result.returnGoodsCount ?: "0"
        // Unlike the other fields, an empty string here also becomes "0.00", because isNullOrEmpty
        // is used instead of the elvis operator.
        ViewIds.supplier_record_cancel_amount.find<AppCompatTextView>().text =
            if (result.returnOrderAmount.isNullOrEmpty()) "0.00" else result.returnOrderAmount
        ViewIds.supplier_record_cancel_count.find<AppCompatTextView>().text = result.returnOrderCount ?: "0"

        // Opens the detail screen only when both the last order time and the id exist, and shows a
        // short toast otherwise; when the expiry or permission check fails, the permission lambda
        // calls handleCheckFailure.
        ViewIds.date_layout.find<LinearLayout>().clickCheckServiceExpiresAndPermission(block = {
            if (result.lastOrderTime.isNullOrEmpty() || result.lastOrderId.isNullOrEmpty()) {
                activity?.let { Toast.makeText(it, "无交易记录", Toast.LENGTH_SHORT).show() }
            } else {
                // The engine is fetched from the cache by id at click time, so initFlutterEngines
                // must have stored it, as bindRecords does right after setting the handlers.
                startActivity(
                    FlutterActivity
                        .withCachedEngine("purchaseOrderDetail")
                        .build(context!!)
                )
            }
        }, permissionString = "查看采购单", permission = {
            handleCheckFailure(activity!!)
        })

        ViewIds.supplier_record_purchase_history.find<AppCompatTextView>().clickCheckServiceExpiresAndPermission(block = {
            startActivity(
                FlutterActivity
                    .withCachedEngine("purchaseOrder")
                    .build(context!!)
            )
        }, permissionString = "查看采购单", permission = {
            handleCheckFailure(activity!!)
        })


        ViewIds.supplier_record_cancel_detail.find<AppCompatTextView>()
            .clickCheckServiceExpiresAndPermission(block = {
                startActivity(
                    FlutterActivity
                        .withCachedEngine("purchaseOrderReturn")
                        .build(context!!)
                )
            },
                permissionString = "查看采购退货单",
                permission = {
                    handleCheckFailure(activity!!)
                }
            )

        // Runs after the handlers are attached; the engines only need to exist by the time of a
        // click.
        initFlutterEngines(result)
    }

    private fun initFlutterEngines(result: PurchaseRecords) {

        purchaseOrderDetailEngine = FlutterEngine(context!!)
        // Route carries the last order id, e.g. purchaseOrderDetail?id=123; the initial route has
        // to be set before executeDartEntrypoint starts the Dart code, or it is not used.
        purchaseOrderDetailEngine?.navigationChannel?.setInitialRoute("purchaseOrderDetail?id=${result.lastOrderId}")
        purchaseOrderDetailEngine?.dartExecutor?.executeDartEntrypoint(DartEntrypoint.createDefault())
        // Putting a new engine under the same id replaces the one cached by an earlier load.
        FlutterEngineCache.getInstance().put("purchaseOrderDetail", purchaseOrderDetailEngine)

        purchaseOrderEngine = FlutterEngine(context!!)
        // E.g. supplier 42 named ABC gives purchaseOrder?id=42&name=ABC.
        purchaseOrderEngine?.navigationChannel?.setInitialRoute(
            "purchaseOrder?id=$supplierId&name=${supplierShortName}"
        )
        purchaseOrderEngine?.dartExecutor?.executeDartEntrypoint(DartEntrypoint.createDefault())
        FlutterEngineCache.getInstance().put("purchaseOrder", purchaseOrderEngine)


        purchaseOrderReturnEngine = FlutterEngine(context!!)
        // Same id and name as the purchase order route, only on the return screen.
        purchaseOrderReturnEngine?.navigationChannel?.setInitialRoute(
            "purchaseOrderReturn?id=$supplierId&name=$supplierShortName"
        )
        purchaseOrderReturnEngine?.dartExecutor?.executeDartEntrypoint(DartEntrypoint.createDefault())
        FlutterEngineCache.getInstance().put("purchaseOrderReturn", purchaseOrderReturnEngine)
    }

    override fun onRetry() {
    }

    override fun getLoadSirView(): View? = null

    override fun releaseViews() {
        // Cleared entries are looked up again by find once a new view exists.
        viewCache.clear()
    }

    private val viewCache = mutableMapOf<Int, View?>()

    // Looks a view up by id once and caches it until the view is released
    private inline fun <reified T : View> Int.find(): T {
        // getOrPut treats a cached null as missing, so a failed lookup is retried; the cast to T
        // throws if the id belongs to another view type.
        return viewCache.getOrPut(this) {
            view?.findViewById(this)
        } as T
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the cached views so none of the destroyed hierarchy is kept.
        releaseViews()
    }
}
