/*
 * Implements the picker's loading engine with Glide. Grid thumbnails are square bitmaps cropped to
 * fill, previews are fitted whole into the requested size, and the GIF methods reuse the
 * still-image ones.
 */
package com.melbebex.jxc.library.picker

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.zhihu.matisse.engine.ImageEngine

/** The image picker's image engine: thumbnails and previews loaded with Glide. */
class ImageLoader : ImageEngine {

    override fun loadThumbnail(context: Context, resize: Int, placeholder: Drawable?, imageView: ImageView, uri: Uri) {
        // asBitmap decodes a single frame, so a GIF thumbnail shows as a still image.
        Glide.with(context).asBitmap().load(uri)
            .apply(RequestOptions().override(resize, resize).placeholder(placeholder).centerCrop())
            .into(imageView)
    }

    override fun loadGifThumbnail(context: Context, resize: Int, placeholder: Drawable?, imageView: ImageView, uri: Uri) {
        loadThumbnail(context, resize, placeholder, imageView, uri)
    }

    override fun loadImage(context: Context, resizeX: Int, resizeY: Int, imageView: ImageView, uri: Uri) {
        // override with fitCenter scales the image to fit within resizeX by resizeY while keeping
        // its aspect ratio.
        Glide.with(context).load(uri)
            .apply(RequestOptions().override(resizeX, resizeY).fitCenter())
            .into(imageView)
    }

    override fun loadGifImage(context: Context, resizeX: Int, resizeY: Int, imageView: ImageView, uri: Uri) {
        loadImage(context, resizeX, resizeY, imageView, uri)
    }

    /**
     * Returning false tells the picker that animated GIFs are not supported.
     */
    override fun supportAnimatedGif(): Boolean = false
}
