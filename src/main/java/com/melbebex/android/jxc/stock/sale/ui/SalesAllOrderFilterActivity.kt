/*
 * Lets the user edit a sales-order filter passed in the launching Intent and sends a rebuilt
 * SalesAllOrderFilter back through setResult. initData reads the "filter" and "filter_from"
 * extras, fills the views through fillFilterFields and wires every click handler. The date, status
 * and return pickers only change TextViews. Seller, cashier and pay-type choices are written into
 * the shared filter object; they arrive from FilterSelectSellerActivity results under request code
 * 16 and from the presenter's showPayTypes callback. submitFilter later reads both the views and
 * those filter fields.
 */
package com.melbebex.android.jxc.stock.sale.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import app.jxc.presenter.PayInfoPresenter
import app.jxc.base.SalesAllOrderFilterView
import base.BaseActivity
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.sales.SalesAllOrderFilter
import com.melbebex.android.jxc.bean.stock.StoreUserInfo
import com.melbebex.android.jxc.bean.vip.NewPayInfo
import compat.ColorCompat
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.android.jxc.common.isDateNotAfter
import com.melbebex.android.jxc.stock.common.FilterSelectSellerActivity
import com.melbebex.android.jxc.stock.sale.adapter.DialogPayTypeAdapter
import com.melbebex.jxc.library.view.EditTextField
import com.melbebex.jxc.library.view.MaxHeightRecyclerView
import java.text.SimpleDateFormat
import java.util.Locale
import org.jetbrains.anko.startActivityForResult

/**
 * 销售单筛选
 */
class SalesAllOrderFilterActivity : BaseActivity<PayInfoPresenter>(), SalesAllOrderFilterView {

    //过滤器来源
    private var filterFrom: String? = null

    /**
     * Holds the incoming filter, which onActivityResult, the pay dialog and SellerDialogCallback
     * mutate and submitFilter reads back; if the Intent has no "filter" extra it stays null and
     * every safe-call write to it is dropped.
     */
    var filter: SalesAllOrderFilter? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_sales_all_order_filter
    }

    override fun getLoadSirView(): View? {
        return null
    }

    override fun initData(bundle: Bundle?) {
        titleView?.text = getString(R.string.filter)

        filterFrom = intent.getStringExtra("filter_from")
        filter = intent.getParcelableExtra("filter")

        // A null or empty name becomes "全部", so the seller picker always receives a labelled
        // preselection even when nothing was chosen.
        sellerInfo = StoreUserInfo(userName = filter?.sellerName.takeUnless { it.isNullOrEmpty() }?:"全部", id = filter?.sellerId)
        cashierInfo = StoreUserInfo(userName = filter?.cashierName.takeUnless { it.isNullOrEmpty() }?:"全部", id = filter?.cashierId)

        // Only "order" keeps the type row; any other value, including a missing extra, relabels
        // the seller row as 制单人 and hides the type and cashier rows.
        if (filterFrom == "order") {
            findViewById<LinearLayout>(R.id.llType).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tvLabelForSeller).text = "制单人"
            findViewById<TextView>(R.id.seller_text).hint = "请选择制单人"
            findViewById<LinearLayout>(R.id.llType).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llCashierSelect).visibility = View.GONE
        }

        fillFilterFields()

        // Reset clears the views and the filter's seller, cashier, pay-type and vipInfo fields,
        // but sets status to "正常" rather than "全部"; sellerInfo and cashierInfo keep their earlier
        // values, so the picker still opens on the previous selection.
        findViewById<TextView>(R.id.cancel_text).clickWithTrigger {
            findViewById<EditTextField>(R.id.etvKey).setText("")
            findViewById<TextView>(R.id.start_date_text).text = ""
            findViewById<TextView>(R.id.end_date_text).text = ""
            findViewById<TextView>(R.id.select_settlement_text).text = "全部"
            findViewById<TextView>(R.id.seller_text).text = "全部"
            findViewById<TextView>(R.id.cashier_text).text = "全部"
            findViewById<TextView>(R.id.status_text).text = "正常"
            findViewById<TextView>(R.id.return_text).text = "全部"
            findViewById<EditTextField>(R.id.etvVipInfo).setText("")
            filter?.cashierId = null
            filter?.cashierName = "全部"
            filter?.payTypeId = null
            filter?.payTypeName = "全部"
            filter?.sellerId = null
            filter?.sellerName = "全部"
            filter?.vipInfo = ""
        }

        findViewById<TextView>(R.id.define_text).clickWithTrigger {
            submitFilter()
        }

        findViewById<TextView>(R.id.start_date_text).clickWithTrigger {
            showDatePicker(findViewById(R.id.start_date_text))
        }

        findViewById<TextView>(R.id.end_date_text).clickWithTrigger {
            showDatePicker(findViewById(R.id.end_date_text))
        }

        // The request is asynchronous; the list comes back through showPayTypes, which opens the
        // dialog.
        findViewById<TextView>(R.id.select_settlement_text).clickWithTrigger {
            // 点击后获取结算方式，并在弹窗中展示
            requestPayTypes()
        }

        findViewById<TextView>(R.id.seller_text).clickWithTrigger {
            // Seller and cashier share request code 16; onActivityResult tells them apart by the
            // "from" int in the returned data, 1 for seller and 2 for cashier.
            startActivityForResult<FilterSelectSellerActivity>(16, "from" to 1, "select_seller" to sellerInfo)
        }
        findViewById<TextView>(R.id.cashier_text).clickWithTrigger {
            startActivityForResult<FilterSelectSellerActivity>(16, "from" to 2, "select_seller" to cashierInfo)
        }

        //退货状态
        findViewById<TextView>(R.id.return_text).clickWithTrigger {
           // The chosen label itself is written to the TextView, and submitFilter sends that text
           // unchanged as ifReturn.
           val returnTypes =  ArrayList<String>()
            returnTypes.add("全部")
            returnTypes.add("有退货")
            returnTypes.add("无退货")
            showOptionPicker("选择退货状态", findViewById<TextView>(R.id.return_text), returnTypes)
        }

        //单据状态
        findViewById<TextView>(R.id.status_text).clickWithTrigger {
            // As with return state, the selected label text is what submitFilter later passes as
            // status.
            val status = ArrayList<String>()
            status.add("全部")
            status.add("正常")
            status.add("作废")

            showOptionPicker("选择状态", findViewById(R.id.status_text), status)
        }
    }

    /**
     * The picker reports the chosen index as options1, which indexes back into the same options
     * list to write the label into optionText; outside taps do not close it.
     */
    private fun showOptionPicker(title: String, optionText: TextView, options: List<String>) {
        val pvOptions = OptionsPickerBuilder(this@SalesAllOrderFilterActivity, object : OnOptionsSelectListener {
            override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) {
                optionText.text = options[options1]
            }
        })
                .setTitleText(title)
                .setDividerColor(ColorCompat.getColor(this, R.color.blue_font_448ABF))
                .setTextColorCenter(ColorCompat.getColor(this, R.color.black_font_333333))
                .setContentTextSize(16)
                .setTitleSize(15)
                .setTitleColor(ColorCompat.getColor(this, R.color.black_font_333333))
                .setOutSideCancelable(false)
                .setSubmitColor(ColorCompat.getColor(this, R.color.blue_font_448ABF))
                .setCancelColor(ColorCompat.getColor(this, R.color.grey_font_999999))
                .setContentTextSize(16)
                .setLineSpacingMultiplier(1.8F)
                .build<String>()
        pvOptions.setPicker(options)
        pvOptions.show()
    }

    /**
     * A null message is ignored instead of showing an empty toast.
     */
    override fun showToast(text: String?) {
        text?.let { Toast.makeText(this, text, Toast.LENGTH_SHORT).show() }
    }

    /**
     * A null or empty list only shows a toast. Otherwise an entry named "全部" with id "" is placed
     * first, so picking it leaves payTypeId "" and payTypeName "全部"; submitFilter then sends a
     * null name with the id "".
     */
    override fun showPayTypes(result: List<NewPayInfo>?) {
        if (result.isNullOrEmpty()) {
            Toast.makeText(this, "结算方式数据为空", Toast.LENGTH_SHORT).show()
        } else {
            val infoNewPayInfo =
                    NewPayInfo(accountName = "全部", id = "")
            val list = mutableListOf<NewPayInfo>().apply {
                add(infoNewPayInfo)
            }
            list.addAll(result)
            showPayDialog(list)
        }
    }

    /**
     * Each holds the last picked user and is passed as "select_seller" so the picker can show the
     * current choice.
     */
    private var sellerInfo: StoreUserInfo? = null
    private var cashierInfo: StoreUserInfo? = null
    /**
     * Read by SellerDialogCallback: 1 routes a choice to the seller row, any other value to the
     * cashier row.
     */
    var selectType: Int = 0
    /**
     * Other request codes and non-OK results are ignored. A missing "from" reads as 0 and changes
     * nothing, and a null id or name is stored as "".
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 16 && resultCode == Activity.RESULT_OK) {
            val seller = data?.getParcelableExtra<StoreUserInfo>("select_seller")
            val type = data?.getIntExtra("from", 0)
            if (type == 1) {
                findViewById<TextView>(R.id.seller_text).text = seller?.userName
                filter?.sellerId = seller?.id ?: ""
                filter?.sellerName = seller?.userName ?: ""
                sellerInfo = seller
            } else if (type == 2) {
                findViewById<TextView>(R.id.cashier_text).text = seller?.userName
                filter?.cashierId = seller?.id ?: ""
                filter?.cashierName = seller?.userName ?: ""
                cashierInfo = seller
            }
        }
    }

    //弹出日期选择器
    private fun showDatePicker(dateText: TextView) {
        // Only the year, month and day columns are shown, and the text is formatted as yyyy-MM-dd,
        // the form submitFilter hands to isDateNotAfter.
        val pvTime = TimePickerBuilder(this@SalesAllOrderFilterActivity, OnTimeSelectListener { date, v ->//选中事件回调
            dateText.text = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date)
        })
                .setType(booleanArrayOf(true, true, true, false, false, false))
                .setTitleSize(16)
                .setSubCalSize(15)
                .setTitleText("选择日期")
                .setTitleColor(ColorCompat.getColor(this, R.color.black_font_333333))
                .setCancelColor(ColorCompat.getColor(this, R.color.grey_font_666666))
                .setSubmitColor(ColorCompat.getColor(this, R.color.blue_font_448ABF))
                .setContentTextSize(16)
                .setLineSpacingMultiplier(1.8F)
                .setTextColorCenter(ColorCompat.getColor(this, R.color.black_font_333333))
                .setOutSideCancelable(false)
                .setLabel("年", "月", "日", "", "", "")
                .build()
        pvTime.show()
    }

    //筛选出结算方式选择列表
    private fun showPayDialog(payInfo: List<NewPayInfo>) {
        // The dialog is shown before the list is attached; tapping an item dismisses it and copies
        // the account name and id into the label and the filter.
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_select_pay_or_seller, null, false)
        view.findViewById<TextView>(R.id.tvTitle).text = "请选择结算方式"

        val alertDialog = AlertDialog.Builder(this)
                .setView(view)
                .setCancelable(true)
                .create()

        alertDialog.show()

        view.findViewById<MaxHeightRecyclerView>(R.id.rvData).apply {
            layoutManager = LinearLayoutManager(this@SalesAllOrderFilterActivity)
            addItemDecoration(DividerItemDecoration(this@SalesAllOrderFilterActivity, DividerItemDecoration.VERTICAL).apply {
                // The !! throws if the divider drawable cannot be loaded.
                setDrawable(ColorCompat.getDrawable(this@SalesAllOrderFilterActivity, R.drawable.linear_layout_divider_line)!!)
            })
            adapter = DialogPayTypeAdapter(this@SalesAllOrderFilterActivity) { payType ->
                alertDialog.dismiss()
                this@SalesAllOrderFilterActivity.findViewById<TextView>(R.id.select_settlement_text).text = payType?.accountName
                filter?.payTypeId = payType?.id ?: ""
                filter?.payTypeName = payType?.accountName ?: ""
            }
        }.also {
            (it.adapter as DialogPayTypeAdapter).addData(payInfo)
        }
    }



    /**
     * With a null filter the text fields, dates, status and return state are left empty, while the
     * three name fields fall back to "全部".
     */
    private fun fillFilterFields() {

        findViewById<EditText>(R.id.etvKey).setText(filter?.keyWords)
        findViewById<EditText>(R.id.etvVipInfo).setText(filter?.vipInfo)
        findViewById<TextView>(R.id.start_date_text).text = filter?.startDate
        findViewById<TextView>(R.id.end_date_text).text = filter?.endDate
        findViewById<TextView>(R.id.select_settlement_text).text = filter?.payTypeName.takeUnless { it.isNullOrEmpty() }?:"全部"
        findViewById<TextView>(R.id.seller_text).text = filter?.sellerName.takeUnless { it.isNullOrEmpty() }?:"全部"
        findViewById<TextView>(R.id.cashier_text).text = filter?.cashierName.takeUnless { it.isNullOrEmpty() }?:"全部"
        findViewById<TextView>(R.id.status_text).text = filter?.status
        findViewById<TextView>(R.id.return_text).text = filter?.ifReturn
    }


    override fun createPresenter(): PayInfoPresenter {
        return PayInfoPresenter(this)
    }

    /**
     * Builds a new filter instead of editing the old one. Text fields come from the views, while
     * pay, seller and cashier fields come from the filter object. The date-order check runs only
     * when both dates are set; on failure a toast shows and the screen stays open.
     */
    private fun submitFilter() {
        val keywords = findViewById<EditTextField>(R.id.etvKey).text.toString().trim()
        val startDate = findViewById<TextView>(R.id.start_date_text).text.toString()
        val endDate = findViewById<TextView>(R.id.end_date_text).text.toString()

        val status = findViewById<TextView>(R.id.status_text).text.toString()
        val ifReturn = findViewById<TextView>(R.id.return_text).text.toString()

        if (startDate.isNotEmpty() && endDate.isNotEmpty() && !isDateNotAfter(startDate, endDate)) {
            Toast.makeText(this, "结束时间不能早于开始时间", Toast.LENGTH_SHORT).show()
            return
        }

        //会员信息
        val vipInfo = findViewById<EditTextField>(R.id.etvVipInfo).text?.toString()?.trim() ?:""

        // The display value "全部" becomes a null name, while ids pass through unchanged: null after
        // a reset, "" after picking the "全部" pay entry.
        val payTypeName = filter?.payTypeName.takeUnless { it == "全部" }
        val payTypeId = filter?.payTypeId

        val sellerId = filter?.sellerId
        val sellerName = filter?.sellerName.takeUnless { it == "全部" }

        val cashierId = filter?.cashierId
        val cashierName = filter?.cashierName.takeUnless { it == "全部" }

        val salesAllOrderFilter = SalesAllOrderFilter(keywords, vipInfo, startDate, endDate, payTypeName, payTypeId, sellerId, sellerName, cashierId, cashierName, status, ifReturn)
        // The result goes back under the "filter" key, the same key initData reads, so the caller
        // can pass it in again on the next launch.
        setResult(Activity.RESULT_OK, Intent().putExtra("filter", salesAllOrderFilter))
        finish()
    }


    private fun requestPayTypes() {
        val params = mutableMapOf<String, Any>().apply {
            // queryType 1 is the only parameter sent, and the response arrives through
            // showPayTypes.
            this["queryType"] = 1
        }

        presenter?.loadPayInfo(params)
    }





    override fun onRetry2() {

    }

}
