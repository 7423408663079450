package com.melbebex.android.jxc.stock.purchase.ui

import android.content.DialogInterface
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.flyco.tablayout.listener.OnTabSelectListener
import com.melbebex.android.jxc.bean.supplier.Supplier
import kotlinx.android.synthetic.main.dialog_add_supplier.view.*

/** The tabs of SelectSupplierActivity: each tab loads its own list. */
class TabSelectListener(private val activity: SelectSupplierActivity) : OnTabSelectListener {
    override fun onTabSelect(position: Int) = activity.fetchSuppliers(position)

    override fun onTabReselect(position: Int) {}
}

/** The keyboard's search key searches the tab that is showing. */
class SearchEditorActionListener(private val activity: SelectSupplierActivity) : TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId != EditorInfo.IME_ACTION_SEARCH) return false
        activity.onSearchClicked()
        return true
    }
}

/** Clearing the search box lists the whole tab again. */
class SearchTextWatcher(private val activity: SelectSupplierActivity) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
        if (s.isNullOrEmpty()) activity.reloadCurrentTab()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
}

/** 确定 of the supplier dialog: type 0 adds a supplier by the name typed, type 1 renames info. */
class SupplierDialogConfirmListener(
    private val activity: SelectSupplierActivity,
    private val view: View,
    private val type: Int,
    private val info: Supplier?
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // The server answers an empty name with its message, shown as a toast.
        activity.saveSupplier(if (type == 0) null else info?.id, view.supplier_edit.text.toString().trim(), null)
    }
}

object SupplierDialogCancelListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) = dialog.dismiss()
}
