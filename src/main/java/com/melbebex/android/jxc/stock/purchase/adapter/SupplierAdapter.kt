package com.melbebex.android.jxc.stock.purchase.adapter

import androidx.recyclerview.widget.RecyclerView

/**
 * 供应商列表
 */
class SupplierAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Tells the click callback which swipe action, or the row itself, was tapped.
     */
    enum class LeftSlideType {
        EDIT,
        DO,
        ITEM
    }
}
