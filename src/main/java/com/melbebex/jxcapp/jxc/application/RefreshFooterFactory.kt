/*
 * Builds a new b_2 for each SmartRefreshLayout's default footer, passing 300 to its b method.
 */
package com.melbebex.jxcapp.jxc.application

import android.content.Context
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator
import com.scwang.smartrefresh.layout.api.RefreshLayout
import e.l.a.a.d.b_2

object RefreshFooterFactory : DefaultRefreshFooterCreator {

    override fun createRefreshFooter(context: Context, layout: RefreshLayout): b_2 {
        return b_2(context).b(300)
    }
}
