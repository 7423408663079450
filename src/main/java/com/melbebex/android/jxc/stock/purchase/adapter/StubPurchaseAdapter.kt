/*
 * An adapter that always reports zero items, so RecyclerView has no rows to create or bind.
 */
package com.melbebex.android.jxc.stock.purchase.adapter

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.bean.purchase.PayInfo

class StubPurchaseAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount() = 0

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {

    }

    override fun onCreateViewHolder(view: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(View(view.context)) {}

}

/**
 * Every read of this property throws NullPointerException.
 */
val StubPurchaseAdapter.purchaseNumListener: (PayInfo) -> Unit
    get() = throw NullPointerException()
