/*
 * Lists suppliers and shows a check mark on the row whose id matches selectedSupplier. Each row's
 * content, edit and enable or disable views get their own listener objects, all reporting through
 * onItemVhClicked with a LeftSlideType that tells which one was tapped. setData replaces the whole
 * list, and the row listener moves selectedSupplier itself before telling the caller.
 */
package com.melbebex.android.jxc.stock.purchase.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.supplier.Supplier
import com.melbebex.android.jxc.common.click
import kotlinx.android.synthetic.main.item_select_supplier.view.*

/**
 * 供应商列表
 */
class SupplierAdapter(
    private val context: Context,
    var selectedSupplier: Supplier?,
    val onItemVhClicked: (Supplier?, LeftSlideType) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // The adapter owns this copy; setData clears and refills it.
    private val suppliers = mutableListOf<Supplier>()

    // Tells onItemVhClicked which view was tapped: EDIT and DO from the swipe menu, ITEM from the
    // row body.
    enum class LeftSlideType {
        EDIT,
        DO,
        ITEM
    }

    fun setData(list: List<Supplier>) {
        suppliers.clear()
        suppliers.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount() = suppliers.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_select_supplier, parent, false)) {}

    // The row picks, the swipe menu edits the name or flips the status (禁用 on an enabled row).
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val info = suppliers[position]
        holder.itemView.apply {
            supplier_name_text.text = info.supplierName
            // Matching by id means a different object with the same id is still checked.
            selected_image.visibility = if (selectedSupplier?.id == info.id) View.VISIBLE else View.GONE
            // Status 0 shows 启用; any other value shows 禁用.
            do_text.text = if (info.status == 0) "启用" else "禁用"
            // New listeners are made on each bind so they hold this row's supplier and view.
            content_layout.click(SupplierItemClickListener(this@SupplierAdapter, info, this))
            edit_text.click(SupplierEditClickListener(this@SupplierAdapter, info, this))
            do_text.click(SupplierDoClickListener(this@SupplierAdapter, info, this))
        }
    }
}
