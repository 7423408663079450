/*
 * Gson type token for SKU property-value JSON, allowing null list elements.
 */
package com.melbebex.android.jxc.cashregister.adapter

import com.melbebex.android.jxc.bean.home.params.PropidsItem
import com.google.gson.reflect.TypeToken

class PropvNameListType: TypeToken<List<PropidsItem?>>()
