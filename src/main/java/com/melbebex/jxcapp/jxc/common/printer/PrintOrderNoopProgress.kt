/*
 * A progress callback that does nothing; Printer uses it as its default progress listener.
 */
package com.melbebex.jxcapp.jxc.common.printer

object PrintOrderNoopProgress : PrintProgressChanged {
    override fun invoke(value: Int) {

    }
}
