/*
 * Registers a new user either as a store owner or as a staff member joining an existing store,
 * then plays a guide that leads into the main screen. The intent's registered type picks which
 * form is shown: store details (industry, names, region, address) or phone number plus
 * verification code. Input is checked locally, then passed as a parameter map to the
 * InputStorePresenter, which reports back through the InputStoreView callbacks. On success, the
 * user is saved, the form is hidden and the guide panel slides in. Region data is loaded from an
 * asset in the background, and the picker refuses to open until that load has finished.
 */
package com.melbebex.jxcapp.jxc.login.registered

import android.animation.Animator
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.melbebex.android.jxc.R
import com.melbebex.jxc.library.base.BaseActivity
import com.melbebex.jxc.library.view.EditTextField
import com.melbebex.jxcapp.jxc.bean.ProvinceBean
import com.melbebex.jxcapp.jxc.bean.User
import com.melbebex.jxcapp.jxc.bean.industry.IndustryInfo
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import com.melbebex.jxcapp.jxc.common.countdown
import com.melbebex.jxcapp.jxc.common.isPhoneNumber
import com.melbebex.jxcapp.jxc.common.readAssetFile
import com.melbebex.jxcapp.jxc.common.saveUser
import com.melbebex.jxcapp.jxc.main.MainActivity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.rd.PageIndicatorView

import core.shared.library.common.bus.RxBus
import core.shared.library.common.util.DisplayUtils
import core.shared.app.ui.login.register.InputStorePresenter
import core.shared.app.ui.login.register.InputStoreView
import core.shared.app.ui.login.register.adapter.GuidePagerAdapter

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.textColor
import org.jetbrains.anko.uiThread

/**
 * Acts as the view for InputStorePresenter. Form input goes out through presenter calls, and the
 * results come back through onVerifyCodeSent, onStoreRegistered, onStaffRegistered and the message
 * callbacks.
 */
class InputStoreInfoActivity : BaseActivity<InputStorePresenter>(), InputStoreView {
    /**
     * 0 selects the store-info form; any other value selects the staff form. It defaults to 0 when
     * the intent carries no extra.
     */
    private var registeredType = 0
    /**
     * Built on the first open of the region picker and reused afterwards, so the region lists are
     * handed to it only once.
     */
    private var pickerView: OptionsPickerView<Any>? = null
    /**
     * Toolbar text that also leads to the main screen; it stays hidden until the guide animation
     * ends.
     */
    private var rightTextView: TextView? = null
    /**
     * Holds the running countdown subscription so that a new countdown or onDestroy can cancel it.
     */
    private var disposable: Disposable? = null
    /**
     * Filled from the industry picker result; an empty value blocks store submission in
     * validateStoreInfo.
     */
    private var industryCode = ""
    private var userId = ""
    /**
     * province, city and district hold the value codes of the picker selection, not the displayed
     * names; they are what submitStoreInfo sends.
     */
    private var province = ""
    private var city = ""
    private var district = ""
    private var phoneNum = ""
    /**
     * The three lists are parallel by index: cities[i] belongs to provinces[i], and
     * districts[i][j] belongs to cities[i][j]. The picker callback depends on this alignment.
     */
    private val provinces = ArrayList<ProvinceBean>()
    private val cities = ArrayList<List<ProvinceBean>>()
    private val districts = ArrayList<List<List<ProvinceBean>>>()
    /**
     * Set on the UI thread only after loadAddressData returns; until then showCityPicker does
     * nothing.
     */
    private var addressLoaded = false

    override fun getLayoutId() = R.layout.activity_input_store_info

    override fun initView(savedInstanceState: Bundle?) {
        userId = intent.getStringExtra("user_id")
        registeredType = intent.getIntExtra("registered_type", 0)

        toolbarRightTextView?.text = getString(R.string.start_using)

        // Reading and grouping the address asset happens off the main thread. The flag flips
        // afterwards on the UI thread, so the picker never reads half-filled lists.
        doAsync {
            loadAddressData()
            uiThread { addressLoaded = true }
        }

        val inputLayout = findViewById<LinearLayout>(R.id.input_layout)
        val staffLayout = findViewById<LinearLayout>(R.id.staff_layout)
        // Only one of the two forms is visible at a time; the other is removed from layout with
        // GONE.
        if (registeredType == 0) {
            inputLayout.visibility = View.VISIBLE
            staffLayout.visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.store_info_text).text = getString(R.string.bind_as_store)
            staffLayout.visibility = View.VISIBLE
            inputLayout.visibility = View.GONE
        }

        bindListeners()

        setupGuidePages()
    }

    override fun initListeners() {
    }

    /**
     * Inflates the right-hand text menu into the toolbar and keeps its TextView. The view is
     * hidden here and revealed later by playGuideAnimation.
     */
    override fun setupToolbar() {
        super.setupToolbar()

        val menuView = toolbarView?.findViewById<ActionMenuView>(R.id.right_menu_view)
        menuInflater.inflate(R.menu.menu_tool_bar_right_text, menuView?.menu)
        rightTextView = menuView?.run {
            findViewById<TextView>(R.id.right_text_view).apply {
                text = getString(R.string.step_guide)
                visibility = View.GONE
                setOnClickListener {
                    goToMain()
                }
            }
        }

    }

    /**
     * Wires every form control. Industry opens a picker activity for a result, city opens the
     * region picker, and the two next buttons submit the store or staff form.
     */
    private fun bindListeners() {
        findViewById<TextView>(R.id.industry_text).setOnClickListener {
            // Request code 21 must match the check in onActivityResult. The current code is passed
            // as "selected" so the list can show the existing choice.
            startActivityForResult<IndustryListActivity>(
                    requestCode = 21,
                    params = *arrayOf(Pair("selected", industryCode))
            )
        }

        findViewById<TextView>(R.id.city_text).setOnClickListener {
            val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // The keyboard is hidden before the picker opens so it does not cover the picker.
            if (inputManager.isActive)
                inputManager.hideSoftInputFromWindow(findViewById<TextView>(R.id.city_text).applicationWindowToken, 0)
            showCityPicker()
        }
        findViewById<AppCompatButton>(R.id.next_step_btn).setOnClickListener {
            submitStoreInfo()
        }

        findViewById<TextView>(R.id.send_code_text_view).clickWithTrigger {
            requestVerifyCode()
        }

        findViewById<AppCompatButton>(R.id.staff_next_btn).clickWithTrigger {
            verifyPhoneAndCode()
        }

        findViewById<EditTextField>(R.id.phone_num_edit_text).addTextChangedListener(object : TextWatcher {
            // Validation runs only when the trimmed text is exactly 11 characters long. An invalid
            // number turns the text red and shows a toast; a valid one restores the normal color.
            // Other lengths leave the color as it was.
            override fun afterTextChanged(editable: Editable?) {
                if (editable.toString().trim().length == 11) {
                    if (!editable.toString().isPhoneNumber()) {
                        findViewById<EditTextField>(R.id.phone_num_edit_text).textColor = ContextCompat.getColor(this@InputStoreInfoActivity, R.color.red_font_DB3030)
                        Toast.makeText(this@InputStoreInfoActivity, "手机号码格式错误", Toast.LENGTH_SHORT).show()
                    } else {
                        findViewById<EditTextField>(R.id.phone_num_edit_text).textColor = ContextCompat.getColor(this@InputStoreInfoActivity, R.color.black_font_333333)
                    }
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })
    }


    /**
     * An empty field and a malformed number each stop with their own toast. Only a number passing
     * isPhoneNumber is sent under the "phoneNo" key; on success the presenter calls
     * onVerifyCodeSent.
     */
    private fun requestVerifyCode() {
        phoneNum = findViewById<EditTextField>(R.id.phone_num_edit_text).text.toString()
        if (phoneNum.isEmpty()) {
            val errorMsg = getString(R.string.phone_can_not_be_empty)
            Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show()
            return
        }

        if (!phoneNum.isPhoneNumber()) {
            Toast.makeText(this, getString(R.string.phone_num_error), Toast.LENGTH_SHORT).show()
            return
        }

        val key = "phoneNo"
        presenter?.requestVerifyCode(mutableMapOf(key to phoneNum))
    }

    /**
     * Unlike requestVerifyCode, there is no separate empty check here; an empty phone falls into
     * the isPhoneNumber failure. The code is trimmed and must be non-empty, and it is sent with
     * the phone and the userId from the intent.
     */
    private fun verifyPhoneAndCode() {
        phoneNum = findViewById<EditTextField>(R.id.phone_num_edit_text).text.toString()
        if (!phoneNum.isPhoneNumber()) {
            val errorMsg = getString(R.string.phone_num_error)
            Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show()
            return
        }

        val codeEditView = findViewById<AppCompatEditText>(R.id.code_edit_text)
        val code = codeEditView.text.toString().trim()
        if (code.isEmpty()) {
            val errorMsg = getString(R.string.code_can_not_be_empty)
            Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show()

            return
        }

        val params = mutableMapOf<String, Any>(
                Pair("phoneNo", phoneNum),
                Pair("messageCode", code),
                Pair("userId", userId)
        )
        presenter?.staffRegister(params)
    }

    /**
     * Slides the guide panel in from the right. It starts offset by its own width plus the screen
     * width, then moves to 0 over 300 ms. For example, a 1080 px wide panel on a 1080 px screen
     * starts at translationX 2160.
     */
    private fun playGuideAnimation() {
        ObjectAnimator.ofFloat(findViewById<RelativeLayout>(R.id.guide_layout), "translationX", findViewById<RelativeLayout>(R.id.guide_layout).width.toFloat() + DisplayUtils.getScreenWidth(this), 0f).apply {
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(p0: Animator?) {
                }

                // After the slide finishes, the label color changes and the toolbar shortcut to
                // the main screen appears.
                override fun onAnimationEnd(p0: Animator?) {
                    findViewById<TextView>(R.id.about_sys_text).textColor = ContextCompat.getColor(this@InputStoreInfoActivity, R.color.blue_font_537FB7)
                    rightTextView?.visibility = View.VISIBLE
                }

                override fun onAnimationCancel(p0: Animator?) {
                }

                override fun onAnimationStart(p0: Animator?) {
                    // The panel becomes visible only when the animation starts, so it is never
                    // seen at its resting position before sliding in.
                    findViewById<RelativeLayout>(R.id.guide_layout).visibility = View.VISIBLE
                }
            })
            duration = 300
        }.start()
    }

    /**
     * Posts "finish_login_act" on RxBus so any subscriber listening for it can close, then opens
     * MainActivity and finishes this activity.
     */
    private fun goToMain() {
        RxBus.default.post("finish_login_act")
        startActivity<MainActivity>()
        finish()
    }

    @SuppressLint("InflateParams")
    private fun setupGuidePages() {
        // The six guide pages are inflated without a parent because the pager adapter attaches
        // them.
        val view1 = LayoutInflater.from(this).inflate(R.layout.layout_guide_0, null)
        val view2 = LayoutInflater.from(this).inflate(R.layout.layout_guide_1, null)
        val view3 = LayoutInflater.from(this).inflate(R.layout.layout_guide_2, null)
        val view4 = LayoutInflater.from(this).inflate(R.layout.layout_guide_3, null)
        val view5 = LayoutInflater.from(this).inflate(R.layout.layout_guide_4, null)
        val view6 = LayoutInflater.from(this).inflate(R.layout.layout_guide_5, null)

        val dataSources = arrayListOf<View>(view1, view2, view3, view4, view5, view6)

        findViewById<PageIndicatorView>(R.id.pageIndicatorView).apply {
            // The indicator count comes from the list size, so adding a page to dataSources keeps
            // the dots in step.
            setCount(dataSources.size)
            setSelection(0)
        }

        findViewById<ViewPager>(R.id.view_pager).adapter = GuidePagerAdapter(dataSources)
        findViewById<ViewPager>(R.id.view_pager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(p0: Int) {
            }

            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {
            }

            override fun onPageSelected(p0: Int) {
                // Keeps the dot indicator on the page the pager shows.
                findViewById<PageIndicatorView>(R.id.pageIndicatorView).setSelection(p0)
            }

        })

        // add listener to start use jxc button
        view6.findViewById<Button>(R.id.start_using_btn).setOnClickListener {
            goToMain()
        }
    }

    /**
     * Top-level entries (parent == null) become provinces. Each province's children are matched by
     * parent == province.value to form cities, and each city's children form districts. For
     * example, if provinces holds A at index 0, cities[0] is every entry whose parent is A.value,
     * and districts[0][k] holds the children of cities[0][k]. Any entry whose parent matches
     * nothing is left out.
     */
    private fun loadAddressData() {
        val provincesJson = readAssetFile(applicationContext, "address.json")
        val jsonList = Gson().fromJson<List<ProvinceBean>>(provincesJson, object : TypeToken<List<ProvinceBean>>() {}.type)
        provinces.addAll(jsonList.filter { it.parent == null })
        provinces.forEach { province ->
            cities.add(jsonList.filter { it.parent == province.value })
        }

        cities.forEach { citiesList ->
            districts.add(run {
                // One inner list per city, in the same order as citiesList, so the indexes line up
                // with cities.
                val shiList = arrayListOf<List<ProvinceBean>>()
                citiesList.forEach { city ->
                    shiList.add(jsonList.filter { city.value == it.parent }.toList().run {
                        val l = arrayListOf<ProvinceBean>()
                        l.addAll(this)
                        l
                    })
                }
                shiList
            })
        }
    }

    /**
     * The city label is read only to check that a region was chosen. The province, city and
     * district codes saved by the picker are what get sent. The detail address is sent under both
     * "steet" and "address".
     */
    private fun submitStoreInfo() {
        val company = findViewById<EditTextField>(R.id.company_name_edit).text.toString().trim()
        val storeName = findViewById<EditTextField>(R.id.store_name_edit).text.toString().trim()
        val address = findViewById<EditTextField>(R.id.detail_address_edit).text.toString().trim()
        val cityString = findViewById<TextView>(R.id.city_text).text.toString().trim()

        if (validateStoreInfo(industryCode, company, storeName, address, cityString)) {
            val params = mutableMapOf<String, Any>(
                    Pair("UId", userId),
                    Pair("tenantName", company),
                    Pair("storeName", storeName),
                    Pair("province", province),
                    Pair("city", city),
                    Pair("district", district),
                    Pair("industryCode", industryCode),
                    Pair("steet", address),
                    Pair("address", address)
            )
            presenter?.storeRegister(params)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun showCityPicker() {
        // Returns silently while the address data is still loading.
        if (!addressLoaded) return
        // Reuses the picker built earlier and returns before a second one could be created.
        pickerView?.run {
            show()
            return
        }

        // The three option indexes address the parallel lists in order. The label joins the names
        // separated by two spaces, and the fields keep the value codes.
        pickerView = OptionsPickerBuilder(this@InputStoreInfoActivity, OnOptionsSelectListener { options1, option2, option3, v ->
            //返回的分别是三个级别的选中位置
            findViewById<TextView>(R.id.city_text).text = "${provinces[options1].name}  " +
                    "${cities[options1][option2].name}  " +
                    "${districts[options1][option2][option3].name}"
            province = provinces[options1].value.toString()
            city = cities[options1][option2].value.toString()
            district = districts[options1][option2][option3].value.toString()
        }).apply {
            setTitleText(getString(R.string.select_city))
            setDividerColor(ContextCompat.getColor(this@InputStoreInfoActivity, R.color.blue_font_448ABF))
            setTextColorCenter(ContextCompat.getColor(this@InputStoreInfoActivity, R.color.black_font_333333)) //设置选中项文字颜色
            setContentTextSize(16)
            setTitleSize(15)
            setTitleColor(ContextCompat.getColor(this@InputStoreInfoActivity, R.color.black_font_333333))
            setOutSideCancelable(false) //设置外部点击不可关闭
            setSubmitColor(ContextCompat.getColor(this@InputStoreInfoActivity, R.color.blue_font_448ABF))//确定按钮文字颜色
            setCancelColor(ContextCompat.getColor(this@InputStoreInfoActivity, R.color.grey_font_999999))//取消按钮文字颜色
            setContentTextSize(16)
            setLineSpacingMultiplier(1.8f)
        }.build<Any>().apply {
            // The picker gets the same list objects that loadAddressData filled.
            setPicker(provinces, cities, districts)
            show()
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so at most one toast appears.
     * Company and store names must be 2 to 20 characters and the address 5 to 30, after trimming
     * by the caller. For example, a company name of 21 characters passes the non-empty and minimum
     * checks, then fails the maximum with its own message.
     */
    private fun validateStoreInfo(industry: String, companyName: String, storeName: String, address: String, city: String): Boolean {
        if (industry.isEmpty()) {
            Toast.makeText(this, getString(R.string.please_input_industry), Toast.LENGTH_SHORT).show()
            return false
        }
        if (companyName.isEmpty()) {
            Toast.makeText(this, getString(R.string.company_name_can_not_be_empty), Toast.LENGTH_SHORT).show()
            return false
        }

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

        // city here is the displayed region label, so it is empty only while no region has been
        // picked.
        if (city.isEmpty()) {
            Toast.makeText(this, getString(R.string.select_province_city_area), Toast.LENGTH_SHORT).show()
            return false
        }

        if (address.isEmpty()) {
            Toast.makeText(this, getString(R.string.address_can_not_be_empty), Toast.LENGTH_SHORT).show()
            return false
        }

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

    override fun createPresenter() = InputStorePresenter(this)

    override fun getOverlayView() = null

    /**
     * The three message callbacks ignore a null message and otherwise show it as a short toast.
     */
    override fun showToastMessage(message: String?) {
        message?.run {
            Toast.makeText(this@InputStoreInfoActivity, message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Called by the presenter once a code request succeeds; only then is the resend button locked
     * by the countdown.
     */
    override fun onVerifyCodeSent() {
        startCountdown()
    }

    private fun startCountdown() {
        // On each tick, the send button is made unclickable and shows the resend text with the
        // remaining seconds. onComplete restores the click and the original label.
        countdown(60).subscribe(object : Observer<Long> {
            override fun onNext(time: Long) {
                findViewById<TextView>(R.id.send_code_text_view).apply {
                    isClickable = false
                    text = "${getString(R.string.send_verify_code_again)}${time}s"
                }
            }

            override fun onSubscribe(d: Disposable) {
                // Cancels any earlier countdown before keeping the new one, so two countdowns
                // never write to the same label.
                disposable?.dispose()
                disposable = d
            }

            override fun onError(e: Throwable) {

            }

            override fun onComplete() {
                findViewById<TextView>(R.id.send_code_text_view).apply {
                    isClickable = true
                    text = getString(R.string.send_verify_code)
                }
            }

        })
    }

    override fun showWarningMessage(message: String?) {
        message?.run {
            Toast.makeText(this@InputStoreInfoActivity, message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The store form is hidden before the guide slides in, leaving only the guide on screen.
     */
    override fun onStoreRegistered(user: User) {
        // 记录用户信息
        saveUser(user)

        findViewById<LinearLayout>(R.id.input_layout).visibility = View.GONE
        playGuideAnimation()
    }

    override fun showErrorMessage(message: String?) {
        message?.run {
            Toast.makeText(this@InputStoreInfoActivity, message, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onStaffRegistered(user: User) {
        // Posts "finish_registered_type_act" on RxBus for any subscriber listening for it, then
        // saves the user and shows the guide in place of the staff form.
        RxBus.default.post("finish_registered_type_act")

        // 加入员工，记录用户信息
        saveUser(user)

        findViewById<LinearLayout>(R.id.staff_layout).visibility = View.GONE
        playGuideAnimation()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result with request code 21 and non-null data is used. A null
        // industryCode becomes an empty string, which makes store validation fail.
        if (resultCode == RESULT_OK && requestCode == 21 && data != null) {
            val industryInfo = data.getParcelableExtra<IndustryInfo>("industry_select")
            this.industryCode = industryInfo.industryCode ?: ""
            findViewById<TextView>(R.id.industry_text).text = industryInfo.industryName
        }
    }

    override fun onDestroy() {
        // Stops the countdown so its callbacks do not touch views after the activity is gone.
        disposable?.dispose()
        super.onDestroy()
    }
}
