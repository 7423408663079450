/*
 * Confirm callback for the delete prompt. It closes the prompt, then removes the row at the stored
 * position from the list chosen by the activity's current segment tab.
 */
package com.melbebex.jxcapp.jxc.stock.sale.ui

import android.content.DialogInterface
import android.widget.TextView
import com.flyco.tablayout.SegmentTabLayout
import app.client.core.ViewIds

class ShowDeleteDialogConfirm(val parent: ShowDeleteDialogBuilder):(DialogInterface) -> Unit{

    override fun invoke(p1: DialogInterface) {
        p1.dismiss()
        // Tab index 0 sends the removal to orderAdapter; every other index sends it to
        // goodsAdapter.
        if ((parent.activity.findCachedViewById(ViewIds.tab_layout) as SegmentTabLayout).currentTab==0){
            parent.activity.orderAdapter.removeAt(parent.position)
            // Removing the last order row, for example position 0 of a one-row list, also clears
            // order_text.
            if (parent.activity.orderAdapter.data.size==0){
                (parent.activity.findCachedViewById(ViewIds.order_text) as TextView).text = ""
            }
        }else{
            parent.activity.goodsAdapter.removeAt(parent.position)
        }
    }

}
