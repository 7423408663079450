/*
 * Lists the keys of categoryMap as selectable category tabs and hands the chosen category's SKU
 * list to itemClick. Each tab carries a badge that sums tempSelectedNum over that category's SKUs.
 * categoryNames is copied once in init, in the map's insertion order, and positions index into it,
 * so positions stay aligned only while the map keeps the keys it had at construction.
 * selectedPosition starts at -1, meaning none, and is set by a tap, by selectFirstCategory or by
 * selectCategory; each of these redraws every row and then fires itemClick.
 */
package com.melbebex.jxcapp.jxc.cashregister.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.jxcapp.jxc.bean.goods.CommonGoodsSku
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import base.core.res.ViewIds

class DialogCashRegisterGridAdapter(
    private val context: Context, private val categoryMap: LinkedHashMap<String, List<CommonGoodsSku>?>,
    private val itemClick: (List<CommonGoodsSku>?) -> Unit
) : RecyclerView.Adapter<DialogCashRegisterGridAdapter.GridViewHolder>() {

    private var selectedPosition = -1
    class GridViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    private val categoryNames = arrayListOf<String>()

    init {
        categoryMap.forEach {
            categoryNames.add(it.key)
        }
    }

    /**
     * Needs at least one category, because on an empty map categoryNames[0] throws.
     */
    fun selectFirstCategory() {
        selectedPosition = 0
        notifyDataSetChanged()
        itemClick(categoryMap[categoryNames[selectedPosition]])
    }

    override fun getItemCount(): Int {
        return categoryMap.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GridViewHolder {
        return GridViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.item_cash_register_grid,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(viewHolder: GridViewHolder, position: Int) {
        val categoryName: String = categoryNames[position]
        // The badge total for SKUs with tempSelectedNum 1, null and 2 is 3; a total of 0 hides the
        // badge.
        var selectedSize = 0
        // the list read at bind time is the one handed to the click callback
        val skuList = categoryMap[categoryName]
       skuList?.forEach {
                selectedSize += it?.tempSelectedNum ?: 0
            }
        viewHolder.itemView.apply {
            val textView = findViewById<TextView>(ViewIds.text_view)
            val numTextView = findViewById<AppCompatTextView>(ViewIds.num_text)
            textView.text = categoryName
            numTextView.text = selectedSize.toString()
            if (selectedPosition == position) {
                textView.setBackgroundResource(R.drawable.shape_edf5ff_radius_2)
                textView.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.blue_font_448ABF
                    )
                )
            } else {
                textView.setBackgroundResource(R.drawable.shape_f5f5f5_radius_2)
                textView.setTextColor(ContextCompat.getColor(context, R.color.black_font_333333))
            }
            if (selectedSize != 0) {
                numTextView.visibility = View.VISIBLE
            } else {
                numTextView.visibility = View.GONE
            }
            findViewById<TextView>(ViewIds.text_view).clickWithTrigger {
                // adapterPosition is read at tap time, since the position passed to this bind can
                // be stale once rows move.
                selectedPosition = viewHolder.adapterPosition
                notifyDataSetChanged()
                itemClick(skuList)
            }
        }
    }

    /**
     * An unknown name leaves both the selection and the callback untouched.
     */
    fun selectCategory(categoryName: String) {
        val index = categoryNames.indexOf(categoryName)
        if (index < 0) return
        selectedPosition = index
        notifyDataSetChanged()
        itemClick(categoryMap[categoryNames[selectedPosition]])
    }

    /**
     * Returns true when no SKU in any category has tempSelectedNum above 0. A null count counts as
     * 0, and a null list counts as nothing selected.
     */
    fun isNothingSelected(): Boolean {
        categoryNames.forEach {
            if ((categoryMap[it])?.any { sku -> sku?.tempSelectedNum?:0 > 0  } == true)
                return false
        }
        return true
    }
}
