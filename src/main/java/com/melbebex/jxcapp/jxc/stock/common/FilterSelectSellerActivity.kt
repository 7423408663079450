/*
 * Lets the user pick one store user from a list and returns the pick to the screen that opened it.
 * initData reads a "from" code and an optional preselected StoreUserInfo from the intent, sets the
 * title for codes 1 to 3, builds the adapter, and only then asks the presenter for the users of
 * the current user's store. The presenter answers through showSellers or showLoadError. Tapping a
 * row sends that row and the same "from" code back with RESULT_OK and closes the activity.
 */
package com.melbebex.jxcapp.jxc.stock.common

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.jxc.library.base.BaseActivity
import com.melbebex.jxcapp.jxc.bean.stock.StoreUserInfo
import com.melbebex.jxcapp.jxc.common.getCurrentUser
import com.melbebex.jxcapp.jxc.stock.common.adapter.SelectSellerAdapter
import e.e.b.ViewIds
import e.e.b.d.i.a.b.SellerListView
import e.e.b.d.i.a.c.SelectSellerPresenter

class FilterSelectSellerActivity : BaseActivity<SelectSellerPresenter>(), SellerListView {

    /**
     * Assigned in initAdapter, which initData runs before loadSellers, so it is set before
     * showSellers can use it.
     */
    lateinit var mAdapter: SelectSellerAdapter

    override fun getRecyclerView(): View? = findViewById<RecyclerView>(ViewIds.recycler_view)

    fun loadSellers() {
        val map = mutableMapOf<String, Any?>()
        val data = getCurrentUser()
        // When there is no current user the "id" key is still sent, with a null value.
        map["id"] = data?.storeId
        mPresenter?.loadSellers(map)
    }

    override fun initData(mBundle: Bundle?) {
        val from = intent.getIntExtra("from", 0)
        val selectSeller = intent.getParcelableExtra<StoreUserInfo>("select_seller")
        // Any other "from" value leaves the layout's default title in place.
        when (from) {
            1 -> {
                getTitleTextView()?.text = "选择销售员"
            }
            2 -> {
                getTitleTextView()?.text = "选择收银员"
            }
            3 -> {
                getTitleTextView()?.text = "选择盘点人"
            }
        }
        initAdapter(from, selectSeller)
        loadSellers()
    }

    fun initAdapter(from: Int, selectSeller: StoreUserInfo?) {
        findViewById<RecyclerView>(ViewIds.recycler_view).apply {
            layoutManager = LinearLayoutManager(this@FilterSelectSellerActivity)
        }
        mAdapter = SelectSellerAdapter(this, selectSeller = selectSeller) {
            val intent = Intent()
            // The "from" code is returned unchanged so the caller can tell which kind of picker
            // produced the result.
            intent.putExtra("from", from)
            intent.putExtra("select_seller", it)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        findViewById<RecyclerView>(ViewIds.recycler_view).adapter = mAdapter
    }

    override fun getLayoutId() = R.layout.activity_filter_select_seller

    override fun initListener() {
    }

    override fun showSellers(result: List<StoreUserInfo?>?) {
        // The success state is shown first, then replaced by the convertor state with code 0 when
        // the result is null or empty.
        getLoadService()?.showSuccess()
        if (result.isNullOrEmpty()) {
            getLoadService()?.showWithConvertor(0)
        } else {
            // A made-up first row with an empty sellerUserId; it is returned like any other row
            // when tapped.
            val info = StoreUserInfo(name = "全部", sellerUserId = "")
            result?.let {
                val mList = mutableListOf<StoreUserInfo?>()
                mList.add(info)
                mList.addAll(it)
                mAdapter.setData(mList)
            }
        }
    }

    override fun createPresenter(): SelectSellerPresenter = SelectSellerPresenter(this)

    override fun showLoadError(msg: String?, errorCode: Int) {
        getLoadService()?.showWithConvertor(errorCode)
    }
}
