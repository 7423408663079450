/*
 * Drives the stock search screen: a paged goods list with totals, filtered by keyword or scanned
 * code, system or custom category, date range, stock range and supplier, and ordered by a sort
 * bar. Every filter change is stored in private fields and then calls refreshGoodsList, whose
 * auto-refresh fires onRefresh; that resets to page 1 and sends the same filters to the presenter
 * as a list request and a count request. Results come back through the StockCountView callbacks:
 * showGoodsInfo fills the list, showStockCount shows the totals and then requests config, and
 * showConfig reads the stored totals to show the warning figure. Two LoadSir services cover the
 * system and custom category lists in the right drawer. An RxBus subscription reloads the list on
 * a refresh event until onDestroy disposes it.
 */
package com.melbebex.android.jxc.stock.stock.ui

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import base.BaseActivity

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.TabEntity
import com.melbebex.android.jxc.bean.cashregister.ConfigInfo
import com.melbebex.android.jxc.bean.home.goods.CategoryBean
import com.melbebex.android.jxc.bean.home.goods.GoodsBean
import com.melbebex.android.jxc.bean.home.goods.GoodsInfoBean
import com.melbebex.android.jxc.bean.stock.StockCountInfo
import com.melbebex.android.jxc.bean.supplier.Supplier
import com.melbebex.android.jxc.common.clickCheckServiceExpiresAndPermission
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.android.jxc.common.findCurrentUser
import com.melbebex.android.jxc.common.getPermission
import com.melbebex.android.jxc.common.getBoolean
import com.melbebex.android.jxc.common.isDateNotAfter
import com.melbebex.android.jxc.common.requestCameraPermission
import com.melbebex.android.jxc.common.assignCategoryLevels
import com.melbebex.android.jxc.common.showStockWarningDisabledTip
import com.melbebex.android.jxc.home.adapter.HomeCategoryListAdapter
import com.melbebex.android.jxc.home.adapter.HomeCustomCategoryListAdapter
import com.melbebex.android.jxc.home.ui.GoodsDetailActivity
import com.melbebex.android.jxc.main.ScanningActivity
import com.melbebex.android.jxc.stock.stock.adapter.StockSearchListAdapter
import com.melbebex.android.jxc.supplier.ui.SupplierListActivity
import com.melbebex.jxc.library.emptypage.LoadErrorCallback
import com.melbebex.jxc.library.emptypage.NoDataCallback
import com.melbebex.jxc.library.emptypage.NoNetCallback
import com.melbebex.jxc.library.view.EditTextField
import com.melbebex.jxc.library.view.GoodsSortView
import com.kingja.loadsir.core.LoadService
import com.kingja.loadsir.core.LoadSir
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

import app.inventory.mvp.StockCountView
import app.inventory.presenter.GoodsPresenter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import com.melbebex.jxc.library.rxbus.RxBus

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale

import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

/**
 * 库存查询
 */
class StockSearchActivity : BaseActivity<GoodsPresenter>(), StockCountView, EasyPermissions.PermissionCallbacks {

    /**
     * Rows per page, sent with every list request; the count request carries no paging.
     */
    private val pageSize = 15
    /**
     * Current page, counting from 1: onRefresh resets it to 1, onLoadMore increments it, and
     * showRequestFailure steps it back after a failed later page so the next load-more asks for
     * the same page again.
     */
    private var pageNum = 1
    /**
     * Assigned in registerRefreshEvent during initData and disposed in onDestroy; being lateinit,
     * it must be assigned before onDestroy runs.
     */
    private lateinit var mDisposable: Disposable
    /**
     * Last totals from showStockCount; showConfig reads its alertCount, so it is stored before the
     * config request whose answer arrives there.
     */
    private var stockCountInfo: StockCountInfo? = null
    private lateinit var mCategoryAdapter: HomeCategoryListAdapter
    private lateinit var mCustomCategoryListAdapter: HomeCustomCategoryListAdapter
    private lateinit var mGoodsListAdapter: StockSearchListAdapter
    private lateinit var mCateLoadService: LoadService<Any>
    private lateinit var mCustomCateLoadService: LoadService<Any>
    /**
     * Committed filter values sent with both the list and count requests; they change only in
     * applyFilter or resetFilters, not while the drawer's widgets are being edited.
     */
    private var startDate = ""
    private var endDate = ""
    private var keyWords = ""
    private var lowerStock = ""
    private var upperStock = ""
    /**
     * Kept together with supplierId: onActivityResult sets both from the supplier picker, and
     * resetFilters clears both.
     */
    private var selectedSupplier: Supplier? = null
    /**
     * System category code from mCategoryAdapter, paired with goodsCategoryCode from the custom
     * category adapter; both are set by the drawer's confirm button and sent side by side.
     */
    private var categoryCode = ""
    private var goodsCategoryCode = ""
    /**
     * The sort field is the sort bar position plus one, and the type is 2 when the item is
     * selected and 1 otherwise; the defaults, field 1 with type 2, are the values position 0 gives
     * in the selected state.
     */
    private var orderByField = 1
    private var orderByType = 2
    //接收的查询参数从这里获取
    private var searchCode = ""
    //供应商id
    private var supplierId = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_stock_search
    }

    /**
     * Order matters here: views, adapters and LoadSir services are created before the auto-refresh
     * and the category requests, because their callbacks use those lateinit adapters and services.
     */
    override fun initData(savedInstanceState: Bundle?) {
        titleView?.text = getString(R.string.stock_search)
        initView()
        initRightMenu()
        initRightFilter()
        // Triggers onRefresh, which loads page 1 of the list and the totals.
        findViewById<SmartRefreshLayout>(R.id.refresh).autoRefresh()
        loadStockOverview()
        loadWarningInfo()
        //rxbus刷新订阅事件
        registerRefreshEvent()

    }

    private fun initView() {
        // Locked closed so the drawer opens only from the two buttons below, each of which chooses
        // which drawer panel is visible.
        findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)

        // The menu button shows the status panel and hides the filter container inside the same
        // end-side drawer.
        findViewById<ImageButton>(R.id.menu_image_btn).clickWithTrigger {
            findViewById<View>(R.id.container).visibility = View.GONE
            findViewById<View>(R.id.ll_right_status).visibility = View.VISIBLE
            findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(Gravity.END)
        }

        findViewById<TextView>(R.id.filter_text).clickWithTrigger {
            findViewById<View>(R.id.container).visibility = View.VISIBLE
            findViewById<View>(R.id.ll_right_status).visibility = View.GONE
            findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(Gravity.END)
        }

        // Request code 66 routes the scanner result to onActivityResult; without camera
        // permission, a permission request is made and onPermissionsGranted starts the scanner
        // instead.
        findViewById<ImageButton>(R.id.scan_image_btn).clickWithTrigger {
            if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
                startActivityForResult<ScanningActivity>(66)
            } else {
                requestCameraPermission()
            }
        }

        findViewById<EditTextField>(R.id.et_search).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Only an emptied box resets the search; typed text does not search until the IME
                // search action. Clearing searchCode here also stops showGoodsInfo from rewriting
                // the box.
                if (s.toString().trim().isEmpty()) {
                    keyWords = ""
                    searchCode = ""
                    refreshGoodsList()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        // Returning true consumes the search action; an empty query shows a toast and returns
        // false so the keyboard action is not consumed.
        findViewById<EditTextField>(R.id.et_search).setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                keyWords = findViewById<EditTextField>(R.id.et_search).text.toString().trim()
                if (keyWords.isEmpty()) {
                    Toast.makeText(this, "搜索内容不能为空", Toast.LENGTH_SHORT).show()
                    return@setOnEditorActionListener false
                } else {
                    // A typed search is a plain keyword search, so any code left over from a scan
                    // is cleared and showGoodsInfo will not rewrite the box.
                    searchCode = ""
                    refreshGoodsList()
                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    if (imm.isActive) {
                        imm.hideSoftInputFromWindow(
                            findViewById<EditTextField>(R.id.et_search).applicationWindowToken, 0
                        )
                    }
                }
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }

        findViewById<GoodsSortView>(R.id.view_sort).setChecked(0)
        findViewById<GoodsSortView>(R.id.view_sort).setStatusChangeListener(object : GoodsSortView.StatusChangeListener {
            override fun setStatus(position: Int, isSelected: Boolean) {
                // Example: tapping position 2 while it is selected gives orderByField 3 and
                // orderByType 2.
                orderByField = position + 1
                orderByType = if (isSelected) {
                    2
                } else {
                    1
                }
                refreshGoodsList()
            }
        })

        findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            // List and totals are requested with the same filters, so the totals follow the
            // filtered list.
            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum = 1
                loadGoodsList()
                loadGoodsCount()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Load-more also re-requests the totals, not only the next page.
                pageNum++
                loadGoodsList()
                loadGoodsCount()
            }

        })

        findViewById<RecyclerView>(R.id.rec_goods).layoutManager = LinearLayoutManager(this)
        // A row click opens the goods detail screen for that row's goods code.
        mGoodsListAdapter = StockSearchListAdapter(this, mutableListOf()) { goods ->
            startActivity<GoodsDetailActivity>("goods_code" to goods?.goodsCode)
        }
        findViewById<RecyclerView>(R.id.rec_goods).adapter = mGoodsListAdapter

        // Both lambdas are handed to clickCheckServiceExpiresAndPermission, which decides on each
        // click whether the warning screen opens or the disabled tip is shown.
        findViewById<LinearLayout>(R.id.warning_layout).clickCheckServiceExpiresAndPermission(
            block = { startActivity<StockWarningActivity>() },
            permission = { showStockWarningDisabledTip() },
            permissionString = "查看库存预警"
        )
    }

    /**
     * Single entry point for every filter, sort and search change: scrolling to the top first
     * keeps the view at the start of the page-1 result that autoRefresh loads through onRefresh.
     */
    private fun refreshGoodsList() {
        findViewById<RecyclerView>(R.id.rec_goods).scrollToPosition(0)
        findViewById<SmartRefreshLayout>(R.id.refresh).autoRefresh()
    }

    /**
     * 初始化二级菜单
     */
    fun initRightMenu() {

        // One LoadSir configuration registered on both category lists, giving each list its own
        // service for empty, no-network and error states.
        val loadSir = LoadSir.Builder()
            .addCallback(NoDataCallback())
            .addCallback(NoNetCallback())
            .addCallback(LoadErrorCallback())
            .build()

        mCateLoadService = loadSir.register(findViewById<RecyclerView>(R.id.category_recycler)) {
        }

        mCustomCateLoadService = loadSir.register(findViewById<RecyclerView>(R.id.custom_category_recycler)) {
        }

        val tabEntities = ArrayList<CustomTabEntity>()
        tabEntities.add(TabEntity(getString(R.string.system_category), 0, 0))
        tabEntities.add(TabEntity(getString(R.string.custom_category), 0, 0))

        findViewById<CommonTabLayout>(R.id.tab_layout).setTabData(tabEntities)
        findViewById<CommonTabLayout>(R.id.tab_layout).setTabData(tabEntities)

        // Tab 0 shows the system category panel and tab 1 the custom one; selections in both
        // adapters survive tab switches and both are applied on confirm.
        findViewById<CommonTabLayout>(R.id.tab_layout).setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                when (position) {
                    0 -> {
                        findViewById<LinearLayout>(R.id.ll_sys_category).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.ll_custom_category).visibility = View.GONE
                    }
                    1 -> {
                        findViewById<LinearLayout>(R.id.ll_sys_category).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.ll_custom_category).visibility = View.VISIBLE
                    }
                }
            }

            override fun onTabReselect(position: Int) {
            }

        })

        mCategoryAdapter = HomeCategoryListAdapter(this)
        findViewById<RecyclerView>(R.id.category_recycler).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.category_recycler).adapter = mCategoryAdapter

        mCustomCategoryListAdapter = HomeCustomCategoryListAdapter(this)
        findViewById<RecyclerView>(R.id.custom_category_recycler).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.custom_category_recycler).adapter = mCustomCategoryListAdapter

        // Does nothing when neither adapter has a selection, avoiding a needless reload; otherwise
        // clears both selections and both codes before reloading.
        findViewById<TextView>(R.id.clear_cate_text).clickWithTrigger {
            val sysCat = mCategoryAdapter.getSelected()
            val cutCat = mCustomCategoryListAdapter.getSelected()
            if (sysCat == null && cutCat == null) {
                return@clickWithTrigger
            }
            mCustomCategoryListAdapter.clearSelection()
            mCategoryAdapter.resetSelection()
            categoryCode = ""
            goodsCategoryCode = ""
            refreshGoodsList()
        }

        // Reads both adapters even if only one tab was used; a missing selection becomes an empty
        // code.
        findViewById<TextView>(R.id.define_cate_btn).clickWithTrigger {
            val sysCat = mCategoryAdapter.getSelected()
            val customCat = mCustomCategoryListAdapter.getSelected()
            goodsCategoryCode = customCat?.goodsCategoryCode ?: ""
            categoryCode = sysCat?.categoryCode ?: ""
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawers()
            refreshGoodsList()
        }
    }

    private fun loadStockOverview() {
        val params = mutableMapOf<String, Any?>()
        presenter?.loadGoodsCategories(params)
    }

    /**
     * Called from showStockCount after the totals are stored, so the config answer in showConfig
     * can read stockCountInfo; the store id is null when no current user is found.
     */
    fun loadStockCount() {
        val params = mutableMapOf<String, Any?>()
        val user = findCurrentUser()
        params["storeId"] = user?.storeId
        presenter?.loadConfig(params)
    }

    private fun loadWarningInfo() {
        val params = mutableMapOf<String, Any?>()
        presenter?.loadCategoryTree(params)
    }

    /**
     * 加载商品列表
     */
    private fun loadGoodsList() {
        // Built from the committed filter fields plus paging, with isShelf always 1. The keys must
        // stay in step with loadGoodsCount so the list and its totals describe the same filters.
        val params = mutableMapOf<String, Any?>()
        params["isShelf"] = 1
        params["pageSize"] = pageSize
        params["pageNum"] = pageNum
        params["startDate"] = startDate
        params["endDate"] = endDate
        params["lowerStock"] = lowerStock
        params["upperStock"] = upperStock
        params["categoryCode"] = categoryCode
        params["goodscatCode"] = goodsCategoryCode
        params["orderByType"] = orderByType
        params["orderByField"] = orderByField
        params["keyWords"] = keyWords
        params["supplierId"] = supplierId

        presenter?.loadGoodsInfo(params)
    }

    /**
     * 更新库存总数和成本金额
     */
    private fun loadGoodsCount() {
        // Same filter keys as loadGoodsList, minus pageSize and pageNum, so the request carries no
        // page limits.
        val params = mutableMapOf<String, Any?>()
        params["startDate"] = startDate
        params["endDate"] = endDate
        params["lowerStock"] = lowerStock
        params["upperStock"] = upperStock
        params["categoryCode"] = categoryCode
        params["goodscatCode"] = goodsCategoryCode
        params["isShelf"] = 1
        params["orderByType"] = orderByType
        params["orderByField"] = orderByField
        params["supplierId"] = supplierId
        params["keyWords"] = keyWords
        presenter?.loadStockCount(params)
    }

    private fun initRightFilter() {
        // The date pickers only write the labels; startDate and endDate change when applyFilter
        // reads those labels.
        findViewById<TextView>(R.id.start_date_text).clickWithTrigger {
            showDatePicker(findViewById<TextView>(R.id.start_date_text))
        }

        findViewById<TextView>(R.id.end_date_text).clickWithTrigger {
            showDatePicker(findViewById<TextView>(R.id.end_date_text))
        }

        findViewById<TextView>(R.id.clear_filter_text).clickWithTrigger {
            resetFilters()
        }

        findViewById<TextView>(R.id.define_filter_btn).clickWithTrigger {
            applyFilter()
        }

        findViewById<TextView>(R.id.supplier_text).clickWithTrigger {
            // Request code 9 routes the chosen supplier back to onActivityResult; the list is not
            // reloaded until a filter is applied or reset or another refresh runs.
            startActivityForResult<SupplierListActivity>(9, "from" to "select")
        }
    }

    /**
     * Clears stock range, dates and supplier in both the fields and the widgets, then reloads;
     * category and keyword filters stay as they are, and the drawer stays open.
     */
    private fun resetFilters() {
        lowerStock = ""
        upperStock = ""
        startDate = ""
        endDate = ""

        findViewById<AppCompatEditText>(R.id.et_stock_min).setText("")
        findViewById<AppCompatEditText>(R.id.et_stock_max).setText("")
        findViewById<TextView>(R.id.supplier_text).setText("全部")

        findViewById<TextView>(R.id.start_date_text).text = ""
        findViewById<TextView>(R.id.end_date_text).text = ""

        supplierId = ""
        selectedSupplier = null

        refreshGoodsList()
    }

    /**
     * Validates before committing anything, so a rejected input leaves the previous filters in
     * force. An empty date or bound skips its check: min 5 with an empty max passes, while min 10
     * with max 3 is rejected.
     */
    private fun applyFilter() {
        val fromDate = findViewById<TextView>(R.id.start_date_text).text.toString()
        val toDate = findViewById<TextView>(R.id.end_date_text).text.toString()
        if (fromDate.isNotEmpty() && toDate.isNotEmpty() && !isDateNotAfter(fromDate, toDate)) {
            Toast.makeText(this, "结束时间不能早于开始时间", Toast.LENGTH_SHORT).show()
            return
        }
        val min = findViewById<AppCompatEditText>(R.id.et_stock_min).text.toString().trim()
        val max = findViewById<AppCompatEditText>(R.id.et_stock_max).text.toString().trim()
        if (min.isNotEmpty() && max.isNotEmpty() && (min.toInt() > max.toInt())) {
            Toast.makeText(this, "最低值不能大于最高值", Toast.LENGTH_SHORT).show()
            return
        }
        startDate = fromDate
        endDate = toDate
        lowerStock = min
        upperStock = max
        refreshGoodsList()

        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawers()
    }

    /**
     * Only year, month and day columns are shown; the chosen date is written as yyyy-MM-dd into
     * the tapped label, which is the text applyFilter later passes to isDateNotAfter.
     */
    private fun showDatePicker(view: TextView) {
        val datePicker = TimePickerBuilder(this) { date, v ->
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            view.text = simpleDateFormat.format(date)
        }.setType(booleanArrayOf(true, true, true, false, false, false))
            .setTitleSize(16)
            .setSubCalSize(15)
            .setTitleText("选择日期")
            .setTitleColor(ContextCompat.getColor(this, R.color.black_font_333333))
            .setCancelColor(ContextCompat.getColor(this, R.color.grey_font_666666))
            .setSubmitColor(ContextCompat.getColor(this, R.color.blue_font_448ABF))
            .setContentTextSize(16).setLineSpacingMultiplier(1.8f)
            .setTextColorCenter(ContextCompat.getColor(this, R.color.black_font_333333))
            .setOutSideCancelable(false)
            .setLabel("年", "月", "日", "", "", "")
            .build()
        datePicker.show()
    }

    /**
     * 注册刷新事件
     */
    private fun registerRefreshEvent() {
        // Only String events are received, and only refresh_goods_list acts; handling is moved to
        // the main thread because it touches views.
        mDisposable = RxBus.get().toObservable(String::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { event ->
                when (event) {
                    "refresh_goods_list" -> findViewById<SmartRefreshLayout>(R.id.refresh).autoRefresh()
                }
            }
    }

    /**
     * The scanner result (66) and the supplier picker (9) are matched by request code and only on
     * RESULT_OK; a cancelled screen leaves the filters unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 66 && resultCode == Activity.RESULT_OK) {
            val scanCode = data?.getStringExtra("scan_code")
            // A scan sets both keyWords and searchCode, unlike a typed search; the non-empty
            // searchCode is what later lets showGoodsInfo rewrite the box.
            keyWords = if (scanCode.isNullOrEmpty()) {
                ""
            } else {
                scanCode
            }
            searchCode = scanCode ?: ""
            refreshGoodsList()
            return
        }
        if (9 == requestCode && resultCode == Activity.RESULT_OK) {
            // A missing supplier extra resets supplierId to empty and blanks the label.
            selectedSupplier = data?.getParcelableExtra("supplier")
            this.supplierId = selectedSupplier?.id ?: ""
            findViewById<TextView>(R.id.supplier_text).text = if (selectedSupplier != null) {
                selectedSupplier?.supplierName
            } else {
                ""
            }
            return
        }
    }

    override fun createPresenter() = GoodsPresenter(this)

    /**
     *分类
     */
    override fun showCategoryList(list: MutableList<CategoryBean>?) {
        // showSuccess runs first so that an earlier error or empty page is removed whenever a new
        // answer arrives.
        mCustomCateLoadService.showSuccess()
        if (list.isNullOrEmpty()) {
            mCustomCateLoadService.showCallback(NoDataCallback::class.java)
            return
        }
        // Levels are assigned on the list before the adapter receives it.
        assignCategoryLevels(list)
        mCustomCategoryListAdapter.updateData(list)
    }

    override fun getLoadSirView(): View? = findViewById<SmartRefreshLayout>(R.id.refresh)

    /**
     * Errors here go to the custom category service, while showRequestError uses the system
     * category service; in both, request code 4 picks the no-network page.
     */
    override fun showLoadError(message: String?, requestCode: Int) {
        if (requestCode == 4) {
            mCustomCateLoadService.showCallback(NoNetCallback::class.java)
        } else {
            mCustomCateLoadService.showCallback(LoadErrorCallback::class.java)
        }
    }

    override fun onRetry2() {

    }

    override fun showCategoryBeans(list: MutableList<CategoryBean>?) {
        mCateLoadService.showSuccess()
        if (list.isNullOrEmpty()) {
            mCateLoadService.showCallback(NoDataCallback::class.java)
            return
        }

        assignCategoryLevels(list)
        mCategoryAdapter.replaceData(list)
    }

    /**
     * Forwards the result to EasyPermissions, which calls onPermissionsGranted or
     * onPermissionsDenied on this activity.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        // Starts the scanner with code 66 for any granted request code.
        startActivityForResult<ScanningActivity>(66)
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        // Denial shows a dialog leading to the app settings screen, where the camera permission
        // can be granted by hand.
        AppSettingsDialog.Builder(this)
            .setTitle(getString(R.string.tips))
            .setPositiveButton(getString(R.string.define))
            .setNegativeButton(getString(R.string.cancel))
            .setRationale(getString(R.string.scanning_camera_permission_refused))
            .build()
            .show()
    }

    override fun onDestroy() {
        // Disposed before super so the RxBus callback stops before the activity is torn down.
        mDisposable.dispose()
        super.onDestroy()
    }

    /**
     * 库存总数
     */
    @SuppressLint("SetTextI18n")
    override fun showStockCount(info: StockCountInfo?) {
        // A null result leaves the previous totals on screen and skips the config request.
        if (null != info) {
            findViewById<AppCompatTextView>(R.id.tv_store_goods_count).text = info.stockCount.toString()

            // Cost is masked unless the named permission is granted; with it, 1234.5 shows as
            // ￥1234.50.
            if (getPermission("库存总成本").getBoolean()) {
                findViewById<AppCompatTextView>(R.id.tv_store_total_cost).text =
                    "￥" + String.format("%.2f", info.costPriceCount).toString()
            } else {
                findViewById<AppCompatTextView>(R.id.tv_store_total_cost).text = "***"
            }
            this.stockCountInfo = info
            //库存数据预警商品数
            loadStockCount()
        }
    }

    /**
     * 是否启用库存预警提醒
     */
    override fun showConfig(info: ConfigInfo?) {
        // A null info fails the stockWarn == 0 test and falls into the count branch. With warnings
        // off, the layout is disabled and the count forced to 0; otherwise the stored alertCount
        // is shown, or 0 when no totals have arrived.
        if (info?.stockWarn == 0) {
            findViewById<LinearLayout>(R.id.warning_layout).isEnabled = false
            findViewById<TextView>(R.id.tv_warning_count).text = "0"
        } else {
            findViewById<TextView>(R.id.tv_warning_count).text = (stockCountInfo?.alertCount ?: "0").toString()
        }

    }

    /**
     * 商品列表信息
     */
    override fun showGoodsInfo(info: GoodsInfoBean?) {
        val list = info?.records
        // An empty page 1 shows the empty page; an empty later page marks the end of data. A
        // non-empty result is passed to refreshData with whether it is page 1, and both refresh
        // and load-more are finished because either may be in progress.
        loadService?.showSuccess()
        if (list.isNullOrEmpty()) {
            if (pageNum == 1) {
                findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh()
                loadService?.showWithConvertor(0)
            } else {
                findViewById<SmartRefreshLayout>(R.id.refresh).finishLoadMoreWithNoMoreData()
            }
        } else {
            mGoodsListAdapter.refreshData(list, pageNum == 1)
            findViewById<SmartRefreshLayout>(R.id.refresh).finishLoadMore()
            findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh()
        }
        //如果搜索条码只有一个结果，就显示该商品的真实条码，如果是其他条码格式，就显示真实的条码
        if (searchCode.isNotEmpty() && !list.isNullOrEmpty() && list.size == 1) {
            val searchResult = resolveSearchResult(list[0])
            // setText fires the TextWatcher, but the text is non-empty, so no new search starts.
            findViewById<EditTextField>(R.id.et_search).setText(searchResult)
            findViewById<EditTextField>(R.id.et_search).setSelection(searchResult!!.length)
        } else if (searchCode.isNotEmpty()) {
            findViewById<EditTextField>(R.id.et_search).setText(searchCode)
            findViewById<EditTextField>(R.id.et_search).setSelection(searchCode.length)
        }
    }

    override fun showRequestFailure(message: String?, requestCode: Int) {
        loadService?.showSuccess()
        // A page-1 failure shows an error page chosen by requestCode; a later page undoes the
        // increment from onLoadMore so the next pull asks for that page again.
        if (pageNum == 1) {
            findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh()
            loadService?.showWithConvertor(requestCode)
        } else {
            pageNum--
            findViewById<SmartRefreshLayout>(R.id.refresh).finishLoadMore(false)
        }

        // The scanned code is put back in the box on failure too.
        if (searchCode.isNotEmpty()) {
            findViewById<EditTextField>(R.id.et_search).setText(searchCode)
            findViewById<EditTextField>(R.id.et_search).setSelection(searchCode.length)
        }
    }

    /**
     * Errors for the system category list, mirroring showLoadError for the custom list.
     */
    override fun showRequestError(message: String?, requestCode: Int) {
        if (requestCode == 4) {
            mCateLoadService.showCallback(NoNetCallback::class.java)
        } else {
            mCateLoadService.showCallback(LoadErrorCallback::class.java)
        }
    }

    /**
     * Both of these toast only when a message exists; a null message is ignored.
     */
    override fun showStockError(message: String?) {
        if (null != message) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        }
    }

    override fun showFailure(message: String?) {
        if (null != message) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * 如果搜索到的商品有一个，判断搜索码的 条码/货号/子条码/子货号
     */
    private fun resolveSearchResult(record: GoodsBean?): String? {
        // Checks the goods, then each of its SKUs, in this order: exact barcode, exact article
        // number, then a code exactly one character longer that contains the print code, which
        // maps to the barcode. Example: print code 12345 and scanned 123456 give 6 − 5 = 1, so the
        // goods barcode is returned. When nothing matches, the scanned code comes back unchanged.
        if (searchCode == record?.barcode) {
            return record.barcode
        }

        if (searchCode == record?.articlenumber) {
            return record.articlenumber
        }

        if (searchCode.contains(record?.sysPrintCode ?: "")) {
            if (searchCode.length - (record?.sysPrintCode?.length ?: 0) == 1) {
                return record?.barcode ?: ""
            }
        }

        // SKUs are checked only after all goods-level tests fail, and the first SKU that matches
        // wins.
        record?.skuList?.forEach {
            if (searchCode == it?.barcode) {
                return it.barcode
            }

            if (searchCode == it?.articlenumber) {
                return it.articlenumber
            }

            if (searchCode.contains(it?.sysSkuPrintCode ?: "")) {
                if (searchCode.length - (it?.sysSkuPrintCode?.length ?: 0) == 1) {
                    return it?.barcode ?: ""
                }
            }
        }

        return searchCode
    }

}
