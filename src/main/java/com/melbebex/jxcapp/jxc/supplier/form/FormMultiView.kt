/*
 * Builds a single-choice form field from the comma-separated options string. Tapping it hides the
 * keyboard and opens a dialog that lists the options. Picking a row writes that option into the
 * field and closes the dialog. The option list is built once, when the view is created.
 */
package com.melbebex.jxcapp.jxc.supplier.form

import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.ui.form.item.control.FormItemControlFactory
import app.common.ui.form.item.control.FormItemInfo
import com.melbebex.android.jxc.R
import com.melbebex.jxcapp.jxc.supplier.form.adapter.SimpleStrAdapter
import com.melbebex.jxcapp.jxc.supplier.form.view.SimpleEditView
import java.util.Locale

class FormMultiView(context: FragmentActivity, control: FormItemInfo) :
    FormItemControlFactory(context, control) {

    override fun createView(): View {
        val list = arrayListOf<String>()
        // The split does not trim, so "a, b" yields "a" and " b". Options without a comma become a
        // single entry, and an empty options string gives one empty entry.
        if (control.options.toLowerCase(Locale.getDefault()).contains(",")) {
            list.addAll(control.options.split(","))
        } else {
            list.add(control.options)
        }
        return SimpleEditView(context).also {
            it.tag = control
            it.required = control.required == "1"
            it.key = control.key
            it.scrollBarStyle = View.SCROLLBARS_INSIDE_INSET
            if (control.value.isNotEmpty()) {
                it.value = control.value
            } else {
                it.hint = control.hint
            }
            it.onValueEvent = { v ->
                val inputMethodManager =
                    ContextCompat.a(context, InputMethodManager::class.java) as InputMethodManager
                if (inputMethodManager.isActive) {
                    inputMethodManager.hideSoftInputFromWindow(v.applicationWindowToken, 0)
                }
                showListDialog(it, control.key, list)
            }
        }

    }

    /**
     * 选择列表弹窗
     */
    private fun showListDialog(editView: SimpleEditView, key: String, list: List<String>) {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_purchase_settlement_account, null)
        // The dialog's title shows the control's key and not its hint.
        view.findViewById<TextView>(R.id.title).text = key
        view.findViewById<RecyclerView>(R.id.account_recycler).layoutManager = LinearLayoutManager(context)
        val dialog = AlertDialog.Builder(context).apply {
            setView(view)
        }.create().apply {
            // The dialog is shown before the adapter is attached, and the row callback captures
            // this dialog so that it can dismiss it.
            show()
        }
        val adapter = SimpleStrAdapter(
            context,
            list,
            editView.value
        ) { position ->
            editView.value = list[position]
            // Dismissing right after the value is set ends the choice at the first tap, so only
            // one option can be chosen per opening.
            dialog.dismiss()
        }
        view.findViewById<RecyclerView>(R.id.account_recycler).adapter = adapter
    }

}
