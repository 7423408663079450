/*
 * Shows the goods that can be picked for a return, one row per entry in list, with name, article
 * number, return price, quantity to return and a stop tag. Before each row is drawn, any
 * orderDetails entry with the same goodsId writes its summed SKU count and modifyPrice into that
 * row's bean, so the beans in list change in place. updateGoodsDetail applies one goods detail
 * from outside and redraws only its row, refreshData replaces or extends the rows, and a tap hands
 * the bound bean to itemClick.
 */
package com.melbebex.android.jxc.stock.purchase.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.goods.CommonGoodsBean
import com.melbebex.android.jxc.bean.goods.CommonGoodsDetail
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.android.jxc.common.toImagePath
import app.glide.ImageLoader
import kotlinx.android.synthetic.main.item_purchase_select_goods_list.view.*

class SelectReturnGoodsListAdapter(
        private val context: Context,
        private val orderDetails: ArrayList<CommonGoodsDetail?>?,
        private var list: MutableList<CommonGoodsBean?> = mutableListOf(),
        private val itemClick: (CommonGoodsBean?) -> Unit
) : RecyclerView.Adapter<SelectReturnGoodsListAdapter.SelectReturnGoodsViewHolder>() {

    // Null entries in list still count as rows and bind with blank values.
    override fun getItemCount() = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectReturnGoodsViewHolder {
        return SelectReturnGoodsViewHolder(LayoutInflater.from(context).inflate(R.layout.item_purchase_select_goods_list, parent, false))
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(viewHolder: SelectReturnGoodsViewHolder, position: Int) {
        // The bean may be null, so every read and write below goes through safe calls.
        var bean = list[position]

        // A null or empty orderDetails skips the merge and leaves the bean's own selectedNum and
        // costPrice.
        orderDetails?.takeIf { it.isNotEmpty() }?.apply {
            // Every matching entry is applied in order, so if two entries share a goodsId the last
            // one wins.
            for (mOrder in this) {
                if (mOrder?.goodsId == bean?.goodsId) {
                    // 选中的数量
                    var selectedNum = 0
                    //采购单数量
                    mOrder?.orderViewGoodsSkuVO?.forEach {
                        //商品sku
                        selectedNum += it?.selectedNum ?: 0
                    }
                    // Null SKU entries and null counts add 0; SKU counts 2, null and 3 give 5.
                    bean?.selectedNum = selectedNum
                    // modifyPrice may be null, and the price line then shows 0.00.
                    bean?.costPrice = mOrder?.modifyPrice
                }
            }
        }

        viewHolder.itemView.run {
            tvGoodsName.text = bean?.goodsName
            tvGoodsNum.text = "${context.getString(R.string.goods_num)}${bean?.articleNumber}"
            tvFees.text = "退货价："
            // Two decimals in the default locale: 12.5 shows as ￥12.50.
            tvFessValue.text = "￥${String.format("%.2f", bean?.costPrice ?: 0.0)}"
            tvNeedReturn.text = "需退货："
            tvNeedReturnValue.text = bean?.selectedNum.toString()
            // The stop tag shows only when isShelf is exactly 0; a null bean or any other value
            // hides it.
            tvStop.visibility = if (0 == bean?.isShelf) View.VISIBLE else View.GONE

            // The listener is set again on every bind so a recycled view reports the bean of its
            // current row.
            root_layout.clickWithTrigger { itemClick.invoke(bean) }
            //图片
            val imgUrl = bean?.imageUrl
            select_goods_image.setTag(R.id.select_goods_image, imgUrl)
            if (select_goods_image.getTag(R.id.select_goods_image) == imgUrl && !imgUrl.isNullOrEmpty()) {
                ImageLoader.loadImage(select_goods_image, "https://api.inventory.example//img${imgUrl.toImagePath()}",
                        R.mipmap.no_picture, R.mipmap.no_picture)
            } else {
                // An empty or null URL sets the placeholder directly, so a recycled view does not
                // keep the previous row's picture.
                select_goods_image.setImageResource(R.mipmap.no_picture)
            }
        }
    }

    class SelectReturnGoodsViewHolder(view: View) : RecyclerView.ViewHolder(view)

    // Sums the SKU counts the same way the bind does, but takes costPrice from the detail's
    // costPrice, not modifyPrice.
    fun updateGoodsDetail(goodsDetail: CommonGoodsDetail?) {
        var selectedNum = 0
        //采购单数量
        goodsDetail?.orderViewGoodsSkuVO?.forEach {
            //商品sku
            selectedNum += it?.selectedNum ?: 0
        }
        val filterList = list.filter {
            it?.goodsId == goodsDetail?.goodsId
        }.takeIf {
            it.isNotEmpty()
        }
        filterList?.let {
            // Only the first row with this goodsId is updated; if no row matches, nothing happens.
            val good: CommonGoodsBean? = it[0]
            good?.selectedNum = selectedNum
            good?.costPrice = goodsDetail?.costPrice
            notifyItemChanged(list.indexOf(good))
        }
    }

    /**
     * 刷新数据
     * @param clear 是否清空
     */
    fun refreshData(data: MutableList<CommonGoodsBean>, clear: Boolean) {
        // With clear false the new goods are appended after the current rows.
        if (clear) list.clear()
        list.addAll(data)
        this.notifyDataSetChanged()
    }
}
