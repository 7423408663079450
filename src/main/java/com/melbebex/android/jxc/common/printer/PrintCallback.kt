package com.melbebex.android.jxc.common.printer

/**
 * Callback that ignores the value it receives.
 */
object PrintCallback : (Int) -> Unit {
    /**
     * Discards p1, so any Int, including zero or negative, is accepted.
     */
    override fun invoke(p1: Int) {

    }

}
