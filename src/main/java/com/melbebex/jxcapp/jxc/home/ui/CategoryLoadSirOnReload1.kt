/*
 * Handles LoadSir reload taps for the category view, but performs no action.
 */
package com.melbebex.jxcapp.jxc.home.ui

import android.view.View
import com.kingja.loadsir.callback.Callback

/**
 * 分类加载
 */
object CategoryLoadSirOnReload1 : Callback.OnReloadListener {
    override fun onReload(v: View) {
    }
}
