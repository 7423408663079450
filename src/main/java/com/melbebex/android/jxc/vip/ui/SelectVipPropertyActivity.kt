/*
 * Lets the user pick values for one member attribute and returns them to the caller. The attribute
 * arrives as the "item" extra. initData works out which value groups to show, builds the adapter
 * and then asks the presenter for values. The presenter answers through showPropDetail, which
 * feeds the adapter. Searches and successful returns from the add or manage screens query again
 * the same way. The confirm button sends the chosen values back as the result and closes the
 * screen.
 */
package com.melbebex.android.jxc.vip.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager

import base.BaseActivity

import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.vip.VipPropListItem
import com.melbebex.android.jxc.bean.vip.prop.PropDetailInfo
import com.melbebex.android.jxc.bean.vip.prop.PropValuesItem
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.android.jxc.vip.adapter.VipPropertySelectAdapter

import com.melbebex.android.jxc.vip.contract.VipPropertySelectPresenter
import com.melbebex.android.jxc.vip.contract.VipPropertySelectView

import kotlinx.android.synthetic.main.activity_select_vip_property.*

import org.jetbrains.anko.startActivityForResult

import com.melbebex.android.jxc.vip.presenter.VipPropertySelectPresenterImpl

class SelectVipPropertyActivity : BaseActivity<VipPropertySelectPresenter>(), VipPropertySelectView {

    private var attributeItem: VipPropListItem? = null
    /**
     * Both flags are set in initData from optionTypeId: 1 or 3 turns on system values, and 3 or 4
     * turns on personal values; any other code, or no option, leaves both false.
     */
    private var hasPersonalValues = false
    private var hasSystemValues = false
    private lateinit var adapter: VipPropertySelectAdapter
    private var attributeId: String? = null
    /**
     * Starts as the attribute's inputList and is handed to the adapter as its selected list; the
     * confirm button returns its non-null entries.
     */
    private val inputValues = mutableListOf<String?>()

    override fun showStatus(msg: String, type: Int) {
        loadService?.showWithConvertor(type)
    }

    override fun onRetry2() {}

    @SuppressLint("SetTextI18n")
    override fun initData(bundle: Bundle?) {
        attributeItem = intent.getParcelableExtra("item")
        titleView?.text = "选择${attributeItem?.attributeName}特征"
        attributeItem?.inputList?.apply {
            inputValues.addAll(this)
        }


        attributeId = attributeItem?.attributeId
        attributeItem?.option?.optionTypeId?.let {
            hasSystemValues = it == 1 || it == 3
            hasPersonalValues = it == 3 || it == 4
        }
        // Order matters: the flags above go into the adapter's constructor, and the adapter must
        // exist before showPropDetail calls replaceGroups.
        initView()
        initRecyclerView()
        loadProps()
    }

    /**
     * Marks the load view as success first, then switches to the empty state (type 0) for a null
     * answer or when no group is built.
     */
    override fun showPropDetail(propDetailInfo: PropDetailInfo?) {
        loadService?.showSuccess()
        if (propDetailInfo == null) {
            loadService?.showWithConvertor(0)
        } else {
            val groups = mutableListOf<MutableList<PropValuesItem?>>()

            // System values form a group only when the list is non-empty, whatever hasSystemValues
            // says.
            propDetailInfo.sysValues?.apply {
                val sysValues = mutableListOf<PropValuesItem?>()
                sysValues.addAll(this)
                if (sysValues.isNotEmpty()) {
                    groups.add(sysValues)
                }
            }
            propDetailInfo.personalValues?.apply {
                val personalValues = mutableListOf<PropValuesItem?>()
                personalValues.addAll(this)
                // Personal values are added whenever they are enabled, even as an empty list. With
                // optionTypeId 4 and no personal values, groups still holds one entry, so the
                // empty state is not shown.
                if (hasPersonalValues) {
                    groups.add(personalValues)
                }
            }
            if (groups.isNotEmpty()) {
                adapter.replaceGroups(groups)
            } else {
                loadService?.showWithConvertor(0)
            }
        }
    }

    override fun getLoadSirView(): View {
        return recycleProperty
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 22 is the request code for both the manage and the add screen; a successful return
        // reloads without a keyword.
        if (requestCode == 22 && resultCode == Activity.RESULT_OK) {
            loadProps()
        }
    }

    override fun createPresenter(): VipPropertySelectPresenter {
        return VipPropertySelectPresenterImpl(this)
    }

    /**
     * Always sends attributeId. keyWords is put in the map only when non-empty, so the default
     * call sends no keyword filter.
     */
    private fun loadProps(keyWords: String = "") {
        val queryMap = mutableMapOf<String, Any?>()
        queryMap["attributeId"] = attributeId
        if (keyWords.isNotEmpty()) {
            queryMap["keyWords"] = keyWords
        }
        presenter?.loadPropDetail(queryMap)
    }

    private fun initRecyclerView() {
        val layoutManager = LinearLayoutManager(this)
        recycleProperty.layoutManager = layoutManager
        adapter = VipPropertySelectAdapter(this, hasSystemValues, hasPersonalValues, selected = inputValues, manage = {
            if (it?.isEmpty() == true) {
                Toast.makeText(this, "没有可编辑的自定义属性值", Toast.LENGTH_SHORT).show()
            } else {
                startActivityForResult<VipPropManageActivity>(22, "item" to attributeItem)
            }
        }, add = {
            startActivityForResult<AddVipPropertyActivity>(22, "item" to attributeItem)
        })
        recycleProperty.adapter = adapter
    }

    private fun initView() {
        edSearch.setButtonPadding(5f)
        edSearch.setOnEditorActionListener { textView, i, keyEvent ->
            handleSearchAction(textView, i, keyEvent)
        }
        // Clearing the search box reloads without a keyword; other edits do nothing until the
        // search key is pressed.
        edSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s.toString().isEmpty()) {
                    loadProps()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        // Collects the non-null selections into an ArrayList and returns them as "prop", with the
        // attribute id as "id".
        define_select_btn.clickWithTrigger {
            val selectProp = arrayListOf<String>()
            for (item in inputValues) {
                if (item != null) {
                    selectProp.add(item)
                }
            }
            val intent = Intent().putExtra("prop", selectProp)
                    .putExtra("id", attributeId)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    /**
     * Returns true to consume the search action, including when the trimmed text is empty and only
     * a toast is shown. Other actions return false and are left to default handling.
     */
    private fun handleSearchAction(textView: TextView, i: Int, keyEvent: KeyEvent?): Boolean {
        return if (i == EditorInfo.IME_ACTION_SEARCH) {
            val keywords = edSearch.text?.trim().toString()
            if (keywords.isEmpty()) {
                Toast.makeText(this@SelectVipPropertyActivity, "请输入搜索内容", Toast.LENGTH_SHORT).show()
                return true
            }
            loadProps(keywords)
            val imm =
                this@SelectVipPropertyActivity.getSystemService(Context.INPUT_METHOD_SERVICE)
                        as InputMethodManager
            //得到InputMethodManager的实例
            if (imm.isActive) {
                imm.hideSoftInputFromWindow(this.edSearch.applicationWindowToken, 0)
            }
            true
        } else {
            false
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_select_vip_property
    }
}
