/*
 * Lets the user pick goods and return quantities from an existing purchase order before opening
 * the purchase return screen. On start it reads the order id, builds the list and its adapter,
 * then asks the presenter for the order detail, which answers through showPurchaseOrderDetail or
 * showStatusError. The loaded detail is kept in orderDetailInfo. On confirm, its goods list is
 * replaced by the adapter's edited list and sent on as "return_goods_order". Price edits go
 * through a dialog that writes the new price back to the adapter by row position.
 */
package com.melbebex.android.jxc.stock.purchase.ui

import presenter.SelectPurchaseReturnOrderPresenter
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import base.BaseActivity
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.purchase.order.PurchaseOrderDetail
import com.melbebex.android.jxc.bean.purchase.order.PurchaseOrderDetailInfo
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.android.jxc.common.initPriceInput
import com.melbebex.android.jxc.stock.purchase.adapter.SelectReturnOrderInfoAdapter
import com.melbebex.jxc.library.view.EditTextField
import contract.purchase.PurchaseOrderDetailView2
import kotlinx.android.synthetic.main.activity_select_purchase_return_order.*
import org.jetbrains.anko.startActivity

class SelectPurchaseReturnOrderActivity : BaseActivity<SelectPurchaseReturnOrderPresenter>(),
    PurchaseOrderDetailView2 {

    override fun getLayoutId() = R.layout.activity_select_purchase_return_order

    /**
     * Read from the "order_id" extra. It is null if the extra is absent and is sent as-is in the
     * detail request.
     */
    private var orderId: String? = null

    /**
     * Set only when a detail with a non-null goods list arrives; until then, confirming forwards
     * null.
     */
    private var orderDetailInfo: PurchaseOrderDetailInfo? = null

    private lateinit var mAdapter: SelectReturnOrderInfoAdapter

    /**
     * initViews must run before requestOrderDetail, because the detail callback uses mAdapter,
     * which is lateinit and only set in initViews.
     */
    override fun initData(savedInstanceState: Bundle?) {
        titleView?.text = getString(R.string.select_return_goods)
        orderId = intent.getStringExtra("order_id")
        initViews()
        requestOrderDetail()
    }

    /**
     * Passes the error code to the load-state view; the message text is not shown.
     */
    override fun showStatusError(message: String, code: Int) {
        loadService?.showWithConvertor(code)
    }

    override fun onRetry2() {
    }

    override fun getLoadSirView(): View {
        return v_page_select_order_info
    }

    /**
     * A null detail is shown through the load view's convertor with code 0. A detail whose goods
     * list is null leaves both the list and orderDetailInfo untouched.
     */
    override fun showPurchaseOrderDetail(data: PurchaseOrderDetailInfo?) {
        loadService?.showSuccess()
        if (data == null) {
            loadService?.showWithConvertor(0)
        } else {
            val purchaseOrderViewGoodsVO = data.purchaseOrderViewGoodsVO
            purchaseOrderViewGoodsVO?.let { list ->
                orderDetailInfo = data
                // Seeds each item's editable price with its first SKU's transaction price, so the
                // list starts from the order's own price.
                list.forEach { info ->
                    info?.modifyPrice = info?.purchaseOrderViewGoodsSkuVO?.get(0)?.goodsTransactionPrice
                }
                mAdapter.replaceDetails(list)
            }
        }


    }

    override fun createPresenter(): SelectPurchaseReturnOrderPresenter =
        SelectPurchaseReturnOrderPresenter(this)

    /*
     * 请求订单详情
     */
    private fun requestOrderDetail() {
        val params = LinkedHashMap<String, Any?>()
        params[""] = orderId
        presenter?.getPurchaseOrderDetail(params)
    }

    /*
     * 视图初始化
     */
    @SuppressLint("")
    private fun initViews() {
        v_select_order_items.layoutManager = LinearLayoutManager(this)
        mAdapter = SelectReturnOrderInfoAdapter(
            this,
            { v_total_count.text = "$it" },
            { position, costPrice ->
                showModifyPriceDialog(position, costPrice)
            }
        )

        v_select_order_items.adapter = mAdapter

        // Continues only if some SKU has a non-zero return count. The edited list replaces the
        // order's goods before they are sent on, and this screen finishes so Back skips it.
        define_btn.clickWithTrigger {
            val list = mAdapter.getDetails()
            if (hasReturnNumber(list)) {
                orderDetailInfo?.purchaseOrderViewGoodsVO = list
                startActivity<PurchaseReturnActivity>("return_goods_order" to orderDetailInfo)
                finish()
            } else {
                Toast.makeText(this, "", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /*
     * 是否存在有效退货数据
     */
    private fun hasReturnNumber(list: List<PurchaseOrderDetail?>): Boolean {
        // Returns true at the first SKU whose returnNum is neither null nor 0. An empty list, or
        // items without SKUs, give false.
        list.forEach { info ->
            info?.purchaseOrderViewGoodsSkuVO?.forEach {
                if (it?.returnNum != null && it.returnNum != 0)
                    return true
            }
        }
        return false
    }

    @SuppressLint("InflateParams", "")
    private fun showModifyPriceDialog(position: Int, costPrice: Double) {
        val dialogView = LayoutInflater.from(this).inflate(
            R.layout.dialog_modify_cost_price, null
        )

        dialogView.findViewById<EditTextField>(R.id.modify_edit).setText(
            String.format(
                "",
                costPrice
            )
        )
        dialogView.findViewById<EditTextField>(R.id.modify_edit).setButtonPadding(5f)
        dialogView.findViewById<TextView>(R.id.txt_return_price).apply {
            text = ""
        }
        dialogView.findViewById<EditTextField>(R.id.modify_edit).initPriceInput()

        val dialog = AlertDialog.Builder(this).apply {
            setView(dialogView)
            setPositiveButton(this@SelectPurchaseReturnOrderActivity.getString(R.string.define)) { dialog, which ->

                val price = dialogView.findViewById<EditTextField>(R.id.modify_edit).text.toString().trim()

                // A blank entry, after trimming, shows a toast and leaves the adapter's price
                // unchanged.
                if (price.isEmpty()) {
                    Toast.makeText(this@SelectPurchaseReturnOrderActivity, "退货价不能为空", Toast.LENGTH_SHORT)
                        .show()
                    return@setPositiveButton
                }

                // Uses the position the adapter passed when the row asked for the dialog, so the
                // new price goes to that row.
                mAdapter.updateModifyPrice(position, price.toDouble())
                dialog.dismiss()
            }
            setNegativeButton(this@SelectPurchaseReturnOrderActivity.getString(R.string.cancel)) { dialog, which ->
                dialog.dismiss()
            }

        }
        dialog.show()
    }
}
