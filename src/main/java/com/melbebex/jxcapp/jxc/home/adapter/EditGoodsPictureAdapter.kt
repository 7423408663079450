/*
 * Shows goods pictures in a list that has a trailing add slot while fewer than six pictures are
 * held. Each picture shows its local image path if there is one, otherwise its server path joined
 * to a fixed host prefix, otherwise a placeholder. The delete button removes the entry from the
 * backing list and notifies the adapter. Item clicks report the position, an EditPictureClickType
 * and the number of free slots to clickCallback. getPictureList returns the same list object the
 * adapter changes, so callers see deletions.
 */
package com.melbebex.jxcapp.jxc.home.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageButton
import androidx.recyclerview.widget.RecyclerView
import app.base.common.util.image.ImageLoader2
import com.melbebex.android.jxc.R
import com.melbebex.jxcapp.jxc.bean.home.GoodsPicture
import com.melbebex.jxcapp.jxc.common.checkPicUrl
import com.melbebex.jxcapp.jxc.common.clickWithTrigger

/**
 * Description: edit_goods_picture_list
 *
 */
class EditGoodsPictureAdapter(
    private val context: Context,
    private var pictures: MutableList<GoodsPicture> = mutableListOf(),
    private val clickCallback: (position: Int, type: EditPictureClickType, count: Int) -> Unit
) : RecyclerView.Adapter<EditGoodsPictureAdapter.EditGoodsPictureViewHolder>() {

    /**
     * Passed to clickCallback: ADD for the trailing slot, ITEM for a shown picture.
     */
    enum class EditPictureClickType {
        ADD,
        ITEM
    }

    override fun getItemCount(): Int {
        // One extra slot for the "add" item while fewer than six pictures are present
        return if (pictures.size < 6) pictures.size + 1 else pictures.size
    }

    override fun onBindViewHolder(holder: EditGoodsPictureViewHolder, position: Int) {
        holder.itemView.apply {
            // The position equal to pictures.size is the add slot, which getItemCount provides
            // only below six pictures; with 4 pictures, positions 0 to 3 show images and position
            // 4 shows the add layout.
            if (pictures.size == position) {
                findViewById<RelativeLayout>(R.id.add_layout).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.image_layout).visibility = View.GONE
            } else {
                val goodsPicture = pictures[position]
                findViewById<RelativeLayout>(R.id.add_layout).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.image_layout).visibility = View.VISIBLE

                val picurl = goodsPicture?.nativeImageUrl
                val path = goodsPicture?.picUrl

                // The local image path takes priority over the server path; when both are null or
                // empty the placeholder resource is set directly, without the loader.
                if (picurl.isNullOrEmpty()) {
                    if (path.isNullOrEmpty()) {
                        findViewById<ImageView>(R.id.picture_image_view).setImageResource(R.mipmap.no_picture)
                    } else {
                        checkPicUrl(path)
                        // The server path is appended to a fixed host prefix, and the same
                        // placeholder is used both while loading and on error.
                        ImageLoader2.loadImage(findViewById<ImageView>(R.id.picture_image_view),
                            "https://api.store.example//img" + path,R.mipmap.no_picture,R.mipmap.no_picture)
                    }
                }else{
                    ImageLoader2.loadImage(findViewById<ImageView>(R.id.picture_image_view),picurl,R.mipmap.no_picture,R.mipmap.no_picture)
                }

            }

            findViewById<AppCompatImageButton>(R.id.delete_ib).clickWithTrigger {
                // The size is read before removal because a full list had no add slot: removing
                // one of 6 pictures leaves 5 pictures plus an add slot, which is still 6 items, so
                // the whole list is refreshed.
                val wasFull = pictures.size >= 6
                pictures.removeAt(position)
                if (wasFull) {
                    notifyDataSetChanged()
                } else {
                    // Below six, one row disappears and the rows after it shift up, so the range
                    // from position is rebound to give them their new positions.
                    notifyItemRemoved(position)
                    notifyItemRangeChanged(position, itemCount)
                }
            }
        }
        holder.itemView.clickWithTrigger {
            if (pictures.size == position) {
                // The count is the remaining capacity, for example 6 - 4 = 2 when four pictures
                // are held.
                clickCallback(position, EditPictureClickType.ADD, 6 - pictures.size)
            } else {
                clickCallback(position, EditPictureClickType.ITEM,0)
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): EditGoodsPictureViewHolder {
        return EditGoodsPictureViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.item_goods_picture,
                parent,
                false
            )
        )
    }

    /**
     * No cap is applied here; at six or more pictures getItemCount shows no add slot.
     */
    fun addPictures(data: List<GoodsPicture>) {
        pictures.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * Returns the backing list itself, so later deletions made by this adapter show up in it.
     */
    fun getPictureList(): List<GoodsPicture> {
        return pictures
    }

    class EditGoodsPictureViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
