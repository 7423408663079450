/*
 * Runs the checkout screen: it builds a cart of goods with per-SKU quantities and prices, shows
 * the running totals, and hands the cart to the payment, pending-order and member screens. Goods
 * reach the cart in three ways: they come back from the goods-picker or pending-order screens
 * through onActivityResult, or a scan or RxBus code goes through searchGoods and
 * onGoodsDetailLoaded into showGoodsDialog. That dialog edits tempSelectedNum on each SKU and
 * copies it into selectedNum only on confirm. Opening another screen first sets pendingAction and
 * asks the presenter for the stock-lock state, and checkStockLock then dispatches that action.
 * Presenter requests are answered through the CashRegisterView callbacks, which update the shared
 * selectedGoods, selectedSellers and vipItem state.
 */
package com.melbebex.jxcapp.jxc.cashregister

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
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.flyco.tablayout.SegmentTabLayout
import com.flyco.tablayout.listener.OnTabSelectListener
import com.melbebex.android.jxc.R
import com.melbebex.jxc.library.base.BaseFragment
import com.melbebex.jxc.library.image.ImageLoader
import com.melbebex.jxc.library.rxbus.RxBus
import com.melbebex.jxc.library.util.DisplayUtil
import com.melbebex.jxc.library.util.MoneyUtil
import com.melbebex.jxc.library.view.EditTextField
import com.melbebex.jxcapp.jxc.bean.User
import com.melbebex.jxcapp.jxc.bean.goods.CommonGoodsDetail
import com.melbebex.jxcapp.jxc.bean.goods.CommonGoodsSku
import com.melbebex.jxcapp.jxc.bean.home.params.PropidsItem
import com.melbebex.jxcapp.jxc.bean.sales.SalesOrderListInfo
import com.melbebex.jxcapp.jxc.bean.stock.StoreUserInfo
import com.melbebex.jxcapp.jxc.bean.vip.VipListItem
import com.melbebex.jxcapp.jxc.cashregister.adapter.CashRegisterAdapter
import com.melbebex.jxcapp.jxc.cashregister.adapter.CashRegisterSkuAdapter
import com.melbebex.jxcapp.jxc.cashregister.adapter.DialogCashRegisterGridAdapter
import com.melbebex.jxcapp.jxc.cashregister.ui.CashRegisterSelectGoodsActivity
import com.melbebex.jxcapp.jxc.cashregister.ui.PayBillActivity
import com.melbebex.jxcapp.jxc.cashregister.ui.PendingOrderActivity
import com.melbebex.jxcapp.jxc.common.checkImageUrl
import com.melbebex.jxcapp.jxc.common.click
import com.melbebex.jxcapp.jxc.common.clickCheckServiceExpiresAndPermission
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import com.melbebex.jxcapp.jxc.common.currentUser
import com.melbebex.jxcapp.jxc.common.showKeyboard
import com.melbebex.jxcapp.jxc.common.showPermissionDenied
import com.melbebex.jxcapp.jxc.home.ui.AddGoodsActivity
import com.melbebex.jxcapp.jxc.main.ScanningActivity
import com.melbebex.jxcapp.jxc.stock.sale.ui.SelectSellersActivity
import com.melbebex.jxcapp.jxc.vip.ui.VipManageListActivity
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import org.jetbrains.anko.alert
import org.jetbrains.anko.noButton
import org.jetbrains.anko.okButton
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.yesButton
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions
import java.util.ArrayList
import java.util.LinkedHashMap

/**
 * 收银
 */
class CashRegisterFragment : BaseFragment<CashRegisterPresenter>(), CashRegisterView,
    EasyPermissions.PermissionCallbacks {
    /**
     * Both debug callbacks from the presenter write the text to the debug log under the fixed tag
     * "TAG".
     */
    override fun logDebugMessage(text: String?) {
        Log.d("TAG", text)
    }

    override fun logDebugText(text: String?) {
        Log.d("TAG", text)
    }

    /**
     * Member attached to the order; null means a walk-in, shown with the label 散客 and sent by
     * holdOrder as memberId "0".
     */
    private var vipItem: VipListItem? = null
    /**
     * Read once in initData; initView uses its versionType to decide whether the member row can be
     * tapped.
     */
    private var user: User? = null

    /**
     * Assigned in initView; initData runs initView before any presenter request, so the callbacks
     * that call setGoodsList or notifyDataSetChanged find it set.
     */
    private lateinit var adapter: CashRegisterAdapter

    // 选中员工
    private var selectedSellers: ArrayList<StoreUserInfo?>? = arrayListOf()

    // 挂单
    private var pageNum = 1
    /**
     * Only one record is requested per page; onOrderListLoaded shows the response's total count on
     * the badge, and the records themselves are only checked for emptiness.
     */
    private val pageSize = 1
    /**
     * Sent unchanged as the status filter of the pending-order query.
     */
    private var orderStatus = 2

    // 库存锁定检查通过后要执行的操作：1 选商品，2 扫码，3 选销售员，4 结算
    private var pendingAction = -1

    /**
     * Assigned by subscribeRxBus from initData; onDestroy disposes it, so initData must have run
     * before the fragment is destroyed.
     */
    private lateinit var disposable: Disposable

    /**
     * Last code from the scanner or the RxBus; showAddGoodsDialog puts it in its message,
     * showGoodsDialog uses it to preselect the matching property group, and a confirmed search
     * dialog sets it back to null.
     */
    private var scanCode: String? = null

    // 当前选中商品
    private var selectedGoods: ArrayList<CommonGoodsDetail?>? = arrayListOf()

    /**
     * The presenter receives this fragment as its view and answers through the override callbacks
     * below.
     */
    override fun createPresenter(): CashRegisterPresenter = CashRegisterPresenter(this)

    override fun getLayoutId(): Int = R.layout.fragment_cash_register

    override fun getLoadingView(): View? = null

    override fun onRefresh() {
    }

    /**
     * The order matters: user must be read before initView checks versionType, and initView must
     * create the adapter before the two loads, whose results arrive later in onSellersLoaded and
     * onOrderListLoaded.
     */
    override fun initData(savedInstanceState: Bundle?) {
        user = currentUser()
        initTitleBar()
        initView()
        subscribeRxBus()
        loadStoreUsers()
        loadPendingOrders()
    }

    /**
     * Wires every control on the screen; each path that opens another screen sets pendingAction
     * and calls queryStockLock, and checkStockLock does the actual navigation.
     */
    private fun initView() {
        with(rootView) {
            // 权限管控 vipLayout状态
            when (user?.versionType) {
                // With versionType 0 the member row is disabled and its arrow drawable removed;
                // any other value, including a null user, makes the row visible.
                0 -> {
                    findViewById<TextView>(R.id.vip_name_text).setCompoundDrawablesRelative(null, null, null, null)
                    findViewById<LinearLayout>(R.id.vip_layout).isEnabled = false
                }
                else -> {
                    findViewById<LinearLayout>(R.id.vip_layout).visibility = View.VISIBLE
                }
            }
            findViewById<LinearLayout>(R.id.vip_layout).clickWithTrigger {
                activity?.let {
                    // Request code 24 is matched in onActivityResult, which stores the returned
                    // member and shows the clear button.
                    it.startActivityForResult<VipManageListActivity>(24, "from" to "select")
                }
            }
            // Clearing the member resets only the member state and label; goods, sellers and
            // remarks are kept.
            findViewById<AppCompatImageButton>(R.id.clean_vip_ib).click {
                vipItem = null
                findViewById<TextView>(R.id.vip_name_text).text = "散客"
                findViewById<AppCompatImageButton>(R.id.clean_vip_ib).visibility = View.GONE
            }
            // On an empty cart this shows a zero count and total and disables the settlement
            // button.
            updateTotals()
            findViewById<CheckBox>(R.id.check_box).setOnCheckedChangeListener { _, isChecked ->
                requireView().findViewById<LinearLayout>(R.id.layout_base_info).visibility =
                    if (isChecked) View.GONE else View.VISIBLE
            }
            findViewById<RelativeLayout>(R.id.select_goods_layout)
                .clickCheckServiceExpiresAndPermission({
                    // pendingAction must be set before queryStockLock, because checkStockLock
                    // reads it when the answer arrives.
                    pendingAction = 1
                    queryStockLock()
                }, deniedCallBack = { activity!!.showPermissionDenied() }, permissionName = "收银开单")
            findViewById<RecyclerView>(R.id.goods_recycler).layoutManager = LinearLayoutManager(activity)
            // EDIT reopens the SKU dialog on the cart's own goods object with isSearch false, so
            // confirming a total of zero removes that goods from the cart.
            adapter = CashRegisterAdapter(activity!!, { action, position, goodsDetail ->
                when (action) {
                    CashRegisterAdapter.SettlementClickType.DELETE -> {
                        showDeleteDialog(position)
                    }
                    CashRegisterAdapter.SettlementClickType.EDIT -> {
                        showGoodsDialog(goodsDetail)
                    }
                    else -> {
                    }
                }
            })
            findViewById<RecyclerView>(R.id.goods_recycler).adapter = adapter
            findViewById<TextView>(R.id.clear_text).clickWithTrigger { clearData() }
            // Holding an order goes straight to holdOrder without the stock-lock check that the
            // other actions use.
            findViewById<TextView>(R.id.wait_order_text).clickWithTrigger { holdOrder() }
            findViewById<TextView>(R.id.go_settlement_text).clickWithTrigger {
                // The button is also disabled by updateTotals while the cart is empty; openPayBill
                // checks the goods and sellers again.
                pendingAction = 4
                queryStockLock()
            }
            findViewById<LinearLayout>(R.id.salesperson_layout).clickCheckServiceExpiresAndPermission({
                // Action 3 opens the seller picker after the lock check; the result comes back
                // under request code 16.
                pendingAction = 3
                queryStockLock()
            }, deniedCallBack = { activity!!.showPermissionDenied() }, permissionName = "收银开单", time = 800L)
            findViewById<RelativeLayout>(R.id.scan_layout)
                .clickCheckServiceExpiresAndPermission({
                    // Action 2 checks the camera permission after the lock check and then opens
                    // the scanner under request code 88.
                    pendingAction = 2
                    queryStockLock()
                }, deniedCallBack = { activity!!.showPermissionDenied() }, permissionName = "收银开单")
        }
    }

    /**
     * 查询库存锁定状态，结果在 checkStockLock 中处理
     */
    private fun queryStockLock() {
        // An empty map is sent, so the presenter alone decides what to query; the answer goes to
        // checkStockLock, which runs whatever pendingAction is set at that moment.
        val params = LinkedHashMap<String, Any>()
        presenter?.checkStockLock(params)
    }

    /**
     *  清空数据
     */
    private fun clearData() {
        // With nothing in the cart only a toast is shown; otherwise resetCart runs only if the
        // user confirms the alert.
        if (selectedGoods.isNullOrEmpty()) {
            activity?.let { Toast.makeText(it, "没有可清空数据", Toast.LENGTH_SHORT).show() }
            return
        }
        activity?.let {
            it.alert {
                yesButton { resetCart() }
                noButton { }
            }.show()
        }
    }

    /**
     * 加载待处理订单
     */
    private fun loadPendingOrders() {
        // Called at start, after a pending order is restored and on the reset event, so the
        // toolbar badge follows the current pending-order count.
        val params = mutableMapOf<String, Any>()
        params["pageNum"] = pageNum
        params["pageSize"] = pageSize
        params["status"] = orderStatus
        presenter?.getOrderList(params)
    }

    /**
     * An empty or null record list hides the badge; otherwise the badge shows the response total,
     * for example a total of 3 shows "3" even though only one record was fetched.
     */
    override fun onOrderListLoaded(orderInfo: SalesOrderListInfo?) {
        val orders = orderInfo?.records
        if (orders.isNullOrEmpty()) {
            val toolbar = rootView.findViewById<Toolbar>(R.id.title_tool_bar)
            toolbar.findViewById<TextView>(R.id.order_num).visibility = View.GONE
        } else {
            val toolbar = rootView.findViewById<Toolbar>(R.id.title_tool_bar)
            toolbar.findViewById<TextView>(R.id.order_num).visibility = View.VISIBLE
            rootView.findViewById<Toolbar>(R.id.title_tool_bar)
                .findViewById<TextView>(R.id.order_num).text = orderInfo?.total.toString()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            (requestCode == 17 || requestCode == 18) && resultCode == Activity.RESULT_OK -> {
                if (data != null) {
                    data.getParcelableArrayListExtra<CommonGoodsDetail>("cash_register_select_goods")
                        ?.let {
                            selectedGoods = it
                            // Only the picker result copies the goods-level discount (default
                            // 10.0, meaning full price) and any modified price onto every SKU, so
                            // later totals use the SKU values.
                            if (requestCode == 17) {
                                selectedGoods?.forEach { goodsDetail ->
                                    if (goodsDetail != null) {
                                        goodsDetail.orderViewGoodsSkuVO?.forEach { skuItem ->
                                            skuItem?.goodsDiscount = goodsDetail.goodsDiscount ?: 10.0
                                            if (goodsDetail.modifyPrice != null) {
                                                skuItem?.goodsTransactionPrice = goodsDetail.modifyPrice
                                            }
                                        }
                                    }
                                }
                            }
                            // After the list is swapped, the adapter and the totals line are
                            // refreshed together.
                            selectedGoods?.let { goods ->
                                adapter.setGoodsList(goods)
                                updateTotals()
                            }
                            if (requestCode == 18) {
                                // A restored pending order also brings back its member; a missing
                                // memberId or "0" (the value holdOrder sends for a walk-in) hides
                                // the clear button.
                                vipItem = data.getParcelableExtra("vip")
                                loadPendingOrders()
                                val cleanVipIb = requireView().findViewById<AppCompatImageButton>(R.id.clean_vip_ib)
                                if (vipItem?.memberId.isNullOrEmpty() || vipItem?.memberId == "0") {
                                    cleanVipIb.visibility = View.GONE
                                } else {
                                    cleanVipIb.visibility = View.VISIBLE
                                }
                                // A null member or nickname falls back to the walk-in label.
                                rootView.findViewById<TextView>(R.id.vip_name_text).text = vipItem?.nickName ?: "散客"
                            }
                        }
                }
            }
            requestCode == 16 && resultCode == Activity.RESULT_OK -> {
                // A null result leaves selectedSellers null, which updateSellerText shows as an
                // empty label and openPayBill rejects.
                selectedSellers = data?.getParcelableArrayListExtra<StoreUserInfo>("select_seller")
                updateSellerText()
            }
            requestCode == 88 && resultCode == Activity.RESULT_OK -> {
                // The scanned code is searched as a keyword, because searchGoods receives no
                // goodsCode on this path.
                scanCode = data?.getStringExtra("scan_code")
                scanCode?.let { searchGoods(it) }
            }
            requestCode == 24 && resultCode == Activity.RESULT_OK -> {
                vipItem = data?.getParcelableExtra("vip")
                // The clear button is shown whatever member came back.
                requireView().findViewById<AppCompatImageButton>(R.id.clean_vip_ib).visibility = View.VISIBLE
                rootView.findViewById<TextView>(R.id.vip_name_text).text = vipItem?.nickName
            }
        }
    }

    /**
     *  重置购物车
     */
    private fun resetCart() {
        // Clears the goods list in place and drops the member; selected sellers are kept for the
        // next sale.
        selectedGoods?.clear()
        vipItem = null
        with(rootView) {
            findViewById<EditTextField>(R.id.remarks_edit).setText("")
            findViewById<TextView>(R.id.vip_name_text).text = "散客"
            findViewById<AppCompatImageButton>(R.id.clean_vip_ib).visibility = View.GONE
            // notifyDataSetChanged is called without setGoodsList, so the adapter must see the
            // cleared list through its existing reference.
            adapter.notifyDataSetChanged()
            updateTotals()
        }
    }

    override fun onDestroy() {
        // Disposed before super so no RxBus event reaches the views after destruction.
        disposable.dispose()
        super.onDestroy()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // When the fragment is shown again the lock state is queried again; pendingAction is
        // normally -1 by then, so only the lock dialog can appear.
        if (!hidden) {
            queryStockLock()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        // The only permission this fragment requests is the camera, with code 321, so a grant
        // opens the scanner under request code 88 without checking requestCode.
        activity!!.startActivityForResult<ScanningActivity>(88)
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        // A refusal shows a dialog that leads to the app's system settings, with the camera
        // rationale text.
        AppSettingsDialog.Builder(this)
            .apply {
                setTitle(getString(R.string.tips))
                setPositiveButton(getString(R.string.define))
                setNegativeButton(getString(R.string.cancel))
                setRationale(getString(R.string.scanning_camera_permission_refused))
                build().show()
            }
    }

    /**
     * 加载导购员
     */
    private fun loadStoreUsers() {
        // Requests the users of the current user's store with status 0; onSellersLoaded receives
        // them.
        val params = mutableMapOf<String, Any?>()
        params["id"] = currentUser()?.storeId
        params["status"] = 0
        presenter?.getStoreUsers(params)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onSellersLoaded(list: List<StoreUserInfo?>?) {
        val currentUser = currentUser()
        val currentStoreUser = list?.filter {
            it?.id == currentUser?.userInfo?.userId
        }
        currentStoreUser?.let {
            selectedSellers = it as ArrayList<StoreUserInfo?>
            updateSellerText()
        }
    }

    /**
     * 进入支付页面
     */
    private fun openPayBill() {
        // Both checks must pass; the cart is not cleared here, and resetCart runs later when the
        // RxBus event "reset_cash_register" arrives.
        if (selectedGoods.isNullOrEmpty()) {
            activity?.let { Toast.makeText(it, "没有销售商品", Toast.LENGTH_SHORT).show() }
            return
        }
        if (selectedSellers.isNullOrEmpty()) {
            activity?.let { Toast.makeText(it, "请选择销售员", Toast.LENGTH_SHORT).show() }
            return
        }
        activity?.let {
            // Goods, sellers, the remark text and the member (possibly null) are passed as extras
            // under the keys PayBillActivity reads.
            it.startActivity<PayBillActivity>(
                "cash_register_select_goods" to selectedGoods,
                "select_seller" to selectedSellers,
                "remark" to rootView.findViewById<EditTextField>(R.id.remarks_edit).text.toString(),
                "vip" to vipItem
            )
        }
    }

    /**
     * Order messages from the presenter are ignored.
     */
    override fun onOrderMessage(message: String?) {
    }

    /**
     * 订阅 RxBus
     */
    private fun subscribeRxBus() {
        // Events are observed on the main thread because both branches touch views and the cart.
        disposable = RxBus.get().toObservable(String::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { tag ->
                if (tag == "reset_cash_register") {
                    // A reset clears the cart and reloads the badge, because the pending-order
                    // count may have changed.
                    resetCart()
                    loadPendingOrders()
                } else {
                    if (tag.startsWith("goods_code")) {
                        // The tag is split on "|" and the second part is used as the code, e.g.
                        // "goods_code|A100" searches goodsCode "A100"; scanCode is kept for the
                        // dialogs.
                        val goodsCode = tag.split("|")[1]
                        scanCode = goodsCode
                        searchGoods("", goodsCode)
                    }
                }
            }
    }

    /**
     * The orders button opens the pending-order screen under request code 18 and passes whether
     * the cart is currently empty under the key "boolean".
     */
    private fun initTitleBar() {
        val toolbar = rootView.findViewById<Toolbar>(R.id.title_tool_bar)
        val rightIb = toolbar.findViewById<ImageButton>(R.id.orders_ib)
        rightIb.clickCheckServiceExpiresAndPermission({
            activity?.let {
                val isNullGoods = selectedGoods.isNullOrEmpty()
                it.startActivityForResult<PendingOrderActivity>(18, "boolean" to isNullGoods)
            }
        },
            deniedCallBack = { activity!!.showPermissionDenied() }, permissionName = "收银开单")

    }

    /**
     * 挂单
     */
    private fun holdOrder() {
        // Builds the hold-order request from the cart and the form, and the presenter sends it; an
        // empty cart shows a toast instead.
        if (selectedGoods.isNullOrEmpty()) {
            activity?.let { Toast.makeText(it, "没有可挂单数据", Toast.LENGTH_SHORT).show() }
            return
        }
        var totalCount = 0
        var totalPrice = 0.0
        // Each SKU adds selectedNum × goodsTransactionPrice rounded to 2 places, e.g. 2 units at
        // 12.50 add 25.00 to totalPrice and 2 to totalCount.
        selectedGoods?.forEach { goodsDetail ->
            goodsDetail?.orderViewGoodsSkuVO?.forEach { skuItem ->
                totalCount += skuItem?.selectedNum ?: 0
                totalPrice = MoneyUtil
                    .add(
                        MoneyUtil.mul(
                            (skuItem?.selectedNum ?: 0).toDouble(),
                            skuItem?.goodsTransactionPrice ?: 0.0,
                            2
                        ), totalPrice
                    )
            }
        }
        val params = JsonObject()
        // These literal codes and the zero money fields are sent as they are; only the remark,
        // member, quantities and transaction total come from the cart.
        params.addProperty("transFlag", "D")
        params.addProperty("transTypeId", "T101")
        params.addProperty(
            "remark",
            requireView().findViewById<EditTextField>(R.id.remarks_edit).text.toString()
        )
        params.addProperty("channel", 20)
        params.addProperty("memberId", vipItem?.memberId ?: "0")
        params.addProperty("nickName", vipItem?.nickName ?: "散客")
        // orderSpuQty counts goods entries, while orderSkuQty is the sum of the selected units
        // over all SKUs.
        params.addProperty("orderSpuQty", selectedGoods?.size ?: 0)
        params.addProperty("orderSkuQty", totalCount)
        params.addProperty("orderEraseMoney", 0)
        params.addProperty("orderRetailMoney", 0)
        params.addProperty("orderDetailTransactionMoney", 0)
        params.addProperty("orderTransactionMoney", totalPrice)
        params.addProperty("orderDiscountMoney", 0)
        params.addProperty("orderDiscount", 10)
        params.addProperty("orderPreferentialType", 0)
        val salesmen = JsonArray()
        // One object per chosen seller, carrying name and id; null entries add an object with null
        // fields.
        selectedSellers?.forEach {
            val saleman = JsonObject()
            saleman.addProperty("salesmanName", it?.userName)
            saleman.addProperty("salesmanId", it?.id)
            salesmen.add(saleman)
        }
        params.add("salesmen", salesmen)
        val orderDetailModels = JsonArray()
        selectedGoods?.forEach { goodsDetail ->
            if (goodsDetail != null) {
                goodsDetail.orderViewGoodsSkuVO?.forEach { skuItem ->
                    if ((skuItem?.selectedNum ?: 0) > 0) {
                        val orderDetailModel = JsonObject()
                        orderDetailModel.addProperty("goodsSkuCode", skuItem?.goodsSkuCode)
                        orderDetailModel.addProperty("goodsSpuCode", goodsDetail.goodsCode)
                        orderDetailModel.addProperty("goodsRetailPrice", goodsDetail.retailPrice)
                        orderDetailModel.addProperty("goodsCostPrice", goodsDetail.costPrice)
                        orderDetailModel.addProperty("goodsTransactionPrice", skuItem?.goodsTransactionPrice)
                        orderDetailModel.addProperty("transQty", skuItem?.selectedNum)
                        orderDetailModel.addProperty("goodsDiscount", skuItem?.goodsDiscount ?: 10.0)
                        // The goods-level preferential type wins; the SKU's own type is the
                        // fallback, and a missing value is sent as 0.
                        val preferential = goodsDetail.goodsPreferentialType ?: skuItem?.goodsPreferentialType
                        // Type 2 is what a direct price change in showModifyPriceDialog sets, and
                        // it sends zero discount money; otherwise the money is retail minus
                        // transaction price, e.g. 100.00 − 85.00 = 15.00.
                        orderDetailModel.addProperty(
                            "goodsDiscountMoney",
                            if ((preferential ?: 0) == 2) 0.0
                            else MoneyUtil.sub(
                                goodsDetail.retailPrice ?: 0.0,
                                skuItem?.goodsTransactionPrice ?: 0.0
                            )
                        )
                        orderDetailModel.addProperty(
                            "goodsPreferentialType",
                            preferential ?: 0
                        )
                        orderDetailModels.add(orderDetailModel)
                    }
                }
            }
        }
        params.add("orderDetailModel", orderDetailModels)
        presenter?.holdOrder(params)
    }

    /**
     * Recomputes the footer from selectedNum, not from the dialog's temporary counts, and enables
     * settlement only when the list is not empty.
     */
    @SuppressLint("SetTextI18n")
    private fun updateTotals() {
        var totalCount = 0
        var totalPrice = 0.0
        // Each SKU line is rounded to 2 places before summing, e.g. 3 @ 19.90 and 1 @ 5.00 give
        // 59.70 + 5.00, shown as 共4件，合计：￥64.70.
        selectedGoods?.forEach { goodsDetail ->
            goodsDetail?.orderViewGoodsSkuVO?.forEach { skuItem ->
                totalCount += skuItem?.selectedNum ?: 0
                totalPrice +=
                    MoneyUtil.mul(
                        skuItem?.goodsTransactionPrice ?: 0.0,
                        (skuItem?.selectedNum ?: 0).toDouble(),
                        2
                    )
            }
        }
        val format = "%.2f".format(totalPrice)
        rootView.findViewById<TextView>(R.id.count_text).text = "共${totalCount}件，合计：￥$format"
        val emptyGoods = selectedGoods.isNullOrEmpty()
        with(rootView) {
            // The button state follows whether the list is empty, not the unit count, so goods
            // with all-zero SKUs still enable it.
            if (emptyGoods) {
                findViewById<TextView>(R.id.go_settlement_text).isEnabled = false
                findViewById<TextView>(R.id.go_settlement_text).setBackgroundResource(R.drawable.shape_grey_rec_radius_0)
            } else {
                findViewById<TextView>(R.id.go_settlement_text).isEnabled = true
                findViewById<TextView>(R.id.go_settlement_text).setBackgroundResource(R.drawable.ripple_blue_rec_button)
            }
        }
    }

    /**
     * Joins the seller names with commas in selection order, e.g. [A, B] gives "A,B"; an empty or
     * null selection gives an empty label.
     */
    private fun updateSellerText() {
        var sellers = ""
        for (i in 0 until (selectedSellers?.size ?: 0)) {
            val s = selectedSellers?.get(i)?.userName
            sellers = if (i == 0) {
                "$sellers$s"
            } else {
                "$sellers,$s"
            }
        }
        rootView.findViewById<TextView>(R.id.seller_text).text = sellers
    }

    @SuppressLint("InflateParams", "SetTextI18n")
    private fun showAddGoodsDialog() {
        // Reached only when a lookup returns goods without an article number; the dialog can't be
        // cancelled by tapping outside.
        val popView = LayoutInflater.from(context).inflate(R.layout.dialog_scan_add_goods, null)
        val builder = AlertDialog.Builder(context!!)
        builder.setView(popView)
        builder.setCancelable(false)
        val dialog = builder.create()
        dialog.show()
        popView.findViewById<TextView>(R.id.msg_tv).text = "未找到【$scanCode】的商品，是否立即新增此商品"
        val cancelTv = popView.findViewById<TextView>(R.id.cancel_text)
        cancelTv.clickWithTrigger {
            dialog.dismiss()
        }
        val confirmTv = popView.findViewById<TextView>(R.id.define_tv)
        confirmTv.clickWithTrigger {
            dialog.dismiss()
            activity?.let {
                // Confirming opens the add-goods screen with the scanned code as the article
                // number, so the new goods can be found by the next scan.
                it.startActivity<AddGoodsActivity>(
                    "add_goods" to "add_goods_from_cash_register",
                    "article_number" to scanCode
                )
            }
        }
    }

    /**
     * Exactly one key is sent: a non-empty goodsCode takes precedence, otherwise the text goes as
     * keyWords.
     */
    private fun searchGoods(key: String, goodsCode: String = "") {
        val params = mutableMapOf<String, Any>()
        if (goodsCode.isEmpty()) {
            params["keyWords"] = key
        } else {
            params["goodsCode"] = goodsCode
        }
        presenter?.getGoodsDetail(params)
    }

    /**
     * Matches on goodsId and returns the first cart entry found, so the dialog edits that instance
     * instead of the fresh search result; null when nothing matches.
     */
    private fun findSelectedGoods(searchGoods: CommonGoodsDetail?): CommonGoodsDetail? {
        selectedGoods?.let {
            it.forEach { itemGoods ->
                if (itemGoods?.goodsId == searchGoods?.goodsId) {
                    return itemGoods
                }
            }
        }
        return null
    }

    override fun onGoodsDetailLoaded(searchGoods: CommonGoodsDetail?) {
        // A result with isShelf 0 only shows the not-for-sale alert and stops.
        if (searchGoods?.isShelf == 0) {
            activity?.let {
                it.alert {
                    message = "无可售商品"
                    okButton { }
                }.show()
            }
        } else {
            // A missing article number, including a null result, offers to add new goods under the
            // scanned code.
            if (searchGoods?.articleNumber.isNullOrEmpty()) {
                showAddGoodsDialog()
            } else {
                // Goods already in the cart reopen with their current quantities; new goods first
                // get every SKU's transaction price set to the goods retail price.
                findSelectedGoods(searchGoods)
                    ?.let { selectItem -> showGoodsDialog(selectItem, true) }
                    ?: kotlin.run {
                        if (searchGoods != null) {
                            searchGoods.orderViewGoodsSkuVO?.forEach { skuItem ->
                                skuItem?.goodsTransactionPrice = searchGoods.retailPrice
                            }
                        }
                        showGoodsDialog(searchGoods, true)
                    }
            }
        }
    }

    override fun showToastMessage(msg: String?) {
        // A null message shows nothing.
        msg?.let { activity?.let { Toast.makeText(it, msg, Toast.LENGTH_SHORT).show() } }
    }

    override fun checkStockLock(isUnlocked: Boolean?, lockInfo: String?) {
        // Only an explicit false blocks; null proceeds like true. While locked, the pending action
        // is dropped and nothing opens.
        if (isUnlocked == false) {
            pendingAction = -1
            val popView = LayoutInflater.from(activity).inflate(R.layout.dialog_stock_lock_remind, null)
            popView.findViewById<TextView>(R.id.msg_text).text =
                getString(R.string.stock_lock_remind_message, lockInfo)
            val builder = AlertDialog.Builder(activity!!)
            builder.setView(popView)
            builder.setCancelable(false)
            val dialog = builder.create()
            dialog.show()
            popView.findViewById<TextView>(R.id.define_text).clickWithTrigger {
                dialog.dismiss()
            }
        } else {
            // Action 1 opens the goods picker under 17 with the current cart, 2 the scanner, 3 the
            // seller picker under 16, 4 openPayBill; -1 or any other value opens nothing.
            when (pendingAction) {
                1 -> activity?.let {
                    it.startActivityForResult<CashRegisterSelectGoodsActivity>(
                        17,
                        "cash_register_select_goods" to selectedGoods
                    )
                }
                2 -> {
                    // Without the camera permission the request uses code 321, and
                    // onPermissionsGranted opens the scanner once it is granted.
                    if (EasyPermissions.hasPermissions(context!!, "android.permission.CAMERA")) {
                        activity!!.startActivityForResult<ScanningActivity>(88)
                    } else {
                        EasyPermissions.requestPermissions(
                            this,
                            getString(R.string.scanning_need_camera_permission),
                            321,
                            "android.permission.CAMERA"
                        )
                    }
                }
                3 -> activity?.let {
                    it.startActivityForResult<SelectSellersActivity>(
                        16,
                        "filter_select_one_seller" to 2,
                        "select_seller" to selectedSellers
                    )
                }
                4 -> openPayBill()
            }
            // Cleared after dispatch so that a later query, such as the one in onHiddenChanged,
            // does not repeat the action.
            pendingAction = -1
        }
    }

    /**
     * Bottom sheet two thirds of the screen high for choosing SKU quantities. Buttons change
     * tempSelectedNum only; confirm copies it into selectedNum and updates the cart, and any other
     * dismissal restores the previous counts.
     */
    @SuppressLint("InflateParams", "SetTextI18n")
    private fun showGoodsDialog(searchGoods: CommonGoodsDetail?, isSearch: Boolean = false) {
        val dialog = Dialog(context!!, R.style.BottomDialog)
        val popView =
            LayoutInflater.from(context).inflate(R.layout.dialog_cash_register_layout, null, false)
        dialog.setContentView(popView)
        dialog.window?.let {
            it.decorView.setPadding(0, 0, 0, 0)
            it.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                DisplayUtil.getScreenHeight(activity!!) * 2 / 3
            )
            it.setGravity(Gravity.BOTTOM)
            it.setWindowAnimations(R.style.BottomDialogAnimStyle)
        }
        val gson = Gson()
        val orderViewGoodsSkuVO = searchGoods?.orderViewGoodsSkuVO
        // Returns before showing anything when the goods or its SKU list is null or empty.
        if (searchGoods == null || orderViewGoodsSkuVO.isNullOrEmpty()) return
        orderViewGoodsSkuVO.forEach { sku ->
            if (sku != null) {
                // Each SKU's property JSON is parsed into customPropList, and its committed count
                // is copied into the working count the buttons edit.
                sku.propIds?.let { propIds ->
                    sku.customPropList = gson
                        .fromJson(propIds, object : TypeToken<List<PropidsItem?>>() {}.type)
                }
                sku.tempSelectedNum = sku.selectedNum
            }
        }
        // The first SKU's property count chooses the layout, so all SKUs are assumed to share that
        // structure; no properties means the dialog is never shown.
        val propCount = orderViewGoodsSkuVO[0]?.customPropList?.size
        if (propCount == null || propCount == 0) return
        dialog.show()
        var scanTitle = ""
        // Finds the SKU whose article number or barcode equals scanCode and keeps its first
        // property value; if several match, the last one wins.
        orderViewGoodsSkuVO.forEach {
            if (it?.articleNumber == scanCode || it?.barcode == scanCode) {
                scanTitle = it?.customPropList?.get(0)?.propvName ?: ""
            }
        }
        val countPopText = popView.findViewById<TextView>(R.id.count_pop_text)
        val priceText = popView.findViewById<TextView>(R.id.price_text)
        with(popView) {
            findViewById<TextView>(R.id.goods_name_text).text = searchGoods.goodsName
            findViewById<TextView>(R.id.goods_num_text).text = "货号：${searchGoods.articleNumber}"
            findViewById<TextView>(R.id.price_name_text).text = "销售价："
            updateSalesCount(countPopText, searchGoods)
            // A positive modified price is shown in place of the retail price.
            priceText.text =
                "￥${"%.2f".format(if ((searchGoods.modifyPrice ?: 0.0) > 0) searchGoods.modifyPrice else searchGoods.retailPrice)}"
            findViewById<TextView>(R.id.title_name_5).text = "销售数"
            findViewById<ImageButton>(R.id.edit_image_btn).clickWithTrigger {
                showModifyPriceDialog(searchGoods, priceText)
            }
        }
        val imageUrl = searchGoods.imageUrl
        if (imageUrl.isNullOrEmpty()) {
            popView.findViewById<ImageView>(R.id.goods_pop_image).setImageResource(R.mipmap.no_picture)
        } else {
            val goodsPopImage = popView.findViewById<ImageView>(R.id.goods_pop_image)
            checkImageUrl(imageUrl)
            // The image is loaded from a path built from imageUrl, with no_picture as both
            // placeholder and error image.
            ImageLoader.loadImage(
                goodsPopImage,
                "https://api.shop.example//img$imageUrl",
                R.mipmap.no_picture,
                R.mipmap.no_picture
            )
        }
        // With a single property all SKUs are listed in one list, the grid is hidden, and unused
        // header columns are hidden.
        if (propCount < 2) {  // 只有一个属性   使用单属性EditText加减
            popView.findViewById<RecyclerView>(R.id.grid_recycler).visibility = View.GONE
            val customPropList = orderViewGoodsSkuVO[0]?.customPropList
            when (customPropList?.size) {
                1 -> {
                    popView.findViewById<TextView>(R.id.prop_title_name_2).visibility = View.GONE
                    popView.findViewById<TextView>(R.id.prop_title_name_3).visibility = View.GONE
                    popView.findViewById<TextView>(R.id.prop_title_name_1).text = customPropList!![0]?.propName
                }
                2 -> {
                    popView.findViewById<TextView>(R.id.prop_title_name_3).visibility = View.GONE
                    popView.findViewById<TextView>(R.id.prop_title_name_1).text = customPropList!![0]?.propName
                    popView.findViewById<TextView>(R.id.prop_title_name_2).text = customPropList[1]?.propName
                }
                3 -> {
                    popView.findViewById<TextView>(R.id.prop_title_name_1).text = customPropList!![0]?.propName
                    popView.findViewById<TextView>(R.id.prop_title_name_2).text = customPropList[1]?.propName
                    popView.findViewById<TextView>(R.id.prop_title_name_3).text = customPropList[2]?.propName
                }
            }
            popView.findViewById<RecyclerView>(R.id.sku_recycler).layoutManager = LinearLayoutManager(popView.context)
            var skuAdapter: CashRegisterSkuAdapter? = null
            @Suppress("UNCHECKED_CAST")
            (searchGoods.orderViewGoodsSkuVO as MutableList<CommonGoodsSku?>?)
                ?.let {
                    // Type 0 adds one only while under stockNum (a null stock counts as 0), type 2
                    // subtracts one down to a floor of 0, type 4 sets zero; every type refreshes
                    // the list and the dialog's count.
                    skuAdapter = CashRegisterSkuAdapter(popView.context, it) { type, _, item ->
                        if (item != null) {
                            when (type) {
                                0 -> {
                                    if (item.tempSelectedNum + 1 > (item.stockNum ?: 0)) {
                                        activity?.let { activity ->
                                            Toast.makeText(activity, "库存不足", Toast.LENGTH_SHORT).show()
                                        }
                                    } else {
                                        item.tempSelectedNum += 1
                                    }
                                }
                                2 -> {
                                    if (item.tempSelectedNum == 0) {
                                        activity?.let { activity ->
                                            Toast.makeText(activity, "不能再减少了", Toast.LENGTH_SHORT).show()
                                        }
                                    } else {
                                        item.tempSelectedNum -= 1
                                    }
                                }
                                4 -> {
                                    item.tempSelectedNum = 0
                                }
                            }
                        }
                        skuAdapter?.notifyDataSetChanged()
                        updateSalesCount(countPopText, searchGoods)
                    }
                }
            popView.findViewById<RecyclerView>(R.id.sku_recycler).adapter = skuAdapter
            // Confirm copies every working count into selectedNum and sums them before deciding
            // what happens to the cart.
            popView.findViewById<AppCompatButton>(R.id.pop_define_btn).clickWithTrigger {
                var selectTotal = 0
                orderViewGoodsSkuVO.forEach {
                    if (it != null) {
                        it.selectedNum = it.tempSelectedNum
                        selectTotal += it.selectedNum
                    }
                }
                // A searched goods is added only if it is not already in the cart and its total is
                // non-zero; goods opened from the cart are removed when their total drops to zero.
                if (isSearch) {
                    if (findSelectedGoods(searchGoods) == null) {
                        if (selectTotal != 0) {  // 选中数量为0 不添加至已选商品列表
                            selectedGoods?.add(searchGoods)
                        }
                    }
                    scanCode = null
                } else {
                    if (selectTotal == 0) selectedGoods?.remove(searchGoods)
                }
                // setGoodsList and updateTotals run on every confirm, because prices or counts may
                // have changed even when the list did not.
                selectedGoods?.let { adapter.setGoodsList(it) }
                updateTotals()
                dialog.dismiss()
            }
            popView.findViewById<ImageButton>(R.id.batch_add_ib).click {
                // Batch add raises each SKU the adapter reports as selected by one, skipping any
                // SKU already at its stock limit without a toast.
                skuAdapter?.getSelectList()?.forEach {
                    if (it != null && it.tempSelectedNum + 1 <= (it.stockNum ?: 0)) {
                        it.tempSelectedNum += 1
                    }
                }
                skuAdapter?.notifyDataSetChanged()
                updateSalesCount(countPopText, searchGoods)
            }
            popView.findViewById<ImageButton>(R.id.batch_sub_ib).click {
                // Batch subtract lowers each selected SKU by one and never goes below zero.
                skuAdapter?.getSelectList()?.forEach {
                    if (it != null) {
                        if (it.tempSelectedNum > 0) {
                            it.tempSelectedNum -= 1
                        }
                    }
                }
                skuAdapter?.notifyDataSetChanged()
                updateSalesCount(countPopText, searchGoods)
            }
        } else {
            // Groups the SKUs by their first property value in first-seen order, e.g. red/S,
            // red/M, blue/S give red → [red/S, red/M] and blue → [blue/S].
            val dataMap = LinkedHashMap<String?, MutableList<CommonGoodsSku?>>()
            orderViewGoodsSkuVO.forEach {
                if (!dataMap.containsKey(it?.customPropList?.get(0)?.propvName)) {
                    val valueList = mutableListOf<CommonGoodsSku?>()
                    valueList.add(it)
                    dataMap[it?.customPropList?.get(0)?.propvName] = valueList
                } else {
                    dataMap[it?.customPropList?.get(0)?.propvName]?.add(it)
                }
            }
            // The first property becomes the grid, so the list headers start from the second
            // property name.
            val customPropList = orderViewGoodsSkuVO[0]?.customPropList
            when (customPropList?.size) {
                2 -> {
                    popView.findViewById<TextView>(R.id.prop_title_name_2).visibility = View.GONE
                    popView.findViewById<TextView>(R.id.prop_title_name_3).visibility = View.GONE
                    popView.findViewById<TextView>(R.id.prop_title_name_1).text = customPropList!![1]?.propName
                }
                3 -> {
                    popView.findViewById<TextView>(R.id.prop_title_name_3).visibility = View.GONE
                    popView.findViewById<TextView>(R.id.prop_title_name_1).text = customPropList!![1]?.propName
                    popView.findViewById<TextView>(R.id.prop_title_name_2).text = customPropList[2]?.propName
                }
                4 -> {
                    popView.findViewById<TextView>(R.id.prop_title_name_1).text = customPropList!![1]?.propName
                    popView.findViewById<TextView>(R.id.prop_title_name_2).text = customPropList[2]?.propName
                    popView.findViewById<TextView>(R.id.prop_title_name_3).text = customPropList[3]?.propName
                }
            }
            val skuRecycler = popView.findViewById<RecyclerView>(R.id.sku_recycler)
            skuRecycler.layoutManager = LinearLayoutManager(activity)
            popView.findViewById<RecyclerView>(R.id.grid_recycler).layoutManager = GridLayoutManager(activity, 4)
            // 选中一个首属性后，在下方列表中展示它的 sku
            val gridAdapter = DialogCashRegisterGridAdapter(popView.context, dataMap) { propvName: String? ->
                skuRecycler.adapter = CashRegisterSkuAdapter(
                    popView.context,
                    dataMap[propvName] ?: mutableListOf()
                ) { type, _, item ->
                    if (item != null) {
                        when (type) {
                            0 -> {
                                if (item.tempSelectedNum + 1 > (item.stockNum ?: 0)) {
                                    activity?.let { activity ->
                                        Toast.makeText(activity, "库存不足", Toast.LENGTH_SHORT).show()
                                    }
                                } else {
                                    item.tempSelectedNum += 1
                                }
                            }
                            2 -> {
                                if (item.tempSelectedNum == 0) {
                                    activity?.let { activity ->
                                        Toast.makeText(activity, "不能再减少了", Toast.LENGTH_SHORT).show()
                                    }
                                } else {
                                    item.tempSelectedNum -= 1
                                }
                            }
                            4 -> {
                                item.tempSelectedNum = 0
                            }
                        }
                    }
                    skuRecycler.adapter?.notifyDataSetChanged()
                    updateSalesCount(countPopText, searchGoods)
                }
            }
            popView.findViewById<RecyclerView>(R.id.grid_recycler).adapter = gridAdapter
            // A scan preselects the group holding the scanned SKU; otherwise, or without a match,
            // the first group is selected.
            if (isSearch && scanTitle.isNotEmpty()) {
                gridAdapter.selectItem(scanTitle)
            } else {
                gridAdapter.selectFirstItem()
            }
            // Same commit rules as the single-property confirm, applied to every SKU across all
            // groups.
            popView.findViewById<AppCompatButton>(R.id.pop_define_btn).clickWithTrigger {
                var selectTotal = 0
                orderViewGoodsSkuVO.forEach {
                    if (it != null) {
                        it.selectedNum = it.tempSelectedNum
                        selectTotal += it.selectedNum
                    }
                }
                if (isSearch) {
                    if (findSelectedGoods(searchGoods) == null) {
                        if (selectTotal != 0) {
                            selectedGoods?.add(searchGoods)
                        }
                    }
                    scanCode = null
                } else {
                    if (selectTotal == 0) selectedGoods?.remove(searchGoods)
                }
                selectedGoods?.let { adapter.setGoodsList(it) }
                updateTotals()
                dialog.dismiss()
            }
            // Batch buttons act only on the group currently shown, found through the list's
            // current adapter.
            popView.findViewById<ImageButton>(R.id.batch_add_ib).click {
                (popView.findViewById<RecyclerView>(R.id.sku_recycler).adapter as? CashRegisterSkuAdapter)
                    ?.let { skuAdapter ->
                        skuAdapter.getSelectList().forEach {
                            if (it != null && it.tempSelectedNum + 1 <= (it.stockNum ?: 0)) {
                                it.tempSelectedNum += 1
                            }
                        }
                        skuAdapter.notifyDataSetChanged()
                    }
                // The count is refreshed even when the list has no adapter, and it always covers
                // all groups.
                updateSalesCount(countPopText, searchGoods)
            }
            popView.findViewById<ImageButton>(R.id.batch_sub_ib).click {
                (popView.findViewById<RecyclerView>(R.id.sku_recycler).adapter as? CashRegisterSkuAdapter)
                    ?.let { skuAdapter ->
                        skuAdapter.getSelectList().forEach {
                            if (it != null) {
                                if (it.tempSelectedNum > 0) {
                                    it.tempSelectedNum -= 1
                                }
                            }
                        }
                        skuAdapter.notifyDataSetChanged()
                    }
                updateSalesCount(countPopText, searchGoods)
            }
        }
        /** 取消弹窗的时候使用  恢复之前备份的选择文档 */
        dialog.setOnDismissListener {
            // After a confirm the two counts already match, so this only undoes edits when the
            // sheet closes some other way.
            searchGoods.orderViewGoodsSkuVO?.forEach {
                if (it != null) {
                    it.tempSelectedNum = it.selectedNum
                }
            }
        }
    }

    /**
     * Shows the sum of the working counts over all SKUs, e.g. 2 + 0 + 3 shows 销售数：5, so it can
     * differ from the committed cart total.
     */
    @SuppressLint("SetTextI18n")
    private fun updateSalesCount(view: TextView, detail: CommonGoodsDetail) {
        var count = 0
        detail.orderViewGoodsSkuVO?.forEach { skuItem ->
            count += skuItem?.tempSelectedNum ?: 0
        }
        view.text = "销售数：$count"
    }

    /**
     * Two tabs: 打折 sets the price by discount, where 10 means full price, and 改价 sets a price
     * directly. Confirm writes the temp fields and the price label and applies them through
     * applyModifiedPrice; cancel clears the goods-level overrides.
     */
    @SuppressLint("InflateParams", "SetTextI18n")
    private fun showModifyPriceDialog(detail: CommonGoodsDetail, view: TextView) {
        // The working price starts from the current modified price, or the retail price when none
        // is set.
        detail.tempModifyPrice = detail.modifyPrice ?: detail.retailPrice
        val popView = LayoutInflater.from(context).inflate(R.layout.dialog_modify_price_cr, null)
        val tabLayout = popView.findViewById<SegmentTabLayout>(R.id.tab_layout)
        val zheEdit = popView.findViewById<AppCompatEditText>(R.id.zhe_edit)
        val zheText = popView.findViewById<AppCompatTextView>(R.id.zhe_text)
        val modifyEdit = popView.findViewById<EditTextField>(R.id.modify_edit)
        val discountLayout = popView.findViewById<LinearLayout>(R.id.discount_layout)
        val titles = arrayOf("打折", "改价")
        tabLayout.setTabData(titles)
        tabLayout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                if (position == 0) {
                    discountLayout.visibility = View.VISIBLE
                    modifyEdit.visibility = View.GONE
                } else {
                    discountLayout.visibility = View.GONE
                    modifyEdit.visibility = View.VISIBLE
                }
            }

            override fun onTabReselect(position: Int) {}

        })
        popView.findViewById<AppCompatTextView>(R.id.first_price_text).text =
            "原价：￥${"%.2f".format(detail.retailPrice ?: 0.0)}"
        // When the SKUs carry different discounts no single discounted price can be shown, so the
        // label stays without an amount.
        if (hasMixedDiscounts(detail)) {
            zheText.text = "折，折后价："
        } else {
            // Discounted price is retail × discount / 10, e.g. 100.00 at 8.5 shows 85.00.
            zheText.text =
                "折，折后价：￥${"%.2f".format((detail.retailPrice
                    ?: 0.0) * (detail.goodsDiscount ?: 10.0) / 10)}"
        }
        // Goods whose price was set directly open on the 改价 tab with the current price filled in.
        if (detail.goodsPreferentialType != null && detail.goodsPreferentialType == 2) {
            tabLayout.currentTab = 1
            modifyEdit.visibility = View.VISIBLE
            discountLayout.visibility = View.GONE
            modifyEdit.setText("%.2f".format(detail.tempModifyPrice ?: 0.0))
        } else {
            // Mixed discounts leave the discount field empty instead of showing the first SKU's
            // value.
            if (hasMixedDiscounts(detail)) {
                zheEdit.setText("")
            } else {
                zheEdit.setText((detail.goodsDiscount ?: "").toString())
            }
        }
        popView.findViewById<TextView>(R.id.title_name).text = "修改销售价"
        zheEdit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // A lone "." is cleared. When the second character is not a dot and a dot is
                // present, the last character is dropped unless the dot sits exactly two places
                // from the end; setText calls this watcher again, so the check repeats.
                if (s?.isNotEmpty() == true) {
                    if (s.toString().length == 1 && s.toString() == ".") {
                        zheEdit.setText("")
                    } else if (s.toString().length > 1) {    // 第二位不等于点的时候置只输入一位小数
                        if (s.toString()[1] != '.') {
                            val dex =
                                zheEdit.text.toString().indexOf(".")
                            if (dex < 0) {
                                return
                            } else {
                                // Kept as is, e.g. "12.34": the dot at index 2 equals length 5 −
                                // 3, so the method returns here.
                                if (dex == s.length - 3) {
                                    return
                                } else {
                                    val clean =
                                        zheEdit.text.toString().substring(0, s.toString().length - 1)
                                    zheEdit.setText(clean)
                                }
                            }
                        }
                    }
                }
                // An empty field counts as 10, so the label shows the full retail price.
                val discountText = "%.2f".format(
                    (detail.retailPrice
                        ?: 0.0) * (if (s.isNullOrEmpty()) 10.0 else s.toString().toDouble()) / 10
                )
                zheText.text = "折，折后价：￥$discountText"
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // Disables the price label while the text before the change has exactly two
                // characters after its dot, and enables it in every other case.
                if (s.toString().contains(".")) {
                    val dex = s.toString().indexOf(".")
                    if (dex < 0) {
                        return
                    } else {
                        if (dex == s!!.length - 3) {
                            zheText.isEnabled = false
                            return
                        } else {
                            zheText.isEnabled = true
                        }
                    }
                } else {
                    zheText.isEnabled = true
                }
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Only when the second character is not a dot: the field is disabled once two
                // characters follow the dot and enabled again otherwise.
                if (s.toString().length > 1 && s.toString()[1] != '.') {
                    val dex = s.toString().indexOf(".")
                    if (dex < 0) {
                        return
                    } else {
                        if (dex == s.toString().length - 3) {
                            zheEdit.isEnabled = false
                            return
                        } else {
                            zheEdit.isEnabled = true
                        }
                    }
                }
            }
        })
        // The keyboard is shown for the price field, even when the dialog opens on the discount
        // tab.
        modifyEdit.showKeyboard()
        val builder = AlertDialog.Builder(context!!)
        builder.setView(popView)
        builder.setCancelable(false)
        val dialog = builder.create()
        dialog.show()
        with(popView) {
            findViewById<TextView>(R.id.cancel_modify_text).click {
                // Cancel clears only the goods-level override fields; SKU prices and the price
                // label keep their current values.
                detail.modifyPrice = null
                detail.tempModifyPrice = null
                detail.goodsPreferentialType = null
                if (dialog.isShowing) dialog.dismiss()
            }
            findViewById<TextView>(R.id.define_modify_text).click {
                // The temp fields and the price label are written, then applied to the goods and
                // its SKUs.
                if (tabLayout.currentTab == 0) {
                    // Input that does not parse as a number stops here with a toast, and the
                    // dialog stays open.
                    val discount = zheEdit.text.toString().trim()
                    if (discount.toDoubleOrNull() == null) {
                        activity?.let { Toast.makeText(it, "折扣不能为空", Toast.LENGTH_SHORT).show() }
                        return@click
                    }
                    // Price is retail × (discount / 10) rounded to 2 places, e.g. 59.90 at 8 gives
                    // 47.92; type 1 marks a discount.
                    detail.tempModifyPrice = MoneyUtil.mul(
                        detail.retailPrice ?: 0.0,
                        MoneyUtil.div(discount.toDouble(), 10.0),
                        2
                    )
                    detail.tempDiscount = discount.toDouble()
                    detail.tempType = 1
                    view.text = "￥${"%.2f".format(detail.tempModifyPrice)}"
                } else {
                    val price = modifyEdit.text.toString().trim()
                    if (price.toDoubleOrNull() == null) {
                        activity?.let { Toast.makeText(it, "销售价不能为空", Toast.LENGTH_SHORT).show() }
                        return@click
                    }
                    // A direct price resets the discount to 10.0 and uses type 2, which holdOrder
                    // turns into zero discount money.
                    detail.tempModifyPrice = price.toDouble()
                    detail.tempType = 2
                    detail.tempDiscount = 10.0
                    view.text = "￥${"%.2f".format(detail.tempModifyPrice)}"
                }
                applyModifiedPrice(detail)
                dialog.dismiss()
            }
        }
    }

    /**
     * Copies the working values onto the goods and onto every SKU, so all SKUs of this goods end
     * up with the same discount and transaction price, then refreshes the cart list and totals.
     */
    private fun applyModifiedPrice(detail: CommonGoodsDetail) {
        detail.modifyPrice = detail.tempModifyPrice
        // A missing temp discount falls back to 10.0 (full price) on the goods and each SKU alike.
        detail.goodsDiscount = detail.tempDiscount ?: 10.0
        detail.goodsPreferentialType = detail.tempType
        detail.orderViewGoodsSkuVO?.forEach { skuItem ->
            skuItem?.goodsDiscount = detail.tempDiscount ?: 10.0
            skuItem?.goodsTransactionPrice = detail.tempModifyPrice
        }
        adapter.notifyDataSetChanged()
        updateTotals()
    }

    /**
     * 是否存在不同折扣的sku
     */
    private fun hasMixedDiscounts(detail: CommonGoodsDetail): Boolean {
        // Each SKU is compared with the first SKU's discount (10.0 when null), e.g. [8.0, 8.0,
        // 9.0] is mixed; an empty or null list is not.
        val skuList = detail.orderViewGoodsSkuVO
        val discount = skuList?.getOrNull(0)?.goodsDiscount ?: 10.0
        return skuList?.filter { it?.goodsDiscount != discount }.isNullOrEmpty().not()
    }

    private fun showDeleteDialog(position: Int) {
        // Removes by adapter position only after confirmation, so the position must still index
        // selectedGoods when the user taps yes; the totals are recomputed afterwards.
        context?.let {
            it.alert {
                yesButton {
                    selectedGoods?.removeAt(position)
                    adapter.notifyDataSetChanged()
                    updateTotals()
                }
                noButton { }
            }.show()
        }
    }
}
