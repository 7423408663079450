/*
 * Lets the user count goods for an inventory bill and returns the counted goods to the caller.
 * Counted details arrive and leave through the select_inventory_goods intent extra and live in
 * inventoryGoods. Pages of goods fetched through the presenter pile up in myGoodsList. Those with
 * a counted detail are copied into selectGoodsList, shown on the second tab, and removed from the
 * first tab's wait list. Keywords, scanned codes, drawer category choices and date filters all
 * feed requestGoodsList, and each change goes back to the first page through refreshList. Tapping
 * a good opens a bottom dialog whose confirm button adds, updates or drops that good's counts,
 * then rebuilds both lists and the totals.
 */
package com.melbebex.jxcapp.jxc.stock.stock.ui

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.melbebex.android.jxc.R
import com.melbebex.jxc.library.base.BaseActivity
import com.melbebex.jxc.library.emptypage.LoadErrorCallback
import com.melbebex.jxc.library.emptypage.NoDataCallback
import com.melbebex.jxc.library.emptypage.NoNetCallback
import com.melbebex.jxcapp.jxc.bean.TabEntity
import com.melbebex.jxcapp.jxc.bean.category.Category
import com.melbebex.jxcapp.jxc.bean.home.params.PropidsItem
import com.melbebex.jxcapp.jxc.bean.stock.InventoryGoodsBeanDetail
import com.melbebex.jxcapp.jxc.bean.stock.InventoryGoodsListBean
import com.melbebex.jxcapp.jxc.bean.stock.InventoryGoodsListResult
import com.melbebex.jxcapp.jxc.common.checkImageUrl
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import com.melbebex.jxcapp.jxc.common.currentCalendar
import com.melbebex.jxcapp.jxc.common.currentMonth
import com.melbebex.jxcapp.jxc.common.dayEnd
import com.melbebex.jxcapp.jxc.common.dayStart
import com.melbebex.jxcapp.jxc.common.monthEnd
import com.melbebex.jxcapp.jxc.common.monthStart
import com.melbebex.jxcapp.jxc.main.ScanningActivity
import com.melbebex.jxcapp.jxc.stock.stock.adapter.InventoryGoodsListAdapter
import com.melbebex.jxcapp.jxc.stock.stock.adapter.InventorySelectFilterAdapter
import com.melbebex.jxcapp.jxc.stock.stock.adapter.NewHomeCategoryListAdapter
import com.google.gson.Gson
import com.kingja.loadsir.core.LoadService
import com.kingja.loadsir.core.LoadSir
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

import app.jxc.library.common.image.ImageLoader2
import app.jxc.library.common.util.DisplayUtils
import app.jxc.main.module.stock.inventory.adapter.InventorySkuAdapter
import app.jxc.main.module.stock.inventory.contract.InventorySelectView
import app.jxc.main.module.stock.inventory.presenter.InventorySelectPresenter
import kotlinx.android.synthetic.main.activity_stock_inventory_select.*
import org.jetbrains.anko.startActivityForResult
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.math.abs

@Suppress("DEPRECATION")
class StockInventorySelectActivity : BaseActivity<InventorySelectPresenter>(), InventorySelectView,
    EasyPermissions.PermissionCallbacks {

    /**
     * System-category list in the drawer. Its selection supplies categoryId when the category
     * drawer is saved.
     */
    private lateinit var mCategoryAdapter: NewHomeCategoryListAdapter
    /**
     * Custom-category list. Its selection supplies subCategoryId when the category drawer is
     * saved.
     */
    private lateinit var mCustomCategoryListAdapter: NewHomeCategoryListAdapter
    /**
     * Date filter options. Position 5 keeps its own start and end dates, which showDatePicker
     * fills through selectDate.
     */
    private lateinit var mFilterAdapter: InventorySelectFilterAdapter

    /**
     * First tab: loaded goods that have no counted detail yet.
     */
    private lateinit var mWaitInventoryAdapter: InventoryGoodsListAdapter
    /**
     * Second tab: goods from selectGoodsList, with their counts applied through updateSelectedNum.
     */
    private lateinit var mInventoryAdapter: InventoryGoodsListAdapter

    /**
     * Counted goods with their per-SKU numbers, read from the intent and returned under the same
     * key. When the caller passed none, this stays null and the dialog's confirm never adds to it.
     */
    private var inventoryGoods: ArrayList<InventoryGoodsBeanDetail>? = null

    /**
     * Status pages over the system-category list. It is assigned in categoryLoadSir, which must
     * run before showCategories or showCategoryError can use it.
     */
    private lateinit var mCateLoadService: LoadService<*>

    private lateinit var mCustomCateLoadService: LoadService<*>

    /**
     * pageNum starts at 1. The load-more callback increments it before requesting, and
     * showGoodsListError decrements it when a later page fails.
     */
    private val pageSize = 15
    private var pageNum = 1

    /**
     * Empty strings mean no date bound. These change only when the filter drawer is saved or
     * cleared.
     */
    private var startDate = ""
    private var endDate = ""

    /**
     * keywords is what gets searched. barcodeKeyword is set only by a scan and decides what the
     * search box shows once results arrive.
     */
    private var keywords = ""
    private var barcodeKeyword = ""
    /**
     * Ignored by requestGoodsList while keywords is non-empty. Empty means no category filter.
     */
    private var categoryId = ""
    private var subCategoryId = ""

    // 已选待盘点
    private var selectGoodsList = mutableListOf<InventoryGoodsListBean>()

    // 已加载的商品
    private var myGoodsList = mutableListOf<InventoryGoodsListBean>()

    override fun getLayoutId(): Int {
        return R.layout.activity_stock_inventory_select
    }

    override fun init(savedInstanceState: Bundle?) {

        // Must be read before initView, because updateSelectionState there reads this list.
        inventoryGoods = intent.getParcelableArrayListExtra("select_inventory_goods")

        initView()

        // Registers the category status pages before the two category requests below, whose
        // callbacks use them.
        initRightMenu()

        initRightFilter()

        findViewById<SmartRefreshLayout>(R.id.refresh_layout).a()
        // 商品分类列表
        requestCategories()
        // 自定义分类
        requestCustomCategories()
    }

    private fun updateSelectionState() {

        // The confirm button is enabled only when at least one good has been counted.
        if (inventoryGoods == null || inventoryGoods!!.isEmpty()) {
            define_btn.isEnabled = false
            define_btn.setBackgroundResource(R.drawable.shape_grey_rec_radius_99)
        } else {
            define_btn.isEnabled = true
            define_btn.setBackgroundResource(R.drawable.ripple_blue_radius_99_button)
        }

        // Sums inventoryNum over every SKU of every counted good, with nulls counted as 0. For
        // example, two goods with SKU counts 3 and 5, and 2, show 2 goods and 10 pieces.
        var count = 0
        inventoryGoods?.forEach {
            it?.inventoryBillGoodsSkuDetailVO?.forEach { sku ->
                count += sku?.inventoryNum ?: 0
            }
        }

        count_text.text =
            getString(R.string.inventory_spu_sku_num, inventoryGoods?.size ?: 0, count)
    }
    // 分类额外的状态图
    private fun categoryLoadSir() {
        // One LoadSir setup is registered on both category lists, so each list shows its own
        // no-data, no-network or error page.
        val loadSir = LoadSir.Builder()
            .addCallback(NoDataCallback())
            .addCallback(NoNetCallback())
            .addCallback(LoadErrorCallback())
            .build()

        mCateLoadService = loadSir.register(category_recycler) { }
        mCustomCateLoadService = loadSir.register(custom_category_recycler) { }
    }

    private fun initView() {
        // Sets the confirm button and totals from the incoming inventoryGoods before any list
        // loads.
        updateSelectionState()

        // 返回
        back_text.clickWithTrigger { finish() }

        // 设置侧滑不可用
        drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)

        // 分类菜单
        right_menu_ib.clickWithTrigger {
            // The drawer holds both panels, so showing one and hiding the other picks what it
            // displays.
            right_menu_layout.visibility = View.VISIBLE
            right_filter_layout.visibility = View.GONE
            drawer_layout.d(GravityCompat.END)
        }

        // 筛选
        filter_text.clickWithTrigger {
            right_menu_layout.visibility = View.GONE
            right_filter_layout.visibility = View.VISIBLE
            drawer_layout.d(GravityCompat.END)
        }

        // 扫描条码按钮
        scan_ib.clickWithTrigger {
            // Scanning needs the camera. If permission is missing, the answer comes back through
            // the EasyPermissions overrides below, where a grant starts the scanner with the same
            // request code 66.
            if (EasyPermissions.hasPermissions(
                    this,
                    Manifest.permission.CAMERA
                )
            ) {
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

        // 标题
        val mTabEntities = arrayListOf<CustomTabEntity>()
        // 待盘点
        mTabEntities.add(TabEntity(getString(R.string.wait_inventory), 0, 0))
        // 已盘点
        mTabEntities.add(TabEntity(getString(R.string.has_inventory), 0, 0))

        tab_layout.setTabData(mTabEntities)
        tab_layout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun b(position: Int) {
                // Tab 0 shows the paged wait list. Tab 1 hides it, calls showSuccess on the load
                // service wrapped around it, and shows the counted list or the empty layout.
                when (position) {
                    0 -> {
                        wait_inventory_recycler.visibility = View.VISIBLE
                        inventory_recycler.visibility = View.GONE

                        no_data_layout.visibility = View.GONE
                        refresh_layout.e(true)
                        refresh_layout.d(true)
                    }
                    // 点击已盘点
                    1 -> {
                        wait_inventory_recycler.visibility = View.GONE
                        getLoadService()?.showSuccess()

                        // selectGoodsList alone decides between the counted list and the empty
                        // layout.
                        if (selectGoodsList.isEmpty()) {
                            inventory_recycler.visibility = View.GONE
                            no_data_layout.visibility = View.VISIBLE
                        } else {
                            inventory_recycler.visibility = View.VISIBLE
                            no_data_layout.visibility = View.GONE
                        }

                        refresh_layout.e(false)
                        refresh_layout.d(false)
                    }
                }
            }

            override fun a(position: Int) {

            }
        })

        // 设置搜索框按钮内边距
        search_edit.setButtonPadding(5.0f)

        // 清空内容之后重新加载
        search_edit.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Only an emptied box resets the search and reloads; non-empty edits wait for the
            // search key. The setText calls in showGoodsList and showGoodsListError also pass
            // through here, so they reload only if they set empty text.
            override fun afterTextChanged(s: Editable?) {
                val text = s.toString()
                if (text.trim().isEmpty()) {
                    keywords = ""
                    barcodeKeyword = ""

                    refreshList()
                }
            }
        })

        // 监控软键盘搜索
        search_edit.setOnEditorActionListener { _, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_SEARCH -> {
                    // Blank input gets a toast, and the action is still consumed so the keyboard
                    // does not act on it.
                    val text = search_edit.text.toString().trim()

                    if (text.isEmpty()) {
                        Toast.makeText(this, "搜索内容不能为空", Toast.LENGTH_SHORT).show()
                        return@setOnEditorActionListener true
                    }

                    keywords = text
                    // A typed search is not a scan, so barcodeKeyword is cleared and the box keeps
                    // the typed text after results.
                    barcodeKeyword = ""

                    refreshList()

                    val inputMethodManager =
                        this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    if (inputMethodManager.isActive) {
                        inputMethodManager.hideSoftInputFromWindow(
                            search_edit.applicationWindowToken, 0
                        )
                    }
                    // Returning true consumes search actions; any other action returns false for
                    // default handling.
                    true
                }
                else -> {
                    false
                }
            }
        }

        // 待盘点列表
        wait_inventory_recycler.layoutManager = LinearLayoutManager(this)
        // If inventoryGoods already holds a detail with the same goodsId, the dialog opens on that
        // local detail with its entered counts. Otherwise the detail is fetched by goodsCode.
        mWaitInventoryAdapter = InventoryGoodsListAdapter(this) {
            // 检查本地盘点商品列表中是否有当前盘点商品
            if (inventoryGoods == null || inventoryGoods!!.isEmpty()) {
                requestProductById(it?.goodsCode)
            } else {
                val item = findDetailByGoodsId(it)
                if (item != null) showInventoryDialog(item)
                else {
                    requestProductById(it?.goodsCode)
                }
            }
        }
        wait_inventory_recycler.adapter = mWaitInventoryAdapter

        // 已盘点列表
        inventory_recycler.layoutManager = LinearLayoutManager(this)
        // Reopens the dialog for the first inventoryGoods entry with the same goodsId. If there is
        // none, the click does nothing.
        mInventoryAdapter = InventoryGoodsListAdapter(this) {
            val list = inventoryGoods?.filter { item ->
                item?.goodsId == it?.goodsId
            }
            if (list.isNullOrEmpty()) return@InventoryGoodsListAdapter
            showInventoryDialog(list[0])
        }
        inventory_recycler.adapter = mInventoryAdapter

        // 刷新
        refresh_layout.a(object : OnRefreshLoadMoreListener {
            // Advances the page before requesting; showGoodsListError rolls it back if that page
            // fails.
            override fun a(refreshLayout: RefreshLayout) {
                pageNum++
                requestGoodsList()
            }

            // Going back to page 1 makes showGoodsList replace the wait list and clear myGoodsList
            // instead of appending.
            override fun b(refreshLayout: RefreshLayout) {
                pageNum = 1
                requestGoodsList()
            }
        })

        // 确定
        define_btn.clickWithTrigger {
            // Returns the same list object under the key it was read from. The caller gets back
            // its own entries, plus goods added in the dialog and minus goods whose counts were
            // cleared.
            if (inventoryGoods.isNullOrEmpty()) {
                Toast.makeText(this, "未盘点任何商品", Toast.LENGTH_SHORT).show()
                return@clickWithTrigger
            }
            // 取得盘点数据
            setResult(RESULT_OK,
                Intent().putParcelableArrayListExtra("select_inventory_goods", inventoryGoods))
            finish()
        }
    }

    /**
     * Shared by search, scan, category and date changes once they have updated the filter fields.
     */
    private fun refreshList() {
        wait_inventory_recycler.scrollToPosition(0)
        refresh_layout.a()
    }

    // 右侧分类菜单
    private fun initRightMenu() {
        // 额外的状态

        categoryLoadSir()

        val mTabEntities = arrayListOf<CustomTabEntity>()
        mTabEntities.add(TabEntity(getString(R.string.system_category), 0, 0))
        mTabEntities.add(TabEntity(getString(R.string.custom_category), 0, 0))
        right_menu_tab_layout.setTabData(mTabEntities)
        right_menu_tab_layout.setTabData(mTabEntities)
        right_menu_tab_layout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun b(position: Int) {
                when (position) {
                    0 -> {
                        category_layout.visibility = View.VISIBLE
                        custom_category_layout.visibility = View.GONE
                    }
                    1 -> {
                        category_layout.visibility = View.GONE
                        custom_category_layout.visibility = View.VISIBLE
                    }
                }
            }

            override fun a(position: Int) {

            }
        })

        // Each adapter's callback clears the other adapter's selection.
        mCategoryAdapter = NewHomeCategoryListAdapter(this) {
            mCustomCategoryListAdapter.clearSelection()
        }
        category_recycler.layoutManager = LinearLayoutManager(this)
        category_recycler.adapter = mCategoryAdapter

        mCustomCategoryListAdapter = NewHomeCategoryListAdapter(this) {
            mCategoryAdapter.clearSelection()
        }
        custom_category_recycler.layoutManager = LinearLayoutManager(this)
        custom_category_recycler.adapter = mCustomCategoryListAdapter

        // 清空分类
        clear_cate_text.clickWithTrigger {
            val selectedCategory = mCategoryAdapter.getSelectedCategory()
            val selectedCustomCategory = mCustomCategoryListAdapter.getSelectedCategory()

            // With nothing selected in either list there is nothing to clear, so the filters stay
            // and no reload happens.
            if (selectedCategory == null && selectedCustomCategory == null) {
                return@clickWithTrigger
            }
            mCategoryAdapter.clearSelection()
            mCustomCategoryListAdapter.clearSelection()

            // 清空分类
            categoryId = ""
            subCategoryId = ""

            refreshList()
        }

        // 保存分类
        define_cate_btn.clickWithTrigger {
            val selectedCategory = mCategoryAdapter.getSelectedCategory()
            val selectedCustomCategory = mCustomCategoryListAdapter.getSelectedCategory()

            // A list with no selection gives an empty id, which requestGoodsList sends as an empty
            // string.
            subCategoryId = selectedCustomCategory?.id ?: ""
            categoryId = selectedCategory?.id ?: ""

            drawer_layout.b()
            refreshList()
        }
    }

    private fun initRightFilter() {
        // Positions match the branches of define_filter_btn: 0 all, 1 today, 2 yesterday, 3 this
        // month, 4 last month, 5 a custom range from the picker.
        val filterList = mutableListOf<String>().apply {
            add("全部")
            add("今日")
            add("昨日")
            add("本月")
            add("上月")
            add("其他时间")
        }

        // The adapter passes a type to showDatePicker, which hands it back with the picked date to
        // selectDate.
        mFilterAdapter = InventorySelectFilterAdapter(this, filterList) {
            showDatePicker(it)
        }

        filter_recycler.layoutManager = LinearLayoutManager(this)
        filter_recycler.adapter = mFilterAdapter

        // 清空筛选
        clear_filter_text.clickWithTrigger {
            // Position -1 means no filter is selected, so clearing is skipped and nothing reloads.
            if (mFilterAdapter.getSelectedPosition() == -1) {
                return@clickWithTrigger
            }
            mFilterAdapter.clearSelection()

            startDate = ""
            endDate = ""

            drawer_layout.b()
            refreshList()
        }
        // 保存筛选
        define_filter_btn.clickWithTrigger {
            when (mFilterAdapter.getSelectedPosition()) {
                0 -> {
                    startDate = ""
                    endDate = ""
                }
                1 -> {
                    // Day offsets count from today, so 0 is today and -1 is yesterday.
                    startDate = dayStart(0)
                    endDate = dayEnd(0)
                }
                2 -> {
                    startDate = dayStart(-1)
                    endDate = dayEnd(-1)
                }
                3 -> {
                    startDate = monthStart(currentCalendar(), currentMonth())
                    endDate = monthEnd(currentCalendar(), currentMonth())
                }
                4 -> {
                    // currentMonth() - 1 selects the previous month. How month 0 or a negative
                    // value rolls over is left to monthStart and monthEnd.
                    startDate = monthStart(currentCalendar(), currentMonth() - 1)
                    endDate = monthEnd(currentCalendar(), currentMonth() - 1)
                }
                5 -> {
                    startDate = mFilterAdapter.getStartDate()
                    endDate = mFilterAdapter.getEndDate()
                }
            }

            // Position -1 matches no branch above, so the dates stay as they were and the drawer
            // stays open with no reload.
            if (mFilterAdapter.getSelectedPosition() == -1) {
                return@clickWithTrigger
            }

            drawer_layout.b()
            refreshList()
        }
    }

    private fun requestCategories() {
        val requestMap = linkedMapOf<String, Any>()
        getPresenter()?.loadCategories(requestMap)
    }

    private fun requestCustomCategories() {
        val requestMap = linkedMapOf<String, Any>()
        getPresenter()?.loadCustomCategories(requestMap)
    }

    // 通过商品id请求商品
    private fun requestProductById(productId:String?){
        // The map is typed Any? because goodsCode may be null.
        val requestMap = linkedMapOf<String, Any?>()
        requestMap["productId"] = productId
        getPresenter()?.loadProductById(requestMap)
    }

    private fun requestGoodsList() {
        // Both branches send every filter key, with empty strings for filters that are not in use.
        val requestMap = linkedMapOf<String, Any>()
        requestMap["pageSize"] = pageSize
        requestMap["pageNum"] = pageNum
        // 关键字
        if (keywords.isNotEmpty()) {
            requestMap["keywords"] = keywords
            requestMap["categoryId"] = ""
            requestMap["subCategoryId"] = ""
            requestMap["startDate"] = ""
            requestMap["endDate"] = ""
        } else {
            // 分类
            requestMap["keywords"] = ""
            requestMap["categoryId"] = categoryId
            requestMap["subCategoryId"] = subCategoryId
            // 时间范围
            requestMap["startDate"] = startDate
            requestMap["endDate"] = endDate
        }
        getPresenter()?.loadGoodsList(requestMap)
    }

    override fun showCategories(list: MutableList<Category>?) {
        // showSuccess clears any earlier status page before deciding whether to show the no-data
        // page.
        mCateLoadService.showSuccess()
        if (list.isNullOrEmpty()) {
            mCateLoadService.showCallback(NoDataCallback::class.java)
        } else {
            mCategoryAdapter.setData(list, true)
        }
    }

    /**
     * Mirrors showCategories for the custom list and its own status pages.
     */
    override fun showCustomCategories(list: MutableList<Category>?) {
        mCustomCateLoadService.showSuccess()
        if (list.isNullOrEmpty()) {
            mCustomCateLoadService.showCallback(NoDataCallback::class.java)
        } else {
            mCustomCategoryListAdapter.setData(list, true)
        }
    }

    override fun showGoodsList(result: InventoryGoodsListResult?) {
        val list = result?.records
        getLoadService()?.showSuccess()

        // An empty result depends on the page. Page 1 shows the status page converted from 0; on a
        // later page the rows already loaded stay.
        if (list == null || list.isEmpty()) {
            if (pageNum == 1) {
                refresh_layout.e()
                getLoadService()?.showWithConvertor(0)
            } else {
                refresh_layout.d()
            }
        } else {
            // Page 1 replaces both the adapter data and myGoodsList; later pages append to both.
            mWaitInventoryAdapter.setData(list, pageNum == 1)
            if (pageNum == 1) {
                myGoodsList.clear()
            }
            myGoodsList.addAll(list)

            // 当加载数据时，通过goodsId比较，把待盘点列表剔除
            inventoryGoods?.forEach { goodsDetail ->
                val matchMyGoods = myGoodsList.filter { item -> item.goodsId == goodsDetail?.goodsId }
                if (matchMyGoods.isNotEmpty()) {
                    val selectGoods = selectGoodsList.filter { item ->  item.goodsId  == matchMyGoods[0].goodsId}
                    if(selectGoods.isEmpty()){
                        selectGoodsList.addAll(matchMyGoods)
                    }
                }
            }
            // Counted goods are removed from the wait list. The counted tab is then rebuilt and
            // each detail's numbers are written onto its rows.
            mWaitInventoryAdapter.removeGoods(selectGoodsList)
            mInventoryAdapter.setData(selectGoodsList, true)
            // 将传入的盘点数据回显
            inventoryGoods?.forEach { inventoryGoodsBeanDetail ->
                mInventoryAdapter.updateSelectedNum(inventoryGoodsBeanDetail)
            }

            refresh_layout.c()
            refresh_layout.e()
        }
        // 判断输入内容为条码还是商品货号
        if (barcodeKeyword.isNotEmpty() && list?.size == 1) {
            val code = resolveSearchCode(list[0])
            search_edit.setText(code)
            search_edit.setSelection(code.length)
        } else if (barcodeKeyword.isNotEmpty()) {
            search_edit.setText(barcodeKeyword)
            search_edit.setSelection(barcodeKeyword.length)
        }
    }

    /**
     * Code 4 shows the no-network page; any other code shows the load-error page. msg is not
     * displayed.
     */
    override fun showCategoryError(msg: String?, code: Int) {
        if (code == 4) {
            mCateLoadService.showCallback(NoNetCallback::class.java)
        } else {
            // 显示加载失败
            mCateLoadService.showCallback(LoadErrorCallback::class.java)
        }
    }

    /**
     * Same code mapping as showCategoryError, applied to the custom-category list.
     */
    override fun showCustomCategoryError(msg: String?, code: Int) {
        if (code == 4) {
            mCustomCateLoadService.showCallback(NoNetCallback::class.java)
        } else {
            mCustomCateLoadService.showCallback(LoadErrorCallback::class.java)
        }
    }

    override fun showGoodsListError(msg: String?, code: Int) {
        getLoadService()?.showSuccess()

        // A failed page 1 shows a status page for the code. A failed later page rolls pageNum
        // back, e.g. a failed page 3 leaves 2, so the next load-more asks for page 3 again.
        if (pageNum == 1) {
            getLoadService()?.showWithConvertor(code)
            refresh_layout.e()
        } else {
            pageNum--
            refresh_layout.b(false)
        }
        // 判断输入内容为条码还是商品货号
        if (barcodeKeyword.isNotEmpty()) {
            search_edit.setText(barcodeKeyword)
            search_edit.setSelection(barcodeKeyword.length)
        }
    }

    override fun showToast(msg: String?) {
        msg?.let { Toast.makeText(this, it, Toast.LENGTH_SHORT).show() }
    }

    /**
     * Exact matches on barcode or article number return that field. A scan that contains
     * sysPrintCode and is exactly one character longer returns the barcode, e.g. print code ABC123
     * with scan ABC1234. Anything else returns the article number. A null sysPrintCode compares as
     * empty, so any one-character scan that matches neither field returns the barcode.
     */
    private fun resolveSearchCode(item: InventoryGoodsListBean?): String {
        return when {
            barcodeKeyword == item?.barcode -> item?.barcode ?: ""
            barcodeKeyword == item?.articleNumber -> item?.articleNumber ?: ""
            // 说明输入是系统打印码
            barcodeKeyword.contains(item?.sysPrintCode ?: "") && barcodeKeyword.length - (item?.sysPrintCode?.length
                ?: 0) == 1 -> item?.barcode ?: ""
            else -> item?.articleNumber ?: ""
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only request 66 is handled. The scanned code fills both keyword fields, so it is
        // searched and the box later shows the resolved code.
        if (requestCode == 66 && resultCode == RESULT_OK) {
            val code = data?.getStringExtra("scan_code")
            if (code != null) {
                keywords = code
                barcodeKeyword = code
                refreshList()
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the result to EasyPermissions so the two PermissionCallbacks overrides below run.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * Grant path: opens the scanner with the same request code as the direct path, so
     * onActivityResult handles it the same way.
     */
    override fun a(requestCode: Int, perms: MutableList<String>) {
        startActivityForResult<ScanningActivity>(66)
    }

    /**
     * Denial path: builds an AppSettingsDialog from the tips, confirm, cancel and refusal strings.
     */
    override fun b(requestCode: Int, perms: MutableList<String>) {
        AppSettingsDialog.Builder(this)
            .d(getString(R.string.tips))
            .b(getString(R.string.define))
            .a(getString(R.string.cancel))
            .c(getString(R.string.scanning_camera_permission_refused))
            .a()
            .b()

    }

    override fun createPresenter(): InventorySelectPresenter {
        return InventorySelectPresenter(this)
    }

    /**
     * The wait list is the view given to the activity's load service, so getLoadService() status
     * pages concern that list only.
     */
    override fun getLoadServiceView(): View? {
        return wait_inventory_recycler
    }

    /**
     * Left empty, so reloading from a status page starts no request here.
     */
    override fun onReload() {

    }

    // 盘点弹窗
    @SuppressLint("InflateParams", "SetTextI18n")
    private fun showInventoryDialog(
        detailInventory: InventoryGoodsBeanDetail
    ) {
        // A fresh dialog and view are built on every open, so nothing carries over between goods
        // except what the detail object holds.
        val dialog = Dialog(this, R.style.BottomDialog)

        val inflate = LayoutInflater.from(this).inflate(R.layout.dialog_inventory_layout, null, false)

        dialog.setContentView(inflate)

        // Full width; the height is two thirds of the screen in integer pixels, e.g. 1920 gives
        // 1280.
        val dialogWindow = dialog.window
        dialogWindow?.let {
            it.decorView.setPadding(0, 0, 0, 0)
            // 宽度铺满，高度为屏幕的三分之二
            it.setLayout(WindowManager.LayoutParams.MATCH_PARENT, DisplayUtils.getScreenHeight(this) * 2 / 3)
            // 底部
            it.setGravity(Gravity.BOTTOM)
            // 动画
            it.setWindowAnimations(R.style.BottomDialogAnimStyle)
        }

        dialog.show()

        inflate.findViewById<TextView>(R.id.goods_name_text).text = detailInventory.goodsName
        inflate.findViewById<TextView>(R.id.goods_num_text).text =
            getString(R.string.goods_num) + detailInventory.articleNumber

        // With no image URL the placeholder is shown. Otherwise the URL is a fixed host plus the
        // stored path plus a resize to 200 by 200, with the placeholder on load and on error.
        if (detailInventory.imageUrl.isNullOrEmpty()) {
            inflate.findViewById<ImageView>(R.id.goods_pop_image).setImageResource(R.mipmap.no_picture)
        } else {
            detailInventory.imageUrl.checkImageUrl()
            ImageLoader2.loadImage(
                inflate.findViewById<ImageView>(R.id.goods_pop_image),
                "https://images.example" + "${detailInventory.imageUrl}?x-oss-process=image/resize,m_lfit,h_200,w_200",
                R.mipmap.no_picture,
                R.mipmap.no_picture
            )
        }

        // Everything below, including the confirm handler, runs only when the detail has a SKU
        // list.
        detailInventory.inventoryBillGoodsSkuDetailVO?.let { list ->
            var popList: List<PropidsItem?>? = null
            // Column titles come only from the first SKU's propIds JSON. With 1, 2 or 3 properties
            // that many titles are set and the rest hidden; any other count leaves the layout's
            // titles untouched.
            list.firstOrNull()?.propIds?.let {
                popList = Gson().fromJson<List<PropidsItem?>>(it, PropidsListTypeToken().type)
            }
            when {
                (popList?.size == 1) -> {
                    inflate.findViewById<TextView>(R.id.title_name_2).visibility = View.GONE
                    inflate.findViewById<TextView>(R.id.title_name_3).visibility = View.GONE

                    inflate.findViewById<TextView>(R.id.title_name_1).text = popList?.get(0)?.propName
                }
                (popList?.size == 2) -> {
                    inflate.findViewById<TextView>(R.id.title_name_3).visibility = View.GONE

                    inflate.findViewById<TextView>(R.id.title_name_1).text = popList?.get(0)?.propName
                    inflate.findViewById<TextView>(R.id.title_name_2).text = popList?.get(1)?.propName
                }
                (popList?.size == 3) -> {
                    inflate.findViewById<TextView>(R.id.title_name_1).text = popList?.get(0)?.propName
                    inflate.findViewById<TextView>(R.id.title_name_2).text = popList?.get(1)?.propName
                    inflate.findViewById<TextView>(R.id.title_name_3).text = popList?.get(2)?.propName
                }
            }

            inflate.findViewById<RecyclerView>(R.id.sku_recycler).layoutManager = LinearLayoutManager(this)
            // The adapter reports total, surplus and loss as counts change. Loss is shown as an
            // absolute value, so a loss of -4 reads 4.
            val adapter =
                InventorySkuAdapter(this, list) {
                    total,
                    surplus, loss ->
                    inflate.findViewById<TextView>(R.id.count_pop_text).text =
                        inflate.context.getString(R.string.inventory_num_d, total)
                    inflate.findViewById<TextView>(R.id.loss_num_text).text = abs(loss).toString()
                    inflate.findViewById<TextView>(R.id.surplus_num_text).text = surplus.toString()
                }

            // Fills surplus and loss from the adapter's current numbers before any edit, so the
            // dialog opens with values.
            inflate.findViewById<TextView>(R.id.loss_num_text).text =
                abs(adapter.lossNum()).toString()
            inflate.findViewById<TextView>(R.id.surplus_num_text).text =
                adapter.surplusNum().toString()

            // The opening total sums the SKUs' stored inventoryNum, with nulls as 0.
            var countNum = 0
            list.forEach {
                countNum += it?.inventoryNum ?: 0
            }

            inflate.findViewById<TextView>(R.id.count_pop_text).text =
                inflate.context.getString(R.string.inventory_num_d, countNum)
            inflate.findViewById<RecyclerView>(R.id.sku_recycler).adapter = adapter
            // 完成
            inflate.findViewById<AppCompatButton>(R.id.pop_define_btn).clickWithTrigger {
                // 首先判断是否是新添加的数据
                val inventorySet = inventoryGoods
                // contains compares entries by equals. A detail not in inventoryGoods is new:
                // while isCountMissing() is true it is refused with a toast. Otherwise the counts
                // are committed, the detail joins inventoryGoods, and its loaded goods move from
                // the wait list to the counted list.
                if (inventorySet != null && !inventorySet.contains(detailInventory)) {
                    // 未输入盘点数时提示
                    if (adapter.isCountMissing()) {
                        Toast.makeText(this, "请输入盘点数", Toast.LENGTH_SHORT).show()
                        return@clickWithTrigger
                    }
                    adapter.commitCounts()
                    // 添加商品
                    inventoryGoods?.add(detailInventory)
                    // 添加到选择列表
                    val add = myGoodsList.filter { item ->
                        item.goodsId == detailInventory.goodsId
                    }
                    selectGoodsList.addAll(add)
                    // 更新列表
                    mInventoryAdapter.setData(selectGoodsList, true)
                    // 更新盘点数
                    mInventoryAdapter.updateSelectedNum(detailInventory)

                    // 更新待盘点
                    mWaitInventoryAdapter.removeGoods(add)
                } else {
                    // For a detail already in the list, or whenever inventoryGoods is null, counts
                    // are committed before they are checked. Missing counts mean the good is
                    // dropped: it leaves inventoryGoods, its rows lose selectedNum, and the wait
                    // list is rebuilt from myGoodsList minus the goods still counted.
                    adapter.commitCounts()
                    // 如果输入的数值为空认为已经取消了盘点该商品
                    if (adapter.isCountMissing()) {
                        // 移除统计数据以及列表
                        inventoryGoods?.remove(detailInventory)
                        val remove =  myGoodsList.filter { item ->
                            item.goodsId == detailInventory.goodsId
                        }
                        remove.forEach { item ->
                            item.selectedNum = null
                        }
                        selectGoodsList.removeAll(remove)
                        // 更新列表
                        mInventoryAdapter.setData(selectGoodsList, true)
                        // 更新待盘点
                        mWaitInventoryAdapter.setData(myGoodsList, true)
                        mWaitInventoryAdapter.removeGoods(selectGoodsList)
                    }

                    // Runs on both outcomes of the check above, after the lists have been rebuilt.
                    mInventoryAdapter.updateSelectedNum(detailInventory)
                }

                // Totals and the confirm button reflect the change before the dialog closes.
                updateSelectionState()

                dialog.dismiss()
            }
        }
    }

    /**
     * Opens the same dialog for a detail handed over by the presenter; a null detail shows
     * nothing.
     */
    override fun showProductDetail(item: InventoryGoodsBeanDetail?) {
        item?.let { showInventoryDialog(item) }
    }

    /**
     * Returns the first counted detail with the item's goodsId, or null. A null item matches a
     * detail whose goodsId is null.
     */
    private fun findDetailByGoodsId(item:InventoryGoodsListBean?): InventoryGoodsBeanDetail? {
        inventoryGoods?.forEach {
            if (item?.goodsId == it?.goodsId) {
                return it
            }
        }
        return null
    }

    // 日期选择器
    private fun showDatePicker(type: Int) {
        val pvTime: TimePickerView =
            TimePickerBuilder(
                this,
                OnTimeSelectListener { date, _ ->
                    val format = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                    mFilterAdapter.selectDate(type, format.format(date))
                })
                .setType(booleanArrayOf(true, true, true, false, false, false))
                .setTitleSize(16)
                .setSubCalSize(15)
                .setTitleText("选择日期")
                .setTitleColor(
                    ContextCompat.getColor(
                        this,
                        R.color.black_font_333333
                    )
                )
                .setCancelColor(
                    ContextCompat.getColor(
                        this,
                        R.color.grey_font_666666
                    )
                )
                .setSubmitColor(
                    ContextCompat.getColor(
                        this,
                        R.color.blue_font_448ABF
                    )
                )
                .setContentTextSize(16)
                .setLineSpacingMultiplier(1.8f)
                .setTextColorCenter(
                    ContextCompat.getColor(
                        this,
                        R.color.black_font_333333
                    )
                )
                .setOutSideCancelable(false)
                .setLabel("年", "月", "日", "", "", "")
                .build()
        pvTime.show()
    }


}
