/*
 * Runs the home screen: a three-column grid of shortcut entries, a banner carousel and today's
 * sales figures, with taps routed to other screens. initData reads the cached user, wires the
 * grid, click handlers, pull-to-refresh and banner clicks, then asks the HomePresenter for banners
 * and the store user. Today's sales are requested on resume, when the fragment is shown again, and
 * on refresh. The presenter answers through the HomeView callbacks, which fill the views, stop the
 * refresh spinner and update the adapter badge. The user field is shared state: set at start,
 * replaced by showUser, and read by grid clicks and the user request.
 */
package com.melbebex.android.jxc.home.ui

import android.Manifest
import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.view.View
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager

import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.User
import com.melbebex.android.jxc.bean.home.TodaySalesInfo
import com.melbebex.android.jxc.bean.home.XBannerBean
import com.melbebex.android.jxc.bean.home.banner.BannerInfo
import com.melbebex.android.jxc.cashregister.H5Activity
import com.melbebex.android.jxc.common.PreferenceHelper
import com.melbebex.android.jxc.common.clickCheckServiceExpiresAndPermission
import com.melbebex.android.jxc.common.goToLogin
import com.melbebex.android.jxc.common.findCurrentUser as loadCurrentUser
import com.melbebex.android.jxc.common.showExperienceExpire as openUpgradeUrl
import com.melbebex.android.jxc.common.openUrl
import com.melbebex.android.jxc.common.requestCameraPermission
import com.melbebex.android.jxc.common.runIfLoggedIn
import com.melbebex.android.jxc.common.saveUser
import com.melbebex.android.jxc.common.getPermission
import com.melbebex.android.jxc.common.getBoolean
import com.melbebex.android.jxc.common.showFeatureLocked
import com.melbebex.android.jxc.common.showNoPermissionTip
import com.melbebex.android.jxc.home.adapter.HomeAdapter
import com.melbebex.android.jxc.main.ScanningActivity
import com.melbebex.android.jxc.stock.purchase.ui.PurchaseActivity
import com.melbebex.android.jxc.stock.purchase.ui.PurchaseOrderActivity
import com.melbebex.android.jxc.stock.sale.ui.SalesOrderActivity
import com.melbebex.android.jxc.stock.stock.ui.StockInventoryActivity
import com.melbebex.android.jxc.stock.stock.ui.StockSearchActivity
import com.melbebex.android.jxc.supplier.ui.SupplierListActivity
import com.melbebex.android.jxc.vip.ui.VipManageListActivity
import com.melbebex.jxc.library.view.GridItemDecoration
import com.stx.xhb.xbanner.XBanner

import base.BaseFragment
import app.goods.mvp.HomeView
import app.glide.GlideRequestFactory
import permission.PermissionDialog
import permission.PermissionUtils
import app.goods.presenter.HomePresenter
import util.DensityUtil
import util.MaskTransformationMethod

import kotlinx.android.synthetic.main.fragment_home.view.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

class HomeFragment : BaseFragment<HomePresenter>(), HomeView, PermissionUtils.PermissionCallbacks {
    /**
     * Read by grid position 3 and by loadStoreUser; showUser overwrites it with each loaded user.
     */
    private var user: User? = null

    /**
     * Assigned in setupRecyclerView during initData, and showUser reads it, so initData must run
     * before any user result is delivered.
     */
    private lateinit var mAdapter: HomeAdapter

    /**
     * Screens 1920 px tall or shorter get the small layout: a 1280 px screen uses
     * fragment_home_small and a 2340 px one uses fragment_home. With no activity the comparison
     * yields null rather than true, so the full layout is chosen.
     */
    override fun getLayoutId() =
        if (activity?.let { DensityUtil.getScreenHeight(it) <= 1920 } == true) R.layout.fragment_home_small else R.layout.fragment_home

    override fun getLoadSirView(): View? = null

    override fun onRetry() {
    }

    /**
     * The user must be loaded before setupRecyclerView, because the badge and the position 3 check
     * read it, and before loadStoreUser, which sends its storeId and userId.
     */
    override fun initData(savedInstanceState: Bundle?) {
        user = loadCurrentUser()

        setupRecyclerView()
        setupClickListeners()
        setupSwipeRefresh()
        setupBannerListener()
        loadDisplaySettings()
        loadStoreUser()
    }

    private fun setupRecyclerView() {
        rootView.recycler_view.layoutManager = GridLayoutManager(activity, 3)
        val itemDecoration = GridItemDecoration
            .Builder(context)
            .setHorizontalSpan(R.dimen.dp0_5)
            .setVerticalSpan(R.dimen.dp0_5)
            .setColorResource(R.color.grey_line_DCDCDC)
            .setShowLastLine(false)
            .setShowLastVerticalLine(true)
            .build()
        // The adapter gets three callbacks: a position handler that opens screens, a no-argument
        // one that goes to login through runIfLoggedIn, and a module/action handler that picks
        // which tip to show.
        mAdapter = HomeAdapter(context!!, {
            when (it) {
                0 -> activity?.startActivity<GoodsHomeActivity>()
                1 -> activity?.startActivity<PurchaseActivity>()
                2 -> activity?.startActivity<StockInventoryActivity>()
                3 -> {
                    // An experience value of 1 blocks stock search with the locked-feature tip; a
                    // null user falls through to opening the screen.
                    if (user?.experience == 1)
                        context!!.showFeatureLocked()
                    else
                        activity?.startActivity<StockSearchActivity>()
                }
                4 -> activity?.startActivity<PurchaseOrderActivity>()
                5 -> activity?.startActivity<SalesOrderActivity>()
                // Version type 0 goes to the upgrade page, types 1 and 2 open member management
                6 -> {
                    // Reloads the user instead of using the field. Any versionType other than 0, 1
                    // or 2, including a null user, makes the tap do nothing.
                    val currentUser = loadCurrentUser()
                    when (currentUser?.versionType) {
                        0 -> openUpgradeUrl(currentUser?.upVersionName ?: "", activity!!)
                        1, 2 ->
                            activity?.startActivity<VipManageListActivity>()
                    }
                }
                7 -> activity?.startActivity<SupplierListActivity>()
            }
        }, {
            context.runIfLoggedIn { context!!.goToLogin() }
        }, { module, action ->
            // Module 1 with action 3 shows the locked-feature tip, anything else the no-permission tip
            if (module == 1 && action == 3)
                context!!.showFeatureLocked()
            else context!!.showNoPermissionTip()
        })
        rootView.recycler_view.adapter = mAdapter
        // The badge flag is true only for versionType 2; showUser refreshes it after each user
        // load.
        mAdapter.updateBadge(user?.versionType == 2, user?.versionType)
        rootView.recycler_view.addItemDecoration(itemDecoration)
    }

    private fun setupClickListeners() {
        // Both the scan button and the search text go through the same expiry and permission
        // check. Only the scan button passes a 1000 ms triggerDelay.
        rootView.scan_image_btn.clickCheckServiceExpiresAndPermission(
            block = { openScannerFromFragment() },
            expires = { context.runIfLoggedIn { context!!.goToLogin() } },
            type = true,
            triggerDelay = 1000
        )
        rootView.search_text.clickCheckServiceExpiresAndPermission(
            block = { context?.startActivity<HomeSearchActivity>() },
            expires = { context.runIfLoggedIn { context!!.goToLogin() } },
            type = true
        )

        // Checked masks the three figures and unchecked restores them. Both helpers write the new
        // state to the hide_sales_info preference, so the choice persists.
        rootView.hide_sales_check.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked)
                hideSalesInfo(isChecked)
            else
                showSalesInfo(isChecked)
        }

        // Setting isChecked here fires the listener above whenever the stored value differs from
        // the current check state. In the true branch, hideSalesInfo is also called directly.
        val hideSales = PreferenceHelper.getBoolean("hide_sales_info")
        if (hideSales) {
            rootView.hide_sales_check.isChecked =
                PreferenceHelper.getBoolean("hide_sales_info")
            hideSalesInfo(hideSales)
        } else rootView.hide_sales_check.isChecked =
            PreferenceHelper.getBoolean("hide_sales_info")
    }

    private fun setupSwipeRefresh() {
        context?.let { rootView.swipeRefresh.setColorSchemeColors(ContextCompat.getColor(it, R.color.colorPrimary)) }
        // A refresh reloads sales, user and banners. Only showSales and showSalesError clear the
        // spinner, so it stops when the sales result arrives.
        rootView.swipeRefresh.setOnRefreshListener {
            loadTodaySales()
            loadStoreUser()
            loadDisplaySettings()
        }
    }

    private fun setupBannerListener() {
        rootView.banner.setOnItemClickListener { _, item, _, _ ->
            if ((item as XBannerBean).webUrl.isEmpty()) return@setOnItemClickListener
            if (item.openType == 1)
                activity?.startActivity<H5Activity>("from" to "banner", "banner" to item.webUrl)
            else openUrl(item.webUrl, activity)
        }
    }

    private fun loadBannerImage(banner: XBanner?, item: Any?, view: View?, position: Int) {
        // Needs a non-null activity, and it casts the view to ImageView and the item to
        // XBannerBean.
        GlideRequestFactory.requestsFor(activity!!)
            .asBitmap()
            .load((item as XBannerBean).xBannerUrl)
            .into(view as ImageView)
    }

    private fun openScannerFromFragment() {
        activity?.let {
            // Request code 66 is used here and in onPermissionsGranted. It is started from the
            // activity, so the result goes to the activity's onActivityResult, not this
            // fragment's.
            if (PermissionUtils.hasPermission(it, Manifest.permission.CAMERA))
                it.startActivityForResult<ScanningActivity>(66)
            else activity!!.requestCameraPermission()
        }
    }

    private fun loadDisplaySettings() {
        // All three banner filters are sent as 1.
        val params = mutableMapOf<String, Any>()
        params["showLocation"] = 1
        params["showChannel"] = 1
        params["status"] = 1
        presenter?.loadBanner(params)
    }

    private fun loadTodaySales() {
        // Today's sales are requested with an empty parameter map.
        presenter?.loadTodaySales(mutableMapOf())
    }

    private fun updateBannerData(banner: BannerInfo?) {
        val bannerBeans: MutableList<XBannerBean> = ArrayList()
        // Entries are sorted ascending by pictureSort, so sorts 3, 1, 2 display as 1, 2, 3. A
        // missing openType defaults to 1 (in-app page), and a missing link becomes empty, which
        // the click listener ignores.
        banner?.bannerDetailVoList?.sortedBy { it?.pictureSort }
            ?.forEach {
                bannerBeans.add(
                    XBannerBean(
                        it?.openType ?: 1,
                        "https://api.shop.example//img/${it?.picUrl}",
                        it?.picBindingUrl ?: "",
                    )
                )
            }
        rootView.banner.setBannerData(bannerBeans)
        // The image loader is registered again on every banner update.
        rootView.banner.loadImage { banner, item, view, position ->
            loadBannerImage(
                banner,
                item,
                view,
                position
            )
        }
    }

    override fun createPresenter(): HomePresenter = HomePresenter(this)

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        // Only a permanent denial shows the explanatory dialog. An ordinary denial does nothing,
        // and the user can tap scan again to be asked once more.
        if (PermissionUtils.isPermanentlyDenied(this, perms)) {
            PermissionDialog.PermissionDialogBuilder(this)
                .setTitle(getString(R.string.tips))
                .setPositiveButton(getString(R.string.define))
                .setNegativeButton(getString(R.string.cancel))
                .setMessage(getString(R.string.scanning_camera_permission_refused))
                .build().show()
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        activity?.startActivityForResult<ScanningActivity>(66)
    }

    private fun loadStoreUser() {
        val map = mutableMapOf<String, String?>()
        // With no user, both values go into the map as null.
        map["storeId"] = user?.storeId
        map["userId"] = user?.userInfo?.userId
        this@HomeFragment.presenter?.loadUser(map)
    }

    override fun showBanners(banner: BannerInfo?) {
        // A null banner or an empty list hides the carousel. A non-empty list is visible only when
        // status is 1, but its data is loaded either way. For example, status 0 with three entries
        // stays hidden yet still holds those three items.
        if (banner != null) {
            if (banner.bannerDetailVoList.isNullOrEmpty()) {
                rootView.banner.visibility = View.GONE
            } else {
                if (banner.status == 1) {
                    rootView.banner.visibility = View.VISIBLE
                } else {
                    rootView.banner.visibility = View.GONE
                }
                updateBannerData(banner)
            }
        }
        if (banner == null) {
            rootView.banner.visibility = View.GONE
        }
    }

    override fun showSales(sales: TodaySalesInfo?) {
        // The amount text appears only when the permission's boolean is true; otherwise it shows
        // three asterisks. The order count and goods quantity always appear, and a null sales
        // object shows 0 for each.
        if (getPermission("").boolean) rootView.sales_amount_text.text = String.format(
            "", sales?.salesTotalMoney ?: 0.00
        ) else {
            rootView.sales_amount_text.text = "***"
        }
        rootView.sales_order_count_text.text = (sales?.salesOrderCount ?: 0).toString()
        rootView.sales_goods_qty_text.text = (sales?.salesGoodsQty ?: 0).toString()
        rootView.swipeRefresh.isRefreshing = false
    }

    override fun showSalesError(error: String?) {
        rootView.swipeRefresh.isRefreshing = false
        // A null error only stops the spinner, with no toast.
        if (error != null) {
            context?.toast(error)
        }
    }

    override fun showBannerError(message: String?) {
    }

    override fun showUserError(message: String?) {
    }

    override fun showUser(userInfo: User?) {
        user = userInfo
        // Replaces the cached user, stores it through saveUser and recomputes the badge from the
        // new versionType.
        saveUser(userInfo)
        mAdapter.updateBadge(userInfo?.versionType == 2, userInfo?.versionType)
    }

    private fun showSalesInfo(isChecked: Boolean) {
        PreferenceHelper.putBoolean(
            "hide_sales_info", isChecked
        )
        // HideReturnsTransformationMethod displays the text unmasked, undoing the
        // MaskTransformationMethod set by hideSalesInfo.
        rootView.sales_amount_text.transformationMethod =
            HideReturnsTransformationMethod.getInstance()
        rootView.sales_order_count_text.transformationMethod =
            HideReturnsTransformationMethod.getInstance()
        rootView.sales_goods_qty_text.transformationMethod =
            HideReturnsTransformationMethod.getInstance()
    }

    private fun hideSalesInfo(isChecked: Boolean) {
        PreferenceHelper.putBoolean(
            "hide_sales_info", isChecked
        )
        rootView.sales_amount_text.transformationMethod =
            MaskTransformationMethod()
        rootView.sales_order_count_text.transformationMethod =
            MaskTransformationMethod()
        rootView.sales_goods_qty_text.transformationMethod =
            MaskTransformationMethod()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the carousel's automatic scrolling when the fragment is destroyed.
        rootView.banner.stopAutoPlay()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Show and hide transactions trigger this instead of onResume. Showing the fragment again
        // reloads sales and resumes the carousel; hiding it pauses the carousel.
        if (!hidden) {
            loadTodaySales()
            rootView.banner.startAutoPlay()
        } else {
            rootView.banner.stopAutoPlay()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // PermissionUtils receives this fragment as its callbacks, which leads to
        // onPermissionsGranted or onPermissionsDenied.
        PermissionUtils.handlePermissionResult(
            requestCode,
            permissions,
            grantResults, this
        )
    }

    /**
     * initData never requests sales, so the first sales load comes from here, and every return to
     * the foreground reloads them.
     */
    override fun onResume() {
        super.onResume()
        loadTodaySales()
        rootView.banner.startAutoPlay()
    }
}
