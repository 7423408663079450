/*
 * Lets the user pick goods and quantities to return from one sales order, then passes the order to
 * SalesReturnActivity. initData sets up the adapter, then asks the presenter for the order detail,
 * which comes back through onOrderDetailLoaded or onRequestError. Adapter callbacks refresh the
 * quantity total and open a price dialog that writes valid input back to the adapter.
 */
package com.melbebex.android.jxc.stock.sale.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import app.jxc.presenter.SalesOrderDetailPresenter
import app.jxc.base.SalesOrderInfoView
import base.BaseActivity
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.sales.SalesOrderDetail
import com.melbebex.android.jxc.bean.sales.SalesOrderDetailGoodsList
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.android.jxc.common.showKeyboard
import com.melbebex.android.jxc.stock.sale.adapter.SalesReturnSelectGoodsByOrderAdapter
import kotlinx.android.synthetic.main.activity_sales_return_select_goods_by_order.*
import kotlinx.android.synthetic.main.dialog_modify_cost_price.view.*
import org.jetbrains.anko.startActivity

class SalesReturnSelectGoodsByOrderActivity : BaseActivity<SalesOrderDetailPresenter>(), SalesOrderInfoView {

    /**
     * Null until onOrderDetailLoaded receives a non-null detail; the next button replaces its
     * goods list with the adapter's edited list before passing it on.
     */
    private var orderDetail: SalesOrderDetail? = null

    /**
     * Created in initGoodsList, which initData runs before sending the request, so
     * onOrderDetailLoaded can use it.
     */
    private lateinit var mAdapter: SalesReturnSelectGoodsByOrderAdapter

    override fun getLayoutId(): Int = R.layout.activity_sales_return_select_goods_by_order

    override fun createPresenter(): SalesOrderDetailPresenter = SalesOrderDetailPresenter(this)

    override fun getLoadSirView(): View = content_layout

    fun initListener() {}

    override fun initData(bundle: Bundle?) {
        titleView?.text = getString(R.string.select_return_goods)
        //选择商品列表
        initGoodsList()
        //请求数据
        requestOrderDetail(intent.getStringExtra("order_id"))
    }

    /**
     * 选择商品列表
     */
    @SuppressLint("")
    private fun initGoodsList() {

        recycle_view.layoutManager = LinearLayoutManager(this)

        // The first callback shows the total return quantity the adapter reports; the second opens
        // the price dialog for the row at index, starting from its current price.
        mAdapter = SalesReturnSelectGoodsByOrderAdapter(
                this,
                { totalQty -> tv_return_qty.text = totalQty.toString() },
                { index, sharePrice -> showEditPriceDialog(index, sharePrice) }
        )
        recycle_view.adapter = mAdapter

        //下一步
        define_btn.clickWithTrigger {
            // The adapter's list holds the user's return counts and edited prices, so it replaces
            // the order's goods before moving on.
            val goodsList = mAdapter.getGoodsList()
            if(goodsList.hasReturnGoods()){
                //存在退货商品
                orderDetail?.purchaseOrderViewGoodsVO = goodsList

                startActivity<SalesReturnActivity>("return_goods_order" to orderDetail)
                // Closing here means Back from the return screen does not come back to this one.
                finish()
            }else{
                //不存在退货商品
                Toast.makeText(this, "", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * 验证是否存在退货商品
     */
    private fun List<SalesOrderDetailGoodsList>.hasReturnGoods(): Boolean {
        // Stops at the first SKU whose returnNum is set and not zero. An empty list, or SKUs whose
        // counts are all null or 0, gives false; counts null, 0, 2 give true at the 2.
        this.forEach { e ->
            e?.purchaseOrderViewGoodsSkuVO?.forEach { s ->
                if (s?.returnNum != null && s.returnNum != 0) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * 请求订单详情
     */
    private fun requestOrderDetail(orderId: String?) {
        val params = mutableMapOf<String, Any?>()
        params[""] = orderId
        presenter?.loadSalesOrderDetail(params)
    }

    /**
     * 请求销售订单详情后
     */
    override fun onOrderDetailLoaded(saleOrderDetail: SalesOrderDetail?) {
        // Success is shown first; a null detail then switches to the status page for code 0 and
        // leaves orderDetail and the adapter unchanged.
        loadService?.showSuccess()

        if (saleOrderDetail == null) {
            loadService?.showWithConvertor(0)
            return
        }

        this.orderDetail = saleOrderDetail

        // A detail with a null goods list is still stored but leaves the adapter as it was.
        saleOrderDetail.purchaseOrderViewGoodsVO?.apply {
            mAdapter.setGoodsList(this)
        }
    }

    /**
     * 请求失败，按错误码展示对应状态页
     */
    override fun onRequestError(message: String?, code: Int) {
        // The message is ignored; only the code chooses the status page.
        loadService?.showWithConvertor(code)
    }

    /**
     * 展示修改售后单价对话框
     */
    @SuppressLint("InflateParams", "")
    private fun showEditPriceDialog(index: Int, sharePrice: Double){
        val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_modify_cost_price, null)
        dialogView.modify_edit.setText(String.format("", sharePrice))
        dialogView.modify_edit.setButtonPadding(5.0f)
        dialogView.tv_cost_price_title.text = ""
        showKeyboard(dialogView.modify_edit)

        val dialog = AlertDialog.Builder(this)
                .setView(dialogView)
                .setPositiveButton(getString(R.string.define)){ di, _ ->
                    val costPriceText = dialogView.modify_edit.text.toString().trim()
                    if(costPriceText.isEmpty()){
                        Toast.makeText(this, "退货价不能为空", Toast.LENGTH_SHORT).show()
                    }else if(costPriceText.toDoubleOrNull() == null){
                        Toast.makeText(this, "退货价格式不正确", Toast.LENGTH_SHORT).show()
                    }else{
                        //更新
                        mAdapter.updateSharePrice(index, costPriceText.toDouble())
                        di.dismiss()
                    }
                }
                .setNegativeButton(getString(R.string.cancel)){ di, _ ->
                    di.dismiss()
                }
                .create()
        dialog.show()
    }

}
