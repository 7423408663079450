/*
 * Shows sales return orders in a paged list with pull-to-refresh and load-more, and opens an
 * order's detail screen on tap. Paging state (pageNum, scanCode) and the filter fields are shared
 * by every request path. A normal refresh goes through loadOrders with the stored filters, while a
 * scanned code sets scanCode and routes the request and later load-more calls through
 * searchOrders. The presenter answers through loadSalesReturnOrdersSuccess or
 * loadSalesReturnOrdersFailed, which use pageNum and the scan flag to choose between the refresh
 * and load-more endings. Scan and filter results come back through onActivityResult with request
 * codes 66 and 19.
 */
package com.melbebex.android.jxc.stock.sale.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.ActionMenuView
import androidx.recyclerview.widget.LinearLayoutManager
import app.jxc.base.SalesReturnListView
import com.scwang.smart.refresh.layout.api.RefreshLayout
import base.BaseActivity
import app.jxc.presenter.SalesReturnListPresenter
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.sales.SalesAllOrderFilter
import com.melbebex.android.jxc.bean.sales.SalesReturnOrder
import com.melbebex.android.jxc.bean.sales.SalesReturnOrderListInfo
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.android.jxc.common.openAppSettings
import com.melbebex.android.jxc.main.ScanningActivity
import com.melbebex.android.jxc.stock.sale.adapter.SalesReturnOrderListAdapter
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.activity_sales_return_order.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import permission.PermissionDialog
import permission.PermissionUtils
import java.util.LinkedHashMap

/**
 * 销售退货单
 */
class SalesReturnOrderActivity : BaseActivity<SalesReturnListPresenter>(),
    SalesReturnListView,
    PermissionUtils.PermissionCallbacks {

    private var originOrderId: String? = null  //销售退货——传入订单号
    private val pageSize = 15
    /**
     * One-based page index shared by refresh, load-more and scan searches; it is reset to 1 before
     * every first-page request and moved back by one when a later page fails.
     */
    private var pageNum = 1

    /**
     * Assigned in initView, which initData calls before the first autoRefresh, so list callbacks
     * always find it set.
     */
    private lateinit var mAdapter: SalesReturnOrderListAdapter

    private var startDate = ""
    private var endDate = ""
    private var cashierId = ""
    private var sellerName = ""
    private var accountId = ""
    private var payTypeName = ""
    /**
     * Defaults to "0", so the first load sends status=0; an empty value leaves status out of the
     * request.
     */
    private var status = "0"
    private var keyWords = ""
    private var preciseKey = ""
    private var memberId = ""

    override fun initData(savedInstanceState: Bundle?) {
        titleView?.text = getString(R.string.sales_return_order)
        // A missing extra becomes an empty string, which loadOrders treats as no member filter.
        memberId = intent.getStringExtra("memberId") ?: ""
        originOrderId = intent.getStringExtra("order_id")
        initView()
        // Starts the refresh animation, and through onRefresh this triggers the first loadOrders
        // with pageNum 1.
        smartRefresh.autoRefresh()
    }

    override fun getLayoutId(): Int = R.layout.activity_sales_return_order

    override fun getLoadSirView(): View = smartRefresh

    /**
     * Non-null only while a scan search is active; onRefresh clears it, so only load-more keeps
     * using it.
     */
    private var scanCode: String? = null //扫码返回的参数

    override fun createPresenter(): SalesReturnListPresenter = SalesReturnListPresenter(this)

    override fun onRetry2() {
    }

    override fun initTitleBar() {
        super.initTitleBar()
        toolbar?.findViewById<ActionMenuView>(R.id.right_menu_view).apply {
            menuInflater.inflate(R.menu.menu_tool_bar_right_image_2, this?.menu)
            val scanningIcon = this?.findViewById<ImageView>(R.id.right_image_view1)
            val filterIcon = this?.findViewById<ImageView>(R.id.right_image_view2)
            scanningIcon?.setImageResource(R.mipmap.title_scan)
            filterIcon?.setImageResource(R.mipmap.title_filter)
            // Opens the scanner only when PermissionUtils reports the camera permission; otherwise
            // it sends the user to the app settings screen instead of asking for the permission
            // here.
            scanningIcon?.clickWithTrigger {
                PermissionUtils.apply {
                    if (hasPermission(
                            this@SalesReturnOrderActivity,
                            android.Manifest.permission.CAMERA
                        )
                    ) {
                        // Request code 66 is the one onActivityResult checks to read "scan_code".
                        startActivityForResult<ScanningActivity>(66)
                    } else {
                        openAppSettings(this@SalesReturnOrderActivity)
                    }
                }
            }

            filterIcon?.clickWithTrigger {

                // The filter screen works with a status label, so the stored code is turned into
                // its label here, and onActivityResult maps it back; any code other than "0" or
                // "1", including the empty "all" value, becomes the third label.
                val statusText = when (status) {
                    "0" -> "正常"
                    "1" -> "作废"
                    else -> "全部"
                }
                // The first eight arguments are positional, so their order must match
                // SalesAllOrderFilter's constructor.
                val filterBean = SalesAllOrderFilter(
                    keyWords,
                    preciseKey,
                    startDate,
                    endDate,
                    payTypeName,
                    accountId,
                    cashierId,
                    sellerName,
                    status = statusText
                )

                // Request code 19 is matched in onActivityResult to read the returned "filter"
                // extra.
                startActivityForResult<SalesAllOrderFilterActivity>(
                    19,
                    "filter_from" to "return_order",
                    "filter" to filterBean
                )
            }
        }
    }

    /**
     * A scan search sends only paging and the scanned code. Filters, memberId and originOrderId
     * are left out. The true flag marks it as a scan, so an empty or failed first page opens the
     * not-found dialog. keyWords itself is not changed, so a later refresh goes through loadOrders
     * with the stored filters, while load-more asks the scan search for its next page.
     */
    private fun searchOrders(key: String) {
        val hashMap = LinkedHashMap<String, Any>().apply {
            put("pageSize", pageSize)
            put("pageNum", pageNum)
            put("keyWords", key)
        }
        presenter?.loadSalesReturnOrders(hashMap, true)
    }


    /**
     * 初始化RecyclerView & SmartRefreshLayout
     */
    private fun initView() {
        recyclerView.layoutManager = LinearLayoutManager(this)
        mAdapter =
            SalesReturnOrderListAdapter(this, itemClick = {
                val orderId = it?.id
                startActivity<SalesReturnOrderDetailActivity>("sales_return_order_code" to orderId)
            })
        recyclerView.adapter = mAdapter

        smartRefresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The page is advanced before the request, and a failed load-more undoes this in
                // loadSalesReturnOrdersFailed.
                ++pageNum
                // While a scan is active, the next page continues the scan search; otherwise it
                // uses the stored filters.
                scanCode?.let { searchOrders(it) } ?: loadOrders()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Clearing scanCode here makes any refresh leave scan mode and return to the
                // filtered list.
                scanCode = null
                pageNum = 1
                loadOrders()
            }
        })
    }

    private fun loadOrders() {
        val hashMap = LinkedHashMap<String, Any>().apply {
            put("pageSize", pageSize)
            put("pageNum", pageNum)
            if (startDate.isNotEmpty()) {
                put("startDate", startDate)
            }
            if (endDate.isNotEmpty()) {
                put("endDate", endDate)
            }
            if (cashierId.isNotEmpty()) {
                put("cashierId", cashierId)
            }
            if (accountId.isNotEmpty()) {
                put("accountId", accountId)
            }
            if (status.isNotEmpty()) {
                put("status", status)
            }
            if (keyWords.isNotEmpty()) {
                put("keyWords", keyWords)
            }
            if (preciseKey.isNotEmpty()) {
                put("preciseKey", preciseKey)
            }
            // Sent only when the screen was opened with an "order_id" extra that is not empty.
            if (originOrderId.isNullOrEmpty().not()) {
                put("orderOriginId", originOrderId!!)
            }
            if (memberId.isNotEmpty()) {
                put("memberId", memberId)
            }
        }
        presenter?.loadSalesReturnOrders(hashMap, false)
    }

    override fun loadSalesReturnOrdersFailed(msg: String?, errorCode: Int, isFromScanning: Boolean) {
        // On the first page, the error replaces the content; on later pages only the load-more
        // indicator fails.
        if (pageNum == 1) {
            smartRefresh.finishRefresh()
            loadService?.showWithConvertor(errorCode)
            if (isFromScanning) {
                showScanNoData()
            }
        } else {
            // Moving the index back makes the next load-more ask for the same page again: for
            // example, a failed page 3 resets pageNum to 2, and the following load-more requests 3
            // again.
            --pageNum
            smartRefresh.finishLoadMore(false)
        }
    }

    private fun showScanNoData() {
        alert {
            title = getString(R.string.tips)
            // The message includes the code that was scanned, read from scanCode at the moment the
            // dialog is built.
            message = "未找到【${scanCode}】相关的订单信息。"
            // The dialog can only be closed with its button, so the return to the normal list
            // below always runs.
            isCancelable = false
            positiveButton(getString(R.string.define)) {
                it.dismiss()
                loadService?.showSuccess()
                // The refresh clears scanCode through onRefresh and reloads page 1 with the stored
                // filters.
                smartRefresh.autoRefresh()
            }
        }.show()
    }

    override fun loadSalesReturnOrdersSuccess(records: SalesReturnOrderListInfo?, isFromScanning: Boolean) {
        val orders = records?.records
        // Content is shown first, and an empty first page then switches to the empty state through
        // showWithConvertor(0).
        loadService?.showSuccess()
        if (orders.isNullOrEmpty()) {
            if (pageNum == 1) {
                smartRefresh.finishRefresh()
                loadService?.showWithConvertor(0)
                if (isFromScanning) {
                    showScanNoData()
                }
            } else {
                // An empty later page means the list is complete, so load-more is turned off
                // instead of reported as failed.
                smartRefresh.finishLoadMoreWithNoMoreData()
            }
        } else {
            // The second argument is true only for page 1, telling the adapter whether the rows
            // start a new list.
            mAdapter.setOrders(orders, pageNum == 1)
            // Both endings are called because a non-empty page can answer either a refresh or a
            // load-more.
            smartRefresh.finishLoadMore()
            smartRefresh.finishRefresh()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 66 && resultCode == Activity.RESULT_OK) {
            scanCode = data?.getStringExtra("scan_code")
            // A new scan always starts from the first page; a null code leaves the list unchanged.
            pageNum = 1
            scanCode?.let {
                searchOrders(it)
            }
        } else if (19 == requestCode && resultCode == Activity.RESULT_OK) {
            val filter = data?.getParcelableExtra<SalesAllOrderFilter>("filter")
            keyWords = filter?.keyWords ?: ""
            preciseKey = filter?.vipInfo ?: ""
            startDate = filter?.startDate ?: ""
            endDate = filter?.endDate ?: ""
            payTypeName = filter?.payTypeName ?: ""
            // The filter's payTypeId and sellerId fill accountId and cashierId, which are the
            // names loadOrders sends.
            accountId = filter?.payTypeId ?: ""
            cashierId = filter?.sellerId ?: ""
            sellerName = filter?.sellerName ?: ""
            // Turns the label back into a status code: for example, the label built from "1"
            // returns "1", and the third label gives an empty status, so loadOrders sends no
            // status.
            status = when(filter?.status) {
                "正常" -> "0"
                "作废" -> "1"
                else -> ""
            }
            // The refresh resets pageNum and scanCode before loading with the new filters.
            smartRefresh.autoRefresh()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 将请求结果转发设置到 PermissionUtils 中处理
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * Shows a rationale dialog with confirm and cancel buttons when the camera permission is
     * refused.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        PermissionDialog.PermissionDialogBuilder(this)
            .setTitle(getString(R.string.tips))
            .setPositiveButton(getString(R.string.define))
            .setNegativeButton(getString(R.string.cancel))
            .setRationale(getString(R.string.scanning_camera_permission_refused))
            .build().show()
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        // Opens the scanner with the same request code 66 as the click path, so the result goes
        // through the same branch of onActivityResult.
        startActivityForResult<ScanningActivity>(66)
    }

}
