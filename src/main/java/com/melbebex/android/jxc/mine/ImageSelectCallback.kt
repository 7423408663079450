/*
 * Reads the first compressed file reported by the batch compressor fully into memory in 1024-byte
 * chunks, wraps the bytes as a base64 PNG data URI, and posts it to the fragment's web view
 * together with this callback.
 */
package com.melbebex.android.jxc.mine

import android.util.Base64
import com.zxy.tiny.callback.FileBatchCallback
import java.io.ByteArrayOutputStream
import java.io.FileInputStream

class ImageSelectCallback(val fragment: MineFragment, val jsCallback: String) : FileBatchCallback {
    override fun callback(isSuccess: Boolean, outfile: Array<String>?, t: Throwable?) {
        // A null outfile skips all work, and only files[0] is read.
        outfile?.asList()?.let { files ->
            val input = FileInputStream(files[0])
            val output = ByteArrayOutputStream()
            val buf = ByteArray(1024)
            var numBytesRead = input.read(buf)
            while (numBytesRead >= 0) {
                output.write(buf, 0, numBytesRead)
                numBytesRead = input.read(buf)
            }
            input.close()
            val imageData = "data:image/png;base64," + Base64.encodeToString(output.toByteArray(), Base64.DEFAULT)
            fragment.mWebView.post(PostImageDataRunnable(imageData, this))
        }
    }
}
