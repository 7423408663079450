/*
 * Application class that sets up the app's shared services. The companion object exposes the
 * application as a static context. The init block registers the default refresh header and footer
 * factories for SmartRefreshLayout when the object is built, which is before onCreate. onCreate
 * then registers the network base URLs, starts the LitePal database, and closes the printer. It
 * also sets up the chat client and its UI provider, the X5 web core, and the global LoadSir
 * empty-page callbacks.
 */
package com.melbebex.jxcapp.jxc.application

import android.content.Context
import com.common.app.lib.core.printer.PrinterHelper
import com.common.net.http.config.BaseUrlManager
import com.melbebex.jxc.library.emptypage.LoadErrorCallback
import com.melbebex.jxc.library.emptypage.LoadWebErrorCallback
import com.melbebex.jxc.library.emptypage.NoDataCallback
import com.melbebex.jxc.library.emptypage.NoNetCallback
import com.melbebex.jxc.library.emptypage.NoOrderDataCallback
import com.melbebex.jxc.library.emptypage.NoSearchDataCallback
import com.melbebex.jxc.library.emptypage.NormalCallback
import com.hyphenate.chat.ChatClient
import com.hyphenate.helpdesk.easeui.UIProvider
import com.kingja.loadsir.core.LoadSir
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.tencent.smtt.sdk.QbSdk
import io.flutter.app.FlutterApplication
import org.litepal.LitePal

class JXCApplication : FlutterApplication() {
    companion object {
        /**
         * Stays null until onCreate runs, so code that runs before the application is created sees
         * null.
         */
        var appContext: Context? = null
    }

    init {
        // Both factories are process-wide defaults, so every SmartRefreshLayout created later uses
        // them unless it sets its own.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(RefreshHeaderFactory)
        SmartRefreshLayout.setDefaultRefreshFooterCreator(RefreshFooterFactory)
    }

    override fun onCreate() {
        super.onCreate()

        appContext = this

        // 初始化
        BaseUrlManager.instance.apply {
            // The empty key registers the default base URL. The "RFID" key registers a separate
            // host.
            putBaseUrl("", "https://api.shop-saas.example/")
            putBaseUrl("RFID", "https://rfid-api.shop-saas.example/")
        }
        // 数据库初始化
        LitePal.initialize(this)
        PrinterHelper.closePrinter()
        // 初始化环信聊天
        val options = ChatClient.Options()
        options.setAppkey("YOUR_APP_KEY")
        // 租户id
        options.setTenantId("YOUR_TENANT_ID")
        // Returns whether the chat client initialized. Only a true result leads to UIProvider
        // setup.
        val result = ChatClient.getInstance().init(this, options)
        // A failed chat init skips UIProvider only; the X5 setup and the LoadSir
        // setup below still run.
        if (result) {
            // 初始化UIprovide
            UIProvider.getInstance().init(this)
            ChatClient.getInstance().init(this, ChatClient.Options().setConsoleLog(true))
        }

        // 初始化x5内核
        val viewInitListener: QbSdk.PreInitCallback = ViewInitListener()
        // The listener only logs the outcome, so a failed X5 setup is reported in the log and is
        // otherwise ignored here.
        QbSdk.initX5Environment(applicationContext, viewInitListener)

        // 配置空页面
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
