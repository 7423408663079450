/*
 * Shows a member's purchase history as a paged list, requesting pages from the presenter with the
 * "id" extra of the host activity's intent. initData sets up the list and the load-status view,
 * then asks for page 1, and the load-more listener asks for each later page. Results come back
 * through showPage and showError, which read the shared pageNum to decide whether to fill the
 * first page or append a later one. On an error, the status view handles a first-page failure,
 * while a failed later page steps pageNum back.
 */
package com.melbebex.android.jxc.vip.ui

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BaseFragment
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.vip.purchase.VipPurchasePage
import com.melbebex.android.jxc.common.fragmentLoadSir
import com.melbebex.android.jxc.vip.adapter.VipPurchaseHisAdapter
import com.kingja.loadsir.core.LoadService
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.melbebex.android.jxc.vip.contract.VipConsumeGoodsRecordPresenter
import com.melbebex.android.jxc.vip.contract.VipConsumeGoodsRecordView
import com.melbebex.android.jxc.vip.presenter.VipConsumeGoodsRecordPresenterImpl

class VipConsumeGoodsRecordFragment : BaseFragment<VipConsumeGoodsRecordPresenter>(), VipConsumeGoodsRecordView {
    
    /**
     * Up to 1000 records are asked for per page, and a returned page shorter than this ends
     * load-more.
     */
    private val PAGE_SIZE = 1000
    
    /**
     * Number of the most recently requested page: it starts at 1, the load-more listener raises
     * it, and showError lowers it when a later page fails.
     */
    private var pageNum = 1
    
    /**
     * Assigned in initData before loadPage(1), because showPage and showError both use it.
     */
    private lateinit var recordsLoadService: LoadService<Any>
    
    private lateinit var adapter: VipPurchaseHisAdapter
    
    override fun createPresenter(): VipConsumeGoodsRecordPresenter? {
        return VipConsumeGoodsRecordPresenterImpl(this)
    }
    
    override fun getLayoutId(): Int {
        return R.layout.fragment_vip_consume_goods_record
    }
    
    private fun loadPage(page: Int) {
        val query = mutableMapOf<String, Any>()
        query["pageSize"] = PAGE_SIZE
        query["pageNum"] = page
        // With no activity, no intent or no "id" extra, no request is sent and neither callback
        // runs, so the status view keeps the state set in initData.
        activity?.intent?.getStringExtra("id")?.apply {
            presenter?.queryPurchaseHis(this, query)
        }
    }
    
    override fun showPage(page: VipPurchasePage?) {
        
        // formSelf runs on every non-null record before any of them reach the adapter.
        page?.records?.forEach {
            it?.formSelf()
        }
        
        recordsLoadService.showSuccess()
        // 刷新时加载数据成功
        if (pageNum == 1) {
            // 存在数据
            if (page?.records != null && !page.records.isNullOrEmpty()) {
                // First page with records: the non-null records go to the adapter with the flag
                // true, since pageNum is 1 here.
                adapter.updateItems(page.records!!.filterNotNull(), pageNum == 1)
            }
            // 不存在
            else {
                // A first page that is null or empty shows the status view with converter code 0
                // in place of the list.
                recordsLoadService.showWithConvertor(0)
            }
        }
        // 加载更多
        else {
            if (page?.records != null && !page.records.isNullOrEmpty()) {
                // The footer is closed before the records are added, and the flag is false on any
                // page after the first.
                rootView.findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore()
                adapter.updateItems(page.records!!.filterNotNull(), pageNum == 1)
            } else {
                rootView.findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMoreWithNoMoreData()
            }
        }
        // Any page shorter than PAGE_SIZE, including an empty or null result, also reaches finishLoadMoreWithNoMoreData()
        // here, after the branch above.
        if ((page?.records?.size ?: 0) < PAGE_SIZE) {
            rootView.findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMoreWithNoMoreData()
        }
        
    }
    
    /**
     * For example, if page 3 fails, pageNum drops back to 2, so the next load-more asks for page 3
     * again; a first-page failure passes the code to the status view instead.
     */
    override fun showError(error: String?, code: Int) {
        if (pageNum == 1) {
            recordsLoadService.showWithConvertor(code)
        } else {
            pageNum--
            rootView.findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore(false)
        }
    }
    
    override fun initData(savedInstanceState: Bundle?) {
        initRecyclerView()
        recordsLoadService = fragmentLoadSir(rootView.findViewById<RecyclerView>(R.id.recycler_view))
        recordsLoadService.showWithConvertor(5)
        loadPage(1)
    }
    
    private fun initRecyclerView() {
        rootView.run {
            findViewById<RecyclerView>(R.id.recycler_view).apply {
                layoutManager = LinearLayoutManager(activity)
                addItemDecoration(
                    DividerItemDecoration(activity, DividerItemDecoration.VERTICAL).apply {
                        setDrawable(ContextCompat.getDrawable(activity!!, R.drawable.linear_layout_divider_line)!!)
                    }
                )
                // Inside the RecyclerView's apply, a bare `adapter` would mean the RecyclerView's
                // own property, so the qualifier assigns the fragment field that the following
                // also block then installs.
                this@VipConsumeGoodsRecordFragment.adapter = VipPurchaseHisAdapter(activity!!)
            }.also { recyclerView -> recyclerView.setAdapter(adapter) }
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).apply {
                setOnLoadMoreListener {
                    // Pre-increment requests the next page: after the first load pageNum is 1, so
                    // this asks for 2. If that request fails, showError steps pageNum back.
                    loadPage(++pageNum)
                }
            }
        }
    }
    
    override fun onRetry() {
        // 不需要处理
    }
    
    override fun getLoadSirView(): View? {
        return null
    }
}
