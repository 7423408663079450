/*
 * Shows the goods a cash register can sell as rows with name, article number, price, sold count, a
 * sold-out overlay and a thumbnail. Before a row is drawn, its bean's count and price are
 * overwritten from the matching entry in selectedDetails, so the list mirrors what the user has
 * already picked. updateGoodsList fills or refills the rows, and syncGoodsDetail pushes one edited
 * detail back into the matching rows. When a detail's total drops to zero, syncGoodsDetail also
 * removes it from selectedDetails. A tap on a row hands its bean to itemClick.
 */
package com.melbebex.android.jxc.cashregister.adapter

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

class CashRegisterSelectGoodsListAdapter(
    private val context: Context,
    private var selectedDetails: ArrayList<CommonGoodsDetail>?,
    private val list: MutableList<CommonGoodsBean> = mutableListOf(),
    private val itemClick: (CommonGoodsBean) -> Unit
) : RecyclerView.Adapter<CashRegisterSelectGoodsListAdapter.CashRegisterSelectGoodsViewHolder>() {

    class CashRegisterSelectGoodsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CashRegisterSelectGoodsViewHolder {
        return CashRegisterSelectGoodsViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_purchase_select_goods_list, parent, false)
        )
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(viewHolder: CashRegisterSelectGoodsViewHolder, position: Int) {
        val bean = list[position]
        // Each detail with the same goodsId mutates the bean in place, so the summed count and
        // price stay on the bean after binding. For example, SKUs with selectedNum 2, null and 3
        // give 5. If several details share a goodsId, the last one in the list wins.
        selectedDetails?.forEach {
            if (it?.goodsId == bean?.goodsId) {
                var sum = 0
                it?.orderViewGoodsSkuVO?.forEach { sku ->
                    sum += sku?.selectedNum ?: 0
                }
                bean?.selectedNum = sum
                // A modified price takes precedence over the retail price, which is used only when
                // modifyPrice is null.
                bean?.retailPrice = it?.modifyPrice ?: it?.retailPrice
            }
        }

        viewHolder.itemView.run {
            tv_goods_name.text = bean?.goodsName
            tv_goods_code.text = context.getString(R.string.goods_num) + bean?.articleNumber
            tv_price_title.text = "销售价："
            tv_price.text = "￥${String.format("%.2f", bean?.retailPrice ?: 0.00)}"
            tv_goods_num_title.text = "销售数："
            tv_goods_num.text = bean?.selectedNum.toString()

            // Only an isShelf of exactly 0 shows the sold-out overlay; any other value, including
            // null, hides it.
            if (bean?.isShelf == 0) {
                v_sold_out.visibility = View.VISIBLE
            } else {
                v_sold_out.visibility = View.GONE
            }

            // The listener is set on every bind, so a recycled row always reports the bean it
            // currently shows.
            root_layout.clickWithTrigger {
                itemClick(bean)
            }
            /*          设置缩略图       */
            val imageUrl = bean?.imageUrl
            // The tag is written just before the check, so the check turns on whether imageUrl is
            // non-empty. A null or empty URL shows the placeholder image.
            select_goods_image.setTag(R.id.select_goods_image,imageUrl)
            if (select_goods_image.getTag(R.id.select_goods_image) == imageUrl && !imageUrl.isNullOrEmpty())
                ImageLoader.loadImage(select_goods_image, "https://api.shop.example//img" + imageUrl.toImagePath(), R.mipmap.no_picture, R.mipmap.no_picture)
            else
                select_goods_image.setImageResource(R.mipmap.no_picture)
        }
    }

    override fun getItemCount() = list.size

    // With clear true the rows are replaced; with clear false the data is appended. Either way the
    // whole list is redrawn.
    fun updateGoodsList(data: List<CommonGoodsBean>, clear: Boolean) {
        if (clear) {
            list.clear()
        }
        list.addAll(data)
        notifyDataSetChanged()
    }

    // Totals the SKU counts of one detail. A total of zero drops the detail from selectedDetails,
    // so onBindViewHolder stops reapplying it. Matching rows take the detail's retailPrice and the
    // total and are redrawn one by one.
    fun syncGoodsDetail(detail: CommonGoodsDetail) {
        var sum = 0
        detail.orderViewGoodsSkuVO?.forEach {
            sum += it?.selectedNum ?: 0
        }

        if (sum == 0) {
            selectedDetails?.remove(detail)
        }

        list.forEach {
            if (it?.goodsId == detail.goodsId) {
                it?.retailPrice = detail.retailPrice
                it?.selectedNum = sum
                // indexOf returns the position of the first element equal to this bean.
                notifyItemChanged(list.indexOf(it))
            }
        }
    }

}
