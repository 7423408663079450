/*
 * Shows a paged list of purchase orders, refreshed and extended through a pull-to-refresh layout,
 * and opens an order's detail or, in selection mode, its return selection. Filter state lives in
 * the activity's fields: the filter screen edits it, and loadOrders turns it into request
 * parameters for the presenter. A scanned code starts a separate search, and scanKeyword keeps
 * later pages on that search until the next refresh. The presenter answers through
 * showPurchaseOrders or showPurchaseOrderError, which both read the shared pageNum. Camera access
 * is checked before scanning, with the permission callbacks finishing or refusing the request.
 */
package com.melbebex.android.jxc.stock.purchase.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.widget.ActionMenuView
import androidx.recyclerview.widget.LinearLayoutManager

import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.purchase.PurchaseAllOrderFilter
import com.melbebex.android.jxc.bean.purchase.order.PurchaseOrderInfo
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.android.jxc.common.requestCameraPermission
import com.melbebex.android.jxc.main.ScanningActivity
import com.melbebex.android.jxc.stock.purchase.adapter.PurchaseOrderAdapter
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

import base.BaseActivity

import contract.purchase.PurchaseOrderView

import kotlinx.android.synthetic.main.activity_purchase_orders.*

import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

import presenter.purchase.PurchaseOrderListPresenter

import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

/**
 * 进货管理采购订单列表
 */
class PurchaseOrderActivity : BaseActivity<PurchaseOrderListPresenter>(), PurchaseOrderView, EasyPermissions.PermissionCallbacks {
    /**
     * Last code returned by the scanner, quoted in the no-result alert.
     */
    private var scanCode: String? = null
    /**
     * Non-null while the list holds scan results, so load-more repeats the scan query instead of
     * the filtered one; onRefresh clears it.
     */
    private var scanKeyword: String? = null
    private lateinit var mOrderAdapter: PurchaseOrderAdapter
    private val pageSize = 15
    /**
     * One-based page index. Refresh and scan reset it to 1, load-more raises it, and a failed
     * load-more lowers it again.
     */
    private var pageNum = 1

    /**
     * Empty until the filter screen returns dates; sent as-is in every filtered request.
     */
    private var startDate = ""
    private var endDate = ""

    //供货商id
    private var supplierId = "-1"

    //供货商名称
    private var supplierShortName = ""

    //付款方式id
    private var payTypeId = ""

    //付款方式name
    private var payTypeName = ""

    //是否有退货
    private var returnStatus = ""

    //状态
    private var status = "0"

    //关键字搜索
    private var keyWords = ""

    //是否选择采购单作为其他单据参数
    private var selectPurchaseOrder: String? = null

    override fun createPresenter() = PurchaseOrderListPresenter(this)

    override fun initData(savedInstanceState: Bundle?) {

        keyWords = intent.getStringExtra("keywords") ?: ""
        supplierId = intent.getStringExtra("supplier_id") ?: "-1"
        supplierShortName = intent.getStringExtra("supplier_short_name") ?: ""

        // Any non-null extra switches the screen into selection mode, which changes the title and
        // what a tapped row opens.
        selectPurchaseOrder = intent.getStringExtra("select_purchase_order")

        if (selectPurchaseOrder != null) {
            titleView?.text = getString(R.string.select_purchase_order)
        } else {
            titleView?.text = getString(R.string.purchase_order)
        }

        initRecyclerView()
        // autoRefresh fires onRefresh, so the first page loads through the same path as a
        // pull-down.
        smart_layout.autoRefresh()
    }

    override fun initToolbar() {
        super.initToolbar()

        val rightScanImage = toolbar?.findViewById<ActionMenuView>(R.id.right_menu_view)
        menuInflater.inflate(R.menu.menu_tool_bar_right_image_2, rightScanImage?.menu)

        val rightScanImageView1 = rightScanImage?.findViewById<ImageView>(R.id.right_image_view1)
        val rightScanImageView2 = rightScanImage?.findViewById<ImageView>(R.id.right_image_view2)

        rightScanImageView1?.setImageResource(R.mipmap.title_scan)
        rightScanImageView2?.setImageResource(R.mipmap.title_filter)

        //右侧第一个按钮点击 扫描单号
        rightScanImageView1?.clickWithTrigger {
            // Scanning starts at once only if the camera permission is already granted; otherwise
            // onPermissionsGranted starts it after the request.
            if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
                startActivityForResult<ScanningActivity>(REQUEST_SCAN)
            } else {
                requestCameraPermission(this)
            }
        }

        //右侧第二个按钮点击 筛选采购单
        rightScanImageView2?.clickWithTrigger {
            // The status code is turned into the label the filter screen uses, and
            // onActivityResult maps the label back; "0" maps to the normal-order label, for
            // example.
            val orderStatus = when (status) {
                "0" -> "正常"
                "1" -> "作废"
                else -> "全部"
            }
            val ifReturn = when (returnStatus) {
                "R" -> "有退货"
                "P" -> "无退货"
                else -> "全部"
            }
            // The current filters are handed over, so the filter screen opens with today's choices
            // filled in.
            val filter = PurchaseAllOrderFilter(keyWords, startDate, endDate, payTypeName, payTypeId, supplierId, supplierShortName, orderStatus, ifReturn)
            startActivityForResult<PurchaseAllOrderFilterActivity>(REQUEST_FILTER, "filter_from" to "order", "filter" to filter)
        }
    }

    /**
     * 加载采购单列表
     */
    private fun loadOrders() {
        // Builds the filtered query from the fields. Supplier is sent only when it is not "-1",
        // and return status only when it is set; every other filter is sent even when empty.
        val params = mutableMapOf<String, Any>()
        params["pageSize"] = pageSize
        params["pageNum"] = pageNum

        if (supplierId != "-1") {
            params["supplierId"] = supplierId
        }
        params["startDate"] = startDate
        params["endDate"] = endDate
        params["accountId"] = payTypeId
        params["status"] = status
        params["keyWords"] = keyWords
        if (returnStatus.isNotEmpty()) {
            params["returnStatus"] = returnStatus
        }

        // false marks a non-scan request, so an empty first page shows no scan alert.
        presenter?.loadPurchaseOrderList(params,false)
    }

    /**
     * 关键字搜索采购
     */
    private fun searchOrders(code: String) {
        pageNum = 1
        scanKeyword = code

        // Only paging and the scanned code are sent, so the current filters do not apply to a scan
        // search or to its further pages.
        val params = mutableMapOf<String, Any>()
        params["pageSize"] = pageSize
        params["pageNum"] = pageNum
        params["keyWords"] = code

        // Clears the no-more-data state, which an earlier end of list may have left set, so the
        // scan results can page again.
        smart_layout.resetNoMoreData()
        presenter?.loadPurchaseOrderList(params,true)
    }

    /**
     * init RecyclerView & SmartRefreshLayout
     */
    private fun initRecyclerView() {
        rv_order.layoutManager = LinearLayoutManager(this)
        //所有采购单
        mOrderAdapter = PurchaseOrderAdapter(this) {
            // In selection mode a voided order (status 1) cannot be chosen and only shows a toast;
            // other orders open return selection.
            if (selectPurchaseOrder != null) {
                if (it?.status == 1) {
                    val toast = Toast.makeText(this, getString(R.string.this_order_has_cancel_can_not_return), Toast.LENGTH_SHORT)
                    toast.show()
                } else {
                    startActivity<SelectPurchaseReturnOrderActivity>("order_id" to it?.id)
                }
            } else {
                startActivity<PurchaseOrderDetailActivity>("order_id" to it?.id)
            }
        }
        rv_order.adapter = mOrderAdapter

        smart_layout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // A refresh always starts again from page 1 with the filters and leaves any scan
                // search.
                pageNum = 1
                scanKeyword = null
                loadOrders()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The page is raised before the request; if the request fails,
                // showPurchaseOrderError lowers it again.
                pageNum++
                val scanKey = scanKeyword
                if (scanKey != null) {
                    presenter?.loadPurchaseOrderList(mutableMapOf<String, Any>("pageSize" to pageSize, "pageNum" to pageNum, "keyWords" to scanKey), true)
                } else {
                    loadOrders()
                }
            }

        })
    }

    /**
     * Scrolling to the top first keeps the new first page in view once refresh replaces the list.
     */
    private fun resetList() {
        rv_order.scrollToPosition(0)
        smart_layout.autoRefresh()
    }

    /**
     * isFromScan is the flag given to the presenter call, so the no-result alert shows only for a
     * scan search.
     */
    override fun showPurchaseOrders(serviceData: PurchaseOrderInfo?, isFromScan: Boolean) {
        val purchaseOrders = serviceData?.records

        loadService?.showSuccess()

        // With no records, page 1 means the whole query is empty, and a later page means the end
        // of the list.
        if (purchaseOrders == null || purchaseOrders.isEmpty()) {
            if (pageNum == 1) {
                smart_layout.finishRefresh()
                // 0 is passed as the code to pick the empty-state view, while the error path
                // passes the server's code.
                loadService?.showWithConvertor(0)

                if (isFromScan)
                    showScanNoData()
            } else {
                smart_layout.finishLoadMoreWithNoMoreData()
            }
        } else {
            // On page 1 the adapter replaces its items; on later pages it appends them.
            mOrderAdapter.updateItems(purchaseOrders, pageNum == 1)
            smart_layout.finishRefresh()
            smart_layout.finishLoadMore()
        }
    }

    override fun showPurchaseOrderError(msg: String?, responseCoder: Int) {
        if (pageNum == 1) {
            smart_layout.finishRefresh()
            loadService?.showWithConvertor(responseCoder)
        } else {
            // Rolls back the page raised by onLoadMore: if loading page 3 fails, pageNum returns
            // to 2 and the next load-more asks for page 3 again.
            pageNum--
            smart_layout.finishLoadMore(false)
        }
    }

    /**
     * 扫码无数据提示弹框
     */
    private fun showScanNoData() {
        // The alert cannot be cancelled; its button leaves the empty view and refreshes, which
        // also clears scanKeyword.
        alert {
            title = getString(R.string.tips)
            message = "未找到【$scanCode】相关的订单信息。"
            isCancelable = false
            positiveButton(getString(R.string.define)) {
                it.dismiss()
                loadService?.showSuccess()
                smart_layout.autoRefresh()
            }
        }.show()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // EasyPermissions needs the raw result to call onPermissionsGranted or onPermissionsDenied
        // on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        // The request code is not checked, so any granted request opens the scanner.
        startActivityForResult<ScanningActivity>(REQUEST_SCAN)
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        // Refers the user to the app settings screen, where camera access can be granted after a
        // refusal.
        AppSettingsDialog.Builder(this)
                .setTitle(getString(R.string.tips))
                .setPositiveButton(getString(R.string.define))
                .setNegativeButton(getString(R.string.cancel))
                .setRationale(getString(R.string.scanning_camera_permission_refused))
                .build().show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            requestCode == REQUEST_FILTER && resultCode == Activity.RESULT_OK -> {
                val filter = data?.getParcelableExtra<PurchaseAllOrderFilter>("filter")

                // Every filter field is overwritten, and a missing filter or field becomes an
                // empty string.
                keyWords = filter?.keyWords ?: ""
                startDate = filter?.startDate ?: ""
                endDate = filter?.endDate ?: ""
                payTypeId = filter?.payTypeId ?: ""
                payTypeName = filter?.payTypeName ?: ""
                // A missing supplier becomes "" here, not "-1", so loadOrders sends an empty
                // supplierId.
                supplierId = filter?.supplierId ?: ""
                supplierShortName = filter?.supplierShortName ?: ""
                // Maps the return labels back to the codes R and P; any other label clears the
                // return filter.
                returnStatus = when (filter?.ifReturn) {
                    "有退货" -> {
                        "R"
                    }
                    "无退货" -> {
                        "P"
                    }
                    else -> {
                        ""
                    }
                }
                // Any label other than void or normal sets status to "", which loadOrders still
                // sends.
                status = when (filter?.status) {
                    "作废" -> {
                        "1"
                    }
                    "正常" -> {
                        "0"
                    }
                    else -> {
                        ""
                    }
                }

                // Runs the new filters through onRefresh, which also leaves any scan search.
                resetList()
            }
            requestCode == REQUEST_SCAN && resultCode == Activity.RESULT_OK -> {
                scanCode = data?.getStringExtra("scan_code")
                if (scanCode != null) {
                    // scanCode is a mutable property, so the null check cannot smart-cast it and
                    // !! is needed.
                    searchOrders(scanCode!!)
                }
            }
        }
    }

    /**
     * Retry from the load-state view does nothing on this screen.
     */
    override fun onRetry2() {}

    /**
     * Load-state views (empty and error) cover the refresh layout.
     */
    override fun getLoadSirView(): View = smart_layout

    override fun getLayoutId(): Int = R.layout.activity_purchase_orders

    companion object {
        /**
         * Request codes that tell apart the scanner and filter results in onActivityResult.
         */
        private const val REQUEST_SCAN = 0x42
        private const val REQUEST_FILTER = 0x13
    }
}
