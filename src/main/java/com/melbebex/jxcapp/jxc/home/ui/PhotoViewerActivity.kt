/*
 * Shows a swipeable full-screen gallery of the image URLs passed in the launching intent, and lets
 * the user save a web image to external storage by long-pressing it. initView builds one page per
 * URL and starts each image load with a listener that hides that page's progress bar. It also
 * makes taps and flings close the screen. A long press on an http URL opens a bottom dialog whose
 * save action checks storage permissions through EasyPermissions. downloadPicture then enqueues an
 * OkHttp call whose DownloadCallback streams the body to a file and reports back on the UI thread,
 * and onDestroy can cancel that pending call through downloadCall.
 */
package com.melbebex.jxcapp.jxc.home.ui

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.Gravity
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.load.engine.GlideException
import com.github.chrisbanes.photoview.PhotoView
import com.melbebex.android.jxc.R
import com.melbebex.jxc.library.base.BaseActivity
import com.melbebex.jxc.library.view.HackyViewPager
import com.melbebex.jxcapp.jxc.common.click
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import com.rd.PageIndicatorView
import jxc.common.app.ViewIds
import jxc.common.app.ui.pages.adapter.PhotoPagerAdapter
import jxc.common.library.core.image.ImageLoadListener
import jxc.common.library.core.image.ImageLoader2
import jxc.common.library.core.mvp.ActivityPresenter
import jxc.common.library.core.util.FileNameUtils
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

/**
 * Implements the EasyPermissions callbacks so that results forwarded from
 * onRequestPermissionsResult reach onPermissionsDenied and onPermissionsGranted.
 */
class PhotoViewerActivity :
    BaseActivity<ActivityPresenter>(),
    EasyPermissions.PermissionCallbacks {

    /**
     * 图片控件列表
     */
    private var pageViews: ArrayList<View>? = null

    /**
     * The target is Pictures/jxc under external storage, named from FileNameUtils.fromUrl plus
     * ".png"; if that file already exists, success is reported without any network call, so two
     * URLs that map to the same name share one file.
     */
    private fun downloadPicture(url: String) {
        val name = FileNameUtils.fromUrl(url)

        val filePath = "${Environment.getExternalStorageDirectory()}/Pictures/jxc/"
        val dir = File(filePath)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        val file = File(dir, "$name.png")
        if (file.exists()) {
            runOnUiThread { Toast.makeText(this@PhotoViewerActivity, "下载成功", Toast.LENGTH_SHORT).show() }
            return
        }
        val request =
            Request.Builder().url(url).build()
        // Enqueueing keeps the network work off the main thread; the call is stored so onDestroy
        // can cancel it.
        val downloadCall: Call = OkHttpClient().newCall(request)
        this.downloadCall = downloadCall
        downloadCall.enqueue(DownloadCallback(file))
    }

    @SuppressLint("InflateParams")
    private fun showDownloadDialog(url: String) {
        // Inflated without a parent because the dialog supplies its own window, which is why the
        // lint warning is suppressed.
        val contentView = LayoutInflater.from(this).inflate(R.layout.layout_download_picture, null)
        val dialog = Dialog(this)
        dialog.setContentView(contentView)
        dialog.setCancelable(true)
        dialog.show()
        val window = dialog.window
        if (window != null) {
            window.setBackgroundDrawable(
                ColorDrawable(
                    ContextCompat.getColor(
                        this,
                        R.color.background_F5F5F5
                    )
                )
            )
            // Places the dialog at the bottom of the screen with full width, wrapped height and a
            // bottom-sheet animation style.
            window.setGravity(Gravity.BOTTOM)
            val attributes = window.attributes
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
            window.setWindowAnimations(R.style.BottomDialogAnimStyle)
        }
        contentView.findViewById<TextView>(ViewIds.save_text).run {
            clickWithTrigger(this) {
                // The dialog closes and the download starts only when both storage permissions are
                // already held; otherwise the dialog stays open and request code 432 is used,
                // which onPermissionsDenied checks. Since onPermissionsGranted does nothing, the
                // user taps save again after granting.
                if (EasyPermissions.hasPermissions(
                        this@PhotoViewerActivity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    )
                ) {
                    dialog.dismiss()
                    downloadPicture(url)
                } else {
                    EasyPermissions.requestPermissions(
                        this@PhotoViewerActivity,
                        getString(R.string.download_picture_needs_permission),
                        432,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    )
                }
            }
        }
        contentView.findViewById<TextView>(ViewIds.cancel_text).run {
            click(this) {
                dialog.dismiss()
            }
        }
    }

    private var downloadCall: Call? = null

    override fun onDestroy() {
        super.onDestroy()
        // Cancels a download still in flight when the screen goes away.
        downloadCall?.cancel()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // EasyPermissions matches the results and calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(
            requestCode,
            permissions,
            grantResults,
            this@PhotoViewerActivity
        )
    }
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        // Only a permanent denial ("don't ask again") of the save request leads to the
        // app-settings dialog; an ordinary denial shows nothing more.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            if (requestCode == 432) {
                AppSettingsDialog.Builder(this).run {
                    setTitle(getString(R.string.tips))
                    setPositiveButton(getString(R.string.define))
                    setNegativeButton(getString(R.string.cancel))
                    setRationale(getString(R.string.download_picture_needs_permission_refused))
                }.build().run {
                    show()
                }
            }
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {

    }

    @SuppressLint("InflateParams")
    override fun initView(state: Bundle?) {
        // Falls back to the first page when the extra is absent.
        val position = intent.getIntExtra("photo_viewer_position", 0)
        val photoList = intent.getStringArrayListExtra("photo_list")
        pageViews = ArrayList()
        // Every page starts its image load right away, not when it is first swiped to.
        photoList.forEach { imageUrl ->
            val item = LayoutInflater.from(this).inflate(R.layout.layout_photo_view_pager, null)
            val imageView = item.findViewById<PhotoView>(ViewIds.image_view)
            ImageLoader2.load(
                imageView,
                imageUrl,
                PhotoLoadListener(item, this@PhotoViewerActivity)
            )

            item.findViewById<PhotoView>(ViewIds.image_view).run {
                // Tapping either on the photo or outside it closes the viewer.
                setOnOutsidePhotoTapListener { _ ->
                    finish()
                }
            }
            item.findViewById<PhotoView>(ViewIds.image_view).run {
                setOnPhotoTapListener { _, _, _ ->
                    finish()
                }
            }

            item.findViewById<PhotoView>(ViewIds.image_view).run {
                // Closes when horizontal velocity is less than vertical velocity; for example
                // vx=100, vy=800 finishes and consumes the fling, while vx=800, vy=100 returns
                // false so PhotoView keeps handling the gesture.
                setOnSingleFlingListener { e1, e2, velocityX, velocityY ->
                    if (velocityX < velocityY) {
                        finish()
                        return@setOnSingleFlingListener true
                    }
                    return@setOnSingleFlingListener false
                }
            }

            // The listener consumes the long press only for http URLs; see ImageLongClickListener.
            item.findViewById<PhotoView>(ViewIds.image_view).setOnLongClickListener(
                ImageLongClickListener(
                    imageUrl,
                    this@PhotoViewerActivity
                )
            )

            pageViews?.add(item)
        }
        // The indicator's count is set to the page count so its dots map one-to-one onto pager
        // positions.
        pageViews?.let {
            (getCachedView(ViewIds.view_pager) as HackyViewPager).run {
                adapter = PhotoPagerAdapter(it)
            }
            (getCachedView(ViewIds.pageIndicatorView) as PageIndicatorView).run {
                count = pageViews?.size ?: 0
            }
        }
        (getCachedView(ViewIds.view_pager) as HackyViewPager).run {
            addOnPageChangeListener(object :
                ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageScrolled(page: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                // Keeps the indicator's highlighted dot in step with the page the user lands on.
                override fun onPageSelected(page: Int) {
                    (getCachedView(ViewIds.pageIndicatorView) as PageIndicatorView).run {
                        selection = page
                    }
                }
            })
        }
        (getCachedView(ViewIds.view_pager) as HackyViewPager).run {
            // Set after the adapter is attached so the start position refers to real pages;
            // ViewPager clamps an index beyond the last page.
            currentItem = position
        }
    }

    override fun initListener() {
    }

    /**
     * This screen runs without a presenter or a loading view.
     */
    override fun createPresenter(): ActivityPresenter? = null

    override fun getLoadingView(): View? = null

    override fun getLayoutId(): Int = R.layout.activity_photo_viewer

    /**
     * Hides its own page's spinner whether the load succeeds or fails, and adds a toast on
     * failure; it holds the page view so only that page is affected.
     */
    class PhotoLoadListener(
        private val view: View,
        private val activity: PhotoViewerActivity
    ) : ImageLoadListener {
        override fun onImageLoaded(bitmap: Bitmap?, isFirstResource: Boolean) {
            view.findViewById<ProgressBar>(ViewIds.progress_bar).run {
                visibility = View.GONE
            }
        }

        override fun onImageLoadFailed(e: GlideException?, isFirstResource: Boolean) {
            Toast.makeText(activity, "原图加载失败", Toast.LENGTH_SHORT).show()
            view.findViewById<ProgressBar>(ViewIds.progress_bar).run {
                visibility = View.GONE
            }
        }
    }

    /**
     * Memo of views by id, created on first use.
     */
    private val viewCache: HashMap<Int, View> by lazy {
        HashMap<Int, View>()
    }

    /**
     * If findViewById returns null, the return inside getOrPut leaves the whole function with null
     * before anything is stored, so a later call searches again instead of caching the miss.
     */
    private fun getCachedView(id: Int): View? {
        return viewCache.getOrPut(id) {
            findViewById(id) ?: return null
        }
    }

    class ImageLongClickListener(
        private val url: String,
        private val activity: PhotoViewerActivity
    ) : View.OnLongClickListener {
        override fun onLongClick(v: View): Boolean {
            // Any URL starting with "http" qualifies, which includes https; for other sources
            // false is returned, so the long press is not consumed.
            if (url.startsWith("http") || url.startsWith("https")) {
                //弹出下载框
                activity.showDownloadDialog(url)
                v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
                return true
            }
            return false
        }
    }

    /**
     * Declared inner to reach the activity for runOnUiThread, toasts and broadcasts; OkHttp runs
     * these callbacks on a background thread, so every UI update is posted.
     */
    inner class DownloadCallback(private val file: File) : Callback {
        override fun onFailure(call: Call, e: IOException) {
            runOnUiThread(NotifyFailureRunnable())
        }

        override fun onResponse(call: Call, response: Response) {
            // A non-2xx status releases the response body and writes no file.
            if (!response.isSuccessful) {
                response.body()?.close()
                runOnUiThread(NotifyFailureRunnable())
                return
            }
            // Copies the body in 2048-byte chunks until read returns -1.
            val buffer = ByteArray(2048)
            var input: InputStream? = null
            var output: FileOutputStream? = null
            try {
                input = response.body()?.byteStream()
                output = FileOutputStream(file)
                while (true) {
                    val read = input?.read(buffer) ?: -1
                    if (read < 0) break
                    output.write(buffer, 0, read)
                }
                output.flush()
                runOnUiThread(NotifySuccessRunnable())
            } catch (e: IOException) {
                // A partly written file is deleted so that the exists check in downloadPicture
                // does not later treat it as a finished download.
                file.delete()
                runOnUiThread(NotifyWriteFailureRunnable())
            } finally {
                // failures while closing the streams are ignored
                try {
                    input?.close()
                    output?.close()
                } catch (closeError: IOException) {
                }
            }
        }

        /**
         * Used for network errors and non-2xx responses.
         */
        inner class NotifyFailureRunnable : Runnable {
            override fun run() {
                Toast.makeText(this@PhotoViewerActivity, "下载失败", Toast.LENGTH_SHORT).show()
            }
        }

        inner class NotifySuccessRunnable : Runnable {
            override fun run() {
                Toast.makeText(this@PhotoViewerActivity, "下载成功", Toast.LENGTH_SHORT).show()
                // Asks the media scanner to index the new file so gallery apps can list it.
                sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)))
            }
        }

        /**
         * Used when reading the body or writing the file throws; its message is the same as the
         * network failure message.
         */
        inner class NotifyWriteFailureRunnable : Runnable {
            override fun run() {
                Toast.makeText(this@PhotoViewerActivity, "下载失败", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
