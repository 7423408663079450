/*
 * Screen for editing the filter of the all-sales-orders list. It reads a SalesAllOrderFilter and a
 * "filter_from" mode from the launching intent and fills the form from them. Text, date, status
 * and return fields are read back from the views only on submit. Settlement, seller and cashier
 * picks are written into the shared `filter` object as they arrive. Settlement types come from the
 * presenter through showPayTypes, and seller or cashier picks come back from
 * FilterSelectSellerActivity through onActivityResult. submitFilter builds a fresh filter, returns
 * it with RESULT_OK and closes the screen.
 */
package com.melbebex.jxcapp.jxc.stock.sale.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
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
import com.melbebex.jxc.library.view.MaxHeightRecyclerView
import com.melbebex.jxcapp.jxc.bean.sales.SalesAllOrderFilter
import com.melbebex.jxcapp.jxc.bean.stock.StoreUserInfo
import com.melbebex.jxcapp.jxc.bean.vip.NewPayInfo
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import com.melbebex.jxcapp.jxc.common.isDateRangeValid
import com.melbebex.jxcapp.jxc.stock.common.FilterSelectSellerActivity
import com.melbebex.jxcapp.jxc.stock.sale.adapter.DialogPayTypeAdapter
import app.jxc.module.stock.sale.filter.contract.SalesAllOrderFilterView
import app.jxc.module.stock.sale.filter.presenter.SalesAllOrderFilterPresenter
import kotlinx.android.synthetic.main.activity_sales_all_order_filter.*
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * @Purpose 销售：所有销售单-筛选
 */
class SalesAllOrderFilterActivity : BaseActivity<SalesAllOrderFilterPresenter>(),SalesAllOrderFilterView {
    /**
     * Incoming filter, also mutated in place by picks. If the intent has no "filter" extra it
     * stays null, and every `filter?.` write is silently skipped. Internal so SellerSelectCallback
     * can write into it.
     */
    internal var filter: SalesAllOrderFilter? = null
    /**
     * Read by SellerSelectCallback: 1 routes a pick to the seller fields, and any other value
     * routes it to the cashier fields.
     */
    internal var pickTarget: Int = 0
    private var cashierInfo: StoreUserInfo? = null//选择的收银员
    private var sellerInfo: StoreUserInfo? = null//选择的开单人
    /**
     * Only the value "order" keeps the return-state and cashier rows. Any other value, including
     * null, hides them.
     */
    private var filterFrom:String? = null
    override fun getLayoutId() = R.layout.activity_sales_all_order_filter

    override fun initListener() {

    }

    override fun getRecyclerView(): View? = null

    override fun showMessage(msg: String?) {
        msg?.run {
            toast(this)
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        getTitleTextView()?.text = getString(R.string.filter)
        filterFrom = intent.getStringExtra("filter_from")
        filter = intent.getParcelableExtra("filter")
        // These seed the "select_seller" extra sent to FilterSelectSellerActivity. A null or empty
        // name becomes "全部".
        sellerInfo = StoreUserInfo(createUser = if (filter?.sellerName.isNullOrEmpty()) "全部" else filter?.sellerName,id = filter?.sellerId)
        cashierInfo = StoreUserInfo(createUser = if (filter?.cashierName.isNullOrEmpty()) "全部" else filter?.cashierName,id = filter?.cashierId)
        if (filterFrom == "order"){
            return_layout.visibility = View.VISIBLE
        }else{
            // In non-order mode the seller row is relabelled as the order maker, and the cashier
            // row is hidden.
            sales_name_type_text.text = "制单人"
            seller_text.hint = "请选择制单人"
            return_layout.visibility = View.GONE
            cashier_layout.visibility = View.GONE
        }
        // Must run after `filter` is read from the intent so the views show the incoming values.
        fillFilterViews()
        // Reset clears the form and sets picked ids to null and names to "全部". submitFilter later
        // turns these "全部" names into null. Status resets to "正常", not "全部".
        cancel_text.clickWithTrigger {
            key_words_edit.setText("")
            start_date_text.text = ""
            end_date_text.text = ""
            select_settlement_text.text = "全部"
            seller_text.text = "全部"
            cashier_text.text = "全部"
            status_text.text = "正常"
            return_text.text = "全部"
            vip_edit.setText("")
            filter?.cashierId = null
            filter?.cashierName = "全部"
            filter?.payTypeId = null
            filter?.payTypeName = "全部"
            filter?.sellerId = null
            filter?.sellerName = "全部"
            filter?.vipInfo = ""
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
        // requestSellers asks the presenter for settlement (pay) types. The reply arrives
        // asynchronously in showPayTypes.
        select_settlement_text.clickWithTrigger {
            requestSellers()
        }
        seller_text.clickWithTrigger {
            // Seller and cashier both use request code 16. onActivityResult tells them apart only
            // by the "from" extra in the returned data: 1 for seller, 2 for cashier.
            startActivityForResult<FilterSelectSellerActivity>(16,
                "from" to 1,
                "select_seller" to sellerInfo)
        }
        cashier_text.clickWithTrigger {
            startActivityForResult<FilterSelectSellerActivity>(16,
                "from" to 2,
                "select_seller" to cashierInfo)
        }
        return_text.clickWithTrigger {
            // The chosen label text itself becomes ifReturn on submit, so these strings are the
            // values sent back.
            val options = arrayListOf<String>()
            options.add("全部")
            options.add("有退货")
            options.add("无退货")
            showOptionsPicker("选择退货状态",return_text,options)
        }
        status_text.clickWithTrigger {
            val options = arrayListOf<String>()
            options.add("全部")
            options.add("正常")
            options.add("作废")
            showOptionsPicker("选择状态",status_text,options)
        }
    }
    /**
     * 提交筛选
     */
    private fun submitFilter(){
        // Keywords, dates, status and return state come from the views. Settlement, seller and
        // cashier come from `filter`, which the pickers updated.
        val keyWords = key_words_edit.text.toString().trim()
        val startDate = start_date_text.text.toString()
        val endDate = end_date_text.text.toString()
        val status = status_text.text.toString()
        val ifReturn = return_text.text.toString()
        // The range check runs only when both dates are set. A blank start or end skips it. On
        // failure the toast shows and the screen stays open.
        if (startDate.isNotEmpty() && endDate.isNotEmpty() && !isDateRangeValid(startDate,endDate)){
            toast("结束时间不能早于开始时间")
            return
        }
        val vipInfo = (vip_edit.text?.toString()?:"").trim()
        // A name of "全部" means no constraint and becomes null. The id is passed as stored: null
        // after a reset, or "" after choosing the "全部" pay entry.
        val settlementName = if (filter?.payTypeName == "全部") null else filter?.payTypeName
        val settlementId = filter?.payTypeId
        val sellerId = filter?.sellerId
        val sellerName = if (filter?.sellerName == "全部") null else filter?.sellerName
        val cashierId = filter?.cashierId
        val cashierName = if (filter?.cashierName == "全部") null else filter?.cashierName
        // Positional arguments, so this order must match the SalesAllOrderFilter constructor.
        val currentFilter = SalesAllOrderFilter(keyWords,vipInfo,startDate,endDate,settlementName,
            settlementId,sellerId,sellerName,cashierId,cashierName,status,ifReturn)
        setResult(Activity.RESULT_OK, Intent().putExtra("filter", currentFilter))
        finish()
    }

    private fun requestSellers(){
        val params = mutableMapOf<String,Any>("queryType" to 1)
        getPresenter()?.getPayType(params)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results are ignored. If "from" is absent it defaults to 0, matches neither
        // branch, and nothing changes.
        if (requestCode == 16 && resultCode == Activity.RESULT_OK){
            val item = data?.getParcelableExtra<StoreUserInfo>("select_seller")
            val from = data?.getIntExtra("from",0)
            when(from){
                1 -> {
                    seller_text.text = item?.userName
                    // A missing id or name is stored as "" rather than null. submitFilter then
                    // passes "" through as a real name.
                    filter?.sellerId = item?.id?:""
                    filter?.sellerName = item?.userName?:""
                    sellerInfo = item
                }
                2 -> {
                    cashier_text.text = item?.userName
                    filter?.cashierId = item?.id?:""
                    filter?.cashierName = item?.userName?:""
                    cashierInfo = item
                }
            }
        }
    }

    override fun showPayTypes(data: MutableList<NewPayInfo>?) {
        // A null or empty list only shows a toast, and no dialog opens.
        if (data.isNullOrEmpty()){
            toast("结算方式数据为空")
        }else{
            // A leading "全部" entry with id "" lets the user clear the settlement. Picking it
            // stores the name "全部", which submitFilter maps to null.
            val info = NewPayInfo(accountName = "全部",id = "")
            val types = mutableListOf<NewPayInfo>()
            types.add(info)
            types.addAll(data)
            showPayDialog(types)
        }
    }

    @SuppressLint("InflateParams")
    private fun showPayDialog(data: MutableList<NewPayInfo>){
        // Inflated without a parent because the dialog supplies its own container, which is why
        // the lint warning is suppressed.
        val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_select_pay_or_seller,null,false)
        val dialogTitle = dialogView.findViewById<TextView>(R.id.title_text)
        dialogTitle.text = "请选择结算方式"
        val dialog = AlertDialog.Builder(this)
			.setView(dialogView)
			.setCancelable(true)
			.create()
        // The dialog is shown before the list is filled. The views are still reached through
        // dialogView.
        dialog.show()
        val recyclerView = dialogView.findViewById<MaxHeightRecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this)
        val dividerLine = DividerItemDecoration(this,DividerItemDecoration.VERTICAL)
        val divWidth = ContextCompat.getDrawable(this,R.drawable.linear_layout_divider_line)
        // `!!` throws if the divider drawable cannot be loaded.
        dividerLine.setDrawable(divWidth!!)
        recyclerView.addItemDecoration(dividerLine)
        // A tap closes the dialog, then writes the chosen account name and id into the label and
        // `filter`. Null fields become "".
        val adapter = DialogPayTypeAdapter(this,clickCallback = {
            dialog.dismiss()
            select_settlement_text.text = it?.accountName
            filter?.payTypeId = it?.id?:""
            filter?.payTypeName = it?.accountName?:""
        })
        recyclerView.adapter = adapter
        adapter.appendData(data)
    }

    /**
     * The picked day is written into `view` as text, and submitFilter later reads it back from
     * that view.
     */
    private fun showDatePicker(view: TextView){
        val timePickerView = TimePickerBuilder(this,
            OnTimeSelectListener { date, v ->
                val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                view.text = formatter.format(date)
            })
            .setType(booleanArrayOf(true,true,true,false,false,false))
            .setTitleSize(16)
            .setSubCalSize(15)
            .setTitleText("选择日期")
            .setTitleColor(ContextCompat.getColor(this,R.color.black_font_333333))
            .setCancelColor(ContextCompat.getColor(this,R.color.grey_font_666666))
            .setSubmitColor(ContextCompat.getColor(this,R.color.blue_font_448ABF))
            .setContentTextSize(16)
            .setLineSpacingMultiplier(1.8f)
            .setTextColorCenter(ContextCompat.getColor(this,R.color.black_font_333333))
            .setOutSideCancelable(false)
            .setLabel("年","月","日","","","")
            .build()
        timePickerView.show()
    }

    override fun createPresenter(): SalesAllOrderFilterPresenter {
        return SalesAllOrderFilterPresenter(this)
    }

    /**
     * 单选控件
     */
    private fun showOptionsPicker(title: String, targetView: TextView, options: MutableList<String>){
        val pvOptions = OptionsPickerBuilder(this,OnOptionsSelectListener { options1, _, _, _ ->
            //返回的分别是三个级别的选中位置
            targetView.text = options[options1]
        }).setTitleText(title)
            .setDividerColor(ContextCompat.getColor(this,R.color.blue_font_448ABF))
            .setTextColorCenter(ContextCompat.getColor(this,R.color.black_font_333333))
            .setContentTextSize(16)
            .setTitleSize(15)
            .setTitleColor(ContextCompat.getColor(this,R.color.black_font_333333))
            .setOutSideCancelable(false)
            .setSubmitColor(ContextCompat.getColor(this,R.color.blue_font_448ABF))
            .setCancelColor(ContextCompat.getColor(this,R.color.grey_font_999999))
            .setContentTextSize(16)
            .setLineSpacingMultiplier(1.8f).build<String>()
        pvOptions.setPicker(options)
        pvOptions.show()
    }

    private fun fillFilterViews(){
        // Status and return state are copied as given. A null filter or field leaves the view
        // empty instead of showing "全部".
        key_words_edit.setText(filter?.keyWords)
        vip_edit.setText(filter?.vipInfo)
        start_date_text.text = filter?.startDate
        end_date_text.text = filter?.endDate
        // Unlike status, a null or empty settlement, seller or cashier name shows "全部".
        select_settlement_text.text = if (filter?.payTypeName.isNullOrEmpty()) "全部" else filter?.payTypeName
        seller_text.text = if (filter?.sellerName.isNullOrEmpty()) "全部" else filter?.sellerName
        cashier_text.text = if (filter?.cashierName.isNullOrEmpty()) "全部" else filter?.cashierName
        status_text.text = filter?.status
        return_text.text = filter?.ifReturn
    }

}
