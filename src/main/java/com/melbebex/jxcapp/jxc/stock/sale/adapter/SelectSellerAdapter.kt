/*
 * RecyclerView adapter that lists sellers as "name-phone" rows and lets the user tick them into a
 * selection capped by a maximum count. The selection lives in selectList, which the caller may
 * pass in and reads back through selectedList. Both binding and clicks ask replaceIfSelected
 * whether a row is picked by id, and each toggle redraws every row 200 ms later.
 */
package com.melbebex.jxcapp.jxc.stock.sale.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.jxcapp.jxc.bean.stock.StoreUserInfo
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import kotlinx.android.synthetic.main.item_select_seller_list.view.*

class SelectSellerAdapter(private val context: Context, private val list: ArrayList<StoreUserInfo?> = ArrayList(), private val selectList: ArrayList<StoreUserInfo?> = ArrayList()) : RecyclerView.Adapter<SelectSellerAdapter.ViewHolder>() {

    private var maxSelectCount = 2

    val selectedList: ArrayList<StoreUserInfo?>
        get() = selectList

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * 设置最大可选择数量
     */
    fun setMaxSelectCount(count: Int) {
        // Zero or negative counts are ignored, so the cap stays at its previous value.
        if (count > 0) {
            maxSelectCount = count
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectSellerAdapter.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_select_seller_list, parent, false)
        return ViewHolder(view)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(viewHolder: SelectSellerAdapter.ViewHolder, position: Int) {
        val info = list[position]
        val itemView = viewHolder.itemView
        // A null row or null field shows as the text "null" in this template.
        itemView.seller_name.text = "${info?.userName}-${info?.phoneNum}"

        //显示是否已选中
        if (replaceIfSelected(info)) {
            itemView.image_view.visibility = View.VISIBLE
        } else {
            itemView.image_view.visibility = View.GONE
        }

        itemView.root_layout.clickWithTrigger(block = {
            if (replaceIfSelected(info)) {
                // replaceIfSelected has just stored this same object, so remove finds it.
                selectList.remove(info)
                itemView.root_layout.postDelayed({ notifyDataSetChanged() }, 200)
            } else {
                // With the default cap of 2 and two sellers picked, a third tap only shows this
                // toast.
                if (selectList.size == maxSelectCount) {
                    Toast.makeText(itemView.context, "最多只能选择${maxSelectCount}位销售员", Toast.LENGTH_SHORT).show()
                } else {
                    selectList.add(info)
                    itemView.root_layout.postDelayed({ notifyDataSetChanged() }, 200)
                }
            }
        })
    }

    //若已选中，则用当前数据替换已选列表中相同 id 的项
    fun replaceIfSelected(info: StoreUserInfo?): Boolean {
        // Matches by id, so a stale copy of a seller still counts as selected.
        for (selectUser: StoreUserInfo? in selectList) {
            if (selectUser?.id == info?.id) {
                selectList.remove(selectUser)
                // The replaced entry moves to the end of the selection.
                selectList.add(info)
                // Returning right after changing the list stops the loop from iterating a modified
                // list.
                return true
            }
        }
        return false
    }

    fun updateData(data: List<StoreUserInfo>) {
        if (list.isNotEmpty()) {
            list.clear()
        }
        list.addAll(data)
        notifyDataSetChanged()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
