/*
 * Collects a new member's details and sends them to the presenter as one JSON object. On start,
 * initData parses the province/city/district tree from the address.json asset in the background,
 * sets the form's click handlers and asks the presenter for property groups; onPropGroups then
 * builds up to two property lists backed by AddVipPropListAdapter. The pickers and the
 * property-selection screen (request code 23) write their choices into the activity's fields or
 * into each item's inputList. The avatar goes through the image selector (request code 2),
 * compression and upload, and its URL ends up in headPortrait. submitForm checks the fields and
 * both lists, then builds the payload from that shared state; onAddSuccess posts a refresh event
 * on RxBus and closes the screen.
 */
package com.melbebex.android.jxc.vip.ui

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import base.BaseActivity
import base.BasePresenter
import com.melbebex.jxc.library.rxbus.RxBus
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.flyco.tablayout.CommonTabLayout
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.UploadImageChannel
import com.melbebex.android.jxc.bean.ProvinceBean
import com.melbebex.android.jxc.bean.TabEntity
import com.melbebex.android.jxc.bean.vip.AddVipSuccess
import com.melbebex.android.jxc.bean.vip.VipPropGroup
import com.melbebex.android.jxc.bean.vip.VipPropListItem
import com.melbebex.android.jxc.common.click
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.android.jxc.common.openImageSelector
import com.melbebex.android.jxc.common.readAssetFile
import com.melbebex.android.jxc.common.requestImagePermission
import com.melbebex.android.jxc.vip.adapter.AddVipPropListAdapter
import com.melbebex.jxc.library.view.KeyboardChangeListener
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.zxy.tiny.Tiny
import compat.ColorCompat
import com.melbebex.android.jxc.vip.contract.AddVipPresenter
import com.melbebex.android.jxc.vip.contract.AddVipView
import app.glide.ImageLoader
import com.melbebex.android.jxc.vip.presenter.AddVipPresenterImpl
import kotlinx.android.synthetic.main.activity_add_vip.*
import kotlinx.android.synthetic.main.layout_lunar_date_picker.view.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivityForResult
import permission.PermissionDialog
import permission.PermissionUtils
import picker.ImagePicker
import com.google.gson.reflect.TypeToken
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import util.LunarUtil
import java.io.ByteArrayOutputStream
import java.io.FileInputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class AddVipActivity : BaseActivity<AddVipPresenter>(), AddVipView, PermissionUtils.PermissionCallbacks {
    /**
     * Kept in a field so the tab listener and the custom cancel/finish buttons built in the layout
     * callback can reach the picker; showBirthPicker replaces it on every call.
     */
    private var birthPicker: TimePickerView? = null
    /**
     * Each adapter stays null when its group is missing, so every later use goes through ?. and a
     * missing list counts as valid in validatePropList.
     */
    private var detailAdapter: AddVipPropListAdapter? = null
    private var otherAdapter: AddVipPropListAdapter? = null
    /**
     * Set only when the address picker is confirmed; until then these stay empty strings and are
     * still sent inside memberAddress.
     */
    private var province: String = ""
    private var city: String = ""
    private var district: String = ""
    /**
     * Holds the URL returned by the avatar upload; while it is empty, submitForm leaves
     * headPortrait out.
     */
    private var headPortrait: String = ""
    /**
     * 1 means solar and 2 means lunar; it follows the birthday picker's tab as index + 1 and is
     * sent together with birthday.
     */
    private var birthdayType = 1
    /**
     * Holds yyyy-MM-dd in solar mode, or the text returned by LunarUtil.solarToLunar in lunar
     * mode; while it is empty, neither birthday nor birthdayType is sent.
     */
    private var birthday = ""

    /**
     * 省份列表
     */
    private val provinceList = ArrayList<ProvinceBean>()

    /**
     * 城市列表
     */
    private val cityList = ArrayList<List<ProvinceBean>>()

    /**
     * 县列表
     */
    private val districtList = ArrayList<List<List<ProvinceBean>>>()

    override fun getLayoutId(): Int {
        return R.layout.activity_add_vip
    }

    /**
     * Address parsing runs off the main thread, so the address lists can still be empty if the
     * picker opens right away; the property recyclers are built later, when the presenter calls
     * onPropGroups.
     */
    override fun initData(savedInstanceState: Bundle?) {
        titleView?.text = "添加会员"
        doAsync {
            loadAddressJson()
        }
        initView()
        loadPresenterData()
        // 监听虚拟键盘是够弹出
        KeyboardChangeListener(this).setKeyBoardListener { isShow, _ ->
            if (isShow) {
                // The submit button is hidden while the soft keyboard is up; when the keyboard
                // closes, the button comes back 100 ms later rather than at once.
                add_vip_btn.visibility = View.INVISIBLE
            } else {
                add_vip_btn.postDelayed({
                    add_vip_btn.visibility = View.VISIBLE
                }, 100)
            }
        }
    }

    /**
     * 初始化控件事件
     */
    private fun initView() {
        head_image_view.clickWithTrigger {
            checkPermissionAndPick()
        }
        // Each picker opener hides the keyboard first, so the keyboard is closed before the picker
        // appears.
        sex_layout.clickWithTrigger {
            hideKeyboard()
            showSexPicker(sex_text)
        }
        birth_layout.clickWithTrigger {
            hideKeyboard()
            showBirthPicker(birth_text)
        }
        address_layout.clickWithTrigger {
            hideKeyboard()
            showAddressPicker(address_text)
        }
        add_vip_btn.clickWithTrigger {
            submitForm()
        }
    }

    /**
     * 请求会员属性分组
     */
    private fun loadPresenterData() {
        presenter?.loadPropGroups()
    }

    /**
     * 隐藏软键盘
     */
    private fun hideKeyboard() {
        val manager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (manager.isActive) {
            // The keyboard is hidden through the window token of sex_layout, and only when the
            // input method is active.
            manager.hideSoftInputFromWindow(sex_layout.applicationWindowToken, 0)
        }
    }

    /**
     * Groups with groupId "1" feed the detail list and groups with "2" feed the other list; null
     * entries and other ids are dropped. A null groups gives null for both filters, so both
     * sections are hidden.
     */
    override fun onPropGroups(groups: List<VipPropGroup>?) {
        val detailGroups = groups?.filter { it?.groupId == "1" }
        val otherGroups = groups?.filter { it?.groupId == "2" }
        if (detailGroups.isNullOrEmpty()) {
            llDetail.visibility = View.GONE
        } else {
            initDetailRecycler(detailGroups)
        }
        if (otherGroups.isNullOrEmpty()) {
            llOthers.visibility = View.GONE
        } else {
            initOtherRecycler(otherGroups)
        }
    }

    /**
     * 初始化详细信息
     */
    private fun initDetailRecycler(detailGroups: List<VipPropGroup>) {
        // Only the first matching group is shown. Its attributes are copied into a new ArrayList,
        // but the items are the same objects, so setting inputList on an item later changes what
        // the adapter shows.
        val layoutManager = LinearLayoutManager(this)
        val itemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL).apply {
            val drawable = ColorCompat.getDrawable(this@AddVipActivity, R.drawable.linear_layout_divider_line)
            this.setDrawable(drawable!!)
        }
        rv_detail.addItemDecoration(itemDecoration)
        rv_detail.layoutManager = layoutManager
        if (detailGroups.isNotEmpty()) {
            val group = detailGroups[0] //只拿取第一组展示
            val attributeList = group?.attributeList
            if (attributeList != null) {
                val data = ArrayList<VipPropListItem>().apply {
                    addAll(attributeList)
                }
                // SINGLE and MULTIPLE both open SelectVipPropertyActivity with request code 23 and
                // the item, and the answer comes back in onActivityResult. DATE opens the date
                // picker, which writes into the item directly. Other types do nothing when
                // clicked.
                detailAdapter = AddVipPropListAdapter(this, data) { type, item, position ->
                    when (type) {
                        AddVipPropListAdapter.ItemType.SINGLE -> {
                            startActivityForResult<SelectVipPropertyActivity>(23, "item" to item)
                        }
                        AddVipPropListAdapter.ItemType.MULTIPLE -> {
                            startActivityForResult<SelectVipPropertyActivity>(23, "item" to item)
                        }
                        AddVipPropListAdapter.ItemType.DATE -> {
                            hideKeyboard()
                            showPropDatePicker(item)
                        }
                        else -> {
                        }
                    }
                }
                rv_detail.adapter = detailAdapter
            }
        }
    }

    /**
     * 初始化其他信息
     */
    private fun initOtherRecycler(otherGroups: List<VipPropGroup>) {
        // Works the same way as the detail list but fills rv_others and otherAdapter. Both lists
        // use request code 23, so onActivityResult looks up the returned id in both of them.
        val layoutManager = LinearLayoutManager(this)
        val itemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL).apply {
            val drawable = ColorCompat.getDrawable(this@AddVipActivity, R.drawable.linear_layout_divider_line)
            this.setDrawable(drawable!!)
        }
        rv_others.addItemDecoration(itemDecoration)
        rv_others.layoutManager = layoutManager
        if (otherGroups.isNotEmpty()) {
            val group = otherGroups[0] //只拿取第一组展示
            val attributeList = group?.attributeList
            if (attributeList != null) {
                val data = ArrayList<VipPropListItem>().apply {
                    addAll(attributeList)
                }
                otherAdapter = AddVipPropListAdapter(this, data) { type, item, position ->
                    when (type) {
                        AddVipPropListAdapter.ItemType.SINGLE -> {
                            startActivityForResult<SelectVipPropertyActivity>(23, "item" to item)
                        }
                        AddVipPropListAdapter.ItemType.MULTIPLE -> {
                            startActivityForResult<SelectVipPropertyActivity>(23, "item" to item)
                        }
                        AddVipPropListAdapter.ItemType.DATE -> {
                            hideKeyboard()
                            showPropDatePicker(item)
                        }
                        else -> {
                        }
                    }
                }
                rv_others.adapter = otherAdapter
            }
        }
    }

    override fun createPresenter(): AddVipPresenter {
        return AddVipPresenterImpl(this)
    }

    /**
     * 加载地址数据
     */
    private fun loadAddressJson() {
        // Entries with no parent are provinces. A city is any entry whose parent equals a
        // province's value, and a district is any entry whose parent equals a city's value.
        // Example: if two entries have parent p1 and p1 is the first province, cityList[0] holds
        // those two cities and districtList[0][1] holds the districts of the second one. Each
        // level scans the whole list again.
        val jsonList: List<ProvinceBean> = Gson().fromJson(readAssetFile(applicationContext, "address.json"),
                object : TypeToken<List<ProvinceBean>>() {}.type)
        val filterPro = jsonList.filter { it.parent == null }
        val cities = ArrayList<List<ProvinceBean>>()
        val districtsAll = ArrayList<List<List<ProvinceBean>>>()
        for (province in filterPro) {
            val filterCity = jsonList.filter { it.parent == province.value }
            cities.add(filterCity)
            val districts = ArrayList<List<ProvinceBean>>()
            for (cityBean in filterCity) {
                val filterZone = jsonList.filter { cityBean.value == it.parent }
                val districtBeans = ArrayList<ProvinceBean>().apply { addAll(filterZone) }
                districts.add(districtBeans)
            }
            districtsAll.add(districts)
        }
        // The shared lists are filled in one step on the UI thread, where the address picker also
        // runs, so the picker sees either empty lists or the full tree.
        runOnUiThread {
            provinceList.addAll(filterPro)
            cityList.addAll(cities)
            districtList.addAll(districtsAll)
        }
    }

    /**
     * 检测权限，申请权限，选择头像
     */
    private fun checkPermissionAndPick() {
        // All three permissions are required. Otherwise requestImagePermission starts a request,
        // and its outcome arrives in onPermissionGranted or onPermissionDenied.
        if (PermissionUtils.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)) {
            val maxSize = 1 //选择图片的最大数
            //选择图片、拍照
            openImageSelector(this, 2, maxSize)
        } else {
            //申请权限
            requestImagePermission(this)
        }
    }

    /**
     * 显示性别选择器
     */
    private fun showSexPicker(sexText: AppCompatTextView) {
        // submitForm maps the chosen text back to sex codes 1, 2 and 3 in this same order. The
        // choice is stored only in the label.
        val options1Items: ArrayList<String> = ArrayList<String>().apply {
            add("男")
            add("女")
            add("未知")
        }
        //条件选择器
        val pvOptions = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, _, _, _ ->
            sexText.text = options1Items[options1]
        }).setTitleText("")
                .setDividerColor(ColorCompat.getColor(this, R.color.blue_font_448ABF))
                .setTextColorCenter(ColorCompat.getColor(this, R.color.black_font_333333))
                .setContentTextSize(16)
                .setTitleSize(15)
                .setTitleColor(ColorCompat.getColor(this, R.color.black_font_333333))
                .setOutSideCancelable(false)
                .setSubmitColor(ColorCompat.getColor(this, R.color.blue_font_448ABF))
                .setCancelColor(ColorCompat.getColor(this, R.color.grey_font_999999))
                .setContentTextSize(18)
                .setLineSpacingMultiplier(2f)
                .build<String>()
        pvOptions.setPicker(options1Items)//添加数据
        pvOptions.show()
    }

    /**
     * 选择相应用户属性的日期
     */
    @SuppressLint("SetTextI18n")
    private fun showPropDatePicker(item: VipPropListItem?) {
        // The picked date is stored as a one-element inputList on the clicked item. Both adapters
        // are refreshed because the item may belong to either list; with a null item nothing is
        // stored, but the lists are still refreshed.
        val pvTime = TimePickerBuilder(this, OnTimeSelectListener { date, _ ->
            val pattern = "yyyy-MM-dd"
            val sdf = SimpleDateFormat(pattern, Locale.getDefault())
            val list = ArrayList<String>().apply {
                add(sdf.format(date))
            }
            item?.inputList = list
            otherAdapter?.notifyDataSetChanged()
            detailAdapter?.notifyDataSetChanged()
        })
                .setType(booleanArrayOf(true, true, true, false, false, false))
                .setTitleSize(16)
                .setSubCalSize(15)
                .setTitleText("")
                .setTitleColor(ColorCompat.getColor(this, R.color.black_font_333333))
                .setCancelColor(ColorCompat.getColor(this, R.color.grey_font_666666))
                .setSubmitColor(ColorCompat.getColor(this, R.color.blue_font_448ABF))
                .setContentTextSize(16)
                .setLineSpacingMultiplier(1.8f)
                .setTextColorCenter(ColorCompat.getColor(this, R.color.black_font_333333))
                .setOutSideCancelable(false)
                .setLabel("", "", "", "", "", "")
                .build()
        pvTime.show()
    }

    /**
     * 显示地址选择器
     */
    @SuppressLint("SetTextI18n")
    private fun showAddressPicker(addressText: TextView) {
        // Index example: options1 0, option2 1 and options3 2 read provinceList[0], cityList[0][1]
        // and districtList[0][1][2], so the three lists must stay index-aligned, as
        // loadAddressJson builds them.
        val pvOptions = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, option2, options3, _ ->
            addressText.text = "${provinceList[options1].name}  ${cityList[options1][option2].name}  ${districtList[options1][option2][options3].name}"
            province = provinceList[options1].name.toString()
            city = cityList[options1][option2].name.toString()
            district = districtList[options1][option2][options3].name.toString()
        }).setTitleText(getString(R.string.select_city))
                .setDividerColor(ColorCompat.getColor(this, R.color.blue_font_448ABF))
                .setTextColorCenter(ColorCompat.getColor(this, R.color.black_font_333333))
                .setContentTextSize(16)
                .setTitleSize(15)
                .setTitleColor(ColorCompat.getColor(this, R.color.black_font_333333))
                .setOutSideCancelable(false)
                .setSubmitColor(ColorCompat.getColor(this, R.color.blue_font_448ABF))
                .setCancelColor(ColorCompat.getColor(this, R.color.grey_font_999999))
                .setContentTextSize(16)
                .setLineSpacingMultiplier(1.8f)
                .build<ProvinceBean>()
        pvOptions.setPicker(provinceList, cityList, districtList)
        pvOptions.show()
    }

    /**
     * 显示生日选择器
     */
    @SuppressLint("SetTextI18n")
    private fun showBirthPicker(birth: TextView) {
        // startDate is today and serves as both the first selection and the upper bound. endDate,
        // set in year 1900, is the lower bound, so setRangDate receives the lower bound first and
        // the upper bound second.
        val selectDate = Calendar.getInstance()//系统当前时间
        val startDate = Calendar.getInstance()
        startDate.set(selectDate.get(Calendar.YEAR), selectDate.get(Calendar.MONTH), selectDate.get(Calendar.DAY_OF_MONTH))
        val endDate = Calendar.getInstance()
        endDate.set(1900, 1, 1)
        //时间选择器
        val builder = TimePickerBuilder(this, OnTimeSelectListener { date, _ ->
            val pattern = "yyyy-MM-dd"
            val sdf = SimpleDateFormat(pattern, Locale.getDefault())
            // The date is always formatted as yyyy-MM-dd first. In lunar mode that solar string
            // goes through LunarUtil, and the result becomes birthday; the prefix is added only to
            // the displayed text.
            if (birthdayType == 1) {
                birth.text = "公历：${sdf.format(date)}"
                birthday = sdf.format(date)
            } else {
                val solarToLunar = LunarUtil.solarToLunar(sdf.format(date))
                birth.text = "农历：$solarToLunar"
                birthday = solarToLunar
            }
        })
                .setType(booleanArrayOf(true, true, true, false, false, false))
                .setTitleSize(16)
                .setSubCalSize(15)
                .setTitleText("")
                .setLayoutRes(R.layout.layout_lunar_date_picker) { view ->
                    val tabLayout = view?.findViewById<CommonTabLayout>(R.id.picker_tab_layout)
                    // The tab order sets the mapping: index 0 gives birthdayType 1 and solar
                    // wheels, and index 1 gives 2 and lunar wheels.
                    val mTabEntities = ArrayList<CustomTabEntity>()
                    mTabEntities.add(TabEntity("公历", 0, 0))
                    mTabEntities.add(TabEntity("农历", 0, 0))
                    tabLayout?.setTabData(mTabEntities)
                    tabLayout?.setOnTabSelectListener(object : OnTabSelectListener {
                        override fun onTabSelect(index: Int) {
                            // birthPicker is read when the tab is clicked, which is after build
                            // has assigned it.
                            birthPicker?.setLunarCalendar(index != 0)
                            birthdayType = if (index != 0) {
                                2
                            } else {
                                1
                            }
                        }

                        override fun onTabReselect(position: Int) {
                        }
                    })
                    view?.apply {
                        cancel_text.click {
                            birthPicker?.dismiss()
                        }
                        finish_text.click {
                            // returnData runs the OnTimeSelectListener above with the current
                            // wheel date, which writes birthday and the label; then the picker
                            // closes.
                            birthPicker?.returnData()
                            birthPicker?.dismiss()
                        }
                    }
                    // Selects the tab from the last choice, so a reopened picker shows the
                    // previous mode.
                    tabLayout?.currentTab = birthdayType - 1
                }
                .setTitleColor(ColorCompat.getColor(this, R.color.black_font_333333))
                .setCancelColor(ColorCompat.getColor(this, R.color.grey_font_666666))
                .setSubmitColor(ColorCompat.getColor(this, R.color.blue_font_448ABF))
                .setContentTextSize(16)
                .setLineSpacingMultiplier(1.8f)
                .setTextColorCenter(ColorCompat.getColor(this, R.color.black_font_333333))
                .setOutSideCancelable(false)
                .setDate(startDate)
                .setRangDate(endDate, startDate)
                .setLabel("", "", "", "", "", "")
        birthPicker = builder.build()
        birthPicker?.show()
        // After show, the wheels are switched to lunar when the last choice was lunar, so they
        // match the tab selected in the layout callback.
        if (birthdayType == 2) {
            birthPicker?.setLunarCalendar(true)
        }
    }

    override fun onRetry2() {

    }

    /**
     * "refresh_vip_info" is posted on RxBus before the screen finishes, so subscribers can reload
     * member data.
     */
    override fun onAddSuccess(info: AddVipSuccess) {
        Toast.makeText(this, "添加成功", Toast.LENGTH_SHORT).show()
        RxBus.RxBusSingleton.getInstance().post("refresh_vip_info")
        finish()
    }

    /**
     * A null message shows nothing.
     */
    override fun showMessage(content: String?, type: Int) {
        content?.let {
            Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
        }
    }

    override fun getLoadSirView(): View? =
        null

    override fun showErrorMessage(content: String?, type: Int) {
        content?.let {
            Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * 检测属性项是否合理
     */
    private fun validatePropList(propList: List<VipPropListItem>?): Boolean {
        // Items are checked in order, and the first failure shows one toast and returns false; a
        // null list counts as valid. Only the first matching branch runs: a required item
        // (option.required == 1) with no input fails, and otherwise ranges are checked only when
        // optionTypeId is 5 or 6.
        propList?.onEach {
            val propOpt = it?.option
            val inputList = it?.inputList
            when {
                (propOpt != null && propOpt.required == 1) && (inputList == null || inputList.isEmpty()) -> {
                    Toast.makeText(this, it.attributeName + "必填", Toast.LENGTH_SHORT).show()
                    return false
                }
                // Each value must parse as a number between minLength and maxLength, which default
                // to 0 and 100000. With no bounds set, "abc" fails the parse, "150000" is over
                // 100000 and "42" passes. textType 1 and 2 use the same check and differ only in
                // the message wording.
                propOpt?.textType == 1 || propOpt?.textType == 2 -> {
                    // 5、6 为需要校验输入范围的属性类型
                    if (propOpt.optionTypeId == 5 || propOpt.optionTypeId == 6) {
                        inputList?.onEach { string ->
                            if (string.toDoubleOrNull() == null || string.toDouble() < (propOpt.minLength
                                            ?: 0) || string.toDouble() > (propOpt.maxLength ?: 100000)) {
                                Toast.makeText(this, "${it.attributeName}仅支持${propOpt.minLength ?: 0}-${propOpt.maxLength ?: 100000}的${if (propOpt.textType == 1) {
                                    "整数"
                                } else {
                                    "数字"
                                }
                                }", Toast.LENGTH_SHORT).show()
                                return false
                            }
                        }
                    }
                }
                // For textType 0 the character count is checked instead, with defaults of 0 to 10;
                // an 11-character value fails.
                propOpt?.textType == 0 -> {
                    if (propOpt.optionTypeId == 5 || propOpt.optionTypeId == 6) {
                        inputList?.onEach { string ->
                            if (string.length < (propOpt.minLength ?: 0) || string.length > (propOpt.maxLength ?: 10)) {
                                Toast.makeText(this, "${it.attributeName}仅支持${propOpt.minLength ?: 0}-${propOpt.maxLength ?: 10}个字", Toast.LENGTH_SHORT).show()
                                return false
                            }
                        }
                    }
                }
            }
        } ?: return true
        return true
    }

    /**
     * 提交表单
     */
    private fun submitForm() {
        // The checks run in order, and the first failure shows its toast and returns without
        // sending anything. WeChat, QQ, email and detail address are trimmed and checked only when
        // non-empty; name and phone are not trimmed.
        val jsonObject = JsonObject()
        val nickName = nick_ed.text?.toString()
        val phone = phone_ed.text?.toString()
        val wechat = wechat_ed.text?.toString()?.trim()
        val qq = qq_ed.text?.toString()?.trim()
        val email = email_ed.text?.toString()?.trim()
        val detailAddress = detail_ed.text?.toString()?.trim()
        if (nickName.isNullOrEmpty() || nickName.length < 2) {
            Toast.makeText(this, "姓名需输入2-10个字", Toast.LENGTH_SHORT).show()
            return
        }

        if (!wechat.isNullOrEmpty() && (wechat.length < 4 || wechat.length > 30)) {
            Toast.makeText(this, "微信号仅支持4-30个数字、字母、符号", Toast.LENGTH_SHORT).show()
            return
        }

        if (!qq.isNullOrEmpty() && (qq.length < 5 || qq.length > 15)) {
            Toast.makeText(this, "QQ号仅支持5-15个数字", Toast.LENGTH_SHORT).show()
            return
        }

        // The email must have 5 to 30 characters and contain '@'. "a@b" has 3 characters, so it
        // fails the length check before the '@' check runs.
        if (!email.isNullOrEmpty() && (email.length < 5 || email.length > 30)) {
            Toast.makeText(this, "邮箱仅支持5-30个非中文字符", Toast.LENGTH_SHORT).show()
            return
        }

        if (!email.isNullOrEmpty() && !email.contains("@")) {
            Toast.makeText(this, "邮箱地址格式不正确", Toast.LENGTH_SHORT).show()
            return
        }

        if (!detailAddress.isNullOrEmpty() && (detailAddress.length < 2 || detailAddress.length > 100)) {
            Toast.makeText(this, "详细地址仅支持2-100个字", Toast.LENGTH_SHORT).show()
            return
        }

        val detailInfo: List<VipPropListItem>? = detailAdapter?.list
        val otherInfo: List<VipPropListItem>? = otherAdapter?.list
        // && stops early, so when the detail list fails, its toast shows and the other list is not
        // checked. Nothing is added to jsonObject until both lists pass.
        if (validatePropList(detailInfo) && validatePropList(otherInfo)) {
            if (headPortrait.isNotEmpty()) {
                jsonObject.addProperty("headPortrait", headPortrait)
            }
            jsonObject.addProperty("nickName", nickName)
            jsonObject.addProperty("phone", phone)
            // Sex is read back from the label text: "男" gives 1, "女" gives 2, and any other text
            // gives 3.
            jsonObject.addProperty("sex", when (sex_text.text.toString()) {
                "男" -> 1
                "女" -> 2
                else -> 3
            })
            if (birthday.isNotEmpty()) {
                jsonObject.addProperty("birthday", birthday)
                jsonObject.addProperty("birthdayType", birthdayType)
            }

            if (!wechat.isNullOrEmpty()) {
                jsonObject.addProperty("wechat", wechat)
            }
            if (!qq.isNullOrEmpty()) {
                jsonObject.addProperty("qq", qq)
            }
            if (!email.isNullOrEmpty()) {
                jsonObject.addProperty("email", email)
            }
            //地址部分构造
            val address = JsonObject()
            // memberAddress is always added. Without an address pick, its three region fields are
            // empty strings, and detail carries whatever the trimmed field holds.
            address.addProperty("province", province)
            address.addProperty("city", city)
            address.addProperty("district", district)
            address.addProperty("detail", detailAddress)
            jsonObject.add("memberAddress", address)

            jsonObject.addProperty("remark", remark_ed.text?.toString()?.trim())
            // Both property lists are stored as JSON strings made by toPropJson, not as nested
            // objects.
            jsonObject.addProperty("detailInfo", detailInfo.toPropJson())
            jsonObject.addProperty("otherInfo", otherInfo.toPropJson())

            presenter?.addVip(jsonObject)
        }
    }

    /**
     * 将会员属性列表转换为json对象
     */
    private fun List<VipPropListItem>?.toPropJson(): String {
        // Returns a JSON object that maps each matchKey to its list of values, such as
        // {"k1":["a","b"]}; a null or empty list gives {}.
        val regionData: MutableMap<String, List<String>> = mutableMapOf()

        this?.onEach {
            val matchKey = it?.option?.matchKey
            // Items without an inputList are skipped. Every other item must carry an option
            // matchKey, or the !! throws. Items with the same matchKey overwrite one another, so
            // the last one wins.
            val inputList = it?.inputList ?: return@onEach
            regionData[matchKey!!] = inputList
        }
        return Gson().toJson(regionData)
    }

    /**
     * Only the first compressed file is used: it is shown in head_image_view and then uploaded.
     * When compression fails or gives no files, a toast appears and the avatar is left unchanged.
     */
    private fun onHeadImageCompressed(activity: AddVipActivity, isSuccess: Boolean, outfiles: Array<String>?, error: Throwable?) {
        if (!isSuccess || outfiles.isNullOrEmpty()) {
            Toast.makeText(activity, "图片压缩失败", Toast.LENGTH_SHORT).show()
            return
        }
        outfiles?.let {
            val str = it.toList()[0]
            ImageLoader.loadImage(str, R.mipmap.head_round_default, activity.head_image_view)
            activity.uploadPic(it.toList()[0])
        }
    }

    /**
     * Reads the whole file into memory in 1024-byte chunks, Base64-encodes it and sends it through
     * UploadImageChannel. The loading dialog stays up until the callback runs, and a null URL
     * leaves headPortrait as it was.
     */
    fun uploadPic(str: String) {
        val dialog = BasePresenter.createLoadingDialog(this, "")
        dialog.show()
        val input = FileInputStream(str)
        val output = ByteArrayOutputStream()
        val buff = ByteArray(1024)
        var len = input.read(buff)
        // read returns -1 at the end of the stream, which ends the loop.
        while (len >= 0) {
            output.write(buff, 0, len)
            len = input.read(buff)
        }
        input.close()
        val data = Base64.encodeToString(output.toByteArray(), Base64.DEFAULT)
        UploadImageChannel.send(data) { url: String? ->
            dialog.dismiss()
            url?.let {
                headPortrait = it
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 2 matches the one passed to openImageSelector.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            // The selected paths are compressed with default file options, and the result is
            // handled in onHeadImageCompressed.
            val selectImage = ImagePicker.obtainPathResult(data)
            val options = Tiny.FileCompressOptions()
            Tiny.getInstance().source(selectImage.toTypedArray()).batchAsFile().withOptions(options).batchCompress { isSuccess, outfiles, error -> onHeadImageCompressed(this@AddVipActivity, isSuccess, outfiles, error) }
        } else if (requestCode == 23 && resultCode == Activity.RESULT_OK) {
            // The result carries the chosen values under "prop" and the attribute id under "id".
            // Every item in either list with that attributeId gets its own fresh copy of the
            // values; when values is null, the items stay unchanged.
            val values = data?.getStringArrayListExtra("prop")
            val id = data?.getStringExtra("id")
            detailAdapter?.list?.onEach {
                if (it?.attributeId == id) {
                    values?.let { list ->
                        val newList = ArrayList<String>()
                        newList.addAll(list)
                        it?.inputList = newList
                    }
                }
            }
            otherAdapter?.list?.onEach {
                if (it?.attributeId == id) {
                    values?.let { list ->
                        val newList = ArrayList<String>()
                        newList.addAll(list)
                        it?.inputList = newList
                    }
                }
            }
            detailAdapter?.notifyDataSetChanged()
            otherAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Passes the result to PermissionUtils, which reports back to this activity through the
     * callbacks below.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionGranted(requestCode: Int, perms: List<String>) {
        // The selector opens only for request code 432 when exactly two permissions are reported
        // as granted; this call passes no maximum count.
        if (requestCode == 432 && perms.size == 2) {
            openImageSelector(this, 2)
        }
    }

    override fun onPermissionDenied(requestCode: Int, perms: List<String>) {//再次申请权限
        // The dialog appears only when request 432 has some permission permanently denied; any
        // other denial does nothing here.
        if (PermissionUtils.somePermissionPermanentlyDenied(this, perms) && requestCode == 432) {
            PermissionDialog.PermissionDialogBuilder(this)
                    .setTitle(getString(R.string.tips))
                    .setPositiveButton(getString(R.string.define))
                    .setNegativeButton(getString(R.string.cancel))
                    .setRationale(getString(R.string.upload_picture_needs_permission_refused))
                    .build()
                    .show()
        }
    }


}
