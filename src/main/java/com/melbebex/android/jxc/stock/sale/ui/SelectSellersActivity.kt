/*
 * Lets the user pick salespeople from the current store's users, filter them by keyword, and
 * return the selection to the caller. `initData` reads the max count and any preselected sellers
 * from the intent, then builds the adapter before loading. `showSellerList` caches the full list
 * in `allSellers` and displays it. Each text change filters that cache by name or phone, and empty
 * input restores it. Confirming returns the adapter's selection with `RESULT_OK` under
 * "select_seller".
 */
package com.melbebex.android.jxc.stock.sale.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import base.BaseActivity
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.stock.StoreUserInfo
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.android.jxc.common.findCurrentUser
import com.melbebex.android.jxc.stock.sale.adapter.SelectSellerAdapter
import kotlinx.android.synthetic.main.activity_select_seller.*
import app.jxc.presenter.StoreUserPresenter
import contract.SelectSellersView

/**
 * 销售人员选择页面
 */
class SelectSellersActivity : BaseActivity<StoreUserPresenter>(), SelectSellersView {

    private var selectedSellers: ArrayList<StoreUserInfo>? = null //已默认选中的销售员列表
    /**
     * Assigned in `initViews`; it must be set before `showSellerList` or the filter runs.
     */
    private lateinit var mAdapter: SelectSellerAdapter
    private var filterSelectOne: Int? = null //最多可选择的最大数量
    private val allSellers = ArrayList<StoreUserInfo>() //保存所有的销售员数据列表，方便恢复内容

    override fun getLayoutId(): Int {
        return R.layout.activity_select_seller
    }

    override fun initData(savedInstanceState: Bundle?) {

        // An absent extra yields 0, not null, so the `?: 1` fallback in `initViews` does not
        // apply.
        filterSelectOne = intent.getIntExtra("filter_select_one_seller", 0)
        selectedSellers =
            intent.getParcelableArrayListExtra("select_seller")

        titleView?.text = getString(R.string.select_salesperson)

        // `initViews` must run first. `showSellerList` uses the lateinit `mAdapter`, which would
        // throw if it were still uninitialized.
        initViews()
        loadSellers()
    }

    private fun loadSellers() {
        val params = mutableMapOf<String, Any?>()
        // The store id may be null and is sent as is.
        params["id"] = findCurrentUser()?.storeId
        params["status"] = 0
        presenter?.fetchStoreUsers(params)
    }

    override fun showSellerList(dataList: List<StoreUserInfo>?) {
        dataList?.let {
            // Clearing before adding makes a repeat response replace the cache instead of
            // duplicating it.
            if (allSellers.isNotEmpty()) {
                allSellers.clear()
            }
            allSellers.addAll(dataList)
            // The full list is shown even if a keyword is already typed.
            mAdapter.setSellers(it)
        }
    }

    private fun initViews() {

        edit_field.setButtonPadding(5.0f)

        rv_list.layoutManager = LinearLayoutManager(this)
        mAdapter = if (selectedSellers.isNullOrEmpty()) {
            SelectSellerAdapter(this)
        } else {
            // Preselected sellers go to the adapter only when the list is non-empty.
            SelectSellerAdapter(this, selectList = selectedSellers as ArrayList<StoreUserInfo?>)
        }
        mAdapter.setMaxSelectCount(filterSelectOne ?: 1)
        rv_list.adapter = mAdapter

        define_btn.clickWithTrigger {
            // An empty selection is rejected with a toast and the screen stays open.
            val selectedSellers = mAdapter.getSelectedSellers()
            if (selectedSellers.isEmpty()) {
                Toast.makeText(this, "未选择任何销售员", Toast.LENGTH_SHORT).show()
                return@clickWithTrigger
            }
            val intent = Intent()
            intent.putParcelableArrayListExtra(
                "select_seller",
                selectedSellers
            )
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

        edit_field.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                val keyword = s.toString()
                // Whitespace-only input counts as empty. "  " restores all sellers, while " 138 "
                // filters by "138".
                if (keyword.trim().isEmpty()) {
                    mAdapter.setSellers(allSellers) //keyword为空时，恢复显示全部销售员
                } else {
                    filterSellers(keyword.trim())
                }
            }
        })


    }

    //关键字过滤销售员
    private fun filterSellers(keyword: String) {
        val filteredList = ArrayList<StoreUserInfo>()
        // A seller matches when the name or phone contains the keyword, and a null field is
        // skipped. For example, "138" matches the phone "13800001111". Matching is case-sensitive,
        // and order follows `allSellers`.
        for (seller in allSellers) {
            val sellerName = seller?.userName
            val sellerPhoneNumber = seller?.phoneNum
            if ((sellerName != null && sellerName.contains(keyword)) || (sellerPhoneNumber != null && sellerPhoneNumber.contains(
                    keyword
                ))
            ) {
                filteredList.add(seller)
            }

        }
        mAdapter.setSellers(filteredList)
    }

    override fun createPresenter(): StoreUserPresenter {
        return StoreUserPresenter(this)
    }

    override fun getLoadSirView(): View? {
        return null
    }

    override fun onRetry2() {
    }

    override fun onError(result: String?) {
    }
}
