/*
 * The test logs in through the repository, stores the returned User with LitePal, and then drives
 * PrintTemplatePresenter with a recording view. It loads the default receipt templates, saves a
 * config string on the first one, and reads the list back straight from the API to compare. The
 * presenter answers through the view on the main looper, so idleUntil pumps that looper between
 * polls while requests run elsewhere.
 */
package app.print.presenter

import android.app.Application
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import api.JxcRepository
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.print.PrintModelBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import testsupport.Server
import contract.print.PrintTemplateSettingView

/** A receipt template saved from the print settings (PrintTemplatePresenter.saveConfig) reaches the replacement server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PrintTemplatePresenterTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() {
            // The result is not kept; the call only makes sure the server is running before any
            // request is made.
            Server.get()
        }
    }

    /**
     * Records each callback; loaded, saved and error are the conditions that idleUntil polls.
     */
    private class View : PrintTemplateSettingView {
        var loaded: PrintModelBean? = null
        var saved = false
        var error: String? = null
        override fun onPrintModelLoaded(printModel: PrintModelBean?) { loaded = printModel }
        override fun onLoadError(msg: String?) { error = msg }
        override fun onSaveSuccess() { saved = true }
        override fun showError(msg: String?) { error = msg }
    }

    private fun idleUntil(done: () -> Boolean) {
        // A ten-second cap: on timeout the loop simply ends, and the assertions that follow report
        // the failure.
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            // Runs the tasks posted to the main looper, where the presenter's callbacks arrive,
            // then sleeps 10 ms so background requests can progress.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun aSavedReceiptTemplateIsWhatTheServerListsAfterwards() {
        LitePal.initialize(RuntimeEnvironment.getApplication())
        val user = JxcRepository.getApi().loginApp(mutableMapOf("loginname" to "13000000000", "password" to "DEMO_PASSWORD")).blockingFirst().result
        assertNotNull(user)
        user!!.save()

        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).create().get()
        activity.setTheme(R.style.AppTheme)
        val view = View()
        val presenter = PrintTemplatePresenter(view)
        // mContext is set by hand because no screen attaches the presenter here.
        presenter.mContext = activity

        presenter.loadPrintModel(mapOf("isDefault" to 1, "printType" to 3))
        idleUntil { view.loaded != null || view.error != null }
        val template = view.loaded?.printTemplateList?.get(0)
        // view.error serves as the assertion message, so a load failure shows the server's message
        // instead of a bare null.
        assertNotNull(view.error, template)

        val config = "{\"printArr\":[{\"printPropType\":1,\"isPrint\":1}],\"font\":16,\"lineSpacing\":2,\"printSize\":\"58\"}"
        // The 58 passed here matches the config's printSize "58"; the other arguments are sent as
        // given.
        presenter.saveConfig(template!!.id!!, 1, 58, 0, config)
        idleUntil { view.saved || view.error != null }
        assertEquals(null, view.error)

        val listed = JxcRepository.getApi().getPrintModel(mutableMapOf("isDefault" to 1, "printType" to 3)).blockingFirst().result
        // Matches the template by id with first, which throws if the saved template is no longer
        // listed.
        assertEquals(config, listed?.printTemplateList?.first { it?.id == template.id }?.printConfig)
    }
}
