/*
 * Edits an existing member's record and sends the changed values back through the presenter.
 * initData reads the member id, parses the bundled address list on a background thread, wires the
 * click handlers and asks the presenter for the custom property groups. onPropGroupsLoaded builds
 * one adapter per group and only then requests the member's data, so fillMemberInfo can write
 * saved property values into the adapters' item lists. Pickers, the image upload and activity
 * results write into fields and item inputList values. submitForm validates the form, uses
 * memberInfo for anything the user left unchanged, and passes the assembled JSON to the presenter.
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
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BaseActivity
import base.LoadingDialog
import com.melbebex.jxc.library.rxbus.RxBus
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.bigkoo.pickerview.view.TimePickerView
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.UploadImageChannel
import com.melbebex.android.jxc.bean.ProvinceBean
import com.melbebex.android.jxc.bean.TabEntity
import com.melbebex.android.jxc.bean.vip.VipPersonalBaseInfo
import com.melbebex.android.jxc.bean.vip.VipPersonalInfo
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
import com.melbebex.android.jxc.vip.contract.EditVipPresenter
import com.melbebex.android.jxc.vip.contract.EditVipView
import app.glide.ImageLoader
import util.LunarUtil
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivityForResult
import permission.PermissionDialog
import permission.PermissionUtils
import picker.ImagePicker
import com.melbebex.android.jxc.vip.presenter.EditVipPresenterImpl
import com.google.gson.reflect.TypeToken
import java.io.ByteArrayOutputStream
import java.io.FileInputStream
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

class EditVipActivity : BaseActivity<EditVipPresenter>(), EditVipView, PermissionUtils.PermissionCallbacks {

    /**
     * Created only when the group with id "1" has an attributeList. Otherwise it stays null, and
     * every later use goes through ?. so that section is skipped in validation, serialization and
     * restoring.
     */
    private var detailAdapter: AddVipPropListAdapter? = null
    private var otherAdapter: AddVipPropListAdapter? = null
    private var provinceList: List<ProvinceBean>? = null
    /**
     * Taken from the "id" intent extra. When it is missing, an empty string is sent to the
     * presenter for both loading and submitting.
     */
    private var memberId: String? = null
    /**
     * Snapshot of the loaded member. submitForm falls back to it for the portrait, birthday and
     * address parts that are still empty.
     */
    private var memberInfo: VipPersonalBaseInfo? = null
    private var birthPicker: TimePickerView? = null
    /**
     * fillMemberInfo seeds these three parts from the member and the address picker overwrites
     * them with the chosen names. An empty value makes submitForm send the memberInfo value
     * instead.
     */
    private var province: String = ""
    private var city: String = ""
    private var district: String = ""
    /**
     * Stays empty until an upload callback returns a non-null value. Until then submitForm resends
     * the member's existing portrait.
     */
    private var headPortrait: String = ""
    /**
     * 1 means solar and 2 lunar, as in fillMemberInfo. It changes as soon as a tab is selected in
     * the birth picker, even if the picker is then cancelled.
     */
    private var birthdayType: Int = 1
    /**
     * Set only when a date is confirmed in the birth picker. While it is empty, submitForm sends
     * the stored birthday and type as a pair.
     */
    private var birthday: String = ""

    /**
     * Three parallel lists for the cascading picker: provinces[i], cities[i][j] and
     * districts[i][j][k] must stay index-aligned. They are appended on the UI thread after the
     * background parse, so they are empty until that parse finishes.
     */
    private val provinces = arrayListOf<ProvinceBean>()
    private val cities = arrayListOf<List<ProvinceBean>>()
    private val districts = arrayListOf<MutableList<MutableList<ProvinceBean>>>()

    /**
     * The presenter receives this activity as its view and reports back through the EditVipView
     * callbacks below.
     */
    override fun createPresenter(): EditVipPresenterImpl = EditVipPresenterImpl(this)

    override fun getLayoutId(): Int = R.layout.activity_add_vip

    override fun getLoadSirView(): View? = null

    override fun onRetry2() {}

    /**
     * A null message shows nothing, and the code is not used by this or the next two handlers.
     */
    override fun showWarning(message: String?, code: Int) {
        message?.let { Toast.makeText(this, it, Toast.LENGTH_SHORT).show() }
    }

    override fun showError(message: String?, code: Int) {
        message?.let { Toast.makeText(this, it, Toast.LENGTH_SHORT).show() }
    }

    override fun showInfoToast(message: String?, code: Int) {
        message?.let { Toast.makeText(this, it, Toast.LENGTH_SHORT).show() }
    }

    /**
     * A null result only shows a toast, and the form keeps whatever it currently shows.
     */
    override fun onVipInfoLoaded(vipInfo: VipPersonalInfo?) {
        if (vipInfo == null) {
            Toast.makeText(this, "获取会员信息失败", Toast.LENGTH_SHORT).show()
            return
        }
        fillMemberInfo(vipInfo)
    }

    override fun onPropGroupsLoaded(propGroups: MutableList<VipPropGroup>?) {
        // Group ids are compared as strings. Groups with any other id are ignored, and a null
        // propGroups makes both filters null, which hides both sections.
        val detailGroup = propGroups?.filter { it?.groupId == "1" }
        val otherGroup = propGroups?.filter { it?.groupId == "2" }

        // When a section is hidden its adapter stays null, so validateProps passes it and
        // buildPropJson sends "{}" for it.
        if (detailGroup.isNullOrEmpty()) {
            findViewById<LinearLayout>(R.id.llDetail).visibility = View.GONE
        } else {
            initDetailRecycler(detailGroup)
        }

        if (otherGroup.isNullOrEmpty()) {
            findViewById<LinearLayout>(R.id.llOthers).visibility = View.GONE
        } else {
            initOtherRecycler(otherGroup)
        }

        // Requested only after both adapters exist, because fillMemberInfo copies saved property
        // values into the adapters' lists and would find nothing to fill earlier.
        loadMemberInfo()
    }

    override fun onEditSuccess() {
        // The string event is posted on the shared RxBus before the activity closes.
        RxBus.getInstance().post("refresh_vip_info")
        Toast.makeText(this, "编辑成功", Toast.LENGTH_SHORT).show()
        finish()
    }

    /**
     * Checks run in a fixed order, and the first failure shows one toast and returns without
     * submitting. Fields the user didn't touch fall back to memberInfo, so the request always
     * carries a full record.
     */
    private fun submitForm() {
        val memberJson = JsonObject()

        // Name and phone are not trimmed, so spaces count toward their length. The optional fields
        // below are trimmed.
        val memberName = findViewById<AppCompatEditText>(R.id.nick_ed).text?.toString()
        val phone = findViewById<AppCompatEditText>(R.id.phone_ed).text?.toString()
        val wechat = findViewById<AppCompatEditText>(R.id.wechat_ed).text?.trim()?.toString()
        val qq = findViewById<AppCompatEditText>(R.id.qq_ed).text?.trim()?.toString()
        val email = findViewById<AppCompatEditText>(R.id.email_ed).text?.trim()?.toString()
        val detailAddress = findViewById<AppCompatEditText>(R.id.detail_ed).text?.trim()?.toString()

        // 验证
        if (memberName.isNullOrEmpty() || memberName.length < 2) {
            Toast.makeText(this, "姓名需输入2-10个字", Toast.LENGTH_SHORT).show()
            return
        }
        // The phone is checked only by length, so any 11 characters pass.
        if (phone.isNullOrEmpty() || phone.length != 11) {
            Toast.makeText(this, "手机号需输入11位数字", Toast.LENGTH_SHORT).show()
            return
        }
        // Optional fields pass when empty, and non-empty values must fall inside the range. For
        // example, the WeChat value "abc" has length 3 and fails.
        if (!wechat.isNullOrEmpty() && (wechat.length < 4 || wechat.length > 30)) {
            Toast.makeText(this, "微信号仅支持4-30个数字、字母、符号", Toast.LENGTH_SHORT).show()
            return
        }
        if (!qq.isNullOrEmpty() && (qq.length < 5 || qq.length > 15)) {
            Toast.makeText(this, "QQ号仅支持5-15个数字", Toast.LENGTH_SHORT).show()
            return
        }
        if (!email.isNullOrEmpty() && (email.length < 5 || email.length > 30)) {
            Toast.makeText(this, "邮箱仅支持5-30个非中文字符", Toast.LENGTH_SHORT).show()
            return
        }
        // Email must pass both the length range and contain an "@" somewhere; "a@b" has length 3
        // and already fails the length check.
        if (!email.isNullOrEmpty() && !email.contains("@")) {
            Toast.makeText(this, "邮箱地址格式不正确", Toast.LENGTH_SHORT).show()
            return
        }
        if (!detailAddress.isNullOrEmpty() && (detailAddress.length < 2 || detailAddress.length > 100)) {
            Toast.makeText(this, "详细地址仅支持2-100个字", Toast.LENGTH_SHORT).show()
            return
        }

        val detailInfoList = detailAdapter?.list
        val otherInfoList = otherAdapter?.list

        // The custom properties are validated after the fixed fields. Short-circuiting skips the
        // second list once the first fails.
        if (!validateProps(detailInfoList) || !validateProps(otherInfoList)) {
            return
        }

        if (headPortrait.isNotEmpty()) {
            memberJson.addProperty("headPortrait", headPortrait)
        } else {
            memberJson.addProperty("headPortrait", memberInfo?.headPortrait)
        }
        memberJson.addProperty("nickName", memberName)
        memberJson.addProperty("phone", phone)

        val sex = findViewById<AppCompatTextView>(R.id.sex_text).text.toString()
        // The sex label text itself is the state. The first picker label maps to 1, the second to
        // 2, and anything else, including the third label, maps to 3.
        memberJson.addProperty("sex", if (sex == "男") 1 else if (sex == "女") 2 else 3)

        if (birthday.isNotEmpty()) {
            memberJson.addProperty("birthday", birthday)
            memberJson.addProperty("birthdayType", birthdayType)
        } else {
            // The stored birthday is chosen by the stored type, so date and type stay consistent.
            // Type 2 sends lunarBirthday and any other value sends solarBirthday.
            memberJson.addProperty(
                "birthday",
                if (memberInfo?.birthdayType == 2) memberInfo?.lunarBirthday else memberInfo?.solarBirthday
            )
            memberJson.addProperty("birthdayType", memberInfo?.birthdayType)
        }

        // Empty optional values are left out of the JSON rather than sent as empty strings.
        if (!wechat.isNullOrEmpty()) memberJson.addProperty("wechat", wechat)
        if (!qq.isNullOrEmpty()) memberJson.addProperty("qq", qq)
        if (!email.isNullOrEmpty()) memberJson.addProperty("email", email)

        // 地址
        val addressJson = JsonObject()
        // Each address part falls back on its own. For example, a picked province with an empty
        // city still sends memberInfo's city.
        addressJson.addProperty("province", if (province.isEmpty()) memberInfo?.province else province)
        addressJson.addProperty("city", if (city.isEmpty()) memberInfo?.city else city)
        addressJson.addProperty("district", if (district.isEmpty()) memberInfo?.district else district)
        // The detail address is always added. A null value becomes a JSON null through
        // addProperty.
        addressJson.addProperty("detail", detailAddress)
        memberJson.add("memberAddress", addressJson)

        val remark = findViewById<AppCompatEditText>(R.id.remark_ed).text?.trim()?.toString()
        memberJson.addProperty("remark", remark)

        // 自定义属性
        memberJson.addProperty("detailInfo", buildPropJson(detailInfoList))
        memberJson.addProperty("otherInfo", buildPropJson(otherInfoList))

        presenter?.submit(memberJson, memberId ?: "")
    }

    /**
     * 校验字段
     */
    private fun validateProps(
        detailInfoList: MutableList<VipPropListItem>?
    ): Boolean {
        // forEach is inline, so each return false exits validateProps at the first failing item. A
        // null list returns true.
        detailInfoList?.forEach { item ->
            val attr = item?.option
            val inputList = item?.inputList
            // A required item needs at least one entry, whatever its type.
            if (attr?.required == 1) {
                if (inputList == null || inputList.isEmpty()) {
                    Toast.makeText(this, "${item.attributeName}必填", Toast.LENGTH_SHORT).show()
                    return false
                }
            }
            // textType 1/2 为数字类型，0 为文本类型；optionTypeId 5/6 需校验范围
            if (attr?.textType == 1 || attr?.textType == 2) {
                // Range checks apply only to option types 5 and 6. Numeric items of other types
                // skip them.
                if (attr.optionTypeId == 5 || attr.optionTypeId == 6) {
                    inputList?.forEach {
                        // Unparseable text becomes NaN and always fails. For example, "12a" gives
                        // NaN.
                        val number = it.toDoubleOrNull() ?: Double.NaN

                        // Bounds are inclusive; a null minimum counts as 0 and a null maximum as
                        // 100000. With min 1 and max 100, 0.5 fails and 100 passes.
                        if (number.isNaN() || number < (attr.minLength ?: 0) ||
                            number > (attr.maxLength ?: 100000)) {
                            // The toast shows the same defaults the check used, so a missing range
                            // shows 0-100000.
                            Toast.makeText(this,
                                "${item.attributeName}仅支持${attr.minLength ?: 0}-${attr.maxLength ?: 100000}的${
                                    if (attr.textType == 1) "整数" else "数字"
                                }",
                                Toast.LENGTH_SHORT).show()
                            return false
                        }
                    }
                }
            } else if (attr?.textType == 0) {
                if (attr.optionTypeId == 5 || attr.optionTypeId == 6) {
                    inputList?.forEach {
                        // Text length bounds are inclusive and default to 0 and 10. With minLength
                        // 2 and no maxLength, "a" fails and an 11-character value fails.
                        if (it.length < (attr.minLength ?: 0) ||
                            it.length > (attr.maxLength ?: 10)) {
                            Toast.makeText(this,
                                "${item.attributeName}仅支持${attr.minLength ?: 0}-${attr.maxLength ?: 10}个字",
                                Toast.LENGTH_SHORT).show()
                            return false
                        }
                    }
                }
            }
        }
        return true
    }

    /**
     * Items without an inputList are skipped; every other item needs a non-null matchKey, or !!
     * throws. Insertion order is kept, and a repeated matchKey keeps the last list. Example: items
     * a→["x"] and b→["y","z"] give
     * {"a":["x"],"b":["y","z"]}.
     */
    private fun buildPropJson(list: MutableList<VipPropListItem>?): String {
        val propMap = linkedMapOf<String, ArrayList<String>>()
        list?.forEach {
            val inputList = it?.inputList ?: return@forEach
            propMap[it.option?.matchKey!!] = inputList
        }
        // A null or fully skipped list gives "{}".
        return Gson().toJson(propMap)
    }

    private fun loadPropConfig() {
        presenter?.loadPropConfig()
    }

    private fun loadMemberInfo() {
        presenter?.loadMemberInfo(memberId ?: "")
    }

    /**
     * Any view attached to the window supplies the token, and sex_layout is used here. Nothing
     * happens when the input method is not active.
     */
    private fun hideKeyboard() {
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (inputMethodManager.isActive) {
            inputMethodManager.hideSoftInputFromWindow(findViewById<LinearLayout>(R.id.sex_layout).applicationWindowToken, 0)
        }
    }

    /**
     * Only the first group passed in is used, so further groups with id "1" are ignored. The
     * adapter gets a fresh ArrayList holding the same item objects, so later inputList writes on
     * those items show up in adapter.list.
     */
    private fun initDetailRecycler(item: List<VipPropGroup>) {
        val linearLayoutManager = LinearLayoutManager(this)
        val itemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        val drawable = ContextCompat.getDrawable(this, R.drawable.linear_layout_divider_line)
        itemDecoration.setDrawable(drawable!!)
        // The divider is added on every call, so this method must run once per screen, as
        // onPropGroupsLoaded does.
        findViewById<RecyclerView>(R.id.rv_detail).addItemDecoration(itemDecoration)
        findViewById<RecyclerView>(R.id.rv_detail).layoutManager = linearLayoutManager
        val group = if (item.isNotEmpty()) item[0] else null
        val list = arrayListOf<VipPropListItem>()
        group?.attributeList?.let {
            list.addAll(it)
            // Inside the lambda, item is the clicked row's VipPropListItem and shadows the group
            // list parameter.
            detailAdapter = AddVipPropListAdapter(this, list) { type, item, _ ->
                when (type) {
                    AddVipPropListAdapter.ItemType.SINGLE -> {
                        // Single and multiple choice both open the selector with request code 23.
                        // onActivityResult matches the reply back to a row by attributeId in both
                        // lists.
                        startActivityForResult<SelectVipPropertyActivity>(
                            23,
                            "item" to item
                        )
                    }
                    AddVipPropListAdapter.ItemType.MULTIPLE -> {
                        startActivityForResult<SelectVipPropertyActivity>(
                            23,
                            "item" to item
                        )
                    }
                    AddVipPropListAdapter.ItemType.DATE -> {
                        hideKeyboard()
                        // The keyboard is hidden first so the wheel picker is not covered.
                        showPropDatePicker(item)
                    }
                    else -> {
                    }
                }
            }
            findViewById<RecyclerView>(R.id.rv_detail).adapter = detailAdapter
        }
    }

    /**
     * Mirrors initDetailRecycler for group "2" and rv_others, so changes to row handling must be
     * made in both methods.
     */
    private fun initOtherRecycler(item: List<VipPropGroup>) {
        val linearLayoutManager = LinearLayoutManager(this)
        val itemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        val drawable = ContextCompat.getDrawable(this, R.drawable.linear_layout_divider_line)
        itemDecoration.setDrawable(drawable!!)
        findViewById<RecyclerView>(R.id.rv_others).addItemDecoration(itemDecoration)
        findViewById<RecyclerView>(R.id.rv_others).layoutManager = linearLayoutManager
        val group = if (item.isNotEmpty()) item[0] else null
        val list = arrayListOf<VipPropListItem>()
        group?.attributeList?.let {
            list.addAll(it)
            otherAdapter = AddVipPropListAdapter(this, list) { type, item, _ ->
                when (type) {
                    AddVipPropListAdapter.ItemType.SINGLE -> {
                        startActivityForResult<SelectVipPropertyActivity>(
                            23,
                            "item" to item
                        )
                    }
                    AddVipPropListAdapter.ItemType.MULTIPLE -> {
                        startActivityForResult<SelectVipPropertyActivity>(
                            23,
                            "item" to item
                        )
                    }
                    AddVipPropListAdapter.ItemType.DATE -> {
                        hideKeyboard()
                        showPropDatePicker(item)
                    }
                    else -> {
                    }
                }
            }
            findViewById<RecyclerView>(R.id.rv_others).adapter = otherAdapter
        }
    }

    /**
     * Runs on the doAsync thread. The asset is a flat list linked by parent: entries with a null
     * parent are provinces, entries whose parent equals a province's value are its cities, and
     * entries whose parent equals a city's value are its districts.
     */
    private fun loadAddressData() {
        val allAreas = Gson().fromJson<List<ProvinceBean>>(
            readAssetFile(applicationContext, "address.json"),
            object : TypeToken<List<ProvinceBean>>() {}.type
        )!!
        provinceList = allAreas
        val provinces = arrayListOf<ProvinceBean>()
        val cities = arrayListOf<List<ProvinceBean>>()
        val districts = arrayListOf<MutableList<MutableList<ProvinceBean>>>()
        // Results are built in locals that shadow the fields, and are copied into the fields only
        // on the UI thread below.
        provinces.addAll(allAreas.filter {
            it.parent == null
        })

        // Each province scans the whole list once, and each city scans it again. If province "A"
        // has cities B and C, cities[i] is [B, C] and districts[i] is [B's districts, C's
        // districts].
        provinces.forEach {
            val cityList = mutableListOf<ProvinceBean>()

            allAreas.forEach { term ->
                if (term.parent == it.value) {
                    cityList.add(term)
                }
            }
            cities.add(cityList)

            val areas = mutableListOf<MutableList<ProvinceBean>>()
            cityList.forEach { c ->
                val cList = mutableListOf<ProvinceBean>()
                allAreas.forEach { term ->
                    if (c.value == term.parent) {
                        cList.add(term)
                    }
                }
                val list = arrayListOf<ProvinceBean>()
                list.addAll(cList)
                // A city without districts still adds an empty list, which keeps the index
                // alignment the picker needs.
                areas.add(list)
            }
            districts.add(areas)
        }
        // The fields are appended on the main thread, where showAddressPicker reads them.
        runOnUiThread {
            this@EditVipActivity.provinces.addAll(provinces)
            this@EditVipActivity.cities.addAll(cities)
            this@EditVipActivity.districts.addAll(districts)
        }
    }

    /**
     * The three picker rows hide the keyboard before opening, and the button runs the full
     * validation and submit.
     */
    private fun initClickListeners() {
        findViewById<AppCompatImageView>(R.id.head_image_view).clickWithTrigger {
            pickImage()
        }

        findViewById<LinearLayout>(R.id.sex_layout).clickWithTrigger {
            hideKeyboard()
            val sex = findViewById<AppCompatTextView>(R.id.sex_text)
            showSexPicker(sex)
        }

        findViewById<LinearLayout>(R.id.birth_layout).clickWithTrigger {
            hideKeyboard()
            val birth = findViewById<AppCompatTextView>(R.id.birth_text)
            showBirthPicker(birth)
        }

        findViewById<LinearLayout>(R.id.address_layout).clickWithTrigger {
            hideKeyboard()
            val address = findViewById<AppCompatTextView>(R.id.address_text)
            showAddressPicker(address)
        }

        findViewById<AppCompatButton>(R.id.add_vip_btn).clickWithTrigger {
            submitForm()
        }
    }

    private fun pickImage() {
        // All three permissions must already be held. Otherwise requestImagePermission asks for
        // them, and the outcome arrives in onPermissionsGranted or onPermissionsDenied.
        if (PermissionUtils.hasPermissions(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
            )
        ) {
            // The selected image comes back in onActivityResult with request code 2, the same
            // number passed here.
            openImageSelector(this, 2, 1)
        } else {
            requestImagePermission(this)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun fillMemberInfo(vipInfo: VipPersonalInfo) {
        // The record sits under mchMember and is kept in memberInfo as the fallback for
        // submitForm.
        val vipBaseInfo = vipInfo.mchMember
        memberInfo = vipBaseInfo
        // The stored portrait path is joined to a fixed base and a 200×200 resize query. The
        // default head image is the placeholder.
        ImageLoader.load(
            "https://oss.example${vipBaseInfo?.headPortrait}?x-oss-process=image/resize,m_lfit,h_200,w_200",
            R.mipmap.head_round_default,
            findViewById(R.id.head_image_view)
        )
        findViewById<AppCompatEditText>(R.id.nick_ed).setText(vipBaseInfo?.nickName)
        findViewById<AppCompatEditText>(R.id.phone_ed).setText(vipBaseInfo?.phone)
        // Sex arrives as a string. "1" and "2" select the first two labels, and anything else,
        // including null, shows the third.
        findViewById<AppCompatTextView>(R.id.sex_text).text =
            if (vipBaseInfo?.sex == "1") "男" else if (vipBaseInfo?.sex == "2") "女" else "未知"
        // birthdayType: 1 公历, 2 农历
        findViewById<AppCompatTextView>(R.id.birth_text).text =
            if (vipBaseInfo?.birthdayType == 2 && !vipBaseInfo.lunarBirthday.isNullOrEmpty())
                "农历：${vipBaseInfo.lunarBirthday}"
            else if (vipBaseInfo?.birthdayType == 1 && !vipBaseInfo.solarBirthday.isNullOrEmpty())
                "公历：${vipBaseInfo.solarBirthday}"
            else
                ""
        // The birthday field is not set here, so submitForm keeps sending the stored date until
        // the user confirms a new one.
        birthdayType = vipBaseInfo?.birthdayType ?: 1

        // Copying these parts means an untouched address picker still submits the member's own
        // values.
        province = vipBaseInfo?.province ?: ""
        city = vipBaseInfo?.city ?: ""
        district = vipBaseInfo?.district ?: ""
        findViewById<AppCompatEditText>(R.id.wechat_ed).setText(vipBaseInfo?.wechat)
        findViewById<AppCompatEditText>(R.id.qq_ed).setText(vipBaseInfo?.qq)
        findViewById<AppCompatEditText>(R.id.email_ed).setText(vipBaseInfo?.email)

        // The parts are joined by single spaces and then trimmed. An empty province and city "C",
        // district "D" show "C D", but an empty middle part leaves a double space.
        findViewById<AppCompatTextView>(R.id.address_text).text = "$province $city $district".trim()
        findViewById<AppCompatEditText>(R.id.detail_ed).setText(vipBaseInfo?.detail)
        findViewById<AppCompatEditText>(R.id.remark_ed).setText(vipBaseInfo?.remark)

        val detailInfo = vipBaseInfo?.detailInfo
        val otherInfo = vipBaseInfo?.otherInfo
        // The saved value is a JSON object from matchKey to a list, the form buildPropJson writes.
        // Every item whose matchKey equals a key gets that list, and values that are not lists are
        // skipped.
        if (!detailInfo.isNullOrEmpty()) {
            val map = Gson().fromJson(detailInfo, Map::class.java)
            val list = detailAdapter?.list
            map.keys.forEach { key ->
                list?.forEach { item ->
                    if (item?.option?.matchKey == key) {
                        val value = map[key]
                        if (value is List<*>) {
                            item?.inputList = value as ArrayList<String>
                        }
                    }
                }
            }
            // Notifying is needed because inputList was changed on the items in place.
            detailAdapter?.notifyDataSetChanged()
        }

        if (!otherInfo.isNullOrEmpty()) {
            // Same restore for the other-info list, keyed the same way.
            val map = Gson().fromJson(otherInfo, Map::class.java)
            val list = otherAdapter?.list
            map.keys.forEach { key ->
                list?.forEach { item ->
                    if (item?.option?.matchKey == key) {
                        val value = map[key]
                        if (value is List<*>) {
                            item?.inputList = value as ArrayList<String>
                        }
                    }
                }
            }
            otherAdapter?.notifyDataSetChanged()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun showBirthPicker(tv: TextView) {
        // The initial date and the upper bound are both today, so a future birthday can't be
        // picked.
        val selectedDate: Calendar = Calendar.getInstance()
        val startDate: Calendar = Calendar.getInstance()
        startDate.set(selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH), selectedDate.get(Calendar.DATE))
        val endDate: Calendar = Calendar.getInstance()
        endDate.set(1900, 1, 1)
        // The listener runs when returnData is called from the finish button below, and it writes
        // both the label and the birthday field.
        birthPicker = TimePickerBuilder(this@EditVipActivity,
            OnTimeSelectListener { date, v ->
                run {
                    val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                    // The active tab decides the format. Solar stores "yyyy-MM-dd", and lunar
                    // stores whatever LunarUtil returns for that solar date.
                    if (birthdayType == 1) {
                        tv.text = "公历：${sdf.format(date)}"
                        birthday = sdf.format(date)
                    } else {
                        val lunar = LunarUtil.convertSolarToLunar(sdf.format(date))
                        tv.text = "农历：${lunar}"
                        birthday = lunar
                    }
                }
            })
            .setType(booleanArrayOf(true, true, true, false, false, false))
            .setTitleSize(16)
            .setSubCalSize(15)
            .setTitleText("")
            .setLayoutRes(R.layout.layout_lunar_date_picker) {
                // The custom layout replaces the picker's own header, so the tabs and the cancel
                // and finish buttons are wired here.
                val tabLayout =
                    it?.findViewById<CommonTabLayout>(R.id.picker_tab_layout)
                val mTabEntities = arrayListOf<CustomTabEntity>()
                mTabEntities.add(TabEntity("公历", 0, 0))
                mTabEntities.add(TabEntity("农历", 0, 0))
                tabLayout?.setTabData(mTabEntities)
                tabLayout?.setOnTabSelectListener(object : OnTabSelectListener {
                    override fun onTabSelect(position: Int) {
                        // Switching tabs changes the wheel mode and birthdayType together, so the
                        // listener above formats the date for the tab that is showing.
                        birthPicker?.setLunarCalendar(position != 0)
                        birthdayType = if (position != 0) 2 else 1
                    }

                    override fun onTabReselect(position: Int) {
                    }
                })
                it?.findViewById<AppCompatTextView>(R.id.cancel_text)
                    ?.click { birthPicker?.dismiss() }
                it?.findViewById<AppCompatTextView>(R.id.finish_text)?.click {
                    run {
                        // returnData triggers the OnTimeSelectListener, and only then does dismiss
                        // close the picker.
                        birthPicker?.returnData()
                        birthPicker?.dismiss()
                    }
                }
                // The tab index is birthdayType minus 1, so type 1 selects the first tab and type
                // 2 the second.
                tabLayout?.currentTab = birthdayType - 1
            }
            .setTitleColor(ContextCompat.getColor(this, R.color.black_font_333333))
            .setCancelColor(ContextCompat.getColor(this, R.color.grey_font_666666))
            .setSubmitColor(ContextCompat.getColor(this, R.color.blue_font_448ABF))
            .setContentTextSize(16)
            .setLineSpacingMultiplier(1.8f)
            .setTextColorCenter(ContextCompat.getColor(this, R.color.black_font_333333))
            .setOutSideCancelable(false)
            .setDate(startDate)
            .setRangDate(endDate, startDate)
            .setLabel("", "", "", "", "", "")
            .build()

        birthPicker?.show()

        // Lunar mode is set after show, so the picker reopens in the mode of the stored or last
        // selected type.
        if (birthdayType == 2) {
            birthPicker?.setLunarCalendar(true)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun showPropDatePicker(item: VipPropListItem?) {
        // No range or start date is set here, so the library defaults apply.
        TimePickerBuilder(this@EditVipActivity,
            OnTimeSelectListener { date, v ->
                val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                // The chosen date replaces all of the row's values with a single "yyyy-MM-dd"
                // entry.
                item?.inputList = arrayListOf(sdf.format(date))
                // The item can belong to either list and this method doesn't know which, so both
                // adapters are refreshed.
                otherAdapter?.notifyDataSetChanged()
                detailAdapter?.notifyDataSetChanged()
            })
            .setType(booleanArrayOf(true, true, true, false, false, false))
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
            .show()
    }

    @SuppressLint("SetTextI18n")
    private fun showAddressPicker(tv: TextView) {
        // The three indices walk the parallel lists in step. The names, not the value codes, are
        // stored in province, city and district and later submitted.
        val pickerView: OptionsPickerView<ProvinceBean> =
            OptionsPickerBuilder(this) { options1, option2, options3, _ ->
                tv.text =
                    "${provinces[options1].name}  ${cities[options1][option2].name}  ${districts[options1][option2][options3].name}"
                province = provinces[options1].name.toString()
                city = cities[options1][option2].name.toString()
                district = districts[options1][option2][options3].name.toString()
            }
                .setTitleText(getString(R.string.select_city))
                .setDividerColor(ContextCompat.getColor(this, R.color.blue_font_448ABF))
                .setTextColorCenter(ContextCompat.getColor(this, R.color.black_font_333333))
                .setContentTextSize(16)
                .setTitleSize(15)
                .setTitleColor(ContextCompat.getColor(this, R.color.black_font_333333))
                .setOutSideCancelable(false)
                .setSubmitColor(ContextCompat.getColor(this, R.color.blue_font_448ABF))
                .setCancelColor(ContextCompat.getColor(this, R.color.grey_font_999999))
                .setContentTextSize(16)
                .setLineSpacingMultiplier(1.8f)
                .build()
        // The lists are passed as they are now. If the background parse hasn't finished, the
        // picker shows nothing to choose.
        pickerView.setPicker(provinces, cities, districts)
        pickerView.show()
    }

    /**
     * Only the label text is written. submitForm reads this text back to derive the sex code.
     */
    private fun showSexPicker(tv: AppCompatTextView) {
        val data = arrayListOf<String>()
        data.add("男")
        data.add("女")
        data.add("未知")
        val pickerView: OptionsPickerView<String> =
            OptionsPickerBuilder(
                this@EditVipActivity
            ) { options1, _, _, _ ->
                tv.text = data[options1]
            }
                .setTitleText("")
                .setDividerColor(ContextCompat.getColor(this, R.color.blue_font_448ABF))
                .setTextColorCenter(ContextCompat.getColor(this, R.color.black_font_333333))
                .setContentTextSize(16)
                .setTitleSize(15)
                .setTitleColor(ContextCompat.getColor(this, R.color.black_font_333333))
                .setOutSideCancelable(false)
                .setSubmitColor(ContextCompat.getColor(this, R.color.blue_font_448ABF))
                .setCancelColor(ContextCompat.getColor(this, R.color.grey_font_999999))
                .setContentTextSize(18)
                .setLineSpacingMultiplier(2.0f)
                .build()
        pickerView.setPicker(data)
        pickerView.show()
    }

    /**
     * The whole file is read into memory and Base64-encoded on the calling thread, and the loading
     * dialog stays up until the upload callback runs.
     */
    private fun uploadImage(result: String) {
        val dialog = LoadingDialog.create(this@EditVipActivity, "")
        dialog.show()
        FileInputStream(result).use {
            ByteArrayOutputStream().use { byo ->
                val buff = ByteArray(1024)
                var len: Int
                // also stores each read count in len before the comparison, and the loop ends when
                // read returns -1. A 2500-byte file reads 1024, 1024 and 452 bytes, then -1.
                while (-1 < it.read(buff).also { l -> len = l }) {
                    byo.write(buff, 0, len)
                }
                // Base64.DEFAULT inserts line breaks into the encoded text.
                val data = Base64.encodeToString(byo.toByteArray(), Base64.DEFAULT)
                UploadImageChannel.send(data) { its ->
                    run {
                        // The dialog closes whatever the outcome. A null result leaves
                        // headPortrait unchanged, so the old portrait is submitted.
                        dialog.dismiss()
                        its?.let {
                            headPortrait = its
                        }
                    }
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 2 carries the image chosen through pickImage. The images are compressed
        // with Tiny's default file options.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            val origin = ImagePicker.obtainPathResult(data)
            val options = Tiny.FileCompressOptions()
            Tiny.getInstance()
                .source(origin.toTypedArray())
                .batchAsFile()
                .withOptions(options)
                .batchCompress { isSuccess, outfile, _ ->
                    if (!isSuccess || outfile.isNullOrEmpty()) {
                        Toast.makeText(this, "图片压缩失败", Toast.LENGTH_SHORT).show()
                        return@batchCompress
                    }
                    outfile?.toList()?.let {
                        // Only the first compressed file is used. It is shown as the preview at
                        // once and then uploaded.
                        it[0].let { path ->
                            ImageLoader.load(path, R.mipmap.head_round_default, findViewById(R.id.head_image_view))
                            uploadImage(path)
                        }
                    }
                }
        } else if (requestCode == 23 && resultCode == Activity.RESULT_OK) {
            val list = data?.getStringArrayListExtra("prop")
            val id = data?.getStringExtra("id")
            val detailInfoList = detailAdapter?.list
            val otherInfoList = otherAdapter?.list
            // Both lists are searched because the row can be in either. A null "prop" list leaves
            // the row's values unchanged, and a non-null one is copied into a new ArrayList.
            detailInfoList?.forEach {
                if (it?.attributeId == id) {
                    if (list != null) {
                        val inputs = arrayListOf<String>()
                        inputs.addAll(list)
                        it?.inputList = inputs
                    }
                }
            }
            otherInfoList?.forEach {
                if (it?.attributeId == id) {
                    if (list != null) {
                        val inputs = arrayListOf<String>()
                        inputs.addAll(list)
                        it?.inputList = inputs
                    }
                }
            }
            detailAdapter?.notifyDataSetChanged()
            otherAdapter?.notifyDataSetChanged()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Results are forwarded to PermissionUtils with this activity as the callback receiver.
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        // The selector opens only for request code 432 with exactly two granted permissions, and
        // this call passes one argument fewer than pickImage's.
        if (requestCode == 432 && perms.size == 2) {
            openImageSelector(this, 2)
        }
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        // The settings dialog appears only for request code 432 when at least one permission is
        // permanently denied.
        if (PermissionUtils.somePermissionPermanentlyDenied(this, perms) &&
            requestCode == 432
        ) {
            PermissionDialog.PermissionDialogBuilder(this@EditVipActivity)
                .setTitle(getString(R.string.tips))
                .setPositiveButton(getString(R.string.define))
                .setNegativeButton(getString(R.string.cancel))
                .setMessage(getString(R.string.upload_picture_needs_permission_refused))
                .build().show()
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        getTitleView()?.text = "编辑会员"
        // The id must be read before loadPropConfig, because the load chain ends in
        // loadMemberInfo, which uses it.
        memberId = intent.getStringExtra("id")
        // The address parse runs alongside the property and member requests, and nothing waits for
        // it to finish.
        doAsync {
            loadAddressData()
        }
        initClickListeners()
        loadPropConfig()
        // The submit button is hidden while the keyboard is open and shown again 100 ms after it
        // closes.
        KeyboardChangeListener(this).setKeyBoardListener { isShow, height ->
            if (isShow) {
                findViewById<AppCompatButton>(R.id.add_vip_btn).visibility = View.INVISIBLE
            } else {
                findViewById<AppCompatButton>(R.id.add_vip_btn).postDelayed({
                    findViewById<AppCompatButton>(R.id.add_vip_btn).visibility = View.VISIBLE
                }, 100)
            }
        }
    }
}
