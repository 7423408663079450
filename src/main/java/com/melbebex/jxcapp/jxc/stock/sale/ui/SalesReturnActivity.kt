/*
 * Runs the sales-return screen, which has two modes on one tab bar: tab 0 returns goods from a
 * chosen sales order, and tab 1 is a direct return of picked or scanned goods. Both modes share
 * one recycler, which swaps between an order adapter and a goods adapter, and one footer that
 * updateTotal recomputes from whichever list the current tab shows. Sub-screens are opened with
 * request codes 15, 16, 24 and 66 and answer in onActivityResult, while a chosen order comes back
 * through onNewIntent and handleIntent. Presenter replies arrive in the view callbacks: the
 * stock-lock check in checkLockSuccess, accounts in onAccountsLoaded, scan search in
 * getSalesReturnGoodsDetailSuccess, and submission in onSalesReturnSuccess. Submitting always goes
 * define button, then loadOrders, then checkLockSuccess with returnType 1, then submitReturn.
 */
package com.melbebex.jxcapp.jxc.stock.sale.ui

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager

import com.app.core.library.image.ImageLoader2
import com.app.core.library.util.DisplayUtils
import com.app.core.library.util.MoneyUtil
import com.app.main.business.stock.sale.adapter.SalesReturnGoodsSkuAdapter
import com.app.main.business.stock.sale.adapter.SalesReturnOrderSkuAdapter
import com.app.main.business.stock.sale.contract.SalesReturnView
import com.app.main.business.stock.sale.presenter.SalesReturnPresenter
import com.flyco.tablayout.listener.OnTabSelectListener
import com.melbebex.android.jxc.R
import com.melbebex.jxc.library.base.BaseActivity
import com.melbebex.jxcapp.jxc.bean.User
import com.melbebex.jxcapp.jxc.bean.goods.CommonGoodsDetail
import com.melbebex.jxcapp.jxc.bean.home.params.PropidsItem
import com.melbebex.jxcapp.jxc.bean.sales.SalesOrderDetail
import com.melbebex.jxcapp.jxc.bean.sales.SalesOrderDetailGoodsList
import com.melbebex.jxcapp.jxc.bean.sales.SalesReturnResult
import com.melbebex.jxcapp.jxc.bean.stock.StoreUserInfo
import com.melbebex.jxcapp.jxc.bean.vip.NewPayInfo
import com.melbebex.jxcapp.jxc.bean.vip.VipListItem
import com.melbebex.jxcapp.jxc.common.checkImageUrl
import com.melbebex.jxcapp.jxc.common.click
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import com.melbebex.jxcapp.jxc.common.currentUser
import com.melbebex.jxcapp.jxc.common.setupPriceInput
import com.melbebex.jxcapp.jxc.main.ScanningActivity
import com.melbebex.jxcapp.jxc.stock.purchase.adapter.DialogAccountAdapter
import com.melbebex.jxcapp.jxc.stock.sale.adapter.SalesReturnByGoodsAdapter
import com.melbebex.jxcapp.jxc.stock.sale.adapter.SalesReturnByOrderAdapter
import com.melbebex.jxcapp.jxc.vip.ui.VipManageListActivity

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

import kotlinx.android.synthetic.main.activity_sales_return.*
import kotlinx.android.synthetic.main.dialog_modify_cost_price.view.*
import kotlinx.android.synthetic.main.dialog_purchase_return_layout.view.*
import kotlinx.android.synthetic.main.dialog_purchase_settlement_account.view.*
import kotlinx.android.synthetic.main.dialog_scan_no_data.view.*
import kotlinx.android.synthetic.main.dialog_stock_lock_remind.view.*

import org.jetbrains.anko.alert
import org.jetbrains.anko.longToast
import org.jetbrains.anko.okButton
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

/**
 *    desc   : 销售退货页面
 */
class SalesReturnActivity : BaseActivity<SalesReturnPresenter>(), SalesReturnView,
    EasyPermissions.PermissionCallbacks {

    // 选单退货的退款账户
    private var firstAccount: NewPayInfo? = null

    // 直接退货账户
    private var directAccount: NewPayInfo? = null

    // 结算账户列表
    private var accounts: List<NewPayInfo>? = null
    /**
     * Set when the user opens an account picker before the account list has arrived.
     * onAccountsLoaded clears it and opens the dialog once a non-empty list comes back.
     */
    private var showAccountOnLoad: Boolean = false

    // 选择退货订单
    private var selectedOrder: SalesOrderDetail? = null
    /**
     * The last code returned by the scanner (request 66), kept so showNoGoodsDialog can quote it
     * after the search reply comes back.
     */
    private var scanCode: String? = null

    // 退货订单适配器
    private lateinit var mSalesReturnByOrderAdapter: SalesReturnByOrderAdapter

    // 退货商品适配器
    private lateinit var mSalesReturnByGoodsAdapter: SalesReturnByGoodsAdapter

    // 为 1 时，库存锁定检查通过后提交退货单
    private var returnType: Int = 0

    /**
     * Read once in initData. A versionType of 0 disables the customer picker in initView.
     */
    private var user: User? = null

    /**
     * The customer picked via request 24. Null means a walk-in customer: direct returns then send
     * memberId "0" and nickName "散客", and the member-balance account is refused.
     */
    private var selectedVip: VipListItem? = null

    /**
     * Sellers returned by request 16 and sent as the salesmen array. A direct return is refused
     * when this is null or empty.
     */
    private var selectedSellers: ArrayList<StoreUserInfo>? = arrayListOf()

    /**
     * The direct-return goods list shared by the goods adapter, updateTotal and submitReturn. It
     * is replaced from request 15 or the copy intent and edited in place by showEditGoodsDialog.
     * It starts empty but becomes null if an intent lacks the extra.
     */
    private var selectedGoods: ArrayList<CommonGoodsDetail>? = arrayListOf()

    override fun getLayoutId(): Int = R.layout.activity_sales_return

    /**
     * The order matters: initView creates both lateinit adapters before handleIntent and
     * loadCopiedGoods use them. This first loadOrders runs the stock-lock check with returnType
     * still 0, so a failed check closes the screen instead of submitting.
     */
    override fun initData(savedInstanceState: Bundle?) {
        user = currentUser()
        getTitleTextView()?.text = getString(R.string.sales_return)
        initView()
        firstOrderReturn()
        directReturn()
        loadOrders()
        // 加载结算账户列表
        loadOrderList()

        // 处理传值
        handleIntent(intent)
        //处理复制的商品
        loadCopiedGoods()
    }

    /**
     * 通过传值加载复制的商品
     */

    private fun loadCopiedGoods() {
        // Only runs when the launching intent carries a non-zero "copy" flag; otherwise the empty
        // default list is kept.
        if(intent.getIntExtra("copy", 0) == 0) return
        // Replaces the list wholesale, so a missing extra leaves selectedGoods null and nothing
        // below runs.
        selectedGoods = intent.getParcelableArrayListExtra("select_sales_return_goods")
        if (!selectedGoods.isNullOrEmpty()) {
            // Switches to the direct tab by hand, mirroring the tab-1 branch of onTabSelect, so
            // the copied goods are shown with the goods adapter and counted by updateTotal.
            tab_layout.currentTab = 1
            first_layout.visibility = View.GONE
            direct_layout.visibility = View.VISIBLE
            return_recycler.adapter = mSalesReturnByGoodsAdapter
            selectedGoods?.run {
                mSalesReturnByGoodsAdapter.updateData(this)
                updateTotal()
            }
        }
    }

    /**
     * Called from initData and onNewIntent. It keeps only order goods whose customReturnNum is
     * above 0; for example, goods with customReturnNum 2, 0 and 1 give a two-entry list. With no
     * order extra, the filter result is null and the adapter keeps its current list.
     */
    private fun handleIntent(intent: Intent?) {
        selectedOrder = intent?.getParcelableExtra("return_goods_order")
        // 非全退的货
        val retailGoodsList = selectedOrder?.purchaseOrderViewGoodsVO?.filter { (it?.customReturnNum ?: 0) > 0 } as MutableList<SalesOrderDetailGoodsList?>?
        retailGoodsList?.run {
            // Hands the filtered list itself to the order adapter. updateTotal, showDeleteDialog
            // and submitReturn all read this same list while tab 0 is shown.
            mSalesReturnByOrderAdapter.goodsList = this
            order_text.text = selectedOrder?.orderCode
            updateTotal()
        }
    }

    private fun initView() {
        // Version type 0 blocks choosing a customer and removes the row's compound drawables, so
        // every return from this account type stays a walk-in unless a customer arrives another
        // way.
        if (user?.versionType == 0) {
            select_vip_layout.isEnabled = false
            client_text.setCompoundDrawablesRelative(null, null, null, null)
        }
        // 选择客户
        select_vip_layout.clickWithTrigger {
            // Request 24 is answered in onActivityResult with a "vip" extra.
            startActivityForResult<VipManageListActivity>(24, "from" to "select")
        }

        // Tab index 0 is the order-based mode and index 1 is the direct mode. Most methods here
        // branch on tab_layout.currentTab == 0, so this order must match those branches.
        tab_layout.setTabData(arrayOf(getString(R.string.first_return), getString(R.string.direct_return)))
        tab_layout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                // The adapter is swapped before updateTotal, and updateTotal reads currentTab, so
                // the footer always shows the total for the newly selected mode.
                if (position == 0) {
                    first_layout.visibility = View.VISIBLE
                    direct_layout.visibility = View.GONE
                    return_recycler.adapter = mSalesReturnByOrderAdapter
                    updateTotal()
                } else {
                    first_layout.visibility = View.GONE
                    direct_layout.visibility = View.VISIBLE
                    return_recycler.adapter = mSalesReturnByGoodsAdapter
                    updateTotal()
                }
            }

            override fun onTabReselect(position: Int) {

            }
        })
        // Only toggles visibility of both base sections; submitReturn does not read the check box.
        check_box_.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                first_base_layout.visibility = View.GONE
                direct_base_layout.visibility = View.GONE
            } else {
                first_base_layout.visibility = View.VISIBLE
                direct_base_layout.visibility = View.VISIBLE
            }
        }
        return_recycler.layoutManager = LinearLayoutManager(this)
        // The first callback receives a list position to delete, and the second receives a
        // position and its goods entry to edit in a bottom sheet.
        mSalesReturnByOrderAdapter = SalesReturnByOrderAdapter(
            this,
            { p ->
                // 移除退货订单中的商品
                showDeleteDialog(p)
            },
            { p, g -> showEditDialog(p, g) })
        // The order adapter is attached first because tab 0 is the initial tab.
        return_recycler.adapter = mSalesReturnByOrderAdapter

        mSalesReturnByGoodsAdapter = SalesReturnByGoodsAdapter(
            this,
            { p ->
                // 移除直接退货的商品
                showDeleteDialog(p)
            },
            { p, g -> showEditGoodsDialog(p, g) })

        // Does not submit directly. It marks the intent to submit and reruns the stock-lock check,
        // and checkLockSuccess calls submitReturn only when the check passes.
        define_btn.clickWithTrigger {
            returnType = 1
            loadOrders()
        }

        // Resets the customer to a walk-in, which re-enables the walk-in rules in submitReturn.
        clean_vip_ib.click {
            selectedVip = null
            client_text.text = "散客"
            clean_vip_ib.visibility = View.GONE
        }
    }

    /**
     * 直接退货部分点击事件
     */
    private fun directReturn() {
        // 选择销售员
        direct_seller_layout.clickWithTrigger {
            // Passes the current selection along with filter value 2. The chosen sellers come back
            // under "select_seller" on request 16.
            startActivityForResult<SelectSellersActivity>(
                16,
                "filter_select_one_seller" to 2,
                "select_seller" to selectedSellers
            )
        }

        // If accounts are not loaded yet, it requests them and defers the dialog through
        // showAccountOnLoad. showAccountDialog stores the pick in directAccount because this tab
        // is 1.
        direct_select_layout.clickWithTrigger {
            if (accounts.isNullOrEmpty()) {
                showAccountOnLoad = true
                loadOrderList()
            } else {
                accounts?.run { showAccountDialog(this) }
            }
        }

        scan_layout.clickWithTrigger {
            // The scanner opens at once only when the camera permission is held. Otherwise request
            // 321 is raised, and onPermissionsGranted opens the scanner with the same request code
            // 66.
            if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
                startActivityForResult<ScanningActivity>(66)
            } else {
                EasyPermissions.requestPermissions(
                    this, getString(R.string.scanning_need_camera_permission), 321,
                    Manifest.permission.CAMERA
                )
            }
        }

        select_goods_layout.clickWithTrigger {
            // Sends the current goods list and receives the whole edited list back on request 15.
            startActivityForResult<SalesReturnSelectGoodsActivity>(15, "select_sales_return_goods" to selectedGoods)
        }
    }

    /**
     * 选单退货部分点击事件
     */
    private fun firstOrderReturn() {
        // 选择结算账户
        first_select_layout.clickWithTrigger {
            // Same deferred-loading path as the direct picker; showAccountDialog writes the choice
            // to firstAccount because this tab is 0.
            if (accounts.isNullOrEmpty()) {
                showAccountOnLoad = true
                loadOrderList()
            } else {
                accounts?.run { showAccountDialog(this) }
            }
        }

        // 选择销售订单
        select_order_layout.clickWithTrigger {
            // No request code is used. A chosen order is read by handleIntent when an intent
            // carrying "return_goods_order" reaches onNewIntent.
            startActivity<SalesOrderActivity>("select_sales_order" to "select_sales_order")
        }
    }

    /**
     * 检查库存锁定状态
     */
    private fun loadOrders() {
        // Sends empty params; the presenter's answer arrives in checkLockSuccess, where returnType
        // decides whether to submit.
        val params = mutableMapOf<String, Any?>()
        mPresenter?.loadOrders(params)
    }

    /**
     * 加载结算账户列表
     */
    private fun loadOrderList() {
        val params = mutableMapOf<String, Any?>()
        // The reply arrives in onAccountsLoaded, which ignores a null or empty list.
        params["queryType"] = 1
        params["status"] = 0
        mPresenter?.loadPayAccounts(params)
    }

    /**
     * Answers a scan search. A null goods entry gives a null isShelf, which is not 0, so it
     * reaches the elvis branch and shows the not-found dialog. Passing the list size as the
     * position makes showEditGoodsDialog append the item rather than replace one, even if the same
     * goods are already listed.
     */
    override fun getSalesReturnGoodsDetailSuccess(goods: CommonGoodsDetail?) {
        val isShelf = goods?.isShelf
        if (isShelf != 0) {
            goods?.run { showEditGoodsDialog(selectedGoods?.size ?: 0, this) } ?: showNoGoodsDialog()
        } else {
            alert {
                message = "该商品已下架"
                okButton { }
            }.show()
        }
    }

    /**
     * 提交退货单
     */
    private fun submitReturn() {
        // Builds one JSON body for the current tab. Each validation failure shows a toast and
        // returns before the presenter is called.
        val params = JsonObject()
        val detail = JsonArray()
        when (tab_layout.currentTab) {
            0 -> {
                val goods = mSalesReturnByOrderAdapter.goodsList
                // Tab 0 needs a non-empty order goods list and a chosen refund account.
                if (goods.isNullOrEmpty()) {
                    toast("未选择退货订单")
                    return
                }
                if (firstAccount == null) {
                    toast("请选择退款账户")
                    return
                }
                // The order counts as a walk-in only when both the memberId is empty or "0" and
                // the nickName is empty or "散客". In that case, the account whose display name is
                // "会员余额" is refused.
                if ((selectedOrder?.memberId.isNullOrEmpty() || selectedOrder?.memberId == "0") && (selectedOrder?.nickName.isNullOrEmpty() || selectedOrder?.nickName == "散客")) {
                    if (firstAccount?.accountName == "会员余额") {
                        longToast("该订单的客户不是您的会员，结算方式不能选择“会员余额”")
                        return
                    }
                }
                params.addProperty("transTypeId", "T103")
                params.addProperty("channel", 20)
                params.addProperty("orderOriginId", selectedOrder?.id)
                params.addProperty("payTypeId", firstAccount?.id)
                params.addProperty("payType", firstAccount?.payType)
                params.addProperty("payTypeName", firstAccount?.accountName)
                params.addProperty("remark", first_remarks_edit.text.toString().trim())
                // Only SKUs with a non-null, non-zero returnNum are sent. The total adds
                // goodsShareEquallyPrice × returnNum, rounded to 2 places per line; for example,
                // 12.5 × 3 adds 37.5.
                var skuCount = 0
                var totalPrice = 0.0
                for (goodsList in goods) {
                    goodsList?.purchaseOrderViewGoodsSkuVO?.forEach { sku ->
                        if (sku?.returnNum != null && sku.returnNum != 0) {
                            skuCount += sku.returnNum ?: 0
                            val goodsShareEquallyPrice = goodsList.goodsShareEquallyPrice ?: 0.0
                            totalPrice = MoneyUtil.add(
                                totalPrice, MoneyUtil.multiply(
                                    goodsShareEquallyPrice,
                                    sku.returnNum ?: 0, 2
                                )
                            )
                            detail.add(JsonObject().apply {
                                addProperty("goodsSpuCode", goodsList.goodsCode)
                                addProperty("transQty", sku.returnNum)
                                addProperty("goodsCostPrice", goodsList.costPrice)
                                addProperty("goodsSkuCode", sku.goodsSkuCode)
                                addProperty("goodsTransactionPrice", goodsList.goodsShareEquallyPrice)
                            })
                        }
                    }
                }
                // orderSpuQty counts every goods entry in the list, including entries whose SKUs
                // all have zero return quantity.
                params.addProperty("orderSpuQty", goods.size)
                params.addProperty("orderSkuQty", skuCount)
                params.addProperty("orderTransactionMoney", totalPrice)
                params.add("orderDetailModel", detail)
            }
            else -> {
                // run yields Unit for a non-null list, so the elvis branch fires only when
                // selectedGoods is null. Null and empty lists both stop with the same toast.
                selectedGoods?.run {
                    if (isEmpty()) {
                        toast("未选择退货商品")
                        return
                    }
                } ?: toast("未选择退货商品").also {
                    return
                }

                // Same null-or-empty guard for sellers as for the goods above.
                selectedSellers?.run {
                    if (isEmpty()) {
                        toast("请选择销售员")
                        return
                    }
                } ?: toast("请选择销售员").also {
                    return
                }

                // A missing account stops with a toast. With no customer picked, the
                // member-balance account is refused before any property is written.
                directAccount?.run {
                    if (selectedVip == null && accountName == "会员余额") {
                        longToast("散客的结算方式不能选择“会员余额”")
                        return
                    }
                    params.addProperty("transTypeId", "T102")
                    params.addProperty("channel", 20)
                    params.addProperty("payTypeId", id)
                    params.addProperty("payType", payType)
                    params.addProperty("payTypeName", accountName)
                    params.addProperty("remark", direct_remarks_edit.text.toString().trim())
                } ?: toast("请选择退款账户").also {
                    return
                }
                // A SKU is skipped when it is null or its selectedNum is 0. The transaction total
                // uses the edited modifyPrice; for example, modifyPrice 20.0 × 2 adds 40.0.
                var skuCount = 0
                var totalPrice = 0.0
                var retailMoney = 0.0
                selectedGoods?.forEach { spu ->
                    spu?.orderViewGoodsSkuVO?.forEach { sku ->
                        if (sku == null || sku.selectedNum == 0) return@forEach
                        skuCount += (sku.selectedNum ?: 0)
                        retailMoney = MoneyUtil.add(
                            retailMoney,
                            MoneyUtil.multiply(spu.retailPrice ?: 0.0, sku.selectedNum, 2)
                        )
                        totalPrice = MoneyUtil.add(
                            totalPrice,
                            MoneyUtil.multiply(spu.modifyPrice ?: 0.0, sku.selectedNum, 2)
                        )
                        detail.add(JsonObject().apply {
                            addProperty("goodsSpuCode", spu.goodsCode)
                            addProperty("transQty", sku.selectedNum)
                            addProperty("goodsCostPrice", spu.costPrice)
                            addProperty("goodsSkuCode", sku.goodsSkuCode)
                            addProperty("goodsTransactionPrice", spu.modifyPrice)
                        })
                    }
                }
                params.addProperty("orderSpuQty", selectedGoods?.size ?: 0)
                params.addProperty("orderSkuQty", skuCount)
                params.addProperty("orderTransactionMoney", totalPrice)
                params.add("orderDetailModel", detail)

                // Sends one object per selected seller, carrying its id and userName.
                params.add("salesmen", JsonArray().apply {
                    selectedSellers?.forEach {
                        add(JsonObject().apply {
                            addProperty("salesmanId", it?.id)
                            addProperty("salesmanName", it?.userName)
                        })
                    }
                })
                // Falls back to the walk-in identity when no customer is picked.
                params.addProperty("memberId", selectedVip?.memberId ?: "0")
                params.addProperty("nickName", selectedVip?.nickName ?: "散客")
            }
        }
        // A successful reply lands in onSalesReturnSuccess.
        mPresenter?.submitReturn(params)
    }

    /**
     * Recomputes the footer from the current tab's list. Tab 0 uses returnNum ×
     * goodsShareEquallyPrice, and tab 1 uses selectedNum × modifyPrice, each rounded to 2 places.
     * For example, quantities 1 and 2 at 9.99 give "共3件，合计￥29.97".
     */
    @SuppressLint("SetTextI18n")
    private fun updateTotal() {
        var count = 0
        var total = 0.0
        if (tab_layout.currentTab == 0) {
            mSalesReturnByOrderAdapter.goodsList.forEach { spu ->
                spu?.purchaseOrderViewGoodsSkuVO?.forEach { sku ->
                    val returnNum = sku?.returnNum ?: 0
                    count += returnNum
                    total += MoneyUtil.multiply(
                        returnNum.toDouble(),
                        spu.goodsShareEquallyPrice ?: 0.0,
                        2
                    )
                }
            }
        } else {
            selectedGoods?.forEach { spu ->
                spu?.orderViewGoodsSkuVO?.forEach { sku ->
                    count += (sku?.selectedNum ?: 0)
                    total += MoneyUtil.multiply(
                        (sku?.selectedNum ?: 0).toDouble(),
                        spu.modifyPrice ?: 0.0, 2
                    )
                }
            }
        }
        count_text.text = "共" + count + "件，合计￥" + String.format("%.2f", total)
    }

    @SuppressLint("SetTextI18n")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handles request codes 15 (goods), 66 (scan), 16 (sellers) and 24 (customer). Any result
        // other than RESULT_OK is ignored.
        if (requestCode == 15 && resultCode == Activity.RESULT_OK) {
            // 返回商品
            selectedGoods = data?.getParcelableArrayListExtra("select_sales_return_goods")
            // The adapter and footer are refreshed only when the returned list is non-null.
            selectedGoods?.run {
                mSalesReturnByGoodsAdapter.updateData(this)
                updateTotal()
            }
        }
        // 扫码成功
        else if (requestCode == 66 && resultCode == Activity.RESULT_OK) {
            scanCode = data?.getStringExtra("scan_code")
            // Starts the goods search; its reply arrives in getSalesReturnGoodsDetailSuccess or
            // getSalesReturnGoodsDetailFailed.
            scanCode?.run {
                searchGoods(this)
            }
        } else if (requestCode == 16 && resultCode == Activity.RESULT_OK) {
            selectedSellers = data?.getParcelableArrayListExtra("select_seller")
            var sellerText = ""
            // Joins seller names with commas; for example, names A and B give "A,B". An empty or
            // null selection gives an empty label.
            for (i in 0 until (selectedSellers?.size ?: 0)) {
                 if (i == 0) {
                    sellerText += selectedSellers?.get(i)?.userName
                } else {
                    sellerText += ("," + selectedSellers?.get(i)?.userName)
                }
            }
            sellers_text.text = sellerText
        } else if (requestCode == 24 && resultCode == Activity.RESULT_OK) {
            // 返回会员
            selectedVip = data?.getParcelableExtra("vip")
            // The clear button is shown even when the "vip" extra is missing and selectedVip is
            // null.
            clean_vip_ib.visibility = View.VISIBLE
            client_text.text = selectedVip?.nickName
        }
    }

    private fun searchGoods(code: String) {
        val params = mutableMapOf<String, Any?>()
        params["keyWords"] = code
        mPresenter?.searchGoods(params)
    }

    /**
     * Returns null, so no loading target view is supplied to the base class.
     */
    override fun getLoadingTargetView(): View? = null

    override fun showErrorMessage(message: String?) {
        message?.run {
            toast(message)
        }
    }

    override fun getSalesReturnGoodsDetailFailed(message: String?) {
        message?.run {
            toast(this)
        }
    }

    override fun showFailMessage(message: String?) {
        message?.run {
            toast(this)
        }
    }

    /**
     * Lets a returning order-picker intent replace the tab-0 goods list through handleIntent.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun createPresenter(): SalesReturnPresenter = SalesReturnPresenter(this)

    override fun initListener() {}

    /**
     * Deletes from whichever list the current tab shows. The position comes from the adapter
     * callback and is used directly as the list index.
     */
    private fun showDeleteDialog(position: Int) {
        alert {
            message = "确定删除该商品吗？"
            positiveButton(getString(R.string.define)) {
                if (tab_layout.currentTab == 0) {
                    // This list is the same object the order adapter holds, so removing the entry
                    // and calling notifyDataSetChanged updates the view.
                    mSalesReturnByOrderAdapter.goodsList.removeAt(position)
                    mSalesReturnByOrderAdapter.notifyDataSetChanged()
                } else {
                    // The direct list is passed to the goods adapter again through updateData
                    // after the entry is removed.
                    selectedGoods?.removeAt(position)
                    selectedGoods?.run { mSalesReturnByGoodsAdapter.updateData(this) }
                }
                updateTotal()
            }
            negativeButton(getString(R.string.cancel)) { }
        }.show()
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        // Opens the scanner for any granted request; the only request made here is camera request
        // 321.
        startActivityForResult<ScanningActivity>(66)
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        // Any denial shows a dialog that offers the app settings screen, with the
        // refused-permission text as its rationale.
        AppSettingsDialog.Builder(this).apply {
            setTitle(getString(R.string.tips))
            setPositiveButton(getString(R.string.define))
            setNegativeButton(getString(R.string.cancel))
            setRationale(getString(R.string.scanning_camera_permission_refused))
            build().show()
        }
    }

    @SuppressLint("InflateParams")
    private fun showAccountDialog(accounts: List<NewPayInfo>) {
        val dialogContent =
            LayoutInflater.from(this).inflate(R.layout.dialog_purchase_settlement_account, null)
        dialogContent.account_recycler.layoutManager = LinearLayoutManager(this)
        AlertDialog.Builder(this).apply {
            val chosen = if (tab_layout.currentTab == 0) {
                firstAccount
            } else {
                directAccount
            }
            setView(dialogContent)
            // The dialog is created and shown before the adapter exists, so the adapter's click
            // lambda can dismiss it.
            val dialog = create().apply { show() }
            val picAdapter = DialogAccountAdapter(
                this@SalesReturnActivity, accounts, chosen,
                {
                    if (tab_layout.currentTab == 0) {
                        firstAccount = this@SalesReturnActivity.accounts?.get(it)
                        first_account_text.text = firstAccount?.accountName
                    } else {
                        directAccount = this@SalesReturnActivity.accounts?.get(it)
                        direct_account_text.text = directAccount?.accountName
                    }
                    dialog.dismiss()
                }
            )
            dialogContent.account_recycler.adapter = picAdapter
        }
    }

    @SuppressLint("InflateParams", "SetTextI18n")
    private fun showNoGoodsDialog() {
        // The dialog cannot be cancelled, so only its confirm view closes it. The message quotes
        // the last scanned code.
        val contentView = LayoutInflater.from(this)
            .inflate(R.layout.dialog_scan_no_data, null)
        AlertDialog.Builder(this).apply {
            setView(contentView)
            setCancelable(false)
            create().apply { show() }.run {
                contentView.msg_tv.text = "未找到【$scanCode】的商品，请核实。"
                contentView.define_tv.clickWithTrigger { dismiss() }
            }
        }
    }

    /**
     * A null or empty reply changes nothing, so a pending showAccountOnLoad stays set until a
     * later non-empty load.
     */
    override fun onAccountsLoaded(accounts: List<NewPayInfo>?) {
        accounts?.run { if (isNotEmpty()) {
            this@SalesReturnActivity.accounts = this
            if (showAccountOnLoad) {
                showAccountOnLoad = false
                this@SalesReturnActivity.accounts?.run { showAccountDialog(this) }
            }
        } }
    }

    override fun showTip(message: String?) {
        message?.run {
            toast(this)
        }
    }

    /**
     * A passed check submits only when returnType is 1, which is set by the define button; the
     * check run at startup does nothing on success. A failed check shows a non-cancellable
     * reminder with errorMsg. Its confirm closes only the dialog when returnType is 1, but
     * finishes the activity when a lock is found on entry. returnType is never set back to 0.
     */
    @SuppressLint("InflateParams")
    override fun checkLockSuccess(checked: Boolean?, errorMsg: String?) {
        if (checked == true) {
            if (returnType == 1) {
                // 提交退货
                submitReturn()
            }
        } else {
            val remindDialogView =
                LayoutInflater.from(this).inflate(R.layout.dialog_stock_lock_remind, null)
            remindDialogView.msg_text.text = getString(R.string.stock_lock_remind_message, errorMsg)
            val remindDialog = AlertDialog.Builder(this).apply {
                setCancelable(false)
                setView(remindDialogView)
            }.create().apply { show() }
            remindDialogView.define_text.clickWithTrigger {
                if (returnType == 1) remindDialog.dismiss()
                else {
                    remindDialog.dismiss()
                    finish()
                }
            }
        }
    }

    override fun onSalesReturnSuccess(data: SalesReturnResult?) {
            // Hands the result to the success screen and closes this one.
            startActivity<SalesReturnSuccessActivity>("sales_return_result" to data)
            finish()
    }

    /**
     * 修改退货价
     *
     * @param g 直接退货的商品
     * @param r 退货订单中的商品
     * @param v 显示退货价的控件
     */
    @SuppressLint("InflateParams", "SetTextI18n")
    private fun showModifyPriceDialog(g: CommonGoodsDetail?, r: SalesOrderDetailGoodsList?, v: TextView) {
        // Edits only the temporary price of the item in the open sheet. The sheet's confirm button
        // copies it into modifyPrice or goodsShareEquallyPrice, and reopening a sheet reseeds it
        // from the real price. The current tab decides whether g or r is changed.
        val d = LayoutInflater.from(this)
            .inflate(R.layout.dialog_modify_cost_price, null)
        val costPrice =
            if (tab_layout.currentTab == 0) r?.tempReturnPrice?.toString() else g?.tempModifyPrice?.toString()
        d.modify_edit.setText(costPrice)
        d.modify_edit.setButtonPadding(5.0f)
        d.title_name.text = "修改退货价"
        d.modify_edit.setupPriceInput()
        AlertDialog.Builder(this).apply {
            setView(d)
            setPositiveButton(getString(R.string.define), object : DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface, i: Int) {
                    val price = d.modify_edit.text.toString().trim()
                    // Rejects an empty entry with a toast before any price is stored.
                    if (price.isEmpty()) {
                        toast("退货价不能为空")
                        return
                    }
                    if (tab_layout.currentTab == 0) {
                        r?.tempReturnPrice = price.toDouble()
                    } else {
                        g?.tempModifyPrice = price.toDouble()
                    }
                    di.dismiss()
                    // Shows the new price with two decimals; for example, "8.5" becomes "￥8.50".
                    v.text = "￥" + String.format("%.2f", price.toDouble())
                }
            })
            setNegativeButton(getString(R.string.cancel)) { dialog, _ -> dialog.dismiss() }
        }.run { create().show() }
    }

    @SuppressLint("InflateParams", "SetTextI18n")
    private fun showEditGoodsDialog(position: Int, data: CommonGoodsDetail?) {
        data?.let {
            data.tempModifyPrice = data.modifyPrice ?: data.retailPrice
        }
        val skuDialog = Dialog(this, R.style.BottomDialog)
        val parentView =
            LayoutInflater.from(this).inflate(R.layout.dialog_purchase_return_layout, null, false)
        skuDialog.setContentView(parentView)
        val dialogWindow = skuDialog.window
        dialogWindow?.run {
            decorView.setPadding(0, 0, 0, 0)
            // The sheet fills the width and two-thirds of the screen height; for example, a 1920
            // px screen gives 1280 px.
            setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                DisplayUtils.getScreenHeight(this@SalesReturnActivity) * 2 / 3
            )
            setGravity(Gravity.BOTTOM)
            setWindowAnimations(R.style.BottomDialogAnimStyle)
        }
        skuDialog.show()
        parentView.goods_name_text.text = data?.goodsName
        parentView.price_name_text.text = getString(R.string.return_price_)
        parentView.price_text.text = "￥${String.format("%.2f", data?.tempModifyPrice)}"
        parentView.goods_num_text.text = "${getString(R.string.goods_num)}${data?.articleNumber}"
        parentView.edit_image_btn.clickWithTrigger {
            showModifyPriceDialog(data, null, parentView.price_text)
        }
        val goodsImage = data?.imageUrl
        if (goodsImage.isNullOrEmpty()) {
            parentView.goods_pop_image.setImageResource(R.mipmap.no_picture)
        } else {
            checkImageUrl(goodsImage)
            ImageLoader2.loadImage(
                parentView.goods_pop_image,
                "https://api.erp.example//img" + goodsImage,
                R.mipmap.no_picture,
                R.mipmap.no_picture
            )
        }
        // The SKU area is built only when the SKU list is non-null. Property titles come from the
        // first SKU's propIds JSON and are shown for every row.
        data?.orderViewGoodsSkuVO?.let { skus ->
            //获取第一个sku的props
            val sku = skus[0]
            var propList: List<PropidsItem>? = null
            sku?.run {
                this.propIds?.let {
                    propList = Gson().fromJson<List<PropidsItem>>(
                        it,
                        object : TypeToken<List<PropidsItem>>() {}.type
                    )
                }
            }
            // Up to three property columns are titled. With 1 or 2 properties the unused titles
            // are hidden, while 0 or more than 3 leaves the layout's titles as they are.
            when (propList?.size ?: 0) {
                0 -> {

                }
                1 -> {
                    parentView.prop_title_name_2.visibility = View.GONE
                    parentView.prop_title_name_3.visibility = View.GONE
                    parentView.prop_title_name_1.text = propList?.get(0)?.propName
                }
                2 -> {
                    parentView.prop_title_name_3.visibility = View.GONE
                    parentView.prop_title_name_1.text = propList?.get(0)?.propName
                    parentView.prop_title_name_2.text = propList?.get(1)?.propName
                }
                3 -> {
                    parentView.prop_title_name_1.text = propList?.get(0)?.propName
                    parentView.prop_title_name_2.text = propList?.get(1)?.propName
                    parentView.prop_title_name_3.text = propList?.get(2)?.propName
                }
            }
            parentView.purchase_or_return_text.text = getString(R.string.stock)
            // Starts the counter at the sum of the already selected quantities across all SKUs.
            var allSelectedCount = 0
            skus.forEach {
                allSelectedCount += it?.selectedNum ?: 0
            }
            parentView.count_pop_text.text = "需退货：$allSelectedCount"
            parentView.sku_recycler.layoutManager = LinearLayoutManager(this)
            // The adapter reports the new total through this callback whenever quantities change,
            // so the label stays current.
            val skuAdapter = SalesReturnGoodsSkuAdapter(this, skus) { count: Int ->
                parentView.count_pop_text.text = "需退货：$count"
            }
            parentView.sku_recycler.adapter = skuAdapter
            parentView.pop_define_btn.clickWithTrigger {
                // Commits the edited price, stores the entry in the list at position or appends
                // it, and recomputes the footer.
                data.modifyPrice = data.tempModifyPrice
                val goodsList = selectedGoods ?: arrayListOf()
                if (position < goodsList.size) goodsList[position] = data else goodsList.add(data)
                selectedGoods = goodsList
                mSalesReturnByGoodsAdapter.updateData(goodsList)
                updateTotal()
                skuDialog.dismiss()
            }
            // Batch buttons delegate to the SKU adapter's batchAdd and batchSub.
            parentView.batch_add_ib.click { skuAdapter.batchAdd() }
            parentView.batch_sub_ib.click { skuAdapter.batchSub() }
        }
    }

    @SuppressLint("InflateParams", "SetTextI18n")
    private fun showEditDialog(position: Int, data: SalesOrderDetailGoodsList?) {
        data?.let {
            data.tempReturnPrice = data.goodsShareEquallyPrice
        }
        val skuDialog = Dialog(this, R.style.BottomDialog)
        val parentView =
            LayoutInflater.from(this).inflate(R.layout.dialog_purchase_return_layout, null, false)
        skuDialog.setContentView(parentView)
        val dialogWindow = skuDialog.window
        dialogWindow?.run {
            decorView.setPadding(0, 0, 0, 0)
            setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                DisplayUtils.getScreenHeight(this@SalesReturnActivity) * 2 / 3
            )
            setGravity(Gravity.BOTTOM)
            setWindowAnimations(R.style.BottomDialogAnimStyle)
        }
        skuDialog.show()
        parentView.goods_name_text.text = data?.goodsName
        parentView.price_name_text.text = "退货价："
        parentView.price_text.text = "￥${String.format("%.2f", data?.tempReturnPrice ?: 0.0)}"
        parentView.goods_num_text.text = "${getString(R.string.goods_num)}${data?.articleNumber}"
        parentView.edit_image_btn.clickWithTrigger {
            showModifyPriceDialog(null, data, parentView.price_text)
        }
        val goodsImage = data?.imageUrl
        if (goodsImage.isNullOrEmpty()) {
            parentView.goods_pop_image.setImageResource(R.mipmap.no_picture)
        } else {
            checkImageUrl(goodsImage)
            ImageLoader2.loadImage(
                parentView.goods_pop_image,
                "https://api.erp.example//img" + goodsImage,
                R.mipmap.no_picture,
                R.mipmap.no_picture
            )
        }
        // The sheet is built the same way as in showEditGoodsDialog, but over
        // purchaseOrderViewGoodsSkuVO.
        data?.purchaseOrderViewGoodsSkuVO?.let { skus ->
            //获取第一个sku的props
            val sku = skus[0]
            var propList: List<PropidsItem>? = null
            sku?.run {
                this.propIds?.let {
                    propList = Gson().fromJson<List<PropidsItem>>(
                        it,
                        object : TypeToken<List<PropidsItem>>() {}.type
                    )
                }
            }
            when (propList?.size ?: 0) {
                0 -> {

                }
                1 -> {
                    parentView.prop_title_name_2.visibility = View.GONE
                    parentView.prop_title_name_3.visibility = View.GONE
                    parentView.prop_title_name_1.text = propList?.get(0)?.propName
                }
                2 -> {
                    parentView.prop_title_name_3.visibility = View.GONE
                    parentView.prop_title_name_1.text = propList?.get(0)?.propName
                    parentView.prop_title_name_2.text = propList?.get(1)?.propName
                }
                3 -> {
                    parentView.prop_title_name_1.text = propList?.get(0)?.propName
                    parentView.prop_title_name_2.text = propList?.get(1)?.propName
                    parentView.prop_title_name_3.text = propList?.get(2)?.propName
                }
            }
            // The label marks this column as the returnable quantity rather than stock.
            parentView.purchase_or_return_text.text = "可退数"
            var allSelectedCount = 0
            // Starts the counter at the sum of the current return quantities.
            data?.purchaseOrderViewGoodsSkuVO?.forEach {
                allSelectedCount += it?.returnNum ?: 0
            }
            parentView.count_pop_text.text = "退货数：$allSelectedCount"
            parentView.sku_recycler.layoutManager = LinearLayoutManager(this)
            val skuAdapter = SalesReturnOrderSkuAdapter(this, skus) { count: Int ->
                parentView.count_pop_text.text = "退货数：$count"
            }
            parentView.sku_recycler.adapter = skuAdapter
            parentView.pop_define_btn.clickWithTrigger {
                // Refreshes only this row after the price is committed, then recomputes the
                // footer.
                data.goodsShareEquallyPrice = data.tempReturnPrice
                mSalesReturnByOrderAdapter.notifyItemChanged(position)
                updateTotal()
                skuDialog.dismiss()
            }
            parentView.batch_add_ib.click { skuAdapter.batchAdd() }
            parentView.batch_sub_ib.click { skuAdapter.batchSub() }
        }
    }
}
