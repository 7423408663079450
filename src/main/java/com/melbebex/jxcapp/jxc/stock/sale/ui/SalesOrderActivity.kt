/*
 * Shows a paged list of sales orders and opens an order's detail, or, when started with a
 * "select_sales_order" extra, its goods-for-return screen. Every query goes to the presenter as a
 * map body, and the result comes back through showOrders or showError. Filter values live in
 * fields, are sent as labels to the filter screen (request 19) and are read back from it. A
 * scanned code (request 66, camera permission request 321) starts a separate search, and its later
 * pages reuse that code until a refresh clears the scan mode.
 */
package com.melbebex.jxcapp.jxc.stock.sale.ui

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.widget.ActionMenuView
import androidx.recyclerview.widget.LinearLayoutManager

import com.melbebex.android.jxc.R
import com.melbebex.jxc.library.base.BaseActivity
import com.melbebex.jxcapp.jxc.bean.sales.SalesAllOrderFilter
import com.melbebex.jxcapp.jxc.bean.sales.SalesOrderListInfo
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import com.melbebex.jxcapp.jxc.main.ScanningActivity
import com.melbebex.jxcapp.jxc.stock.sale.adapter.SalesOrderListAdapter
import com.melbebex.jxcapp.jxc.stock.sale.presenter.SalesOrderPresenter
import com.melbebex.jxcapp.jxc.stock.sale.view.SalesOrderView

import e.l.a.a.c.RefreshLayout
import e.l.a.a.h.OnRefreshLoadMoreListener

import kotlinx.android.synthetic.main.activity_sales_orders.*

import m.a.a.AppSettingsDialog
import m.a.a.EasyPermissions

import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

/**
 * 销售订单
 */
class SalesOrderActivity : BaseActivity<SalesOrderPresenter>(), SalesOrderView,
    EasyPermissions.PermissionCallbacks {

    /**
     * Assigned in initOrderList, which initData calls before its first load, so showOrders can use
     * it.
     */
    private lateinit var adapter: SalesOrderListAdapter
    /**
     * Kept after a scan so the no-data alert can name it and load-more can page through the scan
     * results. It is not cleared on refresh; isScanSearch decides whether it is used.
     */
    private var scanCode: String? = null
    // 当前列表是否为扫码查询结果
    private var isScanSearch = false

    //选择的销售单，点击后跳到销售退货
    private var selectSalesOrder: String? = null

    // 分页参数
    private val pageSize = 15
    /**
     * One-based and raised before each load-more request. showError lowers it again when a later
     * page fails, so the next load-more asks for the same page.
     */
    private var pageNum = 1
    private var startDate = ""
    private var endDate = ""
    private var payTypeId = ""
    private var payTypeName = ""
    /**
     * Starts as "0", so the first load asks only for normal orders. An empty value means all
     * orders, and the status key is then left out of the body.
     */
    private var status = "0"
    private var sellerId = ""
    private var sellerName = ""
    private var cashierId = ""
    private var cashierName = ""
    /**
     * Holds "R", "P" or "", and is sent as returnStatus only when it is not empty.
     */
    private var ifReturn = ""

    /**
     * Can be preset from the "keywords" intent extra and is later overwritten by the filter
     * screen.
     */
    private var keyWords = ""
    private var vipInfo = ""

    /**
     * Set only from the intent and never shown on the filter screen, so it stays in every non-scan
     * request.
     */
    private var memberId = ""

    /**
     * An empty first page shows convertor state 0, and for a scan it also shows the no-data alert.
     * A non-empty page is handed to the adapter with pageNum == 1, which marks whether it is the
     * first page.
     */
    override fun showOrders(salesOrderListInfo: SalesOrderListInfo?, fromScan: Boolean) {
        getLoadService()?.showSuccess()
        val records = salesOrderListInfo?.records
        if (records.isNullOrEmpty()) {
            if (pageNum == 1) {
                refresh_layout.e()
                getLoadService()?.showWithConvertor(0)
                if (fromScan) {
                    showScanNoData()
                }
            } else {
                refresh_layout?.d()
            }
        } else {
            adapter.refreshData(records, pageNum == 1)
            refresh_layout.c()
            refresh_layout.e()
        }
    }

    /**
     * On a first page it shows the error state for the given type. On a later page it undoes the
     * increment, for example failing page 3 leaves pageNum at 2, and the next load-more requests 3
     * again.
     */
    override fun showError(errorMsg: String, type: Int, fromScan: Boolean) {
        if (pageNum == 1) {
            refresh_layout.e()
            getLoadService()?.showWithConvertor(type)
            if (fromScan) {
                showScanNoData()
            }
        } else {
            pageNum--
            refresh_layout.b(false)
        }
    }

    override fun initTitleBar() {
        super.initTitleBar()
        val menuView =
            getTitleBarLayout()?.findViewById<ActionMenuView>(R.id.right_menu_view)
        menuInflater.inflate(
            R.menu.menu_tool_bar_right_image_2,
            menuView?.menu
        )
        val rightIv1 = menuView?.findViewById<ImageView>(R.id.right_image_view1)
        val rightIv2 = menuView?.findViewById<ImageView>(R.id.right_image_view2)
        rightIv1?.setImageResource(R.mipmap.title_scan)
        rightIv2?.setImageResource(R.mipmap.title_filter)

        //扫码查询
        rightIv1?.clickWithTrigger {
            // With the camera permission the scanner opens at once. Without it, EasyPermissions
            // asks with code 321, and the callbacks below either open the scanner with the same
            // code 66 or show the settings dialog.
            if (EasyPermissions.a(this, Manifest.permission.CAMERA)) {
                startActivityForResult<ScanningActivity>(66)
            } else {
                EasyPermissions.a(
                    this,
                    getString(R.string.scanning_need_camera_permission),
                    321,
                    Manifest.permission.CAMERA
                )
            }
        }

        //高级查询
        rightIv2?.clickWithTrigger {
            // Turns the stored codes back into the labels the filter screen uses, the reverse of
            // the mapping in onActivityResult. For example, status "" becomes "全部".
            val back = when (ifReturn) {
                "P" -> "无退货"
                "R" -> "有退货"
                else -> "全部"
            }

            val sta = when (status) {
                "0" -> "正常"
                "1" -> "作废"
                else -> "全部"
            }

            // A snapshot of the current filter fields. memberId is not included and is therefore
            // never changed by the filter screen.
            val filter = SalesAllOrderFilter(
                keyWords,
                vipInfo,
                startDate,
                endDate,
                payTypeName,
                payTypeId,
                sellerId,
                sellerName,
                cashierId,
                cashierName,
                sta,
                back
            )
            // Request code 19 is matched in onActivityResult, which reads back the "filter" extra.
            startActivityForResult<SalesAllOrderFilterActivity>(
                19,
                "filter_from" to "order",
                "filter" to filter
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A null scan code does nothing, so the current list stays unchanged.
        if (requestCode == 66 && resultCode == RESULT_OK) {//扫码
            scanCode = data?.getStringExtra("scan_code")
            scanCode?.let {
                searchOrders(it)
            }
        } else if (19 == requestCode && resultCode == RESULT_OK) {
            // A missing extra or field resets that filter to "", which drops its key from the next
            // body. Choosing "全部" status gives "", so all statuses are requested rather than the
            // default "0".
            val filterData = data?.getParcelableExtra<SalesAllOrderFilter>("filter")
            keyWords = filterData?.keyWords ?: ""
            vipInfo = filterData?.vipInfo ?: ""
            startDate = filterData?.startDate ?: ""
            endDate = filterData?.endDate ?: ""
            payTypeId = filterData?.payTypeId ?: ""
            payTypeName = filterData?.payTypeName ?: ""
            sellerId = filterData?.sellerId ?: ""
            sellerName = filterData?.sellerName ?: ""
            cashierId = filterData?.cashierId ?: ""
            cashierName = filterData?.cashierName ?: ""
            // Maps labels to the codes loadOrders sends, and any other label gives "", which means
            // no filter.
            ifReturn = when (filterData?.ifReturn) {
                "有退货" -> "R"
                "无退货" -> "P"
                else -> ""
            }
            status = when (filterData?.status) {
                "作废" -> "1"
                "正常" -> "0"
                else -> ""
            }
            refresh_layout.a()
        }
    }

    //扫码无数据
    private fun showScanNoData() {
        // Not cancelable, so the user must press the button, which restores the success state
        // before the call after it.
        alert {
            title = getString(R.string.tips)
            message =
                "未找到【" + scanCode + "】相关的订单信息。"

            isCancelable = false
            positiveButton(getString(R.string.define)) {
                it.dismiss()
                getLoadService()?.showSuccess()
                refresh_layout.a()
            }
        }.show()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the result and this activity, as the callback receiver, to EasyPermissions.
        EasyPermissions.a(requestCode, permissions, grantResults, this)
    }

    /**
     * Opens the scanner with the same request code 66 used on the direct path, so onActivityResult
     * treats both the same way.
     */
    override fun b(requestCode: Int, perms: List<String?>) {
        startActivityForResult<ScanningActivity>(66)
    }

    override fun a(requestCode: Int, perms: List<String?>) {
        // The dialog is built from the tips, define, cancel and camera-refused strings.
        AppSettingsDialog.Builder(this).apply {
            d(getString(R.string.tips))
            b(getString(R.string.define))
            a(getString(R.string.cancel))
            c(getString(R.string.scanning_camera_permission_refused))
        }.a().b()
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Any non-null value switches the item clicks into return-selection mode, while the title
        // depends on whether it is empty.
        selectSalesOrder = intent.getStringExtra("select_sales_order")
        // A missing extra becomes "", which loadOrders treats as no filter.
        memberId = intent.getStringExtra("memberId") ?: ""
        keyWords = intent.getStringExtra("keywords") ?: ""
        if (selectSalesOrder.isNullOrEmpty()) {
            getTitleTextView()?.text = getString(R.string.sales_order)
        } else {
            getTitleTextView()?.text = getString(R.string.select_sales_order)
        }
        initOrderList()
        refresh_layout.a()
    }

    private fun initOrderList() {
        order_recycler.layoutManager = LinearLayoutManager(this)
        // In selection mode an order with status 1 only shows a toast and cannot be used for a
        // return. Any other order opens goods selection with its id. In normal mode every click
        // opens the detail screen.
        adapter = SalesOrderListAdapter(
            this,
            clickListener = {
                if (selectSalesOrder != null) {
                    if (it?.status == 1) {
                        Toast.makeText(
                            this,
                            getString(R.string.this_order_has_cancel_can_not_return),
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        //跳转选择商品
                        startActivity<SalesReturnSelectGoodsByOrderActivity>(
                            "order_id" to it?.id
                        )
                    }
                } else {
                    //跳转销售单详情
                    startActivity<SalesOrderDetailActivity>(
                        "order_id" to it?.id
                    )
                }
            })

        order_recycler.adapter = adapter

        refresh_layout.a(object : OnRefreshLoadMoreListener {
            // Load-more: the page is raised first, then either the scan query is repeated with
            // only the code, or loadOrders runs with the stored filters.
            override fun a(refreshLayout: RefreshLayout) {
                pageNum++
                val code = scanCode
                if (isScanSearch && code != null) {
                    val body = mutableMapOf<String, Any>()
                    body["pageSize"] = pageSize
                    body["pageNum"] = pageNum
                    body["keyWords"] = code
                    mPresenter?.getSalesOrderList(body, fromScan = true)
                } else {
                    loadOrders()
                }
            }

            // Refresh goes back to page 1 and leaves scan mode, so the list shows the filtered
            // orders again.
            override fun b(refreshLayout: RefreshLayout) {
                pageNum = 1
                isScanSearch = false
                loadOrders()
            }
        })
    }

    /**
     * pageSize and pageNum are always sent, and each other key only when its field is not empty.
     * Some keys are renamed: payTypeId becomes accountId, sellerId salesmanId, cashierId cashier
     * and vipInfo preciseKey. With default fields the body is {pageSize=15, pageNum=1,
     * status="0"}.
     */
    private fun loadOrders() {
        val body = mutableMapOf<String, Any>()
        body["pageSize"] = pageSize
        body["pageNum"] = pageNum
        if (startDate.isNotEmpty()) {
            body["startDate"] = startDate
        }
        if (endDate.isNotEmpty()) {
            body["endDate"] = endDate
        }
        if (payTypeId.isNotEmpty()) {
            body["accountId"] = payTypeId
        }
        if (status.isNotEmpty()) {
            body["status"] = status
        }
        if (ifReturn.isNotEmpty()) {
            body["returnStatus"] = ifReturn
        }
        if (sellerId.isNotEmpty()) {
            body["salesmanId"] = sellerId
        }
        if (cashierId.isNotEmpty()) {
            body["cashier"] = cashierId
        }
        if (keyWords.isNotEmpty()) {
            body["keyWords"] = keyWords
        }
        if (vipInfo.isNotEmpty()) {
            body["preciseKey"] = vipInfo
        }
        // memberId is never null here, because initData falls back to "".
        if (!memberId.isNullOrEmpty()) {
            body["memberId"] = memberId
        }
        mPresenter?.getSalesOrderList(body, fromScan = false)
    }

    //扫码搜索订单
    private fun searchOrders(scanCode: String) {
        // The scan search resets to page 1 so showOrders and showError treat the reply as a first
        // page. It sends only the scanned code and ignores the stored filters. The keyWords field
        // is left unchanged, so a later refresh goes back to the filtered list.
        pageNum = 1
        isScanSearch = true
        val body = mutableMapOf<String, Any>()
        body["pageSize"] = pageSize
        body["pageNum"] = pageNum
        body["keyWords"] = scanCode
        refresh_layout.b()
        mPresenter?.getSalesOrderList(body, fromScan = true)
    }

    /**
     * The presenter gets this activity as its SalesOrderView, and its replies arrive in showOrders
     * and showError.
     */
    override fun createPresenter(): SalesOrderPresenter? = SalesOrderPresenter(this)

    override fun setListeners() {
    }

    override fun getLayoutId(): Int = R.layout.activity_sales_orders

    override fun getContentView(): View? = refresh_layout
}
