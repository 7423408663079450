/*
 * Drives the home screen. It shows a banner carousel, today's sales figures, a three-column grid
 * of feature shortcuts and a scan button, and passes all loading to HomePresenter, whose results
 * come back through the HomeView callbacks. initData must run first: it loads the cached user and
 * builds the adapter that onUserLoaded later updates. Pull-to-refresh, onResume and unhiding
 * reload data. The refresh spinner is cleared only by showTodaySales or showError. The hide-sales
 * checkbox is kept in sync with a boolean preference.
 */
package com.melbebex.jxcapp.jxc.home.ui

import android.Manifest
import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import c.h.f.ContextCompat
import com.melbebex.android.jxc.R
import com.melbebex.jxc.library.base.BaseFragment
import com.melbebex.jxc.library.view.GridItemDecoration
import com.melbebex.jxcapp.jxc.bean.User
import com.melbebex.jxcapp.jxc.bean.home.TodaySalesInfo
import com.melbebex.jxcapp.jxc.bean.home.XBannerBean
import com.melbebex.jxcapp.jxc.bean.home.banner.BannerInfo
import com.melbebex.jxcapp.jxc.cashregister.H5Activity
import com.melbebex.jxcapp.jxc.common.checkServiceExpire
import com.melbebex.jxcapp.jxc.common.clickCheckServiceExpiresAndPermission
import com.melbebex.jxcapp.jxc.common.getFlag
import com.melbebex.jxcapp.jxc.common.loadCurrentUser
import com.melbebex.jxcapp.jxc.common.openWebUrl
import com.melbebex.jxcapp.jxc.common.saveCurrentUser
import com.melbebex.jxcapp.jxc.common.showNoPermission
import com.melbebex.jxcapp.jxc.common.showServiceExpired
import com.melbebex.jxcapp.jxc.common.showUpgradeDialog
import com.melbebex.jxcapp.jxc.common.showUpgradeTip
import com.melbebex.jxcapp.jxc.home.adapter.HomeAdapter
import com.melbebex.jxcapp.jxc.main.ScanningActivity
import com.melbebex.jxcapp.jxc.stock.purchase.ui.PurchaseActivity
import com.melbebex.jxcapp.jxc.stock.purchase.ui.PurchaseOrderActivity
import com.melbebex.jxcapp.jxc.stock.sale.ui.SalesOrderActivity
import com.melbebex.jxcapp.jxc.stock.stock.ui.StockInventoryActivity
import com.melbebex.jxcapp.jxc.stock.stock.ui.StockSearchActivity
import com.melbebex.jxcapp.jxc.supplier.ui.SupplierListActivity
import com.melbebex.jxcapp.jxc.vip.ui.VipManageListActivity
import com.stx.xhb.xbanner.XBanner
import e.e.a.a.i.ImageLoader
import e.e.a.a.m.DisplayUtils
import e.e.a.a.m.MaskTransformationMethod
import e.e.b.d.c.PrefsStore
import e.e.b.d.d.b.HomeView
import e.e.b.d.d.c.HomePresenter
import kotlinx.android.synthetic.main.fragment_home.view.*
import m.a.a.EasyPermissions
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

class HomeFragment : BaseFragment<HomePresenter>(), HomeView, EasyPermissions.PermissionCallbacks {

    /**
     * Created in initRecyclerView, so onUserLoaded must not run before initData.
     */
    private lateinit var mAdapter: HomeAdapter

    /**
     * Read from local storage in initData, then replaced by onUserLoaded, which also saves it.
     */
    private var currentUser: User? = null

    override fun getLayoutId(): Int {
        // With no activity attached, the full-size layout is used. For example, a width of 1080
        // gives the small layout, and 2560 gives the full one.
        activity?.let {
            // 屏幕尺寸不超过1920时使用小屏布局
            if (DisplayUtils.getScreenWidth(it) <= 1920) {
                return R.layout.fragment_home_small
            }
        }
        return R.layout.fragment_home
    }

    /**
     * 获取首页Banner
     */
    private fun loadBanners() {
        // Every filter value is 1. LinkedHashMap keeps the parameters in insertion order.
        val map = LinkedHashMap<String, Any>()
        map["showLocation"] = 1
        map["showChannel"] = 1
        map["status"] = 1
        presenter?.fetchBanners(map)

    }

    override fun showLoadingMessage(message: String) {
    }

    /**
     * 首页banner点击跳转
     */
    private fun setupBannerClick() {
        rootView.banner.setOnItemClickListener { banner, model, view, position ->
            val xBannerBean = (model as XBannerBean)
            val webUrl = xBannerBean.webUrl
            // Banners with no bound URL do nothing when tapped. renderBanners uses an empty string
            // when picBindingUrl is null.
            if (webUrl.isEmpty()) {
                return@setOnItemClickListener
            }
            // openType 1, which is also the default in renderBanners, opens the in-app H5Activity;
            // any other value is passed to openWebUrl.
            if (xBannerBean.openType == 1) {
                activity?.startActivity<H5Activity>("banner" to webUrl, "from" to "banner")
            } else {
                openWebUrl(webUrl, activity)
            }
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Covers show and hide transactions, where onResume is not called again.
        if (!hidden) {
            loadTexts()
            rootView.banner.startAutoPlay()
        } else {
            rootView.banner.stopAutoPlay()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Sends the result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied on this fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onResume() {
        super.onResume()
        loadTexts()
        rootView.banner.startAutoPlay()
    }

    private fun initRecyclerView() {
        val decoration: GridItemDecoration = GridItemDecoration.Builder(context)
            .setHorizontalSpan(R.dimen.dp0_5)
            .setVerticalSpan(R.dimen.dp0_5)
            .setColorResource(R.color.grey_line_DCDCDC)
            .setShowLastLine(false)
            .setShowLastVerticalLine(true)
            .build()
        rootView.recycler_view.layoutManager = GridLayoutManager(activity, 3)
        // The first callback receives a grid position from 0 to 7 and opens the matching screen.
        // Positions outside that range do nothing.
        mAdapter = HomeAdapter(context!!, {
            when (it) {
                0 -> activity?.startActivity<GoodsHomeActivity>()
                1 -> activity?.startActivity<PurchaseActivity>()
                2 -> activity?.startActivity<StockInventoryActivity>()
                3 -> {
                    // Users with experience == 1 get the upgrade dialog instead of stock search.
                    if (currentUser?.experience == 1) {
                        context!!.showUpgradeDialog()
                    } else {
                        activity?.startActivity<StockSearchActivity>()
                    }
                }
                4 -> activity?.startActivity<PurchaseOrderActivity>()
                5 -> activity?.startActivity<SalesOrderActivity>()
                6 -> {
                    // Reads the stored user again instead of using currentUser.
                    val user = loadCurrentUser()
                    // versionType 1 or 2 opens VIP management, and 0 shows an upgrade tip, with a
                    // fixed name when upVersionName is null. Null or any other value does nothing.
                    when (user?.versionType) {
                        1, 2 -> activity?.startActivity<VipManageListActivity>()
                        0 -> {
                            showUpgradeTip(user?.upVersionName ?: "高级版", activity!!)
                        }
                    }

                }
                7 -> activity?.startActivity<SupplierListActivity>()
            }
        }, {
            // The second callback shows the expired-service dialog through checkServiceExpire.
            context.checkServiceExpire {
                context!!.showServiceExpired()
            }
        }, { j, k ->
            if (j == 1 && k == 3) {
                context!!.showUpgradeDialog()
            } else {
                context!!.showNoPermission()
            }
        })
        rootView.recycler_view.adapter = mAdapter
        // The first argument is true only when versionType is exactly 2. A null user gives false
        // and null.
        mAdapter.updateState(currentUser?.versionType == 2, currentUser?.versionType)
        rootView.recycler_view.addItemDecoration(decoration)
    }

    override fun initData(bundle: Bundle?) {
        // Must come before initRecyclerView and loadStoreInfo, because both read currentUser.
        currentUser = loadCurrentUser()
        initRecyclerView()
        setupClickListeners()
        initSwipeRefresh()
        setupBannerClick()
        loadBanners()
        loadStoreInfo()
    }

    override fun getAnchorView(): View? = null

    override fun onUserLoaded(user: User?) {
        currentUser = user
        // Saves the user, so that later loadCurrentUser calls, such as the one for grid position
        // 6, see this version.
        user.saveCurrentUser()
        mAdapter.updateState(user?.versionType == 2, user?.versionType)
    }

    private fun initSwipeRefresh() {
        context?.let {
            rootView.swipe_layout.setColorSchemeColors(
                ContextCompat.getColor(it, com.hyphenate.helpdesk.R.color.colorPrimary)
            )
        }
        // The spinner is turned off again by showTodaySales or showError.
        rootView.swipe_layout.setOnRefreshListener {
            loadTexts()
            loadStoreInfo()
            loadBanners()
        }
    }

    private fun loadStoreInfo() {
        val map = LinkedHashMap<String, Any?>()
        // Both values are null if no user was stored. They are still sent as map entries with null
        // values.
        map["storeId"] = currentUser?.storeId
        map["userId"] = currentUser?.userInfo?.userId
        presenter?.fetchStoreInfo(map)
    }

    /**
     * 加载文本
     */
    fun loadTexts() {
        val map = LinkedHashMap<String, Any?>()
        // Sends an empty parameter map. Called from onResume, onHiddenChanged and pull-to-refresh.
        presenter?.fetchIsCheckedRefund(map)
    }

    override fun showBanner(bannerInfo: BannerInfo?) {
        if (bannerInfo != null) {
            // An empty or null list hides the banner and skips rendering.
            if (bannerInfo.bannerDetailVoList.isNullOrEmpty()) {
                rootView.banner.visibility = View.GONE
            } else {
                // A non-empty list is always rendered, but it is visible only when status is 1.
                if (bannerInfo.status != 1) {
                    rootView.banner.visibility = View.GONE
                } else {
                    rootView.banner.visibility = View.VISIBLE
                }
                renderBanners(bannerInfo)
            }
        }
        if (bannerInfo == null) {
            rootView.banner.visibility = View.GONE
        }
    }

    private fun renderBanners(bannerInfo: BannerInfo?) {
        val bannerDetail = mutableListOf<XBannerBean>()
        // Sorted in ascending pictureSort order. sortedBy places null keys first.
        bannerInfo?.bannerDetailVoList?.sortedBy { it?.pictureSort }?.forEach {
            bannerDetail.add(
                XBannerBean(
                    openType = it?.openType ?: 1,
                    xBannerUrl = "https://api.store.example//img/" + it?.picUrl,
                    webUrl = it?.picBindingUrl ?: ""
                )
            )
        }
        rootView.banner.setBannerData(bannerDetail)
        // Each page loads the URL of its XBannerBean, center-cropped into the page's ImageView.
        rootView.banner.loadImage { _, model, view, _ ->
            ImageLoader.with(activity!!).load((model as XBannerBean).xBannerUrl).centerCrop()
                .into((view as ImageView))
        }
    }

    override fun showTodaySales(todaySalesInfo: TodaySalesInfo?) {
        // If the sales-amount flag is off, the amount shows as asterisks, but the order and goods
        // counts are still shown.
        if (!getFlag("销售额").getBoolean()) {
            rootView.today_scales.text = "***"
        } else {
            // Two decimal places; for example, 1234.5 becomes "1234.50", and a missing value
            // becomes "0.00".
            rootView.today_scales.text = String.format("%.2f", todaySalesInfo?.salesTotalMoney ?: 0.0)
        }
        rootView.today_orders_num_text.text = (todaySalesInfo?.salesOrderCount ?: 0).toString()
        rootView.today_commodity_scales_text.text = (todaySalesInfo?.salesGoodsQty ?: 0).toString()
        // Ends a pull-to-refresh started in initSwipeRefresh.
        rootView.swipe_layout.isRefreshing = false
    }

    private fun setupClickListeners() {
        // Opens the scanner through the shared check helper. The second lambda shows the
        // expired-service dialog.
        rootView.scan_image_btn.clickCheckServiceExpiresAndPermission({
            openScanner()
        }, {
            context.checkServiceExpire {
                context!!.showServiceExpired()
            }
        }, null, true, null, 1000L)
        rootView.search_text.clickCheckServiceExpiresAndPermission({
            context?.startActivity<HomeSearchActivity>()
        }, {
            context.checkServiceExpire {
                context!!.showServiceExpired()
            }
        }, null, true)

        // The checked state is passed on as the value to store, so the preference always matches
        // the checkbox.
        rootView.eye_check_box.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                hideSales(isChecked)
            } else {
                unhideSales(isChecked)
            }
        }
        /**
         * 显示隐藏同步
         */
        val hideSalesInfo = PrefsStore.getBoolean("hide_sales_info")
        // Restores the saved state. When hiding is on, the masks are applied directly as well as
        // through the listener.
        if (hideSalesInfo) {
            rootView.eye_check_box.isChecked = PrefsStore.getBoolean("hide_sales_info")
            hideSales(hideSalesInfo)
        } else {
            rootView.eye_check_box.isChecked = PrefsStore.getBoolean("hide_sales_info")
        }
    }

    /**
     * 隐藏销售金额
     */
    private fun hideSales(isShow: Boolean) {
        // Called with true from the checkbox listener and the restore path, so this stores hiding
        // as enabled.
        PrefsStore.putBoolean("hide_sales_info", isShow)
        // Only masks how the three figures are displayed; their text values stay unchanged.
        rootView.today_scales.transformationMethod = MaskTransformationMethod()
        rootView.today_orders_num_text.transformationMethod = MaskTransformationMethod()
        rootView.today_commodity_scales_text.transformationMethod = MaskTransformationMethod()
    }

    /**
     * 显示销售金额
     */
    private fun unhideSales(isNotShow: Boolean) {
        // Called with false, so this clears the hide preference.
        PrefsStore.putBoolean("hide_sales_info", isNotShow)
        // Puts back plain display in place of the masks from hideSales.
        rootView.today_scales.transformationMethod = HideReturnsTransformationMethod.getInstance()
        rootView.today_orders_num_text.transformationMethod = HideReturnsTransformationMethod.getInstance()
        rootView.today_commodity_scales_text.transformationMethod =
            HideReturnsTransformationMethod.getInstance()
    }

    private fun openScanner() {
        activity?.let {
            if (EasyPermissions.hasPermissions(it, Manifest.permission.CAMERA)) {
                // Request code 66 is the one the scanner result returns with.
                it.startActivityForResult<ScanningActivity>(66)
            } else {
                // Asks for the camera with request code 321. The outcome comes back through
                // onRequestPermissionsResult.
                EasyPermissions.requestPermissions(
                    this,
                    getString(R.string.scanning_need_camera_permission),
                    CAMERA_AND_LOCATION,
                    Manifest.permission.CAMERA
                )
            }
        }

    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        // Opens the scanner for any request code it receives; the camera request in openScanner is
        // the only one this fragment makes.
        activity?.startActivityForResult<ScanningActivity>(66)
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        // Only a permanent denial builds and shows a dialog from string resources. A plain denial
        // does nothing.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            val builder = m.a.a.b_2.b_3(this)
            builder.d(getString(R.string.tips))
            builder.b(getString(R.string.define))
            builder.a(getString(R.string.cancel))
            builder.c(getString(R.string.scanning_camera_permission_refused))
            builder.a().b()
        }
    }

    override fun hideProgress() {
    }

    override fun showError(errorMessage: String?) {
        // Stops the refresh spinner on failure too, so it does not keep spinning. A null message
        // shows no toast.
        rootView.swipe_layout.isRefreshing = false
        errorMessage?.let {
            context?.toast(it)
        }
    }

    override fun createPresenter(): HomePresenter {
        return HomePresenter(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops autoplay when the fragment is destroyed, matching the stop when it is hidden.
        rootView.banner.stopAutoPlay()
    }

    companion object {
        /**
         * Request code used in openScanner for the camera permission.
         */
        private const val CAMERA_AND_LOCATION = 321
    }

    override fun dismissLoadingMessage(message: String) {
    }
}
