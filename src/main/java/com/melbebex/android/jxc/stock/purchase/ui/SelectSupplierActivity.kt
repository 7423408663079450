/*
 * Lets the user pick a supplier for a purchase from two tabs, one of enabled suppliers and one of
 * disabled suppliers, and search, add, rename or enable/disable a supplier from the same screen. A
 * list request goes from fetchSuppliers through the presenter and comes back in onListLoaded or
 * onListError. showSupplierList then uses the tab showing at that moment to pick the adapter.
 * Saves skip the presenter and call JxcRepository directly, then reload the list. Tapping a row in
 * the enabled tab returns that supplier as the "supplier" result extra and closes the screen.
 */
package com.melbebex.android.jxc.stock.purchase.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.ActionMenuView
import androidx.recyclerview.widget.LinearLayoutManager
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import com.melbebex.android.jxc.common.click
import com.flyco.tablayout.listener.CustomTabEntity
import com.google.gson.JsonObject
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.TabEntity
import com.melbebex.android.jxc.bean.supplier.PageHelper
import com.melbebex.android.jxc.bean.supplier.Supplier
import com.melbebex.android.jxc.bean.supplier.SupplierItemInfo
import com.melbebex.android.jxc.common.showHelpPopup
import com.melbebex.android.jxc.stock.purchase.adapter.SupplierAdapter

import base.BaseActivity
import api.JxcRepository
import network.ApiObservable
import network.ApiObserver
import network.RxSchedulers
import contract.supplier.SupplierListView
import presenter.supplier.SupplierListPresenter

import kotlinx.android.synthetic.main.activity_select_supplier.*
import kotlinx.android.synthetic.main.dialog_add_supplier.view.*

/**
 * 采购模块-选择供应商 Activity
 */
class SelectSupplierActivity : BaseActivity<SupplierListPresenter>(),
    SupplierListView {

    // Read from the intent's "supplier" extra in initData and handed to both adapters. It is null
    // when the caller sent no extra.
    private var supplier: Supplier? = null
    // Holds the enabled tab's rows, where a tap selects the supplier. It is lateinit and set in
    // initData, and showSupplierList uses it once a non-empty list arrives.
    private lateinit var mSupplierAdapter: SupplierAdapter
    // Holds the disabled tab's rows, where a tap is refused with a toast.
    private lateinit var mProhibitSupplierAdapter: SupplierAdapter

    // Adds the help and add image buttons to the toolbar's right menu. Every lookup is null-safe,
    // so a missing toolbar or view just leaves that button out. Add opens the supplier dialog as
    // type 0 with no supplier.
    override fun initTitleBar() {
        super.initTitleBar()
        val rightMenuView = toolbar?.findViewById<ActionMenuView>(R.id.right_menu_view)
        menuInflater.inflate(R.menu.menu_tool_bar_right_image_2, rightMenuView?.menu)
        val rightImageView1 = rightMenuView?.findViewById<ImageView>(R.id.right_image_view1)
        val rightImageView2 = rightMenuView?.findViewById<ImageView>(R.id.right_image_view2)
        rightImageView1?.setImageResource(R.mipmap.title_help)
        rightImageView2?.setImageResource(R.mipmap.title_add)
        rightImageView1?.click {
            val tips = getString(R.string.left_slide_can_edit_prohibit_enable)
            showHelpPopup(this@SelectSupplierActivity, rightImageView1, tips)
        }
        rightImageView2?.click {
            showSupplierDialog(0, null)
        }
    }

    // loadService switches this recycler between its success state and its convertor states.
    override fun getLoadSirView(): View = supplier_recycler

    // The list endpoint answers for the tab that is showing.
    override fun onListLoaded(page: PageHelper<Supplier>?) = showSupplierList(page?.records?.toMutableList(), tab_layout.currentTab)

    // The error code is passed on as the loadService convertor type.
    override fun onListError(message: String?, code: Int) = showErrorState(message, code)

    // Shows the success state first, then replaces it with convertor state 0 if the list is null
    // or empty. The recycler's adapter is only swapped when rows exist, so an empty result leaves
    // the previous tab's adapter attached behind that state. Any type other than 0 goes to the
    // disabled adapter.
    fun showSupplierList(supplierInfoList: MutableList<Supplier>?, type: Int) {
        loadService?.showSuccess()
        if (type == 0) {
            if (null == supplierInfoList || supplierInfoList.isEmpty()) {
                loadService?.showWithConvertor(0)
            } else {
                supplier_recycler.adapter = mSupplierAdapter
                mSupplierAdapter.setData(supplierInfoList)
            }
        } else {
            if (null == supplierInfoList || supplierInfoList.isEmpty()) {
                loadService?.showWithConvertor(0)
            } else {
                supplier_recycler.adapter = mProhibitSupplierAdapter
                mProhibitSupplierAdapter.setData(supplierInfoList)
            }
        }
    }

    /**
     * 通过关键词搜索获取
     */
    fun requestSuppliers(keyword: String?) {
        // Sends only a "supplierName" key, without the status and pageSize that fetchSuppliers
        // adds.
        val map = LinkedHashMap<String, String?>()
        map["supplierName"] = keyword
        presenter?.loadSupplierList(map)
    }

    // The toast appears only for a non-null message, but the convertor state is always switched.
    fun showErrorState(message: String?, type: Int) {
        message?.let {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        }
        loadService?.showWithConvertor(type)
    }

    // Reloads with the default empty key, so a search term typed before is not kept.
    fun reloadCurrentTab() {
        if (tab_layout.currentTab == 0) {
            fetchSuppliers(0)
        } else {
            fetchSuppliers(1)
        }
    }

    // Used after an add. It reloads nothing while the disabled tab is showing.
    fun reloadEnabledTab() {
        if (tab_layout.currentTab == 0) {
            fetchSuppliers(0)
        }
    }

    // The presenter gets this activity as its SupplierListView, so results come back through
    // onListLoaded and onListError.
    override fun createPresenter(): SupplierListPresenter {
        return SupplierListPresenter(this)
    }

    fun showToast(msg: String?) {
        msg?.let {
            Toast.makeText(this@SelectSupplierActivity, it, Toast.LENGTH_SHORT).show()
        }
    }

    fun onInitComplete() {
    }

    override fun getLayoutId(): Int = R.layout.activity_select_supplier

    // The adapters are built before the first fetchSuppliers call at the end, so a response cannot
    // reach showSupplierList while they are still uninitialised.
    override fun initData(savedInstanceState: Bundle?) {
        titleView?.text = getString(R.string.select_supplier)
        supplier = intent.getParcelableExtra("supplier")
        search_edit.setButtonPadding(5f)

        val tabEntities = ArrayList<CustomTabEntity>()
        tabEntities.add(TabEntity(getString(R.string.enable_supplier), 0, 0))
        tabEntities.add(TabEntity(getString(R.string.prohibit_supplier), 0, 0))
        tab_layout.setTabData(tabEntities)
        tab_layout.setOnTabSelectListener(TabSelectListener(this))
        search_edit.setOnEditorActionListener(SearchEditorActionListener(this))
        val supplierLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        supplier_recycler.layoutManager = supplierLayoutManager
        // Tapping a row sends that supplier back under "supplier" with RESULT_OK and finishes the
        // activity.
        mSupplierAdapter = SupplierAdapter(this, supplier, onItemVhClicked = { info, type ->
            when (type) {
                SupplierAdapter.LeftSlideType.ITEM -> {
                    this.setResult(Activity.RESULT_OK, Intent().putExtra("supplier", info))
                    finish()
                }
                SupplierAdapter.LeftSlideType.EDIT -> {
                    showSupplierDialog(1, info)
                }
                SupplierAdapter.LeftSlideType.DO -> {
                    // This flips the status. A status of 0 (disabled) is saved as 1, and any other
                    // value, including null, is saved as 0.
                    if (info?.status != null && info.status == 0) {
                        saveSupplier(info.id, info.supplierName, 1)
                    } else {
                        saveSupplier(info?.id, info?.supplierName, 0)
                    }
                }
            }
        })
        // Edit and the status toggle behave as in the enabled adapter. Only the row tap differs,
        // showing a toast instead of returning a result.
        mProhibitSupplierAdapter = SupplierAdapter(this, supplier, onItemVhClicked = { info, type ->
            when (type) {
                SupplierAdapter.LeftSlideType.ITEM -> {
                    Toast.makeText(
                        this@SelectSupplierActivity,
                        getString(R.string.prohibit_supplier_can_not_select),
                        Toast.LENGTH_SHORT
                    ).show()
                }
                SupplierAdapter.LeftSlideType.EDIT -> {
                    showSupplierDialog(1, info)
                }
                SupplierAdapter.LeftSlideType.DO -> {
                    // For example, a disabled supplier with status 0 calls saveSupplier(id, name,
                    // 1). This takes the status-update path, and after the reload the row leaves
                    // this tab.
                    if (info?.status != null && info.status == 0) {
                        saveSupplier(info.id, info.supplierName, 1)
                    } else {
                        saveSupplier(info?.id, info?.supplierName, 0)
                    }
                }
            }
        })
        search_edit.addTextChangedListener(SearchTextWatcher(this))
        // Loads the enabled tab with an empty key when the screen opens.
        fetchSuppliers(0, isPreview = true)
    }

    // Empty text shows a toast and sends no request. Text made only of spaces is not empty, so it
    // is sent.
    fun onSearchClicked() {
        val key = search_edit.text.toString()
        if (key.isEmpty()) {
            Toast.makeText(this, getString(R.string.search_content_can_not_be_empty), Toast.LENGTH_SHORT)
                .show()
        } else {
            if (tab_layout.currentTab == 0) {
                fetchSuppliers(0, key)
            } else {
                fetchSuppliers(1, key)
            }
        }
    }

    // Tab 0 lists the enabled suppliers (status 1), tab 1 the disabled ones (status 0), one page of
    // them. The key defaults to "", which lists everything for that status.
    fun fetchSuppliers(type: Int, key: String? = "", isPreview: Boolean = false) {
        // A LinkedHashMap keeps the parameters in insertion order, and a null key is stored as a
        // null value.
        val map = LinkedHashMap<String, Any?>()
        map["keyWords"] = key
        map["status"] = if (type == 0) 1 else 0
        // One request asks for up to 1000 rows, and no later pages are fetched.
        map["pageSize"] = 1000
        presenter?.loadSupplierList(map)
    }

    // No code adds a supplier named name; a code with a status sets that status; a code alone
    // renames the supplier. Either way the list is loaded again.
    fun saveSupplier(code: String?, name: String?, status: Int?) {
        val params = SupplierItemInfo(id = code, status = status, supplierName = name)
        // The out-projected type lets the three calls, each with its own response type, share the
        // subscription below.
        val save: ApiObservable<out Any> = when {
            code == null -> JxcRepository.api.addSupplier(params)
            status != null -> JxcRepository.api.updateSupplierStatus(JsonObject().apply {
                addProperty("id", code)
                addProperty("status", status)
            })
            else -> JxcRepository.api.updateSupplierItem(code.toLong(), params)
        }
        save.compose(RxSchedulers.ioToMain<Any>()).subscribe(object : ApiObserver<Any>(this) {
            // An add (null code) reloads only the enabled tab, while an edit or status change
            // reloads whichever tab is showing.
            override fun onSuccess(t: Any?) = if (code == null) reloadEnabledTab() else reloadCurrentTab()

            // Inside this observer, code is the error code and shadows the supplier id parameter.
            override fun onError(msg: String?, code: Int) = showToastMessage(msg)
        })
    }

    @SuppressLint("InflateParams")
    private fun showSupplierDialog(type: Int, info: Supplier?) {
        val view = layoutInflater.inflate(R.layout.dialog_add_supplier, null)
        view.supplier_edit.setButtonPadding(5f)
        if (null != info) {
            view.supplier_edit.setText(info.supplierName)
            view.supplier_edit.setSelection(
                if (null == info.supplierName) {
                    0
                } else {
                    info.supplierName!!.length
                }
            )
        }
        val builder = AlertDialog.Builder(this)
        builder.setView(view)
        builder.setCancelable(false)
        // The confirm listener gets the inflated view so it can read supplier_edit, along with
        // type and info.
        builder.setPositiveButton(
            getString(R.string.define),
            SupplierDialogConfirmListener(this, view, type, info)
        )
        builder.setNegativeButton(getString(R.string.cancel), SupplierDialogCancelListener)
        val dialog = builder.create()
        dialog.show()
    }

    // Shows the save error message from saveSupplier, and shows nothing for a null message.
    fun showToastMessage(message: String?) {
        message?.let {
            Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
        }
    }

}
