package com.melbebex.android.jxc.home.ui

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import api.JxcRepository
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.User
import com.melbebex.jxc.library.view.EditTextField
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Goods screens against the replacement server (waits in src/test/pending: the screens start screens of
 * other parts, see build/excluded.txt): the detail screen shows a goods, the edit screen changes its price.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GoodsScreensTest {
    companion object {
        @BeforeClass @JvmStatic fun server() { testsupport.Server.get() }
    }

    private lateinit var goodsId: String
    private lateinit var name: String

    @Before
    fun loginAndAddGoods() {
        LitePal.initialize(RuntimeEnvironment.getApplication())
        LitePal.deleteAll(User::class.java)
        JxcRepository.instance.login(mapOf("loginname" to "13000000000", "password" to "DEMO_PASSWORD")).blockingFirst().result!!.save()
        val text = { v: String -> RequestBody.create(null, v) }
        name = "编辑衬衫" + System.nanoTime()
        goodsId = JxcRepository.instance.uploadImages(mapOf("goodsName" to text(name), "categoryCode" to text("FZ0102"),
            "costPrice" to text("30"), "retailPrice" to text("59"), "skus" to text("[{\"stock\":2}]"))).blockingFirst().result!!
    }

    private fun idle() {
        val end = System.currentTimeMillis() + 1500
        while (System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
    }

    @Test
    fun detailShowsTheGoods() {
        val detail = Robolectric.buildActivity(GoodsDetailActivity::class.java, Intent().putExtra("goods_code", goodsId)).setup().get()
        idle()
        assertEquals(name, detail.findViewById<TextView>(R.id.tv_goods_name).text.toString())
    }

    @Test
    fun editChangesThePrice() {
        val edit = Robolectric.buildActivity(EditGoodsActivity::class.java, Intent().putExtra("goods_code", goodsId)).setup().get()
        idle()
        edit.findViewById<EditTextField>(R.id.sale_price_edit).setText("88")
        edit.findViewById<View>(R.id.save_btn).performClick()
        idle()
        assertEquals(88.0, JxcRepository.instance.getGoodsEditorDetail(mapOf("goodsCode" to goodsId)).blockingFirst().result!!.retailPrice!!, 0.001)
    }
}
