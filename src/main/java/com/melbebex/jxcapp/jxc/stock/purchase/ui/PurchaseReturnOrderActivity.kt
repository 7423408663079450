/*
 * Lists purchase return orders page by page, querying either by the filter fields held on the
 * activity or by a scanned barcode. Filter values come from the launching intent and from
 * PurchaseAllOrderFilterActivity under request 19. A barcode comes from ScanningActivity under
 * request 66, after the camera permission check. Every path calls the presenter's getOrderList,
 * whose results arrive in showOrderList or showError; pageNum is shared by all paths, and
 * scanKeyWords decides whether load-more repeats the barcode query or the filter query.
 */
package com.melbebex.jxcapp.jxc.stock.purchase.ui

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
import com.melbebex.jxcapp.jxc.bean.purchase.PurchaseAllOrderFilter
import com.melbebex.jxcapp.jxc.bean.purchase.returns.PurchaseReturnOrderListInfo
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import com.melbebex.jxcapp.jxc.main.ScanningActivity
import com.melbebex.jxcapp.jxc.stock.purchase.adapter.PurchaseReturnOrderListAdapter
import com.melbebex.jxcapp.jxc.stock.purchase.presenter.PurchaseReturnOrderPresenter
import com.melbebex.jxcapp.jxc.stock.purchase.view.PurchaseReturnOrderView
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.activity_purchase_return_order.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

/**
 * description ：买入-退货单管理
 */
class PurchaseReturnOrderActivity : BaseActivity<PurchaseReturnOrderPresenter>(), PurchaseReturnOrderView,
    EasyPermissions.PermissionCallbacks {

    // 单据列表数据适配器
    private lateinit var mOrderAdapter: PurchaseReturnOrderListAdapter

    // 条码
    private var scanCode: String? = null

    // 关联订单Id
    private var orderId: String? = null

    // 每页单据条数
    private val pageSize = 15

    // 当前页码
    private var pageNum = 1

    // 开始时间
    private var startDate = ""

    // 结束时间
    private var endDate = ""

    // 供货商Id
    private var supplierId = "-1"

    // 供货商简称
    private var supplierShortName = ""

    // 结算账户Id
    private var payTypeId = ""

    // 结算账户名称
    private var payTypeName = ""

    // 单据状态
    private var status = "0"

    // 按关键字查找
    private var keyWords = ""

    // 扫描查找的条码，为空时按筛选条件加载
    private var scanKeyWords: String? = null

    override fun createPresenter(): PurchaseReturnOrderPresenter = PurchaseReturnOrderPresenter(this)

    override fun getLoadSirTarget(): View? = refresh_layout

    override fun getLayoutId(): Int = R.layout.activity_purchase_return_order

    override fun init(savedInstanceState: Bundle?) {
        getTitleTextView()?.text = getString(R.string.purchase_return_order)

        // "-1" means no supplier, and loadOrders leaves supplierId out of the request while it
        // holds that value; a missing order_id leaves orderId null, so orderOriginId is not sent.
        supplierId = intent.getStringExtra("supplier_id") ?: "-1"
        supplierShortName = intent.getStringExtra("supplier_short_name") ?: ""
        orderId = intent.getStringExtra("order_id")

        initView()

        // initView has already registered the refresh listener and created the lateinit
        // mOrderAdapter, so any result reaching showOrderList finds the adapter set.
        refresh_layout.a()
    }

    override fun initData() {

    }

    override fun initTitleBar() {
        super.initTitleBar()

        val rightMenuView = getToolbar()?.findViewById<ActionMenuView>(R.id.right_menu_view)
        menuInflater.inflate(R.menu.menu_tool_bar_right_image_2, rightMenuView?.menu)

        val rightImageView1 = rightMenuView?.findViewById<ImageView>(R.id.right_image_view1)
        val rightImageView2 = rightMenuView?.findViewById<ImageView>(R.id.right_image_view2)

        rightImageView1?.setImageResource(R.mipmap.title_scan)
        rightImageView2?.setImageResource(R.mipmap.title_filter)

        // With the camera permission the scanner opens at once; otherwise EasyPermissions asks
        // with request code 321 and answers through onPermissionsGranted or onPermissionsDenied.
        rightImageView1?.clickWithTrigger {
            // 扫描条码 (检测是否存在相机权限)
            if (EasyPermissions.hasPermissions(
                    this,
                    Manifest.permission.CAMERA
                )
            ) {
                // 已经同意相机权限
                startActivityForResult<ScanningActivity>(66)
            } else {
                // 尚未获得相机权限
                EasyPermissions.requestPermissions(
                    this,
                    getString(R.string.scanning_need_camera_permission),
                    321,
                    Manifest.permission.CAMERA
                )
            }
        }

        // The numeric status is turned into its label for the filter screen: "0" becomes "正常", "1"
        // becomes "作废", and anything else, including the "" stored after "全部" was chosen, becomes
        // "全部".
        rightImageView2?.clickWithTrigger {
            // 筛选单据
            val filter = PurchaseAllOrderFilter(
                keyWords = keyWords,
                startDate = startDate,
                endDate = endDate,
                payTypeName = payTypeName,
                payTypeId = payTypeId,
                supplierId = supplierId,
                supplierShortName = supplierShortName,
                status = when (status) {
                    "0" -> "正常"
                    "1" -> "作废"
                    else -> "全部"
                }
            )
            // The chosen filter comes back under request code 19, which onActivityResult matches.
            startActivityForResult<PurchaseAllOrderFilterActivity>(
                19,
                "filter_from" to "return_order",
                "filter" to filter
            )
        }
    }

    // 初始化View
    private fun initView() {
        with(refresh_layout) {
            a(object : OnRefreshLoadMoreListener {
                // 加载下一页
                override fun a(refreshLayout: RefreshLayout) {
                    // pageNum rises before the request; if that page fails, showError lowers it
                    // again so the next attempt asks for the same page.
                    pageNum++
                    val code = scanKeyWords
                    // While scanKeyWords holds a barcode, later pages repeat the barcode-only
                    // query without dates, supplier or status and keep fromScan true; otherwise
                    // the filter query is used.
                    if (code == null) {
                        loadOrders()
                    } else {
                        getPresenter()?.getOrderList(
                            linkedMapOf<String, Any?>("pageSize" to pageSize, "pageNum" to pageNum, "keyWords" to code),
                            true
                        )
                    }
                }

                // 从第一页重新加载
                override fun b(refreshLayout: RefreshLayout) {
                    pageNum = 1
                    // Clearing the barcode ends scan mode, so later pages use the filter fields
                    // again.
                    scanKeyWords = null
                    loadOrders()
                }
            })
        }

        with(order_recycler) {
            layoutManager = LinearLayoutManager(this@PurchaseReturnOrderActivity)
            // The tapped order's id, possibly null, is passed to the detail screen under the key
            // purchase_return_order_no.
            mOrderAdapter = PurchaseReturnOrderListAdapter(this@PurchaseReturnOrderActivity) { order ->
                startActivity<PurchaseReturnOrderDetailActivity>("purchase_return_order_no" to order?.id)
            }
            adapter = mOrderAdapter
        }
    }

    // 请求订单数据
    private fun loadOrders() {
        // Empty dates, account id and keywords are still sent as empty strings, while supplierId
        // and orderOriginId are left out when unset. Example: supplierId "-1" and orderId "A1"
        // give pageNum, pageSize, startDate, endDate, accountId, status, keyWords, orderOriginId.
        val params = LinkedHashMap<String, Any?>().apply {
            this["pageNum"] = pageNum
            this["pageSize"] = pageSize
            this["startDate"] = startDate
            this["endDate"] = endDate
            if (supplierId != "-1") {
                this["supplierId"] = supplierId
            }
            // 接口中结算账户Id的字段名为 accountId
            this["accountId"] = payTypeId
            this["status"] = status
            this["keyWords"] = keyWords

            if (!orderId.isNullOrEmpty()) {
                this["orderOriginId"] = orderId
            }
        }
        getPresenter()?.getOrderList(params, false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A RESULT_OK with no filter extra resets every field to its default, since each read
        // falls back when filter is null.
        if (requestCode == 19 && resultCode == Activity.RESULT_OK) {
            // 成功获取到筛选条件
            val filter = data?.run {
                getParcelableExtra<PurchaseAllOrderFilter>("filter")
            }
            keyWords = filter?.keyWords ?: ""
            startDate = filter?.startDate ?: ""
            endDate = filter?.endDate ?: ""
            payTypeId = filter?.payTypeId ?: ""
            payTypeName = filter?.payTypeName ?: ""
            supplierId = filter?.supplierId ?: "-1"
            supplierShortName = filter?.supplierShortName ?: ""
            // Labels map back to codes: "正常" to "0", "作废" to "1", and "全部" or anything else to "",
            // so choosing all states sends status as an empty string.
            status = when (filter?.status) {
                "全部" -> ""
                "正常" -> "0"
                "作废" -> "1"
                else -> ""
            }

            // 刷新数据
            refresh_layout.a()
        } else if (requestCode == 66 && resultCode == Activity.RESULT_OK) {
            // 成功扫描到条码
            scanCode = data?.getStringExtra("scan_code")
            // scanCode is kept in a field because showScanNoData puts it in its message; a result
            // without scan_code starts no search.
            scanCode?.let {
                searchOrders(it)
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // EasyPermissions receives the results and calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    // 展示单据
    override fun showOrderList(info: PurchaseReturnOrderListInfo?, fromScan: Boolean) {
        getLoadService()?.showSuccess()
        // Null info, null records and an empty list all count as no data: on page 1 nothing
        // matched, on a later page the list has ended.
        if (info?.records.isNullOrEmpty()) {
            if (pageNum == 1) {
                refresh_layout.e()
                getLoadService()?.showWithConvertor(0)
                if (fromScan) {
                    showScanNoData()
                }
            } else {
                refresh_layout.d()
            }
        } else {
            // The second argument is true only for page 1, telling the adapter whether this batch
            // starts the list.
            mOrderAdapter.updateData(info?.records, pageNum == 1)
            with(refresh_layout) {
                c()
                e()
            }
        }
    }

    // 展示单据数据异常情况
    override fun showError(message: String, code: Int) {
        // A failed first page shows the error state for the code; a failed later page keeps the
        // shown orders and undoes the load-more increment. Example: page 3 fails, pageNum goes
        // back to 2, and the next load-more asks for page 3 again.
        if (pageNum == 1) {
            refresh_layout.e()
            getLoadService()?.showWithConvertor(code)
        } else {
            pageNum--
            refresh_layout.b(false)
        }
    }

    // 根据条码查找订单
    private fun searchOrders(keyWords: String) {
        // pageNum must be reset before the map is built, because its value is placed into params
        // here.
        pageNum = 1
        val params = LinkedHashMap<String, Any?>().apply {
            this["pageSize"] = pageSize
            this["pageNum"] = pageNum
            this["keyWords"] = keyWords
        }
        refresh_layout.b()
        // Stored so the load-more listener keeps paging through this barcode's results.
        scanKeyWords = keyWords
        getPresenter()?.getOrderList(params, true)
    }

    /**
     * 扫描条码，未找到相关订单信息提示
     */
    private fun showScanNoData() {
        alert {
            // The dialog closes only through its button, which restores the list area and calls
            // refresh_layout.a().
            isCancelable = false
            title = getString(R.string.tips)
            message = "未找到【${scanCode}】相关的订单信息。"
            positiveButton(getString(R.string.define)) {
                it.dismiss()
                getLoadService()?.showSuccess()
                refresh_layout.a()
            }
        }.show()
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        // The request code is not checked, since camera is the only permission this activity
        // requests.
        startActivityForResult<ScanningActivity>(66)
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        // On denial the dialog shows the rationale with confirm and cancel buttons;
        // AppSettingsDialog offers the app's system settings, where the camera can be allowed.
        AppSettingsDialog.Builder(this).run {
            setTitle(getString(R.string.tips))
            setPositiveButton(getString(R.string.define))
            setNegativeButton(getString(R.string.cancel))
            setRationale(getString(R.string.scanning_camera_permission_refused))
            build()
        }.show()
    }
}
