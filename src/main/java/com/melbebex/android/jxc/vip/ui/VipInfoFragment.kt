/*
 * Shows one member's personal details and two lists of custom attributes, loading both through the
 * presenter in a fixed order. Each onResume asks for the attribute groups. onPropGroupsLoaded
 * fills the detail and other adapters, and only then requests the member record, using the id read
 * from the hosting activity's intent. onVipInfoLoaded switches the LoadService to success, and
 * bindVipInfo writes the fixed fields and copies saved values into the adapter items already in
 * place. The edit buttons open EditVipActivity with the same id once an expiry and permission
 * check passes.
 */
package com.melbebex.android.jxc.vip.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.vip.VipPersonalInfo
import com.melbebex.android.jxc.bean.vip.VipPropGroup
import com.melbebex.android.jxc.bean.vip.VipPropListItem
import com.melbebex.android.jxc.common.clickCheckServiceExpiresAndPermission
import com.melbebex.android.jxc.common.showServiceExpiredDialog as onCheckFailed
import com.melbebex.android.jxc.common.fragmentLoadSir
import com.melbebex.android.jxc.vip.adapter.VipPropListAdapter
import com.google.gson.Gson
import com.kingja.loadsir.core.LoadService
import com.melbebex.android.jxc.vip.contract.VipInfoPresenter
import com.melbebex.android.jxc.vip.contract.VipInfoView
import res.ViewIds
import com.melbebex.android.jxc.vip.presenter.VipInfoPresenterImpl
import base.BaseFragment
import org.jetbrains.anko.internals.AnkoInternals

/**
 * 会员管理-会员信息
 */

class VipInfoFragment : BaseFragment<VipInfoPresenter>(), VipInfoView {

  /**
   * 页面状态View
   */
  lateinit var mLoadService: LoadService<Any>

  /**
   * 会员id
   */
  var extraId: String? = null

  /**
   * 会员信息
   */
  var vipInfo: VipPersonalInfo? = null

  /**
   * 会员详情/其他适配器
   */
  lateinit var mDetailAdapter: VipPropListAdapter
  lateinit var mOtherAdapter: VipPropListAdapter

  override fun getLayoutId() = R.layout.fragment_vip_info

  override fun createPresenter() = VipInfoPresenterImpl(this)

  /**
   *  加载会员信息
   */
  fun loadVipInfo() {
    // Requests the attribute groups, not the member. The reply arrives in onPropGroupsLoaded,
    // which then triggers the member request.
    this.getPresenter()?.getVipPropGroups()
  }

  /**
   * 加载会员信息
   */
  fun loadPropGroups() {
    // Requests the member record only when an id came with the intent; with a null id nothing is
    // requested and the page keeps its current load state.
    extraId?.let { this.getPresenter()?.getVipInfo(it)}
  }

  /**
   * 渲染会员信息
   */
  @SuppressLint("")
  fun bindVipInfo(info: VipPersonalInfo) {
    // mchMember may be null, in which case every field below falls back to its hint.
    val vipInfo = info.mchMember
    getRootView().findViewById<AppCompatTextView>(ViewIds.tv_vip_info_name).text = when (vipInfo?.sex) {
      "1" -> ""
      "2" -> ""
      "3" -> ""
      else -> ""
    }
    // Each hint is applied only after the text is set, so it shows whenever the bound value was
    // null or empty.
    getRootView().findViewById<AppCompatTextView>(ViewIds.tv_vip_info_name).apply {
      if (this.text.isNullOrEmpty()) {
        this.hint = ""
      }
    }

    // Picks the birthday by birthdayType: 2 takes lunarBirthday, 1 takes solarBirthday, and any
    // other value or an empty chosen field gives empty text. For example, type 2 with an empty
    // lunarBirthday skips the first branch, fails the type 1 test and yields empty text, so the
    // hint below applies.
    getRootView().findViewById<AppCompatTextView>(ViewIds.tv_gx_group).text = kotlin.run {
      var birthday = ""
      if (vipInfo?.birthdayType == 2 && !vipInfo.lunarBirthday.isNullOrEmpty()) {
        birthday += vipInfo.lunarBirthday
        return@run birthday
      }
      if (vipInfo?.birthdayType == 1 && !vipInfo.solarBirthday.isNullOrEmpty()) {
        birthday += vipInfo.solarBirthday
      }
      return@run birthday
    }
    getRootView().findViewById<AppCompatTextView>(ViewIds.tv_gx_group).apply {
      if (this.text.isNullOrEmpty()) {
        this.hint = ""
      }
    }

    getRootView().findViewById<AppCompatTextView>(ViewIds.tv_vip_info_wechat_content).text = vipInfo?.wechat
    getRootView().findViewById<AppCompatTextView>(ViewIds.tv_vip_info_wechat_content).apply {
      if (this.text.isNullOrEmpty()) {
        this.hint = ""
      }
    }
    getRootView().findViewById<AppCompatTextView>(ViewIds.tv_vip_info_qq_content).text = vipInfo?.qq
    getRootView().findViewById<AppCompatTextView>(ViewIds.tv_vip_info_qq_content).apply {
      if (this.text.isNullOrEmpty()) {
        this.hint = ""
      }
    }
    getRootView().findViewById<AppCompatTextView>(ViewIds.tv_vip_info_email_content).text = vipInfo?.email
    getRootView().findViewById<AppCompatTextView>(ViewIds.tv_vip_info_email_content).apply {
      if (this.text.isNullOrEmpty()) {
        this.hint = ""
      }
    }

    // A null or empty province leaves the address to the hint; otherwise province, city and
    // district are joined with single spaces.
    if (vipInfo?.province.isNullOrEmpty()) {
      getRootView().findViewById<AppCompatTextView>(ViewIds.tv_address_content).hint = ""
    } else {
      getRootView().findViewById<AppCompatTextView>(ViewIds.tv_address_content).text =
          "${vipInfo?.province} ${vipInfo?.city} ${vipInfo?.district}"
    }
    getRootView().findViewById<AppCompatTextView>(ViewIds.tv_vip_address_content).text = vipInfo?.detail
    getRootView().findViewById<AppCompatTextView>(ViewIds.tv_vip_address_content).apply {
      if (this.text.isNullOrEmpty()) {
        this.hint = ""
      }
    }

    getRootView().findViewById<AppCompatTextView>(ViewIds.tv_vip_info_remark_content).text = vipInfo?.remark
    getRootView().findViewById<AppCompatTextView>(ViewIds.tv_vip_info_remark_content).apply {
      if (this.text.isNullOrEmpty()) {
        this.hint = ""
      }
    }

    val detailInfo = vipInfo?.detailInfo
    val otherInfo = vipInfo?.otherInfo
    // detailInfo and otherInfo are JSON objects mapping attribute keys to saved values. They are
    // matched against the items set in onPropGroupsLoaded, so they must arrive after the groups.
    val gson = Gson()

    if (!detailInfo.isNullOrEmpty()) {
      // 有详细信息
      val detailMap = gson.fromJson(detailInfo, Map::class.java)
      // For every key, each adapter item whose option.matchKey equals it receives the value. For
      // example, {"k":["a","b"]} gives the item with matchKey "k" the inputList [a, b]. Keys with
      // no matching item are ignored, and several items sharing a matchKey all get the same list.
      detailMap.keys.forEach { key ->
        mDetailAdapter.list.forEach {
          if (it?.option?.matchKey == key) {
            val value = detailMap[key]
            // Gson turns JSON arrays into ArrayList, so only array values are copied; strings,
            // numbers or objects leave the item's inputList unchanged.
            if (value is List<*>) {
              it?.inputList = value as ArrayList<String>
            }
          }
        }
      }
      mDetailAdapter.notifyDataSetChanged()
    }
    if (!otherInfo.isNullOrEmpty()) {
      // 有其他信息
      val otherMap = gson.fromJson(otherInfo, Map::class.java)
      otherMap.keys.forEach { key ->
        mOtherAdapter.list.forEach {
          if (it?.option?.matchKey == key) {
            val value = otherMap[key]
            if (value is List<*>) {
              it?.inputList = value as ArrayList<String>
            }
          }
        }
      }
      mOtherAdapter.notifyDataSetChanged()
    }
  }

  /**
   * 初始化控件
   */
  fun initView() {

    // All three edit buttons run the same guarded action: when the check passes, EditVipActivity
    // opens with the member id as the "id" extra. An expired service instead calls
    // showServiceExpiredDialog with the activity.
    getRootView().findViewById<AppCompatTextView>(ViewIds.base_edit_text).clickCheckServiceExpiresAndPermission(block = {
        this.activity?.apply { AnkoInternals.internalStartActivity(this, EditVipActivity::class.java, arrayOf("id" to extraId)) }
    } , type = true, expires = { onCheckFailed(activity!!) }, permissionString = "新增/编辑会员",)
    getRootView().findViewById<AppCompatTextView>(ViewIds.detail_edit_text).clickCheckServiceExpiresAndPermission(block = {
      this.activity?.apply { AnkoInternals.internalStartActivity(this, EditVipActivity::class.java, arrayOf("id" to extraId)) }
    } , type = true, expires = { onCheckFailed(activity!!) }, permissionString = "新增/编辑会员",)
    getRootView().findViewById<AppCompatTextView>(ViewIds.other_edit_text).clickCheckServiceExpiresAndPermission(block = {
      this.activity?.apply { AnkoInternals.internalStartActivity(this, EditVipActivity::class.java, arrayOf("id" to extraId)) }
    } , type = true, expires = { onCheckFailed(activity!!) }, permissionString = "新增/编辑会员",)

    // The adapters are created here, so initView must run before any presenter callback touches
    // mDetailAdapter or mOtherAdapter.
    getRootView().findViewById<RecyclerView>(ViewIds.rv_vip_info_detail).layoutManager = LinearLayoutManager(activity)
    getRootView().findViewById<RecyclerView>(ViewIds.rv_vip_info_other).layoutManager = LinearLayoutManager(activity)

    mDetailAdapter = VipPropListAdapter(activity!!)
    mOtherAdapter = VipPropListAdapter(activity!!)

    getRootView().findViewById<RecyclerView>(ViewIds.rv_vip_info_detail).adapter = mDetailAdapter
    getRootView().findViewById<RecyclerView>(ViewIds.rv_vip_info_other).adapter = mOtherAdapter
  }

  /**
   * 加载会员信息
   */
  override fun onResume() {
    super.onResume()
    // Reloading on every resume refreshes the page after returning from EditVipActivity.
    loadVipInfo()
  }

  /**
   * 初始化页面状态、会员id和控件
   */
  override fun initData(savedInstanceState: Bundle?) {
    // The load-state view wraps content_layout, so loading, error and success states replace only
    // that area.
    mLoadService = fragmentLoadSir(getRootView().findViewById<LinearLayout>(ViewIds.content_layout))
    // The member id comes from the hosting activity's intent, not from fragment arguments.
    extraId = activity?.intent?.getStringExtra("id")
    initView()
  }

  override fun showLoadState(err: String?, code: Int) {
    // The error text is ignored; only the code decides which state the LoadService shows.
    mLoadService.showWithConvertor(code)
  }

  override fun onRetry() {
  }

  override fun onVipInfoLoaded(g: VipPersonalInfo?) {
    if (g == null) {
      // A null member goes through the same code-to-state conversion as other load states, with
      // code 0.
      mLoadService.showWithConvertor(0)
    } else {
      mLoadService.showSuccess()
      vipInfo = g
      bindVipInfo(g)
    }
  }

  /**
   * Groups are told apart by groupId: "1" feeds the detail list and "2" the other list. Only the
   * first group with each id is used, and a missing group hides its whole section.
   */
  override fun onPropGroupsLoaded(list: List<VipPropGroup?>?) {

    // 详细属性列表
    val detailGroup = list?.filter { it?.groupId == "1" }
    // 其他属性列表
    val otherGroup = list?.filter { it?.groupId == "2" }
    if (!detailGroup.isNullOrEmpty()) {
      val detailGroupTmp = detailGroup[0]
      val detailItems = mutableListOf<VipPropListItem?>()
      // If the group exists but its attributeList is null, the adapter is left unchanged and the
      // section stays visible.
      detailGroupTmp?.attributeList?.apply {
        detailItems.addAll(this)
        mDetailAdapter.setItems(detailItems)
      }
    } else {
      getRootView().findViewById<LinearLayout>(ViewIds.ll_vip_info_detail_attrs).visibility = View.GONE
    }
    if (!otherGroup.isNullOrEmpty()) {
      val otherGroupTmp = otherGroup[0]
      val otherItems = mutableListOf<VipPropListItem?>()
      otherGroupTmp?.attributeList?.apply {
        otherItems.addAll(this)
        mOtherAdapter.setItems(otherItems)
      }
    } else {
      getRootView().findViewById<LinearLayout>(ViewIds.ll_vip_info_other_attrs).visibility = View.GONE
    }

    // The member is requested only after the adapters hold their items, so bindVipInfo can fill in
    // saved values. This request runs even when both sections were hidden.
    loadPropGroups()
  }

  override fun showToast(err: String?, code: Int) {
    // Nothing is shown when the message is null or the fragment is not attached to an activity.
    err?.apply {
      activity?.run {
        Toast.makeText(this, this@apply, Toast.LENGTH_SHORT)
            .show()
      }
    }
  }

  override fun getLoadSirView() = null

  override fun onDestroyView() {
    super.onDestroyView()
    releaseViews()
  }

  /**
   * Called from onDestroyView right after super.onDestroyView; it does no work here.
   */
  override fun releaseViews() {
  }
}
