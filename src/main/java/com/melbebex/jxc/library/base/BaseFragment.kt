/*
 * Provides a base fragment whose onCreateView inflates the subclass layout into rootView, replaces
 * any previous presenter with a newly attached one, runs initData, and then, if createLoadView
 * supplies a view, wraps it with LoadSir and returns the wrapper as the fragment's view. Because
 * initData runs before binding, loadService is still null during the first initData call. The
 * presenter is detached again in onDestroy.
 */
package com.melbebex.jxc.library.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment

import com.melbebex.jxc.library.emptypage.LoadErrorCallback
import com.melbebex.jxc.library.emptypage.LoadWebErrorCallback
import com.melbebex.jxc.library.emptypage.NoDataCallback
import com.melbebex.jxc.library.emptypage.NoNetCallback
import com.melbebex.jxc.library.emptypage.NoSearchDataCallback
import com.melbebex.jxc.library.emptypage.NormalCallback
import com.melbebex.jxc.library.mvp.BasePresenter
import com.kingja.loadsir.callback.Callback
import com.kingja.loadsir.core.LoadService
import com.kingja.loadsir.core.LoadSir

/**
 *基于FragmentV4的基类
 */
abstract class BaseFragment<P : BasePresenter?> : Fragment() {

    /**
     * Assigned in onCreateView; reading it earlier throws.
     */
    lateinit var rootView: View
    var presenter: P? = null
        private set
    var loadService: LoadService<out Any>? = null
        private set

    /**
     * Returns the LoadSir wrapper layout, which must be used in place of the target view.
     */
    fun bindLoadSir(target: View): View? {
        loadService = LoadSir.getDefault().register(target, object : Callback.OnReloadListener {
            override fun onReload(v: View) {
                onReload3()
            }
        }, { id: Int? ->
            // 根据ID选择对应的空页面
            when (id) {
                0 -> NoDataCallback::class.java
                1 -> NoSearchDataCallback::class.java
                // Unlike the activity mapping, id 2 shows the same page as id 0 here.
                2 -> NoDataCallback::class.java
                3 -> LoadErrorCallback::class.java
                6 -> LoadWebErrorCallback::class.java
                5 -> NormalCallback::class.java
                else -> NoNetCallback::class.java
            }
        })
        return loadService?.loadLayout
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = View.inflate(activity, initLayout(), null)   //绑定view
        with(rootView.parent) {
            if (this != null) {
                (this as ViewGroup).removeView(rootView)
            }
        }
        // When the view is recreated, the old presenter is detached before a new one replaces it.
        presenter?.detach()
        presenter = createPresenter()
        // Throws if the fragment is not attached to a context.
        presenter?.attach(context!!)
        initData(savedInstanceState)
        val loadView = createLoadView()
        // Returning the wrapper makes the LoadSir layout the fragment's view; without a load view,
        // rootView is returned directly.
        if (loadView != null) {
            return bindLoadSir(loadView)
        }
        return rootView
    }

    override fun onDestroy() {
        presenter?.detach()
        super.onDestroy()
    }

    /*创建数据加载view*/
    abstract fun createLoadView(): View?

    /*创建出错或空白时的重试*/
    abstract fun onReload3()

    /*布局文件*/
    @LayoutRes
    abstract fun initLayout(): Int

    /*实例化Presenter*/
    abstract fun createPresenter(): P?

    /*设置数据*/
    abstract fun initData(savedInstanceState: Bundle?)
}
