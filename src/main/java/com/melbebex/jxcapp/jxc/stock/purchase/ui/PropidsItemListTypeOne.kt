/*
 * Captures the generic type List<PropidsItem> for Gson through an anonymous TypeToken subclass.
 */
package com.melbebex.jxcapp.jxc.stock.purchase.ui

import com.melbebex.jxcapp.jxc.bean.home.params.PropidsItem

import com.google.gson.reflect.TypeToken

class PropidsItemListTypeOne :
        TypeToken<List<PropidsItem>>()
