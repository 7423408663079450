/*
 * Sets up the app-wide Glide instance with fixed-size memory and disk caches, and routes network
 * image loads through the OkHttp integration.
 */
package com.melbebex.jxc.library.glide

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory
import com.bumptech.glide.load.engine.cache.LruResourceCache
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.module.AppGlideModule
import java.io.InputStream

class DoctorAppGlideModule : AppGlideModule() {
    /**
     * False skips scanning the manifest for legacy GlideModule entries.
     */
    override fun isManifestParsingEnabled(): Boolean {
        return false
    }

    override fun applyOptions(context: Context, builder: GlideBuilder) {
        super.applyOptions(context, builder)
        // 36 MiB, that is 1024 * 1024 * 36 = 37,748,736 bytes.
        builder.setMemoryCache(LruResourceCache(1024L * 1024L * 36L))
        val IMG_CACHE_DIR = "IMG_CACHE"
        // 512 MiB (536,870,912 bytes) kept in the IMG_CACHE folder of the app's internal cache
        // directory.
        builder.setDiskCache(InternalCacheDiskCacheFactory(context, IMG_CACHE_DIR, (1024L * 1024L * 512L)))
    }

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        super.registerComponents(context, glide, registry)
        // replace drops the default GlideUrl loader, so every URL stream load goes through OkHttp.
        registry.replace(GlideUrl::class.java, InputStream::class.java, OkHttpUrlLoader.Factory())
    }

    companion object
}
