/*
 * Lets the user edit a purchase-order filter and returns it to the caller. initData copies the
 * incoming filter into the views through bindFilterToViews. Pickers, a pay-type dialog and a
 * supplier list each write their choice into a label, and pay type and supplier also go into the
 * held filter. On confirm, submitFilter reads the labels plus the held pay-type and supplier
 * fields. It builds a new PurchaseAllOrderFilter and finishes with RESULT_OK. Pay types load
 * through the presenter, which calls back showPayInfos or showPayError.
 */
package com.melbebex.android.jxc.stock.purchase.ui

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
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.purchase.PurchaseAllOrderFilter
import com.melbebex.android.jxc.bean.supplier.Supplier
import com.melbebex.android.jxc.bean.vip.NewPayInfo
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.android.jxc.common.isDateNotAfter
import com.melbebex.android.jxc.stock.sale.adapter.DialogPayTypeAdapter
import com.melbebex.android.jxc.supplier.ui.SupplierListActivity
import com.melbebex.jxc.library.view.EditTextField
import com.melbebex.jxc.library.view.MaxHeightRecyclerView

import compat.ColorCompat
import presenter.purchase.VipPayPresenter
import base.BaseActivity
import contract.purchase.VipPayView

import java.text.SimpleDateFormat
import java.util.LinkedHashMap
import java.util.Locale

import org.jetbrains.anko.startActivityForResult

class PurchaseAllOrderFilterActivity : BaseActivity<VipPayPresenter>(), VipPayView {
    /**
     * Working copy received from the caller. When no "filter" extra was passed it stays null, so
     * pay-type and supplier choices only change their labels and submitFilter sends null for them.
     */
    private var filter: PurchaseAllOrderFilter? = null
    /**
     * Only the value "order" shows stock_order_layout; any other value or a missing extra hides
     * it.
     */
    private var filterFrom: String? = null
    /**
     * Last supplier returned by SupplierListActivity; its id and shortName are copied into filter.
     */
    private var supplier: Supplier? = null

    override fun getLayoutId(): Int = R.layout.activity_purchase_all_order_filter

    override fun onRetry2() {}

    override fun getLoadSirView(): View? = null

    override fun initData(savedInstanceState: Bundle?) {
        titleView?.text = getString(R.string.filter)
        filter = intent.getParcelableExtra("filter")
        filterFrom = intent.getStringExtra("filter_from")
        if ("order" == filterFrom) {
            findViewById<LinearLayout>(R.id.stock_order_layout).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.stock_order_layout).visibility = View.GONE
        }
        // Views must be filled before the click handlers run, because submitFilter reads its
        // values back from the views.
        bindFilterToViews()

        // Reset only clears views and the held pay-type and supplier fields. Status resets to "正常"
        // rather than "全部". Nothing is returned until the user confirms.
        findViewById<TextView>(R.id.cancel_text).clickWithTrigger {
            findViewById<EditTextField>(R.id.keyword_edt).setText("")
            findViewById<TextView>(R.id.start_date_text).text = ""
            findViewById<TextView>(R.id.end_date_text).text = ""
            findViewById<TextView>(R.id.select_settlement_text).text = "全部"
            findViewById<TextView>(R.id.supplier_text).text = "全部"
            findViewById<TextView>(R.id.return_text).text = "全部"
            findViewById<TextView>(R.id.status_text).text = "正常"
            filter?.payTypeId = null
            filter?.payTypeName = "全部"
            filter?.supplierId = null
            filter?.supplierShortName = "全部"
        }
        findViewById<TextView>(R.id.define_text).clickWithTrigger {
            submitFilter()
        }
        findViewById<TextView>(R.id.start_date_text).clickWithTrigger {
            pickDate(findViewById<TextView>(R.id.start_date_text))
        }
        findViewById<TextView>(R.id.end_date_text).clickWithTrigger {
            pickDate(findViewById<TextView>(R.id.end_date_text))
        }
        findViewById<TextView>(R.id.select_settlement_text).clickWithTrigger {
            loadPayTypes()
        }
        findViewById<TextView>(R.id.supplier_text).clickWithTrigger {
            // Request code 9 is the one onActivityResult checks for the supplier result.
            startActivityForResult<SupplierListActivity>(9, "from" to "select")
        }
        findViewById<TextView>(R.id.return_text).clickWithTrigger {
            // The picker writes the chosen string itself into the label. For example, index 1
            // gives "有退货", and submitFilter passes that text through unchanged as ifReturn.
            pickOption("选择退货状态", findViewById<TextView>(R.id.return_text), arrayListOf<String>().apply {
                add("全部")
                add("有退货")
                add("无退货")
            })
        }
        findViewById<TextView>(R.id.status_text).clickWithTrigger {
            pickOption("选择状态", findViewById<TextView>(R.id.status_text), arrayListOf<String>().apply {
                add("全部")
                add("正常")
                add("作废")
            })
        }
    }

    override fun createPresenter(): VipPayPresenter {
        return VipPayPresenter(this)
    }

    override fun showPayError(str: String?) {
        str?.let {
            Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Prepends a synthetic "全部" entry, so 3 loaded pay types show as 4 rows with the all-option
     * first. A null or empty list shows a toast instead of the dialog.
     */
    override fun showPayInfos(payInfos: List<NewPayInfo>?) {
        if (!payInfos.isNullOrEmpty()) {
            val payInfo = NewPayInfo(
                null, null, null, "全部", null, null, null,
                null, "", null,
                null
            )
            val list = ArrayList<NewPayInfo>()
            list.add(payInfo)
            list.addAll(payInfos)
            showPayDialog(list)
        } else {
            Toast.makeText(this, "结算方式数据为空", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results with other request codes, or a cancelled supplier pick, leave the filter and the
        // label untouched.
        if (requestCode == 9 && Activity.RESULT_OK == resultCode) {
            supplier = data?.getParcelableExtra("supplier")
            filter?.supplierId = supplier?.id
            filter?.supplierShortName = supplier?.shortName
            findViewById<TextView>(R.id.supplier_text).text = supplier?.shortName
        }
    }

    /**
     * Keyword, dates, status and return state come from the view text. Pay type and supplier come
     * from the held filter, because their labels show names only.
     */
    private fun submitFilter() {
        val keyWord = findViewById<EditTextField>(R.id.keyword_edt).text.toString().trim()
        val startDt = findViewById<TextView>(R.id.start_date_text).text.toString()
        val endDt = findViewById<TextView>(R.id.end_date_text).text.toString()
        val status = findViewById<TextView>(R.id.status_text).text.toString()
        val ifReturn = findViewById<TextView>(R.id.return_text).text.toString()

        // The order check runs only when both dates are set. A single date or none passes. When
        // isDateNotAfter rejects the pair, the screen stays open with a toast.
        if (startDt.isNotEmpty() && endDt.isNotEmpty() && !isDateNotAfter(
                startDt,
                endDt
            )
        ) {
            Toast.makeText(this, "结束时间不能早于开始时间", Toast.LENGTH_SHORT).show()
            return
        }

        // A "全部" name is sent as null so the caller sees no restriction. The ids are passed as
        // held: null after a reset, or "" when a picked entry had no id.
        val newFilter = PurchaseAllOrderFilter(
            keyWord, startDt, endDt,
            if (filter?.payTypeName == "全部") null else filter?.payTypeName,
            filter?.payTypeId, filter?.supplierId,
            if (filter?.supplierShortName == "全部") null else filter?.supplierShortName,
            status, ifReturn
        )
        val data = Intent().putExtra("filter", newFilter)
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    private fun pickOption(value: String, textView: TextView, options: List<String>) {
        // options1 is the index of the picked row. It indexes the same list given to setPicker, so
        // both must stay the same list.
        val picker = OptionsPickerBuilder(this,
            OnOptionsSelectListener { options1, _, _, _ ->
                textView.text = options[options1]
            }
        )
            .setTitleText(value)
            .setDividerColor(ColorCompat.getColor(this, R.color.blue_font_448ABF))
            .setTextColorCenter(ColorCompat.getColor(this, R.color.black_font_333333))
            .setContentTextSize(16)
            .setTitleSize(15)
            .setTitleColor(ColorCompat.getColor(this, R.color.black_font_333333))
            .setOutSideCancelable(false)
            .setSubmitColor(ColorCompat.getColor(this, R.color.blue_font_448ABF))
            .setCancelColor(ColorCompat.getColor(this, R.color.grey_font_999999))
            .setContentTextSize(16)
            .setLineSpacingMultiplier(1.8f)
            .build<String>()

        picker.setPicker(options)
        picker.show()
    }

    private fun pickDate(textView: TextView) {
        // Only year, month and day columns are shown. The result is formatted as yyyy-MM-dd in the
        // default locale, and that string is what the date check and the returned filter receive.
        val picker = TimePickerBuilder(
            this,
            OnTimeSelectListener { date, _ ->
                textView.text = SimpleDateFormat(
                    "yyyy-MM-dd",
                    Locale.getDefault()
                ).format(date)
            })
            .setType(booleanArrayOf(true, true, true, false, false, false))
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

        picker.show()
    }

    /**
     * Starts the async load; the result comes back through showPayInfos or showPayError.
     */
    fun loadPayTypes() {
        val map = LinkedHashMap<String, Any?>()
        map["queryType"] = 1
        presenter?.loadVipPayInfo(map)
    }

    /**
     * Inflating with a null parent is needed because the view's parent is the dialog, which does
     * not exist until setView.
     */
    @SuppressLint("InflateParams")
    private fun showPayDialog(payList: List<NewPayInfo>) {
        val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_select_pay_or_seller, null, false)
        dialogView.findViewById<TextView>(R.id.pay_or_seller_tv).text = "请选择结算方式"
        val payDialog = AlertDialog.Builder(this)
            .setView(dialogView)
            .setCancelable(true)
            .create()
        // The dialog is shown before the list is filled, so the rows appear in an already visible
        // dialog.
        payDialog.show()

        //结算方式列表
        val payRecyclerView = dialogView.findViewById<MaxHeightRecyclerView>(R.id.rv_pay_type)

        payRecyclerView.layoutManager = LinearLayoutManager(this)
        val divider = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        val drawable = ColorCompat.getDrawable(this, R.drawable.linear_layout_divider_line)
        // The non-null assertion throws if the divider drawable cannot be resolved.
        divider.setDrawable(drawable!!)

        payRecyclerView.addItemDecoration(divider)

        // Picking a row closes the dialog and stores the id and name on filter. Null values become
        // "", and submitFilter treats "" differently from "全部".
        val payTypeAdapter = DialogPayTypeAdapter(this) {

            payDialog.dismiss()

            findViewById<TextView>(R.id.select_settlement_text).text = it?.accountName
            filter?.payTypeId = it?.id ?: ""
            filter?.payTypeName = it?.accountName ?: ""
        }
        payRecyclerView.adapter = payTypeAdapter
        payTypeAdapter.addData(payList)
    }


    /**
     * Empty or null pay-type and supplier names show as "全部". Return state and status show the
     * stored text as-is, or blank when null.
     */
    private fun bindFilterToViews() {
        findViewById<EditTextField>(R.id.keyword_edt).setText(filter?.keyWords ?: "")
        findViewById<TextView>(R.id.start_date_text).text = filter?.startDate ?: ""
        findViewById<TextView>(R.id.end_date_text).text = filter?.endDate ?: ""
        findViewById<TextView>(R.id.select_settlement_text).text = if (filter?.payTypeName.isNullOrEmpty()) {
            "全部"
        } else {
            filter?.payTypeName
        }
        findViewById<TextView>(R.id.supplier_text).text = if (filter?.supplierShortName.isNullOrEmpty()) {
            "全部"
        } else {
            filter?.supplierShortName
        }
        findViewById<TextView>(R.id.return_text).text = filter?.ifReturn ?: ""
        findViewById<TextView>(R.id.status_text).text = filter?.status ?: ""
    }
}
