/*
 * Manages up to six goods pictures, with a trailing add slot shown while fewer than six are
 * present. Binding decides per position whether to show the add slot or a picture, and it prefers
 * a local image path over a remote one. Taps report ADD with the number of free slots, or ITEM.
 * Deleting removes the picture from the list and picks a refresh based on whether the row count
 * changes.
 */
package com.melbebex.android.jxc.home.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageButton
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.home.GoodsPicture
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.android.jxc.common.formatImagePath
import res.ViewIds
import app.glide.ImageLoader

class EditGoodsPictureAdapter(
    private val context: Context,
    private val list: MutableList<GoodsPicture> = mutableListOf(),
    private val clickCallback: (Int?, EditPictureClickType, Int?) -> Unit
) : RecyclerView.Adapter<EditGoodsPictureAdapter.PictureViewHolder>() {

    /**
     * Returns the adapter's own list, not a copy, so changes made through it affect the rows.
     */
    val pictureList: MutableList<GoodsPicture>
        get() = list

    enum class EditPictureClickType {
        ADD, ITEM
    }

    override fun getItemCount(): Int {
        // One extra row for the add slot below six pictures: 4 pictures give 5 rows, 6 pictures
        // give 6.
        return if (list.size < 6) list.size + 1 else list.size
    }

    fun addPictures(data: MutableList<GoodsPicture>) {
        list.addAll(data)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(viewHolder: PictureViewHolder, position: Int) {
        val item = viewHolder.itemView
        // The position equal to list.size is the add slot, which exists only when fewer than six
        // pictures are held.
        if (list.size == position) {
            item.findViewById<RelativeLayout>(ViewIds.rlAdd).visibility = View.VISIBLE
            item.findViewById<RelativeLayout>(ViewIds.rlPicture).visibility = View.GONE
        } else {
            val picture = list[position]
            item.findViewById<RelativeLayout>(ViewIds.rlAdd).visibility = View.GONE
            item.findViewById<RelativeLayout>(ViewIds.rlPicture).visibility = View.VISIBLE
            // A local path wins. Otherwise picUrl is formatted and joined to a fixed host prefix,
            // and with neither the placeholder is shown.
            if (picture?.nativeImageUrl.isNullOrEmpty()) {
                if (picture?.picUrl.isNullOrEmpty()) {
                    item.findViewById<ImageView>(ViewIds.picture_image_view).setImageResource(R.mipmap.no_picture)
                } else {
                    ImageLoader.displayImage(
                        item.findViewById<ImageView>(ViewIds.picture_image_view),
                        "https://api.shop.example//img" + formatImagePath(picture?.picUrl),
                        R.mipmap.no_picture,
                        R.mipmap.no_picture
                    )
                }
            } else {
                ImageLoader.displayImage(
                    item.findViewById<ImageView>(ViewIds.picture_image_view),
                    picture?.nativeImageUrl ?: "",
                    R.mipmap.no_picture,
                    R.mipmap.no_picture
                )
            }
        }
        item.findViewById<AppCompatImageButton>(ViewIds.delete_ib).clickWithTrigger {
            // When the list was full, deleting one picture brings the add slot back, so the row
            // count stays at 6 (5 pictures plus the slot) and a full refresh replaces the item
            // removal.
            val wasFull = list.size >= 6
            list.removeAt(position)
            if (wasFull) {
                notifyDataSetChanged()
            } else {
                notifyItemRemoved(position)
                // Later rows are rebound so their click handlers capture their new positions.
                notifyItemRangeChanged(position, itemCount)
            }
        }
        item.clickWithTrigger {
            if (list.size == position) {
                // ADD reports how many pictures can still be added, so 2 pictures give 4; ITEM
                // reports 0.
                clickCallback.invoke(position, EditPictureClickType.ADD, 6 - list.size)
            } else {
                clickCallback.invoke(position, EditPictureClickType.ITEM, 0)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PictureViewHolder {
        return PictureViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_goods_picture, parent, false)
        )
    }

    class PictureViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
