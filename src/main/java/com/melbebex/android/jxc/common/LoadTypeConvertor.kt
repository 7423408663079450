/*
 * Translates an Int state code into the LoadSir callback class shown by the service that
 * fragmentLoadSir registers with this convertor.
 */
package com.melbebex.android.jxc.common

import com.melbebex.jxc.library.emptypage.LoadErrorCallback
import com.melbebex.jxc.library.emptypage.LoadWebErrorCallback
import com.melbebex.jxc.library.emptypage.NoDataCallback
import com.melbebex.jxc.library.emptypage.NoNetCallback
import com.melbebex.jxc.library.emptypage.NoSearchDataCallback
import com.melbebex.jxc.library.emptypage.NormalCallback
import com.kingja.loadsir.callback.Callback
import com.kingja.loadsir.core.Convertor

object LoadTypeConvertor : Convertor<Int> {
    override fun map(t: Int?): Class<out Callback> {
        // Codes 0 and 2 both show NoDataCallback; 4, null and every unlisted code fall through to
        // NoNetCallback.
        return when (t) {
            0 -> NoDataCallback::class.java
            1 -> NoSearchDataCallback::class.java
            2 -> NoDataCallback::class.java
            3 -> LoadErrorCallback::class.java
            6 -> LoadWebErrorCallback::class.java
            5 -> NormalCallback::class.java
            else -> NoNetCallback::class.java
        }
    }
}
