/*
 * Marks the Gson target type for a JSON list of PropidsItem, so the generic type survives parsing.
 */
package com.melbebex.jxcapp.jxc.stock.sale.adapter

import com.melbebex.jxcapp.jxc.bean.home.params.PropidsItem
import com.google.gson.reflect.TypeToken

class PropvNameTypeToken: TypeToken<List<PropidsItem>>()
