package com.melbebex.android.jxc.cashregister

import com.melbebex.android.jxc.bean.home.params.PropidsItem
import com.google.gson.reflect.TypeToken as TypeTokenBase

class PropidsItemListType : TypeTokenBase<List<PropidsItem>>()
