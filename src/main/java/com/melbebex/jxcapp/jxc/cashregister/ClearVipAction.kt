/*
 * Click action that passes null to the fragment's `access$setVipItem`, puts a fixed label into
 * vip_name_text and hides clean_vip_ib. Both views are looked up in thisApply on each click.
 */
package com.melbebex.jxcapp.jxc.cashregister

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import app.res.ids.ViewIds

class ClearVipAction(private val thisApply: View, private val fragment: CashRegisterFragment) :
    (View) -> Unit {

    override fun invoke(it: View) {
        fragment.`access$setVipItem`(null)
        thisApply.findViewById<TextView>(ViewIds.vip_name_text).text = "散客"
        thisApply.findViewById<AppCompatImageButton>(ViewIds.clean_vip_ib).visibility = View.GONE
    }

}
