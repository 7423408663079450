/*
 * Shows, filters and edits the values of one member attribute, which arrives as the intent extra
 * "item" and is kept in propItem. initData reads that item, titles the screen, builds the grid and
 * asks the presenter for values. The presenter answers through showDetail, which fills the
 * adapter. The search box asks again with or without a keyword. Saving validates the active
 * values, sends active and removed values together, and the presenter's onSaveSuccess callback
 * closes the screen with RESULT_OK.
 */
package com.melbebex.jxcapp.jxc.vip.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager

import com.melbebex.android.jxc.R
import com.melbebex.jxc.library.base.BaseActivity
import com.melbebex.jxc.library.view.KeyboardChangeListener
import com.melbebex.jxcapp.jxc.bean.vip.VipPropListItem
import com.melbebex.jxcapp.jxc.bean.vip.prop.PropDetailInfo
import com.melbebex.jxcapp.jxc.bean.vip.prop.PropValuesEditItem
import com.melbebex.jxcapp.jxc.bean.vip.prop.PropValuesItem
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import com.melbebex.jxcapp.jxc.vip.adapter.VipPropertyEditAdapter

import app.jxc.core.module.vip.contract.PropManageView
import app.jxc.core.module.vip.contract.PropManagePresenter
import app.jxc.core.module.vip.presenter.PropManagePresenterImpl
import e.g.b.d_2
import e.g.b.k_2

import kotlinx.android.synthetic.main.activity_vip_prop_manage.*

class VipPropManageActivity : BaseActivity<PropManagePresenter>(),
    PropManageView {

    // Set once in initData and read by the title, every query, the validation and the save, so a
    // missing extra sends a null attributeId.
    private var propItem: VipPropListItem ? = null

    // Assigned in initRecycler, so showDetail or a save arriving before initData reaches that
    // point would throw.
    private lateinit var mEditAdapter: VipPropertyEditAdapter

    override fun createPresenter(): PropManagePresenterImpl {
        return PropManagePresenterImpl(this)
    }

    @SuppressLint("SetTextI18n")
    override fun initData(bundle: Bundle?) {
        // Must be read before initRecycler and searchProps run, since the first query sends its
        // attributeId.
        propItem = intent.getParcelableExtra("item")

        getTitleView()?.let {
            it.text = "管理" + propItem?.attributeName + "特征"
        }

        if(propItem?.option?.optionTypeId == 3 || propItem?.option?.optionTypeId == 4){
            true
        }else{
            false
        }

        // Builds the adapter before the first query, so showDetail always has an adapter to fill.
        initRecycler()

        // No key here, so the query carries only attributeId and no keyWords.
        searchProps()
    }

    override fun initEvents() {}

    override fun getLayoutId(): Int = R.layout.activity_vip_prop_manage

    override fun getToolbarView(): View? = null

    private fun initRecycler(){
        edit_property_recycler.run {
            layoutManager = GridLayoutManager(this@VipPropManageActivity, 4)
            mEditAdapter = VipPropertyEditAdapter(this@VipPropManageActivity)
            adapter = mEditAdapter
        }
        define_save_btn.clickWithTrigger { saveEditProperty() }

        // Hides the save button while the keyboard is shown and brings it back 100 ms after the
        // keyboard closes.
        KeyboardChangeListener(this).setKeyBoardListener { isShow, _ ->
            if (isShow) {
                define_save_btn.visibility = View.INVISIBLE
            } else {
                define_save_btn.postDelayed({
                    define_save_btn.visibility = View.VISIBLE
                }, 100)
            }
        }

        search_edit.run {
            setButtonPadding(5f)
            setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Trimming makes input of only spaces count as empty, so it shows the prompt
                    // and sends no query.
                    val key = search_edit.text?.trim().toString()
                    if (key.isEmpty()) {
                        Toast.makeText(this@VipPropManageActivity,"请输入搜索内容", Toast.LENGTH_SHORT).show()
                        return@setOnEditorActionListener true
                    }
                    searchProps(key)
                    // Hides the keyboard only after the search has been sent.
                    val manager = this@VipPropManageActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    if (manager.isActive) {
                        manager.hideSoftInputFromWindow(search_edit.applicationWindowToken, 0)
                    }
                    return@setOnEditorActionListener true
                }
                // Other editor actions return false, so their default handling still runs.
                return@setOnEditorActionListener false
            }

            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable?) {
                    // Clearing the box reloads the full list without a keyword; other edits send
                    // no query.
                    if (s.toString().isEmpty()) {
                        searchProps()
                    }
                }

            })

        }
    }

    private fun saveEditProperty() {
        // Validation stops at the first bad value. The callback turns its zero-based index into a
        // 1-based position, so the third value is reported as 第3个, after validateValues' own
        // toast.
        if(!validateValues {
                Toast.makeText(this,"第${it + 1}个属性值错误。", Toast.LENGTH_SHORT).show()
            }){
            return
        }

        val params = k_2()
        params.a("labelId", propItem?.attributeId)
        val modifiedValues = mEditAdapter.getActiveItems()
        val removedValues = mEditAdapter.getRemovedItems()

        val valueList = ArrayList<PropValuesEditItem>()

        // Flag 1 marks values that stay or were edited and flag 0 marks removed ones, both in the
        // same list.
        modifiedValues.forEach {
            valueList.add(PropValuesEditItem(it?.id, it?.value, 1))
        }

        removedValues.forEach {
            valueList.add(PropValuesEditItem(it?.id, it?.value, 0))
        }

        params.a("valueList", d_2().b(valueList))
        // The answer comes back through onSaveSuccess, or through showErrorToast on failure.
        getPresenter()?.saveValues(params)
    }
    private fun searchProps(key: String = "") {
        val params = mutableMapOf<String, Any?>()
        params["attributeId"] = propItem?.attributeId
        if (key.isNotEmpty()) {
            params["keyWords"] = key
        }
        getPresenter()?.queryProps(params)
    }
    // Text types 1 and 2 are numeric ranges; any other type limits the text length.
    private fun validateValues(onError: (index: Int) -> Unit):Boolean{
        val values = mEditAdapter.getActiveItems()
        values.forEach { item ->
            if (propItem?.option?.textType == 1 || propItem?.option?.textType == 2) {
                // A null value becomes 0.0 and passes when the minimum is 0 or below. Text that
                // does not parse becomes NaN and always fails.
                val value = item?.value?.let { it.toDoubleOrNull() ?: Double.NaN } ?: 0.0
                // Bounds are inclusive; a missing minimum counts as 0 and a missing maximum as
                // 100000. With minLength 1 and maxLength 100, 0.5 fails and 100 passes.
                val min = propItem?.option?.minLength ?: 0
                val max = propItem?.option?.maxLength ?: 100000
                if (value.isNaN() || value < min || value > max) {
                    Toast.makeText(this,"${propItem?.attributeName}仅支持${min}-${max}的" + if (propItem?.option?.textType == 1) "整数" else "数字", Toast.LENGTH_SHORT).show()
                    // indexOf finds the first equal item, so with duplicate values the reported
                    // position can be an earlier one.
                    onError.invoke(values.indexOf(item))
                    return false
                }
            } else {
                // A null value counts as length 0. With no limits set, values of 0 to 10
                // characters pass, so an 11-character value fails.
                val length = item?.value?.length ?: 0
                val min = propItem?.option?.minLength ?: 0
                val max = propItem?.option?.maxLength ?: 10
                if (length < min || length > max) {
                    Toast.makeText(this,"${propItem?.attributeName}仅支持${min}-${max}个字", Toast.LENGTH_SHORT).show()
                    onError.invoke(values.indexOf(item))
                    return false
                }
            }
        }
        return true
    }

    override fun showDetail(detail: PropDetailInfo?) {
        // A null detail, or one without personalValues, leaves the shown list unchanged.
        if (detail == null) {
            return
        }

        detail.personalValues?.let {
            val items = ArrayList<PropValuesItem>()
            items.addAll(it)
            mEditAdapter.setData(items, propItem)
        }

    }

    override fun showErrorToast(msg: String?, errorCode: Int) {
        msg?.let {
            Toast.makeText(this,it, Toast.LENGTH_SHORT).show()
        }
    }

    override fun showMessageToast(msg: String?) {
        msg?.let {
            Toast.makeText(this,it, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onSaveSuccess() {
        Toast.makeText(this,"保存成功", Toast.LENGTH_SHORT).show()
        // RESULT_OK tells the calling screen that the values were saved before this one closes.
        setResult(Activity.RESULT_OK)
        finish()
    }
}
