/*
 * Lets the user page through a filterable goods list and build a set of selected goods, each with
 * per-SKU quantities and a purchase price, then hands that set back to the caller. Paging,
 * keyword, scan and filter state live in fields, and each refresh or load-more passes them to the
 * presenter through requestGoodsPage. The answer comes back in showGoodsListResult or
 * showGoodsListError, which close the refresh layout and keep pageNum in step. Tapping a row
 * either reopens the matching entry of selectedGoods or asks for the detail by code, which opens
 * the bottom purchase dialog. That dialog commits quantities and price and adds the detail to, or
 * drops it from, selectedGoods, a list the adapter shares.
 */
package com.melbebex.android.jxc.stock.purchase.ui

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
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
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.glide.ImageLoader
import com.scwang.smart.refresh.layout.api.RefreshLayout
import base.BaseActivity
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.CommonGoodsFilter
import com.melbebex.android.jxc.bean.goods.CommonGoodsBean
import com.melbebex.android.jxc.bean.goods.CommonGoodsDetail
import com.melbebex.android.jxc.bean.goods.CommonGoodsListResult
import com.melbebex.android.jxc.bean.home.params.PropidsItem
import com.melbebex.android.jxc.bean.supplier.Supplier
import com.melbebex.android.jxc.common.clickCheckServiceExpiresAndPermission
import com.melbebex.android.jxc.common.click
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.android.jxc.common.requestCameraPermission
import com.melbebex.android.jxc.common.showHelpPopup
import com.melbebex.android.jxc.common.showServiceExpiredTip
import com.melbebex.android.jxc.common.showKeyboard
import com.melbebex.android.jxc.common.formatImagePath
import com.melbebex.android.jxc.home.ui.AddGoodsActivity
import com.melbebex.android.jxc.main.ScanningActivity
import com.melbebex.android.jxc.stock.common.CommonGoodsFilterActivity
import com.melbebex.android.jxc.stock.purchase.adapter.SelectGoodsListAdapter
import com.melbebex.android.jxc.stock.purchase.adapter.SkuNumAdapter
import com.melbebex.jxc.library.view.EditTextField
import com.google.gson.Gson
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import contract.purchase.GoodsListView
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.google.gson.reflect.TypeToken
import presenter.purchase.SelectGoodsPresenter
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import util.DensityUtil
import permission.PermissionDialog
import permission.PermissionUtils

class SelectGoodsActivity:BaseActivity<SelectGoodsPresenter>(), GoodsListView,
    PermissionUtils.PermissionCallbacks {
    override fun createPresenter() = SelectGoodsPresenter(this)
    private lateinit var mAdapter: SelectGoodsListAdapter
    /**
     * Set to a non-null list in initData before initView passes this same instance to the adapter,
     * so additions and removals made by the purchase dialog are visible to the list rows without
     * copying.
     */
    private var selectedGoods: ArrayList<CommonGoodsDetail>? = null
    override fun onRetry2() {
    }

    override fun getLayoutId(): Int {
       return R.layout.activity_select_goods
    }

    private var startDate:String? = null
    private var endDate:String? = null
    private var lowestStock:String? =  null
    private var highestStock:String? = null
    private var categoryCode:String? =  null
    private var categoryName:String? =  null
    /**
     * 1 means a fresh load that replaces the list; load-more increments it before requesting, and
     * a failed load-more decrements it again so the next attempt retries the same page.
     */
    private var pageNum = 1
    private val pageSize = 15
    /**
     * Category codes sent to the server; onActivityResult splits the chosen filter category into
     * one or both of these according to its categoryType.
     */
    private var goodsCategoryFilter = ""
    private var goodsCatFilter = ""
    private var keyWords = ""
    /**
     * Code from the last scan, empty otherwise; while non-empty, list results are checked against
     * it to put the matched barcode into the search box.
     */
    private var searchCode = ""
    /**
     * Shelf filter value; when it is "2", requestGoodsPage leaves the parameter out.
     */
    private var isShelf: String? = "1"
    /**
     * "-1" marks no supplier, and requestGoodsPage only sends supplierId when it differs from that
     * value.
     */
    private var supplierId = "-1"
    private var supplierShortName = ""
    override fun initData(savedInstanceState: Bundle?) {
        // Falls back to an empty list so later add calls work and the adapter never gets null.
        selectedGoods = intent.getParcelableArrayListExtra("select_goods") ?: ArrayList()
        val supplier = intent.getParcelableExtra<Supplier>("supplier")
        supplierId = supplier?.id ?: "-1"
        supplierShortName = supplier?.shortName ?: ""
        titleView?.text = getString(R.string.select_goods)
        initView()
        // autoRefresh fires the onRefresh listener registered in initView, so initView must run
        // before this line for the first page to load.
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).autoRefresh()
    }

    override fun initToolbar() {
        super.initToolbar()
        val actionMenu = toolbar?.findViewById<ActionMenuView>(R.id.right_menu_view)
        menuInflater.inflate(R.menu.menu_tool_bar_right_image_2, actionMenu?.menu)
        val rightAddView = actionMenu?.findViewById<ImageView>(R.id.right_image_view2)
        rightAddView?.setImageResource(R.mipmap.title_add)
        // The add button opens the add-goods screen only when the service and permission check
        // passes; an expired service shows a tip instead.
        rightAddView?.clickCheckServiceExpiresAndPermission(
            block = {
                startActivity<AddGoodsActivity>()
            },
            expires = {
                this.showServiceExpiredTip()
            },
            permissionString = ""
        )

        val rightHelpView = actionMenu?.findViewById<ImageView>(R.id.right_image_view1)
        rightHelpView?.setImageResource(R.mipmap.title_help)
        rightHelpView?.click {
            showHelpPopup(rightHelpView, "帮助说明：采购价默认为当前商品成本价。")
        }
    }

    /**
     * Subclassing TypeToken keeps the generic List<PropidsItem> type at runtime so Gson can parse
     * a SKU's propIds JSON string into a list.
     */
    class PropidsListType : TypeToken<List<PropidsItem>>()


    /**
     * An empty first page clears the rows and shows the empty-state view 0; an empty later page
     * marks the end of data. A non-empty page replaces the rows when pageNum is 1 and appends
     * otherwise, e.g. page 2 with 15 records adds them after the first 15.
     */
    override fun showGoodsListResult(result: CommonGoodsListResult?) {
        val goodsList = result?.records
        loadService?.showSuccess()
        if (goodsList.isNullOrEmpty()) {
            if (pageNum == 1) {
                mAdapter.updateGoods(arrayListOf(), true)
                findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
                loadService?.showWithConvertor(0)
            } else {
                findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMoreWithNoMoreData()
            }
        } else {
            mAdapter.updateGoods(goodsList,pageNum == 1)
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore()
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
        }

        // 扫码精准匹配，匹配多个sku自动填充关键词
        if (searchCode.isNotEmpty() && !goodsList.isNullOrEmpty() && goodsList.size == 1) {
            val barcodeStr = findMatchedBarcode(goodsList[0])
            findViewById<EditTextField>(R.id.et_search).setText(barcodeStr)
            findViewById<EditTextField>(R.id.et_search).setSelection(barcodeStr.length)
        } else if (searchCode.isNotEmpty()) {
            // 其他(未查询到)都填充关键词
            findViewById<EditTextField>(R.id.et_search).setText(searchCode)
            findViewById<EditTextField>(R.id.et_search).setSelection(searchCode.length)
        }
    }
    /**
     * Sums selectedNum over every SKU of every selected goods entry, treating null SKUs or counts
     * as 0; two goods with SKU counts 3 and 2, and 1, give 6.
     */
    private fun updatePurchaseNum() {
        var totalCount = 0
        selectedGoods?.forEach { goods ->
            goods?.orderViewGoodsSkuVO?.forEach { sku ->
                totalCount += sku?.selectedNum ?: 0
            }
        }
        findViewById<TextView>(R.id.tv_purchase_num).text = getString(R.string.purchase_num,totalCount)
    }


    /**
     * Tries goods-level barcode, then article number, then the print-code rule, then the same
     * checks on each SKU in order, returning the first hit. The print-code rule accepts a scan
     * that contains the print code and is exactly one character longer, e.g. an 8-character print
     * code inside a 9-character scan, and then returns the barcode. With no match the scanned code
     * itself is returned.
     */
    private fun findMatchedBarcode(goodsBean: CommonGoodsBean?): String {
        // 条码精准匹配
        if (searchCode == goodsBean?.barcode) return goodsBean?.barcode ?: ""
        // 单品编码精准匹配
        if (searchCode == goodsBean?.articleNumber) return goodsBean?.articleNumber ?: ""
        // 打印码多出一位时返回条码
        if (searchCode.contains(goodsBean?.sysPrintCode ?: "")
            && searchCode.length - (goodsBean?.sysPrintCode?.length ?: 0) == 1
        ) return goodsBean?.barcode ?: ""
        // sku匹配
        goodsBean?.skuList?.let { skuList ->
            skuList.forEach {
                // 条码精准匹配
                if (searchCode == it?.barcode) return it?.barcode ?: ""
                // 货号精准匹配
                if (searchCode == it?.articlenumber) return it?.articlenumber ?: ""
                // Same one-extra-character rule at SKU level, answering with that SKU's barcode
                // rather than its print code.
                if (searchCode.contains(it?.sysSkuPrintCode ?: "")
                    && searchCode.length - (it?.sysSkuPrintCode?.length ?: 0) == 1
                ) {
                    return it?.barcode ?: ""
                }
            }

        }
        return searchCode
    }

    /**
     * Used by the row click when no local selected detail exists for the tapped goods, so the
     * dialog gets fresh SKU data.
     */
    private fun requestGoodsByCode(code: String?) {
        presenter?.queryByCode(
            mutableMapOf<String, Any?>(
                "goodsCode" to code
            )
        )
    }

    /**
     * Each request carries page, the fixed page size of 15 and queryType 1, plus only those
     * optional filters that are set.
     */
    private fun requestGoodsPage(page: Int) {
        val params = mutableMapOf<String, Any?>()
        params["pageNum"] = page
        params["pageSize"] = pageSize
        params["queryType"] = 1

        if (!startDate.isNullOrEmpty()) {
            params["startDate"] = startDate
        }
        if (!endDate.isNullOrEmpty()) {
            params["endDate"] = endDate
        }
        if (isShelf != "2") {
            params["isShelf"] = isShelf
        }
        if (!lowestStock.isNullOrEmpty()) {
            params["lowStock"] = lowestStock
        }
        if (!highestStock.isNullOrEmpty()) {
            params["upStock"] = highestStock
        }

        if (supplierId != "-1") {
            params["supplierId"] = supplierId
        }

        // A keyword search blanks both category codes and removes isShelf, so it ignores category
        // and shelf filters but still applies the date, stock range and supplier filters; e.g.
        // isShelf "1" with keyWords set sends no isShelf at all.
        if (keyWords.isNotEmpty()) {
            params["keyWords"] = keyWords

            params["categoryCode"] = ""
            params["goodsCatCode"] = ""
            params.remove("isShelf")
        } else {
            params["categoryCode"] = goodsCategoryFilter
            params["goodsCatCode"] = goodsCatFilter
        }
        presenter?.queryPage(params)
    }

    // 查找已选中的商品detail（通过 goodsId 判断是否是同一个商品，而不是对象引用）
    private fun findSelectedDetail(goodsBean: CommonGoodsBean?): CommonGoodsDetail? {
        // Returns the first entry with the same goodsId, or null when none matches or the list is
        // null.
        selectedGoods?.forEach { selected ->
            if (selected?.goodsId == goodsBean?.goodsId) {
                return selected
            }
        }
        return null
    }



    /**
     * Each detail delivered here opens the purchase dialog.
     */
    override fun showGoodsDetail(goodsDetail: CommonGoodsDetail?) {
        showPurchaseDialog(goodsDetail)
    }

    /**
     * Wires every screen control once; the adapter is created here, so mAdapter is only usable
     * after this runs.
     */
    private fun initView() {
        updatePurchaseNum()
        // Only the keyboard search action is handled and consumed; other editor actions return
        // false and fall through to default handling.
        findViewById<EditTextField>(R.id.et_search).setOnEditorActionListener { _, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_SEARCH -> {
                    searchGoods()
                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    if (imm.isActive) {
                        imm.hideSoftInputFromWindow(
                            findViewById<EditTextField>(R.id.et_search).applicationWindowToken,
                            0
                        )
                    }
                    true
                }
                else -> false
            }
        }
        // Locking the drawer closed stops it from opening by swipe; filtering goes through the
        // separate filter screen.
        findViewById<androidx.drawerlayout.widget.DrawerLayout>(R.id.drawerLayout).setDrawerLockMode(
            androidx.drawerlayout.widget.DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        findViewById<android.widget.ImageButton>(R.id.filter_image_btn).clickWithTrigger {
            // Passes the current filter state so the filter screen opens pre-filled; its result
            // comes back under request code 19.
            val filter = CommonGoodsFilter(startDate,endDate,isShelf,lowestStock,highestStock,supplierId,supplierShortName,categoryCode, categoryName)
            startActivityForResult<CommonGoodsFilterActivity>(19,"filter" to filter)
        }
        // Without camera permission this only requests it, and the scanner is opened later from
        // onPermissionsGranted; with permission it opens the scanner directly under request code
        // 66.
        findViewById<android.widget.ImageButton>(R.id.scan_image_btn).clickWithTrigger {
                //判断拍照权限
                if (!PermissionUtils.hasPermission(
                        this@SelectGoodsActivity,
                        Manifest.permission.CAMERA
                    )
                ) {
                    this@SelectGoodsActivity.requestCameraPermission()
                } else {
                    this.startActivityForResult<ScanningActivity>(66)
                }
            }
        // Returns the shared selection under the same "select_goods" key that initData reads, so
        // the caller can reopen this screen with the previous selection.
        findViewById<AppCompatButton>(R.id.define_btn).clickWithTrigger {
            if (selectedGoods.isNullOrEmpty()) {
                Toast.makeText(this,"",Toast.LENGTH_SHORT).show()
            } else {
                setResult(RESULT_OK, Intent().putParcelableArrayListExtra("select_goods",selectedGoods))
                finish()
            }
        }
        // Refresh resets to page 1 and load-more advances the page before requesting; both use the
        // current keyword and filter fields.
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener{
            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum = 1
                requestGoodsPage(pageNum)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                pageNum += 1
                requestGoodsPage(pageNum)
            }

        })
        findViewById<EditTextField>(R.id.et_search).addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Clearing the box resets keyword, scan code and shelf filter and reloads; this sets
            // isShelf back to "1" even if the filter screen had chosen another value.
            override fun afterTextChanged(s: Editable?) {
                if (s.toString().trim().isEmpty()) {
                    keyWords = ""
                    isShelf = "1"
                    searchCode = ""
                    findViewById<SmartRefreshLayout>(R.id.refresh_layout).autoRefresh()

                }
            }
        })
        findViewById<RecyclerView>(R.id.rv_goods).layoutManager = LinearLayoutManager(this)
        // The local isShelf shadows the field; an item whose isShelf is 0 is rejected with a
        // toast. A goods already in the selection reopens the dialog on its stored detail so
        // earlier quantities and price are kept; anything else is fetched by goods code.
        mAdapter = SelectGoodsListAdapter(this, selectedGoods as ArrayList<CommonGoodsDetail?>?,  itemClick = { goodsBean ->
            val isShelf = goodsBean != null && goodsBean.isShelf == 0//判断商品是否下架
            if(isShelf){
                Toast.makeText(this, "商品已经下架",Toast.LENGTH_SHORT).show()
                return@SelectGoodsListAdapter
            }
            if (selectedGoods.isNullOrEmpty()) {
                requestGoodsByCode(goodsBean?.goodsCode)
            } else {
                val alreadySelected = findSelectedDetail(goodsBean)
                if (alreadySelected != null) {
                    showPurchaseDialog(alreadySelected)
                } else {
                    requestGoodsByCode(goodsBean?.goodsCode)
                }

            }

        })
        findViewById<RecyclerView>(R.id.rv_goods).adapter = mAdapter
    }

    /**
     * Null messages are ignored, so only server-supplied text is shown.
     */
    override fun showError(msg: String?) {
        msg?.let {
            Toast.makeText(this,msg,Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * An empty trimmed query shows a toast and sends nothing; otherwise autoRefresh runs
     * onRefresh, which loads page 1 with the new keyWords.
     */
    private fun searchGoods(){
        keyWords = findViewById<EditTextField>(R.id.et_search).text.toString().trim()
        if (keyWords.isEmpty()) {
            Toast.makeText(this,"搜索内容不能为空",Toast.LENGTH_SHORT).show()
            return
        }
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).autoRefresh()
    }
    @SuppressLint("InflateParams", "")
    private fun showModifyPriceDialog(detail: CommonGoodsDetail?, priceTv: TextView) {
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_modify_cost_price, null)
        view.findViewById<EditTextField>(R.id.modify_edit).setText(String.format("", detail?.tempModifyPrice ?: 0.0))
        view.findViewById<EditTextField>(R.id.modify_edit).setButtonPadding(5f)
        showKeyboard(view.findViewById(R.id.modify_edit))
        val dialog = AlertDialog.Builder(this)
            .setView(view)
            .setPositiveButton(getString(R.string.define)) { dialog, _ ->
                val price = view.findViewById<EditTextField>(R.id.modify_edit).text.toString().trim()
                if (price.isEmpty()) {
                    Toast.makeText(this,"采购价不能为空",Toast.LENGTH_SHORT).show()
                    return@setPositiveButton
                } else {
                    // Input that is not a number leaves tempModifyPrice and the label unchanged.
                    detail?.tempModifyPrice = price.toDoubleOrNull() ?: return@setPositiveButton
                    priceTv.text = "￥${String.format("", detail?.tempModifyPrice ?: 0.0)}"
                    dialog.dismiss()
                }
            }
            .setNegativeButton(getString(R.string.cancel)) { dialog, _ ->
                dialog.dismiss()
            }
            .create()
        dialog.show()
    }

    @SuppressLint("InflateParams", "")
    private fun showPurchaseDialog(detail: CommonGoodsDetail?) {
        detail?.let {
            // The working price starts from the committed modifyPrice, else the cost price, so
            // edits from a dialog closed without confirming are dropped; e.g. modifyPrice null and
            // costPrice 12.5 give 12.5.
            it.tempModifyPrice = it.modifyPrice ?: it.costPrice
        }
        val dialog = Dialog(this, R.style.BottomDialog)
        val view =
            LayoutInflater.from(this).inflate(R.layout.dialog_purchase_layout, null, false)
        dialog.setContentView(view)
        // Shows a full-width bottom sheet two thirds of the screen tall, e.g. 1200 px on an 1800
        // px screen.
        dialog.window?.let { window ->
            window.decorView.setPadding(0, 0, 0, 0)
            window.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                DensityUtil.getScreenHeight(this) * 2 / 3
            )
            window.setGravity(Gravity.BOTTOM)
            window.setWindowAnimations(R.style.BottomDialogAnimStyle)
        }
        dialog.show()
        view.findViewById<TextView>(R.id.tv_name).text = detail?.goodsName
        view.findViewById<TextView>(R.id.tv_properties).text = ""
        //金额
        view.findViewById<TextView>(R.id.price_text).text = "￥${String.format("", detail?.tempModifyPrice ?: 0.0)}"
        view.findViewById<TextView>(R.id.tv_code).text = getString(R.string.goods_num) + detail?.articleNumber
        view.findViewById<android.widget.ImageButton>(R.id.edit_image_btn).clickWithTrigger {
            showModifyPriceDialog(detail, view.findViewById<TextView>(R.id.price_text))
        }
        //商品图片
        if (detail?.imageUrl.isNullOrEmpty()) {
            view.findViewById<ImageView>(R.id.goods_pop_image).setImageResource(R.mipmap.no_picture)
        } else {
            val headImg = view.findViewById<ImageView>(R.id.goods_pop_image)
            ImageLoader.load(
                headImg,
                "https://api.inventory.example//img" + formatImagePath(detail?.imageUrl),
                R.mipmap.no_picture,
                R.mipmap.no_picture
            )
        }

        val skuList = detail?.orderViewGoodsSkuVO

        // Without a detail or SKU list the dialog stays open with only its header filled, and no
        // quantity controls or confirm action are bound.
        if (detail == null || skuList == null) {
            return
        }
        val gson = Gson()
        // Property column titles come from the first SKU's propIds JSON; sizes 1 and 2 hide the
        // unused columns, while null, 0 or more than 3 leave the layout untouched.
        val propIds = skuList.getOrNull(0)?.let { sku ->
            sku.propIds?.let { gson.fromJson<List<PropidsItem?>>(it, PropidsListType().type) }
        }
        when (propIds?.size) {
            1 -> {
                view.findViewById<TextView>(R.id.tv_properties3).visibility = View.GONE
                view.findViewById<TextView>(R.id.tv_properties4).visibility = View.GONE
                view.findViewById<TextView>(R.id.tv_properties2).text = propIds[0]?.propName
            }
            2 -> {
                view.findViewById<TextView>(R.id.tv_properties4).visibility = View.GONE
                view.findViewById<TextView>(R.id.tv_properties2).text = propIds[0]?.propName
                view.findViewById<TextView>(R.id.tv_properties3).text = propIds[1]?.propName
            }
            3 -> {
                view.findViewById<TextView>(R.id.tv_properties2).text = propIds[0]?.propName
                view.findViewById<TextView>(R.id.tv_properties3).text = propIds[1]?.propName
                view.findViewById<TextView>(R.id.tv_properties4).text = propIds[2]?.propName
            }
        }

        view.findViewById<TextView>(R.id.tv_size).text = ""
        view.findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(this)
        // The adapter edits the SKU objects of this detail and reports the running total, which is
        // shown in the dialog's own count line.
        var notifyAdapter = SkuNumAdapter(
            this,
            skuList
        ) { selectedNum ->
            view.findViewById<TextView>(R.id.tv_purchase_num1).text = view.context.getString(
                R.string.purchase_num,
                selectedNum
            )
        }

        view.findViewById<RecyclerView>(R.id.recycler_view).adapter = notifyAdapter

        // Confirming commits the edited price and the SKU quantities. When every SKU count is 0,
        // the detail is removed from the selection if present. Otherwise it is added if absent.
        // The row is then refreshed and the overall count updated whenever the selection changed.
        view.findViewById<AppCompatButton>(R.id.pop_define_btn).clickWithTrigger {
            detail.modifyPrice = detail.tempModifyPrice
            notifyAdapter.applySelectedNums()
            // 检查是否有新增的商品
            val hasAdded = skuList.any { it != null && it.selectedNum != 0 }
            if (!hasAdded) {
                val alreadySelected = selectedGoods?.contains(detail) == true
                if (alreadySelected) {
                    selectedGoods?.remove(detail)
                    updatePurchaseNum()
                    dialog.dismiss()
                    mAdapter.updateGoodsFromDetail(detail)
                } else {
                    dialog.dismiss()
                }
                return@clickWithTrigger
            } else {
                if (selectedGoods?.contains(detail) == false) {
                    selectedGoods?.add(detail)
                    updatePurchaseNum()
                }
                dialog.dismiss()
                mAdapter.updateGoodsFromDetail(detail)
            }
        }

        // Batch buttons change every SKU row at once through the adapter.
        view.findViewById<android.widget.ImageButton>(R.id.batch_add_ib).click {
            notifyAdapter.increaseAll()
        }
        view.findViewById<android.widget.ImageButton>(R.id.batch_sub_ib).click {
            notifyAdapter.decreaseAll()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A scan result sets both keyWords and searchCode, so the reload searches by the code and
        // showGoodsListResult then tries to match it.
        if (requestCode == 66 && resultCode == Activity.RESULT_OK) {
            // 获取返回值
            val code = data?.getStringExtra("scan_code")
            if (code != null) {
                keyWords = code
                searchCode = code
                findViewById<SmartRefreshLayout>(R.id.refresh_layout).autoRefresh()
            }
        } else if (requestCode == 19 && resultCode == Activity.RESULT_OK) {
            // Every filter field is overwritten, so a missing filter extra clears the dates, stock
            // range, shelf and category and resets the supplier to "-1".
            val filter = data?.getParcelableExtra<CommonGoodsFilter>("filter")
            this.startDate = filter?.startDate
            this.endDate = filter?.endDate
            this.isShelf = filter?.isShelf
            this.lowestStock = filter?.lowestStock
            this.highestStock = filter?.highestStock
            this.supplierId = filter?.supplierId ?: "-1"
            this.supplierShortName = filter?.supplierShortName ?: ""
            this.categoryCode = filter?.categoryCode
            this.categoryName = filter?.categoryName
            // 拆分分类筛选参数
            this.goodsCategoryFilter = ""
            this.goodsCatFilter = ""
            // categoryType 0 fills only goodsCategoryFilter, 1 fills only goodsCatFilter, and any
            // other value, including null, puts the same code into both.
            when (filter?.categoryType) {
                0 -> {
                    this.goodsCategoryFilter = filter?.categoryCode ?: ""
                }
                1 -> {
                    this.goodsCatFilter = filter?.categoryCode ?: ""
                }
                else -> {
                    this.goodsCategoryFilter = filter?.categoryCode ?: ""
                    this.goodsCatFilter = filter?.categoryCode ?: ""
                }
            }
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).autoRefresh()
        }
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passing this as the callback routes the outcome to onPermissionsGranted or
        // onPermissionsDenied below.
        PermissionUtils.onRequestPermissionsResult(
            requestCode,
            permissions,
            grantResults,
            this
        )
    }

    /**
     * A denied camera request only shows an explanatory dialog; no scan is started.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        PermissionDialog.PermissionDialogBuilder(this)
            .setTitle(getString(R.string.tips))
            .setPositiveButton(getString(R.string.define))
            .setNegativeButton(getString(R.string.cancel))
            .setMessage(getString(R.string.scanning_camera_permission_refused))
            .build().show()
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        // Opens the scanner under the same request code 66 used by the direct path, so its result
        // is handled the same way.
        startActivityForResult<ScanningActivity>(66)
    }

    /**
     * On the first page the error view of the given type replaces the content. On a later page
     * pageNum is stepped back, and finishLoadMore(false) marks the load as failed so the next pull
     * retries that page.
     */
    override fun showGoodsListError(errorInfo: String?, type: Int) {
        loadService?.showSuccess()
        if (pageNum == 1) {
            loadService?.showWithConvertor(type)
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
        } else {
            pageNum -= 1
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore(false)
        }
        // 其他(未查询到)都填充关键词
        if (searchCode.isNotEmpty()) {
            findViewById<EditTextField>(R.id.et_search).setText(searchCode)
            findViewById<EditTextField>(R.id.et_search).setSelection(searchCode.length)
        }
    }

    /**
     * The container that the load-state views cover while loading, empty or failed.
     */
    override fun getLoadSirView(): View {
        return findViewById<LinearLayout>(R.id.ll_container)
    }
}
