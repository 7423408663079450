/*
 * Shows a paged, searchable and sortable list of suppliers, used either to manage suppliers or,
 * when started with a "from" extra, to pick one and return it to the caller. Sort choices, the
 * keyword box and the drawer filters each write into shared query fields, then call
 * scrollListToTop, whose autoRefresh leads to onRefresh resetting pageNum and calling
 * requestSupplierList. The presenter answers through onListLoaded or onListError, which fill the
 * adapter, finish the refresh or load-more state and roll pageNum back after a failed page. String
 * events on RxBus can also force a refresh until the subscription is disposed in onDestroy.
 */
package com.melbebex.android.jxc.supplier.ui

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

import androidx.appcompat.widget.ActionMenuView
import androidx.core.view.GravityCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.scwang.smart.refresh.layout.api.RefreshLayout

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.supplier.PageHelper
import com.melbebex.android.jxc.bean.supplier.Supplier
import com.melbebex.android.jxc.common.clickCheckServiceExpiresAndPermission
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.android.jxc.common.isDateNotAfter
import com.melbebex.android.jxc.common.showTitleMenu
import com.melbebex.android.jxc.supplier.adapter.SupplierListAdapter
import com.melbebex.jxc.library.view.SimpleSortView

import contract.supplier.SupplierListView

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

import presenter.supplier.SupplierListPresenter

import java.text.SimpleDateFormat
import java.util.Locale

import base.BaseActivity

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_supplier_list.*

import io.reactivex.android.schedulers.AndroidSchedulers

import com.melbebex.jxc.library.rxbus.RxBus

import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

import compat.ColorCompat

class SupplierListActivity : BaseActivity<SupplierListPresenter>(), SupplierListView {

    /**
     * Created in initRecyclerView; onListLoaded replaces its rows on page 1 and appends them on
     * later pages.
     */
    lateinit var mAdapter: SupplierListAdapter
    private val pageSize = 15
    /**
     * One-based page index, reset by onRefresh, raised by onLoadMore and lowered again when a
     * later page fails.
     */
    private var pageNum = 1
    private var keyWords = ""
    /**
     * Empty strings mean no date bound; they are sent as they are, not left out of the request.
     */
    private var startDate = ""
    private var endDate = ""
    /**
     * Must equal the text of one drawer radio button so that initRightFilter and resetFilterFields
     * can check it; requestSupplierList maps it to the numeric status.
     */
    private var status = "全部"
    private var orderBy = "create_time"
    /**
     * Stored as the inverse of the sort view's flag, see initSortView.
     */
    private var isAsc = false
    /**
     * Assigned in subscribeRxBus and disposed in onDestroy.
     */
    lateinit var mDisposable: Disposable

    override fun createPresenter(): SupplierListPresenter = SupplierListPresenter(this)

    private var title = "供应商管理"
    /**
     * Read from the launching intent in initToolbar; any non-empty value switches the screen into
     * picking mode.
     */
    private var from: String? = null

    override fun initData(b: Bundle?) {
        // In picking mode the title carries no count and the sort bar is hidden.
        if (from.isNullOrEmpty().not()) {
            title = "选择供应商"
            right_child_view.visibility = View.GONE
        }
        titleTextView?.text = title

        initSearchHint()
        initSortView()
        initRecyclerView()
        initRightFilter()
        initListeners()
        subscribeRxBus()

        // Runs after initSortView has registered its listener, so any status callback that
        // setChecked fires reaches it.
        right_child_view.setChecked(0)
    }

    override fun initToolbar() {
        super.initToolbar()
        from = intent.getStringExtra("from")
        // A missing extra falls back to "全部", which sends no status filter.
        status = intent.getStringExtra("supplier_arg") ?: "全部"
        val rightMenuView = toolbar?.findViewById<ActionMenuView>(R.id.right_menu_view)
        menuInflater.inflate(R.menu.menu_tool_bar_right_image_2, rightMenuView?.menu)
        val rightImageView1 = rightMenuView?.findViewById<ImageView>(R.id.right_image_view1)
        val rightImageView2 = rightMenuView?.findViewById<ImageView>(R.id.right_image_view2)
        rightImageView1?.setImageResource(R.mipmap.title_add)
        rightImageView2?.setImageResource(R.mipmap.title_filter)
        // The add button runs its action through the shared expiry and permission check for the
        // named permission.
        rightImageView1?.clickCheckServiceExpiresAndPermission({
            startActivity<SupplierAddActivity>()
        }, permission = {
            showTitleMenu(activity = this)
        }, permissionString = "新增/编辑/导入供应商")

        rightImageView2?.clickWithTrigger {
            drawerLayout.openDrawer(GravityCompat.END)
        }
    }

    private fun initSearchHint() {
        release_et.setHint("请输入供应商名称/手机号/电话/联系人/微信号")
        release_et.setButtonPadding(dip(2f))
    }

    private fun initSortView() {
        right_child_view.setFilterItems(listOf("创建时间", "采购商品数", "采购额"))
        right_child_view.setStatusChangeListener(object : SimpleSortView.StatusChangeListener {
            override fun setStatus(id: Int, asc: Boolean) {
                // The sort view's flag is inverted before it is stored, so asc = true is sent as
                // isAsc = false.
                isAsc = !asc
                // An id outside 0..2 leaves the previous orderBy in place but still refreshes.
                when (id) {
                    0 -> orderBy = "create_time"
                    1 -> orderBy = "skuGoods"
                    2 -> orderBy = "amount"
                }
                scrollListToTop()
            }
        })
    }

    private fun initRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(this)
        // The second argument is true only for from == "select"; other non-empty values still
        // return a result but skip the disabled check.
        mAdapter =
            SupplierListAdapter(this, !from.isNullOrEmpty() && from == "select") { _, t ->
                if (from.isNullOrEmpty().not()) {
                    // Only in "select" mode is a supplier with status 0 refused; in any other
                    // picking mode it is returned like the rest.
                    if (from == "select" && t != null && t.status == 0) {
                        toast("不能选择已禁用的供应商")
                    } else {
                        val intent = Intent()
                        intent.putExtra("supplier", t)
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    }
                } else {
                    // In management mode a row opens its detail screen, passing the supplier's id
                    // and short name.
                    startActivity<SupplierItemDetailActivity>(
                        "supplier_id" to t?.id,
                        "supplier_short_name" to t?.shortName
                    )
                }
            }
        recyclerView.adapter = mAdapter
    }

    private fun initRightFilter() {
        // If no button text equals status, this loop checks nothing and the group keeps its
        // previous selection.
        for (i in 0 until radio_group.childCount) {
            val child = radio_group.getChildAt(i) as RadioButton
            if (child.text.toString() == status) {
                radio_group.check(child.id)
            }
        }
        // The pickers only write text into the views; the dates become query values when
        // applyFilter runs.
        start_date_text.clickWithTrigger { showDatePicker(start_date_text) }
        end_date_text.clickWithTrigger { showDatePicker(end_date_text) }
        clear_filter_text.clickWithTrigger {
            resetFilterFields()
            scrollListToTop()
        }
        define_filter_btn.clickWithTrigger {
            if (applyFilter()) {
                scrollListToTop()
            }
        }
    }

    /**
     * Clears the dates and status but not keyWords, so a search term stays in force after a reset.
     */
    private fun resetFilterFields() {
        startDate = ""
        endDate = ""
        status = "全部"
        start_date_text.text = startDate
        end_date_text.text = endDate
        for (i in 0 until radio_group.childCount) {
            val child = radio_group.getChildAt(i) as RadioButton
            if (child.text.toString() == status) {
                radio_group.check(child.id)
            }
        }
    }

    private fun applyFilter(): Boolean {
        val startDateValue = start_date_text.text.trim().toString()
        val endDateValue = end_date_text.text.trim().toString()

        // The order check runs only when both dates are set; one open end passes, and a start
        // after its end keeps the drawer open and returns false.
        if (startDateValue.isNotEmpty() &&
            endDateValue.isNotEmpty() &&
            !isDateNotAfter(startDateValue, endDateValue)
        ) {
            val msg = getString(R.string.end_date_can_not_before_start_date)
            toast(msg)
            return false
        }

        // Status is taken from the text of the checked button, so it matches the labels that
        // requestSupplierList maps.
        status = radio_group.findViewById<RadioButton>(radio_group.checkedRadioButtonId).text.toString()
        startDate = startDateValue
        endDate = endDateValue
        drawerLayout.closeDrawers()
        return true
    }

    private fun subscribeRxBus() {
        // 订阅供应商列表和供应商信息的刷新事件
        mDisposable = RxBus.get().toObservable(String::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { event ->
                if (event == "refresh_supplier_list" || event == "refresh_supplier_info") {
                    // autoRefresh goes through onRefresh, so the list reloads from page 1 with the
                    // current filters.
                    refresh_layout.autoRefresh()
                }
            }
    }

    private fun initListeners() {
        refresh_layout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum = 1
                requestSupplierList()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The page is raised before the request; onListError lowers it again if the load
                // fails, so the next pull asks for the same page.
                pageNum += 1
                requestSupplierList()
            }
        })

        // 监听软件盘搜索按钮事件
        release_et.setOnEditorActionListener { _, actionId, _ ->
            var isConsume = false
            // Other IME actions return false, leaving the event to default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                keyWords = release_et.text.toString().trim()
                // An empty search is consumed but sends no request.
                if (keyWords.isEmpty()) {
                    isConsume = true
                } else {
                    // A new search clears the drawer filters first, so the keyword is applied on
                    // its own.
                    resetFilterFields()
                    scrollListToTop()

                    // 隐藏键盘
                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    if (imm.isActive) {
                        imm.hideSoftInputFromWindow(release_et.applicationWindowToken, 0)
                    }
                    isConsume = true
                }
            }
            isConsume
        }

        // 监听输入框关键字改变事件
        release_et.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // keyWords follows every edit, but a reload runs only when the box is cleared;
                // typed text waits for the search key or another refresh.
                keyWords = release_et.text.toString().trim()
                if (s.toString().trim().isEmpty()) {
                    resetFilterFields()
                    scrollListToTop()
                }
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
    }

    /**
     * Sends the current query state to the presenter.
     */
    private fun requestSupplierList() {
        val params = mutableMapOf<String, Any>()
        params["pageSize"] = pageSize
        params["pageNum"] = pageNum
        params["keyWords"] = keyWords
        params["startDate"] = startDate
        params["endDate"] = endDate
        // Only "启用" and "禁用" add a status key; for example "启用" sends status = 1, while "全部" or
        // any other text sends none, so all statuses are listed.
        when (status) {
            "启用" -> params["status"] = 1
            "禁用" -> params["status"] = 0
        }
        params["isAsc"] = isAsc
        params["orderBy"] = orderBy

        presenter?.loadSupplierList(params)
    }

    @SuppressLint("SetTextI18n")
    override fun onListLoaded(result: PageHelper<Supplier>?) {
        loadService?.showSuccess()
        result?.let {
            val data = it.records
            titleTextView?.text = buildTitle(it.total)

            // On page 1, with total 37 in management mode, the title reads "供应商管理(37)".
            if (pageNum == 1) {
                refresh_layout.finishRefresh()
                if (data.isNullOrEmpty()) {
                    // An empty first page switches the load view to state 1 instead of clearing
                    // the adapter.
                    loadService?.showWithConvertor(1)
                } else {
                    // With pageNum == 1 the flag is true here, so the data replaces the list.
                    mAdapter.updateData(data, pageNum == 1)
                }
            } else {
                if (data.isNullOrEmpty()) {
                    // An empty later page marks the end of the list, so loading more stops.
                    refresh_layout.finishLoadMoreWithNoMoreData()
                } else {
                    refresh_layout.finishLoadMore()
                    mAdapter.updateData(data, pageNum == 1)
                }
            }
        }
    }

    private fun buildTitle(count: Int): String {
        // In picking mode the title never shows a count.
        return if (title == "选择供应商") {
            title
        } else {
            "$title($count)"
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // 取消事件订阅
        mDisposable.dispose()
    }

    override fun onListError(msg: String?, code: Int) {
        // Drops any count from the title, as no total is known after a failure.
        titleTextView?.text = title
        if (pageNum == 1) {
            loadService?.showWithConvertor(code)
            refresh_layout.finishRefresh()
        } else {
            // Undoes the increment from onLoadMore, as that page was not received.
            pageNum -= 1
            refresh_layout.finishLoadMore(false)
        }
    }

    override fun getLoadSirView(): View = refresh_layout

    override fun onRetry2() {
    }

    override fun getLayoutId(): Int = R.layout.activity_supplier_list

    private fun showDatePicker(view: TextView) {
        // Only year, month and day wheels are shown, and the chosen date is written as yyyy-MM-dd,
        // the format that applyFilter reads back.
        val pickerView = TimePickerBuilder(this) { date, _ ->
            view.text = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date)
        }.setType(booleanArrayOf(true, true, true, false, false, false))
            .setTitleSize(16)
            .setSubCalSize(15)
            .setTitleText("选择日期")
            .setTitleColor(ColorCompat.getColor(this, R.color.black_font_333333))
            .setCancelColor(ColorCompat.getColor(this, R.color.grey_font_666666))
            .setSubmitColor(ColorCompat.getColor(this, R.color.blue_font_448ABF))
            .setContentTextSize(16)
            .setLineSpacingMultiplier(1.8f)
            .setTextColorCenter(ColorCompat.getColor(this, R.color.black_font_333333))
            .setOutSideCancelable(false)
            .setLabel("年", "月", "日", "", "", "")
            .build()
        pickerView.show()
    }

    private fun scrollListToTop() {
        // 滚动列表到顶部，会刷新
        recyclerView.scrollToPosition(0)
        // Also the single path to a new request for sort, filter and search changes.
        refresh_layout.autoRefresh()
    }
}
