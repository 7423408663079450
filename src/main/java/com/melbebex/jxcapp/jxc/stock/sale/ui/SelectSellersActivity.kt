/*
 * Lets the user pick one or more store salespeople and returns the picks to the caller. The intent
 * supplies a selection mode and an optional preselected list, which configure SelectSellerAdapter.
 * loadSellers asks the presenter for the current store's users, and onSellersLoaded fills
 * allSellers, the master list. The search box filters that list by name or phone. Confirming
 * returns the adapter's selection with RESULT_OK under "select_seller".
 */
package com.melbebex.jxcapp.jxc.stock.sale.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import com.melbebex.android.jxc.R
import com.melbebex.jxc.library.base.BaseActivity
import com.melbebex.jxcapp.jxc.bean.stock.StoreUserInfo
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import com.melbebex.jxcapp.jxc.common.currentUser
import com.melbebex.jxcapp.jxc.stock.sale.adapter.SelectSellerAdapter
import com.melbebex.jxcapp.jxc.stock.sale.contract.SelectSellersView
import com.melbebex.jxcapp.jxc.stock.sale.presenter.SelectSellersPresenter
import kotlinx.android.synthetic.main.activity_select_seller.*

/**
 * @Description    销售员选择页
 */
class SelectSellersActivity : BaseActivity<SelectSellersPresenter>(), SelectSellersView {
    /** 销售员列表 */
    private var allSellers = arrayListOf<StoreUserInfo?>()

    /** 销售员适配器 */
    private lateinit var mAdapter: SelectSellerAdapter

    /** 是否筛选出只能单选的销售员 */
    private var filterSelectOneSeller: Int? = null
    // Sellers chosen earlier, passed in under the same "select_seller" key used for the result.
    private var preselectedSellers: ArrayList<StoreUserInfo>? = null

    override fun createPresenter(): SelectSellersPresenter = SelectSellersPresenter(this)

    override fun getLayoutId(): Int = R.layout.activity_select_seller

    override fun initListeners() {}

    override fun initView(savedInstanceState: Bundle?) {
        // getIntExtra yields 0 when the extra is absent.
        filterSelectOneSeller = intent.getIntExtra("filter_select_one_seller", 0)
        preselectedSellers = intent.getParcelableArrayListExtra("select_seller")
        getTitleTextView()?.text = getString(R.string.select_salesperson)
        setupRecyclerView()
        loadSellers()
    }

    private fun setupRecyclerView() {
        search_edit.setButtonPadding(5F)
        recycler_view.layoutManager = LinearLayoutManager(this)
        // A preselected list is handed to the adapter so those sellers start out selected.
        mAdapter = if (preselectedSellers.isNullOrEmpty()) {
            SelectSellerAdapter(this)
        } else {
            SelectSellerAdapter(this, selectedList = preselectedSellers as ArrayList<StoreUserInfo?>)
        }
        // The mode value from the intent is passed to the adapter before it is attached.
        mAdapter.setSelectedPosition(filterSelectOneSeller ?: 1)
        recycler_view.adapter = mAdapter

        define_btn.clickWithTrigger {
            val sellers = mAdapter.getSelectedSellers()
            // An empty selection shows a toast and keeps the screen open, so the caller never
            // receives an empty list.
            if (sellers.isEmpty()) {
                Toast.makeText(this, "未选择任何销售员", Toast.LENGTH_SHORT).show()
                return@clickWithTrigger
            }
            setResult(Activity.RESULT_OK, Intent().putParcelableArrayListExtra("select_seller", sellers))
            finish()
        }

        search_edit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val input = s.toString()
                // Input is trimmed, so blank input restores the full list and " 138 " searches for
                // "138".
                if (input.trim().isEmpty()) {
                    mAdapter.setData(allSellers)
                } else {
                    filterSellers(input.trim())
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    private fun loadSellers() {
        // Requests users with status 0 for the current user's store; storeId may be null, which
        // the Any? map permits.
        val params = mutableMapOf<String, Any?>(
                "id" to currentUser()?.storeId,
                "status" to 0
        )
        getPresenter()?.getStoreUsers(params)
    }

    private fun filterSellers(query: String) {
        val filteredList = arrayListOf<StoreUserInfo?>()
        allSellers.forEach {
            // Case-sensitive substring match on userName or phoneNum; null entries and null fields
            // never match.
            if (it?.userName?.contains(query) == true || it?.phoneNum?.contains(query) == true) {
                filteredList.add(it)
            }
        }
        mAdapter.setData(filteredList)
    }

    override fun getToolbarView(): View? = null

    // Load errors are ignored, so a failed request leaves the list empty.
    override fun onLoadError(message: String?) {}

    override fun onSellersLoaded(sellers: List<StoreUserInfo>?) {
        sellers?.let {
            // Each load replaces the master list instead of appending; a null result leaves it
            // unchanged.
            if (allSellers.isNotEmpty()) allSellers.clear()
            allSellers.addAll(it)
            // Shows the whole new list even if search text is present; the filter is applied again
            // only on the next text change.
            mAdapter.setData(sellers)
        }
    }


}
