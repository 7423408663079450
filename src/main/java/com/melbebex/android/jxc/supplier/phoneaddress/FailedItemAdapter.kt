/*
 * Lists the rows that failed an import, each with a name, a phone and a failure reason. The first
 * row gets a blue background and blue text. getItemViewType gives that row its own view type, so
 * its tinted holder is never rebound to another position. The other rows keep the layout's default
 * colours.
 */
package com.melbebex.android.jxc.supplier.phoneaddress

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.supplier.FailedItem
import res.ViewIds

class FailedItemAdapter(private val context: Context, private val dataList: List<FailedItem>) : RecyclerView.Adapter<FailedItemAdapter.FailedItemViewHolder>() {
    
        override fun onBindViewHolder(holder: FailedItemViewHolder, position: Int) {
            // Typed as nullable, so each text below is set through a safe call. A null element
            // shows empty text.
            val item: FailedItem? = dataList[position]
    
            val itemView: View = holder.itemView
    
            if (position== 0){
                // Applied only to row 0, and never reset. This holds only because view type 1 is
                // used by no other position.
                val hoverSelectedBlue = Color.parseColor("#DBE4F2")
                itemView.setBackgroundColor(hoverSelectedBlue)
                itemView.findViewById<AppCompatTextView>(ViewIds.tvFailedName).setTextColor(Color.parseColor("#4D79BE"))
                itemView.findViewById<AppCompatTextView>(ViewIds.tvFailedPhone).setTextColor(Color.parseColor("#4D79BE"))
                itemView.findViewById<AppCompatTextView>(ViewIds.tvFailedReason).setTextColor(Color.parseColor("#4D79BE"))
            }
    
            itemView.findViewById<AppCompatTextView>(ViewIds.tvFailedName).text = item?.name
            itemView.findViewById<AppCompatTextView>(ViewIds.tvFailedPhone).text = item?.phone
            itemView.findViewById<AppCompatTextView>(ViewIds.tvFailedReason).text = item?.failedReason
    
        }
    
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FailedItemViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.item_import_phone_fail, parent, false)
            return FailedItemViewHolder(view)
        }
    
    
        override fun getItemCount() = dataList.size

        // The tinted first row uses its own view type so its view is only reused for that row.
        override fun getItemViewType(position: Int) = if (position == 0) 1 else 0
    
    
        /**
         * A plain holder. Binding looks each view up by id every time.
         */
        class FailedItemViewHolder(view: View) :
            RecyclerView.ViewHolder(view)
    }
