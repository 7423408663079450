package util

import android.content.Context
import android.os.Environment
import java.io.File

/** Where the app saves files the user keeps (downloaded pictures): external storage when mounted, else the app's files folder. */
object KyStorage {

    @JvmStatic
    fun getStorageDir(context: Context): File {
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            context.getExternalFilesDir(null)?.let { return it }
        }
        return context.filesDir
    }
}
