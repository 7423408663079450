/*
 * Gson type token that holds List<PropidsItem>, so JSON arrays can be turned into that generic
 * list type.
 */
package com.melbebex.android.jxc.cashregister

import com.melbebex.android.jxc.bean.home.params.PropidsItem
import com.google.gson.reflect.TypeToken

class PropidsItemListType : TypeToken<List<PropidsItem>>()
