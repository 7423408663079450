/*
 * Shows one member's details screen. The member id from the launching intent drives a presenter
 * request on every resume. The loaded result fills the header views and is also kept as base info
 * for later actions. Four fixed tabs are paired one-to-one with four fragments in a pager, and two
 * listeners keep tab and page selection in step. The stored base info feeds the balance-adjust
 * launch, the card id getter, and the SMS and call entries of the title-bar popup, so these read
 * null fields until the first load has finished.
 */
package com.melbebex.jxcapp.jxc.vip.ui

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.ActionMenuView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.app.lib.core.image.ImageLoader
import com.app.lib.core.util.DisplayUtils
import com.app.lib.core.util.StatusBarUtils
import com.app.main.module.vip.contract.VipDetailPresenter
import com.app.main.module.vip.contract.VipDetailView
import com.app.main.module.vip.fragment.VipPurchaseRecordFragment
import com.app.main.module.vip.presenter.VipDetailStateHelper
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.melbebex.android.jxc.R
import com.melbebex.jxc.library.base.BaseActivity
import com.melbebex.jxc.library.view.FixPopupWindow
import com.melbebex.jxcapp.jxc.bean.TabEntity
import com.melbebex.jxcapp.jxc.bean.vip.VipPersonalBaseInfo
import com.melbebex.jxcapp.jxc.bean.vip.VipPersonalInfo
import com.melbebex.jxcapp.jxc.common.callPhone
import com.melbebex.jxcapp.jxc.common.click
import com.melbebex.jxcapp.jxc.common.clickCheckServiceExpiresAndPermission
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import com.melbebex.jxcapp.jxc.common.sendSms
import com.melbebex.jxcapp.jxc.common.showServiceExpired
import kotlinx.android.synthetic.main.activity_vip_detail_info.*
import kotlinx.android.synthetic.main.pop_item_vip_detail.view.*
import org.jetbrains.anko.startActivity

/**
 * 会员信息
 */
class VipDetailInfoActivity : BaseActivity<VipDetailPresenter>(), VipDetailView {

    /**
     * Set only from the "id" intent extra; while it is null, loadMemberInfo sends no request.
     */
    private var memberId: String? = null
    /**
     * Holds the mchMember part of the last loaded result, not the whole response, and is replaced
     * on each non-null load.
     */
    private var memberInfo: VipPersonalBaseInfo? = null


    override fun initTitleBar() {
        super.initTitleBar()
        val rightMenu = getTitleBar()?.findViewById<ActionMenuView>(R.id.right_menu_view)
        menuInflater.inflate(R.menu.menu_tool_bar_right_image, rightMenu?.menu)
        val rightImage = rightMenu?.findViewById<ImageView>(R.id.right_image_view)
        rightImage?.setImageResource(R.mipmap.title_more)
        // The tapped image view is passed on as the anchor the popup drops down from.
        rightImage?.click {
            showMorePopup(it)
        }
    }

    override fun getEmptyView(): View = content_layout

    //会员卡id
    fun getCardId(): String? {
        // Null before the first successful load, or when the member has no card id.
        return memberInfo?.cardId
    }

    //加载会员信息
    fun loadMemberInfo() {
        // Called from onResume, so the member info is fetched again each time the screen returns
        // to the foreground, picking up changes such as a balance adjusted on another screen.
        memberId?.let { getPresenter()?.requestMemberInfo(it) }
    }

    //初始化选项卡
    private fun setupTabs() {
        // Tab order must match the fragment order below, because the adapter indexes both lists by
        // the same position.
        val mTabEntities = arrayListOf<CustomTabEntity>(
            TabEntity("会员信息", 0, 0),
            TabEntity("会员资产", 0, 0),
            TabEntity("消费记录", 0, 0),
            TabEntity("购买记录", 0, 0)
        )
        val mFragmentList = arrayListOf<Fragment>(
            VipInfoFragment(),
            VipAssetsFragment(),
            VipConsumeRecordFragment(),
            VipPurchaseRecordFragment()
        )
        tab_layout.setTabData(mTabEntities)
        view_pager.adapter = TabPagerAdapter(supportFragmentManager, mFragmentList, mTabEntities)
        // This listener and the page listener below keep the tab bar and the pager in sync in both
        // directions: a tapped tab moves the pager, and a swiped page moves the tab.
        tab_layout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabReselect(position: Int) {}

            override fun onTabSelect(position: Int) {
                view_pager.currentItem = position
            }
        })
        // With four pages, a limit of 4 keeps every fragment alive, so swiping between tabs does
        // not recreate them.
        view_pager.offscreenPageLimit = 4
        view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(p0: Int) {
            }

            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {
            }

            override fun onPageSelected(position: Int) {
                tab_layout.currentTab = position
            }
        })

        // The extras are read from memberInfo at tap time, so before a load completes they are
        // null. The action is handed over together with a callback that shows the expired-service
        // notice and the "调整账户余额" auth label.
        balance_text.clickCheckServiceExpiresAndPermission({
            startActivity<AdjustmentBalanceActivity>(
                "cardId" to memberInfo?.cardId,
                "id" to memberId,
                "name" to memberInfo?.nickName,
                "phone" to memberInfo?.phone,
                "balance" to memberInfo?.balance
            )
        }, showExpiresDialog = {
            showServiceExpired(this@VipDetailInfoActivity)
        }, auth = "调整账户余额")
    }

    override fun onResume() {
        super.onResume()
        loadMemberInfo()
    }

    override fun createPresenter() = VipDetailStateHelper(this)

    override fun getLayoutId() = R.layout.activity_vip_detail_info

    override fun onPrepare() {}

    /**
     * 设置基本信息
     */
    @SuppressLint("SetTextI18n")
    private fun bindMemberInfo(info: VipPersonalInfo) {
        val mchMember = info.mchMember
        val headPortrait = "https://images.example${mchMember?.headPortrait}?x-oss-process=image/resize,m_lfit,h_200,w_200"
        ImageLoader.load(headPortrait, R.mipmap.head_round_default, head_image_view)
        vip_name.text = mchMember?.nickName
        vip_no.text = "NO.${mchMember?.cardNo}"
        phone_text.text = mchMember?.phone

        // Keeps at most the first 11 characters: a 19-character time value becomes its first 11
        // characters, while a value of 10 or fewer characters is shown whole. An empty or missing
        // value leaves the previous text in place.
        if (!mchMember?.createTime.isNullOrEmpty()) {
            create_date_text.text =
                "创建于${if ((mchMember?.createTime?.length ?: 0) > 10) mchMember?.createTime?.subSequence(
                    0,
                    11
                ) else mchMember?.createTime}"
        }
        val balance = mchMember?.balance
        balance_text.text = balance
        // The order count is an Int and is converted here, while the amount and the average arrive
        // as strings and are shown as given.
        consume_count.text = info.purchasedOrderCount.toString()
        consume_money.text = info.purchasedOrderAmount
        average_price.text = info.averageConsumptionPrice
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtils.setStatusBar(this@VipDetailInfoActivity, R.color.status_bar_393b47, true)
        getTitleBar()?.setBackgroundColor(ContextCompat.getColor(this@VipDetailInfoActivity, R.color.status_bar_393b47))
        getTitleTextView()?.text = "会员详情"

        setupTabs()
        // Read after setupTabs; the id is only needed once onResume calls loadMemberInfo.
        memberId = intent.getStringExtra("id")
        intent.getStringExtra("name")
    }

    override fun showErrorState(msg: String?, code: Int) {
        getLoadService()?.showWithConvertor(code)
    }

    /**
     * The success state is shown first, then replaced by the converter state with code 0 when the
     * result is null; in that case memberInfo keeps its previous value.
     */
    override fun onMemberInfoLoaded(memberInfo: VipPersonalInfo?) {
        getLoadService()?.showSuccess()
        if (memberInfo == null) {
            getLoadService()?.showWithConvertor(0)
        } else {
            this.memberInfo = memberInfo.mchMember
            bindMemberInfo(memberInfo)
        }
    }

    /**
     * 弹出更多选项
     */
    @SuppressLint("InflateParams")
    private fun showMorePopup(it: View) {
        val morePopup = FixPopupWindow(this@VipDetailInfoActivity)
        val morePopView =
            LayoutInflater.from(this@VipDetailInfoActivity).inflate(R.layout.pop_item_vip_detail, null, false)
        // Each entry dismisses the popup before acting, and a missing phone is passed on as an
        // empty string.
        morePopView.send_msg_text.clickWithTrigger {
            morePopup.dismiss()
            sendSms(
                memberInfo?.phone ?: "",
                "",
                this@VipDetailInfoActivity
            )
        }
        morePopView.calls_text.clickWithTrigger {
            morePopup.dismiss()
            callPhone(
                memberInfo?.phone ?: "",
                this@VipDetailInfoActivity
            )
        }
        morePopup.contentView = morePopView
        // With the platform PopupWindow, taps outside dismiss the window only when a background
        // drawable is set; the transparent one adds no visible frame.
        morePopup.isOutsideTouchable = true
        morePopup.isFocusable = true
        morePopup.setBackgroundDrawable(
            ColorDrawable(
                Color.TRANSPARENT
            )
        )
        // Fixed size of 120 by 100 dp, converted to pixels for the current screen density.
        morePopup.width = DisplayUtils.dp2px(this@VipDetailInfoActivity, 120f)
        morePopup.height = DisplayUtils.dp2px(this@VipDetailInfoActivity, 100f)
        // The -20 pixel y offset pulls the popup upward so that it slightly overlaps the anchor
        // icon.
        morePopup.showAsDropDown(it, 0, -20)
    }

    /**
     * Pages are the exact fragment instances passed in. Position indexes fragments and titles
     * alike, so both lists must stay equal in length and in order.
     */
    private inner class TabPagerAdapter(
        fm: FragmentManager,
        private val fragments: MutableList<Fragment>,
        private val titles: List<CustomTabEntity>
    ) : FragmentPagerAdapter(fm) {

        override fun getItem(p0: Int): Fragment {
            return fragments[p0]
        }

        override fun getCount() = fragments.size

        override fun getPageTitle(position: Int) = titles[position].tabTitle
    }
}
