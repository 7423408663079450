/*
 * Builds a purchase order on one screen. The user picks a supplier and a settlement account, then
 * adds goods from a selection screen, a barcode scan or a goods code passed in the intent. In a
 * bottom dialog the user sets per-SKU quantities and a unit price, then submits the order. Other
 * screens are started for result with request codes 9, 10 and 66, and onActivityResult writes
 * their answers into selectedSupplier, selectedGoods and scanCode. Presenter work comes back
 * through the GoodsDetailView callbacks below. selectedGoods is the shared list read by the
 * adapter, updateTotals and submitOrder, and changes to it are followed by an adapter update and
 * updateTotals.
 */
package com.melbebex.android.jxc.stock.purchase.ui

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import base.BaseActivity

import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.User
import com.melbebex.android.jxc.bean.goods.CommonGoodsDetail
import com.melbebex.android.jxc.bean.home.params.PropidsItem
import com.melbebex.android.jxc.bean.purchase.PurchaseParams
import com.melbebex.android.jxc.bean.purchase.PurchaseResult
import com.melbebex.android.jxc.bean.supplier.Supplier
import com.melbebex.android.jxc.bean.vip.NewPayInfo
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.android.jxc.common.click
import com.melbebex.android.jxc.common.formatImageUrl
import com.melbebex.android.jxc.common.findCurrentUser
import com.melbebex.android.jxc.common.setupMoneyInput
import com.melbebex.android.jxc.common.showPermissionDialog
import com.melbebex.android.jxc.home.ui.AddGoodsActivity
import com.melbebex.android.jxc.main.ScanningActivity
import com.melbebex.android.jxc.stock.purchase.adapter.DialogAccountAdapter
import com.melbebex.android.jxc.stock.purchase.adapter.PurchaseListAdapter
import com.melbebex.android.jxc.stock.purchase.adapter.SkuNumAdapter
import com.melbebex.android.jxc.supplier.ui.SupplierListActivity
import com.melbebex.jxc.library.view.EditTextField
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import contract.purchase.GoodsDetailView

import app.glide.ImageLoader

import kotlinx.android.synthetic.main.activity_purchase.*

import org.jetbrains.anko.alert
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.toast

import presenter.purchase.PurchaseResultPresenter

import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

import util.DensityUtil
import util.MoneyUtil

/**
 * Implements GoodsDetailView so the presenter created in createPresenter can call back into the
 * screen, and EasyPermissions callbacks for the camera permission that the scanner needs.
 */
class PurchaseActivity : BaseActivity<PurchaseResultPresenter>(), GoodsDetailView, EasyPermissions.PermissionCallbacks {

    private lateinit var mPurchaseListAdapter: PurchaseListAdapter
    /**
     * Set only from the supplier picker result (request 9); submitOrder refuses to send while it
     * is null.
     */
    private var selectedSupplier: Supplier? = null
    private var payAccounts: List<NewPayInfo>? = null
    /**
     * Chosen either as the isDefault account in showPayInfoList or by a tap in showAccountDialog;
     * submitOrder requires it.
     */
    private var selectedAccount: NewPayInfo? = null
    /**
     * Starts as an empty list but becomes null if a copy intent or a goods-picker result carries
     * no select_goods extra, so every reader uses safe calls.
     */
    private var selectedGoods: ArrayList<CommonGoodsDetail>? = ArrayList()
    private var currentUser: User? = null
    private var goodsCode: String? = null
    /**
     * Holds the last scanned code; showGoodsDetail offers to create unknown goods only while this
     * is set.
     */
    private var scanCode: String? = null
    /**
     * Stays 0 until the confirm button sets it to 1. showResult submits the order only in mode 1,
     * and in mode 0 confirming its stock-lock notice also finishes the screen.
     */
    private var submitMode = 0

    override fun createPresenter(): PurchaseResultPresenter {
        return PurchaseResultPresenter(this)

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_purchase
    }

    override fun onRetry2() {

    }

    override fun getLoadSirView(): View? {
        return null
    }

    override fun initToolbar() {
        toolbar = findViewById<Toolbar>(R.id.toolbar)
        titleView = toolbar?.findViewById<TextView>(R.id.title_text_view)
        // Behaves like hardware back in onKeyDown: an empty list leaves at once, otherwise
        // confirmExit asks first.
        toolbar?.findViewById<TextView>(R.id.backTextView)?.setOnClickListener {
            if (selectedGoods.isNullOrEmpty()) {
                finish()
            } else {
                confirmExit()
            }
        }
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
    }

    override fun initData(savedInstanceState: Bundle?) {
        titleView?.text = getString(R.string.purchase_goods)
        currentUser = findCurrentUser()
        tv_store_name.text = currentUser?.storeName
        // Must run before loadCopiedGoods, because it creates the lateinit mPurchaseListAdapter
        // that loadCopiedGoods fills; reversing the order throws
        // UninitializedPropertyAccessException.
        initListeners()
        // submitMode is still 0 here, so a showResult with isEnough false after this call ends the
        // screen when its notice is confirmed, and no order is submitted.
        loadPayAccounts()
        loadSelectableGoods()
        goodsCode = intent.getStringExtra("goods_code")
        goodsCode?.let { searchGoods(it) }
        loadCopiedGoods()
    }

    /**
     * The list is replaced only when the intent's copy extra is non-zero (it defaults to 0 when
     * absent). A copy intent without select_goods leaves selectedGoods null and the adapter
     * untouched.
     */
    private fun loadCopiedGoods() {
        if (intent.getIntExtra("copy", 0) == 0) {
            return
        }
        selectedGoods = intent.getParcelableArrayListExtra("select_goods")
        selectedGoods?.let {
            mPurchaseListAdapter.replaceData(it)
            updateTotals()
        }
    }

    private fun initListeners() {
        // Checked hides linearLayout and unchecked shows it again.
        checkbox.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                linearLayout.visibility = View.GONE
            } else {
                linearLayout.visibility = View.VISIBLE
            }
        }

        // Request code 9 must match the supplier branch in onActivityResult, which reads the
        // supplier extra.
        select_supplier_layout.clickWithTrigger {
            AnkoInternals.internalStartActivityForResult(
                this,
                SupplierListActivity::class.java,
                9,
                arrayOf("from" to "select", "supplier_arg" to "")
            )
        }
        // With no accounts held yet, a tap re-sends the loadNewPayInfo request instead of opening
        // an empty dialog, so a later tap can show the list.
        settlement_account_layout.clickWithTrigger {
            if (payAccounts.isNullOrEmpty()) {
                loadSelectableGoods()
            } else {
                payAccounts?.let { showAccountDialog(it) }
            }
        }
        // Without camera permission the shared permission dialog is shown. A grant reported
        // through onPermissionsGranted opens the scanner with the same request code 66.
        scan_layout.clickWithTrigger {
            if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
                AnkoInternals.internalStartActivityForResult(this, ScanningActivity::class.java, 66, arrayOf())
            } else {
                showPermissionDialog(this)
            }
        }
        select_goods_layout.clickWithTrigger {
            // Passes the current list and supplier to the picker; its answer under request 10
            // replaces selectedGoods wholesale.
            AnkoInternals.internalStartActivityForResult(this, SelectGoodsActivity::class.java, 10, arrayOf("select_goods" to selectedGoods, "supplier" to selectedSupplier))
        }

        // Does not submit directly. It switches to mode 1 and re-sends the saveRemark request, and
        // submitOrder then runs only from showResult once isEnough is not false.
        define_btn.clickWithTrigger {
            submitMode = 1
            loadPayAccounts()
        }
        rv_purchase_list.layoutManager = LinearLayoutManager(this)
        // DELETE asks before removing the row at that position, EDIT reopens the purchase dialog
        // for that goods, and any other click type is ignored.
        mPurchaseListAdapter = PurchaseListAdapter(this, click = { goodsDetail, type, position ->
            when (type) {
                PurchaseListAdapter.PurClickType.DELETE -> confirmRemoveGoods(position)
                PurchaseListAdapter.PurClickType.EDIT -> showPurchaseDialog(goodsDetail)
                else -> {
                }
            }
        })
        rv_purchase_list.adapter = mPurchaseListAdapter
    }

    /**
     * position indexes both selectedGoods and the adapter, so the two are expected to keep the
     * same order. Both are removed before updateTotals recomputes.
     */
    private fun confirmRemoveGoods(position: Int) {
        AlertDialog.Builder(this)
            .setTitle(R.string.tips)
            .setMessage("")
            .setPositiveButton(R.string.define) { dialog, _ ->
                selectedGoods?.removeAt(position)
                mPurchaseListAdapter.removeItem(position)
                updateTotals()
                dialog.dismiss()
            }
            .setNegativeButton(R.string.cancel) { dialog, _ ->
                dialog.dismiss()
            }
            .create().show()
    }

    /**
     * Sums selectedNum over every SKU of every goods, and money as that goods' modifyPrice times
     * each SKU count. A null count counts as 0 and a null price as 0.0. Example: one goods at 12.5
     * with SKUs of 2 and 4 gives 6 units and 75.0.
     */
    @SuppressLint("")
    private fun updateTotals() {
        var purchaseNum = 0
        var purchasePrice = 0.0
        selectedGoods?.forEach {
            it?.orderViewGoodsSkuVO?.forEach { sku ->
                purchaseNum += sku?.selectedNum ?: 0
                // Uses modifyPrice, the committed price, not tempModifyPrice, so a price edited in
                // an open dialog does not reach the totals until that dialog is confirmed.
                purchasePrice += ((it.modifyPrice ?: 0.0) * (sku?.selectedNum ?: 0))
            }
        }
        tv_prices.text = "$purchaseNum${String.format("", purchasePrice)}"
    }

    /**
     * Sends the presenter's saveRemark request with an empty map; it is called from initData and
     * from the confirm button.
     */
    private fun loadPayAccounts() {
        val params = mutableMapOf<String, Any>()
        presenter?.saveRemark(params)
    }

    /**
     * Sends loadNewPayInfo with status 0 and queryType 2; it is called from initData and from the
     * settlement-account tap when no accounts are held.
     */
    private fun loadSelectableGoods() {
        val params = mutableMapOf<String, Any>()
        params["status"] = 0
        params["queryType"] = 2
        presenter?.loadNewPayInfo(params)
    }

    /**
     * goodsCode is always sent, even when empty, and keyWords only when non-empty. A goods_code
     * lookup sends just the code, while a scan sends an empty code with the scanned text as
     * keyWords.
     */
    private fun searchGoods(goodsCode: String, keywords: String = "") {
        val params = mutableMapOf<String, Any>()
        params["goodsCode"] = goodsCode
        if (keywords.isNotEmpty()) {
            params["keyWords"] = keywords
        }
        presenter?.loadGoodsDetail(params)
    }

    /**
     * Each of the four error callbacks in this class toasts a non-null message and ignores null.
     */
    override fun showRequestError(remainKeyBoard: String?) {
        if (remainKeyBoard != null) {
            toast(remainKeyBoard)
        }
    }

    override fun showOrderError(remainKeyBoard: String?) {
        if (remainKeyBoard != null) {
            toast(remainKeyBoard)
        }
    }

    override fun showPurchaseResult(purchaseResult: PurchaseResult?) {
        // Hands the result to the success screen and finishes this one, so back from there does
        // not return to the submitted order.
        AnkoInternals.internalStartActivity(this, PurchaseSuccessActivity::class.java, arrayOf("purchase_result" to purchaseResult))
        finish()
    }

    /**
     * Keeps the whole list for the account dialog and selects the entry with isDefault 1. If
     * several are flagged the last one wins; if none is, the previous selection and its label
     * stay.
     */
    override fun showPayInfoList(payInfoList: MutableList<NewPayInfo>?) {
        payAccounts = payInfoList
        payInfoList?.forEach {
            if (it?.isDefault == 1) {
                selectedAccount = it
                tv_selected_account.text = it.accountName
            }
        }
    }

    /**
     * There are three outcomes. Goods with isShelf 0 get a blocking notice and are not added. A
     * response with no articleNumber, a null response included, counts as not found and offers
     * creation only after a scan. Any other goods open the purchase dialog.
     */
    override fun showGoodsDetail(goodsDetailData: CommonGoodsDetail?) {
        if (goodsDetailData?.isShelf == 0) {
            alert {
                title = ""
                message = "该商品已经下架"
                isCancelable = false
                positiveButton("") {
                    it.dismiss()
                }
            }.show()
            return
        }
        if (goodsDetailData?.articleNumber == null) {
            scanCode?.let {
                showAddGoodsDialog()
            }
            return
        }
        // Prefers the instance already in selectedGoods with the same goodsId, so a repeat lookup
        // edits the existing SKU counts and price instead of adding a second row.
        val selectedGood = findSelectedGoods(goodsDetailData)
        if (selectedGood != null) {
            showPurchaseDialog(selectedGood)
        } else {
            showPurchaseDialog(goodsDetailData)
        }
    }

    /**
     * Linear search returning the first entry with an equal goodsId; the return inside forEach
     * exits the whole function. Two null goodsIds also compare equal.
     */
    private fun findSelectedGoods(goodsDetailData: CommonGoodsDetail?): CommonGoodsDetail? {
        selectedGoods?.apply {
            forEach {
                if (it?.goodsId == goodsDetailData?.goodsId) {
                    return it
                }
            }
        }
        return null
    }

    /**
     * isEnough false shows a non-cancelable stock-lock notice that names orderNo. In mode 1
     * confirming only dismisses the notice so the user can keep editing, and in mode 0 it also
     * finishes the screen. Any other value, null included, submits only in mode 1.
     */
    @SuppressLint("InflateParams")
    override fun showResult(isEnough: Boolean?, orderNo: String?) {
        if (isEnough == false) {
            val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_stock_lock_remind, null)
            dialogView.findViewById<TextView>(R.id.dialogContent).text = getString(R.string.stock_lock_remind_message, orderNo)
            val dialog = AlertDialog.Builder(this)
                .setView(dialogView)
                .setCancelable(false)
                .create()
            dialog.show()
            dialogView.findViewById<TextView>(R.id.define_text).clickWithTrigger {
                if (submitMode == 1) {
                    dialog.dismiss()
                } else {
                    dialog.dismiss()
                    finish()
                }
            }

        } else if (submitMode == 1) {
            submitOrder()
        }
    }

    /**
     * Shown only when scanCode is set. The add-goods screen receives the scanned code as
     * article_number, with add_goods set to add_goods_from_purchase.
     */
    @SuppressLint("InflateParams", "")
    private fun showAddGoodsDialog() {
        val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_scan_add_goods, null)
        val dialog = AlertDialog.Builder(this)
            .setView(dialogView)
            .setCancelable(false)
            .create()
        dialog.show()

        dialogView.findViewById<TextView>(R.id.message_text).text = "$scanCode】的商品，是否立即新增此商品"

        dialogView.findViewById<TextView>(R.id.cancel_text).clickWithTrigger {
            dialog.dismiss()
        }
        dialogView.findViewById<TextView>(R.id.define_tv).clickWithTrigger {
            dialog.dismiss()
            AnkoInternals.internalStartActivity(this, AddGoodsActivity::class.java, arrayOf(
                "add_goods" to "add_goods_from_purchase",
                "article_number" to scanCode
            ))
        }
    }

    /**
     * Works on a draft price: tempModifyPrice starts from modifyPrice, or from costPrice when none
     * is set, and only the confirm button copies it back to modifyPrice. Closing the dialog any
     * other way drops a price edit.
     */
    @SuppressLint("InflateParams", "")
    private fun showPurchaseDialog(goodsDetailData: CommonGoodsDetail?) {
        goodsDetailData?.let {
            it.tempModifyPrice = it.modifyPrice ?: it.costPrice
        }
        val dialog = Dialog(this, R.style.BottomDialog)
        val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_purchase_layout, null, false)
        dialog.setContentView(dialogView)

        val dialogWindow = dialog.window
        dialogWindow?.run {
            decorView.setPadding(0, 0, 0, 0)
            // Bottom sheet at two thirds of the screen height, using integer division; a 1920 px
            // screen gives 1920 * 2 / 3 = 1280 px.
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, DensityUtil.getScreenHeight(this@PurchaseActivity) * 2 / 3)
            setGravity(Gravity.BOTTOM)
            setWindowAnimations(R.style.BottomDialogAnimStyle)
        }
        dialog.show()
        dialogView.findViewById<TextView>(R.id.tv_goods_name).text = goodsDetailData?.goodsName
        dialogView.findViewById<TextView>(R.id.tv_sku).text = ""
        val purchaseTotal = dialogView.findViewById<TextView>(R.id.price_text)
        purchaseTotal.text = "￥${String.format("", goodsDetailData?.tempModifyPrice ?: 0.0)}"
        dialogView.findViewById<TextView>(R.id.tv_goods_no).text = "${getString(R.string.goods_num)}${goodsDetailData?.articleNumber}"
        val imModifyCost = dialogView.findViewById<ImageButton>(R.id.edit_image_btn)
        // The price editor updates tempModifyPrice and refreshes purchaseTotal inside this dialog.
        imModifyCost.clickWithTrigger {
            showCostPriceDialog(goodsDetailData, purchaseTotal)
        }
        val url = goodsDetailData?.imageUrl
        // A missing or empty URL shows the placeholder; otherwise the same placeholder is used
        // while loading and on error.
        if (url.isNullOrEmpty()) {
            dialogView.findViewById<ImageView>(R.id.goods_pop_image).setImageResource(R.mipmap.no_picture)
        } else {
            ImageLoader.loadImage(
                dialogView.findViewById(R.id.goods_pop_image),
                "https://backend.example//img${formatImageUrl(url)}",
                R.mipmap.no_picture,
                R.mipmap.no_picture
            )
        }

        val skuData = goodsDetailData?.orderViewGoodsSkuVO
        // Without goods or SKU data the property headers, SKU list and buttons stay unbound, so
        // the dialog opens but cannot add anything.
        if (goodsDetailData != null && skuData != null) {
            // Property names come only from the first SKU's propIds JSON. A list of size 1, 2 or 3
            // labels that many of tv_sku2 to tv_sku4 and hides the rest; any other size, or no
            // propIds, leaves the inflated layout as it is.
            val propIds = skuData.getOrNull(0)?.propIds
            var propIdList: List<PropidsItem?>? = null
            if (propIds != null) {
                propIdList = Gson().fromJson(propIds, PropidsListType().type)
            }
            when (propIdList?.size) {
                1 -> {
                    dialogView.findViewById<TextView>(R.id.tv_sku3).visibility = View.GONE
                    dialogView.findViewById<TextView>(R.id.tv_sku4).visibility = View.GONE
                    dialogView.findViewById<TextView>(R.id.tv_sku2).text = propIdList?.get(0)?.propName
                }
                2 -> {
                    dialogView.findViewById<TextView>(R.id.tv_sku4).visibility = View.GONE
                    dialogView.findViewById<TextView>(R.id.tv_sku2).text = propIdList?.get(0)?.propName
                    dialogView.findViewById<TextView>(R.id.tv_sku3).text = propIdList?.get(1)?.propName
                }
                3 -> {
                    dialogView.findViewById<TextView>(R.id.tv_sku2).text = propIdList?.get(0)?.propName
                    dialogView.findViewById<TextView>(R.id.tv_sku3).text = propIdList?.get(1)?.propName
                    dialogView.findViewById<TextView>(R.id.tv_sku4).text = propIdList?.get(2)?.propName
                }
            }
            dialogView.findViewById<TextView>(R.id.tv_color).text = ""
            // The initial label is the sum of the existing selectedNum values; the adapter's
            // purchaseNum callback rewrites the same label as counts change.
            var purchaseNum = 0
            skuData.forEach {
                purchaseNum += it?.selectedNum ?: 0
            }
            dialogView.findViewById<TextView>(R.id.tv_purchase_total).text =
                dialogView.context.getString(R.string.purchase_num, purchaseNum)

            dialogView.findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(this)
            val skuNumAdapter = SkuNumAdapter(this, skuData, purchaseNum = {
                dialogView.findViewById<TextView>(R.id.tv_purchase_total).text =
                    dialogView.context.getString(R.string.purchase_num, it)
            })
            dialogView.findViewById<RecyclerView>(R.id.recycler_view).adapter = skuNumAdapter
            val btnAdd = dialogView.findViewById<AppCompatButton>(R.id.pop_define_btn)
            btnAdd.clickWithTrigger {
                // The adapter's isAllZero check refuses to add goods when every SKU count is zero.
                if (skuNumAdapter.isAllZero()) {
                    toast("")
                    return@clickWithTrigger
                }
                // Runs before the price commit and before updateTotals at the end of this handler,
                // which reads selectedNum from the SKUs.
                skuNumAdapter.applySelectedNums()
                goodsDetailData.modifyPrice = goodsDetailData.tempModifyPrice
                // New goods are appended and the list is rebound. Goods found by findSelectedGoods
                // are already in the list and only need the row refresh below. The has_selected
                // text set here is overwritten by updateTotals at the end of this handler.
                if (selectedGoods?.contains(goodsDetailData) == false) {
                    selectedGoods?.add(goodsDetailData)
                    tv_prices.text = getString(R.string.has_selected, selectedGoods?.size ?: 0)
                    selectedGoods?.let { mPurchaseListAdapter.replaceData(it) }
                }
                dialog.dismiss()
                // indexOf finds the goods whenever selectedGoods is not null, because it was added
                // above or already present; a null list falls back to row 0.
                mPurchaseListAdapter.notifyItemChanged(selectedGoods?.indexOf(goodsDetailData) ?: 0)
                updateTotals()
            }
            val increaseAll = dialogView.findViewById<ImageButton>(R.id.batch_add_ib)
            // The batch buttons delegate to the adapter, which changes the count of every SKU row
            // together.
            increaseAll.click {
                skuNumAdapter.increaseAll()
            }
            val decreaseAll = dialogView.findViewById<ImageButton>(R.id.batch_sub_ib)
            decreaseAll.click {
                skuNumAdapter.decreaseAll()
            }
        }
    }

    @SuppressLint("InflateParams", "")
    private fun showCostPriceDialog(goodsDetailData: CommonGoodsDetail?, purchaseTotal: TextView) {
        val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_modify_cost_price, null)
        dialogView.findViewById<EditTextField>(R.id.modify_edit).setText(
            String.format("", goodsDetailData?.tempModifyPrice ?: 0.00)
        )
        dialogView.findViewById<EditTextField>(R.id.modify_edit).setButtonPadding(5f)
        dialogView.findViewById<EditTextField>(R.id.modify_edit).setupMoneyInput()
        AlertDialog.Builder(this)
            .setView(dialogView)
            .setPositiveButton(getString(R.string.define)) { dialog, _ ->
                val costPrice = dialogView.findViewById<EditTextField>(R.id.modify_edit).text.toString().trim()
                if (costPrice.isEmpty()) {
                    toast("采购价不能为空")
                    return@setPositiveButton
                }
                goodsDetailData?.tempModifyPrice = costPrice.toDouble()
                purchaseTotal.text = "￥${String.format("", goodsDetailData?.tempModifyPrice ?: 0.0)}"
                dialog.dismiss()
            }
            .setNegativeButton(getString(R.string.cancel)) { dialog, _ ->
                dialog.dismiss()
            }
            .create().show()
    }

    /**
     * The adapter marks the current selectedAccount. A tap indexes the payAccounts field, which is
     * the same list the settlement tap passes in, so positions line up with payInfoList.
     */
    @SuppressLint("InflateParams")
    private fun showAccountDialog(payInfoList: List<NewPayInfo>) {
        val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_purchase_settlement_account, null)
        dialogView.findViewById<RecyclerView>(R.id.account_recycler_view).layoutManager = LinearLayoutManager(this)
        val dialog = AlertDialog.Builder(this)
            .setView(dialogView)
            .create()
        dialog.show()

        val dialogAccountAdapter = DialogAccountAdapter(this, payInfoList, selectedAccount, itemClick = {
            selectedAccount = payAccounts?.get(it)
            tv_selected_account.text = selectedAccount?.accountName
            dialog.dismiss()
        })
        dialogView.findViewById<RecyclerView>(R.id.account_recycler_view).adapter = dialogAccountAdapter

    }

    /**
     * Checks goods, then supplier, then account, and stops with a toast at the first one missing.
     * It then builds one PurchaseParams per SKU with a non-zero selectedNum, carrying both
     * costPrice and the edited modifyPrice, and sends the detail list as a JSON string.
     */
    private fun submitOrder() {
        if (selectedGoods.isNullOrEmpty()) {
            toast("")
            return
        }
        if (selectedSupplier == null) {
            toast("供应商不能为空")
            return
        }
        if (selectedAccount == null) {
            toast("结算账户不能为空")
            return
        }
        val param = mutableMapOf<String, Any?>()
        param["channel"] = 20
        param["transTypeId"] = ""
        param["accountId"] = selectedAccount?.id
        param["accountName"] = selectedAccount?.accountName
        param["supplierId"] = selectedSupplier?.id
        param["supplierName"] = selectedSupplier?.shortName
        param["remarks"] = et_remark.text.toString().trim()

        val orderDetailList = ArrayList<PurchaseParams>()
        var sumTransactionMoney = 0.0
        var sumSkuQuantity = 0
        selectedGoods?.forEach { good ->
            good?.orderViewGoodsSkuVO?.forEach { sku ->
                if (sku?.selectedNum != null && sku.selectedNum != 0) {
                    sumSkuQuantity += sku.selectedNum
                    // Money accumulates modifyPrice times count per SKU through MoneyUtil; for
                    // example 12.5 × 4 = 50.0 plus 8.0 × 1 = 8.0 gives 58.0.
                    sumTransactionMoney = MoneyUtil.add(sumTransactionMoney, MoneyUtil.multiply(good.modifyPrice ?: 0.0, sku.selectedNum, 2))
                    orderDetailList.add(
                        PurchaseParams(
                            good.goodsCode,
                            sku.goodsSkuCode,
                            sku.selectedNum,
                            good.costPrice,
                            good.modifyPrice
                        )
                    )
                }
            }
        }
        // orderSpuQty counts every selected goods, including goods whose SKUs all have zero and so
        // produce no detail rows; orderSkuQty is the summed unit count.
        param["orderSpuQty"] = selectedGoods?.size ?: 0
        param["orderSkuQty"] = sumSkuQuantity
        param["orderTransactionMoney"] = sumTransactionMoney
        param["orderDetailModel"] = Gson().toJson(orderDetailList)
        presenter?.submitPurchaseResult(params = param)

    }

    override fun showSaveError(remainKeyBoard: String?) {
        if (remainKeyBoard != null) {
            toast(remainKeyBoard)
        }
    }

    override fun showBarcodeError(remainKeyBoard: String?) {
        if (remainKeyBoard != null) {
            toast(remainKeyBoard)
        }
    }

    /**
     * Non-OK results are ignored. Request 10 replaces the whole list, and a result without
     * select_goods sets selectedGoods to null without touching the adapter. Request 66 searches
     * with the scanned text as keywords.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            requestCode == 9 && resultCode == Activity.RESULT_OK -> {
                selectedSupplier = data?.getParcelableExtra("supplier")
                tv_selected_supplier.text = selectedSupplier?.shortName
            }
            requestCode == 10 && resultCode == Activity.RESULT_OK -> {
                selectedGoods = data?.getParcelableArrayListExtra("select_goods")
                selectedGoods?.let {
                    mPurchaseListAdapter.replaceData(it)
                    updateTotals()
                }
            }
            requestCode == 66 && resultCode == Activity.RESULT_OK -> {
                scanCode = data?.getStringExtra("scan_code")
                scanCode?.let { searchGoods("", it) }
            }
        }
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back with an empty list finishes and still passes the key on. With goods it asks first
        // and consumes the key, so default back handling does not also close the screen.
        return if (keyCode == KeyEvent.KEYCODE_BACK) if (selectedGoods.isNullOrEmpty()) {
            finish()
            super.onKeyDown(keyCode, event)
        } else {
            confirmExit()
            true
        }
        else super.onKeyDown(keyCode, event)
    }

    /**
     * Confirming finishes without saving the selected goods; cancel keeps the screen as it is.
     */
    private fun confirmExit() {
        AlertDialog.Builder(this)
            .setTitle(R.string.tips)
            .setMessage("有采购商品未入库，是否确认退出？")
            .setPositiveButton(getString(R.string.define)) { dialog, _ ->
                dialog.dismiss()
                finish()
            }
            .setNegativeButton(getString(R.string.cancel)) { dialog, _ ->
                dialog.dismiss()
            }
            .create().show()
    }

    /**
     * Only goods_code is read from the new intent and the current list is kept; getIntent() still
     * returns the launching intent because setIntent is not called here.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val newGoodsCode = intent?.getStringExtra("goods_code")
        if (newGoodsCode != null) {
            searchGoods(newGoodsCode)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards the result so EasyPermissions can call onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        // Opens the scanner with request code 66, the same code the scan tap uses, so
        // onActivityResult handles both paths.
        AnkoInternals.internalStartActivityForResult(this, ScanningActivity::class.java, 66, arrayOf())
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        // Sends the user to the app settings screen with a rationale about the refused camera
        // permission.
        val dialog = AppSettingsDialog.Builder(this)
            .setTitle(getString( R.string.tips))
            .setPositiveButton(getString(R.string.define))
            .setNegativeButton(getString(R.string.cancel))
            .setRationale(getString(R.string.scanning_camera_permission_refused))
            .build()
        dialog.show()
    }

    /**
     * Subclassing TypeToken keeps the generic List<PropidsItem> type at runtime, so Gson can build
     * typed items from propIds.
     */
    private class PropidsListType : TypeToken<List<PropidsItem>>()
}
