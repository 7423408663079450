package com.melbebex.android.jxc.login.registered

import com.melbebex.android.jxc.bean.industry.IndustryInfo

/**
 * 行业信息接口
 */
interface IndustryListView {
    /**
     * 获取行业信息成功
     */
    fun onIndustriesLoaded(industries: List<IndustryInfo>?)

    /**
     * 获取行业信息异常
     */
    fun onRequestError(message: String?, code: Int)
}
