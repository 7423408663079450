/*
 * Provides a base activity that, in onCreate, requests a title-less portrait window, inflates the
 * subclass layout, creates and attaches a presenter, optionally wires the toolbar, and wraps a
 * subclass-chosen view in a LoadSir loading-state service before calling initData. The order
 * matters: setContentView must come before initToolbar and loadTargetView because both look up
 * views in the inflated layout. Every ACTION_DOWN passes through shouldHideKeyboard, which hides
 * the soft keyboard when a touch lands outside the focused EditText, but only if
 * isTouchOutsideHideEnabled is overridden to true. The presenter is detached when a finishing
 * activity pauses and again in onDestroy.
 */
package com.melbebex.jxc.library.base

import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import android.os.IBinder
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.melbebex.jxc.library.R
import com.melbebex.jxc.library.emptypage.LoadErrorCallback
import com.melbebex.jxc.library.emptypage.LoadWebErrorCallback
import com.melbebex.jxc.library.emptypage.NoDataCallback
import com.melbebex.jxc.library.emptypage.NoNetCallback
import com.melbebex.jxc.library.emptypage.NoOrderDataCallback
import com.melbebex.jxc.library.emptypage.NoSearchDataCallback
import com.melbebex.jxc.library.emptypage.NormalCallback
import com.melbebex.jxc.library.mvp.BasePresenter
import com.kingja.loadsir.callback.Callback
import com.kingja.loadsir.core.LoadService
import com.kingja.loadsir.core.LoadSir

/**
 * 基于Activity的基类
 */
abstract class BaseActivity<P : BasePresenter?> : AppCompatActivity() {

    /**
     * Set only in onCreate from createPresenter; stays null when the subclass returns null.
     */
    var presenter: P? = null
        private set
    /**
     * Stays null when loadTargetView is null, so the showSuccess call in onCreate then does
     * nothing.
     */
    var loadService: LoadService<out Any>? = null
        private set
    /**
     * Filled by initToolbar; null if the toolbar is disabled or the layout has no id_title_bar
     * view.
     */
    var toolbar: Toolbar? = null
    var titleView: TextView? = null

    /**
     * 隐藏键盘
     */
    fun hideKeyboard(token: IBinder?) {
        // A null token, as when nothing has focus, skips the call.
        token?.run {
            val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(this, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    /**
     * 设置ToolBar，布局中必须内含自定义Toolbar
     */
    open fun initToolbar() {
        // The nullable cast turns a missing view into null, but a view with this id that is not a
        // Toolbar throws ClassCastException.
        toolbar = findViewById<View>(R.id.id_title_bar) as Toolbar?
        titleView = toolbar?.findViewById<TextView>(R.id.id_title_bar_title)
        toolbar?.run {
            // The left text view acts as a back button by finishing the activity.
            findViewById<TextView>(R.id.tv_left)?.run {
                setOnClickListener { finish() }
            }
        }
        setSupportActionBar(toolbar)
        // Hides the default action bar title so only titleView shows a title.
        supportActionBar?.setDisplayShowTitleEnabled(false)
    }//可以修改此方法，修改太大，可以在子类重写

    /**
     * 是否启动ToolBar，默认启动
     */
    open val isToolbarEnabled: Boolean
        get() = true

    /**
     * 是否隐藏键盘，默认不启动
     */
    open val isTouchOutsideHideEnabled
        get() = false

    /**
     * 是否需要隐藏键盘
     */
    fun shouldHideKeyboard(v: View?, event: MotionEvent): Boolean {
        if (v != null && v is EditText) {
            val location = intArrayOf(0, 0)
            v.getLocationInWindow(location)
            val left = location[0]
            val top = location[1]
            val bottom = top + v.height
            val right = left + v.width
            // Compares window coordinates with strict bounds, so a touch exactly on the edge
            // counts as outside; with left 100 and width 200, x 150 keeps focus and x 300 does
            // not.
            if (event.x > left && event.x < right && event.y > top && event.y < bottom) {
                // 保留edittext获取焦点
                return false
            } else {
                if (isTouchOutsideHideEnabled) {
                    // This query changes the EditText's focus flags as a side effect whenever it
                    // returns true.
                    v.setFocusable(false)
                    v.setFocusableInTouchMode(true)
                    return true
                } else
                    return false
            }
        }
        return false
    }

    /**
     * 重写分发函数
     * @param ev MotionEvent
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val v = currentFocus
            // The non-null assertion holds because shouldHideKeyboard returns true only for a
            // non-null EditText.
            if (shouldHideKeyboard(v, ev) && this.isTouchOutsideHideEnabled) {
                hideKeyboard(v!!.windowToken)
            }
        }
        // The event is always passed on, so the touched view still receives it.
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Retry clicks on the status pages go to onReload2; the lambda maps an id to a page class, so
     * 3 gives LoadErrorCallback, while 4, null or any other unlisted id gives NoNetCallback.
     */
    fun bindLoadSir(target: View) {
        loadService = LoadSir.getDefault().register(target, object : Callback.OnReloadListener {
            override fun onReload(v: View) {
                onReload2()
            }
        }, { id: Int? ->
            // 根据ID选择对应的空页面
            when (id) {
                0 -> NoDataCallback::class.java
                1 -> NoSearchDataCallback::class.java
                2 -> NoOrderDataCallback::class.java
                3 -> LoadErrorCallback::class.java
                6 -> LoadWebErrorCallback::class.java
                5 -> NormalCallback::class.java
                else -> NoNetCallback::class.java
            }
        })
    }

    abstract val loadTargetView: View?

    abstract fun onReload2()

    /**
     * Every resource lookup resets the configuration to defaults such as font scale, so system
     * font size settings do not change the layouts.
     */
    override fun getResources(): Resources {
        val res = super.getResources()
        val configuration = Configuration()
        configuration.setToDefaults()
        res.updateConfiguration(configuration, res.displayMetrics)
        return res
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //无标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        //竖屏显示
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // Runs after the window feature request and before inflation, the last point where window
        // features can still be requested.
        beforeSetContent()
        setContentView(layoutId)
        //创建Presenter
        presenter = createPresenter()
        //绑定Presenter与View
        presenter?.attach(this)
        if (this.isToolbarEnabled) {
            initToolbar()
        }
        // LoadSir is bound only when the subclass supplies a target view.
        loadTargetView?.run(this::bindLoadSir)
        loadService?.showSuccess()
        initData(savedInstanceState)
    }

    /*在setContent调用之前调用*/
    open fun beforeSetContent() = Unit

    override fun onDestroy() {
        super.onDestroy()
        presenter?.detach()
    }

    override fun onPause() {
        super.onPause()
        // Detaching here releases the presenter early when the activity is closing rather than
        // only being paused.
        if (this.isFinishing) {
            presenter?.detach()
        }
    }

    abstract fun initData(savedInstanceState: Bundle?) //设置数据

    @get:LayoutRes
    abstract val layoutId: Int  //绑定布局

    abstract fun createPresenter(): P? //创建Presenter

}
