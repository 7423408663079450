/*
 * Carries the generic type of a nullable list of PurchaseProductModelItem for Gson.
 */
package com.melbebex.android.jxc

import com.melbebex.android.jxc.bean.order.PurchaseProductModelItem
import com.google.gson.reflect.TypeToken

class PurchaseProductListToken : TypeToken<List<PurchaseProductModelItem?>?>()
