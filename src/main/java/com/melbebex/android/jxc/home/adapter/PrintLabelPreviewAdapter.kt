/*
 * Shows ready-made label Views, each placed into its own inflated preview row with the label width
 * and height captions in millimetres. setPreviewData stores the size, refills the list in place
 * and rebinds every row. onBindViewHolder detaches the given View from any earlier parent before
 * adding it to the row's content container, because a View can have only one parent. After layout,
 * the height caption is moved next to the right edge of that content.
 */
package com.melbebex.android.jxc.home.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import util.DensityUtil

/**
 * 预览标签打印adapter
 */
class PrintLabelPreviewAdapter(
    private val context: Context,
    private val views : MutableList<View> = mutableListOf()
) : RecyclerView.Adapter<PrintLabelPreviewAdapter.PreviewViewHolder>() {

    /**
     * Null until setPreviewData runs; while null, both size captions show empty text.
     */
    private var labelWidth: Int? = null

    private var labelHeight: Int? = null

    override fun onBindViewHolder(holder: PreviewViewHolder, position: Int) {
        val view = views[position]
        holder.itemView.apply {
            // 标签原始尺寸数据
            findViewById<TextView>(R.id.tv_weight_label).text = if(labelWidth == null) "" else "${labelWidth} mm"
            findViewById<TextView>(R.id.tv_height_label).text = if(labelHeight == null) "" else "${labelHeight} mm"
            // Posted so the content container has been laid out first; before layout its right
            // coordinate would still be 0.
            findViewById<TextView>(R.id.tv_height_label).post {
                // 高度标签紧贴打印内容右侧
                val right = findViewById<RelativeLayout>(R.id.rl_print_content).right
                val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT)
                params.addRule(RelativeLayout.CENTER_VERTICAL)
                // Left margin in pixels is the content's right edge minus 20, so a right edge of
                // 300 places the caption at 280.
                params.setMargins(right - 20,0,0,0)
                findViewById<TextView>(R.id.tv_height_label).layoutParams = params
            }

            // Each row is at least as wide as the screen, even for a narrow label.
            findViewById<RelativeLayout>(R.id.ll_content).minimumWidth = DensityUtil.getScreenWidth(context as Activity)
            // Both branches end the same way: clear this row's container, empty the view's old
            // parent with removeAllViews (which drops all of that parent's children), then add the
            // view.
            if (findViewById<RelativeLayout>(R.id.rl_print_content).childCount > 0) {
                findViewById<RelativeLayout>(R.id.rl_print_content).removeAllViews()
                // 判断是否已存在父控件
                if (view.parent != null) {
                    (view.parent as ViewGroup).removeAllViews()
                }
                findViewById<RelativeLayout>(R.id.rl_print_content).addView(view)
            } else {
                if (view.parent != null) {
                    (view.parent as ViewGroup).removeAllViews()
                }
                findViewById<RelativeLayout>(R.id.rl_print_content).addView(view)
            }
        }
    }

    override fun getItemCount(): Int = views.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PreviewViewHolder {
        return PreviewViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.item_preview_print_label_list, parent, false
            )
        )
    }

    /**
     * 设置标签模板预览数据
     *
     * @param data 标签数据view
     * @param width 标签打印纸张宽度
     * @param height 标签打印纸张高度
     */
    fun setPreviewData(data: List<View>, width: Int, height: Int) {
        this.labelWidth = width
        this.labelHeight = height
        // The constructor's list is cleared and refilled in place, so any caller holding that list
        // sees the new contents.
        views.clear()
        views.addAll(data)
        notifyDataSetChanged()
    }


    class PreviewViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
