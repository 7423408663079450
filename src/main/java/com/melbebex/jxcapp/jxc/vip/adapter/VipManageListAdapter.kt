/*
 * Binds a mutable list of member records into rows that show the avatar, name, phone, purchase
 * totals, balance and last transaction date. Row taps and taps on the more button go to the two
 * caller-supplied callbacks, along with the holder's position at click time. The list passed to
 * the constructor is the adapter's own backing store. updateData either appends a page to it or,
 * for a search, replaces its contents, and then redraws every row.
 */
package com.melbebex.jxcapp.jxc.vip.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.jxcapp.jxc.bean.vip.VipListItem
import com.melbebex.jxcapp.jxc.common.click
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import com.melbebex.jxcapp.jxc.common.toDisplayText
import base.core.common.util.image.ImageLoader2
import kotlinx.android.synthetic.main.item_vip_manager_list.view.*

/**
 *
 * Des: 会员管理列表
 */

class VipManageListAdapter(
    private val context: Context,
    private var items: MutableList<VipListItem>,
    private val itemClick: (position: Int, item: VipListItem?) -> Unit,
    private val more: (position: Int, view: ImageButton, item: VipListItem?) -> Unit
) : RecyclerView.Adapter<VipManageListAdapter.VipManageListViewHolder>() {

    override fun getItemCount(): Int {
        return items.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: VipManageListViewHolder, position: Int) {
        val item = items[position]
        holder.itemView.apply {
            // The item is captured at bind time, but holder.adapterPosition is read inside the
            // click, so the reported position is the row's position when it is tapped.
            content_layout.click{
                itemClick(holder.adapterPosition, item)
            }

            // The button view itself is passed along with the position and item.
            more_image_btn.clickWithTrigger {
                more(holder.adapterPosition, more_image_btn, item)
            }

            // When there is no portrait, the default round head image is shown.
            if (item?.headPortrait == null) {
                ImageLoader2.load(null, R.mipmap.head_round_default, head_image_view)
            }
            item?.headPortrait?.apply {
                // The portrait value is appended straight after a fixed prefix, followed by a
                // query asking for a resize bounded to 200 by 200. The default head image is the
                // placeholder.
                val iconUrl = "https://images.example$this?x-oss-process=image/resize,m_lfit,h_200,w_200"
                ImageLoader2.load(iconUrl,R.mipmap.head_round_default,head_image_view)
            } ?: head_image_view.setImageResource(R.mipmap.head_round_default)
            name_text_view.text = item?.nickName
            // The birthday icon shows only when birthdayReminder is exactly true; null and false
            // both hide it.
            birth_image.visibility = if (item?.birthdayReminder==true) {
                View.VISIBLE
            } else {
                View.GONE
            }
            phone_text.text = item?.phone
            // The "0" and "0.00" fallbacks apply when toDisplayText yields null.
            consume_info_text.text = "消费${item?.purchasedOrderCount.toDisplayText() ?: "0"}笔，合计￥${item?.purchasedOrderAmount.toDisplayText() ?: "0.00"}"
            balance_text.text = "余额￥${item?.balance.toDisplayText() ?: "0.00"}"
            // A null or empty time hides the whole date row, so the "--" fallback below is set but
            // not seen.
            date_layout.visibility = if (item?.lastTransactionTime.isNullOrEmpty()) {
                View.GONE
            } else {
                View.VISIBLE
            }
            date_text.text = "最近交易于${item?.lastTransactionTime ?: "--"}"
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VipManageListViewHolder {
        return VipManageListViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.item_vip_manager_list,
                parent,
                false
            )
        )
    }

    class VipManageListViewHolder(view: View) : RecyclerView.ViewHolder(view)

    // When isSearch is true, the current items are replaced; otherwise they are appended. For
    // example, 20 loaded rows plus 20 new ones gives 40. Every row is then rebound.
    fun updateData(data: List<VipListItem>, isSearch: Boolean) {
        if (isSearch) {
            items.clear()
        }
        items.addAll(data)
        notifyDataSetChanged()
    }
}
