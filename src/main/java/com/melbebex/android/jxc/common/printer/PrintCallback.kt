package com.melbebex.android.jxc.common.printer

/**
 * Callback that ignores the value it receives.
 */
object PrintCallback : (Int) -> Unit {
    /**
     * Discards the value, so any Int, including zero or negative, is accepted.
     */
    override fun invoke(value: Int) {

    }

}
