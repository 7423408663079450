/*
 * Shows VIP members in a RecyclerView from a mutable list that updateItems either replaces or
 * extends. Each row shows an avatar loaded from a URL built from headPortrait (or a default
 * image), the name, phone, a birthday marker, the order count and total, the balance and the last
 * transaction time. A tap on the row goes to itemClick, and a tap on the more button goes to more
 * together with that button view and the item.
 */
package com.melbebex.android.jxc.vip.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.vip.VipListItem
import com.melbebex.android.jxc.common.click
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.android.jxc.common.formatValue
import app.glide.ImageLoader
import kotlinx.android.synthetic.main.item_vip_manager_list.view.*

//会员列表数据适配器
class VipManageListAdapter(
    private val context: Context,
    private var list: MutableList<VipListItem>,
    private val itemClick: (Int, VipListItem) -> Unit,
    private val more: (Int, ImageButton, VipListItem) -> Unit
) :
    RecyclerView.Adapter<VipManageListAdapter.ManageViewHolder>() {

    //列表长度
    override fun getItemCount(): Int {
        return list.size
    }

    // This changes the same list object that was given to the constructor. If isCleanItems is
    // true, the new data replaces the list; if false, it is appended. For example, 20 items plus
    // 20 more with false gives 40 items.
    fun updateItems(data: MutableList<VipListItem>, isCleanItems: Boolean) {
        if (isCleanItems) {
            list.clear()
        }
        list.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * 绑定数据到ViewHolder
     */
    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ManageViewHolder, position: Int) {
        val item = list[position]
        holder.itemView.run {
            content_layout.click {
                itemClick.invoke(holder.adapterPosition, item)
            }
            more_image_btn.clickWithTrigger {
                more.invoke(holder.adapterPosition, more_image_btn, item)
            }
            // A null headPortrait loads the default image. A non-null value is placed after a
            // fixed base URL and followed by a resize query that fits the image within 200 by 200.
            if (item?.headPortrait == null) {
                ImageLoader.load(null, R.mipmap.head_round_default, head_image_view)
            }
            item?.headPortrait?.let {
                //OSS图片处理（等比缩放至宽高200x200以内）
                val url = "https://oss.example" + it + "?x-oss-process=image/resize,m_lfit,h_200,w_200"
                ImageLoader.load(url, R.mipmap.head_round_default, head_image_view)
            }
            vipName.text = item?.nickName
            //判断是否有生日提醒
            birthdayRemindImageView.visibility = if (item?.birthdayReminder == true) {
                View.VISIBLE
            } else {
                View.GONE
            }
            vipPhone.text = item?.phone

            // If formatValue returns null, the text falls back to "0" for the count and "0.00" for
            // the amounts.
            val vipCount = item?.purchasedOrderCount.formatValue() ?: "0"
            val vipExpend = item?.purchasedOrderAmount.formatValue() ?: "0.00"
            vipOrder.text = "消费${vipCount}笔，合计￥${vipExpend}"
            //判断VIP账户余额
            val vipBalance = item?.balance.formatValue() ?: "0.00"
            vipFunds.text = "余额￥${vipBalance}"
            //判断是否有最近交易时间
            recentlyTransLayout.visibility = if (item?.lastTransactionTime.isNullOrEmpty()) {
                View.GONE
            } else {
                View.VISIBLE
            }

            // A null time gives "--". The text is set even when the layout is hidden, so a
            // recycled view always gets fresh text.
            orderCreateTime.text = "最近交易于${if (item == null || item.lastTransactionTime == null) {
                "--"
            } else {
                item.lastTransactionTime
            }}"

        }
    }

    /**
     * 返回ViewHolder
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ManageViewHolder {
        val view = LayoutInflater.from(context).inflate(
            R.layout.item_vip_manager_list,
            parent, false
        )
        return ManageViewHolder(view)
    }

    // This holder is not inner, so it does not keep a reference to the adapter.
    class ManageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
