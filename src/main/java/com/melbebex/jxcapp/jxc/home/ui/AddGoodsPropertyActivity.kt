/*
 * Lets the user add a new value for a goods category property, or edit an existing one when a
 * PropertyValue arrives in the launching intent. init reads three parcelable extras, fills the
 * form and calls loadGroups, whose presenter reply onPropertyDetailsLoaded fills propertyDetails
 * and groupNames in matching order. Tapping the group row hides the keyboard and opens a picker
 * over groupNames, and the chosen index selects the PropertyDetail whose id saveProperty sends as
 * the group. The confirm button calls saveProperty, which checks the name and asks the presenter
 * to update or add; onAddSucceeded or onAddFinished then returns RESULT_OK and closes the screen.
 */
package com.melbebex.jxcapp.jxc.home.ui

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.widget.ActionMenuView
import androidx.core.content.ContextCompat

import app.jxc.main.home.goods.presenter.AddGoodsPropertyPresenter
import app.jxc.main.home.goods.view.AddGoodsPropertyView
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.melbebex.android.jxc.R
import com.melbebex.jxc.library.base.BaseActivity
import com.melbebex.jxcapp.jxc.bean.home.goods.CategoryProperty
import com.melbebex.jxcapp.jxc.bean.home.goods.PropertyDetail
import com.melbebex.jxcapp.jxc.bean.home.goods.PropertyValue
import com.melbebex.jxcapp.jxc.common.click
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import com.melbebex.jxcapp.jxc.common.showHelpDialog
import kotlinx.android.synthetic.main.activity_add_goods_property.*

/**
 * 新增商品详情属性
 */
class AddGoodsPropertyActivity : BaseActivity<AddGoodsPropertyPresenter>(), AddGoodsPropertyView {

    // Current group: starts as the "add_property" extra and is replaced by each picker choice; its
    // id goes out as propvaluegroupId, or null when no group was passed or chosen.
    private var selectedDetail: PropertyDetail? = null
    // Supplies the category codes and propCode for every request, and propName for the title,
    // label and hint.
    private var categoryProperty: CategoryProperty? = null
    // Non-null means edit mode: the form is prefilled in init and saveProperty sends an update
    // carrying its id instead of an add.
    private var propertyValue: PropertyValue? = null

    // Stays null until the group load returns a non-empty list; it is indexed in step with
    // groupNames.
    private var propertyDetails: MutableList<PropertyDetail?>? = null
    // Holds one entry per loaded detail, in the same order, so a picker index maps straight back
    // into propertyDetails.
    private val groupNames: MutableList<String?> = mutableListOf()

    override fun initTitleBar() {
        super.initTitleBar()
        // Inflates the right-hand menu into the title bar; if the bar or its views are absent, the
        // safe calls skip the help icon entirely.
        val menuView = getTitleBar()?.findViewById<ActionMenuView>(R.id.right_menu_view)
        menuInflater.inflate(R.menu.menu_tool_bar_right_image, menuView?.menu)
        val imageView = menuView?.findViewById<ImageView>(R.id.right_image_view)
        imageView?.setImageResource(R.mipmap.title_help)
        imageView?.click {
            showHelpDialog(this@AddGoodsPropertyActivity, imageView, "帮助说明：【排序】值越小越靠前，值相同的，添加时间越早越靠前。")
        }
    }

    /**
     * 加载分组数据
     */
    private fun loadGroups() {
        // Both category codes are always sent, even when categoryProperty is null, in which case
        // they go out as null values.
        val params = mutableMapOf<String, Any?>()
        params["categoryCode"] = categoryProperty?.categoryCode
        params["industryCategoryCode"] = categoryProperty?.industryCategoryCode
        // The group lookup uses the propCode of the detail passed in, or the one on
        // categoryProperty when no detail was passed.
        params["propCode"] = selectedDetail?.propCode ?: categoryProperty?.propCode
        mPresenter?.getPropertyGroups(params)
    }

    override fun showToastMessage(message: String?) {
        message?.run {
            Toast.makeText(this@AddGoodsPropertyActivity, this, Toast.LENGTH_SHORT).show()
        }
    }

    override fun showErrorMessage(message: String?) {
        message?.run {
            Toast.makeText(this@AddGoodsPropertyActivity, this, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onAddSucceeded() {
        Toast.makeText(this, getString(R.string.add_success), Toast.LENGTH_SHORT).show()
        setResult(RESULT_OK)
        finish()
    }

    // A null or empty reply leaves both lists untouched, so a later tap on the group row shows the
    // failure toast.
    override fun onPropertyDetailsLoaded(details: MutableList<PropertyDetail?>?) {
        if (!details.isNullOrEmpty()) {
            propertyDetails = details
            details.forEach {
                groupNames.add(it?.propValueGroupName)
            }
        }
    }

    override fun onAddFinished() {
        Toast.makeText(this, getString(R.string.add_success), Toast.LENGTH_SHORT).show()
        setResult(RESULT_OK)
        finish()
    }

    /**
     * 分组Picker
     */
    private fun showGroupPicker() {
        // groupNames stays empty until the load reply arrives, so a tap before then, or after an
        // empty reply, only shows a toast.
        if (groupNames.isNullOrEmpty()) {
            Toast.makeText(this, "属性分组数据获取失败", Toast.LENGTH_SHORT).show()
            return
        }
        // options1 is the selected row in groupNames, and the same index is read from
        // propertyDetails.
        val pvOptions: OptionsPickerView<String?> = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, _, _, _ ->
            selectedDetail = propertyDetails?.get(options1)
            group_text.text = selectedDetail?.propValueGroupName
        }).setTitleText(getString(R.string.select_group)).setDividerColor(ContextCompat.getColor(this, R.color.blue_font_448ABF)).setTextColorCenter(ContextCompat.getColor(this, R.color.black_font_333333)) // Center文字的颜色
                .setContentTextSize(16).setTitleSize(18).setTitleColor(ContextCompat.getColor(this, R.color.black_font_333333)).setOutSideCancelable(false).setSubmitColor(ContextCompat.getColor(this, R.color.blue_font_448ABF)).setCancelColor(ContextCompat.getColor(this, R.color.grey_font_999999)).build()
        // Only the first option list is set, so the picker shows a single column.
        pvOptions.setPicker(groupNames, null, null)
        pvOptions.show()
    }

    /**
     * @desc 保存属性
     */
    private fun saveProperty() {
        // Surrounding whitespace is trimmed first, so a name made only of spaces is rejected as
        // empty.
        val name = property_name_edit.text?.trim().toString()
        if (name.isEmpty()) {
            Toast.makeText(this, "名称输入不能为空", Toast.LENGTH_SHORT).show()
            return
        }
        // The sort text is sent as entered after trimming; it is not checked here and may be
        // empty.
        val sort = sort_edit.text?.trim().toString()
        // The update request keys the name as propvName and omits propCode, while the add request
        // uses propvalueName and includes propCode.
        if (propertyValue != null) {
            val params = mutableMapOf<String, Any?>()
            params["id"] = propertyValue?.id
            params["propvName"] = name
            params["commonSort"] = sort
            params["propvaluegroupId"] = selectedDetail?.id
            params["categoryCode"] = categoryProperty?.categoryCode
            params["industryCategoryCode"] = categoryProperty?.industryCategoryCode
            mPresenter?.updatePropertyValue(params)
        } else {
            val params = mutableMapOf<String, Any?>()
            params["categoryCode"] = categoryProperty?.categoryCode
            params["industryCategoryCode"] = categoryProperty?.industryCategoryCode
            params["propCode"] = categoryProperty?.propCode
            params["propvalueName"] = name
            params["propvaluegroupId"] = selectedDetail?.id
            params["commonSort"] = sort
            mPresenter?.addPropertyValue(params)
        }
    }

    // Failures reported through this callback are ignored and show nothing to the user.
    override fun onFailed(message: String?) {
    }

    override fun getLayoutId(): Int = R.layout.activity_add_goods_property

    override fun getLoadingView(): View? = null

    override fun onDataReady() {}

    override fun createPresenter(): AddGoodsPropertyPresenter = AddGoodsPropertyPresenter(this)

    override fun init(savedInstanceState: Bundle?) {
        // Each extra may be absent, which leaves its field null; a missing PropertyValue puts the
        // screen in add mode.
        selectedDetail = intent.getParcelableExtra<PropertyDetail>("add_property")
        categoryProperty = intent.getParcelableExtra<CategoryProperty?>("add_category_property")
        propertyValue = intent.getParcelableExtra<PropertyValue?>("add_category_property_item")
        getTitleTextView()?.text = getString(R.string.add, categoryProperty?.propName)
        title_name.text = getString(R.string.name, categoryProperty?.propName)
        property_name_edit.hint = getString(R.string.input_name, categoryProperty?.propName)

        // The cursor is placed at the end of each prefilled text, and a null value gives position
        // 0.
        propertyValue?.run {
            property_name_edit.setText(propvName)
            property_name_edit.setSelection(propvName?.length ?: 0)
            sort_edit.setText(commonSort)
            sort_edit.setSelection(commonSort?.length ?: 0)
        }

        // Shows the group that was passed in until the picker replaces it.
        group_text.text = selectedDetail?.propValueGroupName
        // 加载分组数据
        loadGroups()

        group_layout.clickWithTrigger {
            // 隐藏键盘
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // The keyboard is hidden only if the input method is active, so it is out of the way
            // before the picker opens.
            if (imm.isActive) {
                imm.hideSoftInputFromWindow(group_layout.applicationWindowToken, 0)
            }
            showGroupPicker()
        }
        define_btn.clickWithTrigger {
            saveProperty()
        }
    }
}
