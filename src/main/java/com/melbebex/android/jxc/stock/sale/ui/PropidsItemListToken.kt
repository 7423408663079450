/*
 * Gson type token that keeps the List<PropidsItem> element type for deserialization.
 */
package com.melbebex.android.jxc.stock.sale.ui

import com.melbebex.android.jxc.bean.home.params.PropidsItem
import com.google.gson.reflect.TypeToken

class PropidsItemListToken : TypeToken<List<PropidsItem>>()
