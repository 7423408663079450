/*
 * Captures the generic type List<PropidsItem> so Gson can deserialize JSON into it.
 */
package com.melbebex.jxcapp.jxc.cashregister.ui

import com.melbebex.jxcapp.jxc.bean.home.params.PropidsItem
import com.google.gson.reflect.TypeToken

class PropidsListTypeToken : TypeToken<List<PropidsItem>>()
