/*
 * Picks a FormItemView subclass from the control's Type and turns the control into a view through
 * buildView. Read-only controls get a fixed, non-editable SimpleEditView unless the subclass
 * implements CustomBuildable, in which case its own build runs. afterBuild runs after either path,
 * and the lifecycle callbacks do nothing by default.
 */
package com.melbebex.android.jxc.supplier.form

import android.content.Intent
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.melbebex.android.jxc.supplier.form.view.SimpleEditView

abstract class FormItemView(protected var context: FragmentActivity, protected var control: FormItemControl) : FormLifecycle {
    private val defaultHint = "未填写"

    companion object {
        fun create(context: FragmentActivity, control: FormItemControl): FormItemView {
            // Unknown types fall back to a plain input, so every Type yields a view.
            return when (control.Type) {
                "文本", "短文本" -> FormInputView(context, control)
                "多值" -> FormMultiView(context, control)
                "地址" -> FormAddressView(context, control)
                "银行" -> FormBankView(context, control)
                "头像" -> FormHeaderImgView(context, control)
                "付款方式" -> FormPayTypeView(context, control)
                else -> FormInputView(context, control)
            }
        }
    }

    abstract fun build(): View

    private fun createDefaultView(): View {
        val editView = SimpleEditView(context).apply {
            setTag(control)
            setKey(control.DisplayName)
            setRequired(false)
            if (control.Value.isNotEmpty()) {
                setValue(control.Value)
            } else if (control.DefaultValueHint.isNotEmpty()) {
                setHint(control.DefaultValueHint)
            } else {
                setHint(defaultHint)
            }
            disableEditing()
        }
        return editView
    }

    fun buildView(): View {
        val view = if (control.isRead() && (this !is CustomBuildable)) createDefaultView() else build()
        afterBuild()
        return view
    }

    open fun afterBuild() {}

    override fun toString() = control.toString()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) = false

    override fun onDestroy() {}
    open fun onRequestPermissionsResult(code: Int, permissions: Array<String>, grantResults: IntArray) {}

    /**
     * Marker only: implementing it makes buildView call build even for read-only controls.
     */
    interface CustomBuildable
}
