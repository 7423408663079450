/*
 * Shows a paged list of purchase orders, which the user can narrow through a filter screen or by
 * scanning a code. initData reads the intent extras, builds the list and starts the first load.
 * The refresh listener resets paging and calls loadOrders. The load-more listener advances pageNum
 * and repeats either the filtered query or the scan query, depending on whether scanKeyword is
 * set. The presenter answers through showOrders or showLoadError, and both use pageNum to tell a
 * first page from a later one. Filter and scan screens return through onActivityResult with
 * request codes 19 and 66, and camera permission goes through EasyPermissions with code 321.
 */
package com.melbebex.jxcapp.jxc.stock.purchase.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.widget.ActionMenuView
import androidx.recyclerview.widget.LinearLayoutManager

import app.jxc.main.stock.purchase.order.presenter.PurchaseOrderPresenter
import app.jxc.main.stock.purchase.order.view.PurchaseOrderView
import com.melbebex.android.jxc.R
import com.melbebex.jxc.library.base.BaseActivity
import com.melbebex.jxcapp.jxc.bean.purchase.PurchaseAllOrderFilter
import com.melbebex.jxcapp.jxc.bean.purchase.order.PurchaseOrderGoods
import com.melbebex.jxcapp.jxc.bean.purchase.order.PurchaseOrderInfo
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import com.melbebex.jxcapp.jxc.main.ScanningActivity
import com.melbebex.jxcapp.jxc.stock.purchase.adapter.PurchaseOrderAdapter
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

import kotlinx.android.synthetic.main.activity_purchase_orders.*

import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

/**
 * description :采购单据列表
 */
class PurchaseOrderActivity : BaseActivity<PurchaseOrderPresenter>(), PurchaseOrderView, EasyPermissions.PermissionCallbacks {

    private lateinit var mOrderAdapter: PurchaseOrderAdapter

    private val pageSize = 15 //分页大小
    /**
     * Starts at 1. onRefresh and searchByKeyword reset it to 1, onLoadMore raises it before
     * requesting, and showLoadError lowers it again when a later page fails, so it always names
     * the last page successfully asked for.
     */
    private var pageNum = 1 // 当前页数

    private var startDate = "" //筛选条件：开始时间
    private var endDate = "" //筛选条件：结束时间
    /**
     * The value "-1" means no supplier filter, because loadOrders leaves supplierId out of the
     * request while it holds that value.
     */
    private var supplierId = "-1" //筛选条件：供应商id
    private var supplierShortName = ""
    private var payTypeId = "" //筛选条件：结算账户
    private var payTypeName = "" //筛选条件：结算账户
    /**
     * Holds "R", "P" or empty. The filter screen exchanges these codes with the labels 有退货 and
     * 无退货, and an empty value is left out of the request.
     */
    private var returnStatus = ""
    /**
     * "0" and "1" map to the labels 正常 and 作废 in both directions. Any other value is shown as 全部,
     * and choosing 全部 on the filter screen sets this to "".
     */
    private var status = "0"
    private var keyWords = ""

    //是否为选择采购单据
    private var selectPurchaseOrder: String? = null
    /**
     * scanCode keeps the scanned text for the no-data alert. scanKeyword is non-null only while
     * paging should follow the scan query instead of the filters, and onRefresh clears it.
     */
    private var scanCode: String? = null
    private var scanKeyword: String? = null


    override fun createPresenter(): PurchaseOrderPresenter {
        return PurchaseOrderPresenter(this)
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_purchase_orders
    }


    override fun initData(savedInstanceState: Bundle?) {
        // Missing extras fall back to the same defaults the fields start with, so launching
        // without extras leaves every filter at its initial value.
        keyWords = intent.getStringExtra("keywords") ?: ""
        supplierId = intent.getStringExtra("supplier_id") ?: "-1"
        supplierShortName = intent.getStringExtra("supplier_short_name") ?: ""
        selectPurchaseOrder = intent.getStringExtra("select_purchase_order")
        // Any non-null select_purchase_order value turns on selection mode, which changes both the
        // title and what tapping an item does.
        if (selectPurchaseOrder != null) {
            tv_title_bar?.text = getString(R.string.select_purchase_order)
        } else {
            tv_title_bar?.text = getString(R.string.purchase_order)
        }

        initRecyclerView()//初始化列表
        // initRecyclerView runs before refresh_layout.a(), so the adapter and the
        // refresh/load-more listener are already in place when it is called.
        refresh_layout.a()//触发自动刷新
    }


    override fun initListener() {

    }

    override fun initTitleBar() {
        super.initTitleBar()
        val rightMenu = mTitleBar?.findViewById<ActionMenuView>(R.id.right_menu_view)
        menuInflater.inflate(R.menu.menu_tool_bar_right_image_2, rightMenu?.menu)
        val scanningBtn = rightMenu?.findViewById<ImageView>(R.id.right_image_view1)
        val filterBtn = rightMenu?.findViewById<ImageView>(R.id.right_image_view2)
        scanningBtn?.setImageResource(R.mipmap.title_scan)
        filterBtn?.setImageResource(R.mipmap.title_filter)

        // If the camera permission is already held, the scanner opens for request 66. Otherwise
        // permission is requested under code 321, and onPermissionsGranted opens the scanner
        // afterwards.
        scanningBtn?.clickWithTrigger {
            if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
                startActivityForResult<ScanningActivity>(66)
            } else {
                EasyPermissions.requestPermissions(
                    this,
                    getString(R.string.scanning_need_camera_permission),
                    321,
                    Manifest.permission.CAMERA
                )
            }
        }

        // Converts the current codes back to labels for the filter screen. For example, status "1"
        // with returnStatus "R" is sent as 作废 and 有退货, under request 19 with filter_from set to
        // "order".
        filterBtn?.clickWithTrigger {
            val statusFilter = when {
                "0" == status -> "正常"
                "1" == status -> "作废"
                else -> "全部"
            }
            val returnFilter = when {
                "R" == returnStatus -> "有退货"
                "P" == returnStatus -> "无退货"
                else -> "全部"
            }
            val filter = PurchaseAllOrderFilter(
                keyWords,
                startDate,
                endDate,
                payTypeName,
                payTypeId,
                supplierId,
                supplierShortName,
                statusFilter,
                returnFilter
            )
            startActivityForResult<PurchaseAllOrderFilterActivity>(
                19,
                "filter_from" to "order",
                "filter" to filter
            )

        }
    }

    override fun getLoadingView(): View {
        return refresh_layout
    }

    /**
     * 加载订单数据
     */
    private fun loadOrders() {
        // Empty dates, account, status and keywords are still sent. supplierId and returnStatus
        // are added only when set. The false flag marks the query as non-scan, so an empty first
        // page shows no scan alert.
        val params = mutableMapOf<String, Any>()
        params["pageSize"] = pageSize
        params["pageNum"] = pageNum
        // "-1" 表示不按供应商筛选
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
        presenter?.queryOrders(params, false)
    }

    /**
     * 初始化数据列表
     */
    private fun initRecyclerView() {
        order_recycler.layoutManager = LinearLayoutManager(this)
        // The clicked item may be null, so its id may be null too. In selection mode, an order
        // with status 1 is refused with a toast and any other order opens the return selection
        // screen. Outside selection mode, every tap opens the detail screen.
        mOrderAdapter = PurchaseOrderAdapter(this@PurchaseOrderActivity) {
            if (selectPurchaseOrder != null) {
                //选择采购退货单据
                if (it?.status == 1) {
                    Toast.makeText(
                        this,
                        getString(R.string.this_order_has_cancel_can_not_return),
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    startActivity<SelectPurchaseReturnOrderActivity>(
                        "order_id" to it?.id
                    )
                }
            } else {
                startActivity<PurchaseOrderDetailActivity>(
                    "order_id" to it?.id,
                )
            }
        }
        order_recycler.adapter = mOrderAdapter

        refresh_layout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            // pageNum is raised first. While scanKeyword is set, the next page carries only
            // pageSize, pageNum and keyWords, so the filter fields do not apply to scan paging.
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                //上拉加载
                pageNum++
                val scanKey = scanKeyword
                if (scanKey != null) {
                    val params = mutableMapOf<String, Any>()
                    params["pageSize"] = pageSize
                    params["pageNum"] = pageNum
                    params["keyWords"] = scanKey
                    presenter?.queryOrders(params, true)
                } else {
                    loadOrders()
                }
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                //下拉刷新
                pageNum = 1
                // Clearing scanKeyword sends later load-more calls back to the filter query.
                scanKeyword = null
                loadOrders()
            }
        })
    }


    /**
     * 发起搜索，触发刷新
     */
    private fun scrollToTopAndRefresh() {
        order_recycler.scrollToPosition(0)
        refresh_layout.a()
    }


    /**
     * 扫码后，无数据提示
     */
    private fun showScanNoData() {
        // The alert cannot be cancelled. Its only button dismisses it, calls showSuccess on
        // layout_load_sir and calls a() on refresh_layout.
        alert {
            title = getString(R.string.tips)
            message = "未找到【$scanCode】相关的订单信息。"
            isCancelable = false
            positiveButton(getString(R.string.define)) {
                it.dismiss()
                layout_load_sir?.showSuccess()
                refresh_layout.a()
            }
        }.show()
    }

    /**
     * 扫一扫，关键词查询
     * @param keyword 扫描的码
     */
    fun searchByKeyword(keyword: String) {
        // Storing scanKeyword makes onLoadMore keep paging through this scan query. The true flag
        // lets showOrders show the no-data alert when the first page is empty.
        pageNum = 1
        scanKeyword = keyword
        val params = mutableMapOf<String, Any>()
        params["pageSize"] = pageSize
        params["pageNum"] = pageNum
        params["keyWords"] = keyword
        refresh_layout.b()
        presenter?.queryOrders(params, true)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every filter field is overwritten from the returned filter, and a null filter resets
        // them all to empty strings. Labels become codes again; for example, ifReturn 无退货 becomes
        // "P" and status 全部 becomes "". The list is then scrolled to the top and refreshed.
        if (requestCode == 19 && resultCode == Activity.RESULT_OK) {
            val filter = data?.getParcelableExtra<PurchaseAllOrderFilter>("filter")
            keyWords = filter?.keyWords ?: ""
            startDate = filter?.startDate ?: ""
            endDate = filter?.endDate ?: ""
            payTypeId = filter?.payTypeId ?: ""
            payTypeName = filter?.payTypeName ?: ""
            supplierId = filter?.supplierId ?: ""
            supplierShortName = filter?.supplierShortName ?: ""
            returnStatus = when {
                "有退货" == filter?.ifReturn -> "R"
                "无退货" == filter?.ifReturn -> "P"
                else -> ""
            }
            status = when {
                "作废" == filter?.status -> "1"
                "正常" == filter?.status -> "0"
                else -> ""
            }
            scrollToTopAndRefresh()
        } else if (requestCode == 66 && resultCode == Activity.RESULT_OK) {
            // A search starts only when the scanner returned a non-null scan_code.
            scanCode = data?.getStringExtra("scan_code")
            scanCode?.let {
                searchByKeyword(it)
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        // Offers a dialog that leads to the app settings, explaining that scanning needs the
        // camera.
        AppSettingsDialog.Builder(this).apply {
            setTitle(getString(R.string.tips))
            setPositiveButton(getString(R.string.define))
            setNegativeButton(getString(R.string.cancel))
            setRationale(getString(R.string.scanning_camera_permission_refused))
        }.build().show()
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        // The camera is the only permission this activity requests, so any grant opens the
        // scanner.
        startActivityForResult<ScanningActivity>(66)
    }

    /**
     * When records are null or empty: on page 1 it calls e(), shows the empty state and, for a
     * scan, the no-data alert; on a later page it calls d(). When records exist, updateData is
     * told whether this is page 1, then e() and c() are called.
     */
    override fun showOrders(orderList: PurchaseOrderInfo?, isScan: Boolean) {
        val list: List<PurchaseOrderGoods>? = orderList?.records
        layout_load_sir?.showSuccess()
        if (list.isNullOrEmpty()) {
            if (pageNum == 1) {
                refresh_layout.e()
                layout_load_sir?.showWithConvertor(0)
                if (isScan) {
                    showScanNoData()
                }
            } else {
                refresh_layout.d()
            }
        } else {
            mOrderAdapter.updateData(list, pageNum == 1)
            refresh_layout.e()
            refresh_layout.c()

        }
    }

    override fun showLoadError(msg: String, errorCode: Int) {
        // On page 1 the load layout shows the error for errorCode. On later pages pageNum is moved
        // back, so after a failed page 3 it returns to 2 and the next load-more asks for page 3
        // again.
        if (pageNum == 1) {
            refresh_layout.e()
            layout_load_sir?.showWithConvertor(errorCode)
        } else {
            pageNum--
            refresh_layout.b(false)
        }
    }

}
