/*
 * LoadSir page state whose onReloadEvent returns false, so a tap on the shown page falls through
 * to the registered reload listener.
 */
package com.melbebex.jxc.library.emptypage

import android.content.Context
import android.view.View
import com.kingja.loadsir.callback.Callback

/**
 * 描述   ：搜索无数据界面
 */
internal class SearchNoDataCallback : Callback() {

    override fun onCreateView(): Int {
        return 0
    }

    override fun onReloadEvent(context: Context?, view: View?): Boolean {
        return false
    }

}
