/*
 * LoadSir page state showing LayoutIds.NO_NET; onReloadEvent returns true, so a tap is consumed
 * here and never reaches the reload listener.
 */
package com.melbebex.jxc.library.emptypage

import android.content.Context
import android.view.View
import com.kingja.loadsir.callback.Callback
import res.LayoutIds

/**
 * 描述   ：网络错误界面
 */
internal class NoNetCallback : Callback() {

    override fun onCreateView(): Int {
        return LayoutIds.NO_NET
    }

    override fun onReloadEvent(context: Context?, view: View?): Boolean {
        return true
    }

}
