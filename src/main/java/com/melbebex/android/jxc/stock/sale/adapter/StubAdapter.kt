/*
 * Declares a RecyclerView adapter whose overrides return no rows or views, along with an extension
 * property on it that has the type of a callback taking a StoreUserInfo.
 */
package com.melbebex.android.jxc.stock.sale.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.bean.stock.StoreUserInfo

class StubAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        TODO("Not yet implemented")
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        TODO("Not yet implemented")
    }

    override fun getItemCount(): Int {
        TODO("Not yet implemented")
    }
}

/**
 * The seller list's click listener; reading it always throws NullPointerException.
 */
val StubAdapter.listener: (StoreUserInfo) -> Unit
    get() = throw NullPointerException()
