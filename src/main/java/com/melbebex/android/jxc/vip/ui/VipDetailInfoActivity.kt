/*
 * Shows one member's detail screen. It reads the member id and name from the launching intent,
 * then asks the presenter for the member record on every resume; onVipInfoLoaded fills the header
 * views when the record arrives. Two listeners keep the four tabs in the CommonTabLayout in step
 * with the ViewPager, one in each direction. The loaded mchMember is kept in baseInfo, and the
 * balance adjustment link, the popup's SMS and call actions and getCardId all read it at use time,
 * so each sees null until a load has delivered a record.
 */
package com.melbebex.android.jxc.vip.ui

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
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
import com.melbebex.android.jxc.bean.TabEntity
import com.melbebex.android.jxc.bean.vip.VipPersonalBaseInfo
import com.melbebex.android.jxc.bean.vip.VipPersonalInfo
import com.melbebex.android.jxc.common.callPhone
import com.melbebex.android.jxc.common.click
import com.melbebex.android.jxc.common.clickCheckServiceExpiresAndPermission
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.android.jxc.common.sendSms
import com.melbebex.android.jxc.common.showPermissionDialog
import com.melbebex.jxc.library.view.FixPopupWindow
import com.kingja.loadsir.core.LoadService

import com.melbebex.android.jxc.vip.contract.VipDetailPresenter
import com.melbebex.android.jxc.vip.contract.VipDetailView

import res.ViewIds

import com.melbebex.android.jxc.vip.presenter.VipDetailPresenterImpl

import base.BaseActivity

import app.glide.ImageLoader

import org.jetbrains.anko.startActivity

import util.DensityUtil
import util.StatusBarUtil

/**
 * @des 会员详情
 */
class VipDetailInfoActivity : BaseActivity<VipDetailPresenter>(), VipDetailView {
    /**
     * Set from the "id" extra in initData; while it is null, loadVipDetail sends no request.
     */
    private var vipId: String? = null
    private var vipName: String? = null
    /**
     * Holds the mchMember of the last non-null record; a null record leaves the previous value in
     * place.
     */
    private var baseInfo: VipPersonalBaseInfo? = null

    override fun getLayoutId() = R.layout.activity_vip_detail_info

    override fun onRetry2() {}

    /**
     * codeType is ignored; only status goes to the load service's convertor.
     */
    override fun showLoadState(codeType: String, status: Int) {
        loadService?.showWithConvertor(status)
    }

    /**
     * The tabs are built before the extras are read, which works because the balance click reads
     * vipId and baseInfo only when tapped.
     */
    override fun initData(savedInstanceState: Bundle?) {
        // 修改状态栏颜色
        StatusBarUtil.helper.setStatusBarColor(this, R.color.status_bar_393b47, true)
        // 修改toolbar颜色
        getToolbar()?.setBackgroundColor(ContextCompat.getColor(this, R.color.status_bar_393b47))
        // 标题
        getTitleView()?.text = "会员详情"
        //TabLayout
        initTabs()
        //获取当前会员id，姓名
        vipId = intent.getStringExtra("id")
        vipName = intent.getStringExtra("name")
    }

    override fun initToolbar() {
        super.initToolbar()
        val rightMenuView = getToolbar()?.findViewById<ActionMenuView>(R.id.right_menu_view)
        menuInflater.inflate(R.menu.menu_tool_bar_right_image, rightMenuView?.menu)
        // The right-hand image in the toolbar menu gets the "more" icon, and a tap opens the popup
        // anchored to that image.
        rightMenuView?.findViewById<ImageView>(R.id.right_image_view)
                ?.apply {
                    this.setImageResource(R.mipmap.title_more)
                }?.click {
                    showMorePop(it)
                }
    }

    override fun getLoadSirView(): View {
        return findViewById<CoordinatorLayout>(ViewIds.coordinator_layout)
    }

    override fun createPresenter() = VipDetailPresenterImpl(this)

    /**
     * Reloads each time the screen resumes, so the header is fetched again after returning from
     * the balance adjustment screen started here.
     */
    override fun onResume() {
        super.onResume()
        loadVipDetail()
    }

    /**
     * Returns null until a record has been loaded.
     */
    fun getCardId() = baseInfo?.cardId

    //加载会员详情
    private fun loadVipDetail() {
        vipId?.let { presenter?.loadVipInfo(it) }
    }

    private fun initTabs() {
        // Titles and pages are matched by index in the adapter and tab layout, so the two lists
        // must stay in the same order and length.
        var mTabEntities = arrayListOf<CustomTabEntity>()
        mTabEntities.add(TabEntity("会员信息", 0, 0))
        mTabEntities.add(TabEntity("会员资产", 0, 0))
        mTabEntities.add(TabEntity("消费记录", 0, 0))
        mTabEntities.add(TabEntity("购买记录", 0, 0))
        var mPageList = arrayListOf<Fragment>()
        mPageList.add(VipInfoFragment())
        mPageList.add(VipAssetsFragment())
        mPageList.add(VipConsumeRecordFragment())
        mPageList.add(VipConsumeGoodsRecordFragment())
        findViewById<CommonTabLayout>(ViewIds.tab_layout).setTabData(mTabEntities)
        findViewById<ViewPager>(ViewIds.view_pager).adapter = TabPagerAdapter(
            supportFragmentManager, mPageList, mTabEntities
        )
        findViewById<CommonTabLayout>(ViewIds.tab_layout).setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                findViewById<ViewPager>(ViewIds.view_pager).currentItem = position
            }

            override fun onTabReselect(position: Int) {
            }
        })
        // With four pages, a limit of 4 keeps every page alive once created instead of recreating
        // it on swipe.
        findViewById<ViewPager>(ViewIds.view_pager).offscreenPageLimit = 4
        // Swiping the pager moves the tab indicator, mirroring onTabSelect above, which moves the
        // pager when a tab is tapped.
        findViewById<ViewPager>(ViewIds.view_pager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                findViewById<CommonTabLayout>(ViewIds.tab_layout).currentTab = position
            }
        })

        //调整账户余额
        findViewById<AppCompatTextView>(ViewIds.balance_text).clickCheckServiceExpiresAndPermission({
            // Every extra except "id" comes from baseInfo at tap time and is null if no record has
            // loaded yet; "id" is the intent's vipId.
            startActivity<AdjustmentBalanceActivity>(
                "cardId" to baseInfo?.cardId,
                "id" to vipId,
                "name" to baseInfo?.nickName,
                "phone" to baseInfo?.phone,
                "balance" to baseInfo?.balance
            )
        }, permission = {
            showPermissionDialog(context = this)
        }, permissionString = "调整账户余额")
    }

    @SuppressLint("SetTextI18n")
    private fun showVipInfo(info: VipPersonalInfo) {
        // mchMember may be null, in which case the texts below are set from null values.
        val member = info.mchMember
        //渲染头像
        ImageLoader.load("https://oss.example${member?.headPortrait}?x-oss-process=image/resize,m_lfit,h_200,w_200", R.mipmap.head_round_default, findViewById<AppCompatImageView>(ViewIds.head_image_view))
        //昵称
        findViewById<AppCompatTextView>(ViewIds.vip_name_text).text = member?.nickName
        //会员卡号
        findViewById<AppCompatTextView>(ViewIds.vip_card_no_text).text = "NO.${member?.cardNo}"
        //手机号码
        findViewById<AppCompatTextView>(ViewIds.phone_text).text = member?.phone
        // 显示创建时间
        member?.createTime?.let {
            if (!it.isNullOrEmpty()) {
                // Keeps at most the first 11 characters: a 19-character value shows characters 0
                // to 10, while a value of 10 or fewer characters is shown whole.
                findViewById<AppCompatTextView>(ViewIds.create_time_text).text = "创建于${(if (it.length > 10) it.subSequence(startIndex = 0, endIndex = 11) else it)}"
            }
        }
        //余额
        findViewById<AppCompatTextView>(ViewIds.balance_text).text = member?.balance
        //购买会员次数
        findViewById<AppCompatTextView>(ViewIds.purchase_count_text).text = info.purchasedOrderCount.toString()
        //购买会员总金额
        findViewById<AppCompatTextView>(ViewIds.purchase_amount_text).text = info?.purchasedOrderAmount
        //客单价
        findViewById<AppCompatTextView>(ViewIds.average_price_text).text = info?.averageConsumptionPrice
    }

    @SuppressLint("InflateParams")
    private fun showMorePop(view: View) {
        // A new popup and content view are built on every tap of the toolbar icon.
        val mWindow = FixPopupWindow(this)
        val mView = LayoutInflater.from(this).inflate(R.layout.pop_item_vip_detail, null, false)
        mView.findViewById<AppCompatTextView>(ViewIds.send_msg_text).clickWithTrigger {
            mWindow.dismiss()
            // With no record loaded, an empty phone string is passed.
            sendSms(baseInfo?.phone ?: "", "", this)
        }

        mView.findViewById<AppCompatTextView>(ViewIds.calls_text).clickWithTrigger {
            mWindow.dismiss()
            callPhone(baseInfo?.phone ?: "", this)
        }
        mWindow.contentView = mView
        // Outside-touchable plus focusable with a background drawable lets a tap outside the popup
        // close it; the drawable is transparent so only the inflated layout shows.
        mWindow.isOutsideTouchable = true
        mWindow.isFocusable = true
        mWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Width and height are given as 120 by 100 dp and converted to pixels for this device.
        mWindow.width = DensityUtil.converter.dpToPx(this, 120f)
        mWindow.height = DensityUtil.converter.dpToPx(this, 100f)
        // The vertical offset of -20 is in raw pixels, not dp, and lifts the popup onto the
        // anchor's bottom edge.
        mWindow.showAsDropDown(view, 0, -20)
    }

    /**
     * Serves the prebuilt fragment list, so getItem returns the same instances rather than new
     * ones; titles are read from the tab entities by the same index.
     */
    inner class TabPagerAdapter(fm: FragmentManager, val list: List<Fragment>, val titles: List<CustomTabEntity>)
        : FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            return list[position]
        }

        override fun getCount(): Int {
            return list.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return titles[position].tabTitle
        }
    }


    /**
     * showSuccess runs first, and a null record then switches to the convertor's state for 0; a
     * non-null record updates baseInfo before the views are filled.
     */
    override fun onVipInfoLoaded(info: VipPersonalInfo?) {
        loadService?.showSuccess()
        if (null == info) {
            loadService?.showWithConvertor(0)
        } else {
            baseInfo = info.mchMember
            showVipInfo(info)
        }
    }
}
