package com.melbebex.android.jxc.common.update

import android.app.Service
import android.content.Intent
import android.os.IBinder
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.melbebex.android.jxc.R
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL

/**
 * Downloads an app update in the background (the non-forced update): the intent carries
 * "downloadPath" (URL), "savePath" (folder) and "fileName". The file is written to
 * savePath + fileName while a notification shows the progress; when the download ends the package is
 * handed to the installer as the forced update does. The service stops itself when the download ends or fails.
 */
class VersionUpdateService : Service() {

    private val notification by lazy {
        NotificationManagerCompat.from(this).createNotificationChannel(
            NotificationChannelCompat.Builder("update", NotificationManagerCompat.IMPORTANCE_LOW).setName("应用更新").build())
        NotificationCompat.Builder(this, "update").setSmallIcon(R.mipmap.logo).setContentTitle("正在下载更新").setOnlyAlertOnce(true)
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val url = intent?.getStringExtra("downloadPath")
        val savePath = intent?.getStringExtra("savePath")
        val fileName = intent?.getStringExtra("fileName")
        if (url.isNullOrEmpty() || savePath.isNullOrEmpty() || fileName.isNullOrEmpty()) {
            stopSelf(startId)
            return START_NOT_STICKY
        }
        Thread {
            try {
                download(url, savePath, fileName)
                notify(notification.setContentTitle("下载完成").setProgress(0, 0, false))
                VersionForceUpdate.installApk(this, File(savePath, fileName))
            } catch (e: Exception) {
                e.printStackTrace()
                notify(notification.setContentTitle("下载失败").setProgress(0, 0, false))
            } finally {
                stopSelf(startId)
            }
        }.start()
        return START_NOT_STICKY
    }

    private fun notify(builder: NotificationCompat.Builder) = NotificationManagerCompat.from(this).notify(1, builder.build())

    private fun download(url: String, savePath: String, fileName: String) {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.connect()
            val length = connection.contentLength
            val dir = File(savePath)
            if (!dir.exists()) dir.mkdirs()
            connection.inputStream.use { input ->
                FileOutputStream(File(dir, fileName)).use { output ->
                    val buffer = ByteArray(8192)
                    var total = 0L
                    var shown = -2
                    while (true) {
                        val read = input.read(buffer)
                        if (read < 0) break
                        output.write(buffer, 0, read)
                        total += read
                        // 转为百分比 (-1 while the size is unknown: the bar runs without one)
                        val progress = if (length > 0) (total * 100 / length).toInt() else -1
                        if (progress != shown) notify(notification.setProgress(100, progress.coerceAtLeast(0), progress < 0))
                        shown = progress
                    }
                }
            }
        } finally {
            connection.disconnect()
        }
    }
}
