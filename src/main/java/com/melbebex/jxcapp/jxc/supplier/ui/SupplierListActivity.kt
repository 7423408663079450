/*
 * Shows suppliers page by page, either for managing them or for picking one to return to the
 * calling screen. The filter state (keyword, dates, status, sort column and direction) lives in
 * fields, and loadSuppliers packs it into a parameter map for the presenter. The presenter answers
 * through showSuppliers or showError, which use pageNum to choose between first-page and load-more
 * handling. Pull-to-refresh, load-more, the search box, the filter drawer, the sort view and RxBus
 * string events all end in a page load. initView reads from and status, so it depends on
 * initTitleBar having set them from the intent first.
 */
package com.melbebex.jxcapp.jxc.supplier.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.ActionMenuView
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.melbebex.android.jxc.R
import com.melbebex.jxc.library.base.BaseActivity
import com.melbebex.jxc.library.rxbus.RxBus
import com.melbebex.jxc.library.view.SimpleSortView
import com.melbebex.jxcapp.jxc.bean.supplier.PageHelper
import com.melbebex.jxcapp.jxc.bean.supplier.Supplier
import com.melbebex.jxcapp.jxc.common.clickCheckServiceExpiresAndPermission
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import com.melbebex.jxcapp.jxc.common.isDateRangeValid
import com.melbebex.jxcapp.jxc.common.showNoPermissionTip
import com.melbebex.jxcapp.jxc.supplier.adapter.SupplierListAdapter
import com.melbebex.jxcapp.jxc.supplier.presenter.SupplierListPresenter
import com.melbebex.jxcapp.jxc.supplier.view.SupplierListView
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_supplier_list.*

import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity

class SupplierListActivity : BaseActivity<SupplierListPresenter>(), SupplierListView {

    /**
     * Created in initRecyclerView. showSuppliers passes it each page's rows together with whether
     * that page is the first one.
     */
    private lateinit var adapter: SupplierListAdapter
    // 列表数据是否升序，默认为降序
    private var isAsc = false
    /**
     * Any non-empty value switches the screen to picking mode. Only the exact value "select" also
     * blocks disabled suppliers and sets the adapter's isSelect flag.
     */
    private var from: String? = null

    /*请求页码*/
    private var pageNum = 1

    /* 每页数量*/
    private val pageSize = 15

    // 关键字
    private var keyWords = ""
    // 开始日期
    private var startDate = ""

    // 结束日期
    private var endDate = ""

    // 启用状态
    private var status = "全部"

    // 排序
    private var orderBy = "create_time"

    /* 标题栏标题*/
    private var title = "供应商管理"

    // RxBus -> Disposable
    private lateinit var disposable: Disposable

    override fun createPresenter(): SupplierListPresenter {
        return SupplierListPresenter(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_supplier_list
    }

    override fun initTitleBar() {
        super.initTitleBar()
        from = intent.getStringExtra("from")

        // Falls back to "全部" when the extra is absent. initRightFilter then checks the radio
        // button whose label matches this text.
        status = intent.getStringExtra("supplier_arg") ?: "全部"

        val rightMenuView = titleBarView?.findViewById<ActionMenuView>(R.id.right_menu_view)
        // Both image views are looked up inside this inflated menu, so they stay null if the title
        // bar or its menu view is missing.
        menuInflater.inflate(R.menu.menu_tool_bar_right_image_2, rightMenuView?.menu)

        val rightImageView1: ImageView? = rightMenuView?.findViewById(R.id.right_image_view1)
        val rightImageView2: ImageView? = rightMenuView?.findViewById(R.id.right_image_view2)
        rightImageView1?.setImageResource(R.mipmap.title_add)
        rightImageView2?.setImageResource(R.mipmap.title_filter)
        rightImageView1?.apply {
            // The add action goes through the shared expiry and permission check; when it is
            // denied, only the no-permission tip is shown.
            clickCheckServiceExpiresAndPermission(
                clickAction = { startActivity<SupplierAddActivity>() },
                noPermission = { showNoPermissionTip(this@SupplierListActivity) },
                featureName = "新增/编辑/导入供应商"
            )
        }
        rightImageView2?.clickWithTrigger {
            drawer_layout.openDrawer(GravityCompat.END)
        }
    }

    // 加载状态视图所覆盖的区域
    override fun getLoadSirView(): View {
        return refresh_layout
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Picking mode shows a fixed title without a count and hides sorting.
        if (!from.isNullOrEmpty()) {
            title = "选择供应商"
            sortView.visibility = View.GONE
        }
        titleTextView?.text = title
        initSearchEdit()
        initSortView()
        initRecyclerView()
        initRightFilter()
        initListeners()
        subscribeRxBus()
        // Selects the creation-time item. initData starts no load, and the listener set in
        // initSortView refreshes the list on every status change.
        sortView.setChecked(0)
    }

    override fun initData() {
    }

    // 滚动到顶端并刷新列表
    private fun scrollToTopAndRefresh() {
        rc_container.scrollToPosition(0)
        // SmartRefreshLayout's autoRefresh ends in onRefresh, which resets pageNum to 1 before
        // loading.
        refresh_layout.autoRefresh()
    }

    /**
     * 重置筛选条件
     */
    private fun resetFilters() {
        // The keyword is left as it is. Callers decide whether to refresh afterwards, so the
        // search action uses this to drop any date and status filters.
        startDate = ""
        endDate = ""
        status = "全部"
        start_date_text.text = startDate
        end_date_text.text = endDate

        for (i in 0 until rg_status.childCount) {
            val childView = rg_status.getChildAt(i) as RadioButton
            if (childView.text.toString() == status) {
                rg_status.check(childView.id)
            }
        }
    }

    // 应用筛选项，如果无误，则返回true，反之，false
    private fun applyFilter(): Boolean {
        // Dates are read from the text views, not from the fields, so a date picked in the drawer
        // only takes effect once this method accepts it.
        val startDateText = start_date_text.text.trim().toString()
        val endDateText = end_date_text.text.trim().toString()
        // 如果日期为非空时，
        if (startDateText.isNotEmpty() && endDateText.isNotEmpty() && !isDateRangeValid(
                startDateText,
                endDateText
            )
        ) {   // 结束日期不能小于开始日期
            Toast.makeText(
                this,
                getString(R.string.end_date_can_not_before_start_date),
                Toast.LENGTH_SHORT
            )
                .show()
            return false
        }

        val checkedRadioButton: RadioButton =
            rg_status.findViewById(rg_status.checkedRadioButtonId)
        val statusText = checkedRadioButton.text.toString()
        status = statusText
        startDate = startDateText
        endDate = endDateText

        // The drawer closes only on valid input, so an invalid range leaves it open with the toast
        // showing.
        drawer_layout.closeDrawers()
        return true
    }

    // 初始化排序视图
    private fun initSortView() {
        val filterItems = listOf(
            "创建时间",
            "采购商品数",
            "采购额"
        )
        sortView.setFilterItems(filterItems)
        sortView.setStatusChangeListener(object : SimpleSortView.StatusChangeListener {
            override fun setStatus(position: Int, assend: Boolean) {
                // The view's flag is inverted: assend true gives isAsc false.
                isAsc = !assend
                // Positions follow the filterItems order, so 0, 1 and 2 map to the creation time,
                // purchased goods count and purchase amount columns. Any other position keeps the
                // current column.
                orderBy = when (position) {
                    0 -> {
                        "create_time"
                    }
                    1 -> {
                        "skuGoods"
                    }
                    2 -> {
                        "amount"
                    }
                    else -> {
                        orderBy
                    }
                }
                // 滚动到顶端并刷新列表
                scrollToTopAndRefresh()
            }
        })
    }

    private fun initRecyclerView() {
        rc_container.layoutManager = LinearLayoutManager(this)
        val isSelect = !from.isNullOrEmpty() && from == "select"
        // With any non-empty from, the tapped supplier is returned under the "supplier" extra with
        // RESULT_OK and the screen finishes. Disabled suppliers (status 0) are refused only when
        // from is "select". Otherwise the detail screen opens with the supplier's id and short
        // name.
        adapter = SupplierListAdapter(this, isSelect, itemClick = { position, item ->
            if (!from.isNullOrEmpty()) {
                // 选择模式下不能选择已禁用的供应商
                if (from == "select" && item?.status == 0) {
                    Toast.makeText(this, "不能选择已禁用的供应商", Toast.LENGTH_SHORT).show()
                } else {
                    val intent = Intent()
                    intent.putExtra("supplier", item)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            } else {
                startActivity<SupplierItemDetailActivity>("supplier_id" to item?.id, "supplier_short_name" to item?.shortName)
            }
        })
        rc_container.adapter = adapter
    }

    // 初始化右侧筛选
    private fun initRightFilter() {
        /**
         * 初始化状态默认值
         */
        for (i in 0 until rg_status.childCount) {
            val childView = rg_status.getChildAt(i) as RadioButton
            if (childView.text.toString() == status) {
                rg_status.check(childView.id)
            }
        }

        /**
         * 开始日期选择
         */
        start_date_text.clickWithTrigger {
            // DateSelectListener writes the picked date into this text view; the list changes only
            // after applyFilter.
            showDatePicker(start_date_text)
        }

        /**
         * 结束日期选择
         */
        end_date_text.clickWithTrigger {
            showDatePicker(end_date_text)
        }

        /**
         * 重置筛选
         */
        clear_filter_text.clickWithTrigger {
            // Resetting applies at once and reloads the list, but leaves the drawer open.
            resetFilters()
            scrollToTopAndRefresh()
        }

        /**
         * 应用筛选
         */
        define_filter_btn.clickWithTrigger {
            if (applyFilter()) {
                // 滚动到顶端并刷新列表
                scrollToTopAndRefresh()
            }
        }
    }

    private fun showDatePicker(textView: TextView) {
        val pvTime = TimePickerBuilder(
            this,
            DateSelectListener(textView)
        )
            .setType(booleanArrayOf(true, true, true, false, false, false))
            .setTitleSize(16)// 标题字体大小
            .setSubCalSize(15)// 确定和取消文字大小
            .setTitleText("选择日期")// 标题文字
            .setTitleColor(ContextCompat.getColor(this, R.color.black_font_333333))// 标题文字颜色
            .setCancelColor(ContextCompat.getColor(this, R.color.grey_font_666666))// 取消按钮文字颜色
            .setSubmitColor(ContextCompat.getColor(this, R.color.blue_font_448ABF))// 确定按钮文字颜色
            .setContentTextSize(16)// 滚轮文字大小
            .setLineSpacingMultiplier(1.8f)
            .setTextColorCenter(ContextCompat.getColor(this, R.color.black_font_333333))
            .setOutSideCancelable(false)
            .setLabel("年", "月", "日", "", "", "")// 设置空字符串以隐藏单位提示
            .build()
        pvTime.show()
    }

    private fun initSearchEdit() {
        search_edit.hint = "请输入供应商名称/手机号/电话/联系人/微信号"
        search_edit.setButtonPadding(dip(2f))
    }

    // 初始化监听器
    private fun initListeners() {
        refresh_layout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // A refresh always restarts from the first page.
                pageNum = 1
                loadSuppliers()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // pageNum is raised before the request; showError lowers it again if this page
                // fails.
                pageNum += 1
                loadSuppliers()
            }
        })

        search_edit.setOnEditorActionListener { v, actionId, event ->
            when (actionId) {
                EditorInfo.IME_ACTION_SEARCH -> {
                    // An empty keyword consumes the search action without loading anything.
                    keyWords = search_edit.text.toString().trim()
                    if (keyWords.isEmpty()) {
                        return@setOnEditorActionListener true
                    }
                    // A keyword search clears the date and status filters before reloading.
                    resetFilters()
                    // 滚动到顶端并刷新列表
                    scrollToTopAndRefresh()

                    val imm =
                        getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    if (imm.isActive) {
                        imm.hideSoftInputFromWindow(search_edit.applicationWindowToken, 0)
                    }
                    return@setOnEditorActionListener true
                }
                else -> {
                    // do nothing
                }
            }
            // IME actions other than search are not consumed.
            return@setOnEditorActionListener false
        }

        search_edit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The keyword is stored on every edit, so any later refresh or load-more uses it.
                // The list itself reloads here only when the box becomes empty, which also clears
                // the other filters.
                keyWords = search_edit.text.toString().trim()
                if (s.toString().trim().isEmpty()) {
                    resetFilters()
                    // 滚动到顶端并刷新列表
                    scrollToTopAndRefresh()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
    }

    /**
     * 加载供应商列表
     */
    private fun loadSuppliers() {
        // Dates are sent as empty strings when unset. For "全部" no status key is sent; "启用" sends 1
        // and "禁用" sends 0.
        val params = mutableMapOf<String, Any>()
        params["pageSize"] = pageSize
        params["pageNum"] = pageNum
        params["keyWords"] = keyWords
        params["startDate"] = startDate
        params["endDate"] = endDate
        when (status) {
            "启用" -> {
                params["status"] = 1
            }
            "禁用" -> {
                params["status"] = 0
            }
            else -> {
            }
        }
        params["isAsc"] = isAsc
        params["orderBy"] = orderBy
        presenter?.loadSuppliers(params)
    }

    override fun onDestroy() {
        super.onDestroy()
        disposable.dispose()
    }

    @SuppressLint("SetTextI18n")
    override fun showSuppliers(helper: PageHelper<Supplier>?) {
        multiStateView?.showSuccess()
        if (helper != null) {
            val supplierList = helper.records
            // The count comes from the page's total, for example total 42 gives "供应商管理(42)".
            titleTextView?.text = buildTitle(helper.total)
            // pageNum still holds the page that was requested, so 1 means the result of a refresh.
            if (pageNum == 1) {
                refresh_layout.finishRefresh()
                if (supplierList.isNullOrEmpty()) {
                    // An empty first page shows the state view with code 1 instead of passing rows
                    // to the adapter.
                    multiStateView?.showWithConvertor(1)
                } else {
                    adapter.refreshData(
                        supplierList,
                        pageNum == 1
                    )
                }
            } else {
                /**
                 * 上拉加载
                 */
                if (supplierList.isNullOrEmpty()) refresh_layout.finishLoadMoreWithNoMoreData() else {
                    // A non-empty later page is handed to the adapter with the first-page flag
                    // false. An empty one marks the layout as having no more data.
                    refresh_layout.finishLoadMore()
                    adapter.refreshData(
                        supplierList,
                        pageNum == 1
                    )
                }
            }
        }
    }

    override fun showError(message: String?, code: Int) {
        // The title falls back to the plain text without a count.
        titleTextView?.text = title
        if (pageNum == 1) {
            // A first-page failure shows the state view for the returned code.
            multiStateView?.showWithConvertor(code)
            refresh_layout.finishRefresh()
        } else {
            // Rolls back the increment made in onLoadMore, so the next load-more asks for the same
            // page again. For example, if page 3 fails, pageNum returns to 2 and the next
            // load-more requests 3.
            pageNum -= 1
            refresh_layout.finishLoadMore(false)
        }
    }

    private fun buildTitle(count: Int): String {
        // Picking mode keeps its title without a count.
        return if (title == "选择供应商") {
            title
        } else {
            val titleBuilder = StringBuilder(title)
            titleBuilder.append("($count)").toString()
        }
    }

    // 订阅事件
    private fun subscribeRxBus() {
        // Both actions reload from the first page with the current filters, without scrolling to
        // the top. Results are observed on the main thread because they touch the refresh layout,
        // and onDestroy disposes this subscription.
        disposable = RxBus.get().toObservable(String::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { action ->
                when (action) {
                    "refresh_supplier_list" -> {
                        refresh_layout.autoRefresh()
                    }
                    "refresh_supplier_info" -> {
                        refresh_layout.autoRefresh()
                    }
                    else -> {
                        // do nothing
                    }
                }
            }
    }
}
