/*
 * Gson type token for parsing header property-name JSON into PropidsItem lists.
 */
package com.melbebex.android.jxc.cashregister.adapter

import com.melbebex.android.jxc.bean.home.params.PropidsItem
import com.google.gson.reflect.TypeToken

class PropNameListType : TypeToken<List<PropidsItem>>()
