/*
 * Orders label items by their sort value, nulls first; buildPreviewLayout's first sorting pass.
 */
package com.melbebex.jxcapp.jxc.print.ui

import com.melbebex.jxcapp.jxc.bean.print.LabelItem

class SortBySortComparator<T> : Comparator<T> {

    override fun compare(o1: T, o2: T): Int {
        return compareValues((o1 as LabelItem?)?.sort, (o2 as LabelItem?)?.sort)
    }
}
