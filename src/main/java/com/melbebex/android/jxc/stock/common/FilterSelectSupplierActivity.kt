/*
 * Shows the list of enabled suppliers and returns the one the user taps to the caller as the
 * "supplier" extra with RESULT_OK. initData reads any supplier passed in, asks the presenter for
 * the list, and wires up the recycler adapter and the search box. The presenter answers through
 * onListLoaded or onListError, and the load service switches the recycler between its content,
 * empty and error views.
 */
package com.melbebex.android.jxc.stock.common

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import base.BaseActivity
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.supplier.PageHelper
import com.melbebex.android.jxc.bean.supplier.Supplier
import com.melbebex.android.jxc.stock.common.adapter.SelectSupplierAdapter
import contract.supplier.SupplierListView
import kotlinx.android.synthetic.main.activity_filter_select_supplier.*
import presenter.supplier.SupplierListPresenter

class FilterSelectSupplierActivity: BaseActivity<SupplierListPresenter>(), SupplierListView{
    override fun getLayoutId() = R.layout.activity_filter_select_supplier


    override fun createPresenter() = SupplierListPresenter(this)

    /**
     * The load service's success, empty and error views replace this recycler.
     */
    override fun getLoadSirView() = supplier_recycler

    private lateinit var mAdapter: SelectSupplierAdapter

    //传递的供应商
    private var supplier: Supplier? = null

    fun initListeners() {

    }

    /**
     * A null page or null records reach showSuppliers as null, which it treats as an empty list.
     */
    override fun onListLoaded(page: PageHelper<Supplier>?) = showSuppliers(page?.records)

    fun showSuppliers(list: List<Supplier>?) {
        // Success is shown first; an empty result then overrides it with the view chosen for code
        // 0.
        loadService?.showSuccess()

        if (list.isNullOrEmpty()) {
            loadService?.showWithConvertor(0)
        } else {
            //添加 供应商全部筛选条件
            val supplierInfoAll = Supplier(supplierName = "全部")
            // A "全部" entry is placed ahead of the results, so 3 suppliers give 4 rows with "全部"
            // first.
            val newList = arrayListOf<Supplier>()
            newList.add(supplierInfoAll)
            newList.addAll(list)

            // The old rows are replaced, not appended to, so each search shows only its own
            // results.
            mAdapter.suppliers.clear()
            mAdapter.suppliers.addAll(newList)
            mAdapter.notifyDataSetChanged()
        }
    }

    /**
     * 搜索供应商
     */
    fun searchSuppliers(name: String = "") {
        val map = mutableMapOf<String, Any>().apply {
            // An empty name leaves out "keyWords", so the list is unfiltered. Only enabled
            // suppliers (status 1) are listed, on one page.
            if (name.isNotEmpty()) {
                put("keyWords", name)
            }
            put("status", 1)
            // A page size of 1000 fetches up to 1000 suppliers in one request.
            put("pageSize", 1000)
        }
        mPresenter?.loadSupplierList(map)
    }

    override fun onListError(msg: String?, code: Int) {
        // The error code is passed on unchanged, and the convertor uses it to choose the error
        // view.
        loadService?.showWithConvertor(code)
    }

    override fun initData(savedInstanceState: Bundle?) {
        titleView?.text = "选择供应商"

        // This is null when the caller sent no supplier, and it is handed to the adapter as is.
        supplier = intent.getParcelableExtra("supplier")
        searchSuppliers()

        supplier_recycler.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // Tapping a row returns that supplier, possibly the "全部" entry, and closes the screen.
        mAdapter = SelectSupplierAdapter(this, supplier) {
            val intent = Intent().apply {
                putExtra("supplier", it)
            }
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        supplier_recycler.adapter = mAdapter

        search_edit.setButtonPadding(5f)
        search_edit.addTextChangedListener(SearchTextWatcher(this))
        search_edit.setOnEditorActionListener(SearchActionListener(this))
    }

}
