/*
 * Orders label items by printLocation, ascending. A null item or null location sorts first through
 * compareValues, and a non-LabelItem argument fails the cast.
 */
package com.melbebex.android.jxc.print.ui

import com.melbebex.android.jxc.bean.print.LabelItem
import java.util.Comparator

class PrintLocationComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        val x1: Int? = (o1 as LabelItem?)?.printLocation
        val x2: Int? = (o2 as LabelItem?)?.printLocation
        return compareValues(x1, x2)
    }
}
