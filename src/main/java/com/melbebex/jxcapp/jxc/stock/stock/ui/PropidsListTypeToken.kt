/*
 * Gives Gson the full generic type List<PropidsItem>, so a JSON array parses into that list.
 */
package com.melbebex.jxcapp.jxc.stock.stock.ui

import com.melbebex.jxcapp.jxc.bean.home.params.PropidsItem

import com.google.gson.reflect.TypeToken

class PropidsListTypeToken : TypeToken<List<PropidsItem>>()
