/*
 * Glide callback for any View holding a logo image. A loaded bitmap is shown and the view is
 * printed with printOrderView. On failure, a posted task shows the bundled logo and prints the
 * view anyway.
 */
package com.melbebex.android.jxc

import android.graphics.Bitmap
import android.os.Handler
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.GlideException
import com.melbebex.android.jxc.common.printer.printOrderView
import res.ViewIds
import app.glide.ImageLoadListener

class ViewImageListener(private val view: View, private val activity: FlutterBridgeActivity) :
    ImageLoadListener {
    override fun onResourceReady(bitmap: Bitmap?, isFirstResource: Boolean) {
        view.findViewById<ImageView>(ViewIds.logoImage).setImageBitmap(bitmap)
        printOrderView(view)
    }

    override fun onLoadFailed(e: GlideException?, isFirstResource: Boolean) {
        // A Handler with no argument uses the current thread's Looper, so the fallback runs after
        // this callback returns.
        Handler().post {
            // 下载图片失败 设置默认logo
            showFallbackLogo(activity, view)
        }
    }

    companion object {
        fun showFallbackLogo(activity: FlutterBridgeActivity, orderView: View) {
            // Clearing stops any Glide request on the logo image so the default logo stays in
            // place.
            Glide.with(activity).clear(orderView.findViewById<ImageView>(ViewIds.logoImage))
            orderView.findViewById<ImageView>(ViewIds.logoImage).setImageResource(R.mipmap.logo)
            printOrderView(orderView)
        }
    }
}
