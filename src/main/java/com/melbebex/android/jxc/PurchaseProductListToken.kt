package com.melbebex.android.jxc

import com.melbebex.android.jxc.bean.a.PurchaseProductModelItem
import com.google.gson.reflect.TypeToken as TypeTokenBase

class PurchaseProductListToken : TypeTokenBase<List<PurchaseProductModelItem?>?>()
