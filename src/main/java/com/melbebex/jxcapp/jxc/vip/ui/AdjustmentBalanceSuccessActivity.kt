/*
 * Shows the outcome of a balance adjustment from the fee and type extras. The title bar holds a
 * link back to the home route, and a button closes only this screen.
 */
package com.melbebex.jxcapp.jxc.vip.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.ActionMenuView

import com.melbebex.android.jxc.R
import com.melbebex.jxc.library.base.BaseActivity
import com.melbebex.jxcapp.FlutterBridgeActivity
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import com.melbebex.jxcapp.jxc.common.click

import core.app.library.base.mvp.ActivityPresenter

import kotlinx.android.synthetic.main.activity_adjustment_balance_success.*

class AdjustmentBalanceSuccessActivity : BaseActivity<ActivityPresenter>() {

    // Returns no presenter, since the screen only displays intent data.
    override fun createPresenter(): ActivityPresenter? {
        return null
    }

    override fun getEmptyView(): View? = null

    override fun getLayoutId() = R.layout.activity_adjustment_balance_success

    override fun onPrepare() {}

    override fun initTitleBar() {
        super.initTitleBar()
        // 设置返回首页
        val titleView = toolBar?.findViewById<ActionMenuView>(R.id.right_menu_view)
        val inflater = menuInflater
        // The right-hand menu is inflated into the toolbar's ActionMenuView. Every lookup is
        // null-safe, so a toolbar without that view gets no link.
        inflater.inflate(R.menu.menu_tool_bar_right_text, titleView?.menu)
        val rightMenu = titleView?.findViewById<TextView>(R.id.right_text_view)
        rightMenu?.text = "返回首页"
        rightMenu?.clickWithTrigger {
            // Opens the bridge activity with ACTION_RUN and a route extra of "/"; this screen is
            // not finished here.
            val intent = Intent(this, FlutterBridgeActivity::class.java)
            intent.action = Intent.ACTION_RUN
            intent.putExtra("route", "/")
            startActivity(intent)
        }
    }

    @SuppressLint("SetTextI18n")
    override fun initView(savedInstanceState: Bundle?) {
        titleBar?.setText("余额调整成功")
        val fee = intent.getStringExtra("fee")
        // A missing type reads as -1. That value, like any index other than 0, falls into the else
        // branch and is shown as a decrease.
        val type = intent.getIntExtra("type", -1);
        if (type == 0) { // 增加
            change_type_text.text = "已增加"
            change_money_text.text = "+$fee"
        } else {
            change_type_text.text = "已减少"
            change_money_text.text = "-$fee"
        }
        // 完成
        finish_btn.click { finish() }
    }
}
