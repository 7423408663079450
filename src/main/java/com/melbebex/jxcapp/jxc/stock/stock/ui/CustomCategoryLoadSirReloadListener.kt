/*
 * Reload listener registered with the custom category list placeholder in StockSearchActivity; its
 * onReload takes no action.
 */
package com.melbebex.jxcapp.jxc.stock.stock.ui

import android.view.View

import com.kingja.loadsir.callback.Callback

/**
 *  自定义分类加载服务重试监听
 */
object CustomCategoryLoadSirReloadListener : Callback.OnReloadListener {
    override fun onReload(v: View?) {

    }
}
