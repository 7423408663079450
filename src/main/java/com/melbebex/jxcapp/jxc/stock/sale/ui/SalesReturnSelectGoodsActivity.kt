/*
 * Lets the user pick goods and per-SKU return quantities for a sales return, then hands the chosen
 * list back to the caller. The incoming selection is read from the intent and kept in
 * selectedGoods, which the list adapter, the quantity dialog and the count text all read and
 * change. Goods pages come from loadGoods through the presenter, and the list and search box are
 * updated in onGoodsListSuccess or onGoodsListFailed. Tapping a row reuses a detail that is
 * already selected, or fetches one, which reaches showSalesReturnDialog through
 * onGoodsDetailSuccess. Search, scanning (request 66) and the filter screen (request 19) first
 * change the query fields and then reload.
 */
package com.melbebex.jxcapp.jxc.stock.sale.ui

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.melbebex.android.jxc.R
import com.melbebex.jxc.library.base.BaseActivity
import com.melbebex.jxc.library.view.EditTextField
import com.melbebex.jxcapp.jxc.bean.CommonGoodsFilter
import com.melbebex.jxcapp.jxc.bean.goods.CommonGoodsBean
import com.melbebex.jxcapp.jxc.bean.goods.CommonGoodsDetail
import com.melbebex.jxcapp.jxc.bean.goods.CommonGoodsListResult
import com.melbebex.jxcapp.jxc.bean.home.params.PropidsItem
import com.melbebex.jxcapp.jxc.common.click
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import com.melbebex.jxcapp.jxc.common.hideKeyboard
import com.melbebex.jxcapp.jxc.common.logImageUrl
import com.melbebex.jxcapp.jxc.common.showHelpTip
import com.melbebex.jxcapp.jxc.common.showKeyboard
import com.melbebex.jxcapp.jxc.main.ScanningActivity
import com.melbebex.jxcapp.jxc.stock.common.CommonGoodsFilterActivity
import com.melbebex.jxcapp.jxc.stock.sale.adapter.SalesReturnSelectGoodsAdapter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import app.module.library.common.image.ImageLoader
import app.module.library.common.util.DisplayUtils
import app.module.main.business.stock.sale.adapter.SalesReturnGoodsSkuAdapter
import app.module.main.business.stock.sale.contract.SalesReturnView
import app.module.main.business.stock.sale.presenter.SalesReturnPresenter
import e.l.a.a.c.i_2
import e.l.a.a.h.e_2

import kotlinx.android.synthetic.main.activity_sales_return_select_goods.*

import m.a.a.b_2
import m.a.a.c_2

import org.jetbrains.anko.find
import org.jetbrains.anko.startActivityForResult

class SalesReturnSelectGoodsActivity : BaseActivity<SalesReturnPresenter>(), SalesReturnView,
    c_2.a_2 {

    companion object {
        /**
         * Request code for the camera-permission request made from the scan button; it is kept
         * apart from the activity-result codes 66 and 19.
         */
        private const val REQUEST_PERMISSION = 321
    }

    /**
     * This same reference goes to the adapter constructor, and the dialogs add or remove entries
     * in it. If the intent has no extra it stays null, so the ?.add and ?.remove calls do nothing
     * and confirming only shows the empty-selection toast.
     */
    private var selectedGoods: ArrayList<CommonGoodsDetail>? = null
    private val pageSize = 15
    /**
     * Page numbers start at 1, and a value of 1 means the loaded records replace the list instead
     * of being appended.
     */
    private var pageNum = 1
    /**
     * keyWords is what gets sent to the server. searchText is set only from a scan result and is
     * used only to rewrite the search box after a load.
     */
    private var keyWords = ""
    private var searchText = ""
    /**
     * These two codes are set from the filter result according to categoryType, and they are sent
     * only when keyWords is empty.
     */
    private var categoryFilterCode = ""
    private var goodsCatCode = ""

    private var startDate: String? = null
    private var endDate: String? = null
    /**
     * loadGoods never sends the value "2": it leaves isShelf out. A scan sets "2" and clearing the
     * search box resets this to "1". A null value from the filter is sent as a null entry.
     */
    private var shelfStatus: String? = "1"
    private var lowestStock: String? = null
    private var highestStock: String? = null
    /**
     * "-1" is the sentinel for no supplier, and loadGoods leaves supplierId out in that case.
     */
    private var supplierId = "-1"
    private var supplierShortName: String? = null
    private var categoryCode: String? = null
    private var categoryName: String? = null

    private lateinit var adapter: SalesReturnSelectGoodsAdapter

    override fun getLayoutId(): Int {
        return R.layout.activity_sales_return_select_goods
    }

    override fun createPresenter(): SalesReturnPresenter {
        return SalesReturnPresenter(this)
    }

    override fun init(savedInstanceState: Bundle?) {
        getTitleTextView()?.text = getString(R.string.select_goods)
        selectedGoods = intent.getParcelableArrayListExtra("select_sales_return_goods")

        initViews()
        // initViews has to run before this, because the list callbacks write to the lateinit
        // adapter that it assigns.
        refresh_layout.a()
    }

    override fun onGoodsListSuccess(commonGoodsListResult: CommonGoodsListResult?) {
        getLoadService()?.showSuccess()

        val data = commonGoodsListResult?.records
        // An empty first page shows the load view with code 0. An empty later page leaves pageNum
        // advanced, so the next request asks for the page after it.
        if (data.isNullOrEmpty()) {
            if (pageNum == 1) {
                refresh_layout.e()
                getLoadService()?.showWithConvertor(0)
            } else {
                refresh_layout.d()
            }
        } else {
            adapter.updateData(data, pageNum == 1)
            refresh_layout.e()
            refresh_layout.c()
        }

        // After a scan finds exactly one record, the box shows the code that matched, for example
        // the SKU barcode rather than the raw scan. setText fires the watcher below, and a null or
        // empty result counts as a blank box, which resets the search.
        if (searchText.isNotEmpty() && data?.size == 1) {
            val barcode = resolveSearchBarcode(data[0])
            search_edit.setText(barcode)
            search_edit.setSelection(barcode?.length ?: 0)
        } else if (searchText.isNotEmpty()) {
            search_edit.setText(searchText)
            search_edit.setSelection(searchText.length)
        }
    }

    /**
     * Checks run in this order: the goods barcode, then its article number, then its print code,
     * then the same three checks for each SKU; if none match, searchText itself is returned. A
     * print-code match needs searchText to contain the code and be exactly one character longer,
     * so print code "A100" with scan "A1001" returns the barcode. A null print code becomes "",
     * which matches any one-character searchText.
     */
    private fun resolveSearchBarcode(goods: CommonGoodsBean?): String? {
        return when {
            searchText == goods?.barcode -> goods.barcode
            searchText == goods?.articleNumber -> goods.articleNumber
            searchText.contains(goods?.sysPrintCode ?: "") && searchText.length - (goods?.sysPrintCode?.length
                ?: 0) == 1 -> goods?.barcode ?: ""
            else -> {
                // forEach is inline, so the returns inside it leave resolveSearchBarcode directly
                // with the first SKU that matches.
                goods?.skuList?.forEach { sku ->
                    when {
                        searchText == sku?.barcode -> return sku.barcode
                        searchText == sku?.articlenumber -> return sku.articlenumber
                        searchText.contains(sku?.sysSkuPrintCode ?: "") &&
                                searchText.length - (sku?.sysSkuPrintCode?.length ?: 0) == 1 -> {
                            return sku?.barcode ?: ""
                        }
                    }
                }
                searchText
            }
        }
    }

    override fun onGoodsDetailFailed(code: String?) {
        // A null code shows nothing at all.
        if (code != null) {
            Toast.makeText(this, code, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onGoodsListFailed(e: String?, errorCode: Int) {
        // A failed later page steps pageNum back, so the next attempt asks for the same page
        // again. A failed first page passes errorCode to the load view.
        if (pageNum == 1) {
            refresh_layout.e()
            getLoadService()?.showWithConvertor(errorCode)
        } else {
            pageNum--
            refresh_layout.b(false)
        }
        if (searchText.isNotEmpty()) {
            search_edit.setText(searchText)
            search_edit.setSelection(searchText.length)
        }
    }

    override fun onGoodsDetailSuccess(data: CommonGoodsDetail?) {
        showSalesReturnDialog(data)
    }

    override fun initTitleBar() {
        super.initTitleBar()
        // The help icon is inflated into the toolbar's right ActionMenuView, and tapping it shows
        // the tip about the default return price. showSalesReturnDialog matches that tip by
        // falling back to retailPrice.
        val rMenu = getToolbar()?.findViewById<ActionMenuView>(R.id.right_menu_view)
        menuInflater.inflate(R.menu.menu_tool_bar_right_image, rMenu?.menu)
        val rightImageBtn = rMenu?.findViewById<ImageView>(R.id.right_image_view)
        rightImageBtn?.setImageResource(R.mipmap.title_help)
        rightImageBtn?.click {
            showHelpTip(
                this,
                rightImageBtn,
                "帮助说明：退货价默认为当前商品零售价。"
            )
        }
    }

    override fun getLoadSirView(): View? = content_layout

    override fun onReload() {}

    private fun initViews() {
        updateCountText()

        goods_recycler.layoutManager = LinearLayoutManager(this)
        // A null isShelf counts as on the shelf, because only 0 is refused. Goods already in
        // selectedGoods, matched by goodsId, reopen with their stored detail so earlier quantities
        // and price show again; any other goods are fetched first.
        adapter = SalesReturnSelectGoodsAdapter(this, selectedGoods, itemClick = {
            if (it?.isShelf != 0) {
                if (selectedGoods.isNullOrEmpty()) {
                    queryGoodsByCode(it?.goodsCode)
                } else {
                    val detail = findSelectedDetail(it)
                    if (detail == null) queryGoodsByCode(it?.goodsCode) else showSalesReturnDialog(
                        detail
                    )
                }
            } else {
                Toast.makeText(this, "商品已经下架", Toast.LENGTH_SHORT).show()
            }
        })
        goods_recycler.adapter = adapter

        // Request code 66 is the one onActivityResult reads the scanned code from.
        scan_image_btn.clickWithTrigger {
            if (c_2.a(this, Manifest.permission.CAMERA)) {
                startActivityForResult<ScanningActivity>(66)
            } else {
                c_2.a(
                    this,
                    getString(R.string.scanning_need_camera_permission),
                    REQUEST_PERMISSION,
                    Manifest.permission.CAMERA
                )
            }
        }

        filter_image_btn.clickWithTrigger {
            // The current filter values are packed so the filter screen opens with them, and
            // request 19 brings the edited filter back.
            val commonGoodsFilter = CommonGoodsFilter(
                startDate = startDate,
                endDate = endDate,
                isShelf = shelfStatus,
                lowestStock = lowestStock,
                highestStock = highestStock,
                supplierId = supplierId,
                supplierShortName = supplierShortName,
                categoryCode = categoryCode,
                categoryName = categoryName
            )

            startActivityForResult<CommonGoodsFilterActivity>(
                19, "filter" to commonGoodsFilter
            )
        }

        refresh_layout.a(object : e_2 {
            override fun a(refreshLayout: i_2) {
                // Moves to the next page before loading. An empty later page does not step pageNum
                // back; a failed one does.
                pageNum++
                loadGoods()
            }

            // Starts again from the first page, which makes onGoodsListSuccess replace the list.
            override fun b(refreshLayout: i_2) {
                pageNum = 1
                loadGoods()
            }
        })

        define_btn.clickWithTrigger {
            if (selectedGoods.isNullOrEmpty()) {
                Toast.makeText(this, "未选择任何商品", Toast.LENGTH_SHORT).show()
                return@clickWithTrigger
            }

            // The result uses the same extra key the selection was read from in init.
            setResult(Activity.RESULT_OK, Intent().putParcelableArrayListExtra(
                "select_sales_return_goods", selectedGoods
            ))
            finish()
        }

        search_edit.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                val text = s.toString()
                // Only a blank box acts here. It drops the keyword and scan text and puts
                // shelfStatus back to "1", even if the filter had set another value; the other
                // filter fields stay as they are.
                if (text.trim().isEmpty()) {
                    keyWords = ""
                    shelfStatus = "1"
                    searchText = ""
                    refresh_layout.a()
                }
            }

        })

        search_edit.setOnEditorActionListener { v, actionId, event ->
            return@setOnEditorActionListener if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                keyWords = search_edit.text.toString().trim()
                // Returning false leaves the IME action unconsumed, so a blank search sends no
                // request.
                if (keyWords.isEmpty()) {
                    Toast.makeText(this, "搜索内容不能为空", Toast.LENGTH_SHORT).show()
                    false
                } else {
                    // searchText is cleared so that results of a typed search never rewrite the
                    // box; only scanned codes do.
                    searchText = ""
                    refresh_layout.a()
                    hideKeyboard(this, search_edit)
                    true
                }
            } else {
                false
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun updateCountText() {
        // Adds up selectedNum over every SKU of every selected goods. For example, goods with SKUs
        // of 2 and 1 plus goods with one SKU of 3 show 6.
        var count = 0
        selectedGoods?.forEach { goodsDetail ->
            goodsDetail?.orderViewGoodsSkuVO?.forEach {
                count += it?.selectedNum ?: 0
            }
        }
        count_text.text = "需退货：$count"
    }

    @SuppressLint("InflateParams", "SetTextI18n")
    private fun showSalesReturnDialog(goods: CommonGoodsDetail?) {
        // tempModifyPrice is a working copy edited by the price dialog. It is written to
        // modifyPrice only when the SKU dialog is confirmed, so closing it any other way keeps the
        // old price. With no modified price it starts from retailPrice.
        goods?.tempModifyPrice = goods?.modifyPrice ?: goods?.retailPrice
        val dialog = Dialog(this, R.style.BottomDialog)
        val rootView = LayoutInflater.from(this)
            .inflate(R.layout.dialog_purchase_layout, null, false)
        dialog.setContentView(rootView)

        val dialogWindow = dialog.window
        if (dialogWindow != null) {
            dialogWindow.decorView.setPadding(0, 0, 0, 0)
            //设置高度为屏幕的2/3
            dialogWindow.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                DisplayUtils.getScreenHeight(this) * 2 / 3
            )
            dialogWindow.setGravity(Gravity.BOTTOM)
            dialogWindow.setWindowAnimations(R.style.BottomDialogAnimStyle)
        }

        dialog.show()
        rootView.find<TextView>(R.id.goods_name_text).text = goods?.goodsName
        rootView.find<TextView>(R.id.price_name_text).text = getString(R.string.return_price_)
        // For example, 12.5 is shown as "￥12.50", and a null price is shown as 0.00.
        rootView.find<TextView>(R.id.price_text).text = "￥${String.format("%.2f", goods?.tempModifyPrice ?: 0.0)}"
        rootView.find<TextView>(R.id.goods_num_text).text =
            getString(R.string.goods_num) + "${goods?.articleNumber}"

        rootView.find<ImageButton>(R.id.edit_image_btn).clickWithTrigger {
            showModifyCostDialog(goods, rootView.find<TextView>(R.id.price_text))
        }

        if (goods?.imageUrl.isNullOrEmpty()) {
            rootView.find<ImageView>(R.id.goods_pop_image).setImageResource(R.mipmap.no_picture)
        } else {
            logImageUrl(goods?.imageUrl)
            ImageLoader.loadImage(rootView.find(R.id.goods_pop_image),
                "https://api.store.example//img" + goods?.imageUrl, R.mipmap.no_picture, R.mipmap.no_picture)
        }

        // Without a SKU list the dialog shows only its header, and no confirm or batch handlers
        // are attached.
        if (goods != null && goods.orderViewGoodsSkuVO != null) {
            // Property titles come from the first SKU's propIds JSON, parsed into PropidsItem
            // entries. With 1 to 3 entries, that many titles are filled and the unused ones are
            // hidden; any other size leaves the layout's titles as they are.
            val goodsSku = goods.orderViewGoodsSkuVO.firstOrNull()?.propIds
            var skuList: List<PropidsItem>? = null
            goodsSku?.apply {
                skuList = Gson().fromJson(this, object : TypeToken<List<PropidsItem>>() {}.type)

            }
            when (skuList?.size) {
                1 -> {
                    rootView.find<TextView>(R.id.prop_title_name_2).visibility = View.GONE
                    rootView.find<TextView>(R.id.prop_title_name_3).visibility = View.GONE
                    rootView.find<TextView>(R.id.prop_title_name_1).text =
                        skuList?.get(0)?.propName
                }
                2 -> {
                    rootView.find<TextView>(R.id.prop_title_name_3).visibility = View.GONE
                    rootView.find<TextView>(R.id.prop_title_name_1).text =
                        skuList?.get(0)?.propName
                    rootView.find<TextView>(R.id.prop_title_name_2).text =
                        skuList?.get(1)?.propName
                }
                3 -> {
                    rootView.find<TextView>(R.id.prop_title_name_1).text =
                        skuList?.get(0)?.propName
                    rootView.find<TextView>(R.id.prop_title_name_2).text =
                        skuList?.get(1)?.propName
                    rootView.find<TextView>(R.id.prop_title_name_3).text =
                        skuList?.get(2)?.propName
                }
            }

            // The starting total comes from the stored selectedNum values, and after that the SKU
            // adapter reports new totals through itemClick.
            var totoCount = 0
            goods.orderViewGoodsSkuVO.forEach {
                totoCount += it?.selectedNum ?: 0
            }
            rootView.find<TextView>(R.id.count_pop_text).text =
                "需退货：$totoCount"

            rootView.find<RecyclerView>(R.id.sku_recycler).layoutManager =
                LinearLayoutManager(this)

            val skuAdapter = SalesReturnGoodsSkuAdapter(this,
                goods.orderViewGoodsSkuVO, itemClick = { count ->
                    rootView.find<TextView>(R.id.count_pop_text).text =
                        "需退货：$count"
                })
            rootView.find<RecyclerView>(R.id.sku_recycler).adapter = skuAdapter

            rootView.find<AppCompatButton>(R.id.pop_define_btn).clickWithTrigger {
                // Pending input is committed first, so the selectedNum values read below are
                // current.
                skuAdapter.commitInput()
                val selectSku =
                    goods.orderViewGoodsSkuVO.filter { it != null && it.selectedNum != 0 }
                // With no quantity, goods that were already selected are removed and the dialog
                // closes. Goods not yet selected keep the dialog open. The toast shows in both
                // cases.
                if (selectSku.isEmpty()) {
                    if (selectedGoods?.contains(goods) == true) {
                        selectedGoods?.remove(goods)
                        updateCountText()
                        dialog.dismiss()
                        adapter.applyGoodsDetail(goods)
                    }
                    Toast.makeText(this,"未输入退货数",Toast.LENGTH_SHORT).show()
                    return@clickWithTrigger
                }
                goods.modifyPrice = goods.tempModifyPrice
                // contains checks by equals, so goods already in the list are not added twice.
                // When selectedGoods is null the comparison is not false, so nothing is added.
                if (selectedGoods?.contains(goods) == false) {
                    selectedGoods?.add(goods)
                }
                updateCountText()
                dialog.dismiss()
                adapter.applyGoodsDetail(goods)
            }

            rootView.find<ImageButton>(R.id.batch_add_ib).click {
                skuAdapter.batchAdd()
            }

            rootView.find<ImageButton>(R.id.batch_sub_ib).click {
                skuAdapter.batchSubtract()
            }
        }

    }

    @SuppressLint("InflateParams", "SetTextI18n")
    private fun showModifyCostDialog(goodsDetail: CommonGoodsDetail?, priceTextView: TextView) {
        val layoutInflater = LayoutInflater.from(this)
        val dialogLayout = layoutInflater.inflate(R.layout.dialog_modify_cost_price, null)
        dialogLayout.find<EditTextField>(R.id.modify_edit).setText(goodsDetail?.tempModifyPrice?.toString())
        dialogLayout.find<EditTextField>(R.id.modify_edit).setButtonPadding(5f)
        dialogLayout.find<TextView>(R.id.title_name).text="修改退货价"
        dialogLayout.find<EditTextField>(R.id.modify_edit).showKeyboard()
        val builder = c.b.k.c_2.a_2(this).apply {
            b(dialogLayout)
            b(getString(R.string.define)) { dialog, _ ->
                val modifyEditText = dialogLayout.find<EditTextField>(R.id.modify_edit)
                val modifyText = modifyEditText.text.toString().trim()

                if (modifyText.isEmpty()) {
                    Toast.makeText(this@SalesReturnSelectGoodsActivity, "退货价不能为空",
                        Toast.LENGTH_SHORT).show()
                    return@b
                }

                goodsDetail?.tempModifyPrice = modifyText.toDoubleOrNull() ?: return@b
                priceTextView.text = "￥${String.format("%.2f", goodsDetail?.tempModifyPrice ?: 0.0)}"
                dialog.dismiss()
            }
            a(getString(R.string.cancel), CancelClickListener)
        }
        builder.a().show()
    }

    /**
     * Holds no state, so one shared instance can serve every price dialog.
     */
    private object CancelClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    /**
     * Returns the first selected entry with an equal goodsId. Two null goodsIds also count as a
     * match.
     */
    private fun findSelectedDetail(detail: CommonGoodsBean?): CommonGoodsDetail? {
        selectedGoods?.forEach {
            if (it?.goodsId == detail?.goodsId) {
                return it
            }
        }
        return null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A scanned code becomes both the keyword and searchText. It also sets shelfStatus to "2",
        // so isShelf is left out of the next request.
        if (requestCode == 66 && resultCode == Activity.RESULT_OK) {
            val scanCode = data?.getStringExtra("scan_code")
            scanCode?.apply {
                keyWords = scanCode
                shelfStatus = "2"
                this@SalesReturnSelectGoodsActivity.searchText = scanCode
                refresh_layout.a()
            }
        } else if (requestCode == 19 && resultCode == Activity.RESULT_OK) {
            // A missing filter extra clears every field, sets supplierId back to "-1" and sets
            // both category codes to "".
            val commonGoodsFilter = data?.getParcelableExtra<CommonGoodsFilter>("filter")
            startDate = commonGoodsFilter?.startDate
            endDate = commonGoodsFilter?.endDate
            shelfStatus = commonGoodsFilter?.isShelf
            lowestStock = commonGoodsFilter?.lowestStock
            highestStock = commonGoodsFilter?.highestStock
            supplierId = commonGoodsFilter?.supplierId ?: "-1"
            supplierShortName = commonGoodsFilter?.supplierShortName
            categoryCode = commonGoodsFilter?.categoryCode
            categoryName = commonGoodsFilter?.categoryName
            // This local value shadows the field of the same name. categoryType 0 sets only
            // categoryFilterCode and 1 sets only goodsCatCode, leaving the other code as it was;
            // any other type sets both.
            val categoryCode = commonGoodsFilter?.categoryCode ?: ""
            when (commonGoodsFilter?.categoryType) {
                0 -> categoryFilterCode = categoryCode
                1 -> goodsCatCode = categoryCode
                else -> {
                    categoryFilterCode = categoryCode
                    goodsCatCode = categoryCode
                }
            }
            refresh_layout.a()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // this is passed as the callback, and its a and b methods below are the implementations of
        // c_2.a_2.
        c_2.a(requestCode, permissions, grantResults, this)
    }

    override fun a(requestCode: Int, perms: MutableList<String>) {
        // Builds its dialog from the tips, define and cancel strings and the
        // refused-camera-permission text.
        b_2.b_3(this).run {
            d(getString(R.string.tips))
            b(getString(R.string.define))
            a(getString(R.string.cancel))
            c(getString(R.string.scanning_camera_permission_refused))
            a().b()
        }
    }

    override fun b(requestCode: Int, perms: MutableList<String>) {
        // Opens the scanner with the same request code 66 that the scan button uses.
        startActivityForResult<ScanningActivity>(66)
    }

    private fun loadGoods() {
        // Empty or sentinel filter values are left out of the request.
        val params = LinkedHashMap<String, Any?>()
        params["pageNum"] = pageNum
        params["pageSize"] = pageSize

        if (!startDate.isNullOrEmpty()) {
            params["startDate"] = startDate
        }

        if (!endDate.isNullOrEmpty()) {
            params["endDate"] = endDate
        }

        if (shelfStatus != "2") {
            params["isShelf"] = shelfStatus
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

        // A keyword search sends both category codes blank, so the category filter is ignored
        // while the date, stock and supplier filters still apply. With no keyword, "" is sent as
        // the keyword and the stored category codes are used.
        if (keyWords.isNotEmpty()) {
            params["keyWords"] = keyWords
            params["categoryCode"] = ""
            params["goodsCatCode"] = ""
        } else {
            params["keyWords"] = ""
            params["categoryCode"] = categoryFilterCode
            params["goodsCatCode"] = goodsCatCode
        }
        getPresenter()?.getGoodsList(params)
    }

    private fun queryGoodsByCode(goodsCode: String?) {
        // The request carries only the goods code, and the answer arrives in onGoodsDetailSuccess
        // or onGoodsDetailFailed.
        val params = LinkedHashMap<String, Any?>()
        params["goodsCode"] = goodsCode
        getPresenter()?.getGoodsDetail(params)
    }
}
