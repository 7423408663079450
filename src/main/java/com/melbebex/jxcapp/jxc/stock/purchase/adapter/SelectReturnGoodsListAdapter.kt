/*
 * Shows the goods picked for a purchase return in a RecyclerView, one row per entry of goodsBeans.
 * Before each row is drawn, its quantity and price are overwritten from the matching entries of
 * goodsDetails, so those detail records decide what the row shows. setGoods replaces or extends
 * the list and redraws every row, while refreshGoodsItem updates one bean from a single detail and
 * redraws only that row. A tap on a row passes that row's bean to itemClick.
 */
package com.melbebex.jxcapp.jxc.stock.purchase.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.melbebex.android.jxc.R
import com.melbebex.jxcapp.jxc.bean.goods.CommonGoodsBean
import com.melbebex.jxcapp.jxc.bean.goods.CommonGoodsDetail
import com.melbebex.jxcapp.jxc.common.printLog
import com.melbebex.jxcapp.jxc.common.clickWithTrigger

import lib.base.common.image.util.ImageLoader2

import kotlinx.android.synthetic.main.item_purchase_select_goods_list.view.*

/**
 * 选择商品列表适配器
 */
class SelectReturnGoodsListAdapter(
    val context: Context,
    private val goodsDetails: ArrayList<CommonGoodsDetail?>?,
    var goodsBeans: MutableList<CommonGoodsBean?> = mutableListOf(),
    private val itemClick: (bean: CommonGoodsBean?) -> Unit
) : RecyclerView.Adapter<SelectReturnGoodsListAdapter.SelectGoodsViewHolder>() {
    override fun getItemCount(): Int {
        return goodsBeans.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(viewHolder: SelectGoodsViewHolder, position: Int) {
        val bean = goodsBeans[position]
        // For each detail whose goodsId equals the row's, the loop copies that detail's values
        // onto the bean. It does not stop at the first match, so the last matching detail wins.
        if (!goodsDetails.isNullOrEmpty()) {
            for (itemBean in goodsDetails) {
                if (itemBean?.goodsId == bean?.goodsId) {
                    // A null SKU counts as 0, and a null SKU list gives 0. For example, SKUs with
                    // 2, null and 3 give a quantity of 5.
                    var skuNum: Int = itemBean?.orderViewGoodsSkuVO?.sumBy { skuBean ->
                        skuBean?.selectedNum ?: 0
                    }
                    ?:0
                    bean?.selectedNum = skuNum
                    // Here the shown price comes from modifyPrice, while refreshGoodsItem copies
                    // costPrice.
                    bean?.costPrice = itemBean?.modifyPrice
                }
            }
        }

        viewHolder.itemView.apply {
            this.goods_name_text.text = bean?.goodsName
            goods_num_text.text = context.getString(R.string.goods_num) + bean?.articleNumber
            this.price_name_text.text = "退货价："
            // A null price shows as 0.00, and any price is formatted to two decimals, so 3.5 shows
            // as 3.50.
            this.price_text.text = "￥" +
                    String.format("%.2f", bean?.costPrice ?: 0.toDouble())




            this.num_name_text.text = "需退货："
            purchase_num.text = bean?.selectedNum.toString()


            val isShelf = bean?.isShelf()
            // Only an isShelf value of exactly 0 shows the label, while null or any other value
            // hides it. The else branch is needed because a reused row may still show the label
            // from an earlier bean.
            if (isShelf != null && isShelf == 0){
                isShelf_text.visibility = View.VISIBLE
            } else {
                isShelf_text.visibility = View.GONE
            }
            // The listener is set again on every bind, so a reused row reports the bean it now
            // holds.
            root_layout.clickWithTrigger {
                itemClick.invoke(bean)
            }
            val imageUrl = bean?.imageUrl
            select_goods_image.apply {
                setTag(R.id.select_goods_image, imageUrl)
                if (getTag(R.id.select_goods_image) == imageUrl && !imageUrl.isNullOrEmpty()) {
                    printLog(imageUrl)
                    ImageLoader2.load(
                        this,
                        "https://api.store-system.example//img" + imageUrl,
                        R.mipmap.no_picture,
                        R.mipmap.no_picture
                    )
                } else {
                    // A null or empty URL falls back to the placeholder, which also replaces a
                    // picture left by an earlier bean.
                    setImageResource(R.mipmap.no_picture)
                }
            }
        }
    }

    override fun onCreateViewHolder(p0: ViewGroup, viewType: Int): SelectGoodsViewHolder {
        return SelectGoodsViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.item_purchase_select_goods_list, p0, false
            )
        )
    }


    class SelectGoodsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * 刷新列表中某一项商品的数量
     */
    fun refreshGoodsItem(commonGoodsDetail: CommonGoodsDetail?) {
        /**
         * A null detail or a null SKU list gives a quantity of 0.
         */
        val skuNum: Int = commonGoodsDetail?.orderViewGoodsSkuVO?.sumBy { skuBean ->
            skuBean?.selectedNum ?: 0
        }
            ?:0

        /**
         * Only the first bean with the same goodsId is updated. If no bean matches, nothing
         * changes.
         */
        val itemBeans = goodsBeans.filter {
            it?.goodsId == commonGoodsDetail?.goodsId
        }
        if (itemBeans.isNotEmpty()) {
            val commonGoodsBean = itemBeans[0]
            commonGoodsBean?.selectedNum = skuNum
            commonGoodsBean?.costPrice =  commonGoodsDetail?.costPrice
            // This rebinds the row, and onBindViewHolder then overwrites these values again from
            // any matching entry of goodsDetails.
            notifyItemChanged(goodsBeans.indexOf(commonGoodsBean))
        }
    }

    /**
     * 为适配器赋值，用于显示数据
     * @param clearOld 是否清空原来的数据列表
     */
    fun setGoods(data: List<CommonGoodsBean>, clearOld: Boolean) {
        if (clearOld) {
            goodsBeans.clear()
        }
        goodsBeans.addAll(data)
        // Every row is redrawn, even when the new data is only appended.
        notifyDataSetChanged()
    }
}
