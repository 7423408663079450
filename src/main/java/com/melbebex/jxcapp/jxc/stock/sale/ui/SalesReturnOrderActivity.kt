/*
 * Shows a paged list of sales return orders and opens an order's detail page when one is tapped.
 * Orders are loaded through the presenter either with the stored filter fields or with a scanned
 * code. The refresh layout drives paging: refresh resets pageNum to 1 and clears scanCode, and
 * load-more raises pageNum and repeats whichever query is active. The scan button starts the
 * scanner with request 66 once camera permission is held. The filter button sends the current
 * filter to a filter screen with request 19, whose result replaces the stored fields and triggers
 * a refresh.
 */
package com.melbebex.jxcapp.jxc.stock.sale.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.appcompat.widget.ActionMenuView
import androidx.recyclerview.widget.LinearLayoutManager

import com.melbebex.android.jxc.R
import com.melbebex.jxc.library.base.BaseActivity
import com.melbebex.jxcapp.jxc.bean.sales.SalesAllOrderFilter
import com.melbebex.jxcapp.jxc.bean.sales.SalesReturnOrderListInfo
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import com.melbebex.jxcapp.jxc.main.ScanningActivity
import com.melbebex.jxcapp.jxc.stock.sale.adapter.SalesReturnOrderListAdapter
import com.melbebex.jxcapp.jxc.stock.sale.contract.SalesReturnOrderView
import com.melbebex.jxcapp.jxc.stock.sale.presenter.SalesReturnOrderPresenter
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

import kotlinx.android.synthetic.main.activity_sales_return_order.*

import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

/**
 * @Description: 退货单列表页面
 */
class SalesReturnOrderActivity : BaseActivity<SalesReturnOrderPresenter>(), SalesReturnOrderView,
    EasyPermissions.PermissionCallbacks {

    /**
     * Set from the scanner result. While it is non-null, load-more pages through searchOrders
     * instead of loadOrders, and onRefresh sets it back to null.
     */
    private var scanCode: String? = null
    /**
     * Read once from the "order_id" extra and sent as orderOriginId only when non-empty. The
     * filter screen never changes it.
     */
    private var orderOriginId: String? = null

    //适配器
    private lateinit var mAdapter: SalesReturnOrderListAdapter

    // 每页记录数
    private val pageSize = 15

    //页码
    private var pageNum = 1

    // 开始日期
    private var startDate = ""

    // 结束日期
    private var endDate = ""

    // 开单员
    private var cashierId = ""

    // 支付方式
    private var payTypeId = ""

    // 支付方式
    private var payTypeName = ""

    // 开单员
    private var sellerName = ""

    //状态 (0正常 1作废)
    private var status: String = "0"

    //关键字检索
    private var keyWords = ""

    //会员搜索信息
    private var vipInfo = ""


    // 会员ID
    private var memberId = ""


    override fun createPresenter(): SalesReturnOrderPresenter {
        return SalesReturnOrderPresenter(this)
    }

    override fun getContentView(): View? {
        return refresh_layout
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_sales_return_order
    }

    override fun initTitleBar() {
        super.initTitleBar()
        // If titleBarGroup or the menu view is missing, the ?. chain leaves the title bar without
        // the scan and filter buttons.
        val menuView = titleBarGroup?.findViewById<ActionMenuView>(R.id.right_menu_view)
        val inflater = menuInflater
        inflater.inflate(
            R.menu.menu_tool_bar_right_image_2,
            menuView?.menu
        )
        val view1 = menuView?.findViewById<ImageView>(R.id.right_image_view1)
        val view2 = menuView?.findViewById<ImageView>(R.id.right_image_view2)
        view1?.setImageResource(R.mipmap.title_scan)
        view2?.setImageResource(R.mipmap.title_filter)

        view1?.clickWithTrigger {
            // 扫一扫进入页面
            if (EasyPermissions.hasPermissions(this@SalesReturnOrderActivity, Manifest.permission.CAMERA)) {
                // Request code 66 is matched in onActivityResult and reused in
                // onPermissionsGranted.
                startActivityForResult<ScanningActivity>(66)
            } else {
                // The result comes back through onRequestPermissionsResult, which hands it to
                // EasyPermissions to call onPermissionsGranted or onPermissionsDenied.
                EasyPermissions.requestPermissions(
                    this@SalesReturnOrderActivity,
                    getString(R.string.scanning_need_camera_permission),
                    321,
                    Manifest.permission.CAMERA
                )
            }
        }

        // 筛选条件
        view2?.clickWithTrigger {
            // Status codes become labels for the filter screen, and onActivityResult maps them
            // back. For example "" becomes "全部", and an unchanged "全部" returns as "".
            val filter = SalesAllOrderFilter(
                keyWords = keyWords,
                vipInfo = vipInfo,
                startDate = startDate,
                endDate = endDate,
                payTypeName = payTypeName,
                payTypeId = payTypeId,
                sellerId = cashierId,
                sellerName = sellerName,
                status = when (status) {
                    "0" -> "正常"
                    "1" -> "作废"
                    else -> "全部"
                }
            )
            // The result is read in onActivityResult under request code 19 from the "filter"
            // extra.
            startActivityForResult<SalesAllOrderFilterActivity>(
                19, "filter_from" to "return_order", "filter" to filter
            )
        }
    }

    override fun initListeners() {
    }

    override fun initData(savedInstanceState: Bundle?) {
        titleView?.text = getString(R.string.sales_return_order)
        // A missing extra becomes "", so loadOrders leaves memberId out of the query.
        memberId = intent.getStringExtra("memberId") ?: ""
        orderOriginId = intent.getStringExtra("order_id")
        initView()
        // This triggers onRefresh, which loads page 1. It must follow initView, because the
        // listener is set there.
        refresh_layout.autoRefresh()
    }

    private fun initView() {
        order_recycler.layoutManager = LinearLayoutManager(this)
        // A tapped order's id is passed to the detail page and may be null if the order is null.
        mAdapter = SalesReturnOrderListAdapter(this) { order ->
            startActivity<SalesReturnOrderDetailActivity>(
                "sales_return_order_code" to order?.id
            )
        }
        order_recycler.adapter = mAdapter
        // 刷新
        refresh_layout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // pageNum goes up before the request. showError lowers it again on failure, so the
                // next load-more asks for the same page.
                ++pageNum
                // searchOrders returns Unit, which is non-null, so the elvis branch runs only when
                // scanCode is null.
                scanCode?.let { searchOrders(it) } ?: loadOrders()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // 刷新
                scanCode = null
                pageNum = 1
                loadOrders()
            }
        })
    }

    private fun loadOrders() {
        // Only non-empty fields are sent, and payTypeId goes out as accountId and vipInfo as
        // preciseKey. Choosing "全部" in the filter leaves status as "", so no status key is sent.
        val params = mutableMapOf<String, Any>()
        params["pageSize"] = pageSize
        params["pageNum"] = pageNum
        if (startDate.isNotEmpty()) params["startDate"] = startDate
        if (endDate.isNotEmpty()) params["endDate"] = endDate
        if (cashierId.isNotEmpty()) params["cashierId"] = cashierId
        if (payTypeId.isNotEmpty()) params["accountId"] = payTypeId
        // status starts as "0", so the first load lists only normal orders.
        if (status.isNotEmpty()) params["status"] = status
        if (keyWords.isNotEmpty()) params["keyWords"] = keyWords
        if (vipInfo.isNotEmpty()) params["preciseKey"] = vipInfo
        if (!orderOriginId.isNullOrEmpty()) params["orderOriginId"] = orderOriginId!!
        if (memberId.isNotEmpty()) params["memberId"] = memberId
        // false marks a filter query, so an empty first page never opens the scan not-found
        // dialog.
        mPresenter?.getOrderList(params, false)
    }

    /**
     * 扫码及筛选回调
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // pageNum is reset so the scan result is treated as a first page. If the result has no
        // "scan_code" extra, scanCode becomes null and nothing is loaded.
        if (requestCode == 66 && resultCode == Activity.RESULT_OK) {
            scanCode = data?.getStringExtra("scan_code")
            pageNum = 1
            scanCode?.let {
                searchOrders(it)
            }
        } else if (19 == requestCode && resultCode == Activity.RESULT_OK) {
            // A missing filter resets every field to "", including status, which gives a query
            // without filters or status.
            val filter: SalesAllOrderFilter? = data?.getParcelableExtra("filter")
            keyWords = filter?.keyWords ?: ""
            vipInfo = filter?.vipInfo ?: ""
            startDate = filter?.startDate ?: ""
            endDate = filter?.endDate ?: ""
            payTypeId = filter?.payTypeId ?: ""
            payTypeName = filter?.payTypeName ?: ""
            cashierId = filter?.sellerId ?: ""
            sellerName = filter?.sellerName ?: ""
            // Any label other than "作废" or "正常" maps to "", so no status is sent.
            status = if (filter?.status == "作废") "1" else if (filter?.status == "正常") "0" else ""
            // Refreshing runs onRefresh, which also drops any active scan.
            refresh_layout.autoRefresh()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarding is required for EasyPermissions to call the granted and denied callbacks
        // below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        // requestCode is not checked, so any grant reported here opens the scanner.
        startActivityForResult<ScanningActivity>(66)
    }

    /**
     * 权限拒绝回调
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        // Shown on every denial, offering to open the app settings.
        AppSettingsDialog.Builder(this).apply {
            setTitle(getString(R.string.tips))
            setPositiveButton(getString(R.string.define))
            setNegativeButton(getString(R.string.cancel))
            setRationale(getString(R.string.scanning_camera_permission_refused))
            build().show()
        }
    }

    /**
     * 扫码验证
     */
    private fun searchOrders(vipInfo: String) {
        // A scan starts at page 1 so showOrders and showError treat its result as a first page;
        // load-more asks for its later pages. It sends only the scanned code as keyWords and
        // ignores the stored filters.
        val params = mutableMapOf<String, Any>()
        params["pageSize"] = pageSize
        params["pageNum"] = pageNum
        params["keyWords"] = vipInfo
        // true makes an empty first page show the not-found dialog for the scanned code.
        mPresenter?.getOrderList(params, true)
    }

    override fun showOrders(orderListInfo: SalesReturnOrderListInfo?, isScanning: Boolean) {
        val orders = orderListInfo?.records
        // The success state is shown first, and an empty first page replaces it with the empty
        // state from the convertor.
        mLoadService?.showSuccess()

        // An empty first page shows convertor state 0. An empty later page ends load-more with no
        // more data.
        if (orders == null || orders.isEmpty()) {
            if (pageNum == 1) {
                refresh_layout.finishRefresh()
                mLoadService?.showWithConvertor(0)
                if (isScanning) showScanNoData()
            } else {
                refresh_layout.finishLoadMoreWithNoMoreData()
            }
        } else {
            // Passes true only for page 1, which tells the adapter whether this is a first page.
            mAdapter.updateData(orders, pageNum == 1)
            // Both are finished because either a refresh or a load-more may have started this
            // request.
            refresh_layout.finishLoadMore()
            refresh_layout.finishRefresh()
        }
    }

    override fun showError(errorMsg: String, errorCode: Int, isScanning: Boolean) {
        if (pageNum == 1) {
            refresh_layout.finishRefresh()
            // The error code chooses the state the convertor shows.
            mLoadService?.showWithConvertor(errorCode)
            if (isScanning) showScanNoData()
        } else {
            // Undoes the increment from onLoadMore so the failed page can be requested again.
            --pageNum
            refresh_layout.finishLoadMore(false)
        }
    }

    private fun showScanNoData() {
        alert {
            title = getString(R.string.tips)
            // The dialog names the scanned code that returned no orders.
            message = "未找到【$scanCode】相关的订单信息。"
            isCancelable = false
            positiveButton(getString(R.string.define)) {
                it.dismiss()
                mLoadService?.showSuccess()
                // The refresh clears scanCode and reloads the filtered list from page 1.
                refresh_layout.autoRefresh()
            }
        }.show()
    }

}
