/*
 * Shows a paged, filterable stock list, with one right drawer that holds either the category lists
 * or a filter form. Every filter, sort or keyword change is written into the activity's fields and
 * then goes through refreshGoodsList. That call's autoRefresh fires onRefresh, which resets
 * pageNum and asks the presenter for both the page and the matching summary from the same field
 * values. The presenter answers through the StockSearchView callbacks, which fill the adapters,
 * finish the refresh layout and switch placeholders. Scanning, supplier picking and camera
 * permission come back through onActivityResult and the EasyPermissions callbacks.
 */
package com.melbebex.jxcapp.jxc.stock.stock.ui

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
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager

import app.shared.base.library.rxbus.RxBus
import app.shared.jxc.module.stock.search.contract.StockSearchView
import app.shared.jxc.module.stock.search.presenter.StockSearchPresenter

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.melbebex.android.jxc.R
import com.melbebex.jxc.library.base.BaseActivity
import com.melbebex.jxc.library.emptypage.LoadErrorCallback
import com.melbebex.jxc.library.emptypage.NoDataCallback
import com.melbebex.jxc.library.emptypage.NoNetCallback
import com.melbebex.jxc.library.view.GoodsSortView
import com.melbebex.jxcapp.jxc.bean.TabEntity
import com.melbebex.jxcapp.jxc.bean.cashregister.ConfigInfo
import com.melbebex.jxcapp.jxc.bean.home.goods.CategoryBean
import com.melbebex.jxcapp.jxc.bean.home.goods.GoodsBean
import com.melbebex.jxcapp.jxc.bean.home.goods.GoodsInfoBean
import com.melbebex.jxcapp.jxc.bean.stock.StockCountInfo
import com.melbebex.jxcapp.jxc.bean.supplier.Supplier
import com.melbebex.jxcapp.jxc.common.clickCheckServiceExpiresAndPermission
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import com.melbebex.jxcapp.jxc.common.getCurrentUser
import com.melbebex.jxcapp.jxc.common.getSwitchConfig
import com.melbebex.jxcapp.jxc.common.handleServiceExpired
import com.melbebex.jxcapp.jxc.common.isDateRangeValid
import com.melbebex.jxcapp.jxc.common.prepareCategories
import com.melbebex.jxcapp.jxc.home.adapter.HomeCategoryListAdapter
import com.melbebex.jxcapp.jxc.home.adapter.HomeCustomCategoryListAdapter
import com.melbebex.jxcapp.jxc.home.ui.GoodsDetailActivity
import com.melbebex.jxcapp.jxc.main.ScanningActivity
import com.melbebex.jxcapp.jxc.stock.stock.adapter.StockSearchListAdapter
import com.melbebex.jxcapp.jxc.supplier.ui.SupplierListActivity
import com.kingja.loadsir.core.LoadService
import com.kingja.loadsir.core.LoadSir
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_stock_search.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

/**
 * 库存搜索
 */
class StockSearchActivity : BaseActivity<StockSearchPresenter>(), StockSearchView, EasyPermissions.PermissionCallbacks {

    /**
     * Subscription to RxBus string events, made in initRxBus and disposed in onDestroy.
     */
    private lateinit var disposable: Disposable
    private lateinit var customCategoryAdapter: HomeCustomCategoryListAdapter
    private lateinit var categoryAdapter: HomeCategoryListAdapter
    private lateinit var goodsListAdapter: StockSearchListAdapter
    /**
     * Placeholder over category_recycler; showCategoryList and showCategoryError switch it between
     * the list, no-data, no-network and load-error views.
     */
    private lateinit var cateLoadService: LoadService<Any>
    private lateinit var customCateLoadService: LoadService<Any>
    /**
     * Rows asked for per page; pageNum counts from 1 and goes up by one on each load-more.
     */
    private val pageSize = 15
    private var pageNum = 1
    /**
     * Committed filter values sent with every list and summary request; an empty string means no
     * limit and is sent as is. The dates and stock bounds are written only by applyFilter and
     * resetFilter.
     */
    private var startDate = ""
    private var endDate = ""
    private var keyWords = ""
    private var lowerStock = ""
    private var upperStock = ""
    /**
     * Codes from the system and custom category lists; both can be set at once and are sent
     * together.
     */
    private var categoryCode = ""
    private var goodscatCode = ""
    /**
     * Sort column, sent as the sort view's field index plus one; orderByType is 2 when the view
     * reports sort true and 1 otherwise (see setStatus in initView).
     */
    private var orderByField = 1
    private var orderByType = 2
    /**
     * Raw scanned code, non-empty only after a scan; it makes the goods list callbacks rewrite the
     * search box. Typed searches and clearing the box reset it to "".
     */
    private var searchInput = ""
    private var supplierId = ""
    /**
     * Last stock count received, kept so showConfigInfo can show its alertCount.
     */
    private var stockCountInfo: StockCountInfo? = null
    /**
     * Supplier picked in SupplierListActivity; supplierId holds its id as a string, or "" when
     * none is chosen.
     */
    private var supplier: Supplier? = null

    /**
     * 初始化占位
     */
    private fun initLoadService() {
        // One LoadSir setup with three placeholder callbacks is registered on both category
        // recyclers, so each list gets its own LoadService able to show any of them.
        val load = LoadSir.Builder()
            // 无数据
            .addCallback(NoDataCallback())
            // 无网
            .addCallback(NoNetCallback())
            // 加载失败
            .addCallback(LoadErrorCallback()).build()
        // 分类列表占位
        cateLoadService = load.register(category_recycler, CategoryLoadSirReloadListener)
        // 自定义分类列表占位
        customCateLoadService = load.register(custom_category_recycler, CustomCategoryLoadSirReloadListener)
    }

    /**
     *  重置筛选条件
     */
    private fun resetFilter() {
        // Clears the stored bounds, dates and supplier together with their widgets, then reloads
        // from page 1; category, keyword and sort stay as they were and the drawer stays open.
        lowerStock = ""
        upperStock = ""
        startDate = ""
        endDate = ""
        lowest_edit.setText("")
        highest_edit.setText("")
        supplier_text.text = "全部"
        start_date_text.text = ""
        end_date_text.text = ""
        supplierId = ""
        supplier = null
        refreshGoodsList()
    }

    /**
     * 应用筛选
     */
    private fun applyFilter() {
        // Reads the texts DateSelectListener wrote; the range is checked only when both ends are
        // set, so a single open end is accepted.
        val start = start_date_text.text.toString()
        val end = end_date_text.text.toString()
        if (start.isNotEmpty() && end.isNotEmpty() && !isDateRangeValid(start, end)) {
            toast("结束时间不能早于开始时间")
            return
        }
        // Stock bounds are compared as integers only when both are given; e.g. lowest "10" and
        // highest "5" shows a toast and returns.
        val lowest = lowest_edit.text.toString().trim()
        val highest = highest_edit.text.toString().trim()
        if (lowest.isNotEmpty() && highest.isNotEmpty() && lowest.toInt() > highest.toInt()) {
            toast("最低值不能大于最高值")
            return
        }
        // Fields are written only after both checks pass, so a rejected form leaves the previous
        // filter in force.
        startDate = start
        endDate = end
        lowerStock = lowest
        upperStock = highest
        refreshGoodsList()

        drawer_layout.closeDrawers()
    }

    /**
     * 加载分类
     */
    private fun loadCategories() {
        val params = mutableMapOf<String, Any>()
        getPresenter()?.loadCategories(params)
    }

    /**
     * 加载库存统计信息
     */
    private fun loadStockCount() {
        val params = mutableMapOf<String, Any?>()
        val user = getCurrentUser()
        params["storeId"] = user?.storeId
        getPresenter()?.loadStockCount(params)
    }

    /**
     * 加载配置项的信息
     */
    private fun loadConfig() {
        val params = mutableMapOf<String, Any>()
        getPresenter()?.loadConfig(params)
    }

    /**
     * 加载商品列表
     */
    private fun loadGoodsList() {
        // The request is built only from the stored fields, so edits in the drawer that were not
        // applied are not sent; isShelf is always 1.
        val params = mutableMapOf<String, Any>()
        params["isShelf"] = 1
        params["pageSize"] = pageSize
        params["pageNum"] = pageNum
        params["startDate"] = startDate
        params["endDate"] = endDate
        params["lowerStock"] = lowerStock
        params["upperStock"] = upperStock
        params["categoryCode"] = categoryCode
        params["goodscatCode"] = goodscatCode
        params["orderByType"] = orderByType
        params["orderByField"] = orderByField
        params["keyWords"] = keyWords
        params["supplierId"] = supplierId
        getPresenter()?.loadGoodsList(params)
    }

    /**
     * 加载商品统计信息
     */
    private fun loadGoodsSummary() {
        // Same filters as loadGoodsList without pageSize and pageNum; onRefresh and onLoadMore
        // always send both requests together.
        val params = mutableMapOf<String, Any>()
        params["startDate"] = startDate
        params["endDate"] = endDate
        params["lowerStock"] = lowerStock
        params["upperStock"] = upperStock
        params["categoryCode"] = categoryCode
        params["goodscatCode"] = goodscatCode
        params["isShelf"] = 1
        params["orderByType"] = orderByType
        params["orderByField"] = orderByField
        params["supplierId"] = supplierId
        params["keyWords"] = keyWords
        getPresenter()?.loadGoodsSummary(params)
    }

    /**
     * 初始化右侧筛选
     */
    private fun initRightFilter() {
        // Each date field opens its own picker, which writes straight into that field; nothing is
        // stored until applyFilter runs.
        start_date_text.clickWithTrigger { showDatePicker(start_date_text) }
        end_date_text.clickWithTrigger { showDatePicker(end_date_text) }
        clear_filter_text.clickWithTrigger { resetFilter() }
        // 应用筛选
        define_filter_btn.clickWithTrigger { applyFilter() }
        // Opens the supplier list in select mode with request code 9; the chosen supplier comes
        // back through onActivityResult.
        supplier_text.clickWithTrigger {
            startActivityForResult<SupplierListActivity>(9, "from" to "select")
        }
    }

    /**
     * 初始化右侧分类目录
     */
    private fun initRightMenu() {
        // Load services are registered here, before init makes the category request, since
        // showCategoryList and the error callbacks call them.
        initLoadService()
        val tabData = arrayListOf<CustomTabEntity>(
            TabEntity(getString(R.string.system_category), 0, 0),
            TabEntity(getString(R.string.custom_category), 0, 0)
        )
        right_menu_tab_layout.setTabData(tabData)
        right_menu_tab_layout.setTabData(tabData)
        right_menu_tab_layout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                // Position 0 shows the system list and 1 the custom list; only visibility changes,
                // so a selection in the hidden list is kept and still read by the buttons below.
                when (position) {
                    0 -> {
                        category_layout.visibility = View.VISIBLE
                        custom_category_layout.visibility = View.GONE
                    }
                    1 -> {
                        category_layout.visibility = View.GONE
                        custom_category_layout.visibility = View.VISIBLE
                    }
                    else -> {
                    }
                }
            }

            override fun onTabReselect(position: Int) {
            }
        })

        // 分类布局
        categoryAdapter = HomeCategoryListAdapter(this)
        category_recycler.layoutManager = LinearLayoutManager(this)
        category_recycler.adapter = categoryAdapter
        // 自定义分类布局
        customCategoryAdapter = HomeCustomCategoryListAdapter(this)
        custom_category_recycler.layoutManager = LinearLayoutManager(this)
        custom_category_recycler.adapter = customCategoryAdapter

        // Does nothing when neither list has a selection; otherwise clears both lists and both
        // codes together and reloads.
        clear_cate_text.clickWithTrigger {
            val cateItem = categoryAdapter.findSelected()
            val customCateItem = customCategoryAdapter.getSelected()
            if (cateItem == null && customCateItem == null) {
                return@clickWithTrigger
            }
            customCategoryAdapter.clearAllSelection()
            categoryAdapter.clearSelectedItems()
            categoryCode = ""
            goodscatCode = ""
            refreshGoodsList()
        }

        // Applies the selection in both lists at once; a list with nothing selected sets its code
        // to "", so confirming with no selection also drops category filtering.
        define_cate_btn.clickWithTrigger {
            val cateItem = categoryAdapter.findSelected()
            val customCateItem = customCategoryAdapter.getSelected()
            goodscatCode = customCateItem?.goodsCategoryCode ?: ""
            categoryCode = cateItem?.categoryCode ?: ""
            drawer_layout.closeDrawers()
            refreshGoodsList()
        }

    }

    /**
     * 事件总线[刷新商品列表]
     */
    private fun initRxBus() {
        // Observed on the main thread because autoRefresh updates views; only the string
        // "refresh_goods_list" acts and other strings are ignored.
        disposable = RxBus.get().toObservable(String::class.java).observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {

                when (it) {
                    "refresh_goods_list" -> {
                        refresh_layout.autoRefresh()
                    }
                }
            })
    }

    /**
     * 初始化布局
     */
    private fun initView() {
        // Swiping cannot open the drawer, so it opens only from the two buttons below, which share
        // it by showing one of two panels.
        drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        // 打开右侧菜单
        menu_image_btn.clickWithTrigger {
            right_filter_layout.visibility = View.GONE
            right_menu_layout.visibility = View.VISIBLE
            drawer_layout.openDrawer(Gravity.END)
        }

        // 打开右侧筛选
        filter_text.clickWithTrigger {
            right_filter_layout.visibility = View.VISIBLE
            right_menu_layout.visibility = View.GONE
            drawer_layout.openDrawer(Gravity.END)
        }


        // 打开扫码界面
        scan_image_btn.clickWithTrigger {
            // Without camera permission, asks for it with request code 321 and stops;
            // onPermissionsGranted then opens the scanner with the same request code 66 used here.
            if (!EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
                EasyPermissions.requestPermissions(
                    this,
                    getString(R.string.scanning_need_camera_permission),
                    321,
                    Manifest.permission.CAMERA
                )
                return@clickWithTrigger
            }
            startActivityForResult<ScanningActivity>(66)
        }

        // 输入框监听
        search_edit.addTextChangedListener(object : TextWatcher {
            // Reloads only when the box becomes blank after trimming, so typing alone never
            // searches; the keyboard search action does. Text set by the list callbacks after a
            // scan is non-empty, so it does not reload again.
            override fun afterTextChanged(s: Editable?) {
                val content = s.toString()
                if (content.trim().isEmpty()) {
                    keyWords = ""
                    searchInput = ""
                    // 刷新列表
                    refreshGoodsList()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        // 输入框键盘事件
        search_edit.setOnEditorActionListener { _, actionId, _ ->
            var handler = false
            when (actionId) {
                EditorInfo.IME_ACTION_SEARCH -> {
                    // The trimmed text becomes the query; a blank query shows a toast and returns
                    // false, leaving the key event unhandled.
                    keyWords = search_edit.text.toString().trim()
                    if (keyWords.isEmpty()) {
                        toast("搜索内容不能为空")
                        return@setOnEditorActionListener false
                    }
                    // Clearing searchInput stops showGoodsList from overwriting what the user
                    // typed.
                    searchInput = ""
                    refreshGoodsList()
                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    if (imm.isActive) {
                        imm.hideSoftInputFromWindow(search_edit.applicationWindowToken, 0)
                    }
                    handler = true
                }

            }
            // True only for the search action; any other action is left to the system.
            handler
        }

        // 实时排序
        sort_view.setChecked(0)
        sort_view.setStatusChangeListener(object : GoodsSortView.StatusChangeListener {
            override fun setStatus(filed: Int, sort: Boolean) {
                // e.g. field index 1 with sort true sends orderByField 2 and orderByType 2.
                orderByField = filed + 1
                orderByType = if (sort) 2 else 1
                refreshGoodsList()
            }
        })

        refresh_layout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Next page; if it fails, showGoodsListError steps pageNum back so the same page
                // is asked for again.
                pageNum += 1
                loadGoodsList()
                loadGoodsSummary()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Every refresh, including those from refreshGoodsList and RxBus, restarts at page
                // 1 and reloads the summary.
                pageNum = 1
                loadGoodsList()
                loadGoodsSummary()
            }

        })

        // 商品列表
        stock_recycler.layoutManager = LinearLayoutManager(this)
        // A row click opens goods detail with that row's goodsCode, passed as null when the row is
        // null.
        goodsListAdapter = StockSearchListAdapter(this) {
            startActivity<GoodsDetailActivity>("goods_code" to it?.goodsCode)
        }
        stock_recycler.adapter = goodsListAdapter

        // 查看库存预警
        warning_layout.clickCheckServiceExpiresAndPermission({
                startActivity<StockWarningActivity>()
        },
            expiredCallback = {
                handleServiceExpired()
            },
            hasPrivilegeDesc = "查看库存预警"
        )

    }


    /**
     *  刷新商品列表
     */
    private fun refreshGoodsList() {
        // Scrolls to the top, then autoRefresh fires onRefresh, which resets pageNum to 1 and
        // loads list and summary; every filter, sort and keyword change goes through here.
        stock_recycler.scrollToPosition(0)
        refresh_layout.autoRefresh()
    }

    /**
     * 回调
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when {
            requestCode == 66 && resultCode == Activity.RESULT_OK -> {
                // A scan result sets both the query and searchInput; a missing extra sets both to
                // "", so the reload runs without a keyword.
                val scanContent = data?.getStringExtra("scan_code")
                keyWords = scanContent ?: ""
                searchInput = scanContent ?: ""
                refreshGoodsList()
            }
            9 == requestCode && Activity.RESULT_OK == resultCode -> {
                // The supplier choice only updates the stored id and label; the list is not
                // reloaded here, so it takes effect on the next refresh, e.g. from applyFilter.
                supplier = data?.getParcelableExtra("supplier")
                supplierId = supplier?.id?.toString() ?: ""
                supplier_text.text = supplier?.supplierName
            }
        }

    }

    override fun onDestroy() {
        // Ends the RxBus subscription so events no longer trigger refreshes once the activity is
        // destroyed.
        disposable.dispose()
        super.onDestroy()
    }

    override fun createPresenter(): StockSearchPresenter {
        return StockSearchPresenter(this)
    }

    override fun init(savedInstanceState: Bundle?) {
        // Order matters: initView creates goodsListAdapter and initRightMenu the load services and
        // category adapters before the first refresh and category load can call back into them;
        // initRxBus runs last.
        getTitleTextView()?.text = getString(R.string.stock_search)
        initView()
        initRightMenu()
        initRightFilter()
        refresh_layout.autoRefresh()
        loadCategories()
        loadConfig()
        initRxBus()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_stock_search
    }

    override fun initData() {
    }

    override fun showCategoryList(list: MutableList<CategoryBean>?) {
        // Clears any earlier placeholder first, so a later successful load replaces a no-data or
        // error view.
        cateLoadService.showSuccess()
        if (list.isNullOrEmpty()) {
            cateLoadService.showCallback(NoDataCallback::class.java)
        } else {
            prepareCategories(list)
            categoryAdapter.replaceItems(list)
        }
    }

    override fun showCustomCategoryList(list: MutableList<CategoryBean>?) {
        customCateLoadService.showSuccess()
        if (list.isNullOrEmpty()) {
            customCateLoadService.showCallback(NoDataCallback::class.java)
        } else {
            prepareCategories(list)
            customCategoryAdapter.replaceItems(list)
        }
    }

    /**
     * Error code 4 shows the no-network view and any other code the load-error view;
     * showCategoryError does the same for the system list.
     */
    override fun showCustomCategoryError(message: String?, code: Int) {
        customCateLoadService.showCallback(
            if (code == 4)
                NoNetCallback::class.java
            else LoadErrorCallback::class.java
        )
    }

    override fun showCategoryError(message: String?, code: Int) {
        if (code == 4) {
            cateLoadService.showCallback(NoNetCallback::class.java)
        } else {
            cateLoadService.showCallback(LoadErrorCallback::class.java)
        }
    }

    /**
     * Supplies refresh_layout as this screen's load-service view; the goods list callbacks switch
     * its placeholders through getLoadService().
     */
    override fun getLoadServiceView(): View {
        return refresh_layout
    }

    override fun showError(message: String?) {
        if (message != null) {
            toast(message)
        }
    }

    override fun showMessage(message: String?) {
        if (message != null) {
            toast(message)
        }
    }

    override fun showConfigInfo(info: ConfigInfo?) {
        // A stockWarn of 0 disables the warning entry and shows 0; any other value, or a null
        // info, shows the cached alertCount, or 0 before a stock count has arrived.
        if (info?.stockWarn == 0) {
            warning_layout.isEnabled = false
            stock_warning_text.text = "0"
        } else {
            stock_warning_text.text = "${stockCountInfo?.alertCount ?: 0}"
        }
    }

    @SuppressLint("SetTextI18n")
    override fun showStockCount(r: StockCountInfo?) {
        if (r != null) {
            stock_num_text.text = r.stockCount.toString()
            // Cost is shown with two decimals, e.g. 1234.5 becomes "￥1234.50", only when the
            // switch config is on; otherwise it is masked as "***".
            val isShowCost = "库存总成本".getSwitchConfig().getBoolean()
            if (isShowCost) {
                stock_cost_text.text = "￥${String.format("%.2f", r.costPriceCount)}"
            } else {
                stock_cost_text.text = "***"
            }
            stockCountInfo = r
            // Config is loaded again so showConfigInfo sees the alertCount just stored, even if
            // the config reply from init arrived before this count.
            loadConfig()
        }
    }

    override fun showGoodsList(bean: GoodsInfoBean?) {
        val list = bean?.records
        getLoadService()?.showSuccess()
        // An empty first page finishes the refresh and shows the placeholder for value 0; an empty
        // later page marks no more data, so load-more stops.
        if (list == null || list.isEmpty()) {
            if (pageNum == 1) {
                refresh_layout.finishRefresh()
                getLoadService()?.showWithConvertor(0)
            } else {
                refresh_layout.finishLoadMoreWithNoMoreData()
            }
        } else {
            // Passes whether this is page 1; both finish calls run because the same callback
            // serves refresh and load-more.
            goodsListAdapter.replaceData(list, pageNum == 1)
            refresh_layout.finishLoadMore()
            refresh_layout.finishRefresh()
        }

        // After a scan with exactly one hit, the box shows the code that matched in that goods,
        // found by resolveSearchCode; with any other count it shows the raw scan.
        if (searchInput.isNotEmpty() && list?.size == 1) {
            val searchContent = resolveSearchCode(list[0])
            search_edit.text = Editable.Factory.getInstance().newEditable(searchContent)
            search_edit.setSelection(searchContent.length)
        } else if (searchInput.isNotEmpty()) {
            search_edit.text = Editable.Factory.getInstance().newEditable(searchInput)
            search_edit.setSelection(searchInput.length)
        }
    }

    override fun showGoodsListError(message: String?, code: Int) {
        getLoadService()?.showSuccess()
        // A first-page failure shows the placeholder chosen by the error code; a failed load-more
        // steps pageNum back and finishes load-more as failed, so the next pull asks for the same
        // page.
        if (pageNum == 1) {
            refresh_layout.finishRefresh()
            getLoadService()?.showWithConvertor(code)
        } else {
            pageNum--
            refresh_layout.finishLoadMore(false)
        }

        // Puts the scanned text back into the box after a failure as well.
        if (searchInput.isNotEmpty()) {
            search_edit.text = Editable.Factory.getInstance().newEditable(searchInput)
            search_edit.setSelection(searchInput.length)
        }
    }

    /**
     * 查找搜索的内容
     */
    private fun resolveSearchCode(goods: GoodsBean?): String {

        // 处理商品条码
        if (searchInput == goods?.barcode) {
            // Checks run in order: goods barcode, goods article number, goods print code, then the
            // same three for each SKU; the first match decides and no match returns searchInput
            // unchanged.
            return goods?.barcode ?: ""
        }

        // 处理商品货号
        if (searchInput == goods?.articlenumber) {
            return goods?.articlenumber ?: ""
        }

        // 处理商品编号
        val goodsCode = goods?.sysPrintCode ?: ""
        // A print code counts as matched when searchInput contains it and is exactly one character
        // longer, e.g. input "123456" with code "12345"; the barcode is then returned. An empty
        // code is contained in any input, so it matches only a one-character input.
        if (searchInput.contains(goodsCode)) {
            if (searchInput.length - (goods?.sysPrintCode?.length ?: 0) == 1) {
                return goods?.barcode ?: ""
            }
        }

        // SKUs are checked in list order and the first SKU that matches any of the three checks
        // decides the result.
        goods?.skuList?.forEach { sku ->

            // 处理sku条码
            if (searchInput == sku?.barcode) {
                return sku?.barcode ?: ""
            }

            // 处理sku货号
            if (searchInput == sku?.articlenumber) {
                return sku?.articlenumber ?: ""
            }

            // 处理sku编号
            val skuCode = sku?.sysSkuPrintCode ?: ""
            if (searchInput.contains(skuCode)) {
                if (searchInput.length - (sku?.sysSkuPrintCode?.length ?: 0) == 1) {
                    return sku?.barcode ?: ""
                }
            }

        }
        return searchInput
    }

    /**
     *  显示日期控件
     */
    private fun showDatePicker(view: TextView) {
        // Picker columns are year, month and day only, labelled for those three; tapping outside
        // does not dismiss it. The chosen date is written into view by DateSelectListener.
        TimePickerBuilder(this, DateSelectListener(view))
            .setType(booleanArrayOf(true, true, true, false, false, false))
            .setTitleSize(16)
            .setSubCalSize(15)
            .setTitleText("选择日期")
            .setTitleColor(ContextCompat.getColor(this, R.color.black_font_333333))
            .setCancelColor(ContextCompat.getColor(this, R.color.grey_font_666666))
            .setSubmitColor(ContextCompat.getColor(this, R.color.blue_font_448ABF))
            .setContentTextSize(16)
            .setLineSpacingMultiplier(1.8f)
            .setTextColorCenter(ContextCompat.getColor(this, R.color.black_font_333333))
            .setOutSideCancelable(false)
            .setLabel("年", "月", "日", "", "", "").build().show()
    }

    /**
     * 申请相机权限同意
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        // Granted camera permission goes on to the scanner with request code 66, as the direct
        // path in initView does.
        startActivityForResult<ScanningActivity>(66)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Results are passed to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // EasyPermissions 处理回调
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * 申请相机权限拒绝
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        // On denial shows the EasyPermissions settings dialog with the refusal rationale, which
        // can send the user to the app's system settings.
        AppSettingsDialog.Builder(this).apply {
            setTitle(getString(R.string.tips))
            setPositiveButton(getString(R.string.define))
            setNegativeButton(getString(R.string.cancel))
            setRationale(getString(R.string.scanning_camera_permission_refused))
        }.build().show()


    }


}
