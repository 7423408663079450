/*
 * Shows staff entries as selectable rows labelled with each user name, and keeps one entry as the
 * current selection. Binding marks a row with a check mark and blue text when it is the selected
 * entry or has the same id. Clicking a row stores it as the selection, passes it to the caller's
 * callback, and schedules a redraw of every row 200 ms later so the check mark moves.
 * replaceSellers swaps the list contents in place.
 */
package com.melbebex.android.jxc.stock.common.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.stock.StoreUserInfo
import com.melbebex.android.jxc.common.clickWithTrigger
import kotlinx.android.synthetic.main.item_filter_select_supplier_list.view.*
import androidx.core.content.ContextCompat

/**
 * 筛选员工列表适配器
 */
class SelectSellerAdapter(
    private val context: Context,
    private var selectedSeller: StoreUserInfo? = null,
    private var list: MutableList<StoreUserInfo?> = arrayListOf<StoreUserInfo?>(),
    private val click: (StoreUserInfo?) -> Unit
) : RecyclerView.Adapter<SelectSellerAdapter.SellerViewHolder>() {

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: SelectSellerAdapter.SellerViewHolder, position: Int) {
        val seller = list[position]
        holder.itemView.tvTitle.text = seller?.userName
        // Identity covers a null row when nothing is selected, since null === null is true; the id
        // check also matches a separate object for the same user, such as a fresh copy loaded
        // through replaceSellers.
        if (selectedSeller === seller || selectedSeller?.id == seller?.id) {
            holder.itemView.ivCheck.visibility = View.VISIBLE
            holder.itemView.tvTitle.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.blue_font_448ABF))
        } else {
            holder.itemView.ivCheck.visibility = View.GONE
            holder.itemView.tvTitle.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.black_font_333333))
        }
        // The listener is reattached on every bind, so a recycled row always captures the seller
        // it currently shows.
        holder.itemView.content_layout.clickWithTrigger {
            selectedSeller = seller
            // The redraw is posted rather than run here, so click runs first and the rows are
            // rebound only after the 200 ms delay.
            holder.itemView.postDelayed({ notifyDataSetChanged() }, 200)
            click.invoke(seller)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectSellerAdapter.SellerViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.item_filter_select_supplier_list, parent, false)
        return SellerViewHolder(v)
    }

    class SellerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * The same list object is cleared and refilled; selectedSeller is kept, so an entry in the new
     * data with a matching id stays checked.
     */
    fun replaceSellers(data: List<StoreUserInfo>) {
        list.clear()
        list.addAll(data)
        notifyDataSetChanged()
    }

}
