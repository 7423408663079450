/*
 * Subclass whose generic superclass records List<PropidsItem>, so reflection can still read the
 * element type after erasure.
 */
package com.melbebex.jxcapp.jxc.stock.sale.ui

import com.melbebex.jxcapp.jxc.bean.home.params.PropidsItem
import e.g.b.s.a_2

class PropidsListTypeToken : a_2<List<PropidsItem>>()
