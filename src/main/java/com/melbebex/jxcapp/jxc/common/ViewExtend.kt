/*
 * Adds debounced click listeners to a View. The block runs only when the interval has passed since
 * the previous tap, and both times are kept as view tags. click sets no interval and uses whatever
 * the view already holds.
 */
package com.melbebex.jxcapp.jxc.common

import android.view.View

/**
 * 防止控件双击触发事件
 */
// 上次点击时间与点击间隔保存在 View 的 tag 中
private fun View.setLastClickTime(time: Long) = setTag(1123460103, time)
/**
 * With no stored interval this gives -1, so any tap whose elapsed time is not negative passes.
 */
private fun View.getClickInterval(): Long = if (getTag(1123461123) != null) getTag(1123461123) as Long else -1
private fun View.setClickInterval(time: Long) = setTag(1123461123, time)
private fun View.getLastClickTime(): Long = if (getTag(1123460103) != null) getTag(1123460103) as Long else 0

fun View.click(block: (View) -> Unit) {
    setOnClickListener {
        if (isClickAllowed(this)) {
            block(it)
        }
    }
}

private fun isClickAllowed(view: View): Boolean {
    return checkAndRecordClick(view)
}

private fun checkAndRecordClick(view: View): Boolean {
    val currentTime = System.currentTimeMillis()
    val label = currentTime - view.getLastClickTime() >= view.getClickInterval()
    // The time is stored even for a rejected tap. With a 500 ms interval, taps 300 ms and then 400
    // ms apart are both dropped, because each is measured from the last tap and not from the last
    // accepted one.
    view.setLastClickTime(currentTime)
    return label
}

fun View.clickWithTrigger(time: Long = 500, block: (View) -> Unit) {
    setClickInterval(time)
    setOnClickListener {
        if (isClickAllowed(this)) {
            block(it)
        }
    }
}

/**
 * The checks run in order: debounce, then expiry when checkServiceExpires is set, then permission
 * when permissionString is non-empty. An expired service calls expires and skips both the
 * permission check and block.
 */
fun View.clickCheckServiceExpiresAndPermission(block: (View) -> Unit, expires: () -> Unit = {}, permission: (Int) -> Unit = {},checkServiceExpires:Boolean = false,permissionString:String = "",time: Long = 500,) {
    setClickInterval(time)
    setOnClickListener {
        if (isClickAllowed(this)) {
            if (checkServiceExpires) {
                if (isServiceExpired()) {
                    expires()
                } else if (permissionString.isNotEmpty()) {
                    checkPermission(permissionString).let { permissionBean ->
                        if (permissionBean.boolean) {
                            block(it)
                        } else {
                            // A refused permission hands the bean's type to permission, and block
                            // does not run.
                            permission(permissionBean.type)
                        }
                    }
                } else {
                    block(it)
                }
            } else if (permissionString.isNotEmpty()) {
                checkPermission(permissionString).let { permissionBean ->
                    if (permissionBean.boolean) {
                        block(it)
                    } else {
                        permission(permissionBean.type)
                    }
                }
            } else {
                block(it)
            }
        }
    }
}
