/*
 * Builds each fragment view the same way: it inflates getLayoutId into rootView, creates a fresh
 * presenter with the fragment's context, and runs initData. It then returns either rootView or a
 * LoadSir wrapper around the view from getLoadSirView. Unlike the activity, initData runs before
 * LoadSir is bound, and no success state is shown here. The presenter is released before its
 * replacement is made and again in onDestroy; releaseViews runs in onDestroyView.
 */
package base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.melbebex.jxc.library.emptypage.LoadErrorCallback
import com.melbebex.jxc.library.emptypage.LoadWebErrorCallback
import com.melbebex.jxc.library.emptypage.NoDataCallback
import com.melbebex.jxc.library.emptypage.NoNetCallback
import com.melbebex.jxc.library.emptypage.NoSearchDataCallback
import com.melbebex.jxc.library.emptypage.NormalCallback
import com.kingja.loadsir.core.LoadService
import com.kingja.loadsir.core.LoadSir

/**
 * Fragment基类
 */
abstract class BaseFragment<P : BasePresenter> : Fragment() {

    @get:JvmName("loadService")
    var loadService: LoadService<Any>? = null
        private set

    fun getLoadService(): LoadService<Any>? = loadService

    @get:JvmName("rootView")
    lateinit var rootView: View

    fun getRootView(): View = rootView

    @get:JvmName("presenter")
    var presenter: P? = null
        private set

    fun getPresenter(): P? = presenter

    abstract fun getLayoutId(): Int

    abstract fun initData(bundle: Bundle?)

    abstract fun onRetry()

    fun bindLoadSir(view: View): View? {
        loadService = LoadSir.getDefault().register(view, {
            onRetry()
        }) { code: Int? ->
            when (code) {
                0 -> NoDataCallback::class.java
                1 -> NoSearchDataCallback::class.java
                // Here code 2 shows the plain no-data page, and no code shows the order page.
                2 -> NoDataCallback::class.java
                3 -> LoadErrorCallback::class.java
                6 -> LoadWebErrorCallback::class.java
                5 -> NormalCallback::class.java
                else -> NoNetCallback::class.java
            }
        }
        // The LoadSir layout returned here becomes the fragment's view in place of rootView.
        return loadService?.loadLayout
    }

    abstract fun getLoadSirView(): View?

    open fun releaseViews() {}

    abstract fun createPresenter(): P?

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = View.inflate(activity, getLayoutId(), null).apply {
            val parent = parent
            if (parent != null) {
                (parent as ViewGroup).removeView(this)
            }
        }
        // The view can be created again for the same fragment instance, so the old presenter's
        // subscriptions and dialog are released first.
        presenter?.release()
        presenter = createPresenter()
        // This throws if the fragment is not attached to a context.
        presenter?.mContext = context!!
        initData(savedInstanceState)
        getLoadSirView()?.let {
            return bindLoadSir(it)
        }
        return rootView
    }

    override fun onDestroy() {
        presenter?.release()
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        releaseViews()
    }
}
