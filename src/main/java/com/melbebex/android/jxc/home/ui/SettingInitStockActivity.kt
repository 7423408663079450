/*
 * Shows the Skus passed in the "list" extra in a RecyclerView through InitStockAdapter and lets
 * the user set initial stock per row, or one value for every row from a dialog. The adapter is
 * built in a delayed post, so it is null until that runs and both buttons reach it only through
 * null-safe calls. Confirming returns the adapter's non-null Skus in a "list" extra with RESULT_OK
 * and closes the screen.
 */
package com.melbebex.android.jxc.home.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.ActionMenuView
import androidx.recyclerview.widget.LinearLayoutManager
import base.BaseActivity
import base.BasePresenter
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.home.params.Skus
import com.melbebex.android.jxc.common.click
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.android.jxc.common.showHelpPopup
import com.melbebex.android.jxc.home.adapter.InitStockAdapter
import com.melbebex.jxc.library.view.AddOrSubView
import kotlinx.android.synthetic.main.activity_setting_init_stock.*

/**
 * 设置商品初始化库存
 */

class SettingInitStockActivity : BaseActivity<BasePresenter>() {

    // Stays null if the "list" extra is missing, because setupRecyclerView then builds nothing;
    // both buttons then do nothing.
    private var adapter: InitStockAdapter? = null

    @SuppressLint("InflateParams")
    override fun init(savedInstanceState: Bundle?) {
        titleView?.text = getString(R.string.setting_init_stock)

        val list = intent.getParcelableArrayListExtra<Skus>("list")

        // Posted with a 1 ms delay, so setup runs after init returns; a tap that lands before it
        // finds adapter still null.
        recyclerView.postDelayed({
            setupRecyclerView(list)
        }, 1)

        setting_stock_btn.clickWithTrigger {
            showBatchSettingDialog()
        }

        define_btn.clickWithTrigger {
            // Null entries are dropped; if nothing is left, no result is set and the screen stays
            // open.
            val skus = adapter?.getSkus()?.filterNotNull()
            skus?.apply {
                if (isEmpty()) {
                    return@clickWithTrigger
                }
                // The filtered list is copied into an ArrayList before it is put into the result
                // Intent under the same "list" key it arrived under.
                val newList = ArrayList<Skus>()
                newList.addAll(skus)
                setResult(Activity.RESULT_OK, Intent().putExtra("list", newList))
                finish()
            }
        }
    }

    override fun initTitleBar() {
        super.initTitleBar()
        val rightMenuView = toolbar?.findViewById<ActionMenuView>(R.id.right_menu_view)
        menuInflater.inflate(R.menu.menu_tool_bar_right_image, rightMenuView?.menu)
        val imageView = rightMenuView?.findViewById<ImageView>(R.id.right_image_view)
        imageView?.setImageResource(R.mipmap.title_help)
        imageView?.click {
            showHelpPopup(this@SettingInitStockActivity, imageView,
                "帮助说明：当前商品无库存时，无需设置，后续有进货时，库存会自动同步。")
        }
    }

    override fun getLoadSirView(): View? = null

    override fun getLayoutId(): Int = R.layout.activity_setting_init_stock

    override fun createPresenter(): BasePresenter? = null

    override fun onRetry2() {
    }

    private fun setupRecyclerView(skuList: List<Skus>?) {
        skuList?.apply {
            val layoutManager = LinearLayoutManager(this@SettingInitStockActivity)
            recyclerView.layoutManager = layoutManager
            recyclerView.setHasFixedSize(true)

            adapter = InitStockAdapter(this@SettingInitStockActivity, skuList)
            recyclerView.adapter = adapter
        }
    }

    /**
     * 批量设置弹窗
     */
    private fun showBatchSettingDialog() {
        val skus = adapter?.getSkus()
        // With no adapter or no rows the dialog is never shown.
        if (skus == null || skus.isEmpty()) {
            return
        }

        val dialogView =
            layoutInflater.inflate(R.layout.dialog_batch_setting_stock, null)
        val addOrSubView = dialogView.findViewById<AddOrSubView>(R.id.addOrSubView)
        //设置最大值
        addOrSubView.setMax(99999)
        // Not cancelable, so only cancel_text or define_tv close it.
        val alertDialog = AlertDialog.Builder(this@SettingInitStockActivity)
            .setView(dialogView)
            .setCancelable(false)
            .create()
        alertDialog.show()

        dialogView.findViewById<TextView>(R.id.cancel_text).click {
            alertDialog.dismiss()
        }

        dialogView.findViewById<TextView>(R.id.define_tv).clickWithTrigger {
            alertDialog.dismiss()

            // The dialog is dismissed before the value is read; the view is looked up again from
            // dialogView and is the same addOrSubView found above.
            val number = dialogView.findViewById<AddOrSubView>(R.id.addOrSubView).getNumber()
            // An empty field counts as 0; a field showing "25" sets every row's stock to 25
            // through setStockForAll.
            if (number.isEmpty())
                adapter?.setStockForAll(0)
            else
                adapter?.setStockForAll(number.toInt())
        }
    }
}
