/*
 * Subclasses a_2 with List<NewSkuAttribute>, recording that type argument in its supertype.
 */
package com.melbebex.jxcapp

import com.melbebex.jxcapp.jxc.bean.cash.sales.NewSkuAttribute
import e.g.b.s.a_2

class SkuAttributeListType : a_2<List<NewSkuAttribute>>()
