/*
 * Hosts a web page in a CustomWebView and acts as the native side of its JavaScript bridge,
 * dispatching named events from the page to native actions: sharing an image, dialling, opening a
 * browser, logging into customer-service chat, picking images and downloading a fixed image.
 * Results flow back to the page by loading "javascript:forApp.<method>(...)" URLs on the same web
 * view, always posted to its thread. Permission-gated actions use EasyPermissions with request
 * codes 123 (download) and 432 (image picking); the matching callbacks below re-run the action
 * once every requested permission is granted. The pending picker request code is kept in pickCode
 * between the permission request and its result.
 */
package com.melbebex.jxcapp.jxc.cashregister

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.util.Base64
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageButton
import androidx.core.content.ContextCompat

import com.melbebex.android.jxc.R
import com.melbebex.jxc.library.base.BaseActivity
import com.melbebex.jxc.library.view.CustomWebView
import com.melbebex.jxc.library.view.CustomWebViewClient
import com.melbebex.jxcapp.jxc.common.click
import com.melbebex.jxcapp.jxc.common.currentUser
import com.melbebex.jxcapp.jxc.common.openImagePicker
import com.google.gson.Gson
import com.hyphenate.chat.ChatClient
import com.hyphenate.helpdesk.callback.Callback
import com.hyphenate.helpdesk.easeui.util.IntentBuilder
import com.zxy.tiny.Tiny

import com.common.core.library.crypto.UrlHash
import com.common.core.library.mvp.ActivityPresenter
import com.common.core.library.share.WxShare
import com.common.core.library.statusbar.StatusBarHelper

import e.n.b.b.r
import e.n.b.b.t
import e.p.a.a
import e.q.a.b.f

import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

import okhttp3.Call
import okhttp3.Callback as OkCallback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

/**
 * Implements PermissionCallbacks so that EasyPermissions, fed from onRequestPermissionsResult,
 * reports back through onPermissionsGranted and onPermissionsDenied.
 */
class H5Activity : BaseActivity<ActivityPresenter>(), EasyPermissions.PermissionCallbacks {

    /**
     * Holds the call made by the latest downloadImage; each new download replaces it.
     */
    private var downloadCall: Call? = null

    /**
     * Remembers which picker request code (2 for image, 222 for logo) was asked for while the
     * permission request 432 is pending, so onPermissionsGranted opens the picker with the right
     * code; defaults to 2.
     */
    private var pickCode = 2

    @SuppressLint("InflateParams")
    private fun showShareDialog(base64: String) {
        // The base64 argument is the raw payload with its data-URI header already stripped by the
        // "h5UploadBase64" branch; the layout is inflated without a parent because the dialog
        // supplies its own window.
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_share, null)
        val dialog = Dialog(this)
        dialog.setContentView(view)
        dialog.setCancelable(true)
        dialog.show()

        val dialogWindow = dialog.window
        // The window can be null, in which case the dialog keeps its default look. Otherwise it is
        // drawn as a full-width sheet anchored to the bottom, since the attributes object is
        // edited in place.
        if (dialogWindow != null) {
            dialogWindow.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(this, R.color.background_F5F5F5)))
            dialogWindow.setGravity(Gravity.BOTTOM)
            val paramsNew = dialogWindow.attributes
            paramsNew.width = WindowManager.LayoutParams.MATCH_PARENT
            paramsNew.height = WindowManager.LayoutParams.WRAP_CONTENT
            dialogWindow.setWindowAnimations(R.style.BottomDialogAnimStyle)
        }

        val pyq = view.findViewById<AppCompatImageButton>(R.id.pyq)
        // Registers the app id and decodes the image only on tap. If decoding fails nothing is
        // shared, but the dialog is still dismissed.
        pyq.click {
            val APP_ID = "YOUR_WECHAT_APP_ID"
            WxShare.registerApp(this@H5Activity, APP_ID)
            val decodedBitmap = decodeBase64(base64)
            if (decodedBitmap != null) {
                WxShare.shareImage(1, decodedBitmap)
            }
            dialog.dismiss()
        }
    }

    /**
     * 将Base64编码字符串还原为Bitmap对象
     * @param encodeString 编码字符串
     * @return 图片对象
     */
    private fun decodeBase64(encodeString: String): Bitmap? {
        // Stays null when Base64.decode throws on malformed input or when BitmapFactory cannot
        // decode the bytes, so callers must check for null.
        var bitmap: Bitmap? = null
        try {
            val bitmapArray = Base64.decode(encodeString, Base64.DEFAULT)
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.size)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return bitmap
    }

    /**
     * 启动电话界面
     */
    private fun dialTel(e: String?) {
        try {
            // The bridge payload is a JSON string literal, so Gson removes the quotes and escapes,
            // e.g. "\"4001234567\"" becomes 4001234567. ACTION_DIAL only opens the dialer with the
            // number filled in, and any parse or start failure is silently ignored.
            val number = Gson().fromJson(e, String::class.java)
            // 跳转至拨打电话页面
            val phoneUri = Uri.parse("tel:$number")
            val intent = Intent(Intent.ACTION_DIAL, phoneUri)
            startActivity(intent)
        } catch (e: Exception) {

        }
    }

    /**
     * 刷新H5
     */
    override fun reloadPage() {
        findViewById<CustomWebView>(R.id.web_view).reload()
    }

    override fun getContentView(): View = findViewById<CustomWebView>(R.id.web_view)

    override fun createPresenter(): ActivityPresenter? = null

    override fun getLayoutId(): Int = R.layout.activity_h5

    /**
     * 开启客服聊天
     */
    private fun openServiceChat() {
        val WX_ID = "YOUR_SERVICE_IM_NUMBER"
        // SINGLE_TOP reuses the chat screen if it is already on top instead of stacking a second
        // copy.
        val intent = IntentBuilder(this@H5Activity)
            .setServiceIMNumber(WX_ID)
            // 默认客服名称
            .setTitleName("样例商店")
            .build()
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        startActivity(intent)
    }

    override fun initView(savedInstanceState: Bundle?) {
        initView()
    }

    private fun initView() {
        // The first and third callbacks switch loadService to convertor states 5 and 6 and the
        // second shows success; loadService may be null, and then these do nothing.
        findViewById<CustomWebView>(R.id.web_view).setWebViewClient(
            CustomWebViewClient({
                loadService?.showWithConvertor(5)
            }, {
                // 显示成功
                loadService?.showSuccess()
            }, {
                loadService?.showWithConvertor(6)
            }))

        findViewById<CustomWebView>(R.id.web_view).setOnJsInterface(object : CustomWebView.OnJsInterface {
            override fun onJsInterface(e: String?, result: String?) {
                // The event name e selects the action and result carries its JSON-encoded payload.
                // Unknown names are ignored, and "contactBlue" and "logOut" do nothing.
                when (e) {
                    "onlineService" -> { //跳转在线客服
                        loginChat()
                    }
                    "contactBack" -> {//联系我们返回
                        finish()
                    }
                    "contactBlue" -> {
                    }
                    "h5UploadBase64" -> {
                        // Only the exact PNG data-URI prefix is removed, e.g.
                        // "data:image/png;base64,iVBOR..." becomes "iVBOR...".
                        val content = Gson().fromJson(result, String::class.java)
                        val header = "data:image/png;base64,"
                        val realBase64 = content.replace(header, "")
                        showShareDialog(realBase64)
                    }
                    "h5UploadCode" -> { // 下载图片
                        // Both storage permissions must already be held. Otherwise the request
                        // uses code 123, which onPermissionsGranted matches to start the same
                        // download.
                        if (EasyPermissions.hasPermissions(
                                this@H5Activity,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                            )
                        ) {
                            downloadImage("http://files.shop.example/images/qrcode.png")
                        } else {
                            EasyPermissions.requestPermissions(
                                this@H5Activity,
                                getString(R.string.download_picture_needs_permission),
                                123, // 请求码
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                            )

                        }

                    }

                    "uploadImg" -> {
                        // Codes 2 and 222 travel through pickImage, pickCode and onActivityResult,
                        // which picks the JS callback h5UploadImg or h5UploadLogo.
                        pickImage(2)
                    }

                    "uploadLogo" -> { // 上传图片
                        pickImage(222)
                    }

                    "goBack" -> { // 回退
                        // Posted so that canGoBack and finish run on the web view's thread. The
                        // activity closes only when there is no web history; otherwise nothing
                        // happens here.
                        findViewById<CustomWebView>(R.id.web_view).post {
                            if (!findViewById<CustomWebView>(R.id.web_view).canGoBack()) finish()
                        }
                    }

                    "goTel" -> { // web面板跳转至打电话页面
                        dialTel(result)
                    }

                    "logOut" -> {

                    }

                    "openWeb" -> { // 跳转外部浏览器
                        openUrl(result)
                    }
                }
            }

        })

        findViewById<CustomWebView>(R.id.web_view).setOnJsInterface2(object :
            CustomWebView.OnJsInterface2 {
            override fun onJsInterface2(e: String?, tc: String?, isBlack: Boolean) {
                when (e) {
                    "setStatusColor" -> {
                        // Color.parseColor accepts forms like "#RRGGBB" and throws
                        // IllegalArgumentException for anything it cannot read; that is caught, so
                        // the status bar keeps its colour. isBlack is passed through unchanged.
                        if (!tc.isNullOrEmpty()) {
                            findViewById<CustomWebView>(R.id.web_view).post {
                                try {
                                    StatusBarHelper.setColor(this@H5Activity, Color.parseColor(tc), isBlack)
                                } catch (e: IllegalArgumentException) {
                                }
                            }
                        }
                    }
                }
            }
        })

        // 拿用户信息
        val user = currentUser()
        // The user is serialized once during setup, so later changes to the current user are not
        // seen by the page.
        val userJson = Gson().toJson(user)

        // 注入用户信息
        findViewById<CustomWebView>(R.id.web_view).setWebChromeClient(object : r() {
            override fun onProgressChanged(view: t?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // Injection fires only when a load reaches 100% on a page with no back history. It
                // therefore repeats on each full load of the first page but not on pages navigated
                // to afterwards.
                if (newProgress == 100 && view != null && !view.canGoBack()) {
                    loadService?.showSuccess()
                    findViewById<CustomWebView>(R.id.web_view).loadUrl("javascript:forApp.h5getCache('${userJson}')")
                }
            }
        })

        // 处理Intent 展示指定页面
        when (intent.getStringExtra("from")) {
            "xf" -> {
                findViewById<CustomWebView>(R.id.web_view).loadUrl("https://h5.shop.example/index.html#/serveRenew")
            }

            "contact_us" -> {
                findViewById<CustomWebView>(R.id.web_view).loadUrl("https://h5.shop.example/index.html#/contactUs")
            }

            "logo" -> {
                findViewById<CustomWebView>(R.id.web_view).loadUrl("https://h5.shop.example/index.html#/store")
            }

            "banner" -> {
                StatusBarHelper.setColorRes(this, com.hyphenate.helpdesk.R.color.colorAccent, true)
                // For "banner" the URL comes from the intent's own "banner" extra, after the
                // status bar colour is set from a resource.
                findViewById<CustomWebView>(R.id.web_view).loadUrl(intent.getStringExtra("banner"))
            }

            else -> {
                findViewById<CustomWebView>(R.id.web_view).loadUrl("https://h5.shop.example/index.html#/account")
            }
        }
    }

    /**
     * 跳转外部浏览器
     */
    private fun openUrl(e: String?) {
        try {
            // The payload is decoded as a JSON string like in dialTel. When no app can handle
            // ACTION_VIEW, the ActivityNotFoundException is swallowed along with any parse error.
            val url = Uri.parse(Gson().fromJson(e, String::class.java))
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = url
            startActivity(intent)
        } catch (e: Exception) {

        }
    }

    /**
     * 登录聊天
     */
    private fun loginChat() {
        // The chat id is "jxc_" plus the user id; if the user or its info is null, Kotlin string
        // concatenation yields "jxc_null".
        ChatClient.getInstance()
            .login(
                    "jxc_" + currentUser()?.userInfo?.userId,
                    "YOUR_CHAT_PASSWORD",
                object : com.hyphenate.helpdesk.callback.Callback {
                    override fun onSuccess() {
                        //登录成功，执行 SDK 提供的 API
                        openServiceChat()
                    }

                    override fun onError(p0: Int, p1: String?) {
                        //登录失败
                        if (p0 == 204)
                            registerChat()
                        else
                            runOnUiThread { Toast.makeText(this@H5Activity, "客服登录失败", Toast.LENGTH_SHORT).show() }
                    }

                    override fun onProgress(p0: Int, p1: String?) {

                    }
                })
    }

    /**
     * 注册聊天
     */
    private fun registerChat() {
        ChatClient.getInstance()
            .register(
                "jxc_" + currentUser()?.userInfo?.userId,
                "YOUR_CHAT_PASSWORD",
                object : Callback {
                    override fun onError(p0: Int, p1: String?) {
                        // Every registration error shows the same failure toast as a failed login,
                        // and the flow stops there.
                        runOnUiThread { Toast.makeText(this@H5Activity, "客服登录失败", Toast.LENGTH_SHORT).show() }
                    }

                    override fun onSuccess() {
                        loginChat()
                    }

                    override fun onProgress(p0: Int, p1: String?) {

                    }

                })

    }

    /**
     * 处理Activity传过来的结果 调用对应的js方法
     * @param requestCode 2:上传图片 222:上传Logo
     * @param resultCode 结果码
     * @param data intent对象 包含了传来的信息
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // -1 is the value of Activity.RESULT_OK, so both branches need a successful pick;
        // cancelled picks and other request codes are ignored.
        if (requestCode == 2 && -1 == resultCode) {
            compressAndUpload(data, "h5UploadImg")
        } else if (requestCode == 222 && resultCode == Activity.RESULT_OK) {
            compressAndUpload(data, "h5UploadLogo")
        }
    }

    /**
     * 拦截回退 h5页面返回
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The back key walks the web history first and only falls through to the default
        // behaviour, normally closing the activity, at the first page.
        if (keyCode == KeyEvent.KEYCODE_BACK && findViewById<CustomWebView>(R.id.web_view).canGoBack()) {
            findViewById<CustomWebView>(R.id.web_view).goBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards the raw result so EasyPermissions can call onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(
            requestCode, // requestCode
            permissions, // 申请的权限
            grantResults, // 授权结果
            this // 回调接收者
        )
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        // perms lists only the permissions just granted, so each branch runs only when all
        // requested permissions were granted together (3 for 432, 2 for 123); partial grants do
        // nothing. The picker reopens with the saved pickCode.
        if (requestCode == 432 && perms.size == 3) {
            openImagePicker(this, pickCode, 1, 5242880) // 5M
        } else if (requestCode == 123 && perms.size == 2) { // 下载图片 申请权限
            downloadImage("http://files.shop.example/images/qrcode.png")
        }

    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        // The settings dialog is shown only when some permission was permanently denied; for code
        // 432 it also needs the denied list to have exactly two entries.
        if (EasyPermissions.somePermissionPermanentlyDenied(this@H5Activity, perms)) {
            if (requestCode == 432 && perms.size == 2) {
                AppSettingsDialog.Builder(this@H5Activity).apply {
                    setTitle(getString(R.string.tips))
                    setPositiveButton(getString(R.string.define))
                    setNegativeButton(getString(R.string.cancel))
                    setRationale(getString(R.string.upload_picture_needs_permission_refused))
                }.build().show()

            } else if (requestCode == 123) { // 下载图片申请权限

                AppSettingsDialog.Builder(this@H5Activity).apply {
                    setTitle(getString(R.string.tips))
                    setPositiveButton(getString(R.string.define))
                    setNegativeButton(getString(R.string.cancel))
                    setRationale(getString(R.string.download_picture_needs_permission_refused))
                }.build().show()
            }
        }
    }

    /**
     * 下载图片
     */
    private fun downloadImage(url: String) {
        // The file name is derived from the URL hash, so the same URL always maps to the same
        // file. An existing file counts as already downloaded and only shows the success toast.
        val hashedUrl = UrlHash.hash(url)
        val dir = File(Environment.getExternalStorageDirectory().toString() + "/Pictures/jxc/")
        if (!dir.exists()) {
            dir.mkdirs()
        }
        val file = File(dir, "$hashedUrl.png")
        if (file.exists()) {
            runOnUiThread { Toast.makeText(this@H5Activity, "下载成功", Toast.LENGTH_SHORT).show() }
            return
        }

        val request = Request.Builder()
            .url(url)
            .build()
        // Each download uses a fresh OkHttpClient, and enqueue runs the request asynchronously,
        // delivering to DownloadCallback on an OkHttp worker thread.
        downloadCall = OkHttpClient().newCall(request)
        downloadCall?.enqueue(DownloadCallback(file))
    }

    /**
     * 检查权限后选择图片
     */
    private fun pickImage(code: Int) {
        // All three permissions, including CAMERA, must be held before the picker opens. Otherwise
        // the code is saved in pickCode and requested under 432. The limit 5242880 is 5 × 1024 ×
        // 1024 bytes.
        if (EasyPermissions.hasPermissions(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
            )
        ) {
            openImagePicker(this, code, 1, 5242880) // 5M
        } else {
            pickCode = code
            // Ask for the permissions
            EasyPermissions.requestPermissions(
                this,
                getString(R.string.upload_picture_needs_permission),
                432,  // 请求码
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
            )
        }
    }

    /**
     * 图片压缩回调
     */
    private inner class Base64UploadCallback(private val jsMethod: String) : f {
        /**
         * The outcome depends only on outfiles: when it is null nothing happens, otherwise just
         * the first output file is read fully into memory. NO_WRAP keeps the Base64 free of line
         * breaks so it fits inside a single-quoted JS string. The result is posted to the web
         * view's thread.
         */
        override fun a(isSuccess: Boolean, outfiles: Array<String>?, t: Throwable?) {
            val list = outfiles?.toList()
            if (list != null) {
                val inputStream = FileInputStream(list[0])
                val baos = ByteArrayOutputStream()
                val buffer = ByteArray(1024)
                var len = 0
                // read returns -1 at end of stream; the also block stores the count in len before
                // the comparison.
                while (inputStream.read(buffer).also { len = it } >= 0) {
                    baos.write(buffer, 0, len)
                }
                inputStream.close()
                val encode = "data:image/png;base64," + Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP)
                findViewById<CustomWebView>(R.id.web_view).post(CallbackJsRunnable(encode))
            }
        }

        inner class CallbackJsRunnable(private val data: String) : Runnable {
            override fun run() {
                // jsMethod is "h5UploadImg" or "h5UploadLogo", chosen in onActivityResult, so the
                // page receives the data URI in the matching function.
                findViewById<CustomWebView>(R.id.web_view).loadUrl("javascript:forApp.$jsMethod('$data')")
            }
        }
    }

    /**
     * 压缩图片，调用回调
     */
    private fun compressAndUpload(data: Intent?, jsMethod: String) {
        // Builds a compression request for the paths taken from the picker result, sets field e of
        // the options to 100 before applying them, and registers Base64UploadCallback bound to
        // jsMethod, so the compressed image ends up in that JS function.
        val options = Tiny.a()
        options.e = 100
        val path = a.a(data)
        val request = Tiny.getInstance().source(path.toTypedArray()).a()
        request.a(options)
        request.a(Base64UploadCallback(jsMethod))
    }

    /**
     * 下载图片
     */
    private inner class DownloadCallback(private val target: File) : OkCallback {
        override fun onFailure(call: Call, e: IOException) {
            // OkHttp calls this on a background thread for network-level failures, hence the hop
            // to the UI thread before the toast.
            runOnUiThread(DownloadFailToast())
        }

        override fun onResponse(call: Call, response: Response) {
            var inputStream: InputStream? = null
            val buffer = ByteArray(2048)
            var len = 0
            var fileOutputStream: FileOutputStream? = null
            try {
                inputStream = response.body?.byteStream()
                // A non-2xx status or a missing body is turned into an IOException, so it takes
                // the same cleanup and toast path as a failed read or write.
                if (!response.isSuccessful || inputStream == null) throw IOException()
                fileOutputStream = FileOutputStream(target)
                // The lambda assigns len and returns it, so the loop stops when read returns -1.
                while ({ len = inputStream?.read(buffer) ?: -1; len }() >= 0) {
                    fileOutputStream.write(buffer, 0, len)
                }
                fileOutputStream.flush()
                runOnUiThread(DownloadSuccessRunnable())
            } catch (e: IOException) {
                // A partly written file is deleted only when the output stream was opened. This
                // keeps the exists() check in downloadImage from treating a truncated file as a
                // finished download.
                if (fileOutputStream != null) target.delete()
                runOnUiThread(ResponseFailToast())
            } finally {
                try {
                    inputStream?.close()
                    fileOutputStream?.close()
                } catch (e: IOException) {

                }
            }

        }

        /**
         * Shown for HTTP errors and read or write failures, while DownloadFailToast covers network
         * failures; both show the same text.
         */
        inner class ResponseFailToast : Runnable {
            override fun run() {
                Toast.makeText(this@H5Activity, "下载失败", Toast.LENGTH_SHORT).show()
            }
        }

        inner class DownloadFailToast : Runnable {
            override fun run() {
                Toast.makeText(this@H5Activity, "下载失败", Toast.LENGTH_SHORT).show()
            }
        }


        inner class DownloadSuccessRunnable : Runnable {
            override fun run() {
                Toast.makeText(this@H5Activity, "下载成功", Toast.LENGTH_SHORT).show()
                // The media-scanner broadcast with the file's Uri asks the system to index the
                // saved image so it can appear in the gallery.
                sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(target)))

            }
        }

    }
}
