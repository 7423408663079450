/*
 * Orders label items by printLocation, nulls first; buildPreviewLayout applies it after the sort
 * pass.
 */
package com.melbebex.jxcapp.jxc.print.ui

import com.melbebex.jxcapp.jxc.bean.print.LabelItem

class SortByLocationComparator<T> : Comparator<T> {

    override fun compare(o1: T, o2: T): Int {
        return compareValues((o1 as LabelItem?)?.printLocation, (o2 as LabelItem?)?.printLocation)
    }
}
