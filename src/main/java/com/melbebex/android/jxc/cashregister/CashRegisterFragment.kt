/*
 * Runs a point-of-sale cart screen. Goods enter the cart by picking, by camera scan or by a code
 * pushed over RxBus, and each SKU's quantity and price are edited in a bottom dialog. The cart is
 * then held as a pending order or passed to a payment screen. The select, scan, seller and settle
 * buttons only record pendingAction and start a validation request, and checkStockLock opens the
 * target screen once that check passes. selectedGoods is the single cart list shared with
 * CashRegisterAdapter, so each change to it is followed by a list refresh and updateTotals.
 * Results from the other screens return through onActivityResult by request code, and
 * buildCashModel turns the cart into the request body for holding or paying.
 */
package com.melbebex.android.jxc.cashregister

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import base.BaseFragment

import com.melbebex.jxc.library.rxbus.RxBus

import com.flyco.tablayout.listener.OnTabSelectListener
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.User
import com.melbebex.android.jxc.bean.cash.BuyerInfo
import com.melbebex.android.jxc.bean.cash.CashModel
import com.melbebex.android.jxc.bean.cash.ProductModelRequestItem
import com.melbebex.android.jxc.bean.cash.SalesmanInfoItem
import com.melbebex.android.jxc.bean.goods.CommonGoodsDetail
import com.melbebex.android.jxc.bean.goods.CommonGoodsSku
import com.melbebex.android.jxc.bean.home.params.PropidsItem
import com.melbebex.android.jxc.bean.sales.SalesOrderListInfo
import com.melbebex.android.jxc.bean.stock.StoreUserInfo
import com.melbebex.android.jxc.bean.vip.VipListItem
import com.melbebex.android.jxc.cashregister.adapter.CashRegisterAdapter
import com.melbebex.android.jxc.cashregister.adapter.DialogCashRegisterGridAdapter
import com.melbebex.android.jxc.cashregister.adapter.SinglePropSkuAdapter
import com.melbebex.android.jxc.cashregister.ui.CashRegisterSelectGoodsActivity
import com.melbebex.android.jxc.cashregister.ui.PayBillActivity
import com.melbebex.android.jxc.cashregister.ui.PendingOrderActivity
import com.melbebex.android.jxc.common.click
import com.melbebex.android.jxc.common.clickCheckServiceExpiresAndPermission
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.android.jxc.common.formatImagePath
import com.melbebex.android.jxc.common.findCurrentUser
import com.melbebex.android.jxc.common.requestCameraPermission
import com.melbebex.android.jxc.common.limitDecimalInput
import com.melbebex.android.jxc.common.showNoPermissionTips
import com.melbebex.android.jxc.home.ui.AddGoodsActivity
import com.melbebex.android.jxc.main.ScanningActivity
import com.melbebex.android.jxc.stock.sale.ui.SelectSellersActivity
import com.melbebex.android.jxc.vip.ui.VipManageListActivity
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

import app.glide.ImageLoader

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.dialog_cash_register_layout.view.*
import kotlinx.android.synthetic.main.dialog_modify_price_cr.view.*
import kotlinx.android.synthetic.main.dialog_scan_add_goods.view.*
import kotlinx.android.synthetic.main.dialog_stock_lock_remind.view.*
import kotlinx.android.synthetic.main.fragment_cash_register.*
import kotlinx.android.synthetic.main.fragment_cash_register.view.*

import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

import permission.PermissionDialog
import permission.PermissionUtils

import io.reactivex.android.schedulers.AndroidSchedulers

import util.DensityUtil
import util.MoneyUtil

class CashRegisterFragment : BaseFragment<CashRegisterPresenter>(), CashRegisterView,
    PermissionUtils.PermissionCallbacks {

    /**
     * Created in subscribeRxBus during initData and disposed in onDestroy.
     */
    private lateinit var mDisposable: Disposable

    internal lateinit var mAdapter: CashRegisterAdapter

    /**
     * Chosen member. Null means no member, which buildCashModel sends as memberId "0".
     */
    private var vip: VipListItem? = null
    /**
     * Last scanned or pushed code. showAddGoodsDialog displays it, and showSalesEditDialog uses it
     * to preselect the group holding the matching SKU.
     */
    private var scanCode: String? = null
    private var user: User? = null
    /**
     * Sellers attached to the sale. showStoreUsers sets it to the logged-in user, and
     * SelectSellersActivity can replace it. openPayBillPage refuses to continue while it is empty.
     */
    private var salesmen: ArrayList<StoreUserInfo?>? = ArrayList()

    /**
     * The cart. This same list object is handed to CashRegisterAdapter, so in-place changes (add,
     * removeAt, clear) appear after notifyDataSetChanged. onActivityResult swaps in a new list
     * object and must pass it on with updateData.
     */
    internal var selectedGoods: ArrayList<CommonGoodsDetail?>? = ArrayList()

    /**
     * Query for the pending-order badge. Only result.total is displayed and records only has to be
     * non-empty, so a single-record page is enough.
     */
    private var pageNum = 1
    private val pageSize: Int = 1
    private var status: Int = 2

    // What to open once the stock lock check passes: 1 select goods, 2 scan, 3 sellers, 4 pay bill
    private var pendingAction: Int = -1

    override fun getLayoutId() = R.layout.fragment_cash_register

    override fun getLoadSirView(): View? = null

    override fun createPresenter() = CashRegisterPresenter(this)

    override fun onRetry() {
    }

    /**
     * Off-shelf goods (isShelf 0) are refused with a dialog, and goods without an article number
     * lead to the add-goods prompt. Otherwise, if the cart already holds the same goodsId, the
     * cart's own instance is edited so changes land directly in the cart. A new item first gets
     * every SKU's transaction price set to its retail price. scroll = true lets the dialog open on
     * the scanned SKU's group.
     */
    override fun getGoodsDetailSuccess(data: CommonGoodsDetail?) {
        if (data?.isShelf == 0) {
            activity?.alert {
                message = "该商品已下架"
                positiveButton(R.string.define) { }
            }?.show()
        } else if (data?.articleNumber.isNullOrEmpty()) {
            showAddGoodsDialog()
        } else {
            var goods: CommonGoodsDetail? = findExistingGoods(data)
            if (goods == null) {
                data?.let { detail ->
                    detail.orderViewGoodsSkuVO?.let { list ->
                        list.forEach {
                            it?.goodsTransactionPrice = detail.retailPrice
                        }
                    }
                }
                showSalesEditDialog(data, scroll = true)
            } else {
                showSalesEditDialog(goods, scroll = true)
            }
        }
    }

    override fun showGoodsDetailError(msg: String?) {
        msg?.let { str ->
            activity?.let { activity ->
                Toast.makeText(activity, str, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Keeps only the store user whose id equals the logged-in user's userId, so the default seller
     * list is just the current user. If nobody matches, the list becomes empty and the seller
     * label blank.
     */
    override fun showStoreUsers(result: List<StoreUserInfo?>?) {
        val loginUser = findCurrentUser()
        result?.filter {
            it?.id == loginUser?.userInfo?.userId
        }?.let { value ->
            salesmen = value as ArrayList<StoreUserInfo?>
            updateSalesmanText()
        }
    }

    override fun showStoreUsersError(msg: String?) {
        Log.d("TAG", msg!!)
    }

    /**
     * Hides the badge when there are no pending records; otherwise it shows result.total.
     */
    override fun showSalesOrder(result: SalesOrderListInfo?) {
        if (result == null || result.records.isNullOrEmpty()) {
            rootView.title_tool_bar.orders_count_text.visibility = View.GONE
        } else {
            rootView.title_tool_bar.orders_count_text.visibility = View.VISIBLE
            rootView.title_tool_bar.orders_count_text.text = result.total.toString()
        }
    }

    override fun showSalesOrderError(msg: String?) {
    }

    fun initView() {
        rootView.apply {
            // With versionType 0 the member row loses its drawable and is disabled, so no member
            // can be picked there.
            if (user?.versionType == 0) {
                vip_name_text.setCompoundDrawablesRelative(null, null, null, null)
                vip_layout.isEnabled = false
            } else {
                vip_layout.visibility = View.VISIBLE
            }
            vip_layout.clickWithTrigger {
                // The chosen member comes back in onActivityResult under request code 24.
                activity?.startActivityForResult<VipManageListActivity>(24, "from" to "select")
            }
            clean_vip_ib.click {
                // Clearing only resets vip, its label and this button; the cart itself is
                // untouched.
                vip = null
                vip_name_text.text = ""
                clean_vip_ib.visibility = View.GONE
            }
        }
        updateTotals()

        // A checked fold box collapses the extra info section, and unchecking shows it again.
        rootView.fold_check_box.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                more_info_layout.visibility = View.GONE
            } else {
                more_info_layout.visibility = View.VISIBLE
            }
        }

        // Like the scan, seller and settle buttons, this only records pendingAction 1 and starts
        // the stock check. CashRegisterSelectGoodsActivity is opened later from checkStockLock.
        rootView.select_goods_layout.clickCheckServiceExpiresAndPermission(
            block = {
                pendingAction = 1
                checkStock()
            },
            permission = {
                activity!!.showNoPermissionTips()
            },
            permissionString = ""
        )

        rootView.goods_recycler_view.layoutManager = LinearLayoutManager(activity)
        // EDIT opens the sales dialog for that item, and DELETE asks before removing it by
        // position. The adapter is built over selectedGoods itself rather than a copy, which is
        // why in-place cart changes show up in the list.
        mAdapter =
            CashRegisterAdapter(activity!!, { type: CashRegisterAdapter.SettlementClickType, position: Int, item: CommonGoodsDetail? ->
                when (type) {
                    CashRegisterAdapter.SettlementClickType.EDIT -> {
                        showSalesEditDialog(item)
                    }
                    CashRegisterAdapter.SettlementClickType.DELETE -> {
                        showDeleteDialog(position)
                    }
                    else -> {
                    }
                }
            }, selectedGoods as ArrayList<CommonGoodsDetail>)

        rootView.goods_recycler_view.adapter = mAdapter

        rootView.clear_text.clickWithTrigger {
            clearData()
        }
        rootView.wait_order_text.clickWithTrigger {
            holdOrder()
        }
        rootView.go_settlement_text.clickWithTrigger {
            // Settlement also goes through the stock check. The button is enabled only while the
            // cart list is non-empty (see updateTotals).
            pendingAction = 4
            checkStock()
        }
        rootView.salesperson_layout.clickCheckServiceExpiresAndPermission(
            block = {
                pendingAction = 3
                checkStock()
            },
            permission = {
                activity!!.showNoPermissionTips()
            },
            permissionString = "",
            triggerDelay = 800
        )
        // Scanning goes through the stock check. The camera permission is checked only afterwards,
        // in checkStockLock.
        rootView.scan_layout.clickCheckServiceExpiresAndPermission(
            block = {
                pendingAction = 2
                checkStock()
            },
            permission = {
                activity!!.showNoPermissionTips()
            },
            permissionString = ""
        )
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // PermissionUtils turns the result into a call to onPermissionsGranted or
        // onPermissionsDenied on this fragment.
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        // Uses the same scanner launch and request code 88 as the direct path in checkStockLock;
        // this path runs when the permission first had to be asked for.
        activity!!.startActivityForResult<ScanningActivity>(88)
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        PermissionDialog.PermissionDialogBuilder(this)
            .setTitle(getString(R.string.tips))
            .setPositiveButton(getString(R.string.define))
            .setNegativeButton(getString(R.string.cancel))
            .setRationale(getString(R.string.scanning_camera_permission_refused))
            .build()
            .show()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Each time the fragment becomes visible, the stock check runs again. pendingAction is
        // usually -1 by then, so a passing result opens nothing and only a locked result shows the
        // reminder.
        if (!hidden) {
            checkStock()
        }
    }

    fun initTitle() {
        // Opens the pending-order list with request code 18 and tells it whether the cart is
        // currently empty. The picked order's goods come back in onActivityResult.
        rootView.title_tool_bar.orders_ib
            .clickCheckServiceExpiresAndPermission(
                block = {
                    activity?.startActivityForResult<PendingOrderActivity>(
                        18,
                        "boolean" to selectedGoods.isNullOrEmpty()
                    )
                },
                permission = {
                    activity!!.showNoPermissionTips()
                },
                permissionString = ""
            )
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Order matters. user must be set before initView reads versionType, and initView creates
        // mAdapter, which later callbacks and resetCashRegister use.
        user = findCurrentUser()
        initTitle()
        initView()
        subscribeRxBus()

        loadStoreUsers()
        loadPendingOrders()
    }

    fun subscribeRxBus() {
        // Events arrive as strings. "reset_cash_register" empties the cart and refreshes the
        // badge. A "goods_code" event uses its second "|"-separated part (for "goods_code|123"
        // that is "123") as a goods code. Events are observed on the main thread because both
        // paths touch views.
        mDisposable = RxBus.get().toObservable(String::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (it == "reset_cash_register") {
                    resetCashRegister()
                    loadPendingOrders()
                } else if (it.startsWith("goods_code")) {
                    scanCode = it.split("|")[1]
                    searchGoods("", it.split("|")[1])
                }
            }
    }

    fun loadStoreUsers() {
        val queryMap = LinkedHashMap<String, Any?>()
        queryMap[""] = findCurrentUser()?.storeId
        queryMap["status"] = 0
        presenter?.loadStoreUsers(queryMap)
    }

    fun loadPendingOrders() {
        val queryMap = LinkedHashMap<String, Any>()
        queryMap["pageNum"] = pageNum
        queryMap["pageSize"] = pageSize
        queryMap["status"] = status
        presenter?.loadSalesOrder(queryMap)
    }

    /**
     * The request carries no parameters. Whatever pendingAction was set just before this call
     * decides what checkStockLock opens.
     */
    private fun checkStock() {
        val queryMap = LinkedHashMap<String, Any>()
        presenter?.validateOrder(queryMap)
    }

    private fun clearData() {
        // An empty cart only gets a toast; a non-empty cart is reset only after confirmation.
        if (selectedGoods.isNullOrEmpty()) {
            activity?.let {
                Toast.makeText(it, "没有可清空数据", Toast.LENGTH_SHORT).show()
            }
            return
        }
        activity?.let {
            it.alert {
                message = "确定清空收银台吗？"
                positiveButton(R.string.define) {
                    resetCashRegister()
                }
                negativeButton(R.string.cancel) { }
            }.show()
        }
    }

    private fun holdOrder() {
        if (selectedGoods.isNullOrEmpty()) {
            activity?.let {
                Toast.makeText(it, "没有可挂单数据", Toast.LENGTH_SHORT).show()
            }
            return
        }

        // Adds up SKU quantities and quantity × transaction price through MoneyUtil at 2 decimals.
        // For example, 2 at 12.5 plus 1 at 3 gives orderSkuQty 3 and orderTransactionMoney 28.0.
        var orderSkuQty = 0
        var orderTransactionMoney = 0.0
        selectedGoods?.forEach { detail ->
            detail?.orderViewGoodsSkuVO?.let { list ->
                list.forEach { sku ->
                    orderSkuQty += sku?.selectedNum ?: 0
                    var doubleTotal = MoneyUtil.multiply((sku?.selectedNum ?: 0).toDouble(), sku?.goodsTransactionPrice ?: 0.0, 2)
                    orderTransactionMoney = MoneyUtil.add(doubleTotal, orderTransactionMoney)
                }
            }
        }

        val jsonOrder = JsonObject()
        jsonOrder.apply {
            addProperty("transFlag", "")
            addProperty("transTypeId", "")
            addProperty("remark", remark_edit.text.toString())
            addProperty("channel", 20)
            addProperty("memberId", vip?.memberId ?: "0")
            addProperty("nickName", vip?.nickName ?: "")
            addProperty("orderSpuQty", selectedGoods?.size ?: 0)
            addProperty("orderSkuQty", orderSkuQty)
            addProperty("orderEraseMoney", 0)
            addProperty("orderRetailMoney", 0)
            addProperty("orderDetailTransactionMoney", 0)
            addProperty("orderTransactionMoney", orderTransactionMoney)
            addProperty("orderDiscountMoney", 0)
            addProperty("orderDiscount", 10)
            addProperty("orderPreferentialType", 0)
        }

        val jsonArraySalesman = JsonArray()
        salesmen?.forEach { user ->
            val jsonSalesman = JsonObject()
            jsonSalesman.apply {
                addProperty("salesmanName", user?.userName)
                addProperty("salesmanId", user?.id)
            }
            jsonArraySalesman.add(jsonSalesman)
        }

        jsonOrder.add("salesmen", jsonArraySalesman)

        val jsonArrayOrderDetail = JsonArray()
        // Only SKUs with a positive selectedNum become detail rows.
        selectedGoods?.forEach { detail ->
            detail?.orderViewGoodsSkuVO?.let { list ->
                list.forEach { sku ->
                    if (sku?.selectedNum ?: 0 > 0) {
                        val jsonDetail = JsonObject()
                        jsonDetail.apply {
                            addProperty("goodsSkuCode", sku?.goodsSkuCode)
                            addProperty("goodsSpuCode", detail.goodsCode)
                            addProperty("goodsRetailPrice", detail.retailPrice)
                            addProperty("goodsCostPrice", detail.costPrice)
                            addProperty("goodsTransactionPrice", sku?.goodsTransactionPrice)
                            addProperty("transQty", sku?.selectedNum)
                            addProperty("goodsDiscount", sku?.goodsDiscount ?: 10.0)
                            // The preferential type comes from the goods when set, else from the
                            // SKU, else 0. Type 2 records a discount money of 0. Other types
                            // record retail minus transaction price, for example 20 − 15 = 5.
                            val p =
                                (if (detail.goodsPreferentialType == null) sku?.goodsPreferentialType
                                    ?: 0 else detail.goodsPreferentialType) == 2
                            val discountMoney =
                                if (p) 0.0 else MoneyUtil.subtract((detail.retailPrice ?: 0.0), sku?.goodsTransactionPrice ?: 0.0)
                            addProperty("goodsDiscountMoney", discountMoney)
                            addProperty(
                                "goodsPreferentialType",
                                if (detail.goodsPreferentialType == null) sku?.goodsPreferentialType ?: 0 else detail.goodsPreferentialType
                            )
                        }
                        jsonArrayOrderDetail.add(jsonDetail)
                    }
                }
            }
        }

        jsonOrder.add("orderDetailModel", jsonArrayOrderDetail)
        // The request passed to the presenter is the CashModel built from the cart.
        presenter?.holdOrder(buildCashModel())
    }

    /**
     * After a successful hold, the cart is emptied and the badge is reloaded so the new held order
     * is counted.
     */
    override fun onOrderHeld(msg: String?) {
        activity?.let {
            Toast.makeText(it, "挂单成功", Toast.LENGTH_SHORT).show()
        }
        resetCashRegister()
        loadPendingOrders()
    }

    override fun showHoldOrderError(msg: String?) {
        msg?.let { str ->
            activity?.let { Toast.makeText(it, str, Toast.LENGTH_SHORT).show() }
        }
    }

    /**
     * Clears the cart in place, so the adapter's shared list empties too, and resets member and
     * remark. Sellers are kept for the next sale.
     */
    internal fun resetCashRegister() {
        selectedGoods?.clear()
        vip = null
        rootView.apply {
            remark_edit.setText("")
            vip_name_text.text = ""
            clean_vip_ib.visibility = View.GONE
        }
        mAdapter.notifyDataSetChanged()
        updateTotals()
    }

    override fun showValidateError(msg: String?) {
        Log.d("TAG", msg!!)
    }

    @SuppressLint("InflateParams")
    override fun checkStockLock(isValidate: Boolean?, message: String?) {
        if (isValidate == false) {
            pendingAction = -1
            val inflate: View =
                LayoutInflater.from(activity).inflate(R.layout.dialog_stock_lock_remind, null)
            inflate.stock_lock_message_text.text = getString(R.string.stock_lock_remind_message, message)
            val dialog = AlertDialog.Builder(activity!!)
                .setView(inflate)
                .setCancelable(false)
                .create()
            dialog.show()

            inflate.define_text.clickWithTrigger {
                dialog.dismiss()
            }
        } else {
            when (pendingAction) {
                1 -> {
                    activity?.startActivityForResult<CashRegisterSelectGoodsActivity>(
                        17,
                        "cash_register_select_goods" to selectedGoods
                    )
                }
                2 -> {
                    // Without the camera permission, requestCameraPermission asks for it, and the
                    // scanner opens from onPermissionsGranted instead.
                    if (PermissionUtils.hasPermissions(context!!, Manifest.permission.CAMERA)
                    ) {
                        activity!!.startActivityForResult<ScanningActivity>(88)
                    } else {
                        requestCameraPermission(activity!!)
                    }
                }
                3 -> {
                    // The seller picker receives the current sellers and returns its choice under
                    // request code 16.
                    activity?.startActivityForResult<SelectSellersActivity>(
                        16,
                        "filter_select_one_seller" to 2,
                        "select_seller" to salesmen
                    )
                }
                4 -> {
                    openPayBillPage()
                }
            }
            pendingAction = -1
        }
    }

    /**
     * Needs at least one cart item and at least one seller. The payment screen receives the cart
     * as a CashModel.
     */
    fun openPayBillPage() {
        if (selectedGoods.isNullOrEmpty()) {
            activity?.let {
                Toast.makeText(it, "没有销售商品", Toast.LENGTH_SHORT).show()
            }
            return
        } else if (salesmen.isNullOrEmpty()) {
            activity?.let {
                Toast.makeText(it, "", Toast.LENGTH_SHORT).show()
            }
            return
        } else {
            activity?.startActivity<PayBillActivity>("model" to buildCashModel())
        }
    }

    /** The cart as the pay-bill screen takes it: the selected SKUs, sellers, member and remark. */
    private fun buildCashModel(): CashModel {
        // Only SKUs with a quantity above 0 are sent.
        val items = ArrayList<ProductModelRequestItem>()
        var num = 0
        var retailMoney = 0.0
        var itemRealMoney = 0.0
        selectedGoods?.forEach { detail ->
            detail?.orderViewGoodsSkuVO?.forEach { sku ->
                val qty = sku?.selectedNum ?: 0
                if (qty > 0) {
                    // The unit price falls back from the SKU transaction price to the goods retail
                    // price, then to 0. For example, 3 units with retail 10 and transaction 8.5
                    // add 3 to num, 30.0 to retailMoney and 25.5 to itemRealMoney.
                    val price = sku?.goodsTransactionPrice ?: detail.retailPrice ?: 0.0
                    // The preferential type is taken from the goods first, then the SKU. The
                    // discount is sent as text, "10.0" when the SKU has none.
                    items.add(ProductModelRequestItem(detail.goodsPreferentialType ?: sku?.goodsPreferentialType ?: 0, detail.goodsId,
                        qty, (sku?.goodsDiscount ?: 10.0).toString(), detail.retailPrice, sku?.goodsSkuCode, price))
                    num += qty
                    retailMoney = MoneyUtil.add(retailMoney, MoneyUtil.multiply(qty.toDouble(), detail.retailPrice ?: 0.0, 2))
                    itemRealMoney = MoneyUtil.add(itemRealMoney, MoneyUtil.multiply(qty.toDouble(), price, 2))
                }
            }
        }
        // Seller ids go through toLongOrNull, so an id that is not numeric is sent as null. A
        // missing member is sent as memberId "0".
        return CashModel(eraseMoney = 0.0, num = num, channel = "2", productModelRequest = items,
            salesmanInfo = salesmen?.map { SalesmanInfoItem(it?.userName, it?.id?.toLongOrNull()) },
            remark = rootView.remark_edit.text.toString(), retailMoney = retailMoney, itemRealMoney = itemRealMoney,
            buyerInfo = BuyerInfo(vip?.nickName, vip?.memberId ?: "0"), preferentialType = 0)
    }

    /**
     * Recomputes count and amount over all SKUs from selectedNum × goodsTransactionPrice, so a
     * price confirmed in showModifyPrice shows up at once. The settle button follows whether the
     * cart list is empty, not whether any quantity is above zero.
     */
    @SuppressLint("")
    internal fun updateTotals() {
        var qty = 0
        var orderRetailMoney = 0.0
        selectedGoods?.forEach { detail ->
            detail?.orderViewGoodsSkuVO?.let { list ->
                list.forEach { sku ->
                    qty += sku?.selectedNum ?: 0
                    orderRetailMoney += (MoneyUtil.multiply(sku?.goodsTransactionPrice ?: 0.0, (sku?.selectedNum ?: 0).toDouble(), 2))
                }
            }
        }
        rootView.total_text.text = "" + qty + "" + String.format("", orderRetailMoney)

        if (selectedGoods.isNullOrEmpty()) {
            rootView.go_settlement_text.isEnabled = false
            rootView.go_settlement_text.setBackgroundResource(R.drawable.shape_grey_rec_radius_0)
        } else {
            rootView.go_settlement_text.isEnabled = true
            rootView.go_settlement_text.setBackgroundResource(R.drawable.ripple_blue_rec_button)
        }
    }

    /**
     * Sums tempSelectedNum, the counts staged in the open sales dialog, rather than the committed
     * selectedNum.
     */
    @SuppressLint("")
    internal fun showSelectedCount(textView: TextView, detail: CommonGoodsDetail) {
        var count = 0
        detail.orderViewGoodsSkuVO?.forEach { sku ->
            count += sku?.tempSelectedNum ?: 0
        }
        textView.text = "" + count
    }

    /**
     * Joins seller names with commas in list order, so sellers A, B and C give "A,B,C". A null or
     * empty list gives an empty label.
     */
    fun updateSalesmanText() {
        val size = salesmen?.size ?: 0
        var names = ""
        for (index in 0 until size) {
            names = if (index == 0) {
                "$names${salesmen?.get(index)?.userName}"
            } else {
                "$names,${salesmen?.get(index)?.userName}"
            }
        }
        rootView.salesperson_text.text = names
    }

    @SuppressLint("InflateParams", "")
    fun showAddGoodsDialog() {
        val inflate: View =
            LayoutInflater.from(context).inflate(R.layout.dialog_scan_add_goods, null)
        val dialog = AlertDialog.Builder(context!!)
            .setView(inflate)
            .setCancelable(false)
            .create()
        dialog.show()

        inflate.scan_message_text.text = "" + scanCode + "】的商品，是否立即新增此商品"

        inflate.cancel_text.clickWithTrigger {
            dialog.dismiss()
        }
        inflate.define_tv.clickWithTrigger {
            dialog.dismiss()
            activity?.startActivity<AddGoodsActivity>(
                "add_goods" to "add_goods_from_cash_register",
                "article_number" to scanCode
            )
        }
    }

    /**
     * position comes from the adapter, which shows selectedGoods directly, so it indexes the cart
     * list.
     */
    private fun showDeleteDialog(position: Int) {
        context?.let {
            it.alert {
                message = "确定删除该商品吗？"
                positiveButton(R.string.define) {
                    selectedGoods?.removeAt(position)
                    mAdapter.notifyDataSetChanged()
                    updateTotals()
                }
                negativeButton(R.string.cancel) { }
            }.show()
        }
    }

    @SuppressLint("InflateParams", "")
    private fun showModifyPrice(detail: CommonGoodsDetail, textView: TextView) {
        // The working price starts at modifyPrice or, when that is null, at the retail price.
        detail.tempModifyPrice = detail.modifyPrice ?: detail.retailPrice
        val inflate: View =
            LayoutInflater.from(context).inflate(R.layout.dialog_modify_price_cr, null)
        val titles = arrayOf("", "")
        inflate.modify_type_tab.setTabData(titles)
        inflate.modify_type_tab.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                if (position == 0) {
                    inflate.discount_layout.visibility = View.VISIBLE
                    inflate.modify_edit.visibility = View.GONE
                } else {
                    inflate.discount_layout.visibility = View.GONE
                    inflate.modify_edit.visibility = View.VISIBLE
                }
            }

            override fun onTabReselect(position: Int) {
            }
        })
        inflate.retail_price_text.text = "" + String.format("", detail.retailPrice ?: 0.0)
        // When the SKUs carry different discounts, no single discount is prefilled or priced.
        if (hasDifferentDiscount(detail)) {
            inflate.discount_price_text.text = "折，折后价："
        } else {
            inflate.discount_price_text.text = "折，折后价：￥" + String.format(
                "",
                (detail.retailPrice ?: 0.0) * (detail.goodsDiscount ?: 10.0) / 10
            )
        }
        // Goods with preferential type 2 open on the direct-price tab with the current working
        // price.
        if (detail.goodsPreferentialType != 2) {
            if (hasDifferentDiscount(detail)) {
                inflate.discount_edit.setText("")
            } else {
                inflate.discount_edit.setText((detail.goodsDiscount ?: "").toString())
            }
        } else {
            inflate.modify_type_tab.currentTab = 1
            inflate.modify_edit.visibility = View.VISIBLE
            inflate.discount_layout.visibility = View.GONE
            inflate.modify_edit.setText(String.format("", detail.tempModifyPrice ?: 0.0))
        }
        inflate.modify_tips_text.text = ""
        inflate.discount_edit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Empty or unparsable input counts as 10, meaning no discount. With retail 20,
                // "7.5" shows 15.00 and "" shows 20.00.
                val discount = s?.toString()?.toDoubleOrNull() ?: 10.0
                inflate.discount_price_text.text =
                    "折，折后价：￥" + String.format("%.2f", (detail.retailPrice ?: 0.0) * discount / 10)
            }
        })
        limitDecimalInput(inflate.modify_edit)
        val dialog = AlertDialog.Builder(context!!)
            .setView(inflate)
            .setCancelable(false)
            .create()
        dialog.show()

        // Cancel restores tempModifyPrice and leaves the SKU prices untouched.
        inflate.cancel_modify_text.click {
            detail.tempModifyPrice = detail.modifyPrice
            dialog.dismiss()
        }
        inflate.define_modify_text.click {
            // On the discount tab, retail 50 with discount 8 gives 50 × 8 / 10 = 40.0. The price
            // is written to every SKU's goodsTransactionPrice immediately, before the surrounding
            // sales dialog is confirmed, and modifyPrice itself stays unchanged.
            val price = if (inflate.modify_type_tab.currentTab == 1) {
                inflate.modify_edit.text.toString().toDoubleOrNull() ?: 0.0
            } else {
                (detail.retailPrice ?: 0.0) * (inflate.discount_edit.text.toString().toDoubleOrNull() ?: 10.0) / 10
            }
            detail.tempModifyPrice = price
            detail.orderViewGoodsSkuVO?.forEach { sku ->
                sku?.goodsTransactionPrice = price
            }
            textView.text = "￥" + String.format("%.2f", price)
            updateTotals()
            dialog.dismiss()
        }
    }

    /**
     * Takes the first SKU's discount as the reference, or 10.0 when that discount is null or the
     * list is empty, and reports whether any SKU differs. [8.0, 8.0, 9.0] gives true, [8.0, 8.0]
     * gives false, and an empty list gives false. A null discount never equals the reference, so
     * SKUs without one count as different.
     */
    fun hasDifferentDiscount(detail: CommonGoodsDetail): Boolean {
        val skuList = detail.orderViewGoodsSkuVO
        val size = skuList?.size ?: 0
        var discount = 10.0
        if (size > 0 && skuList != null) {
            skuList[0]?.goodsDiscount?.let {
                discount = it
            }
        }
        val different = skuList?.filter { it?.goodsDiscount != discount }
        return (different?.size ?: 0) > 0
    }

    /**
     * Returns the first cart item with the same goodsId, or null. The confirm buttons rely on this
     * to avoid adding one goods item twice.
     */
    fun findExistingGoods(detail: CommonGoodsDetail?): CommonGoodsDetail? {
        selectedGoods?.forEach {
            if (it?.goodsId == detail?.goodsId) {
                return it
            }
        }
        return null
    }

    @SuppressLint("InflateParams", "")
    fun showSalesEditDialog(detail: CommonGoodsDetail?, scroll: Boolean = false) {
        val dialog = Dialog(context!!, R.style.BottomDialog)
        val view = LayoutInflater.from(context)
            .inflate(R.layout.dialog_cash_register_layout, null, false)
        dialog.setContentView(view)
        dialog.window?.apply {
            decorView.setPadding(0, 0, 0, 0)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.getScreenHeight(activity!!) * 2 / 3)
            setGravity(Gravity.BOTTOM)
            setWindowAnimations(R.style.BottomDialogAnimStyle)
        }
        val gson = Gson()
        val skuList = detail?.orderViewGoodsSkuVO
        // Without goods or SKUs the dialog is configured but never shown.
        if (detail == null || skuList.isNullOrEmpty()) {
            return
        }
        // Parses each SKU's propIds JSON into customPropList. It also copies selectedNum into
        // tempSelectedNum, so edits stay staged until confirm.
        for (sku in skuList) {
            if (sku != null) {
                sku.propIds?.let {
                    sku.customPropList = gson.fromJson(it, object : TypeToken<List<PropidsItem>>() {}.type)
                }
            }
            if (sku == null) {
                continue
            }
            sku.tempSelectedNum = sku.selectedNum
        }
        // The first SKU's property count chooses the layout; with no properties the dialog is
        // never shown.
        val propCount = skuList[0]?.customPropList?.size
        if (propCount != null && propCount != 0) {
            dialog.show()
            // Property value of the scanned SKU, used to preselect it in the grid
            var propValueName = ""
            // Takes the first property value of the last SKU whose article number or barcode
            // equals scanCode. It stays empty when nothing matches.
            for (sku in skuList) {
                if (sku?.articleNumber != scanCode && sku?.barcode != scanCode) {
                    continue
                }
                propValueName = sku?.customPropList?.get(0)?.propvName ?: ""
            }
            view.apply {
                goods_pop_name_text.text = detail.goodsName
                goods_pop_number_text.text = "" + detail.articleNumber
                price_title_text.text = ""
                showSelectedCount(count_pop_text, detail)
                // Shows modifyPrice when it is above 0, otherwise the retail price.
                price_text.text = "￥" + String.format(
                    "",
                    if ((detail.modifyPrice ?: 0.0) > 0.0) detail.modifyPrice else detail.retailPrice
                )
                count_title_text.text = ""
                edit_image_btn.clickWithTrigger {
                    showModifyPrice(detail, price_text)
                }
                val imageUrl = detail.imageUrl
                if (imageUrl.isNullOrEmpty()) {
                    goods_pop_image.setImageResource(R.mipmap.no_picture)
                } else {
                    ImageLoader.loadImage(
                        goods_pop_image,
                        "https://api.shop.example//img" + formatImagePath(imageUrl),
                        R.mipmap.no_picture,
                        R.mipmap.no_picture
                    )
                }
            }
            // With a single property, all SKUs go into one list, the grid is hidden and the header
            // shows that property's name.
            if (propCount < 2) {
                view.apply {
                    prop_grid_recycler.visibility = View.GONE
                    val propList = skuList[0]?.customPropList
                    when (propList?.size) {
                        1 -> {
                            prop_name_text2.visibility = View.GONE
                            prop_name_text3.visibility = View.GONE
                            prop_name_text1.text = propList?.get(0)?.propName
                        }
                        2 -> {
                            prop_name_text3.visibility = View.GONE
                            prop_name_text1.text = propList?.get(0)?.propName
                            prop_name_text2.text = propList?.get(1)?.propName
                        }
                        3 -> {
                            prop_name_text1.text = propList?.get(0)?.propName
                            prop_name_text2.text = propList?.get(1)?.propName
                            prop_name_text3.text = propList?.get(2)?.propName
                        }
                    }
                    sku_recycler.layoutManager = LinearLayoutManager(context)
                    val list = detail.orderViewGoodsSkuVO as MutableList<CommonGoodsSku?>?
                    var adapter: SinglePropSkuAdapter? = null
                    list?.let {
                        adapter = SinglePropSkuAdapter(context, it) {
                            showSelectedCount(count_pop_text, detail)
                        }
                    }
                    sku_recycler.adapter = adapter
                    pop_define_btn.clickWithTrigger {
                        // Confirm commits the staged counts to selectedNum, adds the item to the
                        // cart only if its goodsId is new, and then refreshes the list and totals.
                        detail.orderViewGoodsSkuVO?.forEach { sku ->
                            if (sku != null) {
                                sku.selectedNum = sku.tempSelectedNum
                            }
                        }
                        if (findExistingGoods(detail) == null) {
                            selectedGoods?.add(detail)
                        }
                        mAdapter.notifyDataSetChanged()
                        updateTotals()
                        dialog.dismiss()
                    }
                    batch_add_ib.click {
                        adapter?.increaseAllSelected()
                    }
                    batch_sub_ib.click {
                        adapter?.decreaseAllSelected()
                    }
                }
            } else {
                view.apply {
                    // Groups the SKUs by the value of their first property
                    val map = LinkedHashMap<String?, MutableList<CommonGoodsSku?>>()
                    // SKUs Red/S, Red/M and Blue/S give {Red: [Red/S, Red/M], Blue: [Blue/S]},
                    // with groups kept in first-seen order by the LinkedHashMap.
                    for (sku in skuList) {
                        if (!map.containsKey(sku?.customPropList?.get(0)?.propvName)) {
                            val list = ArrayList<CommonGoodsSku?>()
                            list.add(sku)
                            map[sku?.customPropList?.get(0)?.propvName] = list
                            continue
                        }
                        map[sku?.customPropList?.get(0)?.propvName]?.add(sku)
                    }
                    // Property 0 fills the grid, so the headers show properties 1 to 3.
                    val propList = skuList[0]?.customPropList
                    when (propList?.size) {
                        2 -> {
                            prop_name_text2.visibility = View.GONE
                            prop_name_text3.visibility = View.GONE
                            prop_name_text1.text = propList?.get(1)?.propName
                        }
                        3 -> {
                            prop_name_text3.visibility = View.GONE
                            prop_name_text1.text = propList?.get(1)?.propName
                            prop_name_text2.text = propList?.get(2)?.propName
                        }
                        4 -> {
                            prop_name_text1.text = propList?.get(1)?.propName
                            prop_name_text2.text = propList?.get(2)?.propName
                            prop_name_text3.text = propList?.get(3)?.propName
                        }
                    }
                    sku_recycler.layoutManager = LinearLayoutManager(activity)
                    prop_grid_recycler.layoutManager = GridLayoutManager(activity, 4)
                    // Picking a grid group replaces sku_recycler's adapter with one over that
                    // group's SKUs; a null group gives an empty list.
                    val gridAdapter = DialogCashRegisterGridAdapter(context, map) {
                        sku_recycler.adapter = SinglePropSkuAdapter(context, it ?: mutableListOf()) {
                            showSelectedCount(count_pop_text, detail)
                        }
                    }
                    prop_grid_recycler.adapter = gridAdapter
                    // Coming from a scan with a matched value opens that value's group; otherwise
                    // the first group is shown.
                    if (scroll && propValueName.isNotEmpty()) {
                        gridAdapter.selectGroup(propValueName)
                    } else {
                        gridAdapter.selectFirstGroup()
                    }
                    pop_define_btn.clickWithTrigger {
                        detail.orderViewGoodsSkuVO?.forEach { sku ->
                            if (sku != null) {
                                sku.selectedNum = sku.tempSelectedNum
                            }
                        }
                        if (findExistingGoods(detail) == null) {
                            selectedGoods?.add(detail)
                        }
                        mAdapter.notifyDataSetChanged()
                        updateTotals()
                        dialog.dismiss()
                    }
                    // The batch buttons act on whichever group's adapter is currently shown.
                    batch_add_ib.click {
                        (sku_recycler.adapter as? SinglePropSkuAdapter)?.increaseAllSelected()
                    }
                    batch_sub_ib.click {
                        (sku_recycler.adapter as? SinglePropSkuAdapter)?.decreaseAllSelected()
                    }
                }
            }
            // Any dismissal resets the staged counts and tempModifyPrice. Confirm has already
            // copied the counts into selectedNum, so only uncommitted changes are lost.
            dialog.setOnDismissListener {
                detail.orderViewGoodsSkuVO?.forEach { sku ->
                    sku?.tempSelectedNum = 0
                }
                detail.tempModifyPrice = 0.0
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both the pick screen (17) and the pending-order screen (18) return a full goods list
        // that replaces the cart.
        if ((requestCode == 17 || requestCode == 18) && Activity.RESULT_OK == resultCode) {
            val list = data?.getParcelableArrayListExtra<CommonGoodsDetail?>(
                "cash_register_select_goods"
            )
            if (list != null) {
                selectedGoods = list
                if (requestCode == 17) {
                    // Goods from the pick screen push their discount (10.0 if none) onto each SKU,
                    // and a non-null modifyPrice becomes every SKU's transaction price.
                    list.forEach { detail: CommonGoodsDetail? ->
                        detail?.orderViewGoodsSkuVO?.let { orderViewGoodsSkuVOS ->
                            orderViewGoodsSkuVOS.forEach { orderViewGoodsSkuVO ->
                                orderViewGoodsSkuVO?.apply {
                                    goodsDiscount = detail.goodsDiscount ?: 10.0
                                }
                                detail.modifyPrice?.let {
                                    orderViewGoodsSkuVO?.apply {
                                        goodsTransactionPrice = it
                                    }
                                }
                            }
                        }
                    }
                }
                // selectedGoods now refers to a different list object, so the adapter must be
                // given it through updateData.
                selectedGoods?.let {
                    mAdapter.updateData(it as ArrayList<CommonGoodsDetail>)
                    updateTotals()
                }

                // A restored pending order also brings back its member and refreshes the badge. An
                // empty memberId or "0" means no member, so the clear button stays hidden.
                if (requestCode == 18) {
                    vip = data?.getParcelableExtra("vip")
                    loadPendingOrders()
                    if (!vip?.memberId.isNullOrEmpty() && vip?.memberId != "0") {
                        clean_vip_ib.visibility = View.VISIBLE
                    } else {
                        clean_vip_ib.visibility = View.GONE
                    }
                    rootView.vip_name_text.text = vip?.nickName ?: ""
                }
            }
        } else if (requestCode == 16 && Activity.RESULT_OK == resultCode) {
            // The picked sellers replace the whole list.
            salesmen = data?.getParcelableArrayListExtra("select_seller")
            updateSalesmanText()
        } else if (requestCode == 88 && Activity.RESULT_OK == resultCode) {
            // Camera scans are searched as keywords, while RxBus codes are searched as goods
            // codes.
            scanCode = data?.getStringExtra("scan_code")
            scanCode?.let { code ->
                searchGoods(code)
            }
        } else if (requestCode == 24 && Activity.RESULT_OK == resultCode) {
            // A member picked from the member list replaces any current one.
            vip = data?.getParcelableExtra("vip")
            clean_vip_ib.visibility = View.VISIBLE
            rootView.vip_name_text.text = vip?.nickName
        }
    }

    fun searchGoods(keyWords: String, goodsCode: String = "") {
        val queryMap = LinkedHashMap<String, Any>()
        // goodsCode takes precedence; keyWords is sent only when goodsCode is empty.
        if (goodsCode.isEmpty()) {
            queryMap["keyWords"] = keyWords
        } else {
            queryMap["goodsCode"] = goodsCode
        }
        presenter?.loadGoodsDetail(queryMap)
    }

    override fun onDestroy() {
        // Disposing stops RxBus events from resetting or searching after the fragment is gone.
        mDisposable.dispose()
        super.onDestroy()
    }
}
