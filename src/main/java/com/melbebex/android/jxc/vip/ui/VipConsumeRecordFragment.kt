/*
 * Shows a member's consumption statistics for the order id and name taken from the host activity's
 * intent, and opens Flutter pages for that member's sale orders, sale returns and latest order
 * detail. initData sets up the load-state wrapper and reads the intent, and each onResume asks the
 * presenter for the record. The presenter calls back into onDataLoaded or showError, and
 * onDataLoaded binds the numbers and then prepares cached Flutter engines. The click handlers open
 * FlutterActivity by cache key, and only initFlutterEngines fills those keys, after a load has
 * finished.
 */
package com.melbebex.android.jxc.vip.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.vip.balance.VipConsumeHis
import com.melbebex.android.jxc.common.clickCheckServiceExpiresAndPermission
import com.melbebex.android.jxc.common.registerLoadSir
import com.melbebex.android.jxc.common.showNoPermissionDialog
import com.kingja.loadsir.core.LoadService
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.embedding.engine.dart.DartExecutor
import com.melbebex.android.jxc.vip.contract.VipConsumePresenter
import com.melbebex.android.jxc.vip.contract.VipConsumeView
import com.melbebex.android.jxc.vip.presenter.VipConsumePresenterImpl
import base.BaseFragment

@Suppress("DEPRECATION")
class VipConsumeRecordFragment : BaseFragment<VipConsumePresenter>(), VipConsumeView {

    /**
     * The presenter gets this fragment as its view, and its results come back through onDataLoaded
     * and showError.
     */
    override fun createPresenter() = VipConsumePresenterImpl(this)

    /**
     * Set in initData, so onDataLoaded and showError must not run before initData.
     */
    private lateinit var mLoadService: LoadService<Any>

    //消费记录详情
    private var consumeHis: VipConsumeHis? = null
    /**
     * If the intent has no "id", fetchRecord sends no request, so no statistics are shown and no
     * engines are built.
     */
    private var orderId: String? = null
    private var orderName: String? = null

    /**
     * Starts true so the first load builds engines, and stays true until a loaded record carries
     * an order id.
     */
    private var isUpdateData: Boolean = true


    override fun getLayoutId(): Int = R.layout.fragment_vip_consume_record

    override fun initData(savedInstanceState: Bundle?) {
        // Only content_layout is wrapped, so the loading, empty and error states replace that part
        // and leave the rest of the layout visible.
        mLoadService = getRootView().findViewById<LinearLayout>(R.id.content_layout).registerLoadSir()
        orderId = activity?.intent?.getStringExtra("id")
        orderName = activity?.intent?.getStringExtra("name")
        initView()
    }

    private fun initView() {
        getRootView().apply {
            findViewById<LinearLayout>(R.id.date_layout).clickCheckServiceExpiresAndPermission(
                {
                    // consumeHis is still null before the first successful load, so this case also
                    // shows the toast.
                    if (consumeHis?.orderId.isNullOrEmpty()) {
                        Toast.makeText(activity ?: return@clickCheckServiceExpiresAndPermission, "没有交易记录", Toast.LENGTH_SHORT)
                            .show()
                    } else {
                        // Reached only when the record has an order id, which is set in bindRecord
                        // just before initFlutterEngines caches this key.
                        startActivity(
                            FlutterActivity.withCachedEngine("salesOrderDetail").build(
                                context!!
                            )
                        )
                    }
                },
                permissionString = "查看销售单",
                permission = {
                    showNoPermissionDialog(activity!!)
                }
            )

            findViewById<AppCompatTextView>(R.id.balance_detail_text).clickCheckServiceExpiresAndPermission(
                {
                    // The cache key matches the one in initFlutterEngines, whose route carries the
                    // intent's id and name.
                    startActivity(FlutterActivity.withCachedEngine("salesOrderPage").build(context!!))
                },
                permissionString = "查看销售单",
                permission = {
                    showNoPermissionDialog(activity!!)
                }
            )

            findViewById<AppCompatTextView>(R.id.return_detail_text).clickCheckServiceExpiresAndPermission(
                {
                    startActivity(
                        FlutterActivity.withCachedEngine("salesReturnOrderPage")
                            .build(context!!)
                    )
                },
                permissionString = "查看销售退货单",
                permission = {
                    showNoPermissionDialog(activity!!)
                }
            )

        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads every time the fragment resumes, for example on return from a Flutter page, so
        // the statistics are refreshed.
        fetchRecord()
    }

    private fun fetchRecord() {
        // Nothing is requested when orderId is null or no presenter is attached.
        orderId?.let { presenter?.loadConsumeHis(it) }
    }

    override fun onRetry() {
    }

    override fun getLoadSirView(): View? = null

    @SuppressLint("SetTextI18n")
    private fun bindRecord(response: VipConsumeHis) {
        // Stored so the detail click and initFlutterEngines read the order id of the latest
        // record.
        consumeHis = response
        getRootView().apply {
            findViewById<AppCompatTextView>(R.id.product_num_tv).text = response.purchasedSpuQty.toString()
            findViewById<AppCompatTextView>(R.id.return_product_num_tv).text = response.refundSpuQty.toString()
            findViewById<AppCompatTextView>(R.id.consume_cycle_tv).text = response.averageConsumptionPeriod.toString()
            findViewById<AppCompatTextView>(R.id.nums_of_refund_tv).text = response.refundCount.toString()
            findViewById<AppCompatTextView>(R.id.refund_amount_tv).text = response.refundAmount.toString()
            findViewById<AppCompatTextView>(R.id.last_time_tv).text = response.lastTransactionTime
        }
    }

    /**
     * 消费记录统计
     */
    override fun onDataLoaded(data: VipConsumeHis?) {
        if (data == null) {
            // Null data shows the convertor state for code 0, and bindRecord is skipped, so
            // consumeHis keeps any earlier record.
            mLoadService.showWithConvertor(0)
        } else {
            mLoadService.showSuccess()
            bindRecord(data)
        }

        // Checked for both null and non-null data, so an empty result still builds the order and
        // return engines on the first load.
        if (isUpdateData) {
            initFlutterEngines()
        }
    }

    override fun showError(err: String?, code: Int) {
        // The error code selects which load-state page the convertor shows.
        mLoadService.showWithConvertor(code)
    }

    private var detailEngine: FlutterEngine? = null
    private var orderEngine: FlutterEngine? = null
    private var returnEngine: FlutterEngine? = null

    private fun initFlutterEngines() {
        // The flag stays set until a record with an order id is loaded, so loads from onResume
        // rebuild the detail engine until then; later loads reuse it, and its route keeps that
        // record. The order and return engines are built once, on the first load.
        isUpdateData = consumeHis?.orderId.isNullOrEmpty()
        // The old detail engine is destroyed before the new one takes its place under the same
        // cache key.
        detailEngine?.destroy()

        if (orderEngine == null) {
            orderEngine = FlutterEngine(context!!)
            // The route passes the id and name as query parameters, for example id 12 and name A
            // give "salesOrderPage?id=12&name=A".
            orderEngine?.navigationChannel?.setInitialRoute("salesOrderPage?id=$orderId&name=$orderName")
            orderEngine?.dartExecutor?.executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault())
            FlutterEngineCache.getInstance().put("salesOrderPage", orderEngine)

            returnEngine = FlutterEngine(context!!)
            returnEngine?.navigationChannel?.setInitialRoute("salesReturnOrderPage?id=$orderId&name=$orderName")
            returnEngine?.dartExecutor?.executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault())
            FlutterEngineCache.getInstance().put("salesReturnOrderPage", returnEngine)
        }

        detailEngine = FlutterEngine(context!!)
        // The detail route uses the record's order id, not the intent's id.
        detailEngine?.navigationChannel?.setInitialRoute("salesOrderDetail?id=${consumeHis?.orderId}")
        detailEngine?.dartExecutor?.executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault())
        FlutterEngineCache.getInstance().put("salesOrderDetail", detailEngine)
    }

    override fun onDestroy() {
        super.onDestroy()
        // All three engines are destroyed here, when the fragment itself is destroyed.
        detailEngine?.destroy()
        orderEngine?.destroy()
        returnEngine?.destroy()
    }
}
