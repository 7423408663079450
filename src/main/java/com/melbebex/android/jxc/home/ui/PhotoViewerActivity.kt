/*
 * Shows a swipeable full-screen gallery of image addresses passed in the launching intent, and
 * lets the user save a remote image to external storage. initData builds one inflated page per
 * address into pageViews, hands them to the pager adapter and keeps the page indicator in step
 * with the selected page. A long press on a page whose address starts with "http" opens a bottom
 * dialog. Its save action checks storage permissions and calls saveImage, which downloads through
 * OkHttp on a background thread and posts toasts back to the UI thread. The pending download is
 * held in downloadCall so onDestroy can cancel it.
 */
package com.melbebex.android.jxc.home.ui

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.viewpager.widget.ViewPager
import app.glide.ImageLoadListener
import app.glide.ImageLoader
import base.BaseActivity
import base.BasePresenter
import com.bumptech.glide.load.engine.GlideException
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.common.click
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.android.jxc.common.showPermissionDialog
import com.melbebex.android.jxc.home.adapter.ViewListPagerAdapter
import com.github.chrisbanes.photoview.PhotoView
import kotlinx.android.synthetic.main.activity_photo_viewer.*
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import filename.FileNameUtils
import storage.StorageUtils
import compat.ColorCompat
import permission.PermissionDialog
import permission.PermissionUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

class PhotoViewerActivity : BaseActivity<BasePresenter>(), PermissionUtils.PermissionCallbacks {

    /**
     * Pages are kept in the same order as the address list, so a page's index equals its address's
     * index. The list is null until initData runs.
     */
    private var pageViews: ArrayList<View>? = null
    override fun createPresenter(): BasePresenter? = null

    override fun getLayoutId(): Int = R.layout.activity_photo_viewer

    override fun getLoadSirView(): View? = null

    override fun onRetry2() {
    }
    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {

    }

    @SuppressLint("InflateParams")
    override fun initData(bundle: Bundle?) {

        // Index of the page to open on; it defaults to 0 when the extra is missing.
        val clickPosition = intent.getIntExtra("photo_viewer_position", 0)
        // A missing list becomes empty, which leaves the pager with no pages and the indicator
        // count at 0.
        val imgUrlList = intent.getStringArrayListExtra("photo_list") ?: arrayListOf()

        pageViews = arrayListOf()

        for (item in imgUrlList) {
            // Inflated without a parent because the pager adapter attaches the view later.
            val viewPageItem = LayoutInflater.from(this).inflate(R.layout.layout_photo_view_pager, null)

            // Each page loads its own image, and the callbacks hide only that page's progress bar.
            // They do this on success and on failure alike, so the spinner never stays once
            // loading has ended.
            ImageLoader.load(viewPageItem.findViewById(R.id.image_view), item, object : ImageLoadListener {
                override fun onResourceReady(bitmap: Bitmap, isFirstResource: Boolean) {
                    viewPageItem.findViewById<ProgressBar>(R.id.pb_loading).visibility = View.GONE
                }

                override fun onLoadFailed(e: GlideException?, isFirstResource: Boolean) {
                    val toast = Toast.makeText(this@PhotoViewerActivity, "原图加载失败", Toast.LENGTH_SHORT)
                    toast.show()
                    viewPageItem.findViewById<ProgressBar>(R.id.pb_loading).visibility = View.GONE
                }
            })

            // Tapping outside the image and tapping on it both close the viewer.
            viewPageItem.findViewById<PhotoView>(R.id.image_view).setOnOutsidePhotoTapListener { finish() }

            viewPageItem.findViewById<PhotoView>(R.id.image_view).setOnPhotoTapListener { _, _, _ -> finish() }

            // Closes only when horizontal velocity is below vertical velocity. With velocityX 100
            // and velocityY 900 the viewer finishes; with velocityX 900 and velocityY 100 it
            // returns false and leaves the fling to other handlers.
            viewPageItem.findViewById<PhotoView>(R.id.image_view).setOnSingleFlingListener { _, _, velocityX, velocityY ->
                if (velocityX < velocityY) {
                    finish()
                    true
                } else {
                    false
                }
            }

            // Only addresses starting with "http" offer the save dialog; other addresses return
            // false so the long press is not consumed.
            viewPageItem.findViewById<PhotoView>(R.id.image_view).setOnLongClickListener {
                if (item.startsWith("http")
                    || item.startsWith("https")
                ) {
                    showDialog(item)
                    it.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
                    return@setOnLongClickListener true
                }
                return@setOnLongClickListener false
            }

            pageViews?.add(viewPageItem)
        }

        // The indicator count comes from the same list the adapter uses, so both agree on the
        // number of pages.
        pageViews?.let {
            pager.adapter = ViewListPagerAdapter(it)
            vp_indicator.count = it.size
        }

        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                vp_indicator.selection = position
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }
        })
        // Set after the adapter is attached; ViewPager clamps an index past the last page to the
        // last page.
        pager.currentItem = clickPosition
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the last download started, so its callback does not keep working for a destroyed
        // activity. Only the most recent call is held.
        downloadCall?.cancel()
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        // The explanation dialog appears only for request code 432 and only when the denial is
        // permanent.
        if (PermissionUtils.isPermanentlyDenied(this, perms) && requestCode == 432) {
            PermissionDialog.PermissionDialogBuilder(this)
                .setTitle(getString(R.string.tips))
                .setPositiveButton(getString(R.string.define))
                .setNegativeButton(getString(R.string.cancel))
                .setMessage(getString(R.string.download_picture_needs_permission_refused))
                .build()
                .show()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Passes this activity as the callbacks receiver, which routes results to
        // onPermissionsGranted or onPermissionsDenied.
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * Overwritten by each saveImage call that reaches the network.
     */
    var downloadCall: Call? = null

    /**
     * 保存图片
     */
    private fun saveImage(imgPath: String) {
        // The name is derived from the address, so the existence check below treats a file already
        // saved under that name as done.
        val fileName = FileNameUtils.encode(imgPath)
        val appDir = File(
           StorageUtils.getExternalDirectory(this).path +
                   File.separator + "Pictures" + File.separator + "jxc" + File.separator
        )

        // mkdirs creates every missing parent folder.
        if (!appDir.exists()) {
            appDir.mkdirs()
        }

        val file = File(appDir, "$fileName.png")

        // An existing file is reported as a success without any network request.
        if (file.exists()) {
            runOnUiThread {
                val toast = Toast.makeText(this@PhotoViewerActivity, "下载成功", Toast.LENGTH_SHORT)
                toast.show()
            }
            return
        }

        val request = Request.Builder().url(imgPath).build()
        downloadCall = OkHttpClient().newCall(request)

        // enqueue runs the callbacks on an OkHttp worker thread, which is why every toast goes
        // through runOnUiThread.
        downloadCall?.enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                val buf = ByteArray(2048)
                var len: Int
                var inputStream: InputStream? = null
                var fos: FileOutputStream? = null

                try {
                    // The stream is taken before the status check so the finally block can close
                    // it even when the status is an error.
                    inputStream = response.body()?.byteStream()
                    if (!response.isSuccessful) {
                        // Throwing here sends non-2xx responses down the same delete-and-report
                        // path as read errors.
                        throw IOException("HTTP " + response.code())
                    }
                    fos = FileOutputStream(file)

                    // read returns -1 at end of stream, and a null stream also counts as -1, which
                    // leaves an empty file. For a 5000-byte body the reads give 2048, 2048, 904,
                    // then -1.
                    len = inputStream?.read(buf) ?: -1

                    while (len >= 0) {
                        fos.write(buf, 0, len)
                        len = inputStream?.read(buf) ?: -1
                    }

                    fos.flush()

                    runOnUiThread {
                        val toast = Toast.makeText(this@PhotoViewerActivity, "下载成功", Toast.LENGTH_SHORT)
                        toast.show()
                        // Asks the media scanner to index the new file so gallery apps can see it.
                        sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)))
                    }
                } catch (e: IOException) {
                    // Removes a partial file so the exists check does not later report a broken
                    // download as already saved.
                    file.delete()
                    runOnUiThread {
                        val toast = Toast.makeText(this@PhotoViewerActivity, "下载失败", Toast.LENGTH_SHORT)
                        toast.show()
                    }
                } finally {
                    try {
                        inputStream?.close()
                        fos?.close()
                    } catch (e: IOException) {
                        // 忽略关闭流时的异常
                    }
                }
            }

            // Network failures before any response land here; no file has been opened yet, so
            // nothing is deleted.
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread {
                    val toast = Toast.makeText(this@PhotoViewerActivity, "下载失败", Toast.LENGTH_SHORT)
                    toast.show()
                }
            }

        })
    }

    @SuppressLint("InflateParams")
    private fun showDialog(imgUrl: String) {
        val view = LayoutInflater.from(this).inflate(R.layout.layout_download_picture, null)
        val dialog = Dialog(this)
        dialog.setContentView(view)
        dialog.setCancelable(true)
        dialog.show()

        // Dialog.getWindow can return null, so the bottom-sheet styling is applied only when a
        // window exists.
        val window = dialog.window
        if (window != null) {
            window.setBackgroundDrawable(ColorDrawable(ColorCompat.getColor(this, R.color.background_F5F5F5)))
            window.setGravity(Gravity.BOTTOM)
            // 设置对话框大小
            val layoutParams = window.attributes
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            window.setWindowAnimations(R.style.BottomDialogAnimStyle)
        }

        // 保存
        view.findViewById<TextView>(R.id.save_text).clickWithTrigger {
            // Both storage permissions must be held. With them, the dialog is dismissed before the
            // download starts; without them, it stays open while showPermissionDialog is called.
            if (PermissionUtils.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                dialog.dismiss()
                saveImage(imgUrl)
            } else {
                showPermissionDialog(this)
            }
        }

        // 取消
        view.findViewById<TextView>(R.id.cancel_text).click { dialog.dismiss() }
    }
}
