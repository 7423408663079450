/*
 * Shows store staff as selectable sellers, marking a row when that seller is in selectList and
 * capping the selection at maxSelectCount, which is 2 unless changed. Membership is decided by id
 * through replaceSelectedSeller, which also swaps the stored object for the one being bound or
 * tapped. Tapping a selected row removes it; tapping an unselected row adds it if the cap allows,
 * and in both cases all rows are redrawn 200 ms later. getSelectedSellers returns the live
 * selection list.
 */
package com.melbebex.android.jxc.stock.sale.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.stock.StoreUserInfo
import com.melbebex.android.jxc.common.clickWithTrigger

class SelectSellerAdapter(
    private val context: Context,
    private var list: ArrayList<StoreUserInfo?> = arrayListOf(),
    private var selectList: ArrayList<StoreUserInfo?> = arrayListOf()
) :
    RecyclerView.Adapter<SelectSellerAdapter.SelectSellerViewHolder>() {

    private var maxSelectCount: Int = 2

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectSellerViewHolder {
        val view: View =
            LayoutInflater.from(context)
                .inflate(R.layout.item_select_seller_list, parent, false)
        return SelectSellerViewHolder(view)
    }

    /**
     * The previous sellers are always replaced; the selection list is left unchanged.
     */
    fun setSellers(data: List<StoreUserInfo>) {
        if (list.isNotEmpty()) {
            list.clear()
        }
        list.addAll(data)
        notifyDataSetChanged()
    }

    fun setMaxSelectCount(d: Int) {
        // Zero or negative values are ignored, so the previous cap stays.
        if (d > 0) maxSelectCount = d
    }

    // Swaps in the given seller for the selected entry with the same id; returns whether one was selected
    fun replaceSelectedSeller(seller: StoreUserInfo?): Boolean {
        // Returning right after the remove stops iteration over a list that just changed. A match
        // moves the entry to the end of the list. A null seller matches a null entry or an entry
        // whose id is null.
        for (item in selectList) {
            if (item?.id == seller?.id) {
                selectList.remove(item)
                selectList.add(seller)
                return true
            }
        }
        return false
    }

    /**
     * Returns the same list the adapter mutates, not a copy.
     */
    fun getSelectedSellers() : ArrayList<StoreUserInfo?> {
        return selectList
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(viewHolder: SelectSellerViewHolder, position: Int) {
        val seller = list[position]
        with(viewHolder.itemView) {
            findViewById<TextView>(R.id.tv_seller_name).text = "${seller?.userName}-${seller?.phoneNum}"
            // Because this runs on each bind, selected entries are replaced by the object being
            // bound.
            if (replaceSelectedSeller(seller)) {
                findViewById<ImageView>(R.id.iv_selected).visibility = View.VISIBLE
            } else {
                findViewById<ImageView>(R.id.iv_selected).visibility = View.GONE
            }
            findViewById<RelativeLayout>(R.id.root_layout).clickWithTrigger {
                if (replaceSelectedSeller(seller)) {
                    // The swap just above put this exact object into selectList, so removing it
                    // deselects the seller; for example, with ids [5, 7], tapping 5 leaves [7].
                    selectList.remove(seller)
                    findViewById<RelativeLayout>(R.id.root_layout).postDelayed({ notifyDataSetChanged() }, 200L)
                    return@clickWithTrigger
                }
                // With two sellers chosen and a cap of 2, a new tap shows a toast and adds
                // nothing.
                if (selectList.size == maxSelectCount) {
                    Toast.makeText(
                        context,
                        "最多只能选择${maxSelectCount}位销售员",
                        Toast.LENGTH_SHORT
                    ).show()
                    return@clickWithTrigger
                }
                selectList.add(seller)
                // The delayed redraw updates every row's check mark from the new selection.
                findViewById<RelativeLayout>(R.id.root_layout).postDelayed({ notifyDataSetChanged() }, 200L)
            }
        }
    }

    class SelectSellerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
