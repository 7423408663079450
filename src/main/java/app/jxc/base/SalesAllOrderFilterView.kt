package app.jxc.base

import com.melbebex.android.jxc.bean.vip.NewPayInfo

/** Sales order filter (SalesAllOrderFilterActivity): the store's pay types. */
interface SalesAllOrderFilterView {
    fun showToast(text: String?)
    fun showPayTypes(result: List<NewPayInfo>?)
}
