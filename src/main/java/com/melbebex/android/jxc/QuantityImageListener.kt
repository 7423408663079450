/*
 * Glide load callback that prints a layout's bitmap a given number of times. On success, the
 * loaded bitmap becomes the logo and printViewBitmap receives the layout and the quantity. On
 * failure, the bundled logo is set and the same print call is made, so printing happens either
 * way. The quantity may be null and is passed through unchanged.
 */
package com.melbebex.android.jxc

import android.graphics.Bitmap
import android.os.Handler
import android.widget.ImageView
import android.widget.RelativeLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.GlideException
import com.melbebex.android.jxc.common.printer.printViewBitmap
import res.ViewIds
import app.glide.ImageLoadListener

class QuantityImageListener(
    private val layout: RelativeLayout,
    private val quantity: Int?,
    private val activity: FlutterBridgeActivity
) : ImageLoadListener {
    override fun onResourceReady(bitmap: Bitmap?, isFirstResource: Boolean) {
        layout.findViewById<ImageView>(ViewIds.logoImage).setImageBitmap(bitmap)
        printViewBitmap(layout, quantity)
    }

    override fun onLoadFailed(e: GlideException?, isFirstResource: Boolean) {
        // A Handler with no argument posts to the calling thread's Looper, so the fallback runs
        // after this failure callback returns.
        Handler().post {
            // 下载图片失败 设置默认logo
            showFallbackLogo(activity, layout, quantity )
        }
    }

    companion object {
        fun showFallbackLogo(
            activity: FlutterBridgeActivity,
            orderView: RelativeLayout,
            quantity: Int?
        ) {
            // Clearing cancels any pending Glide request on the logo image before the default logo
            // is set, so a late load cannot replace it.
            Glide.with(activity).clear(orderView.findViewById<ImageView>(ViewIds.logoImage))
            orderView.findViewById<ImageView>(ViewIds.logoImage).setImageResource(R.mipmap.logo)
            printViewBitmap(orderView, quantity)
        }
    }
}
