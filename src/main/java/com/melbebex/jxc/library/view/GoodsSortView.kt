/*
 * Row of four sort options labelled 时间, 销量, 价格 and 库存, each inflated from one item layout holding
 * a RadioButton and a TextView. selectedStatus keeps one flag per child and must be at least as
 * long as the child list, since changeStatus indexes it by child position. Tapping an unselected
 * option makes it the only selected one, while tapping the selected one just flips its
 * RadioButton; both paths report (index, checked) through StatusChangeListener.
 */
package com.melbebex.jxc.library.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.core.content.ContextCompat
import res.ArrowIds
import res.ColorIds
import res.DrawableIds
import res.LayoutIds
import res.ViewIds

/**
 * 开单的排序view
 */
class GoodsSortView : LinearLayout {
    private var mListener: StatusChangeListener? = null

    /**
     * Time in ms of the last accepted click, shared by all children, so it debounces the whole
     * row.
     */
    var time: Long = 0

    /**
     * 记录状态 false 未选中 true 选中
     */
    private var selectedStatus: MutableList<Boolean> = mutableListOf()

    /**
     * Each constructor seeds four false flags before initView, because initView inflates one item
     * per flag.
     */
    constructor(context: Context) : super(context) {
        selectedStatus.add(false)
        selectedStatus.add(false)
        selectedStatus.add(false)
        selectedStatus.add(false)
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        selectedStatus.add(false)
        selectedStatus.add(false)
        selectedStatus.add(false)
        selectedStatus.add(false)
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        selectedStatus.add(false)
        selectedStatus.add(false)
        selectedStatus.add(false)
        selectedStatus.add(false)
        initView(context)
    }

    /**
     * 选择的监听
     */
    fun setStatusChangeListener(listener: StatusChangeListener) {
        this.mListener = listener
    }

    private fun initView(context: Context) {
        for (position in selectedStatus.indices) {
            LayoutInflater.from(context).inflate(LayoutIds.GOODS_SORT_ITEM, this, true)
        }
        for (position in 0 until childCount) {
            // -1 matches no index, so every child is reset to unselected with the default icon and
            // no listener call.
            changeStatus(-1, getChildAt(position))
            getChildAt(position).setOnClickListener {
                // Clicks within 800 ms of the last accepted one on any option are dropped, e.g. a
                // tap at 1,500 ms after one at 1,000 ms.
                if (System.currentTimeMillis() - time < 800) return@setOnClickListener

                time = System.currentTimeMillis()
                if (selectedStatus[indexOfChild(it)]) {
                    // Already selected: only the checked state flips while colour and icon stay,
                    // and the listener gets the new value, e.g. (2, false) after tapping a checked
                    // 价格.
                    it.findViewById<RadioButton>(ViewIds.RADIO_BUTTON).isChecked = !it.findViewById<RadioButton>(ViewIds.RADIO_BUTTON).isChecked
                    mListener?.setStatus(indexOfChild(it), it.findViewById<RadioButton>(ViewIds.RADIO_BUTTON).isChecked)
                } else {
                    changeStatus(indexOfChild(it), it)
                }
            }
            when (position) {
                0 -> getChildAt(position).findViewById<TextView>(ViewIds.TEXT).text = "时间"
                1 -> getChildAt(position).findViewById<TextView>(ViewIds.TEXT).text = "销量"
                2 -> getChildAt(position).findViewById<TextView>(ViewIds.TEXT).text = "价格"
                3 -> getChildAt(position).findViewById<TextView>(ViewIds.TEXT).text = "库存"
            }


        }
    }

    /**
     * 默认选中哪个
     */
    fun setChecked(childIndex: Int) {
        // childIndex must lie in 0 until childCount; otherwise getChildAt gives null and passing
        // it to the non-null view parameter throws.
        changeStatus(childIndex, getChildAt(childIndex))
    }

    /**
     * 改变子view的状态
     * @param position 选中的位置 功能是清除其他位置的选中状态
     * @param view 选中的 View
     */
    private fun changeStatus(position: Int, view: View) {
        // The listener fires at most once, for the matching child, with true; an out-of-range
        // position clears every child and reports nothing.
        for (index in 0 until childCount) {
            if (index == position) {
                selectedStatus[index] = true
                getChildAt(index).findViewById<RadioButton>(ViewIds.RADIO_BUTTON).isChecked = true
                getChildAt(index).findViewById<TextView>(ViewIds.TEXT).setTextColor(ContextCompat.getColor(context, ColorIds.SELECTED))
                mListener?.setStatus(indexOfChild(view), view.findViewById<RadioButton>(ViewIds.RADIO_BUTTON).isChecked)
                drawableRight(getChildAt(index).findViewById<RadioButton>(ViewIds.RADIO_BUTTON), ArrowIds.UP)
            } else {
                selectedStatus[index] = false
                getChildAt(index).findViewById<RadioButton>(ViewIds.RADIO_BUTTON).isChecked = false
                getChildAt(index).findViewById<TextView>(ViewIds.TEXT).setTextColor(ContextCompat.getColor(context, ColorIds.UNSELECTED))
                drawableRight(getChildAt(index).findViewById<RadioButton>(ViewIds.RADIO_BUTTON), DrawableIds.DEFAULT)
            }
        }
    }

    /**
     * 给radioButton添加图标
     */
    private fun drawableRight(radioButton: RadioButton, drawableId: Int) {
        // setCompoundDrawables draws using the drawable's own bounds, so they are set to its
        // minimum size first; a null drawable leaves the current icon.
        val drawable = ContextCompat.getDrawable(context, drawableId)
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            radioButton.setCompoundDrawables(null, null, drawable, null)
        }
    }

    /**
     * 修改状态的监听
     */
    interface StatusChangeListener {
        /**
         * 状态变化回调
         */
        fun setStatus(position: Int, status: Boolean)
    }

}
