/*
 * Lets the user pick goods to return to a supplier: it pages a goods list through the presenter by
 * filter, keyword or scanned code, and collects per-SKU return quantities and a return price in a
 * bottom dialog. initData reads the already-selected goods and the supplier from the intent, then
 * initView wires the list, the refresh layout, the search box, and the filter and scan buttons
 * before the first autoRefresh calls loadGoodsList. Results come back through the GoodsListView2
 * callbacks showGoodsListPage, showGoodsPageError and onModifyPriceSet; the last opens
 * showPurchaseDialog for a freshly fetched detail. The dialog edits entries of selectedGoods in
 * place, and the confirm button returns that list to the caller.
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

import app.glide.ImageLoader

import presenter.PurchaseReturnGoodsPresenter

import com.scwang.smart.refresh.layout.api.RefreshLayout

import base.BaseActivity

import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.CommonGoodsFilter
import com.melbebex.android.jxc.bean.goods.CommonGoodsBean
import com.melbebex.android.jxc.bean.goods.CommonGoodsDetail
import com.melbebex.android.jxc.bean.goods.CommonGoodsListResult
import com.melbebex.android.jxc.bean.home.params.PropidsItem
import com.melbebex.android.jxc.bean.supplier.Supplier
import com.melbebex.android.jxc.common.click
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.android.jxc.common.formatImagePath
import com.melbebex.android.jxc.common.limitDecimalInput
import com.melbebex.android.jxc.common.showHelpTip
import com.melbebex.android.jxc.common.openAppSettings
import com.melbebex.android.jxc.main.ScanningActivity
import com.melbebex.android.jxc.stock.common.CommonGoodsFilterActivity
import com.melbebex.android.jxc.stock.purchase.adapter.PurchaseStockSkuAdapter
import com.melbebex.android.jxc.stock.purchase.adapter.SelectReturnGoodsListAdapter
import com.google.gson.Gson

import contract.purchase.GoodsListView2

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

import kotlinx.android.synthetic.main.activity_purchase_return_select_goods.*
import kotlinx.android.synthetic.main.dialog_modify_cost_price.view.*
import kotlinx.android.synthetic.main.dialog_purchase_return_layout.view.*

import com.google.gson.reflect.TypeToken

import org.jetbrains.anko.startActivityForResult

import util.DensityUtil

import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

class SelectPurchaseReturnGoodsActivity : BaseActivity<PurchaseReturnGoodsPresenter>(),
        GoodsListView2, EasyPermissions.PermissionCallbacks
{
    private lateinit var mListAdapter: SelectReturnGoodsListAdapter
    // Goods chosen so far, each holding its SKU rows with selectedNum. It is seeded from the
    // intent in initData, and a missing extra becomes an empty list, so it is non-null from then
    // on.
    private var selectedGoods: ArrayList<CommonGoodsDetail?>? = null

    // These filter values are sent back into CommonGoodsFilter when the filter screen is reopened.
    // categoryCode and categoryName only make that round trip; the query itself uses
    // categoryCodeFilter and goodsCatCode.
    private var startDate: String? = null
    private var endDate: String? = null
    private var lowStock: String? = null
    private var upStock: String? = null
    private var supplierShortName: String? = null
    private var categoryCode: String? = null
    private var categoryName: String? = null

    private val pageSize = 15

    // 1-based page index. It is reset to 1 on refresh, incremented on load-more, and stepped back
    // when a load-more fails.
    private var pageNum = 1

    private var categoryCodeFilter = ""

    private var goodsCatCode = ""

    // When non-empty, loadGoodsList switches to keyword mode and ignores the category and shelf
    // filters.
    private var keyWords = ""

    // Set only by a scan result. It is used after each load to rewrite the search box, and the box
    // being cleared resets it.
    private var searchCode = ""

    // "2" means no shelf filter, so the key is left out of the query. A scan sets "2", and
    // clearing the search box restores "1".
    private var isShelf: String? = "1"

    // "-1" means no supplier, and the supplierId key is then left out of the query.
    private var supplierId = "-1"

    // 根据搜索码匹配商品或规格的条码，打印码多一位时取条码
    private fun findMatchingBarcode(bean: CommonGoodsBean?): String?
    {
        // Checks in a fixed order: goods barcode, goods article number, goods print code, then the
        // same three for each SKU; the first hit wins. If nothing matches, the scanned code itself
        // is returned.
        if (searchCode == bean?.barcode) return bean?.barcode
        if (searchCode == bean?.articleNumber) return bean?.articleNumber

        val sysPrintCode = bean?.sysPrintCode ?: ""
        if (searchCode.contains(sysPrintCode)) {
            // Example: with searchCode "1234567" and print code "123456" the lengths differ by
            // exactly 1, so the goods barcode is returned; "12345678" differs by 2 and falls
            // through to the SKU checks.
            if (searchCode.length - (bean?.sysPrintCode?.length ?: 0) == 1) return bean?.barcode ?: ""
        }

        bean?.skuList?.forEach { sku ->
            if (searchCode == sku?.barcode) return sku?.barcode
            if (searchCode == sku?.articlenumber) return sku?.articlenumber

            val sysSkuPrintCode = sku?.sysSkuPrintCode ?: ""
            if (searchCode.contains(sysSkuPrintCode)) {
                if (searchCode.length - (sku?.sysSkuPrintCode?.length ?: 0) == 1) return sku?.barcode ?: ""
            }
        }

        return searchCode
    }

    // The presenter calls this after loadGoodsByCode delivers the full detail, so a goods item
    // that is not yet selected opens its dialog only once the fetch finishes.
    override fun onModifyPriceSet(detail: CommonGoodsDetail?) {
        showPurchaseDialog(detail)
    }

    override fun createPresenter(): PurchaseReturnGoodsPresenter = PurchaseReturnGoodsPresenter(this)

    private fun loadGoodsByCode(goodsCode: String?) {
        presenter?.loadGoodsByCode(
                mutableMapOf<String, Any?>("goodsCode" to goodsCode)
        )
    }

    // Builds the paged query. Optional filters are added only when set, so the server sees no key
    // rather than an empty value.
    private fun loadGoodsList() {
        val params = mutableMapOf<String, Any?>(
                "pageNum" to pageNum,
                "pageSize" to pageSize
        )
        if (!startDate.isNullOrEmpty()) {
            params["startDate"] = startDate
        }
        if (!endDate.isNullOrEmpty()) {
            params["endDate"] = endDate
        }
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
        // In keyword mode both category codes are sent as empty strings and isShelf is removed. A
        // typed keyword or scanned code therefore searches every category and shelf state. For
        // example, scanning sets isShelf "2", which is already omitted, and the keyword is the
        // only criterion.
        if (keyWords.isNotEmpty()) {
            params["keyWords"] = keyWords
            params["categoryCode"] = ""
            params["goodsCatCode"] = ""
            params.remove("isShelf")
        } else {
            params["categoryCode"] = categoryCodeFilter
            params["goodsCatCode"] = goodsCatCode
        }
        presenter?.loadGoodsList(params)
    }

    // Linear search by goodsId. It returns the stored instance, so dialog edits change the
    // selected entry itself; it returns null for goods not yet chosen.
    private fun findGoodsDetail(bean: CommonGoodsBean?): CommonGoodsDetail? {
        for (detail in selectedGoods.orEmpty()) {
            if (detail?.goodsId == bean?.goodsId) {
                return detail
            }
        }
        return null
    }

    private fun initView() {
        // Called before the adapter is built so the counter reflects goods passed in through the
        // intent.
        refreshTotal()
        rvGoodsList.layoutManager = LinearLayoutManager(this)
        mListAdapter = SelectReturnGoodsListAdapter(this, selectedGoods,
                itemClick = {
                    if (it?.isShelf ==  0) {
                        Toast.makeText(this, "商品已经下架", Toast.LENGTH_SHORT).show()
                        return@SelectReturnGoodsListAdapter
                    }
                    if (selectedGoods.isNullOrEmpty()) {
                        // 没有数据直接拉取数据
                        loadGoodsByCode(it?.goodsCode)
                    } else {
                        findGoodsDetail(it)?.apply {
                            showPurchaseDialog(this)
                        } ?: run {
                                // 没有数据重新拉取goodsCode
                                loadGoodsByCode(it?.goodsCode)
                            }
                    }
                }
        )
        rvGoodsList.adapter = mListAdapter
        srlGoodsRefresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Both callbacks reuse the current filter fields; only pageNum differs.
                // autoRefresh elsewhere always goes through onRefresh, so a new search starts at
                // page 1.
                pageNum = 1
                loadGoodsList()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                pageNum += 1
                loadGoodsList()
            }
        })

        // The drawer stays locked closed; filtering happens in CommonGoodsFilterActivity instead.
        dlGoodsList.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        filter_image_btn.clickWithTrigger {
            val filter = CommonGoodsFilter(
                    startDate,
                    endDate,
                    isShelf,
                    lowStock,
                    upStock,
                    supplierId,
                    supplierShortName,
                    categoryCode,
                    categoryName
            )
            // Request code 19 is matched in onActivityResult to apply the returned filter.
            startActivityForResult<CommonGoodsFilterActivity>(19,
                    "filter" to filter)
        }

        scan_image_btn.clickWithTrigger {
            // With the camera permission granted, the scanner opens with request code 66.
            // Otherwise the user is sent to the app settings screen, and this button does not
            // request the permission.
            if (EasyPermissions.hasPermissions(this@SelectPurchaseReturnGoodsActivity, Manifest.permission.CAMERA)) {
                startActivityForResult<ScanningActivity>(66)
            } else {
                openAppSettings(this@SelectPurchaseReturnGoodsActivity)
            }
        }
        // 搜索框回车
        etSearch.setOnEditorActionListener { view, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // Only the IME search action is handled. Blank input is refused with a toast and
                // returns false, so the keyboard stays up. A valid keyword triggers a refresh and
                // hides the keyboard.
                val keywords = etSearch.text.toString().trim()
                if (keywords.isEmpty()) {
                    Toast.makeText(this, "搜索内容不能为空", Toast.LENGTH_SHORT).show()
                    return@setOnEditorActionListener false
                }
                this.keyWords = keywords
                srlGoodsRefresh.autoRefresh()
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                if (imm.isActive) {
                    imm.hideSoftInputFromWindow(etSearch.applicationWindowToken, 0)
                }
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }

        etSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Clearing the box restores the default list (shelf filter "1", no keyword, no
                // scanned code) and reloads. Non-empty changes, including the setText calls in the
                // page callbacks, do not trigger a load.
                if (s.toString().trim().isEmpty()) {
                    keyWords = ""
                    isShelf = "1"
                    searchCode = ""
                    srlGoodsRefresh.autoRefresh()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        define_btn.clickWithTrigger {
            // Returns the list under the same extra key that initData reads, so the caller can
            // reopen this screen with the current selection.
            if (selectedGoods.isNullOrEmpty()) {
                Toast.makeText(this, "未选择任何商品", Toast.LENGTH_SHORT).show()
            } else {
                setResult(Activity.RESULT_OK, Intent().putParcelableArrayListExtra("select_return_goods", selectedGoods))
                finish()
            }
        }
    }

    // Sums selectedNum over every SKU row of every selected goods item. Example: one goods item
    // with rows 2 and 3 plus another with a row of 1 gives 6; null counts add 0.
    private fun refreshTotal() {
        var total = 0
        selectedGoods?.forEach { detail ->
            detail?.orderViewGoodsSkuVO?.forEach { sku ->
                total += sku?.selectedNum ?: 0
            }
        }
        tvNeedsReturn.text = getString(R.string.needs_return, total)
    }

    @SuppressLint("InflateParams", "SetTextI18n")
    private fun showModifyCostDialog(detail: CommonGoodsDetail?, priceText: TextView) {
        // 构建布局
        val dialogView = LayoutInflater.from(this)
                .inflate(R.layout.dialog_modify_cost_price, null)

        // Prefilled with the working price at two decimals, so 12.5 shows as "12.50".
        dialogView.modify_edit.setText(
                String.format(
                        "%.2f",
                        detail?.tempModifyPrice ?: 0.0
                )
        )

        dialogView.modify_edit.setButtonPadding(5.0F)

        limitDecimalInput(dialogView.modify_edit)

        AlertDialog.Builder(this)
                .setView(dialogView)
                .setPositiveButton(getString(R.string.define))
                { dialog, _ ->
                    val price = dialogView.modify_edit.text.toString().trim()
                    if (price.isEmpty()) {
                        Toast.makeText(this, "退货价不能为空", Toast.LENGTH_SHORT).show()
                        return@setPositiveButton
                    }
                    // Only tempModifyPrice changes here. modifyPrice is overwritten only when the
                    // purchase dialog is confirmed with quantities, so cancelling that dialog
                    // drops the edit.
                    detail?.tempModifyPrice = price.toDouble()
                    // Updates the price label of the dialog that opened this one, which keeps the
                    // two in step without rebuilding it.
                    priceText.text = "￥${String.format("%.2f", detail?.tempModifyPrice ?: 0.0)}"
                    dialog.dismiss()
                }
                .setNegativeButton(getString(R.string.cancel))
                { dialog, _ -> dialog.dismiss() }
                .create().show()
    }

    // A named TypeToken subclass keeps the List<PropidsItem> generic type available to Gson at
    // runtime.
    class PropidsListType : TypeToken<List<PropidsItem>>()

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        /**
         * Called via EasyPermissions when the camera permission is refused; it offers the system
         * settings screen.
         */
        AppSettingsDialog.Builder(this)
                .setTitle(getString(R.string.tips))
                .setPositiveButton(getString(R.string.define))
                .setNegativeButton(getString(R.string.cancel))
                .setRationale(getString(R.string.scanning_camera_permission_refused))
                .build().show()
    }

    @SuppressLint("InflateParams", "SetTextI18n")
    private fun showPurchaseDialog(detail: CommonGoodsDetail?) {
        // The working price starts from the saved return price and falls back to costPrice.
        // Reopening selected goods shows their confirmed price, and any unconfirmed edit from an
        // earlier opening is discarded.
        detail?.tempModifyPrice = detail?.modifyPrice ?: detail?.costPrice

        val dialog = Dialog(this, R.style.BottomDialog)
        val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_purchase_return_layout, null, false)
        dialog.setContentView(dialogView)
        dialog.window?.apply {
            decorView.setPadding(0, 0, 0, 0)
            // The dialog fills the width and two thirds of the screen height; for example, a
            // 1920-pixel screen gives 1280.
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    DensityUtil.getScreenHeight(this@SelectPurchaseReturnGoodsActivity)
                .times(2).div(3))
            setGravity(Gravity.BOTTOM)
            setWindowAnimations(R.style.BottomDialogAnimStyle)
        }
        dialog.show()

        dialogView.tvStockTitle.text = getString(R.string.stock)

        dialogView.tvGoodsName.text = detail?.goodsName

        dialogView.tvPriceTitle.text = "退货价："

        dialogView.price_text.text = "￥${String.format("%.2f", detail?.tempModifyPrice ?: 0.0)}"

        dialogView.tvGoodsNum.text = "${getString(R.string.goods_num)}${detail?.articleNumber}"

        dialogView.edit_image_btn.clickWithTrigger {
            showModifyCostDialog(detail, dialogView.price_text)
        }


        val imageUrl = detail?.imageUrl
        dialogView.goods_pop_image.apply {
            setTag(R.id.goods_pop_image, imageUrl)

            if (getTag(R.id.goods_pop_image) == imageUrl && !imageUrl.isNullOrEmpty()) {
                ImageLoader.display(dialogView.goods_pop_image,
                    "https://api.inventory.example//img" + formatImagePath(imageUrl),
                    R.mipmap.no_picture,
                    R.mipmap.no_picture)
            } else {
                this.setImageResource(R.mipmap.no_picture)
            }
        }

        val orderViewGoodsSkuVO = detail?.orderViewGoodsSkuVO
        orderViewGoodsSkuVO?.apply {
            // Column headers are parsed from the first SKU row's propIds JSON and applied to every
            // row.
            val propList = this[0]?.propIds?.let {
                Gson().fromJson<List<PropidsItem>>(
                        it,
                        PropidsListType().type
                )
            }

            // One or two properties hide the unused header columns. Any other count leaves the
            // headers as the layout defines them.
            when(propList?.size) {
                1 -> {
                    dialogView.tvPropName3.visibility = View.GONE
                    dialogView.tvPropName2.visibility = View.GONE
                    dialogView.tvPropName1.text = propList.get(0)?.propName
                }
                2 -> {
                    dialogView.tvPropName3.visibility = View.GONE
                    dialogView.tvPropName1.text = propList.get(0)?.propName
                    dialogView.tvPropName2.text = propList.get(1)?.propName
                }
                3 -> {
                    dialogView.tvPropName1.text = propList.get(0)?.propName
                    dialogView.tvPropName2.text = propList.get(1)?.propName
                    dialogView.tvPropName3.text = propList.get(2)?.propName
                }
            }

            dialogView.rvPropItem.layoutManager = LinearLayoutManager(this@SelectPurchaseReturnGoodsActivity)
            // The adapter edits selectedNum on this same SKU list, so the filter in the confirm
            // handler sees its changes. The callback updates the running quantity label.
            val skuAdapter = PurchaseStockSkuAdapter(this@SelectPurchaseReturnGoodsActivity, this,
                    onPurchaseNumChanged = {
                        dialogView.tvPurchaseNum.text = dialogView.context.getString(R.string.purchase_num, it)
                    }
            )
            dialogView.rvPropItem.adapter = skuAdapter

            dialogView.pop_define_btn.clickWithTrigger {
                // Pending input is committed first so the filter below counts it.
                skuAdapter.commitSelectedNums()
                val needs = filter { it?.selectedNum != null && it.selectedNum != 0 }
                if (needs.isEmpty()) {
                    // When every row has a zero or null count, goods already selected are removed
                    // and the dialog closes. Goods not selected are left alone and the dialog
                    // stays open.
                    if (selectedGoods?.contains(detail) == true) {
                        // 移除并更新
                        selectedGoods?.remove(detail)
                        dialog.dismiss()
                        refreshTotal()
                        mListAdapter.updateGoodsDetail(detail)
                        return@clickWithTrigger
                    }
                    return@clickWithTrigger
                }
                // 保存退货价
                detail?.modifyPrice = detail?.tempModifyPrice

                // 加入并更新
                if (selectedGoods?.contains(detail) == false) {
                    // The contains check keeps one entry per detail instance; goods already in the
                    // list only get their price saved and their row refreshed.
                    selectedGoods?.add(detail)
                    refreshTotal()
                }
                dialog.dismiss()
                // Updates the list row so it shows the goods' new selection state.
                mListAdapter.updateGoodsDetail(detail)
            }

            // 批量增加数量
            dialogView.batch_add_ib.click {
                skuAdapter.increaseNum()
            }
            // 批量减少数量
            dialogView.batch_sub_ib.click {
                skuAdapter.decreaseNum()
            }
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        // A missing extra becomes an empty list, which the later null checks and the confirm
        // button rely on.
        selectedGoods = intent.getParcelableArrayListExtra<CommonGoodsDetail>("select_return_goods") ?: ArrayList()
        val supplier = intent.getParcelableExtra<Supplier>("supplier")
        // A supplier passed in preselects the supplier filter; without one the query has no
        // supplier filter.
        supplierId = supplier?.id ?: "-1"
        supplierShortName = supplier?.shortName
        titleView?.text = getString(R.string.select_goods)
        initView()
        // Runs only after initView has set the refresh listener, so this first refresh actually
        // loads page 1.
        srlGoodsRefresh.autoRefresh()
    }

    override fun initToolbar() {
        super.initToolbar()
        // Adds a help icon to the toolbar menu that shows a tip saying the return price defaults
        // to the goods' cost price.
        val menuView = toolbar?.findViewById<ActionMenuView>(R.id.right_menu_view)
        menuInflater.inflate(R.menu.menu_tool_bar_right_image, menuView?.menu)
        val helpImage = menuView?.findViewById<ImageView>(R.id.right_image_view)
        helpImage?.setImageResource(R.mipmap.title_help)
        if (helpImage != null) {
            helpImage.click {
                showHelpTip(this, helpImage, "帮助说明：退货价默认为当前商品成本价。")
            }
        }
    }

    override fun showLoadError(text: String?) {
        // Null messages are ignored, so only server or presenter text is shown.
        if (text != null) Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
    }

    override fun onRetry2() {

    }

    override fun showGoodsListPage(result: CommonGoodsListResult?) {
        loadService?.showSuccess()
        val list = result?.records
        if (list.isNullOrEmpty()) {
            // An empty first page shows the empty state (convertor 0). An empty later page marks
            // the list as having no more data, so load-more stops.
            if (pageNum == 1) {
                srlGoodsRefresh.finishRefresh()
                loadService?.showWithConvertor(0)
            } else {
                srlGoodsRefresh.finishLoadMoreWithNoMoreData()
            }
        } else {
            // pageNum == 1 tells the adapter this is the first page rather than a further page.
            mListAdapter.refreshData(list.toMutableList(), pageNum == 1)
            srlGoodsRefresh.finishRefresh()
            srlGoodsRefresh.finishLoadMore()
        }
        // After a scan, a single result rewrites the search box with the code it matched, such as
        // the barcode behind a print code. Otherwise the scanned code is shown as is. Because the
        // text is non-empty, this does not start another load.
        if (searchCode.isNotEmpty() && list != null && list.size == 1) {
            val matchingBarcode = findMatchingBarcode(list[0]).orEmpty()
            etSearch.setText(matchingBarcode)
            etSearch.setSelection(matchingBarcode.length)
        } else if (searchCode.isNotEmpty()) {
            etSearch.setText(searchCode)
            etSearch.setSelection(searchCode.length)
        }
    }

    override fun getLoadSirView(): View {
        return llSearch
    }

    override fun showGoodsPageError(message: String?, code: Int) {
        // A first-page failure shows the error state for that code. A load-more failure steps
        // pageNum back, so after page 3 fails the next load-more asks for page 3 again.
        if (pageNum == 1) {
            srlGoodsRefresh.finishRefresh()
            loadService?.showWithConvertor(code)
        } else {
            pageNum -= 1
            srlGoodsRefresh.finishLoadMore(false)
        }
        if (searchCode.isNotEmpty()) {
            etSearch.setText(searchCode)
            etSearch.setSelection(searchCode.length)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 66 && resultCode == Activity.RESULT_OK) {
            // A scanned code becomes both the keyword and searchCode, and isShelf "2" lifts the
            // shelf filter so off-shelf goods can still be found.
            val code = data?.getStringExtra("scan_code")
            if (code != null) {
                keyWords = code
                searchCode = code
                isShelf = "2"
                srlGoodsRefresh.autoRefresh()
            }
        } else if (requestCode == 19 && resultCode == Activity.RESULT_OK) {
            val filter = data?.getParcelableExtra<CommonGoodsFilter>("filter")
            startDate = filter?.startDate
            endDate = filter?.endDate
            isShelf = filter?.isShelf
            lowStock = filter?.lowestStock
            upStock = filter?.highestStock
            supplierId = filter?.supplierId ?: "-1"
            supplierShortName = filter?.supplierShortName
            categoryCode = filter?.categoryCode
            categoryName = filter?.categoryName
            // Both category fields are cleared before categoryType picks one: 0 fills
            // categoryCodeFilter, 1 fills goodsCatCode, and any other value or null fills both
            // with the same code.
            categoryCodeFilter = ""
            goodsCatCode = ""
            when(filter?.categoryType) {
                0 -> {
                    categoryCodeFilter = filter.categoryCode ?: ""
                }
                1 -> {
                    goodsCatCode = filter.categoryCode ?: ""
                }
                else -> {
                    categoryCodeFilter = filter?.categoryCode ?: ""
                    goodsCatCode = filter?.categoryCode ?: ""
                }
            }
            srlGoodsRefresh.autoRefresh()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarding to EasyPermissions is what makes it call onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        // Request code 66 again, so the scan result reaches the same onActivityResult branch.
        startActivityForResult<ScanningActivity>(66)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_purchase_return_select_goods
    }
}
