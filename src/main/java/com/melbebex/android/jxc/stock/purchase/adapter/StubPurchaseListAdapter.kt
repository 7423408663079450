/*
 * A RecyclerView adapter with zero items; its holders would wrap a bare View and binding does
 * nothing.
 */
package com.melbebex.android.jxc.stock.purchase.adapter

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.bean.purchase.SupplierInfo

class StubPurchaseListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount() = 0

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(View(parent.context)) {}

}

/**
 * Reading this listener always throws NullPointerException, so no callback is ever returned.
 */
val StubPurchaseListAdapter.purchaseNumListener: (SupplierInfo) -> Unit
    get() = throw NullPointerException()
