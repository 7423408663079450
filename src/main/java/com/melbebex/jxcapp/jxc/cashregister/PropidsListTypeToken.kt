/*
 * Gson type token that keeps the generic type List<PropidsItem>, which type erasure would
 * otherwise lose.
 */
package com.melbebex.jxcapp.jxc.cashregister

import com.melbebex.jxcapp.jxc.bean.home.params.PropidsItem
import com.google.gson.reflect.TypeToken

class PropidsListTypeToken : TypeToken<List<PropidsItem>>()
