/*
 * Shows a member's account balance inside a host screen and links to balance adjustment and fund
 * history. The member id is read from the host activity's "id" extra. onResume asks the presenter
 * for the balance each time the fragment resumes, and the presenter answers through
 * showBalanceList, which stores the first entry and shows its balance. A LoadService over
 * content_layout shows the empty state when nothing comes back.
 */
package com.melbebex.android.jxc.vip.ui

import android.os.Bundle
import android.view.View

import base.BaseFragment

import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.vip.balance.VipBalanceInfo
import com.melbebex.android.jxc.common.clickCheckServiceExpiresAndPermission
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.android.jxc.common.fragmentLoadSir
import com.melbebex.android.jxc.common.showBanVersionDialog
import com.kingja.loadsir.core.LoadService

import com.melbebex.android.jxc.vip.contract.VipAssetsPresenter
import com.melbebex.android.jxc.vip.contract.VipAssetsView

import kotlinx.android.synthetic.main.fragment_vip_assets.view.*

import org.jetbrains.anko.startActivity

import com.melbebex.android.jxc.vip.presenter.VipAssetsPresenterImpl

class VipAssetsFragment : BaseFragment<VipAssetsPresenter>(), VipAssetsView {

    /**
     * First entry of the last balance response; its name, phone and balance are passed to the
     * adjustment screen.
     */
    private var balanceInfo: VipBalanceInfo? = null
    /**
     * Created in initData over content_layout; showStatus and showBalanceList use it, so they must
     * not run before initData.
     */
    private lateinit var contentLoadService: LoadService<Any>

    override fun onRetry() {}

    override fun showStatus(msg: String, type: Int) {
        contentLoadService.showWithConvertor(type)
    }

    override fun getLoadSirView(): View? {
        return null
    }

    private fun initView() {
        rootView.apply {
            // The cast requires the host to be VipDetailInfoActivity. The permission callback
            // shows the ban-version dialog instead of opening the adjustment screen.
            change_balance_btn.clickCheckServiceExpiresAndPermission(block = {
                activity?.startActivity<AdjustmentBalanceActivity>(
                    "cardId" to (activity as VipDetailInfoActivity).getCardId(),
                    "id" to activity?.intent?.getStringExtra("id"),
                    "name" to balanceInfo?.nickName,
                    "phone" to balanceInfo?.phone,
                    "balance" to balanceInfo?.balance)
            }, permission = { v ->
                showBanVersionDialog(activity!!)
            }, permissionString = "调整账户余额")
            check_detail_text.clickWithTrigger {
                activity?.startActivity<VipFundsListActivity>("id" to activity?.intent?.getStringExtra("id"))
            }
        }
    }

    private fun requestBalance() {
        // Without an id extra no request is made.
        activity?.intent?.getStringExtra("id")?.let {
            presenter?.getVipBalance(it)
        }
    }

    override fun showBalanceList(data: List<VipBalanceInfo>?) {
        // Null or empty data shows the empty state (type 0); when several entries arrive, only
        // data[0] is used.
        if (data.isNullOrEmpty()) {
            contentLoadService.showWithConvertor(0)
        } else {
            contentLoadService.showSuccess()
            balanceInfo = data[0]
            showBalance(balanceInfo)
        }
    }

    /**
     * Requesting here rather than once in initData refreshes the balance after returning from the
     * adjustment screen.
     */
    override fun onResume() {
        super.onResume()
        requestBalance()
    }

    private fun showBalance(balanceInfo: VipBalanceInfo?) {
        rootView.balanceVal.text = balanceInfo?.balance
    }

    override fun createPresenter(): VipAssetsPresenter {
        return VipAssetsPresenterImpl(this)
    }

    override fun initData(bundle: Bundle?) {
        initView()
        contentLoadService = fragmentLoadSir(rootView.content_layout)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_vip_assets
    }
}
