/*
 * This screen lists print templates and opens the matching editor for the tapped one. initData
 * builds the adapter first and then asks the presenter for templates, so mAdapter exists by the
 * time onPrintModelLoaded fills it. That callback keeps the whole PrintModelBean but lists only
 * the default templates. Every editor is started with request code 0, and a successful return
 * reloads the list.
 */
package com.melbebex.jxcapp.jxc.print.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import app.main.core.module.print.contract.PrintModelView
import app.main.core.module.print.presenter.PrintModelPresenter
import com.melbebex.android.jxc.R
import com.melbebex.jxc.library.base.BaseActivity
import com.melbebex.jxcapp.jxc.bean.print.PrintModelBean
import com.melbebex.jxcapp.jxc.print.adapter.PrintModelListAdapter
import kotlinx.android.synthetic.main.activity_print_model.*
import org.jetbrains.anko.startActivityForResult

/**
 * 打印模版
 */
class PrintModelActivity : BaseActivity<PrintModelPresenter>(), PrintModelView {
    private lateinit var mAdapter: PrintModelListAdapter
    override fun getEmptyView(): View = content_layout
    /**
     * The whole model from the last load is handed to every editor as print_template.
     */
    private var printModel: PrintModelBean? = null

    private fun initRecyclerView() {
        recycler_view.layoutManager = LinearLayoutManager(this)
        // The position is resolved against the adapter's current items. A printType outside 1–5,
        // or null, opens nothing.
        mAdapter = PrintModelListAdapter(this, onItemClick = { position ->
            val printTemplateListItem = mAdapter.getItems()[position]
            when (printTemplateListItem?.printType) {
                //商品标签
                1 -> {
                    // Request code 0 must match the check in onActivityResult, or the list will
                    // not refresh after editing.
                    startActivityForResult<GoodsLabelEditActivity>(0,
                            "print_template" to printModel,
                            "id" to printTemplateListItem?.id)
                }
                //销售单
                2 -> {
                    startActivityForResult<SalesOrderEditActivity>(0,
                            "print_template" to printModel,
                            "id" to printTemplateListItem?.id)
                }
                //销售退货单
                3 -> {
                    startActivityForResult<SalesOrderReturnEditActivity>(0,
                            "print_template" to printModel,
                            "id" to printTemplateListItem?.id)
                }
                //采购单
                4 -> {
                    startActivityForResult<PurchaseOrderEditActivity>(0,
                            "print_template" to printModel,
                            "id" to printTemplateListItem?.id)
                }
                //采购退货单
                5 -> {
                    startActivityForResult<PurchaseOrderReturnEditActivity>(0,
                            "print_template" to printModel,
                            "id" to printTemplateListItem?.id)
                }
            }
        })

        recycler_view.adapter = mAdapter
    }

    private fun loadTemplates() {
        // Templates are requested with an empty parameter map.
        getPresenter()?.getPrintTemplates(mutableMapOf())
    }

    override fun createPresenter(): PrintModelPresenter? = PrintModelPresenter(this)


    override fun getLayoutId(): Int = R.layout.activity_print_model

    override fun initData(bundle: Bundle?) {
        getTitleView()?.text = getString(R.string.print_template)

        initRecyclerView()
        loadTemplates()
    }

    /**
     * The error code is passed on to the load service, which picks the state view to show.
     */
    override fun showError(message: String?, code: Int) {
        getLoadService()?.showWithConvertor(code)
    }

    override fun onPrintModelLoaded(data: PrintModelBean?) {
        getLoadService()?.showSuccess()
        // Success is shown first. An empty or missing template list then switches to the state
        // that the load service maps from 0.
        if (data?.printTemplateList.isNullOrEmpty()) getLoadService()?.showWithConvertor(0)
        printModel = data
        // Only entries with isDefault == 1 are listed. If data or its list is null, setItems is
        // skipped and the previous rows stay.
        data?.printTemplateList?.filter { item -> item?.isDefault == 1 }?.let { mAdapter.setItems(it) }

    }

    override fun onViewCreated() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results from the editors (code 0) that end with RESULT_OK trigger a reload.
        // Cancelled edits leave the list as it is.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            loadTemplates()
        }
    }
}
