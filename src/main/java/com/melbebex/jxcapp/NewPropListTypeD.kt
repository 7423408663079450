/*
 * Subclasses a_2 with List<NewProp>, recording that type argument in its supertype.
 */
package com.melbebex.jxcapp

import com.melbebex.jxcapp.jxc.bean.print.new_goods.NewProp
import e.g.b.s.a_2

class NewPropListTypeD : a_2<List<NewProp>>()
