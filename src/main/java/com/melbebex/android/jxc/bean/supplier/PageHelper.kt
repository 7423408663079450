/*
 * Holds one page of records together with its paging numbers.
 */
package com.melbebex.android.jxc.bean.supplier

class PageHelper<U>(val current: Int, val pages: Int, val records: List<U>, val size: Int, val total: Int)
