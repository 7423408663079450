/*
 * Edits a goods filter received in the "filter" extra and hands it back, changed, as the "filter"
 * extra of an OK result. On start the filter's fields are pushed into the views. The stock fields
 * write back to the filter as the user types, and supplier and category come back through
 * onActivityResult. The dates and the two shelf checkboxes are read only when the confirm button
 * is pressed. If no filter was passed, filter stays null, every ?. write is skipped and the result
 * carries no filter.
 */
package com.melbebex.jxcapp.jxc.stock.common

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.melbebex.android.jxc.R
import com.melbebex.jxc.library.base.BaseActivity
import com.melbebex.jxcapp.jxc.bean.CommonGoodsFilter
import com.melbebex.jxcapp.jxc.bean.home.goods.CategoryBean
import com.melbebex.jxcapp.jxc.bean.supplier.Supplier
import com.melbebex.jxcapp.jxc.common.checkDateRange
import com.melbebex.jxcapp.jxc.common.click
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import com.melbebex.jxcapp.jxc.supplier.ui.SupplierListActivity
import app.library.mvp.presenter.base.ActivityPresenter
import kotlinx.android.synthetic.main.activity_common_goods_filter.*
import org.jetbrains.anko.startActivityForResult

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class CommonGoodsFilterActivity : BaseActivity<ActivityPresenter>() {
    /**
     * Working copy that every handler edits in place; confirmFilter returns this same object.
     */
    private var filter: CommonGoodsFilter? = null // 筛选条件实体类
    /**
     * Rebuilt from the filter's supplierId on each binding, then replaced by the supplier picked
     * in the supplier list.
     */
    private var supplier: Supplier? = null // 供应商实体类
    /**
     * Passed to the category picker so it can show the current choice; rebuilt from categoryCode
     * on each binding.
     */
    private var category: CategoryBean? = null // 品类实体类

    override fun initActivity(savedInstanceState: Bundle?) {
        getTitleTextView()?.text = getString(R.string.filter)
        // Read before initView, because bindFilterToViews draws every view from it.
        filter = intent.getParcelableExtra("filter")

        initView()
    }

    override fun createPresenter(): ActivityPresenter? = null

    override fun getLayoutId(): Int = R.layout.activity_common_goods_filter

    override fun initData() {

    }

    override fun getStatusView(): View? = null

    private fun initView() {
        // 绑定筛选条件
        bindFilterToViews()

        // 起始日期
        start_date_text.clickWithTrigger {
            showDatePicker(start_date_text)
        }

        // 结束日期
        end_date_text.clickWithTrigger {
            showDatePicker(end_date_text)
        }

        lowest_edit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                // An emptied field stores null rather than "", so no text means no bound.
                if (p0 == null || p0.isEmpty()) {
                    filter?.lowestStock = null
                } else {
                    // Stored trimmed, so " 10 " is kept as "10".
                    filter?.lowestStock = p0.trim().toString()
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

        })

        highest_edit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                if (p0 == null || p0.isEmpty()) {
                    filter?.highestStock = null
                } else {
                    filter?.highestStock = p0.trim().toString()
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

        })

        // 供应商
        supplier_text.clickWithTrigger {
            // Request code 9 is the one onActivityResult matches for a supplier.
            startActivityForResult<SupplierListActivity>(9, "from" to "select")
        }

        // 品类选择
        category_text.clickWithTrigger {
            // Request code 1 is the one onActivityResult matches for a category.
            startActivityForResult<CommonCategoryFilterActivity>(1, "category" to category)
        }

        // 确定筛选
        define_filter_btn.click {
            confirmFilter()
        }

        // 清除筛选
        clear_filter_text.click {
            resetFilter()
        }
    }

    // 重置筛选
    private fun resetFilter() {
        // Clears every condition except isShelf "1", which shows as on shelf only. Nothing is
        // returned until confirm is pressed.
        filter = CommonGoodsFilter(isShelf = "1")

        bindFilterToViews()
    }

    // 绑定筛选项
    private fun bindFilterToViews() {
        // Only the id and code are carried over, not the names.
        supplier = Supplier(filter?.supplierId)
        category = CategoryBean(
            goodsCategoryCode = filter?.categoryCode
        )
        start_date_text.text = filter?.startDate ?: ""
        end_date_text.text = filter?.endDate ?: ""

        // Maps the isShelf code to the checkboxes: "1" shelf only, "0" obtained only, "2" both,
        // and anything else, null included, neither. confirmFilter maps them back the same way,
        // except that neither becomes "".
        when (filter?.isShelf) {
            "1" -> {
                shelf_cb.isChecked = true
                obtained_cb.isChecked = false
            }
            "0" -> {
                shelf_cb.isChecked = false
                obtained_cb.isChecked = true
            }
            "2" -> {
                shelf_cb.isChecked = true
                obtained_cb.isChecked = true
            }
            else -> {
                shelf_cb.isChecked = false
                obtained_cb.isChecked = false
            }
        }

        // 最低预警库存
        lowest_edit.setText(filter?.lowestStock ?: "")
        // 最高预警库存
        highest_edit.setText(filter?.highestStock ?: "")

        // "全部" is shown when no supplier name is set.
        supplier_text.text = filter?.supplierShortName ?: "全部"
        category_text.text = filter?.categoryName ?: "全部"
    }

    // activity跳转后返回数据
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results and other request codes leave the filter as it was.
        if (requestCode == 9 && resultCode == Activity.RESULT_OK) {
            supplier = data?.getParcelableExtra("supplier")
            filter?.supplierId = supplier?.id
            filter?.supplierShortName = supplier?.shortName
            // If the chosen supplier has no short name, the label is cleared rather than set to
            // "全部".
            supplier_text.text = filter?.supplierShortName
        } else if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            category = data?.getSerializableExtra("category") as CategoryBean?
            filter?.categoryCode = category?.categoryCode ?: category?.goodsCategoryCode
            filter?.categoryName = category?.categoryName ?: category?.goodsCategoryName
            // The type is 0 when categoryName is set, otherwise 1 when goodsCategoryName is set,
            // and 2 when both are null, e.g. only goodsCategoryName present gives 1.
            filter?.categoryType = if (category?.categoryName != null) 0 else if (category?.goodsCategoryName == null) 2 else 1
            category_text.text = filter?.categoryName ?: "全部"
        }
    }

    // 确定筛选条件
    private fun confirmFilter() {
        val startDate = start_date_text.text.toString()
        val endDate = end_date_text.text.toString()

        // The range is checked only when both ends are filled, so one open end is allowed.
        if (startDate.isNotEmpty() && endDate.isNotEmpty()) {
            if (!checkDateRange(startDate, endDate)) {
                Toast.makeText(
                    this@CommonGoodsFilterActivity,
                    getString(R.string.end_date_can_not_before_start_date),
                    Toast.LENGTH_SHORT
                ).show()
                // On a bad range the screen stays open and the filter is left unchanged.
                return
            }
        }

        // Empty date text is stored as null, in the same way as the stock fields.
        filter?.startDate = startDate.ifEmpty { null }
        filter?.endDate = endDate.ifEmpty { null }
        filter?.apply {
            isShelf = if (shelf_cb.isChecked && obtained_cb.isChecked) {
                "2"
            } else if (shelf_cb.isChecked && !obtained_cb.isChecked) {
                "1"
            } else if (!shelf_cb.isChecked && obtained_cb.isChecked) {
                "0"
            } else {
                ""
            }
        }

        // Sends back the same filter instance, now carrying the dates and shelf state.
        setResult(RESULT_OK, Intent().putExtra("filter", filter))
        finish()
    }

    // 选择日期
    private fun showDatePicker(textView: TextView) {
        // The type flags keep only the year, month and day wheels. Because outside taps are not
        // cancelable, the picker closes only through its own buttons.
        TimePickerBuilder(this@CommonGoodsFilterActivity, DateSelectListener(textView))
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

    private class DateSelectListener(private val textView: TextView) :
        OnTimeSelectListener {
        override fun onTimeSelect(date: Date?, v: View?) {
            // Writes yyyy-MM-dd, the text that confirmFilter passes to checkDateRange and stores
            // in the filter.
            textView.text = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date)
        }
    }
}
