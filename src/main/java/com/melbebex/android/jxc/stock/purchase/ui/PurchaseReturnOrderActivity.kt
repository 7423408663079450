/*
 * Shows purchase return orders in a paged pull-to-refresh list, which the presenter fills through
 * loadReturnOrderList and answers through showPurchaseReturnOrders or showListError. Requests run
 * in one of two modes. In filter mode, loadOrders builds the query from fields set by intent
 * extras and by the filter screen's result (request 19). In keyword mode, a scanned code (request
 * 66) is sent with paging only. scanKeyWords marks keyword mode: load-more continues it and
 * pull-to-refresh clears it, while mPageNum is shared by both modes and goes back to 1 for each
 * new query.
 */
package com.melbebex.android.jxc.stock.purchase.ui

import presenter.purchase.PurchaseReturnOrderListPresenter
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.ActionMenuView
import androidx.recyclerview.widget.LinearLayoutManager
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.purchase.PurchaseAllOrderFilter
import com.melbebex.android.jxc.bean.purchase.returns.PurchaseReturnOrderListInfo
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.android.jxc.common.requestCameraPermission
import com.melbebex.android.jxc.main.ScanningActivity
import com.melbebex.android.jxc.stock.purchase.adapter.PurchaseReturnOrderListAdapter
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.activity_purchase_return_order.*
import base.BaseActivity
import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import permission.PermissionDialog
import permission.PermissionUtils
import contract.purchase.PurchaseReturnListView

class PurchaseReturnOrderActivity : BaseActivity<PurchaseReturnOrderListPresenter>(),
    PurchaseReturnListView,
    PermissionUtils.PermissionCallbacks {

    /**
     * Both query modes use this page size, so each request asks for at most 15 rows.
     */
    private val mPageSize = 15
    private var mPageNum = 1
    /**
     * Last code returned by the scanner; showNoDataDialog puts this value in its message, not
     * scanKeyWords.
     */
    private var scanCode: String? = null
    /**
     * Non-null while a keyword search is active, which makes onLoadMore request further pages of
     * that search instead of calling loadOrders.
     */
    private var scanKeyWords: String? = null
    private var startDate: String = ""
    private var endDate: String = ""
    private var keyWords: String = ""
    /**
     * "-1" stands for no supplier; loadOrders leaves supplierId out of the request in that case.
     */
    private var supplierId: String = "-1"
    /**
     * This and payTypeName are never sent by loadOrders; they are kept only to fill the filter
     * screen again.
     */
    private var supplierShortName: String = ""
    private var payTypeId: String = ""
    private var payTypeName: String = ""
    private var orderId: String? = null
    /**
     * Holds "0", "1" or "" after a filter result; loadOrders sends it as is, so "" adds no status
     * limit.
     */
    private var status: String = "0"

    private lateinit var mOrderAdapter: PurchaseReturnOrderListAdapter


    override fun createPresenter(): PurchaseReturnOrderListPresenter? {
        return PurchaseReturnOrderListPresenter(this)
    }

    override fun onRetry2() {
    }

    /**
     * Sends only paging and the keyword, so the other filters do not apply to this request or to
     * its further pages. The keyword is not stored in keyWords, so a later refresh goes back to the
     * filter fields. Passing true lets an empty first page show the not-found dialog.
     */
    fun searchByKeyWords(key: String) {
        mPageNum = 1
        scanKeyWords = key
        val params: MutableMap<String, Any> = mutableMapOf()
        params["pageSize"] = mPageSize
        params["pageNum"] = mPageNum
        params["keyWords"] = key
        refresh_layout.resetNoMoreData()
        presenter?.loadReturnOrderList(params, true)
    }

    override fun getLoadSirView(): View = refresh_layout

    override fun getLayoutId(): Int {
        return R.layout.activity_purchase_return_order
    }

    override fun initData(savedInstanceState: Bundle?) {
        titleView?.text = getString(R.string.purchase_return_order)
        // Extras can preset the supplier and origin order before the first load.
        supplierId = intent.getStringExtra("supplier_id") ?: "-1"
        supplierShortName = intent.getStringExtra("supplier_short_name") ?: ""
        orderId = intent.getStringExtra("order_id")
        // The refresh listener has to be set before autoRefresh, because the first load runs
        // through onRefresh.
        initRecyclerView()
        refresh_layout.autoRefresh()
    }

    fun initRecyclerView() {
        refresh_layout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                mPageNum = 1
                // Pull-to-refresh leaves keyword mode and loads with the stored filter fields
                // again.
                scanKeyWords = null
                loadOrders()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The page is raised before the request is sent; showListError lowers it again if
                // the request fails.
                mPageNum += 1
                val code = scanKeyWords
                if (code == null) {
                    loadOrders()
                } else {
                    presenter?.loadReturnOrderList(mutableMapOf<String, Any>("pageSize" to mPageSize, "pageNum" to mPageNum, "keyWords" to code), true)
                }
            }
        })

        recycler_view.layoutManager = LinearLayoutManager(this)
        // The clicked record's id is passed even when it is null.
        mOrderAdapter = PurchaseReturnOrderListAdapter(this, itemClick = {
            startActivity<PurchaseReturnOrderDetailActivity>(
                "purchase_return_order_no" to it?.id,
            )
        })
        recycler_view.adapter = mOrderAdapter
    }

    private fun loadOrders() {
        val params: MutableMap<String, Any> = mutableMapOf()
        params["pageNum"] = mPageNum
        params["pageSize"] = mPageSize
        params["startDate"] = startDate.toString()
        params["endDate"] = endDate.toString()
        // Example: with supplierId "-1" the map has no supplierId entry; with "12" it carries
        // "12".
        if (supplierId != "-1") {
            params["supplierId"] = supplierId.toString()
        }
        params["accountId"] = payTypeId
        params["status"] = status.toString()
        params["keyWords"] = keyWords.toString()
        // The origin order filter is added only when an order_id extra was given.
        if (!orderId.isNullOrEmpty()) {
            params["orderOriginId"] = orderId.toString()
        }

        presenter?.loadReturnOrderList(params, false)
    }

    override fun initToolbar() {
        super.initToolbar()
        // The menu is inflated into the toolbar's ActionMenuView before its two image views are
        // looked up.
        val imageView = toolbar?.findViewById<ActionMenuView>(R.id.right_menu_view)
        menuInflater.inflate(R.menu.menu_tool_bar_right_image_2, imageView?.menu)
        val rightImageView1 = imageView?.findViewById<ImageView>(R.id.right_image_view1)
        val rightImageView2 = imageView?.findViewById<ImageView>(R.id.right_image_view2)
        rightImageView1?.setImageResource(R.mipmap.title_scan)
        rightImageView2?.setImageResource(R.mipmap.title_filter)
        // When camera permission is missing it is requested first, and onPermissionGranted then
        // opens the scanner with the same request code 66.
        rightImageView1?.clickWithTrigger {
            when {
                PermissionUtils.hasPermissions(this, Manifest.permission.CAMERA) -> {
                    startActivityForResult<ScanningActivity>(66)
                }
                else -> {
                    requestCameraPermission()
                }

            }
        }
        rightImageView2?.clickWithTrigger {
            // The filter screen gets a status label instead of the code; any value other than "0"
            // or "1", including "", becomes the third label.
            val status = when (status) {
                "0" -> "正常"
                "1" -> "作废"
                else -> "全部"
            }
            startActivityForResult<PurchaseAllOrderFilterActivity>(
                19,
                "filter_from" to "return_order",
                "filter" to PurchaseAllOrderFilter(
                    keyWords,
                    startDate,
                    endDate,
                    payTypeName,
                    payTypeId,
                    supplierId,
                    supplierShortName,
                    status
                )
            )
        }
    }

    override fun showListError(msg: String?, errorCode: Int) {
        when {
            // A failed first page replaces the list with the error view for errorCode.
            mPageNum == 1 -> {
                refresh_layout.finishRefresh()
                loadService?.showWithConvertor(errorCode)
            }
            else -> {
                // Example: if page 3 fails, mPageNum goes back to 2, so the next load-more asks
                // for page 3 again.
                mPageNum -= 1
                refresh_layout.finishLoadMore(false)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 19 matches the filter screen started from the toolbar; a cancelled result
        // keeps the current filters.
        if (requestCode == 19 && Activity.RESULT_OK == resultCode) {
            val filter =
                data?.getParcelableExtra<PurchaseAllOrderFilter>("filter")
            // A missing filter extra resets every field to its default, and supplierId goes back
            // to "-1".
            keyWords = filter?.keyWords ?: ""
            startDate = filter?.startDate ?: ""
            endDate = filter?.endDate ?: ""
            payTypeId = filter?.payTypeId ?: ""
            payTypeName = filter?.payTypeName ?: ""
            supplierId = filter?.supplierId ?: "-1"
            supplierShortName = filter?.supplierShortName ?: ""
            // This maps the label back: "1" becomes its label and then "1" again, while the third
            // label becomes "".
            status = when (filter?.status) {
                "作废" -> "1"
                "正常" -> "0"
                else -> ""
            }
            // autoRefresh goes through onRefresh, which also clears any active keyword search.
            refresh_layout.autoRefresh()
        }
        if (requestCode == 66 && Activity.RESULT_OK == resultCode) {
            scanCode = data?.getStringExtra("scan_code")
            // A result without a scan_code extra starts no search.
            scanCode?.let {
                searchByKeyWords(it)
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // This activity is passed as the callbacks receiver for the permission result.
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionGranted(requestCode: Int, perms: MutableList<String>) {
        startActivityForResult<ScanningActivity>(66)
    }

    override fun onPermissionDenied(requestCode: Int, perms: MutableList<String>) {
        // When camera permission is refused, only this explanation dialog is shown, and the
        // scanner is not opened.
        PermissionDialog.PermissionDialogBuilder(this).setTitle(getString(R.string.tips))
            .setPositiveButton(
                getString(
                    R.string.define
                )
            )
            .setNegativeButton(
                getString(
                    R.string.cancel
                )
            )
            .setRationale(getString(R.string.scanning_camera_permission_refused)).build().show()
    }

    override fun showPurchaseReturnOrders(
        info: PurchaseReturnOrderListInfo?,
        hasScanCode: Boolean
    ) {
        // The success view is restored first so that a list left on the error view can show again.
        loadService?.showSuccess()
        // An empty first page shows the empty state (convertor 0), plus the not-found dialog after
        // a scan. An empty later page only calls finishLoadMoreWithNoMoreData().
        if (info?.records.isNullOrEmpty()) {
            when {
                mPageNum === 1 -> {
                    refresh_layout.finishRefresh()
                    loadService?.showWithConvertor(0)
                    if (hasScanCode) showNoDataDialog()
                }
                else -> {
                    refresh_layout.finishLoadMoreWithNoMoreData()
                }
            }
            return
        }
        info?.records?.let {
            // The second argument tells the adapter whether this is the first page.
            mOrderAdapter.updateOrders(it, mPageNum == 1)
        }
        // Both finish calls are made because the response may answer either a refresh or a
        // load-more.
        refresh_layout.finishLoadMore()
        refresh_layout.finishRefresh()
    }

    fun showNoDataDialog() {
        alert {
            title = getString(R.string.tips)
            message = "未找到【" + scanCode + "】相关的订单信息。"
            // Not cancelable, so leaving the dialog always goes through the button, which restores
            // the success view and calls showSuccess() as initData does.
            isCancelable = false
            positiveButton(getString(R.string.define)) {
                it.dismiss()
                loadService?.showSuccess()
                // The refresh runs through onRefresh, which ends keyword mode and shows the
                // filtered list again.
                refresh_layout.autoRefresh()
            }
        }.show()
    }
}
