/*
 * Handles drag reordering and item highlighting for a RecyclerView through ItemTouchHelper. It
 * forwards moves, dismissals and the end of each gesture to an ItemTouchAdapter supplied by the
 * list owner. An item turns light grey while it is selected, and clearView makes it transparent
 * again just before onItemClear runs. Grid layouts can drag in four directions, while other
 * layouts can only drag up and down.
 */
package com.melbebex.android.jxc.common

import android.graphics.Canvas
import android.graphics.Color
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

class ItemTouchHelperCallback(private val itemTouchAdapter: ItemTouchAdapter): ItemTouchHelper.Callback() {
    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        // Idle is the state reported when a gesture ends, so only an active drag or swipe tints
        // the item; clearView undoes the tint.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            //选中时 Item 背景改为灰色
            viewHolder!!.itemView.setBackgroundColor(Color.LTGRAY)
        }
        super.onSelectedChanged(viewHolder, actionState)
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        val position: Int = viewHolder.adapterPosition
        itemTouchAdapter.onItemDismiss(position)
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        //拖拽结束后 item背景恢复透明
        viewHolder.itemView.setBackgroundColor(0)
        itemTouchAdapter.onItemClear(viewHolder)
    }

    /**
     * Long-press drags are off, so a drag has to be started by calling startDrag on the
     * ItemTouchHelper.
     */
    override fun isLongPressDragEnabled(): Boolean {
        return false
    }

    override fun isItemViewSwipeEnabled(): Boolean {
        return true
    }

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        return if (recyclerView.layoutManager is GridLayoutManager) {
            val dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
            // The swipe flags are zero in both branches, so the helper offers drag movement only.
            val swipeFlags = 0
            ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags)
        } else {
            val dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN
            val swipeFlags = 0
            ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags)
        }
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        /**[viewHolder] 拖拽起始位置[target] 拖拽结束位置
         */
        val fromPosition = viewHolder.adapterPosition
        val targetPosition = target.adapterPosition
        itemTouchAdapter.onItemMove(fromPosition, targetPosition)
        // Returning true tells ItemTouchHelper the move was applied, so the drag carries on from
        // the target position.
        return true
    }

    override fun onChildDraw(
        c: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        // While swiping, opacity falls linearly with the horizontal offset: on a 400 px wide item,
        // a dX of -100 gives alpha 1 - 100/400 = 0.75, and a full-width offset gives 0.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            //滑动时按水平偏移量淡出
            val alpha = 1 - Math.abs(dX) / viewHolder.itemView.width
            viewHolder.itemView.alpha = alpha
            viewHolder.itemView.translationX = dX
        } else {
            super.onChildDraw(
                c, recyclerView, viewHolder,
                dX, dY, actionState, isCurrentlyActive
            )
        }
    }


    interface ItemTouchAdapter{
        fun onItemMove(fromPosition: Int,toPosition:Int)
        fun onItemDismiss(position: Int)
        /**
         * This is an optional hook with an empty default, called after the item's background has
         * been reset.
         */
        fun onItemClear(viewHolder:RecyclerView.ViewHolder){

        }
    }

}
