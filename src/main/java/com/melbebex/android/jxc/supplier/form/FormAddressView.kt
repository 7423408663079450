/*
 * Builds an address form field that, when tapped, hides the keyboard and opens a three-level
 * province, city and district picker. After the view is built, an asset JSON file is parsed on a
 * background thread into three parallel lists. In those lists, cities[i] holds the cities of
 * provinces[i], and districts[i][j] holds the districts of cities[i][j]. Until that load ends,
 * tapping the field does nothing. Confirming a choice writes the three names, joined by spaces, as
 * the shown value and the three codes as the item tag.
 */
package com.melbebex.android.jxc.supplier.form

import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.FragmentActivity
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.ProvinceBean
import com.melbebex.android.jxc.common.readAssetFile
import com.melbebex.android.jxc.supplier.form.view.SimpleEditView
import com.google.gson.Gson
import org.jetbrains.anko.doAsync

class FormAddressView(context: FragmentActivity, control: FormItemControl) :
    FormItemView(context, control) {

    /**
     * These three lists stay index-aligned by province and city, and both loadData and the picker
     * rely on that; they are filled once and never cleared.
     */
    private val provinces = arrayListOf<ProvinceBean>()
    private val cities = arrayListOf<List<ProvinceBean>>()
    private val districts = arrayListOf<List<List<ProvinceBean>>>()

    override fun build(): View {
        // 地址
        return SimpleEditView(context).apply {
            // bind view with control
            tag = control

            // The field is marked required only when Validate is exactly "1".
            setRequired(control.Validate == "1")
            setKey(control.DisplayName)
            scrollBarStyle = View.SCROLLBARS_INSIDE_INSET
            // A stored value is shown in preference to the hint; the hint appears only when the
            // value is empty.
            if (control.Value.isNotEmpty()) {
                setValue(control.Value)
            } else {
                setHint(control.DefaultValueHint)
            }
            setOnValueEvent {

                val manager =
                    androidx.core.content.ContextCompat.getSystemService(this@FormAddressView.context, InputMethodManager::class.java) as InputMethodManager
                if (manager.isActive) { //输入法打开时关闭
                    manager.hideSoftInputFromWindow(it.applicationWindowToken, 0)
                }

                showPicker(this)

            }
        }
    }

    override fun afterBuild() {
        // Parsing runs off the main thread, so a tap that comes before it finishes meets empty
        // lists and is ignored by showPicker.
        doAsync {
            loadData()
        }
    }

    /**
     * 加载省市区
     */
    private fun loadData() {
        val json = context.readAssetFile("address.json")
        val list: List<ProvinceBean> =
            Gson().fromJson(json, object : com.google.gson.reflect.TypeToken<List<ProvinceBean>>() {}.type)

        // Entries with a null parent are top level. A city's parent equals its province's value,
        // and a district's parent equals its city's value. For example, an entry with parent "X"
        // lands under the province whose value is "X". Each filter scans the whole list again.
        val provincesTemp = list.filter {
            it.parent == null
        }
        val citiesAll = arrayListOf<List<ProvinceBean>>()
        val districtsAll = arrayListOf<List<List<ProvinceBean>>>()

        provincesTemp.forEach {
            val citiesTemp = list.filter { s ->
                s.parent == it.value
            }
            citiesAll.add(citiesTemp)

            val cityDistricts = arrayListOf<List<ProvinceBean>>()
            citiesTemp.forEach { province ->
                val districtsTemp = list.filter { s ->
                    province.value == s.parent
                }
                // The districts of a city are copied into a new list, so each city keeps an entry
                // even when it has no districts.
                cityDistricts.add(arrayListOf<ProvinceBean>().apply { addAll(districtsTemp) })
            }

            districtsAll.add(cityDistricts)
        }
        // The three lists are filled together on the main thread, so the picker never reads them
        // half built.
        context.runOnUiThread {
            provinces.addAll(provincesTemp)
            cities.addAll(citiesAll)
            districts.addAll(districtsAll)
        }
    }

    /**
     * 弹窗选择省市区
     */
    private fun showPicker(view: SimpleEditView) {
        // Guards against a tap before loadData has published its results.
        if (provinces.isEmpty()) return
        val pvOptions = OptionsPickerBuilder(context) { opt1, opt2, opt3, _ ->
            // A province without cities or a city without districts has no third name to take,
            // so confirming it leaves the value as it was.
            if (districts[opt1].getOrNull(opt2).isNullOrEmpty()) return@OptionsPickerBuilder
            // For example, options (0,1,2) give "P C D" from the names and "p c d" from the values
            // at those indexes.
            view.setValue(
                provinces[opt1].name + " " + cities[opt1][opt2].name + " " + districts[opt1][opt2][opt3].name)
            view.setItemTag(provinces[opt1].value + " " + cities[opt1][opt2].value + " " + districts[opt1][opt2][opt3].value)
        }
            .setTitleText(context.getString(R.string.select_city))
            .setDividerColor(androidx.core.content.ContextCompat.getColor(context, R.color.blue_font_448ABF))
            .setTextColorCenter(androidx.core.content.ContextCompat.getColor(context, R.color.black_font_333333))
            .setContentTextSize(16)
            .setTitleSize(15)
            .setTitleColor(androidx.core.content.ContextCompat.getColor(context, R.color.black_font_333333))
            .setOutSideCancelable(false)
            .setSubmitColor(androidx.core.content.ContextCompat.getColor(context, R.color.blue_font_448ABF))
            .setCancelColor(androidx.core.content.ContextCompat.getColor(context, R.color.grey_font_999999))
            .setContentTextSize(16)
            .setLineSpacingMultiplier(1.8f)
            .build<ProvinceBean>()

        // The nested lists are passed so that the picker's second and third columns follow the
        // first.
        pvOptions.setPicker(provinces, cities, districts)
        pvOptions.show()
    }

}
