/*
 * Lays out up to four sort options in a horizontal row, each built from an item layout that holds
 * a radio button and a title. Tapping an unselected option selects it alone: its title turns
 * orange and it gets the selected_up drawable, while every other option turns grey and gets the
 * ic_selected_none icon. Tapping the option that is already selected flips its radio button's
 * checked state instead. Each selection or flip is reported to the listener as the child index
 * plus the checked state. selectedStatus records which child is selected, and setFilterItems must
 * run before setChecked so that the children exist.
 */
package com.melbebex.jxc.library.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.melbebex.android.jxc.R

class SimpleSortView : LinearLayout {

    /**
     * Holds one flag per child slot, with four false entries added by each constructor.
     * changeStatus indexes it by child position, so the number of children must stay within
     * MAX_SUPPORT_DEPTH.
     */
    private val selectedStatus = mutableListOf<Boolean>()

    /**
     * setFilterItems ignores any list longer than this, which keeps the child count within the
     * four prefilled flags.
     */
    private val MAX_SUPPORT_DEPTH = 4

    private var mListener: StatusChangeListener? = null

    /**
     * Millisecond time of the last accepted click, shared by all children for the 800 ms debounce.
     */
    var time = 0L

    constructor(context: Context) : super(context) {
        selectedStatus.add(false)
        selectedStatus.add(false)
        selectedStatus.add(false)
        selectedStatus.add(false)
        orientation = HORIZONTAL
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        selectedStatus.add(false)
        selectedStatus.add(false)
        selectedStatus.add(false)
        selectedStatus.add(false)
        orientation = HORIZONTAL
    }

    /**
     * Bounds are set to the drawable's minimum size because setCompoundDrawables does not size
     * drawables itself. The left, top and bottom drawables are cleared. If the resource resolves
     * to null, the button keeps its old drawable.
     */
    private fun drawableRight(radioButton: RadioButton, icon_id: Int) {
        val drawable: Drawable? = ContextCompat.getDrawable(context, icon_id)
        if (null != drawable) {
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            radioButton.setCompoundDrawables(null, null, drawable, null)
        }

    }

    /**
     * Walks every child. Only the child at currentIndex is selected, and only when view is
     * non-null; with -1 or a null view, every child is cleared. The listener fires only in the
     * selected branch and uses indexOfChild(view).
     */
    private fun changeStatus(currentIndex: Int, view: View?) {
        for (i in 0 until childCount) {
            if (i == currentIndex && view != null) {
                selectedStatus[i] = true
                getChildAt(i).findViewById<RadioButton>(R.id.mRb).isChecked = true
                getChildAt(i).findViewById<TextView>(R.id.mTvTitle)
                    .setTextColor(ContextCompat.getColor(context, R.color.orange))
                // For the shown callers, view is the child at i and was just checked, so this
                // reports true.
                mListener?.setStatus(indexOfChild(view), view.findViewById<RadioButton>(R.id.mRb).isChecked)
                drawableRight(
                    getChildAt(i).findViewById<RadioButton>(R.id.mRb),
                    R.drawable.selected_up
                )
            } else {
                selectedStatus[i] = false
                getChildAt(i).findViewById<RadioButton>(R.id.mRb).isChecked = false
                getChildAt(i).findViewById<TextView>(R.id.mTvTitle)
                    .setTextColor(ContextCompat.getColor(context, R.color.disable))
                drawableRight(
                    getChildAt(i).findViewById<RadioButton>(R.id.mRb),
                    R.mipmap.ic_selected_none
                )
            }
        }
    }

    fun setFilterItems(filterList: List<String>) {
        // A list of five entries returns here silently and leaves the current items unchanged.
        if (filterList.size > MAX_SUPPORT_DEPTH) return
        // A second call replaces the items of the first one.
        removeAllViews()
        for (i in filterList.indices) {
            LayoutInflater.from(context).inflate(R.layout.simple_sort_view_item, this, true)
        }
        for (i in 0 until childCount) {
            // Index -1 clears every child, so all items start unselected without notifying the
            // listener.
            changeStatus(-1, getChildAt(i))
            getChildAt(i).setOnClickListener { v ->
                // ignore clicks that follow each other within 800 ms
                if (System.currentTimeMillis() - time < 800) {
                    return@setOnClickListener
                }
                time = System.currentTimeMillis()
                // A second tap on the selected item toggles it, for example from checked to
                // unchecked, and reports the new state. selectedStatus stays true, so the next tap
                // toggles it back.
                if (selectedStatus[indexOfChild(v)]) {
                    v.findViewById<RadioButton>(R.id.mRb).isChecked =
                        !v.findViewById<RadioButton>(R.id.mRb).isChecked
                    mListener?.setStatus(indexOfChild(v), v.findViewById<RadioButton>(R.id.mRb).isChecked)
                } else {
                    changeStatus(indexOfChild(v), v)
                }
            }
            getChildAt(i).findViewById<TextView>(R.id.mTvTitle).text = filterList[i]
        }
    }

    /**
     * -1 clears every item silently. Any other index selects that child and notifies the listener.
     * An index beyond childCount makes getChildAt return null, which clears every item.
     */
    fun setChecked(index: Int) {
        if (index == -1) {
            changeStatus(index, null)
        } else
            changeStatus(index, getChildAt(index))
    }

    interface StatusChangeListener {
        fun setStatus(index: Int, isSelected: Boolean)
    }

    fun setStatusChangeListener(listener: StatusChangeListener) {
        mListener = listener
    }
}
