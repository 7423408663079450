/*
 * Shows a member's account balance and opens the balance adjustment and funds detail screens. The
 * member id comes from the host activity's "id" extra. onResume queries the presenter with it
 * every time, so the balance is fetched again after returning from the adjustment screen.
 * onBalanceLoaded shows the first entry and keeps it for the adjustment screen's extras. A null or
 * empty result, or an error, moves the load service to an empty or error state.
 */
package com.melbebex.jxcapp.jxc.vip.ui

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import app.jxc.core.mvp.vip.contract.VipAssetsPresenter
import app.jxc.core.mvp.vip.contract.VipAssetsView
import app.jxc.core.mvp.vip.presenter.VipAssetsPresenterImpl
import com.melbebex.android.jxc.R
import com.melbebex.jxc.library.base.BaseFragment
import com.melbebex.jxcapp.jxc.bean.vip.balance.VipBalanceInfo
import com.melbebex.jxcapp.jxc.common.clickCheckServiceExpiresAndPermission
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import com.melbebex.jxcapp.jxc.common.registerLoadService
import com.melbebex.jxcapp.jxc.common.showNoServicePermission
import com.kingja.loadsir.core.LoadService
import org.jetbrains.anko.startActivity

/**
 * 会员资产 余额
 */
class VipAssetsFragment : BaseFragment<VipAssetsPresenter>(), VipAssetsView {
    /**
     * Registered on content_layout in initData; showError and onBalanceLoaded both depend on it
     * being set by then.
     */
    lateinit var loadService: LoadService<Any>
    /**
     * Stays null until a load succeeds, and then the adjustment screen gets null name, phone and
     * balance.
     */
    private var balanceInfo: VipBalanceInfo? = null
    override fun getLayoutId(): Int = R.layout.fragment_vip_assets

    override fun initEvents() {
    }

    override fun initData(savedInstanceState: Bundle?) {
        initView()
        loadService = registerLoadService(rootView.findViewById<LinearLayout>(R.id.content_layout))
    }

    override fun createPresenter(): VipAssetsPresenter {
        return VipAssetsPresenterImpl(this)
    }

    override fun showError(message: String, code: Int) {
        loadService.showWithConvertor(code)
    }

    override fun onBalanceLoaded(info: MutableList<VipBalanceInfo>?) {
        // Null and empty lists both go to state 0; otherwise only the first entry is used.
        if (info == null || info.isEmpty()) {
            loadService.showWithConvertor(0)
        } else {
            loadService.showSuccess()
            balanceInfo = info[0]
            showBalance(info[0])
        }
    }

    override fun getEmptyView(): View? {
        return null
    }

    private fun showBalance(vipBalanceInfo: VipBalanceInfo?) {
        rootView.findViewById<AppCompatTextView>(R.id.balance_text).text = vipBalanceInfo?.balance
    }

    override fun onResume() {
        super.onResume()
        loadBalanceInfo()

    }

    private fun loadBalanceInfo() {
        // Without an "id" extra in the host intent, no query is made.
        activity?.intent?.getStringExtra("id")?.let {
            presenter?.queryBalance(it)
        }
    }

    private fun initView() {
        rootView.findViewById<AppCompatButton>(R.id.change_balance_btn).clickCheckServiceExpiresAndPermission({
            //调整余额
            activity?.let {
                // Casts the host to VipDetailInfoActivity to read the card id, so this fragment
                // expects to be hosted there.
                it.startActivity<AdjustmentBalanceActivity>(
                    "cardId" to (it as VipDetailInfoActivity).getCardId(),
                    "id" to it.intent?.getStringExtra("id"),
                    "name" to balanceInfo?.nickName,
                    "phone" to balanceInfo?.phone,
                    "balance" to balanceInfo?.balance
                )
            }
        }, noPermissionBlock = {
            activity!!.showNoServicePermission()
        }, featureName = "调整账户余额")
        //查看明细
        rootView.findViewById<AppCompatTextView>(R.id.check_detail_text).clickWithTrigger {
            activity?.let {
                it.startActivity<VipFundsListActivity>(
                    "id" to it.intent?.getStringExtra("id")
                )
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
