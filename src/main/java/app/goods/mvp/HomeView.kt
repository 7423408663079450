/*
 * Callbacks for a home screen that deliver today's sales, the user and banner info, each paired
 * with a failure callback taking a message.
 */
package app.goods.mvp

import com.melbebex.android.jxc.bean.User
import com.melbebex.android.jxc.bean.home.TodaySalesInfo
import com.melbebex.android.jxc.bean.home.banner.BannerInfo

/**
 * 首页 View 接口
 */
interface HomeView {
    fun showSalesError(message: String?)
    fun showSales(sales: TodaySalesInfo?)
    fun showUser(user: User?)
    fun showBannerError(message: String?)
    fun showBanners(info: BannerInfo?)
    fun showUserError(message: String?)
}
