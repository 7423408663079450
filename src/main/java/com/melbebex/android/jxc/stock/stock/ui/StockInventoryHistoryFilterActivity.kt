/*
 * Lets the user build an inventory-history filter and returns it to the caller. The incoming
 * "filter" extra fills in the keyword box, seller label, date option and both date slots. A seller
 * is picked through FilterSelectSellerActivity and comes back through onActivityResult. The "其他时间"
 * option opens a day picker whose text goes into the adapter. Confirm turns the chosen option into
 * a start and end date, checks custom ranges, and returns a new InventoryHistoryFilter with
 * RESULT_OK. Reset clears the controls and replaces the filter with an empty one.
 */
package com.melbebex.android.jxc.stock.stock.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.inventory.mvp.StockInventoryHistoryFilterView
import app.inventory.presenter.InventoryCountPresenter
import base.BaseActivity
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.filter.InventoryHistoryFilter
import com.melbebex.android.jxc.bean.stock.StoreUserInfo
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.android.jxc.common.dateStringEndOfDayOffset
import com.melbebex.android.jxc.common.dateStringAtDayOffset
import com.melbebex.android.jxc.common.getCurrentMonth
import com.melbebex.android.jxc.common.getCurrentYear
import com.melbebex.android.jxc.common.firstDayOfMonth
import com.melbebex.android.jxc.common.lastDayOfMonth
import com.melbebex.android.jxc.common.isDateNotAfter
import com.melbebex.android.jxc.stock.common.FilterSelectSellerActivity
import com.melbebex.android.jxc.stock.stock.adapter.InventorySelectFilterAdapter
import com.melbebex.jxc.library.view.EditTextField
import org.jetbrains.anko.startActivityForResult
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * 库存盘点筛选界面
 */
class StockInventoryHistoryFilterActivity : BaseActivity<InventoryCountPresenter>(), StockInventoryHistoryFilterView {

    private lateinit var mAdapter: InventorySelectFilterAdapter
    /**
     * Working copy of the filter that seller picks write into; those writes are skipped while it
     * is null. It is internal so SellerSelectListener can update it.
     */
    internal var filter: InventoryHistoryFilter? = null

    /**
     * Sent to the seller picker as its current choice, so the picker reopens on the last pick.
     */
    private var selectedSeller: StoreUserInfo? = null
    override fun getLayoutId(): Int {
        return R.layout.activity_inventory_history_filter
    }

    override fun initData(savedInstanceState: Bundle?) {
        filter = intent.getParcelableExtra("filter") as InventoryHistoryFilter?
        titleView?.text = getString(R.string.filter)
        // A missing or empty name becomes "全部". For example, a filter with userName "" gives a
        // seller labelled 全部 that keeps the filter's userId.
        selectedSeller = StoreUserInfo(userName = if (filter?.userName.isNullOrEmpty()) "全部" else filter?.userName, id = filter?.userId)
        initViews()
    }

    private fun initViews() {
        // Request code 16 and "from" = 3 must match the checks in onActivityResult, or the
        // returned seller is ignored.
        findViewById<TextView>(R.id.select_inventory_person).clickWithTrigger { startActivityForResult<FilterSelectSellerActivity>(16, "from" to 3, "select_seller" to selectedSeller)}
        findViewById<RecyclerView>(R.id.rv_filter_options).layoutManager = LinearLayoutManager(this)
        val filterOptions = mutableListOf<String>().apply {
            add("全部")
            add("今日")
            add("昨日")
            add("本月")
            add("上月")
            add("其他时间")
        }
        // The adapter reports which date slot was tapped, and that index is passed back to
        // selectDate. When restoring, 0 is the start slot and 1 is the end slot.
        mAdapter = InventorySelectFilterAdapter(this, filterOptions) { position -> showDatePicker(position) }
        findViewById<RecyclerView>(R.id.rv_filter_options).adapter = mAdapter

        findViewById<TextView>(R.id.cancel_text).clickWithTrigger {
            // -1 clears the option selection. The filter becomes a blank one, but the screen stays
            // open until confirm.
            mAdapter.selectPosition(-1)
            findViewById<EditTextField>(R.id.et_search_stock_history).setText("")
            findViewById<TextView>(R.id.select_inventory_person).setText("全部")
            filter = InventoryHistoryFilter()
        }

        findViewById<TextView>(R.id.define_text).clickWithTrigger {
            // -1 means no option is chosen. It matches no branch below, so both dates stay empty,
            // the same as 全部.
            val selectedPosition = mAdapter.selectedPosition
            val keyword = findViewById<EditTextField>(R.id.et_search_stock_history).text.toString().trim()
            var startDate = ""
            var endDate = ""

            when (selectedPosition) {
                0 -> {
                    // 全部
                    startDate = ""
                    endDate = ""
                }
                1 -> {
                    // 今日
                    startDate = dateStringAtDayOffset(0)
                    endDate = dateStringEndOfDayOffset(0)
                }
                2 -> {
                    // 昨日
                    startDate = dateStringAtDayOffset(-1)
                    endDate = dateStringEndOfDayOffset(-1)
                }
                3 -> {
                    // 本月
                    val year = getCurrentYear()
                    val month = getCurrentMonth()
                    startDate = firstDayOfMonth(year, month)
                    endDate = lastDayOfMonth(year, month)
                }
                4 -> {
                    // 上月
                    val year = getCurrentYear()
                    val month = getCurrentMonth() - 1
                    startDate = firstDayOfMonth(year, month)
                    endDate = lastDayOfMonth(year, month)
                }
                5 -> {
                    // 其他
                    startDate = mAdapter.startDate
                    endDate = mAdapter.endDate
                    // Only custom ranges are checked. An empty slot, or an end before the start,
                    // shows a toast and returns without closing, so the user can correct it.
                    if (startDate.isEmpty() || endDate.isEmpty()) {
                        Toast.makeText(this, "请选择开始和结束时间。", Toast.LENGTH_SHORT).show()
                        return@clickWithTrigger
                    }
                    if (!isDateNotAfter(startDate, endDate)) {
                        Toast.makeText(this, "结束时间不能早于开始时间", Toast.LENGTH_SHORT).show()
                        return@clickWithTrigger
                    }
                }
            }

            // The user fields come from the filter, which seller picks have already updated. The
            // position is stored so that reopening restores the same option.
            val filterResult = InventoryHistoryFilter(filter?.userId, filter?.userName, keyword, startDate, endDate, selectedPosition)
            setResult(RESULT_OK, Intent().apply { putExtra("filter", filterResult) })
            finish()
        }
        findViewById<EditTextField>(R.id.et_search_stock_history).setButtonPadding(5F)

        // 恢复筛选条件
        findViewById<EditText>(R.id.et_search_stock_history).setText(filter?.keyWords)
        findViewById<TextView>(R.id.select_inventory_person).setText(if (filter?.userName.isNullOrEmpty()) { "全部" } else { filter?.userName })
        // Restores the option first and then both date slots, defaulting to no selection and empty
        // dates when no filter arrived.
        mAdapter.selectPosition(filter?.position ?: -1)
        mAdapter.selectDate(0, filter?.startDate ?: "")
        mAdapter.selectDate(1, filter?.endDate ?: "")
    }

    private fun showDatePicker(position: Int) {
        // The picker shows year, month and day only. The chosen Date is formatted as yyyy-MM-dd
        // into the slot given by position, and taps outside the picker don't dismiss it.
        TimePickerBuilder(this) { date, _ ->
            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            mAdapter.selectDate(position, sdf.format(date))
        }.setType(booleanArrayOf(true, true, true, false, false, false))
            .setTitleSize(16).setSubCalSize(15).setTitleText("选择日期")
            .setTitleColor(ContextCompat.getColor(this, R.color.black_font_333333))
            .setCancelColor(ContextCompat.getColor(this, R.color.grey_font_666666))
            .setSubmitColor(ContextCompat.getColor(this, R.color.blue_font_448ABF))
            .setContentTextSize(16)
            .setLineSpacingMultiplier(1.8F)
            .setTextColorCenter(ContextCompat.getColor(this, R.color.black_font_333333))
            .setOutSideCancelable(false)
            .setLabel("年", "月", "日", "", "", "")
            .build().show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Matching the request-code and result-code pair skips cancelled or unrelated results.
        when(requestCode to resultCode){
            16 to RESULT_OK -> {
                val seller = data?.getParcelableExtra<StoreUserInfo>("select_seller")
                val from = data?.getIntExtra("from", 0)
                // The reply's "from" flag must still be 3. Only then are the label, the filter
                // fields and the remembered seller updated together.
                if (from == 3) {
                    findViewById<TextView>(R.id.select_inventory_person).setText(seller?.userName)
                    filter?.userId = seller?.id ?: ""
                    filter?.userName = seller?.userName ?: ""
                    selectedSeller = seller
                }
            }
        }
    }

    override fun onRetry2() { }

    override fun createPresenter(): InventoryCountPresenter = InventoryCountPresenter(this)

    override fun getLoadSirView(): View? = null
}
