/*
 * A form for entering one value of a category property, either a new one or an edit of a value
 * passed in, with a name, a sort number and a group. initData reads the property, the group and
 * the optional value from the intent, fills the fields, and asks the presenter for the property's
 * details. showPropertyList stores those details and builds the group names that showGroupPicker
 * offers. A picked group replaces selectedPropertyDetail, whose id goes into the add or update
 * request that submitProperty builds. The presenter answers through the PropertyListView
 * callbacks, which show an error toast or return RESULT_OK and close the screen.
 */
package com.melbebex.android.jxc.home.ui

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.widget.ActionMenuView
import base.BaseActivity
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.home.goods.CategoryProperty
import com.melbebex.android.jxc.bean.home.goods.PropertyDetail
import com.melbebex.android.jxc.bean.home.goods.PropertyValue
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.android.jxc.common.click
import com.melbebex.android.jxc.common.showTipPopup
import com.melbebex.jxc.library.view.EditTextField
import app.goods.mvp.PropertyListView
import kotlinx.android.synthetic.main.activity_add_goods_property.*
import app.goods.presenter.PropertyDetailPresenter
import compat.ColorCompat

class AddGoodsPropertyActivity : BaseActivity<PropertyDetailPresenter>(), PropertyListView {

    /**
     * Starts as the "add_property" extra and is replaced whenever a group is picked. Its id is
     * sent as propvaluegroupId, and its propCode is preferred over the category's when loading
     * details.
     */
    private var selectedPropertyDetail: PropertyDetail? = null
    private var categoryProperty: CategoryProperty? = null

    /**
     * Holds one entry per element of propertyDetails, in the same order, so the picker's selected
     * index also indexes propertyDetails. Entries may be null when a group has no name.
     */
    private val groupNames = mutableListOf<String?>()
    private var propertyDetails: List<PropertyDetail>? = null
    /**
     * When non-null, the screen edits this value: initData pre-fills its fields and submitProperty
     * sends an update.
     */
    private var propertyValue: PropertyValue? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_add_goods_property
    }


    override fun initToolbar() {
        super.initToolbar()
        val toolbarMenu = toolbar?.findViewById<ActionMenuView>(R.id.right_menu_view)
        menuInflater.inflate(R.menu.menu_tool_bar_right_image, toolbarMenu?.menu)
        // The tap is wired to the icon inside the menu view, so it shows the tip popup anchored to
        // that icon.
        toolbarMenu?.findViewById<ImageView>(R.id.right_image_view)?.let { rightView ->
            rightView.setImageResource(R.mipmap.title_help)
            rightView.click {
                showTipPopup(rightView, "帮助说明：【排序】值越小越靠前，值相同的，添加时间越早越靠前。")
            }

        }

    }

    override fun initData(savedInstanceState: Bundle?) {
        selectedPropertyDetail = intent.getParcelableExtra("add_property")
        categoryProperty = intent.getParcelableExtra("add_category_property")
        propertyValue = intent.getParcelableExtra("add_category_property_item")

        getTitleView()?.text = getString(R.string.add, categoryProperty?.propName)

        tv_name.text = getString(R.string.name, categoryProperty?.propName)

        et_property_name.setHint(getString(R.string.input_name, categoryProperty?.propName))
        propertyValue?.run {
            et_property_name.setText(this.propvName)
            // Setting the selection to the text length puts the cursor at the end. A null name
            // gives 0.
            et_property_name.setSelection(this.propvName?.length ?: 0)

            et_sort.setText(this.commonSort)
            et_sort.setSelection(this.commonSort?.length ?: 0)
        }
        tv_group_title.text = selectedPropertyDetail?.propValueGroupName

        // The group picker has nothing to offer until this request answers through
        // showPropertyList.
        loadPropertyValues()

        group_layout.clickWithTrigger {
            (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).apply {
                if (this.isActive) {
                    this.hideSoftInputFromWindow(group_layout.applicationWindowToken, 0)
                }
            }

            showGroupPicker()
        }


        define_btn.clickWithTrigger {
            submitProperty()
        }
    }

    private fun loadPropertyValues() {
        presenter?.loadPropertyDetail(linkedMapOf<String, Any?>().apply {
            put("categoryCode", categoryProperty?.categoryCode)
            put("industryCategoryCode", categoryProperty?.industryCategoryCode)
            // Uses the passed group's propCode when one was given and falls back to the category
            // property's. For example, a null selectedPropertyDetail sends categoryProperty's
            // code.
            put("propCode", selectedPropertyDetail?.propCode ?: categoryProperty?.propCode)
        })
    }

    private fun submitProperty() {
        // A name of only spaces trims to empty and is rejected by the check below. The sort field
        // has no such check and may be sent empty.
        val name = et_property_name.text?.trim().toString()
        if (name.isEmpty()) {
            Toast.makeText(this, "名称输入不能为空", Toast.LENGTH_SHORT).show()
            return
        }
        val sort = et_sort.text?.trim().toString()
        // A PropertyValue passed in the intent means an existing value is edited: its id is sent
        // through updatePropValue. Without one, the request goes through addPropValue and
        // carries no id.
        if (propertyValue != null) {
            presenter?.updatePropValue(linkedMapOf<String, Any?>().apply {
                put("id", propertyValue?.id)
                put("propvName", name)
                put("commonSort", sort)
                put("propvaluegroupId", selectedPropertyDetail?.id)
                put("categoryCode", categoryProperty?.categoryCode)
                put("industryCategoryCode", categoryProperty?.industryCategoryCode)
            })
        } else {
            presenter?.addPropValue(linkedMapOf<String, Any?>().apply {
                put("categoryCode", categoryProperty?.categoryCode)
                put("industryCategoryCode", categoryProperty?.industryCategoryCode)
                put("propCode", categoryProperty?.propCode)
                put("propvalueName", name)
                put("propvaluegroupId", selectedPropertyDetail?.id)
                put("commonSort", sort)
            })
        }

    }

    /**
     * Both this and showPropValueAdded report success, return RESULT_OK to the caller and close the
     * screen.
     */
    override fun showPropValueUpdated() {
        Toast.makeText(this, getString(R.string.add_success), Toast.LENGTH_SHORT).show()
        setResult(RESULT_OK)
        finish()
    }

    /**
     * Shows the same add_success text as showPropValueUpdated.
     */
    override fun showPropValueAdded() {
        Toast.makeText(this, getString(R.string.add_success), Toast.LENGTH_SHORT).show()
        setResult(RESULT_OK)
        finish()
    }

    /**
     * This screen has no retry action and no load-state view, so onRetry2 is empty and
     * getLoadSirView returns null.
     */
    override fun onRetry2() {

    }

    override fun getLoadSirView(): View? {
        return null
    }

    /**
     * A failed detail load is not shown here. It only appears later as the empty-group toast when
     * the picker is opened.
     */
    override fun showPropertyListError(message: String?) {

    }

    /**
     * A null message shows no toast, and the screen stays open so the user can resubmit.
     */
    override fun showAddPropValueError(message: String?) {
        message?.let {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        }
    }

    override fun showUpdatePropValueError(message: String?) {
        message?.let {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        }
    }

    private fun showGroupPicker() {
        // An empty list here means the detail load failed, returned nothing, or has not answered
        // yet.
        if (groupNames.isEmpty()) {
            Toast.makeText(this, "属性分组数据获取失败", Toast.LENGTH_SHORT).show()
            return
        }
        val pvOptions =
            OptionsPickerBuilder(this@AddGoodsPropertyActivity) { options1, _, _, _ ->
                selectedPropertyDetail = propertyDetails?.get(options1)
                tv_group_title.text = selectedPropertyDetail?.propValueGroupName
            }
                .setTitleText(getString(R.string.select_group))
                .setDividerColor(ColorCompat.getColor(this, R.color.blue_font_448ABF))
                .setTextColorCenter(ColorCompat.getColor(this, R.color.black_font_333333))
                .setContentTextSize(16)
                .setTitleSize(18)
                .setTitleColor(ColorCompat.getColor(this, R.color.black_font_333333))
                .setOutSideCancelable(false)
                .setSubmitColor(ColorCompat.getColor(this, R.color.blue_font_448ABF))
                .setCancelColor(ColorCompat.getColor(this, R.color.grey_font_999999))
                .build<String?>()
        // Only one column is shown, so the second and third option lists are null.
        pvOptions.setPicker(groupNames, null, null)
        pvOptions.show()
    }

    override fun showPropertyList(list: List<PropertyDetail>?) {
        list?.let {
            // A null or empty list leaves propertyDetails and groupNames unchanged.
            if (list.isNullOrEmpty()) {
                return@let
            }
            propertyDetails = list
            // One name is appended per detail, keeping groupNames parallel to propertyDetails.
            list.forEach {
                groupNames.add(it?.propValueGroupName)
            }
        }
    }

    override fun createPresenter(): PropertyDetailPresenter {
        // The presenter gets this activity as its view, so its results come back through the
        // callbacks above.
        return PropertyDetailPresenter(this)
    }
}
