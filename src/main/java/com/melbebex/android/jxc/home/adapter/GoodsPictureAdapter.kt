/*
 * Shows a grid of picture URLs, followed by a trailing "add" tile while fewer than 6 pictures are
 * held. The shared list is changed in place by addPictures and by the delete button, and
 * getPictures/getPictureItems hand that same list out. Taps go to clickCallback as (position,
 * kind, remaining slots), where the kind is pictureType or addType. These two values are only
 * callback codes: the adapter does not override getItemViewType, so every row uses one layout and
 * the visible container is switched during binding.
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
import com.melbebex.android.jxc.common.clickWithTrigger
import app.glide.ImageLoader

/**
 * description 商品图片适配器
 */
class GoodsPictureAdapter constructor(private val context: Context,
                                      private var list: MutableList<String> = mutableListOf(),
                                      private val clickCallback: (Int, Int, Int) -> Unit) : RecyclerView.Adapter<GoodsPictureAdapter.PictureViewHolder>() {

    // 图片类型
    private val pictureType = 1

    // 添加类型
    private val addType = 2

    override fun getItemCount(): Int {
        // With 4 pictures the count is 5 and the last row is the add tile; with 6 the count is 6
        // and there is no add tile.
        return if (list.size<6) {
            list.size+1
        } else {
            list.size
        }
    }

    /**
     * 添加数据
     */
    fun addPictures(data: MutableList<String>) {
        list.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * 获取数据
     */
    fun getPictures(): MutableList<String> {
        // Returns the live list itself, so changes made by the caller alter what the adapter shows
        // without any notify call.
        return list
    }

    fun getPictureItems():MutableList<String>{
        return list
    }

    override fun onBindViewHolder(viewHolder: PictureViewHolder, position: Int) {
        viewHolder.itemView.run {
            // Index list.size exists only when the add tile is present, so only that row hides the
            // image container.
            if (list.size==position) {
                findViewById<RelativeLayout>(R.id.rl_add_big_container).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rl_image_container).visibility = View.GONE
            }else {
                findViewById<RelativeLayout>(R.id.rl_add_big_container).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rl_image_container).visibility = View.VISIBLE
                ImageLoader.load(findViewById<ImageView>(R.id.picture_image_view), list[position])
            }
            findViewById<AppCompatImageButton>(R.id.delete_ib).clickWithTrigger {
                // When the list held 6 items, removing one brings the add tile back, so the item
                // count stays at 6. A single notifyItemRemoved would then disagree with
                // getItemCount, so the whole set is refreshed instead.
                val wasFull = getPictureItems().size >= 6
                getPictureItems().removeAt(position)
                if (wasFull) {
                    notifyDataSetChanged()
                } else {
                    notifyItemRemoved(position)
                    // Rebinds the rows after the removed one, so their click handlers capture
                    // their new positions.
                    notifyItemRangeChanged(position, itemCount)
                }
            }
            clickWithTrigger {
                if (getPictureItems().size==position) {
                    // The third argument is the number of free slots; for example, with 4 pictures
                    // the add tile at position 4 reports (4, 2, 2).
                    clickCallback(position, addType, 6-getPictureItems().size)
                } else{
                    clickCallback(position, pictureType, 0)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PictureViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_goods_picture, parent, false)
        return PictureViewHolder(view)
    }

    class PictureViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
