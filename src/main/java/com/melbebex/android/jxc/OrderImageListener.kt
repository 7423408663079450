/*
 * Shows a Glide-loaded logo in the order layout and prints it; if loading fails, the bundled logo
 * replaces it and the layout is printed anyway.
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

class OrderImageListener(
    private val layout: RelativeLayout,
    private val activity: FlutterBridgeActivity
) :
    ImageLoadListener {
    override fun onLoadSuccess(bitmap: Bitmap?, isFirstResource: Boolean) {
        layout.findViewById<ImageView>(ViewIds.logoImage).setImageBitmap(bitmap)
        printOrderView(layout)
    }

    override fun onLoadFailed(e: GlideException?, isFirstResource: Boolean) {
        // Glide does not allow clearing a load inside its own callbacks, so the fallback runs
        // later from this thread's looper.
        Handler().post { loadLogo(activity, layout) }
    }

    companion object {
        fun loadLogo(activity: FlutterBridgeActivity, layout: RelativeLayout) {
            // Stops any Glide load on the view before the fallback image is set.
            Glide.with(activity).clear(layout.findViewById<ImageView>(ViewIds.logoImage))
            layout.findViewById<ImageView>(ViewIds.logoImage).setImageResource(R.mipmap.logo)
            printOrderView(layout)
        }
    }
}
