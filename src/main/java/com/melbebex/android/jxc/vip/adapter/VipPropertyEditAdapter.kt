/*
 * Lists the values of one VIP property as editable rows and records which values the user changed
 * and which they deleted, so callers can read both lists afterwards. updateValues replaces the
 * rows and sets propListItem, whose option picks each field's input type, length limit and decimal
 * limit. A row's field stays unfocusable until its edit button is tapped, and focus changes then
 * hide or show that button. Text watchers are kept in maps keyed by the EditText, so rebinding a
 * recycled row detaches the watchers of the item it showed before.
 */
package com.melbebex.android.jxc.vip.adapter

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
import com.melbebex.android.jxc.bean.vip.VipPropListItem
import com.melbebex.android.jxc.bean.vip.prop.PropValuesItem
import com.melbebex.android.jxc.common.click
import kotlinx.android.synthetic.main.item_vip_property_edit_grid.view.*
import com.melbebex.android.jxc.common.dropRefusedInput
import java.util.regex.Pattern

class VipPropertyEditAdapter(
    private val context: Context,
    private val list: MutableList<PropValuesItem> = mutableListOf()
) :
    RecyclerView.Adapter<VipPropertyEditAdapter.PropertyViewHolder>() {
    /**
     * Read by applyInputType and configDecimal on every bind. When it is null, fields fall back to
     * plain text limited to 10 characters.
     */
    var propListItem: VipPropListItem? = null
    /**
     * Holds each changed item once. New text is written into the same item objects that list
     * holds.
     */
    private var editedValues: MutableList<PropValuesItem> = mutableListOf()
    /**
     * Items removed through a row's delete button, in the order they were deleted.
     */
    private var removedValues: MutableList<PropValuesItem> = mutableListOf()
    /**
     * One watcher per field view, so the next bind of that view can detach the watcher tied to its
     * previous item.
     */
    private val editWatchers = mutableMapOf<EditText, TextWatcher>()
    private val decimalWatchers = mutableMapOf<EditText, TextWatcher>()

    override fun getItemCount(): Int = list.size

    fun getRemovedValues(): List<PropValuesItem> = removedValues

    fun getEditedValues(): List<PropValuesItem> = editedValues

    private fun onEditFocusChanged(
        itemView: View,
        position: Int,
        v: View,
        hasFocus: Boolean
    ) {
        // The tag check makes the button react only while the row is still bound to the position
        // this listener captured.
        if (!hasFocus) {
            if (itemView.edit_image_btn.tag == position) {
                itemView.edit_image_btn.visibility = View.VISIBLE
                return
            }
        }

        if (hasFocus) {
            if (itemView.edit_image_btn.tag == position) {
                itemView.edit_image_btn.visibility = View.GONE
            }
        }
    }

    /**
     * textType 1 gives digits only and textType 2 digits with a decimal point, and both get a
     * DecimalInputWatcher. Any other value, including a null option, gives plain text capped at
     * option.maxLength, or 10 characters when that is null.
     */
    private fun applyInputType(text: AppCompatEditText) {
        when (propListItem?.option?.textType) {
            1 -> {
                text.inputType = InputType.TYPE_CLASS_NUMBER
                configDecimal(text, propListItem)
            }
            2 -> {
                text.inputType =
                    InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
                configDecimal(text, propListItem)
            }
            else -> {
                text.inputType = InputType.TYPE_CLASS_TEXT
                text.filters = arrayOf(
                    InputFilter.LengthFilter(
                        propListItem?.option?.maxLength ?: 10
                    )
                )
            }
        }
    }

    override fun onBindViewHolder(viewHolder: PropertyViewHolder, position: Int) {
        val item = list[position]
        viewHolder.itemView.apply {
            // Both tags store the bound position, and the click and focus handlers compare against
            // them.
            pro_name_edit.tag = position
            edit_image_btn.tag = position
            // Detaching the old watchers before setText keeps the loaded text from being recorded
            // as an edit of the previous item or trimmed by its limits.
            editWatchers.remove(pro_name_edit)?.let { pro_name_edit.removeTextChangedListener(it) }
            decimalWatchers.remove(pro_name_edit)?.let { pro_name_edit.removeTextChangedListener(it) }
            pro_name_edit.setText(item?.value)
            // Each bind starts the field read-only. Only the edit button below unlocks it.
            pro_name_edit.isFocusable = false
            pro_name_edit.isFocusableInTouchMode = false
            // Unlocks and focuses the field, opens the soft keyboard and puts the cursor at the
            // end of the text.
            edit_image_btn.click {
                if (pro_name_edit.tag == position) {
                    pro_name_edit.isFocusable = true
                    pro_name_edit.isFocusableInTouchMode = true
                    pro_name_edit.requestFocus()
                    (pro_name_edit.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(
                        pro_name_edit,
                        0
                    )
                    pro_name_edit.setSelection(pro_name_edit.text?.length ?: 0)
                }
            }
            // This runs after setText, so the new decimal watcher does not check the value being
            // loaded.
            applyInputType(pro_name_edit)
            pro_name_edit.setOnFocusChangeListener { v, hasFocus ->
                this@VipPropertyEditAdapter.onEditFocusChanged(this, position, v, hasFocus)
            }
            val editWatcher = object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {

                    // Saves the trimmed text into the item and adds the item to editedValues only
                    // on its first change, so it appears there once.
                    if (editedValues.contains(item)) {
                        item?.value = s?.trim()?.toString()
                    } else {
                        item?.value = s?.trim()?.toString()
                        editedValues.add(item)
                    }

                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }
            }
            editWatchers[pro_name_edit] = editWatcher
            pro_name_edit.addTextChangedListener(editWatcher)
            // Drops every edited entry whose id equals the removed item's id, then records the
            // item as removed and takes it out of list.
            delete_image_btn.click {
                val removedItem = list[position]
                val tempList = mutableListOf<PropValuesItem>()
                for (item in editedValues) {
                    if (item?.id == removedItem?.id) {
                        tempList.add(item)
                    }
                }
                editedValues.removeAll(tempList)
                removedValues.add(removedItem)
                list.removeAt(position)
                notifyItemRemoved(position)
                // Rebinds the rows from the removed index to the end, so their captured positions
                // and tags match their new indexes. For example, deleting row 1 of 4 rebinds the
                // old rows 2 and 3 as rows 1 and 2.
                notifyItemRangeChanged(position, itemCount)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PropertyViewHolder {
        val itemView = LayoutInflater.from(context).inflate(
            R.layout.item_vip_property_edit_grid,
            parent,
            false
        )

        return PropertyViewHolder(itemView)
    }

    /**
     * editedValues and removedValues are kept, not cleared, when the rows are replaced.
     */
    fun updateValues(data: List<PropValuesItem>, item: VipPropListItem?) {
        list.clear()
        list.addAll(data)
        propListItem = item
        notifyDataSetChanged()
    }

    private fun configDecimal(text: EditText, item: VipPropListItem?) {
        // Without option values the limits default to 100000 and 2 decimal places.
        val maxLength = item?.option?.maxLength ?: 100000    //最大长度
        val digitLength = item?.option?.digitLength ?: 2//小数位

        val watcher = DecimalInputWatcher(item, maxLength, digitLength)
        // Kept in decimalWatchers so the next bind of this field can remove it before adding a new
        // one.
        decimalWatchers[text] = watcher
        text.addTextChangedListener(watcher)
    }

    class PropertyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    private class DecimalInputWatcher(
        val item: VipPropListItem?,
        val maxLength: Int,
        val digitLength: Int
    ) : TextWatcher {
        /**
         * Filled in by onTextChanged so that afterTextChanged knows which characters the last
         * change inserted.
         */
        private var editStart = 0
        private var editCount = 0

        override fun afterTextChanged(s: Editable?) {
            if (s.isNullOrEmpty()) return
            // The integer part may have as many digits as maxLength has characters, so 100000
            // allows 6 digits. textType 2 also allows a dot followed by up to digitLength digits.
            // With 100000 and 2, "123456.78" matches, while "1234567" and "1.234" do not.
            val regex = when (item?.option?.textType) {
                2 -> {
                    "^[0-9]{0,${maxLength.toString().length}}+([.][0-9]{0,$digitLength})?$"
                }
                else -> {
                    "^[0-9]{0,${maxLength.toString().length}}?$"
                }
            }
            val p = Pattern.compile(regex)
            val m = p.matcher(s?.toString() ?: "")
            val matched = m.matches()
            // The characters just inserted are removed; when nothing was inserted the last one
            // is. Deleting from the Editable fires this watcher again, so trimming goes on until
            // the text matches or becomes empty.
            if (!matched && s!!.isNotEmpty()) {
                s.dropRefusedInput(editStart, editCount)
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // start is where the change began and count is how many characters were inserted.
            editStart = start
            editCount = count
        }
    }
}
