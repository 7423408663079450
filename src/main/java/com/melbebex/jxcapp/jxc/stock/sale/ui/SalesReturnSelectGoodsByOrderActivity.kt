/*
 * Lists the goods of one sales order so the user can enter return quantities and adjust return
 * prices before creating a sales return. initData sets the title, builds the list, then asks the
 * presenter for the order whose id arrives in the "order_id" extra. The presenter answers through
 * showOrderDetail or showError, and the adapter's data is filled from the order's goods list. The
 * confirm button hands the order, carrying the adapter's edited goods list, to SalesReturnActivity
 * and closes this screen.
 */
package com.melbebex.jxcapp.jxc.stock.sale.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager

import com.melbebex.android.jxc.R
import com.melbebex.jxc.library.base.BaseActivity
import com.melbebex.jxc.library.view.EditTextField
import com.melbebex.jxcapp.jxc.bean.sales.SalesOrderDetail
import com.melbebex.jxcapp.jxc.bean.sales.SalesOrderDetailGoodsList
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import com.melbebex.jxcapp.jxc.common.setupField
import com.melbebex.jxcapp.jxc.stock.sale.adapter.SalesReturnSelectGoodsByOrderAdapter
import com.melbebex.jxcapp.jxc.stock.sale.presenter.SalesReturnSelectGoodsByOrderPresenter
import com.melbebex.jxcapp.jxc.stock.sale.view.SalesReturnSelectGoodsByOrderView

import kotlinx.android.synthetic.main.activity_sales_return_select_goods_by_order.*

import org.jetbrains.anko.startActivity

import java.util.Locale

class SalesReturnSelectGoodsByOrderActivity : BaseActivity<SalesReturnSelectGoodsByOrderPresenter>(), SalesReturnSelectGoodsByOrderView {
    /**
     * Stays null until showOrderDetail receives a non-null order; the confirm handler writes the
     * edited goods list back into it.
     */
    private var orderDetail: SalesOrderDetail? = null
    /**
     * Assigned in initView, which initData calls before loadOrderDetail, so it exists before any
     * presenter callback touches it.
     */
    private lateinit var mAdapter: SalesReturnSelectGoodsByOrderAdapter
    override fun getContentView(): View = content_layout

    override fun getLayoutId(): Int {
        return R.layout.activity_sales_return_select_goods_by_order
    }

    override fun setListeners() {
    }

    override fun createPresenter(): SalesReturnSelectGoodsByOrderPresenter? {
        return SalesReturnSelectGoodsByOrderPresenter(this)
    }

    override fun initData(savedInstanceState: Bundle?) {
        getTitleTextView()?.text = getString(R.string.select_return_goods)
        initView()
        // A missing extra yields null, which is still put into the request map under "id".
        loadOrderDetail(intent.getStringExtra("order_id"))
    }

    /**
     * 加载订单详情
     */
    private fun loadOrderDetail(id: String?) {
        val params = mutableMapOf<String, Any?>()
        params["id"] = id
        mPresenter?.loadOrderDetail(params)
    }

    @SuppressLint("SetTextI18n")
    private fun initView() {
        recycler_view.layoutManager = LinearLayoutManager(this)
        // The adapter reports the running return count for the footer text and asks for the price
        // dialog with the row position and its current price.
        mAdapter = SalesReturnSelectGoodsByOrderAdapter(
            this,
            countCallBack = { count -> count_text.text = "退货数：$count" },
            updatePriceCallBack = { position, price ->
                showModifyCostDialog(position, price)
            })
        recycler_view.adapter = mAdapter
        define_btn.clickWithTrigger {
            val goodsList = mAdapter.getGoodsList()
            //至少要输入要退货的数量
            if (hasReturnedItems(goodsList)) {
                // Replaces the order's goods with the adapter's list so entered quantities and
                // edited prices travel to SalesReturnActivity; finish keeps this screen out of the
                // back stack.
                orderDetail?.purchaseOrderViewGoodsVO = goodsList
                startActivity<SalesReturnActivity>(
                    "return_goods_order" to orderDetail
                )
                finish()
            } else {
                Toast.makeText(this@SalesReturnSelectGoodsByOrderActivity, "未输入退货数量", Toast.LENGTH_SHORT).show()
            }
        }

    }

    // 都为null或0时返回false
    private fun hasReturnedItems(goodsList: MutableList<SalesOrderDetailGoodsList>): Boolean {
        for (goods in goodsList) {
            for (sku in goods?.purchaseOrderViewGoodsSkuVO ?: emptyList()) {
                val returnNum = sku?.returnNum
                if (returnNum != null && returnNum != 0) {
                    return true
                }
            }
        }
        return false
    }

    @SuppressLint("InflateParams", "SetTextI18n")
    private fun showModifyCostDialog(position: Int, price: Double) {
        val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_modify_cost_price, null)
        dialogView.findViewById<EditTextField>(R.id.modify_edit).setText(String.format(Locale.US, "%.2f", price))
        dialogView.findViewById<EditTextField>(R.id.modify_edit).setButtonPadding(5f)
        dialogView.findViewById<TextView>(R.id.title_name).text = "修改退货价"
        dialogView.findViewById<EditTextField>(R.id.modify_edit).setupField()
        AlertDialog.Builder(this)
            .setView(dialogView)
            .setPositiveButton(getString(R.string.define)) { di, _ ->
                val goodsPrice = dialogView.findViewById<EditTextField>(R.id.modify_edit).getText().toString().trim()
                // Blank or unparsable input only shows a toast and leaves the row's price
                // unchanged; only a parsed value reaches updateGoodsPrice.
                if (goodsPrice.isEmpty()) {
                    Toast.makeText(this@SalesReturnSelectGoodsByOrderActivity, "退货价不能为空", Toast.LENGTH_SHORT).show()
                } else {
                    val parsedPrice = goodsPrice.toDoubleOrNull()
                    if (parsedPrice == null) {
                        Toast.makeText(this@SalesReturnSelectGoodsByOrderActivity, "退货价格式不正确", Toast.LENGTH_SHORT).show()
                    } else {
                        mAdapter.updateGoodsPrice(position, parsedPrice)
                        di.dismiss()
                    }
                }
            }
            .setNegativeButton(getString(R.string.cancel)) { di, _ ->
                di.dismiss()
            }
            .create()
            .show()
    }

    override fun showOrderDetail(salesOrderDetail: SalesOrderDetail?) {
        // The success state is shown first, then switched to convertor state 0 when the order is
        // null.
        loadService?.showSuccess()
        if (salesOrderDetail == null) {
            loadService?.showWithConvertor(0)
        } else {
            orderDetail = salesOrderDetail
            salesOrderDetail.purchaseOrderViewGoodsVO?.let {
                // A null goods list leaves the adapter's current data as it was.
                mAdapter.setData(it)
            }
        }
    }

    override fun showError(error: String?, errno: Int) {
        // The error number picks which load state the convertor shows; the message text is not
        // used.
        loadService?.showWithConvertor(errno)
    }

}
