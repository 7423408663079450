package com.melbebex.android.jxc

import com.melbebex.android.jxc.bean.print.new_goods.NewProp
import com.google.gson.reflect.TypeToken

/**
 * Subclassing keeps the full type List<NewProp?>? as a superclass type argument, which survives
 * generic erasure.
 */
class NewPropListTokenC : TypeToken<List<NewProp?>?>()
