/*
 * Shows one editable row per SKU for its article number and barcode, writing typed edits straight
 * into the Skus objects in skus. A SKU whose propstring matches a skuEdits entry gets a read-only
 * article label and a disabled article button. Each bind swaps the holder's TextWatchers. The two
 * generate buttons report the row position and a type (0 article number, 1 barcode) through
 * childClick; the caller then passes the value to updateSkuValue, which stores it and rebinds that
 * row.
 */
package com.melbebex.android.jxc.home.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.home.params.Skus
import com.melbebex.android.jxc.bean.home.params.SkusEdit
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.jxc.library.view.EditTextField

/**
 * 修改商品条形码列表 adapter
 */
class SettingBarCodeAdapter(
    private val context: Context,
    var skus: List<Skus>,
    private var skuEdits: List<SkusEdit>?,
    private val childClick: (position: Int, type: Int) -> Unit
) : RecyclerView.Adapter<SettingBarCodeAdapter.BarCodeViewHolder>() {

    override fun getItemCount(): Int {
        return skus.size
    }

    /**
     * Matches by propstring alone. A null skuEdits gives false, and two null propstrings count as
     * equal.
     */
    private fun isSkuEdited(sku: Skus?) : Boolean{
        skuEdits?.forEach {
            if(it?.propstring == sku?.propstring){
                return true
            }
        }
        return false
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: BarCodeViewHolder, position: Int) {
        val sku = skus[position]
        holder.itemView.apply {
            // Labels are 1-based: position 0 shows 单品1.
            findViewById<TextView>(R.id.tv_sku_times).text = "单品${position + 1}"
            findViewById<TextView>(R.id.tv_1).text = "（" + sku?.propstring + "）"
            if(isSkuEdited(sku)){
                findViewById<EditTextField>(R.id.edit_article).visibility = View.GONE
                findViewById<TextView>(R.id.tv_article_code_tag).visibility = View.VISIBLE
                findViewById<AppCompatImageButton>(R.id.goods_code_ib).isEnabled = false
            }else{
                findViewById<EditTextField>(R.id.edit_article).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_article_code_tag).visibility = View.GONE
                findViewById<AppCompatImageButton>(R.id.goods_code_ib).isEnabled = true
            }
            findViewById<TextView>(R.id.tv_article_code_tag).text = sku?.articlenumber
            findViewById<EditTextField>(R.id.edit_article).setText(sku?.articlenumber)
            // Cursor goes to the trimmed length, which is the end unless the value has trailing
            // spaces.
            findViewById<EditTextField>(R.id.edit_article).setSelection(findViewById<EditTextField>(R.id.edit_article).text.toString().trim().length)
            findViewById<EditTextField>(R.id.sku_bar_code).setText(sku?.barcode)
            findViewById<EditTextField>(R.id.sku_bar_code).setSelection(findViewById<EditTextField>(R.id.sku_bar_code).text.toString().trim().length)
            // The tag records which position this bind belongs to, and the watcher compares
            // against it before saving.
            findViewById<EditTextField>(R.id.edit_article).tag = position
            // The previous bind's watcher is removed first; otherwise a recycled row would keep
            // writing into the SKU of an earlier position.
            findViewById<EditTextField>(R.id.edit_article).removeTextChangedListener(holder.articleWatcher)
            holder.articleWatcher = object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable?) {
                    // Only typed input is saved: the field must have focus and still carry this
                    // position's tag, so text set in code on an unfocused field is ignored.
                    if (findViewById<EditTextField>(R.id.edit_article).hasFocus() && findViewById<EditTextField>(R.id.edit_article).tag == position){
                        // Stored trimmed, so " A01 " is saved as "A01".
                        sku?.articlenumber = s.toString().trim()
                    }
                }
            }
            findViewById<EditTextField>(R.id.edit_article).addTextChangedListener(holder.articleWatcher)
            // Same tag and watcher scheme as the article field, applied to the barcode.
            findViewById<EditTextField>(R.id.sku_bar_code).tag = position
            findViewById<EditTextField>(R.id.sku_bar_code).removeTextChangedListener(holder.barCodeWatcher)
            holder.barCodeWatcher = object : TextWatcher{
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                    if (findViewById<EditTextField>(R.id.sku_bar_code).hasFocus() && findViewById<EditTextField>(R.id.sku_bar_code).tag == position){
                        sku?.barcode = s.toString().trim()
                    }
                }

            }
            findViewById<EditTextField>(R.id.sku_bar_code).addTextChangedListener(holder.barCodeWatcher)
            // 生成商家编码条形码
            findViewById<AppCompatImageButton>(R.id.goods_code_ib).clickWithTrigger {
                // Reads adapterPosition at click time rather than the bound position, so the value
                // follows later moves; it is RecyclerView.NO_POSITION (-1) while the row is being
                // removed.
                childClick(holder.adapterPosition, 0)
            }

            // 生成商品条形码
            findViewById<AppCompatImageButton>(R.id.sku_bar_code_ib).clickWithTrigger {
                childClick(holder.adapterPosition, 1)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BarCodeViewHolder {
        return BarCodeViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.item_setting_sku_bar_code_list, parent, false
            )
        )
    }

    /**
     * 刷新特定位置的商品值
     */
    fun updateSkuValue(value: String?, type: Int, position: Int) {
        // position must index into skus. Type 0 sets the article number; any other type sets the
        // barcode.
        val sku = skus[position]
        if (type == 0) {
            sku?.articlenumber = value
        } else {
            sku?.barcode = value
            // A barcode is also copied into every skuEdits entry with the same propstring; article
            // numbers are not.
            skuEdits?.forEach {
                if(it?.propstring == sku?.propstring){
                    it?.barcode = value
                }
            }
        }
        // Rebinds the row so its edit fields show the new value.
        notifyItemChanged(position)
    }

    class BarCodeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Kept on the holder so the next bind can detach them before attaching new ones.
         */
        var articleWatcher: TextWatcher? = null
        var barCodeWatcher: TextWatcher? = null
    }
}
