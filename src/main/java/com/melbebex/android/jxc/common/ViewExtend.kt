/*
 * Adds click-listener extensions to View that drop rapid repeated taps. The minimum gap between
 * taps and the time of the last tap are kept in the view's own tags, and clickEnable compares and
 * updates them on each tap. clickWithTrigger and clickCheckServiceExpiresAndPermission store the
 * gap before installing their listener. The second one can also check service expiry and a named
 * permission before running block.
 */
package com.melbebex.android.jxc.common

import android.view.View
import com.melbebex.android.jxc.common.getPermission as getPermissionBean

/**
 * 点击事件（禁止连续点击）
 */
fun View.click(block: (View) -> Unit) = setOnClickListener {
    if (clickEnable()) {
        block(it)
    }
}

/**
 * 点击事件及权限校验（禁止连续点击）
 *
 * @param block 正常回调
 * @param expires 到期时回调
 * @param permission 没有权限时回调
 * @param type 是否校验服务期限。true：校验；false：不校验
 * @param permissionString 权限标识，非必传，不传代表不需校验权限
 * @param triggerDelay 两次点击的事件间隔
 */
fun View.clickCheckServiceExpiresAndPermission(
    block: (View) -> Unit,
    expires: () -> Unit = {},
    permission: (Int) -> Unit = {},
    type: Boolean = false,
    permissionString: String = "",
    triggerDelay: Long = 500,
) {
    // The delay is stored on the view before the listener is set, so clickEnable can read it on
    // every tap.
    setTriggerDelay(triggerDelay)
    setOnClickListener {
        if (clickEnable()) {
            //到期校验
            if (type) {
                // If the service has expired, expires is called and the permission check is
                // skipped entirely.
                if (isServiceExpired()) {
                    expires()
                } else {
                    //权限校验
                    if (permissionString.isNotEmpty()) {
                        val permissionBean = getPermissionBean(permissionString)
                        // If the permission is refused, the bean's type code is passed to the
                        // permission callback and block does not run.
                        if (permissionBean.boolean) {
                            block(it)
                        } else {
                            permission(permissionBean.type)
                        }
                    } else {
                        block(it)
                    }
                }
            } else {
                //权限校验
                if (permissionString.isNotEmpty()) {
                    val permissionBean = getPermissionBean(permissionString)
                    if (permissionBean.boolean) {
                        block(it)
                    } else {
                        permission(permissionBean.type)
                    }
                } else {
                    block(it)
                }
            }
        }
    }
}

/**
 * 距上次点击的间隔不少于触发延迟时才响应，并记录本次点击时间
 */
fun View.clickEnable(): Boolean {
    var flag = false
    val currentClickTime = System.currentTimeMillis()
    if (currentClickTime - getLastClickTime() >= getTriggerDelay()) {
        flag = true
    }
    // The time is saved even for rejected taps. With a 500 ms delay, taps at 1000, 1300 and 1700
    // ms let only the first through, because each gap (300, then 400) is measured from the
    // previous tap.
    setLastClickTime(currentClickTime)
    return flag
}

/**
 * 设置点击事件延迟时间
 */
fun View.setTriggerDelay(time: Long) =
    setTag(1123461123, time)

/**
 * If no delay is stored, this returns -1, so any non-negative gap passes. As a result, click,
 * which sets no delay, only throttles taps if a delay was set earlier on the same view.
 */
fun View.getTriggerDelay(): Long =
    if (getTag(1123461123) != null) getTag(1123461123) as Long else -1

fun View.getLastClickTime(): Long =
    if (getTag(1123460103) != null) getTag(1123460103) as Long else 0

fun View.setLastClickTime(time: Long) =
    setTag(1123460103, time)

/**
 * 带时间间隔的点击事件
 */
fun View.clickWithTrigger(time: Long = 500, block: (View) -> Unit) {
    setTriggerDelay(time)
    setOnClickListener {
        if (clickEnable()) {
            block(it)
        }
    }
}
