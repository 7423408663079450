/*
 * Builds and submits a purchase return in one of two modes, picked with a tab. Tab 0 returns goods
 * from a purchase order that arrives in an intent. Tab 1 is a direct return of goods the user
 * picks, finds by scan, or receives as a copied list, for a chosen supplier. Both modes keep their
 * own refund account and share one RecyclerView. That view gets the matching adapter whenever the
 * tab changes. The submit button first runs a stock-lock check through the presenter.
 * checkLockSuccess then looks at pendingAction to decide whether to call submitReturn.
 * submitReturn checks the current tab's inputs and sends one flat parameter map with the quantity
 * total, the money total and the detail rows as JSON.
 */
package com.melbebex.jxcapp.jxc.stock.purchase.ui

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
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.library.common.image.ImageLoader2
import app.core.library.common.util.DisplayUtils
import app.core.library.common.util.MoneyUtil
import app.core.main.module.stock.purchase.adapter.GoodsSkuEditAdapter
import app.core.main.module.stock.purchase.adapter.PurchaseSkuEditAdapter
import app.core.main.module.stock.purchase.contract.PurchaseOrderView
import app.core.main.module.stock.purchase.presenter.PurchaseReturnPresenter
import com.flyco.tablayout.listener.OnTabSelectListener
import com.melbebex.android.jxc.R
import com.melbebex.jxc.library.base.BaseActivity
import com.melbebex.jxc.library.view.EditTextField
import com.melbebex.jxcapp.jxc.bean.goods.CommonGoodsDetail
import com.melbebex.jxcapp.jxc.bean.home.params.PropidsItem
import com.melbebex.jxcapp.jxc.bean.purchase.order.PurchaseOrderDetail
import com.melbebex.jxcapp.jxc.bean.purchase.order.PurchaseOrderDetailInfo
import com.melbebex.jxcapp.jxc.bean.purchase.returns.PurchaseReturnInfo
import com.melbebex.jxcapp.jxc.bean.purchase.returns.ReturnParam
import com.melbebex.jxcapp.jxc.bean.supplier.Supplier
import com.melbebex.jxcapp.jxc.bean.vip.NewPayInfo
import com.melbebex.jxcapp.jxc.common.checkImageUrl
import com.melbebex.jxcapp.jxc.common.click
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import com.melbebex.jxcapp.jxc.common.setDecimalCursor
import com.melbebex.jxcapp.jxc.main.ScanningActivity
import com.melbebex.jxcapp.jxc.stock.purchase.adapter.DialogAccountAdapter
import com.melbebex.jxcapp.jxc.stock.purchase.adapter.PurchaseGoodsReturnAdapter
import com.melbebex.jxcapp.jxc.stock.purchase.adapter.PurchaseOrderReturnAdapter
import com.melbebex.jxcapp.jxc.supplier.ui.SupplierListActivity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.android.synthetic.main.activity_purchase_return.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.okButton
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions
import java.util.ArrayList

//采购退货页面
class PurchaseReturnActivity :
    BaseActivity<PurchaseReturnPresenter>(),
    PurchaseOrderView,
    EasyPermissions.PermissionCallbacks {

    /**
     * Set only by handleIntent. In tab 0 it supplies orderOriginId, supplierId and supplierName.
     * Because those are read through safe calls, a null order still lets the request go out with
     * null values.
     */
    private var purchaseOrder: PurchaseOrderDetailInfo? = null//首营退货采购单
    /**
     * Starts as the first default account returned by getAccountListSuccess and is replaced by a
     * pick in showAccountDialog while tab 0 is shown. submitReturn refuses tab 0 while it is null.
     */
    private var firstAccount: NewPayInfo? = null//首营退货账户
    /**
     * Replaced only by a non-empty response. showAccountDialog indexes this list by the position
     * the dialog reports, so it must be the same list the dialog shows.
     */
    private var accountList: List<NewPayInfo>? = null//账户列表
    /**
     * Same life cycle as firstAccount, but picked while tab 1 is shown and required by the tab 1
     * branch of submitReturn.
     */
    private var directAccount: NewPayInfo? = null//直退退货账户
    /**
     * Tab 1 adapter. Its rows are set from selectedGoods after every change to that list.
     */
    private lateinit var mPurchaseGoodsReturnAdapter: PurchaseGoodsReturnAdapter
    /**
     * Tab 0 adapter. handleIntent fills it with the order lines, and showEditDialog updates a row
     * in place.
     */
    private lateinit var mPurchaseReturnAdapter: PurchaseOrderReturnAdapter
    // 0  不操作 1 提交退货单
    private var pendingAction = 0

    //已选直退退货商品
    private var selectedGoods: ArrayList<CommonGoodsDetail>? = arrayListOf()
    /**
     * Set only by the supplier picker result (request 9). Tab 1 cannot submit while it is null,
     * and its id and shortName are what get sent.
     */
    private var supplier: Supplier? = null//供应商
    /**
     * Holds the last scan result so that showNoGoodsDialog can quote the code that found nothing.
     */
    private var scanCode: String? = null

    /**
     * initView must run before handleIntent and handleCopyIntent, because both use the lateinit
     * adapters and the tab layout that initView sets up. The stock-lock check here runs with
     * pendingAction still 0. If the lock is reported as unavailable, closing its dialog finishes
     * the screen.
     */
    override fun init(savedInstanceState: Bundle?) {
        getTitleTextView()?.text = getString(R.string.purchase_return)
        initView()
        //检查库存锁定
        queryAccountList()
        //退款账户
        loadPurchaseOrders()

        // handleCopyIntent runs last so that a copied direct-return list can switch the screen to
        // tab 1 after the order data has been loaded.
        handleIntent(intent)
        handleCopyIntent()
    }

    override fun initListener() {
    }

    /**
     * Passes this activity as the PurchaseOrderView, so every presenter callback below lands here.
     */
    override fun createPresenter(): PurchaseReturnPresenter {
        return PurchaseReturnPresenter(this@PurchaseReturnActivity)
    }

    override fun getLayoutId(): Int = R.layout.activity_purchase_return

    /**
     * Returning null means the base class gets no loading view from this screen.
     */
    override fun getLoadingView(): View? = null

    /**
     * 首营账户与直退账户 默认使用第一个默认账户
     */
    override fun getAccountListSuccess(g: List<NewPayInfo>?) {
        // A null or empty response leaves any earlier list and selected accounts as they were.
        if (g.isNullOrEmpty()) {
            return
        }
        accountList = g
        // Only entries whose isDefault is 1 count. If there is no default, the list is still
        // stored but both accounts stay null until the user picks one.
        val list = accountList?.filter { it?.isDefault == 1 }
        if (!list.isNullOrEmpty()) {
            // The first default account is used for both modes. For example, with defaults A and
            // B, both tabs show A.
            firstAccount = list[0]
            directAccount = list[0]
            first_account_text.text = firstAccount?.accountName
            direct_account_text.text = directAccount?.accountName
        }
    }

    /**
     * Finishing the activity after the result screen opens means back navigation does not return
     * to a form that was already submitted.
     */
    override fun submitReturnSuccess(res: PurchaseReturnInfo?) {
        startActivity<PurchaseReturnSuccessActivity>("purchase_return_result" to res)
        finish()
    }

    /**
     * 搜索商品
     */
    private fun searchGoods(code: String?) {
        // Sends the scanned code as keyWords. The answer arrives in getReturnGoodsDetailSuccess or
        // getReturnGoodsDetailFailed.
        val params = LinkedHashMap<String, Any?>()
        with(params) {
            put("keyWords", code)
        }
        presenter?.getReturnGoodsDetail(params)
    }

    /**
     * 检查库存锁定
     */
    private fun queryAccountList() {
        // Sends empty parameters. The answer comes back in checkLockSuccess, which reads
        // pendingAction to know whether this check was started by the submit button.
        val params = LinkedHashMap<String, Any?>()
        presenter?.checkStockLock(params)
    }

    /**
     * 处理copy
     */
    private fun handleCopyIntent() {
        // When the copy extra is missing or 0, the screen stays on the default tab 0 setup.
        if (intent.getIntExtra("copy", 0) == 0) {
            return
        }
        // Overwrites selectedGoods with the copied list, which becomes null if the extra is
        // absent. In that case the method stops before touching the UI.
        selectedGoods = intent.getParcelableArrayListExtra("select_return_goods")
        if (selectedGoods.isNullOrEmpty()) {
            return
        }
        // Sets the tab and then applies the same layout and adapter changes that onTabSelect does
        // for position 1, so the screen matches tab 1 directly.
        tab_layout.currentTab = 1
        first_layout.visibility = View.GONE
        direct_layout.visibility = View.VISIBLE
        return_recycler.adapter = mPurchaseGoodsReturnAdapter
        selectedGoods?.let {
            mPurchaseGoodsReturnAdapter.setData(it)
            updateCountText()
        }
    }

    /**
     * 退款账户列表
     */
    private fun loadPurchaseOrders() {
        // Requests refund accounts with status 0 and queryType 2. The list arrives in
        // getAccountListSuccess, and failures arrive in getAccountListFailed.
        val params = LinkedHashMap<String, Any?>()
        with(params) {
            put("status", 0)
            put("queryType", 2)
        }
        presenter?.getAccountList(params)
    }

    private fun initView() {
        val mTitles = arrayOf(
            getString(R.string.first_return),
            getString(R.string.direct_return)
        )
        // Each tab shows its own form and puts its own adapter into the shared return_recycler.
        // updateCountText then recomputes the footer from the data of the tab now shown.
        tab_layout.setTabData(mTitles)
        tab_layout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                when (position) {
                    0 -> {
                        first_layout.visibility = View.VISIBLE
                        direct_layout.visibility = View.GONE
                        return_recycler.adapter = mPurchaseReturnAdapter
                        updateCountText()
                    }
                    1 -> {
                        first_layout.visibility = View.GONE
                        direct_layout.visibility = View.VISIBLE
                        return_recycler.adapter = mPurchaseGoodsReturnAdapter
                        updateCountText()
                    }
                }
            }

            override fun onTabReselect(position: Int) {
            }

        })
        // When checked, the base sections of both forms are hidden together. When unchecked, both
        // are shown again.
        check_box_.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                first_base_layout.visibility = View.GONE
                direct_base_layout.visibility = View.GONE
            } else {
                first_base_layout.visibility = View.VISIBLE
                direct_base_layout.visibility = View.VISIBLE
            }
        }
        //选择采购单
        select_order_layout.clickWithTrigger {
            // Opens the order picker. An intent delivered back to this activity is read by
            // onNewIntent through handleIntent, which looks for return_goods_order.
            startActivity<PurchaseOrderActivity>("select_purchase_order" to "select_purchase_order")
        }
        return_recycler.layoutManager = LinearLayoutManager(this)
        // Both adapters send deletes to showDeleteDialog. That dialog picks the adapter by the
        // current tab, not by which adapter raised the request.
        mPurchaseReturnAdapter = PurchaseOrderReturnAdapter(this, clickListener = { position ->
            showDeleteDialog(position)
        }, editReturnGoodsClickListener = { position, orderDetail ->
            showEditDialog(position, orderDetail)
        })
        // The row position is ignored here because showGoodsEditDialog edits the goods object
        // itself and then resets the whole adapter from selectedGoods.
        mPurchaseGoodsReturnAdapter = PurchaseGoodsReturnAdapter(this, clickListener = { position ->
            showDeleteDialog(position)
        }, editReturnGoodsClickListener = { _, detail ->
            showGoodsEditDialog(detail)
        })
        // Tab 0 is the starting tab, so its adapter is attached first.
        return_recycler.adapter = mPurchaseReturnAdapter
        //首营账户选择
        first_select_layout.clickWithTrigger {
            // If no accounts are loaded yet, this tap only starts a reload. The picker appears on
            // the next tap once getAccountListSuccess has stored a list.
            if (accountList.isNullOrEmpty()) {
                loadPurchaseOrders()
            } else {
                accountList?.let { it1 -> showAccountDialog(it1) }
            }
        }
        //提交退货
        define_btn.clickWithTrigger {
            // Submitting always goes through a new lock check first. Setting pendingAction to 1
            // makes checkLockSuccess call submitReturn when the lock is free, and keeps the screen
            // open when it is not.
            pendingAction = 1
            queryAccountList()
        }
        //直退选择商品
        select_goods_layout.clickWithTrigger {
            // Request 13 passes the current selection and supplier to the picker. onActivityResult
            // replaces selectedGoods with whatever list comes back.
            startActivityForResult<SelectPurchaseReturnGoodsActivity>(
                13,
                "select_return_goods" to selectedGoods,
                "supplier" to supplier
            )
        }
        //直退账户选择
        direct_select_layout.clickWithTrigger {
            if (accountList.isNullOrEmpty()) {
                loadPurchaseOrders()
            } else {
                accountList?.let { it1 -> showAccountDialog(it1) }
            }
        }
        //直退，选择供应商
        direct_supplier_layout.clickWithTrigger {
            // Request 9. onActivityResult reads the chosen supplier from the supplier extra.
            startActivityForResult<SupplierListActivity>(
                9,
                "from" to "select",
                "supplier_arg" to "启用"
            )
        }
        scan_layout.clickWithTrigger {
            // If the camera permission is already held, the scanner opens at once with request 66.
            // Otherwise EasyPermissions asks for it under code 321, and the outcome reaches
            // onPermissionsGranted or onPermissionsDenied.
            if (EasyPermissions.hasPermissions(
                    this@PurchaseReturnActivity,
                    Manifest.permission.CAMERA
                )
            ) {
                startActivityForResult<ScanningActivity>(66)
            } else {
                //申请摄像头权限
                EasyPermissions.requestPermissions(
                    this@PurchaseReturnActivity,
                    getString(R.string.scanning_need_camera_permission),
                    321,
                    Manifest.permission.CAMERA
                )
            }
        }
    }

    /**
     * 提交退货单
     */
    private fun submitReturn() {
        // The tab shown at submit time decides which branch runs, so only that tab's goods,
        // account and remark are sent. spuQty collects the summed quantity that is sent as
        // orderSkuQty.
        val params = LinkedHashMap<String, Any?>()
        var detailList = ArrayList<ReturnParam>()
        var spuQty = 0
        var amountMoney = 0.0
        // The checks stop at the first failure with a toast: no selected order lines, then no
        // refund account.
        if (tab_layout.currentTab == 0) {//首营退货
            //已选采购单商品
            val list = mPurchaseReturnAdapter.getData()
            if (list.isNullOrEmpty()) {
                Toast.makeText(this@PurchaseReturnActivity, "未选择订单商品", Toast.LENGTH_SHORT).show()
                return
            }
            if (firstAccount == null) {
                Toast.makeText(this@PurchaseReturnActivity, "请选择退款账户", Toast.LENGTH_SHORT).show()
                return
            }
            with(params) {
                put("orderOriginId", purchaseOrder?.id)
                put("transTypeId", "T203")
                put("channel", 20)
                put("accountId", firstAccount?.id)//退款账户
                put("accountName", firstAccount?.accountName)
                put("supplierId", purchaseOrder?.supplierId)//供应商Id
                put("supplierName", purchaseOrder?.supplierName)
                put("remark", first_remarks_edit.text.toString().trim())//备注

                // Only SKUs with a non-null, non-zero returnNum produce a detail row. Each one
                // adds returnNum multiplied by the goods' modifyPrice, rounded by MoneyUtil to 2
                // places. For example, two SKUs of 3 and 2 at price 12.5 give a quantity of 5 and
                // a total of 62.5.
                list.forEach {
                    it?.purchaseOrderViewGoodsSkuVO?.forEach { sku ->
                        if (sku?.returnNum != null && sku.returnNum != 0) {
                            spuQty += sku.returnNum
                            amountMoney = MoneyUtil.add(
                                amountMoney,
                                MoneyUtil.multiply(it?.modifyPrice?.toDouble() ?: 0.0, sku.returnNum, 2)
                            )
                            detailList.add(
                                ReturnParam(
                                    it?.goodsCode,
                                    sku.goodsSkuCode,
                                    sku.returnNum,
                                    it?.costPrice,
                                    it?.modifyPrice
                                )
                            )
                        }
                    }
                }
                put("orderSkuQty", spuQty)//本次退货规格商品总数量
                put("orderTransactionMoney", amountMoney)//本次退货总金额
                // Counts every row in the adapter, including rows whose SKU return numbers add up
                // to 0 and so produced no detail rows.
                put("orderSpuQty", list.size)//本次退货商品数量
                // The detail rows go out as a single JSON string inside the map, not as nested
                // values.
                put("orderDetailModel", Gson().toJson(detailList))//退货商品数据
            }
        } else { //直接退货
            // The checks run in this order: goods, then account, then supplier. Only the first one
            // that fails shows its toast.
            if (selectedGoods.isNullOrEmpty()) {
                Toast.makeText(this@PurchaseReturnActivity, "未选择退货商品", Toast.LENGTH_SHORT).show()
                return
            }
            if (directAccount == null) {
                Toast.makeText(this@PurchaseReturnActivity, "请选择退款账户", Toast.LENGTH_SHORT).show()
                return
            }
            if (supplier == null) {
                Toast.makeText(this@PurchaseReturnActivity, "请选择供应商", Toast.LENGTH_SHORT).show()
                return
            }
            with(params) {
                put("transTypeId", "T202")
                put("channel", 20)
                put("accountId", directAccount?.id)//退款账户
                put("accountName", directAccount?.accountName)
                put("supplierId", supplier?.id)//供应商Id
                put("supplierName", supplier?.shortName)
                put("remark", direct_remarks_edit.text.toString().trim())//备注
                // Same accumulation as tab 0, but driven by each SKU's selectedNum in
                // orderViewGoodsSkuVO.
                selectedGoods?.forEach {
                    it?.orderViewGoodsSkuVO?.forEach { sku ->
                        if (sku?.selectedNum != null && sku.selectedNum != 0) {
                            spuQty += sku.selectedNum
                            amountMoney = MoneyUtil.add(
                                amountMoney,
                                MoneyUtil.multiply(it?.modifyPrice?.toDouble() ?: 0.0, sku.selectedNum, 2)
                            )
                            detailList.add(
                                ReturnParam(
                                    it?.goodsCode,
                                    sku.goodsSkuCode,
                                    sku.selectedNum,
                                    it?.costPrice,
                                    it?.modifyPrice
                                )
                            )
                        }
                    }
                }
                put("orderSkuQty", spuQty)//本次退货规格商品总数量
                put("orderTransactionMoney", amountMoney)//本次退货总金额
                // A null selectedGoods reports 0 here, although the check above has already
                // stopped an empty selection.
                put("orderSpuQty", selectedGoods?.size ?: 0)//本次退货商品数量
                put("orderDetailModel", Gson().toJson(detailList))//退货商品数据
            }
        }
        // On success the presenter calls submitReturnSuccess, and on failure submitReturnFailed.
        presenter?.submitReturn(params)
    }

    /**
     * 更新底部显示
     */
    @SuppressLint("SetTextI18n")
    private fun updateCountText() {
        // Tab 0 uses each row's customReturnNum, while tab 1 adds up every SKU's selectedNum. Both
        // multiply by modifyPrice with plain double arithmetic. For example, in tab 0 a row with 4
        // items at 2.5 plus a row with 1 item at 3 gives 5 items and 13.00.
        var amount = 0.0
        var num = 0
        if (tab_layout.currentTab == 0) {//首营退货
            mPurchaseReturnAdapter.getData().forEach {
                num += it?.customReturnNum ?: 0
                amount += (it?.customReturnNum ?: 0) * (it?.modifyPrice?.toDouble() ?: 0.0)
            }
        } else {
            selectedGoods?.forEach {
                it?.orderViewGoodsSkuVO?.forEach { sku ->
                    num += sku?.selectedNum ?: 0
                    amount += (sku?.selectedNum ?: 0) * (it?.modifyPrice?.toDouble() ?: 0.0)
                }
            }
        }
        // The amount is shown with two decimals, so 13.0 appears as 13.00.
        count_text.text = "共${num}件，合计￥${String.format("%.2f", amount)}"
    }

    @SuppressLint("InflateParams", "SetTextI18n")
    private fun showNoGoodsDialog() {
        // The dialog cannot be cancelled. Only define_tv closes it, and the message quotes the
        // scanCode field.
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_scan_no_data, null)
        val builder = AlertDialog.Builder(this).apply {
            setView(view)
            setCancelable(false)
        }
        val alertDialog = builder.create().apply {
            show()
        }
        val msgTv = view.findViewById<TextView>(R.id.msg_tv)
        msgTv.text = "未找到【${scanCode}】的商品，请核实。"
        val defineTv = view.findViewById<TextView>(R.id.define_tv)
        defineTv.clickWithTrigger {
            alertDialog.dismiss()
        }
    }

    /**
     * A null message shows nothing. The same rule holds for the three failure handlers below.
     */
    override fun getAccountListFailed(msg: String?) {
        if (msg != null) {
            Toast.makeText(this@PurchaseReturnActivity, msg, Toast.LENGTH_SHORT).show()
        }
    }

    override fun submitReturnFailed(msg: String?) {
        if (msg != null) {
            Toast.makeText(this@PurchaseReturnActivity, msg, Toast.LENGTH_SHORT).show()
        }
    }

    override fun getReturnGoodsDetailFailed(msg: String?) {
        if (msg != null) {
            Toast.makeText(this@PurchaseReturnActivity, msg, Toast.LENGTH_SHORT).show()
        }
    }

    override fun checkLockFailed(it: String?) {
        if (it != null) {
            Toast.makeText(this@PurchaseReturnActivity, it, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * A null result means the scan found nothing, and a goods item with isShelf 0 is refused with
     * an alert. Any other result opens the SKU editor.
     */
    override fun getReturnGoodsDetailSuccess(detail: CommonGoodsDetail?) {
        if (detail == null) {
            showNoGoodsDialog()
            return
        }
        if (detail.isShelf == 0) {
            alert {
                message = "该商品已下架"
                okButton { it.dismiss() }
            }.show()
            return
        }
        // If goods with the same goodsId are already selected, that existing object is edited, so
        // the new quantities and price replace the old ones instead of adding a duplicate row.
        val data = findSelectedGoods(detail)
        if (data == null) {
            showGoodsEditDialog(detail)
        } else {
            showGoodsEditDialog(data)
        }
    }

    /**
     * Runs after every lock check. A free lock leads to a submit only when the check came from the
     * submit button.
     */
    override fun checkLockSuccess(res: Boolean?, msg: String?) {
        if (res == true) {//可用
            if (pendingAction == 1) {
                submitReturn()
            }
        } else {//不可用
            // Runs for res false and also for res null. The message from the server is placed into
            // the stock_lock_remind_message string.
            val dialogView =
                LayoutInflater.from(this@PurchaseReturnActivity)
                    .inflate(R.layout.dialog_stock_lock_remind, null)
            val msgText = dialogView.findViewById<TextView>(R.id.msg_text)
            msgText.text = getString(R.string.stock_lock_remind_message, msg)
            val builder = AlertDialog.Builder(
                this@PurchaseReturnActivity
            ).apply {
                setView(dialogView)
                setCancelable(false)
            }
            val dialog = builder.create().apply {
                show()
            }
            val defineText = dialogView.findViewById<TextView>(R.id.define_text)
            defineText.clickWithTrigger {
                // After a blocked submit the user stays on the form. After the blocked check at
                // start-up the screen closes.
                if (pendingAction == 1) {
                    dialog.dismiss()
                } else {
                    dialog.dismiss()
                    finish()
                }
            }
        }
    }

    /**
     * Only RESULT_OK results with request codes 13, 9 or 66 are handled. Anything else only
     * reaches the superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 13 && resultCode == Activity.RESULT_OK) {
            // If no list comes back, selectedGoods becomes null while the adapter keeps showing
            // its old rows.
            selectedGoods = data?.getParcelableArrayListExtra("select_return_goods")
            selectedGoods?.let {
                mPurchaseGoodsReturnAdapter.setData(it)
                updateCountText()
            }
        } else if (requestCode == 9 && resultCode == Activity.RESULT_OK) {
            //直退供应商
            supplier = data?.getParcelableExtra("supplier")
            // The supplier's shortName is shown here, and the same name is sent as supplierName in
            // tab 1.
            supplier_text.text = supplier?.shortName
        } else if (requestCode == 66 && resultCode == Activity.RESULT_OK) {
            //扫码结果
            scanCode = data?.getStringExtra("scan_code")
            // A code triggers a goods search, and the answer comes back through
            // getReturnGoodsDetailSuccess.
            scanCode?.let {
                searchGoods(it)
            }
        }
    }

    /**
     * A new intent reloads the order through the same path used at start-up, which replaces the
     * tab 0 rows.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }


    /**
     * 处理退货采购单
     */
    private fun handleIntent(intent: Intent?) {
        // A missing extra sets purchaseOrder to null and clears the order text, but leaves the
        // adapter's earlier rows in place because the block below is skipped.
        purchaseOrder = intent?.getParcelableExtra("return_goods_order")
        order_text.text = purchaseOrder?.orderCode
        purchaseOrder?.purchaseOrderViewGoodsVO?.let {

            // Only lines with a positive customReturnNum are listed. For example, lines with 2, 0
            // and null give one row.
            val list = it.filter { x ->
                (x?.customReturnNum ?: 0) > 0
            }
            // The filtered result is cast to MutableList so it can be handed to the adapter's
            // setData.
            mPurchaseReturnAdapter.setData(list as MutableList<PurchaseOrderDetail?>)
            updateCountText()
        }
    }

    /**
     * On confirm, the row at this position is removed from the current tab's adapter and the
     * footer is recomputed.
     */
    private fun showDeleteDialog(position: Int) {
        alert {
            message = "确认删除选择吗？"
            negativeButton("取消") {
                it.dismiss()
            }
            positiveButton("确认") { dialog ->
                if (tab_layout.currentTab == 0) {
                    mPurchaseReturnAdapter.deleteData(position)
                } else {
                    mPurchaseGoodsReturnAdapter.deleteData(position)
                }
                updateCountText()
                dialog.dismiss()
            }
        }.show()
    }

    /**
     * Matches by goodsId and returns the first match, or null when nothing matches or
     * selectedGoods is null.
     */
    private fun findSelectedGoods(detail: CommonGoodsDetail?): CommonGoodsDetail? {
        selectedGoods?.forEach { data ->
            if (data?.goodsId == detail?.goodsId) {
                return data
            }
        }
        return null
    }

    @SuppressLint("InflateParams", "SetTextI18n")
    private fun showGoodsEditDialog(detail: CommonGoodsDetail?) {
        // The price edit works on tempModifyPrice, starting from modifyPrice or, if that is
        // missing, costPrice. modifyPrice changes only when the confirm button is pressed.
        detail?.tempModifyPrice = detail?.modifyPrice ?: detail?.costPrice
        val dialog = Dialog(this, R.style.BottomDialog)
        val contentView = LayoutInflater.from(this)
            .inflate(R.layout.dialog_purchase_return_layout, null, false)
        dialog.setContentView(contentView)
        dialog.window?.let {
            it.decorView.setPadding(0, 0, 0, 0)
            // Full width and two thirds of the screen height. For example, a 1920-pixel screen
            // gives a 1280-pixel sheet anchored to the bottom.
            it.setLayout(
                LinearLayout.LayoutParams.MATCH_PARENT,
                DisplayUtils.getScreenHeight(this) * 2 / 3
            )
            it.setGravity(Gravity.BOTTOM)
            it.setWindowAnimations(R.style.BottomDialogAnimStyle)
        }
        dialog.show()
        val purchaseOrReturnText = contentView.findViewById<TextView>(R.id.purchase_or_return_text)
        purchaseOrReturnText.text = getString(R.string.stock)
        val nameText = contentView.findViewById<TextView>(R.id.goods_name_text)
        nameText.text = detail?.goodsName
        val priceNameText = contentView.findViewById<TextView>(R.id.price_name_text)
        priceNameText.text = "退货价："
        val priceText = contentView.findViewById<TextView>(R.id.price_text)
        priceText.text = "￥${String.format("%.2f", detail?.tempModifyPrice ?: 0.0)}"
        val goodsNumText = contentView.findViewById<TextView>(R.id.goods_num_text)
        goodsNumText.text = getString(R.string.goods_num) + "${detail?.articleNumber}"
        // The price dialog writes only the temporary price and the label. Cancelling this sheet
        // therefore leaves modifyPrice unchanged.
        val editButton = contentView.findViewById<ImageButton>(R.id.edit_image_btn)
        editButton.clickWithTrigger {
            modifyPriceListener(null, detail, contentView.findViewById(R.id.price_text))
        }
        // With no image path a placeholder is shown. Otherwise the path is added to a fixed host
        // prefix, with the same placeholder used for loading and errors.
        val imageUrl = detail?.imageUrl
        if (imageUrl.isNullOrEmpty()) {
            contentView.findViewById<ImageView>(R.id.goods_pop_image)
                .setImageResource(R.mipmap.no_picture)
        } else {
            val goodsPopImage = contentView.findViewById<ImageView>(R.id.goods_pop_image)
            checkImageUrl(imageUrl)
            ImageLoader2.loadImage(
                goodsPopImage,
                "https://api.shop.example//img" + imageUrl,
                R.mipmap.no_picture,
                R.mipmap.no_picture
            )
        }
        // Goods without a SKU list stop here. The sheet stays open with only its header, and the
        // confirm and batch buttons do nothing.
        if (detail?.orderViewGoodsSkuVO == null) {
            return
        }
        // The column titles come from the propIds JSON of the first SKU alone, so every SKU is
        // assumed to have the same properties.
        val singleGoodsSkuPropEntityList = if (detail.orderViewGoodsSkuVO?.get(0)?.propIds == null) {
            null
        } else
            Gson().fromJson<List<PropidsItem?>>(
                detail.orderViewGoodsSkuVO?.get(0)?.propIds,
                object : TypeToken<List<PropidsItem?>>() {}.type
            )

        // Sizes 1 to 3 fill that many title columns and hide the rest. Any other size, or null,
        // leaves the layout as inflated.
        when (singleGoodsSkuPropEntityList?.size) {
            1 -> {
                contentView.findViewById<TextView>(R.id.prop_title_name_2).visibility = View.GONE
                contentView.findViewById<TextView>(R.id.prop_title_name_3).visibility = View.GONE
                contentView.findViewById<TextView>(R.id.prop_title_name_1).text =
                    singleGoodsSkuPropEntityList?.get(0)?.propName
            }
            2 -> {
                contentView.findViewById<TextView>(R.id.prop_title_name_3).visibility = View.GONE
                contentView.findViewById<TextView>(R.id.prop_title_name_1).text =
                    singleGoodsSkuPropEntityList?.get(0)?.propName
                contentView.findViewById<TextView>(R.id.prop_title_name_2).text =
                    singleGoodsSkuPropEntityList?.get(1)?.propName
            }
            3 -> {
                contentView.findViewById<TextView>(R.id.prop_title_name_1).text =
                    singleGoodsSkuPropEntityList?.get(0)?.propName
                contentView.findViewById<TextView>(R.id.prop_title_name_2).text =
                    singleGoodsSkuPropEntityList?.get(1)?.propName
                contentView.findViewById<TextView>(R.id.prop_title_name_3).text =
                    singleGoodsSkuPropEntityList?.get(2)?.propName
            }
        }
        // The starting count is the sum of the SKUs' current selectedNum values, so reopening a
        // goods item that is already selected shows its earlier total.
        var realNum = 0
        detail.orderViewGoodsSkuVO?.forEach {
            realNum += it?.selectedNum ?: 0
        }
        contentView.findViewById<TextView>(R.id.count_pop_text).text = "退货数：$realNum"
        contentView.findViewById<RecyclerView>(R.id.sku_recycler).layoutManager =
            LinearLayoutManager(this)
        //sku
        val goodsSkuAdapter =
            GoodsSkuEditAdapter(
                this,
                detail.orderViewGoodsSkuVO
            ) { num ->
                contentView.findViewById<TextView>(R.id.count_pop_text).text = "退货数：$num"
            }
        contentView.findViewById<RecyclerView>(R.id.sku_recycler).adapter = goodsSkuAdapter
        // The confirm button reads the counts from detail.orderViewGoodsSkuVO, the same list given
        // to GoodsSkuEditAdapter.
        contentView.findViewById<AppCompatButton>(R.id.pop_define_btn)
            .clickWithTrigger {
                var num = 0
                detail.orderViewGoodsSkuVO?.forEach {
                    num += it?.selectedNum ?: 0
                }
                // A total of zero is refused, and the sheet stays open.
                if (num == 0) {
                    Toast.makeText(this@PurchaseReturnActivity, "退货商品不能为0", Toast.LENGTH_SHORT)
                        .show()
                    return@clickWithTrigger
                }
                // Saves the temporary price, so from now on the new price is used by both the
                // footer and the submission.
                detail.modifyPrice = detail.tempModifyPrice
                // 新商品加入已选列表，已选商品直接在原对象上修改
                if (findSelectedGoods(detail) == null) {
                    // A goods item already in the list was edited in place, so only new goods are
                    // added. This keeps one entry per goodsId.
                    selectedGoods?.add(detail)
                }
                // The tab 1 adapter is always reset from selectedGoods, even when no entry was
                // added, so that edited rows are shown again.
                selectedGoods?.let { mPurchaseGoodsReturnAdapter.setData(it) }
                updateCountText()
                dialog.dismiss()
            }
        // Batch add and subtract are handed to the SKU adapter, which applies them to every SKU
        // row.
        contentView.findViewById<ImageButton>(R.id.batch_add_ib).click {
            goodsSkuAdapter.batchAdd()
        }
        contentView.findViewById<ImageButton>(R.id.batch_sub_ib).click {
            goodsSkuAdapter.batchSub()
        }
    }

    @SuppressLint("InflateParams", "SetTextI18n")
    private fun showEditDialog(detailIndex: Int, detail: PurchaseOrderDetail?) {
        // Same scheme as showGoodsEditDialog, but the temporary field is tempCostPrice, and it is
        // written back to modifyPrice on confirm.
        detail?.tempCostPrice = detail?.modifyPrice ?: detail?.costPrice
        val dialog = Dialog(this, R.style.BottomDialog)
        val contentView = LayoutInflater.from(this)
            .inflate(R.layout.dialog_purchase_return_layout, null, false)
        dialog.setContentView(contentView)
        dialog.window?.let {
            it.decorView.setPadding(0, 0, 0, 0)
            it.setLayout(
                LinearLayout.LayoutParams.MATCH_PARENT,
                DisplayUtils.getScreenHeight(this) * 2 / 3
            )
            it.setGravity(Gravity.BOTTOM)
            it.setWindowAnimations(R.style.BottomDialogAnimStyle)
        }
        dialog.show()
        //首营单
        contentView.findViewById<TextView>(R.id.purchase_or_return_text).text = "可退数"
        val nameText = contentView.findViewById<TextView>(R.id.goods_name_text)
        nameText.text = detail?.goodsName
        val priceNameText = contentView.findViewById<TextView>(R.id.price_name_text)
        priceNameText.text = "退货价："
        val priceText = contentView.findViewById<TextView>(R.id.price_text)
        priceText.text = "￥${String.format("%.2f", detail?.tempCostPrice ?: 0.0)}"
        val goodsNumText = contentView.findViewById<TextView>(R.id.goods_num_text)
        goodsNumText.text = getString(R.string.goods_num) + "${detail?.articleNumber}"
        val editButton = contentView.findViewById<ImageButton>(R.id.edit_image_btn)
        editButton.clickWithTrigger {
            modifyPriceListener(detail, null, contentView.findViewById(R.id.price_text))
        }
        val imageUrl = detail?.imageUrl
        if (imageUrl.isNullOrEmpty()) {
            contentView.findViewById<ImageView>(R.id.goods_pop_image)
                .setImageResource(R.mipmap.no_picture)
        } else {
            val goodsPopImage = contentView.findViewById<ImageView>(R.id.goods_pop_image)
            checkImageUrl(imageUrl)
            ImageLoader2.loadImage(
                goodsPopImage,
                "https://api.shop.example//img" + imageUrl,
                R.mipmap.no_picture,
                R.mipmap.no_picture
            )
        }
        // Without SKUs the sheet stays open with only its header, and no confirm action is wired.
        if (detail?.purchaseOrderViewGoodsSkuVO == null) {
            return
        }
        val singleGoodsSkuPropEntityList =
            if (detail.purchaseOrderViewGoodsSkuVO?.get(0)?.propIds == null) {
                null
            } else
                Gson().fromJson<List<PropidsItem?>>(
                    detail.purchaseOrderViewGoodsSkuVO?.get(0)?.propIds,
                    object : TypeToken<List<PropidsItem?>>() {}.type
                )
        when (singleGoodsSkuPropEntityList?.size) {
            1 -> {
                contentView.findViewById<TextView>(R.id.prop_title_name_2).visibility = View.GONE
                contentView.findViewById<TextView>(R.id.prop_title_name_3).visibility = View.GONE
                contentView.findViewById<TextView>(R.id.prop_title_name_1).text =
                    singleGoodsSkuPropEntityList?.get(0)?.propName
            }
            2 -> {
                contentView.findViewById<TextView>(R.id.prop_title_name_3).visibility = View.GONE
                contentView.findViewById<TextView>(R.id.prop_title_name_1).text =
                    singleGoodsSkuPropEntityList?.get(0)?.propName
                contentView.findViewById<TextView>(R.id.prop_title_name_2).text =
                    singleGoodsSkuPropEntityList?.get(1)?.propName
            }
            3 -> {
                contentView.findViewById<TextView>(R.id.prop_title_name_1).text =
                    singleGoodsSkuPropEntityList?.get(0)?.propName
                contentView.findViewById<TextView>(R.id.prop_title_name_2).text =
                    singleGoodsSkuPropEntityList?.get(1)?.propName
                contentView.findViewById<TextView>(R.id.prop_title_name_3).text =
                    singleGoodsSkuPropEntityList?.get(2)?.propName
            }
        }
        // The starting count is the sum of each SKU's returnNum, not the row's customReturnNum.
        var realNum = 0
        detail.purchaseOrderViewGoodsSkuVO?.forEach {
            realNum += it?.returnNum ?: 0
        }
        contentView.findViewById<TextView>(R.id.count_pop_text).text = "退货数：$realNum"
        contentView.findViewById<RecyclerView>(R.id.sku_recycler).layoutManager =
            LinearLayoutManager(this)
        //sku
        val goodsSkuAdapter =
            PurchaseSkuEditAdapter(
                this,
                detail.purchaseOrderViewGoodsSkuVO
            ) { num ->
                contentView.findViewById<TextView>(R.id.count_pop_text).text = "退货数：$num"
            }
        contentView.findViewById<RecyclerView>(R.id.sku_recycler).adapter = goodsSkuAdapter
        // Unlike the direct mode, a total of zero is accepted here. The row stays in the list and
        // adds nothing to the footer or to the detail rows.
        contentView.findViewById<AppCompatButton>(R.id.pop_define_btn)
            .clickWithTrigger {
                var num = 0
                detail.purchaseOrderViewGoodsSkuVO?.forEach {
                    num += it?.returnNum ?: 0
                }
                // customReturnNum is what updateCountText counts for tab 0, so it is kept equal to
                // the SKU sum that submitReturn sends.
                detail.customReturnNum = num
                detail.modifyPrice = detail.tempCostPrice
                // Only this row is redrawn, using the position the adapter passed when the dialog
                // was opened.
                mPurchaseReturnAdapter.notifyItemChanged(detailIndex)
                updateCountText()
                dialog.dismiss()
            }
        contentView.findViewById<ImageButton>(R.id.batch_add_ib).click {
            goodsSkuAdapter.batchAdd()
        }
        contentView.findViewById<ImageButton>(R.id.batch_sub_ib).click {
            goodsSkuAdapter.batchSub()
        }
    }

    /**
     * Forwarding the result to EasyPermissions is what makes it call onPermissionsGranted or
     * onPermissionsDenied below.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * 修改退货价
     * @param purchaseDetail 首营退货商品
     * @param goodsDetail 直退退货商品
     * @param priceText 退货价textView
     */
    @SuppressLint("InflateParams", "SetTextI18n")
    private fun modifyPriceListener(
        purchaseDetail: PurchaseOrderDetail?,
        goodsDetail: CommonGoodsDetail?,
        priceText: TextView
    ) {
        // The callers pass exactly one of the two detail objects. The field pre-filled and updated
        // is that object's temporary price, with 0.00 shown when it is unset.
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_modify_cost_price, null)
        if (purchaseDetail != null) {
            view.findViewById<EditTextField>(R.id.modify_edit).setText(
                String.format(
                    "%.2f",
                    purchaseDetail.tempCostPrice ?: 0.0
                )
            )
        }
        if (goodsDetail != null) {
            view.findViewById<EditTextField>(R.id.modify_edit).setText(
                String.format(
                    "%.2f",
                    goodsDetail.tempModifyPrice ?: 0.0
                )
            )
        }
        view.findViewById<EditTextField>(R.id.modify_edit).setButtonPadding(5f)
        view.findViewById<TextView>(R.id.title_name).text = "修改退货价"
        view.findViewById<EditTextField>(R.id.modify_edit).setDecimalCursor()
        val builder = AlertDialog.Builder(this)
        builder.setView(view)
        builder.setPositiveButton(
            getString(R.string.define),
            DialogInterface.OnClickListener { dialogInterface, _ ->
                val price = view.findViewById<EditTextField>(R.id.modify_edit).text.toString().trim()
                // AlertDialog buttons close their dialog after the listener runs, so empty input
                // shows the toast and the dialog closes with the price unchanged.
                if (price.isEmpty()) {
                    Toast.makeText(this@PurchaseReturnActivity, "退货价不能为空", Toast.LENGTH_SHORT).show()
                    return@OnClickListener
                }
                // Only the non-null detail gets the new value. The caller's sheet saves it when
                // its own confirm button is pressed.
                purchaseDetail?.tempCostPrice = price.toDouble()
                goodsDetail?.tempModifyPrice = price.toDouble()
                priceText.text = "￥${
                    String.format("%.2f", price.toDouble())
                }"
                dialogInterface.dismiss()
            }).setNegativeButton(
            getString(R.string.cancel)
        ) { dialogInterface, _ ->
            dialogInterface.dismiss()
        }
        builder.create().show()
    }

    /**
     * The list is shown with the current tab's account marked as selected. A pick stores the
     * account at the tapped position of accountList for that tab only.
     */
    @SuppressLint("InflateParams")
    private fun showAccountDialog(g: List<NewPayInfo>) {
        val view = LayoutInflater.from(this)
            .inflate(R.layout.dialog_purchase_settlement_account, null)
        val recycler = view.findViewById<RecyclerView>(R.id.account_recycler)
        recycler.layoutManager = LinearLayoutManager(this)
        val alertDialog = AlertDialog.Builder(this)
        alertDialog.setView(view)
        val dialog = alertDialog.create()
        dialog.show()
        view.findViewById<RecyclerView>(R.id.account_recycler)
            .adapter = DialogAccountAdapter(
            this,
            g,
            if (tab_layout.currentTab == 0) {
                firstAccount
            } else {
                directAccount
            }
        ) { position ->
            if (tab_layout.currentTab == 0) {
                // The tab is read again when the pick happens, so the account goes to whichever
                // mode is shown at that moment.
                firstAccount = accountList?.get(position)
                first_account_text.text = firstAccount?.accountName
            } else {
                directAccount = accountList?.get(position)
                direct_account_text.text = directAccount?.accountName
            }
            dialog.dismiss()
        }
    }

    /**
     * Any denial opens a dialog that points the user to the app settings. The permission is not
     * requested again directly.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        val builder = AppSettingsDialog.Builder(this)
        builder.setTitle(getString(R.string.tips))
        builder.setPositiveButton(getString(R.string.define))
        builder.setNegativeButton(getString(R.string.cancel))
        builder.setRationale(getString(R.string.scanning_camera_permission_refused))
            .build().show()
    }

    /**
     * Any grant opens the scanner with request 66, whatever the request code was, matching the
     * direct path in the scan click handler.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        startActivityForResult<ScanningActivity>(66)
    }
}
