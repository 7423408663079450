/*
 * Shows a form of VIP property rows in a RecyclerView, one row kind per option type: single
 * choice, multiple choice, date, or free text input. getItemViewType picks the kind from
 * option.optionTypeId, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills
 * in the name, the required marker, the hint and the current value from inputList. The three
 * select kinds only report taps through itemClick and never change inputList here. Input rows
 * write typed text back into item.inputList through TextWatchers. Those watchers are kept in
 * watchers so a recycled EditText can drop its old one, and they check the EditText tag against
 * their own position before writing.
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
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.vip.VipPropListItem
import com.melbebex.android.jxc.common.clickWithTrigger
import res.ViewIds
import com.melbebex.android.jxc.common.dropRefusedInput
import java.util.regex.Pattern

/**
 * The adapter writes into the inputList of items in list, so the caller sees text edits on the
 * same objects it passed in.
 */
class AddVipPropListAdapter(
    private val context: Context,
    val list: MutableList<VipPropListItem>,
    val itemClick: (ItemType, VipPropListItem?, Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Tells itemClick which kind of selector row was tapped; input rows report no clicks, so there
     * is no value for them.
     */
    enum class ItemType{
        DATE , SINGLE , MULTIPLE
    }

    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder; inputViewType
     * is also the fallback for any unmatched option type.
     */
    private var inputViewType = 0

    private val singleViewType = 1

    private val multipleViewType = 2

    private val dateViewType = 3

    /**
     * Maps each EditText to the watcher last added to it, so a rebind can remove that watcher
     * before attaching a new one for another item.
     */
    private val watchers = HashMap<EditText, TextWatcher>()

    override fun getItemCount() = list.size

    /**
     * Maps optionTypeId as follows: 1 or 3 gives single, 2 or 4 gives multiple, and 7 gives date.
     * Anything else, including a null option or an id such as 5, gives an input row.
     */
    override fun getItemViewType(position: Int): Int {
        val item = list[position]
        val type = item?.option?.optionTypeId
        return when {
            type == 1 || type == 3 -> {
                singleViewType
            }
            type == 2 || type == 4 -> {
                multipleViewType
            }
            type == 7 -> {
                dateViewType
            }
            else -> {
                inputViewType
            }
        }
    }

    /**
     * Dispatches on the holder class created in onCreateViewHolder, and every branch rereads its
     * views by id from itemView.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val item = list[position]
        when (viewHolder) {
            is SingleViewHolder -> {
                viewHolder.itemView.findViewById<AppCompatTextView>(ViewIds.prop_name_single).text = item?.attributeName

                val isRequired = item?.option?.required == 1
                if (isRequired) {
                    viewHolder.itemView.findViewById<AppCompatTextView>(ViewIds.required_flag_single).visibility = View.VISIBLE
                    viewHolder.itemView.findViewById<AppCompatTextView>(ViewIds.prop_value_single).hint = "必填"
                } else {
                    viewHolder.itemView.findViewById<AppCompatTextView>(ViewIds.required_flag_single).visibility = View.INVISIBLE
                    viewHolder.itemView.findViewById<AppCompatTextView>(ViewIds.prop_value_single).hint = "请选择"
                }
                // The listener is replaced on each bind and captures the item and position of this
                // bind.
                viewHolder.itemView.findViewById<LinearLayout>(ViewIds.root_layout_single).clickWithTrigger {
                    itemClick.invoke(ItemType.SINGLE , item , position)
                }
                // Only the first inputList entry is shown; a null or empty list shows an empty
                // string.
                viewHolder.itemView.findViewById<AppCompatTextView>(ViewIds.prop_value_single).text =
                    if (item?.inputList.isNullOrEmpty()) {""} else {item?.inputList?.get(0)}
            }
            is MultipleViewHolder -> {
                viewHolder.itemView.findViewById<AppCompatTextView>(ViewIds.prop_name_mul).text = item?.attributeName

                val isRequired = item?.option?.required == 1
                if (isRequired) {
                    viewHolder.itemView.findViewById<AppCompatTextView>(ViewIds.required_flag_mul).visibility = View.VISIBLE
                    viewHolder.itemView.findViewById<AppCompatTextView>(ViewIds.prop_value_mul).hint = "必填"
                } else {
                    viewHolder.itemView.findViewById<AppCompatTextView>(ViewIds.required_flag_mul).visibility = View.INVISIBLE
                    viewHolder.itemView.findViewById<AppCompatTextView>(ViewIds.prop_value_mul).hint = "请选择（可多选）"
                }

                viewHolder.itemView.findViewById<LinearLayout>(ViewIds.root_layout_mul).clickWithTrigger {
                    itemClick.invoke(ItemType.MULTIPLE , item , position)
                }

                // Entries are joined with two spaces and the trailing gap is trimmed. For example,
                // ["A","B"] builds "A  B  " and shows "A  B".
                var joinedText = ""
                item?.inputList?.let {
                    for (i in it) {
                        joinedText += "$i"
                        joinedText+= "  "
                    }
                }
                viewHolder.itemView.findViewById<AppCompatTextView>(ViewIds.prop_value_mul).text = joinedText.trim()
            }
            is DateViewHolder -> {
                viewHolder.itemView.findViewById<AppCompatTextView>(ViewIds.prop_name_date).text = item?.attributeName

                val isRequired = item?.option?.required == 1
                if (isRequired) {
                    viewHolder.itemView.findViewById<AppCompatTextView>(ViewIds.required_flag_date).visibility = View.VISIBLE
                    viewHolder.itemView.findViewById<AppCompatTextView>(ViewIds.prop_value_date).hint = "必填"
                } else {
                    viewHolder.itemView.findViewById<AppCompatTextView>(ViewIds.required_flag_date).visibility = View.INVISIBLE
                    viewHolder.itemView.findViewById<AppCompatTextView>(ViewIds.prop_value_date).hint = "请选择日期"
                }
                viewHolder.itemView.findViewById<LinearLayout>(ViewIds.root_layout_date).clickWithTrigger {
                    itemClick.invoke(ItemType.DATE , item , position)
                }
                viewHolder.itemView.findViewById<AppCompatTextView>(ViewIds.prop_value_date).text =
                    if (item?.inputList.isNullOrEmpty()) {""} else {item?.inputList?.get(0)}
            }
            else -> {
                // 输入框
                viewHolder.itemView.findViewById<AppCompatTextView>(ViewIds.prop_name_input).text = item?.attributeName

                val isRequired = item?.option?.required == 1
                if (isRequired) {
                    viewHolder.itemView.findViewById<AppCompatTextView>(ViewIds.required_flag_input).visibility = View.VISIBLE
                    viewHolder.itemView.findViewById<AppCompatEditText>(ViewIds.prop_value_text).hint = "必填"
                } else {
                    viewHolder.itemView.findViewById<AppCompatTextView>(ViewIds.required_flag_input).visibility = View.INVISIBLE
                    viewHolder.itemView.findViewById<AppCompatEditText>(ViewIds.prop_value_text).hint = "请输入"
                }

                val option = item?.option
                val editText = viewHolder.itemView.findViewById<AppCompatEditText>(ViewIds.prop_value_text)
                // The old watcher must go before any setText below; otherwise loading this item's
                // value would fire the previous item's watcher and overwrite its inputList.
                watchers.remove(editText)?.let { editText.removeTextChangedListener(it) }
                // Clears any LengthFilter left by an earlier plain-text bind of this recycled
                // view, so numeric rows are not cut to that length.
                editText.filters = arrayOf<InputFilter>()
                // With no option, the value is shown but no watcher is attached, so edits are not
                // stored.
                if (option == null) {
                    editText.setText(if (item?.inputList.isNullOrEmpty()) {""} else {item?.inputList?.get(0)})
                }
                option?.let {
                    val id = ViewIds.prop_value_text
                    // The tag records which position this EditText is bound to; the watchers
                    // compare it with their captured position before writing into item.inputList.
                    viewHolder.itemView.findViewById<AppCompatEditText>(id).tag = position
                    if (viewHolder.itemView.findViewById<AppCompatEditText>(id).tag == position) {
                        // The text is set before a watcher is attached, so showing the stored
                        // value does not write it back.
                        viewHolder.itemView.findViewById<AppCompatEditText>(id).setText(
                            if (item.inputList.isNullOrEmpty()) {""} else {item.inputList!![0]}
                        )

                        // textType 1 accepts digits only and 2 accepts decimals, both checked by
                        // bindDecimalWatcher. Any other value gives plain text limited to
                        // option.maxLength characters, or 10 when that is null.
                        when (option.textType) {
                            1 -> { // 整数
                                viewHolder.itemView.findViewById<AppCompatEditText>(id).inputType = InputType.TYPE_CLASS_NUMBER
                                bindDecimalWatcher(viewHolder.itemView.findViewById(id), item, position)
                            }
                            2 -> { // 小数
                                viewHolder.itemView.findViewById<AppCompatEditText>(id).inputType = InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_CLASS_NUMBER
                                bindDecimalWatcher(viewHolder.itemView.findViewById(id), item, position)
                            }
                            else -> { // 普通
                                viewHolder.itemView.findViewById<AppCompatEditText>(id).inputType = InputType.TYPE_CLASS_TEXT
                                viewHolder.itemView.findViewById<AppCompatEditText>(id).filters = arrayOf<InputFilter>(InputFilter.LengthFilter(option.maxLength ?: 10))
                                bindPlainWatcher(viewHolder.itemView.findViewById(id), item, position)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 绑定小数或整数
     */
    fun bindDecimalWatcher(text: EditText, item: VipPropListItem, position: Int) {
        // Adds a watcher that checks each edit against a digit pattern, undoes input that does not
        // match, and stores accepted text into item.inputList. Only the digit count of maxNum is
        // used. For example, the default 100000 allows up to 6 integer digits, and digitLength, 2
        // by default, limits the decimal places.
        val maxNum = item.option?.maxLength ?: 100000
        val digitLength = item.option?.digitLength ?: 2
        text.addTextChangedListener(object : TextWatcher {
            // Span of the most recent change, kept for dropRefusedInput to know which characters
            // were just inserted.
            private var editStart = 0
            private var editCount = 0

            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
                editStart = start
                editCount = count
            }

            override fun afterTextChanged(s: Editable?) {
                // Empty text stores an empty list rather than a list holding an empty string.
                if (s.isNullOrEmpty()) {
                    if (text.tag == position) {
                        item.inputList = arrayListOf()
                    }
                } else {
                    val decimalMatch = item.option?.textType == 2

                    // With maxNum 100000 and digitLength 2, the decimal pattern becomes
                    // ^[0-9]{0,6}+([.][0-9]{0,2})?$, so "12.34" passes and "12.345" fails. The
                    // integer pattern becomes ^[0-9]{0,6}?$, so "1234567" fails.
                    val p = if (decimalMatch) {
                        "^[0-9]{0,${maxNum.toString().length}}+([.][0-9]{0,$digitLength})?$"
                    } else {
                        "^[0-9]{0,${maxNum.toString().length}}?$"
                    }
                    val pattern: Pattern? = Pattern.compile(p)
                    // Deleting from s inside afterTextChanged re-enters this watcher. The
                    // characters just inserted are removed, or the last one when nothing was
                    // inserted, until the text matches or is empty, and the return keeps the
                    // rejected text from being stored.
                    if (pattern != null && !pattern.matcher(s.toString()).matches() && s.isNotEmpty() ) {
                        s.dropRefusedInput(editStart, editCount)
                        return
                    } else {
                        if (text.tag == position) {
                            // Accepted text is stored trimmed as a one-element list.
                            item.inputList = arrayListOf<String>().apply { add(s.trim().toString()) }
                        }
                    }
                }

            }
        }.also { watchers[text] = it })
    }

    /**
     * 绑定字符串
     */
    fun bindPlainWatcher(text: EditText, item: VipPropListItem, position: Int) {
        // Adds a watcher that stores the whole trimmed text on every change, with no pattern
        // check. Unlike the numeric watcher, empty text is stored as a list holding one empty
        // string.
        text.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                if (text.tag == position) {
                    item.inputList = arrayListOf<String>().apply { add(s?.trim().toString()) }
                }
            }
        }.also { watchers[text] = it })
    }

    /**
     * Any view type other than the three select codes inflates the input layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            singleViewType -> {
                SingleViewHolder(
                    LayoutInflater.from(context).inflate(
                        R.layout.layout_add_vip_prop_select_single,
                        parent,
                        false
                    )
                )
            }
            multipleViewType -> {
                MultipleViewHolder(
                    LayoutInflater.from(context).inflate(
                        R.layout.layout_add_vip_prop_select_multiple,
                        parent,
                        false
                    )
                )
            }
            dateViewType -> {
                DateViewHolder(
                    LayoutInflater.from(context).inflate(
                        R.layout.layout_add_vip_prop_select_date,
                        parent,
                        false
                    )
                )
            }
            else -> {
                InputViewHolder(
                    LayoutInflater.from(context).inflate(
                        R.layout.layout_add_vip_prop_input,
                        parent,
                        false
                    )
                )
            }
        }
    }

    /**
     * The holders keep no view references; onBindViewHolder tells them apart only by class.
     */
    inner class InputViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    inner class SingleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    inner class MultipleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    inner class DateViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
