package com.melbebex.android.jxc.common.update

import android.app.Service
import android.content.Intent
import android.os.IBinder
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL

/**
 * Downloads an app update in the background (the non-forced update): the intent carries
 * "downloadPath" (URL), "savePath" (folder) and "fileName". The file is written to
 * savePath + fileName; the service stops itself when the download ends or fails.
 */
class VersionUpdateService : Service() {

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
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                stopSelf(startId)
            }
        }.start()
        return START_NOT_STICKY
    }

    private fun download(url: String, savePath: String, fileName: String) {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.connect()
            val dir = File(savePath)
            if (!dir.exists()) dir.mkdirs()
            connection.inputStream.use { input ->
                FileOutputStream(File(dir, fileName)).use { output -> input.copyTo(output) }
            }
        } finally {
            connection.disconnect()
        }
    }
}
