/*
 * Hosts a web page in a WebView and acts as the native side of that page's JavaScript bridge.
 * initData calls initWebView, which picks the start page from the "from" intent extra, connects
 * page-load events to loadService, and maps bridge method names to native actions: picking images,
 * downloading one fixed image, sharing a base64 image to WeChat, dialing, opening URLs and
 * customer-service chat. Image picks pass through a permission check, and pickRequestCode keeps
 * the chosen request code (2 or 222) while the permission prompt is open. onActivityResult then
 * compresses the picked file and returns it to the page as a base64 data URL through h5UploadImg
 * or h5UploadLogo. Downloads run on OkHttp callbacks and report back with toasts posted to the UI
 * thread.
 */
package com.melbebex.android.jxc.cashregister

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
import android.util.Base64
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageButton
import base.BaseActivity
import base.BasePresenter
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.common.click
import com.melbebex.android.jxc.common.findCurrentUser
import com.melbebex.android.jxc.common.openImagePicker
import com.melbebex.android.jxc.common.REQUEST_CODE_IMAGE
import com.melbebex.android.jxc.common.requestImagePermission
import com.melbebex.android.jxc.common.showTipDialog
import com.melbebex.jxc.library.view.CustomWebViewClient
import com.google.gson.Gson
import com.hyphenate.chat.ChatClient
import com.hyphenate.helpdesk.callback.Callback
import com.hyphenate.helpdesk.easeui.util.IntentBuilder
import com.zxy.tiny.Tiny
import compat.ColorCompat
import crypto.md5
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import kotlinx.android.synthetic.main.activity_h5.*
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import permission.PermissionDialog
import permission.PermissionUtils
import picker.ImagePicker
import app.wechat.WeChatShare
import util.KyStorage
import util.StatusBarUtil

/**
 * Implements PermissionUtils.PermissionCallbacks, so permission results forwarded from
 * onRequestPermissionsResult come back as onPermissionsGranted or onPermissionsDenied.
 */
class H5Activity : BaseActivity<BasePresenter>(), PermissionUtils.PermissionCallbacks {

    override fun createPresenter(): BasePresenter? = null

    override fun getLayoutId(): Int = R.layout.activity_h5

    /**
     * Retry reloads whatever page is current, not necessarily the start URL chosen in initWebView.
     */
    override fun onRetry2() {
        web_view.reload()
    }

    override fun getLoadSirView(): View {
        return web_view
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the raw result to PermissionUtils, which calls back onPermissionsGranted or
        // onPermissionsDenied on this activity.
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults, this@H5Activity)
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        // Only permanently denied permissions show a dialog; an ordinary denial does nothing, and
        // the text shown depends on which request was refused.
        if (PermissionUtils.somePermissionPermanentlyDenied(this@H5Activity, perms)) {
            if (requestCode == REQUEST_CODE_IMAGE && perms.size == 2) {
                PermissionDialog.PermissionDialogBuilder(this)
                        .setTitle(getString(R.string.tips))
                        .setPositiveButton(getString(R.string.define))//设置确定按钮文字
                        .setNegativeButton(getString(R.string.cancel))//设置取消按钮文
                        .setRationale(getString(R.string.upload_picture_needs_permission_refused))//设置内容文字
                        .build()
                        .show()
            }
            // 123 is the request code used by the h5UploadCode bridge call in initWebView.
            if (requestCode == 123) {
                PermissionDialog.PermissionDialogBuilder(this)
                        .setTitle(getString(R.string.tips))
                        .setPositiveButton(getString(R.string.define))//设置确定按钮文字
                        .setNegativeButton(getString(R.string.cancel))//设置取消按钮文
                        .setRationale(getString(R.string.download_picture_needs_permission_refused))//设置内容文字
                        .build()
                        .show()
            }
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        // Resumes the action that the permission prompt interrupted; for image picks,
        // pickRequestCode is the code saved by checkPermissionAndPickImage, so a grant after
        // uploadLogo still opens the picker with 222.
        if (requestCode == REQUEST_CODE_IMAGE && perms.size == 2) {
            openImagePicker(this, pickRequestCode, 1, 5242880)
        } else if (requestCode == 123 && perms.size == 2) {
            downloadImage("http://download.app.example/jxc/yiqing/yiqingQrcode.png")
        }
    }


    override fun initData(savedInstanceState: Bundle?) {
        initWebView()
    }

    /**
     * Holds the OkHttp call most recently started by downloadImage; each download replaces it.
     */
    private var downloadCall: Call? = null

    /**
     * Request code for the picker, defaulting to 2 and overwritten just before image permissions
     * are requested.
     */
    private var pickRequestCode = 2

    private fun downloadImage(url: String) {
        // The file name is the md5 of the URL, so one URL always maps to one file, and an existing
        // file is reported as a successful download without any network call.
        val fileName = url.md5()
        val dir = File(KyStorage.getStorageDir(this).path + "/Pictures/jxc/")
        if (!dir.exists()) {
            dir.mkdirs()
        }
        val file = File(dir, "${fileName}.png")
        if (file.exists()) {
            runOnUiThread {
                Toast.makeText(this@H5Activity, "下载成功", Toast.LENGTH_SHORT).show()
            }
            return
        }


        // A new OkHttpClient is built for every download that is not already on disk.
        val okHttpClient = OkHttpClient()
        val request = Request.Builder().url(url).build()
        downloadCall = okHttpClient.newCall(request)
        // enqueue delivers its callbacks off the main thread, which is why every toast below goes
        // through runOnUiThread.
        downloadCall?.enqueue(object : okhttp3.Callback {
            override fun onResponse(call: Call, response: Response) {
                // A non-success HTTP status closes the response and creates no file.
                if (!response.isSuccessful) {
                    response.close()
                    runOnUiThread {
                        Toast.makeText(this@H5Activity, "下载失败", Toast.LENGTH_SHORT).show()
                    }
                    return
                }
                var inputStream: InputStream? = null
                var fos: FileOutputStream? = null
                try {
                    inputStream = response.body()?.byteStream()
                    fos = FileOutputStream(file)
                    val buf = ByteArray(2048)
                    var len = 0
                    // read returns -1 at end of stream; if the body is null, len starts at -1 and
                    // the file is left empty.
                    len = inputStream?.read(buf) ?: -1
                    while (len >= 0) {
                        fos.write(buf, 0, len)
                        len = inputStream?.read(buf) ?: -1
                    }
                    fos.flush()
                    runOnUiThread {
                        Toast.makeText(this@H5Activity, "下载成功", Toast.LENGTH_SHORT).show()
                        // The media-scanner broadcast makes the saved image visible to gallery
                        // apps.
                        sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)))
                    }

                } catch (e: IOException) { //下载失败
                    // Removes the partial file so the exists check at the top does not treat it as
                    // a finished download next time.
                    file.delete()
                    runOnUiThread {
                        Toast.makeText(this@H5Activity, "下载失败", Toast.LENGTH_SHORT).show()
                    }
                } finally {
                    // Errors while closing are ignored, so a failed close does not change the
                    // result already reported.
                    try {
                        inputStream?.close()
                        fos?.close()
                    } catch (e: IOException) {
                    }
                }
            }

            // Connection-level failures never open the file, so there is nothing to delete here.
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread {
                    Toast.makeText(this@H5Activity, "下载失败", Toast.LENGTH_SHORT).show()
                }
            }

        })

    }

    /**
     * 初始化WebView数据
     */
    private fun initWebView() {
        // The three lambdas given to CustomWebViewClient switch loadService between
        // showWithConvertor(5), showSuccess and showWithConvertor(6).
        web_view.setWebViewClient(CustomWebViewClient({
            loadService?.showWithConvertor(5)
        }, {
            loadService?.showSuccess()
        }, {
            loadService?.showWithConvertor(6)
        }))

        // Dispatches bridge calls by name; logOut, contactBlue and any unlisted name do nothing.
        web_view.setOnJsInterface { methodName, param ->
            when (methodName) {
                "uploadImg" -> {
                    //上传图片
                    checkPermissionAndPickImage(2)
                }
                "h5UploadCode" -> {
                    //下载图片
                    if (PermissionUtils.hasPermissions(this@H5Activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        downloadImage("http://download.app.example/jxc/yiqing/yiqingQrcode.png")
                    } else {
                        // Without storage permission, a tip dialog is shown first, and its confirm
                        // requests both storage permissions with code 123, whose result arrives in
                        // onPermissionsGranted or onPermissionsDenied.
                        showTipDialog(this@H5Activity, "下载需要访问本地存储，拒绝后将无法使用下载功能,请点击“确定”。") {
                            PermissionUtils.requestPermissions(this@H5Activity, getString(R.string.download_picture_needs_permission), 123, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                        }
                    }
                }
                "h5UploadBase64" -> {
                    // param is a JSON string literal, so Gson removes the quotes and the PNG
                    // data-URL prefix is stripped; for example "data:image/png;base64,XYZ" becomes
                    // "XYZ", ready for decodeBase64.
                    val imageBase64 = Gson().fromJson(param, String::class.java).replace("data:image/png;base64,", "")
                    showShareDialog(imageBase64)
                }
                "goBack" -> {
                    // History is checked inside a post to the WebView, and the activity closes
                    // only when the WebView has no page to go back to.
                    web_view.post {
                        if (!web_view.canGoBack()) {
                            finish()
                        }
                    }
                }
                "onlineService" -> {
                    loginChatUser()
                }
                "logOut" -> {

                }
                "goTel" -> {
                    // The raw JSON param is passed on; dialTel removes the quotes.
                    dialTel(param)
                }
                "contactBlue" -> {

                }
                "contactBack" -> {
                    finish()
                }
                "openWeb" -> {
                    openUrl(param)
                }
                "uploadLogo" -> {
                    //上传logo
                    checkPermissionAndPickImage(222)
                }
            }
        }
        // The second bridge carries an extra boolean that is passed straight to setStatusBarColor.
        web_view.setOnJsInterface2 { methodName, param, isSuccess ->
            when (methodName) {
                "setStatusColor" -> {
                    if (param.isNotEmpty()) {
                        web_view.post {
                            // Color.parseColor throws IllegalArgumentException on an unrecognized
                            // string, which is caught here, leaving the status bar unchanged.
                            try {
                                StatusBarUtil.setStatusBarColor(this, Color.parseColor(param), isSuccess)
                            } catch (e: IllegalArgumentException) {
                            }
                        }
                    }
                }
            }
        }
        // The user is serialized once during setup, so the page always receives this snapshot,
        // even on later loads.
        val user = findCurrentUser()
        val userJson = Gson().toJson(user)
        web_view.setWebChromeClient(object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // Only a fully loaded page at the root of history gets the cached user, pushed
                // into the page's forApp.h5getCache; pages reached by navigation do not.
                if (newProgress == 100 && view != null && !view.canGoBack()) {
                    loadService?.showSuccess()
                    web_view.loadUrl("javascript:forApp.h5getCache('$userJson')")
                }
            }
        })
        // The "from" extra picks the start page; null or an unknown value falls to the account
        // page, and "banner" loads the URL in the "banner" extra, or an empty string if it is
        // missing.
        when (intent.getStringExtra("from")) {
            "contact_us" -> {
                web_view.loadUrl("https://web.app.example/index.html#/contactUs")
            }
            "logo" -> {
                web_view.loadUrl("https://web.app.example/index.html#/store")
            }
            "xf" -> {
                web_view.loadUrl("https://web.app.example/index.html#/serveRenew")
            }
            "banner" -> {
                StatusBarUtil.setStatusBarColorRes(this, R.color.colorAccent, true)
                web_view.loadUrl(intent.getStringExtra("banner") ?: "")
            }
            else -> {
                web_view.loadUrl("https://web.app.example/index.html#/account")
            }
        }
    }

    private fun loginChatUser() {
        // If the current user or its userInfo is null, the template still builds a name,
        // "jxc_null".
        val userName = "jxc_${findCurrentUser()?.userInfo?.userId}"
        val pwd = "YOUR_CHAT_PASSWORD"
        ChatClient.getInstance().login(userName, pwd, object : Callback {
            override fun onSuccess() {
                openCustomerServiceChat()
            }

            override fun onError(code: Int, error: String?) {
                // Error code 204 triggers registerChatUser, whose success calls loginChatUser
                // again; every other error only shows a toast.
                if (code == 204) {
                    registerChatUser()
                } else {
                    runOnUiThread { Toast.makeText(this@H5Activity, "客服登录失败", Toast.LENGTH_SHORT).show() }
                }
            }

            override fun onProgress(progress: Int, status: String?) {
            }
        })
    }

    private fun registerChatUser() {
        val userName = "jxc_${findCurrentUser()?.userInfo?.userId}"
        val pwd = "YOUR_CHAT_PASSWORD"
        ChatClient.getInstance().register(userName, pwd, object : Callback {
            override fun onSuccess() {
                loginChatUser()
            }

            override fun onError(code: Int, error: String?) {
                runOnUiThread { Toast.makeText(this@H5Activity, "客服登录失败", Toast.LENGTH_SHORT).show() }
            }

            override fun onProgress(progress: Int, status: String?) {
            }
        })
    }

    private fun openCustomerServiceChat() {
        //serviceIMNumber 客服ID
        val intent = IntentBuilder(this)
                .setServiceIMNumber("YOUR_SERVICE_IM_NUMBER")
                .setTitleName("在线客服")
                .build()
        // SINGLE_TOP reuses the chat screen if it is already on top instead of stacking another
        // copy.
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        startActivity(intent)
    }

    private fun dialTel(body: String?) {
        try {
            // body is a JSON string, so a body of "\"12345\"" becomes tel:12345; bad JSON or a
            // missing dialer app is swallowed silently.
            val tel = Gson().fromJson(body, String::class.java)
            startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$tel")))
        } catch (e: Exception) {
        }
    }

    private fun openUrl(body: String?) {
        try {
            // Same unquoting as dialTel; a parse failure or an unhandled URL opens nothing.
            val webUrl = Gson().fromJson(body, String::class.java)
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)))
        } catch (e: Exception) {
        }
    }

    /**
     * 展示分享弹窗
     */
    @SuppressLint("InflateParams")
    private fun showShareDialog(imgUrl: String?) {
        // Inflating with a null parent is the reason for the InflateParams suppression.
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_share, null)
        //对话框
        val dialog = Dialog(this)
        dialog.setContentView(view)
        dialog.setCancelable(true)
        dialog.show()
        val dialogWindow = dialog.window
        // Styles the window as a full-width sheet anchored to the bottom with its own animation;
        // without a window the dialog keeps its default look.
        if (null != dialogWindow) {
            //去掉Dialog默认的padding
            dialogWindow.setBackgroundDrawable(ColorDrawable(ColorCompat.getColor(this, R.color.background_F5F5F5)))
            dialogWindow.setGravity(Gravity.BOTTOM)
            val lp = dialogWindow.attributes
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
            //设置显示动画
            dialogWindow.setWindowAnimations(R.style.BottomDialogAnimStyle)
        }

        val ivWx = view.findViewById<AppCompatImageButton>(R.id.pyq)
        // If the base64 cannot be decoded, nothing is shared, but the dialog is still dismissed.
        ivWx.click {
            WeChatShare.registerApp(this, "YOUR_WECHAT_APP_ID")
            val bitmap = decodeBase64(imgUrl)
            if (bitmap != null) {
                WeChatShare.shareImage(1, bitmap)
            }
            dialog.dismiss()
        }

    }


    /**
     * 选择图片
     */
    private fun checkPermissionAndPickImage(resultCode: Int) {
        // Picking needs storage and camera permissions; resultCode becomes the picker's request
        // code, which onActivityResult uses to choose the JavaScript callback.
        if (PermissionUtils.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)) {
            openImagePicker(this, resultCode, 1, 5242880)
        } else {
            // Saved so that onPermissionsGranted opens the picker with the same code after the
            // user grants access.
            pickRequestCode = resultCode
            requestImagePermission(this)
        }
    }

    private fun decodeBase64(input: String?): Bitmap? {
        return try {
            // Base64.decode throws on malformed input and decodeByteArray returns null for bytes
            // that are not an image; either way the caller gets null.
            val bytes: ByteArray = Base64.decode(input, Base64.DEFAULT)
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back steps through the WebView's history first, and only at the first page does default
        // handling close the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && web_view.canGoBack()) {
            //表示按返回键
            web_view.goBack()   //后退
            return true    //已处理
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun uploadSelectedImages(data: Intent?, funName: String) {
        //上传图片
        val pathList = ImagePicker.getSelectedPaths(data)
        val tinyOption: Tiny.FileCompressOptions = Tiny.BatchFileCompressOptions()
        tinyOption.quality = 100
        Tiny.getInstance().source(pathList.toTypedArray()).batchAsFile().withOptions(tinyOption).batchCompress { isSuccess, outFiles, t ->
            val files = outFiles?.toList()
            files?.let {
                val fis = FileInputStream(it[0])
                val bos = ByteArrayOutputStream()
                val b = ByteArray(1024)
                var n: Int
                while (fis.read(b).also { n = it } >= 0) {
                    bos.write(b, 0, n)
                }
                fis.close()
                // NO_WRAP keeps the base64 on one line, since a newline would break the
                // single-quoted string inside the javascript: URL.
                val imgBase64 = "data:image/png;base64," + Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP)
                web_view.post {
                    web_view.loadUrl("javascript:forApp.$funName('$imgBase64')")
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            // Request codes 2 and 222 choose which page function gets the image, and cancelled or
            // failed picks are ignored.
            requestCode == 2 && Activity.RESULT_OK == resultCode -> uploadSelectedImages(data, "h5UploadImg")
            requestCode == 222 && resultCode == Activity.RESULT_OK -> uploadSelectedImages(data, "h5UploadLogo")
        }

    }


}
