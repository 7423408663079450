/*
 * Lets the user set a stock count for each SKU in a list and returns the edited list to the
 * caller. The SKUs arrive as a parcelable list under "list" and are shown through
 * SettingInitStockAdapter. A dialog can push one number to the adapter through setBatchStock. The
 * confirm button sends the adapter's list back with RESULT_OK under the same "list" key. The
 * adapter field stays null until initRecyclerView runs, and that call is posted after initData, so
 * both buttons check the adapter first.
 */
package com.melbebex.jxcapp.jxc.home.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.jxc.library.base.BaseActivity
import com.melbebex.jxc.library.view.AddOrSubView
import com.melbebex.jxcapp.jxc.bean.home.params.Skus
import com.melbebex.jxcapp.jxc.common.click
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import com.melbebex.jxcapp.jxc.common.showHelpTip
import core.common.app.ui.home.adapter.SettingInitStockAdapter
import core.common.library.mvp.presenter.ActivityPresenter

class SettingInitStockActivity : BaseActivity<ActivityPresenter>() {

    /**
     * Set only inside initRecyclerView. It stays null when the intent carried no list, which is
     * why every use goes through a safe call.
     */
    var adapter: SettingInitStockAdapter? = null

    override fun initTitleBar() {
        super.initTitleBar()
        val rightMenuView = getTitleBar()?.findViewById<ActionMenuView>(R.id.right_menu_view)
        menuInflater.inflate(R.menu.menu_tool_bar_right_image, rightMenuView?.menu)
        val rightImageView = rightMenuView?.findViewById<ImageView>(R.id.right_image_view)
        rightImageView?.setImageResource(R.mipmap.title_help)
        if (rightImageView != null) {
            rightImageView.click {
                showHelpTip(this, rightImageView, "帮助说明：当前商品无库存时，无需设置，后续有进货时，库存会自动同步。")
            }
        }
    }

    override fun createPresenter(): ActivityPresenter? = null

    override fun getLayoutId(): Int = R.layout.activity_setting_init_stock

    override fun getEmptyView(): View? = null

    override fun setListener() {
    }

    fun showBatchSettingDialog() {
        val skuList = adapter?.getSkuList()
        // No dialog appears while the adapter is missing or holds no SKUs.
        if (skuList.isNullOrEmpty()) return

        // The builder returns the dialog and not the inflated view, so the view is captured in the
        // apply block. The buttons can then be wired after show.
        var dialogView: View? = null
        val dialog = AlertDialog.Builder(this)
            .setView(getLayoutInflater().inflate(R.layout.dialog_batch_setting_stock, null)
                .apply {
                    dialogView = this
                    // Caps the number the user can enter at 99999.
                    findViewById<AddOrSubView>(R.id.batch_add_sub).setMax(99999)
                })
            .setCancelable(false)
            .create()
        dialog.show()

        dialogView?.let { root ->
            val cancelTv = root.findViewById<TextView>(R.id.cancel_text)
            cancelTv.click { dialog.dismiss() }

            val confirmTv = root.findViewById<TextView>(R.id.define_tv)
            confirmTv.clickWithTrigger {
                dialog.dismiss()
                val num = root.findViewById<AddOrSubView>(R.id.batch_add_sub).getNumber()
                // Empty text counts as zero. Otherwise the text is parsed, so "12" passes 12 to
                // setBatchStock.
                if (num.isEmpty()) adapter?.setBatchStock(0) else adapter?.setBatchStock(num.toInt())
            }
        }
    }

    fun initRecyclerView(skuList: List<Skus>?) {
        // A null list builds no adapter, which leaves the batch and confirm actions inert.
        skuList ?: return
        val linearLayoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = linearLayoutManager
            setHasFixedSize(true)
            // Inside RecyclerView.apply, a bare "adapter" means the view's own property. The
            // qualified this@ is needed to keep the same instance in the activity's field.
            adapter = SettingInitStockAdapter(this@SettingInitStockActivity, skuList).apply {
                this@SettingInitStockActivity.adapter = this
            }
        }
    }

    @SuppressLint("InflateParams")
    override fun initData(savedInstanceState: Bundle?) {
        getTitleTextView()?.text = getString(R.string.setting_init_stock)

        val skuList = intent.getParcelableArrayListExtra<Skus>("list")
        // With the 1 ms post, the adapter is built only after initData returns. A tap that lands
        // before then finds a null adapter.
        findViewById<RecyclerView>(R.id.recycler_view).postDelayed({ initRecyclerView(skuList) }, 1)

        findViewById<AppCompatButton>(R.id.setting_stock_btn).clickWithTrigger {
            showBatchSettingDialog()
        }
        findViewById<AppCompatButton>(R.id.define_btn).clickWithTrigger {
            val skuList = adapter?.getSkuList()
            if (skuList.isNullOrEmpty()) return@clickWithTrigger
            // The result is copied into a concrete ArrayList before it is put on the result intent
            // under "list".
            val list = ArrayList<Skus>()
            list.addAll(skuList)
            setResult(Activity.RESULT_OK, Intent().putExtra("list", list))
            finish()
        }
    }
}
