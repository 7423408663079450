/*
 * Shows a paged, sortable and filterable member list. When the intent carries a non-empty "from"
 * extra, it instead lets the user pick one member and returns it as the activity result. All query
 * state lives in the activity's fields. The sort bar, the sort popup, the drawer filter grids, the
 * balance and date inputs, the search box and the scanner each write to those fields and then call
 * autoRefresh on the refresh layout. The refresh listener resets page to 1, or load-more
 * increments it, and loadVips turns the fields into a parameter map for the presenter.
 * onListLoaded and showError then handle the page or the failure, both keyed on page.
 */
package com.melbebex.jxcapp.jxc.vip.ui

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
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
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.view.TimePickerView
import com.melbebex.android.jxc.R
import com.melbebex.jxc.library.base.BaseActivity
import com.melbebex.jxc.library.bus.RxBus
import com.melbebex.jxc.library.util.DateUtils
import com.melbebex.jxc.library.util.DisplayUtils
import com.melbebex.jxc.library.view.EditTextField
import com.melbebex.jxc.library.view.FixPopupWindow
import com.melbebex.jxc.library.view.GridItemDecoration
import com.melbebex.jxc.library.view.SimpleSortView
import com.melbebex.jxcapp.jxc.bean.vip.VipListItem
import com.melbebex.jxcapp.jxc.bean.vip.VipListPageInfo
import com.melbebex.jxcapp.jxc.common.clickCheckServiceExpiresAndPermission
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import com.melbebex.jxcapp.jxc.common.dialPhone
import com.melbebex.jxcapp.jxc.common.isDateRangeValid
import com.melbebex.jxcapp.jxc.common.sendSms
import com.melbebex.jxcapp.jxc.common.showServiceExpiredDialog
import com.melbebex.jxcapp.jxc.main.ScanningActivity
import com.melbebex.jxcapp.jxc.vip.adapter.VipFilterPopAdapter
import com.melbebex.jxcapp.jxc.vip.adapter.VipManageListAdapter
import com.melbebex.jxcapp.jxc.vip.adapter.VipManageListFilterAdapter
import com.melbebex.jxcapp.jxc.vip.contract.VipManageListPresenter
import com.melbebex.jxcapp.jxc.vip.contract.VipManageListView
import com.melbebex.jxcapp.jxc.vip.presenter.VipManageListPresenterImpl
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.Locale
import java.util.regex.Pattern

/**
 * Implements the list view callbacks used by the presenter and the EasyPermissions callbacks for
 * the camera request made by the scan button.
 */
class VipManageListActivity : BaseActivity<VipManageListPresenter>(), VipManageListView,
    EasyPermissions.PermissionCallbacks {

    /**
     * One adapter per drawer filter grid. Each is assigned in its own filter method during
     * initFilter, and resetFilters clears all six selections, so those methods must run before any
     * reset.
     */
    private lateinit var mCreateDateAdapter: VipManageListFilterAdapter
    private lateinit var mSexAdapter: VipManageListFilterAdapter
    private lateinit var mBirthAdapter: VipManageListFilterAdapter
    private lateinit var mAgeAdapter: VipManageListFilterAdapter
    private lateinit var mConsumeDateAdapter: VipManageListFilterAdapter
    private lateinit var mOtherInfoAdapter: VipManageListFilterAdapter
    /**
     * Sent as isAsc on every request. The sort bar sets it to the inverse of its isAscend flag,
     * while each popup choice sets it directly.
     */
    private var isAsc = false
    /**
     * Assigned only in initRxBus and disposed in onDestroy.
     */
    private lateinit var mDisposable: Disposable
    /**
     * Label of the last sort chosen in the popup, used to preselect that row when the popup
     * reopens. It is null after the sort bar picks the order.
     */
    private var sortText: String? = null
    /**
     * Exact search text from the keyboard search or a scan result; loadVips sends it only when
     * non-empty.
     */
    private var preciseKey: String? = null
    private var vipAdapter: VipManageListAdapter? = null
    /**
     * The filter values from here down are strings that loadVips sends as they are. Each is left
     * out of the request while null or empty, so null means that filter is off.
     */
    private var beginTime: String? = null
    private var endTime: String? = null
    private var balanceMin: String? = null
    private var balanceMax: String? = null
    private var sex: String? = null
    private var beginBirthday: String? = null
    private var endBirthday: String? = null
    private var ageMin: String? = null
    private var ageMax: String? = null
    private var beginLastTransactionTime: String? = null
    private var endLastTransactionTime: String? = null
    private var keywordsColumn: String? = null
    private var keywords: String? = null
    private val pageSize = 15
    /**
     * 1-based page. onRefresh sets it to 1, onLoadMore adds one, and showError steps it back after
     * a later page fails. onListLoaded uses page == 1 to tell a refresh from an append.
     */
    private var page = 1
    /**
     * Column name sent as orderBy. It starts on creation time, matching the sort bar's first item,
     * which initView checks.
     */
    private var orderBy = "create_time"
    /**
     * Read from the intent in initTitleBar. A non-empty value switches the screen into pick mode:
     * no filter button or filter bar, another title, and row taps return the member instead of
     * opening its details.
     */
    private var from: String? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_vip_manage_list
    }

    override fun getLoadingView(): View = findViewById(R.id.refresh_layout)

    /**
     * Inflates two image items into the toolbar's right menu view. The first opens the add screen
     * through the service and permission check; the second opens the end drawer.
     */
    override fun initTitleBar() {
        super.initTitleBar()

        from = intent.getStringExtra("from")

        val actionMenu = getToolbar()?.findViewById<ActionMenuView>(R.id.right_menu_view)
        menuInflater.inflate(R.menu.menu_tool_bar_right_image_2, actionMenu?.menu)
        val addBtn = actionMenu?.findViewById<ImageView>(R.id.right_image_view1)
        val filterBtn = actionMenu?.findViewById<ImageView>(R.id.right_image_view2)
        addBtn?.setImageResource(R.mipmap.title_add)
        filterBtn?.setImageResource(R.mipmap.title_filter)

        addBtn?.clickCheckServiceExpiresAndPermission(
            {
                startActivity<AddVipActivity>()
            }, checkService = {
                this.showServiceExpiredDialog()
            }, permission = "新增/编辑会员")

        // The drawer is locked closed in initView. That lock only blocks user gestures, so this
        // programmatic openDrawer still opens it.
        filterBtn?.setOnClickListener {
            findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(Gravity.END)
        }

        // In pick mode the filter button is hidden, so the drawer can't be opened at all.
        if (!from.isNullOrEmpty()) {
            filterBtn?.visibility = View.GONE
        }
    }

    /**
     * Sets up every drawer control: layout managers first, then each grid's adapter. The date,
     * balance and info inputs only write fields; nothing is queried until the confirm or reset
     * button calls autoRefresh.
     */
    private fun initFilter() {
        initRecyclerLayoutManagers()
        createDateFilter()
        sexFilter()
        birthFilter()
        ageFilter()
        consumeDateFilter()
        otherInfoFilter()

        // Type 0 makes showDatePicker write beginTime, and type 1 (below) makes it write endTime.
        findViewById<AppCompatTextView>(R.id.start_date_text).clickWithTrigger {
            showDatePicker(findViewById(R.id.start_date_text), 0)
        }

        findViewById<AppCompatTextView>(R.id.end_date_text).clickWithTrigger {
            showDatePicker(findViewById(R.id.end_date_text), 1)
        }
        // onTextChanged records where the latest edit started and how many characters it inserted,
        // so afterTextChanged can remove exactly that insertion when the text stops matching.
        findViewById<AppCompatEditText>(R.id.balance_min_edit).addTextChangedListener(object :
            TextWatcher {
            private var editStart = 0
            private var editCount = 0

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                editStart = start
                editCount = count
            }

            override fun afterTextChanged(s: Editable?) {
                // An emptied field turns the lower balance bound off.
                if (s.isNullOrEmpty()) {
                    balanceMin = null
                    return
                }
                // Accepts 1 to 9 integer digits with an optional dot and at most 2 decimals, e.g.
                // "123456789.99" or "12." pass but "12.345" and ".5" fail. A failing edit loses
                // the characters just inserted, or its last character when nothing was inserted.
                // That delete changes the Editable and runs this watcher again, so trimming goes
                // on until the text matches or is empty.
                val pattern = Pattern.compile("^([0-9]{0,8})\\d([.][0-9]{0,2})?$")
                if (!pattern.matcher(s.toString()).matches() && s.isNotEmpty()) {
                    if (editCount > 0 && editStart + editCount <= s.length) {
                        s.delete(editStart, editStart + editCount)
                    } else {
                        s.delete(s.length - 1, s.length)
                    }
                    return
                }
                // Only text that matches the pattern reaches the field, and a trimmed copy is
                // stored.
                balanceMin = s.trim().toString()
            }

        })
        // Upper balance bound, with the same edit tracking and trimming as the lower field; it
        // writes balanceMax instead.
        findViewById<AppCompatEditText>(R.id.balance_max_edit).addTextChangedListener(object :
            TextWatcher {
            private var editStart = 0
            private var editCount = 0

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                editStart = start
                editCount = count
            }

            override fun afterTextChanged(s: Editable?) {
                if (s.isNullOrEmpty()) {
                    balanceMax = null
                    return
                }
                val pattern = Pattern.compile("^([0-9]{0,8})\\d([.][0-9]{0,2})?$")
                if (!pattern.matcher(s.toString()).matches() && s.isNotEmpty()) {
                    if (editCount > 0 && editStart + editCount <= s.length) {
                        s.delete(editStart, editStart + editCount)
                    } else {
                        s.delete(s.length - 1, s.length)
                    }
                    return
                }
                balanceMax = s.trim().toString()
            }

        })

        // Validates the drawer input before applying it. Each check runs only when both of its
        // ends are set, so a single bound always passes.
        findViewById<AppCompatButton>(R.id.define_btn).clickWithTrigger {
            if (!beginTime.isNullOrEmpty() && !endTime.isNullOrEmpty() && !beginTime!!.isDateRangeValid(
                    endTime!!
                )) {
                Toast.makeText(this, "结束日期不能早于开始日期", Toast.LENGTH_SHORT).show()
                return@clickWithTrigger
            }
            if (!balanceMin.isNullOrEmpty() && !balanceMax.isNullOrEmpty() && (balanceMin ?: "0").toDouble() > (balanceMax ?: "0").toDouble()) {
                Toast.makeText(this, "余额下限不能大于余额上限", Toast.LENGTH_SHORT).show()
                return@clickWithTrigger
            }

            // On success the drawer closes and autoRefresh reloads page 1 using the new field
            // values.
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawers()
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).autoRefresh()
        }

        // Reset clears every filter field and control and reloads at once, leaving the drawer
        // open.
        findViewById<AppCompatButton>(R.id.reset_btn).clickWithTrigger {
            resetFilters()
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).autoRefresh()
        }
    }

    private fun initRecyclerLayoutManagers() {
        // One decoration instance is shared by all six grids, and each grid lays its tags out in
        // three columns.
        val itemDecoration = GridItemDecoration.Builder(this)
            .setHorizontalSpan(R.dimen.dp10)
            .setVerticalSpan(R.dimen.dp10)
            .setColorResource(R.color.white)
            .setShowLastLine(false)
            .build()

        findViewById<RecyclerView>(R.id.create_date_recycler).apply {
            layoutManager = GridLayoutManager(this@VipManageListActivity, 3)
            addItemDecoration(itemDecoration)
        }

        findViewById<RecyclerView>(R.id.sex_recycler).apply {
            layoutManager = GridLayoutManager(this@VipManageListActivity, 3)
            addItemDecoration(itemDecoration)
        }

        findViewById<RecyclerView>(R.id.birth_recycler).apply {
            layoutManager = GridLayoutManager(this@VipManageListActivity, 3)
            addItemDecoration(itemDecoration)
        }

        findViewById<RecyclerView>(R.id.age_recycler).apply {
            layoutManager = GridLayoutManager(this@VipManageListActivity, 3)
            addItemDecoration(itemDecoration)
        }

        findViewById<RecyclerView>(R.id.date_recycler).apply {
            layoutManager = GridLayoutManager(this@VipManageListActivity, 3)
            addItemDecoration(itemDecoration)
        }

        findViewById<RecyclerView>(R.id.info_recycler).apply {
            layoutManager = GridLayoutManager(this@VipManageListActivity, 3)
            addItemDecoration(itemDecoration)
        }
    }

    /**
     * Preset creation ranges: offsets 0/0, -6/0 and -29/0 span 1, 7 and 30 offsets counting both
     * ends. Any other index clears both ends. The chosen ends are mirrored into the start and end
     * date texts so the manual pickers show the preset.
     */
    private fun createDateFilter() {

        val creatTimeTags = arrayListOf("今天创建", "近7天创建", "近30天创建")

        mCreateDateAdapter = VipManageListFilterAdapter(
            this,
            creatTimeTags
        ) { index ->
            when (index) {
                0 -> {
                    beginTime = DateUtils.dateOffset(0)
                    endTime = DateUtils.dateOffset(0)
                }
                1 -> {
                    beginTime = DateUtils.dateOffset(-6)
                    endTime = DateUtils.dateOffset(0)
                }
                2 -> {
                    beginTime = DateUtils.dateOffset(-29)
                    endTime = DateUtils.dateOffset(0)
                }
                else -> {
                    beginTime = null
                    endTime = null
                }

            }

            findViewById<AppCompatTextView>(R.id.start_date_text).text = beginTime
            findViewById<AppCompatTextView>(R.id.end_date_text).text = endTime
        }

        findViewById<RecyclerView>(R.id.create_date_recycler).apply {
            adapter = mCreateDateAdapter
        }
    }

    /**
     * Maps tag positions 0, 1 and 2 to the codes "1", "2" and "3"; any other index turns the
     * filter off.
     */
    private fun sexFilter() {
        val sexTags = arrayListOf("男", "女", "未知")

        mSexAdapter = VipManageListFilterAdapter(
            this,
            sexTags
        ) { index ->
            sex = when (index) {
                0 -> "1"
                1 -> "2"
                2 -> "3"
                else -> null
            }

        }

        findViewById<RecyclerView>(R.id.sex_recycler).apply {
            adapter = mSexAdapter
        }
    }

    /**
     * Fills both birthday ends from DateUtils. The first tag uses dateOffset(0) for both ends; the
     * others use the week, month and next-month begin/end pairs. Any other index clears both.
     */
    private fun birthFilter() {
        val birthTags = arrayListOf("今天生日", "本周生日", "本月生日", "下月生日")

        mBirthAdapter =
            VipManageListFilterAdapter(this, birthTags) { index ->
                when (index) {
                    0 -> {
                        beginBirthday = DateUtils.dateOffset(0)
                        endBirthday = DateUtils.dateOffset(0)
                    }
                    1 -> {
                        beginBirthday = DateUtils.weekBegin()
                        endBirthday = DateUtils.weekEnd()
                    }
                    2 -> {
                        beginBirthday = DateUtils.monthBegin()
                        endBirthday = DateUtils.monthEnd()
                    }
                    3 -> {
                        beginBirthday = DateUtils.nextMonthBegin()
                        endBirthday = DateUtils.nextMonthEnd()
                    }
                    else -> {
                        beginBirthday = null
                        endBirthday = null
                    }

                }
            }

        findViewById<RecyclerView>(R.id.birth_recycler).apply {
            adapter = mBirthAdapter
        }
    }

    /**
     * Each tag sets an inclusive ageMin/ageMax pair, sent as strings. For example, index 2 gives
     * "25" to "29", and the last tag uses 61 to 1000 as an open upper end. The eight ranges run
     * from 0 upward with no gap or overlap.
     */
    private fun ageFilter() {
        val ageTags = arrayListOf(
            "18岁以下",
            "18-24岁",
            "25-29岁",
            "30-34岁",
            "35-39岁",
            "40-49岁",
            "50-60岁",
            "60岁以上"
        )

        mAgeAdapter =
            VipManageListFilterAdapter(this, ageTags) { index ->
                when (index) {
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

        findViewById<RecyclerView>(R.id.age_recycler).apply {
            adapter = mAgeAdapter
        }

    }

    /**
     * Last-transaction buckets from dateOffset arguments, each 90 wide and adjacent to the next:
     * -89..0, -179..-90, -269..-180, -359..-270, then -3650..-360 for the oldest. Begin always
     * takes the more negative offset.
     */
    private fun consumeDateFilter() {
        val dateTags = arrayListOf("1-3个月", "3-6个月", "6-9个月", "9-12个月", "1年以上")

        mConsumeDateAdapter =
            VipManageListFilterAdapter(this, dateTags) { index ->
                when (index) {
                    0 -> {
                        beginLastTransactionTime = DateUtils.dateOffset(-89)
                        endLastTransactionTime = DateUtils.dateOffset(0)
                    }
                    1 -> {
                        beginLastTransactionTime = DateUtils.dateOffset(-179)
                        endLastTransactionTime = DateUtils.dateOffset(-90)
                    }
                    2 -> {
                        beginLastTransactionTime = DateUtils.dateOffset(-269)
                        endLastTransactionTime = DateUtils.dateOffset(-180)
                    }
                    3 -> {
                        beginLastTransactionTime = DateUtils.dateOffset(-359)
                        endLastTransactionTime = DateUtils.dateOffset(-270)
                    }
                    4 -> {
                        beginLastTransactionTime = DateUtils.dateOffset(-3650)
                        endLastTransactionTime = DateUtils.dateOffset(-360)
                    }
                    else -> {
                        beginLastTransactionTime = null
                        endLastTransactionTime = null
                    }

                }
            }

        findViewById<RecyclerView>(R.id.date_recycler).apply {
            adapter = mConsumeDateAdapter
        }
    }

    /**
     * Chooses which contact column the keyword search targets and shows the info input with a
     * matching hint. Index -1 empties and hides the input and clears both keyword fields.
     */
    private fun otherInfoFilter() {
        val dateTags = arrayListOf("微信号", "QQ号", "电子邮箱", "备注信息")

        mOtherInfoAdapter =
            VipManageListFilterAdapter(this, dateTags) { index ->

                if (index == -1) {
                    // Clearing the text here also fires the input's watcher below, which leaves
                    // keywords null as well.
                    findViewById<AppCompatEditText>(R.id.info_edit).setText("")
                    keywordsColumn = null
                    keywords = null
                    findViewById<AppCompatEditText>(R.id.info_edit).visibility = View.GONE
                    return@VipManageListFilterAdapter
                }

                findViewById<AppCompatEditText>(R.id.info_edit).visibility = View.VISIBLE

                when (index) {
                    0 -> {
                        findViewById<AppCompatEditText>(R.id.info_edit).hint = "请输入微信号"
                        keywordsColumn = "wechat"
                    }
                    1 -> {
                        findViewById<AppCompatEditText>(R.id.info_edit).hint = "请输入QQ号"
                        keywordsColumn = "qq"
                    }
                    2 -> {
                        findViewById<AppCompatEditText>(R.id.info_edit).hint = "请输入电子邮箱"
                        keywordsColumn = "email"
                    }
                    3 -> {
                        findViewById<AppCompatEditText>(R.id.info_edit).hint = "请输入备注信息"
                        keywordsColumn = "remark"
                    }

                }
            }

        findViewById<RecyclerView>(R.id.info_recycler).apply {
            adapter = mOtherInfoAdapter
        }

        findViewById<AppCompatEditText>(R.id.info_edit).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Whitespace-only input counts as empty, so keywords holds either trimmed text or
            // null, and loadVips then drops it. keywordsColumn and keywords are added to the
            // request independently.
            override fun afterTextChanged(s: Editable?) {
                keywords =
                    if (s?.trim()?.toString().isNullOrEmpty()) null else s?.trim()?.toString()
            }
        })

    }

    /**
     * Turns every drawer filter off, in both the fields and the controls. It leaves preciseKey,
     * the sort order and the search box alone. The setText calls at the end fire the balance and
     * info watchers, which set their fields to null again.
     */
    private fun resetFilters() {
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
        findViewById<AppCompatEditText>(R.id.info_edit).visibility = View.GONE
        mCreateDateAdapter.clearSelection()
        mSexAdapter.clearSelection()
        mAgeAdapter.clearSelection()
        mConsumeDateAdapter.clearSelection()
        mOtherInfoAdapter.clearSelection()
        mBirthAdapter.clearSelection()
        findViewById<AppCompatTextView>(R.id.start_date_text).text = ""
        findViewById<AppCompatTextView>(R.id.end_date_text).text = ""
        findViewById<AppCompatEditText>(R.id.balance_min_edit).setText("")
        findViewById<AppCompatEditText>(R.id.balance_max_edit).setText("")
        findViewById<AppCompatEditText>(R.id.info_edit).setText("")
    }

    /**
     * Rows are shown in a vertical list whose adapter starts empty and is filled by onListLoaded.
     */
    private fun initRecyclerView() {
        val layout = LinearLayoutManager(this)

        findViewById<RecyclerView>(R.id.vip_recycler).apply {
            layoutManager = layout
        }
        vipAdapter = VipManageListAdapter(this@VipManageListActivity,
            arrayListOf(),
            { _, vip ->
                if (from.isNullOrEmpty()) {
                    // Browsing mode opens the member's detail screen with its id, name and card
                    // id.
                    startActivity<VipDetailInfoActivity>("id" to vip?.memberId, "name" to vip?.nickName, "cardId" to vip?.cardId)
                } else {
                    // Pick mode puts the tapped item under the "vip" extra with RESULT_OK and
                    // closes this screen.
                    Intent().let {
                        it.putExtra("vip", vip)
                        setResult(Activity.RESULT_OK, it)
                    }
                    finish()
                }
            }, { _, more, vip ->
                showMorePop(more, vip)
            })

        findViewById<RecyclerView>(R.id.vip_recycler).apply {
            adapter = vipAdapter
        }
    }

    /**
     * Builds a new popup on each tap with four row actions, 160dp tall, wrapping its width and
     * shifted 65dp left of the more button.
     */
    @SuppressLint("InflateParams")
    private fun showMorePop(moreBtn: ImageButton, item: VipListItem?) {
        val popupWindow = FixPopupWindow(this)
        val view = LayoutInflater.from(this@VipManageListActivity).inflate(
            R.layout.pop_vip_list_item,
            null,
            false
        )

        // Balance adjustment and editing go through the service and permission check. SMS and
        // calling act on the phone directly and do nothing when item or phone is null.
        view.findViewById<View>(R.id.change_balance_text).clickCheckServiceExpiresAndPermission(
            {
                popupWindow.dismiss()
                startActivity<AdjustmentBalanceActivity>(
                    "cardId" to item?.cardId,
                    "id" to item?.memberId,
                    "name" to item?.nickName,
                    "phone" to item?.phone,
                    "balance" to item?.balance
                )
            }, checkService = {
                this.showServiceExpiredDialog()
            }, permission = "调整账户余额"
        )

        view.findViewById<View>(R.id.send_message_text).clickWithTrigger {
            popupWindow.dismiss()
            item?.phone?.sendSms("", this)
        }
        view.findViewById<View>(R.id.call_text).clickWithTrigger {
            popupWindow.dismiss()
            item?.phone?.dialPhone(this)
        }
        // Unlike the balance action, the expired-service path here also dismisses the popup before
        // the dialog.
        view.findViewById<View>(R.id.edit_text).clickCheckServiceExpiresAndPermission(
            {
                popupWindow.dismiss()
                startActivity<EditVipActivity>(
                    "id" to item?.memberId.toString()
                )
            }, checkService = {
                popupWindow.dismiss()
                this.showServiceExpiredDialog()
            }, permission = "新增/编辑会员"
        )
        // Focusable and outside-touchable with a transparent background drawable, so a tap outside
        // the popup dismisses it.
        popupWindow.contentView = view
        popupWindow.isOutsideTouchable = true
        popupWindow.isFocusable = true
        popupWindow.setBackgroundDrawable(ColorDrawable(0))
        popupWindow.width = ViewGroup.LayoutParams.WRAP_CONTENT
        popupWindow.height = DisplayUtils.dpToPx(this, 160f)
        popupWindow.showAsDropDown(moreBtn, -DisplayUtils.dpToPx(this, 65f), 0)
    }

    /**
     * Wires the sort bar, the sort popup checkbox, the scan button, paging and search. Only the
     * three sort bar items map to orderBy here; the popup sets other orders.
     */
    private fun initView() {
        findViewById<EditTextField>(R.id.search_edit).setButtonPadding(5f)
        val sortItems = arrayListOf("创建时间", "消费笔数", "消费金额")
        findViewById<SimpleSortView>(R.id.sort_view).setFilterItems(sortItems)
        findViewById<SimpleSortView>(R.id.sort_view).setChecked(0)

        findViewById<SimpleSortView>(R.id.sort_view).setStatusChangeListener(object :
            SimpleSortView.StatusChangeListener {
            // A sort bar choice overrides any popup choice: sortText is cleared, so the popup
            // reopens with nothing selected. Indices outside 0..2 keep the previous orderBy but
            // still apply the direction and reload.
            override fun setStatus(index: Int, isAscend: Boolean) {
                isAsc = !isAscend
                sortText = null
                when (index) {
                    0 -> orderBy = "create_time"
                    1 -> orderBy = "purchased_order_count"
                    2 -> orderBy = "purchased_order_amount"
                }
                findViewById<SmartRefreshLayout>(R.id.refresh_layout).autoRefresh()
            }

        })

        // The drawer can't be swiped open; the toolbar filter button is its only opener.
        findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)

        findViewById<AppCompatCheckBox>(R.id.other_text).clickWithTrigger {
            showPopupWindow(sortText)
        }

        // 66: scan request code, 321: camera permission request code
        findViewById<ImageButton>(R.id.scan_image_btn).clickWithTrigger {
            // With the camera permission the scanner starts now. Otherwise the request result goes
            // through onRequestPermissionsResult to EasyPermissions, and onPermissionsGranted
            // starts the scanner.
            if (EasyPermissions.hasPermissions(this@VipManageListActivity, Manifest.permission.CAMERA)) {
                startActivityForResult<ScanningActivity>(66)
            } else {
                EasyPermissions.requestPermissions(
                    this@VipManageListActivity,
                    getString(R.string.scanning_need_camera_permission), 321,
                    Manifest.permission.CAMERA
                )
            }
        }

        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshLoadMoreListener(object :
            OnRefreshLoadMoreListener {
            // Every autoRefresh in this class ends up here: the list scrolls to the top and page 1
            // is requested with the current fields.
            override fun onRefresh(refreshLayout: RefreshLayout) {
                findViewById<RecyclerView>(R.id.vip_recycler).scrollToPosition(0)
                page = 1
                loadVips(this@VipManageListActivity.page)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // page advances before the request; showError undoes the step if this page fails.
                page++
                loadVips(this@VipManageListActivity.page)
            }
        })

        findViewById<EditTextField>(R.id.search_edit).setOnEditorActionListener { _, actionId, _ ->
            when (actionId) {
                // A search replaces all drawer filters, because resetFilters runs before the
                // reload, so only preciseKey and the sort apply. Empty input shows a toast and
                // still consumes the action.
                EditorInfo.IME_ACTION_SEARCH -> {
                    val text = findViewById<EditTextField>(R.id.search_edit).text?.trim().toString()
                    if (text.isEmpty()) {
                        Toast.makeText(this@VipManageListActivity, "请输入搜索内容", Toast.LENGTH_SHORT)
                            .show()
                        return@setOnEditorActionListener true
                    }
                    preciseKey = text
                    resetFilters()
                    findViewById<SmartRefreshLayout>(R.id.refresh_layout).autoRefresh()

                    // The keyboard is hidden only when the input method manager reports it active.
                    val imm =
                        getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    if (imm.isActive) {
                        imm.hideSoftInputFromWindow(
                            findViewById<EditTextField>(R.id.search_edit).applicationWindowToken,
                            0
                        )
                    }
                    return@setOnEditorActionListener true

                }
                else -> {

                }
            }
            // Other editor actions are not consumed and fall through to default handling.
            false
        }

        findViewById<EditTextField>(R.id.search_edit).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Emptying the box drops preciseKey and reloads while keeping the drawer filters.
            // Non-empty edits do nothing until the search action.
            override fun afterTextChanged(s: Editable?) {
                if (s.toString().isEmpty()) {
                    preciseKey = null
                    findViewById<SmartRefreshLayout>(R.id.refresh_layout).autoRefresh()
                }
            }

        })
    }

    /**
     * A successful scan (request code 66) becomes the exact search key and is shown in the box
     * with the cursor at its end. Unlike the keyboard search, it keeps the drawer filters.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 66 && resultCode == Activity.RESULT_OK) {
            preciseKey = data?.getStringExtra("scan_code")
            findViewById<EditTextField>(R.id.search_edit).setText(preciseKey)
            findViewById<EditTextField>(R.id.search_edit).setSelection(preciseKey?.length ?: 0)
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).autoRefresh()
        }
    }

    /**
     * Listens for string events on the bus, observed on the main thread because the handler
     * touches views. Only "refresh_vip_info" reloads the list; other strings are ignored.
     */
    private fun initRxBus() {
        mDisposable = RxBus.get().toObservable(String::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (it == "refresh_vip_info") {
                    findViewById<SmartRefreshLayout>(R.id.refresh_layout).autoRefresh()
                }
            }
    }

    override fun createPresenter(): VipManageListPresenterImpl {
        return VipManageListPresenterImpl(this)
    }

    /**
     * from, read in initTitleBar, picks the title and filter bar visibility here. initView must
     * run before the first autoRefresh so the refresh listener exists, and initFilter must run
     * before any resetFilters, which uses the lateinit adapters.
     */
    override fun onAfterInit(savedInstanceState: Bundle?) {
        if (from.isNullOrEmpty()) {
            getTitleView()?.text = getString(R.string.vip_manage)
            findViewById<LinearLayout>(R.id.filter_layout).visibility = View.VISIBLE
        } else {
            getTitleView()?.text = getString(R.string.select_vip)
            findViewById<LinearLayout>(R.id.filter_layout).visibility = View.GONE
        }
        initView()
        initFilter()
        initRecyclerView()
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).autoRefresh()
        initRxBus()
    }

    override fun initData() {
    }

    /**
     * Forwards the result to EasyPermissions, which calls onPermissionsGranted or
     * onPermissionsDenied on this activity.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * The scan button makes the only permission request in this class, so requestCode isn't
     * checked and the scanner starts with request code 66.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        startActivityForResult<ScanningActivity>(66)
    }

    /**
     * Any denial shows an AppSettingsDialog with the rationale text and the confirm and cancel
     * labels.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        AppSettingsDialog.Builder(this).apply {
            setTitle(getString(R.string.tips))
            setPositiveButton(getString(R.string.define))
            setNegativeButton(getString(R.string.cancel))
            setRationale(getString(R.string.scanning_camera_permission_refused))
        }.build().show()
    }

    /**
     * page tells which load this answers. On page 1 the refresh ends, and an empty result shows
     * load-service state 0 instead of updating the adapter. Outside pick mode the title then shows
     * the total, or 0 when data is null.
     */
    @SuppressLint("SetTextI18n")
    override fun onListLoaded(data: VipListPageInfo?) {
        getLoadService()?.showSuccess()
        val list = data?.records
        if (page == 1) {
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
            if (list.isNullOrEmpty()) {
                getLoadService()?.showWithConvertor(0)
            } else {
                vipAdapter?.updateData(list, true)
            }
            if (from.isNullOrEmpty()) {
                getTitleView()?.text = getString(R.string.vip_manage) + "(${data?.total ?: 0})"
                findViewById<LinearLayout>(R.id.filter_layout).visibility = View.VISIBLE
            }
        } else {
            // On later pages an empty result marks no more data; otherwise rows go to updateData
            // with false. finishLoadMore runs either way.
            if (list.isNullOrEmpty()) {
                findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMoreWithNoMoreData()
            } else {
                vipAdapter?.updateData(list, false)
            }
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore()
        }
    }

    /**
     * Builds an ordered map. pageNum, pageSize (always 15), orderBy and isAsc are always present,
     * and each filter is added only when non-empty. With only sex "2" set on page 3, the map is
     * pageNum=3, pageSize=15, orderBy, isAsc, sex="2". If getPresenter returns null, no request is
     * made.
     */
    private fun loadVips(pageNo: Int) {
        val params = LinkedHashMap<String, Any?>().apply {
            put("pageNum", pageNo)
            put("pageSize", pageSize)
            put("orderBy", orderBy)
            put("isAsc", isAsc)
            if (!preciseKey.isNullOrEmpty()) put("preciseKey", preciseKey)
            if (!beginTime.isNullOrEmpty()) put("beginTime", beginTime)
            if (!endTime.isNullOrEmpty()) put("endTime", endTime)
            if (!balanceMin.isNullOrEmpty()) put("balanceMin", balanceMin)
            if (!balanceMax.isNullOrEmpty()) put("balanceMax", balanceMax)
            if (!sex.isNullOrEmpty()) put("sex", sex)
            if (!beginBirthday.isNullOrEmpty()) put("beginBirthday", beginBirthday)
            if (!endBirthday.isNullOrEmpty()) put("endBirthday", endBirthday)
            if (!ageMin.isNullOrEmpty()) put("ageMin", ageMin)
            if (!ageMax.isNullOrEmpty()) put("ageMax", ageMax)
            if (!beginLastTransactionTime.isNullOrEmpty()) put(
                "beginLastTransactionTime",
                beginLastTransactionTime
            )
            if (!endLastTransactionTime.isNullOrEmpty()) put(
                "endLastTransactionTime",
                endLastTransactionTime
            )
            if (!keywordsColumn.isNullOrEmpty()) put("keywordsColumn", keywordsColumn)
            if (!keywords.isNullOrEmpty()) put("keywords", keywords)
        }
        getPresenter()?.fetchVipList(params)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ends the bus subscription that initRxBus started.
        mDisposable.dispose()
    }

    override fun showError(msg: String?, errorCode: Int) {
        // A first-page failure replaces the list with the error state. A later-page failure shows
        // a toast, keeps the loaded rows and steps page back so the next load-more asks for it again.
        if (page == 1) {
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
            getLoadService()?.showWithConvertor(errorCode)
        } else {
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore()
            page--
            msg?.let { toast(it) }
        }
    }

    /**
     * Sort popup shown below the filter bar. The preselected row is the first label containing the
     * passed text. Because sortText always holds a full label, that is the last popup choice; null
     * preselects nothing (-1).
     */
    @SuppressLint("InflateParams")
    private fun showPopupWindow(string: String?) {
        val popupWindow = FixPopupWindow(this)

        val contentView = LayoutInflater.from(this@VipManageListActivity)
            .inflate(R.layout.pop_vip_filter_layout, null, false)

        contentView.findViewById<RecyclerView>(R.id.filter_recycler).apply {
            layoutManager = LinearLayoutManager(this@VipManageListActivity)
        }

        val list = arrayListOf(
            "按客单均价最高",
            "按客单均价最低",
            "按交易时间最近",
            "按交易时间最远",
            "按会员余额最高",
            "按会员余额最低"
        )

        val selectedList = ArrayList<String>()
        list.forEach { filter ->
            if (string != null && filter.contains(string)) {
                selectedList.add(filter)
            }
        }

        val selectedIndex: Int = if (selectedList.isNotEmpty()) {
            list.indexOf(selectedList[0])
        } else {
            -1
        }
        contentView.findViewById<RecyclerView>(R.id.filter_recycler).apply {
            // Choosing a row stores its label and unchecks the sort bar with setChecked(-1). It
            // then sets orderBy and direction as a pair (even indices descending, odd ascending),
            // closes the popup and reloads.
            adapter =
                VipFilterPopAdapter(this@VipManageListActivity, list, selectedIndex) { index ->
                    sortText = list[index]

                    this@VipManageListActivity.findViewById<SimpleSortView>(R.id.sort_view).setChecked(-1)

                    when (index) {
                        0 -> {
                            orderBy = "average_consumption_price"
                            isAsc = false
                        }
                        1 -> {
                            orderBy = "average_consumption_price"
                            isAsc = true
                        }
                        2 -> {
                            orderBy = "last_transaction_time"
                            isAsc = false
                        }
                        3 -> {
                            orderBy = "last_transaction_time"
                            isAsc = true
                        }
                        4 -> {
                            orderBy = "balance"
                            isAsc = false
                        }
                        5 -> {
                            orderBy = "balance"
                            isAsc = true
                        }

                    }
                    popupWindow.dismiss()

                    this@VipManageListActivity.findViewById<SmartRefreshLayout>(R.id.refresh_layout).autoRefresh()
                }

        }

        contentView.findViewById<LinearLayout>(R.id.root_layout).clickWithTrigger {
            popupWindow.dismiss()
        }

        popupWindow.apply {
            this.contentView = contentView
            isOutsideTouchable = true
            isFocusable = true
            setBackgroundDrawable(ColorDrawable(0))
            width = ViewGroup.LayoutParams.MATCH_PARENT
            // Height is the screen height minus the filter bar's bottom edge, so the popup fills
            // the space below the bar.
            val height = DisplayUtils.screenHeight(this@VipManageListActivity)
                .minus(findViewById<LinearLayout>(R.id.filter_layout).bottom)
            setHeight(height)
            showAsDropDown(findViewById<LinearLayout>(R.id.filter_layout), 0, 0)
        }

        // The checkbox that opened the popup is unchecked whenever the popup closes, whichever way
        // it was dismissed.
        popupWindow.setOnDismissListener {
            findViewById<AppCompatCheckBox>(R.id.other_text).isChecked = false
        }

    }

    /**
     * Shows a year-month-day picker that a tap outside doesn't close. A confirmed date is written
     * as yyyy-MM-dd into the text view and into beginTime (type 0) or endTime (type 1). Any preset
     * creation tag is cleared so the manual date replaces it.
     */
    @SuppressLint("SetTextI18n")
    private fun showDatePicker(textView: TextView, type: Int) {
        val pvTime: TimePickerView = TimePickerBuilder(
            this
        ) { date, _ ->
            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            textView.text = sdf.format(date)
            mCreateDateAdapter.clearSelection()
            when (type) {
                0 -> {
                    beginTime = sdf.format(date)
                }
                1 -> {
                    endTime = sdf.format(date)
                }
            }

        }
            .setType(booleanArrayOf(true, true, true, false, false, false)) //分别对应年月日时分秒
            .setTitleSize(16)
            .setSubCalSize(15)
            .setTitleText("")
            .setTitleColor(ContextCompat.getColor(this, R.color.black_font_333333))
            .setCancelColor(ContextCompat.getColor(this, R.color.grey_font_666666))
            .setSubmitColor(ContextCompat.getColor(this, R.color.blue_font_448ABF))
            .setContentTextSize(16)
            .setLineSpacingMultiplier(1.8f)
            .setTextColorCenter(ContextCompat.getColor(this, R.color.black_font_333333))
            .setOutSideCancelable(false)
            .setLabel("", "", "", "", "", "")
            .build()
        pvTime.show()
    }
}
