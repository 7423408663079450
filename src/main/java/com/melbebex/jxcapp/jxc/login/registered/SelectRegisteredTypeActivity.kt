/*
 * Lets the user pick one of two registration roles from a radio group, restyles both buttons to
 * show which one is chosen, and forwards the choice to InputStoreInfoActivity. init reads the
 * "user_id" extra, wires up the views and subscribes to String events on RxBus, and that
 * subscription is released in onDestroy. A posted "finish_registered_type_act" string closes this
 * screen. The Next button will not continue until one button is checked, then sends user_id with
 * registered_type 0 for one_rb or 1 for two_rb.
 */
package com.melbebex.jxcapp.jxc.login.registered

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import app.common.library.core.bus.RxBus
import app.common.library.core.presenter.ActivityPresenter
import com.melbebex.android.jxc.R
import com.melbebex.jxc.library.base.BaseActivity
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import g.c.c0.g_2
import g.c.y.b.a_2
import g.c.z.b_2

/**
 * <pre>
 *     desc   : 选择注册身份
 * </pre>
 */
class SelectRegisteredTypeActivity : BaseActivity<ActivityPresenter>() {
    /**
     * Read from the launching intent's "user_id" extra in init and passed on unchanged; if the
     * extra is missing it stays null and null is put into the next intent.
     */
    private var userId: String? = null
    /**
     * Holds the handle returned by observeFinishEvent, kept only so that onDestroy can call
     * dispose on it.
     */
    private var disposable: b_2? = null
    override fun getStatusTargetView(): View? = null
    override fun createPresenter(): ActivityPresenter? = null
    override fun initData() {}
    override fun getLayoutId(): Int {
        return R.layout.activity_select_registered_type
    }

    override fun init(savedInstanceState: Bundle?) {
        getTitleTextView()?.text = "选择身份"
        userId = intent.getStringExtra("user_id")
        initView()
        observeFinishEvent()
    }

    private fun observeFinishEvent() {
        // Every String posted on the bus reaches accept below, so the exact-match check is what
        // filters the events.
        disposable = RxBus.getInstance().toObservable(String::class.java)
            .a(a_2.a())
            .b(object : g_2<String> {
                override fun accept(t: String?) {
                    // Only the exact text "finish_registered_type_act" closes the screen; any
                    // other string, or null, is ignored.
                    if (t == "finish_registered_type_act") {
                        finish()
                    }
                }
            })
    }

    private fun initView() {
        // The two branches mirror each other: the checked button gets its selected image and 18sp
        // text, and the other button gets its unselected image and 16sp text. This keeps exactly
        // one button highlighted after every change.
        findViewById<RadioGroup>(R.id.radio_group).setOnCheckedChangeListener { _, checkedId: Int ->
            when (checkedId) {
                R.id.one_rb -> {
                    val storeDrawable = getDrawable(R.mipmap.store_avatar_selected)
                    // setCompoundDrawables draws with whatever bounds the drawable already has, so
                    // they are set to its minimum size first. A null drawable skips this step and
                    // clears the top image.
                    storeDrawable?.setBounds(
                        0, 0, storeDrawable.minimumWidth, storeDrawable.minimumHeight
                    )
                    findViewById<RadioButton>(R.id.one_rb).setCompoundDrawables(
                        null, storeDrawable, null, null
                    )
                    val staffDrawable = getDrawable(R.mipmap.staff_avatar_un_selected)
                    staffDrawable?.setBounds(
                        0, 0, staffDrawable.minimumWidth, staffDrawable.minimumHeight
                    )
                    findViewById<RadioButton>(R.id.two_rb).setCompoundDrawables(
                        null, staffDrawable, null, null
                    )
                    findViewById<RadioButton>(R.id.one_rb).textSize = 18f
                    findViewById<RadioButton>(R.id.two_rb).textSize = 16f
                }
                R.id.two_rb -> {
                    val staffDrawable = getDrawable(R.mipmap.staff_avatar_selected)
                    staffDrawable?.setBounds(
                        0, 0, staffDrawable.minimumWidth, staffDrawable.minimumHeight
                    )
                    findViewById<RadioButton>(R.id.two_rb).setCompoundDrawables(
                        null, staffDrawable, null, null
                    )
                    val storeDrawable = getDrawable(R.mipmap.store_avatar_un_selected)
                    storeDrawable?.setBounds(
                        0, 0, storeDrawable.minimumWidth, storeDrawable.minimumHeight
                    )
                    findViewById<RadioButton>(R.id.one_rb).setCompoundDrawables(
                        null, storeDrawable, null, null
                    )
                    findViewById<RadioButton>(R.id.two_rb).textSize = 18f
                    findViewById<RadioButton>(R.id.one_rb).textSize = 16f
                }
            }
        }
        findViewById<AppCompatButton>(R.id.next_step_btn).clickWithTrigger {
            // If neither button is checked, a toast asks the user to choose and nothing is
            // started.
            if (!findViewById<RadioButton>(R.id.one_rb).isChecked &&
                !findViewById<RadioButton>(R.id.two_rb).isChecked
            ) {
                Toast.makeText(this, "请选择身份", Toast.LENGTH_SHORT).show()
                return@clickWithTrigger
            }
            // one_rb maps to registered_type 0 and two_rb to 1, and the next screen receives both
            // that value and userId.
            if (findViewById<RadioButton>(R.id.one_rb).isChecked) {
                startActivity(
                    Intent(this, InputStoreInfoActivity::class.java)
                        .putExtra("user_id", userId).putExtra("registered_type", 0)
                )
            } else {
                startActivity(
                    Intent(this, InputStoreInfoActivity::class.java)
                        .putExtra("user_id", userId).putExtra("registered_type", 1)
                )
            }
        }
    }

    override fun onDestroy() {
        // Disposed before super.onDestroy, so a finish event can no longer reach this activity
        // once it is being destroyed.
        disposable?.dispose()
        super.onDestroy()
    }
}
