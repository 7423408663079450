package picker

import android.content.Intent
import com.zhihu.matisse.Matisse

/**
 * Reads the pictures the user chose in the image picker (Matisse, opened by
 * com.melbebex.android.jxc.common.openImageSelector) from the result intent.
 */
object ImagePicker {

    /** The chosen files' paths, in the order chosen. */
    @JvmStatic
    fun obtainPathResult(data: Intent?): List<String> = if (data == null) emptyList() else Matisse.obtainPathResult(data) ?: emptyList()

    @JvmStatic
    fun getSelectedPaths(data: Intent?): List<String> = obtainPathResult(data)
}
