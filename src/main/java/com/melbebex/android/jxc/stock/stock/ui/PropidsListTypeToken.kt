/*
 * Captures the generic List<PropidsItem> type so Gson can deserialize property JSON into it.
 */
package com.melbebex.android.jxc.stock.stock.ui

import com.melbebex.android.jxc.bean.home.params.PropidsItem

import com.google.gson.reflect.TypeToken

class PropidsListTypeToken : TypeToken<List<PropidsItem>>()
