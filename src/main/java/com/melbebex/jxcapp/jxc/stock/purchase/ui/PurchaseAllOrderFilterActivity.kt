/*
 * Lets the user edit the filter for the full purchase order list and hands the result back to the
 * caller. The incoming "filter" extra fills the views first. Pay type and supplier choices are
 * written into that filter object as soon as they are picked. Keywords, dates, return state and
 * status are read straight from the views when the user confirms. Pay types are fetched through
 * the presenter, which calls back into showPayTypes. Suppliers come from SupplierListActivity
 * under request code 9. Confirming builds a new PurchaseAllOrderFilter and finishes with
 * RESULT_OK.
 */
package com.melbebex.jxcapp.jxc.stock.purchase.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.melbebex.android.jxc.R
import com.melbebex.jxc.library.base.BaseActivity
import com.melbebex.jxcapp.jxc.bean.purchase.PurchaseAllOrderFilter
import com.melbebex.jxcapp.jxc.bean.supplier.Supplier
import com.melbebex.jxcapp.jxc.bean.vip.NewPayInfo
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import com.melbebex.jxcapp.jxc.common.isValidDateRange
import com.melbebex.jxcapp.jxc.stock.sale.adapter.DialogPayTypeAdapter
import com.melbebex.jxcapp.jxc.supplier.ui.SupplierListActivity
import jxc.app.stock.purchase.contract.PurchaseAllOrderFilterView
import jxc.app.stock.purchase.presenter.PurchaseAllOrderFilterPresenter
import kotlinx.android.synthetic.main.activity_purchase_all_order_filter.*
import kotlinx.android.synthetic.main.dialog_select_pay_or_seller.view.*
import org.jetbrains.anko.startActivityForResult
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 类说明：采购所有单据筛选页面
 */
class PurchaseAllOrderFilterActivity : BaseActivity<PurchaseAllOrderFilterPresenter>(),
    PurchaseAllOrderFilterView {

    /**
     * Holds the caller's filter, which pay type and supplier picks update in place; if no "filter"
     * extra was passed it stays null and those writes do nothing.
     */
    private var filter: PurchaseAllOrderFilter? = null
    private var filterFrom: String? = null
    private var selectedSupplier: Supplier? = null

    override fun getLayoutId() = R.layout.activity_purchase_all_order_filter

    override fun getLoadingView(): View? = null

    override fun createPresenter() = PurchaseAllOrderFilterPresenter(this)

    override fun initView(savedInstanceState: Bundle?) {
        getTitleTextView()?.text = getString(R.string.filter)
        filter = intent.getParcelableExtra("filter")
        filterFrom = intent.getStringExtra("filter_from")
        // The return-state row is shown only when the caller passes "order" as filter_from; any
        // other value, or none, hides it.
        if (filterFrom == "order") {
            return_layout.visibility = View.VISIBLE
        } else {
            return_layout.visibility = View.GONE
        }
        // Views are filled from the incoming filter before any click handler is attached.
        restoreFilterViews()
        // Reset clears the views and also the pay type and supplier fields held in filter, because
        // submitFilter reads those two from filter rather than from the text views; status goes
        // back to "正常", not "全部".
        cancel_text.clickWithTrigger {
            key_words_edit.setText("")
            start_date_text.text = ""
            end_date_text.text = ""
            select_settlement_text.text = "全部"
            supplier_text.text = "全部"
            return_text.text = "全部"
            status_text.text = "正常"
            filter?.payTypeId = null
            filter?.payTypeName = "全部"
            filter?.supplierId = null
            filter?.supplierShortName = "全部"
        }

        define_text.clickWithTrigger {
            submitFilter()
        }

        start_date_text.clickWithTrigger {
            showDatePicker(start_date_text)
        }

        end_date_text.clickWithTrigger {
            showDatePicker(end_date_text)
        }

        select_settlement_text.clickWithTrigger {
            requestPayTypes()
        }

        supplier_text.clickWithTrigger {
            // Request code 9 must match the branch in onActivityResult that applies the chosen
            // supplier.
            startActivityForResult<SupplierListActivity>(9, "from" to "select")
        }
        return_text.clickWithTrigger {
            val optionList = ArrayList<String>()
            optionList.add("全部")
            optionList.add("有退货")
            optionList.add("无退货")
            showOptionsPicker("选择退货状态", return_text, optionList)
        }
        status_text.clickWithTrigger {
            val optionList = ArrayList<String>()
            optionList.add("全部")
            optionList.add("正常")
            optionList.add("作废")
            showOptionsPicker("选择状态", status_text, optionList)
        }
    }

    override fun initListener() {
    }

    /**
     * Writes the picked date into the given TextView as yyyy-MM-dd in the default locale, the same
     * text submitFilter later reads back.
     */
    class DateSelectListener(private var tv: TextView) : OnTimeSelectListener {

        override fun onTimeSelect(date: Date, v: View) {
            val format = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            tv.text = format.format(date)
        }
    }

    /**
     * 提交筛选条件
     */
    private fun submitFilter() {
        // Only the keywords are trimmed; the other values are taken exactly as the views display
        // them.
        val keyWords = key_words_edit.text.toString().trim()
        val startDate = start_date_text.text.toString()
        val endDate = end_date_text.text.toString()
        val status = status_text.text.toString()
        val ifReturn = return_text.text.toString()
        // The range is checked only when both dates are set, so a single blank date skips
        // validation; on failure the screen stays open and nothing is returned.
        if (startDate.isNotEmpty() && endDate.isNotEmpty() && !isValidDateRange(
                startDate,
                endDate
            )
        ) {
            Toast.makeText(this@PurchaseAllOrderFilterActivity, "结束时间不能早于开始时间", Toast.LENGTH_SHORT)
                .show()
            return
        }
        // "全部" means no constraint and becomes null. For example, choosing the prepended "全部" pay
        // entry stores name "全部" and id "" (its id is null), so the result has payTypeName null
        // and payTypeId "".
        val payTypeName = if (filter?.payTypeName != "全部") {
            filter?.payTypeName
        } else {
            null
        }
        val payTypeId = filter?.payTypeId
        val supplierId = filter?.supplierId
        // Same mapping for the supplier: after a reset, supplierShortName "全部" becomes null and
        // supplierId is already null.
        val supplierShortName = if (filter?.supplierShortName != "全部") {
            filter?.supplierShortName
        } else {
            null
        }
        // Status and return state are passed as their displayed labels, "全部" included, unlike pay
        // type and supplier.
        val newFilter = PurchaseAllOrderFilter(
            keyWords, startDate, endDate, payTypeName, payTypeId, supplierId,
            supplierShortName, status, ifReturn
        )
        val intent = Intent()
        intent.putExtra("filter", newFilter)
        setResult(Activity.RESULT_OK, intent)
        this@PurchaseAllOrderFilterActivity.finish()
    }

    /**
     * 请求结算方式
     */
    private fun requestPayTypes() {
        // Parameters are kept in insertion order; the loaded list arrives later through
        // showPayTypes.
        val params = LinkedHashMap<String, Any>()
        params["queryType"] = 1
        getPresenter()?.loadPayTypes(params)
    }

    /**
     * 还原筛选条件
     */
    private fun restoreFilterViews() {
        // With a null filter the text fields are blank and the pay type and supplier show "全部",
        // while the return and status labels are left empty.
        key_words_edit.setText(filter?.keyWords ?: "")
        start_date_text.text = filter?.startDate ?: ""
        end_date_text.text = filter?.endDate ?: ""
        select_settlement_text.text =
            if (filter?.payTypeName.isNullOrEmpty()) "全部" else filter?.payTypeName
        supplier_text.text =
            if (filter?.supplierShortName.isNullOrEmpty()) "全部" else filter?.supplierShortName
        return_text.text = filter?.ifReturn ?: ""
        status_text.text = filter?.status ?: ""
    }

    /**
     * 展示吐丝
     */
    override fun showToast(msg: String?) {
        // Null messages are ignored.
        msg?.let { Toast.makeText(this@PurchaseAllOrderFilterActivity, it, Toast.LENGTH_SHORT).show() }
    }

    /**
     * 展示结算方式
     */
    override fun showPayTypes(list: List<NewPayInfo>?) {
        // A null or empty result only shows a toast, so no dialog opens.
        if (list.isNullOrEmpty()) {
            Toast.makeText(this@PurchaseAllOrderFilterActivity, "结算方式数据为空", Toast.LENGTH_SHORT)
                .show()
        } else {
            // A synthetic entry labelled "全部" is placed at index 0, ahead of the loaded pay types,
            // so the user can clear the pay type choice.
            val all = NewPayInfo(
                null, null, null, "全部", null,
                null, null, null, "", null, null
            )
            val finalList = ArrayList<NewPayInfo>()
            finalList.add(all)
            finalList.addAll(list)
            showPayTypeDialog(finalList)
        }
    }

    /**
     * 展示结算方式对话框
     */
    @SuppressLint("InflateParams")
    private fun showPayTypeDialog(list: List<NewPayInfo>) {
        // Inflated with no parent because AlertDialog attaches the view itself.
        val titleView =
            LayoutInflater.from(this).inflate(
                R.layout.dialog_select_pay_or_seller,
                null, false
            )
        titleView.title_text.text = "请选择结算方式"
        val builder = AlertDialog.Builder(this)
        builder.setView(titleView)
        builder.setCancelable(true)
        val dialog = builder.create()
        // The dialog is shown before its list is filled; the adapter's click callback dismisses
        // it.
        dialog.show()
        titleView.recycler_view.run {
            layoutManager = LinearLayoutManager(context)
            val d = DividerItemDecoration(context, LinearLayout.VERTICAL)
            // The !! throws if the divider drawable cannot be resolved.
            d.setDrawable(ContextCompat.getDrawable(context, R.drawable.linear_layout_divider_line)!!)
            this.addItemDecoration(d)
            // On selection the label and the filter's pay type fields are updated together; a null
            // id or name is stored as "".
            val payTypeAdapter = DialogPayTypeAdapter(context) { item ->
                dialog.dismiss()
                select_settlement_text.text = item?.accountName
                filter?.payTypeId = item?.id ?: ""
                filter?.payTypeName = item?.accountName ?: ""
            }
            adapter = payTypeAdapter
            payTypeAdapter.appendData(list)
        }
    }

    /**
     * 展示选择框
     */
    private fun showOptionsPicker(title: String, textView: TextView, list: List<String>) {
        // The listener keeps the option list so it can turn the chosen index back into its label.
        val listener = OptionSelectListener(textView, list)
        val optionsPickerView = OptionsPickerBuilder(this, listener as OnOptionsSelectListener)
            .setTitleText(title)
            .setDividerColor(ContextCompat.getColor(this, R.color.blue_font_448ABF))
            .setTextColorCenter(ContextCompat.getColor(this, R.color.black_font_333333))
            .setContentTextSize(16)
            .setTitleSize(15)
            .setTitleColor(ContextCompat.getColor(this, R.color.black_font_333333))
            .setOutSideCancelable(false)
            .setSubmitColor(ContextCompat.getColor(this, R.color.blue_font_448ABF))
            .setCancelColor(ContextCompat.getColor(this, R.color.grey_font_999999))
            .setContentTextSize(16)
            .setLineSpacingMultiplier(1.8f)
            .build<String>()
        // Only one column of options is set, so only the first index reaches the listener.
        optionsPickerView.setPicker(list)
        optionsPickerView.show()
    }

    /**
     * 选择退货状态和选择正常状态
     */
    class OptionSelectListener(private var textView: TextView, private var list: List<String>) :
        OnOptionsSelectListener {
        override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) {
            // options1 is the row picked in the single column and indexes the same list given to
            // setPicker.
            textView.text = list[options1]
        }
    }

    /**
     * 显示日历控件
     */
    private fun showDatePicker(textView: TextView) {
        //时间选择器
        val pvTime = TimePickerBuilder(this, DateSelectListener(textView))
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
        // The picker shows year, month and day columns only, and tapping outside does not dismiss
        // it.
        pvTime.show()
    }

    /**
     * 接收选择供应商
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request 9 is handled. A cancelled or non-OK result leaves the current supplier
        // unchanged.
        when (requestCode) {
            9 -> {
                if (Activity.RESULT_OK == resultCode) {
                    // If no data comes back, the supplier id and name become null and the label
                    // goes blank; submitFilter then sends null for both.
                    selectedSupplier = data?.getParcelableExtra("supplier")
                    filter?.supplierId = selectedSupplier?.id
                    filter?.supplierShortName = selectedSupplier?.shortName
                    supplier_text.text = selectedSupplier?.shortName
                }
            }
        }
    }
}
