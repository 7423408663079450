/*
 * Carries the generic type of a nullable list of NewSkuAttribute for Gson.
 */
package com.melbebex.android.jxc

import com.melbebex.android.jxc.bean.cash.sales.NewSkuAttribute
import com.google.gson.reflect.TypeToken

class SkuAttributeListToken : TypeToken<List<NewSkuAttribute?>?>()
