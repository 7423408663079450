package com.melbebex.android.jxc

/**
 * Matches the errorMsg type of invokeMethod and ignores both strings.
 */
internal object PickImageMethodChannelInvokeMethod2 : Function2<String, String, Unit> {
    override fun invoke(p1: String, p2: String) {}
}
