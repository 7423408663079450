/*
 * Provides the List<NewSkuAttribute> type that joinSkuValues uses when parsing attributes.
 */
package com.melbebex.jxcapp.jxc.cashregister.ui

import com.melbebex.jxcapp.jxc.bean.cash.sales.NewSkuAttribute
import e.g.b.s.a_2

internal class SkuAttributeListToken : a_2<List<NewSkuAttribute>>()
