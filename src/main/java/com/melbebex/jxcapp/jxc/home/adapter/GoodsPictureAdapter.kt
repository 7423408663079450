/*
 * Shows up to six image paths in a list, with a trailing add slot while fewer than six are held.
 * Each path is passed to the image loader as it is. The delete button removes the path from the
 * backing list and notifies the adapter. Item clicks report the position, an integer type code and
 * the number of free slots to clickCallback.
 */
package com.melbebex.jxcapp.jxc.home.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageButton
import androidx.recyclerview.widget.RecyclerView
import app.base.common.util.image.ImageLoader2
import com.melbebex.android.jxc.R
import com.melbebex.jxcapp.jxc.common.clickWithTrigger

/**
 * Description: create_goods_picture_list
 *
 */
class GoodsPictureAdapter(
    private val context: Context,
    private var pictures: MutableList<String> = mutableListOf(),
    private val clickCallback: (position: Int, type: Int, count: Int) -> Unit
) : RecyclerView.Adapter<GoodsPictureAdapter.GoodsPictureViewHolder>() {

    /**
     * Type codes sent to clickCallback: 1 for an existing picture, 2 for the add slot.
     */
    private val itemType = 1
    private val addType = 2

    override fun getItemCount(): Int {
        // One extra slot for the "add" item while fewer than six pictures are present
        return if (pictures.size < 6) pictures.size + 1 else pictures.size
    }

    override fun onBindViewHolder(holder: GoodsPictureViewHolder, position: Int) {
        holder.itemView.apply {
            // With no paths the count is 1, and position 0 is the add slot.
            if (pictures.size == position) {
                findViewById<RelativeLayout>(R.id.add_layout).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.image_layout).visibility = View.GONE
            } else {
                val path = pictures[position]
                findViewById<RelativeLayout>(R.id.add_layout).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.image_layout).visibility = View.VISIBLE
                // The stored path goes to displayImage unchanged, with no host prefix and no
                // placeholder arguments.
                ImageLoader2.displayImage(findViewById(R.id.picture_image_view),path)
            }

            findViewById<AppCompatImageButton>(R.id.delete_ib).clickWithTrigger {
                // The size is checked before removal: dropping one of 6 paths leaves 5 plus a new
                // add slot, still 6 items, so only a full refresh shows the change correctly.
                val wasFull = getPicturePaths().size >= 6
                getPicturePaths().removeAt(position)
                if (wasFull) {
                    notifyDataSetChanged()
                } else {
                    // Otherwise the item count drops by one, and the following rows are rebound so
                    // that their click handlers capture their shifted positions.
                    notifyItemRemoved(position)
                    notifyItemRangeChanged(position, itemCount)
                }
            }
        }
        holder.itemView.clickWithTrigger {
            if (getPicturePaths().size == position) {
                // Reports the remaining capacity; with 2 paths the count is 6 - 2 = 4.
                clickCallback(position, addType, 6 - getPicturePaths().size)
            } else {
                clickCallback(position, itemType,0)
            }
        }
    }

    /**
     * Returns the mutable backing list; a caller that changes it must notify the adapter itself.
     */
    fun getPicturePaths(): MutableList<String> {
        return pictures
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): GoodsPictureViewHolder {
        return GoodsPictureViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.item_goods_picture,
                parent,
                false
            )
        )
    }

    /**
     * No cap is applied; with six or more paths no add slot is shown.
     */
    fun addPictures(data: List<String>) {
        pictures.addAll(data)
        notifyDataSetChanged()
    }

    fun getPictureList(): List<String> {
        return pictures
    }

    class GoodsPictureViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
