/*
 * Shows one supplier's purchase history as a list that loads more pages when the user scrolls to
 * the end. onCreate reads the supplier id from the arguments. initData sets up the list and its
 * load-state wrapper, then requests page 1, and each load-more gesture moves pageNum forward
 * before requesting again. The presenter answers through onPurchaseSkuListLoaded or
 * onPurchaseSkuListError, which pick the empty or error state, replace or append rows, and end the
 * load-more spinner.
 */
package com.melbebex.android.jxc.supplier.ui

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BaseFragment
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.supplier.PageHelper
import com.melbebex.android.jxc.bean.supplier.PurchaseSkuItem
import com.melbebex.android.jxc.common.fragmentLoadSir
import com.melbebex.android.jxc.supplier.adapter.PurchaseHistoryAdapter
import com.kingja.loadsir.core.LoadService
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import compat.ColorCompat
import contract.supplier.PurchaseSkuListView
import res.ViewIds
import presenter.supplier.PurchaseSkuListPresenter
import com.scwang.smart.refresh.layout.api.RefreshLayout

class SupplierGoodsHistoryFragment : BaseFragment<PurchaseSkuListPresenter>(),
    PurchaseSkuListView {

    companion object {

        /**
         * Stores the id under the key that onCreate reads back, so the fragment can be rebuilt
         * from its arguments alone.
         */
        fun newInstance(supplierId: String) =
            SupplierGoodsHistoryFragment()
                .apply {
                    arguments = Bundle().apply {
                        putString("args_0", supplierId)
                    }
                }
    }

    private lateinit var mAdapter: PurchaseHistoryAdapter

    /**
     * 1-based page counter shared by requestData, the load-more handler and both presenter
     * callbacks; page 1 decides between the empty state and a full reload of the rows.
     */
    private var pageNum = 1

    /**
     * Falls back to "-1" when no argument is given; requestData converts it with toLong(), so it
     * has to hold a numeric string.
     */
    private var supplierId: String = "-1"

    /**
     * A page shorter than this counts as the last one, e.g. 340 rows back from the server ends
     * load-more.
     */
    private val pageSize = 1000

    private lateinit var mLoadService: LoadService<Any>

    override fun onRetry() {
    }

    override fun getLoadSirView(): View? = null

    override fun getLayoutId(): Int = R.layout.fragment_supplier_goods_history

    override fun initData(savedInstanceState: Bundle?) {
        initRecyclerView()
        // Wraps the RecyclerView so the loading, empty and error states take its place; it shows
        // convertor state 5 until the first result arrives.
        mLoadService = fragmentLoadSir(rootView.findViewById<RecyclerView>(ViewIds.recycler_view)).apply {
            showWithConvertor(5)
        }
        requestData()
    }

    override fun createPresenter(): PurchaseSkuListPresenter {
        return PurchaseSkuListPresenter(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supplierId = arguments?.getString("args_0") ?: "-1"
    }

    private fun initRecyclerView() {
        with(rootView) {
            findViewById<RecyclerView>(ViewIds.recycler_view).layoutManager =
                LinearLayoutManager(activity)
            findViewById<RecyclerView>(ViewIds.recycler_view).addItemDecoration(
                DividerItemDecoration(activity!!, DividerItemDecoration.VERTICAL).apply {
                    setDrawable(ColorCompat.getDrawable(activity!!, R.drawable.linear_layout_divider_line_5)!!)
                }

            )
            mAdapter = PurchaseHistoryAdapter(activity!!)
            findViewById<RecyclerView>(ViewIds.recycler_view).adapter = mAdapter
            // Each gesture asks for one more page; the presenter callbacks later end the spinner.
            findViewById<SmartRefreshLayout>(ViewIds.refresh_layout).setOnLoadMoreListener {
                loadNextPage(it)
            }
        }
    }

    private fun loadNextPage(it: RefreshLayout) {
        // Incremented before the request so requestData sends the new page; onPurchaseSkuListError
        // takes it back if the request fails.
        pageNum += 1
        requestData()
    }

    private fun requestData() {
        // Paging query, e.g. {pageSize=1000, pageNum=2} on the first load-more.
        val paramsMap = mutableMapOf<String, Any>().apply {
            put("pageSize", pageSize)
            put("pageNum", pageNum)
        }
        // Nothing is sent while the presenter is null.
        presenter?.loadPurchaseSkuList(supplierId.toLong(), paramsMap)
    }

    override fun onPurchaseSkuListLoaded(result: PageHelper<PurchaseSkuItem>?) {
        // Empty records give the empty state only on page 1. On later pages the success view stays
        // and finishLoadMoreWithNoMoreData() is called instead.
        if (result?.records.isNullOrEmpty() && pageNum == 1) {
            mLoadService.showWithConvertor(0)
        } else {
            mLoadService.showSuccess()
            if (result?.records.isNullOrEmpty()) {
                ViewIds.refresh_layout.find<SmartRefreshLayout>().finishLoadMoreWithNoMoreData()
            } else {
                result?.records?.let {
                    // A short page ends load-more, but its rows are still added; updateData gets
                    // pageNum == 1 as its flag, so page 1 is told apart from later pages.
                    if (it.size < pageSize) ViewIds.refresh_layout.find<SmartRefreshLayout>().finishLoadMoreWithNoMoreData()
                    ViewIds.refresh_layout.find<SmartRefreshLayout>().finishLoadMore()
                    mAdapter.updateData(it, pageNum == 1)
                }
            }
        }
    }

    override fun onPurchaseSkuListError(message: String?, code: Int) {
        // A failed first page shows the error state for that code. A failed later page restores
        // pageNum, so the next gesture asks for the same page again, and finishLoadMore(false)
        // stops the spinner.
        if (pageNum == 1) {
            mLoadService.showWithConvertor(code)
        } else {
            pageNum -= 1
            rootView.findViewById<SmartRefreshLayout>(ViewIds.refresh_layout).finishLoadMore(false)
        }
    }

    override fun releaseViews() {
        // Cleared entries are looked up again by find once a new view exists.
        viewCache.clear()
    }

    private val viewCache = mutableMapOf<Int, View?>()

    // Looks a view up by id once and caches it until the view is released
    private inline fun <reified T : View> Int.find(): T {
        // getOrPut treats a cached null as missing, so a failed lookup is retried next time; the
        // cast to T throws if the id belongs to another view type.
        return viewCache.getOrPut(this) {
            view?.findViewById(this)
        } as T
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the cached views so none of the destroyed hierarchy is kept.
        releaseViews()
    }
}
