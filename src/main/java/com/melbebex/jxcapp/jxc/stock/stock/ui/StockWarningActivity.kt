/*
 * Shows a paged list of stock-warning goods, with a right-hand drawer for date, stock-range and
 * warning-type filters, a second drawer panel for system and custom categories, a sort bar,
 * keyword search and camera scanning. initViews wires the views, then asks the presenter for the
 * store config and both category trees; results come back through the StockWarningView callbacks.
 * The list is loaded only after onConfigLoaded stores a config whose stockWarn is 1, and every
 * later reload checks that same condition. Filter, category, sort and search choices sit in fields
 * that loadWarningGoods turns into a request map. pageNum is shared by the refresh and load-more
 * listeners and the result callbacks.
 */
package com.melbebex.jxcapp.jxc.stock.stock.ui

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.melbebex.android.jxc.R
import com.melbebex.jxc.library.base.BaseActivity
import com.melbebex.jxc.library.emptypage.LoadErrorCallback
import com.melbebex.jxc.library.emptypage.NoDataCallback
import com.melbebex.jxc.library.emptypage.NoNetCallback
import com.melbebex.jxc.library.rxbus.RxBus
import com.melbebex.jxc.library.view.GoodsSortView
import com.melbebex.jxcapp.jxc.bean.TabEntity
import com.melbebex.jxcapp.jxc.bean.cashregister.ConfigInfo
import com.melbebex.jxcapp.jxc.bean.home.goods.CategoryBean
import com.melbebex.jxcapp.jxc.bean.stock.WarningGoods
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import com.melbebex.jxcapp.jxc.common.getCurrentUser
import com.melbebex.jxcapp.jxc.common.isValidDateRange
import com.melbebex.jxcapp.jxc.home.adapter.HomeCategoryListAdapter
import com.melbebex.jxcapp.jxc.home.adapter.HomeCustomCategoryListAdapter
import com.melbebex.jxcapp.jxc.home.ui.GoodsDetailActivity
import com.melbebex.jxcapp.jxc.main.ScanningActivity
import com.melbebex.jxcapp.jxc.stock.stock.adapter.StockWarningListAdapter
import com.melbebex.jxcapp.jxc.stock.stock.presenter.StockWarningPresenter
import com.melbebex.jxcapp.jxc.stock.stock.view.StockWarningView
import com.kingja.loadsir.core.LoadService
import com.kingja.loadsir.core.LoadSir
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_stock_warning.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

import java.text.SimpleDateFormat
import java.util.Locale

/**
 * 库存预警页
 */
class StockWarningActivity : BaseActivity<StockWarningPresenter>(), StockWarningView,
    EasyPermissions.PermissionCallbacks {

    private lateinit var warningAdapter: StockWarningListAdapter //预警商品适配器
    private lateinit var categoryAdapter: HomeCategoryListAdapter //系统类目适配器
    private lateinit var customCategoryAdapter: HomeCustomCategoryListAdapter //自定义分类适配器
    /**
     * Subscription made in initRxBus and disposed in onDestroy.
     */
    private lateinit var disposable: Disposable
    /**
     * Status wrapper around the system-category list, created in initLoadSir and switched by the
     * category callbacks to success, no data, no network or load error.
     */
    private lateinit var categoryLoadService: LoadService<Any>
    private lateinit var customCategoryLoadService: LoadService<Any>
    /**
     * Set only in onConfigLoaded when stockWarn is 1, so each `configInfo?.stockWarn == 1` check
     * stays false until such a config has arrived.
     */
    private var configInfo: ConfigInfo? = null //是否开启预警配置信息

    private val pageSize = 15
    /**
     * Page index starting at 1: onRefresh resets it, onLoadMore raises it, and a failed load-more
     * lowers it again.
     */
    private var pageNum = 1
    /**
     * Sort field and sort type sent with every request; the sort view callback replaces both
     * before reloading.
     */
    private var orderByField = 1
    private var orderByType = 2
    /**
     * Each filter below is sent only when non-empty, so an empty string means no filter on that
     * field.
     */
    private var alertType = "" //预警类型：1低库存，2高库存
    private var lowerStock = "" //最低库存
    private var upperStock = "" //最高库存
    private var startDate = "" //起始日期
    private var endDate = "" //截止日期
    private var categoryCode = "" //系统类目
    private var goodsCategoryCode = "" //自定义类目
    private var keyWords = "" //搜索内容
    /**
     * Non-empty only after a scan; the result callbacks write it, or the barcode matched from it,
     * back into the search box.
     */
    private var searchText = ""
    /**
     * Depth counter for setCategoryLevels; starting at -1 makes the top-level categories level 0.
     */
    private var categoryLevel = -1

    override fun createPresenter(): StockWarningPresenter = StockWarningPresenter(this)

    override fun getLayoutId(): Int = R.layout.activity_stock_warning

    /**
     * initRightMenu runs before loadCategories so that both category load services exist before
     * any category callback uses them.
     */
    override fun initViews(savedInstanceState: Bundle?) {
        titleTextView?.text = getString(R.string.stock_warning)
        initView()
        initRightMenu()
        initRightFilter()
        loadConfig()
        loadCategories()
        loadCustomCategories()
        initRxBus()
    }

    override fun initEvents() {

    }

    /**
     * Any string other than "refresh_goods_list" is ignored; that event reloads only when warnings
     * are enabled.
     */
    private fun initRxBus() {
        disposable = RxBus.get().toObservable(String::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                when (it) {
                    "refresh_goods_list" -> { //刷新商品列表
                        if (configInfo?.stockWarn == 1) refreshList()
                    }
                }
            }
    }

    /**
     * 刷新列表
     */
    private fun refreshList() {
        // Scrolls back to the top before autoRefresh, which fires onRefresh, resets pageNum to 1
        // and requests the first page.
        stock_recycler.scrollToPosition(0)
        refresh_layout.autoRefresh()
    }

    private fun loadConfig() {
        val map = mutableMapOf<String, Any?>()
        // storeId is null when there is no current user and is put into the map anyway.
        map["storeId"] = getCurrentUser()?.storeId
        presenter?.loadConfig(map)
    }


    /**
     * 初始化筛选条件显示弹窗
     */
    private fun initRightFilter() {
        //开始日期
        start_date_text.clickWithTrigger {
            showDatePicker(start_date_text)
        }
        //结束日期
        end_date_text.clickWithTrigger {
            showDatePicker(end_date_text)
        }
        //清除
        clear_filter_text.clickWithTrigger {
            resetFilter()
        }
        //确定
        define_filter_btn.clickWithTrigger {
            confirmFilter()
        }
    }

    /**
     * 确定按钮事件
     */
    private fun confirmFilter() {
        // Reads the drawer widgets and commits them to the fields only after both checks pass. For
        // example, lowest 10 and highest 5 shows a toast and returns, leaving the fields and the
        // open drawer unchanged. A check is skipped when either of its two inputs is empty.
        val startDateText = start_date_text.text.toString()
        val endDateText = end_date_text.text.toString()
        val lowestStockText = lowest_edit.text.toString().trim()
        val highestStockText = highest_edit.text.toString().trim()

        //日期校验
        if (startDateText.isNotEmpty() && endDateText.isNotEmpty()) {
            if (!isValidDateRange(startDateText, endDateText)) {
                Toast.makeText(this, "结束时间不能早于开始时间", Toast.LENGTH_SHORT).show()
                return
            }
        }

        //库存值校验
        if (lowestStockText.isNotEmpty() && highestStockText.isNotEmpty()) {
            if (lowestStockText.toInt() > highestStockText.toInt()) {
                Toast.makeText(this, "最低值不能大于最高值", Toast.LENGTH_SHORT).show()
                return
            }
        }

        //保存筛选条件
        startDate = startDateText
        endDate = endDateText
        lowerStock = lowestStockText
        upperStock = highestStockText

        val cbSelected = low_cb.isChecked
        val cbOver = high_cb.isChecked
        // Only low checked gives "1", only high gives "2"; both or neither gives "", so no
        // alertType is sent.
        alertType = when {
            cbSelected && cbOver -> ""
            cbSelected && !cbOver -> "1"
            !cbSelected && cbOver -> "2"
            else -> ""
        }
        drawer_layout.closeDrawers()
        if (configInfo?.stockWarn == 1) refreshList()
    }

    /**
     * 清除事件
     */
    private fun resetFilter() {
        // Clears the widgets and the fields together; unlike confirmFilter the drawer stays open.
        start_date_text.text = ""
        end_date_text.text = ""
        lowest_edit.setText("")
        highest_edit.setText("")
        low_cb.isChecked = false
        high_cb.isChecked = false

        startDate = ""
        endDate = ""
        lowerStock = ""
        upperStock = ""
        alertType = ""

        if (configInfo?.stockWarn == 1) refreshList()
    }

    /**
     * 展示日期选择器
     */
    private fun showDatePicker(dateView: TextView) {
        // setType limits the picker to year, month and day. The choice is written as yyyy-MM-dd
        // text into the tapped view only; the date fields change when confirmFilter reads that
        // text. Tapping outside does not dismiss it.
        val pvTime = TimePickerBuilder(
            this,
            OnTimeSelectListener { date, _ -> //选中事件回调
                val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                dateView.text = sdf.format(date)
            })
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
            .setLabel("年", "月", "日", "", "", "")
            .build()
        pvTime.show()
    }

    /**
     * 初始化菜单列表
     */
    private fun initRightMenu() {
        // Tab 0 shows the system-category list and any other tab shows the custom-category list,
        // by swapping visibility.
        initLoadSir()
        val tabEntities = ArrayList<CustomTabEntity>()
        tabEntities.add(TabEntity("系统类目", 0, 0))
        tabEntities.add(TabEntity("自定义分类", 0, 0))
        right_menu_tab_layout.setTabData(tabEntities)

        right_menu_tab_layout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                if (position == 0) {
                    category_layout.visibility = View.VISIBLE
                    custom_category_layout.visibility = View.GONE
                } else {
                    category_layout.visibility = View.GONE
                    custom_category_layout.visibility = View.VISIBLE
                }
            }

            override fun onTabReselect(position: Int) {

            }
        })

        category_recycler.layoutManager = LinearLayoutManager(this)
        categoryAdapter = HomeCategoryListAdapter(this)
        category_recycler.adapter = categoryAdapter

        custom_category_recycler.layoutManager = LinearLayoutManager(this)
        customCategoryAdapter = HomeCustomCategoryListAdapter(this)
        custom_category_recycler.adapter = customCategoryAdapter

        //右侧面板清除事件
        clear_cate_text.clickWithTrigger {
            // Returns early when neither list has a selection, so no needless reload happens.
            // Otherwise it clears both lists and both codes.
            val selectedCategory = categoryAdapter.findSelected()
            val selectedCustomCategory = customCategoryAdapter.getSelected()
            if (selectedCategory == null && selectedCustomCategory == null) return@clickWithTrigger
            categoryAdapter.clearSelectedItems()
            customCategoryAdapter.clearAllSelection()
            categoryCode = ""
            goodsCategoryCode = ""
            if (configInfo?.stockWarn == 1) refreshList()
        }
        //右侧面板的确定事件
        define_cate_btn.clickWithTrigger {
            // Both codes can be set at once and are sent together; a list with no selection leaves
            // its code empty, and it is then omitted.
            val selectedCategory = categoryAdapter.findSelected()
            val selectedCustomCategory = customCategoryAdapter.getSelected()
            categoryCode = selectedCategory?.categoryCode ?: ""
            goodsCategoryCode = selectedCustomCategory?.goodsCategoryCode ?: ""
            drawer_layout.closeDrawers()
            if (configInfo?.stockWarn == 1) refreshList()
        }
    }

    private fun initLoadSir() {
        // One builder with three status pages; each category list gets its own service so each tab
        // shows its own state.
        val loadSir =
            LoadSir.Builder().addCallback(NoDataCallback()).addCallback(NoNetCallback())
                .addCallback(LoadErrorCallback()).build()

        categoryLoadService =
            loadSir.register(category_recycler) {

            }
        customCategoryLoadService =
            loadSir.register(custom_category_recycler) {

            }
    }

    private fun loadCategories() {
        val map = mutableMapOf<String, Any?>()
        // Sends an empty parameter map.
        presenter?.loadCategories(map)
    }

    private fun loadCustomCategories() {
        val map = mutableMapOf<String, Any?>()
        presenter?.loadCustomCategories(map)
    }

    /**
     * 加载数据
     */
    private fun loadWarningGoods() {
        // Paging and sort are always sent. For example, pageNum 2 with only alertType "1" set
        // gives pageNum 2, pageSize 15, orderByType, orderByField and alertType "1". The custom
        // category code goes out under the key "goodscatCode".
        val map = mutableMapOf<String, Any?>(
            "pageNum" to pageNum,
            "pageSize" to pageSize,
            "orderByType" to orderByType,
            "orderByField" to orderByField
        )

        if (alertType.isNotEmpty()) map["alertType"] = alertType
        if (lowerStock.isNotEmpty()) map["lowerStock"] = lowerStock
        if (upperStock.isNotEmpty()) map["upperStock"] = upperStock
        if (startDate.isNotEmpty()) map["startDate"] = startDate
        if (endDate.isNotEmpty()) map["endDate"] = endDate
        if (categoryCode.isNotEmpty()) map["categoryCode"] = categoryCode
        if (goodsCategoryCode.isNotEmpty()) map["goodscatCode"] = goodsCategoryCode
        if (keyWords.isNotEmpty()) map["keyWords"] = keyWords

        presenter?.loadWarningGoods(map)
    }

    private fun initView() {
        //商品列表、加载更多
        refresh_layout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Raised before the request; onStockLoadError lowers it again if this page fails.
                pageNum += 1
                loadWarningGoods()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum = 1
                loadWarningGoods()
            }
        })
        stock_recycler.layoutManager = LinearLayoutManager(this)
        // Tapping an item opens goods detail with that item's goods code.
        warningAdapter = StockWarningListAdapter(this) { goods ->
            startActivity<GoodsDetailActivity>("goods_code" to (goods?.goodsCode))
        }
        stock_recycler.adapter = warningAdapter

        //排序
        sort_view.setChecked(0)
        sort_view.setStatusChangeListener(object : GoodsSortView.StatusChangeListener {
            override fun setStatus(position: Int, sort: Boolean) {
                // Position 0 becomes field 1; sort true gives type 2, false gives type 1.
                orderByField = position + 1
                orderByType = if (sort) 2 else 1
                if (configInfo?.stockWarn == 1) refreshList()
            }
        })

        //禁止侧滑
        drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        //开启筛选
        filter_text.clickWithTrigger {
            right_menu_layout.visibility = View.GONE
            right_filter_layout.visibility = View.VISIBLE
            drawer_layout.openDrawer(GravityCompat.END)
        }
        //系统分类
        menu_image_btn.clickWithTrigger {
            right_menu_layout.visibility = View.VISIBLE
            right_filter_layout.visibility = View.GONE
            drawer_layout.openDrawer(GravityCompat.END)
        }

        //扫码
        scan_image_btn.clickWithTrigger {
            // The scanner is opened with request code 66, which onActivityResult matches. Without
            // camera permission it asks with code 321, and onPermissionsGranted then opens the
            // scanner.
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

        //搜索
        search_edit.addTextChangedListener(object : TextWatcher {
            // Reacts only when the box becomes blank, clearing both search fields and reloading.
            // Typed text is not searched until the keyboard search action.
            override fun afterTextChanged(s: Editable?) {
                val str = s.toString()
                if (str.trim().isEmpty()) {
                    keyWords = ""
                    searchText = ""
                    if (configInfo?.stockWarn == 1) refreshList()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        search_edit.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Other editor actions return false so their default handling still runs. A blank
                // keyword shows a toast and does not reload.
                if (actionId != EditorInfo.IME_ACTION_SEARCH) return false
                keyWords = search_edit.text.toString().trim()
                if (keyWords.isEmpty()) {
                    Toast.makeText(this@StockWarningActivity, "搜索内容不能为空", Toast.LENGTH_SHORT).show()
                    return false
                }
                // Clearing searchText stops the result callbacks from rewriting the box after a
                // typed search.
                searchText = ""
                if (configInfo?.stockWarn == 1) refreshList()
                // 隐藏软键盘
                (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).run {
                    if (isActive) {
                        hideSoftInputFromWindow(
                            search_edit.applicationWindowToken,
                            0
                        )
                    }
                }
                // True marks the search action as consumed.
                return true
            }
        })
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onErrorMessage(error: String?) {
        error?.let {
            Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
        }
        loadService?.showWithConvertor(1)
    }

    override fun getRefreshView(): View {
        return refresh_layout
    }

    override fun onStockLoadError(error: String?, errorCode: Int) {
        // When the first page fails, the page status follows errorCode. When a later page fails,
        // pageNum goes back by one so the next load-more asks for the same page again: from 3 back
        // to 2, then 3 again.
        if (pageNum == 1) {
            refresh_layout.finishRefresh()
            loadService?.showWithConvertor(errorCode)
        } else {
            pageNum -= 1
            refresh_layout.finishLoadMore(false)
        }
        // Puts the scanned text back into the search box after a failure.
        if (searchText.isNotEmpty()) {
            search_edit.setText(searchText)
            search_edit.setSelection(searchText.length)
        }
    }

    override fun onStockLoaded(stocks: List<WarningGoods>?) {
        // showSuccess runs first; an empty first page then switches the page status again.
        loadService?.showSuccess()
        if (stocks.isNullOrEmpty()) {
            if (pageNum == 1) {
                loadService?.showWithConvertor(1)
                refresh_layout.finishRefresh()
            } else {
                refresh_layout.finishLoadMoreWithNoMoreData()
            }
        } else {
            // The second argument is true only for the first page.
            warningAdapter.replaceData(stocks, pageNum == 1)
            refresh_layout.finishLoadMore()
            refresh_layout.finishRefresh()
        }
        // When a scan returns exactly one item, the box shows the barcode or article number
        // matched from it; otherwise it shows the scanned text. A non-empty setText does not
        // trigger a reload, because the watcher reacts only to blank text.
        if (searchText.isNotEmpty() && !stocks.isNullOrEmpty() && stocks.size == 1) {
            val barcode = findMatchingBarcode(stocks[0])
            search_edit.setText(barcode)
            search_edit.setSelection(barcode.length)
        } else if (searchText.isNotEmpty()) {
            search_edit.setText(searchText)
            search_edit.setSelection(searchText.length)
        }
    }

    override fun onCategoriesLoaded(categories: List<CategoryBean>?) {
        categoryLoadService.showSuccess()
        if (categories.isNullOrEmpty()) {
            categoryLoadService.showCallback(NoDataCallback::class.java)
        } else {
            // Levels are set before the list reaches the adapter.
            setCategoryLevels(categories)
            categoryAdapter.replaceItems(categories)
        }
    }

    override fun onCategoryError(error: String?, errorCode: Int) {
        // Error code 4 shows the no-network page; every other code shows the load-error page.
        if (errorCode == 4) {
            categoryLoadService.showCallback(NoNetCallback::class.java)
        } else {
            categoryLoadService.showCallback(LoadErrorCallback::class.java)
        }
    }

    override fun onCustomCategoriesLoaded(categories: List<CategoryBean>?) {
        customCategoryLoadService.showSuccess()
        if (categories.isNullOrEmpty()) {
            customCategoryLoadService.showCallback(NoDataCallback::class.java)
        } else {
            setCategoryLevels(categories)
            customCategoryAdapter.replaceItems(categories)
        }
    }

    override fun onCustomCategoryError(error: String?, errorCode: Int) {
        if (errorCode == 4) {
            customCategoryLoadService.showCallback(NoNetCallback::class.java)
        } else {
            customCategoryLoadService.showCallback(LoadErrorCallback::class.java)
        }
    }

    /**
     * Raises the counter when entering a list and lowers it on leaving, so top items get 0, their
     * children 1 and grandchildren 2. The counter returns to -1, so the second tree starts at 0 as
     * well. Null entries are skipped.
     */
    private fun setCategoryLevels(categories: List<CategoryBean?>) {
        categoryLevel++
        categories.forEach { category ->
            category?.level = categoryLevel
            val childCount = category?.children ?: listOf()
            if (childCount.isNotEmpty()) setCategoryLevels(childCount)
        }
        categoryLevel--
    }

    override fun onConfigLoaded(t: ConfigInfo?) {
        // With stockWarn 1 the config is kept and the first page loads. Otherwise configInfo stays
        // null, every reload check stays false, and the page status is switched.
        if (t?.stockWarn == 1) {
            this.configInfo = t
            refresh_layout.autoRefresh()
        } else {
            loadService?.showWithConvertor(1)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            66 -> {
                if (resultCode == RESULT_OK) {
                    // A missing extra gives "", and that keyword is then left out of the request.
                    val code = data?.getStringExtra("scan_code") ?: ""
                    keyWords = code
                    searchText = code
                    if (configInfo?.stockWarn == 1) {
                        refreshList()
                    }
                }
            }
        }
    }

    /**
     * 根据搜索码匹配对应的商品条码（条码或款号等匹配选择具体的值）
     */
    private fun findMatchingBarcode(item: WarningGoods?): String {
        // Checks run in order and stop at the first match. First the item's barcode, then its
        // article number, by exact equality. Next its print code, which matches when the search
        // text contains it and is exactly one character longer (an 8-character code inside a
        // 9-character scan); that case returns the item's barcode. The same three checks then run
        // for each SKU in list order and return the SKU's value. With no match the search text
        // itself is returned.
        searchText.apply {
            when {
                this == item?.barcode -> return item.barcode  // 主商品条码完全匹配
                this == item?.articlenumber -> return item.articlenumber  // 主商品款号完全匹配
            }
            // 主商品打印码匹配
            if (contains(item?.sysPrintCode ?: "") && (length - (item?.sysPrintCode?.length ?: 0) == 1)) {
                return item?.barcode ?: ""
            }
            // 检查SKU列表
            item?.skuList?.forEach { sku ->
                when {
                    this@apply == sku?.barcode -> return sku.barcode  // SKU条码完全匹配
                    this@apply == sku?.articlenumber -> return sku.articlenumber  // SKU款号完全匹配
                }
                // SKU打印码匹配
                if (this.contains(sku?.sysSkuPrintCode ?: "") && (length - (sku?.sysSkuPrintCode?.length ?: 0) == 1)) {
                    return sku?.barcode ?: ""
                }
            }
        }
        // 没有匹配到时返回原始搜索文本
        return searchText
    }


    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        // Any denial shows a dialog that sends the user to the app settings.
        AppSettingsDialog.Builder(this)
            .apply {
                setTitle(getString(R.string.tips))
                setPositiveButton(getString(R.string.define))
                setNegativeButton(getString(R.string.cancel))
                setRationale(
                    getString(R.string.scanning_camera_permission_refused)
                )
            }
            .build()
            .show()
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        // Runs for any granted request and opens the scanner with code 66.
        startActivityForResult<ScanningActivity>(66)
    }

    override fun onDestroy() {
        // Disposes the RxBus subscription before the base teardown, so no event reaches the views
        // after destruction.
        disposable.dispose()
        super.onDestroy()
    }
}
