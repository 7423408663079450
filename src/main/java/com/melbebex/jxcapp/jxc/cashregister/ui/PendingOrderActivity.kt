/*
 * Shows the cash register's pending (held) sales orders and lets the cashier delete them or take
 * one back into checkout. After setup, a refresh asks the presenter for orders, and the presenter
 * answers through showOrderList or showLoadError. Tapping an order fetches its full detail, which
 * arrives in submitPendingOrderInfo. That detail is deleted on the server and, after a short
 * delay, turned into goods and member extras returned to the caller. Deletes from a row, from the
 * toolbar or from taking an order back each go through presenter.deleteOrders, and success reloads
 * the first page.
 */
package com.melbebex.jxcapp.jxc.cashregister.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.widget.ActionMenuView
import androidx.recyclerview.widget.LinearLayoutManager

import com.melbebex.android.jxc.R
import com.melbebex.jxc.library.base.BaseActivity
import com.melbebex.jxcapp.jxc.bean.goods.CommonGoodsDetail
import com.melbebex.jxcapp.jxc.bean.goods.CommonGoodsSku
import com.melbebex.jxcapp.jxc.bean.sales.PendingOrderInfo
import com.melbebex.jxcapp.jxc.bean.sales.SalesOrderListInfo
import com.melbebex.jxcapp.jxc.bean.vip.VipListItem
import com.melbebex.jxcapp.jxc.cashregister.adapter.PendingOrderListAdapter
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import com.melbebex.jxcapp.jxc.common.click
import com.melbebex.jxcapp.jxc.common.showHelpPopup
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

import app.core.mvp.cashregister.pending.view.PendingOrderView
import app.core.mvp.cashregister.pending.presenter.PendingOrderPresenter

import kotlinx.android.synthetic.main.activity_pending_order.*

import org.jetbrains.anko.alert

/**
 * 挂单
 */
class PendingOrderActivity : BaseActivity<PendingOrderPresenter>(), PendingOrderView {

    /**
     * 分页加载每页加载条数
     */
    private val pageSize = 10000

    /**
     * 加载页数
     */
    private var pageNum = 1

    /**
     * 状态
     */
    private var status = 2

    /**
     * Created in initRecyclerView; deleteAllPendingOrder reads its current orders to build the id
     * list.
     */
    private lateinit var mAdapter: PendingOrderListAdapter

    /**
     * 收银台是否繁忙 (true:空闲，false：繁忙）
     */
    private var cashRegisterBusy: Boolean? = null

    override fun getLayoutId(): Int = R.layout.activity_pending_order

    override fun initListener() {
    }

    override fun initData(savedInstanceState: Bundle?) {
        // A missing extra defaults to false, which the item click handler treats as busy, so
        // orders cannot be taken back unless the caller passes true.
        cashRegisterBusy = intent.getBooleanExtra("boolean", false)
        titleView?.text = "挂单"
        initRecyclerView()
        refresh_layout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // A pull-to-refresh restarts at page 1, which showOrderList uses to know the list
                // should be replaced.
                pageNum = 1
                loadPendingOrders()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // pageNum is advanced before the request, so showOrderList and showLoadError see
                // the page that was asked for.
                pageNum++
                loadPendingOrders()
            }
        })
        // Starts the first refresh, which calls onRefresh and loads page 1 without the user
        // pulling.
        refresh_layout.autoRefresh()
    }

    override fun showMessage(message: String?) {
        message?.apply {
            Toast.makeText(this@PendingOrderActivity, this, Toast.LENGTH_SHORT).show()
        }
    }

    override fun showLoadError(message: String?, code: Int) {
        // The error state covers the whole list only for the first page; on a later page the rows
        // already shown stay.
        if (pageNum == 1) {
            loadService?.showWithConvertor(code)
        }
        // Both are called because the error can come from either a refresh or a load-more.
        refresh_layout.finishRefresh()
        refresh_layout.finishLoadMore()
    }

    override fun getRecyclerView(): View {
        return pending_recycler
    }

    override fun createPresenter(): PendingOrderPresenter {
        return PendingOrderPresenter(this)
    }

    override fun initTitleBar() {
        super.initTitleBar()
        // The toolbar menu may be missing, so every lookup is null-safe and a missing icon just
        // gets no listener.
        val menuView: ActionMenuView? = titleBar?.findViewById(R.id.right_menu_view)
        menuInflater.inflate(R.menu.menu_tool_bar_right_image_2, menuView?.menu)
        val imageDelete: ImageView? = menuView?.findViewById(R.id.right_image_view1)
        val imageHelp: ImageView? = menuView?.findViewById(R.id.right_image_view2)
        imageDelete?.setImageResource(R.mipmap.title_delete)
        imageHelp?.setImageResource(R.mipmap.title_help)
        imageDelete?.run {
            // The delete icon uses the triggered click, while the help icon uses the plain click.
            clickWithTrigger {
                deleteAllPendingOrder()
            }
        }
        imageHelp?.run {
            click {
                showHelpPopup(this@PendingOrderActivity, imageHelp, "帮助说明：左滑商品，可以删除订单。")
            }
        }
    }

    private fun initRecyclerView() {
        pending_recycler.layoutManager = LinearLayoutManager(this)
        mAdapter =
            PendingOrderListAdapter(this) { order, type ->
                when (type) {
                    PendingOrderListAdapter.PendingClickType.ITEM -> {
                        // Only an explicit false blocks; true lets the tap fetch the order.
                        if (cashRegisterBusy == false) {
                            Toast.makeText(this@PendingOrderActivity, "收银台存在进行中的单据，请先处理。", Toast.LENGTH_SHORT).show()
                            return@PendingOrderListAdapter
                        }
                        loadPendingOrderInfo(order)
                    }
                    PendingOrderListAdapter.PendingClickType.DELETE -> {
                        // A row delete sends a single id, while the toolbar delete sends them all
                        // joined.
                        deletePendingOrder(order?.id)
                    }
                }
            }
        pending_recycler.adapter = mAdapter
    }

    override fun onDeleteSuccess() {
        // Reloads from page 1 so the list matches the server after any delete.
        pageNum = 1
        loadPendingOrders()
        // Sets a result with no data; returnSelectedGoods later sets its own result with the goods
        // intent.
        setResult(Activity.RESULT_OK)
    }

    override fun showErrorMessage(message: String?) {
        message?.apply {
            Toast.makeText(this@PendingOrderActivity, this, Toast.LENGTH_SHORT).show()
        }
    }

    @SuppressLint("SetTextI18n")
    override fun showOrderList(info: SalesOrderListInfo?) {
        val orders = info?.records
        // The count comes from the response total and becomes 0 when info or total is null.
        titleView?.text = "挂单(${info?.total ?: 0})"
        // An empty first page clears the adapter and shows the empty state (converter code 0). An
        // empty later page only tells the footer there is nothing more.
        if (orders.isNullOrEmpty()) {
            if (pageNum == 1) {
                mAdapter.replaceOrders(ArrayList(), true)
                loadService?.showWithConvertor(0)
            } else {
                refresh_layout.finishLoadMoreWithNoMoreData()
            }
        } else {
            // The second argument is true only for page 1.
            mAdapter.replaceOrders(orders, pageNum == 1)
        }
        refresh_layout.finishRefresh()
        refresh_layout.finishLoadMore()
    }

    /**
     * 加载挂单列表
     */
    private fun loadPendingOrders() {
        // Each request sends the current page, the fixed page size and the status field under
        // these keys.
        val map = mutableMapOf<String, Any>()
        map["pageNum"] = pageNum
        map["pageSize"] = pageSize
        map["status"] = status
        presenter?.loadOrders(map)
    }

    /**
     * 确认删除
     */
    private fun deletePendingOrder(id: String?) {
        alert {
            title = getString(R.string.tips)
            message = "删除后不可恢复，是否确认删除？"
            positiveButton(getString(R.string.define)) {
                it.dismiss()
                // The map accepts a null value, so a row without an id is still sent as "ids" to
                // the presenter.
                val map = mutableMapOf<String, Any?>()
                map["ids"] = id
                presenter?.deleteOrders(map)
            }
            negativeButton(getString(R.string.cancel)) {
                it.dismiss()
            }
        }.show()
    }

    /**
     * 确认删除全部挂单
     */
    private fun deleteAllPendingOrder() {
        // The ids come from the rows loaded in the adapter, not from the server.
        val list = mAdapter.orders
        if (list.isNullOrEmpty()) {
            Toast.makeText(this@PendingOrderActivity, "没有挂单", Toast.LENGTH_SHORT).show()
        } else {
            alert {
                title = getString(R.string.tips)
                message = "删除后不可恢复，是否确认删除？"
                positiveButton(getString(R.string.define)) {
                    it.dismiss()
                    val map = mutableMapOf<String, Any?>()
                    var id = ""
                    // Joins the ids with commas and no trailing comma. For ids 5, 8 and 9 the loop
                    // builds "5,8,9".
                    for (index in 0 until list.size) {
                        id += if (index == list.size - 1) {
                            list[index]?.id.toString()
                        } else {
                            list[index]?.id.toString() + ","
                        }
                    }
                    map["ids"] = id
                    presenter?.deleteOrders(map)
                }
                negativeButton(getString(R.string.cancel)) {
                    it.dismiss()
                }
            }.show()
        }
    }

    /**
     * A null order or id is ignored, so nothing is fetched.
     */
    private fun loadPendingOrderInfo(order: com.melbebex.jxcapp.jxc.bean.sales.SalesOrder?) {
        order?.id?.let {
            presenter?.fetchOrder(it)
        }
    }

    override fun submitPendingOrderInfo(info: PendingOrderInfo?) {
        info?.let {
            val map = mutableMapOf<String, Any?>()
            // The order is removed from the pending list as soon as it is taken back, before the
            // goods are returned.
            map["ids"] = info.id
            presenter?.deleteOrders(map)
            // The goods are returned after 300 ms on the main thread, regardless of whether the
            // delete has finished.
            Handler().postDelayed(Runnable {
                returnSelectedGoods(info)
            }, 300)
        }
    }

    /**
     * 将商品列表数据返回给结算
     */
    private fun returnSelectedGoods(info: PendingOrderInfo) {
        val cancelledSaleOrderGoodsVo = info?.cancelledSaleOrderGoodsVo
        val selectedGoods: ArrayList<CommonGoodsDetail> = arrayListOf()
        // Each pending goods entry becomes one CommonGoodsDetail, and each of its SKU entries
        // becomes one CommonGoodsSku. A null goods list returns an empty list.
        cancelledSaleOrderGoodsVo?.forEach {
            val goods = CommonGoodsDetail(
                skus = arrayListOf<CommonGoodsSku>().apply {
                    // For a SKU, quantity and transQty both take transQty (0 when missing), and
                    // the discount falls back to 10.0 when none is stored.
                    it?.cancelledSaleOrderGoodsSkuVo?.forEach { sku ->
                        add(
                            CommonGoodsSku(
                                propsString = sku?.propString,
                                propsIds = sku?.propIds,
                                price = sku?.goodsTransactionPrice,
                                stockStatus = sku?.stockQty,
                                goodsDiscountType = sku?.goodsPreferentialType,
                                goodsDiscount = sku?.goodsDiscount ?: 10.0,
                                costPrice = sku?.goodsCostPrice,
                                articleNumber = sku?.articleNumber,
                                goodsSpuCode = sku?.goodsSpuCode,
                                barcode = sku?.barcode,
                                goodsSkuCode = sku?.goodsSkuCode,
                                quantity = sku?.transQty ?: 0,
                                transQty = sku?.transQty ?: 0
                            )
                        )
                    }
                },
                id = it?.goodsId,
                costPrice = it?.costPrice,
                goodsCatCode = it?.goodsCatCode,
                categoryCode = it?.categoryCode,
                isShelf = it?.isShelf,
                articleNumber = it?.articleNumber,
                imageUrl = it?.imageUrl,
                goodsCode = it?.goodsCode,
                barcode = it?.barcode,
                name = it?.goodsName,
                retailPrice = it?.retailPrice,
                tradePrice = it?.tradePrice,
                goodsTransactionPrice = it?.goodsTransactionPrice,
                goodsPurchaseFee = it?.goodsTransactionPrice,
                goodsDiscountType = it?.goodsPreferentialType,
                goodsDiscount = it?.goodsDiscount
            )
            // The order of the returned goods follows the order of cancelledSaleOrderGoodsVo.
            selectedGoods.add(goods)
        }
        val intent = Intent()
        intent.putParcelableArrayListExtra(
            "cash_register_select_goods",
            selectedGoods
        )
        // A member id of "0" means no member is attached. Any other value, null included, adds a
        // VipListItem under the "vip" extra.
        if (info?.memberId != "0") {
            val vipListItem =
                VipListItem(source = info.nickName, id = info.memberId)
            intent.putExtra("vip", vipListItem)
        }
        // The caller receives the goods under "cash_register_select_goods", and the activity
        // closes right away.
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}
