/*
 * Sets up every screen in one fixed onCreate sequence: portrait, no title, the initWindow hook,
 * the layout from getLayoutId, a presenter given this activity as its context, an optional
 * toolbar, and an optional LoadSir status overlay shown in its success state. Only after all of
 * that does initData run. Subclasses shape the sequence through the open hooks. Touches outside a
 * focused EditText can hide the keyboard. The presenter is released on pause when the activity is
 * finishing, and again on destroy.
 */
package base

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
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.melbebex.jxc.library.emptypage.LoadErrorCallback
import com.melbebex.jxc.library.emptypage.LoadWebErrorCallback
import com.melbebex.jxc.library.emptypage.NoDataCallback
import com.melbebex.jxc.library.emptypage.NoNetCallback
import com.melbebex.jxc.library.emptypage.NoOrderDataCallback
import com.melbebex.jxc.library.emptypage.NoSearchDataCallback
import com.melbebex.jxc.library.emptypage.NormalCallback
import com.kingja.loadsir.core.LoadService
import com.kingja.loadsir.core.LoadSir
import res.ViewIds

/**
 * Activity基类
 */
abstract class BaseActivity<P : BasePresenter> : AppCompatActivity() {

    /**
     * The JvmName annotations give the property accessors different JVM names, so they do not
     * clash with the explicit getter and setter functions declared next to them.
     */
    @get:JvmName("loadService")
    var loadService: LoadService<Any>? = null
        private set

    fun getLoadService(): LoadService<Any>? = loadService

    @get:JvmName("toolbar") @set:JvmName("toolbar")
    var toolbar: Toolbar? = null

    fun getToolbar(): Toolbar? = toolbar

    fun setToolbar(toolbar: Toolbar?) {
        this.toolbar = toolbar
    }
    @get:JvmName("titleView") @set:JvmName("titleView")
    var titleView: TextView? = null

    fun getTitleView(): TextView? = titleView

    fun setTitleView(titleView: TextView?) {
        this.titleView = titleView
    }

    @get:JvmName("presenter")
    var presenter: P? = null
        private set

    fun getPresenter(): P? = presenter

    /** The presenter under the name some screens use. */
    val mPresenter: P?
        get() = presenter

    abstract fun createPresenter(): P?

    open fun isKeyboardAutoHide(): Boolean {
        return false
    }

    open fun initToolbar() {
        // Looks views up in the content view, so this must run after setContentView. The default
        // title is hidden so that titleView can carry the text.
        toolbar = findViewById(ViewIds.toolbar)
        titleView = toolbar?.findViewById(ViewIds.title)
        toolbar?.findViewById<TextView>(ViewIds.back)?.setOnClickListener {
            finish()
        }
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
    }

    open fun initTitleBar() = initToolbar()

    open fun isToolbarEnabled(): Boolean = true

    /**
     * Returns true only when the view is an EditText, the touch lies strictly outside its window
     * bounds, and isKeyboardAutoHide is true. For an EditText at (100,200) sized 300x50, a touch
     * at x=50 is outside, so the method returns true.
     */
    fun shouldHideKeyboard(view: View?, event: MotionEvent): Boolean {
        if (view != null && view is EditText) {
            val location = intArrayOf(0, 0)
            view.getLocationInWindow(location)
            val left = location[0]
            val top = location[1]
            val bottom = top + view.height
            val right = left + view.width

            return !(event.x > left && event.x < right && event.y > top && event.y < bottom) && isKeyboardAutoHide().also {
                if(it) {
                    // Clearing focusable drops the EditText's focus; making it focusable in touch
                    // mode lets a later tap focus it again.
                    view.isFocusable = false
                    view.isFocusableInTouchMode = true
                }
            }
        }
        return false
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val v = currentFocus
            // A non-null view is guaranteed here, because shouldHideKeyboard returns false for
            // null. The event still goes to super, so the tap reaches its target.
            if (shouldHideKeyboard(v, ev) && isKeyboardAutoHide()) {
                hideKeyboard(v!!.windowToken)
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    open fun initData(bundle: Bundle?) = init(bundle)

    open fun init(bundle: Bundle?) {}

    open fun onRetry() = onRetry2()

    open fun onRetry2() {}

    fun bindLoadSir(view: View) {
        // Retry clicks go to onRetry, which defaults to onRetry2. The converter maps an Int code
        // to a status page: for example 2 shows the order page, and 4, null or any unlisted code
        // shows the no-network page.
        loadService = LoadSir.getDefault().register(view, {
            onRetry()
        }) { code: Int? ->
            when (code) {
                0 -> NoDataCallback::class.java
                1 -> NoSearchDataCallback::class.java
                2 -> NoOrderDataCallback::class.java
                3 -> LoadErrorCallback::class.java
                6 -> LoadWebErrorCallback::class.java
                5 -> NormalCallback::class.java
                else -> NoNetCallback::class.java
            }
        }
    }

    open fun getLoadSirView(): View? = null

    open fun initWindow() {

    }

    abstract fun getLayoutId(): Int

    /**
     * Each call overwrites the configuration with Configuration defaults, such as a font scale of
     * 1, so system font-size settings do not change this activity's layouts.
     */
    override fun getResources(): Resources {
        val resources = super.getResources()
        val configuration = Configuration()
        configuration.setToDefaults()
        resources.updateConfiguration(configuration, resources.displayMetrics)
        return resources
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        initWindow()
        setContentView(getLayoutId())
        presenter = createPresenter()
        // The presenter gets its context only here, so presenter calls that need mContext must not
        // run before this line.
        presenter?.mContext = this
        if (isToolbarEnabled()) {
            initTitleBar()
        }
        getLoadSirView()?.let {
            bindLoadSir(it)
        }
        // Starts in the content state; without a LoadSir view, loadService stays null and nothing
        // happens.
        loadService?.showSuccess()
        initData(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.release()
    }

    override fun onPause() {
        super.onPause()
        // Releasing here and again in onDestroy is tolerated, because release skips disposal when
        // it has already happened.
        if (isFinishing) {
            presenter?.release()
        }
    }

    fun hideKeyboard(token: IBinder?) {
        if (token != null) {
            (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
                token,
                InputMethodManager.HIDE_NOT_ALWAYS
            )
        }
    }
}
