/*
 * Builds a single-choice field whose options come from the comma-separated DefaultValues. Tapping
 * it hides the keyboard and opens a dialog that lists the options. Picking an entry sets the
 * field's value and closes the dialog.
 */
package com.melbebex.android.jxc.supplier.form

import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.supplier.form.adapter.SimpleStrAdapter
import com.melbebex.android.jxc.supplier.form.view.SimpleEditView
import java.util.Locale

class FormMultiView(context: FragmentActivity, control: FormItemControl) :
    FormItemView(context, control) {

    override fun build(): View {
        val list = arrayListOf<String>()
        // For example, "A,B,C" gives [A, B, C] and "A" gives [A]; an empty string gives one empty
        // entry. Lowercasing serves only the comma test, and the kept options are unchanged.
        if (control.DefaultValues.lowercase(Locale.getDefault()).contains(",")) list.addAll(control.DefaultValues.split(",")) else list.add(control.DefaultValues)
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

                val manager = androidx.core.content.ContextCompat.getSystemService(this@FormMultiView.context, InputMethodManager::class.java) as InputMethodManager
                if (manager.isActive) { //输入法打开时关闭
                    manager.hideSoftInputFromWindow(it.applicationWindowToken, 0)
                }
                // The list is built once per build, and every dialog opened from this field reuses
                // it.
                showListDialog(this, control.DisplayName, list)
            }
        }
    }

    /**
     * 展示弹框
     */
    fun showListDialog(view:SimpleEditView,title:String,list:MutableList<String>){
        val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_purchase_settlement_account, null)
        dialogView.findViewById<TextView>(R.id.title).text = title
        dialogView.findViewById<RecyclerView>(R.id.supplierList).layoutManager = LinearLayoutManager(context)
        val dialog = AlertDialog.Builder(context)
            .setView(dialogView)
            .create()
        // The dialog is shown before the list gets its adapter; the adapter is attached just
        // after.
        dialog.show()
        // The adapter gets the options, the field's current value and a callback with the tapped
        // position. The callback writes that option into the field and dismisses the dialog.
        val adapter = SimpleStrAdapter(context, list, view.getValue()) {
            view.setValue(list[it])
            dialog.dismiss()
        }
        dialogView.findViewById<RecyclerView>(R.id.supplierList).adapter = adapter
    }
}
