/*
 * Captures the generic type List<PropidsItem> for Gson in the same way as PropidsItemListTypeOne.
 */
package com.melbebex.jxcapp.jxc.stock.purchase.ui

import com.melbebex.jxcapp.jxc.bean.home.params.PropidsItem

import com.google.gson.reflect.TypeToken

class PropidsItemListTypeTwo :
        TypeToken<List<PropidsItem>>()
