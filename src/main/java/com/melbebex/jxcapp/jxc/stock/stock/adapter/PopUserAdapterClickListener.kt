/*
 * Click handler that passes its StoreUserInfo to the given PopUserAdapter's listener and ignores
 * the clicked View.
 */
package com.melbebex.jxcapp.jxc.stock.stock.adapter

import android.view.View

import com.melbebex.jxcapp.jxc.bean.stock.StoreUserInfo

/**
 * 用户条目点击事件
 */
class PopUserAdapterClickListener(
    private val adapter: PopUserAdapter,
    private val info: StoreUserInfo
) : (View) -> Unit {
    override fun invoke(it: View) {
        adapter.listener.invoke(info)
    }
}
