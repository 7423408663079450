/*
 * Lets the user pick goods from a paged list, enter stock counts for them, and return the counted
 * details to the caller. Each paged request sends either a keyword or scanned code, or the
 * category and date filters from the side drawer. The presenter's callbacks fill the wait list.
 * Tapping a row opens a bottom dialog, and the detail is fetched from the presenter first when
 * that goods is not yet counted. Three collections are kept in step: allGoods holds the loaded
 * rows, selectedDetails holds the counted details passed in and out through the
 * select_inventory_goods extra, and selectedGoods holds the rows shown on the counted tab and
 * removed from the wait tab.
 */
package com.melbebex.android.jxc.stock.stock.ui

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.TabEntity
import com.melbebex.android.jxc.bean.category.Category
import com.melbebex.android.jxc.bean.home.params.PropidsItem
import com.melbebex.android.jxc.bean.stock.InventoryGoodsBeanDetail
import com.melbebex.android.jxc.bean.stock.InventoryGoodsListBean
import com.melbebex.android.jxc.bean.stock.InventoryGoodsListResult
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.android.jxc.common.currentCalendar
import com.melbebex.android.jxc.common.getCurrentMonth
import com.melbebex.android.jxc.common.dateStringEndOfDayOffset
import com.melbebex.android.jxc.common.dateStringAtDayOffset
import com.melbebex.android.jxc.common.lastDayOfMonth
import com.melbebex.android.jxc.common.firstDayOfMonth
import com.melbebex.android.jxc.common.getOssObjectPath
import com.melbebex.android.jxc.common.requestCameraPermission
import com.melbebex.android.jxc.main.ScanningActivity
import com.melbebex.android.jxc.stock.stock.adapter.InventoryDialogAdapter
import com.melbebex.android.jxc.stock.stock.adapter.InventoryGoodsListAdapter
import com.melbebex.android.jxc.stock.stock.adapter.InventorySelectFilterAdapter
import com.melbebex.android.jxc.stock.stock.adapter.NewHomeCategoryListAdapter
import com.melbebex.jxc.library.emptypage.LoadErrorCallback
import com.melbebex.jxc.library.emptypage.NoDataCallback
import com.melbebex.jxc.library.emptypage.NoNetCallback
import com.kingja.loadsir.core.LoadService
import com.kingja.loadsir.core.LoadSir

import app.glide.ImageLoader
import app.inventory.mvp.InventoryGoodsListView
import app.inventory.presenter.InventoryGoodsListPresenter

import base.BaseActivity

import com.google.gson.Gson

import java.text.SimpleDateFormat
import java.util.Locale

import kotlinx.android.synthetic.main.activity_stock_inventory_select.*

import org.jetbrains.anko.startActivityForResult

import util.DensityUtil

import pub.devrel.easypermissions.EasyPermissions
import pub.devrel.easypermissions.AppSettingsDialog
import androidx.core.content.ContextCompat
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

class StockInventorySelectActivity : BaseActivity<InventoryGoodsListPresenter>(), InventoryGoodsListView, EasyPermissions.PermissionCallbacks {
    override fun getLayoutId(): Int = R.layout.activity_stock_inventory_select
    override fun onRetry2() {

    }

    override fun createPresenter() = InventoryGoodsListPresenter(this)

    private lateinit var mCustomCateLoadService: LoadService<Any>
    private lateinit var mCateLoadService: LoadService<Any>
    /**
     * Page size sent with every goods request. A later page that returns no records ends
     * load-more.
     */
    private val pageSize: Int = 15
    /**
     * Page index starting at 1. onRefresh resets it to 1, onLoadMore increments it before
     * requesting, and a failed load-more steps it back. When it equals 1, showGoodsList replaces
     * the list instead of appending.
     */
    private var pageNum: Int = 1
    /**
     * Both dates stay empty unless a date filter is confirmed, and they are sent only when no
     * keyword is set.
     */
    private var startDate: String = ""
    private var endDate: String = ""
    private lateinit var mInventoryAdapter: InventoryGoodsListAdapter
    private lateinit var mWaitInventoryAdapter: InventoryGoodsListAdapter
    private lateinit var mFilterAdapter: InventorySelectFilterAdapter
    private lateinit var mCategoryAdapter: NewHomeCategoryListAdapter
    private lateinit var mCustomCategoryListAdapter: NewHomeCategoryListAdapter
    /**
     * A non-empty keyword makes requestGoodsPage send empty category and date values, so a search
     * overrides the drawer filters.
     */
    private var keywords: String = ""
    /**
     * Set only by a camera scan, together with keywords. showGoodsList uses it to choose the text
     * put back into the search box.
     */
    private var scanCode: String = ""
    /**
     * categoryId comes from the system category list and subCategoryId from the custom one. Both
     * are set when the category drawer is confirmed.
     */
    private var categoryId: String = ""
    private var subCategoryId: String = ""
    /**
     * Counted list rows shown on the second tab. They are matched from allGoods by goodsId and
     * excluded from the wait list.
     */
    private var selectedGoods: MutableList<InventoryGoodsListBean?> = ArrayList()
    /**
     * Every row loaded since the last first-page load, across pages. It is used to find the rows
     * that belong to a counted detail.
     */
    private var allGoods: MutableList<InventoryGoodsListBean?> = ArrayList()
    /**
     * Counted goods details, seeded from the caller's intent and handed back on confirm. It is
     * null if the extra is absent, and then every ?. call on it does nothing.
     */
    private var selectedDetails: ArrayList<InventoryGoodsBeanDetail?>? = null

    override fun initData(savedInstanceState: Bundle?) {
        // Reads the same extra key that define_btn writes back, so reopening the screen with a
        // previous result keeps the earlier counts.
        selectedDetails = intent.getParcelableArrayListExtra("select_inventory_goods")

        // initView must run before autoRefresh because it installs the refresh listener that
        // issues the first page request. initRightMenu builds the category LoadServices before the
        // category requests are sent.
        initView()
        initRightMenu()
        initRightFilter()
        smart_refresh_layout.autoRefresh()

        requestCategories()
        requestCustomCategories()
    }

    private fun initView() {
        // Sets the confirm button state and the count text from the incoming details before any
        // list has loaded.
        updateSummary()

        back_text.clickWithTrigger {
            finish()
        }

        // Locked closed, so the drawer opens only through the two buttons below and not by an edge
        // swipe.
        drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)

        // Both buttons share one end drawer and pick which panel is visible inside it before
        // opening it.
        right_menu_ib.clickWithTrigger {
            layout_filter_menu.visibility = View.GONE
            layout_category_menu.visibility = View.VISIBLE
            drawer_layout.openDrawer(Gravity.END)
        }

        filter_text.clickWithTrigger {
            layout_filter_menu.visibility = View.VISIBLE
            layout_category_menu.visibility = View.GONE
            drawer_layout.openDrawer(Gravity.END)
        }

        scan_ib.clickWithTrigger {
            // Request code 66 is also used by onPermissionsGranted and checked in
            // onActivityResult, where the scan result is read.
            if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
                startActivityForResult<ScanningActivity>(66)
            } else {
                requestCameraPermission(this)
            }
        }

        val aBarItems = ArrayList<CustomTabEntity>()
        aBarItems.add(TabEntity(getString(R.string.wait_inventory), 0, 0))
        aBarItems.add(TabEntity(getString(R.string.has_inventory), 0, 0))
        inventory_tab_layout.setTabData(aBarItems)
        inventory_tab_layout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                // The wait tab shows the paged server list. The counted tab shows only the local
                // selectedGoods, so pull-to-refresh and load-more are turned off there.
                when (position) {
                    0 -> {
                        recycler_view.visibility = View.VISIBLE
                        recycler_view_inventory.visibility = View.GONE
                        inventory_layout_empty.visibility = View.GONE
                        smart_refresh_layout.setEnableRefresh(true)
                        smart_refresh_layout.setEnableLoadMore(true)
                    }

                    1 -> {
                        recycler_view.visibility = View.GONE
                        // Clears any no-data or error page shown by loadService before the counted
                        // list or its empty layout is shown.
                        loadService?.showSuccess()
                        if (selectedGoods.isEmpty()) {
                            recycler_view_inventory.visibility = View.GONE
                            inventory_layout_empty.visibility = View.VISIBLE
                        } else {
                            recycler_view_inventory.visibility = View.VISIBLE
                            inventory_layout_empty.visibility = View.GONE
                        }
                        smart_refresh_layout.setEnableRefresh(false)
                        smart_refresh_layout.setEnableLoadMore(false)
                    }
                }
            }

            override fun onTabReselect(position: Int) {

            }
        })

        et_key_word.setButtonPadding(5f)
        et_key_word.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Only a blank box resets the search, so typing text, or setText with content,
                // does not reload. Clearing the box drops both the keyword and the scan code and
                // reloads with the drawer filters again.
                if (s.toString().trim().isEmpty()) {
                    keywords = ""
                    scanCode = ""
                    resetListAndRefresh()
                }
            }

        })

        // An empty search is refused with the toast and runs nothing. Returns true only for the
        // search action, so other editor actions keep their default handling.
        et_key_word.setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val keyWord = et_key_word.text.toString().trim()
                //判断输入内容是否为空
                if (keyWord.isEmpty()) {
                    Toast.makeText(this, "搜索内容不能为空", Toast.LENGTH_SHORT).apply {
                        show()
                    }
                    return@setOnEditorActionListener true
                }
                keywords = keyWord
                scanCode = ""
                resetListAndRefresh()

                // Hides the keyboard once a search has been submitted.
                val imm: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                if (imm.isActive) {
                    imm.hideSoftInputFromWindow(et_key_word.applicationWindowToken, 0)
                }
            }
            actionId == EditorInfo.IME_ACTION_SEARCH
        }

        recycler_view.layoutManager = LinearLayoutManager(this)
        // A tap on a wait-list row opens the count dialog. A goods that is already counted reuses
        // its stored detail, so earlier entries stay. Otherwise the detail is requested by
        // goodsCode, and showGoodsDetail opens the dialog when it arrives.
        mWaitInventoryAdapter = InventoryGoodsListAdapter(this) {
            if (selectedDetails.isNullOrEmpty()) {
                queryProduct(it?.goodsCode)
            } else {
                val findDetail = findDetailByGoods(it)
                if (findDetail != null)
                    showInventoryDialog(findDetail)
                else queryProduct(it?.goodsCode)
            }
        }
        recycler_view.adapter = mWaitInventoryAdapter

        recycler_view_inventory.layoutManager = LinearLayoutManager(this)
        // The first stored detail with the same goodsId is reopened. If none matches, the tap does
        // nothing.
        mInventoryAdapter = InventoryGoodsListAdapter(this) { it ->
            val filter = selectedDetails?.filter { detail ->
                detail?.goodsId == it?.goodsId
            }
            if (!filter.isNullOrEmpty())
                showInventoryDialog(filter[0])
        }
        recycler_view_inventory.adapter = mInventoryAdapter

        smart_refresh_layout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Incremented before the request. showGoodsListError steps it back on failure, so
                // a failed page 3 returns pageNum to 2 and the next load-more asks for page 3
                // again.
                pageNum++
                requestGoodsPage()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Refresh always restarts at page 1, which makes showGoodsList replace the wait
                // list and clear allGoods.
                pageNum = 1
                requestGoodsPage()
            }
        })

        define_btn.clickWithTrigger {
            // updateSummary also disables the button when nothing is counted, but this check still
            // refuses the empty case with a toast.
            if (selectedDetails.isNullOrEmpty()) {
                Toast.makeText(this, "未盘点任何商品", Toast.LENGTH_SHORT).apply { show() }
            } else {
                // Writes under the same key that initData reads, so the caller can pass this
                // result back in later.
                setResult(Activity.RESULT_OK, Intent().putParcelableArrayListExtra("select_inventory_goods", selectedDetails))
                finish()
            }
        }
    }

    private fun initLoadSir() {
        val loadSir = LoadSir.Builder()
            .addCallback(NoDataCallback())
            .addCallback(NoNetCallback())
            .addCallback(LoadErrorCallback())
            .build()

        // Each category list gets its own LoadService, so the empty or error page of one list does
        // not cover the other.
        mCateLoadService = loadSir.register(category_recycler_view) { v ->
            onCategoryRetry(v)
        }

        mCustomCateLoadService = loadSir.register(custom_category_recycler_view) { v ->
            onCustomCategoryRetry(v)
        }
    }

    /**
     * 加载列表重试
     */
    private fun onCategoryRetry(view: View?) {
        //TODO 重试逻辑
    }

    private fun onCustomCategoryRetry(view: View?) {
        //TODO 重试逻辑
    }

    override fun getLoadSirView(): View = recycler_view

    private fun initRightMenu() {
        // Both lateinit LoadServices are created here, before the category requests in initData,
        // because showCategories, showSubCategories and the error callbacks use them.
        initLoadSir()
        val aBarItems = ArrayList<CustomTabEntity>()
        aBarItems.add(TabEntity(getString(R.string.system_category), 0, 0))
        aBarItems.add(TabEntity(getString(R.string.custom_category), 0, 0))
        tab_layout.setTabData(aBarItems)
        tab_layout.setTabData(aBarItems)
        // Switches between the system and custom category panels. The selection itself stays in
        // each adapter.
        tab_layout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                when (position) {
                    0 -> {
                        category_content_layout.setVisibility(View.VISIBLE)
                        custom_content_layout.setVisibility(View.GONE)
                    }
                    1 -> {
                        category_content_layout.setVisibility(View.GONE)
                        custom_content_layout.setVisibility(View.VISIBLE)
                    }
                }
            }

            override fun onTabReselect(position: Int) {

            }

        })


        // Each adapter's callback clears the other adapter's selection, so choosing in one list
        // drops the choice in the other.
        mCategoryAdapter = NewHomeCategoryListAdapter(this) {
            mCustomCategoryListAdapter.clearSelection()
        }
        category_recycler_view.layoutManager = LinearLayoutManager(this)
        category_recycler_view.adapter = mCategoryAdapter

        mCustomCategoryListAdapter = NewHomeCategoryListAdapter(this) {
            mCategoryAdapter.clearSelection()
        }
        custom_category_recycler_view.layoutManager = LinearLayoutManager(this)
        custom_category_recycler_view.adapter = mCustomCategoryListAdapter

        //分类-重置
        clear_cate_text.clickWithTrigger {
            // Does nothing unless either list has a selection, so repeated taps do not reload.
            // Unlike the date reset, it leaves the drawer open.
            val selected = mCategoryAdapter.findSelected()
            val customSelected = mCustomCategoryListAdapter.findSelected()
            if (selected != null || customSelected != null) {
                mCategoryAdapter.clearSelection()
                mCustomCategoryListAdapter.clearSelection()
                categoryId = ""
                subCategoryId = ""
                resetListAndRefresh()
            }
        }

        //分类-确定
        define_cate_btn.clickWithTrigger {
            // Reads whichever lists currently have a selection, and an unselected list yields an
            // empty id. The reload runs even if nothing changed.
            val categorySelected = mCategoryAdapter.findSelected()
            val categoryCustomSelected = mCustomCategoryListAdapter.findSelected()
            subCategoryId = categoryCustomSelected?.id ?: ""
            categoryId = categorySelected?.id ?: ""

            drawer_layout.closeDrawers()
            resetListAndRefresh()
        }
    }

    private fun initRightFilter() {
        val filterNames = ArrayList<String>().apply {
            add("全部")
            add("今日")
            add("昨日")
            add("本月")
            add("上月")
            add("其他时间")
        }

        // The adapter's callback passes a row position to showDatePicker, and the picked date goes
        // back to the adapter for that same position.
        mFilterAdapter = InventorySelectFilterAdapter(this, filterNames) { position ->
            showDatePicker(position)
        }

        recycler_view_filter.layoutManager = LinearLayoutManager(this)
        recycler_view_filter.adapter = mFilterAdapter

        // 重置状态
        clear_filter_text.clickWithTrigger {
            // No selected row means no date filter is active, so there is nothing to reset or
            // reload.
            if (mFilterAdapter.selectedPosition == -1) return@clickWithTrigger
            mFilterAdapter.clearSelection()
            startDate = ""
            endDate = ""
            drawer_layout.closeDrawers()
            resetListAndRefresh()
        }

        // 完成
        define_filter_btn.clickWithTrigger {
            // Positions follow filterNames. 0 clears the range; 1 and 2 take the start and end of
            // today and yesterday; 3 and 4 take the first and last day of the current and previous
            // month; 5 takes the range stored in the adapter. With no selection (-1) no branch
            // runs, the dates are kept, and the check below returns.
            when (mFilterAdapter.selectedPosition) {
                0 -> {
                    startDate = ""
                    endDate = ""
                }
                1 -> {
                    startDate = dateStringAtDayOffset(0)
                    endDate = dateStringEndOfDayOffset(0)
                }
                2 -> {
                    startDate = dateStringAtDayOffset(-1)
                    endDate = dateStringEndOfDayOffset(-1)
                }
                3 -> {
                    startDate = firstDayOfMonth(currentCalendar(), getCurrentMonth())
                    endDate = lastDayOfMonth(currentCalendar(), getCurrentMonth())
                }
                4 -> {
                    startDate = firstDayOfMonth(currentCalendar(), getCurrentMonth() - 1)
                    endDate = lastDayOfMonth(currentCalendar(), getCurrentMonth() - 1)
                }
                5 -> {
                    startDate = mFilterAdapter.startDate
                    endDate = mFilterAdapter.endDate
                }
            }

            if (mFilterAdapter.selectedPosition == -1) return@clickWithTrigger

            drawer_layout.closeDrawers()
            resetListAndRefresh()
        }
    }

    /**
     * Scrolls the wait list to the top and triggers the refresh listener, which sets pageNum to 1
     * and requests the goods page with the current filters.
     */
    private fun resetListAndRefresh() {
        recycler_view.scrollToPosition(0)
        smart_refresh_layout.autoRefresh()
    }

    private fun showDatePicker(position: Int) {
        // Formats the chosen date as yyyy-MM-dd in the default locale, then stores it in the
        // filter adapter at the tapped position.
        val onTimeSelectListener = OnTimeSelectListener { date, _ ->
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            mFilterAdapter.selectDate(position, simpleDateFormat.format(date))
        }
        val timePickerView = TimePickerBuilder(this, onTimeSelectListener)
            .setType(booleanArrayOf(true, true, true, false, false, false)).apply {
                setTitleSize(16)
                setSubCalSize(15)
                setTitleText("选择日期")
                setTitleColor(ContextCompat.getColor(this@StockInventorySelectActivity, R.color.black_font_333333))
                setCancelColor(ContextCompat.getColor(this@StockInventorySelectActivity, R.color.grey_font_666666))
                setSubmitColor(ContextCompat.getColor(this@StockInventorySelectActivity, R.color.blue_font_448ABF))
                setContentTextSize(16)
                setLineSpacingMultiplier(1.8f)
                setTextColorCenter(ContextCompat.getColor(this@StockInventorySelectActivity, R.color.black_font_333333))
                setOutSideCancelable(false)
                setLabel("年", "月", "日", "", "", "")
            }.build()
        timePickerView.show()
    }

    private fun requestCategories() {
        val map = LinkedHashMap<String, Any>()
        presenter?.loadCategories(map)
    }

    private fun requestCustomCategories() {
        val map = LinkedHashMap<String, Any>()
        presenter?.loadSubCategories(map)
    }

    private fun requestGoodsPage() {
        // Every key is always sent. Keyword searches send empty category and date values, and
        // filter requests send an empty keyword. Example: keyword abc on page 2 sends pageSize 15,
        // pageNum 2, keywords abc and four empty strings.
        val map = LinkedHashMap<String, Any>()
        map["pageSize"] = pageSize
        map["pageNum"] = pageNum
        if (keywords.isNotEmpty()) {
            map["keywords"] = keywords
            map["categoryId"] = ""
            map["subCategoryId"] = ""
            map["startDate"] = ""
            map["endDate"] = ""
        } else {
            map["keywords"] = ""
            map["categoryId"] = categoryId
            map["subCategoryId"] = subCategoryId
            map["startDate"] = startDate
            map["endDate"] = endDate
        }
        presenter?.loadGoodsList(map)
    }

    private fun queryProduct(productId: String?) {
        val map = LinkedHashMap<String, Any?>()
        // The wait-list row's goodsCode is sent as productId. A non-null detail reaching
        // showGoodsDetail opens the dialog.
        map["productId"] = productId

        presenter?.loadGoodsDetail(map)
    }

    @SuppressLint("InflateParams", "SetTextI18n")
    private fun showInventoryDialog(inventoryGoodsBeanDetail: InventoryGoodsBeanDetail?) {
        // A new dialog is inflated on each call, with the detail bound to its views.
        val dialogBottom = Dialog(this, R.style.BottomDialog)
        val from = LayoutInflater.from(this)
        val inflate = from.inflate(R.layout.dialog_inventory_layout, null, false)
        dialogBottom.setContentView(inflate)
        val dialogWindow = dialogBottom.window
        dialogWindow?.run {
            // 紧贴底部，宽度铺满
            decorView.setPadding(0, 0, 0, 0)
            // -1 is full width. The height is two thirds of the screen using integer division, so
            // a 1920 px screen gives 1280 px.
            setLayout(-1, DensityUtil.getScreenHeight(this@StockInventorySelectActivity) * 2 / 3)
            setGravity(Gravity.BOTTOM)
            setWindowAnimations(R.style.BottomDialogAnimStyle)
        }
        dialogBottom.show()

        inflate.findViewById<TextView>(R.id.tv_product_name).text = inventoryGoodsBeanDetail?.goodsName
        inflate.findViewById<TextView>(R.id.tv_article_no).text = getString(R.string.goods_num) + inventoryGoodsBeanDetail?.articleNumber
        val imageUrl = inventoryGoodsBeanDetail?.imageUrl
        // Shows the placeholder when there is no image URL. Otherwise the object path is loaded
        // resized to fit 200 by 200, with the same placeholder used while loading and on error.
        if (imageUrl.isNullOrEmpty()) {
            inflate.findViewById<ImageView>(R.id.goods_pop_image).setImageResource(R.mipmap.no_picture)
        } else {
            ImageLoader.load(
                inflate.findViewById(R.id.goods_pop_image),
                "https://oss.example" + getOssObjectPath(imageUrl) + "?x-oss-process=image/resize,m_lfit,h_200,w_200",
                R.mipmap.no_picture,
                R.mipmap.no_picture
            )
        }

        // Everything below, including the confirm handler, is set up only when the detail has a
        // SKU list. Without one, the dialog shows just the name, number and image.
        inventoryGoodsBeanDetail?.inventoryBillGoodsSkuDetailVO?.run {
            // Only the first SKU's propIds JSON is parsed, and it names the property columns.
            val propId = firstOrNull()?.propIds
            var propidsItems: List<PropidsItem>? = null
            if (propId != null) {
                propidsItems = Gson().fromJson(propId, PropidsListTypeToken().type)
            }

            val propidsSize = propidsItems?.size
            // The property count decides how many of the three header columns stay visible. For
            // any other count, including null, the header stays as inflated.
            when (propidsSize) {
                3 -> {
                    inflate.findViewById<TextView>(R.id.tv_prop_1).text = propidsItems?.get(0)?.propName
                    inflate.findViewById<TextView>(R.id.tv_prop_2).text = propidsItems?.get(1)?.propName
                    inflate.findViewById<TextView>(R.id.tv_prop_3).text = propidsItems?.get(2)?.propName
                }
                2 -> {
                    inflate.findViewById<TextView>(R.id.tv_prop_3).visibility = View.GONE
                    inflate.findViewById<TextView>(R.id.tv_prop_1).text = propidsItems?.get(0)?.propName
                    inflate.findViewById<TextView>(R.id.tv_prop_2).text = propidsItems?.get(1)?.propName
                }
                1 -> {
                    inflate.findViewById<TextView>(R.id.tv_prop_2).visibility = View.GONE
                    inflate.findViewById<TextView>(R.id.tv_prop_3).visibility = View.GONE
                    inflate.findViewById<TextView>(R.id.tv_prop_1).text = propidsItems?.get(0)?.propName
                }
            }

            inflate.findViewById<RecyclerView>(R.id.sku_recycler_view).layoutManager = LinearLayoutManager(this@StockInventorySelectActivity)
            // The adapter receives this SKU list and calls back as counts change, updating the
            // total and the plus and minus difference figures.
            val inventoryDialogAdapter = InventoryDialogAdapter(this@StockInventorySelectActivity, this) { inventoryNum, addNum, abateNum ->
                inflate.findViewById<TextView>(R.id.tv_stock_diff_day).text =
                    inflate.context.getString(R.string.inventory_num_d, inventoryNum)
                inflate.findViewById<TextView>(R.id.tv_stock_abate).text =
                    Math.abs(abateNum).toString() // 减盘点数
                inflate.findViewById<TextView>(R.id.tv_stock_add).text = addNum.toString() // 加盘点数
            }
            // Sets the figures shown before any edit. The negative differences are displayed as
            // their absolute value.
            inflate.findViewById<TextView>(R.id.tv_stock_abate).text =
                Math.abs(inventoryDialogAdapter.sumNegativeDiffs()).toString() // 减盘点数
            inflate.findViewById<TextView>(R.id.tv_stock_add).text = inventoryDialogAdapter.sumNonNegativeDiffs().toString() // 加盘点数

            // Totals the stored SKU counts, treating null as 0. For example, SKUs with 2, 3 and
            // null give 5.
            var sum = 0
            forEach {
                sum += (it?.inventoryNum ?: 0)
            }
            inflate.findViewById<TextView>(R.id.tv_stock_diff_day).text =
                inflate.context.getString(R.string.inventory_num_d, sum)
            inflate.findViewById<RecyclerView>(R.id.sku_recycler_view).adapter = inventoryDialogAdapter

            inflate.findViewById<AppCompatButton>(R.id.pop_define_btn).clickWithTrigger {
                // First branch: the detail is not yet counted. A null selectedDetails also falls
                // into the second branch.
                if (selectedDetails?.contains(inventoryGoodsBeanDetail)?.not() == true) {
                    // The check runs before saving, so a refused confirm stores nothing.
                    if (inventoryDialogAdapter.isNoInventoryEntered()) {
                        Toast.makeText(this@StockInventorySelectActivity, "请输入盘点数", Toast.LENGTH_SHORT).apply { show() }
                        return@clickWithTrigger
                    }
                    inventoryDialogAdapter.saveInventoryNums()
                    selectedDetails?.add(inventoryGoodsBeanDetail)
                    // Rows are matched by goodsId because the list rows and the detail are
                    // separate objects. The matched rows move from the wait list to the counted
                    // list.
                    val allGoodsBeans = allGoods.filter { goods -> goods?.goodsId == inventoryGoodsBeanDetail.goodsId }
                    selectedGoods.addAll(allGoodsBeans)
                    mInventoryAdapter.setData(selectedGoods, true)
                    mInventoryAdapter.updateSelectedNum(inventoryGoodsBeanDetail)
                    mWaitInventoryAdapter.removeExisting(allGoodsBeans.toMutableList())
                    updateSummary()
                } else {
                    // The second branch saves first, then checks. Clearing every count removes the
                    // goods from the selection, resets selectedNum on its rows, and rebuilds the
                    // wait list from allGoods minus the rows still counted.
                    inventoryDialogAdapter.saveInventoryNums()
                    if (inventoryDialogAdapter.isNoInventoryEntered()) {
                        selectedDetails?.remove(inventoryGoodsBeanDetail)
                        val allGoodsBeans = allGoods.filter { goods -> goods?.goodsId == inventoryGoodsBeanDetail.goodsId }
                        allGoodsBeans.forEach {
                            it?.selectedNum = null
                        }
                        selectedGoods.removeAll(allGoodsBeans)
                        mInventoryAdapter.setData(selectedGoods, true)
                        mWaitInventoryAdapter.setData(allGoods, true)
                        mWaitInventoryAdapter.removeExisting(selectedGoods)
                    }
                    // Refreshes the count shown on the counted row. If counts remain, the goods
                    // stays selected.
                    mInventoryAdapter.updateSelectedNum(inventoryGoodsBeanDetail)
                    updateSummary()
                }
                dialogBottom.dismiss()

            }
        }
    }

    /**
     * Enables the confirm button only when something is counted. The count text gets the number of
     * details and the sum of their SKU counts: two details whose SKUs hold 2 and 1, and 4, give 2
     * and 7.
     */
    private fun updateSummary() {
        if (selectedDetails.isNullOrEmpty()) {
            define_btn.setEnabled(false)
            define_btn.setBackgroundResource(R.drawable.shape_grey_rec_radius_99)
        } else {
            define_btn.setEnabled(true)
            define_btn.setBackgroundResource(R.drawable.ripple_blue_radius_99_button)
        }
        var sum = 0
        selectedDetails?.forEach {
            it?.inventoryBillGoodsSkuDetailVO?.forEach { sku ->
                sum += sku?.inventoryNum ?: 0
            }
        }
        tv_inventory_count.text = getString(R.string.inventory_spu_sku_num, selectedDetails?.size ?: 0, sum)
    }

    /**
     * Shows success first so that an earlier no-data or error page is replaced. A null or empty
     * list then shows NoDataCallback; otherwise null entries are dropped and
     * mCustomCategoryListAdapter's data is replaced.
     */
    override fun showCategories(categoryBeans: MutableList<Category?>?) {
        mCustomCateLoadService.showSuccess()
        when {
            categoryBeans.isNullOrEmpty() -> {
                mCustomCateLoadService.showCallback(NoDataCallback::class.java)
            }
            else -> {
                mCustomCategoryListAdapter.updateData(categoryBeans.filterNotNull().toMutableList(), true)
            }
        }
    }

    /**
     * Same handling as showCategories, applied to mCategoryAdapter and mCateLoadService.
     */
    override fun showSubCategories(categoryBeans: MutableList<Category?>?) {
        mCateLoadService.showSuccess()
        when {
            categoryBeans.isNullOrEmpty() -> {
                mCateLoadService.showCallback(NoDataCallback::class.java)
            }
            else -> {
                mCategoryAdapter.updateData(categoryBeans.filterNotNull().toMutableList(), true)
            }
        }
    }

    override fun showCategoryError(msg: String?, code: Int) {
        // Code 4 selects NoNetCallback, and every other code shows LoadErrorCallback.
        if (code == 4) {
            // 无网络
            mCustomCateLoadService.showCallback(NoNetCallback::class.java)
        } else {
            // 其他错误
            mCustomCateLoadService.showCallback(LoadErrorCallback::class.java)
        }
    }

    override fun showSubCategoryError(msg: String?, code: Int) {
        // Same code mapping as showCategoryError, applied to mCateLoadService.
        if (code == 4) {
            // 无网络
            mCateLoadService.showCallback(NoNetCallback::class.java)
        } else {
            // 其他错误
            mCateLoadService.showCallback(LoadErrorCallback::class.java)
        }
    }

    override fun showGoodsList(page: InventoryGoodsListResult?) {
        val records = page?.records
        loadService?.showSuccess()
        if (records.isNullOrEmpty()) {
            // An empty first page shows the converted empty page. An empty later page means the
            // list has ended, so load-more closes with no more data.
            if (pageNum == 1) {
                smart_refresh_layout.finishRefresh()
                loadService?.showWithConvertor(0)
            } else {
                smart_refresh_layout.finishLoadMoreWithNoMoreData()
            }
        } else {
            // The first page replaces the wait list and restarts allGoods, and later pages append
            // to both.
            mWaitInventoryAdapter.setData(records.toMutableList(), pageNum == 1)
            if (pageNum == 1) allGoods.clear()
            allGoods.addAll(records)
            // Rows of already counted goods found in the loaded pages are added to selectedGoods
            // once per goodsId. They are then removed from the wait list, and the counted list and
            // its per-row counts are rebuilt.
            selectedDetails?.forEach { detail ->
                val list = allGoods.filter {
                    detail?.goodsId == it?.goodsId
                }
                if (list.isNullOrEmpty().not()) {
                    val existing = selectedGoods.filter { bean ->
                        bean?.goodsId == list[0]?.goodsId
                    }
                    if (existing.isEmpty()) selectedGoods.addAll(list)
                }
            }
            mWaitInventoryAdapter.removeExisting(selectedGoods)
            mInventoryAdapter.setData(selectedGoods, true)
            selectedDetails?.forEach { selectedDetail ->
                mInventoryAdapter.updateSelectedNum(selectedDetail)
            }
            smart_refresh_layout.finishLoadMore()
            smart_refresh_layout.finishRefresh()
        }
        // After a scan that matches exactly one record, the search box shows the field the scan
        // matched; otherwise it shows the raw scan code. Setting non-empty text does not trigger
        // the text watcher's reset.
        if (scanCode.length > 0 && records?.size == 1) {
            val id = resolveSearchText(records[0])
            et_key_word.setText(id)
            et_key_word.setSelection(id.length)
        } else {
            if (scanCode.length > 0) {
                et_key_word.setText(scanCode)
                et_key_word.setSelection(scanCode.length)
            }
        }
    }

    /**
     * 根据扫码内容确定搜索框展示的文字
     */
    private fun resolveSearchText(goodsData: InventoryGoodsListBean?): String {
        // 扫码内容为条形码，直接展示
        if (scanCode == goodsData?.barcode) return goodsData?.barcode ?: ""
        // 扫码内容为货号，直接展示
        if (scanCode == goodsData?.articleNumber) return goodsData?.articleNumber ?: ""
        // 扫码内容为打印码多一位字符时，展示商品条形码
        return if (scanCode.contains(goodsData?.sysPrintCode ?: "") && scanCode.length - (goodsData?.sysPrintCode?.length
                ?: 0) == 1
        ) {
            // Reached when the scan contains sysPrintCode and is exactly one character longer, for
            // example code ABC123 scanned as ABC1234. Any other mismatch shows articleNumber.
            goodsData?.barcode ?: ""
        } else {
            goodsData?.articleNumber ?: ""
        }
    }

    /**
     * A null detail is ignored, so no dialog opens.
     */
    override fun showGoodsDetail(inventoryGoodsBeanDetail: InventoryGoodsBeanDetail?) {
        inventoryGoodsBeanDetail?.let {
            showInventoryDialog(inventoryGoodsBeanDetail)
        }
    }

    override fun showGoodsListError(msg: String?, code: Int) {
        loadService?.showSuccess()
        // A failure on page 1 shows the error page that code maps to.
        if (pageNum == 1) {
            loadService?.showWithConvertor(code)
            smart_refresh_layout.finishRefresh()
        } else {
            // A failed load-more keeps the rows already loaded and steps back, so the next
            // load-more retries the same page.
            pageNum--
            smart_refresh_layout.finishLoadMore(false)
        }
        // The scan code goes back into the search box even when the request failed.
        if (scanCode.length > 0) {
            et_key_word.setText(scanCode)
            et_key_word.setSelection(scanCode.length)
        }
    }

    override fun showGoodsError(errorMessage: String?) {
        // A null message shows nothing.
        if (errorMessage != null) {
            Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).apply {
                show()
            }
        }
    }

    /**
     * Returns the first detail with the same goodsId, or null when the list is null or has no
     * match. The return inside forEach exits the whole function because forEach is inline.
     */
    private fun findDetailByGoods(it: InventoryGoodsListBean?): InventoryGoodsBeanDetail? {
        selectedDetails?.forEach { detail ->
            if (detail?.goodsId == it?.goodsId) {
                return detail
            }
        }
        return null
    }

    /**
     * 扫码回调结果,返回扫码结果信息
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only code 66 with RESULT_OK is handled, and a missing scan_code extra does nothing. The
        // scan becomes keywords, so the drawer filters are ignored, and also scanCode, which
        // showGoodsList uses for the search box text.
        if (requestCode == 66 && resultCode == Activity.RESULT_OK) {
            val scanData = data?.getStringExtra("scan_code")
            scanData?.run {
                keywords = this
                scanCode = this
                resetListAndRefresh()
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards the results to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        // Continues the scan that was waiting for camera permission, using the same request code
        // 66 that onActivityResult checks.
        startActivityForResult<ScanningActivity>(66)
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        // On each denial, shows a dialog that points the user to the app settings, with the camera
        // refusal text as the rationale.
        AppSettingsDialog.Builder(this)
            .setTitle(getString(R.string.tips))
            .setPositiveButton(getString(R.string.define))
            .setNegativeButton(getString(R.string.cancel))
            .setRationale(getString(R.string.scanning_camera_permission_refused))
            .build().show()
    }
}
