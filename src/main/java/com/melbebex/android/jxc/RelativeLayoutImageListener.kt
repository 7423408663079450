/*
 * Glide callback that puts a downloaded logo into a RelativeLayout and prints it with
 * printOrderView. When the download fails, it posts a fallback that shows the bundled logo and
 * prints, so a failed image never blocks printing.
 */
package com.melbebex.android.jxc

import android.graphics.Bitmap
import android.os.Handler
import android.widget.ImageView
import android.widget.RelativeLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.GlideException
import com.melbebex.android.jxc.common.printer.printOrderView
import res.ViewIds
import app.glide.ImageLoadListener

class RelativeLayoutImageListener(
    private val layout: RelativeLayout,
    private val activity: FlutterBridgeActivity
) : ImageLoadListener {
    override fun onResourceReady(bitmap: Bitmap?, isFirstResource: Boolean) {
        layout.findViewById<ImageView>(ViewIds.logoImage).setImageBitmap(bitmap)
        printOrderView(layout)
    }

    override fun onLoadFailed(e: GlideException?, isFirstResource: Boolean) {
        // A Handler with no argument is tied to the current thread's Looper, so the fallback is
        // deferred until this callback finishes.
        Handler().post {
            // 下载图片失败 设置默认logo
            showFallbackLogo(activity, layout)
        }
    }

    companion object {
        fun showFallbackLogo(activity: FlutterBridgeActivity, orderView: RelativeLayout) {
            // Clearing cancels the ImageView's Glide request so it cannot later replace the
            // bundled logo.
            Glide.with(activity).clear(orderView.findViewById<ImageView>(ViewIds.logoImage))
            orderView.findViewById<ImageView>(ViewIds.logoImage).setImageResource(R.mipmap.logo)
            printOrderView(orderView)
        }
    }
}
