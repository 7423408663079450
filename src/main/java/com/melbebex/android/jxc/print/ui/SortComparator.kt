/*
 * Orders label items by their sort field, ascending. A null item or null sort value comes first,
 * and a non-LabelItem argument fails the cast.
 */
package com.melbebex.android.jxc.print.ui

import com.melbebex.android.jxc.bean.print.LabelItem
import java.util.Comparator

class SortComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        val x1: Int? = (o1 as LabelItem?)?.sort
        val x2: Int? = (o2 as LabelItem?)?.sort
        return compareValues(x1, x2)
    }
}
