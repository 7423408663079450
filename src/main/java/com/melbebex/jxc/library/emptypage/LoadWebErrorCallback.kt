/*
 * LoadSir page state showing LayoutIds.WEB_ERROR; onReloadEvent returns false, so a tap on it goes
 * on to the registered reload listener.
 */
package com.melbebex.jxc.library.emptypage

import android.content.Context
import android.view.View
import com.kingja.loadsir.callback.Callback
import res.LayoutIds

/**
 * 描述   ：错误界面
 */
internal class LoadWebErrorCallback : Callback() {

    override fun onCreateView(): Int {
        return LayoutIds.WEB_ERROR
    }

    override fun onReloadEvent(context: Context?, view: View?): Boolean {
        return false
    }

}
