/*
 * Two listeners forward events from the supplier search box of FilterSelectSupplierActivity to its
 * searchSuppliers method, holding nothing but the activity.
 */
package com.melbebex.android.jxc.stock.common

import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView

/** Clearing the search box lists all suppliers again. */
class SearchTextWatcher(private val activity: FilterSelectSupplierActivity) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
        // Only an empty box triggers a load, so typing runs no search until the search key is
        // pressed.
        if (s.isNullOrEmpty()) activity.searchSuppliers()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
}

/** The keyboard's search key searches by the text typed. */
class SearchActionListener(private val activity: FilterSelectSupplierActivity) : TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Returning false leaves every other editor action to the default handling.
        if (actionId != EditorInfo.IME_ACTION_SEARCH) return false
        // A null view or text searches by the empty string.
        activity.searchSuppliers(v?.text?.toString()?.trim() ?: "")
        return true
    }
}
