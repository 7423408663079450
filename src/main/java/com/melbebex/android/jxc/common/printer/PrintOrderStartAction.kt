/*
 * Clears the cancelled flag, then starts printing from position with fixed arguments.
 */
package com.melbebex.android.jxc.common.printer

internal val PrintOrderStartAction = { position: Int ->
    setPrintCancelled(false)
    startPrinting(position, 2, 58, 0, 0, true)
}
