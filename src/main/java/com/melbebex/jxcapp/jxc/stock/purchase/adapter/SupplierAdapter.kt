/*
 * Holds the state shared by the supplier row click handlers: the callback they report to, the
 * supplier chosen by the last tap, and the kinds of action. slideListener must be set before any
 * handler runs.
 */
package com.melbebex.jxcapp.jxc.stock.purchase.adapter

import androidx.recyclerview.widget.RecyclerView

import com.melbebex.jxcapp.jxc.bean.purchase.SupplierInfo

/**
 * 供应商信息选择列表适配器
 */
class SupplierAdapter :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    //单击回调
    lateinit var slideListener: (SupplierInfo, LeftSlideType) -> Unit
    var selectedSupplier: SupplierInfo? = null
    enum class LeftSlideType {
        EDIT,
        DO,
        ITEM//单击选中事件
    }
}
