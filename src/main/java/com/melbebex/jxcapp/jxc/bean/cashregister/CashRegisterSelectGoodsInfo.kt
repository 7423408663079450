package com.melbebex.jxcapp.jxc.bean.cashregister

import com.google.gson.annotations.SerializedName

/**
 * 标准商品列表及条数
 */
data class CashRegisterSelectGoodsInfo(

    @field:SerializedName("list")
    val list: CashRegisterSelectGoodsList? = null,

    @field:SerializedName("changeGoodsCount")
    val changeGoodsCount: Int? = null
)
