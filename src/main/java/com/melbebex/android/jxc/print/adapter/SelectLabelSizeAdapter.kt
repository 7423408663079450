/*
 * Shows a selectable list of label templates. Each template is either a fixed size, shown as width
 * by height in millimetres, or a custom size the user can type. A single selectedPosition index,
 * with -1 meaning none, drives the check mark and the custom-size inputs, and getSelectedItem
 * reads it back. Tapping a row sets that index after a 200 ms delay and redraws the list, and
 * selectById sets it from an item id. While an item is bound, its two text fields write typed
 * numbers into that item's labelWide and labelHigh through watchers attached to the views.
 */
package com.melbebex.android.jxc.print.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.print.PrintTemplateListItem
import com.melbebex.android.jxc.common.clickWithTrigger

class SelectLabelSizeAdapter(
    val context: Context,
    val list: MutableList<PrintTemplateListItem> = mutableListOf()
) : RecyclerView.Adapter<SelectLabelSizeAdapter.LabelSizeViewHolder>() {

    /**
     * -1 means nothing is selected. The value is set only in the row click handler and in
     * selectById.
     */
    private var selectedPosition = -1

    /**
     * Returns null until a selection has been made. Otherwise it returns the list entry at the
     * stored index.
     */
    fun getSelectedItem(): PrintTemplateListItem? {
        return if(selectedPosition == -1) null else list[selectedPosition]
    }

    override fun getItemCount(): Int {
        return list.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(viewHolder: LabelSizeViewHolder, position: Int) {
        val item: PrintTemplateListItem? = list[position]
        viewHolder.itemView.apply {
            // The watcher attached in the previous bind is stored as a view tag and removed before
            // setText runs. Without this, filling the field for this item would write its text
            // into whichever item the recycled view showed before.
            val etWidth = findViewById<AppCompatEditText>(R.id.et_label_width)
            val etHeight = findViewById<AppCompatEditText>(R.id.et_label_height)
            (etWidth.getTag(R.id.et_label_width) as? TextWatcher)?.let { etWidth.removeTextChangedListener(it) }
            (etHeight.getTag(R.id.et_label_height) as? TextWatcher)?.let { etHeight.removeTextChangedListener(it) }
            // labelDefType 1 is a fixed size, so width 40 and height 30 give 宽40mm*高30mm. Any
            // other type, or a null item, shows the custom label and fills both inputs, using an
            // empty string for a missing value.
            if (item?.labelDefType == 1) {
                findViewById<TextView>(R.id.tv_label_size).text = "宽${item.labelWide}mm*高${item.labelHigh}mm"
            } else {
                findViewById<TextView>(R.id.tv_label_size).text =  "自定义尺寸"
                findViewById<AppCompatEditText>(R.id.et_label_width).setText((item?.labelWide?:"") .toString())
                findViewById<AppCompatEditText>(R.id.et_label_height).setText((item?.labelHigh?:"") .toString())
            }
            // The top divider appears only on the first row, and the bottom divider is hidden only
            // on the last row.
            if (position > 0){
                findViewById<View>(R.id.v_top_divider).visibility = View.GONE
            }else{
                findViewById<View>(R.id.v_top_divider).visibility = View.VISIBLE
            }
            if (position == itemCount - 1){
                findViewById<View>(R.id.v_bottom_divider).visibility = View.GONE
            }else{
                findViewById<View>(R.id.v_bottom_divider).visibility = View.VISIBLE
            }
            if (position == selectedPosition) {
                findViewById<AppCompatImageView>(R.id.iv_selected_flag).visibility = View.VISIBLE

            } else {
                findViewById<AppCompatImageView>(R.id.iv_selected_flag).visibility = View.GONE
            }
            // The size inputs only show for the last item when it is selected and custom-sized
            if (position == itemCount-1 && position == selectedPosition && (item?.labelDefType == 2)){
                findViewById<LinearLayout>(R.id.ll_customize_size).visibility = View.VISIBLE
            }else{
                findViewById<LinearLayout>(R.id.ll_customize_size).visibility = View.GONE
            }
            // The delayed task reads adapterPosition when it runs, so the index matches the row's
            // position at that moment. RecyclerView.NO_POSITION is -1, which equals the
            // no-selection value.
            findViewById<LinearLayout>(R.id.content_layout).clickWithTrigger {
                it.postDelayed({
                    selectedPosition = viewHolder.adapterPosition
                    notifyDataSetChanged()
                },200)
            }
            // The watchers are attached after the setText calls above, so filling the fields
            // during binding does not trigger a write-back into the item.
            val wideWatcher = LabelWideWatcher(item)
            val highWatcher = LabelHighWatcher(item)
            etWidth.addTextChangedListener(wideWatcher)
            etWidth.setTag(R.id.et_label_width, wideWatcher)
            etHeight.addTextChangedListener(highWatcher)
            etHeight.setTag(R.id.et_label_height, highWatcher)
        }
    }

    /**
     * Empty text is ignored, so clearing the field keeps the last stored width. Fixed-size items
     * (type 1) are never changed.
     */
    class LabelWideWatcher(private val item: PrintTemplateListItem?) : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            if (!s.isNullOrEmpty() && item?.labelDefType != 1) {
                item?.labelWide = s.toString().toInt()
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

    }

    /**
     * Applies the same rules as LabelWideWatcher, but writes labelHigh.
     */
    class LabelHighWatcher(private val item: PrintTemplateListItem?) : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            if (!s.isNullOrEmpty() && item?.labelDefType != 1) {
                item?.labelHigh = s.toString().toInt()
            }
        }
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LabelSizeViewHolder {
        return LabelSizeViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.item_select_label_size, parent, false)
        )
    }


    /**
     * Appends to the existing list without clearing it, and leaves selectedPosition unchanged.
     */
    fun addData(data: List<PrintTemplateListItem>) {
        list.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * The first item whose id equals the argument becomes selected, and a null id matches an item
     * whose id is null. With no match, the current selection stays and nothing is redrawn.
     */
    fun selectById(id: String?) {
        val result = list.filter { it?.id == id }
        if (result.isNotEmpty()){
            selectedPosition = list.indexOf(result[0])
            notifyDataSetChanged()
        }
    }

    class LabelSizeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
