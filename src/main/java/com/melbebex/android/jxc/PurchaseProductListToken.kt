package com.melbebex.android.jxc

import com.melbebex.android.jxc.bean.a.PurchaseProductModelItem
import typetoken.TypeTokenBase

class PurchaseProductListToken : TypeTokenBase<List<PurchaseProductModelItem?>?>()
