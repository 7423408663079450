/*
 * Shows a member's balance transactions as a paged list, grouped by month, with a header that
 * shows the totals of the month being viewed. `initData` triggers a refresh. The refresh listener
 * resets `pageNum` and calls `fetchBalanceList`, which asks the presenter for one page. The
 * presenter answers through `showBalanceInfo` or `showError`. `appendMonthlyItems` adds the page's
 * records to `balanceItems` and inserts a monthly summary row wherever the month changes. The
 * scroll listener reads those summary rows to update the header. The month picker and the type
 * filter popup change `endTime` and `filterItems`, then refresh again from page 1.
 */
package com.melbebex.android.jxc.vip.ui

import android.annotation.SuppressLint
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.api.RefreshLayout
import base.BaseActivity
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.vip.balance.BalanceItem
import com.melbebex.android.jxc.bean.vip.balance.MonthlyStatisticsItem
import com.melbebex.android.jxc.bean.vip.balance.VipBalanceContactInfo
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.android.jxc.vip.adapter.VipFilterPopAdapter
import com.melbebex.android.jxc.vip.adapter.VipFundsListAdapter
import com.melbebex.jxc.library.view.FixPopupWindow
import compat.ColorCompat
import com.melbebex.android.jxc.vip.contract.VipFundsPresenter
import com.melbebex.android.jxc.vip.contract.VipFundsView
import kotlinx.android.synthetic.main.activity_vip_funds_list.*
import kotlinx.android.synthetic.main.pop_vip_filter_layout.view.*
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.melbebex.android.jxc.vip.presenter.VipFundsPresenterImpl
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import org.jetbrains.anko.startActivity
import util.DateRangeHelper
import util.DensityUtil

class VipFundsListActivity : BaseActivity<VipFundsPresenter>(), VipFundsView {

    /**
     * Read from the "id" intent extra and sent with every query.
     */
    private var memberId: String? = null
    /**
     * Optional bounds for the query; each is only added to the request when it is non-empty.
     */
    private var beginTime: String? = null
    private var endTime: String? = null

    private lateinit var mAdapter: VipFundsListAdapter

    /**
     * 筛选项
     */
    private val filterItems = mutableListOf<String>()

    /**
     * 当前页数
     */
    private var pageNum = 1

    /**
     * 当前条数
     */
    private var pageSize = 15

    /**
     * 数据列表
     */
    private var balanceItems: MutableList<BalanceItem> = mutableListOf()

    /**
     * `autoRefresh` must run after `initView`, because the refresh listener that loads page 1 is
     * registered there.
     */
    override fun initData(savedInstanceState: Bundle?) {
        titleView?.text = "余额往来明细"

        memberId = intent.getStringExtra("id")

        initRecyclerView()
        initView()

        smartRefreshLayout.autoRefresh()
    }

    override fun onRetry2() {
    }

    override fun createPresenter(): VipFundsPresenterImpl {
        return VipFundsPresenterImpl(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_vip_funds_list
    }

    override fun getLoadSirView(): View {
        return recyclerView
    }

    @SuppressLint("")
    override fun showBalanceInfo(vipBalanceContactInfo: VipBalanceContactInfo?) {
        // A missing info object, page or statistics list all count as "no data" below, because
        // either list being null or empty takes the empty branch.
        val balanceItemPageRecord = vipBalanceContactInfo?.memberBalanceTransactions?.records
        val monthlyStatisticsItems = vipBalanceContactInfo?.monthlyStatistics
        // Page 1 replaces the list, while later pages append to it. Every branch ends the matching
        // refresh or load-more animation.
        if (pageNum == 1) {
            if (balanceItemPageRecord.isNullOrEmpty() || monthlyStatisticsItems.isNullOrEmpty()) {
                tvFundsRecharge.text = ""
                tvFundsConsumption.text = ""
                tvFundsRefund.text = ""
                // Shows the status page for code 0 over `recyclerView`, the view returned by
                // `getLoadSirView`.
                loadService?.showWithConvertor(0)
            } else {
                // Cleared here rather than in `onRefresh`, so the old rows stay visible until the
                // new first page arrives.
                balanceItems.clear()
                loadService?.showSuccess()
                appendMonthlyItems(balanceItemPageRecord, monthlyStatisticsItems)
            }
            smartRefreshLayout.finishRefresh()
        } else {
            if (balanceItemPageRecord.isNullOrEmpty() || monthlyStatisticsItems.isNullOrEmpty()) {
                // An empty later page is taken as the end of the data, so load-more is switched
                // off until the next refresh.
                smartRefreshLayout.finishLoadMoreWithNoMoreData()
            } else {
                smartRefreshLayout.finishLoadMore()
                appendMonthlyItems(balanceItemPageRecord, monthlyStatisticsItems)
            }
        }
    }

    /**
     * Page-1 failures replace the list with the status page for `errCode`. Later-page failures
     * only show a toast.
     */
    override fun showError(msg: String?, errCode: Int) {
        if (pageNum == 1) {
            loadService?.showWithConvertor(errCode)
            smartRefreshLayout.finishRefresh()
        } else {
            // Undoes the increment from `onLoadMore`, so the next load-more asks for the same page
            // again.
            pageNum--
            msg?.let { Toast.makeText(this, it, Toast.LENGTH_SHORT).show() }
            smartRefreshLayout.finishLoadMore(false)
        }
    }

    private fun initView() {
        val beginDate = Date()
        val beginCalendar = Calendar.getInstance()
        beginCalendar.time = beginDate
        sticky_date_text.text = formatDate(beginDate)
        // Defaults the query's end to the current year and month. `Calendar.MONTH` is zero-based,
        // hence the +1.
        endTime = DateRangeHelper.formatYearMonth(beginCalendar.get(Calendar.YEAR), beginCalendar.get(Calendar.MONTH) + 1
        )

        transaction_type_text.clickWithTrigger {
            showPopupWindow(transaction_type_text.text.toString())
        }

        sticky_date_text.clickWithTrigger {
            showDatePicker(sticky_date_text)
        }

        smartRefreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Expands the app bar without animation so the header is visible while page 1
                // reloads.
                appBarLayout.setExpanded(true, false)
                loadService?.showSuccess()

                pageNum = 1
                fetchBalanceList()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                pageNum += 1
                fetchBalanceList()
            }
        })
    }

    private fun initRecyclerView() {
        val layoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = layoutManager
        // The first callback opens the detail screen with the tapped item. The second opens the
        // month picker for a `TextView` inside a row.
        mAdapter = VipFundsListAdapter(this, balanceItems, { _, item ->
            startActivity<VipFundsDetailActivity>("item" to item)
        }, { _, textView ->
            showDatePicker(textView)
        })
        recyclerView.adapter = mAdapter
        // Keeps the header in sync with the scroll position. It reads the month, recharge,
        // consumption and withdraw amounts from rows the adapter reports as view type 0.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            @SuppressLint("")
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                val index = layoutManager.findFirstVisibleItemPosition()
                // When the first visible row is type 1 and the row two positions below is type 0,
                // and the list is scrolling up (dy < 0), the header shows that row's `last*`
                // fields. These hold the totals of the month above that boundary.
                if (recyclerView.adapter?.getItemViewType(index) == 1) {
                    val indexNext = index + 2
                    if (indexNext < balanceItems.size) {
                        if (recyclerView.adapter?.getItemViewType(indexNext) == 0) {
                            if (dy < 0) {
                                val balanceItem = balanceItems[indexNext]
                                sticky_date_text.text = balanceItem?.lastDateString
                                tvFundsRecharge.text = "" + balanceItem?.lastRechargeAmount
                                tvFundsConsumption.text = "" + balanceItem?.lastConsumptionAmount
                                tvFundsRefund.text = "" + balanceItem?.lastWithdrawAmount
                            }
                        }
                    }
                }

                // When a type-0 row is at the top, its own month totals go into the header.
                if (recyclerView.adapter?.getItemViewType(index) == 0) {
                    val balanceItem = balanceItems[index]
                    sticky_date_text.text = balanceItem?.dateString
                    tvFundsRecharge.text = "" + balanceItem?.rechargeAmount
                    tvFundsConsumption.text = "" + balanceItem?.consumptionAmount
                    tvFundsRefund.text = """${balanceItem?.withdrawAmount}"""
                }
            }
        })
    }

    @SuppressLint("")
    private fun appendMonthlyItems(balanceItemRecords: List<BalanceItem?>, monthlyStatisticsItems: List<MonthlyStatisticsItem?>) {
        var isEmpty = balanceItems.isEmpty()
        // On an empty list, the page's first month gets a leading summary row. On page 1, its
        // totals also fill the header.
        if (isEmpty) {
            val newBalanceItem = balanceItemRecords[0]
            val createTime = newBalanceItem?.createTime!!
            val newBalanceItemMonthKey = formatMonthKey(parseDate(createTime))
            sticky_date_text.text = formatDate(parseDate(createTime))

            val tempMonthItems = mutableListOf<MonthlyStatisticsItem?>()
            for (monthlyStatisticsItem in monthlyStatisticsItems) {
                if (monthlyStatisticsItem?.monthDate == newBalanceItemMonthKey) {
                    tempMonthItems.add(monthlyStatisticsItem)
                }
            }
            if (tempMonthItems.isNotEmpty()) {
                val monthItem = tempMonthItems[0]
                val monthSummary = BalanceItem(
                        dateString = formatDate(parseDate(createTime)),
                        rechargeAmount = monthItem?.rechargeAmount,
                        consumptionAmount = monthItem?.consumptionAmount,
                        withdrawAmount = monthItem?.withdrawAmount)
                balanceItems.add(monthSummary)

                if (pageNum == 1) {
                    tvFundsRecharge.text = "" + balanceItems[0]?.rechargeAmount
                    tvFundsConsumption.text = "" + balanceItems[0]?.consumptionAmount
                    tvFundsRefund.text = "" + balanceItems[0]?.withdrawAmount
                }
            }
        } else {
            val lastBalanceItem = balanceItems[balanceItems.size - 1]
            val lastBalanceItemCreateTime = lastBalanceItem?.createTime
            val newBalanceItemCreateTime = balanceItemRecords[0]?.createTime
            // Runs when the previous page ended in a later month than this page begins. A boundary
            // summary row is then added before the new records. It carries the new month's totals
            // and, in the `last*` fields, the previous month's totals, which the scroll listener
            // shows when scrolling back up.
            if (isAfterMonth(lastBalanceItemCreateTime!!, newBalanceItemCreateTime!!)) {
                val newBalanceItemMonthKey = formatMonthKey(parseDate(newBalanceItemCreateTime))
                val newTempMonthItems = mutableListOf<MonthlyStatisticsItem?>()
                for (monthlyStatisticsItem in monthlyStatisticsItems) {
                    if (monthlyStatisticsItem?.monthDate == newBalanceItemMonthKey)
                        newTempMonthItems.add(monthlyStatisticsItem)
                }

                val lastItemMonthKey = formatMonthKey(parseDate(lastBalanceItemCreateTime))
                val lastTempMonthItems = mutableListOf<MonthlyStatisticsItem?>()
                for (monthlyStatisticsItem in monthlyStatisticsItems) {
                    if (monthlyStatisticsItem?.monthDate == lastItemMonthKey)
                        lastTempMonthItems.add(monthlyStatisticsItem)
                }
                // Null when the previous month has no statistics, which leaves the `last*` fields
                // null.
                val lastMonthItem: MonthlyStatisticsItem? = if (lastTempMonthItems.isNotEmpty()) lastTempMonthItems[0] else null

                if (newTempMonthItems.isNotEmpty()) {
                    val newMonthItem = newTempMonthItems[0]
                    val itemFirst = BalanceItem(
                            dateString = formatDate(parseDate(newBalanceItemCreateTime)),
                            rechargeAmount = newMonthItem?.rechargeAmount,
                            consumptionAmount = newMonthItem?.consumptionAmount,
                            withdrawAmount = newMonthItem?.withdrawAmount,
                            lastDateString = formatDate(parseDate(lastBalanceItemCreateTime)),
                            lastConsumptionAmount = lastMonthItem?.consumptionAmount,
                            lastRechargeAmount = lastMonthItem?.rechargeAmount,
                            lastWithdrawAmount = lastMonthItem?.withdrawAmount)
                    balanceItems.add(itemFirst)
                }
            }
        }

        // 相邻记录跨月时插入月度统计项
        val monthlyBalanceItems = mutableListOf<BalanceItem?>()
        // Example: records A and B in one month, then C in the month before, with statistics for
        // both. The output order is A, B, then a summary for C's month whose `last*` fields hold
        // A's month, then C.
        for (balanceItem in balanceItemRecords) {
            monthlyBalanceItems.add(balanceItem)
            val nextIndex = balanceItemRecords.indexOf(balanceItem) + 1
            if (nextIndex < balanceItemRecords.size) {
                val itemCreateTime = balanceItem?.createTime
                val nextItemCreateTime = balanceItemRecords[nextIndex]?.createTime
                if (isAfterMonth(itemCreateTime!!, nextItemCreateTime!!)) {
                    val newBalanceItemMonthKey = formatMonthKey(parseDate(nextItemCreateTime))
                    val newTempMonthItems = mutableListOf<MonthlyStatisticsItem?>()
                    for (monthItem in monthlyStatisticsItems) {
                        if (monthItem?.monthDate == newBalanceItemMonthKey)
                            newTempMonthItems.add(monthItem)
                    }

                    val lastItemMonthKey = formatMonthKey(parseDate(itemCreateTime))
                    val lastTempMonthItems = mutableListOf<MonthlyStatisticsItem?>()
                    for (monthItem in monthlyStatisticsItems) {
                        if (monthItem?.monthDate == lastItemMonthKey)
                            lastTempMonthItems.add(monthItem)
                    }
                    val lastMonthItem: MonthlyStatisticsItem? = if (lastTempMonthItems.isNotEmpty()) lastTempMonthItems[0] else null
                    if (newTempMonthItems.isNotEmpty()) {
                        val newMonthItem = newTempMonthItems[0]
                        val itemFirst = BalanceItem(
                                dateString = formatDate(parseDate(nextItemCreateTime)),
                                rechargeAmount = newMonthItem?.rechargeAmount,
                                consumptionAmount = newMonthItem?.consumptionAmount,
                                withdrawAmount = newMonthItem?.withdrawAmount,
                                lastDateString = formatDate(parseDate(itemCreateTime)),
                                lastConsumptionAmount = lastMonthItem?.consumptionAmount,
                                lastRechargeAmount = lastMonthItem?.rechargeAmount,
                                lastWithdrawAmount = lastMonthItem?.withdrawAmount)
                        monthlyBalanceItems.add(itemFirst)
                    }
                }
            }
        }

        // Null records are dropped here. Summary rows were already added to `balanceItems` before
        // this page's records.
        balanceItems.addAll(monthlyBalanceItems.filterNotNull())

        // Refreshes the whole list, because rows may be inserted at several positions.
        mAdapter.notifyDataSetChanged()
    }


    /**
     * Builds the page request from `pageNum`, `pageSize`, the optional time bounds and the current
     * `filterItems`.
     */
    private fun fetchBalanceList() {
        val queryMap = mutableMapOf<String, Any?>()
        queryMap["pageNum"] = pageNum
        queryMap["pageSize"] = pageSize
        if (!beginTime.isNullOrEmpty())
            queryMap["beginTime"] = beginTime
        if (!endTime.isNullOrEmpty())
            queryMap["endTime"] = endTime
        presenter?.queryBalanceList(queryMap, memberId ?: "", filterItems)
    }

    private fun formatDate(date: Date) = SimpleDateFormat("", Locale.CHINA).format(date)

    /**
     * Produces a year-then-month key that is compared with `monthDate` by plain string equality.
     */
    private fun formatMonthKey(date: Date) = SimpleDateFormat("yyyyMM", Locale.CHINA).format(date)

    /**
     * Expects "yyyy-MM-dd HH:mm:ss". Text that does not match makes `SimpleDateFormat.parse` throw
     * a `ParseException`.
     */
    private fun parseDate(dateString: String): Date {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
        return sdf.parse(dateString)
    }

    /**
     * Returns true only when `date1` falls in a later calendar month than `date2`. For example,
     * March vs February of the same year gives true. December vs the following January gives
     * false, and January vs the previous December gives true through the year test. Two dates in
     * the same month give false.
     */
    private fun isAfterMonth(date1Str: String, date2Str: String): Boolean {
        // 将字符串转换为 Date 对象
        val date1 = parseDate(date1Str)
        val date2 = parseDate(date2Str)

        // 将 Date 对象转换为 Calendar 对象
        val calendar1 = Calendar.getInstance()
        calendar1.time = date1
        val calendar2 = Calendar.getInstance()
        calendar2.time = date2

        // 比较月份（注意月份是从0开始计数的）
        return calendar1[Calendar.YEAR] == calendar2[Calendar.YEAR] && calendar1[Calendar.MONTH] > calendar2[Calendar.MONTH] ||
                // 或者比较年份
                calendar1[Calendar.YEAR] > calendar2[Calendar.YEAR]
    }

    /**
     * Offers only the year and month columns, limited to the range from `startDate` to the current
     * moment, which is also the preselected value.
     */
    private fun showDatePicker(tvTime: TextView) {
        val pvTime: TimePickerView?
        val selectedDate = Calendar.getInstance()
        val startDate = Calendar.getInstance()
        // The Kotlin index setter calls `Calendar.set(year, month, date)`, where the month index
        // is zero-based.
        startDate[2010, 1] = 1
        pvTime = TimePickerBuilder(this,
                OnTimeSelectListener { date: Date?, _: View? ->
                    onDateSelected(tvTime, date!!, null)
                })
                .setType(booleanArrayOf(true, true, false, false, false, false))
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
                .setDate(selectedDate)
                .setRangDate(startDate, selectedDate)
                .setLabel("", "", "", "", "", "")
                .build()
        pvTime!!.show()
    }

    /**
     * Sets `endTime` to the picked year and month, updates both the header label and the tapped
     * view, then refreshes from page 1.
     */
    private fun onDateSelected(tvTime: TextView, date: Date, v: View?) {
        val calendar1 = Calendar.getInstance()
        calendar1.time = date
        endTime = DateRangeHelper.formatYearMonth(calendar1.get(Calendar.YEAR), calendar1.get(Calendar.MONTH) + 1)
        val dateFormat = SimpleDateFormat("", Locale.getDefault())
        sticky_date_text.text = dateFormat.format(date)
        tvTime.text = dateFormat.format(date)
        smartRefreshLayout.autoRefresh()
    }

    @SuppressLint("InflateParams")
    private fun showPopupWindow(selectValue: String) {
        val popupWindow = FixPopupWindow(this)

        val contentView = LayoutInflater.from(this).inflate(R.layout.pop_vip_filter_layout, null, false)

        contentView.rvFilterList.layoutManager = LinearLayoutManager(this)

        val filterList = mutableListOf<String>().apply {
            add("")
            add("")
            add("")
            add("")
            add("")
            add("")
            add("")
            add("∟销售退货作废")
            add("")
            add("")
        }

        val tempFilerList = mutableListOf<String>()
        for (filterItem in filterList) {
            if (filterItem.contains(selectValue)) {
                tempFilerList.add(filterItem)
            }
        }

        // Highlights the first row whose text contains the current label, or nothing (-1) when no
        // row matches.
        val selectPosition = if (tempFilerList.isNotEmpty()) filterList.indexOf(tempFilerList[0]) else -1

        contentView.rvFilterList.adapter = VipFilterPopAdapter(this, filterList, selectPosition) { position ->
            var selectValue = filterList[position]

            if (selectValue.contains("")) {
                selectValue = selectValue.substring(1, selectValue.length)
            }

            transaction_type_text.text = selectValue

            // Rebuilt on every pick. Positions not listed in the `when`, such as 0, leave it
            // empty, so no type filter is sent.
            filterItems.clear()
            when (position) {
                1 -> {
                    filterItems.apply {
                        add("")
                        add("")
                        add("")
                    }
                }

                2 -> {
                    filterItems.apply {
                        add("")
                    }
                }

                3 -> {
                    filterItems.apply {
                        add("")
                    }
                }

                4 -> {
                    filterItems.apply {
                        add("")
                    }
                }

                5 -> {
                    filterItems.apply {
                        add("")
                        add("")
                    }
                }

                6 -> {
                    filterItems.apply {
                        add("")
                    }
                }

                // 销售退货作废
                7 -> {
                    filterItems.apply {
                        add("")
                    }
                }

                8 -> {
                    filterItems.apply {
                        add("")
                    }
                }

                9 -> {
                    filterItems.apply {
                        add("")
                    }
                }
            }
            popupWindow.dismiss()
            // Refreshing resets `pageNum` to 1, so the new filter applies from the first page.
            smartRefreshLayout.autoRefresh()
        }

        // Tapping anywhere on the popup's root layout closes it.
        contentView.root_layout.clickWithTrigger {
            popupWindow.dismiss()
        }

        popupWindow.contentView = contentView
        popupWindow.isOutsideTouchable = true
        popupWindow.isFocusable = true
        // A fully transparent background together with `isOutsideTouchable` lets a touch outside
        // the popup dismiss it.
        popupWindow.setBackgroundDrawable(ColorDrawable(0))
        popupWindow.width = ViewGroup.LayoutParams.MATCH_PARENT
        // Sizes the popup from the screen height minus the label's bottom edge and its height, so
        // it fills the space below the drop-down anchor.
        popupWindow.height = DensityUtil.getScreenHeight(this) - transaction_type_text.bottom - transaction_type_text.height
        popupWindow.showAsDropDown(transaction_type_text, 0, 0)
    }
}
