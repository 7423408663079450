/*
 * Delivers the compressed image's data URL back to the page by calling, on the fragment's WebView,
 * the forApp function whose name the callback carries.
 */
package com.melbebex.android.jxc.mine

class PostImageDataRunnable(private val data: String, private val callback: ImageSelectCallback) : Runnable {
    override fun run() {
        // Calls forApp.<jsCallback>, for example forApp.h5UploadImg('data:...').
        callback.fragment.mWebView.loadUrl("javascript:forApp.${callback.jsCallback}('$data')")
    }
}
