/*
 * Shows the outcome of a balance adjustment, using the fee and type extras sent by
 * AdjustmentBalanceActivity. Its button closes the screen, and a toolbar text opens the Flutter
 * home route. The screen has no presenter and makes no requests.
 */
package com.melbebex.android.jxc.vip.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.AppCompatTextView

import base.BaseActivity
import base.BasePresenter

import com.melbebex.android.jxc.FlutterBridgeActivity
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.common.click
import com.melbebex.android.jxc.common.clickWithTrigger

import res.ViewIds

/**
 * 调整余额成功页面
 */
class AdjustmentBalanceSuccessActivity : BaseActivity<BasePresenter>() {

    @SuppressLint("SetTextI18n")
    override fun initData(savedInstanceState: Bundle?) {
        getTitleView()?.text = "余额调整成功"
        val fee = intent.getStringExtra("fee")
        // Only type 0 counts as an increase. A 1, or a missing extra read as -1, shows the
        // decrease wording with a minus sign.
        if (intent.getIntExtra("type", -1) == 0) {
            findViewById<AppCompatTextView>(ViewIds.change_type_text).text = "已增加"
            findViewById<AppCompatTextView>(ViewIds.change_amount_text).text = "+$fee"
        } else {
            findViewById<AppCompatTextView>(ViewIds.change_type_text).text = "已减少"
            findViewById<AppCompatTextView>(ViewIds.change_amount_text).text = "-$fee"
        }
        findViewById<AppCompatTextView>(ViewIds.finish_btn).click {
            finish()
        }
    }

    override fun initToolbar() {
        super.initToolbar()
        val toolbar = getToolbar()
        // The right text view is looked up only after the menu is inflated into right_menu_view.
        // If the toolbar or menu view is absent, the null-safe calls skip the text and the click
        // handler.
        val view = toolbar?.findViewById<ActionMenuView>(R.id.right_menu_view)
        menuInflater.inflate(R.menu.menu_tool_bar_right_text, view?.menu)
        val textView = view?.findViewById<TextView>(R.id.right_text_view)
        textView?.text = "返回首页"
        textView?.clickWithTrigger {
            // The "返回首页" text opens FlutterBridgeActivity with ACTION_RUN on the home route "/"
            // in the "route" extra, as the other screens' way home opens it.
            val intent = Intent(this, FlutterBridgeActivity::class.java)
            intent.action = Intent.ACTION_RUN
            intent.putExtra("route", "/")
            startActivity(intent)
        }
    }

    override fun createPresenter(): BasePresenter? {
        return null
    }

    override fun onRetry2() {

    }

    override fun getLoadSirView(): View? {
        return null
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_adjustment_balance_success
    }
}
