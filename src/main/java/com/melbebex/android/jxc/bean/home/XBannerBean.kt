/*
 * Wraps an image url, an openType and a web link as an XBanner entry.
 */
package com.melbebex.android.jxc.bean.home

import com.stx.xhb.xbanner.entity.SimpleBannerInfo

class XBannerBean(
        val openType: Int,
        // 图片路径
        private val url: String,
        // 跳转h5链接地址
        val webUrl: String
) : SimpleBannerInfo() {
        /**
         * This is the only accessor for the private url.
         */
        override fun getXBannerUrl(): String {
                return url
        }
}
