/*
 * Shows one member's profile: it reads the member id from the host activity's intent, wires three
 * edit buttons that open EditVipActivity through clickCheckServiceExpiresAndPermission with a
 * no-permission dialog as fallback, and sets up two property lists. Each resume asks the presenter
 * for the property configuration; showPropGroups fills the two adapters from groups "1" and "2"
 * and only then requests the member info, so saved answers can be matched onto items already in
 * the adapters. showVipInfo switches the load state, and bindPersonalInfo fills the text fields
 * and writes stored answers into the adapter items.
 */
package com.melbebex.jxcapp.jxc.vip.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.jxc.library.base.BaseFragment
import com.melbebex.jxcapp.jxc.bean.vip.VipPersonalInfo
import com.melbebex.jxcapp.jxc.bean.vip.VipPropGroup
import com.melbebex.jxcapp.jxc.bean.vip.VipPropListItem
import com.melbebex.jxcapp.jxc.common.clickCheckServiceExpiresAndPermission
import com.melbebex.jxcapp.jxc.common.registerLoadSir
import com.melbebex.jxcapp.jxc.common.showNoPermissionDialog
import com.melbebex.jxcapp.jxc.vip.adapter.PropAdapter
import com.melbebex.jxcapp.jxc.vip.contract.VipInfoPresenter
import com.melbebex.jxcapp.jxc.vip.contract.VipInfoView
import com.melbebex.jxcapp.jxc.vip.presenter.VipInfoPresenterImpl
import com.google.gson.Gson
import com.kingja.loadsir.core.LoadService
import org.jetbrains.anko.startActivity

/**
 * 会员详情
 * @Package com.melbebex.jxcapp.jxc.vip.ui
 *
 */
class VipInfoFragment : BaseFragment<VipInfoPresenter>(), VipInfoView {

    /**
     * Taken from the intent extra "id"; when it is null, loadVipInfo sends no request.
     */
    private var vipId: String? = null

    /**
     * Created in initData and read by showVipInfo and showError, so those callbacks must not
     * arrive before initData has run.
     */
    private lateinit var loadService: LoadService<Any>

    /**
     * detailAdapter holds the items of group "1" and otherAdapter those of group "2"; both are
     * built in initView and must exist before showPropGroups runs.
     */
    private lateinit var detailAdapter: PropAdapter
    private lateinit var otherAdapter: PropAdapter

    override fun getLayoutId() = R.layout.fragment_vip_info

    override fun getLoadingView(): View? = null

    override fun initData(savedInstanceState: Bundle?) {
        // Wraps only content_layout, so loading, error and success states replace that layout and
        // not the whole fragment view.
        loadService = registerLoadSir(rootView.findViewById<LinearLayout>(R.id.content_layout))
        vipId = activity?.intent?.getStringExtra("id")
        // Runs after vipId is set, because the edit button lambdas read vipId when clicked.
        initView()
    }

    override fun initListeners() {
    }

    override fun createPresenter() = VipInfoPresenterImpl(this)

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, so coming back from EditVipActivity refetches the configuration
        // and then the member info.
        loadPropConfig()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun initView() {
        // All three edit buttons do the same thing: open EditVipActivity with the same id, or show
        // the no-permission dialog; activity!! throws if the fragment is detached when that dialog
        // is requested.
        rootView.findViewById<AppCompatTextView>(R.id.base_edit_text).clickCheckServiceExpiresAndPermission({
            activity?.run {
                startActivity<EditVipActivity>("id" to vipId)
            }
        }, mNoPermission = {
            showNoPermissionDialog(activity!!)
        }, mTag = "新增/编辑会员")
        rootView.findViewById<AppCompatTextView>(R.id.detail_edit_text).clickCheckServiceExpiresAndPermission({
            activity?.run {
                startActivity<EditVipActivity>("id" to vipId)
            }
        }, mNoPermission = {
            showNoPermissionDialog(activity!!)
        }, mTag = "新增/编辑会员")

        rootView.findViewById<AppCompatTextView>(R.id.other_edit_text).clickCheckServiceExpiresAndPermission({
            activity?.run {
                startActivity<EditVipActivity>("id" to vipId)
            }
        }, mNoPermission = {
            showNoPermissionDialog(activity!!)
        }, mTag = "新增/编辑会员")

        rootView.findViewById<RecyclerView>(R.id.detail_recycler).run {
            layoutManager = LinearLayoutManager(activity)
        }
        rootView.findViewById<RecyclerView>(R.id.other_recycler).run {
            layoutManager = LinearLayoutManager(activity)
        }
        // activity!! requires the fragment to be attached when initView runs.
        detailAdapter = PropAdapter(activity!!)
        otherAdapter = PropAdapter(activity!!)
        rootView.findViewById<RecyclerView>(R.id.detail_recycler).adapter = detailAdapter
        rootView.findViewById<RecyclerView>(R.id.other_recycler).adapter = otherAdapter
    }

    fun loadPropConfig() {
        presenter?.loadPropConfig()
    }

    override fun showPropGroups(groupList: List<VipPropGroup?>?) {
        // Only the first group of each id is used. For groups with ids "1", "1", "2", the first
        // "1" feeds detailAdapter and the "2" feeds otherAdapter.
        val detailList = groupList?.filter { it?.groupId == "1" }
        val otherList = groupList?.filter { it?.groupId == "2" }
        // A missing group hides its whole section. A group whose attributeList is null leaves the
        // adapter unchanged and keeps the section visible.
        if (!detailList.isNullOrEmpty()) {
            val group  = detailList[0]
            group?.run {
                // The attributes are copied into a new ArrayList before being handed to the
                // adapter.
                val detail = ArrayList<VipPropListItem>()
                attributeList?.run {
                    detail.addAll(this)
                    detailAdapter.data = detail
                }
            }
        } else {
            rootView.findViewById<LinearLayout>(R.id.detail_layout).visibility = View.GONE
        }
        if (!otherList.isNullOrEmpty()) {
            val group  = otherList[0]
            group?.run {
                val other = ArrayList<VipPropListItem>()
                attributeList?.run {
                    other.addAll(this)
                    otherAdapter.data = other
                }
            }
        } else {
            rootView.findViewById<LinearLayout>(R.id.other_layout).visibility = View.GONE
        }
        // Member info is requested only here, after the adapters hold their items, because
        // bindPersonalInfo matches the stored answers against those items.
        loadVipInfo()
    }

    fun loadVipInfo() {
        vipId?.run {
            presenter?.loadVipInfo(this)
        }
    }

    override fun showVipInfo(info: VipPersonalInfo?) {
        if (info == null) {
            // A null result shows the error state chosen by the convertor for code 0 instead of
            // the content.
            loadService.showWithConvertor(0)
        } else {
            loadService.showSuccess()
            bindPersonalInfo(info)
        }
    }

    @SuppressLint("SetTextI18n")
    fun bindPersonalInfo(info: VipPersonalInfo) {
        val member = info.mchMember
        rootView.findViewById<AppCompatTextView>(R.id.sex_text).run {
            // Sex codes map as "1" to male, "2" to female and "3" to unknown; any other value
            // leaves the text empty, so the hint appears.
            text = when (member?.sex) {
                "1" -> "男"
                "2" -> "女"
                "3" -> "未知"
                else -> ""
            }
            if (text.isNullOrEmpty()) {
                hint = "未填写"
            }
        }

        rootView.findViewById<AppCompatTextView>(R.id.birth_text).run {
            // The type picks the calendar: 2 uses the lunar date and 1 the solar date. Type 2 with
            // an empty lunar date gives blank text and does not fall back to the solar date.
            text = when {
                (member != null && member.birthdayType == 2 && !member.lunarBirthday.isNullOrEmpty()) -> "农历：${member.lunarBirthday}"
                (member != null && member.birthdayType == 1 && !member.solarBirthday.isNullOrEmpty()) -> "公历：${member.solarBirthday}"
                else -> ""
            }
            if (text.isNullOrEmpty()) {
                hint = "未填写"
            }
        }

        rootView.findViewById<AppCompatTextView>(R.id.wechat_text).run {
            text = member?.wechat
            if (text.isNullOrEmpty()) {
                hint = "未填写"
            }
        }

        rootView.findViewById<AppCompatTextView>(R.id.qq_text).run {
            text = member?.qq
            if (text.isNullOrEmpty()) {
                hint = "未填写"
            }
        }

        rootView.findViewById<AppCompatTextView>(R.id.email_text).run {
            text = member?.email
            if (text.isNullOrEmpty()) {
                hint = "未填写"
            }
        }

        rootView.findViewById<AppCompatTextView>(R.id.address_text).run {
            // Only the province decides whether an address is shown; when it is set, province,
            // city and district are joined with spaces.
            if (member?.province.isNullOrEmpty()) {
                hint = "未填写"
            } else {
                text = "${member?.province} ${member?.city} ${member?.district}"
            }
        }

        rootView.findViewById<AppCompatTextView>(R.id.detail_address_text).run {
            text = member?.detail
            if (text.isNullOrEmpty()) {
                hint = "未填写"
            }
        }

        rootView.findViewById<AppCompatTextView>(R.id.remarks_text).run {
            text = member?.remark
            if (text.isNullOrEmpty()) {
                hint = "未填写"
            }
        }

        val detailInfo = member?.detailInfo
        val otherInfo = member?.otherInfo
        val gson = Gson()
        // 按 matchKey 把已填写的属性值回填到对应条目
        detailInfo?.let{
            if (detailInfo.isNotEmpty()) {
                // detailInfo is a JSON object string whose keys are matchKey values. For
                // {"k1":["a","b"]}, the item whose option.matchKey is "k1" gets inputList [a, b];
                // values that are not lists are skipped.
                val jsonMap = gson.fromJson(detailInfo, Map::class.java)
                detailAdapter.data.forEach {v0 ->
                    jsonMap.keys.forEach {v1 ->
                        if (v0?.option?.matchKey == v1) {
                            val items = jsonMap[v1]
                            if (items is List<*>) {
                                v0?.inputList = items as ArrayList<*>
                            }
                        }
                    }
                }
                // Called once after all items are updated, so the list redraws with every filled
                // value.
                detailAdapter.notifyDataSetChanged()
            }
        }

        otherInfo?.let {
            if (otherInfo.isNotEmpty()) {
                // Same matching as for detailInfo, applied to otherAdapter items.
                val jsonMap = gson.fromJson(otherInfo, Map::class.java)
                otherAdapter.data.forEach { v0 ->
                    jsonMap.keys.forEach { v1 ->
                        if (v0?.option?.matchKey == v1) {
                            val items = jsonMap[v1]
                            if (items is List<*>) {
                                v0?.inputList = items as ArrayList<*>
                            }
                        }
                    }
                }
                otherAdapter.notifyDataSetChanged()
            }
        }
    }

    override fun showError(errorMsg: String?, errorCode: Int) {
        // The error code is passed to the convertor, which picks the state view shown in place of
        // the content.
        loadService.showWithConvertor(errorCode)
    }

    override fun showMessage(msg: String?, code: Int) {
        // A null message is ignored, and the toast is only shown while the fragment has an
        // activity.
        if (msg != null) {
            activity?.run {
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
