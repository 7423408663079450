/*
 * Lets the user edit a goods filter received in the "filter" extra and returns it to the caller
 * with RESULT_OK. The filter is the shared state: initData reads it, refreshViews copies it into
 * the views, and the pickers and stock watchers write back into it as the user edits. Supplier and
 * category are picked in child activities whose results land in onActivityResult. confirmFilter
 * copies the date and shelf views into the filter before returning it, so those two values are
 * only taken from the views at confirm time.
 */
package com.melbebex.android.jxc.stock.common

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import base.BaseActivity
import base.BasePresenter
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.CommonGoodsFilter
import com.melbebex.android.jxc.bean.home.goods.CategoryBean
import com.melbebex.android.jxc.bean.supplier.Supplier
import com.melbebex.android.jxc.common.click
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.android.jxc.common.isDateNotAfter
import com.melbebex.android.jxc.supplier.ui.SupplierListActivity
import org.jetbrains.anko.startActivityForResult
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class CommonGoodsFilterActivity : BaseActivity<BasePresenter>() {

    /**
     * Null when the caller sent no "filter" extra; every write then goes through ?. and does
     * nothing, and confirm returns a null extra. clearFilter replaces it with a fresh non-null
     * instance.
     */
    var filter: CommonGoodsFilter? = null
    var supplier: Supplier? = null
    /**
     * Rebuilt by refreshViews from filter.categoryCode and sent to the category picker, so the
     * picker gets the current code.
     */
    var category: CategoryBean? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_common_goods_filter
    }

    /**
     * Dates are checked only when both are set, so a single open end is accepted. A blank date is
     * stored as null rather than an empty string.
     */
    private fun confirmFilter() {
        val startDate = findViewById<TextView>(R.id.start_date_text).text.toString()
        val endDate = findViewById<TextView>(R.id.end_date_text).text.toString()
        if (startDate.isNotEmpty() && endDate.isNotEmpty() && !isDateNotAfter(startDate, endDate)) {
            Toast.makeText(this, getString(R.string.end_date_can_not_before_start_date), Toast.LENGTH_SHORT).show()
            return
        }
        filter?.startDate = if (startDate.isEmpty()) null else startDate
        filter?.endDate = if (endDate.isEmpty()) null else endDate
        // "2": both boxes checked, "1": in shelf only, "0": out of shelf only
        filter?.isShelf = when {
            findViewById<CheckBox>(R.id.in_shelf_check_box).isChecked && findViewById<CheckBox>(R.id.out_shelf_check_box).isChecked -> "2"
            findViewById<CheckBox>(R.id.in_shelf_check_box).isChecked -> "1"
            findViewById<CheckBox>(R.id.out_shelf_check_box).isChecked -> "0"
            else -> ""
        }
        setResult(Activity.RESULT_OK, Intent().putExtra("filter", filter))
        finish()
    }

    override fun createPresenter(): BasePresenter? {
        return null
    }

    override fun onRetry2() {
    }

    override fun getLoadSirView(): View? {
        return null
    }

    override fun initData(savedInstanceState: Bundle?) {
        titleView?.text = getString(R.string.filter)
        filter = intent.getParcelableExtra("filter")
        setupListeners()
    }

    /**
     * Request codes 9 and 1 match the two startActivityForResult calls in setupListeners; a
     * cancelled picker leaves the filter unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            requestCode == 9 && resultCode == Activity.RESULT_OK -> {
                supplier = data?.getParcelableExtra("supplier")
                filter?.supplierId = supplier?.id
                filter?.supplierShortName = supplier?.shortName
                findViewById<TextView>(R.id.supplier_text).text = filter?.supplierShortName
            }
            requestCode == 1 && resultCode == Activity.RESULT_OK -> {
                category = data?.getSerializableExtra("category") as CategoryBean?
                filter?.categoryCode = category?.categoryCode ?: category?.goodsCategoryCode
                filter?.categoryName = category?.categoryName ?: category?.goodsCategoryName
                // The type records which field supplied the name. For example, a result with only
                // goodsCategoryName set gets type 1, and one with neither name gets type 2.
                filter?.categoryType = when {
                    category?.categoryName != null -> 0
                    category?.goodsCategoryName != null -> 1
                    else -> 2
                }
                // When no name came back, the label falls back to the same 全部 placeholder that
                // refreshViews uses.
                findViewById<TextView>(R.id.category_text).text = filter?.categoryName ?: "全部"
            }
        }
    }

    /**
     * refreshViews runs before the text watchers are attached, so filling the stock fields the
     * first time does not echo back into the filter.
     */
    private fun setupListeners() {
        refreshViews()
        findViewById<TextView>(R.id.start_date_text).clickWithTrigger {
            showDatePicker(findViewById(R.id.start_date_text))
        }
        findViewById<TextView>(R.id.end_date_text).clickWithTrigger {
            showDatePicker(findViewById(R.id.end_date_text))
        }
        // Text from the highest_stock_edit field is stored in filter.lowestStock, which
        // refreshViews also reads back into this field. Trimmed text is stored, and an empty field
        // becomes null.
        findViewById<AppCompatEditText>(R.id.highest_stock_edit).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                when {
                    s == null || s.isEmpty() -> filter?.lowestStock = null
                    else -> filter?.lowestStock = s.toString().trim()
                }
            }
        })
        findViewById<AppCompatEditText>(R.id.supplier_highestStock_edit).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                when {
                    s == null || s.isEmpty() -> filter?.highestStock = null
                    else -> filter?.highestStock = s.toString().trim()
                }
            }
        })
        findViewById<TextView>(R.id.supplier_text).clickWithTrigger {
            startActivityForResult<SupplierListActivity>(9, "from" to "select")
        }
        findViewById<TextView>(R.id.category_text).clickWithTrigger {
            startActivityForResult<CommonCategoryFilterActivity>(1, "category" to category)
        }
        findViewById<TextView>(R.id.define_filter_btn).click {
            confirmFilter()
        }
        findViewById<TextView>(R.id.clear_filter_text).click {
            clearFilter()
        }
    }

    /**
     * After a clear, isShelf is "1", so only the in-shelf box is checked and every other field is
     * null. The new filter is only returned to the caller when confirm is tapped. refreshViews now
     * runs with the watchers attached, so the emptied stock fields set both stock values to null
     * again.
     */
    private fun clearFilter() {
        filter = CommonGoodsFilter(null, null, "1", null, null, null, null, null, null, null)
        refreshViews()
    }

    /**
     * Rebuilds supplier and category so that each carries only the id or code held in the filter.
     * Every view is then reset from the filter, and a null filter shows empty fields and 全部
     * labels.
     */
    private fun refreshViews() {
        supplier = Supplier(filter?.supplierId, null, null, null, null, null, null, null, null)
        category = CategoryBean(null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, filter?.categoryCode, null, null, null, null, null, null, false, 0, false, null)
        findViewById<TextView>(R.id.start_date_text).text = filter?.startDate ?: ""
        findViewById<TextView>(R.id.end_date_text).text = filter?.endDate ?: ""
        // The shelf code maps to the two boxes: "1" checks in-shelf only, "0" checks out-of-shelf
        // only, "2" checks both, and anything else checks neither.
        when {
            filter?.isShelf == "1" -> {
                findViewById<CheckBox>(R.id.in_shelf_check_box).isChecked = true
                findViewById<CheckBox>(R.id.out_shelf_check_box).isChecked = false
            }
            filter?.isShelf == "0" -> {
                findViewById<CheckBox>(R.id.in_shelf_check_box).isChecked = false
                findViewById<CheckBox>(R.id.out_shelf_check_box).isChecked = true
            }
            filter?.isShelf == "2" -> {
                findViewById<CheckBox>(R.id.in_shelf_check_box).isChecked = true
                findViewById<CheckBox>(R.id.out_shelf_check_box).isChecked = true
            }
            else -> {
                findViewById<CheckBox>(R.id.in_shelf_check_box).isChecked = false
                findViewById<CheckBox>(R.id.out_shelf_check_box).isChecked = false
            }
        }
        findViewById<EditText>(R.id.highest_stock_edit).setText(filter?.lowestStock ?: "")
        findViewById<EditText>(R.id.supplier_highestStock_edit).setText(filter?.highestStock ?: "")
        findViewById<TextView>(R.id.supplier_text).text = filter?.supplierShortName ?: "全部"
        findViewById<TextView>(R.id.category_text).text = filter?.categoryName ?: "全部"

    }

    /**
     * Shows a year/month/day picker with no time columns. Tapping outside does not dismiss it. The
     * chosen date is written only to the text view that was tapped, and reaches the filter when
     * confirm is tapped.
     */
    private fun showDatePicker(dateTextView: TextView) {
        val provinceView = TimePickerBuilder(this) { date, _ ->
            setDateText(dateTextView, date)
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

        provinceView.show()
    }

    private fun setDateText(dateTextView: TextView, date: Date) {
        // yyyy-MM-dd is the form confirmFilter passes to isDateNotAfter and stores in the
        // filter.
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        dateTextView.text = sdf.format(date)
    }
}
