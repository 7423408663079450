/*
 * Screen where the user picks one of two registration types and then opens InputStoreInfoActivity.
 * It forwards the "user_id" it received and a registered_type of 0 or 1. initData reads the id,
 * wires the radio group and the next button, and then subscribes to String events on RxBus so that
 * another screen can close this one. onRadioChecked swaps the top drawables and text sizes so the
 * checked option stands out. The screen has no presenter, and the bus subscription is disposed in
 * onDestroy.
 */
package com.melbebex.android.jxc.login.registered

import android.os.Bundle
import android.view.View
import base.BaseActivity
import base.BasePresenter
import com.melbebex.jxc.library.rxbus.RxBus
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.common.clickWithTrigger
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_select_registered_type.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * 选择商家类型
 */
class SelectRegisteredTypeActivity : BaseActivity<BasePresenter>() {
    //使用RxBus监听，收到结束事件时关闭页面
    private var disposable: Disposable? = null
    //用户id
    private var userId: String? = null

    /**
     * 页面布局ID
     */
    override fun getLayoutId() = R.layout.activity_select_registered_type

    /**
     * success布局view
     */
    override fun getLoadSirView(): View? = null

    /**
     *  页面初始化方法
     */
    override fun initData(savedInstanceState: Bundle?) {
        titleView?.text = ""
        //获取用户ID
        userId = intent.getStringExtra("user_id")
        // Listeners are attached only after userId is read, so the next button always forwards the
        // id from the intent.
        initView()
        subscribeEvents()
    }

    /**
     * 初始化RxBus事件订阅
     */
    private fun subscribeEvents() {
        // Receives every String posted on the bus, not only the one meant for this screen. The
        // subscription is observed on the main thread so that finish() runs on the UI thread.
        disposable = RxBus.getBus().toObservable(String::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Putting the constant first avoids a null receiver, and any other string is
                // ignored.
                if ("finish_registered_type_act" == it) {
                    finish()
                }
            }
    }

    /**
     * 初始化VIEW
     */
    private fun initView() {
        registered_type_group.setOnCheckedChangeListener { _, checkedId -> onRadioChecked(checkedId) }
        next_step_btn.clickWithTrigger {
            // If neither option is checked, a toast is shown and no screen is opened.
            if (!one_rb.isChecked && !two_rb.isChecked) {
                toast("")
            } else {
                // one_rb maps to registered_type 0. Any other checked state can only be two_rb
                // here, so it maps to 1.
                if (one_rb.isChecked)
                    startActivity<InputStoreInfoActivity>("user_id" to userId, "registered_type" to 0)
                else
                    startActivity<InputStoreInfoActivity>("user_id" to userId, "registered_type" to 1)
            }
        }
    }


    /**
     * radionButton改变监听 RadioGroup RadioButton radioDrawable修改
     * @param checkedId Int
     */
    private fun onRadioChecked(checkedId: Int) {
        // An id matching neither button leaves both buttons unchanged.
        when (checkedId) {
            R.id.one_rb -> {
                val oneDrawableR = getDrawable(R.mipmap.store_avatar_selected)
                // setCompoundDrawables draws a drawable at its bounds, so the bounds must first be
                // set to the drawable's intrinsic minimum size or nothing appears.
                oneDrawableR?.setBounds(0, 0, oneDrawableR.minimumWidth, oneDrawableR.minimumHeight) // 设置边界

                // Only the top slot is set, which places the icon above the label.
                one_rb.setCompoundDrawables(null, oneDrawableR, null, null)

                val twoDrawableR = getDrawable(R.mipmap.staff_avatar_un_selected)
                twoDrawableR?.setBounds(0, 0, twoDrawableR.minimumWidth, twoDrawableR.minimumHeight) // 设置边界

                two_rb.setCompoundDrawables(null, twoDrawableR, null, null)

                // The checked button gets 18f and the other gets 16f. The two branches mirror each
                // other, so the sizes swap on every change.
                one_rb.textSize = 18f
                two_rb.textSize = 16f
            }
            R.id.two_rb -> {
                val twoDrawableR = getDrawable(R.mipmap.staff_avatar_selected)
                twoDrawableR?.setBounds(0, 0, twoDrawableR.minimumWidth, twoDrawableR.minimumHeight) // 设置边界

                two_rb.setCompoundDrawables(null, twoDrawableR, null, null)

                val oneDrawableR = getDrawable(R.mipmap.store_avatar_un_selected)
                oneDrawableR?.setBounds(0, 0, oneDrawableR.minimumWidth, oneDrawableR.minimumHeight) // 设置边界

                one_rb.setCompoundDrawables(null, oneDrawableR, null, null)

                two_rb.textSize = 18f
                one_rb.textSize = 16f
            }
        }
    }

    /**
     * jxc异常机制回调
     */
    override fun onRetry2() {
    }

    /**
     * 创建Presenter
     */
    override fun createPresenter(): BasePresenter? = null
    //释放资源
    override fun onDestroy() {
        // The subscription is disposed before super.onDestroy, so a late finish event cannot reach
        // a destroyed activity.
        disposable?.dispose()
        super.onDestroy()
    }
}
