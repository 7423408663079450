/*
 * Hosts the account page in a web view and bridges it to native features. The page calls native
 * code through the JS interface as a function name plus a result string, and onJsInterface
 * dispatches that name to logout, SMS, printing, Bluetooth, dialer, browser, chat or image
 * picking. Native code answers by loading javascript:forApp.* URLs. An image pick runs through a
 * permission check, the selector, onActivityResult keyed by request code 2 or 222, Tiny
 * compression and ImageSelectCallback. mWebView is lateinit and is assigned only in initWebView,
 * so every path that touches it needs initData to have run first.
 */
package com.melbebex.android.jxc.mine

import android.Manifest
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.melbebex.android.jxc.R
import device.DeviceNameProvider
import base.BaseFragment
import base.BasePresenter
import com.melbebex.jxc.library.view.CustomWebView
import com.melbebex.jxc.library.view.CustomWebViewClient
import com.melbebex.android.jxc.common.clearUsers
import com.melbebex.android.jxc.common.findCurrentUser
import com.melbebex.android.jxc.common.openImageSelector
import com.melbebex.android.jxc.common.REQUEST_CODE_IMAGE
import com.melbebex.android.jxc.common.sendSms
import com.melbebex.android.jxc.login.login.LoginActivity
import com.melbebex.android.jxc.main.BluetoothActivity
import com.melbebex.android.jxc.main.MainActivity
import com.melbebex.android.jxc.print.ui.PrintModelActivity
import com.google.gson.Gson
import com.hyphenate.chat.ChatClient
import com.hyphenate.helpdesk.callback.Callback
import com.hyphenate.helpdesk.easeui.util.IntentBuilder
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.zhihu.matisse.Matisse
import com.zxy.tiny.Tiny
import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

class MineFragment : BaseFragment<BasePresenter>(), EasyPermissions.PermissionCallbacks {

    /**
     * Public so ImageSelectCallback can post onto it; reading it before initWebView throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mWebView: CustomWebView

    private val gson = Gson()

    override fun getLayoutId(): Int = R.layout.fragment_mine

    override fun createPresenter(): BasePresenter? = null

    override fun initData(savedInstanceState: Bundle?) {
        initWebView(savedInstanceState)
    }

    private fun initWebView(savedInstanceState: Bundle?) {
        mWebView = rootView.findViewById(R.id.web_view)

        // Serialized once at setup and reused on every root page load, so a later change of user
        // is not seen until the view is rebuilt.
        val userJson = Gson().toJson(findCurrentUser())

        mWebView.webViewClient = CustomWebViewClient({
            loadService?.showWithConvertor(5)
        }, {
            if (isVisible) {
                (activity as MainActivity?)?.let { m -> mWebView.postDelayed({ m.showBottomTab(!mWebView.canGoBack()) }, 50) }
            }
            // Substring test, so any received string that contains "my" anywhere triggers a
            // Bluetooth status push.
            if (it.contains("my")) {
                updateBluetoothStatus()
            }
        }, {
            loadService?.showWithConvertor(6)
        })
        // Restored state replaces the first load; only a fresh start loads the "my" route.
        if (savedInstanceState != null) {
            mWebView.restoreState(savedInstanceState)
        } else {
            mWebView.loadUrl("https://app.jxc.example/index.html#/my")
        }
        mWebView.setOnJsInterface(object : CustomWebView.OnJsInterface {
            override fun onJsInterface(function: String?, result: String?) {
                // Null names are ignored; unknown names and several known ones reach empty
                // branches and do nothing.
                function?.let {
                    when (function) {
                        "logOutHand" -> {
                            loginOut()
                        }
                        "logOut" -> {
                        }
                        "sendMsg" -> {
                            // result!! throws if the page sends sendMsg with no payload.
                            sendSms(result!!, "", this@MineFragment.activity)
                        }
                        "printSample" -> {
                        }
                        "printModel" -> {
                            activity?.startActivity<PrintModelActivity>()
                        }
                        "successReturnBackIndex" -> {
                            backToMain()
                        }
                        "contactBlue" -> {
                            // Request code 102 matches the branch in onActivityResult that
                            // refreshes the Bluetooth status.
                            activity?.startActivityForResult<BluetoothActivity>(102)
                        }
                        "goTel" -> {
                            callPhone(result)
                        }
                        "openWeb" -> {
                            openWeb(result)
                        }
                        "onlineService" -> {
                            loginChat()
                        }
                        "nowVersion" -> {
                            activity?.startActivity<CurrentVersionActivity>()
                        }
                        "uploadImg" -> {
                            // The request code picks the JS callback later: 2 goes to h5UploadImg,
                            // 222 to h5UploadLogo.
                            pickImage(2)
                        }
                        "uploadLogo" -> {
                            pickImage(222)
                        }
                        "smallTicket" -> {
                        }
                        else -> {
                        }
                    }
                }
            }
        })
        mWebView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // Only a fully loaded page at the root of history gets the success state and the
                // user cache; pages reached by navigation skip both.
                if (newProgress == 100 && view != null && !view.canGoBack()) {
                    loadService?.showSuccess()
                    mWebView.loadUrl("javascript:forApp.h5GetCache('${userJson}')")
                }
            }
        }
    }

    private fun openOnlineService() {
        activity!!.run {
            // 此处需要设置当前isim绑定通道ID
            val intent = IntentBuilder(this)
                    .setServiceIMNumber("YOUR_SERVICE_IM_NUMBER")
                    .setTitleName("星河软件")
                    .build()
            // SINGLE_TOP reuses a chat activity already at the top of the stack instead of
            // stacking another.
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP

            activity?.let {

                it.startActivity(intent)
            }
        }
    }

    private fun openWeb(data: String?) {
        try {
            // The payload is parsed as a JSON string literal, so the page must send it quoted; a
            // parse failure or no matching handler is swallowed and nothing opens.
            val url = gson.fromJson(data, String::class.java)
            val uri = Uri.parse(url)
            startActivity(Intent(Intent.ACTION_VIEW, uri))
        } catch (e: Exception) {
        }
    }

    private fun callPhone(data: String?) {
        try {
            val telNo = gson.fromJson(data, String::class.java)
            // For example the payload "\"12345\"" decodes to 12345 and dials tel:12345; a bad
            // payload is silently ignored.
            startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$telNo")))
        } catch (e: Exception) {
        }
    }

    private fun backToMain() {
        mWebView.run {
            post {
                //清除webview历史记录到指定的路由
                val webBackForwardList = mWebView.copyBackForwardList()
                // Jumps back by the current index to the first history entry: with currentIndex 3,
                // goBackOrForward(-3) lands on index 0.
                val currentIndex = webBackForwardList.currentIndex
                mWebView.goBackOrForward(-currentIndex)
                // Cleanup waits 200 ms so it runs after the jump to the first entry has been
                // issued.
                postDelayed({
                    clearHistory()
                    clearCache(true)
                    removeAllViews()
                }, 200)
            }
        }
        // Starts at once, before the posted history cleanup has run.
        activity?.startActivity<MainActivity>()
    }

    /**
     * Returns whether a back step was taken, so the caller can use its own back handling when this
     * is false.
     */
    fun goBackInWebView(): Boolean {
        val canGoBack = mWebView.canGoBack()
        if (canGoBack) {
            mWebView.goBack()
        }
        return canGoBack
    }

    private fun pickImage(requestCode: Int) {
        // All three permissions are needed. If any is missing, EasyPermissions asks with
        // REQUEST_CODE_IMAGE, and because onPermissionsGranted is empty the user has to trigger
        // the pick again.
        if (EasyPermissions.hasPermissions(context!!, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)) {
            // One image at most, capped at 5 * 1024 * 1024 = 5,242,880 bytes.
            openImageSelector(this@MineFragment, requestCode, maxCount = 1, maxImageSize = 5 * 1024 * 1024)
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.upload_picture_needs_permission), REQUEST_CODE_IMAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            requestCode == 2 && resultCode == RESULT_OK -> {
                uploadImage(data, "h5UploadImg")
            }
            // Handled whatever the result code, because the connected device is read from
            // DeviceNameProvider, not from the returned intent.
            requestCode == 102 -> {
                //蓝牙设备连接界面，前端统一提示
                updateBluetoothStatus()
            }
            requestCode == 222 && resultCode == RESULT_OK -> {
                uploadImage(data, "h5UploadLogo")
            }
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            updateBluetoothStatus()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied on this fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        // The settings dialog appears only for the image request, and only when some permission
        // was denied permanently.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms) && requestCode == REQUEST_CODE_IMAGE) {
            AppSettingsDialog.Builder(this)
                    .setTitle(getString(R.string.tips))
                    .setPositiveButton(getString(R.string.define))
                    .setNegativeButton(getString(R.string.cancel))
                    .setRationale(getString(R.string.upload_picture_needs_permission_refused))
                    .build().show()
        }
    }

    override fun onResume() {
        super.onResume()
        updateBluetoothStatus()
    }

    private fun uploadImage(data: Intent?, callback: String) {
        val list = Matisse.obtainPathResult(data)
        // Sets size = 100f on the batch options, then compresses the selected paths as files and
        // passes the JS callback name on to ImageSelectCallback.
        Tiny.getInstance().source(list.toTypedArray()).batchAsFile().apply {
            with(Tiny.BatchFileCompressOptions()) {
                size = 100f
                withOptions(this)
            }
        }.batchCompress(ImageSelectCallback(this, callback))
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // Restores the history saved by onSaveInstanceState into the existing web view.
        savedInstanceState?.let { mWebView.restoreState(it) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mWebView.saveState(outState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getLoadSirView(): View = rootView

    override fun onRetry() {
        mWebView.reload()
    }

    private fun updateBluetoothStatus() {
        // An empty or null name falls to the else branch, which reports the same label as an
        // unknown model.
        val bluetooth = DeviceNameProvider.getDeviceName()
        if (!TextUtils.isEmpty(bluetooth)) {
            // Order matters: B3S is tested before B3 and B50W before B50, since "B3S-01" also
            // starts with "B3". So "B3S-01" maps to "B3S", "B3-01" to "B3" and "X9" to the unknown
            // label.
            val deviceName = when {
                bluetooth.startsWith("B3S") -> "B3S"
                bluetooth.startsWith("B3") -> "B3"
                bluetooth.startsWith("B11") -> "B11"
                bluetooth.startsWith("JCB3S") -> "JCB3S"
                bluetooth.startsWith("JC-M90") -> "JC-M90"
                bluetooth.startsWith("B50W") -> "B50W"
                bluetooth.startsWith("B50") -> "B50"
                bluetooth.startsWith("D11") -> "D11"
                bluetooth.startsWith("D41") -> "D41"
                bluetooth.startsWith("D61") -> "D61"
                bluetooth.startsWith("B21") -> "B21"
                else -> "未连接"
            }
            // Tells the page which model prefix is connected through forApp.h5IsConnect.
            mWebView.loadUrl("javascript:forApp.h5IsConnect('${deviceName}')")
        } else {
            mWebView.loadUrl("javascript:forApp.h5IsConnect('未连接')")
        }
    }

    private fun loginOut() {
        // A dialog that can't be cancelled; only the positive button logs out.
        activity!!.alert {
            title = activity!!.getString(R.string.tips)
            message = "是否确认退出登录？"
            isCancelable = false
            positiveButton(activity!!.getString(R.string.define)) {
                mWebView.run {
                    // The page cache clear is posted to run later, while clearUsers, the
                    // LoginActivity start and finish run at once in the click handler.
                    post {
                        mWebView.loadUrl("javascript:forApp.clearCache()")
                    }
                }
                clearUsers()
                it.dismiss()
                activity?.startActivity<LoginActivity>()
                activity?.finish()
            }
            negativeButton(activity!!.getString(R.string.cancel)) { it.dismiss() }
        }.show()
    }

    private fun registerChat() {
        // Uses the same id and password as loginChat. With no current user the template yields
        // "jxc_null".
        ChatClient.getInstance().register("jxc_${findCurrentUser()?.userInfo?.userId}", "CHAT_PASSWORD_PLACEHOLDER", object : Callback {
            override fun onSuccess() {
                // On success it tries the login again, which then opens the chat screen; progress
                // and errors are ignored.
                loginChat()
            }

            override fun onProgress(progress: Int, status: String?) {

            }

            override fun onError(code: Int, error: String?) {

            }
        })
    }

    private fun loginChat() {
        ChatClient.getInstance().login("jxc_${findCurrentUser()?.userInfo?.userId}", "CHAT_PASSWORD_PLACEHOLDER", object : Callback {
            override fun onSuccess() {
                openOnlineService()
            }

            override fun onProgress(progress: Int, status: String?) {

            }

            override fun onError(code: Int, error: String?) {
                // 用户不存在时先注册
                if (code == 204) {
                    registerChat()
                }
            }
        })
    }
}
