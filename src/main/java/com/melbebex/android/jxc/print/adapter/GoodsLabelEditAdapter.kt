/*
 * Backs a RecyclerView that edits the fields of a price label: each LabelItem in the adapter's own
 * list is bound to one shared row layout, and its printPropType picks which of five sections is
 * shown and how it is filled. Edits made in a row (print switch, text fields, size steppers) are
 * written straight into the bound LabelItem, and then the whole list is passed to the change
 * callback. Taps on the QR-code, barcode and item-number choice fields go out through the click
 * callback with the item's current index. Drag reordering swaps entries in onItemMove, and when
 * the drag ends onItemClear renumbers each item's sort, which setLabels sorts by. setSimpleMode
 * sets a flag that every binder reads to hide detail panels and swap switches for edit icons.
 */
package com.melbebex.android.jxc.print.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.print.LabelItem
import com.melbebex.android.jxc.common.ItemTouchHelperCallback.ItemTouchAdapter
import com.melbebex.android.jxc.common.click
import com.melbebex.jxc.library.view.AddOrSubView
import com.melbebex.jxc.library.view.SlidingConflictEditText
import java.util.Collections

/**
 * The list starts empty unless one is passed in; change always receives that same list object, and
 * click receives a SelectType plus an index into it.
 */
class GoodsLabelEditAdapter(
        private val context: Context
        , private val list: MutableList<LabelItem> = mutableListOf()
        , private val change: (list: MutableList<LabelItem>) -> Unit
        , private val click: (type: SelectType, position: Int) -> Unit
) : RecyclerView.Adapter<GoodsLabelEditAdapter.ViewHolder>(), ItemTouchAdapter {

    /**
     * 点击标签布局或内容项时回传的类型
     */
    enum class SelectType {
        LOCAL, // 标签布局
        CONTENT // 内容项
    }

    /**
     * 创建视图管理器
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Every row type inflates this one layout, so each binder must set the visibility of all
        // five sections itself, because a recycled view may still show another type's section.
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_label_prop, parent, false)
        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return list.size
    }


    /**
     * Picks a binder by printPropType, e.g. type 9 goes to the barcode binder and type 1 to the
     * item-number binder; the position is only used to read the item.
     */
    override fun onBindViewHolder(viewHodler: ViewHolder, position: Int) {
        val item = list[position]
        val itemView = viewHodler.itemView

        when(item.printPropType) {
            // 品名、零售价、颜色、尺码、成分、品牌、公司名称、门店名称
            0,
            2,
            3,
            4,
            5,
            6,
            7,
            8 -> {
                setTypeOneProp(itemView, item.printPropType, item)
            }
            // 二维码
            10 -> {
                setTypeFourProp(itemView, item, position)
            }
            // 条形码
            9 -> {
                setTypeThreeProp(itemView, item, position)
            }
            // 货号
            1 -> {
                setTypeTwoProp(itemView, item, position)
            }
            // 自定义字段
            11,
            12,
            13,
            14,
            15 -> {
                setTypeFiveProp(itemView, item)
            }
            else -> {
                // Types outside 0 to 15 also get the custom-field binder, which sets no caption
                // for them, so the caption keeps whatever the recycled view last showed.
                setTypeFiveProp(itemView, item)
            }
        }
    }

    /**
     * 设置价签数据
     */
    fun setLabels(data: MutableList<LabelItem>) {
        // Refills the adapter's own list instead of replacing the reference, so a list obtained
        // earlier from getLabelItems also sees the new data.
        if (!list.isNullOrEmpty()) {
            list.clear()
        }
        list.addAll(data)
        if (list.size > 1)
            // The sort is stable, so items with equal sort keep their order from data;
            // compareValues puts a null before any value, e.g. sort values 2, null, 0 end up as
            // null, 0, 2.
            list.sortWith(SortComparator())
        // A full refresh, since any position may have changed.
        notifyDataSetChanged()
    }

    /**
     * 拖动时交换数据位置
     */
    override fun onItemMove(fromPosition: Int, toPosition: Int) {
        // Moves one item by adjacent swaps, which equals removing it and reinserting it at
        // toPosition: from 1 to 4 swaps (1,2), (2,3), (3,4), so the item lands at 4 and the old
        // items 2 to 4 shift to 1 to 3; from 4 to 1 swaps (4,3), (3,2), (2,1).
        if (fromPosition < toPosition) {
            for (i in fromPosition until toPosition) {
                Collections.swap(list, i, i + 1)
            }
        } else {
            for (i in fromPosition downTo toPosition + 1) {
                Collections.swap(list, i, i - 1)
            }
        }
        // Only the move is announced here; sort values and the change callback are left for
        // onItemClear, once the drag is over.
        notifyItemMoved(fromPosition, toPosition)
    }

    /**
     * Dismissal does nothing: the item stays in the list and nothing is notified.
     */
    override fun onItemDismiss(position: Int) {
    }

    /**
     * 排序完成回调数据排序方法
     */
    override fun onItemClear(viewHolder: RecyclerView.ViewHolder) {
        // Renumbers sort from 0 in the current list order, e.g. the item dragged to index 4 above
        // gets sort 4; indexOf finds the position by equals, not by identity.
        for (item in list) {
            item.sort = list.indexOf(item)
        }
        // A reorder reaches the outer code only through this call, once per drag, not on each
        // onItemMove step.
        change(list)
    }

    /**
     * 获取价签数据
     */
    fun getLabelItems(): MutableList<LabelItem> {
        // Returns the adapter's own list, not a copy, so changes made through it alter what rows
        // bind to without any notify call.
        return list
    }

    /**
     * 列表管理类
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Each edit field keeps its current watcher in a tag keyed by its own id. Removing it before
     * setText on a recycled view stops the old watcher from writing the new item's text into the
     * previously bound item and calling change for it.
     */
    private fun removeTaggedTextWatcher(editText: TextView) {
        (editText.getTag(editText.id) as? TextWatcher)?.let { editText.removeTextChangedListener(it) }
    }

    /**
     * Stored in the tag so the next bind can find and remove it; callers add it only after
     * setText, so filling the field is not taken as a user edit.
     */
    private fun addTaggedTextWatcher(editText: TextView, watcher: TextWatcher) {
        editText.setTag(editText.id, watcher)
        editText.addTextChangedListener(watcher)
    }

    /**
     * 设置简易模式
     */
    private var simpleMode = false

    /**
     * Rebinds every row so each binder reapplies the flag to its detail panel, switch and edit
     * icon.
     */
    fun setSimpleMode(isSimple: Boolean) {
        simpleMode = isSimple
        notifyDataSetChanged()
    }

    /**
     * 通过价签属性绑定数据，第一种形式视图绑定，此类属性都属于纯文本属性：
     *
     * 品名、零售价、颜色、尺码等
     */
    private fun setTypeOneProp(itemView: View, printPropType: Int, item: LabelItem) {
        // Only the plain-text section is shown; the other four are hidden in case this view last
        // held another type.
        itemView.findViewById<LinearLayout>(R.id.ll_print_name).setVisibility(View.VISIBLE)
        itemView.findViewById<LinearLayout>(R.id.ll_item_code_name).setVisibility(View.GONE)
        itemView.findViewById<LinearLayout>(R.id.ll_bar_code_name).setVisibility(View.GONE)
        itemView.findViewById<LinearLayout>(R.id.ll_qr_code_name).setVisibility(View.GONE)
        itemView.findViewById<LinearLayout>(R.id.ll_print_name_value).setVisibility(View.GONE)

        val tvPrintName = itemView.findViewById<TextView>(R.id.tv_print_name_text)
        // Caption by type; every type sent here (0 and 2 to 8) has one, so the empty fallback is
        // not reached from onBindViewHolder.
        val printNameText = when (printPropType) {
            0 -> {
                "品名"
            }
            6 -> {
                "品牌"
            }
            8 -> {
                "门店名称"
            }
            7 -> {
                "公司名称"
            }
            2 -> {
                "零售价"
            }
            3 -> {
                "颜色"
            }
            4 -> {
                "尺码"
            }
            5 -> {
                "成分"
            }
            else -> {
                ""
            }
        }
        tvPrintName.setText(printNameText)

        val etContent = itemView.findViewById<AppCompatEditText>(R.id.et_name_content)
        // Detached before setText, for the reason given on removeTaggedTextWatcher.
        removeTaggedTextWatcher(etContent)
        etContent.setText(item.printName)

        // Simple mode hides the detail panel even for printed items and replaces the switch with
        // an edit icon. This line shows the panel only for printed items outside simple mode.
        itemView.findViewById<LinearLayout>(R.id.ll_name_detail).setVisibility(if (item.isPrint != 1 || simpleMode) View.GONE else View.VISIBLE)
        // The switch and the edit icon are shown alternately, never both, depending only on
        // simpleMode.
        if (simpleMode) {
            itemView.findViewById<SwitchCompat>(R.id.sc_name).setVisibility(View.GONE)
            itemView.findViewById<AppCompatImageView>(R.id.iv_name_edit).setVisibility(View.VISIBLE)
        } else {
            itemView.findViewById<SwitchCompat>(R.id.sc_name).setVisibility(View.VISIBLE)
            itemView.findViewById<AppCompatImageView>(R.id.iv_name_edit).setVisibility(View.GONE)
        }

        // 名称是否打印事件
        itemView.findViewById<SwitchCompat>(R.id.sc_name).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                itemView.findViewById<LinearLayout>(R.id.ll_name_detail).setVisibility(View.VISIBLE)
                item.isPrint = 1
            } else {
                itemView.findViewById<LinearLayout>(R.id.ll_name_detail).setVisibility(View.GONE)
                item.isPrint = 0
            }
            // Passes the whole list, not just this item, so the receiver sees every field's
            // current state.
            change(list)
        }
        // The listener is replaced before setChecked, so if the recycled switch changes state here
        // it is this item's listener that runs, writing the same isPrint back, setting the panel
        // to match and calling change. CompoundButton notifies only on a real state change, so a
        // switch already in the right state triggers nothing.
        itemView.findViewById<SwitchCompat>(R.id.sc_name).setChecked(item.isPrint == 1)

        addTaggedTextWatcher(etContent, object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Saved trimmed, e.g. "  Tea " is stored as "Tea" while the field still shows the
                // spaces; this runs on every keystroke, so change is called once per edit.
                item.printName = s.toString().trim()
                change(list)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        // On Done the field loses focus; returning false leaves the action unconsumed, so the
        // default handling still runs.
        etContent.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                itemView.findViewById<AppCompatEditText>(R.id.et_name_content).clearFocus()
            }
            return@OnEditorActionListener false
        })
        // 当获取焦点时将光标移动到最后
        etContent.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                // Posted instead of run at once, so the cursor is moved to the end only after the
                // current focus event has been handled.
                etContent.postDelayed({
                    itemView.findViewById<AppCompatEditText>(R.id.et_name_content).setSelection(itemView.findViewById<AppCompatEditText>(R.id.et_name_content).text.toString().length)
                }, 1)
            }
        }
    }

    /**
     * 通过价签属性绑定数据， 第四种形式视图绑定，价签中属性强相关：
     *
     * 二维码属性，点击标签布局或内容项交由外部处理
     */
    private fun setTypeFourProp(itemView: View, item: LabelItem, position: Int) {
        // QR-code section: it offers a content source, a layout choice and a size stepper, and
        // both choices are made outside through the click callback.
        itemView.findViewById<LinearLayout>(R.id.ll_print_name).setVisibility(View.GONE)
        itemView.findViewById<LinearLayout>(R.id.ll_item_code_name).setVisibility(View.GONE)
        itemView.findViewById<LinearLayout>(R.id.ll_bar_code_name).setVisibility(View.GONE)
        itemView.findViewById<LinearLayout>(R.id.ll_qr_code_name).setVisibility(View.VISIBLE)
        itemView.findViewById<LinearLayout>(R.id.ll_print_name_value).setVisibility(View.GONE)

        itemView.findViewById<TextView>(R.id.tv_qr_code_name).setText("二维码")

        // 设置标签内容所属项
        val tvContent = itemView.findViewById<TextView>(R.id.print_content_text_4)
        // Values 0 and 1 name the goods-level item number and barcode, 2 and 3 the single-item
        // ones; any other value shows an empty text.
        tvContent.setText(
                when(item.printNameContentType) {
                    0 -> "商品货号"
                    1 -> "商品条码"
                    2 -> "单品货号"
                    3 -> "单品条码"
                    else -> ""
                }
        )
        // 设置标签布局情况
        val tvLocation = itemView.findViewById<TextView>(R.id.print_local_text_4)
        // 0 is the top/bottom layout and 1 the left/right one; other values show nothing.
        tvLocation.setText(
                when(item.printLocation) {
                    0 -> "上下布局"
                    1 -> "左右布局"
                    else -> ""
                }
        )

        // The panel appears only when isPrint is exactly 1 and simple mode is off; any other
        // isPrint value hides it.
        itemView.findViewById<LinearLayout>(R.id.ll_qr_code_detail).setVisibility(if (item.isPrint != 1 || simpleMode) View.GONE else View.VISIBLE)
        if (simpleMode) {
            itemView.findViewById<SwitchCompat>(R.id.sc_qr_code).setVisibility(View.GONE)
            itemView.findViewById<AppCompatImageView>(R.id.iv_qr_code_edit).setVisibility(View.VISIBLE)
        } else {
            itemView.findViewById<SwitchCompat>(R.id.sc_qr_code).setVisibility(View.VISIBLE)
            itemView.findViewById<AppCompatImageView>(R.id.iv_qr_code_edit).setVisibility(View.GONE)
        }

        // 二维码是否打印事件
        itemView.findViewById<SwitchCompat>(R.id.sc_qr_code).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                itemView.findViewById<LinearLayout>(R.id.ll_qr_code_detail).setVisibility(View.VISIBLE)
                item.isPrint = 1
            } else {
                itemView.findViewById<LinearLayout>(R.id.ll_qr_code_detail).setVisibility(View.GONE)
                item.isPrint = 0
            }
            change(list)
        }
        itemView.findViewById<SwitchCompat>(R.id.sc_qr_code).setChecked(item.isPrint == 1)

        // 设置标签布局
        itemView.findViewById<TextView>(R.id.print_local_text_4).click {
            // The item's current position is looked up at tap time and passed to the outer handler
            // together with the tapped field's type.
            click(SelectType.LOCAL, list.indexOfFirst { it === item })
        }
        // 设置标签内容所属项
        itemView.findViewById<TextView>(R.id.print_content_text_4).click {
            // indexOfFirst matches by identity, so an equal copy does not count, and it gives -1
            // if this item is no longer in the list.
            click(SelectType.CONTENT, list.indexOfFirst { it === item })
        }

        // 二维码宽度单位
        itemView.findViewById<AddOrSubView>(R.id.qrcode_size).setMin(75)
        // The QR size stepper is bounded to 75..300 and stored in codeHeight; the default set
        // below shows 75 when codeHeight is null or 0, e.g. null gives 75 and 120 gives 120.
        itemView.findViewById<AddOrSubView>(R.id.qrcode_size).setMax(300)
        // Replaced on each bind so a recycled stepper writes into the item bound now, not the one
        // it held before.
        itemView.findViewById<AddOrSubView>(R.id.qrcode_size).setTextNumChangeListener(object : AddOrSubView.TextNumChangeListener {
            override fun setAddOrSubListener() {
                val numberStr = itemView.findViewById<AddOrSubView>(R.id.qrcode_size).getNumber()
                // Only a positive value is written back; a reading of 0 or less leaves codeHeight
                // as it was and does not call change.
                val number = numberStr.toInt()
                if (number > 0) {
                    item.codeHeight = number
                    change(list)
                }
            }

            override fun setWarnMinListener(minNum: Int) {}

            override fun setWarnMaxListener(maxNum: Int) {}
        })
        // 设置二维码宽度
        itemView.findViewById<AddOrSubView>(R.id.qrcode_size).setDefaultValue(if (item.codeHeight == null || item.codeHeight == 0) "75" else item.codeHeight.toString())
    }

    /**
     * 通过价签属性绑定数据， 第五种形式视图绑定，价签中内容相关：
     *
     * 自定义标签
     */
    @SuppressLint("SetTextI18n")
    private fun setTypeFiveProp(itemView: View, item: LabelItem?) {
        // Custom-field section with separate name and value fields; item may be null, in which
        // case setText(null) leaves both fields empty and the watchers write nothing.
        itemView.findViewById<LinearLayout>(R.id.ll_print_name).setVisibility(View.GONE)
        itemView.findViewById<LinearLayout>(R.id.ll_item_code_name).setVisibility(View.GONE)
        itemView.findViewById<LinearLayout>(R.id.ll_bar_code_name).setVisibility(View.GONE)
        itemView.findViewById<LinearLayout>(R.id.ll_qr_code_name).setVisibility(View.GONE)
        itemView.findViewById<LinearLayout>(R.id.ll_print_name_value).setVisibility(View.VISIBLE)

        // 显示自定义空间中文字
        item?.printPropType?.apply {
            val tvPrintName = itemView.findViewById<TextView>(R.id.tv_print_name_value)
            // Types 11 to 15 map to numbered custom-field captions; other types give null, and the
            // caption is then not touched.
            val printNameText = when(this) {
                11 -> {
                    "自定义字段1"
                }
                12 -> {
                    "自定义字段2"
                }
                13 -> {
                    "自定义字段3"
                }
                14 -> {
                    "自定义字段4"
                }
                15 -> {
                    "自定义字段5"
                }
                else ->
                    null
            }
            printNameText?.apply {
                tvPrintName.setText(this)
            }
        }
        val etName = itemView.findViewById<AppCompatEditText>(R.id.et_name_name)
        removeTaggedTextWatcher(etName)
        etName.setText(item?.printName)

        val etValue = itemView.findViewById<SlidingConflictEditText>(R.id.et_name_value)
        // Both fields drop their old watcher before setText, so refilling them does not write into
        // the previously bound item.
        removeTaggedTextWatcher(etValue)
        etValue.setText(item?.printNameValue)

        // item?.isPrint != 1 is also true for a null item, so the panel stays hidden then, and the
        // switch below is set off.
        itemView.findViewById<LinearLayout>(R.id.ll_name_value_detail).setVisibility(if (item?.isPrint != 1 || simpleMode) View.GONE else View.VISIBLE)
        if (simpleMode) {
            itemView.findViewById<SwitchCompat>(R.id.sc_name_value).setVisibility(View.GONE)
            itemView.findViewById<AppCompatImageView>(R.id.iv_name_value_edit).setVisibility(View.VISIBLE)
        } else {
            itemView.findViewById<SwitchCompat>(R.id.sc_name_value).setVisibility(View.VISIBLE)
            itemView.findViewById<AppCompatImageView>(R.id.iv_name_value_edit).setVisibility(View.GONE)
        }

        // 自定义字段是否打印事件
        itemView.findViewById<SwitchCompat>(R.id.sc_name_value).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                itemView.findViewById<LinearLayout>(R.id.ll_name_value_detail).setVisibility(View.VISIBLE)
                item?.isPrint = 1
            } else {
                itemView.findViewById<LinearLayout>(R.id.ll_name_value_detail).setVisibility(View.GONE)
                item?.isPrint = 0
            }
            change(list)
        }
        itemView.findViewById<SwitchCompat>(R.id.sc_name_value).setChecked(item?.isPrint == 1)

        addTaggedTextWatcher(etName, object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The name goes to printName and the value to printNameValue, each trimmed and
                // each followed by a change call with the whole list.
                item?.printName = s.toString().trim()
                change(list)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        addTaggedTextWatcher(etValue, object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                item?.printNameValue = s.toString().trim()
                change(list)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        etName.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                itemView.findViewById<AppCompatEditText>(R.id.et_name_name).clearFocus()
            }
            return@OnEditorActionListener false
        })
        // Each of the two fields clears its own focus on Done and leaves the action unconsumed.
        etValue.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                itemView.findViewById<SlidingConflictEditText>(R.id.et_name_value).clearFocus()
            }
            return@OnEditorActionListener false
        })
        // 当获取焦点时将光标移动到最后
        etName.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                etName.postDelayed({
                    itemView.findViewById<AppCompatEditText>(R.id.et_name_name).setSelection(itemView.findViewById<AppCompatEditText>(R.id.et_name_name).text.toString().length)
                }, 1)
            }
        }
        // Same deferred cursor-to-end as the name field, done separately for the value field.
        etValue.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                etValue.postDelayed({
                    itemView.findViewById<SlidingConflictEditText>(R.id.et_name_value).setSelection(itemView.findViewById<SlidingConflictEditText>(R.id.et_name_value).text.toString().length)
                }, 1)
            }
        }
    }

    /**
     * 通过价签属性绑定数据， 第三种形式视图绑定，价签中属性强相关：
     *
     * 条形码属性，点击内容项交由外部处理
     */
    private fun setTypeThreeProp(itemView: View, item: LabelItem, position: Int) {
        // Barcode section: content source and a height stepper but no layout choice, so only
        // CONTENT taps are sent out.
        itemView.findViewById<LinearLayout>(R.id.ll_print_name).setVisibility(View.GONE)
        itemView.findViewById<LinearLayout>(R.id.ll_item_code_name).setVisibility(View.GONE)
        itemView.findViewById<LinearLayout>(R.id.ll_bar_code_name).setVisibility(View.VISIBLE)
        itemView.findViewById<LinearLayout>(R.id.ll_qr_code_name).setVisibility(View.GONE)
        itemView.findViewById<LinearLayout>(R.id.ll_print_name_value).setVisibility(View.GONE)

        itemView.findViewById<TextView>(R.id.tv_bar_code_name).setText("条形码")

        // 设置标签内容所属项
        val tvContent = itemView.findViewById<TextView>(R.id.print_content_text_3)
        // Same four content sources as the QR binder, with an empty text for any other value.
        tvContent.setText(
                when(item.printNameContentType) {
                    0 -> "商品货号"
                    1 -> "商品条码"
                    2 -> "单品货号"
                    3 -> "单品条码"
                    else -> ""
                }
        )

        itemView.findViewById<LinearLayout>(R.id.ll_bar_code_detail).setVisibility(if (item.isPrint != 1 || simpleMode) View.GONE else View.VISIBLE)
        if (simpleMode) {
            itemView.findViewById<SwitchCompat>(R.id.sc_bar_code).setVisibility(View.GONE)
            itemView.findViewById<AppCompatImageView>(R.id.iv_bar_code_edit).setVisibility(View.VISIBLE)
        } else {
            itemView.findViewById<SwitchCompat>(R.id.sc_bar_code).setVisibility(View.VISIBLE)
            itemView.findViewById<AppCompatImageView>(R.id.iv_bar_code_edit).setVisibility(View.GONE)
        }

        // 条码是否打印事件
        itemView.findViewById<SwitchCompat>(R.id.sc_bar_code).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                itemView.findViewById<LinearLayout>(R.id.ll_bar_code_detail).setVisibility(View.VISIBLE)
                item.isPrint = 1
            } else {
                itemView.findViewById<LinearLayout>(R.id.ll_bar_code_detail).setVisibility(View.GONE)
                item.isPrint = 0
            }
            change(list)
        }
        itemView.findViewById<SwitchCompat>(R.id.sc_bar_code).setChecked(item.isPrint == 1)

        // 设置标签内容所属项
        itemView.findViewById<TextView>(R.id.print_content_text_3).click {
            // The index is looked up by identity at tap time, so it stays right after drags, and
            // is -1 if the item is gone.
            click(SelectType.CONTENT, list.indexOfFirst { it === item })
        }

        // 条码高度单位
        itemView.findViewById<AddOrSubView>(R.id.barcode_size).setMin(45)
        // Height is bounded to 45..200; the default set below shows 45 when codeHeight is null or
        // 0, e.g. codeHeight 80 shows 80.
        itemView.findViewById<AddOrSubView>(R.id.barcode_size).setMax(200)
        itemView.findViewById<AddOrSubView>(R.id.barcode_size).setTextNumChangeListener(object : AddOrSubView.TextNumChangeListener {
            override fun setAddOrSubListener() {
                val numberStr = itemView.findViewById<AddOrSubView>(R.id.barcode_size).getNumber()
                // Same positive-only rule as the QR stepper, written to the same codeHeight field.
                val number = numberStr.toInt()
                if (number > 0) {
                    item.codeHeight = number
                    change(list)
                }
            }

            override fun setWarnMinListener(minNum: Int) {}

            override fun setWarnMaxListener(maxNum: Int) {}
        })
        // 设置条码高度
        itemView.findViewById<AddOrSubView>(R.id.barcode_size).setDefaultValue(if (item.codeHeight == null || item.codeHeight == 0) "45" else item.codeHeight.toString())
    }

    /**
     * 通过价签属性绑定数据， 第二种形式视图绑定，价签中属性强相关：
     *
     * 货号属性
     */
    private fun setTypeTwoProp(itemView: View, item: LabelItem, position: Int) {
        // Item-number section: an editable name stored in printName plus a content source that is
        // chosen outside through a CONTENT tap.
        itemView.findViewById<LinearLayout>(R.id.ll_print_name).setVisibility(View.GONE)
        itemView.findViewById<LinearLayout>(R.id.ll_item_code_name).setVisibility(View.VISIBLE)
        itemView.findViewById<LinearLayout>(R.id.ll_bar_code_name).setVisibility(View.GONE)
        itemView.findViewById<LinearLayout>(R.id.ll_qr_code_name).setVisibility(View.GONE)
        itemView.findViewById<LinearLayout>(R.id.ll_print_name_value).setVisibility(View.GONE)

        itemView.findViewById<TextView>(R.id.tv_item_code_name).setText("货号")

        val etName = itemView.findViewById<AppCompatEditText>(R.id.et_item_code_name)
        removeTaggedTextWatcher(etName)
        // Filled before the new watcher is attached, so this does not count as an edit or call
        // change.
        etName.setText(item.printName)

        // 设置标签内容所属项
        val tvContent = itemView.findViewById<TextView>(R.id.print_content_text_2)
        tvContent.setText(
                when(item.printNameContentType) {
                    0 -> "商品货号"
                    1 -> "商品条码"
                    2 -> "单品货号"
                    3 -> "单品条码"
                    else -> ""
                }
        )

        itemView.findViewById<LinearLayout>(R.id.ll_item_code_detail).setVisibility(if (item.isPrint != 1 || simpleMode) View.GONE else View.VISIBLE)
        if (simpleMode) {
            itemView.findViewById<SwitchCompat>(R.id.sc_item_code).setVisibility(View.GONE)
            itemView.findViewById<AppCompatImageView>(R.id.iv_item_code_edit).setVisibility(View.VISIBLE)
        } else {
            itemView.findViewById<SwitchCompat>(R.id.sc_item_code).setVisibility(View.VISIBLE)
            itemView.findViewById<AppCompatImageView>(R.id.iv_item_code_edit).setVisibility(View.GONE)
        }

        // 货号是否打印事件
        itemView.findViewById<SwitchCompat>(R.id.sc_item_code).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                itemView.findViewById<LinearLayout>(R.id.ll_item_code_detail).setVisibility(View.VISIBLE)
                item.isPrint = 1
            } else {
                itemView.findViewById<LinearLayout>(R.id.ll_item_code_detail).setVisibility(View.GONE)
                item.isPrint = 0
            }
            change(list)
        }
        // Setting the state after the new listener is attached means a state change here updates
        // this item and calls change.
        itemView.findViewById<SwitchCompat>(R.id.sc_item_code).setChecked(item.isPrint == 1)

        addTaggedTextWatcher(etName, object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Trimmed like the other text fields, with change called on each edit.
                item.printName = s.toString().trim()
                change(list)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        etName.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                itemView.findViewById<AppCompatEditText>(R.id.et_item_code_name).clearFocus()
            }
            return@OnEditorActionListener false
        })
        // 当获取焦点时将光标移动到最后
        etName.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                etName.postDelayed({
                    itemView.findViewById<AppCompatEditText>(R.id.et_item_code_name).setSelection(itemView.findViewById<AppCompatEditText>(R.id.et_item_code_name).text.toString().length)
                }, 1)
            }
        }

        // Uses the same identity lookup as the QR and barcode binders, so the outer code gets the
        // item's index at tap time.
        itemView.findViewById<TextView>(R.id.print_content_text_2).click {
            click(SelectType.CONTENT, list.indexOfFirst { it === item })
        }
    }

    /**
     * 排序器
     */
    class SortComparator : Comparator<LabelItem?> {
        override fun compare(o1: LabelItem?, o2: LabelItem?): Int {
            // Orders by sort, with a null item or null sort placed before any value; two nulls
            // compare as equal.
            return compareValues(o1?.sort, o2?.sort)
        }
    }
}
