/*
 * Shows a paged list of stock-warning goods and lets the user narrow it by sort order, typed
 * keyword or scanned code, system or custom category, date range, stock range and alert type. At
 * startup it loads the store config and both category trees through the presenter. Goods are
 * fetched only once the config reports stockWarn equal to 1. Every later filter change goes
 * through reloadGoods, whose autoRefresh runs the refresh handler to reset to page 1 and call
 * requestWarningGoods. The filter fields are shared state: UI handlers write them,
 * requestWarningGoods turns them into request parameters, and the WarningGoodsView callbacks
 * update the list, paging and status pages.
 */
package com.melbebex.android.jxc.stock.stock.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.TabEntity
import com.melbebex.android.jxc.bean.cashregister.ConfigInfo
import com.melbebex.android.jxc.bean.home.goods.CategoryBean
import com.melbebex.android.jxc.bean.stock.WarningGoods
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.android.jxc.common.findCurrentUser
import com.melbebex.android.jxc.common.isDateNotAfter
import com.melbebex.android.jxc.common.openAppSettings
import com.melbebex.android.jxc.home.adapter.HomeCategoryListAdapter
import com.melbebex.android.jxc.home.adapter.HomeCustomCategoryListAdapter
import com.melbebex.android.jxc.home.ui.GoodsDetailActivity
import com.melbebex.android.jxc.main.ScanningActivity
import com.melbebex.android.jxc.stock.stock.adapter.StockWarningListAdapter
import com.melbebex.jxc.library.emptypage.LoadErrorCallback
import com.melbebex.jxc.library.emptypage.NoDataCallback
import com.melbebex.jxc.library.emptypage.NoNetCallback
import com.melbebex.jxc.library.view.GoodsSortView
import com.kingja.loadsir.core.LoadService
import com.kingja.loadsir.core.LoadSir
import app.inventory.mvp.WarningGoodsView
import app.inventory.presenter.StockWarningPresenter
import io.reactivex.disposables.Disposable
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale
import com.melbebex.jxc.library.rxbus.RxBus
import base.BaseActivity
import kotlinx.android.synthetic.main.activity_stock_warning.*
import pub.devrel.easypermissions.EasyPermissions
import pub.devrel.easypermissions.AppSettingsDialog
import androidx.core.content.ContextCompat
import io.reactivex.android.schedulers.AndroidSchedulers
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

/**
 * 商品预警页面
 * [configInfo] 系统配置信息
 * [pageNum] 页码
 * [pageSize] 每页请求大小
 * [mWarningAdapter] 预警商品列表adapter
 * [mCategoryAdapter] 商品分类列表显示
 * [mCustomCategoryAdapter] 自定义分类列表显示
 * [subscribeRefreshEvent] 消息事件
 * [orderByField] 排序类型
 * [orderByType] 排序方式
 * [alertType] 库存预警筛选
 * [lowerStock] 库存区间 lower
 * [upperStock] 库存区间 upper
 * [startDate] 开始日期
 * [endDate] 结束日期
 * [categoryCode] 分类编码
 * [goodscatCode] 自定义分类编码
 * [keyWords] 关键字搜索
 * [categoryLevel] 分类节点递归层级
 * **/
class StockWarningActivity : BaseActivity<StockWarningPresenter>(), WarningGoodsView,
    EasyPermissions.PermissionCallbacks
{
    // Subscription to the RxBus string stream; it is created in subscribeRefreshEvent during
    // initData and disposed in onDestroy.
    private lateinit var mDisposable: Disposable
    // Set only by showConfig, and only when stockWarn is 1. While it is null, every
    // configInfo?.stockWarn == 1 check fails and filter-driven reloads do nothing.
    private var configInfo: ConfigInfo? = null
    private lateinit var mWarningAdapter: StockWarningListAdapter
    private lateinit var mCategoryAdapter: HomeCategoryListAdapter
    private lateinit var mCustomCategoryAdapter: HomeCustomCategoryListAdapter
    private val pageSize = 15
    // The 1-based page last requested. onRefresh sets it to 1, onLoadMore increments it, and
    // showWarningError steps it back after a failed later page.
    private var pageNum = 1
    // The defaults 1 and 2 equal what the sort listener produces for position 0 with checked true:
    // position + 1 and type 2.
    private var orderByField: Int = 1
    private var orderByType: Int = 2
    // Holds "1" or "2" from the two checkboxes, or is empty. Like the other string filters below,
    // an empty value is left out of the request.
    private var alertType = ""
    private var lowerStock = ""
    private var upperStock = ""
    private var startDate = ""
    private var endDate = ""
    private var categoryCode = ""
    private var goodscatCode = ""
    private var keyWords = ""
    // Non-empty only after a scan. onActivityResult copies the scanned code here, a typed search
    // or an emptied box clears it, and showWarningGoods uses it to rewrite the search box.
    private var searchCode = ""
    // Current depth while setCategoryLevels recurses. It starts at -1 so top-level categories get
    // level 0, and each call restores it on return.
    private var categoryLevel = -1
    private lateinit var mCateLoadService: LoadService<Any>
    private lateinit var mCustomCateLoadService: LoadService<Any>

    /**
     * 创建mvp
     * **/
    override fun createPresenter(): StockWarningPresenter {
        return StockWarningPresenter(this)
    }

    /**
     * 获取布局id
     * **/
    override fun getLayoutId(): Int {
        return R.layout.activity_stock_warning
    }

    override fun onDestroy() {
        // Disposing stops the RxBus subscription from calling reloadGoods after this activity is
        // destroyed.
        mDisposable.dispose()
        super.onDestroy()
    }

    /**
     * 初始化view
     * **/
    override fun initData(intent: Bundle?) {
        titleView?.text = getString(R.string.stock_warning)
        initView()
        // initRightMenu must run before the two category requests, because it creates the load
        // services and adapters that showCategoryTree, showCategoryBeans and the category error
        // callbacks use.
        initRightMenu()
        initRightFilter()
        // The config request starts the first goods load: showConfig calls autoRefresh when
        // stockWarn is 1.
        requestConfig()
        requestGoodsCategories()
        requestCategoryTree()
        //消息通知
        subscribeRefreshEvent()
    }

    /**
     * 消息通知
     **/
    private fun subscribeRefreshEvent() {
        // Listens on the app-wide RxBus for string events and handles them on the main thread.
        // Only refresh_goods_list is acted on, and only when warnings are enabled.
        mDisposable = RxBus.get().toObservable(String::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { dataStr ->
                when (dataStr) {
                    //刷新商品列表
                    "refresh_goods_list" -> {
                        if(configInfo?.stockWarn==1){
                            reloadGoods()
                        }
                    }
                }
            }
    }

    /**
     * 获取系统配置信息
     * **/
    private fun requestConfig() {
        // storeId may be null when no current user is found, so the map is typed to allow null
        // values.
        presenter?.loadConfig(mutableMapOf<String, Any?>().apply {
            put("storeId", findCurrentUser()?.storeId)
        })
    }

    private fun initView() {
        // Every autoRefresh in this class ends up in onRefresh, so each reload restarts paging at
        // page 1. This handler does not check stockWarn itself.
        smartRefreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum=1
                requestWarningGoods()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // If this page fails, showWarningError decrements pageNum so the next load-more
                // asks for the same page. For example, page 3 fails, pageNum goes back to 2, and
                // the next attempt asks for 3 again.
                pageNum += 1
                requestWarningGoods()
            }
        })
        //初始化recyclerView
        stockWarningList.layoutManager = LinearLayoutManager(this@StockWarningActivity)
        mWarningAdapter =
            StockWarningListAdapter(
                this@StockWarningActivity
            ) {
                // Opens the goods detail for the tapped item and passes its goodsCode, which is
                // null when the item is null.
                startActivity<GoodsDetailActivity>(
                    "goods_code" to it?.goodsCode
                )
            }
        stockWarningList.adapter = mWarningAdapter
        //初始化排序视图
        goodsSortView.setChecked(0)
        goodsSortView.setStatusChangeListener(object : GoodsSortView.StatusChangeListener {
            override fun setStatus(position: Int, checked: Boolean) {
                //修改筛选状态
                orderByField = position + 1
                orderByType = if (checked) 2 else 1
                if (configInfo?.stockWarn == 1) {
                    reloadGoods()
                }
            }
        })
        // Locked closed so that swiping cannot open the drawer; the buttons below still open it in
        // code.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        // The filter and menu buttons open the same end drawer but show different headers. Filter
        // shows the filter header, and menu shows the search header.
        filter_text.clickWithTrigger {
            goodsStockSearchHeader.visibility = View.GONE
            goodsStockFilterHeader.visibility = View.VISIBLE
            drawerLayout.openDrawer(GravityCompat.END)
        }
        menu_image_btn.clickWithTrigger {
            goodsStockSearchHeader.visibility = View.VISIBLE
            goodsStockFilterHeader.visibility = View.GONE
            drawerLayout.openDrawer(GravityCompat.END)
        }
        scan_image_btn.clickWithTrigger {
            // With camera permission, ScanningActivity opens and its result arrives in
            // onActivityResult. Without it, the user is sent to app settings instead of being
            // shown a runtime prompt.
            if (EasyPermissions.hasPermissions(
                    this@StockWarningActivity, "android.permission.CAMERA"
                )
            ) {
                //已获取相机权限
                startActivityForResult<ScanningActivity>(66)
            } else {
                //未获取相机权限，跳转权限设置
                openAppSettings(this@StockWarningActivity)
            }
        }
        searchEditView.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Only an emptied box acts here. Typed text does not search until the IME search
                // action, and a non-empty setText from showWarningGoods does not reload.
                val searchContent = s.toString().trim()
                val len = searchContent.length
                //删除文字时 刷新列表
                if (len == 0) {
                    keyWords = ""
                    // Clearing both fields removes the keyword parameter and stops
                    // showWarningGoods from rewriting the box.
                    searchCode = keyWords
                    if (configInfo?.stockWarn == 1) {
                        reloadGoods()
                    }
                }
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }
        })
        searchEditView.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // An empty keyword returns false so the IME keeps handling the action, and no
                // request is sent.
                keyWords = searchEditView.text.toString().trim()
                if (keyWords.isEmpty()) {
                    Toast.makeText(
                        this@StockWarningActivity,
                        "搜索内容不能为空",
                        Toast.LENGTH_SHORT
                    ).show()
                    return@setOnEditorActionListener false
                }
                // A typed search is not a scan, so searchCode is cleared and showWarningGoods
                // leaves the typed text as it is.
                searchCode = ""
                if (configInfo?.stockWarn == 1) {
                    reloadGoods()
                }
                val imm =
                    getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                // The keyboard is hidden only when the input method is active.
                if (imm.isActive) {
                    imm.hideSoftInputFromWindow(
                        searchEditView.applicationWindowToken,
                        0
                    )
                }
                return@setOnEditorActionListener true
            }
            false
        }
    }


    /**
     * 初始化loadsir
     **/
    private fun initLoadSir() {
        // Each category list gets its own LoadService from one LoadSir with no-data, no-network
        // and error pages. The empty retry lambdas make tapping those pages do nothing.
        val loadSir = LoadSir.Builder()
            .addCallback(NoDataCallback())
            .addCallback(NoNetCallback())
            .addCallback(LoadErrorCallback())
            .build()
        mCateLoadService =
            loadSir.register(categoryListView) {
            }
        mCustomCateLoadService = loadSir.register(customCateListView) {
        }
    }

    /**
     * 重置右侧筛选条件
     **/
    private fun resetFilter() {
        // Clears both the stored filter values and the drawer inputs, so a later applyFilter reads
        // empty fields. The drawer stays open, and the list reloads when warnings are enabled.
        startDate = ""
        endDate = ""
        lowerStock = ""
        upperStock = ""
        alertType = ""
        start_date_text.text = ""
        end_date_text.text = ""
        minStock.setText("")
        maxStock.setText("")
        topOutStockCheck.isChecked = false
        lowOutStockCheck.isChecked = false
        if (configInfo?.stockWarn == 1) {
            reloadGoods()
        }
    }

    /**
     * 匹配扫码内容对应的条码或货号
     **/
    private fun matchGoodsCode(data: WarningGoods?): String {
        // Chooses the text for the search box after a scan returns one result. The scan itself is
        // used when it equals the goods barcode or article number. The goods barcode is used when
        // the scan contains sysPrintCode plus exactly one more character, e.g. a 7-character scan
        // containing a 6-character sysPrintCode.
        if (searchCode == data?.barcode) {
            return searchCode
        } else if (searchCode == data?.articlenumber) {
            return searchCode
        } else if (searchCode.contains(data?.sysPrintCode?:"")) {
            val specialCharCount = searchCode.length - (data?.sysPrintCode?.length ?: 0)
            if (specialCharCount == 1) {
                return data?.barcode ?: ""
            }
        }

        // If the goods-level checks return nothing, each SKU is tried in order with the same
        // rules, using sysSkuPrintCode. The first match wins, and with no match the scanned code
        // itself is returned.
        data?.skuList?.forEach {
            if (searchCode == it?.barcode) {
                return searchCode
            } else if (searchCode == it?.articlenumber) {
                return searchCode
            } else if (searchCode.contains(it?.sysSkuPrintCode?:"")) {
                val specialCharCount = searchCode.length - (it?.sysSkuPrintCode?.length ?: 0)
                if (specialCharCount == 1) {
                    return it?.barcode ?: ""
                }
            }
        }
        return searchCode
    }

    override fun showFailure(message: String?) {
        if (message != null) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        }
        // The toast is skipped for a null message, but the list area still switches to the page
        // picked by converter value 1.
        loadService?.showWithConvertor(1)
    }

    override fun showConfig(data: ConfigInfo?) {
        // Only stockWarn 1 stores the config and starts the first load. Any other value, or null
        // data, leaves configInfo null and shows the converter page for 1, so later filter reloads
        // stay disabled.
        if (data?.stockWarn == 1) {
            this.configInfo = data
            smartRefreshLayout.autoRefresh()
        } else {
            loadService?.showWithConvertor(1)
        }
    }

    override fun showWarningGoods(warningGoods: List<WarningGoods>?) {
        // showSuccess first clears any earlier status page; an empty first page then replaces it
        // again.
        loadService?.showSuccess()
        //数据为空
        if (warningGoods.isNullOrEmpty()) {
            // An empty page 1 means no results at all, while an empty later page ends paging
            // through finishLoadMoreWithNoMoreData.
            if (pageNum == 1) {
                loadService?.showWithConvertor(1)
                smartRefreshLayout.finishRefresh()
            } else {
                smartRefreshLayout.finishLoadMoreWithNoMoreData()
            }
        } else {
            // The second argument is true only for page 1. Both finish calls are made because the
            // same callback serves refresh and load-more.
            mWarningAdapter.refreshData(warningGoods, pageNum == 1)
            smartRefreshLayout.finishLoadMore()
            smartRefreshLayout.finishRefresh()
        }
        //如果是扫码筛选 goodsList只有一条数据
        if (searchCode.isNotEmpty() && warningGoods != null && warningGoods.size == 1) {
            val barCode=matchGoodsCode(warningGoods[0])
            searchEditView.setText(barCode)
            searchEditView.setSelection(barCode.length)
        } else if (searchCode.isNotEmpty()) {
            //设置条码字母
            searchEditView.setText(searchCode)
            searchEditView.setSelection(searchCode.length)
        }
    }

    override fun showWarningError(message: String?, code: Int) {
        // A failed first page shows the status page for the error code. A failed later page undoes
        // the increment from onLoadMore and marks load-more as failed without changing the list.
        if (pageNum == 1) {
            smartRefreshLayout.finishRefresh()
            loadService?.showWithConvertor(code)
        } else {
            pageNum -= 1
            smartRefreshLayout.finishLoadMore(false)
        }
        //设置条码字母
        if (searchCode.isNotEmpty()) {
            searchEditView.setText(searchCode)
            searchEditView.setSelection(searchCode.length)
        }
    }

    override fun getLoadSirView(): View {
        return smartRefreshLayout
    }

    /**
     * 请求后台分页获取预警商品
     * **/
    private fun requestWarningGoods() {
        // The paging and sort keys are always sent. Each string filter is added only when
        // non-empty, so cleared filters are omitted rather than sent blank.
        val params = mutableMapOf<String, Any>()
        params["pageNum"] = pageNum
        params["pageSize"] = pageSize
        params["orderByType"] = orderByType
        params["orderByField"] = orderByField
        if (alertType.isNotEmpty()) {
            params["alertType"] = alertType
        }
        if (lowerStock.isNotEmpty()) {
            params["lowerStock"] = lowerStock
        }
        if (upperStock.isNotEmpty()) {
            params["upperStock"] = upperStock
        }
        if (startDate.isNotEmpty()) {
            params["startDate"] = startDate
        }
        if (endDate.isNotEmpty()) {
            params["endDate"] = endDate
        }
        if (categoryCode.isNotEmpty()) {
            params["categoryCode"] = categoryCode
        }
        if (goodscatCode.isNotEmpty()) {
            params["goodscatCode"] = goodscatCode
        }
        if (keyWords.isNotEmpty()) {
            params["keyWords"] = keyWords
        }
        presenter?.loadStockWarning(params)
    }

    // Only updates the custom category list's status page. Code 4 chooses NoNetCallback, and any
    // other code chooses the error page.
    override fun showLoadError(message: String?, code: Int) {
        //无网络
        if (code == 4) {
            mCustomCateLoadService.showCallback(NoNetCallback::class.java)
        } else {
            mCustomCateLoadService.showCallback(LoadErrorCallback::class.java)
        }
    }

    // Only updates the system category list's status page, using the same code-4 rule as
    // showLoadError.
    override fun showCategoryTreeError(message: String?, code: Int) {
        //无网络
        if (code == 4) {
            mCateLoadService.showCallback(NoNetCallback::class.java)
        } else {
            mCateLoadService.showCallback(LoadErrorCallback::class.java)
        }
    }

    /**
     * 请求自定义分类接口
     * **/
    private fun requestGoodsCategories() {
        presenter?.loadGoodsCategories(linkedMapOf<String, Any?>())
    }

    /**
     * 请求商品分类接口
     * **/
    private fun requestCategoryTree() {
        presenter?.loadCategoryTree(linkedMapOf<String, Any?>())
    }

    /**
     * 显示商品分类
     * **/
    override fun showCategoryTree(categoryTree: List<CategoryBean>?) {
        // showSuccess comes first so an earlier error page is cleared; a null or empty tree then
        // switches to the no-data page.
        mCateLoadService.showSuccess()
        if (categoryTree.isNullOrEmpty()) {
            //分类为空
            mCateLoadService.showCallback(NoDataCallback::class.java)
        } else {
            // Levels are written into the beans before the adapter receives them.
            setCategoryLevels(categoryTree)
            mCategoryAdapter.replaceData(categoryTree)
        }
    }

    /**
     * 显示自定义分类
     * **/
    override fun showCategoryBeans(customCategoryTree: List<CategoryBean>?) {
        mCustomCateLoadService.showSuccess()
        if (customCategoryTree.isNullOrEmpty()) {
            //分类为空
            mCustomCateLoadService.showCallback(NoDataCallback::class.java)
        } else {
            setCategoryLevels(customCategoryTree)
            mCustomCategoryAdapter.updateData(customCategoryTree)
        }
    }

    /**
     * 初始化右侧筛选项
     **/
    private fun initRightFilter() {
        // Both date fields open the same picker, which writes the formatted date into the tapped
        // TextView. Nothing is stored until applyFilter reads the fields.
        start_date_text.clickWithTrigger {
            showDatePicker(start_date_text)
        }
        end_date_text.clickWithTrigger {
            showDatePicker(end_date_text)
        }
        clear_filter_text.clickWithTrigger {
            resetFilter()
        }
        define_filter_btn.clickWithTrigger {
            applyFilter()
        }
    }

    /**
     * 完成筛选
     **/
    private fun applyFilter() {
        //获取输入内容
        val startTime = start_date_text.text.toString()
        // Reads the drawer inputs and rejects an inverted date range or stock range with a toast,
        // returning early without changing any filter. All fields are copied into the filter state
        // together, and only after both checks pass.
        val endTime = end_date_text.text.toString()
        val minStockNum = minStock.text.toString().trim()
        val maxStockNum = maxStock.text.toString().trim()
        //验证有效性
        if (startTime.isNotEmpty() && endTime.isNotEmpty()) {
            //验证日期顺序是否正确
            val isValidTime = isDateNotAfter(startTime, endTime)
            // Compares the two yyyy-MM-dd strings written by showDatePicker. If only one date is
            // filled in, this check is skipped.
            if (!isValidTime) {
                Toast.makeText(
                    this@StockWarningActivity,
                    "结束时间不能早于开始时间",
                    Toast.LENGTH_SHORT
                ).show()
                return
            }
        }
        if (minStockNum.isNotEmpty() && maxStockNum.isNotEmpty()) {
            // For example, min 10 and max 5 shows the toast and keeps the old filters, while min 5
            // and max 5 passes. If only one bound is filled in, this check is skipped.
            val min = minStockNum.toInt()
            val max = maxStockNum.toInt()
            if (min > max) {
                Toast.makeText(this@StockWarningActivity, "最低值不能大于最高值", Toast.LENGTH_SHORT)
                    .show()
                return
            }
        }
        //赋值
        startDate = startTime
        endDate = endTime
        lowerStock = minStockNum
        upperStock = maxStockNum
        // Both boxes checked, or neither, gives an empty alertType, which requestWarningGoods
        // leaves out. Only a single checked box sends 1 or 2.
        alertType = when {
            topOutStockCheck.isChecked && lowOutStockCheck.isChecked -> {
                "" //超过或低于
            }
            topOutStockCheck.isChecked -> {
                "1"//超过
            }
            lowOutStockCheck.isChecked -> {
                "2"//低于
            }
            else -> ""
        }
        // The drawer closes even when warnings are disabled and no reload follows.
        drawerLayout.closeDrawers()
        //刷新列表
        if (configInfo?.stockWarn == 1) {
            reloadGoods()
        }
    }

    /**
     * 初始化右侧菜单
     **/
    private fun initRightMenu() {
        // Load services are created here, before the adapters and before initData issues the
        // category requests.
        initLoadSir()
        val tabList = ArrayList<CustomTabEntity>()
        tabList.add(TabEntity("系统类目", 0, 0))
        tabList.add(TabEntity("自定义分类", 0, 0))
        tabLayout.setTabData(tabList)
        // Tabs switch between the system category list and the custom category list; reselecting a
        // tab does nothing.
        tabLayout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                if (position == 0) {
                    systemCategoryContainer.visibility = View.VISIBLE
                    customCategoryContainer.visibility = View.GONE
                } else {
                    systemCategoryContainer.visibility = View.GONE
                    customCategoryContainer.visibility = View.VISIBLE
                }
            }

            override fun onTabReselect(position: Int) {

            }
        })
        //系统分类选项设置
        categoryListView.layoutManager = LinearLayoutManager(this@StockWarningActivity)
        mCategoryAdapter = HomeCategoryListAdapter(this@StockWarningActivity)
        categoryListView.adapter = mCategoryAdapter
        //自定义分类
        customCateListView.layoutManager = LinearLayoutManager(this@StockWarningActivity)
        mCustomCategoryAdapter =
            HomeCustomCategoryListAdapter(this@StockWarningActivity)
        customCateListView.adapter = mCustomCategoryAdapter
        // Clears the selection in both lists. When neither list has a selection, it returns
        // without reloading.
        clear_cate_text.clickWithTrigger {
            val cateItem = mCategoryAdapter.getSelected()
            val customCateItem = mCustomCategoryAdapter.getSelected()
            if (cateItem == null&&customCateItem==null) {
                return@clickWithTrigger
            }
            //清空adapter选择数据
            mCategoryAdapter.resetSelection()
            mCustomCategoryAdapter.clearSelection()
            //重置分类
            categoryCode = ""
            goodscatCode = ""
            if (configInfo?.stockWarn == 1) {
                reloadGoods()
            }
        }
        // Applies both selections together, so a system category and a custom category can be sent
        // in one request. An empty selection clears that code.
        define_cate_btn.clickWithTrigger {
            val cateItem = mCategoryAdapter.getSelected()
            val customCateItem = mCustomCategoryAdapter.getSelected()
            categoryCode = cateItem?.categoryCode ?: ""
            goodscatCode = customCateItem?.goodsCategoryCode ?: ""
            drawerLayout.closeDrawers()
            if (configInfo?.stockWarn == 1) {
                reloadGoods()
            }
        }
    }

    /**
     * 重新请求商品列表
     * **/
    private fun reloadGoods() {
        //滑动到首页
        stockWarningList.scrollToPosition(0)
        // The list is scrolled to the top, and then autoRefresh runs onRefresh, which resets
        // pageNum to 1 and sends the request.
        smartRefreshLayout.autoRefresh()
    }

    /**
     * 选择日期
     **/
    private fun showDatePicker(tv: TextView) {
        //时间选择器
        TimePickerBuilder(this@StockWarningActivity,
            OnTimeSelectListener { date, _ ->
                //回调接口，获得选中的时间
                val timeUtils = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date)
                // The type array and labels limit the picker to year, month and day, and the date
                // is formatted as yyyy-MM-dd in the default locale. Tapping outside does not
                // dismiss it.
                tv.text = timeUtils
            })
            .setType(
                booleanArrayOf(
                    true,
                    true,
                    true,
                    false,
                    false,
                    false
                )
            )
            .setTitleSize(16)
            .setSubCalSize(15)
            .setTitleText("选择日期")
            .setTitleColor(
                ContextCompat.getColor(
                    this,
                    R.color.black_font_333333
                )
            )//标题文字颜色
            .setCancelColor(ContextCompat.getColor(this, R.color.grey_font_666666))
            .setSubmitColor(
                ContextCompat.getColor(this, R.color.blue_font_448ABF)
            )
            .setContentTextSize(16)
            .setLineSpacingMultiplier(1.8F)
            .setTextColorCenter(
                ContextCompat.getColor(
                    this,
                    R.color.black_font_333333
                )
            )
            .setOutSideCancelable(false)
            .setLabel("年", "月", "日", "", "", "").build().show()
    }

    /**
     * 扫码回调
     **/
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 66 is the request code used by both the scan button and onPermissionsGranted when starting
        // ScanningActivity.
        if (requestCode == 66 && resultCode == Activity.RESULT_OK) {
            // A scan sets both the keyword and searchCode, so the request filters by the scanned
            // code and showWarningGoods later rewrites the box. A missing extra gives empty values
            // and an unfiltered reload.
            keyWords = data?.getStringExtra("scan_code") ?: ""
            searchCode = keyWords
            if (configInfo?.stockWarn == 1) {
                reloadGoods()
            }
        }
    }

    override fun onRetry2() {

    }

    /**
     * 循环获取商品分类节点层级
     * **/
    private fun setCategoryLevels(customCategoryTree: List<CategoryBean>) {
        // Works depth-first: each call raises the shared level, tags every item in its list,
        // recurses into non-empty children, then lowers the level. Starting from -1, roots get 0,
        // their children 1 and grandchildren 2. The counter ends back at -1, so the next tree
        // starts at 0 again.
        categoryLevel += 1
        for (item in customCategoryTree) {
            item?.level = categoryLevel
            if (item?.children?.isNotEmpty() == true) {
                item.children?.let { setCategoryLevels(it) }
            }
        }
        categoryLevel -= 1
    }

    /**
     * 请求权限回调
     * **/
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied below.
        EasyPermissions.onRequestPermissionsResult(
            requestCode, permissions, grantResults, this@StockWarningActivity
        )
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        // A denial shows the app settings dialog with the camera-refusal message instead of
        // starting the scanner.
        AppSettingsDialog.Builder(this@StockWarningActivity)
            .setTitle(getString(R.string.tips))
            .setPositiveButton(getString(R.string.define))
            .setNegativeButton(getString(R.string.cancel))
            .setRationale(getString(R.string.scanning_camera_permission_refused))
            .build().show()
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        // Opens the scanner directly, whatever requestCode the permission request had.
        startActivityForResult<ScanningActivity>(66)
    }
}
