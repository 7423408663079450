/*
 * Shows the default print templates returned by the presenter and opens a type-specific edit
 * screen when one is tapped. initData sets the title, builds the list and then requests templates;
 * the presenter answers through showPrintModel or showError. The whole received bean is kept and
 * passed to each editor. When an editor started with request code 0 finishes with RESULT_OK,
 * templates are requested again so the list shows the edits.
 */
package com.melbebex.android.jxc.print.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.print.PrintModelBean
import com.melbebex.android.jxc.bean.print.PrintTemplateListItem
import com.melbebex.android.jxc.print.adapter.PrintModelListAdapter
import res.ViewIds
import org.jetbrains.anko.find
import org.jetbrains.anko.startActivityForResult
import app.print.presenter.PrintModelPresenter
import base.BaseActivity
import contract.print.PrintModelView

class PrintModelActivity : BaseActivity<PrintModelPresenter>(), PrintModelView {
    /**
     * Last bean received in showPrintModel, null until the first load; it is passed unchanged as
     * the "print_template" extra to every editor.
     */
    private var printModel: PrintModelBean? = null

    override fun showPrintModel(printModel: PrintModelBean?) {
        loadService?.showSuccess()
        // A null bean or an empty template list replaces the success state with convertor state 0.
        if (printModel?.printTemplateList.isNullOrEmpty()) {
            loadService?.showWithConvertor(0)
        }
        this.printModel = printModel
        // Only entries whose isDefault is 1 are shown, so templates with isDefault 1, 0, 1 give
        // two rows; replaceData swaps the contents so a reload does not duplicate rows, and a null
        // list leaves the previous rows in place.
        printModel?.printTemplateList?.let { data ->
            mAdapter.replaceData(data.filterNotNull().filter { it.isDefault == 1 })
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        titleView?.text = getString(R.string.print_template)
        initRecyclerView()
        loadTemplates()
    }

    override fun showError(message: String?, errorCode: Int) {
        loadService?.showWithConvertor(errorCode)
    }

    /**
     * LoadSir loading, error and empty states are drawn over content_layout.
     */
    override fun getLoadSirView(): View = find<RelativeLayout>(ViewIds.content_layout)

    override fun getLayoutId(): Int = R.layout.activity_print_model

    override fun createPresenter(): PrintModelPresenter {
        return PrintModelPresenter(this)
    }

    /**
     * Assigned in initRecyclerView, which initData calls before loadTemplates can deliver data.
     */
    private lateinit var mAdapter: PrintModelListAdapter

    override fun onRetry2() {
    }

    private fun initRecyclerView() {
        val recyclerView = find<RecyclerView>(ViewIds.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this)
        mAdapter = PrintModelListAdapter(this) {
            // getOrNull gives null for a position outside the list; then no branch matches and
            // nothing opens, as with any printType outside 1 to 6.
            val item = mAdapter.list.getOrNull(it)
            // request code 0 reloads the templates in onActivityResult
            when (item?.printType) {
                1 -> startActivityForResult<GoodsLabelEditActivity>(0, "print_template" to printModel, "id" to item?.id)
                2 -> startActivityForResult<SalesOrderEditActivity>(0, "print_template" to printModel, "id" to item?.id)
                3 -> startActivityForResult<SalesOrderReturnEditActivity>(0, "print_template" to printModel, "id" to item?.id)
                4 -> startActivityForResult<PurchaseOrderEditActivity>(0, "print_template" to printModel, "id" to item?.id)
                5 -> startActivityForResult<PurchaseOrderReturnEditActivity>(0, "print_template" to printModel, "id" to item?.id)
                6 -> startActivityForResult<SalesExchangeOrderEditActivity>(0, "print_template" to printModel, "id" to item?.id)
            }
        }
        recyclerView.adapter = mAdapter
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes and cancelled results leave the list as it is.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            loadTemplates()
        }
    }

    /**
     * 获取打印模版配置信息
     */
    private fun loadTemplates() {
        // The request map always carries this one fixed entry.
        val params = mutableMapOf<String, Any>()
        params["forExchangeOrder"] = 222
        presenter?.loadPrintModel(params)
    }
}
