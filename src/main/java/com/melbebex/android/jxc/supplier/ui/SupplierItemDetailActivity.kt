/*
 * Shows one supplier's detail screen: a header with name, contact and purchase totals, an
 * enable/disable switch, and three tabbed pages for supplier info, purchase records and purchased
 * goods. initData reads the supplier id and short name from the intent, then initViews wires up
 * the switch, the tabs and the pager. onResume asks the presenter to load the supplier, and the
 * presenter answers through onItemLoaded or onItemLoadError, which fill the header or switch the
 * load-state view. Flipping the switch goes through a service-expiry and permission check, a
 * confirmation dialog and presenter.updateStatus, whose result arrives in onStatusUpdated.
 */
package com.melbebex.android.jxc.supplier.ui

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import base.BaseActivity
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.TabEntity
import com.melbebex.android.jxc.bean.supplier.SupplierItemInfo
import com.melbebex.android.jxc.common.callPhone
import com.melbebex.android.jxc.common.clickCheckServiceExpiresAndPermission
import com.melbebex.android.jxc.common.dialPhone
import com.melbebex.android.jxc.common.showServiceExpiredDialog as showCheckFailedTip
import com.melbebex.jxc.library.view.SingleChoicePopWindow
import compat.ColorCompat
import contract.supplier.SupplierItemStatusView
import presenter.supplier.SupplierItemStatusPresenter
import res.ViewIds
import com.melbebex.jxc.library.rxbus.RxBus
import util.StatusBarUtil.Helper as StatusBarHelper

/**
 * 供应商 - 供应商详情，处理详情信息
 */
class SupplierItemDetailActivity : BaseActivity<SupplierItemStatusPresenter>(), SupplierItemStatusView {

    /**
     * Holds views found by getCachedView, keyed by resource id; only non-null lookups are stored,
     * so an id missing from the layout is searched again on every call.
     */
    val cachedViews: MutableMap<Int, View> = LinkedHashMap()

    /**
     * "-1" is the fallback when the intent has no supplier_id; the value is parsed with toLong
     * when loading and when updating status, so the extra must be a decimal integer string or
     * toLong throws NumberFormatException.
     */
    private var supplierId = "-1"
    private var supplierShortName = ""

    override fun getLayoutId(): Int = R.layout.activity_supplier_detail

    override fun onRetry2() {
    }

    override fun initData(savedInstanceState: Bundle?) {
        StatusBarHelper.setStatusBarColor(this, R.color.status_bar_4D658B, true)
        toolbar?.setBackgroundColor(ColorCompat.getColor(this@SupplierItemDetailActivity, R.color.status_bar_4D658B))
        titleView?.text = "供应商详情"
        // Must run before initViews, because the fragments created there receive supplierId and
        // supplierShortName as they stand at that moment.
        supplierId = intent.getStringExtra("supplier_id") ?: "-1"
        supplierShortName = intent.getStringExtra("supplier_short_name") ?: ""
        initViews()
    }

    override fun initToolbar() {
        super.initToolbar()
        // Inflates the right-side menu into the toolbar's ActionMenuView and sets its icon; the
        // icon gets a click listener only later, in bindSupplierInfo, so tapping it does nothing
        // until supplier data has loaded.
        val rightView = toolbar?.findViewById<ActionMenuView>(R.id.right_menu_view)
        menuInflater.inflate(R.menu.menu_tool_bar_right_image, rightView?.menu)
        rightView?.findViewById<ImageView>(R.id.right_image_view)?.setImageResource(R.mipmap.title_more)
    }

    /**
     * Passes three things to the check: block runs the flip-and-confirm flow, the expires callback
     * inverts isChecked once more and then shows the expired-service tip, and permissionString
     * names the permission to check. Which of them runs is decided inside
     * clickCheckServiceExpiresAndPermission.
     */
    private fun initViews() {
        // 启用/禁用开关
        val enableSwitch = getCachedView(ViewIds.state_switcher) as SwitchCompat
        // 检查服务过期和权限
        enableSwitch.clickCheckServiceExpiresAndPermission(
            block = {
                // 切换开关状态
                enableSwitch.isChecked = !enableSwitch.isChecked

                val isChecked = enableSwitch.isChecked
                // 检查启用状态
                if (isChecked) {
                    // This branch is taken when the switch reads checked after the inversion
                    // above. Each dialog computes the status code only when confirm is pressed: an
                    // unchecked switch gives 1 and a checked one gives 0, so a switch reading true
                    // at that moment sends 0. Cancel only dismisses the dialog and leaves the
                    // switch as it is.
                    AlertDialog.Builder(this@SupplierItemDetailActivity)
                        .setTitle("禁用确认")
                        .setMessage("是否确认禁用当前供应商？")
                        .setPositiveButton(getString(R.string.define)) { dialog, _ ->
                            presenter?.updateStatus(
                                supplierId.toLong(),
                                if (!enableSwitch.isChecked) {
                                    1
                                } else {
                                    0
                                }
                            )
                            dialog.dismiss()
                        }
                        .setNegativeButton(getString(R.string.cancel)) { dialog, _ ->
                            dialog.dismiss()
                        }
                        .create()
                        .show()
                } else {
                    // Uses the same computation as the other dialog, so a switch reading false
                    // when confirm is pressed sends 1.
                    AlertDialog.Builder(this@SupplierItemDetailActivity)
                        .setTitle("启用确认")
                        .setMessage("是否确认启用当前供应商？")
                        .setPositiveButton(getString(R.string.define)) { dialog, _ ->
                            presenter?.updateStatus(
                                supplierId.toLong(),
                                if (!enableSwitch.isChecked) {
                                    1
                                } else {
                                    0
                                }
                            )
                            dialog.dismiss()
                        }
                        .setNegativeButton(getString(R.string.cancel)) { dialog, _ ->
                            dialog.dismiss()
                        }
                        .create()
                        .show()
                }
            },
            type = true, expires = {
                // 切换开关状态
                enableSwitch.isChecked = !enableSwitch.isChecked
                showCheckFailedTip(
                    this@SupplierItemDetailActivity,
                )
            },
            permissionString = "新增/编辑/导入供应商"
        )


        // 创建标题
        val mTabEntities = ArrayList<CustomTabEntity>()
        // Tab order must match the order of mFragments, because the tab layout and the adapter
        // both index by position: 0 is info, 1 is records, 2 is goods history.
        mTabEntities.add(
            TabEntity(
                "供应商信息",
                0,
                0
            )
        )
        mTabEntities.add(
            TabEntity(
                "采购记录",
                0,
                0
            )
        )
        mTabEntities.add(
            TabEntity(
                "历史采购商品",
                0,
                0
            )
        )

        // 创建页面
        val mFragments = ArrayList<Fragment>()
        // Only the records page also gets the short name; all three pages get the id as a string.
        mFragments.add(SupplierInfoFragment.newInstance(supplierId))
        mFragments.add(SupplierRecordFragment.newInstance(supplierId, supplierShortName))
        mFragments.add(SupplierGoodsHistoryFragment.newInstance(supplierId))

        // 设置tabLayout数据
        val tabLayout = getCachedView(ViewIds.tab_layout) as CommonTabLayout
        tabLayout.setTabData(mTabEntities)

        // 设置Viewpager的适配器
        var viewPager = getCachedView(ViewIds.view_pager) as ViewPager
        // The titles are passed as well, so that getPageTitle can return the tab title for the
        // same position.
        viewPager.adapter = TabPagerAdapter(supportFragmentManager, mFragments, mTabEntities)

        // tabLayout选择事件
        tabLayout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                // Setting currentItem fires onPageSelected, which sets currentTab back to the same
                // position; the two listeners keep the tab index equal to the pager item in both
                // directions.
                viewPager.currentItem = position
            }

            override fun onTabReselect(position: Int) {}
        })

        // viewPager切换事件
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                tabLayout.currentTab = position
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })

        // With three pages, a limit of 3 keeps every fragment alive while the user switches tabs,
        // so no page is destroyed and rebuilt.
        viewPager.offscreenPageLimit = 3
    }

    /**
     * 绑定供应商详情数据
     */
    private fun bindSupplierInfo(data: SupplierItemInfo) {


        // 设置右上角点击事件
        toolbar?.findViewById<ImageView>(R.id.right_image_view)?.setOnClickListener { view ->
            showContactOptions(data, view)
        }

        (getCachedView(ViewIds.state_switcher) as SwitchCompat).isChecked = data.status == 1
        (getCachedView(ViewIds.short_name_text) as AppCompatTextView).text = data.shortName
        (getCachedView(ViewIds.supplier_name_text) as AppCompatTextView).text = data.supplierName
        (getCachedView(ViewIds.contact_text) as AppCompatTextView).text = data.getSupplierContactWithName() ?: ""
        (getCachedView(ViewIds.order_amount_text) as AppCompatTextView).text = data.purchaseOrderAmount ?: "0"
        (getCachedView(ViewIds.order_count_text) as AppCompatTextView).text = data.purchaseOrderCount ?: "0.00"
        (getCachedView(ViewIds.goods_count_text) as AppCompatTextView).text = data.purchaseGoodsCount ?: "0"
    }

    override fun createPresenter(): SupplierItemStatusPresenter {
        // The presenter receives this activity as its view, so its results come back through
        // onItemLoaded, onItemLoadError, onStatusUpdated and onStatusUpdateError.
        return SupplierItemStatusPresenter(this)
    }

    override fun onItemLoaded(data: SupplierItemInfo?) {
        // A successful response with no supplier is handled as an empty state: code 1 goes to the
        // load-state view and nothing is bound.
        if (data == null) {
            loadService?.showWithConvertor(1)
        } else {
            bindSupplierInfo(data)
        }
    }

    override fun onItemLoadError(message: String?, code: Int) {
        message?.let {
            Toast.makeText(this@SupplierItemDetailActivity, it, Toast.LENGTH_SHORT).show()
        }
        // Any message is toasted first; the error code is then passed to the load-state view
        // unchanged.
        loadService?.showWithConvertor(code)
    }

    override fun getLoadSirView(): View {
        // The view with id load_content must be a CoordinatorLayout; if it is another type or is
        // absent, the cast throws.
        return getCachedView(ViewIds.load_content) as CoordinatorLayout
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, including the first one, so the header also refreshes after
        // returning from another screen.
        presenter?.loadSupplierItem(supplierId.toLong())
    }

    override fun onStatusUpdated(data: Int?) {
        // A null result changes nothing. For a value, the list refresh event is posted first, then
        // the switch is set from the returned status: 1 checks it and shows the enabled toast,
        // while any other value unchecks it and shows the disabled toast.
        data?.let {
            RxBus.getDefault().post("refresh_supplier_list")
            (getCachedView(ViewIds.state_switcher) as SwitchCompat).isChecked = it == 1
            Toast.makeText(
                this@SupplierItemDetailActivity, if (it == 1) {
                    "启用成功"
                } else {
                    "禁用成功"
                }, Toast.LENGTH_SHORT
            ).show()
        }
    }

    override fun onStatusUpdateError(message: String?, code: Int) {
        // Only the message is shown; the switch is not reset here, so it keeps whatever state the
        // click flow left it in.
        message?.let {
            Toast.makeText(this@SupplierItemDetailActivity, it, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * 按id查找控件并缓存
     */
    fun getCachedView(id: Int): View? {
        // Looks in the memo first and falls back to findViewById; once a view is stored, later
        // calls for the same id skip the search of the view tree.
        var view = cachedViews[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                cachedViews[id] = view
            }
        }
        return view
    }

    inner class TabPagerAdapter(
        fm: FragmentManager,
        private val fragments: List<Fragment>,
        private val tabTitles: List<CustomTabEntity>
    ) : FragmentPagerAdapter(fm) {
        /**
         * Returns the prebuilt fragment instances; FragmentPagerAdapter calls this only when it
         * has no fragment yet for the position.
         */
        override fun getItem(position: Int): Fragment = fragments[position]

        override fun getCount(): Int = fragments.size

        /**
         * Reads the title from the tab entity at the same index, so tabTitles must be at least as
         * long as fragments.
         */
        override fun getPageTitle(position: Int): CharSequence? = tabTitles[position].tabTitle
    }

    /**
     * 显示联系选项弹窗
     */
    private fun showContactOptions(data: SupplierItemInfo, anchorView: View) {
        // The indexes of this list are the positions handled below: 0 dials the supplier contact,
        // and 1 runs the contact-phone action.
        val options = listOf("打电话", "发短信")

        val popWindow = SingleChoicePopWindow.Builder(this)
            .setDataList(options) { position ->
                when (position) {
                    0 -> {
                        // 打电话
                        data.getSupplierContact()?.let { phone ->
                            if (phone.isNotEmpty()) {
                                dialPhone(phone, this)
                            } else {
                                Toast.makeText(this, "暂无联系方式", Toast.LENGTH_SHORT).show()
                            }
                        } ?: run {
                            Toast.makeText(this, "暂无联系方式", Toast.LENGTH_SHORT).show()
                        }
                    }

                    // This option uses contactPhone, not getSupplierContact, and passes an empty
                    // second argument to callPhone.
                    1 -> {
                        // 发短信
                        data.contactPhone?.let { contactPhone ->
                            if (contactPhone.isNotEmpty()) {
                                callPhone(contactPhone, "", this)
                            } else {
                                Toast.makeText(this, "暂无联系方式", Toast.LENGTH_SHORT).show()
                            }
                        } ?: run {
                            Toast.makeText(this, "暂无联系方式", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }
            .create()

        // 从右上角向左、向上偏移显示
        val offsetX = -40
        val offsetY = -30
        popWindow.showAsDropDown(anchorView, offsetX, offsetY, Gravity.END)
    }
}
