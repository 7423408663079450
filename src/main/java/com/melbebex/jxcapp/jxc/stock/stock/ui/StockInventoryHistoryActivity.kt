/*
 * Lists past stock-count orders one page at a time. The list can be limited by filter criteria
 * (dates, operator, keywords) or by a scanned barcode. The refresh layout's listener calls
 * queryHistory or searchByKeyword, which build the same parameter map for the presenter. The
 * presenter answers through showOrders or onLoadFailed. The title bar buttons and onActivityResult
 * update the filter fields and scanCode, and scanCode decides which query paging continues.
 */
package com.melbebex.jxcapp.jxc.stock.stock.ui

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
import com.melbebex.jxcapp.jxc.bean.filter.InventoryHistoryFilter
import com.melbebex.jxcapp.jxc.bean.stock.InventoryOrder
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import com.melbebex.jxcapp.jxc.main.ScanningActivity
import com.melbebex.jxcapp.jxc.stock.stock.adapter.InventoryHistoryAdapter
import e.l.a.a.c.i_2
import e.l.a.a.h.e_2
import jxc.app.core.stock.inventory.history.presenter.InventoryHistoryPresenter
import jxc.app.core.stock.inventory.history.view.InventoryHistoryView
import kotlinx.android.synthetic.main.activity_stock_inventory_his.*
import m.a.a.b_2
import m.a.a.c_2

/**
 * 盘点历史单据查询列表
 *
 */
class StockInventoryHistoryActivity : BaseActivity<InventoryHistoryPresenter>(), InventoryHistoryView,
    c_2.a_2 {

    // 每页条数
    private val PAGE_SIZE = 15
    // 当前页
    private var pageNum = 1
    // 开始日期
    private var startDate = ""
    // 结束日期
    private var endDate = ""
    // 所选筛选位置
    private var position = -1
    // 操作人员id
    private var userId = ""
    // 操作人员
    private var userName = ""
    // 关键字信息
    private var keywords = ""
    // 扫描条码
    private var scanCode: String? = null

    // 列表适配器
    private lateinit var mHisAdapter: InventoryHistoryAdapter

    /**
     * The presenter receives this activity as its InventoryHistoryView, so its results come back
     * through showOrders and onLoadFailed.
     */
    override fun createPresenter() = InventoryHistoryPresenter(this)

    override fun setupListeners() {
    }

    override fun getContentView(): View = refresh_layout

    override fun getLayoutId() = R.layout.activity_stock_inventory_his

    override fun initData(savedInstanceState: Bundle?) {
        // 设置title
        getTitleTextView()?.text = getString(R.string.inventory_history)

        initView()
        // This runs only after initView has installed the listener and the adapter, which the
        // queries and showOrders rely on.
        refresh_layout.a()
    }

    /**
     * 初始化主页面
     */
    private fun initView() {
        refresh_layout.a(object : e_2 {

            /**
             * 刷新
             */
            override fun b(refreshLayout: i_2) {
                // Clearing scanCode makes later page loads return to the filtered query instead of
                // the barcode search.
                scanCode = null
                pageNum = 1
                queryHistory()
            }

            /**
             * 加载更多
             */
            override fun a(refreshLayout: i_2) {
                // The page number is advanced before the request; onLoadFailed moves it back if
                // that page fails.
                pageNum++
                scanCode?.let {
                    searchByKeyword(it)
                } ?: let {
                    queryHistory()
                }
            }

        })
        // 布局管理器
        his_recycler.layoutManager = LinearLayoutManager(this)
        // Tapping a row opens the detail screen with the order's id under "inventory_order_code";
        // a null item passes a null id.
        mHisAdapter = InventoryHistoryAdapter(this) {
            l.b.a.i.a_2.b(
                this, StockInventoryHisDetailActivity::class.java,
                arrayOf("inventory_order_code" to it?.id)
            )
        }
        his_recycler.adapter = mHisAdapter
    }

    /**
     * 查询历史盘点单
     */
    private fun queryHistory() {
        val params = LinkedHashMap<String, Any?>()
        // Unset filters are sent as empty strings, not left out.
        params["pageNum"] = pageNum
        params["pageSize"] = PAGE_SIZE
        params["startDate"] = startDate
        params["endDate"] = endDate
        params["userId"] = userId
        params["keywords"] = keywords

        // false marks this as a filtered query, so an empty first page shows no barcode dialog.
        getPresenter()?.queryInventoryHistory(params, false)
    }

    /**
     * 根据扫码的条形码，搜索特定的订单
     */
    private fun searchByKeyword(scanCode: String?) {
        refresh_layout.b()
        val params = LinkedHashMap<String, Any?>()
        params["pageNum"] = pageNum
        params["pageSize"] = PAGE_SIZE
        // The dates are blanked so the barcode search ignores the date range, but userId still
        // applies, so an operator filter also narrows scan results.
        params["startDate"] = ""
        params["endDate"] = ""
        params["userId"] = userId
        params["keywords"] = scanCode
        // true makes an empty first page or a first-page failure show the not-found dialog.
        getPresenter()?.queryInventoryHistory(params, true)
    }

    override fun initTitleBar() {
        super.initTitleBar()
        val actionMenuView = getTitleBarView()?.findViewById<ActionMenuView>(R.id.right_menu_view)
        menuInflater.inflate(R.menu.menu_tool_bar_right_image_2, actionMenuView?.menu)
        val scan = actionMenuView?.findViewById<ImageView>(R.id.right_image_view1)
        val filter = actionMenuView?.findViewById<ImageView>(R.id.right_image_view2)
        scan?.setImageResource(R.mipmap.title_scan)
        filter?.setImageResource(R.mipmap.title_filter)
        scan?.clickWithTrigger {
            // The scanner opens directly only if camera permission is already granted; otherwise
            // the request result goes through onRequestPermissionsResult.
            if (c_2.a(this, Manifest.permission.CAMERA)) {
                l.b.a.i.a_2.a(this, ScanningActivity::class.java, REQUEST_CODE_SCAN, arrayOf())
            } else {
                // Do not have permissions, request them now
                c_2.a(
                    this, getString(R.string.scanning_need_camera_permission),
                    REQUEST_CODE_SCAN_PERMISSIONS, Manifest.permission.CAMERA
                )
            }
        }
        filter?.clickWithTrigger {
            // The current filter values, including the selected position, are passed so the filter
            // screen can start from them.
            val filter = InventoryHistoryFilter(userId, userName, keywords, startDate, endDate, position)
            l.b.a.i.a_2.a(
                this, StockInventoryHistoryFilterActivity::class.java, REQUEST_CODE_FILTER,
                arrayOf("filter" to filter)
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            requestCode == REQUEST_CODE_FILTER && resultCode == Activity.RESULT_OK -> {
                // If the result has no filter extra, every field falls back to empty or -1, which
                // clears the filter.
                val filter = data?.getParcelableExtra<InventoryHistoryFilter>("filter")
                keywords = filter?.keyWords ?: ""
                userId = filter?.userId ?: ""
                startDate = filter?.startDate ?: ""
                endDate = filter?.endDate ?: ""
                userName = filter?.userName ?: ""
                position = filter?.position ?: -1
                refresh_layout.a()
            }
            requestCode == REQUEST_CODE_SCAN && resultCode == Activity.RESULT_OK -> {
                // A scan always restarts at page 1; a missing extra leaves scanCode null, and a
                // null keyword is sent.
                scanCode = data?.getStringExtra("scan_code")
                pageNum = 1
                searchByKeyword(scanCode)
            }
        }
    }

    /**
     * An empty page 1 shows the empty state with code 0, while an empty later page calls
     * refresh_layout.d() and leaves pageNum unchanged. For example, after page 3 comes back empty,
     * the next load-more requests page 4. Non-empty data goes to setData, whose second argument is
     * true only on page 1.
     */
    override fun showOrders(orders: List<InventoryOrder>?, needJump: Boolean) {
        mCommonService?.showSuccess()
        // 列表数据为空
        if (orders.isNullOrEmpty()) {
            if (pageNum == 1) {
                mCommonService?.showWithConvertor(0)
                refresh_layout.e()

                if (needJump) {
                    showScanNoData()
                }
            } else {
                refresh_layout.d()
            }
        } else {
            mHisAdapter.setData(orders, pageNum == 1)
            refresh_layout.c()
            refresh_layout.e()
        }
    }

    /**
     * A failure on page 1 shows the state for the error code. A failure on a later page moves
     * pageNum back by one, so a failed page 3 returns pageNum to 2, and the next load-more asks
     * for page 3 again.
     */
    override fun onLoadFailed(message: String?, code: Int, needJump: Boolean) {
        mCommonService?.showSuccess()
        if (pageNum == 1) {
            mCommonService?.showWithConvertor(code)
            refresh_layout.e()

            if (needJump) {
                showScanNoData()
            }
        } else {
            pageNum--
            refresh_layout.b(false)
        }
    }

    /**
     * 该条码无订单信息提示
     */
    private fun showScanNoData() {
        // The message names the scanCode that was searched. Confirming dismisses the dialog and
        // calls refresh_layout.a(); scanCode is not cleared here.
        l.b.a.c_2.a(this) {
            setTitle(getString(R.string.tips))
            a("未找到【$scanCode】相关的订单信息。")
            a(false)
            b(getString(R.string.define)) {
                it.dismiss()
                mCommonService?.showSuccess()
                refresh_layout.a()
            }
        }.show()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Results are forwarded to c_2.a with this activity, which implements c_2.a_2 through the
        // two methods below.
        c_2.a(requestCode, permissions, grantResults, this)
    }

    /**
     * This opens the scanner with REQUEST_CODE_SCAN, the same way the title bar path does when
     * permission is already held.
     */
    override fun b(requestCode: Int, perms: MutableList<String>) {
        l.b.a.i.a_2.a(this, ScanningActivity::class.java, REQUEST_CODE_SCAN, arrayOf())
    }

    /**
     * This builds and shows a dialog with the camera-permission-refused text, plus confirm and
     * cancel labels.
     */
    override fun a(requestCode: Int, perms: MutableList<String>) {
        b_2.b_3(this).apply {
            d(getString(R.string.tips))
            b(getString(R.string.define))
            a(getString(R.string.cancel))
            c(getString(R.string.scanning_camera_permission_refused))
        }.a().b()
    }

    companion object {
        /**
         * The three codes differ so that onActivityResult and the permission callback can tell the
         * filter, scan and permission requests apart.
         */
        private const val REQUEST_CODE_FILTER = 0x0013
        private const val REQUEST_CODE_SCAN = 0x0042
        private const val REQUEST_CODE_SCAN_PERMISSIONS = 0x0141
    }
}
