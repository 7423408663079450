/*
 * Shows one editable RecyclerView row per LabelItem for a goods label print template. Every edit
 * is written straight into that item, and then the whole live list is passed to onChange.
 * onBindViewHolder picks one of five sections in a shared row layout from printPropType. Each bind
 * method shows its section, hides the other four, and wires up a print switch, text watchers, size
 * steppers and click callbacks that change the item in place. setEditMode swaps each row's switch
 * for image_menu and hides content areas. The drag callbacks reorder items, and on drop they
 * renumber sort. setData loads the list and sorts it by sort.
 */
package com.melbebex.jxcapp.jxc.print.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.jxc.library.view.AddOrSubView
import com.melbebex.jxcapp.jxc.bean.print.LabelItem
import com.melbebex.jxcapp.jxc.common.click
import core.app.base.widget.drag.ItemDragCallback
import kotlinx.android.synthetic.main.item_label_prop.view.*
import java.util.Collections

/**
 * 商品标签模板的adapter
 */
class GoodsLabelEditAdapter(
    private val context: Context,
    private val items: MutableList<LabelItem> = mutableListOf(),
    private val onChange: (List<LabelItem>) -> Unit,
    private val onClick: (type: SelectType, position: Int) -> Unit
) : RecyclerView.Adapter<GoodsLabelEditAdapter.PropViewHolder>(), ItemDragCallback.ItemTouchHelperAdapter {

    /**
     * When true, every bound row hides its print switch and content area and shows image_menu
     * instead. Only setEditMode changes this flag, and it then rebinds all rows.
     */
    private var editMode: Boolean = false

    override fun getItemCount(): Int = items.size

    /**
     * viewType is ignored and every property uses item_label_prop. Because of that, each bind
     * method must reset all five layout_N sections, since a recycled row may last have shown
     * another type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PropViewHolder {
        val root = LayoutInflater.from(context).inflate(R.layout.item_label_prop, parent, false)
        return PropViewHolder(root)
    }

    override fun onBindViewHolder(viewHodler: PropViewHolder, position: Int) {
        // Dispatch on printPropType: 0 and 2–8 share the name section (layout_1), 1 is the goods
        // code section, 9 is the barcode, 10 is the QR code, and any other value, null included,
        // goes to the custom-field section.
        val item = items[position]
        viewHodler.itemView.apply {
            when (item?.printPropType) {
                0, 2, 3, 4, 5,
                6, 7, 8 -> {
                    bindNameProp(this, item.printPropType!!, item)
                }
                1 -> {
                    bindGoodsCodeProp(this, item, position)
                }
                9 -> {
                    bindBarcodeProp(this, item, position)
                }
                10 -> {
                    bindQrCodeProp(this, item, position)
                }
                else -> {
                    bindCustomProp(this, item)
                }
            }
        }
    }

    /**
     * 绑定商品标签模板的基础属性
     */
    fun bindNameProp(
        view: View, propType: Int,
        item: LabelItem
    ) {
        view.apply {
            // propName stays empty for any propType outside 0 and 2–8, and onBindViewHolder never
            // passes such a value here.
            var propName = ""
            layout_1.visibility = View.VISIBLE
            layout_2.visibility = View.GONE
            layout_3.visibility = View.GONE
            layout_4.visibility = View.GONE
            layout_5.visibility = View.GONE
            when (propType) {
                0 -> {
                    propName = "品名"
                }
                2 -> {
                    propName = "零售价"
                }
                3 -> {
                    propName = "颜色"
                }
                4 -> {
                    propName = "尺码"
                }
                5 -> {
                    propName = "成分"
                }
                6 -> {
                    propName = "品牌"
                }
                7 -> {
                    propName = "公司名称"
                }
                8 -> {
                    propName = "门店名称"
                }
            }
            prop_name_1.text = propName
            (print_name_edit_1.getTag(R.id.print_name_edit_1) as? TextWatcher)?.let { print_name_edit_1.removeTextChangedListener(it) }
            // The previous bind's watcher was detached just above. Otherwise this setText would
            // fire it, writing this text into whatever item the recycled row showed before and
            // calling onChange.
            print_name_edit_1.setText(item.printName)
            // The content area shows only when isPrint == 1 and editMode is off. For example,
            // isPrint 1 in edit mode stays hidden.
            if (item.isPrint != 1 || editMode) {
                content_layout_1.visibility = View.GONE //内容区域默认隐藏，由switch控制显示
            } else {
                content_layout_1.visibility = View.VISIBLE
            }
            if (editMode) { //编辑模式下操作区域右侧固据
                switch_1.visibility = View.GONE
                image_menu_1.visibility = View.VISIBLE
            } else {
                switch_1.visibility = View.VISIBLE
                image_menu_1.visibility = View.GONE
            }
            // This listener replaces the old one before isChecked is assigned below. So if that
            // assignment flips a recycled switch, the listener runs against this item: it rewrites
            // the same isPrint value and calls onChange.
            switch_1.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                    if (isChecked) {
                        content_layout_1.visibility = View.VISIBLE
                        item.isPrint = 1// 选中打印
                    } else {
                        content_layout_1.visibility = View.GONE
                        item.isPrint = 0 // 取消选中
                    }
                    onChange(items)
                }
            })
            // Any isPrint value other than 1, null included, shows as unchecked.
            switch_1.isChecked = item.isPrint == 1
            val nameWatcher1 = object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // Stores the trimmed text, so "  A " is saved as "A" while the field keeps the
                    // spaces. Each text change calls onChange with the full list.
                    item.printName = s.toString().trim()
                    onChange(items)
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }
            }
            // The tag and the add must stay paired, so that the removal at the next bind detaches
            // exactly this watcher. The tag is keyed by the field's own id.
            print_name_edit_1.setTag(R.id.print_name_edit_1, nameWatcher1)
            print_name_edit_1.addTextChangedListener(nameWatcher1)
            // Done clears this field's focus, and gaining focus moves its caret to the end. Both
            // listeners reach the field through this row view, not through the event's view.
            this.print_name_edit_1.setOnEditorActionListener(
                NameEditorActionListener1(
                    this
                )
            )

            this.print_name_edit_1.setOnFocusChangeListener(
                NameFocusListener1(
                    this
                )
            )
        }
    }

    /**
     * 商品标签模板的商品货号
     */
    fun bindGoodsCodeProp(
        view: View,
        item: LabelItem, position: Int
    ) {
        view.apply {
            layout_1.visibility = View.GONE
            layout_2.visibility = View.VISIBLE
            layout_3.visibility = View.GONE
            layout_4.visibility = View.GONE
            layout_5.visibility = View.GONE
            prop_name_2.text = "货号"
            (print_name_edit_2.getTag(R.id.print_name_edit_2) as? TextWatcher)?.let { print_name_edit_2.removeTextChangedListener(it) }
            // Runs after the old watcher is detached, so loading this item's name does not touch
            // the previously bound item.
            print_name_edit_2.setText(item.printName)
            // printNameContentType 0–3 picks one of four source labels. Any other value, null
            // included, leaves the text empty.
            print_content_text_2.text = when (item.printNameContentType) {
                0 -> "商品货号"
                1 -> "商品条码"
                2 -> "单品货号"
                3 -> "单品条码"
                else -> ""
            }
            // Same visibility rule as the name section: content shows only for isPrint == 1
            // outside edit mode.
            if (item.isPrint != 1 || editMode) {
                content_layout_2.visibility = View.GONE //内容区域默认隐藏，由switch控制显示
            } else {
                content_layout_2.visibility = View.VISIBLE
            }
            if (editMode) { //编辑模式下操作区域右侧固据
                switch_2.visibility = View.GONE
                image_menu_2.visibility = View.VISIBLE
            } else {
                switch_2.visibility = View.VISIBLE
                image_menu_2.visibility = View.GONE
            }
            // As in bindNameProp, the listener is swapped in before isChecked is assigned, so a
            // flip on rebind updates this item and calls onChange.
            switch_2.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                    if (isChecked) {
                        content_layout_2.visibility = View.VISIBLE
                        item.isPrint = 1// 选中打印
                    } else {
                        content_layout_2.visibility = View.GONE
                        item.isPrint = 0 // 取消选中
                    }
                    onChange(items)
                }
            })
            switch_2.isChecked = item.isPrint == 1
            val nameWatcher2 = object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    item.printName = s.toString().trim()
                    onChange(items)
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }
            }
            print_name_edit_2.setTag(R.id.print_name_edit_2, nameWatcher2)
            print_name_edit_2.addTextChangedListener(nameWatcher2)
            // Focus and Done handling mirror the name section but target print_name_edit_2.
            this.print_name_edit_2.setOnEditorActionListener(
                NameEditorActionListener2(
                    this
                )
            )

            this.print_name_edit_2.setOnFocusChangeListener(
                NameFocusListener2(
                    this
                )
            )

            // The item's current position is looked up at click time, so a drag that moved this
            // row without rebinding it still reports the right index.
            print_content_text_2.click {
                onClick(SelectType.CONTENT, items.indexOfFirst { it === item })
            }
        }
    }

    @SuppressLint("SetTextI18n")
    fun bindCustomProp(view: View, item: LabelItem?) {
        view.apply {
            layout_1.visibility = View.GONE
            layout_2.visibility = View.GONE
            layout_3.visibility = View.GONE
            layout_4.visibility = View.GONE
            layout_5.visibility = View.VISIBLE
            // prop_name_5 is assigned only for types 11–15. For any other type it is left as it
            // was.
            when (item?.printPropType) {
                11 -> {
                    prop_name_5.text = "自定义字段1"
                }
                12 -> {
                    prop_name_5.text = "自定义字段2"
                }
                13 -> {
                    prop_name_5.text = "自定义字段3"
                }
                14 -> {
                    prop_name_5.text = "自定义字段4"
                }
                15 -> {
                    prop_name_5.text = "自定义字段5"
                }
            }
            (print_name_edit_5.getTag(R.id.print_name_edit_5) as? TextWatcher)?.let { print_name_edit_5.removeTextChangedListener(it) }
            (print_content_edit_5.getTag(R.id.print_content_edit_5) as? TextWatcher)?.let { print_content_edit_5.removeTextChangedListener(it) }
            // Both fields' old watchers were detached just above, so these setText calls neither
            // write to a previous item nor call onChange. A null item shows empty fields.
            print_name_edit_5.setText(item?.printName)
            print_content_edit_5.setText(item?.printNameValue)
            // A null item counts as not printing, since null is not equal to 1.
            if (item?.isPrint != 1 || editMode) {
                content_layout_5.visibility = View.GONE //内容区域默认隐藏，由switch控制显示
            } else {
                content_layout_5.visibility = View.VISIBLE
            }
            if (editMode) { //编辑模式下操作区域右侧固据
                switch_5.visibility = View.GONE
                image_menu_5.visibility = View.VISIBLE
            } else {
                switch_5.visibility = View.VISIBLE
                image_menu_5.visibility = View.GONE
            }
            switch_5.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                    if (isChecked) {
                        content_layout_5.visibility = View.VISIBLE
                        item?.isPrint = 1// 选中打印
                    } else {
                        content_layout_5.visibility = View.GONE
                        item?.isPrint = 0 // 取消选中
                    }
                    onChange(items)
                }
            })
            switch_5.isChecked = item?.isPrint == 1
            val nameWatcher5 = object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // A null item still triggers onChange, just without storing the text.
                    item?.let {
                        it.printName = s.toString().trim()
                    }
                    onChange(items)
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }
            }
            print_name_edit_5.setTag(R.id.print_name_edit_5, nameWatcher5)
            print_name_edit_5.addTextChangedListener(nameWatcher5)

            // A separate watcher saves the trimmed value text into printNameValue. It has its own
            // tag, so the two watchers are removed independently on the next bind.
            val contentWatcher5 = object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    item?.let {
                        it.printNameValue = s.toString().trim()
                    }
                    onChange(items)
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }
            }
            print_content_edit_5.setTag(R.id.print_content_edit_5, contentWatcher5)
            print_content_edit_5.addTextChangedListener(contentWatcher5)

            // Done on either field clears that field's focus, and focus on either field moves its
            // caret to the end.
            this.print_content_edit_5.setOnEditorActionListener(
                ContentEditorActionListener(
                    this
                )
            )


            this.print_name_edit_5.setOnEditorActionListener(
                NameEditorActionListener5(
                    this
                )
            )

            this.print_name_edit_5.setOnFocusChangeListener(
                NameFocusListener5(
                    this
                )
            )

            this.print_content_edit_5.setOnFocusChangeListener(
                ContentFocusListener5(
                    this
                )
            )
        }
    }

    /**
     * 商品标签模板的条形码
     */
    fun bindBarcodeProp(
        view: View,
        item: LabelItem, position: Int
    ) {
        view.apply {
            layout_1.visibility = View.GONE
            layout_2.visibility = View.GONE
            layout_3.visibility = View.VISIBLE
            layout_4.visibility = View.GONE
            layout_5.visibility = View.GONE
            prop_name_3.text = "条形码"
            // Uses the same 0–3 content-type labels as the goods code section, with empty text for
            // other values.
            print_content_text_3.text = when (item.printNameContentType) {
                0 -> "商品货号"
                1 -> "商品条码"
                2 -> "单品货号"
                3 -> "单品条码"
                else -> ""
            }
            if (item.isPrint != 1 || editMode) {
                content_layout_3.visibility = View.GONE //内容区域默认隐藏，由switch控制显示
            } else {
                content_layout_3.visibility = View.VISIBLE
            }
            if (editMode) { //编辑模式下操作区域右侧固据
                switch_3.visibility = View.GONE
                image_menu_3.visibility = View.VISIBLE
            } else {
                switch_3.visibility = View.VISIBLE
                image_menu_3.visibility = View.GONE
            }
            switch_3.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                    if (isChecked) {
                        content_layout_3.visibility = View.VISIBLE
                        item.isPrint = 1// 选中打印
                    } else {
                        content_layout_3.visibility = View.GONE
                        item.isPrint = 0 // 取消选中
                    }
                    onChange(items)
                }
            })
            switch_3.isChecked = item.isPrint == 1

            // onClick reports CONTENT with the item's current index. indexOfFirst gives -1 if this
            // item is no longer in items after setData.
            print_content_text_3.click {
                onClick(SelectType.CONTENT, items.indexOfFirst { it === item })
            }
            // The barcode height stepper is bounded to 45–200. The QR stepper uses 75–300, and
            // both write the same codeHeight field.
            barcode_size.min = 45
            barcode_size.max = 200
            barcode_size.setTextNumChangeListener(object : AddOrSubView.TextNumChangeListener {
                override fun setAddOrSubListener() {
                    // Only positive readings reach codeHeight and onChange. A reading of 0 or
                    // below keeps the old height.
                    val number = barcode_size.number.toInt()
                    if (number > 0) {
                        item.codeHeight = number
                        onChange(items)
                    }
                }

                override fun setWarnMinListener(minValue: Int) {
                }

                override fun setWarnMaxListener(maxValue: Int) {
                }

            })
            // A null or zero codeHeight starts the stepper at the minimum, "45". A stored 120
            // starts it at "120".
            barcode_size.setDefaultValue(
                if (item.codeHeight == 0 || item.codeHeight == null) "45" else item.codeHeight.toString()
            )
        }
    }

    /**
     * 商品标签模板的二维码
     */
    fun bindQrCodeProp(
        view: View,
        item: LabelItem, position: Int
    ) {
        view.apply {
            layout_1.visibility = View.GONE
            layout_2.visibility = View.GONE
            layout_3.visibility = View.GONE
            layout_4.visibility = View.VISIBLE
            layout_5.visibility = View.GONE
            prop_name_4.text = "二维码"
            print_content_text_4.text = when (item.printNameContentType) {
                0 -> "商品货号"
                1 -> "商品条码"
                2 -> "单品货号"
                3 -> "单品条码"
                else -> ""
            }
            // printLocation 0 and 1 map to two layout labels, and other values show empty text.
            print_local_text_4.text = when (item.printLocation) {
                0 -> "上下布局"
                1 -> "左右布局"
                else -> ""
            }
            if (item.isPrint != 1 || editMode) {
                content_layout_4.visibility = View.GONE //内容区域默认隐藏，由switch控制显示
            } else {
                content_layout_4.visibility = View.VISIBLE
            }
            if (editMode) { //编辑模式下操作区域右侧固据
                switch_4.visibility = View.GONE
                image_menu_4.visibility = View.VISIBLE
            } else {
                switch_4.visibility = View.VISIBLE
                image_menu_4.visibility = View.GONE
            }
            switch_4.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                    if (isChecked) {
                        content_layout_4.visibility = View.VISIBLE
                        item.isPrint = 1// 选中打印
                    } else {
                        content_layout_4.visibility = View.GONE
                        item.isPrint = 0 // 取消选中
                    }
                    onChange(items)
                }
            })
            switch_4.isChecked = item.isPrint == 1
            // The location and content texts report different SelectType values with the current
            // index, so the caller can tell which text was tapped.
            this.print_local_text_4.click {
                onClick(SelectType.LOCAL, items.indexOfFirst { it === item })
            }

            this.print_content_text_4.click {
                onClick(SelectType.CONTENT, items.indexOfFirst { it === item })
            }
            // QR size stepper bounded to 75–300. Its start value is 75 when codeHeight is null or
            // 0, by the same positive-only rule as the barcode.
            qrcode_size.min = 75
            qrcode_size.max = 300
            qrcode_size.setTextNumChangeListener(object : AddOrSubView.TextNumChangeListener {
                override fun setAddOrSubListener() {
                    val number = qrcode_size.number.toInt()
                    if (number > 0) {
                        item.codeHeight = number
                        onChange(items)
                    }
                }

                override fun setWarnMinListener(minValue: Int) {
                }

                override fun setWarnMaxListener(maxValue: Int) {
                }

            })
            qrcode_size.setDefaultValue(
                if (item.codeHeight == 0 || item.codeHeight == null) "75" else item.codeHeight.toString()
            )
        }
    }

    /**
     * 商品标签模板的某个属性项
     */
    class PropViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * 商品标签模板是否为编辑模式
     */
    fun setEditMode(isEditMode: Boolean) {
        /**
         * notifyDataSetChanged rebinds every visible row, because each bind reads editMode to
         * choose between the switch and image_menu and to decide content visibility.
         */
        this.editMode = isEditMode
        notifyDataSetChanged()
    }

    /**
     * Returns the adapter's own mutable list, not a copy, so it reflects later edits, drags and
     * setData calls.
     */
    fun getItems(): List<LabelItem> = items

    /**
     * 设置更新数据
     */
    fun setData(data: List<LabelItem>) {
        // The elements of data are copied into the adapter's own list, but the LabelItem objects
        // are shared. Row edits therefore change the caller's objects too.
        if (items.isNotEmpty()) {
            items.clear()
        }
        items.addAll(data)
        // Sorts ascending by sort through SortComparator. sortWith is stable, so items with equal
        // sort keep their input order.
        if (items.size > 1) {
            items.sortWith(SortComparator())
        }
        notifyDataSetChanged()
    }

    /**
     * 拖拽排序时操作
     * fromPosition 初始位置
     * toPosition 拖拽到的位置
     */
    override fun onItemMove(fromPosition: Int, toPosition: Int) {
        // Downward drag moves the item with adjacent swaps, shifting the items in between. From 1
        // to 3 it swaps (1,2) then (2,3), so [A,B,C,D] becomes [A,C,D,B].
        if (fromPosition < toPosition) {
            for (i in fromPosition until toPosition) {
                Collections.swap(items, i, i + 1)
            }
        } else {
            // Upward drag works the same way: from 3 to 1 it swaps (3,2) then (2,1), turning
            // [A,B,C,D] into [A,D,B,C].
            for (i in fromPosition downTo toPosition + 1) {
                Collections.swap(items, i, i - 1)
            }
        }
        // Only the move is notified, so moved rows are not rebound and keep listeners that point
        // at their own LabelItem.
        notifyItemMoved(fromPosition, toPosition)
    }

    /**
     * 拖拽排序结束时操作
     */
    override fun onDragFinished(viewHolder: RecyclerView.ViewHolder?) {
        // On drop, sort is rewritten from list order, so three items get 0, 1 and 2 and sorting by
        // sort reproduces this order. onChange runs once per drop, not once per move step.
        items.forEach {
            it?.sort = items.indexOf(it)
        }
        onChange(items)
    }

    override fun onItemSelectedChanged(position: Int) {
    }

    //选择区域类型
    enum class SelectType {
        /**
         * LOCAL comes only from the QR row's location text. CONTENT comes from the content text of
         * the goods code, barcode and QR rows.
         */
        LOCAL,
        CONTENT
    }
}
