/*
 * Shows a bank field that, when tapped, opens BankListActivity with the field's current text under
 * "request_arg_0". It then writes the returned BankInfo's dictLabel back into the field. A request
 * code drawn from IdGenerator ties the returned result to this item.
 */
package com.melbebex.android.jxc.supplier.form

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.melbebex.android.jxc.bean.supplier.BankInfo
import com.melbebex.android.jxc.supplier.form.bank.BankListActivity
import com.melbebex.android.jxc.supplier.form.view.SimpleEditView
import org.jetbrains.anko.startActivityForResult

class FormBankView(context: FragmentActivity, control: FormItemControl) :
    FormItemView(context, control) {

    /**
     * Taken once per instance, so that onActivityResult can tell this item's result from those of
     * other form items.
     */
    private val requestCode = IdGenerator.next()

    /**
     * Set in build; while it is null, a returned result updates nothing.
     */
    private var bankView: SimpleEditView? = null

    override fun build(): View {
        return SimpleEditView(context).apply {
            // bind view with control
            tag = control

            setRequired(control.Validate == "1")
            setKey(control.DisplayName)
            scrollBarStyle = View.SCROLLBARS_INSIDE_INSET
            if (control.Value.isNotEmpty()) {
                setValue(control.Value)
            } else {
                setHint(control.DefaultValueHint)
            }
            setOnValueEvent {
                // The current text is sent along so the list screen receives the present choice.
                this@FormBankView.context.startActivityForResult<BankListActivity>(
                    requestCode,
                    "request_arg_0" to getValue()
                )
            }

            bankView = this
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // Consumes only this item's code with RESULT_OK, and returns true even when data or the
        // extra is missing.
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                val bankInfo = data.getParcelableExtra<BankInfo>("request_arg_0")
                bankInfo?.let {
                    // A null dictLabel clears the shown text to an empty string.
                    bankView?.setValue(it.dictLabel ?: "")
                }
            }
            return true
        }
        // Results for other codes, or ones not OK, go to the base class.
        return super.onActivityResult(requestCode, resultCode, data)

    }
}
