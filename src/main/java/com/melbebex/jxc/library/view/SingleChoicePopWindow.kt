/*
 * Builds and shows a popup that lists strings in a RecyclerView; picking a row dismisses the popup
 * and passes the row position to a callback. The Builder setters write directly into the fields of
 * one instance, and create() calls build(). build() inflates the content, sizes the window to the
 * measured content and applies those fields. The show methods do nothing until create() has run,
 * may dim the host activity's window, and onDismiss restores its alpha to 1 and forwards to the
 * caller's listener. The context must be an Activity, because build and darkenBackground both cast
 * it.
 */
package com.melbebex.jxc.library.view

import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.PopupWindowCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import util.DensityUtil

/**
 * Description:Pop的封装
 */
class SingleChoicePopWindow(val mContext: Context) : PopupWindow.OnDismissListener {

    /**
     * Dim alpha used when the configured value does not lie strictly between 0 and 1.
     */
    private val DEFAULT_ALPHA = 0.7f

    /**
     * Stays null until build() runs, and every show method checks it.
     */
    private var mPopupWindow: PopupWindow? = null
    /**
     * Only darkenBackground sets this, so onDismiss restores the alpha only after dimming has
     * happened.
     */
    private var mWindow: Window? = null

    private var mOnDismissListener: PopupWindow.OnDismissListener? = null
    private var mIsFocusable = true
    private var mIsOutside = true
    /**
     * -1 means PopupWindow's own value is kept; mInputMode and mSoftInputMode use the same
     * sentinel.
     */
    private var mAnimationStyle = -1
    private var mClipEnable = true
    private var mIgnoreCheekPress: Boolean = false
    private var mInputMode = -1
    private var mSoftInputMode = -1
    private var mTouchable = true
    private var mOnTouchListener: View.OnTouchListener? = null
    private var mIsBackgroundDark: Boolean = false
    private var mBackgroundDrakValue: Float = 0f
    private var mDataList: List<String>? = null
    private var mItemClick: ((Int) -> Unit)? = null
    /**
     * When false, build ignores mIsFocusable and mIsOutside, so outside touches no longer close
     * the popup while the back key still does.
     */
    private var enableOutsideTouchDisMiss: Boolean = true

    /**
     * 核心基础方法
     */
    private fun apply(popupWindow: PopupWindow) {
        // Copies the optional settings onto the window and skips the -1 and null fields, so those
        // keep the PopupWindow defaults.
        popupWindow.run {
            isClippingEnabled = mClipEnable
            if (mIgnoreCheekPress) {
                setIgnoreCheekPress()
            }

            if (mInputMode != -1) {
                inputMethodMode = mInputMode
            }
            if (mSoftInputMode != -1) {
                softInputMode = mSoftInputMode
            }
            // build later calls setOnDismissListener(this), which replaces this listener; the
            // caller's listener is still reached through onDismiss.
            if (null != mOnDismissListener) {
                setOnDismissListener(mOnDismissListener)
            }
            // When enableOutsideTouchDisMiss is false, build installs its own interceptor, which
            // replaces this one.
            if (null != mOnTouchListener) {
                setTouchInterceptor(mOnTouchListener)
            }
            isTouchable = mTouchable
        }
    }

    /*
    * Build
    * */
    private fun build(): PopupWindow? {
        // Inflated with a null parent, so the root's layout params are not applied.
        val view = LayoutInflater.from(mContext).inflate(R.layout.pop_kit_single_choice, null)
        if (null != mDataList) {
            view.findViewById<RecyclerView>(R.id.mRvSingleChoice).apply {
                layoutManager = LinearLayoutManager(mContext)
                // A row click dismisses the popup first and then invokes mItemClick with the
                // position. With no data list, the RecyclerView gets no adapter.
                adapter = SingleChoiceAdapter(mContext, mDataList!!) {
                    mPopupWindow?.dismiss()
                    mItemClick?.invoke(it)
                }
            }
        }

        // A non-Activity context throws ClassCastException here.
        val activity: Activity = mContext as Activity

        /**
         * Set View Size
         */
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)

        //setSize
        mPopupWindow = PopupWindow(view.measuredWidth, view.measuredHeight)

        /**
         * PopupWindow[View]
         * View -> Setting
         *
         */
        mPopupWindow?.let { pop ->
            pop.contentView = view
            if (mAnimationStyle != -1) {
                pop.animationStyle = mAnimationStyle
            }
            // apply runs before setOnDismissListener(this), so this class receives every dismiss
            // and can undo the dimming.
            apply(pop)
            pop.setOnDismissListener(this)

            // In this mode the window and content take focus so the key listener receives the back
            // key. The background is null and outside touch is off.
            if (!enableOutsideTouchDisMiss) {
                pop.isFocusable = true
                pop.isOutsideTouchable = false
                pop.setBackgroundDrawable(null)
                pop.contentView.isFocusable = true
                pop.contentView.isFocusableInTouchMode = true
                pop.contentView.setOnKeyListener { v, keyCode, event ->
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        //退出
                        pop.dismiss()
                        true
                    } else
                        false
                }
                pop.setTouchInterceptor { v, event ->
                    val x = event.x.toInt()
                    val y = event.y.toInt()
                    // Consumes a down event outside the content bounds and every ACTION_OUTSIDE,
                    // so neither one reaches the dismiss handling.
                    if (event.action == MotionEvent.ACTION_DOWN && (x < 0 || y < 0 || x >= v.width || y >= v.height)) {
                        return@setTouchInterceptor true
                    } else event.action == MotionEvent.ACTION_OUTSIDE

                }
            } else {
                pop.isFocusable = mIsFocusable
                // A transparent but non-null background is used together with the builder's focus
                // and outside-touch flags.
                pop.setBackgroundDrawable(ColorDrawable(0x00000000))
                pop.isOutsideTouchable = mIsOutside
            }
            // Pushes the changed flags to the window; this happens here because build runs before
            // any show call.
            pop.update()
        }

        return mPopupWindow
    }

    /**
     * Runs on every dismiss, whether from a row click, the back key or an outside touch. It calls
     * the caller's listener first and then resets the activity window's alpha to 1.
     */
    override fun onDismiss() {
        if (null != mOnDismissListener) {
            mOnDismissListener!!.onDismiss()
        }

        if (mWindow != null) {
            val params = mWindow?.attributes
            params?.alpha = 1f
            mWindow?.attributes = params
        }
    }

    //背景色设置
    private fun darkenBackground() {
        if (mIsBackgroundDark) {
            var bgDarkValue = mBackgroundDrakValue
            // For example, 0.5 is kept, while 0, 1 or 1.5 fall back to 0.7.
            if (!(bgDarkValue > 0 && bgDarkValue < 1)) {
                bgDarkValue = DEFAULT_ALPHA
            }
            mWindow = (mContext as Activity).window
            val params: WindowManager.LayoutParams? = mWindow?.attributes
            params?.alpha = bgDarkValue
            mWindow?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            mWindow?.attributes = params
        }
    }

    /**
     * Like the other show overloads, this returns this without showing anything if create() was
     * never called, and dims the background only after showing.
     */
    fun showAsDropDown(anchor: View, xOff: Int, yOff: Int): SingleChoicePopWindow {
        mPopupWindow?.run {
            PopupWindowCompat.showAsDropDown(mPopupWindow!!, anchor, xOff, yOff, 0)
            darkenBackground()
        }
        return this
    }


    fun showAtLocation(parent: View, gravity: Int, x: Int, y: Int): SingleChoicePopWindow {
        mPopupWindow?.run {
            // Inside run, the receiver is the PopupWindow, so this calls
            // PopupWindow.showAtLocation rather than this method again.
            showAtLocation(parent, gravity, x, y)
            darkenBackground()
        }
        return this
    }

    fun showAsDropDown(anchor: View): SingleChoicePopWindow {
        mPopupWindow?.run {
            PopupWindowCompat.showAsDropDown(mPopupWindow!!, anchor, 0, 0, 0)
            darkenBackground()
        }
        return this
    }

    fun showAsDropDown(anchor: View, xOff: Int, yOff: Int, gravity: Int): SingleChoicePopWindow {
        mPopupWindow?.run {
            PopupWindowCompat.showAsDropDown(mPopupWindow!!, anchor, xOff, yOff, gravity)
            darkenBackground()
        }
        return this
    }

    inner class SingleChoiceAdapter(
        private val localContext: Context,
        private val dataList: List<String>,
        val itemClick: (Int) -> Unit
    ) :
        RecyclerView.Adapter<SingleChoiceAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            // Each row is a TextView created in code without layout params, so the RecyclerView
            // gives it the LayoutManager's default params.
            val view = TextView(localContext).apply {
                val padding = DensityUtil.dp2px(localContext, 8f)
                textSize = 15f
                setTextColor(ContextCompat.getColor(localContext, R.color.bluePrimary))
                setPadding(padding, padding, padding, padding)
            }

            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return dataList.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = dataList[position]
            (holder.itemView as TextView).text = item
            holder.itemView.setOnClickListener {
                // The position is captured when the row is bound.
                itemClick.invoke(position)
            }
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    }

    /**
     * Holds a single popup instance that every setter changes. Calling create() again builds a new
     * PopupWindow on the same object and replaces mPopupWindow.
     */
    class Builder(context: Context) {

        private val mCustomPopWindow: SingleChoicePopWindow = SingleChoicePopWindow(context)

        fun setFocusable(focusable: Boolean): Builder {
            mCustomPopWindow.mIsFocusable = focusable
            return this
        }

        fun setOutsideTouchable(outsideTouchable: Boolean): Builder {
            mCustomPopWindow.mIsOutside = outsideTouchable
            return this
        }

        fun setAnimationStyle(animationStyle: Int): Builder {
            mCustomPopWindow.mAnimationStyle = animationStyle
            return this
        }

        fun setClippingEnable(enable: Boolean): Builder {
            mCustomPopWindow.mClipEnable = enable
            return this
        }

        fun setOnDissmissListener(onDissmissListener: PopupWindow.OnDismissListener): Builder {
            mCustomPopWindow.mOnDismissListener = onDissmissListener
            return this
        }

        fun setTouchable(touchable: Boolean): Builder {
            mCustomPopWindow.mTouchable = touchable
            return this
        }

        fun setTouchIntercepter(touchIntercepter: View.OnTouchListener): Builder {
            mCustomPopWindow.mOnTouchListener = touchIntercepter
            return this
        }

        /*
        * pop背景变灰
        * */
        fun enableBackgroundDark(dark: Boolean): Builder {
            mCustomPopWindow.mIsBackgroundDark = dark
            return this
        }

        fun enableOutsideTouchableDissmiss(dismiss: Boolean): Builder {
            mCustomPopWindow.enableOutsideTouchDisMiss = dismiss
            return this
        }

        /*
        * setBgDarkValue
        * */
        fun setBgDarkAlpha(bgDarkValue: Float): Builder {
            // Used only when enableBackgroundDark(true) is set; values outside the range 0 to 1
            // (exclusive) fall back to 0.7.
            mCustomPopWindow.mBackgroundDrakValue = bgDarkValue
            return this
        }

        /*
        * Data
        * */
        fun setDataList(dataList: List<String>?, itemClick: ((Int) -> Unit)?): Builder {
            // Must be set before create(), because build reads these fields only once.
            mCustomPopWindow.mDataList = dataList
            mCustomPopWindow.mItemClick = itemClick
            return this
        }


        fun create(): SingleChoicePopWindow {
            mCustomPopWindow.build()
            return mCustomPopWindow
        }
    }

}
