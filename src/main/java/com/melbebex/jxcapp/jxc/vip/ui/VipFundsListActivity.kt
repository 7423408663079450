/*
 * Shows a member's balance transactions as a paged list and inserts a month summary row wherever
 * consecutive records step back into an earlier month. A sticky header shows the current month's
 * recharge, consumption and withdrawal totals. init wires the list and controls, then autoRefresh
 * fires onRefresh, which resets pageNum and calls loadData; the presenter answers through
 * onBalanceLoaded or showError. The results pass through mergeRecords into balanceItems, the list
 * the adapter reads. The type popup rewrites transactionTypes and the month picker rewrites
 * endTime, and both then auto-refresh so the next request carries the new filter.
 */
package com.melbebex.jxcapp.jxc.vip.ui

import android.annotation.SuppressLint
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.melbebex.android.jxc.R
import com.melbebex.jxc.library.base.BaseActivity
import com.melbebex.jxc.library.util.DisplayUtils
import com.melbebex.jxc.library.util.YearMonthUtils
import com.melbebex.jxc.library.view.FixPopupWindow
import com.melbebex.jxcapp.jxc.bean.vip.balance.BalanceItem
import com.melbebex.jxcapp.jxc.bean.vip.balance.MonthlyStatisticsItem
import com.melbebex.jxcapp.jxc.bean.vip.balance.VipBalanceContactInfo
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import com.melbebex.jxcapp.jxc.vip.adapter.VipFilterPopAdapter
import com.melbebex.jxcapp.jxc.vip.adapter.VipFundsListAdapter
import com.melbebex.jxcapp.jxc.vip.contract.VipFundsPresenter
import com.melbebex.jxcapp.jxc.vip.contract.VipFundsView
import com.melbebex.jxcapp.jxc.vip.presenter.VipFundsPresenterImpl
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

import kotlinx.android.synthetic.main.activity_vip_funds_list.*

import org.jetbrains.anko.startActivity

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.LinkedHashMap
import java.util.Locale

/**
 * The page number, the filters and balanceItems are mutable fields shared by the UI callbacks and
 * the presenter callbacks, and pageNum decides whether a response replaces the list or extends it.
 */
class VipFundsListActivity : BaseActivity<VipFundsPresenter>(), VipFundsView {

    /**
     * Read from the "id" intent extra in init; loadData sends an empty string when it is null.
     */
    private var memberId: String? = null
    private var beginTime: String? = null
    /**
     * Starts as the current month in initView and is replaced by each month picked in
     * showDatePicker; loadData sends it only when it is non-empty.
     */
    private var endTime: String? = null
    private lateinit var mAdapter: VipFundsListAdapter
    /**
     * Transaction codes sent with every request; each popup choice rebuilds it, and choosing index
     * 0 leaves it empty.
     */
    private val transactionTypes = mutableListOf<String>()
    /**
     * Numbering starts at 1: onRefresh resets it, onLoadMore increments it before loading, and
     * showError steps it back after a failed later page.
     */
    private var pageNum = 1
    private val pageSize = 15
    /**
     * This same list instance is handed to the adapter, and it mixes server records with month
     * summary rows built in mergeRecords.
     */
    private val balanceItems = mutableListOf<BalanceItem?>()

    @SuppressLint("InflateParams")
    private fun showPopupWindow(keyword : String) {
        val popupWindow = FixPopupWindow(this)
        val contentView = LayoutInflater.from(this).inflate(R.layout.pop_vip_filter_layout, null, false)
        val recyclerView = contentView.findViewById<RecyclerView>(R.id.filter_recycler)
        recyclerView.layoutManager = LinearLayoutManager(this)

        // Positions in this list are the keys of the when block below, so reordering or inserting
        // entries must be matched there.
        val types = arrayListOf("全部交易类型","全部充值","∟销售退货","∟销售作废","∟余额调整-增加","全部消费","∟销售收银","∟销售退货作废","全部提现","∟余额调整-减少")
        val searchResults = mutableListOf<String>()
        // Substring matching picks the first hit: the label "销售退货" is contained in both index 2
        // and index 7, so index 2 is highlighted, and no match gives -1.
        for (type in types) {
            if (type.contains(keyword)) {
                searchResults.add(type)
            }
        }

        // 获取第一个匹配项的索引
        val selectedIndex = if (searchResults.isNotEmpty()) types.indexOf(searchResults[0]) else -1

        recyclerView.adapter = VipFilterPopAdapter(this,types,selectedIndex) {
            var itemText = types[it]
            // The "∟" prefix marks a sub-type in the list only; removing it gives the label text,
            // which is also the keyword on the next popup open.
            if (itemText.contains("∟")){
                itemText = itemText.substring(1,itemText.length)
            }
            transaction_type_text.text = itemText
            // The list is cleared first, so each choice replaces the previous codes; indices 1 and
            // 5 send the union of the codes of the entries listed under them.
            transactionTypes.clear()
            when (it) {
                1->{
                    transactionTypes.add("MT301")
                    transactionTypes.add("T102")
                    transactionTypes.add("T10101")
                }
                2->transactionTypes.add("T102")
                3->transactionTypes.add("T10101")
                4->transactionTypes.add("MT301")
                5->{
                    transactionTypes.add("T101")
                    transactionTypes.add("T10201")
                }
                6->transactionTypes.add("T101")
                7->transactionTypes.add("T10201")
                8->transactionTypes.add("MT302")
                9->transactionTypes.add("MT302")
            }
            // autoRefresh goes through onRefresh, so a new filter always reloads from page 1.
            popupWindow.dismiss()
            refresh_layout.autoRefresh()
        }

        // Tapping the popup's root area, outside the list rows, closes it without changing the
        // filter.
        clickWithTrigger(contentView.findViewById<LinearLayout>(R.id.root_layout)) {
            popupWindow.dismiss()
        }

        popupWindow.contentView = contentView
        popupWindow.isOutsideTouchable = true
        popupWindow.isFocusable = true
        popupWindow.setBackgroundDrawable(ColorDrawable(0x00000000)) //设置背景色透明
        // 设置popupWindow宽度为全屏
        popupWindow.width = ViewGroup.LayoutParams.MATCH_PARENT
        // popupWindow高度：屏幕高度减去筛选栏底部位置和筛选栏高度
        popupWindow.height =
            DisplayUtils.getScreenHeight(this) - transaction_type_text.bottom - transaction_type_text.height

        // The popup opens directly under the filter label, with no offset.
        popupWindow.showAsDropDown(transaction_type_text, 0, 0)
    }

    /**
     * Every createTime must match this pattern; a value that doesn't makes parse throw, which
     * would abort mergeRecords or isLaterMonth.
     */
    private fun parseDate(dateString: String): Date {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
        return dateFormat.parse(dateString)
    }

    override fun showError(msg: String?, errorCode: Int) {
        // A failure on the first page replaces the list with the error state. A failure on later
        // pages shows a toast, steps the page number back and marks the load-more as failed.
        if (pageNum == 1) {
            loadService?.showWithConvertor(errorCode)
            refresh_layout.finishRefresh()
        } else {
            // Stepping back means the next load-more asks for the same page again: a failure on
            // page 3 returns pageNum to 2, and the retry increments it to 3.
            pageNum--
            msg?.let { Toast.makeText(this, msg, Toast.LENGTH_SHORT).show() }
            refresh_layout.finishLoadMore(false)
        }
    }

    override fun getRecyclerView() = recycler_view

    override fun getLayoutId() = R.layout.activity_vip_funds_list

    override fun initData() {
    }

    /**
     * LinkedHashMap keeps the parameters in insertion order; pageNum and pageSize are always sent,
     * and beginTime and endTime only when they are non-empty.
     */
    private fun loadData() {
        val map = LinkedHashMap<String, Any>()
        map["pageNum"] = pageNum
        map["pageSize"] = pageSize
        if (!beginTime.isNullOrEmpty()) {
            map["beginTime"] = beginTime!!
        }
        if (!endTime.isNullOrEmpty()) {
            map["endTime"] = endTime!!
        }
        presenter?.loadBalanceDetails(map, memberId ?: "", transactionTypes)
    }

    /**
     * initView must run before autoRefresh, because it installs the refresh listener and sets the
     * default endTime that the first load needs.
     */
    override fun init(savedInstanceState: Bundle?) {
        titleView?.text = "余额往来明细"
        memberId = intent.getStringExtra("id")
        initRecyclerView()
        initView()
        refresh_layout.autoRefresh()
    }

    private fun initRecyclerView() {
        val layoutManager = LinearLayoutManager(this)
        recycler_view.layoutManager = layoutManager
        // The first callback opens the detail screen with the tapped item, and the second opens
        // the month picker bound to the tapped TextView.
        mAdapter = VipFundsListAdapter(this,balanceItems,
            { position, balanceItem ->
                startActivity<VipFundsDetailActivity>("item" to  balanceItem)
            },{ _, textView ->
                showDatePicker(textView)
            })
        recycler_view.adapter = mAdapter
        // Keeps the sticky header in step with the first visible row as the user scrolls.
        recycler_view.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            @SuppressLint("SetTextI18n")
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                val itemPosUsers = layoutManager.findFirstVisibleItemPosition()
                // When a view-type-1 row is first visible and the row two below it is a summary
                // row while scrolling up (dy < 0), the header shows that summary's last* fields.
                // These hold the totals of the later month that precedes it in the list.
                if (recyclerView.adapter?.getItemViewType(itemPosUsers) == 1) {
                    // Bounds check so that reading two rows ahead never passes the end of
                    // balanceItems.
                    if (itemPosUsers + 2 < balanceItems.size) {
                        if (recyclerView.adapter?.getItemViewType(itemPosUsers + 2) == 0  && dy < 0 ) {
                            val firstVisibleItem = balanceItems[itemPosUsers + 2]
                            sticky_date_text.text = firstVisibleItem?.lastDateString
                            sticky_recharge_text.text = "充值：￥${firstVisibleItem?.lastRechargeAmount}"
                            sticky_consume_text.text = "消费：￥${firstVisibleItem?.lastConsumptionAmount}"
                            sticky_withdraw_text.text = "提现：￥${firstVisibleItem?.lastWithdrawAmount}"
                        }
                    }
                }
                // A summary row at the top shows its own month's totals.
                if (recyclerView.adapter?.getItemViewType(itemPosUsers) == 0) {
                    val firstVisibleItem = balanceItems[itemPosUsers]
                    sticky_date_text.text = firstVisibleItem?.dateString
                    sticky_recharge_text.text = "充值：￥${firstVisibleItem?.rechargeAmount}"
                    sticky_consume_text.text = "消费：￥${firstVisibleItem?.consumptionAmount}"
                    sticky_withdraw_text.text = "提现：￥${firstVisibleItem?.withdrawAmount}"
                }
            }
        })
    }

    private fun initView() {

        // 获取当前日期
        val now = Date()
        val calendar = Calendar.getInstance().apply {
            time = now
        }

        // Calendar.MONTH is zero-based, so adding 1 gives calendar months 1 to 12.
        endTime = YearMonthUtils.getYearMonth(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH)+1)

        // 设置默认日期显示
        sticky_date_text.text = formatYearMonth(now)

        clickWithTrigger(
            transaction_type_text
        ) {
            // The current label is passed as the search keyword so the popup marks the active
            // type.
            val titleText = transaction_type_text.text.toString()
            showPopupWindow(titleText)
        }

        clickWithTrigger(
            sticky_date_text
        ) {
            showDatePicker(sticky_date_text)
        }

        refresh_layout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The page is advanced before the request; showError undoes this when the request
                // fails.
                pageNum++
                loadData()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // The app bar is expanded and any error or empty state is cleared before page 1 is
                // requested again.
                appbar_layout.setExpanded(true, false) //展开AppBarLayout
                loadService?.showSuccess()
                pageNum = 1
                loadData()
            }
        })
    }

    // 格式化为年月格式的方法
    private fun formatYearMonth(date: Date): String {
        val dateFormat = SimpleDateFormat("yyyy年MM月", Locale.CHINA)
        return dateFormat.format(date)
    }

    // 格式化为月份键格式的方法
    private fun formatMonthKey(date: Date): String {
        // This key must equal a statistics item's monthDate for mergeRecords to find that month's
        // totals; a createTime in March gives a key ending in "03".
        val monthFormat = SimpleDateFormat("yyyyMM", Locale.CHINA)
        return monthFormat.format(date)
    }

    override fun createPresenter() = VipFundsPresenterImpl(this)

    /**
     * Lets the user pick a year and month; a pick sets endTime, updates the labels and reloads
     * from page 1.
     */
    private fun showDatePicker( textView: TextView ) {

        val startCalendar = Calendar.getInstance()
        val endCalendar = Calendar.getInstance()
        // Despite its name, endCalendar is the earliest selectable month and startCalendar (now)
        // is the latest one and the default; the month argument to set is zero-based.
        endCalendar.set(2010, 1, 1)

        val pvTime = TimePickerBuilder(this, OnTimeSelectListener { date, v ->
            val yearMonthCalendar = Calendar.getInstance()
            yearMonthCalendar.time = date
            // Only endTime changes here; the month is turned into 1 to 12 the same way as in
            // initView.
            endTime = YearMonthUtils.getYearMonth(yearMonthCalendar.get(Calendar.YEAR),yearMonthCalendar.get(Calendar.MONTH)+1)
            // 更新选择器上的日期显示
            val dateFormat = SimpleDateFormat("yyyy年MM月", Locale.getDefault())
            sticky_date_text.text = dateFormat.format(date)
            // textView may be the sticky header itself or a label inside a list row, so both are
            // updated.
            textView.text = dateFormat.format(date)
            refresh_layout.autoRefresh()
        })
            .setType(booleanArrayOf(true, true, false, false, false,false)) // 只显示年月
            .setTitleSize(16)
            .setSubCalSize(15)
            .setTitleText("")
            .setTitleColor(ContextCompat.getColor(this, R.color.black_font_333333))
            .setCancelColor(ContextCompat.getColor(this, R.color.grey_font_666666))
            .setSubmitColor(ContextCompat.getColor(this, R.color.blue_font_448ABF))
            .setContentTextSize(16)
            .setLineSpacingMultiplier(1.8f)
            .setTextColorCenter(ContextCompat.getColor(this, R.color.black_font_333333))
            .setOutSideCancelable(false)
            .setDate(startCalendar)  // 设置当前年月为默认年月
            .setRangDate(endCalendar, startCalendar) // 设置可选年月范围
            .setLabel("", "", "", "", "", "")
            .build()

        pvTime.show()
    }

    @SuppressLint("SetTextI18n")
    override fun onBalanceLoaded(vipBalanceContactInfo: VipBalanceContactInfo?) {
        val records = vipBalanceContactInfo?.memberBalanceTransactions?.records
        val monthlyStatistics = vipBalanceContactInfo?.monthlyStatistics
        if (pageNum == 1) {
            // Both records and statistics are required, so records without any monthly statistics
            // also show the empty state.
            if (records.isNullOrEmpty() || monthlyStatistics.isNullOrEmpty()) {
                sticky_recharge_text.text = "充值：￥0.00"
                sticky_consume_text.text = "消费：￥0.00"
                sticky_withdraw_text.text = "提现：￥0.00"
                loadService?.showWithConvertor(0)
            } else{
                balanceItems.clear()
                loadService?.showSuccess()
                mergeRecords(records, monthlyStatistics)
            }
            refresh_layout.finishRefresh()
        }else{
            if (!records.isNullOrEmpty() && !monthlyStatistics.isNullOrEmpty()) {
                refresh_layout.finishLoadMore()
                mergeRecords(records, monthlyStatistics)
            }else{
                refresh_layout.finishLoadMoreWithNoMoreData()
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun mergeRecords(records: List<BalanceItem?>, monthlyStatistics: List<MonthlyStatisticsItem?>) {
        // 根据第一条数据时间，填充页面数据
        if (balanceItems.isEmpty()){
            val dateString = records[0]?.createTime!!
            val monthKey = formatMonthKey(parseDate(dateString))
            sticky_date_text.text = formatYearMonth(parseDate(dateString))
            // 查找对应月份的统计数据
            val matchingMonthlyStatistics = monthlyStatistics.filter { it?.monthDate == monthKey }
            if (matchingMonthlyStatistics.isNotEmpty()) {
                val monthlyStat = matchingMonthlyStatistics[0]
                val currentMonthInfo = BalanceItem(dateString = formatYearMonth(parseDate(dateString)), consumptionAmount = monthlyStat?.consumptionAmount, rechargeAmount = monthlyStat?.rechargeAmount, withdrawAmount = monthlyStat?.withdrawAmount)
                balanceItems.add(currentMonthInfo)
                if (pageNum == 1){
                    sticky_recharge_text.text = "充值：￥${balanceItems[0]?.rechargeAmount}"
                    sticky_consume_text.text = "消费：￥${balanceItems[0]?.consumptionAmount}"
                    sticky_withdraw_text.text = "提现：￥${balanceItems[0]?.withdrawAmount}"
                }
            }
        }else{
            // After every merge the last element is a record, because summary rows are only added
            // between records, so its createTime is present.
            val nextDateString = balanceItems[balanceItems.size - 1]?.createTime!!
            val dateString = records[0]?.createTime!!
            // When a new page starts in an earlier month than the last loaded record, a summary
            // row for the new month is placed first, with the previous month's totals as its last*
            // fields.
            if (isLaterMonth(nextDateString,dateString)) {
                val monthKey = formatMonthKey(parseDate(dateString))
                val matchingMonthlyStatisticsNow = monthlyStatistics.filter { it?.monthDate == monthKey }
                val nextMonthKey = formatMonthKey(parseDate(nextDateString))
                val matchingMonthlyStatistics = monthlyStatistics.filter { it?.monthDate == nextMonthKey }
                var nextMonthlyStat : MonthlyStatisticsItem? =null
                if (matchingMonthlyStatistics.isNotEmpty()) {
                    nextMonthlyStat = matchingMonthlyStatistics[0]
                }
                if (matchingMonthlyStatisticsNow.isNotEmpty()) {
                    val monthlyStat = matchingMonthlyStatisticsNow[0]
                    val currentMonthInfo = BalanceItem(dateString = formatYearMonth(parseDate(dateString)), consumptionAmount = monthlyStat?.consumptionAmount, rechargeAmount = monthlyStat?.rechargeAmount, withdrawAmount = monthlyStat?.withdrawAmount, lastDateString = formatYearMonth(parseDate(nextDateString)), lastConsumptionAmount = nextMonthlyStat?.consumptionAmount, lastRechargeAmount = nextMonthlyStat?.rechargeAmount, lastWithdrawAmount = nextMonthlyStat?.withdrawAmount)
                    balanceItems.add(currentMonthInfo)
                }
            }
        }
        val balanceItem: MutableList<BalanceItem?> = mutableListOf()
        // 遍历每条记录，跨月时插入对应月份的统计项
        records.forEach { balanceRecord ->
            balanceItem.add(balanceRecord)
            // indexOf returns the position of the first equal element, so a record equal to an
            // earlier one in the page is compared against that earlier record's successor.
            val index = records.indexOf(balanceRecord)
            if (index + 1 < records.size) {
                val nextDateString = balanceRecord?.createTime!!
                val dateString = records[index+1]?.createTime!!
                // For a page holding two April records followed by a March record, the result is
                // r1, r2, then a March summary carrying April's totals as last*, then r3.
                if (isLaterMonth(nextDateString,dateString)) {
                    val monthKey = formatMonthKey(parseDate(dateString))
                    val matchingMonthlyStatisticsNow = monthlyStatistics.filter { it?.monthDate == monthKey }
                    val nextMonthKey = formatMonthKey(parseDate(nextDateString))
                    val matchingMonthlyStatistics = monthlyStatistics.filter { it?.monthDate == nextMonthKey }
                    var nextMonthlyStat : MonthlyStatisticsItem? =null
                    if (matchingMonthlyStatistics.isNotEmpty()) {
                        nextMonthlyStat = matchingMonthlyStatistics[0]
                    }
                    // Without statistics for the new month no summary row is inserted, even though
                    // the month changes.
                    if (matchingMonthlyStatisticsNow.isNotEmpty()) {
                        val monthlyStat = matchingMonthlyStatisticsNow[0]
                        val currentMonthInfo = BalanceItem(dateString = formatYearMonth(parseDate(dateString)), consumptionAmount = monthlyStat?.consumptionAmount, rechargeAmount = monthlyStat?.rechargeAmount, withdrawAmount = monthlyStat?.withdrawAmount, lastDateString = formatYearMonth(parseDate(nextDateString)), lastConsumptionAmount = nextMonthlyStat?.consumptionAmount, lastRechargeAmount = nextMonthlyStat?.rechargeAmount, lastWithdrawAmount = nextMonthlyStat?.withdrawAmount)
                        balanceItem.add(currentMonthInfo)
                    }
                }
            }
        }
        balanceItems.addAll(balanceItem)
        // The whole list is redrawn, covering both the replaced first page and appended pages.
        mAdapter.notifyDataSetChanged()
    }

    // 判断第一个日期所在月份是否晚于第二个日期所在月份
    private fun isLaterMonth(dateString1: String, dateString2: String): Boolean {
        val date1 = parseDate(dateString1)
        val date2 = parseDate(dateString2)
        val calendar1 = Calendar.getInstance().apply { time = date1 }
        val calendar2 = Calendar.getInstance().apply { time = date2 }
        return (calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR) && calendar1.get(Calendar.MONTH) > calendar2.get(Calendar.MONTH))
                || (calendar1.get(Calendar.YEAR) > calendar2.get(Calendar.YEAR))
    }
}
