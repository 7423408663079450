/*
 * Same as PropidsListTypeToken: another subclass that records List<PropidsItem> in its generic
 * superclass.
 */
package com.melbebex.jxcapp.jxc.stock.sale.ui

import com.melbebex.jxcapp.jxc.bean.home.params.PropidsItem
import e.g.b.s.a_2

class PropidsListTypeToken2 : a_2<List<PropidsItem>>()
