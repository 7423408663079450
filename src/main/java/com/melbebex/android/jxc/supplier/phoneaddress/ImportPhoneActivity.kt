/*
 * Loads the device contacts into a selectable list, filters that list as the user types in the
 * search box, and sends the name and phone of each selected contact to the presenter for import.
 * The items list is the single shared record of contacts and their selected flags: the sectioned
 * adapter, the per-search adapter and the selected-count label all read it, and both adapters'
 * click callbacks write selection changes back into it. initData builds the search bar, the list
 * and the button before loading, so mAdapter exists when the loader callback fills it. When the
 * presenter reports a result, a refresh event is posted and the result screen opens.
 */
package com.melbebex.android.jxc.supplier.phoneaddress

import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import base.BaseActivity
import base.BasePresenter

import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.supplier.ImportResult
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.jxc.library.view.EditTextField
import com.melbebex.jxc.library.view.SideBar
import com.google.gson.JsonArray
import com.google.gson.JsonObject

import com.melbebex.jxc.library.rxbus.RxBus

import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity

import compat.ColorCompat

class ImportPhoneActivity : BaseActivity<ImportPresenter>(), ImportView {

    private lateinit var mAdapter: SectionedContactAdapter
    /**
     * Replaced with a new filtered adapter on every non-empty search change; stays null until the
     * first search.
     */
    private var searchAdapter: ContactAdapter? = null
    private val items = mutableListOf<PhoneBean>()

    override fun createPresenter() = ImportPresenter(this)

    override fun getLayoutId() = R.layout.activity_import_phone

    override fun onRetry2() {
    }

    override fun initData(savedInstanceState: Bundle?) {
        titleView?.text = "从通讯录导入"

        setupSearchBar()
        setupRecyclerView()
        setupEvents()

        loadContacts()

    }

    /**
     * The loading dialog stays up until the loader callback dismisses it, and the callback alone
     * decides between the empty state and the filled list.
     */
    private fun loadContacts() {
        loadService?.showSuccess()
        val dialog = BasePresenter.createLoadingDialog(this, "")
        dialog.show()
        ContactLoader.loadContacts(this) { list ->
            items.clear()
            // Each contact is copied, so toggling selected changes these copies and not the
            // objects the loader passed in.
            items.addAll(list.map { it.copy() })
            dialog.dismiss()
            // With no contacts the side index is hidden and loadService switches to its converted
            // state 1 in place of the list.
            if (items.isEmpty()) {
                setSideBarVisible(false)
                loadService?.showWithConvertor(1)
            } else {
                setSideBarVisible(true)
                updateSelectedCount()
                mAdapter.updateData(items, true)
            }
        }
    }

    private fun setupRecyclerView() {
        findViewById<RecyclerView>(R.id.contact_recycler_view).layoutManager = LinearLayoutManager(this)
        val dividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        dividerItemDecoration.setDrawable(ColorCompat.getDrawable(this, R.drawable.linear_layout_divider_line_margin_left)!!)
        findViewById<RecyclerView>(R.id.contact_recycler_view).addItemDecoration(dividerItemDecoration)
        mAdapter = SectionedContactAdapter(this, itemClick = { position, item ->
            items[items.indexOf(item)].selected = item.selected
            updateSelectedCount()
        })
        findViewById<RecyclerView>(R.id.contact_recycler_view).adapter = mAdapter
        findViewById<SideBar>(R.id.side_bar).setTextView(findViewById<TextView>(R.id.sidebar_dialog_tv_tip))
        findViewById<SideBar>(R.id.side_bar).setListView(findViewById<RecyclerView>(R.id.contact_recycler_view))
    }

    private fun updateSelectedCount() {
        // Counted over every item, so selections made while a search filter was showing are
        // included.
        val selectCount = items.count { it.selected }
        findViewById<TextView>(R.id.tv_select_count).text = Html.fromHtml("已选择<font color='#4D79BE' size = '14'>$selectCount</font>人")
    }

    private fun setupEvents() {
        findViewById<AppCompatButton>(R.id.define_btn).clickWithTrigger {
            // Only selected items go into the request.
            val selectUsers = mutableListOf<PhoneBean>()
            items.forEach {
                if (it.selected) {
                    selectUsers.add(it)
                }
            }
            // With nothing selected a toast is shown and the presenter is never called.
            if (selectUsers.isEmpty()) {
                Toast.makeText(this@ImportPhoneActivity, "", Toast.LENGTH_SHORT).show()
                return@clickWithTrigger
            }
            // The body has the form {"supplierInfos":[{"name":…,"phone":…}]}; for example two
            // selected contacts give an array of two objects, in the order they appear in items.
            val data = JsonObject()
            //添加value为JsonArray对象的数据
            val supplierInfosJsnArry = JsonArray()
            selectUsers.forEach {
                val jsonObj = JsonObject()
                jsonObj.addProperty("name", it.contractName)
                jsonObj.addProperty("phone", it.contractPhone)
                supplierInfosJsnArry.add(jsonObj)
            }
            data.add("supplierInfos", supplierInfosJsnArry)
            presenter?.importContacts(data)
        }
    }

    private fun setupSearchBar() {
        findViewById<EditTextField>(R.id.et_search).setHint("请输入姓名/手机号")
        findViewById<EditTextField>(R.id.et_search).setButtonPadding(dip(2f))
        findViewById<EditTextField>(R.id.et_search).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // The search is a case-sensitive substring match on name or phone, and each change
            // builds a fresh ContactAdapter over the matches.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val search = s.toString()
                if (search.isNotEmpty()) {
                    val searchBeans = mutableListOf<PhoneBean>()
                    items.forEach {
                        if (it.contractName.contains(search) || it.contractPhone.contains(search)) {
                            searchBeans.add(it)
                        }
                    }
                    searchAdapter = ContactAdapter(this@ImportPhoneActivity, searchBeans, itemClick = { position, item ->
                        items[items.indexOf(item)].selected = item.selected
                        updateSelectedCount()
                    })
                    findViewById<RecyclerView>(R.id.contact_recycler_view).adapter = searchAdapter
                } else {
                    // Clearing the search puts the sectioned adapter back and reloads it from
                    // items, so choices made in the filtered view show up there.
                    findViewById<RecyclerView>(R.id.contact_recycler_view).adapter = mAdapter
                    mAdapter.updateData(items, true)
                }
            }

        })
    }

    override fun getLoadSirView(): View {
        // This recycler view is the view handed to the base class for the loadService states.
        return findViewById(R.id.contact_recycler_view)
    }

    override fun showToast(message: String?, code: Int) {
        // A null message shows nothing; code is not used.
        message?.let { Toast.makeText(this, it, Toast.LENGTH_SHORT).show() }
    }

    private fun setSideBarVisible(visible: Boolean) {
        findViewById<SideBar>(R.id.side_bar).visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun showImportResult(info: ImportResult?) {
        // Subscribers listening for this string on RxBus can reload the supplier list before the
        // result screen opens.
        RxBus.getInstance().post("refresh_supplier_list")
        // The result is passed under the "result" key, which ImportPhoneResultActivity reads back
        // as a Parcelable.
        startActivity<ImportPhoneResultActivity>("result" to info)
    }
}
