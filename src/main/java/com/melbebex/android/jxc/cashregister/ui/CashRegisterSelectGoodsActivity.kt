/*
 * A goods picker: it pages through a searchable, filterable goods list, lets the user set per-SKU
 * quantities and a sale price for one goods item in a bottom-sheet dialog, and collects the edited
 * CommonGoodsDetail objects in goodsDetails. On confirm it returns that list to the caller under
 * the same extra key it was read from. Search text, scan results and filter results are written
 * into the query fields. requestGoodsList reads those fields and sends them to the presenter,
 * which answers through showGoodsList, onLoadFailed or onGoodsDetailClick. The sales dialog works
 * on temporary fields (tempSelectedNum, tempModifyPrice), which are copied from the committed
 * values when it opens, written back only on its confirm button, and zeroed whenever it closes.
 */
package com.melbebex.android.jxc.cashregister.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.api.RefreshLayout
import base.BaseActivity
import com.flyco.tablayout.SegmentTabLayout
import com.flyco.tablayout.listener.OnTabSelectListener
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.CommonGoodsFilter
import com.melbebex.android.jxc.bean.goods.CommonGoodsBean
import com.melbebex.android.jxc.bean.goods.CommonGoodsDetail
import com.melbebex.android.jxc.bean.goods.CommonGoodsListResult
import com.melbebex.android.jxc.bean.goods.CommonGoodsSku
import com.melbebex.android.jxc.bean.home.params.PropidsItem
import com.melbebex.android.jxc.cashregister.adapter.CashRegisterSelectGoodsListAdapter
import com.melbebex.android.jxc.cashregister.adapter.DialogCashRegisterGridAdapter
import com.melbebex.android.jxc.cashregister.adapter.SinglePropSkuAdapter
import com.melbebex.android.jxc.common.click
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.android.jxc.common.getImageUrl
import com.melbebex.android.jxc.common.requestCameraPermission
import com.melbebex.android.jxc.common.showHelpPopup
import com.melbebex.android.jxc.common.showKeyboard
import com.melbebex.android.jxc.home.ui.AddGoodsActivity
import com.melbebex.android.jxc.main.ScanningActivity
import com.melbebex.android.jxc.stock.common.CommonGoodsFilterActivity
import com.melbebex.jxc.library.view.EditTextField
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.melbebex.android.jxc.cashregister.contract.CashRegisterSelectGoodsView
import app.glide.ImageLoader
import kotlinx.android.synthetic.main.activity_cash_register_select_goods.*
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.melbebex.android.jxc.cashregister.presenter.CashRegisterSelectGoodsPresenter
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import permission.PermissionDialog
import permission.PermissionUtils
import util.DensityUtil

/**
 * Serves both as the view the presenter calls back and as the receiver of camera-permission
 * results that PermissionUtils routes through onPermissionsGranted and onPermissionsDenied.
 */
class CashRegisterSelectGoodsActivity : BaseActivity<CashRegisterSelectGoodsPresenter>(), CashRegisterSelectGoodsView,
    PermissionUtils.PermissionCallbacks {

    /**
     * The selection being built: seeded from the launching intent, grown when a sales dialog is
     * confirmed, and returned on confirm; the same reference is handed to the list adapter.
     */
    internal var goodsDetails: ArrayList<CommonGoodsDetail>? = null
    internal lateinit var adapter: CashRegisterSelectGoodsListAdapter
    /**
     * Page size is fixed; pageNum is 1-based, reset to 1 on refresh, raised before each load-more
     * request and lowered again by onLoadFailed.
     */
    private val pageSize = 15
    private var pageNum = 1
    /**
     * Set from the filter result according to its categoryType; requestGoodsList sends these two
     * codes only when keyWords is empty.
     */
    private var categoryCodeQuery: String = ""
    private var goodsCatCodeQuery: String = ""
    /**
     * keyWords is what is sent as the search term, while searchCode keeps the last scanned code so
     * showGoodsList and onLoadFailed can put it back into the search box.
     */
    private var keyWords: String = ""
    private var searchCode: String = ""
    private var startDate: String? = null
    private var endDate: String? = null
    /**
     * "1" is the default shelf filter; "2" makes requestGoodsList leave the isShelf parameter out
     * entirely, which is what a scan sets.
     */
    private var isShelf: String? = "1"
    private var lowestStock: String? = null
    private var highestStock: String? = null
    /**
     * "-1" means no supplier filter: requestGoodsList omits supplierId while it holds this value.
     */
    private var supplierId: String = "-1"
    /**
     * These names and codes are not sent in any request here; they are only passed back to the
     * filter screen so it reopens with the previous choice.
     */
    private var supplierShortName: String? = null
    private var categoryCode: String? = null
    private var categoryName: String? = null

    override fun createPresenter(): CashRegisterSelectGoodsPresenter {
        return CashRegisterSelectGoodsPresenter(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_cash_register_select_goods
    }

    /**
     * initView must run before autoRefresh, because autoRefresh fires the onRefresh listener that
     * initView registers, and the adapter it builds must exist before results arrive. A null extra
     * is replaced by an empty list so later add calls have a list to work on.
     */
    override fun initData(savedInstanceState: Bundle?) {
        goodsDetails =
            intent.getParcelableArrayListExtra<CommonGoodsDetail>("cash_register_select_goods")
        if (goodsDetails.isNullOrEmpty()) {
            goodsDetails = arrayListOf()
        }
        titleView?.text = getString(R.string.select_goods)
        initView()
        refresh.autoRefresh()
    }

    /**
     * Fills the right-hand ActionMenuView from a two-image menu: the second image opens
     * AddGoodsActivity and the first shows a help popup anchored to itself.
     */
    override fun initTitleBar() {
        super.initTitleBar()
        val menuRight = toolbar?.findViewById<ActionMenuView>(R.id.right_menu_view)
        menuInflater.inflate(R.menu.menu_tool_bar_right_image_2, menuRight?.menu)
        val imvHelp = menuRight?.findViewById<ImageView>(R.id.right_image_view1)
        val imvAdd = menuRight?.findViewById<ImageView>(R.id.right_image_view2)
        imvAdd?.setImageResource(R.mipmap.title_add)
        imvAdd?.clickWithTrigger {
            startActivity<AddGoodsActivity>()
        }
        imvHelp?.setImageResource(R.mipmap.title_help)
        imvHelp?.click {
            showHelpPopup(
                this,
                imvHelp,
                "帮助说明：销售价默认为当前商品零售价。"
            )
        }
    }

    /**
     * Wires every control on the screen. No goods are requested here; initData triggers the first
     * load afterwards.
     */
    private fun initView() {
        //设置初始化
        updateSelectedSalesNum()
        et_search_key.setButtonPadding(5f)
        // Locked closed, so the drawer cannot be swiped open; filtering goes through
        // CommonGoodsFilterActivity instead.
        dl_filter.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)

        //商品列表
        rv_goods_list.layoutManager = LinearLayoutManager(this)
        // Item click: goods with isShelf == 0 are refused. Goods already in the selection open the
        // dialog on that existing object, so earlier quantities are edited in place. Other goods
        // are fetched by code, and the presenter then calls onGoodsDetailClick.
        adapter = CashRegisterSelectGoodsListAdapter(this, goodsDetails) { goods ->
            if (goods?.isShelf == 0) {
                Toast.makeText(this, "商品已经下架", Toast.LENGTH_SHORT).show()
                return@CashRegisterSelectGoodsListAdapter
            }
            val foundDetail = findGoodsDetail(goods)
            if (foundDetail == null) {
                requestGoodsByCode(goods?.goodsCode)
            } else {
                showSalesEditDialog(foundDetail)
            }
        }
        rv_goods_list.adapter = adapter
        //下拉刷新
        refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // A refresh always restarts from page 1, so showGoodsList replaces the list
                // instead of appending.
                pageNum = 1
                requestGoodsList()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The page is raised before the request; if it fails, onLoadFailed lowers it again
                // so the next load-more retries the same page.
                pageNum++
                requestGoodsList()
            }
        })

        //筛选
        filter_image_btn.clickWithTrigger {
            // Snapshots the current filter state so the filter screen opens prefilled; its answer
            // comes back to onActivityResult with request code 19.
            val commonGoodsFilter = CommonGoodsFilter(
                startDate,
                endDate,
                isShelf,
                lowestStock,
                highestStock,
                supplierId,
                supplierShortName,
                categoryCode,
                categoryName
            )
            startActivityForResult<CommonGoodsFilterActivity>(
                19,
                "filter" to commonGoodsFilter
            )
        }
        //扫一扫
        scan_image_btn.clickWithTrigger {
            // Without camera permission the request is routed through requestCameraPermission; a
            // grant then reaches onPermissionsGranted, which opens the same scanner with request
            // code 66.
            if (PermissionUtils.hasPermissions(this, "android.permission.CAMERA")) {
                startActivityForResult<ScanningActivity>(66)
            } else {
                requestCameraPermission()
            }
        }
        //关键词搜索
        et_search_key.addTextChangedListener(object : TextWatcher {
            // Acts only when the box becomes blank. It clears the keyword and scanned code, puts
            // the shelf filter back to "1" (undoing the "2" a scan sets) and reloads. Typing text
            // starts no search by itself.
            override fun afterTextChanged(s: Editable?) {
                if (s.toString().trim().isEmpty()) {
                    keyWords = ""
                    isShelf = "1"
                    searchCode = ""
                    refresh.autoRefresh()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        // Only the keyboard's search action runs a query. A blank keyword is refused with a toast
        // but still returns true, so the action counts as handled; other actions return false and
        // keep their default handling.
        et_search_key.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                keyWords = et_search_key.text.toString().trim()
                if (keyWords.isEmpty()) {
                    Toast.makeText(this, "搜索内容不能为空", Toast.LENGTH_SHORT).show()
                    return@setOnEditorActionListener true
                }
                refresh.autoRefresh()
                val inputMethodManager =
                    getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                if (inputMethodManager.isActive) {
                    inputMethodManager.hideSoftInputFromWindow(et_search_key.applicationWindowToken, 0)
                }
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }

        //确定
        define_btn.clickWithTrigger {
            // Returns the selection with result code -1, which equals Activity.RESULT_OK, under
            // the same extra key initData reads.
            if (goodsDetails.isNullOrEmpty()) {
                Toast.makeText(this, "", Toast.LENGTH_SHORT).show()
            } else {
                setResult(-1, Intent().putParcelableArrayListExtra("cash_register_select_goods", goodsDetails))
                finish()
            }
        }
    }

    /**
     * Totals the committed selectedNum of every SKU of every selected goods item; null SKUs count
     * as 0. Example: one goods item with SKUs at 2 and 3 plus another at 1 gives 6.
     */
    internal fun updateSelectedSalesNum() {
        var salesNum = 0
        goodsDetails?.forEach { goodsDetail ->
            goodsDetail?.orderViewGoodsSkuVO?.forEach { sku ->
                salesNum += sku?.selectedNum ?: 0
            }
        }
        tv_sales_num.text = getString(R.string.sales_num_, salesNum)
    }

    @SuppressLint("")
    internal fun updateSalesNum(view: TextView, goodsDetail: CommonGoodsDetail) {
        var salesNum = 0
        goodsDetail.orderViewGoodsSkuVO?.forEach { sku ->
            salesNum += sku?.tempSelectedNum ?: 0
        }
        view.text = getString(R.string.sales_num_, salesNum)
    }

    /**
     * 修改价格
     */
    @SuppressLint("InflateParams", "")
    private fun showModifyPrice(
        goodsDetail: CommonGoodsDetail,
        tvSalesPrice: TextView
    ) {
        val dialogModifyPrice =
            this.let { LayoutInflater.from(it).inflate(R.layout.dialog_modify_price_cr, null) }
        dialogModifyPrice.findViewById<SegmentTabLayout>(R.id.tb_modify_price).setTabData(
            arrayOf(
                "",
                ""
            )
        )
        dialogModifyPrice.findViewById<SegmentTabLayout>(R.id.tb_modify_price)
            .setOnTabSelectListener(object : OnTabSelectListener {
                override fun onTabReselect(position: Int) {

                }

                // Switching tabs swaps which input is visible; the value left in the hidden field
                // is ignored, because confirm reads only the current tab.
                override fun onTabSelect(position: Int) {
                    when (position) {
                        0 -> {
                            dialogModifyPrice.findViewById<LinearLayout>(R.id.ll_discount_rate_method).visibility =
                                View.VISIBLE
                            dialogModifyPrice.findViewById<EditTextField>(R.id.modify_edit).visibility =
                                View.GONE
                        }
                        1 -> {
                            dialogModifyPrice.findViewById<LinearLayout>(R.id.ll_discount_rate_method).visibility =
                                View.GONE
                            dialogModifyPrice.findViewById<EditTextField>(R.id.modify_edit).visibility =
                                View.VISIBLE
                        }
                    }
                }
            })
        dialogModifyPrice.findViewById<AppCompatTextView>(R.id.tv_cashier_price).text =
            "" + String.format("", goodsDetail.retailPrice ?: 0.0)
        // The preview is retail × discount / 10, and a missing discount counts as 10, which is
        // full price. Example: retail 50 with discount 8 previews 40.
        dialogModifyPrice.findViewById<AppCompatTextView>(R.id.tv_discount_price).text =
            "折，折后价：￥" + String.format(
                "",
                (goodsDetail.retailPrice ?: 0.0) * (goodsDetail.goodsDiscount ?: 10.0) / 10
            )
        // Goods with preferential type 2 open on the direct-price tab, prefilled with the current
        // tempModifyPrice; any other type, or null, opens on the discount tab prefilled with
        // goodsDiscount.
        val goodsPreferentialType = goodsDetail.goodsPreferentialType
        if (goodsPreferentialType == null || goodsPreferentialType != 2) {
            dialogModifyPrice.findViewById<AppCompatEditText>(R.id.add_discount_rate_et).setText(
                goodsDetail.goodsDiscount?.toString() ?: ""
            )
        } else {
            dialogModifyPrice.findViewById<SegmentTabLayout>(R.id.tb_modify_price)
                .setCurrentTab(1)
            dialogModifyPrice.findViewById<EditTextField>(R.id.modify_edit).visibility =
                View.VISIBLE
            dialogModifyPrice.findViewById<LinearLayout>(R.id.ll_discount_rate_method).visibility =
                View.GONE
            dialogModifyPrice.findViewById<EditTextField>(R.id.modify_edit)
                .setText(
                    String.format(
                        "",
                        goodsDetail.tempModifyPrice ?: 0.0
                    )
                )
        }

        dialogModifyPrice.findViewById<TextView>(R.id.tv_supplier).text = ""
        // 折扣率变化时刷新折后价
        dialogModifyPrice.findViewById<AppCompatEditText>(R.id.add_discount_rate_et).addTextChangedListener(
            object : TextWatcher {
                // Recomputes the preview on each edit; blank or unparsable input falls back to 10,
                // so full retail price is shown.
                override fun afterTextChanged(s: Editable?) {
                    val discount = s.toString().toDoubleOrNull() ?: 10.0
                    dialogModifyPrice.findViewById<AppCompatTextView>(R.id.tv_discount_price).text =
                        "折，折后价：￥" + String.format("", (goodsDetail.retailPrice ?: 0.0) * discount / 10)
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }
            }
        )

        dialogModifyPrice.findViewById<EditTextField>(R.id.modify_edit).showKeyboard()
        val alertDialog = AlertDialog.Builder(this)
            .setView(dialogModifyPrice)
            .setCancelable(false)
            .create()
        alertDialog.show()
        dialogModifyPrice.findViewById<TextView>(R.id.cancel_modify_text).click {
            alertDialog.dismiss()
        }
        // Reads the price from whichever tab is current. On the direct tab, unparsable input gives
        // 0.0; on the discount tab, retail 120 at rate 7.5 gives 120 × 7.5 / 10 = 90.0.
        dialogModifyPrice.findViewById<TextView>(R.id.define_modify_text).click {
            val price =
                if (dialogModifyPrice.findViewById<SegmentTabLayout>(R.id.tb_modify_price).currentTab == 1) {
                    dialogModifyPrice.findViewById<EditTextField>(R.id.modify_edit).text.toString()
                        .toDoubleOrNull() ?: 0.0
                } else {
                    (goodsDetail.retailPrice ?: 0.0) *
                            (dialogModifyPrice.findViewById<AppCompatEditText>(R.id.add_discount_rate_et).text.toString()
                                .toDoubleOrNull() ?: 10.0) / 10
                }
            goodsDetail.tempModifyPrice = price
            tvSalesPrice.text = "￥" + String.format("", price)
            alertDialog.dismiss()
        }
    }

    /**
     * 销售编辑Dialog
     */
    @SuppressLint("InflateParams", "")
    private fun showSalesEditDialog(
        goodsDetail: CommonGoodsDetail?
    ) {
        val dialog = Dialog(this, R.style.BottomDialog)
        val dialogView =
            LayoutInflater.from(this).inflate(R.layout.dialog_cash_register_layout, null, false)
        dialog.setContentView(dialogView)
        dialog.window?.apply {
            decorView.setPadding(0, 0, 0, 0)
            setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                DensityUtil.getScreenHeight(this@CashRegisterSelectGoodsActivity) * 2 / 3
            )
            setGravity(Gravity.BOTTOM)
            setWindowAnimations(R.style.BottomDialogAnimStyle)
        }

        val gson = Gson()
        val goodsSkuVO = goodsDetail?.orderViewGoodsSkuVO
        if (goodsDetail == null || goodsSkuVO.isNullOrEmpty())
            return
        // Parsing happens on every open, so customPropList always reflects the current propIds
        // before the prop count is checked below.
        goodsSkuVO.forEach {
            it?.propIds?.let { propIds ->
                it?.customPropList = gson.fromJson(propIds, object : TypeToken<List<PropidsItem>>() {}.type)
            }
            if (it != null) {
                it.tempSelectedNum = it.selectedNum
            }
        }
        // A null or zero prop count on the first SKU ends here; the window set up above is never
        // shown.
        when (goodsSkuVO[0]?.customPropList?.size) {
            null, 0 -> return
            else -> {
                dialog.show()
                //编辑dialog
                goodsDetail.tempModifyPrice = goodsDetail.modifyPrice ?: goodsDetail.retailPrice
                //商品名称
                dialogView.findViewById<TextView>(R.id.tv_goods_name).text = goodsDetail.goodsName
                dialogView.findViewById<TextView>(R.id.tv_suggested_price).text = ""
                //货号
                dialogView.findViewById<TextView>(R.id.tv_code).text = "${goodsDetail.articleNumber}"
                //销量
                val tvSalesNum = dialogView.findViewById<TextView>(R.id.count_pop_text)
                updateSalesNum(tvSalesNum, goodsDetail)
                //销售价
                val tvSalesPrice = dialogView.findViewById<TextView>(R.id.price_text)
                tvSalesPrice.text =
                    "￥${String.format("", goodsDetail.tempModifyPrice ?: 0.0)}"
                dialogView.findViewById<TextView>(R.id.tv_default_title).text = ""
                //编辑
                dialogView.findViewById<ImageButton>(R.id.edit_image_btn).clickWithTrigger {
                    showModifyPrice(goodsDetail, dialogView.findViewById(R.id.price_text))
                }
                //商品图片
                val imageUrl = goodsDetail.imageUrl
                if (imageUrl.isNullOrEmpty())
                    dialogView.findViewById<ImageView>(R.id.goods_pop_image)
                        .setImageResource(R.mipmap.no_picture)
                else
                    ImageLoader.loadImage(
                        dialogView.findViewById(R.id.goods_pop_image),
                        "https://api.shop.example//img" + getImageUrl(imageUrl),
                        R.mipmap.no_picture,
                        R.mipmap.no_picture
                    )
                // One prop: all SKUs go in a single list and the grid is hidden. Two or more
                // props: SKUs are grouped by their first prop value in the grid, and the list
                // shows the chosen group.
                when (goodsSkuVO[0]?.customPropList?.size) {
                    in 0..1 -> {
                        dialogView.findViewById<RecyclerView>(R.id.rv_goods_spec).visibility =
                            View.GONE
                        when (goodsSkuVO[0]?.customPropList?.size) {
                            // With one prop, only the first header column is kept and it shows
                            // that prop's name.
                            1 -> {
                                dialogView.findViewById<TextView>(R.id.tv_spec_name2).visibility =
                                    View.GONE
                                dialogView.findViewById<TextView>(R.id.tv_spec_name3).visibility =
                                    View.GONE
                                dialogView.findViewById<TextView>(R.id.tv_spec_name1).text =
                                    goodsSkuVO[0]?.customPropList?.get(0)?.propName
                            }
                            2 -> {
                                dialogView.findViewById<TextView>(R.id.tv_spec_name3).visibility =
                                    View.GONE
                                dialogView.findViewById<TextView>(R.id.tv_spec_name1).text =
                                    goodsSkuVO[0]?.customPropList?.get(0)?.propName
                                dialogView.findViewById<TextView>(R.id.tv_spec_name2).text =
                                    goodsSkuVO[0]?.customPropList?.get(1)?.propName
                            }
                            3 -> {
                                dialogView.findViewById<TextView>(R.id.tv_spec_name1).text =
                                    goodsSkuVO[0]?.customPropList?.get(0)?.propName
                                dialogView.findViewById<TextView>(R.id.tv_spec_name2).text =
                                    goodsSkuVO[0]?.customPropList?.get(1)?.propName
                                dialogView.findViewById<TextView>(R.id.tv_spec_name3).text =
                                    goodsSkuVO[0]?.customPropList?.get(2)?.propName
                            }
                        }
                        dialogView.findViewById<RecyclerView>(R.id.rv_single_prop).layoutManager =
                            LinearLayoutManager(this)
                        // The goods item's own SKU list is handed to the adapter, so its quantity
                        // edits land on the same SKU objects that confirm later commits.
                        @Suppress("UNCHECKED_CAST")
                        val skuList = goodsDetail.orderViewGoodsSkuVO as MutableList<CommonGoodsSku?>?
                        var skuAdapter: SinglePropSkuAdapter? = null
                        if (skuList != null) {
                            skuAdapter = SinglePropSkuAdapter(this, skuList) {
                                updateSalesNum(dialogView.findViewById(R.id.count_pop_text), goodsDetail)
                            }
                        }
                        dialogView.findViewById<RecyclerView>(R.id.rv_single_prop).adapter =
                            skuAdapter
                        // Commits the working values: temp price to modifyPrice and each
                        // tempSelectedNum to selectedNum. The goods item is added to the selection
                        // if not yet contained, then the total and list are refreshed. The dismiss
                        // listener zeroes the temp fields only after they have been copied here.
                        dialogView.findViewById<AppCompatButton>(R.id.pop_define_btn).clickWithTrigger {
                            goodsDetail.modifyPrice = goodsDetail.tempModifyPrice
                            goodsDetail.orderViewGoodsSkuVO?.forEach { sku ->
                                if (sku != null) {
                                    sku.selectedNum = sku.tempSelectedNum
                                }
                            }
                            if (goodsDetails?.contains(goodsDetail) == false) {
                                goodsDetails?.add(goodsDetail)
                            }
                            updateSelectedSalesNum()
                            adapter.notifyDataSetChanged()
                            dialog.dismiss()
                        }
                        // The batch buttons apply to every SKU held by the single-prop adapter.
                        dialogView.findViewById<ImageButton>(R.id.batch_add_ib).click {
                            skuAdapter?.increaseAllSelected()
                        }
                        dialogView.findViewById<ImageButton>(R.id.batch_sub_ib).click {
                            skuAdapter?.decreaseAllSelected()
                        }

                    }
                    else -> {
                        // 按第一个规格值分组
                        val skusByFirstProp: LinkedHashMap<String?, MutableList<CommonGoodsSku?>> =
                            linkedMapOf()
                        goodsSkuVO.forEach {
                            if (!skusByFirstProp.containsKey(it?.customPropList?.get(0)?.propvName))
                                skusByFirstProp[it?.customPropList?.get(0)?.propvName] =
                                    mutableListOf(it)
                            else
                                skusByFirstProp[it?.customPropList?.get(0)?.propvName]?.add(it)
                        }
                        // The first prop is shown as the grid groups, so the header columns take
                        // prop names starting at index 1, and one fewer column is shown than there
                        // are props.
                        when (goodsSkuVO[0]?.customPropList?.size) {
                            2 -> {
                                dialogView.findViewById<TextView>(R.id.tv_spec_name2).visibility =
                                    View.GONE
                                dialogView.findViewById<TextView>(R.id.tv_spec_name3).visibility =
                                    View.GONE
                                dialogView.findViewById<TextView>(R.id.tv_spec_name1).text =
                                    goodsSkuVO[0]?.customPropList?.get(1)?.propName
                            }
                            3 -> {
                                dialogView.findViewById<TextView>(R.id.tv_spec_name3).visibility =
                                    View.GONE
                                dialogView.findViewById<TextView>(R.id.tv_spec_name1).text =
                                    goodsSkuVO[0]?.customPropList?.get(1)?.propName
                                dialogView.findViewById<TextView>(R.id.tv_spec_name2).text =
                                    goodsSkuVO[0]?.customPropList?.get(2)?.propName
                            }
                            4 -> {
                                dialogView.findViewById<TextView>(R.id.tv_spec_name1).text =
                                    goodsSkuVO[0]?.customPropList?.get(1)?.propName
                                dialogView.findViewById<TextView>(R.id.tv_spec_name2).text =
                                    goodsSkuVO[0]?.customPropList?.get(2)?.propName
                                dialogView.findViewById<TextView>(R.id.tv_spec_name3).text =
                                    goodsSkuVO[0]?.customPropList?.get(3)?.propName
                            }
                        }
                        dialogView.findViewById<RecyclerView>(R.id.rv_single_prop).layoutManager =
                            LinearLayoutManager(this)
                        dialogView.findViewById<RecyclerView>(R.id.rv_goods_spec).layoutManager =
                            GridLayoutManager(this, 4)
                        // The grid callback is what fills rv_single_prop in this branch, creating
                        // a new SinglePropSkuAdapter for the group picked. Each adapter reports
                        // changes through updateSalesNum, so the count covers all groups.
                        val adapter =
                            DialogCashRegisterGridAdapter(this, skusByFirstProp) { skus ->
                                dialogView.findViewById<RecyclerView>(R.id.rv_single_prop).adapter =
                                    SinglePropSkuAdapter(this, skus ?: mutableListOf()) {
                                        updateSalesNum(dialogView.findViewById(R.id.count_pop_text), goodsDetail)
                                    }
                            }
                        dialogView.findViewById<RecyclerView>(R.id.rv_goods_spec).adapter =
                            adapter
                        adapter.selectFirstGroup()
                        dialogView.findViewById<AppCompatButton>(R.id.pop_define_btn).clickWithTrigger {
                            goodsDetail.modifyPrice = goodsDetail.tempModifyPrice
                            goodsDetail.orderViewGoodsSkuVO?.forEach { sku ->
                                if (sku != null) {
                                    sku.selectedNum = sku.tempSelectedNum
                                }
                            }
                            if (goodsDetails?.contains(goodsDetail) == false) {
                                goodsDetails?.add(goodsDetail)
                            }
                            updateSelectedSalesNum()
                            // Qualified with the activity, because the local val named adapter
                            // above shadows the list adapter field.
                            this@CashRegisterSelectGoodsActivity.adapter.notifyDataSetChanged()
                            dialog.dismiss()
                        }
                        // The list adapter changes with each group choice, so the batch buttons
                        // look it up at click time and act only on the group currently shown.
                        dialogView.findViewById<ImageButton>(R.id.batch_add_ib).click {
                            (dialogView.findViewById<RecyclerView>(R.id.rv_single_prop).adapter as? SinglePropSkuAdapter)
                                ?.increaseAllSelected()
                        }
                        dialogView.findViewById<ImageButton>(R.id.batch_sub_ib).click {
                            (dialogView.findViewById<RecyclerView>(R.id.rv_single_prop).adapter as? SinglePropSkuAdapter)
                                ?.decreaseAllSelected()
                        }
                    }
                }

                // Runs on every close, confirmed or not. Because it zeroes the temp counts and
                // temp price, a cancelled dialog leaves selectedNum and modifyPrice as they were,
                // and the next open copies them afresh.
                dialog.setOnDismissListener {
                    goodsDetail.orderViewGoodsSkuVO?.forEach { sku ->
                        sku?.tempSelectedNum = 0
                    }
                    goodsDetail.tempModifyPrice = 0.0
                }
            }
        }
    }

    /**
     * Hands the refresh layout to the base class as the view whose content is swapped by the
     * loadService calls below.
     */
    override fun getLoadSirView(): View {
        return refresh
    }

    override fun onRetry2() {

    }

    /**
     * Null messages are dropped without a toast.
     */
    override fun showMessage(message: String?) {
        message?.let {
            Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
        }
    }


    /**
     * Linear scan of the selection by goodsId, returning the first match. If goods is null, a
     * detail whose goodsId is also null matches, because null == null holds in Kotlin.
     */
    private fun findGoodsDetail(goods: CommonGoodsBean?): CommonGoodsDetail? {
        goodsDetails?.forEach {
            if (it?.goodsId == goods?.goodsId)
                return it
        }
        return null
    }

    /**
     * The presenter answers this request through onGoodsDetailClick.
     */
    private fun requestGoodsByCode(code: String?) {
        val params = mutableMapOf<String, Any?>()
        params["goodsCode"] = code
        presenter?.getGoodsByCode(params)
    }


    /**
     * The detail arriving here is not yet in the selection; it is added only if the dialog's
     * confirm button is pressed.
     */
    override fun onGoodsDetailClick(data: CommonGoodsDetail?) {
        showSalesEditDialog(data)
    }

    /**
     * An empty page 1 shows the empty state, and an empty later page marks no more data. Results
     * replace the list on page 1 and are appended after that. Then, for a scan search with exactly
     * one hit, the box shows the code found by findRefreshedCode; if that code is empty,
     * initView's TextWatcher sees a blank box, resets the search and reloads.
     */
    override fun showGoodsList(data: CommonGoodsListResult?) {
        loadService?.showSuccess()
        val records = data?.records
        if (records.isNullOrEmpty()) {
            if (pageNum == 1) {
                refresh.finishRefresh()
                loadService?.showWithConvertor(0)
            } else {
                refresh.finishLoadMoreWithNoMoreData()
            }
        } else {
            adapter.updateGoodsList(records, pageNum == 1)
            refresh.finishLoadMore()
            refresh.finishRefresh()
        }
        if (searchCode.isNotEmpty()
            && records != null
            && records.size == 1
        ) {
            val code = findRefreshedCode(records[0])
            et_search_key.setText(code)
            et_search_key.setSelection(code.length)
        } else if (searchCode.isNotEmpty()) {
            et_search_key.setText(searchCode)
            et_search_key.setSelection(searchCode.length)
        }
    }

    /**
     * Builds the query from the state fields, adding each optional filter only when it is set. A
     * keyword search sends blank category codes, so it spans all categories; without a keyword,
     * the filter's category codes are sent.
     */
    private fun requestGoodsList() {
        val params = mutableMapOf<String, Any?>()
        params["pageNum"] = pageNum
        params["pageSize"] = pageSize
        if (!startDate.isNullOrEmpty())
            params["startDate"] = startDate
        if (!endDate.isNullOrEmpty())
            params["endDate"] = endDate
        if (isShelf != "2")
            params["isShelf"] = isShelf
        if (!lowestStock.isNullOrEmpty())
            params["lowStock"] = lowestStock
        if (!highestStock.isNullOrEmpty())
            params["upStock"] = highestStock
        if (supplierId != "-1")
            params["supplierId"] = supplierId
        if (keyWords.isNotEmpty()) {
            params["keyWords"] = keyWords
            params["categoryCode"] = ""
            params["goodsCatCode"] = ""
        } else {
            params["keyWords"] = ""
            params["categoryCode"] = this.categoryCodeQuery
            params["goodsCatCode"] = this.goodsCatCodeQuery
        }
        presenter?.getGoodsList(params)
    }

    /**
     * A failed first page shows the error state for the given status. A failed later page rolls
     * pageNum back and reports the load-more as unsuccessful. Either way a scanned code is put
     * back in the search box.
     */
    override fun onLoadFailed(msg: String?, status: Int) {
        if (pageNum == 1) {
            refresh.finishRefresh()
            loadService?.showWithConvertor(status)
        } else {
            pageNum--
            refresh.finishLoadMore(false)
        }

        if (searchCode.isNotEmpty()) {
            et_search_key.setText(searchCode)
            et_search_key.setSelection(searchCode.length)
        }
    }

    /**
     * Picks the code to display for a scan. An exact barcode or article number match returns that
     * code. A scan that contains sysPrintCode and is exactly one character longer returns the
     * barcode; for example, sysPrintCode "A123" and scan "A1234" differ by 1. The same checks then
     * run per SKU, and the scan itself is returned otherwise.
     */
    private fun findRefreshedCode(data: CommonGoodsBean?): String {
        return when {
            searchCode == data?.barcode -> data.barcode  // 门店条形码
            searchCode == data?.articleNumber -> data.articleNumber  // 货号
            searchCode.contains(data?.sysPrintCode ?: "") && (searchCode.length - (data?.sysPrintCode?.length ?: 0)) == 1 -> data?.barcode ?: ""
            else -> {
                val skuList = data?.skuList
                if (skuList != null)
                    skuList.forEach {
                        if (searchCode == it?.barcode)
                            return it.barcode
                        if (searchCode == it?.articlenumber)
                            return it.articlenumber
                        if (searchCode.contains(it?.sysSkuPrintCode ?: "") &&
                            (searchCode.length - (it?.sysSkuPrintCode?.length ?: 0)) == 1
                        ) {
                            return it?.barcode ?: ""
                        }
                    }
                searchCode
            }
        }
    }


    /**
     * Code 66 (scanner) searches by the scanned code and sets the shelf filter to "2", so it is
     * omitted. Code 19 (filter) copies every field. categoryType 0 fills the category-code query,
     * 1 fills the goods-category query, and anything else or null fills both with the same code.
     * Both branches reload only on RESULT_OK.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            //扫码
            66 -> {
                if (resultCode == Activity.RESULT_OK) {
                    searchCode = data?.getStringExtra("scan_code") ?: ""
                    keyWords = searchCode
                    this.isShelf = "2"
                    refresh.autoRefresh()
                }
            }
            //筛选
            19 -> {
                if (resultCode == Activity.RESULT_OK) {
                    val commonGoodsFilter =
                        data?.getParcelableExtra<CommonGoodsFilter>("filter")
                    startDate = commonGoodsFilter?.startDate
                    endDate = commonGoodsFilter?.endDate
                    isShelf = commonGoodsFilter?.isShelf
                    lowestStock = commonGoodsFilter?.lowestStock
                    highestStock = commonGoodsFilter?.highestStock
                    supplierId = commonGoodsFilter?.supplierId ?: "-1"
                    supplierShortName = commonGoodsFilter?.supplierShortName
                    categoryCode = commonGoodsFilter?.categoryCode
                    categoryName = commonGoodsFilter?.categoryName
                    this.categoryCodeQuery = ""
                    this.goodsCatCodeQuery = ""
                    when (commonGoodsFilter?.categoryType) {
                        0 -> this.categoryCodeQuery = commonGoodsFilter.categoryCode ?: ""
                        1 -> this.goodsCatCodeQuery = commonGoodsFilter.categoryCode ?: ""
                        else -> {
                            this.categoryCodeQuery = commonGoodsFilter?.categoryCode ?: ""
                            this.goodsCatCodeQuery = commonGoodsFilter?.categoryCode ?: ""
                        }
                    }
                    refresh.autoRefresh()
                }
            }
        }
    }

    /**
     * PermissionUtils inspects the results and calls back onPermissionsGranted or
     * onPermissionsDenied on this activity.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * A grant opens the scanner with the same request code 66 that the scan button uses, so the
     * result takes the same path.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        //检查权限成功, 打开扫码
        startActivityForResult<ScanningActivity>(66)
    }

    /**
     * A refusal only shows an explanation dialog; the scanner is not opened.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        //检查权限失败, 弹框提示
        PermissionDialog.Builder(this)
            .setTitle(getString(R.string.tips))
            .setPositiveButton(getString(R.string.define))
            .setNegativeButton(getString(R.string.cancel))
            .setMessage(getString(R.string.scanning_camera_permission_refused))
            .create()
            .show()
    }
}
