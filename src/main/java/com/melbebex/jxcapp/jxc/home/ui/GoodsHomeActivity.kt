/*
 * Shows a paged, filterable list of goods with a right-side drawer for filters and categories, and
 * runs batch shelf, delete and label-print actions through GoodsHomePresenter. Search text, scan
 * results, the sort view and both drawers only store values in fields; each reload rebuilds the
 * query map from those fields in loadGoodsList, adding optional filters only when they are set.
 * The presenter answers through the GoodsHomeView callbacks, which page the adapter, number
 * category levels, or update or remove rows after shelf changes. Batch mode is entered from the
 * title-bar popup, which sets operationType and shows the bottom bar; the bottom button then acts
 * on that mode. Printing runs in order: printer connection check, default template fetch, goods
 * detail fetch by id, then a print setting dialog that previews or builds and prints labels.
 */
package com.melbebex.jxcapp.jxc.home.ui

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.ActionMenuView
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.melbebex.android.jxc.R
import com.melbebex.jxc.library.base.BaseActivity
import com.melbebex.jxc.library.emptypage.LoadErrorCallback
import com.melbebex.jxc.library.emptypage.NoDataCallback
import com.melbebex.jxc.library.emptypage.NoNetCallback
import com.melbebex.jxc.library.view.FixPopupWindow
import com.melbebex.jxc.library.view.GoodsSortView
import com.melbebex.jxcapp.jxc.bean.TabEntity
import com.melbebex.jxcapp.jxc.bean.home.GoodsDetailInfo
import com.melbebex.jxcapp.jxc.bean.home.goods.CategoryBean
import com.melbebex.jxcapp.jxc.bean.home.goods.GoodsBean
import com.melbebex.jxcapp.jxc.bean.home.goods.GoodsInfoBean
import com.melbebex.jxcapp.jxc.bean.print.LabelTemp
import com.melbebex.jxcapp.jxc.bean.print.PrintModelBean
import com.melbebex.jxcapp.jxc.bean.supplier.Supplier
import com.melbebex.jxcapp.jxc.common.clickCheckServiceExpiresAndPermission
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import com.melbebex.jxcapp.jxc.common.click
import com.melbebex.jxcapp.jxc.common.compareDate
import com.melbebex.jxcapp.jxc.common.showConnectPrinterTips
import com.melbebex.jxcapp.jxc.common.showNoPermissionTips
import com.melbebex.jxcapp.jxc.common.showPrintSettingDialog
import com.melbebex.jxcapp.jxc.common.printer.buildSkuLabels
import com.melbebex.jxcapp.jxc.common.printer.buildSpuLabels
import com.melbebex.jxcapp.jxc.common.printer.createPrintBitmaps
import com.melbebex.jxcapp.jxc.common.printer.startPrint
import com.melbebex.jxcapp.jxc.home.adapter.GoodsHomeAdapter
import com.melbebex.jxcapp.jxc.home.adapter.HomeCategoryListAdapter
import com.melbebex.jxcapp.jxc.home.adapter.HomeCustomCategoryListAdapter
import com.melbebex.jxcapp.jxc.main.ScanningActivity
import com.melbebex.jxcapp.jxc.stock.purchase.ui.PurchaseActivity
import com.melbebex.jxcapp.jxc.supplier.ui.SupplierListActivity
import com.google.gson.Gson
import com.kingja.loadsir.core.LoadService
import com.kingja.loadsir.core.LoadSir
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

import app.base.library.util.rxbus.RxBus
import app.base.main.module.common.printer.PrintActivityManager
import app.base.main.module.common.printer.PrinterHelper
import app.base.main.module.home.contract.GoodsHomeView
import app.base.main.module.home.presenter.GoodsHomePresenter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.Calendar

import kotlinx.android.synthetic.main.activity_goods_home.*

import org.jetbrains.anko.alert
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

/**
 * Implements GoodsHomeView so the presenter can report results back, and
 * EasyPermissions.PermissionCallbacks for the camera permission that the scan button needs.
 */
class GoodsHomeActivity : BaseActivity<GoodsHomePresenter>(), GoodsHomeView, EasyPermissions.PermissionCallbacks {
    override fun createPresenter(): GoodsHomePresenter {
        return GoodsHomePresenter(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_goods_home
    }

    override fun initListeners() {
    }

    // 为 false 时，全选框状态变化不会同步到列表
    private var selectAll: Boolean = true
    //当前点击的商品
    private var currentGoods: GoodsBean? = null

    //选择查看的标签模板
    private var labelTemp: LabelTemp? = null

    //打印模板
    private var printModel: PrintModelBean? = null

    /**
     * Separate LoadSir wrappers for the system and custom category lists, so each drawer list can
     * show its own no-data, no-network or error page apart from the goods list; both are created
     * in initCategoryLoadSir.
     */
    private lateinit var categoryLoadService: LoadService<Any>
    private lateinit var customCategoryLoadService: LoadService<Any>
    /**
     * Supplier picked in SupplierListActivity; its id is copied into supplierId, which is the
     * value the goods query sends.
     */
    private var supplier: Supplier? = null

    //已选择的商品集合
    private var selectedGoodsList: List<GoodsBean?>? = null
    /**
     * Subscription to the RxBus string stream made in initRxBus and disposed in onDestroy; as a
     * lateinit it must be assigned before onDestroy runs.
     */
    private lateinit var disposable: Disposable
    private lateinit var homeAdapter: GoodsHomeAdapter
    private lateinit var categoryAdapter: HomeCategoryListAdapter
    private lateinit var customCategoryAdapter: HomeCustomCategoryListAdapter
    /**
     * Next page to request; reset to 1 on refresh and incremented only after a non-empty page
     * arrives in onGoodsListLoaded, so a failed or empty load-more asks for the same page again.
     */
    private var pageNum = 1
    private val pageSize = 15
    /**
     * Sort field sent as orderByField, set by the sort view to its status index plus one;
     * orderByType below is 2 when the sort view's state is true and 1 otherwise.
     */
    private var orderByField = 1
    private var orderByType = 2
    private var keyWords = "" //搜索关键词
    /**
     * Raw text from the last scan; while it is non-empty, list results write a matching code back
     * into the search box, and clearing the search box clears it.
     */
    private var searchText = "" //扫码结果
    private var startDate = "" //开始日期
    private var endDate = "" //结束日期
    /**
     * Used both as the shelf filter and by batch mode: applyFilter sets 0, 1 or 2,
     * setOperationMode sets 0 for batch shelving and 1 for the other actions, and 2 leaves isShelf
     * out of the query and makes single shelf updates toggle rows instead of removing them.
     */
    private var shelfStatus = 1 //1 上架, 0下架, 2全部
    private var lowerStock = "" //最低库存
    private var upperStock = "" //最高库存
    private var goodsCatCode = "" //商品分类编码
    private var categoryCode = "" //系统类目编码
    private var supplierId = "" //供应商ID
    private var operationType = -1 //操作类型，0上架,1下架,2删除,3打印
    /**
     * Depth counter for fillCategoryLevels: starts at -1 so the top level of a list is numbered 0,
     * and is back at -1 after each full pass.
     */
    private var categoryLevel = -1

    companion object {
        /**
         * Request code passed to EasyPermissions when asking for the camera permission; the
         * scanner itself is started with request code 66.
         */
        private const val PERMISSION_CAMERA_REQUEST_CODE = 321
    }

    /**
     * Builds the drawers and the list first so their adapters and load services exist, then wires
     * events, asks the presenter for both category trees, and subscribes to list refresh events.
     */
    override fun initView(savedInstanceState: Bundle?) {

        initFilterMenu()

        initCategoryMenu()

        initGoodsRecycler()

        initViewEvents()

        loadGoodsExtras()

        initRxBus()
    }

    /**
     * Adds two image actions to the title bar's right menu: the add action opens AddGoodsActivity
     * only after the service and permission check passes, otherwise it shows the no-permission
     * tips; the more action opens the batch operation popup.
     */
    override fun initTitleBar() {
        super.initTitleBar()
        val menuView = titleBarLayout()?.findViewById<ActionMenuView>(R.id.right_menu_view)
        menuInflater.inflate(R.menu.menu_tool_bar_right_image_2, menuView?.menu)
        val addImageView = menuView?.findViewById<ImageView>(R.id.right_image_view1)
        val moreImageView = menuView?.findViewById<ImageView>(R.id.right_image_view2)
        addImageView?.setImageResource(R.mipmap.title_add)
        moreImageView?.setImageResource(R.mipmap.title_more)
        //新增商品
        addImageView?.clickCheckServiceExpiresAndPermission({
            startActivity<AddGoodsActivity>()
        }, onAuthenticationFailed = {
            showNoPermissionTips(this)
        }, title = "新增商品")

        //更多操作
        if (moreImageView != null) {
            moreImageView.setOnClickListener {
                showPopupWindow(moreImageView)
            }
        }
    }

    override fun loadSirView(): View {
        return refresh_layout
    }

    /**
     * Most handlers here only update the stored query fields and then call reloadGoods, so the
     * next request is always built from those fields.
     */
    private fun initViewEvents() {
        titleView()?.text = getString(R.string.all_goods)
        // The drawer is locked closed so it cannot be swiped open; only the filter and menu
        // buttons open it, each showing one of the two right-side panels and hiding the other.
        drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        //点击筛选按钮
        filter_text.clickWithTrigger {
            filter_right_layout.visibility = View.VISIBLE
            menu_right_layout.visibility = View.GONE
            drawer_layout.openDrawer(GravityCompat.END)
        }

        //点击菜单按钮
        menu_image_btn.clickWithTrigger {
            filter_right_layout.visibility = View.GONE
            menu_right_layout.visibility = View.VISIBLE
            drawer_layout.openDrawer(GravityCompat.END)
        }

        //排序
        sort_view.setStatusChangeListener(object : GoodsSortView.StatusChangeListener {
            override fun setStatus(status: Int, state: Boolean) {
                // Maps the sort view's callback onto the query: status 0 with state true gives
                // orderByField 1 and orderByType 2, the same values the fields start with; any
                // change reloads from page one.
                orderByField = status + 1
                orderByType = if (state) 2 else 1
                reloadGoods()
            }
        })

        sort_view.setChecked(0)

        //全选
        select_all_cb.setOnCheckedChangeListener { _, isChecked ->
            if (selectAll) {
                // selectAll is false only while onSelect mirrors the adapter's state onto this
                // checkbox, so a user tap checks or clears every row, but the mirrored update does
                // not push back into the adapter.
                homeAdapter.setAllChecked(isChecked)
            }
        }

        //点击底部确定按钮
        define_btn.clickWithTrigger {
            // Acts on the mode chosen in the popup: mode 0 puts the selected goods on shelf (1),
            // mode 1 takes them off (0), mode 2 deletes, and mode 3 prints only when a printer is
            // connected; operationType -1 matches no branch, so the button does nothing before a
            // mode is chosen.
            when (operationType) {
                0 //批量上架
                -> {
                    updateShelf(1, position = -1)
                }
                1 //批量下架
                -> {
                    updateShelf(0, position = -1)
                }
                2 //批量删除
                -> {
                    deleteSelectedGoods()
                }
                3 //批量打印
                -> {//判断打印机是否连接
                    if (!PrinterHelper.isConnected()) {
                        showConnectPrinterTips(this)
                    } else {
                        printModelFetch(1)
                    }
                }
            }
        }

        //点击取消
        cancel_text.click {
            // Cancelling batch mode restores the on-shelf filter and hides the bottom bar but does
            // not reload, so the rows loaded for the batch mode stay until the next refresh.
            shelfStatus = 1
            resetBatchSelection()
        }

        //下拉刷新、上拉加载
        refresh_layout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            // Load-more requests pageNum as it stands, which onGoodsListLoaded already advanced
            // after the previous page.
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                loadGoodsList()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Pull-to-refresh, and reloadGoods through autoRefresh, restart paging at page
                // one; onGoodsListLoaded then replaces the list instead of appending.
                pageNum = 1
                loadGoodsList()
            }
        })


        //搜索
        search_edit.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                var consumed = false
                // Only the keyboard search action starts a search; an empty query consumes the
                // action without reloading, and other actions return false so the system handles
                // them.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    keyWords = search_edit.text.toString().trim()
                    if (keyWords.isEmpty()) return true
                    reloadGoods()
                    //隐藏软键盘
                    val inputManager = getSystemService(
                        Context.INPUT_METHOD_SERVICE
                    ) as InputMethodManager
                    if (inputManager.isActive) {
                        inputManager.hideSoftInputFromWindow(search_edit.applicationWindowToken, 0)
                    }
                    consumed = true
                }
                return consumed
            }
        })

        search_edit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // keyWords follows every edit, but only clearing the box reloads, which also drops
                // the scan result; text written back by onGoodsListLoaded is non-empty, so it
                // updates keyWords without reloading.
                keyWords = s.toString().trim()
                if (s.toString().trim().isEmpty()) {
                    searchText = ""
                    reloadGoods()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        scan_image_btn.clickWithTrigger {
            // Opens the scanner directly when the camera permission is held; otherwise
            // EasyPermissions asks for it and onPermissionsGranted or onPermissionsDenied
            // continues.
            if (EasyPermissions.hasPermissions(
                    this@GoodsHomeActivity,
                    Manifest.permission.CAMERA
                )
            ) {
                startActivityForResult<ScanningActivity>(66)
            } else {
                EasyPermissions.requestPermissions(
                    this@GoodsHomeActivity,
                    getString(R.string.scanning_need_camera_permission),
                    PERMISSION_CAMERA_REQUEST_CODE, Manifest.permission.CAMERA
                )
            }
        }

    }

    private fun initRxBus() {
        // Posting the string refresh_goods_list on RxBus makes this screen reload; events are
        // observed on the main thread because reloadGoods touches views.
        disposable = RxBus.get().toObservable(String::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe {
                if (it == "refresh_goods_list"){
                    reloadGoods()
                }
            }
    }

    private fun initFilterMenu() {
        // Both date fields are filled by showDatePicker and read back as text in applyFilter, so
        // the drawer text holds the chosen dates until the filter is confirmed.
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

        supplier_text.clickWithTrigger {
            // Opens the supplier list in select mode with request code 9; the result is handled in
            // onActivityResult.
            startActivityForResult<SupplierListActivity>(
                9,
                "from" to "select"
            )
        }
    }

    /**
     * 重置筛选
     */
    private fun resetFilter() {
        // Clears both the drawer widgets and the stored fields, supplier included, and reloads at
        // once; the on-shelf checkbox is checked again to match shelfStatus 1.
        start_date_text.text = ""
        end_date_text.text = ""
        shelf_cb.isChecked = true
        obtained_cb.isChecked = false
        lowest_edit.setText("")
        highest_edit.setText("")
        supplier_text.text = "全部"
        startDate = ""
        endDate = ""
        shelfStatus = 1
        lowerStock = ""
        upperStock = ""
        supplierId = ""
        supplier = null
        reloadGoods()
    }

    /**
     * 应用筛选
     */
    private fun applyFilter() {
        // Checks the drawer input before copying it into the query fields, so a rejected filter
        // leaves the previous filter in force; only after both checks pass are the fields updated,
        // the drawer closed and the list reloaded.
        val startDate: String = start_date_text.text.toString().trim()
        val endDate: String = end_date_text.text.toString().trim()
        // Dates are compared only when both are set; compareDate returning false shows a toast and
        // keeps the drawer open.
        if (startDate.isNotEmpty() && endDate.isNotEmpty() && !compareDate(startDate, endDate)) {
            val toast = Toast.makeText(this, getString(R.string.end_date_can_not_before_start_date), Toast.LENGTH_SHORT)
            toast.show()
            return
        }

        val lowestStock: String = lowest_edit.text?.trim().toString()
        val highestStock: String = highest_edit.text?.trim().toString()
        // Stock bounds are compared as integers only when both are set, so lowest 10 with highest
        // 5 is rejected, while 5 with 10, or a single bound, passes.
        if (lowestStock.isNotEmpty() && highestStock.isNotEmpty() && lowestStock.toInt() > highestStock.toInt()) {
            val toast = Toast.makeText(this, getString(R.string.lowest_can_not_more_than_highest), Toast.LENGTH_SHORT)
            toast.show()
            return
        }

        this.startDate = startDate
        this.endDate = endDate
        this.lowerStock = lowestStock
        this.upperStock = highestStock

        // Both checkboxes checked gives 2 (all goods), only the off-shelf box gives 0, and any
        // other combination, including neither checked, gives 1.
        shelfStatus = if (shelf_cb.isChecked) {
            if (obtained_cb.isChecked) {
                2
            } else {
                when {
                    obtained_cb.isChecked -> 0
                    else -> {
                        1
                    }
                }
            }
        } else {
            when {
                obtained_cb.isChecked -> 0
                else -> {
                    1
                }
            }
        }

        drawer_layout.closeDrawers()
        reloadGoods()
    }

    private fun initCategoryMenu() {
        initCategoryLoadSir()

        search_cate_edit.setButtonPadding(5f)
        search_custom_cate_edit.setButtonPadding(5f)
        //系统类目
        category_recycler.layoutManager = LinearLayoutManager(this)
        // Two category lists share the drawer: the system list fills categoryCode and the custom
        // list fills goodsCatCode, and the tabs below only switch which list is visible.
        categoryAdapter = HomeCategoryListAdapter(this)
        category_recycler.adapter = categoryAdapter

        //自定义类目
        custom_category_recycler.layoutManager = LinearLayoutManager(this)
        customCategoryAdapter = HomeCustomCategoryListAdapter(this)
        custom_category_recycler.adapter = customCategoryAdapter

        val tabEntities: ArrayList<CustomTabEntity> = ArrayList()
        tabEntities.add(TabEntity(getString(R.string.system_category), 0, 0))
        tabEntities.add(TabEntity(getString(R.string.custom_category), 0, 0))
        right_menu_tab_layout.setTabData(tabEntities)

        right_menu_tab_layout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabReselect(position: Int) {
            }

            // Tab 0 shows the system categories and any other position the custom ones; the hidden
            // list keeps its selection, so confirming can send both codes together.
            override fun onTabSelect(position: Int) {
                if (position == 0) {
                    category_layout.visibility = View.VISIBLE
                    custom_category_layout.visibility = View.GONE
                } else {
                    category_layout.visibility = View.GONE
                    custom_category_layout.visibility = View.VISIBLE
                }
            }
        })

        // Clears the selection in both lists and both codes, then reloads without closing the
        // drawer.
        clear_cate_text.clickWithTrigger {
            categoryAdapter.clearSelectedItems()
            customCategoryAdapter.clearAllSelection()
            categoryCode = ""
            goodsCatCode = ""
            reloadGoods()
        }

        define_cate_btn.clickWithTrigger {
            // Reads the current selection from both lists; a list with no selection gives an empty
            // code, which loadGoodsList leaves out of the query.
            val category = categoryAdapter.findSelected()
            val customCategory = customCategoryAdapter.getSelected()
            categoryCode = category?.categoryCode ?: ""
            goodsCatCode = customCategory?.goodsCategoryCode ?: ""
            drawer_layout.closeDrawers()
            reloadGoods()
        }
    }

    private fun initCategoryLoadSir() {
        val loadSir = LoadSir.Builder()
            .addCallback(NoDataCallback())
            .addCallback(NoNetCallback())
            .addCallback(LoadErrorCallback())
            .build()

        // Both category lists get no-data, no-network and error pages; the retry callbacks are
        // empty, so tapping those pages does not reload the categories.
        categoryLoadService = loadSir.register(category_recycler) {

        } as LoadService<Any>

        customCategoryLoadService = loadSir.register(custom_category_recycler) {

        } as LoadService<Any>
    }

    @SuppressLint("SetTextI18n")
    private fun initGoodsRecycler() {
        //列表
        val layoutManager = LinearLayoutManager(this)
        goods_recycler.layoutManager = layoutManager
        // onOperationClick is routed by the clicked view id; onSelect receives the adapter's
        // selected list and whether all rows are selected, stores the list for batch actions, and
        // sets the select-all checkbox with selectAll flipped off and back on, so that setting
        // does not call setAllChecked again.
        homeAdapter = GoodsHomeAdapter(
            this,
            onOperationClick = { viewType, data, position ->
                when (viewType) {
                    //点击上下架
                    R.id.shelf_text_view -> {
                        // Single-row shelf changes pass the row position, so onGoodsStatusUpdated
                        // can update that row instead of reloading the list.
                        showShelfConfirm(data?.isShelf, data?.goodsCode, position)
                    }
                    //点击打印
                    R.id.print_text_view -> {
                        // The row's goods is kept in currentGoods because single printing resumes
                        // in onPrintModelLoaded and needs its id and goods code there.
                        currentGoods = data
                        //判断打印机是否连接
                        if (!PrinterHelper.isConnected()) {
                            showConnectPrinterTips(this)
                        } else {
                            printModelFetch(0)
                        }
                    }
                    //点击采购
                    R.id.purchase_text_view -> {
                        startActivity<PurchaseActivity>("goods_code" to data?.goodsCode)
                    }

                    // 点击编辑
                    R.id.edit_text_view -> {
                        startActivity<EditGoodsActivity>("goods_code" to data?.goodsCode)
                    }
                }
            },
            onItemClick = { _, data ->
                startActivity<GoodsDetailActivity>("goods_code" to data?.goodsCode)
            },
            onSelect = { list, select ->
                selectedGoodsList = list
                selected_count_text.text = "（已选择：" + list.size + "）"
                // 标记当所有选中都是手动点击而非全选触发
                selectAll = !selectAll
                select_all_cb.isChecked = select
                selectAll = !selectAll
            }

        )

        goods_recycler.adapter = homeAdapter
    }

    /**
     * 打印配置情况下，获取打印模板列表
     */
    private fun printModelFetch(type: Int) {
        // Asks for the default template with print type 1; type is only passed through, 0 for one
        // goods from a row and 1 for the selection in batch mode, and comes back in
        // onPrintModelLoaded.
        val params: MutableMap<String, Any> = mutableMapOf()
        params["isDefault"] = 1
        params["printType"] = 1
        presenter?.getPrintTemplate(params, type)
    }

    private fun loadGoodsExtras() {
        // One empty map is passed to both category requests, so both trees load without filters.
        val params: MutableMap<String, Any> = mutableMapOf()
        presenter?.getCustomCategoryList(params)

        presenter?.getCategoryList(params)
    }

    private fun loadGoodsList() {
        // Page, size and sort are always sent, isShelf unless shelfStatus is 2, and each string
        // filter only when non-empty; for example, after a scan with no other filters the map
        // holds pageNum, pageSize, orderByField, orderByType, isShelf and keyWords.
        val params: MutableMap<String, Any> = mutableMapOf()
        params["pageNum"] = pageNum
        params["pageSize"] = pageSize
        params["orderByField"] = orderByField
        params["orderByType"] = orderByType
        if (shelfStatus != 2) {
            params["isShelf"] = shelfStatus
        }


        if (keyWords.isNotEmpty()) {
            params["keyWords"] = keyWords
        }

        if (startDate.isNotEmpty()) {
            params["startDate"] = startDate
        }

        if (endDate.isNotEmpty()) {
            params["endDate"] = endDate
        }

        if (lowerStock.isNotEmpty()) {
            params["lowerStock"] = lowerStock
        }

        if (upperStock.isNotEmpty()) {
            params["upperStock"] = upperStock
        }

        if (goodsCatCode.isNotEmpty()) {
            params["goodscatCode"] = goodsCatCode
        }

        if (categoryCode.isNotEmpty()) {
            params["categoryCode"] = categoryCode
        }

        if (supplierId.isNotEmpty()) {
            params["supplierId"] = supplierId
        }

        presenter?.getGoodsList(params)
    }

    /**
     * 回到列表顶部并重新加载，autoRefresh 为 true 时通过自动下拉刷新触发加载
     */
    private fun reloadGoods(autoRefresh: Boolean = true) {
        // Clears any empty or error page first and scrolls to the top so the reloaded first page
        // is visible; by default autoRefresh drives the refresh listener, which resets pageNum and
        // loads.
        loadService()?.showSuccess()
        goods_recycler.scrollToPosition(0)
        if (autoRefresh) {
            refresh_layout.autoRefresh()
        } else {
            pageNum = 1
            loadGoodsList()
        }
        // Unchecking select-all here also runs its listener while selectAll is true, so the
        // adapter clears every row's check when the list reloads.
        select_all_cb.isChecked = false
    }

    /**
     * 显示上下架确认弹窗
     */
    private fun showShelfConfirm(isShelf: Int?, goodsCode: String?, currentPosition: Int) {
        //上下架状态 1上架 0下架
        if (isShelf == 1) {
            // isShelf 1 asks to take the goods off shelf (0); any other value, null included, asks
            // to put it on shelf (1); a null goods code is sent as an empty string.
            alert {
                titleResource = R.string.tips
                positiveButton(R.string.define) {
                    updateShelf(0, goodsCode ?: "", currentPosition)
                }
                negativeButton(R.string.cancel) {}
            }.show()
        } else {
            alert {
                titleResource = R.string.tips
                positiveButton(R.string.define) {
                    updateShelf(1, goodsCode ?: "", currentPosition)
                }
                negativeButton(R.string.cancel) {}
            }.show()
        }
    }

    /**
     * 上下架商品，goodsCodes 为空时使用已选择的商品
     */
    private fun updateShelf(isShelf: Int, goodsCodes: String = "", position: Int) {
        // A goods code from a row is used as given; an empty code switches to the batch selection,
        // which must be non-empty and is joined with commas. position is -1 for batch calls and is
        // passed through to onGoodsStatusUpdated.
        var codes = goodsCodes
        if (codes.isEmpty()) {
            if (selectedGoodsList.isNullOrEmpty()) {
                val toast = Toast.makeText(this, "请选择商品", Toast.LENGTH_SHORT)
                toast.show()
                return
            }
            var joined = ""
            selectedGoodsList?.forEach { goods ->
                joined += goods?.goodsCode
                joined += ","
            }
            // Each code is followed by a comma and the last one is cut off, so selected codes A
            // and B build "A,B," and leave "A,B".
            codes = joined.substring(0, joined.length - 1)
        }
        val params: MutableMap<String, Any> = mutableMapOf()
        params["goodsCodes"] = codes
        params["isShelf"] = isShelf
        presenter?.updateGoodsShelf(params, isShelf, position)
    }

    /**
     * 显示日期选择器
     */
    private fun showDatePicker(source: TextView) {
        // Shows a year-month-day picker that cannot be dismissed by tapping outside, and writes
        // the picked day into the given text view.
        TimePickerBuilder(this) { date, _ ->
            val selectedDate = Calendar.getInstance()
            selectedDate.time = date
            // Calendar months start at 0, so 1 is added; the parts are not zero-padded, and
            // compareDate later reads this text back.
            source.text =
                selectedDate.get(Calendar.YEAR).toString() + "-" + (selectedDate.get(
                    Calendar.MONTH
                ) + 1) + "-" + selectedDate.get(Calendar.DAY_OF_MONTH)
        }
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
            .show()
    }

    /**
     * 弹出窗口
     */
    @SuppressLint("InflateParams")
    private fun showPopupWindow(anchorView: View) {
        // Builds the batch-operation menu as a focusable popup that closes on outside touch; it is
        // 100 dp wide and shown 60 dp left and 20 px up from the usual drop-down spot below the
        // anchor.
        val popupWindow = FixPopupWindow(this)
        // 设置布局文件
        val contentView: View = LayoutInflater.from(this).inflate(R.layout.popup_goods_home, null, false)
        popupWindow.contentView = contentView
        // 设置外部可点击
        popupWindow.isOutsideTouchable = true
        // 设置可以获取焦点
        popupWindow.isFocusable = true
        // 设置透明背景
        popupWindow.setBackgroundDrawable(ColorDrawable(0x00000000))
        // 设置宽高
        popupWindow.width = dip(100)

        popupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
        //设置阴影
        popupWindow.elevation = dip(10).toFloat()

        //在anchorView下方弹出
        val xOffset: Int = -dip(60)
        val yOffset: Int = -20
        popupWindow.showAsDropDown(
            anchorView,
            xOffset,
            yOffset
        )

        //批量上架
        val shelfTextView = contentView.findViewById<TextView>(R.id.batch_shelf)
        // Shelving, unshelving and deleting go through the service and permission check and show
        // the no-permission tips when it fails; printing only uses the click throttle.
        shelfTextView.clickCheckServiceExpiresAndPermission({
            setOperationMode(0, popupWindow)
        }, onAuthenticationFailed = {
            showNoPermissionTips(this)
        }, title = "上架商品")

        //批量下架
        val obtainedTextView  = contentView.findViewById<TextView>(R.id.batch_obtained)
        obtainedTextView.clickCheckServiceExpiresAndPermission({
            setOperationMode(1, popupWindow)
        }, onAuthenticationFailed = {
            showNoPermissionTips(this)
        }, title = "下架商品")

        //批量删除
        val deleteTextView = contentView.findViewById<TextView>(R.id.batch_delete)
        deleteTextView.clickCheckServiceExpiresAndPermission({
            setOperationMode(2, popupWindow)
        }, onAuthenticationFailed = {
            showNoPermissionTips(this)
        }, title = "删除商品")

        //批量打印
        contentView.findViewById<TextView>(R.id.batch_print).clickWithTrigger {
            setOperationMode(3, popupWindow)
        }
    }

    /**
     *
     * 类型:0上架,1下架,2删除,3打印
     */
    private fun setOperationMode(type: Int, popupWindow: FixPopupWindow) {
        // Sets the bottom button text and the shelf filter, off-shelf goods for batch shelving and
        // on-shelf goods for the other actions, then reloads, stores the mode, shows the bottom
        // bar, closes the popup and switches the adapter to selection mode.
        when (type) {
            0 //上架
            -> {
                define_btn.text = getString(R.string.define_shelf)
                shelfStatus = 0
            }

            1 //下架
            -> {
                define_btn.text = getString(R.string.define_obtained)
                shelfStatus = 1
            }
            2 //删除
            -> {
                define_btn.text = getString(R.string.define_delete)
                shelfStatus = 1
            }
            3 //打印
            -> {
                define_btn.text = getString(R.string.define_print)
                shelfStatus = 1
            }
        }
        reloadGoods()
        operationType = type
        bottom_layout.visibility = View.VISIBLE
        popupWindow.dismiss()
        homeAdapter.selectionMode = true
    }

    /**
     * 获取要打印的商品详情
     */
    private fun fetchPrintTemplate(type: Int) {
        // Collects goods ids for the detail request: only currentGoods for type 0, otherwise each
        // selected goods, with null ids sent as empty strings; the type comes back in
        // onGoodsDetailsLoaded.
        val ids: MutableList<String> = mutableListOf()
        if (type == 0/*单个商品*/) {
            ids.add(currentGoods?.id ?: "")
        } else {
            selectedGoodsList?.forEach { goods ->
                ids.add(goods?.id ?: "")
            }
        }

        presenter?.getGoodsListByIds(ids, type)
    }

    /**
     * 删除商品
     */
    private fun deleteSelectedGoods() {
        // Needs a non-empty selection, builds the codes with a comma after each one, and deletes
        // only after the user confirms; success arrives in onDeleteSuccess.
        if (selectedGoodsList == null || selectedGoodsList!!.isEmpty()) {
            val toast = Toast.makeText(this, "请选择要删除的商品", Toast.LENGTH_SHORT)
            toast.show()
            return
        }
        var ids = ""
        selectedGoodsList?.forEach { goods ->
            ids += goods?.goodsCode
            ids += ","
        }
        alert {
            titleResource = R.string.tips
            positiveButton(R.string.define) {
                presenter?.deleteGoods(ids)
            }
            negativeButton(R.string.cancel) {}
        }.show()

    }

    /**
     * 重置商品列表选中状态
     */
    private fun resetBatchSelection() {
        // Leaves batch mode: hides the bottom bar, unchecks select-all, which also clears the
        // adapter's checks, and turns selection mode off; operationType keeps its last value.
        bottom_layout.visibility = View.GONE
        select_all_cb.isChecked = false
        homeAdapter.selectionMode = false
    }

    override fun onCategoryError(error: String?, code: Int) {
        // Error code 4 selects the no-network page for the category list; any other code shows the
        // generic error page.
        if (code == 4){
            categoryLoadService.showCallback(NoNetCallback::class.java)
        }else{
            categoryLoadService.showCallback(LoadErrorCallback::class.java)
        }
    }

    override fun onCustomCategoryError(error: String?, code: Int) {
        if (code == 4){
            customCategoryLoadService.showCallback(NoNetCallback::class.java)
        }else{
            customCategoryLoadService.showCallback(LoadErrorCallback::class.java)
        }
    }

    override fun onGoodsListError(error: String?, code: Int) {
        // A first-page failure hands the code to the base load service, ends the refresh and puts
        // a pending scan result back into the search box; for later pages pageNum is left as it
        // was, so the next load-more asks for the same page.
        if (pageNum == 1) {
            loadService()?.showWithConvertor(code)
            refresh_layout.finishRefresh()
            if (searchText.isNotEmpty()){
                search_edit.setText(searchText)
                search_edit.setSelection(searchText.length)
            }
        } else {
            refresh_layout.b(false)
        }
    }

    override fun onGoodsListLoaded(data: GoodsInfoBean?) {
        // An empty first page clears the list and shows the empty page; an empty later page marks
        // the end of data. A non-empty page replaces the list on page 1 or appends otherwise, then
        // advances pageNum.
        val records = data?.records
        if (records.isNullOrEmpty()) {
            if (pageNum == 1) {
                loadService()?.showWithConvertor(1)
                homeAdapter.replaceData(mutableListOf(), true)
                refresh_layout.finishRefresh()
            } else {
                refresh_layout.finishLoadMoreWithNoMoreData()
            }
        } else {
            homeAdapter.replaceData(records as MutableList<GoodsBean?>, pageNum == 1)
            pageNum++
            refresh_layout.finishLoadMore()
            refresh_layout.finishRefresh()
        }

        //当数据为一条时，填入扫码结果
        if (records?.size == 1 && searchText.isNotEmpty()){
            // After a scan that finds exactly one goods, the box shows the code that matched it;
            // with any other count it shows the scanned text. Setting the text also updates
            // keyWords through the TextWatcher.
            val code: String = resolveSearchCode(records[0])
            search_edit.setText(code)
            search_edit.setSelection(code.length)
        }else if (searchText.isNotEmpty()){
            search_edit.setText(searchText)
            search_edit.setSelection(searchText.length)
        }
    }

    /**
     * Finds which code the scanned text matched, first on the goods and then on each SKU: an exact
     * barcode or articlenumber returns that value, and text one character longer than a
     * sysPrintCode or sysSkuPrintCode it contains returns the barcode, for example a 5-character
     * print code inside a 6-character scan. With no match the scanned text is returned.
     */
    private fun resolveSearchCode(info: GoodsBean?): String {
        if (searchText == info?.barcode) return info?.barcode?: ""
        if (searchText == info?.articlenumber) return info?.articlenumber ?: ""
        if (searchText.contains(info?.sysPrintCode?: "") && searchText.length - (info?.sysPrintCode?.length ?: 0) == 1) return info?.barcode?: ""
        if (info?.skuList != null){
            for (item in info.skuList!!) {
                if (searchText == item?.barcode) return item?.barcode?: ""
                if (searchText == item?.articlenumber) return item?.articlenumber?: ""
                if (searchText.contains(item?.sysSkuPrintCode?: "") && searchText.length - (item?.sysSkuPrintCode?.length ?: 0) == 1) return item?.barcode?: ""
            }
        }
        return searchText
    }

    override fun onCategoriesLoaded(data: MutableList<CategoryBean>?) {
        // showSuccess runs first so a previous error page is removed; an empty result then
        // replaces it with the no-data page.
        categoryLoadService.showSuccess()
        if (data.isNullOrEmpty()){
            categoryLoadService.showCallback(NoDataCallback::class.java)
        }else{
            fillCategoryLevels(data)
            categoryAdapter.replaceItems(data)
        }
    }

    /**
     * Assigns each category its depth by recursion: categoryLevel rises by one on entering a list
     * and falls by one on leaving it, so top-level items get 0, their children 1 and grandchildren
     * 2, and the counter ends back at -1.
     */
    private fun fillCategoryLevels(data: MutableList<CategoryBean>?) {
        categoryLevel += 1
        data?.forEach { category ->
            category?.level = categoryLevel
            if (!category?.children.isNullOrEmpty()) {
                fillCategoryLevels(category?.children as MutableList<CategoryBean>)
            }
        }
        categoryLevel -= 1
    }
    override fun onCustomCategoriesLoaded(data: MutableList<CategoryBean>?) {
        customCategoryLoadService.showSuccess()
        if (data.isNullOrEmpty()){
            customCategoryLoadService.showCallback(NoDataCallback::class.java)
        }else{
            fillCategoryLevels(data)
            customCategoryAdapter.updateData(data)
        }
    }

    /**
     * A batch delete has no row position, so batch mode ends and the list reloads from page one.
     */
    override fun onDeleteSuccess() {
        val toast = Toast.makeText(this, getString(R.string.goods_delete_success), Toast.LENGTH_SHORT)
        toast.show()
        resetBatchSelection()
        //重置列表
        reloadGoods()
    }

    /**
     * type is the isShelf value sent, 0 for off shelf and 1 for on shelf. For one row (index 0 or
     * more) the row is toggled when all goods are shown and removed otherwise, since it no longer
     * matches the shelf filter; batch updates pass -1 and reload the whole list.
     */
    override fun onGoodsStatusUpdated(type: Int, index: Int) {
        if (type == 0) { //下架
            val toast = Toast.makeText(this, getString(R.string.goods_obtained_success), Toast.LENGTH_SHORT)
            toast.show()
        } else {// 上架
            val toast = Toast.makeText(this, getString(R.string.goods_shelf_success), Toast.LENGTH_SHORT)
            toast.show()
        }
        resetBatchSelection()
        //重置列表
        if (index >= 0) {
            if (shelfStatus == 2) {//全部商品
                homeAdapter.toggleShelf(index)
            } else {
                homeAdapter.removeItem(index)
            }
        } else {
            reloadGoods()
        }
    }

    /**
     * Keeps the template and parses the first template's printConfig JSON into labelTemp. For one
     * goods, an isSpu 1 template fetches its details and any other opens PrintSkuActivity with its
     * goods code; for batch printing the selected goods' details are fetched either way.
     */
    override fun onPrintModelLoaded(data: PrintModelBean?, type: Int) {
        printModel = data
        labelTemp = Gson().fromJson(
            data?.printTemplateList?.firstOrNull()?.printConfig,
            LabelTemp::class.java
        )

        if (type == 0) {
            if (labelTemp?.isSpu == 1) {
                fetchPrintTemplate(0)
            } else {
                startActivity<PrintSkuActivity>("goods_code" to currentGoods?.goodsCode)
            }
        } else {
            if (labelTemp?.isSpu == 1) {
                fetchPrintTemplate(1)
            } else {
                fetchPrintTemplate(1)
            }
        }
    }

    /**
     * Adds up the stock of each SKU of each goods as the count offered by the print setting
     * dialog, for example SKU stocks 3 and 5 on one goods and 2 on another give 10.
     */
    override fun onGoodsDetailsLoaded(data: MutableList<GoodsDetailInfo>?, type: Int) {
        if (data.isNullOrEmpty()) {
            val toast = Toast.makeText(this@GoodsHomeActivity, "打印数据为空", Toast.LENGTH_SHORT)
            toast.show()
            return
        }
        var selectCount = 0
        data.forEach {
            it?.goodsSkuVOList?.forEach { itItem ->
                selectCount += itItem?.stock ?: 0
            }
        }

        // With the chosen quantity and density, isPreview 1 opens the preview screen with all
        // data; otherwise isSpu 1 builds labels with buildSpuLabels and isSpu 0 with
        // buildSkuLabels, renders bitmaps with the first template and prints with its label width
        // and height, 0 when missing. Other isSpu values print nothing.
        showPrintSettingDialog(
            this@GoodsHomeActivity,
            0,
            selectCount
        ) { quantity, selectDensity ->
            if (labelTemp?.isPreview == 1) {
                // The details are copied into an ArrayList so the list can be put into the intent
                // extras.
                val dataList: ArrayList<GoodsDetailInfo?> = ArrayList()
                dataList.addAll(data)
                startActivity<PreviewPrintLabelActivity>(
                    "list" to dataList,
                    "print_template" to printModel,
                    "label" to labelTemp,
                    "quantity" to quantity,
                    "density" to selectDensity
                )

            } else if (labelTemp?.isSpu == 1) {
                val printSpuLabels = buildSpuLabels(
                    data,
                    labelTemp!!,
                    printModel!!,
                    quantity
                )
                val printLabels = createPrintBitmaps(
                    this,
                    printSpuLabels,
                    printModel?.printTemplateList?.get(0)
                )
                startPrint(
                    this,
                    printLabels,
                    density = selectDensity,
                    labelWidth = printModel?.printTemplateList?.get(0)?.labelWide ?: 0,
                    labelHeight = printModel?.printTemplateList?.get(0)?.labelHigh ?: 0
                )
            } else if (labelTemp?.isSpu == 0) {
                val printSkuLabels = buildSkuLabels(
                    data,
                    labelTemp!!,
                    printModel!!,
                    quantity
                )
                val printLabels = createPrintBitmaps(
                    this,
                    printSkuLabels,
                    printModel?.printTemplateList?.get(0)
                )
                startPrint(
                    this,
                    printLabels,
                    density = selectDensity,
                    labelWidth = printModel?.printTemplateList?.get(0)?.labelWide ?: 0,
                    labelHeight = printModel?.printTemplateList?.get(0)?.labelHigh ?: 0
                )
            }
        }
    }

    override fun showMessage(msg: String?) {
        if (msg != null) {
            val toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT)
            toast.show()
        }
    }

    override fun showError(msg: String?) {
        if (msg != null) {
            val toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT)
            toast.show()
        }
    }

    override fun onDeleteError(msg: String?) {
        if (msg != null) {
            val toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT)
            toast.show()
        }
    }

    override fun onPrintModelError(msg: String?) {
        if (msg != null) {
            // Shows a fixed failure message rather than msg, and only when msg is not null.
            val toast = Toast.makeText(this, "打印数据获取失败", Toast.LENGTH_SHORT)
            toast.show()
        }
    }

    override fun onResume() {
        super.onResume()
        // Clears PrintActivityManager and registers this screen each time it resumes; onDestroy
        // unregisters it.
        PrintActivityManager.clear()
        PrintActivityManager.register(this)
    }

    /**
     * 处理活动返回结果
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request 66 is the scanner: the scanned code becomes both keyWords and searchText, a
        // missing code becomes empty for both, and the list reloads.
        if (requestCode == 66 && resultCode == RESULT_OK) { //商品扫码
            val barCode = data?.getStringExtra("scan_code")
            keyWords = barCode ?: ""
            searchText = barCode ?: ""
            reloadGoods()

        } else if (9 == requestCode && resultCode == RESULT_OK) {
            // Request 9 is the supplier picker: the supplier and its id are stored and its name
            // shown, but the list reloads only when the filter is confirmed.
            supplier = data?.getParcelableExtra("supplier")
            supplierId = supplier?.id ?: ""
            supplier_text.text = supplier?.supplierName
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onDestroy() {
        // Disposes the RxBus subscription so a later refresh_goods_list event does not reach this
        // destroyed screen.
        disposable.dispose()
        super.onDestroy()
        PrintActivityManager.unregister(this@GoodsHomeActivity)
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        // A denied camera permission shows a dialog that explains the refusal and can lead to the
        // app settings screen.
        AppSettingsDialog.Builder(this)
            .setTitle(getString(R.string.tips))
            .setPositiveButton(getString(R.string.define))
            .setNegativeButton(getString(R.string.cancel))
            .setRationale(getString(R.string.scanning_camera_permission_refused))
            .build()
            .show()
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        // Opens the scanner with request code 66 whenever a permission request is granted, without
        // checking requestCode.
        startActivityForResult<ScanningActivity>(66)
    }
}
