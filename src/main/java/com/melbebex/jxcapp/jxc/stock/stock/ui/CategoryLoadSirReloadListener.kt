/*
 * Reload listener registered with the category list placeholder in StockSearchActivity; its
 * onReload takes no action.
 */
package com.melbebex.jxcapp.jxc.stock.stock.ui

import android.view.View

import com.kingja.loadsir.callback.Callback

/**
 *  分类加载服务重试监听
 */
object CategoryLoadSirReloadListener : Callback.OnReloadListener {
    override fun onReload(v: View?) {

    }
}
