/*
 * Puts the logo into the purchase-return layout's logo_image and then renders the layout with
 * viewToBitmap. A loaded bitmap is shown as it is. If loading fails, the bundled R.mipmap.logo is
 * shown instead, so the layout is rendered in both cases.
 */
package com.melbebex.jxcapp

import android.graphics.Bitmap
import android.os.Handler
import android.widget.ImageView
import android.widget.RelativeLayout
import com.app.base.util.image.ImageLoadListener
import com.app.core.ViewIds
import com.bumptech.glide.load.engine.GlideException
import com.melbebex.android.jxc.R
import com.melbebex.jxcapp.jxc.bean.print.PrintModelBean
import com.melbebex.jxcapp.jxc.bean.purchase.returns.PurchaseReturnOrderDetail
import com.melbebex.jxcapp.jxc.common.printer.viewToBitmap
import e.a.a.e_2

class PurchaseReturnImageListener(
    private val layout: RelativeLayout,
    private val activity: FlutterBridgeActivity,
    bean: PrintModelBean,
    detail: PurchaseReturnOrderDetail
) : ImageLoadListener {
    override fun onResourceReady(bitmap: Bitmap?, isFirstResource: Boolean) {
        layout.findViewById<ImageView>(ViewIds.logo_image).setImageBitmap(bitmap)
        layout.viewToBitmap()
    }

    override fun onLoadFailed(e: GlideException?, isFirstResource: Boolean) {
        // The fallback steps are posted to a Handler on the calling thread's Looper, so they run
        // only after this failure callback has returned.
        Handler().post {
            e_2.a(activity).a(layout.findViewById<ImageView>(ViewIds.logo_image))
            layout.findViewById<ImageView>(ViewIds.logo_image).setImageResource(R.mipmap.logo)
            layout.viewToBitmap()
        }
    }
}
