/*
 * Orders LabelItems by sort. compareValues places a null sort, or a null item, before any number.
 */
package com.melbebex.jxcapp.jxc.print.adapter

import com.melbebex.jxcapp.jxc.bean.print.LabelItem

/**
 * 按照sort排序
 */
class SortComparator : Comparator<LabelItem> {
    override fun compare(o1: LabelItem?, o2: LabelItem?): Int {
        return  compareValues(o1?.sort, o2?.sort)
    }
}
