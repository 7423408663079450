/*
 * Lets the user pick goods and per-SKU return quantities for a sales return, then hands the chosen
 * list back to the caller. The caller's current selection arrives as a parcelable list extra. That
 * list is also passed to the list adapter and is changed in place by the bottom dialog. The
 * confirm button returns it under the same extra key. Goods pages are requested through the
 * presenter using paging, keyword, scan and filter state held in fields, and results come back
 * through onGoodsListLoaded, onLoadFailed and onGoodsDetail. Scanning and filtering run as child
 * activities whose results update those fields and trigger a refresh.
 */
package com.melbebex.android.jxc.stock.sale.ui

import android.Manifest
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
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.api.RefreshLayout
import base.BaseActivity
import com.google.gson.Gson
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.CommonGoodsFilter
import com.melbebex.android.jxc.bean.goods.CommonGoodsBean
import com.melbebex.android.jxc.bean.goods.CommonGoodsDetail
import com.melbebex.android.jxc.bean.goods.CommonGoodsListResult
import com.melbebex.android.jxc.bean.home.params.PropidsItem
import com.melbebex.android.jxc.common.click
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.android.jxc.common.hideKeyboard
import com.melbebex.android.jxc.common.requestCameraPermission
import com.melbebex.android.jxc.common.showHelpTip
import com.melbebex.android.jxc.common.showKeyboard
import com.melbebex.android.jxc.common.toImagePath
import com.melbebex.android.jxc.main.ScanningActivity
import com.melbebex.android.jxc.stock.common.CommonGoodsFilterActivity
import com.melbebex.android.jxc.stock.sale.adapter.PurchaseDialogAdapter
import com.melbebex.android.jxc.stock.sale.adapter.SalesReturnSelectGoodsAdapter
import app.jxc.base.GoodsDetailView
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import app.glide.ImageLoader
import kotlinx.android.synthetic.main.activity_sales_return_select_goods.*
import kotlinx.android.synthetic.main.dialog_modify_cost_price.view.*
import com.google.gson.reflect.TypeToken
import org.jetbrains.anko.startActivityForResult
import app.jxc.presenter.GoodsDetailPresenter
import util.DensityUtil
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

@Suppress("PrivatePropertyName")
class SalesReturnSelectGoodsActivity : BaseActivity<GoodsDetailPresenter>(),
    GoodsDetailView, EasyPermissions.PermissionCallbacks {
    override fun getLoadSirView(): View
        = l_root
    override fun getLayoutId(): Int
        = R.layout.activity_sales_return_select_goods
    private lateinit var mAdapter: SalesReturnSelectGoodsAdapter
    /**
     * Goods that hold return quantities, or null when the starting intent lacks the extra. Every
     * SKU's selectedNum feeds the header total, and entries are matched to list rows by goodsId.
     */
    private var selectedGoods: ArrayList<CommonGoodsDetail>? = null
    private var startDate: String? = null
    private var endDate: String? = null
    private var lowestStock: String? = null
    private var highestStock: String? = null
    private var supplierShortName: String? = null
    private var categoryCode: String? = null
    private var categoryName: String? = null
    private val pageSize = 15
    /**
     * One-based page index. It is reset to 1 on refresh, incremented on load-more and stepped back
     * when a load-more fails.
     */
    private var pageNum = 1
    /**
     * keyWords is what the server searches for. searchCode is only set by a scan and drives
     * rewriting the search box after each load.
     */
    private var keyWords = ""
    private var searchCode = ""
    /**
     * Category codes from the filter screen. They are sent only while keyWords is empty.
     */
    private var categoryCodeFilter = ""
    private var goodsCatCode = ""
    /**
     * "2" leaves isShelf out of the request. A scan sets "2", and clearing the search box restores
     * "1".
     */
    private var isShelf: String? = "1"
    /**
     * "-1" means no supplierId parameter is sent.
     */
    private var supplierId: String? = "-1"

    override fun createPresenter(): GoodsDetailPresenter {
        return GoodsDetailPresenter(this)
    }

    override fun onRetry2() {
    }

    /**
     * Inflates the right-hand menu into the toolbar's ActionMenuView and turns its image into a
     * help button that shows a tip saying the return price defaults to the retail price.
     */
    override fun initTitleBar() {
        super.initTitleBar()
        val menuId = R.menu.menu_tool_bar_right_image
        val menuView = toolbar?.findViewById<ActionMenuView>(R.id.right_menu_view)
        menuInflater.inflate(menuId, menuView?.menu)
        val helpImage = menuView?.findViewById<ImageView>(R.id.right_image_view)
        helpImage?.setImageResource(R.mipmap.title_help)
        helpImage?.click {
            showHelpTip(this@SalesReturnSelectGoodsActivity, helpImage, "帮助说明：退货价默认为当前商品零售价。")
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        titleView?.text = getString(R.string.select_goods)

        // Read before initView, because both the adapter and the header count use this list.
        selectedGoods = intent.getParcelableArrayListExtra("select_sales_return_goods")

        initView()

        // Fires onRefresh, which loads page 1.
        refresh_layout.autoRefresh()
    }

    private fun initView() {
        updateReturnCount()

        goods_recycler_view.layoutManager = LinearLayoutManager(this)
        // On a row tap, goods with isShelf 0 only get a toast. Goods already in the selection
        // reopen the dialog with the stored detail, so earlier quantities and price come back.
        // Goods not yet selected are fetched by goodsCode, and the dialog opens when the detail
        // reaches onGoodsDetail.
        mAdapter = SalesReturnSelectGoodsAdapter(this, selectedGoods) {
            if (it?.isShelf == 0) {
                with(Toast.makeText(this@SalesReturnSelectGoodsActivity, "商品已经下架", Toast.LENGTH_SHORT)) {
                    show()
                }
            } else {
                if (selectedGoods.isNullOrEmpty()) {
                    requestByGoodsCode(it?.goodsCode)
                } else {
                    val selectedDetail = findSelectedDetailOf(it)
                    if (selectedDetail == null) {
                        requestByGoodsCode(it?.goodsCode)
                    } else {
                        showSalesReturnDialog(selectedDetail)
                    }
                }
            }
        }
        goods_recycler_view.adapter = mAdapter

        scan_image_btn.clickWithTrigger {
            // With camera permission the scanner starts under request code 66. Without it, a
            // permission request is made, and onPermissionsGranted starts the same scanner.
            if (EasyPermissions.hasPermissions(
                    this@SalesReturnSelectGoodsActivity,
                    Manifest.permission.CAMERA
                )
            ) {
                startActivityForResult<ScanningActivity>(66)
            } else {
                requestCameraPermission(this@SalesReturnSelectGoodsActivity)
            }
        }

        filter_image_btn.clickWithTrigger {
            // Sends the current filter state so the filter screen opens prefilled. Its result
            // arrives in onActivityResult under code 19.
            startActivityForResult<CommonGoodsFilterActivity>(
                19,
                "filter" to CommonGoodsFilter(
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
            )
        }

        refresh_layout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum = 1
                requestGoodsList()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                pageNum = pageNum + 1
                requestGoodsList()
            }
        })

        // An empty or null selection only shows a toast. Otherwise the list is returned under the
        // same key it arrived with.
        define_btn.clickWithTrigger {
            if (selectedGoods.isNullOrEmpty()) {
                Toast.makeText(
                    this@SalesReturnSelectGoodsActivity,
                    "未选择任何商品",
                    Toast.LENGTH_SHORT
                )
                    .apply { show() }
                return@clickWithTrigger
            }
            setResult(
                Activity.RESULT_OK,
                Intent().putParcelableArrayListExtra(
                    "select_sales_return_goods",
                    selectedGoods
                )
            )
            finish()
        }

        search_edit.addTextChangedListener(object : TextWatcher {
            // Only a cleared box acts here: keyword, shelf flag and scan code are reset and the
            // list reloads. Typed text does not search until the IME search action.
            override fun afterTextChanged(s: Editable?) {
                val code = s.toString().trim()
                if (code.isEmpty()) {
                    keyWords = ""
                    isShelf = "1"
                    searchCode = ""
                    refresh_layout.autoRefresh()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        // Returning false on empty input leaves the search action unconsumed. Note that keyWords
        // is already blank in that case.
        search_edit.setOnEditorActionListener { _, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_SEARCH -> {
                    keyWords = search_edit.text.toString().trim()
                    if (keyWords.isEmpty()) {
                        val toast =
                            Toast.makeText(this, "搜索内容不能为空", Toast.LENGTH_SHORT)
                        toast.show()
                        false
                    } else {
                        // Clearing searchCode stops the box being rewritten with an old scanned
                        // code after this load.
                        searchCode = ""
                        refresh_layout.autoRefresh()
                        hideKeyboard(search_edit.windowToken)
                        true
                    }
                }
                else -> false
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun updateReturnCount() {
        // Sums selectedNum over every SKU of every selected goods, with nulls counting as 0. For
        // example, one goods with SKUs at 2 and 1 plus another at 3 gives 6.
        var total = 0
        selectedGoods?.forEach {
            it?.orderViewGoodsSkuVO?.forEach {
                total += (it?.selectedNum ?: 0)
            }
        }
        return_num_text.text = "需退货：$total"
    }

    @SuppressLint("InflateParams", "SetTextI18n")
    private fun showModifyPriceDialog(goodsDetail: CommonGoodsDetail?, price_text: TextView) {
        val view = LayoutInflater.from(this)
            .inflate(R.layout.dialog_modify_cost_price, null)
        view.modify_edit.setText(goodsDetail?.tempModifyPrice?.toString())
        view.modify_edit.setButtonPadding(5f)
        view.tv_dialog_hint_text.text = "修改退货价"
        view.modify_edit.showKeyboard()

        AlertDialog.Builder(this)
            .setView(view)
            .setPositiveButton(getString(R.string.define)) { dialog, _ ->
                val price = view.modify_edit.text.toString().trim()
                if (price.isEmpty()) {
                    Toast.makeText(this, "退货价不能为空", Toast.LENGTH_SHORT).show()
                    return@setPositiveButton
                }
                // Non-numeric input leaves the working price unchanged.
                goodsDetail?.tempModifyPrice = price.toDoubleOrNull() ?: return@setPositiveButton
                // Two decimals, so 12.5 shows as ￥12.50.
                price_text.text = "￥" + String.format("%.2f", goodsDetail?.tempModifyPrice ?: 0.toDouble())
                dialog.dismiss()
            }
            .setNegativeButton(getString(R.string.cancel)) { dialog, _ -> dialog.dismiss() }
            .create()
            .show()
    }

    private fun requestGoodsList() {
        // Optional filters are added only when set. Page and page size are always sent.
        val params = mutableMapOf<String, Any?>("pageNum" to pageNum, "pageSize" to pageSize)

        if (!startDate.isNullOrEmpty())
            params += "startDate" to startDate
        if (!endDate.isNullOrEmpty())
            params += "endDate" to endDate
        if (isShelf != "2") {
            // A null isShelf from the filter screen is sent as a null value, because only "2" is
            // skipped.
            params += "isShelf" to isShelf
        }
        if (!lowestStock.isNullOrEmpty())
            params += "lowStock" to lowestStock
        if (!highestStock.isNullOrEmpty())
            params += "upStock" to highestStock

        if (supplierId != "-1")
            params += "supplierId" to supplierId

        // A keyword search sends blank category codes, so the category filter does not narrow
        // keyword results.
        if (keyWords.isNotEmpty()) {
            params += "keyWords" to keyWords
            params += "categoryCode" to ""
            params += "goodsCatCode" to ""
        } else {
            params += "keyWords" to ""
            params += "categoryCode" to categoryCodeFilter
            params += "goodsCatCode" to goodsCatCode
        }
        presenter?.loadGoodsList(params)
    }

    /**
     * An empty first page ends the refresh and shows the empty state through convertor 0. An empty
     * later page marks the end of data. Non-empty results go to the adapter with a flag telling
     * whether this is page 1. Both finish calls are made because either a refresh or a load-more
     * may be running.
     */
    override fun onGoodsListLoaded(goodsPageList: CommonGoodsListResult?) {
        loadService?.showSuccess()
        val result = goodsPageList?.records
        if (result.isNullOrEmpty()) {
            if (pageNum == 1) {
                refresh_layout.finishRefresh()
                loadService?.showWithConvertor(0)
            } else {
                refresh_layout.finishLoadMoreWithNoMoreData()
            }
        } else {
            mAdapter.setGoods(result, pageNum == 1)
            refresh_layout.finishRefresh()
            refresh_layout.finishLoadMore()
        }

        // After a scan that matched exactly one record, the box shows the code resolved from that
        // record. Otherwise it shows the raw scanned code. Non-empty text does not trigger the
        // reset in afterTextChanged.
        if (searchCode.isNotEmpty() && !result.isNullOrEmpty() && result.size == 1) {
            result[0].let {
                val code = resolveSearchedCode(it)
                search_edit.setText(code)
                search_edit.setSelection(code?.length ?: 0)
            }
        } else
            if (searchCode.isNotEmpty()) {
                search_edit.setText(searchCode)
                search_edit.setSelection(searchCode.length)
            }
    }

    /**
     * A failed first page shows the error state for the given type. A failed later page steps
     * pageNum back so the next load-more asks for the same page again.
     */
    override fun onLoadFailed(msg: String?, type: Int) {
        if (pageNum == 1) {
            refresh_layout.finishRefresh()
            loadService?.showWithConvertor(type)
        } else {
            refresh_layout.finishLoadMore(false)
            pageNum = pageNum - 1
        }
        if (searchCode.isNotEmpty()) {
            search_edit.setText(searchCode)
            search_edit.setSelection(searchCode.length)
        }
    }

    /**
     * Detail fetched after a tap on goods not yet selected.
     */
    override fun onGoodsDetail(goodsDetailBean: CommonGoodsDetail?) {
        showSalesReturnDialog(goodsDetailBean)
    }

    @Suppress("GrazieInspection")
    @SuppressLint("InflateParams", "SetTextI18n")
    private fun showSalesReturnDialog(detail: CommonGoodsDetail?) {
        // Starts from the committed modifyPrice if an earlier confirm set one, else the retail
        // price. Edits go to tempModifyPrice, so closing the dialog without confirming leaves
        // modifyPrice as it was.
        detail?.tempModifyPrice = detail?.modifyPrice ?: detail?.retailPrice
        val bottomDialog = Dialog(this, R.style.BottomDialog)
        val contentView = LayoutInflater.from(this)
            .inflate(R.layout.dialog_purchase_layout, null, false)
        bottomDialog.setContentView(contentView)
        val dialogWindow = bottomDialog.window
        dialogWindow?.decorView?.setPadding(0, 0, 0, 0)
        if (dialogWindow != null) {
            val width = DensityUtil.getScreenWidth(this)
            // The height is two thirds of the screen width, so a 1080 px wide screen gives a 720
            // px dialog.
            val height = width * 2 / 3
            dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height)

            dialogWindow.setGravity(Gravity.BOTTOM)
            dialogWindow.setWindowAnimations(R.style.BottomDialogAnimStyle)
        }
        bottomDialog.show()
        contentView.findViewById<TextView>(R.id.tv_goods_name).text = detail?.goodsName

        contentView.findViewById<TextView>(R.id.tv_sales_price_label).text =
            getString(R.string.return_price_)
        contentView.findViewById<TextView>(R.id.price_text).text =
            "￥" + String.format("%.2f", detail?.tempModifyPrice ?: 0.toDouble())
        contentView.findViewById<TextView>(R.id.tv_goods_number).text =
            "${getString(R.string.goods_num)}${detail?.articleNumber}"
        contentView.findViewById<ImageButton>(R.id.edit_image_btn).clickWithTrigger {
            val tv = contentView.findViewById<TextView>(R.id.price_text)
            showModifyPriceDialog(detail, tv)
        }

        val imageUrl = detail?.imageUrl
        if (imageUrl.isNullOrEmpty()) {
            contentView.findViewById<ImageView>(R.id.goods_pop_image)
                .setImageResource(R.mipmap.no_picture)
        } else {
            ImageLoader.load(
                imageView = contentView.findViewById(R.id.goods_pop_image),
                url = "https://api.jxc.example//img${imageUrl.toImagePath()}",
                placeHolder = R.mipmap.no_picture,
                error = R.mipmap.no_picture
            )
        }

        val skuList = detail?.orderViewGoodsSkuVO
        if (detail != null && skuList != null) {
            // Property names come from the first SKU's propIds JSON. An empty skuList gives none.
            // The other SKUs are assumed to share those properties.
            val propIds = skuList.firstOrNull()?.propIds?.let {
                Gson().fromJson<List<PropidsItem>>(it, object : TypeToken<List<PropidsItem>>() {}.type)
            }
            // Three property names fill all three labels, two hide the third, and one hides the
            // second and third. Any other count leaves the layout as inflated.
            when (propIds?.size) {
                3 -> {
                    contentView.findViewById<TextView>(R.id.tv_purchase_size1_name).text =
                        propIds?.get(0)?.propName
                    contentView.findViewById<TextView>(R.id.tv_purchase_size2_name).text =
                        propIds?.get(1)?.propName
                    contentView.findViewById<TextView>(R.id.tv_purchase_size3_name).text =
                        propIds?.get(2)?.propName
                }
                2 -> {
                    contentView.findViewById<TextView>(R.id.tv_purchase_size3_name).visibility =
                        View.GONE
                    contentView.findViewById<TextView>(R.id.tv_purchase_size1_name).text =
                        propIds?.get(0)?.propName
                    contentView.findViewById<TextView>(R.id.tv_purchase_size2_name).text =
                        propIds?.get(1)?.propName
                }
                1 -> {
                    contentView.findViewById<TextView>(R.id.tv_purchase_size2_name).visibility =
                        View.GONE
                    contentView.findViewById<TextView>(R.id.tv_purchase_size3_name).visibility =
                        View.GONE
                    contentView.findViewById<TextView>(R.id.tv_purchase_size1_name).text =
                        propIds?.get(0)?.propName
                }
                else -> {
                }
            }
            // The starting total comes from the stored quantities. The adapter's callback then
            // replaces the label with the total it passes.
            var total = 0
            skuList.forEach {
                total += it?.selectedNum ?: 0
            }
            contentView.findViewById<TextView>(R.id.tv_purchase_total_num).text = "需退货：$total"

            val adapter: PurchaseDialogAdapter

            val recyclerView = contentView.findViewById<RecyclerView>(R.id.rv_purchase_list)
            recyclerView.layoutManager = LinearLayoutManager(this)
            adapter = PurchaseDialogAdapter(this, skuList) {
                contentView.findViewById<TextView>(R.id.tv_purchase_total_num).text = "需退货：$it"
            }
            recyclerView.adapter = adapter

            contentView.findViewById<AppCompatButton>(R.id.pop_define_btn).clickWithTrigger {
                // Applied before reading selectedNum so the filter sees the adapter's latest
                // counts. The filter keeps SKUs whose count is non-zero.
                adapter.applySelectedNums()
                val isNullGoods = skuList.filter { it?.selectedNum ?: 0 != 0 }

                // With no quantities left, the goods is dropped from the selection if present, and
                // the header and its row are refreshed.
                if (isNullGoods.isEmpty()) {
                    if (selectedGoods?.contains(detail) == true) {
                        selectedGoods?.remove(detail)
                        updateReturnCount()
                        bottomDialog.dismiss()

                        mAdapter.updateGoodsItem(detail)
                    }
                    with(
                        Toast.makeText(
                            this@SalesReturnSelectGoodsActivity,
                            "未输入退货数",
                            Toast.LENGTH_SHORT
                        )
                    ) {
                        show()
                    }
                    return@clickWithTrigger
                }

                // The edited price is kept only when at least one SKU has a quantity.
                detail.modifyPrice = detail.tempModifyPrice
                // Goods are only added once, and the header total is recalculated on every
                // confirm.
                if (selectedGoods?.contains(detail) == false) {
                    selectedGoods?.add(detail)
                }
                updateReturnCount()
                bottomDialog.dismiss()

                mAdapter.updateGoodsItem(detail)
            }

            // The batch buttons change every SKU row through the adapter.
            contentView.findViewById<ImageButton>(R.id.batch_add_ib).click {
                adapter.increaseAll()
            }
            contentView.findViewById<ImageButton>(R.id.batch_sub_ib).click {
                adapter.decreaseAll()
            }
        }
    }

    /**
     * Fetches the full detail by goods code. The response arrives in onGoodsDetail.
     */
    private fun requestByGoodsCode(goodsCode: String?) {
        val params = mutableMapOf<String, Any?>()
        params["goodsCode"] = goodsCode
        presenter?.loadGoodsDetail(params)
    }

    override fun showError(message: String?) {
        message?.let { Toast.makeText(this, it, Toast.LENGTH_SHORT).show() }
    }

    /**
     * Forwarding to EasyPermissions is what routes the result to onPermissionsGranted or
     * onPermissionsDenied.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(
            requestCode,
            permissions,
            grantResults,
            this@SalesReturnSelectGoodsActivity
        )
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        startActivityForResult<ScanningActivity>(66)
    }

    /**
     * On refusal, a dialog offers to open the app's settings screen so camera access can be
     * granted there.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        AppSettingsDialog.Builder(this@SalesReturnSelectGoodsActivity)
            .setTitle(getString(R.string.tips))
            .setPositiveButton(getString(R.string.define))
            .setNegativeButton(getString(R.string.cancel))
            .setRationale(getString(R.string.scanning_camera_permission_refused))
            .build().show()
    }

    /**
     * Checks run in order: goods barcode, goods article number, then a print code contained in
     * searchCode with exactly one extra character. Example: sysPrintCode "A12" and a scanned
     * "A123" return the goods barcode. The same three checks then run for each SKU, and searchCode
     * is returned if nothing matches. A null print code makes the contains check pass on the empty
     * string, so only a one-character searchCode passes it.
     */
    private fun resolveSearchedCode(target: CommonGoodsBean?): String? {
        if (searchCode == target?.barcode) return target?.barcode
        if (searchCode == target?.articleNumber) return target?.articleNumber
        if (searchCode.contains(target?.sysPrintCode ?: "") &&
            searchCode.length - (target?.sysPrintCode?.length ?: 0) == 1
        )
            return target?.barcode ?: ""
        target?.skuList?.forEach {
            if (searchCode == it?.barcode) return it?.barcode
            if (searchCode == it?.articlenumber) return it?.articlenumber
            if (searchCode.contains(it?.sysSkuPrintCode ?: "") &&
                searchCode.length - (it?.sysSkuPrintCode?.length ?: 0) == 1
            )
                return it?.barcode ?: ""
        }
        return searchCode
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A scan searches by the scanned code, stores it in searchCode for rewriting the box, and
        // sets isShelf to "2" so no shelf filter is sent.
        if (requestCode == 66 && resultCode == Activity.RESULT_OK) {
            val scannedCode = data?.getStringExtra("scan_code")
            scannedCode?.let {
                keyWords = it
                isShelf = "2"
                searchCode = keyWords
                refresh_layout.autoRefresh()
            }
        } else if (requestCode == 19 && resultCode == Activity.RESULT_OK) {
            // Every filter field is copied, even when null. A missing supplier falls back to "-1".
            val filter = data?.getParcelableExtra<CommonGoodsFilter>("filter")
            startDate = filter?.startDate
            endDate = filter?.endDate
            isShelf = filter?.isShelf
            lowestStock = filter?.lowestStock
            highestStock = filter?.highestStock
            supplierId = filter?.supplierId ?: "-1"
            supplierShortName = filter?.supplierShortName
            categoryCode = filter?.categoryCode
            categoryName = filter?.categoryName
            // Type 0 sets only the category code and type 1 sets only goodsCatCode, the other
            // field cleared. Any other type sets both to the same code.
            categoryCodeFilter = ""
            goodsCatCode = ""
            if (filter?.categoryType == 0)
                categoryCodeFilter = filter.categoryCode ?: ""
            else if (filter?.categoryType == 1)
                goodsCatCode = filter.categoryCode ?: ""
            else {
                categoryCodeFilter = filter?.categoryCode ?: ""
                goodsCatCode = categoryCodeFilter
            }

            refresh_layout.autoRefresh()
        }
    }

    /**
     * Matches the first selected entry with the same goodsId and returns the stored detail, not a
     * fresh one, so its quantities and price are reused.
     */
    private fun findSelectedDetailOf(goodsBean: CommonGoodsBean?): CommonGoodsDetail? {
        selectedGoods?.forEach {
            if (it?.goodsId == goodsBean?.goodsId)
                return it
        }
        return null
    }
}
