/*
 * Shows a list of member attribute items as editable rows, picking one of four row layouts from
 * each item's option.optionTypeId: free input, single choice, multiple choice or date. Choice and
 * date rows pass taps to the itemClick callback with the row kind, the item and its position.
 * Input rows write edits straight back into the item's inputList through a TextWatcher. The
 * watchers map holds the watcher attached to each EditText, so rebinding a recycled view detaches
 * the previous watcher before the new value is shown. The tag on the EditText holds the bound
 * position, and a watcher only writes while that tag equals its own position.
 */
package com.melbebex.jxcapp.jxc.vip.adapter

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputFilter.LengthFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.melbebex.android.jxc.R
import com.melbebex.jxcapp.jxc.bean.vip.VipPropListItem
import com.melbebex.jxcapp.jxc.common.clickWithTrigger

import app.resource.view.ViewIds

import java.util.regex.Pattern

/**
 * 会员属性列表适配器
 */
class AddVipPropListAdapter(
    private val context: Context,
    val items: List<VipPropListItem?>,
    val itemClick: (ItemType, VipPropListItem?, Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View type ids returned by getItemViewType and matched again in onCreateViewHolder to pick a
     * layout.
     */
    private var inputViewType = 0//文本
    private val singleViewType = 1//单选
    private val multipleViewType = 2//多选
    private val dateViewType = 3//日期

    /**
     * Tells itemClick which kind of row was tapped; input rows have no value here because they are
     * edited in place.
     */
    enum class ItemType {
        DATE,
        SINGLE,
        MULTIPLE
    }

    /**
     * Holds the watcher currently attached to each input EditText, so a rebind can remove it.
     * Without this, a recycled EditText would pile up watchers that each keep writing into items
     * it showed earlier.
     */
    private val watchers = HashMap<EditText, TextWatcher>()

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * optionTypeId 1 or 3 gives a single-choice row, 2 or 4 a multiple-choice row and 7 a date
     * row. A null item, a null option or any other id, for example 5, falls through to a text
     * input row.
     */
    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        return when (item?.option?.optionTypeId) {
            1, 3 -> singleViewType
            2, 4 -> multipleViewType
            7 -> dateViewType
            else -> inputViewType
        }
    }

    /**
     * Picks the branch from the holder's class. Each branch sets the name, the required marker and
     * hint, and the value taken from the item's inputList.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        when (holder) {
            //文本
            is InputViewHolder -> {
                holder.itemView.findViewById<AppCompatTextView>(ViewIds.prop_name_text).text =
                    item?.attributeName
                // Only required == 1 shows the marker; any other value, null included, hides it
                // with INVISIBLE, so it still keeps its space in the row.
                if (item?.option?.required == 1) {
                    holder.itemView.findViewById<AppCompatTextView>(ViewIds.is_must_text).visibility =
                        VISIBLE
                    holder.itemView.findViewById<AppCompatEditText>(ViewIds.prop_value_text).hint =
                        "必填"
                } else {
                    holder.itemView.findViewById<AppCompatTextView>(ViewIds.is_must_text).visibility =
                        INVISIBLE
                    holder.itemView.findViewById<AppCompatEditText>(ViewIds.prop_value_text).hint =
                        "请输入"
                }
                val option = item?.option
                val editText = holder.itemView.findViewById<AppCompatEditText>(ViewIds.prop_value_text)
                // The old watcher is removed and the filters are cleared before any setText. This
                // stops the stored value from being written back or clipped by whatever the
                // previous binding installed.
                watchers.remove(editText)?.let { editText.removeTextChangedListener(it) }
                editText.filters = arrayOf<InputFilter>()
                // With no option, the row shows the first stored value but gets no watcher, so
                // edits here are not written into the item.
                if (option == null) {
                    editText.setText(item?.inputList?.firstOrNull() ?: "")
                }
                option?.let {
                    // The tag marks the position this field was last bound to; a watcher writes to
                    // its item only while the tag matches its own position.
                    holder.itemView.findViewById<AppCompatEditText>(ViewIds.prop_value_text).tag =
                        position
                    if (holder.itemView.findViewById<AppCompatEditText>(ViewIds.prop_value_text).tag == position) {
                        // The stored value is set while no watcher is attached, so showing it does
                        // not write back. An empty list gives "" and a null list gives null text.
                        holder.itemView.findViewById<AppCompatEditText>(ViewIds.prop_value_text).setText(
                            item?.inputList?.let { list ->
                                if (list.isNullOrEmpty()) {
                                    ""
                                } else {
                                    list.elementAt(0)
                                }
                            }
                        )
                        //单行输入
                        when (it.textType) {
                            // textType 1 means positive integer, 2 means positive decimal, and any
                            // other value means plain text.
                            1 -> {
                                //正整数
                                holder.itemView.findViewById<AppCompatEditText>(ViewIds.prop_value_text).inputType =
                                    InputType.TYPE_CLASS_NUMBER
                                // The watcher is added after inputType is set and after setText,
                                // so it only sees the user's later edits.
                                addNumberWatcher(
                                    holder.itemView.findViewById(ViewIds.prop_value_text),
                                    item,
                                    position
                                )
                            }
                            2 -> {
                                //正小数
                                holder.itemView.findViewById<AppCompatEditText>(ViewIds.prop_value_text).inputType =
                                    InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
                                addNumberWatcher(
                                    holder.itemView.findViewById(ViewIds.prop_value_text),
                                    item,
                                    position
                                )
                            }
                            else -> {
                                //文本
                                holder.itemView.findViewById<AppCompatEditText>(ViewIds.prop_value_text).inputType =
                                    InputType.TYPE_CLASS_TEXT
                                // The filters were emptied before the setText above, so the stored
                                // value is shown in full; this cap, 10 characters when maxLength
                                // is null, only limits later typing.
                                holder.itemView.findViewById<AppCompatEditText>(ViewIds.prop_value_text).filters =
                                    arrayOf(LengthFilter(it.maxLength ?: 10))
                                addTextWatcher(
                                    holder.itemView.findViewById(ViewIds.prop_value_text),
                                    item,
                                    position
                                )
                            }
                        }
                    }
                }

            }
            //单选
            is SingleViewHolder -> {
                holder.itemView.findViewById<AppCompatTextView>(ViewIds.prop_name_single).text =
                    item?.attributeName
                if (item?.option?.required == 1) {
                    holder.itemView.findViewById<AppCompatTextView>(ViewIds.is_must_text_single).visibility =
                        VISIBLE
                    holder.itemView.findViewById<AppCompatTextView>(ViewIds.prop_value_single).hint =
                        "必填"
                } else {
                    holder.itemView.findViewById<AppCompatTextView>(ViewIds.is_must_text_single).visibility =
                        INVISIBLE
                    holder.itemView.findViewById<AppCompatTextView>(ViewIds.prop_value_single).hint =
                        "请选择"
                }
                // The click handler is set again on every bind, so it captures the item and
                // position this view now shows.
                holder.itemView.findViewById<LinearLayout>(ViewIds.root_layout_single).clickWithTrigger {
                    itemClick(ItemType.SINGLE, item, position)
                }
                // Only the first entry is shown. A null list gives null text.
                holder.itemView.findViewById<AppCompatTextView>(ViewIds.prop_value_single).text =
                    item?.inputList?.let { list ->
                        if (list.isNullOrEmpty()) {
                            ""
                        } else {
                            list.elementAt(0)
                        }
                    }
            }
            //多选
            is MultipleViewHolder -> {
                holder.itemView.findViewById<AppCompatTextView>(ViewIds.prop_name_mul).text =
                    item?.attributeName
                if (item?.option?.required == 1) {
                    holder.itemView.findViewById<AppCompatTextView>(ViewIds.is_must_text_mul).visibility =
                        VISIBLE
                    holder.itemView.findViewById<AppCompatTextView>(ViewIds.prop_value_mul).hint =
                        "必填"
                } else {
                    holder.itemView.findViewById<AppCompatTextView>(ViewIds.is_must_text_mul).visibility =
                        INVISIBLE
                    holder.itemView.findViewById<AppCompatTextView>(ViewIds.prop_value_mul).hint =
                        "请选择（可多选）"
                }
                holder.itemView.findViewById<LinearLayout>(ViewIds.root_layout_mul).clickWithTrigger {
                    itemClick(ItemType.MULTIPLE, item, position)
                }
                // Entries are joined with two spaces and the trailing spaces trimmed. For example,
                // ["A", "B"] builds "A  B  " and shows "A  B". A null list shows "".
                holder.itemView.findViewById<AppCompatTextView>(ViewIds.prop_value_mul).text =
                    item?.inputList?.let { list ->
                        var value = ""
                        list.forEach {
                            value = "$value" + it + "  "
                        }
                        value
                    }.orEmpty().trim()
            }
            //日期
            is DateViewHolder -> {
                holder.itemView.findViewById<AppCompatTextView>(ViewIds.prop_name_date).text =
                    item?.attributeName
                if (item?.option?.required == 1) {
                    holder.itemView.findViewById<AppCompatTextView>(ViewIds.is_must_text_date).visibility =
                        VISIBLE
                    holder.itemView.findViewById<AppCompatTextView>(ViewIds.prop_value_date).hint =
                        "必填"
                } else {
                    holder.itemView.findViewById<AppCompatTextView>(ViewIds.is_must_text_date).visibility =
                        INVISIBLE
                    holder.itemView.findViewById<AppCompatTextView>(ViewIds.prop_value_date).hint =
                        "请选择日期"
                }
                // Date rows are not edited here; tapping passes the item to itemClick, and the row
                // shows whatever first entry inputList holds at bind time.
                holder.itemView.findViewById<LinearLayout>(ViewIds.root_layout_date).clickWithTrigger {
                    itemClick(ItemType.DATE, item, position)
                }
                holder.itemView.findViewById<AppCompatTextView>(ViewIds.prop_value_date).text =
                    item?.inputList?.let { list ->
                        if (list.isNullOrEmpty()) {
                            ""
                        } else {
                            list.elementAt(0)
                        }
                    }
            }
        }
    }

    /**
     * Any viewType that is not single, multiple or date gets the input layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == singleViewType) {
            return SingleViewHolder(
                LayoutInflater.from(context)
                    .inflate(R.layout.layout_add_vip_prop_select_single, parent, false)
            )
        } else if (viewType == multipleViewType) {
            return MultipleViewHolder(
                LayoutInflater.from(context)
                    .inflate(R.layout.layout_add_vip_prop_select_multiple, parent, false)
            )
        } else if (viewType == dateViewType) {
            return DateViewHolder(
                LayoutInflater.from(context)
                    .inflate(R.layout.layout_add_vip_prop_select_date, parent, false)
            )
        }
        return InputViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.layout_add_vip_prop_input, parent, false)
        )
    }

    /**
     * The holders have no fields; each bind looks its views up with findViewById by id.
     */
    inner class InputViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    inner class SingleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    inner class MultipleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    inner class DateViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * maxLength is used as a number, not a character count: its digit count sets how many integer
     * digits are allowed. digitLength sets how many decimal places are allowed.
     */
    private class NumberTextWatcher(
        private val text: EditText,
        private val position: Int,
        private val item: VipPropListItem?,
        private val maxLength: Int,
        private val digitLength: Int
    ) : TextWatcher {
        /**
         * onTextChanged records the start and length of the latest insertion, so afterTextChanged
         * can remove exactly those characters.
         */
        private var editStart = 0
        private var editCount = 0

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            editStart = start
            editCount = count
        }

        override fun afterTextChanged(s: Editable?) {
            // Clearing the field stores an empty list, not a list holding "".
            if (s == null || s.isEmpty()) {
                val list = ArrayList<String>()
                if (text.tag == position) {
                    item?.inputList = list
                }
                return
            }
            //小数或整数
            val pattern = if (item?.option?.textType == 2) {
                // With maxLength 100000 (6 digits) and digitLength 2, the integer part may have up
                // to 6 digits, followed by an optional dot and up to 2 decimals. "123.45" and
                // "12." match, but "123.456" does not.
                Pattern.compile("^[0-9]{0," + maxLength.toString().length + "}+([.][0-9]{0," + digitLength + "})?$")
            } else {
                // Anchored at both ends, so up to as many digits as maxLength has. With 100000,
                // "1234567" fails.
                Pattern.compile("^[0-9]{0," + maxLength.toString().length + "}?$")
            }
            // A rejected edit drops the characters just inserted, or the last character when
            // nothing was inserted, and returns without storing. The delete fires this watcher
            // again, which checks the shorter text.
            if (!pattern.matcher(s.toString()).matches() && s != null && s.isNotEmpty()) {
                // Example: "12.34" plus a typed "5" gives start 5 and count 1, so "12.345" fails
                // and delete(5, 6) brings back "12.34". When count is 0, as after a deletion, or
                // the range runs past the end, the last character is dropped instead.
                if (editCount > 0 && editStart + editCount <= s.length) {
                    s.delete(editStart, editStart + editCount)
                } else {
                    s.delete(s.length - 1, s.length)
                }
                return
            }
            // Accepted text is stored trimmed, as a single-entry list that replaces any earlier
            // list.
            val list = ArrayList<String>()
            list.add(s.trim().toString())
            // The tag check skips the write once this EditText has been rebound to another
            // position.
            if (text.tag == position) {
                item?.inputList = list
            }
        }
    }

    /**
     * Stores the trimmed text after every change without checking it. A cleared field stores [""],
     * whereas the number watcher stores an empty list.
     */
    private class TextInputWatcher(
        private val text: EditText,
        private val position: Int,
        private val item: VipPropListItem?
    ) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun afterTextChanged(s: Editable?) {
            val list = ArrayList<String>()
            list.add(s?.trim().toString())
            if (text.tag == position) {
                item?.inputList = list
            }
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }
    }


    /**
     * A missing maxLength defaults to 100000, which allows six integer digits, and a missing
     * digitLength defaults to 2 decimals. The watcher is recorded in watchers so the next bind of
     * this EditText can detach it.
     */
    private fun addNumberWatcher(text: EditText, item: VipPropListItem?, position: Int) {
        text.addTextChangedListener(
            NumberTextWatcher(
                text,
                position,
                item,
                item?.option?.maxLength ?: 100000,
                item?.option?.digitLength ?: 2
            ).also { watchers[text] = it }
        )
    }

    /**
     * Records the watcher in watchers, the same as the number path, so a rebind removes it before
     * setting new text.
     */
    private fun addTextWatcher(text: EditText, item: VipPropListItem?, position: Int) {
        text.addTextChangedListener(TextInputWatcher(text, position, item).also { watchers[text] = it })
    }

}
