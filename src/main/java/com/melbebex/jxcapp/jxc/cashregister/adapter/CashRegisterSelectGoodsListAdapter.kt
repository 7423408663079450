/*
 * Shows a list of goods beans, each row with name, article number, price, selected count, a shelf
 * label and an image, and reports row taps through itemClick. At bind time each bean takes its
 * selected count and price from the matching entry in details, where the count is summed over that
 * entry's SKU list. refreshGoods replaces or extends the shown beans. updateGoodsSelection pushes
 * one detail's new totals back into the matching beans and redraws only those rows. Both bind and
 * update change the beans in goods in place, so any other holder of the same beans sees the new
 * values.
 */
package com.melbebex.jxcapp.jxc.cashregister.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.jxcapp.jxc.bean.goods.CommonGoodsBean
import com.melbebex.jxcapp.jxc.bean.goods.CommonGoodsDetail
import com.melbebex.jxcapp.jxc.common.checkImageUrl
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import base.core.ui.widget.image.ImageLoader2
import base.core.res.ViewIds

class CashRegisterSelectGoodsListAdapter(
    private val context: Context,
    private var details: ArrayList<CommonGoodsDetail>?,
    private var goods: MutableList<CommonGoodsBean> = mutableListOf(),
    private val itemClick: (CommonGoodsBean?) -> Unit
) : RecyclerView.Adapter<CashRegisterSelectGoodsListAdapter.SelectGoodsViewHolder>() {

    class SelectGoodsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun getItemCount(): Int {
        return goods.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(viewHolder: SelectGoodsViewHolder, position: Int) {
        val commonGoodsBean: CommonGoodsBean? = goods[position]
        // Each detail whose goodsId equals the bean's sets the bean's selectedNum to the sum over
        // that detail's SKUs, and its price to modifyPrice when set, else retailPrice. For
        // example, SKUs with 2, null and 3 give 5. When no detail matches, the bean keeps its own
        // values.
        if (details!=null && details!!.isNotEmpty())
            details?.forEach {
                if (it?.goodsId == commonGoodsBean?.goodsId){
                    var selectNum = 0
                    it?.orderViewGoodsSkuVO?.forEach {
                        selectNum += it?.selectedNum ?: 0
                    }
                    commonGoodsBean?.selectedNum = selectNum
                    commonGoodsBean?.retailPrice = (it?.modifyPrice ?: it?.retailPrice)
                }
            }
        viewHolder.itemView.apply {
            findViewById<TextView>(ViewIds.goods_name_text).text = commonGoodsBean?.goodsName
            findViewById<TextView>(ViewIds.goods_num_text).text =
                context.getString(R.string.goods_num) + commonGoodsBean?.articleNumber

            findViewById<TextView>(ViewIds.price_name_text).text = "销售价："
            // The price shows with two decimals after the escaped sign, so 12.5 reads 12.50 and a
            // null price reads 0.00.
            findViewById<TextView>(ViewIds.price_text).text =
                "\uFFE5${String.format("%.2f", commonGoodsBean?.retailPrice ?: 0.0)}"

            findViewById<TextView>(ViewIds.num_name_text).text = "销售数："
            findViewById<TextView>(ViewIds.purchase_num).text =
                "${commonGoodsBean?.selectedNum}"

            val isShelf = commonGoodsBean?.isShelf
            // The shelf label shows only when isShelf is exactly 0; null or any other value hides
            // it.
            findViewById<TextView>(ViewIds.isShelf_text).visibility =
                if (isShelf == null || isShelf != 0) View.GONE else View.VISIBLE

            // The click hands over the bean captured at this bind, not one looked up at tap time.
            findViewById<LinearLayout>(ViewIds.root_layout).clickWithTrigger {
                itemClick(commonGoodsBean)
            }

            val imgUrl = commonGoodsBean?.imageUrl
            val selectGoodsImage = findViewById<ImageView>(ViewIds.select_goods_image)
            selectGoodsImage.setTag(R.id.select_goods_image, imgUrl)
            if (selectGoodsImage.getTag(R.id.select_goods_image) == imgUrl && imgUrl?.isNotEmpty() == true) {
                checkImageUrl(imgUrl)
                // A non-empty url is appended to the fixed host prefix, with the placeholder used
                // while loading and on error. Otherwise the placeholder is set directly, so a
                // recycled view never keeps another row's picture.
                ImageLoader2.load(
                    selectGoodsImage,
                    "https://api.shop.example//img" + imgUrl,
                    R.mipmap.no_picture,
                    R.mipmap.no_picture
                )
            } else {
                selectGoodsImage.setImageResource(R.mipmap.no_picture)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectGoodsViewHolder {
        return SelectGoodsViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.item_purchase_select_goods_list,
                parent,
                false
            )
        )
    }

    /**
     * When isRefresh is true, newGoods replaces the list; when it is false, newGoods is appended
     * after the current rows. Either way every row is rebound.
     */
    fun refreshGoods(newGoods: List<CommonGoodsBean>, isRefresh: Boolean) {
        if (isRefresh) goods.clear()
        goods.addAll(newGoods)
        notifyDataSetChanged()
    }

    /**
     * A detail whose SKU counts sum to 0 is dropped from details, so later binds no longer find
     * it. Every bean with the same goodsId gets the detail's retailPrice (not modifyPrice) and the
     * total, and only that bean's row is redrawn.
     */
    fun updateGoodsSelection(commonGoods: CommonGoodsDetail) {
        var totalNum = 0
        commonGoods.orderViewGoodsSkuVO?.forEach {
            totalNum += it?.selectedNum ?: 0
        }
        if (totalNum == 0)
            details?.remove(commonGoods)
        goods.forEach {
            if (it?.goodsId == commonGoods.goodsId) {
                it?.retailPrice = commonGoods.retailPrice
                it?.selectedNum = totalNum
                notifyItemChanged(goods.indexOf(it))
            }
        }
    }
}
