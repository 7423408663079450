/*
 * Builds an editable SimpleEditView for a text control, marking it required when Validate is "1"
 * and applying the control's input type and length limit.
 */
package com.melbebex.android.jxc.supplier.form

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.melbebex.android.jxc.supplier.form.view.SimpleEditView

/**
 * "文本"、"短文本" 类型的输入项，输入类型与最大长度取自控件配置
 */
class FormInputView(context: FragmentActivity, control: FormItemControl) : FormItemView(context, control) {
    override fun build(): View {
        val editView = SimpleEditView(context).apply {
            setTag(control)
            setRequired(control.Validate == "1")
            setKey(control.DisplayName)
            setSimpleInputType(control.ValidateRule)
            setMaxLength(control.MaxLength)
            // A non-empty Value is shown as content; otherwise only the hint is set.
            if (control.Value.isNotEmpty()) {
                setValue(control.Value)
            } else {
                setHint(control.DefaultValueHint)
            }
        }
        return editView
    }
}
