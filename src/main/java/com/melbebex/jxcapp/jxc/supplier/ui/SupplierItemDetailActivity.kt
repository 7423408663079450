/*
 * Shows one supplier's details: the id and short name come from the launching intent, and the
 * header, the status switch and the toolbar menu are filled from the presenter's callbacks. Three
 * tab pages (supplier info, purchase records, history goods) sit in a ViewPager that is kept in
 * step with a CommonTabLayout. Each onResume asks the presenter to load the detail again, and
 * showSupplierInfo passes the result to updateContent. Toggling the status switch asks for
 * confirmation before the presenter sends the new status, and onStatusChanged then sets the
 * switch. All views are looked up through findCachedView.
 */
package com.melbebex.jxcapp.jxc.supplier.ui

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
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.melbebex.android.jxc.R
import com.melbebex.jxc.library.base.BaseActivity
import com.melbebex.jxc.library.view.SingleChoicePopWindow
import com.melbebex.jxcapp.jxc.bean.TabEntity
import com.melbebex.jxcapp.jxc.bean.supplier.SupplierItemInfo
import com.melbebex.jxcapp.jxc.common.callPhone
import com.melbebex.jxcapp.jxc.common.clickCheckServiceExpiresAndPermission
import com.melbebex.jxcapp.jxc.common.sendSms
import com.melbebex.jxcapp.jxc.common.showNoPermissionTip
import com.kingja.loadsir.core.LoadService
import modules.main.app.ViewIds
import modules.main.app.feature.supplier.contract.SupplierItemDetailView
import modules.main.app.feature.supplier.fragment.HistoryGoodsFragment
import modules.main.app.feature.supplier.presenter.SupplierItemDetailPresenter
import modules.main.library.core.bus.RxBus
import modules.main.library.core.util.StatusBarHelper
import java.util.HashMap

class SupplierItemDetailActivity : BaseActivity<SupplierItemDetailPresenter>(),
    SupplierItemDetailView {

    /**
     * Must hold a numeric string once the extra is read, because toLong() is called on it and
     * throws for anything else.
     */
    private var supplierId: String = "-1"
    private var supplierShortName: String = ""

    /**
     * Points the base class at the supplier detail state container; the cast fails if that id is
     * not a CoordinatorLayout.
     */
    override val loadingView: View?
        get() = findCachedView(ViewIds.supplier_detail_state_view) as CoordinatorLayout?

    override fun getLayoutId(): Int = R.layout.activity_supplier_detail

    override fun createPresenter(): SupplierItemDetailPresenter = SupplierItemDetailPresenter(this)

    override fun initData() {
    }

    override fun initPage(savedInstanceState: Bundle?) {
        StatusBarHelper.setStatusBarColor(this, R.color.status_bar_4D658B, true)
        toolbar?.setBackgroundColor(ContextCompat.getColor(this, R.color.status_bar_4D658B))
        titleView?.text = "供应商详情"
        // Missing extras fall back to "-1" and an empty name, so later toLong() calls still get a
        // number.
        supplierId = intent.getStringExtra("supplier_id") ?: "-1"
        supplierShortName = intent.getStringExtra("supplier_short_name") ?: ""
        initView()
    }

    override fun initMenu() {
        super.initMenu()
        val rightMenuImageView = toolbar?.findViewById<ActionMenuView>(R.id.right_menu_view)
        menuInflater.inflate(R.menu.menu_tool_bar_right_image, rightMenuImageView?.menu)

        rightMenuImageView?.findViewById<ImageView>(R.id.right_image_view)
            ?.setImageResource(R.mipmap.title_more)
    }


    fun initView() {
        // SwitchCompat flips its own checked state before click handling runs, so both blocks
        // below flip it back. The switch then still shows the server's state until onStatusChanged
        // confirms a change.
        findCachedView(ViewIds.state_switcher)
            ?.clickCheckServiceExpiresAndPermission({
                (findCachedView(ViewIds.state_switcher) as SwitchCompat?)?.apply {
                    // After this reversal isChecked is the state before the tap. For example, a
                    // switch showing on (status 1) is tapped, becomes off, and is restored to on,
                    // so the dialog asks to disable.
                    isChecked = !(findCachedView(ViewIds.state_switcher) as SwitchCompat).isChecked
                    with(AlertDialog.Builder(this@SupplierItemDetailActivity)) {
                        setTitle(if (isChecked) "禁用确认" else "启用确认")
                        setMessage(if (isChecked) "是否确认禁用当前供应商？" else "是否确认启用当前供应商？")
                        setPositiveButton(
                            this@SupplierItemDetailActivity.getString(
                                R.string.define
                            )
                        ) { dialog, _ ->
                            presenter?.updateSupplierStatus(
                                supplierId.toLong(),
                                if (!(findCachedView(ViewIds.state_switcher) as SwitchCompat?)?.isChecked!!) 1 else 0
                            )
                            dialog.dismiss()
                        }
                        setNegativeButton(
                            this@SupplierItemDetailActivity.getString(
                                R.string.cancel
                            )
                        ) { dialog, _ ->
                            dialog.dismiss()
                        }
                        create().show()
                    }
                }
            }, noPermissionBlock = {
                (findCachedView(ViewIds.state_switcher) as SwitchCompat?)?.apply {
                    isChecked = !(findCachedView(ViewIds.state_switcher) as SwitchCompat).isChecked
                    showNoPermissionTip(this@SupplierItemDetailActivity)
                }
            }, scene = "新增/编辑/导入供应商")

        // The order of these titles must match the fragment order below, because the tab index is
        // used directly as the pager position.
        val titles: ArrayList<CustomTabEntity> = ArrayList()
        titles.add(TabEntity("供应商信息", 0, 0))
        titles.add(TabEntity("采购记录", 0, 0))
        titles.add(TabEntity("历史采购商品", 0, 0))
        // 定义一个页面展示集合
        val fragments: MutableList<Fragment> = ArrayList()
        // Every page gets the same supplierId. Only the record page also gets the short name.
        fragments.add(SupplierInfoFragment.newInstance(supplierId))
        fragments.add(SupplierRecordFragment.newInstance(supplierId, supplierShortName))
        fragments.add(HistoryGoodsFragment.newInstance(supplierId))
        (findCachedView(ViewIds.tab_layout) as CommonTabLayout?)?.setTabData(titles)
        // 添加Adapter
        (findCachedView(ViewIds.view_pager) as ViewPager?)?.adapter =
            SupplierPagerAdapter(supportFragmentManager, fragments, titles)
        // 添加TabLayout的点击事件监听
        (findCachedView(ViewIds.tab_layout) as CommonTabLayout?)?.setOnTabSelectListener(object :
            OnTabSelectListener {
            // A tab tap moves the pager. onPageSelected moves the tab back on swipes, so each side
            // drives the other.
            override fun onTabSelect(position: Int) {
                (findCachedView(ViewIds.view_pager) as ViewPager?)?.currentItem = position
            }

            override fun onTabReselect(position: Int) {}
        })
        // ViewPager 添加页面滑动监听（这个务必要加，两者联动的关键）
        (findCachedView(ViewIds.view_pager) as ViewPager?)?.addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                (findCachedView(ViewIds.tab_layout) as CommonTabLayout?)?.currentTab = position
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
        // 设置加载的Page的个数
        (findCachedView(ViewIds.view_pager) as ViewPager?)?.offscreenPageLimit = 3

    }

    /**
     * Serves the fragments built in initView by index. FragmentPagerAdapter only calls getItem
     * when no fragment for that position already exists in the manager.
     */
    class SupplierPagerAdapter(
        fm: FragmentManager,
        private val fragments: List<Fragment>,
        private val titles: List<CustomTabEntity>
    ) : FragmentPagerAdapter(fm) {
        override fun getCount(): Int = fragments.size

        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getPageTitle(position: Int): CharSequence {
            // Title lookup assumes titles is at least as long as fragments.
            return titles[position].tabTitle
        }
    }

    override fun showError(msg: String?, errorCode: Int) {
        // The toast is skipped for a null message, but the error code is always passed to the load
        // service.
        msg?.let { Toast.makeText(this, msg, Toast.LENGTH_SHORT).show() }
        loadService?.showWithConvertor(errorCode)
    }

    fun updateContent(supplierItemInfo: SupplierItemInfo) {
        // Sets the listener again on every call, replacing the old one. The popup therefore always
        // reads the latest supplier info.
        toolbar?.findViewById<ImageView>(R.id.right_image_view)?.setOnClickListener {
            val data = listOf("打电话", "发短信")
            SingleChoicePopWindow.Builder(this).setDataList(data) {
                when (it) {
                    0 -> {
                        // "Call" uses supplierContract, while "send SMS" uses contactPhone. Either
                        // one being null or empty only shows a no-contact toast.
                        val supplierContract = supplierItemInfo.supplierContract
                        if (supplierContract.isNullOrEmpty()) {
                            Toast.makeText(this@SupplierItemDetailActivity, "暂无联系方式", Toast.LENGTH_SHORT)
                                .show()
                        } else {
                            callPhone(supplierContract, this@SupplierItemDetailActivity)
                        }
                    }
                    1 -> {
                        val contactPhone = supplierItemInfo.contactPhone
                        if (contactPhone.isNullOrEmpty()) {
                            Toast.makeText(this@SupplierItemDetailActivity, "暂无联系方式", Toast.LENGTH_SHORT)
                                .show()
                        } else {
                            // Passes an empty body, so only the recipient is filled in.
                            sendSms(contactPhone, "", this@SupplierItemDetailActivity)
                        }
                    }
                }

            }.create()
                .showAsDropDown(it, -40, -30, Gravity.END)
        }
        (findCachedView(ViewIds.state_switcher) as SwitchCompat?)?.isChecked =
            supplierItemInfo.status == 1
        (findCachedView(ViewIds.supplier_detail_name) as AppCompatTextView?)?.text =
            supplierItemInfo.shortName
        (findCachedView(ViewIds.supplier_detail_fullName) as AppCompatTextView?)?.text =
            supplierItemInfo.supplierName
        (findCachedView(ViewIds.supplier_detail_contracts) as AppCompatTextView?)?.text =
            supplierItemInfo.supplierContractWithName ?: ""
        (findCachedView(ViewIds.supplier_purchase_amount) as AppCompatTextView?)?.text =
            supplierItemInfo.purchaseOrderAmount ?: "0"
        (findCachedView(ViewIds.supplier_purchase_count) as AppCompatTextView?)?.text =
            supplierItemInfo.purchaseOrderCount ?: "0.00"
        (findCachedView(ViewIds.supplier_purchase_goods_count) as AppCompatTextView?)?.text =
            supplierItemInfo.purchaseGoodsCount ?: "0"
    }

    override fun onStatusChanged(status: Int?) {
        // A null status is ignored entirely: no event, no switch change, no toast.
        status?.let {
            // Posts the refresh event before updating this screen, so any RxBus subscriber can
            // reload its supplier list.
            RxBus.getInstance().post("refresh_supplier_list")
            (findCachedView(ViewIds.state_switcher) as SwitchCompat?)?.isChecked = status == 1
            Toast.makeText(this, if (status == 1) "启用成功" else "禁用成功", Toast.LENGTH_SHORT).show()
        }
    }

    override fun showSupplierInfo(supplierItemInfo: SupplierItemInfo?) {
        if (supplierItemInfo == null) {
            // A missing body is handed to the load service with code 1 instead of being treated as
            // an empty supplier.
            loadService?.showWithConvertor(1)
        } else {
            updateContent(supplierItemInfo)
        }
    }

    override fun showToast(msg: String?, status: Int) {
        // The status argument is not used; only a non-null message is shown.
        msg?.let { Toast.makeText(this, msg, Toast.LENGTH_SHORT).show() }
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume also refreshes the page after returning from screens that edit
        // the supplier.
        presenter?.loadSupplierDetail(supplierId.toLong())
    }

    /**
     * Created lazily on the first lookup and shared by every findCachedView call.
     */
    var viewCache: HashMap<Int, View?>? = null
    fun findCachedView(id: Int): View? {
        if (null == viewCache) viewCache = HashMap()
        var v = viewCache!![id]
        // A null entry counts as a miss, so an id not found in the layout is searched again on
        // each call instead of being cached as absent.
        if (null == v) {
            v = findViewById(id)
            viewCache!![id] = v
        }
        return v
    }
}
