package app.glide

import android.graphics.Bitmap
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import network.HttpManager
import okhttp3.HttpUrl

/**
 * Loads images into ImageViews with Glide. The screens call it under several names with the same
 * meaning: load / loadImage / display / displayImage / loadUrl (view, url, placeholder, error),
 * load / loadImage (url, placeholder, view) for avatars, and load / loadImage / loadBitmap
 * (view, url, listener) when the screen wants the bitmap (e.g. a receipt logo before printing).
 * ImageLoader.instance is the same object. The screens put a fixed image host in front of a picture's
 * path; with the "jxc.server" setting, which points the base URLs at that server, images come from it too.
 */
object ImageLoader {

    @JvmStatic
    val instance: ImageLoader
        get() = this

    /** Loads [url] into [imageView], showing [placeHolder] meanwhile and [error] on failure (0 = none). */
    @JvmStatic
    @JvmOverloads
    fun load(imageView: ImageView, url: String?, placeHolder: Int = 0, error: Int = 0) {
        Glide.with(imageView).load(at(url)).apply(options(placeHolder, error)).into(imageView)
    }

    /** Loads [url] into [imageView] with [placeHolder] as both the waiting and the error image. */
    @JvmStatic
    fun load(url: String?, placeHolder: Int, imageView: ImageView) = load(imageView, url, placeHolder, placeHolder)

    /** Loads [url] as a bitmap into [imageView] and tells [listener] how it went. */
    @JvmStatic
    fun load(imageView: ImageView, url: String?, listener: ImageLoadListener) {
        Glide.with(imageView).asBitmap().load(at(url)).listener(object : RequestListener<Bitmap> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                listener.onLoadFailed(e, isFirstResource)
                return false
            }

            override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                listener.onResourceReady(resource, isFirstResource)
                return false
            }
        }).into(imageView)
    }

    @JvmStatic
    @JvmOverloads
    fun loadImage(imageView: ImageView, url: String?, placeHolder: Int = 0, error: Int = 0) = load(imageView, url, placeHolder, error)

    @JvmStatic
    fun loadImage(url: String?, placeHolder: Int, imageView: ImageView) = load(url, placeHolder, imageView)

    @JvmStatic
    fun loadImage(imageView: ImageView, url: String?, listener: ImageLoadListener) = load(imageView, url, listener)

    /** Like load, with the corners rounded by [radius] pixels. */
    @JvmStatic
    fun loadImage(url: String?, imageView: ImageView, placeHolder: Int, error: Int, radius: Int) {
        Glide.with(imageView).load(at(url))
            .apply(options(placeHolder, error).transform(RoundedCorners(radius.coerceAtLeast(1))))
            .into(imageView)
    }

    @JvmStatic
    fun loadBitmap(imageView: ImageView, url: String?, listener: ImageLoadListener) = load(imageView, url, listener)

    @JvmStatic
    fun display(imageView: ImageView, url: String?, placeHolder: Int, error: Int) = load(imageView, url, placeHolder, error)

    @JvmStatic
    fun displayImage(imageView: ImageView, url: String?, placeHolder: Int, error: Int) = load(imageView, url, placeHolder, error)

    @JvmStatic
    fun loadUrl(imageView: ImageView, url: String?, placeHolder: Int, error: Int) = load(imageView, url, placeHolder, error)

    private fun at(url: String?): String? {
        val server = System.getProperty(HttpManager.SERVER_PROPERTY)?.trim()?.let { HttpUrl.parse(it) } ?: return url
        val remote = url?.let { HttpUrl.parse(it) } ?: return url
        return remote.newBuilder().scheme(server.scheme()).host(server.host()).port(server.port()).build().toString()
    }

    private fun options(placeHolder: Int, error: Int): RequestOptions {
        var options = RequestOptions()
        if (placeHolder != 0) options = options.placeholder(placeHolder)
        if (error != 0) options = options.error(error)
        return options
    }
}
