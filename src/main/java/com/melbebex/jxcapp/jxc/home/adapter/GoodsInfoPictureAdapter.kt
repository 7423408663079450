/*
 * Shows a read-only list of goods pictures loaded from server paths, with a single placeholder
 * item when the list is empty. Clicking a picture passes its current adapter position and the
 * whole list to onClick. setPictures swaps in a new list and refreshes every row.
 */
package com.melbebex.jxcapp.jxc.home.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import app.base.common.util.image.ImageLoader2
import com.melbebex.android.jxc.R
import com.melbebex.jxcapp.jxc.bean.home.GoodsPicture
import com.melbebex.jxcapp.jxc.common.checkPicUrl
import com.melbebex.jxcapp.jxc.common.clickWithTrigger

/**
 * Description: goods_info_picture_list
 *
 */
class GoodsInfoPictureAdapter(private val context: Context,private var pictures:MutableList<GoodsPicture> = mutableListOf(),private val onClick:(position:Int,pictures:List<GoodsPicture>)->Unit) : RecyclerView.Adapter<GoodsInfoPictureAdapter.GoodsInfoPictureViewHolder>() {

    class GoodsInfoPictureViewHolder(itemView:View):RecyclerView.ViewHolder(itemView)

    override fun getItemCount(): Int {
        // A single placeholder item is shown when there are no pictures
        return if (pictures.isEmpty()) 1 else pictures.size
    }

    fun getPictureList(): List<GoodsPicture> {
        return pictures
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): GoodsInfoPictureViewHolder {
        return GoodsInfoPictureViewHolder(LayoutInflater.from(context).inflate(R.layout.item_goods_info_picture_list,parent,false))
    }

    override fun onBindViewHolder(holder: GoodsInfoPictureViewHolder, position: Int) {
        // With an empty list, count 1 gives one row at position 0 that shows the placeholder; the
        // early return leaves that row without a click listener.
        if (pictures.isEmpty()) {
            holder.itemView.findViewById<AppCompatImageView>(R.id.goods_info_image_view).setImageResource(R.mipmap.no_picture)
            return
        }
        val picture = pictures[position]
        if (picture != null) {
            val url = picture.picUrl
            // The tag guards against loading an image into a recycled view bound to another url
            holder.itemView.findViewById<AppCompatImageView>(R.id.goods_info_image_view).setTag(R.id.goods_info_image_view,url)
            // A null or empty url shows the placeholder; otherwise the path is joined to a fixed
            // host prefix and loaded with the same placeholder for loading and error, plus the
            // trailing argument 8.
            if (holder.itemView.findViewById<AppCompatImageView>(R.id.goods_info_image_view).getTag(R.id.goods_info_image_view) != url || url.isNullOrEmpty()) {
                holder.itemView.findViewById<AppCompatImageView>(R.id.goods_info_image_view).setImageResource(R.mipmap.no_picture)
            } else {
                checkPicUrl(url)
                ImageLoader2.loadImageInto("https://api.store.example//img" + url,holder.itemView.findViewById<AppCompatImageView>(R.id.goods_info_image_view),R.mipmap.no_picture,R.mipmap.no_picture,8)
            }
        }
        holder.itemView.clickWithTrigger {
            // The position is read when the click happens, not when the row is bound, so it
            // follows later moves; RecyclerView reports NO_POSITION (-1) for a holder that is no
            // longer bound.
            onClick(holder.adapterPosition,getPictureList())
        }
    }

    /**
     * Keeps the caller's list object, so changes the caller makes to it later show up after the
     * next refresh.
     */
    fun setPictures(data:MutableList<GoodsPicture>){
        pictures = data
        notifyDataSetChanged()
    }
}
