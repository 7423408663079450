/*
 * Runs a stock-count screen where goods are added by scanning a barcode or by picking them in a
 * selection screen, counted per SKU in a bottom dialog, and then submitted. The list selectedGoods
 * is the shared state: it drives the list adapter, the footer summary, the exit prompt and the
 * submit body. A scan goes through onActivityResult to presenter.searchGoods, and the presenter
 * answers through showGoodsDetail, which opens the count dialog. Confirming that dialog puts the
 * goods into selectedGoods. Submitting builds an InventorySubmitBody for the presenter; on success
 * the result screen opens and this screen finishes.
 */
package com.melbebex.jxcapp.jxc.stock.stock.ui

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
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.melbebex.android.jxc.R
import com.melbebex.jxc.library.base.BaseActivity
import com.melbebex.jxcapp.jxc.bean.home.params.PropidsItem
import com.melbebex.jxcapp.jxc.bean.stock.InventoryGoodsBeanDetail
import com.melbebex.jxcapp.jxc.bean.stock.InventoryParams
import com.melbebex.jxcapp.jxc.bean.stock.InventoryResult
import com.melbebex.jxcapp.jxc.bean.stock.InventorySubmitBody
import com.melbebex.jxcapp.jxc.common.checkImageUrl
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import com.melbebex.jxcapp.jxc.main.ScanningActivity
import com.melbebex.jxcapp.jxc.stock.stock.adapter.InventoryListAdapter
import com.melbebex.jxcapp.jxc.stock.stock.adapter.InventoryListAdapter.InventoryClickType
import erp.mobile.app.module.stock.inventory.adapter.SkuAdapter
import erp.mobile.app.module.stock.inventory.contract.InventoryView
import erp.mobile.app.module.stock.inventory.presenter.InventoryPresenter
import erp.mobile.lib.common.image.ImageLoader2
import erp.mobile.lib.common.util.DisplayUtils
import erp.mobile.lib.common.util.MoneyUtil
import kotlinx.android.synthetic.main.activity_stock_inventory.*
import kotlinx.android.synthetic.main.dialog_inventory_commit.view.*
import kotlinx.android.synthetic.main.dialog_inventory_layout.view.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions
import kotlin.math.abs

/**
 * 进销存 - 库存 - 盘点
 */
class StockInventoryActivity : BaseActivity<InventoryPresenter>(),
    InventoryView, EasyPermissions.PermissionCallbacks {

    /**
     * Last scanned code, kept so showGoodsDetail can name it in the not-found toast after the
     * presenter answers asynchronously.
     */
    private var scanCode: String? = null
    private lateinit var mInventoryAdapter: InventoryListAdapter
    /**
     * Goods the user has counted, in the same order as the rows of mInventoryAdapter; the delete
     * dialog relies on a list index equal to the row position. Nullable because the selection
     * screen's result replaces it with whatever the intent carries.
     */
    private var selectedGoods: ArrayList<InventoryGoodsBeanDetail?>? =
        ArrayList()

    override fun getLayoutId(): Int = R.layout.activity_stock_inventory

    override fun createPresenter() = InventoryPresenter(this)

    override fun getLoadingView(): View? {
        return null
    }

    override fun initToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        //初始化标题
        titleView = toolbarView?.findViewById<TextView>(R.id.title_text_view)
        //初始化退出按钮
        toolbarView?.findViewById<TextView>(R.id.backTextView)?.setOnClickListener {
            // The toolbar back button follows the same rule as the hardware back key in onKeyDown:
            // leave at once when nothing is counted, otherwise ask first.
            if (selectedGoods.isNullOrEmpty()) {
                finish()
            } else {
                showExitDialog()
            }
        }
        setToolbarContent(toolbarView)
        supportActionBar?.setDisplayShowTitleEnabled(false)
    }

    override fun initData(savedInstanceState: Bundle?) {
        titleView?.text = getString(R.string.stock_inventory)
        initViews()
        loadInventory()
    }

    private fun initViews() {
        //数据统计
        updateSummary()
        // Request code 66 marks the scanner result in onActivityResult; 321 is the camera
        // permission request, whose grant opens the scanner directly.
        clickWithTrigger(scan_layout) {
            if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
                startActivityForResult<ScanningActivity>(66)
            } else {
                //缺少所需權限，彈出權限要求請求
                EasyPermissions.requestPermissions(
                    this,
                    getString(R.string.scanning_need_camera_permission),
                    321,
                    Manifest.permission.CAMERA
                )
            }
        }
        clickWithTrigger(select_goods_layout) {
            // Sends the current selection under "select_inventory_goods"; a result with code 12
            // comes back under the same key and replaces the whole list.
            startActivityForResult<StockInventorySelectActivity>(
                12,
                "select_inventory_goods" to selectedGoods
            )
        }
        //初始化商品列表
        inventory_recycler.layoutManager = LinearLayoutManager(this)
        // Row callback: EDIT reopens the count dialog on that goods object, DELETE asks for
        // confirmation using the row position, and any other click type is ignored.
        mInventoryAdapter = InventoryListAdapter(
            this
        ) { inventoryGoodsBeanDetail, clickType, position ->
            when (clickType) {
                InventoryClickType.EDIT -> showInventoryDialog(
                    inventoryGoodsBeanDetail
                )
                InventoryClickType.DELETE -> {
                    showDeleteDialog(
                        position
                    )
                }
                else -> {
                }
            }
        }
        inventory_recycler.adapter = mInventoryAdapter
        // The footer button opens the submit confirmation; updateSummary disables it while nothing
        // is selected.
        clickWithTrigger(define_btn) {
            showCommitDialog()
        }
    }

    override fun initListener() {
    }

    private fun showExitDialog() {
        AlertDialog.Builder(this)
            .setTitle(R.string.tips)
            .setMessage("有盘点商品未提交，是否确认退出？")
            .setPositiveButton(getString(R.string.define)) { dialog, _ ->
                dialog.dismiss()
                finish()
            }
            .setNegativeButton(getString(R.string.cancel)) { dialog, _ ->
                dialog.dismiss()
            }
            .create()
            .show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 12 && Activity.RESULT_OK == resultCode) {
            // The returned list replaces selectedGoods outright; the adapter and summary are
            // refreshed only when it is non-null.
            selectedGoods =
                data?.getParcelableArrayListExtra<InventoryGoodsBeanDetail>("select_inventory_goods")
            selectedGoods?.let {
                mInventoryAdapter.setData(it)
                updateSummary()
            }
        } else if (requestCode == 66 && resultCode == Activity.RESULT_OK) {
            // A scanned code starts a keyword search; the dialog opens later from showGoodsDetail.
            scanCode = data?.getStringExtra("scan_code")
            scanCode?.let { searchGoods(it) }
        }
    }

    /**
     * 更新底部商品统计
     */
    private fun updateSummary() {
        // Total counted units across every goods item and every SKU, with a null count taken as 0.
        // Example: one item with SKUs counted 3 and 2 and another with 5 gives 10.
        var count = 0
        selectedGoods?.forEach { goods ->
            goods?.inventoryBillGoodsSkuDetailVO?.forEach {
                count += (it?.inventoryNum ?: 0)
            }
        }
        count_text.text = getString(R.string.inventory_num_d, count)
        // The submit button is disabled with a grey background while nothing is selected and
        // enabled with the blue ripple background otherwise.
        if (selectedGoods.isNullOrEmpty()) {
            define_btn.isEnabled = false
            define_btn.setBackgroundResource(R.drawable.shape_grey_rec_radius_99)
        } else {
            define_btn.isEnabled = true
            define_btn.setBackgroundResource(R.drawable.ripple_blue_radius_99_button)
        }
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With nothing counted, the activity finishes and the key is still passed to super.
            // Otherwise the key is consumed by returning true, so only the exit dialog can close
            // the screen.
            if (selectedGoods.isNullOrEmpty()) {
                finish()
                return super.onKeyDown(keyCode, event)
            } else {
                showExitDialog()
                return true
            }
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        // requestCode is not checked, because the camera request 321 is the only permission
        // request made here.
        startActivityForResult<ScanningActivity>(66)
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        //權限被拒絕，彈出權限設定頁面
        AppSettingsDialog.Builder(this)
            .setTitle(getString(R.string.tips))
            .setPositiveButton(getString(R.string.define))
            .setNegativeButton(getString(R.string.cancel))
            .setRationale(getString(R.string.scanning_camera_permission_refused))
            .build()
            .show()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * Matches by goodsId alone and returns the instance already held in selectedGoods, so
     * rescanning a counted item reopens the existing entry with its counts. Returns null when
     * there is no match.
     */
    private fun findSelectedGoods(inventoryGoodsBeanDetail: InventoryGoodsBeanDetail?): InventoryGoodsBeanDetail? {
        selectedGoods?.forEach {
            if (it?.goodsId == inventoryGoodsBeanDetail?.goodsId) return it
        }
        return null
    }

    private fun showDeleteDialog(position: Int) {
        // Non-cancelable, so only the two buttons close it. Confirming removes the same position
        // from both selectedGoods and the adapter to keep them aligned, then recomputes the
        // footer.
        alert {
            title = getString(R.string.tips)
            isCancelable = false
            message = "是否确定删除该商品盘点信息？"
            positiveButton(getString(R.string.define)) {
                it.dismiss()
                selectedGoods?.removeAt(position)
                mInventoryAdapter.removeItem(position)
                updateSummary()
            }
            negativeButton(getString(R.string.cancel)) {
                it.dismiss()
            }
        }.show()
    }


    @SuppressLint("InflateParams", "SetTextI18n")
    private fun showInventoryDialog(inventoryGoodsDetail: InventoryGoodsBeanDetail?) {
        // Bottom sheet at full width and two thirds of the screen height; for example, a 1920 px
        // screen gives 1280 px, using integer division.
        val dialog = Dialog(this, R.style.BottomDialog)
        val inflate = LayoutInflater.from(this)
        val contentView = inflate.inflate(R.layout.dialog_inventory_layout, null, false)
        dialog.setContentView(contentView)
        dialog.window?.let { window ->
            // 将对话框的大小按屏幕大小的百分比设置
            window.decorView.setPadding(0, 0, 0, 0)
            window.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                DisplayUtils.getScreenHeight(this) * 2 / 3
            )
            window.setGravity(Gravity.BOTTOM)
            window.setWindowAnimations(R.style.BottomDialogAnimStyle)
        }
        dialog.show()
        with(contentView) {
            goods_name_text.text = inventoryGoodsDetail?.goodsName
            goods_num_text.text = "${getString(R.string.goods_num)}${inventoryGoodsDetail?.articleNumber}"
            val image = inventoryGoodsDetail?.imageUrl
            // With no image path the placeholder is shown; otherwise the path is appended to a
            // fixed host with a 200x200 resize, and the placeholder is used while loading and on
            // error.
            if (image.isNullOrEmpty()) {
                //默认图片
                goods_pop_image.setImageResource(R.mipmap.no_picture)
            } else {
                //外链图片
                checkImageUrl(image)
                ImageLoader2.load(
                    goods_pop_image,
                    "https://images.example${image}?x-oss-process=image/resize,m_lfit,h_200,w_200",
                    R.mipmap.no_picture,
                    R.mipmap.no_picture
                )
            }
            val skuList = inventoryGoodsDetail?.inventoryBillGoodsSkuDetailVO
            // The SKU table and the confirm handler are set up only when the goods has a SKU list.
            if (skuList != null) {
                //属性部分
                val bean = skuList.firstOrNull()
                var propIds: List<PropidsItem?>? = null
                bean?.propIds?.let {
                    propIds = Gson().fromJson<List<PropidsItem?>>(
                        it,
                        object :
                            TypeToken<List<PropidsItem?>>() {}.type
                    )
                }

                // Sizes 1 and 2 hide the unused title columns and size 3 fills all three. Null, 0
                // or more than 3 leave the layout's default titles untouched.
                when (propIds?.size) {
                    1 -> {
                        title_name_2.visibility = View.GONE
                        title_name_3.visibility = View.GONE
                        title_name_1.text = propIds?.get(0)?.propName
                    }
                    2 -> {
                        title_name_3.visibility = View.GONE
                        title_name_1.text = propIds?.get(0)?.propName
                        title_name_2.text = propIds?.get(1)?.propName
                    }
                    3 -> {
                        title_name_1.text = propIds?.get(0)?.propName
                        title_name_2.text = propIds?.get(1)?.propName
                        title_name_3.text = propIds?.get(2)?.propName
                    }
                }

                sku_recycler.layoutManager = LinearLayoutManager(this@StockInventoryActivity)
                // SkuAdapter reports the total, the surplus (profit) and the loss as the user
                // edits counts. The loss is shown as an absolute value, so a loss of -4 displays
                // as 4.
                val skuAdapter =
                    SkuAdapter(
                        this@StockInventoryActivity,
                        skuList
                    ) { total, profit, loss ->
                        count_pop_text.text = context.getString(R.string.inventory_num_d, total)
                        loss_num_text.text = abs(loss).toString()
                        surplus_num_text.text = profit.toString()
                    }
                // These are the starting figures shown before any edit fires the callback above.
                loss_num_text.text = abs(skuAdapter.lossNum).toString()
                surplus_num_text.text = skuAdapter.surplusNum.toString()
                // The starting total is summed the same way as in updateSummary, but for this
                // goods item only.
                var count = 0
                inventoryGoodsDetail?.inventoryBillGoodsSkuDetailVO?.forEach {
                    count += (it?.inventoryNum ?: 0)
                }
                count_pop_text.text = context.getString(R.string.inventory_num_d, count)
                sku_recycler.adapter = skuAdapter
                val popDefineButton = contentView.pop_define_btn
                clickWithTrigger(popDefineButton) {
                    // Confirming is refused while any SKU lacks a count. Otherwise the inputs are
                    // cleared, the goods is appended only if selectedGoods does not already
                    // contain it by equals, the footer is recomputed, and the row is refreshed.
                    if (skuAdapter.hasEmptyCount()) {
                        toast("请输入盘点数")
                        return@clickWithTrigger
                    }
                    skuAdapter.clearInputs()
                    //新增到listItem，或者更新
                    if (selectedGoods?.contains(inventoryGoodsDetail) == false) {
                        selectedGoods?.add(inventoryGoodsDetail)
                        selectedGoods?.let { mInventoryAdapter.setData(it) }
                    }
                    //更新统计数据
                    updateSummary()
                    dialog.dismiss()
                    mInventoryAdapter.refreshItem(inventoryGoodsDetail)
                }
            }
        }
    }

    private fun searchGoods(scanCode: String) {
        // The scanned code is sent as the "keywords" parameter; the answer arrives through
        // showGoodsDetail.
        presenter?.searchGoods(linkedMapOf<String, Any>().apply {
            put("keywords", scanCode)
        })
    }

    override fun showGoodsDetail(inventoryGoodsBeanDetail: InventoryGoodsBeanDetail?) {
        // A null result means nothing matched the scan, and the toast quotes the stored scanCode.
        if (inventoryGoodsBeanDetail == null) {
            toast("找不到【$scanCode】的商品，请核实")
            return
        }
        // An entry already in selectedGoods is preferred, so earlier counts appear in the dialog
        // instead of the fresh server copy.
        findSelectedGoods(inventoryGoodsBeanDetail)?.let {
            showInventoryDialog(it)
        } ?: kotlin.run {
            showInventoryDialog(inventoryGoodsBeanDetail)
        }

    }

    override fun showSubmitSuccess(inventoryResult: InventoryResult?) {
        // The presenter's result is passed to the success screen, and this screen finishes so the
        // submitted count cannot be returned to.
        startActivity<StockInventorySuccessActivity>(
            "inventory_result" to inventoryResult
        )
        finish()
    }

    override fun showResult(result: Boolean?) {
        if (result == true) {
        }
    }

    override fun showError(msg: String?) {
        msg?.let { toast(it) }
    }

    override fun showToast(msg: String?) {
        msg?.let { toast(it) }
    }

    override fun showMessage(msg: String?) {
        msg?.let { toast(it) }
    }

    private fun loadInventory() {
        // Starts loading with an empty parameter map; the presenter handles the response.
        presenter?.loadInventoryList(linkedMapOf())
    }

    override fun onStop() {
        super.onStop()
        // A draft save is requested every time the activity stops, including when it moves behind
        // the scanner or the selection screen.
        saveDraft()
    }

    private fun saveDraft() {
        presenter?.saveDraft(linkedMapOf())
    }

    /**
     * 提交数据
     */
    @SuppressLint("InflateParams")
    private fun showCommitDialog() {
        // Guard against submitting with nothing counted, in addition to the disabled footer
        // button.
        if (selectedGoods.isNullOrEmpty()) {
            Toast.makeText(this, "未盘点任何商品", Toast.LENGTH_SHORT).show()
            return
        }
        val dialog: Dialog
        val contentView =
            LayoutInflater.from(this).inflate(R.layout.dialog_inventory_commit, null)
        // Non-cancelable, so the dialog closes only through its cancel or confirm text.
        dialog = AlertDialog.Builder(this)
            .setView(contentView)
            .setCancelable(false)
            .create()
        dialog.show()
        clickWithTrigger(contentView.cancel_text) {
            dialog.dismiss()
        }
        clickWithTrigger(contentView.define_text) {
            dialog.dismiss()
            val params = linkedMapOf<String, Any>()
            // Only SKUs with a non-null count are added to inventoryNum and submitList. Each row
            // carries the counted and the book stock as strings, plus the SKU code and the goods
            // code.
            var inventoryNum = 0
            //构造所有submitList
            val submitList = arrayListOf<InventoryParams?>()
            // 商品盘点List
            selectedGoods?.forEach { goods ->
                goods?.inventoryBillGoodsSkuDetailVO?.forEach { sku ->
                    if (sku?.inventoryNum != null) {
                        inventoryNum += sku.inventoryNum ?: 0
                        val changeNum = (sku.inventoryNum ?: 0) - (sku.skuStock ?: 0)
                        val amount = MoneyUtil.mul(
                            changeNum.toDouble(),
                            sku.goodsCostPrice ?: 0.0,
                            2
                        )
                        submitList.add(
                            InventoryParams(
                                sku.inventoryNum.toString(),
                                sku.skuStock.toString(),
                                sku.goodsSkuCode,
                                goods?.goodsCode
                            )
                        )
                    }
                }
            }
            // goodsNum is the number of selected goods entries, including any whose SKUs had no
            // counts.
            val goodsNum = selectedGoods?.size ?: 0
            val remarks = remarks_edit.text.toString().trim()
            val commitObject = InventorySubmitBody(
                inventoryNum,
                goodsNum,
                submitList,
                remarks
            )
            // The body is converted to a JSON object by mapToJsonObject before the presenter sends
            // it; success comes back through showSubmitSuccess.
            presenter?.commitInventory(commitObject.mapToJsonObject())
        }
    }
}
