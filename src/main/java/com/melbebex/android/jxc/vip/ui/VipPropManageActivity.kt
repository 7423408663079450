/*
 * Lets the user edit and remove the values of one member property, which arrives as the "item"
 * parcelable extra. The values are loaded through the presenter, optionally filtered by a keyword,
 * and are shown in a four-column grid whose adapter tracks the edited and removed entries. On
 * save, the edited values are checked against the property's option limits, and edits and removals
 * are sent together as one JSON object. When the presenter reports success, the activity returns
 * RESULT_OK and closes.
 */
package com.melbebex.android.jxc.vip.ui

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
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BaseActivity
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.vip.VipPropListItem
import com.melbebex.android.jxc.bean.vip.prop.PropDetailInfo
import com.melbebex.android.jxc.bean.vip.prop.PropValuesEditItem
import com.melbebex.android.jxc.bean.vip.prop.PropValuesItem
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.android.jxc.vip.adapter.VipPropertyEditAdapter
import com.melbebex.jxc.library.view.EditTextField
import com.melbebex.jxc.library.view.KeyboardChangeListener
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.melbebex.android.jxc.vip.contract.VipPropManagePresenter
import com.melbebex.android.jxc.vip.contract.VipPropManageView
import com.melbebex.android.jxc.vip.presenter.VipPropManagePresenterImpl

class VipPropManageActivity : BaseActivity<VipPropManagePresenter>(), VipPropManageView {

    /**
     * Read from the intent in initData. If it is missing, attributeId and labelId are sent as
     * null, and no length or range limit comes from it.
     */
    private var propItem: VipPropListItem? = null

    private lateinit var editAdapter: VipPropertyEditAdapter

    private var needsOptionSelect: Boolean? = null

    override fun showMessage(message: String?, code: Int) {
        message?.apply {
            Toast.makeText(this@VipPropManageActivity, this, Toast.LENGTH_SHORT).show()
        }
    }

    @SuppressLint("SetTextI18n")
    override fun initData(savedInstanceState: Bundle?) {
        // Set before loadPropValues, which reads attributeId from it.
        propItem = intent?.getParcelableExtra("item")
        titleView?.text = "管理${propItem?.attributeName}特征"
        needsOptionSelect = propItem?.option?.optionTypeId == 3 || propItem?.option?.optionTypeId == 4
        initRecycler()
        loadPropValues()
    }

    override fun showError(error: String?) {
        error?.apply {
            Toast.makeText(this@VipPropManageActivity, this, Toast.LENGTH_SHORT).show()
        }
    }

    override fun showPropDetail(data: PropDetailInfo?) {
        // A null result, or one with null personalValues, leaves the grid unchanged.
        data ?: return
        data.personalValues?.also {
            val list = arrayListOf<PropValuesItem?>()
            list.addAll(it)
            // Null entries are dropped, and the property item goes with the values to the adapter.
            editAdapter.updateValues(list.filterNotNull(), propItem)
        }
    }

    override fun onSaveSuccess() {
        Toast.makeText(this@VipPropManageActivity, "保存成功", Toast.LENGTH_SHORT).show()
        // RESULT_OK tells the caller that a save took place before the activity closes.
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onRetry2() {
        // 不需要处理
    }

    override fun getLoadSirView(): View? {
        return null
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_vip_prop_manage
    }

    override fun createPresenter(): VipPropManagePresenterImpl {
        return VipPropManagePresenterImpl(this)
    }

    /**
     * An empty keyword leaves out "keyWords" entirely, so the query asks for every value of the
     * attribute; clearing the search field relies on this.
     */
    private fun loadPropValues(keyWd: String = "") {
        mutableMapOf<String, Any?>().apply {
            put("attributeId", propItem?.attributeId)
            if (keyWd.isNotEmpty()) put("keyWords", keyWd)
        }.also {
            presenter?.queryPropValues(it)
        }

    }

    /**
     * 初始化Recycler
     */
    private fun initRecycler() {
        findViewById<RecyclerView>(R.id.recycler).apply {
            layoutManager = GridLayoutManager(this@VipPropManageActivity, 4)
            // The adapter is created here and attached in the next block, before the save button's
            // click handler can read from it.
            editAdapter = VipPropertyEditAdapter(this@VipPropManageActivity)
        }.also { recyclerView ->
            // 保存按钮
            findViewById<AppCompatButton>(R.id.define_save_btn).apply {
                recyclerView.adapter = editAdapter
                clickWithTrigger {
                    saveEditProperty()
                }
            }.also { saveBtn ->
                // 保存按钮键盘遮挡处理
                KeyboardChangeListener(this).setKeyBoardListener { isShow, _ ->
                    /**
                     * 是否显示
                     */
                    if (isShow) {
                        // INVISIBLE hides the button while the keyboard is up but keeps its space
                        // in the layout.
                        saveBtn.visibility = View.INVISIBLE
                    } else {
                        // When the keyboard closes, the button is shown again after a 100 ms delay
                        // rather than at once.
                        saveBtn.postDelayed({
                            saveBtn.visibility = View.VISIBLE
                        }, 100)
                    }
                }
            }
            // Search View
            findViewById<EditTextField>(R.id.edit_text_field).apply {
                setButtonPadding(5f)
                setOnEditorActionListener { _, actionId, _ ->
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        val searchText = findViewById<EditTextField>(R.id.edit_text_field).text.toString().trim()
                        // A blank search shows a prompt and returns true, so the action is
                        // consumed and no query is sent.
                        if (searchText.isEmpty()) {
                            Toast.makeText(this@VipPropManageActivity, "请输入搜索内容", Toast.LENGTH_SHORT).show()
                            return@setOnEditorActionListener true
                        }
                        loadPropValues(searchText)
                        // 隐藏软键盘
                        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        // After the search request, the keyboard is hidden through the field's
                        // window token.
                        if (imm.isActive) {
                            imm.hideSoftInputFromWindow(
                                findViewById<EditTextField>(R.id.edit_text_field).applicationWindowToken,
                                0
                            )
                        }
                        return@setOnEditorActionListener true
                    }
                    // Other editor actions return false and keep their default handling.
                    return@setOnEditorActionListener false
                }
                addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        // Only emptying the field reloads here; typed text queries only on the IME
                        // search action.
                        if (s.toString().isEmpty()) {
                            loadPropValues()
                        }
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                    }
                })
            }
        }
    }

    /**
     * 保存编辑后的属性数据
     */
    private fun saveEditProperty() {
        // Turns the zero-based index into a one-based message, so index 2 shows "第3个". This toast
        // follows the range toast that validateValues has already shown.
        val onFailValidation = { index: Int ->
            Toast.makeText(this@VipPropManageActivity, "第${index + 1}个属性值错误。", Toast.LENGTH_SHORT).show()
            Unit
        }
        // 检查内容合法性
        val validateSuccess = validateValues(onFailValidation)
        if (!validateSuccess) return

        // Edited values get flag 1 and removed values flag 0 in one list, so a single save carries
        // both.
        JsonObject().apply {
            addProperty("labelId", propItem?.attributeId)
            val editInfoList = arrayListOf<PropValuesEditItem>()
            val editList = editAdapter.getEditedValues()
            val removeList = editAdapter.getRemovedValues()
            editList.forEach { item ->
                editInfoList.add(PropValuesEditItem(item?.id, item?.value, 1))
            }
            removeList.forEach { item ->
                editInfoList.add(PropValuesEditItem(item?.id, item?.value, 0))
            }
            // toJson returns a string, so "valueList" holds JSON text as a string property rather
            // than a nested array.
            addProperty("valueList", Gson().toJson(editInfoList))
        }.also {
            presenter?.saveProperty(it)
        }
    }

    /**
     * [func] 传入一个失败回调，当失败时第一个值错误的条目位置为参数被回调
     */
    private fun validateValues(func: (Int) -> Unit): Boolean {
        // Checks run in list order and stop at the first value that fails.
        val editList = editAdapter.getEditedValues()
        editList.forEach { value ->
            val optionTypeId = propItem?.option?.textType
            // A missing minimum becomes 0, and a missing maximum 100000 for numbers or 10
            // characters for text, as the input allows.
            val minValue = propItem?.option?.minLength ?: 0
            val maxValue = propItem?.option?.maxLength ?: if (optionTypeId == 1 || optionTypeId == 2) 100000 else 10
            // 数值范围检查
            if (optionTypeId == 1 || optionTypeId == 2) {
                // A null value counts as 0.0, while text that does not parse, such as "12a" or "",
                // becomes NaN and fails. With min 0 and max 100000, "250" passes.
                val doubleValue = value?.value?.let { it.toDoubleOrNull() ?: Double.NaN } ?: 0.0
                if (doubleValue.isNaN() || doubleValue < minValue || doubleValue > maxValue) {
                    val alertStr = "${propItem?.attributeName}仅支持${minValue}-${maxValue}的${if (optionTypeId == 1) "整数" else "数字"}"
                    Toast.makeText(this@VipPropManageActivity, alertStr, Toast.LENGTH_SHORT).show()
                    // indexOf gives the position of the first entry equal to this value.
                    val posIndex = editList.indexOf(value)
                    func.invoke(posIndex)
                    return false
                }
            }
                // 长度范围检查
                else {
                    // A null value counts as length 0. With a minimum of 1 and a maximum of 10,
                    // "abc" (3) passes and "" fails.
                    val textLength = value?.value?.length ?: 0
                    if (textLength < minValue || textLength > maxValue) {
                        val alertStr = "${propItem?.attributeName}仅支持${minValue}-${maxValue}个字"
                        Toast.makeText(this@VipPropManageActivity, alertStr, Toast.LENGTH_SHORT).show()
                        val posIndex = editList.indexOf(value)
                        func.invoke(posIndex)
                        return false
                    }
                }
        }
        return true
    }
}
