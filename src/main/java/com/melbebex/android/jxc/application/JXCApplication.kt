/*
 * Sets up app-wide libraries. The init block installs the refresh header and footer factories when
 * the object is built. onCreate stores the context for getAppContext, then configures the HTTP
 * base URLs, the database, the printer, logging, chat, the X5 web kernel and the LoadSir pages, in
 * that order.
 */
package com.melbebex.android.jxc.application

import android.content.Context

import com.melbebex.android.jxc.common.printer.JCPrinterManager
import com.melbebex.jxc.library.emptypage.LoadErrorCallback
import com.melbebex.jxc.library.emptypage.LoadWebErrorCallback
import com.melbebex.jxc.library.emptypage.NoDataCallback
import com.melbebex.jxc.library.emptypage.NoNetCallback
import com.melbebex.jxc.library.emptypage.NoOrderDataCallback
import com.melbebex.jxc.library.emptypage.NoSearchDataCallback
import com.melbebex.jxc.library.emptypage.NormalCallback
import com.kingja.loadsir.core.LoadSir
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.hyphenate.chat.ChatClient
import com.hyphenate.helpdesk.easeui.UIProvider
import com.tencent.smtt.sdk.QbSdk

import footer.LoadingFooter

import header.LoadingHeader

import io.flutter.app.FlutterApplication

import app.config.PrintLog

import network.HttpManager

import org.litepal.LitePal

class JXCApplication : FlutterApplication() {
    companion object {
        /**
         * Null until onCreate has run.
         */
        private var appContext: Context? = null

        fun getAppContext(): Context? {
            return appContext
        }
    }

    /**
     * Runs at construction, ahead of onCreate; both loading animations get a duration of 300.
     */
    init {
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, _ ->
            LoadingHeader(
                context
            ).setDuration(300)
        }
        SmartRefreshLayout.setDefaultRefreshFooterCreator { context, _ -> LoadingFooter(context).setDuration(300) }
    }

    override fun onCreate() {
        super.onCreate()
        // Assigned first so getAppContext is non-null for the setup steps that follow.
        appContext = this
        // Registers two base URLs, the second under the key "RFID".
        HttpManager.instance.addBaseUrl("", "https://api.inventory.example/").addBaseUrl("RFID", " https://print.labels.example/")
        //初始化数据库
        LitePal.initialize(this)

        //初始化打印机
        JCPrinterManager.instance.init(this)

        //初始化log
        PrintLog.init(this)
        PrintLog.enable()

        // 初始化环信聊天
        val options = ChatClient.Options()
        options.setAppkey("YOUR_APP_KEY")
        // 租户id
        options.setTenantId("YOUR_TENANT_ID")
        // init returns whether chat setup succeeded.
        val result = ChatClient.getInstance().init(this, options)
        // A failed chat init skips only the UIProvider setup below; the X5 setup and the LoadSir
        // setup still run.
        if (result) {
            // 初始化UIprovide
            UIProvider.getInstance().init(this)
            // Calls init again, this time with options that only enable console logging.
            ChatClient.getInstance().init(this, ChatClient.Options().setConsoleLog(true))
        }

        // 初始化x5内核
        val viewInitListener: QbSdk.PreInitCallback = ViewInitListener()
        // X5 setup reports its outcome through ViewInitListener's callbacks.
        QbSdk.initX5Environment(applicationContext, viewInitListener)

        // Registers the state pages on the global LoadSir builder; commit makes this set the
        // default for later LoadSir registrations.
        LoadSir.beginBuilder()
            .addCallback(LoadErrorCallback())
            .addCallback(LoadWebErrorCallback())
            .addCallback(NoNetCallback())
            .addCallback(NoOrderDataCallback())
            .addCallback(NoSearchDataCallback())
            .addCallback(NoDataCallback())
            .addCallback(NormalCallback())
            .commit()
    }
}
