/*
 * Shows a grid with one cell per spec group, one group per map key, in the order of the
 * LinkedHashMap. Each cell shows a badge with the sum of its SKUs' tempSelectedNum. The keys are
 * copied into groupKeys once at construction, so positions map to keys by that copy. Selecting a
 * group moves selectedPosition, redraws the grid for the highlight and hands that group's SKU list
 * to itemClick. A selection can come from a tap, selectFirstGroup or selectGroup.
 */
package com.melbebex.android.jxc.cashregister.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.goods.CommonGoodsSku
import com.melbebex.android.jxc.common.clickWithTrigger
import compat.ColorCompat
import kotlinx.android.synthetic.main.item_cash_register_grid.view.*

class DialogCashRegisterGridAdapter(
    private val context: Context,
    private val map: LinkedHashMap<String?, MutableList<CommonGoodsSku?>>,
    private val itemClick: (MutableList<CommonGoodsSku?>?) -> Unit
) : RecyclerView.Adapter<DialogCashRegisterGridAdapter.DialogCashRegisterGridViewHolder>() {

    private val groupKeys = mutableListOf<String?>()
    // A value of -1 means no cell is highlighted until one of the selection paths runs.
    private var selectedPosition = -1 //选中的位置

    init {
        groupKeys.addAll(map.keys)
    }

    class DialogCashRegisterGridViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DialogCashRegisterGridViewHolder {
        return DialogCashRegisterGridViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_cash_register_grid, parent, false)
        )
    }

    override fun getItemCount() = map.size

    // Returns false at the first SKU with a positive temporary count in any group. It returns true
    // when there is none, including when the map is empty.
    fun isTempSelectionEmpty(): Boolean {
        groupKeys.forEach { code ->
            map[code]?.forEach {sku ->
                if ((sku?.tempSelectedNum ?: 0) > 0) return false
            }
        }
        return true

    }

    // Assumes at least one group exists, because it reads groupKeys[0] directly.
    fun selectFirstGroup() {
        selectedPosition = 0
        notifyDataSetChanged()
        itemClick(map[groupKeys[0]])
    }

    override fun onBindViewHolder(viewHolder: DialogCashRegisterGridViewHolder, position: Int) {
        val spec = groupKeys[position]
        val tempGroup = map[spec] //规格下对应的sku列表

        // The badge total for this group; for example, SKU counts 1, null and 2 give 3.
        var selectedNum = 0
        tempGroup?.forEach { //规格下sku列表中选中的总数
            selectedNum += it?.tempSelectedNum ?: 0
        }

        viewHolder.itemView.run {
            text_view.text = spec

            if (selectedPosition == position) {
                text_view.setBackgroundResource(R.drawable.shape_edf5ff_radius_2)
                text_view.setTextColor(ColorCompat.getColor(context, R.color.blue_font_448ABF))
            } else {
                text_view.setBackgroundResource(R.drawable.shape_f5f5f5_radius_2)
                text_view.setTextColor(ColorCompat.getColor(context, R.color.black_font_333333))
            }

            //选中数量
            tv_selected_num.text= selectedNum.toString()
            //小角标显示
            if (selectedNum != 0) {
                tv_selected_num.visibility=View.VISIBLE
            } else {
                // A total of zero hides the badge instead of showing "0".
                tv_selected_num.visibility=View.GONE
            }

            text_view.clickWithTrigger {
                // adapterPosition is read when the click happens, so the highlight follows the
                // row's current position rather than the position captured at bind time.
                selectedPosition = viewHolder.adapterPosition
                notifyDataSetChanged()
                itemClick(tempGroup)
            }
        }
    }

    // A prop that is not among the keys is ignored, with no redraw and no callback.
    fun selectGroup(prop: String) {
        val index = groupKeys.indexOf(prop)
        if (index < 0) {
            return
        }
        selectedPosition = index
        notifyDataSetChanged()
        itemClick.invoke(map[groupKeys[selectedPosition]]) //选中规格
    }


}
