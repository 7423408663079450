/*
 * Shows a paged list of sales orders and reloads it through the presenter, which answers through
 * showOrderList or showLoadError. The filter fields make up the request body, and pageNum decides
 * whether a result replaces the list or is appended to it. A scan result switches the list to a
 * keyword search marked by isScanSearch, and load-more keeps paging that search until a
 * pull-to-refresh clears it. The filter screen and the detail screen report back through
 * onActivityResult, which then triggers a refresh. When the select_sales_order extra is present,
 * tapping an order opens return goods selection instead of the order details.
 */
package com.melbebex.android.jxc.stock.sale.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.ActionMenuView
import androidx.recyclerview.widget.LinearLayoutManager
import app.jxc.presenter.SalesOrderListPresenter
import app.jxc.base.SalesOrderView
import com.scwang.smart.refresh.layout.api.RefreshLayout
import base.BaseActivity
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.sales.SalesAllOrderFilter
import com.melbebex.android.jxc.bean.sales.SalesOrderListInfo
import com.melbebex.android.jxc.common.requestCameraPermission
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.android.jxc.main.ScanningActivity
import com.melbebex.android.jxc.stock.sale.adapter.SalesOrderListAdapter
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.activity_sales_orders.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast
import permission.PermissionDialog
import permission.PermissionUtils

/**
 * 销售订单列表页
 */
class SalesOrderActivity : BaseActivity<SalesOrderListPresenter>(), SalesOrderView,
    PermissionUtils.PermissionCallbacks{

    /**
     * The presenter gets this activity as its view and sends its results back to showOrderList and
     * showLoadError.
     */
    override fun createPresenter(): SalesOrderListPresenter {
        return SalesOrderListPresenter(this)
    }

    private lateinit var mAdapter: SalesOrderListAdapter

    /**
     * Sent as pageSize in every request, whether it is a filter query or a scan query.
     */
    private val pageSize = 15
    // 页码，默认是第一页
    private var pageNum = 1
    // 不为空时为选择销售订单（退货）
    private var selectSalesOrder : String? = null
    // 扫码得到的条码
    private var scanCode: String? = null
    // 当前列表是否为扫码查询结果
    private var isScanSearch = false

    /**
     * An empty filter field is left out of the request by loadOrders. status starts as "0", so the
     * first load asks only for normal orders, which the filter screen shows as "正常".
     */
    private var startDate = ""
    private var endDate = ""
    private var accountId = ""
    private var payTypeName = ""
    private var status = "0"
    private var salesmanId = ""
    private var sellerName = ""
    private var cashier = ""
    private var cashierName = ""
    private var returnStatus = ""
    private var keyWords = ""
    private var preciseKey = ""

    private var memberId = ""

    /**
     * With the default state and no intent extras, this sends {pageSize=15, pageNum=1,
     * status="0"}. isScan is false, so an empty result shows the empty view but no dialog.
     */
    private fun loadOrders() {
        val bodyMap = mutableMapOf<String, Any>()
        bodyMap["pageSize"] = pageSize
        bodyMap["pageNum"] = pageNum
        if (startDate.isNotEmpty()) bodyMap["startDate"] = startDate
        if (endDate.isNotEmpty()) bodyMap["endDate"] = endDate
        if (accountId.isNotEmpty()) bodyMap["accountId"] = accountId
        if (status.isNotEmpty()) bodyMap["status"] = status
        if (returnStatus.isNotEmpty()) bodyMap["returnStatus"] = returnStatus
        if (salesmanId.isNotEmpty()) bodyMap["salesmanId"] = salesmanId
        if (cashier.isNotEmpty()) bodyMap["cashier"] = cashier
        if (keyWords.isNotEmpty()) bodyMap["keyWords"] = keyWords
        if (preciseKey.isNotEmpty()) bodyMap["preciseKey"] = preciseKey
        if (memberId.isNotEmpty()) bodyMap["memberId"] = memberId
        presenter?.loadSalesOrders(bodyMap, false)
    }

    /**
     * Sends only the keyword and paging, so the other filter fields do not apply to a scan search.
     * resetNoMoreData turns load-more back on if an earlier list had reached its end.
     */
    private fun searchOrders(keyWords: String) {
        // 扫码查询从第一页开始
        pageNum = 1
        isScanSearch = true
        val bodyMap = mutableMapOf<String, Any>()
        bodyMap["pageSize"] = pageSize
        bodyMap["pageNum"] = pageNum
        bodyMap["keyWords"] = keyWords
        refreshLayout.resetNoMoreData()
        presenter?.loadSalesOrders(bodyMap, true)
    }

    private fun initRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(this)
        // 点击跳转订单详情，选择订单时跳转退货选货
        mAdapter = SalesOrderListAdapter(this) { item ->
            selectSalesOrder?.let {
                // Status 1 is a cancelled order, which matches the "作废" to "1" mapping used for
                // the filter.
                if (item?.status == 1) {//订单已作废
                    toast(getString(R.string.this_order_has_cancel_can_not_return))
                } else {//订单未作废
                    // The let branch runs whenever the extra was present at all. Return selection
                    // is started without a result code, so the list is not refreshed on return.
                    startActivity<SalesReturnSelectGoodsByOrderActivity>("order_id" to item?.id)
                }
            } ?: let {
                // Request code 0x14: if details returns RESULT_OK, onActivityResult refreshes the
                // list.
                startActivityForResult<SalesOrderDetailActivity>(0x14, "order_id" to item?.id)
            }
        }
        recyclerView.adapter = mAdapter
        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            //刷新
            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum = 1
                // Pull-to-refresh always leaves scan mode and goes back to the filter query.
                isScanSearch = false
                loadOrders()
            }

            //加载更多
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The page is raised before the request is sent. If a later page fails,
                // showLoadError lowers it again.
                pageNum++
                val code = scanCode
                // Scan results keep paging only while in scan mode with a stored code. Otherwise
                // the next page comes from the filter query.
                if (isScanSearch && code != null) {
                    val bodyMap = mutableMapOf<String, Any>()
                    bodyMap["pageSize"] = pageSize
                    bodyMap["pageNum"] = pageNum
                    bodyMap["keyWords"] = code
                    presenter?.loadSalesOrders(bodyMap, true)
                } else {
                    loadOrders()
                }
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_sales_orders
    }

    override fun initData(bundle: Bundle?) {
        selectSalesOrder = intent.getStringExtra("select_sales_order")
        memberId = intent.getStringExtra("memberId") ?: ""
        keyWords = intent.getStringExtra("keywords") ?: ""
        // The title uses isNullOrEmpty, while the click handler only checks for null.
        if(selectSalesOrder.isNullOrEmpty()){
            titleView?.text = getString(R.string.sales_order)
        }else{
            titleView?.text = getString(R.string.select_sales_order)
        }
        initRecyclerView()
        // autoRefresh runs onRefresh, which loads the first page.
        refreshLayout.autoRefresh()
    }

    override fun initToolbar() {
        super.initToolbar()
        val rightMenuView = toolbar?.findViewById<ActionMenuView>(R.id.right_menu_view)
        menuInflater.inflate(R.menu.menu_tool_bar_right_image_2, rightMenuView?.menu)
        val rightImageView1 = rightMenuView?.findViewById<ImageView>(R.id.right_image_view1)
        val rightImageView2 = rightMenuView?.findViewById<ImageView>(R.id.right_image_view2)
        rightImageView1?.setImageResource(R.mipmap.title_scan)
        rightImageView2?.setImageResource(R.mipmap.title_filter)

        rightImageView1?.clickWithTrigger {
            // With camera permission the scanner opens with code 0x42. Without it, the permission
            // request ends in onPermissionGranted, which opens the same scanner.
            if (PermissionUtils.hasPermissions(this, Manifest.permission.CAMERA)) {
                startActivityForResult<ScanningActivity>(0x42)
            } else {
                requestCameraPermission(this)
            }
        }
        
        rightImageView2?.clickWithTrigger {
            // Turns the stored codes into the labels the filter screen uses. For example, status
            // "" and returnStatus "" both become "全部". onActivityResult maps the labels back to
            // codes.
            val filter = SalesAllOrderFilter(
                keyWords = keyWords,
                vipInfo = preciseKey,
                startDate = startDate,
                endDate = endDate,
                payTypeName = payTypeName,
                payTypeId = accountId,
                sellerId = salesmanId,
                sellerName = sellerName,
                cashierId = cashier,
                cashierName = cashierName,
                status = when (status) {
                    "0" -> "正常"
                    "1" -> "作废"
                    else -> "全部"
                },
                ifReturn = when (returnStatus) {
                    "R" -> "有退货"
                    "P" -> "无退货"
                    else -> "全部"
                }
            )
            // The filter screen comes back with request code 0x13 and a SalesAllOrderFilter in the
            // "filter" extra.
            startActivityForResult<SalesAllOrderFilterActivity>(
                0x13,
                "filter_from" to "order",
                "filter" to filter
            )
        }
    }

    override fun getLoadSirView(): View {
        return refreshLayout
    }

    override fun onRetry2() {

    }

    /**
     * The dialog cannot be cancelled. Confirming restores the content view and refreshes, which
     * also leaves scan mode.
     */
    private fun showNoDataDialog() {
        val tips = getString(R.string.tips)
        val confirm = getString(R.string.define)
        alert {
            title = tips
            message = "未找到【${scanCode}】相关的订单信息。"
            isCancelable = false
            positiveButton(confirm) {
                it.dismiss()
                loadService?.showSuccess()
                refreshLayout.autoRefresh()
            }
        }.show()
    }

    /**
     * An empty first page shows the empty view, plus the not-found dialog for a scan. An empty
     * later page marks the end of the list. Records on page 1 replace the list; records on page 3,
     * for example, are appended.
     */
    override fun showOrderList(salesOrderListInfo: SalesOrderListInfo?, isScan: Boolean) {
        loadService?.showSuccess()
        val records = salesOrderListInfo?.records
        if (records.isNullOrEmpty()) {
            if (pageNum == 1) {
                refreshLayout.finishRefresh()
                loadService?.showWithConvertor(0)
                // 如果是扫码查询，提示没有数据
                if (isScan) showNoDataDialog()
            } else {
                refreshLayout?.finishLoadMoreWithNoMoreData()
            }
        } else {
            mAdapter.refreshData(records, pageNum == 1)
            refreshLayout.apply {
                finishLoadMore()
                finishRefresh()
            }
        }
    }

    override fun showLoadError(message: String, status: Int,  isScan: Boolean) {
        // On page 1 the error status is handed to the load view. On a later page the count is
        // rolled back, so a failed page 3 returns to 2 and the next load-more asks for page 3
        // again.
        if (pageNum == 1)   {
            refreshLayout.finishRefresh()
            loadService?.showWithConvertor(status)
            // 如果是扫码查询，提示没有数据
            if (isScan) showNoDataDialog()
        } else {
            pageNum--
            refreshLayout.finishLoadMore(false)
        }
    }

    // 相机权限检查结果
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // The result is passed on to PermissionUtils, which calls onPermissionGranted or
        // onPermissionDenied on this activity.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes this activity as the callbacks, so the permission result comes back to
        // onPermissionGranted or onPermissionDenied.
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionGranted(requestCode: Int, perms: MutableList<String>) {
        startActivityForResult<ScanningActivity>(0x42)
    }

    override fun onPermissionDenied(requestCode: Int, perms: MutableList<String>) {
        // A denied camera permission only shows an explanation dialog; scanning does not start.
        PermissionDialog.PermissionDialogBuilder(this)
            .setTitle(getString(R.string.tips))
            .setPositiveButton(getString(R.string.define))
            .setNegativeButton(getString(R.string.cancel))
            .setRationale(getString(R.string.scanning_camera_permission_refused))
            .build()
            .show()
    }

    // 活动回调
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The scan_code extra is read for every result, but it is only used for the scan request
        // code.
        val result = data?.getStringExtra("scan_code")
        // 扫码回调
        if ((0x42 == requestCode) && (Activity.RESULT_OK == resultCode)) {
            // A scan returning no code still clears scanCode and starts no search.
            scanCode = result
            result?.let {
                searchOrders(it)
            }
        } else if (0x14 == requestCode && resultCode == Activity.RESULT_OK) {
            refreshLayout.autoRefresh()
        } else if (0x13 == requestCode && resultCode == Activity.RESULT_OK) {
            // If no filter comes back, every field becomes empty. That includes status "", which
            // drops the status filter, unlike the default "0".
            val filter = data?.getParcelableExtra<SalesAllOrderFilter>("filter")

            keyWords = filter?.keyWords.orEmpty()
            preciseKey = filter?.vipInfo.orEmpty()
            startDate = filter?.startDate.orEmpty()
            endDate = filter?.endDate.orEmpty()
            accountId = filter?.payTypeId.orEmpty()
            payTypeName = filter?.payTypeName.orEmpty()

            salesmanId = filter?.sellerId.orEmpty()
            sellerName = filter?.sellerName.orEmpty()

            cashier = filter?.cashierId.orEmpty()
            cashierName = filter?.cashierName.orEmpty()
            // "有退货" maps to "R" and "无退货" maps to "P". "全部" or any other label clears the return
            // filter.
            returnStatus = when (filter?.ifReturn) {
                "有退货" -> "R"
                "无退货" -> "P"
                else -> ""
            }
            status = when (filter?.status) {
                "作废" -> "1"
                "正常" -> "0"
                else -> ""
            }
            // The refresh starts again at page 1 with the new filter fields and leaves scan mode.
            refreshLayout.autoRefresh()
        }
    }
}
