/*
 * Backs a RecyclerView of editable property values, one row per item, each with a text field, an
 * edit button and a delete button. setData fills the list and stores the property definition whose
 * option decides the input type and length limits for every bound field. Typing writes the trimmed
 * text into the row's item and records it in activeItems, and deleting moves the item to
 * removedItems; callers read both lists to learn what changed. The per-view watcher maps let a
 * recycled row drop the listeners of its earlier binding before new ones are attached.
 */
package com.melbebex.jxcapp.jxc.vip.adapter

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.jxcapp.jxc.bean.vip.VipPropListItem
import com.melbebex.jxcapp.jxc.bean.vip.prop.PropValuesItem
import com.melbebex.jxcapp.jxc.common.click
import kotlinx.android.synthetic.main.item_vip_property_edit_grid.view.*
import java.util.regex.Pattern

/**
 * The items list is changed in place by setData and by row deletion, so getItemCount always
 * reflects those changes.
 */
class VipPropertyEditAdapter(private val context: Context, private val items: MutableList<PropValuesItem> = mutableListOf()) : RecyclerView.Adapter<VipPropertyEditAdapter.PropertyViewHolder>() {

    class PropertyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Items whose text was edited, each added once as judged by the item's equals.
     */
    private val activeItems = mutableListOf<PropValuesItem>()
    private val removedItems = mutableListOf<PropValuesItem>()
    /**
     * Keyed by the EditText so a rebind can find and detach the watchers it attached last time.
     */
    private val editWatchers = mutableMapOf<EditText, TextWatcher>()
    private val numberWatchers = mutableMapOf<EditText, TextWatcher>()

    private var propItem: VipPropListItem? = null


    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: PropertyViewHolder, position: Int) {
        val item = items[position]
        val itemView = holder.itemView
        // The position tags tie the click and focus handlers to the row this view currently shows.
        itemView.pro_name_edit.tag = position
        itemView.edit_image_btn.tag = position
        // A recycled view still carries the watchers of its previous item; without removing them,
        // typing would also overwrite that old item and number watchers would stack up.
        editWatchers.remove(itemView.pro_name_edit)?.let { itemView.pro_name_edit.removeTextChangedListener(it) }
        numberWatchers.remove(itemView.pro_name_edit)?.let { itemView.pro_name_edit.removeTextChangedListener(it) }
        // setText runs before the new watcher is attached, so binding does not mark the item as
        // active.
        itemView.pro_name_edit.setText(item?.value)

        // The field stays unfocusable until the edit button is tapped, so touching the row does
        // not open the keyboard.
        itemView.pro_name_edit.isFocusable = false
        itemView.pro_name_edit.isFocusableInTouchMode = false
        itemView.edit_image_btn.click {
            if (itemView.pro_name_edit.tag == position) {
                itemView.pro_name_edit.isFocusable = true
                itemView.pro_name_edit.isFocusableInTouchMode = true
                itemView.pro_name_edit.requestFocus()
                val imm = itemView.pro_name_edit.context
                        .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(itemView.pro_name_edit, 0)
                // Puts the caret after the existing text.
                itemView.pro_name_edit.setSelection(itemView.pro_name_edit.text?.length ?: 0)
            }
        }

        applyInputType(itemView.pro_name_edit)

        itemView.pro_name_edit.onFocusChangeListener = FocusToggleListener(itemView, this, position, item)

        val editWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (activeItems.contains(item)) {
                    item?.value = s?.trim()?.toString()
                } else {
                    item?.value = s?.trim()?.toString()
                    activeItems.add(item)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        }
        editWatchers[itemView.pro_name_edit] = editWatcher
        itemView.pro_name_edit.addTextChangedListener(editWatcher)

        itemView.delete_image_btn.click {
            val deleteItem = items[position]
            // Dropped by id so an edited row that is then deleted is not also reported as active.
            activeItems.removeAll(activeItems.filter { it?.id == deleteItem?.id })
            removedItems.add(deleteItem)
            items.removeAt(position)
            notifyItemRemoved(position)
            // Rebinds the following rows so their tags and click handlers get the shifted
            // positions.
            notifyItemRangeChanged(position, itemCount)
        }
    }

    /**
     * Returns the adapter's own list, not a copy.
     */
    fun getActiveItems(): List<PropValuesItem> {
        return activeItems
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PropertyViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_vip_property_edit_grid, parent, false)
        return PropertyViewHolder(itemView)
    }

    fun applyInputType(edit: AppCompatEditText) {
        // 1 allows integers only, 2 allows decimals; any other or missing textType gives plain
        // text with a length cap of maxLength, or 10 when unset.
        when (propItem?.option?.textType) {
            1 -> {
                edit.inputType = InputType.TYPE_CLASS_NUMBER
                addNumberWatcher(edit,propItem)
            }
            2 -> {
                edit.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
                addNumberWatcher(edit,propItem)
            }
            else -> {
                edit.inputType = InputType.TYPE_CLASS_TEXT
                edit.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(propItem?.option?.maxLength?:10))

            }
        }
    }

    fun addNumberWatcher(edit: EditText, propItem: VipPropListItem?) {
        // With the 100000 default the integer part may have up to 6 digits, since only the digit
        // count of maxLength is used.
        val maxLength = propItem?.option?.maxLength?:100000
        val digitLength = propItem?.option?.digitLength?:2
        edit.addTextChangedListener(NumberInputWatcher(propItem,maxLength,digitLength).also { numberWatchers[edit] = it })
    }

    class NumberInputWatcher(private val propItem: VipPropListItem?, private val maxLength: Int, private val digitLength: Int) : TextWatcher {
        /**
         * Start and length of the most recent insertion, recorded in onTextChanged for use in
         * afterTextChanged.
         */
        private var editStart = 0
        private var editCount = 0

       override fun afterTextChanged(s: Editable?) {
            if (s == null || s.isEmpty())
                return
            // Integer part may have as many digits as maxLength has; decimals are limited to digitLength
            val pattern: Pattern = when (propItem?.option?.textType) {
                // For maxLength 100000 and digitLength 2 this becomes
                // ^[0-9]{0,6}+([.][0-9]{0,2})?$, so 123456.78 matches but 1234567 or 1.234 do not.
                2 -> Pattern.compile("^[0-9]{0,${maxLength.toString().length}}+([.][0-9]{0,$digitLength})?$")
                else -> Pattern.compile("^[0-9]{0,${maxLength.toString().length}}?$")
            }
            // Drop the last typed character when the text no longer matches
            if (!pattern.matcher(s.toString()).matches() && s.isNotEmpty()) {
                // The characters just inserted are removed; when nothing was inserted the last
                // one is. Deleting inside afterTextChanged runs the watchers again, so trimming
                // goes on until the text matches.
                if (editCount > 0 && editStart + editCount <= s.length) {
                    // For example, typing 5 after 12.34 with digitLength 2 gives start 5 and count
                    // 1, so only the 5 is removed; pasting 99 after 12.3 removes both inserted
                    // digits.
                    s.delete(editStart, editStart + editCount)
                } else {
                    s.delete(s.length - 1, s.length)
                }
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            editStart = start
            editCount = count
        }
    }

    fun getRemovedItems(): List<PropValuesItem> {
        return removedItems
    }

    /**
     * propItem is stored before notifyDataSetChanged so the rebind applies the new input type.
     */
    fun setData(data: List<PropValuesItem>, propItem: VipPropListItem?) {
        items.clear()
        items.addAll(data)
        this.propItem = propItem
        notifyDataSetChanged()
    }

    // Hides the edit button while the row's text field has focus and shows it again afterwards
    class FocusToggleListener(private val itemView: View, adapter: VipPropertyEditAdapter, private val position: Int, item: PropValuesItem) : View.OnFocusChangeListener {
        /**
         * The tag check limits the toggle to the position this view was last bound to.
         */
        override fun onFocusChange(v: View?, hasFocus: Boolean) {
            if (!hasFocus && itemView.edit_image_btn.tag == position) {
                itemView.edit_image_btn.visibility = View.VISIBLE
            } else if (hasFocus && itemView.edit_image_btn.tag == position) {
                itemView.edit_image_btn.visibility = View.GONE
            }

        }
    }

}
