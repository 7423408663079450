/*
 * Shows a list of label sizes with a single-choice checkmark, and lets the user type a width and
 * height for a custom size. The adapter keeps one selected index that click handlers,
 * setSelectedItemById and getSelectedItem all share, and each change to it rebinds every row. Each
 * bind detaches the text watchers from the previous bind, fills the row's views, then attaches new
 * watchers. Those watchers write typed numbers straight back into the bound PrintTemplateListItem,
 * so getSelectedItem returns the edited size.
 */
package com.melbebex.jxcapp.jxc.print.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.RecyclerView
import app.main.core.ViewIds
import com.melbebex.android.jxc.R
import com.melbebex.jxcapp.jxc.bean.print.PrintTemplateListItem
import com.melbebex.jxcapp.jxc.common.clickWithTrigger

class SelectLabelSizeAdapter constructor(private val context: Context,
                                         private val labelSizeList: MutableList<PrintTemplateListItem> = mutableListOf())
    : RecyclerView.Adapter<SelectLabelSizeAdapter.LabelSizeViewHolder>() {

    /**
     * Selected labelSize position index
     */
    private var selectedPosition = -1

    /**
     * The holder keeps the watchers it last attached so that the next bind of this recycled view
     * can remove them.
     */
    class LabelSizeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var widthWatcher: TextWatcher? = null
        var heightWatcher: TextWatcher? = null
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(viewHolder: LabelSizeViewHolder, position: Int) {
        val item = labelSizeList[position]

        viewHolder.itemView.apply {
            // The watchers must be removed before the setText calls below. Otherwise the old
            // watchers, which hold the previous row's item, would copy this row's text into that
            // other item.
            viewHolder.widthWatcher?.let { findViewById<AppCompatEditText>(ViewIds.width_edit).removeTextChangedListener(it) }
            viewHolder.heightWatcher?.let { findViewById<AppCompatEditText>(ViewIds.height_edit).removeTextChangedListener(it) }

            // Any labelDefType other than 1 is treated as editable: the edits are filled and a
            // fixed caption is shown. Type 1 shows the size instead, e.g. labelWide 40 and
            // labelHigh 30 give 宽40mm*高30mm.
            if (item?.labelDefType != 1) { //自定义尺寸
                findViewById<TextView>(ViewIds.size_text).text = "自定义尺寸"
                findViewById<AppCompatEditText>(ViewIds.width_edit).setText((item?.labelWide ?: "").toString())
                findViewById<AppCompatEditText>(ViewIds.height_edit).setText((item?.labelHigh ?: "").toString())
            } else {
                findViewById<TextView>(ViewIds.size_text).text = "宽" + "${item?.labelWide}" + "mm*高" + "${item?.labelHigh}" + "mm"

            }
            // The top divider shows only above the first row, and the bottom divider is hidden on
            // the last row.
            if (position > 0 ) findViewById<View>(ViewIds.top_line).visibility = View.GONE
            else findViewById<View>(ViewIds.top_line).visibility = View.VISIBLE
            if (position == itemCount - 1){
                findViewById<View>(ViewIds.line).visibility = View.GONE
            } else findViewById<View>(ViewIds.line).visibility = View.VISIBLE
            findViewById<ImageView>(ViewIds.selected_image).visibility = if (position == selectedPosition) View.VISIBLE else View.GONE
            val customLayout = findViewById<LinearLayout>(ViewIds.custom_label_layout)
            // The width and height inputs appear only when the last row is the selected one and
            // its labelDefType is 2. In every other case they stay hidden.
            if (position == itemCount - 1 && selectedPosition == position){
                if (item?.labelDefType == 2) {
                    customLayout.visibility = View.VISIBLE
                }else customLayout.visibility = View.GONE
            }else customLayout.visibility = View.GONE

            // After a 200 ms delay, the click reads the holder's current adapterPosition rather
            // than the bound position. Then a full refresh moves the checkmark.
            findViewById<LinearLayout>(ViewIds.content_layout).clickWithTrigger {
                it?.postDelayed({
                        selectedPosition = viewHolder.adapterPosition
                        notifyDataSetChanged()
                }, 200)
            }

            // Empty text is ignored, so clearing the field keeps the last stored width. Other text
            // is parsed as an Int into labelWide.
            viewHolder.widthWatcher = object : TextWatcher{
                override fun afterTextChanged(p0: Editable?) {
                    if (p0 == null || p0.isEmpty()) return
                    if (item?.labelDefType != 1) { //自定义尺寸
                        item?.labelWide = p0.toString().toInt()
                    }
                }
                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                }
                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                }
            }.also { findViewById<AppCompatEditText>(ViewIds.width_edit).addTextChangedListener(it) }
            // This mirrors the width watcher and writes into labelHigh.
            viewHolder.heightWatcher = object : TextWatcher{
                override fun afterTextChanged(p0: Editable?) {
                    if (p0 == null || p0.isEmpty()) return
                    if (item?.labelDefType != 1) { //自定义尺寸
                        item?.labelHigh = p0.toString().toInt()
                    }
                }
                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                }
                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                }

            }.also { findViewById<AppCompatEditText>(ViewIds.height_edit).addTextChangedListener(it) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LabelSizeViewHolder {
        return LabelSizeViewHolder(LayoutInflater.from(context).inflate(R.layout.item_select_label_size, parent, false))
    }

    override fun getItemCount() = labelSizeList.size

    /**
     * Get the selected labelSize
     */
    fun getSelectedItem() = if (selectedPosition != -1) labelSizeList[selectedPosition] else null

    /**
     * Update selection status
     */
    fun setSelectedItemById(id: String) {
        // When ids repeat, the first match wins. When nothing matches, the selection is left
        // unchanged.
        val result = labelSizeList.filter { it.id == id }
        if (result.isNotEmpty()) {
            selectedPosition = labelSizeList.indexOf(result[0])
            notifyDataSetChanged()
        }
    }

    /**
     * Add labelSize related
     */
    fun addLabelSizes(data: MutableList<PrintTemplateListItem>) {
        // New items are added to the end, so an existing selectedPosition still points at the same
        // item.
        labelSizeList.addAll(data)
        notifyDataSetChanged()
    }
}
