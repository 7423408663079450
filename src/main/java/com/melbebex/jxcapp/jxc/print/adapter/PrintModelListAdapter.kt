/*
 * A RecyclerView adapter that lists print templates, one row each, showing a name and size chosen
 * by the template's printType. Taps on a row pass its position to the caller's callback. setItems
 * replaces the whole list and asks for a full rebind.
 */
package com.melbebex.jxcapp.jxc.print.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.jxcapp.jxc.bean.print.PrintTemplateListItem
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import kotlinx.android.synthetic.main.item_print_model.view.*

class PrintModelListAdapter(
    private val context: Context,
    val items: MutableList<PrintTemplateListItem> = ArrayList(),
    private val itemClickListener: ((position: Int) -> Unit)
) : RecyclerView.Adapter<PrintModelListAdapter.ModelViewHolder>() {

    // items is public and mutable, so changes made outside setItems need a notify call before rows
    // update.
    override fun getItemCount(): Int = items.size

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(viewHolder: ModelViewHolder, position: Int) {
        val item = items[position]
        with(viewHolder.itemView) {
            // The listener is replaced on each bind, so the callback gets the position the row was
            // last bound at.
            this.clickWithTrigger {
                itemClickListener.invoke(position)
            }
            // 1: goods label, 2: sales order, 3: sales return, 4: purchase order, 5: purchase return
            when (item?.printType) {
                1 -> {
                    name_text.text = context.getString(R.string.goods_label)
                    // Labels show width and height, e.g. labelWide 40 and labelHigh 30 give
                    // "宽40mm*高30mm".
                    type_text.text = "宽${item.labelWide}mm*高${item.labelHigh}mm"
                }
                2 -> {
                    name_text.text = context.getString(R.string.sales_order)
                    // Order types show only the width, e.g. 80 gives "80mm".
                    type_text.text = "${item.labelWide}mm"
                }
                3 -> {
                    name_text.text = context.getString(R.string.sales_return_order)
                    type_text.text = "${item.labelWide}mm"
                }
                4 -> {
                    name_text.text = context.getString(R.string.purchase_order)
                    type_text.text = "${item.labelWide}mm"
                }
                5 -> {
                    name_text.text = context.getString(R.string.purchase_return_order)
                    type_text.text = "${item.labelWide}mm"
                }
            }
        }
    }

    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): ModelViewHolder = ModelViewHolder(
        LayoutInflater.from(context).inflate(R.layout.item_print_model, viewGroup, false)
    )

    // Copies data into the existing list rather than keeping a reference to it; empty data leaves
    // no rows.
    fun setItems(data: List<PrintTemplateListItem>) {
        if (!items.isEmpty()) {
            items.clear()
        }
        items.addAll(data)
        notifyDataSetChanged()
    }

    class ModelViewHolder constructor(view: View) : RecyclerView.ViewHolder(view)
}
