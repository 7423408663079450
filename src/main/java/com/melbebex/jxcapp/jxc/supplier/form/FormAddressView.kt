/*
 * Builds a form field for choosing a province, city and district from a three-column picker.
 * onStart parses an address asset off the main thread into three parallel lists, where cities[i]
 * holds the children of provinces[i] and districts[i][j] holds the children of cities[i][j]. The
 * lists are filled in on the UI thread. Tapping the field hides the keyboard and opens the picker,
 * which writes the chosen names into the field's value and the matching codes into its itemTag.
 * Until loading has finished, a tap does nothing.
 */
package com.melbebex.jxcapp.jxc.supplier.form

import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import app.common.ui.form.item.control.FormItemControlFactory
import app.common.ui.form.item.control.FormItemInfo
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.melbebex.android.jxc.R
import com.melbebex.jxcapp.jxc.bean.ProvinceBean
import com.melbebex.jxcapp.jxc.common.readAsset
import com.melbebex.jxcapp.jxc.supplier.form.view.SimpleEditView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class FormAddressView(context: FragmentActivity, control: FormItemInfo) : FormItemControlFactory(context, control) {

    /**
     * 省级
     */
    private val provinces = ArrayList<ProvinceBean>()
    /**
     * 城市级
     */
    private val cities = ArrayList<List<ProvinceBean>>()
    /**
     * 区级
     */
    private val districts = ArrayList<List<List<ProvinceBean>>>()

    /**
     * Subclassing TypeToken keeps the generic element type at runtime, so Gson can build
     * ProvinceBean items and not plain maps.
     */
    class ProvinceListType : TypeToken<List<ProvinceBean>>()

    override fun onStart() {
        doAsync {
            val list = Gson().fromJson<List<ProvinceBean>>(
                readAsset(context, "address.json"),
                ProvinceListType().type
            )
            // Entries with a null parent are top level, and every lower entry is linked to its
            // parent by matching its parent field to the parent's value.
            val p = list.filter { it.parent == null }
            val cs = ArrayList<List<ProvinceBean>>()
            val ds = ArrayList<List<List<ProvinceBean>>>()
            for (province in p) {
                // Each level rescans the full list, so the cost grows with (provinces + cities) ×
                // entries.
                val c = list.filter { it.parent == province.value }
                cs.add(c)

                val dd = ArrayList<List<ProvinceBean>>()
                c.forEach {
                    // A city with no matching children adds an empty list, so districts keeps the
                    // same shape as cities.
                    val d = list.filter { d -> it.value == d.parent }
                    dd.add(d)
                }
                ds.add(dd)
            }
            // The shared lists are changed only here on the UI thread, where showPicker also runs,
            // so a tap sees either none or all three lists.
            uiThread {
                provinces.addAll(p)
                cities.addAll(cs)
                districts.addAll(ds)
            }
        }
    }

    override fun createView() = SimpleEditView(context).also { editView ->
        editView.tag = control
        // Only the string "1" makes the field required.
        editView.required = control.required == "1"
        editView.key = control.key
        editView.scrollBarStyle = View.SCROLLBARS_INSIDE_INSET
        // A saved value is shown in place of the hint, and the hint is used only when the value is
        // empty.
        if (control.value.isNotEmpty()) {
            editView.value = control.value
        } else {
            editView.hint = control.hint
        }
        editView.onValueEvent = {
            val inputMethodManager =
                ContextCompat.a(context, InputMethodManager::class.java) as InputMethodManager
            if (inputMethodManager.isActive) {
                inputMethodManager.hideSoftInputFromWindow(it.applicationWindowToken, 0)
            }
            showPicker(editView)
        }
    }

    private fun showPicker(editView: SimpleEditView) {
        // Returns silently while the asset is still loading, or if it held no top-level entries.
        if (provinces.isEmpty()) return
        val pvOptions = OptionsPickerBuilder(
            context,
            OnOptionsSelectListener { options1, options2, options3, v ->
                //返回的分别是三个级别的选中位置
                //设置编辑框的值
                editView.value =
                    "${provinces[options1].name} ${cities[options1][options2].name} ${districts[options1][options2][options3].name}"
                //储存选中的id
                editView.itemTag =
                    "${provinces[options1].value} ${cities[options1][options2].value} ${districts[options1][options2][options3].value}"
            })
            .setTitleText(context.getString(R.string.select_city))
            .setDividerColor(ContextCompat.a(context, R.color.blue_font_448ABF))
            .setTextColorCenter(ContextCompat.a(context, R.color.black_font_333333))
            .setContentTextSize(16)
            .setTitleSize(15)
            .setTitleColor(ContextCompat.a(context, R.color.black_font_333333))
            .setOutSideCancelable(false)
            .setSubmitColor(ContextCompat.a(context, R.color.blue_font_448ABF))
            .setCancelColor(ContextCompat.a(context, R.color.grey_font_999999))
            .setContentTextSize(16)
            .setLineSpacingMultiplier(1.8f)
            .build<Any>()
        // All three lists must share their indexing, because the picker uses the first column's
        // index to choose the second column's list and both indexes to choose the third.
        pvOptions.setPicker(provinces, cities, districts)
        pvOptions.show()
    }

}
