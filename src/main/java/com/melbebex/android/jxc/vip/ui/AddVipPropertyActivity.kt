/*
 * Lets the user enter a custom value for one member attribute passed in the launching intent,
 * checks it against that attribute's option limits and sends it to the presenter. initData reads
 * the item, sets the title, configures the edit field through applyInputType and then wires the
 * save button. The presenter reports back through addSuccess or showError. Numeric attributes get
 * a PropertyTextWatcher that trims keystrokes failing a digit pattern, while text attributes get a
 * length filter. All lookups of the edit field and button go through one shared view cache.
 */
package com.melbebex.android.jxc.vip.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.vip.VipPropListItem
import com.melbebex.android.jxc.common.clickWithTrigger
import com.google.gson.JsonObject
import com.melbebex.android.jxc.vip.contract.AddVipPropertyPresenter
import com.melbebex.android.jxc.vip.contract.AddVipPropertyView
import res.ViewIds
import com.melbebex.android.jxc.vip.presenter.AddVipPropertyPresenterImpl
import base.BaseActivity
import com.melbebex.android.jxc.common.dropRefusedInput
import java.util.regex.Pattern

class AddVipPropertyActivity : BaseActivity<AddVipPropertyPresenter>(), AddVipPropertyView {

    /**
     * 当前属性数据
     */
    private var propItem: VipPropListItem? = null

    override fun getLoadSirView(): View? = null

    val viewCache = mutableMapOf<Int, View>()

    /**
     * Returns the cached view on a hit; on a miss it looks the id up and stores only a non-null
     * result, so an id that is not found is searched again on every call.
     */
    fun findCachedView(viewId: Int): View? {
        if (viewCache[viewId] != null) {
            return viewCache[viewId]
        }
        val view = findViewById<View>(viewId)
        view?.let { viewCache[viewId] = it }
        return view
    }

    override fun onRetry2() {
    }

    override fun showError(msg: String?) {
        msg?.let {
            Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * 添加成功
     */
    override fun addSuccess() {
        Toast.makeText(this, "添加成功", Toast.LENGTH_SHORT).show()
        // RESULT_OK tells the launching screen that a value was added before finish closes this
        // one.
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun createPresenter(): AddVipPropertyPresenterImpl = AddVipPropertyPresenterImpl(this)

    override fun getLayoutId(): Int {
        return R.layout.activity_add_vip_property
    }

    @SuppressLint("SetTextI18n")
    override fun initData(bundle: Bundle?) {
        // If the extra is absent, propItem stays null; every later read uses safe calls and falls
        // back to defaults, and the title then shows the text "null".
        propItem = intent.getParcelableExtra("item")
        
        titleView?.text = "新增${propItem?.attributeName}自定义值"
        applyInputType()
        
        (findCachedView(ViewIds.defineSaveBtn) as AppCompatButton).clickWithTrigger {
            val fieldValue: String = (findCachedView(ViewIds.nameEditText) as AppCompatEditText).text?.trim().toString()
            when {
                fieldValue.isEmpty() -> {
                    Toast.makeText(this@AddVipPropertyActivity, "属性值不能为空", Toast.LENGTH_SHORT).show()
                }
                // textType：1 为整数，2 为小数，其余按文本处理
                (propItem?.option?.textType == 1 || propItem?.option?.textType == 2) && (fieldValue.toDoubleOrNull() == null || (fieldValue.toDouble() > (propItem?.option?.maxLength ?: 100000)) || (fieldValue.toDouble() < (propItem?.option?.minLength ?: 0))) -> {
                    // Numeric types are rejected when the text does not parse or lies outside
                    // minLength..maxLength, read here as values with defaults 0..100000; with no
                    // option set, "250000" is refused.
                    Toast.makeText(
                        this@AddVipPropertyActivity, "${propItem?.attributeName}仅支持${propItem?.option?.minLength ?: 0}-${propItem?.option?.maxLength ?: 100000}的" + (if (propItem?.option?.textType == 1) "整数" else "数字"), Toast.LENGTH_SHORT).show()
                }
                // Text types reuse minLength and maxLength as character counts with defaults
                // 0..10, so an 11-character value is refused when no option is set.
                propItem?.option?.textType != 1 && propItem?.option?.textType != 2 && ((propItem?.option?.minLength ?: 0) > fieldValue.length || fieldValue.length > (propItem?.option?.maxLength ?: 10)) -> {
                    Toast.makeText(this@AddVipPropertyActivity, "${propItem?.attributeName}仅支持${propItem?.option?.minLength ?: 0}-${propItem?.option?.maxLength ?: 10}个字", Toast.LENGTH_SHORT).show()
                }
                else -> submitValue(fieldValue)
            }
        }
    }

    /**
     * 提交当前输入的属性值，调用presenter请求数据
     * @param fieldValue 属性值
     */
    private fun submitValue(fieldValue: String) {
        // The request carries only the attribute id and the trimmed value.
        val params = JsonObject().apply {
            addProperty("attributeId", propItem?.attributeId)
            addProperty("value", fieldValue)
        }
        presenter?.addVipProperty(params)
    }

    /**
     * 根据属性类型设置输入类型和输入限制
     */
    fun applyInputType() {
        // A null item or option falls through to the plain-text branch.
        when (propItem?.option?.textType) {
            1 -> {
                (findCachedView(ViewIds.nameEditText) as AppCompatEditText).apply {
                    inputType = InputType.TYPE_CLASS_NUMBER
                    attachWatcher(this, propItem)
                }
            }
            2 -> {
                (findCachedView(ViewIds.nameEditText) as AppCompatEditText).apply {
                    inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
                    attachWatcher(this, propItem)
                }
            }
            else -> {
                (findCachedView(ViewIds.nameEditText) as AppCompatEditText).apply {
                    inputType = InputType.TYPE_CLASS_TEXT
                    val maxLength = propItem?.option?.maxLength ?: 10
                    // Assigning filters replaces any earlier filters, so input is capped at
                    // maxLength characters as it is typed.
                    filters = arrayOf(InputFilter.LengthFilter(maxLength))
                }
            }
        }
    }

    fun attachWatcher(editView: EditText, propItem: VipPropListItem?) {
        // Defaults match the save check: a numeric ceiling of 100000 and two decimal places.
        val maxLength = propItem?.option?.maxLength ?: 100000
        val digitLength = propItem?.option?.digitLength ?: 2
        editView.addTextChangedListener(PropertyTextWatcher(propItem, maxLength, digitLength))
    }

    class PropertyTextWatcher(private val propItem: VipPropListItem?, private val maxLength: Int, private val digitLength: Int) : TextWatcher {
        /**
         * The start and count of the latest edit, recorded in onTextChanged and read in
         * afterTextChanged to find the inserted characters.
         */
        private var editStart = 0
        private var editCount = 0

        override fun afterTextChanged(s: Editable?) {
            if (s == null || s.isEmpty()) {
                return
            }
            val regex: Pattern = if (propItem?.option?.textType == 2) { // 如果输入值需要支持小数
                // The allowed integer digits equal the digit count of maxLength: 100000 gives 6,
                // so with digitLength 2 "123456.78" matches and "123.456" does not.
                Pattern.compile("^[0-9]{0,${(maxLength.toString()).length}}+([.][0-9]{0,$digitLength})?$") // 整数位数不超过最大值的位数，小数位数不超过digitLength
            } else { // 如果不需要支持小数
                // Only the digit count is limited here: with maxLength 500, "999" still passes and
                // is refused only at save time.
                Pattern.compile("^[0-9]{0,${(maxLength.toString()).length}}?$") // 仅数字，位数不超过最大值的位数
            }
            if (!regex.matcher(s.toString()).matches() && s.isNotEmpty()) {
                // The characters just inserted are dropped, or the last one when nothing was
                // inserted. Deleting inside afterTextChanged fires the watcher again, so trimming
                // goes on until the text matches or becomes empty.
                s.dropRefusedInput(editStart, editCount)
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // onTextChanged runs before afterTextChanged for the same edit, so these values always
            // describe the change being checked.
            editStart = start
            editCount = count
        }
    }
}
