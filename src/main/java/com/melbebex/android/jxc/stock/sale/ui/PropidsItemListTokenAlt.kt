package com.melbebex.android.jxc.stock.sale.ui

import com.melbebex.android.jxc.bean.home.params.PropidsItem
import com.google.gson.reflect.TypeToken

/**
 * Declares the same List<PropidsItem> type as PropidsItemListToken, as a separate class.
 */
class PropidsItemListTokenAlt : TypeToken<List<PropidsItem>>()
