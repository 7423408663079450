/*
 * Drives a stock-take screen where goods arrive from a picker activity (request 12) or from a
 * barcode scan (request 66) that the presenter turns into a goods detail. All of them collect in
 * inventoryGoods, the one list read by the row adapter, the summary counter, the commit button and
 * both exit prompts. Editing a row opens a bottom dialog whose SKU adapter records counted
 * quantities for that goods, and deleting removes it from both the list and the adapter.
 * Submitting flattens every counted SKU into InventoryParams and sends a JSON body through the
 * presenter, whose success callback opens the result screen. The presenter's lock call runs on
 * start and on every restart, and its unlock call runs on every stop.
 */
package com.melbebex.android.jxc.stock.stock.ui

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
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import base.BaseActivity

import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.home.params.PropidsItem
import com.melbebex.android.jxc.bean.stock.InventoryGoodsBeanDetail
import com.melbebex.android.jxc.bean.stock.InventoryParams
import com.melbebex.android.jxc.bean.stock.InventoryResult
import com.melbebex.android.jxc.bean.stock.InventorySubmitBody
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.android.jxc.common.formatImageUrl
import com.melbebex.android.jxc.common.openAppSettings
import com.melbebex.android.jxc.main.ScanningActivity
import com.melbebex.android.jxc.stock.stock.adapter.InventoryDialogAdapter
import com.melbebex.android.jxc.stock.stock.adapter.InventoryListAdapter
import com.google.gson.Gson

import app.glide.ImageLoader

import com.google.gson.reflect.TypeToken

import kotlin.math.absoluteValue

import kotlinx.android.synthetic.main.activity_stock_inventory.*

import app.inventory.mvp.InventoryGoodsDetailView

import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

import pub.devrel.easypermissions.EasyPermissions
import permission.PermissionDialog

import app.inventory.presenter.InventoryGoodsDetailPresenter

import util.DensityUtil
import util.MoneyUtil

class StockInventoryActivity : BaseActivity<InventoryGoodsDetailPresenter>(),
    InventoryGoodsDetailView, EasyPermissions.PermissionCallbacks {

    /**
     * Row adapter for inventoryGoods, created in initViews. Every change to inventoryGoods here is
     * followed by updateData, removeItem or refreshItem on this adapter, which keeps the rows in
     * step with the list.
     */
    private lateinit var mInventoryAdapter: InventoryListAdapter

    /**
     * 已盘点的商品列表
     */
    private var inventoryGoods: ArrayList<InventoryGoodsBeanDetail>? = arrayListOf()

    /**
     * 扫码后获取到的值
     */
    private var scanCode: String? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_stock_inventory
    }

    override fun initData(savedInstanceState: Bundle?) {
        titleView?.text = getString(R.string.stock_inventory)
        initViews()
        loadInventoryList()
    }

    private fun initViews() {

        // Runs before any goods exist, so the list is empty and the confirm button starts disabled
        // with the grey background.
        refreshSummary()

        scan_layout.clickWithTrigger {
            // Without camera permission the scanner does not start and the app settings page opens
            // instead. When a grant does arrive through EasyPermissions, onPermissionsGranted
            // starts the scanner with the same request code 66.
            if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
                startActivityForResult<ScanningActivity>(66)
            } else {
                openAppSettings(this@StockInventoryActivity)
            }
        }

        select_goods_layout.clickWithTrigger {
            // Passes the current list to the picker under select_inventory_goods. Whatever list
            // comes back for code 12 replaces inventoryGoods entirely in onActivityResult.
            startActivityForResult<StockInventorySelectActivity>(
                12,
                "select_inventory_goods" to inventoryGoods
            )
        }

        // The adapter reports a click type with the row's bean and position. EDIT reopens the
        // count dialog for that bean, DELETE asks before removing by position, and any other type
        // is ignored.
        mInventoryAdapter = InventoryListAdapter(this@StockInventoryActivity) { bean, type, position ->
            when (type) {
                InventoryListAdapter.InventoryClickType.EDIT -> {
                    showInventoryDialog(bean)
                }
                InventoryListAdapter.InventoryClickType.DELETE -> {
                    showDeleteDialog(position)
                }
                else -> return@InventoryListAdapter
            }
        }

        rv_inventory_list.layoutManager = LinearLayoutManager(this@StockInventoryActivity)
        rv_inventory_list.adapter = mInventoryAdapter

        define_btn.clickWithTrigger {
            showCommitDialog()
        }

    }

    /**
     * Sends an empty parameter map, and the outcome arrives in showLockResult or showLockError.
     * onRestart calls this again, pairing it with the unlock sent in onStop.
     */
    private fun loadInventoryList() {
        presenter?.lockInventory(linkedMapOf())
    }

    private fun showDeleteDialog(position: Int) {
        alert {
            title = getString(R.string.tips)
            isCancelable = false
            message = ""
            positiveButton(getString(R.string.define)) {
                it.dismiss()
                // One position indexes both inventoryGoods and the adapter, so both must hold the
                // same rows in the same order. The recount afterwards disables submit if the last
                // row was removed.
                inventoryGoods?.removeAt(position)
                mInventoryAdapter.removeItem(position)
                refreshSummary()
            }
            negativeButton(getString(R.string.cancel)) { it.dismiss() }
        }.show()
    }

    @SuppressLint("InflateParams", "")
    private fun showInventoryDialog(detail: InventoryGoodsBeanDetail?) {

        val dialog = Dialog(this@StockInventoryActivity, R.style.BottomDialog)
        val dialogView = LayoutInflater.from(this@StockInventoryActivity).inflate(
            R.layout.dialog_inventory_layout, null, false
        )

        dialog.setContentView(dialogView)

        val dialogWindow = dialog.window

        dialogWindow?.let { window ->
            window.decorView.setPadding(0, 0, 0, 0)

            // Full width and two thirds of the screen height, so a 1920 px tall screen gives 1920
            // * 2 / 3 = 1280 px. The decor padding is cleared first so the content reaches the
            // window edges.
            window.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                DensityUtil.getScreenHeight(this) * 2 / 3
            )

            window.setGravity(Gravity.BOTTOM)

            window.setWindowAnimations(R.style.BottomDialogAnimStyle)
        }

        dialog.show()

        dialogView.findViewById<TextView>(R.id.tv_goods_title).text = detail?.goodsName
        dialogView.findViewById<TextView>(R.id.tv_goods_articleNumber).text =
            getString(R.string.goods_num) + detail?.articleNumber

        detail?.imageUrl.let { url ->

            if (url.isNullOrEmpty()) {
                dialogView.findViewById<ImageView>(R.id.goods_pop_image)
                    .setImageResource(R.mipmap.no_picture)
            } else {
                // Appends URL processing parameters that ask for a copy fitted within 200 by 200,
                // with no_picture passed for both fallback images.
                ImageLoader.load(
                    dialogView.findViewById<ImageView>(R.id.goods_pop_image),
                    "${formatImageUrl(url)}?x-oss-process=image/resize,m_lfit,h_200,w_200",
                    R.mipmap.no_picture,
                    R.mipmap.no_picture
                )
            }
        }

        detail?.inventoryBillGoodsSkuDetailVO.let { skuDetails ->
            if (detail != null && skuDetails != null) {
                // Property headers come only from the first SKU's propIds JSON, parsed into a list
                // of PropidsItem, and are shown for the whole goods.
                val propItems: List<PropidsItem?>? = skuDetails.firstOrNull()?.propIds?.let {
                    Gson().fromJson(
                        it,
                        object : TypeToken<List<PropidsItem>>() {}.type
                    )
                }
                // Fills up to three header labels and hides the unused ones. A null list, zero
                // items or more than three items match no branch and leave the layout's labels
                // unchanged.
                when (propItems?.size) {
                    1 -> {
                        dialogView.findViewById<TextView>(R.id.tv_prop_value2).visibility =
                            View.GONE
                        dialogView.findViewById<TextView>(R.id.tv_prop_value3).visibility =
                            View.GONE
                        dialogView.findViewById<TextView>(R.id.tv_prop_value1).text =
                            propItems?.get(0)?.propName
                    }
                    2 -> {
                        dialogView.findViewById<TextView>(R.id.tv_prop_value3).visibility =
                            View.GONE
                        dialogView.findViewById<TextView>(R.id.tv_prop_value1).text =
                            propItems?.get(0)?.propName
                        dialogView.findViewById<TextView>(R.id.tv_prop_value2).text =
                            propItems?.get(1)?.propName
                    }
                    3 -> {
                        dialogView.findViewById<TextView>(R.id.tv_prop_value1).text =
                            propItems?.get(0)?.propName
                        dialogView.findViewById<TextView>(R.id.tv_prop_value2).text =
                            propItems?.get(1)?.propName
                        dialogView.findViewById<TextView>(R.id.tv_prop_value3).text =
                            propItems?.get(2)?.propName
                    }
                }
                dialogView.findViewById<RecyclerView>(R.id.rv_goods_inventory).layoutManager =
                    LinearLayoutManager(this@StockInventoryActivity)

                // As counts change, the callback reports the running total plus the positive and
                // negative diff sums, which keeps the three summary labels live. The code below
                // fills the same labels once, before any edit, from the adapter sums and the
                // stored inventoryNum values.
                val inventoryAdapter = InventoryDialogAdapter(
                    this@StockInventoryActivity,
                    skuDetails
                ) { inventoryNum, positiveDiffSum, negativeDiffSum ->
                    dialogView.findViewById<TextView>(R.id.tv_pop_inventory_num).text =
                        dialogView.context.getString(R.string.inventory_num_d, inventoryNum)
                    dialogView.findViewById<TextView>(R.id.tv_goods_profit).text =
                        negativeDiffSum.absoluteValue.toString()
                    dialogView.findViewById<TextView>(R.id.tv_goods_loss).text =
                        positiveDiffSum.toString()
                }

                dialogView.findViewById<TextView>(R.id.tv_goods_profit).text =
                    inventoryAdapter.sumNegativeDiffs().absoluteValue.toString()
                dialogView.findViewById<TextView>(R.id.tv_goods_loss).text =
                    inventoryAdapter.sumNonNegativeDiffs().toString()
                // A null inventoryNum counts as 0, so SKUs holding 2, null and 5 give 7.
                var inventoryTotalNum = 0
                skuDetails.forEach {
                    inventoryTotalNum += it?.inventoryNum ?: 0
                }

                dialogView.findViewById<TextView>(R.id.tv_pop_inventory_num).text =
                    dialogView.context.getString(R.string.inventory_num_d, inventoryTotalNum)

                dialogView.findViewById<RecyclerView>(R.id.rv_goods_inventory).adapter =
                    inventoryAdapter

                dialogView.findViewById<AppCompatButton>(R.id.pop_define_btn).clickWithTrigger {

                    // With nothing entered, the dialog stays open and nothing is saved.
                    if (inventoryAdapter.isNoInventoryEntered()) {
                        Toast.makeText(
                            this@StockInventoryActivity,
                            "",
                            Toast.LENGTH_SHORT
                        ).show()
                        return@clickWithTrigger
                    }
                    // Runs before the list update and the recount, so the summary and row refresh
                    // below come after the adapter has saved.
                    inventoryAdapter.saveInventoryNums()

                    // Goods opened from a scan may not be in the list yet, so they are added once
                    // and the adapter receives the whole list. Goods already listed, as when
                    // editing a row, are only refreshed.
                    if (inventoryGoods != null && !inventoryGoods!!.contains(detail)) {
                        inventoryGoods?.add(detail)
                        inventoryGoods?.let { mInventoryAdapter.updateData(it) }
                    }

                    refreshSummary()
                    mInventoryAdapter.refreshItem(detail)

                    dialog.dismiss()
                }
            }
        }
    }

    /**
     * Sums inventoryNum over every SKU of every listed goods, with null as 0. For example, goods A
     * with SKUs of 3 and 2 plus goods B with 4 gives 9. The confirm button is enabled whenever the
     * list holds at least one goods, even if every count is zero.
     */
    private fun refreshSummary() {
        var inventoryTotalNum = 0
        inventoryGoods?.forEach {
            it?.inventoryBillGoodsSkuDetailVO?.forEach { skuDetail ->
                inventoryTotalNum += skuDetail?.inventoryNum ?: 0
            }
        }

        tv_inventory_num.text = getString(R.string.inventory_num_d, inventoryTotalNum)

        if (inventoryGoods.isNullOrEmpty()) {
            define_btn.isEnabled = false
            define_btn.setBackgroundResource(R.drawable.shape_grey_rec_radius_99)
        } else {
            define_btn.isEnabled = true
            define_btn.setBackgroundResource(R.drawable.ripple_blue_radius_99_button)
        }
    }

    @SuppressLint("InflateParams")
    private fun showCommitDialog() {

        // Checks the same condition that disables define_btn and shows a toast instead of the
        // dialog while the list is empty.
        if (inventoryGoods.isNullOrEmpty()) {
            Toast.makeText(
                this@StockInventoryActivity,
                "",
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        val view = LayoutInflater.from(this).inflate(R.layout.dialog_inventory_commit, null)

        val dialog = AlertDialog.Builder(this).setView(view).setCancelable(false).create()

        dialog.show()

        view.findViewById<TextView>(R.id.cancel_text).clickWithTrigger {
            dialog.dismiss()
        }

        // The dialog closes before the body is built. The submission outcome comes back through
        // showInventoryResult or showInventoryError.
        view.findViewById<TextView>(R.id.define_text).clickWithTrigger {
            dialog.dismiss()
            val params = linkedMapOf<String, Any>()
            val dataList = arrayListOf<InventoryParams>()

            var totalNumber = 0
            inventoryGoods?.let {
                for (inventoryGood in it) {
                    // Only SKUs with a non-null count are sent, so untouched SKUs are left out.
                    // Count and book stock are sent as strings, so a count of 5 against a stock of
                    // 3 becomes InventoryParams("5", "3", skuCode, goodsCode).
                    inventoryGood?.inventoryBillGoodsSkuDetailVO?.forEach { skuDetail ->

                        if (skuDetail?.inventoryNum != null) {

                            totalNumber += skuDetail.inventoryNum ?: 0
                            val diffNum =
                                (skuDetail.inventoryNum ?: 0) - (skuDetail.skuStock ?: 0)
                            val difPrice = MoneyUtil.multiply(
                                diffNum.toDouble(),
                                skuDetail.goodsCostPrice ?: 0.0,
                                2
                            )

                            dataList.add(
                                InventoryParams(
                                    skuDetail.inventoryNum.toString(),
                                    skuDetail.skuStock.toString(),
                                    skuDetail.goodsSkuCode,
                                    inventoryGood.goodsCode
                                )
                            )
                        }
                    }
                }
            }

            // The goods count is the list size. A goods whose SKUs all have null counts is still
            // counted here, although it adds nothing to dataList. The remark text is trimmed.
            val submitBody = InventorySubmitBody(
                totalNumber,
                inventoryGoods?.size ?: 0,
                dataList,
                et_remark_text.text.toString().trim()
            )
            presenter?.submitInventoryJson(submitBody.mapToJsonObject())
        }
    }

    /**
     * The toolbar back text acts like the hardware back key in onKeyDown: it leaves at once when
     * nothing is listed and asks for confirmation otherwise.
     */
    override fun initToolbar() {
        toolbar = findViewById<Toolbar>(R.id.toolbar)
        titleView = toolbar?.findViewById(R.id.title_text_view)
        toolbar?.findViewById<TextView>(R.id.backTextView)?.setOnClickListener {
            if (inventoryGoods.isNullOrEmpty()) {
                finish()
            } else {
                showExitDialog()
            }
        }
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
    }

    /**
     * Confirming finishes the activity without submitting, and onStop then sends the unlock
     * request.
     */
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

    override fun showLockResult(isLockSuccess: Boolean?) {

        if (isLockSuccess == true) {

        } else {

        }
    }

    /**
     * Handles the presenter's lookup for a scanned code, and a null bean shows a toast that
     * includes scanCode. Highlighted SKUs mark which variant the code matched. With one, the scan
     * counts a unit directly; without one, the count dialog opens instead.
     */
    override fun showGoodsDetail(bean: InventoryGoodsBeanDetail?) {

        if (bean == null) {
            Toast.makeText(
                this@StockInventoryActivity,
                "" + scanCode + "】的商品，请核实",
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        val selectedSkuList =
            bean.inventoryBillGoodsSkuDetailVO?.filter { skuItem -> skuItem?.isHighLight == true }
        // Runs before the branch, so for goods already listed the matching SKU count is already
        // incremented by the time refreshItem runs.
        val selectGood = findMatchingGoodsAndMerge(bean)
        if (selectGood != null) {
            if (!selectedSkuList.isNullOrEmpty()) {
                refreshSummary()
                mInventoryAdapter.refreshItem(selectGood)
            } else {
                // Opens the dialog on the listed instance rather than the fresh bean, so any edits
                // land on the object held in inventoryGoods.
                showInventoryDialog(selectGood)
            }
        } else {
            if (!selectedSkuList.isNullOrEmpty()) {
                val selectBean = bean
                selectBean.inventoryBillGoodsSkuDetailVO?.forEach { skuItem ->
                    if (skuItem?.isHighLight == true) {
                        // The first scan of new goods sets each highlighted SKU to 1, replacing
                        // any count the fetched bean carried. Other SKUs keep their values.
                        skuItem.inventoryNum = 1
                    }
                }
                inventoryGoods?.add(selectBean)
                inventoryGoods?.let { mInventoryAdapter.updateData(it) }
                refreshSummary()
                mInventoryAdapter.refreshItem(selectBean)
            } else {
                showInventoryDialog(bean)
            }
        }
    }

    /**
     * Shows the message only when it is non-null, and showLockError and showSaveSuccess do the
     * same.
     */
    override fun showInventoryError(error: String?) {
        error?.let {
            Toast.makeText(this@StockInventoryActivity, it, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Success replaces this screen with the result screen and passes the result under
     * inventory_result.
     */
    override fun showInventoryResult(result: InventoryResult?) {
        startActivity<StockInventorySuccessActivity>("inventory_result" to result)
        finish()
    }

    override fun showLockError(error: String?) {
        error?.let {
            Toast.makeText(this@StockInventoryActivity, it, Toast.LENGTH_SHORT).show()
        }
    }

    override fun showSaveSuccess(msg: String?) {
        msg?.let {
            Toast.makeText(this@StockInventoryActivity, it, Toast.LENGTH_SHORT).show()
        }
    }

    override fun createPresenter(): InventoryGoodsDetailPresenter {
        return InventoryGoodsDetailPresenter(this)
    }

    fun initListener() {
    }

    override fun getLoadSirView(): View? {
        return null
    }

    /**
     * 遍历商品找到相同的货号
     */
    private fun findMatchingGoodsAndMerge(inventoryGoodsDetail: InventoryGoodsBeanDetail?): InventoryGoodsBeanDetail? {

        // Matches by goodsId and returns the listed instance, or null when nothing matches. Only
        // the first highlighted SKU of the scanned bean is used. Every listed SKU with the same
        // articleNumber gets one more unit.
        inventoryGoods?.let {
            for (inventoryGood in it) {
                if (inventoryGood?.goodsId == inventoryGoodsDetail?.goodsId) {
                    inventoryGoodsDetail?.let {
                        val highLightSkuList = it.inventoryBillGoodsSkuDetailVO?.filter { skuItem ->
                            skuItem?.isHighLight == true
                        }
                        highLightSkuList?.let { filterList ->
                            if (filterList.isNotEmpty()) {
                                val filterModel = filterList[0]
                                if (filterModel != null) {
                                    inventoryGood?.inventoryBillGoodsSkuDetailVO?.forEach { goodsInfoItem ->
                                        if (filterModel.articleNumber == goodsInfoItem?.articleNumber) {
                                            goodsInfoItem?.let { info ->
                                                val tempTotalNumber = info.inventoryNum ?: -1
                                                // A null count is read as -1 and then gets +2, so
                                                // null becomes 1 just as 0 does. For example, null
                                                // gives 1, 0 gives 1 and 3 gives 4.
                                                info.inventoryNum = if (tempTotalNumber >= 0) {
                                                    tempTotalNumber + 1
                                                } else {
                                                    tempTotalNumber + 2
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Returned even when the scanned bean has no highlighted SKU, in which case no
                    // count changes.
                    return inventoryGood
                }
            }
        }

        return null
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards the result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(
            requestCode,
            permissions,
            grantResults,
            this
        )
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        PermissionDialog.PermissionDialogBuilder(this)
            .setTitle(getString(R.string.tips))
            .setPositiveButton(getString(R.string.define))
            .setNegativeButton(getString(R.string.cancel))
            .setMessage(getString(R.string.scanning_camera_permission_refused)).build().show()
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        // Uses request code 66 so this scan follows the same path in onActivityResult as a scan
        // started from scan_layout.
        startActivityForResult<ScanningActivity>(66)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            requestCode == 12 && Activity.RESULT_OK == resultCode -> {
                // The returned list replaces inventoryGoods. If the extra is missing, the field
                // becomes null and the let block is skipped, so the adapter rows and the summary
                // stay as they were.
                inventoryGoods = data?.getParcelableArrayListExtra("select_inventory_goods")
                inventoryGoods?.let {
                    mInventoryAdapter.updateData(it)
                    refreshSummary()
                }
            }
            // 扫码成功
            requestCode == 66 && resultCode == Activity.RESULT_OK -> {
                // The scanned text is kept in scanCode so showGoodsDetail can quote it when the
                // lookup finds nothing.
                scanCode = data?.getStringExtra("scan_code")
                if (scanCode != null) {
                    searchByKeyword(scanCode!!)
                }

            }
        }
    }

    /**
     * Sends the code as the keywords value, and the reply arrives in showGoodsDetail.
     */
    private fun searchByKeyword(keywords: String) {
        val map = linkedMapOf<String, Any>()
        map["keywords"] = keywords
        presenter?.loadGoodsDetail(map)
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {

        // 4 is KeyEvent.KEYCODE_BACK. With an empty list the activity finishes and the key still
        // passes to super. Otherwise the event is consumed so that only the exit dialog decides.
        if (keyCode == 4) {
            if (inventoryGoods.isNullOrEmpty()) {
                finish()
            } else {
                showExitDialog()
                return true
            }

        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Locks the inventory again when the screen returns from the background, because onStop
     * unlocks it.
     */
    override fun onRestart() {
        super.onRestart()
        loadInventoryList()
    }

    override fun onStop() {
        super.onStop()
        cancelPendingRequests()
    }

    /**
     * Sends only the unlock request, with an empty map, and cancels nothing else.
     */
    private fun cancelPendingRequests() {
        presenter?.unlockInventory(linkedMapOf())
    }

}
