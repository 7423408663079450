/*
 * Gson TypeToken subclass that keeps the full List<PropidsItem> type available at runtime for
 * deserialization.
 */
package com.melbebex.android.jxc.stock.purchase.ui

import com.melbebex.android.jxc.bean.home.params.PropidsItem
import com.google.gson.reflect.TypeToken

class PropidsItemListToken : TypeToken<List<PropidsItem>>()
