/*
 * Shows store users as a pickable list for a salesperson filter, with one user marked by a check
 * icon and blue text. The selected user comes in through the constructor and is replaced when a
 * row is tapped. The tapped item goes to click at once, and all rows are redrawn 200 ms later to
 * move the mark. setData swaps the rows while keeping the current selection.
 */
package com.melbebex.jxcapp.jxc.stock.common.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.jxcapp.jxc.bean.stock.StoreUserInfo
import com.melbebex.jxcapp.jxc.common.clickWithTrigger

/**
 * 业务员条件筛选
 *
 * @property context Context
 * @property selectedUser StoreUserInfo?
 * @property list MutableList<StoreUserInfo?>
 * @property click Function1<StoreUserInfo?, Unit>
 * */
class SelectSellerAdapter(
    private val context: Context,
    private var selectedUser: StoreUserInfo? = null,
    private var list: MutableList<StoreUserInfo?> = ArrayList(),
    private val click: (StoreUserInfo?) -> Unit
) : RecyclerView.Adapter<SelectSellerAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onCreateViewHolder(p0: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.item_filter_select_supplier_list, p0, false)
        )
    }

    override fun onBindViewHolder(p0: ViewHolder, position: Int) {
        val item = list[position]
        p0.itemView.apply {
            (this.findViewById<TextView>(R.id.supplier_name)).text =
                item?.userName
            // A match on either identity or id marks the row. When selectedUser is null, a null
            // item or an item with a null id also matches, because null == null.
            if (selectedUser === item || (selectedUser?.id == item?.id)) {
                this.findViewById<ImageView>(R.id.selected_image).visibility = View.VISIBLE
                this.findViewById<TextView>(R.id.supplier_name).setTextColor(ContextCompat.getColor(this.context, R.color.blue_font_448ABF))
            } else {
                this.findViewById<ImageView>(R.id.selected_image).visibility = View.GONE
                this.findViewById<TextView>(R.id.supplier_name).setTextColor(ContextCompat.getColor(this.context, R.color.black_font_333333))
            }
            this.findViewById<LinearLayout>(R.id.content_layout)
                .clickWithTrigger {
                    // The choice lives only in this adapter field and is not written back to the
                    // list items.
                    selectedUser = item
                    this.postDelayed(
                        {
                            notifyDataSetChanged()
                        }, 200
                    )
                    click(item)
                }
        }
    }

    // 创建数据源
    fun setData(data: MutableList<StoreUserInfo?>) {
        // The rows are replaced inside the same list object, so a list passed to the constructor
        // is changed too.
        list.clear()
        list.addAll(data)
        notifyDataSetChanged()
    }
}
