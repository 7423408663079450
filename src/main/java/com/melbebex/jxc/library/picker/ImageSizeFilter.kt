/*
 * Rejects picker images above a byte limit and shows a dialog that states the limit in whole
 * megabytes.
 */
package com.melbebex.jxc.library.picker

import android.content.Context
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.filter.Filter
import com.zhihu.matisse.internal.entity.IncapableCause
import com.zhihu.matisse.internal.entity.Item

/** Refuses pictures larger than [maxSize] bytes in the image picker. */
class ImageSizeFilter(private val maxSize: Int) : Filter() {

    override fun constraintTypes(): Set<MimeType> = MimeType.ofImage()

    override fun filter(context: Context, item: Item): IncapableCause? {
        if (!needFiltering(context, item)) return null
        // An image of exactly maxSize bytes passes.
        if (item.size > maxSize) {
            // Integer division drops the fraction: 5,242,880 gives 5, and 1,572,864 gives 1.
            val mb = maxSize / (1024 * 1024)
            return IncapableCause(IncapableCause.DIALOG, "图片不能超过${mb}M")
        }
        return null
    }
}
