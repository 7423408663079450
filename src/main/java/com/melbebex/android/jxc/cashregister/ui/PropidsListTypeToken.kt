package com.melbebex.android.jxc.cashregister.ui

import com.melbebex.android.jxc.bean.home.params.PropidsItem
import com.google.gson.reflect.TypeToken as a_2

/**
 * Fixes List<PropidsItem> as the type argument of a_2.
 */
class PropidsListTypeToken : a_2<List<PropidsItem>>()
