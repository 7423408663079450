/*
 * Downloads an APK over HTTP into a given directory while a non-cancelable progress dialog shows
 * the percentage, then hands the saved file to the system package installer. showDownloadDialog
 * inflates and shows the dialog, then starts a worker thread running downloadApk. downloadApk
 * streams the response to disk in 1 KB chunks and posts each progress value back to the UI thread.
 * After a completed download it dismisses the dialog and calls installApk; on any exception it
 * shows a failure toast and skips the install.
 */
package com.melbebex.android.jxc.common.update

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import com.melbebex.android.jxc.R
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import org.jetbrains.anko.runOnUiThread

object VersionForceUpdate {

    /**
     * 下载
     */
    @SuppressLint("SetTextI18n", "InflateParams")
    fun showDownloadDialog(
        context: Context,
        downloadUrl: String,
        path: String,
        fileName: String
    ) {
        val versionProgressLayout = LayoutInflater.from(context).inflate(
            R.layout.dialog_download_apk,
            null
        )
        //构建对话框
        var versionProgressDialog = AlertDialog.Builder(context).setView(
            versionProgressLayout
        ).setCancelable(false).create()
        versionProgressDialog.show()
        // The download runs on a plain background thread because network I/O on the main thread
        // throws NetworkOnMainThreadException.
        Thread {
            downloadApk(
                downloadUrl,
                path,
                fileName,
                context,
                versionProgressDialog,
                versionProgressLayout
            )
        }.start()
    }

    private fun downloadApk(
        downloadUrl: String,
        path: String,
        fileName: String,
        context: Context,
        versionProgressDialog: AlertDialog,
        versionProgressLayout: View?
    ) {
        var urlConnection: HttpURLConnection? = null
        var inputStream: InputStream? = null
        var outputStream: FileOutputStream? = null
        try {
            urlConnection = URL(downloadUrl).openConnection() as HttpURLConnection
            urlConnection.connect()
            //获取文件大小
            val length = urlConnection.contentLength
            //创建输入流
            inputStream = urlConnection.inputStream
            // Only the directory is created here. The APK path below is built as path + fileName
            // with no separator added, so path must end with one for the file to land inside this
            // directory.
            val file = File(path)
            //判断文件目录是否存在
            if (!file.exists()) {
                file.mkdirs()
            }
            val apkFile = File(path + fileName)
            outputStream = FileOutputStream(apkFile)
            var total: Long = 0
            val buffer = ByteArray(1024)
            while (true) {
                val readSize = inputStream.read(buffer)
                total += readSize.toLong()
                //转为百分比
                val progress = if (length > 0) (total * 100 / length).toInt() else 0
                // Views may only be touched on the UI thread, so each progress value is posted
                // there and applied asynchronously after the worker has moved on.
                context.runOnUiThread {
                    versionProgressLayout!!.findViewById<TextView>(R.id.tv_progress_hint).text =
                        "下载进度：${progress}%"
                    versionProgressLayout.findViewById<ProgressBar>(R.id.pb_progress).progress =
                        progress
                    //下载完成
                    if (progress == 100) {
                        versionProgressDialog.dismiss()
                    }
                }
                // end of stream: close both streams and stop reading
                if (readSize < 0) {
                    outputStream.close()
                    inputStream.close()
                    break
                }
                outputStream.write(buffer, 0, readSize)
            }
        } catch (e: Exception) {
            // Returning here skips the install. The finally block still releases the connection.
            versionProgressDialog.dismiss()
            context.runOnUiThread { Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show() }
            return
        } finally {
            // runCatching keeps a failing close from escaping, including a second close of streams
            // already closed at end of stream.
            runCatching { outputStream?.close() }
            runCatching { inputStream?.close() }
            urlConnection?.disconnect()
        }
        versionProgressDialog.dismiss()
        //下载完成之后，进入更新
        installApk(context, File(path + fileName))
    }

    /**
     * 安装
     */
    fun installApk(context: Context, fileSave: File) {
        val installIntent = Intent(Intent.ACTION_VIEW).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }

        val data = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //这里要填写与Manifest中provider的authorities一致
            val contentUri =
                FileProvider.getUriForFile(
                    context,
                    "com.melbebex.android.jxc.fileProvider",
                    fileSave
                )
            //添加这一句表示对目标应用临时授权该Uri所代表的文件
            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            installIntent.setDataAndType(
                contentUri,
                "application/vnd.android.package-archive"
            )
        } else {
            installIntent.setDataAndType(
                Uri.fromFile(fileSave),
                "application/vnd.android.package-archive"
            )
        }

        // setDataAndType returns the same Intent, so data is installIntent. The query ensures an
        // installer activity exists, avoiding ActivityNotFoundException.
        if (context.packageManager.queryIntentActivities(installIntent, 0).isNotEmpty()) {
            context.startActivity(data)
        }
    }
}
