/*
 * Button action that finds rv_sku in the captured view and asks its MultiPropSkuAdapter to
 * decrease all selected quantities; with no adapter it does nothing.
 */
package com.melbebex.android.jxc.cashregister

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.cashregister.adapter.MultiPropSkuAdapter

internal class MultiDecreaseAllListener(private val view: View) : (View) -> Unit {

    override fun invoke(clickedView: View) {
        (view.findViewById<RecyclerView>(R.id.rv_sku).adapter as MultiPropSkuAdapter?)?.decreaseAllSelected()
    }
}
