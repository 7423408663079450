package com.melbebex.android.jxc.cashregister.adapter

import com.melbebex.android.jxc.bean.home.params.PropidsItem
import com.google.gson.reflect.TypeToken as TypeTokenBase

/**
 * Gives Gson, via type, the full List<PropidsItem> type, used when reading propName titles.
 */
class PropNameListType : TypeTokenBase<List<PropidsItem>>()
