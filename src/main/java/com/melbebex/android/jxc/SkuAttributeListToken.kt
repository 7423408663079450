package com.melbebex.android.jxc

import com.melbebex.android.jxc.bean.cash.sales.NewSkuAttribute
import com.google.gson.reflect.TypeToken as TypeTokenBase

/**
 * Subclassing keeps the full type List<NewSkuAttribute?>? as a superclass type argument, which
 * survives generic erasure.
 */
class SkuAttributeListToken : TypeTokenBase<List<NewSkuAttribute?>?>()
