package com.melbebex.android.jxc

import com.melbebex.android.jxc.bean.print.new_goods.NewProp
import com.google.gson.reflect.TypeToken

/**
 * Same captured type as NewPropListTokenC; each subclass is a separate class with its own type
 * argument.
 */
class NewPropListTokenE : TypeToken<List<NewProp?>?>()
