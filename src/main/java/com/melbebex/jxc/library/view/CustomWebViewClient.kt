/*
 * Forwards WebView page start, page finish and load failure to three caller-supplied lambdas,
 * cancels loads that hit SSL errors, and keeps link navigation inside the same WebView.
 */
package com.melbebex.jxc.library.view

import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Build
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

class CustomWebViewClient(private val startLoad: (String) -> Unit,
                          private val finishLoad: (String) -> Unit,
                          private val loadError: () -> Unit) : WebViewClient() {
    override fun onPageFinished(view: WebView, url: String) {
        finishLoad.invoke(url)
        super.onPageFinished(view, url)
    }

    override fun onPageStarted(view: WebView, url: String, bitmap: Bitmap?) {
        startLoad.invoke(url)
        super.onPageStarted(view, url, bitmap)
    }

    /**
     * The two error overloads split by API level so loadError fires once per error: this one on
     * API 23 and up, the deprecated one below it.
     */
    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        if (Build.VERSION.SDK_INT >= 23) {
            loadError.invoke()
        }
        super.onReceivedError(view, request, error)
    }

    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        // Cancelling without calling super stops the load on any certificate error.
        handler?.cancel()
    }

    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        // Returning true after loading the URL here keeps navigation in this view instead of
        // passing it elsewhere.
        view.loadUrl(url)
        return true
    }

    @SuppressWarnings("deprecation")
    override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
        if (Build.VERSION.SDK_INT >= 23) {
            return
        }
        loadError.invoke()
        super.onReceivedError(view, errorCode, description, failingUrl)
    }
}
