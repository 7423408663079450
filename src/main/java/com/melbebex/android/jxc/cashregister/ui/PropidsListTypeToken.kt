package com.melbebex.android.jxc.cashregister.ui

import com.melbebex.android.jxc.bean.home.params.PropidsItem
import com.google.gson.reflect.TypeToken

/**
 * Fixes List<PropidsItem> as the type argument of TypeToken.
 */
class PropidsListTypeToken : TypeToken<List<PropidsItem>>()
