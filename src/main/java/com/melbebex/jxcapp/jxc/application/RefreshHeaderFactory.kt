/*
 * Builds a new b_2 for each SmartRefreshLayout's default header, passing 300 to its b method.
 */
package com.melbebex.jxcapp.jxc.application

import android.content.Context
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator
import com.scwang.smartrefresh.layout.api.RefreshLayout

object RefreshHeaderFactory : DefaultRefreshHeaderCreator {
    override fun createRefreshHeader(context: Context, layout: RefreshLayout): e.l.a.a.e.b_2 {
        return e.l.a.a.e.b_2(context).b(300)
    }
}
