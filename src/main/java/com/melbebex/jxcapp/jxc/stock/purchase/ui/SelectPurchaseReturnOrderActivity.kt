/*
 * Lets the user choose return quantities and return prices for the goods of one purchase order
 * before continuing to the purchase return screen. `initData` reads `order_id` from the intent,
 * builds the adapter and asks the presenter for the order detail. The presenter then calls back
 * `showOrderDetail` or `showError`. The adapter holds the editable rows. On confirm, those rows
 * are written back into the stored order, which is sent to `PurchaseReturnActivity`, and this
 * screen finishes.
 */
package com.melbebex.jxcapp.jxc.stock.purchase.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager

import app.core.main.stock.purchase.mvp.presenter.PurchaseOrderDetailPresenter
import app.core.main.stock.purchase.mvp.view.PurchaseOrderDetailView

import com.melbebex.android.jxc.R
import com.melbebex.jxc.library.base.BaseActivity
import com.melbebex.jxc.library.view.EditTextField
import com.melbebex.jxcapp.jxc.bean.purchase.order.PurchaseOrderDetail
import com.melbebex.jxcapp.jxc.bean.purchase.order.PurchaseOrderDetailInfo
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import com.melbebex.jxcapp.jxc.common.moveCursorToEnd
import com.melbebex.jxcapp.jxc.stock.purchase.adapter.SelectReturnOrderInfoAdapter

import kotlinx.android.synthetic.main.activity_select_purchase_return_order.*
import kotlinx.android.synthetic.main.dialog_modify_cost_price.view.*

import org.jetbrains.anko.startActivity

/**
 * 采购退货商品选择退货数量界面
 */
class SelectPurchaseReturnOrderActivity : BaseActivity<PurchaseOrderDetailPresenter>(), PurchaseOrderDetailView {
    private lateinit var adapter: SelectReturnOrderInfoAdapter
    private var orderId: String? = null
    /**
     * Set only when the response carries a goods list; until then the confirm button sends a null
     * order.
     */
    private var orderDetail: PurchaseOrderDetailInfo? = null

    override val layoutId: Int
        get() = R.layout.activity_select_purchase_return_order

    override fun getContentView(): View = content_layout

    override fun createPresenter(): PurchaseOrderDetailPresenter = PurchaseOrderDetailPresenter(this)

    override fun initData(savedInstanceState: Bundle?) {
        getTitleTextView()?.setText(getString(R.string.select_return_goods) )
        // May be null, in which case the request is sent with a null `id`.
        orderId = intent.getStringExtra("order_id")
        // Must run before the request, because `showOrderDetail` uses the lateinit adapter.
        initView()
        requestOrderDetail()

    }

    override fun initListener() {
    }

    /**
     * 请求订单详情
     */
    fun requestOrderDetail() {
        val map = mutableMapOf<String, Any?>()
        map["id"] = orderId
        getPresenter()?.getPurchaseOrderDetail(map)
    }

    /**
     * 获取订单详情
     */
    override fun showOrderDetail(data: PurchaseOrderDetailInfo?) {
        getLoadService()?.showSuccess()
        // A null response shows convertor state 0. A response without a goods list renders nothing
        // and leaves `orderDetail` unset.
        data?.also {
            it.purchaseOrderViewGoodsVO?.let { data ->
                orderDetail = it
                // Seeds each row's editable price from its first SKU's transaction price, or null
                // when the row has no SKU list.
                data.forEach { detail ->
                    val skuDetail = if (detail?.purchaseOrderViewGoodsSkuVO !== null) detail?.purchaseOrderViewGoodsSkuVO!![0] else null
                    detail?.modifyPrice = skuDetail?.goodsTransactionPrice
                }
                adapter.replaceItems(data)
            }
        } ?: getLoadService()?.showWithConvertor(0)
    }

    override fun showError(msg: String?, errorCode: Int) {
        getLoadService()?.showWithConvertor(errorCode)
    }


    @SuppressLint("SetTextI18n")
    private fun initView() {
        recycler_view.layoutManager = LinearLayoutManager(this)
        // The first callback's value is shown as the return count label. The second opens the
        // price dialog for that row.
        adapter = SelectReturnOrderInfoAdapter(this, { position ->
            count_text.text = "退货数：${position}"
        }, { position, price ->
            showModifyPriceDialog(position, price)
        })
        recycler_view.adapter = adapter

        define_btn.clickWithTrigger {
            //校验退货数
            val data = adapter.getItems()
            if (hasReturnNum(data)) {
                // Replaces the order's goods list with the adapter's rows, so the edited
                // quantities and prices travel to the next screen.
                orderDetail?.let { it.purchaseOrderViewGoodsVO = data }
                startActivity<PurchaseReturnActivity>("return_goods_order" to orderDetail)
                finish()

            } else {
                Toast.makeText(this, "未输入退货数量", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * 是否有退货数
     */
    private fun hasReturnNum(data: MutableList<PurchaseOrderDetail>): Boolean {
        // Becomes true if any SKU in any row has a non-null, non-zero `returnNum`. For example,
        // rows whose SKUs all have 0 or null give false, and the confirm button shows a toast
        // instead of navigating.
        var isHas = false
        data.forEach { data ->
            data?.purchaseOrderViewGoodsSkuVO?.forEach { sku ->
                if (sku?.returnNum != null && sku.returnNum != 0) {
                    isHas = true
                }
            }
        }
        return isHas
    }

    /**
     * 修改价格弹框
     */
    @SuppressLint("InflateParams", "SetTextI18n")
    private fun showModifyPriceDialog(position: Int, originPrice: Double) {
        val contentView = LayoutInflater.from(this).inflate(R.layout.dialog_modify_cost_price, null)
        // Pre-fills the field with two decimals, for example 12.5 becomes "12.50".
        contentView.findViewById<EditTextField>(R.id.modify_edit).setText(String.format("%.2f", originPrice))
        contentView.findViewById<EditTextField>(R.id.modify_edit).setButtonPadding(5f)
        contentView.findViewById<TextView>(R.id.title_name).text = "修改退货价"
        moveCursorToEnd(contentView.modify_edit)
        val dialog = AlertDialog.Builder(this)
                .setView(contentView)
                .setPositiveButton(getString(R.string.define)) { dialog, _ ->
                    val inputPrice = contentView.modify_edit.text.toString().trim()
                    // Blank input shows a toast and leaves the row unchanged.
                    if (inputPrice.isEmpty()) {
                        Toast.makeText(this, "退货价不能为空", Toast.LENGTH_SHORT).show()
                        return@setPositiveButton
                    }
                    // Input that does not parse as a number leaves the price unchanged without any
                    // message.
                    adapter.updatePrice(position, inputPrice.toDoubleOrNull() ?: return@setPositiveButton)
                    dialog.dismiss()
                }
                .setNegativeButton(getString(R.string.cancel)) { dialog, _ -> dialog.dismiss() }
                .create()
        dialog.show()
    }
}
