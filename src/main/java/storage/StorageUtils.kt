package storage

import android.content.Context
import java.io.File

/**
 * Where the app keeps files the user saves (e.g. pictures): the app's external files directory,
 * or its internal files directory when no external storage is mounted.
 */
object StorageUtils {
    @JvmStatic
    fun getExternalDirectory(context: Context): File =
        context.getExternalFilesDir(null) ?: context.filesDir
}
