/*
 * Returns 1, 2, …, 5200 and then starts again at 1; the compare-and-set retry keeps concurrent
 * calls from returning the same step.
 */
package com.melbebex.android.jxc.supplier.form

import java.util.concurrent.atomic.AtomicInteger

object IdGenerator {
    private val counter = AtomicInteger(1)
    fun next(): Int {
        var current: Int
        var next: Int
        do {
            current = counter.get()
            next = current + 1
            if(next > 5200){
                next=1
            }
        } while (!counter.compareAndSet(current, next))
        return current
    }
}
