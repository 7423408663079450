/*
 * Copies what the user types into a SKU row's barcode field back into that row's Skus object,
 * trimmed. Like its article-number counterpart, SettingBarCodeAdapter creates and replaces one on
 * every bind.
 */
package com.melbebex.jxcapp.jxc.home.adapter

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.melbebex.jxcapp.jxc.bean.home.params.Skus
import kotlinx.android.synthetic.main.item_setting_sku_bar_code_list.view.*

class BarcodeWatcher(private val view: View, adapter: SettingBarCodeAdapter, private val position: Int, private val skus: Skus?, holder: SettingBarCodeAdapter.SkuViewHolder) : TextWatcher {
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun afterTextChanged(s: Editable?) {
        // The focus check skips setText calls made during binding while the field is unfocused.
        // The tag check skips views that now show a different position.
        if (view.sku_bar_code.hasFocus()) {
            if (view.sku_bar_code.tag == position) {
                skus?.barcode = s.toString().trim()
            }
        }
    }
}
