/*
 * Builds a form field whose tap opens BankListActivity for a result, passing it the field's
 * current text. When that screen returns RESULT_OK, the returned BankInfo's dictLabel, or an empty
 * string if it is null, becomes the field's value. createView stores the view in valueView so that
 * onActivityResult can reach it.
 */
package com.melbebex.jxcapp.jxc.supplier.form

import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import android.view.View
import androidx.fragment.app.FragmentActivity
import app.common.ui.form.item.control.FormItemControlFactory
import app.common.ui.form.item.control.FormItemInfo
import app.common.ui.form.item.control.RequestCodes
import com.melbebex.jxcapp.jxc.bean.supplier.BankInfo
import com.melbebex.jxcapp.jxc.supplier.form.bank.BankListActivity
import com.melbebex.jxcapp.jxc.supplier.form.view.SimpleEditView
import org.jetbrains.anko.startActivityForResult

class FormBankView(context: FragmentActivity, control: FormItemInfo) : FormItemControlFactory(context, control) {


    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?): Boolean {
        // Matching on this instance's own code lets several form fields share the activity's
        // result dispatch. A match returns true even when the intent is null.
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            intent?.let {
                val bankInfo = it.getParcelableExtra<Parcelable>("request_arg_0") as BankInfo
                valueView?.value = bankInfo.dictLabel ?: ""
            }
            return true
        }
        return super.onActivityResult(requestCode, resultCode, intent)
    }

    /**
     * Each call to next() gives this field its own code, so results meant for other fields fall
     * through to super.
     */
    private val requestCode = RequestCodes.next()
    private var valueView: SimpleEditView? = null

    override fun createView() = SimpleEditView(context).also {
        it.tag = control
        it.required = control.required == "1"
        it.key = control.key
        it.scrollBarStyle = View.SCROLLBARS_INSIDE_INSET
        if (control.value.isNotEmpty()) {
            it.value = control.value
        } else {
            it.hint = control.hint
        }
        it.onValueEvent = { _ ->
            context.startActivityForResult<BankListActivity>(requestCode, "request_arg_0" to it.value)
        }
        // Stays null until createView runs, and a result that arrives before then is dropped by
        // the safe call.
        valueView=it
    }

}
