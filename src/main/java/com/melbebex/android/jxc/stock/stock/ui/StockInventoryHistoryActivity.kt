/*
 * Shows a paged list of inventory history orders from a presenter, with pull-to-refresh and
 * load-more requesting the pages. Two query paths share the same paging state: loadOrders sends
 * the values chosen on the filter screen, and searchOrders sends a scanned code with empty dates.
 * scanCode decides which path load-more continues, and a plain refresh clears it, which returns
 * the list to the filter query. The presenter callbacks showOrders and showOrdersError end the
 * refresh or load-more animation and use pageNum to tell a first page from a later one.
 */
package com.melbebex.android.jxc.stock.stock.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.ActionMenuView
import androidx.recyclerview.widget.LinearLayoutManager
import base.BaseActivity
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.filter.InventoryHistoryFilter
import com.melbebex.android.jxc.bean.stock.InventoryOrder
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.android.jxc.common.requestCameraPermission
import com.melbebex.android.jxc.main.ScanningActivity
import com.melbebex.android.jxc.stock.stock.adapter.InventoryHistoryAdapter
import kotlinx.android.synthetic.main.activity_stock_inventory_his.*
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import app.inventory.mvp.InventoryOrderView
import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import permission.PermissionDialog
import permission.PermissionUtils
import app.inventory.presenter.InventoryOrderPresenter
import com.scwang.smart.refresh.layout.api.RefreshLayout

class StockInventoryHistoryActivity : BaseActivity<InventoryOrderPresenter>(), InventoryOrderView, PermissionUtils.PermissionCallbacks {

    private var startDate = ""
    private var endDate = ""
    /**
     * pageNum starts at 1. It goes up before a load-more request and goes back down in
     * showOrdersError if that later page fails, so the next attempt asks for the same page.
     */
    private var pageNum = 1
    /**
     * position is passed to and from the filter screen unchanged; -1 is the default when no filter
     * result supplies one.
     */
    private var position = -1
    //扫码结果
    private var scanCode: String? = null
    private val pageSize = 15
    private lateinit var mHisAdapter: InventoryHistoryAdapter

    /**
     * 用户id
     */
    private var userId: String = ""

    /**
     * 用户名称
     */
    private var userName: String = ""

    /**
     * 关键词
     */
    private var keyWords: String = ""

    override fun getLayoutId() = R.layout.activity_stock_inventory_his


    override fun onRetry2() {

    }

    override fun initData(bundle: Bundle?) {
        title_view?.text = getString(R.string.inventory_history)
        initRecyclerView()
        // autoRefresh fires onRefresh in the listener that initRecyclerView installs, which is why
        // initRecyclerView has to run first.
        inventoryHistorySmartRefreshLayout.autoRefresh()

    }

    override fun initToolbar() {
        super.initToolbar()
        val rightMenuView = toolBar?.findViewById<ActionMenuView>(R.id.right_menu_view)
        menuInflater.inflate(R.menu.menu_tool_bar_right_image_2, rightMenuView?.menu)
        val scanView = rightMenuView?.findViewById<ImageView>(R.id.right_image_view1)
        val filterView = rightMenuView?.findViewById<ImageView>(R.id.right_image_view2)
        scanView?.setImageResource(R.mipmap.title_scan)
        filterView?.setImageResource(R.mipmap.title_filter)

        // Request code 66 is matched in onActivityResult. Without camera permission the request
        // goes through requestCameraPermission, and once permission is granted,
        // onPermissionsGranted opens the scanner with the same code.
        scanView?.clickWithTrigger {
            if (PermissionUtils.hasPermission(this, Manifest.permission.CAMERA)) {
                startActivityForResult<ScanningActivity>(66)
            } else {
                requestCameraPermission(this)
            }
        }

        filterView?.clickWithTrigger {
            // The current filter state is sent under "filter" with request code 19, so the filter
            // screen opens with the values already in use.
            val filter = InventoryHistoryFilter(userId, userName, keyWords, startDate, endDate, position)
            startActivityForResult<StockInventoryHistoryFilterActivity>(19, "filter" to filter)
        }

    }

    override fun getLoadSirView(): View = inventoryHistorySmartRefreshLayout

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // If the parcel is missing, every field resets to its default (empty strings, position
        // -1), so the refresh that follows runs an unfiltered query.
        if (requestCode == 19 && resultCode == Activity.RESULT_OK) {
            val filter = data?.getParcelableExtra<InventoryHistoryFilter>("filter")
            keyWords = filter?.keyWords ?: ""
            userId = filter?.userId ?: ""
            startDate = filter?.startDate ?: ""
            endDate = filter?.endDate ?: ""
            userName = filter?.userName ?: ""
            position = filter?.position ?: -1
            inventoryHistorySmartRefreshLayout.autoRefresh()
        } else if (66 == requestCode && Activity.RESULT_OK == resultCode) {
            // The scan result calls searchOrders directly instead of autoRefresh, because
            // onRefresh would clear scanCode.
            scanCode = data?.getStringExtra("scan_code")
            pageNum = 1
            searchOrders(scanCode)

        }
    }

    /**
     * 查询订单
     */
    private fun searchOrders(keywords: String?) {
        // This turns load-more back on in case an earlier query switched it off with
        // finishLoadMoreWithNoMoreData.
        inventoryHistorySmartRefreshLayout.resetNoMoreData()
        // Scan lookups request the current page with empty dates, so the filter's date range is
        // ignored here while userId still applies. The true flag marks this as a scan search,
        // which allows the not-found dialog.
        val map = mutableMapOf<String, Any?>()
        map["pageNum"] = pageNum
        map["pageSize"] = pageSize
        map["startDate"] = ""
        map["endDate"] = ""
        map["userId"] = userId
        map["keywords"] = keywords
        presenter?.loadInventoryOrders(map, true)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        startActivityForResult<ScanningActivity>(66)
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        PermissionDialog.PermissionDialogBuilder(this)
                .setTitle(getString(R.string.tips))
                .setPositiveButton(getString(R.string.define))
                .setNegativeButton(getString(R.string.cancel))
                .setMessage(getString(R.string.scanning_camera_permission_refused))
                .build()
                .show()
    }

    override fun createPresenter(): InventoryOrderPresenter = InventoryOrderPresenter(this)

    /**
     * 初始化RecyclerView and SmartRefreshLayout
     */
    private fun initRecyclerView() {
        //SmartRefreshLayout
        inventoryHistorySmartRefreshLayout
                .setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                    // Clearing scanCode here is how scan mode ends. Every pull-to-refresh,
                    // including the one after the not-found dialog, goes back to the filter query
                    // from page 1.
                    override fun onRefresh(refreshLayout: RefreshLayout) {
                        scanCode = null
                        pageNum = 1
                        loadOrders()
                    }

                    override fun onLoadMore(refreshLayout: RefreshLayout) {
                        // For example, after page 1 has loaded, scrolling to the end requests page
                        // 2 with the same query. If page 2 comes back empty, showOrders marks
                        // load-more as having no more data.
                        pageNum++
                        if (scanCode != null) {
                            searchOrders(scanCode)
                        } else {
                            loadOrders()
                        }

                    }

                })
        //RecyclerView
        inventoryHistoryRecyclerView.layoutManager = LinearLayoutManager(this)
        mHisAdapter =
                InventoryHistoryAdapter(this, itemClick = { order ->
                    startActivity<StockInventoryHisDetailActivity>("inventory_order_code" to order?.id)
                })
        inventoryHistoryRecyclerView.adapter = mHisAdapter
    }

    private fun showNoDataDialog() {
        alert {
            title = getString(R.string.tips)
            message = "未找到【" + scanCode + "】相关的订单信息。"
            isCancelable = false
            positiveButton(getString(R.string.define)) {
                it.dismiss()
                loadService?.showSuccess()
                // Closing the dialog restores the content view and refreshes, which clears
                // scanCode and reloads the filtered list.
                inventoryHistorySmartRefreshLayout.autoRefresh()
            }
        }.show()
    }

    override fun showOrders(list: List<InventoryOrder>?, showNoData: Boolean) {
        loadService?.showSuccess()
        // An empty first page shows the convertor view for code 0 and, for scan searches only, the
        // not-found dialog. An empty later page only marks the end of the data.
        if (list.isNullOrEmpty()) {
            if (pageNum == 1) {
                loadService?.showWithConvertor(0)
                inventoryHistorySmartRefreshLayout.finishRefresh()
                if(showNoData){
                    showNoDataDialog()
                }
            } else {
                inventoryHistorySmartRefreshLayout.finishLoadMoreWithNoMoreData()
            }
        } else {
            // The second argument is true only for page 1.
            mHisAdapter.setData(list.toMutableList(), pageNum == 1)
            // Both finish calls run because the same callback handles both refresh and load-more
            // results.
            inventoryHistorySmartRefreshLayout.finishLoadMore()
            inventoryHistorySmartRefreshLayout.finishRefresh()
        }
    }

    override fun showOrdersError(message: String, errorCode: Int, showNoData: Boolean) {
        loadService?.showSuccess()
        if (pageNum == 1) {
            // When the first page fails, the error code picks the convertor view. A scan search
            // still shows the not-found dialog, even though the cause was an error.
            loadService?.showWithConvertor(errorCode)
            inventoryHistorySmartRefreshLayout.finishRefresh()
            if(showNoData){
                showNoDataDialog()
            }
        } else {
            // Rolling pageNum back keeps it equal to the last page that loaded, and
            // finishLoadMore(false) ends the load-more as failed.
            pageNum--
            inventoryHistorySmartRefreshLayout.finishLoadMore(false)
        }
    }

    /**
     * 加载订单
     */
    private fun loadOrders() {
        val map = mutableMapOf<String, Any?>()
        map["pageNum"] = pageNum
        map["pageSize"] = pageSize
        // Unlike searchOrders, this path sends the filter dates and keywords. The false flag keeps
        // showOrders and showOrdersError from opening the not-found dialog.
        map["startDate"] = startDate
        map["endDate"] = endDate
        map["userId"] = userId
        map["keywords"] = keyWords
        presenter?.loadInventoryOrders(map, false)
    }
}
