/*
 * Runs the goods home screen: a paged, sortable goods list with keyword and scan search, a
 * right-hand drawer that holds either the attribute filter or the system and custom category
 * pickers, and batch shelving, deletion and label printing. Every search, sort, filter and
 * category choice is kept in fields and ends in reloadGoods, which starts a refresh; onRefresh
 * resets pageNum to 1 and loadGoodsList turns those fields into request parameters for the
 * presenter. The presenter answers through the GoodsEditView callbacks, and showGoodsInfo replaces
 * or appends rows and advances pageNum. Printing runs as a chain: queryPrintModel, showPrintLabel,
 * printSelectedGoods, showGoodsPage, the quantity dialog, then printLabels.
 */
package com.melbebex.android.jxc.home.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.ActionMenuView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import base.BaseActivity
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.TabEntity
import com.melbebex.android.jxc.bean.home.GoodsDetailInfo
import com.melbebex.android.jxc.bean.home.goods.CategoryBean
import com.melbebex.android.jxc.bean.home.goods.GoodsBean
import com.melbebex.android.jxc.bean.home.goods.GoodsInfoBean
import com.melbebex.android.jxc.bean.print.LabelTemp
import com.melbebex.android.jxc.bean.print.PrintModelBean
import com.melbebex.android.jxc.bean.supplier.Supplier
import com.melbebex.android.jxc.common.click
import com.melbebex.android.jxc.common.clickCheckServiceExpiresAndPermission
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.android.jxc.common.isNotLaterThan
import com.melbebex.android.jxc.common.requestCameraPermission
import com.melbebex.android.jxc.common.showConnectPrinterDialog
import com.melbebex.android.jxc.common.showNoPermissionTips
import com.melbebex.android.jxc.common.showPrintQuantityDialog
import com.melbebex.android.jxc.common.printer.JCPrinterManager
import com.melbebex.android.jxc.common.printer.PrinterCallbackHolder
import com.melbebex.android.jxc.common.printer.buildGoodsLabels
import com.melbebex.android.jxc.common.printer.buildSkuLabels
import com.melbebex.android.jxc.common.printer.commonPrintLabel
import com.melbebex.android.jxc.common.printer.createLabelViews
import com.melbebex.android.jxc.home.adapter.GoodsHomeAdapter
import com.melbebex.android.jxc.home.adapter.HomeCategoryListAdapter
import com.melbebex.android.jxc.home.adapter.HomeCustomCategoryListAdapter
import com.melbebex.android.jxc.main.ScanningActivity
import com.melbebex.android.jxc.stock.purchase.ui.PurchaseActivity
import com.melbebex.android.jxc.supplier.ui.SupplierListActivity
import com.melbebex.jxc.library.emptypage.LoadErrorCallback
import com.melbebex.jxc.library.emptypage.NoDataCallback
import com.melbebex.jxc.library.emptypage.NoNetCallback
import com.melbebex.jxc.library.view.FixPopupWindow
import com.melbebex.jxc.library.view.GoodsSortView
import com.google.gson.Gson
import com.kingja.loadsir.core.LoadService
import com.kingja.loadsir.core.LoadSir
import compat.ColorCompat
import app.goods.mvp.GoodsEditView
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_goods_home.*
import kotlinx.android.synthetic.main.popup_goods_home.view.*
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import org.jetbrains.anko.alert
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast
import permission.PermissionDialog
import permission.PermissionUtils
import app.goods.presenter.GoodsCategoryPresenter
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.melbebex.jxc.library.rxbus.RxBus
import io.reactivex.android.schedulers.AndroidSchedulers
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import java.text.SimpleDateFormat
import java.util.LinkedHashMap
import java.util.Locale

/**
 * 商品Home页
 */
class GoodsHomeActivity : BaseActivity<GoodsCategoryPresenter>(), GoodsEditView, PermissionUtils.PermissionCallbacks {
    /**
     * Bus subscription made in subscribeRefreshEvent during initData. It must be assigned before
     * onDestroy disposes it.
     */
    lateinit var mDisposable: Disposable
    private lateinit var mHomeAdapter: GoodsHomeAdapter
    private lateinit var mCategoryAdapter: HomeCategoryListAdapter
    private lateinit var mCustomCategoryAdapter: HomeCustomCategoryListAdapter
    /**
     * Empty and error page holders for the two category lists. initLoadService creates them before
     * any category result can arrive.
     */
    private lateinit var mCateLoadService: LoadService<*>
    private lateinit var mCustomCateLoadService: LoadService<*>


    private var supplier: Supplier? = null
    private var selectedGoods: GoodsBean? = null
    /**
     * Goods currently checked in selection mode, as reported by the adapter's selection callback.
     * Batch shelving, deletion and printing all read it.
     */
    private var selectedList: List<GoodsBean?>? = null
    /**
     * Parsed label template and the print model it came from. Both are set in showPrintLabel and
     * read later by printLabels.
     */
    private var labelTemp: LabelTemp? = null
    private var printModel: PrintModelBean? = null
    /**
     * Next page to request. onRefresh resets it to 1, and showGoodsInfo advances it only when a
     * page comes back with records.
     */
    private var pageNum = 1
    private val pageSize = 15
    /**
     * Sort column and direction sent with each list request. The sort view's index 0 maps to field
     * 1, and type 2 means descending while 1 means ascending.
     */
    private var orderByField = 1
    private var orderByType = 2
    private var keyWords = ""
    private var startDate = ""
    private var endDate = ""
    /**
     * Shelf filter: 1 and 0 are sent as isShelf, and 2 (both boxes ticked) leaves isShelf out so
     * both states are listed. Batch modes overwrite it so the list shows only goods the operation
     * applies to.
     */
    private var shelfStatus = 1
    /**
     * Stock bounds kept as the text typed in the filter. Empty means no bound.
     */
    private var lowerStock = ""
    private var upperStock = ""
    private var goodsCatCode = ""
    /**
     * Last scan result, kept separately from keyWords so the search box can be refilled with the
     * matched code. Clearing the search text empties it.
     */
    private var scanCode = ""
    private var categoryCode = ""
    private var supplierId = ""
    /**
     * Batch operation picked in the popup (0 on shelf, 1 off shelf, 2 delete, 3 print). -1 means
     * none has been picked, and define_btn does nothing in that case.
     */
    private var operateType = -1
    /**
     * Set to false while the code itself ticks the select-all box, so the box's listener does not
     * push a select-all back into the adapter.
     */
    private var checkListening = true
    /**
     * Depth counter shared by the recursive assignCategoryLevel calls. It starts at -1 so the top
     * level is numbered 0.
     */
    private var categoryLevel = -1

    override fun showGoodsShelfError(msg: String?) {
        msg?.let { toast(it) }
    }

    override fun showDeleteGoodsError(msg: String?) {
        msg?.let { toast(it) }
    }

    /**
     * Error for the custom category list. Code 4 shows the no-network page and every other code
     * shows the generic load-error page.
     */
    override fun showCategoryOptionsError(msg: String?, code: Int) {
        when (code) {
            4 ->
                mCustomCateLoadService.showCallback(NoNetCallback::class.java)
            else -> {
                mCustomCateLoadService.showCallback(LoadErrorCallback::class.java)
            }
        }
    }

    override fun showGoodsPageError(msg: String?) {
        msg?.let { toast("") }
    }

    override fun showPrintModelError(msg: String?) {
        msg?.let { toast(it) }
    }

    override fun showCategoryOptions(categoryList: MutableList<CategoryBean>?) {
        // Clears any earlier error page first, so a later success or an empty result replaces it.
        mCustomCateLoadService.showSuccess()
        if (categoryList.isNullOrEmpty()) {
            mCustomCateLoadService.showCallback(NoDataCallback::class.java)
        } else {
            // Levels are stamped on the whole tree before the adapter receives it, so the adapter
            // can indent rows by depth.
            assignCategoryLevel(categoryList)
            mCustomCategoryAdapter.updateData(categoryList)
        }
    }

    /**
     * Same code-to-page mapping as showCategoryOptionsError, but for the system category list.
     */
    override fun showCategoryListError(msg: String?, code: Int) {
        when (code) {
            4 ->
                mCateLoadService.showCallback(NoNetCallback::class.java)
            else -> {
                mCateLoadService.showCallback(LoadErrorCallback::class.java)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_goods_home
    }

    /**
     * Order matters here. initRightCategoryMenu creates the load services that the category
     * callbacks started by loadFilterOptions rely on. initRecyclerView creates mHomeAdapter, which
     * the listeners wired in initViewEvent use. subscribeRefreshEvent assigns mDisposable.
     */
    override fun initData(savedInstanceState: Bundle?) {
        initRightFilter()
        initRightCategoryMenu()
        initRecyclerView()
        initViewEvent()
        loadFilterOptions()
        subscribeRefreshEvent()
    }

    private fun initLoadService() {
        val loadSir = LoadSir.Builder()
                .addCallback(NoDataCallback())
                .addCallback(NoNetCallback())
                .addCallback(LoadErrorCallback())
                .build()
        // The retry lambdas are empty, so tapping an error page here does not request the
        // categories again.
        mCateLoadService = loadSir.register(category_recycler) {
        }
        mCustomCateLoadService = loadSir.register(custom_category_recycler) {
        }
    }

    override fun initTitleBar() {
        super.initTitleBar()
        val rightMenuView = toolbar?.findViewById<ActionMenuView>(R.id.right_menu_view)
        menuInflater.inflate(R.menu.menu_tool_bar_right_image_2, rightMenuView?.menu)
        val rightView1 = rightMenuView?.findViewById<ImageView>(R.id.right_image_view1)
        val rightView2 = rightMenuView?.findViewById<ImageView>(R.id.right_image_view2)
        rightView1?.setImageResource(R.mipmap.title_add)
        rightView2?.setImageResource(R.mipmap.title_more)
        // The add button opens the add screen only after the service and permission check passes.
        // Otherwise it shows the no-permission tip.
        rightView1?.clickCheckServiceExpiresAndPermission(
                {
                    startActivity<AddGoodsActivity>()
                },
                permission = {
                    showNoPermissionTips(this@GoodsHomeActivity)
                },
                permissionString = "")

        // The more button opens the batch operation popup anchored to itself.
        rightView2?.setOnClickListener {
            showPopupWindow(it)
        }
    }

    override fun showPrintLabel(printModel: PrintModelBean?, printType: Int) {
        this.printModel = printModel
        // Only the first template in the model is used. Its printConfig JSON becomes the LabelTemp
        // that decides between SPU and SKU labels and whether to preview.
        labelTemp = Gson().fromJson(printModel?.printTemplateList?.firstOrNull()?.printConfig, LabelTemp::class.java)
        // printType 0 is a single goods item printed from its row, and anything else is a batch
        // print. For a single item, an SPU template loads that goods directly, while other
        // templates open PrintSkuActivity so SKUs can be chosen there. A batch always loads the
        // whole selected list, whatever isSpu is.
        if (printType == 0) {
            if (labelTemp?.isSpu == 1) {
                printSelectedGoods(0)
            } else {
                startActivity<PrintSkuActivity>("goods_code" to selectedGoods?.goodsCode)
            }
        } else {
            if (labelTemp?.isSpu == 1) {
                printSelectedGoods(1)
            } else {
                printSelectedGoods(1)
            }
        }
    }

    override fun createPresenter(): GoodsCategoryPresenter {
        return GoodsCategoryPresenter(this)
    }

    /**
     * isShelf is the new state that was requested: 0 means taken off the shelf and 1 means put on
     * it.
     */
    override fun showGoodsShelfDone(isShelf: Int, position: Int) {
        if (isShelf == 0) {
            toast(getString(R.string.goods_obtained_success))
        } else {
            toast(getString(R.string.goods_shelf_success))
        }
        hideBatchBar()
        // A position of 0 or more comes from a single row's button. If the list shows both shelf
        // states (shelfStatus 2), the row stays and only its state flips. Otherwise the row no
        // longer matches the filter and is removed. A batch passes -1, which reloads the whole
        // list.
        if (position >= 0) {
            if (shelfStatus == 2) {
                mHomeAdapter.toggleShelf(position)
            } else {
                mHomeAdapter.removeItem(position)
            }
        } else {
            reloadGoods()
        }
    }


    override fun showGoodsInfo(goodsInfo: GoodsInfoBean?) {
        val records = goodsInfo?.records
        // An empty first page shows the empty page (converter code 1) and clears the rows. An
        // empty later page means the end of the list, so load-more is closed for good.
        if (records.isNullOrEmpty()) {
            if (pageNum == 1) {
                loadService?.showWithConvertor(1)
                mHomeAdapter.updateGoods(mutableListOf(), true)
                refresh_layout.finishRefresh()
            } else {
                refresh_layout.finishLoadMoreWithNoMoreData()
            }
        } else {
            // The first page replaces the rows and later pages append. For example, a refresh
            // loads 15 rows and sets pageNum to 2, so the next load-more asks for page 2.
            mHomeAdapter.updateGoods(records as MutableList<GoodsBean?>, pageNum == 1)
            pageNum++
            refresh_layout.finishLoadMore()
            refresh_layout.finishRefresh()
        }
        // After a scan with exactly one hit, the search box is refilled with the barcode or
        // article number that matched. Otherwise the raw scan code is shown. setText fires the
        // TextWatcher, which copies that text into keyWords; the text is not empty, so it does not
        // reload the list again.
        if (records?.size == 1 && scanCode.isNotEmpty()) {
            val barcode = findMatchingBarcode(records[0])
            search_edit_text.setText(barcode)
            search_edit_text.setSelection(barcode.length)
        } else if (scanCode.isNotEmpty()) {
            search_edit_text.setText(scanCode)
            search_edit_text.setSelection(scanCode.length)
        }
    }

    override fun showGoodsInfoError(msg: String?, code: Int) {
        // Only a first-page failure replaces the list with an error page keyed by code. A failed
        // load-more is closed as unsuccessful, and pageNum stays the same so the next attempt asks
        // for that page again.
        if (pageNum == 1) {
            loadService?.showWithConvertor(code)
            refresh_layout.finishRefresh()
            if (scanCode.isNotEmpty()) {
                search_edit_text.setText(scanCode)
                search_edit_text.setSelection(scanCode.length)
            }
        } else {
            refresh_layout.finishLoadMore(false)
        }
    }

    override fun showGoodsDeleted() {
        toast(getString(R.string.goods_delete_success))
        hideBatchBar()
        reloadGoods()
    }

    override fun showCategoryList(categoryList: MutableList<CategoryBean>?) {
        mCateLoadService.showSuccess()
        if (categoryList.isNullOrEmpty()) {
            mCateLoadService.showCallback(NoDataCallback::class.java)
        } else {
            assignCategoryLevel(categoryList)
            mCategoryAdapter.replaceData(categoryList)
        }
    }

    override fun getLoadSirView(): View {
        return refresh_layout
    }

    /**
     * The adapter takes three callbacks: row button clicks (edit, print, shelf toggle, purchase),
     * a row click that opens the detail screen, and selection changes that report the checked list
     * and whether all rows are checked.
     */
    @SuppressLint("")
    private fun initRecyclerView() {
        val layoutManager = LinearLayoutManager(this@GoodsHomeActivity)
        goods_recycler.layoutManager = layoutManager
        mHomeAdapter = GoodsHomeAdapter(this@GoodsHomeActivity,
                { viewId, data, position ->
                    run {
                        when (viewId) {
                            R.id.edit_text_view -> {
                                startActivity<EditGoodsActivity>("goods_code" to data?.goodsCode)
                            }
                            R.id.print_text_view -> {
                                // The row is remembered before the printer check, so
                                // showPrintLabel can find it once the template arrives.
                                selectedGoods = data
                                if (!JCPrinterManager.isConnected()) {
                                    showConnectPrinterDialog(this@GoodsHomeActivity)
                                    // Returns from the adapter lambda only, so no template is
                                    // requested while no printer is connected.
                                    return@GoodsHomeAdapter
                                }
                                queryPrintModel(0)
                            }
                            R.id.shelf_text_view -> {
                                shelfObtained(data?.isShelf, data?.goodsCode, position)
                            }
                            R.id.purchase_text_view -> {
                                startActivity<PurchaseActivity>("goods_code" to data?.goodsCode)
                            }
                        }
                    }
                }, { _, data ->
            run {
                startActivity<GoodsDetailActivity>("goods_code" to data?.goodsCode)
            }
        }) { list, allChecked ->
            selectedList = list
            selected_count_text.text = "${list.size}"
            // Turns the guard off around the programmatic tick and back on after it, so mirroring
            // the adapter's state does not call selectAll again.
            checkListening = !checkListening
            select_all_check_box.isChecked = allChecked
            checkListening = !checkListening
        }
        goods_recycler.adapter = mHomeAdapter
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request 66 is the scanner started from the scan button or after the camera permission is
        // granted. The code becomes both the keyword and scanCode, and the list reloads.
        if (requestCode == 66 && resultCode == Activity.RESULT_OK) {
            val code = data?.getStringExtra("scan_code")
            keyWords = code ?: ""
            scanCode = code ?: ""
            reloadGoods()
        } else if (9 == requestCode && resultCode == Activity.RESULT_OK) {
            supplier = data?.getParcelableExtra("supplier")
            supplierId = supplier?.id ?: ""
            supplier_text.text = supplier?.supplierName
        }
    }

    override fun onDestroy() {
        // Ends the bus subscription and releases the printer callback binding made in onResume.
        mDisposable.dispose()
        super.onDestroy()
        PrinterCallbackHolder.release(this)
    }

    override fun onResume() {
        super.onResume()
        // Binds again on every resume, so printer callbacks reach this screen while it is in
        // front.
        PrinterCallbackHolder.getInstance().bind(this)
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the result to PermissionUtils, which reports back through onPermissionGranted or
        // onPermissionDenied.
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    ///////////////////////////////////////////////////////////////////////////
    // 权限
    ///////////////////////////////////////////////////////////////////////////
    override fun onPermissionGranted(requestCode: Int, perms: MutableList<String>) {
        // Opens the same scanner with request 66 as the scan button does, so onActivityResult
        // handles both paths alike.
        startActivityForResult<ScanningActivity>(66)
    }

    override fun onPermissionDenied(requestCode: Int, perms: MutableList<String>) {
        // Shows only an explanation dialog, and no scan is started.
        PermissionDialog.PermissionDialogBuilder(this)
                .setTitle(getString(R.string.tips))
                .setPositiveButton(getString(R.string.define))
                .setNegativeButton(getString(R.string.cancel))
                .setRationale(getString(R.string.scanning_camera_permission_refused)).build().show()
    }

    override fun onRetry2() {
    }

    ///////////////////////////////////////////////////////////////////////////
    // 初始化
    ///////////////////////////////////////////////////////////////////////////
    private fun initViewEvent() {
        // Wires the search, scan, sort, drawer, batch and pull-to-refresh controls. Every path
        // that changes the list ends in reloadGoods or loadGoodsList.
        val titleView = getTitleView()
        titleView?.text = getString(R.string.all_goods)
        // With swiping locked, the drawer opens only through the two buttons. Each button shows
        // one of its two panels and hides the other.
        drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)  //禁止滑动
        filter_text.clickWithTrigger {  //全部筛选
            filter_layout.visibility = View.VISIBLE
            category_menu_layout.visibility = View.GONE
            drawer_layout.openDrawer(GravityCompat.END)
        }
        menu_image_btn.clickWithTrigger {  //分类筛选
            filter_layout.visibility = View.GONE
            category_menu_layout.visibility = View.VISIBLE
            drawer_layout.openDrawer(GravityCompat.END)
        }
        sort_view.setStatusChangeListener(object : GoodsSortView.StatusChangeListener {
            override fun setStatus(index: Int, isDescending: Boolean) {
                // For example, tapping the second sort column in descending order gives
                // orderByField 2 and orderByType 2.
                orderByField = index + 1
                orderByType = if (isDescending) 2 else 1
                reloadGoods()
            }
        })
        // Selects the first sort column at start-up.
        sort_view.setChecked(0)
        // Only changes made by the user reach the adapter. Programmatic ticks made while
        // checkListening is false are ignored.
        select_all_check_box.setOnCheckedChangeListener { _, isChecked ->
            if (checkListening) {
                mHomeAdapter.selectAll(isChecked)
            }
        }
        define_btn.clickWithTrigger {   // 批量操作
            // Operation 0 lists off-shelf goods and puts the selected ones on the shelf (isShelf
            // 1). Operation 1 does the reverse. Both pass an empty goodsCode and position -1,
            // which marks a batch request.
            when (operateType) {
                0 -> requestShelf(1, "", -1)
                1 -> requestShelf(0, "", -1)
                2 -> deleteGoods()
                3 -> if (!JCPrinterManager.isConnected()) {
                    showConnectPrinterDialog(this)
                } else {
                    queryPrintModel(1) // 1 批打印
                }
            }
        }
        cancel_text.click {
            // Batch modes overwrite shelfStatus, so cancelling returns it to on-shelf only.
            shelfStatus = 1
            hideBatchBar()
        }
        refresh_layout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // A refresh always starts at page 1. Load-more uses whatever pageNum the last
                // successful page left behind.
                pageNum = 1
                loadGoodsList()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                loadGoodsList()
            }
        })
        search_edit_text.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                keyWords = search_edit_text.text.toString().trim()
                // A search with empty text is consumed without reloading. Clearing the text is
                // handled by the TextWatcher instead.
                if (keyWords.isEmpty()) {
                    return@setOnEditorActionListener true
                }
                reloadGoods()
                val imm: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                if (imm.isActive) {
                    imm.hideSoftInputFromWindow(search_edit_text.applicationWindowToken, 0)
                }
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }
        search_edit_text.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Typing only updates keyWords, and the list waits for the search action. Emptying
                // the box also forgets the scan and reloads the full list.
                keyWords = s.toString().trim()
                if (keyWords.isEmpty()) {
                    scanCode = ""
                    reloadGoods()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        scan_image_btn.clickWithTrigger {   //扫描
            // Without camera permission the request is made first, and onPermissionGranted opens
            // the scanner afterwards.
            if (PermissionUtils.hasPermission(this, "android.permission.CAMERA")) {
                startActivityForResult<ScanningActivity>(66)
            } else {
                requestCameraPermission(this)
            }
        }
    }

    /**
     * The date and supplier choices only update the drawer views (and supplierId). The date and
     * stock values are read and checked when the filter is confirmed in applyFilter.
     */
    private fun initRightFilter() {
        start_date_text.clickWithTrigger {  //开始日期
            showDatePicker(start_date_text)
        }
        end_date_text.clickWithTrigger {  //结束日期
            showDatePicker(end_date_text)
        }
        clear_filter_text.clickWithTrigger {  //重置筛选
            clearFilter()
        }
        define_filter_btn.clickWithTrigger {  //确定筛选
            applyFilter()
        }
        supplier_text.clickWithTrigger {   //供应商
            startActivityForResult<SupplierListActivity>(9,
                    "from" to "select"
            )
        }
    }

    /**
     * Sets up the two category lists and their load services, the tabs that switch between them,
     * and the reset and confirm buttons. A system category and a custom category can both apply at
     * once.
     */
    private fun initRightCategoryMenu() {
        initLoadService()
        category_search_edit.setButtonPadding(5f)
        custom_category_search_edit.setButtonPadding(5f)
        category_recycler.layoutManager = LinearLayoutManager(this)
        mCategoryAdapter = HomeCategoryListAdapter(this)
        category_recycler.adapter = mCategoryAdapter

        custom_category_recycler.layoutManager = LinearLayoutManager(this)
        mCustomCategoryAdapter = HomeCustomCategoryListAdapter(this)
        custom_category_recycler.adapter = mCustomCategoryAdapter

        val tabArray = arrayListOf<CustomTabEntity>().apply {
            add(TabEntity(getString(R.string.system_category), 0, 0))
            add(TabEntity(getString(R.string.custom_category), 0, 0))
        }
        category_tab_layout.setTabData(tabArray)
        category_tab_layout.setOnTabSelectListener(object : OnTabSelectListener {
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
        // Reset clears both selections and reloads right away but leaves the drawer open.
        clear_cate_text.clickWithTrigger {    //重置分类筛选
            mCategoryAdapter.resetSelection()
            mCustomCategoryAdapter.clearSelection()
            categoryCode = ""
            goodsCatCode = ""
            reloadGoods()
        }
        define_cate_btn.clickWithTrigger {    //确定分类筛选
            val itemBean = mCategoryAdapter.getSelected()
            val customCategoryBean = mCustomCategoryAdapter.getSelected()
            categoryCode = itemBean?.categoryCode ?: ""
            goodsCatCode = customCategoryBean?.goodsCategoryCode ?: ""
            drawer_layout.closeDrawers()
            reloadGoods()
        }
    }

    private fun subscribeRefreshEvent() {
        // Every String posted on the bus reaches this subscriber, and only refresh_goods_list
        // reloads. It is observed on the main thread because reloadGoods touches views.
        mDisposable = RxBus.get()
                .toObservable(String::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    if (it == "refresh_goods_list") {
                        reloadGoods()
                    }
                }
    }

    private fun showDatePicker(textView: TextView) {
        // Picks only year, month and day, formatted as yyyy-MM-dd, which is the form applyFilter
        // compares with isNotLaterThan. Tapping outside does not dismiss the picker.
        val pvTime = TimePickerBuilder(this) { date, _ ->
            textView.text = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date)
        }
                .setType(booleanArrayOf(true, true, true, false, false, false))
                .setTitleSize(16)
                .setSubCalSize(15)
                .setTitleText("")
                .setTitleColor(ColorCompat.getColor(this, R.color.black_font_333333))
                .setCancelColor(ColorCompat.getColor(this, R.color.grey_font_666666))
                .setSubmitColor(ColorCompat.getColor(this, R.color.blue_font_448ABF))
                .setContentTextSize(16)
                .setLineSpacingMultiplier(1.8f)
                .setTextColorCenter(ColorCompat.getColor(this, R.color.black_font_333333))
                .setOutSideCancelable(false)
                .setLabel("", "", "", "", "", "")
                .build()
        pvTime.show()
    }

    /**
     * The transparent background together with outside touch and focus lets a tap outside close
     * the popup. It is shifted 60dp left of the more button. Shelving and deletion go through the
     * service and permission check, and printing does not.
     */
    @SuppressLint("InflateParams")
    private fun showPopupWindow(v: View) {
        val popupWindow = FixPopupWindow(this)
        val morePopupContainer = LayoutInflater.from(this).inflate(R.layout.popup_goods_home, null, false)

        popupWindow.setContentView(morePopupContainer)
        popupWindow.isOutsideTouchable = true
        popupWindow.isFocusable = true
        popupWindow.setBackgroundDrawable(ColorDrawable(0x00000000))
        popupWindow.width = dip(100)
        popupWindow.height = WindowManager.LayoutParams.WRAP_CONTENT
        popupWindow.elevation = dip(10).toFloat()
        popupWindow.showAsDropDown(v, -dip(60), -20)
        val mpOntShelf = morePopupContainer.batch_shelf
        val mpOffShelf = morePopupContainer.batch_obtained
        val mpDelete = morePopupContainer.batch_delete
        val mpPrint = morePopupContainer.batch_print

        mpOntShelf.clickCheckServiceExpiresAndPermission(
                {
                    applyBatchOperation(0, popupWindow)
                }, permission = {
            showNoPermissionTips(this@GoodsHomeActivity)
        }, permissionString = "")
        mpOffShelf.clickCheckServiceExpiresAndPermission(
                {
                    applyBatchOperation(1, popupWindow)
                }, permission = {
            showNoPermissionTips(this@GoodsHomeActivity)
        }, permissionString = "")
        mpDelete.clickCheckServiceExpiresAndPermission(
                {
                    applyBatchOperation(2, popupWindow)
                }, permission = {
            showNoPermissionTips(this@GoodsHomeActivity)
        }, permissionString = "")
        mpPrint.clickWithTrigger {
            applyBatchOperation(3, popupWindow)
        }
    }

    private fun applyBatchOperation(operation: Int, currentPopupWindow: FixPopupWindow) {
        // Each operation sets the confirm label and the shelf filter so only goods it can act on
        // are listed: putting on shelf lists off-shelf goods (0), and the other operations list
        // on-shelf goods (1). This overrides any shelf choice made in the filter drawer.
        when (operation) {
            0 -> {
                define_btn.text = getString(R.string.define_shelf)
                shelfStatus = 0
            }
            1 -> {
                define_btn.text = getString(R.string.define_obtained)
                shelfStatus = 1
            }
            2 -> {
                define_btn.text = getString(R.string.define_delete)
                shelfStatus = 1
            }
            3 -> {
                define_btn.text = getString(R.string.define_print)
                shelfStatus = 1
            }
        }
        reloadGoods()
        operateType = operation
        batch_layout.visibility = View.VISIBLE
        currentPopupWindow.dismiss()
        // Turning on selection mode lets rows be checked, and define_btn then dispatches on
        // operateType.
        mHomeAdapter.selectMode = true
    }

    private fun hideBatchBar() {
        batch_layout.visibility = View.GONE
        // Because checkListening is true here, unticking a ticked box also deselects every row in
        // the adapter.
        select_all_check_box.isChecked = false
        mHomeAdapter.selectMode = false
    }

    ///////////////////////////////////////////////////////////////////////////
    // 数据
    ///////////////////////////////////////////////////////////////////////////
    private fun reloadGoods(requestNetwork: Boolean = true) {
        // By default the refresh layout's auto refresh drives onRefresh, which resets pageNum and
        // loads with the spinner showing. Passing false resets the page and loads directly,
        // without that animation.
        loadService?.showSuccess()
        goods_recycler.scrollToPosition(0)
        if (requestNetwork) {
            refresh_layout.autoRefresh()
        } else {
            pageNum = 1
            loadGoodsList()
        }
        select_all_check_box.isChecked = false
    }

    private fun loadFilterOptions() {
        // Both category requests go out with no parameters. Their results fill the two drawer
        // lists through showCategoryList and showCategoryOptions.
        val params = LinkedHashMap<String, Any>()
        presenter?.loadCategoryList(params)
        presenter?.loadCategoryTree(params)
    }

    private fun loadGoodsList() {
        // Empty filters are left out, and isShelf is left out when shelfStatus is 2. For example,
        // page 2 with default sort, on-shelf goods and keyword abc sends pageNum 2, pageSize 15,
        // orderByField 1, orderByType 2, isShelf 1 and keyWords abc.
        val params = LinkedHashMap<String, Any>()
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
        presenter?.loadGoodsInfo(params)
    }

    /**
     * For a batch (empty goodsCode) the selected codes are joined with commas and the last comma
     * is cut, so A and B become A,B. position is passed on unchanged so showGoodsShelfDone can
     * update a single row.
     */
    internal fun requestShelf(isShelf: Int, goodsCode: String = "", position: Int) { // goodsCode为""，代表批量上下架
        var goodsCodes = ""
        if (goodsCode.isEmpty()) {
            if (selectedList.isNullOrEmpty()) {
                toast("")
                return
            } else {
                selectedList?.forEach {
                    goodsCodes = "${goodsCodes}${it?.goodsCode},"
                }
            }
            goodsCodes = goodsCodes.subSequence(0, goodsCodes.length - 1).toString()
        } else {
            goodsCodes = goodsCode
        }

        val params = LinkedHashMap<String, Any>()
        params["goodsCodes"] = goodsCodes
        params["isShelf"] = isShelf
        presenter?.updateGoodsShelf(params, isShelf, position)
    }

    /**
     * Each selected code is followed by a comma, so A and B give A,B, and the request is sent only
     * after the user confirms the dialog.
     */
    private fun deleteGoods() {
        if (selectedList.isNullOrEmpty()) {
            toast("请选择要删除的商品")
            return
        } else {
            var params = ""
            selectedList?.forEach {
                params = "${params}${it?.goodsCode},"
            }
            alert {
                positiveButton(getString(R.string.define)) {
                    presenter?.deleteGoodsByCodes(params)
                }
                negativeButton(getString(R.string.cancel)) {
                }
            }.show()
        }
    }

    /**
     * Resets only the attribute filter, both in the drawer views and in the fields. Keyword, scan
     * and category choices are kept, and the list reloads at once.
     */
    private fun clearFilter() {
        start_date_text.text = ""
        end_date_text.text = ""
        on_shelf_check_box.isChecked = true
        off_shelf_check_box.isChecked = false
        lowest_stock_edit.setText("")
        highest_stock_edit.setText("")
        supplier_text.text = ""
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
     * Type 0 sends only the goods chosen from a row, and type 1 sends every selected id. The type
     * is passed through so showGoodsPage receives it back.
     */
    private fun printSelectedGoods(type: Int) {
        val params: MutableList<String> = mutableListOf()
        if (type == 0) {
            params.add(selectedGoods?.id ?: "")
        } else {
            selectedList?.forEach {
                params.add(it?.id ?: "")
            }
        }
        presenter?.loadGoodsByIds(params, type)
    }

    private fun queryPrintModel(printType: Int) {
        // Asks for the default template, and printType is carried through to showPrintLabel to
        // tell single printing from batch printing.
        val params = LinkedHashMap<String, Any>()
        params["isDefault"] = 1
        params["printType"] = 1
        presenter?.loadPrintModel(params, printType)
    }

    private fun shelfObtained(isShelf: Int?, goodsCode: String?, position: Int) {
        // A goods item that is on the shelf (1) is offered taking off (0), and any other state is
        // offered putting on (1). Both need confirmation.
        if (isShelf == 1) {
            alert {
                positiveButton(getString(R.string.define)) {
                    requestShelf(0, goodsCode ?: "", position)
                }
                negativeButton(getString(R.string.cancel)) {
                }
            }.show()
        } else {
            alert {
                positiveButton(getString(R.string.define)) {
                    requestShelf(1, goodsCode ?: "", position)
                }
                negativeButton(getString(R.string.cancel)) {
                }
            }.show()
        }
    }

    //////////////////////////////////////////////////////////////////////////
    // 接口返回
    ///////////////////////////////////////////////////////////////////////////
    override fun showGoodsPage(list: MutableList<GoodsDetailInfo?>?, printType: Int) {
        // The stock of every SKU across all returned goods is summed as the count shown in the
        // quantity dialog. For example, goods with SKU stocks 3 and 5 plus goods with stock 2 give
        // 10.
        if (list.isNullOrEmpty()) {
            toast("打印数据为空")
        } else {
            var totalStockQty = 0
            list.forEach { item ->
                item?.goodsSkuVOList?.forEach { subItem ->
                    totalStockQty += subItem?.stock ?: 0
                }
            }

            showPrintQuantityDialog(this@GoodsHomeActivity, 0, totalStockQty) { quantity, density ->
                printLabels(list, quantity, density)
            }
        }
    }

    private fun printLabels(list: MutableList<GoodsDetailInfo?>, quantity: Int, density: Int) {
        // With preview on, the data is copied into an ArrayList and the preview screen handles
        // printing. Otherwise SPU templates build one set of labels per goods item and SKU
        // templates build them per SKU. Both render with the first template and print at its label
        // width and height, with density passed as printNum. Any other isSpu value prints nothing.
        if (labelTemp?.isPreview == 1) {
            val result = ArrayList<GoodsDetailInfo?>()
            result.addAll(list)
            startActivity<PreviewPrintLabelActivity>("list" to result, "print_template" to printModel, "label" to labelTemp,
                    "quantity" to quantity, "density" to density)
        } else if (labelTemp?.isSpu == 1) {
            val labelBitmapList = buildGoodsLabels(list, labelTemp!!, printModel!!, quantity)
            val printLabelLists = createLabelViews(this, labelBitmapList, printModel?.printTemplateList?.get(0))
            commonPrintLabel(this, printLabelLists,
                    printNum = density, labelWidth = printModel?.printTemplateList?.get(0)?.labelWide ?: 0,
                    labelHeight = printModel?.printTemplateList?.get(0)?.labelHigh ?: 0)
        } else if (labelTemp?.isSpu == 0) {
            val labelBitmapList = buildSkuLabels(list, labelTemp!!, printModel!!, quantity)
            val printLabelLists = createLabelViews(this, labelBitmapList, printModel?.printTemplateList?.get(0))
            commonPrintLabel(this, printLabelLists,
                    printNum = density, labelWidth = printModel?.printTemplateList?.get(0)?.labelWide ?: 0,
                    labelHeight = printModel?.printTemplateList?.get(0)?.labelHigh ?: 0)
        }
    }

    // 根据扫码内容找出对应的条码或货号，用于回填搜索框
    private fun findMatchingBarcode(item: GoodsBean?): String {
        // Checks in order: the goods barcode, its article number, then a scan one character longer
        // than a string containing sysPrintCode, which maps to the goods barcode. The same three
        // checks then run for each SKU. For example, sysPrintCode 12345 with scan 123456 returns
        // the barcode. If nothing matches, the raw scan is returned.
        if (scanCode == item?.barcode) {
            return item?.barcode ?: ""
        } else if (scanCode == item?.articlenumber) {
            return item?.articlenumber ?: ""
        }
        if (scanCode.contains(item?.sysPrintCode ?: "")) {
            if (scanCode.length - (item?.sysPrintCode?.length ?: 0) == 1) {
                return item?.barcode ?: ""
            }
        }
        item?.skuList?.forEach {
            if (scanCode == it?.barcode) {
                return it?.barcode ?: ""
            } else if (scanCode == it?.articlenumber) {
                return it?.articlenumber ?: ""
            } else if (scanCode.contains(it?.sysSkuPrintCode ?: "")) {
                if (scanCode.length - (it?.sysSkuPrintCode?.length ?: 0) == 1) {
                    return it?.barcode ?: ""
                }
            }
        }
        return scanCode
    }

    // 递归设置分类层级
    private fun assignCategoryLevel(categoryList: List<CategoryBean?>) {
        // The counter goes up on entry and down on exit, so the top list gets 0, children get 1
        // and grandchildren get 2. It is back to -1 after each call, so both category trees start
        // at 0.
        categoryLevel++
        categoryList.forEach {
            it?.level = categoryLevel
            if (!it?.children.isNullOrEmpty()) {
                assignCategoryLevel(it!!.children!!)
            }
        }
        categoryLevel--
    }

    private fun applyFilter() {
        val startDate = start_date_text.text.toString().trim()
        val endDate = end_date_text.text.toString().trim()
        // The date order is checked only when both dates are set.
        if (startDate.isNotEmpty() && endDate.isNotEmpty()) {
            if (!startDate.isNotLaterThan(endDate)) {
                toast(getString(R.string.end_date_can_not_before_start_date))
                return
            }
        }
        val lowestStock = lowest_stock_edit.text?.trim()?.toString() ?: "null"
        val highestStock = highest_stock_edit.text?.trim()?.toString() ?: "null"
        // The stock range is checked only when both bounds are filled. For example, lowest 10 with
        // highest 5 is rejected.
        if (lowestStock.isNotEmpty() && highestStock.isNotEmpty() &&
                lowestStock.toInt() > highestStock.toInt()) {
            toast(getString(R.string.lowest_can_not_more_than_highest))
            return
        }
        this.startDate = startDate
        this.endDate = endDate
        this.lowerStock = lowestStock
        this.upperStock = highestStock
        // Both boxes ticked gives 2 (no shelf filter), only off-shelf gives 0, and any other
        // combination, including neither box ticked, gives 1.
        this.shelfStatus = if (on_shelf_check_box.isChecked && off_shelf_check_box.isChecked) {
            2
        } else if (off_shelf_check_box.isChecked) {
            0
        } else {
            1
        }
        drawer_layout.closeDrawers()
        reloadGoods()
    }
}
