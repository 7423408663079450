/*
 * Abstract RecyclerView adapter over generic view holders, with a static companion factory that
 * takes such an adapter and throws.
 */
package com.melbebex.android.jxc.stock.stock.adapter

import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.bean.stock.StoreUserInfo

abstract class PlaceholderAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {

        @JvmStatic
        fun createStub(adapter: PlaceholderAdapter): (StoreUserInfo) -> Unit {

            throw NullPointerException()

        }
    }

}
