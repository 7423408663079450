/*
 * Runs the purchase-order screen: the user picks a supplier, a settlement account and goods, sets
 * per-SKU quantities and a purchase price for each item in a bottom dialog, and submits the order
 * through PurchasePresenter. Goods arrive from SelectGoodsActivity, a barcode scan, a goods_code
 * extra or a copied order. All of them end in the shared selectedGoods list, from which the list
 * adapter, the totals line and the submit map are built. Presenter results come back through the
 * PurchaseView callbacks. Submission takes two steps: define_btn sets submitFlag to 1, and
 * submitPurchase runs only from onStockLockChecked while that flag is 1.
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
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager

import com.melbebex.android.jxc.R
import com.melbebex.jxc.library.base.BaseActivity
import com.melbebex.jxcapp.jxc.bean.User
import com.melbebex.jxcapp.jxc.bean.goods.CommonGoodsDetail
import com.melbebex.jxcapp.jxc.bean.home.params.PropidsItem
import com.melbebex.jxcapp.jxc.bean.purchase.PurchaseParams
import com.melbebex.jxcapp.jxc.bean.purchase.PurchaseResult
import com.melbebex.jxcapp.jxc.bean.supplier.Supplier
import com.melbebex.jxcapp.jxc.bean.vip.NewPayInfo
import com.melbebex.jxcapp.jxc.common.findCurrentUser
import com.melbebex.jxcapp.jxc.common.imgUrl
import com.melbebex.jxcapp.jxc.common.limitDecimalInput
import com.melbebex.jxcapp.jxc.common.click
import com.melbebex.jxcapp.jxc.common.clickWithoutInterval
import com.melbebex.jxcapp.jxc.home.ui.AddGoodsActivity
import com.melbebex.jxcapp.jxc.main.ScanningActivity
import com.melbebex.jxcapp.jxc.stock.purchase.adapter.DialogAccountAdapter
import com.melbebex.jxcapp.jxc.stock.purchase.adapter.PurchaseListAdapter
import com.melbebex.jxcapp.jxc.supplier.ui.SupplierListActivity

import jxc.shared.library.core.image.ImageLoader
import jxc.shared.library.core.util.DisplayUtils
import jxc.shared.library.core.util.MoneyUtil
import jxc.shared.app.module.stock.purchase.adapter.PurchaseSkuAdapter
import jxc.shared.app.module.stock.purchase.contract.PurchaseView
import jxc.shared.app.module.stock.purchase.presenter.PurchasePresenter

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import kotlinx.android.synthetic.main.activity_purchase.*
import kotlinx.android.synthetic.main.dialog_modify_cost_price.view.*
import kotlinx.android.synthetic.main.dialog_purchase_layout.view.*
import kotlinx.android.synthetic.main.dialog_purchase_settlement_account.view.*
import kotlinx.android.synthetic.main.dialog_scan_add_goods.view.*
import kotlinx.android.synthetic.main.dialog_stock_lock_remind.view.*

import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

class PurchaseActivity : BaseActivity<PurchasePresenter>(), PurchaseView,
    EasyPermissions.PermissionCallbacks {

    private var user: User? = null

    /**
     * Filled by onPayInfoLoaded; the settlement account click opens the picker only when this list
     * has entries.
     */
    private var payInfoList: MutableList<NewPayInfo>? = null
    /**
     * The account sent as accountId and accountName on submit. It starts as the entry marked
     * isDefault == 1, and the user can replace it in showAccountDialog.
     */
    private var selectedPayInfo: NewPayInfo? = null

    private var supplier: Supplier? = null
    private lateinit var listAdapter: PurchaseListAdapter

    /**
     * Barcode from the scanner result. onGoodsDetailLoaded reads it to decide whether a failed
     * lookup should offer to add a new goods item, and showAddGoodsDialog passes it on.
     */
    private var articleNumber: String? = null
    private var goodsCode: String? = null

    /**
     * Stays 0 until define_btn is pressed. At 0, a false stock-lock check closes the screen; at 1,
     * the check either submits the order or only dismisses its dialog.
     */
    private var submitFlag = 0

    /**
     * The single source for the list, the totals and the order lines. Its entries are the same
     * CommonGoodsDetail objects that the item dialog edits in place.
     */
    private var selectedGoods: ArrayList<CommonGoodsDetail>? = arrayListOf()

    /**
     * bindListeners must run before handleCopyIntent, because it creates the lateinit listAdapter
     * that handleCopyIntent fills.
     */
    override fun initData(savedInstanceState: Bundle?) {
        findToolbarTitle()?.text = getString(R.string.purchase_goods)

        user = findCurrentUser()
        store_name_text.text = user?.storeName

        bindListeners()

        requestAccounts()
        loadSuppliers()

        // An incoming goods_code starts a lookup at once, and onGoodsDetailLoaded then opens the
        // item dialog.
        goodsCode = intent.getStringExtra("goods_code")
        goodsCode?.let {
            searchGoods(it)
        }

        handleCopyIntent()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_purchase
    }

    override fun createPresenter(): PurchasePresenter? {
        return PurchasePresenter(this)
    }

    /**
     * The custom back text follows the same rule as the hardware back key: it finishes the screen
     * right away only when nothing is selected, and otherwise asks for confirmation.
     */
    override fun initToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        titleView = titleGroup?.findViewById(R.id.title_text_view)
        titleGroup?.findViewById<TextView>(R.id.backTextView)?.setOnClickListener {
            if (selectedGoods.isNullOrEmpty()) {
                finish()
            } else {
                confirmExit()
            }
        }
        setTitleBar(titleGroup)

        supportActionBar?.setDisplayHomeAsUpEnabled(false)
    }

    private fun requestAccounts() {
        val map = mutableMapOf<String, Any?>()
        presenter?.requestAccounts(map)
    }


    /**
     * Only the request is sent here; what comes back is handled by the presenter and its
     * callbacks.
     */
    private fun loadSuppliers() {
        val map = mutableMapOf<String, Any?>()
        map["status"] = 0
        map["queryType"] = 2
        presenter?.loadSuppliers(map)
    }

    private fun bindListeners() {
        // Checking the box hides the base info section, and unchecking it shows the section again.
        check_box.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                layout_base_info.visibility = View.GONE
            } else {
                layout_base_info.visibility = View.VISIBLE
            }
        }

        // Request code 9 is matched in onActivityResult, which reads the chosen supplier from the
        // "supplier" extra.
        select_supplier_layout.click {
            startActivityForResult<SupplierListActivity>(
                9,
                "from" to "select",
                "supplier_arg" to "启用"
            )
        }

        // The picker opens with the cached payInfoList. When that list is null or empty, only
        // loadSuppliers is called and no dialog appears.
        settlement_account_layout.click {
            // 重新加载数据
            if (payInfoList.isNullOrEmpty()) {
                loadSuppliers()
            } else {
                payInfoList?.let { showAccountDialog(it) }
            }
        }

        // Request code 66 returns the scanned text as scan_code. Without camera permission, the
        // request uses code 321, and onPermissionsGranted opens the scanner afterwards.
        scan_layout.click {
            if (EasyPermissions.hasPermissions(
                    this,
                    Manifest.permission.CAMERA
                )
            ) {
                // 若已有权限
                startActivityForResult<ScanningActivity>(66)
            } else {
                // 若没有权限 申请授权
                EasyPermissions.requestPermissions(
                    this,
                    getString(R.string.scanning_need_camera_permission),
                    321,
                    Manifest.permission.CAMERA
                )
            }
        }

        // The current selection and supplier are passed in, and request code 10 returns the full
        // replacement list.
        select_goods_layout.click {
            startActivityForResult<SelectGoodsActivity>(
                10,
                "select_goods" to selectedGoods,
                "supplier" to supplier
            )
        }

        // Sets submitFlag before asking for accounts, so that a later successful
        // onStockLockChecked goes on to call submitPurchase.
        define_btn.click {
            submitFlag = 1
            requestAccounts()
        }

        goods_recycler.layoutManager = LinearLayoutManager(this)
        // Row delete goes through a confirmation. Row edit reopens the item dialog on the same
        // object, so changes show up in the list without copying.
        listAdapter = PurchaseListAdapter(this) { commonGoodsDetail, clickType, position ->
            when (clickType) {
                PurchaseListAdapter.PurClickType.DELETE -> {
                    confirmDelete(position)
                }
                PurchaseListAdapter.PurClickType.EDIT -> {
                    showPurchaseDialog(commonGoodsDetail)
                }
                else -> {
                }
            }
        }
        goods_recycler.adapter = listAdapter
    }

    /**
     * Checks goods, then supplier, then account, in that order, and stops at the first one missing
     * with a toast. It then builds one flat map with the order lines serialized to JSON.
     */
    private fun submitPurchase() {
        if (selectedGoods.isNullOrEmpty()) {
            toast("未采购任何商品")
            return
        }

        if (supplier == null) {
            toast("供应商不能为空")
            return
        }
        if (selectedPayInfo == null) {
            toast("结算账户不能为空")
            return
        }

        val map = mutableMapOf<String, Any?>()
        map["channel"] = 20
        map["transTypeId"] = "T201"
        map["accountId"] = selectedPayInfo?.id
        map["accountName"] = selectedPayInfo?.accountName
        map["supplierId"] = supplier?.id
        map["supplierName"] = supplier?.shortName
        map["remarks"] = remarks_edit.text.toString().trim()

        // orderDetailModel
        val list = arrayListOf<PurchaseParams>()

        // Only SKUs with a non-null, nonzero selectedNum become order lines. Example: item A at
        // modifyPrice 10.00 with SKU quantities 2 and 0, and item B at 5.50 with quantity 3, give
        // orderSkuQty 5, money 20.00 + 16.50 = 36.50, and two PurchaseParams.
        var orderSkuQty = 0
        var orderTransactionMoney = 0.0
        selectedGoods?.forEach { commonGoodsDetail ->
            commonGoodsDetail?.orderViewGoodsSkuVO?.forEach { sku ->
                if (sku?.selectedNum != null && sku.selectedNum != 0) {
                    orderSkuQty += sku.selectedNum

                    // Each line amount is computed with MoneyUtil.multiply to 2 decimals and added
                    // with MoneyUtil.add, unlike the plain double arithmetic in updateTotal.
                    orderTransactionMoney =
                        MoneyUtil.add(
                            orderTransactionMoney,
                            MoneyUtil.multiply(commonGoodsDetail.modifyPrice ?: 0.0, sku.selectedNum, 2)
                        )

                    // Both prices are sent: costPrice is the goods item's stored cost, and
                    // modifyPrice is the price confirmed in the item dialog.
                    val purchaseParams = PurchaseParams(
                        commonGoodsDetail.goodsCode,
                        sku.goodsSkuCode,
                        sku.selectedNum,
                        commonGoodsDetail.costPrice,
                        commonGoodsDetail.modifyPrice
                    )
                    list.add(purchaseParams)
                }
            }
        }
        // Counts every selected goods item, including one whose SKU quantities are all zero and
        // which therefore added no order line.
        map["orderSpuQty"] = selectedGoods?.size ?: 0
        map["orderSkuQty"] = orderSkuQty
        map["orderTransactionMoney"] = orderTransactionMoney

        val gson = Gson()
        // orderDetailModel is sent as a JSON string, not as a list.
        val listJson = gson.toJson(list)
        map["orderDetailModel"] = listJson

        presenter?.submitPurchase(map)
    }

    /**
     * A result is read only when resultCode is RESULT_OK, so a cancelled picker leaves the current
     * supplier and goods unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 9 && resultCode == Activity.RESULT_OK) {
            supplier = data?.getParcelableExtra("supplier")
            supplier_name_text.text = supplier?.shortName
        } else if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            // The whole selection is replaced by the returned list. If the extra is missing,
            // selectedGoods becomes null and the adapter and totals stay as they were.
            selectedGoods = data?.getParcelableArrayListExtra("select_goods")
            selectedGoods?.let {
                listAdapter.setData(it)
                updateTotal()
            }
        } else if (requestCode == 66 && resultCode == Activity.RESULT_OK) {
            articleNumber = data?.getStringExtra("scan_code")
            // A scan searches with an empty goodsCode and the barcode as keyWords.
            articleNumber?.let { searchGoods("", it) }
        }
    }

    /**
     * With goods selected, the key is consumed (returns true) and a confirmation is shown instead
     * of closing.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (selectedGoods.isNullOrEmpty()) {
                finish()
                return super.onKeyDown(keyCode, event)
            } else {
                confirmExit()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Presenter result of searchGoods. Off-shelf goods (isShelf 0) are only reported. A result
     * without an articleNumber, including a null detail, offers to create the goods item only
     * after a scan.
     */
    override fun onGoodsDetailLoaded(detail: CommonGoodsDetail?) {
        if (detail?.isShelf == 0) {
            alert {
                title = "提示"
                message = "该商品已经下架"
                isCancelable = false

                positiveButton("确定") { dialog -> dialog.dismiss() }
            }.show()
            return
        }

        if (detail?.articleNumber == null) {
            // 已获取条形码 若搜索不到条形码 则提示新增商品
            if (articleNumber != null) {
                showAddGoodsDialog()
            }
        } else {
            // 编辑商品
            val selected = findSelectedGoods(detail)
            if (selected != null) {
                showPurchaseDialog(selected)
            } else {
                showPurchaseDialog(detail)
            }
        }
    }

    /**
     * Handles a goods_code delivered to an already running instance the same way initData does.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val codeNumber = intent?.getStringExtra("goods_code")
        if (codeNumber != null) {
            searchGoods(codeNumber)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Hands the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied on this class.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        // Ignores requestCode, since the camera request with code 321 is the only one this screen
        // makes.
        startActivityForResult<ScanningActivity>(66)
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        AppSettingsDialog.Builder(this)
            .setTitle(getString(R.string.tips))
            .setPositiveButton(getString(R.string.define))
            .setNegativeButton(getString(R.string.cancel))
            .setRationale(getString(R.string.scanning_camera_permission_refused))
            .build()
            .show()
    }

    /**
     * Caches the list for the picker and selects the entry with isDefault == 1. If several are
     * marked, the last one wins; if none is, the previous selection stays.
     */
    override fun onPayInfoLoaded(list: MutableList<NewPayInfo>?) {
        payInfoList = list

        list?.forEach {
            if (it != null && it.isDefault == 1) {
                selectedPayInfo = it
                settlement_account_text.text = it.accountName
            }
        }
    }

    @SuppressLint("InflateParams")
    override fun onStockLockChecked(result: Boolean?, stockLockDateStr: String?) {
        // Only an explicit false shows the lock reminder; true or null falls through to the submit
        // branch.
        if (result == false) {
            val view =
                LayoutInflater.from(this)
                    .inflate(R.layout.dialog_stock_lock_remind, null)
            view.msg_text.text = getString(R.string.stock_lock_remind_message, stockLockDateStr)
            val dialog = AlertDialog.Builder(this).run {
                setView(view)
                setCancelable(false)
                create()
            }
            dialog.show()
            // During a submission (flag 1), confirming just closes the reminder and no order is
            // sent. Otherwise, confirming also finishes the screen.
            view.define_text.click {
                if (submitFlag == 1) {
                    dialog.dismiss()
                } else {
                    dialog.dismiss()
                    finish()
                }
            }
        } else {
            if (submitFlag == 1) {
                submitPurchase()
            }
        }
    }

    /**
     * Opens the result screen and finishes this one, so back does not return to the submitted
     * form.
     */
    override fun onPurchaseSuccess(result: PurchaseResult?) {
        startActivity<PurchaseSuccessActivity>("purchase_result" to result)
        finish()
    }

    override fun onLoadFinished() {
    }

    override fun getEmptyView(): View? {
        return null
    }

    override fun showHint(hint: String?) {
        hint?.let { toast(it) }
    }

    override fun showWarning(msg: String?) {
        msg?.let { toast(it) }
    }

    override fun showInfo(msg: String?) {
        msg?.let { toast(it) }
    }

    override fun showToast(msg: String?) {
        msg?.let { toast(it) }
    }

    /**
     * Only runs when the copy extra is nonzero. The copied list then replaces the selection
     * exactly as a result from SelectGoodsActivity does.
     */
    private fun handleCopyIntent() {
        if (intent.getIntExtra("copy", 0) == 0) return
        selectedGoods = intent.getParcelableArrayListExtra("select_goods")
        selectedGoods?.let {
            listAdapter.setData(it)
            updateTotal()
        }
    }


    @SuppressLint("InflateParams", "SetTextI18n")
    private fun showPurchaseDialog(detail: CommonGoodsDetail?) {
        detail?.let {
            // Seeds the editable price from the last confirmed price, or from costPrice the first
            // time the item is opened.
            detail.tempModifyPrice = detail.modifyPrice ?: detail.costPrice
        }
        val dialog = Dialog(this, R.style.BottomDialog)
        val root =
            LayoutInflater.from(this).inflate(R.layout.dialog_purchase_layout, null, false)
        dialog.setContentView(root)

        dialog.window?.also { window ->
            window.decorView.setPadding(0, 0, 0, 0)
            // The sheet spans the full width and two thirds of the screen height, for example 1280
            // px on a 1920 px screen.
            window.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                DisplayUtils.getScreenHeight(this) * 2 / 3
            )
            window.setGravity(Gravity.BOTTOM)
            window.setWindowAnimations(R.style.BottomDialogAnimStyle)
        }
        dialog.show()

        root.goods_name_text.text = detail?.goodsName
        root.price_name_text.text = "采购价："
        root.price_text.text = "￥${"%.2f".format(detail?.tempModifyPrice ?: 0.0)}"

        root.goods_num_text.text = "${getString(R.string.goods_num)}${detail?.articleNumber}"

        root.edit_image_btn.click {
            showModifyPriceDialog(detail, root.price_text)
        }

        val imageUrl = detail?.imageUrl
        if (imageUrl == null || imageUrl.isEmpty()) {
            root.goods_pop_image.setImageResource(R.mipmap.no_picture)
        } else {
            imgUrl(imageUrl)
            ImageLoader.loadImage(
                root.goods_pop_image,
                "https://backend.example//img$imageUrl",
                R.mipmap.no_picture,
                R.mipmap.no_picture
            )
        }

        // Column titles come from the propIds JSON of the first SKU only. With 1 or 2 properties
        // the unused title columns are hidden, and any other count leaves the layout as inflated.
        detail?.orderViewGoodsSkuVO?.let {
            val typeItems = it[0]?.propIds?.let { propIds ->
                Gson().fromJson<List<PropidsItem?>>(
                    propIds, object :
                        TypeToken<List<PropidsItem>>() {}.type
                )
            }
            when (typeItems?.size) {
                3 -> {
                    root.prop_title_name_1.text = typeItems[0]?.propName
                    root.prop_title_name_2.text = typeItems[1]?.propName
                    root.prop_title_name_3.text = typeItems[2]?.propName
                }
                2 -> {
                    root.prop_title_name_1.text = typeItems[0]?.propName
                    root.prop_title_name_2.text = typeItems[1]?.propName

                    root.prop_title_name_3.visibility = View.GONE
                }
                1 -> {
                    root.prop_title_name_1.text = typeItems[0]?.propName

                    root.prop_title_name_2.visibility = View.GONE
                    root.prop_title_name_3.visibility = View.GONE
                }
            }

            root.title_name_5.text = "采购数"

            // skuAdapter
            var totalNum = 0
            // The starting total is the sum of the existing selectedNum values. The adapter
            // callback then keeps the label current as the counts change.
            detail!!.orderViewGoodsSkuVO!!.forEach { sku ->
                totalNum += sku?.selectedNum ?: 0
            }
            root.count_pop_text.text = root.context.getString(R.string.purchase_num, totalNum)
            root.sku_recycler.layoutManager = LinearLayoutManager(this)
            val skuAdapter = PurchaseSkuAdapter(this, it) { total ->
                root.count_pop_text.text = root.context.getString(R.string.purchase_num, total)
            }
            root.sku_recycler.adapter = skuAdapter

            // Confirming requires at least one count. It then writes the counts and the price onto
            // the detail and adds the detail to selectedGoods only if contains() does not already
            // find it, then refreshes the row and the totals.
            root.pop_define_btn.click {
                if (skuAdapter.isCountEmpty()) {
                    toast("请输入采购数量")
                    return@click
                }

                skuAdapter.commitCounts()
                detail.modifyPrice = detail.tempModifyPrice

                if (selectedGoods != null && !selectedGoods!!.contains(detail)) {
                    selectedGoods?.add(detail)
                    count_text.text =
                        getString(
                            R.string.has_selected,
                            selectedGoods?.size ?: 0
                        )
                    selectedGoods?.let { listAdapter.setData(it) }
                }
                dialog.dismiss()
                listAdapter.notifyItemChanged(selectedGoods?.indexOf(detail) ?: 0)
                updateTotal()
            }

            root.batch_add_ib.clickWithoutInterval {
                skuAdapter.batchAdd()
            }

            root.batch_sub_ib.clickWithoutInterval {
                skuAdapter.batchSub()
            }
        }
    }

    /**
     * The chosen index is looked up in the field this.payInfoList, not the parameter. The two
     * refer to the same list only because the click handler passes the field.
     */
    @SuppressLint("InflateParams")
    private fun showAccountDialog(payInfoList: MutableList<NewPayInfo>?) {
        val selectAccountView =
            LayoutInflater.from(this).inflate(
                R.layout.dialog_purchase_settlement_account,
                null
            )
        selectAccountView.account_recycler.layoutManager = LinearLayoutManager(this)

        val dialog =
            AlertDialog.Builder(this).let {
                it.setView(selectAccountView)
                it.create()
            }
        dialog.show()

        val adapter =
            DialogAccountAdapter(
                this,
                payInfoList,
                selectedPayInfo
            ) {
                selectedPayInfo = this.payInfoList?.get(it)
                settlement_account_text.text = selectedPayInfo?.accountName

                dialog.dismiss()
            }
        selectAccountView.account_recycler.adapter = adapter
    }

    // 确认退出
    private fun confirmExit() {
        AlertDialog.Builder(this).run {
            setTitle(R.string.tips)
            setMessage("有采购商品未入库，是否确认退出？")

            setPositiveButton(getString(R.string.define)) { dialog, _ ->
                dialog.dismiss()
                finish()
            }

            setNegativeButton(getString(R.string.cancel)) { dialog, _ ->
                dialog.dismiss()
            }

            create()
        }.show()
    }

    /**
     * position must point to the same goods item in selectedGoods and in the adapter, because both
     * are removed by index.
     */
    private fun confirmDelete(position: Int) {
        AlertDialog.Builder(this).run {
            setTitle(R.string.tips)
            setMessage("是否确定删除该商品？")

            setPositiveButton(R.string.define) { dialog, _ ->
                selectedGoods?.removeAt(position)
                listAdapter.removeItem(position)
                updateTotal()
                dialog.dismiss()
            }

            setNegativeButton(R.string.cancel) { dialog, _ ->
                dialog.dismiss()
            }

            create()
        }.show()
    }


    @SuppressLint("InflateParams", "SetTextI18n")
    private fun showModifyPriceDialog(detail: CommonGoodsDetail?, priceText: TextView) {
        val editView = LayoutInflater.from(this)
            .inflate(R.layout.dialog_modify_cost_price, null)
        editView.modify_edit.setText("%.2f".format(detail?.tempModifyPrice ?: 0.0))
        editView.modify_edit.setButtonPadding(5.0f)
        editView.modify_edit.limitDecimalInput()

        val dialog = AlertDialog.Builder(this).apply {
            setView(editView)
            setPositiveButton(
                getString(R.string.define),
                DialogInterface.OnClickListener { dialog, _ ->
                    val price = editView.modify_edit.text.toString().trim()
                    // An empty entry shows a toast and keeps the previous temporary price. The
                    // AlertDialog button still closes the dialog.
                    if (price.isEmpty()) {
                        toast("采购价不能为空")
                        return@OnClickListener
                    }
                    detail?.tempModifyPrice = price.toDouble()
                    priceText.text = "￥${"%.2f".format(detail?.tempModifyPrice ?: 0.0)}"
                    dialog.dismiss()
                })
            setNegativeButton(
                getString(R.string.cancel),
                DialogInterface.OnClickListener { dialog, _ ->
                    dialog.dismiss()
                })
        }.create()
        dialog.show()
    }

    @SuppressLint("InflateParams", "SetTextI18n")
    private fun showAddGoodsDialog() {
        val view = LayoutInflater.from(this)
            .inflate(R.layout.dialog_scan_add_goods, null)
        val dialog = AlertDialog.Builder(this).run {
            setView(view)
            setCancelable(false)
            create()
        }
        dialog.show()

        view.msg_tv.text = "未找到【$articleNumber】的商品，是否立即新增此商品"
        view.cancel_text.click {
            dialog.dismiss()
        }

        view.define_tv.click {
            dialog.dismiss()
            startActivity<AddGoodsActivity>(
                "add_goods" to "add_goods_from_purchase",
                "article_number" to articleNumber
            )
        }
    }

    @SuppressLint("SetTextI18n")
    private fun updateTotal() {
        var sum = 0
        var money = 0.0
        selectedGoods?.forEach { commonGoodsDetail ->
            commonGoodsDetail?.orderViewGoodsSkuVO?.forEach {
                sum += it?.selectedNum ?: 0
                money += (commonGoodsDetail.modifyPrice ?: 0.0) * (it?.selectedNum ?: 0)
            }
        }
        "共${sum}件，合计￥${"%.2f".format(money)}".also { count_text.text = it }
    }

    /**
     * Returns the first selected item whose goodsId equals the detail's; two null goodsIds also
     * count as a match.
     */
    private fun findSelectedGoods(detail: CommonGoodsDetail?): CommonGoodsDetail? {
        selectedGoods?.forEach { selected ->
            if (selected?.goodsId == detail?.goodsId) {
                return selected
            }
        }
        return null
    }

    /**
     * goodsCode is always sent, even when empty; keyWords is added only for a nonempty barcode.
     */
    private fun searchGoods(goodsCode: String, articleNumber: String = "") {
        val map = mutableMapOf<String, Any?>()
        map["goodsCode"] = goodsCode
        if (articleNumber.isNotEmpty()) {
            map["keyWords"] = articleNumber
        }
        presenter?.searchGoods(map)
    }
}
