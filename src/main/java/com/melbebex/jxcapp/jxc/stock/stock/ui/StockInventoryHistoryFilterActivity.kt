/*
 * Lets the user edit an inventory-history filter and hands the edited filter back to the caller.
 * The incoming filter arrives under the "filter" extra, and its fields fill the keyword box, the
 * seller label and the date-option list. The seller is picked on another screen that reports back
 * through onActivityResult. That result is written into the shared filter field, which
 * confirmFilter later reads for the user id and name. Confirming turns the chosen date option into
 * concrete start and end strings and returns a new InventoryHistoryFilter with RESULT_OK.
 */
package com.melbebex.jxcapp.jxc.stock.stock.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.melbebex.android.jxc.R
import com.melbebex.jxc.library.base.BaseActivity
import com.melbebex.jxcapp.jxc.bean.filter.InventoryHistoryFilter
import com.melbebex.jxcapp.jxc.bean.stock.StoreUserInfo
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import com.melbebex.jxcapp.jxc.common.getCurrentMonth
import com.melbebex.jxcapp.jxc.common.getCurrentYear
import com.melbebex.jxcapp.jxc.common.getDayEnd
import com.melbebex.jxcapp.jxc.common.getDayStart
import com.melbebex.jxcapp.jxc.common.getMonthEnd
import com.melbebex.jxcapp.jxc.common.getMonthStart
import com.melbebex.jxcapp.jxc.common.isValidDateRange
import com.melbebex.jxcapp.jxc.stock.common.FilterSelectSellerActivity
import com.melbebex.jxcapp.jxc.stock.stock.adapter.InventorySelectFilterAdapter
import com.melbebex.jxcapp.jxc.stock.stock.contract.StockInventoryHistoryFilterView
import com.melbebex.jxcapp.jxc.stock.stock.presenter.StockInventoryHistoryFilterPresenter
import kotlinx.android.synthetic.main.activity_inventory_history_filter.*
import org.jetbrains.anko.startActivityForResult
import java.text.SimpleDateFormat
import java.util.Locale

class StockInventoryHistoryFilterActivity : BaseActivity<StockInventoryHistoryFilterPresenter>(), StockInventoryHistoryFilterView {

    /**
     * The incoming filter, or null if no extra was sent. Seller choices update its user fields in
     * place, and confirmFilter copies them out.
     */
    private var filter: InventoryHistoryFilter? = null

    /**
     * Passed to the seller picker under "select_seller". Only onActivityResult updates it.
     */
    private var selectedSeller: StoreUserInfo? = null

    /**
     * Holds the selected option row and the custom start and end dates, stored in date slots 0 and
     * 1.
     */
    private lateinit var adapter: InventorySelectFilterAdapter

    override fun initListener() {
    }

    override fun initData(savedInstanceState: Bundle?) {
        filter = intent.getParcelableExtra("filter")
        getTitleTextView()?.text = getString(R.string.filter)
        // A null or empty user name shows as the "all" label, while the id is kept even when it is
        // null.
        val sellerName = if (filter?.userName.isNullOrEmpty()) "全部" else filter?.userName
        val sellerId = filter?.userId
        selectedSeller = StoreUserInfo(userName = sellerName, id = sellerId)
        initViews()
    }

    override fun createPresenter() = StockInventoryHistoryFilterPresenter(this)

    override fun getLayoutId() = R.layout.activity_inventory_history_filter

    override fun getRecyclerView(): View? = null

    private fun initViews() {
        select_inventory_person.clickWithTrigger {
            // Request code 16 and "from" = 3 must match the checks in onActivityResult, or the
            // result is ignored.
            startActivityForResult<FilterSelectSellerActivity>(16, "from" to 3, "select_seller" to selectedSeller)
        }

        filter_recycler.layoutManager = LinearLayoutManager(this)
        val list = arrayListOf<String>()
        list.add("全部")
        list.add("今日")
        list.add("昨日")
        list.add("本月")
        list.add("上月")
        list.add("其他时间")
        // The position the callback passes on is used as a date slot in showDatePicker, with 0 for
        // the start date and 1 for the end date, not as a list row.
        adapter = InventorySelectFilterAdapter(this, list) { position ->
            showDatePicker(position)
        }
        filter_recycler.adapter = adapter
        cancel_text.clickWithTrigger {
            resetFilterForm()
        }
        define_text.clickWithTrigger {
            confirmFilter()
        }
        key_words_edit.apply {
            setButtonPadding(5f)
            setText(filter?.keyWords)
        }
        select_inventory_person.text = if (filter?.userName.isNullOrEmpty()) "全部" else filter?.userName
        // -1 means no row is selected. The saved dates are restored so a previous custom range
        // reappears.
        adapter.setSelectedPosition(filter?.position ?: -1)
        adapter.selectDate(0, filter?.startDate ?: "")
        adapter.selectDate(1, filter?.endDate ?: "")
    }

    private fun confirmFilter() {
        // Position 0 ("all") and -1 (nothing selected) match no branch below, so both dates stay
        // empty.
        val p = adapter.getSelectedPosition()
        val keyword = key_words_edit.text.toString().trim()
        var startDate = ""
        var endDate = ""
        when (p) {
            1 -> {
                // Day offset 0 gives today, and offset -1 in the next branch gives yesterday.
                startDate = getDayStart(0)
                endDate = getDayEnd(0)
            }
            2 -> {
                startDate = getDayStart(-1)
                endDate = getDayEnd(-1)
            }
            3 -> {
                startDate = getMonthStart(getCurrentYear(), getCurrentMonth())
                endDate = getMonthEnd(getCurrentYear(), getCurrentMonth())
            }
            4 -> {
                // Last month is the current month minus one, within the current year.
                startDate = getMonthStart(getCurrentYear(), getCurrentMonth() - 1)
                endDate = getMonthEnd(getCurrentYear(), getCurrentMonth() - 1)
            }
            5 -> {
                startDate = adapter.getStartDate()
                endDate = adapter.getEndDate()
                // An incomplete or reversed custom range shows a toast and returns before finish,
                // so the screen stays open.
                when {
                    startDate.isEmpty() || endDate.isEmpty() -> {
                        Toast.makeText(this, "请选择开始和结束时间。", Toast.LENGTH_SHORT).show()
                        return
                    }
                    !isValidDateRange(startDate, endDate) -> {
                        Toast.makeText(this, "结束时间不能早于开始时间", Toast.LENGTH_SHORT).show()
                        return
                    }
                }
            }
        }
        // The seller comes from this.filter, not from selectedSeller, so it reflects
        // onActivityResult and resetFilterForm.
        val filter = InventoryHistoryFilter(userId = this.filter?.userId, userName = this.filter?.userName, keyWords = keyword, startDate = startDate, endDate = endDate, position = p)
        // Uses the same "filter" key that initData reads.
        setResult(Activity.RESULT_OK, Intent().putExtra("filter", filter))
        finish()
    }

    private fun resetFilterForm() {
        adapter.setSelectedPosition(-1)
        key_words_edit.setText("")
        select_inventory_person.text = "全部"
        // Replaces the filter with a default instance so later seller picks write into it. The
        // activity stays open.
        filter = InventoryHistoryFilter()
    }

    private fun showDatePicker(p: Int) {
        // The chosen date is formatted as yyyy-MM-dd and stored in adapter slot p.
        TimePickerBuilder(this, OnTimeSelectListener { date, v ->
            //选中事件回调
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val time = simpleDateFormat.format(date)
            //针对不同的标签安排处理
            adapter.selectDate(p, time)
        })
                .setType(booleanArrayOf(true, true, true, false, false, false))
                .setTitleSize(16)//标题文字大小
                .setSubCalSize(15)//确定和取消文字大小
                .setTitleText("选择日期")//标题文字
                .setTitleColor(ContextCompat.getColor(this, R.color.black_font_333333))//标题文字颜色
                .setCancelColor(ContextCompat.getColor(this, R.color.grey_font_666666))//取消按钮文字颜色
                .setSubmitColor(ContextCompat.getColor(this, R.color.blue_font_448ABF))//确定按钮文字颜色
                .setContentTextSize(16)
                .setLineSpacingMultiplier(1.8f)
                .setTextColorCenter(ContextCompat.getColor(this, R.color.black_font_333333))
                .setOutSideCancelable(false)
                .setLabel("年", "月", "日", "", "", "")
                .build()
                .show()
    }

    /**
     * A function object for a dialog-based seller choice. It closes the dialog, then writes the
     * seller into the label and the activity's filter, turning a null seller into empty strings.
     * It leaves selectedSeller unchanged.
     */
    class SellerSelectCallback(
            private val activity: StockInventoryHistoryFilterActivity,
            private val dialog: AlertDialog
    ) : (StoreUserInfo?) -> Unit {
        override fun invoke(p1: StoreUserInfo?) {
            // 选择了一个操作人
            dialog.dismiss()
            activity.select_inventory_person.text = p1?.userName ?: ""
            activity.filter?.userId = p1?.id ?: ""
            activity.filter?.userName = p1?.userName ?: ""
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 16 && resultCode == Activity.RESULT_OK) {
            // Read only when both the request code and the result code match.
            val select = data?.getParcelableExtra<StoreUserInfo>("select_seller")
            val from = data?.getIntExtra("from", 0)
            if (from == 3) {
                select_inventory_person.text = select?.userName
                filter?.userId = select?.id ?: ""
                filter?.userName = select?.userName ?: ""
                // Keeping the pick here means the next launch of the picker receives it.
                this.selectedSeller = select
            }
        }
    }
}
