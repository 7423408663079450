package com.melbebex.android.jxc

/**
 * Matches the callback type of invokeMethod and ignores the value.
 */
internal object PickImageMethodChannelInvokeMethod1 : Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {}
}
