/*
 * Lets the user pick phone contacts and submit them as suppliers. initView sets up the search box,
 * the list with its sidebar and the confirm button, then loads contacts into contractList.
 * contractList holds all selection state. The full-list adapter and every search-result adapter
 * write their toggles back into it and recount, so selections survive switching between the search
 * and the full list. Confirm sends the selected names and phones to the presenter, whose reply
 * arrives through showImportResult and opens the result screen.
 */
package com.melbebex.jxcapp.jxc.supplier.phoneaddress

import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import app.supplier.contact.ContactAdapter
import app.supplier.contact.ContactItem
import app.supplier.contact.ContactRepository
import app.supplier.contact.ImportPhonePresenter
import app.supplier.contact.ImportPhoneView
import app.supplier.contact.SearchResultAdapter

import com.melbebex.android.jxc.R
import com.melbebex.jxc.library.base.BaseActivity
import com.melbebex.jxcapp.jxc.bean.supplier.ImportResult
import com.melbebex.jxcapp.jxc.common.clickWithTrigger

import com.google.gson.JsonArray
import com.google.gson.JsonObject

import kotlinx.android.synthetic.main.activity_import_phone.*

import library.bus.RxBus
import library.presenter.ActivityPresenter

import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

/**
 *    Desc : 通讯录导入
 */
class ImportPhoneActivity : BaseActivity<ImportPhonePresenter>(), ImportPhoneView {

    /**
     * Full list of loaded contacts; the selected flags live here, and every adapter callback
     * copies its toggle back into it.
     */
    private var contractList = mutableListOf<ContactItem>()

    private lateinit var mAdapter: ContactAdapter

    /**
     * Null until the first search; replaced by a new adapter on each non-empty keystroke.
     */
    private var searchAdapter: SearchResultAdapter? = null

    /**
     * 加载通讯录
     */
    private fun loadContractData() {
        mLoadService?.showSuccess()

        val dialog = ActivityPresenter.createLoadingDialog(this, "")
        dialog.show()

        // The callback clears contractList and refills it, so calling this again replaces the list
        // rather than appending; the loading dialog is dismissed only inside the callback.
        ContactRepository.fetchContacts(this) {
            contractList.clear()

            it.forEach {
                contractList.add(it.copy())
            }

            dialog.dismiss()

            // With no contacts the sidebar is hidden, mLoadService is switched through
            // showWithConvertor(1), and the adapter is not refreshed.
            if (contractList.isEmpty()) {
                setSidebarVisible(false)
                mLoadService?.showWithConvertor(1)
            } else {
                setSidebarVisible(true)
                updateSelectedCount()

                mAdapter.refresh(contractList, true)
            }
        }
    }

    private fun initRecyclerView() {
        rc_contract.layoutManager =
            LinearLayoutManager(this)

        val dividerDecoration =
            DividerItemDecoration(
                this,
                DividerItemDecoration.VERTICAL
            )
        dividerDecoration.setDrawable(
            ContextCompat.getDrawable(
                this,
                R.drawable.linear_layout_divider_line_margin_left
            )!!
        )
        rc_contract.addItemDecoration(dividerDecoration)

        // The callback finds the same contact in contractList with indexOf, copies its selected
        // flag there, then recounts.
        mAdapter = ContactAdapter(
            this
        ) { index, contactItem ->
            contractList[contractList.indexOf(contactItem)].selected = contactItem.selected
            updateSelectedCount()
        }
        rc_contract.adapter = mAdapter

        sidebar.setTextView(dialog)
        sidebar.setListView(rc_contract)
    }

    private fun initEvent() {
        define_btn.clickWithTrigger {

            // Only contacts flagged in contractList are sent, whichever adapter is currently
            // shown.
            val result = contractList.filter { it.selected }

            if (result.isEmpty()) {
                toast("您暂未选择任何联系人")
            } else {
                val param = JsonObject()
                val jArray = JsonArray()
                // For two selected contacts this builds
                // {"supplierInfos":[{"name":"A","phone":"1"},{"name":"B","phone":"2"}]}.
                result.forEach {
                    val jObject = JsonObject()
                    jObject.addProperty("name", it.name)
                    jObject.addProperty("phone", it.phone)

                    jArray.add(jObject)
                }

                param.add("supplierInfos", jArray)

                mPresenter?.importContacts(param)
            }

        }
    }

    private fun initSearchBar() {
        search_edit.setHint("请输入姓名/手机号")
        search_edit.setButtonPadding(dip(2f))
        search_edit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            // Matching is a case-sensitive substring test on name or phone, so typing "138" keeps
            // every contact whose phone contains 138; a fresh adapter over the matches is built
            // for every change.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.toString().isNotEmpty()) {
                    val result = mutableListOf<ContactItem>()
                    contractList.forEach {
                        if (it.name.contains(s.toString()) || it.phone.contains(s.toString())) {
                            result.add(it)
                        }
                    }

                    searchAdapter =
                        SearchResultAdapter(
                            this@ImportPhoneActivity,
                            result
                        ) { index, contactItem ->
                            contractList[contractList.indexOf(contactItem)].selected = contactItem.selected
                            updateSelectedCount()
                        }

                    rc_contract.adapter = searchAdapter
                } else {
                    // Clearing the text puts the full adapter back and refreshes it, so selections
                    // toggled in search results show in the full list.
                    rc_contract.adapter = mAdapter
                    mAdapter.refresh(contractList, true)
                }
            }
        })
    }

    /**
     * 已选择数量
     */
    private fun updateSelectedCount() {
        // Counts over contractList rather than the visible adapter, so the total stays correct
        // while searching; the number is rendered in colour through HTML.
        var count = 0
        contractList.forEach {
            if (it.selected) count++
        }

        count_text.text =
            Html.fromHtml("已选择<font color='#4D79BE' size = '14'>${count}</font>人")
    }

    /**
     * initRecyclerView must run before loadContractData, because loading calls refresh on the
     * lateinit mAdapter.
     */
    override fun initView(savedInstanceState: Bundle?) {
        mTitleText?.text = "从通讯录导入"
        initSearchBar()
        initRecyclerView()
        initEvent()
        loadContractData()
    }

    private fun setSidebarVisible(visible: Boolean) {
        sidebar.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun initInjector() {
    }

    override fun createPresenter(): ImportPhonePresenter {
        return ImportPhonePresenter(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_import_phone
    }

    /**
     * Posts "refresh_supplier_list" on RxBus, then opens the result screen, which reads the result
     * under the "result" key.
     */
    override fun showImportResult(importResult: ImportResult) {
        RxBus.getDefault().post("refresh_supplier_list")
        startActivity<ImportPhoneResultActivity>("result" to importResult)
    }

    /**
     * type is ignored, and a null message shows nothing.
     */
    override fun showToast(msg: String?, type: Int) {
        if (msg != null) {
            toast(msg)
        }
    }

    override fun getRecyclerView(): View? {
        return rc_contract
    }
}
