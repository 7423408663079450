/*
 * Shows a list of suspended sales orders, lets the user delete one or all of them, and returns a
 * chosen order's goods and member to the calling screen. initData wires the refresh layout, and
 * its autoRefresh leads to loadPendingOrders; the presenter answers through showOrderList or
 * showLoadError. Tapping a row calls openOrder, and the presenter's reply arrives in
 * onPendingOrderSelected, which deletes that order on the server and then returns it as the
 * activity result. Every delete ends in onOrdersChanged, which reloads from page one, so pageNum
 * is the state these paths share.
 */
package com.melbebex.android.jxc.cashregister.ui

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
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.goods.CommonGoodsDetail
import com.melbebex.android.jxc.bean.goods.CommonGoodsSku
import com.melbebex.android.jxc.bean.sales.PendingOrderInfo
import com.melbebex.android.jxc.bean.sales.SalesOrder
import com.melbebex.android.jxc.bean.sales.SalesOrderListInfo
import com.melbebex.android.jxc.bean.vip.VipListItem
import com.melbebex.android.jxc.cashregister.adapter.PendingOrderListAdapter
import com.melbebex.android.jxc.common.click
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.android.jxc.common.showHelpPopup
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import res.ViewIds
import base.BaseActivity
import com.melbebex.android.jxc.cashregister.contract.PendingOrderView
import com.melbebex.android.jxc.cashregister.presenter.PendingOrderPresenter
import org.jetbrains.anko.alert

// 挂单
class PendingOrderActivity : BaseActivity<PendingOrderPresenter>(), PendingOrderView {

    /**
     * Sent as the page size on every request, so one page normally holds the whole list and
     * load-more seldom adds anything.
     */
    val pageSize = 10000
    /**
     * One-based page index. Refresh and onOrdersChanged reset it to 1, load-more increments it,
     * and showOrderList and showLoadError read it to tell a first page from a later one.
     */
    var pageNum = 1
    /**
     * Sent unchanged as the "status" filter in every list request.
     */
    var status = 2
    /**
     * Set in initData from a boolean extra, so it is no longer null once the screen is set up.
     * While it is false, tapping a row only shows a toast.
     */
    var cashierFree: Boolean? = null
    /**
     * Assigned in initRecyclerView during initData. showOrderList and deleteAllPendingOrder use
     * it, so they must not run before initData.
     */
    lateinit var mAdapter: PendingOrderListAdapter

    override fun getLayoutId(): Int {
        return R.layout.activity_pending_order
    }

    /**
     * The adapter reports clicks through one callback with a click type: ITEM opens the order,
     * DELETE asks to delete it, and any other type is ignored.
     */
    fun initRecyclerView() {
        findViewById<RecyclerView>(ViewIds.recyclerView).layoutManager = LinearLayoutManager(this)
        mAdapter =
            PendingOrderListAdapter(this, orderAction = { order, type ->
                when (type) {
                    PendingOrderListAdapter.PendingClickType.ITEM -> {     // 点击打开挂单
                        // Only an explicit false blocks opening; the early return leaves the
                        // adapter callback without fetching the order.
                        if (cashierFree == false) {
                            Toast.makeText(this, "收银台存在进行中的单据，请先处理。", Toast.LENGTH_SHORT)
                                .show()
                            return@PendingOrderListAdapter
                        }
                        openOrder(order)
                    }
                    PendingOrderListAdapter.PendingClickType.DELETE -> {   // 删除当前的挂单
                        // The id may be null here; it is passed on to the confirmation dialog as
                        // it is.
                        deletePendingOrder(order?.id)
                    }
                    else -> {
                    }
                }
            })
        findViewById<RecyclerView>(ViewIds.recyclerView).adapter = mAdapter
    }

    override fun showToastMessage(msg: String?) {
        msg?.let { Toast.makeText(this, msg, Toast.LENGTH_SHORT).show() }
    }

    override fun showMessage(msg: String?) {
        msg?.let { Toast.makeText(this, msg, Toast.LENGTH_SHORT).show() }
    }

    // 重载挂单
    override fun onPendingOrderSelected(pendingOrder: PendingOrderInfo?) {
        // A null reply is ignored, so nothing is deleted or returned.
        if (pendingOrder == null) return

        // 调用接口将本次操作删掉
        val params: MutableMap<String, Any?> = mutableMapOf()
        params["ids"] = pendingOrder.id
        // Opening a suspended order consumes it, so its id is sent for deletion before the goods
        // go back to the caller.
        presenter?.deleteOrders(params)

        // 延迟300毫秒后返回
        Handler().postDelayed({
            returnPendingOrder(pendingOrder)
        }, 300)
    }

    fun openOrder(order: SalesOrder?) {
        // A null order or null id stops here and nothing is requested.
        val orderId = order?.id ?: return
        presenter?.fetchOrder(orderId)
    }

    @SuppressLint("SetTextI18n")
    override fun showOrderList(orderList: SalesOrderListInfo?) {

        val records = orderList?.records
        // The total from the response is shown in the title, for example "挂单(3)", or 0 when the
        // response or its total is null.
        titleView?.text = "挂单(${orderList?.total ?: 0})"
        // An empty first page clears the adapter and shows the empty view (convertor 0); an empty
        // later page only marks the end of the list.
        if (records == null || records.isEmpty()) {
            if (pageNum == 1) {
                mAdapter.updateOrders(arrayListOf(), true)
                loadService?.showWithConvertor(0)  // 空视图
            } else {
                findViewById<SmartRefreshLayout>(ViewIds.refreshLayout).finishLoadMoreWithNoMoreData()   // 没有更多了
            }
        } else {
            // The flag is true only on the first page, which is the call that also clears the list
            // when it is empty.
            mAdapter.updateOrders(records, pageNum == 1)
        }
        // Both finish calls are made because the code does not track whether a refresh or a
        // load-more started this request.
        findViewById<SmartRefreshLayout>(ViewIds.refreshLayout).finishLoadMore()
        findViewById<SmartRefreshLayout>(ViewIds.refreshLayout).finishRefresh()
    }

    override fun showLoadError(msg: String?, type: Int) {
        // Only a first-page failure swaps in the error view of the given type; a later page fails
        // quietly and the loaded rows stay visible.
        if (pageNum == 1) {
            loadService?.showWithConvertor(type)
        }
        findViewById<SmartRefreshLayout>(ViewIds.refreshLayout).finishLoadMore()
        findViewById<SmartRefreshLayout>(ViewIds.refreshLayout).finishRefresh()
    }

    override fun onOrdersChanged() {

        // After any delete the list restarts at page one. RESULT_OK lets the caller know the
        // suspended orders changed even if the user leaves with back.
        pageNum = 1
        loadPendingOrders()
        setResult(Activity.RESULT_OK)
    }

    override fun onRetry2() {
    }

    override fun initData(bundle: Bundle?) {

        // A missing extra reads as false, which blocks opening any order.
        cashierFree = intent.getBooleanExtra("boolean", false)
        titleView?.text = "挂单"
        initRecyclerView()

        findViewById<SmartRefreshLayout>(ViewIds.refreshLayout).setOnRefreshLoadMoreListener(object :
            OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum = 1
                loadPendingOrders()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The page number moves forward before the request is sent.
                pageNum += 1
                loadPendingOrders()
            }
        })
        // This triggers onRefresh, which performs the first load.
        findViewById<SmartRefreshLayout>(ViewIds.refreshLayout).autoRefresh()
    }

    /**
     * 加载挂单列表
     */
    fun loadPendingOrders() {
        // These three keys are the whole query; the presenter receives them unchanged.
        val params: MutableMap<String, Any?> = mutableMapOf()
        params["pageNum"] = pageNum
        params["pageSize"] = pageSize
        params["status"] = status
        presenter?.loadOrders(params)
    }

    override fun initTitleBar() {
        super.initTitleBar()
        val rightMenuView =
            toolbar?.findViewById<ActionMenuView>(R.id.right_menu_view)
        menuInflater.inflate(R.menu.menu_tool_bar_right_image_2, rightMenuView?.menu)
        val rightImageView1 =
            rightMenuView?.findViewById<ImageView>(R.id.right_image_view1)
        val imageHelp =
            rightMenuView?.findViewById<ImageView>(R.id.right_image_view2)
        rightImageView1?.setImageResource(R.mipmap.title_delete)
        imageHelp?.setImageResource(R.mipmap.title_help)

        // 删除
        rightImageView1?.clickWithTrigger {
            // The trigger-guarded click is used for delete-all.
            deleteAllPendingOrder()
        }
        // 帮助
        imageHelp?.click {
            showHelpPopup(this, imageHelp, "帮助说明：左滑商品，可以删除订单。")
        }
    }

    fun deleteAllPendingOrder() {
        // Only the rows currently held by the adapter are deleted, which with this page size is
        // usually the full list.
        val list = mAdapter.orders
        if (list == null || list.isEmpty()) {
            Toast.makeText(this, "没有挂单", Toast.LENGTH_SHORT).show()
            return
        }
        // 批量删除提示
        alert {
            title = getString(R.string.tips)
            message = "删除后不可恢复，是否确认删除？"
            positiveButton(getString(R.string.define)) {
                it.dismiss()

                val params: MutableMap<String, Any?> = mutableMapOf()
                var ids = ""
                // The ids are joined with commas and no trailing comma; for example, ids a, b and
                // c become "a,b,c".
                for (i in 0 until list.size) {
                    ids += if (i == list.size - 1) {
                        list[i]?.id
                    } else {
                        "${list[i]?.id},"
                    }
                }
                params["ids"] = ids
                presenter?.deleteOrders(params)
            }
            negativeButton(getString(R.string.cancel)) {
                it.dismiss()
            }
        }.show()
    }

    fun deletePendingOrder(id: String?) {
        alert {
            title = getString(R.string.tips)
            message = "删除后不可恢复，是否确认删除？"
            positiveButton(getString(R.string.define)) {
                it.dismiss()

                val params: MutableMap<String, Any?> = mutableMapOf()
                // A single id goes under the same "ids" key as the bulk delete, so both deletes
                // share one presenter call.
                params["ids"] = id
                presenter?.deleteOrders(params)
            }
            negativeButton(getString(R.string.cancel)) {
                it.dismiss()
            }
        }.show()
    }

    override fun getLoadSirView(): View {
        // The load-state views (empty and error) replace the RecyclerView, not the whole screen.
        return findViewById<RecyclerView>(ViewIds.recyclerView)
    }

    /**
     * 点击挂单item，传递数据，返回收银台页面
     */
    fun returnPendingOrder(pendingOrderInfo: PendingOrderInfo) {
        // A null goods list becomes an empty one, so the caller still receives a goods list.
        val saleOrderGoodsVos = pendingOrderInfo.cancelledSaleOrderGoodsVo ?: emptyList()
        val goodList: MutableList<CommonGoodsDetail> = mutableListOf()
        for (saleOrderGoodsVo in saleOrderGoodsVos) {
            val skuList: MutableList<CommonGoodsSku> = mutableListOf()
            // Each SKU defaults its discount to 10.0 when it is missing. transQty and selectedNum
            // both take the stored quantity, or 0 when it is missing, so a restored line reappears
            // with its old count.
            saleOrderGoodsVo?.cancelledSaleOrderGoodsSkuVo?.forEach { skuVo ->
                skuList.add(
                    CommonGoodsSku(
                        propString = skuVo?.propString,
                        propIds = skuVo?.propIds,
                        goodsTransactionPrice = skuVo?.goodsTransactionPrice,
                        stockQty = skuVo?.stockQty,
                        goodsPreferentialType = skuVo?.goodsPreferentialType,
                        goodsDiscount = skuVo?.goodsDiscount ?: 10.0,
                        goodsCostPrice = skuVo?.goodsCostPrice,
                        articleNumber = skuVo?.articleNumber,
                        barcode = skuVo?.barcode,
                        goodsSpuCode = skuVo?.goodsSpuCode,
                        goodsSkuCode = skuVo?.goodsSkuCode,
                        transQty = skuVo?.transQty ?: 0,
                        selectedNum = skuVo?.transQty ?: 0
                    )
                )
            }
            // The SKU list goes in as the first argument; modifyPrice and tempModifyPrice both
            // start at the stored transaction price.
            goodList.add(
                CommonGoodsDetail(
                    skuList,
                    goodsId = saleOrderGoodsVo?.goodsId,
                    costPrice = saleOrderGoodsVo?.costPrice,
                    goodsCatCode = saleOrderGoodsVo?.goodsCatCode,
                    categoryCode = saleOrderGoodsVo?.categoryCode,
                    isShelf = saleOrderGoodsVo?.isShelf,
                    articleNumber = saleOrderGoodsVo?.articleNumber,
                    imageUrl = saleOrderGoodsVo?.imageUrl,
                    goodsCode = saleOrderGoodsVo?.goodsCode,
                    barcode = saleOrderGoodsVo?.barcode,
                    goodsName = saleOrderGoodsVo?.goodsName,
                    retailPrice = saleOrderGoodsVo?.retailPrice,
                    tradePrice = saleOrderGoodsVo?.tradePrice,
                    modifyPrice = saleOrderGoodsVo?.goodsTransactionPrice,
                    tempModifyPrice = saleOrderGoodsVo?.goodsTransactionPrice,
                    goodsPreferentialType = saleOrderGoodsVo?.goodsPreferentialType,
                    goodsDiscount = saleOrderGoodsVo?.goodsDiscount
                )
            )
        }

        // The goods travel under "cash_register_select_goods", and the cast relies on
        // mutableListOf producing an ArrayList.
        val intent = Intent()
        // 添加商品
        intent.putParcelableArrayListExtra("cash_register_select_goods", goodList as ArrayList)
        // 添加零售会员
        if (pendingOrderInfo.memberId != "0") {      // 非散客
            // The "vip" extra is added only when memberId is not "0", which the code treats as a
            // walk-in customer.
            intent.putExtra(
                "vip", VipListItem(
                    memberId = pendingOrderInfo.memberId,
                    nickName = pendingOrderInfo.nickName
                )
            )
        }
        // This result, with its intent, replaces the plain RESULT_OK that onOrdersChanged may have
        // set earlier.
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun createPresenter(): PendingOrderPresenter {
        // The activity passes itself as the view, so the presenter reports back through the
        // PendingOrderView methods above.
        return PendingOrderPresenter(this)
    }
}
