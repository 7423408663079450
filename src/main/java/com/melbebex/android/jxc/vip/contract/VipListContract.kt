package com.melbebex.android.jxc.vip.contract

import com.melbebex.android.jxc.bean.vip.VipListPageInfo
import base.BasePresenter

/** View of: The member list (VipManageListActivity), page by page with the screen's filters. */
interface VipListView {
    fun onVipListLoaded(pageInfo: VipListPageInfo?)
    fun onVipListError(msg: String?, code: Int)
}

/** Presenter of: The member list (VipManageListActivity), page by page with the screen's filters. The screen creates VipListPresenterImpl. */
abstract class VipListPresenter : BasePresenter() {
    abstract fun loadVipPage(map: Map<String, Any?>)
}
