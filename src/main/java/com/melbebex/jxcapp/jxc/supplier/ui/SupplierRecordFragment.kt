/*
 * Shows one supplier's purchase statistics and opens Flutter screens for that supplier's orders,
 * returns and latest order. onCreate reads the supplier id and name that newInstance stored, and
 * onResume asks the presenter to load records for that id. The presenter answers through
 * onRecordsLoaded or showErrorState, which switch the LoadService between states. On success,
 * showRecords fills the text views, attaches permission-checked click handlers, and then calls
 * initEngines to cache the three engines those handlers open by id; onDestroy destroys them.
 */
package com.melbebex.jxcapp.jxc.supplier.ui

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import app.main.core.module.supplier.contract.SupplierRecordView
import app.main.core.module.supplier.presenter.SupplierRecordPresenter
import com.melbebex.android.jxc.R
import com.melbebex.jxc.library.base.BaseFragment
import com.melbebex.jxcapp.jxc.bean.supplier.PurchaseRecords
import com.melbebex.jxcapp.jxc.common.clickCheckServiceExpiresAndPermission
import com.melbebex.jxcapp.jxc.common.createLoadService
import com.melbebex.jxcapp.jxc.common.handleCheckFailure
import com.kingja.loadsir.core.LoadService
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.embedding.engine.dart.DartExecutor

class SupplierRecordFragment : BaseFragment<SupplierRecordPresenter>(), SupplierRecordView {

    companion object {
        /**
         * The argument keys "args_0" and "args_1" must match the keys read back in onCreate.
         */
        fun newInstance(supplierId: String, supplierShortName: String): SupplierRecordFragment {
            return SupplierRecordFragment().apply {
                arguments = Bundle().apply {
                    putString("args_0", supplierId)
                    putString("args_1", supplierShortName)
                }
            }
        }
    }

    /**
     * Assigned in initLoadService, so that must have run before showErrorState or onRecordsLoaded
     * touch it.
     */
    lateinit var loadService: LoadService<Any>

    override fun getLayoutId() = R.layout.fragment_supplier_record

    override fun initListener() {
    }

    override fun getCustomView(): View? = null

    override fun initLoadService(savedInstanceState: Bundle?) {
        loadService = createLoadService(rootView.findViewById<LinearLayout>(R.id.content_layout))
    }

    /**
     * The "-1" fallback still parses in onResume's toLong when no id argument was given.
     */
    var supplierId = "-1"
    var supplierShortName = ""
    var detailEngine: FlutterEngine? = null
    var orderEngine: FlutterEngine? = null
    var returnEngine: FlutterEngine? = null


    fun showRecords(records: PurchaseRecords) {
        // Missing counts show "0", while the purchase cycle falls back to "0.00".
        requireView().findViewById<AppCompatTextView>(R.id.supplier_record_cancel_count).text =
                records.returnOrderCount ?: "0"
        requireView().findViewById<AppCompatTextView>(R.id.supplier_record_cancel_amount).text =
                if (records.returnOrderAmount.isNullOrEmpty()) "0.00" else records.returnOrderAmount
        requireView().findViewById<AppCompatTextView>(R.id.supplier_record_cancel_goods_count).text =
                records.returnGoodsCount ?: "0"
        requireView().findViewById<AppCompatTextView>(R.id.supplier_record_purchase_lifecycle).text =
                records.purchaseCycle ?: "0.00"
        requireView().findViewById<AppCompatTextView>(R.id.date_text).text =
                records.lastOrderTime ?: ""

        requireView().findViewById<LinearLayout>(R.id.date_layout).clickCheckServiceExpiresAndPermission({
            // Opens the detail screen only when both the last order time and id are non-empty;
            // otherwise the toast is shown.
            if (records.lastOrderTime?.isNotEmpty() == true && records.lastOrderId?.isNotEmpty() == true) {
                // withCachedEngine looks up the id cached by initEngines, which runs at the end of
                // this method before any click can fire.
                startActivity(
                        FlutterActivity.withCachedEngine("purchaseOrderDetail").build(context!!)
                )
            } else {
                activity?.let { Toast.makeText(it, "无交易记录", Toast.LENGTH_SHORT).show() }
            }
        }, onCheckFailed = {
            handleCheckFailure(activity!!)
        }, permission = "查看采购单")

        requireView().findViewById<AppCompatTextView>(R.id.supplier_record_purchase_history).clickCheckServiceExpiresAndPermission({
            startActivity(
                    FlutterActivity.withCachedEngine("purchaseOrder").build(context!!)
            )
        }, onCheckFailed = {
            handleCheckFailure(activity!!)
        }, permission = "查看采购单")


        requireView().findViewById<AppCompatTextView>(R.id.supplier_record_cancel_detail).clickCheckServiceExpiresAndPermission({
            startActivity(
                    FlutterActivity.withCachedEngine("purchaseOrderReturn").build(context!!)
            )
        }, onCheckFailed = {
            handleCheckFailure(activity!!)
        }, permission = "查看采购退货单")

        // Runs after the handlers are set, each time records load.
        initEngines(records)
    }

    // Starts the Flutter engines and caches them under the ids opened by the click handlers
    fun initEngines(records: PurchaseRecords) {
        detailEngine = FlutterEngine(context!!)
        // The detail route carries the latest order id, while the other two routes carry the
        // supplier id and name.
        detailEngine?.navigationChannel?.setInitialRoute("purchaseOrderDetail?id=${records.lastOrderId}")
        detailEngine?.dartExecutor?.executeDartEntrypoint(
                DartExecutor.DartEntrypoint.createDefault()
        )
        // Putting under an existing key replaces the engine cached there.
        FlutterEngineCache.getInstance().put("purchaseOrderDetail", detailEngine)

        orderEngine = FlutterEngine(context!!)
        // For example, supplierId "42" and name "Acme" give "purchaseOrder?id=42&name=Acme".
        orderEngine?.navigationChannel?.setInitialRoute("purchaseOrder?id=$supplierId&name=$supplierShortName")
        orderEngine?.dartExecutor?.executeDartEntrypoint(
                DartExecutor.DartEntrypoint.createDefault()
        )
        FlutterEngineCache.getInstance().put("purchaseOrder", orderEngine)

        returnEngine = FlutterEngine(context!!)
        returnEngine?.navigationChannel?.setInitialRoute("purchaseOrderReturn?id=$supplierId&name=$supplierShortName")
        returnEngine?.dartExecutor?.executeDartEntrypoint(
                DartExecutor.DartEntrypoint.createDefault()
        )
        FlutterEngineCache.getInstance().put("purchaseOrderReturn", returnEngine)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read here so both values are set before onResume uses supplierId.
        supplierId = arguments?.getString("args_0") ?: "-1"
        supplierShortName = arguments?.getString("args_1") ?: ""
    }

    override fun onDestroy() {
        super.onDestroy()
        // Safe calls are needed because the engines stay null until records have loaded once.
        detailEngine?.destroy()
        orderEngine?.destroy()
        returnEngine?.destroy()
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, so returning from a Flutter screen refreshes the figures;
        // supplierId must be an integer string, because toLong throws otherwise.
        presenter?.getPurchaseRecords(supplierId.toLong())
    }

    override fun createPresenter() = SupplierRecordPresenter(this)

    override fun showErrorState(errorMsg: String?, errorState: Int) {
        // errorState is passed straight to the LoadService convertor.
        loadService.showWithConvertor(errorState)
    }

    override fun onRecordsLoaded(purchaseRecords: PurchaseRecords?) {
        when (purchaseRecords) {
            null -> {
                // A null result is sent to the convertor as state 0.
                loadService.showWithConvertor(0)
            }
            else -> {
                // Switches to the content layout before filling it.
                loadService.showSuccess()
                showRecords(purchaseRecords)
            }
        }
    }

}
