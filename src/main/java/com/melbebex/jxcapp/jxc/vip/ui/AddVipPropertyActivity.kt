/*
 * Lets the user add a custom value for one member attribute, whose settings come from the
 * VipPropListItem passed in the intent. initData reads the item, sets the title and configures the
 * input through initInputType, then wires the save button. On save, the trimmed text is checked
 * against the attribute's numeric range or its character-length range. A valid value is sent to
 * the presenter as attributeId plus value through submitValue. onAddSuccess and showError are the
 * view callbacks that report the outcome; on success the screen returns RESULT_OK and closes.
 */
package com.melbebex.jxcapp.jxc.vip.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.view.View
import android.widget.EditText
import com.melbebex.android.jxc.R
import com.melbebex.jxc.library.base.BaseActivity
import com.melbebex.jxcapp.jxc.bean.vip.VipPropListItem
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import com.melbebex.jxcapp.jxc.vip.contract.AddVipPropertyPresenter
import com.melbebex.jxcapp.jxc.vip.contract.AddVipPropertyView
import com.melbebex.jxcapp.jxc.vip.presenter.AddVipPropertyPresenterImpl
import com.google.gson.JsonObject
import kotlinx.android.synthetic.main.activity_add_vip_property.*
import org.jetbrains.anko.toast

/**
 * 新增会员字段属性
 */
class AddVipPropertyActivity : BaseActivity<AddVipPropertyPresenter>(), AddVipPropertyView {
    /**
     * 字段值相关数据
     */
    var item: VipPropListItem? = null

    override fun initView() {
    }

    override fun createPresenter(): AddVipPropertyPresenterImpl {
        return AddVipPropertyPresenterImpl(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_add_vip_property
    }

    override fun getLoadingView(): View? {
        return null
    }

    @SuppressLint("SetTextI18n")
    override fun initData(savedInstanceState: Bundle?) {
        // The item comes from the "item" extra. A missing minimum falls back to 0, and a missing
        // maximum to 100000 for numbers or 10 characters for text, as the input allows.
        this.item = intent.getParcelableExtra("item")
        // The item must be read before this line and before initInputType, since both read its
        // fields; a missing item shows "null" in the title.
        titleView()?.text = "新增${item?.attributeName}自定义值"
        initInputType()
        define_save_btn.clickWithTrigger {
            val text = name_edit_text.text?.trim().toString()
            if (text.isEmpty()) {
                toast("属性值不能为空")
            } else if(item?.option?.textType == 1 || item?.option?.textType == 2) {
                // 无法解析的数字按超出范围处理
                val value = text.toDoubleOrNull()
                val min = item?.option?.minLength ?: 0
                val max = item?.option?.maxLength ?: 100000
                // A number is accepted only when min <= value <= max, with both ends inclusive;
                // with minLength 1 and maxLength 50, "50" passes and "50.5" is rejected.
                if (value == null || value < min || value > max) {
                    val numberType = if(item?.option?.textType == 1 ) "整数" else "数字"
                    toast("${item?.attributeName}仅支持${item?.option?.minLength ?: 0}-${item?.option?.maxLength ?: 100000}的$numberType")
                } else {
                    submitValue(text)
                }
            } else if (text.length < (item?.option?.minLength ?: 0) || text.length > (item?.option?.maxLength ?: 10)) {
                toast("${item?.attributeName}仅支持${item?.option?.minLength ?: 0}-${item?.option?.maxLength ?: 10}个字")
            } else {
                submitValue(text)
            }
        }
    }

    /**
     * 提交数据
     */
    fun submitValue(value:String) {
        val params = JsonObject()
        params.addProperty("attributeId", item?.attributeId)
        params.addProperty("value", value)
        // The safe call means nothing is sent when presenter() returns null.
        presenter()?.saveProperty(params)
    }

    fun initInputType(){
        // 0文本1整数2数字
        when(item?.option?.textType){
            1 -> {
                //这里需要添加监听，限制小数位数
                name_edit_text.inputType =  InputType.TYPE_CLASS_NUMBER
                addDigitInputWatcher(name_edit_text, item)
            }
            2 -> {
                //这里需要添加监听，限制小数位数
                name_edit_text.inputType = InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_CLASS_NUMBER
                addDigitInputWatcher(name_edit_text, item)
            }
            else ->{
                name_edit_text.inputType =  InputType.TYPE_CLASS_TEXT
                // The length filter stops typing past the maximum, so the save-time length check
                // mostly catches text that is too short.
                name_edit_text.filters = arrayOf(InputFilter.LengthFilter(item?.option?.maxLength ?: 10))
            }
        }
    }

    override fun showError(msg: String?) {
        msg?.let { toast(it) }
    }

    override fun onAddSuccess() {
        toast("添加成功")
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * 限制小数位数
     */
    fun addDigitInputWatcher(name_edit_text:EditText, item:VipPropListItem?){
        // The watcher allows as many integer digits as maxLength has when written out, so the
        // default 100000 allows six digits.
        var maxLength = item?.option?.maxLength ?: 100000

        //通过设置的类型，来判断使用哪个小数位数规则
        val digitLength =  item?.option?.digitLength ?: 2
        // digitLength only matters for textType 2; for textType 1 the watcher accepts digits only.
        name_edit_text.addTextChangedListener(DigitInputWatcher(item, maxLength, digitLength))

    }
}
