/*
 * Lists goods that can be picked for a sales return, with each goods' return price and quantity to
 * return. goodsDetails is fixed at construction and may be null. It holds the selections made so
 * far. At bind time, each item with a matching goodsId gets its selectedNum set to the sum of its
 * SKU selectedNum values and its retailPrice set to the detail's modifyPrice. The displayed
 * numbers therefore come from those details, not from the goods list. applyGoodsDetail performs
 * the same merge for one detail later and redraws only that row. updateData replaces the list or
 * appends to it.
 */
package com.melbebex.jxcapp.jxc.stock.sale.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.common.util.image.ImageLoader2
import com.melbebex.android.jxc.R
import com.melbebex.jxcapp.jxc.bean.goods.CommonGoodsBean
import com.melbebex.jxcapp.jxc.bean.goods.CommonGoodsDetail
import com.melbebex.jxcapp.jxc.common.checkImageUrl
import com.melbebex.jxcapp.jxc.common.clickWithTrigger

class SalesReturnSelectGoodsAdapter(
    private val context: Context,
    private val goodsDetails: ArrayList<CommonGoodsDetail>?,
    private var list: MutableList<CommonGoodsBean> = mutableListOf(),
    private val itemClick: (CommonGoodsBean) -> Unit
) : RecyclerView.Adapter<SalesReturnSelectGoodsAdapter.GoodsViewHolder>() {

    override fun getItemCount(): Int = list.size

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(viewHolder: GoodsViewHolder, position: Int) {
        val item = list[position]

        // The merge writes into the item objects themselves, so the values stay in list after
        // binding. If several details share a goodsId, the last one wins.
        if (!goodsDetails.isNullOrEmpty()) {
            for (goodsDetail in goodsDetails) {
                if (goodsDetail.goodsId == item.goodsId) {
                    // Total selected quantity over all SKUs of the goods
                    var num = 0
                    val orderViewGoodsSkuVO = goodsDetail.orderViewGoodsSkuVO
                    if (orderViewGoodsSkuVO != null) {
                        for (skuVO in orderViewGoodsSkuVO) {
                            // Null SKU entries and null counts add 0. For example, SKUs with 2,
                            // null and 3 give 5.
                            num += skuVO?.selectedNum ?: 0
                        }
                    }
                    item.selectedNum = num
                    // retailPrice is overwritten even when modifyPrice is null, and the row then
                    // shows 0.00.
                    item.retailPrice = goodsDetail.modifyPrice
                }
            }
        }
        viewHolder.itemView.run {
            findViewById<TextView>(R.id.goods_name_text).text = item.goodsName

            findViewById<TextView>(R.id.goods_num_text).text = context.getString(R.string.goods_num) + item.articleNumber
            findViewById<TextView>(R.id.price_name_text).text = "退货价："
            // A null price shows "￥0.00".
            findViewById<TextView>(R.id.price_text).text = "￥" + "%.2f".format(item.retailPrice ?: 0.0)
            findViewById<TextView>(R.id.num_name_text).text = "需退货："
            findViewById<TextView>(R.id.purchase_num).text = item.selectedNum.toString()

            // Only isShelf equal to 0 shows the label; every other value hides it, which resets
            // recycled rows.
            if (item.isShelf != 0) {
                findViewById<TextView>(R.id.isShelf_text).visibility = View.GONE
            } else {
                //下架
                findViewById<TextView>(R.id.isShelf_text).visibility = View.VISIBLE
            }

            val image: ImageView = findViewById(R.id.select_goods_image)
            val imgurl = item.imageUrl
            with(image) {
                // The keyed tag guards against loading into a recycled view
                setTag(R.id.select_goods_image, item.imageUrl)
                // A null or empty URL shows the no_picture placeholder.
                if (imgurl.isNullOrEmpty() || getTag(R.id.select_goods_image) != imgurl) {
                    findViewById<ImageView>(R.id.select_goods_image).setImageResource(R.mipmap.no_picture)
                } else {
                    // imgurl is non-empty here. no_picture is used both while loading and on
                    // error.
                    checkImageUrl(imgurl!!)
                    ImageLoader2.load(this, "https://api.inventory.example//img" + imgurl, R.mipmap.no_picture, R.mipmap.no_picture)
                }
            }

            // The listener is set again on each bind, so the tap passes the goods now bound to
            // this row.
            findViewById<LinearLayout>(R.id.root_layout).clickWithTrigger {
                itemClick.invoke(item)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GoodsViewHolder =
        GoodsViewHolder(LayoutInflater.from(context).inflate(R.layout.item_purchase_select_goods_list, parent, false))

    class GoodsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * With refresh true the list is cleared before appending. Either way, all rows are rebound,
     * which reruns the goodsDetails merge.
     */
    fun updateData(data: List<CommonGoodsBean>, refresh: Boolean) {
        if (refresh) {
            list.clear()
        }
        list.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * The sum is computed as in the bind loop, and a null detail or SKU list gives 0. Only the
     * first item in list whose goodsId matches is updated. If no item matches, nothing changes and
     * no row is redrawn.
     */
    fun applyGoodsDetail(goodsDetail: CommonGoodsDetail?) {
        var num = 0
        val orderViewGoodsSkuVO = goodsDetail?.orderViewGoodsSkuVO
        if (orderViewGoodsSkuVO != null) {
            for (skuVO in orderViewGoodsSkuVO) {
                num += skuVO?.selectedNum ?: 0
            }
        }
        val filterData = list.filter { item -> item.goodsId == goodsDetail?.goodsId }
        if (filterData.isNotEmpty()) {
            filterData[0].selectedNum = num
            filterData[0].retailPrice = goodsDetail?.modifyPrice
            // notifyItemChanged rebinds this row. The bind merge then runs again, so a detail in
            // goodsDetails with the same goodsId overwrites the values set here.
            notifyItemChanged(list.indexOf(filterData[0]))
        }
    }
}
