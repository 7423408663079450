package com.melbebex.android.jxc.stock.common

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.purchase.SupplierInfo
import kotlinx.android.synthetic.main.activity_filter_select_supplier.*
import shared.modules.app.core.network.api.SupplierApi
import shared.modules.app.core.stock.supplier.SearchActionListener
import shared.modules.app.core.stock.supplier.SearchTextWatcher
import shared.modules.app.core.stock.supplier.adapter.SupplierAdapter2
import shared.modules.app.core.stock.supplier.presenter.SupplierObserver
import shared.modules.app.core.stock.supplier.presenter.SupplierPresenter
import shared.modules.app.core.stock.supplier.view.SupplierView
import shared.modules.app.core.utils.rx.transformer.SchedulersTransformer
import shared.modules.library.ui.base.BaseMvpActivity

class FilterSelectSupplierActivity: BaseMvpActivity<SupplierPresenter>(), SupplierView{
    override fun getLayoutId() = R.layout.activity_filter_select_supplier


    override fun createPresenter() = SupplierPresenter(this)

    override fun getContentView() = supplier_recycler

    private lateinit var mAdapter: SupplierAdapter2

    //传递的供应商
    private var supplier: SupplierInfo? = null

    override fun initListeners() {

    }

    override fun showSuppliers(list: List<SupplierInfo>?) {
        mService?.showSuccess()

        // A null or empty result shows the empty state and leaves the adapter's previous rows
        // unchanged.
        if (list.isNullOrEmpty()) {
            mService?.showWithConvertor(0)
        } else {
            //添加 供应商全部筛选条件
            val supplierInfoAll = SupplierInfo(null, null, null, null, null, null, "", null, null, null, supplierName = "全部")
            val newList = arrayListOf<SupplierInfo>()
            newList.add(supplierInfoAll)
            newList.addAll(list)

            mAdapter.dataList.clear()
            mAdapter.dataList.addAll(newList)
            mAdapter.notifyDataSetChanged()
        }
    }

    /**
     * 搜索供应商
     */
    fun searchSuppliers(name: String = "") {
        val map = mutableMapOf<String, Any>().apply {
            // An empty name leaves out "keyWords", so the list is unfiltered. "commonStatus" 0 is
            // always sent.
            if (name.isNotEmpty()) {
                put("keyWords", name)
            }
            put("commonStatus", 0)
        }
        // Nothing is requested while there is no presenter.
        mPresenter?.let { SupplierApi.getService().getSupplierList(map).compose(SchedulersTransformer).subscribe(SupplierObserver(it, it.view)) }
    }

    override fun showError(msg: String, code: Int) {
        mService?.showWithConvertor(code)
    }

    override fun initView(savedInstanceState: Bundle?) {
        titleTextView?.text = "选择供应商"

        // The supplier passed in may be null. It is handed to the adapter below.
        supplier = intent.getParcelableExtra("supplier")
        searchSuppliers()

        supplier_recycler.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // A tapped supplier is returned under the same "supplier" key with RESULT_OK, and the
        // screen closes.
        mAdapter = SupplierAdapter2(this, supplier) {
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
