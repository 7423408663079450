/*
 * Subclasses a_2 with List<String>, recording that type argument in its supertype.
 */
package com.melbebex.jxcapp

import e.g.b.s.a_2

class StringListType : a_2<List<String>>()
