/*
 * Lists SKUs, each row showing its property string with editable article-number and barcode fields
 * and a button for each. Typed text reaches the Skus objects through watchers that every bind
 * replaces. The buttons report (position, 0) or (position, 1) through childClick, and
 * updateSkuField uses the same 0/1 meaning for its flag. Rows whose propstring appears in
 * skusEditList lock the article number.
 */
package com.melbebex.jxcapp.jxc.home.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.jxcapp.jxc.bean.home.params.Skus
import com.melbebex.jxcapp.jxc.bean.home.params.SkusEdit
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import kotlinx.android.synthetic.main.item_setting_sku_bar_code_list.view.*

class SettingBarCodeAdapter(
    private val context: Context,
    private var skuList: List<Skus?>,
    private var skusEditList: List<SkusEdit?>?,
    private val childClick: (position: Int, viewId: Int) -> Unit
) :
    RecyclerView.Adapter<SettingBarCodeAdapter.SkuViewHolder>() {

    class SkuViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Holds the watchers currently attached to this row's two fields, so the next bind can
         * detach them before attaching new ones.
         */
        var articleWatcher: TextWatcher? = null
        var barcodeWatcher: TextWatcher? = null
    }

    override fun getItemCount(): Int {
        return skuList.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: SkuViewHolder, position: Int) {
        val sku = skuList[position]
        holder.itemView.apply {
            // The label number is position + 1, so position 0 is numbered 1.
            sku_name.text = "单品${position + 1}"
            format_text.text = "（${sku?.propstring}）"
            // A SKU found in skusEditList shows its article number as plain text and disables its
            // button; the barcode field stays editable.
            if (isSkuEdited(sku)) {
                // 编辑状态不可编辑
                goods_code.visibility = View.GONE
                goods_code_text.visibility = View.VISIBLE
                goods_code_ib.isEnabled = false
            } else {
                goods_code.visibility = View.VISIBLE
                goods_code_text.visibility = View.GONE
                goods_code_ib.isEnabled = true
            }
            goods_code_text.text = sku?.articlenumber
            goods_code.setText(sku?.articlenumber)
            // The cursor goes to the end of the trimmed text, so for "12 " it lands at 2, before
            // the trailing space.
            goods_code.setSelection(goods_code.text.toString().trim().length)
            sku_bar_code.setText(sku?.barcode)
            sku_bar_code.setSelection(sku_bar_code.text.toString().trim().length)
            // 设置位置标识
            goods_code.tag = position
            // Detaching the old watcher keeps a recycled view from writing into the SKU it showed
            // before.
            goods_code.removeTextChangedListener(holder.articleWatcher)
            holder.articleWatcher = ArticleNumberWatcher(this, this@SettingBarCodeAdapter, position, sku, holder)
            goods_code.addTextChangedListener(holder.articleWatcher)
            sku_bar_code.tag = position
            sku_bar_code.removeTextChangedListener(holder.barcodeWatcher)
            holder.barcodeWatcher = BarcodeWatcher(this, this@SettingBarCodeAdapter, position, sku, holder)
            sku_bar_code.addTextChangedListener(holder.barcodeWatcher)
            // 按钮点击
            goods_code_ib.clickWithTrigger {
                childClick.invoke(holder.adapterPosition, 0)
            }
            sku_bar_code_ib.clickWithTrigger {
                childClick.invoke(holder.adapterPosition, 1)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SkuViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_setting_sku_bar_code_list, parent, false)
        return SkuViewHolder(view)
    }

    /**
     * 判断sku是否已被编辑
     *
     * @param data sku
     * @return Boolean
     */
    private fun isSkuEdited(data: Skus?): Boolean {
        // Returns true if any edit entry has an equal propstring. Two null propstrings also count
        // as equal, and a null list gives false.
        var flag = false
        skusEditList?.forEach {
            if (it?.propstring.equals(data?.propstring)) {
                flag = true
            }
        }
        return flag
    }

    /**
     * 更新对应条目文字
     *
     * @param charSequence 新文字
     * @param flag 标识
     * @param position 位置
     */
    fun updateSkuField(charSequence: String, flag: Int, position: Int) {
        val sku = getSkuList()[position]
        // Flag 0 sets the article number. Any other value sets the barcode and copies it to every
        // edit entry with the same propstring.
        if (flag == 0) {
            sku?.articlenumber = charSequence
        } else {
            sku?.barcode = charSequence
            skusEditList?.forEach {
                if (it?.propstring.equals(sku?.propstring)) {
                    it?.barcode = charSequence
                }
            }
        }
        // Rebinding the row puts the new value into its fields and attaches fresh watchers.
        notifyItemChanged(position)
    }

    fun getSkuList(): List<Skus?> {
        return skuList
    }
}
