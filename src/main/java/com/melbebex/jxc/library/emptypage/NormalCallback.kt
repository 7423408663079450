/*
 * LoadSir page state showing LayoutIds.NORMAL; onReloadEvent returns true, so a tap is consumed
 * here and never reaches the reload listener.
 */
package com.melbebex.jxc.library.emptypage

import android.content.Context
import android.view.View
import com.kingja.loadsir.callback.Callback
import res.LayoutIds

/**
 * 描述   ：正常界面
 */
internal class NormalCallback : Callback() {

    override fun onCreateView(): Int {
        return LayoutIds.NORMAL
    }

    override fun onReloadEvent(context: Context?, view: View?): Boolean {
        return true
    }

}
