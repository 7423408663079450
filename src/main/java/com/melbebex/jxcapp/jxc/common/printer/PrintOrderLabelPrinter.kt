/*
 * Passes each progress value to printLabel together with fixed arguments.
 */
package com.melbebex.jxcapp.jxc.common.printer

class PrintOrderLabelPrinter: PrintProgressChanged {
    override fun invoke(progress: Int) {
        printLabel(progress, 2, 58, 0, 0)
    }
}
