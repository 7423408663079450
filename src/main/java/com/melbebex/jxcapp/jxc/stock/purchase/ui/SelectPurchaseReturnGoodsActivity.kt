/*
 * Lets the user pick goods for a purchase return and set a return price and per-SKU quantities for
 * each one. A paged goods list comes from the presenter and can be narrowed by typed search, a
 * scanned code, or the filter screen. The chosen goods live in selectedGoods, which is seeded from
 * the launching intent and shared with the list adapter. Tapping an item opens a bottom dialog;
 * confirming it adds the goods to selectedGoods or removes them. The confirm button returns the
 * whole list to the caller under the same extra key it was read from.
 */
package com.melbebex.jxcapp.jxc.stock.purchase.ui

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
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.ActionMenuView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager

import com.melbebex.android.jxc.R
import com.melbebex.jxc.library.base.BaseActivity
import com.melbebex.jxc.library.image.ImageLoader
import com.melbebex.jxc.library.util.DisplayUtils
import com.melbebex.jxcapp.jxc.bean.CommonGoodsFilter
import com.melbebex.jxcapp.jxc.bean.goods.CommonGoodsBean
import com.melbebex.jxcapp.jxc.bean.goods.CommonGoodsDetail
import com.melbebex.jxcapp.jxc.bean.goods.CommonGoodsListResult
import com.melbebex.jxcapp.jxc.bean.home.params.PropidsItem
import com.melbebex.jxcapp.jxc.bean.supplier.Supplier
import com.melbebex.jxcapp.jxc.common.checkImageUrl
import com.melbebex.jxcapp.jxc.common.click
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import com.melbebex.jxcapp.jxc.common.setupPriceInput
import com.melbebex.jxcapp.jxc.common.showHelpPopup
import com.melbebex.jxcapp.jxc.main.ScanningActivity
import com.melbebex.jxcapp.jxc.stock.common.CommonGoodsFilterActivity
import com.melbebex.jxcapp.jxc.stock.purchase.adapter.PurchaseSkuAdapter
import com.melbebex.jxcapp.jxc.stock.purchase.adapter.SelectReturnGoodsListAdapter
import com.melbebex.jxcapp.jxc.stock.purchase.contract.SelectPurchaseReturnGoodsView
import com.melbebex.jxcapp.jxc.stock.purchase.presenter.SelectPurchaseReturnGoodsPresenter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

import kotlinx.android.synthetic.main.activity_purchase_return_select_goods.*
import kotlinx.android.synthetic.main.dialog_modify_cost_price.view.*
import kotlinx.android.synthetic.main.dialog_purchase_return_layout.view.*

import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

/**
 * Also implements the presenter's view callbacks and EasyPermissions callbacks, which gate the
 * scanner behind the camera permission.
 */
class SelectPurchaseReturnGoodsActivity : BaseActivity<SelectPurchaseReturnGoodsPresenter>(), SelectPurchaseReturnGoodsView, EasyPermissions.PermissionCallbacks {

    // 组件
    private lateinit var mListAdapter: SelectReturnGoodsListAdapter

    // 数据源
    private var selectedGoods : ArrayList<CommonGoodsDetail>? = null
    /**
     * These filter values round-trip through CommonGoodsFilterActivity, so the filter screen
     * reopens with the current choices; each is sent in a request only when non-empty.
     */
    private var startDate: String? = null
    private var endDate: String? = null
    private var lowStock: String? = null
    private var upStock: String? = null

    /**
     * Only carried to and from the filter screen; it is never put into a list request.
     */
    private var supplierShortName: String? = null

    /**
     * Kept so the filter screen can redisplay its choice; requests use categoryCode and
     * goodsCatCode instead.
     */
    private var filterCategoryCode: String? = null

    private var filterCategoryName: String? = null

    // 变量
    private val pageSize = 15
    /**
     * Page numbers start at 1. A refresh resets the page to 1, a load-more increments it, and a
     * failed load-more decrements it again.
     */
    private var pageNum = 1
    /**
     * Set from the filter result according to its category type. Both are sent as empty strings
     * whenever keyWords is non-empty.
     */
    private var categoryCode = ""

    private var goodsCatCode = ""

    /**
     * When non-empty, it overrides the category and shelf filters in requestGoodsList.
     */
    private var keyWords = ""                           // 搜索

    /**
     * Set only by a scan result; after each load it decides what text is written back into the
     * search box.
     */
    private var searchText = ""                         // 搜索回显

    /**
     * The value "2" means no shelf filter, so the parameter is left out. A scan sets "2", and
     * clearing the search box restores "1".
     */
    private var isShelf: String? = "1"                  // 上下架筛选

    /**
     * "-1" means no supplier filter, and the parameter is left out of the request.
     */
    private var supplierId: String? = "-1"                    // 供应商id

    override fun getLayoutId(): Int = R.layout.activity_purchase_return_select_goods

    override fun initViews() {

    }

    /**
     * Falls back to an empty list, so the adapter and the count start from a list object that
     * later additions go into.
     */
    override fun initData(bundle: Bundle?) {
        selectedGoods = intent.getParcelableArrayListExtra("select_return_goods") ?: ArrayList()

        val supplier = intent.getParcelableExtra<Supplier>("supplier")
        supplierId = supplier?.id ?: "-1"
        supplierShortName = supplier?.shortName


        // initView must run before autoRefresh, because the refresh listener that sends the first
        // page request is attached there.
        mTitle?.text = getString(R.string.select_goods)
        // 初始化列表
        initView()
        // 初始化数据
        refresh_layout.autoRefresh()
    }

    /**
     * A null message shows nothing.
     */
    override fun showToast(msg: String?) {
        msg?.let { toast(it) }
    }

    // 设置标题栏
    override fun initTitleBar() {
        super.initTitleBar()
        // 右侧布局
        val rightMenuView = mTitleBar?.findViewById<ActionMenuView>(R.id.right_menu_view)
        // Inflates the right-hand menu into the title bar's ActionMenuView and turns its image
        // into a help icon.
        menuInflater.inflate(R.menu.menu_tool_bar_right_image, rightMenuView?.menu)
        val popMenuIcon = rightMenuView?.findViewById<ImageView>(R.id.right_image_view)
        popMenuIcon?.setImageResource(R.mipmap.title_help)
        popMenuIcon?.click {
            showHelpPopup(popMenuIcon, "帮助说明：退货价默认为当前商品成本价。")
        }

    }

    // 初始化视图
    private fun initView() {
        // 已选数量
        refreshCountText()

        // 设置适配器
        goods_recycler.layoutManager = LinearLayoutManager(this@SelectPurchaseReturnGoodsActivity)
        // Items with isShelf 0 are refused with a toast. Goods already selected reuse their cached
        // detail, so earlier SKU quantities and price reappear. Other goods are fetched by
        // goodsCode, and the dialog opens from onGoodsSelected.
        mListAdapter = SelectReturnGoodsListAdapter(this@SelectPurchaseReturnGoodsActivity, selectedGoods) { info ->
            if (info?.isShelf == 0) {
                Toast.makeText(this, "商品已经下架", Toast.LENGTH_SHORT).show()
                return@SelectReturnGoodsListAdapter
            }

            // The empty check is only a shortcut; findGoodsDetail would return null for an empty
            // list as well.
            if (selectedGoods.isNullOrEmpty()) {
                requestGoodsByCode(info?.goodsCode)
            } else {
                val goods = findGoodsDetail(info)
                if (goods == null) {
                    requestGoodsByCode(info?.goodsCode)
                } else {
                    showPurchaseDialog(goods)
                }
            }

        }
        goods_recycler.adapter = mListAdapter

        // 设置刷新加载
        refresh_layout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            // The page is advanced before the request; showLoadError rolls it back if the load
            // fails.
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                pageNum++
                requestGoodsList()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum = 1
                requestGoodsList()
            }
        })

        // 禁止滑动
        drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        // Request code 19 is matched in onActivityResult to read the returned filter.
        filter_image_btn.clickWithTrigger {
            val commonGoodsFilter = CommonGoodsFilter(
                startDate,
                endDate,
                isShelf,
                lowStock,
                upStock,
                supplierId,
                supplierShortName,
                filterCategoryCode,
                filterCategoryName
            )
            startActivityForResult<CommonGoodsFilterActivity>(19, "filter" to commonGoodsFilter)
        }

        // 扫一扫
        scan_image_btn.clickWithTrigger {
            // The scanner uses request code 66. Without the permission, a request with code 321 is
            // made, and EasyPermissions then calls onPermissionsGranted or onPermissionsDenied.
            if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
                // 有权限直接处理
                startActivityForResult<ScanningActivity>(66)
            } else {
                EasyPermissions.requestPermissions(
                    this,
                    getString(R.string.scanning_need_camera_permission),
                    321, Manifest.permission.CAMERA
                )
            }
        }

        // 搜索
        search_edit.setOnEditorActionListener { v, actionId, event ->
            when (actionId) {
                // Blank input returns false, so the action is not consumed. Typed searches set
                // keyWords but not searchText, so the box text is not rewritten after the load.
                EditorInfo.IME_ACTION_SEARCH -> {
                    val text = search_edit.text.toString().trim()
                    if (text.isEmpty()) {
                        Toast.makeText(this, "搜索内容不能为空", Toast.LENGTH_SHORT).show()
                        false
                    } else {
                        keyWords = text
                        refresh_layout.autoRefresh()

                        // 关闭软键盘
                        val imm =
                            this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        if (imm.isActive) {
                            imm.hideSoftInputFromWindow(
                                search_edit.applicationWindowToken,
                                0
                            )
                        }

                        true
                    }
                }
                else -> false
            }
        }

        // Runs on every edit, including setText calls made by this class. Whenever the text
        // becomes blank, the search and shelf state reset and the first page reloads.
        search_edit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val searchKeys = s.toString()
                if (searchKeys.trim().isEmpty()) {
                    keyWords = ""
                    isShelf = "1"
                    searchText = ""
                    refresh_layout.autoRefresh()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }
        })

        // 确认
        define_btn.clickWithTrigger {
            // The same extra key as the input is used, so the caller can pass this list straight
            // back in on the next launch.
            if (selectedGoods.isNullOrEmpty()) {
                toast("未选择任何商品")
            } else {
                setResult(Activity.RESULT_OK, Intent().putParcelableArrayListExtra("select_return_goods", selectedGoods))
                finish()
            }
        }
    }

    // 设置数字
    private fun refreshCountText() {
        // Sums selectedNum over every SKU of every selected goods. For example, one goods with
        // SKUs at 2 and 3 plus another with one SKU at 1 gives 6.
        var num = 0
        selectedGoods?.forEach {
                info ->
            if (info != null) {
                info.orderViewGoodsSkuVO?.forEach {
                        subBean ->
                    num += subBean?.selectedNum ?: 0
                }
            }
        }
        count_text.text = getString(R.string.needs_return, num)
    }

    // 获取商品列表
    private fun requestGoodsList() {
        val params = mutableMapOf<String, Any?>()
        params["pageNum"] = pageNum
        params["pageSize"] = pageSize
        if (!startDate.isNullOrEmpty()) {
            params["startDate"] = startDate
        }
        if (!endDate.isNullOrEmpty()) {
            params["endDate"] = endDate
        }
        // Any value other than "2" is sent, including null.
        if (isShelf != "2") {
            params["isShelf"] = isShelf
        }

        if (!lowStock.isNullOrEmpty()) {
            params["lowStock"] = lowStock
        }
        if (!upStock.isNullOrEmpty()) {
            params["upStock"] = upStock
        }
        if (supplierId != "-1") {
            params["supplierId"] = supplierId
        }

        // A keyword search blanks both category codes and drops isShelf, while date, stock and
        // supplier filters still apply. For example, keyWords "abc" with isShelf "1" and
        // categoryCode "C1" sends keyWords "abc", empty category codes and no isShelf.
        if (keyWords.isNotEmpty()) {
            params["keyWords"] = keyWords
            params["categoryCode"] = ""
            params["goodsCatCode"] = ""
            params.remove("isShelf")
        } else {
            params["categoryCode"] = categoryCode
            params["goodsCatCode"] = goodsCatCode
        }

        mPresenter?.requestGoodsList(params)
    }

    override fun createPresenter(): SelectPurchaseReturnGoodsPresenter = SelectPurchaseReturnGoodsPresenter(this)

    @SuppressLint("InflateParams", "SetTextI18n")
    private fun showPurchaseDialog(goods : CommonGoodsDetail?) {

        // 临时缓存，取消的时候不需要更变
        goods?.apply {
            // The price starts from a previously confirmed modifyPrice, or else from costPrice. It
            // is copied back to modifyPrice only when the dialog is confirmed with at least one
            // SKU chosen.
            tempModifyPrice = this.modifyPrice ?:  this.costPrice
        }

        // 绑定+设置数据
        val dialog = Dialog(this, R.style.BottomDialog)
        val rootView = LayoutInflater.from(this).inflate(R.layout.dialog_purchase_return_layout, null, false)
        dialog.setContentView(rootView)
        // 其他window属性设置
        dialog.window?.decorView?.setPadding(0, 0, 0, 0)
        // The height is two thirds of the screen, for example 1280 on a 1920-pixel screen.
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
            DisplayUtils.getScreenHeight(this) * 2 / 3)
        dialog.window?.setGravity(Gravity.BOTTOM)
        dialog.window?.setWindowAnimations(R.style.BottomDialogAnimStyle)
        dialog.show()

        // 类型
        rootView.purchase_or_return_text.text = getString(R.string.stock)
        // 名称
        rootView.goods_name_text.text = goods?.goodsName
        // 价格
        rootView.price_name_text.text = "退货价："
        // A null price is shown as 0.00; all prices are shown with two decimals.
        rootView.price_text.text = "￥" + "%.2f".format(goods?.tempModifyPrice ?: 0.0)
        // 货号
        rootView.goods_num_text.text = getString(R.string.goods_num) + goods?.articleNumber

        // The price dialog writes tempModifyPrice and updates this price_text directly.
        rootView.edit_image_btn.clickWithTrigger {
            showModifyPriceDialog(goods, rootView.price_text)
        }

        val imageUrl = goods?.imageUrl
        rootView.goods_pop_image.apply {
            // The tag is set to imageUrl just before the check, so the branch depends on imageUrl
            // being non-empty; a null or empty URL shows the placeholder.
            setTag(R.id.goods_pop_image, imageUrl)
            if (getTag(R.id.goods_pop_image) == imageUrl && !imageUrl.isNullOrEmpty()) {
                imageUrl.checkImageUrl()
                // no_picture is used both while loading and on error.
                ImageLoader.load(
                    rootView.goods_pop_image,
                    "https://api.shop.example//img" + imageUrl,
                    R.mipmap.no_picture,
                    R.mipmap.no_picture
                )
            } else {
                rootView.goods_pop_image.setImageResource(R.mipmap.no_picture)
            }
        }

        // 渲染属性表
        val subList  = goods?.orderViewGoodsSkuVO

        // Column headers come from the first SKU's propIds JSON, parsed by Gson into PropidsItem.
        // One to three properties fill headers and hide the unused ones; any other count leaves
        // the layout unchanged.
        if (goods != null && subList != null) {
            val propOne = subList?.get(0)
            val propList = propOne?.let {
                if (it.propIds != null) {
                    Gson().fromJson<List<PropidsItem>>(it.propIds!!, object : TypeToken<List<PropidsItem>>() {}.type)
                } else {
                    null
                }
            }
            when(propList?.size) {
                1 -> {
                    rootView.prop_title_name_2.visibility = View.GONE
                    rootView.prop_title_name_3.visibility = View.GONE
                    rootView.prop_title_name_1.text = propList?.get(0)?.propName
                }
                2 -> {
                    rootView.prop_title_name_3.visibility = View.GONE
                    rootView.prop_title_name_1.text = propList?.get(0)?.propName
                    rootView.prop_title_name_2.text = propList?.get(1)?.propName
                }
                3 -> {
                    rootView.prop_title_name_1.text = propList?.get(0)?.propName
                    rootView.prop_title_name_2.text = propList?.get(1)?.propName
                    rootView.prop_title_name_3.text = propList?.get(2)?.propName
                }
                else -> {
                }
            }

            // 设置数据源
            rootView.sku_recycler.layoutManager = LinearLayoutManager(this@SelectPurchaseReturnGoodsActivity)
            // The adapter reports a quantity through this callback, and it is shown in
            // count_pop_text.
            val adapter = PurchaseSkuAdapter(this@SelectPurchaseReturnGoodsActivity, subList, {
                rootView.count_pop_text.text = rootView.context.getString(R.string.purchase_num, it)
            })
            rootView.sku_recycler.adapter = adapter

            // 确认
            rootView.pop_define_btn.clickWithTrigger {
                // Called before selectedNum is read, so the values the adapter finalizes are the
                // ones filtered below.
                adapter.setCellNumFinish()

                // An SKU counts as chosen when its selectedNum is non-zero.
                val newList = subList?.filter {
                    it != null && it.selectedNum != 0
                }

                // 未选择任何规格时，从已选列表中移除
                if (newList.isNullOrEmpty()) {
                    // With nothing chosen, goods already in the list are removed and the dialog
                    // closes. Goods never selected leave the dialog open with nothing changed, and
                    // modifyPrice is not updated in either case.
                    if (selectedGoods?.contains(goods) == true) {
                        selectedGoods?.remove(goods)
                        dialog.dismiss()
                        refreshCountText()
                        mListAdapter.refreshItem(goods)
                    }
                } else {
                    // contains uses equals, so goods already in the list are not added twice; the
                    // count is refreshed only when an addition happens.
                    goods.modifyPrice = goods.tempModifyPrice
                    if (selectedGoods?.contains(goods) == false) {
                        selectedGoods?.add(goods)
                        refreshCountText()
                    }
                    dialog.dismiss()
                    mListAdapter.refreshItem(goods)
                }
            }

            // 批量增加
            rootView.batch_add_ib.click {
                // Batch plus and minus are delegated to the adapter, which owns the SKU
                // quantities.
                adapter.setBatchPlus()
            }

            // 批量减少
            rootView.batch_sub_ib.click {
                adapter.setBatchReduce()
            }
        }
    }

    // 在已选商品中查找
    private fun findGoodsDetail(info : CommonGoodsBean?): CommonGoodsDetail? {
        // Matches on goodsId and returns the first hit, whose detail keeps earlier quantities and
        // price.
        selectedGoods?.forEach {
            if (it?.goodsId == info?.goodsId) {
                return it
            }
        }
        return null
    }

    override fun showLoadError(errorMsg: String, code: Int) {
        // A first-page failure shows the load service's error view for the code. A later-page
        // failure steps pageNum back, so the next load-more retries the same page.
        if (pageNum == 1) {
            refresh_layout.finishRefresh()
            mLoadService?.showWithConvertor(code)
        } else {
            // 加载更多失败
            pageNum--
            refresh_layout.finishLoadMore(false)
        }
        // 关键词查询
        if (searchText.isNotEmpty()) {
            // Puts the scanned code back in the search box after a failed load.
            search_edit.setText(searchText)
            search_edit.setSelection(searchText.length)
        }
    }

    override fun onGoodsListLoaded(result: CommonGoodsListResult?) {
        mLoadService?.showSuccess()
        val records = result?.records
        // 判断是否有数据
        if (records.isNullOrEmpty()) {
            // An empty first page shows the empty state through code 0; an empty later page ends
            // paging.
            if (pageNum == 1) {
                refresh_layout.finishRefresh()
                mLoadService?.showWithConvertor(0)
            } else {
                // 没有更多数据
                refresh_layout.finishLoadMoreWithNoMoreData()
            }
        } else {
            // isRefresh tells the adapter whether this is the first page. Both finish calls are
            // made, so whichever action is running stops.
            val isRefresh = pageNum == 1
            mListAdapter.refreshList(records, isRefresh)
            refresh_layout.finishRefresh()
            refresh_layout.finishLoadMore()
        }

        // 关键词查询
        if (searchText.isNotEmpty() && records != null && records.size == 1) {
            // With exactly one result for a scan, the box shows the code that matched rather than
            // the raw scan.
            val bar = resolveSearchCode(records[0])
            search_edit.setText(bar)
            search_edit.setSelection(bar.length)
        } else if (searchText.isNotEmpty()) {
            search_edit.setText(searchText)
            search_edit.setSelection(searchText.length)
        }
    }

    /**
     * Checks, in this order: the goods barcode, then its article number, then a print code that
     * the scan contains with exactly one extra character, which maps to the barcode. The same
     * checks then run over each SKU, and the raw scan is returned if nothing matches. Example:
     * sysPrintCode "12345" with scan "123456" returns the goods barcode.
     */
    private fun resolveSearchCode(bean: CommonGoodsBean?): String {
        if (searchText == bean?.barcode) {
            return bean?.barcode ?: ""
        }
        if (searchText == bean?.articleNumber) {
            return bean?.articleNumber ?: ""
        }
        if (searchText.contains(bean?.sysPrintCode ?: "")) {
            if ((searchText.length - (bean?.sysPrintCode?.length ?: 0)) == 1) {
                return bean?.barcode ?: ""
            }
        }
        bean?.skuList?.forEach {
            if (searchText == it?.barcode) {
                return it?.barcode ?: ""
            }
            if (searchText == it?.articlenumber) {
                return it?.articlenumber ?: ""
            }
            if (searchText.contains(it?.sysSkuPrintCode ?: "")) {
                if ((searchText.length - (it?.sysSkuPrintCode?.length ?: 0)) == 1) {
                    return it?.barcode ?: ""
                }
            }
        }
        return searchText
    }

    override fun getContentView(): View? {
        return content_layout
    }

    // 授权回调
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // EasyPermissions turns the grant result into onPermissionsGranted or onPermissionsDenied
        // on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    // 扫码及筛选回调
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 扫码
        if (requestCode == 66 && resultCode == Activity.RESULT_OK) {
            // A scan sets both keyWords and searchText, so the list is searched and the box is
            // rewritten after loading. isShelf "2" removes the shelf filter.
            val code = data?.getStringExtra("scan_code")
            code?.let {
                keyWords = it
                searchText = it
                isShelf = "2"
                refresh_layout.autoRefresh()
            }
        } else if (requestCode == 19 && resultCode == Activity.RESULT_OK) {
            val commonGoodsFilter: CommonGoodsFilter? = data?.getParcelableExtra("filter")
            startDate = commonGoodsFilter?.startDate
            endDate = commonGoodsFilter?.endDate
            // A null isShelf from the filter is still sent, since only "2" is skipped.
            isShelf = commonGoodsFilter?.isShelf
            lowStock = commonGoodsFilter?.lowestStock
            upStock = commonGoodsFilter?.highestStock
            // A missing supplier falls back to "-1", meaning no supplier filter.
            supplierId = commonGoodsFilter?.supplierId ?: "-1"
            supplierShortName = commonGoodsFilter?.supplierShortName
            filterCategoryCode =  commonGoodsFilter?.categoryCode
            filterCategoryName =  commonGoodsFilter?.categoryName
            // Type 0 sends only categoryCode and type 1 only goodsCatCode, clearing the other.
            // Any other type sends the same code in both parameters.
            when (commonGoodsFilter?.categoryType) {
                0 -> {
                    categoryCode = commonGoodsFilter?.categoryCode ?: ""
                    goodsCatCode = ""
                }
                1 -> {
                    goodsCatCode = commonGoodsFilter?.categoryCode ?: ""
                    categoryCode = ""
                }
                else -> {
                    categoryCode = commonGoodsFilter?.categoryCode ?: ""
                    goodsCatCode = commonGoodsFilter?.categoryCode ?: ""
                }
            }
            refresh_layout.autoRefresh()
        }
    }

    // 通过商品编码查询商品详情
    private fun requestGoodsByCode(goodsCode: String?) {
        // The detail arrives through onGoodsSelected, which opens the dialog.
        val map = mutableMapOf<String, Any?>()
        map["goodsCode"] = goodsCode
        mPresenter?.requestGoodsDetailByCode(map)
    }

    /**
     * Used only for goods not yet in selectedGoods, so the dialog starts from the fetched values.
     */
    override fun onGoodsSelected(commonGoodsDetail: CommonGoodsDetail?) {
        showPurchaseDialog(commonGoodsDetail)
    }

    /**
     * The only permission request made here is the camera one, so requestCode is not checked.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        startActivityForResult<ScanningActivity>(66)
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        // Offers a path to the app settings screen, where the camera permission can be granted.
        AppSettingsDialog.Builder(this).apply {
            setTitle(getString(R.string.tips))
            setPositiveButton(getString(R.string.define))
            setNegativeButton(getString(R.string.cancel))
            setRationale(getString(R.string.scanning_camera_permission_refused))
        }.build().show()
    }

    @SuppressLint("InflateParams", "SetTextI18n")
    private fun showModifyPriceDialog(goods: CommonGoodsDetail?, priceText: TextView) {
        val rootView = LayoutInflater.from(this).inflate(R.layout.dialog_modify_cost_price, null)
        // Prefilled with the uncommitted price, formatted to two decimals.
        rootView.modify_edit.setText("%.2f".format(goods?.tempModifyPrice ?: 0.0))
        rootView.modify_edit.setButtonPadding(5F)
        rootView.modify_edit.setupPriceInput()
        val builder = AlertDialog.Builder(this)
            .setView(rootView)
            .setPositiveButton(getString(R.string.define)) { dialogInterface, _ ->
                val priceInput = rootView.modify_edit.text.toString().trim()
                // AlertDialog buttons close the dialog after this listener returns, so blank input
                // shows the toast and leaves the price unchanged.
                if (priceInput.isEmpty()) {
                    toast("退货价不能为空")
                } else {
                    // Only the temporary price changes here; modifyPrice changes when the purchase
                    // dialog is confirmed.
                    goods?.tempModifyPrice = priceInput.toDouble()
                    priceText.text = "￥" + "%.2f".format(goods?.tempModifyPrice ?: 0.0)
                    dialogInterface.dismiss()
                }
            }
            .setNegativeButton(getString(R.string.cancel)) { dialogInterface, _ ->
                dialogInterface.dismiss()
            }.create()
        builder.show()
    }
}
