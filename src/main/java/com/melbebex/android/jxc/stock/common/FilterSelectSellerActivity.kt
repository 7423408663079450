/*
 * Lists the users of the current user's store so one can be picked as seller, cashier or
 * stock-taker, and returns the pick to the caller. initData sets the title from the "from" extra
 * and builds the adapter, then asks the presenter for users by store id. The presenter answers
 * through showStoreUsers or showStoreUserError. Tapping a row returns the chosen entry under
 * "select_seller", along with the same "from" value, so the caller can tell which picker answered.
 */
package com.melbebex.android.jxc.stock.common

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BaseActivity
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.stock.StoreUserInfo
import com.melbebex.android.jxc.common.findCurrentUser
import com.melbebex.android.jxc.stock.common.adapter.SelectSellerAdapter
import contract.category.StoreUserView
import presenter.category.StoreUserPresenter

class FilterSelectSellerActivity : BaseActivity<StoreUserPresenter>(), StoreUserView {

    /**
     * An empty or null list switches the load view to convertor 0. Otherwise a placeholder entry
     * labelled 全部 is put first, so it is always the top row.
     */
    override fun showStoreUsers(sellers: List<StoreUserInfo>?) {
        loadService?.showSuccess()
        when {
            sellers.isNullOrEmpty() -> loadService?.showWithConvertor(0)
            else -> {
                val all = StoreUserInfo(null, null, null, null, null, null, null, null, null, null, null, "全部", null, null, null, null, null, null, null, "", null, null, null, false)
                val newSellers = mutableListOf<StoreUserInfo>().also {
                    it.add(all)
                    it.addAll(sellers)
                }
                adapter.replaceSellers(newSellers)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_filter_select_seller
    }

    override fun onRetry2() {
    }

    override fun getLoadSirView(): View? {
        return findViewById<RecyclerView>(R.id.seller_recycler_view)
    }

    override fun showStoreUserError(msg: String?, errorType: Int) {
        loadService?.showWithConvertor(errorType)
    }

    override fun createPresenter(): StoreUserPresenter? {
        return StoreUserPresenter(this)
    }

    /**
     * A "from" value other than 1, 2 or 3 leaves the title as it was. The extra "select_seller" is
     * the entry already chosen, and it is passed to the adapter.
     */
    override fun initData(savedInstanceState: Bundle?) {
        val from = intent.getIntExtra("from", 0)
        val sellers = intent.getParcelableExtra<StoreUserInfo>("select_seller")
        when (from) {
            1 -> titleView?.text = "选择销售员"
            2 -> titleView?.text = "选择收银员"
            3 -> titleView?.text = "选择盘点人"
        }
        setupRecyclerView(from, sellers)
        loadSellers()
    }

    private fun loadSellers() {
        presenter?.fetchStoreUsers(linkedMapOf<String, Any?>("id" to findCurrentUser()?.storeId))
    }

    /**
     * Assigned in setupRecyclerView. initData calls that before loadSellers, so the adapter exists
     * before any presenter result can reach showStoreUsers.
     */
    private lateinit var adapter: SelectSellerAdapter

    private fun setupRecyclerView(from: Int, sellers: StoreUserInfo?) {
        val sellerRecyclerView = findViewById<RecyclerView>(R.id.seller_recycler_view)
        sellerRecyclerView.layoutManager = LinearLayoutManager(this)
        // The adapter starts empty and gets its rows from showStoreUsers. Its click callback
        // receives the tapped entry, which may be the 全部 placeholder.
        adapter = SelectSellerAdapter(this, sellers, arrayListOf()) {
            setResult(Activity.RESULT_OK, Intent().also { intent ->
                intent.putExtra("from", from)
                intent.putExtra("select_seller", it)
            })
            finish()
        }
        findViewById<RecyclerView>(R.id.seller_recycler_view).adapter = adapter
    }
}
