package com.melbebex.android.jxc.stock.purchase.ui

import com.melbebex.android.jxc.bean.home.params.PropidsItem
import com.google.gson.reflect.TypeToken

/**
 * Same element type as PropidsItemListTokenA, kept as a separate class.
 */
class PropidsItemListTokenB : TypeToken<List<PropidsItem>>()
