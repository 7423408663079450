package com.melbebex.android.jxc.cashregister

import com.melbebex.android.jxc.bean.home.params.PropidsItem
import types.TypeTokenBase

class PropidsItemListType : TypeTokenBase<List<PropidsItem>>()
