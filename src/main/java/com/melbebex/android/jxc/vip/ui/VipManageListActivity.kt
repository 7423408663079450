/*
 * Shows a paged, filterable list of members and, when started with a "from" extra, lets the user
 * pick one member to return to the caller. Sort controls, the search box, the scanner result and
 * the filter drawer only write the private fields. Each change then calls
 * smart_refresh_layout.autoRefresh(), whose onRefresh resets pageNum to 1 and makes requestVipPage
 * build a request map from those fields. The presenter answers through onVipListLoaded or
 * onVipListError, which either replace or extend the adapter rows. The filter adapters are created
 * in initFilter, which must run before resetFilters or showDatePicker touch them, and the RxBus
 * subscription made in initData is disposed in onDestroy.
 */
package com.melbebex.android.jxc.vip.ui

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.api.RefreshLayout
import base.BaseActivity
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.vip.VipListItem
import com.melbebex.android.jxc.bean.vip.VipListPageInfo
import com.melbebex.android.jxc.common.clickCheckServiceExpiresAndPermission
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.android.jxc.common.isDateNotAfter
import com.melbebex.android.jxc.common.callPhone
import com.melbebex.android.jxc.common.sendSms
import com.melbebex.android.jxc.common.showPermissionDialog
import com.melbebex.android.jxc.common.showServiceExpiredDialog
import com.melbebex.android.jxc.main.ScanningActivity
import com.melbebex.android.jxc.vip.adapter.VipFilterPopAdapter
import com.melbebex.android.jxc.vip.adapter.VipManageListAdapter
import com.melbebex.android.jxc.vip.adapter.VipManageListFilterAdapter
import com.melbebex.jxc.library.view.FixPopupWindow
import com.melbebex.jxc.library.view.GridItemDecoration
import com.melbebex.jxc.library.view.SimpleSortView
import com.melbebex.android.jxc.vip.contract.VipListPresenter
import com.melbebex.android.jxc.vip.contract.VipListView
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_vip_manage_list.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast
import com.melbebex.android.jxc.vip.presenter.VipListPresenterImpl
import com.melbebex.jxc.library.rxbus.RxBus
import util.DateRangeHelper
import util.DensityUtil
import pub.devrel.easypermissions.EasyPermissions
import pub.devrel.easypermissions.AppSettingsDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import java.text.SimpleDateFormat
import java.util.LinkedHashMap
import java.util.Locale
import com.melbebex.android.jxc.common.dropRefusedInput
import java.util.regex.Pattern

class VipManageListActivity : BaseActivity<VipListPresenter>(), VipListView, EasyPermissions.PermissionCallbacks {

    /**
     * Holds the RxBus subscription; it is assigned only in subscribeRxBus, so onDestroy's dispose
     * relies on initData having run.
     */
    private lateinit var mDisposable: Disposable
    /** 列表适配器 */
    private var vipAdapter: VipManageListAdapter? = null
    /** 创建日期适配器 */
    private lateinit var mCreateDateAdapter: VipManageListFilterAdapter
    /** 性别适配器 */
    private lateinit var mSexAdapter: VipManageListFilterAdapter
    /** 出生日期适配器 */
    private lateinit var mBirthAdapter: VipManageListFilterAdapter
    /** 出生年龄适配器 */
    private lateinit var mAgeAdapter: VipManageListFilterAdapter
    /** 最近消费适配器 */
    private lateinit var mConsumeDateAdapter: VipManageListFilterAdapter
    /** 其他信息适配器 */
    private lateinit var mOtherInfoAdapter: VipManageListFilterAdapter

    /** 来源 */
    private var fromSource: String? = null
    /** 排序条件 */
    private var orderBy: String? = "create_time"
    /** 升序 */
    private var ascending: Boolean = false
    /** 汉字排序 */
    private var sortLabel: String? = null
    /** 精准搜索 */
    private var preciseKey: String? = null
    /** 创建会员时间 起始日期 */
    private var beginTime: String? = null
    /** 创建会员时间 截止日期 */
    private var endTime: String? = null
    /** 会员余额下限 */
    private var balanceMin: String? = null
    /** 会员余额上限 */
    private var balanceMax: String? = null
    /** 性别 1-男，2-女，3-未知 */
    private var sex: String? = null
    /** 生日起始日期 */
    private var beginBirthday: String? = null
    /** 生日截止日期 */
    private var endBirthday: String? = null
    /** 年龄下限 */
    private var ageMin: String? = null
    /** 年龄上限 */
    private var ageMax: String? = null
    /** 最近交易起始日期 */
    private var beginLastTransactionTime: String? = null
    /** 最近交易截止日期 */
    private var endLastTransactionTime: String? = null
    /** 搜索字段 */
    private var keywordsColumn: String? = null
    /** 搜索关键字 */
    private var keywords: String? = null

    /**
     * Fixed page size sent with every request.
     */
    private val pageSize = 15
    /**
     * Current page; onRefresh sets it to 1, onLoadMore raises it before requesting, and
     * onVipListError lowers it again when a later page fails so the next load-more asks for the
     * same page.
     */
    private var pageNum = 1

    override fun createPresenter(): VipListPresenterImpl {
        return VipListPresenterImpl(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_vip_manage_list
    }

    /**
     * The setup order matters: initView sets the refresh listener that autoRefresh fires,
     * initFilter creates the lateinit filter adapters, and initRecyclerView creates vipAdapter
     * before the first page arrives.
     */
    override fun initData(savedInstanceState: Bundle?) {
        // fromSource is read in initTitleBar, so this branch sees the "from" extra only if the
        // title bar is set up before initData runs.
        if (!fromSource.isNullOrEmpty()) {
            titleView?.text = this.getString(R.string.select_vip)
            bottom_layout.visibility = View.GONE
        } else {
            titleView?.text = this.getString(R.string.vip_manage)
            bottom_layout.visibility = View.VISIBLE
        }

        initView()
        initFilter()
        initRecyclerView()

        smart_refresh_layout.autoRefresh()

        subscribeRxBus()
    }

    override fun initTitleBar() {
        super.initTitleBar()
        // Read here because the right-hand menu below depends on it; a null or empty value keeps
        // the normal management mode.
        fromSource = intent.getStringExtra("from")
        val rightView = toolbar?.findViewById<ActionMenuView>(R.id.right_menu_view)
        menuInflater.inflate(R.menu.menu_tool_bar_right_image_2, rightView?.menu)
        val rightImage1 = rightView?.findViewById<ImageView>(R.id.right_image_view1)
        val rightImage2 = rightView?.findViewById<ImageView>(R.id.right_image_view2)

        rightImage1?.setImageResource(R.mipmap.title_add)
        rightImage2?.setImageResource(R.mipmap.title_filter)

        //  添加会员
        rightImage1?.clickCheckServiceExpiresAndPermission({
            startActivity<AddVipActivity>()
        }, type = true, expires = {
            showServiceExpiredDialog(this)
        }, permissionString = "新增/编辑会员")

        //  筛选面板
        rightImage2?.setOnClickListener {
            // The drawer is locked closed in initView, so this button is the only way the filter
            // panel opens; openDrawer still works while the lock blocks swipe gestures.
            drawer_layout.openDrawer(GravityCompat.END)
        }

        if (!fromSource.isNullOrEmpty()) {
            rightImage2?.visibility = View.GONE
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onVipListLoaded(pageInfo: VipListPageInfo?) {
        loadService?.showSuccess()
        val list: List<VipListItem>? = pageInfo?.records
        if (pageNum == 1) {
            smart_refresh_layout.finishRefresh()
            if (list.isNullOrEmpty()) {
                loadService?.showWithConvertor(0)
            } else {
                vipAdapter?.updateItems(list.toMutableList(), true)
            }
            if (fromSource.isNullOrEmpty()) {
                // For example, a total of 42 gives the management title followed by "(42)"; a null
                // pageInfo shows "(0)".
                titleView?.text = getString(R.string.vip_manage) + "(" + (pageInfo?.total ?: 0) + ")"
                bottom_layout.visibility = View.VISIBLE
            }

        } else {
            if (list.isNullOrEmpty()) {
                smart_refresh_layout.finishLoadMoreWithNoMoreData()
            } else {
                vipAdapter?.updateItems(list.toMutableList(), false)
            }
            smart_refresh_layout.finishLoadMore()
        }
    }

    override fun onVipListError(msg: String?, code: Int) {
        // A failed first page replaces the list area with the state for the error code. A failed
        // later page keeps the loaded rows, steps pageNum back and shows the message.
        if (pageNum == 1) {
            smart_refresh_layout.finishRefresh()
            loadService?.showWithConvertor(code)
        } else {
            smart_refresh_layout.finishLoadMore()
            pageNum--
            msg?.let { this.toast(it) }
        }
    }

    override fun getLoadSirView(): View {
        return smart_refresh_layout
    }

    /**
     * The parameter shadows the pageNum field; callers pass the field's value. pageNum, pageSize,
     * orderBy and isAsc are always sent, and each filter key is added only when its value is
     * non-empty, so cleared filters are left out entirely. For example, with the defaults and the
     * "男" sex option picked, the map is pageNum=1, pageSize=15, orderBy=create_time, isAsc=false,
     * sex=1, in that insertion order.
     */
    private fun requestVipPage(pageNum: Int) {
        presenter?.loadVipPage(LinkedHashMap<String, Any?>().apply {
            this["pageNum"] = pageNum
            this["pageSize"] = pageSize
            this["orderBy"] = orderBy
            this["isAsc"] = ascending
            if (!preciseKey.isNullOrEmpty()) {
                this["preciseKey"] = preciseKey
            }
            if (!beginTime.isNullOrEmpty()) {
                this["beginTime"] = beginTime
            }
            if (!endTime.isNullOrEmpty()) {
                this["endTime"] = endTime
            }
            if (!balanceMin.isNullOrEmpty()) {
                this["balanceMin"] = balanceMin
            }
            if (!balanceMax.isNullOrEmpty()) {
                this["balanceMax"] = balanceMax
            }
            if (!sex.isNullOrEmpty()) {
                this["sex"] = sex
            }
            if (!beginBirthday.isNullOrEmpty()) {
                this["beginBirthday"] = beginBirthday
            }
            if (!endBirthday.isNullOrEmpty()) {
                this["endBirthday"] = endBirthday
            }
            if (!ageMin.isNullOrEmpty()) {
                this["ageMin"] = ageMin
            }
            if (!ageMax.isNullOrEmpty()) {
                this["ageMax"] = ageMax
            }
            if (!beginLastTransactionTime.isNullOrEmpty()) {
                this["beginLastTransactionTime"] = beginLastTransactionTime
            }
            if (!endLastTransactionTime.isNullOrEmpty()) {
                this["endLastTransactionTime"] = endLastTransactionTime
            }
            if (!keywordsColumn.isNullOrEmpty()) {
                this["keywordsColumn"] = keywordsColumn
            }
            if (!keywords.isNullOrEmpty()) {
                this["keywords"] = keywords
            }
        })
    }

    /**
     * 初始化其他信息适配器
     */
    private fun otherInfoFilter() {
        // The list order defines the positions handled in the callback below: 0 to 3 map to the
        // wechat, qq, email and remark columns.
        val otherInfoList = mutableListOf<String>()
        otherInfoList.add("微信号")
        otherInfoList.add("QQ号")
        otherInfoList.add("电子邮箱")
        otherInfoList.add("备注信息")

        mOtherInfoAdapter = VipManageListFilterAdapter(this, otherInfoList) {
            // -1 is the cleared-selection case: the text, column and keyword are all dropped and
            // the input box is hidden. Any other position shows the box and only changes the
            // column, so text already typed is kept as the keyword.
            if (it == -1) {
                //  清除搜索关键字
                et_other_info.setText("")
                keywordsColumn = null
                keywords = null
                et_other_info.visibility = View.GONE
            } else {
                et_other_info.visibility = View.VISIBLE
                when (it) {
                    0 -> {
                        et_other_info.hint = "请输入微信号"
                        keywordsColumn = "wechat"
                    }
                    1 -> {
                        et_other_info.hint = "请输入QQ号"
                        keywordsColumn = "qq"
                    }
                    2 -> {
                        et_other_info.hint = "请输入电子邮箱"
                        keywordsColumn = "email"
                    }
                    3 -> {
                        et_other_info.hint = "请输入备注信息"
                        keywordsColumn = "remark"
                    }
                }
            }
        }
        recycler_other_info.adapter = mOtherInfoAdapter
        // Keeps keywords in step with the input, trimmed, with blank text stored as null so
        // requestVipPage leaves the key out.
        et_other_info.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val key = s?.trim()?.toString()
                keywords = if (key.isNullOrEmpty()) null else key
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
    }

    /**
     * 初始化出生年龄适配器
     */
    private fun ageFilter() {
        val ageList = mutableListOf<String>()
        ageList.add("18岁以下")
        ageList.add("18-24岁")
        ageList.add("25-29岁")
        ageList.add("30-34岁")
        ageList.add("35-39岁")
        ageList.add("40-49岁")
        ageList.add("50-60岁")
        ageList.add("60岁以上")
        // Each position sets an inclusive pair of limits as strings. For example, position 1
        // ("18-24岁") sends ageMin=18 and ageMax=24, and the last option uses 61 to 1000 as its
        // open-ended range. Any other position, such as -1, clears both limits.
        mAgeAdapter = VipManageListFilterAdapter(this, ageList) {
            when (it) {
                0 -> {
                    ageMin = "0"
                    ageMax = "17"
                }
                1 -> {
                    ageMin = "18"
                    ageMax = "24"
                }
                2 -> {
                    ageMin = "25"
                    ageMax = "29"
                }
                3 -> {
                    ageMin = "30"
                    ageMax = "34"
                }
                4 -> {
                    ageMin = "35"
                    ageMax = "39"
                }
                5 -> {
                    ageMin = "40"
                    ageMax = "49"
                }
                6 -> {
                    ageMin = "50"
                    ageMax = "60"
                }
                7 -> {
                    ageMin = "61"
                    ageMax = "1000"
                }
                else -> {
                    ageMin = null
                    ageMax = null
                }
            }
        }
        recycler_vip_age.adapter = mAgeAdapter
    }

    /**
     * 初始化最近消费适配器
     */
    private fun consumeDateFilter() {
        val consumeDateList = mutableListOf<String>()
        consumeDateList.add("1-3个月")
        consumeDateList.add("3-6个月")
        consumeDateList.add("6-9个月")
        consumeDateList.add("9-12个月")
        consumeDateList.add("1年以上")

        // Each position sets a pair of offsets passed to DateRangeHelper.dateOffset. The buckets
        // cover offsets -89..0, -179..-90, -269..-180, -359..-270 and -3650..-360, so adjacent
        // buckets share no boundary value. Any other position clears both dates.
        mConsumeDateAdapter = VipManageListFilterAdapter(this, consumeDateList) {
            when (it) {
                0 -> {
                    //  -89 +0
                    beginLastTransactionTime = DateRangeHelper.dateOffset(-89)
                    endLastTransactionTime = DateRangeHelper.dateOffset(0)
                }
                1 -> {
                    beginLastTransactionTime = DateRangeHelper.dateOffset(-179)
                    endLastTransactionTime = DateRangeHelper.dateOffset(-90)
                }
                2 -> {
                    //  -180 -269
                    beginLastTransactionTime = DateRangeHelper.dateOffset(-269)
                    endLastTransactionTime = DateRangeHelper.dateOffset(-180)
                }
                3 -> {
                    //  -270 -359
                    beginLastTransactionTime = DateRangeHelper.dateOffset(-359)
                    endLastTransactionTime = DateRangeHelper.dateOffset(-270)
                }
                4 -> {
                    //  -360 -
                    beginLastTransactionTime = DateRangeHelper.dateOffset(-3650)
                    endLastTransactionTime = DateRangeHelper.dateOffset(-360)
                }
                else -> {
                    beginLastTransactionTime = null
                    endLastTransactionTime = null
                }
            }
        }
        recycler_consume_date.adapter = mConsumeDateAdapter
    }

    /**
     * 初始化出生日期适配器
     */
    private fun birthFilter() {
        val birthDayList = mutableListOf<String>()
        birthDayList.add("今天生日")
        birthDayList.add("本周生日")
        birthDayList.add("本月生日")
        birthDayList.add("下月生日")

        // "今天生日" uses offset 0 for both ends. The week and month options take their bounds from
        // DateRangeHelper, and any other position clears both values.
        mBirthAdapter = VipManageListFilterAdapter(this, birthDayList) {
            when (it) {
                0 -> {
                    beginBirthday = DateRangeHelper.dateOffset(0)
                    endBirthday = DateRangeHelper.dateOffset(0)
                }
                1 -> {
                    beginBirthday = DateRangeHelper.thisWeekStart()
                    endBirthday = DateRangeHelper.thisWeekEnd()
                }
                2 -> {
                    beginBirthday = DateRangeHelper.thisMonthStart()
                    endBirthday = DateRangeHelper.thisMonthEnd()
                }
                3 -> {
                    beginBirthday = DateRangeHelper.nextMonthStart()
                    endBirthday = DateRangeHelper.nextMonthEnd()
                }
                else -> {
                    beginBirthday = null
                    endBirthday = null
                }
            }
        }
        recycler_vip_birth.adapter = mBirthAdapter
    }

    /**
     * 初始化性别适配器
     */
    private fun sexFilter() {
        val sexList = mutableListOf<String>()
        sexList.add("男")
        sexList.add("女")
        sexList.add("未知")

        // Turns the grid position into the server code; position 1 ("女") sends "2", and any other
        // position, such as -1, clears the sex filter.
        mSexAdapter = VipManageListFilterAdapter(this, sexList) {
            //  1=男，2=女，3=未知
            sex = when (it) {
                0 -> "1"
                1 -> "2"
                2 -> "3"
                else -> {
                    null
                }
            }
        }
        recycler_vip_sex.adapter = mSexAdapter
    }

    /**
     * 初始化创建日期适配器
     */
    private fun createDateFilter() {
        val createDateList = mutableListOf<String>()
        createDateList.add("今天创建")
        createDateList.add("近7天创建")
        createDateList.add("近30天创建")

        // These quick options write the same beginTime and endTime as the manual date pickers.
        // Both ends are inclusive offsets, so -6..0 covers seven days including today. The chosen
        // dates are then copied into the two date texts, and the else branch blanks them by
        // setting null.
        mCreateDateAdapter = VipManageListFilterAdapter(this, createDateList) {
            when (it) {
                0 -> {
                    //  +0 -0
                    beginTime = DateRangeHelper.dateOffset(0)
                    endTime = DateRangeHelper.dateOffset(0)
                }
                1 -> {
                    beginTime = DateRangeHelper.dateOffset(-6)
                    endTime = DateRangeHelper.dateOffset(0)
                }
                2 -> {
                    beginTime = DateRangeHelper.dateOffset(-29)
                    endTime = DateRangeHelper.dateOffset(0)
                }
                else -> {
                    beginTime = null
                    endTime = null

                }
            }
            start_date_text.text = beginTime
            end_date_text.text = endTime
        }
        recycler_vip_create_date.adapter = mCreateDateAdapter
    }

    /**
     * 初始化网格适配器
     */
    private fun initGridRecyclerViews() {
        // Each of the six filter grids gets its own three-column layout manager, while the single
        // decoration built below is added to all of them.
        val createLayoutManager = GridLayoutManager(this, 3)
        val sexLayoutManager = GridLayoutManager(this, 3)
        val birthLayoutManager = GridLayoutManager(this, 3)
        val ageLayoutManager = GridLayoutManager(this, 3)
        val consumeDateLayoutManager = GridLayoutManager(this, 3)
        val otherInfoLayoutManager = GridLayoutManager(this, 3)

        //  设置个性化gridView样式
        val gridDecor = GridItemDecoration.Builder(this)
                .setHorizontalSpan(R.dimen.dp10)
                .setVerticalSpan(R.dimen.dp10)
                .setColorResource(R.color.white)
                .setShowLastLine(false)
                .build()

        recycler_vip_create_date.apply {
            layoutManager = createLayoutManager
            addItemDecoration(gridDecor)
        }

        recycler_vip_sex.apply {
            layoutManager = sexLayoutManager
            addItemDecoration(gridDecor)
        }

        recycler_vip_birth.apply {
            layoutManager = birthLayoutManager
            addItemDecoration(gridDecor)
        }

        recycler_vip_age.apply {
            layoutManager = ageLayoutManager
            addItemDecoration(gridDecor)
        }

        recycler_consume_date.apply {
            layoutManager = consumeDateLayoutManager
            addItemDecoration(gridDecor)
        }

        recycler_other_info.apply {
            layoutManager = otherInfoLayoutManager
            addItemDecoration(gridDecor)
        }

    }

    /**
     * 筛选器初始化
     */
    private fun initFilter() {
        // Grid layouts are set before the adapters are created. Each filter method assigns its
        // lateinit adapter, and resetFilters and showDatePicker depend on those adapters.
        initGridRecyclerViews()
        createDateFilter()
        sexFilter()
        birthFilter()
        ageFilter()
        consumeDateFilter()
        otherInfoFilter()

        //  起始日期
        start_date_text.clickWithTrigger {
            // The flag tells showDatePicker which field to write: 0 for beginTime and 1 for
            // endTime.
            showDatePicker(start_date_text, 0)
        }
        //  截止日期
        end_date_text.clickWithTrigger {
            showDatePicker(end_date_text, 1)
        }
        //  会员余额下限
        et_vip_balance_min.addTextChangedListener(object : TextWatcher {
            // Position and length of the latest insertion, recorded in onTextChanged, so
            // afterTextChanged knows which characters to drop.
            private var editStart = 0
            private var editCount = 0

            override fun afterTextChanged(s: Editable?) {

                // Clearing the box, including the setText("") in resetFilters, removes the lower
                // balance limit.
                if (s.isNullOrEmpty()) {
                    balanceMin = null
                    return
                }

                // Accepts 1 to 9 integer digits, optionally followed by a dot and up to two
                // decimals. For example, "12." and "123456789.5" match, while "1234567890" does
                // not.
                val pattern = Pattern.compile("^([0-9]{0,8})\\d([.][0-9]{0,2})?$")
                if (!pattern.matcher(s.toString()).matches() && s.isNotEmpty()) {
                    // On a mismatch the characters just inserted are dropped, or the last
                    // character when nothing was inserted. Editing the Editable inside
                    // afterTextChanged runs this watcher again, so trimming repeats until the text
                    // matches or is empty. For example, typing "12.345" becomes "12.34", and that
                    // value is stored on the repeated call.
                    s.dropRefusedInput(editStart, editCount)
                } else {
                    balanceMin = s.trim().toString()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Only the insertion details are kept; the matching and storing happen in
            // afterTextChanged.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                editStart = start
                editCount = count
            }
        })
        //  会员余额上限
        et_vip_balance_max.addTextChangedListener(object : TextWatcher {
            private var editStart = 0
            private var editCount = 0

            // Empty text removes the upper limit, the same way the lower box does.
            override fun afterTextChanged(s: Editable?) {

                if (s.isNullOrEmpty()) {
                    balanceMax = null
                    return
                }

                // Same rule as the lower limit: 1 to 9 integer digits and up to 2 decimals. A
                // mismatch drops the characters just inserted, or the last character when nothing
                // was inserted, and the watcher runs again on the shorter text.
                val pattern = Pattern.compile("^([0-9]{0,8})\\d([.][0-9]{0,2})?$")
                if (!pattern.matcher(s.toString()).matches() && s.isNotEmpty()) {
                    s.dropRefusedInput(editStart, editCount)
                } else {
                    balanceMax = s.trim().toString()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                editStart = start
                editCount = count
            }
        })

        // 点击确认筛选数据
        define_btn.clickWithTrigger {
            // The date check runs only when both ends are set. A single bound is sent as it is.
            val start = beginTime
            val end = endTime
            if (!start.isNullOrEmpty() && !end.isNullOrEmpty()) {
                // On failure the drawer stays open and no request is made, so the user can correct
                // the dates.
                if (!isDateNotAfter(start, end)) {
                    Toast.makeText(this, "结束日期不能早于开始日期", Toast.LENGTH_SHORT).show()
                    return@clickWithTrigger
                }
            }
            val minLimit = balanceMin
            val maxLimit = balanceMax
            // The limits are stored as strings, so they are compared as numbers here. For example,
            // min "100" and max "50" give 100.0 > 50.0, which shows the toast and stops the
            // submit.
            if (!minLimit.isNullOrEmpty() && !maxLimit.isNullOrEmpty() && minLimit.toDouble() > maxLimit.toDouble()) {
                Toast.makeText(this, "余额下限不能大于余额上限", Toast.LENGTH_SHORT).show()
                return@clickWithTrigger
            }

            // Closing the drawer before refreshing keeps the new results visible. The refresh
            // restarts at page 1 using every field set in the panel.
            drawer_layout.closeDrawers()
            smart_refresh_layout.autoRefresh()
        }
        // 点击重置筛选数据
        reset_btn.clickWithTrigger {
            // Clears all drawer filters but keeps preciseKey and the sort choice, then reloads
            // from page 1.
            resetFilters()
            smart_refresh_layout.autoRefresh()
        }
    }

    /**
     * VIP列表
     */
    private fun initRecyclerView() {
        val layoutManager = LinearLayoutManager(this)
        recycler_vip_list.apply {
            this.layoutManager = layoutManager
            // The row callback ignores the position argument and uses only the item. In selection
            // mode the item goes back under "vip" with RESULT_OK and the activity finishes;
            // otherwise its id, nickname and card id open the detail screen.
            vipAdapter = VipManageListAdapter(this@VipManageListActivity, mutableListOf(), itemClick = { _, item ->
                if (fromSource.isNullOrEmpty()) {
                    startActivity<VipDetailInfoActivity>("id" to item?.memberId, "name" to item?.nickName, "cardId" to item?.cardId)
                } else {
                    val intent = Intent().putExtra("vip", item)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }, more = { _, view, item ->
                showMorePop(view, item)
            })
            adapter = vipAdapter
        }
    }

    private fun subscribeRxBus() {
        // Listens for String events; only "refresh_vip_info" reloads the list, and any other
        // string is ignored. observeOn moves handling to the main thread because autoRefresh
        // touches views.
        mDisposable =
                RxBus.get().toObservable(String::class.java)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            when (it) {
                                "refresh_vip_info" -> {
                                    smart_refresh_layout.autoRefresh()
                                }
                            }
                        }
    }

    override fun onRetry2() {
    }

    /**
     * 初始化Views
     */
    private fun initView() {
        // 搜索会员
        edit_text_field.setButtonPadding(5f)
        // Index order is the position SimpleSortView reports to setStatus: 0 creation time, 1
        // order count, 2 order amount.
        val createDate = mutableListOf<String>()
        createDate.add("创建时间")
        createDate.add("消费笔数")
        createDate.add("消费金额")

        simple_sort_view.apply {
            setFilterItems(createDate)
            setChecked(0)
            setStatusChangeListener(object : SimpleSortView.StatusChangeListener {
                override fun setStatus(position: Int, isSelected: Boolean) {
                    // A selected state means descending, so isSelected true sends isAsc=false.
                    // Clearing sortLabel drops any popup sort choice, since this top sort now sets
                    // orderBy.
                    ascending = !isSelected
                    sortLabel = null
                    when (position) {
                        0 -> orderBy = "create_time"
                        1 -> orderBy = "purchased_order_count"
                        2 -> orderBy = "purchased_order_amount"
                    }
                    smart_refresh_layout.autoRefresh()
                }
            })
        }

        other_text.clickWithTrigger {
            showPopupWindow(sortLabel)
        }

        // Locked closed so the filter drawer cannot be swiped open; it is opened only from the
        // title bar button.
        drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)

        scan_image_btn.clickWithTrigger {
            // Request code 66 is shared with onActivityResult and onPermissionsGranted, which both
            // lead to the scanner.
            if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
                startActivityForResult<ScanningActivity>(66)
            } else {
                showPermissionDialog(this)
            }
        }

        smart_refresh_layout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Scrolls to the top and restarts at page 1, so a refresh always replaces the rows
                // instead of appending.
                recycler_vip_list.scrollToPosition(0)
                pageNum = 1
                requestVipPage(pageNum)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Raised before the request; onVipListError lowers it again if this page fails.
                pageNum++
                requestVipPage(pageNum)
            }
        })

        // 搜索会员
        edit_text_field.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // The text is trimmed first, so input made only of spaces counts as empty. The
                // action is still consumed so the keyboard does not treat it as unhandled.
                val filterKey = edit_text_field.text?.trim().toString()
                if (filterKey.isEmpty()) {
                    toast("请输入搜索内容")
                    return@setOnEditorActionListener true
                }
                preciseKey = filterKey
                // A search drops every drawer filter, so the precise key is sent with only the
                // current sort and paging.
                resetFilters()
                smart_refresh_layout.autoRefresh()

                //   隐藏软键盘
                val imm: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // The keyboard is hidden only when the input method reports being active.
                if (imm.isActive) {
                    imm.hideSoftInputFromWindow(edit_text_field.applicationWindowToken, 0)
                }

                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }

        edit_text_field.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Emptying the search box, by hand or through setText, removes the precise key and
                // reloads the unfiltered list.
                if (s.toString().isEmpty()) {
                    preciseKey = null
                    smart_refresh_layout.autoRefresh()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
    }

    /**
     * 更多
     */
    @SuppressLint("InflateParams")
    private fun showMorePop(view: ImageButton?, item: VipListItem?) {
        // A new popup is built on each tap, so each action closes over the item of the row that
        // was tapped.
        val popupWindow = FixPopupWindow(this)
        val popView = LayoutInflater.from(this).inflate(R.layout.pop_vip_list_item, null, false)
        //  调整账户余额
        val adjustBalance: AppCompatTextView = popView.findViewById(R.id.change_balance_text)
        adjustBalance.clickCheckServiceExpiresAndPermission({
            popupWindow.dismiss()
            startActivity<AdjustmentBalanceActivity>("cardId" to item?.cardId, "id" to item?.memberId, "name" to item?.nickName, "phone" to item?.phone, "balance" to item?.balance)
        }, type = true, expires = {
            showServiceExpiredDialog(this)
        }, permissionString = "调整账户余额")
        //  发送短信
        val sendMessageText: AppCompatTextView = popView.findViewById(R.id.send_message_text)
        sendMessageText.clickWithTrigger {
            popupWindow.dismiss()
            // Rows without a phone number do nothing beyond closing the popup; the same holds for
            // the call action below.
            item?.phone?.let { sendSms(it, "", this) }
        }
        //  直接打电话
        val phoneCall: AppCompatTextView = popView.findViewById(R.id.call_text)
        phoneCall.clickWithTrigger {
            popupWindow.dismiss()
            item?.phone?.let { callPhone(it, this) }
        }
        //  编辑会员
        val editView: AppCompatTextView = popView.findViewById(R.id.edit_text)
        editView.clickCheckServiceExpiresAndPermission({
            popupWindow.dismiss()
            startActivity<EditVipActivity>("id" to item?.memberId.toString())
        }, type = true, expires = {
            popupWindow.dismiss()
            showServiceExpiredDialog(this)
        }, permissionString = "新增/编辑会员")

        popupWindow.apply {
            contentView = popView
            isOutsideTouchable = true
            isFocusable = true
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            width = ViewGroup.LayoutParams.WRAP_CONTENT
            // The popup is 160dp tall and is shifted 65dp left of the anchor button so it lines up
            // with the row's edge.
            height = DensityUtil.converter.dpToPx(this@VipManageListActivity, 160f)
            showAsDropDown(view, -DensityUtil.converter.dpToPx(this@VipManageListActivity, 65f), 0)
        }
    }

    /**
     * 展示日期选择器
     */
    @SuppressLint("SetTextI18n")
    private fun showDatePicker(view: TextView, flag: Int) {
        // Both dates are stored in yyyy-MM-dd form, the same text shown in the view. Picking a
        // date clears the create-date quick selection because it now disagrees with the fields,
        // but it does not touch the other end of the range.
        val timePicker = TimePickerBuilder(this) { date, _ ->
            val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            view.text = dateFormat.format(date)
            // 使快速日期选择器失效
            mCreateDateAdapter.clearSelection()
            //  记录时间
            when (flag) {
                0 -> {
                    beginTime = dateFormat.format(date)

                }
                1 -> {
                    endTime = dateFormat.format(date)
                }
            }
        }
                .setType(booleanArrayOf(true, true, true, false, false, false)) //  选择年月日
                .setTitleSize(16)
                .setSubCalSize(15)
                .setTitleText("")
                .setTitleColor(androidx.core.content.ContextCompat.getColor(this, R.color.black_font_333333))
                .setCancelColor(androidx.core.content.ContextCompat.getColor(this, R.color.grey_font_666666))
                .setSubmitColor(androidx.core.content.ContextCompat.getColor(this, R.color.blue_font_448ABF))
                .setContentTextSize(16)
                .setLineSpacingMultiplier(1.8f)
                .setTextColorCenter(androidx.core.content.ContextCompat.getColor(this, R.color.black_font_333333))
                .setOutSideCancelable(false)
                .setLabel("", "", "", "", "", "")
                .build()
        timePicker.show()
    }

    /**
     * 顶部排序
     */
    @SuppressLint("InflateParams")
    private fun showPopupWindow(sortLabel: String?) {
        val popupWindow = FixPopupWindow(this)

        val popView = LayoutInflater.from(this)
                .inflate(R.layout.pop_vip_filter_layout, null, false)
        popView.findViewById<RecyclerView>(R.id.rvFilterList).layoutManager = LinearLayoutManager(this)

        // The list order sets the positions handled below: each pair is one column, in descending
        // then ascending order.
        val list = mutableListOf<String>()
        list.add("按客单均价最高")
        list.add("按客单均价最低")
        list.add("按交易时间最近")
        list.add("按交易时间最远")
        list.add("按会员余额最高")
        list.add("按会员余额最低")

        // The current label is matched by substring to decide which row opens highlighted; with no
        // stored label, pos is -1 and no row is marked.
        val currentSort = list.filter {
            sortLabel != null && it.contains(sortLabel)
        }
        val pos = if (currentSort.isNotEmpty()) list.indexOf(currentSort[0]) else -1

        popView.findViewById<RecyclerView>(R.id.rvFilterList).adapter = VipFilterPopAdapter(this, list, pos) {
            // The chosen label is stored so the next popup opens with it highlighted.
            // setChecked(-1) unchecks the top sort view so only one sort source appears active.
            this.sortLabel = list[it]
            simple_sort_view.setChecked(-1)
            when (it) {
                0 -> {
                    orderBy = "average_consumption_price"
                    ascending = false
                }
                1 -> {
                    orderBy = "average_consumption_price"
                    ascending = true
                }
                2 -> {
                    orderBy = "last_transaction_time"
                    ascending = false
                }
                3 -> {
                    orderBy = "last_transaction_time"
                    ascending = true
                }
                4 -> {
                    orderBy = "balance"
                    ascending = false
                }
                5 -> {
                    orderBy = "balance"
                    ascending = true
                }
            }
            popupWindow.dismiss()
            smart_refresh_layout.autoRefresh()
        }
        // Tapping the dimmed area outside the list, on the root layout, closes the popup.
        popView.findViewById<LinearLayout>(R.id.root_layout).clickWithTrigger {
            popupWindow.dismiss()
        }

        popupWindow.apply {
            contentView = popView
            isOutsideTouchable = true
            isFocusable = true
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            width = ViewGroup.LayoutParams.MATCH_PARENT
            // The popup fills the screen from the bottom of bottom_layout down, because it is
            // anchored there with no offset.
            height = DensityUtil.converter.screenHeight(this@VipManageListActivity) - bottom_layout.bottom
            showAsDropDown(bottom_layout, 0, 0)
        }
        // When the popup closes, the other_text toggle is unchecked, whether the close came from a
        // choice, the backdrop or an outside touch.
        popupWindow.setOnDismissListener {
            other_text.isChecked = false
        }
    }

    /**
     * 重置所有筛选
     */
    private fun resetFilters() {
        // Clears every drawer filter field, but not preciseKey, orderBy, ascending or sortLabel.
        beginTime = null
        endTime = null
        balanceMin = null
        balanceMax = null
        sex = null
        beginBirthday = null
        endBirthday = null
        ageMin = null
        ageMax = null
        beginLastTransactionTime = null
        endLastTransactionTime = null
        keywordsColumn = null
        keywords = null

        //  隐藏输入框
        et_other_info.visibility = View.GONE
        //  重置快速筛选器
        mCreateDateAdapter.clearSelection()
        // Each quick-filter grid loses its highlighted option so the panel matches the cleared
        // fields.
        mSexAdapter.clearSelection()
        mAgeAdapter.clearSelection()
        mConsumeDateAdapter.clearSelection()
        mOtherInfoAdapter.clearSelection()
        mBirthAdapter.clearSelection()

        // Setting the inputs to "" also runs their TextWatchers, which write null again for the
        // balance limits and keywords.
        start_date_text.text = ""
        end_date_text.text = ""
        et_vip_balance_min.setText("")
        et_vip_balance_max.setText("")
        et_other_info.setText("")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handles only the scanner started with code 66. The scanned code becomes the precise key
        // and is shown in the search box with the cursor at its end.
        if (requestCode == 66 && resultCode == Activity.RESULT_OK) {
            preciseKey = data?.getStringExtra("scan_code")
            edit_text_field.setText(preciseKey)
            edit_text_field.setSelection(preciseKey?.length ?: 0)

            // This refresh is separate from the search box's own watcher, which refreshes only
            // when the text becomes empty.
            smart_refresh_layout.autoRefresh()
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Ends the RxBus subscription so no refresh events reach this activity after it is
        // destroyed.
        mDisposable.dispose()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes the result to EasyPermissions, which reports back through onPermissionsGranted or
        // onPermissionsDenied below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    //  权限被拒绝时弹出提示
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        // Shows EasyPermissions' app-settings dialog with the camera-refused rationale, for every
        // denial regardless of request code.
        AppSettingsDialog.Builder(this).setTitle(getString(R.string.tips))
                .setPositiveButton(getString(R.string.define))
                .setNegativeButton(getString(R.string.cancel))
                .setRationale(getString(R.string.scanning_camera_permission_refused)).build().show()
    }

    //  获得相机权限后打开扫码
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        // Any granted request opens the scanner with code 66, the same code onActivityResult
        // handles.
        startActivityForResult<ScanningActivity>(66)
    }

}
