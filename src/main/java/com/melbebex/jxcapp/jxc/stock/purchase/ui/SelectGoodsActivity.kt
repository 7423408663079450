/*
 * Lets the user browse a paged, filterable list of goods, choose purchase quantities per SKU, and
 * return the selected goods to the caller. Selected goods arrive in the "select_goods" extra and
 * live in selectedGoods, a single list that the list adapter, the purchase dialog and the confirm
 * button all share and change in place. Search text, scan results and filter-screen results update
 * fields that requestGoodsPage turns into the query map for the presenter. The presenter's list
 * callbacks fill the adapter and roll back pageNum when a request fails. Tapping a row opens the
 * purchase dialog, either for a goods detail that is already selected or for one fetched through
 * the presenter first.
 */
package com.melbebex.jxcapp.jxc.stock.purchase.ui

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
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
import com.melbebex.jxcapp.jxc.bean.goods.CommonGoodsSku
import com.melbebex.jxcapp.jxc.bean.home.params.PropidsItem
import com.melbebex.jxcapp.jxc.bean.supplier.Supplier
import com.melbebex.jxcapp.jxc.common.checkImageUrl
import com.melbebex.jxcapp.jxc.common.click
import com.melbebex.jxcapp.jxc.common.clickCheckServiceExpiresAndPermission
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import com.melbebex.jxcapp.jxc.common.initDecimalInput
import com.melbebex.jxcapp.jxc.common.showHelpTips
import com.melbebex.jxcapp.jxc.common.showNoPermissionTips
import com.melbebex.jxcapp.jxc.home.ui.AddGoodsActivity
import com.melbebex.jxcapp.jxc.main.ScanningActivity
import com.melbebex.jxcapp.jxc.stock.common.CommonGoodsFilterActivity
import com.melbebex.jxcapp.jxc.stock.purchase.adapter.PurchaseSkuAdapter
import com.melbebex.jxcapp.jxc.stock.purchase.adapter.SelectGoodsListAdapter
import com.melbebex.jxcapp.jxc.stock.purchase.presenter.SelectGoodsPresenter
import com.melbebex.jxcapp.jxc.stock.purchase.view.SelectGoodsView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

import kotlinx.android.synthetic.main.activity_select_goods.*
import kotlinx.android.synthetic.main.dialog_modify_cost_price.view.*
import kotlinx.android.synthetic.main.dialog_purchase_layout.view.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

/**
 * 采购单-选择商品
 */
class SelectGoodsActivity : BaseActivity<SelectGoodsPresenter>(), SelectGoodsView, EasyPermissions.PermissionCallbacks {


    /**
     * Assigned in initView; the list callbacks and the purchase dialog use it, so initView must
     * run before any presenter response arrives.
     */
    private lateinit var mAdapter: SelectGoodsListAdapter // 商品
    /**
     * The same list object is handed to the adapter, changed by the purchase dialog, and returned
     * as the result, so every holder sees the same selection.
     */
    private var selectedGoods: ArrayList<CommonGoodsDetail>? = null // 已选商品
    private var startDate: String? = null // 开始时间
    private var endDate: String? = null // 结束时间
    /**
     * Starts at "1"; requestGoodsPage leaves it out of the query when it is "2", and the filter
     * result can set it to null.
     */
    private var isShelf: String? = "1" // 是否上下架
    /**
     * "-1" means no supplier filter; requestGoodsPage sends supplierId only when the value differs
     * from it.
     */
    private var supplierId: String? = "-1" // 供应商id
    private var supplierShortName: String? = "" // 供应商简称
    private var lowestStock: String? = null // 最低库存
    private var highestStock: String? = null // 最高库存
    private var categoryCode: String? = null // 分类编码
    private var categoryName: String? = null // 分类名称
    /**
     * The load-more listener method increments it, the other listener method resets it to 1, and
     * onGetGoodsListFailed decrements it when a later page fails.
     */
    private var pageNum = 1 // 页码
    private val pageSize = 15 // 分页大小
    /**
     * Set from the filter result according to its categoryType, and sent only when keyword is
     * empty.
     */
    private var categoryFilterCode = "" // 商品/服务子分类code
    private var goodsCatCode = "" // 商品服务类目code
    /**
     * When it is non-empty, it replaces the category codes with empty strings and removes isShelf
     * from the query.
     */
    private var keyword: String = "" // 搜索的字符串
    /**
     * Holds the raw text from the last scan, which is put back into the search box after results
     * arrive; only a scan sets it, and emptying the box clears it.
     */
    private var searchInput = ""

    //region 初始化
    override fun getLoadingView(): View {
        return content_layout
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_select_goods
    }

    override fun createPresenter(): SelectGoodsPresenter {
        return SelectGoodsPresenter(this)
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Falls back to an empty list when the extra is absent, so later add calls have a list to
        // change.
        selectedGoods = intent.getParcelableArrayListExtra("select_goods") ?: ArrayList()
        val supplier = intent.getParcelableExtra<Supplier>("supplier")
        // A missing supplier maps to the "-1" no-filter value and an empty short name.
        supplierId = supplier?.id ?: "-1"
        supplierShortName = supplier?.shortName ?: ""
        titleTextView?.text = getString(R.string.select_goods)
        // initView assigns mAdapter, which the list callbacks use, so it must run before the next
        // call.
        initView()

        refresh_layout.a()
    }

    override fun initListeners() {

    }

    override fun initTitleBar() {
        super.initTitleBar()
        val menuView = toolbarLayout?.findViewById<ActionMenuView>(R.id.right_menu_view)
        menuInflater.inflate(R.menu.menu_tool_bar_right_image_2, menuView?.menu)
        val addImage = menuView?.findViewById<ImageView>(R.id.right_image_view2)
        addImage?.setImageResource(R.mipmap.title_add)
        // 新增商品
        addImage?.clickCheckServiceExpiresAndPermission({
            // The extra tells AddGoodsActivity it was opened from the purchase flow; that screen
            // returns no result here.
            startActivity<AddGoodsActivity>("add_goods" to "add_goods_from_purchase")
        }, noPermission = {
            showNoPermissionTips(this)
        }, title = "新增商品")
        val helpImage = menuView?.findViewById<ImageView>(R.id.right_image_view1)
        helpImage?.setImageResource(R.mipmap.title_help)
        helpImage?.click {
            showHelpTips(this@SelectGoodsActivity, helpImage, "帮助说明：采购价默认为当前商品成本价。")
        }
    }

    /**
     * 更新已选商品数量
     */
    private fun updatePurchaseCount() {
        // Adds up selectedNum over every SKU of every selected goods, counting null as 0; for
        // example, goods with SKU counts 2 and 3 plus goods with a count of 1 give 6.
        var sum = 0
        selectedGoods?.forEach {
            it?.orderViewGoodsSkuVO?.forEach {
                sum += it?.selectedNum ?: 0
            }
        }
        count_text.text = getString(R.string.purchase_num, sum)
    }

    //  初始化View
    private fun initView() {
        //  更新已选中商品数量
        updatePurchaseCount()
        //搜索
        search_edit.setOnEditorActionListener { _, actionId, _ ->
            var preventEnterClick = false
            // Returning true consumes only the IME search action, so other editor actions keep
            // their default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                performSearch()
                val im = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                if (im.isActive) {
                    im.hideSoftInputFromWindow(search_edit.applicationWindowToken, 0)
                }
                preventEnterClick = true
            }
            preventEnterClick
        }
        //  锁定抽屉
        drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        // 筛选
        filter_image_btn.clickWithTrigger {
            // Packs the current filter fields so the filter screen can show them; the edited
            // filter comes back under request code 19 in onActivityResult.
            val filter = CommonGoodsFilter(startDate,
                    endDate,
                    isShelf,
                    lowestStock,
                    highestStock,
                    supplierId,
                    supplierShortName,
                    categoryCode,
                    categoryName)
            startActivityForResult<CommonGoodsFilterActivity>(19,
                    "filter" to filter)
        }
        // 扫一扫
        scan_image_btn.clickWithTrigger {
            // With the camera permission the scanner opens at once under code 66; otherwise the
            // permission is requested with code 321, and the grant callback opens the same
            // scanner.
            if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
                startActivityForResult<ScanningActivity>(66)
            } else {
                EasyPermissions.requestPermissions(this,
                        getString(R.string.scanning_need_camera_permission),
                        321,
                        Manifest.permission.CAMERA)
            }
        }
        //  确定
        define_btn.clickWithTrigger {
            // An empty selection shows a toast and keeps the screen open; otherwise the shared
            // list goes back under the same "select_goods" key it arrived with.
            if (selectedGoods.isNullOrEmpty()) {
                Toast.makeText(this, "未选择任何商品", Toast.LENGTH_SHORT).show()
                return@clickWithTrigger
            }
            setResult(Activity.RESULT_OK, Intent().putParcelableArrayListExtra("select_goods", selectedGoods))
            finish()
        }
        // 刷新加载
        refresh_layout.a(object : OnRefreshLoadMoreListener {
            // Moves pageNum forward before the request, and onGetGoodsListFailed moves it back if
            // that page fails.
            override fun a(refreshLayout: RefreshLayout) {
                pageNum++
                requestGoodsPage(pageNum)
            }

            // Restarts paging at page 1, and onGetGoodsListSuccess then replaces the adapter
            // contents instead of appending to them.
            override fun b(refreshLayout: RefreshLayout) {
                pageNum = 1
                requestGoodsPage(pageNum)
            }
        })
        // 搜索文字变化监听
        search_edit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Only a blank box acts here: it resets the keyword, the shelf filter and the scan
                // text, so the list returns to the filtered view. Non-blank typing waits for the
                // IME search action.
                if (s.toString().trim().isEmpty()) {
                    keyword = ""
                    isShelf = "1"
                    searchInput = ""
                    refresh_layout.a()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        // 列表
        goods_recycler.layoutManager = LinearLayoutManager(this)
        // Rejects goods that are off the shelf (isShelf 0). A goods already in the selection
        // reuses its stored detail, so earlier SKU counts are edited in place. Otherwise the
        // detail is fetched by goodsCode, and onGetGoodsDetailSuccess opens the dialog.
        mAdapter = SelectGoodsListAdapter(
                this, selectedGoods
        ) {
            if (it?.isShelf == 0) {
                Toast.makeText(this, "商品已经下架", Toast.LENGTH_SHORT).show()
                return@SelectGoodsListAdapter
            }
            if (selectedGoods.isNullOrEmpty()) {
                queryGoodsByCode(it?.goodsCode)
                return@SelectGoodsListAdapter
            }
            val item = findDetailByBean(it)
            if (item != null) {
                showPurchaseDialog(item)
            } else {
                queryGoodsByCode(it?.goodsCode)
            }
        }
        goods_recycler.adapter = mAdapter
    }

    //执行搜索
    private fun performSearch() {
        // The trimmed text becomes the keyword; searchInput is left untouched, so typed searches
        // do not change what the box is restored to.
        keyword = search_edit.text.toString().trim()
        if (keyword.isEmpty()) {
            Toast.makeText(this, "搜索内容不能为空", Toast.LENGTH_SHORT).show()
            return
        }
        refresh_layout.a()
    }

    //endregion

    //region 扫一扫 权限

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 将结果转发给EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * The grant callback opens the scanner with code 66, the same code as when the permission is
     * already held.
     */
    override fun b(requestCode: Int, perms: MutableList<String>) {
        startActivityForResult<ScanningActivity>(66)
    }

    /**
     * The denial callback builds an AppSettingsDialog from the tips, define and cancel strings and
     * the refusal message.
     */
    override fun a(requestCode: Int, perms: MutableList<String>) {
        AppSettingsDialog.Builder(this).run {
            d(getString(R.string.tips))
            b(getString(R.string.define))
            a(getString(R.string.cancel))
            c(getString(R.string.scanning_camera_permission_refused))
            a().b()
        }
    }
    //endregion

    //region 筛选后跳转

    //  扫码和筛选返回
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            // A scanned code becomes both the keyword and searchInput; a result without a
            // "scan_code" extra changes nothing.
            requestCode == 66 && resultCode == Activity.RESULT_OK -> {
                data?.getStringExtra("scan_code")?.let {
                    keyword = it
                    searchInput = it
                    refresh_layout.a()
                }
            }
            requestCode == 19 && resultCode == Activity.RESULT_OK -> {
                // When the filter is null, the plain fields become null, the supplier falls back
                // to "-1" and "", and the else branch below sets both category codes to "".
                val filter = data?.getParcelableExtra<CommonGoodsFilter>("filter")

                startDate = filter?.startDate
                endDate = filter?.endDate
                isShelf = filter?.isShelf
                lowestStock = filter?.lowestStock
                highestStock = filter?.highestStock
                supplierId = filter?.supplierId ?: "-1"
                supplierShortName = filter?.supplierShortName ?: ""
                categoryCode = filter?.categoryCode
                categoryName = filter?.categoryName

                // Type 0 sets the sub-category code and clears the goods category code, type 1 the
                // reverse, and any other type sets both to the same code.
                if (filter?.categoryType == 0) {
                    categoryFilterCode = filter.categoryCode ?: ""
                    goodsCatCode = ""
                } else if (filter?.categoryType == 1) {
                    goodsCatCode = filter.categoryCode ?: ""
                    categoryFilterCode = ""
                } else {// 全部
                    categoryFilterCode = filter?.categoryCode ?: ""
                    goodsCatCode = filter?.categoryCode ?: ""
                }
                refresh_layout.a()
            }
        }
    }

    //endregion

    //region 接口请求 和 响应

    override fun onGetGoodsListFailed(message: String, total: Int) {
        // On page 1 the total goes to the loadsir converter. On a later page pageNum is rolled
        // back, so a failed page 3 leaves pageNum at 2 and the next load-more asks for page 3
        // again.
        loadsir?.showSuccess()
        if (pageNum == 1) {
            loadsir?.showWithConvertor(total)
            refresh_layout.e()
        } else {
            pageNum--
            refresh_layout.b(false)
        }

        // 显示当前输入值
        if (searchInput.length > 0) {
            // Puts the scanned text back into the search box and moves the cursor to its end.
            search_edit.setText(searchInput)
            search_edit.setSelection(searchInput.length)
        }
    }

    override fun onGetGoodsListSuccess(data: CommonGoodsListResult?) {
        // A null result and a null or empty records list are handled the same way.
        val list = data?.records
        loadsir?.showSuccess()
        if (list.isNullOrEmpty()) {
            if (pageNum == 1) {
                // An empty first page clears the list and passes 0 to the empty-state converter;
                // an empty later page keeps the loaded items.
                mAdapter.addGoods(arrayListOf(), true)
                refresh_layout.e()
                loadsir?.showWithConvertor(0)
            } else {
                refresh_layout.d()
            }
        } else {
            // The first page replaces the adapter contents; later pages are appended.
            mAdapter.addGoods(list, pageNum == 1)
            refresh_layout.c()
            refresh_layout.e()
        }

        // 恢复输入值
        if (searchInput.length > 0 && list?.size == 1) {
            // When a scanned search returns exactly one goods, the box shows the code that matched
            // it instead of the raw scanned text.
            val inputCode = findMatchingBarcode(list[0])
            search_edit.setText(inputCode)
            search_edit.setSelection(inputCode.length)
        } else if (searchInput.length > 0) { // 恢复输入值
            search_edit.setText(searchInput)
            search_edit.setSelection(searchInput.length)
        }
    }

    override fun onGetGoodsDetailSuccess(detail: CommonGoodsDetail?) {
        showPurchaseDialog(detail)
    }

    override fun onGetGoodsDetailFailed(error: String?) {
        error?.let { Toast.makeText(this, it, Toast.LENGTH_SHORT).show() }
    }

    //endregion

    //region 私有函数

    /**
     * 请求列表数据
     */
    private fun requestGoodsPage(pageNum: Int) {
        // The query always carries the page, the page size and queryType 1; optional filters are
        // added only when they are set.
        val param: LinkedHashMap<String, Any?> = LinkedHashMap()
        // 当前页
        param["pageNum"] = pageNum
        // 分页大小
        param["pageSize"] = pageSize
        param["queryType"] = 1
        // 开始时间
        if (!startDate.isNullOrEmpty()) {
            param["startDate"] = startDate
        }
        // 结束时间
        if (!endDate.isNullOrEmpty()) {
            param["endDate"] = endDate
        }
        // 是否上下架，为"2"时不传
        if (isShelf != "2") {
            // After a null filter result isShelf is null and is put into the map as a null value.
            param["isShelf"] = isShelf
        }
        // 最低库存
        if (!lowestStock.isNullOrEmpty()) {
            param["lowStock"] = lowestStock
        }
        // 最高库存
        if (!highestStock.isNullOrEmpty()) {
            param["upStock"] = highestStock
        }
        //供应商id
        if (supplierId != "-1") {
            param["supplierId"] = supplierId
        }

        // 搜索字符串
        if (keyword.isNotEmpty()) {
            // A keyword search still sends the date, stock and supplier filters, but sends empty
            // category codes and no shelf flag, so off-shelf goods can match.
            param["keyWords"] = keyword
            param["categoryCode"] = ""
            param["goodsCatCode"] = ""
            param.remove("isShelf")
        } else {//商品/服务子分类code
            param["categoryCode"] = categoryFilterCode
            //商品服务类目code
            param["goodsCatCode"] = goodsCatCode
        }
        presenter?.getGoodsList(param)
    }

    /**
     * 根据商品编码查询商品详情
     */
    private fun queryGoodsByCode(scanCode: String?) {
        // A null code is passed through as a null map value.
        presenter?.getGoodsDetail(linkedMapOf<String, Any?>().apply {
            this["goodsCode"] = scanCode
        })
    }

    /**
     * 根据[CommonGoodsBean]对象找到已选界面中相对应的已选[CommonGoodsDetail]商品对象
     */
    private fun findDetailByBean(select: CommonGoodsBean?): CommonGoodsDetail? {
        // Returns the first selected detail with the same goodsId; a null bean matches a selected
        // item whose goodsId is also null.
        selectedGoods?.forEach {
            if (it?.goodsId == select?.goodsId) return it
        }
        return null
    }

    // 采购弹窗
    @SuppressLint("InflateParams", "SetTextI18n")
    private fun showPurchaseDialog(item: CommonGoodsDetail?) {
        //  保存采购价
        if (item != null) {
            // tempModifyPrice holds the edited price while the dialog is open, starting from
            // modifyPrice or else costPrice; only the dialog's confirm button copies it back to
            // modifyPrice.
            item.tempModifyPrice = item.modifyPrice ?: item.costPrice
        }

        // 采购弹窗
        val dialog = Dialog(this, R.style.BottomDialog)
        val contentView = LayoutInflater.from(this).inflate(R.layout.dialog_purchase_layout, null, false)
        dialog.setContentView(contentView)
        //  指定窗口位置
        val window: Window? = dialog.window
        window?.run {
            decorView.setPadding(0, 0, 0, 0)
            // The dialog fills the width and two-thirds of the screen height, for example 1280
            // pixels on a 1920-pixel screen.
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.getScreenHeight(this@SelectGoodsActivity) * 2 / 3)
            setGravity(Gravity.BOTTOM)
            setWindowAnimations(R.style.BottomDialogAnimStyle)
        }
        dialog.show()

        //  商品名字
        contentView.goods_name_text.text = item?.goodsName
        //  采购价名字
        contentView.price_name_text.text = "采购价："
        //  采购价
        contentView.price_text.text = "￥" + String.format("%.2f", item?.tempModifyPrice ?: 0.0)
        //  商品款号 和 名字
        contentView.goods_num_text.text = getString(R.string.goods_num) + item?.articleNumber

        // 编辑按钮
        contentView.edit_image_btn.clickWithTrigger {
            // The cost dialog writes the new price into tempModifyPrice and into this dialog's
            // price_text.
            showModifyCostDialog(item, contentView.price_text)
        }

        // 商品图片
        val url = item?.imageUrl
        if (url.isNullOrEmpty()) {
            contentView.goods_pop_image.setImageResource(R.mipmap.no_picture)
        } else {
            checkImageUrl(url)
            ImageLoader.loadImage(contentView.goods_pop_image,
                    "https://api.erp.example//img${url}",
                    R.mipmap.no_picture,
                    R.mipmap.no_picture)
        }

        // With a null item or a null SKU list, the dialog shows only the header fields, and the
        // confirm and batch buttons get no handlers.
        if (item == null) return
        val skuList = item.orderViewGoodsSkuVO ?: return
        // 规格ids
        val propIds = Gson().fromJson<List<PropidsItem>>(skuList.getOrNull(0)?.propIds,
                object : TypeToken<List<PropidsItem>>() {}.type)
        // 规格名字
        val propCount = propIds?.size
        //  显示规格名字
        when (propCount) {
            // The property names come from the JSON in the first SKU's propIds. Counts from 1 to 3
            // fill or hide the three headers; any other count leaves the headers as the layout
            // defines them.
            1 -> {
                contentView.prop_title_name_2.visibility = View.GONE
                contentView.prop_title_name_3.visibility = View.GONE
                contentView.prop_title_name_1.text = propIds?.get(0)?.propName
            }
            2 -> {
                contentView.prop_title_name_3.visibility = View.GONE
                contentView.prop_title_name_1.text = propIds?.get(0)?.propName
                contentView.prop_title_name_2.text = propIds?.get(1)?.propName
            }
            3 -> {
                contentView.prop_title_name_1.text = propIds?.get(0)?.propName
                contentView.prop_title_name_2.text = propIds?.get(1)?.propName
                contentView.prop_title_name_3.text = propIds?.get(2)?.propName
            }
        }
        // 通用的采购数名字
        contentView.title_name_5.text = "采购数"

        // 规格信息列表
        contentView.sku_recycler.layoutManager = LinearLayoutManager(this@SelectGoodsActivity)
        // The adapter's callback value is shown as the dialog's purchase count.
        val skuAdapter = PurchaseSkuAdapter(this@SelectGoodsActivity, skuList) {
            contentView.count_pop_text.text = contentView.context.getString(R.string.purchase_num, it)
        }
        contentView.sku_recycler.adapter = skuAdapter

        // 确定按钮
        contentView.pop_define_btn.clickWithTrigger {
            //  保存修改的采购价
            item.modifyPrice = item.tempModifyPrice

            // The filter below reads selectedNum after this call.
            skuAdapter.commitSelectedNum()

            // 筛选规格数量大于0的数据
            val selectedSku = ArrayList<CommonGoodsSku?>()
            // Keeps the SKUs with a non-zero selectedNum, counting null as 0.
            skuList.forEach {
                if ((it?.selectedNum ?: 0) != 0) {
                    selectedSku.add(it)
                }
            }
            // 如果为空就在选中列表中移除商品
            if (selectedSku.isEmpty()) {
                // When no SKU has a quantity, the goods leaves the selection if it was there;
                // otherwise the dialog just closes and nothing changes.
                if (selectedGoods?.contains(item) == true) {
                    selectedGoods?.remove(item)
                    updatePurchaseCount()
                    dialog.dismiss()
                    mAdapter.refreshSelectedNum(item)
                } else {
                    dialog.dismiss()
                }
            } else {
                // 就把商品加入选中列表中
                if (selectedGoods?.contains(item) == false) {
                    // The detail object itself is stored, so later taps find it through
                    // findDetailByBean and edit the same SKU counts. An item that is already
                    // present is not added a second time.
                    selectedGoods?.add(item)
                    updatePurchaseCount()
                }
                dialog.dismiss()
                mAdapter.refreshSelectedNum(item)
            }
        }

        // 添加数量
        contentView.batch_add_ib.click {
            skuAdapter.batchAdd()
        }

        // 减少数量
        contentView.batch_sub_ib.click {
            skuAdapter.batchSubtract()
        }
    }

    // 弹窗取消 直接dismiss
    object DismissOnClickListener : DialogInterface.OnClickListener {
        /**
         * A shared stateless listener used for the cancel button of the cost dialog.
         */
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    // 在查询到的商品中找出与用户输入匹配的条码，找不到则返回输入值
    private fun findMatchingBarcode(item: CommonGoodsBean?): String {
        // Checks run in a fixed order and the first match wins: the goods barcode, then its
        // article number, then its print code, then the same three checks for each SKU.
        if (searchInput == item?.barcode) {
            return item?.barcode ?: ""
        }
        if (searchInput == item?.articleNumber) {
            return item?.articleNumber ?: ""
        }
        // An input that contains the print code and is exactly one character longer maps to the
        // barcode; for example, print code "12345" with input "123456" returns the barcode.
        if (searchInput.contains(item?.sysPrintCode ?: "")) {
            if (searchInput.length - (item?.sysPrintCode?.length ?: 0) == 1) {
                return item?.barcode ?: ""
            }
        }
        // The SKUs are checked in list order with the same three rules, using each SKU's own
        // barcode, article number and print code.
        item?.skuList?.forEach { it ->
            if (searchInput == it?.barcode) {
                return it?.barcode ?: ""
            }
            if (searchInput == it?.articlenumber) {
                return it?.articlenumber ?: ""
            }
            if (searchInput.contains(it?.sysSkuPrintCode ?: "")) {
                if (searchInput.length - (it?.sysSkuPrintCode?.length ?: 0) == 1) {
                    return it?.barcode ?: ""
                }
            }
        }
        // Falls back to the raw scanned text when nothing matches.
        return searchInput
    }

    //  选中项编辑采购价
    @SuppressLint("InflateParams", "SetTextI18n")
    private fun showModifyCostDialog(item: CommonGoodsDetail?, priceText: TextView) {
        val contentView = LayoutInflater.from(this).inflate(R.layout.dialog_modify_cost_price, null)
        //   设置默认的采购价
        contentView.modify_edit.setText(String.format("%.2f", item?.tempModifyPrice ?: 0.0))
        contentView.modify_edit.setButtonPadding(5f)
        initDecimalInput(contentView.modify_edit)
        //  注册dialog
        AlertDialog.Builder(this).run {
            // 设置内容
            b(contentView)
            b(getString(R.string.define), DialogInterface.OnClickListener { dialogInterface, _ ->
                when {
                    // A blank entry shows a toast and leaves the price unchanged.
                    contentView.modify_edit.text.toString().trim().isEmpty() ->
                        Toast.makeText(this@SelectGoodsActivity, "采购价不能为空", Toast.LENGTH_SHORT).show()
                    else -> {
                        // The new price goes only to tempModifyPrice and the purchase dialog's
                        // label; it is saved to modifyPrice only when the purchase dialog is
                        // confirmed.
                        item?.tempModifyPrice = contentView.modify_edit.text.toString().trim().toDouble()
                        priceText.text = "￥" + String.format("%.2f", item?.tempModifyPrice ?: 0.0)
                        dialogInterface.dismiss()
                    }
                }
            })
            //  注册取消按钮点击事件
            a(getString(R.string.cancel), DismissOnClickListener)
            a().show()
        }
    }
    //endregion
}
