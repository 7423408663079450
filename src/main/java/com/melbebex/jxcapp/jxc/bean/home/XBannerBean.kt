/*
 * Feeds the XBanner carousel its image url, while carrying an open type and web link.
 */
package com.melbebex.jxcapp.jxc.bean.home

import com.stx.xhb.xbanner.entity.SimpleBannerInfo

// 扩展
class XBannerBean(val openType: Int, private val url: String, val webUrl: String) : SimpleBannerInfo() {
    override fun getXBannerUrl(): String {
        return url
    }
}
