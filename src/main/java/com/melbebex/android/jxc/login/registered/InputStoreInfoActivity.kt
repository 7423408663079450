/*
 * Finishes setting up an account after the user has registered. With registered_type 0 it collects
 * store details and sends them through the presenter's register call. With any other value it
 * verifies a phone number by SMS code and calls login. Province, city and district data are read
 * from an asset on a background thread into three index-aligned lists that feed the address
 * picker. On a successful register or login it saves the user, hides the form and slides in a
 * six-page guide pager. The pager's last page, or the toolbar text shown after the slide, opens
 * the main screen.
 */
package com.melbebex.android.jxc.login.registered

import android.animation.Animator
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.ActionMenuView
import androidx.viewpager.widget.ViewPager
import base.BaseActivity
import com.melbebex.jxc.library.rxbus.RxBus
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.ProvinceBean
import com.melbebex.android.jxc.bean.User
import com.melbebex.android.jxc.bean.industry.IndustryInfo
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.android.jxc.common.countdown
import com.melbebex.android.jxc.common.isValidPhone
import com.melbebex.android.jxc.common.readAssetFile
import com.melbebex.android.jxc.common.saveUser
import com.melbebex.android.jxc.login.registered.adapter.ViewListPagerAdapter
import com.melbebex.android.jxc.main.MainActivity
import com.google.gson.Gson
import compat.ColorCompat
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_input_store_info.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.find
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import com.google.gson.reflect.TypeToken
import util.DensityUtil

/**
 * 功能描述: 录入店铺信息页面
 */
class InputStoreInfoActivity : BaseActivity<UserPresenter>(), UserView {

    /**
     * Read once in initData: 0 selects the store-info form, and any other value selects phone
     * verification.
     */
    private var registeredType = 0
    /**
     * Created on the first picker tap after the address lists are filled, then reused.
     */
    private var pickerView: OptionsPickerView<ProvinceBean>? = null
    private var rightTextView: TextView? = null
    /**
     * Holds the running countdown subscription. Each new countdown disposes the previous one, and
     * onDestroy disposes the last one.
     */
    private var disposable: Disposable? = null
    /**
     * Empty until IndustryListActivity returns a result. validateInput rejects an empty value, and
     * the current value is passed back to that screen as "selected".
     */
    private var industryCode = ""
    private var userId = ""
    /**
     * These three codes are set only by a picker selection. validateInput checks the area label
     * text, not these codes.
     */
    private var provinceCode = ""
    private var cityCode = ""
    private var districtCode = ""
    /**
     * Overwritten from the phone field, untrimmed, by both requestVerifyCode and
     * submitRegistration.
     */
    private var phone = ""
    /**
     * The three lists are index-aligned: cities[i] holds the cities of provinces[i], and
     * districts[i][j] holds the districts of cities[i][j]. They are filled once, on the UI thread,
     * after loadAddressData finishes.
     */
    private val provinces = ArrayList<ProvinceBean>()
    private val cities = ArrayList<List<ProvinceBean>>()
    private val districts = ArrayList<List<List<ProvinceBean>>>()

    override fun getLayoutId(): Int {
        return R.layout.activity_input_store_info
    }

    override fun getLoadSirView(): View? {
        return null
    }

    override fun onRetry2() {}

    override fun createPresenter(): UserPresenter {
        return UserPresenter(this)
    }

    override fun initData(savedInstanceState: Bundle?) {

        // A missing extra becomes an empty string, which is still sent as-is in both the register
        // and login parameters.
        userId = intent.getStringExtra("user_id") ?: ""
        registeredType = intent.getIntExtra("registered_type", 0)  // 注册方式
        //设置标题
        titleView?.text = getString(R.string.start_using)
        // Runs the asset parse off the main thread. showAddressPicker returns early until this has
        // delivered its results.
        doAsync {
            loadAddressData()
        }

        // Only one of the two input layouts is visible at a time. The non-zero branch also
        // relabels the start button.
        if (registeredType == 0) {
            // 显示录入店铺信息布局
            act_input_store_info_layout_store_info.visibility = View.VISIBLE
            act_input_store_info_layout_register_verify_code.visibility = View.GONE
        } else {
            // 显示手机号验证布局
            act_input_store_info_layout_start_using_btn.text = getString(R.string.bind_as_store)
            act_input_store_info_layout_register_verify_code.visibility = View.VISIBLE
            act_input_store_info_layout_store_info.visibility = View.GONE
        }
        bindListeners()
        initGuideViews()
    }

    override fun initToolbar() {
        super.initToolbar()
        // Adds a text menu item to the toolbar. It stays hidden until playSlideInAnimation
        // finishes, and tapping it skips the rest of the guide.
        val menuView = toolbar?.findViewById<ActionMenuView>(R.id.right_menu_view)
        menuInflater.inflate(R.menu.menu_tool_bar_right_text, menuView?.menu)
        rightTextView = menuView?.find(R.id.right_text_view)
        rightTextView?.text = getString(R.string.step_guide)
        rightTextView?.visibility = View.GONE
        rightTextView?.setOnClickListener { goToMain() }
    }

    private fun bindListeners() {
        // 选择行业
        act_input_store_info_layout_industry.setOnClickListener {
            // Request code 21 must match the branch in onActivityResult. Otherwise the chosen
            // industry is never stored.
            startActivityForResult<IndustryListActivity>(21, "selected" to industryCode)
        }
        // 选择省市区
        act_input_store_info_layout_area.setOnClickListener {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // Hides the soft keyboard before the address picker opens.
            if (imm.isActive) {
                imm.hideSoftInputFromWindow(act_input_store_info_layout_area.applicationWindowToken, 0)
            }
            showAddressPicker()
        }
        act_input_store_info_layout_submit.setOnClickListener { onSubmitClick() } // 保存信息按钮
        // 发送验证码按钮
        send_code_text_view.clickWithTrigger {
            requestVerifyCode()
        }
        staff_next_btn.clickWithTrigger {
            submitRegistration()
        }

        // Gives live feedback on the phone field but does not block anything. Submission checks
        // the number again in requestVerifyCode and submitRegistration.
        act_input_store_info_layout_phone_num.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable?) {
                val phone = s.toString().trim()
                // The check runs only when the trimmed text is exactly 11 characters. At any other
                // length the text keeps whatever colour it last had.
                if (phone.length == 11) {
                    if (!s.toString().isValidPhone()) {
                        act_input_store_info_layout_phone_num.setTextColor(ColorCompat.getColor(this@InputStoreInfoActivity, R.color.red_font_DB3030))
                        Toast.makeText(this@InputStoreInfoActivity, "手机号码格式错误", Toast.LENGTH_SHORT).show()
                    } else {
                        act_input_store_info_layout_phone_num.setTextColor(ColorCompat.getColor(this@InputStoreInfoActivity, R.color.black_font_333333))
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    /**
     * Checks run in order: empty, then format. Each failure shows its own toast and stops. The
     * countdown is not started here; it starts only when the presenter reports onCheckSuccess.
     */
    private fun requestVerifyCode() {
        val layout = act_input_store_info_layout_phone_num
        phone = layout.text.toString()
        if (phone.isEmpty()) {
            Toast.makeText(this, getString(R.string.phone_can_not_be_empty), Toast.LENGTH_SHORT).show()
            return
        }

        if (!phone.isValidPhone()) {
            Toast.makeText(this, getString(R.string.phone_num_error), Toast.LENGTH_SHORT).show()
            return
        }

        val params = mutableMapOf<String, String>()
        params["phoneNo"] = phone
        presenter?.checkAccount(params)
    }

    @SuppressLint("InflateParams")
    private fun initGuideViews() {
        // Inflated with a null parent; ViewListPagerAdapter receives the views in this order.
        val pageZero = LayoutInflater.from(this).inflate(R.layout.layout_guide_0, null)
        val pageOne = LayoutInflater.from(this).inflate(R.layout.layout_guide_1, null)
        val pageTwo = LayoutInflater.from(this).inflate(R.layout.layout_guide_2, null)
        val pageThree = LayoutInflater.from(this).inflate(R.layout.layout_guide_3, null)
        val pageFour = LayoutInflater.from(this).inflate(R.layout.layout_guide_4, null)
        val pageFive = LayoutInflater.from(this).inflate(R.layout.layout_guide_5, null)
        val views = ArrayList<View>()
        views.add(pageZero)
        views.add(pageOne)
        views.add(pageTwo)
        views.add(pageThree)
        views.add(pageFour)
        views.add(pageFive)

        // The indicator count comes from the list size, which is 6. onPageSelected keeps its
        // selection matched to the pager.
        act_input_store_info_layout_page_indicator_view.setCount(views.size)
        act_input_store_info_layout_page_indicator_view.selection = 0
        act_input_store_info_layout_view_pager.adapter = ViewListPagerAdapter(views)
        act_input_store_info_layout_view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                act_input_store_info_layout_page_indicator_view.selection = position
            }
        })
        // Only the last guide page has a start button. It leaves the guide the same way as the
        // toolbar text.
        pageFive.findViewById<Button>(R.id.start_using_btn).setOnClickListener { goToMain() }
    }

    /**
     * Builds the three-level tree from one flat list. Provinces are the entries with a null
     * parent. Cities are entries whose parent equals a province's value, and districts are entries
     * whose parent equals a city's value. For example, province value 1, a city with parent 1 and
     * value 11, and a district with parent 11 give provinces=[P], cities=[[C]] and
     * districts=[[[D]]]. Each filter scans the whole list once per province and once per city.
     */
    private fun loadAddressData() {
        val json = readAssetFile(applicationContext, "address.json")
        val gson = Gson()
        val type = ProvinceListType().type
        val list = gson.fromJson<List<ProvinceBean>>(json, type)

        val provinces = list.filter { it.parent == null }
        val allCities = ArrayList<List<ProvinceBean>>()
        val allDistricts = ArrayList<List<List<ProvinceBean>>>()

        provinces.forEach { p ->
            val cities = list.filter { it.parent == p.value }
            allCities.add(cities)

            val provinceDistricts = ArrayList<List<ProvinceBean>>()
            cities.forEach { c ->
                val countries: List<ProvinceBean> = list.filter { c.value == it.parent }
                val countryList = ArrayList<ProvinceBean>()
                countryList.addAll(countries)
                provinceDistricts.add(countryList)
            }
            allDistricts.add(provinceDistricts)
        }
        // Hands the finished lists to the UI thread, where the picker reads these fields.
        runOnUiThread {
            this.provinces.addAll(provinces)
            this.cities.addAll(allCities)
            this.districts.addAll(allDistricts)
        }
    }

    /**
     * Sends the "finish_login_act" event on RxBus for any subscriber, then opens MainActivity and
     * closes this screen.
     */
    private fun goToMain() {
        RxBus.get().send("finish_login_act")
        startActivity<MainActivity>()
        finish()
    }

    // 提交数据校验
    private fun validateInput(industryCode: String,
                              companyName: String,
                              storeName: String,
                              address: String,
                              area: String): Boolean {
        // The first failing check shows its toast and returns false, so only one message appears
        // per tap. The order is: industry, company name, store name, area, address. Lengths count
        // characters of the already-trimmed text.
        if (industryCode.isEmpty()) {
            Toast.makeText(this, getString(R.string.please_input_industry), Toast.LENGTH_SHORT).show()
            return false
        }
        if (companyName.isEmpty()) {
            Toast.makeText(this, getString(R.string.company_name_can_not_be_empty), Toast.LENGTH_SHORT).show()
            return false
        }
        // Company and store names must each be 2 to 20 characters: "AB" passes and "A" fails.
        if (companyName.length < 2) {
            Toast.makeText(this, getString(R.string.company_name_least_2_words), Toast.LENGTH_SHORT).show()
            return false
        }
        if (companyName.length > 20) {
            Toast.makeText(this, getString(R.string.company_name_most_20_words), Toast.LENGTH_SHORT).show()
            return false
        }
        if (storeName.isEmpty()) {
            Toast.makeText(this, getString(R.string.store_name_can_not_be_empty), Toast.LENGTH_SHORT).show()
            return false
        }
        if (storeName.length < 2) {
            Toast.makeText(this, getString(R.string.store_name_least_2_words), Toast.LENGTH_SHORT).show()
            return false
        }
        if (storeName.length > 20) {
            Toast.makeText(this, getString(R.string.store_name_most_20_words), Toast.LENGTH_SHORT).show()
            return false
        }
        if (area.isEmpty()) {
            Toast.makeText(this, getString(R.string.select_province_city_area), Toast.LENGTH_SHORT).show()
            return false
        }
        if (address.isEmpty()) {
            Toast.makeText(this, getString(R.string.address_can_not_be_empty), Toast.LENGTH_SHORT).show()
            return false
        }
        // Address must be 5 to 30 characters.
        if (address.length < 5) {
            Toast.makeText(this, getString(R.string.address_least_5_words), Toast.LENGTH_SHORT).show()
            return false
        }
        if (address.length > 30) {
            Toast.makeText(this, getString(R.string.address_most_30_words), Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }

    // 省市区选择弹窗
    @SuppressLint("SetTextI18n")
    private fun showAddressPicker() {
        // Without loaded data the tap does nothing.
        if (provinces.isEmpty()) return
        // The lists are bound to the picker only when it is built, so it relies on loadAddressData
        // having filled them completely before the first tap.
        if (pickerView == null) {
            // Built only on the first tap after the address data has loaded and reused afterwards.
            pickerView = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, option2, options3, _ ->
                //返回的分别是三个级别的选中位置
                act_input_store_info_layout_area.text = "${provinces[options1].name}  ${cities[options1][option2].name}  ${districts[options1][option2][options3].name}"

                // The three selected indexes walk the aligned lists. For example, (1,0,2) picks
                // provinces[1], cities[1][0] and districts[1][0][2], and each code is that entry's
                // value as a string.
                provinceCode = provinces[options1].value.toString()
                cityCode = cities[options1][option2].value.toString()
                districtCode = districts[options1][option2][options3].value.toString()
            })
                    .setTitleText(getString(R.string.select_city))
                    .setDividerColor(ColorCompat.getColor(this, R.color.blue_font_448ABF))
                    .setTextColorCenter(ColorCompat.getColor(this, R.color.black_font_333333))
                    .setContentTextSize(16)
                    .setTitleSize(15)
                    .setTitleColor(ColorCompat.getColor(this, R.color.black_font_333333))
                    .setOutSideCancelable(false)//点击PickerView外部边框是否能取消
                    .setSubmitColor(ColorCompat.getColor(this, R.color.blue_font_448ABF))
                    .setCancelColor(ColorCompat.getColor(this, R.color.grey_font_999999))
                    .setContentTextSize(16)
                    .setLineSpacingMultiplier(1.8f)
                    .build<ProvinceBean>()
            pickerView?.setPicker(provinces, cities, districts)
            pickerView?.show()
        } else {
            pickerView?.show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK with request code 21 and non-null data is handled. If the parcel is
        // absent, industryCode becomes empty and the label text is set to null.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                21 -> if (data != null) {
                    val industryInfo: IndustryInfo? = data.getParcelableExtra("industry_select")
                    industryCode = industryInfo?.industryCode ?: ""
                    act_input_store_info_layout_industry.text = industryInfo?.industryName
                }

                else -> {
                }
            }
        }
    }

    //录入店铺信息
    private fun onSubmitClick() {
        // 保存行业,企业名称,店铺名称,省市区,详细地址
        val companyName = act_input_store_info_layout_company_name.text.toString().trim()
        val storeName = act_input_store_info_layout_store_name.text.toString().trim()
        val area = act_input_store_info_layout_area.text.toString().trim()
        val address = act_input_store_info_layout_address.text.toString().trim()

        if (!validateInput(industryCode, companyName, storeName, address, area)) {
            return
        }
        // The "steet" and "address" keys both receive the same detail address text.
        val params = mutableMapOf<String, Any>()
        params["UId"] = userId
        params["tenantName"] = companyName
        params["storeName"] = storeName
        params["province"] = provinceCode
        params["city"] = cityCode
        params["district"] = districtCode
        params["industryCode"] = industryCode
        params["steet"] = address
        params["address"] = address
        presenter?.register(params)
    }


    /**
     * Called only from onCheckSuccess. While values arrive the button is unclickable and shows the
     * value followed by "s". onComplete makes it clickable again and restores the original label.
     */
    fun startCountdown() {
        countdown(60).subscribe(object : Observer<Long> {
            override fun onComplete() {
                send_code_text_view.isClickable = true
                send_code_text_view.text = getString(R.string.send_verify_code)
            }

            override fun onError(e: Throwable) {}

            @SuppressLint("SetTextI18n")
            override fun onNext(t: Long) {
                send_code_text_view.isClickable = false
                send_code_text_view.text = getString(R.string.send_verify_code_again) + t + "s"
            }

            // Disposes any earlier countdown before keeping the new one, so two countdowns never
            // write to the same button.
            override fun onSubscribe(d: Disposable) {
                disposable?.dispose()
                disposable = d
            }
        })
    }


    // 注册成功回调
    override fun onRegisterSuccess(user: User?) {
        // Hides the store form before the guide slides in over it.
        user.saveUser()
        act_input_store_info_layout_store_info.visibility = View.GONE
        playSlideInAnimation()
    }

    // 注册失败回调
    override fun onRegisterError(msg: String?) {
        if (msg != null) Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    // 手机号校验通过后开始倒计时
    override fun onCheckSuccess() {
        // Starts the resend countdown only after the presenter accepts the phone number.
        startCountdown()
    }

    // 校验手机号失败回调
    override fun onCheckError(msg: String?) {
        if (msg != null) Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    // 登录成功回调
    override fun onLoginSuccess(user: User?) {
        // Sends the "finish_registered_type_act" event first, then saves the user, hides the
        // verification form and shows the guide.
        RxBus.get().send("finish_registered_type_act")
        user.saveUser()
        act_input_store_info_layout_register_verify_code.visibility = View.GONE
        playSlideInAnimation()
    }

    // 登录失败回调
    override fun onLoginError(msg: String?) {
        if (msg != null) Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    // 验证码提交登录
    private fun submitRegistration() {
        // Only the format check is applied to the phone here. The code field is trimmed but the
        // phone is not.
        phone = act_input_store_info_layout_phone_num.text.toString()

        if (!phone.isValidPhone()) {
            Toast.makeText(this, getString(R.string.phone_num_error), Toast.LENGTH_SHORT).show()
            return
        }

        val code = act_input_store_info_layout_phone_valid_code.text.toString().trim()
        if (code.isEmpty()) {
            Toast.makeText(this, getString(R.string.code_can_not_be_empty), Toast.LENGTH_SHORT).show()
            return
        }

        val params = mutableMapOf<String, Any>()
        params["phoneNo"] = phone
        params["messageCode"] = code
        params["userId"] = userId
        // Sends the phone, the SMS code and the userId from the intent.
        presenter?.login(params)
    }


    // 成功后滑入引导页面
    private fun playSlideInAnimation() {
        // Starts the layout off-screen to the right, offset by its own width plus the screen
        // width, and moves it to translationX 0 over 300 ms. It is made visible when the animation
        // starts; when it ends the title colour changes and the skip text appears.
        val animatedLayout = act_input_store_info_layout_layout_with_animation
        val animator = ObjectAnimator.ofFloat(animatedLayout, "translationX",
                animatedLayout.width.toFloat() + DensityUtil.getScreenWidth(this), 0F)
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {}
            override fun onAnimationEnd(animation: Animator?) {
                act_input_store_info_layout_title.setTextColor(ColorCompat.getColor(this@InputStoreInfoActivity, R.color.blue_font_537FB7))
                rightTextView?.visibility = View.VISIBLE
            }

            override fun onAnimationCancel(animation: Animator?) {}
            override fun onAnimationStart(animation: Animator?) {
                act_input_store_info_layout_layout_with_animation.visibility = View.VISIBLE
            }
        })
        animator.duration = 300
        animator.start()
    }

    /**
     * Disposes the countdown so its callbacks stop touching views once the activity is destroyed.
     */
    override fun onDestroy() {
        disposable?.dispose()
        super.onDestroy()
    }

    /**
     * Subclassing TypeToken keeps the List<ProvinceBean> generic type at runtime, which Gson needs
     * to parse a typed list.
     */
    class ProvinceListType : TypeToken<List<ProvinceBean>>()

}
