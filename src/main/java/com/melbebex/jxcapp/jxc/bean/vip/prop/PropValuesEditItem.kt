package com.melbebex.jxcapp.jxc.bean.vip.prop

/**
 * 选中后编辑框内容实体
 */
data class PropValuesEditItem(
        val id : String? = null,
        // 编辑框的内容
        var name : String? = null,
        // 类型
        var type : Int? = null
)
