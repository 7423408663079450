/*
 * Subclasses a_2 with List<PurchaseProductModelItem>, recording that type argument in its
 * supertype.
 */
package com.melbebex.jxcapp

import com.melbebex.jxcapp.jxc.bean.a.PurchaseProductModelItem
import e.g.b.s.a_2

class PurchaseProductListType : a_2<List<PurchaseProductModelItem>>()
