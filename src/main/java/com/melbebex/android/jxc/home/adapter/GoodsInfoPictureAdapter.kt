/*
 * Shows a goods item's pictures read-only, with one placeholder row when the list is empty.
 * Assigning list refreshes every row. Each binding either loads the remote picture through
 * ImageLoader or shows the placeholder, and a tap reports the current position together with the
 * whole list.
 */
package com.melbebex.android.jxc.home.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.home.GoodsPicture
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.android.jxc.common.formatImagePath
import res.ViewIds
import app.glide.ImageLoader

class GoodsInfoPictureAdapter(
    private val context: Context,
    list: MutableList<GoodsPicture> = mutableListOf(),
    private val onClick: (Int?, MutableList<GoodsPicture>?) -> Unit
) : RecyclerView.Adapter<GoodsInfoPictureAdapter.PictureViewHolder>() {

    /**
     * Only replacing the list triggers a refresh; changes made inside the existing list are not
     * announced.
     */
    var list = list
        set(data) {
            field = data
            notifyDataSetChanged()
        }

    override fun getItemCount(): Int {
        // An empty list still yields one row, so the placeholder is visible.
        return if (list.isEmpty()) 1 else list.size
    }

    override fun onBindViewHolder(viewHolder: PictureViewHolder, position: Int) {
        if (list.isEmpty()) {
            viewHolder.itemView.findViewById<AppCompatImageView>(ViewIds.goods_info_image_view)
                .setImageResource(R.mipmap.no_picture)
            // Returns before a click handler is attached, so this binding gives the placeholder
            // row no tap handling.
            return
        }
        val picture = list[position]
        viewHolder.itemView.run {
            if (picture != null) {
                val picUrl = picture.picUrl
                findViewById<AppCompatImageView>(ViewIds.goods_info_image_view)
                    .setTag(R.id.goods_info_image_view, picUrl)
                // The tag was set to picUrl just above, so the comparison holds and loading
                // depends only on picUrl being non-empty; a null or empty picUrl shows the
                // placeholder.
                if (findViewById<AppCompatImageView>(ViewIds.goods_info_image_view)
                        .getTag(R.id.goods_info_image_view) == picUrl && !picUrl.isNullOrEmpty()
                ) {
                    // The path is formatted and joined to a fixed host prefix; the trailing 8 is
                    // passed to ImageLoader unchanged.
                    ImageLoader.loadImage(
                        "https://api.shop.example//img${formatImagePath(picUrl)}",
                        findViewById<AppCompatImageView>(ViewIds.goods_info_image_view),
                        R.mipmap.no_picture,
                        R.mipmap.no_picture,
                        8
                    )
                } else {
                    findViewById<AppCompatImageView>(ViewIds.goods_info_image_view)
                        .setImageResource(R.mipmap.no_picture)
                }
            }
            clickWithTrigger {
                // adapterPosition is read at tap time, so the reported index follows the row even
                // after other rows move.
                onClick.invoke(viewHolder.adapterPosition, list)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PictureViewHolder {
        return PictureViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.item_goods_info_picture_list, parent, false)
        )
    }

    class PictureViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
